/*
 * Makes banner part items in the creative inventory inert and draws a banner image over them. The
 * Pre handlers for mouse press, release and drag cancel the event when the cursor is over a banner
 * slot, and the key handler cancels the number, swap-offhand, drop and pick-item keys there. The
 * foreground render finds the top-left banner slot and blits a 162×18 image above the items. It
 * hides the slot hover highlight, and while hovered it cycles through three frames, one per
 * second.
 */
package com.lordavan.create_armored_constructs.client;

import com.lordavan.create_armored_constructs.CreateArmoredConstructs;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ContainerScreenEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;

public class CreativeTabEventHandler {

    /**
     * Animation frames 1 to 3. Frame 1 is also the image shown when the banner is not hovered.
     */
    private static final ResourceLocation BANNER_1 = ResourceLocation.fromNamespaceAndPath("arcon", "textures/gui/bastion_banner_01.png");
    private static final ResourceLocation BANNER_2 = ResourceLocation.fromNamespaceAndPath("arcon", "textures/gui/bastion_banner_02.png");
    private static final ResourceLocation BANNER_3 = ResourceLocation.fromNamespaceAndPath("arcon", "textures/gui/bastion_banner_03.png");
    /**
     * The vanilla tab background, used to paint over the hover highlight of a banner slot.
     */
    private static final ResourceLocation TAB_ITEMS = ResourceLocation.fromNamespaceAndPath("minecraft", "textures/gui/container/creative_inventory/tab_items.png");

    @SubscribeEvent
    public static void onMouseClick(ScreenEvent.MouseButtonPressed.Pre event) {
        // Cancelling the Pre event keeps the screen from handling the click, so the item cannot be
        // picked up.
        if (event.getScreen() instanceof CreativeModeInventoryScreen screen) {
            Slot slot = screen.getSlotUnderMouse();
            if (slot != null && isBannerPart(slot.getItem())) {
                event.setCanceled(true);
            }
        }
    }

    @SubscribeEvent
    public static void onMouseRelease(ScreenEvent.MouseButtonReleased.Pre event) {
        if (event.getScreen() instanceof CreativeModeInventoryScreen screen) {
            Slot slot = screen.getSlotUnderMouse();
            if (slot != null && isBannerPart(slot.getItem())) {
                event.setCanceled(true);
            }
        }
    }

    @SubscribeEvent
    public static void onMouseDrag(ScreenEvent.MouseDragged.Pre event) {
        if (event.getScreen() instanceof CreativeModeInventoryScreen screen) {
            Slot slot = screen.getSlotUnderMouse();
            if (slot != null && isBannerPart(slot.getItem())) {
                event.setCanceled(true);
            }
        }
    }

    @SubscribeEvent
    public static void onKeyPress(ScreenEvent.KeyPressed.Pre event) {
        if (event.getScreen() instanceof CreativeModeInventoryScreen screen) {
            Slot slot = screen.getSlotUnderMouse();
            if (slot != null && isBannerPart(slot.getItem())) {
                Minecraft mc = Minecraft.getInstance();
                // Prevent hotbar swapping (number keys 1-9)
                if (event.getKeyCode() >= 49 && event.getKeyCode() <= 57) {
                    event.setCanceled(true);
                } else if (mc.options.keySwapOffhand.matches(event.getKeyCode(), event.getScanCode())) {
                    event.setCanceled(true);
                } else if (mc.options.keyDrop.matches(event.getKeyCode(), event.getScanCode())) {
                    event.setCanceled(true);
                } else if (mc.options.keyPickItem.matches(event.getKeyCode(), event.getScanCode())) {
                    event.setCanceled(true);
                }
            }
        }
    }

