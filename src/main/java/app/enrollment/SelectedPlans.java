/*
 * Holds a single static list of DependentEntry items. The constructor creates the list and each
 * new instance empties it, so construct one before calling any static method.
 */
package app.enrollment;

import java.util.ArrayList;

public class SelectedPlans {
    private static ArrayList<DependentEntry> items;
    public SelectedPlans() {
        items = new ArrayList<DependentEntry>();
    }

    public static void add(DependentEntry item) {
        items.add(item);
    }

    public static ArrayList<DependentEntry> getAll() {
        return items;
    }

    public static void remove(DependentEntry item) {
        items.remove(item);
    }

    public static void setAt(int position, DependentEntry item) {
        items.set(position, item);
    }

    /**
     * On an empty list the index is -1, and set throws IndexOutOfBoundsException.
     */
    public static void replaceLast(DependentEntry item) {
        items.set((items.size() - 1), item);
    }
}
