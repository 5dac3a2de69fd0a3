/* Stand-in for Ponder's PonderScene: one scene's level, elements, links, outliner, script and text; ticks its instructions. */
package net.createmod.ponder.foundation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.createmod.catnip.outliner.Outliner;
import net.createmod.ponder.api.element.ElementLink;
import net.createmod.ponder.api.element.PonderElement;
import net.createmod.ponder.api.level.PonderLevel;
import net.createmod.ponder.foundation.instruction.PonderInstruction;

public class PonderScene {
    private final PonderLevel world;
    private final String namespace;
    private final Outliner outliner = new Outliner();
    private final List<PonderElement> elements = new ArrayList<>();
    private final Map<UUID, PonderElement> linkedElements = new HashMap<>();
    private final List<PonderInstruction> instructions = new ArrayList<>();
    private final List<PonderInstruction> schedule = new ArrayList<>();
    private final List<PonderInstruction> active = new ArrayList<>();
    private final Map<String, String> lang = new LinkedHashMap<>();
    private String sceneId = "";
    private int textCount;
    private int currentTime;
    private float xRotation = -35, yRotation = 55;

    public PonderScene(PonderLevel world, String namespace) {
        this.world = world;
        this.namespace = namespace;
    }

    public PonderLevel getWorld() { return world; }

    public Outliner getOutliner() { return outliner; }

    public int getCurrentTime() { return currentTime; }

    public void addElement(PonderElement element) {
        if (!elements.contains(element)) elements.add(element);
    }

    public void linkElement(PonderElement element, ElementLink<?> link) { linkedElements.put(link.getId(), element); }

    public <E extends PonderElement> E resolve(ElementLink<E> link) { return link.cast(linkedElements.get(link.getId())); }

    public void addInstruction(PonderInstruction instruction) {
        instructions.add(instruction);
        schedule.add(instruction);
    }

    public void rotateView(float xRot, float yRot, boolean relative) {
        xRotation = relative ? xRotation + xRot : xRot;
        yRotation = relative ? yRotation + yRot : yRot;
    }

    public void setTitle(String sceneId, String title) {
        this.sceneId = sceneId;
        lang.put(namespace + ".ponder." + sceneId + ".header", title);
    }

    public void addText(String text) { lang.put(namespace + ".ponder." + sceneId + ".text_" + ++textCount, text); }

    public Map<String, String> getLang() { return Collections.unmodifiableMap(lang); }

    /** Starts scheduled instructions up to the first blocking one, then ticks the running ones and the elements. */
    public void tick() {
        while (!schedule.isEmpty() && active.stream().noneMatch(PonderInstruction::isBlocking)) {
            PonderInstruction next = schedule.removeFirst();
            active.add(next);
        }
        for (PonderInstruction instruction : List.copyOf(active)) {
            instruction.tick(this);
            if (instruction.isComplete()) active.remove(instruction);
        }
        for (PonderElement element : List.copyOf(elements)) element.tick(this);
        currentTime++;
    }

    public boolean isFinished() { return schedule.isEmpty() && active.isEmpty(); }

    public void reset() {
        currentTime = 0;
        active.clear();
        schedule.clear();
        schedule.addAll(instructions);
        for (PonderInstruction instruction : instructions) instruction.reset(this);
        for (PonderElement element : elements) element.reset(this);
        elements.clear();
    }
}
