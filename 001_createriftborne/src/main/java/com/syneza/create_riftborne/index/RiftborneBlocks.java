/*
 * Declares every block of the mod in one NeoForge deferred register under the "create_riftborne"
 * namespace. Each public field is a DeferredBlock handle that pairs a registry name with a factory
 * taking Properties and with a Properties builder. No block exists until register attaches the
 * register to the mod event bus and the block registry event runs the factories. Two private
 * helpers build shared property presets for the brick family and the rift-engine parts. Some
 * factories read other handles when they run (brick stairs read their base bricks, fluid blocks
 * read RiftborneFluids), so those targets must already resolve by then.
 */
package com.syneza.create_riftborne.index;

import com.syneza.create_riftborne.content.apex.ApexBaseBlock;
import com.syneza.create_riftborne.content.apex.ApexTapBlock;
import com.syneza.create_riftborne.content.apex.burner.ShulkerBurnerBlock;
import com.syneza.create_riftborne.content.apex.manipulator.AnomalyManipulatorBlock;
import com.syneza.create_riftborne.content.apex.nexus.ApexNexusBlock;
import com.syneza.create_riftborne.content.apex.nexus.PrimordialHeavyCoreBlock;
import com.syneza.create_riftborne.content.end_stone.CorruptedClusterBlock;
import com.syneza.create_riftborne.content.end_stone.CorruptedDiurnalBlock;
import com.syneza.create_riftborne.content.end_stone.DiurnalEndStoneSpikesBlock;
import com.syneza.create_riftborne.content.end_stone.ReactiveEndStoneBlock;
import com.syneza.create_riftborne.content.end_stone.SpreadingEndStoneBlock;
import com.syneza.create_riftborne.content.field.RepulsorFieldBlock;
import com.syneza.create_riftborne.content.field.StasisFieldBlock;
import com.syneza.create_riftborne.content.hauler.HaulerBlock;
import com.syneza.create_riftborne.content.matter_loom.MatterLoomBlock;
import com.syneza.create_riftborne.content.noctite.NoctiteOreBlock;
import com.syneza.create_riftborne.content.phase_fluid.PhaseFluidLiquidBlock;
import com.syneza.create_riftborne.content.phase_fluid.PhaseJellyBlock;
import com.syneza.create_riftborne.content.phase_sticker.PhaseStickerBlock;
import com.syneza.create_riftborne.content.pulse_drive.CreativePulseDriveBlock;
import com.syneza.create_riftborne.content.pulse_drive.PulseDriveBlock;
import com.syneza.create_riftborne.content.rift_engine.NoctiteCasingBlock;
import com.syneza.create_riftborne.content.rift_engine.anchor.CreativeRiftAnchorBlock;
import com.syneza.create_riftborne.content.rift_engine.anchor.RiftAnchorBlock;
import com.syneza.create_riftborne.content.rift_engine.base.RiftEngineBaseBlock;
import com.syneza.create_riftborne.content.rift_engine.console.RiftEngineConsoleBlock;
import com.syneza.create_riftborne.content.rift_engine.core.RiftEngineCoreBlock;
import com.syneza.create_riftborne.content.rift_engine.stabilizer.RiftEngineStabilizerBlock;
import com.syneza.create_riftborne.content.rift_engine.tank.PhaseFluidTankBlock;
import com.syneza.create_riftborne.content.slipgate.FluidSlipgateBlock;
import com.syneza.create_riftborne.content.slipgate.ItemSlipgateBlock;
import com.syneza.create_riftborne.content.stasis_core.StasisCoreBlock;
import com.syneza.create_riftborne.content.tether_winch.TetherWinchBlock;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.TransparentBlock;
import net.minecraft.world.level.block.WallBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Holds only static registration state; every field is a handle that stays unresolved until the
 * registry event, so calling get() on any of them earlier fails.
 */
public final class RiftborneBlocks {

    /**
     * Returns a new builder on every call, so each brick block gets its own Properties instance.
     * All bricks share hardness 1.5 and blast resistance 6.0 and drop only when mined with the
     * correct tool; only the map colour changes between callers.
     */
    private static BlockBehaviour.Properties brickProps(MapColor color) {
        return BlockBehaviour.Properties.of()
                .mapColor(color)
                .requiresCorrectToolForDrops()
                .strength(1.5f, 6.0f)
                .sound(SoundType.STONE);
    }

