/* Stand-in for Create's AllSpecialTextures: Create's special overlay textures, named by location. */
package com.simibubi.create;

import net.createmod.catnip.render.BindableTexture;
import net.minecraft.resources.ResourceLocation;

public enum AllSpecialTextures implements BindableTexture {
    /**
     * Create defines more special textures; this stub has one.
     */
    HIGHLIGHT_CHECKERED("highlighted_checkerboard.png");

    private final ResourceLocation location;

    AllSpecialTextures(String file) {
        this.location = ResourceLocation.fromNamespaceAndPath("create", "textures/special/" + file);
    }

    @Override
    public ResourceLocation getLocation() {
        return location;
    }
}
