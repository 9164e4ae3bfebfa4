// Stand-in for Minecraft's BlockSetType (not the real class): a name and whether hands can open doors of the set.
package net.minecraft.world.level.block.state.properties;

public record BlockSetType(String name, boolean canOpenByHand) {
    public static final BlockSetType IRON = new BlockSetType("iron", false);
    public static final BlockSetType COPPER = new BlockSetType("copper", true);
    public static final BlockSetType GOLD = new BlockSetType("gold", false);
    public static final BlockSetType STONE = new BlockSetType("stone", true);
    public static final BlockSetType OAK = new BlockSetType("oak", true);
    public static final BlockSetType SPRUCE = new BlockSetType("spruce", true);
}
