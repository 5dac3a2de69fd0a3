/*
 * Part of the stand-in mod loader: sponge-mixin's log output, printed to standard error. WARN and
 * worse are shown by default; the system property standin.mixin.log (for example INFO or DEBUG)
 * lowers the threshold.
 */
package net.neoforged.fml.loading.mixin;

import java.io.PrintStream;
import java.util.Locale;

import org.spongepowered.asm.logging.Level;
import org.spongepowered.asm.logging.LoggerAdapterAbstract;

public class StandInMixinLogger extends LoggerAdapterAbstract {
    private static final Level THRESHOLD = threshold();

    public StandInMixinLogger(String name) {
        super(name);
    }

    private static Level threshold() {
        try {
            return Level.valueOf(System.getProperty("standin.mixin.log", "WARN").toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return Level.WARN;
        }
    }

    private static boolean enabled(Level level) {
        // Level is declared from FATAL (most severe) to TRACE.
        return level.ordinal() <= THRESHOLD.ordinal();
    }

    @Override
    public String getType() {
        return "StandIn stderr logger";
    }

    @Override
    public void catching(Level level, Throwable t) {
        log(level, "Catching " + t, t);
    }

    @Override
    public void log(Level level, String message, Object... params) {
        if (!enabled(level)) {
            return;
        }
        Throwable thrown = null;
        if (params != null && params.length > 0 && params[params.length - 1] instanceof Throwable t) {
            thrown = t;
        }
        print(level, format(message, params), thrown);
    }

    @Override
    public void log(Level level, String message, Throwable t) {
        if (enabled(level)) {
            print(level, message, t);
        }
    }

    /**
     * This logs at WARN, while log4j's throwing(T) logs at ERROR.
     */
    @Override
    public <T extends Throwable> T throwing(T t) {
        log(Level.WARN, "Throwing " + t, t);
        return t;
    }

    private void print(Level level, String message, Throwable t) {
        PrintStream out = System.err;
        synchronized (out) {
            out.println("[mixin/" + level + "] [" + getId() + "] " + message);
            if (t != null) {
                t.printStackTrace(out);
            }
        }
    }

    /** Fills {} placeholders in order, as log4j does. */
    static String format(String message, Object[] params) {
        // Unlike log4j, a backslash before {} does not escape it, so "\{}" is filled as well;
        // placeholders left over once the parameters run out stay as literal {}.
        if (message == null || params == null || params.length == 0) {
            return String.valueOf(message);
        }
        StringBuilder sb = new StringBuilder();
        int from = 0;
        int index = 0;
        while (true) {
            int at = message.indexOf("{}", from);
            if (at < 0 || index >= params.length) {
                break;
            }
            sb.append(message, from, at).append(params[index++]);
            from = at + 2;
        }
        sb.append(message, from, message.length());
        return sb.toString();
    }
}
