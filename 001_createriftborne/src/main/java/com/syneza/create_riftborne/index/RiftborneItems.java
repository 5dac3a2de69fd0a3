/*
 * Declares every item the mod adds, all queued in one deferred item register: plain materials,
 * block items for the blocks held in RiftborneBlocks, foods, fluid buckets and items with their
 * own classes. Each static field is a DeferredItem handle that is empty until register has
 * attached ITEMS to the mod event bus and the item registry has been filled, so get() on these
 * handles must wait until after registration. Field initializers run top to bottom the first time
 * the class is touched, and each one only queues an entry. Factories that need a block, entity or
 * fluid look it up inside their lambda, so those entries must exist by the time items are built.
 */
package com.syneza.create_riftborne.index;

import com.syneza.create_riftborne.CreateRiftborne;
import com.syneza.create_riftborne.content.apex.RiftIchorChunkItem;
import com.syneza.create_riftborne.content.apex.burner.EmptyShulkerBurnerItem;
import com.syneza.create_riftborne.content.apex.burner.ShulkieItem;
import com.syneza.create_riftborne.content.apex.nexus.PrimordialHeavyCoreItem;
import com.syneza.create_riftborne.content.apex.nexus.PrimordiumItem;
import com.syneza.create_riftborne.content.phase_blight.PhasingStewItem;
import com.syneza.create_riftborne.content.rift_engine.console.RiftEngineConsoleItem;
import com.syneza.create_riftborne.content.rift_engine.remote.RiftEngineRemoteItem;
import com.syneza.create_riftborne.content.skitter.PackedSkitterItem;

import javax.annotation.Nullable;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * All items of the mod: simple materials, block items and the special items.
 */
@SuppressWarnings("unused")
public final class RiftborneItems {

	/**
	 * Every field below adds its entry to this register while the class initializes. Nothing
	 * reaches the game registry until register passes it to the event bus, so the class must be
	 * loaded and register called before registration starts.
	 */
	public static final DeferredRegister.Items ITEMS =
			DeferredRegister.createItems("create_riftborne");

	/**
	 * Holds only static handles and is never instantiated.
	 */
	private RiftborneItems() {}

	/**
	 * registerSimpleItem builds a plain Item with default properties, so these materials stack to
	 * 64 and have no behaviour of their own.
	 */
	public static final DeferredItem<Item> RAW_NOCTITE =
			ITEMS.registerSimpleItem("raw_noctite");
	public static final DeferredItem<Item> UNSTABLE_NOCTITE_INGOT =
			ITEMS.registerSimpleItem("unstable_noctite_ingot");
	public static final DeferredItem<Item> NOCTITE_INGOT =
			ITEMS.registerSimpleItem("noctite_ingot");
	public static final DeferredItem<Item> NOCTITE_NUGGET =
			ITEMS.registerSimpleItem("noctite_nugget");
	public static final DeferredItem<Item> CORRUPTED_SHARD =
			ITEMS.registerSimpleItem("corrupted_shard");
	public static final DeferredItem<Item> RESONANCE_COIL =
			ITEMS.registerSimpleItem("resonance_coil");
	public static final DeferredItem<Item> SPATIAL_LENS =
			ITEMS.registerSimpleItem("spatial_lens");
	public static final DeferredItem<Item> PHASE_CATALYST =
			ITEMS.registerSimpleItem("phase_catalyst");

	/**
	 * registerItem passes the given properties to the factory; with Item::new the only difference
	 * from a simple item is the EPIC rarity, which colours the name.
	 */
	public static final DeferredItem<Item> RIFT_HEART = ITEMS.registerItem("rift_heart",
			Item::new, new Item.Properties().rarity(Rarity.EPIC));

