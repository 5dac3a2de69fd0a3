/* Stand-in for Minecraft's Blocks: the vanilla blocks that the mods and the host name. */
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.Fluids;

public class Blocks {
    public static final Block AIR = register("air", new Block(BlockBehaviour.Properties.of().noCollission().noLootTable()) {
        @Override
        protected net.minecraft.world.phys.shapes.VoxelShape getShape(BlockState state, net.minecraft.world.level.BlockGetter level,
                                                                      net.minecraft.core.BlockPos pos, net.minecraft.world.phys.shapes.CollisionContext context) {
            return net.minecraft.world.phys.shapes.Shapes.empty();
        }
    });
    public static final Block STONE = register("stone", plain(1.5F, 6.0F));
    public static final Block GRASS_BLOCK = register("grass_block", plain(0.6F, 0.6F));
    public static final Block END_STONE = register("end_stone", plain(3.0F, 9.0F));
    public static final Block DIRT = register("dirt", plain(0.5F, 0.5F));
    public static final Block NETHERRACK = register("netherrack", plain(0.4F, 0.4F));
    public static final Block COBBLESTONE = register("cobblestone", plain(2.0F, 6.0F));
    /**
     * Gravel and sand are plain blocks here, so they never fall, unlike Minecraft's falling
     * blocks.
     */
    public static final Block GRAVEL = register("gravel", plain(0.6F, 0.6F));
    public static final Block SAND = register("sand", plain(0.5F, 0.5F));
    public static final Block COPPER_BLOCK = register("copper_block", plain(3.0F, 6.0F));
    public static final Block WHITE_WOOL = register("white_wool", plain(0.8F, 0.8F));
    public static final Block SLIME_BLOCK = register("slime_block", new SlimeBlock(BlockBehaviour.Properties.of().noOcclusion()));
    public static final Block ANVIL = register("anvil", plain(5.0F, 1200.0F));
    /**
     * A plain full cube with no facing, half or shape properties, unlike Minecraft's stair block.
     */
    public static final Block POLISHED_BLACKSTONE_STAIRS = register("polished_blackstone_stairs", plain(2.0F, 6.0F));
    public static final Block POPPY = register("poppy", new Block(BlockBehaviour.Properties.of().noCollission()));
    public static final Block DANDELION = register("dandelion", new Block(BlockBehaviour.Properties.of().noCollission()));
    public static final Block SHORT_GRASS = register("short_grass", new Block(BlockBehaviour.Properties.of().noCollission()));
    public static final Block WHITE_CONCRETE = register("white_concrete", plain(1.8F, 1.8F));
    public static final Block NETHERITE_BLOCK = register("netherite_block", plain(50.0F, 1200.0F));
    /**
     * Plain block whose stepOn does nothing, where Minecraft's magma block burns entities standing
     * on it.
     */
    public static final Block MAGMA_BLOCK = register("magma_block", plain(0.5F, 0.5F));
    public static final Block SNOW_BLOCK = register("snow_block", plain(0.2F, 0.2F));
    public static final Block SOUL_SAND = register("soul_sand", new Block(BlockBehaviour.Properties.of().strength(0.5F).speedFactor(0.4F)));
    /**
     * A full cube with no layers property, unlike Minecraft's snow layer block.
     */
    public static final Block SNOW = register("snow", plain(0.1F, 0.1F));
    /**
     * These ices are plain blocks with no friction set, where Minecraft's ice is slippery and
     * regular and frosted ice melt.
     */
    public static final Block ICE = register("ice", plain(0.5F, 0.5F));
    public static final Block PACKED_ICE = register("packed_ice", plain(0.5F, 0.5F));
    public static final Block BLUE_ICE = register("blue_ice", plain(2.8F, 2.8F));
    public static final Block FROSTED_ICE = register("frosted_ice", plain(0.5F, 0.5F));
    public static final Block GLASS = register("glass", new TransparentBlock(BlockBehaviour.Properties.of().strength(0.3F).noOcclusion()));
    public static final Block LAVA_CAULDRON = register("lava_cauldron", plain(2.0F, 2.0F));
    /**
     * Fire, torch and soul fire are plain non-colliding blocks here: the fire neither burns
     * entities nor spreads.
     */
    public static final Block FIRE = register("fire", new Block(BlockBehaviour.Properties.of().noCollission()));
    public static final Block TORCH = register("torch", new Block(BlockBehaviour.Properties.of().noCollission()));
    public static final Block SOUL_FIRE = register("soul_fire", new Block(BlockBehaviour.Properties.of().noCollission()));
    public static final Block WATER = register("water", new LiquidBlock(Fluids.WATER, BlockBehaviour.Properties.of().strength(100.0F).noLootTable()));
    public static final Block LAVA = register("lava", new LiquidBlock(Fluids.LAVA, BlockBehaviour.Properties.of().strength(100.0F).noLootTable()));
    public static final Block POWDER_SNOW = register("powder_snow", new PowderSnowBlock(BlockBehaviour.Properties.of().strength(0.25F)));
    public static final Block REDSTONE_LAMP = register("redstone_lamp", withProperties(BlockStateProperties.LIT));
    /**
     * Its default state is unlit, where Minecraft's redstone wall torch starts lit, and while lit
     * it gives 15 in every direction, including back into its wall, which Minecraft's torch does
     * not power.
     */
    public static final Block REDSTONE_WALL_TORCH = register("redstone_wall_torch", signalling(BlockStateProperties.LIT, BlockStateProperties.HORIZONTAL_FACING, BlockStateProperties.LIT));
    public static final Block LEVER = register("lever", new LeverBlock(BlockBehaviour.Properties.of().noCollission().strength(0.5F)));
    public static final Block STONE_BUTTON = register("stone_button", new ButtonBlock(20, BlockBehaviour.Properties.of().noCollission().strength(0.5F)));
    public static final Block POLISHED_BLACKSTONE_BUTTON = register("polished_blackstone_button", new ButtonBlock(20, BlockBehaviour.Properties.of().noCollission().strength(0.5F)));
    public static final Block REDSTONE_WIRE = register("redstone_wire", new RedStoneWireBlock(BlockBehaviour.Properties.of().noCollission()));
    public static final Block REDSTONE_TORCH = register("redstone_torch", new RedstoneTorchBlock(BlockBehaviour.Properties.of().noCollission()));
    public static final Block OAK_SIGN = register("oak_sign", new SignBlock(BlockBehaviour.Properties.of().noCollission().strength(1.0F)));
    public static final Block COMPARATOR = register("comparator", new ComparatorBlock(BlockBehaviour.Properties.of().noOcclusion()));
    public static final Block REDSTONE_BLOCK = register("redstone_block", new Block(BlockBehaviour.Properties.of().strength(5.0F, 6.0F)) {
        @Override
        protected boolean isSignalSource(BlockState state) {
            return true;
        }

        @Override
        protected int getSignal(BlockState state, net.minecraft.world.level.BlockGetter level, net.minecraft.core.BlockPos pos, net.minecraft.core.Direction direction) {
            return 15;
        }
    });

