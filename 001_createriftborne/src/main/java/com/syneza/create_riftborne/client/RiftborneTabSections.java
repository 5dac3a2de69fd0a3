/*
 * Builds the creative-tab layout for three item sections, each with a title banner row above its
 * items. processItems emits the stacks and records where each section starts and how many items it
 * has. padMenuItems then inserts empty slots so each banner gets its own blank row. renderBanners
 * draws the banners over those blank rows using those start rows and CURRENT_ROW. processItems
 * must run before the other two, because until then the per-section arrays are all zero.
 */
package com.syneza.create_riftborne.client;

import com.syneza.create_riftborne.index.RiftborneItems;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public final class RiftborneTabSections {

    private static final int RIFTBORNE_COLOR = 0xFFE6E6E6;
    private static final int CORPORATION_COLOR = 0xFF989797;
    private static final int RIFT_DIMENSION_COLOR = 0xFFC0BCD8;

    private static final int RIFTBORNE_TITLE_BG = 0x66161639;
    private static final int CORPORATION_TITLE_BG = 0x66201F21;
    private static final int RIFT_DIMENSION_TITLE_BG = 0x6607040A;

    private static final int BG = 0xFF2A293C;

    /**
     * Width of the creative grid in slots. Both the row arithmetic in processItems and the padding
     * in padMenuItems depend on it, so they stay aligned only while they share this value.
     */
    private static final int ITEMS_PER_ROW = 9;

    private static final ResourceLocation RIFTBORNE_BANNER =
        ResourceLocation.fromNamespaceAndPath("create_riftborne", "textures/gui/riftborne_banner.png");

    private static final ResourceLocation RIFT_DIMENSION_BANNER =
        ResourceLocation.fromNamespaceAndPath("create_riftborne", "textures/gui/rift_dimension_banner.png");

    private static final ResourceLocation APEX_CORP_BANNER =
        ResourceLocation.fromNamespaceAndPath("create_riftborne", "textures/gui/apex_corp_banner.png");

    /**
     * One tab section. items is resolved through its suppliers only when processItems runs.
     * bgColor is used only when banner is null; titleBgColor is used only when a banner is drawn.
     */
    public record Section(Component title, int textColor, int titleBgColor, int bgColor, ResourceLocation banner,
            List<Supplier<? extends ItemLike>> items) {}

    /**
     * Order matters: processItems, padMenuItems and renderBanners all walk sections by index, so
     * the flat item list must follow this order exactly.
     */
    public static final List<Section> SECTIONS = List.of(
        new Section(Component.literal("Riftborne"), RIFTBORNE_COLOR, RIFTBORNE_TITLE_BG, BG, RIFTBORNE_BANNER, List.of(
            RiftborneItems.NOCTITE_CASING,
            RiftborneItems.RIFT_ENGINE_BASE,
            RiftborneItems.RIFT_ENGINE_CORE,
            RiftborneItems.RIFT_ENGINE_STABILIZER,
            RiftborneItems.PHASE_FLUID_TANK,
            RiftborneItems.RIFT_ENGINE_CONSOLE,
            RiftborneItems.RIFT_ANCHOR,
            RiftborneItems.CREATIVE_RIFT_ANCHOR,
            RiftborneItems.RIFT_ENGINE_REMOTE,
            RiftborneItems.ITEM_SLIPGATE,
            RiftborneItems.FLUID_SLIPGATE,
            RiftborneItems.TETHER_WINCH,
            RiftborneItems.STASIS_CORE,
            RiftborneItems.STASIS_FIELD,
            RiftborneItems.REPULSOR_FIELD,
            RiftborneItems.PULSE_DRIVE,
            RiftborneItems.CREATIVE_PULSE_DRIVE,
            RiftborneItems.PHASE_STICKER,
            RiftborneItems.HAULER,
            RiftborneItems.MATTER_LOOM,
            RiftborneItems.PHASE_JELLY,
            RiftborneItems.NOCTURNAL_END_STONE_NOCTITE_ORE,
            RiftborneItems.RAW_NOCTITE,
            RiftborneItems.UNSTABLE_NOCTITE_INGOT,
            RiftborneItems.NOCTITE_INGOT,
            RiftborneItems.NOCTITE_NUGGET,
            RiftborneItems.RESONANCE_COIL,
            RiftborneItems.SPATIAL_LENS,
            RiftborneItems.PHASE_CATALYST,
            RiftborneItems.RIFT_HEART,
            RiftborneItems.CORRUPTED_SHARD,
            RiftborneItems.UNSTABLE_PHASE_SLURRY_BUCKET,
            RiftborneItems.STABILIZED_PHASE_FLUID_BUCKET,
            RiftborneItems.PHASING_STEW,
            RiftborneItems.SHULKIE
        )),
        new Section(Component.literal("A.P.E.X. Corp."), CORPORATION_COLOR, CORPORATION_TITLE_BG, BG, APEX_CORP_BANNER, List.of(
            RiftborneItems.APEX_BASE,
            RiftborneItems.APEX_TAP,
            RiftborneItems.APEX_GLASS,
            RiftborneItems.ANOMALY_MANIPULATOR,
            RiftborneItems.PACKED_SKITTER,
            RiftborneItems.APEX_NEXUS,
            RiftborneItems.EMPTY_SHULKER_BURNER,
            RiftborneItems.SHULKER_BURNER,
            RiftborneItems.SHULKER_CAKE_BASE,
            RiftborneItems.SHULKER_CAKE,
            RiftborneItems.RIFT_ICHOR_CHUNK,
            RiftborneItems.PRIMORDIUM,
            RiftborneItems.PRIMORDIAL_HEAVY_CORE
        )),
        new Section(Component.literal("Rift Dimension"), RIFT_DIMENSION_COLOR, RIFT_DIMENSION_TITLE_BG, BG, RIFT_DIMENSION_BANNER, List.of(
            RiftborneItems.NOCTURNAL_END_STONE,
            RiftborneItems.NOCTURNAL_END_STONE_BRICKS,
            RiftborneItems.CHISELED_NOCTURNAL_END_STONE_BRICKS,
            RiftborneItems.NOCTURNAL_END_STONE_BRICK_STAIRS,
            RiftborneItems.NOCTURNAL_END_STONE_BRICK_SLAB,
            RiftborneItems.NOCTURNAL_END_STONE_BRICK_WALL,
            RiftborneItems.DIURNAL_END_STONE,
            RiftborneItems.DIURNAL_END_STONE_SPIKES,
            RiftborneItems.DIURNAL_END_STONE_BRICKS,
            RiftborneItems.CHISELED_DIURNAL_END_STONE_BRICKS,
            RiftborneItems.DIURNAL_END_STONE_BRICK_STAIRS,
            RiftborneItems.DIURNAL_END_STONE_BRICK_SLAB,
            RiftborneItems.DIURNAL_END_STONE_BRICK_WALL,
            RiftborneItems.CORRUPTED_ENDERMAN_SPAWN_EGG
        ))
    );

    /**
     * Treated by renderBanners as the topmost visible grid row; each section's start row is
     * measured relative to it.
     */
    public static int CURRENT_ROW = 0;
    /**
     * Grid row of each section's banner, indexed like SECTIONS, written by processItems.
     */
    public static final int[] SECTION_ROW = new int[SECTIONS.size()];
    /**
     * Item count per section, written by processItems; padMenuItems uses its sum to detect a list
     * it has not yet padded.
     */
    private static final int[] SECTION_ITEM_COUNT = new int[SECTIONS.size()];

    private RiftborneTabSections() {}

    public static void processItems(Consumer<ItemStack> addToDisplay, Consumer<ItemStack> addToSearch) {
        int row = 0;
        for (int s = 0; s < SECTIONS.size(); s++) {
            // A section's banner sits on the row where the section starts, and its items begin on
            // the next row.
            SECTION_ROW[s] = row;
            int count = 0;
            for (Supplier<? extends ItemLike> supplier : SECTIONS.get(s).items()) {
                // A fresh stack is made per item, and the same instance goes to both the display
                // and the search consumers.
                ItemStack stack = new ItemStack(supplier.get());
                addToDisplay.accept(stack);
                addToSearch.accept(stack);
                count++;
            }
            SECTION_ITEM_COUNT[s] = count;
            // One extra row per section for its banner
            row += Math.ceilDiv(count, ITEMS_PER_ROW) + 1;
        }
    }

    public static void padMenuItems(List<ItemStack> items) {
        int expectedItemCount = Arrays.stream(SECTION_ITEM_COUNT).sum();
        // Skips padding before processItems has run (sum 0) and when the size differs from the
        // expected count, for example a list that is already padded or filtered, so a repeated
        // call never pads twice.
        if (expectedItemCount == 0 || items.size() != expectedItemCount) {
            return;
        }

        List<ItemStack> padded = new ArrayList<>();
        // Leading blank row, which gives the first section's banner its row 0.
        addEmptySlots(padded, ITEMS_PER_ROW);

        int itemIndex = 0;
        for (int s = 0; s < SECTION_ITEM_COUNT.length; s++) {
            int nextItemIndex = itemIndex + SECTION_ITEM_COUNT[s];
            // Takes this section's items from the flat list by position. This relies on the list
            // keeping the order processItems produced.
            padded.addAll(items.subList(itemIndex, nextItemIndex));
            itemIndex = nextItemIndex;

            // No trailing padding after the last section, because no banner follows it.
            if (s < SECTION_ITEM_COUNT.length - 1) {
                // Fills the rest of the current row. The outer % 9 turns a full row into 0 rather
                // than 9. Example: 34 items leave 34 % 9 = 7 in the last row, so (9 - 7) % 9 = 2
                // slots, then 9 more for the next banner row.
                int slotsToFinishRow = (ITEMS_PER_ROW - SECTION_ITEM_COUNT[s] % ITEMS_PER_ROW) % ITEMS_PER_ROW;
                addEmptySlots(padded, slotsToFinishRow + ITEMS_PER_ROW);
            }
        }

        // Replaces the contents in place, so the caller's list must be mutable.
        items.clear();
        items.addAll(padded);
    }

    private static void addEmptySlots(List<ItemStack> items, int count) {
        for (int i = 0; i < count; i++) {
            items.add(ItemStack.EMPTY);
        }
    }

    public static void renderBanners(CreativeModeInventoryScreen screen, GuiGraphics graphics) {
        // Screen-space x of the grid's left edge and y of its top row; each visible row below is
        // 18 pixels further down.
        int slotX = screen.getGuiLeft() + 8;
        int gridTopY = screen.getGuiTop() + 18;
        Font font = Minecraft.getInstance().font;

        for (int s = 0; s < SECTIONS.size(); s++) {
            int relRow = SECTION_ROW[s] - CURRENT_ROW;
            // Only relative rows 0 to 4 are drawn. Sections scrolled above the view or below the
            // fifth visible row are skipped.
            if (relRow < 0 || relRow > 4) continue;
            int y = gridTopY + relRow * 18;
            Section section = SECTIONS.get(s);

            if (section.banner() != null) {
                // Draws the full banner texture, 162 by 18 (nine 18-pixel slots), starting one
                // pixel above the row.
                graphics.blit(section.banner(), slotX, y - 1, 0.0F, 0.0F, 162, 18, 162, 18);
                int textWidth = font.width(section.title());
                // Dark backing behind the title, from 2 pixels right of the grid edge to 8 pixels
                // past the text width, so the title stays readable over the banner image.
                graphics.fill(slotX + 2, y + 1, slotX + textWidth + 8, y + 15, section.titleBgColor());
            } else {
                // Without a banner, a one-pixel line is drawn above the row and the row is filled
                // with bgColor.
                graphics.fill(slotX + 1, y - 1, slotX + 161, y, 0xFF373737);
                graphics.fill(slotX + 1, y, slotX + 161, y + 16, section.bgColor());
            }

            // Text starts 4 pixels in and 4 pixels down. The aura color is textColor darkened by
            // 20%.
            drawAuraText(graphics, font, section.title(), darken(section.textColor(), 0.2f), section.textColor(), slotX + 4, y + 4);
        }
    }

    // Draws the text with a shadowed aura, then overlays the top part in the main color using a scissor
    private static void drawAuraText(GuiGraphics guiGraphics, Font font, Component text, final int aura, final int fill, int x, int y) {
        // The first pass draws the whole title with a shadow in the aura color; the second pass
        // covers only its top part.
        guiGraphics.drawString(font, text, x, y, aura, true);

        float scale = (float) Minecraft.getInstance().getWindow().getGuiScale();
        int windowHeight = Minecraft.getInstance().getWindow().getHeight();
        PoseStack pose = guiGraphics.pose();
        pose.pushPose();
        // Lifts the second pass by 1 in z so it draws over the first.
        pose.translate(0, 0, 1);
        Matrix4f mat = pose.last().copy().pose();
        // Converts the text's top-left and a point 5 GUI pixels down into window pixels by
        // applying the current pose and the GUI scale, because the scissor works in framebuffer
        // pixels.
        Vector3f p1 = mat.transformPosition(new Vector3f(x, y, 0)).mul(scale);
        Vector3f p2 = mat.transformPosition(new Vector3f(x + font.width(text), y + 5, 0)).mul(scale);
        int height = (int) (p2.y - p1.y);
        int top = (int) p1.y;
        int width = (int) (p2.x - p1.x);
        // The scissor origin is the bottom-left, so the top is flipped: windowHeight - top -
        // height gives the lower edge of the 5-pixel band.
        RenderSystem.enableScissor((int) p1.x, windowHeight - top - height, width, height);
        // Drawn without shadow and clipped to the band, so the upper glyph rows show the fill
        // color and the lower rows keep the aura color.
        guiGraphics.drawString(font, text, x, y, fill, false);
        RenderSystem.disableScissor();
        pose.popPose();
    }

    /**
     * Scales each RGB channel by (1 - factor) with truncation and keeps alpha unchanged. Example:
     * channel 0xE6 = 230 with factor 0.2 becomes (int)(230 * 0.8) = 184 (0xB8).
     */
    private static int darken(int rgb, float factor) {
        float f = 1.0f - factor;
        // An unsigned shift, so a full 0xFF alpha is kept as 255 rather than becoming
        // sign-extended.
        int a = rgb >>> 24;
        int r = (int) (((rgb >> 16) & 0xFF) * f);
        int g = (int) (((rgb >> 8) & 0xFF) * f);
        int b = (int) ((rgb & 0xFF) * f);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
}
