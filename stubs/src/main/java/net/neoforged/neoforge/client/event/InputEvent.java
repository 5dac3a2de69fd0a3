/* Stand-in for NeoForge's InputEvent: mouse scrolling and interaction-key presses, which listeners may cancel. */
package net.neoforged.neoforge.client.event;

import net.minecraft.client.KeyMapping;
import net.minecraft.world.InteractionHand;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class InputEvent extends Event {
    public static class MouseScrollingEvent extends InputEvent implements ICancellableEvent {
        private final double scrollDeltaX;
        private final double scrollDeltaY;
        private final double mouseX;
        private final double mouseY;

        public MouseScrollingEvent(double scrollDeltaX, double scrollDeltaY, double mouseX, double mouseY) {
            this.scrollDeltaX = scrollDeltaX;
            this.scrollDeltaY = scrollDeltaY;
            this.mouseX = mouseX;
            this.mouseY = mouseY;
        }

        /**
         * Only the vertical delta is readable here; NeoForge also exposes the horizontal delta and
         * the mouse position.
         */
        public double getScrollDeltaY() { return scrollDeltaY; }
    }

    /** A press of the attack (button 0), use (1) or pick-block (2) key. */
    public static class InteractionKeyMappingTriggered extends InputEvent implements ICancellableEvent {
        private final int button;
        private final KeyMapping keyMapping;
        private final InteractionHand hand;
        private boolean swingHand = true;

        public InteractionKeyMappingTriggered(int button, KeyMapping keyMapping, InteractionHand hand) {
            this.button = button;
            this.keyMapping = keyMapping;
            this.hand = hand;
        }

        public boolean isUseItem() { return button == 1; }

        public InteractionHand getHand() { return hand; }

        /**
         * No getter reads this back here; NeoForge has shouldSwingHand.
         */
        public void setSwingHand(boolean swingHand) { this.swingHand = swingHand; }
    }
}
