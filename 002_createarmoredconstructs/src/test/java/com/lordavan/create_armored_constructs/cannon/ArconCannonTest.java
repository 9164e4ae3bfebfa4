/*
 * Part 001's Arcon cannon content as a player places it and CBC uses it: the barrel section snaps
 * its bore to an adjacent Arcon cannon block, the BOPS shell fires as an AP shell with its munition
 * handler from common setup and renders its display block, and the breech renderer slides the
 * breechblock as the breech opens.
 */
package com.lordavan.create_armored_constructs.cannon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lordavan.create_armored_constructs.client.ArconBarrelSectionBlockEntityRenderer;
import com.lordavan.create_armored_constructs.client.ArconBlockPartials;
import com.lordavan.create_armored_constructs.support.ArconTestHost;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.SimpleBakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import rbasamoyai.createbigcannons.cannons.big_cannons.breeches.quickfiring_breech.QuickfiringBreechBlock;
import rbasamoyai.createbigcannons.cannons.big_cannons.breeches.quickfiring_breech.QuickfiringBreechBlockEntity;
import rbasamoyai.createbigcannons.cannons.big_cannons.material.BigCannonMaterial;
import rbasamoyai.createbigcannons.cannons.big_cannons.material.BigCannonMaterialProperties;
import rbasamoyai.createbigcannons.index.CBCMunitionPropertiesHandlers;
import rbasamoyai.createbigcannons.munitions.big_cannon.BigCannonProjectileRenderer;
import rbasamoyai.createbigcannons.munitions.big_cannon.FuzedBlockEntity;
import rbasamoyai.createbigcannons.munitions.big_cannon.ap_shell.APShellProjectile;
import rbasamoyai.createbigcannons.munitions.config.MunitionPropertiesHandler;

/**
 * Exercises Arcon cannon content through the same calls a player and CBC make. place() has the
 * shared server player use an item on a block face with a chosen yaw and returns the neighbouring
 * position where the block goes; the tests then read back block states, the projectile a shell
 * block creates, the material found under arcon:arcon, the renderer registered for the projectile,
 * and the vertex z values the breech renderer emits. The render test swaps the breechblock partial
 * model for a single known quad and restores the original in finally. Each test works at its own
 * coordinates on a stone floor it places.
 */
class ArconCannonTest {
    private static ServerLevel level;
    private static ServerPlayer player;

    @BeforeAll
    static void boot() {
        level = ArconTestHost.boot().level();
        player = ArconTestHost.boot().serverPlayer();
    }

