/*
 * Stages form a ladder from 0 to 3, which stageOf and blockForStage map to blocks and back. Both
 * randomTick and boostStep pick a neighbour with a lower stage and hand it to promote. promote
 * swaps the block and, when the new block is Nocturnal, corrupts Diurnal stone beside it in the
 * End. The dragon check is cached in static fields shared by every level and caller.
 */
package com.syneza.create_riftborne.content.end_stone;

import com.syneza.create_riftborne.config.RiftborneConfig;
import com.syneza.create_riftborne.index.RiftborneBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.end.EndDragonFight;

/**
 * The spreading machinery: reading a block's stage, picking what should replace it, the
 * advancement test, the random-tick spread and the player-fed "boost" step. Spreading and
 * boosting are gated on the dragon not being alive.
 */
public final class EndStoneSpread {

    private EndStoneSpread() {}

    /** the 26 neighbours of a cell */
    private static final Vec3i[] NEIGHBORS = buildNeighbors();

    private static Vec3i[] buildNeighbors() {
        Vec3i[] arr = new Vec3i[26];
        int i = 0;
        // The loops go dx, dy, dz from outer to inner and skip only the centre, which fills
        // exactly 27 minus 1 slots.
        for (int dx = -1; dx <= 1; dx++)
            for (int dy = -1; dy <= 1; dy++)
                for (int dz = -1; dz <= 1; dz++)
                    if (dx != 0 || dy != 0 || dz != 0)
                        arr[i++] = new Vec3i(dx, dy, dz);
        return arr;
    }

    /** Stage of a block: end_stone = 0, then Dimming/Gloaming/Nocturnal = 1/2/3, else -1. */
    public static int stageOf(BlockState state) {
        Block b = state.getBlock();
        if (b == Blocks.END_STONE) return 0;
        if (b == RiftborneBlocks.DIMMING_END_STONE.get()) return 1;
        if (b == RiftborneBlocks.GLOAMING_END_STONE.get()) return 2;
        if (b == RiftborneBlocks.NOCTURNAL_END_STONE.get()) return 3;
        return -1;
    }

    private static BlockState blockForStage(int stage) {
        // Any stage other than 0 to 2 maps to Nocturnal. Callers here only pass stages 1 to 3.
        return switch (stage) {
            case 0 -> Blocks.END_STONE.defaultBlockState();
            case 1 -> RiftborneBlocks.DIMMING_END_STONE.get().defaultBlockState();
            case 2 -> RiftborneBlocks.GLOAMING_END_STONE.get().defaultBlockState();
            default -> RiftborneBlocks.NOCTURNAL_END_STONE.get().defaultBlockState();
        };
    }

    private static final long DRAGON_CHECK_INTERVAL = 100L;
    /**
     * Long.MIN_VALUE marks the cache as never filled.
     */
    private static long dragonCheckedAt = Long.MIN_VALUE;
    private static boolean dragonAliveCached = false;

    /**
     * True unless the End's dragon fight records the dragon as killed and not respawning.
     * Without an End level or dragon fight the dragon counts as not alive. The result is
     * cached for {@link #DRAGON_CHECK_INTERVAL} ticks of game time.
     */
    public static boolean dragonAlive(ServerLevel level) {
        long now = level.getGameTime();
        // The cache holds while now is in [checkedAt, checkedAt+100). For example, a check at 1000
        // is reused through 1099 and refreshed at 1100. It is also refreshed if game time ever
        // moves backwards.
        if (dragonCheckedAt != Long.MIN_VALUE && now >= dragonCheckedAt
                && now - dragonCheckedAt < DRAGON_CHECK_INTERVAL) {
            return dragonAliveCached;
        }
        dragonCheckedAt = now;
        // The End is fetched from the server whatever level was passed in, so every dimension
        // shares one answer.
        ServerLevel end = level.getServer().getLevel(Level.END);
        EndDragonFight fight = end == null ? null : end.getDragonFight();
        if (fight == null) {
            dragonAliveCached = false;
            return false;
        }
        EndDragonFight.Data data = fight.saveData();
        // The dragon counts as alive if it was never killed, or if it is being respawned.
        dragonAliveCached = !data.dragonKilled() || data.isRespawning();
        return dragonAliveCached;
    }

