/*
 * Serializable container for two menu lists, one top and one side. MenuDbDao turns the whole
 * object into a single JSON string and stores it in the one-column table named by TABLE and VALUE.
 */
package models;

import java.io.Serializable;
import java.util.ArrayList;

public class MenuKifach implements Serializable{
    ArrayList<MenuItem> menuItemsTop;
    ArrayList<MenuItem> menuItemsSide;
    public static String TABLE = "MENU";
    public static String VALUE = "value";

    /**
     * Both lists start empty, so a fresh menu serializes as two empty arrays rather than nulls.
     */
    public MenuKifach() {
        menuItemsTop = new ArrayList<>();
        menuItemsSide = new ArrayList<>();
    }

    public ArrayList<MenuItem> getMenuItemsSide() {
        return menuItemsSide;
    }

    public void setMenuItemsSide(ArrayList<MenuItem> menuItemsSide) {
        this.menuItemsSide = menuItemsSide;
    }

    public ArrayList<MenuItem> getMenuItemsTop() {
        return menuItemsTop;
    }

    public void setMenuItemsTop(ArrayList<MenuItem> menuItemsTop) {
        this.menuItemsTop = menuItemsTop;
    }
}
