/*
 * Stand-in for Ponder's PonderScene: one scene's level, elements (the base world section first), links, outliner,
 * script and text; ticks its instructions, then its level; records the texts as they show and the key frames.
 */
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
import net.createmod.ponder.api.scene.Selection;
import net.createmod.ponder.foundation.element.WorldSectionElementImpl;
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
    private final List<String> shownTexts = new ArrayList<>();
    private final List<Integer> keyframes = new ArrayList<>();
    private final WorldSectionElementImpl baseWorldSection = new WorldSectionElementImpl(Selection.of(List.of()));
    private String sceneId = "";
    private int textCount;
    private int currentTime;
    private float xRotation = -35, yRotation = 55;

    public PonderScene(PonderLevel world, String namespace) {
        this.world = world;
        this.namespace = namespace;
        elements.add(baseWorldSection);
    }

    /** The section that plain showSection merges into. */
    public WorldSectionElementImpl getBaseWorldSection() { return baseWorldSection; }

    public String getSceneId() { return sceneId; }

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

    /** Files the text under the scene's next text key and answers the key. */
    public String addText(String text) {
        String key = namespace + ".ponder." + sceneId + ".text_" + ++textCount;
        lang.put(key, text);
        return key;
    }

    /** A text window opens: its text is recorded in the order shown, and a key frame where it has one. */
    public void showText(String text, boolean keyframe) {
        shownTexts.add(text);
        if (keyframe) keyframes.add(currentTime);
    }

    public List<String> getShownTexts() { return Collections.unmodifiableList(shownTexts); }

    public List<Integer> getKeyframeTimes() { return Collections.unmodifiableList(keyframes); }

    public Map<String, String> getLang() { return Collections.unmodifiableMap(lang); }

    /** Starts scheduled instructions up to the first blocking one, then ticks the running ones and the elements. */
    public void tick() {
        while (!schedule.isEmpty() && active.stream().noneMatch(PonderInstruction::isBlocking)) {
            active.add(schedule.removeFirst());
        }
        for (PonderInstruction instruction : List.copyOf(active)) {
            instruction.tick(this);
            if (instruction.isComplete()) active.remove(instruction);
        }
        for (PonderElement element : List.copyOf(elements)) element.tick(this);
        if (world != null) world.tick();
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
        elements.add(baseWorldSection);
        shownTexts.clear();
        keyframes.clear();
    }
}
