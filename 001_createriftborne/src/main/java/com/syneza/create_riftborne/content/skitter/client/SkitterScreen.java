/*
 * Draws and drives the client screen for one skitter: a large frame with cargo slots, a fuel gauge
 * with a sliding remaining-time readout, a fluid column, a settings column, a tiered upgrade list
 * and a rename field over a 3D preview. Each frame, renderBg reads live state from menu.skitter
 * and SkitterTuning and redraws the art, and render then layers modifier frames, the preview and
 * hover tooltips on top. Mouse and key input runs through a fixed order of hit tests, and every
 * change to the skitter is only sent to the server as a payload. Slides, timers, drag flags,
 * scroll position and the selected tier live in instance fields and are stepped inside the render
 * methods, once per frame. The rename is kept locally and sent once, when the screen is removed.
 */
package com.syneza.create_riftborne.content.skitter.client;

import com.syneza.create_riftborne.client.render.BlueprintRenderer;
import com.syneza.create_riftborne.content.skitter.Skitter;
import com.syneza.create_riftborne.content.skitter.SkitterMenu;
import com.syneza.create_riftborne.content.skitter.SkitterSetting;
import com.syneza.create_riftborne.content.skitter.SkitterTuning;
import com.syneza.create_riftborne.content.skitter.SkitterUpgrade;
import com.syneza.create_riftborne.index.RiftborneItems;
import com.syneza.create_riftborne.network.BuySkitterUpgradePayload;
import com.syneza.create_riftborne.network.SetSkitterNamePayload;
import com.syneza.create_riftborne.network.SetSkitterSettingPayload;
import com.syneza.create_riftborne.network.SkitterInvActionPayload;
import com.syneza.create_riftborne.network.UnlockSkitterTierPayload;
import com.syneza.create_riftborne.network.UseSkitterFluidPayload;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Matrix4f;
import org.lwjgl.glfw.GLFW;

/** Skitter inventory screen: cargo, fuel, fluid tank, settings and upgrades. */
public class SkitterScreen extends AbstractContainerScreen<SkitterMenu> {
    private static final ResourceLocation BG =
            ResourceLocation.fromNamespaceAndPath("create_riftborne", "textures/gui/skitter_gui.png");
    private static final int TEX_W = 512;
    private static final int TEX_H = 512;
    /**
     * Top-left corner of the frame inside BG; renderBg reads imageWidth x imageHeight (354x343)
     * pixels from here, so the copy ends at 433,440, inside the 512x512 texture.
     */
    private static final int SRC_X = 79;
    private static final int SRC_Y = 97;

    private static final ResourceLocation PLAYER_INVENTORIES = ResourceLocation.fromNamespaceAndPath(
            "create_riftborne", "textures/gui/skitter_gui_player_inventories.png");
    private static final int INV_TEX_W = 264;
    private static final int INV_TEX_H = 262;
    /**
     * Two stacked 131-pixel frames make up the 262-pixel sheet: v 0 is the plain back panel and v
     * 131 the panel with the crafting grid, chosen by menu.hasCrafting().
     */
    private static final int INV_FRAME_H = 131;

    private static final ResourceLocation FUEL_BAR = ResourceLocation.fromNamespaceAndPath(
            "create_riftborne", "textures/gui/skitter_fuel_bar.png");
    private static final ResourceLocation FUEL_BAR_L1 = ResourceLocation.fromNamespaceAndPath(
            "create_riftborne", "textures/gui/skitter_fuel_bar_l1.png");
    /**
     * Levels 2 and 3 share this texture because both draw 1-pixel segments and differ only in the
     * gap.
     */
    private static final ResourceLocation FUEL_BAR_L2 = ResourceLocation.fromNamespaceAndPath(
            "create_riftborne", "textures/gui/skitter_fuel_bar_l2_l3.png");
    private static final ResourceLocation FUEL_TANKS = ResourceLocation.fromNamespaceAndPath(
            "create_riftborne", "textures/gui/skitter_fuel_tanks.png");
    private static final int TANK_W = 43;
    private static final int TANK_H = 89;
    /**
     * Four tank frames stacked vertically, one per Fuel Tank level 0..3; renderBg picks one with v
     * = tankLevel * TANK_H.
     */
    private static final int TANK_TEX_H = TANK_H * 4;
    private static final int TANK_X = 38;
    private static final int TANK_Y = 93;
    private static final int BAR_W = 16;
    private static final int BAR_X = 49;
    /**
     * Frame-relative y just below the lowest bar; bar i ends at BAR_BOTTOM - i * pitch.
     */
    private static final int BAR_BOTTOM = 151;
    /**
     * Alpha for the projected bars of the fuel waiting in the slot.
     */
    private static final float GHOST_ALPHA = 0.4f;

    private static final ResourceLocation RT_PANEL = ResourceLocation.fromNamespaceAndPath(
            "create_riftborne", "textures/gui/skitter_fuel_remaining_time_panel_4_digits.png");
    private static final int RT_W = 49;
    private static final int RT_H = 18;
    private static final int RT_Y = 184;
    private static final int RT_EXTENDED_X = 32;
    /**
     * Right edge of the readout's scissor, 32 + 49 = 81: a panel placed at x 81 is entirely
     * outside the clip and so is not drawn.
     */
    private static final int RT_CLIP_X = RT_EXTENDED_X + RT_W;
    /**
     * Tank hover box in frame coordinates, inclusive on all four edges; hovering it keeps the
     * readout active.
     */
    private static final int FP_X0 = 34, FP_Y0 = 91, FP_X1 = 77, FP_Y1 = 183;
    private static final float RT_EASE = 0.25f;
    private static final long RT_RETRACT_DELAY_MS = 2500;
    /**
     * rtSlide runs from 0 (retracted) to 1 (extended); rtRetractAt is the clock time in
     * milliseconds until which the readout stays active; prevFuel is last frame's fuel and starts
     * at -1 so the first frame never counts as a rise.
     */
    private float rtSlide;
    private long rtRetractAt;
    private int prevFuel = -1;

    private static final ResourceLocation RT_DIGITS = ResourceLocation.fromNamespaceAndPath(
            "create_riftborne", "textures/gui/digits.png");
    /**
     * digits.png holds 99 / 9 = 11 tiles: the digits 0..9 and tile 10, which is drawn for blank
     * leading places.
     */
    private static final int DIGIT_W = 5, DIGIT_H = 9, DIGIT_TEX_H = 99;
    private static final int DIGIT_BLANK = 10;
    /**
     * Digit layout inside the panel: the first digit 6 px from its left edge, each next one 7 px
     * further right, all 5 px down.
     */
    private static final int DIGIT_X0 = 6, DIGIT_PITCH = 7, DIGIT_Y = 5;

    /**
     * Preview rectangle in frame coordinates, 60x60 pixels, handed to BlueprintRenderer.
     */
    private static final int PREVIEW_X0 = 147, PREVIEW_Y0 = 24, PREVIEW_X1 = 207, PREVIEW_Y1 = 84;
    private static final int PREVIEW_SCALE = 10;     // 3D blueprint zoom
    private static final float PREVIEW_Y_OFFSET = 0f;

    /**
     * One renderer per screen instance; removed() calls free() on it.
     */
    private final BlueprintRenderer blueprint = new BlueprintRenderer();

    private static final int TITLE_Y = 4;          // near the top of the screen
    private static final int LEFT_CENTER = 51;
    /**
     * Centres for the two side headers and the name; they are frame-relative because renderLabels
     * and the hit boxes both use them.
     */
    private static final int RIGHT_CENTER = 300;
    private static final int NAME_CENTER = 176;    // over the preview grate
    private static final int SIDE_COLOR = 0x404040;      // Settings / Upgrades
    private static final int NAME_COLOR = 0xE8E8E8;      // rename box (light text)
    private static final String LEFT_TITLE = "Settings";
    private static final String RIGHT_TITLE = "Upgrades";

    // Rename field, shown over the title above the 3D model when the title is clicked.
    private static final int NAME_BOX_Y = TITLE_Y;
    private static final int NAME_BOX_H = 10;
    private static final int NAME_MAX_W = 126;
    private static final int NAME_MAX_CHARS = 20;  // longer can overflow the field
    private static final int NAME_BOX_PAD = 6;  // room for the cursor
    /** Title hit box (leftPos/topPos-relative), between the Settings and Upgrades titles. */
    private static final int NAME_HIT_X0 = 98, NAME_HIT_Y0 = 0, NAME_HIT_X1 = 256, NAME_HIT_Y1 = 12;
    /**
     * Created in init and hidden until the title is clicked; its text is the pending name, which
     * renderLabels draws as the title while the field is unfocused.
     */
    private EditBox nameBox;
    private String originalName = "";   // baseline for "did the name change?", judged when the screen closes

    private static final ResourceLocation TABS = ResourceLocation.fromNamespaceAndPath(
            "create_riftborne", "textures/gui/skitter_upgrades_tabs.png");
    private static final int TAB_X0 = 280, TAB_Y0 = 85, TAB_W = 64, TAB_H = 22;
    private static final int TAB_TEX_W = 64, TAB_TEX_H = TAB_H * 6;   // six tiles, picked by currentTabTile()
    private int selectedTier = 0;       // index 0..2 -> upgrade tiers 1..3

    // Upgrade list: paged, VISIBLE_UPGRADE_ROWS at a time, fixed order.
    private int upgradeScroll = 0;      // index of the top visible upgrade in the active tier
    private static final int VISIBLE_UPGRADE_ROWS = 4;
    private boolean draggingScrollbar = false;
    private SkitterSetting draggingSlider = null;   // drag-scrubs a discrete slider's stops
    /**
     * Last stop sent during a slider drag; -999 means none yet, so the first stop under the mouse
     * is always sent and renderSlider falls back to the skitter's own level.
     */
    private int draggingLastStop = -999;

    // Tier unlock slots: slide out while a tier is purchasable, slide back once it is unlocked.
    private float slide2, slide3;
    /**
     * Set by the first renderUpgradeTabs call so the slots start at their targets instead of
     * sliding in when the screen opens.
     */
    private boolean slidesInit;
    /**
     * Share of the remaining distance that ease() covers each frame.
     */
    private static final float SLOT_SLIDE_EASE = 0.20f;
    private static final ResourceLocation SLOT_TIER2 = ResourceLocation.fromNamespaceAndPath(
            "create_riftborne", "textures/gui/skitter_upgrades_tabs_unlock_tier_2.png");
    private static final ResourceLocation SLOT_TIER3 = ResourceLocation.fromNamespaceAndPath(
            "create_riftborne", "textures/gui/skitter_upgrades_tabs_unlock_tier_3.png");
    /**
     * With slide 0 the slot art would sit at y 77, entirely above the scissor that starts at
     * SLOT_Y, so nothing of it is drawn.
     */
    private static final int SLOT_W = 24, SLOT_H = 30;
    private static final int SLOT_TIER2_X = 300, SLOT_TIER3_X = 321, SLOT_Y = 107;
    private static final int SLOT_ITEM_OX = 4, SLOT_ITEM_OY = 10;  // item offset inside the slot

    // Upgrade row: one button for all skitter upgrades, name left and pips right.
    private static final ResourceLocation BUTTONS = ResourceLocation.fromNamespaceAndPath(
            "create_riftborne", "textures/gui/skitter_upgrade_buttons.png");
    /**
     * Upgrade rows start at frame position 223,21 and each row sits 15 px below the last, leaving
     * a 1-pixel gap under every 14-pixel button.
     */
    private static final int BTN_X0 = 223, BTN_Y0 = 21, BTN_W = 116, BTN_H = 14, BTN_PITCH = 15;
    private static final int BTN_TEX_H = BTN_H * 3;     // tiles: normal · done · hover
    private static final ResourceLocation SCROLLBAR_HANDLE = ResourceLocation.fromNamespaceAndPath(
            "create_riftborne", "textures/gui/scrollbar_handle.png");
    private static final int SCROLLBAR_W = 5, SCROLLBAR_H = 20;

    private static final ResourceLocation SCROLL_ARROWS = ResourceLocation.fromNamespaceAndPath(
            "create_riftborne", "textures/gui/skitter_scroll_indicator.png");
    /**
     * Arrow sheet is 6x8: the down chevron in rows 0..3, the up chevron in rows 4..7.
     */
    private static final int ARROW_W = 6, ARROW_H = 4, ARROW_TEX_H = 8;
    private static final int ARROW_V_DOWN = 0, ARROW_V_UP = 4;

    // Settings column, under the Settings header.
    private static final int SET_X0 = BTN_X0 - 208;              // left edge of the settings rows
    /**
     * Settings rows start at x 223 - 208 = 15 and share the upgrade rows' size and pitch; these v
     * offsets pick one 14-pixel tile from the BUTTONS sheet.
     */
    private static final int BTN_V_NORMAL = 0;
    private static final int BTN_V_DONE = BTN_H;                 // maxed tile
    private static final int BTN_V_HOVER = BTN_H * 2;
    /**
     * Gap from a row's edges to its label on the left and to its pips, toggle or slider track on
     * the right.
     */
    private static final int TEXT_INSET = 6;
    // Scale of the row labels.
    private static final float TEXT_SCALE = 0.8f;
    private static final ResourceLocation TOGGLES = ResourceLocation.fromNamespaceAndPath(
            "create_riftborne", "textures/gui/skitter_toggles.png");
    private static final int TOGGLE_W = 12, TOGGLE_H = 7, TOGGLE_TEX_H = TOGGLE_H * 2;  // on · off

