/* Stand-in for Ponder's PonderSpecialTextures: Ponder's own special textures, named by location. */
package net.createmod.ponder.enums;

import net.createmod.catnip.render.BindableTexture;
import net.minecraft.resources.ResourceLocation;

public enum PonderSpecialTextures implements BindableTexture {
    BLANK("blank.png");

    private final ResourceLocation location;

    PonderSpecialTextures(String file) {
        this.location = ResourceLocation.fromNamespaceAndPath("ponder", "textures/special/" + file);
    }

    @Override
    public ResourceLocation getLocation() { return location; }
}
