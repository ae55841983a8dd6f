/*
 * Copies the jar named by the first argument to the path in the second, and runs every .class
 * entry through ASM so that names under org/jetbrains/kotlin/com/intellij/ lose their
 * org/jetbrains/kotlin/ prefix. All other entries are copied byte for byte.
 */
import java.io.*;
import java.util.jar.*;
import org.objectweb.asm.*;
import org.objectweb.asm.commons.*;

/** Copies a jar, turning kotlin-compiler-embeddable's relocated names back into the plain compiler's. */
public class Unrelocate {
    public static void main(String[] args) throws IOException {
        Remapper remapper = new Remapper() {
            @Override
            public String map(String name) {
                return name.startsWith("org/jetbrains/kotlin/com/intellij/") ? name.substring("org/jetbrains/kotlin/".length()) : name;
            }
        };
        try (JarFile in = new JarFile(args[0]); JarOutputStream out = new JarOutputStream(new FileOutputStream(args[1]))) {
            for (JarEntry entry : java.util.Collections.list(in.entries())) {
                byte[] bytes = in.getInputStream(entry).readAllBytes();
                if (entry.getName().endsWith(".class")) {
                    // Flag 0 passes through the stack sizes and frames that were read. Only names
                    // change, so they still fit the code.
                    ClassWriter writer = new ClassWriter(0);
                    new ClassReader(bytes).accept(new ClassRemapper(writer, remapper), 0);
                    bytes = writer.toByteArray();
                }
                // A new JarEntry carries only the name, so the sizes and CRC of the input entry
                // are not copied but recomputed on write.
                out.putNextEntry(new JarEntry(entry.getName()));
                out.write(bytes);
            }
        }
    }
}
