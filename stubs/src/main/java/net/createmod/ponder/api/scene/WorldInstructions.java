// Stand-in for Ponder's WorldInstructions (not the real interface): only what the arcon mod uses.
package net.createmod.ponder.api.scene;

import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.UnaryOperator;

import net.createmod.ponder.api.element.ElementLink;
import net.createmod.ponder.api.element.EntityElement;
import net.createmod.ponder.api.element.WorldSectionElement;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public interface WorldInstructions {
    void showSection(Selection selection, Direction fadeInDirection);

    void showSectionAndMerge(Selection selection, Direction fadeInDirection, ElementLink<WorldSectionElement> link);

    ElementLink<WorldSectionElement> showIndependentSection(Selection selection, Direction fadeInDirection);

    ElementLink<WorldSectionElement> showIndependentSectionImmediately(Selection selection);

    ElementLink<WorldSectionElement> makeSectionIndependent(Selection selection);

    void hideSection(Selection selection, Direction fadeOutDirection);

    void hideIndependentSection(ElementLink<WorldSectionElement> link, Direction fadeOutDirection);

    void moveSection(ElementLink<WorldSectionElement> link, Vec3 offset, int duration);

    void rotateSection(ElementLink<WorldSectionElement> link, double xRotation, double yRotation, double zRotation, int duration);

    void configureCenterOfRotation(ElementLink<WorldSectionElement> link, Vec3 anchor);

    void setBlocks(Selection selection, BlockState state, boolean spawnParticles);

    void setBlock(BlockPos pos, BlockState state, boolean spawnParticles);

    void destroyBlock(BlockPos pos);

    void replaceBlocks(Selection selection, BlockState state, boolean spawnParticles);

    void modifyBlock(BlockPos pos, UnaryOperator<BlockState> stateFunc, boolean spawnParticles);

    void modifyBlocks(Selection selection, UnaryOperator<BlockState> stateFunc, boolean spawnParticles);

    void modifyBlockEntityNBT(Selection selection, Class<? extends BlockEntity> beType, Consumer<CompoundTag> consumer);

    <T extends BlockEntity> void modifyBlockEntity(BlockPos position, Class<T> beType, Consumer<T> consumer);

    ElementLink<EntityElement> createEntity(Function<Level, Entity> factory);

    ElementLink<EntityElement> createItemEntity(Vec3 location, Vec3 motion, ItemStack stack);

    void modifyEntity(ElementLink<EntityElement> link, Consumer<Entity> entityCallBack);

    void modifyEntities(Class<? extends Entity> entityClass, Consumer<Entity> entityCallBack);
}
