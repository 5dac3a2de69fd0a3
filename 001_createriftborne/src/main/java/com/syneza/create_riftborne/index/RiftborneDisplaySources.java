/*
 * Defines Create display link sources that read values from the mod's block entities and show each
 * value as one line of text. register adds the deferred register to the mod bus.
 * assignToBlockEntities later binds each source to the block entity type it reads. It calls get()
 * on both block entity and source holders, so it must run only after both registries are
 * populated. Every source tests the link's source block entity with instanceof and returns an
 * empty line on a mismatch. A source attached to an unexpected block therefore shows a blank line
 * instead of throwing.
 */
package com.syneza.create_riftborne.index;

import com.syneza.create_riftborne.config.RiftborneConfig;
import com.syneza.create_riftborne.content.apex.ApexBaseBlockEntity;
import com.syneza.create_riftborne.content.apex.nexus.ApexNexusBlockEntity;
import com.syneza.create_riftborne.content.rift_engine.base.RiftEngineBaseBlockEntity;
import com.syneza.create_riftborne.content.rift_engine.console.RiftEngineConsoleBlockEntity;
import com.syneza.create_riftborne.content.rift_engine.core.RiftEngineCoreBlockEntity;
import com.syneza.create_riftborne.content.rift_engine.stabilizer.RiftEngineStabilizerBlockEntity;
import com.syneza.create_riftborne.content.rift_engine.tank.PhaseFluidTankBlockEntity;
import com.syneza.create_riftborne.content.stasis_core.StasisCoreBlockEntity;
import com.simibubi.create.api.behaviour.display.DisplaySource;
import com.simibubi.create.api.registry.CreateRegistries;
import com.simibubi.create.content.redstone.displayLink.DisplayLinkContext;
import com.simibubi.create.content.redstone.displayLink.source.SingleLineDisplaySource;
import com.simibubi.create.content.redstone.displayLink.target.DisplayTargetStats;

