// Stand-in for Minecraft's BreakingItemParticle (not the real class): the item-break particle.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.item.ItemStack;

public class BreakingItemParticle extends TextureSheetParticle {
    private final ItemStack stack;
    private final float uo;
    private final float vo;

    public BreakingItemParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd, ItemStack stack) {
        this(level, x, y, z, stack);
        this.xd *= 0.1F;
        this.yd *= 0.1F;
        this.zd *= 0.1F;
        this.xd += xd;
        this.yd += yd;
        this.zd += zd;
    }

    protected BreakingItemParticle(ClientLevel level, double x, double y, double z, ItemStack stack) {
        // No sprite is taken from the item's model here, unlike Minecraft, so sprite stays null
        // and every UV getter below gives 0.
        super(level, x, y, z, 0.0, 0.0, 0.0);
        this.stack = stack;
        this.gravity = 1.0F;
        this.quadSize /= 2.0F;
        this.uo = this.random.nextFloat() * 3.0F;
        this.vo = this.random.nextFloat() * 3.0F;
    }

    public ItemStack getItemStack() { return stack; }

    @Override
    public ParticleRenderType getRenderType() { return ParticleRenderType.TERRAIN_SHEET; }

    @Override protected float getU0() { return sprite == null ? 0.0F : sprite.getU((this.uo + 1.0F) / 4.0F); }
    @Override protected float getU1() { return sprite == null ? 0.0F : sprite.getU(this.uo / 4.0F); }
    @Override protected float getV0() { return sprite == null ? 0.0F : sprite.getV(this.vo / 4.0F); }
    @Override protected float getV1() { return sprite == null ? 0.0F : sprite.getV((this.vo + 1.0F) / 4.0F); }
}
