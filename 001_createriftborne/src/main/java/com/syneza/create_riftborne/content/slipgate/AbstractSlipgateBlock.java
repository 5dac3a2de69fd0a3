/*
 * Defines the slipgate block. It is a kinetic block that turns on the Y axis and is fed by a shaft
 * from below. Its blockstate holds a horizontal facing and a role flag that marks it as source or
 * receiver. Placement picks the facing and records a real player as the block entity's owner. A
 * wrench or an empty-hand shift-click flips the role through toggleRole, which rewrites the state
 * and then notifies the block entity. Other item uses go through useItemOn, either to shard
 * charging or to the subclass's usePayload. While the block entity spins fast enough, animateTick
 * spawns motes around a ring whose height each subclass supplies.
 */
package com.syneza.create_riftborne.content.slipgate;

import com.syneza.create_riftborne.config.RiftborneConfig;
import com.syneza.create_riftborne.index.RiftborneItems;
import com.syneza.create_riftborne.index.RiftborneParticles;
import com.simibubi.create.content.equipment.wrench.IWrenchable;
import com.simibubi.create.content.equipment.wrench.WrenchItem;
import com.simibubi.create.content.kinetics.base.KineticBlock;
import com.simibubi.create.foundation.block.IBE;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.util.FakePlayer;

/**
 * Behaviour shared by both slipgate payload types: the RECEIVER/FACING
 * blockstate, wrench role-toggle, shift-click role flip, corrupted-shard
 * charging, mote particles, and the kinetic shaft wiring. The interaction
 * flow of {@link #useItemOn} is identical for both variants; only the
 * payload-specific part differs, supplied by {@link #usePayload}.
 */
