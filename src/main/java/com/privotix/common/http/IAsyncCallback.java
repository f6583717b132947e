/*
 * Callback a backend uses to get body streams and deliver its finished response.
 */
package com.privotix.common.http;

import java.io.InputStream;
import java.io.OutputStream;

public interface IAsyncCallback {
    InputStream getInputStream();
    OutputStream getOutputStream(int ContentLength);
    void onResult(IWebResponse webResponse);
}
