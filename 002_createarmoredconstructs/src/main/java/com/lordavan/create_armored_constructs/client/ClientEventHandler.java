/*
 * Runs the mod's client-side hooks. Each client tick drives the steel-seat helper, opens the armor
 * variant screen on an Alt press, outlines the aimed platform section, shows furnace assembly
 * hints while a wrench is held, outlines the power generator's selected blocks while its item is
 * held, ticks the thermal shader, and turns a rotate-key press into a quarter turn that is sent to
 * the server, and clears the tooltip of banner parts. Each frame it runs the thermal post-process
 * pass after the level and draws a pulsing translucent ghost of a held platform where it would be
 * placed, following sub-level transforms. The highlight hook and the selection outline both call
 * dynamicProtectionSectionBounds, so the vanilla outline is hidden exactly when the section box is
 * drawn. The two static flags hold the previous tick's key state, and ClientRotationState is
 * advanced on tick and eased on render.
 */
package com.lordavan.create_armored_constructs.client;

import com.lordavan.create_armored_constructs.CreateArmoredConstructs;
import com.lordavan.create_armored_constructs.armor.ArmorVariantSelection;
import com.lordavan.create_armored_constructs.block.FurnaceMultiblockBlock;
import com.lordavan.create_armored_constructs.block.FurnaceMultiblockLayout;
import com.lordavan.create_armored_constructs.block.PowerGeneratorBlockItem;
import com.lordavan.create_armored_constructs.client.armor.ArmorVariantScreen;
import com.lordavan.create_armored_constructs.client.shader.ThermalShaderManager;
import com.lordavan.create_armored_constructs.compat.sable.SableBridge;
import com.lordavan.create_armored_constructs.dynamicprotection.DynamicProtectionAttachment;
import com.lordavan.create_armored_constructs.dynamicprotection.DynamicProtectionData;
import com.lordavan.create_armored_constructs.dynamicprotection.SlotLayout;
import com.lordavan.create_armored_constructs.dynamicprotection.block.CompactDynamicProtectionBlock;
import com.lordavan.create_armored_constructs.dynamicprotection.block.CompactPlatformGeometry;
import com.lordavan.create_armored_constructs.dynamicprotection.block.DynamicProtectionBlock;
import com.lordavan.create_armored_constructs.dynamicprotection.block.DynamicProtectionBlockEntity;
import com.lordavan.create_armored_constructs.dynamicprotection.block.DynamicProtectionBlockItem;
import com.lordavan.create_armored_constructs.dynamicprotection.client.DynamicProtectionSectionModelBounds;
import com.lordavan.create_armored_constructs.item.BrandedTagData;
import com.lordavan.create_armored_constructs.network.SetRotationPayload;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.simibubi.create.AllKeys;
import com.simibubi.create.AllSpecialTextures;
import com.simibubi.create.CreateClient;
import com.simibubi.create.content.equipment.wrench.WrenchItem;

import java.util.List;

import net.createmod.catnip.outliner.Outliner;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RenderHighlightEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.model.data.ModelData;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;

/**
 * Client-side listeners: rotation keybind, ghost-preview and selection overlays,
 * tooltips and armor-variant/furnace hover handling.
 *
 * <p>{@link #rotateHeldLastTick} and {@link #armorAltHeldLastTick} are edge
 * detectors; {@link #clearWorldCaches} resets them.
 */
@EventBusSubscriber(modid = "arcon", value = Dist.CLIENT)
public final class ClientEventHandler {

    /** Previous-tick state of {@link ArconKeybindings#ROTATE}, for edge detection. */
    private static boolean rotateHeldLastTick = false;
    /**
     * Alt state from the previous tick, so the variant screen opens once per press and not on
     * every tick the key stays down.
     */
    private static boolean armorAltHeldLastTick = false;

    /**
     * A component-free record used as the outliner key, which keeps this outline's identity apart
     * from string keys such as the furnace one.
     */
    private record DynamicProtectionSelectionKey() { }

