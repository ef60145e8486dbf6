package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TextChecksTest {

    @Test
    public void aStrongPasswordHasLowerUpperDigitAndSymbol() {
        assertTrue(StringUtils.isStrongPassword("Secret1!"));
        assertFalse(StringUtils.isStrongPassword("secret1!"));
        assertFalse(StringUtils.isStrongPassword("SECRET1!"));
        assertFalse(StringUtils.isStrongPassword("Secrets!"));
        assertFalse(StringUtils.isStrongPassword("Secret12"));
    }

    @Test
    public void emailNeedsNameAtAndDomain() {
        assertTrue(StringUtils.isEmail("juan@example.com"));
        assertTrue(AppUtils.isValidEmail(" juan.cruz@mail.example.ph "));
        assertFalse(StringUtils.isEmail("juan@"));
        assertFalse(AppUtils.isValidEmail("juan.example.com"));
        assertFalse(AppUtils.isValidEmail(""));
    }

    @Test
    public void mobileNumbersAreDigitsOnly() {
        assertTrue(StringUtils.isNumeric("09171234567"));
        assertTrue(StringUtils.isDigitsOnly("09171234567"));
        assertTrue(StringUtils.isNumeric("-12.5"));
        assertFalse(StringUtils.isDigitsOnly("-12.5"));
        assertFalse(StringUtils.isNumeric("0917-123"));
    }

    @Test
    public void titleCaseLowersTheRestOfEachWord() {
        assertEquals("St. Luke's Medical Center", StringUtils.toTitleCase("ST. LUKE'S MEDICAL center"));
        assertEquals("Vitamin C 500mg", StringUtils.capitalizeWords("vitamin C 500mg"));
    }
}
