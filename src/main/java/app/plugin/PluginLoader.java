package app.plugin;

import android.app.Application;
import android.content.Context;

import com.dalralia.plug.tools.FieldReflector;
import com.dalralia.plug.utils.Constants;

import java.lang.reflect.Method;

/**
 * Runs the installed plug-in in the SDK process: its class loader serves the host's package, and
 * its application takes the host application's place.
 */
public class PluginLoader {
    /** The class loader of plug.jar, built by BasePlugin.initClassLoader. */
    static ClassLoader classLoader;

    /**
     * Makes the plug-in class loader the class loader of the base context's package.
     */
    public static void hookPluginContext(Application application, Context base) {
        // Without an installed plug-in, the host's own class loader stays in place.
        if (!PluginUtils.isPluginInstalled(base)) {
            return;
        }
        // initClassLoader sets classLoader, so it is built only once.
        if (classLoader == null) {
            PluginFactory.createPlugin(PluginUtils.IREADER_PLUGIN).initClassLoader(base);
        }
        // This relies on the platform's private field names. Every class later loaded for the host
        // package comes from plug.jar.
        Object packageInfo = FieldReflector.getFieldValue(base, "mPackageInfo");
        FieldReflector.setFieldValue(packageInfo, "mClassLoader", classLoader);
    }

    /**
     * Puts the plug-in's application, attached to the host's base context, in the host
     * application's place and starts it.
     */
    public static void replaceApplication(Application application) throws Exception {
        // This needs the class loader that hookPluginContext built. Without it, nothing is
        // replaced.
        if (!PluginUtils.isPluginInstalled(application) || classLoader == null) {
            return;
        }
        Context base = application.getBaseContext();
        Application plugApp = (Application) classLoader.loadClass(Constants.PACKAGE_NAME_APPLICATION)
                .newInstance();
        // attach is hidden. Calling it gives the plug-in's application the host's base context, as
        // the platform does before onCreate.
        Method attach = Application.class.getDeclaredMethod("attach", Context.class);
        attach.setAccessible(true);
        attach.invoke(plugApp, base);
        Object packageInfo = FieldReflector.getFieldValue(base, "mPackageInfo");
        // Both the package's application and the thread's initial application are replaced, so
        // either lookup finds the plug-in's. onCreate runs only once both are in place.
        FieldReflector.setFieldValue(packageInfo, "mApplication", plugApp);
        Object activityThread = FieldReflector.getFieldValue(packageInfo, "mActivityThread");
        FieldReflector.setFieldValue(activityThread, "mInitialApplication", plugApp);
        plugApp.onCreate();
    }
}
