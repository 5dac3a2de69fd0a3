/* Stand-in for Minecraft's Frustum: the view volume; with no projection here every box counts as visible. */
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;

public class Frustum {
    public boolean isVisible(AABB box) { return true; }
}
