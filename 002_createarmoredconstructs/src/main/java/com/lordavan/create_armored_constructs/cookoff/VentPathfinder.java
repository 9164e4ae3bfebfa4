/*
 * Finds where gas pressure from a cook-off around a set of storage blocks can escape, and can
 * force a closed vent open or break it. find seeds flood fills from passable cells next to the
 * storage and grows a volume under one node budget shared by every search. Blocks on that volume's
 * boundary become vent candidates, and only those where a best-first search reaches the edge of
 * the search cube while moving outward are kept. classify decides per block whether gas passes,
 * needs opening, needs breaking or is stopped, and candidate turns that into a scored Vent.
 * Callers pass the previous interior to keep tracking the same room between calls, then hand a
 * chosen Vent and the current pressure to force.
 */
package com.lordavan.create_armored_constructs.cookoff;

import com.lordavan.create_armored_constructs.config.ArconConfigs;
import com.lordavan.create_armored_constructs.cookoff.structural.DebrisLifecycleManager;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;

/**
 * Finds ordered vent candidates from a real seepage boundary plus a clear
 * exterior-escape proof.
 */
public final class VentPathfinder {
    private VentPathfinder() {}
    /**
     * FREE lets gas through as the block stands, OPEN needs the block opened by its vent handler,
     * BREAK needs it destroyed; a null Action elsewhere means the block stops gas.
     */
    public enum Action { FREE, OPEN, BREAK }
    public record Vent(BlockPos position, Direction direction, double area, double resistance, Action action, int distance, double requiredPressure, double score) {
        /**
         * Without an explicit threshold and score, requiredPressure is 0 and score is distance
         * plus resistance, so a FREE vent at distance 3 scores 3.
         */
        public Vent(BlockPos position, Direction direction, double area, double resistance, Action action, int distance) { this(position,direction,area,resistance,action,distance,0,distance+resistance); }
        /**
         * The point sits 0.55 blocks past the block centre along the vent direction, just outside
         * the vent face.
         */
        public Vec3 origin(BlockPos storage) { return Vec3.atCenterOf(position).add(vector().scale(.55)); }
        public Vec3 vector() { return Vec3.atLowerCornerOf(direction.getNormal()); }
        /**
         * Only FREE vents conduct; for example area 1 at distance 5 gives 1/(1+0.4), about 0.714,
         * so nearer and wider openings conduct more.
         */
        public double conductance() { return action==Action.FREE?area/Math.max(1,1+distance*.08):0; }
    }
    /**
     * outlets holds at most eight vents, while candidates holds every proven outlet; interior is
     * empty unless an enclosed volume was chosen, and boundedOut marks a search that ran out of
     * budget or stopped early.
     */
    public record Result(List<Vent> outlets, int nodes, List<BlockPos> interior, List<Vent> candidates,
            List<BlockPos> barriers, boolean boundedOut, Map<BlockPos,Integer> fireDistances) {
        public Result(List<Vent> vents, int nodes) { this(vents,nodes,List.of(),vents,List.of(),false,Map.of()); }
        /**
         * Shared result with no outlets and zero nodes, for callers that want a sealed outcome
         * without searching.
         */
        public static final Result SEALED=new Result(List.of(),0);
        /**
         * Two air vents at distance 1 each conduct about 0.926, giving 1.852*0.4, about 0.741; the
         * value never exceeds 0.9.
         */
        public double efficiency() { return Math.min(.9,outlets.stream().mapToDouble(Vent::conductance).sum()*.4); }
        /**
         * Prefers the best-conducting FREE outlet and falls back to the first outlet, so an outlet
         * list with only OPEN or BREAK vents still yields one.
         */
        public Optional<Vent> primary() { return outlets.stream().filter(v->v.action==Action.FREE).max(Comparator.comparingDouble(Vent::conductance)).or(()->outlets.stream().findFirst()); }
    }
    /**
     * One Budget is shared by the interior flood fills and every exterior proof in a call, so
     * their combined node visits can't pass the limit.
     */
    private static final class Budget {
        final int limit; int nodes; Budget(int limit){this.limit=limit;} boolean take(){if(nodes>=limit)return false; nodes++; return true;}
    }
    private record Cell(BlockPos pos,int distance){}
    /**
     * exterior means the flood reached the edge of the search cube, so the space is open rather
     * than a room; complete is false when the budget stopped the flood first.
     */
    private record Volume(Set<BlockPos> cells,List<Vent>boundaries,List<BlockPos>barriers,boolean exterior,boolean complete,Map<BlockPos,Integer>distances){}

