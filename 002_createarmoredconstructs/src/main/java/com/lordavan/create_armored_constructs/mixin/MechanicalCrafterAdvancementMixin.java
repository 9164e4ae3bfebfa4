/*
 * Triggers the "crafted RHA" criterion when a Create mechanical crafter produces rolled snow hull.
 * It also keeps a crafting owner UUID on each crafter, which is saved and synced with the block
 * entity's own data. The owner is first set at placement (see the placement mixin) and can be
 * corrected later. If no owner is stored, the crafter's AdvancementBehaviour player is tried. If
 * that fails too, the one non-spectator player nearby is used.
 */
package com.lordavan.create_armored_constructs.mixin;

import com.lordavan.create_armored_constructs.CreateArmoredConstructs;
import com.lordavan.create_armored_constructs.advancement.ArconCriteria;
import com.lordavan.create_armored_constructs.advancement.CraftedRhaTrigger;
import com.lordavan.create_armored_constructs.advancement.MechanicalCrafterOwner;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.simibubi.create.content.kinetics.crafter.MechanicalCrafterBlockEntity;
import com.simibubi.create.foundation.advancement.AdvancementBehaviour;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = MechanicalCrafterBlockEntity.class, remap = false)
public abstract class MechanicalCrafterAdvancementMixin implements MechanicalCrafterOwner
{
    /**
     * The NBT key is namespaced so it cannot collide with Create's own crafter tags.
     */
    @Unique
    private static final String ARCON_OWNER_TAG = "ArconCraftingOwner";

    /**
     * Null means no owner is known yet.
     */
    @Unique
    private UUID arcon$craftingOwner;

    @Override
    public UUID arcon$getCraftingOwner()
    {
        return arcon$craftingOwner;
    }

    @Override
    public void arcon$setCraftingOwner(UUID ownerId)
    {
        // setChanged marks the block entity dirty, so the new owner is saved with the chunk.
        arcon$craftingOwner = ownerId;
        ((MechanicalCrafterBlockEntity) (Object) this).setChanged();
    }

    @Inject(method = "write", at = @At("TAIL"), remap = false)
    private void arcon$writeCraftingOwner(CompoundTag tag, HolderLookup.Provider registries,
        boolean clientPacket, CallbackInfo ci)
    {
        // A null owner writes nothing, and the read below then restores null.
        if (arcon$craftingOwner != null) tag.putUUID(ARCON_OWNER_TAG, arcon$craftingOwner);
    }

    @Inject(method = "read", at = @At("TAIL"), remap = false)
    private void arcon$readCraftingOwner(CompoundTag tag, HolderLookup.Provider registries,
        boolean clientPacket, CallbackInfo ci)
    {
        // An absent key clears the field, so a packet or save without an owner does not leave a
        // stale UUID behind.
        arcon$craftingOwner = tag.contains(ARCON_OWNER_TAG) ? tag.getUUID(ARCON_OWNER_TAG) : null;
    }

    /**
     * Sees every stack the crafter's recipe grid produces on tick, and returns it unchanged.
     */
    @ModifyExpressionValue(method = "tick", remap = false,
        at = @At(value = "INVOKE", remap = false, target =
            "Lcom/simibubi/create/content/kinetics/crafter/RecipeGridHandler;"
                + "tryToApplyRecipe(Lnet/minecraft/world/level/Level;"
                + "Lcom/simibubi/create/content/kinetics/crafter/RecipeGridHandler$GroupedItems;)"
                + "Lnet/minecraft/world/item/ItemStack;"))
    private ItemStack arcon$awardRoyaleWithSteel(ItemStack result)
    {
        // No output, or output other than rolled snow hull, skips all owner work.
        if (result == null) return null;
        if (!result.is(CreateArmoredConstructs.HULL_ROLLED_SNOW.asItem())) return result;

        MechanicalCrafterBlockEntity crafter = (MechanicalCrafterBlockEntity) (Object) this;
        // Criteria are triggered only on the server. On the client, the result is passed through.
        if (!(crafter.getLevel() instanceof ServerLevel level)) return result;
        UUID ownerId = arcon$craftingOwner;
        // The behaviour lookup runs only when no owner was stored. A missing behaviour leaves
        // ownerId null.
        if (ownerId == null) {
            AdvancementBehaviour behaviour = crafter.getBehaviour(AdvancementBehaviour.TYPE);
            ownerId = behaviour == null ? null : ((AdvancementBehaviourAccessor) behaviour).arcon$getPlayerId();
        }

        // Returns null when no owner can be resolved. The craft then simply grants nothing.
        ServerPlayer owner = findOwner(level, crafter, ownerId);
        if (owner != null) {
            // The resolved player is stored as the owner. A player found by the nearby fallback
            // therefore becomes this crafter's owner for later crafts.
            arcon$setCraftingOwner(owner.getUUID());
            ((CraftedRhaTrigger) ArconCriteria.CRAFTED_RHA.get()).trigger(owner);
        }

        return result;
    }

    @Unique
    private static ServerPlayer findOwner(ServerLevel level, MechanicalCrafterBlockEntity crafter, UUID ownerId)
    {
        // A stored owner counts only while that player is online anywhere on the server. Otherwise
        // the proximity rule is used.
        if (ownerId != null) {
            ServerPlayer knownOwner = level.getServer().getPlayerList().getPlayer(ownerId);
            if (knownOwner != null) return knownOwner;
        }

        // The square of the distance is compared with 32 * 32 = 1024, meaning within 32 blocks of
        // the crafter's block centre. A player 30 blocks away passes, and one at 33 does not.
        List<ServerPlayer> nearby = level.getPlayers(player -> !player.isSpectator()
            && player.distanceToSqr(crafter.getBlockPos().getCenter()) <= 32 * 32);
        // The result is used only when exactly one player is near. With none, or two or more, the
        // crafter cannot choose and no one is credited.
        return nearby.size() == 1 ? nearby.getFirst() : null;
    }
}
