package vh;

import java.util.Comparator;
import java.util.Date;

public class IdTimeEntry {

    private String label;
    private Long id;
    private Date date;

    public IdTimeEntry(String aLabel, Long aId, Date aDate) {
        label = aLabel;
        id = aId;
        date = aDate;
    }

    public Date getDate(){
        return date;
    }

    public String getLabel(){
        return label;
    }

    public Long getId(){
        return id;
    }

    /**
     * Sorts by date from newest to oldest. Each date must be non-null.
     */
    public static Comparator<IdTimeEntry> comparator = new Comparator<IdTimeEntry>() {
        public int compare(IdTimeEntry entryOne, IdTimeEntry entryTwo) {
            return entryTwo.getDate().compareTo(entryOne.getDate());
        }
    };
}
