package vh;

import java.util.Comparator;
import java.util.Date;

public class CountEntry {

    private String label;
    private int count;
    private Date date;

    public CountEntry(String aLabel, int aCount, Date aDate) {
        label = aLabel;
        count = aCount;
        date = aDate;
    }

    public Date getDate(){
        return date;
    }

    public String getLabel(){
        return label;
    }

    public int getCount(){
        return count;
    }

    /**
     * Descending by date, so the latest entry comes first. A null date throws
     * NullPointerException.
     */
    public static Comparator<CountEntry> comparator = new Comparator<CountEntry>() {
        public int compare(CountEntry entryOne, CountEntry entryTwo) {
            return entryTwo.getDate().compareTo(entryOne.getDate());
        }
    };
}
