/*
 * Holds static helpers shared by the riftborne ponder scene methods in this package. Some queue
 * interaction cues and block changes, some adapt ponder's level into the particle interfaces that
 * gameplay code emits into, some fill tank block entities, and some spawn floating item props.
 * Each scene helper only adds instructions and idle time to the builder it is given, so callers
 * place them in sequence like any other scene step.
 */
package com.syneza.create_riftborne.ponder.scenes;

import com.syneza.create_riftborne.content.rift_engine.tank.PhaseFluidTankBlockEntity;
import com.syneza.create_riftborne.index.RiftborneFluids;
import com.syneza.create_riftborne.util.ParticleSpray;
import com.simibubi.create.content.fluids.tank.FluidTankBlockEntity;
import com.simibubi.create.foundation.ponder.CreateSceneBuilder;

import net.createmod.catnip.math.Pointing;
import net.createmod.ponder.api.ParticleEmitter;
import net.createmod.ponder.api.element.ElementLink;
import net.createmod.ponder.api.element.EntityElement;
import net.createmod.ponder.api.level.PonderLevel;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

/**
 * Shared toolkit for riftborne ponder scene methods: interaction cues, particle emission,
 * block-entity fixtures and item props.
 */
public final class PonderSceneHelper {

    /** Alpha used for ghosted ship hulls. */
    static final float SHIP_GHOST_ALPHA = 0.3f;

    private PonderSceneHelper() {
    }

    /** Shows a right-click hint and powers the button. */
    static void pressPulseButton(CreateSceneBuilder scene, BlockPos button, Vec3 point) {
        // The button is powered 5 ticks after the 15-tick hint starts. Nothing here unpowers it
        // again.
        scene.overlay().showControls(point, Pointing.DOWN, 15).rightClick();
        scene.idle(5);
        scene.world().modifyBlock(button, state -> state.setValue(BlockStateProperties.POWERED, true), false);
        scene.effects().indicateRedstone(button);
    }

    /** Shows a right-click hint on a lever and toggles its power. */
    static void flipLever(CreateSceneBuilder scene, BlockPos lever, Vec3 point) {
        scene.overlay().showControls(point, Pointing.DOWN, 30).rightClick();
        scene.idle(15);
        // Cycling flips POWERED in whichever state the lever is in, so two calls restore the
        // starting state.
        scene.world().modifyBlock(lever, state -> state.cycle(BlockStateProperties.POWERED), false);
        scene.effects().indicateRedstone(lever);
    }

    /** A wall-mounted lever facing {@code facing} (horizontal directions only), unpowered. */
    static BlockState wallLever(Direction facing) {
        // HORIZONTAL_FACING accepts only the four horizontal directions. Passing UP or DOWN makes
        // setValue throw.
        return Blocks.LEVER.defaultBlockState()
                .setValue(BlockStateProperties.ATTACH_FACE, AttachFace.WALL)
                .setValue(BlockStateProperties.HORIZONTAL_FACING, facing);
    }

    /**
     * A {@link ParticleSpray} backed by ponder's level — emits into the scene so execution-driven effects
     * (e.g. phase-fluid ignition flames) read exactly as they do in-world. With {@code count == 0} it spawns a
     * single particle with velocity {@code dx/dy/dz} scaled by {@code speed}; otherwise it scatters {@code count}
     * particles with Gaussian positions (spread {@code dx/dy/dz}) and Gaussian velocities (scale {@code speed}),
     * like vanilla spawning.
     */
    static ParticleSpray ponderSpray(PonderLevel w) {
        return (particle, x, y, z, count, dx, dy, dz, speed) -> {
            // A count of 0 is the single directed particle case. For example, dy=1 with speed 0.1
            // gives one particle moving up at 0.1 per tick. A negative count makes the loop below
            // run zero times, so nothing spawns.
            if (count == 0) {
                w.addParticle(particle, x, y, z, dx * speed, dy * speed, dz * speed);
                return;
            }
            for (int i = 0; i < count; i++) {
                // Each particle draws six independent Gaussian samples, three scaled by the spread
                // for position and three scaled by speed for velocity, so the direction of motion
                // is random even when only one spread axis is non-zero.
                w.addParticle(particle, x + w.random.nextGaussian() * dx, y + w.random.nextGaussian() * dy,
                        z + w.random.nextGaussian() * dz, w.random.nextGaussian() * speed,
                        w.random.nextGaussian() * speed, w.random.nextGaussian() * speed);
            }
        };
    }

