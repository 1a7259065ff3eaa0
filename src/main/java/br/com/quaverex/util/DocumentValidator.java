/*
 * Validates CPF and CNPJ numbers. Both checks strip punctuation with digits, which also turns away
 * wrong lengths, non-digits and repeated digits. They then recompute each check digit from a
 * weighted sum of the digits before it, with checkDigit reducing that sum modulo 11.
 */
package br.com.quaverex.util;

/**
 * Checks Brazilian taxpayer numbers by their two check digits: CPF (people, 11 digits) and CNPJ
 * (companies, 14 digits). The usual punctuation ('.', '-', '/' and spaces) is ignored; any other
 * character, a wrong length or all digits equal makes the number invalid.
 */
public class DocumentValidator {

	/**
	 * Shared by both CNPJ check digits: the first starts at index 1, the second at index 0.
	 */
	private static final int[] CNPJ_WEIGHTS = { 6, 5, 4, 3, 2, 9, 8, 7, 6, 5, 4, 3, 2 };

	/**
	 * Example: "529.982.247-25" and "52998224725" are valid; "111.111.111-11" is not.
	 */
	public static boolean isCPF(String cpf) {
		int[] digits = digits(cpf, 11);
		if (digits == null) {
			return false;
		}
		for (int check = 9; check <= 10; check++) {
			int sum = 0;
			for (int i = 0; i < check; i++) {
				// Weights run from check+1 down to 2: 10..2 for the first digit, 11..2 for the
				// second. For 52998224725 the first sum is 295, and 295 % 11 = 9 gives the check
				// digit 11 - 9 = 2.
				sum += digits[i] * (check + 1 - i);
			}
			if (digits[check] != checkDigit(sum)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Example: "11.222.333/0001-81" and "11222333000181" are valid.
	 */
	public static boolean isCNPJ(String cnpj) {
		int[] digits = digits(cnpj, 14);
		if (digits == null) {
			return false;
		}
		for (int check = 12; check <= 13; check++) {
			int sum = 0;
			// The first check digit uses the weights 5,4,3,2,9,...,2 and the second 6,5,4,3,2,9,...,2.
			int offset = CNPJ_WEIGHTS.length - check;
			for (int i = 0; i < check; i++) {
				sum += digits[i] * CNPJ_WEIGHTS[offset + i];
			}
			if (digits[check] != checkDigit(sum)) {
				return false;
			}
		}
		return true;
	}

	private static int checkDigit(int sum) {
		int rest = sum % 11;
		// A remainder of 0 or 1 would give 11 or 10, which are not single digits, so both map to
		// 0.
		return rest < 2 ? 0 : 11 - rest;
	}

	/**
	 * The digits of the number without its punctuation, or null when it is not made of exactly
	 * length digits that are not all equal.
	 */
	private static int[] digits(String number, int length) {
		if (number == null) {
			return null;
		}
		String plain = number.replaceAll("[.\\-/\\s]", "");
		if (plain.length() != length || !plain.matches("[0-9]+")) {
			return null;
		}
		int[] digits = new int[length];
		boolean allEqual = true;
		for (int i = 0; i < length; i++) {
			digits[i] = plain.charAt(i) - '0';
			if (digits[i] != digits[0]) {
				allEqual = false;
			}
		}
		// Repeated digits are refused here because they satisfy the formula: 11111111111 has sums
		// 54 and 65, both leaving remainder 10, so both check digits come out as 1.
		return allEqual ? null : digits;
	}
}
