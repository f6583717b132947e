/*
 * Base response holding tag, URL, status code, message and headers. Backends set code, message and
 * headers, and readers get them back. Headers are copied on the way in and out, dropping null keys
 * or values, so the internal map is never shared. Errors while copying are logged under the tag
 * rather than thrown. toString renders one line such as "[code: 200, message: OK, headers:
 * a=1&b=2, url: ..., tag: ...]".
 */
package com.privotix.common.http;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public abstract class IWebResponse {
    private String mTag = "";
    private String mUrl = "";
    /**
     * Stays -1 until setCode is called.
     */
    private int mCode = -1;
    private String mMessage = "";
    private Map<String, String> mHeaders = new HashMap<>();

    public IWebResponse(String tag, String url) {
        // A null tag becomes the runtime class's simple name, e.g. "HttpWebResponse", so getTag
        // never returns null.
        mTag = (tag == null) ? getClass().getSimpleName() : tag;
        mUrl = url;
    }

    public String getTag() {
        return mTag;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setCode(int code) {
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setHeaders(Map<String, String> headers) {
        // Clearing first makes each call a replacement, not a merge, and a null argument leaves
        // the headers empty.
        mHeaders.clear();

        if(headers == null)
            return;

        try {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                String key = header.getKey();
                String val = header.getValue();
                // Skipping nulls keeps the internal map free of null keys and values.
                if(key == null || val == null)
                    continue;

                mHeaders.put(key, val);
            }
        } catch (Throwable e) {
            // Entries copied before the failure stay in the map.
            Log.e(mTag, "setHeaders, Throwable: " + e.toString());
        }
    }

    public Map<String, String> getHeaders() {
        // A fresh copy each call, so changes to the returned map don't reach this response.
        Map<String, String> headers = new HashMap<>();
        try {
            for (Map.Entry<String, String> header : mHeaders.entrySet()) {
                String key = header.getKey();
                String val = header.getValue();
                if(key == null || val == null)
                    continue;

                headers.put(key, val);
            }
        } catch (Throwable e) {
            Log.e(mTag, "getHeaders, Throwable: " + e.toString());
        }

        return headers;
    }

    @Override
    public String toString() {
        String string = "[";

        string += "code: " + mCode;
        string += ", message: " + mMessage;

        if (mHeaders != null && !mHeaders.isEmpty()) {
            string += ", headers: ";

            try {
                boolean isFirst = true;
                for (Map.Entry<String, String> header : mHeaders.entrySet()) {
                    String key = header.getKey();
                    String val = header.getValue();
                    if (key == null || val == null)
                        continue;

                    // Puts "&" before every entry but the first, so {a=1, b=2} gives "a=1&b=2" in
                    // HashMap iteration order.
                    if (!isFirst)
                        string += "&";

                    isFirst = false;

                    string += key + "=" + val;
                }
            } catch (Throwable e) {
                Log.e(mTag, "toString, headers, Throwable: " + e.toString());
                // The exception text goes into the output in place of the remaining headers, and
                // toString still returns.
                string += e.toString();
            }
        }

        string += ", url: " + mUrl;
        string += ", tag: " + mTag;

        string += "]";

        return string;
    }
}
