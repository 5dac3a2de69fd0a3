/*
 * Stand-in for Minecraft's Explosion: hurts and pushes the entities within twice its radius (as if nothing shielded them)
 * and removes the blocks within its radius that resist less than bedrock-class blocks.
 */
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class Explosion {
    private final Level level;
    @Nullable
    private final Entity source;
    private final Vec3 center;
    private final float radius;
    private final List<BlockPos> toBlow = new ArrayList<>();

    public Explosion(Level level, @Nullable Entity source, double x, double y, double z, float radius) {
        this.level = level;
        this.source = source;
        this.center = new Vec3(x, y, z);
        this.radius = radius;
    }

    public Vec3 center() { return center; }
    public float radius() { return radius; }
    @Nullable public Entity getDirectSourceEntity() { return source; }

    /** Each entity within 2r takes (i² + i) / 2 · 7 · 2r + 1 damage and is pushed away by i, where i = 1 − distance / 2r. */
    public void explode() {
        double reach = radius * 2.0;
        for (Entity entity : level.getEntities(source, new net.minecraft.world.phys.AABB(center, center).inflate(reach + 1))) {
            double distance = entity.position().distanceTo(center);
            if (distance > reach) continue;
            double impact = 1.0 - distance / reach;
            entity.hurt(new net.minecraft.world.damagesource.DamageSource(net.minecraft.world.damagesource.DamageTypes.EXPLOSION, source),
                    (float) ((impact * impact + impact) / 2.0 * 7.0 * reach + 1.0));
            Vec3 away = entity.position().subtract(center);
            if (away.lengthSqr() > 1.0E-8) entity.setDeltaMovement(entity.getDeltaMovement().add(away.normalize().scale(impact)));
        }
    }

    /** Collects and removes the blocks inside the sphere whose explosion resistance is below the blast power. */
    public void finalizeExplosion() {
        int r = (int) Math.ceil(radius);
        BlockPos c = BlockPos.containing(center);
        for (BlockPos p : BlockPos.betweenClosed(c.offset(-r, -r, -r), c.offset(r, r, r))) {
            if (Vec3.atCenterOf(p).distanceTo(center) > radius) continue;
            BlockState state = level.getBlockState(p);
            if (!state.isAir() && state.getBlock().getExplosionResistance() < radius * 4) toBlow.add(p.immutable());
        }
        for (BlockPos p : toBlow) level.setBlock(p, level.getFluidState(p).createLegacyBlock(), Block.UPDATE_ALL);
    }
}
