/*
 * Runs a multiblock furnace whose controller holds an 8-slot input area, a 4-slot output buffer
 * and a fluid tank. Each server tick it advances a state machine: find a matching recipe, take one
 * item per ingredient, wait for heat from burners under the bottom layer, process, then open the
 * door, eject the outputs and close again. The other parts of the structure forward item and fluid
 * capability queries to the controller, whose storage ensureControllerStorage creates lazily
 * before any use. State changes are saved and sent to clients as full update tags, and the client
 * only eases a door animation toward a target taken from the synced state.
 */
package com.lordavan.create_armored_constructs.block;

import com.lordavan.create_armored_constructs.CreateArmoredConstructs;
import com.lordavan.create_armored_constructs.compat.heat.IndustrialFurnaceHeat;
import com.lordavan.create_armored_constructs.config.ArconConfigs;
import com.lordavan.create_armored_constructs.recipe.FurnaceRecipeInput;
import com.lordavan.create_armored_constructs.recipe.IndustrialFurnaceRecipe;
import com.lordavan.create_armored_constructs.recipe.IndustrialFurnaceRecipeTypes;
import com.simibubi.create.content.processing.burner.BlazeBurnerBlock;
import com.simibubi.create.content.processing.recipe.HeatCondition;
import com.simibubi.create.content.processing.recipe.ProcessingOutput;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;

public class FurnaceMultiblockBlockEntity extends BlockEntity {
    public static final int DEFAULT_PROCESSING_TIME = 1200;

    private static final String FUNNELS_TAG = "DecorativeFunnels";
    private static final String INVENTORY_TAG = "Inventory";
    private static final String FLUID_TAG = "Fluid";
    private static final String FIRE_ACTIVE_TAG = "FireActive";
    private static final String MACHINE_STATE_TAG = "MachineState";
    private static final String PROCESSING_PROGRESS_TAG = "ProcessingProgress";
    private static final String PHASE_TICKS_TAG = "PhaseTicks";
    private static final String ACTIVE_RECIPE_TAG = "ActiveRecipe";
    private static final String PENDING_OUTPUTS_TAG = "PendingOutputs";
    private static final String PROCESSING_INPUTS_TAG = "ProcessingInputs";

    /**
     * Slots 0 to 7 form the input area and slots 8 to 11 the output buffer. INVENTORY_SIZE must
     * equal OUTPUT_SLOT_START plus OUTPUT_SLOT_COUNT, or the output loops would index past the
     * handler.
     */
    private static final int INPUT_SLOT_COUNT = 8;
    private static final int OUTPUT_SLOT_COUNT = 4;
    private static final int OUTPUT_SLOT_START = 8;
    private static final int INVENTORY_SIZE = 12;
    /**
     * Door phase lengths in ticks. Each phase counts from 0 because setMachineState resets
     * phaseTicks, so a finished recipe takes 12 ticks opening, one tick in OPEN, at least 8
     * ejecting and 12 closing.
     */
    private static final int DOOR_OPENING_TICKS = 12;
    private static final int DOOR_OPEN_TICKS = 8;
    private static final int DOOR_CLOSING_TICKS = 12;
    private static final int MAX_DECORATIVE_FUNNELS = 2;

    /**
     * Faces where a neighbour with transport capability touches the structure, capped at
     * MAX_DECORATIVE_FUNNELS, saved with the block and exposed read-only through
     * getDecorativeFunnels.
     */
    private final List<DecorativeFunnelAnchor> decorativeFunnels = new ArrayList<>();
    /**
     * Rolled results that have not yet fit into the output buffer. They are saved with the block,
     * so results rolled while the buffer is full are not lost.
     */
    private final List<ItemStack> pendingOutputs = new ArrayList<>();
    /**
     * Items taken from the input slots when processing started. They are cleared when the recipe
     * completes and dropped if the contents are dropped before that.
     */
    private final List<ItemStack> processingInputs = new ArrayList<>();

    @Nullable
    private ItemStackHandler inventory;
    @Nullable
    private FluidTank fluidTank;
    private boolean fireActive;
    /**
     * True only while ejectOutputBuffer runs. Meanwhile tick returns at once, external extraction
     * yields nothing, and dropStoredItems becomes a deferred request.
     */
    private boolean ejectingOutput;
    /**
     * Set when a drop is requested during ejection, so the drop runs in ejectOutputBuffer's
     * finally block instead of emptying the inventory in the middle of its loop.
     */
    private boolean dropAfterEjection;
    private FurnaceState machineState = FurnaceState.CLOSED;
    private int processingProgress;
    private int phaseTicks;
    @Nullable
    private ResourceLocation activeRecipeId;
    /**
     * Copies of the eight input stacks the cache was computed from. The starting empty list has
     * the wrong size, which forces the first lookup.
     */
    private List<ItemStack> recipeInputs = List.of();
    /**
     * Compared by identity only, so any new recipe manager instance invalidates the cached match.
     */
    private Object recipeManager;
    private long recipeEpoch = Long.MIN_VALUE;
    private Optional<RecipeHolder<IndustrialFurnaceRecipe>> cachedRecipe = Optional.empty();
    /**
     * Input slot indices found for the cached recipe. tryStartProcessing extracts one item from
     * each listed slot.
     */
    private Optional<int[]> cachedAssignments = Optional.empty();
    /**
     * Client-only door values, where 0 is closed and 1 is open. The previous value is kept so
     * getDoorProgress can interpolate between ticks.
     */
    private float clientDoorProgress;
    private float clientPreviousDoorProgress;

