/*
 * Drives the client-side navigation console screen for a rift engine. It shows a server-built
 * NavigationSnapshot either as a filterable, sortable anchor list or as a directional-jump
 * compass, alongside side panels for tank, charge, mass, upgrades and jump cost, plus a terrain
 * minimap. User actions such as selecting, confirming, renaming, scanning, adding codes and
 * toggling sync or forced jumps go to the server as network payloads. tick() asks for a fresh
 * snapshot every few ticks, and applyRefresh swaps it in while keeping the selection. render
 * positions the widgets, lets renderWindow draw the panels and list, then draws the minimap and
 * the winning tooltip on top; holding the tuning stick turns the screen into a live layout editor
 * driven by ConsolePanelTuning offsets.
 */
package com.syneza.create_riftborne.content.rift_engine.console;

import com.syneza.create_riftborne.client.RiftIcons;
import com.syneza.create_riftborne.client.render.BlueprintRenderer;
import com.syneza.create_riftborne.compat.ShipPhysics;
import com.syneza.create_riftborne.config.RiftborneConfig;
import com.syneza.create_riftborne.content.rift_engine.Reinforcement;
import com.syneza.create_riftborne.content.rift_engine.anchor.AnchorKind;
import com.syneza.create_riftborne.content.rift_engine.anchor.AnchorView;
import com.syneza.create_riftborne.content.rift_engine.anchor.ClientAnchorPreview;
import com.syneza.create_riftborne.content.rift_engine.jump.CrossDimJumps;
import com.syneza.create_riftborne.content.rift_engine.jump.JumpStatus;
import com.syneza.create_riftborne.content.rift_engine.jump.NavigationLogic;
import com.syneza.create_riftborne.content.rift_engine.jump.NavigationSnapshot;
import com.syneza.create_riftborne.content.skitter.StickLook;
import com.syneza.create_riftborne.difficulty.RiftborneDifficulty;
import com.syneza.create_riftborne.network.AddAnchorByCodePayload;
import com.syneza.create_riftborne.network.RenameShipPayload;
import com.syneza.create_riftborne.network.RequestAnchorPreviewPayload;
import com.syneza.create_riftborne.network.RequestConsoleRefreshPayload;
import com.syneza.create_riftborne.network.ScanAnchorsPayload;
import com.syneza.create_riftborne.network.SelectAnchorPayload;
import com.syneza.create_riftborne.network.SelectDirectionalJumpPayload;
import com.syneza.create_riftborne.network.SetAllowBlockedJumpsPayload;
import com.syneza.create_riftborne.network.ToggleAnchorSyncPayload;
import com.syneza.create_riftborne.util.LogOnce;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.simibubi.create.foundation.gui.AllIcons;
import com.simibubi.create.foundation.gui.widget.IconButton;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.createmod.catnip.animation.LerpedFloat;
import net.createmod.catnip.gui.AbstractSimiScreen;
import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.PlayerFaceRenderer;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;

import org.lwjgl.glfw.GLFW;

public class ConsoleScreen extends AbstractSimiScreen {

    private static final ResourceLocation BG_TEXTURE = guiTexture("rift_engine_console_bg");

    private static final ResourceLocation ANCHOR_BIG_INFO_BG =
            guiTexture("rift_engine_console__anchor_tab_bigger_infobox");

    private static final ResourceLocation DIR_BUTTON_PANEL =
            guiTexture("rift_engine_console__directional_bottom_button_panel");

    private static final ResourceLocation DIR_TAB_BG =
            guiTexture("rift_engine_console__directional_tab_background");

    /**
     * Builds a namespaced location under textures/gui for a bare texture name, so
     * "scrollbar_handle" becomes textures/gui/scrollbar_handle.png in the create_riftborne
     * namespace.
     */
    private static ResourceLocation guiTexture(String name) {
        return ResourceLocation.fromNamespaceAndPath(
                "create_riftborne", "textures/gui/" + name + ".png");
    }

    /**
     * Reads a texture's real pixel size from the resource manager so panels blit at their true
     * dimensions. Any failure, such as a missing resource or an unreadable image, logs a warning
     * once per texture key and returns the fallback size instead. Both the stream and the image
     * are closed by try-with-resources.
     */
    private static int[] readTexSize(ResourceLocation tex, int fallbackW, int fallbackH) {
        try (InputStream is = Minecraft.getInstance().getResourceManager()
                .getResourceOrThrow(tex).open();
             NativeImage img = NativeImage.read(is)) {
            return new int[] { img.getWidth(), img.getHeight() };
        } catch (Exception e) {
            LogOnce.warn("tex_size:" + tex,
                    "Could not read the size of {}, using {}x{}",
                    tex, fallbackW, fallbackH, e);
            return new int[] { fallbackW, fallbackH };
        }
    }
    /**
     * The background is drawn as a fixed 256x264 image; init passes this size to setWindowSize so
     * guiLeft and guiTop centre it.
     */
    private static final int BG_WIDTH = 256;
    private static final int BG_HEIGHT = 264;

    private static final ResourceLocation SMALL_PANEL = ResourceLocation.fromNamespaceAndPath(
            "create_riftborne", "textures/gui/rift_engine_console__small_side_panel.png");
    private static final ResourceLocation MEDIUM_PANEL = ResourceLocation.fromNamespaceAndPath(
            "create_riftborne", "textures/gui/rift_engine_console__medium_side_panel.png");
    private static final ResourceLocation DYNAMIC_PANEL = ResourceLocation.fromNamespaceAndPath(
            "create_riftborne", "textures/gui/rift_engine_console__dynamic_side_panel.png");
    /**
     * The dynamic panel texture is cut into three slices: a 24-pixel top, a one-pixel middle row
     * at v=25 that is stretched to any height, and a 4-pixel bottom starting at v=27. See
     * drawDynamicPanel.
     */
    private static final int DYN_TOP_H = 24;
    private static final int DYN_MID_V = 25;
    private static final int DYN_BOT_V = 27;
    private static final int DYN_BOT_H = 4;

    /**
     * Extra space below the total row when the cost panel sizes itself to its rows.
     */
    private static final int COST_BOTTOM_PAD = 8;

    /**
     * Fixed cost panel height used when no destination is chosen, that is, when the cost distance
     * is below zero.
     */
    private static final int COST_EMPTY_H = 96;

    /**
     * Row of the kind icons in the RiftIcons atlas; the list layout also uses this value as a
     * small pixel gap after the name.
     */
    private static final int KIND_ICON_ROW = 2;

    private static final int KIND_ICON_CELL = 16;
    private static final int HEAD_ICON_SIZE = 9;
    private static final int DIM_ICON_SIZE = 10;

    /**
     * Width of the stud strip on the left of the side panel textures; titles are centred within
     * the remaining body width.
     */
    private static final int PANEL_STUD = 5;
    /**
     * Panel sizes start at these defaults and are overwritten in init by readTexSize, which falls
     * back to the current value when a texture can't be read.
     */
    private int smallPanelW = 101, smallPanelH = 31;

    private int mediumPanelW = 101, mediumPanelH = 44;
    private int dynPanelW = 101, dynPanelH = 31;
    private int dirPanelW = 232, dirPanelH = 28;
    private int dirTabBgW = 210, dirTabBgH = 126;

    private static final ResourceLocation MINIMAP_PANEL_TEX =
            guiTexture("rift_engine_console_right_map_panel");
    private int minimapPanelW = 101, minimapPanelH = 108;
    private static final ResourceLocation MINIMAP_NODEST_TEX =
            guiTexture("rift_engine_console__map_nodest_background");
    private int nodestW = 90, nodestH = 13;

    /**
     * Anchor list origin and size relative to guiLeft and guiTop, before tuning offsets are added.
     */
    private static final int LIST_X = 21;
    private static final int LIST_Y = 50;

    private static final int LIST_WIDTH = 210;

    private static final int LIST_HEIGHT = 126;
    /**
     * Height taken from the list and given to the detail area when the bigger info box is shown.
     */
    private static final int BIG_INFO_EXTRA = 10;
    private static final int CARD_HEIGHT = 18;

    private static final ResourceLocation ANCHOR_MARKER =
            guiTexture("rift_engine_console__anchor_list_indicator");
    private static final int MARKER_W = 16;
    private static final int MARKER_H = 16;
    /**
     * The marker sheet holds two 16-pixel frames: v=0 for a destination that can't be jumped to
     * now, and v=16 for one that can.
     */
    private static final int MARKER_TEX_H = 32;
    private static final int MARKER_X = 16;

    private static final int MARKER_DY = 1;
    /**
     * Fraction of the remaining distance the marker covers per tick in its exponential chase.
     */
    private static final double MARKER_CHASE_SPEED = 0.5;

    private static final ResourceLocation SCROLLBAR_HANDLE = guiTexture("scrollbar_handle");
    private static final int SCROLLBAR_W = 5;
    private static final int SCROLLBAR_HANDLE_H = 20;

    /**
     * Base scale for small panel and list text; textScale adds the tuning offset in steps of 0.05.
     */
    private static final float TEXT_SCALE_BASE = 0.75F;

    private static final ResourceLocation CENTER_ICON = guiTexture("directional_compass_center_logo");

    private static final int CENTER_ICON_SIZE = 32;

    private static final ResourceLocation DIRECTION_ARROW = guiTexture("direction_arrow");
    private static final int ARROW_W = 7, ARROW_H = 8;
    /**
     * The arrow sheet holds two 7x8 frames: v=0 for the off-map edge arrow and the compass needle,
     * and v=8 for the ship marker drawn inside the map.
     */
    private static final int ARROW_SHEET_H = 16;

    /**
     * Radius of the compass label ring; the needle orbits on the smaller NEEDLE_ORBIT circle.
     */
    private static final float COMPASS_RADIUS = 38f;
    private static final float NEEDLE_ORBIT = 20f;

    private static final int COMPASS_CENTER_DY = 74;

    /**
     * Clicks in the tab strip select the anchors tab left of this x and the directional tab at or
     * to the right of it.
     */
    private static final int TAB_SPLIT_X = 125;
    private static final int TAB_BOX_LEFT = 14;
    private static final int TAB_BOX_RIGHT = 237;
    private static final int TAB_BOX_TOP = 14;
    private static final int TAB_BOX_BOTTOM = 31;
    private static final int TAB_LEFT_CENTER = 70;
    private static final int TAB_RIGHT_CENTER = 180;
    private static final int TAB_LABEL_Y = 20;

    private static final int TAB_BG_LEFT_X = 16;
    private static final int TAB_BG_RIGHT_X = 126;
    private static final int TAB_BG_Y = 16;
    private static final int TAB_BG_W = 110;
    private static final int TAB_BG_H = 14;
    private static final ResourceLocation ACTIVE_TAB_BG = guiTexture("active_tab_title_background");

    private static final int SEARCH_BAR_X = 16, SEARCH_BAR_Y = 30;
    private static final int SEARCH_BAR_W = 220, SEARCH_BAR_H = 20;
    /**
     * Position of the search field widget inside the larger search bar strip that the background
     * draws.
     */
    private static final int SEARCH_X = 84, SEARCH_Y = 36;
    private static final int SEARCH_W = 100, SEARCH_H = 9;

    private static final int FOOTER_TOP_Y = 212;
    private static final int FOOTER_BOTTOM_Y = 240;
    private static final int OWNALL_X = 21;
    private static final int SORT_X = 43;
    private static final int SYNC_X = 65;
    private static final int CODE_BOX_X = 99;
    private static final int CODE_BOX_W = 84;
    private static final int ADD_CODE_X = 186;
    private static final int SCAN_X = 214;
    private static final int CLOSE_X = 21;
    private static final int CONFIRM_X = 214;

    private static final ResourceLocation BLOCKED_TOGGLES = guiTexture("skitter_toggles");
    private static final int BLOCKED_TOGGLE_W = 12, BLOCKED_TOGGLE_H = 7;
    /**
     * The switch sheet holds two 7-pixel frames: v=0 when blocked jumps are allowed and v=7 when
     * they are not.
     */
    private static final int BLOCKED_TOGGLE_TEX_H = 14;
    private static final int DIST_FIELD_X = 21;

    private static final int DIST_FIELD_W = 205;
    private static final int DIST_FIELD_H = 16;

    private static final int DIST_LABEL_PAD = 4;

    private static final ResourceLocation NUMBERS = guiTexture("numbers");
    private static final int DIGIT_W = 8;
    private static final int DIGIT_H = 8;
    /**
     * Digits are 8 pixels wide but placed every 6 pixels, so glyph edges overlap; in the 80x16
     * sheet, digit d sits at u = d * 8.
     */
    private static final int DIGIT_ADVANCE = 6;
    private static final int NUMBERS_TEX_W = 80;
    private static final int NUMBERS_TEX_H = 16;

    /**
     * Right edge to which the filtered anchor count is right-aligned.
     */
    private static final int COUNT_RIGHT_X = 230;
    private static final int COUNT_Y = SEARCH_Y;

    /**
     * Number of ticks between automatic refresh requests to the server.
     */
    private static final int REFRESH_INTERVAL = 10;

    /**
     * Latest server data, replaced as a whole by applyRefresh, which looks the selection up again
     * by position and dimension.
     */
    private NavigationSnapshot snapshot;
    /**
     * Current list scroll offset in pixels, animated toward its chase target.
     */
    private final LerpedFloat scroll = LerpedFloat.linear().startWithValue(0);

    /**
     * Marker y offset in pixels from the top of the unscrolled list, equal to the selected index
     * times the card height.
     */
    private final LerpedFloat markerY = LerpedFloat.linear().startWithValue(0);
    private boolean draggingScrollbar = false;
    private int refreshCooldown = 0;

    /**
     * selectedTunable indexes ConsolePanelTuning.entries(); tunerSlot picks which value of that
     * entry the arrows change, with 0 for x/y and n for the nth extra.
     */
    private int selectedTunable = 0;
    private int tunerSlot = 0;
    /**
     * Static, so the card outline toggle persists across screen instances.
     */
    private static boolean visualizeCards = false;
    /**
     * Hit rectangles of every tunable element drawn this frame. They are rebuilt on each render
     * while the tuner is active and are used for click picking and hover outlines.
     */
    private final Map<ConsolePanelTuning.Entry, int[]> tunerBounds = new HashMap<>();
    private boolean tunerHot = false;
    /**
     * Screen rectangles of the two upgrade rows. drawStatsPanel records them, and render reads
     * them later in the same frame for the upgrade tooltips.
     */
    private int[] reinfRowBounds, interRowBounds;
    private AnchorView selected;
    /**
     * Last minimap preview request, kept as target, span and directional distance, so a new
     * request is sent only when one of them changes; -1 and -999 mean nothing has been requested
     * yet.
     */
    private GlobalPos previewRequestedTarget;
    private int previewRequestedSpan = -1;

    private int previewRequestedDist = -999;

    /**
     * Directional distance last seen by tick and the time it last changed, used to wait until the
     * user stops scrolling before asking for a preview.
     */
    private int dirLastDistance = -999;
    private long dirStableSince;

    /**
     * Offscreen filter that renders the minimap with dithering; removed frees it.
     */
    private final BlueprintRenderer minimapFilter = new BlueprintRenderer();

    /**
     * Tooltip chosen while the window is drawn; render shows it after everything else so it sits
     * on top.
     */
    private List<Component> deferredTooltip;

    private boolean directionalMode;
    /**
     * Static, so the own/all filter lasts across screen openings; sortMode below is also static
     * and is reloaded from ConsolePrefs in init.
     */
    private static boolean showAll = true;
    private int distance;

    private IconButton confirmButton;
    private IconButton closeButton;
    private EditBox searchBox;

    private enum SortMode {
        DISTANCE_ASC, DISTANCE_DESC,
        COST_ASC, COST_DESC,
        ALPHA_ASC, ALPHA_DESC
    }

    private static SortMode sortMode = SortMode.DISTANCE_ASC;

    /**
     * Restores the saved sort order. A null, empty or unknown stored name falls back to
     * DISTANCE_ASC instead of throwing.
     */
    private static SortMode persistedSortMode() {
        String name = ConsolePrefs.sortMode();
        if (name == null || name.isEmpty()) return SortMode.DISTANCE_ASC;
        try {
            return SortMode.valueOf(name);
        } catch (IllegalArgumentException e) {
            return SortMode.DISTANCE_ASC;
        }
    }

    /**
     * Start time in milliseconds of the code box shake, or 0 when no shake is running.
     */
    private long codeShakeStart = 0;
    private static final long CODE_SHAKE_MS = 360;
    private static final float CODE_SHAKE_AMPLITUDE = 2.2f;
    private static final float CODE_SHAKE_OSCILLATIONS = 3f;
    private EditBox nameBox;
    /**
     * Trimmed ship name last sent to or received from the server; it is compared against the edit
     * box to decide whether a rename is needed.
     */
    private String originalName = "";
    private static final int UPGRADE_TOOLTIP_MAX_WIDTH = 220;
    /**
     * Opaque red used for warning glyphs and for status text of destinations that aren't ready.
     */
    private static final int WARN_COLOR = 0xFFE05050;

    public ConsoleScreen(NavigationSnapshot snapshot) {
        super(Component.translatable("screen.create_riftborne.navigation_console"));
        this.snapshot = snapshot;
    }

