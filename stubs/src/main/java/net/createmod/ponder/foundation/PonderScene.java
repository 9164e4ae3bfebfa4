// Stand-in for Ponder's PonderScene (not the real class): holds the scene's schedule, elements,
// outliner and settings, and runs the schedule tick by tick; rendering does nothing.
package net.createmod.ponder.foundation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.createmod.catnip.animation.LerpedFloat;
import net.createmod.catnip.outliner.Outliner;
import net.createmod.catnip.render.SuperRenderTypeBuffer;
import net.createmod.ponder.api.element.ElementLink;
import net.createmod.ponder.api.element.PonderElement;
import net.createmod.ponder.api.level.PonderLevel;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.createmod.ponder.foundation.instruction.PonderInstruction;
import net.createmod.ponder.foundation.registration.PonderLocalization;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

public class PonderScene {
    private final PonderLevel world;
    private final PonderLocalization localization;
    private final String namespace;
    private final ResourceLocation location;
    private final Collection<ResourceLocation> tags;
    private ResourceLocation sceneId;
    private String title = "";

    private final List<PonderInstruction> schedule = new ArrayList<>();
    private final List<PonderInstruction> activeSchedule = new ArrayList<>();
    private final List<PonderElement> elements = new ArrayList<>();
    private final Map<UUID, PonderElement> linkedElements = new HashMap<>();
    private final List<Integer> keyframeTimes = new ArrayList<>();
    private final Outliner outliner = new Outliner();
    private final SceneTransform transform = new SceneTransform();
    private final PonderSceneBuildingUtil sceneBuildingUtil;

    private boolean finished;
    private int currentTime;
    private int totalTime;
    private int basePlateOffsetX, basePlateOffsetZ, basePlateSize;
    private float scaleFactor = 1, yOffset;
    private boolean hidePlatformShadow;
    private boolean nextUpEnabled = true;
    private boolean showBasePlate;

    public PonderScene(PonderLevel world, PonderLocalization localization, String namespace, ResourceLocation location,
                       Collection<ResourceLocation> tags, Collection<?> tagsToHighlight) {
        this.world = world;
        this.localization = localization;
        this.namespace = namespace;
        this.location = location;
        this.sceneId = location;
        this.tags = new ArrayList<>(tags);
        // The building helpers always cover a fixed 16 by 16 by 16 space here, while Ponder sizes
        // them from the bounds of the scene's level.
        this.sceneBuildingUtil = new PonderSceneBuildingUtil(16, 16, 16);
        if (world != null) world.scene = this;
    }

    public SceneBuilder builder() {
        return new PonderSceneBuilder(this);
    }

    public SceneBuildingUtil getSceneBuildingUtil() {
        return sceneBuildingUtil;
    }

    public void begin() {
        reset();
        if (world != null) world.restore();
        elements.clear();
        linkedElements.clear();
        outliner.clear();
        activeSchedule.clear();
        activeSchedule.addAll(schedule);
        for (PonderInstruction instruction : schedule) instruction.reset(this);
        finished = false;
        currentTime = 0;
    }

    public void reset() {
        currentTime = 0;
        finished = false;
        transform.yRotation.startWithValue(-35);
        transform.xRotation.startWithValue(-35);
    }

    public void tick() {
        if (finished) return;
        transform.tick();
        outliner.tickOutlines();
        for (PonderElement element : new ArrayList<>(elements)) element.tick(this);
        currentTime++;
        for (Iterator<PonderInstruction> it = activeSchedule.iterator(); it.hasNext(); ) {
            PonderInstruction instruction = it.next();
            instruction.tick(this);
            if (instruction.isComplete()) {
                it.remove();
                if (instruction.isBlocking()) break;
                continue;
            }
            if (instruction.isBlocking()) break;
        }
        if (activeSchedule.isEmpty()) finished = true;
    }

    /**
     * This stub renders nothing, whereas Ponder draws the scene's level, elements and outlines
     * here.
     */
    public void renderScene(SuperRenderTypeBuffer buffer, GuiGraphics graphics, float pt) {
    }

    // --- elements ---

