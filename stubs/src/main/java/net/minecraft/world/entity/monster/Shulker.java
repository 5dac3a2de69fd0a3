/* Stand-in for Minecraft's Shulker: the shulker mob, with its synced lid opening. */
package net.minecraft.world.entity.monster;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Shulker extends Monster {
    protected static final EntityDataAccessor<Byte> DATA_PEEK_ID = SynchedEntityData.defineId(Shulker.class, EntityDataSerializers.BYTE);

    public Shulker(EntityType<? extends Shulker> type, Level level) {
        super(type, level);
    }

    /**
     * The game also syncs the shulker's attach face and colour; this stub defines only the peek
     * amount.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_PEEK_ID, (byte) 0);
    }
}