    /**
     * While the name box exists, its live text becomes the title, so edits appear before they are
     * sent. A blank name falls back to the generic console title; any other name gets the "R.E.C.:
     * " prefix.
     */
    private Component currentTitle() {
        String n = nameBox != null ? nameBox.getValue().trim()
                : (snapshot.shipName() == null ? "" : snapshot.shipName().trim());
        return n.isEmpty()
                ? Component.translatable("screen.create_riftborne.navigation_console")
                : Component.literal("R.E.C.: " + n);
    }

    /**
     * Sizes the name box to its text, capped at 140 pixels plus 6 of padding, and centres it on
     * the tuned title centre. The responder calls this on every edit, so the box stays centred
     * while the user types.
     */
    private void layoutNameBox() {
        if (nameBox == null) return;
        int center = guiLeft + BG_WIDTH / 2 + ConsolePanelTuning.TITLE.x;
        int w = Math.min(font.width(nameBox.getValue()), 140);
        nameBox.setWidth(w + 6);
        nameBox.setX(center - w / 2);
        nameBox.setY(guiTop + 4 + ConsolePanelTuning.TITLE.y);
    }

    /**
     * Sends a rename only when the trimmed text differs from originalName, then stores the text as
     * originalName, so commitName followed by removed sends at most one rename.
     */
    private void sendNameIfChanged() {
        if (nameBox == null) return;
        String v = nameBox.getValue().trim();
        if (!v.equals(originalName)) {
            PacketDistributor.sendToServer(
                    new RenameShipPayload(snapshot.consolePos(), v));
            originalName = v;
        }
    }

    /**
     * Ends editing by hiding and unfocusing the box and clearing the screen's focus so keys stop
     * reaching it, then sends any change.
     */
    private void commitName() {
        if (nameBox == null) return;
        nameBox.setFocused(false);
        nameBox.setVisible(false);
        setFocused(null);
        sendNameIfChanged();
    }

    @Override
    protected void init() {
        // setWindowSize must run before super.init so guiLeft and guiTop are centred for this
        // size. clearWidgets then drops widgets left over from an earlier init, since init runs
        // again on every resize.
        setWindowSize(BG_WIDTH, BG_HEIGHT);
        super.init();
        clearWidgets();
        // Each texture size replaces the stored one, and the stored value serves as the fallback
        // if reading fails.
        int[] sp = readTexSize(SMALL_PANEL, smallPanelW, smallPanelH);
        smallPanelW = sp[0];
        smallPanelH = sp[1];
        int[] mp = readTexSize(MEDIUM_PANEL, mediumPanelW, mediumPanelH);
        mediumPanelW = mp[0];
        mediumPanelH = mp[1];
        int[] dyn = readTexSize(DYNAMIC_PANEL, dynPanelW, dynPanelH);
        dynPanelW = dyn[0];
        dynPanelH = dyn[1];
        int[] dp = readTexSize(DIR_BUTTON_PANEL, dirPanelW, dirPanelH);
        dirPanelW = dp[0];
        dirPanelH = dp[1];
        int[] db = readTexSize(DIR_TAB_BG, dirTabBgW, dirTabBgH);
        dirTabBgW = db[0];
        dirTabBgH = db[1];
        int[] mm = readTexSize(MINIMAP_PANEL_TEX, minimapPanelW, minimapPanelH);
        minimapPanelW = mm[0];
        minimapPanelH = mm[1];
        int[] nd = readTexSize(MINIMAP_NODEST_TEX, nodestW, nodestH);
        nodestW = nd[0];
        nodestH = nd[1];
        int bottomY = guiTop + FOOTER_BOTTOM_Y;
        confirmButton = new IconButton(guiLeft + CONFIRM_X, bottomY, AllIcons.I_CONFIRM);
        confirmButton.withCallback(this::onConfirm);
        closeButton = new IconButton(guiLeft + CLOSE_X, bottomY, AllIcons.I_DISABLE);
        closeButton.withCallback(this::onClose);
        addRenderableWidgets(confirmButton, closeButton);

        searchBox = new EditBox(font, guiLeft + SEARCH_X, guiTop + SEARCH_Y, SEARCH_W, SEARCH_H,
                net.minecraft.network.chat.Component.empty());
        searchBox.setBordered(false);
        searchBox.setTextShadow(false);
        searchBox.setMaxLength(48);
        searchBox.setTextColor(0x303030);
        searchBox.setHint(Component.translatable("screen.create_riftborne.search_hint")
                .withStyle(ChatFormatting.DARK_GRAY));
        // Any change to the query resets the scroll to the top, because the filtered list may have
        // shrunk.
        searchBox.setResponder(s -> scroll.startWithValue(0));
        addRenderableWidget(searchBox);

        originalName = snapshot.shipName() == null ? "" : snapshot.shipName().trim();
        nameBox = new EditBox(font, guiLeft, guiTop + 4, 140, 10,
                net.minecraft.network.chat.Component.empty());
        nameBox.setBordered(false);
        nameBox.setTextShadow(false);
        nameBox.setMaxLength(32);
        nameBox.setTextColor(0x233438);
        // The box starts hidden, holding the saved name; mouseClicked shows and focuses it when
        // the title is clicked.
        nameBox.setResponder(s -> layoutNameBox());

        nameBox.setValue(originalName);
        nameBox.setVisible(false);
        addRenderableWidget(nameBox);
        layoutNameBox();

        int footerY = guiTop + FOOTER_TOP_Y;

        // Buttons are created at their base positions; applyWidgetTuning moves them by their
        // tuning offsets on every frame.
        visibilityButton = new IconButton(guiLeft + OWNALL_X, footerY, RiftIcons.I_SHOW_ALL);
        visibilityButton.withCallback(() -> {
            showAll = !showAll;
            updateVisibilityButton();

            scroll.startWithValue(0);
        });

        sortMode = persistedSortMode();
        sortButton = new IconButton(guiLeft + SORT_X, footerY, RiftIcons.I_SORT_DIST_ASC);
        sortButton.withCallback(() -> {
            // Each click moves the sort order one step through the cycle distance ascending,
            // distance descending, cost ascending, cost descending, name ascending, name
            // descending and back to the start. The choice is saved to ConsolePrefs so it
            // persists.
            sortMode = switch (sortMode) {
                case DISTANCE_ASC -> SortMode.DISTANCE_DESC;
                case DISTANCE_DESC -> SortMode.COST_ASC;
                case COST_ASC -> SortMode.COST_DESC;
                case COST_DESC -> SortMode.ALPHA_ASC;
                case ALPHA_ASC -> SortMode.ALPHA_DESC;
                case ALPHA_DESC -> SortMode.DISTANCE_ASC;
            };
            ConsolePrefs.setSortMode(sortMode.name());
            updateSortButton();
            scroll.startWithValue(0);
        });

        scanButton = new IconButton(guiLeft + SCAN_X, footerY, RiftIcons.I_SCAN);
        scanButton.withCallback(() -> PacketDistributor.sendToServer(
                new ScanAnchorsPayload(snapshot.consolePos())));

        codeBox = new EditBox(font, guiLeft + CODE_BOX_X, footerY + 5, CODE_BOX_W, SEARCH_H,
                net.minecraft.network.chat.Component.empty());
        codeBox.setBordered(false);
        codeBox.setTextShadow(false);
        codeBox.setTextColor(0x303030);
        codeBox.setMaxLength(6);

        // Only digits are accepted, up to six, which matches the length submitCode requires.
        codeBox.setFilter(s -> s.chars().allMatch(Character::isDigit));
        codeBox.setHint(Component.translatable("screen.create_riftborne.code_hint")
                .withStyle(ChatFormatting.DARK_GRAY));
        addCodeButton = new IconButton(guiLeft + ADD_CODE_X, footerY, RiftIcons.I_ADD_CODE);
        addCodeButton.setToolTip(Component.translatable("screen.create_riftborne.add_code"));
        addCodeButton.withCallback(this::submitCode);

        synced = snapshot.viewerSynced();
        syncButton = new IconButton(guiLeft + SYNC_X, footerY, RiftIcons.I_NO_SHARE);
        // The flag flips locally so the icon changes at once; it is then sent to the server and a
        // refresh is requested. applyRefresh afterwards takes the server's viewerSynced value as
        // the final state.
        syncButton.withCallback(() -> {
            synced = !synced;
            PacketDistributor.sendToServer(new ToggleAnchorSyncPayload(snapshot.consolePos(), synced));
            updateSyncButton();
            requestImmediateRefresh();
        });

        addRenderableWidgets(visibilityButton, sortButton, scanButton, codeBox, addCodeButton, syncButton);
        updateVisibilityButton();
        updateSortButton();
        updateSyncButton();

        // The selection is restored before updateConfirmButton so the confirm button starts
        // enabled when a saved destination exists. Mode, distance and the forced-jump flag also
        // come from the snapshot.
        preselectSaved();
        directionalMode = snapshot.directionalSelected();
        distance = snapshot.selectedDistance();
        allowBlocked = snapshot.allowBlockedJumps();
        updateConfirmButton();
        updateSearchVisibility();
    }

    /**
     * Finds the list entry that matches the snapshot's saved destination by block position and
     * dimension id; if none matches, nothing is selected.
     */
    private void preselectSaved() {
        if (snapshot.selected() == null) return;
        for (AnchorView view : snapshot.anchors()) {
            if (view.pos().equals(snapshot.selected().pos())
                    && view.dimension().equals(snapshot.selected().dimension().location())) {
                selected = view;
                return;
            }
        }
    }

    @Override
    public void tick() {
        super.tick();
        // Both animated values advance one step per tick.
        scroll.tickChaser();
        markerY.tickChaser();

        // Keeps the marker heading for the selected card's row; if the selection is filtered out,
        // the marker stays where it is.
        if (selected != null) {
            int idx = filteredAnchors().indexOf(selected);
            if (idx >= 0) {
                markerY.chase(idx * cardHeight(), MARKER_CHASE_SPEED, LerpedFloat.Chaser.EXP);
            }
        }
        // A refresh is requested every REFRESH_INTERVAL ticks, and the reply arrives through
        // applyRefresh.
        if (++refreshCooldown >= REFRESH_INTERVAL) {
            refreshCooldown = 0;
            PacketDistributor.sendToServer(new RequestConsoleRefreshPayload(snapshot.consolePos(), true));
        }

        // Preview span in blocks, taken from the tuned minimap size and held to the range 16..128.
        int span = Mth.clamp(ConsolePanelTuning.MINIMAP_SIZE.y, 16, 128);
        // In directional mode a preview is requested only when three things hold: the distance has
        // been unchanged for 1500 ms, no matching preview is cached, and either the distance or
        // the span differs from the last request. Fast scrolling therefore doesn't flood the
        // server.
        if (directionalMode) {
            long now = Util.getMillis();
            if (distance != dirLastDistance) {
                dirLastDistance = distance;
                dirStableSince = now;
            }
            boolean ready = ClientAnchorPreview.matchesDirectional(distance);
            if (!ready && now - dirStableSince >= 1500
                    && (distance != previewRequestedDist || span != previewRequestedSpan)) {
                previewRequestedDist = distance;
                previewRequestedSpan = span;
                net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
                // Directional requests use the console position in the player's current dimension
                // as the target, or the overworld if there is no level. The directional flag and
                // the distance let the server work out the landing point itself.
                GlobalPos placeholder = GlobalPos.of(
                        mc.level != null ? mc.level.dimension() : net.minecraft.world.level.Level.OVERWORLD,
                        snapshot.consolePos());
                PacketDistributor.sendToServer(new RequestAnchorPreviewPayload(
                        snapshot.consolePos(), placeholder, span, true, distance));
            }
            // Clearing the anchor target means that switching back to the anchor tab requests the
            // anchor preview again.
            previewRequestedTarget = null;
        } else {
            // In anchor mode a preview of the selected anchor's surroundings is requested whenever
            // the selection or span changes. Resetting previewRequestedDist makes the next
            // directional session ask again.
            GlobalPos target = mapCenter();
            if (target != null) {
                if (!target.equals(previewRequestedTarget) || span != previewRequestedSpan) {
                    previewRequestedTarget = target;
                    previewRequestedSpan = span;
                    PacketDistributor.sendToServer(new RequestAnchorPreviewPayload(
                            snapshot.consolePos(), target, span, false, 0));
                }
            } else {
                previewRequestedTarget = null;
            }
            previewRequestedDist = -999;
        }
    }

    /**
     * Jiggles the code box sideways as a damped sine: t = elapsed / 360 ms, and offset = sin(t *
     * 2π * 3) * 2.2 * (1 - t). At 30 ms, t is about 0.083, the sine is at its peak and the offset
     * is about 2.02, which rounds to 2 pixels. After 360 ms the box returns to its tuned base x
     * and the shake state resets.
     */
    private void updateCodeShake() {
        if (codeBox == null) return;
        int baseX = guiLeft + CODE_BOX_X + ConsolePanelTuning.FLD_CODE.x;
        long elapsed = Util.getMillis() - codeShakeStart;
        if (codeShakeStart == 0 || elapsed >= CODE_SHAKE_MS) {
            codeBox.setX(baseX);
            codeShakeStart = 0;
            return;
        }
        float t = elapsed / (float) CODE_SHAKE_MS;
        float off = Mth.sin(t * Mth.TWO_PI * CODE_SHAKE_OSCILLATIONS)
                * CODE_SHAKE_AMPLITUDE * (1f - t);
        codeBox.setX(baseX + Math.round(off));
    }

    public BlockPos consolePos() {
        return snapshot.consolePos();
    }

    /**
     * Replaces the snapshot with a fresh one from the server. The selection is remembered by
     * position and dimension and looked up again in the new anchor list, so it survives refreshes
     * but clears if the anchor is gone. The name is overwritten only while the user isn't editing
     * it, and the scroll target is clamped to the new maximum so a shorter list doesn't leave
     * empty space.
     */
    public void applyRefresh(NavigationSnapshot fresh) {

        ResourceLocation keptDim = selected != null ? selected.dimension() : null;
        BlockPos keptPos = selected != null ? selected.pos() : null;
        snapshot = fresh;
        if (nameBox != null && !nameBox.isFocused()) {
            originalName = fresh.shipName() == null ? "" : fresh.shipName().trim();
            nameBox.setValue(originalName);
            layoutNameBox();
        }
        selected = null;
        if (keptPos != null) {
            for (AnchorView view : fresh.anchors()) {
                if (view.pos().equals(keptPos) && view.dimension().equals(keptDim)) {
                    selected = view;
                    break;
                }
            }
        }

        scroll.chase(Mth.clamp(scroll.getChaseTarget(), 0, maxScroll()), 0.7, LerpedFloat.Chaser.EXP);
        synced = fresh.viewerSynced();
        allowBlocked = fresh.allowBlockedJumps();
        updateSyncButton();
        updateConfirmButton();
    }

    private static final int FORCE_TOGGLE_GAP = 4;
    private static final int CLOSE_BTN_H = 18;

    /**
     * Returns the rectangle {x, y, width, height} around the "force jump" label and its switch,
     * centred under the window. Width = label width + 4 + 12, so a 60-pixel label gives 76 pixels
     * starting 38 pixels left of centre, offset by tuning.
     */
    private int[] blockedToggleBox() {
        int labelW = font.width(Component.translatable("screen.create_riftborne.force_jump"));
        int totalW = labelW + FORCE_TOGGLE_GAP + BLOCKED_TOGGLE_W;
        int x = guiLeft + BG_WIDTH / 2 - totalW / 2 + ConsolePanelTuning.FORCE_TOGGLE.x;
        int y = guiTop + FOOTER_BOTTOM_Y + ConsolePanelTuning.FORCE_TOGGLE.y;
        return new int[] { x, y, totalW, CLOSE_BTN_H };
    }

    /**
     * Places the switch just right of the label, centred vertically in the 18-pixel row: (18 - 7)
     * / 2 = 5 pixels down.
     */
    private int[] blockedSwitchBox() {
        int[] b = blockedToggleBox();
        int labelW = font.width(Component.translatable("screen.create_riftborne.force_jump"));
        int x = b[0] + labelW + FORCE_TOGGLE_GAP + ConsolePanelTuning.FORCE_SWITCH.x;
        int y = b[1] + (CLOSE_BTN_H - BLOCKED_TOGGLE_H) / 2 + ConsolePanelTuning.FORCE_SWITCH.y;
        return new int[] { x, y, BLOCKED_TOGGLE_W, BLOCKED_TOGGLE_H };
    }

    /**
     * Confirm is always usable in directional mode, but in anchor mode only when an anchor is
     * selected; the green state follows the same rule.
     */
    private void updateConfirmButton() {

        boolean ready = directionalMode || selected != null;
        confirmButton.active = ready;
        confirmButton.green = ready;
    }

    /**
     * Sends the chosen jump and closes the screen. Directional mode sends only the distance;
     * anchor mode builds a dimension key from the anchor's dimension id.
     */
    private void onConfirm() {
        if (directionalMode) {
            PacketDistributor.sendToServer(new SelectDirectionalJumpPayload(
                    snapshot.consolePos(), distance));
            onClose();
            return;
        }
        if (selected == null) return;
        ResourceKey<Level> dim = ResourceKey.create(Registries.DIMENSION, selected.dimension());
        PacketDistributor.sendToServer(new SelectAnchorPayload(
                snapshot.consolePos(), GlobalPos.of(dim, selected.pos())));
        onClose();
    }

