package ph;

public class ProfileRecord {
    private String image1;
    private String image2;
    private String image3;
    private int detNo1;
    private int detNo2;
    private int detNo3;
    private String fileName1;
    private String fileName2;
    private String fileName3;

    /**
     * This nine-argument form is the one that takes fileName1, fileName2 and fileName3. The first six
     * parameters are in the same order as the shorter constructor.
     */
    public ProfileRecord(String image1, String image2, String image3, int detNo1, int detNo2, int detNo3, String fileName1, String fileName2, String fileName3) {
        this.image1 = image1;
        this.image2 = image2;
        this.image3 = image3;
        this.detNo1 = detNo1;
        this.detNo2 = detNo2;
        this.detNo3 = detNo3;
        this.fileName1 = fileName1;
        this.fileName2 = fileName2;
        this.fileName3 = fileName3;
    }

    /**
     * No getters exist for fileName1, fileName2 or fileName3.
     */
    public int getDetNo1() {
        return detNo1;
    }

    public int getDetNo2() {
        return detNo2;
    }

    public int getDetNo3() {
        return detNo3;
    }

    public String getImage1() {
        return image1;
    }

    public String getImage2() {
        return image2;
    }

    public String getImage3() {
        return image3;
    }

    /**
     * Takes the same leading six parameters as the nine-argument constructor.
     */
    public ProfileRecord(String image1, String image2, String image3, int detNo1, int detNo2, int detNo3){
        this.image1 = image1;
        this.image2 = image2;
        this.image3 = image3;
        this.detNo1 = detNo1;
        this.detNo2 = detNo2;
        this.detNo3 = detNo3;
        this.fileName1 = fileName1;
        this.fileName2 = fileName2;
        this.fileName3 = fileName3;
    }
}
