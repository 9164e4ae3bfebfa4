/*
 * Finds the ammunition storage behind a block position and returns its root, item handler and
 * member blocks, or null when the position cannot be used. Checks run in a fixed order: loaded
 * chunk, block entity, container blacklist, then Create vaults, vanilla chests, barrels and
 * shulker boxes, and Create Big Cannons autocannon ammo containers. Any other block qualifies only
 * through an item handler capability. Multi-block storages resolve every member to one shared
 * root.
 */
package com.lordavan.create_armored_constructs.cookoff;

import com.lordavan.create_armored_constructs.config.ArconConfigs;
import com.lordavan.create_armored_constructs.config.ArconServerConfig;
import com.simibubi.create.content.logistics.vault.ItemVaultBlockEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.ShulkerBoxBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.wrapper.InvWrapper;

import rbasamoyai.createbigcannons.munitions.autocannon.ammo_container.AutocannonAmmoContainerBlockEntity;

public final class AmmoStorageResolver {
    private AmmoStorageResolver() {}

    public record Storage(BlockPos root, IItemHandler inventory, List<BlockPos> members) {}

    public static Storage resolve(ServerLevel level, BlockPos pos) {
        if (!level.hasChunkAt(pos)) return null;
        BlockEntity be = level.getBlockEntity(pos);
        if (be == null) return null;
        ArconServerConfig.AmmoCookoffCategory c = ArconConfigs.server().ammoCookoff;
        BlockState state = be.getBlockState();
        String id = BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString();
        // The blacklist is checked before any type branch, so it applies to every kind of storage.
        if (c.containerBlacklist.get().contains(id)) return null;

        if (be instanceof ItemVaultBlockEntity vault) {
            if (!c.itemVaults.get()) return null;
            // A vault part with no controller is treated as its own root.
            BlockPos root = vault.getController() == null ? pos : vault.getController();
            if (!level.hasChunkAt(root)) return null;
            BlockEntity controller = level.getBlockEntity(root);
            if (!(controller instanceof ItemVaultBlockEntity)) return null;
            IItemHandler handler = handler(level, root);
            if (handler == null) return null;
            ItemVaultBlockEntity master = (ItemVaultBlockEntity) controller;
            ArrayList<BlockPos> members = new ArrayList<>();
            int width = master.getWidth(), length = master.getHeight();
            // Width also serves as the vault's height, and sizes outside 1..3 wide or 1..9 long
            // are rejected instead of scanned.
            if (width < 1 || width > 3 || length < 1 || length > 9) return null;
            // Scans length × width × width positions from the root along the main axis, so width 2
            // and length 3 check 12 blocks. Any unloaded position aborts the whole resolve, and
            // only parts whose controller is this root are kept.
            for (int a = 0; a < length; a++) for (int b = 0; b < width; b++) for (int y = 0; y < width; y++) {
                BlockPos member = master.getMainConnectionAxis() == Direction.Axis.X ? root.offset(a, y, b) : root.offset(b, y, a);
                if (!level.hasChunkAt(member)) return null;
                if (level.getBlockEntity(member) instanceof ItemVaultBlockEntity part && root.equals(part.getController())) members.add(member);
            }
            if (members.isEmpty()) members.add(root);
            return new Storage(root.immutable(), handler, List.copyOf(members));
        }

        if (be instanceof ChestBlockEntity && state.getBlock() instanceof ChestBlock chest) {
            if (!c.vanillaContainers.get()) return null;
            BlockPos other = state.getValue(ChestBlock.TYPE) == ChestType.SINGLE ? pos : pos.relative(ChestBlock.getConnectedDirection(state));
            if (!level.hasChunkAt(other)) return null;
            // Both halves of a double chest pick the half with the smaller packed position as
            // root, so either half resolves to the same storage.
            BlockPos root = pos.asLong() <= other.asLong() ? pos : other;
            Container container = ChestBlock.getContainer(chest, state, level, pos, true);
            if (container == null) return null;
            return new Storage(root.immutable(), new InvWrapper(container), pos.equals(other) ? List.of(pos.immutable()) : List.of(pos.immutable(), other.immutable()));
        }
        if (be instanceof BarrelBlockEntity || be instanceof ShulkerBoxBlockEntity) {
            if (!c.vanillaContainers.get()) return null;
            return new Storage(pos.immutable(), new InvWrapper((Container)be), List.of(pos.immutable()));
        }
        if (be instanceof AutocannonAmmoContainerBlockEntity box) {
            // Creative autocannon containers are excluded, and only the blacklist can disable this
            // branch.
            if (box.isCreativeContainer()) return null;
            return new Storage(pos.immutable(), box.getItemHandler(null), List.of(pos.immutable()));
        }
        // Any other block qualifies only when generic handlers are enabled or its id is
        // whitelisted; the whitelist is not consulted for the kinds above.
        if (!c.genericItemHandlers.get() && !c.containerWhitelist.get().contains(id)) return null;
        IItemHandler handler = handler(level, pos);
        return handler == null ? null : new Storage(pos.immutable(), handler, List.of(pos.immutable()));
    }

    private static IItemHandler handler(ServerLevel level, BlockPos pos) {
        // Tries the side-less capability first, then each face in Direction order, and returns the
        // first handler found.
        IItemHandler h = level.getCapability(Capabilities.ItemHandler.BLOCK, pos, null);
        if (h != null) return h;
        for (Direction face : Direction.values()) { h = level.getCapability(Capabilities.ItemHandler.BLOCK, pos, face); if (h != null) return h; }
        return null;
    }
}
