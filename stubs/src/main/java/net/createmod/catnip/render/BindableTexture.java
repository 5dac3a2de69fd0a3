/* Stand-in for Catnip's BindableTexture: a texture named by its location (binding is a no-op). */
package net.createmod.catnip.render;

import net.minecraft.resources.ResourceLocation;

public interface BindableTexture {
    ResourceLocation getLocation();
}
