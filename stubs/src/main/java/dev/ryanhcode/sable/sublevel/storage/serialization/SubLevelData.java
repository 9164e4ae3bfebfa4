// Stand-in for Sable's SubLevelData (not the real class): what is saved for one sub-level.
package dev.ryanhcode.sable.sublevel.storage.serialization;

import dev.ryanhcode.sable.companion.math.Pose3d;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import org.jetbrains.annotations.Nullable;

public record SubLevelData(UUID uniqueId, int centerY, Pose3d pose, @Nullable CompoundTag userData) {
}
