/*
 * Concrete response with no additions, passing tag and URL to IWebResponse.
 */
package com.privotix.common.http;

public final class HttpWebResponse extends IWebResponse {
    private static final String TAG = "MLSDK-HttpWebResponse";

    public HttpWebResponse(String tag, String url) {
        super(tag, url);
    }
}
