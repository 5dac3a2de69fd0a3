/* Stand-in for JEI's IRecipeLayoutBuilder: what a recipe category uses to lay out its slots. */
package mezz.jei.api.gui.builder;

public interface IRecipeLayoutBuilder {
    IRecipeSlotBuilder addInputSlot(int x, int y);

    IRecipeSlotBuilder addOutputSlot(int x, int y);
}
