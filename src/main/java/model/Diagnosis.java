package model;

/**
 * An ICD code and its disease name from icds/search.
 */
public class Diagnosis {

    private String icdCode;
    private String icdDisease;

    public String getIcdCode() {
        return icdCode;
    }

    public void setIcdCode(String icdCode) {
        this.icdCode = icdCode;
    }

    public void setIcdDisease(String icdDisease) {
        this.icdDisease = icdDisease;
    }

    /** The disease name. */
    public String getName() {
        return icdDisease;
    }

    /** The ICD code. */
    public String getCode() {
        return icdCode;
    }
}
