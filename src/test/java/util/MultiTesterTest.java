/*
 * Runs MultiTester's two checkers on moitie and reads the AssertionError each one raises: one
 * message lists every bad input, with a count and what the call gave or threw, while inputs that
 * behave as expected are left out.
 */
package util;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertThrows;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class MultiTesterTest {

    /** La moitié d'un nombre pair, null pour un nombre impair. */
    private static Integer moitie(Integer n) {
        // Negative input throws, even input halves and odd input gives null, so all three kinds of
        // outcome can be produced.
        if (n < 0)
            throw new IllegalArgumentException("négatif");
        return n % 2 == 0 ? n / 2 : null;
    }

    @Test
    public void correctBehaviourListsEveryBadInputInOneAssertion() {
        // Against moitie, 4→2 and 9→null hold, but 6 gives 3, 7 gives null and -1 throws, hence
        // three incorrect results.
        Map<Integer, Integer> data = new HashMap<>();
        data.put(4, 2);
        data.put(6, 2);
        data.put(7, 3);
        data.put(9, null);
        data.put(-1, 0);
        String message = assertThrows(AssertionError.class,
                () -> MultiTester.testCorrectBehaviour(MultiTesterTest::moitie, data)).getMessage();
        assertThat(message, containsString("3 résultats incorrects"));
        assertThat(message, containsString(" {[$$]}         sur la donnée : 6 --> 3"));
        assertThat(message, containsString(" {[$$]}         sur la donnée : 7 --> null"));
        assertThat(message, containsString(
                " {[$$]}         sur la donnée : -1 --> java.lang.IllegalArgumentException: négatif"));
        assertThat(message, not(containsString("sur la donnée : 4 ")));
        assertThat(message, not(containsString("sur la donnée : 9 ")));
    }

    @Test
    public void exceptionThrowListsInputsWithoutTheExpectedClass() {
        // Here the text after --> is the exception raised, or null when none is: 2 returns
        // normally, and null fails on unboxing with NullPointerException instead of the expected
        // class.
        String message = assertThrows(AssertionError.class,
                () -> MultiTester.testExceptionThrow(MultiTesterTest::moitie,
                        Arrays.asList(-1, 2, null), IllegalArgumentException.class)).getMessage();
        assertThat(message, containsString("2 résultats incorrects"));
        assertThat(message, containsString("sur la donnée : 2 --> null"));
        assertThat(message, containsString("sur la donnée : null --> java.lang.NullPointerException"));
        assertThat(message, not(containsString("sur la donnée : -1 ")));
    }
}
