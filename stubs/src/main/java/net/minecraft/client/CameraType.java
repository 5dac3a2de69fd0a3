/* Stand-in for Minecraft's CameraType: the three view modes the options cycle through. */
package net.minecraft.client;

public enum CameraType {
    FIRST_PERSON, THIRD_PERSON_BACK, THIRD_PERSON_FRONT
}
