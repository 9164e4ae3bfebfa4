// Stand-in for the loader's launch (not NeoForge code): boots a mod from its @Mod class in the stand-in host.
package net.neoforged.fml.loading;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;
import com.simibubi.create.CreateClient;
import com.simibubi.create.content.logistics.vault.ItemVaultBlockEntity;
import dev.engine_room.flywheel.lib.model.baked.PartialModel;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import mezz.jei.api.IModPlugin;
import mezz.jei.library.load.PluginLoader;
import net.createmod.ponder.foundation.PonderIndex;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.CriteriaTriggers;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.Commands;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ClasspathResourceManager;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.TagEntry;
import net.minecraft.tags.TagKey;
import net.minecraft.tags.TagLoader;
import net.minecraft.tags.VanillaTags;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ArmorMaterials;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLDedicatedServerSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLLoadCompleteEvent;
import net.neoforged.fml.event.lifecycle.ParallelDispatchEvent;
import net.neoforged.fml.javafmlmod.AutomaticEventSubscriber;
import net.neoforged.fml.loading.moddiscovery.ModInfo;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RegisterClientTooltipComponentFactoriesEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.TagsUpdatedEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.tomlj.Toml;
import org.tomlj.TomlArray;
import org.tomlj.TomlParseResult;
import org.tomlj.TomlTable;
import rbasamoyai.createbigcannons.block_armor_properties.BlockArmorPropertiesHandler;

/**
 * Usage: {@code java -cp <stubs+mod+resources+libs> net.neoforged.fml.loading.StandInLauncher [--client]}.
 * Tests call {@link #boot(boolean)} (once per JVM: the registries are static) and {@link #tick(int)}.
 */
public final class StandInLauncher {
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    /** Vanilla registers in this order (blocks before items); the rest follow by name. */
    private static final List<String> VANILLA_ORDER = List.of("game_event", "sound_event", "fluid", "block", "entity_type", "item",
            "particle_type", "block_entity_type", "recipe_type", "recipe_serializer", "feature", "creative_mode_tab", "trigger_type",
            "armor_material", "data_component_type");

    /** What a booted mod left running: its bus, container and instance, the server, and the client side when booted with client. */
    public record Handle(String modId, Object mod, IEventBus modBus, ModContainer container, boolean client,
                         MinecraftServer server, ServerLevel level, ServerPlayer serverPlayer,
                         ClientLevel clientLevel, LocalPlayer localPlayer, PluginLoader.Result jei) {
        public void tick(int n) {
            StandInLauncher.tick(n);
        }
    }

    private static Handle handle;
    private static Throwable failure;

    private StandInLauncher() {
    }

    public static void main(String[] args) {
        boolean client = Arrays.asList(args).contains("--client");
        Handle h = boot(client);
        tick(20);
        Map<ResourceLocation, Integer> counts = countEntries(h.modId());
        counts.forEach((registry, n) -> System.out.printf("%-36s %5d%n", registry, n));
        System.out.printf("%s booted (%s): %d entries in %d registries, %d recipes, %d loaded mods, ticked %d times%n", h.modId(),
                client ? "client" : "dedicated server", counts.values().stream().mapToInt(Integer::intValue).sum(), counts.size(),
                h.server().getRecipeManager().getRecipes().size(), ModList.get().size(), h.server().getTickCount());
    }

    /** The handle of the mod booted in this JVM, or null. */
    public static synchronized Handle handle() {
        return handle;
    }

    /** Boots the mod once per JVM; a second call in the same mode returns the same handle (or fails as the first did). */
    public static synchronized Handle boot(boolean client) {
        if (handle != null) {
            if (handle.client() == client) return handle;
            throw new IllegalStateException("Already booted as " + (handle.client() ? "client" : "dedicated server")
                    + "; the registries are static, so boot one mode per JVM");
        }
        if (failure != null) throw new IllegalStateException("The mod's boot failed earlier in this JVM", failure);
        try {
            handle = start(client);
            return handle;
        } catch (Throwable e) {
            failure = e;
            throw e;
        }
    }