    /**
     * Builds a fresh filtered and sorted list on every call. With showAll off, only OWN and RETURN
     * anchors remain. A non-empty query keeps anchors whose display name, including the unnamed
     * fallback, contains the query case-insensitively. Click indexes, the marker row and the count
     * all come from this same list.
     */
    private List<AnchorView> filteredAnchors() {
        String query = searchBox == null ? ""
                : searchBox.getValue().trim().toLowerCase(Locale.ROOT);
        List<AnchorView> out = new ArrayList<>();
        for (AnchorView view : snapshot.anchors()) {
            if (!showAll && view.kind() != AnchorKind.OWN && view.kind() != AnchorKind.RETURN) continue;
            if (!query.isEmpty()
                    && !nameOf(view).toLowerCase(Locale.ROOT).contains(query)) continue;
            out.add(view);
        }
        out.sort(sortComparator());
        return out;
    }

    /**
     * Sorts by the current mode and breaks ties by case-insensitive name. A negative distance or
     * cost counts as unknown and always goes last: ascending maps it to MAX_VALUE, and descending
     * maps it to MIN_VALUE before reversing. Distances 50, -1 and 10 sort to 10, 50, -1 ascending
     * and to 50, 10, -1 descending.
     */
    private Comparator<AnchorView> sortComparator() {
        Comparator<AnchorView> byName = Comparator.comparing(
                ConsoleScreen::nameOf, String.CASE_INSENSITIVE_ORDER);
        return switch (sortMode) {
            case DISTANCE_ASC -> Comparator
                    .<AnchorView>comparingInt(v -> v.distance() < 0 ? Integer.MAX_VALUE : v.distance())
                    .thenComparing(byName);
            case DISTANCE_DESC -> Comparator
                    .<AnchorView>comparingInt(v -> v.distance() < 0 ? Integer.MIN_VALUE : v.distance())
                    .reversed().thenComparing(byName);
            case COST_ASC -> Comparator
                    .<AnchorView>comparingInt(v -> v.cost() < 0 ? Integer.MAX_VALUE : v.cost())
                    .thenComparing(byName);
            case COST_DESC -> Comparator
                    .<AnchorView>comparingInt(v -> v.cost() < 0 ? Integer.MIN_VALUE : v.cost())
                    .reversed().thenComparing(byName);
            case ALPHA_ASC -> byName;
            case ALPHA_DESC -> byName.reversed();
        };
    }

    /**
     * Scrollable pixels are the total card height minus the visible list height, never negative.
     * Ten 18-pixel cards in a 126-pixel list give 180 - 126 = 54.
     */
    private int maxScroll() {
        return Math.max(0, filteredAnchors().size() * cardHeight() - listHeight());
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // While the tuning stick is held, the wheel cycles the selected tuning entry with
        // wraparound: with 5 entries, scrolling up from 0 gives (0 - 1 + 5) % 5 = 4.
        if (tunerActive() && scrollY != 0) {
            int n = ConsolePanelTuning.entries().size();
            selectedTunable = (selectedTunable + (scrollY > 0 ? -1 : 1) + n) % n;
            tunerSlot = 0;
            return true;
        }
        // In directional mode the wheel changes the jump distance, but only over the distance
        // field. Ctrl takes precedence over Shift for the step size, and the result is clamped to
        // the configured range.
        if (directionalMode) {
            if (!overDistanceField(mouseX, mouseY)) return false;
            int step = ctrlOrCmdDown()
                    ? RiftborneConfig.DIRECTIONAL_JUMP_CTRL_STEP.get()
                    : (hasShiftDown()
                            ? RiftborneConfig.DIRECTIONAL_JUMP_SHIFT_STEP.get()
                            : RiftborneConfig.DIRECTIONAL_JUMP_STEP.get());

            // Horizontal wheel input is used only when there is no vertical input. Only the sign
            // matters, so one notch moves exactly one step.
            double amount = scrollY != 0 ? scrollY : scrollX;
            int delta = (int) Math.signum(amount) * step;
            distance = Mth.clamp(distance + delta,
                    RiftborneConfig.DIRECTIONAL_JUMP_MIN.get(),
                    RiftborneConfig.DIRECTIONAL_JUMP_MAX.get());
            return true;
        }
        // In the list, each notch scrolls one card height, clamped to 0..maxScroll.
        float target = Mth.clamp(scroll.getChaseTarget() - (float) scrollY * cardHeight(), 0, maxScroll());
        scroll.chase(target, 0.7, LerpedFloat.Chaser.EXP);
        return true;
    }

    /**
     * Accepts hasControlDown or either physical control key, so both modifiers select the larger
     * step.
     */
    private boolean ctrlOrCmdDown() {
        long window = minecraft.getWindow().getWindow();
        return hasControlDown()
                || InputConstants.isKeyDown(window, InputConstants.KEY_LCONTROL)
                || InputConstants.isKeyDown(window, InputConstants.KEY_RCONTROL);
    }

    private float compassCenterX() {
        return guiLeft + LIST_X + LIST_WIDTH / 2f + ConsolePanelTuning.COMPASS.x;
    }

    private float compassCenterY() {
        return guiTop + LIST_Y + COMPASS_CENTER_DY + ConsolePanelTuning.COMPASS.y;
    }

    private int listLeft() {
        return guiLeft + LIST_X + ConsolePanelTuning.ANCHOR_LIST.x;
    }

    private int listTop() {
        return guiTop + LIST_Y + ConsolePanelTuning.ANCHOR_LIST.y;
    }

    /**
     * Tuned list size, never narrower than 20 or shorter than 18 pixels.
     */
    private int listWidth() {
        return Math.max(20, LIST_WIDTH + ConsolePanelTuning.LIST_SIZE.x);
    }

    /**
     * Loses BIG_INFO_EXTRA pixels while the bigger info box is shown, making room for its extra
     * line.
     */
    private int listHeight() {
        int h = Math.max(18, LIST_HEIGHT + ConsolePanelTuning.LIST_SIZE.y);
        return bigInfoBox() ? h - BIG_INFO_EXTRA : h;
    }

    /**
     * The bigger info box appears only in anchor mode, on an assembled engine, with a selection
     * whose status is not ready. The two dimension statuses are excluded because their detail line
     * shows a cross-dimension hint instead.
     */
    private boolean bigInfoBox() {
        if (directionalMode || snapshot == null || !snapshot.assembled() || selected == null) {
            return false;
        }
        JumpStatus st = selected.status();
        boolean skipIcon = st == JumpStatus.MISSING_DIM_RESOURCE
                || st == JumpStatus.DIFFERENT_DIMENSION;
        return !st.isReady() && !skipIcon;
    }

    private int anchorScatter() {
        if (selected == null) return 0;
        return (int) Math.round(
                NavigationLogic.anchorScatterRadius(selected.rpm()));
    }

    /**
     * Card height is 18 plus the tuned gap, never below 4.
     */
    private int cardHeight() {
        return Math.max(4, CARD_HEIGHT + ConsolePanelTuning.CARD_GAP.y);
    }

    private int scrollbarX() {
        return LIST_X + listWidth() - SCROLLBAR_W + SCROLLBAR_W;
    }

    /**
     * Scale = 0.75 + tuned y * 0.05, held to 0.3..1.5; a tuned value of 2 gives 0.85.
     */
    private float textScale() {
        return Mth.clamp(TEXT_SCALE_BASE + ConsolePanelTuning.TEXT_SCALE.y * 0.05f, 0.3f, 1.5f);
    }

    /**
     * Hit test for the footer's distance field at its tuned offset.
     */
    private boolean overDistanceField(double mouseX, double mouseY) {
        int x = guiLeft + DIST_FIELD_X + ConsolePanelTuning.DIST_FIELD.x;
        int y = guiTop + FOOTER_TOP_Y + ConsolePanelTuning.DIST_FIELD.y;
        return mouseX >= x && mouseX < x + DIST_FIELD_W
                && mouseY >= y && mouseY < y + DIST_FIELD_H;
    }

    /**
     * Hit test for the 18x18 scan button at its tuned position, used for the scan tooltip.
     */
    private boolean overScanButton(double mouseX, double mouseY) {
        int x = guiLeft + SCAN_X + ConsolePanelTuning.BTN_SCAN.x;
        int y = guiTop + FOOTER_TOP_Y + ConsolePanelTuning.BTN_SCAN.y;
        return mouseX >= x && mouseX < x + 18 && mouseY >= y && mouseY < y + 18;
    }

    /**
     * Tuning mode is active while the local player holds the tuning stick.
     */
    private boolean tunerActive() {
        Minecraft mc = Minecraft.getInstance();
        return mc.player != null && StickLook.holdingStick(mc.player);
    }

    /**
     * Clamps the index so that a shorter entry list can't put it out of range.
     */
    private ConsolePanelTuning.Entry selectedEntry() {
        List<ConsolePanelTuning.Entry> es = ConsolePanelTuning.entries();
        return es.get(Mth.clamp(selectedTunable, 0, es.size() - 1));
    }

    private void setMode(boolean directional) {
        directionalMode = directional;
        updateConfirmButton();
        updateSearchVisibility();
    }

    /**
     * The search box, code box and footer buttons belong to the anchor tab. Hiding them also
     * deactivates them, so they take no clicks in directional mode.
     */
    private void updateSearchVisibility() {
        boolean anchors = !directionalMode;
        if (searchBox != null) {
            searchBox.visible = anchors;
            searchBox.active = anchors;
        }
        if (codeBox != null) {
            codeBox.visible = anchors;
            codeBox.active = anchors;
        }
        setControlVisible(visibilityButton, anchors);
        setControlVisible(sortButton, anchors);
        setControlVisible(scanButton, anchors);
        setControlVisible(addCodeButton, anchors);
        setControlVisible(syncButton, anchors);
    }

    private static void setControlVisible(IconButton button, boolean visible) {
        if (button == null) return;
        button.visible = visible;
        button.active = visible;
    }

    private IconButton visibilityButton;
    private IconButton sortButton;

    private IconButton scanButton;

    private IconButton addCodeButton;

    private IconButton syncButton;

    private EditBox codeBox;

    private boolean synced;
    private boolean allowBlocked;

    private void updateVisibilityButton() {
        if (visibilityButton == null) return;
        visibilityButton.setIcon(showAll ? RiftIcons.I_SHOW_ALL : RiftIcons.I_OWNED);
        visibilityButton.setToolTip(Component.translatable(
                showAll ? "screen.create_riftborne.filter.all" : "screen.create_riftborne.filter.own"));
    }

    private void updateSortButton() {
        if (sortButton == null) return;
        RiftIcons icon = switch (sortMode) {
            case DISTANCE_ASC -> RiftIcons.I_SORT_DIST_ASC;
            case DISTANCE_DESC -> RiftIcons.I_SORT_DIST_DESC;
            case COST_ASC -> RiftIcons.I_SORT_COST_ASC;
            case COST_DESC -> RiftIcons.I_SORT_COST_DESC;
            case ALPHA_ASC -> RiftIcons.I_SORT_ALPHA_ASC;
            case ALPHA_DESC -> RiftIcons.I_SORT_ALPHA_DESC;
        };
        sortButton.setIcon(icon);
        sortButton.setToolTip(Component.translatable(switch (sortMode) {
            case DISTANCE_ASC -> "screen.create_riftborne.sort.distance_asc";
            case DISTANCE_DESC -> "screen.create_riftborne.sort.distance_desc";
            case COST_ASC -> "screen.create_riftborne.sort.cost_asc";
            case COST_DESC -> "screen.create_riftborne.sort.cost_desc";
            case ALPHA_ASC -> "screen.create_riftborne.sort.alpha_asc";
            case ALPHA_DESC -> "screen.create_riftborne.sort.alpha_desc";
        }));
    }

    private void updateSyncButton() {
        if (syncButton == null) return;
        syncButton.setIcon(synced ? RiftIcons.I_SHARE : RiftIcons.I_NO_SHARE);
        syncButton.setToolTip(Component.translatable(
                synced ? "screen.create_riftborne.sync.on" : "screen.create_riftborne.sync.off"));
    }

    /**
     * A code that isn't exactly six characters triggers the shake instead of a send; the server's
     * answer comes back through onCodeResult.
     */
    private void submitCode() {
        if (codeBox == null) return;
        String code = codeBox.getValue().trim();
        if (code.length() != 6) {
            codeShakeStart = Util.getMillis();
            return;
        }
        PacketDistributor.sendToServer(new AddAnchorByCodePayload(snapshot.consolePos(), code));
    }

    /**
     * On success the box is cleared; on failure it shakes and keeps the text so the user can
     * correct it.
     */
    public void onCodeResult(boolean success) {
        if (codeBox == null) return;
        if (success) {
            codeBox.setValue("");
        } else {
            codeShakeStart = Util.getMillis();
        }
    }

