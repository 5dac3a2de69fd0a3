/*
 * Adds a material list for a multiblock to an item's tooltip. A hint line naming the Ctrl key is
 * always added. While Ctrl is held, each distinct required block is listed once with its count,
 * followed by any extra lines. Both suppliers are read on every tooltip build. The new lines go
 * right after Create's "hold Shift" line when that line is present, and at the end otherwise.
 */
package com.syneza.create_riftborne.client;

import com.simibubi.create.foundation.item.TooltipModifier;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextColor;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

public class MultiblockMaterialsTooltip implements TooltipModifier {

	/**
	 * The same block may appear several times; duplicates become one counted line.
	 */
	private final Supplier<List<Block>> requiredBlocks;
	private final Supplier<List<Component>> extraLines;

	public MultiblockMaterialsTooltip(Supplier<List<Block>> requiredBlocks, Supplier<List<Component>> extraLines) {
		this.requiredBlocks = requiredBlocks;
		this.extraLines = extraLines;
	}

	@Override
	public void modify(ItemTooltipEvent context) {
		List<Component> tooltip = context.getToolTip();

		boolean ctrl = Screen.hasControlDown();

		List<Component> lines = new ArrayList<>();
		lines.add(holdLine(ctrl));
		if (ctrl) {
			// LinkedHashMap keeps blocks in first-seen order: [casing, glass, casing] lists 2x
			// casing, then 1x glass.
			Map<Block, Integer> counts = new LinkedHashMap<>();
			for (Block block : requiredBlocks.get())
				counts.merge(block, 1, Integer::sum);
			counts.forEach((block, count) -> lines.add(materialLine(count, block)));
			lines.addAll(extraLines.get());
		}

		tooltip.addAll(afterShiftLine(tooltip), lines);
	}

	private static int afterShiftLine(List<Component> tooltip) {
		// Builds the Shift hint in the current language and matches tooltip lines by their
		// rendered text, so styling does not affect the match.
		String shiftLine = Component.translatable("create.tooltip.holdForDescription",
			Component.translatable("create.tooltip.keyShift")).getString();
		for (int i = 0; i < tooltip.size(); i++)
			if (tooltip.get(i).getString().equals(shiftLine))
				return i + 1;
		return tooltip.size();
	}

	private static Component holdLine(boolean ctrl) {
		// The translation gets "$" as its argument, and the text is split around it so the Ctrl
		// key name can be styled on its own. The -1 limit keeps a trailing empty part. With no "$"
		// there is only one part, so parts[1] falls back to empty.
		String[] parts = Component.translatable("create_riftborne.tooltip.holdForMaterials", "$")
			.getString().split("\\$", -1);
		return Component.literal(parts[0]).withStyle(ChatFormatting.DARK_GRAY)
			.append(Component.translatable("create.tooltip.keyCtrl").withStyle(
				ctrl ? ChatFormatting.WHITE : ChatFormatting.GRAY))
			.append(Component.literal(parts.length > 1 ? parts[1] : "").withStyle(ChatFormatting.DARK_GRAY));
	}

	private static final int COUNT_GOLD = 0xf1dd79;
	private static final int NAME_GOLD = 0xc9974c;

	private static Component materialLine(int count, Block block) {
		return Component.literal("  ")
			.append(Component.literal(count + "x ")
				.withStyle(s -> s.withColor(TextColor.fromRgb(COUNT_GOLD))))
			.append(block.getName().copy()
				.withStyle(s -> s.withColor(TextColor.fromRgb(NAME_GOLD))));
	}
}
