package util;

import java.io.PrintStream;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A printer for the TP Testing project.
 */
public class TestFormatter {
    private static final String NL = System.getProperty("line.separator");

    /**
     * Lines are at most 75 chars. MIN_WIDTH caps indentation so at least about 20 chars stay for
     * text.
     */
    private static final int MAX_WIDTH = 75;
    private static final int MIN_WIDTH = 20;
    private static final String INDENT = "    ";

    /**
     * Bullet by level. Levels above 2 reuse '-'.
     */
    private static final Map<Integer, Character> BULLETS = new HashMap<>();
    static {
        BULLETS.put(1, '*');
        BULLETS.put(2, '-');
    }

    private static final String CLS_HEADER = "Classe ";
    private static final String TEST_CLS_NAME_SFX = "Test";

    private static final int SECONDS_RATIO = 1000;
    /**
     * Durations below 1.5 s take the singular, e.g. "1,2 seconde", while 2 s gives "2 secondes".
     */
    private static final double PLURAL_STARTING_QTY = 1.5;

    /**
     * A constant representing the new line marker
     * inside a message split into words.
     */
    public static final String NEW_LINE_MARKER = " {[$$]} ";

    private final PrintStream out;

    /**
     * Create a formatter around the supplied printer.
     * @param out a printer
     */
    public TestFormatter(final PrintStream out) {
        this.out = out;
    }

    /**
     * @see PrintStream#flush()
     */
    public void flush() {
        out.flush();
    }

    /**
     * Print formated list of failures. A non-empty strings list is expected.
     * @param prefix  is the precondition state
     *                (supposed caused by the test calling procedure)
     * @param reasons  are the failure messages
     */
    public void printFailure(final String prefix, final List<String> reasons) {
        String plural = (reasons.size() > 1) ? "s" : "";
        // With prefix "Pré" and two reasons, this prints "Préconditions non réalisées". An empty
        // list still prints the header.
        println(2,
                ((prefix.equals("")) ? "C" : (prefix + "c"))
                        + "ondition" + plural + " non réalisée" + plural);
        for(final String f: reasons)
            println(3, f);
    }

    /**
     * Print formated list of failure dependencies.
     * @param deps  a (possibly empty) set of strings where every value
     *                   represents a dependency name
     */
    public void printFailureDependencies(final Set<String> deps) {


        // An empty set prints nothing, not even the title.
        if (deps.size() > 0) {
            println(2, "Les tests dépendent de :");
            // write data
            for(final String s: deps)
                println(3, s);
        }
    }

    /**
     * Print the supplied string headline.
     * @param s a string header
     */
    public void printFailureHeader(final String s) {
        println(1, s);
    }

    /**
     * @see PrintStream#println()
     */
    public void println() {
        out.println();
    }

    /**
     * Print the testing class title by detecting the name of the tested class.
     * @param c a test class
     */
    public void printTestedClassHeader(final Class<?> c) {
        // extrait le nom de la classe testée grâce à son nom
        Matcher m = Pattern.compile("^(.*)Test(.*)").matcher(c.getName());
        // The full name must contain "Test" with something before it. For example, "tp.PointTest2"
        // prints "Classe tp.Point (2)".
        if(!m.matches())
            throw new IllegalArgumentException();
        String className = m.group(1);
        if(className.equals(""))
            throw new IllegalArgumentException();
        // utilise le nom de la classe testée pour imprimer l'en tête de la
        // classe testée
        out.print(CLS_HEADER + className);
        if(!m.group(2).equals(""))
            out.print(" (" + m.group(2) + ")");
    }

    /**
     * Detect and return a short class's name from the supplied class.
     * @param c a test class
     * @return a short class's name from the supplied class.
     */
    public String getSimpleClassName(final Class<?> c) {
        // Uses the simple name, so "tp.PointTest" gives "Point". Names without "Test" give "".
        Matcher m = Pattern.compile("^(.*)Test(.*)").matcher(c.getSimpleName());
        if(!m.matches())
            return "";
        return m.group(1);
    }

    public void printIncorrectConstructorMessage()  {
        println(1, "Corrigez le constructeur avant toute chose");
    }

