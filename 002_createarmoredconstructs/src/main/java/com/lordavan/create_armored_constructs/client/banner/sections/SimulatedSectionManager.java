/*
 * Holds the creative tab section definitions loaded from client resources. The reload listener
 * reads every assets/<namespace>/creative_tab_sections/*.json, parses each into a SimulatedSection
 * and swaps in a new sorted snapshot; a file that fails to parse is logged and left out. The
 * static getters read whichever snapshot is current, and are empty before the first reload.
 */
package com.lordavan.create_armored_constructs.client.banner.sections;

import com.lordavan.create_armored_constructs.CreateArmoredConstructs;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.profiling.ProfilerFiller;

import org.jetbrains.annotations.Nullable;

public final class SimulatedSectionManager {
	/** Resource directory scanned on every client resource reload. */
	public static final String DIRECTORY = "creative_tab_sections";

	/**
	 * Sections keyed by id, in display order. The whole map is replaced on reload, never edited,
	 * so readers always see one consistent snapshot.
	 */
	private static volatile Map<ResourceLocation, SimulatedSection> sections = Map.of();
	/**
	 * Reverse lookup for getId. Keyed by identity, because two files with the same content would
	 * give equal records that still belong to different ids.
	 */
	private static volatile Map<SimulatedSection, ResourceLocation> ids = new IdentityHashMap<>();

	private SimulatedSectionManager() {}

	/** All loaded sections, ordered by their order value and then by id. */
	public static List<SimulatedSection> getSections() {
		return List.copyOf(sections.values());
	}

	/** The id a loaded section was read under, or null for a section not in the current snapshot. */
	@Nullable
	public static ResourceLocation getId(SimulatedSection section) {
		return ids.get(section);
	}

	@Nullable
	public static SimulatedSection getSection(ResourceLocation id) {
		return sections.get(id);
	}

	/** Registered through RegisterClientReloadListenersEvent, so it runs on resource pack changes. */
	public static final class ReloadListener extends SimpleJsonResourceReloadListener {
		private static final Gson GSON = new Gson();

		public ReloadListener() {
			super(GSON, DIRECTORY);
		}

		@Override
		protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
			List<Map.Entry<ResourceLocation, SimulatedSection>> loaded = new ArrayList<>();
			files.forEach((id, json) -> {
				try {
					loaded.add(Map.entry(id, SimulatedSection.fromJson(GsonHelper.convertToJsonObject(json, "section"))));
				} catch (RuntimeException ex) {
					CreateArmoredConstructs.LOGGER.error("Skipping invalid creative tab section {}", id, ex);
				}
			});
			// The scan gives no useful order, so sections are sorted here; the id tie-break keeps
			// the order stable between reloads.
			loaded.sort(Comparator.<Map.Entry<ResourceLocation, SimulatedSection>>comparingInt(e -> e.getValue().order())
					.thenComparing(e -> e.getKey().toString()));

			Map<ResourceLocation, SimulatedSection> byId = new LinkedHashMap<>();
			Map<SimulatedSection, ResourceLocation> reverse = new IdentityHashMap<>();
			for (Map.Entry<ResourceLocation, SimulatedSection> entry : loaded) {
				byId.put(entry.getKey(), entry.getValue());
				reverse.put(entry.getValue(), entry.getKey());
			}
			sections = byId;
			ids = reverse;
		}
	}
}
