/* Stand-in for Sable's ClientSubLevelAccess: a client sub-level's pose for rendering, between its last and current pose. */
package dev.ryanhcode.sable.companion;

import dev.ryanhcode.sable.companion.math.Pose3dc;

public interface ClientSubLevelAccess {
    Pose3dc renderPose(float partialTicks);
}
