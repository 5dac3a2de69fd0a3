/* Stand-in for Minecraft's DataComponentType: the key of one kind of item data component, with its optional codec. */
package net.minecraft.core.component;

import com.mojang.serialization.Codec;

import org.jetbrains.annotations.Nullable;

public class DataComponentType<T> {
    @Nullable
    private final Codec<T> codec;

    public DataComponentType(@Nullable Codec<T> codec) {
        this.codec = codec;
    }

    @Nullable
    public Codec<T> codec() {
        return codec;
    }

    @Override
    public String toString() {
        return String.valueOf(net.minecraft.core.registries.BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(this));
    }
}
