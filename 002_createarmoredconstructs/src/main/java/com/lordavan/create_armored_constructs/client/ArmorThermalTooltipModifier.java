/*
 * Adds Create-style tooltip text for worn thermal plating, picking a rust or scaled description by
 * the stack's condition and falling back to the default description otherwise. Both descriptions
 * are built lazily on first use. They are rebuilt after the selected language changes, so the text
 * follows the current language.
 */
package com.lordavan.create_armored_constructs.client;

import com.lordavan.create_armored_constructs.armor.thermal.ArmorThermalText;
import com.simibubi.create.foundation.item.ItemDescription;

import net.createmod.catnip.lang.FontHelper;
import net.minecraft.client.Minecraft;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

/** Shows condition-specific Create tooltip text for worn thermal plating. */
public final class ArmorThermalTooltipModifier extends ItemDescription.Modifier {
    /**
     * Language the cached descriptions were built in; a mismatch clears both so they are
     * recreated.
     */
    private String damageLanguage;
    private ItemDescription scaled;
    private ItemDescription rust;

    public ArmorThermalTooltipModifier(Item item) {
        super(item, FontHelper.Palette.STANDARD_CREATE);
    }

    @Override
    public void modify(ItemTooltipEvent context) {
        String kind = ArmorThermalText.kind(context.getItemStack());
        if (kind == null) {
            super.modify(context);
            return;
        }
        String language = Minecraft.getInstance().getLanguageManager().getSelected();
        if (!language.equals(damageLanguage)) {
            damageLanguage = language;
            scaled = null;
            rust = null;
        }
        ItemDescription description;
        // Any non-null kind other than "rust" is treated as scaled.
        if (kind.equals("rust")) {
            if (rust == null)
                rust = ItemDescription.create("item.arcon.thermal.rust.tooltip", palette);
            description = rust;
        } else {
            if (scaled == null)
                scaled = ItemDescription.create("item.arcon.thermal.scaled.tooltip", palette);
            description = scaled;
        }
        // The lines are inserted at index 1, right after the first tooltip line rather than at the
        // end.
        if (description != null)
            context.getToolTip().addAll(1, description.getCurrentLines());
    }
}
