// Stand-in for Create's ProcessingOutput (not the real class): an output stack with a chance per item.
package com.simibubi.create.content.processing.recipe;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;

public class ProcessingOutput {
    public static final ProcessingOutput EMPTY = new ProcessingOutput(ItemStack.EMPTY, 1);

    /** {"id": item, "count": n (default 1), "chance": f (default 1)} */
    public static final Codec<ProcessingOutput> CODEC = RecordCodecBuilder.create(i -> i.group(
            BuiltInRegistries.ITEM.byNameCodec().fieldOf("id").forGetter(o -> o.getStack().getItem()),
            Codec.INT.optionalFieldOf("count", 1).forGetter(o -> o.getStack().getCount()),
            Codec.FLOAT.optionalFieldOf("chance", 1f).forGetter(ProcessingOutput::getChance)
    ).apply(i, (item, count, chance) -> new ProcessingOutput(new ItemStack(item, count), chance)));

    public static final StreamCodec<RegistryFriendlyByteBuf, ProcessingOutput> STREAM_CODEC = ByteBufCodecs.fromCodecWithRegistries(CODEC);

    private final ItemStack stack;
    private final float chance;

    public ProcessingOutput(ItemStack stack, float chance) {
        this.stack = stack;
        this.chance = chance;
    }

    public ItemStack getStack() {
        return stack;
    }

    public float getChance() {
        return chance;
    }

    /** Each item of the stack is kept with the output's chance. */
    public ItemStack rollOutput(RandomSource r) {
        int outputAmount = stack.getCount();
        for (int roll = 0; roll < stack.getCount(); roll++)
            if (r.nextFloat() > chance) outputAmount--;
        if (outputAmount == 0) return ItemStack.EMPTY;
        ItemStack out = stack.copy();
        out.setCount(outputAmount);
        return out;
    }
}
