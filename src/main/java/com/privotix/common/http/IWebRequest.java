/*
 * Contract shared by HttpWebRequest and the backends it stores in IWebRequest fields:
 * configuration setters, begin taking the IAsyncCallback that receives results, then end and
 * cancel.
 */
package com.privotix.common.http;

interface IWebRequest {
    void setLoggable(boolean loggable);
    void setBufferSize(int bufferSize);

    void setMethod(String method);

    void setUseCaches(boolean useCaches);
    void setInstanceFollowRedirects(boolean followRedirects);

    void setContentType(String type);
    void setContentLengthLong(long length);

    void addHeader(String key, String value);

    void setConnectTimeoutMS(int timeout);
    void setReadTimeoutMS(int timeout);
    void setWriteTimeoutMS(int timeout);

    void begin(IAsyncCallback callback);
    void end();

    void cancel();
}
