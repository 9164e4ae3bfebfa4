// Stand-in for CBC's CBCBlockEntities (not the real class): default block entity types, created and registered on first
// use; each is valid for every block of its CBC block class.
package rbasamoyai.createbigcannons.index;

import com.tterrag.registrate.util.entry.RegistryEntry;
import java.util.Set;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import rbasamoyai.createbigcannons.CreateBigCannons;
import rbasamoyai.createbigcannons.cannons.big_cannons.BigCannonBaseBlock;
import rbasamoyai.createbigcannons.cannons.big_cannons.BigCannonBlockEntity;
import rbasamoyai.createbigcannons.cannons.big_cannons.breeches.quickfiring_breech.QuickfiringBreechBlock;
import rbasamoyai.createbigcannons.cannons.big_cannons.breeches.quickfiring_breech.QuickfiringBreechBlockEntity;
import rbasamoyai.createbigcannons.cannons.big_cannons.cannon_end.BigCannonEndBlock;
import rbasamoyai.createbigcannons.cannons.big_cannons.cannon_end.BigCannonEndBlockEntity;
import rbasamoyai.createbigcannons.munitions.autocannon.ammo_container.AutocannonAmmoContainerBlockEntity;
import rbasamoyai.createbigcannons.munitions.big_cannon.FuzedBlockEntity;
import rbasamoyai.createbigcannons.munitions.big_cannon.FuzedProjectileBlock;

public final class CBCBlockEntities {
    public static final RegistryEntry<BlockEntityType<?>, BlockEntityType<BigCannonBlockEntity>> CANNON = new RegistryEntry<>(
        BuiltInRegistries.BLOCK_ENTITY_TYPE, CreateBigCannons.resource("cannon"), () -> new ClassBoundType<>(
            (pos, state) -> new BigCannonBlockEntity(CBCBlockEntities.CANNON.get(), pos, state), BigCannonBaseBlock.class));

    public static final RegistryEntry<BlockEntityType<?>, BlockEntityType<BigCannonEndBlockEntity>> CANNON_END = new RegistryEntry<>(
        BuiltInRegistries.BLOCK_ENTITY_TYPE, CreateBigCannons.resource("cannon_end"), () -> new ClassBoundType<>(
            (pos, state) -> new BigCannonEndBlockEntity(CBCBlockEntities.CANNON_END.get(), pos, state), BigCannonEndBlock.class));

    public static final RegistryEntry<BlockEntityType<?>, BlockEntityType<QuickfiringBreechBlockEntity>> QUICKFIRING_BREECH = new RegistryEntry<>(
        BuiltInRegistries.BLOCK_ENTITY_TYPE, CreateBigCannons.resource("quickfiring_breech"), () -> new ClassBoundType<>(
            (pos, state) -> new QuickfiringBreechBlockEntity(CBCBlockEntities.QUICKFIRING_BREECH.get(), pos, state), QuickfiringBreechBlock.class));

    public static final RegistryEntry<BlockEntityType<?>, BlockEntityType<FuzedBlockEntity>> FUZED_BLOCK = new RegistryEntry<>(
        BuiltInRegistries.BLOCK_ENTITY_TYPE, CreateBigCannons.resource("fuzed_block"), () -> new ClassBoundType<>(
            (pos, state) -> new FuzedBlockEntity(CBCBlockEntities.FUZED_BLOCK.get(), pos, state), FuzedProjectileBlock.class));

    /**
     * Bound to Block.class, so isValid accepts every block state in this stub, unlike CBC, where
     * this type is tied to its ammo container blocks.
     */
    public static final RegistryEntry<BlockEntityType<?>, BlockEntityType<AutocannonAmmoContainerBlockEntity>> AUTOCANNON_AMMO_CONTAINER = new RegistryEntry<>(
        BuiltInRegistries.BLOCK_ENTITY_TYPE, CreateBigCannons.resource("autocannon_ammo_container"), () -> new ClassBoundType<>(
            (pos, state) -> new AutocannonAmmoContainerBlockEntity(CBCBlockEntities.AUTOCANNON_AMMO_CONTAINER.get(), pos, state), Block.class));

    private CBCBlockEntities() {
    }

    /** A type valid for every block that is an instance of one class (CBC's blocks are not pre-registered here). */
    private static final class ClassBoundType<T extends BlockEntity> extends BlockEntityType<T> {
        private final Class<? extends Block> blockClass;

        ClassBoundType(BlockEntitySupplier<? extends T> factory, Class<? extends Block> blockClass) {
            super(factory, Set.of(), null);
            this.blockClass = blockClass;
        }

        /**
         * Vanilla BlockEntityType checks membership in its valid-block set, which is empty here,
         * but this override accepts any block that is an instance of the bound class instead.
         */
        @Override
        public boolean isValid(BlockState state) {
            return blockClass.isInstance(state.getBlock());
        }
    }
}
