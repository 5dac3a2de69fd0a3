/*
 * Answers, for any block entity, whether it is Create's Sticker block entity and, if so, reads two
 * of its fields by reflection: a flag saying it holds something and the position it holds. Both
 * public methods first call resolve, which looks up the class and the fields once and caches them
 * in static fields. Any lookup failure leaves the matching field null, and the public methods then
 * return false or null instead of throwing.
 */
package com.syneza.create_riftborne.compat;

import com.syneza.create_riftborne.CreateRiftborne;
import com.syneza.create_riftborne.util.LogOnce;

import java.lang.reflect.Field;

import net.minecraft.core.BlockPos;

/**
 * Reads through reflection whether a Create Sticker holds another ship.
 *
 * <p>The Sticker is read through the fields {@code sable$hasConstraint} and
 * {@code sable$attachedPos}. When the Sticker class or those fields are
 * missing, the check reports nothing.
 */
public final class StickerCheck {

    private static final String STICKER_BE =
            "com.simibubi.create.content.contraptions.chassis.StickerBlockEntity";

    private static boolean resolved;
    private static Class<?> stickerClass;
    private static Field hasConstraintField;
    private static Field attachedPosField;

    private StickerCheck() { }

    private static void resolve() {
        // resolved is set before any lookup, so a failed lookup is never retried and its warning
        // is logged only once.
        if (resolved) return;
        resolved = true;

        try {
            stickerClass = Class.forName(STICKER_BE);
        } catch (ClassNotFoundException | LinkageError e) {
            CreateRiftborne.LOGGER.warn(
                    "Sticker check is off, Create's Sticker was not found: {}", e.toString());
            stickerClass = null;
            return;
        }

        // Each field is looked up on its own, so one missing field disables only the method that
        // reads it.
        hasConstraintField = field("sable$hasConstraint");
        attachedPosField = field("sable$attachedPos");
    }

    private static Field field(String name) {
        try {
            // getDeclaredField sees only fields declared on the Sticker class itself, not
            // inherited ones; setAccessible lets private fields be read.
            Field f = stickerClass.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        } catch (ReflectiveOperationException | SecurityException e) {
            CreateRiftborne.LOGGER.warn(
                    "Sticker check: Create's Sticker has no field {} anymore", name);
            return null;
        }
    }

    /**
     * Whether this block entity is a Sticker that currently holds another
     * ship. False when it is not a Sticker, or when the field is missing.
     */
    public static boolean isStuck(Object be) {
        resolve();
        if (stickerClass == null || hasConstraintField == null) return false;
        if (!stickerClass.isInstance(be)) return false;
        try {
            // getBoolean throws if the field is not a boolean; the catch below handles that case,
            // logs once under its key and answers false.
            return hasConstraintField.getBoolean(be);
        } catch (ReflectiveOperationException | RuntimeException e) {
            LogOnce.warn("sticker_check.stuck",
                    "Could not read whether a Sticker holds another ship", e);
            return false;
        }
    }

    /**
     * The position of the ship this Sticker holds, or {@code null}.
     */
    public static BlockPos getAttachedPos(Object be) {
        resolve();
        if (stickerClass == null || attachedPosField == null) return null;
        if (!stickerClass.isInstance(be)) return null;
        try {
            // A null value and a value that is not a BlockPos both yield null.
            return attachedPosField.get(be) instanceof BlockPos pos ? pos : null;
        } catch (ReflectiveOperationException | RuntimeException e) {
            LogOnce.warn("sticker_check.attached",
                    "Could not read which ship a Sticker holds", e);
            return null;
        }
    }
}
