// Stand-in for Ponder's PonderLevel (not the real class): the scene's level; it remembers the
// positions set in it so a backup can be taken and restored, and keeps the particles added to it.
package net.createmod.ponder.api.level;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.createmod.catnip.levelWrappers.SchematicLevel;
import net.createmod.ponder.foundation.PonderScene;
import net.minecraft.client.particle.Particle;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class PonderLevel extends SchematicLevel {
    public PonderScene scene;

    private final Set<BlockPos> touched = new LinkedHashSet<>();
    private final Map<BlockPos, BlockState> originalBlocks = new LinkedHashMap<>();
    private final Map<BlockPos, CompoundTag> originalBlockEntities = new LinkedHashMap<>();
    private final List<Particle> particles = new ArrayList<>();
    private final List<ParticleRecord> particleOptions = new ArrayList<>();

    public PonderLevel(BlockPos anchor, Level original) {
        super(anchor, original);
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        touched.add(pos.immutable());
        return super.setBlock(pos, state, flags, recursionLeft);
    }

    /** Remembers every block and block entity set so far, for restore. */
    public void createBackup() {
        originalBlocks.clear();
        originalBlockEntities.clear();
        for (BlockPos pos : touched) {
            originalBlocks.put(pos, getBlockState(pos));
            BlockEntity be = getBlockEntity(pos);
            if (be != null) originalBlockEntities.put(pos, be.saveWithFullMetadata(registryAccess()));
        }
    }

    /** Puts back the blocks and block entities of the last backup; other positions become air. */
    public void restore() {
        if (originalBlocks.isEmpty()) return;
        for (BlockPos pos : new ArrayList<>(touched))
            if (!originalBlocks.containsKey(pos))
                super.setBlock(pos, Blocks.AIR.defaultBlockState(), 0, 0);
        originalBlocks.forEach((pos, state) -> super.setBlock(pos, state, 0, 0));
        originalBlockEntities.forEach((pos, tag) -> {
            BlockEntity be = getBlockEntity(pos);
            if (be != null) be.loadWithComponents(tag, registryAccess());
        });
        touched.retainAll(originalBlocks.keySet());
        particles.clear();
        particleOptions.clear();
    }

    public void addParticle(Particle particle) {
        if (particle != null) particles.add(particle);
    }

    @Override
    public void addParticle(ParticleOptions data, double x, double y, double z, double dx, double dy, double dz) {
        // Here the call only stores a ParticleRecord and makes no particle, unlike Ponder's level,
        // which builds a particle from the options and adds it to its particle list. So
        // getParticles never sees these particles, and callers must read getParticleOptions
        // instead.
        particleOptions.add(new ParticleRecord(data, x, y, z, dx, dy, dz));
    }

    public List<Particle> getParticles() {
        return particles;
    }

    public List<ParticleRecord> getParticleOptions() {
        return particleOptions;
    }

    public record ParticleRecord(ParticleOptions data, double x, double y, double z, double dx, double dy, double dz) {
    }
}
