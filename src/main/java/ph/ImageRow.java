package ph;

/**
 * One row of the image grid: up to three Base64 images, each with the detno of the record that
 * holds it. An empty image string marks an empty slot.
 */
public class ImageRow {

    private final String image1;
    private final String image2;
    private final String image3;
    private final String detNo1;
    private final String detNo2;
    private final String detNo3;

    public ImageRow(String image1, String image2, String image3, String detNo1, String detNo2, String detNo3) {
        this.image1 = image1;
        this.image2 = image2;
        this.image3 = image3;
        this.detNo1 = detNo1;
        this.detNo2 = detNo2;
        this.detNo3 = detNo3;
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

    public String getDetNo1() {
        return detNo1;
    }

    public String getDetNo2() {
        return detNo2;
    }

    public String getDetNo3() {
        return detNo3;
    }
}
