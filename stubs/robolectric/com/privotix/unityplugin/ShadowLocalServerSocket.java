package com.privotix.unityplugin;

import android.net.LocalServerSocket;
import android.net.LocalSocket;

import java.io.IOException;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.channels.ServerSocketChannel;
import java.nio.file.Files;
import java.nio.file.Path;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/**
 * Stand-in for the device's listening AF_UNIX socket behind android.net.LocalServerSocket (native
 * code the JVM lacks), at the file ShadowLocalSocket connects to.
 */
@Implements(LocalServerSocket.class)
public class ShadowLocalServerSocket {
    private Path path;
    private ServerSocketChannel server;

    @Implementation
    protected void __constructor__(String name) throws IOException {
        path = ShadowLocalSocket.path(name);
        // An abstract socket name is free again once its listener is gone.
        Files.deleteIfExists(path);
        // Android binds the name in the abstract namespace, which leaves no file; here a file is
        // bound, so close deletes it.
        server = ServerSocketChannel.open(StandardProtocolFamily.UNIX).bind(UnixDomainSocketAddress.of(path));
    }

    @Implementation
    protected LocalSocket accept() throws IOException {
        LocalSocket socket = new LocalSocket();
        ((ShadowLocalSocket) Shadow.extract(socket)).channel = server.accept();
        return socket;
    }

    @Implementation
    protected void close() throws IOException {
        server.close();
        Files.deleteIfExists(path);
    }
}
