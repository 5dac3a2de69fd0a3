/* Stand-in for Simulated's DiagramScreen: the force diagram of a sub-level, with a toggle tab per force group and the arrows of the enabled groups; nothing is drawn here. */
package dev.simulated_team.simulated.content.entities.diagram.screen;

import dev.ryanhcode.sable.api.physics.force.ForceGroup;
import dev.ryanhcode.sable.api.physics.force.ForceGroups;
import dev.simulated_team.simulated.content.entities.diagram.DiagramConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

public class DiagramScreen {
    private final DiagramConfig config;
    private final List<ForceGroup> forceToggleTabs = new ArrayList<>();
    private final List<ResourceLocation> arrowGroups = new ArrayList<>();

    public DiagramScreen(DiagramConfig config) {
        this.config = config;
    }

    /** Builds the widgets: one toggle tab per registered force group. */
    public void init() {
        addForceToggleWidgets();
    }

    /** Works out which groups' arrows are drawn this frame. */
    public void render() {
        renderArrows();
    }

    private void addForceToggleWidgets() {
        forceToggleTabs.clear();
        Iterable<ForceGroup> groups = ForceGroups.REGISTRY;
        for (ForceGroup group : groups) forceToggleTabs.add(group);
    }

    private void renderArrows() {
        arrowGroups.clear();
        List<ResourceLocation> enabled = config.enabledForceGroups();
        for (ResourceLocation id : ForceGroups.REGISTRY.keySet()) {
            if (enabled.contains(id)) arrowGroups.add(id);
        }
    }

    public List<ForceGroup> getForceToggleTabs() {
        return Collections.unmodifiableList(forceToggleTabs);
    }

    public List<ResourceLocation> getArrowGroups() {
        return Collections.unmodifiableList(arrowGroups);
    }
}
