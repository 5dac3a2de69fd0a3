/*
 * Produces and checks six-digit anchor codes as zero-padded strings. generate draws random values
 * below SPACE and asks the caller's inUse predicate whether each one is taken. normalize accepts
 * typed text only when its trimmed form is exactly six digit characters.
 */
package com.syneza.create_riftborne.content.rift_engine.anchor;

import java.util.function.Predicate;

import net.minecraft.util.RandomSource;

/**
 * Helpers for the Rift Anchor Code: a 6-digit decimal identifier (1,000,000 possible values).
 * Generates fresh codes that are not yet in use, and parses a code back out of typed text.
 */
public final class AnchorCodes {
    private static final int SPACE = 1_000_000;

    private AnchorCodes() {}

    /** Generates a fresh 6-digit code (zero-padded), re-rolling until {@code inUse} is false. */
    public static String generate(RandomSource random, Predicate<String> inUse) {
        // Up to 64 random draws are tested against the predicate before the unchecked fallback
        // below.
        for (int i = 0; i < 64; i++) {
            String candidate = format(random.nextInt(SPACE));
            if (!inUse.test(candidate)) return candidate;
        }
        // Fallback after too many collisions: return a code without checking it.
        return format(random.nextInt(SPACE));
    }

    private static String format(int value) {
        // Left-pads with zeros, so a draw of 4821 becomes 004821; values below SPACE never need
        // more than six digits.
        return String.format("%06d", value);
    }

    /**
     * Returns the canonical 6-digit form if {@code input} is a code (exactly 6 digits, ignoring
     * surrounding whitespace), else {@code null}.
     */
    public static String normalize(String input) {
        if (input == null) return null;
        String trimmed = input.trim();
        if (trimmed.length() != 6) return null;
        for (int i = 0; i < 6; i++) {
            if (!Character.isDigit(trimmed.charAt(i))) return null;
        }
        return trimmed;
    }
}
