/*
 * A protection platform block holding several compact parts, whose presence, per-part slot masks,
 * profiles and paint live on the DynamicProtectionBlockEntity. Using a profile or element item on
 * a part fills the slot under the cursor. Sneak-wrenching the front face either takes a filled
 * slot's element back or, on an empty part, removes that part and finally the block. Shape, drops
 * and pick-block all read the entity's masks, with the geometry supplying each part's u/v extent.
 * sectionStack turns a stored slot back into its item for drops and wrench returns.
 */
package com.lordavan.create_armored_constructs.dynamicprotection.block;

import com.lordavan.create_armored_constructs.CreateArmoredConstructs;
import com.lordavan.create_armored_constructs.dynamicprotection.DynamicProtectionAttachment;
import com.lordavan.create_armored_constructs.dynamicprotection.DynamicProtectionData;
import com.lordavan.create_armored_constructs.dynamicprotection.DynamicProtectionElementItem;
import com.lordavan.create_armored_constructs.dynamicprotection.DynamicProtectionProfileItem;
import com.lordavan.create_armored_constructs.dynamicprotection.SlotLayout;
import com.lordavan.create_armored_constructs.registry.ArconPaintPalette;
import com.lordavan.create_armored_constructs.registry.ArconPaintedContent;
import com.simibubi.create.content.equipment.wrench.IWrenchable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.registries.DeferredItem;

public final class CompactDynamicProtectionBlock extends DynamicProtectionBlock {
	/**
	 * Holds the part count and each part's min/max u and v as block fractions, which buildShape
	 * scales by 16 into pixel units.
	 */
	private final CompactPlatformGeometry geometry;

	public CompactDynamicProtectionBlock(CompactPlatformGeometry geometry, BlockBehaviour.Properties properties) {
		super(properties);
		this.geometry = geometry;
	}

	public CompactPlatformGeometry geometry() {
		return geometry;
	}

	@Override
	public ItemStack getCloneItemStack(BlockState state, HitResult target, LevelReader level, BlockPos pos, Player player) {
		if (level.getBlockEntity(pos) instanceof DynamicProtectionBlockEntity be) {
			// A miss falls back to the lowest present part, so a present mask of 0b0110 picks part
			// 1; with no parts present, the negative index goes to copiedPart unchanged.
			int part = be.compactPartAt(target.getLocation());
			if (part < 0 && be.compactPresentMask() != 0) {
				part = Integer.numberOfTrailingZeros(be.compactPresentMask());
			}
			return CompactDynamicProtectionBlockItem.copiedPart(be, part);
		}
		return new ItemStack(this);
	}

