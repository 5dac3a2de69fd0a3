/* Stand-in for FML's IConfigSpec: a config layout that takes its values from a parsed config (or falls back to defaults). */
package net.neoforged.fml.config;

import com.electronwill.nightconfig.core.UnmodifiableConfig;

import org.jetbrains.annotations.Nullable;

public interface IConfigSpec {
    /** True when the spec defines no value at all. */
    boolean isEmpty();

    /**
     * Takes the values of a parsed config; keys that are missing or invalid keep their defaults.
     * An empty config loads every default; null unloads the spec.
     */
    void acceptConfig(@Nullable UnmodifiableConfig config);
}
