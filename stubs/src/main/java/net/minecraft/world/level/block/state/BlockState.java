/* Stand-in for Minecraft's BlockState: one block with a value for each of its properties; forwards per-state behaviour to the block. */
package net.minecraft.world.level.block.state;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState extends StateHolder<Block, BlockState> implements dev.ryanhcode.sable.mixinterface.block_properties.BlockStateExtension {
    /** {Name: "ns:id", Properties: {name: value}} */
    public static final Codec<BlockState> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encode(BlockState state, DynamicOps<T> ops, T prefix) {
            Map<String, T> map = new LinkedHashMap<>();
            map.put("Name", ops.createString(String.valueOf(BuiltInRegistries.BLOCK.getKey(state.getBlock()))));
            if (!state.getValues().isEmpty()) {
                Map<String, T> props = new LinkedHashMap<>();
                state.getValues().forEach((p, v) -> props.put(p.getName(), ops.createString(name(p, v))));
                map.put("Properties", ops.createMap(props));
            }
            return DataResult.success(ops.createMap(map));
        }

        @Override
        public <T> DataResult<Pair<BlockState, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getMap(input).flatMap(map -> {
                T name = map.get("Name");
                if (name == null) return DataResult.error(() -> "Missing field \"Name\"");
                return ops.getStringValue(name).flatMap(id -> {
                    Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.tryParse(id));
                    if (block == null) return DataResult.error(() -> "Unknown block: " + id);
                    BlockState state = block.defaultBlockState();
                    T props = map.get("Properties");
                    if (props != null) {
                        Map<String, T> values = ops.getMap(props).result().orElse(Map.of());
                        for (Map.Entry<String, T> e : values.entrySet()) {
                            Property<?> p = block.getStateDefinition().getProperty(e.getKey());
                            String value = ops.getStringValue(e.getValue()).result().orElse(null);
                            if (p != null && value != null) state = with(state, p, value);
                        }
                    }
                    return DataResult.success(Pair.of(state, ops.empty()));
                });
            });
        }
    };

    @SuppressWarnings("unchecked")
    private static <V extends Comparable<V>> String name(Property<V> property, Comparable<?> value) {
        return property.getName((V) value);
    }

    private static <V extends Comparable<V>> BlockState with(BlockState state, Property<V> property, String value) {
        return property.getValue(value).map(v -> state.setValue(property, v)).orElse(state);
    }

    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) {
        super(owner, values);
    }

    @Override
    protected BlockState withValues(Map<Property<?>, Comparable<?>> values) {
        return owner.internState(values);
    }

    public Block getBlock() { return owner; }
    public boolean is(Block block) { return owner == block; }
    public boolean is(TagKey<Block> tag) { return BuiltInRegistries.BLOCK.isIn(tag, owner); }
    /**
     * Only plain air counts here; in Minecraft, cave air and void air are air too.
     */
    public boolean isAir() { return owner == Blocks.AIR; }
    public boolean hasBlockEntity() { return owner instanceof EntityBlock; }
    public FluidState getFluidState() { return owner.getFluidState(this); }
    public int getLightEmission() { return owner.properties().lightEmission.applyAsInt(this); }
    public SoundType getSoundType() { return owner.properties().soundType; }
    public boolean canOcclude() { return owner.properties().canOcclude; }
    public boolean requiresCorrectToolForDrops() { return owner.properties().requiresCorrectToolForDrops; }
    public float getDestroySpeed(BlockGetter level, BlockPos pos) { return owner.properties().destroyTime; }
    public boolean isRandomlyTicking() { return owner.isRandomlyTicking(this); }
    public boolean isSignalSource() { return owner.isSignalSource(this); }

    public VoxelShape getShape(BlockGetter level, BlockPos pos) { return getShape(level, pos, CollisionContext.empty()); }
    public VoxelShape getShape(BlockGetter level, BlockPos pos, CollisionContext context) { return owner.getShape(this, level, pos, context); }
    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) { return getCollisionShape(level, pos, CollisionContext.empty()); }
    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos, CollisionContext context) { return owner.getCollisionShape(this, level, pos, context); }

    /** Solid enough to stop movement: has a collision shape (and is no liquid block). */
    public boolean blocksMotion() {
        return owner.properties().hasCollision && !(owner instanceof net.minecraft.world.level.block.LiquidBlock);
    }

    /** An opaque full cube. */
    public boolean isSolidRender(BlockGetter level, BlockPos pos) {
        return canOcclude() && isCollisionShapeFullBlock(level, pos);
    }

    /** Carries strong power on to its neighbours: an opaque full cube. */
    public boolean isRedstoneConductor(BlockGetter level, BlockPos pos) {
        // This stub also requires canOcclude; Minecraft's default test is a full collision cube
        // alone, and blocks such as glass opt out in their properties.
        return isSolidRender(level, pos);
    }

    public boolean isCollisionShapeFullBlock(BlockGetter level, BlockPos pos) {
        VoxelShape shape = getCollisionShape(level, pos);
        if (shape.isEmpty()) return false;
        net.minecraft.world.phys.AABB b = shape.bounds();
        // Only the bounding box is tested, so a stair-like shape that spans the cube counts as
        // full here; Minecraft's test requires the shape to fill the whole cube.
        return b.minX <= 0 && b.minY <= 0 && b.minZ <= 0 && b.maxX >= 1 && b.maxY >= 1 && b.maxZ >= 1;
    }

    /** Whether the face on {@code side} is fully covered by the collision shape. */
    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction side) {
        // A face counts only if one box alone spans it; Minecraft joins all boxes of the support
        // shape, so two halves that together cover the face pass there.
        for (net.minecraft.world.phys.AABB b : getCollisionShape(level, pos).toAabbs()) {
            boolean touches = side.getAxisDirection() == Direction.AxisDirection.POSITIVE ? b.max(side.getAxis()) >= 1 : b.min(side.getAxis()) <= 0;
            Direction.Axis u = side.getAxis() == Direction.Axis.X ? Direction.Axis.Y : Direction.Axis.X;
            Direction.Axis v = side.getAxis() == Direction.Axis.Z ? Direction.Axis.Y : Direction.Axis.Z;
            if (touches && b.min(u) <= 0 && b.max(u) >= 1 && b.min(v) <= 0 && b.max(v) >= 1) return true;
        }
        return false;
    }
    /**
     * Only air and liquid blocks are replaceable here; Minecraft reads a replaceable flag from the
     * block's properties, which is also set for plants such as short grass.
     */
    public boolean canBeReplaced() { return isAir() || owner instanceof net.minecraft.world.level.block.LiquidBlock; }
    public boolean canSurvive(LevelReader level, BlockPos pos) { return owner.canSurvive(this, level, pos); }
    public int getSignal(BlockGetter level, BlockPos pos, Direction direction) { return owner.getSignal(this, level, pos, direction); }
    public int getDirectSignal(BlockGetter level, BlockPos pos, Direction direction) { return owner.getDirectSignal(this, level, pos, direction); }
    public BlockState rotate(Rotation rotation) { return owner.rotate(this, rotation); }
    public BlockState mirror(Mirror mirror) { return owner.mirror(this, mirror); }

    public BlockState updateShape(Direction direction, BlockState neighborState, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        return owner.updateShape(this, direction, neighborState, level, pos, neighborPos);
    }

    public void onPlace(Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) { owner.onPlace(this, level, pos, oldState, movedByPiston); }
    public void onRemove(Level level, BlockPos pos, BlockState newState, boolean movedByPiston) { owner.onRemove(this, level, pos, newState, movedByPiston); }
    public void handleNeighborChanged(Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean movedByPiston) {
        owner.neighborChanged(this, level, pos, neighborBlock, neighborPos, movedByPiston);
    }
    public boolean hasAnalogOutputSignal() { return owner.hasAnalogOutputSignal(this); }
    public int getAnalogOutputSignal(Level level, BlockPos pos) { return owner.getAnalogOutputSignal(this, level, pos); }
    public boolean triggerEvent(Level level, BlockPos pos, int id, int param) { return owner.triggerEvent(this, level, pos, id, param); }
    public void tick(ServerLevel level, BlockPos pos, RandomSource random) { owner.tick(this, level, pos, random); }
    public void randomTick(ServerLevel level, BlockPos pos, RandomSource random) { owner.randomTick(this, level, pos, random); }
    public net.minecraft.world.ItemInteractionResult useItemOn(net.minecraft.world.item.ItemStack stack, Level level, net.minecraft.world.entity.player.Player player,
                                                               net.minecraft.world.InteractionHand hand, net.minecraft.world.phys.BlockHitResult hit) {
        return owner.useItemOn(stack, this, level, hit.getBlockPos(), player, hand, hit);
    }
    public net.minecraft.world.InteractionResult useWithoutItem(Level level, net.minecraft.world.entity.player.Player player, net.minecraft.world.phys.BlockHitResult hit) {
        return owner.useWithoutItem(this, level, hit.getBlockPos(), player, hit);
    }
    public void entityInside(Level level, BlockPos pos, Entity entity) { owner.entityInside(this, level, pos, entity); }
}
