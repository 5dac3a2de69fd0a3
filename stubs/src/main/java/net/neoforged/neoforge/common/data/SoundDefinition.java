/* Stand-in for NeoForge's SoundDefinition: a sound event's subtitle and the sound files it plays. */
package net.neoforged.neoforge.common.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

public final class SoundDefinition {
    @Nullable private String subtitle;
    private final List<Sound> sounds = new ArrayList<>();

    public static SoundDefinition definition() {
        return new SoundDefinition();
    }

    public SoundDefinition subtitle(@Nullable String subtitle) {
        this.subtitle = subtitle;
        return this;
    }

    public SoundDefinition with(Sound... sounds) {
        Collections.addAll(this.sounds, sounds);
        return this;
    }

    @Nullable public String subtitle() { return subtitle; }
    public List<Sound> sounds() { return Collections.unmodifiableList(sounds); }

    /** One sound file, by its name under sounds/. */
    public record Sound(ResourceLocation name) {
        public static Sound sound(ResourceLocation name) {
            return new Sound(name);
        }
    }
}
