/*
 * Grants the mod's advancements from server-side hooks; callers invoke the on* methods when an
 * event happens. Each name constant is an advancement path under the create_riftborne namespace.
 * Jump and cube-stare counters are kept in the player's persistent data tag and checked against
 * thresholds on every update. Proximity awards use awardNearby to reach players near a block, and
 * all paths end in award, which resolves the advancement and grants its single criterion.
 */
package com.syneza.create_riftborne.index;

import com.syneza.create_riftborne.compat.ShipPhysics;

import java.util.List;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Riftborne advancement triggers, server-side. Every award goes through
 * {@link #award}.
 */
public final class RiftborneAdvancements {
    /**
     * award turns each constant into a full id, so FIRST_JUMP becomes create_riftborne:first_jump.
     * Renaming a constant's value breaks the link to its advancement file.
     */
    public static final String ENGINE_ASSEMBLED = "engine_assembled";
    public static final String FIRST_JUMP = "first_jump";
    public static final String LONG_HAUL = "long_haul";
    public static final String ULTRA_LONG_HAUL = "ultra_long_haul";
    public static final String OFF_THE_MAP = "off_the_map";
    public static final String ROUND_TRIP = "round_trip";
    public static final String FREQUENT_FLYER = "frequent_flyer";
    public static final String PLATINUM_STATUS = "platinum_status";
    public static final String INTO_THE_RIFT = "into_the_rift";
    public static final String OVERCHARGE_ESCAPE = "overcharge_escape";
    public static final String WALKING_CATASTROPHE = "walking_catastrophe";
    public static final String RIFT_MISUSE = "rift_misuse";
    public static final String BUILT_TO_LAST = "built_to_last";
    public static final String OTHER_WORLDS = "other_worlds";
    public static final String BLIND_LEAP = "blind_leap";
    public static final String HERE_BOY = "here_boy";
    public static final String EXIT_STRATEGY = "exit_strategy";
    public static final String CAGED_ANOMALY = "caged_anomaly";
    public static final String TOP_OF_THE_SCALE = "top_of_the_scale";
    public static final String NOW_YOU_SEE_IT = "now_you_see_it";
    public static final String ACROSS_THE_VOID = "across_the_void";
    public static final String LIGHTER_THAN_AIR = "lighter_than_air";
    public static final String GOTCHA = "gotcha";
    public static final String ON_A_LEASH = "on_a_leash";
    public static final String PARKING_BRAKE = "parking_brake";
    public static final String AFTERBURNER = "afterburner";
    public static final String NEW_BEST_FRIEND = "new_best_friend";
    public static final String NOT_ON_THE_MENU = "not_on_the_menu";
    public static final String NOW_YOU_DONT = "now_you_dont";
    public static final String BAD_BATCH = "bad_batch";
    public static final String DETOX = "detox";
    public static final String YOU_WERE_WARNED = "you_were_warned";
    public static final String KABOOM = "kaboom";
    public static final String GOING_NOWHERE_FAST = "going_nowhere_fast";
    public static final String SHOULDVE_READ_THE_PONDER = "shouldve_read_the_ponder";
    public static final String SNAP = "snap";
    public static final String OUT_OF_PHASE = "out_of_phase";
    public static final String FEEDING_TIME = "feeding_time";
    public static final String ALL_PRAISE_THE_CUBE = "all_praise_the_cube";

    // Proximity awards: any player within the radius of the relevant block gets it.
    public static final double ENGINE_RADIUS = 24.0;
    /**
     * Radii are in blocks and awardNearby compares them squared.
     */
    public static final double MACHINE_RADIUS = 32.0;
    public static final double REACH_RADIUS = 8.0;

    public static final double CUBE_STARE_RANGE = 32.0;
    /**
     * onCubeStare adds at most one per 20 ticks, so reaching 1800 takes at least 36000 game ticks,
     * which is 30 minutes at 20 ticks per second.
     */
    public static final int CUBE_STARE_SECONDS = 1800;
    // Stare reports no further apart than this continue the current count.
    private static final long CUBE_STARE_GRACE_TICKS = 80;
    /**
     * The keys carry the mod namespace prefix so they can share the player's persistent tag with
     * other data without colliding.
     */
    private static final String CUBE_STARE_KEY = "create_riftborne:cube_stare";
    private static final String CUBE_STARE_SEEN_KEY = "create_riftborne:cube_stare_seen";

    /**
     * Distances are compared with >=, so a jump of exactly 1000 earns LONG_HAUL.
     */
    public static final double LONG_HAUL_DISTANCE = 1000.0;
    public static final double ULTRA_LONG_HAUL_DISTANCE = 25000.0;
    public static final double OFF_THE_MAP_DISTANCE = 100000.0;
    public static final int FREQUENT_FLYER_JUMPS = 10;
    public static final int PLATINUM_STATUS_JUMPS = 1000;
    private static final String JUMP_COUNT_KEY = "create_riftborne:jump_count";

    private RiftborneAdvancements() {
    }

    /**
     * The tiers are cumulative. A 30000-block jump awards FIRST_JUMP, LONG_HAUL and
     * ULTRA_LONG_HAUL but not OFF_THE_MAP. Re-awarding an advancement the player already has
     * changes nothing, so the unconditional calls are harmless.
     */
    public static void onJump(ServerPlayer player, double distance, boolean returnJump) {
        award(player, FIRST_JUMP);
        if (distance >= LONG_HAUL_DISTANCE) award(player, LONG_HAUL);
        if (distance >= ULTRA_LONG_HAUL_DISTANCE) award(player, ULTRA_LONG_HAUL);
        if (distance >= OFF_THE_MAP_DISTANCE) award(player, OFF_THE_MAP);
        if (returnJump) award(player, ROUND_TRIP);
        // A missing key reads as 0, so the first jump stores 1. The count rises on every call, and
        // the tenth jump reaches FREQUENT_FLYER.
        int count = player.getPersistentData().getInt(JUMP_COUNT_KEY) + 1;
        player.getPersistentData().putInt(JUMP_COUNT_KEY, count);
        if (count >= FREQUENT_FLYER_JUMPS) award(player, FREQUENT_FLYER);
        if (count >= PLATINUM_STATUS_JUMPS) award(player, PLATINUM_STATUS);
    }

    /**
     * Accumulate cube staring seconds. Within the grace window the count keeps
     * rising; after a longer gap a new count starts.
     */
    public static void onCubeStare(ServerPlayer player, long gameTime) {
        CompoundTag data = player.getPersistentData();
        // A player who has never been counted reads 0 here, so the gap equals gameTime and the
        // first report usually starts a fresh count.
        long last = data.getLong(CUBE_STARE_SEEN_KEY);
        long gap = gameTime - last;
        // An early return writes nothing, so the seen time stays at the last counted report.
        // Example: reports at 1000 and 1010 count only once, and a report at 1020 then counts
        // again with a gap of 20.
        if (gap < 20L) {
            return; // count at most once per second
        }
        // Example: counted reports at 1000 and 1060 give a gap of 60 and raise the count. A next
        // report at 1200 has a gap of 140, which is over 80, so the count restarts at 1.
        int accumulated = gap <= CUBE_STARE_GRACE_TICKS
                ? data.getInt(CUBE_STARE_KEY) + 1
                : 1; // a new attempt begins
        data.putInt(CUBE_STARE_KEY, accumulated);
        data.putLong(CUBE_STARE_SEEN_KEY, gameTime);
        if (accumulated >= CUBE_STARE_SECONDS) {
            award(player, ALL_PRAISE_THE_CUBE);
        }
    }

    public static void onRiftArrival(ServerPlayer player) {
        award(player, INTO_THE_RIFT);
    }

    public static void onUnstableInventoryFull(ServerPlayer player) {
        award(player, WALKING_CATASTROPHE);
    }

    public static void onRiftMisuse(List<ServerPlayer> aboard) {
        for (ServerPlayer p : aboard) {
            award(p, RIFT_MISUSE);
        }
    }

    public static void onSlipgateTransfer(ServerLevel senderLevel, BlockPos sender,
                                          Level receiverLevel, BlockPos receiver,
                                          boolean item, boolean crossDim) {
        // If the receiving level is not a ServerLevel, only players near the sender are
        // considered. When both flags are true, both advancements go to players near each end.
        ServerLevel receiving = receiverLevel instanceof ServerLevel sl ? sl : null;
        if (item) {
            awardNearby(senderLevel, sender, MACHINE_RADIUS, NOW_YOU_SEE_IT);
            if (receiving != null) awardNearby(receiving, receiver, MACHINE_RADIUS, NOW_YOU_SEE_IT);
        }
        if (crossDim) {
            awardNearby(senderLevel, sender, MACHINE_RADIUS, ACROSS_THE_VOID);
            if (receiving != null) awardNearby(receiving, receiver, MACHINE_RADIUS, ACROSS_THE_VOID);
        }
    }

    public static void awardNearby(ServerLevel level, BlockPos pos, double radius, String name) {
        // The centre comes from ShipPhysics.blockWorldCenter rather than from pos directly. Only
        // players in this same level are checked.
        Vec3 center = ShipPhysics.blockWorldCenter(level, pos);
        for (ServerPlayer p : level.players()) {
            // Example: with a radius of 32 the limit is 1024. A player 30 blocks away (900)
            // qualifies; one 33 blocks away (1089) does not.
            if (p.position().distanceToSqr(center) <= radius * radius) award(p, name);
        }
    }

    public static void award(ServerPlayer player, String name) {
        // get returns null when no advancement with that id is loaded, and the award is then
        // silently skipped.
        AdvancementHolder adv = player.server.getAdvancements()
                .get(ResourceLocation.fromNamespaceAndPath("create_riftborne", name));
        // The criterion granted is always named code, so each advancement definition must use that
        // criterion name for the award to complete it.
        if (adv != null) player.getAdvancements().award(adv, "code");
    }
}
