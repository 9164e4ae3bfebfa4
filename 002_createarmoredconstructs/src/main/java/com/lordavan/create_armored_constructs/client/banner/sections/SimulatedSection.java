/*
 * One section of the mod's creative tab, as defined by a client resource under
 * assets/<namespace>/creative_tab_sections/<path>.json (the file name gives the section id). The
 * order sorts sections in the tab, the title names the section in its header row and in the
 * tooltips of other tabs, and the optional banner is a GUI sprite drawn over the header row in
 * place of the plain title strip.
 */
package com.lordavan.create_armored_constructs.client.banner.sections;

import com.google.gson.JsonObject;

import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;

/**
 * @param order  sections with a lower order come first; ties fall back to the section id
 * @param title  the section's display name
 * @param banner a sprite id in the GUI atlas (textures/gui/sprites/...), drawn 162x18 pixels
 */
public record SimulatedSection(int order, Title title, Optional<ResourceLocation> banner) {
	/**
	 * Reads {"order": int?, "title": {"translate": key, "fallback": text?}, "banner": sprite?}.
	 * A missing title or translate key throws, and the manager then skips the file.
	 */
	public static SimulatedSection fromJson(JsonObject json) {
		int order = GsonHelper.getAsInt(json, "order", 0);
		Title title = Title.fromJson(GsonHelper.getAsJsonObject(json, "title"));
		Optional<ResourceLocation> banner = json.has("banner")
				? Optional.of(ResourceLocation.parse(GsonHelper.getAsString(json, "banner")))
				: Optional.empty();
		return new SimulatedSection(order, title, banner);
	}

	/**
	 * The section name as a translatable component. The fallback is shown while no language file
	 * provides the key, so a section reads sensibly even without translations.
	 */
	public record Title(Component text) {
		static Title fromJson(JsonObject json) {
			String key = GsonHelper.getAsString(json, "translate");
			String fallback = GsonHelper.getAsString(json, "fallback", null);
			return new Title(fallback == null
					? Component.translatable(key)
					: Component.translatableWithFallback(key, fallback));
		}
	}
}
