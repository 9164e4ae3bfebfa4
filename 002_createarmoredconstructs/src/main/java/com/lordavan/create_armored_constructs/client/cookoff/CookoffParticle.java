/*
 * Client particle for cookoff flames or smoke, the variant chosen by the Provider's flag; the
 * constructor rolls lifetime, size and colour, and tick re-derives alpha and size from age over
 * lifetime.
 */
package com.lordavan.create_armored_constructs.client.cookoff;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;

/**
 * Simple flame or smoke puff on the translucent particle sheet. Flames are full-bright
 * and shrink as they fade; smoke is grey, rises slowly and grows as it fades.
 */
public final class CookoffParticle extends TextureSheetParticle {
    private final SpriteSet sprites;
    private final boolean flame;
    private float initialSize;

    private CookoffParticle(ClientLevel level,double x,double y,double z,double xs,double ys,double zs,SpriteSet sprites,boolean flame){
        super(level,x,y,z,xs,ys,zs);this.sprites=sprites;this.flame=flame;
        this.xd=xs;this.yd=ys;this.zd=zs;this.hasPhysics=!flame;
        // nextInt(n) yields 0 to n-1, so flames live 8–12 ticks and smoke 30–49.
        this.lifetime=flame?8+this.random.nextInt(5):30+this.random.nextInt(20);
        this.initialSize=this.quadSize=flame?0.3F+this.random.nextFloat()*0.25F:0.35F+this.random.nextFloat()*0.3F;
        // Negative gravity makes smoke drift upward.
        this.friction=flame?0.94F:0.92F;this.gravity=flame?0.0F:-0.04F;
        this.alpha=flame?0.95F:0.65F;
        if(!flame)this.rCol=this.gCol=this.bCol=0.45F+this.random.nextFloat()*0.2F;
        this.setSpriteFromAge(sprites);
    }

    /**
     * Direct puffs get 0.55 of scale, others 1.2 and a warm tint. The 0.15 floor wins for small
     * scales: 0.2 direct gives 0.11, raised to 0.15.
     */
    public void jetScale(float scale,boolean direct){this.initialSize=this.quadSize=Math.max(.15f,scale*(direct?.55f:1.2f));if(!direct){this.rCol=1f;this.gCol=.8f;this.bCol=.6f;}}

    @Override public void tick(){
        super.tick();
        this.setSpriteFromAge(this.sprites);
        float progress=(float)this.age/this.lifetime;
        // Alpha falls linearly to zero, while flames shrink to 55% of start size and smoke grows
        // to three times.
        this.alpha=(this.flame?0.95F:0.65F)*(1-progress);
        this.quadSize=this.initialSize*(this.flame?1-progress*.45f:1+progress*2);
    }

    /**
     * 0xF000F0 packs maximum block and sky light, so flames ignore surrounding darkness.
     */
    @Override protected int getLightColor(float tick){return this.flame?0xF000F0:super.getLightColor(tick);}
    public ParticleRenderType getRenderType(){return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;}

    public record Provider(SpriteSet sprites,boolean flame)implements ParticleProvider<SimpleParticleType>{
        @Override
        public Particle createParticle(SimpleParticleType type,ClientLevel level,double x,double y,double z,double xs,double ys,double zs){
            return new CookoffParticle(level,x,y,z,xs,ys,zs,this.sprites,this.flame);
        }
    }
}
