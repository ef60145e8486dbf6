package model;

import app.data.Order;

/**
 * One image of a visit, read from its Order row: the detno (the image's key) is the name, the
 * category (tag) name the status, and the Base64 image the comment.
 */
public class ImageListItem {

    private final String detNo;
    private final String category;
    private final String image;

    public ImageListItem(Order order) {
        this.detNo = order.getName();
        this.category = order.getStatus();
        this.image = order.getComment();
    }

    public String getDetNo() {
        return detNo;
    }

    public String getCategory() {
        return category;
    }

    public String getCategoryName() {
        return category;
    }

    public String getImage() {
        return image;
    }

    public String getEncodedImage() {
        return image;
    }
}
