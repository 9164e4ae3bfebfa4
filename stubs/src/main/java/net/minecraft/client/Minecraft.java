// Stand-in for Minecraft's Minecraft client class (not the real class): a settable singleton holding the
// client-side objects the arcon mod reads; tasks run at once, screens and played sounds are kept.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.Window;
import java.util.function.Function;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.color.item.ItemColors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.language.LanguageManager;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.HitResult;
import org.jetbrains.annotations.Nullable;

public class Minecraft {
    /**
     * Fixed false here; Minecraft sets it from the operating system.
     */
    public static final boolean ON_OSX = false;
    private static Minecraft instance;

    @Nullable public ClientLevel level;
    @Nullable public LocalPlayer player;
    @Nullable public Screen screen;
    @Nullable public HitResult hitResult;
    @Nullable public Entity crosshairPickEntity;
    public Options options = new Options();
    public Font font = new Font();
    public final KeyboardHandler keyboardHandler = new KeyboardHandler();
    public final MouseHandler mouseHandler = new MouseHandler();
    public final GameRenderer gameRenderer;
    public final LevelRenderer levelRenderer;
    public final ParticleEngine particleEngine;

    private final Window window = new Window();
    private RenderTarget mainRenderTarget;
    private final DeltaTracker.Timer timer = new DeltaTracker.Timer();
    private final SoundManager soundManager = new SoundManager();
    private final TextureManager textureManager = new TextureManager();
    private final ModelManager modelManager = new ModelManager();
    private final BlockColors blockColors = new BlockColors();
    private final ItemColors itemColors = new ItemColors();
    private final BlockRenderDispatcher blockRenderer;
    private final ItemRenderer itemRenderer;
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher;
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final net.minecraft.client.model.geom.EntityModelSet entityModels = new net.minecraft.client.model.geom.EntityModelSet();
    private final LanguageManager languageManager = new LanguageManager("en_us");
    @Nullable private ClientPacketListener connection;
    @Nullable private Entity cameraEntity;
    private boolean paused;
    private boolean singleplayerServer;

    public Minecraft() {
        this.mainRenderTarget = new TextureTarget(window.getWidth(), window.getHeight(), true, ON_OSX);
        this.blockRenderer = new BlockRenderDispatcher(modelManager.getBlockModelShaper(), blockColors);
        this.itemRenderer = new ItemRenderer(this, textureManager, modelManager, itemColors);
        this.blockEntityRenderDispatcher = new BlockEntityRenderDispatcher(font, blockRenderer);
        this.gameRenderer = new GameRenderer(this);
        this.levelRenderer = new LevelRenderer(this, entityRenderDispatcher, blockEntityRenderDispatcher, renderBuffers);
        this.particleEngine = new ParticleEngine(null, textureManager);
        // Only the first client built becomes the singleton; Minecraft's constructor sets it every
        // time.
        if (instance == null) instance = this;
    }

    /**
     * Builds a client on the first call when none is set; Minecraft's getInstance only returns the
     * instance its constructor stored.
     */
    public static Minecraft getInstance() {
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    /** Replaces the singleton (tests/host). */
    public static void setInstance(@Nullable Minecraft minecraft) {
        instance = minecraft;
    }

    public void setLevel(@Nullable ClientLevel level) {
        this.level = level;
        this.particleEngine.setLevel(level);
    }

    /**
     * A null screen is stored as is; Minecraft puts up the title screen when no level is loaded
     * and the death screen when the player is dead, and it also grabs or releases the mouse.
     */
    public void setScreen(@Nullable Screen screen) {
        if (this.screen != null && this.screen != screen) this.screen.removed();
        this.screen = screen;
        if (screen != null) {
            screen.added();
            screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    /**
     * Both run the task on the caller; Minecraft's tell always queues it for the client thread,
     * and execute queues it when called from another thread.
     */
    public void execute(Runnable task) { task.run(); }
    public void tell(Runnable task) { task.run(); }
    public boolean isSameThread() { return true; }

    public boolean isPaused() { return paused; }
    public void setPaused(boolean paused) { this.paused = paused; }

    @Nullable public ClientPacketListener getConnection() { return connection; }
    public void setConnection(@Nullable ClientPacketListener connection) { this.connection = connection; }

    public boolean hasSingleplayerServer() { return singleplayerServer; }
    public void setSingleplayerServer(boolean singleplayerServer) { this.singleplayerServer = singleplayerServer; }
    public boolean isLocalServer() { return singleplayerServer; }

    @Nullable public Entity getCameraEntity() { return cameraEntity != null ? cameraEntity : player; }
    public void setCameraEntity(@Nullable Entity entity) { this.cameraEntity = entity; }

    public Window getWindow() { return window; }
    public RenderTarget getMainRenderTarget() { return mainRenderTarget; }
    public DeltaTracker.Timer getTimer() { return timer; }
    public SoundManager getSoundManager() { return soundManager; }
    public TextureManager getTextureManager() { return textureManager; }
    public ModelManager getModelManager() { return modelManager; }
    public BlockColors getBlockColors() { return blockColors; }
    public ItemColors getItemColors() { return itemColors; }
    public BlockRenderDispatcher getBlockRenderer() { return blockRenderer; }
    public ItemRenderer getItemRenderer() { return itemRenderer; }
    public EntityRenderDispatcher getEntityRenderDispatcher() { return entityRenderDispatcher; }
    public BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() { return blockEntityRenderDispatcher; }
    public RenderBuffers renderBuffers() { return renderBuffers; }
    public net.minecraft.client.model.geom.EntityModelSet getEntityModels() { return entityModels; }
    public LanguageManager getLanguageManager() { return languageManager; }

    public Function<ResourceLocation, TextureAtlasSprite> getTextureAtlas(ResourceLocation atlas) {
        return textureManager.getAtlas(atlas)::getSprite;
    }
}
