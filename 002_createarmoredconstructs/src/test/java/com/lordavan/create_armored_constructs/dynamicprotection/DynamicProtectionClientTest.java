/*
 * Client side: the block entity renderer, the instanced visual and the item renderer draw
 * each live slot's model where the platform's shape puts it, painted; holding a profile outlines
 * the section it would fill; the rotate key turns the held platform's ghost; goggles name the
 * hovered section.
 */
package com.lordavan.create_armored_constructs.dynamicprotection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lordavan.create_armored_constructs.CreateArmoredConstructs;
import com.lordavan.create_armored_constructs.client.ArconKeybindings;
import com.lordavan.create_armored_constructs.client.ClientRotationState;
import com.lordavan.create_armored_constructs.dynamicprotection.block.DynamicProtectionBlock;
import com.lordavan.create_armored_constructs.dynamicprotection.block.DynamicProtectionBlockEntity;
import com.lordavan.create_armored_constructs.network.PendingRotations;
import com.lordavan.create_armored_constructs.network.SetRotationPayload;
import com.lordavan.create_armored_constructs.registry.ArconPaintPalette;
import com.lordavan.create_armored_constructs.support.ArconTestHost;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.foundation.item.render.SimpleCustomRenderer;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.function.Consumer;

import dev.engine_room.flywheel.api.instance.Instance;
import dev.engine_room.flywheel.api.instance.InstanceType;
import dev.engine_room.flywheel.api.instance.Instancer;
import dev.engine_room.flywheel.api.instance.InstancerProvider;
import dev.engine_room.flywheel.api.model.Model;
import dev.engine_room.flywheel.lib.instance.TransformedInstance;
import dev.engine_room.flywheel.lib.visualization.SimpleBlockEntityVisualizer;

import net.createmod.catnip.outliner.ChasingAABBOutline;
import net.createmod.catnip.outliner.Outliner;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.client.resources.model.SimpleBakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderHighlightEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Each test changes state on the booted host's server level, ticks once so the client level
 * receives it, then checks what the client side produces: renderer vertices, Flywheel instances,
 * outliner boxes, event cancellation or goggle lines.
 */
class DynamicProtectionClientTest {
    /**
     * Every test uses this one position and restore() clears it; its x of 3060 also appears in the
     * literal box expected by the selection test, so both must change together.
     */
    private static final BlockPos PLATFORM = new BlockPos(3060, 101, 0);
    private final ServerLevel level = ArconTestHost.boot().level();
    private final ClientLevel client = ArconTestHost.boot().clientLevel();
    private final Minecraft mc = Minecraft.getInstance();

    @AfterEach
    void restore() {
        // Clearing the aim and the held item keeps one test's profile or hit from driving
        // outlines, the ghost or the tooltip in the next test.
        mc.hitResult = null;
        mc.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // Besides the platform, the block below it and the support stone placed by the rotate test
        // are removed, so no test finds blocks left by another.
        for (BlockPos pos : new BlockPos[] {PLATFORM, PLATFORM.below(), PLATFORM.east(2).below()}) {
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        }
        // One tick carries the removals to the client level before the next test reads it.
        ArconTestHost.boot().tick(1);
    }

    /** A baked model of one tinted quad through the given corners (block units). */
    private static void bake(String path, double[][] corners) {
        // Each vertex takes eight ints, so four vertices need 32; only the first three of each (x,
        // y, z as raw float bits) are set and the rest stay zero.
        int[] data = new int[32];
        for (int i = 0; i < 4; i++) {
            for (int c = 0; c < 3; c++) data[i * 8 + c] = Float.floatToRawIntBits((float) corners[i][c]);
        }
        ModelManager models = Minecraft.getInstance().getBlockRenderer().getBlockModelShaper().getModelManager();
        // The quad needs a sprite, so the missing model's particle icon is reused.
        var sprite = models.getMissingModel().getParticleIcon();
        // Registering under the arcon namespace lets the renderers find this quad when they look
        // up that model path; tint index 0 marks the quad as tinted.
        models.register(ModelResourceLocation.standalone(ResourceLocation.fromNamespaceAndPath("arcon", path)),
                new SimpleBakedModel(List.of(new BakedQuad(data, 0, Direction.UP, sprite, true)), new EnumMap<>(Direction.class),
                        true, true, true, sprite, ItemTransforms.NO_TRANSFORMS, ItemOverrides.EMPTY));
    }

    private static List<BufferBuilder.Vertex> vertices(MultiBufferSource.BufferSource buffers) {
        // endBatch flushes pending buffers into the drawn record before it is read, otherwise the
        // last batch's vertices would be missing.
        buffers.endBatch();
        List<BufferBuilder.Vertex> out = new ArrayList<>();
        buffers.drawn.forEach(mesh -> out.addAll(mesh.getValue().vertices()));
        return out;
    }

