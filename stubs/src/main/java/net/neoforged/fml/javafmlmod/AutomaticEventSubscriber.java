// Stand-in for FML's AutomaticEventSubscriber (not the real class): registers the static
// @SubscribeEvent methods of an @EventBusSubscriber class on the right bus.
package net.neoforged.fml.javafmlmod;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.function.Consumer;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;

public final class AutomaticEventSubscriber {
    private AutomaticEventSubscriber() {
    }

    /**
     * Registers the class if its annotation's dist list contains FMLEnvironment.dist and its modid is
     * empty or the container's. Returns whether it was registered.
     */
    public static boolean inject(ModContainer container, Class<?> subscriber) {
        EventBusSubscriber annotation = subscriber.getAnnotation(EventBusSubscriber.class);
        if (annotation == null) {
            return false;
        }
        if (!annotation.modid().isEmpty() && !annotation.modid().equals(container.getModId())) {
            return false;
        }
        if (!Arrays.asList(annotation.value()).contains(FMLEnvironment.dist)) {
            return false;
        }
        switch (annotation.bus()) {
            case GAME -> NeoForge.EVENT_BUS.register(subscriber);
            case MOD -> container.getEventBus().register(subscriber);
            case BOTH -> registerByEventType(subscriber, container.getEventBus());
        }
        return true;
    }

    /** Each static @SubscribeEvent method goes to the mod bus if its event is an IModBusEvent, else to NeoForge.EVENT_BUS. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void registerByEventType(Class<?> subscriber, IEventBus modBus) {
        for (Method method : subscriber.getDeclaredMethods()) {
            SubscribeEvent subscribe = method.getAnnotation(SubscribeEvent.class);
            if (subscribe == null || !Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 1
                    || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                continue;
            }
            Class eventType = method.getParameterTypes()[0];
            IEventBus bus = IModBusEvent.class.isAssignableFrom(eventType) ? modBus : NeoForge.EVENT_BUS;
            method.setAccessible(true);
            Consumer<Event> listener = event -> {
                try {
                    method.invoke(null, event);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    if (cause instanceof RuntimeException re) {
                        throw re;
                    }
                    if (cause instanceof Error err) {
                        throw err;
                    }
                    throw new RuntimeException(cause);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            };
            bus.addListener(subscribe.priority(), subscribe.receiveCanceled(), eventType, listener);
        }
    }
}
