/*
 * Gives each tunable block type an on-screen tuning panel, driven by mouse input. Each instance
 * pairs a block class with a list of TuningOption values and a save callback, and acts both as a
 * HUD layer and as a handler for scroll and right-click events. While active() holds, scrolling
 * moves the selected index and right-clicking the block nudges the selected option up or down,
 * then runs save. render draws the title and one formatted line per option. The selected index
 * belongs to each instance, so every tuner keeps its own cursor.
 */
package com.syneza.create_riftborne.client;

import com.syneza.create_riftborne.content.apex.ApexBaseBlock;
import com.syneza.create_riftborne.content.apex.ApexTuning;
import com.syneza.create_riftborne.content.phase_sticker.PhaseStickerBlock;
import com.syneza.create_riftborne.content.phase_sticker.PhaseStickerTuning;
import com.syneza.create_riftborne.content.rift_engine.base.RiftEngineBaseBlock;
import com.syneza.create_riftborne.content.rift_engine.base.RiftEngineBaseTuning;
import com.syneza.create_riftborne.content.rift_engine.stabilizer.RiftEngineStabilizerBlock;
import com.syneza.create_riftborne.content.rift_engine.stabilizer.StabilizerGaugeTuning;
import com.syneza.create_riftborne.content.skitter.StickLook;
import com.syneza.create_riftborne.content.stasis_core.StasisCoreBlock;
import com.syneza.create_riftborne.content.stasis_core.StasisCoreTuning;
import com.syneza.create_riftborne.content.tether_winch.TetherWinchBlock;
import com.syneza.create_riftborne.content.tether_winch.TetherWinchTuning;
import com.syneza.create_riftborne.util.TuningOption;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public final class BlockTuner implements LayeredDraw.Layer {

	// Each block tuner is live only while the player looks at its block
	// with the stick in hand.
	public static final BlockTuner APEX_BASE = new BlockTuner("apex_tuner", ApexBaseBlock.class,
			"Apex Base", ApexTuning.OPTIONS, ApexTuning::save, 2);
	public static final BlockTuner STABILIZER = new BlockTuner("stabilizer_tuner", RiftEngineStabilizerBlock.class,
			"Stabilizer gauge", StabilizerGaugeTuning.OPTIONS, StabilizerGaugeTuning::save, 2);
	public static final BlockTuner RIFT_ENGINE_BASE = new BlockTuner("rift_engine_base_tuner", RiftEngineBaseBlock.class,
			"Rift Engine Base", RiftEngineBaseTuning.OPTIONS, RiftEngineBaseTuning::save, 2);
	public static final BlockTuner STASIS_CORE = new BlockTuner("stasis_tuner", StasisCoreBlock.class,
			"Stasis Core", StasisCoreTuning.OPTIONS, StasisCoreTuning::save, 2);
	public static final BlockTuner TETHER_WINCH = new BlockTuner("tether_tuner", TetherWinchBlock.class,
			"Tether Winch", TetherWinchTuning.OPTIONS, TetherWinchTuning::save, 3);
	public static final BlockTuner PHASE_STICKER = new BlockTuner("phase_sticker_tuner", PhaseStickerBlock.class,
			"Phase Sticker", PhaseStickerTuning.OPTIONS, PhaseStickerTuning::save, 3);

	/** Every tuner. */
	public static final List<BlockTuner> ALL = List.of(
		APEX_BASE, STABILIZER, RIFT_ENGINE_BASE, STASIS_CORE, TETHER_WINCH, PHASE_STICKER);

	/**
	 * Scale applied to the pose before drawing, so the layout numbers in render are in scaled
	 * units; at 0.8 the 6-unit margin lands 4.8 GUI pixels from the corner.
	 */
	private static final float SCALE = 0.8f;

	private final String id;
	private final Class<? extends Block> block;
	private final String title;
	private final List<TuningOption> options;
	private final Runnable save;
	/**
	 * Built once from the decimals argument; for 2 it is "%s %s: %.2f", which takes the cursor
	 * mark, the option label and its value.
	 */
	private final String lineFormat;

	/**
	 * Index into options. It starts at 0 and onScroll keeps it in [0, size). It is not reset when
	 * the player looks away, so the cursor stays where it was.
	 */
	private int selected;

	private BlockTuner(String id, Class<? extends Block> block, String name, List<TuningOption> options,
			Runnable save, int decimals) {
		this.id = id;
		this.block = block;
		this.title = name + " tuning  (scroll = pick, R-Click = +, sprint + R-Click = -)";
		this.options = options;
		this.save = save;
		this.lineFormat = "%s %s: %." + decimals + "f";
	}

	public String id() {
		return id;
	}

	/**
	 * Checked on every frame by render and on every scroll. The crosshair hit must be a block, and
	 * isInstance also accepts subclasses of the tuner's block class.
	 */
	public boolean active() {
		Minecraft mc = Minecraft.getInstance();
		if (mc.player == null || mc.level == null || !StickLook.holdingStick(mc.player))
			return false;
		return mc.hitResult instanceof BlockHitResult hit
			&& hit.getType() == HitResult.Type.BLOCK
			&& block.isInstance(mc.level.getBlockState(hit.getBlockPos()).getBlock());
	}

	public void onScroll(InputEvent.MouseScrollingEvent e) {
		double dy = e.getScrollDeltaY();
		if (dy == 0 || !active())
			return;

		int n = options.size();
		// Scrolling up (dy > 0) moves the cursor back and scrolling down moves it forward,
		// wrapping both ways. The extra + n then % n undoes Java's negative remainder: with 3
		// options and selected 0, scrolling up gives ((0 - 1) % 3 + 3) % 3 = 2.
		selected = ((selected + (dy > 0 ? -1 : 1)) % n + n) % n;
		// The event is cancelled only when the tuner used it, so the wheel does not also act on
		// the game.
		e.setCanceled(true);
	}

	public void onInteract(PlayerInteractEvent.RightClickBlock e) {
		// Only the client-side, main-hand event is handled, so one click nudges exactly once
		// rather than once per hand or per side.
		if (!e.getLevel().isClientSide || e.getHand() != InteractionHand.MAIN_HAND)
			return;
		// Tests the clicked position from the event rather than calling active(), so the block
		// actually clicked decides.
		if (!block.isInstance(e.getLevel().getBlockState(e.getPos()).getBlock()))
			return;
		if (!StickLook.holdingStick(e.getEntity()))
			return;

		// Holding the sprint key turns the click into a decrement.
		boolean lower = Minecraft.getInstance().options.keySprint.isDown();
		options.get(selected).nudge(lower ? -1 : 1);
		// Saves after every single nudge, so each click is stored immediately.
		save.run();

		// Cancelling with SUCCESS stops the click from also using the block or the held item.
		e.setCanceled(true);
		e.setCancellationResult(InteractionResult.SUCCESS);
	}

	@Override
	public void render(GuiGraphics g, DeltaTracker deltaTracker) {
		Minecraft mc = Minecraft.getInstance();
		if (mc.options.hideGui || !active())
			return;

		var pose = g.pose();
		pose.pushPose();
		pose.scale(SCALE, SCALE, 1f);

		// Layout in scaled units: 6 from the corner, 3 of padding and 9 per option line.
		int x = 6, y = 6, pad = 3, lh = 9;
		// The panel is as wide as the widest of the title and all formatted lines, so it grows
		// with the longest label or value.
		int w = mc.font.width(title);
		for (int i = 0; i < options.size(); i++)
			w = Math.max(w, mc.font.width(line(i)));
		// The title takes 12 units and each option lh; 3 options give bottom = 6 + 12 + 27 = 45.
		int bottom = y + 12 + options.size() * lh;

		g.fill(x - pad, y - pad, x + w + pad, bottom + pad, 0xB0000000);
		g.drawString(mc.font, title, x, y, 0xFF9AD0FF);

		int yy = y + 12;
		for (int i = 0; i < options.size(); i++) {
			// The selected line gets its own colour in addition to the > marker that line() adds.
			g.drawString(mc.font, line(i), x, yy, i == selected ? 0xFFFFE066 : 0xFFB0B0B0);
			yy += lh;
		}

		// Popping restores the pose, so the scale does not reach later HUD layers.
		pose.popPose();
	}

	private String line(int i) {
		TuningOption option = options.get(i);
		// Locale.ROOT keeps a dot as the decimal separator whatever the system locale. A selected
		// option labelled Speed with value 1.5 and 2 decimals gives "> Speed: 1.50".
		return String.format(Locale.ROOT, lineFormat, i == selected ? ">" : " ", option.label(), option.value());
	}
}
