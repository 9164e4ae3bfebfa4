/*
 * Lets a Create (Catnip) outline be drawn in the frame of a Sable sub-level. Blocks of a sub-level
 * live in its plot, far from where the body is shown, so a box built from their positions would be
 * drawn at the plot. A marked outline remembers the sub-level holding its box, and
 * SableCreateOutlinerMixin then renders it through that sub-level's render pose, so it moves and
 * turns with the body.
 */
package com.lordavan.create_armored_constructs.client;

import com.lordavan.create_armored_constructs.compat.sable.SableBridge;

import java.util.Map;
import java.util.WeakHashMap;

import net.createmod.catnip.outliner.AABBOutline;
import net.createmod.catnip.outliner.Outline;
import net.createmod.catnip.outliner.Outliner;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;

import org.jetbrains.annotations.Nullable;

public final class SableCreateOutliner {
    /**
     * Marked outlines and the sub-level each is drawn in. Weak keys let an outline the Outliner has
     * expired drop out without any cleanup; only the client thread touches the map.
     */
    private static final Map<Outline, Object> SUB_LEVELS = new WeakHashMap<>();

    private SableCreateOutliner() {
    }

    /**
     * Marks or unmarks the outline currently shown under key. Call it after showing the outline
     * each tick, since the Outliner can replace the outline object behind a key. A box outside any
     * sub-level, or a key with no outline, leaves the outline drawn in world space.
     */
    public static void useSublevelTransform(Object key, boolean isSublevel) {
        Outliner.OutlineEntry entry = Outliner.getInstance().getOutlines().get(key);
        if (entry == null) return;
        Outline outline = entry.getOutline();
        Object subLevel = null;
        if (isSublevel && outline instanceof AABBOutline box) {
            // The box is in plot coordinates, so its centre lies in the plot of the sub-level
            // that holds the outlined blocks.
            subLevel = SableBridge.getContainingSubLevel(Minecraft.getInstance().level,
                    BlockPos.containing(box.getBounds().getCenter()));
        }
        if (subLevel == null) SUB_LEVELS.remove(outline);
        else SUB_LEVELS.put(outline, subLevel);
    }

    /** The sub-level a marked outline is drawn in, or null for an outline drawn in world space. */
    @Nullable
    public static Object subLevelOf(Outline outline) {
        return SUB_LEVELS.get(outline);
    }
}
