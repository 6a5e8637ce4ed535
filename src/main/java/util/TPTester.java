package util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.internal.JUnitSystem;
import org.junit.internal.RealSystem;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

/**
 * Testeur de tests pour les classes de TP.
 */
public class TPTester {

    /**
     * Les messages du testeur.
     */
     enum MsgType {
         /**
          * Lorsqu'une classe ne suit pas le patron <code>+Test</code>.
          */
        E_NOT_TEST_CLS(
                "Vous tentez d'utiliser la classe '%1$s' comme classe de test :"
                        + NL
                        + " renommez la '%1$s" + TEST_CLS_NAME_SFX + "'" + " pour qu'elle soit considérée" +
                        " comme telle."),
        /**
         * Lorsque la classe testée n'existe pas.
         */
        E_UNKNOWN_CLS("La classe '%1$s' n'est pas définie."),
        /**
         * Le message de tête du testeur.
         */
        I_HEAD_MSG("Testeur de TP version " + VERS_NB);
        private String msg;
        MsgType(String text) {
            this.msg = text;
        }
    }

    /**
     * MsgType constants read this when the enum initialises. TPTester's own initialisation never
     * touches MsgType, so the field is already set by then.
     */
    private static final String NL = System.getProperty("line.separator");
    private static final String TEST_CLS_NAME_SFX = "Test";
    /**
     * Version du testeur.
     */
    private static final String VERS_NB = "2";

    private final Class<?>[] data;
    /**
     * Le système de "sortie" utilisé : stdout.
     */
    private final JUnitSystem system;

    /**
     * Crée un testeur prêt à être utilisé pour tester les classes fournies
     * en argument.
     * @param classes la liste des classes à tester
     */
    public TPTester(Class<?>... classes) {
        data = classes;
        system = new RealSystem();
    }

    /**
     * Affiche l'en-tête, teste les classes nommées en argument et termine
     * avec le code de {@link #runAll()} ; un nom inconnu est signalé et
     * rend ce code différent de 0.
     * @param args les noms complets des classes de test
     */
    public static void main(String... args) {
        List<Class<?>> classes = new ArrayList<>();
        List<String> unknown = new ArrayList<>();
        for (String name : args) {
            try {
                classes.add(Class.forName(name));
            } catch (ClassNotFoundException e) {
                unknown.add(name);
            }
        }
        TPTester tester = new TPTester(classes.toArray(new Class<?>[0]));
        tester.system.out().println(MsgType.I_HEAD_MSG.msg);
        for (String name : unknown)
            tester.printUnknownClassName(name);
        int status = tester.runAll();
        tester.system.exit(unknown.isEmpty() ? status : 1);
    }

    /**
     * Teste toutes les classes fournies en argument.
     * @return 0 si tous les tests se sont déroulés correctement ; un code
     * différent de 0 sinon.
     */
    public int runAll() {
        // Every class is tried even after a failure. The result is 0 only if all classes are valid
        // and pass.
        boolean ok = true;
        for (Class<?> c : data) {
            system.out().println();
            if (validateClasses(c)) {
                Result res = runOne(c);
                if (!res.wasSuccessful()) {
                    ok = false;
                }
            } else {
                ok = false;
            }
        }
        return ok ? 0 : 1;
    }

    /**
     * Regarde si la classe est testable.
     * @param c une classe
     * @return false si la classe ne suit pas le patron <code>+Test</code>
     */
    private boolean validateClasses(final Class<?> c) {
        if (c == null) {
            printNotValidClassName("<null>");
            return false;
        }

        // The greedy group cuts at the last "Test" in the fully qualified name. For example,
        // "tp.PointTestBis" gives "tp.Point".
        Matcher m = Pattern.compile("(.+)Test.*").matcher(c.getName());

        if (!m.matches()) {
            printNotValidClassName(c.getName());
            return false;
        }

        String testedClassName = m.group(1);
        try {
            // Loading also initialises the tested class. Errors other than ClassNotFoundException
            // propagate out of runAll.
            Class.forName(testedClassName);
            return true;
        } catch (ClassNotFoundException e) {
            printUnknownClassName(testedClassName);
            return false;
        }
    }

    /**
     * Imprime un message expliquant que la classe n'est pas définie.
     * @param name un nom de classe
     */
    private void printUnknownClassName(final String name) {
        // format adds no line separator, so println ends the line.
        system.out().format(MsgType.E_UNKNOWN_CLS.msg, name);
        system.out().println();
    }

    /**
     * Imprime un message expliquant que le nom de la classe ne suit pas
     * le patron <code>+Test</code>.
     * @param name un nom
     */
    private void printNotValidClassName(final String name) {
        system.out().format(MsgType.E_NOT_TEST_CLS.msg, name);
        system.out().println();
    }

    /**
     * Teste une seule classe.
     * @param c une classe testable
     * @return les résultats du test de la classe.
     */
    private Result runOne(final Class<?> c)  {
        JUnitCore core = new JUnitCore();
        // A fresh listener per class keeps each class's failure maps separate.
        RunListener listener = new TPTestListener(system, c);
        core.addListener(listener);
        return core.run(c);
    }
}
