// Stand-in for Minecraft's SoundType (not the real class): only what the arcon mod uses.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public class SoundType {
    public static final SoundType EMPTY = new SoundType(1.0F, 1.0F, sound("intentionally_empty"), sound("intentionally_empty"), sound("intentionally_empty"), sound("intentionally_empty"), sound("intentionally_empty"));
    public static final SoundType WOOD = block(1.0F, 1.0F, "wood");
    public static final SoundType GRAVEL = block(1.0F, 1.0F, "gravel");
    public static final SoundType GRASS = block(1.0F, 1.0F, "grass");
    public static final SoundType STONE = block(1.0F, 1.0F, "stone");
    public static final SoundType METAL = block(1.0F, 1.0F, "metal");
    public static final SoundType GLASS = block(1.0F, 1.0F, "glass");
    public static final SoundType WOOL = block(1.0F, 1.0F, "wool");
    public static final SoundType SAND = block(1.0F, 1.0F, "sand");
    public static final SoundType SNOW = block(1.0F, 1.0F, "snow");
    public static final SoundType LADDER = block(1.0F, 1.0F, "ladder");
    public static final SoundType ANVIL = block(0.3F, 1.0F, "anvil");
    public static final SoundType LANTERN = block(1.0F, 1.0F, "lantern");
    public static final SoundType NETHERRACK = block(1.0F, 1.0F, "netherrack");
    public static final SoundType DEEPSLATE = block(1.0F, 1.0F, "deepslate");
    public static final SoundType DEEPSLATE_BRICKS = block(1.0F, 1.0F, "deepslate_bricks");
    public static final SoundType DEEPSLATE_TILES = block(1.0F, 1.0F, "deepslate_tiles");
    public static final SoundType POLISHED_DEEPSLATE = block(1.0F, 1.0F, "polished_deepslate");
    public static final SoundType CALCITE = block(1.0F, 1.0F, "calcite");
    public static final SoundType TUFF = block(1.0F, 1.0F, "tuff");
    public static final SoundType COPPER = block(1.0F, 1.0F, "copper");
    public static final SoundType NETHERITE_BLOCK = block(1.0F, 1.0F, "netherite_block");
    public static final SoundType CHAIN = block(1.0F, 1.0F, "chain");
    public static final SoundType AMETHYST = block(1.0F, 1.0F, "amethyst_block");
    public static final SoundType BASALT = block(1.0F, 1.0F, "basalt");
    public static final SoundType BONE_BLOCK = block(1.0F, 1.0F, "bone_block");
    public static final SoundType MUD_BRICKS = block(1.0F, 1.0F, "mud_bricks");
    public static final SoundType NETHER_BRICKS = block(1.0F, 1.0F, "nether_bricks");
    public static final SoundType SCAFFOLDING = block(1.0F, 1.0F, "scaffolding");
    public static final SoundType HEAVY_CORE = block(1.0F, 1.0F, "heavy_core");
    public static final SoundType COPPER_GRATE = block(1.0F, 1.0F, "copper_grate");

    public final float volume;
    public final float pitch;
    private final SoundEvent breakSound;
    private final SoundEvent stepSound;
    private final SoundEvent placeSound;
    private final SoundEvent hitSound;
    private final SoundEvent fallSound;

    public SoundType(float volume, float pitch, SoundEvent breakSound, SoundEvent stepSound, SoundEvent placeSound, SoundEvent hitSound, SoundEvent fallSound) {
        this.volume = volume;
        this.pitch = pitch;
        this.breakSound = breakSound;
        this.stepSound = stepSound;
        this.placeSound = placeSound;
        this.hitSound = hitSound;
        this.fallSound = fallSound;
    }

    /**
     * Each call builds a new event from its id, such as block.stone.break, instead of using
     * Minecraft's registered SoundEvents constants as the real SoundType does.
     */
    private static SoundEvent sound(String path) {
        return SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace(path));
    }

    private static SoundType block(float volume, float pitch, String key) {
        String p = "block." + key + ".";
        return new SoundType(volume, pitch, sound(p + "break"), sound(p + "step"), sound(p + "place"), sound(p + "hit"), sound(p + "fall"));
    }

    public float getVolume() { return volume; }

    public float getPitch() { return pitch; }

    public SoundEvent getBreakSound() { return breakSound; }

    public SoundEvent getStepSound() { return stepSound; }

    public SoundEvent getPlaceSound() { return placeSound; }

    public SoundEvent getHitSound() { return hitSound; }

    public SoundEvent getFallSound() { return fallSound; }
}