    /**
     * Print the summary of the run.
     * @param n  the number of tests
     * @param x  the number of failed tests
     * @param a  the number of not runned tests
     * @param t  the runtime
     */
    public void printTestUnsuccessfull(
            final int n, final int x, final int a, long t) {
        // Requires n >= x + a and non-negative counts.
        if(x < 0 || a < 0 || n < x+a)
            throw new IllegalArgumentException();
        // For example, n=10, x=2, a=1 prints "Echec (7 tests réussis, 2 tests ratés et 1 test non
        // effectué sur un total de 10)".
        int reussi = n-x-a;

        if(reussi == n)
            out.print("OK (");
        else
            out.print("Echec (");

        // 0 and 1 take the singular.
        String ss = (reussi <= 1) ? "" : "s";
        out.print(reussi + " test" + ss + " réussi" + ss);
        if(x > 0) {
            if(a > 0)
                out.print(", ");
            else
                out.print(" et ");
            String s = (x <= 1) ? "" : "s";
            out.print(x + " test" + s + " raté" + s);
        }
        if(a > 0) {
            out.print(" et ");
            String s = (a <= 1) ? "" : "s";
            out.print(a + " test" + s + " non effectué" + s);
        }

        out.println(" sur un total de " + n + ") en "
                +timeInSeconds(t)
        );
    }

    /**
     * Return a formated string where every new line is indented
     * by <code>indent</code> tabulations.
     * @param indent the number of tabulations
     * @param m the message to format
     * @return the formated multi-line string
     */
    private String indent(final int indent, final String m) {
        // These checks run only when assertions are enabled with -ea.
        assert indent >= 0;
        assert m != null;
        int i;
        // Calcul de l'indentation
        String lineHeader = "";
        // Adds 4 spaces per level while the header is under 55 chars, so the header never exceeds
        // 56 chars.
        for(i=0; i<indent && lineHeader.length()<MAX_WIDTH-MIN_WIDTH; i++)
            lineHeader += INDENT;
        int textWidth = MAX_WIDTH-lineHeader.length();

        final String firstHeader;
        if(indent > 0){
            final int bullet = Math.min(indent, BULLETS.size());
            // The last two spaces become the bullet and a space, so the first line keeps the same
            // width. Level 2 gives "      - ".
            firstHeader =
                    lineHeader.substring(0, lineHeader.length()-2)
                            + BULLETS.get(bullet) + " ";
        } else {
            firstHeader = lineHeader;
        }

        String result = "";
        // Messages that fit are printed verbatim, including any NEW_LINE_MARKER text.
        if(firstHeader.length() + m.length() > textWidth) {
            // decomposition of the message in words
            final String[] words = m.split(" ");

            // lecture et gestion du premier mot
            i=0;
            // Leading or doubled spaces yield empty words, which are skipped.
            while(i < words.length && words[i].equals(""))
                i++;
            String line;
            if(i == words.length)
                line = firstHeader;
            else
                line = firstHeader + words[i++];


            boolean newLine = false;
            // After splitting on spaces the marker arrives as the single word "{[$$]}".
            final String marker = NEW_LINE_MARKER.trim();
            for(int k=i; k<words.length; k++){
                // si c'est une chaîne vide on l'ignore ; si la ligne + le mot
                // dépassent l'espace de travail alors on vide line et on recommence
                if(words[k].equals(""))
                    continue;

                // handle new line marker
                if(words[k].equals(marker)) {
                    // The break is deferred to the next real word, so a trailing marker adds no
                    // line and repeated markers give one break.
                    newLine = true;
                    continue;
                }

                // handle a user new line
                if(newLine) {
                    newLine = false;
                    result += line + NL;
                    line = lineHeader + words[k];
                    continue;
                }

                // handle overflow
                int n = line.length()+words[k].length();
                // The space is not counted, so a line reaches at most 75 chars. A word longer than
                // that sits alone on its line and is never cut.
                if(n < MAX_WIDTH)
                    line += " " + words[k];
                else {
                    result += line + NL;
                    line = lineHeader + words[k];
                }
            }
            // The last line has no separator; println adds it.
            result += line;

        } else
            // result
            result = firstHeader + m;

        return result;
    }

    /**
     * Print the supplied message
     * with <code>indent</code> tabulations added at the beginning of
     * this message and every new lines of it.
     * @param indent  the number of tabulations to add
     * @param m  the (multi-lines) string to indent.
     */
    private void print(final int indent, final String m) {
        out.print(indent(indent, m));
    }

    /**
     * @see #print(int, String)
     */
    private void println(final int indent, final String m) {
        print(indent, m);
        out.println();
    }

    /**
     * Return the string representation of a duration in milliseconds.
     * @param runTime a duration in milliseconds.
     * @return the string representation of a duration in milliseconds.
     */
    private String timeInSeconds(final long runTime) {
        // Milliseconds to seconds, e.g. 2500 gives 2.5, formatted in the default locale.
        double t = runTime / (double) SECONDS_RATIO;
        return NumberFormat.getInstance().format(t)
                + " seconde" + ((t < PLURAL_STARTING_QTY) ? "" : "s");
    }
}
