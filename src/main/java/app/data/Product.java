/*
 * Keeps a product's catalogue details, stock, price, active and featured flags and release date as
 * a Realm model object. Each getter returns its realmGet$ accessor's result. Each setter forwards
 * its value to an assign method that writes the private field. The constructor injects the object
 * context only when the instance is a RealmObjectProxy, so a plain new Product() just holds
 * default field values.
 */
package app.data;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.app_data_ProductRealmProxyInterface;

import java.util.Date;

/**
 * Realm model for a product. Each getter calls its accessor.
 */
public class Product extends RealmObject implements app_data_ProductRealmProxyInterface {
    /**
     * category, brand, model, color and size are free Strings. Nothing checks them against a list
     * of allowed values.
     */
    private String category;
    private String label;
    /**
     * price is a double, so decimal amounts are held as binary floating point. A caller adding
     * prices of 0.1 and 0.2 gets 0.30000000000000004, not 0.3.
     */
    private double price;
    /**
     * description, label and tag are null until their setters run.
     */
    private String description;
    /**
     * active and featured start false and are independent, so a featured product may be inactive.
     */
    private boolean active;
    /**
     * stock is an int that starts at 0 with no floor. setStock(-1) stores -1.
     */
    private int stock;
    /**
     * sku and barcode are plain Strings. No uniqueness or format is enforced here.
     */
    private String sku;
    private String color;
    private String brand;
    private boolean featured;
    private String barcode;
    private String tag;
    private String model;
    /**
     * releasedAt is null until set. The getter and assign method pass the same Date reference
     * through.
     */
    private Date releasedAt;
    private String size;

    /**
     * A plain new Product() fails the instanceof check, so the constructor leaves every field at
     * its default.
     */
    public Product() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override
    public String realmGet$category() {
        return category;
    }

    public String getCategory() {
        return realmGet$category();
    }

    @Override
    public String realmGet$label() {
        return label;
    }

    public String getLabel() {
        return realmGet$label();
    }

    @Override
    public double realmGet$price() {
        return price;
    }

    /**
     * getPrice returns a primitive double, so there is no null price. An unset price reads 0.0.
     */
    public double getPrice() {
        return realmGet$price();
    }

    @Override
    public String realmGet$description() {
        return description;
    }

    public String getDescription() {
        return realmGet$description();
    }

    @Override
    public boolean realmGet$active() {
        return active;
    }

    public boolean isActive() {
        return realmGet$active();
    }

    @Override
    public int realmGet$stock() {
        return stock;
    }

    public int getStock() {
        return realmGet$stock();
    }

    @Override
    public String realmGet$sku() {
        return sku;
    }

    public String getSku() {
        return realmGet$sku();
    }

    @Override
    public String realmGet$color() {
        return color;
    }

    public String getColor() {
        return realmGet$color();
    }

    @Override
    public String realmGet$brand() {
        return brand;
    }

    public String getBrand() {
        return realmGet$brand();
    }

    @Override
    public boolean realmGet$featured() {
        return featured;
    }

    public boolean isFeatured() {
        return realmGet$featured();
    }

    @Override
    public String realmGet$barcode() {
        return barcode;
    }

    public String getBarcode() {
        return realmGet$barcode();
    }

    @Override
    public String realmGet$tag() {
        return tag;
    }

    public String getTag() {
        return realmGet$tag();
    }

    @Override
    public String realmGet$model() {
        return model;
    }

    public String getModel() {
        return realmGet$model();
    }

    @Override
    public Date realmGet$releasedAt() {
        return releasedAt;
    }

    public Date getReleasedAt() {
        return realmGet$releasedAt();
    }

    @Override
    public String realmGet$size() {
        return size;
    }

    public String getSize() {
        return realmGet$size();
    }

    /**
     * Setters are declared in a different order from the fields. Each touches only its own field,
     * so call order among them does not matter.
     */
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

    /**
     * assignPrice accepts any double, including negatives, NaN and infinity, without a check.
     */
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