	// Dev-only tuning tools. Registered only when CreateRiftborne.DEV_TOOLS is true;
	// otherwise these fields are null.
	@Nullable
	public static final DeferredItem<Item> DEBUG_TUNER =
			CreateRiftborne.DEV_TOOLS ? ITEMS.registerItem("debug_tuner", Item::new,
					new Item.Properties().component(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true)) : null;
	/**
	 * Both tuner fields are final and set once while the class initializes, so the DEV_TOOLS value
	 * at that moment decides for the whole run; setting it later registers nothing.
	 * ENCHANTMENT_GLINT_OVERRIDE set to true makes the item shine without any enchantment.
	 */
	@Nullable
	public static final DeferredItem<Item> SHADER_TUNER =
			CreateRiftborne.DEV_TOOLS ? ITEMS.registerItem("shader_tuner", Item::new,
					new Item.Properties().component(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true)) : null;

	/** See {@link PhasingStewItem}. */
	public static final DeferredItem<Item> PHASING_STEW =
			ITEMS.registerItem("phasing_stew", PhasingStewItem::new,
					new Item.Properties().stacksTo(1).food(PhasingStewItem.FOOD));

	/**
	 * registerSimpleBlockItem builds a BlockItem for the block holder with default properties,
	 * under the same name as the block, and resolves the block only when items are registered.
	 */
	public static final DeferredItem<BlockItem> NOCTURNAL_END_STONE_NOCTITE_ORE =
			ITEMS.registerSimpleBlockItem("nocturnal_end_stone_noctite_ore",
					RiftborneBlocks.NOCTURNAL_END_STONE_NOCTITE_ORE);
	public static final DeferredItem<BlockItem> NOCTURNAL_END_STONE =
			ITEMS.registerSimpleBlockItem("nocturnal_end_stone", RiftborneBlocks.NOCTURNAL_END_STONE);
	public static final DeferredItem<BlockItem> DIURNAL_END_STONE =
			ITEMS.registerSimpleBlockItem("diurnal_end_stone", RiftborneBlocks.DIURNAL_END_STONE);
	public static final DeferredItem<BlockItem> DIURNAL_END_STONE_SPIKES =
			ITEMS.registerSimpleBlockItem("diurnal_end_stone_spikes", RiftborneBlocks.DIURNAL_END_STONE_SPIKES);
	public static final DeferredItem<BlockItem> DIURNAL_END_STONE_BRICKS =
			ITEMS.registerSimpleBlockItem("diurnal_end_stone_bricks", RiftborneBlocks.DIURNAL_END_STONE_BRICKS);
	/**
	 * Stairs, slabs and walls use the same plain BlockItem; their placement shape comes entirely
	 * from the block, not the item.
	 */
	public static final DeferredItem<BlockItem> DIURNAL_END_STONE_BRICK_STAIRS =
			ITEMS.registerSimpleBlockItem("diurnal_end_stone_brick_stairs", RiftborneBlocks.DIURNAL_END_STONE_BRICK_STAIRS);
	public static final DeferredItem<BlockItem> DIURNAL_END_STONE_BRICK_SLAB =
			ITEMS.registerSimpleBlockItem("diurnal_end_stone_brick_slab", RiftborneBlocks.DIURNAL_END_STONE_BRICK_SLAB);
	public static final DeferredItem<BlockItem> DIURNAL_END_STONE_BRICK_WALL =
			ITEMS.registerSimpleBlockItem("diurnal_end_stone_brick_wall", RiftborneBlocks.DIURNAL_END_STONE_BRICK_WALL);
	public static final DeferredItem<BlockItem> NOCTURNAL_END_STONE_BRICKS =
			ITEMS.registerSimpleBlockItem("nocturnal_end_stone_bricks", RiftborneBlocks.NOCTURNAL_END_STONE_BRICKS);
	public static final DeferredItem<BlockItem> NOCTURNAL_END_STONE_BRICK_STAIRS =
			ITEMS.registerSimpleBlockItem("nocturnal_end_stone_brick_stairs", RiftborneBlocks.NOCTURNAL_END_STONE_BRICK_STAIRS);
	public static final DeferredItem<BlockItem> NOCTURNAL_END_STONE_BRICK_SLAB =
			ITEMS.registerSimpleBlockItem("nocturnal_end_stone_brick_slab", RiftborneBlocks.NOCTURNAL_END_STONE_BRICK_SLAB);
	public static final DeferredItem<BlockItem> NOCTURNAL_END_STONE_BRICK_WALL =
			ITEMS.registerSimpleBlockItem("nocturnal_end_stone_brick_wall", RiftborneBlocks.NOCTURNAL_END_STONE_BRICK_WALL);
	public static final DeferredItem<BlockItem> CHISELED_DIURNAL_END_STONE_BRICKS =
			ITEMS.registerSimpleBlockItem("chiseled_diurnal_end_stone_bricks", RiftborneBlocks.CHISELED_DIURNAL_END_STONE_BRICKS);
	public static final DeferredItem<BlockItem> CHISELED_NOCTURNAL_END_STONE_BRICKS =
			ITEMS.registerSimpleBlockItem("chiseled_nocturnal_end_stone_bricks", RiftborneBlocks.CHISELED_NOCTURNAL_END_STONE_BRICKS);

