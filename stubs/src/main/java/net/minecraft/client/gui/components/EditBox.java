// Stand-in for Minecraft's EditBox (not the real class): keeps its value, max length, filter and
// responder; typing, backspace/delete and cursor keys edit the value for real.
package net.minecraft.client.gui.components;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Predicate;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;
import org.jetbrains.annotations.Nullable;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private boolean bordered = true;
    private boolean isEditable = true;
    private int cursorPos;
    private int highlightPos;
    private int textColor = 0xE0E0E0;
    @Nullable
    private Component hint;
    @Nullable
    private String suggestion;
    @Nullable
    private Consumer<String> responder;
    private Predicate<String> filter = Objects::nonNull;

    public EditBox(Font font, int width, int height, Component message) {
        this(font, 0, 0, width, height, message);
    }

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        this(font, x, y, width, height, null, message);
    }

    public EditBox(Font font, int x, int y, int width, int height, @Nullable EditBox editBox, Component message) {
        super(x, y, width, height, message);
        this.font = font;
        if (editBox != null) setValue(editBox.getValue());
    }

    public void setResponder(@Nullable Consumer<String> responder) { this.responder = responder; }
    public void setFilter(Predicate<String> filter) { this.filter = filter; }

    public void setValue(String text) {
        if (this.filter.test(text)) {
            this.value = text.length() > this.maxLength ? text.substring(0, this.maxLength) : text;
            moveCursorToEnd(false);
            setHighlightPos(this.cursorPos);
            onValueChange(text);
        }
    }

    public String getValue() { return value; }

    public String getHighlighted() {
        int start = Math.min(cursorPos, highlightPos);
        int end = Math.max(cursorPos, highlightPos);
        return value.substring(start, end);
    }

    public void insertText(String text) {
        int start = Math.min(cursorPos, highlightPos);
        int end = Math.max(cursorPos, highlightPos);
        int room = this.maxLength - this.value.length() - (start - end);
        if (room <= 0) return;
        // The text is inserted as given here; Minecraft's EditBox first removes characters not
        // allowed in chat before cutting it down to the free room.
        String insert = text.length() > room ? text.substring(0, room) : text;
        String result = new StringBuilder(this.value).replace(start, end, insert).toString();
        if (this.filter.test(result)) {
            this.value = result;
            setCursorPosition(start + insert.length());
            setHighlightPos(this.cursorPos);
            onValueChange(this.value);
        }
    }

    private void onValueChange(String newText) {
        if (this.responder != null) this.responder.accept(newText);
    }

    public void deleteChars(int num) {
        if (value.isEmpty()) return;
        if (highlightPos != cursorPos) {
            insertText("");
            return;
        }
        int other = Math.max(0, Math.min(value.length(), cursorPos + num));
        int start = Math.min(other, cursorPos);
        int end = Math.max(other, cursorPos);
        if (start != end) {
            String result = new StringBuilder(this.value).delete(start, end).toString();
            if (this.filter.test(result)) {
                this.value = result;
                moveCursorTo(start, false);
                onValueChange(this.value);
            }
        }
    }

    public void moveCursor(int delta, boolean select) { moveCursorTo(cursorPos + delta, select); }

    public void moveCursorTo(int pos, boolean select) {
        setCursorPosition(pos);
        if (!select) setHighlightPos(this.cursorPos);
    }

    public void setCursorPosition(int pos) { this.cursorPos = Math.max(0, Math.min(value.length(), pos)); }
    public void moveCursorToStart(boolean select) { moveCursorTo(0, select); }
    public void moveCursorToEnd(boolean select) { moveCursorTo(value.length(), select); }
    public int getCursorPosition() { return cursorPos; }
    public void setHighlightPos(int pos) { this.highlightPos = Math.max(0, Math.min(value.length(), pos)); }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!isActive() || !isFocused() || !isEditable) return false;
        // Only Backspace, Delete, arrows, Home and End are handled here; Minecraft's EditBox also
        // handles select-all, copy, cut and paste, and word jumps and word deletion with Ctrl.
        switch (keyCode) {
            case 259: deleteChars(-1); return true;
            case 261: deleteChars(1); return true;
            case 262: moveCursor(1, net.minecraft.client.gui.screens.Screen.hasShiftDown()); return true;
            case 263: moveCursor(-1, net.minecraft.client.gui.screens.Screen.hasShiftDown()); return true;
            case 268: moveCursorToStart(net.minecraft.client.gui.screens.Screen.hasShiftDown()); return true;
            case 269: moveCursorToEnd(net.minecraft.client.gui.screens.Screen.hasShiftDown()); return true;
            default: return false;
        }
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (!isActive() || !isFocused() || !isEditable) return false;
        if (codePoint >= ' ' && codePoint != 127 && codePoint != '\u00a7') {
            insertText(Character.toString(codePoint));
            return true;
        }
        return false;
    }

    @Override
    protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {}

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        output.add(NarratedElementType.TITLE, Component.translatable("narration.edit_box", getValue()));
    }

    public void setMaxLength(int length) {
        this.maxLength = length;
        if (this.value.length() > length) {
            this.value = this.value.substring(0, length);
            onValueChange(this.value);
        }
    }

    public int getMaxLength() { return maxLength; }
    public boolean isBordered() { return bordered; }
    public void setBordered(boolean bordered) { this.bordered = bordered; }
    public void setTextColor(int color) { this.textColor = color; }
    /**
     * The colour is ignored here; Minecraft's EditBox stores it and uses it for the text while the
     * box is not editable.
     */
    public void setTextColorUneditable(int color) {}
    public void setEditable(boolean editable) { this.isEditable = editable; }
    public boolean isEditable() { return isEditable; }
    /**
     * The flag is ignored here; in Minecraft's EditBox it decides whether the box may be
     * unfocused.
     */
    public void setCanLoseFocus(boolean canLoseFocus) {}
    public void setSuggestion(@Nullable String suggestion) { this.suggestion = suggestion; }
    public void setHint(Component hint) { this.hint = hint; }
    public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) { this.visible = visible; }
    public int getInnerWidth() { return bordered ? width - 8 : width; }
    public int getScreenX(int charNum) { return getX() + font.width(value.substring(0, Math.min(charNum, value.length()))); }
}
