/*
 * Keeps per-mob state for enthralling and soul harvesting in each mob's persistent NBT data. It
 * reads config lists to decide which mobs may be enthralled and what their souls are worth. mark
 * and clear toggle the enthralled flag, and clear also restores AI and gravity. applyGoal installs
 * the stare goal at most once through the goal selector accessor. Harvested soul is a running
 * total under its own key, which addSoulHarvested adds to.
 */
package com.syneza.create_riftborne.content.apex.nexus;

import com.syneza.create_riftborne.config.RiftborneConfig;
import com.syneza.create_riftborne.mixin.MobAccessor;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.goal.WrappedGoal;

/**
 * Helpers with no client-class reference: the thrall state flag, its stare goal,
 * and the tiered soul value lookup.
 */
public final class Ascension {

    /**
     * Keys in the mob's persistent data; renaming them would leave mobs saved earlier carrying the
     * old keys.
     */
    private static final String ENTHRALLED = "RiftborneEnthralled";
    private static final String HARVESTED = "RiftborneSoulHarvested";

    private Ascension() {
    }

    public static boolean canEnthrall(Mob mob) {
        String id = EntityType.getKey(mob.getType()).toString();
        // Matching uses the full registry id string; a mob can be enthralled unless its id is
        // listed.
        return !RiftborneConfig.ASCENSION_BLACKLIST.get().contains(id);
    }

    public static boolean isEnthralled(Mob mob) {
        // A missing key reads as false, so unmarked mobs are not enthralled.
        return mob.getPersistentData().getBoolean(ENTHRALLED);
    }

    public static void mark(Mob mob) {
        mob.getPersistentData().putBoolean(ENTHRALLED, true);
    }

    public static void clear(Mob mob) {
        mob.getPersistentData().remove(ENTHRALLED);
        // Gravity is always re-enabled and AI turned back on, whether or not enthralling had
        // changed them.
        if (mob.isNoAi()) mob.setNoAi(false);
        mob.setNoGravity(false);
    }

    /**
     * Adds the {@link EnthralledStareGoal} at top priority, unless the mob already has one.
     */
    public static void applyGoal(Mob mob) {
        GoalSelector selector = ((MobAccessor) mob).create_riftborne$getGoalSelector();
        // This scan makes repeated calls idempotent; without it, each call would stack another
        // stare goal.
        for (WrappedGoal goal : selector.getAvailableGoals()) {
            if (goal.getGoal() instanceof EnthralledStareGoal) return;
        }
        // Priority 0 is the highest, so the stare goal wins over other goals that share its
        // control flags.
        selector.addGoal(0, new EnthralledStareGoal(mob));
    }

    // --- soul extraction -------------------------------------------------

    /**
     * Soul value looked up by type: listed mobs are worth the high amount, every other
     * mob the default amount.
     */
    public static double soulValue(Mob mob) {
        String id = EntityType.getKey(mob.getType()).toString();
        // A listed type returns ASCENSION_SOUL_HIGH and any other type ASCENSION_SOUL_DEFAULT;
        // both values are read from config on each call.
        return RiftborneConfig.ASCENSION_HIGH_VALUE_MOBS.get().contains(id)
                ? RiftborneConfig.ASCENSION_SOUL_HIGH.get()
                : RiftborneConfig.ASCENSION_SOUL_DEFAULT.get();
    }

    public static double soulHarvested(Mob mob) {
        // A missing key reads as 0.0, so an unharvested mob starts its total from zero.
        return mob.getPersistentData().getDouble(HARVESTED);
    }

    public static void addSoulHarvested(Mob mob, double amount) {
        // Read, add, write: no upper bound is applied, and clear leaves this total in place.
        mob.getPersistentData().putDouble(HARVESTED, soulHarvested(mob) + amount);
    }
}
