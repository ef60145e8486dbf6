package app.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FormatsTest {

    @Test
    public void serverDatesAreShownInTheScreensFormats() {
        String server = "2017-12-06T07:28:44.123";
        assertEquals("December 06, 2017", AppUtils.formatDate(server));
        assertEquals("December 6, 2017", AppUtils.formatDateLong(server));
        assertEquals("Dec 06, 2017", AppUtils.formatDateShortMonth(server));
        assertEquals("December 06, 2017 7:28 AM", AppUtils.formatDateTime(server));
        assertEquals("Wednesday, December 06, 2017 7:28 AM", AppUtils.formatDateTimeWithDay(server));
        assertEquals("2017-12-06", AppUtils.formatDateIso(server));
        assertEquals("06 Dec 2017", AppUtils.formatDateDayFirst(server));
    }

    @Test
    public void textThatIsNoServerDateIsShownAsItCame() {
        assertEquals("N/A", AppUtils.formatDate("N/A"));
        assertEquals("", AppUtils.formatDateLong(""));
    }

    @Test
    public void ageCountsWholeYearsUpToTheBirthday() {
        Calendar birth = Calendar.getInstance();
        birth.add(Calendar.YEAR, -30);
        birth.add(Calendar.DAY_OF_MONTH, 1);
        String date = new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(birth.getTime());

        assertEquals(29, AppUtils.calculateAge(date));
        assertEquals(0, AppUtils.calculateAge("1990-01-01"));
    }

    @Test
    public void amountsHaveSeparatorsAndTwoDecimals() {
        assertEquals("1,234.50", AppUtils.formatAmount(1234.5));
        assertEquals("1,234.50", AppUtils.formatMoneyString("1234.5"));
        assertEquals("12,500", AppUtils.formatWholeNumber(12500.4));
    }
}
