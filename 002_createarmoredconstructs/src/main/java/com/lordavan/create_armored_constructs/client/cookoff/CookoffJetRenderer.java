/*
 * Orders and draws the cookoff particle sheet each frame. sortParticles refreshes the camera basis
 * and gathers up to 32 world-space fire openings from visible effects and interior fire fields. It
 * then rewrites the cookoff particle queue farthest-first. renderParticle places each flame or
 * smoke sprite, resolving sub-level positions through a per-frame body cache, and writes
 * camera-relative quads, clipped to interior bounds when the particle has them. ownedCloudOpacity
 * reads the openings from the last sort, and reset clears the counters and body cache once per
 * frame.
 */
package com.lordavan.create_armored_constructs.client.cookoff;

import com.lordavan.create_armored_constructs.compat.sable.SableBridge;
import com.lordavan.create_armored_constructs.config.ArconClientConfig;
import com.lordavan.create_armored_constructs.config.ArconConfigs;
import com.lordavan.create_armored_constructs.cookoff.CookoffFlowMath;
import com.lordavan.create_armored_constructs.cookoff.CookoffJetGeometry;
import com.lordavan.create_armored_constructs.cookoff.CookoffSpriteClipper;
import com.lordavan.create_armored_constructs.cookoff.VehicleExplosionAcoustics;
import com.lordavan.create_armored_constructs.cookoff.compat.SableDebrisCompat;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Depth-sorts and renders cookoff fire and smoke particles.
 */
@EventBusSubscriber(modid = "arcon", value = Dist.CLIENT)
public final class CookoffJetRenderer {
    private CookoffJetRenderer() {}

    /**
     * Sub-level bodies keyed by parent id, filled lazily by renderParticle and emptied by reset.
     * Because presence is checked with containsKey, a null lookup result is cached too, so each
     * parent is resolved at most once per frame.
     */
    private static final Map<UUID, Object> bodies = new HashMap<>();
    /**
     * Reusable merge-sort arrays: the two particle arrays and two key arrays always share one
     * length, grow together and never exceed 16384 entries.
     */
    private static Particle[] sortBuffer = new Particle[0];
    private static Particle[] sortScratch = new Particle[0];
    private static double[] sortKeys = new double[0];
    private static double[] sortKeyScratch = new double[0];
    private static final ArrayList<Vec3> fireOpenings = new ArrayList<>();
    private static final Vector3f basisRight = new Vector3f();
    private static final Vector3f basisUp = new Vector3f();
    private static Vec3 cameraRight = Vec3.ZERO;
    private static Vec3 cameraUp = Vec3.ZERO;
    /**
     * Quaternion the basis was last built from. Starting x at NaN makes the first comparison fail,
     * since NaN equals nothing, so the first call always builds the basis.
     */
    private static float basisX = Float.NaN;
    private static float basisY;
    private static float basisZ;
    private static float basisW;
    static int renderedJets;
    static int renderedSegments;
    static int renderedInteriorFlames;
    static int renderedInteriorSmoke;

    /**
     * Rotates the unit X and Y axes by the camera quaternion to get screen right and up in world
     * space. Exact float comparison skips this when the camera has not turned.
     */
    private static void prepareCamera(Camera camera) {
        Quaternionf q = camera.rotation();
        if (q.x()==basisX && q.y()==basisY && q.z()==basisZ && q.w()==basisW) return;
        basisX=q.x(); basisY=q.y(); basisZ=q.z(); basisW=q.w();
        basisRight.set(1f,0f,0f).rotate(q); basisUp.set(0f,1f,0f).rotate(q);
        cameraRight = new Vec3(basisRight.x,basisRight.y,basisRight.z);
        cameraUp = new Vec3(basisUp.x,basisUp.y,basisUp.z);
    }

    static void clear() {
        bodies.clear(); Arrays.fill(sortBuffer,null); Arrays.fill(sortScratch,null); fireOpenings.clear();
    }

