package util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.hamcrest.CoreMatchers;
import org.junit.Assert;

/**
 * Static helpers that run one Testable over many inputs and fail with a single assertion listing
 * every bad input, not just the first.
 */
public final class MultiTester {
    /**
     * A testable interface provide the {@link #execute(Object)}
     * model wich takes a desired type/class as argument
     * and returns a generic result.
     * @param <D> the input data type
     * @param <R> the return data type
     */
    @FunctionalInterface
    public interface Testable<D,R> {
        /**
         * Execute an algorithm taking a
         * <code>D</code> type/class as input
         * and return an <code>R</code> type/class as output.
         * @param input  the algorithm input
         * @return the algorithm output
         */
        public R execute(D input) throws Exception;
    }

    /**
     * Test data (<code>test</code> argument) for the exact excepted result
     * (<code>data</code> argument) and log all data and obtained result where
     * they are different. If there is no problem, nothing will happen.
     * @param test the executable instance to test.
     * @param data must be a map of data whith result.
     * @param <D> the input data type
     * @param <R> the return data type
     */
    public static <D,R> void testCorrectBehaviour(
            final Testable<D,R> test, final Map<D, R> data) {
        // the wrong data and it's results
        final Map<D,Object> errorData = new HashMap<>();
        for(final D d: data.keySet()) {
            R result = null;
            try {
                result = test.execute(d);
                // A null result is a mismatch unless null is the expected value for that input.
                if(!Objects.equals(result, data.get(d)))
                    errorData.put(d, result);
            } catch (Exception e) {
                // The exception becomes the recorded result, so the message shows it next to the
                // input that raised it.
                errorData.put(d, e);
            }
        }
        // The assertion runs only after every input, so one failure reports all bad inputs at
        // once.
        Assert.assertThat(
                buildErrorMessage(errorData),
                errorData.size(), CoreMatchers.is(0));
    }


    /**
     * Test each input for the desired exceptions.
     * All correct inputs (those which doesn't throws an exception)
     * and the wrong throwed type exception would be collected.
     * A message with all collected data would represents
     * the test failure at the end of the method.
     * @param test  the tested executable instance
     * @param badData  the wrong data input
     * @param exceptionType  the type of exception wich
     *                       is desired when from inputs
     * @param <D>  the method input's parameter type
     */
    public static <D> void testExceptionThrow(
            final Testable<D, ?> test,
            final Collection<? extends D> badData,
            final Class<?> exceptionType) {
        // a map accepting the null result logged for inputs without exception
        final Map<D, Exception> data = new HashMap<>();
        // Inputs are map keys, so equal inputs in badData collapse into one entry.
        for(D arg: badData) {
            try {
                // the execution has to throw the expected exception
                test.execute(arg);
                // we didn't have any exception :-(
                // log data with a fail null result
                data.put(arg, null);
            } catch (Exception e) {
                // The class must match exactly: a subclass of exceptionType is still recorded as a
                // wrong exception.
                if(e.getClass() != exceptionType) {
                    // we catch another exception :-( sorry man
                    // log the data whith throw exception
                    data.put(arg, e);
                }
                // test done !!!
            }
        }
        // Inputs that threw nothing were stored with a null value; they still count in size().
        Assert.assertThat(buildErrorMessage(data), data.size(), CoreMatchers.is(0));
    }

    /**
     * No instance permitted: static utility class.
     */
    private MultiTester() {}

    /**
     * Return the string representation of the object <i>x</i>.
     * @param x string's representation.
     * @return the string representation of the object <i>x</i>.
     */
    private static String toString(Object x) {
        if( x == null)
            return "null";
        String result = "[";
        // Arrays and Iterables print their elements recursively, e.g. a list of 1 and 2 gives "[1,
        // 2]" and an empty one gives "[]".
        if (x.getClass().isArray()) {
            for(int i = 0; i < Array.getLength(x); i++)
                result += toString(Array.get(x, i)) + ", ";
            if(result.endsWith(", "))
                result = result.substring(0, result.length()-2);
            result += "]";
            return result;
        }
        if (Iterable.class.isAssignableFrom(x.getClass())) {
            for(Object xi : ((Iterable<?>) x))
                result += toString(xi) + ", ";
            if(result.endsWith(", "))
                result = result.substring(0, result.length()-2);
            result += "]";
            return result;
        }
        // Any other object uses its own toString(), and the "[" prefix is dropped.
        result = x.toString();
        return result;
    }

    /**
     * Build a failure message.
     * @param bad  the collected informations about data problems.
     * @param <D> (data type)
     * @param <R> (return type)
     * @return the formated string wich represents the test failure.
     */
    private static <D,R> String buildErrorMessage(Map<D, R> bad) {
        String message = "";
        // An empty map gives an empty message.
        if(!bad.isEmpty()) {
            int size = bad.size();
            String plural = (size > 1) ? "s" : "";
            // For example, 2 entries give "2 résultats incorrects" and 1 entry gives "1 résultat
            // incorrect".
            message = size + " résultat" + plural + " incorrect" + plural;
            for (final D d: bad.keySet()) {
                // The " {[$$]} " marker is TestFormatter.NEW_LINE_MARKER, so each entry starts a
                // new line when the formatter wraps this message.
                message +=
                        " {[$$]}         sur la donnée : "
                                + toString(d) + " --> "
                                + toString(bad.get(d));
            }
        }
        return message;
    }
}
