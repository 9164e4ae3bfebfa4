// Stand-in for Ponder's PonderSceneBuilder (not the real class): turns builder calls into
// instructions on the scene's schedule; the instructions really change the scene level and
// elements when the scene runs.
package net.createmod.ponder.foundation;

import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.UnaryOperator;

import net.createmod.catnip.math.Pointing;
import net.createmod.ponder.api.ParticleEmitter;
import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.api.element.ElementLink;
import net.createmod.ponder.api.element.EntityElement;
import net.createmod.ponder.api.element.InputElementBuilder;
import net.createmod.ponder.api.element.TextElementBuilder;
import net.createmod.ponder.api.element.WorldSectionElement;
import net.createmod.ponder.api.level.PonderLevel;
import net.createmod.ponder.api.scene.EffectInstructions;
import net.createmod.ponder.api.scene.OverlayInstructions;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.Selection;
import net.createmod.ponder.api.scene.SpecialInstructions;
import net.createmod.ponder.api.scene.WorldInstructions;
import net.createmod.ponder.foundation.element.EntityElementImpl;
import net.createmod.ponder.foundation.element.InputWindowElement;
import net.createmod.ponder.foundation.element.TextWindowElement;
import net.createmod.ponder.foundation.element.WorldSectionElementImpl;
import net.createmod.ponder.foundation.instruction.DelayInstruction;
import net.createmod.ponder.foundation.instruction.PonderInstruction;
import net.createmod.ponder.foundation.instruction.TickingInstruction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class PonderSceneBuilder implements SceneBuilder {
    protected final PonderScene scene;
    private final PonderOverlayInstructions overlay = new PonderOverlayInstructions();
    private final PonderWorldInstructions world = new PonderWorldInstructions();
    private final PonderEffectInstructions effects = new PonderEffectInstructions();
    private final SpecialInstructions special = new SpecialInstructions() { };

    public PonderSceneBuilder(PonderScene scene) {
        this.scene = scene;
    }

    @Override public OverlayInstructions overlay() { return overlay; }
    @Override public WorldInstructions world() { return world; }
    @Override public EffectInstructions effects() { return effects; }
    @Override public SpecialInstructions special() { return special; }
    @Override public PonderScene getScene() { return scene; }

    @Override
    public void title(String sceneId, String title) {
        scene.setSceneId(ResourceLocation.fromNamespaceAndPath(scene.getNamespace(), sceneId));
        scene.setTitle(title);
    }

    @Override
    public void configureBasePlate(int xOffset, int zOffset, int basePlateSize) {
        scene.configureBasePlate(xOffset, zOffset, basePlateSize);
    }

    @Override
    public void scaleSceneView(float factor) {
        scene.setScaleFactor(factor);
    }

    @Override
    public void removeShadow() {
        scene.removeShadow();
    }

    @Override
    public void setSceneOffsetY(float yOffset) {
        scene.setYOffset(yOffset);
    }

    /**
     * This stub only sets a flag when the schedule reaches it, while Ponder shows the base plate
     * blocks as a world section fading in from below.
     */
    @Override
    public void showBasePlate() {
        addInstruction(s -> s.setBasePlateShown(true));
    }

    @Override
    public void addInstruction(PonderInstruction instruction) {
        scene.getSchedule().add(instruction);
        instruction.onScheduled(scene);
    }

    @Override
    public void addInstruction(Consumer<PonderScene> callback) {
        addInstruction(PonderInstruction.simple(callback));
    }

    @Override
    public void idle(int ticks) {
        addInstruction(new DelayInstruction(ticks));
        scene.addToSceneTime(ticks);
    }

    @Override
    public void idleSeconds(int seconds) {
        idle(seconds * 20);
    }

    @Override
    public void markAsFinished() {
        addInstruction(s -> s.setFinished(true));
    }

    @Override
    public void setNextUpEnabled(boolean isEnabled) {
        addInstruction(s -> s.setNextUpEnabled(isEnabled));
    }

    @Override
    public void rotateCameraY(float degrees) {
        addInstruction(s -> s.getTransform().yRotation.chase(s.getTransform().yRotation.getChaseTarget() + degrees, .1f,
                net.createmod.catnip.animation.LerpedFloat.Chaser.EXP));
    }

    @Override
    public void addKeyframe() {
        scene.markKeyframe(0);
    }

    @Override
    public void addLazyKeyframe() {
        scene.markKeyframe(1);
    }

    /** Runs the action once when the schedule reaches it. */
    protected void run(Consumer<PonderScene> action) {
        addInstruction(action);
    }

    /** A non-blocking instruction running the action every tick for the given duration. */
    protected void during(int duration, Consumer<PonderScene> action) {
        addInstruction(new TickingInstruction(false, Math.max(1, duration)) {
            @Override
            public void tick(PonderScene s) {
                super.tick(s);
                action.accept(s);
            }
        });
    }

    public class PonderOverlayInstructions implements OverlayInstructions {
        @Override
        public TextElementBuilder showText(int duration) {
            TextWindowElement element = new TextWindowElement();
            showElement(element, duration);
            return element.new Builder();
        }

        @Override
        public TextElementBuilder showOutlineWithText(Selection selection, int duration) {
            showOutline(PonderPalette.WHITE, selection, selection, duration);
            return showText(duration).pointAt(selection.getCenter());
        }

        @Override
        public InputElementBuilder showControls(Vec3 sceneSpace, Pointing direction, int duration) {
            InputWindowElement element = new InputWindowElement(sceneSpace, direction);
            showElement(element, duration);
            return element;
        }

        private void showElement(net.createmod.ponder.api.element.PonderElement element, int duration) {
            addInstruction(new TickingInstruction(false, Math.max(1, duration)) {
                @Override
                protected void firstTick(PonderScene s) {
                    element.setVisible(true);
                    s.addElement(element);
                }

                @Override
                public void tick(PonderScene s) {
                    super.tick(s);
                    if (remainingTicks <= 0) {
                        element.setVisible(false);
                        s.getElements().remove(element);
                    }
                }
            });
        }

        @Override
        public void chaseBoundingBoxOutline(PonderPalette color, Object slot, AABB boundingBox, int duration) {
            during(duration, s -> s.getOutliner().chaseAABB(slot, boundingBox).colored(color.getColor()).lineWidth(1 / 16f));
        }

        /**
         * This does nothing in this stub; Ponder shows a scroll-input box on that face of the
         * block for the duration.
         */
        @Override
        public void showCenteredScrollInput(BlockPos pos, Direction side, int duration) {
        }

        @Override
        public void showOutline(PonderPalette color, Object slot, Selection selection, int duration) {
            during(duration, s -> {
                AABB box = null;
                for (BlockPos pos : selection) box = box == null ? new AABB(pos) : box.minmax(new AABB(pos));
                if (box != null) s.getOutliner().showAABB(slot, box).colored(color.getColor()).lineWidth(1 / 16f);
            });
        }

        @Override
        public void showLine(PonderPalette color, Vec3 start, Vec3 end, int duration) {
            Object slot = new Object();
            during(duration, s -> s.getOutliner().showLine(slot, start, end).colored(color.getColor()).lineWidth(1 / 16f));
        }

        @Override
        public void showBigLine(PonderPalette color, Vec3 start, Vec3 end, int duration) {
            Object slot = new Object();
            during(duration, s -> s.getOutliner().showLine(slot, start, end).colored(color.getColor()).lineWidth(1 / 8f));
        }
    }

    public class PonderWorldInstructions implements WorldInstructions {
        /**
         * fadeInDirection is ignored here, so the section appears at once, while Ponder fades it
         * in from that side.
         */
        @Override
        public void showSection(Selection selection, Direction fadeInDirection) {
            run(s -> s.addElement(new WorldSectionElementImpl(selection)));
        }

        @Override
        public void showSectionAndMerge(Selection selection, Direction fadeInDirection, ElementLink<WorldSectionElement> link) {
            run(s -> s.runWith(link, e -> e.add(selection)));
        }

        @Override
        public ElementLink<WorldSectionElement> showIndependentSection(Selection selection, Direction fadeInDirection) {
            ElementLink<WorldSectionElement> link = new ElementLink<>(WorldSectionElement.class);
            run(s -> {
                WorldSectionElementImpl element = new WorldSectionElementImpl(selection);
                s.addElement(element);
                s.linkElement(element, link);
            });
            return link;
        }

        @Override
        public ElementLink<WorldSectionElement> showIndependentSectionImmediately(Selection selection) {
            return showIndependentSection(selection, Direction.DOWN);
        }

        /**
         * Unlike Ponder, which first erases the selection from the base section before showing it
         * as its own section, this only adds a new section, so the blocks stay in any section that
         * already shows them.
         */
        @Override
        public ElementLink<WorldSectionElement> makeSectionIndependent(Selection selection) {
            return showIndependentSection(selection, Direction.DOWN);
        }

        /**
         * There is no fade here and fadeOutDirection is ignored; the blocks are erased at once
         * from every world section.
         */
        @Override
        public void hideSection(Selection selection, Direction fadeOutDirection) {
            run(s -> s.getElementsOfType(WorldSectionElement.class).forEach(e -> e.erase(selection)));
        }

        /**
         * This only hides the element with no fade, and fadeOutDirection is ignored, whereas
         * Ponder fades the section out toward that side.
         */
        @Override
        public void hideIndependentSection(ElementLink<WorldSectionElement> link, Direction fadeOutDirection) {
            run(s -> s.runWith(link, e -> e.setVisible(false)));
        }

        @Override
        public void moveSection(ElementLink<WorldSectionElement> link, Vec3 offset, int duration) {
            if (duration <= 0) {
                run(s -> s.runWith(link, e -> e.setAnimatedOffset(e.getAnimatedOffset().add(offset), true)));
                return;
            }
            Vec3 step = offset.scale(1.0 / duration);
            during(duration, s -> s.runWith(link, e -> e.setAnimatedOffset(e.getAnimatedOffset().add(step), false)));
        }

        @Override
        public void rotateSection(ElementLink<WorldSectionElement> link, double xRotation, double yRotation, double zRotation, int duration) {
            Vec3 total = new Vec3(xRotation, yRotation, zRotation);
            if (duration <= 0) {
                run(s -> s.runWith(link, e -> e.setAnimatedRotation(e.getAnimatedRotation().add(total), true)));
                return;
            }
            Vec3 step = total.scale(1.0 / duration);
            during(duration, s -> s.runWith(link, e -> e.setAnimatedRotation(e.getAnimatedRotation().add(step), false)));
        }

        @Override
        public void configureCenterOfRotation(ElementLink<WorldSectionElement> link, Vec3 anchor) {
            run(s -> s.runWith(link, e -> e.setCenterOfRotation(anchor)));
        }

        /**
         * spawnParticles is ignored by this and the other block-changing methods below, unlike
         * Ponder, where true makes the changed blocks give off breaking particles.
         */
        @Override
        public void setBlocks(Selection selection, BlockState state, boolean spawnParticles) {
            run(s -> {
                PonderLevel level = s.getWorld();
                if (level == null) return;
                for (BlockPos pos : selection) level.setBlock(pos, state, 3);
            });
        }

        @Override
        public void setBlock(BlockPos pos, BlockState state, boolean spawnParticles) {
            run(s -> {
                if (s.getWorld() != null) s.getWorld().setBlock(pos, state, 3);
            });
        }

        @Override
        public void destroyBlock(BlockPos pos) {
            setBlock(pos, net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), true);
        }

        @Override
        public void replaceBlocks(Selection selection, BlockState state, boolean spawnParticles) {
            modifyBlocks(selection, old -> state, spawnParticles);
        }

        @Override
        public void modifyBlock(BlockPos pos, UnaryOperator<BlockState> stateFunc, boolean spawnParticles) {
            run(s -> {
                PonderLevel level = s.getWorld();
                if (level != null) level.setBlock(pos, stateFunc.apply(level.getBlockState(pos)), 3);
            });
        }

        @Override
        public void modifyBlocks(Selection selection, UnaryOperator<BlockState> stateFunc, boolean spawnParticles) {
            run(s -> {
                PonderLevel level = s.getWorld();
                if (level == null) return;
                for (BlockPos pos : selection) {
                    BlockState state = level.getBlockState(pos);
                    if (!state.isAir()) level.setBlock(pos, stateFunc.apply(state), 3);
                }
            });
        }

        @Override
        public void modifyBlockEntityNBT(Selection selection, Class<? extends BlockEntity> beType, Consumer<CompoundTag> consumer) {
            run(s -> {
                PonderLevel level = s.getWorld();
                if (level == null) return;
                for (BlockPos pos : selection) {
                    BlockEntity be = level.getBlockEntity(pos);
                    if (!beType.isInstance(be)) continue;
                    CompoundTag tag = be.saveWithFullMetadata(level.registryAccess());
                    consumer.accept(tag);
                    be.loadWithComponents(tag, level.registryAccess());
                }
            });
        }

        @Override
        public <T extends BlockEntity> void modifyBlockEntity(BlockPos position, Class<T> beType, Consumer<T> consumer) {
            run(s -> {
                PonderLevel level = s.getWorld();
                if (level == null) return;
                BlockEntity be = level.getBlockEntity(position);
                if (beType.isInstance(be)) consumer.accept(beType.cast(be));
            });
        }

        @Override
        public ElementLink<EntityElement> createEntity(Function<Level, Entity> factory) {
            ElementLink<EntityElement> link = new ElementLink<>(EntityElement.class);
            run(s -> {
                Entity entity = factory.apply(s.getWorld());
                EntityElementImpl element = new EntityElementImpl(entity);
                s.addElement(element);
                s.linkElement(element, link);
            });
            return link;
        }

        @Override
        public ElementLink<EntityElement> createItemEntity(Vec3 location, Vec3 motion, ItemStack stack) {
            return createEntity(level -> {
                ItemEntity entity = new ItemEntity(level, location.x, location.y, location.z, stack);
                entity.setDeltaMovement(motion);
                return entity;
            });
        }

        @Override
        public void modifyEntity(ElementLink<EntityElement> link, Consumer<Entity> entityCallBack) {
            run(s -> s.runWith(link, e -> e.ifPresent(entityCallBack)));
        }

        @Override
        public void modifyEntities(Class<? extends Entity> entityClass, Consumer<Entity> entityCallBack) {
            run(s -> s.getElementsOfType(EntityElement.class).forEach(e -> {
                if (entityClass.isInstance(e.getEntity())) entityCallBack.accept(e.getEntity());
            }));
        }
    }

    public class PonderEffectInstructions implements EffectInstructions {
        @Override
        public void emitParticles(Vec3 location, ParticleEmitter emitter, float amountPerCycle, int cycles) {
            during(cycles, s -> {
                if (s.getWorld() == null) return;
                int amount = Math.max(1, Math.round(amountPerCycle));
                for (int i = 0; i < amount; i++)
                    emitter.create(s.getWorld(), location.x, location.y, location.z);
            });
        }

        @Override
        public <T extends ParticleOptions> ParticleEmitter simpleParticleEmitter(T data, Vec3 motion) {
            return (w, x, y, z) -> w.addParticle(data, x, y, z, motion.x, motion.y, motion.z);
        }

        @Override
        public <T extends ParticleOptions> ParticleEmitter particleEmitterWithinBlockSpace(T data, Vec3 motion) {
            return (w, x, y, z) -> w.addParticle(data, Math.floor(x) + w.random.nextFloat(),
                    Math.floor(y) + w.random.nextFloat(), Math.floor(z) + w.random.nextFloat(), motion.x, motion.y, motion.z);
        }

        /**
         * This stub emits happy-villager particles at the block centre, whereas Ponder spawns
         * coloured dust particles spread through the block space.
         */
        @Override
        public void indicateSuccess(BlockPos pos) {
            emitParticles(Vec3.atCenterOf(pos), simpleParticleEmitter(ParticleTypes.HAPPY_VILLAGER, Vec3.ZERO), 20, 2);
        }

        /**
         * This stub uses smoke particles at the block centre, while Ponder spawns red dust
         * particles spread through the block space.
         */
        @Override
        public void indicateRedstone(BlockPos pos) {
            emitParticles(Vec3.atCenterOf(pos), simpleParticleEmitter(ParticleTypes.SMOKE, Vec3.ZERO), 20, 2);
        }
    }
}
