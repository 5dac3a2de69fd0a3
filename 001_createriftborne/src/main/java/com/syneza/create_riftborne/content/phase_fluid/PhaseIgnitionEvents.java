/*
 * Lets a player light stabilized phase fluid with flint and steel. Items cannot target a fluid, so
 * the click lands on the block behind it; the handler checks the cell in front of the clicked face
 * and then the clicked cell itself for a stabilized phase fluid source. On a match the click is
 * cancelled on both sides. The server queues the source in PhaseCrystallizer with the same dormant
 * wait a heat source gives, damages the flint and steel, and plays the ignite sound and flames.
 */
package com.syneza.create_riftborne.content.phase_fluid;

import com.syneza.create_riftborne.index.RiftborneBlocks;
import com.syneza.create_riftborne.util.ParticleSpray;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public final class PhaseIgnitionEvents {

    private PhaseIgnitionEvents() {
    }

    /** A short burst of flames and smoke on the fluid's surface. */
    public static void emitIgnitionFlames(BlockPos pos, ParticleSpray particles) {
        double x = pos.getX() + 0.5, y = pos.getY() + 0.875, z = pos.getZ() + 0.5;
        particles.spray(ParticleTypes.FLAME, x, y, z, 8, 0.25, 0.05, 0.25, 0.02);
        particles.spray(ParticleTypes.SMOKE, x, y + 0.1, z, 4, 0.2, 0.05, 0.2, 0.01);
    }

    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        ItemStack held = event.getItemStack();
        if (!held.is(Items.FLINT_AND_STEEL)) return;
        Level level = event.getLevel();
        BlockPos target = event.getPos().relative(event.getFace() == null
                ? net.minecraft.core.Direction.UP : event.getFace());
        if (!isStabilizedSource(level.getBlockState(target))) {
            target = event.getPos();
            if (!isStabilizedSource(level.getBlockState(target))) return;
        }

        // Cancelled on both sides so vanilla does not also place fire.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        if (!(level instanceof ServerLevel server)) return;

        PhaseCrystallizer.enqueue(server, target, PhaseCrystallizer.DORMANT_TICKS);
        server.playSound(null, target, SoundEvents.FLINTANDSTEEL_USE, SoundSource.BLOCKS,
                1.0f, 0.8f + server.random.nextFloat() * 0.4f);
        emitIgnitionFlames(target, server::sendParticles);
        Player player = event.getEntity();
        if (!player.getAbilities().instabuild)
            held.hurtAndBreak(1, player, LivingEntity.getSlotForHand(event.getHand()));
    }

    private static boolean isStabilizedSource(BlockState state) {
        return state.is(RiftborneBlocks.STABILIZED_PHASE_FLUID_BLOCK.get()) && state.getFluidState().isSource();
    }
}