    /**
     * Random-tick spread: with the configured chance, a Dimming/Gloaming/Nocturnal block
     * picks one random neighbour and promotes it one stage if it is a poorer end-stone
     * stage; otherwise, if no poorer neighbour is left at all, the block advances itself.
     */
    public static void randomTick(ServerLevel level, BlockPos pos, RandomSource random) {
        if (!RiftborneConfig.END_STONE_SPREAD.get()) return;
        // nextFloat is in [0,1), so a chance of 0.1 lets about one random tick in ten go on.
        if (random.nextFloat() >= RiftborneConfig.END_STONE_SPREAD_CHANCE.get()) return;
        if (dragonAlive(level)) return;
        int myStage = stageOf(level.getBlockState(pos));
        if (myStage < 1) return; // vanilla end stone never spreads by itself

        // Each tick looks at just one of the 26 neighbours, so spreading is slow and uneven.
        BlockPos target = pos.offset(NEIGHBORS[random.nextInt(NEIGHBORS.length)]);
        int targetStage = stageOf(level.getBlockState(target));
        // promote a poorer end-stone neighbour one stage
        if (targetStage >= 0 && targetStage < 3 && myStage >= targetStage + 1) {
            promote(level, target, targetStage + 1);
            return;
        }
        // otherwise advance this block itself once nothing nearby is left to promote
        if (myStage < 3 && !hasPoorerNeighbour(level, pos, myStage)) {
            promote(level, pos, myStage + 1);
        }
    }

    /** True if a poorer end-stone-family block (stage below this one's) sits among the 26 neighbours. */
    public static boolean hasPoorerNeighbour(ServerLevel level, BlockPos pos, int myStage) {
        if (myStage < 1) return false;
        for (Vec3i off : NEIGHBORS) {
            int s = stageOf(level.getBlockState(pos.offset(off)));
            // This is the same lower-stage test randomTick and boostStep use, so the three always
            // agree on what counts as promotable.
            if (s >= 0 && s < 3 && myStage >= s + 1) return true;
        }
        return false;
    }

    /** One player-fed boost step: promotes one randomly chosen poorer neighbour by a stage. */
    public static void boostStep(ServerLevel level, BlockPos pos, RandomSource random) {
        if (dragonAlive(level)) return;
        int myStage = stageOf(level.getBlockState(pos));
        if (myStage < 1) return; // only Dimming/Gloaming/Nocturnal promote neighbours
        BlockPos chosen = null;
        int seen = 0;
        // reservoir sampling: each candidate is equally likely to be chosen
        for (Vec3i off : NEIGHBORS) {
            BlockPos n = pos.offset(off);
            int s = stageOf(level.getBlockState(n));
            if (s >= 0 && s < 3 && myStage >= s + 1) {
                seen++;
                if (random.nextInt(seen) == 0) chosen = n;
            }
        }
        if (chosen == null) return;
        // The stage is read again from the world rather than kept from the loop. It can only be 0
        // to 2 here.
        int s = stageOf(level.getBlockState(chosen));
        promote(level, chosen, s + 1);
    }

    private static void promote(ServerLevel level, BlockPos pos, int newStage) {
        // setBlockAndUpdate notifies both neighbours and clients, so spikes and other neighbours
        // react to the change.
        level.setBlockAndUpdate(pos, blockForStage(newStage));
        level.sendParticles(ParticleTypes.PORTAL,
                pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, 3, 0.3D, 0.3D, 0.3D, 0.0D);
        // Corruption happens only when a block reaches Nocturnal, never on earlier steps.
        if (newStage == 3) {
            corruptAdjacentDiurnal(level, pos);
        }
    }

    /**
     * In the End, turns each Diurnal End Stone directly beside a new Nocturnal block into
     * Corrupted Diurnal End Stone and places a Corrupted Cluster on top of it. A face whose
     * block above is not air stays Diurnal.
     */
    private static void corruptAdjacentDiurnal(ServerLevel level, BlockPos nocturnalPos) {
        if (!level.dimension().equals(Level.END)) return;
        // Only the six face neighbours are checked, not diagonals.
        for (Direction dir : Direction.values()) {
            BlockPos diurnalPos = nocturnalPos.relative(dir);
            if (!level.getBlockState(diurnalPos).is(RiftborneBlocks.DIURNAL_END_STONE.get())) continue;
            BlockPos above = diurnalPos.above();
            if (!level.getBlockState(above).isAir()) continue;
            // UPDATE_CLIENTS only sends the stone change to clients without neighbour updates. The
            // cluster above is placed with a full update after it.
            level.setBlock(diurnalPos, RiftborneBlocks.CORRUPTED_DIURNAL_END_STONE.get().defaultBlockState(), Block.UPDATE_CLIENTS);
            level.setBlockAndUpdate(above, RiftborneBlocks.CORRUPTED_CLUSTER.get().defaultBlockState());
            level.sendParticles(ParticleTypes.REVERSE_PORTAL,
                    diurnalPos.getX() + 0.5, diurnalPos.getY() + 1.0, diurnalPos.getZ() + 0.5,
                    10, 0.3D, 0.3D, 0.3D, 0.05D);
        }
    }
}
