// Stand-in for Catnip's UIRenderHelper (not the real class): only what the arcon mod uses.
package net.createmod.catnip.gui;

import com.mojang.blaze3d.vertex.PoseStack;

public class UIRenderHelper {
    /** Flips the y axis so that models render upright in GUI space. */
    public static void flipForGuiRender(PoseStack poseStack) {
        poseStack.scale(1, -1, 1);
    }
}
