/* Stand-in for Minecraft's GameEvent: a vibration-style event that listeners may hear; the stand-in has no listeners. */
package net.minecraft.world.level.gameevent;

import net.minecraft.core.Holder;

public record GameEvent(int notificationRadius) {
    public static final Holder<GameEvent> ENTITY_PLACE = Holder.direct(new GameEvent(16));
}
