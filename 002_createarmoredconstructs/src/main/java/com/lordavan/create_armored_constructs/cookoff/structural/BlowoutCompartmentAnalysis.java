/*
 * Decides how much blowout panels relieve a cookoff blast inside a storage compartment. advance
 * runs an incremental flood fill from the origin over gas-passable and storage cells, spending a
 * bounded number of face checks per call. It records each bordering block's state, which of its
 * faces touch the room, and outward-facing panels. changed marks the result dirty so that the next
 * advance restarts the fill. evaluate then rechecks those snapshots and validates panels and roof
 * openings under the shared PlanningBudget. It scores vent area against a size-based requirement
 * and the boundary's strength, and returns a PressureReliefResult holding the damage multiplier.
 */
package com.lordavan.create_armored_constructs.cookoff.structural;

import com.lordavan.create_armored_constructs.block.BlowoutPanelBlock;
import com.lordavan.create_armored_constructs.compat.sable.SableBridge;
import com.lordavan.create_armored_constructs.config.ArconConfigs;
import com.lordavan.create_armored_constructs.config.ArconServerConfig;
import com.lordavan.create_armored_constructs.cookoff.VentPathfinder;

import java.util.ArrayDeque;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

public final class BlowoutCompartmentAnalysis {

	private final BlockPos origin;
	private final UUID owner;
	/**
	 * Copied once from the member list; the fill always enters these cells, and they stand in for
	 * the room whenever the enclosure is unverified.
	 */
	private final Set<BlockPos> storage;
	private final ArrayDeque<BlockPos> pending = new ArrayDeque<>();
	private final Set<BlockPos> room = new LinkedHashSet<>();
	/**
	 * State of every cell read during the fill, including cells that later joined the room;
	 * evaluate compares these against the live world, and their count caps the fill at 4096.
	 */
	private final Map<BlockPos, BlockState> snapshots = new LinkedHashMap<>();
	private final Map<BlockPos, BlockState> panels = new LinkedHashMap<>();
	/**
	 * For each cell read, the faces that touch a room cell, stored as seen from that cell, so they
	 * are the opposite of the step direction.
	 */
	private final Map<BlockPos, EnumSet<Direction>> boundaryFaces = new HashMap<>();
	/**
	 * Cell whose neighbours are being visited, and the index of the next Direction to check, so
	 * that a fill cut short by the budget resumes partway through a cell.
	 */
	private BlockPos current;
	private int face;
	private boolean failed;
	private boolean complete;
	private boolean dirty;
	/**
	 * Counts every neighbour check across all calls and is not reset when the fill restarts; it is
	 * passed into the result.
	 */
	private int operations;
	public String status = "pending";

	public BlowoutCompartmentAnalysis(BlockPos origin, UUID owner) {
		this(origin, owner, List.of(origin));
	}

	public BlowoutCompartmentAnalysis(BlockPos origin, UUID owner, List<BlockPos> members) {
		this.origin = origin.immutable();
		this.owner = owner;
		this.storage = Set.copyOf(members);
		room.add(this.origin);
		pending.add(this.origin);
	}

	/**
	 * A fill that stopped on a failure also counts as complete; any later change to a watched cell
	 * makes this false again until advance reruns.
	 */
	public boolean complete() {
		return complete && !dirty;
	}

	/**
	 * Only cells that were read or joined the room can alter the result, so changes anywhere else
	 * are ignored.
	 */
	public void changed(BlockPos pos) {
		if (snapshots.containsKey(pos) || room.contains(pos)) {
			dirty = true;
		}
	}

