/* Stand-in for Minecraft's LightLayer: sky or block light. */
package net.minecraft.world.level;

public enum LightLayer {
    SKY, BLOCK
}
