package com.privotix.common.http;

import android.text.TextUtils;
import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The HttpURLConnection transport. begin() runs the request on its own thread: the body is read
 * from the callback's input stream and the response is written to its output stream there. A
 * failure still reaches onResult, with code -1 and the error as the message.
 */
final class MyHttpURLConnectionWebRequest implements IWebRequest {
    private static final String TAG = "MLSDK-MyHttpURLConnectionWebRequest";

    private String mTag = null;
    private String mUrl = "";
    private boolean mLoggable = false;
    private int mBufferSize = 8192;
    private String mMethod = "GET";
    private boolean mUseCaches = true;
    private boolean mFollowRedirects = true;
    private String mContentType = null;
    private long mContentLength = -1;
    private List<String[]> mHeaders = new ArrayList<>();
    private int mConnectTimeoutMS = 10000;
    private int mReadTimeoutMS = 10000;

    private volatile IAsyncCallback mCallback = null;
    private volatile HttpURLConnection mConnection = null;

    MyHttpURLConnectionWebRequest(String url) {
        this(null, url);
    }

    MyHttpURLConnectionWebRequest(String tag, String url) {
        mTag = tag;
        mUrl = url;
    }

    @Override
    public void setLoggable(boolean loggable) {
        mLoggable = loggable;
    }

    @Override
    public void setBufferSize(int bufferSize) {
        if (bufferSize > 0)
            mBufferSize = bufferSize;
    }

    @Override
    public void setMethod(String method) {
        mMethod = method;
    }

    @Override
    public void setUseCaches(boolean useCaches) {
        mUseCaches = useCaches;
    }

    @Override
    public void setInstanceFollowRedirects(boolean followRedirects) {
        mFollowRedirects = followRedirects;
    }

    @Override
    public void setContentType(String type) {
        mContentType = type;
    }

    @Override
    public void setContentLengthLong(long length) {
        mContentLength = length;
    }

    @Override
    public void addHeader(String key, String value) {
        mHeaders.add(new String[]{key, value});
    }

    @Override
    public void setConnectTimeoutMS(int timeout) {
        mConnectTimeoutMS = timeout;
    }

    @Override
    public void setReadTimeoutMS(int timeout) {
        mReadTimeoutMS = timeout;
    }

    /**
     * HttpURLConnection has no write timeout; the read timeout covers a stalled exchange.
     */
    @Override
    public void setWriteTimeoutMS(int timeout) {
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
            if (mContentType != null)
                connection.setRequestProperty("Content-Type", mContentType);
            for (String[] header : mHeaders)
                connection.addRequestProperty(header[0], header[1]);

            // GET and HEAD carry no body; every other method sends what the callback supplies.
            if (!mMethod.equalsIgnoreCase("GET") && !mMethod.equalsIgnoreCase("HEAD")) {
                connection.setDoOutput(true);
                if (mContentLength >= 0)
                    connection.setFixedLengthStreamingMode(mContentLength);
                IAsyncCallback cb = mCallback;
                InputStream in = (cb == null) ? null : cb.getInputStream();
                OutputStream out = connection.getOutputStream();
                if (in != null)
                    copy(in, out);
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

            InputStream in = webResponse.getCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
            IAsyncCallback cb = mCallback;
            OutputStream out = (cb == null || in == null) ? null : cb.getOutputStream(connection.getContentLength());
            if (out != null) {
                copy(in, out);
                out.close();
            }
        } catch (Throwable e) {
            Log.e(TAG, "begin, " + mMethod + " " + mUrl + ", Throwable: " + e.toString());
            webResponse = new HttpWebResponse(mTag, mUrl);
            webResponse.setMessage(e.toString());
        } finally {
            if (connection != null)
                connection.disconnect();
        }

        if (mLoggable) Log.d(TAG, "onResult, " + webResponse);
        IAsyncCallback cb = mCallback;
        if (cb != null)
            cb.onResult(webResponse);
    }

    private void copy(InputStream in, OutputStream out) throws java.io.IOException {
        byte[] buffer = new byte[mBufferSize];
        int read;
        while ((read = in.read(buffer)) != -1)
            out.write(buffer, 0, read);
    }

    @Override
    public void end() {
        mCallback = null;
    }

    @Override
    public void cancel() {
        HttpURLConnection connection = mConnection;
        if (connection != null)
            connection.disconnect();
    }
}
