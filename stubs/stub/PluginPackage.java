package stub;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the plug-in package, which can't be had here: a plug.zip with an apk and a
 * plugin.meta that is not signed (so its install ends at status 206), and the host APK whose
 * assets ship it.
 */
public class PluginPackage {

    public static File unsigned(File dir) throws Exception {
        return zip(new File(dir, "plug.zip"), "plugin.apk", "classes", "plugin.meta", "not signed");
    }

    /** A host APK whose assets hold the package as plug.zip. */
    public static File hostApk(File pkg) throws Exception {
        String bytes = new String(Files.readAllBytes(pkg.toPath()), "ISO-8859-1");
        return zip(new File(pkg.getParentFile(), "host.apk"), "assets/plug.zip", bytes);
    }

    /** A zip of name and content pairs; each content's chars are its bytes. */
    public static File zip(File file, String... entries) throws Exception {
        file.getParentFile().mkdirs();
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
        for (int i = 0; i < entries.length; i += 2) {
            out.putNextEntry(new ZipEntry(entries[i]));
            out.write(entries[i + 1].getBytes("ISO-8859-1"));
        }
        out.close();
        return file;
    }
}
