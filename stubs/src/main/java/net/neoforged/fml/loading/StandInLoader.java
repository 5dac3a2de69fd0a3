/*
 * Stand-in for FML's mod loading, the loader's part of the stand-in host. loadMods finds every
 * META-INF/neoforge.mods.toml on the classpath, orders the mods so that dependencies load first,
 * and for each mod builds its event bus (taking only IModBusEvent events) and ModContainer,
 * constructs its @Mod class(es) and registers its @EventBusSubscriber classes for the current side:
 * each static @SubscribeEvent method goes on the mod bus when its event implements IModBusEvent and
 * on NeoForge.EVENT_BUS otherwise, as NeoForge 21.1 splits them. Classes are found by reading the
 * class files of the classpath root that holds the toml with ASM, without loading them.
 * postModEvent and loadConfigs let the host fire the lifecycle and config events afterwards.
 */
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Consumer;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.toml.TomlParser;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.event.lifecycle.FMLConstructModEvent;
import net.neoforged.fml.event.lifecycle.ModLifecycleEvent;
import net.neoforged.fml.event.lifecycle.ParallelDispatchEvent;
import net.neoforged.fml.loading.moddiscovery.ModFile;
import net.neoforged.fml.loading.moddiscovery.ModFileInfo;
import net.neoforged.neoforge.common.NeoForge;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class StandInLoader {
    private static final Logger LOGGER = LoggerFactory.getLogger("StandInLoader");

    private static final String MOD_DESC = "Lnet/neoforged/fml/common/Mod;";
    private static final String SUBSCRIBER_DESC = "Lnet/neoforged/fml/common/EventBusSubscriber;";
    private static final String DIST_DESC = "Lnet/neoforged/api/distmarker/Dist;";

    private static List<ModContainer> mods;
    private static Dist loadedDist;
    private static final Set<ModConfig> loadedConfigs = Collections.newSetFromMap(new IdentityHashMap<>());

    private StandInLoader() {
    }

    // ------------------------------------------------------------------------------------------
    // Public API
    // ------------------------------------------------------------------------------------------

    /**
     * Loads every mod on the classpath for the given physical side and returns the containers in
     * load order. Sets FMLEnvironment.dist, fills ModList, constructs the @Mod classes, registers
     * the @EventBusSubscriber classes and fires FMLConstructModEvent on every mod bus. Loading
     * happens once per JVM: later calls return the same containers.
     */
    public static synchronized List<ModContainer> loadMods(Dist dist) {
        if (mods != null) {
            if (dist != loadedDist) {
                LOGGER.warn("Mods were already loaded for {}; ignoring the request for {}", loadedDist, dist);
            }
            return mods;
        }
        FMLEnvironment.dist = dist;
        loadedDist = dist;

        ClassLoader loader = classLoader();
        List<ModsToml.Found> files = ModsToml.discover(loader, ClassLoader.getSystemClassLoader());

        // Every mod is known (ModList.isLoaded) before any is constructed, as in FML.
        Map<String, ModsToml.DeclaredMod> declared = new LinkedHashMap<>();
        Map<String, ModFileInfo> fileOf = new HashMap<>();
        Map<ModFileInfo, ScanResult> scans = new IdentityHashMap<>();
        for (ModsToml.Found found : files) {
            List<String> ids = found.mods().stream().map(ModsToml.DeclaredMod::modId).toList();
            ModFileInfo info = new ModFileInfo(new ModFile(found.root()), ids, found.mixinConfigs(), found.license());
            for (ModsToml.DeclaredMod mod : found.mods()) {
                // A mod ID that is declared twice only logs a warning here, and the first
                // declaration wins. FML's loader reports duplicate mod IDs as a loading error
                // instead.
                if (declared.containsKey(mod.modId())) {
                    LOGGER.warn("Mod {} is declared again in {}; keeping the one in {}", mod.modId(), found.url(),
                            fileOf.get(mod.modId()).getFile().getFilePath());
                    continue;
                }
                declared.put(mod.modId(), mod);
                fileOf.put(mod.modId(), info);
                ModList.get().addDiscovered(mod.modId(), info);
            }
        }

        List<ModContainer> containers = new ArrayList<>();
        for (ModsToml.DeclaredMod mod : sortByDependencies(declared)) {
            ModFileInfo info = fileOf.get(mod.modId());
            ScanResult scan = scans.computeIfAbsent(info, i -> scan(i.getFile().getFilePath()));
            // Subscribers without a modid belong to the first mod of their file.
            boolean firstOfFile = info.getModIds().getFirst().equals(mod.modId());

            String modId = mod.modId();
            IEventBus bus = BusBuilder.builder()
                    .setExceptionHandler((b, event, listeners, index, error) -> LOGGER.error(
                            "Exception while posting {} to the bus of mod {}, in listener {}", event.getClass().getName(),
                            modId, index >= 0 && index < listeners.length ? listeners[index] : "?", error))
                    .markerType(IModBusEvent.class)
                    .checkTypesOnDispatch()
                    .build();
            ModContainer container = new ModContainer(mod.modId(), mod.version(), mod.displayName(), info, bus);
            ModList.get().addContainer(container);
            containers.add(container);

            List<ScannedClass> entryClasses = scan.modClasses().stream()
                    .filter(c -> mod.modId().equals(c.modId()))
                    .toList();
            if (entryClasses.isEmpty()) {
                LOGGER.warn("Mod {} has no @Mod class in {}", mod.modId(), info.getFile().getFilePath());
            }
            for (ScannedClass entry : entryClasses) {
                if (entry.dists().contains(dist)) {
                    construct(container, entry.className(), loader, dist);
                }
            }
            for (ScannedClass subscriber : scan.subscribers()) {
                boolean mine = mod.modId().equals(subscriber.modId())
                        || (subscriber.modId().isEmpty() && firstOfFile);
                if (mine && subscriber.dists().contains(dist)) {
                    registerSubscriber(container, load(subscriber.className(), loader));
                }
            }
            LOGGER.info("Loaded mod {} ({} entry class(es), {} subscriber class(es))", mod.modId(),
                    entryClasses.size(), scan.subscribers().stream().filter(s -> mod.modId().equals(s.modId())).count());
        }
        mods = Collections.unmodifiableList(containers);
        SCANS.addAll(scans.values());

        postModEvent(new FMLConstructModEvent());
        return mods;
    }

    /** The loaded containers in load order (empty before loadMods). */
    public static synchronized List<ModContainer> getMods() {
        return mods == null ? List.of() : mods;
    }

    public static synchronized boolean isLoaded() {
        return mods != null;
    }

    /** The side given to loadMods, or null before. */
    public static synchronized Dist getDist() {
        return loadedDist;
    }

    public static Optional<ModContainer> getMod(String modId) {
        return getMods().stream().filter(c -> c.getModId().equals(modId)).findFirst();
    }

    /** The event bus of a loaded mod. */
    public static IEventBus getModBus(String modId) {
        return getMod(modId).orElseThrow(() -> new IllegalArgumentException("No loaded mod " + modId)).getEventBus();
    }

    /**
     * Posts one event to every mod's bus, in load order. A lifecycle event gets each mod's
     * container before it reaches that mod's bus; work enqueued through enqueueWork runs once the
     * event has reached every bus. The event must implement IModBusEvent.
     */
    public static <T extends Event> T postModEvent(T event) {
        for (ModContainer container : getMods()) {
            if (event instanceof ModLifecycleEvent lifecycle) {
                lifecycle.setContainer(container);
            }
            container.getEventBus().post(event);
        }
        if (event instanceof ParallelDispatchEvent parallel) {
            parallel.runEnqueuedWork();
        }
        return event;
    }

    /**
     * Loads every registered config that is not loaded yet, in load order: reads
     * {@code <configdir>/<fileName>} when it exists (values it lacks keep their defaults), hands
     * the values to the spec, then fires ModConfigEvent.Loading on the mod's bus. CLIENT configs
     * are skipped on a dedicated server.
     */
    public static synchronized void loadConfigs() {
        for (ModContainer container : getMods()) {
            for (ModConfig config : container.getConfigs()) {
                if (loadedConfigs.contains(config) || !appliesToSide(config)) {
                    continue;
                }
                config.getSpec().acceptConfig(readConfigFile(config));
                loadedConfigs.add(config);
                container.getEventBus().post(new ModConfigEvent.Loading(config));
            }
        }
    }

    /** Reads every loaded config's file again and fires ModConfigEvent.Reloading for each. */
    public static synchronized void reloadConfigs() {
        // Configs are read again only when this method is called. FML instead watches the config
        // files and reloads one when it changes on disk.
        for (ModContainer container : getMods()) {
            for (ModConfig config : container.getConfigs()) {
                if (loadedConfigs.contains(config)) {
                    config.getSpec().acceptConfig(readConfigFile(config));
                    container.getEventBus().post(new ModConfigEvent.Reloading(config));
                }
            }
        }
    }

    // ------------------------------------------------------------------------------------------
    // Ordering
    // ------------------------------------------------------------------------------------------

    /** Topological order: a mod's dependencies first; ties keep discovery order. */
    private static List<ModsToml.DeclaredMod> sortByDependencies(Map<String, ModsToml.DeclaredMod> declared) {
        Map<String, Set<String>> before = new LinkedHashMap<>(); // mod -> mods that must load before it
        for (String id : declared.keySet()) {
            before.put(id, new LinkedHashSet<>());
        }
        for (ModsToml.DeclaredMod mod : declared.values()) {
            for (ModsToml.Dependency dep : mod.dependencies()) {
                // Dependencies on mods that were not discovered are skipped here, whether they are
                // mandatory or not, and version ranges are never compared. FML reports a missing
                // mandatory dependency or an unmatched version range as a loading error.
                if (!declared.containsKey(dep.modId()) || dep.modId().equals(mod.modId())) {
                    continue; // minecraft, neoforge and the stand-in mods are not loaded as mods
                }
                if (dep.loadsBefore()) {
                    before.get(mod.modId()).add(dep.modId());
                } else {
                    before.get(dep.modId()).add(mod.modId());
                }
            }
        }
        List<ModsToml.DeclaredMod> order = new ArrayList<>();
        Set<String> done = new LinkedHashSet<>();
        while (done.size() < declared.size()) {
            String next = null;
            for (Map.Entry<String, Set<String>> e : before.entrySet()) {
                if (!done.contains(e.getKey()) && done.containsAll(e.getValue())) {
                    next = e.getKey();
                    break;
                }
            }
            // A dependency cycle only logs a warning here, and the remaining mods load in
            // discovery order. FML's mod sorter reports a cycle as a loading error instead.
            if (next == null) {
                List<String> rest = before.keySet().stream().filter(id -> !done.contains(id)).toList();
                LOGGER.warn("Dependency cycle between mods {}; loading them in discovery order", rest);
                for (String id : rest) {
                    done.add(id);
                    order.add(declared.get(id));
                }
                break;
            }
            done.add(next);
            order.add(declared.get(next));
        }
        return order;
    }

    // ------------------------------------------------------------------------------------------
    // Class scanning (ASM, no class loading)
    // ------------------------------------------------------------------------------------------

    private record ScannedClass(String className, String modId, Set<Dist> dists) {
    }

    private record ScanResult(List<ScannedClass> modClasses, List<ScannedClass> subscribers, Map<String, List<String>> byAnnotation) {
    }

    private static final List<ScanResult> SCANS = new ArrayList<>();

    /** The classes of the loaded mods that carry the annotation, as a mod's scan data would list them. */
    public static synchronized List<Class<?>> findAnnotated(Class<? extends java.lang.annotation.Annotation> annotation) {
        String desc = Type.getDescriptor(annotation);
        List<Class<?>> out = new ArrayList<>();
        for (ScanResult scan : SCANS) for (String name : scan.byAnnotation().getOrDefault(desc, List.of())) out.add(load(name, classLoader()));
        return out;
    }

    private static ScanResult scan(Path root) {
        Map<String, byte[]> classes = new TreeMap<>();
        try {
            if (Files.isDirectory(root)) {
                try (Stream<Path> walk = Files.walk(root)) {
                    for (Path p : (Iterable<Path>) walk::iterator) {
                        String rel = root.relativize(p).toString().replace('\\', '/');
                        if (isScannable(rel) && Files.isRegularFile(p)) {
                            classes.put(rel, Files.readAllBytes(p));
                        }
                    }
                }
            } else {
                try (JarFile jar = new JarFile(root.toFile())) {
                    for (JarEntry entry : Collections.list(jar.entries())) {
                        if (!entry.isDirectory() && isScannable(entry.getName())) {
                            try (InputStream in = jar.getInputStream(entry)) {
                                classes.put(entry.getName(), in.readAllBytes());
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot scan " + root, e);
        }
        List<ScannedClass> modClasses = new ArrayList<>();
        List<ScannedClass> subscribers = new ArrayList<>();
        Map<String, List<String>> byAnnotation = new HashMap<>();
        for (Map.Entry<String, byte[]> e : classes.entrySet()) {
            AnnotationScanner scanner = new AnnotationScanner();
            try {
                new ClassReader(e.getValue()).accept(scanner,
                        ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
            } catch (RuntimeException ex) {
                LOGGER.warn("Cannot read class file {} in {}: {}", e.getKey(), root, ex.toString());
                continue;
            }
            if (scanner.modId != null) {
                modClasses.add(new ScannedClass(scanner.className, scanner.modId, scanner.modDists));
            }
            if (scanner.subscriber) {
                subscribers.add(new ScannedClass(scanner.className, scanner.subscriberModId, scanner.subscriberDists));
            }
            for (String desc : scanner.annotations) byAnnotation.computeIfAbsent(desc, d -> new ArrayList<>()).add(scanner.className);
        }
        return new ScanResult(modClasses, subscribers, byAnnotation);
    }

    private static boolean isScannable(String relativePath) {
        return relativePath.endsWith(".class")
                && !relativePath.startsWith("META-INF/")
                && !relativePath.endsWith("module-info.class")
                && !relativePath.endsWith("package-info.class");
    }

    private static final class AnnotationScanner extends ClassVisitor {
        String className;
        String modId;
        Set<Dist> modDists = EnumSet.allOf(Dist.class);
        boolean subscriber;
        final List<String> annotations = new ArrayList<>();
        String subscriberModId = "";
        Set<Dist> subscriberDists = EnumSet.allOf(Dist.class);

        AnnotationScanner() {
            super(Opcodes.ASM9);
        }

        @Override
        public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
            className = Type.getObjectType(name).getClassName();
        }

        @Override
        public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
            annotations.add(descriptor);
            if (MOD_DESC.equals(descriptor)) {
                return new AnnotationVisitor(Opcodes.ASM9) {
                    @Override
                    public void visit(String name, Object value) {
                        if ("value".equals(name)) {
                            modId = (String) value;
                        }
                    }

                    @Override
                    public AnnotationVisitor visitArray(String name) {
                        return "dist".equals(name) ? distCollector(d -> modDists = d) : null;
                    }
                };
            }
            if (SUBSCRIBER_DESC.equals(descriptor)) {
                subscriber = true;
                return new AnnotationVisitor(Opcodes.ASM9) {
                    @Override
                    public void visit(String name, Object value) {
                        if ("modid".equals(name)) {
                            subscriberModId = (String) value;
                        }
                    }

                    @Override
                    public AnnotationVisitor visitArray(String name) {
                        return "value".equals(name) ? distCollector(d -> subscriberDists = d) : null;
                    }
                };
            }
            return null;
        }

        private static AnnotationVisitor distCollector(Consumer<Set<Dist>> sink) {
            Set<Dist> dists = EnumSet.noneOf(Dist.class);
            return new AnnotationVisitor(Opcodes.ASM9) {
                @Override
                public void visitEnum(String name, String descriptor, String value) {
                    if (DIST_DESC.equals(descriptor)) {
                        dists.add(Dist.valueOf(value));
                    }
                }

                @Override
                public void visitEnd() {
                    sink.accept(dists);
                }
            };
        }
    }

    // ------------------------------------------------------------------------------------------
    // Construction and subscribers
    // ------------------------------------------------------------------------------------------

    private static ClassLoader classLoader() {
        ClassLoader context = Thread.currentThread().getContextClassLoader();
        return context != null ? context : StandInLoader.class.getClassLoader();
    }

    private static Class<?> load(String className, ClassLoader loader) {
        try {
            return Class.forName(className, true, loader);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("Cannot load " + className, e);
        }
    }

    private static void construct(ModContainer container, String className, ClassLoader loader, Dist dist) {
        Class<?> modClass = load(className, loader);
        Constructor<?> chosen = null;
        for (Constructor<?> c : modClass.getConstructors()) {
            boolean usable = Arrays.stream(c.getParameterTypes())
                    .allMatch(t -> t == IEventBus.class || t == ModContainer.class || t == Dist.class);
            if (usable && (chosen == null || c.getParameterCount() > chosen.getParameterCount())) {
                chosen = c;
            }
        }
        if (chosen == null) {
            throw new IllegalStateException("@Mod class " + className + " of " + container.getModId()
                    + " has no public constructor taking only IEventBus, ModContainer and Dist");
        }
        Object[] args = new Object[chosen.getParameterCount()];
        Class<?>[] types = chosen.getParameterTypes();
        for (int i = 0; i < types.length; i++) {
            args[i] = types[i] == IEventBus.class ? container.getEventBus()
                    : types[i] == ModContainer.class ? container
                    : dist;
        }
        try {
            container.addModInstance(chosen.newInstance(args));
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Failed to construct mod " + container.getModId() + " (" + className + ")",
                    e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Failed to construct mod " + container.getModId() + " (" + className + ")", e);
        }
    }

    /** Registers every static @SubscribeEvent method of the class on the bus its event type belongs to. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void registerSubscriber(ModContainer container, Class<?> subscriberClass) {
        Method[] methods = subscriberClass.getDeclaredMethods();
        Arrays.sort(methods, Comparator.comparing(Method::getName).thenComparing(Method::toGenericString));
        int count = 0;
        for (Method method : methods) {
            SubscribeEvent annotation = method.getAnnotation(SubscribeEvent.class);
            if (annotation == null) {
                continue;
            }
            if (!Modifier.isStatic(method.getModifiers())) {
                throw new IllegalArgumentException("@SubscribeEvent method " + method
                        + " must be static, because its class is an @EventBusSubscriber");
            }
            Class<?>[] params = method.getParameterTypes();
            if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                throw new IllegalArgumentException("@SubscribeEvent method " + method
                        + " must take exactly one parameter, a subtype of Event");
            }
            Class<? extends Event> eventType = (Class<? extends Event>) params[0];
            IEventBus bus = IModBusEvent.class.isAssignableFrom(eventType) ? container.getEventBus() : NeoForge.EVENT_BUS;
            MethodHandle handle;
            try {
                method.setAccessible(true);
                handle = MethodHandles.lookup().unreflect(method)
                        .asType(MethodType.methodType(void.class, Event.class));
            } catch (IllegalAccessException | RuntimeException e) {
                throw new IllegalStateException("Cannot access " + method, e);
            }
            bus.addListener(annotation.priority(), annotation.receiveCanceled(), (Class) eventType,
                    new SubscriberListener(handle, method.getDeclaringClass().getName() + "." + method.getName()));
            count++;
        }
        if (count == 0) {
            LOGGER.warn("@EventBusSubscriber {} has no @SubscribeEvent method", subscriberClass.getName());
        }
    }

    /** Calls one static @SubscribeEvent method. */
    private record SubscriberListener(MethodHandle handle, String name) implements Consumer<Event> {
        @Override
        public void accept(Event event) {
            try {
                handle.invokeExact(event);
            } catch (Throwable t) {
                throw StandInLoader.<RuntimeException>sneakyThrow(t);
            }
        }

        @Override
        public String toString() {
            return name;
        }
    }

    @SuppressWarnings("unchecked")
    private static <E extends Throwable> E sneakyThrow(Throwable t) throws E {
        throw (E) t;
    }

    // ------------------------------------------------------------------------------------------
    // Configs
    // ------------------------------------------------------------------------------------------

    private static boolean appliesToSide(ModConfig config) {
        return config.getType() != ModConfig.Type.CLIENT || loadedDist != Dist.DEDICATED_SERVER;
    }

    private static UnmodifiableConfig readConfigFile(ModConfig config) {
        Path path = config.getFullPath();
        if (Files.isRegularFile(path)) {
            try (Reader reader = new InputStreamReader(Files.newInputStream(path), StandardCharsets.UTF_8)) {
                return new TomlParser().parse(reader);
            } catch (Exception e) {
                LOGGER.warn("Cannot read config file {}, using the defaults: {}", path, e.toString());
            }
        }
        // When the file is missing or cannot be parsed, the spec gets an empty in-memory config,
        // so it keeps its defaults, and no file is written to disk. FML instead creates a missing
        // config file filled with its default values.
        return Config.inMemory();
    }
}
