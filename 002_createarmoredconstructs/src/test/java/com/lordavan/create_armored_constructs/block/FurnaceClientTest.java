/*
 * The furnace on the client: the controller's renderer draws the door frame, swings the leaves with
 * the synced door state and shows the fire while lit; loose casings take the model of their
 * connection (Create's model swapper wraps them at bake time); a wrench aimed at a loose build
 * outlines the would-be furnace. Models are one-quad markers registered under the ids the code asks for.
 */
package com.lordavan.create_armored_constructs.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.lordavan.create_armored_constructs.CreateArmoredConstructs;
import com.lordavan.create_armored_constructs.advancement.ArconAdvancements;
import com.lordavan.create_armored_constructs.support.ArconTestHost;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.simibubi.create.AllItems;
import com.simibubi.create.CreateClient;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.createmod.catnip.outliner.ChasingAABBOutline;
import net.createmod.catnip.outliner.Outliner;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.client.resources.model.SimpleBakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInLauncher;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The tests form or place furnace blocks on the server, tick so the client level receives them,
 * and then inspect the client's renderer, baked models and outliner. The shared models are swapped
 * for one-point markers, so each drawn model can be identified by where its single point lands.
 */
class FurnaceClientTest {
    private static ServerLevel level;
    private static ClientLevel client;
    private static ModelManager models;
    /**
     * This maps each model location that marker overwrote to the model that was there before.
     * putIfAbsent keeps the first original, so calling marker twice on one id still restores the
     * real model.
     */
    private final Map<ModelResourceLocation, BakedModel> replaced = new HashMap<>();

    @BeforeAll
    static void boot() {
        level = ArconTestHost.boot().level();
        client = ArconTestHost.boot().clientLevel();
        models = Minecraft.getInstance().getModelManager();
    }

