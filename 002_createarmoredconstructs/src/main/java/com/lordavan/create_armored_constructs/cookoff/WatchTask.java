/*
 * Holds a pending watch position with weak references to its chunk and the chunk's owner token at
 * queue time.
 */
package com.lordavan.create_armored_constructs.cookoff;

import java.lang.ref.WeakReference;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.chunk.LevelChunk;

record WatchTask(BlockPos pos, WeakReference<LevelChunk> chunk,
                        WeakReference<LevelChunk> token) {}
