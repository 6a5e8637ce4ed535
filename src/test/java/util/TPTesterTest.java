package util;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Le testeur tel qu'on le lance, sur les classes imbriquées
 * ci-dessous (que surefire ne lance pas seules).
 */
public class TPTesterTest {

    private static final String NL = System.lineSeparator();

    public static class Point {
    }

    public static class PointTest {
        @Test
        public void passe() {
        }
    }

    public static class OrphelinTest {
    }

    /** Lance TPTester comme un utilisateur, dans une autre JVM, et vérifie son statut. */
    private static String start(int status, String... names) throws Exception {
        List<String> cmd = new ArrayList<>(Arrays.asList(
                System.getProperty("java.home") + "/bin/java", "-Dfile.encoding=UTF-8",
                "-cp", System.getProperty("java.class.path"), TPTester.class.getName()));
        cmd.addAll(Arrays.asList(names));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(out, status, p.waitFor());
        return out;
    }

    /** Lance runAll() sur les classes, vérifie son statut et rend ce qu'il imprime. */
    private static String run(int status, Class<?>... classes) {
        PrintStream stdout = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
        try {
            assertEquals(status, new TPTester(classes).runAll());
        } finally {
            System.setOut(stdout);
        }
        return buffer.toString(StandardCharsets.UTF_8);
    }

    @Test
    public void startPrintsHeaderAndEndsWithRunAllStatus() throws Exception {
        String ok = start(0, PointTest.class.getName());
        assertThat(ok, containsString("Testeur de TP version 2" + NL));
        assertThat(ok, containsString("Classe util.TPTesterTest$Point" + NL));
        assertThat(ok, containsString("OK (1 test réussi sur un total de 1) en "));

        String unknown = start(1, "tp.Inconnu", PointTest.class.getName());
        assertThat(unknown, containsString("La classe 'tp.Inconnu' n'est pas définie." + NL));
        assertThat(unknown, containsString("OK (1 test réussi"));
        assertThat(unknown, not(containsString("Exception")));
    }

    @Test
    public void nameChecksMakeStatusNonZero() {
        assertThat(run(1, String.class), containsString(
                "Vous tentez d'utiliser la classe 'java.lang.String' comme classe de test :" + NL
                + " renommez la 'java.lang.StringTest' pour qu'elle soit considérée comme telle."));
        assertThat(run(1, OrphelinTest.class, PointTest.class), containsString(
                "La classe 'util.TPTesterTest$Orphelin' n'est pas définie."));
    }
}