    /** Each channel of the vertex colour within float rounding of the paint. */
    private static void assertPainted(int rgb, int color) {
        // Shifts 0, 8 and 16 compare the blue, green and red bytes with a tolerance of one, so
        // 0x7F against 0x80 still passes; the alpha byte is not checked.
        for (int shift = 0; shift < 24; shift += 8) assertEquals(rgb >> shift & 0xFF, color >> shift & 0xFF, 1);
    }

    /** Places the platform on the server, fills it there and gives the client's copy once a tick has sent it. */
    private DynamicProtectionBlockEntity platform(Direction facing, int rotation, Consumer<DynamicProtectionBlockEntity> fill) {
        level.setBlock(PLATFORM, CreateArmoredConstructs.DYNAMIC_PROTECTION_PLATFORM.get().defaultBlockState()
                .setValue(DynamicProtectionBlock.FACING, facing).setValue(DynamicProtectionBlock.ROTATION, rotation), 3);
        // The fill runs on the server's block entity before the tick, so the state the client
        // receives already includes it.
        fill.accept((DynamicProtectionBlockEntity) level.getBlockEntity(PLATFORM));
        ArconTestHost.boot().tick(1);
        return (DynamicProtectionBlockEntity) client.getBlockEntity(PLATFORM);
    }

    /**
     * Four corners of a flat quad at height 0.375 spanning x 0 to 0.25 and z 0 to 0.5; the order
     * matters because drawn vertex i is compared with corner i.
     */
    private static final double[][] SLOT_1_TOP = {{0, 0.375, 0}, {0, 0.375, 0.5}, {0.25, 0.375, 0.5}, {0.25, 0.375, 0}};

    @Test
    void renderersDrawEachPaintedSlotWhereTheShapeIs() {
        // Slot index 0 below is drawn from the model named slot_1, so this path has to match that
        // lookup.
        bake("block/dynamic_protection_slot_1_snow", SLOT_1_TOP);
        DynamicProtectionBlockEntity be = platform(Direction.NORTH, 1, server -> {
            server.setAttachmentOffset(0.25);
            server.setSlotElement(0, DynamicProtectionElement.SNOW);
            // The paint code is the dye id plus one, which is how red is chosen here.
            server.setSlotPaintCode(0, DyeColor.RED.getId() + 1);
        });
        // Masking with 0xFFFFFF drops alpha so only RGB is compared.
        int red = ArconPaintPalette.rgb(DyeColor.RED) & 0xFFFFFF;

        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        // Partial tick 0, full-bright packed light 0xF000F0 and overlay 0; the pose stack starts
        // untranslated, so vertices come out relative to the block origin.
        mc.getBlockEntityRenderDispatcher().getRenderer(be).render(be, 0, new PoseStack(), buffers, 0xF000F0, 0);
        List<BufferBuilder.Vertex> drawn = vertices(buffers);
        assertEquals(4, drawn.size());
        for (int i = 0; i < 4; i++) {
            double[] c = SLOT_1_TOP[i];
            // transformPointWithAttachment works in sixteenths of a block, so each corner is
            // multiplied by 16 and the result divided by 16 before comparing with the
            // block-relative vertex.
            double[] at = DynamicProtectionBlock.transformPointWithAttachment(c[0] * 16, c[1] * 16, c[2] * 16, Direction.NORTH, 1, 0.25);
            assertEquals(at[0] / 16, drawn.get(i).x, 1e-4);
            assertEquals(at[1] / 16, drawn.get(i).y, 1e-4);
            assertEquals(at[2] / 16, drawn.get(i).z, 1e-4);
            assertPainted(red, drawn.get(i).color);
        }

        // The instanced visual places the section the same way, painted alike.
        List<TransformedInstance> instances = new ArrayList<>();
        // Each instancer's factory creates a real instance from its type and records it, so the
        // test can read the poses and colours the visual writes.
        InstancerProvider provider = new InstancerProvider() {
            @Override
            public <I extends Instance> Instancer<I> instancer(InstanceType<I> type, Model model) {
                return () -> {
                    I instance = type.create();
                    instances.add((TransformedInstance) instance);
                    return instance;
                };
            }
        };
        var visualizer = SimpleBlockEntityVisualizer.get(CreateArmoredConstructs.DYNAMIC_PROTECTION_PLATFORM_BE.get());
        // The visualizer reports that vanilla rendering is skipped under instancing, yet both
        // paths are still checked to agree.
        assertTrue(visualizer.skipVanillaRender(be));
        visualizer.createVisual(() -> provider, be, 0);
        // The section's instance is the second of the two created.
        assertEquals(2, instances.size());
        // Corner (0.25, 0.375, 0.5) is SLOT_1_TOP[2]; the instance pose is in world space, so the
        // expected value is the platform position plus the renderer's block-relative vertex 2,
        // checked on x and z.
        Vector3f corner = instances.get(1).pose.transformPosition(0.25f, 0.375f, 0.5f, new Vector3f());
        assertEquals(PLATFORM.getX() + drawn.get(2).x, corner.x, 1e-4);
        assertEquals(PLATFORM.getZ() + drawn.get(2).z, corner.z, 1e-4);
        // The instance's colour bytes are packed back into 0xRRGGBB and must equal red exactly,
        // with no rounding tolerance.
        assertEquals(red, (instances.get(1).red & 0xFF) << 16 | (instances.get(1).green & 0xFF) << 8 | instances.get(1).blue & 0xFF);

        // Picked as an item, the platform keeps its sections and the item renderer draws them.
        ItemStack picked = be.getBlockState().getBlock().getCloneItemStack(be.getBlockState(), null, client, PLATFORM, mc.player);
        MultiBufferSource.BufferSource items = new MultiBufferSource.BufferSource();
        ((SimpleCustomRenderer) IClientItemExtensions.of(picked)).getCustomRenderer()
                .renderByItem(picked, ItemDisplayContext.GUI, new PoseStack(), items, 0xF000F0, 0);
        List<BufferBuilder.Vertex> item = vertices(items);
        assertEquals(4, item.size());
        // Corner 2 keeps its model x of 0.25 here, unlike the placed block where facing, rotation
        // and offset moved it.
        assertEquals(0.25, item.get(2).x, 1e-4);
        assertPainted(red, item.get(2).color);
    }

