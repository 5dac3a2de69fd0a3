/* Stand-in for Ponder's ElementLink: a typed handle that a scene resolves to one of its elements. */
package net.createmod.ponder.api.element;

import java.util.UUID;

public class ElementLink<T extends PonderElement> {
    private final Class<T> elementClass;
    private final UUID id;

    public ElementLink(Class<T> elementClass) {
        this.elementClass = elementClass;
        this.id = UUID.randomUUID();
    }

    public UUID getId() { return id; }

    public T cast(PonderElement element) {
        return elementClass.isInstance(element) ? elementClass.cast(element) : null;
    }
}
