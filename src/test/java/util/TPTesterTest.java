/*
 * Runs TPTester on the nested fixture classes and checks its exit status and report text, either
 * in a separate java process with class names as arguments or in-process through runAll() with
 * System.out captured. The fixtures pair each XTest with a class X: PointTest passes, OrphelinTest
 * has no partner, SegmentTest fails under every Describe type, and SegmentTestConstructeur
 * exercises the constructor-first report.
 */
package util;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Assume;
import org.junit.Test;

/**
 * Le testeur tel qu'on le lance, puis ses rapports, sur les classes imbriquées
 * ci-dessous (que surefire ne lance pas seules).
 */
public class TPTesterTest {

    /**
     * Expected texts are built with the platform separator, since the report ends its lines with
     * it.
     */
    private static final String NL = System.lineSeparator();

    public static class Point {
    }

    public static class PointTest {
        @Test
        public void passe() {
        }
    }

    /**
     * No class Orphelin exists, which nameChecksMakeStatusNonZero relies on.
     */
    public static class OrphelinTest {
    }

    public static class Segment {
    }

    /**
     * The source order is pre, post, inv, yet the report lists inv, pre, post under longueur(), so
     * its order does not follow declaration order.
     */
    public static class SegmentTest {
        @Test
        @Describe(type = Describe.Type.PRE, signature = "longueur()",
                depends = {"Point(int, int)", "getX()"}, value = "Pré")
        public void pre() {
            fail("pre");
        }

        @Test
        @Describe(type = Describe.Type.POST, signature = "longueur()", value = "Post")
        public void post() {
            fail("post");
        }

        @Test
        @Describe(type = Describe.Type.INV, signature = "longueur()", value = "Inv")
        public void inv() {
            fail("inv");
        }

        @Test
        @Describe(type = Describe.Type.OBS, signature = "milieu()",
                value = "Le milieu du segment doit être calculé pour chacune des données suivantes")
        public void obs() {
            // The identity function is wrong for both entries, 1→2 and 3→4, giving two incorrect
            // results.
            MultiTester.testCorrectBehaviour(x -> x, Map.of(1, 2, 3, 4));
        }

        @Test
        @Describe(type = Describe.Type.SCNR, signature = "translater(int, int)", value = "Scénario")
        public void scenario() {
            fail("scnr");
        }

        /**
         * The false assumption makes JUnit skip this test, which is then counted as non effectué.
         */
        @Test
        @Describe(type = Describe.Type.CTRL, signature = "milieu()")
        public void nonEffectue() {
            Assume.assumeTrue(false);
        }

        @Test
        public void passe() {
        }
    }

    /**
     * The name ends in Constructeur, so the report titles it Segment (Constructeur) and shows only
     * the constructor signature.
     */
    public static class SegmentTestConstructeur {
        @Test
        @Describe(type = Describe.Type.POST, signature = "Segment(Point, Point)", value = "Ctor")
        public void constructeur() {
            fail("ctor");
        }

        @Test
        @Describe(type = Describe.Type.OBS, signature = "milieu()")
        public void milieu() {
            fail("milieu");
        }
    }

    /** Lance TPTester comme un utilisateur, dans une autre JVM, et vérifie son statut. */
    private static String start(int status, String... names) throws Exception {
        // Uses the running JVM's java binary and class path, so the child process sees the same
        // compiled fixtures.
        List<String> cmd = new ArrayList<>(Arrays.asList(
                System.getProperty("java.home") + "/bin/java", "-Dfile.encoding=UTF-8",
                "-cp", System.getProperty("java.class.path"), TPTester.class.getName()));
        cmd.addAll(Arrays.asList(names));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // The output is read to the end before waitFor, so a full pipe cannot stall the child; it
        // also serves as the assertion message when the status differs.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(out, status, p.waitFor());
        return out;
    }

