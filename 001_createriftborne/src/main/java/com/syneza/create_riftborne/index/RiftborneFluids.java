/*
 * Defines two fluids, an unstable phase slurry and a stabilized phase fluid. Each has a fluid
 * type, a source fluid, a flowing fluid and a shared properties object that ties them to their
 * block and bucket. The source and flowing suppliers read the properties field only when the
 * registry event runs. By then class initialization has assigned every static field, so the
 * properties are always present at that point.
 */
package com.syneza.create_riftborne.index;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.fluids.BaseFlowingFluid;
import net.neoforged.neoforge.fluids.FluidType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public final class RiftborneFluids {

    public static final DeferredRegister<FluidType> FLUID_TYPES =
            DeferredRegister.create(NeoForgeRegistries.Keys.FLUID_TYPES, "create_riftborne");

    public static final DeferredRegister<Fluid> FLUIDS =
            DeferredRegister.create(BuiltInRegistries.FLUID, "create_riftborne");

    /**
     * Compared with the stabilized type, the slurry is denser, more viscous and hotter, but gives
     * off far less light: level 2 against 7.
     */
    public static final DeferredHolder<FluidType, FluidType> UNSTABLE_PHASE_SLURRY_TYPE =
            FLUID_TYPES.register("unstable_phase_slurry", () -> new FluidType(FluidType.Properties.create()
                    .density(1600)
                    .viscosity(1600)
                    .temperature(700)
                    .lightLevel(2)));

    public static final DeferredHolder<FluidType, FluidType> STABILIZED_PHASE_FLUID_TYPE =
            FLUID_TYPES.register("stabilized_phase_fluid", () -> new FluidType(FluidType.Properties.create()
                    .density(1200)
                    .viscosity(1200)
                    .temperature(500)
                    .lightLevel(7)));

    // Properties are declared further down, so the lambdas refer to them by qualified name
    public static final DeferredHolder<Fluid, FlowingFluid> UNSTABLE_PHASE_SLURRY =
            FLUIDS.register("unstable_phase_slurry",
                    () -> new BaseFlowingFluid.Source(RiftborneFluids.UNSTABLE_PHASE_SLURRY_PROPERTIES));

    /**
     * The flowing variant shares the same properties object as the source, so both agree on which
     * fluid is the source, which block to place and which bucket to fill.
     */
    public static final DeferredHolder<Fluid, FlowingFluid> FLOWING_UNSTABLE_PHASE_SLURRY =
            FLUIDS.register("flowing_unstable_phase_slurry",
                    () -> new BaseFlowingFluid.Flowing(RiftborneFluids.UNSTABLE_PHASE_SLURRY_PROPERTIES));

    /**
     * This initializer runs after the two holders above exist, because static fields are set in
     * declaration order, so the holders passed here are never null. The block and bucket holders
     * come from RiftborneBlocks and RiftborneItems, whose classes are initialized the first time
     * they are touched here. Setting levelDecreasePerBlock to 2 halves how far the fluid spreads,
     * and tickRate 15 means it updates only once every 15 ticks.
     */
    public static final BaseFlowingFluid.Properties UNSTABLE_PHASE_SLURRY_PROPERTIES =
            new BaseFlowingFluid.Properties(UNSTABLE_PHASE_SLURRY_TYPE, UNSTABLE_PHASE_SLURRY, FLOWING_UNSTABLE_PHASE_SLURRY)
                    .slopeFindDistance(2)
                    .levelDecreasePerBlock(2)
                    .tickRate(15)
                    .block(RiftborneBlocks.UNSTABLE_PHASE_SLURRY_BLOCK)
                    .bucket(RiftborneItems.UNSTABLE_PHASE_SLURRY_BUCKET);

    /**
     * This is registered the same way as the slurry source. Its supplier waits until registration
     * to read STABILIZED_PHASE_FLUID_PROPERTIES, which is declared below it.
     */
    public static final DeferredHolder<Fluid, FlowingFluid> STABILIZED_PHASE_FLUID =
            FLUIDS.register("stabilized_phase_fluid",
                    () -> new BaseFlowingFluid.Source(RiftborneFluids.STABILIZED_PHASE_FLUID_PROPERTIES));

    public static final DeferredHolder<Fluid, FlowingFluid> FLOWING_STABILIZED_PHASE_FLUID =
            FLUIDS.register("flowing_stabilized_phase_fluid",
                    () -> new BaseFlowingFluid.Flowing(RiftborneFluids.STABILIZED_PHASE_FLUID_PROPERTIES));

    /**
     * The flow settings match the slurry's, so the two fluids differ only in type values, block
     * and bucket.
     */
    public static final BaseFlowingFluid.Properties STABILIZED_PHASE_FLUID_PROPERTIES =
            new BaseFlowingFluid.Properties(STABILIZED_PHASE_FLUID_TYPE, STABILIZED_PHASE_FLUID, FLOWING_STABILIZED_PHASE_FLUID)
                    .slopeFindDistance(2)
                    .levelDecreasePerBlock(2)
                    .tickRate(15)
                    .block(RiftborneBlocks.STABILIZED_PHASE_FLUID_BLOCK)
                    .bucket(RiftborneItems.STABILIZED_PHASE_FLUID_BUCKET);

    private RiftborneFluids() {
    }

    /**
     * Both registers must be attached, because each properties object points at holders from both
     * of them.
     */
    public static void register(IEventBus modEventBus) {
        FLUID_TYPES.register(modEventBus);
        FLUIDS.register(modEventBus);
    }
}
