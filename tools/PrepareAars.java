/*
 * Prepares Android library archives and resources for a plain Java build and test run. Compile
 * AARs have their jars unpacked into target/classes and their res trees copied under
 * target/aar-res; test-only AARs give only their classes.jar to target/test-classes. Every id
 * referenced in the copied and app XML is then declared in one generated ids.xml. Finally aapt is
 * run over the app res, each AAR res tree and the ids tree, writing R sources and resources.ap_
 * into the output folder.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Build step: unpacks the AARs Maven resolved (classes and libs into the class directories,
 * res/ for aapt), then runs Debian's aapt to make R and the resource apk Robolectric reads.
 * Arguments: basedir, compile AAR path list, test AAR path list, and optionally the folder that
 * gets R and the resource apk (default: target).
 */
public class PrepareAars {
    public static void main(final String[] args) throws Exception {
        final Path base = Paths.get(args[0]);
        final Path target = base.resolve("target");
        final List<String> compile = split(args[1]);
        // AARs on both lists are dropped from the test list, so they are only unpacked into
        // target/classes.
        final List<String> test = new ArrayList<>(split(args.length > 2 ? args[2] : ""));
        test.removeAll(compile);
        final Path resRoot = target.resolve("aar-res");
        final List<String> resDirs = new ArrayList<>();
        final Set<String> packages = new TreeSet<>();
        for (final String aar : compile) {
            // The file name without ".aar" names the AAR's cache folder, so two AARs with the same
            // file name share one folder.
            final String name = Paths.get(aar).getFileName().toString().replace(".aar", "");
            final Path resDir = resRoot.resolve(name);
            final Path done = resDir.resolve(".done");
            // A .done file marks an AAR already handled: it lists that AAR's R packages, and
            // neither its jars nor its res are unpacked again.
            if (Files.exists(done)) {
                packages.addAll(Files.readAllLines(done));
                if (Files.isDirectory(resDir.resolve("res"))) {
                    resDirs.add(resDir.resolve("res").toString());
                }
                continue;
            }
            final Set<String> own = new TreeSet<>();
            try (ZipFile zip = new ZipFile(aar)) {
                for (final ZipEntry e : Collections.list(zip.entries())) {
                    final String n = e.getName();
                    // classes.jar and any jar under libs/ go into target/classes; a later jar
                    // overwrites classes of the same path.
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        unzip(zip.getInputStream(e), target.resolve("classes"));
                    } else if (n.startsWith("res/") && !e.isDirectory()
                            && resDir.resolve(n).normalize().startsWith(resDir.resolve("res").normalize())) {
                        copy(zip.getInputStream(e), resDir.resolve(n), n.startsWith("res/values"));
                    } else if (n.equals("R.txt") && e.getSize() != 0) {
                        final ZipEntry manifest = zip.getEntry("AndroidManifest.xml");
                        final String xml = new String(zip.getInputStream(manifest).readAllBytes());
                        final Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(xml);
                        if (m.find()) {
                            own.add(m.group(1));
                        }
                    }
                }
            }
            packages.addAll(own);
            Files.createDirectories(resDir);
            // .done is written only after the whole archive was read, so a run that fails midway
            // unpacks that AAR again next time.
            Files.write(done, own);
            if (Files.isDirectory(resDir.resolve("res"))) {
                resDirs.add(resDir.resolve("res").toString());
            }
        }
        // Test-only AARs add classes and nothing to the res dirs or packages.
        for (final String aar : test) {
            try (ZipFile zip = new ZipFile(aar)) {
                final ZipEntry e = zip.getEntry("classes.jar");
                if (e != null) {
                    unzip(zip.getInputStream(e), target.resolve("test-classes"));
                }
            }
        }
        final Path appRes = base.resolve("src/main/res");
        final Path ids = resRoot.resolve("ids/res/values/ids.xml");
        final Set<String> idNames = new TreeSet<>();
        final List<Path> scan = new ArrayList<>();
        for (final String d : resDirs) {
            scan.add(Paths.get(d));
        }
        scan.add(appRes);
        // Every @id/name or @+id/name in any XML file counts, e.g. "@+id/toolbar" adds "toolbar";
        // the TreeSet drops duplicates and sorts the names.
        for (final Path d : scan) {
            if (!Files.isDirectory(d)) {
                continue;
            }
            try (var files = Files.walk(d)) {
                for (final Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".xml"))::iterator) {
                    final Matcher m = Pattern.compile("@\\+?id/([A-Za-z0-9_.]+)").matcher(Files.readString(f));
                    while (m.find()) {
                        idNames.add(m.group(1));
                    }
                }
            }
        }
        final StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (final String id : idNames) {
            sb.append("  <item type=\"id\" name=\"").append(id).append("\"/>\n");
        }
        Files.createDirectories(ids.getParent());
        Files.writeString(ids, sb.append("</resources>\n").toString());
        final Path out = args.length > 3 ? Paths.get(args[3]) : target;
        final Path rDir = out.resolve("generated-sources/r");
        Files.createDirectories(rDir);
        // With several -S folders, aapt lets the leftmost match win, so app resources override AAR
        // ones and the generated ids come last. --auto-add-overlay lets the later folders add new
        // resources.
        final List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "--non-constant-id",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-S", appRes.toString()));
        for (final String d : resDirs) {
            cmd.add("-S");
            cmd.add(d);
        }
        cmd.addAll(List.of("-S", resRoot.resolve("ids/res").toString()));
        // Assets are passed only when the folder exists.
        if (Files.isDirectory(base.resolve("src/main/assets"))) {
            cmd.addAll(List.of("-A", base.resolve("src/main/assets").toString()));
        }
        // The package set is joined with ':' into aapt's --extra-packages list.
        cmd.addAll(List.of("-J", rDir.toString(), "--extra-packages", String.join(":", packages),
                "-F", out.resolve("resources.ap_").toString()));
        final Process p = new ProcessBuilder(cmd).inheritIO().start();
        // aapt's output is shown through inheritIO; any non-zero exit stops the build.
        if (p.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }
    }

    /**
     * Splits a path list on the platform separator and keeps only .aar entries; an empty string
     * gives an empty list.
     */
    private static List<String> split(final String list) {
        final List<String> out = new ArrayList<>();
        for (final String s : list.split(File.pathSeparator)) {
            if (s.endsWith(".aar")) {
                out.add(s);
            }
        }
        return out;
    }

    private static void unzip(final InputStream in, final Path dir) throws IOException {
        try (ZipInputStream zin = new ZipInputStream(in)) {
            for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
                final Path out = dir.resolve(e.getName()).normalize();
                // Folders, META-INF entries and entries resolving outside dir are skipped; other
                // files replace any existing copy.
                if (e.isDirectory() || !out.startsWith(dir) || e.getName().startsWith("META-INF/")) {
                    continue;
                }
                Files.createDirectories(out.getParent());
                Files.copy(zin, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** Copies a res file; values XML gets the three rewrites aapt v1 needs. */
    private static void copy(final InputStream in, final Path out, final boolean values) throws IOException {
        Files.createDirectories(out.getParent());
        if (!values) {
            Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            return;
        }
        // Values XML is read as UTF-8, and writeString writes UTF-8 as well.
        String xml = new String(in.readAllBytes(), "UTF-8");
        // e.g. <id name="x"/> and <id name="x"></id> both become <item type="id" name="x"/>.
        xml = xml.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
        xml = xml.replaceAll("<id name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
        final Matcher m = Pattern.compile("<declare-styleable[\\s\\S]*?</declare-styleable>").matcher(xml);
        final StringBuilder sb = new StringBuilder();
        while (m.find()) {
            // Inside declare-styleable only, format is dropped from android: attrs, e.g. <attr
            // name="android:textSize" format="dimension"/> becomes <attr
            // name="android:textSize"/>.
            final String block = m.group().replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1")
                    .replaceAll("<attr format=\"[^\"]*\"\\s+(name=\"android:)", "<attr $1");
            // quoteReplacement keeps any $ or \ in the block literal instead of reading it as a
            // group reference.
            m.appendReplacement(sb, Matcher.quoteReplacement(block));
        }
        m.appendTail(sb);
        Files.writeString(out, sb.toString());
    }
}
