// Stand-in for Minecraft's Player (not the real class): inventory and hands, abilities, reach checks and
// client messages kept for a test to read.
package net.minecraft.world.entity.player;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class Player extends LivingEntity {
    public static final float DEFAULT_EYE_HEIGHT = 1.62F;
    public static final double DEFAULT_BLOCK_INTERACTION_RANGE = 4.5;
    public static final double DEFAULT_ENTITY_INTERACTION_RANGE = 3.0;

    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    public final InventoryMenu inventoryMenu = new InventoryMenu(inventory, true, this);
    public AbstractContainerMenu containerMenu = inventoryMenu;
    private final String name;
    private int permissionLevel;
    private final List<DisplayedMessage> displayedMessages = new ArrayList<>();
    private final List<Component> systemMessages = new ArrayList<>();

    public Player(Level level, BlockPos pos, float yRot, String name) {
        super(EntityType.PLAYER, level);
        this.name = name;
        // The UUID comes from the name, as for an offline player, where Minecraft takes it from
        // the player's game profile.
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yRot, 0.0F);
    }

    public Player(Level level) {
        this(level, BlockPos.ZERO, 0.0F, "Player");
    }

    public Inventory getInventory() { return inventory; }
    public Abilities getAbilities() { return abilities; }

    /**
     * Game mode here is just the instabuild flag, so creative means instabuild; Minecraft derives
     * it from the player's game mode.
     */
    public boolean isCreative() { return abilities.instabuild; }
    @Override public boolean isSpectator() { return false; }
    public boolean mayBuild() { return abilities.mayBuild; }
    @Override public boolean hasInfiniteMaterials() { return abilities.instabuild; }
    public boolean isSecondaryUseActive() { return isShiftKeyDown(); }
    public boolean isLocalPlayer() { return false; }

    public int getPermissionLevel() { return permissionLevel; }
    public void setPermissionLevel(int level) { this.permissionLevel = level; }
    public boolean hasPermissions(int level) { return getPermissionLevel() >= level; }
    public boolean canUseGameMasterBlocks() { return abilities.instabuild && getPermissionLevel() >= 2; }

    @Override
    public Component getName() { return Component.literal(name); }

    @Override
    public String getScoreboardName() { return name; }

    // ---- hands and equipment --------------------------------------------------------------

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        // BODY is kept in the LivingEntity map in this stub, so it can hold an item, while
        // Minecraft's Player gives empty for it and ignores setting it.
        return slot == EquipmentSlot.BODY ? super.getItemBySlot(slot) : inventory.getEquipped(slot);
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.BODY) super.setItemSlot(slot, stack);
        else inventory.setEquipped(slot, stack);
    }

    /** Drops the stack in front of the player (added to the level on the server side). */
    @Nullable
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        return drop(stack, false, includeThrowerName);
    }

    @Nullable
    public ItemEntity drop(ItemStack stack, boolean dropAround, boolean includeThrowerName) {
        if (stack.isEmpty()) return null;
        ItemEntity entity = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        entity.setPickUpDelay(40);
        if (includeThrowerName) entity.setThrower(this);
        // The forward throw has no random spread here, unlike Minecraft's drop.
        entity.setDeltaMovement(dropAround ? new Vec3(Math.random() * 0.5 - 0.25, 0.2, Math.random() * 0.5 - 0.25)
                : getLookAngle().scale(0.3).add(0.0, 0.1, 0.0));
        if (level() != null && !level().isClientSide) level().addFreshEntity(entity);
        return entity;
    }

    // ---- mining and reach -----------------------------------------------------------------

    public float getDestroySpeed(BlockState state) {
        // Only the held item's speed is returned, without the haste, mining fatigue, underwater
        // and airborne changes Minecraft applies.
        return inventory.getDestroySpeed(state);
    }

    /** NeoForge's position-aware dig speed (the same as getDestroySpeed here). */
    public float getDigSpeed(BlockState state, @Nullable BlockPos pos) {
        return getDestroySpeed(state);
    }

    public boolean hasCorrectToolForDrops(BlockState state) {
        return !state.requiresCorrectToolForDrops() || inventory.getSelected().isCorrectToolForDrops(state);
    }

    public double blockInteractionRange() {
        // The ranges are fixed numbers here, 5.0 for blocks and 5.0 for entities in creative, not
        // attribute values, so range modifiers have no effect, unlike Minecraft.
        return isCreative() ? DEFAULT_BLOCK_INTERACTION_RANGE + 0.5 : DEFAULT_BLOCK_INTERACTION_RANGE;
    }

    public double entityInteractionRange() {
        return isCreative() ? DEFAULT_ENTITY_INTERACTION_RANGE + 2.0 : DEFAULT_ENTITY_INTERACTION_RANGE;
    }

    /** True if the eyes are within reach (plus the buffer) of the nearest point of the block. */
    public boolean canInteractWithBlock(BlockPos pos, double buffer) {
        double reach = blockInteractionRange() + buffer;
        Vec3 eye = getEyePosition();
        double dx = Math.max(Math.max(pos.getX() - eye.x, 0.0), eye.x - (pos.getX() + 1));
        double dy = Math.max(Math.max(pos.getY() - eye.y, 0.0), eye.y - (pos.getY() + 1));
        double dz = Math.max(Math.max(pos.getZ() - eye.z, 0.0), eye.z - (pos.getZ() + 1));
        return dx * dx + dy * dy + dz * dz < reach * reach;
    }

    public boolean canInteractWithEntity(Entity entity, double buffer) {
        double reach = entityInteractionRange() + buffer;
        return entity.getBoundingBox().distanceToSqr(getEyePosition()) < reach * reach;
    }

    // ---- messages -------------------------------------------------------------------------

    /** Shows a message in chat or above the hotbar; kept so a test can read it back. */
    public void displayClientMessage(Component message, boolean overlay) {
        displayedMessages.add(new DisplayedMessage(message, overlay));
    }

    public List<DisplayedMessage> getDisplayedMessages() {
        return Collections.unmodifiableList(displayedMessages);
    }

    @Nullable
    public Component getLastClientMessage() {
        return displayedMessages.isEmpty() ? null : displayedMessages.get(displayedMessages.size() - 1).message();
    }

    @Override
    public void sendSystemMessage(Component message) {
        systemMessages.add(message);
    }

    public List<Component> getSystemMessages() {
        return Collections.unmodifiableList(systemMessages);
    }

    public void clearMessages() {
        displayedMessages.clear();
        systemMessages.clear();
    }

    @Override
    public void tick() {
        super.tick();
        inventory.tick();
    }

    public record DisplayedMessage(Component message, boolean overlay) {}
}
