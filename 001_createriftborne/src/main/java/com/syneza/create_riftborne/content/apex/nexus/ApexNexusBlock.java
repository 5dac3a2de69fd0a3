/*
 * Defines the core block of the nexus multiblock. It draws its baked model with one fixed outline
 * shape and emits a redstone signal read from its block entity. A sneaking wrench user can fill in
 * the missing structure cells from their inventory. When the core is replaced by another block,
 * its block entity is told to deactivate the casings before super.onRemove runs. The ticker picks
 * the client or server tick of ApexNexusBlockEntity depending on the level's side. While the block
 * entity reports charge above 0.05, the client plays a low ambient hum at globe height.
 */
package com.syneza.create_riftborne.content.apex.nexus;

import com.syneza.create_riftborne.index.RiftborneBlockEntities;
import com.syneza.create_riftborne.index.RiftborneShapes;
import com.syneza.create_riftborne.multiblock.AutoBuild;
import com.syneza.create_riftborne.multiblock.SchematicMultiblock;
import com.simibubi.create.content.equipment.wrench.IWrenchable;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class ApexNexusBlock extends Block implements EntityBlock, IWrenchable {

    public ApexNexusBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

// =====================================================================
// Visual
// =====================================================================

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // MODEL makes the block render through its baked model; the wings, ropes and preview are
        // drawn separately by the block entity renderer.
        return RenderShape.MODEL;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The shape is the same for every state, so the outline (and collision, which defaults to
        // this shape) never depends on facing or other properties.
        return RiftborneShapes.APEX_NEXUS;
    }

// =====================================================================
// Redstone: emits the block entity's signal strength.
// =====================================================================

    @Override
    protected boolean isSignalSource(BlockState state) {
        // Neighbours only query getSignal when this is true; the strength itself comes from the
        // block entity.
        return true;
    }

    @Override
    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        // The same strength is returned for every direction. It is 0 while no nexus block entity
        // is present at the position.
        return level.getBlockEntity(pos) instanceof ApexNexusBlockEntity nexus
                ? nexus.getRedstoneSignal() : 0;
    }

// =====================================================================
// Sneak-wrench quick assembly: place missing cells from inventory
// =====================================================================

    /**
     * Sneak-wrenching the block places the missing cells from your inventory (free in creative mode).
     */
    @Override
    public InteractionResult onSneakWrenched(BlockState state, UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        Player player = context.getPlayer();
        // With no player there is no inventory to check or take from, so the interaction is not
        // handled.
        if (player == null) return InteractionResult.PASS;

        // Starts from the same missingCells query the ghost preview uses. AutoBuild.placeable
        // receives each cell's world position through worldPos, and its result is exactly what
        // gets placed.
        List<SchematicMultiblock.Cell> toPlace = AutoBuild.placeable(
                level,
                NexusStructure.missingCells(level, pos),
                cell -> NexusStructure.worldPos(pos, cell)
        );
        // Nothing to build, so the click passes rather than counting as handled.
        if (toPlace.isEmpty()) return InteractionResult.PASS;

        // The client stops here with SUCCESS. Only the server checks items, places blocks and
        // consumes them.
        if (level.isClientSide) return InteractionResult.SUCCESS;

        // All or nothing: if any required item is short, no cell is placed. The player gets an
        // action-bar message (the true argument), and the click is still consumed.
        if (!AutoBuild.hasAll(player, toPlace, cell -> cell.block().asItem())) {
            player.displayClientMessage(
                    Component.translatable("message.create_riftborne.apex_nexus.autobuild_missing"),
                    true
            );
            return InteractionResult.CONSUME;
        }

        // Items are consumed only outside creative mode. The hasAll check above still runs for
        // every player.
        boolean creative = player.getAbilities().instabuild;
        for (SchematicMultiblock.Cell cell : toPlace) {
            // Each cell gets its schematic state with neighbour updates. In survival, exactly one
            // item of that cell's block is taken per placed cell.
            level.setBlockAndUpdate(NexusStructure.worldPos(pos, cell), cell.state());
            if (!creative) AutoBuild.consumeOne(player, cell.block().asItem());
        }
        // One sound plays for the whole batch at the core. The null player means every nearby
        // player hears it, including the one who wrenched.
        level.playSound(null, pos, SoundEvents.NETHERITE_BLOCK_PLACE, SoundSource.BLOCKS, 0.8F, 1.0F);
        return InteractionResult.CONSUME;
    }

// =====================================================================
// Atmosphere: while charged, a low portal/beacon hum at globe height
// =====================================================================

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        if (!(level.getBlockEntity(pos) instanceof ApexNexusBlockEntity nexus)) return;
        // animateTick runs only on the client. Below 0.05 charge the nexus stays silent.
        if (nexus.getCharge() <= 0.05F) return;

        double cx = pos.getX() + 0.5;
        // The sounds originate 4.5 blocks up, at the centre of the block four above the core.
        double cy = pos.getY() + ApexNexusBlockEntity.BALL_HEIGHT + 0.5;
        double cz = pos.getZ() + 0.5;

        // Each animate tick, the portal hum fires with chance 1/6 and the beacon hum with chance
        // 1/9, independently. Both play at volume 0.7 with a low pitch between 0.4 and 0.6.
        if (random.nextInt(6) == 0) {
            level.playLocalSound(cx, cy, cz, SoundEvents.PORTAL_AMBIENT,
                    SoundSource.BLOCKS, 0.7F, 0.4F + random.nextFloat() * 0.2F, false);
        }
        if (random.nextInt(9) == 0) {
            level.playLocalSound(cx, cy, cz, SoundEvents.BEACON_AMBIENT,
                    SoundSource.BLOCKS, 0.7F, 0.4F + random.nextFloat() * 0.2F, false);
        }
    }

// =====================================================================
// Removed core: deactivate the casings
// =====================================================================

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Runs only on the server and only when the block becomes a different block, not on a
        // state change of the same block. The block entity is read before super.onRemove, which
        // removes it.
        if (!level.isClientSide && !state.is(newState.getBlock())
                && level.getBlockEntity(pos) instanceof ApexNexusBlockEntity nexus) {
            nexus.deactivateCasings();
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

// =====================================================================
// Block Entity
// =====================================================================

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ApexNexusBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(
            Level level, BlockState state, BlockEntityType<T> type) {
        // Block entity types other than the nexus get no ticker.
        if (type != RiftborneBlockEntities.APEX_NEXUS.get()) return null;
        // Client and server get separate tick functions. The cast holds because the type was
        // matched just above.
        return level.isClientSide
                ? (l, p, s, be) -> ApexNexusBlockEntity.clientTick(l, p, s, (ApexNexusBlockEntity) be)
                : (l, p, s, be) -> ApexNexusBlockEntity.serverTick(l, p, s, (ApexNexusBlockEntity) be);
    }
}