    public void addElement(PonderElement element) {
        elements.add(element);
    }

    public void linkElement(PonderElement element, ElementLink<?> link) {
        linkedElements.put(link.getId(), element);
    }

    public <E extends PonderElement> E resolve(ElementLink<E> link) {
        PonderElement element = linkedElements.get(link.getId());
        return element == null ? null : link.cast(element);
    }

    public <E extends PonderElement> void runWith(ElementLink<E> link, Consumer<E> callback) {
        E element = resolve(link);
        if (element != null) callback.accept(element);
    }

    public List<PonderElement> getElements() {
        return elements;
    }

    public <E extends PonderElement> List<E> getElementsOfType(Class<E> type) {
        List<E> list = new ArrayList<>();
        for (PonderElement e : elements) if (type.isInstance(e)) list.add(type.cast(e));
        return list;
    }

    // --- schedule ---

    public List<PonderInstruction> getSchedule() { return schedule; }
    public List<PonderInstruction> getActiveSchedule() { return activeSchedule; }
    public void addToSceneTime(int time) { totalTime += time; }
    public void markKeyframe(int offset) { keyframeTimes.add(totalTime + offset); }
    public List<Integer> getKeyframeTimes() { return keyframeTimes; }

    // --- accessors ---

    public PonderLevel getWorld() { return world; }
    public PonderLocalization getLocalization() { return localization; }
    public String getNamespace() { return namespace; }
    public ResourceLocation getLocation() { return location; }
    public ResourceLocation getId() { return sceneId; }
    public void setSceneId(ResourceLocation sceneId) { this.sceneId = sceneId; }
    public Collection<ResourceLocation> getTags() { return tags; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public Outliner getOutliner() { return outliner; }
    public SceneTransform getTransform() { return transform; }
    public boolean isFinished() { return finished; }
    public void setFinished(boolean finished) { this.finished = finished; }
    public int getCurrentTime() { return currentTime; }
    public int getTotalTime() { return totalTime; }
    public int getBasePlateOffsetX() { return basePlateOffsetX; }
    public int getBasePlateOffsetZ() { return basePlateOffsetZ; }
    public int getBasePlateSize() { return basePlateSize; }
    public boolean shouldHidePlatformShadow() { return hidePlatformShadow; }
    public void removeShadow() { hidePlatformShadow = true; }
    public float getScaleFactor() { return scaleFactor; }
    public void setScaleFactor(float scaleFactor) { this.scaleFactor = scaleFactor; }
    public float getYOffset() { return yOffset; }
    public void setYOffset(float yOffset) { this.yOffset = yOffset; }
    public boolean isNextUpEnabled() { return nextUpEnabled; }
    public void setNextUpEnabled(boolean nextUpEnabled) { this.nextUpEnabled = nextUpEnabled; }
    public boolean isBasePlateShown() { return showBasePlate; }
    public void setBasePlateShown(boolean shown) { this.showBasePlate = shown; }

    public void configureBasePlate(int xOffset, int zOffset, int size) {
        basePlateOffsetX = xOffset;
        basePlateOffsetZ = zOffset;
        basePlateSize = size;
    }

    @Override
    public String toString() {
        return "PonderScene[" + sceneId + "]";
    }

    public class SceneTransform {
        public final LerpedFloat xRotation = LerpedFloat.angular().startWithValue(-35);
        public final LerpedFloat yRotation = LerpedFloat.angular().startWithValue(-35);
        private int width, height, offset;

        public SceneTransform updateScreenParams(int width, int height, int offset) {
            this.width = width;
            this.height = height;
            this.offset = offset;
            return this;
        }

        public void tick() {
            xRotation.tickChaser();
            yRotation.tickChaser();
        }

        /**
         * The pose stack is returned untouched here, while Ponder applies the scene's translation,
         * rotation and scale to it.
         */
        public PoseStack apply(PoseStack ms, float pt) {
            return ms;
        }

        public void updateSceneRVE(float pt) {
        }

        public int getWidth() { return width; }
        public int getHeight() { return height; }
        public int getOffset() { return offset; }
    }
}
