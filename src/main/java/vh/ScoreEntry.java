/*
 * Holds a label, an integer count and a date, with a comparator that orders entries by date.
 */
package vh;

import java.util.Comparator;
import java.util.Date;

public class ScoreEntry {

    private String label;
    private int count;
    private Date date;

    public ScoreEntry(String aLabel, int aCount, Date aDate) {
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
     * Newest first, as the arguments are compared in reverse; a null date makes sorting throw.
     */
    public static Comparator<ScoreEntry> comparator = new Comparator<ScoreEntry>() {
        public int compare(ScoreEntry entryOne, ScoreEntry entryTwo) {
            return entryTwo.getDate().compareTo(entryOne.getDate());
        }
    };
}