    public FurnaceMultiblockBlockEntity(BlockPos pos, BlockState state) {
        super(CreateArmoredConstructs.FURNACE_MULTIBLOCK_BE.get(), pos, state);
    }

    /**
     * Normal cycle: CLOSED, then PROCESSING or WAITING_FOR_HEAT (switching between the two as heat
     * comes and goes), then OPENING, OPEN, EJECTING, CLOSING and back to CLOSED.
     */
    public enum FurnaceState {
        CLOSED,
        WAITING_FOR_HEAT,
        PROCESSING,
        OPENING,
        OPEN,
        EJECTING,
        CLOSING
    }

    public List<DecorativeFunnelAnchor> getDecorativeFunnels() {
        return Collections.unmodifiableList(decorativeFunnels);
    }

    public FurnaceState getMachineState() {
        return machineState;
    }

    /**
     * Blends last tick's eased value with this tick's. For example, partialTicks 0.5 between 0.28
     * and 0.48 gives 0.38.
     */
    public float getDoorProgress(float partialTicks) {
        return Mth.lerp(partialTicks, clientPreviousDoorProgress, clientDoorProgress);
    }

    @Override
    public void onLoad() {
        // Storage is created on every part, but only the controller scans for funnels, since it
        // owns the shared state.
        super.onLoad();
        ensureControllerStorage();
        if (getBlockState().getValue(FurnaceMultiblockBlock.CONTROLLER)) {
            refreshDecorativeFunnels();
        }
    }

    /**
     * Both capabilities are registered for every part. The per-block lookups return null for
     * unformed parts and send other parts' queries to the controller.
     */
    public static void registerCapabilities(RegisterCapabilitiesEvent event) {
        event.registerBlockEntity(
                Capabilities.ItemHandler.BLOCK,
                CreateArmoredConstructs.FURNACE_MULTIBLOCK_BE.get(),
                (be, side) -> be.getItemHandler(side)
        );
        event.registerBlockEntity(
                Capabilities.FluidHandler.BLOCK,
                CreateArmoredConstructs.FURNACE_MULTIBLOCK_BE.get(),
                (be, side) -> be.getFluidHandler(side)
        );
    }

    public void tick() {
        // A tick that arrives while ejectOutputBuffer is still running does nothing, so the state
        // machine never advances in the middle of an ejection.
        if (level == null || ejectingOutput) {
            return;
        }
        if (level.isClientSide) {
            clientTick();
            return;
        }
        // Only the controller runs the state machine; the other parts stay passive.
        if (getBlockState().getValue(FurnaceMultiblockBlock.CONTROLLER)) {
            serverTick();
        }
    }

    private void clientTick() {
        clientPreviousDoorProgress = clientDoorProgress;
        float target = switch (machineState) {
            // The door counts as open from OPENING through EJECTING, so the animation starts as
            // soon as OPENING arrives from the server.
            case OPENING, OPEN, EJECTING -> 1.0F;
            case CLOSED, WAITING_FOR_HEAT, PROCESSING, CLOSING -> 0.0F;
        };
        // Each tick covers 28% of the remaining distance. From closed the value goes to 0.28, then
        // about 0.48, then about 0.63, nearing the target without reaching it exactly.
        clientDoorProgress = Mth.lerp(0.28F, clientDoorProgress, target);
    }

    private void serverTick() {
        // Ticking may start before storage exists; creating it here keeps the phase handlers from
        // dereferencing null.
        ensureControllerStorage();
        switch (machineState) {
            case CLOSED -> tryStartProcessing();
            case PROCESSING, WAITING_FOR_HEAT -> tickProcessing();
            case OPENING -> tickOpening();
            // OPEN lasts a single tick before ejection starts.
            case OPEN -> {
                setMachineState(FurnaceState.EJECTING);
                setFireActive(true);
            }
            case EJECTING -> tickEjecting();
            case CLOSING -> tickClosing();
        }
    }

    private void tryStartProcessing() {
        // The cache is recomputed only when the inputs, the recipe manager or the reload epoch
        // changed, so an idle furnace with unchanged inputs searches no recipes each tick.
        refreshRecipeCache();
        Optional<RecipeHolder<IndustrialFurnaceRecipe>> found = cachedRecipe;
        Optional<int[]> assignments = cachedAssignments;
        // Every possible output must fit in the buffer before any input is consumed. Otherwise the
        // furnace stays CLOSED with its fire off and tries again next tick.
        if (found.isEmpty() || assignments.isEmpty() || !canStoreRecipeOutputs(found.get().value())) {
            setFireActive(false);
            return;
        }

        // Assigned items leave the input area now and are held in processingInputs until the
        // recipe completes or the contents are dropped.
        processingInputs.clear();
        for (int slot : assignments.get()) {
            processingInputs.add(inventory.extractItem(slot, 1, false));
        }
        activeRecipeId = found.get().id();
        processingProgress = 0;
        phaseTicks = 0;
        // Heat only decides the first state here; tickProcessing checks it again on every tick.
        if (hasRequiredHeat(found.get().value())) {
            setMachineState(FurnaceState.PROCESSING);
            setFireActive(true);
        } else {
            setMachineState(FurnaceState.WAITING_FOR_HEAT);
            setFireActive(false);
        }
        setChanged();
    }

