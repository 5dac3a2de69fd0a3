/*
 * Declares every block entity type of the mod and ties each one to its block and to the code that
 * builds an instance. Each type is queued in one deferred register under the mod namespace, and
 * the register hands them to the block entity type registry when the mod event bus fires its
 * registry event. The builder suppliers only run at that point, which is why they can call the
 * block holders' get(): those blocks are already bound by then. The factory lambdas run later
 * still, whenever a block entity is placed or loaded, so they may read back the holder they belong
 * to.
 */
package com.syneza.create_riftborne.index;

import com.syneza.create_riftborne.content.apex.ApexBaseBlockEntity;
import com.syneza.create_riftborne.content.apex.ApexTapBlockEntity;
import com.syneza.create_riftborne.content.apex.burner.ShulkerBurnerBlockEntity;
import com.syneza.create_riftborne.content.apex.manipulator.AnomalyManipulatorBlockEntity;
import com.syneza.create_riftborne.content.apex.nexus.ApexNexusBlockEntity;
import com.syneza.create_riftborne.content.field.RepulsorFieldBlockEntity;
import com.syneza.create_riftborne.content.field.StasisFieldBlockEntity;
import com.syneza.create_riftborne.content.hauler.HaulerBlockEntity;
import com.syneza.create_riftborne.content.matter_loom.MatterLoomBlockEntity;
import com.syneza.create_riftborne.content.phase_sticker.PhaseStickerBlockEntity;
import com.syneza.create_riftborne.content.pulse_drive.CreativePulseDriveBlockEntity;
import com.syneza.create_riftborne.content.pulse_drive.PulseDriveBlockEntity;
import com.syneza.create_riftborne.content.rift_engine.anchor.CreativeRiftAnchorBlockEntity;
import com.syneza.create_riftborne.content.rift_engine.anchor.RiftAnchorBlockEntity;
import com.syneza.create_riftborne.content.rift_engine.base.RiftEngineBaseBlockEntity;
import com.syneza.create_riftborne.content.rift_engine.console.RiftEngineConsoleBlockEntity;
import com.syneza.create_riftborne.content.rift_engine.core.RiftEngineCoreBlockEntity;
import com.syneza.create_riftborne.content.rift_engine.stabilizer.RiftEngineStabilizerBlockEntity;
import com.syneza.create_riftborne.content.rift_engine.tank.PhaseFluidTankBlockEntity;
import com.syneza.create_riftborne.content.slipgate.FluidSlipgateBlockEntity;
import com.syneza.create_riftborne.content.slipgate.ItemSlipgateBlockEntity;
import com.syneza.create_riftborne.content.stasis_core.StasisCoreActorBlockEntity;
import com.syneza.create_riftborne.content.stasis_core.StasisCoreBlockEntity;
import com.syneza.create_riftborne.content.tether_winch.TetherWinchBlockEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Only static holders live here. Other code reads a type through a holder's get() once
 * registration has finished.
 */
public final class RiftborneBlockEntities {
    /**
     * The private constructor stops anyone creating an instance, since the class only carries
     * static state.
     */
    private RiftborneBlockEntities() {
    }

