/*
 * Holds a label, an integer duration value and a date, with a comparator that orders entries by
 * date.
 */
package vh;

import java.util.Comparator;
import java.util.Date;

public class DurationEntry {

    private String label;
    private int value;
    private Date date;

    public DurationEntry(String aLabel, int aValue, Date aDate) {
        label = aLabel;
        value = aValue;
        date = aDate;
    }

    public Date getDate(){
        return date;
    }

    public String getLabel(){
        return label;
    }

    public int getValue(){
        return value;
    }

    /**
     * Newest first, because entryTwo is compared to entryOne; an entry with a null date makes
     * sorting throw.
     */
    public static Comparator<DurationEntry> comparator = new Comparator<DurationEntry>() {
        public int compare(DurationEntry entryOne, DurationEntry entryTwo) {
            return entryTwo.getDate().compareTo(entryOne.getDate());
        }
    };
}
