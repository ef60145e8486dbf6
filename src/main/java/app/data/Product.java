package app.data;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.q0_2;

import java.util.Date;

/**
 * Realm model for a product. Each getter calls its accessor, and the letters do not match across
 * classes. For example, g() returns barcode here but title in Event and label in Contact.
 */
public class Product extends RealmObject implements q0_2 {
    private String category;
    private String label;
    /**
     * price is a double, so a decimal such as 0.1 is held as the nearest binary value. Adding
     * prices can then show rounding, for example 0.1 + 0.2 gives 0.30000000000000004.
     */
    private double price;
    private String description;
    private boolean active;
    private int stock;
    private String sku;
    private String color;
    private String brand;
    private boolean featured;
    private String barcode;
    private String tag;
    private String model;
    private Date releasedAt;
    private String size;

    /**
     * Only a RealmObjectProxy subclass has its context injected; a Product made with new skips
     * this.
     */
    public Product() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override
    public String H() {
        return category;
    }

    public String getCategory() {
        return H();
    }

    @Override
    public String a1() {
        return label;
    }

    public String getLabel() {
        return a1();
    }

    @Override
    public double I() {
        return price;
    }

    public double getPrice() {
        return I();
    }

    @Override
    public String s() {
        return description;
    }

    public String getDescription() {
        return s();
    }

    @Override
    public boolean c() {
        return active;
    }

    public boolean isActive() {
        return c();
    }

    /**
     * a() returns stock here, while in Event it returns sequence and in Booking nights.
     */
    @Override
    public int a() {
        return stock;
    }

    public int getStock() {
        return a();
    }

    @Override
    public String P0() {
        return sku;
    }

    public String getSku() {
        return P0();
    }

    @Override
    public String L0() {
        return color;
    }

    public String getColor() {
        return L0();
    }

    @Override
    public String k0() {
        return brand;
    }

    public String getBrand() {
        return k0();
    }

    @Override
    public boolean b() {
        return featured;
    }

    public boolean isFeatured() {
        return b();
    }

    @Override
    public String g() {
        return barcode;
    }

    public String getBarcode() {
        return g();
    }

    @Override
    public String o0() {
        return tag;
    }

    public String getTag() {
        return o0();
    }

    @Override
    public String s1() {
        return model;
    }

    public String getModel() {
        return s1();
    }

    @Override
    public Date d() {
        return releasedAt;
    }

    public Date getReleasedAt() {
        return d();
    }

    @Override
    public String N() {
        return size;
    }

    public String getSize() {
        return N();
    }

    public void setModel(String model) {
        assignModel(model);
    }

    public void setReleasedAt(Date releasedAt) {
        assignReleasedAt(releasedAt);
    }

    public void setActive(boolean active) {
        assignActive(active);
    }

    public void setSku(String sku) {
        assignSku(sku);
    }

    public void setBrand(String brand) {
        assignBrand(brand);
    }

    public void setTag(String tag) {
        assignTag(tag);
    }

    public void setStock(int stock) {
        assignStock(stock);
    }

    /**
     * setPrice and assignPrice store any double as given, including negative values, NaN and
     * infinity.
     */
    public void setPrice(double price) {
        assignPrice(price);
    }

    public void setCategory(String category) {
        assignCategory(category);
    }

    public void setBarcode(String barcode) {
        assignBarcode(barcode);
    }

    public void setFeatured(boolean featured) {
        assignFeatured(featured);
    }

    public void setColor(String color) {
        assignColor(color);
    }

    public void setSize(String size) {
        assignSize(size);
    }

    public void setDescription(String description) {
        assignDescription(description);
    }

    public void setLabel(String label) {
        assignLabel(label);
    }

    public void assignModel(String model) {
        this.model = model;
    }

    public void assignReleasedAt(Date releasedAt) {
        this.releasedAt = releasedAt;
    }

    public void assignSku(String sku) {
        this.sku = sku;
    }

    public void assignBrand(String brand) {
        this.brand = brand;
    }

    public void assignTag(String tag) {
        this.tag = tag;
    }

    public void assignActive(boolean active) {
        this.active = active;
    }

    public void assignFeatured(boolean featured) {
        this.featured = featured;
    }

    public void assignStock(int stock) {
        this.stock = stock;
    }

    public void assignPrice(double price) {
        this.price = price;
    }

    public void assignCategory(String category) {
        this.category = category;
    }

    public void assignBarcode(String barcode) {
        this.barcode = barcode;
    }

    public void assignColor(String color) {
        this.color = color;
    }

    public void assignSize(String size) {
        this.size = size;
    }

    public void assignDescription(String description) {
        this.description = description;
    }

    public void assignLabel(String label) {
        this.label = label;
    }
}
