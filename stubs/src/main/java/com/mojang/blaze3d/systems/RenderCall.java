// Stand-in for Minecraft's (blaze3d) RenderCall (not the real class).
package com.mojang.blaze3d.systems;

@FunctionalInterface
public interface RenderCall {
    void execute();
}
