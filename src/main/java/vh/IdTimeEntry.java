/*
 * Holds a label, a Long time value and a date, with a comparator that orders entries by date.
 */
package vh;

import java.util.Comparator;
import java.util.Date;

public class IdTimeEntry {

    private String label;
    private Long value;
    private Date date;

    public IdTimeEntry(String aLabel, Long aValue, Date aDate) {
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

    public Long getValue(){
        return value;
    }

    /**
     * Newest first: a later date sorts ahead because the comparison is reversed; any null date
     * makes sorting throw.
     */
    public static Comparator<IdTimeEntry> comparator = new Comparator<IdTimeEntry>() {
        public int compare(IdTimeEntry entryOne, IdTimeEntry entryTwo) {
            return entryTwo.getDate().compareTo(entryOne.getDate());
        }
    };
}
