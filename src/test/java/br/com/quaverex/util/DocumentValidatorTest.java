/*
 * Checks DocumentValidator's CPF and CNPJ tests. A well-formed number passes only when both check
 * digits are right. Malformed input or null gives false rather than throwing.
 */
package br.com.quaverex.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DocumentValidatorTest {

    @Test
    public void cpfNeedsBothCheckDigits() {
        assertTrue(DocumentValidator.isCPF("529.982.247-25"));
        // Raising the first check digit from 2 to 3 breaks it. Raising the last digit from 5 to 6
        // breaks only the second.
        assertFalse("first check digit wrong", DocumentValidator.isCPF("529.982.247-35"));
        assertFalse("second check digit wrong", DocumentValidator.isCPF("529.982.247-26"));
        // Repeated-digit numbers pass the check-digit arithmetic, so this case needs its own rule.
        assertFalse("all digits equal", DocumentValidator.isCPF("111.111.111-11"));
        assertFalse("too short", DocumentValidator.isCPF("5299822472"));
        assertFalse("letters", DocumentValidator.isCPF("529.982.24a-25"));
        assertFalse(DocumentValidator.isCPF(null));
    }

    @Test
    public void cnpjNeedsBothCheckDigits() {
        assertTrue(DocumentValidator.isCNPJ("11.222.333/0001-81"));
        assertFalse("first check digit wrong", DocumentValidator.isCNPJ("11.222.333/0001-91"));
        assertFalse("second check digit wrong", DocumentValidator.isCNPJ("11.222.333/0001-82"));
        // An 11-digit CPF lacks the 14 digits a CNPJ has.
        assertFalse("a CPF is no CNPJ", DocumentValidator.isCNPJ("529.982.247-25"));
    }
}
