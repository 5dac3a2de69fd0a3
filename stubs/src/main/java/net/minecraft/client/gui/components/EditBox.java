/* Stand-in for Minecraft's EditBox: a one-line text field that keeps its value, limits and filter, and types characters in. */
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private boolean bordered = true;
    private boolean textShadow = true;
    private int textColor = 0xE0E0E0;
    private Component hint;
    private Predicate<String> filter = s -> true;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() { return value; }

    public void setValue(String text) {
        if (!filter.test(text)) return;
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (responder != null) responder.accept(value);
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) setValue(value.substring(0, maxLength));
    }

    public void setFilter(Predicate<String> filter) { this.filter = filter; }

    public void setResponder(Consumer<String> responder) { this.responder = responder; }

    public void setBordered(boolean bordered) { this.bordered = bordered; }

    public void setTextShadow(boolean textShadow) { this.textShadow = textShadow; }

    public void setTextColor(int textColor) { this.textColor = textColor; }

    public void setHint(Component hint) { this.hint = hint; }

    public void setVisible(boolean visible) { this.visible = visible; }

    public boolean canConsumeInput() { return visible && isFocused(); }

    @Override
    public boolean charTyped(char c, int modifiers) {
        if (!canConsumeInput() || c < ' ' || c == 127) return false;
        // There is no cursor: a typed character always goes on the end, where Minecraft inserts it
        // at the cursor.
        if (value.length() < maxLength) setValue(value + c);
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!canConsumeInput()) return false;
        // Only backspace is handled here; Minecraft's field also takes delete, arrows, home, end
        // and clipboard keys.
        if (keyCode == 259 && !value.isEmpty()) { // backspace
            setValue(value.substring(0, value.length() - 1));
            return true;
        }
        return false;
    }
}
