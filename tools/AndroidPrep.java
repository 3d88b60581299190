/*
 * Reads key=value arguments, unpacks every main AAR (in name order) into its own folder under work
 * and its jar classes into the classes folder, then unpacks test-only AARs into the test classes
 * folder. Unpacking must come first because it fills the list of resource folders and the set of
 * manifest packages that the aapt command line is built from. aapt then generates R.java for the
 * app and every library package into gen and builds the resource APK. Its Javadoc is stripped, and
 * the paths Robolectric needs are written last.
 */
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step run by Maven (exec-maven-plugin) in generate-sources, in place of the Android Gradle plugin.
 * Unpacks the AARs that maven-dependency-plugin copied, puts their classes on the class path, rewrites
 * their resources into the form Debian's aapt (v1) reads, runs aapt to make R.java and resources.ap_,
 * and writes Robolectric's test_config.properties.
 */
public class AndroidPrep {

    /**
     * Matches a trailing -vN qualifier, e.g. "values-v31" gives 31; unpack drops folders whose N
     * is above maxResApi.
     */
    static final Pattern VERSION_QUALIFIER = Pattern.compile("-v(\\d+)$");
    /**
     * <id name="x"/> becomes <item type="id" name="x"/>; group 1 carries the name attribute and
     * its leading spaces.
     */
    static final Pattern ID_TAG = Pattern.compile("<id(\\s+name=\"[^\"]*\"\\s*)/>");
    /**
     * Drops the format attribute from an attr that redeclares an android: attribute, in either
     * order: group 1 is set when format comes first, group 2 when name comes first.
     */
    static final Pattern ANDROID_ATTR_FORMAT = Pattern.compile("<attr\\s+format=\"[^\"]*\"\\s+(name=\"android:[^\"]+\")|(<attr\\s+name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"");
    /**
     * A dimen whose value ends in %, e.g. <dimen name="w">50%</dimen>, becomes <item type="dimen"
     * format="fraction" name="w">50%</item>.
     */
    static final Pattern FRACTION_DIMEN = Pattern.compile("<dimen(\\s+name=\"[^\"]*\")>([^<]*%)</dimen>");
    /**
     * find() takes the first package="..." in the manifest.
     */
    static final Pattern MANIFEST_PACKAGE = Pattern.compile("package=\"([^\"]+)\"");

    public static void main(String[] args) throws Exception {
        Map<String, String> opt = new HashMap<>();
        for (String arg : args) {
            // Splits at the first '='; an argument without one gives -1 and substring throws. A
            // repeated key keeps its last value.
            int eq = arg.indexOf('=');
            opt.put(arg.substring(0, eq), arg.substring(eq + 1));
        }
        Path work = Paths.get(opt.get("work"));
        int maxResApi = Integer.parseInt(opt.get("maxResApi"));
        Set<String> packages = new LinkedHashSet<>();
        List<Path> resDirs = new ArrayList<>();
        // Remembers the main AAR file names, so a test AAR with the same file name is not unpacked
        // a second time.
        Set<String> mainNames = new LinkedHashSet<>();
        for (File aar : sorted(new File(opt.get("aars")))) {
            mainNames.add(aar.getName());
            Path dir = work.resolve(aar.getName().replaceAll("\\.aar$", ""));
            unpack(aar, dir, Paths.get(opt.get("classes")), maxResApi);
            String manifest = new String(Files.readAllBytes(dir.resolve("AndroidManifest.xml")), StandardCharsets.UTF_8);
            Matcher m = MANIFEST_PACKAGE.matcher(manifest);
            // Insertion order and no duplicates, so each package appears once in --extra-packages,
            // in AAR order.
            if (m.find()) packages.add(m.group(1));
            if (Files.isDirectory(dir.resolve("res"))) resDirs.add(dir.resolve("res"));
        }
        for (File aar : sorted(new File(opt.get("testAars")))) {
            if (!mainNames.contains(aar.getName())) {
                unpack(aar, work.resolve("test").resolve(aar.getName()), Paths.get(opt.get("testClasses")), maxResApi);
            }
        }
        for (String extra : opt.getOrDefault("extraPackages", "").split(",")) {
            // A missing extraPackages gives "", which splits to one blank entry that is skipped.
            if (!extra.trim().isEmpty()) packages.add(extra.trim());
        }
        // The app's own package is kept out of the extra packages list.
        packages.remove(opt.get("package"));

        Path gen = Paths.get(opt.get("gen"));
        // Empties gen first, so R files of packages no longer present do not linger.
        deleteTree(gen);
        Files.createDirectories(gen);
        // The app's res folder is the first -S, so it takes precedence over library resources on
        // clashes; --auto-add-overlay lets the later folders add new resources.
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", opt.get("manifest"), "-I", opt.get("framework"), "-J", gen.toString(), "-F", opt.get("apk"),
                "-S", opt.get("res")));
        for (Path res : resDirs) {
            cmd.add("-S");
            cmd.add(res.toString());
        }
        // -A is passed only when the assets folder exists, while test_config always names it.
        if (new File(opt.get("assets")).isDirectory()) {
            cmd.add("-A");
            cmd.add(opt.get("assets"));
        }
        cmd.add("--extra-packages");
        cmd.add(String.join(":", packages));
        Process aapt = new ProcessBuilder(cmd).inheritIO().start();
        // inheritIO shows aapt's output in the build log; a nonzero exit aborts before comments
        // are stripped or the config is written.
        if (aapt.waitFor() != 0) throw new IllegalStateException("aapt failed");
        stripComments(gen);

