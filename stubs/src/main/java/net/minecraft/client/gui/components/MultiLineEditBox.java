// Stand-in for Minecraft's MultiLineEditBox (not the real class): keeps its text (with a character
// limit) and calls the value listener on every change; typing, Enter and Backspace edit at the end.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public class MultiLineEditBox extends AbstractWidget {
    private final Font font;
    private final Component placeholder;
    private String value = "";
    private int characterLimit = Integer.MAX_VALUE;
    private Consumer<String> valueListener = s -> {};

    public MultiLineEditBox(Font font, int x, int y, int width, int height, Component placeholder, Component message) {
        super(x, y, width, height, message);
        this.font = font;
        this.placeholder = placeholder;
    }

    public void setCharacterLimit(int limit) {
        if (limit < 0) throw new IllegalArgumentException("Character limit cannot be negative");
        this.characterLimit = limit;
        if (value.length() > limit) setValue(value);
    }

    public int getCharacterLimit() { return characterLimit; }

    public void setValueListener(Consumer<String> listener) { this.valueListener = listener; }

    public void setValue(String text) {
        this.value = text.length() > characterLimit ? text.substring(0, characterLimit) : text;
        valueListener.accept(this.value);
    }

    public String getValue() { return value; }

    public Component getPlaceholder() { return placeholder; }

    public void insertText(String text) {
        // Always appends at the end here; Minecraft's MultiLineEditBox inserts at its cursor and
        // replaces any selection.
        setValue(value + text);
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (visible && isFocused() && codePoint >= ' ' && codePoint != 127 && codePoint != '\u00a7') {
            insertText(Character.toString(codePoint));
            return true;
        }
        return false;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!visible || !isFocused()) return false;
        // Only Enter and Backspace (which drops the last character) are handled here; Minecraft's
        // MultiLineEditBox also moves its cursor with arrow and Home/End keys and supports
        // selection and clipboard shortcuts.
        if (keyCode == 257 || keyCode == 335) {
            insertText("\n");
            return true;
        }
        if (keyCode == 259) {
            if (!value.isEmpty()) setValue(value.substring(0, value.length() - 1));
            return true;
        }
        return false;
    }

    @Override
    protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {}

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        output.add(NarratedElementType.TITLE, Component.translatable("gui.narrate.editBox", getMessage(), getValue()));
    }
}
