/*
 * Two app-wide string lists, created empty at class load and shared by every class that uses them.
 */
package app.config;

import java.util.ArrayList;

public class StringLists {
    public static ArrayList<String> names = new ArrayList<>();
    public static ArrayList<String> ids = new ArrayList<>();
}
