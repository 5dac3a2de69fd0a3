/*
 * Plays a boost sound bound to an entity on the client, picking it from a fixed list by a tuning
 * value.
 */
package com.syneza.create_riftborne.content.skitter.client;

import com.syneza.create_riftborne.content.skitter.SkitterTuning;
import com.syneza.create_riftborne.index.RiftborneSounds;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.EntityBoundSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;

public final class SkitterBoostSound {
    /**
     * The list order matters: SkitterTuning.boostSound is used as an index into it.
     */
    private static final List<Supplier<SoundEvent>> BOOST_SOUNDS = List.of(
        event("block.docking_connector.dock"),
        event("block.docking_connector.extend"),
        event("block.docking_connector.retract"),
        RiftborneSounds.SKITTER_BOOST);

    /**
     * The event is built once, at class load, and wrapped in a Supplier so it sits in the same
     * list as the registered sound.
     */
    private static Supplier<SoundEvent> event(final String path) {
        final SoundEvent sound = SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("simulated", path));
        return () -> sound;
    }

    private SkitterBoostSound() {
    }

    public static void play(final int entityId) {
        final Minecraft mc = Minecraft.getInstance();
        // With no level, or an id the client does not know, nothing plays.
        if (mc.level == null) {
            return;
        }
        final Entity entity = mc.level.getEntity(entityId);
        if (entity == null) {
            return;
        }
        // The tuning value is truncated and clamped into the list: 2.7 picks 2, 9 picks 3, -1
        // picks 0.
        final int idx = Math.clamp((int) SkitterTuning.boostSound, 0, BOOST_SOUNDS.size() - 1);
        // An entity-bound sound follows the entity as it moves; volume 0.9, pitch 1, seeded from
        // the level's random.
        mc.getSoundManager().play(new EntityBoundSoundInstance(BOOST_SOUNDS.get(idx).get(), SoundSource.NEUTRAL, 0.9F, 1.0F,
            entity, mc.level.getRandom().nextLong()));
    }
}
