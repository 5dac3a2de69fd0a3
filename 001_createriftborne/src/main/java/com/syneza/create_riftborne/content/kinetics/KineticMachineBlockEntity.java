/*
 * Base for kinetic machines whose stress draw is a constant and whose operation is gated on a
 * minimum shaft speed. Subclasses give the cost and the minimum; calculateStressApplied returns
 * the cost and stores it, and onSpeedChanged pushes it to the network through KineticStress so a
 * network callback into the same machine does not recurse. Tooltips get the required-RPM line from
 * KineticSpeedTooltip, and addKineticStats appends Create's goggle stats under a blank line only
 * when there are stats.
 */
package com.syneza.create_riftborne.content.kinetics;

import com.syneza.create_riftborne.compat.ShipPhysics;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Shared base for kinetic machine blocks: a fixed-cost stress consumer with a minimum-RPM gate.
 *
 * <ul>
 *   <li><b>Stress</b> — a flat per-machine {@linkplain #stressImpact() cost}, returned by
 *       {@link #calculateStressApplied()} and cached on {@code lastStressApplied}.</li>
 *   <li><b>Load reaction</b> — every speed change re-reports the cost to the network.</li>
 *   <li><b>Tooltip</b> — the RPM gate is shown when the machine spins below its minimum.</li>
 * </ul>
 *
 * <p>Subclasses supply only {@link #stressImpact()} and {@link #minimumRpm()}.
 */
public abstract class KineticMachineBlockEntity extends KineticBlockEntity {


    protected KineticMachineBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /* ─────────────────────────────  Subclass contract  ───────────────────────────── */

    /** Fixed stress cost (SU) drawn from the shaft. */
    protected abstract float stressImpact();

    /** Minimum shaft RPM the machine needs to run. */
    protected abstract float minimumRpm();

    /* ─────────────────────────────  Stress reporting  ────────────────────────────── */

    /** Returns the fixed stress cost and caches it on {@code lastStressApplied}. */
    @Override
    public float calculateStressApplied() {
        // The value is not scaled by speed, so the machine draws the same stress at any RPM.
        float impact = stressImpact();
        this.lastStressApplied = impact;
        return impact;
    }

    @Override
    public void onSpeedChanged(float previousSpeed) {
        // The superclass runs first; the cost is then re-sent only while a network exists, and a
        // re-entrant report for this same machine is dropped by KineticStress.
        super.onSpeedChanged(previousSpeed);
        // Re-report the fixed cost to the network on each speed change.
        if (hasNetwork()) KineticStress.reportStress(this, getOrCreateNetwork(), calculateStressApplied());
    }

    /* ─────────────────────────────  RPM gate  ────────────────────────────────────── */

    /** Whether the shaft is currently turning fast enough for the machine to operate. */
    public boolean isSpeedRequirementFulfilled() {
        // The absolute value lets either rotation direction count; for example, speed -32 against
        // a minimum of 16 passes.
        return Math.abs(getSpeed()) >= minimumRpm();
    }


    /* ─────────────────────────────  Predicates  ──────────────────────────────────── */

    /**
     * Whether this machine is on the server side and sits in a plot that {@link ShipPhysics}
     * reports as removed.
     */
    protected boolean inRemovedPlot() {
        // On the client or with no level, this returns false before ShipPhysics is queried.
        return level != null && !level.isClientSide
                && ShipPhysics.isInRemovedPlot(level, worldPosition);
    }

    /* ─────────────────────────────  Tooltip helpers  ─────────────────────────────── */

    /** Indents a tooltip line by four spaces. */
    protected static MutableComponent indent(Component line) {
        return Component.literal("    ").append(line);
    }

    /**
     * Adds the standard kinetic goggle stats under a blank separator line and returns
     * {@code true}.
     */
    protected boolean addKineticStats(List<Component> tooltip, boolean isPlayerSneaking) {
        tooltip.add(Component.empty());
        // The size is taken after the blank line is added, so if the superclass adds nothing, that
        // blank is the last entry and is removed.
        int sizeBeforeStats = tooltip.size();
        super.addToGoggleTooltip(tooltip, isPlayerSneaking);
        if (tooltip.size() == sizeBeforeStats)
            tooltip.remove(tooltip.size() - 1); // nothing added — drop the stray separator
        // The result is always true, even when only the separator was added and then removed.
        return true;
    }

    @Override
    public boolean addToTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        // Base tooltip, plus the RPM gate.
        boolean added = super.addToTooltip(tooltip, isPlayerSneaking);
        // This runs whether or not the base tooltip added anything, so the RPM line is never
        // skipped by short-circuiting.
        boolean rpm = KineticSpeedTooltip.addRequiredRpm(this, tooltip, minimumRpm());
        return added || rpm;
    }
}
