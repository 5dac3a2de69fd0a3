/*
 * Stand-in for Create's KineticNetwork: the stress applied and capacity provided by the members of one kinetic network,
 * and the stand-in's whole rotation solver. Once per server tick of a level (run by the first kinetic block entity that
 * ticks), speed spreads from each source (a generating block entity with a non-zero generated speed, fastest first)
 * to every kinetic block it reaches: through faces where both blocks have a shaft, between small cogwheels of the same
 * axis side by side (direction flipped), and between a large and a small cogwheel of the same axis placed diagonally
 * in the plane of the axis (the large one at half the small one's speed, direction flipped). Each network sums its
 * members' stress impact times |RPM| against its sources' capacity times |generated RPM|; past capacity the whole
 * network is overstressed and stands still. Blocks no source reaches stop.
 */
package com.simibubi.create.content.kinetics;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import com.simibubi.create.content.kinetics.base.GeneratingKineticBlockEntity;
import com.simibubi.create.content.kinetics.base.IRotate;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.content.kinetics.simpleRelays.ICogWheel;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class KineticNetwork {
    private static final Map<Long, KineticNetwork> NETWORKS = new HashMap<>();
    private static final Map<Level, Long> SOLVED = new WeakHashMap<>();

    public final Long id;
    private final Map<KineticBlockEntity, Float> members = new HashMap<>();
    private final Map<KineticBlockEntity, Float> sources = new HashMap<>();
    /** Stress (SU) the members draw and capacity (SU) the sources give, as of the last solve. */
    public float stress, capacity;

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

    /** Solves the level's rotation once per game tick (server side only). */
    public static synchronized void tick(Level level) {
        if (level.isClientSide || Long.valueOf(level.getGameTime()).equals(SOLVED.put(level, level.getGameTime()))) return;
        List<KineticBlockEntity> all = new ArrayList<>();
        for (BlockEntity be : level.blockEntities()) if (be instanceof KineticBlockEntity k && !k.isRemoved()) all.add(k);
        List<GeneratingKineticBlockEntity> sources = new ArrayList<>();
        for (KineticBlockEntity be : all)
            if (be instanceof GeneratingKineticBlockEntity g && g.getGeneratedSpeed() != 0) sources.add(g);
        sources.sort(Comparator.comparingDouble(g -> -Math.abs(g.getGeneratedSpeed())));

        Map<BlockPos, Float> speeds = new HashMap<>();
        Map<BlockPos, Long> ids = new HashMap<>();
        for (GeneratingKineticBlockEntity source : sources) {
            BlockPos start = source.getBlockPos();
            if (speeds.containsKey(start)) continue;
            Long id = start.asLong();
            speeds.put(start, source.getGeneratedSpeed());
            ids.put(start, id);
            ArrayDeque<BlockPos> queue = new ArrayDeque<>(List.of(start));
            while (!queue.isEmpty()) {
                BlockPos pos = queue.poll();
                float speed = speeds.get(pos);
                for (Map.Entry<BlockPos, Float> link : links(level, pos).entrySet()) {
                    if (speeds.containsKey(link.getKey())) continue;
                    speeds.put(link.getKey(), speed * link.getValue());
                    ids.put(link.getKey(), id);
                    queue.add(link.getKey());
                }
            }
        }

        Map<Long, KineticNetwork> solved = new HashMap<>();
        for (KineticBlockEntity be : all) {
            Long id = ids.get(be.getBlockPos());
            if (id == null) continue;
            KineticNetwork network = solved.get(id);
            if (network == null) {
                solved.put(id, network = get(id));
                network.stress = network.capacity = 0;
            }
            float speed = speeds.get(be.getBlockPos());
            network.stress += be.stressImpactAt(speed) * Math.abs(speed);
            if (be instanceof GeneratingKineticBlockEntity g)
                network.capacity += g.calculateAddedStressCapacity() * Math.abs(g.getGeneratedSpeed());
        }
        for (KineticBlockEntity be : all) {
            Long id = ids.get(be.getBlockPos());
            KineticNetwork network = id == null ? null : solved.get(id);
            be.updateFromNetwork(id == null ? 0 : speeds.get(be.getBlockPos()), id, network != null && network.stress > network.capacity);
        }
    }

    /** The kinetic blocks joined to the one at pos, each with the factor its speed has to this one's. */
    private static Map<BlockPos, Float> links(Level level, BlockPos pos) {
        Map<BlockPos, Float> links = new HashMap<>();
        BlockState state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof IRotate rotate)) return links;
        ICogWheel cog = state.getBlock() instanceof ICogWheel c ? c : null;
        for (Direction face : Direction.values()) {
            BlockPos other = pos.relative(face);
            BlockState otherState = level.getBlockState(other);
            if (!(otherState.getBlock() instanceof IRotate otherRotate)) continue;
            if (rotate.hasShaftTowards(level, pos, state, face) && otherRotate.hasShaftTowards(level, other, otherState, face.getOpposite()))
                links.put(other, 1f);
            else if (cog != null && cog.isSmallCog() && otherState.getBlock() instanceof ICogWheel o && o.isSmallCog()
                    && face.getAxis() != rotate.getRotationAxis(state) && otherRotate.getRotationAxis(otherState) == rotate.getRotationAxis(state))
                links.put(other, -1f);
        }
        if (cog == null) return links;
        Direction.Axis axis = rotate.getRotationAxis(state);
        for (Direction a : Direction.values())
            for (Direction b : Direction.values()) {
                if (a.getAxis() == axis || b.getAxis() == axis || a.getAxis().ordinal() >= b.getAxis().ordinal()) continue;
                BlockPos other = pos.relative(a).relative(b);
                BlockState otherState = level.getBlockState(other);
                if (otherState.getBlock() instanceof ICogWheel o && otherState.getBlock() instanceof IRotate r
                        && o.isLargeCog() != cog.isLargeCog() && r.getRotationAxis(otherState) == axis)
                    links.put(other, cog.isLargeCog() ? -2f : -0.5f);
            }
        return links;
    }
}