    private AABB selection() {
        // The outline key is found by its class's simple name, since the test has no direct
        // reference to its type.
        Object key = Outliner.getInstance().getOutlines().keySet().stream()
                .filter(k -> k.getClass().getSimpleName().equals("DynamicProtectionSelectionKey")).findFirst().orElse(null);
        if (key == null) return null;
        // The chasing outline's target is its final box, not the box currently easing toward it,
        // so the result does not depend on animation timing.
        AABB bounds = ((ChasingAABBOutline) Outliner.getInstance().getOutlines().get(key).getOutline()).getTarget();
        // Removing the outline means the next call only sees one created afterwards; null means
        // none was present.
        Outliner.getInstance().remove(key);
        return bounds;
    }

    private void aim(double u, double v, Direction face) {
        // u runs along x and v along z, and the hit point sits 0.375 above the platform's base.
        mc.hitResult = new BlockHitResult(new Vec3(PLATFORM.getX() + u, PLATFORM.getY() + 0.375, PLATFORM.getZ() + v), face, PLATFORM, false);
    }

    @Test
    void holdingAProfileOutlinesTheSectionItWouldFill() {
        platform(Direction.UP, 0, server -> server.setSlotElement(0, DynamicProtectionElement.SNOW));
        // Discards any outline left over so the assertion below only sees one created after the
        // aim.
        selection();
        mc.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(CreateArmoredConstructs.DYNAMIC_PROTECTION_ELEMENT_SNOW.get()));
        // Slot 5 (u 0.25..0.5, v 0.5..1), lifted an eighth of a block off the face.
        aim(0.375, 0.75, Direction.UP);
        ArconTestHost.boot().tick(1);
        // x 3060.25..3060.5 and z 0.5..1.0 are slot 5's u and v ranges; the top at 101.5 is the
        // platform y plus 0.375 plus the eighth-block lift, with the box 0.1875 deep.
        assertEquals(new AABB(3060.25, 101.3125, 0.5, 3060.5, 101.5, 1.0), selection());
        RenderHighlightEvent.Block highlight = new RenderHighlightEvent.Block(new Camera(), (BlockHitResult) mc.hitResult, new PoseStack(),
                new MultiBufferSource.BufferSource());
        // The canceled highlight event shows the vanilla block outline is suppressed while a
        // section outline is shown.
        assertTrue(NeoForge.EVENT_BUS.post(highlight).isCanceled());
        // Nothing on the back face, or with a profile the platform refuses.
        aim(0.375, 0.75, Direction.DOWN);
        ArconTestHost.boot().tick(1);
        mc.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(CreateArmoredConstructs.DYNAMIC_PROTECTION_ARAT_1.get()));
        aim(0.375, 0.75, Direction.UP);
        ArconTestHost.boot().tick(1);
        assertEquals(null, selection());
        assertFalse(NeoForge.EVENT_BUS.post(new RenderHighlightEvent.Block(new Camera(), (BlockHitResult) mc.hitResult, new PoseStack(),
                new MultiBufferSource.BufferSource())).isCanceled());
    }

    /** Draws one frame's ghost and gives its x and z extent and its alpha. */
    private double[] ghost() {
        // The ghost is drawn into the client's shared buffer source; clearing its drawn record
        // keeps earlier frames' vertices out of the measurement.
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        buffers.drawn.clear();
        // The ghost is drawn for the after-translucent-blocks stage, so that is the stage posted.
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS, mc.levelRenderer,
                new PoseStack(), new Matrix4f(), new Matrix4f(), 0, mc.getTimer(), new Camera()));
        List<BufferBuilder.Vertex> v = vertices(buffers);
        double minX = v.stream().mapToDouble(p -> p.x).min().orElseThrow(), maxX = v.stream().mapToDouble(p -> p.x).max().orElseThrow();
        double minZ = v.stream().mapToDouble(p -> p.z).min().orElseThrow(), maxZ = v.stream().mapToDouble(p -> p.z).max().orElseThrow();
        // orElseThrow fails the test if nothing was drawn; alpha is the first vertex's top byte,
        // read with an unsigned shift.
        return new double[] {maxX - minX, maxZ - minZ, v.get(0).color >>> 24};
    }

    @Test
    void rotateKeyTurnsTheHeldPlatformsGhost() {
        // The held platform is aimed at the top face of a stone two blocks east and one down,
        // clear of the test platform.
        BlockPos support = PLATFORM.east(2).below();
        level.setBlock(support, Blocks.STONE.defaultBlockState(), 3);
        ArconTestHost.boot().tick(1);
        // A base quad one block by half a block, so the ghost's x and z extents differ and show
        // which way it faces.
        bake("block/dynamic_protection_platform_1x4_base", new double[][] {{0, 0.1875, 0}, {0, 0.1875, 0.5}, {1, 0.1875, 0.5}, {1, 0.1875, 0}});
        mc.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(CreateArmoredConstructs.DYNAMIC_PROTECTION_PLATFORM_1X4_ITEM.get()));
        mc.hitResult = new BlockHitResult(new Vec3(support.getX() + 0.5, support.getY() + 1, support.getZ() + 0.25), Direction.UP, support, false);
        try {
            double[] flat = ghost();
            // Extents of 0.9 and 0.45 are the quad's 1 and 0.5 scaled by 0.9.
            assertEquals(0.9, flat[0], 1e-3);
            assertEquals(0.45, flat[1], 1e-3);
            // Alpha must stay in this range out of 255, so the ghost is translucent whatever phase
            // its pulse is in.
            assertTrue(flat[2] >= 60 && flat[2] <= 145, "pulsing see-through alpha " + flat[2]);
            // Holding the key for one tick sends one rotation; the server then holds a pending
            // quarter-turn count of 1 for this player.
            ArconKeybindings.ROTATE.setDown(true);
            ArconTestHost.boot().tick(1);
            ArconKeybindings.ROTATE.setDown(false);
            assertEquals(1, PendingRotations.get(ArconTestHost.boot().serverPlayer().getUUID()));
            // The ghost eases toward the quarter turn frame by frame.
            double[] turned = ghost();
            // One frame after the turn, the width is neither the start nor the end value, so the
            // ghost eases instead of snapping.
            assertTrue(Math.abs(turned[0] - 0.9) > 1e-3 && Math.abs(turned[0] - 0.45) > 1e-3, "easing " + turned[0]);
            // Sixty more frames let the easing settle, after which the swapped extents show a full
            // quarter turn.
            for (int frame = 0; frame < 60; frame++) turned = ghost();
            assertEquals(0.45, turned[0], 1e-3);
            assertEquals(0.9, turned[1], 1e-3);
        } finally {
            // Runs even when an assertion fails, resetting the client's rotation and sending 0 to
            // the server so later tests start unturned.
            ClientRotationState.reset();
            PacketDistributor.sendToServer(new SetRotationPayload(0));
        }
    }

    @Test
    void gogglesNameTheHoveredSection() {
        // Slot index 5 is filled, and the aim below hits slot 5's area, which the tooltip names as
        // section 6.
        DynamicProtectionBlockEntity be = platform(Direction.UP, 0, server -> server.setSlotElement(5, DynamicProtectionElement.SNOW));
        aim(0.375, 0.75, Direction.UP);
        List<Component> lines = new ArrayList<>();
        // addToGoggleTooltip returns true when it added lines; the checks match substrings of the
        // rendered strings.
        assertTrue(be.addToGoggleTooltip(lines, false));
        List<String> text = lines.stream().map(Component::getString).toList();
        assertTrue(text.stream().anyMatch(t -> t.contains("current_section[6]") && t.contains("section_ready")), text.toString());
        assertTrue(text.stream().anyMatch(t -> t.contains("sections[1, 8]")), text.toString());
        // Aimed elsewhere, no section is named.
        mc.hitResult = new BlockHitResult(Vec3.ZERO, Direction.UP, BlockPos.ZERO, false);
        lines.clear();
        be.addToGoggleTooltip(lines, false);
        assertFalse(lines.stream().anyMatch(l -> l.getString().contains("current_section")));
    }
}
