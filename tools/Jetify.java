/*
 * Walks the given package folders under a classes root and rewrites each class file by rebuilding
 * its constant pool with support-library names replaced by AndroidX ones. Only files whose pool
 * changed are written back, and the count is printed. The rest of each class file is copied
 * unchanged, which works because that part refers to the pool only by index, and the entry count
 * and order stay the same.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Build step after AndroidPrep: SmartRefreshLayout 2.x on Maven Central (io.github.scwang90) is
 * compiled against the old support library, which Gradle's Jetifier rewrites to AndroidX on the
 * fly. This does that rewrite for the unpacked classes under the folders given: it replaces the
 * support-library class names in each class file's constant pool by their AndroidX names.
 * Usage: java tools/Jetify.java <classes folder> <package folder>...
 */
public class Jetify {
    /**
     * Applied in insertion order, each entry working on the previous result:
     * "android/support/v4/view/ViewPager" goes to the viewpager package before the broader v4/view
     * prefix can match, while "android/support/v4/view/ViewCompat" becomes
     * "androidx/core/view/ViewCompat".
     */
    private static final Map<String, String> MAP = new LinkedHashMap<>();
    static {
        MAP.put("android/support/annotation/", "androidx/annotation/");
        MAP.put("android/support/design/widget/AppBarLayout", "com/google/android/material/appbar/AppBarLayout");
        MAP.put("android/support/design/widget/CoordinatorLayout", "androidx/coordinatorlayout/widget/CoordinatorLayout");
        MAP.put("android/support/v4/app/Fragment", "androidx/fragment/app/Fragment");
        MAP.put("android/support/v4/content/ContextCompat", "androidx/core/content/ContextCompat");
        MAP.put("android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager");
        MAP.put("android/support/v4/view/", "androidx/core/view/");
        MAP.put("android/support/v4/widget/NestedScrollView", "androidx/core/widget/NestedScrollView");
        MAP.put("android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView");
    }

    public static void main(String[] args) throws IOException {
        Path classes = Paths.get(args[0]);
        int changed = 0;
        for (int i = 1; i < args.length; i++) {
            // Each further argument is a package folder relative to the classes root; folders that
            // do not exist are skipped.
            Path dir = classes.resolve(args[i]);
            if (!Files.isDirectory(dir)) {
                continue;
            }
            List<Path> files;
            try (Stream<Path> s = Files.walk(dir)) {
                files = s.filter(p -> p.toString().endsWith(".class")).collect(Collectors.toList());
            }
            for (Path file : files) {
                byte[] in = Files.readAllBytes(file);
                byte[] out = rewrite(in);
                if (out != null) {
                    Files.write(file, out);
                    changed++;
                }
            }
        }
        System.out.println("Jetify: " + changed + " class files rewritten");
    }

    private static String map(String s) {
        String r = s;
        for (Map.Entry<String, String> e : MAP.entrySet()) {
            // Substring replacement, so descriptors such as "Landroid/support/annotation/NonNull;"
            // and generic signatures are rewritten too.
            r = r.replace(e.getKey(), e.getValue());
        }
        return r;
    }

    /** The rewritten class file, or null when nothing in it names the support library. */
    private static byte[] rewrite(byte[] bytes) throws IOException {
        DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(bytes));
        ByteArrayOutputStream buf = new ByteArrayOutputStream(bytes.length + 256);
        DataOutputStream out = new DataOutputStream(buf);
        // Header: magic (u4), minor and major version (u2 each), then the pool count.
        out.writeInt(in.readInt());
        out.writeShort(in.readUnsignedShort());
        out.writeShort(in.readUnsignedShort());
        int count = in.readUnsignedShort();
        out.writeShort(count);
        boolean touched = false;
        // Pool indices run from 1 to count-1.
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            switch (tag) {
                // readUTF and writeUTF use the class file's modified UTF-8 with a u2 length
                // prefix, so a longer name gets its length recomputed.
                case 1: {
                    String s = in.readUTF();
                    String m = map(s);
                    touched |= !m.equals(s);
                    out.writeUTF(m);
                    break;
                }
                case 3: case 4:
                    copy(in, out, 4);
                    break;
                // Long and double take two pool slots, hence the extra i++.
                case 5: case 6:
                    copy(in, out, 8);
                    i++;
                    break;
                // Class, String, MethodType, Module and Package hold one u2 index.
                case 7: case 8: case 16: case 19: case 20:
                    copy(in, out, 2);
                    break;
                // MethodHandle: a u1 kind and a u2 index.
                case 15:
                    copy(in, out, 3);
                    break;
                // Field, method and interface refs, NameAndType, Dynamic and InvokeDynamic hold
                // two u2 indices.
                case 9: case 10: case 11: case 12: case 17: case 18:
                    copy(in, out, 4);
                    break;
                default:
                    // An unknown tag ends the whole run with this exception.
                    throw new IOException("unknown constant pool tag " + tag);
            }
        }
        if (!touched) {
            // Known only after the whole pool is read; unchanged files are not written.
            return null;
        }
        copyRest(in, out);
        out.flush();
        return buf.toByteArray();
    }

    private static void copy(DataInputStream in, DataOutputStream out, int n) throws IOException {
        byte[] b = new byte[n];
        in.readFully(b);
        out.write(b);
    }

    private static void copyRest(InputStream in, DataOutputStream out) throws IOException {
        byte[] b = new byte[8192];
        int n;
        while ((n = in.read(b)) > 0) {
            out.write(b, 0, n);
        }
    }
}
