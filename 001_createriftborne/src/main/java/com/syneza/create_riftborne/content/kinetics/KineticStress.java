/*
 * Passes a machine's stress to its network through a static identity set that marks reports in
 * progress. A nested call for the same block entity returns at once, while other block entities
 * report normally.
 */
package com.syneza.create_riftborne.content.kinetics;

import com.simibubi.create.content.kinetics.KineticNetwork;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * Reports a kinetic machine's cost to its network with a re-entrancy guard: a report for a
 * block entity that is already reporting is dropped, so a network update that calls back into
 * the same machine cannot recurse.
 */
public final class KineticStress {

    /** Block entities with a stress report currently in progress, compared by identity. */
    private static final Set<KineticBlockEntity> UPDATING =
            Collections.newSetFromMap(new IdentityHashMap<>());

    private KineticStress() {}

    /** {@code network.updateStressFor(be, stress)}, unless a report for {@code be} is already
     *  in progress. */
    public static void reportStress(KineticBlockEntity be, KineticNetwork network, float stress) {
        // Set.add returns false when the block entity is already marked, so the nested report is
        // skipped.
        if (!UPDATING.add(be)) return;
        // The finally block clears the mark even if updateStressFor throws, so later reports for
        // that block entity are not blocked.
        try {
            network.updateStressFor(be, stress);
        } finally {
            UPDATING.remove(be);
        }
    }
}
