package br.com.quaverex.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DocumentValidatorTest {

    @Test
    public void cpfNeedsBothCheckDigits() {
        assertTrue(DocumentValidator.isCPF("529.982.247-25"));
        assertTrue(DocumentValidator.isCPF("52998224725"));
        assertTrue(DocumentValidator.isCPF("111.444.777-35"));
        assertFalse("first check digit wrong", DocumentValidator.isCPF("529.982.247-35"));
        assertFalse("second check digit wrong", DocumentValidator.isCPF("529.982.247-26"));
        assertFalse("digits swapped", DocumentValidator.isCPF("529.982.247-52"));
        assertFalse("all digits equal", DocumentValidator.isCPF("111.111.111-11"));
        assertFalse("too short", DocumentValidator.isCPF("5299822472"));
        assertFalse("letters", DocumentValidator.isCPF("529.982.24a-25"));
        assertFalse(DocumentValidator.isCPF(""));
        assertFalse(DocumentValidator.isCPF(null));
    }

    @Test
    public void cnpjNeedsBothCheckDigits() {
        assertTrue(DocumentValidator.isCNPJ("11.222.333/0001-81"));
        assertTrue(DocumentValidator.isCNPJ("11222333000181"));
        assertFalse("first check digit wrong", DocumentValidator.isCNPJ("11.222.333/0001-91"));
        assertFalse("second check digit wrong", DocumentValidator.isCNPJ("11.222.333/0001-82"));
        assertFalse("all digits equal", DocumentValidator.isCNPJ("00.000.000/0000-00"));
        assertFalse("a CPF is no CNPJ", DocumentValidator.isCNPJ("529.982.247-25"));
        assertFalse("letters", DocumentValidator.isCNPJ("11.222.333/000a-81"));
        assertFalse(DocumentValidator.isCNPJ(null));
    }
}