    /** A 3 deep, 3 high, 2 wide build of loose furnace blocks at origin, wrenched on its west face. */
    private static void formFurnace(BlockPos origin) {
        // The build is formed as in the assembly test, through the wrench on the origin's west
        // face. The advancement is then revoked so it does not carry into other tests.
        for (BlockPos pos : BlockPos.betweenClosed(origin, origin.offset(2, 2, 1)))
            level.setBlock(pos, CreateArmoredConstructs.FURNACE_MULTIBLOCK.get().defaultBlockState(), 3);
        ServerPlayer player = ArconTestHost.boot().serverPlayer();
        ItemStack held = player.getMainHandItem();
        player.setItemInHand(InteractionHand.MAIN_HAND, AllItems.WRENCH.asStack());
        player.gameMode.useItemOn(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(origin), Direction.WEST, origin, false));
        player.setItemInHand(InteractionHand.MAIN_HAND, held);
        player.getAdvancements().revoke(player.server.getAdvancements().get(ArconAdvancements.INDUSTRIAL_FURNACE), "assembled");
    }

    @AfterEach
    void putBackModels() {
        // After each test, every overwritten model is written back into the manager's map, so
        // later tests and other classes see the real models.
        models.getModels().putAll(replaced);
    }

    /** Registers a model whose one quad sits at a single marker point (all four vertices). */
    private void marker(String path, float x, float y, float z) {
        // 32 ints are 4 vertices at a stride of 8. Slots 0 to 2 of each vertex hold x, y and z as
        // raw float bits, so all four vertices sit on the same point.
        int[] vertices = new int[32];
        for (int i = 0; i < 4; i++) {
            vertices[i * 8] = Float.floatToRawIntBits(x);
            vertices[i * 8 + 1] = Float.floatToRawIntBits(y);
            vertices[i * 8 + 2] = Float.floatToRawIntBits(z);
        }
        // The missing model's particle sprite is used as the quad's texture. Only positions and
        // light are checked, so the sprite does not matter.
        var sprite = models.getMissingModel().getParticleIcon();
        ModelResourceLocation location = ModelResourceLocation.standalone(ResourceLocation.fromNamespaceAndPath("arcon", path));
        // The original is saved before registering, so putBackModels can undo the swap.
        replaced.putIfAbsent(location, models.getModel(location));
        models.register(location, new SimpleBakedModel(List.of(new BakedQuad(vertices, 0, Direction.UP, sprite, true)),
                new EnumMap<>(Direction.class), true, true, true, sprite, ItemTransforms.NO_TRANSFORMS, ItemOverrides.EMPTY));
    }

    /** Collects the drawn vertices as {x, y, z, light}. */
    private static final class Recorder implements VertexConsumer {
        final List<float[]> vertices = new ArrayList<>();

        @Override public VertexConsumer addVertex(float x, float y, float z) { vertices.add(new float[] {x, y, z, 0}); return this; }
        @Override public VertexConsumer setColor(int r, int g, int b, int a) { return this; }
        @Override public VertexConsumer setUv(float u, float v) { return this; }
        @Override public VertexConsumer setUv1(int u, int v) { return this; }
        /**
         * The two light halves are packed as u | v << 16 and stored as a float. That is why the
         * tests compare against light values cast to float.
         */
        @Override public VertexConsumer setUv2(int u, int v) { vertices.get(vertices.size() - 1)[3] = u | v << 16; return this; }
        @Override public VertexConsumer setNormal(float x, float y, float z) { return this; }

        /** The distinct points drawn, rounded to 1/1000. */
        List<List<Float>> points() {
            return vertices.stream().map(v -> List.of(round(v[0]), round(v[1]), round(v[2]), v[3])).distinct().toList();
        }
    }

    /**
     * For example, 0.4979 × 1000 = 497.9, which rounds to 498 and gives 0.498.
     */
    private static float round(float value) {
        return Math.round(value * 1000) / 1000F;
    }

    /**
     * The renderer gets partial tick 1.0, an identity PoseStack, the recorder for every render
     * type, and packed light 0. The expected light in the tests is the level's own light, so the
     * renderer must look light up itself.
     */
    private static List<List<Float>> render(FurnaceMultiblockBlockEntity furnace) {
        Recorder recorder = new Recorder();
        Minecraft.getInstance().getBlockEntityRenderDispatcher().getRenderer(furnace)
                .render(furnace, 1.0F, new PoseStack(), type -> recorder, 0, OverlayTexture.NO_OVERLAY);
        return recorder.points();
    }

    @Test
    void theRendererSwingsTheLeavesWithTheDoorStateAndShowsTheFireWhileLit() {
        BlockPos origin = new BlockPos(5210, 80, 10);
        formFurnace(origin);
        // One tick lets the client level receive the block entities formed on the server.
        StandInLauncher.tick(1);
        var furnace = (FurnaceMultiblockBlockEntity) client.getBlockEntity(origin);
        marker("block/industrial_furnace_door_static", 0, 2, 0);
        marker("block/industrial_furnace_door_left", -0.627F, 1, 0.625F);
        marker("block/industrial_furnace_door_right", -0.627F, 1, 0.375F);
        marker("block/industrial_furnace_fire", 0.25F, 0.5F, 1);
        // This is the level light at the cell in front of the door and one block up. The
        // closed-state points are expected to carry exactly this value.
        float light = (float) net.minecraft.client.renderer.LevelRenderer.getLightColor(client, origin.west().above());

        // Closed, every point is shifted by (+0.498, 0, +0.5). For example, the static marker (0,
        // 2, 0) lands at (0.498, 2, 0.5), and the left leaf (-0.627, 1, 0.625) lands at (-0.129,
        // 1, 1.125). No fire point is drawn while unlit.
        assertEquals(List.of(List.of(0.498F, 2F, 0.5F, light), List.of(-0.129F, 1F, 1.125F, light), List.of(-0.129F, 1F, 0.875F, light)),
                render(furnace));

        // The controller on the server starts its door cycle; 20 ticks on, before it closes again, the client's copy
        // has the door open: each leaf has turned (all but a thousandth of) 45 degrees about its hinge, out of the
        // front; the fire glows.
        var server = (FurnaceMultiblockBlockEntity) level.getBlockEntity(origin);
        // The server's own update tag is reused with only MachineState changed. Loading it back
        // puts the controller into OPENING, and sendBlockUpdated pushes the new state to the
        // client.
        CompoundTag opening = server.getUpdateTag(level.registryAccess());
        opening.putString("MachineState", "OPENING");
        server.loadWithComponents(opening, level.registryAccess());
        level.sendBlockUpdated(origin, server.getBlockState(), server.getBlockState(), 2);
        StandInLauncher.tick(20);
        // The static marker has not moved. The fire marker (0.25, 0.5, 1) gets the same shift, to
        // (0.748, 0.5, 1.5), and is drawn at FULL_BRIGHT rather than level light.
        assertEquals(List.of(List.of(0.498F, 2F, 0.5F, light), List.of(-0.835F, 1F, 0.833F, light), List.of(-0.835F, 1F, 1.167F, light),
                List.of(0.748F, 0.5F, 1.5F, (float) LightTexture.FULL_BRIGHT)), render(furnace));

        // A part that is not the controller draws nothing.
        assertEquals(List.of(), render((FurnaceMultiblockBlockEntity) client.getBlockEntity(origin.above())));
    }

    @Test
    void looseCasingsTakeTheModelOfTheirConnectionAndFormedOnesKeepTheirOwn() {
        BlockPos left = new BlockPos(5230, 80, 10);
        BlockState loose = CreateArmoredConstructs.FURNACE_MULTIBLOCK.get().defaultBlockState();
        // Flag 2 only sends the change to clients. The two loose blocks sit side by side along x,
        // and the tick lets the client see both.
        level.setBlock(left, loose, 2);
        level.setBlock(left.east(), loose, 2);
        StandInLauncher.tick(1);
        marker("block/furnace_casing_1_0_0", 0.1F, 0, 0);
        marker("block/furnace_casing_2_0_0", 0.2F, 0, 0);
        // The model for the loose state is the wrapped one. Its getModelData works out
        // per-position data from the client level, and getQuads with that data must equal the
        // quads of the marker registered under the matching id.
        BakedModel model = Minecraft.getInstance().getBlockRenderer().getBlockModelShaper().getBlockModel(loose);

        for (BlockPos pos : List.of(left, left.east())) {
            ModelData data = model.getModelData(client, pos, loose, ModelData.EMPTY);
            // The west block is expected to use the _1_0_0 casing and its east neighbour the
            // _2_0_0 casing.
            String path = pos.equals(left) ? "block/furnace_casing_1_0_0" : "block/furnace_casing_2_0_0";
            assertEquals(models.getModel(ModelResourceLocation.standalone(ResourceLocation.fromNamespaceAndPath("arcon", path)))
                    .getQuads(loose, null, RandomSource.create()), model.getQuads(loose, null, RandomSource.create(), data, null));
        }
        BlockState formed = loose.setValue(FurnaceMultiblockBlock.FORMED, true);
        level.setBlock(left, formed, 2);
        StandInLauncher.tick(1);
        BakedModel formedModel = Minecraft.getInstance().getBlockRenderer().getBlockModelShaper().getBlockModel(formed);
        // Once FORMED is set, the wrapper yields no quads at that position, whatever the
        // neighbours are.
        assertEquals(List.of(), formedModel.getQuads(formed, null, RandomSource.create(), formedModel.getModelData(client, left, formed, ModelData.EMPTY), null));
    }

    @Test
    void aWrenchAimedAtALooseBuildOutlinesTheWouldBeFurnace() {
        BlockPos origin = new BlockPos(5250, 80, 10);
        BlockState loose = CreateArmoredConstructs.FURNACE_MULTIBLOCK.get().defaultBlockState();
        // All 18 cells are placed loose, with no wrench use, so nothing is formed.
        for (BlockPos pos : BlockPos.betweenClosed(origin, origin.offset(2, 2, 1))) level.setBlock(pos, loose, 2);
        Minecraft mc = Minecraft.getInstance();
        // The client's aim and held item are saved, so the finally block can restore them even
        // when an assertion fails.
        HitResult aimed = mc.hitResult;
        ItemStack held = mc.player.getMainHandItem();
        mc.player.setItemInHand(InteractionHand.MAIN_HAND, AllItems.WRENCH.asStack());
        String key = "arcon:industrial_furnace_assembly";
        try {
            // Aiming at the west face of (0, 1, 0) and ticking once lets the client's wrench
            // handling create or refresh the outline under the key.
            mc.hitResult = new BlockHitResult(Vec3.atCenterOf(origin.above()), Direction.WEST, origin.above(), false);
            StandInLauncher.tick(1);
            var outline = (ChasingAABBOutline) Outliner.getInstance().getOutlines().get(key).getOutline();
            // The target is the 3 × 3 × 2 box, extended a quarter block out of the west front and
            // inflated by 1/64 on every side. For example, x runs from origin.x − 0.25 − 1/64 to
            // origin.x + 3 + 1/64.
            assertEquals(new AABB(origin.getX() - 0.25, origin.getY(), origin.getZ(), origin.getX() + 3, origin.getY() + 3, origin.getZ() + 2)
                    .inflate(1 / 64D), outline.getTarget());
            // The second line of the hover tip carries the assembly prompt.
            assertEquals("message.arcon.assemble_industrial_furnace", CreateClient.VALUE_SETTINGS_HANDLER.getLastHoverTip().get(1).getTranslationKey());

            // No unformed controller behind the face: no outline.
            Outliner.getInstance().remove(key);
            // This removes the far top corner (2, 2, 1) while the aim stays on the same face.
            level.setBlock(origin.offset(2, 2, 1), net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), 2);
            StandInLauncher.tick(1);
            assertNull(Outliner.getInstance().getOutlines().get(key));
        } finally {
            // Aim, held item and outline are restored even if an assertion fails, because
            // Minecraft and the outliner are shared by later tests.
            mc.hitResult = aimed;
            mc.player.setItemInHand(InteractionHand.MAIN_HAND, held);
            Outliner.getInstance().remove(key);
        }
    }
}
