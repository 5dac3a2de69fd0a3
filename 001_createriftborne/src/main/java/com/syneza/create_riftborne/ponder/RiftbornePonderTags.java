/*
 * Defines the Riftborne Ponder tag pages and fills them, along with several of Create's own Ponder
 * tags, with mod items. The five ResourceLocation constants are the tag ids. register first sets
 * up each id as an index page with an icon item, title and description through the plain helper.
 * It then uses a DeferredHolder-keyed wrapper to add items to those tags and to Create's tags. An
 * item can belong to several tags, so it is listed under each one.
 */
package com.syneza.create_riftborne.ponder;

import com.syneza.create_riftborne.index.RiftborneItems;
import com.simibubi.create.infrastructure.ponder.AllCreatePonderTags;

import net.createmod.ponder.api.registration.PonderTagRegistrationHelper;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.registries.DeferredHolder;

/**
 * Ponder tag pages for the Ponder index, and the items listed under each tag.
 */
public final class RiftbornePonderTags {

    /**
     * Tag ids in the create_riftborne namespace; the same constant is passed both to registerTag
     * and to addToTag, which is what ties a page to its item list.
     */
    public static final ResourceLocation RIFT_ENGINE = loc("rift_engine");
    public static final ResourceLocation SLIPGATES = loc("slipgates");
    public static final ResourceLocation FIELDS = loc("fields");
    public static final ResourceLocation SHIP_EQUIPMENT = loc("ship_equipment");
    public static final ResourceLocation APEX = loc("apex");

    private RiftbornePonderTags() {
    }

    /**
     * Builds every tag id in the create_riftborne namespace, e.g. loc("fields") gives
     * create_riftborne:fields.
     */
    private static ResourceLocation loc(String id) {
        return ResourceLocation.fromNamespaceAndPath("create_riftborne", id);
    }

