/*
 * Wraps one primary request backend chosen by SDK level and forwards every setter and begin, end
 * and cancel call to it. When mDEBUG is true it also builds a shadow request on the other backend,
 * tagged with mDEBUGTAG, and mirrors every call to it. In that mode begin hands both backends one
 * shared wrapper callback, which compares their status codes and passes only non-shadow results to
 * the caller. end clears the saved callback and, in debug mode, the wrapper and last response.
 */
package com.privotix.common.http;

import android.os.Build;
import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;

public final class HttpWebRequest implements IWebRequest {
    private static final String TAG = "MLSDK-HttpWebRequest";

    /**
     * Primary backend built in the constructor; every call reaches it, debug mode or not.
     */
    private IWebRequest mRequest = null;
    private IAsyncCallback mCallback = null;

    /**
     * Gates every mirrored call and the callback wrapping in begin, so primary and shadow stay
     * configured identically.
     */
    private boolean mDEBUG = false;
    /**
     * Tag given to the shadow backend; the wrapper drops any result whose tag contains this text,
     * so the caller never sees shadow responses.
     */
    private String mDEBUGTAG = "[DEBUG]";

    private IWebRequest mRequestDebug = null;
    private IAsyncCallback mCallbackDebug = null;
    /**
     * Last result seen by the wrapper, kept so the next result from the other backend can be
     * compared against it.
     */
    private IWebResponse mResponseDebug = null;

    @Override
    public void setUseCaches(boolean useCaches) {
        mRequest.setUseCaches(useCaches);

        // Same pattern in each setter below: primary first, shadow only in debug mode, so both
        // send the same request.
        if(mDEBUG)
            mRequestDebug.setUseCaches(useCaches);
    }

    @Override
    public void setInstanceFollowRedirects(boolean instanceFollowRedirects) {
        mRequest.setInstanceFollowRedirects(instanceFollowRedirects);

        if(mDEBUG)
            mRequestDebug.setInstanceFollowRedirects(instanceFollowRedirects);
    }

    @Override
    public void setContentType(String contentType) {
        mRequest.setContentType(contentType);

        if(mDEBUG)
            mRequestDebug.setContentType(contentType);
    }

    @Override
    public void setContentLengthLong(long contentLengthLong) {
        mRequest.setContentLengthLong(contentLengthLong);

        if(mDEBUG)
            mRequestDebug.setContentLengthLong(contentLengthLong);
    }

    @Override
    public void addHeader(String key, String value) {
        mRequest.addHeader(key, value);

        if(mDEBUG)
            mRequestDebug.addHeader(key, value);
    }

    @Override
    public void setLoggable(boolean loggable) {
        mRequest.setLoggable(loggable);

        if(mDEBUG)
            mRequestDebug.setLoggable(loggable);
    }

    @Override
    public void setBufferSize(int bufferSize) {
        mRequest.setBufferSize(bufferSize);

        if(mDEBUG)
            mRequestDebug.setBufferSize(bufferSize);
    }

    @Override
    public void setMethod(String method) {
        mRequest.setMethod(method);

        if(mDEBUG)
            mRequestDebug.setMethod(method);
    }

    @Override
    public void setConnectTimeoutMS(int connectTimeoutMS) {
        mRequest.setConnectTimeoutMS(connectTimeoutMS);

        if(mDEBUG)
            mRequestDebug.setConnectTimeoutMS(connectTimeoutMS);
    }

    @Override
    public void setReadTimeoutMS(int readTimeoutMS) {
        mRequest.setReadTimeoutMS(readTimeoutMS);

        if(mDEBUG)
            mRequestDebug.setReadTimeoutMS(readTimeoutMS);
    }

    @Override
    public void setWriteTimeoutMS(int writeTimeoutMS) {
        mRequest.setWriteTimeoutMS(writeTimeoutMS);

        if(mDEBUG)
            mRequestDebug.setWriteTimeoutMS(writeTimeoutMS);
    }

    @Override
    public void begin(IAsyncCallback callback) {
        // The caller's callback is saved in mCallback and the parameter is replaced by a wrapper
        // that both backends share.
        if(mDEBUG) {
            mCallback = callback;
            callback = new IAsyncCallback() {
                @Override
                public InputStream getInputStream() {
                    // Stream requests go to the saved callback, and after end() nulls it they
                    // return null.
                    if(mCallback != null) {
                        return mCallback.getInputStream();
                    }

                    return null;
                }

                @Override
                public OutputStream getOutputStream(int len) {
                    if(mCallback != null) {
                        return mCallback.getOutputStream(len);
                    }

                    return null;
                }

                @Override
                public void onResult(IWebResponse response) {
                    // Whichever result arrives first is stored; the next one is compared by status
                    // code, so a primary 200 against a shadow 404 logs both responses as an error.
                    if(mResponseDebug == null) {
                        mResponseDebug = response;
                    } else {
                        if(response.getCode() != mResponseDebug.getCode()) {
                            Log.e(TAG,
                                    "HttpWebRequest, begin, onResult" +
                                            ", response: " +
                                            "\n[" +
                                            "tag: " + response.getTag() +
                                            ", url: " + response.getUrl() +
                                            ", code: " + response.getCode() +
                                            ", message: " + response.getMessage() +
                                            "]" +
                                            "\nnot equals to last response: " +
                                            "\n[" +
                                            "tag: " + mResponseDebug.getTag() +
                                            ", url: " + mResponseDebug.getUrl() +
                                            ", code: " + mResponseDebug.getCode() +
                                            ", message: " + mResponseDebug.getMessage() +
                                            "]");
                        }

                        // Replaced even when codes match, so each comparison is against the latest
                        // result.
                        mResponseDebug = response;
                    }

                    // getTag is never null here because IWebResponse substitutes a class name for
                    // a null tag.
                    if(mCallback != null && !response.getTag().contains(mDEBUGTAG)) {
                        mCallback.onResult(response);
                    }
                }
            };

            mCallbackDebug = callback;
        }

        // Both backends receive the same callback: the wrapper in debug mode, the caller's own
        // otherwise.
        mRequest.begin(callback);

        if(mDEBUG)
            mRequestDebug.begin(callback);
    }

    @Override
    public void end() {
        mRequest.end();

        // Cleared after the primary ends, so the wrapper stops forwarding late results and stream
        // requests.
        mCallback = null;

        if(mDEBUG) {
            mRequestDebug.end();

            mCallbackDebug = null;

            mResponseDebug = null;
        }
    }

    @Override
    public void cancel() {
        mRequest.cancel();

        if(mDEBUG)
            mRequestDebug.cancel();
    }

    public HttpWebRequest(String url) {
        // On LOLLIPOP (API 21) or later the primary is MyOkHttpWebRequest, otherwise
        // MyHttpURLConnectionWebRequest; the shadow always uses the opposite class so the two can
        // be compared.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mRequest = new MyOkHttpWebRequest(url);

            if(mDEBUG)
                mRequestDebug = new MyHttpURLConnectionWebRequest(mDEBUGTAG, url);
        } else {
            mRequest = new MyHttpURLConnectionWebRequest(url);

            if(mDEBUG)
                mRequestDebug = new MyOkHttpWebRequest(mDEBUGTAG, url);
        }
    }
}
