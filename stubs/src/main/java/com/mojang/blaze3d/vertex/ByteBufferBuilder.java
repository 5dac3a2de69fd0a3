/* Stand-in for Mojang's ByteBufferBuilder: the backing store of a buffer source; here it only keeps its capacity. */
package com.mojang.blaze3d.vertex;

public class ByteBufferBuilder implements AutoCloseable {
    private final int capacity;

    public ByteBufferBuilder(int capacity) { this.capacity = capacity; }

    @Override
    public void close() {}
}
