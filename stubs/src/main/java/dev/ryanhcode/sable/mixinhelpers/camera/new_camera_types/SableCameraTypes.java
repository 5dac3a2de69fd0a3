/* Stand-in for Sable's SableCameraTypes: the camera modes Sable adds for riding sub-levels (the entries its enum extension appends to CameraType). */
package dev.ryanhcode.sable.mixinhelpers.camera.new_camera_types;

import net.minecraft.client.CameraType;

public final class SableCameraTypes {
    public static final CameraType SUB_LEVEL_VIEW = CameraType.SABLE_SUB_LEVEL_VIEW;
    public static final CameraType SUB_LEVEL_VIEW_UNLOCKED = CameraType.SABLE_SUB_LEVEL_VIEW_UNLOCKED;

    private SableCameraTypes() {
    }
}