    /** A block's own ambient particle emitter — runs the block's animate tick in the ponder level. */
    static ParticleEmitter animateTickEmitter(BlockPos pos) {
        return (w, x, y, z) -> {
            // The state is read on every emission, so the emitter follows whatever block is at the
            // position at that moment rather than the block present when it was created.
            BlockState state = w.getBlockState(pos);
            state.getBlock().animateTick(state, w, pos, w.random);
        };
    }

    /** Moves a ponder entity by a delta, resetting its interpolation so the move doesn't lerp. */
    static void moveEntity(CreateSceneBuilder scene, ElementLink<EntityElement> e,
                                   double dx, double dy, double dz) {
        scene.world().modifyEntity(e, entity -> {
            // The pre-move position is stored as the previous-tick position, so render
            // interpolation runs only across this one move, from where the entity stood right
            // before it.
            entity.xo = entity.getX();
            entity.yo = entity.getY();
            entity.zo = entity.getZ();
            entity.setPos(entity.getX() + dx, entity.getY() + dy, entity.getZ() + dz);
        });
    }

    /** Fills a placed fluid tank with stabilized phase fluid (eight buckets). */
    static void fillFluidTank(CreateSceneBuilder scene, BlockPos pos) {
        // 8000 mB is eight buckets. EXECUTE commits the fill, and a smaller tank takes only what
        // fits.
        scene.world().modifyBlockEntity(pos, FluidTankBlockEntity.class,
                be -> be.getTankInventory().fill(new FluidStack(RiftborneFluids.STABILIZED_PHASE_FLUID, 8000),
                        IFluidHandler.FluidAction.EXECUTE));
    }

    /** Fills a phase-fluid tank with stabilized phase fluid (72 buckets). */
    static void fillPhaseFluidTank(CreateSceneBuilder scene, SceneBuildingUtil util, BlockPos pos) {
        // 72000 mB is 72 buckets, added through the phase-fluid tank's own handler rather than the
        // standard tank inventory.
        scene.world().modifyBlockEntity(pos, PhaseFluidTankBlockEntity.class,
                be -> be.getFluidHandler().fill(new FluidStack(RiftborneFluids.STABILIZED_PHASE_FLUID, 72000),
                        IFluidHandler.FluidAction.EXECUTE));
    }

    /** Spawns a dummy ItemEntity as a hovering scene prop. */
    static ElementLink<EntityElement> spawnPonderItem(CreateSceneBuilder scene, ItemLike item, double x, double y, double z) {
        // The ItemLike is wrapped in a one-item stack and the coordinates in a Vec3, then passed
        // to the other overload.
        return spawnPonderItem(scene, new ItemStack(item), new Vec3(x, y, z));
    }

    /**
     * Spawns a dummy ItemEntity as a hovering scene prop, without gravity or motion.
     */
    static ElementLink<EntityElement> spawnPonderItem(CreateSceneBuilder scene, ItemStack stack, Vec3 at) {
        return scene.world().createEntity(level -> {
            // The stack is copied, so the prop does not share the caller's stack. No gravity and
            // zero motion keep the item hovering where it was placed.
            ItemEntity e = new ItemEntity(level, at.x, at.y, at.z, stack.copy());
            e.setNoGravity(true);
            e.setDeltaMovement(Vec3.ZERO);
            return e;
        });
    }
}