    private static final DynamicProtectionSelectionKey DYNAMIC_PROTECTION_SELECTION_KEY =
            new DynamicProtectionSelectionKey();

    private ClientEventHandler() {
    }

    /**
     * Clears both edge flags so no press state carries over between worlds; a key still held when
     * the next world starts counts as a fresh press on its first tick.
     */
    public static void clearWorldCaches() {
        rotateHeldLastTick = false;
        armorAltHeldLastTick = false;
    }

    @SubscribeEvent
    public static void onTooltip(ItemTooltipEvent event) {
        if (isBannerPart(event.getItemStack())) {
            event.getToolTip().clear();
            return;
        }
        // An empty manufacturer means the stack is unbranded, so no tooltip line is added.
        String manufacturer = BrandedTagData.manufacturer(event.getItemStack());
        if (!manufacturer.isEmpty()) {
            event.getToolTip().add(Component
                    .translatable("tooltip.arcon.manufacturer", manufacturer)
                    .withStyle(ChatFormatting.GRAY));
        }
    }

    private static boolean isHoldingPlatform(Minecraft mc) {
        return heldPlatformBlock(mc) != null || isHoldingKontaktPlatform(mc);
    }

    private static boolean isHoldingKontaktPlatform(final Minecraft mc) {
        if (mc.player == null) return false;
        ItemStack main = mc.player.getMainHandItem();
        ItemStack off = mc.player.getOffhandItem();
        return main.is(CreateArmoredConstructs.KONTAKT_1_PLATFORM_ITEM.get()) || off.is(CreateArmoredConstructs.KONTAKT_1_PLATFORM_ITEM.get());
    }

    @Nullable
    private static DynamicProtectionBlock heldPlatformBlock(Minecraft mc) {
        if (mc.player == null) return null;

        // The main hand is checked first, so its platform wins when both hands hold one; the item
        // must be a DynamicProtectionBlockItem whose block is a DynamicProtectionBlock.
        for (ItemStack stack : new ItemStack[]{mc.player.getMainHandItem(), mc.player.getOffhandItem()}) {
            if (stack.getItem() instanceof DynamicProtectionBlockItem item
                    && item.getBlock() instanceof DynamicProtectionBlock block) {
                return block;
            }
        }

        return null;
    }

    private static boolean isHoldingCreateWrench(Minecraft mc) {
        if (mc.player == null) return false;
        return mc.player.getMainHandItem().getItem() instanceof WrenchItem
                || mc.player.getOffhandItem().getItem() instanceof WrenchItem;
    }

    @Nullable
    private static BlockHitResult targetedDynamicProtectionPlatform(Minecraft mc) {
        if (mc.level == null || mc.player == null) return null;
        // A miss still arrives as a BlockHitResult, so the type check is what limits this to real
        // block hits.
        if (!(mc.hitResult instanceof BlockHitResult hit) || hit.getType() != HitResult.Type.BLOCK) return null;
        return mc.level.getBlockState(hit.getBlockPos()).getBlock() instanceof DynamicProtectionBlock ? hit : null;
    }

    @SubscribeEvent
    public static void onInteractionKey(InputEvent.InteractionKeyMappingTriggered event) {
        StructuralSteelSeatClient.intercept(event, Minecraft.getInstance());
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        ThermalShaderManager.get().tick();
        Minecraft mc = Minecraft.getInstance();
        // Every helper below reads mc.player or mc.level without its own null check, so this guard
        // must stay ahead of them.
        if (mc.level == null || mc.player == null) {
            return;
        }
        StructuralSteelSeatClient.tick(mc);
        handleArmorVariantMenu(mc);
        showDynamicProtectionSectionSelection(mc);
        showIndustrialFurnaceAssembly(mc);
        showPowerGeneratorLinks(mc);

        // When no platform is held, the flag is cleared, so a rotate key already down when a
        // platform is picked up rotates on that first tick.
        if (!isHoldingPlatform(mc)) {
            if (rotateHeldLastTick) {
                rotateHeldLastTick = false;
            }
            return;
        }

        // Rising edge only: a held key gives one step. For example, rotation 3 becomes 0 while the
        // target angle goes from 270 to 360, and the new index is sent to the server.
        boolean held = ArconKeybindings.ROTATE.isDown();
        if (held && !rotateHeldLastTick) {
            ClientRotationState.cycleClockwise();
            PacketDistributor.sendToServer(new SetRotationPayload(ClientRotationState.rotation));
        }
        // Updated only while a platform is held; the early return above handles the other case.
        rotateHeldLastTick = held;
    }

