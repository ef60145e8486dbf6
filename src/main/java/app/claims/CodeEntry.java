package app.claims;

/**
 * Each new entry starts with enabled false and count 0.
 */
public class CodeEntry {

    private String name;
    private String fileType;
    private String base64;
    private long   size;
    private Boolean enabled;
    private int count = 0;
    private int categoryCode;


    public CodeEntry(String name, String fileType, String base64, long size,
                     int categoryCode) {


        // A null name or fileType throws NullPointerException here. Only the fileType is
        // upper-cased, and the base64 is kept exactly as passed.
        this.name = name.trim();

        this.fileType = fileType.trim().toUpperCase();

        this.base64 = base64;

        this.size = size;

        this.enabled = false;

        this.categoryCode = categoryCode;


    }


    public String getBase64() {
        return base64;
    }

    public String getName() {
        return name;
    }

    public String getFileType() {
        return fileType;
    }

    public int getCategoryCode() {
        return categoryCode;
    }

    public long getSize (){
        return size;
    }

}
