/*
 * Inserts a profile-specific description into item tooltips, right after the first line. The
 * profile comes from the stack's profile id, or the default profile when the stack has none. The
 * ItemDescription is rebuilt only when the selected language or the profile id changes. Only one
 * entry is cached per instance, so alternating between two profiles rebuilds it every time.
 */
package com.lordavan.create_armored_constructs.dynamicprotection.client;

import com.lordavan.create_armored_constructs.dynamicprotection.DynamicProtectionData;
import com.lordavan.create_armored_constructs.dynamicprotection.DynamicProtectionProfileItem;
import com.simibubi.create.foundation.item.ItemDescription;
import com.simibubi.create.foundation.item.TooltipModifier;

import net.createmod.catnip.lang.FontHelper;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

public class DynamicProtectionTooltipModifier implements TooltipModifier {
    /**
     * The language and profile id together are the key for cachedDescription.
     */
    private String cachedLanguage;
    private ResourceLocation cachedProfileId;
    private ItemDescription cachedDescription;

    @Override
    public void modify(ItemTooltipEvent context) {
        ResourceLocation profileId = DynamicProtectionProfileItem.profileId(context.getItemStack());
        DynamicProtectionData.DynamicProtectionProfileSpec profile = profileId == null
            ? DynamicProtectionData.getDefaultProtectionProfile()
            : DynamicProtectionData.getProtectionProfile(profileId);
        // Language changes also trigger a rebuild, because the tooltip key resolves to translated
        // lines.
        if (checkCache(profile.id())) {
            cachedDescription = ItemDescription.create(profile.tooltipKey(), FontHelper.Palette.STANDARD_CREATE);
        }
        if (cachedDescription != null) {
            // Index 1 keeps the first tooltip line on top and requires at least one existing line,
            // otherwise addAll throws.
            context.getToolTip().addAll(1, cachedDescription.getCurrentLines());
        }
    }

    /**
     * Stores the new key as a side effect, so it returns true only once per change.
     */
    private boolean checkCache(ResourceLocation profileId) {
        String currentLanguage = Minecraft.getInstance().getLanguageManager().getSelected();
        boolean changed = !currentLanguage.equals(cachedLanguage) || !profileId.equals(cachedProfileId);
        if (changed) {
            cachedLanguage = currentLanguage;
            cachedProfileId = profileId;
        }
        return changed;
    }
}
