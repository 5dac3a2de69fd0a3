/*
 * Moves an entity to a random nearby spot, on the server only. Both methods try up to 16 random
 * targets within 8 blocks horizontally and 4 vertically, with the height clamped to the
 * dimension's build range. They stop at the first target that works, then play a chorus sound and
 * send portal particles at the old position. The boolean result tells PhaseFluidLiquidBlock
 * whether to start its cooldown.
 */
package com.syneza.create_riftborne.content.phase_fluid;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class PhaseTeleport {

    private static final double RADIUS = 8D;
    private static final int VERTICAL_RANGE = 4;
    private static final int ATTEMPTS = 16;

    private PhaseTeleport() {}

    public static boolean teleport(LivingEntity entity, float damage) {
        Level level = entity.level();
        if (level.isClientSide) return false;

        for (int i = 0; i < ATTEMPTS; i++) {
            // nextDouble in [0, 1) maps to a horizontal offset in [-8, 8).
            double x = entity.getX() + (entity.getRandom().nextDouble() - 0.5D) * 2D * RADIUS;
            // nextInt(9) - 4 gives whole offsets from -4 to 4; the clamp keeps y between the
            // lowest y and the top of the logical height.
            double y = Mth.clamp(entity.getY() + (entity.getRandom().nextInt(VERTICAL_RANGE * 2 + 1) - VERTICAL_RANGE),
                    level.getMinBuildHeight(), level.getMinBuildHeight() + level.dimensionType().logicalHeight() - 1);
            double z = entity.getZ() + (entity.getRandom().nextDouble() - 0.5D) * 2D * RADIUS;

            // The entity is dismounted before each attempt, even if that attempt then fails.
            if (entity.isPassenger()) {
                entity.stopRiding();
            }

            Vec3 before = entity.position();
            if (entity.randomTeleport(x, y, z, true)) {
                level.playSound(null, before.x, before.y, before.z, SoundEvents.CHORUS_FRUIT_TELEPORT, SoundSource.PLAYERS, 1F, 1F);
                entity.playSound(SoundEvents.CHORUS_FRUIT_TELEPORT, 1F, 1F);
                if (level instanceof ServerLevel server) {
                    server.sendParticles(ParticleTypes.PORTAL, before.x, before.y + 1D, before.z, 24, 0.4D, 0.6D, 0.4D, 0.1D);
                }
                // The entity is moved to the new position, so fall distance gathered before the
                // teleport is cleared here.
                entity.resetFallDistance();
                if (damage > 0F) {
                    // Magic damage is dealt only after a successful move.
                    entity.hurt(level.damageSources().magic(), damage);
                }
                return true;
            }
        }
        return false;
    }

    public static boolean teleportItem(ItemEntity item) {
        Level level = item.level();
        if (level.isClientSide) return false;

        for (int i = 0; i < ATTEMPTS; i++) {
            double x = item.getX() + (item.getRandom().nextDouble() - 0.5D) * 2D * RADIUS;
            double y = Mth.clamp(item.getY() + (item.getRandom().nextInt(VERTICAL_RANGE * 2 + 1) - VERTICAL_RANGE),
                    level.getMinBuildHeight(), level.getMinBuildHeight() + level.dimensionType().logicalHeight() - 1);
            double z = item.getZ() + (item.getRandom().nextDouble() - 0.5D) * 2D * RADIUS;

            BlockPos target = BlockPos.containing(x, y, z);
            // The only check is that the target block has no collision shape; the item is then
            // placed there directly, with no ground search.
            if (!level.getBlockState(target).getCollisionShape(level, target).isEmpty()) {
                continue;
            }

            Vec3 before = item.position();
            item.setPos(x, y, z);
            // Motion is cleared so the item does not keep drifting from its old momentum.
            item.setDeltaMovement(Vec3.ZERO);
            item.resetFallDistance();
            level.playSound(null, before.x, before.y, before.z, SoundEvents.CHORUS_FRUIT_TELEPORT, SoundSource.PLAYERS, 0.8F, 1.2F);
            if (level instanceof ServerLevel server) {
                server.sendParticles(ParticleTypes.PORTAL, before.x, before.y + 0.25D, before.z, 16, 0.3D, 0.4D, 0.3D, 0.1D);
            }
            return true;
        }
        return false;
    }
}
