/*
 * Plain holder for one row of the favorits table, pairing an integer id with a text value.
 * FavoritDao fills the value with a post's JSON, and DBHelper builds the table from the static
 * name constants.
 */
package models;

public class Favorit {
    /**
     * These names are static but not final, so reassigning one would change the SQL that every
     * caller builds.
     */
    public static String TABLE = "favorits";
    public static String ID_FAV = "id_fav";
    public static String VALUE_FAV = "value_fav";
    private int idFav;
    private String valueFav;

    public Favorit(){}

    public Favorit(int idFav, String valueFav) {
        this.idFav = idFav;
        this.valueFav = valueFav;
    }

    public String getValueFav() {
        return valueFav;
    }

    public void setValueFav(String valueFav) {
        this.valueFav = valueFav;
    }

    public int getIdFav() {
        return idFav;
    }

    public void setIdFav(int idFav) {
        this.idFav = idFav;
    }

    @Override
    public String toString() {
        return "Favorit{" +
                "idFav=" + idFav +
                ", valueFav='" + valueFav + '\'' +
                '}';
    }
}
