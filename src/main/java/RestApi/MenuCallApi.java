/*
 * Downloads a JSON array of menu entries and builds a MenuKifach that holds a side list and a top
 * list. readObject turns each entry into a MenuItem. getMenu calls it twice so the two lists hold
 * separate objects: the side list is sorted by MenuItem's natural order, and the top list is
 * sorted and then reversed.
 */
package RestApi;

import java.util.ArrayList;
import java.util.Collections;

import models.MenuItem;
import models.MenuKifach;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.ConnectivityUtil;

public class MenuCallApi
{


    /**
     * Returns null if the body is not a JSON array; readObject handles its own entry errors.
     */
    public static MenuKifach getMenu(String url)
    {
        MenuKifach result = null;
        ArrayList<MenuItem> menuItemsSide = new ArrayList<MenuItem>();
        ArrayList<MenuItem> menuItemsTop = new ArrayList<MenuItem>();

        String JSONstr = ConnectivityUtil.getRequest(url);
        try
        {
            JSONArray JA = new JSONArray(JSONstr);
            {
                result = new MenuKifach();
                menuItemsSide = readObject(JA);
                menuItemsTop = readObject(JA);
                Collections.sort(menuItemsSide);
                Collections.sort(menuItemsTop);
                Collections.reverse(menuItemsTop);
                result.setMenuItemsSide(menuItemsSide);
                result.setMenuItemsTop(menuItemsTop);
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return result;
    }

    private static ArrayList<MenuItem> readObject(JSONArray JA)
    {
        ArrayList<MenuItem> menuItems = new ArrayList<MenuItem>();
        JSONObject JO;
        MenuItem menuItem;
        try
        {
            for (int i = 0; i < JA.length(); i++)
            {
                JO = JA.getJSONObject(i);
                menuItem = new MenuItem();
                menuItem.setId(JO.getInt("id"));
                menuItem.setText(JO.getString("name"));
                // The check uses the raw array position, so only the element at position 0 is
                // renamed to the fixed label, whatever its name was. Items whose text equals the
                // other fixed label are then left out.
                if(i==0)
                    menuItem.setText("الرئيسية");
                if(!"سلايدر".equals(menuItem.text))
                menuItems.add(menuItem);
            }
        } catch (JSONException e)
        {
            // On a malformed entry the loop stops, and the items read so far are returned.
            e.printStackTrace();
        }
        return menuItems;

    }
}
