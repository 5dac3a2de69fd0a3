/*
 * Defines an Enderman subtype with no behaviour of its own; everything is inherited from the
 * vanilla EnderMan.
 */
package com.syneza.create_riftborne.content.corrupted_enderman;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.level.Level;

public class CorruptedEnderman extends EnderMan {

    public CorruptedEnderman(EntityType<? extends EnderMan> entityType, Level level) {
        super(entityType, level);
    }
}
