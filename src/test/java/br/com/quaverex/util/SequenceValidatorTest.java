/*
 * Checks SequenceValidator.isSequence. A string counts only when each character differs from the
 * previous one by exactly the given step, going up or down, with case ignored. Null and a single
 * character are not sequences.
 */
package br.com.quaverex.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SequenceValidatorTest {

    @Test
    public void evenlySteppedRunsAreSequences() {
        assertTrue(SequenceValidator.isSequence("123456", 1));
        assertTrue(SequenceValidator.isSequence("987654", 1));
        assertTrue("case is ignored", SequenceValidator.isSequence("aBcD", 1));
        assertTrue(SequenceValidator.isSequence("2468", 2));
    }

    @Test
    public void anythingElseIsNoSequence() {
        // The run breaks where 6 steps back to 5.
        assertFalse("one step out of line", SequenceValidator.isSequence("123465", 1));
        assertFalse("other step", SequenceValidator.isSequence("2468", 1));
        assertFalse("too short", SequenceValidator.isSequence("a", 1));
        assertFalse(SequenceValidator.isSequence(null, 1));
    }
}
