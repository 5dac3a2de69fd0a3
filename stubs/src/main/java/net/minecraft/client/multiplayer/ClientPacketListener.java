/* Stand-in for Minecraft's ClientPacketListener: the client's connection state, here just its list of known players. */
package net.minecraft.client.multiplayer;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

public class ClientPacketListener {
    private final Map<UUID, PlayerInfo> players = new LinkedHashMap<>();

    public void addPlayer(PlayerInfo info) { players.put(info.getProfileId(), info); }

    public void removePlayer(UUID id) { players.remove(id); }

    @Nullable
    public PlayerInfo getPlayerInfo(UUID id) { return players.get(id); }

    public Collection<PlayerInfo> getOnlinePlayers() { return players.values(); }
}
