/*
 * Client-side receivers that route two server payloads to the console screen. An open payload
 * refreshes the current ConsoleScreen in place when it shows the same console position, and
 * otherwise replaces whatever screen is up. A code result reaches only a ConsoleScreen for the
 * matching position.
 */
package com.syneza.create_riftborne.content.rift_engine.console;

import com.syneza.create_riftborne.network.CodeResultPayload;
import com.syneza.create_riftborne.network.OpenConsolePayload;

import net.minecraft.client.Minecraft;

/** Client-side receivers for the console payloads sent by the server. */
public final class ClientNavigationHandler {

    private ClientNavigationHandler() {
    }

    /** Opens the console — or refreshes the open one at the same console pos. */
    public static void open(OpenConsolePayload payload) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen instanceof ConsoleScreen existing
                && existing.consolePos().equals(payload.snapshot().consolePos())) {
            existing.applyRefresh(payload.snapshot());
        } else {
            mc.setScreen(new ConsoleScreen(payload.snapshot()));
        }
    }

    /**
     * A result for another console, or one that arrives after the screen was closed, is dropped
     * without effect.
     */
    public static void codeResult(CodeResultPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen instanceof ConsoleScreen screen
                && screen.consolePos().equals(payload.consolePos())) {
            screen.onCodeResult(payload.success());
        }
    }
}
