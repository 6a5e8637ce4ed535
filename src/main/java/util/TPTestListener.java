package util;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.internal.JUnitSystem;
import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.notification.RunListener;

/**
 * The TP Testing Listener.
 */
public class TPTestListener extends RunListener {
    private final Class<?> testClass;

    private final TestFormatter fmt;

    /**
     * Keyed by signature. A set keeps a dependency name once even when several tests on the same
     * signature fail.
     */
    private final Map<String, Set<String>> dependencies;

    /**
     * One map per Describe.Type, keyed by signature. Each list keeps failure messages in arrival
     * order. SCNR shares the OBS map.
     */
    private final Map<String, List<String>> preData;
    private final Map<String, List<String>> postData;
    private final Map<String, List<String>> globalData;
    private final Map<String, List<String>> obsData;
    private final Map<String, List<String>> ctrlData;
    private final Map<String, List<String>> lstData;

    private final AtomicInteger fAssumeCount;
    /**
     * Once set, this stays true for the rest of the run.
     */
    private boolean constructorFailure;

    /**
     * Create a listener for the supplied test class.
     * @param system the system input/output
     * @param c the test class
     */
    public TPTestListener(JUnitSystem system, Class<?> c) {
        this(system.out(), c);
    }

    /**
     * Create a listener for the supplied test class.
     * @param writer An output stream
     * @param c the test class
     */
    public TPTestListener(PrintStream writer, Class<?> c) {
        if(writer == null || c == null)
            throw new IllegalArgumentException();
        this.testClass = c;
        this.fmt = new TestFormatter(writer);
        this.dependencies = new HashMap<>();
        this.preData = new HashMap<>();
        this.globalData  = new HashMap<>();
        this.postData = new HashMap<>();
        this.obsData = new HashMap<>();
        this.ctrlData = new HashMap<>();
        this.lstData = new HashMap<>();
        this.fAssumeCount = new AtomicInteger();
        this.constructorFailure = false;
    }

    // print

    /**
     * Be inform before the tests start running.
     */
    @Override
    public void testRunStarted(final Description description)
            throws Exception {
        // writing the testing class name's header
        fmt.printTestedClassHeader(testClass);
    }

    /**
     * Be informed when all tests have finished.
     */
    @Override
    public void testRunFinished(final Result result) throws Exception {

        printRunHeader(result);

        // After a constructor failure, only constructor signatures are printed and all other
        // failures are hidden.
        if (!result.wasSuccessful()) {
            if(constructorFailure)
                printConstructorFailures();
            else
                printRunFailures();
        }
        printRunFooter(result);
        fmt.flush();
    }

    /**
     * Called when an atomic test is skipped because its assumptions are not
     * met.
     */
    @Override
    public void testAssumptionFailure(Failure failure) {
        // Counted as "non effectué" in the footer.
        fAssumeCount.getAndIncrement();
    }

    /**
     * Called when an atomic test fails.
     */
    @Override
    public void testFailure(final Failure failure) throws Exception {
        Description desc = failure.getDescription();
        // Every failing test method must carry @Describe; otherwise d is null and the next line
        // throws.
        Describe d = desc.getAnnotation(Describe.class);
        String sig = d.signature();

        // register dependencies
        String[] deps = d.depends();
        // Signatures without dependencies get no entry, so printFailure must handle a null set.
        if (deps.length > 0) {
            Set<String> dSet = dependencies.get(sig);
            if (dSet == null) {
                dSet = new HashSet<>();
                dependencies.put(sig, dSet);
            }
            for (String s : deps)
                dSet.add(s);
        }

        // register data according to the Test Type
        Map<String, List<String>> data = getData(d.type());
        List<String> mess = data.get(sig);
        if (mess == null) {
            mess = new ArrayList<>();
            data.put(sig, mess);
        }
        // The Describe text followed by the exception in parentheses, or by nothing when there is
        // no exception.
        mess.add(d.value() + " " + getFailureMessage(failure));

        // remember whether a constructor failure occurred
        if(!constructorFailure)
            constructorFailure = isConstructorFailure(d);
    }

    /**
     * @param d the describe annotation.
     * @return true if the testing failure is a constructor failure.
     */
    private boolean isConstructorFailure(Describe d) {
        // A signature counts as a constructor when it starts with the tested class name. For
        // example, test class PointTest gives "Point", which matches "Point(int, int)".
        String sig = d.signature();
        String className = fmt.getSimpleClassName(testClass);
        return sig.startsWith(className);
    }

