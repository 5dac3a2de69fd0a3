/* Stand-in for Create's SeatEntity (create:seat): the small vehicle a seat block puts its sitter on; it goes once its rider has left or its seat block is gone. */
package com.simibubi.create.content.contraptions.actors.seat;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class SeatEntity extends Entity {
    public static final EntityType<SeatEntity> TYPE = new EntityType<>(SeatEntity::new, 0.25f, 0.35f);

    public SeatEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide() && (!isVehicle() || !(level().getBlockState(blockPosition()).getBlock() instanceof SeatBlock))) discard();
    }
}
