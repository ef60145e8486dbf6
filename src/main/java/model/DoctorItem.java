package model;

import java.util.Comparator;

import app.data.Product;
import app.util.AppUtils;

/**
 * One doctor of the journal, read from its Product row: the doctor code is the sku, the name,
 * hospital and specialization are stored encrypted in brand, category and description (each under
 * its own key) and are held here as plain text, and the avatar is the Base64 photo in tag.
 */
public class DoctorItem {

    private final String code;
    private final String name;
    private final String hospital;
    private final String specialization;
    private final String avatar;

    public DoctorItem(Product doctor) {
        this.code = doctor.getSku();
        this.name = AppUtils.decryptWithKey("doctorname", doctor.getBrand());
        this.hospital = AppUtils.decryptWithKey("providername", doctor.getCategory());
        this.specialization = AppUtils.decryptWithKey("specialization", doctor.getDescription());
        this.avatar = doctor.getTag();
    }

    public String getCode() {
        return code;
    }

    public String getDoctorCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getHospital() {
        return hospital;
    }

    public String getSpecialization() {
        return specialization;
    }

    public String getAvatar() {
        return avatar;
    }

    public static final Comparator<DoctorItem> BY_NAME = new Comparator<DoctorItem>() {
        @Override
        public int compare(DoctorItem a, DoctorItem b) {
            return a.name.compareToIgnoreCase(b.name);
        }
    };

    public static final Comparator<DoctorItem> BY_HOSPITAL = new Comparator<DoctorItem>() {
        @Override
        public int compare(DoctorItem a, DoctorItem b) {
            return a.hospital.compareToIgnoreCase(b.hospital);
        }
    };

    public static final Comparator<DoctorItem> BY_SPECIALIZATION = new Comparator<DoctorItem>() {
        @Override
        public int compare(DoctorItem a, DoctorItem b) {
            return a.specialization.compareToIgnoreCase(b.specialization);
        }
    };
}
