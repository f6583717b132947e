/*
 * Exercises AndroidUtile's shell-command relay to Unity and its local-socket link to a perf
 * monitor. RuntimeExecAsync runs a command and sends its output to Unity as a message, which the
 * test waits for with UnityMessages.await. For the socket, listen runs ConnectServerSocket on a
 * thread of its own, connect retries ConnectLocalSocket until that server accepts, and the test
 * then reads AndroidUtile's static receiveSocket and closes serverSocket itself. The second test
 * shows that listening again on the same name ends the client session opened earlier.
 */
package com.privotix.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import java.io.DataInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** B7: command output to Unity and the perf monitor's local socket. */
@RunWith(RobolectricTestRunner.class)
public class DiagnosticsTest {

    @Test
    public void commandOutputAndPerfMonitorMessagesArrive() throws Exception {
        // Cleared first so that await can only find the message sent by this test.
        UnityPlayer.messages.clear();
        Activity activity = Robolectric.setupActivity(MobaGameUnityActivity.class);
        AndroidUtile.RuntimeExecAsync(activity, "echo diagnostics", "Diag", "OnExec");
        // The third element carries the command's output, including the newline echo adds.
        assertEquals("diagnostics\n", UnityMessages.await("OnExec", 5000)[2]);

        // Nobody listens yet.
        assertFalse(AndroidUtile.ConnectLocalSocket("perfsdkmon-test"));
        Thread server = listen("perfsdkmon-test");
        connect("perfsdkmon-test");
        assertTrue(AndroidUtile.writeLocalSocket("fps=60"));
        server.join(5000);
        // Six bytes is exactly the length of "fps=60"; readFully blocks until all of them arrive
        // on the accepted side.
        byte[] got = new byte[6];
        new DataInputStream(AndroidUtile.receiveSocket.getInputStream()).readFully(got);
        assertEquals("fps=60", new String(got, "UTF-8"));
        AndroidUtile.closeLocalSocket("done");
        AndroidUtile.serverSocket.close();
    }

    private static Thread listen(final String name) {
        // A thread is needed because ConnectServerSocket waits for a client; the later join only
        // ends once connect has got through.
        Thread server = new Thread() {
            public void run() {
                AndroidUtile.ConnectServerSocket(name);
            }
        };
        server.start();
        return server;
    }

    private static void connect(String name) throws Exception {
        // Up to 100 tries 50 ms apart, about 5 seconds; if the server never comes up it returns
        // silently and the following asserts fail instead.
        for (int i = 0; i < 100 && !AndroidUtile.ConnectLocalSocket(name); i++) {
            Thread.sleep(50);
        }
    }

    @Test
    public void listeningAgainEndsTheEarlierSession() throws Exception {
        Thread server = listen("perfsdkmon-again");
        connect("perfsdkmon-again");
        server.join(5000);
        assertTrue(AndroidUtile.writeLocalSocket("fps=60"));

        server = listen("perfsdkmon-again");
        boolean open = true;
        // The assignment inside the condition keeps the last write result, so the loop stops at
        // the first failed write or after 40 tries (about 2 seconds) with open still true.
        for (int i = 0; i < 40 && (open = AndroidUtile.writeLocalSocket("fps=60")); i++) {
            Thread.sleep(50);
        }
        assertFalse(open);
        // A new client ends the second accept.
        AndroidUtile.closeLocalSocket("done");
        connect("perfsdkmon-again");
        server.join(5000);
        AndroidUtile.closeLocalSocket("done");
        AndroidUtile.serverSocket.close();
    }
}
