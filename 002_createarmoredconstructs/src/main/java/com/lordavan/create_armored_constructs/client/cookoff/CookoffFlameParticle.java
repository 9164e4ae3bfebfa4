/*
 * Holds the state of one cook-off particle and does no work in the vanilla tick. A driver calls
 * step once per simulation tick to move the particle and age it, then synchronize to copy the
 * position into the vanilla particle and remove it once it is marked dead. Render picks a frame
 * from one of four shared sprite sets and passes itself to CookoffJetRenderer. The alpha,
 * diameter, colour and rotation methods interpolate by the partial tick using curves from the
 * profile. The dust, fireball and trailSmoke flags change the sprite, the size cap and the colour
 * source.
 */
package com.lordavan.create_armored_constructs.client.cookoff;

import com.lordavan.create_armored_constructs.config.ArconConfigs;
import com.lordavan.create_armored_constructs.cookoff.CookoffFlowMath;
import com.lordavan.create_armored_constructs.cookoff.CookoffParticleProfile;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.UUID;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Simulation and rendering state for one cook-off particle. */
public class CookoffFlameParticle extends TextureSheetParticle {
    /**
     * Static and shared by all particles; render draws nothing while the set it needs is null.
     */
    static SpriteSet flameSprites;
    static SpriteSet smokeSprites;
    static SpriteSet fireballSprites;
    static SpriteSet dustSprites;

    /**
     * previous is the position from before the last step, so partial-tick values interpolate
     * between previous and position.
     */
    Vec3 position, previous, velocity;
    final Vec3 initialVelocity;
    CookoffParticleProfile profile;
    final Vec3 vehicleVelocity;
    final UUID parent;
    UUID incident;
    final long seed;
    final int lifetime, phase;
    final float baseDiameter, roll;
    final boolean smoke;
    boolean fireball, trailSmoke, debrisSmoke, dust;
    Vec3 dustTint = new Vec3(0.9, 0.9, 0.9), interiorFlow = Vec3.ZERO;
    AABB interiorBounds;
    Vec3 localPosition, previousLocal, localVelocity, flowDirection = new Vec3(0, 1, 0), projectedAxis = new Vec3(0, 1, 0), jetOrigin;
    double jetDistanceLimit;
    int age;
    private BlockPos.MutableBlockPos lightPosition;
    /**
     * The Long.MIN_VALUE sentinels force a fresh light sample on the first call.
     */
    private long lightCell = Long.MIN_VALUE, lightTick = Long.MIN_VALUE;
    private int cachedLight;
    boolean dead;

    int lightAt(Vec3 point) {
        // Flames are full-bright; smoke samples its current world cell.
        // Recompute only after moving to a new block or when the game tick changes.
        if (!smoke)
            return 15 << 20 | 15 << 4;
        ClientLevel level = Minecraft.getInstance().level;
        long tick = level.getGameTime();
        int x = Mth.floor(point.x), y = Mth.floor(point.y),
            z = Mth.floor(point.z);
        long cell = BlockPos.asLong(x, y, z);
        if (cell != lightCell || tick != lightTick) {
            if (lightPosition == null)
                lightPosition = new BlockPos.MutableBlockPos();
            // Minecraft's light engine performs the actual block and sky lookup.
            cachedLight = LevelRenderer.getLightColor(
                level, lightPosition.set(x, y, z));
            lightCell = cell; lightTick = tick;
        }
        return cachedLight;
    }

    CookoffFlameParticle(Vec3 position, Vec3 velocity, Vec3 vehicleVelocity,
                         UUID parent, long seed, int lifetime, int phase,
                         float diameter, float roll, boolean smoke) {
        super(Minecraft.getInstance().level, position.x, position.y, position.z);
        this.previous = position; this.position = position; this.velocity = velocity;
        this.initialVelocity = velocity;
        this.vehicleVelocity = vehicleVelocity; this.parent = parent;
        this.seed = seed; this.lifetime = lifetime; this.phase = phase;
        this.baseDiameter = diameter; this.roll = roll; this.smoke = smoke;
        this.profile = CookoffParticleProfiles.get(smoke ? "plume_smoke" : "vent_flame");
        // Starts flowDirection along the launch direction relative to the vehicle; below 0.01
        // relative speed it stays straight up.
        Vec3 initialFlow = velocity.subtract(vehicleVelocity);
        if (initialFlow.lengthSqr() > 1.0E-4) flowDirection = initialFlow.normalize();
    }

    /**
     * Left empty so the vanilla engine never moves or ages the particle; step and synchronize do
     * that instead.
     */
    @Override public void tick() { }