        // Placed under testClasses so it is found on the test class path as
        // com/android/tools/test_config.properties.
        Path config = Paths.get(opt.get("testClasses"), "com", "android", "tools", "test_config.properties");
        Files.createDirectories(config.getParent());
        // Absolute paths keep the config valid whatever the tests' working directory is.
        String text = "android_merged_manifest=" + new File(opt.get("manifest")).getAbsolutePath() + "\n"
                + "android_resource_apk=" + new File(opt.get("apk")).getAbsolutePath() + "\n"
                + "android_merged_assets=" + new File(opt.get("assets")).getAbsolutePath() + "\n"
                + "android_custom_package=" + opt.get("package") + "\n";
        Files.write(config, text.getBytes(StandardCharsets.UTF_8));
    }

    static File[] sorted(File dir) {
        File[] files = dir.listFiles((d, name) -> name.endsWith(".aar"));
        // A missing or unreadable folder gives no AARs instead of an exception; sorting keeps the
        // unpack order, and so the -S and package order, stable.
        if (files == null) return new File[0];
        Arrays.sort(files);
        return files;
    }

    /** Unzips one AAR: its jars' classes into classes, its resources (rewritten for aapt v1) into dir. */
    static void unpack(File aar, Path dir, Path classes, int maxResApi) throws IOException {
        deleteTree(dir);
        Files.createDirectories(dir);
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(aar.toPath()))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                String name = e.getName();
                if (e.isDirectory()) continue;
                if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                    extractJar(read(zip), classes);
                } else if (name.equals("AndroidManifest.xml")) {
                    Files.write(dir.resolve(name), read(zip));
                } else if (name.startsWith("res/")) {
                    // parts[1] is the qualifier folder, e.g. res/values-v31/values.xml gives
                    // "values-v31".
                    String[] parts = name.split("/");
                    Matcher v = VERSION_QUALIFIER.matcher(parts[1]);
                    // A skipped entry is not read; getNextEntry moves past it.
                    if (v.find() && Integer.parseInt(v.group(1)) > maxResApi) continue;
                    byte[] data = read(zip);
                    // Only .xml files are rewritten; images and other binaries are copied as is.
                    if (name.endsWith(".xml")) data = rewrite(new String(data, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                    Path out = dir.resolve(name);
                    Files.createDirectories(out.getParent());
                    Files.write(out, data);
                }
            }
        }
    }

    static String rewrite(String xml) {
        xml = ID_TAG.matcher(xml).replaceAll("<item type=\"id\"$1/>");
        Matcher attr = ANDROID_ATTR_FORMAT.matcher(xml);
        StringBuffer sb = new StringBuffer();
        while (attr.find()) {
            // quoteReplacement keeps any $ or \ in the matched text literal. Example: <attr
            // format="color" name="android:tint"/> takes group 1 and becomes <attr
            // name="android:tint"/>; with name first, group 2 keeps <attr name="android:tint" and
            // the format is cut.
            attr.appendReplacement(sb, Matcher.quoteReplacement(attr.group(1) != null ? "<attr " + attr.group(1) : attr.group(2)));
        }
        xml = attr.appendTail(sb).toString();
        xml = FRACTION_DIMEN.matcher(xml).replaceAll("<item type=\"dimen\" format=\"fraction\"$1>$2</item>");
        // Every ="@id/ reference becomes ="@+id/, so an id referenced but not declared elsewhere
        // is created instead of failing.
        return xml.replace("=\"@id/", "=\"@+id/");
    }

    static void extractJar(byte[] jar, Path classes) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(new java.io.ByteArrayInputStream(jar))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                // Only class files outside META-INF are kept.
                if (e.isDirectory() || !e.getName().endsWith(".class") || e.getName().startsWith("META-INF/")) continue;
                Path out = classes.resolve(e.getName());
                Files.createDirectories(out.getParent());
                Files.write(out, read(zip));
            }
        }
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[65536];
        // On a ZipInputStream read ends at the end of the current entry, so this returns exactly
        // one entry's bytes.
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** aapt writes Javadoc for every field; dropping it makes the R files five times smaller. */
    static void stripComments(Path gen) throws IOException {
        try (Stream<Path> files = Files.walk(gen)) {
            for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".java"))::iterator) {
                String src = new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
                Files.write(p, src.replaceAll("(?s)/\\*.*?\\*/", "").replaceAll("\n\\s*\n", "\n").getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> files = Files.walk(dir)) {
            // Descending order puts each path after its children, so files go before their
            // folders; failed deletes are ignored.
            files.sorted((a, b) -> b.compareTo(a)).forEach(p -> p.toFile().delete());
        }
    }
}
