/* Stand-in for Minecraft's TransparentBlock: a see-through full block (glass-like). */
package net.minecraft.world.level.block;

public class TransparentBlock extends Block {
    public TransparentBlock(Properties properties) {
        super(properties);
    }
}
