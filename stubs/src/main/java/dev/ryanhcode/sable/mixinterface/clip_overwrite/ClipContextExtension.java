// Stand-in for Sable's ClipContextExtension duck interface (not the real class): lets a ClipContext ignore chosen sub-levels.
package dev.ryanhcode.sable.mixinterface.clip_overwrite;

import dev.ryanhcode.sable.sublevel.SubLevel;
import java.util.function.Predicate;

public interface ClipContextExtension {
    void sable$setSubLevelIgnoring(Predicate<SubLevel> ignoring);
}
