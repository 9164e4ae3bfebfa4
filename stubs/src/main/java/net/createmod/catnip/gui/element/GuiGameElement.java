// Stand-in for Catnip's GuiGameElement (not the real class): a builder that keeps what it would
// draw and where; nothing is drawn.
package net.createmod.catnip.gui.element;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public class GuiGameElement {
    public static GuiRenderBuilder of(ItemStack stack) {
        return new GuiRenderBuilder(stack);
    }

    public static GuiRenderBuilder of(BlockState state) {
        return new GuiRenderBuilder(state);
    }

    public static class GuiRenderBuilder extends RenderElement {
        private final Object subject;
        protected double scale = 1;
        protected double xRot, yRot, zRot;

        protected GuiRenderBuilder(Object subject) {
            this.subject = subject;
        }

        public Object getSubject() { return subject; }
        public double getScale() { return scale; }

        @Override
        public GuiRenderBuilder at(float x, float y) {
            super.at(x, y);
            return this;
        }

        @Override
        public GuiRenderBuilder at(float x, float y, float z) {
            super.at(x, y, z);
            return this;
        }

        public GuiRenderBuilder scale(double scale) {
            this.scale = scale;
            return this;
        }

        public GuiRenderBuilder rotate(double xRot, double yRot, double zRot) {
            this.xRot = xRot;
            this.yRot = yRot;
            this.zRot = zRot;
            return this;
        }

        /**
         * This is the same as rotate in this stub. Catnip's version also moves the pivot to the
         * block centre.
         */
        public GuiRenderBuilder rotateBlock(double xRot, double yRot, double zRot) {
            return rotate(xRot, yRot, zRot);
        }

        /**
         * Draws nothing here. Catnip's builder renders the item or block model with the set
         * position, scale and rotation.
         */
        @Override
        public void render(GuiGraphics graphics) {
        }
    }
}