    private void tickProcessing() {
        IndustrialFurnaceRecipe recipe = getActiveRecipe();
        // With no resolvable recipe the state does not change, and the held inputs stay where they
        // are.
        if (recipe == null) {
            setFireActive(false);
            return;
        }
        // Losing heat pauses progress without resetting it. Once heat returns, processing resumes
        // from the same value.
        if (!hasRequiredHeat(recipe)) {
            if (machineState != FurnaceState.WAITING_FOR_HEAT) {
                setMachineState(FurnaceState.WAITING_FOR_HEAT);
            }
            setFireActive(false);
            return;
        }
        if (machineState != FurnaceState.PROCESSING) {
            setMachineState(FurnaceState.PROCESSING);
        }
        setFireActive(true);

        // Progress grows by the configured speed on each heated tick and is capped at the
        // duration; the long sum keeps the addition from overflowing before the cap. With duration
        // 1200 and speed 7, progress runs 7, 14, ... 1197, then min(1200, 1204) gives 1200 and the
        // recipe finishes.
        processingProgress = (int) Math.min(
                recipe.getProcessingDuration(),
                (long) processingProgress + ArconConfigs.server().industrialFurnaceProcessingSpeed.get()
        );
        if (processingProgress >= recipe.getProcessingDuration()) {
            pendingOutputs.clear();
            // Chance outputs are rolled once, at completion, and held in pendingOutputs until
            // ejection can place them.
            pendingOutputs.addAll(recipe.rollResults(level.random));
            processingInputs.clear();
            phaseTicks = 0;
            setMachineState(FurnaceState.OPENING);
            setFireActive(true);
        } else if (processingProgress % 10 == 0) {
            syncToClient();
            setChanged();
        }
    }

    private void tickOpening() {
        // The fire stays on for the whole door cycle.
        setFireActive(true);
        phaseTicks++;
        if (phaseTicks >= DOOR_OPENING_TICKS) {
            phaseTicks = 0;
            setMachineState(FurnaceState.OPEN);
        }
    }

    private void tickEjecting() {
        setFireActive(true);
        // Pending results are first moved into the buffer, then the buffer is pushed out of the
        // front. Space freed one tick lets more pending results in the next.
        movePendingOutputsToBuffer();
        ejectOutputBuffer();
        phaseTicks++;
        // The door closes only after every result has left and at least DOOR_OPEN_TICKS have
        // passed. A blocked exit keeps the furnace in EJECTING while items wait.
        if (pendingOutputs.isEmpty() && isOutputBufferEmpty() && phaseTicks >= DOOR_OPEN_TICKS) {
            phaseTicks = 0;
            setMachineState(FurnaceState.CLOSING);
        }
    }

    private void tickClosing() {
        setFireActive(true);
        phaseTicks++;
        if (phaseTicks >= DOOR_CLOSING_TICKS) {
            phaseTicks = 0;
            // Progress and the recipe id are cleared only once the door has shut, so they stay
            // unchanged through the whole door cycle.
            processingProgress = 0;
            activeRecipeId = null;
            setMachineState(FurnaceState.CLOSED);
            setFireActive(false);
            setChanged();
        }
    }

    @Nullable
    private IndustrialFurnaceRecipe getActiveRecipe() {
        // Returns null when the id is missing from the recipe manager or no longer names an
        // IndustrialFurnaceRecipe.
        if (level == null || activeRecipeId == null) {
            return null;
        }
        RecipeHolder<?> holder = level.getRecipeManager().byKey(activeRecipeId).orElse(null);
        return holder != null && holder.value() instanceof IndustrialFurnaceRecipe recipe ? recipe : null;
    }

    private Optional<RecipeHolder<IndustrialFurnaceRecipe>> findRecipe(FurnaceRecipeInput input) {
        // An input with nothing in it is rejected before any recipe search.
        if (level == null || input.isEmpty()) {
            return Optional.empty();
        }
        return IndustrialFurnaceRecipeTypes.find(level, input);
    }

