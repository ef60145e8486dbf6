/*
 * Shares one static list of CoveragePlan items. Each constructor call replaces it with an empty
 * list, so construct an instance before using add, getAll or setAt.
 */
package app.enrollment;

import java.util.ArrayList;

public class SelectionHolder {
    private static ArrayList<CoveragePlan> items;

    public SelectionHolder() {
        items = new ArrayList<CoveragePlan>();
    }

    public static void add(CoveragePlan item) {
        items.add(item);
    }

    public static ArrayList<CoveragePlan> getAll() {
        return items;
    }

    public static void setAt(int position, CoveragePlan item) {
        items.set(position, item);
    }

}
