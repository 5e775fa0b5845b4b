/*
 * Serializable menu node holding an id, icon references in both int and string form, a label and a
 * list of child items, so menus can nest to any depth. Items sort by id, and equality looks only
 * at id, label and children.
 */
package models;

import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;

public class MenuItem implements Serializable, Comparable<MenuItem>{
    /**
     * Package-private list of nested items. Every constructor sets it to an empty list, but
     * setChilds may replace it with null, which equals and hashCode both handle.
     */
    ArrayList<MenuItem> childs;
    public int icon;
    public String iconString;
    public String iconSelectedString;
    public int iconSelected;
    public String text;
    public int id;

    public MenuItem() {
        childs = new ArrayList<>();
    }

    public MenuItem(String text) {
        childs = new ArrayList<>();
        this.text = text;
    }

    public MenuItem(int id, int icon, int iconSelected, String text) {
        childs = new ArrayList<>();
        this.icon = icon;
        this.text = text;
        this.iconSelected = iconSelected;
        this.id = id;
    }

    public ArrayList<MenuItem> getChilds() {
        return childs;
    }

    public void setChilds(ArrayList<MenuItem> childs) {
        this.childs = childs;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getIconSelected() {
        return iconSelected;
    }

    public void setIconSelected(int iconSelected) {
        this.iconSelected = iconSelected;
    }

    public String getIconSelectedString() {
        return iconSelectedString;
    }

    public void setIconSelectedString(String iconSelectedString) {
        this.iconSelectedString = iconSelectedString;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getIconString() {
        return iconString;
    }

    public void setIconString(String iconString) {
        this.iconString = iconString;
    }

    @Override
    public String toString() {
        return "MenuItem{" +
                "id=" + id +
                ", icon=" + icon +
                ", iconString='" + iconString + '\'' +
                ", iconSelectedString='" + iconSelectedString + '\'' +
                ", iconSelected=" + iconSelected +
                ", text='" + text + '\'' +
                '}';
    }

    /**
     * Two items are equal when id and text match and their child lists are equal element by
     * element. That comparison recurses into each child's equals. The icon fields play no part.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MenuItem menuItem = (MenuItem) o;

        if (id != menuItem.id) return false;
        if (!text.equals(menuItem.text)) return false;
        return childs != null ? childs.equals(menuItem.childs) : menuItem.childs == null;

    }

    /**
     * Combines the same three fields as equals, so equal items hash alike. For id 2 with no
     * children the result is 31*(31*2 + text hash) + 1, since an empty ArrayList hashes to 1.
     */
    @Override
    public int hashCode() {
        int result = id;
        result = 31 * result + text.hashCode();
        result = 31 * result + (childs != null ? childs.hashCode() : 0);
        return result;
    }

    /**
     * Orders by ascending id: comparing id 3 with id 7 gives -4, so item 3 sorts first.
     */
    @Override
    public int compareTo(@NonNull MenuItem o) {
        return this.id - o.getId();
    }
}
