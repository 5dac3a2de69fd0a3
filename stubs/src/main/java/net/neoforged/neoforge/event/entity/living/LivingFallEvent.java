/* Stand-in for NeoForge's LivingFallEvent: a living entity lands after falling; cancelling skips the fall damage; the distance and multiplier may be changed. */
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.ICancellableEvent;

public class LivingFallEvent extends LivingEvent implements ICancellableEvent {
    private float distance;
    private float damageMultiplier;

    public LivingFallEvent(LivingEntity entity, float distance, float damageMultiplier) {
        super(entity);
        this.distance = distance;
        this.damageMultiplier = damageMultiplier;
    }

    public float getDistance() { return distance; }
    public float getDamageMultiplier() { return damageMultiplier; }
    public void setDistance(float distance) { this.distance = distance; }
    public void setDamageMultiplier(float multiplier) { damageMultiplier = multiplier; }
}