	/**
	 * Returns the number of neighbour checks spent, which is at most budget; each call continues
	 * from where the previous one stopped.
	 */
	public int advance(ServerLevel level, int budget) {
		// A change invalidates everything gathered, so the fill restarts from the origin;
		// operations keeps counting.
		if (dirty) {
			pending.clear();
			room.clear();
			snapshots.clear();
			panels.clear();
			boundaryFaces.clear();
			room.add(origin);
			pending.add(origin);
			current = null;
			face = 0;
			dirty = complete = failed = false;
			status = "pending";
		}
		int used = 0;
		while (used < budget && !complete) {
			if (current == null) {
				current = pending.poll();
				face = 0;
				if (current == null) {
					complete = true;
					break;
				}
			}
			// face runs from 0 to 5 over Direction.values(); after the sixth direction current is
			// cleared, so the next pass polls the queue.
			Direction direction = Direction.values()[face++];
			BlockPos neighbor = current.relative(direction);
			used++;
			operations++;
			if (face == 6) current = null;
			// The distance is squared, which keeps the fill within 8 blocks of the origin: a
			// neighbour 8 blocks east gives 64 and passes, while 9 blocks gives 81 and ends the
			// fill as failed.
			if (neighbor.distSqr(origin) > 64.0D || snapshots.size() >= 4096 || !level.hasChunkAt(neighbor)) {
				status = "unloaded-or-size-limit";
				failed = true;
				complete = true;
				break;
			}
			if (room.contains(neighbor)) continue;
			BlockState neighborState = level.getBlockState(neighbor);
			snapshots.put(neighbor.immutable(), neighborState);
			boundaryFaces.computeIfAbsent(neighbor.immutable(), pos -> EnumSet.noneOf(Direction.class))
				.add(direction.getOpposite());
			// Every cell read must lie on the owner's sub-level; a null owner matches only a null
			// id.
			if (!Objects.equals(owner, SableBridge.stableSubLevelId(SableBridge.getContainingSubLevel(level, neighbor)))) {
				status = "mixed-owner";
				failed = true;
				complete = true;
				break;
			}
			// Storage cells always join the room, even when gas cannot pass through them.
			if (storage.contains(neighbor) || VentPathfinder.gasPassable(level, neighbor, neighborState)) {
				room.add(neighbor.immutable());
				pending.add(neighbor.immutable());
			} else if (neighborState.getBlock() instanceof BlowoutPanelBlock && direction == neighborState.getValue(BlowoutPanelBlock.FACING)) {
				panels.put(neighbor.immutable(), neighborState);
			} else if (ArconConfigs.server().ammoCookoff.blowoutPanels.requireIsolation.get()
				&& !strongBoundary(level, neighbor, neighborState, direction.getOpposite())
				&& !partialBoundary(level, neighbor, neighborState, direction.getOpposite())) {

				// Reached only when requireIsolation is on, for a block with zero coverage on this
				// face or a full face below 6 resistance. Such weak walls are absorbed and the
				// fill continues past them, while partly covering blocks remain boundary.
				room.add(neighbor.immutable());
				pending.add(neighbor.immutable());
			}
		}
		return used;
	}

