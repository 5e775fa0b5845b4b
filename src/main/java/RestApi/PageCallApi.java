/*
 * Fetches a page and returns a PageKifache with the id, title and content taken from the "page"
 * object of a response whose "status" is "ok". Any other status, or a failure to parse the body,
 * returns null.
 */
package RestApi;

import models.PageKifache;

import org.json.JSONException;
import org.json.JSONObject;

import utils.ConnectivityUtil;

public class PageCallApi
{

    public static PageKifache getPageKifache(String url)
    {
        PageKifache result = null;
        String JSONstr = ConnectivityUtil.getRequest(url);
        try
        {
            JSONObject JO = new JSONObject(JSONstr);
            if (JO.getString("status").equals("ok"))
            {
                JSONObject pageObject = JO.getJSONObject("page");
                result = new PageKifache();
                result.setId(pageObject.getInt("id"));
                result.setTitle(pageObject.getString("title"));
                result.setContent(pageObject.getString("content"));

            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return result;
    }

}
