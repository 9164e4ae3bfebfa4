// Stand-in for CBC's CBCBlocks (not the real class): the steel quickfiring breech, registered at start-up like CBC's blocks
// (the arcon mod's turret_core tag names it).
package rbasamoyai.createbigcannons.index;

import com.tterrag.registrate.util.entry.RegistryEntry;
import java.util.Optional;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import rbasamoyai.createbigcannons.CreateBigCannons;
import rbasamoyai.createbigcannons.cannons.big_cannons.breeches.quickfiring_breech.QuickfiringBreechBlock;
import rbasamoyai.createbigcannons.cannons.big_cannons.material.BigCannonMaterial;
import rbasamoyai.createbigcannons.cannons.big_cannons.material.BigCannonMaterialProperties;

public final class CBCBlocks {
    public static final RegistryEntry<Block, QuickfiringBreechBlock> STEEL_QUICKFIRING_BREECH = new RegistryEntry<>(BuiltInRegistries.BLOCK,
        CreateBigCannons.resource("steel_quickfiring_breech"), () -> new QuickfiringBreechBlock(BlockBehaviour.Properties.of(),
            Optional.ofNullable(BigCannonMaterial.fromName(CreateBigCannons.resource("steel"))).orElseGet(() ->
                BigCannonMaterial.register(CreateBigCannons.resource("steel"), BigCannonMaterialProperties.builder().build())),
            () -> Blocks.AIR));

    private CBCBlocks() {
    }

    public static void register() {
        STEEL_QUICKFIRING_BREECH.get();
    }
}