import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class RiftborneDisplaySources {

    /**
     * Created against Create's own display source registry key, so these entries sit beside
     * Create's built-in sources and are resolved by id.
     */
    public static final DeferredRegister<DisplaySource> DISPLAY_SOURCES =
            DeferredRegister.create(CreateRegistries.DISPLAY_SOURCE, "create_riftborne");

    // ── Engine internals ──────────────────────────────────────────────────────
    public static final DeferredHolder<DisplaySource, StabilizerChargeSource> STABILIZER_CHARGE =
            DISPLAY_SOURCES.register("stabilizer_charge", StabilizerChargeSource::new);

    public static final DeferredHolder<DisplaySource, CoreCooldownSource> CORE_COOLDOWN =
            DISPLAY_SOURCES.register("core_cooldown", CoreCooldownSource::new);

    public static final DeferredHolder<DisplaySource, ConsoleDestinationSource> CONSOLE_DESTINATION =
            DISPLAY_SOURCES.register("console_destination", ConsoleDestinationSource::new);

    // ── Structure-wide (registered on base) ───────────────────────────────────
    public static final DeferredHolder<DisplaySource, EngineStatusSource> ENGINE_STATUS =
            DISPLAY_SOURCES.register("engine_status", EngineStatusSource::new);

    public static final DeferredHolder<DisplaySource, EngineFuelSource> ENGINE_FUEL =
            DISPLAY_SOURCES.register("engine_fuel", EngineFuelSource::new);

    public static final DeferredHolder<DisplaySource, EngineReinforcementSource> ENGINE_REINFORCEMENT =
            DISPLAY_SOURCES.register("engine_reinforcement", EngineReinforcementSource::new);

    // ── Phase fluid tank ──────────────────────────────────────────────────────
    public static final DeferredHolder<DisplaySource, TankContentsSource> TANK_CONTENTS =
            DISPLAY_SOURCES.register("tank_contents", TankContentsSource::new);

    public static final DeferredHolder<DisplaySource, TankFillSource> TANK_FILL =
            DISPLAY_SOURCES.register("tank_fill", TankFillSource::new);

    // ── Stasis Core ───────────────────────────────────────────────────────────
    public static final DeferredHolder<DisplaySource, StasisStatusSource> STASIS_STATUS =
            DISPLAY_SOURCES.register("stasis_status", StasisStatusSource::new);

    public static final DeferredHolder<DisplaySource, StasisNeutralizeSource> STASIS_NEUTRALIZE =
            DISPLAY_SOURCES.register("stasis_neutralize", StasisNeutralizeSource::new);

    // ── Apex base ─────────────────────────────────────────────────────────────
    public static final DeferredHolder<DisplaySource, ApexStressSource> APEX_STRESS =
            DISPLAY_SOURCES.register("apex_stress", ApexStressSource::new);

    public static final DeferredHolder<DisplaySource, ApexLevelSource> APEX_LEVEL =
            DISPLAY_SOURCES.register("apex_level", ApexLevelSource::new);

    public static final DeferredHolder<DisplaySource, ApexIchorSource> APEX_ICHOR =
            DISPLAY_SOURCES.register("apex_ichor", ApexIchorSource::new);

    // ── Apex Nexus ────────────────────────────────────────────────────────────
    public static final DeferredHolder<DisplaySource, NexusGenesisSource> NEXUS_GENESIS =
            DISPLAY_SOURCES.register("nexus_genesis", NexusGenesisSource::new);

    public static final DeferredHolder<DisplaySource, NexusConvergenceSource> NEXUS_CONVERGENCE =
            DISPLAY_SOURCES.register("nexus_convergence", NexusConvergenceSource::new);

    public static final DeferredHolder<DisplaySource, NexusBoostSource> NEXUS_BOOST =
            DISPLAY_SOURCES.register("nexus_boost", NexusBoostSource::new);

    private RiftborneDisplaySources() {
    }

    public static void register(IEventBus modEventBus) {
        DISPLAY_SOURCES.register(modEventBus);
    }

    /**
     * Adds the sources to the block-entity mapping sets.
     */
    public static void assignToBlockEntities() {
        // Each add appends one source to one block entity type. The base, tank, stasis core, apex
        // base and nexus types each collect several sources, and the link can choose among them.
        DisplaySource.BY_BLOCK_ENTITY.add(RiftborneBlockEntities.RIFT_ENGINE_STABILIZER.get(),
                STABILIZER_CHARGE.get());
        DisplaySource.BY_BLOCK_ENTITY.add(RiftborneBlockEntities.RIFT_ENGINE_CORE.get(),
                CORE_COOLDOWN.get());
        DisplaySource.BY_BLOCK_ENTITY.add(RiftborneBlockEntities.RIFT_ENGINE_CONSOLE.get(),
                CONSOLE_DESTINATION.get());

        DisplaySource.BY_BLOCK_ENTITY.add(RiftborneBlockEntities.RIFT_ENGINE_BASE.get(),
                ENGINE_STATUS.get());
        DisplaySource.BY_BLOCK_ENTITY.add(RiftborneBlockEntities.RIFT_ENGINE_BASE.get(),
                ENGINE_FUEL.get());
        DisplaySource.BY_BLOCK_ENTITY.add(RiftborneBlockEntities.RIFT_ENGINE_BASE.get(),
                ENGINE_REINFORCEMENT.get());

        DisplaySource.BY_BLOCK_ENTITY.add(RiftborneBlockEntities.PHASE_FLUID_TANK.get(),
                TANK_CONTENTS.get());
        DisplaySource.BY_BLOCK_ENTITY.add(RiftborneBlockEntities.PHASE_FLUID_TANK.get(),
                TANK_FILL.get());

        DisplaySource.BY_BLOCK_ENTITY.add(RiftborneBlockEntities.STASIS_CORE.get(),
                STASIS_STATUS.get());
        DisplaySource.BY_BLOCK_ENTITY.add(RiftborneBlockEntities.STASIS_CORE.get(),
                STASIS_NEUTRALIZE.get());

        DisplaySource.BY_BLOCK_ENTITY.add(RiftborneBlockEntities.APEX_BASE.get(),
                APEX_STRESS.get());
        DisplaySource.BY_BLOCK_ENTITY.add(RiftborneBlockEntities.APEX_BASE.get(),
                APEX_LEVEL.get());
        DisplaySource.BY_BLOCK_ENTITY.add(RiftborneBlockEntities.APEX_BASE.get(),
                APEX_ICHOR.get());

        DisplaySource.BY_BLOCK_ENTITY.add(RiftborneBlockEntities.APEX_NEXUS.get(),
                NEXUS_GENESIS.get());
        DisplaySource.BY_BLOCK_ENTITY.add(RiftborneBlockEntities.APEX_NEXUS.get(),
                NEXUS_CONVERGENCE.get());
        DisplaySource.BY_BLOCK_ENTITY.add(RiftborneBlockEntities.APEX_NEXUS.get(),
                NEXUS_BOOST.get());
    }

    /** Shared base for the single-line readouts; labeling is disabled. */
    private static abstract class RiftLineSource extends SingleLineDisplaySource {
        /**
         * Shared by every source below. Returning false turns off label prefixes, so a target
         * shows only the value text.
         */
        @Override
        protected boolean allowsLabeling(DisplayLinkContext context) {
            return false;
        }
    }

    // ── Engine internals ──────────────────────────────────────────────────────

    public static class StabilizerChargeSource extends RiftLineSource {
        @Override
        protected MutableComponent provideLine(DisplayLinkContext context, DisplayTargetStats stats) {
            // Scales the charge by 100 and rounds to the nearest int. A charge of 0.456 becomes
            // 45.6, which rounds to 46 and shows "46%".
            if (context.getSourceBlockEntity() instanceof RiftEngineStabilizerBlockEntity stab)
                return Component.literal(Math.round(stab.getCharge() * 100f) + "%");
            return Component.empty();
        }
    }

    public static class CoreCooldownSource extends RiftLineSource {
        @Override
        protected MutableComponent provideLine(DisplayLinkContext context, DisplayTargetStats stats) {
            // While on cooldown the line shows the remaining whole seconds from the core, for
            // example "12 s". Otherwise it shows "Ready".
            if (context.getSourceBlockEntity() instanceof RiftEngineCoreBlockEntity core)
                return core.isOnCooldown()
                        ? Component.literal(core.getCooldownSecondsLeft() + " s")
                        : Component.literal("Ready");
            return Component.empty();
        }
    }

    public static class ConsoleDestinationSource extends RiftLineSource {
        @Override
        protected MutableComponent provideLine(DisplayLinkContext context, DisplayTargetStats stats) {
            if (context.getSourceBlockEntity() instanceof RiftEngineConsoleBlockEntity console) {
                // The console may have no destination line, and null becomes an empty line. copy()
                // supplies the MutableComponent the return type needs and keeps later edits off
                // the console's stored component.
                Component line = console.getDestinationLine();
                return line != null ? line.copy() : Component.empty();
            }
            return Component.empty();
        }
    }

    // ── Structure-wide ────────────────────────────────────────────────────────

    public static class EngineStatusSource extends RiftLineSource {
        @Override
        protected MutableComponent provideLine(DisplayLinkContext context, DisplayTargetStats stats) {
            // The checks run in a fixed order and the first match wins. An assembled engine that
            // is charging and low on fuel shows "Charging". "Low fuel" appears only when the
            // engine is assembled, not charging and not on cooldown.
            if (!(context.getSourceBlockEntity() instanceof RiftEngineBaseBlockEntity base))
                return Component.empty();
            if (!base.isAssembled())
                return Component.literal("Incomplete");
            if (base.isJumpCharging())
                return Component.literal("Charging");
            if (base.isOnCooldown())
                return Component.literal("On cooldown");
            if (base.isLowFuel())
                return Component.literal("Low fuel");
            return Component.literal("Ready");
        }
    }

    public static class EngineFuelSource extends RiftLineSource {
        @Override
        protected MutableComponent provideLine(DisplayLinkContext context, DisplayTargetStats stats) {
            // Reads the engine tank through the base block entity as amount over capacity in
            // millibuckets, for example "500 / 8000 mB".
            if (context.getSourceBlockEntity() instanceof RiftEngineBaseBlockEntity base)
                return Component.literal(base.getTankAmount() + " / " + base.getTankCapacity() + " mB");
            return Component.empty();
        }
    }

    public static class EngineReinforcementSource extends RiftLineSource {
        @Override
        protected MutableComponent provideLine(DisplayLinkContext context, DisplayTargetStats stats) {
            // Shows the reinforced casing count over the frame casing count, for example "3 / 12".
            if (context.getSourceBlockEntity() instanceof RiftEngineBaseBlockEntity base)
                return Component.literal(
                        base.getReinforcedCasingCount() + " / " + base.getFrameCasingCount());
            return Component.empty();
        }
    }

    // ── Phase fluid tank ──────────────────────────────────────────────────────

    public static class TankContentsSource extends RiftLineSource {
        @Override
        protected MutableComponent provideLine(DisplayLinkContext context, DisplayTargetStats stats) {
            // Same format as the engine fuel line, but it reads this single tank's own amount and
            // capacity.
            if (context.getSourceBlockEntity() instanceof PhaseFluidTankBlockEntity tank)
                return Component.literal(tank.getFluidAmount() + " / " + tank.getCapacity() + " mB");
            return Component.empty();
        }
    }

    public static class TankFillSource extends RiftLineSource {
        @Override
        protected MutableComponent provideLine(DisplayLinkContext context, DisplayTargetStats stats) {
            // The fill state is scaled by 100 and rounded. 0.25 gives "25%", and 0.999 gives
            // "100%".
            if (context.getSourceBlockEntity() instanceof PhaseFluidTankBlockEntity tank)
                return Component.literal(Math.round(tank.getFillState() * 100f) + "%");
            return Component.empty();
        }
    }

    // ── Stasis Core ───────────────────────────────────────────────────────────

    public static class StasisStatusSource extends RiftLineSource {
        @Override
        protected MutableComponent provideLine(DisplayLinkContext context, DisplayTargetStats stats) {
            if (!(context.getSourceBlockEntity() instanceof StasisCoreBlockEntity core))
                return Component.empty();
            // Maps status codes to text. Not on a ship, no fuel and active have their own labels,
            // while idle and any unlisted value, negatives included, fall to "Idle".
            String label = switch (core.getStatus()) {
                case StasisCoreBlockEntity.STATUS_NOT_ON_SHIP -> "Not on a ship";
                case StasisCoreBlockEntity.STATUS_NO_FUEL -> "No fuel";
                case StasisCoreBlockEntity.STATUS_ACTIVE -> "Active";
                default -> "Idle";
            };
            return Component.literal(label);
        }
    }

    public static class StasisNeutralizeSource extends RiftLineSource {
        @Override
        protected MutableComponent provideLine(DisplayLinkContext context, DisplayTargetStats stats) {
            // Prints the percent exactly as the core returns it. Unlike the stabilizer and tank
            // lines, no scaling or rounding happens here.
            if (context.getSourceBlockEntity() instanceof StasisCoreBlockEntity core)
                return Component.literal(core.getNeutralizePercent() + "%");
            return Component.empty();
        }
    }

    // ── Apex base ─────────────────────────────────────────────────────────────

    public static class ApexStressSource extends RiftLineSource {
        @Override
        protected MutableComponent provideLine(DisplayLinkContext context, DisplayTargetStats stats) {
            // The apex output value gets an " su" suffix, for example "256 su".
            if (context.getSourceBlockEntity() instanceof ApexBaseBlockEntity apex)
                return Component.literal(apex.getOutputSu() + " su");
            return Component.empty();
        }
    }

    public static class ApexLevelSource extends RiftLineSource {
        @Override
        protected MutableComponent provideLine(DisplayLinkContext context, DisplayTargetStats stats) {
            // Shows the effective level over the static maximum gauge level. The maximum comes
            // from the class, not from this instance.
            if (context.getSourceBlockEntity() instanceof ApexBaseBlockEntity apex)
                return Component.literal(apex.getEffLevel() + " / " + ApexBaseBlockEntity.maxGaugeLevel());
            return Component.empty();
        }
    }

    public static class ApexIchorSource extends RiftLineSource {
        @Override
        protected MutableComponent provideLine(DisplayLinkContext context, DisplayTargetStats stats) {
            // String.valueOf turns the ichor count into the String that Component.literal accepts.
            if (context.getSourceBlockEntity() instanceof ApexBaseBlockEntity apex)
                return Component.literal(String.valueOf(apex.getIchorCount()));
            return Component.empty();
        }
    }

    // ── Apex Nexus ────────────────────────────────────────────────────────────

    public static class NexusGenesisSource extends RiftLineSource {
        @Override
        protected MutableComponent provideLine(DisplayLinkContext context, DisplayTargetStats stats) {
            // The format uses "%,d" with Locale.ROOT, so thousands are always grouped with commas
            // whatever the default locale. A mass of 1234567 against a target of 5000000 shows
            // "1,234,567 / 5,000,000". The target is read from config on every refresh.
            if (context.getSourceBlockEntity() instanceof ApexNexusBlockEntity nexus)
                return Component.literal(String.format(Locale.ROOT, "%,d / %,d",
                        nexus.getGenesisMass(), RiftborneConfig.GENESIS_TARGET_MASS.get()));
            return Component.empty();
        }
    }

    public static class NexusConvergenceSource extends RiftLineSource {
        @Override
        protected MutableComponent provideLine(DisplayLinkContext context, DisplayTargetStats stats) {
            if (context.getSourceBlockEntity() instanceof ApexNexusBlockEntity nexus)
                return Component.literal(nexus.getConnectedUnits().size() + " / 2");
            return Component.empty();
        }
    }

    public static class NexusBoostSource extends RiftLineSource {
        @Override
        protected MutableComponent provideLine(DisplayLinkContext context, DisplayTargetStats stats) {
            if (context.getSourceBlockEntity() instanceof ApexNexusBlockEntity nexus) {
                // The boost factor is computed for the nexus's own level. Zero or below shows
                // "off", and a factor of 3 shows "x3".
                int factor = nexus.boostFactor(nexus.getLevel());
                return Component.literal(factor <= 0 ? "off" : "x" + factor);
            }
            return Component.empty();
        }
    }
}
