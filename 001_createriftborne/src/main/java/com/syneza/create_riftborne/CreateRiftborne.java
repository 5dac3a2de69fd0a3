/*
 * Mod entry point of Create: Riftborne. The constructor hands the mod bus to every deferred
 * register of index/, registers the server and client config specs, and hooks the mod-bus
 * listeners that the other classes declare: payload registration, the two chunk-ticket
 * controllers, the difficulty pack finder, the block capabilities and, in common setup, the display
 * sources. On a client it also starts the client side. DEV_TOOLS, which gates the dev-only tuning
 * items, key handlers and payloads, is set first, before RiftborneItems loads, and only from the
 * environment, so both sides agree.
 */
package com.syneza.create_riftborne;

import com.mojang.logging.LogUtils;
import com.syneza.create_riftborne.client.ClientSide;
import com.syneza.create_riftborne.config.RiftborneClientConfig;
import com.syneza.create_riftborne.config.RiftborneConfig;
import com.syneza.create_riftborne.content.rift_engine.remote.ShipCallForceLoader;
import com.syneza.create_riftborne.content.slipgate.SlipgateForceLoader;
import com.syneza.create_riftborne.difficulty.RiftborneDifficultyPacks;
import com.syneza.create_riftborne.index.RiftborneArmInteractionPoints;
import com.syneza.create_riftborne.index.RiftborneBlockEntities;
import com.syneza.create_riftborne.index.RiftborneBlocks;
import com.syneza.create_riftborne.index.RiftborneCreativeModeTabs;
import com.syneza.create_riftborne.index.RiftborneDataComponents;
import com.syneza.create_riftborne.index.RiftborneDensityFunctions;
import com.syneza.create_riftborne.index.RiftborneDisplaySources;
import com.syneza.create_riftborne.index.RiftborneEntities;
import com.syneza.create_riftborne.index.RiftborneFeatures;
import com.syneza.create_riftborne.index.RiftborneFluids;
import com.syneza.create_riftborne.index.RiftborneForceGroups;
import com.syneza.create_riftborne.index.RiftborneItems;
import com.syneza.create_riftborne.index.RiftborneMenus;
import com.syneza.create_riftborne.index.RiftborneMobEffects;
import com.syneza.create_riftborne.index.RiftborneParticles;
import com.syneza.create_riftborne.index.RiftbornePlacementModifiers;
import com.syneza.create_riftborne.index.RiftborneRecipes;
import com.syneza.create_riftborne.index.RiftborneSounds;
import com.syneza.create_riftborne.network.RiftbornePackets;

import net.minecraft.core.Direction;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;

import org.slf4j.Logger;

@Mod("create_riftborne")
public class CreateRiftborne {
    public static final Logger LOGGER = LogUtils.getLogger();
    public static boolean DEV_TOOLS;

    public CreateRiftborne(IEventBus modEventBus, ModContainer modContainer, Dist dist) {
        // Dev tools belong to development runs only; the value is fixed before RiftborneItems
        // initialises, because its tuner fields read it once.
        DEV_TOOLS = !FMLEnvironment.production;

        RiftborneFluids.register(modEventBus);
        RiftborneBlocks.register(modEventBus);
        RiftborneItems.register(modEventBus);
        RiftborneBlockEntities.register(modEventBus);
        RiftborneEntities.register(modEventBus);
        RiftborneMenus.register(modEventBus);
        RiftborneParticles.register(modEventBus);
        RiftborneSounds.register(modEventBus);
        RiftborneCreativeModeTabs.register(modEventBus);
        RiftborneDataComponents.register(modEventBus);
        RiftborneMobEffects.register(modEventBus);
        RiftborneRecipes.register(modEventBus);
        RiftborneFeatures.register(modEventBus);
        RiftbornePlacementModifiers.register(modEventBus);
        RiftborneDensityFunctions.register(modEventBus);
        RiftborneForceGroups.register(modEventBus);
        RiftborneArmInteractionPoints.register(modEventBus);
        RiftborneDisplaySources.register(modEventBus);

        // The server config holds the gameplay numbers (read through getOrDefault until a world
        // loads it); the client config only the visual toggles.
        modContainer.registerConfig(ModConfig.Type.SERVER, RiftborneConfig.SPEC);
        modContainer.registerConfig(ModConfig.Type.CLIENT, RiftborneClientConfig.SPEC);

        modEventBus.addListener(RiftbornePackets::register);
        modEventBus.addListener(SlipgateForceLoader::onRegisterControllers);
        modEventBus.addListener(ShipCallForceLoader::onRegisterControllers);
        modEventBus.addListener(RiftborneDifficultyPacks::addPackFinders);
        modEventBus.addListener(CreateRiftborne::registerCapabilities);
        modEventBus.addListener((FMLCommonSetupEvent event) -> event.enqueueWork(RiftborneDisplaySources::assignToBlockEntities));

        if (dist.isClient()) ClientSide.init(modEventBus);
    }

    /**
     * Lets pipes, funnels, hoppers and arms reach the tanks and inventories. The fluid slipgate takes
     * its cargo through the top and its fuel through the other sides.
     */
    private static void registerCapabilities(RegisterCapabilitiesEvent event) {
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, RiftborneBlockEntities.APEX_BASE.get(), (be, side) -> be.getItemHandler());
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, RiftborneBlockEntities.HAULER.get(), (be, side) -> be.getItemHandler());
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, RiftborneBlockEntities.HAULER.get(), (be, side) -> be.getFluidHandler());
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, RiftborneBlockEntities.STASIS_FIELD.get(), (be, side) -> be.getFluidHandler());
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, RiftborneBlockEntities.REPULSOR_FIELD.get(), (be, side) -> be.getFluidHandler());
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, RiftborneBlockEntities.STASIS_CORE.get(), (be, side) -> be.getFluidHandler());
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, RiftborneBlockEntities.PULSE_DRIVE.get(), (be, side) -> be.getFluidHandler());
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, RiftborneBlockEntities.CREATIVE_PULSE_DRIVE.get(), (be, side) -> be.getFluidHandler());
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, RiftborneBlockEntities.MATTER_LOOM.get(), (be, side) -> be.getItemHandler());
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, RiftborneBlockEntities.ITEM_SLIPGATE.get(), (be, side) -> be.getItemHandler());
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, RiftborneBlockEntities.ITEM_SLIPGATE.get(), (be, side) -> be.getFluidHandler());
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, RiftborneBlockEntities.FLUID_SLIPGATE.get(),
                (be, side) -> side == Direction.UP ? be.getCargoHandler() : be.getFuelHandler());
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, RiftborneBlockEntities.TETHER_WINCH.get(), (be, side) -> be.getFluidHandler());
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, RiftborneBlockEntities.PHASE_FLUID_TANK.get(), (be, side) -> be.getFluidHandler());
    }
}
