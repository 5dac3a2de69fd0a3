/* Stand-in for Create's AllBlocks: the Create blocks that callers and the jobs name, each made and registered (with its item) by register at boot or on first use; the ones a cost names without needing behaviour are plain blocks; the sixteen seats sit a player down on a seat entity. */
package com.simibubi.create;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import com.simibubi.create.content.contraptions.chassis.StickerBlock;
import com.simibubi.create.content.kinetics.base.DirectionalKineticBlock;
import com.simibubi.create.content.kinetics.mechanicalArm.AllArmInteractionPointTypes;
import com.simibubi.create.content.kinetics.mechanicalArm.ArmBlock;
import com.simibubi.create.content.kinetics.motor.CreativeMotorBlock;
import com.simibubi.create.content.kinetics.simpleRelays.CogWheelBlock;
import com.simibubi.create.content.kinetics.simpleRelays.ShaftBlock;
import com.simibubi.create.content.logistics.chute.ChuteBlock;
import com.simibubi.create.content.logistics.depot.DepotBlock;
import com.simibubi.create.content.logistics.funnel.AbstractFunnelBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class AllBlocks {
    private static final List<Entry<?>> ENTRIES = new ArrayList<>();
    /** Create blocks that create_riftborne's costs, ship schematics and Ponder scenes name, with no behaviour here. */
    private static final List<String> PLAIN = List.of("fluid_tank", "spout", "item_vault", "item_hatch", "mechanical_crafter",
            "mechanical_pump", "encased_chain_drive", "metal_girder", "industrial_iron_block", "andesite_bars",
            "polished_cut_deepslate", "polished_cut_deepslate_slab", "polished_cut_deepslate_stairs", "fluid_pipe",
            "glass_fluid_pipe", "smart_fluid_pipe", "encased_fluid_pipe", "fluid_valve", "zinc_block", "speedometer",
            "rose_quartz_lamp", "red_valve_handle", "nixie_tube", "gearbox", "deployer", "copycat_panel",
            "copper_scaffolding", "andesite_scaffolding", "andesite_ladder", "copper_casing", "andesite_casing",
            "andesite_alloy_block", "adjustable_chain_gearshift");

    public static final Entry<ShaftBlock> SHAFT = new Entry<>("shaft", () -> new ShaftBlock(BlockBehaviour.Properties.of()));
    public static final Entry<CogWheelBlock> COGWHEEL = new Entry<>("cogwheel", () -> new CogWheelBlock(false, BlockBehaviour.Properties.of()));
    public static final Entry<CogWheelBlock> LARGE_COGWHEEL = new Entry<>("large_cogwheel", () -> new CogWheelBlock(true, BlockBehaviour.Properties.of()));
    public static final Entry<CreativeMotorBlock> CREATIVE_MOTOR = new Entry<>("creative_motor", () -> new CreativeMotorBlock(BlockBehaviour.Properties.of()));
    public static final Entry<com.simibubi.create.content.kinetics.fan.EncasedFanBlock> ENCASED_FAN = new Entry<>("encased_fan",
            () -> new com.simibubi.create.content.kinetics.fan.EncasedFanBlock(BlockBehaviour.Properties.of()));
    public static final Entry<ArmBlock> MECHANICAL_ARM = new Entry<>("mechanical_arm", () -> new ArmBlock(BlockBehaviour.Properties.of()));
    public static final Entry<DepotBlock> DEPOT = new Entry<>("depot", () -> new DepotBlock(BlockBehaviour.Properties.of()));
    public static final Entry<ChuteBlock> CHUTE = new Entry<>("chute", () -> new ChuteBlock(BlockBehaviour.Properties.of()));
    public static final Entry<AbstractFunnelBlock> ANDESITE_FUNNEL = new Entry<>("andesite_funnel", () -> new AbstractFunnelBlock(BlockBehaviour.Properties.of()) {});
    public static final Entry<AbstractFunnelBlock> BRASS_FUNNEL = new Entry<>("brass_funnel", () -> new AbstractFunnelBlock(BlockBehaviour.Properties.of()) {});
    public static final Entry<com.simibubi.create.content.kinetics.millstone.MillstoneBlock> MILLSTONE = new Entry<>("millstone",
            () -> new com.simibubi.create.content.kinetics.millstone.MillstoneBlock(BlockBehaviour.Properties.of()));
    public static final Entry<com.simibubi.create.content.kinetics.press.MechanicalPressBlock> MECHANICAL_PRESS = new Entry<>("mechanical_press",
            () -> new com.simibubi.create.content.kinetics.press.MechanicalPressBlock(BlockBehaviour.Properties.of()));
    public static final Entry<com.simibubi.create.content.kinetics.saw.SawBlock> MECHANICAL_SAW = new Entry<>("mechanical_saw",
            () -> new com.simibubi.create.content.kinetics.saw.SawBlock(BlockBehaviour.Properties.of()));
    public static final Entry<com.simibubi.create.content.kinetics.crusher.CrushingWheelBlock> CRUSHING_WHEEL = new Entry<>("crushing_wheel",
            () -> new com.simibubi.create.content.kinetics.crusher.CrushingWheelBlock(BlockBehaviour.Properties.of()));
    public static final Entry<com.simibubi.create.content.kinetics.crusher.CrushingWheelControllerBlock> CRUSHING_WHEEL_CONTROLLER = new Entry<>("crushing_wheel_controller",
            () -> new com.simibubi.create.content.kinetics.crusher.CrushingWheelControllerBlock(BlockBehaviour.Properties.of()));
    public static final Entry<com.simibubi.create.content.redstone.displayLink.DisplayLinkBlock> DISPLAY_LINK = new Entry<>("display_link",
            () -> new com.simibubi.create.content.redstone.displayLink.DisplayLinkBlock(BlockBehaviour.Properties.of()),
            com.simibubi.create.content.redstone.displayLink.DisplayLinkBlockItem::new);
    public static final Entry<StickerBlock> STICKER = new Entry<>("sticker", () -> new StickerBlock(BlockBehaviour.Properties.of()));

    /** Registers every Create block and item of the stand-in, their block entity types and the arm point types; the host calls it once at boot. */
    public static void register() {
        for (String name : PLAIN) new Entry<>(name, () -> new Block(BlockBehaviour.Properties.of()));
        for (net.minecraft.world.item.DyeColor colour : net.minecraft.world.item.DyeColor.values())
            new Entry<>(colour.getName() + "_seat", () -> new com.simibubi.create.content.contraptions.actors.seat.SeatBlock(BlockBehaviour.Properties.of()));
        Registry.register(BuiltInRegistries.ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath("create", "seat"), com.simibubi.create.content.contraptions.actors.seat.SeatEntity.TYPE);
        for (Entry<?> entry : List.copyOf(ENTRIES)) entry.get();
        AllItems.register();
        AllBlockEntityTypes.register();
        AllArmInteractionPointTypes.register();
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(com.simibubi.create.foundation.blockEntity.behaviour.filtering.FilteringBehaviour::onBlockActivated);
    }

    /** One Create block, built and registered with its block item under the create namespace the first time it is asked for. */
    public static final class Entry<T extends Block> implements Supplier<T> {
        private final String name;
        private final Supplier<T> factory;
        private T value;

        private final java.util.function.BiFunction<Block, Item.Properties, Item> item;

        Entry(String name, Supplier<T> factory) {
            this(name, factory, BlockItem::new);
        }

        Entry(String name, Supplier<T> factory, java.util.function.BiFunction<Block, Item.Properties, Item> item) {
            this.name = name;
            this.factory = factory;
            this.item = item;
            ENTRIES.add(this);
        }

        @Override
        public synchronized T get() {
            if (value == null) {
                value = factory.get();
                ResourceLocation id = ResourceLocation.fromNamespaceAndPath("create", name);
                Registry.register(BuiltInRegistries.BLOCK, id, value);
                Registry.register(BuiltInRegistries.ITEM, id, item.apply(value, new Item.Properties()));
            }
            return value;
        }

        public BlockState getDefaultState() {
            return get().defaultBlockState();
        }

        /**
         * Only the count-taking form is offered here, unlike Registrate's BlockEntry, which also
         * has a no-argument asStack.
         */
        public ItemStack asStack(int count) {
            return new ItemStack(get(), count);
        }
    }
}
