/* Stand-in for Minecraft's Player: a named living entity. */
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    public static final EntityType<Player> TYPE = new EntityType<>((t, l) -> null, 0.6f, 1.8f);
    private final String name;

    protected Player(Level level, String name) {
        super(TYPE, level);
        this.name = name;
    }

    public Component getName() {
        return Component.literal(name);
    }

    public String getScoreboardName() {
        return name;
    }

    public void sendSystemMessage(Component message) {
    }
}
