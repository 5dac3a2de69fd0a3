/*
 * Wipes client-side effect state when the player logs out or a client level unloads, so effects
 * from one level do not carry into the next. Both events share clearLevelEffects. Logging out also
 * clears the blight, anchor preview and leg capture state, which a level unload alone leaves in
 * place.
 */
package com.syneza.create_riftborne.client;

import com.syneza.create_riftborne.content.apex.ClientApexCollapse;
import com.syneza.create_riftborne.content.apex.ClientApexPulse;
import com.syneza.create_riftborne.content.apex.nexus.ClientActiveNexusBalls;
import com.syneza.create_riftborne.content.field.ClientFieldShimmers;
import com.syneza.create_riftborne.content.phase_blight.PhaseBlightClient;
import com.syneza.create_riftborne.content.phase_sticker.ClientActivePhaseStickers;
import com.syneza.create_riftborne.content.rift_dimension.ClientRiftAnomalies;
import com.syneza.create_riftborne.content.rift_engine.anchor.ClientAnchorPreview;
import com.syneza.create_riftborne.content.rift_engine.core.ClientActiveCoreOrbs;
import com.syneza.create_riftborne.content.skitter.render.SkitterLegCapture;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.event.level.LevelEvent;

/**
 * Registered automatically, and only on the client distribution.
 */
@EventBusSubscriber(modid = "create_riftborne", value = Dist.CLIENT)
public final class ClientEffectReset {
	private ClientEffectReset() {
	}

	@SubscribeEvent
	public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
		clearLevelEffects();
		PhaseBlightClient.clear();
		ClientAnchorPreview.clear();
		SkitterLegCapture.clear();
	}

	@SubscribeEvent
	public static void onLevelUnload(LevelEvent.Unload event) {
		// LevelEvent.Unload also fires for server levels, including the integrated server in
		// singleplayer. Only client levels should wipe client effects.
		if (event.getLevel().isClientSide())
			clearLevelEffects();
	}

	private static void clearLevelEffects() {
		ClientRiftAnomalies.clear();
		ClientActiveNexusBalls.clear();
		ClientActiveCoreOrbs.clear();
		ClientFieldShimmers.clear();
		ClientActivePhaseStickers.clear();
		ClientApexCollapse.clear();
		ClientApexPulse.clear();
	}
}
