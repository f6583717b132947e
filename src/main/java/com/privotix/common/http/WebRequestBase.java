/*
 * Setters only store values, and nothing is checked until a transport's begin reads them, so every
 * setting must be made before begin. The shared copy and failure helpers give both transports the
 * same body handling and the same error shape.
 */
package com.privotix.common.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The settings HttpWebRequest gives a transport, kept the same way for both transports; each one
 * runs the request in begin() and stops it in cancel().
 */
abstract class WebRequestBase implements IWebRequest {
    protected String mTag = null;
    protected String mUrl = "";
    protected boolean mLoggable = false;
    /**
     * Size of the copy buffer; setBufferSize ignores values of 0 or less, so 8192 stays.
     */
    protected int mBufferSize = 8192;
    protected String mMethod = "GET";
    protected boolean mUseCaches = true;
    protected boolean mFollowRedirects = true;
    protected String mContentType = null;
    /**
     * -1 means the length is unknown.
     */
    protected long mContentLength = -1;
    /**
     * Pairs kept in call order with duplicates, so adding the same key twice sends both values.
     */
    protected List<String[]> mHeaders = new ArrayList<>();
    protected int mConnectTimeoutMS = 10000;
    protected int mReadTimeoutMS = 10000;
    protected int mWriteTimeoutMS = 10000;

    /**
     * volatile because the transports read it on their own worker threads while end() may clear it
     * from another.
     */
    protected volatile IAsyncCallback mCallback = null;

    WebRequestBase(String tag, String url) {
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

    @Override
    public void setWriteTimeoutMS(int timeout) {
        mWriteTimeoutMS = timeout;
    }

    @Override
    public void end() {
        // Only drops the callback, so later streams and results go nowhere; the request itself
        // keeps running until cancel.
        mCallback = null;
    }

    // GET and HEAD carry no body; every other method sends what the callback supplies.
    protected boolean hasBody() {
        return !mMethod.equalsIgnoreCase("GET") && !mMethod.equalsIgnoreCase("HEAD");
    }

    protected void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[mBufferSize];
        int read;
        // Reads until end of stream; neither stream is closed here, which the callers do.
        while ((read = in.read(buffer)) != -1)
            out.write(buffer, 0, read);
    }

    // What the callback gets on a failure: code -1, the error as the message.
    protected HttpWebResponse failure(Throwable e) {
        HttpWebResponse webResponse = new HttpWebResponse(mTag, mUrl);
        webResponse.setMessage(e.toString());
        return webResponse;
    }
}
