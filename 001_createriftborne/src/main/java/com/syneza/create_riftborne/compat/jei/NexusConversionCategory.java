/*
 * Describes one JEI page per Nexus conversion recipe on a 160 by 63 canvas. setRecipe places the
 * recipe's input and output in two slots on the top row, and draw adds a centred arrow between
 * them and three centred grey requirement lines below. The icon and the arrow come once from the
 * JEI gui helper in the constructor, while the requirement text is rebuilt on every draw.
 */
package com.syneza.create_riftborne.compat.jei;

import com.syneza.create_riftborne.config.RiftborneConfig;
import com.syneza.create_riftborne.content.apex.nexus.NexusConversionRecipe;
import com.syneza.create_riftborne.index.RiftborneItems;

import java.util.Locale;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.drawable.IDrawableStatic;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;

/**
 * JEI category for the A.P.E.X. Nexus conversion, with the Convergence,
 * Genesis and Ascension requirements listed below the recipe.
 */
public class NexusConversionCategory implements IRecipeCategory<RecipeHolder<NexusConversionRecipe>> {

    public static final RecipeType<RecipeHolder<NexusConversionRecipe>> RECIPE_TYPE =
            RecipeType.createRecipeHolderType(
                    ResourceLocation.fromNamespaceAndPath("create_riftborne", "nexus_conversion"));

    private static final int WIDTH = 160;
    private static final int HEIGHT = 63;
    /** Input slot x — the output slot is mirrored around the arrow centre. */
    private static final int INPUT_X = 43;
    /**
     * The input slot's right edge at 43 + 16 = 59 is 21 pixels left of the centre at 80, and 101
     * is 21 pixels right of it, so both slots sit equally far from the arrow.
     */
    private static final int OUTPUT_X = 101;
    private static final int SLOT_Y = 5;

    /** First requirement line; the following lines step down by {@link #REQ_LINE_H}. */
    private static final int REQ_TOP_Y = 32;
    /**
     * At 10 per line, the three lines start at 32, 42 and 52, inside the height of 63.
     */
    private static final int REQ_LINE_H = 10;

    private final IDrawable icon;
    private final IDrawableStatic arrow;

    public NexusConversionCategory(IGuiHelper guiHelper) {
        this.icon = guiHelper.createDrawableItemStack(new ItemStack(RiftborneItems.APEX_NEXUS.get()));
        this.arrow = guiHelper.getRecipeArrow();
    }

    @Override
    public RecipeType<RecipeHolder<NexusConversionRecipe>> getRecipeType() {
        return RECIPE_TYPE;
    }

    @Override
    public Component getTitle() {
        return Component.translatable("gui.create_riftborne.category.nexus_conversion");
    }

    @Override
    public IDrawable getIcon() {
        return icon;
    }

    @Override
    public int getWidth() {
        return WIDTH;
    }

    @Override
    public int getHeight() {
        return HEIGHT;
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, RecipeHolder<NexusConversionRecipe> recipe,
                          IFocusGroup focuses) {
        NexusConversionRecipe c = recipe.value();
        // The input slot takes every stack the input ingredient accepts; the output slot shows one
        // fixed stack.
        builder.addInputSlot(INPUT_X, SLOT_Y)
                .setStandardSlotBackground()
                .addIngredients(c.input());
        builder.addOutputSlot(OUTPUT_X, SLOT_Y)
                .setOutputSlotBackground()
                .addItemStack(c.output());
    }

    @Override
    public void draw(RecipeHolder<NexusConversionRecipe> recipe, IRecipeSlotsView recipeSlotsView,
                     GuiGraphics g, double mouseX, double mouseY) {
        // Centres the arrow across the canvas and on the 16-pixel slot row; an arrow 22 wide and
        // 15 high lands at x 69, y 5 + 0 = 5.
        int arrowX = (WIDTH - arrow.getWidth()) / 2;
        int arrowY = SLOT_Y + (16 - arrow.getHeight()) / 2;
        this.arrow.draw(g, arrowX, arrowY);

        Font font = Minecraft.getInstance().font;
        // The count is passed twice, as both arguments of the convergence text.
        int catalysts = 2;
        // Read live from the config.
        String genesisMass = String.format(Locale.ROOT, "%,d", RiftborneConfig.GENESIS_TARGET_MASS.get());

        drawCentered(g, font, Component.translatable(
                "gui.create_riftborne.category.nexus_conversion.convergence", catalysts, catalysts), REQ_TOP_Y);
        drawCentered(g, font, Component.translatable(
                "gui.create_riftborne.category.nexus_conversion.genesis", genesisMass),
                REQ_TOP_Y + REQ_LINE_H);
        drawCentered(g, font, Component.translatable(
                "gui.create_riftborne.category.nexus_conversion.ascension", 100),
                REQ_TOP_Y + 2 * REQ_LINE_H);
    }

    private static final int TEXT_COLOR = 0x808080;

    private static void drawCentered(GuiGraphics g, Font font, Component text, int y) {
        int x = (WIDTH - font.width(text)) / 2;
        // The final false draws the text without a drop shadow.
        g.drawString(font, text, x, y, TEXT_COLOR, false);
    }
}
