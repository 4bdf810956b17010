/*
 * Prepares the Android inputs of the build before compiling. It jetifies one AAR once, unpacks
 * every AAR from the main and test folders, and copies their jar classes into the matching class
 * folder. It then runs aapt over the app's resources plus every library res folder to make R
 * sources and a resource package. Last, it writes the properties file that points Robolectric at
 * that package. main fills two lists in its loop, res folders and manifest packages, and the aapt
 * command is built from them afterwards, so the loop must finish first. The helpers each work on
 * one file or folder and keep no state.
 */
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step run by Maven (antrun) before compiling: the Android parts that Maven has no plug-in for.
 * Jetifies the swipe library, unpacks every AAR, puts their classes on the class path, makes R for the
 * app and every library with Debian's aapt, writes the resource APK and tells Robolectric where it is.
 * Arguments: the project folder and its target folder.
 */
public class PrepareAndroid
{
    /**
     * Passed to aapt as -I, the base package that the app and library resources are linked
     * against.
     */
    private static final String FRAMEWORK_RES = "/usr/share/android-framework-res/framework-res.apk";
    private static final String APP_PACKAGE = "crop.computer.askey.askeymeshwifi";

    public static void main(String[] args) throws Exception
    {
        Path base = Path.of(args[0]);
        Path target = Path.of(args[1]);
        Path files = target.resolve("aar-files");
        Path aars = target.resolve("aar");

        Path swipeIn = files.resolve("jetify/swipelayout.aar");
        Path swipeOut = files.resolve("main/swipelayout-jetified.aar");
        // The jetified copy is made once and lands in the main folder, so the listing below
        // unpacks it like any other main AAR; deleting it forces a new transform on the next
        // build.
        if (!Files.exists(swipeOut))
        {
            Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(),
                    false, false, true, false, false, null)
                    .transform(Collections.singleton(new FileMapping(swipeIn.toFile(), swipeOut.toFile())), false);
        }

        // Filled in listing order, main before test and sorted by file name within each, which
        // fixes the order of the extra -S folders given to aapt.
        List<Path> resDirs = new ArrayList<>();
        // Library package names without duplicates, joined with colons for --extra-packages so
        // aapt also writes an R class for each library package.
        List<String> packages = new ArrayList<>();
        for (String scope : new String[] {"main", "test"})
        {
            // Main AAR classes go to classes and test AAR classes to test-classes, following the
            // Maven folder layout for each scope.
            Path classes = target.resolve(scope.equals("main") ? "classes" : "test-classes");
            try (Stream<Path> list = Files.list(files.resolve(scope)))
            {
                // Files.list gives no defined order, so sorting keeps the order the same from
                // build to build, for example a.aar before b.aar.
                for (Path aar : (Iterable<Path>) list.sorted()::iterator)
                {
                    // replace removes every ".aar" in the name, not only the suffix; for example
                    // swipelayout-jetified.aar becomes the folder swipelayout-jetified under aar.
                    String name = aar.getFileName().toString().replace(".aar", "");
                    Path dir = aars.resolve(name);
                    unzip(aar, dir);
                    for (Path jar : jarsOf(dir))
                    {
                        // All jars of a scope unpack into the same class folder with
                        // REPLACE_EXISTING, so a class found in two jars keeps the copy from the
                        // jar unpacked later.
                        unzip(jar, classes);
                    }
                    Path res = dir.resolve("res");
                    if (Files.isDirectory(res))
                    {
                        // fixIds rewrites the file in place before the folder is handed to aapt,
                        // so a second run finds the ids already rewritten and changes nothing.
                        fixIds(res.resolve("values/values.xml"));
                        resDirs.add(res);
                    }
                    // An AAR with no manifest, or with no package attribute in it, adds no
                    // package.
                    String pkg = packageOf(dir.resolve("AndroidManifest.xml"));
                    if (pkg != null && !packages.contains(pkg))
                    {
                        packages.add(pkg);
                    }
                }
            }
        }

