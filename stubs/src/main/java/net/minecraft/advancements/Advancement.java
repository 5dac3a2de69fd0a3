/* Stand-in for Minecraft's Advancement: an advancement's parent and the names of the criteria that complete it. */
package net.minecraft.advancements;

import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public record Advancement(Optional<ResourceLocation> parent, Set<String> criteria) {
}