    /** Lance runAll() sur les classes, vérifie son statut et rend ce qu'il imprime. */
    private static String run(int status, Class<?>... classes) {
        PrintStream stdout = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // The autoflush UTF-8 stream matches the decoding below, and the finally restores stdout
        // even when the status assertion fails.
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

        // An unknown name gives status 1, but the next class still runs and no stack trace is
        // printed.
        String unknown = start(1, "tp.Inconnu", PointTest.class.getName());
        assertThat(unknown, containsString("La classe 'tp.Inconnu' n'est pas définie." + NL));
        assertThat(unknown, containsString("OK (1 test réussi"));
        assertThat(unknown, not(containsString("Exception")));
    }

    @Test
    public void nameChecksMakeStatusNonZero() {
        // A class whose name does not end in Test is refused, with advice on the name to use.
        assertThat(run(1, String.class), containsString(
                "Vous tentez d'utiliser la classe 'java.lang.String' comme classe de test :" + NL
                + " renommez la 'java.lang.StringTest' pour qu'elle soit considérée comme telle."));
        // OrphelinTest points to a class Orphelin that does not exist, which also gives status 1.
        assertThat(run(1, OrphelinTest.class, PointTest.class), containsString(
                "La classe 'util.TPTesterTest$Orphelin' n'est pas définie."));
    }

    @Test
    public void reportGroupsFailuresBySignature() {
        String out = run(1, PointTest.class, SegmentTest.class);
        assertThat(out, containsString("Classe util.TPTesterTest$Segment" + NL));
        assertThat(out, containsString(NL + "  * longueur()" + NL
                + "      - Les tests dépendent de :" + NL));
        assertThat(out, containsString(NL + "          - Point(int, int)" + NL));
        assertThat(out, containsString(NL + "          - getX()" + NL));
        assertThat(out, containsString(NL
                + "      - Condition non réalisée" + NL
                + "          - Inv (java.lang.AssertionError: inv)" + NL
                + "      - Précondition non réalisée" + NL
                + "          - Pré (java.lang.AssertionError: pre)" + NL
                + "      - Postcondition non réalisée" + NL
                + "          - Post (java.lang.AssertionError: post)" + NL));
        // la longue raison est coupée à 75 colonnes, et chaque donnée fausse commence une ligne
        assertThat(out, containsString(NL + "  * milieu()" + NL + "      - Condition non réalisée" + NL
                + "          - Le milieu du segment doit être calculé pour chacune des données" + NL
                + "            suivantes (java.lang.AssertionError: 2 résultats incorrects" + NL));
        assertThat(out, containsString(NL + "            sur la donnée : 1 --> 1" + NL));
        assertThat(out, containsString(NL + "            sur la donnée : 3 --> 3" + NL));
        assertThat(out, containsString(NL + "  * translater(int, int)" + NL + "      - Condition non réalisée" + NL
                + "          - Scénario (java.lang.AssertionError: scnr)" + NL));
        // The marker from MultiTester messages is gone from the report, where each bad input
        // instead starts its own line.
        assertThat(out, not(containsString("{[$$]}")));
        // Every indented line fits in 75 columns, including the wrapped reason.
        for (String line : out.split(NL))
            assertTrue(line, !line.startsWith(" ") || line.length() <= 75);
        // Five failures (pre, post, inv, obs, scenario), one skip and one pass make up the 7
        // counted.
        assertThat(out, containsString(
                "Echec (1 test réussi, 5 tests ratés et 1 test non effectué sur un total de 7) en "));
    }

    @Test
    public void constructorFailureShowsOnlyConstructors() {
        // milieu() also fails here, yet only the constructor's failure is shown, under the advice
        // to fix the constructor first.
        String out = run(1, SegmentTestConstructeur.class);
        assertThat(out, containsString("Classe util.TPTesterTest$Segment (Constructeur)" + NL
                + "  * Corrigez le constructeur avant toute chose" + NL
                + "  * Segment(Point, Point)" + NL
                + "      - Postcondition non réalisée" + NL
                + "          - Ctor (java.lang.AssertionError: ctor)" + NL));
        assertThat(out, not(containsString("milieu")));
        assertThat(out, containsString("Echec (0 test réussi et 2 tests ratés sur un total de 2) en "));
    }
}
