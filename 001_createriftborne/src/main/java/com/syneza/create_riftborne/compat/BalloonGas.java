/*
 * Carries Aeronautics hot-air balloons across a dimension change along with the ship they belong
 * to. save records the ship's plots and copies every balloon whose controller lies on them, taking
 * both the live balloon list and the stored unloaded entries. restore then writes those copies
 * into the destination level's unloaded list, replacing any entries already on the same plots.
 * Every Aeronautics type is reached through reflective handles that resolve() fills once, and all
 * the methods share them. A null savedBalloonCodec marks the API as unavailable, and both entry
 * points then do nothing with balloons.
 */
package com.syneza.create_riftborne.compat;

import com.syneza.create_riftborne.CreateRiftborne;
import com.syneza.create_riftborne.util.LogOnce;
import com.mojang.serialization.Codec;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import net.createmod.catnip.data.WorldAttached;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.NbtOps;
import net.minecraft.server.level.ServerLevel;

/**
 * Keeps Aeronautics balloon hot air with its ship on an interdimensional jump.
 *
 * <p>Every Aeronautics call is resolved by name, and balloons are copied through their own
 * {@code SavedBalloon} codec. If the API cannot be resolved, balloons are not carried.
 */
public final class BalloonGas {
    private BalloonGas() {}

    private static final String BALLOON_PACKAGE = "dev.eriksonn.aeronautics.content.blocks.hot_air.balloon.";

    private static boolean resolved;
    private static Field mapField;
    private static Method getBalloons;
    private static Method getUnloadedBalloons;
    private static Method markDirty;
    private static Method saveBalloon;
    private static Method controllerPos;
    private static Method savedControllerPos;
    private static Class<?> serverBalloonClass;
    /**
     * This is also the availability flag. It is assigned last in resolve() and cleared on any
     * failure, so it is non-null only when every handle above was found.
     */
    private static Codec<Object> savedBalloonCodec;

    /**
     * A ship's balloons in transit. {@code balloons} holds copies of {@code SavedBalloon}s.
     */
    public record Snapshot(List<LevelPlot> plots, List<Object> balloons) {}

    @SuppressWarnings("unchecked")
    private static void resolve() {
        if (resolved) return;
        // The flag is set before the lookups, so a failed resolution is never retried and its
        // warning is logged at most once.
        resolved = true;
        try {
            Class<?> mapClass = Class.forName(BALLOON_PACKAGE + "map.BalloonMap");
            Class<?> balloonClass = Class.forName(BALLOON_PACKAGE + "Balloon");
            Class<?> savedClass = Class.forName(BALLOON_PACKAGE + "map.SavedBalloon");
            serverBalloonClass = Class.forName(BALLOON_PACKAGE + "ServerBalloon");
            mapField = mapClass.getField("MAP");
            getBalloons = mapClass.getMethod("getBalloons");
            getUnloadedBalloons = mapClass.getMethod("getUnloadedBalloons");
            markDirty = mapClass.getMethod("markDirty");
            saveBalloon = mapClass.getMethod("saveBalloon", serverBalloonClass);
            controllerPos = balloonClass.getMethod("getControllerPos");
            savedControllerPos = savedClass.getMethod("controllerPos");
            savedBalloonCodec = (Codec<Object>) savedClass.getField("CODEC").get(null);
        } catch (ReflectiveOperationException | LinkageError | ClassCastException e) {
            CreateRiftborne.LOGGER.warn(
                "Balloons lose their hot air on a jump to another dimension, the Aeronautics balloon API changed: {}", e.toString());
            savedBalloonCodec = null;
        }
    }

    /**
     * Captures every balloon, loaded or unloaded, whose controller lies on one of {@code parts}' plots.
     */
    public static Snapshot save(ServerLevel level, List<ServerSubLevel> parts) {
        resolve();
        List<LevelPlot> plots = new ArrayList<>();
        for (ServerSubLevel part : parts) plots.add(part.getPlot());
        List<Object> balloons = new ArrayList<>();
        // Without the API, the snapshot keeps the plots but carries no balloons.
        if (savedBalloonCodec == null) return new Snapshot(plots, balloons);
        try {
            Object map = mapOf(level);
            for (Object balloon : (Iterable<?>) getBalloons.invoke(map)) {
                // Only ServerBalloon instances fit saveBalloon's parameter type, so any other
                // entry in the list is skipped.
                if (!serverBalloonClass.isInstance(balloon)) continue;
                if (onPlots(plots, (BlockPos) controllerPos.invoke(balloon))) {
                    // saveBalloon turns the live balloon into a SavedBalloon, which is then run
                    // through the codec before it is kept.
                    balloons.add(copy(saveBalloon.invoke(null, balloon)));
                }
            }
            // Balloons already stored as unloaded are carried as well.
            for (Object saved : (Collection<?>) getUnloadedBalloons.invoke(map)) {
                if (onPlots(plots, (BlockPos) savedControllerPos.invoke(saved))) balloons.add(copy(saved));
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            LogOnce.warn("balloon_gas.save", "Could not save the hot air of a ship's balloons", e);
        }
        return new Snapshot(plots, balloons);
    }

    /**
     * Places the balloons in {@code snapshot} into {@code destLevel}'s unloaded balloons.
     */
    @SuppressWarnings("unchecked")
    public static void restore(ServerLevel destLevel, Snapshot snapshot) {
        // restore never calls resolve(). Until save has run once, savedBalloonCodec is still null
        // and this returns at once.
        if (savedBalloonCodec == null) return;
        try {
            Object map = mapOf(destLevel);
            // The collection is changed in place, so removals and additions here act directly on
            // the destination level's map.
            Collection<Object> unloaded = (Collection<Object>) getUnloadedBalloons.invoke(map);
            // Drop any stale entries on the ship's plots before adding the carried ones.
            for (Iterator<Object> it = unloaded.iterator(); it.hasNext(); ) {
                if (onPlots(snapshot.plots(), (BlockPos) savedControllerPos.invoke(it.next()))) it.remove();
            }
            unloaded.addAll(snapshot.balloons());
            // The map is marked changed so the edited unloaded list is persisted.
            markDirty.invoke(map);
        } catch (ReflectiveOperationException | RuntimeException e) {
            LogOnce.warn("balloon_gas.restore", "Could not restore the hot air of a ship's balloons", e);
        }
    }

    private static Object mapOf(ServerLevel level) throws IllegalAccessException {
        // MAP is a static WorldAttached holder, and get(level) yields the balloon map for that
        // level.
        return ((WorldAttached<?>) mapField.get(null)).get(level);
    }

    private static Object copy(Object savedBalloon) {
        // The balloon is encoded to NBT and parsed back with its own codec. getOrThrow raises on
        // an encode or parse error, which the caller's catch then handles.
        return savedBalloonCodec.encodeStart(NbtOps.INSTANCE, savedBalloon)
            .flatMap(tag -> savedBalloonCodec.parse(NbtOps.INSTANCE, tag))
            .getOrThrow();
    }

    private static boolean onPlots(List<LevelPlot> plots, BlockPos pos) {
        // Only X and Z are tested, so height never matters. A controller at any Y counts if its
        // (x, z) column lies inside a plot.
        for (LevelPlot plot : plots) if (plot.contains(pos.getX(), pos.getZ())) return true;
        return false;
    }
}