    /**
     * While a power generator item is held, outlines each block it has selected, coloured by its
     * distance to the aimed spot.
     */
    private static void showPowerGeneratorLinks(Minecraft mc) {
        ItemStack main = mc.player.getMainHandItem();
        ItemStack off = mc.player.getOffhandItem();
        ItemStack genStack = ItemStack.EMPTY;

        if (main.is(CreateArmoredConstructs.POWER_GENERATOR_ITEM.get())) {
            genStack = main;
        } else if (off.is(CreateArmoredConstructs.POWER_GENERATOR_ITEM.get())) {
            genStack = off;
        }

        if (!genStack.isEmpty()) {
            List<BlockPos> selectedList = PowerGeneratorBlockItem.getSelectedBlocks(genStack);
            if (!selectedList.isEmpty()) {
                BlockPos targetPos = null;
                HitResult hit = mc.hitResult;
                
                if (hit instanceof BlockHitResult bhr && bhr.getType() == HitResult.Type.BLOCK) {
                    targetPos = bhr.getBlockPos().relative(bhr.getDirection());
                } else {
                    targetPos = mc.player.blockPosition(); 
                }
                
                int index = 0;
                for (BlockPos selectedPos : selectedList) {
                    Vec3 selectedWorld = SableBridge.projectOutOfSubLevel(mc.level, Vec3.atCenterOf(selectedPos));
                    Vec3 targetWorld = SableBridge.projectOutOfSubLevel(mc.level, Vec3.atCenterOf(targetPos));
                    
                    double distance = selectedWorld.distanceTo(targetWorld);
                    int color = 0xFFCB74; 
                    if (distance > 15) {
                        color = 0xFF7F00; // Orange warning
                        if (distance > 20) {
                            color = 0xFF3333; // Red danger
                        }
                    }

                    AABB aabb = new AABB(selectedPos);
                    Outliner.getInstance().showAABB("arcon_generator_link_" + index, aabb)
                            .colored(color)
                            .lineWidth(1/16f);
                    index++;
                }
            }
        }
    }

    private static void handleArmorVariantMenu(Minecraft minecraft) {
        boolean altDown = AllKeys.altDown();
        // Opens only on the Alt rising edge with no screen open, and the main hand takes
        // precedence. The flag below is updated even while a screen is open, so Alt held while a
        // screen closes does not reopen it.
        if (altDown && !armorAltHeldLastTick && minecraft.screen == null) {
            ItemStack main = minecraft.player.getMainHandItem();
            ItemStack off = minecraft.player.getOffhandItem();
            if (ArmorVariantSelection.isArmor(main)) {
                ArmorVariantScreen.open(InteractionHand.MAIN_HAND, main);
            } else if (ArmorVariantSelection.isArmor(off)) {
                ArmorVariantScreen.open(InteractionHand.OFF_HAND, off);
            }
        }
        armorAltHeldLastTick = altDown;
    }

