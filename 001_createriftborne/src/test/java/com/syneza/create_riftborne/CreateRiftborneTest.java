/*
 * The jobs of create_riftborne's start, run in the stand-in game with both mods loaded through the
 * loader: everything registered and handed on, every payload through its codec to its handler, and
 * the operator commands.
 */
package com.syneza.create_riftborne;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syneza.create_riftborne.compat.jei.NexusConversionCategory;
import com.syneza.create_riftborne.config.RiftborneClientConfig;
import com.syneza.create_riftborne.config.RiftborneConfig;
import com.syneza.create_riftborne.index.RiftborneCreativeModeTabs;

import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.RecordComponent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import mezz.jei.library.StandInJei;

import net.createmod.ponder.foundation.PonderIndex;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.MixinAgent;
import net.neoforged.fml.loading.StandInGame;
import net.neoforged.fml.loading.StandInLoader;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.RegistryManager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.spongepowered.asm.mixin.transformer.meta.MixinMerged;

/**
 * Starts one shared StandInGame and checks the mod's startup results by reflection. The first test
 * lists the `index` and `network` source folders at run time, loads the class named by each file,
 * and compares what it finds with the live registries, the mixin config and the JEI and Ponder
 * indexes. For mixins it counts one as applied when its name is an interface of a target class or
 * appears in a `MixinMerged` annotation on one of that class's methods. For payloads, `sample`
 * builds a value for every payload record, `encode` turns it into bytes, and each one is checked
 * through a byte round trip and then handed to its handler. Because source paths are relative, the
 * tests must run with the module folder as the working directory.
 */
class CreateRiftborneTest {
    static StandInGame game;

    @BeforeAll
    static void start(@TempDir Path dir) {
        game = StandInGame.start(dir);
    }

    @Test
    void bothModsLoadWithEveryRegisterFilledBothConfigsAndEveryMixin() throws Exception {
        // The loader must list exactly these two mods, in this order.
        assertEquals(List.of("dimensional_sable", "create_riftborne"), StandInLoader.getMods().stream().map(m -> m.getModId()).toList());

        Map<Object, Integer> perRegistry = new HashMap<>();
        // Every file in the folder must name a loadable class in the `index` package, or
        // `Class.forName` throws.
        try (var files = Files.list(Path.of("src/main/java/com/syneza/create_riftborne/index"))) {
            for (Path file : files.toList()) {
                Class<?> index = Class.forName("com.syneza.create_riftborne.index." + file.getFileName().toString().replace(".java", ""));
                for (Field f : index.getDeclaredFields()) {
                    // Only static `DeferredRegister` fields are counted; other fields are skipped.
                    if (!Modifier.isStatic(f.getModifiers()) || !DeferredRegister.class.isAssignableFrom(f.getType())) continue;
                    f.setAccessible(true);
                    DeferredRegister<?> register = (DeferredRegister<?>) f.get(null);
                    // An unbound holder fails with its id as the message.
                    for (DeferredHolder<?, ?> holder : register.getEntries()) assertTrue(holder.isBound(), holder.getId().toString());
                    // Counts are summed per registry key, so two index classes that register items
                    // add into one total.
                    perRegistry.merge(register.getRegistryKey(), register.getEntries().size(), Integer::sum);
                }
            }
        }
        // Each total must equal the number of `create_riftborne` ids in that registry, so an id
        // added in that namespace outside these registers would break the equality.
        perRegistry.forEach((key, count) -> assertEquals((long) count, RegistryManager.find((net.minecraft.resources.ResourceKey) key).keySet().stream()
                .filter(id -> ((net.minecraft.resources.ResourceLocation) id).getNamespace().equals("create_riftborne")).count(), key.toString()));

        assertTrue(RiftborneConfig.SPEC.isLoaded() && RiftborneClientConfig.SPEC.isLoaded());
        assertTrue(RiftborneConfig.PULSE_DRIVE_CAPACITY.get() > 0);
        assertFalse(RiftborneClientConfig.DISABLE_ALL.get());
        assertFalse(RiftborneCreativeModeTabs.NOCTITE_TAB.get().getDisplayItems().isEmpty());
        assertTrue(PonderIndex.getScenes().keySet().stream().anyMatch(id -> id.getNamespace().equals("create_riftborne")));
        assertTrue(StandInJei.getCategories().stream().anyMatch(c -> c instanceof NexusConversionCategory));

        // The mixin config is read from the classpath root, and names from both its common and
        // client arrays are gathered.
        JsonObject config = JsonParser.parseReader(new InputStreamReader(getClass().getResourceAsStream("/create_riftborne.mixins.json"))).getAsJsonObject();
        Set<String> listed = new HashSet<>();
        config.getAsJsonArray("mixins").forEach(e -> listed.add(e.getAsString()));
        config.getAsJsonArray("client").forEach(e -> listed.add(e.getAsString()));
        Set<String> applied = new HashSet<>();
        // An accessor or interface mixin shows up among the target's interfaces, while an
        // injecting mixin shows up as a `MixinMerged` annotation on a method.
        for (String target : List.of("net.minecraft.client.Camera", "dev.ryanhcode.sable.sublevel.ClientSubLevel",
                "net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen",
                "net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen$ItemPickerMenu",
                "com.simibubi.create.content.kinetics.crusher.CrushingWheelControllerBlockEntity",
                "dev.simulated_team.simulated.content.entities.diagram.screen.DiagramScreen", "mezz.jei.gui.recipes.lookups.IngredientLookupState",
                "com.simibubi.create.content.kinetics.base.KineticBlockEntity", "com.simibubi.create.content.kinetics.press.MechanicalPressBlockEntity",
                "com.simibubi.create.content.kinetics.millstone.MillstoneBlockEntity", "net.minecraft.world.entity.Mob", "net.minecraft.client.MouseHandler",
                "dev.ryanhcode.sable.physics.floating_block.FloatingBlockController", "com.simibubi.create.content.kinetics.saw.SawBlockEntity",
                "net.minecraft.world.level.block.PowderSnowBlock")) {
            Class<?> type = Class.forName(target);
            for (Class<?> i : type.getInterfaces()) applied.add(i.getName());
            for (var method : type.getDeclaredMethods()) {
                MixinMerged merged = method.getAnnotation(MixinMerged.class);
                if (merged != null) applied.add(merged.mixin());
            }
        }
        // The set drops duplicate names, so this checks 15 distinct mixins across both arrays.
        assertEquals(15, listed.size());
        // Config entries are relative to the mixin package, so the prefix is added before
        // comparing them with the applied names.
        assertTrue(applied.containsAll(listed.stream().map(m -> "com.syneza.create_riftborne.mixin." + m).toList()), "applied: " + applied);
        assertTrue(MixinAgent.getErrors().isEmpty());
    }

