package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Keeps the app's locale: setLocale chooses it (at start-up), wrapContext gives each activity a base
 * context whose resources follow it.
 */
public class LocaleUtils {
    private static Locale locale = null;

    /**
     * Makes the locale the default one and updates the context's resource configuration with it.
     */
    public static void setLocale(Context context, Locale newLocale) {
        locale = newLocale;
        Locale.setDefault(newLocale);
        Resources resources = context.getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(newLocale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /**
     * Returns a context whose configuration carries the chosen locale (the default one while
     * setLocale has not run).
     */
    public static Context wrapContext(Context context) {
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale != null ? locale : Locale.getDefault());
        return context.createConfigurationContext(config);
    }
}