    private static final ResourceLocation SLIDER_TRACK = ResourceLocation.fromNamespaceAndPath(
            "create_riftborne", "textures/gui/skitter_slider.png");
    private static final ResourceLocation SLIDER_HANDLE = ResourceLocation.fromNamespaceAndPath(
            "create_riftborne", "textures/gui/skitter_slider_handle.png");
    private static final int TRACK_W = 29;
    private static final int TRACK_H = 5;
    private static final int HANDLE_W = 14, HANDLE_H = 11, HANDLE_TEX_H = 44;  // one tile per level 0..3
    /**
     * The handle starts 2 px left of the track and moves at most 19 px across all stops; the
     * 44-pixel handle sheet holds four 11-pixel tiles.
     */
    private static final int HANDLE_START = -2, HANDLE_TRAVEL = 19;
    /**
     * Each pip is 5 px square with 2 px between pips.
     */
    private static final int PIP_W = 5, PIP_GAP = 2;

    // Upgrade row text colours.
    private static final int UP_NAME_COLOR = 0xFFE0E0E0;
    private static final int UP_DIM_COLOR = 0xFF909090;
    private static final ResourceLocation PIPS = ResourceLocation.fromNamespaceAndPath(
            "create_riftborne", "textures/gui/skitter_pips.png");
    private static final int PIP_TEX_H = 10;             // 5x10: filled on top, empty below — picked by owned level
    private static final ResourceLocation LOCKED_ROW = ResourceLocation.fromNamespaceAndPath(
            "create_riftborne", "textures/gui/skitter_locked_slots_row.png");
    /**
     * Locked covers: 144 = 8 cells of 18 px for a bulk row, 54 = 3 cells for a fixed group.
     */
    private static final int LOCKED_ROW_W = 144, LOCKED_ROW_H = 18;
    private static final ResourceLocation LOCKED_THREE = ResourceLocation.fromNamespaceAndPath(
            "create_riftborne", "textures/gui/skitter_locked_slots_three_piece.png");
    private static final int LOCKED_THREE_W = 54, LOCKED_THREE_H = 18;

    // Fluid tank art: one 54px frame per tank level.
    private static final ResourceLocation FLUID_STORAGES = ResourceLocation.fromNamespaceAndPath(
            "create_riftborne", "textures/gui/skitter_fluid_storages.png");
    /**
     * Four 54-pixel frames (4 * 54 = 216), one per fluid tank level 0..3; each level adds one
     * 18-pixel slot of active height.
     */
    private static final int FLUID_TEX_W = 18, FLUID_TEX_H = 12 * 18, FLUID_FRAME_H = 54, FLUID_SLOT_H = 18;

    // Ghost fuel reference (only an empty fuel slot renders; real fuel in the slot takes its place).
    private static final int FUEL_SLOT_X = 49, FUEL_SLOT_Y = 156;
    /**
     * Each fuel icon in the ghost cycle shows for 900 ms.
     */
    private static final long GHOST_CYCLE_MS = 900;
    private static final int GHOST_WASH_ARGB = 0x99969696;

    /** Fuel items for the ghost preview, highest burn value first. */
    private static List<ItemStack> fuelPreview;           // built lazily
    /**
     * Pixel width at which tooltip text is word-wrapped.
     */
    private static final int TOOLTIP_MAX_W = 140;

    private static List<ItemStack> fuelPreview() {
        // Because the field is static, the list is built once and shared by every instance; the
        // first call turns each Skitter.FUELS entry into a one-item stack and sorts by
        // skitterFuelValue, largest first, so later changes to FUELS are not seen.
        if (fuelPreview == null) {
            fuelPreview = Skitter.FUELS.stream()
                    .map(ItemStack::new)
                    .sorted(Comparator.comparingInt(Skitter::skitterFuelValue).reversed())
                    .toList();
        }
        return fuelPreview;
    }

    public SkitterScreen(SkitterMenu menu, Inventory playerInv, Component title) {
        super(menu, playerInv, title);
        // Frame size in GUI pixels; the base screen centres the frame from it and sets
        // leftPos/topPos, which every coordinate in this class is measured from.
        this.imageWidth = 354;
        this.imageHeight = 343;
    }

    @Override
    protected void init() {
        // super.init() sets leftPos/topPos, so the field below must be placed after it.
        super.init();
        // Plain-text name field laid over the title, revealed on click.
        Component customName = this.menu.skitter == null ? null : this.menu.skitter.getCustomName();
        // originalName is the baseline compared when the screen closes; a skitter with no custom
        // name, or no skitter at all, starts from an empty string.
        this.originalName = customName != null ? customName.getString() : "";
        nameBox = new EditBox(this.font, this.leftPos + NAME_CENTER, this.topPos + NAME_BOX_Y,
                NAME_MAX_W, NAME_BOX_H, Component.empty());
        nameBox.setBordered(false);
        nameBox.setMaxLength(NAME_MAX_CHARS);
        nameBox.setTextColor(NAME_COLOR);
        // Every edit reflows the field so its width and left edge follow the text.
        nameBox.setResponder(s -> layoutNameBox());
        nameBox.setValue(originalName);
        nameBox.setVisible(false);           // hidden until clicked
        // Added as a renderable widget so the screen draws it and routes input to it; while hidden
        // it draws nothing.
        this.addRenderableWidget(nameBox);
        layoutNameBox();
    }

    /** Reflows the rename field as the text grows: box sizes to text, stays centred on NAME_CENTER, never grows past its cap. */
    private void layoutNameBox() {
        if (nameBox == null) return;
        // Worked example: text 40 px wide gives a 46 px field whose left edge is NAME_CENTER - 20,
        // so the text stays centred; text wider than 126 px is measured as 126, so the field stops
        // growing at 132 px.
        int textW = Math.min(this.font.width(nameBox.getValue()), NAME_MAX_W);
        nameBox.setWidth(textW + NAME_BOX_PAD);
        nameBox.setX(this.leftPos + NAME_CENTER - textW / 2);
    }

    /**
     * Called from super.render before slots and labels, so everything drawn here lies under slot
     * items; it also steps the remaining-time and unlock-slot animations, so they advance once per
     * frame.
     */
    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        // Main frame.
        g.blit(BG, this.leftPos, this.topPos, SRC_X, SRC_Y, this.imageWidth, this.imageHeight, TEX_W, TEX_H);

        // Player inventory panel; the lower frame includes the crafting grid.
        menu.setCraftSlotPositions((int) SkitterTuning.craftGridX, (int) SkitterTuning.craftGridY,
                (int) SkitterTuning.craftResultX, (int) SkitterTuning.craftResultY);
        // Crafting slot positions are pushed into the menu every frame from SkitterTuning, so the
        // slots follow the tuned values; the panel's v then picks a half of the 262-pixel sheet.
        float frameV = menu.hasCrafting() ? INV_FRAME_H : 0f;  // 0 back panel, or craft panel.
        g.blit(PLAYER_INVENTORIES, this.leftPos + (int) SkitterTuning.invOverlayX,
                this.topPos + (int) SkitterTuning.invOverlayY,
                0, frameV, INV_TEX_W, INV_FRAME_H, INV_TEX_W, INV_TEX_H);

        // Fuel tank: frame and bar segments depend on the Fuel Tank upgrade level.
        Skitter sk = this.menu.skitter;
        // Without a skitter the gauge falls back to level 0 and, below, to zero fuel.
        int tankLevel = (sk != null) ? sk.getUpgradeLevel(SkitterUpgrade.FUEL_TANK) : 0;
        ResourceLocation barTex;
        int barH, barGap, barCount;   // segment height · gap · count
        // Higher levels pack thinner segments into the same height: level 0 draws 9 bars at a 4 px
        // pitch (36 px), level 1 12 at 3 px (36 px), level 2 18 at 2 px (36 px), and level 3 35 at
        // 1 px (35 px).
        switch (tankLevel) {
            case 1 -> { barTex = FUEL_BAR_L1;  barH = 2; barGap = 1; barCount = 12; } // 2px, 1px gaps
            case 2 -> { barTex = FUEL_BAR_L2;  barH = 1; barGap = 1; barCount = 18; } // 1px, 1px gaps
            case 3 -> { barTex = FUEL_BAR_L2;  barH = 1; barGap = 0; barCount = 35; } // 1px, no gaps
            default -> { barTex = FUEL_BAR;    barH = 3; barGap = 1; barCount = 9; }
        }
        int pitch = barH + barGap;

        // Tank frame by level; fuel bars fill upward from BAR_BOTTOM.
        g.blit(FUEL_TANKS, this.leftPos + TANK_X, this.topPos + TANK_Y,
                0, tankLevel * TANK_H, TANK_W, TANK_H, TANK_W, TANK_TEX_H);
        int fuel = (sk != null) ? sk.getFuel() : 0;
        // The 20000 fallback applies only without a skitter, where fuel is 0 and no bar is drawn.
        int maxF = (sk != null) ? sk.maxFuel() : 20000;
        // A rounded share of barCount, at least 1 while any fuel remains and never more than
        // barCount: at level 0 with 10000 of 20000, 0.5 * 9 = 4.5 rounds to 5 bars, and a single
        // tick of fuel still shows 1 bar.
        int bars = (fuel <= 0) ? 0 : Math.max(1, Math.min(barCount, Math.round(fuel / (float) maxF * barCount)));
        for (int i = 0; i < bars; i++) {
            // Bars stack upward: bar 0 ends at BAR_BOTTOM and each next bar sits one pitch higher.
            int by = this.topPos + BAR_BOTTOM - barH - i * pitch;
            g.blit(barTex, this.leftPos + BAR_X, by, 0, 0, BAR_W, barH, BAR_W, barH);
        }
        // Ghost: translucent bars above the current fill for one item of the fuel in the slot.
        if (sk != null) {
            // Only one item's burn value is projected, not the whole stack in the fuel slot.
            ItemStack pending = sk.getFuelSlot().getStackInSlot(0);
            int pendingBurn = Skitter.skitterFuelValue(pending);
            if (pendingBurn > 0) {
                // Worked example at level 0: fuel 10000 plus one item worth 4000 gives 14000 of
                // 20000, so 0.7 * 9 = 6.3 rounds to 6 bars; with 5 real bars, one translucent bar
                // is drawn at index 5.
                int projFuel = Math.min(maxF, fuel + pendingBurn);
                int projBars = Math.min(barCount, Math.round(projFuel / (float) maxF * barCount));
                if (projBars > bars) {
                    // Blending is turned on only around the ghost bars, and the colour is reset to
                    // opaque white afterwards so later blits are not faded.
                    com.mojang.blaze3d.systems.RenderSystem.enableBlend();
                    com.mojang.blaze3d.systems.RenderSystem.defaultBlendFunc();
                    g.setColor(1f, 1f, 1f, GHOST_ALPHA);
                    for (int i = bars; i < projBars; i++) {
                        int by = this.topPos + BAR_BOTTOM - barH - i * pitch;
                        g.blit(barTex, this.leftPos + BAR_X, by, 0, 0, BAR_W, barH, BAR_W, barH);
                    }
                    g.setColor(1f, 1f, 1f, 1f);
                    com.mojang.blaze3d.systems.RenderSystem.disableBlend();
                }
            }
        }

        // Remaining-time tab slides out on tank hover or when fuel rises, and retracts RT_RETRACT_DELAY_MS later.
        int mxRel = mouseX - this.leftPos, myRel = mouseY - this.topPos;
        // mxRel and myRel are frame-relative; hovering either the tank box or the extended readout
        // counts.
        boolean fuelHover = (mxRel >= FP_X0 && mxRel <= FP_X1 && myRel >= FP_Y0 && myRel <= FP_Y1) || overRtTab(mxRel, myRel);
        long now = net.minecraft.Util.getMillis();
        // The deadline moves 2500 ms ahead on every hovered frame and on every frame where fuel
        // rose since the last one; prevFuel is -1 only on the first frame, which never counts as a
        // rise.
        if (fuelHover || (prevFuel >= 0 && fuel > prevFuel)) rtRetractAt = now + RT_RETRACT_DELAY_MS;
        prevFuel = fuel;
        // The readout and the ghost fuel icons stay active until the deadline passes.
        boolean active = now < rtRetractAt;
        renderFuelGhostItems(g, active);       // cycling fuel icons — empty slot only
        renderRemainingTimeTab(g, active, fuel);

