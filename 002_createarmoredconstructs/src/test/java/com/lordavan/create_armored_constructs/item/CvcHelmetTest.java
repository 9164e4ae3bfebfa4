/*
 * The CVC helmet: put on by right click, worn in the head slot as armor of the arcon:cvc_helmet
 * material (chainmail with helmet defense 3); on the client it renders with its own model, and
 * wearing it shows CBC's armor inspection lines (sneaking counts as holding the inspection tool;
 * block items get the lines).
 */
package com.lordavan.create_armored_constructs.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lordavan.create_armored_constructs.CreateArmoredConstructs;
import com.lordavan.create_armored_constructs.client.armor.CvcHelmetModel;
import com.lordavan.create_armored_constructs.support.ArconTestHost;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterials;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

import org.junit.jupiter.api.Test;

import rbasamoyai.createbigcannons.block_armor_properties.BlockArmorInspectionToolItem;

/**
 * The single test works on the client-side LocalPlayer from the shared host, so the item use, the
 * armor-model lookup and the sneak check all run against the client player.
 */
class CvcHelmetTest {

    @Test
    void wornAsAChainmailHelmetRendersItsModelAndShowsArmorInspection() {
        LocalPlayer player = ArconTestHost.boot().localPlayer();
        // assertInstanceOf checks and casts in one step, so the slot, material and defense calls
        // below need no separate cast.
        ArmorItem helmet = assertInstanceOf(ArmorItem.class, CreateArmoredConstructs.CVC_HELMET.get());
        assertEquals(EquipmentSlot.HEAD, helmet.getEquipmentSlot());
        // The material is compared by its registry key, not by its values, so a material with
        // chainmail's numbers under another id fails here.
        assertEquals(ResourceLocation.fromNamespaceAndPath("arcon", "cvc_helmet"),
                helmet.getMaterial().unwrapKey().orElseThrow().location());
        assertEquals(3, helmet.getDefense());
        // Only the boots type is compared against ArmorMaterials.CHAIN, as one sample of the
        // non-head values; the other armor types are not checked.
        assertEquals(ArmorMaterials.CHAIN.value().getDefense(ArmorItem.Type.BOOTS),
                helmet.getMaterial().value().getDefense(ArmorItem.Type.BOOTS), "the rest is chainmail's");
        // The try/finally restores the sneak flag and empties the head slot even when an assertion
        // fails, because the booted host and its player carry over into later tests.
        try {
            // A right click with the helmet in hand puts it on.
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(helmet));
            // After use, the head slot must hold the helmet and the main hand must be empty; both
            // are checked together below.
            player.getMainHandItem().use(player.level(), player, InteractionHand.MAIN_HAND);
            ItemStack worn = player.getItemBySlot(EquipmentSlot.HEAD);
            assertTrue(worn.is(helmet) && player.getMainHandItem().isEmpty());
            // An empty HumanoidModel is passed as the default armor model, and the client item
            // extension must return a CvcHelmetModel in its place.
            HumanoidModel<?> original = HumanoidModel.createEmpty();
            assertInstanceOf(CvcHelmetModel.class,
                    IClientItemExtensions.of(worn).getGenericArmorModel(player, worn, EquipmentSlot.HEAD, original));

            // With the helmet worn but no sneaking, CBC's isHolding is still false, so wearing the
            // helmet is not enough by itself.
            assertFalse(BlockArmorInspectionToolItem.isHolding(player), "only while sneaking");
            player.setShiftKeyDown(true);
            assertTrue(BlockArmorInspectionToolItem.isHolding(player));

            // A hull block item serves as the probe: its tooltip is built through the NeoForge
            // event bus, starting from just the hover name.
            ItemStack hull = new ItemStack(CreateArmoredConstructs.HULL_ROLLED_SNOW.get());
            ItemTooltipEvent event = NeoForge.EVENT_BUS.post(new ItemTooltipEvent(hull, player,
                    new ArrayList<>(List.of(hull.getHoverName())), TooltipFlag.NORMAL, Item.TooltipContext.EMPTY));
            // Matching by translation key keeps the check independent of language files, and the
            // full tooltip is printed on failure.
            assertTrue(event.getToolTip().stream().map(Component::getTranslationKey)
                    .anyMatch("createbigcannons.tooltip.block_armor.hardness"::equals), event.getToolTip().toString());
        } finally {
            player.setShiftKeyDown(false);
            player.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
        }
    }
}
