/*
 * Describes fixed 16-pixel squares inside one shared 160-pixel texture and draws them as GUI
 * elements. Each constant is built once from a column and a row, the constructor turns these into
 * pixel offsets, and render copies that square from the texture to the given screen position.
 */
package com.syneza.create_riftborne.client;

import net.createmod.catnip.gui.element.ScreenElement;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

/**
 * Custom 16×16 icons drawn from {@code textures/gui/icons.png} (a 160×160
 * atlas). Each icon is addressed by its column/row cell index in the atlas.
 */
public class RiftIcons implements ScreenElement {

    public static final ResourceLocation ATLAS =
            ResourceLocation.fromNamespaceAndPath("create_riftborne", "textures/gui/icons.png");
    /**
     * Side length in pixels of the whole texture, passed to blit so the offsets are read as
     * pixels. With CELL at 16 the grid is 10 cells across and 10 down, so columns and rows stay
     * within 0..9.
     */
    public static final int ATLAS_SIZE = 160;
    public static final int CELL = 16;

    // Copy icon (col 0)
    public static final RiftIcons I_COPY = new RiftIcons(0, 0);

    // Sort icons (col 1: cost, col 2: alpha, col 3: distance; row 0 ascending, row 1 descending)
    public static final RiftIcons I_SORT_COST_ASC    = new RiftIcons(1, 0);
    public static final RiftIcons I_SORT_COST_DESC   = new RiftIcons(1, 1);
    public static final RiftIcons I_SORT_ALPHA_ASC   = new RiftIcons(2, 0);
    public static final RiftIcons I_SORT_ALPHA_DESC  = new RiftIcons(2, 1);
    public static final RiftIcons I_SORT_DIST_ASC    = new RiftIcons(3, 0);
    public static final RiftIcons I_SORT_DIST_DESC   = new RiftIcons(3, 1);

    // Visibility toggles (col 4)
    public static final RiftIcons I_SHARE    = new RiftIcons(4, 0);
    public static final RiftIcons I_NO_SHARE = new RiftIcons(4, 1);

    // Tab icons (col 0) and primary-action icons (row 3)
    public static final RiftIcons I_SHOW_ALL = new RiftIcons(0, 1);
    public static final RiftIcons I_OWNED    = new RiftIcons(0, 2);
    public static final RiftIcons I_ADD_CODE = new RiftIcons(0, 3);
    public static final RiftIcons I_SCAN     = new RiftIcons(1, 3);

    private final int u;
    private final int v;

    /**
     * Converts the cell index to its top-left pixel once, at construction. For example, column 3
     * and row 1 give u = 48 and v = 16.
     */
    public RiftIcons(int column, int row) {
        this.u = column * CELL;
        this.v = row * CELL;
    }

    @Override
    public void render(GuiGraphics g, int x, int y) {
        g.blit(ATLAS, x, y, u, v, CELL, CELL, ATLAS_SIZE, ATLAS_SIZE);
    }
}