	/**
	 * The casing, like every block item here, takes its id from the string given, which matches
	 * the block's id.
	 */
	public static final DeferredItem<BlockItem> NOCTITE_CASING =
			ITEMS.registerSimpleBlockItem("noctite_casing", RiftborneBlocks.NOCTITE_CASING);

	public static final DeferredItem<BlockItem> RIFT_ANCHOR =
			ITEMS.registerSimpleBlockItem("rift_anchor", RiftborneBlocks.RIFT_ANCHOR);
	/**
	 * Creative variants are registered exactly like the survival blocks, with no rarity or stack
	 * limit of their own.
	 */
	public static final DeferredItem<BlockItem> CREATIVE_RIFT_ANCHOR =
			ITEMS.registerSimpleBlockItem("creative_rift_anchor", RiftborneBlocks.CREATIVE_RIFT_ANCHOR);
	public static final DeferredItem<BlockItem> STASIS_CORE =
			ITEMS.registerSimpleBlockItem("stasis_core", RiftborneBlocks.STASIS_CORE);
	public static final DeferredItem<BlockItem> STASIS_FIELD =
			ITEMS.registerSimpleBlockItem("stasis_field", RiftborneBlocks.STASIS_FIELD);
	public static final DeferredItem<BlockItem> REPULSOR_FIELD =
			ITEMS.registerSimpleBlockItem("repulsor_field", RiftborneBlocks.REPULSOR_FIELD);
	public static final DeferredItem<BlockItem> TETHER_WINCH =
			ITEMS.registerSimpleBlockItem("tether_winch", RiftborneBlocks.TETHER_WINCH);
	public static final DeferredItem<BlockItem> PHASE_JELLY =
			ITEMS.registerSimpleBlockItem("phase_jelly", RiftborneBlocks.PHASE_JELLY);
	public static final DeferredItem<BlockItem> PULSE_DRIVE =
			ITEMS.registerSimpleBlockItem("pulse_drive", RiftborneBlocks.PULSE_DRIVE);
	public static final DeferredItem<BlockItem> CREATIVE_PULSE_DRIVE =
			ITEMS.registerSimpleBlockItem("creative_pulse_drive", RiftborneBlocks.CREATIVE_PULSE_DRIVE);
	public static final DeferredItem<BlockItem> HAULER =
			ITEMS.registerSimpleBlockItem("hauler", RiftborneBlocks.HAULER);
	public static final DeferredItem<BlockItem> MATTER_LOOM =
			ITEMS.registerSimpleBlockItem("matter_loom", RiftborneBlocks.MATTER_LOOM);
	public static final DeferredItem<BlockItem> ITEM_SLIPGATE =
			ITEMS.registerSimpleBlockItem("item_slipgate", RiftborneBlocks.ITEM_SLIPGATE);
	public static final DeferredItem<BlockItem> FLUID_SLIPGATE =
			ITEMS.registerSimpleBlockItem("fluid_slipgate", RiftborneBlocks.FLUID_SLIPGATE);
	public static final DeferredItem<BlockItem> PHASE_STICKER =
			ITEMS.registerSimpleBlockItem("phase_sticker", RiftborneBlocks.PHASE_STICKER);

