/*
 * Branded tags: signing one on the client's screen (SignBrandedTagPayload), branding an item by
 * crafting or with a Create deployer, the manufacturer tooltip line, and the rules they rest on
 * (name normalization, what the server, the recipe and the deployer refuse).
 */
package com.lordavan.create_armored_constructs.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lordavan.create_armored_constructs.CreateArmoredConstructs;
import com.lordavan.create_armored_constructs.client.BrandedTagScreen;
import com.lordavan.create_armored_constructs.network.SignBrandedTagPayload;
import com.lordavan.create_armored_constructs.support.ArconTestHost;
import com.simibubi.create.content.kinetics.deployer.DeployerRecipeSearchEvent;
import com.simibubi.create.content.kinetics.deployer.ItemApplicationRecipe;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.neoforged.fml.loading.StandInLauncher;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.wrapper.RecipeWrapper;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class BrandedTagTest {
    private StandInLauncher.Handle host;
    private ServerPlayer player;

    @BeforeEach
    void setUp() {
        host = ArconTestHost.boot();
        player = host.serverPlayer();
    }

    @AfterEach
    void tearDown() {
        for (InteractionHand hand : InteractionHand.values()) {
            player.setItemInHand(hand, ItemStack.EMPTY);
            host.localPlayer().setItemInHand(hand, ItemStack.EMPTY);
        }
        player.getInventory().clearContent();
        Minecraft.getInstance().setScreen(null);
    }

    private static Item tag() {
        return CreateArmoredConstructs.BRANDED_TAG.get();
    }

    private static ItemStack signed(String name) {
        ItemStack stack = new ItemStack(CreateArmoredConstructs.BRANDED_TAG_SIGNED.get());
        BrandedTagData.sign(stack, name);
        return stack;
    }

    @Test
    void usingATagOpensTheScreenAndDoneSignsOneTag() {
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(tag(), 3));
        host.localPlayer().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(tag(), 3));
        host.localPlayer().getItemInHand(InteractionHand.MAIN_HAND).use(host.clientLevel(), host.localPlayer(), InteractionHand.MAIN_HAND);
        BrandedTagScreen screen = assertInstanceOf(BrandedTagScreen.class, Minecraft.getInstance().screen);
        for (char c : " Acme Works".toCharArray()) screen.charTyped(c, 0);
        screen.children().stream().filter(Button.class::isInstance).map(Button.class::cast).findFirst().orElseThrow().onPress();

        assertNull(Minecraft.getInstance().screen, "Done closes the screen");
        assertEquals(2, player.getMainHandItem().getCount(), "one tag is used up");
        ItemStack made = player.getInventory().items.stream()
                .filter(s -> s.is(CreateArmoredConstructs.BRANDED_TAG_SIGNED.get())).findFirst().orElseThrow();
        assertEquals("Acme Works", BrandedTagData.signature(made));
    }

    @Test
    void namesAreNormalizedAndTheServerRefusesEmptyNamesAndOtherItems() {
        assertEquals("aAcme", BrandedTagData.normalize("  \u00a7aAc\u0007me\u007f "));
        String emoji = "\uD83D\uDE80";
        String long50 = emoji.repeat(50);
        assertEquals(emoji.repeat(48), BrandedTagData.normalize(long50), "48 code points, not chars");
        assertEquals("", BrandedTagData.normalize(null));

        player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(tag()));
        PacketDistributor.sendToServer(new SignBrandedTagPayload(true, " \u00a7\u00a7 "));
        assertEquals(tag(), player.getOffhandItem().getItem(), "a name empty after normalizing changes nothing");
        PacketDistributor.sendToServer(new SignBrandedTagPayload(false, "Acme"));
        assertEquals(tag(), player.getOffhandItem().getItem(), "the main hand holds no tag");
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.PAPER));
        PacketDistributor.sendToServer(new SignBrandedTagPayload(false, "Acme"));
        assertEquals(Items.PAPER, player.getMainHandItem().getItem());
        PacketDistributor.sendToServer(new SignBrandedTagPayload(true, "Acme"));
        assertEquals("Acme", BrandedTagData.signature(player.getOffhandItem()), "the last tag becomes the signed one");
    }

    @Test
    void craftingUsesUpTheTagTheDeployerKeepsItAndTheTooltipNamesTheMaker() {
        Level level = host.level();
        ItemStack target = new ItemStack(Items.IRON_INGOT, 4);
        CraftingInput grid = CraftingInput.of(2, 1, List.of(signed("Acme"), target));
        RecipeHolder<CraftingRecipe> recipe = host.server().getRecipeManager().getRecipeFor(RecipeType.CRAFTING, grid, level).orElseThrow();
        ItemStack crafted = recipe.value().assemble(grid, level.registryAccess());
        assertEquals(1, crafted.getCount());
        assertEquals("Acme", BrandedTagData.manufacturer(crafted));
        assertTrue(recipe.value().getRemainingItems(grid).stream().allMatch(ItemStack::isEmpty), "the tag is used up");

        ItemStackHandler deployer = new ItemStackHandler(2);
        deployer.setStackInSlot(0, new ItemStack(Items.GOLD_INGOT));
        deployer.setStackInSlot(1, signed("Acme"));
        RecipeWrapper inventory = new RecipeWrapper(deployer);
        DeployerRecipeSearchEvent search = NeoForge.EVENT_BUS.post(new DeployerRecipeSearchEvent(inventory));
        ItemApplicationRecipe apply = assertInstanceOf(ItemApplicationRecipe.class, search.getRecipe().value());
        assertTrue(apply.matches(inventory, level) && apply.shouldKeepHeldItem());
        ItemStack branded = apply.rollResults(List.of(), RandomSource.create()).getFirst();
        assertEquals("Acme", BrandedTagData.manufacturer(branded));

        ItemTooltipEvent tooltip = NeoForge.EVENT_BUS.post(new ItemTooltipEvent(branded, host.localPlayer(),
                new ArrayList<>(List.of(branded.getHoverName())), TooltipFlag.NORMAL, Item.TooltipContext.EMPTY));
        Optional<Component> line = tooltip.getToolTip().stream()
                .filter(c -> "tooltip.arcon.manufacturer".equals(c.getTranslationKey())).findFirst();
        assertEquals("Acme", line.orElseThrow().getTranslationArgs()[0]);
    }

    @Test
    void recipeAndDeployerRefuseWhatTheyMayNotBrand() {
        Level level = host.level();
        for (List<ItemStack> items : List.of(
                List.of(signed("Acme"), new ItemStack(Items.IRON_INGOT), new ItemStack(Items.PAPER)),
                List.of(signed("Acme"), signed("Other")),
                List.of(signed("Acme"), new ItemStack(tag())),
                List.of(new ItemStack(CreateArmoredConstructs.BRANDED_TAG_SIGNED.get()), new ItemStack(Items.IRON_INGOT)))) {
            CraftingInput grid = CraftingInput.of(items.size(), 1, items);
            assertTrue(host.server().getRecipeManager().getRecipeFor(RecipeType.CRAFTING, grid, level).isEmpty(), items.toString());
        }

        ItemStack alreadyBranded = new ItemStack(Items.GOLD_INGOT);
        BrandedTagData.brand(alreadyBranded, "Other");
        for (ItemStack target : List.of(alreadyBranded, new ItemStack(tag()), ItemStack.EMPTY)) {
            ItemStackHandler deployer = new ItemStackHandler(2);
            deployer.setStackInSlot(0, target);
            deployer.setStackInSlot(1, signed("Acme"));
            assertNull(NeoForge.EVENT_BUS.post(new DeployerRecipeSearchEvent(new RecipeWrapper(deployer))).getRecipe(), target.toString());
        }
        // The captured recipe no longer matches once the target was branded in the meantime.
        ItemStackHandler deployer = new ItemStackHandler(2);
        deployer.setStackInSlot(0, new ItemStack(Items.GOLD_INGOT));
        deployer.setStackInSlot(1, signed("Acme"));
        RecipeWrapper inventory = new RecipeWrapper(deployer);
        var recipe = (ItemApplicationRecipe) NeoForge.EVENT_BUS.post(new DeployerRecipeSearchEvent(inventory)).getRecipe().value();
        BrandedTagData.brand(deployer.getStackInSlot(0), "Other");
        assertFalse(recipe.matches(inventory, level));
    }
}
