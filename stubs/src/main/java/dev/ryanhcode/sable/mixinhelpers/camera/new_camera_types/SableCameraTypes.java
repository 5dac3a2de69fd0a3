/* Stand-in for Sable's SableCameraTypes: the camera modes Sable adds for riding sub-levels. The game's camera types here are only the vanilla three, so these name none of them. */
package dev.ryanhcode.sable.mixinhelpers.camera.new_camera_types;

import net.minecraft.client.CameraType;

public final class SableCameraTypes {
    public static final CameraType SUB_LEVEL_VIEW = null;
    public static final CameraType SUB_LEVEL_VIEW_UNLOCKED = null;

    private SableCameraTypes() {
    }
}
