/*
 * Logging helpers with empty bodies, so every message is dropped; logFormatted still runs
 * String.format with Locale.US, which throws on a bad format.
 */
package unnamed;

import java.util.Locale;

public class Log2 {
    public static void logInfo(String tag, String message) {
    }

    public static void logDebug(String tag, String message) {
    }

    public static void logError(String tag, String message) {
    }

    public static void logFormatted(String tag, String format, Object... args) {
        String message = String.format(Locale.US, format, args);
    }
}