    /**
     * Opacity for a cloud of radius r: d is the gap from the cloud's edge to the nearest fire
     * opening, negative when an opening lies inside. The result is 0.08 plus 0.92 times
     * smooth(-1,8,d). With no openings gathered, d stays positive infinity.
     */
    public static float ownedCloudOpacity(double x, double y, double z, double r) {
        double d=Double.POSITIVE_INFINITY;
        for (Vec3 o:fireOpenings){double dx=x-o.x,dy=y-o.y,dz=z-o.z;d=Math.min(d,Math.sqrt(dx*dx+dy*dy+dz*dz)-r);}
        return (float)(0.08+0.92*VehicleExplosionAcoustics.smooth(-1,8,d));
    }

    /**
     * Flames use their own interpolated previous and current positions; other particles use the
     * centre of their render bounding box. Squared distance keeps the same order without a square
     * root.
     */
    private static double distanceSquared(Particle particle,Vec3 camera,float partial){
        if(particle instanceof CookoffFlameParticle flame){
            double dx=flame.previous.x+(flame.position.x-flame.previous.x)*partial-camera.x;
            double dy=flame.previous.y+(flame.position.y-flame.previous.y)*partial-camera.y;
            double dz=flame.previous.z+(flame.position.z-flame.previous.z)*partial-camera.z;
            return dx*dx+dy*dy+dz*dz;
        }
        return particle.getRenderBoundingBox(partial).getCenter().distanceToSqr(camera);
    }
    /**
     * Runs at the after-entities stage, so body lookups are redone each frame.
     */
    @SubscribeEvent public static void reset(RenderLevelStageEvent event){
        if(event.getStage()==RenderLevelStageEvent.Stage.AFTER_ENTITIES){renderedInteriorSmoke=renderedInteriorFlames=renderedSegments=renderedJets=0;bodies.clear();}
    }

    /**
     * Does nothing unless the caller's filter accepts the cookoff render type. Openings are
     * gathered even when the queue is then too small or too large to sort.
     */
    public static void sortParticles(Map<ParticleRenderType,Queue<Particle>> particles,Camera camera,float partial,Predicate<ParticleRenderType> accept){
        if(!accept.test(CookoffParticleRenderType.INSTANCE)) return; prepareCamera(camera); fireOpenings.clear();
        ClientLevel openingLevel=Minecraft.getInstance().level;
        // Jet effects count as openings only with both positive length and intensity. The 32-entry
        // cap is shared with the interior loop below.
        if(openingLevel!=null)for(CookoffClientManager.Effect effect:CookoffClientManager.visibleEffects()){if(fireOpenings.size()>=32)break;if(!(effect.data.length()>0&&effect.data.intensity()>0))continue;fireOpenings.add(effect.renderOrigin(openingLevel,partial));}
        if(openingLevel!=null)for(InteriorFireField field:CookoffClientManager.visibleInteriors()){
            if(fireOpenings.size()>=32)break;
            // Skips interiors without anchors and those whose parent body is not found. The
            // opening is the centre of the local origin block, in world space.
            if(field.data.anchors().isEmpty()||(field.data.parent()!=null&&field.body(openingLevel)==null))continue;
            fireOpenings.add(field.world(openingLevel,Vec3.atCenterOf(field.data.localOrigin())));
        }
        Queue<Particle> queue=particles.get(CookoffParticleRenderType.INSTANCE); if(queue==null||queue.size()<2||queue.size()>16384)return;
        // Buffers grow by doubling, at least to count and capped at 16384. For example, with
        // length 100 and count 150 the new capacity is max(150,200)=200.
        int count=queue.size(); if(sortBuffer.length<count){int capacity=Math.min(16_384,Math.max(count,sortBuffer.length*2));sortBuffer=new Particle[capacity];sortScratch=new Particle[capacity];sortKeys=new double[capacity];sortKeyScratch=new double[capacity];}
        Particle[] source=sortBuffer,target=sortScratch; double[] source_keys=sortKeys,target_keys=sortKeyScratch; int index=0; Vec3 c=camera.getPosition();
        // bottom-up merge sort, farthest particles first
        try{for(Particle particle:queue){source[index]=particle;source_keys[index++]=distanceSquared(particle,c,partial);}
        // Each pass merges neighbouring runs of length width from source into target. Taking the
        // left item when its key is greater or equal puts larger distances first and keeps ties in
        // their earlier order. For keys [4,9,1,7], width 1 gives [9,4,7,1] and width 2 gives
        // [9,7,4,1].
        for(int width=1;width<count;width*=2){for(int start=0;start<count;start+=width*2){int mid=Math.min(start+width,count),end=Math.min(start+width*2,count),left=start,right=mid;for(int out=start;out<end;out++){int sourceIndex=left<mid&&(right>=end||Double.compare(source_keys[left],source_keys[right])>=0)?left++:right++;target[out]=source[sourceIndex];target_keys[out]=source_keys[sourceIndex];}}
        // Swaps roles after each pass so source always holds the latest merged result.
        Particle[] swapParticles=source;source=target;target=swapParticles; double[] swapKeys=source_keys;source_keys=target_keys;target_keys=swapKeys;}
        // The sorted order replaces the queue contents. The finally block then nulls the used
        // slots of both buffers even if sorting throws, so no particle references are kept.
        queue.clear();for(int i=0;i<count;i++)queue.add(source[i]);}
        finally{Arrays.fill(sortBuffer,0,count,null);Arrays.fill(sortScratch,0,count,null);} }

