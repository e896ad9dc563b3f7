package com.telrorio.movies.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.telrorio.movies.models.QueryParam;

import java.util.List;

public class AppUtils {

    public static int dpToPx(Context context, int dp) {
        Resources r = context.getResources();
        // The result is rounded to the nearest pixel. For example, 10 dp at density 2.0 becomes 20
        // px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    /**
     * Appends query parameters to the base URL.
     *
     * @param baseUrl URL to which parameters need to be appended.
     * @param params  Parameters to be appended.
     * @return a URL containing all the query parameters.
     */
    public static String appendQueryParams(String baseUrl, List<QueryParam> params) {
        // A null or empty list returns baseUrl unchanged, with no "?" added.
        if (params != null && params.size() != 0) {
            StringBuilder urlBuilder = new StringBuilder(baseUrl + "?");
            for (int i = 0; i < params.size(); i++) {
                // Null entries and entries with an empty key or value are skipped. Keys are
                // appended as given, values percent-encoded.
                if (params.get(i) != null && StringUtils.isNotEmpty(params.get(i).getKey())
                        && StringUtils.isNotEmpty(params.get(i).getValue())) {
                    // A separator goes before every param but the first. A single param k=v gives
                    // baseUrl?k=v.
                    if (urlBuilder.charAt(urlBuilder.length() - 1) != '?') {
                        urlBuilder.append("&");
                    }
                    urlBuilder.append(params.get(i).getKey());
                    urlBuilder.append("=");
                    urlBuilder.append(Uri.encode(params.get(i).getValue()));
                }
            }

            return urlBuilder.toString();
        }

        return baseUrl;
    }


    /**
     * Forcefully hide a keyboard if it is already open.
     *
     * @param activity current activity.
     */
    public static void hideKeyboard(Activity activity) {

        // Only if some view has focus
        View view = activity.getCurrentFocus();
        // With nothing focused there is no window token to hide from, so the method returns
        // without action.
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null) {
                inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            }
        }
    }
}
