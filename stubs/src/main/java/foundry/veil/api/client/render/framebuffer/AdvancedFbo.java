/* Stand-in for Veil's AdvancedFbo: an off-screen framebuffer of a given size and attachments; binding and clearing are no-ops (no GPU here). */
package foundry.veil.api.client.render.framebuffer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class AdvancedFbo {
    private static final AtomicInteger NEXT_TEXTURE_ID = new AtomicInteger(1);
    private final int width;
    private final int height;
    private final List<Attachment> colorAttachments;
    private final boolean depth;
    private final String debugLabel;

    private AdvancedFbo(int width, int height, int colorBuffers, boolean depth, String debugLabel) {
        this.width = width;
        this.height = height;
        this.depth = depth;
        this.debugLabel = debugLabel;
        colorAttachments = new ArrayList<>();
        // Texture ids come from a counter shared by all instances and starting at 1, not from
        // OpenGL texture objects as in Veil.
        for (int i = 0; i < colorBuffers; i++) colorAttachments.add(new Attachment(NEXT_TEXTURE_ID.getAndIncrement()));
    }

    public static Builder withSize(int width, int height) { return new Builder(width, height); }

    public static void unbind() {}

    public Attachment getColorTextureAttachment(int index) { return colorAttachments.get(index); }

    /**
     * Does nothing in this stub, unlike Veil, which binds the framebuffer for drawing and can set
     * the viewport.
     */
    public void bind(boolean setViewport) {}

    public void clear() {}

    public void free() {}

    @Override
    public String toString() { return "AdvancedFbo[" + debugLabel + " " + width + "x" + height + "]"; }

    public record Attachment(int getId) {}

    public static final class Builder {
        private final int width;
        private final int height;
        private int colorBuffers;
        private boolean depth;
        private String debugLabel = "";

        private Builder(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public Builder addColorTextureBuffer() {
            colorBuffers++;
            return this;
        }

        public Builder setDepthTextureBuffer() {
            depth = true;
            return this;
        }

        public Builder setDebugLabel(String label) {
            debugLabel = label;
            return this;
        }

        /**
         * The create flag is ignored here, unlike Veil, where true allocates the framebuffer on
         * the GPU at once.
         */
        public AdvancedFbo build(boolean create) { return new AdvancedFbo(width, height, colorBuffers, depth, debugLabel); }
    }
}
