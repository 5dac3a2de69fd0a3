/* Stand-in for Ponder's EntityElement: a scene element that shows one entity. */
package net.createmod.ponder.api.element;

public interface EntityElement extends AnimatedSceneElement {
}