    public static Result find(ServerLevel level, BlockPos origin, int maxDistance, int maxNodes) { return find(level, origin, maxDistance, maxNodes, Set.of()); }
    public static Result find(ServerLevel level, BlockPos origin, int maxDistance, int maxNodes, Set<BlockPos> knownOpenings) {
        return find(level, origin, List.of(origin), maxDistance, maxNodes, knownOpenings);
    }
    public static Result find(ServerLevel level, BlockPos origin, List<BlockPos> storage, int maxDistance, int maxNodes, Set<BlockPos> knownOpenings) {
        return find(level, origin, storage, maxDistance, maxNodes, knownOpenings, Set.of());
    }
    /**
     * storage lists the blocks whose surroundings are searched; maxDistance is a cube half-width
     * around origin, not a radius.
     */
    public static Result find(ServerLevel level, BlockPos origin, List<BlockPos> storage, int maxDistance, int maxNodes, Set<BlockPos> knownOpenings, Set<BlockPos> previousInterior) {
        Budget budget=new Budget(maxNodes); Set<BlockPos> closed=new HashSet<>();
        // Solid storage blocks are closed so no search walks through them, while passable storage
        // positions stay open to the flood.
        for(BlockPos p:storage) if(loaded(level,p)&&!gasPassable(level,p,level.getBlockState(p))) closed.add(p);
        LinkedHashSet<BlockPos> seeds=new LinkedHashSet<>(); List<Vent> direct=new ArrayList<>();
        // Nearer storage blocks go first, so their neighbours fix the order of seeds and direct
        // candidates.
        for(BlockPos b:storage.stream().sorted(Comparator.comparingDouble(p->p.distSqr(origin))).toList()) for(Direction d:Direction.values()){
            BlockPos p=b.relative(d); if(!inside(p,origin,maxDistance)||closed.contains(p)||!loaded(level,p)) continue;
            BlockState s=level.getBlockState(p); Action action=classify(level,p,s);
            // Plain passable neighbours become flood seeds; explicit openings, openable vents and
            // breakable blocks are instead recorded at distance 1 as direct candidates, used only
            // when no seed exists.
            if(action==Action.FREE&&!CookoffVentHandlers.isOpen(s)&&!s.is(CookoffTags.FREE)&&!knownOpenings.contains(p)) seeds.add(p);
            else if(action!=null && normalAllowed(s,d)) { direct.add(candidate(level,p,d,action,1)); }
        }
        Set<BlockPos> visited=new HashSet<>(); List<Volume> volumes=new ArrayList<>();
        // Seeds with the most solid neighbours come first, since a cell boxed in by walls more
        // likely lies inside a room than in open air.
        for(BlockPos seed:seeds.stream().sorted(Comparator.comparingInt((BlockPos p)->-solidNeighbors(level,p)).thenComparingDouble(p->p.distSqr(origin))).toList()) {
            // Seeds already absorbed by an earlier flood are skipped, and no new flood starts once
            // three quarters of the budget is spent, keeping the rest for exterior proofs.
            if(visited.contains(seed)||budget.nodes>=maxNodes*3/4) continue; Volume v=interior(level,seed,origin,closed,knownOpenings,maxDistance,budget);
            visited.addAll(v.cells); volumes.add(v);
            // Stops at the first enclosed, complete volume, or when a previous interior exists, at
            // the first such volume overlapping it.
            if(!v.exterior&&v.complete&&!v.cells.isEmpty()&&(previousInterior.isEmpty()||v.cells.stream().anyMatch(previousInterior::contains))) break;
        }
        // Among enclosed, complete volumes, the one whose closest cell is nearest origin wins;
        // ties go to the larger volume.
        Optional<Volume> v=volumes.stream().filter(volume->!volume.exterior&&volume.complete&&!volume.cells.isEmpty())
                .min(Comparator.comparingDouble((Volume volume)->volume.cells.stream().mapToDouble(p->p.distSqr(origin)).min().orElse(Double.MAX_VALUE))
                        .thenComparingInt(volume->-volume.cells.size()));
        Optional<Volume> retained=volumes.stream().filter(volume->volume.cells.stream().anyMatch(previousInterior::contains))
                .min(Comparator.comparingDouble((Volume volume)->volume.cells.stream().mapToDouble(p->p.distSqr(origin)).min().orElse(Double.MAX_VALUE))
                        .thenComparingInt(volume->-volume.cells.size()));
        // A volume overlapping the previous interior wins even if open or incomplete, so tracking
        // stays on the same space; otherwise the enclosed pick, then the first flood, then null.
        Volume selectedVolume=retained.orElseGet(()->v.orElseGet(()->volumes.stream().findFirst().orElse(null)));
        Set<BlockPos> interior=selectedVolume==null?Set.of():selectedVolume.cells;
        List<Vent> selected=new ArrayList<>(); if(selectedVolume!=null) selected.addAll(selectedVolume.boundaries);
        // When seeds existed but no volume was flooded, the direct candidates are dropped and only
        // the fallback search below can add outlets.
        if(selectedVolume==null&&seeds.isEmpty()) selected.addAll(direct);
        List<Vent> outlets=new ArrayList<>(); Set<BlockPos> seen=new HashSet<>(); selected.sort(Comparator.comparingDouble(Vent::score));
        // Each vent must prove an escape from the block beyond it; an enclosed room's cells are
        // excluded from that proof so a path can't loop back inside, while an open volume excludes
        // nothing.
        for(Vent vent:selected) if(!seen.contains(vent.position)&&budget.nodes<maxNodes&&exterior(level,vent.position.relative(vent.direction),vent.position,vent.direction,origin,maxDistance,selectedVolume!=null&&selectedVolume.exterior?Set.of():interior,closed,budget))
            { outlets.add(vent); seen.add(vent.position); }
        // Open-air volumes have no real boundary, so known openings and, failing those, a cell
        // beside origin are tried as outlets instead.
        if(selectedVolume!=null&&selectedVolume.exterior) {
            for(BlockPos opening:knownOpenings.stream().sorted(Comparator.comparingDouble(p->p.distSqr(origin))).toList()) {
                if(seen.contains(opening)||!inside(opening,origin,maxDistance)||!loaded(level,opening)||!gasPassable(level,opening,level.getBlockState(opening))) continue;
                // Directions are tried from most outward to least, and only ones pointing away
                // from origin along their axis can qualify.
                for(Direction direction:Arrays.stream(Direction.values()).sorted(Comparator.comparingInt(d->-outwardDistance(opening,origin,d))).toList())
                    if(outwardDistance(opening,origin,direction)>0&&normalAllowed(level.getBlockState(opening),direction)
                            &&exterior(level,opening.relative(direction),opening,direction,origin,maxDistance,Set.of(),closed,budget)) {
                        // The distance is the rounded-up straight-line distance to origin, so an
                        // opening at offset (3,4,0) gets distance 5.
                        outlets.add(candidate(level,opening,direction,Action.FREE,(int)Math.ceil(Math.sqrt(opening.distSqr(origin)))));
                        break;
                    }
                // Caps the openings pass at eight outlets, matching the result limit, or stops
                // once the budget is gone.
                if(outlets.size()>=8||budget.nodes>=maxNodes) break;
            }
            // Last resort: the first passable volume cell directly beside origin, checked UP
            // first, becomes a FREE outlet at distance 1 without an escape proof.
            if(outlets.isEmpty()&&selectedVolume.boundaries.isEmpty())
                for(Direction d:new Direction[]{Direction.UP,Direction.NORTH,Direction.SOUTH,Direction.EAST,Direction.WEST,Direction.DOWN}) {
                    BlockPos p=origin.relative(d);
                    if(selectedVolume.cells.contains(p)&&gasPassable(level,p,level.getBlockState(p))) {
                        outlets.add(candidate(level,p,d,Action.FREE,1));
                        break;
                    }
                }
        }
        outlets.sort(Comparator.comparingDouble(Vent::score));
        // fireDistances keeps flood step counts for an enclosed room; for open air it is narrowed
        // to cells near origin by openFireCells.
        return new Result(List.copyOf(outlets.stream().limit(8).toList()),budget.nodes,selectedVolume!=null&&!selectedVolume.exterior?List.copyOf(interior):List.of(),
                List.copyOf(outlets),selectedVolume==null?List.of():List.copyOf(selectedVolume.barriers),budget.nodes>=maxNodes||selectedVolume!=null&&!selectedVolume.complete,
                selectedVolume==null?Map.of():selectedVolume.exterior?openFireCells(level,origin,selectedVolume.distances):Map.copyOf(selectedVolume.distances));
    }

