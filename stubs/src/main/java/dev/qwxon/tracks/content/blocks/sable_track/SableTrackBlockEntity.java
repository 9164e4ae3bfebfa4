// Stand-in for the tracks mod's SableTrackBlockEntity (not the real class): a track that queues a drive force for its sub-level.
package dev.qwxon.tracks.content.blocks.sable_track;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import org.joml.Vector3d;

public class SableTrackBlockEntity extends SmartBlockEntity {
    /** Tracks whose queued force is applied on the next physics tick. */
    private static final Collection<SableTrackBlockEntity> QUEUED_TRACKS = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    private final Vector3d queuedForce = new Vector3d();

    public SableTrackBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
    }

    public void queueForce(double x, double y, double z) {
        queuedForce.add(x, y, z);
        QUEUED_TRACKS.add(this);
    }

    public Vector3d getQueuedForce() {
        return queuedForce;
    }

    public static Set<SableTrackBlockEntity> queuedTracks() {
        synchronized (QUEUED_TRACKS) {
            return Set.copyOf(QUEUED_TRACKS);
        }
    }

    /** Applies the queued force to the body as an impulse and clears it. */
    public void sable$physicsTick(ServerSubLevel subLevel, RigidBodyHandle handle, double timeStep) {
        if (handle != null && queuedForce.lengthSquared() > 0)
            handle.applyLinearAndAngularImpulse(new Vector3d(queuedForce).mul(timeStep), new Vector3d(), true);
        queuedForce.zero();
        QUEUED_TRACKS.remove(this);
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
    }
}
