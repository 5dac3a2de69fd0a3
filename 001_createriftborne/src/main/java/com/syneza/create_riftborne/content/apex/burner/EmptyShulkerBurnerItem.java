/*
 * Captures a shulker entity into a filled burner item when the player uses this block item on it.
 * The entity-use hook first turns away anything that is not a Shulker, then spawns effects on both
 * sides. The client stops after its particles, while the server plays sounds, moves the filled
 * item into the player's hand or inventory, and removes the entity. The particle pattern sits in a
 * static helper that takes its sink as a ParticleSpray, so a lambda over the client level can
 * drive it.
 */
package com.syneza.create_riftborne.content.apex.burner;

import com.syneza.create_riftborne.index.RiftborneItems;
import com.syneza.create_riftborne.util.ParticleSpray;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Shulker;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;

/**
 * The empty Shulker Burner item. Right-clicking a live shulker entity with it captures the creature
 * into a Shulker Burner, handed to the player.
 *
 * <p>On the server it despawns the entity, plays the capture sounds and grants the burner; on the
 * client it only spawns the particle burst. In survival the empty burner shrinks and the filled item
 * lands in hand (or in the inventory if the hand is still occupied); in creative the held stack is
 * left untouched.
 */
public class EmptyShulkerBurnerItem extends BlockItem {

    public EmptyShulkerBurnerItem(Block burnerBlock, Item.Properties properties) {
        super(burnerBlock, properties);
    }

    @Override
    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        // PASS lets other interactions handle entities that are not shulkers.
        if (!(target instanceof Shulker)) return InteractionResult.PASS;

        Level level = player.level();
        spawnCaptureEffects(level, target.position());
        // The client returns SUCCESS without touching the stack, which leaves the item swap and
        // the discard to the server alone.
        if (level.isClientSide()) return InteractionResult.SUCCESS;

        giveBurnerItemTo(player, stack, hand);
        target.discard();
        return InteractionResult.SUCCESS;
    }

    private void giveBurnerItemTo(Player player, ItemStack heldStack, InteractionHand hand) {
        ItemStack result = new ItemStack(RiftborneItems.SHULKER_BURNER.get());

        // Example: a survival player holding 3 empty burners keeps 2 and gets the filled one in
        // the inventory. Holding 1, the stack drops to 0 and the filled burner takes that hand
        // slot. In creative the stack is never shrunk, so it is never empty here and the result
        // always goes to the inventory.
        if (!player.isCreative()) heldStack.shrink(1);

        if (heldStack.isEmpty()) {
            player.setItemInHand(hand, result);
            return;
        }

        player.getInventory().placeItemBackInInventory(result);
    }

    /** The portal-particle burst that swallows the captured shulker - 40 swirls around the entity. */
    public static void emitCaptureBurst(Vec3 pos, RandomSource random, ParticleSpray spray) {
        for (int i = 0; i < 40; i++) {
            double ox = (random.nextDouble() - 0.5) * 0.25;
            double oy = (random.nextDouble() - 0.5) * 0.25;
            double oz = (random.nextDouble() - 0.5) * 0.25;
            // Each offset is uniform in [-0.125, 0.125). The client lambda in spawnCaptureEffects
            // ignores the count of 0 and multiplies the offsets by the speed of 1.0, so each
            // offset becomes that particle's velocity, starting half a block above the entity's
            // feet.
            spray.spray(ParticleTypes.PORTAL, pos.x, pos.y + 0.5, pos.z, 0, ox, oy, oz, 1.0);
        }
    }

    /** Particles are spawned client-locally; the hurt and teleport sounds only on the server. */
    private void spawnCaptureEffects(Level level, Vec3 pos) {
        if (level.isClientSide()) {
            emitCaptureBurst(pos, level.getRandom(),
                    (type, x, y, z, count, ox, oy, oz, speed) -> level.addParticle(type, x, y, z, ox * speed, oy * speed, oz * speed));
            return;
        }

        // The entity's position is floored to the block that contains it. The null player lets
        // every nearby player, including the user, hear both sounds.
        BlockPos blockPos = BlockPos.containing(pos);
        level.playSound(null, blockPos, SoundEvents.SHULKER_HURT, SoundSource.HOSTILE, 0.5f, 0.8f);
        level.playSound(null, blockPos, SoundEvents.ENDERMAN_TELEPORT, SoundSource.HOSTILE, 0.4f, 1.2f);
    }
}
