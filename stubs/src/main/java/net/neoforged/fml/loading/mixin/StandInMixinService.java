/*
 * Part of the stand-in mod loader: the sponge-mixin service that runs mixin outside any launcher,
 * inside the JVM of the stand-in host, driven by MixinAgent. Classes come from the system class
 * loader: bytecode is read as .class resources and parsed with ASM, classes are found with
 * Class.forName. The side is CLIENT (the integrated game runs both sides in one JVM) unless the
 * system property standin.mixin.side says SERVER.
 */
package net.neoforged.fml.loading.mixin;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.logging.ILogger;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.IMixinInternal;
import org.spongepowered.asm.service.IMixinService;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.util.ReEntranceLock;

public class StandInMixinService implements IMixinService, IClassProvider, IClassBytecodeProvider, IClassTracker {
    private static volatile IMixinTransformerFactory transformerFactory;
    private static volatile IMixinTransformer transformer;

    /** Binary names (dotted) of the classes the app class loader has loaded, as the agent saw them. */
    private static final Set<String> loadedClasses = ConcurrentHashMap.newKeySet();
    private static final Set<String> invalidClasses = ConcurrentHashMap.newKeySet();

    private final ReEntranceLock lock = new ReEntranceLock(1);
    private final Map<String, ILogger> loggers = new ConcurrentHashMap<>();

    /** The mixin transformer, created on first use from the factory mixin offered to the service. */
    public static synchronized IMixinTransformer getTransformer() {
        if (transformer == null) {
            if (transformerFactory == null) {
                throw new IllegalStateException("Mixin has not offered a transformer factory; was MixinBootstrap.init() called?");
            }
            transformer = transformerFactory.createTransformer();
        }
        return transformer;
    }

    /** Called by the agent for every class the app class loader loads. */
    public static void markLoaded(String binaryName) {
        loadedClasses.add(binaryName);
    }

    public static boolean isInvalid(String binaryName) {
        return invalidClasses.contains(binaryName);
    }

    static ClassLoader loader() {
        return ClassLoader.getSystemClassLoader();
    }

    // -- IMixinService -----------------------------------------------------------------------

    @Override
    public String getName() {
        return "StandIn/Agent";
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public void prepare() {
    }

    @Override
    public MixinEnvironment.Phase getInitialPhase() {
        return MixinEnvironment.Phase.PREINIT;
    }

    @Override
    public void offer(IMixinInternal internal) {
        if (internal instanceof IMixinTransformerFactory factory) {
            transformerFactory = factory;
        }
    }

    @Override
    public void init() {
    }

    @Override
    public void beginPhase() {
    }

    @Override
    public void checkEnv(Object bootSource) {
    }

    @Override
    public ReEntranceLock getReEntranceLock() {
        return lock;
    }

    @Override
    public IClassProvider getClassProvider() {
        return this;
    }

    @Override
    public IClassBytecodeProvider getBytecodeProvider() {
        return this;
    }

    @Override
    public ITransformerProvider getTransformerProvider() {
        return null;
    }

    @Override
    public IClassTracker getClassTracker() {
        return this;
    }

    @Override
    public IMixinAuditTrail getAuditTrail() {
        return null;
    }

    @Override
    public Collection<String> getPlatformAgents() {
        return List.of("org.spongepowered.asm.launch.platform.MixinPlatformAgentDefault");
    }

    @Override
    public IContainerHandle getPrimaryContainer() {
        return new ContainerHandleVirtual(getName());
    }

    @Override
    public Collection<IContainerHandle> getMixinContainers() {
        return List.of();
    }

    @Override
    public InputStream getResourceAsStream(String name) {
        return loader().getResourceAsStream(name);
    }

    @Override
    public String getSideName() {
        String side = System.getProperty("standin.mixin.side", "CLIENT");
        return side.equalsIgnoreCase("SERVER") || side.equalsIgnoreCase("DEDICATED_SERVER") ? "SERVER" : "CLIENT";
    }

    @Override
    public MixinEnvironment.CompatibilityLevel getMinCompatibilityLevel() {
        return MixinEnvironment.CompatibilityLevel.JAVA_8;
    }

    @Override
    public MixinEnvironment.CompatibilityLevel getMaxCompatibilityLevel() {
        // The newest level this mixin knows (JAVA_25 in 0.16.5): the mods are compiled for Java 21.
        MixinEnvironment.CompatibilityLevel[] levels = MixinEnvironment.CompatibilityLevel.values();
        return levels[levels.length - 1];
    }

    @Override
    public ILogger getLogger(String name) {
        return loggers.computeIfAbsent(name, StandInMixinLogger::new);
    }

    // -- IClassProvider ----------------------------------------------------------------------

    @Override
    @Deprecated
    public URL[] getClassPath() {
        return new URL[0];
    }

    @Override
    public Class<?> findClass(String name) throws ClassNotFoundException {
        return Class.forName(name.replace('/', '.'), true, loader());
    }

    @Override
    public Class<?> findClass(String name, boolean initialize) throws ClassNotFoundException {
        return Class.forName(name.replace('/', '.'), initialize, loader());
    }

    @Override
    public Class<?> findAgentClass(String name, boolean initialize) throws ClassNotFoundException {
        return Class.forName(name.replace('/', '.'), initialize, StandInMixinService.class.getClassLoader());
    }

    // -- IClassBytecodeProvider --------------------------------------------------------------

    @Override
    public ClassNode getClassNode(String name) throws ClassNotFoundException, IOException {
        return getClassNode(name, true);
    }

    @Override
    public ClassNode getClassNode(String name, boolean runTransformers) throws ClassNotFoundException, IOException {
        return getClassNode(name, runTransformers, 0);
    }

    @Override
    public ClassNode getClassNode(String name, boolean runTransformers, int readerFlags)
            throws ClassNotFoundException, IOException {
        // runTransformers is ignored here, so the node is always parsed from the untransformed
        // .class resource, while the mixin interface lets a service run its other transformers on
        // the bytes first; readerFlags still reaches ClassReader.accept.
        String resource = name.replace('.', '/') + ".class";
        byte[] bytes;
        try (InputStream in = loader().getResourceAsStream(resource)) {
            if (in == null) {
                throw new ClassNotFoundException(name.replace('/', '.'));
            }
            bytes = in.readAllBytes();
        }
        ClassNode node = new ClassNode();
        new ClassReader(bytes).accept(node, readerFlags);
        return node;
    }

    // -- IClassTracker -----------------------------------------------------------------------

    @Override
    public void registerInvalidClass(String className) {
        invalidClasses.add(className.replace('/', '.'));
    }

    @Override
    public boolean isClassLoaded(String className) {
        return loadedClasses.contains(className.replace('/', '.'));
    }

    @Override
    public String getClassRestrictions(String className) {
        return "";
    }
}
