/* Stand-in for Simulated's DiagramConfig: which force groups the force diagram shows, by id. */
package dev.simulated_team.simulated.content.entities.diagram;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

public record DiagramConfig(List<ResourceLocation> enabledForceGroups) {
    public DiagramConfig {
        enabledForceGroups = List.copyOf(enabledForceGroups);
    }
}
