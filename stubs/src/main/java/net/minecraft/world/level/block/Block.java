/* Stand-in for Minecraft's Block: a block type with its state definition, default state and the block-level callbacks. */
package net.minecraft.world.level.block;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public class Block extends BlockBehaviour implements ItemLike {
    public static final int UPDATE_NEIGHBORS = 1;
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_INVISIBLE = 4;
    public static final int UPDATE_KNOWN_SHAPE = 16;
    public static final int UPDATE_SUPPRESS_DROPS = 32;
    public static final int UPDATE_MOVE_BY_PISTON = 64;
    public static final int UPDATE_ALL = 3;

    protected final StateDefinition<Block, BlockState> stateDefinition;
    private final Map<Map<Property<?>, Comparable<?>>, BlockState> states = new HashMap<>();
    private BlockState defaultBlockState;
    @Nullable
    private net.minecraft.world.item.Item item;

    public Block(Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        createBlockStateDefinition(builder);
        stateDefinition = builder.create(BlockState::new);
        registerDefaultState(stateDefinition.any());
    }

    /** A shape from pixel coordinates (0-16). */
    public static VoxelShape box(double x0, double y0, double z0, double x1, double y1, double z1) {
        return Shapes.box(x0 / 16, y0 / 16, z0 / 16, x1 / 16, y1 / 16, z1 / 16);
    }

    public static Block byItem(@Nullable net.minecraft.world.item.Item item) {
        return item instanceof net.minecraft.world.item.BlockItem blockItem ? blockItem.getBlock() : Blocks.AIR;
    }

    /** Drops the stack as an item entity at the block. */
    public static void popResource(Level level, BlockPos pos, net.minecraft.world.item.ItemStack stack) {
        // Unlike Minecraft, this stub drops the stack even when the doTileDrops game rule is off,
        // and it does so at the exact block centre with no random offset or throw.
        if (level.isClientSide() || stack.isEmpty()) return;
        Vec3 c = Vec3.atCenterOf(pos);
        level.addFreshEntity(new net.minecraft.world.entity.item.ItemEntity(level, c.x, c.y, c.z, stack));
    }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
    }

    public StateDefinition<Block, BlockState> getStateDefinition() {
        return stateDefinition;
    }

    public final BlockState defaultBlockState() {
        return defaultBlockState;
    }

    protected final void registerDefaultState(BlockState state) {
        states.putIfAbsent(state.getValues(), state);
        defaultBlockState = state;
    }

    /** The one state of this block with the given values. */
    public synchronized BlockState internState(Map<Property<?>, Comparable<?>> values) {
        return states.computeIfAbsent(values, v -> new BlockState(this, v));
    }

    @Nullable
    public BlockState getStateForPlacement(net.minecraft.world.item.context.BlockPlaceContext context) {
        return defaultBlockState();
    }

    /** The block's item: the registered BlockItem that places this block (looked up once), else air. */
    @Override
    public net.minecraft.world.item.Item asItem() {
        if (item == null) {
            for (net.minecraft.world.item.Item candidate : BuiltInRegistries.ITEM) {
                if (candidate instanceof net.minecraft.world.item.BlockItem blockItem && blockItem.getBlock() == this) {
                    item = candidate;
                    break;
                }
            }
        }
        return item != null ? item : net.minecraft.world.item.Items.AIR;
    }

    /** The player is about to break the block; the state returned is the one that breaks. */
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, net.minecraft.world.entity.player.Player player) {
        // Minecraft also spawns break particles, angers nearby piglins for guarded blocks and
        // emits a block-destroy game event here; this stub only returns the state unchanged.
        return state;
    }

    /** The block was broken by a player and is gone. */
    public void destroy(net.minecraft.world.level.LevelAccessor level, BlockPos pos, BlockState state) {
    }

    /** The stacks the block's loot table gives for the tool. */
    public static java.util.List<net.minecraft.world.item.ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos,
            @Nullable net.minecraft.world.level.block.entity.BlockEntity blockEntity, @Nullable Entity breaker, net.minecraft.world.item.ItemStack tool) {
        // Unlike Minecraft's loot context, this roll ignores the position, block entity and
        // breaker and uses only the state, tool and random source.
        return net.minecraft.world.level.storage.loot.BlockLootDrops.roll(state, tool, level.getRandom());
    }

    /**
     * Drops the block's loot at it as item entities, after NeoForge's BlockDropsEvent has had its say over them
     * (cancelling drops nothing).
     */
    public static void dropResources(BlockState state, Level level, BlockPos pos, @Nullable net.minecraft.world.level.block.entity.BlockEntity blockEntity,
                                     @Nullable Entity breaker, net.minecraft.world.item.ItemStack tool) {
        if (!(level instanceof ServerLevel server)) return;
        java.util.List<net.minecraft.world.entity.item.ItemEntity> drops = new java.util.ArrayList<>();
        // Every drop sits at the exact centre, where Minecraft scatters drops within the block,
        // and no experience is released after the break.
        Vec3 c = Vec3.atCenterOf(pos);
        for (net.minecraft.world.item.ItemStack stack : getDrops(state, server, pos, blockEntity, breaker, tool))
            drops.add(new net.minecraft.world.entity.item.ItemEntity(level, c.x, c.y, c.z, stack));
        net.neoforged.neoforge.event.level.BlockDropsEvent event = new net.neoforged.neoforge.event.level.BlockDropsEvent(server, pos, state, drops, breaker, tool);
        if (net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(event).isCanceled()) return;
        for (net.minecraft.world.entity.item.ItemEntity drop : event.getDrops()) level.addFreshEntity(drop);
    }

    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, net.minecraft.world.item.ItemStack stack) {
    }

    public void stepOn(Level level, BlockPos pos, BlockState state, Entity entity) {
    }

    /** An entity lands on the block: plain fall damage. */
    public void fallOn(Level level, BlockState state, BlockPos pos, Entity entity, float fallDistance) {
        entity.causeFallDamage(fallDistance, 1.0F, level.damageSources().fall());
    }

    public void updateEntityAfterFallOn(BlockGetter level, Entity entity) {
        entity.setDeltaMovement(entity.getDeltaMovement().multiply(1, 0, 1));
    }

    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
    }

    public boolean addRunningEffects(BlockState state, Level level, BlockPos pos, Entity entity) {
        return false;
    }

    public boolean addLandingEffects(BlockState state, ServerLevel level, BlockPos pos, BlockState landedOn, LivingEntity entity, int particles) {
        return false;
    }

    public float getExplosionResistance() {
        return properties.explosionResistance();
    }

    public net.minecraft.network.chat.MutableComponent getName() {
        return net.minecraft.network.chat.Component.translatable(getDescriptionId());
    }

    public String getDescriptionId() {
        return String.valueOf(BuiltInRegistries.BLOCK.getKey(this)).replace(':', '.').transform(s -> "block." + s);
    }

    @Override
    public String toString() {
        return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}";
    }
}
