/* Stand-in for Minecraft's CameraType: the view modes the options cycle through, the game's three and, after them, the two sub-level views that Sable's enum extension appends. */
package net.minecraft.client;

public enum CameraType {
    FIRST_PERSON, THIRD_PERSON_BACK, THIRD_PERSON_FRONT, SABLE_SUB_LEVEL_VIEW, SABLE_SUB_LEVEL_VIEW_UNLOCKED
}
