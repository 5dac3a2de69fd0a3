/*
 * Attaches every Ponder scene to the items it explains. register wraps the ResourceLocation-keyed
 * helper so mod items can be passed as DeferredHolder registry entries. For each item group, it
 * names each storyboard and the scene-class method that scripts it. Several scenes are registered
 * under more than one group, so an item can show scenes first listed for another item, and the
 * chain order sets the order of scenes for that item.
 */
package com.syneza.create_riftborne.ponder;

import com.syneza.create_riftborne.index.RiftborneItems;
import com.syneza.create_riftborne.ponder.scenes.ApexScenes;
import com.syneza.create_riftborne.ponder.scenes.CorruptedShardScenes;
import com.syneza.create_riftborne.ponder.scenes.FieldScenes;
import com.syneza.create_riftborne.ponder.scenes.HaulerScenes;
import com.syneza.create_riftborne.ponder.scenes.NexusScenes;
import com.syneza.create_riftborne.ponder.scenes.PhaseJellyScenes;
import com.syneza.create_riftborne.ponder.scenes.RiftEngineScenes;
import com.syneza.create_riftborne.ponder.scenes.ShipEquipmentScenes;
import com.syneza.create_riftborne.ponder.scenes.SlipgateScenes;
import com.syneza.create_riftborne.ponder.scenes.TetherWinchScenes;

import net.createmod.ponder.api.registration.PonderSceneRegistrationHelper;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.registries.DeferredHolder;

/** Master registration for all Create: Riftborne Ponder scenes, keyed off the item registry. */
public final class RiftbornePonderScenes {

    private RiftbornePonderScenes() {
    }