    /** Any value of the type, built from its record components where it is a record. */
    static Object sample(Class<?> type, java.lang.reflect.Type generic) throws Exception {
        if (type == int.class || type == Integer.class) return 7;
        if (type == long.class) return 7L;
        if (type == float.class) return 0.5f;
        if (type == double.class) return 0.25;
        if (type == boolean.class) return true;
        if (type == String.class) return "Ark";
        if (type == int[].class) return new int[]{1, 2};
        if (type == UUID.class) return new UUID(1, 2);
        if (type == BlockPos.class) return new BlockPos(1, 2, 3);
        if (type == Vec3.class) return new Vec3(1, 2, 3);
        if (type == Direction.class) return Direction.EAST;
        if (type == GlobalPos.class) return GlobalPos.of(Level.NETHER, new BlockPos(1, 2, 3));
        if (type == net.minecraft.resources.ResourceKey.class) return Level.NETHER;
        if (type == net.minecraft.world.item.Item.class) return net.minecraft.world.item.Items.BLAZE_ROD;
        if (type == net.minecraft.resources.ResourceLocation.class) return Level.NETHER.location();
        if (type.isEnum()) return type.getEnumConstants()[0];
        if (type == List.class) {
            // A raw `List` with no type argument would fail this cast; a nested parameterized
            // element is sampled by its raw class.
            java.lang.reflect.Type element = ((ParameterizedType) generic).getActualTypeArguments()[0];
            Class<?> raw = element instanceof ParameterizedType p ? (Class<?>) p.getRawType() : (Class<?>) element;
            return List.of(sample(raw, element));
        }
        if (type.isRecord()) {
            RecordComponent[] components = type.getRecordComponents();
            Object[] values = new Object[components.length];
            Class<?>[] types = new Class<?>[components.length];
            for (int i = 0; i < components.length; i++) {
                types[i] = components[i].getType();
                values[i] = sample(types[i], components[i].getGenericType());
            }
            // Looks up the canonical constructor by the component types in order; `setAccessible`
            // lets it work on records that are not public.
            var constructor = type.getDeclaredConstructor(types);
            constructor.setAccessible(true);
            return constructor.newInstance(values);
        }
        throw new IllegalArgumentException("No sample for " + type);
    }

    @SuppressWarnings("unchecked")
    static byte[] encode(StreamCodec<? super RegistryFriendlyByteBuf, Object> codec, Object payload) {
        // Each call writes into a new buffer and returns its written bytes.
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(HolderLookup.Provider.STATIC);
        codec.encode(buf, payload);
        return buf.toByteArray();
    }

    @Test
    @SuppressWarnings("unchecked")
    void everyPayloadRoundTripsThroughItsCodecToItsHandler() throws Exception {
        List<String> payloads = new ArrayList<>();
        try (var files = Files.list(Path.of("src/main/java/com/syneza/create_riftborne/network"))) {
            for (Path file : files.toList()) {
                Class<?> type = Class.forName("com.syneza.create_riftborne.network." + file.getFileName().toString().replace(".java", ""));
                if (!CustomPacketPayload.class.isAssignableFrom(type)) continue;
                payloads.add(type.getSimpleName());
                // `getField` finds only a public `STREAM_CODEC`, so a payload without one fails
                // here.
                var codec = (StreamCodec<? super RegistryFriendlyByteBuf, Object>) type.getField("STREAM_CODEC").get(null);
                CustomPacketPayload payload = (CustomPacketPayload) sample(type, type);
                byte[] bytes = encode(codec, payload);
                // The decoded value is encoded again and its bytes compared, rather than the
                // records themselves, so payloads holding arrays like `int[]` still compare equal.
                assertArrayEquals(bytes, encode(codec, codec.decode(new RegistryFriendlyByteBuf(bytes, HolderLookup.Provider.STATIC))), type.getSimpleName());
                try {
                    // A payload that is not serverbound throws `IllegalStateException` here and is
                    // sent to the player's client instead.
                    NetworkRegistry.sendToServer(payload);
                } catch (IllegalStateException notServerbound) {
                    NetworkRegistry.sendToClient(game.player, payload);
                }
            }
        }
        // The total is fixed, so adding or removing a payload class changes what this expects.
        assertEquals(43, payloads.size());
    }

    @Test
    void operatorCommandsAnswerFromTheStart() {
        // Run with no block in the player's sights, the fill command answers with the aiming hint.
        assertEquals(List.of("Not looking at a block. Aim at the A.P.E.X. Nexus block."), game.run("create_riftborne nexus fill"));
    }
}
