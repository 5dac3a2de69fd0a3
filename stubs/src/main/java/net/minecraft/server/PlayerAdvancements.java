/* Stand-in for Minecraft's PlayerAdvancements: the criteria a player has been granted, by advancement; completing one with an announced display tells every player in chat. */
package net.minecraft.server;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.advancements.AdvancementHolder;

public class PlayerAdvancements {
    private final Map<AdvancementHolder, Set<String>> granted = new HashMap<>();
    private final net.minecraft.server.level.ServerPlayer player;

    public PlayerAdvancements(net.minecraft.server.level.ServerPlayer player) {
        this.player = player;
    }

    /** Grants the criterion; false if the advancement has no such criterion or it was already granted. */
    public boolean award(AdvancementHolder advancement, String criterion) {
        if (!advancement.value().criteria().contains(criterion)) return false;
        if (!granted.computeIfAbsent(advancement, a -> new HashSet<>()).add(criterion)) return false;
        if (isDone(advancement)) advancement.value().announcedTitle().ifPresent(title -> {
            String verb = switch (advancement.value().frame()) {
                case "goal" -> " has reached the goal [";
                case "challenge" -> " has completed the challenge [";
                default -> " has made the advancement [";
            };
            for (net.minecraft.server.level.ServerPlayer p : player.server.getPlayerList().getPlayers())
                p.sendSystemMessage(net.minecraft.network.chat.Component.literal(player.getName().getString() + verb + title + "]"));
        });
        return true;
    }

    public boolean isDone(AdvancementHolder advancement) {
        return granted.getOrDefault(advancement, Set.of()).containsAll(advancement.value().criteria());
    }
}
