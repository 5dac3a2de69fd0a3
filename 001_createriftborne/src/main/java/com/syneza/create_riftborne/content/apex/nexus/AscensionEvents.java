/*
 * Lets a player bind a mob to a nearby Apex Nexus by using a Rift Ichor Chunk on it. The
 * interaction handler filters by held item, target type and Ascension.canEnthrall, and cancels the
 * vanilla interaction before doing anything else. It then marks the mob only when the nearest
 * active Nexus within the configured range reports a full genesis. On success it applies the
 * Ascension goal, consumes one chunk outside creative mode, and plays a soul particle burst and
 * sound.
 */
package com.syneza.create_riftborne.content.apex.nexus;

import com.syneza.create_riftborne.compat.NexusBoost;
import com.syneza.create_riftborne.config.RiftborneConfig;
import com.syneza.create_riftborne.index.RiftborneItems;
import com.syneza.create_riftborne.util.ParticleSpray;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Event-side ascension logic (see {@link Ascension}): the marking interaction that enthralls a mob
 * with a Rift Ichor Chunk.
 */
public final class AscensionEvents {

    private AscensionEvents() {
    }

    /** Soul burst around a freshly-marked mob. */
    public static void emitMarkBurst(Vec3 center, ParticleSpray spray) {
        // Sprays 12 soul particles with a spread of 0.25/0.35/0.25 and speed 0.02; the caller
        // passes server::sendParticles so the burst reaches clients.
        spray.spray(ParticleTypes.SOUL, center.x, center.y, center.z, 12, 0.25, 0.35, 0.25, 0.02);
    }

    /**
     * Steps run in a fixed order: cheap filters, then cancellation, then the duplicate-mark check,
     * then the side check, so every path past canEnthrall consumes the click.
     */
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        ItemStack held = event.getItemStack();
        if (!held.is(RiftborneItems.RIFT_ICHOR_CHUNK.get())) return;
        if (!(event.getTarget() instanceof Mob mob)) return;
        if (!Ascension.canEnthrall(mob)) return;

        // Our mark owns the item-on-mob interaction from here on (no vanilla feed, no double-consume).
        event.setCanceled(true);
        // Cancellation comes before the server-side check, so the client also stops its vanilla
        // item-on-mob handling.
        event.setCancellationResult(InteractionResult.SUCCESS);
        // An already-marked mob ends the interaction here without shrinking the stack.
        if (Ascension.isEnthralled(mob)) return; // a mark already pins it; swallow the ichor

        Level level = event.getLevel();
        // The rest runs only on the server; on the client the event is already cancelled and
        // nothing more happens.
        if (!(level instanceof ServerLevel server)) return;

        double range = RiftborneConfig.ASCENSION_RANGE.get();
        BlockPos nexus = NexusBoost.nearestActiveNexus(server, mob.position(), range);
        // The Nexus only counts when it is found in range, its block entity is an
        // ApexNexusBlockEntity, and that entity reports isGenesisFull.
        boolean pumped = nexus != null
                && server.getBlockEntity(nexus) instanceof ApexNexusBlockEntity apex
                && apex.isGenesisFull();
        // A failed attempt plays an extinguish fizz at pitch 0.6 and keeps the chunk, because
        // shrink is never reached.
        if (!pumped) {
            // The leash needs a pumped Nexus nearby to take hold.
            server.playSound(null, mob.blockPosition(), SoundEvents.FIRE_EXTINGUISH, SoundSource.NEUTRAL,
                    0.5f, 0.6f);
            return;
        }

        // The mob is marked before applyGoal adds the goal, so the goal's canUse check, which
        // reads isEnthralled, already passes.
        Ascension.mark(mob);
        Ascension.applyGoal(mob);
        Player player = event.getEntity();
        // Creative players keep the chunk; everyone else loses exactly one.
        if (!player.isCreative()) held.shrink(1);

        // The burst centre is half the mob's bounding-box height above its feet, e.g. Y 64 and
        // height 1.8 give Y 64.9.
        emitMarkBurst(new Vec3(mob.getX(), mob.getY() + mob.getBbHeight() * 0.5, mob.getZ()),
                server::sendParticles);
        server.playSound(null, mob.blockPosition(), SoundEvents.SOUL_ESCAPE.value(), SoundSource.HOSTILE,
                0.8f, 0.7f);
    }
}
