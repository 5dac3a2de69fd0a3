/*
 * Client screen that edits a Rift Anchor's name and visibility and shows its code. The constructor
 * takes the position, current name, creative flag, visibility and code, and init builds the text
 * box and icon buttons from those values. Confirm or Enter trims the name and sends it with the
 * visibility flag to the server in one payload. Every path out closes the screen. renderWindow
 * draws the background and code label each frame and keeps the copy tooltip in step with the
 * pointer.
 */
package com.syneza.create_riftborne.content.rift_engine.anchor;

import com.syneza.create_riftborne.client.RiftIcons;
import com.syneza.create_riftborne.network.SetAnchorNamePayload;
import com.simibubi.create.foundation.gui.AllIcons;
import com.simibubi.create.foundation.gui.widget.IconButton;

import java.util.List;

import net.createmod.catnip.gui.AbstractSimiScreen;
import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.PacketDistributor;

import org.lwjgl.glfw.GLFW;

/**
 * The GUI opened when naming a Rift Anchor. Provides a single-line name field, the anchor's
 * 6-digit Rift Anchor <em>code</em> (with a clipboard copy button), a private/public visibility
 * toggle, a reset-to-coordinates button, and confirm (save) / cancel (close without saving) buttons.
 * The background texture switches between the regular and creative anchor variants.
 */
public class AnchorNamingScreen extends AbstractSimiScreen {
    /**
     * Background size in pixels; every widget offset below is relative to its top-left corner,
     * guiLeft and guiTop.
     */
    private static final int BG_WIDTH = 213;
    private static final int BG_HEIGHT = 71;
    private static ResourceLocation guiTexture(String n) { return ResourceLocation.fromNamespaceAndPath("create_riftborne", "textures/gui/" + n + ".png"); }
    private static final ResourceLocation BG_REGULAR = guiTexture("rift_anchor_gui");
    private static final ResourceLocation BG_CREATIVE = guiTexture("creative_rift_anchor_gui");

    private static final int NAME_FIELD_Y = 3;
    private static final int CODE_LABEL_X = 10;
    private static final int CODE_LABEL_Y = 25;
    /**
     * The copy button sits 33 pixels from the right edge, at x 180, and 6 pixels above the code
     * label, at y 19; renderWindow repeats these offsets for its 18-pixel hover test.
     */
    private static final int COPY_BTN_X = BG_WIDTH - 33;
    private static final int COPY_BTN_Y = CODE_LABEL_Y - 6;
    private static final int BUTTON_ROW_Y = 47;

    private final BlockPos pos;
    private final String initialName;
    private final boolean creative;
    private EditBox nameBox;
    private boolean isPublic;
    private IconButton visibilityButton;
    private IconButton copyButton;
    private final String anchorCode;

    public AnchorNamingScreen(BlockPos pos, String initialName, boolean creative, boolean isPublic, String code) {
        super(Component.translatable("screen.create_riftborne.anchor_naming"));
        this.pos = pos;
        this.initialName = initialName;
        this.creative = creative;
        this.isPublic = isPublic;
        // A null code becomes empty, which hides both the code label and the copy button.
        this.anchorCode = code == null ? "" : code;
    }

