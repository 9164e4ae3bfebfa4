// Stand-in for Bits'n'Bobs' CogwheelChainBehaviour (not the real class): a block entity's membership in a cogwheel chain.
package com.kipti.bnb.content.kinetics.cogwheel_chain.behaviour;

import com.kipti.bnb.content.kinetics.cogwheel_chain.graph.CogwheelChain;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BehaviourType;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import net.minecraft.core.Vec3i;
import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.Nullable;

public class CogwheelChainBehaviour extends BlockEntityBehaviour {
    public static final BehaviourType<CogwheelChainBehaviour> TYPE = new BehaviourType<>();

    private boolean partOfChain;
    private boolean controller;
    private Vec3i controllerOffset = Vec3i.ZERO;
    @Nullable
    private CogwheelChain controlledChain;

    public CogwheelChainBehaviour(SmartBlockEntity be) {
        super(be);
    }

    @Override
    public BehaviourType<?> getType() {
        return TYPE;
    }

    public boolean isPartOfChain() {
        return partOfChain;
    }

    public boolean isController() {
        return controller;
    }

    public Vec3i getControllerOffset() {
        return controllerOffset;
    }

    @Nullable
    public CogwheelChain getControlledChain() {
        return controlledChain;
    }

    /** Makes this block the controller of a chain. */
    public void setControlledChain(@Nullable CogwheelChain chain) {
        this.controlledChain = chain;
        this.controller = chain != null;
        this.partOfChain = chain != null || partOfChain;
        this.controllerOffset = Vec3i.ZERO;
    }

    /** Makes this block a member of the chain controlled at the given offset. */
    public void joinChain(Vec3i offsetToController) {
        this.partOfChain = true;
        this.controller = false;
        this.controllerOffset = offsetToController;
    }

    /** Destroys the whole chain this block belongs to; returns the chain item that would drop (empty here). */
    public ItemStack destroyChain(boolean dropItems, boolean playEffects) {
        if (controlledChain != null) controlledChain.destroy(getWorld(), getPos());
        disconnectFromChain();
        return ItemStack.EMPTY;
    }

    public void disconnectFromChain() {
        partOfChain = false;
        controller = false;
        controlledChain = null;
        controllerOffset = Vec3i.ZERO;
    }
}