    private static void showIndustrialFurnaceAssembly(Minecraft mc) {
        if (!isHoldingCreateWrench(mc) || !(mc.hitResult instanceof BlockHitResult hit)
                || hit.getType() != HitResult.Type.BLOCK) {
            return;
        }

        BlockState state = mc.level.getBlockState(hit.getBlockPos());
        if (!(state.getBlock() instanceof FurnaceMultiblockBlock)) {
            return;
        }

        // A formed furnace gets only the disassemble hint and no outline.
        if (state.getValue(FurnaceMultiblockBlock.FORMED)) {
            CreateClient.VALUE_SETTINGS_HANDLER.showHoverTip(List.of(
                    Component.translatable("message.arcon.industrial_furnace").withStyle(ChatFormatting.GOLD),
                    Component.translatable("message.arcon.disassemble_industrial_furnace")
            ));
            return;
        }

        // The lookup starts from the clicked block and face; null means no unformed controller was
        // found, so no outline or hint is shown.
        BlockPos controller = FurnaceMultiblockBlock.findUnformedController(mc.level, hit.getBlockPos(), hit.getDirection());
        if (controller == null) {
            return;
        }

        Direction front = hit.getDirection();
        // Inflated by 1/64 block so the outline lines sit just outside the block faces.
        AABB bounds = FurnaceMultiblockLayout.renderBounds(
                        controller, front, FurnaceMultiblockLayout.localParts(mc.level)
                )
                .inflate(1.0 / 64.0);
        Outliner.getInstance()
                .chaseAABB("arcon:industrial_furnace_assembly", bounds)
                .colored(0xD7B35A)
                .lineWidth(1.0F / 16.0F);
        CreateClient.VALUE_SETTINGS_HANDLER.showHoverTip(List.of(
                Component.translatable("message.arcon.industrial_furnace").withStyle(ChatFormatting.GOLD),
                Component.translatable("message.arcon.assemble_industrial_furnace")
        ));
    }

    /**
     * Hides the vanilla block outline of a dynamic-protection platform whenever
     * the section selection outline is drawn for the targeted spot instead.
     */
    @SubscribeEvent
    public static void onRenderBlockHighlight(RenderHighlightEvent.Block event) {
        // Only block hits are checked here, and the state comes from mc.level.
        if (!(event.getTarget() instanceof BlockHitResult hit)) return;

        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;

        BlockPos pos = hit.getBlockPos();
        BlockState state = mc.level.getBlockState(pos);
        if (!(state.getBlock() instanceof DynamicProtectionBlock)) return;

        if (dynamicProtectionSectionBounds(mc, hit) != null) {
            event.setCanceled(true);
        }
    }

    @Nullable
    private static DynamicProtectionData.DynamicProtectionProfileSpec heldDynamicProtectionProfile(Minecraft minecraft) {
        if (minecraft.player == null) return null;

        // The main-hand profile wins; the offhand is consulted only when the main hand holds none.
        DynamicProtectionData.DynamicProtectionProfileSpec main =
                DynamicProtectionData.getProtectionProfile(minecraft.player.getMainHandItem());
        if (main != null) {
            return main;
        }

        return DynamicProtectionData.getProtectionProfile(minecraft.player.getOffhandItem());
    }

    /**
     * Outlines the platform section the player is aiming at while holding a
     * protection profile that fits there, nudged outward along the platform's
     * facing and drawn with a checkered face texture.
     */
    private static void showDynamicProtectionSectionSelection(Minecraft minecraft) {
        // Runs every tick. When any check fails, no chaseAABB call is made for the key that tick.
        BlockHitResult hit = targetedDynamicProtectionPlatform(minecraft);
        if (hit == null || minecraft.level == null) return;

        AABB bounds = dynamicProtectionSectionBounds(minecraft, hit);
        if (bounds == null) return;

        BlockState state = minecraft.level.getBlockState(hit.getBlockPos());
        Direction facing = state.getValue(DynamicProtectionBlock.FACING);
        // Shifted one eighth of a block along the facing; a platform facing UP raises the box by
        // 0.125.
        bounds = bounds.move(
                facing.getStepX() * 0.125,
                facing.getStepY() * 0.125,
                facing.getStepZ() * 0.125
        );
        // A platform inside a sub-level needs the sub-level transform, so the outliner is told per
        // key whether to apply it.
        boolean isSublevel = SableBridge.getContainingSubLevel(minecraft.level, hit.getBlockPos()) != null;
        Outliner.getInstance()
                .chaseAABB(DYNAMIC_PROTECTION_SELECTION_KEY, bounds)
                .colored(0xDDDDDD)
                .withFaceTexture(AllSpecialTextures.CUTOUT_CHECKERED)
                .lineWidth(1.0F / 25.0F);
        SableCreateOutliner.useSublevelTransform(DYNAMIC_PROTECTION_SELECTION_KEY, isSublevel);
    }