	/**
	 * Reads the fill state without advancing it; calling this before complete() is true takes the
	 * unverified path.
	 */
	public PressureReliefResult evaluate(ServerLevel level, double strength) {
		ArconServerConfig.BlowoutPanelsCategory cfg = ArconConfigs.server().ammoCookoff.blowoutPanels;
		boolean fullyEnclosed = complete && !failed && !dirty;
		if (fullyEnclosed) {
			// Each snapshot is compared by identity with the live state. One mismatch downgrades
			// to the local path, but a budget refusal or an unloaded chunk returns NONE.
			for (Map.Entry<BlockPos, BlockState> entry : snapshots.entrySet()) {
				if (!PlanningBudget.allow(PlanningBudget.Work.BLOCK_SCAN)
					|| !level.hasChunkAt(entry.getKey())) {
					status = "validation-budget";
					return PressureReliefResult.NONE;
				}
				if (level.getBlockState(entry.getKey()) != entry.getValue()) {
					fullyEnclosed = false;
					break;
				}
			}
		}
		// Without a verified enclosure, a result is possible only when localStoragePlacement is
		// on.
		if (!fullyEnclosed && !cfg.localStoragePlacement.get()) {
			status = "unverified-enclosure";
			return PressureReliefResult.NONE;
		}
		// Boundary panels found by the fill are the starting candidates; discoverLocal adds panels
		// near storage and collects open roof cells.
		Map<BlockPos, BlockState> candidates = new LinkedHashMap<>(panels);
		Set<BlockPos> localPanels = new HashSet<>();
		Set<BlockPos> roofOutlets = new HashSet<>();
		Map<BlockPos, Double> validatedAreas = new HashMap<>();
		if (cfg.localStoragePlacement.get() || cfg.countExteriorOpenings.get())
			discoverLocal(level, candidates, localPanels, roofOutlets);
		Map<BlockPos, BlockState> valid = new LinkedHashMap<>();
		for (Map.Entry<BlockPos, BlockState> entry : candidates.entrySet()) {

			// Stops before using up the budget that PressureReliefResult reserves for later
			// planning.
			if (PlanningBudget.available() <= PressureReliefResult.planningReserve()) break;
			BlockPos pos = entry.getKey();
			if (!readable(level, pos)) continue;
			BlockState state = level.getBlockState(pos);
			if (!(state.getBlock() instanceof BlowoutPanelBlock)) continue;
			// Panels found by the local scan skip the structural-support check only when
			// localStoragePlacement is on; all other panels need support.
			if ((!cfg.localStoragePlacement.get() || !localPanels.contains(pos)) && !supported(level, pos)) continue;
			double area = PressureReliefResult.ventArea(level, pos, owner);
			if (area > 0.0D) {
				valid.put(pos, state);
				validatedAreas.put(pos, area);
			}
			if (valid.size() >= 32) break;
		}
		// Roof openings add vent area but are not panels, so they go only into validatedAreas; a
		// cell whose top is at least 0.999 covered counts as closed.
		if (cfg.countExteriorOpenings.get()) {
			for (BlockPos pos : roofOutlets) {
				if (PlanningBudget.available() <= PressureReliefResult.planningReserve()) break;
				if (valid.containsKey(pos) || !readable(level, pos)) continue;
				BlockState state = level.getBlockState(pos);
				if (BlowoutGeometry.coverage(level, pos, state, Direction.UP) >= 0.999D) continue;
				double area = PressureReliefResult.ventArea(level, pos, owner);
				if (area > 0.0D) validatedAreas.put(pos, area);
			}
		}
		// Drops roof outlets that produced no area, so the result lists only the openings that
		// were counted.
		roofOutlets.retainAll(validatedAreas.keySet());
		// The budget is checked again after scoring, because any budgeted call in between may have
		// hit the limit.
		if (validatedAreas.isEmpty() || PlanningBudget.limited()) {
			status = PlanningBudget.limited() ? "validation-budget" : "blocked-or-unsupported";
			return PressureReliefResult.NONE;
		}
		int minX = Integer.MAX_VALUE;
		int maxX = Integer.MIN_VALUE;
		int minZ = Integer.MAX_VALUE;
		int maxZ = Integer.MIN_VALUE;
		int roofCells = 0;
		// The footprint and roof count use the room when it is enclosed and the storage cells
		// otherwise; a cell counts as roof when the cell above it is not in the room.
		for (BlockPos pos : fullyEnclosed ? room : storage) {
			minX = Math.min(minX, pos.getX());
			maxX = Math.max(maxX, pos.getX());
			minZ = Math.min(minZ, pos.getZ());
			maxZ = Math.max(maxZ, pos.getZ());
			if (!room.contains(pos.above())) roofCells++;
		}
		// For a 3x3x2 room, crossSection is 9 and the volume of 18 raised to the 2/3 power is
		// about 6.87, so 9 is used; strength 10 adds 5, making required 14 times
		// minimumVentAreaRatio.
		double crossSection = (maxX - minX + 1) * (maxZ - minZ + 1);
		double area = validatedAreas.values().stream().mapToDouble(Double::doubleValue).sum();
		double volume = fullyEnclosed ? room.size() : storage.size();
		double required = cfg.minimumVentAreaRatio.get()
			* (Math.max(crossSection, Math.pow(volume, 2.0D / 3.0D))
				+ Math.max(0.0D, strength) * 0.5D);
		// Both factors are capped at 1, and each denominator is at least 1, so an empty roof or a
		// tiny requirement cannot divide by zero.
		double ventFactor = Math.min(1.0D, area / Math.max(1.0D, required));
		double coverage = fullyEnclosed ? Math.min(1.0D, area / Math.max(1, roofCells)) : 1.0D;
		// An unverified enclosure caps isolation at 0.35, so the local path can never reach full
		// relief.
		double isolationQuality = fullyEnclosed
			? enclosureQuality(level, strength)
			: Math.min(0.35D, localQuality(level, strength));
		if (PlanningBudget.limited()) {
			status = "validation-budget";
			return PressureReliefResult.NONE;
		}
		// Full relief needs a verified enclosure, near-perfect isolation, enough vent area, and
		// vents covering at least three quarters of the roof cells.
		boolean full = fullyEnclosed && isolationQuality >= 0.999D && ventFactor >= 1.0D && coverage >= 0.75D;
		double relief = full ? 1.0D : Math.min(0.9D, ventFactor * coverage * isolationQuality);
		// Partial relief interpolates the multiplier: relief 0.5, with the larger configured
		// multiplier at 0.4, gives 1 - 0.5 * 0.6 = 0.7.
		double multiplier = full
			? cfg.successfulReliefDamageMultiplier.get()
			: 1.0D - relief * (1.0D - Math.max(
				cfg.partialReliefDamageMultiplier.get(),
				cfg.successfulReliefDamageMultiplier.get()));
		// Vent energy absorption can only lower the multiplier further, scaled by at most one unit
		// of vent area.
		multiplier = Math.min(multiplier, 1.0D - cfg.ventEnergyAbsorption.get() * Math.min(1.0D, area));
		status = full ? "full" : fullyEnclosed ? "partial" : "local-opening-partial-protection";
		return new PressureReliefResult(origin, owner, Set.copyOf(room), Map.copyOf(valid), multiplier,
			full, operations, Set.copyOf(roofOutlets), Map.copyOf(validatedAreas));
	}

