/* Stand-in for Sable's entry class: holds the sub-level helper, and its setup adds Sable's commands to the game's. */
package dev.ryanhcode.sable;

import dev.ryanhcode.sable.api.SubLevelHelper;
import dev.ryanhcode.sable.command.SableCommands;

import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public class Sable {
    public static final SubLevelHelper HELPER = new SubLevelHelper();

    /** Sable's setup, once per game: its commands join the game's whenever a server registers its commands. */
    public static void init() {
        NeoForge.EVENT_BUS.addListener(RegisterCommandsEvent.class, event -> SableCommands.register(event.getDispatcher()));
    }
}