	// ── Apex ───────────────────────────────────────────────────────────────────
	public static final DeferredItem<BlockItem> APEX_BASE =
			ITEMS.registerSimpleBlockItem("apex_base", RiftborneBlocks.APEX_BASE);
	public static final DeferredItem<BlockItem> APEX_TAP =
			ITEMS.registerSimpleBlockItem("apex_tap", RiftborneBlocks.APEX_TAP);
	public static final DeferredItem<BlockItem> APEX_GLASS =
			ITEMS.registerSimpleBlockItem("apex_glass", RiftborneBlocks.APEX_GLASS);
	public static final DeferredItem<BlockItem> ANOMALY_MANIPULATOR =
			ITEMS.registerSimpleBlockItem("anomaly_manipulator", RiftborneBlocks.ANOMALY_MANIPULATOR);
	/**
	 * The nexus is a plain block item, while the heavy core just below needs its own item class.
	 */
	public static final DeferredItem<BlockItem> APEX_NEXUS =
			ITEMS.registerSimpleBlockItem("apex_nexus", RiftborneBlocks.APEX_NEXUS);
	/**
	 * The item class takes the Block itself, so get() on the block holder runs inside the factory
	 * lambda, which is only called while items are registered and blocks already exist; calling it
	 * in the field initializer would fail during class loading.
	 */
	public static final DeferredItem<PrimordialHeavyCoreItem> PRIMORDIAL_HEAVY_CORE =
			ITEMS.registerItem("primordial_heavy_core",
					props -> new PrimordialHeavyCoreItem(RiftborneBlocks.PRIMORDIAL_HEAVY_CORE.get(), props),
					new Item.Properties());

	// ── Shulker Burner ─────────────────────────────────────────────────────────
	public static final DeferredItem<BlockItem> SHULKER_BURNER =
			ITEMS.registerSimpleBlockItem("shulker_burner", RiftborneBlocks.SHULKER_BURNER);
	/** Item form of the empty burner block. */
	public static final DeferredItem<EmptyShulkerBurnerItem> EMPTY_SHULKER_BURNER =
			ITEMS.registerItem("empty_shulker_burner",
					props -> new EmptyShulkerBurnerItem(RiftborneBlocks.EMPTY_SHULKER_BURNER.get(), props),
					new Item.Properties());
	/**
	 * Plain items with default properties, grouped with the burner entries.
	 */
	public static final DeferredItem<Item> SHULKER_CAKE_BASE = ITEMS.registerSimpleItem("shulker_cake_base");
	public static final DeferredItem<Item> SHULKER_CAKE = ITEMS.registerSimpleItem("shulker_cake");
	/** Always-edible food. See {@link com.syneza.create_riftborne.content.apex.burner.ShulkieItem}. */
	public static final DeferredItem<Item> SHULKIE = ITEMS.registerItem("shulkie", ShulkieItem::new,
			new Item.Properties().food(new FoodProperties.Builder().nutrition(2).saturationModifier(0.1f)
					.alwaysEdible().build()));

	/** See {@link PackedSkitterItem}. */
	public static final DeferredItem<PackedSkitterItem> PACKED_SKITTER =
			ITEMS.registerItem("packed_skitter", PackedSkitterItem::new, new Item.Properties().stacksTo(1));

	/**
	 * DeferredSpawnEggItem takes the entity holder, not the entity type, so the type is looked up
	 * later rather than while items register. Both colour arguments are 0xFFFFFF, so the base and
	 * spot layers of the egg get the same tint.
	 */
	public static final DeferredItem<DeferredSpawnEggItem> CORRUPTED_ENDERMAN_SPAWN_EGG =
			ITEMS.registerItem("corrupted_enderman_spawn_egg",
					props -> new DeferredSpawnEggItem(RiftborneEntities.CORRUPTED_ENDERMAN, 0xFFFFFF, 0xFFFFFF, props),
					new Item.Properties());

