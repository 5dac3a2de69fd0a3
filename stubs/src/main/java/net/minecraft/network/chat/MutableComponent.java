/* Stand-in for Minecraft's MutableComponent: a component with its own text and style that siblings can be appended to. */
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String contents;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text) {
        this.contents = text;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String sibling) {
        return append(Component.literal(sibling));
    }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    /**
     * Replaces the whole style, whereas Minecraft's withStyle(Style) merges the given style over
     * the current one.
     */
    public MutableComponent withStyle(Style style) {
        return setStyle(style);
    }

    public MutableComponent withStyle(UnaryOperator<Style> change) {
        return setStyle(change.apply(style));
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        Style s = style;
        for (ChatFormatting f : formats) s = s.applyFormat(f);
        return setStyle(s);
    }

    public MutableComponent withColor(int rgb) {
        return setStyle(style.withColor(rgb));
    }

    @Override
    public Style getStyle() {
        return style;
    }

    @Override
    public List<Component> getSiblings() {
        return siblings;
    }

    @Override
    public MutableComponent copy() {
        // Copies each sibling as well, where Minecraft's copy only takes a new list holding the
        // same sibling objects.
        MutableComponent out = new MutableComponent(contents);
        out.style = style;
        for (Component s : siblings) out.siblings.add(s.copy());
        return out;
    }

    @Override
    public String getString() {
        StringBuilder text = new StringBuilder(contents);
        for (Component s : siblings) text.append(s.getString());
        return text.toString();
    }

    @Override
    public String toString() {
        return getString();
    }
}
