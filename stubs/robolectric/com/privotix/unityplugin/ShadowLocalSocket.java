package com.privotix.unityplugin;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.UnixDomainSocketAddress;
import java.nio.channels.Channels;
import java.nio.channels.SocketChannel;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the device's AF_UNIX sockets behind android.net.LocalSocket (native code the JVM
 * lacks): a socket name becomes a Unix domain socket file in the temp directory.
 */
@Implements(LocalSocket.class)
public class ShadowLocalSocket {
    SocketChannel channel;
    private boolean closed;

    // Named after this JVM too, so that test runs side by side on one machine keep apart.
    static Path path(String name) {
        return Paths.get(System.getProperty("java.io.tmpdir"), "localsocket-" + ProcessHandle.current().pid() + "-" + name);
    }

    @Implementation
    protected void connect(LocalSocketAddress endpoint) throws IOException {
        // The endpoint's namespace is ignored here; Android honours it (abstract, reserved or
        // filesystem).
        channel = SocketChannel.open(UnixDomainSocketAddress.of(path(endpoint.getName())));
    }

    @Implementation
    protected boolean isConnected() {
        return channel != null && channel.isConnected();
    }

    @Implementation
    protected boolean isClosed() {
        return closed;
    }

    @Implementation
    protected void close() throws IOException {
        closed = true;
        if (channel != null) {
            channel.close();
        }
    }

    @Implementation
    protected InputStream getInputStream() throws IOException {
        if (channel == null) {
            throw new IOException("socket not connected");
        }
        return Channels.newInputStream(channel);
    }

    @Implementation
    protected OutputStream getOutputStream() throws IOException {
        if (channel == null) {
            throw new IOException("socket not connected");
        }
        return Channels.newOutputStream(channel);
    }

    /**
     * Ignored here, as is the send size; Android sets the socket's buffer size.
     */
    @Implementation
    protected void setReceiveBufferSize(int size) {
    }

    @Implementation
    protected void setSendBufferSize(int size) {
    }
}
