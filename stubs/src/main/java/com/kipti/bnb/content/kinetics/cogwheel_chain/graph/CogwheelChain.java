// Stand-in for Bits'n'Bobs' CogwheelChain (not the real class): a chain of cogwheels that can be destroyed.
package com.kipti.bnb.content.kinetics.cogwheel_chain.graph;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public class CogwheelChain {
    private boolean destroyed;
    private int destroyEffects;

    public void createDestroyEffects(Level level, BlockPos origin) {
        destroyEffects++;
    }

    public void destroy(Level level, BlockPos origin) {
        destroyed = true;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public int getDestroyEffectCount() {
        return destroyEffects;
    }
}