    /**
     * Prints a header on the supplied stream as the start of the run.
     * @param result The inform result.
     */
    protected void printRunHeader(Result result) {
        fmt.println();
    }

    /**
     * Prints every test failure.
     */
    protected void printRunFailures() {
        // get the set of tested methods and then print data
        Set<String> sigs = new HashSet<>(preData.keySet());
        // The union prints each signature once even when it failed under several test types.
        // HashSet order leaves the print order unspecified.
        sigs.addAll(postData.keySet());
        sigs.addAll(globalData.keySet());
        sigs.addAll(obsData.keySet());
        sigs.addAll(ctrlData.keySet());
        sigs.addAll(lstData.keySet());
        for (String sig : sigs)
            printFailure(sig);
    }

    /**
     * Prints only the constructor failures.
     */
    protected void printConstructorFailures() {
        String className = fmt.getSimpleClassName(testClass);
        fmt.printIncorrectConstructorMessage();
        Set<String> sigs = new HashSet<>(preData.keySet());
        sigs.addAll(postData.keySet());
        sigs.addAll(globalData.keySet());
        sigs.addAll(obsData.keySet());
        sigs.addAll(ctrlData.keySet());
        sigs.addAll(lstData.keySet());
        for (String sig : sigs)
            if(sig.startsWith(className))
                printFailure(sig);
    }

    /**
     * Prints on the supplied stream the statistics of the run.
     * @param result The inform result.
     */
    protected void printRunFooter(Result result) {
        int assumed = fAssumeCount.get();
        int n = result.getRunCount();
        long t = result.getRunTime();

        // printTestUnsuccessfull throws on inconsistent counts. Catching it keeps the trace
        // visible and still reaches the flush.
        try {
            fmt.printTestUnsuccessfull(
                    n,
                    result.getFailureCount(),
                    assumed,
                    t);
        } catch (Throwable th) {
            th.printStackTrace();
        }
        fmt.flush();
    }

    /**
     * Return the data map for the supplied tests type.
     * @param t the tests type
     * @return the data map of the supplied tests type.
     */
    private Map<String, List<String>> getData(final Describe.Type t) {
        Map<String, List<String>> data = null;
        switch (t) {
            case PRE:
                data = preData;
                break;
            case POST:
                data = postData;
                break;
            case INV:
                data = globalData;
                break;
            case CTRL:
                data = ctrlData;
                break;
            case SCNR:
            case OBS:
                data = obsData;
                break;
            case LST:
                data = lstData;
                break;
            default:
                throw new AssertionError("not implemented yet");
        }
        return data;
    }

    /**
     * Print a failure for the supplied tested signature.
     * @param sig the signature with testing failures.
     */
    private void printFailure(String sig) {
        // Printed order: header, dependencies, then INV, PRE, POST, OBS, CTRL and LST reasons.
        fmt.printFailureHeader(sig);

        // print dependencies
        Set<String> depSet = dependencies.get(sig);
        if (depSet != null)
            fmt.printFailureDependencies(depSet);

        // print global data
        if (globalData.size() > 0) {
            List<String> reasons = globalData.get(sig);
            if (reasons != null)
                fmt.printFailure("", reasons);
        }

        // print pre-conditions data
        if (preData.size() > 0) {
            List<String> reasons = preData.get(sig);
            if (reasons != null)
                fmt.printFailure("Pré", reasons);
        }

        // print post-conditions data
        if (postData.size() > 0) {
            List<String> reasons = postData.get(sig);
            if (reasons != null)
                fmt.printFailure("Post", reasons);
        }

        // print black boxes data
        if (obsData.size() > 0) {
            List<String> reasons = obsData.get(sig);
            if (reasons != null)
                fmt.printFailure("", reasons);
        }

        // print white boxes data (implementation issue)
        if (ctrlData.size() > 0) {
            List<String> reasons = ctrlData.get(sig);
            if (reasons != null)
                fmt.printFailure("", reasons);
        }

        // print "Liste" issue
        if (lstData.size() > 0) {
            List<String> reasons = lstData.get(sig);
            if (reasons != null)
                fmt.printFailure("", reasons);
        }

    }

    /**
     * Return the pretty message for the supplied failure.
     * @param f a failure
     * @return the pretty message for supplied failure.
     */
    private String getFailureMessage(final Failure f) {
        // wrap the exception's description in parentheses
        final Throwable t = f.getException();
        return (t == null) ? "" : "(" + t + ")";
    }

}
