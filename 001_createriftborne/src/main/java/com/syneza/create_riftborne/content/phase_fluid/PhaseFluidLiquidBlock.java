/*
 * Liquid block for phase fluid that teleports living entities and items standing in it and can
 * optionally start crystallization. entityInside works only on the server and skips creative and
 * spectator players. It keeps a cooldown in each entity's persistent data so a stay in the fluid
 * does not teleport the entity every tick. onPlace and neighborChanged both call tryIgnite, so a
 * source block is handed to PhaseCrystallizer when it is placed beside a lit catalyzer or when a
 * neighbor becomes one.
 */
package com.syneza.create_riftborne.content.phase_fluid;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.FlowingFluid;

public class PhaseFluidLiquidBlock extends LiquidBlock {

    /**
     * Blocks in this tag start crystallization of adjacent sources; see isCatalyzer for the lit
     * rule.
     */
    public static final TagKey<Block> CATALYZER_TAG = TagKey.create(Registries.BLOCK,
            ResourceLocation.fromNamespaceAndPath("create_riftborne", "phase_jelly_catalyzer"));

    private static final int TELEPORT_COOLDOWN_TICKS = 20;
    // Persistent-data key holding the game time at which the entity may teleport again.
    private static final String COOLDOWN_KEY = "create_riftborne:phase_tp_ready";

    /**
     * Passed on for living entities only; item entities are moved without damage.
     */
    private final float teleportDamage;
    /**
     * When false, tryIgnite returns at once and this liquid never hardens.
     */
    private final boolean crystallizes;

    public PhaseFluidLiquidBlock(FlowingFluid fluid, BlockBehaviour.Properties properties,
                                 float teleportDamage, boolean crystallizes) {
        super(fluid, properties);
        this.teleportDamage = teleportDamage;
        this.crystallizes = crystallizes;
    }

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {
        // The parent call runs first so normal liquid contact handling still happens before any
        // teleport.
        super.entityInside(state, level, pos, entity);
        if (level.isClientSide) return;
        if (entity instanceof Player player && (player.isCreative() || player.isSpectator())) return;

        long now = level.getGameTime();
        CompoundTag data = entity.getPersistentData();
        // A missing key means the entity has never teleported. For example, a teleport at time
        // 1000 stores 1020, and every call before 1020 returns here.
        if (data.contains(COOLDOWN_KEY) && now < data.getLong(COOLDOWN_KEY)) return;

        boolean teleported;
        if (entity instanceof LivingEntity living) {
            teleported = PhaseTeleport.teleport(living, teleportDamage);
        } else if (entity instanceof ItemEntity item) {
            teleported = PhaseTeleport.teleportItem(item);
        } else {
            // Other entity types are ignored and get no cooldown.
            return;
        }
        // The cooldown is set only on success, so an entity for which all attempts failed tries
        // again on its next tick inside.
        if (teleported) {
            data.putLong(COOLDOWN_KEY, now + TELEPORT_COOLDOWN_TICKS);
        }
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving) {
        super.onPlace(state, level, pos, oldState, isMoving);
        tryIgnite(state, level, pos);
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean movedByPiston) {
        super.neighborChanged(state, level, pos, neighborBlock, neighborPos, movedByPiston);
        tryIgnite(state, level, pos);
    }

    private void tryIgnite(BlockState state, Level level, BlockPos pos) {
        if (!crystallizes) return;
        // Flowing fluid never qualifies, matching the source check PhaseCrystallizer repeats when
        // the block is due; a ServerLevel is required to enqueue.
        if (!(level instanceof ServerLevel server) || !state.getFluidState().isSource()) return;
        for (Direction direction : Direction.values()) {
            if (isCatalyzer(level.getBlockState(pos.relative(direction)))) {
                // One catalyzer is enough; later triggers do not reset the timer because enqueue
                // keeps the first due time.
                PhaseCrystallizer.enqueue(server, pos, PhaseCrystallizer.DORMANT_TICKS);
                return;
            }
        }
    }

    private static boolean isCatalyzer(BlockState state) {
        // A tagged block without a LIT property counts as always lit; one with the property counts
        // only while it is lit.
        return state.is(CATALYZER_TAG)
                && state.getOptionalValue(BlockStateProperties.LIT).orElse(true);
    }
}