    private void refreshRecipeCache() {
        RecipeManager manager = level.getRecipeManager();
        long epoch = IndustrialFurnaceRecipeTypes.reloadEpoch();
        // Any one of these three means the cached results may be stale.
        boolean changed = recipeManager != manager
                || recipeEpoch != epoch
                || recipeInputs.size() != INPUT_SLOT_COUNT;
        if (!changed) {
            for (int slot = 0; slot < INPUT_SLOT_COUNT; slot++) {
                // ItemStack.matches compares item, count and components, so even a count change
                // triggers a new lookup.
                if (!ItemStack.matches(recipeInputs.get(slot), inventory.getStackInSlot(slot))) {
                    changed = true;
                    break;
                }
            }
        }
        if (!changed) {
            return;
        }

        FurnaceRecipeInput input = furnaceInput();
        // The input wraps the live stacks while the snapshots hold copies. The handler can change
        // its stacks in place, and an uncopied snapshot would change with them and hide the
        // difference.
        List<ItemStack> snapshots = new ArrayList<>(INPUT_SLOT_COUNT);
        for (int slot = 0; slot < INPUT_SLOT_COUNT; slot++) {
            snapshots.add(inventory.getStackInSlot(slot).copy());
        }
        recipeInputs = List.copyOf(snapshots);
        recipeManager = manager;
        recipeEpoch = epoch;
        cachedRecipe = findRecipe(input);
        // Slot assignments are sought only for a matched recipe. A match without an assignment
        // also keeps processing from starting.
        cachedAssignments = cachedRecipe.flatMap(holder -> holder.value().findIngredientSlots(input));
    }

    private FurnaceRecipeInput furnaceInput() {
        List<ItemStack> stacks = new ArrayList<>(INPUT_SLOT_COUNT);
        for (int slot = 0; slot < INPUT_SLOT_COUNT; slot++) {
            // Passes the handler's own stacks, not copies.
            stacks.add(inventory.getStackInSlot(slot));
        }
        return new FurnaceRecipeInput(stacks);
    }

    private boolean hasRequiredHeat(IndustrialFurnaceRecipe recipe) {
        HeatCondition condition = recipe.getRequiredHeat();
        // Applies Create's heat condition to the strongest heat found under the structure.
        return condition.testBlazeBurner(findBottomHeat());
    }

    private BlazeBurnerBlock.HeatLevel findBottomHeat() {
        if (level == null) {
            return BlazeBurnerBlock.HeatLevel.NONE;
        }
        List<BlockPos> parts = FurnaceMultiblockLayout.localParts(level);
        // The bottom layer is the lowest local Y among the layout parts. An empty layout leaves
        // the loop nothing to check, so the result is NONE.
        int bottom = parts.stream().mapToInt(Vec3i::getY).min().orElse(0);
        BlazeBurnerBlock.HeatLevel strongest = BlazeBurnerBlock.HeatLevel.NONE;
        Direction facing = getBlockState().getValue(FurnaceMultiblockBlock.FACING);
        for (BlockPos local : parts) {
            if (local.getY() != bottom) {
                continue;
            }
            // The position below each bottom part is found in local space, then turned into a
            // world position using the controller's facing.
            BlockPos burnerPos = FurnaceMultiblockLayout.worldPos(worldPosition, local.offset(0, -1, 0), facing);
            BlazeBurnerBlock.HeatLevel heat = IndustrialFurnaceHeat.find(level, burnerPos);
            // Heat levels are ranked by enum order, so the strongest burner under any bottom part
            // decides the result.
            if (heat.ordinal() > strongest.ordinal()) {
                strongest = heat;
            }
        }
        return strongest;
    }

