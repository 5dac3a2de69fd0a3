/* Stand-in for Minecraft's FormattedCharSequence: a line of styled text, kept here as its plain string. */
package net.minecraft.util;

@FunctionalInterface
public interface FormattedCharSequence {

    String plainText();

}
