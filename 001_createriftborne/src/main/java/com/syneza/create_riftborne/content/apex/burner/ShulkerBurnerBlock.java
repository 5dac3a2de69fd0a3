/*
 * The Shulker Burner's block. Its state holds a horizontal FACING, turned toward the player on
 * placement, and the LIT and SUPER flags that the block entity mirrors from its fuel timers. Using
 * fuel on it feeds the block entity, but only while it asks for that kind of fuel: items in the
 * special-fuel tag superphase it, and the regular fuels, whose burn times come from the config,
 * keep it lit. A cake feed spins the shulker's head and a chorus fruit makes it vanish for a
 * moment, both through a block event. A creative player's wrench toggles creative mode. The ticker
 * runs the block entity's server countdown or its client head animation, and animateTick gives off
 * portal motes, more of them while lit.
 */
package com.syneza.create_riftborne.content.apex.burner;

import com.syneza.create_riftborne.config.RiftborneConfig;
import com.syneza.create_riftborne.index.RiftborneBlockEntities;
import com.syneza.create_riftborne.index.RiftborneItems;
import com.syneza.create_riftborne.index.RiftborneParticles;
import com.simibubi.create.content.equipment.wrench.IWrenchable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;

/** Heat source of the Apex unit; the fuel timers live in {@link ShulkerBurnerBlockEntity}. */
public class ShulkerBurnerBlock extends Block implements EntityBlock, IWrenchable {

    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    /** Burning on any fuel; set by the block entity. */
    public static final BooleanProperty LIT = BlockStateProperties.LIT;
    /** Superphasing on special fuel; set by the block entity. */
    public static final BooleanProperty SUPER = BooleanProperty.create("super");

    /** Items that superphase the burner, the Shulker Cake among them. */
    public static final TagKey<Item> SPECIAL_FUEL = TagKey.create(Registries.ITEM,
            ResourceLocation.fromNamespaceAndPath("create_riftborne", "shulker_burner_fuel/special"));
    /** Datapack-added regular fuels; the built-in ones have their own burn times. */
    private static final TagKey<Item> REGULAR_FUEL = TagKey.create(Registries.ITEM,
            ResourceLocation.fromNamespaceAndPath("create_riftborne", "shulker_burner_fuel/regular"));