    /**
     * Called from RiftbornePonderPlugin.registerTags with Ponder's ResourceLocation-keyed helper;
     * pages are defined first, then membership is filled in.
     */
    public static void register(PonderTagRegistrationHelper<ResourceLocation> helper) {

        // Wraps the helper so addToTag chains can take DeferredHolder items directly, keying each
        // by getId; the page definitions still use the plain helper because they pass
        // ResourceLocation ids and an ItemLike.
        PonderTagRegistrationHelper<DeferredHolder<?, ?>> HELPER =
                helper.withKeyFunction(DeferredHolder::getId);

        // Index tag pages, each with an item as its icon.
        helper.registerTag(RIFT_ENGINE)
                .addToIndex()
                .item(RiftborneItems.RIFT_ENGINE_BASE.get(), true, false)
                .title("Rift Engine")
                .description("Everything that builds, fuels and steers a Rift Engine")
                .register();

        // Like the Rift Engine page above, each page is added to the index and takes its icon from
        // one of its own items via get(), which needs that item registered by the time register
        // runs.
        helper.registerTag(SLIPGATES)
                .addToIndex()
                .item(RiftborneItems.ITEM_SLIPGATE.get(), true, false)
                .title("Slipgates")
                .description("Gates that teleport items and fluids to a linked gate on the same frequency")
                .register();

        helper.registerTag(FIELDS)
                .addToIndex()
                .item(RiftborneItems.STASIS_FIELD.get(), true, false)
                .title("Fields")
                .description("Blocks that project a field to trap ships or push things away")
                .register();

        helper.registerTag(SHIP_EQUIPMENT)
                .addToIndex()
                .item(RiftborneItems.PULSE_DRIVE.get(), true, false)
                .title("Ship Equipment")
                .description("Blocks that keep a ship hovering, dashing or held in place")
                .register();

        helper.registerTag(APEX)
                .addToIndex()
                .item(RiftborneItems.APEX_BASE.get(), true, false)
                .title("A.P.E.X. Corp.")
                .description("The A.P.E.X. Unit, the Nexus and everything around them")
                .register();

        // Items in each tag.
        HELPER.addToTag(RIFT_ENGINE)
                .add(RiftborneItems.RIFT_ENGINE_BASE)
                .add(RiftborneItems.NOCTITE_CASING)
                .add(RiftborneItems.RIFT_ENGINE_CORE)
                .add(RiftborneItems.RIFT_ENGINE_STABILIZER)
                .add(RiftborneItems.PHASE_FLUID_TANK)
                .add(RiftborneItems.RIFT_ENGINE_CONSOLE)
                .add(RiftborneItems.RIFT_ENGINE_REMOTE)
                .add(RiftborneItems.RIFT_ANCHOR)
                .add(RiftborneItems.CREATIVE_RIFT_ANCHOR);

        HELPER.addToTag(SLIPGATES)
                .add(RiftborneItems.ITEM_SLIPGATE)
                .add(RiftborneItems.FLUID_SLIPGATE);

        HELPER.addToTag(FIELDS)
                .add(RiftborneItems.STASIS_FIELD)
                .add(RiftborneItems.REPULSOR_FIELD);

        HELPER.addToTag(SHIP_EQUIPMENT)
                .add(RiftborneItems.STASIS_CORE)
                .add(RiftborneItems.PULSE_DRIVE)
                .add(RiftborneItems.CREATIVE_PULSE_DRIVE)
                .add(RiftborneItems.PHASE_STICKER);

        // APEX also gathers the burners, shulker cake, ichor chunk and primordium, the same ten
        // items the Apex and Nexus scenes are registered for.
        HELPER.addToTag(APEX)
                .add(RiftborneItems.APEX_BASE)
                .add(RiftborneItems.APEX_TAP)
                .add(RiftborneItems.APEX_GLASS)
                .add(RiftborneItems.ANOMALY_MANIPULATOR)
                .add(RiftborneItems.APEX_NEXUS)
                .add(RiftborneItems.EMPTY_SHULKER_BURNER)
                .add(RiftborneItems.SHULKER_BURNER)
                .add(RiftborneItems.SHULKER_CAKE)
                .add(RiftborneItems.RIFT_ICHOR_CHUNK)
                .add(RiftborneItems.PRIMORDIUM);

        // Create's own index tags we reuse.
        HELPER.addToTag(AllCreatePonderTags.KINETIC_APPLIANCES)
                .add(RiftborneItems.RIFT_ENGINE_CORE)
                .add(RiftborneItems.RIFT_ENGINE_STABILIZER)
                .add(RiftborneItems.RIFT_ANCHOR)
                .add(RiftborneItems.ITEM_SLIPGATE)
                .add(RiftborneItems.FLUID_SLIPGATE)
                .add(RiftborneItems.TETHER_WINCH)
                .add(RiftborneItems.STASIS_CORE)
                .add(RiftborneItems.STASIS_FIELD)
                .add(RiftborneItems.REPULSOR_FIELD)
                .add(RiftborneItems.HAULER);

        // Only APEX_TAP goes under Create's kinetic sources, while the core, stabilizer and other
        // machines went under kinetic appliances above; items can sit in several of Create's tags,
        // e.g. RIFT_ENGINE_CORE is also under ARM_TARGETS and DISPLAY_SOURCES.
        HELPER.addToTag(AllCreatePonderTags.KINETIC_SOURCES)
                .add(RiftborneItems.APEX_TAP);


        HELPER.addToTag(AllCreatePonderTags.FLUIDS)
                .add(RiftborneItems.PHASE_FLUID_TANK)
                .add(RiftborneItems.FLUID_SLIPGATE);


        HELPER.addToTag(AllCreatePonderTags.LOGISTICS)
                .add(RiftborneItems.ITEM_SLIPGATE)
                .add(RiftborneItems.HAULER);

        // Only the two creative variants are listed under Create's creative tag; their regular
        // counterparts are not.
        HELPER.addToTag(AllCreatePonderTags.CREATIVE)
                .add(RiftborneItems.CREATIVE_RIFT_ANCHOR)
                .add(RiftborneItems.CREATIVE_PULSE_DRIVE);

        HELPER.addToTag(AllCreatePonderTags.ARM_TARGETS)
                .add(RiftborneItems.RIFT_ENGINE_CORE)
                .add(RiftborneItems.ITEM_SLIPGATE)
                .add(RiftborneItems.SHULKER_BURNER);


        // DISPLAY_SOURCES is the longest Create tag here, covering the frame parts, the stasis
        // core, the Apex base and the Nexus.
        HELPER.addToTag(AllCreatePonderTags.DISPLAY_SOURCES)
                .add(RiftborneItems.RIFT_ENGINE_BASE)
                .add(RiftborneItems.RIFT_ENGINE_CORE)
                .add(RiftborneItems.RIFT_ENGINE_STABILIZER)
                .add(RiftborneItems.RIFT_ENGINE_CONSOLE)
                .add(RiftborneItems.PHASE_FLUID_TANK)
                .add(RiftborneItems.STASIS_CORE)
                .add(RiftborneItems.APEX_BASE)
                .add(RiftborneItems.APEX_NEXUS);
    }
}
