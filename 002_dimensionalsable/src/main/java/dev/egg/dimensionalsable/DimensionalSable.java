/*
 * Mod entry point: the constructor hooks command registration onto the game bus, and a nested
 * subscriber restores the single shared occupancy container when a server starts and writes it
 * back on every level save. Both handlers reach the storage by casting the server to an accessor
 * interface.
 */
package dev.egg.dimensionalsable;

import com.mojang.logging.LogUtils;

import dev.egg.dimensionalsable.storage.MinecraftServerAccessor;

import java.util.Objects;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;

import org.slf4j.Logger;

@Mod(DimensionalSable.MODID)
public class DimensionalSable {
	public static final String MODID = "dimensional_sable"; // Define mod id in a common place for everything to reference
	public static final Logger LOGGER = LogUtils.getLogger(); // Directly reference a slf4j logger

	public DimensionalSable(IEventBus modEventBus, ModContainer modContainer) {
		IEventBus neoBus = NeoForge.EVENT_BUS;
		// Added to the game-wide NeoForge bus rather than modEventBus; the event type is taken
		// from the signature of Commands.registerCommands.
		neoBus.addListener(Commands::registerCommands);
	}

	@EventBusSubscriber(modid = MODID)
	public static class CommonModEvents {
		@SubscribeEvent
		public static void serverStart(ServerStartingEvent event) {
			LOGGER.info("Loading Shared Occupancy Data");
			((MinecraftServerAccessor) event.getServer())
					.dimensionalsable$getSharedOccupancyDataStorage()
					.load(SharedOccupancyContainer.INSTANCE);
		}

		@SubscribeEvent
		public static void levelSave(LevelEvent.Save event) {
			LOGGER.info("Saving Shared Occupancy Data");
			((MinecraftServerAccessor) Objects.requireNonNull(event.getLevel().getServer()))
					.dimensionalsable$getSharedOccupancyDataStorage()
					.save(SharedOccupancyContainer.INSTANCE);
		}
	}
}
