// Stand-in for Create's ItemDescription (not the real class): tooltip lines built from language
// keys (<key>.summary, <key>.conditionN/.behaviourN); shift shows the details.
package com.simibubi.create.foundation.item;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.simibubi.create.AllKeys;

import net.createmod.catnip.lang.FontHelper.Palette;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

public record ItemDescription(List<Component> lines, List<Component> linesOnShift, List<Component> linesOnCtrl) {
    private static final Map<Item, String> customDescriptionKeys = new ConcurrentHashMap<>();

    public static ItemDescription create(Item item, Palette palette) {
        return create(getTooltipTranslationKey(item), palette);
    }

    /** Null when the language has no "<key>.summary". */
    public static ItemDescription create(String translationKey, Palette palette) {
        Language language = Language.getInstance();
        if (!language.has(translationKey + ".summary")) return null;

        List<Component> details = new ArrayList<>();
        // The summary stays one unwrapped line here; Create cuts it to tooltip width and
        // highlights marked words.
        details.add(Component.literal(language.getOrDefault(translationKey + ".summary")).withStyle(palette.primary()));
        for (int i = 1; i < 100; i++) {
            String conditionKey = translationKey + ".condition" + i;
            String behaviourKey = translationKey + ".behaviour" + i;
            if (!language.has(conditionKey)) break;
            details.add(Component.empty());
            details.add(Component.literal(language.getOrDefault(conditionKey)).withStyle(ChatFormatting.GRAY));
            details.add(Component.literal(" " + language.getOrDefault(behaviourKey)).withStyle(palette.primary()));
        }

        // These hint lines are fixed English text here, while Create builds them from translation
        // keys.
        Component holdShift = Component.literal("Hold [Shift] for Summary").withStyle(ChatFormatting.DARK_GRAY);
        List<Component> onShift = new ArrayList<>();
        onShift.add(Component.literal("Hold [Shift] for Summary").withStyle(ChatFormatting.GRAY));
        onShift.addAll(details);
        // The Ctrl lines only repeat the hint in this stub; Create fills them from .controlN and
        // .actionN keys.
        return new ItemDescription(List.of(holdShift), List.copyOf(onShift), List.of(holdShift));
    }

    public static void useKey(Item item, String key) {
        customDescriptionKeys.put(item, key);
    }

    public static void useKey(ItemLike item, String key) {
        useKey(item.asItem(), key);
    }

    public static String getTooltipTranslationKey(Item item) {
        String custom = customDescriptionKeys.get(item);
        return (custom != null ? custom : item.getDescriptionId()) + ".tooltip";
    }

    public List<Component> getCurrentLines() {
        if (AllKeys.shiftDown()) return linesOnShift;
        if (AllKeys.ctrlDown()) return linesOnCtrl;
        return lines;
    }

    public static class Modifier implements TooltipModifier {
        protected final Item item;
        protected final Palette palette;
        protected String cachedLanguage;
        protected ItemDescription description;

        public Modifier(Item item, Palette palette) {
            this.item = item;
            this.palette = palette;
        }

        @Override
        public void modify(ItemTooltipEvent context) {
            // Built again when the selected language changes, as Create does.
            String language = Minecraft.getInstance().getLanguageManager().getSelected();
            if (description == null || !language.equals(cachedLanguage)) {
                cachedLanguage = language;
                description = create(item, palette);
            }
            if (description == null) return;
            List<Component> tooltip = context.getToolTip();
            tooltip.addAll(Math.min(1, tooltip.size()), description.getCurrentLines());
        }
    }
}