	// ── Rift Engine multiblock ─────────────────────────────────────────────────
	public static final DeferredItem<BlockItem> RIFT_ENGINE_BASE =
			ITEMS.registerSimpleBlockItem("rift_engine_base", RiftborneBlocks.RIFT_ENGINE_BASE);
	/**
	 * Multiblock parts are plain block items; the multiblock itself is assembled by the blocks,
	 * not by these items.
	 */
	public static final DeferredItem<BlockItem> RIFT_ENGINE_CORE =
			ITEMS.registerSimpleBlockItem("rift_engine_core", RiftborneBlocks.RIFT_ENGINE_CORE);
	public static final DeferredItem<BlockItem> RIFT_ENGINE_STABILIZER =
			ITEMS.registerSimpleBlockItem("rift_engine_stabilizer", RiftborneBlocks.RIFT_ENGINE_STABILIZER);
	public static final DeferredItem<BlockItem> PHASE_FLUID_TANK =
			ITEMS.registerSimpleBlockItem("phase_fluid_tank", RiftborneBlocks.PHASE_FLUID_TANK);
	/**
	 * Like the heavy core and empty burner, the console item needs the Block instance, so its
	 * get() is deferred into the factory lambda.
	 */
	public static final DeferredItem<RiftEngineConsoleItem> RIFT_ENGINE_CONSOLE =
			ITEMS.registerItem("rift_engine_console",
					props -> new RiftEngineConsoleItem(RiftborneBlocks.RIFT_ENGINE_CONSOLE.get(), props),
					new Item.Properties());
	/**
	 * The remote has no block; RiftEngineRemoteItem::new receives the properties, which limit it
	 * to one per stack.
	 */
	public static final DeferredItem<RiftEngineRemoteItem> RIFT_ENGINE_REMOTE =
			ITEMS.registerItem("rift_engine_remote", RiftEngineRemoteItem::new,
					new Item.Properties().stacksTo(1));

	// Buckets for the two phase fluids; an empty bucket is left behind in crafting.
	public static final DeferredItem<BucketItem> UNSTABLE_PHASE_SLURRY_BUCKET =
			ITEMS.registerItem("unstable_phase_slurry_bucket",
					props -> new BucketItem(RiftborneFluids.UNSTABLE_PHASE_SLURRY.get(), props),
					new Item.Properties().craftRemainder(Items.BUCKET).stacksTo(1));
	/**
	 * BucketItem needs the Fluid itself, so the fluid holder is read inside the lambda at
	 * registration time. Like a vanilla filled bucket it stacks to one, and craftRemainder gives
	 * back an empty bucket.
	 */
	public static final DeferredItem<BucketItem> STABILIZED_PHASE_FLUID_BUCKET =
			ITEMS.registerItem("stabilized_phase_fluid_bucket",
					props -> new BucketItem(RiftborneFluids.STABILIZED_PHASE_FLUID.get(), props),
					new Item.Properties().craftRemainder(Items.BUCKET).stacksTo(1));

	/** See {@link RiftIchorChunkItem}. */
	public static final DeferredItem<RiftIchorChunkItem> RIFT_ICHOR_CHUNK =
			ITEMS.registerItem("rift_ichor_chunk", RiftIchorChunkItem::new, new Item.Properties());

	/** Epic-rarity material — see {@link PrimordiumItem}. */
	public static final DeferredItem<PrimordiumItem> PRIMORDIUM =
			ITEMS.registerItem("primordium", PrimordiumItem::new,
					new Item.Properties().rarity(Rarity.EPIC));

	/**
	 * Call once while the mod is being constructed, with the mod event bus. Calling it also loads
	 * this class, which runs every field initializer above and queues all entries before the
	 * register subscribes to the registry event.
	 */
	public static void register(IEventBus modEventBus) {
		ITEMS.register(modEventBus);
	}
}