    static void renderParticle(CookoffFlameParticle particle,TextureAtlasSprite sprite,VertexConsumer vertices,Camera camera,float partial){
        ArconClientConfig.AmmoCookoffCategory config=ArconConfigs.client().ammoCookoff; Vec3 position=particle.previous.lerp(particle.position,partial); Object body=null;
        // A particle with a local position follows its parent: if the cached body is not live, the
        // particle is hidden. Otherwise the interpolated local position is converted to world
        // space. With no parent, the local position is used as is.
        if(particle.localPosition!=null){if(particle.parent!=null&&!bodies.containsKey(particle.parent))bodies.put(particle.parent,SableBridge.findSubLevel(Minecraft.getInstance().level,particle.parent));body=particle.parent==null?null:bodies.get(particle.parent);if(particle.parent!=null&&!SableDebrisCompat.live(body))return;Vec3 local=particle.previousLocal.lerp(particle.localPosition,partial);position=body==null?local:SableBridge.localToWorldRender(body,local,partial);}
        Vec3 cameraPosition=camera.getPosition(); if(position.distanceToSqr(cameraPosition)>config.cookoffVisualDistance.get()*config.cookoffVisualDistance.get())return;
        prepareCamera(camera); Vec3 across=cameraRight,up=cameraUp;
        // Directional flames swap the camera billboard for one aligned to the flow direction,
        // seeded with last frame's projected axis. Smoke and fireballs stay camera-facing.
        if(!particle.smoke&&!particle.fireball&&config.directionalFlameRendering.get()){var basis=CookoffJetGeometry.billboard(particle.flowDirection,across,up,particle.projectedAxis);across=basis.across();up=basis.along();}
        if(!particle.smoke)particle.projectedAxis=up;
        // Alpha multiplies the particle's own fade, a near-camera fade based on its diameter and
        // the configured distance fade.
        double half=particle.diameter(partial)*.5,roll=particle.rotation(partial); float alpha=particle.alpha(partial)*CookoffFlowMath.cameraFade(position.distanceTo(cameraPosition),particle.diameter(partial))*(float)VehicleExplosionAcoustics.visualFade(position.distanceTo(cameraPosition),config.cookoffVisualDistance.get(),config.enableCookoffParticleDistanceFade.get()); if(alpha<=.001)return;
        int light=particle.lightAt(position); Vec3 color=particle.color(partial);
        // Interior particles without a local position become a rolled quad clipped to
        // interiorBounds and drawn as a fan. The consumer takes quads, so each triangle is sent as
        // first, i, i+1, i+1. A clipped pentagon gives three such quads; fewer than three vertices
        // draw and count nothing.
        if(particle.interiorBounds!=null&&particle.localPosition==null){double c=Math.cos(roll),s=Math.sin(roll);Vec3 a=new Vec3((across.x*c+up.x*s)*half,(across.y*c+up.y*s)*half,(across.z*c+up.z*s)*half),b=new Vec3((up.x*c-across.x*s)*half,(up.y*c-across.y*s)*half,(up.z*c-across.z*s)*half);List<CookoffSpriteClipper.Vertex> polygon=List.of(new CookoffSpriteClipper.Vertex(position.subtract(a).subtract(b),sprite.getU0(),sprite.getV1()),new CookoffSpriteClipper.Vertex(position.add(a).subtract(b),sprite.getU1(),sprite.getV1()),new CookoffSpriteClipper.Vertex(position.add(a).add(b),sprite.getU1(),sprite.getV0()),new CookoffSpriteClipper.Vertex(position.subtract(a).add(b),sprite.getU0(),sprite.getV0()));Object transformed=body;List<CookoffSpriteClipper.Vertex> local=body==null?polygon:polygon.stream().map(v->new CookoffSpriteClipper.Vertex(SableBridge.worldToLocalRender(transformed,v.position(),partial),v.u(),v.v())).toList();List<CookoffSpriteClipper.Vertex> clipped=CookoffSpriteClipper.clip(local,particle.interiorBounds);if(clipped.size()>=3){if(particle.smoke)renderedInteriorSmoke++;else renderedInteriorFlames++;}for(int i=1;i+1<clipped.size();i++)for(CookoffSpriteClipper.Vertex v:List.of(clipped.getFirst(),clipped.get(i),clipped.get(i+1),clipped.get(i+1))){Vec3 rendered=body==null?v.position():SableBridge.localToWorldRender(body,v.position(),partial);vertex(vertices,rendered.subtract(cameraPosition),v.u(),v.v(),color,alpha,light);}return;}
        double x=position.x-cameraPosition.x,y=position.y-cameraPosition.y,z=position.z-cameraPosition.z;
        writeQuad(vertices,x,y,z,across,up,half,roll,sprite.getU0(),sprite.getU1(),sprite.getV0(),sprite.getV1(),color,alpha,light);
        if(!particle.smoke)renderedJets++;
    }
    /**
     * writeQuad rotates the axes by roll r (a·cos r + b·sin r, b·cos r − a·sin r), scales both by
     * half and emits corners from bottom-left (u0,v1) round to top-left (u0,v0).
     */
    private static void vertex(VertexConsumer v,Vec3 p,double u,double vv,Vec3 c,float a,int l){vertex(v,p.x,p.y,p.z,u,vv,c,a,l);} static void writeQuad(VertexConsumer v,double x,double y,double z,Vec3 a,Vec3 b,double half,double r,double u0,double u1,double v0,double v1,Vec3 c,float a0,int l){double cr=Math.cos(r),sr=Math.sin(r);double ax=(a.x*cr+b.x*sr)*half,ay=(a.y*cr+b.y*sr)*half,az=(a.z*cr+b.z*sr)*half,bx=(b.x*cr-a.x*sr)*half,by=(b.y*cr-a.y*sr)*half,bz=(b.z*cr-a.z*sr)*half;vertex(v,x-ax-bx,y-ay-by,z-az-bz,u0,v1,c,a0,l);vertex(v,x+ax-bx,y+ay-by,z+az-bz,u1,v1,c,a0,l);vertex(v,x+ax+bx,y+ay+by,z+az+bz,u1,v0,c,a0,l);vertex(v,x-ax+bx,y-ay+by,z-az+bz,u0,v0,c,a0,l);} private static void vertex(VertexConsumer v,double x,double y,double z,double u,double vv,Vec3 c,float a,int l){v.addVertex((float)x,(float)y,(float)z).setUv((float)u,(float)vv).setColor((float)c.x,(float)c.y,(float)c.z,a).setLight(l);} }