    public ShulkerBurnerBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState()
                .setValue(FACING, Direction.SOUTH)
                .setValue(LIT, false)
                .setValue(SUPER, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, LIT, SUPER);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The burner faces the player: looking north places it facing south.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        return state.setValue(FACING, mirror.mirror(state.getValue(FACING)));
    }

    /**
     * Seconds one item of regular fuel keeps the burner lit, or 0 if it is no regular fuel.
     * Ender Pearls burn the longest by default.
     */
    public static int regularFuelSeconds(ItemStack stack) {
        if (stack.isEmpty()) return 0;
        if (stack.is(Items.ENDER_PEARL)) return RiftborneConfig.SHULKER_BURNER_PEARL_SECONDS.get();
        if (stack.is(RiftborneItems.SHULKIE.get())) return RiftborneConfig.SHULKER_BURNER_COOKIE_SECONDS.get();
        if (stack.is(Items.CHORUS_FRUIT)) return RiftborneConfig.SHULKER_BURNER_CHORUS_SECONDS.get();
        if (stack.is(RiftborneItems.NOCTITE_NUGGET.get())) return RiftborneConfig.SHULKER_BURNER_NUGGET_SECONDS.get();
        if (stack.is(REGULAR_FUEL)) return RiftborneConfig.SHULKER_BURNER_OTHER_FUEL_SECONDS.get();
        return 0;
    }

    /** Feeds one item of fuel, if the burner wants that kind right now. */
    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        boolean cake = stack.is(SPECIAL_FUEL);
        int seconds = cake ? 0 : regularFuelSeconds(stack);
        if (!cake && seconds <= 0) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        if (!(level.getBlockEntity(pos) instanceof ShulkerBurnerBlockEntity burner))
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        // A burner that is not about to run out refuses the item, which stays in hand.
        if (cake ? !burner.wantsCake() : !burner.wantsRegularFuel()) return ItemInteractionResult.FAIL;
        if (level.isClientSide) return ItemInteractionResult.sidedSuccess(true);

        // Read before the stack is shrunk, which may empty it.
        boolean chorus = stack.is(Items.CHORUS_FRUIT);
        if (cake) burner.feedCake();
        else burner.feedRegular(seconds);
        if (!player.isCreative()) stack.shrink(1);
        level.playSound(null, pos, SoundEvents.ENDERMAN_TELEPORT, SoundSource.BLOCKS, 0.8f, cake ? 0.6f : 0.9f);
        // The cake spins the head; a chorus fruit teleports the shulker away for a moment.
        if (cake)
            level.blockEvent(pos, this, ShulkerBurnerBlockEntity.EVENT_STEW, ShulkerBurnerBlockEntity.STEW_SPIN);
        else if (chorus)
            level.blockEvent(pos, this, ShulkerBurnerBlockEntity.EVENT_STEW, ShulkerBurnerBlockEntity.STEW_VANISH);
        return ItemInteractionResult.sidedSuccess(false);
    }

    /** A creative player's wrench switches creative mode, which keeps the burner superphased. */
    @Override
    public InteractionResult onWrenched(BlockState state, UseOnContext context) {
        Player player = context.getPlayer();
        if (player == null || !player.isCreative()) return InteractionResult.PASS;
        Level level = context.getLevel();
        if (level.isClientSide) return InteractionResult.SUCCESS;
        if (level.getBlockEntity(context.getClickedPos()) instanceof ShulkerBurnerBlockEntity burner) {
            boolean on = burner.toggleCreative();
            level.playSound(null, context.getClickedPos(), SoundEvents.UI_BUTTON_CLICK.value(), SoundSource.BLOCKS,
                    0.6f, on ? 1.2f : 0.8f);
        }
        return InteractionResult.SUCCESS;
    }

    /** Block events are passed to the block entity, which plays the feed feedback. */
    @Override
    protected boolean triggerEvent(BlockState state, Level level, BlockPos pos, int id, int param) {
        BlockEntity be = level.getBlockEntity(pos);
        return be != null && be.triggerEvent(id, param);
    }

    /** Portal motes drift from the opening; a lit burner gives off more, and rift-blue ones. */
    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        double cx = pos.getX() + 0.5;
        double cy = pos.getY() + 0.7;
        double cz = pos.getZ() + 0.5;
        if (random.nextInt(3) == 0)
            level.addParticle(ParticleTypes.PORTAL, cx + (random.nextDouble() - 0.5) * 0.6, cy,
                    cz + (random.nextDouble() - 0.5) * 0.6, (random.nextDouble() - 0.5) * 0.5,
                    random.nextDouble() * 0.3, (random.nextDouble() - 0.5) * 0.5);
        if (!state.getValue(LIT)) return;
        int count = state.getValue(SUPER) ? 3 : 1;
        for (int i = 0; i < count; i++) {
            // The rift portal mote travels its velocity over its life: up to 0.6 up and 0.3 out.
            level.addParticle(RiftborneParticles.RIFT_PORTAL.get(), cx, cy, cz,
                    (random.nextDouble() - 0.5) * 0.6, 0.2 + random.nextDouble() * 0.4,
                    (random.nextDouble() - 0.5) * 0.6);
        }
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ShulkerBurnerBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                  BlockEntityType<T> type) {
        if (type != RiftborneBlockEntities.SHULKER_BURNER.get()) return null;
        return level.isClientSide
                ? (l, p, s, be) -> ShulkerBurnerBlockEntity.clientTick(l, p, s, (ShulkerBurnerBlockEntity) be)
                : (l, p, s, be) -> ShulkerBurnerBlockEntity.serverTick(l, p, s, (ShulkerBurnerBlockEntity) be);
    }
}
