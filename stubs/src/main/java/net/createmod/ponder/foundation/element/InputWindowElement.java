// Stand-in for Ponder's InputWindowElement (not the real class): keeps what a controls hint shows.
package net.createmod.ponder.foundation.element;

import net.createmod.catnip.math.Pointing;
import net.createmod.ponder.api.element.InputElementBuilder;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public class InputWindowElement extends AnimatedSceneElementBase implements InputElementBuilder {
    private final Vec3 sceneSpace;
    private final Pointing direction;
    private ItemStack item = ItemStack.EMPTY;
    private String action;
    private boolean sneaking, ctrl;

    public InputWindowElement(Vec3 sceneSpace, Pointing direction) {
        this.sceneSpace = sceneSpace;
        this.direction = direction;
    }

    public Vec3 getSceneSpace() { return sceneSpace; }
    public Pointing getDirection() { return direction; }
    public ItemStack getItem() { return item; }
    public String getAction() { return action; }
    public boolean isSneaking() { return sneaking; }
    public boolean isCtrl() { return ctrl; }

    @Override
    public InputElementBuilder withItem(ItemStack stack) {
        this.item = stack;
        return this;
    }

    @Override
    public InputElementBuilder leftClick() {
        // Records the action as a plain string; Ponder's element stores the matching mouse icon to
        // draw instead.
        action = "left_click";
        return this;
    }

    @Override
    public InputElementBuilder rightClick() {
        action = "right_click";
        return this;
    }

    @Override
    public InputElementBuilder scroll() {
        action = "scroll";
        return this;
    }

    @Override
    public InputElementBuilder whileSneaking() {
        sneaking = true;
        return this;
    }

    @Override
    public InputElementBuilder whileCTRL() {
        ctrl = true;
        return this;
    }
}
