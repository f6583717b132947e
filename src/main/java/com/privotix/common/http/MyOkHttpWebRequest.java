/*
 * begin builds a new OkHttpClient and Request from the settings WebRequestBase holds and enqueues
 * the call, so it returns at once. The body is pulled from the callback only when OkHttp writes
 * it, and onResponse fills an HttpWebResponse before streaming the response body out. Every
 * failure path, whether building, the network or copying, ends in fail, so onResult is called once
 * per request.
 */
package com.privotix.common.http;

import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.BufferedSink;

/**
 * The OkHttp transport. begin() enqueues the call, so the body is read from the callback's input
 * stream and the response is written to its output stream on an OkHttp thread. A failure still
 * reaches onResult, with code -1 and the error as the message.
 */
final class MyOkHttpWebRequest extends WebRequestBase {
    private static final String TAG = "MLSDK-MyOkHttpWebRequest";

    /**
     * Null until begin enqueues; cancel uses it.
     */
    private Call mCall = null;

    MyOkHttpWebRequest(String url) {
        this(null, url);
    }

    MyOkHttpWebRequest(String tag, String url) {
        super(tag, url);
    }

    @Override
    public void begin(IAsyncCallback callback) {
        mCallback = callback;
        try {
            // A new client per request, so no connection pool is shared between requests through
            // it; unlike the HttpURLConnection transport, the write timeout applies here.
            OkHttpClient client = new OkHttpClient.Builder()
                    .followRedirects(mFollowRedirects)
                    .followSslRedirects(mFollowRedirects)
                    .connectTimeout(mConnectTimeoutMS, TimeUnit.MILLISECONDS)
                    .readTimeout(mReadTimeoutMS, TimeUnit.MILLISECONDS)
                    .writeTimeout(mWriteTimeoutMS, TimeUnit.MILLISECONDS)
                    .build();

            RequestBody body = null;
            if (hasBody()) {
                body = new RequestBody() {
                    @Override
                    public MediaType contentType() {
                        // MediaType.parse gives null for a string it cannot read, so such a type
                        // is simply not sent.
                        return mContentType == null ? null : MediaType.parse(mContentType);
                    }

                    @Override
                    public long contentLength() {
                        // -1, the default, tells OkHttp the length is unknown.
                        return mContentLength;
                    }

                    @Override
                    public boolean isOneShot() {
                        // The callback's stream can be read only once, so OkHttp must not replay
                        // the body on a retry or redirect.
                        return true;
                    }

                    @Override
                    public void writeTo(BufferedSink sink) throws IOException {
                        IAsyncCallback cb = mCallback;
                        InputStream in = (cb == null) ? null : cb.getInputStream();
                        // No callback or no stream sends an empty body; the sink is left open for
                        // OkHttp to finish.
                        if (in != null)
                            copy(in, sink.outputStream());
                    }
                };
            }

            Headers.Builder headers = new Headers.Builder();
            for (String[] header : mHeaders)
                headers.add(header[0], header[1]);
            // OkHttp rejects a null body for methods that need one and any body for GET or HEAD;
            // hasBody keeps GET and HEAD bodiless, and a throw here lands in the outer catch.
            Request.Builder builder = new Request.Builder()
                    .url(mUrl)
                    .headers(headers.build())
                    .method(mMethod, body);
            // With caches off the request must go to the network and is never answered from a
            // cache.
            if (!mUseCaches)
                builder.cacheControl(CacheControl.FORCE_NETWORK);

            if (mLoggable) Log.d(TAG, "begin, " + mMethod + " " + mUrl);

            mCall = client.newCall(builder.build());
            mCall.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Covers network errors and calls stopped by cancel.
                    fail(e);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    IAsyncCallback cb = mCallback;
                    HttpWebResponse webResponse = new HttpWebResponse(mTag, mUrl);
                    try {
                        webResponse.setCode(response.code());
                        webResponse.setMessage(response.message());
                        Map<String, String> headers = new HashMap<>();
                        // OkHttp's multimap has no status-line entry, so unlike the
                        // HttpURLConnection transport no null key needs skipping; repeated headers
                        // are joined with commas, so two Set-Cookie values become one string.
                        for (Map.Entry<String, List<String>> header : response.headers().toMultimap().entrySet())
                            headers.put(header.getKey(), TextUtils.join(",", header.getValue()));
                        webResponse.setHeaders(headers);

                        ResponseBody responseBody = response.body();
                        OutputStream out = (cb == null || responseBody == null) ? null
                                : cb.getOutputStream((int) responseBody.contentLength());
                        if (out != null) {
                            copy(responseBody.byteStream(), out);
                            out.close();
                        }

                    } catch (Throwable e) {
                        fail(e);
                        // Returning here keeps onResult from being called a second time after fail
                        // has reported.
                        return;
                    } finally {
                        // The response is closed on every path, before the result is reported.
                        response.close();
                    }

                    if (mLoggable) Log.d(TAG, "onResponse, " + webResponse);
                    // Uses the callback read at the start of onResponse, so an end() during the
                    // copy does not stop this report.
                    if (cb != null)
                        cb.onResult(webResponse);
                }
            });
        } catch (Throwable e) {
            // Errors from building the client or request, such as a malformed URL, are reported
            // here on the caller's thread, before anything is enqueued.
            fail(e);
        }
    }

    private void fail(Throwable e) {
        Log.e(TAG, "begin, " + mMethod + " " + mUrl + ", Throwable: " + e.toString());
        IAsyncCallback cb = mCallback;
        // After end() the failure is only logged.
        if (cb == null)
            return;
        cb.onResult(failure(e));
    }

    @Override
    public void cancel() {
        // Before begin there is no call and nothing happens; after it, OkHttp reports the cancel
        // through onFailure.
        if (mCall != null)
            mCall.cancel();
    }
}
