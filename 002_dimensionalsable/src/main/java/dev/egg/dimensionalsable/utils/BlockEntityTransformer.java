/*
 * Records how block entity data moves from a source level and position to a new position and
 * rotation, and stores that record in NBT. createTransformTag encodes a record through CODEC, and
 * addTransformTag files the result under a fixed key in a block entity tag. Later, getTransform
 * decodes that entry and looks the level up again from the server. transformBlockEntityTag then
 * walks the whole tag and relocates every list of three doubles.
 */
package dev.egg.dimensionalsable.utils;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.ryanhcode.sable.Sable;

import java.util.List;

import lombok.Getter;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaterniond;
import org.joml.Vector3d;

public class BlockEntityTransformer {
    /**
     * Decoding needs at least three entries, because a shorter list throws from list.get; extra
     * entries are ignored.
     */
    public static final Codec<Vector3d> VEC3D = Codec.DOUBLE.listOf().xmap(
            list -> new Vector3d(list.get(0), list.get(1), list.get(2)),
            vec -> List.of(vec.x, vec.y, vec.z));

    /**
     * Components are stored in x, y, z, w order, and decoding reads them back in that same order.
     */
    public static final Codec<Quaterniond> QUATERNION = Codec.DOUBLE.listOf().xmap(
            list -> new Quaterniond(list.get(0), list.get(1), list.get(2), list.get(3)),
            q -> List.of(q.x, q.y, q.z, q.w));

    /**
     * Only the level's key is written. Encoding calls getOldLevel().dimension(), so it needs
     * oldLevel to be set. Decoding goes through the key constructor, which leaves oldLevel null
     * until getTransform resolves it.
     */
    public static final Codec<BlockEntityTransformer> CODEC = RecordCodecBuilder.create(
            i -> i.group(
                            Level.RESOURCE_KEY_CODEC.fieldOf("level").forGetter(transformer -> transformer.getOldLevel().dimension()),
                            VEC3D.fieldOf("old_position").forGetter(BlockEntityTransformer::getOldPosition),
                            VEC3D.fieldOf("new_position").forGetter(BlockEntityTransformer::getNewPosition),
                            QUATERNION.fieldOf("rotation").forGetter(BlockEntityTransformer::getRotation)
                    )
                    .apply(i,
                            (levelKey, oldPosition, newPosition, rotation) -> new BlockEntityTransformer(levelKey, oldPosition, newPosition, rotation)
                    )
    );

    private static final String TRANSFORM_TAG = "dimensional_sable_transform";

    /**
     * Kept so the level can be looked up by key after decoding, when no Level object is available.
     */
    private final ResourceKey<Level> oldLevelKey;
    /**
     * Not final because getTransform assigns it after decoding; it is null if the server has no
     * level for the stored key.
     */
    @Getter
    private Level oldLevel;
    @Getter
    private final Vector3d oldPosition, newPosition;
    @Getter
    private final Quaterniond rotation;

    /**
     * Used when encoding, so that CODEC can read the key from the level.
     */
    private BlockEntityTransformer(
            final Level oldLevel,
            Vector3d oldPosition,
            Vector3d newPosition,
            Quaterniond rotation
    ) {
        this.oldLevelKey = oldLevel.dimension();
        this.oldLevel = oldLevel;
        this.oldPosition = oldPosition;
        this.newPosition = newPosition;
        this.rotation = rotation;
    }

    /**
     * Used only by CODEC when decoding; oldLevel is left unset here.
     */
    private BlockEntityTransformer(
            final ResourceKey<Level> oldLevelKey,
            Vector3d oldPosition,
            Vector3d newPosition,
            Quaterniond rotation
    ) {
        this.oldLevelKey = oldLevelKey;
        this.oldPosition = oldPosition;
        this.newPosition = newPosition;
        this.rotation = rotation;
    }

    public static @Nullable BlockEntityTransformer getTransform(
            CompoundTag tag,
            final MinecraftServer server
    ) {

        // A tag without the entry gives null, meaning it carries no transform.
        if (!tag.contains(BlockEntityTransformer.TRANSFORM_TAG)) return null;

        final CompoundTag transformTag = tag.getCompound(TRANSFORM_TAG);

        final DataResult<Pair<BlockEntityTransformer, Tag>> result = BlockEntityTransformer.CODEC.decode(NbtOps.INSTANCE, transformTag);

        // A failed decode also gives null instead of throwing.
        if (result.isSuccess()) {
            BlockEntityTransformer transformer = result.getOrThrow().getFirst();
            // The codec cannot rebuild a Level, so it is resolved from the running server.
            transformer.oldLevel = server.getLevel(transformer.oldLevelKey);
            return transformer;
        }
        return null;
    }

    public static Tag createTransformTag(
            Level oldLevel,
            Vector3d oldPosition,
            Vector3d newPosition,
            Quaterniond rotation
    ) {
        final BlockEntityTransformer transformer = new BlockEntityTransformer(
                oldLevel,
                oldPosition,
                newPosition,
                rotation
        );

        // Encodes onto an empty compound; getOrThrow throws if encoding fails.
        final DataResult<Tag> result = BlockEntityTransformer.CODEC.encode(transformer, NbtOps.INSTANCE, new CompoundTag());

        return result.getOrThrow();
    }

    public static void addTransformTag(
            CompoundTag compoundTag,
            Tag tag
    ) {
        // Replaces any transform entry already present under the key.
        compoundTag.put(TRANSFORM_TAG, tag);
    }

    public void transformBlockEntityTag(
            CompoundTag tag
    ) {
        // Changes the given tag in place and returns nothing.
        this.transformBlockEntityRecursive(tag);
    }

    private void transformBlockEntityRecursive(
            final Object object
    ) {
        if (object instanceof CompoundTag compoundTag) {
            for (String key : compoundTag.getAllKeys()) {
                final Tag subTag = compoundTag.get(key);
                if (subTag instanceof CompoundTag || subTag instanceof ListTag) {
                    transformBlockEntityRecursive(subTag);
                    compoundTag.put(key, subTag);
                }
            }
        } else if (object instanceof ListTag listTag) {
            // Any list of exactly three doubles is treated as a position, whatever key holds it.
            if (listTag.size() == 3 && listTag.getElementType() == Tag.TAG_DOUBLE) {
                final Vector3d pos = new Vector3d(
                        listTag.getDouble(0),
                        listTag.getDouble(1),
                        listTag.getDouble(2)
                );

                // Points that isInPlotGrid places in the old level's plot grid are left unchanged.
                if (Sable.HELPER.isInPlotGrid(this.oldLevel, pos)) return;

                // The point is rotated about oldPosition and then moved to newPosition. For
                // example, with old (10,64,10), new (100,70,100) and an identity rotation,
                // (12,65,10) becomes (2,1,0) and then (102,71,100).
                pos.sub(this.oldPosition);
                this.rotation.transform(pos);
                pos.add(this.newPosition);

                listTag.set(0, DoubleTag.valueOf(pos.x));
                listTag.set(1, DoubleTag.valueOf(pos.y));
                listTag.set(2, DoubleTag.valueOf(pos.z));
                // make sure tags with a list type inside are handled here
            } else if (listTag.getElementType() == Tag.TAG_COMPOUND || listTag.getElementType() == Tag.TAG_LIST) {
                // Only lists of compounds or lists are descended into; other lists, including
                // double lists whose size is not three, are left as they are.
                for (int i = 0; i < listTag.size(); i++) {
                    final Tag subTag = listTag.get(i);
                    transformBlockEntityRecursive(subTag);
                    listTag.set(i, subTag);
                }
            }
        }
    }
}
