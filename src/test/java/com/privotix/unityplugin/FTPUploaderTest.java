/*
 * Runs FTPUploader against MockFtpServer's FakeFtpServer, which listens on a free local port with
 * one account and an in-memory Unix file system holding /logs. upload works asynchronously and
 * reports through UploadCallback; Callback records the events in order and opens its latch on
 * either final event, completion or connect failure, and upload waits up to 10 seconds for it. The
 * tests show that a log is stored as name.zip holding one entry with the original name and
 * content, that two uploads started back to back on one uploader both finish, and that a wrong
 * password ends in a connect failure alone.
 */
package com.privotix.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FTPUploaderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private FakeFtpServer server;
    private UnixFakeFileSystem fileSystem;

    /** Records the callbacks as Unity's proxy would get them; done once the upload ends either way. */
    private static class Callback implements FTPUploader.UploadCallback {
        /**
         * Events are added on the uploader's side and read after await returns; work done before
         * countDown is visible once await returns, so no further locking is needed.
         */
        final List<String> events = new ArrayList<>();
        /**
         * A count of one is released by either final event, so a test waits for success and
         * failure alike.
         */
        final CountDownLatch done = new CountDownLatch(1);

        public void onUploadComplete() {
            events.add("complete");
            done.countDown();
        }

        public void onFileUploaded(String fileName) {
            // Per-file events never count down, so a failed file alone does not end the wait; only
            // onUploadComplete or onConnectFailed does.
            events.add("uploaded " + fileName);
        }

        public void onFileUploadFailed(String fileName) {
            events.add("failed " + fileName);
        }

        public void onConnectFailed(String message) {
            events.add("connect failed " + message);
            done.countDown();
        }
    }

    @Before
    public void startServer() throws Exception {
        fileSystem = new UnixFakeFileSystem();
        fileSystem.add(new DirectoryEntry("/logs"));
        server = new FakeFtpServer();
        // Port 0 lets the server pick a free port, which the tests read back from
        // getServerControlPort.
        server.setServerControlPort(0);
        // The account's home is "/", which makes "/logs" a path the upload can reach.
        server.addUserAccount(new UserAccount("player", "secret", "/"));
        server.setFileSystem(fileSystem);
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private Callback upload(File log, String password) throws Exception {
        Callback callback = new Callback();
        new FTPUploader("127.0.0.1", server.getServerControlPort(), "player", password)
                .upload(log.getPath(), "/logs", 20, callback);
        // If neither final callback arrives within 10 seconds, the assert fails rather than
        // hanging the test.
        assertTrue(callback.done.await(10, TimeUnit.SECONDS));
        return callback;
    }

    @Test
    public void zipsTheLogAndStoresIt() throws Exception {
        File log = tmp.newFile("client.log");
        try (FileWriter writer = new FileWriter(log)) {
            writer.write("login failed at step 7");
        }

        Callback callback = upload(log, "secret");

        // The remote name is the local name with ".zip" added, and the per-file event comes before
        // completion.
        assertEquals(List.of("uploaded client.log.zip", "complete"), callback.events);
        FileEntry stored = (FileEntry) fileSystem.getEntry("/logs/client.log.zip");
        try (ZipInputStream zip = new ZipInputStream(stored.createInputStream())) {
            // The single entry is named after the file alone, with no directory part.
            assertEquals("client.log", zip.getNextEntry().getName());
            assertEquals("login failed at step 7", new String(zip.readAllBytes()));
        }
    }

    @Test
    public void twoUploadsInARowBothArrive() throws Exception {
        FTPUploader uploader = new FTPUploader("127.0.0.1", server.getServerControlPort(), "player", "secret");
        Callback first = new Callback(), second = new Callback();
        // The second upload starts without waiting for the first; each callback must still receive
        // only its own two events.
        uploader.upload(tmp.newFile("a.log").getPath(), "/logs", 20, first);
        uploader.upload(tmp.newFile("b.log").getPath(), "/logs", 20, second);
        assertTrue(first.done.await(10, TimeUnit.SECONDS) && second.done.await(10, TimeUnit.SECONDS));

        assertEquals(List.of("uploaded a.log.zip", "complete"), first.events);
        assertEquals(List.of("uploaded b.log.zip", "complete"), second.events);
    }

    @Test
    public void wrongPasswordIsAConnectFailure() throws Exception {
        Callback callback = upload(tmp.newFile("client.log"), "guess");

        assertEquals(List.of("connect failed FTP login failed."), callback.events);
        // After the failed login nothing may have been written to /logs.
        assertTrue(fileSystem.listFiles("/logs").isEmpty());
    }
}