        // The remaining layers go in this order: tabs with their unlock slots, upgrade rows,
        // settings rows, locked slot covers, then the fluid column.
        renderUpgradeTabs(g, mouseX, mouseY);
        renderUpgradeList(g, mouseX, mouseY);
        renderSettingsList(g, mouseX, mouseY);
        renderLockedSlots(g);
        renderFluidTank(g);
    }

    /** Covers locked slot groups with their locked overlay. */
    private void renderLockedSlots(GuiGraphics g) {
        Skitter sk = this.menu.skitter;
        if (sk == null) return;
        // Cargo: one three-piece overlay per locked group (menu order: groups of 3, then bulk rows of 8).
        for (int group = 0; group < Skitter.LOCKED_SLOTS; group += 3) {
            if (!sk.isSlotUnlocked(group)) {
                Slot slot = this.menu.slots.get(group);
                g.blit(LOCKED_THREE, this.leftPos + slot.x - 1, this.topPos + slot.y - 1,
                        0, 0, LOCKED_THREE_W, LOCKED_THREE_H, LOCKED_THREE_W, LOCKED_THREE_H);
            }
        }
        int bulkRows = 3;
        for (int b = 0; b < bulkRows; b++) {
            // Bulk rows follow at slot 9 with 8 slots each, so their first slots are 9, 17 and 25;
            // with the fixed nine this covers menu slots 0..32.
            int firstSlot = Skitter.LOCKED_SLOTS + b * Skitter.BULK_ROW_WIDTH;
            if (!sk.isSlotUnlocked(firstSlot)) {
                Slot slot = this.menu.slots.get(firstSlot);
                g.blit(LOCKED_ROW, this.leftPos + slot.x - 1, this.topPos + slot.y - 1,
                        0, 0, LOCKED_ROW_W, LOCKED_ROW_H, LOCKED_ROW_W, LOCKED_ROW_H);
            }
        }
    }

    // Target frame drawn where the held modifier's click will send items. Positions from SkitterTuning.
    private void renderModifierFrames(GuiGraphics g) {
        if (this.menu.skitter == null) return;
        // Modifiers are checked as Shift, then Ctrl, then Alt, so only one frame shows even with
        // several keys held; the Ctrl and Alt frames match the clicks that mouseClicked turns into
        // inventory actions 0 and 1.
        if (hasShiftDown()) {
            // With Shift, the frame marks the fuel slot when the hovered stack would land there,
            // and the player inventory otherwise.
            if (shiftWouldFuel()) {
                drawFrame(g, this.leftPos + (int) SkitterTuning.fuelFrameX, this.topPos + (int) SkitterTuning.fuelFrameY,
                        (int) SkitterTuning.fuelFrameW, (int) SkitterTuning.fuelFrameH, (int) SkitterTuning.fuelFrameT,
                        (int) SkitterTuning.fuelFrameR, (int) SkitterTuning.fuelFrameG, (int) SkitterTuning.fuelFrameB);
            } else {
                drawFrame(g, this.leftPos + (int) SkitterTuning.invFrameX, this.topPos + (int) SkitterTuning.invFrameY,
                        (int) SkitterTuning.invFrameW, (int) SkitterTuning.invFrameH, (int) SkitterTuning.invFrameT,
                        (int) SkitterTuning.invFrameR, (int) SkitterTuning.invFrameG, (int) SkitterTuning.invFrameB);
            }
        } else if (hasControlDown()) {
            drawFrame(g, this.leftPos + (int) SkitterTuning.kzFrameX, this.topPos + (int) SkitterTuning.kzFrameY,
                    (int) SkitterTuning.kzFrameW, (int) SkitterTuning.kzFrameH, (int) SkitterTuning.kzFrameT,
                    (int) SkitterTuning.kzFrameR, (int) SkitterTuning.kzFrameG, (int) SkitterTuning.kzFrameB);
        } else if (hasAltDown()) {
            drawFrame(g, this.leftPos + (int) SkitterTuning.tankFrameX, this.topPos + (int) SkitterTuning.tankFrameY,
                    (int) SkitterTuning.tankFrameW, (int) SkitterTuning.tankFrameH, (int) SkitterTuning.tankFrameT,
                    (int) SkitterTuning.tankFrameR, (int) SkitterTuning.tankFrameG, (int) SkitterTuning.tankFrameB);
        }
    }

    /** True if shift-clicking the hovered player slot would move it into the fuel slot. */
    private boolean shiftWouldFuel() {
        if (this.hoveredSlot == null || !this.hoveredSlot.hasItem() || this.menu.skitter == null) return false;
        int idx = this.hoveredSlot.index;
        // Menu layout this relies on: 33 cargo slots (0..32), the fuel slot at 33, then 36 player
        // slots at 34..69; only a stack in the player range is tested.
        int playerStart = 34, playerEnd = playerStart + 36;
        if (idx < playerStart || idx >= playerEnd) return false;
        ItemStack held = this.hoveredSlot.getItem();
        if (!Skitter.isSkitterFuel(held)) return false;
        ItemStack inFuel = this.menu.skitter.getFuelSlot().getStackInSlot(0);
        // && binds tighter than ||: true when the fuel slot is empty, or when it holds the same
        // item with the same components and its stack still has room.
        return inFuel.isEmpty() || ItemStack.isSameItemSameComponents(inFuel, held)
                && inFuel.getCount() < inFuel.getMaxStackSize();
    }

    /** Hollow rectangle drawn into GUI space. thick=border thickness, r/g/b=border colour (0..255). */
    private void drawFrame(GuiGraphics g, int x, int y, int w, int h, int thick, int r, int g2, int b) {
        // Nothing is drawn for a zero or negative size or thickness.
        if (w <= 0 || h <= 0 || thick <= 0) return;
        // Each channel is clamped to 0..255 and alpha is forced to 0xFF, so the frame is always
        // opaque.
        int argb = 0xFF000000 | (Mth.clamp(r, 0, 255) << 16) | (Mth.clamp(g2, 0, 255) << 8) | Mth.clamp(b, 0, 255);
        // Thickness is capped at the shorter side: thick 5 on a 10x3 box draws 3.
        int t = Math.min(thick, Math.min(w, h));
        g.fill(x, y, x + w, y + t, argb);                  // top
        g.fill(x, y + h - t, x + w, y + h, argb);          // bottom
        // The side bars run only between the top and bottom strips, so no pixel is filled twice.
        g.fill(x, y + t, x + t, y + h - t, argb);          // left
        g.fill(x + w - t, y + t, x + w, y + h - t, argb);  // right
    }

    /** Tiles the 16x16 sprite upward from `bottom` over `h` pixels, clipping partial tiles. */
    private void drawTiledFluid(GuiGraphics g, TextureAtlasSprite sprite, int x, int bottom, int w, int h,
            float r, float gr, float b, float a) {
        final int tile = 16;
        // Rows advance upward from bottom; with h = 20 the first row is a full 16 px tile ending
        // at bottom and the second a 4 px row from bottom - 20 to bottom - 16.
        for (int drawn = 0; drawn < h; drawn += tile) {
            int th = Math.min(tile, h - drawn);
            int ty = bottom - drawn - th;
            for (int dx = 0; dx < w; dx += tile) {
                int tw = Math.min(tile, w - dx);
                int tx = x + dx;
                // Full tiles are drawn directly; anything narrower or shorter than 16 px goes
                // through the scissor.
                if (tw == tile && th == tile) {
                    g.blit(tx, ty, 0, tile, tile, sprite, r, gr, b, a);
                } else {
                    // Partial tile: scissored, kept bottom-anchored.
                    g.enableScissor(tx, ty, tx + tw, ty + th);
                    // The whole tile is drawn with its bottom at ty + th and the scissor keeps
                    // only tw x th of it; for the 4 px row in the example the tile is placed at
                    // bottom - 32 and only its lowest 4 rows survive.
                    g.blit(tx, ty + th - tile, 0, tile, tile, sprite, r, gr, b, a);
                    g.disableScissor();
                }
            }
        }
    }

    /** Skitter-tank fluid: tinted fill (inset, bottom anchored, height by amount), then the tank art on top. Padding from SkitterTuning.fluid*. */
    private void renderFluidTank(GuiGraphics g) {
        Skitter sk = this.menu.skitter;
        if (sk == null) return;
        // The tank level picks both the frame and the active fill height; at level 0 only the
        // empty frame at v 0 is drawn.
        int level = sk.fluidTankLevel();

        int x = this.leftPos + (int) SkitterTuning.fluidColX, y = this.topPos + (int) SkitterTuning.fluidColY;
        if (level > 0) {
            int capacity = sk.fluidCapacity(), amount = sk.getStoredFluidAmount();
            String id = sk.getStoredFluidId();
            // The fill is drawn only with a positive capacity and amount and a non-empty fluid id.
            if (capacity > 0 && amount > 0 && !id.isEmpty()) {
                Fluid fluid = BuiltInRegistries.FLUID.get(ResourceLocation.parse(id));
                // Skips Fluids.EMPTY, and needs the client instance to reach the texture atlas.
                if (fluid != Fluids.EMPTY && minecraft != null) {
                    // Sprite and tint come from the fluid's client extension; the still texture is
                    // looked up in the block atlas.
                    IClientFluidTypeExtensions ext = IClientFluidTypeExtensions.of(fluid);
                    TextureAtlasSprite sprite = minecraft.getTextureAtlas(InventoryMenu.BLOCK_ATLAS)
                            .apply(ext.getStillTexture());
                    // The tint is ARGB: shifts of 16, 8 and 0 give red, green and blue, and 24
                    // gives alpha, each scaled to 0..1.
                    int tint = ext.getTintColor();
                    float r = ((tint >> 16) & 0xFF) / 255f, gr = ((tint >> 8) & 0xFF) / 255f,
                          b = (tint & 0xFF) / 255f;
                    float a = ((tint >> 24) & 0xFF) / 255f;
                    // An alpha byte of 0 is treated as fully opaque, so a tint given without alpha
                    // still shows.
                    if (a <= 0f) a = 1f;

                    int ins = (int) SkitterTuning.fluidFillInset;

                    int padB = (int) SkitterTuning.fluidPadBottom, padT = (int) SkitterTuning.fluidPadTop;

                    // The active height grows 18 px per tank level, while the fill is always
                    // anchored to the bottom of the 54-pixel frame minus the bottom pad.
                    int activeH = level * FLUID_SLOT_H;
                    int fillBottom = y + FLUID_FRAME_H - padB;
                    // Worked example: at level 2 with both pads 2, activeH is 36 and innerH 32;
                    // 4000 of 16000 mB is 0.25, so the fill is 8 px, and any positive amount shows
                    // at least 1 px.
                    int innerH = Math.max(1, activeH - padB - padT);
                    float frac = Math.min(1f, (float) amount / capacity);
                    int fillH = Math.max(1, Math.round(frac * innerH));

                    com.mojang.blaze3d.systems.RenderSystem.enableBlend();
                    com.mojang.blaze3d.systems.RenderSystem.defaultBlendFunc();
                    // The fill is inset by ins on both sides of the 18-pixel column and tiled with
                    // blending on so the tint's alpha applies.
                    drawTiledFluid(g, sprite, x + ins, fillBottom, FLUID_SLOT_H - 2 * ins, fillH, r, gr, b, a);
                    com.mojang.blaze3d.systems.RenderSystem.disableBlend();
                }
            }
        }

        // Art on top: transparent interior shows the fill, border covers its edge.
        g.blit(FLUID_STORAGES, x, y, 0, level * FLUID_FRAME_H, FLUID_TEX_W, FLUID_FRAME_H, FLUID_TEX_W, FLUID_TEX_H);
    }

    /** Max scroll (top row) for a tier: hidden rows past the visible window. Fixed order, no sort. */
    private int maxUpgradeScroll(int tier) {
        // Worked example: a tier with 6 upgrades and 4 visible rows can scroll down to top index
        // 2; a tier with 4 or fewer never scrolls.
        return Math.max(0, SkitterUpgrade.inTier(tier).size() - VISIBLE_UPGRADE_ROWS);
    }

    /** Clamps & returns the upgrade scroll — shrinking list slides it up in range. */
    private int clampUpgradeScroll(int tier) {
        // Every reader calls this before using upgradeScroll, so a value left over from a longer
        // tier is pulled back into range.
        this.upgradeScroll = Mth.clamp(this.upgradeScroll, 0, maxUpgradeScroll(tier));
        return this.upgradeScroll;
    }

    /** Scrollbar column reserved only when the tier has more upgrades than fit. */
    private int upgradeRowWidth(int tier) {
        // Rows give up scrollRowMargin px on the right only when the tier scrolls; the row
        // drawing, click and tooltip hit tests all use this same width.
        return BTN_W - (maxUpgradeScroll(tier) > 0 ? (int) SkitterTuning.scrollRowMargin : 0);
    }

    /** Scroll-top index from the mouse dragging the scrollbar handle down the track. */
    private void setUpgradeScrollFromMouse(double mouseY, int tier) {
        int max = maxUpgradeScroll(tier);
        if (max <= 0) return;
        int trackTop = this.topPos + (int) SkitterTuning.scrollbarY;
        // Handle travel is the track height minus the 20-pixel handle; the mouse is measured from
        // the handle's centre.
        float travel = (int) SkitterTuning.scrollbarH - SCROLLBAR_H;
        // Worked example with a 60 px track: travel is 40, the mouse 30 px below the track top
        // gives (30 - 10) / 40 = 0.5, and with max 2 the scroll becomes 1; a non-positive travel
        // pins the fraction at 0.
        float frac = travel <= 0 ? 0f : Mth.clamp((float) (mouseY - trackTop - SCROLLBAR_H / 2f) / travel, 0f, 1f);
        this.upgradeScroll = Math.round(frac * max);
    }

    /** 116x14 row: state button, left-aligned name and pips on the right. Fixed order, no sort. */
    private void renderUpgradeList(GuiGraphics g, int mouseX, int mouseY) {
        Skitter s = this.menu.skitter;
        // selectedTier is 0-based while tiers are 1-based.
        int tier = selectedTier + 1;
        if (s == null || !s.isTierUnlocked(tier)) return;    // locked tier shows only its tab
        List<SkitterUpgrade> ups = SkitterUpgrade.inTier(tier);
        int scroll = clampUpgradeScroll(tier);
        for (int i = 0; i < ups.size(); i++) {
            // Only rows scroll..scroll+3 are drawn, each placed by its offset from the top visible
            // index.
            if (i < scroll || i >= scroll + VISIBLE_UPGRADE_ROWS) continue;
            SkitterUpgrade u = ups.get(i);
            int bx = this.leftPos + BTN_X0, by = this.topPos + BTN_Y0 + (i - scroll) * BTN_PITCH;
            int level = s.getUpgradeLevel(u);
            boolean maxed = level >= u.maxLevel();
            // A maxed upgrade counts as gate-open; otherwise the gate is asked about the next
            // level.
            boolean gateOk = maxed || u.gateMet(s, level + 1);
            int effW = upgradeRowWidth(tier);                // narrower when the scrollbar is present
            boolean hover = mouseX >= bx && mouseX < bx + effW && mouseY >= by && mouseY < by + BTN_H;
            // Maxed rows always show the done tile, even under the mouse.
            int v = maxed ? BTN_V_DONE : (hover ? BTN_V_HOVER : BTN_V_NORMAL);
            // Drawn effW wide from the 116-pixel sheet, so a narrower row just crops the right
            // part of the tile.
            g.blit(BUTTONS, bx, by, 0, v, effW, BTN_H, BTN_W, BTN_TEX_H);
            // Name, scaled like the Settings rows. Bright when buyable; dim when gated or maxed.
            int nameColor = (!maxed && gateOk) ? UP_NAME_COLOR : UP_DIM_COLOR;
            g.pose().pushPose();
            g.pose().scale(TEXT_SCALE, TEXT_SCALE, 1f);
            // Positions are divided by TEXT_SCALE because the pose is scaled: with leftPos 0, bx +
            // 6 = 229 becomes round(286.25) = 286, which lands at 228.8 after scaling.
            g.drawString(this.font, u.fullName(), Math.round((bx + TEXT_INSET) / TEXT_SCALE),
                    Math.round((by + 4) / TEXT_SCALE), nameColor, false);
            g.pose().popPose();
            // Pips: filled for owned levels, empty for the rest.
            int pipsW = u.maxLevel() * (PIP_W + PIP_GAP) - PIP_GAP;
            int px = bx + effW - pipsW - TEXT_INSET, py = by + 4;
            for (int p = 0; p < u.maxLevel(); p++) {
                // v 0 is the filled pip and v 5 the empty one; pips below the owned level are
                // filled.
                g.blit(PIPS, px, py, 0, p < level ? 0 : PIP_W, PIP_W, PIP_W, PIP_W, PIP_TEX_H);
                px += PIP_W + PIP_GAP;
            }
        }
        // Scrollbar: handle on the track plus up/down arrows when more rows exist that way.
        int max = maxUpgradeScroll(tier);
        if (max > 0) {
            int trackX = this.leftPos + (int) SkitterTuning.scrollbarX;
            int trackTop = this.topPos + (int) SkitterTuning.scrollbarY;
            int trackH = (int) SkitterTuning.scrollbarH;
            // The handle moves linearly with the scroll: scroll 1 of max 2 on a 60 px track puts
            // it (60 - 20) / 2 = 20 px down.
            float frac = scroll / (float) max;
            int thumbY = trackTop + Math.round(frac * (trackH - SCROLLBAR_H));
            g.blit(SCROLLBAR_HANDLE, trackX, thumbY, 0, 0, SCROLLBAR_W, SCROLLBAR_H, SCROLLBAR_W, SCROLLBAR_H);
            com.mojang.blaze3d.systems.RenderSystem.enableBlend();
            com.mojang.blaze3d.systems.RenderSystem.defaultBlendFunc();   // arrow PNG has alpha
            int arrowX = this.leftPos + (int) SkitterTuning.scrollArrowX;
            // More above: up-facing chevron.
            if (scroll > 0) {
                g.blit(SCROLL_ARROWS, arrowX, this.topPos + (int) SkitterTuning.scrollArrowTopY,
                        0, ARROW_V_UP, ARROW_W, ARROW_H, ARROW_W, ARROW_TEX_H);
            }
            // More below: down-facing chevron.
            if (scroll < max) {
                g.blit(SCROLL_ARROWS, arrowX, this.topPos + (int) SkitterTuning.scrollArrowBottomY,
                        0, ARROW_V_DOWN, ARROW_W, ARROW_H, ARROW_W, ARROW_TEX_H);
            }
            // Blending is switched off again after the arrows.
            com.mojang.blaze3d.systems.RenderSystem.disableBlend();
        }
    }

    /** Settings column under its header: label left, toggle or slider pinned right. Row Y must match `renderSettingsTooltip`. */
    private void renderSettingsList(GuiGraphics g, int mouseX, int mouseY) {
        Skitter s = this.menu.skitter;
        if (s == null) return;
        // activeFor decides which settings are listed, and row i is placed by its index, so
        // renderSettingsTooltip and mouseClicked must walk the same list with the same pitch.
        List<SkitterSetting> settings = SkitterSetting.activeFor(s);
        for (int i = 0; i < settings.size(); i++) {
            SkitterSetting set = settings.get(i);
            int bx = this.leftPos + SET_X0, by = this.topPos + BTN_Y0 + i * BTN_PITCH;
            // Row button: normal or hover, no maxed state.
            boolean hover = mouseX >= bx && mouseX < bx + BTN_W && mouseY >= by && mouseY < by + BTN_H;
            // Settings rows always use the full 116 px width and have no done tile.
            g.blit(BUTTONS, bx, by, 0, hover ? BTN_V_HOVER : BTN_V_NORMAL, BTN_W, BTN_H, BTN_W, BTN_TEX_H);
            // Label only.
            g.pose().pushPose();
            g.pose().scale(TEXT_SCALE, TEXT_SCALE, 1f);
            g.drawString(this.font, set.label(), Math.round((bx + TEXT_INSET) / TEXT_SCALE),
                    Math.round((by + 4) / TEXT_SCALE), UP_NAME_COLOR, false);
            g.pose().popPose();
            if (set.type() == SkitterSetting.Type.TOGGLE) {
                // Toggle pinned to the right edge.
                boolean on = settingIsOn(s, set);
                // The toggle is right-aligned 6 px from the row's edge and centred vertically, (14
                // - 7) / 2 = 3 px down.
                int tx = bx + BTN_W - TEXT_INSET - TOGGLE_W, ty = by + (BTN_H - TOGGLE_H) / 2;
                // v 0 is the on image and v 7 the off image.
                g.blit(TOGGLES, tx, ty, 0, on ? 0 : TOGGLE_H, TOGGLE_W, TOGGLE_H, TOGGLE_W, TOGGLE_TEX_H);
            } else {
                renderSlider(g, s, set, bx, by);
            }
        }
    }

    /** Value shown in the setting tooltip. */
    private String settingValueText(Skitter s, SkitterSetting set) {
        // Switch expressions over the enum must be exhaustive, so adding a SkitterSetting constant
        // breaks compilation until each of these switches handles it.
        return switch (set) {
            // FOLLOW reads On while the skitter is not staying.
            case FOLLOW -> s.isStaying() ? "Off" : "On";
            case MAGNET -> s.isMagnetEnabled() ? "On" : "Off";
            case SPEED -> "Lvl " + s.effectiveNimbleLevel();
            // A boost level of 0 reads as Off.
            case JUMP -> s.effectiveBoostLevel() == 0 ? "Off" : "Lvl " + s.effectiveBoostLevel();
        };
    }

    private boolean settingIsOn(Skitter s, SkitterSetting set) {
        return switch (set) {
            case FOLLOW -> !s.isStaying();
            case MAGNET -> s.isMagnetEnabled();
            case SPEED -> true;               // presets are always on
            case JUMP -> true;
        };
    }

    /** Owned upgrade level behind this preset (0 if none). */
    private int presetOwned(Skitter s, SkitterSetting set) {
        return switch (set) {
            // Each preset is capped by its matching upgrade's owned level: SPEED by NIMBLE_LEGS,
            // JUMP by BOOST_JUMP.
            case SPEED -> s.getUpgradeLevel(SkitterUpgrade.NIMBLE_LEGS);
            case JUMP -> s.getUpgradeLevel(SkitterUpgrade.BOOST_JUMP);
            default -> 0;
        };
    }

    /** Where the handle actually sits (the effective level). */
    private int presetLevel(Skitter s, SkitterSetting set) {
        return switch (set) {
            // renderSlider clamps this value to 0..owned before placing the handle.
            case SPEED -> s.effectiveNimbleLevel();
            case JUMP -> s.effectiveBoostLevel();
            default -> 0;
        };
    }

    /** The top stop (owned) maps to -1; lower stops pass through as the value. */
    private int sliderValueForStop(int owned, int stop) {
        // Worked example with 3 owned: stops 0, 1 and 2 are sent as themselves and stop 3 is sent
        // as -1.
        return stop >= owned ? -1 : stop;
    }

    /** Stop (0..owned) under screen-relative x `rx` on the track, clamped. */
    private int sliderStopAt(Skitter s, SkitterSetting set, double rx) {
        // At least one stop above zero is always offered, even when nothing is owned.
        int owned = Math.max(1, presetOwned(s, set));   // 1..N
        // Track left edge in frame coordinates: 15 + 116 - 6 - 29 = 96.
        int trackLeft = SET_X0 + BTN_W - TEXT_INSET - TRACK_W;
        double frac = (rx - trackLeft) / TRACK_W;
        // The track is cut into owned + 1 equal bands: with owned 2, rx 110 gives 14 / 29 = 0.48,
        // times 3 floors to 1; positions left of the track give 0 and positions right of it give
        // owned.
        return Math.max(0, Math.min(owned, (int) Math.floor(frac * (owned + 1))));
    }

    /** Preset slider: track plus a handle placed and tiled by level. */
    private void renderSlider(GuiGraphics g, Skitter s, SkitterSetting set, int bx, int by) {
        int owned = Math.max(1, presetOwned(s, set));                 // bars = 1..N
        // During a drag the last sent stop is shown at once instead of waiting for the skitter's
        // level to change.
        int level = (set == draggingSlider && draggingLastStop >= 0)  // while dragging show the chosen stop (clamped)
                ? Math.min(owned, draggingLastStop) : Math.max(0, Math.min(owned, presetLevel(s, set)));
        int trackX = bx + BTN_W - TEXT_INSET - TRACK_W;             // flush-right
        int trackY = by + (BTN_H - TRACK_H) / 2;
        g.blit(SLIDER_TRACK, trackX, trackY, 0, 0, TRACK_W, TRACK_H, TRACK_W, TRACK_H);

        // Worked example with owned 2 and level 1: round(19 * 1 / 2) = round(9.5) = 10, so the
        // handle's left edge sits at trackX + 8.
        int hx = trackX + HANDLE_START + Math.round((float) HANDLE_TRAVEL * level / owned), hy = by + 1;
        // One 11-pixel tile per level, four tiles for levels 0..3.
        int f = level * HANDLE_H;                                     // handle tile by level
        g.blit(SLIDER_HANDLE, hx, hy, 0, f, HANDLE_W, HANDLE_H, HANDLE_W, HANDLE_TEX_H);
    }

    /** Sends a setting change to the server. */
    private void sendSetting(SkitterSetting set, int value) {
        // The setting travels as its enum ordinal along with the skitter's entity id.
        if (this.menu.skitter != null)
            net.neoforged.neoforge.network.PacketDistributor.sendToServer(new SetSkitterSettingPayload(
                    this.menu.skitter.getId(), set.ordinal(), value));
    }

    /** Sends the stop under the mouse whenever it changes. */
    private void updateSliderFromMouse(SkitterSetting set, double rx) {
        Skitter s = this.menu.skitter;
        if (s == null) return;
        // Repeated drag events over the same stop send nothing; only a change of stop sends a
        // packet.
        int stop = sliderStopAt(s, set, rx);
        if (stop == draggingLastStop) return;
        draggingLastStop = stop;
        sendSetting(set, sliderValueForStop(presetOwned(s, set), stop));
    }

    /** Value after a click: toggles flip; presets step up one level and wrap back to 0 past the owned level. */
    private int nextSettingValue(Skitter s, SkitterSetting set) {
        return switch (set) {
            // Toggles send the value opposite to the current state: FOLLOW sends 1 while staying
            // and 0 otherwise, MAGNET sends 0 while enabled and 1 otherwise.
            case FOLLOW -> s.isStaying() ? 1 : 0;
            case MAGNET -> s.isMagnetEnabled() ? 0 : 1;
            // Worked example: with 2 owned and an effective level of 2, (2 + 1) % 3 wraps to 0;
            // with nothing owned the modulus is 1 and the result is always 0.
            case SPEED -> { int owned = s.getUpgradeLevel(set.gate());
                int v = s.effectiveNimbleLevel() + 1; yield v % (owned + 1); }
            case JUMP -> { int owned = s.getUpgradeLevel(set.gate());
                int v = s.effectiveBoostLevel() + 1; yield v % (owned + 1); }
        };
    }

    /** Hovering a setting shows its value and description. */
    private void renderSettingsTooltip(GuiGraphics g, int mouseX, int mouseY) {
        Skitter s = this.menu.skitter;
        if (s == null) return;
        List<SkitterSetting> settings = SkitterSetting.activeFor(s);
        for (int i = 0; i < settings.size(); i++) {
            // Same row geometry as renderSettingsList; the first row under the mouse shows its
            // tooltip and the loop stops.
            int rowX0 = this.leftPos + SET_X0, rowTop = this.topPos + BTN_Y0 + i * BTN_PITCH;
            if (mouseX < rowX0 || mouseX >= rowX0 + BTN_W || mouseY < rowTop || mouseY >= rowTop + BTN_H) continue;
            SkitterSetting set = settings.get(i);
            java.util.List<Component> lines = new ArrayList<>();
            lines.add(Component.literal(set.label() + ": " + settingValueText(s, set)).withStyle(ChatFormatting.WHITE));
            lines.add(Component.literal(set.description()).withStyle(ChatFormatting.GRAY));
            // Wrapped to 140 px and placed by BELOW_CURSOR.
            g.renderTooltip(this.font, wrap(lines), BELOW_CURSOR, mouseX, mouseY);
            return;
        }
    }

    /** Tier unlock slots, then the tier tabs over them. */
    private void renderUpgradeTabs(GuiGraphics g, int mouseX, int mouseY) {
        // Each tier slot slides out under its tab while that tier is next to unlock.
        int active = activeUnlockTier();                  // 2 or 3 = that tier's slot shows
        // The slot of the tier that can be unlocked next slides toward 1 and the other toward 0.
        float target2 = (active == 2) ? 1f : 0f;
        float target3 = (active == 3) ? 1f : 0f;
        // On the first frame both slides jump to their targets, so nothing animates in when the
        // screen opens.
        if (!slidesInit) { slide2 = target2; slide3 = target3; slidesInit = true; }
        // Eased once per frame, covering 20% of the remaining distance each time.
        slide2 = ease(slide2, target2);
        slide3 = ease(slide3, target3);
        // Only the active slot gets a ghost key item; a slot easing shut is drawn empty.
        drawUnlockSlot(g, SLOT_TIER2, SLOT_TIER2_X, slide2, active == 2 ? RiftborneItems.RIFT_HEART.get() : null, mouseX, mouseY);
        drawUnlockSlot(g, SLOT_TIER3, SLOT_TIER3_X, slide3, active == 3 ? RiftborneItems.RIFT_ICHOR_CHUNK.get() : null, mouseX, mouseY);
        // Tabs are drawn after the slots so they cover any part of a slot still tucked behind
        // them.
        g.blit(TABS, this.leftPos + TAB_X0, this.topPos + TAB_Y0, 0, currentTabTile() * TAB_H, TAB_W, TAB_H, TAB_W, TAB_TEX_H);
    }

    /** Eases cur toward target, snapping once close. */
    private static float ease(float cur, float target) {
        // Worked example from 0 toward 1: 0.2, 0.36, 0.488 and so on, snapping to 1 once within
        // 0.01.
        cur += (target - cur) * SLOT_SLIDE_EASE;
        return Math.abs(target - cur) < 0.01f ? target : cur;
    }

    /** Slot sticks out of the tab by `slide` (0 hidden, 1 fully out), scissored below the tab. Ghost key item once fully out. */
    private void drawUnlockSlot(GuiGraphics g, ResourceLocation tex, int slotX, float slide, Item ghostKey, int mouseX, int mouseY) {
        if (slide <= 0.001f) return;                        // fully hidden
        // Slide 1 puts the slot's top at SLOT_Y; slide 0.5 puts it at 107 - 15 = 92, and the half
        // above the scissor's top edge is hidden.
        int y = Math.round(SLOT_Y - (1f - slide) * SLOT_H);
        g.enableScissor(this.leftPos + slotX - 1, this.topPos + SLOT_Y,
                this.leftPos + slotX + SLOT_W + 1, this.topPos + SLOT_Y + SLOT_H + 2);  // clips the part still behind the tab
        g.blit(tex, this.leftPos + slotX, this.topPos + y, 0, 0, SLOT_W, SLOT_H, SLOT_W, SLOT_H);
        // The ghost key and its hover highlight appear only once the slot is almost fully out,
        // above 0.98.
        if (ghostKey != null && slide > 0.98f) {
            int ix = this.leftPos + slotX + SLOT_ITEM_OX, iy = this.topPos + y + SLOT_ITEM_OY;
            g.renderFakeItem(new ItemStack(ghostKey), ix, iy);
            // A translucent wash over the fake item marks it as a placeholder rather than a real
            // stack.
            g.fill(RenderType.guiGhostRecipeOverlay(), ix, iy, ix + 16, iy + 16, GHOST_WASH_ARGB);
            boolean hover = mouseX >= this.leftPos + slotX && mouseX < this.leftPos + slotX + SLOT_W
                    && mouseY >= this.topPos + SLOT_Y && mouseY < this.topPos + SLOT_Y + SLOT_H;
            // Hover is tested against the slot's resting rectangle, not its animated one.
            if (hover) renderSlotHighlight(g, ix, iy, 0);
        }
        g.disableScissor();
    }

    /** Tier whose unlock slot shows (2/3), or 0 if none. Mirrors mouseClicked's gate. */
    private int activeUnlockTier() {
        Skitter s = this.menu.skitter;
        // Tier 3's slot is offered only after tier 2 is unlocked; without a skitter no slot is
        // offered.
        if (s == null || !s.isTierUnlocked(2)) return s == null ? 0 : 2;   // tier 2 not yet unlocked: show its key
        return s.isTierUnlocked(3) ? 0 : 3;               // tier 3 still locked: show it, else none
    }

    /** Tab art row: picked from which tiers are unlocked and the selected tab. */
    private int currentTabTile() {
        Skitter s = this.menu.skitter;
        // Worked example: with all tiers unlocked and the third tab selected, 3 + 2 = 5 picks the
        // last of the six images; with only tier 2 unlocked, tile 2 is drawn while the second tab
        // is selected and tile 1 otherwise.
        boolean t2 = s != null && s.isTierUnlocked(2), t3 = s != null && s.isTierUnlocked(3);
        if (!t2) return 0;                         // only tier 1 unlocked
        if (!t3) return selectedTier == 1 ? 2 : 1; // tier 2 unlocked
        return 3 + selectedTier;                   // all tiers unlocked
    }

    /** Cycles ghost fuel icons in the empty fuel slot while the readout is active. */
    private void renderFuelGhostItems(GuiGraphics g, boolean active) {
        if (!active || this.menu.skitter == null || !this.menu.skitter.getFuelSlot().getStackInSlot(0).isEmpty()) return;
        List<ItemStack> fuels = fuelPreview();
        if (fuels.isEmpty()) return;
        // The icon advances every 900 ms: at 4500 ms with three fuels, 4500 / 900 = 5 and 5 % 3 =
        // 2.
        ItemStack ghost = fuels.get((int) ((net.minecraft.Util.getMillis() / GHOST_CYCLE_MS) % fuels.size()));
        int x = this.leftPos + FUEL_SLOT_X, y = this.topPos + FUEL_SLOT_Y;
        g.renderFakeItem(ghost, x, y);
        // wash marks it as a ghost
        g.fill(RenderType.guiGhostRecipeOverlay(), x, y, x + 16, y + 16, GHOST_WASH_ARGB);
    }

    /** Fuel remaining-time tab: slides out below the tank while `active`, showing whole seconds via digits.png (10 = blank). */
    private void renderRemainingTimeTab(GuiGraphics g, boolean active, int fuel) {
        float target = active ? 1f : 0f;
        // Moves 25% of the way toward the target each frame and snaps once within 0.01.
        rtSlide += (target - rtSlide) * RT_EASE;           // eased toward target
        if (Math.abs(target - rtSlide) < 0.01f) rtSlide = target;
        if (rtSlide <= 0.001f) return;                     // fully retracted

        // Slide 1 puts the panel at x 32, its extended place; slide 0.5 puts it at 81 - 25 = 56,
        // with half of it inside the clip.
        int panelX = RT_CLIP_X - Math.round(rtSlide * RT_W);   // retracted ── extended
        // Scissored so the retracted part stays hidden.
        g.enableScissor(this.leftPos + RT_EXTENDED_X - 2, this.topPos + RT_Y - 1,
                this.leftPos + RT_CLIP_X, this.topPos + RT_Y + RT_H + 1);
        g.blit(RT_PANEL, this.leftPos + panelX, this.topPos + RT_Y, 0, 0, RT_W, RT_H, RT_W, RT_H);
        // Whole seconds (20 ticks each), clamped to 9999; leading zeros blank.
        int secs = Math.min(9999, fuel / 20);
        int m = (secs >= 1000) ? secs / 1000 % 10 : DIGIT_BLANK;   // thousands
        int c = (secs >= 100) ? secs / 100 % 10 : DIGIT_BLANK;     // hundreds
        int d = (secs >= 10) ? secs / 10 % 10 : DIGIT_BLANK;       // tens
        // Units are always drawn, so zero fuel reads as a single 0.
        int s = secs % 10;                                         // units
        int dy = this.topPos + RT_Y + DIGIT_Y;
        int dx = this.leftPos + panelX + DIGIT_X0;
        blitDigit(g, dx, dy, m); blitDigit(g, dx + DIGIT_PITCH, dy, c);
        blitDigit(g, dx + 2 * DIGIT_PITCH, dy, d); blitDigit(g, dx + 3 * DIGIT_PITCH, dy, s);
        g.disableScissor();
    }

    private void blitDigit(GuiGraphics g, int x, int y, int tile) {
        // The tile index times 9 px picks the row in digits.png.
        g.blit(RT_DIGITS, x, y, 0, tile * DIGIT_H, DIGIT_W, DIGIT_H, DIGIT_W, DIGIT_TEX_H);
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        // "Fuel" centred over the tank.
        String label = "Fuel";
        // renderLabels works in frame coordinates; Fuel is centred on x 56 at y 97, above the
        // tank.
        g.drawString(this.font, label, 56 - this.font.width(label) / 2, 97, 0x404040, false);
        drawCentered(g, LEFT_TITLE, LEFT_CENTER, TITLE_Y, SIDE_COLOR);
        drawCentered(g, RIGHT_TITLE, RIGHT_CENTER, TITLE_Y, SIDE_COLOR);
        // Skitter name over the preview, hidden while the edit box is focused.
        if (nameBox != null && !nameBox.isFocused()) {
            // The name is trimmed for display and a blank one shows the default label; while the
            // field is focused it draws the text itself, so the title is skipped to avoid drawing
            // it twice.
            String name = nameBox.getValue().trim();
            drawCentered(g, name.isEmpty() ? "Skitter" : name, NAME_CENTER, TITLE_Y, NAME_COLOR);
        }
    }

    private void drawCentered(GuiGraphics g, String s, int centerX, int y, int color) {
        // Integer halving shifts odd-width text half a pixel to the left.
        g.drawString(this.font, s, centerX - this.font.width(s) / 2, y, color, false);
    }

    /** Scaled stack counts for 100+ in the first 33 menu slots. */
    @Override
    protected void renderSlot(GuiGraphics g, Slot slot) {
        ItemStack stack = slot.getItem();
        // The first 33 menu slots are the cargo; only there do counts of 100 or more get custom
        // drawing, and every other slot keeps the base rendering.
        if (slot.index < SkitterMenu.INV_SIZE && stack.getCount() >= 100) {
            // The item is drawn without its count decoration, so the scaled count below replaces
            // it; the last argument is a seed that varies with the slot's position.
            g.renderItem(stack, slot.x, slot.y, slot.x + slot.y * imageWidth);
            String text = String.valueOf(stack.getCount());
            // Four-digit counts shrink to 0.6 and three-digit ones to 0.75.
            float scale = (text.length() >= 4) ? 0.6f : 0.75f;   // 1000+ would overflow the slot
            float w = this.font.width(text) * scale;
            float h = this.font.lineHeight * scale;
            g.pose().pushPose();
            // The count is right- and bottom-aligned to the 16 px icon using its scaled width and
            // height, and raised to z 200 so it draws over the item.
            g.pose().translate(slot.x + 16 - w, slot.y + 16 - h + 1f, 200);
            g.pose().scale(scale, scale, 1f);
            g.drawString(this.font, text, 0, 0, 0xFFFFFF, true);
            g.pose().popPose();
            return;
        }
        super.renderSlot(g, slot);
    }

    /**
     * Drawing order matters: background, then the container pass (renderBg, slots, labels), then
     * modifier frames over slot items, the preview, and last the tooltips so they sit on top of
     * everything.
     */
    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        renderModifierFrames(g);              // held-modifier target frames (over slot items, under tooltips)
        renderSkitterPreview(g, mouseX, mouseY);    // skitter blueprint over the preview grate
        // Tooltips after the GUI art.
        this.renderTooltip(g, mouseX, mouseY);
        // Each custom tooltip draws only when the mouse is inside its own hit box, so normally at
        // most one appears.
        renderUnlockTooltip(g, mouseX, mouseY);
        renderUnlockAllTooltip(g, mouseX, mouseY);    // creative unlock-all
        renderUpgradeTooltip(g, mouseX, mouseY);      // description, cost and stats
        renderSettingsTooltip(g, mouseX, mouseY);     // current value + description
        renderRemainingTimeTooltip(g, mouseX, mouseY);
        renderFluidTooltip(g, mouseX, mouseY);
    }

    /** Fluid-column tooltip: empty → "Empty", stored → fluid name white + "amount / capacity mB" grey. */
    private void renderFluidTooltip(GuiGraphics g, int mouseX, int mouseY) {
        Skitter sk = this.menu.skitter;
        // No tooltip while the skitter has no fluid tank.
        if (sk == null || sk.fluidTankLevel() <= 0) return;
        int fx = this.leftPos + (int) SkitterTuning.fluidColX, fy = this.topPos + (int) SkitterTuning.fluidColY;
        // The hover box is the column's 18x54 frame.
        if (mouseX < fx || mouseX >= fx + FLUID_TEX_W || mouseY < fy || mouseY >= fy + FLUID_FRAME_H) return;
        int capacity = sk.fluidCapacity(), amount = sk.getStoredFluidAmount();
        String id = sk.getStoredFluidId();
        java.util.List<Component> lines = new ArrayList<>();
        if (amount <= 0 || id.isEmpty()) {
            lines.add(Component.literal("Empty").withStyle(ChatFormatting.GRAY));
        } else {
            Fluid fluid = BuiltInRegistries.FLUID.get(ResourceLocation.parse(id));
            lines.add(fluid.getFluidType().getDescription().copy().withStyle(ChatFormatting.WHITE));
        }
        // The amount / capacity line is shown whether or not the tank holds anything.
        lines.add(Component.literal(amount + " / " + capacity + " mB").withStyle(ChatFormatting.GRAY));
        g.renderTooltip(this.font, wrap(lines), RIGHT_OF_CURSOR, mouseX, mouseY);
    }

    /**
     * Takes frame-relative coordinates; the box is where the panel sits when fully extended, used
     * both for its tooltip and to keep the readout active.
     */
    private boolean overRtTab(int mxRel, int myRel) {
        // Area of the extended remaining-time tab.
        return mxRel >= RT_EXTENDED_X && mxRel < RT_CLIP_X && myRel >= RT_Y && myRel < RT_Y + RT_H;
    }

    /** Burn-time tooltip over the tab: remaining time, plus a grey line for the fuel slot's stack (menu slot 33). */
    private void renderRemainingTimeTooltip(GuiGraphics g, int mouseX, int mouseY) {
        Skitter sk = this.menu.skitter;
        // Hover is tested against the extended position even while the panel is still sliding.
        if (sk == null || !overRtTab(mouseX - this.leftPos, mouseY - this.topPos)) return;
        java.util.List<Component> lines = new ArrayList<>();
        // Ticks become whole seconds by integer division.
        lines.add(Component.literal(minSec(sk.getFuel() / 20)));
        ItemStack fuelItem = this.menu.slots.get(SkitterMenu.INV_SIZE).getItem();
        // Unlike the gauge's ghost bars, this counts the whole stack: 8 items worth 1600 ticks
        // each make 12800 ticks, 640 s, shown as 10 min 40 sec.
        int pending = fuelItem.isEmpty() ? 0 : Skitter.skitterFuelValue(fuelItem) * fuelItem.getCount();
        if (pending > 0) lines.add(Component.literal("+ " + minSec(pending / 20) + " in the fuel slot")
                .withStyle(ChatFormatting.DARK_GRAY));
        g.renderComponentTooltip(this.font, lines, mouseX, mouseY);
    }

    /** "X min Y sec" / "Y sec" from whole seconds. */
    private static String minSec(int secs) {
        int m = secs / 60, s = secs % 60;
        // Worked example: 125 gives 2 min 5 sec; 45 gives 45 sec.
        return m > 0 ? m + " min " + s + " sec" : s + " sec";
    }

    // Centred below the cursor by the tuned offset; flips above when it would leave the screen.
    private static final net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipPositioner BELOW_CURSOR =
            (guiW, guiH, mx, my, w, h) -> {
                int off = (int) Math.round(SkitterTuning.tooltipYOffset);
                // Centred on the cursor horizontally but kept 4 px inside both screen edges.
                int x = Math.max(4, Math.min(mx - w / 2, guiW - w - 4));
                int y = my + off;
                // If the tooltip would run past the bottom with 3 px to spare, it moves above the
                // cursor, clamped 4 px from the top.
                if (y + h + 3 > guiH) y = Math.max(4, my - h - 12);
                return new org.joml.Vector2i(x, y);
            };

    // Beside the cursor, vertically centred on it.
    private static final net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipPositioner RIGHT_OF_CURSOR =
            (guiW, guiH, mx, my, w, h) -> {
                int x = mx + 12;
                if (x + w + 4 > guiW) x = Math.max(4, mx - w - 12);   // flip to the left if it won't fit
                // Vertically centred on the cursor and kept 4 px inside the top and bottom edges.
                int y = Math.max(4, Math.min(my - h / 2, guiH - h - 4));
                return new org.joml.Vector2i(x, y);
            };

    /** Word-wrap components to TOOLTIP_MAX_W. */
    private java.util.List<net.minecraft.util.FormattedCharSequence> wrap(java.util.List<Component> lines) {
        java.util.List<net.minecraft.util.FormattedCharSequence> out = new ArrayList<>();
        // Each component may split into several lines; their order is kept.
        for (Component c : lines) out.addAll(this.font.split(c, TOOLTIP_MAX_W));
        return out;
    }

    /** Creative + Shift: free upgrades and unlocks. */
    private boolean creativeFreeActive() {
        // Needs both creative mode (instabuild) and Shift; it gates free upgrades, free tier
        // unlocks and the unlock-all click.
        return this.minecraft != null && this.minecraft.player != null
                && this.minecraft.player.getAbilities().instabuild
                && this.hasShiftDown();
    }

    /** Hovering an upgrade: name and description, cost rows and unmet requirements when not maxed, then the stat block. */
    private void renderUpgradeTooltip(GuiGraphics g, int mouseX, int mouseY) {
        Skitter s = this.menu.skitter;
        int tier = selectedTier + 1;
        if (s == null || !s.isTierUnlocked(tier)) return;
        List<SkitterUpgrade> ups = SkitterUpgrade.inTier(tier);
        // Uses the same row window and width as renderUpgradeList and mouseClicked, so the tooltip
        // matches the drawn row.
        int scroll = clampUpgradeScroll(tier);
        for (int i = 0; i < ups.size(); i++) {
            if (i < scroll || i >= scroll + VISIBLE_UPGRADE_ROWS) continue;
            int rowX0 = this.leftPos + BTN_X0, rowTop = this.topPos + BTN_Y0 + (i - scroll) * BTN_PITCH;
            if (mouseX < rowX0 || mouseX >= rowX0 + upgradeRowWidth(tier) || mouseY < rowTop || mouseY >= rowTop + BTN_H) continue;
            SkitterUpgrade u = ups.get(i);
            int level = s.getUpgradeLevel(u);
            boolean maxed = level >= u.maxLevel();
            List<ClientTooltipComponent> comps = new ArrayList<>();
            // "Name X/N" for upgrades with pips, "Name (owned)" for a maxed single-level one.
            String lvl = u.hasPips() ? " " + level + "/" + u.maxLevel() : (maxed ? " (owned)" : "");
            addTextLines(comps, Component.literal(u.fullName() + lvl).withStyle(ChatFormatting.WHITE));
            addTextLines(comps, Component.literal(u.description()).withStyle(ChatFormatting.GRAY));
            if (!maxed) {
                // Costs and the gate are judged for the next level.
                int target = level + 1;
                boolean gateOk = u.gateMet(s, target);
                net.minecraft.world.entity.player.Player player =
                        this.minecraft != null ? this.minecraft.player : null;
                // Count → icon → name rows. In free creative mode the counts show 0x.
                List<ItemStack> costs = u.costFor(target);
                // Costs show as free only with creative plus Shift and an open gate; the counts
                // then read 0x.
                boolean showFree = creativeFreeActive() && gateOk;
                // The count column is as wide as the widest count string, so CostLine can
                // right-align every count to one edge.
                int countColW = showFree ? this.font.width("0x") : 0;
                if (!showFree) {
                    for (ItemStack c : costs) countColW = Math.max(countColW,
                            this.font.width(c.getCount() + "x"));
                }
                // Grey while gated; then green when you have enough, yellow if partial, red if none. Shimmer items keep their shimmer.
                for (ItemStack c : costs) {
                    ChatFormatting costColor;
                    if (showFree) costColor = ChatFormatting.LIGHT_PURPLE;
                    else if (!gateOk) costColor = ChatFormatting.DARK_GRAY;                  // locked: greyed
                    else {
                        // Items are counted against the client player; with no player the count is
                        // 0, which shows red.
                        int have = player != null ? s.countUpgradeItem(player, c.getItem()) : 0;
                        costColor = have >= c.getCount() ? ChatFormatting.GREEN          // enough: green
                                  : have > 0 ? ChatFormatting.YELLOW : ChatFormatting.RED; //   partial/zero
                    }
                    Component nameComp;
                    // Shimmer items get an animated name built from the cost colour's RGB; a
                    // formatting with no colour value falls back to white.
                    if (!showFree && c.getItem() instanceof com.syneza.create_riftborne.content.apex.nexus.ShimmerName sn) {
                        Integer rgb = costColor.getColor();
                        nameComp = com.syneza.create_riftborne.content.apex.nexus.NexusShimmer.of(
                                c.getHoverName().getString(), rgb != null ? rgb : 0xFFFFFF, sn.shimmerShine());
                    } else {
                        nameComp = c.getHoverName().copy().withStyle(costColor);
                    }
                    String countStr = showFree ? "0x" : c.getCount() + "x";
                    // The icon is a one-item copy of the cost stack.
                    comps.add(new CostLine(Component.literal(countStr).withStyle(costColor),
                            c.copyWithCount(1), nameComp, countColW));
                }
                // Unmet requirements below the cost rows.
                if (!gateOk) for (Component req : u.unmetRequirements(s, target)) addTextLines(comps, req);
            }
            appendUpgradeStats(comps, u, level);
            // Drawn by renderComponentsBelowCursor, which handles both plain text lines and
            // CostLine rows.
            renderComponentsBelowCursor(g, comps, mouseX, mouseY);
            return;
        }
    }

    /** Stat block and creative hint, each behind a "Hold [Shift]" line; details show only while Shift is held. */
    private void appendUpgradeStats(List<ClientTooltipComponent> comps, SkitterUpgrade u, int level) {
        List<Component> stats = upgradeStatLines(u, level);
        boolean hasStats = !stats.isEmpty();
        boolean maxed = level >= u.maxLevel();
        // Creative hint only where a level-up is actually offered (not maxed).
        boolean creativeFree = this.minecraft != null && this.minecraft.player != null
                && this.minecraft.player.getAbilities().instabuild && !maxed;
        // Nothing is added when there are neither stats nor a creative hint, so no stray blank
        // line appears.
        if (!hasStats && !creativeFree) return;
        boolean shift = hasShiftDown();
        // Blank spacer line between the cost section and the details.
        comps.add(ClientTooltipComponent.create(Component.empty().getVisualOrderText()));
        if (hasStats) {
            addTextLines(comps, holdLine("for Details", ChatFormatting.GRAY, ChatFormatting.WHITE));
            if (shift) for (Component line : stats) addTextLines(comps, line);
        }
        if (creativeFree) {
            // A second spacer goes between the stats and the creative hint only when both are
            // present.
            if (hasStats) comps.add(ClientTooltipComponent.create(Component.empty().getVisualOrderText()));
            addTextLines(comps, holdLine("for free upgrades", ChatFormatting.DARK_PURPLE, ChatFormatting.LIGHT_PURPLE));
            if (shift) addTextLines(comps,
                    Component.literal("Free upgrades, creative only.").withStyle(ChatFormatting.LIGHT_PURPLE));
        }
    }

    /** "Hold [Shift] ..." line; the key takes keyHeld while Shift is down, keyIdle otherwise. */
    private net.minecraft.network.chat.Component holdLine(String suffix, ChatFormatting keyIdle, ChatFormatting keyHeld) {
        // The key's name comes from a translation key, so it follows the client language.
        return net.minecraft.network.chat.Component.literal("Hold [").withStyle(ChatFormatting.DARK_GRAY)
                .append(net.minecraft.network.chat.Component
                        .translatable("create.tooltip.keyShift").withStyle(hasShiftDown() ? keyHeld : keyIdle))
                .append(net.minecraft.network.chat.Component.literal("] " + suffix).withStyle(ChatFormatting.DARK_GRAY));
    }

    /** Stat lines for an upgrade: current value, or current → next when not maxed. Values derived from SkitterTuning. */
    private List<Component> upgradeStatLines(SkitterUpgrade u, int level) {
        boolean maxed = level >= u.maxLevel();
        int next = level + 1;
        java.util.List<Component> lines = new ArrayList<>();
        // An upgrade with no case here gets no stat lines, and appendUpgradeStats then skips the
        // details hint.
        switch (u) {
            case NIMBLE_LEGS -> lines.add(maxed
                    ? stat("Speed", speedBonus(level))
                    : stat("Speed", speedBonus(level), speedBonus(next)));
            case FUEL_TANK -> lines.add(maxed
                    ? stat("Runtime", fuelTime(level))
                    : stat("Runtime", fuelTime(level), fuelTime(next)));
            // Level 0 shows off before the arrow instead of 0 mB.
            case FLUID_TANK -> lines.add(maxed
                    ? stat("Capacity", fluidCap(level))
                    : stat("Capacity", level <= 0 ? "off" : fluidCap(level), fluidCap(next)));
            case CARGO_SIZE -> {
                if (maxed) {
                    lines.add(stat("Fixed slots", String.valueOf(fixedSlots(level))));
                    lines.add(stat("Slots", String.valueOf(bulkSlots(level))));
                } else {
                    lines.add(stat("Fixed slots", String.valueOf(fixedSlots(level)), String.valueOf(fixedSlots(next))));
                    lines.add(stat("Slots", String.valueOf(bulkSlots(level)), String.valueOf(bulkSlots(next))));
                }
            }
            case MAGNET -> lines.add(maxed
                    ? stat("Range", magnetRadius(level) + " blocks")
                    : stat("Range", level <= 0 ? "off" : magnetRadius(level) + " blocks", magnetRadius(next) + " blocks"));
            case RAPID_UNLOAD -> lines.add(maxed
                    ? stat("Unload", "x" + unloadMult(level))
                    : stat("Unload", "x" + unloadMult(level), "x" + unloadMult(next)));
            case BOOST_JUMP -> {
                if (maxed) {
                    lines.add(stat("Power", boostPower(level)));
                    lines.add(stat("Cooldown", boostCd(level)));
                } else {
                    lines.add(stat("Power", level <= 0 ? "off" : boostPower(level), boostPower(next)));
                    lines.add(stat("Cooldown", level <= 0 ? "off" : boostCd(level), boostCd(next)));
                }
            }
            case OVERDRIVE -> {
                // Overdrive shows fixed values whatever the level: its speed as a percentage of
                // the base speed, and a literal x1.2.
                lines.add(stat("Speed", "+" + pct(SkitterTuning.overdriveSpeed
                        / SkitterTuning.nimbleBaseSpeed) + "%"));
                lines.add(stat("Boost", "x1.2"));
            }
            case STACK_SIZE -> {
                // Each level doubles the stack limit: 64 << 1 = 128, 64 << 2 = 256.
                lines.add(maxed ? stat("Stack size", String.valueOf(64 << level))
                        : stat("Stack size", String.valueOf(64 << level), String.valueOf(64 << next)));
            }
            case COOLANT -> {
                if (maxed) {
                    lines.add(stat("Sprint time", coolantSprintTime(level)));
                    lines.add(stat("Cooldown", coolantCoolTime(level)));
                } else {
                    lines.add(stat("Sprint time", coolantSprintTime(level), coolantSprintTime(next)));
                    lines.add(stat("Cooldown", coolantCoolTime(level), coolantCoolTime(next)));
                }
            }
        }
        return lines;
    }

    /** "label: before → after" with the new value in green. */
    private static Component stat(String label, String before, String after) {
        // Label and old value grey, the arrow dark grey, the new value green.
        return Component.literal(label + ": ").withStyle(ChatFormatting.GRAY)     // names
                .append(Component.literal(before).withStyle(ChatFormatting.GRAY))  // old: grey
                .append(Component.literal(" → ").withStyle(ChatFormatting.DARK_GRAY))
                .append(Component.literal(after).withStyle(ChatFormatting.GREEN)); // new: green
    }

    /** "label: value" with the value in green. */
    private static Component stat(String label, String value) {
        return Component.literal(label + ": ").withStyle(ChatFormatting.GRAY)
                .append(Component.literal(value).withStyle(ChatFormatting.GREEN));
    }

    /** Fraction → whole percent. */
    private static int pct(double frac) {
        // Rounded to the nearest whole percent: 1.5 gives 150.
        return (int) Math.round(frac * 100);
    }

    /** Sprint time in seconds: the Coolant factor divided by the heat build rate. */
    private static String coolantSprintTime(int level) {
        // Worked example with a coolant factor of 0.5 and a build rate of 0.005 per tick: level 1
        // gives 1.5 / 0.005 = 300 ticks, shown as 15s.
        double factor = 1.0 + level * SkitterTuning.overheatCoolantFactor;
        // The build rate is floored at 1e-6 so a zero tuning value can't divide by zero.
        double ticks = factor / java.lang.Math.max(1e-6, SkitterTuning.overheatBuild);
        return java.lang.Math.round(ticks / 20) + "s";
    }

    /** Cooldown in seconds: 1 / (cool rate × Coolant factor). */
    private static String coolantCoolTime(int level) {
        double factor = 1.0 + level * SkitterTuning.overheatCoolantFactor;
        // Worked example with a cool rate of 0.01 and factor 1.5: 1 / 0.015 = 66.7 ticks, 3.3 s,
        // shown as 3s.
        double ticks = 1.0 / java.lang.Math.max(1e-6, SkitterTuning.overheatCool * factor);
        return java.lang.Math.round(ticks / 20) + "s";
    }

    /** Speed bonus over the base speed as a percentage, or "base" when there is none. */
    private static String speedBonus(int level) {
        // Worked example with base 0.2 and step 0.05: level 2 gives 0.3 / 0.2 = 150%, so +50%;
        // level 0 is exactly 100% and reads base.
        int bonus = pct((SkitterTuning.nimbleBaseSpeed + level * SkitterTuning.nimbleSpeedStep)
                / SkitterTuning.nimbleBaseSpeed) - 100;
        return bonus <= 0 ? "base" : "+" + bonus + "%";
    }

    /** m:ss runtime of a full tank at a level (20 ticks/s). */
    private static String fuelTime(int level) {
        // Worked example: 3650 ticks is 182.5 s, rounded to 183 and shown as 3:03, with the
        // seconds zero-padded.
        int secs = (int) Math.round((SkitterTuning.fuelTankBase + level * SkitterTuning.fuelTankStep) / 20.0);
        return secs / 60 + ":" + String.format("%02d", secs % 60);
    }

    /** Fixed cargo slots at a level: 3 base + 3 per level, capped at 9. */
    private static int fixedSlots(int level) {
        // Level 0 gives 3, level 1 gives 6, level 2 and above give 9.
        return Math.min(3 + 3 * (level), Skitter.LOCKED_SLOTS);
    }

    /** Bulk slots at a level: 8 per row, one row base + one per level. */
    private static int bulkSlots(int level) {
        // Level 2 gives 24 slots, the three bulk rows that renderLockedSlots covers.
        return (1 + level) * Skitter.BULK_ROW_WIDTH;
    }

    /** Fluid capacity in mB: none at level 0, then 8000 doubling per level. */
    private static String fluidCap(int level) {
        // Level 1 is 8000 mB, level 2 16000, level 3 32000.
        return (level <= 0 ? 0 : 8000 << (level - 1)) + " mB";
    }

    /** Magnet radius at a level: 0 at level 0, then base + step per extra level. */
    private static int magnetRadius(int level) {
        // Level 3 gives base + 2 * step, rounded to whole blocks.
        return level <= 0 ? 0 : (int) Math.round(SkitterTuning.magnetRadiusBase
                + (level - 1) * SkitterTuning.magnetRadiusStep);
    }

    /** Unload rate at a level as a multiple of the base rate. */
    private static int unloadMult(int level) {
        double r = level >= 2 ? SkitterTuning.unloadRate2
                : level == 1 ? SkitterTuning.unloadRate1 : SkitterTuning.unloadRate0;
        // Shown as a whole multiple of the level 0 rate: a rate four times unloadRate0 reads x4.
        return (int) Math.round(r / SkitterTuning.unloadRate0);
    }

    /** Jump power: off at level 0, 100% at level 1, boostL2Mult from level 2. */
    private static String boostPower(int level) {
        if (level <= 0) return "off";
        // boostL2Mult is shown as a percent: 1.5 reads 150%.
        return (level >= 2 ? pct(SkitterTuning.boostL2Mult) : 100) + "%";
    }

    /** Jump cooldown in seconds, scaled by boostL2CdMult from level 2; one decimal when not whole. */
    private static String boostCd(int level) {
        double cd = SkitterTuning.boostCooldownSecs * (level >= 2 ? SkitterTuning.boostL2CdMult : 1.0);
        // Whole seconds print without a decimal and others round to one place: 3.0 reads 3s, 2.5
        // reads 2.5s, 1.25 rounds to 1.3s.
        String num = cd == Math.floor(cd) ? String.valueOf((int) cd) : String.valueOf(Math.round(cd * 10) / 10.0);
        return num + "s";
    }

    /** Renders mixed text and item tooltip components below the cursor. */
    private void renderComponentsBelowCursor(GuiGraphics g, List<ClientTooltipComponent> comps, int mouseX, int mouseY) {
        if (comps.isEmpty()) return;
        // A single-component tooltip measures 2 px less than its own height; larger ones get an
        // extra 2 px gap after the first line in the draw loops.
        int width = 0, height = comps.size() == 1 ? -2 : 0;   // vanilla tooltip height rule
        for (ClientTooltipComponent comp : comps) {
            width = Math.max(width, comp.getWidth(this.font));
            height += comp.getHeight();
        }
        // Reuses the BELOW_CURSOR positioner with the measured size.
        org.joml.Vector2ic pos = BELOW_CURSOR.positionTooltip(g.guiWidth(), g.guiHeight(), mouseX, mouseY, width, height);
        int x = pos.x(), y = pos.y(), w = width, h = height;
        g.pose().pushPose();
        // The background is drawn at z 400, then the pose moves to z 400 so the contents draw on
        // top of it.
        g.drawManaged(() -> net.minecraft.client.gui.screens.inventory.tooltip.TooltipRenderUtil
                .renderTooltipBackground(g, x, y, w, h, 400));
        g.pose().translate(0, 0, 400);
        // Text pass, then item pass.
        int ty = y;
        for (int i = 0; i < comps.size(); i++) {
            ClientTooltipComponent comp = comps.get(i);
            // The text pass writes into the shared buffer source; the image pass below repeats the
            // same y steps so icons line up with their rows.
            comp.renderText(this.font, x, ty, g.pose().last().pose(), g.bufferSource());
            // An extra 2 px after the first line separates the title from the rest.
            ty += comp.getHeight() + (i == 0 ? 2 : 0);   // gap after the first line
        }
        ty = y;
        for (int i = 0; i < comps.size(); i++) {
            ClientTooltipComponent comp = comps.get(i);
            comp.renderImage(this.font, x, ty, g);
            ty += comp.getHeight() + (i == 0 ? 2 : 0);
        }
        g.pose().popPose();
    }

    /** Wraps a component into tooltip text lines. */
    private void addTextLines(List<ClientTooltipComponent> comps, Component c) {
        // Long components become several text rows, each its own tooltip component.
        for (FormattedCharSequence line : this.font.split(c, TOOLTIP_MAX_W))
            comps.add(ClientTooltipComponent.create(line));
    }

    /** Cost row: right-aligned count, item icon, name. */
    private record CostLine(Component count, ItemStack icon, Component name, int countColW) implements ClientTooltipComponent {
        /**
         * A row is 18 px tall, a 16 px icon plus 2 px of spacing; its width is the count column, 3
         * px, the icon, 2 px, then the name.
         */
        private static final int ICON = 16, ROW_GAP = 2, COUNT_ICON_GAP = 3, ICON_NAME_GAP = 2;

        @Override
        public int getHeight() {
            return ICON + ROW_GAP;
        }

        @Override
        public int getWidth(Font font) {
            return countColW + COUNT_ICON_GAP + ICON + ICON_NAME_GAP + font.width(name);
        }

        @Override
        public void renderText(Font font, int x, int y, Matrix4f matrix, MultiBufferSource.BufferSource buffer) {
            // With a 9 px line height, (16 - 9) / 2 puts the text 3 px down.
            int ty = y + (ICON - font.lineHeight) / 2;             // text vertically centred on the icon
            // The count is right-aligned inside countColW, so counts of different widths share a
            // right edge.
            int countX = x + countColW - font.width(count);
            font.drawInBatch(count.getVisualOrderText(), countX, ty, -1, true, matrix, buffer, Font.DisplayMode.NORMAL, 0, LightTexture.FULL_BRIGHT);
            int nameX = x + countColW + COUNT_ICON_GAP + ICON + ICON_NAME_GAP;
            font.drawInBatch(name.getVisualOrderText(), nameX, ty, -1, true, matrix, buffer, Font.DisplayMode.NORMAL, 0, LightTexture.FULL_BRIGHT);
        }

        @Override
        public void renderImage(Font font, int x, int y, GuiGraphics g) {
            // The icon sits after the count column and its gap, drawn in the image pass.
            g.renderItem(icon, x + countColW + COUNT_ICON_GAP, y);
        }
    }

    /** Tooltip for the visible tier unlock slot. */
    private void renderUnlockTooltip(GuiGraphics g, int mouseX, int mouseY) {
        // Shown only for the slot currently offered, and only over its resting rectangle.
        int tier = activeUnlockTier();
        if (tier == 0) return;   // no slot showing
        int sx = this.leftPos + (tier == 2 ? SLOT_TIER2_X : SLOT_TIER3_X), sy = this.topPos + SLOT_Y;
        if (mouseX < sx || mouseX >= sx + SLOT_W || mouseY < sy || mouseY >= sy + SLOT_H) return;
        net.minecraft.world.item.Item key = tier == 2 ? RiftborneItems.RIFT_HEART.get() : RiftborneItems.RIFT_ICHOR_CHUNK.get();
        java.util.List<Component> lines = new ArrayList<>();
        // Names the key item by its hover name and the tier it unlocks.
        lines.add(Component.literal("Place 1 ").append(new ItemStack(key).getHoverName())
                .append(Component.literal(tier == 2 ? " here to unlock Tier II" : " here to unlock Tier III")));
        // Creative players also see the free-unlock hint; its detail line appears only with Shift
        // held.
        if (this.minecraft != null && this.minecraft.player != null
                && this.minecraft.player.getAbilities().instabuild) {
            lines.add(holdLine("for free unlock", ChatFormatting.DARK_PURPLE, ChatFormatting.LIGHT_PURPLE));
            if (this.hasShiftDown()) lines.add(
                    Component.literal("Free unlock, creative only.").withStyle(ChatFormatting.LIGHT_PURPLE));
        }
        g.renderTooltip(this.font, wrap(lines), BELOW_CURSOR, mouseX, mouseY);
    }

    /** Creative tooltip on the Upgrades title: Shift + click unlocks everything. */
    private void renderUnlockAllTooltip(GuiGraphics g, int mouseX, int mouseY) {
        if (this.minecraft == null || this.minecraft.player == null
                || !this.minecraft.player.getAbilities().instabuild) return;   // creative only
        if (this.menu.skitter == null) return;
        // Hit box: the Upgrades title's width plus 2 px on each side, from 2 px above the title to
        // 10 px below its top; mouseClicked tests the same box in frame coordinates.
        int tw = this.font.width(RIGHT_TITLE), half = tw / 2;
        int x0 = this.leftPos + RIGHT_CENTER - half - 2, y0 = this.topPos + TITLE_Y - 2;
        int x1 = this.leftPos + RIGHT_CENTER + half + 2, y1 = this.topPos + TITLE_Y + 10;
        if (mouseX < x0 || mouseX >= x1 || mouseY < y0 || mouseY >= y1) return;
        java.util.List<Component> lines = new ArrayList<>();
        lines.add(holdLine("to unlock all", ChatFormatting.DARK_PURPLE, ChatFormatting.LIGHT_PURPLE));
        if (this.hasShiftDown()) {lines.add(Component.literal("Left-click to unlock all tiers and upgrades.").withStyle(ChatFormatting.LIGHT_PURPLE));
            lines.add(Component.literal("Creative only.").withStyle(ChatFormatting.DARK_PURPLE));}
        g.renderTooltip(this.font, wrap(lines), BELOW_CURSOR, mouseX, mouseY);
    }

    private void renderSkitterPreview(GuiGraphics g, int mouseX, int mouseY) {
        if (this.menu.skitter == null) return;
        // The preview rectangle is passed in screen coordinates, together with the mouse position
        // and the skitter itself.
        blueprint.render(g, this.leftPos + PREVIEW_X0, this.topPos + PREVIEW_Y0,
                this.leftPos + PREVIEW_X1, this.topPos + PREVIEW_Y1, PREVIEW_SCALE, PREVIEW_Y_OFFSET,
                mouseX, mouseY, this.menu.skitter);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Wheel over the upgrade panel scrolls the list; elsewhere it goes to the base screen.
        int tier = selectedTier + 1;
        int max = maxUpgradeScroll(tier);
        double rx = mouseX - this.leftPos, ry = mouseY - this.topPos;
        // Hit zone spans the rows and the scrollbar.
        int panelRight = Math.max(BTN_X0 + BTN_W, (int) SkitterTuning.scrollbarX + SCROLLBAR_W);
        boolean overPanel = rx >= BTN_X0 && rx < panelRight && ry >= BTN_Y0 && ry < BTN_Y0 + BTN_PITCH * VISIBLE_UPGRADE_ROWS;
        // The wheel is captured only when the tier scrolls, the mouse is over the panel and the
        // tier is unlocked; otherwise the event goes to the base screen.
        if (max > 0 && overPanel && this.menu.skitter != null && this.menu.skitter.isTierUnlocked(tier)) {
            // signum makes every wheel event move exactly one row whatever its size; a positive
            // scrollY moves toward the top.
            this.upgradeScroll = Mth.clamp(this.upgradeScroll - (int) Math.signum(scrollY), 0, max);   // wheel up = scroll up
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    /**
     * Clicks run through a fixed chain and the first match consumes them: modifier actions on
     * slots, the fluid column, creative unlock-all, tier tabs, the unlock slot, the scrollbar,
     * upgrade rows, settings rows, the name bar, and finally the base container handling.
     */
    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // rx and ry are frame-relative.
        double rx = mx - this.leftPos, ry = my - this.topPos;
        // Ctrl+click and Alt+click on an item send inventory actions 0 and 1 to the server.
        if (button == 0 && !hasShiftDown() && this.menu.skitter != null && this.hoveredSlot != null && this.hoveredSlot.hasItem()) {
            // Ctrl is checked before Alt; Shift-clicks skip both, so the base shift-move still
            // happens.
            if (hasControlDown()) {
                net.neoforged.neoforge.network.PacketDistributor.sendToServer(new SkitterInvActionPayload(
                        this.menu.skitter.getId(), this.hoveredSlot.index, 0));
                return true;
            }
            if (hasAltDown()) {
                net.neoforged.neoforge.network.PacketDistributor.sendToServer(new SkitterInvActionPayload(
                        this.menu.skitter.getId(), this.hoveredSlot.index, 1));
                return true;
            }
        }
        // Fluid column: clicking with a carried item uses it on the tank (handled server-side).
        if (button == 0 && this.menu.skitter != null && this.menu.skitter.fluidTankLevel() > 0) {
            // The column exists only with a fluid tank; its hit box is the 18x54 frame.
            int fx = (int) SkitterTuning.fluidColX, fy = (int) SkitterTuning.fluidColY;
            if (rx >= fx && rx < fx + FLUID_TEX_W && ry >= fy && ry < fy + FLUID_FRAME_H) {
                // no-op for an empty hand
                if (!this.menu.getCarried().isEmpty()) {
                    net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                            new UseSkitterFluidPayload(this.menu.skitter.getId()));
                }
                // The click is consumed even with an empty hand, so it never reaches the base
                // container.
                return true;
            }
        }
        // Creative + Shift: clicking "Upgrades" unlocks every tier and upgrade.
        if (button == 0 && creativeFreeActive() && this.menu.skitter != null) {
            int tw = this.font.width(RIGHT_TITLE), half = tw / 2;
            // Same box that renderUnlockAllTooltip uses for its hint.
            if (rx >= RIGHT_CENTER - half - 2 && rx < RIGHT_CENTER + half + 2 && ry >= TITLE_Y - 2 && ry < TITLE_Y + 10) {
                net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                        new com.syneza.create_riftborne.network.CreativeUnlockAllPayload(this.menu.skitter.getId()));
                return true;
            }
        }
        if (button == 0 && rx >= TAB_X0 && rx < TAB_X0 + TAB_W
                && ry >= TAB_Y0 && ry < TAB_Y0 + TAB_H) {
            // Tab column from the x offset: rx 300 gives 20 * 3 / 64 = 0.94, column 0; rx 310
            // gives 1.41, column 1; the result is clamped to 0..2.
            int col = Math.clamp((int) ((rx - TAB_X0) * 3 / TAB_W), 0, 2);
            // Tier 1 is always selectable; tiers 2 and 3 once unlocked.
            if (col == 0 || (this.menu.skitter != null && this.menu.skitter.isTierUnlocked(col + 1))) {
                selectedTier = col;
                // Switching tiers puts the list back at its top.
                upgradeScroll = 0;   // reset to top
            }
            return true;   // locked tabs eat clicks
        }
        // Unlock slot: clicking while carrying the key item asks the server to unlock the tier.
        int unlockTier = activeUnlockTier();
        if (button == 0 && unlockTier != 0 && this.menu.skitter != null) {
            int sx = unlockTier == 2 ? SLOT_TIER2_X : SLOT_TIER3_X;
            if (rx >= sx && rx < sx + SLOT_W && ry >= SLOT_Y && ry < SLOT_Y + SLOT_H) {
                // In creative with Shift the unlock is sent as free whatever is carried; otherwise
                // only a carried key item sends the request, and the click is consumed either way.
                if (creativeFreeActive()) {
                    net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                            new UnlockSkitterTierPayload(this.menu.skitter.getId(), unlockTier, true));   // creative free unlock
                } else {
                    net.minecraft.world.item.Item key = unlockTier == 2 ? RiftborneItems.RIFT_HEART.get()
                            : RiftborneItems.RIFT_ICHOR_CHUNK.get();
                    if (this.menu.getCarried().is(key)) {
                        net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                                new UnlockSkitterTierPayload(this.menu.skitter.getId(), unlockTier, false));
                    }
                }
                return true;
            }
        }
        // Begin grabbing scrollbar handle (drag follows the mouse via mouseDragged).
        if (button == 0 && this.menu.skitter != null) {
            int tier = selectedTier + 1;
            // The scrollbar exists only when the selected tier is unlocked and scrolls.
            if (this.menu.skitter.isTierUnlocked(tier) && maxUpgradeScroll(tier) > 0) {
                int sbX = (int) SkitterTuning.scrollbarX, sbTop = (int) SkitterTuning.scrollbarY,
                        sbH = (int) SkitterTuning.scrollbarH;
                if (rx >= sbX && rx < sbX + SCROLLBAR_W && ry >= sbTop && ry < sbTop + sbH) {
                    draggingScrollbar = true;
                    // Clicking the track jumps the handle to the click before the drag starts.
                    setUpgradeScrollFromMouse(my, tier);      // jump the handle to the click too
                    return true;
                }
            }
        }
        // The client player is needed for canBuyUpgrade.
        if (button == 0 && this.menu.skitter != null && this.minecraft != null && this.minecraft.player != null) {
            int tier = selectedTier + 1;
            if (this.menu.skitter.isTierUnlocked(tier)) {
                List<SkitterUpgrade> ups = SkitterUpgrade.inTier(tier);
                int scroll = clampUpgradeScroll(tier);
                for (int i = 0; i < ups.size(); i++) {
                    if (i < scroll || i >= scroll + VISIBLE_UPGRADE_ROWS) continue;
                    int rowTop = BTN_Y0 + (i - scroll) * BTN_PITCH;
                    if (rx >= BTN_X0 && rx < BTN_X0 + upgradeRowWidth(tier) && ry >= rowTop && ry < rowTop + BTN_H) {
                        SkitterUpgrade u = ups.get(i);
                        // Creative + Shift click = free upgrade.
                        boolean free = creativeFreeActive();
                        // Free buys check only the gate; paid ones ask canBuyUpgrade with the
                        // player. The upgrade travels as its enum ordinal with the free flag.
                        boolean buyable = free ? this.menu.skitter.upgradeGateOpen(u)
                                : this.menu.skitter.canBuyUpgrade(this.minecraft.player, u);
                        if (buyable) {   // silent no-op otherwise
                            net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                                    new BuySkitterUpgradePayload(this.menu.skitter.getId(), u.ordinal(), free));
                        }
                        // The click on a row is consumed even when nothing is sent.
                        return true;
                    }
                }
            }
        }
        // Settings column: presets start a slider drag, toggles flip.
        if (button == 0 && this.menu.skitter != null) {
            List<SkitterSetting> settings = SkitterSetting.activeFor(this.menu.skitter);
            for (int i = 0; i < settings.size(); i++) {
                // Rows are matched by height first; a preset row then needs the mouse on its grab
                // zone and a toggle row anywhere across the row, and a preset row clicked outside
                // its grab zone falls through to the later handlers.
                int rowTop = BTN_Y0 + i * BTN_PITCH;
                if (ry < rowTop || ry >= rowTop + BTN_H) continue;
                SkitterSetting set = settings.get(i);
                if (set.type() == SkitterSetting.Type.PRESET) {
                    // Grab zone covers the track and the handle's full travel.
                    int trackLeft = SET_X0 + BTN_W - TEXT_INSET - TRACK_W;
                    int grabLeft = trackLeft + Math.min(0, HANDLE_START);
                    // Grab zone runs from x 94 to 127 inclusive: 2 px left of the track for the
                    // handle's overhang, and to the handle's right edge at full travel, -2 + 19 +
                    // 14 = 31 px past the track's start.
                    int grabRight = trackLeft + Math.max(TRACK_W, HANDLE_START + HANDLE_TRAVEL + HANDLE_W);
                    if (rx >= grabLeft && rx <= grabRight) {
                        draggingSlider = set;
                        // The sentinel is reset so the grab always sends a value, even if its stop
                        // equals the previous drag's last one.
                        draggingLastStop = -999;
                        updateSliderFromMouse(set, rx);   // the grab itself selects a stop
                        return true;
                    }
                } else if (rx >= SET_X0 && rx < SET_X0 + BTN_W) {
                    sendSetting(set, nextSettingValue(this.menu.skitter, set));
                    return true;
                }
            }
        }
        // Inclusive frame-relative bounds; x 98..256 lies between the two side headers.
        boolean inNameBar = rx >= NAME_HIT_X0 && rx <= NAME_HIT_X1 && ry >= NAME_HIT_Y0 && ry <= NAME_HIT_Y1;
        // Clicking the title opens the rename field.
        if (button == 0 && nameBox != null) {
            // A click on the title shows and focuses the field and makes it the screen's focused
            // element so typed keys reach it.
            if (inNameBar && !nameBox.isFocused()) {
                nameBox.setVisible(true);
                nameBox.setFocused(true);
                setFocused(nameBox);
                return true;
            }
            // A click elsewhere while editing closes the field but is not consumed, so it still
            // goes on to the base container handling.
            if (!inNameBar && nameBox.isFocused()) {
                // Clicking outside closes the field; the name is sent when the screen closes.
                nameBox.setFocused(false);
                nameBox.setVisible(false);
                setFocused(null);         // release focus claim
            }
        }
        return super.mouseClicked(mx, my, button);
    }

    @Override
    public boolean mouseDragged(double mx, double my, int button, double dragX, double dragY) {
        // A scrollbar drag is checked before a slider drag.
        if (button == 0 && draggingScrollbar) {       // handle follows the mouse
            setUpgradeScrollFromMouse(my, selectedTier + 1);
            return true;
        }
        if (button == 0 && draggingSlider != null) {  // dragging slider handle snaps live
            // The slider drag passes frame-relative x; only changes of stop send packets.
            updateSliderFromMouse(draggingSlider, mx - this.leftPos);
            return true;
        }
        return super.mouseDragged(mx, my, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mx, double my, int button) {
        if (button == 0 && draggingScrollbar) {       // end the drag
            draggingScrollbar = false;
            return true;
        }
        if (button == 0 && draggingSlider != null) {  // end drag
            draggingSlider = null;
            // Clearing the sentinel makes renderSlider show the skitter's level again.
            draggingLastStop = -999;
            return true;
        }
        return super.mouseReleased(mx, my, button);
    }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        // While the field is focused it sees keys first.
        if (nameBox != null && nameBox.isFocused()) {
            // Enter/Escape close the box: escape eats the key so it can't close the whole screen.
            if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER || key == GLFW.GLFW_KEY_ESCAPE) {
                // Closing the field keeps its text; the value is only sent from removed().
                nameBox.setFocused(false);
                nameBox.setVisible(false);
                setFocused(null);
                return true;
            }
            // The field keeps its keys from reaching the container.
            if (nameBox.keyPressed(key, scan, mods) || nameBox.canConsumeInput()) return true;
        }
        // With the field unfocused, keys go to the container screen as usual.
        return super.keyPressed(key, scan, mods);
    }

    @Override
    public boolean charTyped(char c, int mods) {
        // Typed characters reach the field only while it is focused.
        if (nameBox != null && nameBox.isFocused() && nameBox.charTyped(c, mods)) return true;
        return super.charTyped(c, mods);
    }

    /** Sends the trimmed name to the server only if it differs from the last sent value. */
    private void sendNameIfChanged() {
        if (nameBox == null || this.menu.skitter == null) return;
        String value = nameBox.getValue().trim();         // whitespace-only becomes empty
        if (value.equals(originalName)) return;            // untouched box
        // Sends the trimmed value, which is an empty string when the field was cleared.
        PacketDistributor.sendToServer(new SetSkitterNamePayload(this.menu.skitter.getId(), value));
        // The baseline moves to the sent value, so a second call sends nothing.
        originalName = value;
    }

    @Override
    public void removed() {
        super.removed();
        // Closing the screen is the only point where a rename is sent; free() is called on the
        // preview renderer after it.
        sendNameIfChanged();
        blueprint.free();
    }

}
