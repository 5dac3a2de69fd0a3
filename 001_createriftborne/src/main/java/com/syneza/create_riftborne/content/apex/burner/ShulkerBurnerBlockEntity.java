/*
 * Holds the Shulker Burner's fuel timers and drives its block state and head animation. Feed calls
 * add ticks to the regular or super counter. The server tick counts both down and mirrors them
 * into the LIT and SUPER block properties through refreshStates, and isLit and isSuperphasing read
 * those properties. Creative mode freezes the counters and forces both properties on. The client
 * tick only animates: the head yaw follows the player, the facing, or a spin target, and feed
 * block events start spins or a short vanish.
 */
package com.syneza.create_riftborne.content.apex.burner;

import com.syneza.create_riftborne.client.ClientSide;
import com.syneza.create_riftborne.config.RiftborneConfig;
import com.syneza.create_riftborne.index.RiftborneBlockEntities;
import com.syneza.create_riftborne.index.RiftborneBlocks;
import com.syneza.create_riftborne.util.ParticleSpray;

import net.createmod.catnip.animation.LerpedFloat;
import net.createmod.catnip.math.AngleHelper;
import net.createmod.ponder.api.level.PonderLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class ShulkerBurnerBlockEntity extends BlockEntity {

    /**
     * Remaining regular burn time in ticks; feedRegular adds 20 per second of fuel.
     */
    private int burnTicks;

    /**
     * Remaining superphase time in ticks. It drains alongside burnTicks, and on its own it also
     * keeps the burner lit.
     */
    private int superTicks;

    /**
     * Saved only when true. While set, the server tick leaves both counters untouched.
     */
    private boolean creative;

    /** Refill margin: the burner only accepts more fuel once its remaining ticks drop to this. */
    private static final int REFILL_MARGIN_TICKS = 3 * 20;

    private final LerpedFloat headAngle = LerpedFloat.angular();

    /** Eases towards 1 while the burner is active and back towards 0 otherwise. */
    private final LerpedFloat headSettle = LerpedFloat.linear();

    /** Block event id for the feed feedback; the event type is {@link #STEW_SPIN} or {@link #STEW_VANISH}. */
    public static final int EVENT_STEW = 1;

    public static final int STEW_SPIN = 0;

    public static final int STEW_VANISH = 1;

    /** While > 0 the shulker is hidden (after a vanish event). */
    private int invisibleTicks;

    /** Degrees the spin target advances per tick. */
    private static final float SUPER_SPIN_DEG_PER_TICK = 30.0F;

    /**
     * 24 ticks at 30 degrees each move the spin target 720 degrees, two full turns.
     */
    private static final int SUPER_SPIN_DURATION = 24;

    private int superSpinTicks;

    /**
     * Starts at the head's current angle so a spin begins without a jump, and it is not wrapped to
     * 360.
     */
    private double superTarget;

    public ShulkerBurnerBlockEntity(BlockPos pos, BlockState state) {
        super(RiftborneBlockEntities.SHULKER_BURNER.get(), pos, state);

        // Starts facing away from FACING, the same angle an active head chases, so an active
        // burner does not turn after loading. States without FACING count as SOUTH.
        headAngle.startWithValue((AngleHelper.horizontalAngle(state.getOptionalValue(ShulkerBurnerBlock.FACING).orElse(Direction.SOUTH)) + 180) % 360);
    }

    public void feedRegular(int seconds) {
        // Example: 80 seconds of fuel adds 1600 ticks.
        burnTicks += seconds * 20;
        refreshStates();
        spawnIgnitionBurst();
        setChanged();
    }

    public void feedCake() {
        // Cake time comes from config, not from the item.
        superTicks += RiftborneConfig.SHULKER_BURNER_SUPERPHASE_SECONDS.get() * 20;
        refreshStates();
        spawnIgnitionBurst();
        setChanged();
    }

    /**
     * Toggles creative mode, which keeps the burner lit and superphasing without fuel. Returns the
     * new state.
     */
    public boolean toggleCreative() {
        creative = !creative;
        refreshStates();
        if (creative) spawnIgnitionBurst();
        setChanged();
        return creative;
    }

    public boolean isCreative() {
        return creative;
    }

    /** Sends the ignition burst to clients on each feed and when switched to creative. */
    private void spawnIgnitionBurst() {
        // Only a server level reaches sendParticles, which sends the particles to clients. On the
        // client this does nothing.
        if (!(level instanceof ServerLevel server)) return;
        emitIgnitionBurst(worldPosition, server.getRandom(), server::sendParticles);
    }

    /**
     * The ignition burst: a cloud of portal particles from the opening plus a ring of firework sparks
     * thrown outward and upward from the rim. Static: rng in, sprays out.
     */
    public static void emitIgnitionBurst(BlockPos pos, RandomSource rng, ParticleSpray spray) {
        double cx = pos.getX() + 0.5;
        double cy = pos.getY() + 0.7;
        double cz = pos.getZ() + 0.5;

        // The portal cloud above the opening.
        spray.spray(ParticleTypes.PORTAL, cx, cy, cz, 60, 0.25, 0.3, 0.25, 0.6);

        // The ring of sparks around the rim, each moving outward and upward.
        for (int i = 0; i < 16; i++) {
            double angle = rng.nextDouble() * Math.PI * 2;
            double outX = Math.cos(angle);
            double outZ = Math.sin(angle);
            double upSpeed = 0.15 + rng.nextDouble() * 0.7;
            // Sparks start 0.48 to 0.65 blocks out from the center and 0.32 to 0.52 above the
            // block's base.
            double radius = 0.48 + rng.nextDouble() * 0.17;
            double x = cx + outX * radius;
            double y = pos.getY() + 0.42 + (rng.nextDouble() - 0.5) * 0.2;
            double z = cz + outZ * radius;
            double outSpeed = 0.025 + rng.nextDouble() * 0.04;
            // With a count of 0, vanilla particle sending treats the offsets as a direction, so
            // each spark flies along (outX, upSpeed, outZ) scaled by outSpeed.
            spray.spray(ParticleTypes.FIREWORK, x, y, z, 0, outX, upSpeed, outZ, outSpeed);
        }
    }

    /** Vanish teleport burst: a dense spherical swirl around the shell's center. Client-only. */
    private void spawnTeleportBurst() {
        if (level == null || !level.isClientSide()) return;
        RandomSource rng = level.getRandom();
        double cx = worldPosition.getX() + 0.5;
        double cy = worldPosition.getY() + 0.6;
        double cz = worldPosition.getZ() + 0.5;
        for (int i = 0; i < 240; i++) {
            // Each velocity component is uniform in [-1.2, 1.2).
            double ox = (rng.nextDouble() - 0.5) * 2.4;
            double oy = (rng.nextDouble() - 0.5) * 2.4;
            double oz = (rng.nextDouble() - 0.5) * 2.4;
            level.addParticle(ParticleTypes.PORTAL, cx, cy, cz, ox, oy, oz);
        }
    }

    public boolean isLit() {
        return getBlockState().getValue(ShulkerBurnerBlock.LIT);
    }

    public boolean isSuperphasing() {
        return getBlockState().getValue(ShulkerBurnerBlock.SUPER);
    }

    /** The feed gate read by {@code ShulkerBurnerArmPointType} - ask only when nearly empty, see {@link #REFILL_MARGIN_TICKS}. */
    public boolean wantsRegularFuel() {
        // Regular fuel is refused while either counter is above 60 ticks, so a running superphase
        // also blocks it. Example: burnTicks 40 with superTicks 0 accepts, but burnTicks 40 with
        // superTicks 200 does not.
        return !creative && Math.max(burnTicks, superTicks) <= REFILL_MARGIN_TICKS;
    }

    public boolean wantsCake() {
        // Cake looks only at superTicks, so it can be taken while regular fuel is still burning.
        return !creative && superTicks <= REFILL_MARGIN_TICKS;
    }

    /** The head's yaw, ticked client-side in {@link #tickHeadAngle()}. */
    public LerpedFloat getHeadAngle() {
        return headAngle;
    }

    /** Settle envelope for {@link #tickHeadAngle()}: 1 while active, 0 otherwise. */
    public LerpedFloat getHeadSettle() {
        return headSettle;
    }

    public boolean hasFluidTankAbove() {
        // False while the block entity has no level.
        return level != null && level.getBlockState(worldPosition.above()).is(RiftborneBlocks.PHASE_FLUID_TANK.get());
    }

    /** Lit AND with a phase fluid tank on top. */
    public boolean isActive() {
        return isLit() && hasFluidTankAbove();
    }

    /** True while the shulker is hidden after a vanish event. */
    public boolean isShulkerHidden() {
        return invisibleTicks > 0;
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, ShulkerBurnerBlockEntity be) {
        // The vanish timer runs down even in creative, because this comes before the creative
        // return.
        if (be.invisibleTicks > 0) be.invisibleTicks--;
        if (be.creative) return;
        if (be.burnTicks <= 0 && be.superTicks <= 0) return;

        // Both counters drain together. On the tick the last one reaches 0, the refreshStates call
        // below clears LIT.
        if (be.burnTicks > 0) be.burnTicks--;
        if (be.superTicks > 0) be.superTicks--;

        // Keep the LIT/SUPER block state in sync with the remaining fuel.
        be.refreshStates();
    }

    public static void clientTick(Level level, BlockPos pos, BlockState state, ShulkerBurnerBlockEntity be) {
        be.tickHeadAngle();
    }

    /**
     * Client-side head animation. During a spin the head chases a target that advances every tick;
     * otherwise it watches the player while inactive and faces away from the block's facing while
     * active.
     */
    private void tickHeadAngle() {
        // Count down the vanish and burst the portal particles when the shulker reappears.
        if (invisibleTicks > 0) {
            // The client counts down its own copy of the vanish timer set in triggerEvent,
            // separate from the server's.
            invisibleTicks--;
            if (invisibleTicks == 0) spawnTeleportBurst();
        }

        if (superSpinTicks > 0) {
            superSpinTicks--;
            // Example: from 90 degrees the target runs 120, 150 and so on up to 810 after 24
            // ticks, while the head lags behind at chase speed 0.6.
            superTarget += SUPER_SPIN_DEG_PER_TICK;
            headAngle.chase(superTarget, 0.6, LerpedFloat.Chaser.EXP);
            headAngle.tickChaser();
            // The settle envelope keeps following isActive during a spin, so it is not left behind
            // when the spin ends.
            headSettle.chase(isActive() ? 1 : 0, 0.25, LerpedFloat.Chaser.exp(0.25));
            headSettle.tickChaser();
            return;
        }

        boolean active = isActive();
        headSettle.chase(active ? 1 : 0, 0.25, LerpedFloat.Chaser.exp(0.25));
        headSettle.tickChaser();

        if (!active) {
            // With no player, or an invisible one, the head turns back towards 0 degrees.
            float target = 0;
            Player player = ClientSide.player();
            if (player != null && !player.isInvisible()) {
                // Ponder scenes have no real player position to look at, so use a fixed point.
                double playerX, playerZ;
                if (level instanceof PonderLevel) {
                    playerX = -4;
                    playerZ = -10;
                } else {
                    playerX = player.getX();
                    playerZ = player.getZ();
                }

                double dx = playerX - (worldPosition.getX() + 0.5);
                double dz = playerZ - (worldPosition.getZ() + 0.5);

                // A player due east (dx > 0, dz = 0) gives atan2 0 and so a target of -90.
                target = AngleHelper.deg(-Mth.atan2(dz, dx)) - 90;
            }

            // Take the shortest way round from the current angle.
            target = headAngle.getValue() + AngleHelper.getShortestAngleDiff(headAngle.getValue(), target);
            // Example: at 350 degrees with a target of 10 the diff is +20, so the chase goes to
            // 370 instead of swinging 340 degrees back.
            headAngle.chase(target, 0.25, LerpedFloat.Chaser.exp(5));
            headAngle.tickChaser();
        } else {
            Direction facing = getBlockState().getOptionalValue(ShulkerBurnerBlock.FACING).orElse(Direction.SOUTH);
            headAngle.chase((AngleHelper.horizontalAngle(facing) + 180) % 360, 0.125, LerpedFloat.Chaser.EXP);
            headAngle.tickChaser();
        }
    }

    private void refreshStates() {
        if (level == null) return;
        // A cake alone lights the burner, and creative forces both flags whatever the counters
        // hold.
        boolean lit = creative || burnTicks > 0 || superTicks > 0;
        boolean sup = creative || superTicks > 0;
        BlockState state = getBlockState();
        // setBlock runs only when a flag changes, because serverTick calls this on every fueled
        // tick.
        if (state.getValue(ShulkerBurnerBlock.LIT) != lit || state.getValue(ShulkerBurnerBlock.SUPER) != sup) {
            level.setBlock(worldPosition, state.setValue(ShulkerBurnerBlock.LIT, lit).setValue(ShulkerBurnerBlock.SUPER, sup), Block.UPDATE_ALL);
        }
    }

    /**
     * Block event for feed feedback. Type {@link #STEW_VANISH} hides the shulker and plays the
     * portal burst; any other type spins the head on the client. Ignored while the shulker is hidden.
     */
    @Override
    public boolean triggerEvent(int id, int type) {
        if (id != EVENT_STEW) return super.triggerEvent(id, type);
        // Returning true marks the event as handled while dropping it, so feeds during the hidden
        // period give no feedback.
        if (invisibleTicks > 0) return true;
        if (type == STEW_VANISH) {
            invisibleTicks = 30;
            // Any running spin is cancelled so the head does not keep turning while hidden.
            superSpinTicks = 0;
            if (level != null && level.isClientSide()) spawnTeleportBurst();
        } else if (level != null && level.isClientSide) {
            // Only the client starts a spin; on the server this type does nothing beyond returning
            // true.
            superSpinTicks = SUPER_SPIN_DURATION;
            superTarget = headAngle.getValue();
        }
        return true;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("BurnTicks", burnTicks);
        tag.putInt("SuperTicks", superTicks);
        if (creative) tag.putBoolean("Creative", true);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        burnTicks = tag.getInt("BurnTicks");
        superTicks = tag.getInt("SuperTicks");
        // Missing keys read as 0 and false, which is why the Creative key is written only when
        // true.
        creative = tag.getBoolean("Creative");
    }

}
