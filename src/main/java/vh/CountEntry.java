/*
 * Holds a label, an integer value and a date, and supplies a comparator that orders entries by
 * date.
 */
package vh;

import java.util.Comparator;
import java.util.Date;

public class CountEntry {

    private String label;
    private int value;
    private Date date;

    public CountEntry(String aLabel, int aValue, Date aDate) {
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
     * Newest first: the arguments are compared in reverse, so a later date sorts ahead; a null
     * date makes sorting throw.
     */
    public static Comparator<CountEntry> comparator = new Comparator<CountEntry>() {
        public int compare(CountEntry entryOne, CountEntry entryTwo) {
            return entryTwo.getDate().compareTo(entryOne.getDate());
        }
    };
}