    /**
     * Keeps a visited cell when it lies within squared distance 9 of origin and is origin, a face
     * neighbour of origin, or has at least two loaded solid neighbours.
     */
    private static Map<BlockPos,Integer> openFireCells(ServerLevel level, BlockPos origin, Map<BlockPos,Integer> visited) {
        LinkedHashMap<BlockPos,Integer> result=new LinkedHashMap<>();
        for(Map.Entry<BlockPos,Integer> entry:visited.entrySet()) {
            BlockPos p=entry.getKey();
            if(p.distSqr(origin)>9) continue;
            int walls=0;
            for(Direction d:Direction.values()) {
                BlockPos q=p.relative(d);
                // Unloaded neighbours don't count as walls, so cells at chunk edges are less
                // likely to be kept.
                if(loaded(level,q)&&!gasPassable(level,q,level.getBlockState(q))) ++walls;
            }
            if(p.distSqr(origin)<=1||walls>=2) result.put(p,entry.getValue());
        }
        return Map.copyOf(result);
    }

    /**
     * Breadth-first flood from seed, with distance counting steps from the storage side starting
     * at 1; cells behind a proven portal are never entered.
     */
    private static Volume interior(ServerLevel level, BlockPos seed, BlockPos origin, Set<BlockPos> closed, Set<BlockPos> knownOpenings, int maxDistance, Budget budget) {
        ArrayDeque<Cell> queue=new ArrayDeque<>(); queue.add(new Cell(seed,1)); Set<BlockPos> seen=new HashSet<>(); seen.add(seed);
        Set<BlockPos> interior=new LinkedHashSet<>(); List<Vent> candidates=new ArrayList<>(); List<BlockPos> barriers=new ArrayList<>(); LinkedHashMap<BlockPos,Integer> distances=new LinkedHashMap<>(); boolean exterior=false; boolean complete=true;
        // Each dequeued cell costs one budget node; hitting the cube edge marks the volume
        // exterior and ends the flood at once, leaving any queued cells unvisited.
        while(!queue.isEmpty()){ if(!budget.take()){complete=false;break;} Cell cell=queue.remove(); BlockPos p=cell.pos; interior.add(p); distances.put(p,cell.distance); if(extent(p,origin)>=maxDistance){exterior=true;break;}
            for(Direction d:Direction.values()){ BlockPos n=p.relative(d); if(closed.contains(n)||!inside(n,origin,maxDistance)||!loaded(level,n))continue; BlockState s=level.getBlockState(n); Action a=classify(level,n,s);
                // A passable neighbour that is a portal (an explicit opening or a gap with two
                // solid shoulders, entered away from origin) becomes a candidate when explicit or
                // when an escape beyond it is proven; otherwise it joins the flood. The same
                // position can be added from several cells, and find keeps only the first proven
                // one.
                if(a==Action.FREE){ boolean explicit=knownOpenings.contains(n)||CookoffVentHandlers.isOpen(s)||s.is(CookoffTags.FREE); boolean portal=portal(level,n,s,d,knownOpenings)&&normalAllowed(s,d)&&outwardDistance(n,origin,d)>0; if(portal&&(explicit||exterior(level,n.relative(d),n,d,origin,maxDistance,interior,closed,budget))) candidates.add(candidate(level,n,d,a,cell.distance+1)); else if(seen.add(n))queue.add(new Cell(n,cell.distance+1)); }
                else if(a!=null&&normalAllowed(s,d)) candidates.add(candidate(level,n,d,a,cell.distance+1));
                else if(barriers.size()<128&&!barriers.contains(n))barriers.add(n); } }
        return new Volume(interior,candidates,barriers,exterior,complete,distances);
    }