    /**
     * Removal happens only here, so a particle marked dead by step stays registered until this
     * runs.
     */
    void synchronize() {
        setPos(position.x, position.y, position.z);
        if (dead)
            remove();
    }

    @Override public ParticleRenderType getRenderType() {
        return CookoffParticleRenderType.INSTANCE;
    }

    @Override public AABB getRenderBoundingBox(float partial) {
        return new AABB(position, position).inflate(diameter(partial));
    }

    @Override public void render(VertexConsumer vertices, Camera camera,
                                 float partial) {
        SpriteSet sprites = dust ? dustSprites : smoke ? smokeSprites : fireball
            ? fireballSprites : flameSprites;
        if (sprites == null || dead)
            return;
        // With improvedSmoke, the seed picks smoke frame 0, 1 or 2 in about an 85/10/5 split;
        // fireball, trail smoke and dust then override the frame, and floorMod keeps negative
        // seeds in range.
        int frame = smoke ? ArconConfigs.client().ammoCookoff.improvedSmoke.get()
            ? (Math.floorMod(seed, 100) < 85 ? 0
                : Math.floorMod(seed, 100) < 95 ? 1 : 2) : 0
            : profile.frame(age, phase, ArconConfigs.client().ammoCookoff.flameFrameTicks.get() / 2.0);
        if (fireball)
            frame = profile.frame(age, phase, 1.0);
        if (trailSmoke || dust)
            frame = Math.floorMod(seed, 3);
        setSprite(sprites.get(frame, smoke ? 2 : fireball ? 1 : 6));
        CookoffJetRenderer.renderParticle(this, sprite, vertices, camera, partial);
    }

    void step(Vec3 ambient, boolean wind, double slipstream,
              double turbulence) {
        previous = position;
        // Age is incremented before the check, so a lifetime of 40 moves the particle on calls 1
        // to 39 and only marks it dead on call 40.
        if (++age >= lifetime) {
            dead = true;
            return;
        }
        // Inside an interior, motion is worked out relative to the vehicle and the vehicle
        // velocity is added back.
        if (interiorBounds != null)
            velocity = CookoffFlowMath.interiorMotion(velocity.subtract(vehicleVelocity),
                interiorFlow, seed, age, smoke, turbulence).add(vehicleVelocity);
        else {
            // With wind off there is no airflow; slipstream 1 drops the vehicle's velocity from
            // the airflow and 0 adds all of it.
            Vec3 airflow = wind ? ambient.add(vehicleVelocity.scale(1.0 - slipstream)) : Vec3.ZERO;
            velocity = profile.motion(velocity, initialVelocity, airflow,
                seed, age, turbulence * (smoke ? 1.5 : 1.0));
        }
        position = position.add(velocity);
        // Kills jet particles once they are farther than jetDistanceLimit from the jet origin,
        // which moves with the vehicle; the squared comparison avoids a square root.
        if (jetOrigin != null && position.distanceToSqr(jetOrigin
                .add(vehicleVelocity.scale(age))) > jetDistanceLimit * jetDistanceLimit) { dead = true; return; }
        Vec3 relativeFlow = velocity.subtract(vehicleVelocity);
        if (relativeFlow.lengthSqr() > 1.0E-4)
            flowDirection = flowDirection.lerp(relativeFlow.normalize(), 0.2).normalize();
    }

    float alpha(float partial) {
        float opacity = profile.alpha(age + partial, lifetime);
        if (jetOrigin != null) {
            double traveled = previous.lerp(position, partial)
                .distanceTo(jetOrigin.add(vehicleVelocity.scale(age - 1 + partial)));
            // Fades out over the last min(1, 0.35 × limit) blocks: with limit 2 the fade spans 0.7
            // blocks, so at 1.65 blocks travelled opacity is scaled by 0.35/0.7 = 0.5.
            opacity *= (float)Math.clamp((jetDistanceLimit - traveled) / Math.min(1.0, jetDistanceLimit * 0.35), 0.0, 1.0);
        }
        return opacity;
    }

    float diameter(float partial) {
        // Dust is checked first, so dust particles, which are also smoke, are capped at 16 and not
        // 8.
        return Math.min(dust ? 16f : smoke ? 8f : fireball ? 2f : 36f, baseDiameter * profile.scale(age + partial, lifetime));
    }

    Vec3 color(float partial) {
        return dust ? dustTint : profile.color(age + partial, lifetime);
    }

    float rotation(float partial) {
        // Seed bits scale the spin from 0.8 to about 1.19 times the profile rate, and smoke with
        // an even seed spins the other way.
        return roll + profile.rotationVelocity() * (age + partial)
            * (0.8f + (seed & 31L) / 80f) * (smoke && (seed & 1L) == 0L ? -1 : 1);
    }
}