	@Override
	protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
		List<ItemStack> drops = new ArrayList<>(super.getDrops(state, params));
		BlockEntity entity = params.getOptionalParameter(LootContextParams.BLOCK_ENTITY);
		if (!(entity instanceof DynamicProtectionBlockEntity be)) {
			return drops;
		}
		// One block item per mounted part; the loot table already yields the first.
		int mounts = Integer.bitCount(be.compactPresentMask());
		for (ItemStack drop : drops) {
			if (drop.is(asItem())) {
				// For example, a mask of 0b101 means 2 mounts, so the stack grows by 1; Math.max
				// keeps a zero mask from shrinking the stack.
				drop.grow(Math.max(0, mounts - 1));
				break;
			}
		}
		// Each filled slot of each present part adds one element stack, and slots that resolve to
		// no item add nothing.
		for (int part = 0; part < geometry.partCount(); part++) {
			if (!be.hasCompactPart(part)) {
				continue;
			}
			int mask = be.compactMask(part);
			for (int slot = 0; slot < SlotLayout.COUNT; slot++) {
				if ((mask & (1 << slot)) == 0) {
					continue;
				}
				ItemStack element = sectionStack(be, part, slot);
				if (!element.isEmpty()) {
					drops.add(element);
				}
			}
		}
		return drops;
	}

	@Override
	public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
		// Without a block entity, the offset is resolved from the surroundings for this platform's
		// facing.
		double offset = level.getBlockEntity(pos) instanceof DynamicProtectionBlockEntity be
				? be.getAttachmentOffset()
				: DynamicProtectionAttachment.resolveForPlatform(level, pos, state.getValue(FACING));
		DynamicProtectionBlockEntity be = level.getBlockEntity(pos) instanceof DynamicProtectionBlockEntity value ? value : null;
		if (be == null) {
			return buildShape(state, offset, null);
		}
		// compactShape gets a supplier, so buildShape runs only when compactShape calls it.
		return be.compactShape(state, offset, () -> buildShape(state, offset, be));
	}

	private VoxelShape buildShape(BlockState state, double offset, DynamicProtectionBlockEntity be) {
		VoxelShape result = Shapes.empty();
		// Without an entity, a mask of 1 shapes only part 0, using the default sizes.
		int present = be == null ? 1 : be.compactPresentMask();
		for (int part = 0; part < geometry.partCount(); part++) {
			if ((present & (1 << part)) == 0) {
				continue;
			}
			// A part with no elements stays 3 pixels high, with no u overhang and a 1/16 v
			// overhang. Once a part holds an element, its profile's collision applies: with
			// sectionMinY 2 and sectionHeight 5, the height becomes 7. The u overhang is replaced
			// outright, while the v overhang never drops below 1/16.
			double height = 3.0D;
			double overhangU = 0.0D;
			double overhangV = 1.0D / 16.0D;
			if (be != null && be.compactMask(part) != 0) {
				DynamicProtectionData.CollisionSpec collision = be.compactProfile(part).collision();
				height = Math.max(height, collision.sectionMinY() + collision.sectionHeight());
				overhangU = collision.overhangU();
				overhangV = Math.max(overhangV, collision.overhangV());
			}
			// Each part's box is widened by its overhangs and passed with facing, rotation and
			// offset to transformedAabb. The part boxes are then merged into a single shape.
			result = Shapes.or(result, Shapes.create(transformedAabb(
					(geometry.minU(part) - overhangU) * 16.0D,
					0.0D,
					(geometry.minV(part) - overhangV) * 16.0D,
					(geometry.maxU(part) + overhangU) * 16.0D,
					height,
					(geometry.maxV(part) + overhangV) * 16.0D,
					state.getValue(FACING),
					state.getValue(ROTATION),
					offset)));
		}
		return result;
	}

	@Override
	public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
		// When finishSchematicPlacement returns true, the item-based initialisation is skipped.
		if (finishSchematicPlacement(level, pos, placer)) {
			return;
		}
		DynamicProtectionBlockItem.initializePlacedBlock(pos, level, stack);
	}

	@Override
	protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
			Player player, InteractionHand hand, BlockHitResult hit) {
		// Clicks on the back face fall through to the default interaction.
		if (hit.getDirection() == state.getValue(FACING).getOpposite()) {
			return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
		}
		if (!(level.getBlockEntity(pos) instanceof DynamicProtectionBlockEntity be)) {
			return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
		}
		DynamicProtectionData.DynamicProtectionProfileSpec profile =
				DynamicProtectionData.getProtectionProfile(stack);
		if (profile == null) {
			return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
		}
		int part = be.compactPartAt(hit.getLocation());
		// A miss or an incompatible profile still returns success, so the click is consumed
		// without placing anything.
		if (part < 0 || !be.canUseCompactProfile(part, profile.id())) {
			return ItemInteractionResult.sidedSuccess(level.isClientSide);
		}
		// The slot is found with the profile's own layout and the entity's attachment offset, the
		// same way the wrench later finds it for removal.
		int slot = SlotLayout.hitToSlot(hit.getLocation(), pos, state.getValue(FACING), state.getValue(ROTATION),
				profile.slotLayout(), be.getAttachmentOffset());
		// Nothing is placed when this profile may not use the slot on this part, or when the slot
		// is already filled.
		if ((be.compactAllowedSlots(part, profile) & (1 << slot)) == 0 || (be.compactMask(part) & (1 << slot)) != 0) {
			return ItemInteractionResult.sidedSuccess(level.isClientSide);
		}
		if (!level.isClientSide) {
			// The paint comes from a profile or element item and is 0 otherwise; sectionStack
			// later reads it back to pick the matching variant.
			int paint = stack.getItem() instanceof DynamicProtectionProfileItem item
					? item.paintCode()
					: stack.getItem() instanceof DynamicProtectionElementItem element ? element.paintCode() : 0;
			// The item is used up and the sound plays only when setCompactSlot reports that the
			// slot was set.
			if (be.setCompactSlot(part, slot, profile.id(), paint)) {
				if (!player.isCreative()) {
					stack.shrink(1);
				}
				level.playSound(null, pos, CreateArmoredConstructs.DYNAMIC_PROTECTION_USE_1.get(), SoundSource.BLOCKS, 0.6F, 1.2F);
			}
		}
		return ItemInteractionResult.sidedSuccess(level.isClientSide);
	}

	@Override
	public InteractionResult onSneakWrenched(BlockState state, UseOnContext context) {
		Level level = context.getLevel();
		BlockPos pos = context.getClickedPos();
		// Only the front face reacts, but every other face still returns SUCCESS, so the wrench
		// use is consumed.
		if (context.getClickedFace() != state.getValue(FACING)
				|| !(level.getBlockEntity(pos) instanceof DynamicProtectionBlockEntity be)) {
			return InteractionResult.SUCCESS;
		}
		int part = be.compactPartAt(context.getClickLocation());
		if (part < 0) {
			return InteractionResult.SUCCESS;
		}
		DynamicProtectionData.DynamicProtectionProfileSpec profile = be.compactProfile(part);
		int slot = SlotLayout.hitToSlot(context.getClickLocation(), pos, state.getValue(FACING),
				state.getValue(ROTATION), profile.slotLayout(), be.getAttachmentOffset());
		if (!level.isClientSide) {
			// sectionStack runs before clearCompactSlot because it reads the slot's profile and
			// paint from the entity.
			if ((be.compactMask(part) & (1 << slot)) != 0) {
				ItemStack removed = sectionStack(be, part, slot);
				be.clearCompactSlot(part, slot);
				if (!removed.isEmpty() && context.getPlayer() != null && !context.getPlayer().isCreative()) {
					context.getPlayer().getInventory().placeItemBackInInventory(removed);
				}
			} else if (be.compactMask(part) == 0) {
				// An empty part is removed as a whole; the block goes once no part is left.
				be.removeCompactPart(part);
				if (be.compactPresentMask() == 0) {
					level.removeBlock(pos, false);
				}
				// The part's block item goes back to a non-creative player whether or not the
				// block itself was removed.
				if (context.getPlayer() != null && !context.getPlayer().isCreative()) {
					context.getPlayer().getInventory().placeItemBackInInventory(new ItemStack(this));
				}
			}
			// The sound plays for every server-side front-face wrench on a part, even when the
			// clicked slot is empty and the part still holds elements.
			IWrenchable.playRemoveSound(level, pos);
		}
		return InteractionResult.SUCCESS;
	}

	/**
	 * Lookup order: first the special-paint variant keyed by the profile id's path, then the dye
	 * variant, then the profile's base item. The result is EMPTY when the registry gives null or
	 * air.
	 */
	static ItemStack sectionStack(DynamicProtectionBlockEntity be, int part, int slot) {
		DynamicProtectionData.DynamicProtectionProfileSpec profile = be.compactProfile(part);
		String kind = profile.id().getPath();
		int paint = be.compactPaintCode(part, slot);
		String special = ArconPaintPalette.specialPaintName(paint);
		if (special != null) {
			Map<String, DeferredItem<Item>> variants = ArconPaintedContent.SPECIAL_ELEMENTS.get(special);
			if (variants != null && variants.containsKey(kind)) {
				return new ItemStack(variants.get(kind).get());
			}
		}
		// Paint codes 1..16 map to the dye colors.
		if (paint > 0 && paint <= 16) {
			// Paint 1 gives DyeColor.byId(0) and paint 16 gives DyeColor.byId(15); a color or kind
			// with no variant falls through to the base item.
			Map<String, DeferredItem<Item>> variants = ArconPaintedContent.ELEMENTS.get(DyeColor.byId(paint - 1));
			if (variants != null && variants.containsKey(kind)) {
				return new ItemStack(variants.get(kind).get());
			}
		}
		Item item = BuiltInRegistries.ITEM.get(profile.itemId());
		return item == null || item == Items.AIR ? ItemStack.EMPTY : new ItemStack(item);
	}
}
