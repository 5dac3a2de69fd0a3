/* Stand-in for Ponder's EntityElement: a scene element that shows one entity of the Ponder level. */
package net.createmod.ponder.api.element;

import java.util.function.Consumer;

import net.minecraft.world.entity.Entity;

public interface EntityElement extends AnimatedSceneElement {
    /** Hands the element's entity to the action while it is still in the level. */
    void ifEntityPresent(Consumer<Entity> action);
}
