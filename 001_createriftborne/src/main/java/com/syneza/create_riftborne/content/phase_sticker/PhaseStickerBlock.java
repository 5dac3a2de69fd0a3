/*
 * Defines a pad block that mounts on any face and takes its FACING from where the placer looks. On
 * the server, placement and neighbour updates pass the current redstone level to the block entity,
 * which toggles EXTENDED on a rising edge. Only an upright pad interacts with entities. It applies
 * fall damage and reflects downward velocity after a landing. It also damps horizontal speed while
 * an entity walks on it, and it emits jelly particles for landings and running.
 */
package com.syneza.create_riftborne.content.phase_sticker;

import com.syneza.create_riftborne.index.RiftborneBlockEntities;
import com.syneza.create_riftborne.index.RiftborneBlocks;
import com.simibubi.create.foundation.block.IBE;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.Vec3;

/**
 * The Phase Sticker - a "parking brake".
 *
 * <p>Mounted on any face. Behaviour:
 * <ul>
 *   <li><b>Bounce:</b> entities landing on an UPRIGHT sticker bounce back (fully for living
 *       entities, 80% otherwise), and walking on it slows horizontal movement.</li>
 *   <li><b>Fall damage:</b> landing on it still deals normal fall damage.</li>
 *   <li><b>Parking brake:</b> a rising redstone edge toggles the EXTENDED (locked) state; while
 *       locked, the ship it sits on is held in place.</li>
 * </ul>
 */
public class PhaseStickerBlock extends Block implements IBE<PhaseStickerBlockEntity> {

    public static final DirectionProperty FACING = BlockStateProperties.FACING;
    public static final BooleanProperty EXTENDED = BlockStateProperties.EXTENDED;

