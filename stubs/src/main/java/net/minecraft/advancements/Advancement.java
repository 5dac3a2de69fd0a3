/* Stand-in for Minecraft's Advancement: an advancement's parent, the names of the criteria that complete it, and, when it has a display announced to chat, its title and frame (task, goal or challenge). */
package net.minecraft.advancements;

import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public record Advancement(Optional<ResourceLocation> parent, Set<String> criteria, Optional<String> announcedTitle, String frame) {
}