    /**
     * Best-first search that always expands the cell farthest out along outward, returning true
     * once a cell reaches the search cube edge. It never enters the opening, interior or closed
     * cells, or anything behind the opening's plane, so the escape can't double back through the
     * vent.
     */
    private static boolean exterior(ServerLevel level, BlockPos start, BlockPos opening, Direction outward, BlockPos origin, int maxDistance, Set<BlockPos> interior, Set<BlockPos> closed, Budget budget) {
        if(!loaded(level,start)||interior.contains(start)||closed.contains(start)||!gasPassable(level,start,level.getBlockState(start))) return false;
        PriorityQueue<BlockPos> queue=new PriorityQueue<>(Comparator.comparingInt(p->-outwardDistance(p,opening,outward))); Set<BlockPos> seen=new HashSet<>(); queue.add(start); seen.add(start);
        // Running out of budget mid-search counts as no escape, so a low budget can drop real
        // outlets.
        while(!queue.isEmpty()){ if(!budget.take())return false; BlockPos p=queue.remove(); if(extent(p,origin)>=maxDistance)return true; for(Direction d:Direction.values()){ BlockPos n=p.relative(d); if(n.equals(opening)||interior.contains(n)||closed.contains(n)||outwardDistance(n,opening,outward)<0||!inside(n,origin,maxDistance)||!loaded(level,n))continue; if(gasPassable(level,n,level.getBlockState(n))&&seen.add(n))queue.add(n);} }
        return false;
    }
    /**
     * Dot product of the offset from opening with the direction's unit vector; opening (0,0,0), UP
     * and p (1,3,0) give 3, and negative values lie behind the opening.
     */
    private static int outwardDistance(BlockPos p, BlockPos opening, Direction d){ Vec3i v=d.getNormal(); return (p.getX()-opening.getX())*v.getX()+(p.getY()-opening.getY())*v.getY()+(p.getZ()-opening.getZ())*v.getZ(); }
    /**
     * Chebyshev distance, the largest of the three axis gaps, so the search region is a cube.
     */
    private static int extent(BlockPos p, BlockPos o){ return Math.max(Math.abs(p.getX()-o.getX()),Math.max(Math.abs(p.getY()-o.getY()),Math.abs(p.getZ()-o.getZ()))); }
    private static boolean inside(BlockPos p, BlockPos o, int d){ return extent(p,o)<=d; }
    /**
     * Positions outside build height or in unloaded chunks are treated as unreachable by every
     * search.
     */
    private static boolean loaded(ServerLevel level, BlockPos p){ return level.isInWorldBounds(p)&&level.hasChunkAt(p); }
    private static int solidNeighbors(ServerLevel level, BlockPos pos){ int result=0; for(Direction d:Direction.values()){ BlockPos q=pos.relative(d); if(loaded(level,q)&&!gasPassable(level,q,level.getBlockState(q)))result++; } return result; }
    private static boolean portal(ServerLevel level, BlockPos p, BlockState s, Direction d, Set<BlockPos> openings){
        // Explicit openings always count as portals; otherwise the gap needs at least two solid shoulders.
        if(openings.contains(p)||CookoffVentHandlers.isOpen(s)||s.is(CookoffTags.FREE))return true;
        if(!s.isAir()&&!s.is(CookoffTags.GAS_PASSABLE))return false;
        // Only the four faces off d's axis are shoulders, and an unloaded shoulder rejects the gap
        // outright rather than counting as open or solid.
        int shoulders=0; for(Direction face:Direction.values()) if(face.getAxis()!=d.getAxis()){ BlockPos q=p.relative(face); if(!loaded(level,q))return false; if(!gasPassable(level,q,level.getBlockState(q)))shoulders++; }
        return shoulders>=2; }
    /**
     * Trapdoors vent only vertically and doors only along their facing axis, matching the
     * direction gas would pass through the opened panel.
     */
    private static boolean normalAllowed(BlockState s, Direction d){ if(s.getBlock() instanceof TrapDoorBlock) return d.getAxis()==Direction.Axis.Y; if(s.getBlock() instanceof DoorBlock&&s.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) return d.getAxis()==s.getValue(BlockStateProperties.HORIZONTAL_FACING).getAxis(); return true; }
    public static boolean gasPassable(Level l,BlockPos p,BlockState s){return classify(l,p,s)==Action.FREE;}
    /**
     * Blacklisted, airtight, resistant, unbreakable or fluid-filled blocks always stop gas,
     * checked before any vent handling. A closed vent block is OPEN when pressure opening is
     * enabled and it can open (iron only if forced), else BREAK when breaking is enabled, else
     * null. The registry id is looked up only when a list is configured.
     */
    private static Action classify(Level l,BlockPos p,BlockState s){ var c=ArconConfigs.server().ammoCookoff; String id=c.ventBlacklist.get().isEmpty()&&c.ventWhitelist.get().isEmpty()?null:BuiltInRegistries.BLOCK.getKey(s.getBlock()).toString(); if(c.ventBlacklist.get().contains(id)||s.is(CookoffTags.AIRTIGHT)||s.is(CookoffTags.RESISTANT)||s.getDestroySpeed(l,p)<0||!s.getFluidState().isEmpty())return null; if(CookoffVentHandlers.isVent(s)){ if(CookoffVentHandlers.isOpen(s))return Action.FREE; boolean iron=s.is(Blocks.IRON_DOOR)||s.is(Blocks.IRON_TRAPDOOR); if(c.enablePressureOpening.get()&&(!iron||c.forceIronVents.get())&&CookoffVentHandlers.canOpen(s))return Action.OPEN; if(c.enablePressureBreaking.get()&&(s.is(CookoffTags.FRAGILE)||CookoffVentHandlers.canOpen(s)))return Action.BREAK; return null;} if(s.isAir()||s.is(CookoffTags.GAS_PASSABLE)||s.is(CookoffTags.FREE)||c.ventWhitelist.get().contains(id))return Action.FREE; if(s.is(CookoffTags.FRAGILE)&&c.enablePressureBreaking.get())return Action.BREAK; return null; }
    /**
     * Score adds 100 per Action rank, so for example a FREE air gap at distance 3 scores 3+0-1=2,
     * while an OPEN block at distance 2 with resistance 3 scores 100+2+0.3-0.8=101.5; FREE vents
     * thus sort before OPEN and BREAK. Resistance is capped at 20 and required pressure mirrors
     * the thresholds force checks.
     */
    private static Vent candidate(ServerLevel l,BlockPos p,Direction d,Action a,int distance){ BlockState s=l.getBlockState(p); var c=ArconConfigs.server().ammoCookoff; double hardness=a==Action.FREE?0:Math.min(20F,s.getBlock().getExplosionResistance()); boolean iron=s.is(Blocks.IRON_DOOR)||s.is(Blocks.IRON_TRAPDOOR); double threshold=a==Action.FREE?0:a==Action.OPEN?c.pressureOpenThreshold.get()*(iron?2:1):c.pressureBreakThreshold.get()+hardness*.3; double width=s.isAir()?1:.8; double score=a.ordinal()*100+distance+hardness*.1-width; return new Vent(p.immutable(),d,width,hardness,a,distance,threshold,score);} 
    public static boolean force(ServerLevel level,Vent vent,double pressure){return force(level,vent,pressure,null);} 
    /**
     * Re-classifies the block first, so a vent whose block has changed since the search is
     * refused. An OPEN vent that fails to open can still be broken if breaking is enabled and
     * pressure meets the break threshold. Containers and item-handling blocks are never broken,
     * and when the debris manager takes the block as a pressure panel, no block is destroyed here
     * and the result is false.
     */
    public static boolean force(ServerLevel level,Vent vent,double pressure,UUID incident){ if(vent.action==Action.FREE||!loaded(level,vent.position))return false; var c=ArconConfigs.server().ammoCookoff; if(c.respectMobGriefing.get()&&!level.getGameRules().getBoolean(GameRules.RULE_MOBGRIEFING))return false; BlockState s=level.getBlockState(vent.position); if(classify(level,vent.position,s)!=vent.action)return false; boolean iron=s.is(Blocks.IRON_DOOR)||s.is(Blocks.IRON_TRAPDOOR); if(vent.action==Action.OPEN&&pressure>=c.pressureOpenThreshold.get()*(iron?2:1)&&CookoffVentHandlers.open(level,vent.position,s)){ level.playSound(null,vent.position,iron?SoundEvents.IRON_TRAPDOOR_OPEN:SoundEvents.WOODEN_TRAPDOOR_OPEN,SoundSource.BLOCKS,1,.8F); level.playSound(null,vent.position,CookoffRegistries.HATCH_BURST.get(),SoundSource.BLOCKS,1,.9F); return true; } if((vent.action==Action.BREAK||vent.action==Action.OPEN&&(s.is(CookoffTags.FRAGILE)||CookoffVentHandlers.isVent(s)))&&c.enablePressureBreaking.get()&&pressure>=c.pressureBreakThreshold.get()+vent.resistance*.3){ if(level.getBlockEntity(vent.position) instanceof Container||level.getCapability(Capabilities.ItemHandler.BLOCK,vent.position,null)!=null)return false; if(DebrisLifecycleManager.get(level).pressurePanel(level,vent.position,vent.vector(),incident)) return false; level.levelEvent(2001,vent.position,Block.getId(s)); boolean broke=level.destroyBlock(vent.position,false); if(broke)level.playSound(null,vent.position,CookoffRegistries.HATCH_BURST.get(),SoundSource.BLOCKS,1,.7F); return broke; } return false; }
}