    @Nullable
    private static AABB dynamicProtectionSectionBounds(Minecraft minecraft, BlockHitResult hit) {
        if (minecraft.level == null) return null;

        // Without a platform block entity there are no parts or slots to select.
        if (!(minecraft.level.getBlockEntity(hit.getBlockPos()) instanceof DynamicProtectionBlockEntity platform)) {
            return null;
        }

        BlockState state = minecraft.level.getBlockState(hit.getBlockPos());
        // Hits on the back face, opposite the facing, never select a section.
        if (hit.getDirection() == state.getValue(DynamicProtectionBlock.FACING).getOpposite()) {
            return null;
        }

        DynamicProtectionData.DynamicProtectionProfileSpec profile = heldDynamicProtectionProfile(minecraft);
        if (profile == null) return null;
        // A negative part means the hit location lies on no part of the platform.
        int part = platform.impactPartAt(hit.getLocation());
        if (part < 0) return null;
        // Plain platforms check the profile for the whole block; compact ones check it for the
        // specific part that was hit.
        if (platform.compactGeometry() == null) {
            if (!platform.canUseProfile(profile.id())) return null;
        } else if (!platform.canUseCompactProfile(part, profile.id())) {
            return null;
        }

        // Maps the hit point into the platform's local frame, using its facing, rotation and
        // attachment offset, and then into a slot of the held profile's layout.
        int slotIndex = SlotLayout.hitToSlot(
                hit.getLocation(),
                hit.getBlockPos(),
                state.getValue(DynamicProtectionBlock.FACING),
                state.getValue(DynamicProtectionBlock.ROTATION),
                profile.slotLayout(),
                platform.getAttachmentOffset()
        );
        DynamicProtectionData.SlotSpec slot = profile.slotLayout().byIndex(slotIndex);
        if (slot == null) return null;
        // For compact platforms, the slot bit must be allowed for the part and not already set in
        // its mask. For example, slot 2 is bit 0b100: allowed 0b0110 with mask 0 passes, but mask
        // 0b0100 rejects it.
        if (platform.compactGeometry() != null
                && ((platform.compactAllowedSlots(part, profile) & (1 << slotIndex)) == 0
                        || (platform.compactMask(part) & (1 << slotIndex)) != 0)) {
            return null;
        }

        AABB modelBounds = DynamicProtectionSectionModelBounds.resolve(profile, slotIndex);
        if (modelBounds == null) return null;

        // The section box is built in block-local space and then moved by the block position into
        // world coordinates.
        return DynamicProtectionBlock.sectionSelectionAabb(state, modelBounds, platform.getAttachmentOffset())
                .move(hit.getBlockPos());
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // The thermal post-process pass runs once a frame, over the finished level.
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_LEVEL) {
            ThermalShaderManager.get().renderPostProcess(event.getPartialTick().getGameTimeDeltaPartialTick(true));
        }
        // Draws once per frame, after translucent blocks, so the ghost is layered over them.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;

        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) return;

        DynamicProtectionBlock heldPlatform = heldPlatformBlock(mc);
        if (heldPlatform == null) return;

        HitResult hit = mc.hitResult;
        if (hit == null || hit.getType() != HitResult.Type.BLOCK) return;
        
        BlockHitResult blockHit = (BlockHitResult) hit;
        
        Level queryWorld = mc.level;
        // When the hit block is inside a sub-level that is a Level, every later block query uses
        // that level, because the hit position is in its coordinates.
        Object sl = SableBridge.getContainingSubLevel(mc.level, blockHit.getBlockPos());
        if (sl instanceof Level actualSubLevel) {
            queryWorld = actualSubLevel;
        }

        BlockState targetState = queryWorld.getBlockState(blockHit.getBlockPos());
        // An existing platform as the target hides the preview, unless it is the same compact
        // block being held, in which case a part is being added to it.
        boolean clickedCompact = targetState.getBlock() == heldPlatform && heldPlatform instanceof CompactDynamicProtectionBlock;
        if (targetState.getBlock() instanceof DynamicProtectionBlock && !clickedCompact) {
            return;
        }

        // For a compact add, the face is the existing platform's facing and the target block
        // itself is reused; otherwise the ghost goes into the neighbour on the clicked face.
        Direction clickedFace = clickedCompact ? targetState.getValue(DynamicProtectionBlock.FACING) : blockHit.getDirection();
        BlockPos placePos = clickedCompact ? blockHit.getBlockPos() : blockHit.getBlockPos().relative(clickedFace);
        BlockPos supportPos = DynamicProtectionAttachment.supportPos(placePos, clickedFace);

        // No preview when the support block behind the placement is itself a platform.
        if (queryWorld.getBlockState(supportPos).getBlock() instanceof DynamicProtectionBlock) return;

        BlockState placeState = queryWorld.getBlockState(placePos);
        boolean addingPart = placeState.getBlock() == heldPlatform && heldPlatform instanceof CompactDynamicProtectionBlock;
        // The spot must be replaceable unless a part is being added to an existing compact block.
        if (!addingPart && !placeState.canBeReplaced()) return;

        CompactPlatformGeometry compact = heldPlatform instanceof CompactDynamicProtectionBlock block
                ? block.geometry()
                : null;
        // Stays -1 for non-compact platforms, where no part shift is applied.
        int previewPart = -1;
        if (compact != null) {
            // Adding a part uses the existing block's rotation and offset, so the cursor maps onto
            // its real layout; a new placement uses the player's chosen rotation.
            int rotation = addingPart ? placeState.getValue(DynamicProtectionBlock.ROTATION) : ClientRotationState.rotation;
            double offset = addingPart && queryWorld.getBlockEntity(placePos) instanceof DynamicProtectionBlockEntity be
                    ? be.getAttachmentOffset()
                    : DynamicProtectionAttachment.resolve(queryWorld, blockHit.getBlockPos(), clickedFace);
            float[] uv = SlotLayout.getLocalUV(blockHit.getLocation(), placePos, clickedFace, rotation, offset);
            previewPart = compact.partAt(uv[0], uv[1]);
            // The chosen part is already present, so there is nothing to preview.
            if (addingPart && queryWorld.getBlockEntity(placePos) instanceof DynamicProtectionBlockEntity be && be.hasCompactPart(previewPart)) {
                return;
            }
        }

        double attachmentOffset = addingPart && queryWorld.getBlockEntity(placePos) instanceof DynamicProtectionBlockEntity be
                ? be.getAttachmentOffset()
                : DynamicProtectionAttachment.resolve(queryWorld, blockHit.getBlockPos(), clickedFace);
        Vec3 attachmentOffsetVector = DynamicProtectionAttachment.offsetVector(clickedFace, attachmentOffset);

        float targetAngle = ClientRotationState.targetAngleDeg;
        float currentAngle = ClientRotationState.displayAngleDeg;
        // Eases 28% of the remaining gap per frame, so the speed depends on frame rate. For
        // example, with a target of 90 and a display of 0, the display goes to 25.2, then 43.3,
        // and snaps to the target once within 0.01.
        if (Math.abs(targetAngle - currentAngle) > 0.01f) {
            currentAngle += (targetAngle - currentAngle) * 0.28f;
            ClientRotationState.displayAngleDeg = currentAngle;
        } else {
            ClientRotationState.displayAngleDeg = targetAngle;
        }
        // Adding a part shows the existing block's fixed angle (rotation times 90) with no easing.
        float angle = addingPart ? placeState.getValue(DynamicProtectionBlock.ROTATION) * 90f : ClientRotationState.displayAngleDeg;

        PoseStack poseStack = event.getPoseStack();
        Camera cam = event.getCamera();
        // The pose stack is camera-relative, so every world position below has the camera position
        // subtracted.
        var camPos = cam.getPosition();

        poseStack.pushPose();

        if (sl != null) {
            // The block's local-origin position is transformed into its world
            // render position via the SubLevel's render-pose.
            float pt = mc.getTimer().getGameTimeDeltaPartialTick(true);
            // The block centre is used here, so unlike the world branch this one needs no extra
            // +0.5 translation.
            Vec3 localPos = new Vec3(placePos.getX() + 0.5, placePos.getY() + 0.5, placePos.getZ() + 0.5);
            Vec3 worldPos = SableBridge.localToWorldRender(sl, localPos, pt);
            poseStack.translate(worldPos.x - camPos.x, worldPos.y - camPos.y, worldPos.z - camPos.z);
            
            // Apply sub-level's rotation to this combined matrix.
            Quaternionf subLevelRot = SableBridge.getRenderOrientation(sl, pt);
            // The attachment offset and face rotations after this run in the sub-level's rotated
            // frame.
            poseStack.mulPose(subLevelRot);
            
            // Offset onto the support, then orient to the clicked face and the user's rotation
            poseStack.translate(attachmentOffsetVector.x, attachmentOffsetVector.y, attachmentOffsetVector.z);
            // These rotations turn the model's +Y to the clicked face normal. NORTH's 270° turn
            // about X carries +Y to -Z, and UP needs none.
            switch (clickedFace) {
                case DOWN -> poseStack.mulPose(Axis.XP.rotationDegrees(180f));
                case NORTH -> poseStack.mulPose(Axis.XP.rotationDegrees(270f));
                case SOUTH -> { poseStack.mulPose(Axis.YP.rotationDegrees(180f)); poseStack.mulPose(Axis.XP.rotationDegrees(270f)); }
                case WEST -> { poseStack.mulPose(Axis.YP.rotationDegrees(270f)); poseStack.mulPose(Axis.XP.rotationDegrees(90f)); }
                case EAST -> { poseStack.mulPose(Axis.YP.rotationDegrees(90f)); poseStack.mulPose(Axis.XP.rotationDegrees(90f)); }
                default -> {
                }
            }
            // Spins about the face normal by the eased angle; the sign is negated to match the
            // rotation direction of the placed block.
            poseStack.mulPose(Axis.YP.rotationDegrees(-angle));
            // Shrinks the ghost to 90% about the block centre.
            poseStack.scale(0.9f, 0.9f, 0.9f);
            if (compact != null) {
                // Shifts the ghost to the minimum corner of the part under the cursor.
                poseStack.translate(compact.minU(previewPart), 0.0f, compact.minV(previewPart));
            }
            // Center the block at origin for rendering
            poseStack.translate(-0.5, -0.5, -0.5);
        } else {
            // Starts at the block's corner relative to the camera; the attachment offset is then
            // applied on world axes, before any rotation.
            poseStack.translate(placePos.getX() - camPos.x, placePos.getY() - camPos.y, placePos.getZ() - camPos.z);

            poseStack.translate(attachmentOffsetVector.x, attachmentOffsetVector.y, attachmentOffsetVector.z);

            // Moves the pivot to the block centre so the rotations and scale turn the block in
            // place; the final -0.5 translation undoes it.
            poseStack.translate(0.5, 0.5, 0.5);
            switch (clickedFace) {
                case DOWN -> poseStack.mulPose(Axis.XP.rotationDegrees(180f));
                case NORTH -> poseStack.mulPose(Axis.XP.rotationDegrees(270f));
                case SOUTH -> { poseStack.mulPose(Axis.YP.rotationDegrees(180f)); poseStack.mulPose(Axis.XP.rotationDegrees(270f)); }
                case WEST -> { poseStack.mulPose(Axis.YP.rotationDegrees(270f)); poseStack.mulPose(Axis.XP.rotationDegrees(90f)); }
                case EAST -> { poseStack.mulPose(Axis.YP.rotationDegrees(90f)); poseStack.mulPose(Axis.XP.rotationDegrees(90f)); }
                default -> {
                }
            }
            poseStack.mulPose(Axis.YP.rotationDegrees(-angle));
            poseStack.scale(0.9f, 0.9f, 0.9f);
            if (compact != null) {
                poseStack.translate(compact.minU(previewPart), 0.0f, compact.minV(previewPart));
            }
            poseStack.translate(-0.5, -0.5, -0.5);
        }

        // The default state is drawn because all orientation comes from the pose stack.
        BlockState ghostState = heldPlatform.defaultBlockState();

        BlockRenderDispatcher dispatcher = mc.getBlockRenderer();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        VertexConsumer baseConsumer = buffers.getBuffer(RenderType.translucent());

        float pulseTime = mc.level.getGameTime() * 0.15f;
        // Alpha oscillates between 0.25 and 0.55, with a period of about 42 game ticks (2π /
        // 0.15).
        float alpha = 0.4f + 0.15f * (float) Math.sin(pulseTime);

        VertexConsumer alphaConsumer = new AlphaVertexConsumer(baseConsumer, alpha);

        // Every render type is routed to the same alpha-wrapped translucent consumer.
        MultiBufferSource ghostSource = renderType -> alphaConsumer;

        if (compact != null) {
            ModelManager manager = dispatcher.getBlockModelShaper().getModelManager();
            // Compact platforms draw a standalone base model, 1x4 for ONE_BY_FOUR and 1x2 for any
            // other geometry.
            ResourceLocation modelId = ResourceLocation.fromNamespaceAndPath("arcon", "block/dynamic_protection_platform_"
                    + (compact == CompactPlatformGeometry.ONE_BY_FOUR ? "1x4" : "1x2") + "_base");
            BakedModel model = manager.getModel(ModelResourceLocation.standalone(modelId));
            // If the model failed to load, nothing is drawn instead of the missing-model cube.
            if (model != manager.getMissingModel()) {
                dispatcher.getModelRenderer().renderModel(
                        poseStack.last(), alphaConsumer, ghostState, model,
                        1f, 1f, 1f, 15728880, OverlayTexture.NO_OVERLAY,
                        ModelData.EMPTY, null
                );
            }
        } else {
            dispatcher.renderSingleBlock(
                    ghostState, poseStack, ghostSource, 15728880, OverlayTexture.NO_OVERLAY,
                    ModelData.EMPTY, RenderType.translucent()
            );
        }

        // Flushes the translucent batch now, while the ghost's pose is still on the stack.
        buffers.endBatch(RenderType.translucent());

        poseStack.popPose();
    }

    private static boolean isBannerPart(ItemStack stack) {
        if (stack.isEmpty()) return false;
        return stack.is(CreateArmoredConstructs.BANNER_PART_1.get()) ||
               stack.is(CreateArmoredConstructs.BANNER_PART_2.get()) ||
               stack.is(CreateArmoredConstructs.BANNER_PART_3.get()) ||
               stack.is(CreateArmoredConstructs.BANNER_PART_4.get()) ||
               stack.is(CreateArmoredConstructs.BANNER_PART_5.get()) ||
               stack.is(CreateArmoredConstructs.BANNER_PART_6.get()) ||
               stack.is(CreateArmoredConstructs.BANNER_PART_7.get()) ||
               stack.is(CreateArmoredConstructs.BANNER_PART_8.get()) ||
               stack.is(CreateArmoredConstructs.BANNER_PART_9.get());
    }
}
