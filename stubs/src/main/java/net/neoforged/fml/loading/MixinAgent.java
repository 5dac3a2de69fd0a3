/*
 * Part of the stand-in mod loader: the Java agent (-javaagent:stubs/target/stubs.jar) that applies
 * the mods' mixins before their target classes load. premain boots sponge-mixin with
 * StandInMixinService, adds every mixin config listed under [[mixins]] in the
 * META-INF/neoforge.mods.toml files on the classpath, moves mixin to its DEFAULT phase, starts
 * MixinExtras, and installs a ClassFileTransformer that hands each class of the application class
 * loader to mixin. A failure to apply a mixin is printed to standard error and kept in getErrors().
 */
package net.neoforged.fml.loading;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.security.ProtectionDomain;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import com.llamalad7.mixinextras.MixinExtrasBootstrap;

import net.neoforged.fml.loading.mixin.StandInMixinService;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.FabricUtil;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigSource;
import org.spongepowered.asm.mixin.transformer.Config;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class MixinAgent {
    /** Internal-name prefixes never handed to mixin: the JDK, mixin itself, ASM, this agent and big libraries. */
    private static final String[] EXCLUDED = {
            "java/", "javax/", "jdk/", "sun/", "com/sun/",
            "org/spongepowered/", "com/llamalad7/", "org/objectweb/",
            "net/neoforged/fml/loading/",
            "net/neoforged/bus/", "net/jodah/typetools/", "com/electronwill/nightconfig/",
            "org/slf4j/", "org/apache/logging/", "com/google/", "it/unimi/dsi/fastutil/",
            "org/junit/", "org/opentest4j/", "org/apiguardian/", "org/apache/maven/surefire/",
    };

    private static final List<Throwable> errors = new CopyOnWriteArrayList<>();
    private static volatile boolean active;
    private static volatile List<String> configs = List.of();

    private MixinAgent() {
    }

    public static void premain(String args, Instrumentation instrumentation) {
        try {
            start(instrumentation);
        } catch (Throwable t) {
            // Without mixins the mods would run wrongly: stop the JVM with the cause.
            System.err.println("[MixinAgent] Could not start mixin: " + t);
            t.printStackTrace();
            if (t instanceof RuntimeException r) {
                throw r;
            }
            if (t instanceof Error e) {
                throw e;
            }
            throw new IllegalStateException(t);
        }
    }

    /** True once the agent has installed its transformer. */
    public static boolean isActive() {
        return active;
    }

    /** The mixin configs the agent added, in order. */
    public static List<String> getConfigs() {
        return configs;
    }

    /** Every error raised while transforming a class, in order. */
    public static List<Throwable> getErrors() {
        return Collections.unmodifiableList(errors);
    }

    private static void start(Instrumentation instrumentation) throws ReflectiveOperationException {
        quietLog4j();
        MixinBootstrap.init();

        Map<String, String> modOfConfig = new LinkedHashMap<>();
        for (ModsToml.Found file : ModsToml.discover(ClassLoader.getSystemClassLoader())) {
            String modId = file.mods().isEmpty() ? "unknown" : file.mods().getFirst().modId();
            ConfigSource source = new ConfigSource(modId, modId + " (" + file.root() + ")");
            for (String config : file.mixinConfigs()) {
                if (modOfConfig.putIfAbsent(config, modId) == null) {
                    Mixins.addConfiguration(config, source);
                }
            }
        }
        // Lets mixin name the mod in its messages ("... from mod dimensional_sable").
        for (Config config : Mixins.getConfigs()) {
            String modId = modOfConfig.get(config.getName());
            if (modId != null && !config.getConfig().hasDecoration(FabricUtil.KEY_MOD_ID)) {
                config.getConfig().decorate(FabricUtil.KEY_MOD_ID, modId);
            }
        }
        configs = List.copyOf(modOfConfig.keySet());

        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);

        // MixinExtras registers itself with the active transformer, so that comes first.
        IMixinTransformer transformer = StandInMixinService.getTransformer();
        MixinExtrasBootstrap.init();

        for (Class<?> c : instrumentation.getAllLoadedClasses()) {
            StandInMixinService.markLoaded(c.getName());
        }
        instrumentation.addTransformer(new Transformer(transformer), false);
        active = true;
        if (Boolean.getBoolean("standin.mixin.verbose")) {
            System.err.println("[MixinAgent] Mixin " + MixinBootstrap.VERSION + " ready, configs " + configs);
        }
    }

    /**
     * The real event bus logs through log4j-api; without log4j-core on the classpath log4j prints a
     * "could not find a logging implementation" error on first use. Its simple logger (errors to
     * standard error) is chosen up front instead, unless something else was configured.
     */
    private static void quietLog4j() {
        ClassLoader app = ClassLoader.getSystemClassLoader();
        if (System.getProperty("log4j2.loggerContextFactory") == null
                && app.getResource("org/apache/logging/log4j/core/LoggerContext.class") == null
                && app.getResource("org/apache/logging/log4j/simple/SimpleLoggerContextFactory.class") != null) {
            System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        }
    }

    /** Names the mod(s) a mixin config comes from in mixin's messages. */
    private record ConfigSource(String getId, String getDescription) implements IMixinConfigSource {
    }

    private static final class Transformer implements ClassFileTransformer {
        private final IMixinTransformer transformer;
        private final Map<ClassLoader, Boolean> acceptedLoaders = new ConcurrentHashMap<>();

        Transformer(IMixinTransformer transformer) {
            this.transformer = transformer;
        }

        @Override
        public byte[] transform(ClassLoader loader, String className, Class<?> classBeingRedefined,
                ProtectionDomain protectionDomain, byte[] classfileBuffer) {
            if (className == null || classBeingRedefined != null || loader == null
                    || !acceptedLoaders.computeIfAbsent(loader, Transformer::accepts)) {
                return null;
            }
            String name = className.replace('/', '.');
            StandInMixinService.markLoaded(name);
            for (String prefix : EXCLUDED) {
                if (className.startsWith(prefix)) {
                    return null;
                }
            }
            try {
                byte[] result = transformer.transformClassBytes(name, name, classfileBuffer);
                return result == classfileBuffer ? null : result;
            } catch (Throwable t) {
                // The JVM ignores what a ClassFileTransformer throws, so report it here.
                errors.add(t);
                synchronized (System.err) {
                    System.err.println("[MixinAgent] Failed to apply mixins to " + name + ": " + t);
                    t.printStackTrace();
                }
                return null;
            }
        }

        /** The application class loader, or a loader that delegates to it. */
        private static boolean accepts(ClassLoader loader) {
            ClassLoader app = ClassLoader.getSystemClassLoader();
            for (ClassLoader l = loader; l != null; l = l.getParent()) {
                if (l == app) {
                    return true;
                }
            }
            return false;
        }
    }
}