    private static Handle start(boolean client) {
        ClassLoader loader = StandInLauncher.class.getClassLoader();
        // 1. The mod's toml, its @Mod class and its dependencies.
        URL toml = loader.getResource(MODS_TOML);
        if (toml == null) throw new IllegalStateException(MODS_TOML + " is not on the class path");
        TomlParseResult info = readToml(toml);
        // Only the first [[mods]] entry is booted; FML loads every mod that the file lists.
        TomlTable modTable = info.getArray("mods").getTable(0);
        String modId = modTable.getString("modId");
        List<ClassInfo> classes = scan(rootOf(toml));
        if (classes.stream().noneMatch(c -> modId.equals(c.modId))) {
            classes = new ArrayList<>(classes);
            for (Path root : classPathDirectories()) classes.addAll(scan(root));
        }
        ClassInfo modInfo = classes.stream().filter(c -> modId.equals(c.modId)).findFirst()
                .orElseThrow(() -> new IllegalStateException("No @Mod(\"" + modId + "\") class found"));

        // 2. Dist, mod bus, container, the mod instance and its @EventBusSubscriber classes.
        FMLEnvironment.dist = client ? Dist.CLIENT : Dist.DEDICATED_SERVER;
        ModList.get().setLoaded("minecraft", "neoforge");
        TomlArray deps = info.getArray(List.of("dependencies", modId));
        for (int i = 0; deps != null && i < deps.size(); i++) {
            TomlTable dep = deps.getTable(i);
            String side = dep.getString("side", () -> "BOTH");
            boolean required = "required".equals(dep.getString("type", () -> "required")) || Boolean.TRUE.equals(dep.getBoolean("mandatory"));
            // Required dependencies are marked loaded without any check that they are on the class
            // path, whereas FML stops loading when a required dependency is absent.
            if (required && (side.equals("BOTH") || side.equals(FMLEnvironment.dist == Dist.CLIENT ? "CLIENT" : "SERVER"))) {
                // These ids go into ModList only: they get no container and no LoadingModList
                // entry, so lookups by id for them come back empty, unlike in the game.
                ModList.get().setLoaded(dep.getString("modId"));
            }
        }
        LoadingModList.get().addMod(new ModInfo(modId, modTable.getString("version", () -> "0")));
        bootstrapVanilla(loader);
        IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        ModContainer container = new ModContainer(modId, modBus);
        ModList.get().addContainer(container);
        ModLoadingContext.get().setActiveContainer(container);
        Object mod = construct(load(modInfo.name, loader), modBus, container);
        classes.stream().filter(c -> c.subscriber && c.dists.contains(FMLEnvironment.dist))
                .forEach(c -> AutomaticEventSubscriber.inject(container, load(c.name, loader)));

        // 3. Registries, configs, payloads, capabilities, common setup.
        for (Registry<?> registry : registrationOrder()) modBus.post(new RegisterEvent(registry));
        // Every config is loaded from an empty map, so all values are their defaults; NeoForge
        // reads each one from its TOML file in the config folder instead, and no file is read or
        // written here.
        loadConfigs(container, client ? List.of(ModConfig.Type.STARTUP, ModConfig.Type.COMMON, ModConfig.Type.CLIENT)
                : List.of(ModConfig.Type.STARTUP, ModConfig.Type.COMMON));
        modBus.post(new RegisterPayloadHandlersEvent());
        RegisterCapabilitiesEvent capabilities = new RegisterCapabilitiesEvent();
        // Create registers its own capabilities on this event (its item vault's item handler).
        ItemVaultBlockEntity.registerCapabilities(capabilities);
        modBus.post(capabilities);
        setup(modBus, new FMLCommonSetupEvent(container));

        // 4. The client's setup and registrations, or the dedicated server's setup.
        if (client) {
            Client.start(modBus, container);
        } else {
            setup(modBus, new FMLDedicatedServerSetupEvent(container));
        }
        setup(modBus, new FMLLoadCompleteEvent(container));

        // 5. Server: data, lifecycle events, and with client the local player joining.
        MinecraftServer server = new MinecraftServer();
        ServerLifecycleHooks.setCurrentServer(server);
        ServerLevel level = server.overworld();
        RegistryAccess.Frozen access = server.registryAccess();
        ResourceManager data = server.getResourceManager();
        loadDamageTypes(access, data);
        loadTags(access, data, modId);
        loadRecipes(server, data);
        loadAdvancements(server, data);
        AddReloadListenerEvent reload = new AddReloadListenerEvent(access);
        // CBC adds its listener of the block_armor entries, as it does on this event.
        reload.addListener(BlockArmorPropertiesHandler.ReloadListener.INSTANCE);
        NeoForge.EVENT_BUS.post(reload);
        for (PreparableReloadListener listener : reload.getListeners()) PreparableReloadListener.reloadNow(listener, data);
        NeoForge.EVENT_BUS.post(new TagsUpdatedEvent(access, TagsUpdatedEvent.UpdateCause.SERVER_DATA_LOAD));
        // Server configs also get only defaults; in the game they come from the world's
        // serverconfig folder when the server starts.
        loadConfigs(container, List.of(ModConfig.Type.SERVER));
        try {
            NeoForge.EVENT_BUS.post(new ServerAboutToStartEvent(server));
        } catch (ClassCastException e) {
            log("ServerAboutToStartEvent: " + e.getMessage() + " (MaterialCompatibility needs the IngredientCacheAccess mixin, which"
                    + " the stand-in host does not apply; that step runs only in the game)");
        }
        for (ServerLevel each : server.getAllLevels()) NeoForge.EVENT_BUS.post(new LevelEvent.Load(each));
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher(),
                client ? Commands.CommandSelection.INTEGRATED : Commands.CommandSelection.DEDICATED, CommandBuildContext.simple(access)));
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(server));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
        NeoForge.EVENT_BUS.post(new OnDatapackSyncEvent(server.getPlayerList(), null));

        Client.Joined joined = null;
        if (client) {
            joined = Client.join(server, level);
            if (ModList.get().isLoaded("jei")) {
                List<Class<?>> plugins = classes.stream().filter(c -> c.jeiPlugin).<Class<?>>map(c -> load(c.name, loader)).toList();
                joined = joined.withJei(Client.loadJei(plugins));
            }
        }
        return joined == null ? new Handle(modId, mod, modBus, container, false, server, level, null, null, null, null)
                : new Handle(modId, mod, modBus, container, true, server, level, joined.serverPlayer(), joined.clientLevel(),
                        joined.localPlayer(), joined.jei());
    }

    /** Runs n game ticks: the server's (every level) and, when booted with client, the client's. */
    public static synchronized void tick(int n) {
        if (handle == null) throw new IllegalStateException("Not booted");
        MinecraftServer server = handle.server();
        // Always true, so each tick runs as if time were left over; the game's loop reports
        // whether the tick's time budget still has room.
        BooleanSupplier haveTime = () -> true;
        for (int i = 0; i < n; i++) {
            // These events are posted around tickServer here, whereas NeoForge posts them from
            // inside the server's tick; listeners still see Pre before the tick and Post after it.
            NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(haveTime, server));
            server.tickServer(haveTime);
            NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(haveTime, server));
            // With Sable, each level's physics steps once a tick, after the server's tick.
            if (ModList.get().isLoaded("sable")) for (ServerLevel level : server.getAllLevels()) SubLevelPhysicsSystem.get(level).tick();
            if (handle.client()) Client.tick();
        }
    }

    /** For each registry, the number of entries under the namespace (registries without any are left out). */
    public static Map<ResourceLocation, Integer> countEntries(String namespace) {
        Map<ResourceLocation, Integer> counts = new LinkedHashMap<>();
        Stream<Registry<?>> registries = handle != null
                ? handle.server().registryAccess().registries().map(RegistryAccess.RegistryEntry::value)
                : BuiltInRegistries.REGISTRY.stream().map(r -> (Registry<?>) r);
        registries.forEach(registry -> {
            long n = registry.keySet().stream().filter(id -> id.getNamespace().equals(namespace)).count();
            if (n > 0) counts.put(registry.key().location(), (int) n);
        });
        return counts;
    }

    // ---- loading steps ----

    /** What vanilla's Bootstrap does first: its (stand-in) content is registered before any mod loads. */
    private static void bootstrapVanilla(ClassLoader loader) {
        for (Class<?> holder : List.of(Blocks.class, Fluids.class, Items.class, EntityType.class, BlockEntityType.class, SoundEvents.class,
                ParticleTypes.class, DataComponents.class, RecipeType.class, RecipeSerializer.class, CreativeModeTabs.class,
                ArmorMaterials.class, GameEvent.class, CriteriaTriggers.class, NeoForgeRegistries.class)) {
            load(holder.getName(), loader);
        }
        // Create, a required mod, registers its own content before this mod is constructed.
        com.simibubi.create.Create.registerAll();
        // So does CBC (only the block the mod's data names that the jobs need).
        rbasamoyai.createbigcannons.index.CBCBlocks.register();
    }

    private static Object construct(Class<?> type, IEventBus modBus, ModContainer container) {
        try {
            // Only these four parameter lists are tried, in this order and with these exact
            // positions; FML also accepts these types in any order and a Dist argument, so a mod
            // constructor taking (ModContainer, IEventBus) fails here with the no-constructor
            // error.
            for (Class<?>[] params : List.<Class<?>[]>of(new Class<?>[] {IEventBus.class, ModContainer.class},
                    new Class<?>[] {IEventBus.class}, new Class<?>[] {ModContainer.class}, new Class<?>[0])) {
                Constructor<?> ctor;
                try {
                    ctor = type.getDeclaredConstructor(params);
                } catch (NoSuchMethodException e) {
                    continue;
                }
                ctor.setAccessible(true);
                Object[] args = Arrays.stream(params).map(p -> p == IEventBus.class ? modBus : container).toArray();
                return ctor.newInstance(args);
            }
            throw new IllegalStateException(type.getName() + " has no constructor the loader can call");
        } catch (InvocationTargetException e) {
            throw sneaky(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct " + type.getName(), e);
        }
    }

    /** NeoForge's ordering: vanilla registries in vanilla order, then the others by name. */
    private static List<Registry<?>> registrationOrder() {
        List<Registry<?>> all = new ArrayList<>();
        BuiltInRegistries.REGISTRY.stream().forEach(all::add);
        all.sort(Comparator.<Registry<?>>comparingInt(r -> {
            ResourceLocation id = r.key().location();
            int i = id.getNamespace().equals("minecraft") ? VANILLA_ORDER.indexOf(id.getPath()) : -1;
            return i < 0 ? VANILLA_ORDER.size() : i;
        }).thenComparing(r -> r.key().location().getNamespace()).thenComparing(r -> r.key().location().getPath()));
        return all;
    }

    private static void loadConfigs(ModContainer container, List<ModConfig.Type> types) {
        for (ModConfig config : container.getConfigs()) {
            if (types.contains(config.getType())) ConfigTracker.load(config, Map.of());
        }
    }

    /** Posts a setup event and fails like the loader does when work enqueued during it threw. */
    private static void setup(IEventBus modBus, ParallelDispatchEvent event) {
        modBus.post(event);
        // Enqueued work has already run during post, because enqueueWork runs it at once in this
        // stub; FML instead runs it after the event on the main thread, so here the failures are
        // gathered and thrown together.
        if (!event.getWorkFailures().isEmpty()) {
            RuntimeException failure = new IllegalStateException(event.getClass().getSimpleName() + ": enqueued work failed",
                    event.getWorkFailures().get(0));
            event.getWorkFailures().stream().skip(1).forEach(failure::addSuppressed);
            throw failure;
        }
    }

    private static void loadDamageTypes(RegistryAccess access, ResourceManager data) {
        MappedRegistry<DamageType> registry = (MappedRegistry<DamageType>) access.registryOrThrow(Registries.DAMAGE_TYPE);
        readJson(data, Registries.elementsDirPath(Registries.DAMAGE_TYPE)).forEach((id, json) -> {
            JsonObject o = json.getAsJsonObject();
            ResourceKey<DamageType> key = ResourceKey.create(Registries.DAMAGE_TYPE, id);
            if (!registry.containsKey(key)) {
                registry.register(key, new DamageType(o.get("message_id").getAsString(),
                        o.has("exhaustion") ? o.get("exhaustion").getAsFloat() : 0.1F));
            }
        });
    }

    /**
     * Tags from data/<ns>/tags/<registry>/ into every registry (built-in and data pack). The stand-in
     * host has neither the vanilla data pack nor all of the other mods' content, so a required
     * reference outside the mod's namespace to something the host lacks is treated as optional
     * (listed in one line); the mod's own references stay required.
     */
    private static void loadTags(RegistryAccess access, ResourceManager data, String modId) {
        List<String> skipped = new ArrayList<>();
        access.registries().forEach(entry -> bindTags(entry.value(), data, modId, skipped));
        if (!skipped.isEmpty()) log("Tags: " + skipped.size() + " references to content the stand-in host lacks were skipped: " + skipped);
    }

    private static <T> void bindTags(Registry<T> registry, ResourceManager data, String modId, List<String> skipped) {
        TagLoader<Holder<T>> loader = new TagLoader<>(registry::getHolder, Registries.tagsDirPath(registry.key()));
        Map<ResourceLocation, List<TagLoader.EntryWithSource>> builders = loader.load(data);
        // The vanilla data pack's tags come first, below every mod's entries.
        VanillaTags.of(registry.key()).forEach((id, entries) -> builders.computeIfAbsent(id, k -> new ArrayList<>())
                .addAll(0, entries.stream().map(e -> new TagLoader.EntryWithSource(e, "vanilla")).toList()));
        builders.replaceAll((tag, entries) -> entries.stream().map(e -> {
            TagEntry entry = e.entry();
            ResourceLocation id = entry.getId();
            boolean lacking = entry.isTag() ? !builders.containsKey(id) : !registry.containsKey(id);
            if (!entry.isRequired() || id.getNamespace().equals(modId) || !lacking) return e;
            skipped.add((entry.isTag() ? "#" : "") + id);
            return new TagLoader.EntryWithSource(entry.isTag() ? TagEntry.optionalTag(id) : TagEntry.optionalElement(id), e.source());
        }).toList());
        Map<TagKey<T>, List<Holder<T>>> tags = new LinkedHashMap<>();
        loader.build(builders).forEach((id, holders) -> tags.put(TagKey.create(registry.key(), id), List.copyOf(holders)));
        registry.bindTags(tags);
    }

    private static void loadRecipes(MinecraftServer server, ResourceManager data) {
        server.getRecipeManager().load(readJson(data, "recipe"));
        server.getRecipeManager().getLoadErrors().forEach(error -> log("Recipe not loaded: " + error));
    }

    private static void loadAdvancements(MinecraftServer server, ResourceManager data) {
        readJson(data, "advancement").forEach((id, json) -> {
            DataResult<Advancement> result = Advancement.CODEC.parse(JsonOps.INSTANCE, json);
            result.result().ifPresentOrElse(a -> server.getAdvancements().add(new AdvancementHolder(id, a)),
                    () -> log("Advancement not loaded: " + id + ": " + result.error().map(DataResult.Error::message).orElse("")));
        });
    }

    /** data/<ns>/<dir>/<path>.json as id <ns>:<path> to its JSON. */
    private static Map<ResourceLocation, JsonElement> readJson(ResourceManager data, String dir) {
        Map<ResourceLocation, JsonElement> out = new LinkedHashMap<>();
        data.listResources(dir, id -> id.getPath().endsWith(".json")).forEach((file, resource) -> {
            String path = file.getPath().substring(dir.length() + 1, file.getPath().length() - ".json".length());
            try (Reader reader = resource.openAsReader()) {
                out.put(ResourceLocation.fromNamespaceAndPath(file.getNamespace(), path), JsonParser.parseReader(reader));
            } catch (IOException | RuntimeException e) {
                log("Cannot read " + file + ": " + e);
            }
        });
        return out;
    }

    /** The client side, in its own class so that a dedicated-server boot never loads client classes. */
    private static final class Client {
        record Joined(ServerPlayer serverPlayer, ClientLevel clientLevel, LocalPlayer localPlayer, PluginLoader.Result jei) {
            Joined withJei(PluginLoader.Result result) {
                return new Joined(serverPlayer, clientLevel, localPlayer, result);
            }
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        static void start(IEventBus modBus, ModContainer container) {
            Minecraft minecraft = Minecraft.getInstance();
            ClasspathResourceManager assets = ClasspathResourceManager.clientResources();
            setup(modBus, new FMLClientSetupEvent(container));
            EntityRenderersEvent.RegisterRenderers renderers = modBus.post(new EntityRenderersEvent.RegisterRenderers());
            renderers.getBlockEntityRenderers().forEach((type, provider) ->
                    minecraft.getBlockEntityRenderDispatcher().register(type, (BlockEntityRendererProvider) provider));
            ModelEvent.RegisterAdditional models = modBus.post(new ModelEvent.RegisterAdditional());
            models.getModels().forEach(minecraft.getModelManager()::getModel);
            modBus.post(new RegisterKeyMappingsEvent());
            RegisterShadersEvent shaders = modBus.post(new RegisterShadersEvent(assets));
            shaders.getShaders().forEach(s -> s.onLoaded().accept(s.shader()));
            RegisterClientReloadListenersEvent listeners = modBus.post(new RegisterClientReloadListenersEvent());
            listeners.getListeners().forEach(l -> PreparableReloadListener.reloadNow(l, assets));
            RegisterColorHandlersEvent.Block blockColors = modBus.post(new RegisterColorHandlersEvent.Block());
            blockColors.getColors().forEach((block, color) -> minecraft.getBlockColors().register(color, block));
            RegisterColorHandlersEvent.Item itemColors = modBus.post(new RegisterColorHandlersEvent.Item());
            itemColors.getColors().forEach((item, color) -> minecraft.getItemColors().register(color, item));
            RegisterParticleProvidersEvent particles = modBus.post(new RegisterParticleProvidersEvent());
            particles.getSpriteSets().forEach((type, reg) -> minecraft.particleEngine.register(type, (ParticleEngine.SpriteParticleRegistration) reg));
            particles.getSpecials().forEach((type, provider) -> minecraft.particleEngine.register(type, (ParticleProvider) provider));
            modBus.post(new RegisterClientExtensionsEvent());
            modBus.post(new RegisterClientTooltipComponentFactoriesEvent());
            // Create swaps in its custom block models (normal priority, after the mods' HIGHEST registrations);
            // then Flywheel's partial models take their baked models.
            modBus.addListener(CreateClient.MODEL_SWAPPER::onModelBake);
            modBus.post(new ModelEvent.ModifyBakingResult(minecraft.getModelManager().getModels()));
            PartialModel.all().values().forEach(partial ->
                    partial.set(minecraft.getModelManager().getModel(ModelResourceLocation.standalone(partial.modelLocation()))));
            PonderIndex.registerAll();
        }

        /** The local player joins the integrated server: a ServerPlayer, and the client's level, player and connection. */
        static Joined join(MinecraftServer server, ServerLevel level) {
            RegistryAccess.Frozen access = server.registryAccess();
            ServerPlayer serverPlayer = new ServerPlayer(server, level, "Player");
            server.getPlayerList().placeNewPlayer(serverPlayer);
            PacketDistributor.clientPlayer = () -> serverPlayer;
            Minecraft minecraft = Minecraft.getInstance();
            ClientLevel clientLevel = new ClientLevel(Level.OVERWORLD, access);
            serverPlayer.clientLevel = clientLevel;
            ClientPacketListener connection = new ClientPacketListener();
            connection.setRecipeManager(server.getRecipeManager());
            LocalPlayer localPlayer = new LocalPlayer(minecraft, clientLevel, connection, "Player");
            clientLevel.addFreshEntity(localPlayer);
            minecraft.setLevel(clientLevel);
            minecraft.player = localPlayer;
            minecraft.setConnection(connection);
            minecraft.setSingleplayerServer(true);
            // With Sable, the client level holds the integrated server's sub-levels (found by id).
            if (ModList.get().isLoaded("sable")) SubLevelContainer.setContainer(clientLevel, SubLevelContainer.getContainer(level));
            NeoForge.EVENT_BUS.post(new LevelEvent.Load(clientLevel));
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(serverPlayer));
            NeoForge.EVENT_BUS.post(new OnDatapackSyncEvent(server.getPlayerList(), serverPlayer));
            NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(localPlayer));
            NeoForge.EVENT_BUS.post(new TagsUpdatedEvent(access, true, true));
            // As on joining: every creative tab is built (CreativeModeTab.buildContents posts BuildCreativeModeTabContentsEvent).
            CreativeModeTab.ItemDisplayParameters parameters = new CreativeModeTab.ItemDisplayParameters(FeatureFlags.DEFAULT_FLAGS, true, access);
            BuiltInRegistries.CREATIVE_MODE_TAB.forEach(tab -> tab.buildContents(parameters));
            return new Joined(serverPlayer, clientLevel, localPlayer, null);
        }

        /** JEI's part: its plugins (the @JeiPlugin classes) register their categories, recipes and catalysts. */
        static PluginLoader.Result loadJei(List<Class<?>> pluginClasses) {
            List<IModPlugin> plugins = new ArrayList<>();
            for (Class<?> type : pluginClasses) plugins.add((IModPlugin) construct(type, null, null));
            return PluginLoader.load(plugins);
        }

        static void tick() {
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
            // The client level's clock runs on with the game, as ClientLevel.tick advances it; its block entities tick.
            Minecraft minecraft = Minecraft.getInstance();
            ClientLevel level = minecraft.level;
            if (level != null) {
                level.setGameTime(level.getGameTime() + 1);
                level.tickBlockEntities();
            }
            minecraft.getSoundManager().tick(minecraft.isPaused());
            minecraft.particleEngine.tick();
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        }
    }

    // ---- discovery ----

    private static TomlParseResult readToml(URL toml) {
        try (InputStream in = toml.openStream()) {
            TomlParseResult result = Toml.parse(in);
            if (result.hasErrors()) throw new IllegalStateException(MODS_TOML + ": " + result.errors());
            return result;
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + toml, e);
        }
    }

    /** The class path root (directory or jar) that holds the resource. */
    private static Path rootOf(URL url) {
        try {
            if ("jar".equals(url.getProtocol())) return Paths.get(((JarURLConnection) url.openConnection()).getJarFileURL().toURI());
            Path path = Paths.get(url.toURI());
            for (int i = 0; i < MODS_TOML.split("/").length; i++) path = path.getParent();
            return path;
        } catch (Exception e) {
            throw new IllegalStateException("Cannot locate " + url, e);
        }
    }

    private static List<Path> classPathDirectories() {
        List<Path> dirs = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path", "").split(java.io.File.pathSeparator)) {
            if (!entry.isBlank() && Files.isDirectory(Paths.get(entry))) dirs.add(Paths.get(entry));
        }
        return dirs;
    }

    /** One scanned class: its @Mod id, its @EventBusSubscriber dists, whether it is a @JeiPlugin. */
    private static final class ClassInfo extends ClassVisitor {
        String name;
        String modId;
        boolean subscriber;
        List<Dist> dists = List.of(Dist.CLIENT, Dist.DEDICATED_SERVER);
        boolean jeiPlugin;

        ClassInfo() {
            super(Opcodes.ASM9);
        }

        @Override
        public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
            this.name = name.replace('/', '.');
        }

        @Override
        public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
            switch (descriptor) {
                case "Lnet/neoforged/fml/common/Mod;":
                    return new AnnotationVisitor(Opcodes.ASM9) {
                        @Override
                        public void visit(String key, Object value) {
                            if ("value".equals(key)) modId = (String) value;
                        }
                    };
                case "Lnet/neoforged/fml/common/EventBusSubscriber;":
                    subscriber = true;
                    return new AnnotationVisitor(Opcodes.ASM9) {
                        @Override
                        public AnnotationVisitor visitArray(String key) {
                            if (!"value".equals(key)) return null;
                            List<Dist> listed = new ArrayList<>();
                            dists = listed;
                            return new AnnotationVisitor(Opcodes.ASM9) {
                                @Override
                                public void visitEnum(String k, String desc, String value) {
                                    listed.add(Dist.valueOf(value));
                                }
                            };
                        }
                    };
                case "Lmezz/jei/api/JeiPlugin;":
                    jeiPlugin = true;
                    return null;
                default:
                    return null;
            }
        }
    }

    private static List<ClassInfo> scan(Path root) {
        List<ClassInfo> out = new ArrayList<>();
        try {
            if (Files.isDirectory(root)) {
                try (Stream<Path> files = Files.walk(root)) {
                    for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class")).sorted()::iterator) {
                        out.add(read(Files.readAllBytes(file)));
                    }
                }
            } else {
                try (JarFile jar = new JarFile(root.toFile())) {
                    Enumeration<JarEntry> entries = jar.entries();
                    while (entries.hasMoreElements()) {
                        JarEntry e = entries.nextElement();
                        if (!e.getName().endsWith(".class")) continue;
                        try (InputStream in = jar.getInputStream(e)) {
                            out.add(read(in.readAllBytes()));
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot scan " + root, e);
        }
        return out;
    }

    private static ClassInfo read(byte[] bytes) {
        ClassInfo info = new ClassInfo();
        new ClassReader(bytes).accept(info, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
        return info;
    }

    private static Class<?> load(String name, ClassLoader loader) {
        try {
            return Class.forName(name, true, loader);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneaky(Throwable t) throws E {
        throw (E) t;
    }

    private static void log(String message) {
        System.out.println("[StandInLauncher] " + message);
    }
}
