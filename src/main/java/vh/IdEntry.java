/*
 * Holds a label, a Long value and a date, with a comparator that orders entries by date.
 */
package vh;

import java.util.Comparator;
import java.util.Date;

public class IdEntry {

    private String label;
    private Long value;
    private Date date;

    public IdEntry(String aLabel, Long aValue, Date aDate) {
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
     * Newest first, since the second entry's date is compared to the first's; a null date makes
     * sorting throw.
     */
    public static Comparator<IdEntry> comparator = new Comparator<IdEntry>() {
        public int compare(IdEntry entryOne, IdEntry entryTwo) {
            return entryTwo.getDate().compareTo(entryOne.getDate());
        }
    };
}
