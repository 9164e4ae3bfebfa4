// Stand-in for CBC's BigCannonBehavior (not the real class): the block (munition) loaded in one cannon block, and its connected faces.
package rbasamoyai.createbigcannons.cannons.big_cannons;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BehaviourType;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import java.util.EnumSet;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate.StructureBlockInfo;

public class BigCannonBehavior extends BlockEntityBehaviour {
    public static final BehaviourType<BigCannonBehavior> TYPE = new BehaviourType<>("big_cannon");

    protected Optional<StructureBlockInfo> containedBlock = Optional.empty();
    protected final Set<Direction> connectedFaces = EnumSet.noneOf(Direction.class);
    private final Predicate<StructureBlockInfo> canLoad;

    public BigCannonBehavior(SmartBlockEntity be, Predicate<StructureBlockInfo> canLoad) {
        super(be);
        this.canLoad = canLoad;
    }

    @Override
    public BehaviourType<?> getType() {
        return TYPE;
    }

    /** The loaded block; an air block info (at this position) when empty. */
    public StructureBlockInfo block() {
        return containedBlock.orElseGet(() -> new StructureBlockInfo(blockEntity.getBlockPos(), Blocks.AIR.defaultBlockState(), null));
    }

    public boolean isEmpty() {
        return containedBlock.isEmpty() || containedBlock.get().state().isAir();
    }

    public boolean canLoadBlock(StructureBlockInfo info) {
        return info != null && canLoad.test(info);
    }

    /** Loads a block (an air state empties the slot). */
    public void loadBlock(StructureBlockInfo info) {
        containedBlock = info == null || info.state().isAir() ? Optional.empty() : Optional.of(info);
        blockEntity.setChanged();
    }

    public void removeBlock() {
        containedBlock = Optional.empty();
        blockEntity.setChanged();
    }

    public boolean isConnectedTo(Direction face) {
        return connectedFaces.contains(face);
    }

    public void setConnectedFace(Direction face, boolean connected) {
        if (connected) connectedFaces.add(face);
        else connectedFaces.remove(face);
        blockEntity.setChanged();
    }

    @Override
    public void write(CompoundTag nbt, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(nbt, registries, clientPacket);
        containedBlock.ifPresent(info -> {
            CompoundTag tag = new CompoundTag();
            tag.put("State", NbtUtils.writeBlockState(info.state()));
            tag.putLong("Pos", info.pos().asLong());
            if (info.nbt() != null) tag.put("Data", info.nbt());
            nbt.put("Block", tag);
        });
        int mask = 0;
        for (Direction face : connectedFaces) mask |= 1 << face.ordinal();
        nbt.putInt("Connected", mask);
    }

    @Override
    public void read(CompoundTag nbt, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(nbt, registries, clientPacket);
        if (nbt.contains("Block")) {
            CompoundTag tag = nbt.getCompound("Block");
            BlockState state = NbtUtils.readBlockState(registries.lookupOrThrow(Registries.BLOCK), tag.getCompound("State"));
            containedBlock = state.isAir() ? Optional.empty() : Optional.of(new StructureBlockInfo(
                BlockPos.of(tag.getLong("Pos")), state, tag.contains("Data") ? tag.getCompound("Data") : null));
        } else {
            containedBlock = Optional.empty();
        }
        connectedFaces.clear();
        int mask = nbt.getInt("Connected");
        for (Direction face : Direction.values()) if ((mask & (1 << face.ordinal())) != 0) connectedFaces.add(face);
    }
}
