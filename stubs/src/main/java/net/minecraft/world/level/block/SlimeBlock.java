/* Stand-in for Minecraft's SlimeBlock: a bouncy block; entities landing on it bounce back up. */
package net.minecraft.world.level.block;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

public class SlimeBlock extends TransparentBlock {
    public SlimeBlock(Properties properties) {
        super(properties);
    }

    @Override
    public void updateEntityAfterFallOn(BlockGetter level, Entity entity) {
        Vec3 v = entity.getDeltaMovement();
        entity.setDeltaMovement(v.x, v.y < 0 ? -v.y : v.y, v.z);
    }
}
