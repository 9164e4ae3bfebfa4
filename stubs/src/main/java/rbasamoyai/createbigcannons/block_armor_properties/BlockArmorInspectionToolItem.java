// Stand-in for CBC's BlockArmorInspectionToolItem (not the real class): writes a block's armor values into a tooltip.
package rbasamoyai.createbigcannons.block_armor_properties;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class BlockArmorInspectionToolItem extends Item {
    private static final List<Predicate<Player>> HOLDING_PREDICATES = new CopyOnWriteArrayList<>();

    public BlockArmorInspectionToolItem(Properties properties) {
        super(properties);
    }

    /** Extra conditions under which a player counts as holding an inspection tool. */
    public static void addIsHoldingPredicate(Predicate<Player> predicate) {
        HOLDING_PREDICATES.add(predicate);
    }

    public static boolean isHolding(Player player) {
        if (player == null) return false;
        for (Predicate<Player> predicate : HOLDING_PREDICATES) if (predicate.test(player)) return true;
        return false;
    }

    public static void addBlockArmorInfo(List<Component> tooltip, Level level, BlockPos pos, BlockState state) {
        BlockArmorPropertiesProvider properties = BlockArmorPropertiesHandler.getProperties(state);
        double hardness = properties.hardness(level, state, pos, true);
        double toughness = properties.toughness(level, state, pos, true);
        tooltip.add(Component.translatable("createbigcannons.tooltip.block_armor.hardness", String.format("%.2f", hardness)));
        tooltip.add(Component.translatable("createbigcannons.tooltip.block_armor.toughness", String.format("%.2f", toughness)));
    }
}
