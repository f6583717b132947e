/*
 * Each begin starts a fresh thread that configures one HttpURLConnection from the settings
 * WebRequestBase holds, sends any body, collects code, message and headers, then streams the
 * response into the callback. The connection is kept in a field so cancel, from any thread, can
 * disconnect it while request runs. The callback is read again at each use, so an end() partway
 * through drops the streams and the result.
 */
package com.privotix.common.http;

import android.text.TextUtils;
import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The HttpURLConnection transport. begin() runs the request on its own thread: the body is read
 * from the callback's input stream and the response is written to its output stream there. A
 * failure still reaches onResult, with code -1 and the error as the message.
 */
final class MyHttpURLConnectionWebRequest extends WebRequestBase {
    private static final String TAG = "MLSDK-MyHttpURLConnectionWebRequest";

    /**
     * Set once request opens the connection; volatile so cancel on another thread sees it.
     */
    private volatile HttpURLConnection mConnection = null;

    MyHttpURLConnectionWebRequest(String url) {
        this(null, url);
    }

    MyHttpURLConnectionWebRequest(String tag, String url) {
        super(tag, url);
    }

    @Override
    public void begin(IAsyncCallback callback) {
        mCallback = callback;
        new Thread(new Runnable() {
            @Override
            public void run() {
                request();
            }
        }, TAG).start();
    }

    private void request() {
        HttpWebResponse webResponse = new HttpWebResponse(mTag, mUrl);
        HttpURLConnection connection = null;
        try {
            if (mLoggable) Log.d(TAG, "begin, " + mMethod + " " + mUrl);

            connection = (HttpURLConnection) new URL(mUrl).openConnection();
            mConnection = connection;
            connection.setRequestMethod(mMethod);
            connection.setUseCaches(mUseCaches);
            connection.setInstanceFollowRedirects(mFollowRedirects);
            connection.setConnectTimeout(mConnectTimeoutMS);
            connection.setReadTimeout(mReadTimeoutMS);
            // HttpURLConnection has no write timeout; the read timeout covers a stalled exchange.
            if (mContentType != null)
                connection.setRequestProperty("Content-Type", mContentType);
            for (String[] header : mHeaders)
                connection.addRequestProperty(header[0], header[1]);

            if (hasBody()) {
                connection.setDoOutput(true);
                // A known length (0 or more) streams the body in fixed-length mode; with -1 the
                // connection picks its own way of sending it.
                if (mContentLength >= 0)
                    connection.setFixedLengthStreamingMode(mContentLength);
                IAsyncCallback cb = mCallback;
                // With no callback or no input stream the body goes out empty, because the output
                // stream is still opened and closed.
                InputStream in = (cb == null) ? null : cb.getInputStream();
                OutputStream out = connection.getOutputStream();
                if (in != null)
                    copy(in, out);
                // Closing finishes the body before getResponseCode waits for the reply.
                out.close();
            }

            webResponse.setCode(connection.getResponseCode());
            webResponse.setMessage(connection.getResponseMessage());
            Map<String, String> headers = new HashMap<>();
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                // The status line comes under a null key.
                if (header.getKey() != null)
                    headers.put(header.getKey(), TextUtils.join(",", header.getValue()));
            }
            webResponse.setHeaders(headers);

            // For codes of 400 and up the body is on the error stream, because getInputStream
            // throws for them; a null stream means nothing is copied.
            InputStream in = webResponse.getCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
            IAsyncCallback cb = mCallback;
            // getContentLength gives -1 when the server sends no length, and that -1 is handed to
            // the callback as is.
            OutputStream out = (cb == null || in == null) ? null : cb.getOutputStream(connection.getContentLength());
            if (out != null) {
                copy(in, out);
                out.close();
            }
        } catch (Throwable e) {
            Log.e(TAG, "begin, " + mMethod + " " + mUrl + ", Throwable: " + e.toString());
            // Any throw, a timeout included, replaces whatever was filled in so far with the
            // failure response.
            webResponse = failure(e);
        } finally {
            // Runs on success and failure alike, so the connection is released before the result
            // is reported.
            if (connection != null)
                connection.disconnect();
        }

        if (mLoggable) Log.d(TAG, "onResult, " + webResponse);
        // Read again here: an end() during the exchange leaves it null, and then no result is
        // reported.
        IAsyncCallback cb = mCallback;
        if (cb != null)
            cb.onResult(webResponse);
    }

    @Override
    public void cancel() {
        HttpURLConnection connection = mConnection;
        // A cancel before request has opened the connection finds null and does nothing.
        if (connection != null)
            connection.disconnect();
    }
}
