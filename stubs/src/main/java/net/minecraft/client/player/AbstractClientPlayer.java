// Stand-in for Minecraft's AbstractClientPlayer (not the real class).
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {
    public final ClientLevel clientLevel;

    public AbstractClientPlayer(ClientLevel level, String name) {
        super(level, BlockPos.ZERO, 0.0F, name);
        this.clientLevel = level;
    }

    /**
     * Always false; Minecraft checks the player's game mode.
     */
    @Override
    public boolean isSpectator() { return false; }
}
