/* Stand-in for Minecraft's CollisionContext: who is colliding with a block shape; the stand-in's shapes don't depend on it. */
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;

import org.jetbrains.annotations.Nullable;

public interface CollisionContext {
    CollisionContext EMPTY = new CollisionContext() {};

    static CollisionContext empty() {
        return EMPTY;
    }

    static CollisionContext of(Entity entity) {
        return new EntityCollisionContext(entity);
    }

    @Nullable
    default Entity getEntity() {
        return null;
    }

    record EntityCollisionContext(Entity getEntity) implements CollisionContext {
    }
}
