/* Stand-in for Ponder's DisplayWorldSectionInstruction: shows a selection as a new section, or merges it into an existing one. */
package net.createmod.ponder.foundation.instruction;

import java.util.function.Supplier;

import net.createmod.ponder.api.element.WorldSectionElement;
import net.createmod.ponder.api.scene.Selection;
import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.element.WorldSectionElementImpl;
import net.minecraft.core.Direction;

public class DisplayWorldSectionInstruction extends FadeIntoSceneInstruction<WorldSectionElement> {
    private final Supplier<WorldSectionElement> mergeOnto;

    public DisplayWorldSectionInstruction(int fadeInTicks, Direction fadeInFrom, Selection selection,
                                          Supplier<WorldSectionElement> mergeOnto) {
        super(fadeInTicks, fadeInFrom, new WorldSectionElementImpl(selection));
        this.mergeOnto = mergeOnto;
    }

    @Override
    protected void firstTick(PonderScene scene) {
        super.firstTick(scene);
        WorldSectionElement target = mergeOnto == null ? null : mergeOnto.get();
        if (target == null) return;
        element.mergeOnto(target);
        element.setVisible(false);
    }

    @Override
    protected Class<WorldSectionElement> getElementClass() { return WorldSectionElement.class; }
}
