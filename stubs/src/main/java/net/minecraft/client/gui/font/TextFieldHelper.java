// Stand-in for Minecraft's TextFieldHelper (not the real class): real single-line editing (insert with
// validation, selection, cursor keys, backspace/delete, clipboard shortcuts).
package net.minecraft.client.gui.font;

import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public class TextFieldHelper {
    private final Supplier<String> getMessageFn;
    private final Consumer<String> setMessageFn;
    private final Supplier<String> getClipboardFn;
    private final Consumer<String> setClipboardFn;
    private final Predicate<String> stringValidator;
    private int cursorPos;
    private int selectionPos;

    public TextFieldHelper(Supplier<String> getMessage, Consumer<String> setMessage, Supplier<String> getClipboard,
                           Consumer<String> setClipboard, Predicate<String> stringValidator) {
        this.getMessageFn = getMessage;
        this.setMessageFn = setMessage;
        this.getClipboardFn = getClipboard;
        this.setClipboardFn = setClipboard;
        this.stringValidator = stringValidator;
        setCursorToEnd();
    }

    public static Supplier<String> createClipboardGetter(Minecraft minecraft) {
        return () -> getClipboardContents(minecraft);
    }

    public static String getClipboardContents(Minecraft minecraft) {
        // Only carriage returns are dropped here; Minecraft's TextFieldHelper also strips
        // formatting codes from the clipboard text.
        return minecraft.keyboardHandler.getClipboard().replaceAll("\\r", "");
    }

    public static Consumer<String> createClipboardSetter(Minecraft minecraft) {
        return text -> setClipboardContents(minecraft, text);
    }

    public static void setClipboardContents(Minecraft minecraft, String text) {
        minecraft.keyboardHandler.setClipboard(text);
    }

    public boolean charTyped(char character) {
        if (character >= ' ' && character != 127 && character != '\u00a7') {
            insertText(getMessageFn.get(), String.valueOf(character));
        }
        return true;
    }

    public boolean keyPressed(int key) {
        if (Screen.isSelectAll(key)) {
            selectAll();
            return true;
        } else if (Screen.isCopy(key)) {
            copy();
            return true;
        } else if (Screen.isPaste(key)) {
            paste();
            return true;
        } else if (Screen.isCut(key)) {
            cut();
            return true;
        }
        boolean selecting = Screen.hasShiftDown();
        switch (key) {
            case 259:
                removeCharsFromCursor(-1);
                return true;
            case 261:
                removeCharsFromCursor(1);
                return true;
            // Moves by one char here, so a surrogate pair takes two presses and Ctrl has no
            // effect; Minecraft's TextFieldHelper moves by code points and jumps by word with
            // Ctrl.
            case 262:
                setCursorPos(Math.min(getMessageFn.get().length(), cursorPos + 1), selecting);
                return true;
            case 263:
                setCursorPos(Math.max(0, cursorPos - 1), selecting);
                return true;
            case 268:
                setCursorPos(0, selecting);
                return true;
            case 269:
                setCursorPos(getMessageFn.get().length(), selecting);
                return true;
            default:
                return false;
        }
    }

    private int clampToMsgLength(int pos) {
        return Math.max(0, Math.min(pos, getMessageFn.get().length()));
    }

    private void insertText(String text, String insertion) {
        int start = Math.min(clampToMsgLength(cursorPos), clampToMsgLength(selectionPos));
        int end = Math.max(clampToMsgLength(cursorPos), clampToMsgLength(selectionPos));
        String result = new StringBuilder(text).replace(start, end, insertion).toString();
        if (stringValidator.test(result)) {
            setMessageFn.accept(result);
            this.cursorPos = this.selectionPos = Math.min(result.length(), start + insertion.length());
        }
    }

    public void insertText(String text) {
        insertText(getMessageFn.get(), text);
    }

    public void removeCharsFromCursor(int count) {
        String text = getMessageFn.get();
        if (selectionPos != cursorPos) {
            insertText(text, "");
            return;
        }
        int pos = clampToMsgLength(cursorPos);
        int other = Math.max(0, Math.min(text.length(), pos + count));
        int start = Math.min(pos, other);
        int end = Math.max(pos, other);
        if (start != end) {
            String result = new StringBuilder(text).delete(start, end).toString();
            if (stringValidator.test(result)) {
                setMessageFn.accept(result);
                this.cursorPos = this.selectionPos = start;
            }
        }
    }

    public void cut() {
        String text = getMessageFn.get();
        setClipboardFn.accept(getSelected(text));
        insertText(text, "");
    }

    public void paste() {
        insertText(getMessageFn.get(), getClipboardFn.get());
        this.selectionPos = this.cursorPos;
    }

    public void copy() {
        setClipboardFn.accept(getSelected(getMessageFn.get()));
    }

    public void selectAll() {
        this.selectionPos = 0;
        this.cursorPos = getMessageFn.get().length();
    }

    private String getSelected(String text) {
        int start = Math.min(clampToMsgLength(cursorPos), clampToMsgLength(selectionPos));
        int end = Math.max(clampToMsgLength(cursorPos), clampToMsgLength(selectionPos));
        return text.substring(start, end);
    }

    public void setCursorToEnd() {
        this.cursorPos = this.selectionPos = getMessageFn.get().length();
    }

    public void setCursorToStart() {
        this.cursorPos = this.selectionPos = 0;
    }

    public void setCursorPos(int pos, boolean keepSelection) {
        this.cursorPos = clampToMsgLength(pos);
        if (!keepSelection) this.selectionPos = this.cursorPos;
    }

    public void setSelectionPos(int pos) {
        this.selectionPos = clampToMsgLength(pos);
    }

    public void setSelectionRange(int selectionStart, int selectionEnd) {
        this.cursorPos = clampToMsgLength(selectionStart);
        this.selectionPos = clampToMsgLength(selectionEnd);
    }

    public int getCursorPos() { return cursorPos; }
    public int getSelectionPos() { return selectionPos; }
    public boolean isSelecting() { return cursorPos != selectionPos; }
}
