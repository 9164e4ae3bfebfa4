/*
 * Keeps at most 32 nearby burning cookoff effects audible, each with a fire loop and, while it has
 * a jet length, a vent loop. update picks the effects, starts or swaps per-layer sounds in the
 * shared loops map and hands each sound its latest effect record. Sounds dropped from the map are
 * only marked ending. Each sound's tick follows the effect's render origin and ramps its own gain,
 * stopping once silent.
 */
package com.lordavan.create_armored_constructs.client.cookoff;

import com.lordavan.create_armored_constructs.cookoff.AmmoCookoffPhase;
import com.lordavan.create_armored_constructs.cookoff.CookoffRegistries;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/**
 * Positional fire/vent loop for live cookoff effects.
 *
 * <p>The vent layer plays while the effect has a jet length, the fire layer switches to the
 * intense loop when the effect is critical or strong, and a loop fades out once its effect
 * stops or has not been refreshed for 40 ticks.
 */
final class CookoffLoopSound extends AbstractTickableSoundInstance {
    /**
     * Per effect id: index 0 holds the fire layer and index 1 the vent layer, null when that layer
     * is not playing.
     */
    private static final Map<UUID, CookoffLoopSound[]> loops = new HashMap<>();
    private CookoffClientManager.Effect effect;
    private final ClientLevel soundLevel;
    private final boolean vent;
    private boolean ending;
    private float gain;

    private CookoffLoopSound(SoundEvent event, CookoffClientManager.Effect effect, boolean vent) {
        super(event, SoundSource.BLOCKS, RandomSource.create(effect.data.seed()));
        this.effect = effect; this.vent=vent; soundLevel=Minecraft.getInstance().level; looping=true; delay=0; relative=false; volume=.01f; Vec3 o=effect.data.origin(); x=o.x; y=o.y; z=o.z;
    }

    static void clear(){for(CookoffLoopSound[] pair:loops.values())for(CookoffLoopSound sound:pair)if(sound!=null)sound.stop(); loops.clear();}

    static void update(Collection<CookoffClientManager.Effect> effects){
        Minecraft minecraft=Minecraft.getInstance(); LinkedHashMap<UUID,CookoffClientManager.Effect> active=new LinkedHashMap<>();
        effects.stream().sorted(Comparator.comparingInt(e->e.data.outlet())).forEach(e->{
            // Effects qualify in outlet order from the BURNING phase on, while not stopped and
            // within 64 blocks of the player (4096 is 64 squared). A repeated id keeps its
            // lowest-outlet record.
            if(e.data.phase()>=AmmoCookoffPhase.BURNING.ordinal()&&!e.data.stopped()&&active.size()<32&&e.renderOrigin(minecraft.level,1)
                    .distanceToSqr(minecraft.player.position())<4096.0)active.putIfAbsent(e.data.id(),e);
        });
        // Dropped loops leave the map but keep playing until their own tick fades them out.
        for(Iterator<Map.Entry<UUID,CookoffLoopSound[]>> it=loops.entrySet().iterator();it.hasNext();){var old=it.next(); if(active.containsKey(old.getKey()))continue; for(CookoffLoopSound sound:old.getValue())if(sound!=null)sound.ending=true; it.remove();}
        for(var entry:active.entrySet()){
            CookoffClientManager.Effect selected=entry.getValue(); CookoffLoopSound[] pair=loops.computeIfAbsent(entry.getKey(),k->new CookoffLoopSound[2]); boolean intense=selected.data.phase()==AmmoCookoffPhase.CRITICAL.ordinal()||selected.data.length()>0&&selected.data.intensity()>.7; SoundEvent fire=intense?CookoffRegistries.INTENSE.get():CookoffRegistries.BURNING.get();
            // A layer is retired when unwanted, when its event changed (burning to intense) or
            // when it has stopped. A fresh sound then takes its slot.
            for(int layer=0;layer<2;layer++){SoundEvent event=layer==0?fire:CookoffRegistries.VENT.get(); boolean wanted=layer==0||selected.data.length()>0; CookoffLoopSound old=pair[layer]; if(old!=null&&(!wanted||!old.getLocation().equals(event.getLocation())||old.isStopped())){old.ending=true;pair[layer]=null;} if(wanted&&pair[layer]==null){pair[layer]=new CookoffLoopSound(event,selected,layer==1); minecraft.getSoundManager().play(pair[layer]);} if(pair[layer]!=null)pair[layer].effect=selected;}
        }
    }

    @Override public void tick(){
        Minecraft minecraft=Minecraft.getInstance(); if(minecraft.level!=soundLevel||minecraft.player==null){stop();return;}
        // Fades out once the effect is stopped or was last received more than 40 game ticks ago.
        if(minecraft.level.getGameTime()-effect.received>40||effect.data.stopped())ending=true;
        // Gain rises 0.05 per tick, reaching full in 20 ticks, and falls 0.08 per tick, reaching
        // silence in about 13.
        gain=Math.clamp(gain+(ending?-.08f:.05f),0f,1f); if(ending&&gain<=0f){stop();return;}
        // At full gain and intensity 1, fire plays at 0.65 and vent at 0.45. At intensity 0 both
        // drop to 35% of that, and only the vent's pitch follows intensity, from 0.85 to 1.
        Vec3 o=effect.renderOrigin(minecraft.level,1); x=o.x; y=o.y; z=o.z; volume=gain*(vent?.45f:.65f)*(.35f+.65f*effect.data.intensity()); pitch=vent?.85f+.15f*effect.data.intensity():1f;
    }
}