	/**
	 * Requires any coverage at all on the face together with a resistance of 6 or more.
	 */
	private static boolean strongBoundary(ServerLevel level, BlockPos pos, BlockState state, Direction face) {
		return BlowoutGeometry.coverage(level, pos, state, face) > 0.0D
			&& BlowoutGeometry.resistance(level, pos, state) >= 6.0D;
	}

	private static boolean partialBoundary(ServerLevel level, BlockPos pos, BlockState state, Direction face) {
		double coverage = BlowoutGeometry.coverage(level, pos, state, face);
		return coverage > 0.0D && coverage < 0.999D;
	}

	/**
	 * Gate for every read outside the fill. The BLOCK_SCAN unit is taken before the chunk and
	 * owner checks, so a rejected cell still costs budget.
	 */
	private boolean readable(ServerLevel level, BlockPos pos) {
		return pos.distSqr(origin) <= 64.0D
			&& PlanningBudget.allow(PlanningBudget.Work.BLOCK_SCAN)
			&& level.hasChunkAt(pos)
			&& Objects.equals(owner,
				SableBridge.stableSubLevelId(SableBridge.getContainingSubLevel(level, pos)));
	}

	/**
	 * Scans the up to 8 storage cells nearest the origin. Along each direction, up to 3 blocks
	 * out, panels facing that way with a clear path become candidates. A 3x3 area 1 to 3 blocks
	 * above is then searched for upward panels or solid covers, and the highest of these sets the
	 * layer where roof outlets are sought.
	 */
	private void discoverLocal(ServerLevel level, Map<BlockPos, BlockState> candidates,
			Set<BlockPos> candidateLocations, Set<BlockPos> roofOutlets) {
		Map<BlockPos, BlockState> scanned = new HashMap<>();
		List<BlockPos> sample = storage.stream().sorted(Comparator.comparingDouble(pos -> pos.distSqr(origin))).limit(8).toList();
		for (BlockPos storagePos : sample) {
			for (Direction direction : List.of(Direction.UP, Direction.DOWN, Direction.NORTH,
				Direction.SOUTH, Direction.EAST, Direction.WEST)) {
				for (int distance = 1; distance <= 3; distance++) {
					BlockPos pos = storagePos.relative(direction, distance);
					// The extra 32 units keep headroom in the budget; cells skipped here are
					// simply not considered.
					if (PlanningBudget.available() <= PressureReliefResult.planningReserve() + 32
						|| !readable(level, pos)) continue;
					BlockState state = level.getBlockState(pos);
					scanned.put(pos, state);
					if (state.getBlock() instanceof BlowoutPanelBlock
						&& state.getValue(BlowoutPanelBlock.FACING) == direction
						&& reachable(level, storagePos, pos, direction)) {
						candidates.put(pos, state);
						candidateLocations.add(pos);
					}
				}
			}
			int topRoofY = Integer.MIN_VALUE;
			int topSolidY = Integer.MIN_VALUE;
			for (int roofDistance = 1; roofDistance <= 3; roofDistance++) {
				for (int dx = -1; dx <= 1; dx++) {
					for (int dz = -1; dz <= 1; dz++) {
						BlockPos pos = storagePos.offset(dx, roofDistance, dz);
						// The column straight above was already read by the directional scan and
						// is reused from scanned.
						BlockState state = scanned.get(pos);
						if (state == null) {
							if (PlanningBudget.available() <= PressureReliefResult.planningReserve() + 32
								|| !readable(level, pos)) continue;
							state = level.getBlockState(pos);
							scanned.put(pos, state);
						}
						if (state.getBlock() instanceof BlowoutPanelBlock
							&& state.getValue(BlowoutPanelBlock.FACING) == Direction.UP
							&& reachableAbove(level, storagePos, pos)) {
							candidates.put(pos, state);
							candidateLocations.add(pos);
							topRoofY = Math.max(topRoofY, pos.getY());
						} else if (BlowoutGeometry.coverage(level, pos, state, Direction.UP) >= 0.5D
							&& state.getExplosionResistance(level, pos, null) >= 3.0F) {
							topSolidY = Math.max(topSolidY, pos.getY());
						}
					}
				}
			}
			if (!ArconConfigs.server().ammoCookoff.blowoutPanels.countExteriorOpenings.get()) continue;
			// With no roof panel, the highest solid cover defines the roof layer; with neither, no
			// outlets are sought above this storage cell.
			if (topRoofY == Integer.MIN_VALUE) topRoofY = topSolidY;
			if (topRoofY == Integer.MIN_VALUE) continue;
			for (int dx = -1; dx <= 1; dx++) {
				for (int dz = -1; dz <= 1; dz++) {
					BlockPos outlet = new BlockPos(storagePos.getX() + dx, topRoofY, storagePos.getZ() + dz);
					if (!roofOutlets.contains(outlet)
						&& PlanningBudget.available() > PressureReliefResult.planningReserve() + 32
						&& readable(level, outlet)
						&& BlowoutGeometry.coverage(level, outlet, level.getBlockState(outlet), Direction.UP) < 0.999D
						&& reachableAbove(level, storagePos, outlet))
						roofOutlets.add(outlet);
				}
			}
		}
	}

