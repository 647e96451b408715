// Build step: writes copies of Context and ContextWrapper from android-all without the hidden getUserId(), so the
// app compiles as it would against the public SDK (MyApplication declares its own String getUserId()).
import org.objectweb.asm.*;
import java.nio.file.*;
import java.util.zip.ZipFile;

public class StripHiddenApi {
    public static void main(String[] a) throws Exception {
        try (ZipFile zip = new ZipFile(a[0])) {
            for (String name : new String[]{"android/content/Context", "android/content/ContextWrapper"}) {
                // Flags 0 suffice: surviving methods are copied unchanged, so no frames or max
                // stack sizes need recomputing.
                ClassWriter cw = new ClassWriter(0);
                new ClassReader(zip.getInputStream(zip.getEntry(name + ".class"))).accept(new ClassVisitor(Opcodes.ASM9, cw) {
                    public MethodVisitor visitMethod(int acc, String n, String d, String s, String[] e) {
                        // A null visitor drops the method. Only the no-argument, int-returning
                        // getUserId matches; other overloads stay.
                        return n.equals("getUserId") && d.equals("()I") ? null : super.visitMethod(acc, n, d, s, e);
                    }
                }, 0);
                // a[1] is the output root, and the class keeps its package path below it.
                Path out = Paths.get(a[1], name + ".class");
                Files.createDirectories(out.getParent());
                Files.write(out, cw.toByteArray());
            }
        }
    }
}