    @Override
    protected void init() {
        setWindowSize(BG_WIDTH, BG_HEIGHT);
        super.init();
        // init can run again when the window is resized, so the old widgets are removed before new
        // ones are built.
        clearWidgets();

        // Single-line name field (no border - the GUI background has the input artwork)
        nameBox = new EditBox(font, guiLeft + 10, guiTop + NAME_FIELD_Y, BG_WIDTH - 20 - 6, 10,
                Component.translatable("screen.create_riftborne.anchor_naming.name"));
        nameBox.setBordered(false);
        nameBox.setTextColor(0xFFFFFF);
        // Names longer than 32 characters cannot be typed into the box.
        nameBox.setMaxLength(32);
        nameBox.setValue(initialName);
        addRenderableWidgets(nameBox);
        setInitialFocus(nameBox);

        // Row 2: cancel (X), visibility (padlock), ... reset, confirm (check)
        int actionX = guiLeft + 7;
        int row2Y = guiTop + BUTTON_ROW_Y;
        IconButton cancel = new IconButton(actionX, row2Y, AllIcons.I_DISABLE);
        cancel.withCallback(this::onClose);

        visibilityButton = new IconButton(actionX + 22, row2Y, AllIcons.I_CONFIG_LOCKED);
        visibilityButton.withCallback(() -> {
            isPublic = !isPublic;
            updateVisibilityButton();
        });
        // Sets the icon and tooltip from the initial isPublic before the first frame, so a public
        // anchor opens with the unlocked padlock.
        updateVisibilityButton();

        IconButton reset = new IconButton(guiLeft + BG_WIDTH - 55, row2Y, AllIcons.I_REFRESH);
        // Fills the box with the block coordinates, e.g. 10, 64, -3; nothing is sent until
        // confirm.
        reset.withCallback(() -> nameBox.setValue(pos.getX() + ", " + pos.getY() + ", " + pos.getZ()));

        IconButton confirm = new IconButton(guiLeft + BG_WIDTH - 33, row2Y, AllIcons.I_CONFIRM);
        confirm.withCallback(this::save);

        addRenderableWidgets(cancel, visibilityButton, reset, confirm);

        if (!anchorCode.isEmpty()) {
            copyButton = new IconButton(guiLeft + COPY_BTN_X, guiTop + COPY_BTN_Y, RiftIcons.I_COPY);
            copyButton.withCallback(() -> {
                if (minecraft != null) minecraft.keyboardHandler.setClipboard(anchorCode);
                // The tooltip switches to the copied text on the next frame; renderWindow clears
                // the flag once the pointer leaves the button.
                justCopied = true;
            });
            updateCopyTooltip();
            addRenderableWidget(copyButton);
        }
    }

    private boolean justCopied = false;

    private void updateCopyTooltip() {
        if (copyButton == null) return;
        copyButton.setToolTip(Component.translatable(justCopied ? "screen.create_riftborne.anchor_naming.copied" : "screen.create_riftborne.anchor_naming.copy"));
    }

    private void updateVisibilityButton() {
        visibilityButton.setIcon(isPublic ? AllIcons.I_CONFIG_UNLOCKED : AllIcons.I_CONFIG_LOCKED);
        visibilityButton.setToolTip(Component.translatable(isPublic ? "screen.create_riftborne.anchor_naming.public" : "screen.create_riftborne.anchor_naming.private"));
    }

    /**
     * Trims the typed name; a name that is empty after trimming sends no payload at all, and the
     * screen closes either way.
     */
    private void save() {
        String name = nameBox.getValue().trim();
        if (!name.isEmpty()) {
            PacketDistributor.sendToServer(new SetAnchorNamePayload(pos, name, isPublic));
        }
        onClose();
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Enter submits the name
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            save();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    protected void renderWindow(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        ResourceLocation bg = creative ? BG_CREATIVE : BG_REGULAR;
        // Draws the whole texture at 1:1, since both the texture size and the drawn region equal
        // the background size.
        graphics.blit(bg, guiLeft, guiTop, 0, 0, BG_WIDTH, BG_HEIGHT, BG_WIDTH, BG_HEIGHT);
        if (!anchorCode.isEmpty()) {
            String idText = "#" + anchorCode;
            int labelX = guiLeft + CODE_LABEL_X;
            int labelY = guiTop + CODE_LABEL_Y;
            graphics.drawString(font, idText, labelX, labelY, 0xFF2B2B2B, false);
            if (copyButton != null) {
                int copyLeft = guiLeft + COPY_BTN_X;
                int copyTop = guiTop + COPY_BTN_Y;
                // Resets justCopied only while the pointer is outside the 18 by 18 copy button, so
                // the copied tooltip lasts until the pointer leaves.
                if (!(mouseX >= copyLeft && mouseX < copyLeft + 18 && mouseY >= copyTop && mouseY < copyTop + 18)) justCopied = false;
                updateCopyTooltip();
            }
            // The code tooltip shows while the pointer is over the drawn #code text, whose width
            // comes from the font.
            if (mouseX >= labelX && mouseX < labelX + font.width(idText) && mouseY >= labelY && mouseY < labelY + font.lineHeight) {
                graphics.renderComponentTooltip(font, List.of(Component.translatable("screen.create_riftborne.anchor_naming.id_title"), Component.translatable("screen.create_riftborne.anchor_naming.id_desc").withStyle(ChatFormatting.GRAY)), mouseX, mouseY);
            }
        }
    }
}