    /**
     * Called from RiftbornePonderPlugin.registerScenes. In each addStoryBoard, the first string
     * names the schematic the scene loads and the method reference scripts it. In the first chain
     * all six frame blocks share one seven-scene sequence, so opening Ponder on the tank, say,
     * starts at riftEngine; five of those scenes reuse the rift_engine_ship schematic.
     */
    public static void register(PonderSceneRegistrationHelper<ResourceLocation> helper) {

        // withKeyFunction maps each DeferredHolder to its registry id through getId, so the chains
        // below pass the holders themselves instead of building ResourceLocations by hand.
        PonderSceneRegistrationHelper<DeferredHolder<?, ?>> HELPER =
                helper.withKeyFunction(DeferredHolder::getId);

        // Rift Engine Ship — frame components -> operate -> remote -> core -> reinforce -> jumps -> automate.
        HELPER.forComponents(
                        RiftborneItems.RIFT_ENGINE_BASE,
                        RiftborneItems.NOCTITE_CASING,
                        RiftborneItems.RIFT_ENGINE_CONSOLE,
                        RiftborneItems.RIFT_ENGINE_STABILIZER,
                        RiftborneItems.RIFT_ENGINE_CORE,
                        RiftborneItems.PHASE_FLUID_TANK)
                .addStoryBoard("rift_engine_ship", RiftEngineScenes::riftEngine)
                .addStoryBoard("rift_engine_ship", RiftEngineScenes::operateEngine)
                .addStoryBoard("rift_engine_ship_remote", RiftEngineScenes::remoteControl)
                .addStoryBoard("rift_engine_ship", RiftEngineScenes::coreTemperature)
                .addStoryBoard("rift_engine_ship", RiftEngineScenes::reinforceEngine)
                .addStoryBoard("rift_engine_ship", RiftEngineScenes::interdimensionalJumps)
                .addStoryBoard("rift_engine_ship_automate", RiftEngineScenes::automateEngine);

        // The remote gets only the remote-control scene, the same schematic and method already
        // listed third in the frame chain.
        HELPER.forComponents(RiftborneItems.RIFT_ENGINE_REMOTE)
                .addStoryBoard("rift_engine_ship_remote", RiftEngineScenes::remoteControl);

        HELPER.forComponents(
                        RiftborneItems.RIFT_ANCHOR,
                        RiftborneItems.CREATIVE_RIFT_ANCHOR)
                .addStoryBoard("rift_anchor", RiftEngineScenes::riftAnchor);

        // Ship equipment.
        HELPER.forComponents(RiftborneItems.STASIS_CORE)
                .addStoryBoard("stasis_core", ShipEquipmentScenes::stasisCore);

        HELPER.forComponents(RiftborneItems.STASIS_FIELD)
                .addStoryBoard("stasis_field", FieldScenes::stasisField);

        HELPER.forComponents(RiftborneItems.REPULSOR_FIELD)
                .addStoryBoard("repulsor_field", FieldScenes::repulsorField);

        // Regular and creative pulse drives share one scene, as the two anchors do above.
        HELPER.forComponents(
                        RiftborneItems.PULSE_DRIVE,
                        RiftborneItems.CREATIVE_PULSE_DRIVE)
                .addStoryBoard("pulse_drive", ShipEquipmentScenes::pulseDrive);

        // Item and fluid slipgates each get their own schematic and SlipgateScenes method rather
        // than sharing one scene.
        HELPER.forComponents(RiftborneItems.ITEM_SLIPGATE)
                .addStoryBoard("item_slipgate", SlipgateScenes::itemSlipgate);

        HELPER.forComponents(RiftborneItems.FLUID_SLIPGATE)
                .addStoryBoard("fluid_slipgate", SlipgateScenes::fluidSlipgate);

        HELPER.forComponents(RiftborneItems.TETHER_WINCH)
                .addStoryBoard("tether_winch", TetherWinchScenes::tetherWinch);

        // Phase Jelly — the material, then how it behaves on ships.
        HELPER.forComponents(
                        RiftborneItems.PHASE_JELLY,
                        RiftborneItems.STABILIZED_PHASE_FLUID_BUCKET)
                .addStoryBoard("phase_jelly", PhaseJellyScenes::phaseJelly);

        // PHASE_JELLY appears in two groups, so it shows both phaseJelly and phaseJellyShips,
        // while the stabilized fluid bucket shows only phaseJelly.
        HELPER.forComponents(RiftborneItems.PHASE_JELLY)
                .addStoryBoard("phase_jelly_ships", PhaseJellyScenes::phaseJellyShips);

        HELPER.forComponents(RiftborneItems.CORRUPTED_SHARD, RiftborneItems.DIURNAL_END_STONE)
                .addStoryBoard("corrupted_shard", CorruptedShardScenes::corruptedShard);

        HELPER.forComponents(RiftborneItems.HAULER)
                .addStoryBoard("hauler", HaulerScenes::hauler);

        HELPER.forComponents(RiftborneItems.PHASE_STICKER)
                .addStoryBoard("phase_sticker", ShipEquipmentScenes::phaseSticker);

        // The empty and filled shulker burners get separate scenes; the shulker cake is grouped
        // with the filled one.
        HELPER.forComponents(RiftborneItems.EMPTY_SHULKER_BURNER)
                .addStoryBoard("empty_shulker_burner", ApexScenes::emptyShulkerBurner);

        HELPER.forComponents(
                        RiftborneItems.SHULKER_BURNER,
                        RiftborneItems.SHULKER_CAKE)
                .addStoryBoard("shulker_burner", ApexScenes::shulkerBurner);

        // The Apex frame blocks see build, fuel and output, all from the apex_base schematic, with
        // the tier-two scene last.
        HELPER.forComponents(
                        RiftborneItems.APEX_BASE,
                        RiftborneItems.APEX_TAP,
                        RiftborneItems.APEX_GLASS)
                .addStoryBoard("apex_base", ApexScenes::apexBuild)
                .addStoryBoard("apex_base", ApexScenes::apexFuel)
                .addStoryBoard("apex_base", ApexScenes::apexOutput)
                .addStoryBoard("apex_base_tier2", ApexScenes::apexTier2);

        // The same four Apex scenes in a different order, so the manipulator and ichor chunk open
        // on apexTier2 before the basic build, fuel and output scenes.
        HELPER.forComponents(
                        RiftborneItems.ANOMALY_MANIPULATOR,
                        RiftborneItems.RIFT_ICHOR_CHUNK)
                .addStoryBoard("apex_base_tier2", ApexScenes::apexTier2)
                .addStoryBoard("apex_base", ApexScenes::apexBuild)
                .addStoryBoard("apex_base", ApexScenes::apexFuel)
                .addStoryBoard("apex_base", ApexScenes::apexOutput);

        // The Nexus block goes through build, genesis and ascension in that order, each with its
        // own schematic.
        HELPER.forComponents(RiftborneItems.APEX_NEXUS)
                .addStoryBoard("nexus_build", NexusScenes::nexusBuild)
                .addStoryBoard("nexus_genesis", NexusScenes::nexusGenesis)
                .addStoryBoard("nexus_ascension", NexusScenes::nexusAscension);

        // Primordium reuses the three Nexus scenes but starts at nexusGenesis, then shows build
        // and ascension.
        HELPER.forComponents(RiftborneItems.PRIMORDIUM)
                .addStoryBoard("nexus_genesis", NexusScenes::nexusGenesis)
                .addStoryBoard("nexus_build", NexusScenes::nexusBuild)
                .addStoryBoard("nexus_ascension", NexusScenes::nexusAscension);
    }
}