    public PhaseStickerBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Defaults to facing up and unlocked; placement then overrides FACING.
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.UP).setValue(EXTENDED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, EXTENDED);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Uses the opposite of the nearest looking direction: looking down at a floor gives DOWN,
        // and its opposite, UP, makes the pad face the placer.
        Direction pad = context.getNearestLookingDirection().getOpposite();
        return defaultBlockState().setValue(FACING, pad).setValue(EXTENDED, false);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState,
                           boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        // Passes on the signal present at placement when the block entity is already there; the
        // instanceof check in notifySignal skips the call otherwise.
        notifySignal(level, pos);
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock,
                                   BlockPos neighborPos, boolean movedByPiston) {
        super.neighborChanged(state, level, pos, neighborBlock, neighborPos, movedByPiston);
        // Re-reads the signal on every neighbour change. Repeating the same level is harmless,
        // because the block entity acts only on a false-to-true change.
        notifySignal(level, pos);
    }

    /** Push the redstone signal into the block entity so it can act on the rising edge. */
    private void notifySignal(Level level, BlockPos pos) {
        // Runs on the server only; clients learn of a toggle through the block update that carries
        // EXTENDED.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof PhaseStickerBlockEntity be) {
            be.onRedstoneLevel(level.hasNeighborSignal(pos));
        }
    }

    /** True when {@code pos} is a sticker facing straight up - the only orientation that bounces. */
    private static boolean isUprightSticker(BlockGetter level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // Probes the level rather than taking a state, because updateEntityAfterFallOn gets no
        // position and has to look below the entity.
        return state.getBlock() instanceof PhaseStickerBlock && state.getValue(FACING) == Direction.UP;
    }

    /** Fall onto the sticker: normal fall damage with a multiplier of 1. */
    @Override
    public void fallOn(Level level, BlockState state, BlockPos pos, Entity entity, float fallDistance) {
        // A non-upright pad, or an entity that suppresses bouncing, gets the default fall handling
        // instead.
        if (isUprightSticker(level, pos) && !entity.isSuppressingBounce()) {
            entity.causeFallDamage(fallDistance, 1.0F, level.damageSources().fall());
        } else {
            super.fallOn(level, state, pos, entity, fallDistance);
        }
    }

    /** Bounce off the sticker instead of stopping. */
    @Override
    public void updateEntityAfterFallOn(BlockGetter level, Entity entity) {
        // The entity's own block position is the one above the pad it landed on, so the check
        // looks one block below.
        if (isUprightSticker(level, entity.blockPosition().below()) && !entity.isSuppressingBounce()) {
            bounceUp(entity);
        } else {
            super.updateEntityAfterFallOn(level, entity);
        }
    }

    /** Flip downward vertical velocity: fully for living entities, damped to 80% for anything else. */
    private static void bounceUp(Entity entity) {
        Vec3 motion = entity.getDeltaMovement();
        // Only downward motion is flipped; an entity already moving up keeps its velocity.
        // Example: a living entity at y -0.5 leaves at 0.5, and an item at -0.5 leaves at 0.4.
        if (motion.y < 0) {
            double factor = (entity instanceof LivingEntity) ? 1.0 : 0.8;
            entity.setDeltaMovement(motion.x, -motion.y * factor, motion.z);
        }
    }

    /** Slow horizontal movement while standing on it (landing is handled by {@link #updateEntityAfterFallOn}). */
    @Override
    public void stepOn(Level level, BlockPos pos, BlockState state, Entity entity) {
        double fall = Math.abs(entity.getDeltaMovement().y);
        // Applies only when vertical speed is under 0.1, so landings and bounces are left alone.
        // It also skips entities that are stepping carefully and pads that are not upright.
        if (fall < 0.1 && !entity.isSteppingCarefully() && isUprightSticker(level, pos)) {
            // The horizontal multiplier grows slightly with vertical speed. At rest, x and z are
            // scaled by 0.4; at 0.05 by 0.41; and it stays just under 0.42 before the 0.1 cutoff.
            double slow = 0.4 + fall * 0.2;
            entity.setDeltaMovement(entity.getDeltaMovement().multiply(slow, 1.0, slow));
        }
        super.stepOn(level, pos, state, entity);
    }

    // --- Visuals: jelly landing splash + jelly run dust ---------------------------------------

    @Override
    public boolean addLandingEffects(BlockState state, ServerLevel level, BlockPos pos, BlockState landedOn,
                                     LivingEntity entity, int numberOfParticles) {
        // Sends jelly block particles at the entity's position, using the count the caller
        // supplies and a speed of 0.15. Returning true tells the caller the landing effect is
        // handled.
        if (isUprightSticker(level, pos)) {
            level.sendParticles(
                    new BlockParticleOption(ParticleTypes.BLOCK,
                            RiftborneBlocks.PHASE_JELLY.get().defaultBlockState()),
                    entity.getX(), entity.getY(), entity.getZ(),
                    numberOfParticles, 0.0D, 0.0D, 0.0D, 0.15f);
            return true;
        }
        return super.addLandingEffects(state, level, pos, landedOn, entity, numberOfParticles);
    }

    @Override
    public boolean addRunningEffects(BlockState state, Level level, BlockPos pos, Entity entity) {
        // Spawns one particle per call at a random point within the entity's width. The particle
        // is thrown against the horizontal motion at four times its speed and upward at 1.5.
        if (state.getValue(FACING) == Direction.UP) {
            Vec3 motion = entity.getDeltaMovement();
            level.addParticle(
                    new BlockParticleOption(ParticleTypes.BLOCK,
                            RiftborneBlocks.PHASE_JELLY.get().defaultBlockState()).setPos(pos),
                    entity.getX() + (level.random.nextFloat() - 0.5d) * entity.getBbWidth(),
                    entity.getY() + 0.1d,
                    entity.getZ() + (level.random.nextFloat() - 0.5d) * entity.getBbWidth(),
                    motion.x * -4.0d, 1.5d, motion.z * -4.0d);
            return true;
        }
        return super.addRunningEffects(state, level, pos, entity);
    }

    @Override
    public Class<PhaseStickerBlockEntity> getBlockEntityClass() {
        return PhaseStickerBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends PhaseStickerBlockEntity> getBlockEntityType() {
        return RiftborneBlockEntities.PHASE_STICKER.get();
    }
}
