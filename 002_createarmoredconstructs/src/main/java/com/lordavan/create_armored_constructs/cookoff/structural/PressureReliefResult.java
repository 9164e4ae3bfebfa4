/*
 * Holds the outcome of venting an enclosed room through blowout panels and open holes, and turns
 * it into a damage multiplier: points outside the room and outside every vent plume get
 * `remaining`, all others get 1. Static helpers measure how much of each vent's outward column is
 * free of collision shapes in the plot, in the world and in other intersecting sub-levels, all
 * under a shared per-tick `PlanningBudget`. Instance methods answer multiplier queries, translate
 * the result to a new origin, save and load it relative to an anchor, narrow it to the panels that
 * really opened, and plan panel debris clusters with launch velocities.
 */
package com.lordavan.create_armored_constructs.cookoff.structural;

import com.lordavan.create_armored_constructs.CreateArmoredConstructs;
import com.lordavan.create_armored_constructs.block.BlowoutPanelBlock;
import com.lordavan.create_armored_constructs.compat.sable.SableBridge;
import com.lordavan.create_armored_constructs.config.ArconConfigs;
import com.lordavan.create_armored_constructs.config.ArconServerConfig;
import com.lordavan.create_armored_constructs.cookoff.compat.SableDebrisCompat;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.companion.math.BoundingBox3d;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * `areas` holds the open fraction of each panel or hole in 0..1, as computed by `ventArea`.
 * `remaining` is the multiplier applied to shielded points, and the result only counts as active
 * while it is below 1.
 */