    private static Block plain(float destroyTime, float resistance) {
        return new Block(BlockBehaviour.Properties.of().strength(destroyTime, resistance));
    }

    private static Block withProperties(Property<?>... props) {
        return signalling(null, props);
    }

    /** A block with the given properties (defaults: off, facing north, on a wall) that emits full redstone power while {@code signal} is true. */
    private static Block signalling(@org.jetbrains.annotations.Nullable net.minecraft.world.level.block.state.properties.BooleanProperty signal,
                                        Property<?>... props) {
        return new Block(BlockBehaviour.Properties.of().noOcclusion()) {
            {
                registerDefaultState(defaultBlockState().trySetValue(BlockStateProperties.POWERED, false).trySetValue(BlockStateProperties.LIT, false)
                        .trySetValue(BlockStateProperties.HORIZONTAL_FACING, net.minecraft.core.Direction.NORTH)
                        .trySetValue(BlockStateProperties.ATTACH_FACE, net.minecraft.world.level.block.state.properties.AttachFace.WALL));
            }

            @Override
            protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
                builder.add(props);
            }

            @Override
            protected boolean isSignalSource(BlockState state) {
                return signal != null;
            }

            @Override
            protected int getSignal(BlockState state, net.minecraft.world.level.BlockGetter level, net.minecraft.core.BlockPos pos, net.minecraft.core.Direction direction) {
                return signal != null && state.getValue(signal) ? 15 : 0;
            }
        };
    }

    private static Block register(String id, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(id), block);
    }

    /** Loads the vanilla content holders (blocks, fluids, particle types, data components), which registers them. */
    public static void bootstrap() {
        java.util.Objects.requireNonNull(Fluids.EMPTY);
        java.util.Objects.requireNonNull(net.minecraft.core.particles.ParticleTypes.PORTAL);
        java.util.Objects.requireNonNull(net.minecraft.core.component.DataComponents.CUSTOM_DATA);
        java.util.Objects.requireNonNull(net.minecraft.world.item.crafting.RecipeSerializer.SHAPED_RECIPE);
        java.util.Objects.requireNonNull(net.minecraft.world.level.block.entity.BlockEntityType.COMPARATOR);
    }
}