	private boolean reachableAbove(ServerLevel level, BlockPos storagePos, BlockPos outlet) {
		return reachable(level, storagePos, outlet, Direction.UP);
	}

	/**
	 * distance is the signed offset along the direction's axis, so an outlet at y+3 checked with
	 * UP gives 3. Each cell strictly between is walked back from the outlet along its own column
	 * and must be readable and not fully covered; offsets on other axes are ignored.
	 */
	private boolean reachable(ServerLevel level, BlockPos storagePos, BlockPos outlet, Direction direction) {
		BlockPos delta = outlet.subtract(storagePos);
		int distance = direction.getAxis().choose(delta.getX(), delta.getY(), delta.getZ())
			* direction.getAxisDirection().getStep();
		if (distance < 1 || distance > 3) return false;
		for (int step = 1; step < distance; step++) {
			BlockPos pos = outlet.relative(direction.getOpposite(), step);
			if (!readable(level, pos)) return false;
			if (BlowoutGeometry.coverage(level, pos, level.getBlockState(pos), direction) >= 0.999D) return false;
		}
		return true;
	}

	/**
	 * Scores only boundary cells, meaning snapshots that are neither room nor panel, using each
	 * cell's weakest face. The worst score is averaged with the mean, so worst 0.4 and mean 0.9
	 * give 0.65. No boundary cells or a budget shortfall gives 0.
	 */
	private double enclosureQuality(ServerLevel level, double strength) {
		double worst = 1.0D;
		double sum = 0.0D;
		int checked = 0;
		for (var entry : snapshots.entrySet()) {
			if (room.contains(entry.getKey()) || panels.containsKey(entry.getKey())) continue;
			if (PlanningBudget.available() <= PressureReliefResult.planningReserve() + 2) return 0.0D;
			if (!PlanningBudget.allow(PlanningBudget.Work.BLOCK_SCAN)) return 0.0D;
			double score = 1.0D;
			for (Direction face : boundaryFaces.get(entry.getKey()))
				score = Math.min(score, BlowoutGeometry.boundaryScore(level, entry.getKey(),
					level.getBlockState(entry.getKey()), face, strength));
			worst = Math.min(worst, score);
			sum += score;
			checked++;
		}
		return checked == 0 ? 0.0D : worst * 0.5D + sum / checked * 0.5D;
	}