    /** The player, looking the given way, uses the item on a face of the block at pos; hand and look are put back. */
    private static BlockPos place(ItemStack item, BlockPos pos, Direction face, float yRot) {
        // The held item and yaw are saved and put back in finally, even if useItemOn throws.
        ItemStack held = player.getMainHandItem();
        float look = player.getYRot();
        player.setItemInHand(InteractionHand.MAIN_HAND, item);
        player.setYRot(yRot);
        try {
            player.gameMode.useItemOn(player, level, item, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(pos), face, pos, false));
            // Returns the neighbour on the clicked face whether or not the placement succeeded;
            // tests assert on the block found there.
            return pos.relative(face);
        } finally {
            player.setItemInHand(InteractionHand.MAIN_HAND, held);
            player.setYRot(look);
        }
    }

    private static ItemStack stack(net.neoforged.neoforge.registries.DeferredItem<?> item) {
        return new ItemStack(item.get());
    }

    @Test
    void theBarrelSectionSnapsItsBoreToAnAdjacentArconCannonBlockElseFollowsTheLook() {
        BlockPos floor = new BlockPos(5310, 80, 10);
        level.setBlock(floor, Blocks.STONE.defaultBlockState(), 3);
        BlockPos barrel = place(stack(ArconCannonBlocks.ARCON_CANNON_BARREL_ITEM), floor, Direction.UP, 0);
        assertEquals(ArconCannonBlocks.ARCON_CANNON_BARREL.get(), level.getBlockState(barrel).getBlock());

        // Placed against the barrel's east face, the section takes FACING east and AXIS false.
        BlockState beside = level.getBlockState(place(stack(ArconCannonBlocks.ARCON_BARREL_SECTION_ITEM), barrel, Direction.EAST, 0));
        assertEquals(Direction.EAST, beside.getValue(BlockStateProperties.FACING));
        assertFalse(beside.getValue(QuickfiringBreechBlock.AXIS));
        // Three blocks west of the barrel, so no Arcon cannon block touches the next placement.
        BlockPos lone = floor.west(3);
        level.setBlock(lone, Blocks.STONE.defaultBlockState(), 3);
        // Yaw 180 looks north; with nothing to snap to, the section faces south, against the look,
        // and AXIS is true.
        BlockState alone = level.getBlockState(place(stack(ArconCannonBlocks.ARCON_BARREL_SECTION_ITEM), lone, Direction.UP, 180));
        assertEquals(Direction.SOUTH, alone.getValue(BlockStateProperties.FACING), "no cannon beside it: against the look (north)");
        assertTrue(alone.getValue(QuickfiringBreechBlock.AXIS));
        // On the barrel's top face the bore snaps upward.
        BlockState onTop = level.getBlockState(place(stack(ArconCannonBlocks.ARCON_BARREL_SECTION_ITEM), barrel, Direction.UP, 0));
        assertEquals(Direction.UP, onTop.getValue(BlockStateProperties.FACING));

        // Looking the material up by name returns the very same ARCON instance.
        BigCannonMaterial arcon = BigCannonMaterial.fromName(ResourceLocation.fromNamespaceAndPath("arcon", "arcon"));
        assertSame(ArconCannonMaterial.ARCON, arcon);
        assertEquals(BigCannonMaterialProperties.FailureMode.FRAGMENT, arcon.failureMode());
        assertTrue(arcon.isWeldable());
        assertEquals(100, arcon.maxSafePropellantStress());
    }

    @Test
    void theBopsShellFiresAsAnApShellAndRendersItsDisplayBlock() {
        BlockPos floor = new BlockPos(5330, 80, 10);
        level.setBlock(floor, Blocks.STONE.defaultBlockState(), 3);
        BlockPos shell = place(stack(ArconCannonBlocks.BOPS_ITEM), floor, Direction.UP, 0);
        var block = assertInstanceOf(ArconBopsShellBlock.class, level.getBlockState(shell).getBlock());
        // A CBC FuzedBlockEntity, but registered under the mod's own block entity type.
        assertEquals(ArconCannonBlockEntities.ARCON_FUZED_BLOCK.get(), assertInstanceOf(FuzedBlockEntity.class, level.getBlockEntity(shell)).getType());

        // The shell block hands CBC a projectile declared as an AP shell, which is the Arcon
        // subclass.
        APShellProjectile projectile = block.getProjectile(level);
        var bops = assertInstanceOf(ArconBopsProjectile.class, projectile);
        assertEquals(ArconEntityTypes.BOPS_PROJECTILE.get(), bops.getType());
        assertEquals(25F, bops.addedChargePower());
        assertEquals(0F, bops.minimumChargePower());
        assertFalse(bops.canSquib());
        // The munition handler is looked up by the projectile's entity type and must be CBC's
        // common shell handler.
        assertSame(CBCMunitionPropertiesHandlers.COMMON_SHELL_BIG_CANNON_PROJECTILE, MunitionPropertiesHandler.getProjectileHandler(bops.getType()));

        assertEquals(ArconCannonBlocks.BOPS_PROJECTILE_DISPLAY.get().defaultBlockState().setValue(BlockStateProperties.FACING, Direction.NORTH),
                bops.getRenderedBlockState());
        // Posting RegisterRenderers on the mod bus collects the renderer providers; a Context of
        // nulls is enough to construct the projectile's renderer here.
        var renderers = ArconTestHost.boot().modBus().post(new EntityRenderersEvent.RegisterRenderers());
        assertInstanceOf(BigCannonProjectileRenderer.class, renderers.getEntityRenderers().get(bops.getType()).create(
                new net.minecraft.client.renderer.entity.EntityRendererProvider.Context(null, null, null, null)));
    }

    @Test
    void theBreechRendererSlidesTheBreechblockAsTheBreechOpens() {
        var host = ArconTestHost.boot();
        var client = host.clientLevel();
        BlockPos pos = new BlockPos(5350, 80, 10);
        // Flag 2 sends the change to clients; facing UP, and one tick lets the client level get
        // the block entity.
        host.level().setBlock(pos, ArconCannonBlocks.ARCON_BARREL_SECTION.get().defaultBlockState().setValue(BlockStateProperties.FACING, Direction.UP), 2);
        host.tick(1);
        var breech = (QuickfiringBreechBlockEntity) client.getBlockEntity(pos);
        BakedModel baked = ArconBlockPartials.ARCON_BARREL_SECTION_BREECHBLOCK.get();
        var sprite = Minecraft.getInstance().getModelManager().getMissingModel().getParticleIcon();
        // Four vertices of 8 ints each, the BakedQuad vertex stride; only position is set, with x
        // and y at 0.5 and z at 1 for every vertex.
        int[] vertices = new int[32];
        for (int i = 0; i < 4; i++) {
            vertices[i * 8] = Float.floatToRawIntBits(0.5F);
            vertices[i * 8 + 1] = Float.floatToRawIntBits(0.5F);
            vertices[i * 8 + 2] = Float.floatToRawIntBits(1F);
        }
        // With this single-quad model the renderer's output is exactly 4 vertices, so moves of the
        // breechblock can be read off the z coordinate.
        ArconBlockPartials.ARCON_BARREL_SECTION_BREECHBLOCK.set(new SimpleBakedModel(List.of(new BakedQuad(vertices, -1, Direction.UP, sprite, true)),
                new EnumMap<>(Direction.class), true, true, true, sprite, ItemTransforms.NO_TRANSFORMS, ItemOverrides.EMPTY));
        try {
            var renderer = assertInstanceOf(ArconBarrelSectionBlockEntityRenderer.class,
                    Minecraft.getInstance().getBlockEntityRenderDispatcher().getRenderer(breech));
            // Closed, the quad is drawn where the model puts it, at z 1.
            assertEquals(1F, drawnZ(renderer, breech));
            breech.toggleOpening();
            breech.tick();
            breech.tick();
            // Fully open: the breechblock has slid back 8 pixels.
            assertEquals(0.5F, drawnZ(renderer, breech));
        } finally {
            // Restored so that other rendering keeps the real model.
            ArconBlockPartials.ARCON_BARREL_SECTION_BREECHBLOCK.set(baked);
        }
    }

    /**
     * Renders the breech once into a recorder that keeps only the z of each vertex; the count
     * check confirms exactly the one quad was drawn, and the first vertex's z is returned.
     */
    private static float drawnZ(ArconBarrelSectionBlockEntityRenderer renderer, QuickfiringBreechBlockEntity breech) {
        List<Float> z = new ArrayList<>();
        VertexConsumer recorder = new VertexConsumer() {
            @Override public VertexConsumer addVertex(float x, float y, float zz) { z.add(zz); return this; }
            @Override public VertexConsumer setColor(int r, int g, int b, int a) { return this; }
            @Override public VertexConsumer setUv(float u, float v) { return this; }
            @Override public VertexConsumer setUv1(int u, int v) { return this; }
            @Override public VertexConsumer setUv2(int u, int v) { return this; }
            @Override public VertexConsumer setNormal(float x, float y, float zz) { return this; }
        };
        // Partial tick 0, light 0, no overlay; every render type is served by the same recorder.
        renderer.render(breech, 0F, new PoseStack(), type -> recorder, 0, OverlayTexture.NO_OVERLAY);
        assertEquals(4, z.size());
        return z.get(0);
    }
}