public record PressureReliefResult(BlockPos origin, UUID owner, Set<BlockPos> room, Map<BlockPos, BlockState> panels,
                                   double remaining, boolean successful, int operations, Set<BlockPos> holes, Map<BlockPos, Double> areas) {
  /**
   * Has no holes and gives every panel a full vent area of 1.
   */
  public PressureReliefResult(BlockPos origin, UUID owner, Set<BlockPos> room, Map<BlockPos, BlockState> panels, double remaining, boolean successful, int operations) {
    this(origin, owner, room, panels, remaining, successful, operations, Set.of(), panels.keySet().stream().collect(Collectors.toUnmodifiableMap(v -> v, v -> 1D)));
  }
  /**
   * A `remaining` of 1 with no panels keeps `active()` false, so every multiplier query on it
   * returns 1.
   */
  public static final PressureReliefResult NONE = new PressureReliefResult(BlockPos.ZERO, null, Set.of(), Map.of(), 1, false, 0);
  public boolean active() { return remaining < 1 && (!panels.isEmpty() || !holes.isEmpty()); }
  public boolean canOpen() { return !panels.isEmpty(); }
  /**
   * Points inside the room or inside a vent plume take full damage (1); every other point gets
   * `remaining`. A hole's plume is the 3x3 column at and above the hole.
   */
  public double multiplier(BlockPos point) {
    if (!active() || room.contains(point)) return 1;
    for (var panel : panels.entrySet())
      if (inPlume(point, panel.getKey(), panel.getValue().getValue(BlowoutPanelBlock.FACING))) return 1;
    for (var hole : holes)
      if (point.getY() >= hole.getY() && Math.abs(point.getX() - hole.getX()) <= 1 && Math.abs(point.getZ() - hole.getZ()) <= 1) return 1;
    return remaining;
  }
  private static boolean inPlume(BlockPos p, BlockPos outlet, Direction facing) {
    BlockPos delta = p.subtract(outlet);
    Direction.Axis axis = facing.getAxis();
    // `along` is the signed distance from the outlet in the facing direction. For an outlet facing
    // DOWN at y=64, a point at y=60 gives -4 * -1 = 4, so it lies ahead of the outlet.
    int along = axis.choose(delta.getX(), delta.getY(), delta.getZ()) * facing.getAxisDirection().getStep();
    // The plume is a 3x3 cross-section that starts at the outlet itself and never ends. For an UP
    // outlet at (0,64,0), the point (1,70,-1) is inside it, and (2,70,0) is outside because |dx| =
    // 2.
    return along >= 0 && (axis == Direction.Axis.X || Math.abs(delta.getX()) <= 1) && (axis == Direction.Axis.Y || Math.abs(delta.getY()) <= 1) && (axis == Direction.Axis.Z || Math.abs(delta.getZ()) <= 1);
  }
  /**
   * Ignores `point` and applies `remaining` uniformly.
   */
  public double structureMultiplier(BlockPos point) {
    return active() ? remaining : 1;
  }
  public double worldStructureMultiplier(ServerLevel level, Vec3 world) {
    if (!active()) return 1D;
    var s = owner == null ? null : SableBridge.findSubLevel(level, owner);
    // If an owner is set but its sub-level can't be found, the query falls back to no reduction
    // instead of using a wrong frame.
    if (owner != null && s == null) return 1D;
    return structureMultiplier(BlockPos.containing(SableBridge.worldToLocal(s, world)));
  }
  /**
   * Moves every stored position by the same delta. The values and per-vent areas carry over
   * unchanged, so only positions are re-keyed.
   */
  public PressureReliefResult move(BlockPos newOrigin, UUID newOwner) {
    if (!active()) return this;
    BlockPos delta = newOrigin.subtract(origin);
    Set<BlockPos> movedRoom = new LinkedHashSet<>();
    Map<BlockPos, BlockState> movedPanels = new LinkedHashMap<>();
    for (BlockPos p : room) movedRoom.add(p.offset(delta));
    for (var e : panels.entrySet()) movedPanels.put(e.getKey().offset(delta), e.getValue());
    Set<BlockPos> movedHoles = new HashSet<>();
    Map<BlockPos, Double> movedAreas = new HashMap<>();
    for (BlockPos hole : holes) movedHoles.add(hole.offset(delta));
    for (var area : areas.entrySet()) movedAreas.put(area.getKey().offset(delta), area.getValue());
    return new PressureReliefResult(newOrigin, newOwner, Set.copyOf(movedRoom), Map.copyOf(movedPanels), remaining, successful, operations, Set.copyOf(movedHoles), Map.copyOf(movedAreas));
  }

  /**
   * Converts the world point into the owner's local frame before running the plume and room
   * checks, which are all done in local block coordinates.
   */
  public double worldMultiplier(ServerLevel level, Vec3 point) {
    if (!active()) return 1;
    var subLevel = owner == null ? null : SableBridge.findSubLevel(level, owner);
    if (owner != null && subLevel == null) return 1;
    return multiplier(BlockPos.containing(SableBridge.worldToLocal(subLevel, point)));
  }

  /// Tests whether `panel` has a fully clear vent path.
  /// Sable plots, other intersecting sub-levels, and native chunk shapes all participate.
  static boolean clearCorridor(ServerLevel level, BlockPos panel, UUID owner) {
    return ventArea(level, panel, owner) >= .999;
  }

  /// Returns the fraction of the panel's face whose outward column is clear.
  static double ventArea(ServerLevel level, BlockPos panel, UUID owner) {
    // An unloaded panel chunk counts as fully blocked.
    if (!level.hasChunkAt(panel)) return 0;
    // When the config doesn't require a clear path, every vent counts as fully open and no scan
    // runs.
    if (!ArconConfigs.server().ammoCookoff.blowoutPanels.requireClearVentPath.get()) return 1;
    var subLevel = owner == null ? null : SableBridge.findSubLevel(level, owner);
    if (owner != null && subLevel == null) return 0;
    BlockState source = level.getBlockState(panel);
    // Hole positions aren't panels, so they vent straight up from the bottom of their block with
    // no panel body to skip.
    boolean panelOrigin = source.getBlock() instanceof BlowoutPanelBlock;
    Direction direction = panelOrigin ? source.getValue(BlowoutPanelBlock.FACING) : Direction.UP;
    Direction.Axis axis = direction.getAxis();
    boolean positive = direction.getAxisDirection() == Direction.AxisDirection.POSITIVE;
    AABB shape = panelOrigin ? BlowoutPanelBlock.bounds(source) : new AABB(0, 0, 0, 0, 0, 0);
    // `start` skips the panel's own body along the vent axis. For a panel facing UP whose bounds
    // end at maxY 0.25, start is 0.251. For a negative facing it is measured from the opposite
    // side as 1 - min.
    double start = panelOrigin ? (positive ? axis.choose(shape.maxX, shape.maxY, shape.maxZ) : 1 - axis.choose(shape.minX, shape.minY, shape.minZ)) + .001 : .001;
    // The corridor is at least 6 blocks. On a sub-level it reaches 2 blocks past the plot's
    // bounding box; in the world, a vent facing UP reaches 1 block above the motion-blocking
    // heightmap.
    double end = 6;
    if (subLevel instanceof SubLevel sub) {
      var box = sub.getPlot().getBoundingBox();
      end = Math.max(end, positive ? axis.choose(box.maxX(), box.maxY(), box.maxZ()) - axis.choose(panel.getX(), panel.getY(), panel.getZ()) + 2 : axis.choose(panel.getX(), panel.getY(), panel.getZ()) - axis.choose(box.minX(), box.minY(), box.minZ()) + 2);
    } else if (direction == Direction.UP) end = Math.max(end, level.getHeight(Heightmap.Types.MOTION_BLOCKING, panel.getX(), panel.getZ()) - panel.getY() + 1);
    // A corridor longer than 12 blocks counts as fully blocked, which bounds the scan cost.
    if (end > 12) return 0;
    // One full-face sweep with a 0.001 inset decides the common case cheaply before the finer
    // sampling.
    if (clearColumn(level, panel, owner, subLevel, sweep(direction, .001, .001, .999, .999, start, end))) return 1;
    // If the budget is already limited, the vent reports 0 rather than a partial estimate.
    if (PlanningBudget.limited()) return 0;
    // Sample the face as a 4x4 grid of sub-columns.
    int clearColumns = 0;
    for (int x = 0; x < 4; x++) for (int y = 0; y < 4; y++) {
      if (PlanningBudget.available() <= planningReserve()) return 0;
      // Each sub-column covers a quarter of each face axis, shrunk by 0.001 so that neighbours
      // don't share edges.
      if (clearColumn(level, panel, owner, subLevel, sweep(direction, x / 4D + .001, y / 4D + .001, (x + 1) / 4D - .001, (y + 1) / 4D - .001, start, end))) clearColumns++;
      if (PlanningBudget.limited()) return 0;
    }
    // For example, 12 clear sub-columns out of 16 give an area of 0.75.
    return clearColumns / 16D;
  }
  /**
   * `u`/`v` span the face and `start`/`end` run along the facing, all in 0..1 block-local units.
   * Negative facings mirror the range to 1 - end..1 - start so that it extends out past the low
   * face.
   */
  private static AABB sweep(Direction d, double u, double v, double u2, double v2, double start, double end) {
    return switch (d) {
      case UP -> new AABB(u, start, v, u2, end, v2);
      case DOWN -> new AABB(u, 1 - end, v, u2, 1 - start, v2);
      case EAST -> new AABB(start, u, v, end, u2, v2);
      case WEST -> new AABB(1 - end, u, v, 1 - start, u2, v2);
      case SOUTH -> new AABB(u, v, start, u2, v2, end);
      case NORTH -> new AABB(u, v, 1 - end, u2, v2, 1 - start);
    };
  }
  /**
   * Tests the box in plot coordinates, then its world-space bounding box, then the same box mapped
   * into every other intersecting sub-level. The first blocked test returns false.
   */
  private static boolean clearColumn(ServerLevel level, BlockPos panel, UUID owner, Object subLevel, AABB part) {
    if (!clearBox(level, part.move(panel))) return false;
    // The world box is the axis-aligned hull of the eight transformed corners, so a rotated
    // sub-level yields a larger box than the local one.
    Vec3 min = new Vec3(Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE), max = new Vec3(-Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE);
    for (double x : new double[]{part.minX, part.maxX}) for (double y : new double[]{part.minY, part.maxY}) for (double z : new double[]{part.minZ, part.maxZ}) {
      Vec3 world = SableBridge.localToWorld(subLevel, new Vec3(panel.getX() + x, panel.getY() + y, panel.getZ() + z));
      min = new Vec3(Math.min(min.x, world.x), Math.min(min.y, world.y), Math.min(min.z, world.z));
      max = new Vec3(Math.max(max.x, world.x), Math.max(max.y, world.y), Math.max(max.z, world.z));
    }
    // The 0.001 deflation keeps faces that only touch from counting as blocking.
    if (subLevel != null && !clearBox(level, new AABB(min, max).deflate(.001))) return false;
    if (!SableBridge.LOADED) return true;
    int localEntities = 0;
    for (var other : Sable.HELPER.getAllIntersecting(level, new BoundingBox3d(min, max))) {
      // The owner's own sub-level was already checked in plot coordinates, so it is skipped here.
      if (Objects.equals(owner, SableBridge.stableSubLevelId(other))) continue;
      // Past 16 foreign sub-levels, or when the budget refuses, the column is treated as blocked
      // rather than left unchecked.
      if (++localEntities <= 16 && PlanningBudget.allow(PlanningBudget.Work.PHYSICAL_BODY)) {
        Vec3 localMin = new Vec3(Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE), localMax = new Vec3(-Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE);
        for (double x : new double[]{min.x, max.x}) for (double y : new double[]{min.y, max.y}) for (double z : new double[]{min.z, max.z}) {
          Vec3 local = SableBridge.worldToLocal(other, new Vec3(x, y, z));
          localMin = new Vec3(Math.min(localMin.x, local.x), Math.min(localMin.y, local.y), Math.min(localMin.z, local.z));
          localMax = new Vec3(Math.max(localMax.x, local.x), Math.max(localMax.y, local.y), Math.max(localMax.z, local.z));
        }
        if (!clearBox(level, new AABB(localMin, localMax).deflate(.001))) return false;
      } else return false;
    }
    return true;
  }
  /**
   * Returns false when any collision shape of the covered blocks intersects `box`. It also stops
   * with false once it has scanned more than 512 blocks, when a block has more than 64 shapes,
   * when a chunk is unloaded, or when the budget runs low, so every limit errs toward a blocked
   * result.
   */
  private static boolean clearBox(ServerLevel level, AABB box) {
    int scanned = 0;
    for (BlockPos cursor : BlockPos.betweenClosed(BlockPos.containing(box.minX, box.minY, box.minZ), BlockPos.containing(box.maxX, box.maxY, box.maxZ))) {
      BlockPos pos = cursor.immutable();
      // Stopping at `planningReserve()` keeps part of the tick's budget for work other than this
      // scan.
      if (PlanningBudget.available() <= planningReserve()) return false;
      if (++scanned > 512 || !PlanningBudget.allow(PlanningBudget.Work.BLOCK_SCAN) || !level.hasChunkAt(pos)) return false;
      int shapes = 0;
      for (AABB local : level.getBlockState(pos).getCollisionShape(level, pos).toAabbs())
        if (++shapes > 64 || local.move(pos.getX(), pos.getY(), pos.getZ()).intersects(box)) return false;
    }
    return true;
  }
  /**
   * The reserve is a third of the per-tick op limit, clamped to 16..96. For example, 120 gives 40,
   * 30 gives 16 and 600 gives 96.
   */
  static int planningReserve() { return Math.max(16, Math.min(96, ArconConfigs.server().ammoCookoff.blowoutPanels.maxAnalysisOpsPerTick.get() / 3)); }

  /**
   * Only active results are written. Positions are saved as offsets from `anchor`, with at most
   * 4096 room cells and at most 64 panels and 64 holes. `areas`, `operations`, `origin` and
   * `owner` are not saved.
   */
  public CompoundTag save(BlockPos anchor) {
    CompoundTag tag = new CompoundTag();
    if (!active()) return tag;
    tag.putDouble("Remaining", remaining); tag.putBoolean("Successful", successful);
    tag.putLongArray("Room", room.stream().limit(4096).mapToLong(p -> p.subtract(anchor).asLong()).toArray());
    var savedPanels = panels.entrySet().stream().limit(64).toList();
    tag.putLongArray("Panels", savedPanels.stream().mapToLong(e -> e.getKey().subtract(anchor).asLong()).toArray());
    byte[] directions = new byte[savedPanels.size()];
    // Stores each facing as its enum ordinal, which `load` reads back through
    // `Direction.values()`.
    for (int i = 0; i < directions.length; i++) directions[i] = (byte) savedPanels.get(i).getValue().getValue(BlowoutPanelBlock.FACING).ordinal();
    tag.putByteArray("PanelFacings", directions);
    tag.putLongArray("Holes", holes.stream().limit(64).mapToLong(p -> p.subtract(anchor).asLong()).toArray());
    return tag;
  }
  /**
   * `anchor` becomes the new origin. Panels are rebuilt as default blowout-panel states with only
   * their facing restored, and every vent area resets to 1.
   */
  public static PressureReliefResult load(CompoundTag tag, BlockPos anchor, UUID owner) {
    if (!tag.contains("Remaining")) return NONE;
    double remaining = tag.getDouble("Remaining");
    // A missing, non-finite or out-of-range `remaining` (below 0.005, or 1 and above) yields NONE.
    if (!Double.isFinite(remaining) || remaining < .005 || remaining >= 1) return NONE;
    Set<BlockPos> room = new HashSet<>();
    Map<BlockPos, BlockState> panels = new HashMap<>();
    Set<BlockPos> holes = new HashSet<>();
    // Entries more than 8 blocks from the anchor (distSqr over 64) are dropped.
    for (long key : Arrays.stream(tag.getLongArray("Room")).limit(4096).toArray()) { BlockPos pos = BlockPos.of(key); if (pos.distSqr(BlockPos.ZERO) <= 64) room.add(anchor.offset(pos)); }
    long[] savedPanels = tag.getLongArray("Panels"); byte[] facings = tag.getByteArray("PanelFacings");
    for (int i = 0; i < Math.min(64, savedPanels.length); i++) {
      BlockPos pos = BlockPos.of(savedPanels[i]);
      // A missing or invalid facing byte falls back to UP.
      Direction dir = i < facings.length && facings[i] >= 0 && facings[i] < 6 ? Direction.values()[facings[i]] : Direction.UP;
      if (pos.distSqr(BlockPos.ZERO) <= 64) panels.put(anchor.offset(pos), CreateArmoredConstructs.BLOWOUT_PANEL.get().defaultBlockState().setValue(BlowoutPanelBlock.FACING, dir));
    }
    for (long key : Arrays.stream(tag.getLongArray("Holes")).limit(64).toArray()) { BlockPos pos = BlockPos.of(key); if (pos.distSqr(BlockPos.ZERO) <= 64) holes.add(anchor.offset(pos)); }
    Map<BlockPos, Double> areas = new HashMap<>();
    for (BlockPos hole : holes) areas.put(hole, 1D);
    for (BlockPos panel : panels.keySet()) areas.put(panel, 1D);
    // A result with no room or no vents is not worth keeping, so it loads as NONE. Operations
    // restart at 0.
    return room.isEmpty() || areas.isEmpty() ? NONE : new PressureReliefResult(anchor, owner, Set.copyOf(room), Map.copyOf(panels), remaining, tag.getBoolean("Successful"), 0, Set.copyOf(holes), Map.copyOf(areas));
  }
  /// Groups adjacent panels with the same facing into debris clusters.
  public DetachmentPlan panelsPlan(ServerLevel level, double strength) {
    if (!canOpen()) return DetachmentPlan.EMPTY;
    ArconServerConfig.AmmoCookoffCategory c = ArconConfigs.server().ammoCookoff;
    // Sorting by x, y, z makes the cluster seeds, and so the cluster split, the same on every run.
    var remaining = new LinkedHashSet<>(panels.keySet().stream().sorted(Comparator.<BlockPos>comparingInt(BlockPos::getX).thenComparingInt(BlockPos::getY).thenComparingInt(BlockPos::getZ)).toList());
    List<DetachmentPlan.Cluster> clusters = new ArrayList<>();
    while (!remaining.isEmpty()) {
      Map<BlockPos, BlockState> component = new LinkedHashMap<>();
      ArrayDeque<BlockPos> queue = new ArrayDeque<>(); queue.add(remaining.iterator().next());
      Direction facing = panels.get(queue.peek()).getValue(BlowoutPanelBlock.FACING);
      // The breadth-first search only joins neighbours with the seed's facing and stops growing at
      // the cluster size cap. Panels still queued at that point stay in `remaining` and seed later
      // clusters.
      while (!queue.isEmpty() && component.size() < c.maximumBlocksPerDebrisCluster.get()) {
        if (!PlanningBudget.allow(PlanningBudget.Work.GRAPH_NODE)) return DetachmentPlan.EMPTY;
        // A panel can be queued more than once; a copy that was already taken fails `remove` and
        // is skipped.
        BlockPos p = queue.remove(); if (!remaining.remove(p)) continue;
        component.put(p, panels.get(p));
        for (Direction d : Direction.values()) {
          BlockPos n = p.relative(d);
          if (remaining.contains(n) && panels.get(n).getValue(BlowoutPanelBlock.FACING) == facing) queue.add(n);
        }
      }
      // Abandon the whole plan rather than open only part of the panels.
      if (component.size() > c.maximumBlocksPerDebrisCluster.get() || clusters.size() >= c.maximumDebrisClusters.get()) return DetachmentPlan.EMPTY;
      // A null cluster means the sub-level is missing, the budget ran out or the mass is invalid,
      // and any of these drops the whole plan.
      DetachmentPlan.Cluster cluster = panelCluster(level, strength, component);
      if (cluster == null) return DetachmentPlan.EMPTY;
      clusters.add(cluster);
    }
    return new DetachmentPlan(List.copyOf(clusters), panels.size(), panels.size());
  }

  /**
   * Keeps only confirmed panels that were part of this result, while holes always stay open.
   * Pressure relief then scales with the share of total vent area that actually opened.
   */
  public PressureReliefResult opened(Set<BlockPos> confirmedPanels) {
    Map<BlockPos, BlockState> actual = new LinkedHashMap<>();
    for (BlockPos panel : confirmedPanels) if (panels.containsKey(panel)) actual.put(panel, panels.get(panel));
    Map<BlockPos, Double> actualAreas = new HashMap<>();
    for (BlockPos hole : holes) actualAreas.put(hole, areas.getOrDefault(hole, 1D));
    for (BlockPos panel : actual.keySet()) actualAreas.put(panel, areas.getOrDefault(panel, 1D));
    if (actualAreas.isEmpty()) return NONE;
    // The total includes unopened panels, so a partial opening gives a fraction below 1.
    double totalArea = areas.values().stream().mapToDouble(Double::doubleValue).sum();
    double openedFraction = actualAreas.values().stream().mapToDouble(Double::doubleValue).sum() / Math.max(.001, totalArea);
    double openedArea = actualAreas.values().stream().mapToDouble(Double::doubleValue).sum();
    // Fully opened vents keep `remaining`; otherwise the reduction scales linearly. For example,
    // `remaining` 0.4 with half the area open gives 1 - 0.6 * 0.5 = 0.7.
    double residual = openedFraction >= .999 ? remaining : 1 - (1 - remaining) * openedFraction;
    double absorbed = ArconConfigs.server().ammoCookoff.blowoutPanels.ventEnergyAbsorption.get();
    // Caps the residual by the absorbed energy share times the opened area, with area counted up
    // to 1. For example, absorption 0.2 with an area of 2 caps it at 0.8, so 0.7 stays.
    residual = Math.min(residual, 1D - absorbed * Math.min(1D, openedArea));
    // `successful` survives only if the whole vent area opened.
    return new PressureReliefResult(origin, owner, room, Map.copyOf(actual), residual, this.successful && openedFraction >= .999, this.operations, holes, Map.copyOf(actualAreas));
  }

  /**
   * Launches the cluster from its local centroid along the panels' facing, as rotated into world
   * space by the sub-level. Its speed grows with blast strength, vent area and absorption, and
   * falls with total mass.
   */
  private DetachmentPlan.Cluster panelCluster(ServerLevel level, double strength, Map<BlockPos, BlockState> component) {
    ArconServerConfig.AmmoCookoffCategory c = ArconConfigs.server().ammoCookoff;
    Vec3 local = component.keySet().stream().map(Vec3::atCenterOf).reduce(Vec3.ZERO, Vec3::add).scale(1D / component.size());
    var s = owner == null ? null : SableBridge.findSubLevel(level, owner);
    if (owner != null && s == null) return null;
    // Every panel in a component shares the seed's facing, so the first one stands for the whole
    // cluster.
    Vec3 outward = Vec3.atLowerCornerOf(component.values().iterator().next().getValue(BlowoutPanelBlock.FACING).getNormal());
    Vec3 world = SableBridge.localToWorld(s, local);
    // Transforming two points and subtracting them turns the local normal into a world direction.
    Vec3 vector = SableBridge.localToWorld(s, local.add(outward)).subtract(world).normalize();
    double mass = 0;
    for (BlockPos panel : component.keySet()) {
      if (!PlanningBudget.allow(PlanningBudget.Work.PHYSICAL_BODY)) return null;
      mass += SableDebrisCompat.mass(level, panel);
    }
    if (mass <= 0 || !Double.isFinite(mass)) return null;
    double ventArea = component.keySet().stream().mapToDouble(p -> areas.getOrDefault(p, 1D)).sum();
    // Absorption is floored at 0.05 so that a zero config value still gives the debris some speed.
    double absorption = Math.max(.05, c.blowoutPanels.ventEnergyAbsorption.get());
    // For example, strength 10, vent area 2, absorption 0.5 and mass 40 give sqrt(8*10*2*0.5/40) =
    // sqrt(2) ≈ 1.41 before the multiplier and the speed cap. Negative strength clamps to speed 0.
    double speed = Math.min(c.maximumDebrisBlastDeltaSpeed.get(), Math.sqrt(8 * Math.max(0, strength) * ventArea * absorption / mass) * c.blowoutPanels.panelImpulseMultiplier.get());
    return new DetachmentPlan.Cluster(owner, Map.copyOf(component), local, vector.scale(speed), Vec3.ZERO, mass, 1, false);
  }
}
