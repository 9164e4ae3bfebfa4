/*
 * Draws the section banners of the mod's creative tab. ArconCreativeTabItems leaves an empty
 * nine-slot header row before each section and records its row in SECTION_Y_VALUES; the item
 * picker mixin keeps CURRENT_ROW at the first visible row of the scrolled grid. After the screen
 * has rendered, renderBanners covers each header row that is in view with its section's banner,
 * or with a plain strip carrying the section title when the section defines no banner sprite.
 */
package com.lordavan.create_armored_constructs.client.banner;

import com.lordavan.create_armored_constructs.client.banner.sections.SimulatedSection;
import com.lordavan.create_armored_constructs.client.banner.sections.SimulatedSectionManager;
import com.lordavan.create_armored_constructs.mixin.banner.accessor.CreativeModeInventoryScreenAccessor;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.resources.ResourceLocation;

public final class SimulatedCreativeTab {
	/** Section id to the grid row (counted from the top of the whole list) of its header. */
	public static final Map<ResourceLocation, Integer> SECTION_Y_VALUES = new HashMap<>();
	/** The grid row shown at the top of the creative screen, set whenever the grid scrolls. */
	public static int CURRENT_ROW = 0;

	/** The standard creative grid shows five rows of nine slots. */
	private static final int VISIBLE_ROWS = 5;
	private static final int SLOT_SIZE = 18;
	/**
	 * Top-left corner of the first slot's 18x18 frame, relative to the screen's left and top; the
	 * item picker places its first slot at (9, 18) and the frame starts one pixel before it.
	 */
	private static final int GRID_X = 8;
	private static final int GRID_Y = 17;
	private static final int BANNER_WIDTH = 9 * SLOT_SIZE;
	private static final int BANNER_HEIGHT = SLOT_SIZE;
	/**
	 * Above the slot frames and the hover highlight (z 0) but below the carried stack (z 232) and
	 * tooltips (z 400), so neither is hidden behind a banner.
	 */
	private static final int BANNER_Z = 100;
	/** The creative background's grey and its dark label colour, so a plain strip looks native. */
	private static final int STRIP_COLOR = 0xFFC6C6C6;
	private static final int TITLE_COLOR = 0x404040;

	private SimulatedCreativeTab() {}

	/**
	 * Called at the end of the creative screen's render while the mod's tab is selected. The mouse
	 * position is part of the hook but not needed: banners are drawn still, since no ticker mixin
	 * exists yet to run their animation on hover.
	 */
	public static void renderBanners(CreativeModeInventoryScreen screen, GuiGraphics graphics, int mouseX, int mouseY) {
		CreativeModeInventoryScreenAccessor bounds = (CreativeModeInventoryScreenAccessor) screen;
		int left = bounds.arcon$getLeftPos() + GRID_X;
		int top = bounds.arcon$getTopPos() + GRID_Y;

		graphics.pose().pushPose();
		graphics.pose().translate(0, 0, BANNER_Z);
		for (Map.Entry<ResourceLocation, Integer> entry : SECTION_Y_VALUES.entrySet()) {
			int visibleRow = entry.getValue() - CURRENT_ROW;
			// Header rows scrolled above or below the five visible rows are not drawn.
			if (visibleRow < 0 || visibleRow >= VISIBLE_ROWS) continue;
			// A section the resources do not define keeps its empty header row.
			SimulatedSection section = SimulatedSectionManager.getSection(entry.getKey());
			if (section == null) continue;

			int y = top + visibleRow * SLOT_SIZE;
			if (section.banner().isPresent()) {
				// A banner sprite carries its own lettering, as part 001's banner textures did.
				graphics.blitSprite(section.banner().get(), left, y, BANNER_WIDTH, BANNER_HEIGHT);
			} else {
				graphics.fill(left, y, left + BANNER_WIDTH, y + BANNER_HEIGHT, STRIP_COLOR);
				graphics.drawString(Minecraft.getInstance().font, section.title().text(), left + 2, y + 5, TITLE_COLOR, false);
			}
		}
		graphics.pose().popPose();
	}
}
