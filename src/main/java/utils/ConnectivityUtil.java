/*
 * Wraps HttpURLConnection for GET and form POST calls that turn any IOException into an empty
 * string, so callers test for "" instead of catching. Both calls end in readBody. Server dates in
 * one fixed pattern reach intervalDate and dateFormat through parse. Settings and cached pages
 * live in the default shared preferences, with pages stored as Gson JSON under a key built from
 * their URL.
 */
package utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.util.Patterns;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import models.PageKifache;

/**
 * Network, date, text and stored-setting helpers shared by the screens.
 */
public class ConnectivityUtil {
    /** The preference that holds the font size: 1 small, 2 medium, 3 large. */
    public static final String FONT_KEY = "font";
    /**
     * Prefixed to the page URL to form its preference key, so each URL keeps its own stored copy.
     */
    private static final String PAGE_KEY = "page_";
    /**
     * The pattern has no zone, so server times are read in the device's default time zone.
     */
    private static final String WP_DATE = "yyyy-MM-dd'T'HH:mm:ss";

    /**
     * The body of the answer, error answers included, or "" when the server can't be reached.
     */
    public static String getRequest(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Allows 15 seconds each for connecting and for reading. A timeout is an IOException,
            // so it also ends in "".
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            return readBody(connection);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Sends urlParameters as a form POST and returns the body of the answer, or "" on failure.
     */
    public static String postRequest(String url, String urlParameters) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // setDoOutput must come before getOutputStream. urlParameters must already be
            // URL-encoded, because it is written as is.
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(urlParameters.getBytes("UTF-8"));
            out.close();
            return readBody(connection);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    private static String readBody(HttpURLConnection connection) throws IOException {
        // getResponseCode sends the request. From 400 up the body comes from the error stream,
        // which can be null when there is none, hence the check below.
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, which stops the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            in.close();
        }
        connection.disconnect();
        // Decoded as UTF-8 whatever charset the answer declares.
        return body.toString("UTF-8");
    }

    public static boolean isConnectedToNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Either step can give null: when there is no service, or when there is no active network.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isEmailValid(String email) {
        // A null email makes matcher throw NullPointerException.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * How long ago a server date was, in Arabic, such as "منذ 5 دقيقة"; "" when it doesn't parse.
     */
    public static String intervalDate(Context context, String date) {
        Date then = parse(date);
        if (then == null) {
            return "";
        }
        // Dates in the future clamp to 0 and take the first branch. For example, 90 minutes gives
        // 90 / 60 = 1 hour, and 2880 minutes gives 2880 / 1440 = 2 days.
        long minutes = Math.max(0, (System.currentTimeMillis() - then.getTime()) / 60000);
        if (minutes < 1) {
            return "الآن";
        } else if (minutes < 60) {
            return "منذ " + minutes + " دقيقة";
        } else if (minutes < 60 * 24) {
            return "منذ " + minutes / 60 + " ساعة";
        } else if (minutes < 60 * 24 * 30) {
            return "منذ " + minutes / (60 * 24) + " يوم";
        }
        // From 30 days (43200 minutes) on, the absolute date is shown instead.
        return dateFormat(date);
    }

    /**
     * A server date as day/month/year hour:minute; "" when it doesn't parse.
     */
    public static String dateFormat(String date) {
        Date parsed = parse(date);
        // A new formatter is made per call, as SimpleDateFormat instances aren't thread-safe.
        return parsed == null ? "" : new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US).format(parsed);
    }

    private static Date parse(String date) {
        if (date == null) {
            return null;
        }
        try {
            // parse reads from the start of the string and ignores any text after the seconds.
            return new SimpleDateFormat(WP_DATE, Locale.US).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        String text = html == null ? "" : html;
        // FROM_HTML_MODE_LEGACY on Android N and later matches the result of the older
        // single-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(text);
    }

    /**
     * The chosen font size: 1 small, 2 medium, 3 large; 2 until one is chosen.
     */
    public static int getFont(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(FONT_KEY, 2);
    }

    /**
     * The stored copy of the page at this URL, or null.
     */
    public static PageKifache getPage(Context context, String url) {
        String json = PreferenceManager.getDefaultSharedPreferences(context).getString(PAGE_KEY + url, null);
        return json == null ? null : new Gson().fromJson(json, PageKifache.class);
    }

    public static void setPage(Context context, String url, PageKifache page) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // apply writes to disk in the background, but a later getPage in the same process already
        // sees the new value.
        editor.putString(PAGE_KEY + url, new Gson().toJson(page)).apply();
    }
}
