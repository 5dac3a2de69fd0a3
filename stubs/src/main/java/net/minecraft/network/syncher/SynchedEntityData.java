/* Stand-in for Minecraft's SynchedEntityData: an entity's synced values, by accessor id; ids are handed out per class, after those of its superclasses. */
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> ID_COUNTS = new HashMap<>();
    private final Object[] values;

    private SynchedEntityData(Object[] values) {
        this.values = values;
    }

    /**
     * Puts no cap on ids here; Minecraft's defineId throws once an id passes 254.
     */
    public static synchronized <T> EntityDataAccessor<T> defineId(Class<?> owner, EntityDataSerializer<T> serializer) {
        int id = 0;
        for (Class<?> c = owner; c != null; c = c.getSuperclass()) {
            Integer count = ID_COUNTS.get(c);
            if (count != null) {
                id = count;
                break;
            }
        }
        ID_COUNTS.put(owner, id + 1);
        return new EntityDataAccessor<>(id, serializer);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> accessor) {
        if (accessor.id() >= values.length || values[accessor.id()] == null) throw new IllegalArgumentException("Data value id not defined: " + accessor.id());
        return (T) values[accessor.id()];
    }

    /**
     * Stores the value with no change check, dirty flag or owner callback, unlike Minecraft's set.
     */
    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        get(accessor);
        values[accessor.id()] = value;
    }

    /** Takes another copy's values (the server's, on the client), as the game's data packets do. */
    public void assignValues(SynchedEntityData from) {
        System.arraycopy(from.values, 0, values, 0, Math.min(values.length, from.values.length));
    }

    public static class Builder {
        private final Map<Integer, Object> defined = new HashMap<>();

        public Builder(Object owner) {
        }

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            if (defined.putIfAbsent(accessor.id(), value) != null) throw new IllegalArgumentException("Duplicate id value for " + accessor.id());
            return this;
        }

        /**
         * Undefined ids stay null gaps here; Minecraft's build throws for any such gap.
         */
        public SynchedEntityData build() {
            int size = defined.keySet().stream().mapToInt(Integer::intValue).max().orElse(-1) + 1;
            Object[] values = new Object[size];
            defined.forEach((id, v) -> values[id] = v);
            return new SynchedEntityData(values);
        }
    }
}
