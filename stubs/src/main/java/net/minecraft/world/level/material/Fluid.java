/* Stand-in for Minecraft's Fluid: a fluid kind with its fluid states (empty, water, lava, and the mods' fluids). */
package net.minecraft.world.level.material;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.Property;

import org.jetbrains.annotations.Nullable;

public abstract class Fluid {
    protected final StateDefinition<Fluid, FluidState> stateDefinition;
    private final Map<Map<Property<?>, Comparable<?>>, FluidState> states = new HashMap<>();
    private FluidState defaultFluidState;

    protected Fluid() {
        StateDefinition.Builder<Fluid, FluidState> builder = new StateDefinition.Builder<>(this);
        createFluidStateDefinition(builder);
        stateDefinition = builder.create(FluidState::new);
        registerDefaultState(stateDefinition.any());
    }

    protected void createFluidStateDefinition(StateDefinition.Builder<Fluid, FluidState> builder) {
    }

    protected final void registerDefaultState(FluidState state) {
        states.putIfAbsent(state.getValues(), state);
        defaultFluidState = state;
    }

    /** The one state of this fluid with the given values. */
    synchronized FluidState internState(Map<Property<?>, Comparable<?>> values) {
        return states.computeIfAbsent(values, v -> new FluidState(this, v));
    }

    public StateDefinition<Fluid, FluidState> getStateDefinition() {
        return stateDefinition;
    }

    public final FluidState defaultFluidState() {
        return defaultFluidState;
    }

    public boolean isSame(Fluid other) {
        return other == this;
    }

    /**
     * Abstract in Minecraft, as are getAmount and getOwnHeight; here false.
     */
    public boolean isSource(FluidState state) {
        return false;
    }

    public int getAmount(FluidState state) {
        return 0;
    }

    public float getOwnHeight(FluidState state) {
        return getAmount(state) / 9.0F;
    }

    public float getHeight(FluidState state, net.minecraft.world.level.BlockGetter level, net.minecraft.core.BlockPos pos) {
        return getOwnHeight(state);
    }

    /**
     * Abstract in Minecraft; here a fixed 5 ticks.
     */
    public int getTickDelay(LevelReader level) {
        return 5;
    }

    protected boolean isEmpty() {
        return false;
    }

    protected abstract BlockState createLegacyBlock(FluidState state);

    /** NeoForge's fluid type (name, density, ...); null for fluids without one. */
    @Nullable
    public net.neoforged.neoforge.fluids.FluidType getFluidType() {
        // Always null here; NeoForge gives vanilla fluids their types and throws for mod fluids
        // not overriding this.
        return null;
    }

    @Override
    public String toString() {
        return "Fluid{" + BuiltInRegistries.FLUID.getKey(this) + "}";
    }
}