    /**
     * Every entry registered through this register gets the "create_riftborne" namespace, so
     * "rift_anchor" becomes the id create_riftborne:rift_anchor. Nothing added here takes effect
     * until register(IEventBus) attaches it to the bus.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "create_riftborne");

    /**
     * The factory names its holder as RiftborneBlockEntities.RIFT_ANCHOR rather than by its simple
     * name, because Java rejects a simple-name self-reference inside a field's own initializer.
     * The lambda body runs only when a block entity is created, which is after this holder is
     * bound, so get() returns the finished type. Builder.of limits the type to the listed block.
     * The null passed to build means the type has no data-fixer type attached.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RiftAnchorBlockEntity>> RIFT_ANCHOR =
            BLOCK_ENTITIES.register("rift_anchor", () -> BlockEntityType.Builder
                    .of((pos, state) -> new RiftAnchorBlockEntity(RiftborneBlockEntities.RIFT_ANCHOR.get(), pos, state),
                            RiftborneBlocks.RIFT_ANCHOR.get())
                    .build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<MatterLoomBlockEntity>> MATTER_LOOM =
            BLOCK_ENTITIES.register("matter_loom", () -> BlockEntityType.Builder
                    .of((pos, state) -> new MatterLoomBlockEntity(RiftborneBlockEntities.MATTER_LOOM.get(), pos, state),
                            RiftborneBlocks.MATTER_LOOM.get())
                    .build(null));

    /**
     * With a constructor reference, the constructor must take just the position and block state.
     * That means the class passes its own type to its superclass without going through this holder
     * here.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CreativeRiftAnchorBlockEntity>> CREATIVE_RIFT_ANCHOR =
            BLOCK_ENTITIES.register("creative_rift_anchor", () -> BlockEntityType.Builder
                    .of(CreativeRiftAnchorBlockEntity::new, RiftborneBlocks.CREATIVE_RIFT_ANCHOR.get())
                    .build(null));

    /**
     * This uses the same (pos, state) constructor-reference form as the creative anchor. The block
     * is read through RiftborneBlocks inside the supplier, so its holder only needs to be bound
     * when this registry event runs, not when this class loads.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RiftEngineBaseBlockEntity>> RIFT_ENGINE_BASE =
            BLOCK_ENTITIES.register("rift_engine_base", () -> BlockEntityType.Builder
                    .of(RiftEngineBaseBlockEntity::new, RiftborneBlocks.RIFT_ENGINE_BASE.get())
                    .build(null));

    /**
     * This factory takes the explicit three-argument form. The stabilizer constructor receives the
     * type from this holder instead of looking it up itself.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RiftEngineStabilizerBlockEntity>> RIFT_ENGINE_STABILIZER =
            BLOCK_ENTITIES.register("rift_engine_stabilizer", () -> BlockEntityType.Builder
                    .of((pos, state) -> new RiftEngineStabilizerBlockEntity(RiftborneBlockEntities.RIFT_ENGINE_STABILIZER.get(), pos, state),
                            RiftborneBlocks.RIFT_ENGINE_STABILIZER.get())
                    .build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<PhaseFluidTankBlockEntity>> PHASE_FLUID_TANK =
            BLOCK_ENTITIES.register("phase_fluid_tank", () -> BlockEntityType.Builder
                    .of(PhaseFluidTankBlockEntity::new, RiftborneBlocks.PHASE_FLUID_TANK.get())
                    .build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RiftEngineConsoleBlockEntity>> RIFT_ENGINE_CONSOLE =
            BLOCK_ENTITIES.register("rift_engine_console", () -> BlockEntityType.Builder
                    .of(RiftEngineConsoleBlockEntity::new, RiftborneBlocks.RIFT_ENGINE_CONSOLE.get())
                    .build(null));

    /**
     * The holder is declared with StasisCoreBlockEntity, but the factory builds
     * StasisCoreActorBlockEntity. For this to compile, the actor class must be a subtype of
     * StasisCoreBlockEntity. So every block entity placed on the stasis core block is an actor
     * instance, while callers see it through the base type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<StasisCoreBlockEntity>> STASIS_CORE =
            BLOCK_ENTITIES.register("stasis_core", () -> BlockEntityType.Builder
                    .of((pos, state) -> new StasisCoreActorBlockEntity(RiftborneBlockEntities.STASIS_CORE.get(), pos, state),
                            RiftborneBlocks.STASIS_CORE.get())
                    .build(null));

    /**
     * The stasis field and repulsor field below use the same pattern. Each passes its own holder's
     * type into a constructor that expects it as the first argument.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<StasisFieldBlockEntity>> STASIS_FIELD =
            BLOCK_ENTITIES.register("stasis_field", () -> BlockEntityType.Builder
                    .of((pos, state) -> new StasisFieldBlockEntity(RiftborneBlockEntities.STASIS_FIELD.get(), pos, state),
                            RiftborneBlocks.STASIS_FIELD.get())
                    .build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RepulsorFieldBlockEntity>> REPULSOR_FIELD =
            BLOCK_ENTITIES.register("repulsor_field", () -> BlockEntityType.Builder
                    .of((pos, state) -> new RepulsorFieldBlockEntity(RiftborneBlockEntities.REPULSOR_FIELD.get(), pos, state),
                            RiftborneBlocks.REPULSOR_FIELD.get())
                    .build(null));

    /**
     * Whichever form an entry uses, the id string and the RiftborneBlocks holder must stay in
     * step. The block named here is the only one this type accepts.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<HaulerBlockEntity>> HAULER =
            BLOCK_ENTITIES.register("hauler", () -> BlockEntityType.Builder
                    .of((pos, state) -> new HaulerBlockEntity(RiftborneBlockEntities.HAULER.get(), pos, state),
                            RiftborneBlocks.HAULER.get())
                    .build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<PulseDriveBlockEntity>> PULSE_DRIVE =
            BLOCK_ENTITIES.register("pulse_drive", () -> BlockEntityType.Builder
                    .of((pos, state) -> new PulseDriveBlockEntity(RiftborneBlockEntities.PULSE_DRIVE.get(), pos, state),
                            RiftborneBlocks.PULSE_DRIVE.get())
                    .build(null));

    /**
     * The creative pulse drive uses a constructor reference, while the plain pulse drive above
     * passes its type explicitly. The two classes therefore have different constructor signatures.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CreativePulseDriveBlockEntity>> CREATIVE_PULSE_DRIVE =
            BLOCK_ENTITIES.register("creative_pulse_drive", () -> BlockEntityType.Builder
                    .of(CreativePulseDriveBlockEntity::new, RiftborneBlocks.CREATIVE_PULSE_DRIVE.get())
                    .build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RiftEngineCoreBlockEntity>> RIFT_ENGINE_CORE =
            BLOCK_ENTITIES.register("rift_engine_core", () -> BlockEntityType.Builder
                    .of(RiftEngineCoreBlockEntity::new, RiftborneBlocks.RIFT_ENGINE_CORE.get())
                    .build(null));

    /**
     * The item and fluid slipgates are separate types, each tied to its own block. A block entity
     * built for one never takes the other's type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ItemSlipgateBlockEntity>> ITEM_SLIPGATE =
            BLOCK_ENTITIES.register("item_slipgate", () -> BlockEntityType.Builder
                    .of((pos, state) -> new ItemSlipgateBlockEntity(RiftborneBlockEntities.ITEM_SLIPGATE.get(), pos, state),
                            RiftborneBlocks.ITEM_SLIPGATE.get())
                    .build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<FluidSlipgateBlockEntity>> FLUID_SLIPGATE =
            BLOCK_ENTITIES.register("fluid_slipgate", () -> BlockEntityType.Builder
                    .of((pos, state) -> new FluidSlipgateBlockEntity(RiftborneBlockEntities.FLUID_SLIPGATE.get(), pos, state),
                            RiftborneBlocks.FLUID_SLIPGATE.get())
                    .build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<PhaseStickerBlockEntity>> PHASE_STICKER =
            BLOCK_ENTITIES.register("phase_sticker", () -> BlockEntityType.Builder
                    .of((pos, state) -> new PhaseStickerBlockEntity(RiftborneBlockEntities.PHASE_STICKER.get(), pos, state),
                            RiftborneBlocks.PHASE_STICKER.get())
                    .build(null));

    /**
     * The apex base and apex tap pass their holder's type to the constructor. The manipulator,
     * nexus and burner below rely on (pos, state) constructors.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ApexBaseBlockEntity>> APEX_BASE =
            BLOCK_ENTITIES.register("apex_base", () -> BlockEntityType.Builder
                    .of((pos, state) -> new ApexBaseBlockEntity(RiftborneBlockEntities.APEX_BASE.get(), pos, state),
                            RiftborneBlocks.APEX_BASE.get())
                    .build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ApexTapBlockEntity>> APEX_TAP =
            BLOCK_ENTITIES.register("apex_tap", () -> BlockEntityType.Builder
                    .of((pos, state) -> new ApexTapBlockEntity(RiftborneBlockEntities.APEX_TAP.get(), pos, state),
                            RiftborneBlocks.APEX_TAP.get())
                    .build(null));

    /**
     * The manipulator, nexus and shulker burner all use constructor references. Changing any of
     * those constructors to also take a type would mean switching its entry to the lambda form.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<AnomalyManipulatorBlockEntity>> ANOMALY_MANIPULATOR =
            BLOCK_ENTITIES.register("anomaly_manipulator", () -> BlockEntityType.Builder
                    .of(AnomalyManipulatorBlockEntity::new, RiftborneBlocks.ANOMALY_MANIPULATOR.get())
                    .build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ApexNexusBlockEntity>> APEX_NEXUS =
            BLOCK_ENTITIES.register("apex_nexus", () -> BlockEntityType.Builder
                    .of(ApexNexusBlockEntity::new, RiftborneBlocks.APEX_NEXUS.get())
                    .build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ShulkerBurnerBlockEntity>> SHULKER_BURNER =
            BLOCK_ENTITIES.register("shulker_burner", () -> BlockEntityType.Builder
                    .of(ShulkerBurnerBlockEntity::new, RiftborneBlocks.SHULKER_BURNER.get())
                    .build(null));

    /**
     * This is the last entry. Any new type added after it follows the same rules: a unique id, a
     * block holder read inside the supplier, and either a qualified self-reference or a (pos,
     * state) constructor.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<TetherWinchBlockEntity>> TETHER_WINCH =
            BLOCK_ENTITIES.register("tether_winch", () -> BlockEntityType.Builder
                    .of((pos, state) -> new TetherWinchBlockEntity(RiftborneBlockEntities.TETHER_WINCH.get(), pos, state),
                            RiftborneBlocks.TETHER_WINCH.get())
                    .build(null));

    /**
     * Call this once, while the mod is being constructed, with the mod event bus. Registering
     * after the block entity registry event has fired leaves every holder here unbound, and their
     * get() calls then fail.
     */
    public static void register(IEventBus modEventBus) {
        // This attaches the register as a listener. The queued suppliers run when the bus posts
        // the registry event, not at this call.
        BLOCK_ENTITIES.register(modEventBus);
    }
}