    private boolean canStoreRecipeOutputs(IndustrialFurnaceRecipe recipe) {
        // Inserts every rollable result at its full stack size, whatever its chance, into copies
        // of the four output slots. For example, two different results fail if three slots already
        // hold other items, since only one slot remains.
        ItemStackHandler simulated = new ItemStackHandler(OUTPUT_SLOT_COUNT);
        for (int slot = 0; slot < OUTPUT_SLOT_COUNT; slot++) {
            simulated.setStackInSlot(slot, inventory.getStackInSlot(OUTPUT_SLOT_START + slot).copy());
        }
        for (ProcessingOutput output : recipe.getRollableResults()) {
            ItemStack remainder = output.getStack().copy();
            for (int slot = 0; slot < OUTPUT_SLOT_COUNT && !remainder.isEmpty(); slot++) {
                remainder = simulated.insertItem(slot, remainder, false);
            }
            if (!remainder.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    private void movePendingOutputsToBuffer() {
        int index = 0;
        // The index advances only when an entry keeps a remainder, because removing an entry
        // shifts the next one into the same index.
        while (index < pendingOutputs.size()) {
            ItemStack remainder = insertIntoOutputBuffer(pendingOutputs.get(index));
            if (remainder.isEmpty()) {
                pendingOutputs.remove(index);
            } else {
                pendingOutputs.set(index, remainder);
                index++;
            }
        }
    }

    private ItemStack insertIntoOutputBuffer(ItemStack stack) {
        ItemStack remainder = stack.copy();
        // Fills internal slots 8 to 11 in order, stacking where the handler allows, and returns
        // whatever did not fit.
        for (int slot = 0; slot < OUTPUT_SLOT_COUNT && !remainder.isEmpty(); slot++) {
            remainder = inventory.insertItem(OUTPUT_SLOT_START + slot, remainder, false);
        }
        return remainder;
    }

    private boolean isOutputBufferEmpty() {
        for (int slot = 0; slot < OUTPUT_SLOT_COUNT; slot++) {
            if (!inventory.getStackInSlot(OUTPUT_SLOT_START + slot).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    private void ejectOutputBuffer() {
        if (level == null || ejectingOutput) {
            return;
        }

        Direction facing = getBlockState().getValue(FurnaceMultiblockBlock.FACING);
        BlockPos exterior = FurnaceMultiblockLayout.frontExteriorPos(
                worldPosition,
                facing,
                FurnaceMultiblockLayout.localParts(level)
        );
        // The block in front of the facing side is queried from the face that points back at the
        // furnace.
        IItemHandler target = level.getCapability(Capabilities.ItemHandler.BLOCK, exterior, facing.getOpposite());
        // Inserting into the target may run its code, which can call back into this block. The
        // flag makes such calls skip ticking, extraction and dropping until the loop ends.
        ejectingOutput = true;
        try {
            for (int slot = 0; slot < OUTPUT_SLOT_COUNT; slot++) {
                ItemStack stack = inventory.getStackInSlot(OUTPUT_SLOT_START + slot);
                if (stack.isEmpty()) {
                    continue;
                }
                // When an inventory is present, items go only into it. If it refuses everything,
                // the stack stays in the buffer and no entity is spawned.
                if (target != null) {
                    ItemStack remainder = stack;
                    for (int targetSlot = 0; targetSlot < target.getSlots() && !remainder.isEmpty(); targetSlot++) {
                        remainder = target.insertItem(targetSlot, remainder, false);
                    }
                    // The slot is rewritten only if the target accepted something, so no change
                    // notification fires when nothing moved.
                    if (!ItemStack.matches(stack, remainder)) {
                        inventory.setStackInSlot(OUTPUT_SLOT_START + slot, remainder);
                    }
                } else if (spawnOutputEntity(stack.copy(), exterior, facing)) {
                    inventory.setStackInSlot(OUTPUT_SLOT_START + slot, ItemStack.EMPTY);
                }
            }
        } finally {
            ejectingOutput = false;
            // A drop requested during ejection runs here. The flag is cleared first, so
            // dropStoredItems does not defer a second time.
            if (dropAfterEjection) {
                dropAfterEjection = false;
                dropStoredItems();
            }
        }
    }

    private boolean spawnOutputEntity(ItemStack stack, BlockPos exterior, Direction facing) {
        if (level == null || stack.isEmpty()) {
            return false;
        }
        // This is the facing as a horizontal unit vector. The base point is the centre of the
        // front block, pushed a quarter block further out.
        Vec3 direction = new Vec3(facing.getStepX(), 0, facing.getStepZ());
        Vec3 base = Vec3.atCenterOf(exterior).add(direction.scale(0.25));
        Vec3 spawn = null;
        // Heights are tried from low to high, and at each height distances from near to far,
        // taking the first point whose block has no collision shape. If the front block is solid,
        // the nearest point at 0.25 fails, and the next one, 0.35 further out, already lies in the
        // block beyond.
        double[] heights = {0.25, 0.75, 1.15};
        double[] distances = {0.0, 0.35, 0.70};
        for (double height : heights) {
            for (double distance : distances) {
                Vec3 candidate = base.add(0, height, 0).add(direction.scale(distance));
                BlockPos collisionPos = BlockPos.containing(candidate);
                if (level.getBlockState(collisionPos).getCollisionShape(level, collisionPos).isEmpty()) {
                    spawn = candidate;
                    break;
                }
            }
            if (spawn != null) {
                break;
            }
        }
        // If every candidate is blocked, nothing is spawned and the stack stays in the buffer for
        // the next tick.
        if (spawn == null) {
            return false;
        }

        ItemEntity entity = new ItemEntity(
                level,
                spawn.x,
                spawn.y,
                spawn.z,
                stack
        );
        entity.setDeltaMovement(direction.scale(0.08).add(0, 0.025, 0));
        return level.addFreshEntity(entity);
    }

    private void setMachineState(FurnaceState state) {
        // Setting the same state again does nothing, so callers may call this every tick. A real
        // change resets phaseTicks, marks the block dirty and syncs clients.
        if (machineState == state) {
            return;
        }
        machineState = state;
        phaseTicks = 0;
        setChanged();
        syncToClient();
    }

    private void syncToClient() {
        if (level != null && !level.isClientSide) {
            BlockState state = getBlockState();
            // Flag 2 sends the update to clients without notifying neighbouring blocks.
            level.sendBlockUpdated(worldPosition, state, state, 2);
        }
    }

    @Nullable
    private IItemHandler getItemHandler(@Nullable Direction side) {
        BlockState state = getBlockState();
        if (!state.getValue(FurnaceMultiblockBlock.FORMED) || level == null) {
            return null;
        }
        if (state.getValue(FurnaceMultiblockBlock.CONTROLLER)) {
            ensureControllerStorage();
            // A null side sees all 12 slots, the front face sees only the output buffer, and every
            // other face sees only the input slots. Each query returns a new view over the shared
            // inventory.
            HandlerMode mode = side == null
                    ? HandlerMode.BOTH
                    : side == state.getValue(FurnaceMultiblockBlock.FACING) ? HandlerMode.OUTPUT : HandlerMode.INPUT;
            return new FurnaceItemHandler(mode);
        }
        BlockPos controllerPos = FurnaceMultiblockBlock.controllerPosFor(worldPosition, state);
        // Parts other than the controller forward the query to it. If the controller is missing or
        // of another type, the result is null.
        return level.getBlockEntity(controllerPos) instanceof FurnaceMultiblockBlockEntity controller
                ? controller.getItemHandler(side)
                : null;
    }

    @Nullable
    private IFluidHandler getFluidHandler(@Nullable Direction side) {
        BlockState state = getBlockState();
        if (!state.getValue(FurnaceMultiblockBlock.FORMED) || level == null) {
            return null;
        }
        if (state.getValue(FurnaceMultiblockBlock.CONTROLLER)) {
            ensureControllerStorage();
            // Every face returns the same tank, so fluid can be filled or drained from any side.
            return fluidTank;
        }
        BlockPos controllerPos = FurnaceMultiblockBlock.controllerPosFor(worldPosition, state);
        return level.getBlockEntity(controllerPos) instanceof FurnaceMultiblockBlockEntity controller
                ? controller.getFluidHandler(side)
                : null;
    }

    private void ensureControllerStorage() {
        // Creating storage twice is harmless, since each container is built only when absent. Both
        // mark the block dirty when changed, so edits made through capabilities are saved.
        if (inventory == null) {
            inventory = createInventory();
        }
        if (fluidTank == null) {
            fluidTank = new FluidTank(18000) {
                @Override
                protected void onContentsChanged() {
                    setChanged();
                }
            };
        }
    }

    private ItemStackHandler createInventory() {
        return new ItemStackHandler(INVENTORY_SIZE) {
            @Override
            protected void onContentsChanged(int slot) {
                setChanged();
            }
        };
    }

    private void normalizeInventorySize() {
        // Loading can leave the handler with the slot count that was saved. If that is below 12, a
        // new 12-slot handler is built and stacks are copied to the same indices, so slots 8 to 11
        // exist. A larger handler is kept as it is.
        if (inventory == null || inventory.getSlots() >= INVENTORY_SIZE) {
            return;
        }

        ItemStackHandler old = inventory;
        inventory = createInventory();
        for (int slot = 0; slot < old.getSlots(); slot++) {
            ItemStack stack = old.getStackInSlot(slot);
            if (!stack.isEmpty()) {
                inventory.setStackInSlot(slot, stack);
            }
        }
    }

    public boolean hasStoredContents() {
        ensureControllerStorage();
        for (int slot = 0; slot < inventory.getSlots(); slot++) {
            if (!inventory.getStackInSlot(slot).isEmpty()) {
                return true;
            }
        }
        // Counts as contents: any stack, held inputs, pending results, an active recipe, a machine
        // that is not CLOSED, or fluid in the tank.
        return !pendingOutputs.isEmpty()
                || !processingInputs.isEmpty()
                || activeRecipeId != null
                || machineState != FurnaceState.CLOSED
                || !fluidTank.isEmpty();
    }

    public void dropStoredItems() {
        if (level == null || level.isClientSide) {
            return;
        }
        // During ejection the request is only recorded; ejectOutputBuffer's finally block then
        // performs it.
        if (ejectingOutput) {
            dropAfterEjection = true;
            return;
        }

        ensureControllerStorage();
        List<ItemStack> drops = new ArrayList<>();
        // Slots are emptied before anything is spawned, and held inputs and pending results are
        // cleared after being collected, so none of them remain to be dropped again.
        for (int slot = 0; slot < inventory.getSlots(); slot++) {
            ItemStack stack = inventory.getStackInSlot(slot);
            inventory.setStackInSlot(slot, ItemStack.EMPTY);
            if (!stack.isEmpty()) {
                drops.add(stack);
            }
        }
        drops.addAll(processingInputs);
        drops.addAll(pendingOutputs);
        processingInputs.clear();
        pendingOutputs.clear();
        activeRecipeId = null;
        setChanged();

        drops.forEach(this::dropStack);
    }

    private void dropStack(ItemStack stack) {
        if (!stack.isEmpty()) {
            // Drops at the block's corner coordinates.
            Containers.dropItemStack(
                    level,
                    worldPosition.getX(),
                    worldPosition.getY(),
                    worldPosition.getZ(),
                    stack
            );
        }
    }

    public boolean isFireActive() {
        return fireActive;
    }

    public void setFireActive(boolean fireActive) {
        // Unchanged values are ignored, so the repeated per-tick calls send no extra updates.
        if (this.fireActive == fireActive) {
            return;
        }
        this.fireActive = fireActive;
        setChanged();
        syncToClient();
    }

    public void refreshDecorativeFunnels() {
        // Checks all six neighbours of each part, skipping FurnaceMultiblockBlock neighbours. It
        // keeps an anchor (part offset from the controller plus the touching face) for each
        // neighbour that exposes item or fluid handling or has a block entity. The scan stops at
        // two distinct anchors, so which ones are kept depends on the layout's part order and
        // Direction order.
        if (level == null || level.isClientSide || !getBlockState().getValue(FurnaceMultiblockBlock.FORMED)) {
            return;
        }

        Direction facing = getBlockState().getValue(FurnaceMultiblockBlock.FACING);
        List<DecorativeFunnelAnchor> refreshed = new ArrayList<>(MAX_DECORATIVE_FUNNELS);
        for (BlockPos localPart : FurnaceMultiblockLayout.localParts(level)) {
            BlockPos partPos = FurnaceMultiblockLayout.worldPos(worldPosition, localPart, facing);
            for (Direction side : Direction.values()) {
                BlockPos neighborPos = partPos.relative(side);
                if (level.getBlockState(neighborPos).getBlock() instanceof FurnaceMultiblockBlock) {
                    continue;
                }
                if (!hasTransportCapability(level, neighborPos, side.getOpposite())) {
                    continue;
                }

                DecorativeFunnelAnchor anchor = new DecorativeFunnelAnchor(
                        partPos.subtract(worldPosition),
                        side
                );
                if (!refreshed.contains(anchor)) {
                    refreshed.add(anchor);
                    if (refreshed.size() == MAX_DECORATIVE_FUNNELS) {
                        updateFunnels(refreshed);
                        return;
                    }
                }
            }
        }

        updateFunnels(refreshed);
    }

    private static boolean hasTransportCapability(Level level, BlockPos pos, Direction side) {
        // Any block entity counts, even one without item or fluid capabilities.
        return level.getCapability(Capabilities.ItemHandler.BLOCK, pos, side) != null
                || level.getCapability(Capabilities.FluidHandler.BLOCK, pos, side) != null
                || level.getBlockEntity(pos) != null;
    }

    private void updateFunnels(List<DecorativeFunnelAnchor> refreshed) {
        // An unchanged list causes no save and no update. Flag 3 also notifies neighbours, unlike
        // the syncs elsewhere.
        if (decorativeFunnels.equals(refreshed)) {
            return;
        }
        decorativeFunnels.clear();
        decorativeFunnels.addAll(refreshed);
        setChanged();
        BlockState state = getBlockState();
        level.sendBlockUpdated(worldPosition, state, state, 3);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        // Writes the full state, including inventory and held items. getUpdateTag reuses this
        // method, so clients receive all of it too.
        super.saveAdditional(tag, registries);
        ensureControllerStorage();
        tag.put(INVENTORY_TAG, inventory.serializeNBT(registries));
        tag.put(FLUID_TAG, fluidTank.writeToNBT(registries, new CompoundTag()));
        tag.putString(MACHINE_STATE_TAG, machineState.name());
        tag.putInt(PROCESSING_PROGRESS_TAG, processingProgress);
        tag.putInt(PHASE_TICKS_TAG, phaseTicks);
        // The key is absent when no recipe is active, which loading reads as no recipe.
        if (activeRecipeId != null) {
            tag.putString(ACTIVE_RECIPE_TAG, activeRecipeId.toString());
        } else {
            tag.remove(ACTIVE_RECIPE_TAG);
        }
        ListTag pending = new ListTag();
        for (ItemStack stack : pendingOutputs) {
            if (!stack.isEmpty()) {
                pending.add(stack.save(registries));
            }
        }
        tag.put(PENDING_OUTPUTS_TAG, pending);
        ListTag inputs = new ListTag();
        for (ItemStack stack : processingInputs) {
            if (!stack.isEmpty()) {
                inputs.add(stack.save(registries));
            }
        }
        tag.put(PROCESSING_INPUTS_TAG, inputs);
        ListTag entries = new ListTag();
        for (DecorativeFunnelAnchor funnel : decorativeFunnels) {
            entries.add(funnel.save());
        }
        tag.put(FUNNELS_TAG, entries);
        tag.putBoolean(FIRE_ACTIVE_TAG, fireActive);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        // Loading also handles client sync through onDataPacket, so each field and list is reset
        // before it is filled, never merged.
        super.loadAdditional(tag, registries);
        ensureControllerStorage();
        if (tag.contains(INVENTORY_TAG)) {
            inventory.deserializeNBT(registries, tag.getCompound(INVENTORY_TAG));
            normalizeInventorySize();
        }
        if (tag.contains(FLUID_TAG)) {
            fluidTank.readFromNBT(registries, tag.getCompound(FLUID_TAG));
        }
        // Negative values clamp to 0, and missing keys read as 0.
        processingProgress = Math.max(0, tag.getInt(PROCESSING_PROGRESS_TAG));
        phaseTicks = Math.max(0, tag.getInt(PHASE_TICKS_TAG));
        activeRecipeId = null;
        if (tag.contains(ACTIVE_RECIPE_TAG)) {
            // A malformed id parses to null, leaving no active recipe.
            activeRecipeId = ResourceLocation.tryParse(tag.getString(ACTIVE_RECIPE_TAG));
        }
        // Missing or unknown state names fall back to CLOSED instead of failing the load.
        machineState = FurnaceState.CLOSED;
        if (tag.contains(MACHINE_STATE_TAG)) {
            try {
                machineState = FurnaceState.valueOf(tag.getString(MACHINE_STATE_TAG));
            } catch (IllegalArgumentException ignored) {
                machineState = FurnaceState.CLOSED;
            }
        }
        processingInputs.clear();
        ListTag inputs = tag.getList(PROCESSING_INPUTS_TAG, Tag.TAG_COMPOUND);
        for (int index = 0; index < inputs.size(); index++) {
            ItemStack stack = ItemStack.parseOptional(registries, inputs.getCompound(index));
            if (!stack.isEmpty()) {
                processingInputs.add(stack);
            }
        }
        pendingOutputs.clear();
        ListTag pending = tag.getList(PENDING_OUTPUTS_TAG, Tag.TAG_COMPOUND);
        for (int index = 0; index < pending.size(); index++) {
            ItemStack stack = ItemStack.parseOptional(registries, pending.getCompound(index));
            if (!stack.isEmpty()) {
                pendingOutputs.add(stack);
            }
        }
        decorativeFunnels.clear();
        fireActive = tag.getBoolean(FIRE_ACTIVE_TAG);
        ListTag entries = tag.getList(FUNNELS_TAG, Tag.TAG_COMPOUND);
        // Caps the list at two anchors and skips duplicates, the same limits
        // refreshDecorativeFunnels keeps.
        for (int index = 0; index < entries.size() && decorativeFunnels.size() < MAX_DECORATIVE_FUNNELS; index++) {
            DecorativeFunnelAnchor anchor = DecorativeFunnelAnchor.load(entries.getCompound(index));
            if (anchor != null && !decorativeFunnels.contains(anchor)) {
                decorativeFunnels.add(anchor);
            }
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Initial chunk data carries the same full state that saving writes.
        CompoundTag tag = super.getUpdateTag(registries);
        saveAdditional(tag, registries);
        return tag;
    }

    @Override
    @Nullable
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket packet, HolderLookup.Provider registries) {
        CompoundTag tag = packet.getTag();
        if (tag != null) {
            loadAdditional(tag, registries);
        }
    }

    private enum HandlerMode {
        INPUT,
        OUTPUT,
        BOTH
    }

    /**
     * View over the shared inventory whose slot numbers depend on mode: OUTPUT maps 0 to 3 onto
     * internal 8 to 11, while INPUT and BOTH use internal indices directly.
     */
    private final class FurnaceItemHandler implements IItemHandler {
        private final HandlerMode mode;

        private FurnaceItemHandler(HandlerMode mode) {
            this.mode = mode;
        }

        @Override
        public int getSlots() {
            return switch (mode) {
                case INPUT -> INPUT_SLOT_COUNT;
                case OUTPUT -> OUTPUT_SLOT_COUNT;
                case BOTH -> INVENTORY_SIZE;
            };
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            return inventory.getStackInSlot(toInternalSlot(slot));
        }

        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            // Accepts items only in slots 0 to 7, and only items that some furnace recipe can use.
            // Refused stacks come back unchanged.
            if (!allowsInput(slot) || stack.isEmpty()
                    || level == null
                    || !IndustrialFurnaceRecipeTypes.canBeInput(level, stack)) {
                return stack;
            }
            return inventory.insertItem(toInternalSlot(slot), stack, simulate);
        }

        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            // Items come out only from output slots, only while the state is EJECTING, and never
            // while ejectOutputBuffer is running. At any other time extraction yields an empty
            // stack.
            if (ejectingOutput || !allowsOutput(slot) || machineState != FurnaceState.EJECTING) {
                return ItemStack.EMPTY;
            }
            return inventory.extractItem(toInternalSlot(slot), amount, simulate);
        }

        @Override
        public int getSlotLimit(int slot) {
            return inventory.getSlotLimit(toInternalSlot(slot));
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return allowsInput(slot) && !stack.isEmpty()
                    && level != null
                    && IndustrialFurnaceRecipeTypes.canBeInput(level, stack);
        }

        private boolean allowsInput(int slot) {
            return switch (mode) {
                case INPUT, BOTH -> slot >= 0 && slot < INPUT_SLOT_COUNT;
                case OUTPUT -> false;
            };
        }

        private boolean allowsOutput(int slot) {
            return switch (mode) {
                case INPUT -> false;
                case OUTPUT -> slot >= 0 && slot < OUTPUT_SLOT_COUNT;
                // BOTH applies no slot offset, so its output range uses the internal indices 8 to
                // 11.
                case BOTH -> slot >= OUTPUT_SLOT_START && slot < INVENTORY_SIZE;
            };
        }

        private int toInternalSlot(int slot) {
            return mode == HandlerMode.OUTPUT ? OUTPUT_SLOT_START + slot : slot;
        }
    }

    /**
     * The offset is the part's position minus the controller's position, and the side is the face
     * the neighbour touches.
     */
    public record DecorativeFunnelAnchor(BlockPos offset, Direction side) {
        private CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.putInt("X", offset.getX());
            tag.putInt("Y", offset.getY());
            tag.putInt("Z", offset.getZ());
            tag.putByte("Side", (byte) side.get3DDataValue());
            return tag;
        }

        @Nullable
        private static DecorativeFunnelAnchor load(CompoundTag tag) {
            // Masking reads the byte as unsigned, so a byte of -1 becomes 255 and fails the range
            // check. A missing key reads as 0, which still decodes to a direction.
            int encodedSide = tag.getByte("Side") & 0xFF;
            if (encodedSide > 5) {
                return null;
            }
            Direction side = Direction.from3DDataValue(encodedSide);
            return side == null ? null : new DecorativeFunnelAnchor(
                    new BlockPos(tag.getInt("X"), tag.getInt("Y"), tag.getInt("Z")),
                    side
            );
        }
    }
}