    @SubscribeEvent
    public static void onRenderForeground(ContainerScreenEvent.Render.Foreground event) {
        if (event.getContainerScreen() instanceof CreativeModeInventoryScreen screen) {
            int startX = -1;
            int startY = -1;
            boolean hasBanner = false;

            // Scans every slot in the menu and keeps the smallest x and y among slots that hold a
            // banner part, which gives the banner's top-left corner.
            for (Slot slot : screen.getMenu().slots) {
                if (isBannerPart(slot.getItem())) {
                    if (startX == -1 || slot.x < startX) startX = slot.x;
                    if (startY == -1 || slot.y < startY) startY = slot.y;
                    hasBanner = true;
                }
            }

            if (hasBanner && startX != -1 && startY != -1) {
                GuiGraphics graphics = event.getGuiGraphics();
                int mouseX = event.getMouseX();
                int mouseY = event.getMouseY();
                
                // 162 equals nine 18-pixel slot widths.
                int bannerWidth = 162;
                int bannerHeight = 18;
                
                // For example, a top-left banner slot at (9, 18) gives a draw origin of (8, 16).
                int drawX = startX - 1;
                int drawY = startY - 2;
                
                // Convert relative slot positions to absolute screen coordinates
                int absDrawX = screen.getGuiLeft() + drawX;
                // drawX and drawY stay relative for blit, because the foreground pose is already
                // offset by the GUI origin. Only the hover test needs absolute coordinates, since
                // the mouse position is absolute.
                int absDrawY = screen.getGuiTop() + drawY;
                
                boolean isHovered = mouseX >= absDrawX && mouseX < absDrawX + bannerWidth &&
                                    mouseY >= absDrawY && mouseY < absDrawY + bannerHeight;

                ResourceLocation currentTexture = BANNER_1;
                if (isHovered) {
                    long time = Util.getMillis();
                    // Each frame lasts one whole second, so the cycle takes three seconds. For
                    // example, 7,400 ms gives 7 s, and 7 % 3 = 1, which selects BANNER_2.
                    int frame = (int) ((time / 1000L) % 3);
                    if (frame == 0) currentTexture = BANNER_1;
                    else if (frame == 1) currentTexture = BANNER_2;
                    else currentTexture = BANNER_3;
                }

                graphics.pose().pushPose();
                // Both blits below sit inside this push/pop, so the 300 z-offset applies only to
                // them.
                graphics.pose().translate(0, 0, 300); // Draw above the slot items

                // Cover the hover highlight of a banner slot with the plain tab background
                Slot hoveredSlot = screen.getSlotUnderMouse();
                if (hoveredSlot != null && isBannerPart(hoveredSlot.getItem())) {
                    // Copies the matching 18×18 patch of the tab texture onto the same spot, since
                    // source and destination coordinates are equal. This covers the highlight.
                    graphics.blit(TAB_ITEMS, hoveredSlot.x - 1, hoveredSlot.y - 1, hoveredSlot.x - 1, hoveredSlot.y - 1, 18, 18);
                }
                
                // Blending lets the transparent pixels of the banner PNG show the slots beneath.
                RenderSystem.enableBlend();
                RenderSystem.defaultBlendFunc();
                
                // The region and the stated texture size are both 162×18, so the whole PNG is
                // drawn at 1:1 scale.
                graphics.blit(currentTexture, drawX, drawY, 0, 0, bannerWidth, bannerHeight, bannerWidth, bannerHeight);
                
                graphics.pose().popPose();
            }
        }
    }

    /**
     * Matches ClientEventHandler's check: an empty stack is never a banner part, and otherwise the
     * item must be one of the nine BANNER_PART items.
     */
    private static boolean isBannerPart(ItemStack stack) {
        if (stack.isEmpty()) return false;
        return stack.is(CreateArmoredConstructs.BANNER_PART_1.get()) ||
               stack.is(CreateArmoredConstructs.BANNER_PART_2.get()) ||
               stack.is(CreateArmoredConstructs.BANNER_PART_3.get()) ||
               stack.is(CreateArmoredConstructs.BANNER_PART_4.get()) ||
               stack.is(CreateArmoredConstructs.BANNER_PART_5.get()) ||
               stack.is(CreateArmoredConstructs.BANNER_PART_6.get()) ||
               stack.is(CreateArmoredConstructs.BANNER_PART_7.get()) ||
               stack.is(CreateArmoredConstructs.BANNER_PART_8.get()) ||
               stack.is(CreateArmoredConstructs.BANNER_PART_9.get());
    }
}