	/**
	 * Scores the side and floor neighbours of the first 8 storage cells, skipping neighbours that
	 * are themselves storage. The result lies between 0.15 and 0.85, but a budget shortfall or an
	 * unreadable neighbour returns 0 outright.
	 */
	private double localQuality(ServerLevel level, double strength) {
		double sum = 0.0D;
		double worst = 1.0D;
		int checked = 0;
		for (BlockPos pos : storage.stream().limit(8).toList()) {
			for (Direction direction : Direction.values()) {
				if (direction == Direction.UP) continue;
				if (PlanningBudget.available() <= PressureReliefResult.planningReserve() + 2) return 0.0D;
				BlockPos neighbor = pos.relative(direction);
				if (storage.contains(neighbor)) continue;
				if (!readable(level, neighbor)) return 0.0D;
				double score = BlowoutGeometry.boundaryScore(level, neighbor, level.getBlockState(neighbor),
					direction.getOpposite(), strength);
				worst = Math.min(worst, score);
				sum += score;
				checked++;
			}
		}
		return 0.15D + 0.7D * (checked == 0 ? 0.0D : (worst + sum / checked) * 0.5D);
	}

	/**
	 * Runs a breadth-first search across adjacent panels already on the fill's boundary, moving
	 * only within the starting panel's face plane. It succeeds when any neighbour that is not a
	 * panel is a strong boundary, and gives up past 64 panels, on a budget refusal, or at an
	 * unloaded chunk.
	 */
	private boolean supported(ServerLevel level, BlockPos panel) {
		if (!ArconConfigs.server().ammoCookoff.blowoutPanels.requireStructuralSupport.get()) return true;
		Set<BlockPos> seen = new HashSet<>();
		ArrayDeque<BlockPos> queue = new ArrayDeque<>();
		queue.add(panel);
		seen.add(panel);
		while (!queue.isEmpty() && seen.size() <= 64) {
			BlockPos pos = queue.remove();
			for (Direction direction : Direction.values()) {
				if (direction.getAxis() == level.getBlockState(panel).getValue(BlowoutPanelBlock.FACING).getAxis()) continue;
				if (!PlanningBudget.allow(PlanningBudget.Work.BLOCK_SCAN)) return false;
				BlockPos next = pos.relative(direction);
				if (!level.hasChunkAt(next)) return false;
				BlockState state = level.getBlockState(next);
				if (state.getBlock() instanceof BlowoutPanelBlock) {
					if (panels.containsKey(next) && seen.add(next)) queue.add(next);
				} else if (strongBoundary(level, next, state, direction.getOpposite())) {
					return true;
				}
			}
		}
		return false;
	}
}
