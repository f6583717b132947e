/*
 * Zips one local file next to itself and sends the zip to an FTP server on a background thread,
 * reporting each outcome through UploadCallback. Every upload call queues a task that checks the
 * file and port, connects, logs in, switches to passive binary mode and the remote directory,
 * compresses, checks the size limit, streams the zip and logs out. Every queued task shares the
 * one FTPClient and disconnects it in a finally block, so the next task starts unconnected.
 * Callbacks run on the executor thread, not on the caller's thread.
 */
package com.privotix.unityplugin;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

public class FTPUploader {
    private static final String TAG = "MLSDK-FTPUploader";
    private String server;
    private int port;
    private String username;
    private String password;
    /**
     * Created once and reused by every upload task, so it must only be used from the executor
     * thread.
     */
    private FTPClient ftpClient;
    private ExecutorService executorService;

    public FTPUploader(String server, int port, String username, String password) {
        this.server = server;
        this.port = port;
        this.username = username;
        this.password = password;
        this.ftpClient = new FTPClient();
        // Submitted uploads run one at a time, as all of them use the one ftpClient field.
        this.executorService = Executors.newSingleThreadExecutor();
    }

    /**
     * Returns as soon as the task is queued; synchronized only guards the submission. callback
     * must not be null. Setup failures and exceptions go to onConnectFailed; compression, size and
     * transfer failures go to onFileUploadFailed. onUploadComplete follows logout even when the
     * transfer itself failed.
     */
    public synchronized void upload(final String filePath, final String remoteDirectory, final int maxSize, final UploadCallback callback) {
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    File file = new File(filePath);
                    if (!file.exists()) {
                        Log.e(TAG, "File path does not exist.");
                        callback.onConnectFailed("File path does not exist.");
                        return;
                    }
                    // A port of 0 is rejected before any network work happens.
                    if (port == 0) {
                        Log.e(TAG, "Port is empty.");
                        callback.onConnectFailed("Port is empty.");
                        return;
                    }
                    ftpClient.connect(server, port);
                    int reply = ftpClient.getReplyCode();
                    // Only a 2xx greeting counts as accepted.
                    if (!FTPReply.isPositiveCompletion(reply)) {
                        Log.e(TAG, "FTP server refused connection.");
                        callback.onConnectFailed("FTP server refused connection.");
                        return;
                    }
                    if (!ftpClient.login(username, password)) {
                        Log.e(TAG, "FTP login failed.");
                        callback.onConnectFailed("FTP login failed.");
                        return;
                    }
                    // Passive mode makes the client open the data connection. Binary type sends
                    // the zip bytes unchanged, with no line-ending translation.
                    ftpClient.enterLocalPassiveMode();
                    ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
                    if (!ftpClient.changeWorkingDirectory(remoteDirectory)) {
                        Log.e(TAG, "Failed to change remote directory.");
                        callback.onConnectFailed("Failed to change remote directory.");
                        return;
                    }
                    File compressedFile;
                    try {
                        // The zip is written beside the source file, so the source's directory
                        // must be writable.
                        compressedFile = compressFile(file);
                    } catch (IOException e) {
                        Log.e(TAG, "Failed to compress file: " + e.getMessage());
                        callback.onFileUploadFailed(file.getName());
                        return;
                    }
                    // maxSize is given in megabytes
                    if (compressedFile.length() > maxSize * 1024L * 1024L) {
                        // Example: maxSize 5 allows up to 5 * 1024 * 1024 = 5,242,880 bytes. The
                        // long factors keep the product from overflowing int.
                        Log.e(TAG, "Compressed file size exceeds 20MB.");
                        callback.onFileUploadFailed(file.getName());
                        return;
                    }
                    InputStream inputStream = new FileInputStream(compressedFile);
                    String remoteFileName = compressedFile.getName();
                    boolean success;
                    try {
                        success = uploadFile(remoteFileName, inputStream);
                    } finally {
                        // Closes the local stream even if the transfer throws.
                        inputStream.close();
                    }
                    if (!success) {
                        Log.e(TAG, "Failed to upload file: " + remoteFileName);
                        callback.onFileUploadFailed(remoteFileName);
                    } else {
                        Log.d(TAG, "File uploaded successfully: " + remoteFileName);
                        callback.onFileUploaded(remoteFileName);
                    }
                    ftpClient.logout();
                    callback.onUploadComplete();
                    // The temporary zip is removed only on this path, after the callback.
                    compressedFile.delete();
                } catch (Exception e) {
                    // Any exception, including one thrown mid-transfer, is reported as a
                    // connection failure, and onUploadComplete is not called.
                    Log.e(TAG, "FTP connection error: " + e.getMessage());
                    callback.onConnectFailed("FTP connection error: " + e.getMessage());
                } finally {
                    // Runs on every exit, including the early returns after connecting, so a
                    // failed task does not leave the shared client connected.
                    if (ftpClient.isConnected()) {
                        try {
                            ftpClient.disconnect();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Copies the stream in 1 KB chunks into the data connection opened by storeFileStream. The
     * stream must be closed before completePendingCommand, which reads the server's final reply
     * and returns whether the transfer succeeded.
     */
    private boolean uploadFile(String remoteFileName, InputStream inputStream) throws IOException {
        OutputStream outputStream = ftpClient.storeFileStream(remoteFileName);
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, bytesRead);
        }
        outputStream.close();
        return ftpClient.completePendingCommand();
    }

    private File compressFile(File file) throws IOException {
        // Example: "/data/log.txt" becomes "/data/log.txt.zip", holding one entry named "log.txt"
        // with no directory part. An existing zip of that name is overwritten.
        String compressedFilePath = file.getAbsolutePath() + ".zip";
        File compressedFile = new File(compressedFilePath);
        ZipOutputStream zipOutputStream = new ZipOutputStream(new FileOutputStream(compressedFile));
        FileInputStream fileInputStream = null;
        try {
            zipOutputStream.putNextEntry(new ZipEntry(file.getName()));
            fileInputStream = new FileInputStream(file);
            byte[] buffer = new byte[1024];
            int bytesRead;
            while ((bytesRead = fileInputStream.read(buffer)) > 0) {
                zipOutputStream.write(buffer, 0, bytesRead);
            }
            zipOutputStream.closeEntry();
        } finally {
            if (fileInputStream != null) {
                fileInputStream.close();
            }
            zipOutputStream.close();
        }
        return compressedFile;
    }

    /**
     * Receives the upload results; all four methods are called from the executor thread.
     */
    public interface UploadCallback {
        void onUploadComplete();
        void onFileUploaded(String fileName);
        void onFileUploadFailed(String fileName);
        void onConnectFailed(String message);
    }
}
