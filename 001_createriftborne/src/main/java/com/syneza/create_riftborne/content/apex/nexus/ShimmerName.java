package com.syneza.create_riftborne.content.apex.nexus;

/**
 * Marker for items drawn with the Apex Nexus's living "lined text" shimmer
 * (see {@link NexusShimmer}). {@link NexusShimmer#of} is client-only (static
 * catnip animation state); items override {@code getName} branching on
 * {@code FMLEnvironment.dist}, calling {@code NexusShimmer.of} on the client
 * and returning a static recolored name on the server.
 */
public interface ShimmerName {
    /** The moving-highlight color sweeping across the name. */
    int shimmerShine();
}
