/*
 * Detects strings whose characters all rise or all fall by the same amount. A password check can
 * use it to refuse a run such as 123456.
 */
package br.com.quaverex.util;

/**
 * Password rule against trivial sequences: a password made only of evenly stepped characters,
 * such as "123456", "abcdef" or "987654", is refused as weak.
 */
public class SequenceValidator {

	/**
	 * Tells whether the whole text is one run of characters where each character is the previous
	 * one plus step (ascending) or minus step (descending). Letters are compared ignoring case.
	 * Text shorter than two characters is no sequence.
	 * Examples with step 1: "123456", "abcd", "DCBA", "aBcD" are sequences; "123465", "1111" and
	 * "abc123" are not.
	 */
	public static boolean isSequence(String text, int step) {
		if (text == null || text.length() < 2) {
			return false;
		}
		String lower = text.toLowerCase();
		// The first pair fixes both the size and the direction of the step, so 1357 with step 2
		// passes, while 1353 stops at the third pair.
		int direction = lower.charAt(1) - lower.charAt(0);
		// With step 0 the direction must be 0, so repeated characters such as "1111" count as a
		// sequence.
		if (direction != step && direction != -step) {
			return false;
		}
		for (int i = 2; i < lower.length(); i++) {
			if (lower.charAt(i) - lower.charAt(i - 1) != direction) {
				return false;
			}
		}
		return true;
	}
}
