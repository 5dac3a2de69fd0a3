/* Stand-in for Minecraft's EndDragonFight: the state of the End's dragon fight, as the level that runs it reports it. */
package net.minecraft.world.level.dimension.end;

public class EndDragonFight {
    private final boolean dragonKilled;
    private final boolean respawning;

    public EndDragonFight(boolean dragonKilled, boolean respawning) {
        this.dragonKilled = dragonKilled;
        this.respawning = respawning;
    }

    public Data saveData() {
        return new Data(dragonKilled, respawning);
    }

    public record Data(boolean dragonKilled, boolean isRespawning) {
    }
}