    /**
     * Resets the cooldown so the periodic request doesn't follow right after this one.
     */
    private void requestImmediateRefresh() {
        refreshCooldown = 0;
        PacketDistributor.sendToServer(new RequestConsoleRefreshPayload(snapshot.consolePos(), true));
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only left clicks are handled here. The checks run in order of priority: tuner picking,
        // then the title, the tabs, the forced-jump switch, the scrollbar and finally the list.
        if (button != GLFW.GLFW_MOUSE_BUTTON_LEFT) return super.mouseClicked(mouseX, mouseY, button);
        if (tunerActive()) {
            ConsolePanelTuning.Entry hit = tunableUnderCursor(mouseX, mouseY);
            if (hit != null) {
                selectedTunable = ConsolePanelTuning.entries().indexOf(hit);
                return true;
            }
        }
        // The title hit area is 160 pixels wide around the tuned centre and 15 pixels high;
        // clicking it starts name editing.
        int titleCenter = guiLeft + BG_WIDTH / 2 + ConsolePanelTuning.TITLE.x;
        int titleY = guiTop + 4 + ConsolePanelTuning.TITLE.y;
        boolean inTitle = mouseX >= titleCenter - 80 && mouseX < titleCenter + 80
                && mouseY >= titleY - 3 && mouseY < titleY + 12;
        if (nameBox != null) {
            if (inTitle && !nameBox.isFocused()) {
                nameBox.setVisible(true);
                nameBox.setFocused(true);
                setFocused(nameBox);
                return true;
            }
            // A click elsewhere while editing commits the name and then continues, so the same
            // click can also press something else.
            if (!inTitle && nameBox.isFocused()) {
                commitName();
            }
        }
        if (mouseY >= guiTop + TAB_BOX_TOP && mouseY < guiTop + TAB_BOX_BOTTOM
                && mouseX >= guiLeft + TAB_BOX_LEFT && mouseX < guiLeft + TAB_BOX_RIGHT) {
            setMode(mouseX >= guiLeft + TAB_SPLIT_X);
            return true;
        }

        // Both the label and the switch toggle forced jumps, and the new value is sent at once.
        if (inBounds(mouseX, mouseY, blockedToggleBox())
                || inBounds(mouseX, mouseY, blockedSwitchBox())) {
            allowBlocked = !allowBlocked;
            PacketDistributor.sendToServer(
                    new SetAllowBlockedJumpsPayload(snapshot.consolePos(), allowBlocked));
            return true;
        }
        if (directionalMode) {
            return super.mouseClicked(mouseX, mouseY, button);
        }
        // The scrollbar strip takes clicks only when the list can scroll; a click starts a drag
        // and jumps the handle to the cursor.
        if (maxScroll() > 0) {
            int sbX = guiLeft + scrollbarX() + ConsolePanelTuning.ANCHOR_LIST.x;
            int sbTop = listTop();
            if (mouseX >= sbX && mouseX < sbX + SCROLLBAR_W
                    && mouseY >= sbTop && mouseY < sbTop + listHeight()) {
                draggingScrollbar = true;
                setScrollFromMouse(mouseY);
                return true;
            }
        }
        int listLeft = listLeft();
        int listTop = listTop();
        if (mouseX >= listLeft && mouseX < listLeft + listWidth()
                && mouseY >= listTop && mouseY < listTop + listHeight()) {
            // Finds the card under the cursor: 40 pixels below the list top, with scroll 30 and
            // 18-pixel cards, gives (40 + 30) / 18 = 3.
            int index = (int) ((mouseY - listTop + scroll.getValue()) / cardHeight());
            List<AnchorView> anchors = filteredAnchors();
            if (index >= 0 && index < anchors.size()) {
                boolean hadSelection = selected != null;
                selected = anchors.get(index);
                float targetY = index * cardHeight();
                // The first selection places the marker directly; later selections animate it from
                // the previous row.
                if (hadSelection) {
                    markerY.chase(targetY, MARKER_CHASE_SPEED, LerpedFloat.Chaser.EXP);
                } else {
                    markerY.startWithValue(targetY);
                }
                updateConfirmButton();
            }
            // Clicks on empty list space are still consumed.
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (draggingScrollbar && button == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            setScrollFromMouse(mouseY);
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (draggingScrollbar && button == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            draggingScrollbar = false;
            return true;
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // While the name box is focused, these three key codes commit the name and consume the
        // key.
        if (nameBox != null && nameBox.isFocused()
                && (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER || keyCode == GLFW.GLFW_KEY_ESCAPE)) {
            commitName();
            return true;
        }
        // Tuner keys work only while no edit box is focused, so typing in a field isn't taken
        // over.
        if (tunerActive() && !editBoxFocused()) {
            if (keyCode == GLFW.GLFW_KEY_SPACE) {
                visualizeCards = !visualizeCards;
                return true;
            }
            var e = selectedEntry();
            // Slot 0 holds x/y, and each extra value adds one slot. The two slot keys step forward
            // or back with wraparound; adding slots - 1 moves back by one.
            int slots = 1 + e.extraNames.length;
            if (keyCode == GLFW.GLFW_KEY_PAGE_DOWN || keyCode == GLFW.GLFW_KEY_PAGE_UP) {
                tunerSlot = (tunerSlot + (keyCode == GLFW.GLFW_KEY_PAGE_DOWN ? 1 : slots - 1)) % slots;
                return true;
            }
            // Shift moves by 10 instead of 1; any other key falls through to normal handling.
            int step = hasShiftDown() ? 10 : 1;
            int dx = 0, dy = 0;
            switch (keyCode) {
                case GLFW.GLFW_KEY_LEFT -> dx = -step;
                case GLFW.GLFW_KEY_RIGHT -> dx = step;
                case GLFW.GLFW_KEY_UP -> dy = -step;
                case GLFW.GLFW_KEY_DOWN -> dy = step;
                default -> { return super.keyPressed(keyCode, scanCode, modifiers); }
            }
            // Slot 0 moves x and/or y as the entry allows. An extra value changes by dx - dy, so
            // right and up both increase it while left and down decrease it. Every change is saved
            // at once.
            int slot = Math.min(tunerSlot, slots - 1);
            if (slot == 0) {
                if (e.usesX) e.x += dx;
                if (e.usesY) e.y += dy;
            } else {
                e.extras[slot - 1] += (dx - dy);
            }
            ConsolePanelTuning.save();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    /**
     * True when any of the three text fields has focus.
     */
    private boolean editBoxFocused() {
        return (searchBox != null && searchBox.isFocused())
                || (codeBox != null && codeBox.isFocused())
                || (nameBox != null && nameBox.isFocused());
    }

    /**
     * Closing also sends any unsent rename and frees the minimap filter's resources.
     */
    @Override
    public void removed() {
        super.removed();
        sendNameIfChanged();
        minimapFilter.free();
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        // The tuner state is read once per frame and its hit boxes are rebuilt from scratch, so
        // only elements drawn this frame can be picked.
        tunerHot = tunerActive();
        if (tunerHot) tunerBounds.clear();
        // Widgets move to their tuned positions before super.render draws them. The deferred
        // tooltip is reset because renderWindow, called from super.render, may set it again.
        applyWidgetTuning();
        deferredTooltip = null;
        super.render(graphics, mouseX, mouseY, partialTicks);

        int px0 = guiLeft + ConsolePanelTuning.MINIMAP.x;
        int py0 = guiTop + ConsolePanelTuning.MINIMAP.y;
        // The minimap is drawn after the window, so it sits on top of it; its display size comes
        // from the tuned x, held to 16..200 pixels.
        int ds = Mth.clamp(ConsolePanelTuning.MINIMAP_SIZE.x, 16, 200);
        {
            int plx = guiLeft + ConsolePanelTuning.MINIMAP_PANEL.x;
            int ply = guiTop + ConsolePanelTuning.MINIMAP_PANEL.y;
            graphics.blit(MINIMAP_PANEL_TEX, plx, ply,
                    minimapPanelW, minimapPanelH, 0, 0,
                    minimapPanelW, minimapPanelH, minimapPanelW, minimapPanelH);
            markTunable(ConsolePanelTuning.MINIMAP_PANEL, plx, ply, minimapPanelW, minimapPanelH);
            Component mapTitle = Component.translatable("screen.create_riftborne.console.map_title");
            // The map title is centred on the panel body to the right of the stud strip.
            int mapTitleX = plx + PANEL_STUD + (minimapPanelW - PANEL_STUD) / 2
                    - font.width(mapTitle) / 2 + ConsolePanelTuning.MINIMAP_TITLE.x;
            int mapTitleY = ply + 4 + ConsolePanelTuning.MINIMAP_TITLE.y;
            graphics.drawString(font, mapTitle, mapTitleX, mapTitleY, 0xFF3A3A44, false);
            markTunable(ConsolePanelTuning.MINIMAP_TITLE, mapTitleX, mapTitleY,
                    font.width(mapTitle), 8);
        }
        int[] cols = ClientAnchorPreview.colors();
        int gs = ClientAnchorPreview.size();
        // The cached preview counts as usable only when its colour array holds at least gs * gs
        // cells.
        boolean cacheValid = cols != null && gs > 0 && cols.length >= gs * gs;
        // In directional mode, terrain and landing decorations are drawn only for a preview
        // computed for the current distance; otherwise a shimmer shows that it is still loading.
        if (directionalMode) {
            if (cacheValid && ClientAnchorPreview.matchesDirectional(distance)) {
                drawTerrainMap(graphics, px0, py0, ds, cols, gs);
                drawMapCompass(graphics, px0, py0, ds);
                GlobalPos landing = ClientAnchorPreview.target();
                if (landing != null)
                    drawMapDecorations(graphics, px0, py0, ds, gs,
                            landing.pos(), landing.dimension().location(), false);
            } else {
                drawIdleShimmer(graphics, px0, py0, ds);
            }
        } else {
            // Anchor mode has four outcomes. A preview matching the selected anchor draws terrain
            // and decorations. A cached anchor preview for another target still draws its terrain,
            // without decorations, while the new one loads. A selection with no usable cache shows
            // a shimmer, and no selection shows the idle "no destination" plate.
            GlobalPos center = mapCenter();
            boolean hasMap = center != null && cacheValid
                    && ClientAnchorPreview.matches(center.dimension().location(), center.pos());
            boolean anchorCache = cacheValid && !ClientAnchorPreview.isDirectional();
            if (hasMap || (center != null && anchorCache)) {
                drawTerrainMap(graphics, px0, py0, ds, cols, gs);
                drawMapCompass(graphics, px0, py0, ds);
                if (hasMap)
                    drawMapDecorations(graphics, px0, py0, ds, gs, center.pos(),
                            center.dimension().location(), isSelectedCrossDim());
            } else if (center != null) {
                drawIdleShimmer(graphics, px0, py0, ds);
            } else {
                drawIdleMap(graphics, px0, py0, ds);
            }
        }
        markTunable(ConsolePanelTuning.MINIMAP, px0, py0, ds, ds);

        // Tooltips are skipped in tuning mode. Otherwise the forced-jump switch comes first, then
        // the upgrade rows, then whatever renderWindow deferred.
        if (!tunerHot) {
            if (inBounds(mouseX, mouseY, blockedToggleBox())
                    || inBounds(mouseX, mouseY, blockedSwitchBox())) {
                graphics.renderComponentTooltip(font, List.of(
                        Component.translatable("screen.create_riftborne.force_jump")
                                .withStyle(s -> s.withColor(0x5391E1)),
                        Component.translatable("screen.create_riftborne.force_jump.tip")
                                .withStyle(ChatFormatting.ITALIC, ChatFormatting.DARK_GRAY)),
                        mouseX, mouseY);
            } else if (inBounds(mouseX, mouseY, reinfRowBounds)) {
                renderUpgradeTooltip(graphics, "reinforcement", mouseX, mouseY);
            } else if (inBounds(mouseX, mouseY, interRowBounds)) {
                renderUpgradeTooltip(graphics, "interdimensional", mouseX, mouseY);
            } else if (deferredTooltip != null) {
                graphics.renderComponentTooltip(font, deferredTooltip, mouseX, mouseY);
            }
        }
        if (tunerHot) {
            renderTunerHover(graphics, mouseX, mouseY);
            renderTunerHud(graphics);
        }
    }

    /**
     * Draws a layout grid over and around the window in tuning mode. Faint cyan lines run every 4
     * pixels, skipping multiples of 16, and pink lines every 16. All lines are placed relative to
     * guiLeft and guiTop, so offsets read directly against the window origin.
     */
    private void drawTunerGrid(GuiGraphics g) {
        final int gxStart = -96, gxEnd = BG_WIDTH + 112, gyStart = -32, gyEnd = BG_HEIGHT + 32;
        final int cyan = 0x4000E5FF, pink = 0xC0FF5FCF;
        int x0 = guiLeft + gxStart, x1 = guiLeft + gxEnd;
        int y0 = guiTop + gyStart, y1 = guiTop + gyEnd;
        for (int gx = gxStart; gx <= gxEnd; gx += 4) {
            if (gx % 16 == 0) continue;
            g.fill(guiLeft + gx, y0, guiLeft + gx + 1, y1, cyan);
        }
        for (int gy = gyStart; gy <= gyEnd; gy += 4) {
            if (gy % 16 == 0) continue;
            g.fill(x0, guiTop + gy, x1, guiTop + gy + 1, cyan);
        }
        for (int gx = gxStart; gx <= gxEnd; gx += 16) {
            g.fill(guiLeft + gx, y0, guiLeft + gx + 1, y1, pink);
        }
        for (int gy = gyStart; gy <= gyEnd; gy += 16) {
            g.fill(x0, guiTop + gy, x1, guiTop + gy + 1, pink);
        }
    }

    /**
     * Records the drawn rectangle of an entry, padded by one pixel on each side, but only while
     * tuning.
     */
    private void markTunable(ConsolePanelTuning.Entry e, int x, int y, int w, int h) {
        if (tunerHot) tunerBounds.put(e, new int[] { x - 1, y - 1, w + 2, h + 2 });
    }

    /**
     * Picks the smallest rectangle containing the cursor, so a label inside a panel wins over the
     * panel itself; the area is computed as a long.
     */
    private ConsolePanelTuning.Entry tunableUnderCursor(double mouseX, double mouseY) {
        ConsolePanelTuning.Entry best = null;
        long bestArea = Long.MAX_VALUE;
        for (var b : tunerBounds.entrySet()) {
            int[] r = b.getValue();
            if (mouseX >= r[0] && mouseX < r[0] + r[2] && mouseY >= r[1] && mouseY < r[1] + r[3]) {
                long area = (long) r[2] * r[3];
                if (area < bestArea) {
                    bestArea = area;
                    best = b.getKey();
                }
            }
        }
        return best;
    }

    private void renderTunerHover(GuiGraphics g, int mouseX, int mouseY) {
        var hovered = tunableUnderCursor(mouseX, mouseY);
        if (hovered != null) {
            int[] r = tunerBounds.get(hovered);
            drawOutline(g, r[0], r[1], r[2], r[3], 0x88FFE066);
        }
    }

    /**
     * Draws a one-pixel outline as four fills along the rectangle's edges.
     */
    private void drawOutline(GuiGraphics g, int x, int y, int w, int h, int color) {
        g.fill(x, y, x + w, y + 1, color);
        g.fill(x, y + h - 1, x + w, y + h, color);
        g.fill(x, y, x + 1, y + h, color);
        g.fill(x + w - 1, y, x + w, y + h, color);
    }

    /**
     * Places the four map direction letters outside the map edges, spaced by the tuned offset.
     * Their colour is built from the entry's r, g and b extras, each clamped to 0..255, with
     * fallbacks of 58, 58 and 68.
     */
    private void drawMapCompass(GuiGraphics graphics, int px0, int py0, int ds) {
        int cx = px0 + ds / 2;
        int cy = py0 + ds / 2;
        ConsolePanelTuning.Entry comp = ConsolePanelTuning.MINIMAP_COMPASS;
        int off = comp.x;
        int cCol = 0xFF000000 | (Mth.clamp(comp.extra("r", 58), 0, 255) << 16)
                | (Mth.clamp(comp.extra("g", 58), 0, 255) << 8)
                | Mth.clamp(comp.extra("b", 68), 0, 255);
        drawCompassLetter(graphics, "map_n", cx, py0 - off - 9, cCol);
        drawCompassLetter(graphics, "map_s", cx, py0 + ds + off + 2, cCol);
        drawCompassLetter(graphics, "map_w", px0 - off - 4, cy - 3, cCol);
        drawCompassLetter(graphics, "map_e", px0 + ds + off + 4, cy - 3, cCol);
    }

    /**
     * Draws other anchors, the centre marker and the ship on the map. World offsets become pixels
     * at ds / gs pixels per block: on a 96-pixel map of a 64-block span, an anchor 10 blocks east
     * sits 15 pixels right of centre. Only anchors in the centre's dimension are shown, the centre
     * itself is left out, and points within one pixel of the border are skipped.
     */
    private void drawMapDecorations(GuiGraphics graphics, int px0, int py0, int ds, int gs,
                                    BlockPos centerPos, ResourceLocation centerDim, boolean crossDim) {
        int cx = px0 + ds / 2;
        int cy = py0 + ds / 2;
        ConsolePanelTuning.Entry others = ConsolePanelTuning.MINIMAP_OTHERS;
        int oSize = Math.max(1, others.x);
        int oCol = 0xFF000000 | (Mth.clamp(others.extra("r", 235), 0, 255) << 16)
                | (Mth.clamp(others.extra("g", 235), 0, 255) << 8)
                | Mth.clamp(others.extra("b", 235), 0, 255);
        float pxPerBlock = (float) ds / gs;
        for (AnchorView v : snapshot.anchors()) {
            if (!v.dimension().equals(centerDim) || v.pos().equals(centerPos)) continue;
            int mx = cx + Math.round((v.pos().getX() - centerPos.getX()) * pxPerBlock);
            int my = cy + Math.round((v.pos().getZ() - centerPos.getZ()) * pxPerBlock);
            if (mx < px0 + 1 || mx >= px0 + ds - 1 || my < py0 + 1 || my >= py0 + ds - 1) continue;
            graphics.fill(mx - oSize / 2, my - oSize / 2,
                    mx - oSize / 2 + oSize, my - oSize / 2 + oSize, oCol);
        }
        ConsolePanelTuning.Entry dot = ConsolePanelTuning.MINIMAP_DOT;
        int dSize = Math.max(1, dot.x);
        int dCol = 0xFF000000 | (Mth.clamp(dot.extra("r", 255), 0, 255) << 16)
                | (Mth.clamp(dot.extra("g", 51), 0, 255) << 8)
                | Mth.clamp(dot.extra("b", 85), 0, 255);
        graphics.fill(cx - dSize / 2, cy - dSize / 2,
                cx - dSize / 2 + dSize, cy - dSize / 2 + dSize, dCol);
        // The ship is skipped when the map shows a dimension other than the player's.
        if (!crossDim) {
            BlockPos ship = snapshot.shipWorldPos();
            int smx = cx + Math.round((ship.getX() - centerPos.getX()) * pxPerBlock);
            int smy = cy + Math.round((ship.getZ() - centerPos.getZ()) * pxPerBlock);
            // Inside the map, the ship uses the second arrow frame, scaled by the tuned percentage
            // with a floor of 10%.
            if (smx >= px0 + 1 && smx < px0 + ds - 1 && smy >= py0 + 1 && smy < py0 + ds - 1) {
                float shipSc = Math.max(10, ConsolePanelTuning.MINIMAP_SHIP.x) / 100f;
                graphics.pose().pushPose();
                graphics.pose().translate(smx, smy, 0);
                graphics.pose().scale(shipSc, shipSc, 1f);
                graphics.blit(DIRECTION_ARROW, -ARROW_W / 2, -ARROW_H / 2, 0, ARROW_H,
                        ARROW_W, ARROW_H, ARROW_W, ARROW_SHEET_H);
                graphics.pose().popPose();
            } else {
                // Off the map, the unit direction to the ship is stretched until its larger
                // component reaches the inset edge (half = ds/2 - tuned inset). For direction
                // (0.6, 0.8) and half 40, tt = 40 / 0.8 = 50, which puts the arrow 30 right and 40
                // down. atan2(nx, -nz) gives 0° for north and 90° for east. Offsets of one block
                // or less are skipped so a near-zero vector isn't normalized.
                float dxw = ship.getX() - centerPos.getX();
                float dzw = ship.getZ() - centerPos.getZ();
                float len = (float) Math.sqrt(dxw * dxw + dzw * dzw);
                if (len > 1f) {
                    float nx = dxw / len;
                    float nz = dzw / len;
                    float half = ds / 2f - ConsolePanelTuning.MINIMAP_ARROW.x;
                    float tt = half / Math.max(Math.abs(nx), Math.abs(nz));
                    float sc = Math.max(10, ConsolePanelTuning.MINIMAP_ARROW.y) / 100f;
                    graphics.pose().pushPose();
                    graphics.pose().translate(cx + nx * tt, cy + nz * tt, 0);
                    graphics.pose().mulPose(
                            Axis.ZP.rotationDegrees((float) Math.toDegrees(Math.atan2(nx, -nz))));
                    graphics.pose().scale(sc, sc, 1f);
                    graphics.blit(DIRECTION_ARROW, -ARROW_W / 2, -ARROW_H / 2, 0, 0,
                            ARROW_W, ARROW_H, ARROW_W, ARROW_SHEET_H);
                    graphics.pose().popPose();
                }
            }
        }
    }

    /**
     * Draws a translated console label centred horizontally on centerX.
     */
    private void drawCompassLetter(GuiGraphics g, String key, int centerX, int y, int color) {
        Component c = Component.translatable("screen.create_riftborne.console." + key);
        g.drawString(font, c, centerX - font.width(c) / 2, y, color, false);
    }
    /**
     * Renders the preview pixel by pixel through the dithering filter. Each screen pixel samples
     * the preview grid at its own centre with step = gs / ds: for gs 64 and ds 96, pixel 0 samples
     * -0.17, which rounds and clamps to cell 0. Cells with bit 0 set are drawn as animated water
     * from two warped sine waves, in grays 12..64; all other cells get relief shading from
     * shadePixel.
     */
    private void drawTerrainMap(GuiGraphics graphics, int px0, int py0,
                                int ds, int[] cols, int gs) {

        float baseZ = ConsolePanelTuning.MINIMAP_DEPTH.x;
        int base = ConsolePanelTuning.MINIMAP_DEPTH.y;
        float step = (float) gs / ds;
        float relief = ConsolePanelTuning.MINIMAP_SHADE.x;
        float elev = ConsolePanelTuning.MINIMAP_SHADE.y;
        // Time wraps every 1,000,000 ms so the seconds value stays small enough for float
        // precision in the animation.
        float t = (Util.getMillis() % 1_000_000L) / 1000f;

        float wfreq = Math.max(1, ConsolePanelTuning.MINIMAP_WATER.x) / 100f;
        float wamp = ConsolePanelTuning.MINIMAP_WATER.y;
        float wwarp = ConsolePanelTuning.MINIMAP_WATER.extra("warp", 18) / 10f;
        int wtone = ConsolePanelTuning.MINIMAP_WATER.extra("tone", 30);
        float tw = t * (ConsolePanelTuning.MINIMAP_WATER.extra("speed", 10) / 10f);
        minimapFilter.setDither(
                ConsolePanelTuning.MINIMAP_DITHER.x,
                (float) Minecraft.getInstance().getWindow().getGuiScale()
                        * ConsolePanelTuning.MINIMAP_DITHER.y / 10f);
        minimapFilter.renderFiltered(graphics, () -> {
            PoseStack pose = graphics.pose();
            // The whole map is pushed to the tuned depth and moved back afterwards, so later
            // drawing isn't offset.
            pose.translate(0, 0, baseZ);
            for (int py = 0; py < ds; py++) {
                float fz = (py + 0.5f) * step - 0.5f;
                for (int px = 0; px < ds; px++) {
                    float fx = (px + 0.5f) * step - 0.5f;
                    int sxi = Mth.clamp(Math.round(fx), 0, gs - 1);
                    int szi = Mth.clamp(Math.round(fz), 0, gs - 1);
                    int gray;
                    if ((cols[szi * gs + sxi] & 1) != 0) {
                        float wx = fx + wwarp * Mth.sin(fz * 0.35f + tw * 0.6f);
                        float wz = fz + wwarp * Mth.cos(fx * 0.35f - tw * 0.5f);
                        float w = 0.5f * Mth.sin(wx * wfreq + wz * wfreq * 0.67f + tw * 1.4f)
                                + 0.5f * Mth.sin(wx * wfreq * 0.67f - wz * wfreq * 1.13f - tw * 1.1f);
                        gray = Mth.clamp(wtone + Math.round(wamp * w), 12, 64);
                    } else {
                        gray = shadePixel(cols, gs, fx, fz, step, base, relief, elev);
                    }
                    graphics.fill(px0 + px, py0 + py, px0 + px + 1, py0 + py + 1,
                            0xFF000000 | (gray << 16) | (gray << 8) | gray);
                }
            }
            pose.translate(0, 0, -baseZ);
        });
    }

    /**
     * Placeholder of slowly moving diagonal gray bands, used while no matching preview exists. v
     * swings around 0.14 by ±0.05, which gives grays of about 19..26.
     */
    private void drawIdleShimmer(GuiGraphics g, int px0, int py0, int ds) {
        float baseZ = ConsolePanelTuning.MINIMAP_DEPTH.x;
        float t = (Util.getMillis() % 1_000_000L) / 1000f;
        minimapFilter.setDither(
                ConsolePanelTuning.MINIMAP_DITHER.x,
                (float) Minecraft.getInstance().getWindow().getGuiScale()
                        * ConsolePanelTuning.MINIMAP_DITHER.y / 10f);
        minimapFilter.renderFiltered(g, () -> {
            PoseStack pose = g.pose();
            pose.translate(0, 0, baseZ);
            for (int py = 0; py < ds; py++) {
                for (int px = 0; px < ds; px++) {
                    float v = 0.14f + 0.05f * Mth.sin((px + py) * 0.05f + t * 0.4f);
                    int gray = 12 + Math.round(Mth.clamp(v, 0f, 1f) * 76f);
                    g.fill(px0 + px, py0 + py, px0 + px + 1, py0 + py + 1,
                            0xFF000000 | (gray << 16) | (gray << 8) | gray);
                }
            }
            pose.translate(0, 0, -baseZ);
        });
    }

    /**
     * The idle map is the shimmer plus the "no destination" plate and label centred on it, with
     * the text scaled by the "s" extra as a percentage of at least 1.
     */
    private void drawIdleMap(GuiGraphics g, int px0, int py0, int ds) {
        drawIdleShimmer(g, px0, py0, ds);
        int platecx = px0 + ds / 2 + ConsolePanelTuning.MINIMAP_NODEST.x;
        int platecy = py0 + ds / 2 + ConsolePanelTuning.MINIMAP_NODEST.y;
        g.blit(MINIMAP_NODEST_TEX, platecx - nodestW / 2, platecy - nodestH / 2,
                nodestW, nodestH, 0, 0, nodestW, nodestH, nodestW, nodestH);
        markTunable(ConsolePanelTuning.MINIMAP_NODEST, platecx - nodestW / 2,
                platecy - nodestH / 2, nodestW, nodestH);
        var idle = ConsolePanelTuning.MINIMAP_IDLE;
        int col = 0xFF000000 | (Mth.clamp(idle.extra("r", 154), 0, 255) << 16)
                | (Mth.clamp(idle.extra("g", 176), 0, 255) << 8)
                | Mth.clamp(idle.extra("b", 208), 0, 255);
        Component l1 = Component.translatable("screen.create_riftborne.console.map_idle1");
        float sc = Math.max(1, idle.extra("s", 100)) / 100f;
        int lw = Math.round(font.width(l1) * sc);
        int tx = px0 + ds / 2 + idle.x;
        int ty = py0 + ds / 2 - 4 + idle.y;
        g.pose().pushPose();
        g.pose().translate(tx - lw / 2f, ty, 0);
        g.pose().scale(sc, sc, 1f);
        g.drawString(font, l1, 0, 0, col, false);
        g.pose().popPose();
        markTunable(idle, tx - lw / 2, ty, lw, Math.round(font.lineHeight * sc));
    }

    /**
     * Returns a cell's height, stored in the top byte of its colour value; coordinates outside the
     * grid clamp to the edge.
     */
    private static int sampleH(int[] cols, int gs, int sx, int sz) {
        int cx = Mth.clamp(sx, 0, gs - 1);
        int cz = Mth.clamp(sz, 0, gs - 1);
        return (cols[cz * gs + cx] >>> 24) & 0xFF;
    }

    /**
     * The map target in anchor mode is the selected anchor's position and dimension, or null when
     * nothing is selected.
     */
    private GlobalPos mapCenter() {
        return selected == null ? null
                : GlobalPos.of(ResourceKey.create(Registries.DIMENSION, selected.dimension()),
                selected.pos());
    }

    /**
     * Bilinear height at a fractional grid point: it interpolates along x on rows z0 and z0+1,
     * then along z. At (2.25, 3.5) the x neighbours are weighted 0.75 and 0.25 and the two rows
     * equally.
     */
    private static float hBil(int[] cols, int gs, float fx, float fz) {
        int x0 = (int) Math.floor(fx);
        int z0 = (int) Math.floor(fz);
        float tx = fx - x0, tz = fz - z0;
        float a = sampleH(cols, gs, x0, z0) + (sampleH(cols, gs, x0 + 1, z0) - sampleH(cols, gs, x0, z0)) * tx;
        float b = sampleH(cols, gs, x0, z0 + 1) + (sampleH(cols, gs, x0 + 1, z0 + 1) - sampleH(cols, gs, x0, z0 + 1)) * tx;
        return a + (b - a) * tz;
    }

    /**
     * Returns the gray for a land pixel; dx and dz are the height changes one screen pixel away.
     */
    private static int shadePixel(int[] cols, int gs, float fx, float fz,
                                  float step, int base, float relief, float elev) {
        float h = hBil(cols, gs, fx, fz);
        float dx = hBil(cols, gs, fx + step, fz) - h;
        float dz = hBil(cols, gs, fx, fz + step) - h;

        // dark contour line near every height band
        float interval = 28f;
        // The height distance to the nearest multiple of 28, divided by the per-pixel gradient,
        // estimates how many pixels away the contour is. Under 0.8 pixels the pixel becomes the
        // dark line, so lines stay about one pixel wide on any slope, and the 0.05 floor avoids
        // dividing by zero on flat ground. At height 60, 60/28 is about 2.14, so toBand is about
        // 4; with gradient 6 that gives 0.67, and the pixel is drawn as contour.
        float f = h / interval;
        float toBand = Math.abs(f - Math.round(f)) * interval;
        float grad = Math.max(0.05f, (float) Math.sqrt(dx * dx + dz * dz));
        if (toBand / grad < 0.8f) return 6;

        // Otherwise slopes falling toward +x and +z brighten, and height above 128 adds up to
        // elev. With base 50, relief 2, slope sum -3, height 192 and elev 16: 50 + 6 + 8 = 64,
        // held to 12..88.
        float shade = -(dx + dz) * relief + (h - 128f) * (elev / 128f);
        return Mth.clamp(Math.round(base + shade), 12, 88);
    }

    /**
     * Moves every footer widget and the search box to its base position plus tuned offset on each
     * frame, so tuning edits show at once, then records their bounds. The code box x is left to
     * updateCodeShake, which shakes it.
     */
    private void applyWidgetTuning() {
        int topY = guiTop + FOOTER_TOP_Y;
        int botY = guiTop + FOOTER_BOTTOM_Y;
        if (visibilityButton != null) { visibilityButton.setX(guiLeft + OWNALL_X + ConsolePanelTuning.BTN_OWNALL.x); visibilityButton.setY(topY + ConsolePanelTuning.BTN_OWNALL.y); }
        if (sortButton != null)       { sortButton.setX(guiLeft + SORT_X + ConsolePanelTuning.BTN_SORT.x);     sortButton.setY(topY + ConsolePanelTuning.BTN_SORT.y); }
        if (syncButton != null)       { syncButton.setX(guiLeft + SYNC_X + ConsolePanelTuning.BTN_SYNC.x);     syncButton.setY(topY + ConsolePanelTuning.BTN_SYNC.y); }
        if (addCodeButton != null)    { addCodeButton.setX(guiLeft + ADD_CODE_X + ConsolePanelTuning.BTN_ADD.x); addCodeButton.setY(topY + ConsolePanelTuning.BTN_ADD.y); }
        if (scanButton != null)       { scanButton.setX(guiLeft + SCAN_X + ConsolePanelTuning.BTN_SCAN.x);     scanButton.setY(topY + ConsolePanelTuning.BTN_SCAN.y); }
        if (closeButton != null)      { closeButton.setX(guiLeft + CLOSE_X + ConsolePanelTuning.BTN_CLOSE.x);  closeButton.setY(botY + ConsolePanelTuning.BTN_CLOSE.y); }
        if (confirmButton != null)    { confirmButton.setX(guiLeft + CONFIRM_X + ConsolePanelTuning.BTN_CONFIRM.x); confirmButton.setY(botY + ConsolePanelTuning.BTN_CONFIRM.y); }
        if (codeBox != null)          { codeBox.setY(topY + 5 + ConsolePanelTuning.FLD_CODE.y); }
        if (searchBox != null)        { searchBox.setX(guiLeft + SEARCH_X + ConsolePanelTuning.SEARCH.x); searchBox.setY(guiTop + SEARCH_Y + ConsolePanelTuning.SEARCH.y); }

        markButton(ConsolePanelTuning.BTN_OWNALL, visibilityButton);
        markButton(ConsolePanelTuning.BTN_SORT, sortButton);
        markButton(ConsolePanelTuning.BTN_SYNC, syncButton);
        markButton(ConsolePanelTuning.BTN_ADD, addCodeButton);
        markButton(ConsolePanelTuning.BTN_SCAN, scanButton);
        markButton(ConsolePanelTuning.BTN_CLOSE, closeButton);
        markButton(ConsolePanelTuning.BTN_CONFIRM, confirmButton);
        if (codeBox != null && codeBox.visible) {
            markTunable(ConsolePanelTuning.FLD_CODE, guiLeft + CODE_BOX_X + ConsolePanelTuning.FLD_CODE.x,
                    topY + 5 + ConsolePanelTuning.FLD_CODE.y, CODE_BOX_W, SEARCH_H);
        }
    }

    /**
     * Only visible buttons become pickable.
     */
    private void markButton(ConsolePanelTuning.Entry e, IconButton b) {
        if (b != null && b.visible) markTunable(e, b.getX(), b.getY(), b.getWidth(), b.getHeight());
    }

    /**
     * Shows a HUD of up to 10 entries around the selection, at 0.7 scale in the top left. The
     * window start is clamped: with 30 entries, selection 2 starts at 0 and selection 28 starts at
     * clamp(23, 0, 20) = 20. An asterisk marks the active slot, and an extra named "s" is shown
     * divided by 100.
     */
    private void renderTunerHud(GuiGraphics g) {
        List<ConsolePanelTuning.Entry> es = ConsolePanelTuning.entries();
        int sel = Mth.clamp(selectedTunable, 0, es.size() - 1);
        int win = 10;
        int start = Mth.clamp(sel - win / 2, 0, Math.max(0, es.size() - win));
        int end = Math.min(es.size(), start + win);
        List<String> lines = new ArrayList<>();
        lines.add("Console tuner  (click / scroll = pick, arrows = move, Shift x10, PgUp/Dn = value)");
        for (int i = start; i < end; i++) {
            var e = es.get(i);
            String marker = (i == sel) ? ">" : " ";
            if (e == ConsolePanelTuning.TEXT_SCALE) {
                lines.add(String.format(java.util.Locale.ROOT, "%s %-22s  = %.2f  (up/down)", marker, e.label, textScale()));
            } else {
                int slot = (i == sel) ? Math.min(tunerSlot, e.extraNames.length) : -1;
                StringBuilder v = new StringBuilder();
                v.append(slot == 0 ? "*" : "");
                if (e.usesX && e.usesY)      v.append(String.format(java.util.Locale.ROOT, "X %d  Y %d", e.x, e.y));
                else if (e.usesX)            v.append(String.format(java.util.Locale.ROOT, "X %d", e.x));
                else                         v.append(String.format(java.util.Locale.ROOT, "Y %d", e.y));
                for (int k = 0; k < e.extraNames.length; k++) {
                    v.append("  ").append(slot == k + 1 ? "*" : "").append(e.extraNames[k]).append(' ');
                    if (e.extraNames[k].equals("s")) v.append(String.format(java.util.Locale.ROOT, "%.2f", e.extras[k] / 100f));
                    else v.append(e.extras[k]);
                }
                lines.add(String.format(java.util.Locale.ROOT, "%s %-22s %s", marker, e.label, v));
            }
        }
        lines.add(String.format(java.util.Locale.ROOT, "  option %d / %d    space: entry outlines %s",
                sel + 1, es.size(), visualizeCards ? "ON" : "off"));
        final float scale = 0.7f;
        g.pose().pushPose();
        g.pose().scale(scale, scale, 1f);
        int x = 4, y = 4, lh = 10;
        int w = 0;
        for (String s : lines) w = Math.max(w, font.width(s));
        g.fill(x - 2, y - 2, x + w + 2, y + lines.size() * lh + 2, 0xB0000000);
        for (int i = 0; i < lines.size(); i++) {
            int col = (i == 0) ? 0xFF9AD0FF
                    : (i == lines.size() - 1) ? 0xFF9AD0FF
                    : (start + i - 1 == sel) ? 0xFFFFE066 : 0xFFE0E0E0;
            g.drawString(font, lines.get(i), x, y + i * lh, col, false);
        }
        g.pose().popPose();
    }

    /**
     * Maps the cursor to a scroll offset so that the handle is centred on it. With a 126-pixel
     * list the travel is 106, and a cursor 63 pixels below the top gives (63 - 10) / 106 = 0.5,
     * half of maxScroll. During a drag the scroll jumps without animation.
     */
    private void setScrollFromMouse(double mouseY) {
        int listTop = listTop();
        float travel = listHeight() - SCROLLBAR_HANDLE_H;
        float frac = travel <= 0 ? 0
                : Mth.clamp((float) (mouseY - listTop - SCROLLBAR_HANDLE_H / 2f) / travel, 0f, 1f);
        scroll.startWithValue(frac * maxScroll());
    }

    /**
     * A null rectangle never matches, which covers the upgrade rows before their first draw.
     */
    private static boolean inBounds(double mx, double my, int[] r) {
        return r != null && mx >= r[0] && mx < r[0] + r[2] && my >= r[1] && my < r[1] + r[3];
    }

    /**
     * Builds the upgrade row tooltip from a title, a description and a "how" line, each wrapped to
     * 220 pixels. Only the reinforcement text gets the current difficulty's reinforcement item
     * name as an argument.
     */
    private void renderUpgradeTooltip(GuiGraphics g, String key, int mouseX, int mouseY) {
        String base = "screen.create_riftborne.upgrade." + key + ".";
        final int width = UPGRADE_TOOLTIP_MAX_WIDTH;
        List<FormattedCharSequence> lines = new ArrayList<>();
        lines.addAll(font.split(Component.translatable(base + "title")
                .withStyle(s -> s.withColor(0x5391E1)), width));
        lines.addAll(font.split(Component.translatable(base + "desc")
                .withStyle(ChatFormatting.GRAY), width));
        Component how = key.equals("reinforcement")
                ? Component.translatable(base + "how",
                        RiftborneDifficulty.get().reinforcementItem().getDescription())
                : Component.translatable(base + "how");
        lines.addAll(font.split(how.copy().withStyle(ChatFormatting.GOLD), width));
        g.renderTooltip(font, lines, mouseX, mouseY);
    }

    private static final int HDR_TITLE = 0xFF2A2A2A;

    private static final int HDR_VALUE = 0xFFEFEFEF;

    private static final int COST_LABEL = 0xFFCBCBCB;

    private static final int COST_GAP_NEG = 0xFF66DD66;

    private static final int COST_HEAD = 0xFFDD6666;

    private static final int COST_WARN = 0xFFE0A030;

    private static final int COST_RPM = 0xFFE0A030;

    /**
     * Draws the tank, charge, mass and upgrades panels at tuned positions, each with a centred
     * title and its values below.
     */
    private void drawStatsPanel(GuiGraphics graphics) {
        int titleCol = HDR_TITLE;
        int valueCol = HDR_VALUE;
        int sh = Math.round(8 * textScale());

        int tpx = guiLeft + ConsolePanelTuning.TANK_PANEL.x;
        int tpy = guiTop + ConsolePanelTuning.TANK_PANEL.y;
        blitPanel(graphics, SMALL_PANEL, ConsolePanelTuning.TANK_PANEL,
                tpx, tpy, smallPanelW, smallPanelH);
        drawStatTitleCentered(graphics, ConsolePanelTuning.STAT_TANK_TITLE,
                I18n.get("screen.create_riftborne.panel.tank"),
                tpx + (smallPanelW - PANEL_STUD) / 2, tpy + 4, titleCol);
        var tankV = ConsolePanelTuning.STAT_TANK_VALUE;
        String tankText = snapshot.tankAmount() + " / " + snapshot.tankCapacity() + " mB";
        int tvx = tpx + PANEL_STUD + 2 + tankV.x;
        int tvy = tpy + 18 + tankV.y;
        // Capacities above 8000 mB make the text long, so it is drawn at 0.8 scale.
        if (snapshot.tankCapacity() > 8000) {
            float sc = 0.8f;
            graphics.pose().pushPose();
            graphics.pose().translate(tvx, tvy, 0);
            graphics.pose().scale(sc, sc, 1f);
            graphics.drawString(font, tankText, 0, 0, valueCol, false);
            graphics.pose().popPose();
            markTunable(tankV, tvx, tvy, Math.round(font.width(tankText) * sc), Math.round(8 * sc));
        } else {
            graphics.drawString(font, tankText, tvx, tvy, valueCol, false);
            markTunable(tankV, tvx, tvy, font.width(tankText), 8);
        }

        int cpx = guiLeft + ConsolePanelTuning.CHARGE_PANEL.x;
        int cpy = guiTop + ConsolePanelTuning.CHARGE_PANEL.y;
        blitPanel(graphics, SMALL_PANEL, ConsolePanelTuning.CHARGE_PANEL,
                cpx, cpy, smallPanelW, smallPanelH);
        drawStatTitleCentered(graphics, ConsolePanelTuning.STAT_CHARGE_TITLE,
                I18n.get("screen.create_riftborne.panel.charge"),
                cpx + (smallPanelW - PANEL_STUD) / 2, cpy + 4, titleCol);
        int charge = snapshot.chargePercent();
        // Charge below 50% uses the red head colour, 50..99% uses amber, and 100% or more uses the
        // normal value colour.
        int chargeCol = charge < 50 ? COST_HEAD : charge < 100 ? COST_RPM : valueCol;
        drawStatTitle(graphics, ConsolePanelTuning.STAT_CHARGE_VALUE,
                charge + "%", cpx + PANEL_STUD + 2, cpy + 18, chargeCol);

        int mpx = guiLeft + ConsolePanelTuning.MASS_PANEL.x;
        int mpy = guiTop + ConsolePanelTuning.MASS_PANEL.y;
        blitPanel(graphics, SMALL_PANEL, ConsolePanelTuning.MASS_PANEL,
                mpx, mpy, smallPanelW, smallPanelH);
        drawStatTitleCentered(graphics, ConsolePanelTuning.STAT_MASS_TITLE,
                I18n.get("screen.create_riftborne.panel.mass"),
                mpx + (smallPanelW - PANEL_STUD) / 2, mpy + 4, titleCol);
        drawStatTitle(graphics, ConsolePanelTuning.STAT_MASS_VALUE,
                snapshot.shipMass() + " kpg", mpx + PANEL_STUD + 2, mpy + 18, valueCol);

        int upx = guiLeft + ConsolePanelTuning.UPGRADES_PANEL.x;
        int upy = guiTop + ConsolePanelTuning.UPGRADES_PANEL.y;
        blitPanel(graphics, MEDIUM_PANEL, ConsolePanelTuning.UPGRADES_PANEL,
                upx, upy, mediumPanelW, mediumPanelH);
        int medBody = mediumPanelW - PANEL_STUD;
        drawStatTitleCentered(graphics, ConsolePanelTuning.STAT_UPGRADES,
                I18n.get("screen.create_riftborne.panel.upgrades"),
                upx + (mediumPanelW - PANEL_STUD) / 2, upy + 4, titleCol);
        var reinf = ConsolePanelTuning.STAT_REINF;
        String reinfLabel = I18n.get("screen.create_riftborne.panel.cost_reinforcement");
        String reinfVal = snapshot.reinforcedCasings() + "/9";
        // The reinforcement count out of 9 turns green when Reinforcement reports it full.
        int reinfCol = Reinforcement.isFull(snapshot.reinforcedCasings()) ? gotCol() : COST_LABEL;
        drawScaled(graphics, reinfLabel,
                upx + PANEL_STUD + 2 + reinf.x, upy + 20 + reinf.y, COST_LABEL);
        // Values are right-aligned by subtracting their scaled width from the body edge.
        drawScaled(graphics, reinfVal,
                upx + medBody - 6 - font.width(reinfVal) * textScale() + reinf.x,
                upy + 20 + reinf.y, reinfCol);
        markTunable(reinf, upx + PANEL_STUD + 2 + reinf.x, upy + 20 + reinf.y, medBody - 13, sh);
        // Saved for render's tooltip check later in this frame.
        reinfRowBounds = new int[] { upx + PANEL_STUD + 2 + reinf.x, upy + 20 + reinf.y,
                medBody - 13, sh };

        var inter = ConsolePanelTuning.STAT_INTER;
        String interLabel = I18n.get("screen.create_riftborne.panel.interdimensional");
        // Shows a check mark when the interdimensional upgrade is present and a cross otherwise.
        String interVal = snapshot.interdimensional() ? "\u2714" : "\u2717";
        int interCol = snapshot.interdimensional() ? gotCol() : COST_HEAD;
        drawScaled(graphics, interLabel,
                upx + PANEL_STUD + 2 + inter.x, upy + 29 + inter.y, COST_LABEL);
        drawScaled(graphics, interVal,
                upx + medBody - 6 - font.width(interVal) * textScale() + inter.x,
                upy + 29 + inter.y, interCol);
        markTunable(inter, upx + PANEL_STUD + 2 + inter.x, upy + 29 + inter.y, medBody - 13, sh);
        interRowBounds = new int[] { upx + PANEL_STUD + 2 + inter.x, upy + 29 + inter.y,
                medBody - 13, sh };
    }

    /**
     * Blits a whole texture at its own size and registers it as tunable.
     */
    private void blitPanel(GuiGraphics g, ResourceLocation tex, ConsolePanelTuning.Entry e,
                           int x, int y, int w, int h) {
        g.blit(tex, x, y, w, h, 0, 0, w, h, w, h);
        markTunable(e, x, y, w, h);
    }

    /**
     * Draws unscaled text at the tuned offset and registers a box 8 pixels high.
     */
    private void drawStatTitle(GuiGraphics g, ConsolePanelTuning.Entry e, String text,
                               int baseX, int baseY, int color) {
        int dx = baseX + e.x, dy = baseY + e.y;
        g.drawString(font, text, dx, dy, color, false);
        markTunable(e, dx, dy, font.width(text), 8);
    }

    private void drawStatTitleCentered(GuiGraphics g, ConsolePanelTuning.Entry e, String text,
                                       int centerX, int baseY, int color) {
        int w = font.width(text);
        int dx = centerX - w / 2 + e.x;
        int dy = baseY + e.y;
        g.drawString(font, text, dx, dy, color, false);
        markTunable(e, dx, dy, w, 8);
    }

    /**
     * Draws a panel of any height from the three slices, at least 28 pixels (top plus bottom). For
     * height 96: the top 24 from v=0, a middle 68 stretched from the single row at v=25, and the
     * bottom 4 from v=27.
     */
    private void drawDynamicPanel(GuiGraphics graphics, int px, int py, int w, int height) {
        int h = Math.max(DYN_TOP_H + DYN_BOT_H, height);
        int midH = h - DYN_TOP_H - DYN_BOT_H;
        graphics.blit(DYNAMIC_PANEL, px, py, w, DYN_TOP_H,
                0, 0, w, DYN_TOP_H, w, dynPanelH);
        if (midH > 0) {
            graphics.blit(DYNAMIC_PANEL, px, py + DYN_TOP_H, w, midH,
                    0, DYN_MID_V, w, 1, w, dynPanelH);
        }
        graphics.blit(DYNAMIC_PANEL, px, py + DYN_TOP_H + midH, w, DYN_BOT_H,
                0, DYN_BOT_V, w, DYN_BOT_H, w, dynPanelH);
    }

    /**
     * Draws the cost breakdown panel, sized to its rows. Base, distance and mass come first. Then
     * there is either the free "nexus" row or up to three modifier rows: reinforcement discount,
     * cross-dimension surcharge and anchor rpm surcharge. A divider and the total follow.
     */
    private void drawCostPanel(GuiGraphics graphics) {
        int panelWidth = dynPanelW - PANEL_STUD;

        int blitX = guiLeft + ConsolePanelTuning.RIGHT_PANEL.x;
        int x = blitX + PANEL_STUD;
        int y = guiTop + ConsolePanelTuning.RIGHT_PANEL.y;

        int dist = selectedCostDistance();
        boolean free = snapshot.freeJump();

        int surchargePct = RiftborneConfig.CROSSDIM_SURCHARGE_PERCENT.get();
        // The cross-dimension row appears only when all of these hold: a selected anchor in
        // another dimension, a paid jump, and a positive configured surcharge.
        boolean showCrossDim = dist >= 0 && !free && surchargePct > 0 && isSelectedCrossDim();
        int mass = snapshot.shipMass();
        int reinforced = snapshot.reinforcedCasings();
        int reductionPct = Reinforcement.costReductionPercent(reinforced);

        boolean showReinf = reductionPct > 0 && !free;
        // The rpm surcharge percent comes from the anchor cost multiplier, so 1.25 gives 25; it
        // applies only in anchor mode, with a selection, on a paid jump.
        int rpmSurchargePct = (!directionalMode && selected != null && !free)
                ? (int) Math.round((NavigationLogic.anchorCostMultiplier(selected.rpm()) - 1.0) * 100.0) : 0;
        boolean showRpm = rpmSurchargePct > 0;

        var rows = ConsolePanelTuning.COST_ROWS;
        int cx = x + rows.x;
        int spacing = font.lineHeight + 3 + ConsolePanelTuning.COST_GAP.y;
        int rowY = y + PANEL_STUD + DYN_TOP_H - 6 + rows.y;
        // A free jump adds exactly one row, the nexus line; otherwise there is one row per
        // modifier shown.
        int extraRows = free ? 1 : ((showReinf ? 1 : 0) + (showCrossDim ? 1 : 0) + (showRpm ? 1 : 0));
        int lastRowY = rowY + (2 + extraRows) * spacing;
        int totalRowY = lastRowY + 10 + 10 + ConsolePanelTuning.COST_TOTAL.y;
        // With default tuning and a 9-pixel font: spacing is 12 and rowY = y + 23. One extra row
        // puts the last row at y + 59, the total at y + 79 and the height at 79 + 9 + 8 = 96.
        int panelHeight = dist < 0 ? COST_EMPTY_H
                : (totalRowY + font.lineHeight - y) + COST_BOTTOM_PAD
                + ConsolePanelTuning.COST_PANEL_PAD.y;

        drawDynamicPanel(graphics, blitX, y, dynPanelW, panelHeight);
        markTunable(ConsolePanelTuning.RIGHT_PANEL, blitX, y, dynPanelW, panelHeight);
        var titleE = ConsolePanelTuning.COST_TITLE;
        String costTitle = I18n.get("screen.create_riftborne.panel.cost_title");
        int costTitleX = x + panelWidth / 2 - font.width(costTitle) / 2 + titleE.x;
        graphics.drawString(font, costTitle, costTitleX, y + 4 + titleE.y, HDR_TITLE, false);
        markTunable(titleE, costTitleX, y + 4 + titleE.y, font.width(costTitle), 8);

        // Without a destination, the panel shows the same idle plate and label as the empty map,
        // centred in the fixed-height panel, and stops there.
        if (dist < 0) {
            int panelCx = x + panelWidth / 2;
            int panelCy = y + panelHeight / 2;
            var cplate = ConsolePanelTuning.COST_NODEST_PLATE;
            int platecx = panelCx + cplate.x;
            int platecy = panelCy + cplate.y;
            graphics.blit(MINIMAP_NODEST_TEX, platecx - nodestW / 2, platecy - nodestH / 2,
                    nodestW, nodestH, 0, 0, nodestW, nodestH, nodestW, nodestH);
            markTunable(cplate, platecx - nodestW / 2, platecy - nodestH / 2, nodestW, nodestH);
            var ctext = ConsolePanelTuning.COST_NODEST_TEXT;
            int ccol = 0xFF000000 | (Mth.clamp(ctext.extra("r", 154), 0, 255) << 16)
                    | (Mth.clamp(ctext.extra("g", 176), 0, 255) << 8)
                    | Mth.clamp(ctext.extra("b", 208), 0, 255);
            float csc = Math.max(1, ctext.extra("s", 100)) / 100f;
            Component cl = Component.translatable("screen.create_riftborne.console.map_idle1");
            int clw = Math.round(font.width(cl) * csc);
            int ctx = panelCx + ctext.x;
            int cty = panelCy - 4 + ctext.y;
            graphics.pose().pushPose();
            graphics.pose().translate(ctx - clw / 2f, cty, 0);
            graphics.pose().scale(csc, csc, 1f);
            graphics.drawString(font, cl, 0, 0, ccol, false);
            graphics.pose().popPose();
            markTunable(ctext, ctx - clw / 2, cty, clw, Math.round(font.lineHeight * csc));
            return;
        }

        // The base, distance and mass terms come from NavigationLogic and are rounded for display.
        var terms = NavigationLogic.costTerms(dist, mass, directionalMode);
        int base = (int) Math.round(terms.base());
        int distCost = (int) Math.round(terms.distance());
        int massCost = (int) Math.round(terms.mass());

        drawCostComponent(graphics, cx, panelWidth, rowY,
                I18n.get("screen.create_riftborne.panel.cost_base"), base);
        drawCostComponent(graphics, cx, panelWidth, rowY + spacing,
                I18n.get("screen.create_riftborne.panel.cost_distance"), distCost);
        drawCostComponent(graphics, cx, panelWidth, rowY + 2 * spacing,
                I18n.get("screen.create_riftborne.panel.cost_mass"), massCost);
        if (free) {
            int fy = rowY + 3 * spacing;
            drawScaled(graphics, I18n.get("screen.create_riftborne.panel.cost_nexus"),
                    cx + 6, fy, COST_LABEL);
            String fv = I18n.get("screen.create_riftborne.panel.cost_free");
            drawScaled(graphics, fv, cx + panelWidth - 6 - font.width(fv) * textScale(), fy, gotCol());
        } else {
            // Modifier rows stack in the order reinforcement, cross-dimension, rpm, filling
            // consecutive rows from the fourth.
            int r = 3;
            if (showReinf) {
                int ry = rowY + r++ * spacing;
                drawScaled(graphics, I18n.get("screen.create_riftborne.panel.cost_reinforcement"),
                        cx + 6, ry, COST_LABEL);
                String rv = "-" + reductionPct + "%";
                drawScaled(graphics, rv, cx + panelWidth - 6 - font.width(rv) * textScale(), ry, COST_GAP_NEG);
            }
            if (showCrossDim) {
                int ry = rowY + r++ * spacing;
                drawScaled(graphics, I18n.get("screen.create_riftborne.panel.cost_crossdim"),
                        cx + 6, ry, COST_LABEL);
                String cv = "+" + surchargePct + "%";
                drawScaled(graphics, cv, cx + panelWidth - 6 - font.width(cv) * textScale(), ry, COST_WARN);
            }
            if (showRpm) {
                int ry = rowY + r * spacing;
                drawScaled(graphics, I18n.get("screen.create_riftborne.panel.cost_anchor_rpm"),
                        cx + 6, ry, COST_LABEL);
                String rv = "+" + rpmSurchargePct + "%";
                drawScaled(graphics, rv, cx + panelWidth - 6 - font.width(rv) * textScale(), ry, COST_WARN);
            }
        }
        markTunable(rows, cx + 6, rowY - 2, panelWidth - 12, lastRowY + 8 - (rowY - 2));
        var divE = ConsolePanelTuning.COST_DIVIDER;
        int dividerX = x + divE.x, dividerY = lastRowY + 10 + divE.y;
        graphics.fill(dividerX + 6, dividerY, dividerX + panelWidth - 6, dividerY + 1, 0xFF5A5A5A);
        markTunable(divE, dividerX + 6, dividerY - 2, panelWidth - 12, 5);

        var totE = ConsolePanelTuning.COST_TOTAL;
        int totalX = x + totE.x, totalY = totalRowY;
        // The total is 0 for a free jump. In directional mode it is computed locally from
        // distance, mass and reinforcement; otherwise it is the cost reported for the selected
        // anchor.
        int total = free ? 0
                : (directionalMode ? NavigationLogic.computeDirectionalCost(dist, mass, reinforced) : selected.cost());
        drawCostRow(graphics, totalX, panelWidth, totalY,
                I18n.get("screen.create_riftborne.panel.cost_total"), total, HDR_VALUE);
        markTunable(totE, totalX + 6, totalY - 1, panelWidth - 12, 9);
    }

    /**
     * True only in anchor mode when the selection's dimension differs from the player's current
     * level.
     */
    private boolean isSelectedCrossDim() {
        if (directionalMode || selected == null) return false;
        Level lvl = net.minecraft.client.Minecraft.getInstance().level;
        return lvl != null && !selected.dimension().equals(lvl.dimension().location());
    }

    /**
     * Distance that the cost is based on, or -1 when there is no destination.
     */
    private int selectedCostDistance() {
        if (directionalMode) return distance;
        return selected != null ? selected.distance() : -1;
    }

    /**
     * Draws a label and value in the same colour, unscaled, with the value right-aligned 6 pixels
     * inside the panel edge.
     */
    private void drawCostRow(GuiGraphics graphics, int panelX, int panelWidth, int rowY,
                             String label, int value, int color) {
        graphics.drawString(font, label, panelX + 6, rowY, color, false);
        String v = String.valueOf(value);
        graphics.drawString(font, v, panelX + panelWidth - 6 - font.width(v), rowY, color, false);
    }

    /**
     * Draws a scaled cost line whose "+ " prefixed value is right-aligned by its scaled width.
     */
    private void drawCostComponent(GuiGraphics graphics, int panelX, int panelWidth, int rowY,
                                   String label, int value) {
        int color = COST_LABEL;
        drawScaled(graphics, label, panelX + 6, rowY, color);
        String v = "+ " + value;
        drawScaled(graphics, v, panelX + panelWidth - 6 - font.width(v) * textScale(), rowY, color);
    }

    private int gotCol() {
        return 0xFF66DD66;
    }

    private void drawScaled(GuiGraphics graphics, String text, float x, float y, int color) {
        drawScaled(graphics, text, x, y, color, textScale());
    }

    /**
     * Translates to (x, y) and scales about that point, so the text's top-left corner stays fixed
     * whatever the scale.
     */
    private void drawScaled(GuiGraphics graphics, String text, float x, float y, int color, float scale) {
        graphics.pose().pushPose();
        graphics.pose().translate(x, y, 0);
        graphics.pose().scale(scale, scale, 1f);
        graphics.drawString(font, text, 0, 0, color, false);
        graphics.pose().popPose();
    }

    /**
     * The highlight sits behind the active tab, and the active label is drawn lighter.
     */
    private void drawTabs(GuiGraphics g, int mouseX, int mouseY) {
        int bgX = directionalMode ? TAB_BG_RIGHT_X : TAB_BG_LEFT_X;
        g.blit(ACTIVE_TAB_BG, guiLeft + bgX, guiTop + TAB_BG_Y, 0, 0, TAB_BG_W, TAB_BG_H, TAB_BG_W, TAB_BG_H);

        drawTabLabel(g, TAB_LEFT_CENTER,
                I18n.get("screen.create_riftborne.tab.anchors"), !directionalMode);
        drawTabLabel(g, TAB_RIGHT_CENTER,
                I18n.get("screen.create_riftborne.tab.directional"), directionalMode);
    }

    private void drawTabLabel(GuiGraphics g, int centerX, String label, boolean active) {
        g.drawString(font, label, guiLeft + centerX - font.width(label) / 2, guiTop + TAB_LABEL_Y,
                active ? 0xFF6A6A6A : 0xFF2A2A2A, false);
    }

    /**
     * Returns the current yaw of the ship's front from ShipPhysics, or NaN when the engine facing
     * is negative (unknown) or no level is loaded.
     */
    private float liveShipYaw() {
        int f = snapshot.engineFacing();
        Level lvl = net.minecraft.client.Minecraft.getInstance().level;
        if (f < 0 || lvl == null) return Float.NaN;
        return ShipPhysics.shipFrontYaw(lvl, snapshot.consolePos(), Direction.from3DDataValue(f));
    }

    /**
     * Draws the compass, needle and distance field of the directional tab.
     */
    private void drawDirectionalPanel(GuiGraphics g, int mouseX, int mouseY, float partialTicks) {
        float cx = compassCenterX();
        float cy = compassCenterY();
        int cr = Math.round(COMPASS_RADIUS) + 8;
        markTunable(ConsolePanelTuning.COMPASS, Math.round(cx) - cr, Math.round(cy) - cr, cr * 2, cr * 2);
        float yaw = liveShipYaw();
        // Falls back to the snapshot's yaw, then to 0, when the live yaw is unknown.
        if (Float.isNaN(yaw)) yaw = snapshot.shipFrontYaw();
        float compassYaw = Float.isNaN(yaw) ? 0f : yaw;
        float offset = snapshot.forwardOffsetDeg();

        g.blit(CENTER_ICON, Math.round(cx - CENTER_ICON_SIZE / 2f),
                Math.round(cy - CENTER_ICON_SIZE / 2f), 0, 0,
                CENTER_ICON_SIZE, CENTER_ICON_SIZE, CENTER_ICON_SIZE, CENTER_ICON_SIZE);

        // Places eight labels every 45°, rotated by -yaw so the ring turns with the ship: with yaw
        // 90, label 2 lands at 0°, the top. The label within 22.5° of the forward offset is green,
        // and even indices are brighter than odd ones.
        for (int i = 0; i < 8; i++) {
            float screenDeg = i * 45f - compassYaw;
            double a = Math.toRadians(screenDeg);
            float lx = cx + COMPASS_RADIUS * (float) Math.sin(a);
            float ly = cy - COMPASS_RADIUS * (float) Math.cos(a);
            String lbl = NavigationLogic.DIRECTION_LABELS[i];
            boolean isForward = Math.abs(Mth.wrapDegrees(screenDeg - offset)) < 22.5f;
            int color = isForward ? 0xFF98FF98 : ((i & 1) == 0 ? 0xFFE8E8E8 : 0xFF8A8A8A);
            g.drawString(font, lbl, Math.round(lx - font.width(lbl) / 2f), Math.round(ly - 4), color, false);
        }

        // The needle orbits 20 pixels out in the direction of the forward offset, with the arrow
        // turned by offset + 180°.
        double nr = Math.toRadians(offset);
        float ax = cx + NEEDLE_ORBIT * (float) Math.sin(nr);
        float ay = cy - NEEDLE_ORBIT * (float) Math.cos(nr);
        g.pose().pushPose();
        g.pose().translate(ax, ay, 0);
        g.pose().mulPose(Axis.ZP.rotationDegrees(offset + 180f));
        g.blit(DIRECTION_ARROW, -ARROW_W / 2, -ARROW_H / 2, 0, 0, ARROW_W, ARROW_H, ARROW_W, ARROW_SHEET_H);
        g.pose().popPose();

        int distFieldX = guiLeft + DIST_FIELD_X + ConsolePanelTuning.DIST_FIELD.x;
        int distFieldY = guiTop + FOOTER_TOP_Y + ConsolePanelTuning.DIST_FIELD.y;
        String distLabel = I18n.get("screen.create_riftborne.distance", distance);
        g.drawString(font, distLabel, distFieldX + DIST_LABEL_PAD, distFieldY + DIST_LABEL_PAD + 1, 0xFFFFFFEE, true);
        markTunable(ConsolePanelTuning.DIST_FIELD, distFieldX, distFieldY, DIST_FIELD_W, DIST_FIELD_H);
        // The distance help tooltip is deferred so render draws it last.
        if (overDistanceField(mouseX, mouseY)) {
            deferredTooltip = List.of(
                    Component.translatable("screen.create_riftborne.distance_title")
                            .withStyle(s -> s.withColor(0x5391E1)),
                    Component.translatable("screen.create_riftborne.distance_scroll")
                            .withStyle(ChatFormatting.ITALIC, ChatFormatting.DARK_GRAY),
                    Component.translatable("screen.create_riftborne.distance_scroll_shift")
                            .withStyle(ChatFormatting.ITALIC, ChatFormatting.DARK_GRAY),
                    Component.translatable("screen.create_riftborne.distance_scroll_ctrl")
                            .withStyle(ChatFormatting.ITALIC, ChatFormatting.DARK_GRAY));
        }
        if (!snapshot.assembled()) {
            int infoY = guiTop + LIST_Y + LIST_HEIGHT + 8;
            drawScaled(g, I18n.get("navconsole.create_riftborne.status.multiblock_incomplete"),
                    guiLeft + LIST_X, infoY, 0xFFB04040);
        }
    }

    /**
     * Draws a non-negative integer from the digit sheet, right-aligned to rightX. For 123, n = 3
     * and x = rightX - 8 - 2 * 6 = rightX - 20, with digits at x, x+6 and x+12; negative values
     * show as 0.
     */
    private void drawNumber(GuiGraphics g, int value, int rightX, int y) {
        String s = Integer.toString(Math.max(0, value));
        int n = s.length();
        int x = rightX - DIGIT_W - (n - 1) * DIGIT_ADVANCE;
        for (int i = 0; i < n; i++) {
            int d = s.charAt(i) - '0';
            g.blit(NUMBERS, x + i * DIGIT_ADVANCE, y, d * (float) DIGIT_W, 0f,
                    DIGIT_W, DIGIT_H, NUMBERS_TEX_W, NUMBERS_TEX_H);
        }
    }

    /**
     * Called from super.render. The side panels are drawn first so the background blitted after
     * them covers the parts where they overlap. Then come the title, tabs, forced-jump switch and
     * count, followed by either the directional panel or the anchor list with its detail area.
     */
    @Override
    protected void renderWindow(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        updateCodeShake();
        if (tunerHot) drawTunerGrid(graphics);
        drawStatsPanel(graphics);
        drawCostPanel(graphics);
        // The bigger info box comes with its own background texture.
        ResourceLocation bg = bigInfoBox() ? ANCHOR_BIG_INFO_BG : BG_TEXTURE;
        graphics.blit(bg, guiLeft, guiTop, 0, 0, BG_WIDTH, BG_HEIGHT, BG_WIDTH, BG_HEIGHT);
        if (directionalMode) {
            int bx = guiLeft + ConsolePanelTuning.DIR_TAB_BG.x;
            int by = guiTop + ConsolePanelTuning.DIR_TAB_BG.y;
            graphics.blit(DIR_TAB_BG, bx, by, dirTabBgW, dirTabBgH, 0, 0,
                    dirTabBgW, dirTabBgH, dirTabBgW, dirTabBgH);
            markTunable(ConsolePanelTuning.DIR_TAB_BG, bx, by, dirTabBgW, dirTabBgH);
            int dpx = guiLeft + ConsolePanelTuning.DIR_PANEL.x;
            int dpy = guiTop + ConsolePanelTuning.DIR_PANEL.y;
            graphics.blit(DIR_BUTTON_PANEL, dpx, dpy, dirPanelW, dirPanelH, 0, 0,
                    dirPanelW, dirPanelH, dirPanelW, dirPanelH);
            markTunable(ConsolePanelTuning.DIR_PANEL, dpx, dpy, dirPanelW, dirPanelH);
        }
        Component titleComp = currentTitle();
        int titleX = guiLeft + (BG_WIDTH - font.width(titleComp)) / 2 + ConsolePanelTuning.TITLE.x;
        int titleY = guiTop + 4 + ConsolePanelTuning.TITLE.y;
        // While the name is being edited the box shows the text itself, so the drawn title is left
        // out.
        if (nameBox == null || !nameBox.isFocused()) {
            graphics.drawString(font, titleComp, titleX, titleY, 0xFF233438, false);
        }
        markTunable(ConsolePanelTuning.TITLE, titleX, titleY, font.width(titleComp.getString()), 8);
        drawTabs(graphics, mouseX, mouseY);
        int[] tglBox = blockedToggleBox();
        graphics.drawString(font, Component.translatable("screen.create_riftborne.force_jump"),
                tglBox[0], tglBox[1] + (CLOSE_BTN_H - BLOCKED_TOGGLE_H) / 2, 0xFF233438, false);
        int[] swBox = blockedSwitchBox();
        // allowBlocked picks the switch frame: v=0 when allowed, v=7 otherwise.
        graphics.blit(BLOCKED_TOGGLES, swBox[0], swBox[1], 0, allowBlocked ? 0 : BLOCKED_TOGGLE_H,
                BLOCKED_TOGGLE_W, BLOCKED_TOGGLE_H, BLOCKED_TOGGLE_W, BLOCKED_TOGGLE_TEX_H);
        markTunable(ConsolePanelTuning.FORCE_TOGGLE, tglBox[0], tglBox[1], tglBox[2], tglBox[3]);
        markTunable(ConsolePanelTuning.FORCE_SWITCH, swBox[0], swBox[1], swBox[2], swBox[3]);
        if (!directionalMode) {
            int sbBarX = guiLeft + SEARCH_BAR_X + ConsolePanelTuning.SEARCH.x;
            int sbBarY = guiTop + SEARCH_BAR_Y + ConsolePanelTuning.SEARCH.y;
            markTunable(ConsolePanelTuning.SEARCH, sbBarX, sbBarY, SEARCH_BAR_W, SEARCH_BAR_H);
            int count = filteredAnchors().size();
            int countRightX = guiLeft + COUNT_RIGHT_X + ConsolePanelTuning.SEARCH.x + ConsolePanelTuning.COUNT.x;
            int countY = guiTop + COUNT_Y + ConsolePanelTuning.SEARCH.y + ConsolePanelTuning.COUNT.y;
            drawNumber(graphics, count, countRightX, countY);
            // Width of the drawn digits; for two digits it is 8 + 6 = 14.
            int countW = DIGIT_W + (Integer.toString(count).length() - 1) * DIGIT_ADVANCE;
            markTunable(ConsolePanelTuning.COUNT, countRightX - countW, countY, countW, DIGIT_H);
        }
        int listLeft = listLeft();
        int listTop = listTop();
        if (directionalMode) {
            drawDirectionalPanel(graphics, mouseX, mouseY, partialTicks);
            return;
        }
        int listW = listWidth();
        int listH = listHeight();
        int cardH = cardHeight();
        markTunable(ConsolePanelTuning.ANCHOR_LIST, listLeft, listTop, listW, listH);
        float scrollOffset = scroll.getValue(partialTicks);
        // The scissor clips cards and the marker to the list rows; its left edge reaches back to
        // the search bar's x so the marker, which sits left of the cards, stays visible.
        graphics.enableScissor(Math.min(listLeft, guiLeft + SEARCH_BAR_X + ConsolePanelTuning.ANCHOR_LIST.x),
                listTop, listLeft + listW, listTop + listH);
        List<AnchorView> anchors = filteredAnchors();
        ResourceLocation engineDim = net.minecraft.client.Minecraft.getInstance().level != null
                ? net.minecraft.client.Minecraft.getInstance().level.dimension().location() : null;
        List<Component> dimTooltip = null;
        List<Component> kindTooltip = null;
        List<Component> ownerTooltip = null;
        List<Component> warnTooltip = null;
        for (int i = 0; i < anchors.size(); i++) {
            // Cards lying entirely above or below the visible area are skipped.
            int cardY = listTop + i * cardH - (int) scrollOffset;
            if (cardY + cardH < listTop || cardY > listTop + listH) continue;
            if (visualizeCards) {
                drawOutline(graphics, listLeft, cardY, listW, cardH, 0x88FF55FF);
            }
            AnchorView view = anchors.get(i);
            float textY = cardY + (cardH - font.lineHeight * textScale()) / 2 + 1;

            // An obstructed destination with forced jumps allowed counts as selectable: it gets a
            // green name, a white warning glyph before its cost, and its status as a tooltip.
            boolean obstructedForced = view.status() == JumpStatus.DESTINATION_OBSTRUCTED
                    && snapshot.allowBlockedJumps();
            int nameColor = view.status().isReady() || obstructedForced ? 0xFF98FF98 : 0xFF999999;
            float rightWidth;
            boolean rightEmpty;
            if (obstructedForced) {
                String costStr = view.cost() + " mB";
                float costWidth = font.width(costStr) * textScale();
                float costX = listLeft + listW - costWidth - 5;
                drawScaled(graphics, costStr, costX, textY, 0xFF98FF98);
                String warnStr = "\u26A0 ";
                float warnW = font.width(warnStr) * textScale();
                float warnX = costX - warnW;
                drawScaled(graphics, warnStr, warnX, textY, 0xFFFFFFFF);
                if (mouseY >= cardY && mouseY < cardY + cardH
                        && mouseX >= warnX && mouseX < costX + costWidth) {
                    warnTooltip = List.of(Component.translatable(view.status().translationKey())
                            .withStyle(s -> s.withColor(0xFFFFFF)));
                }
                rightWidth = warnW + costWidth;
                rightEmpty = false;
            } else {
                String right;
                int rightColor;

                boolean warn = false;
                // Otherwise a ready anchor shows its cost in mB and an unassembled engine shows
                // nothing. Any other status shows a red warning glyph whose tooltip comes from
                // warnLines.
                if (view.status().isReady()) {
                    right = view.cost() + " mB";
                    rightColor = 0xFF98FF98;
                } else if (!snapshot.assembled()) {
                    right = "";
                    rightColor = 0xFFFF9999;
                } else {
                    right = "\u26A0";
                    rightColor = WARN_COLOR;
                    warn = true;
                }
                rightWidth = font.width(right) * textScale();
                rightEmpty = right.isEmpty();
                float rightX = listLeft + listW - rightWidth - 5;
                drawScaled(graphics, right, rightX, textY, rightColor);
                if (warn && mouseY >= cardY && mouseY < cardY + cardH
                        && mouseX >= rightX && mouseX < rightX + rightWidth) {
                    warnTooltip = warnLines(view);
                }
            }

            int nameX = listLeft + 10;
            boolean crossDim = engineDim != null && !view.dimension().equals(engineDim);
            boolean hasHead = (view.kind() == AnchorKind.CREW || view.kind() == AnchorKind.PUBLIC) && view.owner() != null;
            // Reserves space after the name for the icons: the kind icon plus 7 pixels, plus the
            // head and dimension icons with one pixel of gap each when present. The name is
            // trimmed to whatever remains before the right-hand text.
            float iconReserve = KIND_ICON_CELL + 7
                    + (hasHead ? HEAD_ICON_SIZE + 1 : 0)
                    + (crossDim ? DIM_ICON_SIZE + 1 : 0);
            float nameMaxWidth = listLeft + listW - PANEL_STUD - rightWidth
                    - (rightEmpty ? 0 : KIND_ICON_ROW + 4) - nameX - iconReserve;
            String shownName = trimToWidth(nameOf(view), nameMaxWidth);
            drawScaled(graphics, shownName, nameX, textY, nameColor);

            // Icon hover checks also require the cursor inside the list, since clipped icons can
            // lie outside it.
            boolean inList = mouseY >= listTop && mouseY < listTop + listH;
            int kindY = cardY + (cardH - KIND_ICON_CELL) / 2;
            int cursor = (int) (nameX + font.width(shownName) * textScale() + KIND_ICON_ROW + 4);
            if (crossDim) {
                int dimY = cardY + (cardH - DIM_ICON_SIZE) / 2;
                graphics.pose().pushPose();
                graphics.pose().translate(cursor, dimY, 0);
                // Items render at 16 pixels, so a scale of 0.625 gives the 10-pixel dimension
                // icon.
                graphics.pose().scale(0.625f, 0.625f, 1f);
                graphics.renderItem(dimensionIcon(view.dimension()), 0, 0);
                graphics.pose().popPose();
                if (inList && mouseX >= cursor && mouseX < cursor + DIM_ICON_SIZE
                        && mouseY >= dimY && mouseY < dimY + DIM_ICON_SIZE) {
                    dimTooltip = dimensionTooltip(view.dimension());
                }
                cursor += DIM_ICON_SIZE + 1;
            }
            drawKindIcon(graphics, view.kind(), cursor, kindY);
            if (inList && mouseX >= cursor && mouseX < cursor + KIND_ICON_CELL
                    && mouseY >= kindY && mouseY < kindY + KIND_ICON_CELL) {
                kindTooltip = List.of(kindLabel(view.kind()));
            }
            cursor += KIND_ICON_CELL + 1;
            if (hasHead) {
                int headY = cardY + (cardH - HEAD_ICON_SIZE) / 2;
                drawOwnerHead(graphics, view.owner(), cursor, headY);
                if (inList && mouseX >= cursor && mouseX < cursor + HEAD_ICON_SIZE
                        && mouseY >= headY && mouseY < headY + HEAD_ICON_SIZE) {
                    String ownerName = view.ownerName() != null && !view.ownerName().isBlank()
                            ? view.ownerName() : "?";
                    ownerTooltip = List.of(Component.literal(ownerName));
                }
            }
        }
        // The marker is drawn only when the selection is in the filtered list, at the animated
        // markerY minus the scroll. It uses frame v=16 for a ready or forced-obstructed
        // destination and v=0 otherwise.
        int selIdx = selected == null ? -1 : anchors.indexOf(selected);
        if (selIdx >= 0) {
            int markerRenderY = listTop + Math.round(markerY.getValue(partialTicks)) - (int) scrollOffset;
            int mkX = guiLeft + SEARCH_BAR_X + ConsolePanelTuning.ANCHOR_LIST.x
                    + ConsolePanelTuning.MARKER.x;
            int mkY = markerRenderY + MARKER_DY + ConsolePanelTuning.MARKER.y;
            boolean markerReady = selected.status().isReady()
                    || (selected.status() == JumpStatus.DESTINATION_OBSTRUCTED
                            && snapshot.allowBlockedJumps());
            float mkV = markerReady ? MARKER_H : 0;
            graphics.blit(ANCHOR_MARKER, mkX, mkY, 0, mkV,
                    MARKER_W, MARKER_H, MARKER_W, MARKER_TEX_H);
            markTunable(ConsolePanelTuning.MARKER, mkX, mkY, MARKER_W, MARKER_H);
        }
        graphics.disableScissor();
        int maxS = maxScroll();
        // Handle position: with scroll 27 of 54 in a 126-pixel list, frac is 0.5 and the handle
        // sits 53 pixels down.
        if (maxS > 0) {
            float frac = Mth.clamp(scrollOffset / maxS, 0f, 1f);
            int handleY = listTop + Math.round(frac * (listH - SCROLLBAR_HANDLE_H));
            graphics.blit(SCROLLBAR_HANDLE, guiLeft + scrollbarX() + ConsolePanelTuning.ANCHOR_LIST.x,
                    handleY, 0, 0, SCROLLBAR_W, SCROLLBAR_HANDLE_H, SCROLLBAR_W, SCROLLBAR_HANDLE_H);
        }

        // The detail area below the list moves up by the list's shrink when the bigger box shows,
        // and grows from 18 to 27 pixels.
        int detailX = guiLeft + LIST_X + ConsolePanelTuning.ANCHOR_DETAIL.x;
        int detailY = guiTop + LIST_Y + LIST_HEIGHT + 8 + ConsolePanelTuning.ANCHOR_DETAIL.y
                - (bigInfoBox() ? BIG_INFO_EXTRA : 0);
        int detailBoxW = Math.max(10, LIST_WIDTH + ConsolePanelTuning.DETAIL_SIZE.x);
        int detailBoxH = Math.max(6, (bigInfoBox() ? 27 : 18) + ConsolePanelTuning.DETAIL_SIZE.y);
        markTunable(ConsolePanelTuning.ANCHOR_DETAIL, detailX, detailY, detailBoxW, detailBoxH);
        if (!snapshot.assembled()) {
            drawScaled(graphics, I18n.get("navconsole.create_riftborne.status.multiblock_incomplete"),
                    detailX, detailY, 0xFFB04040);
        } else if (selected != null) {
            drawScaled(graphics, I18n.get("screen.create_riftborne.selected", nameOf(selected)),
                    detailX, detailY, 0xFFC8C8C8);
            // For the two dimension statuses, a cross-dimension hint replaces the status line;
            // forced obstructed destinations show their warning in white.
            boolean skipStatus = selected.status() == JumpStatus.MISSING_DIM_RESOURCE
                    || selected.status() == JumpStatus.DIFFERENT_DIMENSION;
            boolean obstructedForced = selected.status() == JumpStatus.DESTINATION_OBSTRUCTED
                    && snapshot.allowBlockedJumps();
            int wCol = obstructedForced ? 0xFFFFFFFF : WARN_COLOR;

            String crossHint = crossDimHint(selected);
            int lineY = detailY + font.lineHeight;
            // The bigger box shows the distance, an optional precision scatter, and the status on
            // a third line.
            if (bigInfoBox()) {
                String distStr = I18n.get("screen.create_riftborne.anchor_distance", selected.distance());
                drawScaled(graphics, distStr, detailX, lineY, 0xFFC8C8C8);
                int scatter = anchorScatter();
                if (scatter > 0) {
                    int sx = detailX + Math.round(font.width(distStr) * textScale()) + 8;
                    drawScaled(graphics, I18n.get("screen.create_riftborne.anchor_precision", scatter),
                            sx, lineY, COST_RPM);
                }
                drawScaled(graphics, "\u26A0 " + I18n.get(selected.status().translationKey()),
                        detailX, detailY + 18, wCol);
            } else if (skipStatus) {
                if (crossHint != null)
                    drawScaled(graphics, "\u26A0 " + crossHint, detailX, lineY, wCol);
            } else {

                // For a ready or other non-dimension status: the distance, then either the purple
                // cross-dimension hint or the scatter radius.
                String distStr = I18n.get("screen.create_riftborne.anchor_distance", selected.distance());
                drawScaled(graphics, distStr, detailX, lineY, 0xFFC8C8C8);
                int sx = detailX + Math.round(font.width(distStr) * textScale()) + 8;
                if (crossHint != null) {
                    drawScaled(graphics, crossHint, sx, lineY, 0xFFBE9BE6);
                } else {
                    int scatter = anchorScatter();
                    if (scatter > 0) {
                        drawScaled(graphics, I18n.get("screen.create_riftborne.anchor_precision", scatter),
                                sx, lineY, COST_RPM);
                    }
                }
            }
        } else {
            drawScaled(graphics, I18n.get("screen.create_riftborne.select_prompt"),
                    detailX, detailY, 0xFFAAAAAA);
        }

        // Only one tooltip is deferred per frame, in the priority owner head, dimension icon, kind
        // icon, warning, scan button. The scan tooltip shows the configured radius, the charge
        // cost as a percentage (0.25 becomes 25) and the fluid cost.
        if (ownerTooltip != null) deferredTooltip = ownerTooltip;
        else if (dimTooltip != null) deferredTooltip = dimTooltip;
        else if (kindTooltip != null) deferredTooltip = kindTooltip;
        else if (warnTooltip != null) deferredTooltip = warnTooltip;
        else if (overScanButton(mouseX, mouseY)) {
            int chargePct = (int) Math.round(RiftborneConfig.ANCHOR_SCAN_CHARGE.get() * 100);
            deferredTooltip = List.of(
                    Component.translatable("screen.create_riftborne.scan"),
                    Component.translatable("screen.create_riftborne.scan_radius",
                            RiftborneConfig.ANCHOR_SCAN_RADIUS.get())
                            .withStyle(ChatFormatting.GRAY),
                    Component.translatable("screen.create_riftborne.scan_cost",
                            chargePct, RiftborneConfig.ANCHOR_SCAN_FLUID.get())
                            .withStyle(ChatFormatting.GRAY));
        }
    }

    /**
     * Uses the skin of a player known to the current connection, or the default skin for that UUID
     * otherwise.
     */
    private void drawOwnerHead(GuiGraphics graphics, UUID owner, int x, int y) {
        PlayerInfo info = minecraft != null && minecraft.getConnection() != null
                ? minecraft.getConnection().getPlayerInfo(owner) : null;
        PlayerSkin skin = info != null ? info.getSkin() : DefaultPlayerSkin.get(owner);
        PlayerFaceRenderer.draw(graphics, skin, x, y, HEAD_ICON_SIZE);
    }

    /**
     * Kind icons sit in row 2 of a 160x160 atlas, one 16-pixel column per kind ordinal, so the
     * third kind uses u = 32, v = 32.
     */
    private void drawKindIcon(GuiGraphics graphics, AnchorKind kind, int x, int y) {
        graphics.blit(RiftIcons.ATLAS, x, y, KIND_ICON_CELL, KIND_ICON_CELL,
                kind.ordinal() * (float) KIND_ICON_CELL, KIND_ICON_ROW * (float) KIND_ICON_CELL,
                KIND_ICON_CELL, KIND_ICON_CELL, 160, 160);
    }

    private static Component kindLabel(AnchorKind kind) {
        return Component.translatable(switch (kind) {
            case OWN -> "screen.create_riftborne.kind.own";
            case CREW -> "screen.create_riftborne.kind.crew";
            case PUBLIC -> "screen.create_riftborne.kind.public";
            case LEGACY -> "screen.create_riftborne.kind.legacy";
            case RETURN -> "screen.create_riftborne.kind.return";
        });
    }

    private static String nameOf(AnchorView view) {
        return view.name() != null && !view.name().isBlank()
                ? view.name() : I18n.get("screen.create_riftborne.unnamed");
    }

    /**
     * The item shown for a dimension is the resource it requires, or grass when none is required.
     */
    private static ItemStack dimensionIcon(ResourceLocation dim) {
        Item block = CrossDimJumps.requiredResource(ResourceKey.create(Registries.DIMENSION, dim));
        return new ItemStack(block != null ? block : Items.GRASS_BLOCK);
    }

    private static List<Component> dimensionTooltip(ResourceLocation dim) {
        List<Component> lines = new ArrayList<>(2);
        lines.add(dimensionDisplayName(dim));
        Item block = CrossDimJumps.requiredResource(ResourceKey.create(Registries.DIMENSION, dim));
        lines.add(block != null
                ? Component.translatable("screen.create_riftborne.crossdim.needs_block",
                        new ItemStack(block).getHoverName())
                        .withStyle(ChatFormatting.GRAY)
                : Component.translatable("screen.create_riftborne.crossdim.no_block")
                        .withStyle(ChatFormatting.GRAY));
        return lines;
    }

    /**
     * Builds a readable name from the dimension path by splitting on underscores and capitalizing
     * each part, so "deep_dark_realm" becomes "Deep Dark Realm". Empty parts from doubled
     * underscores are skipped, and the namespace is ignored.
     */
    private static Component dimensionDisplayName(ResourceLocation dim) {
        StringBuilder sb = new StringBuilder();
        for (String part : dim.getPath().split("_")) {
            if (part.isEmpty()) continue;
            if (sb.length() > 0) sb.append(' ');
            sb.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        return Component.literal(sb.toString());
    }

    /**
     * Builds the warning tooltip lines: the status line, except for the two dimension statuses,
     * then any cross-dimension hint. If both are missing, the status line is used, so the list is
     * never empty.
     */
    private List<Component> warnLines(AnchorView view) {
        java.util.List<Component> out = new java.util.ArrayList<>();

        boolean skipStatus = view.status() == JumpStatus.MISSING_DIM_RESOURCE
                || view.status() == JumpStatus.DIFFERENT_DIMENSION;
        if (!skipStatus) {
            out.add(Component.translatable(view.status().translationKey())
                    .withStyle(s -> s.withColor(0xE05050)));
        }
        String hint = crossDimHint(view);
        if (hint != null) {
            out.add(Component.literal(hint).withStyle(s -> s.withColor(0xE05050)));
        }
        if (out.isEmpty()) {
            out.add(Component.translatable(view.status().translationKey())
                    .withStyle(s -> s.withColor(0xE05050)));
        }
        return out;
    }

    /**
     * Returns a hint for an anchor in a dimension other than the player's. It names the missing
     * upgrade, or the block to load when the dimension resource is missing and one is defined. It
     * returns null in the same dimension and for other statuses.
     */
    private String crossDimHint(AnchorView view) {
        Level lvl = net.minecraft.client.Minecraft.getInstance().level;
        if (lvl == null || view.dimension().equals(lvl.dimension().location())) return null;
        if (view.status() == JumpStatus.DIFFERENT_DIMENSION) {
            return I18n.get("screen.create_riftborne.crossdim.needs_upgrade");
        }
        if (view.status() == JumpStatus.MISSING_DIM_RESOURCE) {
            Item required = CrossDimJumps.requiredResource(
                    ResourceKey.create(Registries.DIMENSION, view.dimension()));
            if (required != null) {
                return I18n.get("screen.create_riftborne.crossdim.load_block",
                        new ItemStack(required)
                                .getHoverName().getString());
            }
        }
        return null;
    }

    /**
     * Trims text to a width given in scaled pixels, first dividing by the scale to get font
     * pixels: 60 scaled pixels at 0.75 allow 80. An overlong name is cut to 80 minus the width of
     * "..." and then gets "..." appended.
     */
    private String trimToWidth(String text, float maxScaledWidth) {
        int maxUnscaled = (int) (maxScaledWidth / textScale());
        if (font.width(text) <= maxUnscaled) return text;
        return font.plainSubstrByWidth(text, Math.max(0, maxUnscaled - font.width("...")))
                + "...";
    }
}
