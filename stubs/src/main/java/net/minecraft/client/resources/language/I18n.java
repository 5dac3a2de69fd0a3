/* Stand-in for Minecraft's client I18n: translations from the loaded language map; with none loaded a key translates to itself. */
package net.minecraft.client.resources.language;

import java.util.HashMap;
import java.util.Map;

public final class I18n {
    private static final Map<String, String> LANGUAGE = new HashMap<>();

    private I18n() {}

    /** Loads translations (for instance from a mod's lang JSON), replacing existing keys. */
    public static void load(Map<String, String> translations) { LANGUAGE.putAll(translations); }

    public static String get(String key, Object... args) {
        String pattern = LANGUAGE.getOrDefault(key, key);
        try {
            return args.length == 0 ? pattern : String.format(pattern, args);
        } catch (java.util.IllegalFormatException e) {
            return pattern;
        }
    }

    public static boolean exists(String key) { return LANGUAGE.containsKey(key); }
}