        // aapt writes the R sources under this folder with -J, so it is created first.
        Path gen = target.resolve("generated-sources/r");
        Files.createDirectories(gen);
        // The resource package that aapt writes with -F; its path is written into the test config
        // below.
        Path apk = target.resolve("askeymeshwifi.ap_");
        Path manifest = base.resolve("src/main/AndroidManifest.xml");
        // -f overwrites earlier output and -m puts the R sources in package folders under gen; the
        // app's res folder is the first -S, so its resources take priority over the library
        // folders that follow.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "-J", gen.toString(),
                "-M", manifest.toString(), "-S", base.resolve("src/main/res").toString()));
        for (Path res : resDirs)
        {
            cmd.add("-S");
            cmd.add(res.toString());
        }
        Path assets = base.resolve("src/main/assets");
        if (Files.isDirectory(assets))
        {
            cmd.add("-A");
            cmd.add(assets.toString());
        }
        // --auto-add-overlay lets the later -S folders add resources that the app's folder lacks
        // instead of failing on them.
        cmd.addAll(List.of("--auto-add-overlay", "--extra-packages", String.join(":", packages),
                "-I", FRAMEWORK_RES, "-F", apk.toString()));
        // inheritIO sends aapt's output to the build log, and waitFor blocks until aapt ends.
        Process aapt = new ProcessBuilder(cmd).inheritIO().start();
        // Any non-zero exit stops the build before the test config is written.
        if (aapt.waitFor() != 0)
        {
            throw new IllegalStateException("aapt failed");
        }

        // Written under test-classes so it sits on the test class path, where Robolectric looks
        // for com/android/tools/test_config.properties.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_resource_apk=" + apk + "\n"
                + "android_merged_manifest=" + manifest + "\n"
                + "android_custom_package=" + APP_PACKAGE + "\n");
    }

    /**
     * Collects classes.jar first, then every .jar in libs in listing order; an AAR with neither
     * gives an empty list, and its unpack adds no classes.
     */
    private static List<Path> jarsOf(Path aar) throws IOException
    {
        List<Path> jars = new ArrayList<>();
        if (Files.exists(aar.resolve("classes.jar")))
        {
            jars.add(aar.resolve("classes.jar"));
        }
        if (Files.isDirectory(aar.resolve("libs")))
        {
            try (Stream<Path> libs = Files.list(aar.resolve("libs")))
            {
                libs.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add);
            }
        }
        return jars;
    }

    /** aapt v1 rejects {@code <id name="x"/>}, which some androidx libraries hold. */
    private static void fixIds(Path values) throws IOException
    {
        // A missing values file is skipped. The pattern only matches an id tag whose single
        // attribute is name: <id name="a"/> becomes <item type="id" name="a"/>, while a tag with
        // any other attribute stays as it is.
        if (Files.exists(values))
        {
            String xml = Files.readString(values, StandardCharsets.UTF_8);
            Files.writeString(values, xml.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>"),
                    StandardCharsets.UTF_8);
        }
    }

    private static String packageOf(Path manifest) throws IOException
    {
        if (!Files.exists(manifest))
        {
            return null;
        }
        // Takes the first package="..." anywhere in the file, so it relies on the manifest tag's
        // own attribute being the first match.
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest, StandardCharsets.UTF_8));
        return m.find() ? m.group(1) : null;
    }

    /**
     * Extracts each entry under into by its stored name, overwriting files that are already there.
     */
    private static void unzip(Path zip, Path into) throws IOException
    {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip)))
        {
            for (ZipEntry e; (e = in.getNextEntry()) != null; )
            {
                Path out = into.resolve(e.getName());
                // JAR manifests are skipped so that the many jars unpacked into one class folder
                // don't overwrite one another's MANIFEST.MF.
                if (e.getName().endsWith("MANIFEST.MF"))
                {
                    continue;
                }
                if (e.isDirectory())
                {
                    Files.createDirectories(out);
                }
                else
                {
                    // A zip may list a file without a separate entry for its folder, so the parent
                    // folders are made for every file.
                    Files.createDirectories(out.getParent());
                    // Files.copy reads only up to the end of the current entry from the
                    // ZipInputStream, which leaves the stream ready for getNextEntry.
                    Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
