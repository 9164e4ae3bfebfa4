// Stand-in for FML's @EventBusSubscriber (not the real class): only what the arcon mod uses.
package net.neoforged.fml.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import net.neoforged.api.distmarker.Dist;

/**
 * Marks a class whose static @SubscribeEvent methods a loader registers. With the default
 * {@link Bus#BOTH}, a loader routes each method by its event type: events implementing
 * {@link net.neoforged.fml.event.IModBusEvent} go to the mod bus, all others to NeoForge.EVENT_BUS.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EventBusSubscriber {
    Dist[] value() default {Dist.CLIENT, Dist.DEDICATED_SERVER};

    String modid() default "";

    Bus bus() default Bus.BOTH;

    enum Bus {
        /** NeoForge.EVENT_BUS. */
        GAME,
        /** The mod's own bus (ModContainer.getEventBus()). */
        MOD,
        /** Each listener goes to the bus its event type belongs to. */
        BOTH
    }
}