public abstract class AbstractSlipgateBlock<T extends AbstractSlipgateBlockEntity>
        extends KineticBlock implements IBE<T>, IWrenchable {

    /** False = source (sends), true = receiver. */
    public static final BooleanProperty RECEIVER = BooleanProperty.create("receiver");
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    protected AbstractSlipgateBlock(Properties properties) {
        super(properties);
        // New blocks start as a north-facing source, but getStateForPlacement sets the facing
        // again when a block is placed.
        registerDefaultState(defaultBlockState()
            .setValue(RECEIVER, false)
            .setValue(FACING, Direction.NORTH));
    }

    /** Height above the block's base at which rift motes spawn. */
    protected abstract double moteHeight();

    /**
     * Payload-specific interaction, reached once the wrench pass-through,
     * shift-toggle and shard-charge cases have been handled.
     */
    protected abstract ItemInteractionResult usePayload(ItemStack stack, BlockState state, Level level,
                                                        BlockPos pos, Player player, InteractionHand hand,
                                                        BlockHitResult hit);

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        // Both properties must be registered here. setValue on a property missing from the state
        // definition throws, so the constructor and every role or facing change depend on this
        // line.
        builder.add(RECEIVER, FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The block faces back toward the player. A player looking north places a block with
        // FACING south, and holding shift turns it to face away instead.
        Direction facing = context.getHorizontalDirection().getOpposite();
        if (context.getPlayer() != null && context.getPlayer().isShiftKeyDown()) {
            facing = facing.getOpposite();
        }
        // A newly placed slipgate is always a source.
        return defaultBlockState().setValue(RECEIVER, false).setValue(FACING, facing);
    }

    public static int modelYRot(BlockState state) {
        // Adds 180 to the facing's yaw, wrapping at 360. Vanilla yaws are SOUTH 0, WEST 90, NORTH
        // 180 and EAST 270, so NORTH gives (180+180)%360 = 0 and SOUTH gives 180. The renderer
        // turns gauges and strips by the negative of this value.
        return ((int) state.getValue(FACING).toYRot() + 180) % 360;
    }

    @Override
    public Direction.Axis getRotationAxis(BlockState state) {
        return Direction.Axis.Y;
    }

    @Override
    public boolean hasShaftTowards(LevelReader world, BlockPos pos, BlockState state, Direction face) {
        // Only the bottom face connects to a shaft, which matches the stub the renderer draws
        // downward.
        return face == Direction.DOWN;
    }

    @Override
    public SpeedLevel getMinimumRequiredSpeedLevel() {
        // The block needs Create's FAST speed level to count as running fast enough.
        return SpeedLevel.FAST;
    }

    @Override
    public BlockState rotate(BlockState state, Rotation rot) {
        // Rotation and mirroring change only FACING, and the role flag is kept.
        return state.setValue(FACING, rot.rotate(state.getValue(FACING)));
    }

    @Override
    public BlockState mirror(BlockState state, Mirror mirror) {
        return state.setValue(FACING, mirror.mirror(state.getValue(FACING)));
    }

    // ---- Visual feedback: mote particles from the ring's edge -------------

    private static final double MOTE_LIFE = 30.0;

    /**
     * Both the velocities and the spawn offsets are divided by MOTE_LIFE. A mote moving at that
     * velocity for MOTE_LIFE ticks therefore covers exactly the intended displacement.
     */
    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // Motes appear only while the block entity's absolute speed reaches the configured minimum
        // RPM. The strip light uses the same threshold.
        if (!(level.getBlockEntity(pos) instanceof AbstractSlipgateBlockEntity be)
            || Math.abs(be.getSpeed()) < RiftborneConfig.SLIPGATE_MIN_RPM.get())
            return;

        boolean receiver = state.getValue(RECEIVER);
        double cx = pos.getX() + 0.5;
        double cy = pos.getY() + moteHeight();
        double cz = pos.getZ() + 0.5;
        double rr = 0.4; // half-width of the ring from its center

        // Spawns two motes on each call.
        for (int i = 0; i < 2; i++) {
            // Spawn on one of the ring's four edges, at a random point along it.
            double along = (random.nextDouble() * 2.0 - 1.0) * rr;
            double ox, oz, nx, nz; // outward edge normal
            // Picks an edge of the 0.8-wide square. Case 0 is +X, case 1 is -X, case 2 is +Z and
            // the default is -Z, with n being that edge's outward normal.
            switch (random.nextInt(4)) {
                case 0 -> { ox = rr; oz = along; nx = 1; nz = 0; }
                case 1 -> { ox = -rr; oz = along; nx = -1; nz = 0; }
                case 2 -> { ox = along; oz = rr; nx = 0; nz = 1; }
                default -> { ox = along; oz = -rr; nx = 0; nz = -1; }
            }
            // For example, case 0 with along = 0.1 gives the spawn point (cx+0.4, cz+0.1) with
            // normal +X.
            double sx = cx + ox, sz = cz + oz;

            // A receiver mote starts 0.5 outward and 0.25 up, then moves -0.5/30 ≈ -0.0167
            // sideways and -0.25/30 ≈ -0.0083 down per tick. A source mote moves outward at
            // 0.55/30 ≈ 0.0183 and upward at 0.4/30 ≈ 0.0133 per tick.
            if (receiver) {
                // Receiver: spawn half a block out and a quarter above the
                // edge, then drift inward onto it over the mote's lifetime.
                double mx = sx + nx * 0.5, mz = sz + nz * 0.5;
                double my = cy + 0.25;
                level.addParticle(RiftborneParticles.RIFT_DRIFT_RECEIVER.get(),
                    mx, my, mz, (sx - mx) / MOTE_LIFE, (cy - my) / MOTE_LIFE, (sz - mz) / MOTE_LIFE);
            } else {
                // Source: rise from the edge while drifting outward.
                level.addParticle(RiftborneParticles.RIFT_DRIFT.get(),
                    sx, cy, sz, nx * 0.55 / MOTE_LIFE, 0.4 / MOTE_LIFE, nz * 0.55 / MOTE_LIFE);
            }
        }
    }

    // ---- BE lifecycle -------------------------------------------------------

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        // The super call is kept so the base placement behaviour still runs before ownership is
        // set.
        super.setPlacedBy(level, pos, state, placer, stack);

        // Only real players become owners; fake players are skipped.
        if (!level.isClientSide
            && placer instanceof Player player && !(placer instanceof FakePlayer)
            && level.getBlockEntity(pos) instanceof AbstractSlipgateBlockEntity be) {
            // Ownership is set only on the server, and the UUID and profile name are stored
            // together.
            be.setOwner(player.getUUID(), player.getGameProfile().getName());
        }
    }

    private void toggleRole(BlockState state, Level level, BlockPos pos) {
        // Only the server changes the role. UPDATE_ALL then sends the new state to clients.
        if (level.isClientSide) return;
        boolean becomingReceiver = !state.getValue(RECEIVER);
        // The state is written before onRoleToggled is called, so the block entity is notified
        // while the level already holds the new role.
        level.setBlock(pos, state.setValue(RECEIVER, becomingReceiver), Block.UPDATE_ALL);
        if (level.getBlockEntity(pos) instanceof AbstractSlipgateBlockEntity be) {
            be.onRoleToggled();
        }
        // A null player means everyone nearby hears the click, including the one who clicked.
        // Pitch is 0.8 when the block becomes a receiver and 1.2 when it becomes a source.
        level.playSound(null, pos, SoundEvents.UI_BUTTON_CLICK.value(), SoundSource.BLOCKS,
            0.6f, becomingReceiver ? 0.8f : 1.2f);
    }

    /** Wrench flips the role in place. */
    @Override
    public InteractionResult onWrenched(BlockState state, UseOnContext context) {
        toggleRole(state, context.getLevel(), context.getClickedPos());
        // Returns SUCCESS on the client and CONSUME on the server.
        return InteractionResult.sidedSuccess(context.getLevel().isClientSide);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // Wrench: leave it to the default interaction, which ends in onWrenched.
        if (stack.getItem() instanceof WrenchItem) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // Shift-click with an empty hand flips the role.
        if (stack.isEmpty() && player.isShiftKeyDown()) {
            toggleRole(state, level, pos);
            // Shift with an item in hand does not toggle. The item goes on to the shard and
            // payload checks.
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }
        // Corrupted shard on any face but the top charges the shard reserve.
        if (hit.getDirection() != Direction.UP && stack.is(RiftborneItems.CORRUPTED_SHARD.get())) {
            // A shard used on the top face skips this branch and reaches usePayload.
            return chargeWithShard(stack, level, pos, player);
        }
        // Every other item or face is left to the variant.
        return usePayload(stack, state, level, pos, player, hand, hit);
    }

    private ItemInteractionResult chargeWithShard(ItemStack stack, Level level, BlockPos pos, Player player) {
        T be = getBlockEntity(level, pos);
        // Without a matching block entity, the click is passed on to default handling.
        if (be == null) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;

        // The client reports success right away, and the server decides what actually happens.
        if (level.isClientSide) return ItemInteractionResult.sidedSuccess(true);

        if (!be.addShardCharge()) {
            // When addShardCharge refuses, the shard is kept and no sound plays.
            return ItemInteractionResult.FAIL;
        }
        // Creative players, and only they, keep the shard. A null player pays the shard too.
        if (player == null || !player.isCreative()) stack.shrink(1);
        level.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_CHIME,
            SoundSource.BLOCKS, 0.7f, 1.4f);
        return ItemInteractionResult.sidedSuccess(false);
    }
}
