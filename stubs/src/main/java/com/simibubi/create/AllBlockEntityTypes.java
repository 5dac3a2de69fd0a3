/* Stand-in for Create's AllBlockEntityTypes: the block entity types of the working Create blocks, registered with their item capabilities at boot. */
package com.simibubi.create;

import com.simibubi.create.content.contraptions.chassis.StickerBlockEntity;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.content.kinetics.mechanicalArm.ArmBlockEntity;
import com.simibubi.create.content.kinetics.motor.CreativeMotorBlockEntity;
import com.simibubi.create.content.logistics.chute.ChuteBlockEntity;
import com.simibubi.create.content.logistics.depot.DepotBlockEntity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.capabilities.Capabilities;

public class AllBlockEntityTypes {
    /**
     * These fields are plain BlockEntityType values that stay null until register runs, unlike
     * Create, where each is a final Registrate BlockEntityEntry that exists from class load.
     */
    public static BlockEntityType<KineticBlockEntity> SIMPLE_KINETIC;
    public static BlockEntityType<CreativeMotorBlockEntity> CREATIVE_MOTOR;
    public static BlockEntityType<ArmBlockEntity> MECHANICAL_ARM;
    public static BlockEntityType<DepotBlockEntity> DEPOT;
    public static BlockEntityType<ChuteBlockEntity> CHUTE;
    public static BlockEntityType<StickerBlockEntity> STICKER;
    public static BlockEntityType<com.simibubi.create.content.kinetics.fan.EncasedFanBlockEntity> ENCASED_FAN;
    public static BlockEntityType<com.simibubi.create.content.kinetics.millstone.MillstoneBlockEntity> MILLSTONE;
    public static BlockEntityType<com.simibubi.create.content.kinetics.press.MechanicalPressBlockEntity> MECHANICAL_PRESS;
    public static BlockEntityType<com.simibubi.create.content.kinetics.saw.SawBlockEntity> SAW;
    public static BlockEntityType<com.simibubi.create.content.kinetics.crusher.CrushingWheelBlockEntity> CRUSHING_WHEEL;
    public static BlockEntityType<com.simibubi.create.content.kinetics.crusher.CrushingWheelControllerBlockEntity> CRUSHING_WHEEL_CONTROLLER;
    public static BlockEntityType<com.simibubi.create.content.redstone.displayLink.DisplayLinkBlockEntity> DISPLAY_LINK;

    /** Registers the types (after AllBlocks made their blocks) and the depot's and chute's item handlers. */
    static void register() {
        SIMPLE_KINETIC = type("simple_kinetic", (pos, state) -> new KineticBlockEntity(SIMPLE_KINETIC, pos, state),
                AllBlocks.SHAFT.get(), AllBlocks.COGWHEEL.get(), AllBlocks.LARGE_COGWHEEL.get());
        CREATIVE_MOTOR = type("motor", (pos, state) -> new CreativeMotorBlockEntity(CREATIVE_MOTOR, pos, state), AllBlocks.CREATIVE_MOTOR.get());
        MECHANICAL_ARM = type("mechanical_arm", (pos, state) -> new ArmBlockEntity(MECHANICAL_ARM, pos, state), AllBlocks.MECHANICAL_ARM.get());
        DEPOT = type("depot", (pos, state) -> new DepotBlockEntity(DEPOT, pos, state), AllBlocks.DEPOT.get());
        CHUTE = type("chute", (pos, state) -> new ChuteBlockEntity(CHUTE, pos, state), AllBlocks.CHUTE.get());
        STICKER = type("sticker", (pos, state) -> new StickerBlockEntity(STICKER, pos, state), AllBlocks.STICKER.get());
        ENCASED_FAN = type("encased_fan", (pos, state) -> new com.simibubi.create.content.kinetics.fan.EncasedFanBlockEntity(ENCASED_FAN, pos, state), AllBlocks.ENCASED_FAN.get());
        MILLSTONE = type("millstone", (pos, state) -> new com.simibubi.create.content.kinetics.millstone.MillstoneBlockEntity(MILLSTONE, pos, state), AllBlocks.MILLSTONE.get());
        DISPLAY_LINK = type("display_link", (pos, state) -> new com.simibubi.create.content.redstone.displayLink.DisplayLinkBlockEntity(DISPLAY_LINK, pos, state), AllBlocks.DISPLAY_LINK.get());
        MECHANICAL_PRESS = type("mechanical_press", (pos, state) -> new com.simibubi.create.content.kinetics.press.MechanicalPressBlockEntity(MECHANICAL_PRESS, pos, state), AllBlocks.MECHANICAL_PRESS.get());
        SAW = type("saw", (pos, state) -> new com.simibubi.create.content.kinetics.saw.SawBlockEntity(SAW, pos, state), AllBlocks.MECHANICAL_SAW.get());
        CRUSHING_WHEEL = type("crushing_wheel", (pos, state) -> new com.simibubi.create.content.kinetics.crusher.CrushingWheelBlockEntity(CRUSHING_WHEEL, pos, state), AllBlocks.CRUSHING_WHEEL.get());
        CRUSHING_WHEEL_CONTROLLER = type("crushing_wheel_controller", (pos, state) -> new com.simibubi.create.content.kinetics.crusher.CrushingWheelControllerBlockEntity(CRUSHING_WHEEL_CONTROLLER, pos, state), AllBlocks.CRUSHING_WHEEL_CONTROLLER.get());
        com.simibubi.create.content.kinetics.millstone.MillingRecipe.SERIALIZER.codec(); // registers create:milling
        com.simibubi.create.content.kinetics.deployer.DeployerApplicationRecipe.SERIALIZER.codec(); // registers create:deploying
        com.simibubi.create.content.kinetics.press.PressingRecipe.SERIALIZER.codec(); // registers create:pressing
        com.simibubi.create.content.kinetics.saw.CuttingRecipe.SERIALIZER.codec(); // registers create:cutting
        com.simibubi.create.content.kinetics.crusher.CrushingRecipe.SERIALIZER.codec(); // registers create:crushing
        Capabilities.ItemHandler.BLOCK.registerBlockEntity(DEPOT, (be, side) -> be.depotBehaviour.itemHandler);
        Capabilities.ItemHandler.BLOCK.registerBlockEntity(CHUTE, (be, side) -> be.itemHandler);
    }

    private static <T extends BlockEntity> BlockEntityType<T> type(String name, BlockEntityType.BlockEntitySupplier<T> factory, Block... blocks) {
        BlockEntityType<T> type = BlockEntityType.Builder.<T>of(factory, blocks).build(null);
        return Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath("create", name), type);
    }
}
