// Stand-in for Create's ItemRequirement (not the real class): the stacks a placement needs.
package com.simibubi.create.content.schematics.requirement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class ItemRequirement {
    public static final ItemRequirement NONE = new ItemRequirement(Collections.emptyList());
    public static final ItemRequirement INVALID = new ItemRequirement(Collections.emptyList());

    protected final List<StackRequirement> requiredItems;

    public ItemRequirement(List<StackRequirement> requiredItems) {
        this.requiredItems = requiredItems;
    }

    public ItemRequirement(StackRequirement stackRequirement) {
        this(List.of(stackRequirement));
    }

    public ItemRequirement(ItemUseType usage, ItemStack stack) {
        this(new StackRequirement(stack, usage));
    }

    public ItemRequirement(ItemUseType usage, Item item) {
        this(usage, new ItemStack(item));
    }

    public ItemRequirement(ItemUseType usage, List<ItemStack> requiredItems) {
        this(requiredItems.stream().map(req -> new StackRequirement(req, usage)).toList());
    }

    public List<StackRequirement> getRequiredItems() {
        return requiredItems;
    }

    public boolean isEmpty() {
        return this != INVALID && requiredItems.isEmpty();
    }

    public boolean isInvalid() {
        return this == INVALID;
    }

    public ItemRequirement union(ItemRequirement other) {
        if (this.isInvalid() || other.isInvalid()) return INVALID;
        if (other.isEmpty()) return this;
        if (this.isEmpty()) return other;
        List<StackRequirement> list = new ArrayList<>(requiredItems);
        list.addAll(other.requiredItems);
        return new ItemRequirement(list);
    }

    public enum ItemUseType {
        CONSUME, DAMAGE
    }

    public static class StackRequirement {
        public final ItemStack stack;
        public final ItemUseType usage;

        public StackRequirement(ItemStack stack, ItemUseType usage) {
            this.stack = stack;
            this.usage = usage;
        }
    }
}
