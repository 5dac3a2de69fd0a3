/* Stand-in for Minecraft's chat Component: text, literal or translatable (the loaded English text of its key, see I18n, else the key and its arguments), with a style and siblings. */
package net.minecraft.network.chat;

import java.util.List;

import net.minecraft.client.resources.language.I18n;
import net.minecraft.util.FormattedCharSequence;

public interface Component {
    String getString();

    Style getStyle();

    List<Component> getSiblings();

    MutableComponent copy();

    default FormattedCharSequence getVisualOrderText() {
        String text = getString();
        return () -> text;
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }

    static MutableComponent empty() {
        return new MutableComponent("");
    }

    static MutableComponent translatable(String key, Object... args) {
        Object[] shown = new Object[args.length];
        for (int i = 0; i < args.length; i++) shown[i] = args[i] instanceof Component c ? c.getString() : String.valueOf(args[i]);
        if (I18n.exists(key)) return new MutableComponent(I18n.get(key, shown));
        StringBuilder text = new StringBuilder(key);
        for (Object arg : shown) text.append(' ').append(arg);
        return new MutableComponent(text.toString());
    }
}