    /**
     * Builds the shared preset for rift-engine parts: purple map colour, netherite sounds, blast
     * resistance fixed at 6.0, and hardness taken from the caller. The lambda captures light, so
     * every state of the block emits that constant level; for example engineProps(4.0f, 6) yields
     * hardness 4.0 and light 6 in every state. Each call returns a fresh builder, which lets
     * callers chain noOcclusion() without affecting other blocks.
     */
    private static BlockBehaviour.Properties engineProps(float hardness, int light) {
        return BlockBehaviour.Properties.of()
                .mapColor(MapColor.COLOR_PURPLE)
                .requiresCorrectToolForDrops()
                .strength(hardness, 6.0f)
                .sound(SoundType.NETHERITE_BLOCK)
                .lightLevel(state -> light);
    }

    /**
     * Every handle below is created through this register, so the "create_riftborne" namespace set
     * here prefixes each block's registry name.
     */
    public static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks("create_riftborne");

    /**
     * Uses hardness 3 and blast resistance 3, so this ore is tougher to mine than the plain end
     * stone variants (1.5) but weaker against explosions (3 against 6).
     */
    public static final DeferredBlock<Block> NOCTURNAL_END_STONE_NOCTITE_ORE = BLOCKS.registerBlock(
            "nocturnal_end_stone_noctite_ore",
            NoctiteOreBlock::new,
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_BLACK)
                    .requiresCorrectToolForDrops()
                    .strength(3f, 3f)
                    .sound(SoundType.STONE)
    );

    /**
     * This is the only one of the two ReactiveEndStoneBlock entries that calls randomTicks(), so
     * random-tick logic in that class runs for the nocturnal variant only.
     */
    public static final DeferredBlock<Block> NOCTURNAL_END_STONE = BLOCKS.registerBlock("nocturnal_end_stone",
            ReactiveEndStoneBlock::new,
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_BLACK)
                    .requiresCorrectToolForDrops()
                    .strength(1.5f, 6.0f)
                    .randomTicks()
                    .sound(SoundType.STONE));

    /**
     * Shares its block class with NOCTURNAL_END_STONE but has no randomTicks() and a snow map
     * colour, so the two behave differently only through these properties.
     */
    public static final DeferredBlock<Block> DIURNAL_END_STONE = BLOCKS.registerBlock("diurnal_end_stone",
            ReactiveEndStoneBlock::new,
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.SNOW)
                    .requiresCorrectToolForDrops()
                    .strength(1.5f, 6.0f)
                    .sound(SoundType.STONE));

    /**
     * Hardness 50 and blast resistance 1200 make this by far the hardest block in the register.
     * noOcclusion() stops it from culling the faces of neighbouring blocks, which leaves them
     * rendered around a shape that may not fill the cube.
     */
    public static final DeferredBlock<PrimordialHeavyCoreBlock> PRIMORDIAL_HEAVY_CORE =
            BLOCKS.registerBlock("primordial_heavy_core", PrimordialHeavyCoreBlock::new,
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_BLACK)
                            .requiresCorrectToolForDrops()
                            .strength(50.0f, 1200.0f)
                            .sound(SoundType.NETHERITE_BLOCK)
                            .noOcclusion());

    /**
     * No requiresCorrectToolForDrops(), so it drops whatever tool is used. PushReaction.DESTROY
     * makes a piston break it instead of moving it, and its blast resistance is 3.0, half the 6.0
     * of the stone blocks.
     */
    public static final DeferredBlock<DiurnalEndStoneSpikesBlock> DIURNAL_END_STONE_SPIKES =
            BLOCKS.registerBlock("diurnal_end_stone_spikes", DiurnalEndStoneSpikesBlock::new,
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.SNOW)
                            .strength(1.5f, 3.0f)
                            .sound(SoundType.POINTED_DRIPSTONE)
                            .noOcclusion()
                            .pushReaction(PushReaction.DESTROY));

    /**
     * Both spreading variants share one class and identical properties apart from map colour;
     * randomTicks() is what lets that class run on random ticks at all.
     */
    public static final DeferredBlock<SpreadingEndStoneBlock> DIMMING_END_STONE =
            BLOCKS.registerBlock("dimming_end_stone", SpreadingEndStoneBlock::new,
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.SAND)
                            .requiresCorrectToolForDrops()
                            .strength(1.5f, 6.0f)
                            .randomTicks()
                            .sound(SoundType.STONE));

    /**
     * Same block class and properties as DIMMING_END_STONE except for the purple map colour.
     */
    public static final DeferredBlock<SpreadingEndStoneBlock> GLOAMING_END_STONE =
            BLOCKS.registerBlock("gloaming_end_stone", SpreadingEndStoneBlock::new,
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_PURPLE)
                            .requiresCorrectToolForDrops()
                            .strength(1.5f, 6.0f)
                            .randomTicks()
                            .sound(SoundType.STONE));

    /**
     * Must stay declared before the stair entries that read it, because their factories call
     * DIURNAL_END_STONE_BRICKS.get() when they run.
     */
    public static final DeferredBlock<Block> DIURNAL_END_STONE_BRICKS =
            BLOCKS.registerBlock("diurnal_end_stone_bricks", Block::new, brickProps(MapColor.SNOW));

    /**
     * The lambda adapts StairBlock's two-argument constructor to the one-argument factory. It
     * reads the bricks' default state at creation time, which works only if the bricks entry is
     * already registered when this factory runs; moving this entry above the bricks would break
     * that.
     */
    public static final DeferredBlock<StairBlock> DIURNAL_END_STONE_BRICK_STAIRS =
            BLOCKS.registerBlock("diurnal_end_stone_brick_stairs",
                    props -> new StairBlock(DIURNAL_END_STONE_BRICKS.get().defaultBlockState(), props),
                    brickProps(MapColor.SNOW));

    /**
     * Slab and wall reuse the brick preset directly because their constructors take only
     * Properties.
     */
    public static final DeferredBlock<SlabBlock> DIURNAL_END_STONE_BRICK_SLAB =
            BLOCKS.registerBlock("diurnal_end_stone_brick_slab", SlabBlock::new, brickProps(MapColor.SNOW));

    public static final DeferredBlock<WallBlock> DIURNAL_END_STONE_BRICK_WALL =
            BLOCKS.registerBlock("diurnal_end_stone_brick_wall", WallBlock::new, brickProps(MapColor.SNOW));

    /**
     * Base block for the nocturnal stairs below, so the same ordering rule as the diurnal bricks
     * applies.
     */
    public static final DeferredBlock<Block> NOCTURNAL_END_STONE_BRICKS =
            BLOCKS.registerBlock("nocturnal_end_stone_bricks", Block::new, brickProps(MapColor.COLOR_BLACK));

    /**
     * Reads NOCTURNAL_END_STONE_BRICKS.get() inside the factory for the stair's base state, so the
     * bricks must be registered first.
     */
    public static final DeferredBlock<StairBlock> NOCTURNAL_END_STONE_BRICK_STAIRS =
            BLOCKS.registerBlock("nocturnal_end_stone_brick_stairs",
                    props -> new StairBlock(NOCTURNAL_END_STONE_BRICKS.get().defaultBlockState(), props),
                    brickProps(MapColor.COLOR_BLACK));

    public static final DeferredBlock<SlabBlock> NOCTURNAL_END_STONE_BRICK_SLAB =
            BLOCKS.registerBlock("nocturnal_end_stone_brick_slab", SlabBlock::new, brickProps(MapColor.COLOR_BLACK));

    public static final DeferredBlock<WallBlock> NOCTURNAL_END_STONE_BRICK_WALL =
            BLOCKS.registerBlock("nocturnal_end_stone_brick_wall", WallBlock::new, brickProps(MapColor.COLOR_BLACK));

    /**
     * The chiseled variants are plain Blocks with the brick preset; only the registry name and
     * model set them apart from the bricks.
     */
    public static final DeferredBlock<Block> CHISELED_DIURNAL_END_STONE_BRICKS =
            BLOCKS.registerBlock("chiseled_diurnal_end_stone_bricks", Block::new, brickProps(MapColor.SNOW));

    public static final DeferredBlock<Block> CHISELED_NOCTURNAL_END_STONE_BRICKS =
            BLOCKS.registerBlock("chiseled_nocturnal_end_stone_bricks", Block::new, brickProps(MapColor.COLOR_BLACK));

    /**
     * Leaves out requiresCorrectToolForDrops(), so it drops without the correct tool.
     * PushReaction.BLOCK makes pistons unable to push or pull it.
     */
    public static final DeferredBlock<CorruptedDiurnalBlock> CORRUPTED_DIURNAL_END_STONE =
            BLOCKS.registerBlock("corrupted_diurnal_end_stone", CorruptedDiurnalBlock::new,
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_PURPLE)
                            .strength(1.5f, 6.0f)
                            .sound(SoundType.STONE)
                            .pushReaction(PushReaction.BLOCK));

    /**
     * strength(1.0f) sets hardness and blast resistance to 1.0 together. The light level is a
     * constant 10 for every state, and pistons cannot move it.
     */
    public static final DeferredBlock<CorruptedClusterBlock> CORRUPTED_CLUSTER =
            BLOCKS.registerBlock("corrupted_cluster", CorruptedClusterBlock::new,
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_PURPLE)
                            .strength(1.0f)
                            .sound(SoundType.AMETHYST_CLUSTER)
                            .lightLevel(s -> 10)
                            .noOcclusion()
                            .pushReaction(PushReaction.BLOCK));

    /**
     * The light function reads NoctiteCasingBlock.ACTIVE, so that class's state definition must
     * include the property, since getValue throws for a property a state lacks. An active casing
     * gives light 7 and an inactive one gives 4.
     */
    public static final DeferredBlock<NoctiteCasingBlock> NOCTITE_CASING =
            BLOCKS.registerBlock("noctite_casing", NoctiteCasingBlock::new,
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_PURPLE)
                            .requiresCorrectToolForDrops()
                            .strength(2.5f, 6.0f)
                            .sound(SoundType.COPPER)
                            .lightLevel(s -> s.getValue(NoctiteCasingBlock.ACTIVE) ? 7 : 4));

    /**
     * Anchor, winch, field and many machine entries below share hardness 3.5, resistance 6.0 and
     * netherite sounds; they differ mainly in light level and whether they occlude.
     */
    public static final DeferredBlock<RiftAnchorBlock> RIFT_ANCHOR =
            BLOCKS.registerBlock("rift_anchor", RiftAnchorBlock::new,
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_PURPLE)
                            .requiresCorrectToolForDrops()
                            .strength(3.5f, 6.0f)
                            .sound(SoundType.NETHERITE_BLOCK)
                            .lightLevel(s -> 4)
                            .noOcclusion());

    /**
     * Identical properties to RIFT_ANCHOR; only the block class differs.
     */
    public static final DeferredBlock<CreativeRiftAnchorBlock> CREATIVE_RIFT_ANCHOR =
            BLOCKS.registerBlock("creative_rift_anchor", CreativeRiftAnchorBlock::new,
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_PURPLE)
                            .requiresCorrectToolForDrops()
                            .strength(3.5f, 6.0f)
                            .sound(SoundType.NETHERITE_BLOCK)
                            .lightLevel(s -> 4)
                            .noOcclusion());

    /**
     * Light depends on StasisCoreBlock.ACTIVE: 10 when true and 1 when false, so that property
     * must be in the block's state definition.
     */
    public static final DeferredBlock<StasisCoreBlock> STASIS_CORE =
            BLOCKS.registerBlock("stasis_core", StasisCoreBlock::new,
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_PURPLE)
                            .requiresCorrectToolForDrops()
                            .strength(3.5f, 6.0f)
                            .sound(SoundType.NETHERITE_BLOCK)
                            .lightLevel(s -> s.getValue(StasisCoreBlock.ACTIVE) ? 10 : 1)
                            .noOcclusion());

    /**
     * Constant light 3 for every state, with no state-driven change.
     */
    public static final DeferredBlock<TetherWinchBlock> TETHER_WINCH =
            BLOCKS.registerBlock("tether_winch", TetherWinchBlock::new,
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_PURPLE)
                            .requiresCorrectToolForDrops()
                            .strength(3.5f, 6.0f)
                            .sound(SoundType.NETHERITE_BLOCK)
                            .lightLevel(s -> 3)
                            .noOcclusion());

    /**
     * Both field blocks use the same properties, including constant light 5; only their block
     * classes differ.
     */
    public static final DeferredBlock<StasisFieldBlock> STASIS_FIELD =
            BLOCKS.registerBlock("stasis_field", StasisFieldBlock::new,
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_PURPLE)
                            .requiresCorrectToolForDrops()
                            .strength(3.5f, 6.0f)
                            .sound(SoundType.NETHERITE_BLOCK)
                            .lightLevel(s -> 5)
                            .noOcclusion());

    public static final DeferredBlock<RepulsorFieldBlock> REPULSOR_FIELD =
            BLOCKS.registerBlock("repulsor_field", RepulsorFieldBlock::new,
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_PURPLE)
                            .requiresCorrectToolForDrops()
                            .strength(3.5f, 6.0f)
                            .sound(SoundType.NETHERITE_BLOCK)
                            .lightLevel(s -> 5)
                            .noOcclusion());

    /**
     * Unlike most machines here it has no noOcclusion(), so it culls neighbour faces as a full
     * cube does. Light reads HaulerBlock.ACTIVE and gives 7 when active and 2 otherwise.
     */
    public static final DeferredBlock<HaulerBlock> HAULER =
            BLOCKS.registerBlock("hauler", HaulerBlock::new,
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_PURPLE)
                            .requiresCorrectToolForDrops()
                            .strength(3.5f, 6.0f)
                            .sound(SoundType.NETHERITE_BLOCK)
                            .lightLevel(s -> s.getValue(HaulerBlock.ACTIVE) ? 7 : 2));

    /** The Matter Loom, built like the hauler beside it: a full cube of the same material. */
    public static final DeferredBlock<MatterLoomBlock> MATTER_LOOM =
            BLOCKS.registerBlock("matter_loom", MatterLoomBlock::new,
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_PURPLE)
                            .requiresCorrectToolForDrops()
                            .strength(3.5f, 6.0f)
                            .sound(SoundType.NETHERITE_BLOCK));

    /**
     * The regular and creative pulse drives have identical properties; the difference lies
     * entirely in their block classes.
     */
    public static final DeferredBlock<PulseDriveBlock> PULSE_DRIVE =
            BLOCKS.registerBlock("pulse_drive", PulseDriveBlock::new,
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_PURPLE)
                            .requiresCorrectToolForDrops()
                            .strength(3.5f, 6.0f)
                            .sound(SoundType.NETHERITE_BLOCK)
                            .noOcclusion()
                            .lightLevel(s -> 4));

    public static final DeferredBlock<CreativePulseDriveBlock> CREATIVE_PULSE_DRIVE =
            BLOCKS.registerBlock("creative_pulse_drive", CreativePulseDriveBlock::new,
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_PURPLE)
                            .requiresCorrectToolForDrops()
                            .strength(3.5f, 6.0f)
                            .sound(SoundType.NETHERITE_BLOCK)
                            .noOcclusion()
                            .lightLevel(s -> 4));

    /**
     * The item and fluid slipgates share identical properties with constant light 3.
     */
    public static final DeferredBlock<ItemSlipgateBlock> ITEM_SLIPGATE =
            BLOCKS.registerBlock("item_slipgate", ItemSlipgateBlock::new,
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_PURPLE)
                            .requiresCorrectToolForDrops()
                            .strength(3.5f, 6.0f)
                            .sound(SoundType.NETHERITE_BLOCK)
                            .noOcclusion()
                            .lightLevel(s -> 3));

    public static final DeferredBlock<FluidSlipgateBlock> FLUID_SLIPGATE =
            BLOCKS.registerBlock("fluid_slipgate", FluidSlipgateBlock::new,
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_PURPLE)
                            .requiresCorrectToolForDrops()
                            .strength(3.5f, 6.0f)
                            .sound(SoundType.NETHERITE_BLOCK)
                            .noOcclusion()
                            .lightLevel(s -> 3));

    /**
     * Hardness 2.5 is lower than the 3.5 of the other machines, and no light level is set, so it
     * emits none.
     */
    public static final DeferredBlock<PhaseStickerBlock> PHASE_STICKER =
            BLOCKS.registerBlock("phase_sticker", PhaseStickerBlock::new,
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_PURPLE)
                            .requiresCorrectToolForDrops()
                            .strength(2.5f, 6.0f)
                            .sound(SoundType.NETHERITE_BLOCK)
                            .noOcclusion());

    /**
     * Emits constant light 5 and has no noOcclusion(), so it is treated as a full occluding cube.
     */
    public static final DeferredBlock<ApexBaseBlock> APEX_BASE =
            BLOCKS.registerBlock("apex_base", ApexBaseBlock::new,
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_PURPLE)
                            .requiresCorrectToolForDrops()
                            .strength(3.5f, 6.0f)
                            .sound(SoundType.NETHERITE_BLOCK)
                            .lightLevel(s -> 5));

    /**
     * No light level is set here, unlike APEX_BASE, and noOcclusion() keeps it from culling
     * neighbour faces.
     */
    public static final DeferredBlock<ApexTapBlock> APEX_TAP =
            BLOCKS.registerBlock("apex_tap", ApexTapBlock::new,
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_PURPLE)
                            .requiresCorrectToolForDrops()
                            .strength(3.5f, 6.0f)
                            .sound(SoundType.NETHERITE_BLOCK)
                            .noOcclusion());

    /**
     * Constant light 4 and no occlusion, matching the pulse drives' settings.
     */
    public static final DeferredBlock<AnomalyManipulatorBlock> ANOMALY_MANIPULATOR =
            BLOCKS.registerBlock("anomaly_manipulator", AnomalyManipulatorBlock::new,
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_PURPLE)
                            .requiresCorrectToolForDrops()
                            .strength(3.5f, 6.0f)
                            .sound(SoundType.NETHERITE_BLOCK)
                            .noOcclusion()
                            .lightLevel(s -> 4));

    /**
     * Uses black map colour with hardness 4.0 and blast resistance 8.0, higher than the 3.5 and
     * 6.0 shared by the other apex machines.
     */
    public static final DeferredBlock<ApexNexusBlock> APEX_NEXUS =
            BLOCKS.registerBlock("apex_nexus", ApexNexusBlock::new,
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_BLACK)
                            .requiresCorrectToolForDrops()
                            .strength(4.0f, 8.0f)
                            .sound(SoundType.NETHERITE_BLOCK)
                            .lightLevel(s -> 3)
                            .noOcclusion());

    /**
     * Light follows ShulkerBurnerBlock.LIT: 13 when lit and 0 when not, so an unlit burner emits
     * no light at all.
     */
    public static final DeferredBlock<ShulkerBurnerBlock> SHULKER_BURNER =
            BLOCKS.registerBlock("shulker_burner", ShulkerBurnerBlock::new,
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_PURPLE)
                            .requiresCorrectToolForDrops()
                            .strength(3.5f, 6.0f)
                            .sound(SoundType.NETHERITE_BLOCK)
                            .lightLevel(s -> s.getValue(ShulkerBurnerBlock.LIT) ? 13 : 0)
                            .noOcclusion());

    /**
     * A plain Block with the burner's properties minus the light function, so it never emits light
     * and has no state-driven behaviour of its own.
     */
    public static final DeferredBlock<Block> EMPTY_SHULKER_BURNER =
            BLOCKS.registerBlock("empty_shulker_burner", Block::new,
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_PURPLE)
                            .requiresCorrectToolForDrops()
                            .strength(3.5f, 6.0f)
                            .sound(SoundType.NETHERITE_BLOCK)
                            .noOcclusion());

    /**
     * ofFullCopy takes every property of vanilla glass, including its sound, strength and
     * occlusion behaviour, and then only the map colour is overridden.
     */
    public static final DeferredBlock<TransparentBlock> APEX_GLASS =
            BLOCKS.registerBlock("apex_glass", TransparentBlock::new,
                    BlockBehaviour.Properties.ofFullCopy(Blocks.GLASS).mapColor(MapColor.COLOR_PURPLE));

    /**
     * The base, core, stabilizer and tank add noOcclusion() on top of the engine preset; hardness
     * and light come from the two arguments, here 4.0 and 3.
     */
    public static final DeferredBlock<RiftEngineBaseBlock> RIFT_ENGINE_BASE =
            BLOCKS.registerBlock("rift_engine_base", RiftEngineBaseBlock::new,
                    engineProps(4.0f, 3).noOcclusion());

    /**
     * Hardness 4.0 and light 6, the brightest of the engine parts.
     */
    public static final DeferredBlock<RiftEngineCoreBlock> RIFT_ENGINE_CORE =
            BLOCKS.registerBlock("rift_engine_core", RiftEngineCoreBlock::new,
                    engineProps(4.0f, 6).noOcclusion());

    /**
     * Hardness 3.5 and light 2.
     */
    public static final DeferredBlock<RiftEngineStabilizerBlock> RIFT_ENGINE_STABILIZER =
            BLOCKS.registerBlock("rift_engine_stabilizer", RiftEngineStabilizerBlock::new,
                    engineProps(3.5f, 2).noOcclusion());

    /**
     * Hardness 3.0, the softest engine part, and light 4.
     */
    public static final DeferredBlock<PhaseFluidTankBlock> PHASE_FLUID_TANK =
            BLOCKS.registerBlock("phase_fluid_tank", PhaseFluidTankBlock::new,
                    engineProps(3.0f, 4).noOcclusion());

    /**
     * The only engine part without noOcclusion(), so it culls neighbour faces as a full cube;
     * hardness 3.5 and light 5.
     */
    public static final DeferredBlock<RiftEngineConsoleBlock> RIFT_ENGINE_CONSOLE =
            BLOCKS.registerBlock("rift_engine_console", RiftEngineConsoleBlock::new,
                    engineProps(3.5f, 5));

    /**
     * Friction 0.8 is below vanilla's default block friction, so entities slide further across it.
     * No strength is set, so it keeps the default zero hardness and breaks instantly.
     */
    public static final DeferredBlock<PhaseJellyBlock> PHASE_JELLY =
            BLOCKS.registerBlock("phase_jelly", PhaseJellyBlock::new,
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_PURPLE)
                            .friction(0.8F)
                            .sound(SoundType.SLIME_BLOCK)
                            .noOcclusion());

    /**
     * Copies every water property and then overrides the map colour and light 2. The fluid handle
     * must resolve to a FlowingFluid when the factory runs. The trailing 2.0f and false are handed
     * to PhaseFluidLiquidBlock, which defines their meaning.
     */
    public static final DeferredBlock<LiquidBlock> UNSTABLE_PHASE_SLURRY_BLOCK =
            BLOCKS.registerBlock("unstable_phase_slurry",
                    props -> new PhaseFluidLiquidBlock(
                            RiftborneFluids.UNSTABLE_PHASE_SLURRY.get(), props, 2.0f, false),
                    BlockBehaviour.Properties.ofFullCopy(Blocks.WATER)
                            .mapColor(MapColor.COLOR_PURPLE)
                            .lightLevel(s -> 2));

    /**
     * Built the same way as the unstable slurry, but passes 0.0f and true to PhaseFluidLiquidBlock
     * and glows at light 7 instead of 2. The fluid handle must resolve to a FlowingFluid when this
     * factory runs.
     */
    public static final DeferredBlock<LiquidBlock> STABILIZED_PHASE_FLUID_BLOCK =
            BLOCKS.registerBlock("stabilized_phase_fluid",
                    props -> new PhaseFluidLiquidBlock(
                            RiftborneFluids.STABILIZED_PHASE_FLUID.get(), props, 0.0f, true),
                    BlockBehaviour.Properties.ofFullCopy(Blocks.WATER)
                            .mapColor(MapColor.COLOR_PURPLE)
                            .lightLevel(s -> 7));

    /**
     * Must be called with the mod event bus during mod construction, before registry events fire;
     * otherwise no factory above ever runs and every handle stays unresolved.
     */
    public static void register(IEventBus modEventBus) {
        BLOCKS.register(modEventBus);
    }

    /**
     * The private constructor blocks instantiation, since all state is static.
     */
    private RiftborneBlocks() {}
}
