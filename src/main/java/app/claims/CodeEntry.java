package app.claims;

/**
 * Each new entry starts with enabled false and count 0.
 */
public class CodeEntry {

    private String code;
    private String title;
    private String description;
    private long   createdAt;
    private Boolean enabled;
    private int count = 0;
    private int rank;


    public CodeEntry(String code, String title, String description, long date,
                     int rank) {


        // A null code or title throws NullPointerException here. Only the title is upper-cased,
        // and the description is kept exactly as passed.
        this.code = code.trim();

        this.title = title.trim().toUpperCase();

        this.description = description;

        this.createdAt = date;

        this.enabled = false;

        this.rank = rank;


    }


    public String getDescription() {
        return description;
    }

    public String getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }

    public int getRank() {
        return rank;
    }

    public long getCreatedAt (){
        return createdAt;
    }

}
