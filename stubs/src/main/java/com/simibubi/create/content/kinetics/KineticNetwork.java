/* Stand-in for Create's KineticNetwork: the stress applied and capacity provided by the members of one kinetic network. */
package com.simibubi.create.content.kinetics;

import java.util.HashMap;
import java.util.Map;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

public class KineticNetwork {
    private static final Map<Long, KineticNetwork> NETWORKS = new HashMap<>();

    public final Long id;
    private final Map<KineticBlockEntity, Float> members = new HashMap<>();
    private final Map<KineticBlockEntity, Float> sources = new HashMap<>();

    public KineticNetwork(Long id) {
        this.id = id;
    }

    public static synchronized KineticNetwork get(Long id) {
        return NETWORKS.computeIfAbsent(id, KineticNetwork::new);
    }

    public void updateStressFor(KineticBlockEntity be, float stress) {
        members.put(be, stress);
    }

    public void updateCapacityFor(KineticBlockEntity be, float capacity) {
        sources.put(be, capacity);
    }
}
