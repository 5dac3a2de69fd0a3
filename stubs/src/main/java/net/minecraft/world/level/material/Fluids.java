/* Stand-in for Minecraft's Fluids: the vanilla fluids (empty, water and lava with their flowing forms), with NeoForge's
 * fluid types of water and lava. */
package net.minecraft.world.level.material;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.neoforged.neoforge.fluids.FluidType;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public class Fluids {
    /**
     * Water's type keeps only default properties here, whereas NeoForge's water type sets
     * properties such as converting to source and supporting boats.
     */
    private static final FluidType WATER_TYPE = Registry.register(NeoForgeRegistries.FLUID_TYPES, ResourceLocation.withDefaultNamespace("water"), new FluidType(FluidType.Properties.create()));
    private static final FluidType LAVA_TYPE = Registry.register(NeoForgeRegistries.FLUID_TYPES, ResourceLocation.withDefaultNamespace("lava"),
            new FluidType(FluidType.Properties.create().density(3000).viscosity(6000).temperature(1300).lightLevel(15)));
    public static final Fluid EMPTY = register("empty", new Fluid() {
        @Override protected boolean isEmpty() { return true; }
        @Override protected BlockState createLegacyBlock(FluidState state) { return Blocks.AIR.defaultBlockState(); }
    });
    public static final FlowingFluid FLOWING_WATER = register("flowing_water", new Vanilla(false, () -> Fluids.WATER, () -> Fluids.FLOWING_WATER, () -> Blocks.WATER, 5));
    public static final FlowingFluid WATER = register("water", new Vanilla(true, () -> Fluids.WATER, () -> Fluids.FLOWING_WATER, () -> Blocks.WATER, 5));
    public static final FlowingFluid FLOWING_LAVA = register("flowing_lava", new Vanilla(false, () -> Fluids.LAVA, () -> Fluids.FLOWING_LAVA, () -> Blocks.LAVA, 30));
    public static final FlowingFluid LAVA = register("lava", new Vanilla(true, () -> Fluids.LAVA, () -> Fluids.FLOWING_LAVA, () -> Blocks.LAVA, 30));

    static {
        BuiltInRegistries.FLUID.bindTag(FluidTags.WATER, java.util.List.of(WATER, FLOWING_WATER));
        BuiltInRegistries.FLUID.bindTag(FluidTags.LAVA, java.util.List.of(LAVA, FLOWING_LAVA));
    }

    private static <T extends Fluid> T register(String id, T fluid) {
        return Registry.register(BuiltInRegistries.FLUID, ResourceLocation.withDefaultNamespace(id), fluid);
    }

    /** Water or lava, in source or flowing form. */
    private static final class Vanilla extends FlowingFluid {
        private final boolean source;
        private final Supplier<FlowingFluid> sourceFluid, flowingFluid;
        private final Supplier<Block> block;
        private final int tickDelay;

        Vanilla(boolean source, Supplier<FlowingFluid> sourceFluid, Supplier<FlowingFluid> flowingFluid, Supplier<Block> block, int tickDelay) {
            this.source = source;
            this.sourceFluid = sourceFluid;
            this.flowingFluid = flowingFluid;
            this.block = block;
            this.tickDelay = tickDelay;
            registerDefaultState(defaultFluidState().setValue(FALLING, false).setValue(LEVEL, 8));
        }

        @Override
        protected void createFluidStateDefinition(StateDefinition.Builder<Fluid, FluidState> builder) {
            super.createFluidStateDefinition(builder);
            // Sources get LEVEL here too; in Minecraft only the flowing forms have it, and a
            // source has just FALLING.
            builder.add(LEVEL);
        }

        @Override public FluidType getFluidType() { return sourceFluid.get() == WATER ? WATER_TYPE : LAVA_TYPE; }
        @Override public Fluid getFlowing() { return flowingFluid.get(); }
        @Override public Fluid getSource() { return sourceFluid.get(); }
        @Override public boolean isSource(FluidState state) { return source; }
        /**
         * A fixed delay that ignores the level: lava is 30 everywhere here, whereas Minecraft uses
         * 10 in ultra-warm dimensions.
         */
        @Override public int getTickDelay(net.minecraft.world.level.LevelReader level) { return tickDelay; }

        @Override
        protected BlockState createLegacyBlock(FluidState state) {
            // Falling flowing fluid always maps to block level 8 here; Minecraft adds 8 to 8 -
            // amount, so falling level 7 gives 9.
            int level = source ? 0 : state.getValue(FALLING) ? 8 : 8 - state.getValue(LEVEL);
            return block.get().defaultBlockState().setValue(LiquidBlock.LEVEL, level);
        }
    }
}
