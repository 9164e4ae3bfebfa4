/*
 * Groups blast candidates into disjoint debris clusters and computes each cluster's launch
 * velocity and spin. plan runs a mobility pass and then a structural pass, growing each cluster
 * breadth-first from the best unused seed, while a shared used set keeps clusters apart. A
 * mobility cluster needs a horizontal exit from escape. Structural blocks that block that exit
 * become required vents, which the structural pass seeds first, and a mobility cluster whose vents
 * were not all detached is dropped at the end. Every scan step draws on PlanningBudget.
 */
package com.lordavan.create_armored_constructs.cookoff.structural;

import com.lordavan.create_armored_constructs.compat.sable.SableBridge;
import com.lordavan.create_armored_constructs.config.ArconConfigs;
import com.lordavan.create_armored_constructs.config.ArconServerConfig;
import com.lordavan.create_armored_constructs.cookoff.CookoffFlowMath;
import com.lordavan.create_armored_constructs.cookoff.VentPathfinder;
import com.lordavan.create_armored_constructs.cookoff.compat.SableDebrisCompat;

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
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class DebrisClusterPlanner {
    private DebrisClusterPlanner() {}
    /**
     * An exit direction plus the structural candidates in its way that must be detached to open
     * it.
     */
    private record Escape(Direction direction, Set<BlockPos> covers) {}

    /**
     * visited and eligible are passed through unchanged; the diagnostics report only the accepted
     * candidate count, whether a parent was given and how many components were rejected as
     * oversized.
     */
    static DetachmentPlan plan(ServerLevel level, UUID parent, BlockPos blast,
            Map<BlockPos, StructuralBlastSolver.Candidate> candidates, int visited, int eligible) {
        ArconServerConfig.AmmoCookoffCategory cfg = ArconConfigs.server().ammoCookoff; HashSet<BlockPos> used = new HashSet<>(); ArrayList<DetachmentPlan.Cluster> out = new ArrayList<>(); int blocks = 0; int oversizedCount = 0;
        // With maximumDebrisClusters at 5 and any structural candidate present, mobility clusters
        // are capped at 2; with a maximum of 1 the cap stays at 1.
        boolean hasStructural = candidates.values().stream().anyMatch(c -> !c.mobility());
        // Mobility groups get half the cluster budget when structural candidates are also present.
        int mobilityBudget = hasStructural && cfg.maximumDebrisClusters.get() > 1 ? Math.max(1, cfg.maximumDebrisClusters.get()/2) : cfg.maximumDebrisClusters.get();
        int mobilityClusters = 0; HashSet<BlockPos> requiredVents = new HashSet<>(); HashMap<DetachmentPlan.Cluster, Set<BlockPos>> requiredCovers = new HashMap<>();
        // Each pass builds its seed list when it starts, so the structural pass already sees the
        // vents required by mobility clusters; seeds that are required vents come first, then the
        // rest by descending score. Hitting the candidate budget or either cap ends planning for
        // both passes.
        outer: for (boolean mobilityPass : new boolean[]{true,false})
        for (var seed : candidates.values().stream().filter(c -> c.mobility()==mobilityPass).sorted(Comparator.comparingInt((StructuralBlastSolver.Candidate c)->requiredVents.contains(c.pos())?0:1).thenComparing(Comparator.comparingDouble(StructuralBlastSolver.Candidate::score).reversed())).toList()) { if (!PlanningBudget.allow(PlanningBudget.Work.CANDIDATE) || out.size()>=cfg.maximumDebrisClusters.get() || blocks>=cfg.maximumDetachedBlocks.get()) break outer; if (used.contains(seed.pos()) || seed.mobility() && mobilityClusters>=mobilityBudget) continue;
            // Growth is capped at the smaller of the per-cluster size and the number of blocks
            // still allowed overall.
            int limit = Math.min(cfg.maximumBlocksPerDebrisCluster.get(), cfg.maximumDetachedBlocks.get()-blocks); LinkedHashMap<BlockPos,BlockState> group = new LinkedHashMap<>(); ArrayDeque<BlockPos> q = new ArrayDeque<>(); HashSet<BlockPos> seen = new HashSet<>(); q.add(seed.pos()); seen.add(seed.pos()); boolean oversized=false; boolean mixedMobility=false; boolean incompleteReadiness=false; while (!q.isEmpty()) { if (!PlanningBudget.allow(PlanningBudget.Work.GRAPH_NODE) || !PlanningBudget.allow(PlanningBudget.Work.PHYSICAL_BODY)) { incompleteReadiness=true; break; } BlockPos p=q.remove(); BlockState s=level.getBlockState(p);
                if (group.size()>=limit) { oversized=true; break; }if (!StructuralBlastSolver.safe(level,p,s)||used.contains(p)||!Objects.equals(parent,SableBridge.stableSubLevelId(SableBridge.getContainingSubLevel(level,p)))) { mixedMobility=true; break; } group.put(p,s);
                // Mobility clusters grow only through linked components, which must be loaded,
                // must be mobility blocks and must lie within 16 blocks of the seed, or else the
                // cluster is flagged mixed.
                if (seed.mobility()) for (BlockPos r : MobilityComponentResolver.linked(level,p)) { if (!level.hasChunkAt(r) || !CookoffMobilityClassifier.isMobility(level.getBlockState(r)) || r.distSqr(seed.pos())>16*16.0) { mixedMobility=true; } else if (seen.add(r)) q.add(r); }
                // Structural clusters spread only to face neighbours that are candidates with the
                // same outward face and lie in the seed's plane; mobility seeds never expand this
                // way.
                List<BlockPos> neighbors=Arrays.stream(Direction.values()).map(p::relative).sorted(Comparator.comparingInt(n->requiredVents.contains(n)?0:1)).toList();
                for (BlockPos n : neighbors) { if(!PlanningBudget.allow(PlanningBudget.Work.BLOCK_SCAN)) { incompleteReadiness=true; break; } if(!level.hasChunkAt(n)) {incompleteReadiness=true; continue;} level.getBlockState(n); if(seed.mobility()||!candidates.containsKey(n)||candidates.get(n).mobility()!=seed.mobility()||candidates.get(n).outward()!=seed.outward()||!samePlane(n,seed.pos(),seed.outward())||used.contains(n))continue; if(!seen.add(n)) continue; q.add(n); }
            }
            // A rejected group marks every reached position as used, so later seeds skip them; an
            // oversized structural group is kept, truncated at the cap.
            if (mixedMobility || incompleteReadiness || seed.mobility() && oversized) { if(oversized)oversizedCount++; used.addAll(seen); continue; }
            // Linked blocks that are not candidates take the seed's exposure and score in the
            // averages.
            used.addAll(group.keySet()); if(group.isEmpty()) continue; Vec3 c=Vec3.ZERO; double mass=0,exp=0,score=0; for(BlockPos p:group.keySet()) { if(!PlanningBudget.allow(PlanningBudget.Work.PHYSICAL_BODY)) { mixedMobility=true; break; } c=c.add(Vec3.atCenterOf(p)); var cc=candidates.get(p); mass+=seed.mobility()? SableDebrisCompat.detachmentMass(level,p):SableDebrisCompat.mass(level,p); exp+=cc==null?seed.exposure():cc.exposure(); score+=cc==null?seed.score():cc.score(); }
            if (mixedMobility || !SableDebrisCompat.usableMass(mass)) continue; c=c.scale(1.0/group.size()); exp/=group.size(); score/=group.size(); Escape escape = seed.mobility()?escape(level,parent,blast,group.keySet(),c,candidates,cfg.structuralRadius.get()):null; if(seed.mobility()&&escape==null) { continue; }
            // When an escape or outward face exists, the blast-to-centroid direction is replaced
            // by that face's normal projected into the world. Mobility debris gets an upward
            // component of at least 0.35, and a near-zero result falls back to (0, 0.2, 0).
            Vec3 safeCenter=SableBridge.projectOutOfSubLevel(level,c); Vec3 safeBlast=SableBridge.projectOutOfSubLevel(level,Vec3.atCenterOf(blast)); Vec3 dir=safeCenter.subtract(safeBlast).normalize(); Direction normal=escape==null?seed.outward():escape.direction(); if(normal!=null){Vec3 off=Vec3.atLowerCornerOf(normal.getNormal());dir=SableBridge.projectOutOfSubLevel(level,c.add(off)).subtract(safeCenter).normalize();} if(seed.mobility()) dir=new Vec3(dir.x,Math.max(.35,dir.y),dir.z).normalize(); if(dir.lengthSqr()<.01)dir=new Vec3(0,.2,0);
            // A score of 0.5 on a 4-block structural cluster of mass 24 gives sqrt(0.5*4*3/24) =
            // 0.5 of the maximum speed; mobility clusters count their area as 1.
            double effectiveArea=seed.mobility()?1.0:group.size(); double speed=cfg.maximumDebrisBlastDeltaSpeed.get()*Math.min(1.0,Math.sqrt(Math.max(0,score)*effectiveArea*3.0/mass)); Vec3 delta=CookoffFlowMath.limit(dir.scale(speed),cfg.maximumDebrisBlastDeltaSpeed.get()); Vec3 spin=new Vec3(dir.z*.25,.15,-dir.x*.25);
            var clusterResult=new DetachmentPlan.Cluster(parent,Map.copyOf(group),c,delta,spin,mass,exp,seed.mobility()); out.add(clusterResult); blocks+=group.size(); if(escape!=null){requiredVents.addAll(escape.covers()); requiredCovers.put(clusterResult,escape.covers());}
            if(seed.mobility())mobilityClusters++; }
        // Mobility clusters survive only if every cover their escape needs lies inside some
        // structural cluster.
        Set<BlockPos> openedVents=out.stream().filter(c->!c.mobility()).flatMap(c->c.blocks().keySet().stream()).collect(Collectors.toSet());
        out.removeIf(c->c.mobility()&&!openedVents.containsAll(requiredCovers.getOrDefault(c,Set.of())));
        return new DetachmentPlan(List.copyOf(out),visited,eligible,new DetachmentPlan.Diagnostics(true,parent!=null,0,0,0,candidates.size(),0,0,0,0,0,oversizedCount));
    }
    /**
     * True when both positions share the coordinate on the face's axis; a null face never matches.
     */
    private static boolean samePlane(BlockPos a, BlockPos b, Direction outward) { return outward!=null && a.get(outward.getAxis())==b.get(outward.getAxis()); }
    /** Picks the horizontal direction closest to the radial from the blast whose path out of the sources is gas-passable or blocked only by structural candidates facing that way. */
    private static Escape escape(ServerLevel level, UUID parent, BlockPos blast, Set<BlockPos> sources, Vec3 center, Map<BlockPos, StructuralBlastSolver.Candidate> all, int radius) {
        Vec3 worldCenter=SableBridge.projectOutOfSubLevel(level,center); Vec3 radial=worldCenter.subtract(SableBridge.projectOutOfSubLevel(level,Vec3.atCenterOf(blast))); radial=new Vec3(radial.x,0,radial.z).normalize();
        Vec3 preferred=radial; AABB bounds = SableDebrisCompat.nativeBounds(parent==null?null:SableBridge.findSubLevel(level,parent));
        // Directions are tried in order of how closely they align with the horizontal
        // blast-to-centre radial, best first; directions whose world-space normal is mostly
        // vertical are skipped.
        for (Direction d : Arrays.stream(Direction.values()).sorted(Comparator.comparingDouble(dir -> {
            // Each source is marched up to radius blocks, or one block without a parent, stopping
            // at the parent's bounds. Gas-passable cells pass, and a structural candidate in the
            // same sub-level facing that way passes as a cover. Anything else, an unloaded chunk
            // or a budget refusal rejects the direction.
            Vec3 out=SableBridge.projectOutOfSubLevel(level,center.add(Vec3.atLowerCornerOf(dir.getNormal()))).subtract(worldCenter).normalize(); return -out.dot(preferred);
        })).toList()) { Vec3 outNormal=SableBridge.projectOutOfSubLevel(level,center.add(Vec3.atLowerCornerOf(d.getNormal()))).subtract(worldCenter).normalize(); if(Math.abs(outNormal.y)>.5)continue; LinkedHashSet<BlockPos> covers=new LinkedHashSet<>(); boolean clear=true; for(BlockPos s:sources) for(int n=1;n<=(parent==null?1:radius); n++) { if(!PlanningBudget.allow(PlanningBudget.Work.BLOCK_SCAN)) { clear=false; break; } BlockPos p=s.relative(d,n); if(sources.contains(p))continue; if(bounds!=null&&!bounds.contains(Vec3.atCenterOf(p)))break; if(!level.hasChunkAt(p)){clear=false;break;} BlockState bs=level.getBlockState(p); if(VentPathfinder.gasPassable(level,p,bs))continue; var owner=all.get(p); if(!PlanningBudget.allow(PlanningBudget.Work.PHYSICAL_BODY)) { clear = false; break; } if(owner==null||owner.mobility()||owner.outward()!=d||!Objects.equals(parent,SableBridge.stableSubLevelId(SableBridge.getContainingSubLevel(level,p)))){clear=false;break;} covers.add(p); } if(clear) return new Escape(d,Set.copyOf(covers)); } return null; }
}
