package app.config2;

import app.data.BillingRecord;
import app.data.Booking;
import app.data.CodeEntry;
import app.data.Contact;
import app.data.ContactRecord;
import app.data.Customer;
import app.data.DateRecord;
import app.data.Event;
import app.data.Invoice;
import app.data.LabeledCount;
import app.data.MemberInfo;
import app.data.Order;
import app.data.Product;
import app.data.ScheduleRecord;
import app.data.ServiceRecord;
import app.data.Task;
import io.realm.DynamicRealm;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.Set;

/**
 * Brings a stored "genconnect.realm" up to schema version 2, the version GeneraliMobileKit
 * configures. Version 2 is what the model classes in app.data hold, so an older file gets each
 * model class it lacks, each field of a model that it lacks, and loses each field that the models
 * no longer hold.
 */
public class MasRealmMigration implements RealmMigration {

    /** The classes that a version 2 Realm stores. */
    private static final Class<?>[] MODELS = {
            BillingRecord.class, Booking.class, CodeEntry.class, Contact.class, ContactRecord.class,
            Customer.class, DateRecord.class, Event.class, Invoice.class, LabeledCount.class,
            MemberInfo.class, Order.class, Product.class, ScheduleRecord.class, ServiceRecord.class,
            Task.class
    };

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        if (oldVersion >= 2) {
            return;
        }
        RealmSchema schema = realm.getSchema();
        for (Class<?> model : MODELS) {
            String className = model.getSimpleName();
            RealmObjectSchema objectSchema = schema.contains(className) ? schema.get(className) : schema.create(className);

            // The stored fields of a model are its instance fields; static and transient ones are
            // not stored.
            Set<String> modelFields = new HashSet<>();
            for (Field field : model.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) {
                    continue;
                }
                modelFields.add(field.getName());
                if (!objectSchema.hasField(field.getName())) {
                    objectSchema.addField(field.getName(), field.getType());
                }
            }
            for (String fieldName : objectSchema.getFieldNames()) {
                if (!modelFields.contains(fieldName)) {
                    objectSchema.removeField(fieldName);
                }
            }
        }
    }
}
