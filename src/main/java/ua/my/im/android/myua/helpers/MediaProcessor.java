/*
 * Uploads queued media files to the server one at a time over a WebSocket and reports each result
 * to the callback it was queued with. Files wait in allFiles, and sendByParts moves one into
 * processingFiles and opens a socket whose replies drive the upload. An UploadReady reply starts
 * streaming the file, or a resized copy for images, and UploadDone marks its end. An
 * UploadComplete reply carries the server link. Every finish, whether success, timeout, failure or
 * connect error, goes through removeMediaFileFromQueue, which starts the next file or, once none
 * are left, drops the shared instance.
 */
package ua.my.im.android.myua.helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.DataEmitter;
import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.callback.DataCallback;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.WebSocket;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import ua.my.im.android.myua.objects.RosterObject;
import ua.my.im.android.myua.objects.RosterObjectHydrator;
import ua.my.im.android.myua.objects.roster.UploadComplete;
import ua.my.im.android.myua.objects.roster.UploadDone;
import ua.my.im.android.myua.objects.roster.UploadReady;

public class MediaProcessor {

    /**
     * Receives one call per queued file: success with the link from UploadComplete, or error on
     * any failure or timeout.
     */
    public interface SendingCallback{
        void success(String filePathServer);
        void error();
    }

    private static MediaProcessor           mediaProcessor;
    /**
     * Pending files. Keys compare by identity because MediaFile defines no equals or hashCode, so
     * re-adding the same object replaces its callback. HashMap order, not order of addition,
     * decides which file goes next.
     */
    private final Map<MediaFile, SendingCallback>    allFiles;
    /**
     * Holds the file being uploaded. While it is non-empty the add methods start nothing, which
     * keeps uploads to one at a time.
     */
    private Map<MediaFile, SendingCallback>    processingFiles;
    /**
     * Created with no arguments, so the first getInstance call must come from a thread with a
     * Looper; the upload timeout is posted here.
     */
    private final Handler handler;

    private MediaProcessor(){
        allFiles = new HashMap<>();
        processingFiles = new HashMap<>();
        handler = new Handler();
    }

    /**
     * Lazily creates the shared instance. It is reset to null once the queue empties, so later
     * calls may get a fresh processor.
     */
    public static synchronized MediaProcessor getInstance(){
        if (mediaProcessor == null){
            mediaProcessor = new MediaProcessor();
        }

        return mediaProcessor;
    }

    public synchronized void addMediaFileToQueue(MediaFile file, SendingCallback callback) {
        allFiles.put(file, callback);
        // Starts an upload only when none is running; otherwise the file waits until
        // removeMediaFileFromQueue picks it after the current one ends.
        if (processingFiles.size() == 0){
            sendByParts();
        }

    }

    public synchronized void addMediaFileToQueue(Map<MediaFile, SendingCallback> files) {
        allFiles.putAll(files);
        if (processingFiles.size() == 0){
            sendByParts();
        }
    }

    /**
     * Called once per file when its upload ends, before that file's callback runs.
     */
    private synchronized void removeMediaFileFromQueue(MediaFile file){
        allFiles.remove(file);
        processingFiles.remove(file);
        if (allFiles.size() > 0){
            sendByParts();
        }
        else{
            // With the queue drained the singleton is dropped; the next getInstance builds new
            // empty maps and a new Handler.
            mediaProcessor = null;
        }
    }

    /**
     * Not synchronized itself; it relies on being called from the synchronized add and remove
     * methods. Takes one entry, moves it from allFiles to processingFiles, then connects; an empty
     * queue does nothing.
     */
    private void sendByParts() {
        Iterator<MediaFile> iterator = allFiles.keySet().iterator();
        if (iterator.hasNext()){
            final MediaFile file = iterator.next();
            final SendingCallback finalCallback = allFiles.get(file);
            processingFiles.put(file, finalCallback);
            iterator.remove();
            final String ext = file.getExt();
            Log.e("mime type", " - message - " + ext);
            // A one-element array so the anonymous callbacks can set and read the resized copy's
            // path. It stays null for non-images and is checked on every finish to delete the
            // temporary file.
            final String[] tmpPath = {null};
            String type = null;
            // Only pictures and avatars are sent as type image; the thumbs value comes from
            // getThumbs.
            if (file.type == MediaFile.PICTURE || file.type == MediaFile.AVATAR){
                type = "image";
            }
            String url = ua.my.im.android.myua.api.ApiConstants.UPLOAD_URL + "?type=" + type + "&extension=" + ext + "&thumbs=" + getThumbs(file.type);
            AsyncHttpClient.getDefaultInstance().websocket(url, null, new AsyncHttpClient.WebSocketConnectCallback() {
                @Override
                public void onCompleted(Exception ex, WebSocket webSocket) {
                    if (webSocket != null){
                        final Runnable itemTimeoutRunnable = new Runnable() {
                            @Override
                            public void run() {
                                webSocket.close();
                                if (!TextUtils.isEmpty(tmpPath[0])) new File(tmpPath[0]).delete();
                                removeMediaFileFromQueue(file);
                                finalCallback.error();
                            }
                        };
                        // Armed as soon as the socket connects. If 60 000 ms pass with no chunk
                        // sent and no UploadComplete, it closes the socket, deletes any temporary
                        // copy, frees the queue slot and reports error.
                        handler.postDelayed(itemTimeoutRunnable, 60000);
                        webSocket.setDataCallback(new DataCallback() {
                            @Override
                            public void onDataAvailable(DataEmitter emitter, ByteBufferList bb) {
                                LogHelper.d("WS-MyUa", "Data Received");
                                try {
                                    // Each incoming frame is parsed as a RosterObject. Types other
                                    // than UploadReady and UploadComplete are ignored and leave
                                    // the timeout running.
                                    final RosterObject status = RosterObjectHydrator.generateClassFromByteArray(bb.getAllByteArray());
                                    if (status instanceof UploadReady) {
                                        LogHelper.d("WS-MyUa", "Received ready");
                                        BufferedInputStream input = null;
                                        // Resizing is chosen by extension (jpg, jpeg, png, bmp),
                                        // not by file.type, so other image formats are sent
                                        // unchanged.
                                        if (!isFileImage(ext)) {
                                            input = new BufferedInputStream(new FileInputStream(file.getPath()));
                                        }
                                        else {
                                            tmpPath[0] = resizeBitmap(file);
                                            // An empty path means the resized copy could not be
                                            // written, so the file fails before any bytes are
                                            // sent.
                                            if (TextUtils.isEmpty(tmpPath[0])) {
                                                handler.removeCallbacks(itemTimeoutRunnable);
                                                removeMediaFileFromQueue(file);
                                                finalCallback.error();
                                                return;
                                            }
                                            input = new BufferedInputStream(new FileInputStream(tmpPath[0]));
                                        }
                                        byte[] buffer = new byte[4096];
                                        int read;
                                        try {
                                            while ((read = input.read(buffer)) != -1) {
                                                // Each 4096-byte chunk pushes the deadline back by
                                                // 60 s, so only a stall trips the timeout. After the
                                                // last chunk, the same window covers the wait for
                                                // UploadComplete.
                                                handler.removeCallbacks(itemTimeoutRunnable);
                                                handler.postDelayed(itemTimeoutRunnable, 60 * 1000);
                                                webSocket.send(buffer, 0, read);
                                            }
                                        } finally {
                                            input.close();
                                        }
                                        // Sent after the last chunk so the server knows the file
                                        // is complete; UploadComplete is expected in reply.
                                        webSocket.send(RosterObjectHydrator.generateBytesToSendFromObject(new UploadDone()));
                                        LogHelper.d("WS-MyUa", "Send done");
                                    }
                                    else if (status instanceof UploadComplete) {
                                        // Cancelling the timeout first keeps it from also
                                        // reporting error after success.
                                        handler.removeCallbacks(itemTimeoutRunnable);
                                        UploadComplete uploadComplete = (UploadComplete) status;
                                        if (!TextUtils.isEmpty(tmpPath[0])) {
                                            File tmpFile = new File(tmpPath[0]);
                                            if (tmpFile.exists()) {
                                                tmpFile.delete();
                                            }
                                        }
                                        removeMediaFileFromQueue(file);
                                        finalCallback.success(uploadComplete.resourceLink);
                                        LogHelper.d("WS-MyUa", uploadComplete.resourceLink);
                                    }
                                }
                                catch (IOException e) {
                                    // Any read, resize or parse failure cancels the timeout and
                                    // ends the file as an error, which also moves the queue on.
                                    e.printStackTrace();
                                    handler.removeCallbacks(itemTimeoutRunnable);
                                    if (!TextUtils.isEmpty(tmpPath[0])) new File(tmpPath[0]).delete();
                                    removeMediaFileFromQueue(file);
                                    finalCallback.error();
                                }

                            }
                        });
                        webSocket.setClosedCallback(new CompletedCallback() {
                            @Override
                            public void onCompleted(Exception ex) {
                                LogHelper.d("WS-MyUa", "Closed");
                            }
                        });
                        webSocket.setEndCallback(new CompletedCallback() {
                            @Override
                            public void onCompleted(Exception ex) {
                                LogHelper.d("WS-MyUa", "Ended");
                            }
                        });
                    }
                    else{
                        // Connection failed, and the exception is not inspected. The file is
                        // dropped and the next one starts before error is reported.
                        removeMediaFileFromQueue(file);
                        finalCallback.error();
                    }
                }
            });
        }
    }

    /**
     * Decodes the image in RGB_565, subsampled, then scales it to fit 1280x1280, or 500x500 for avatars.
     * An unreadable image throws IOException.
     */
    private String resizeBitmap(MediaFile mediaFile) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inDither = true;
        Log.e("media file", mediaFile.getPath());
        // Reads the size first and decodes every inSampleSize-th pixel, halving while both sides
        // stay at least the bounds below, so the result is as large as a full decode gives.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mediaFile.getPath(), options);
        // Example: a 4000x3000 photo with maxSide 1280 gets inSampleSize 2, since 2000 and 1500
        // both reach 1280 but 1000 does not, so it decodes at about 2000x1500.
        int maxSide = (mediaFile.type == MediaFile.AVATAR) ? 500 : 1280;
        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= maxSide && options.outHeight / (options.inSampleSize * 2) >= maxSide) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        InputStream stream = new FileInputStream(new File(mediaFile.getPath()));
        if (stream == null) throw new IOException();

        Bitmap srcBmp = BitmapFactory.decodeStream(stream, null, options);
        stream.close();
        if (srcBmp == null) throw new IOException();

        int maxWidth = 1280;
        int maxHeight = 1280;
        if (mediaFile.type == MediaFile.AVATAR){
            maxWidth = 500;
            maxHeight = 500;
        }

        int width = srcBmp.getWidth();
        int height = srcBmp.getHeight();
        // Bounds never exceed the decoded size, so small images are not enlarged. Continuing the
        // example, 2000x1500 keeps bounds 1280x1280 and becomes 1280x960; an 800x2000 image gets
        // bounds 800x1280 and becomes 512x1280.
        maxWidth = (width < maxWidth) ? width : maxWidth;
        maxHeight = (height < maxHeight) ? height : maxHeight;

        return resizeBitmap(srcBmp, maxWidth, maxHeight, mediaFile.getExt());
    }

    /**
     * Scales b to fit inside w by h while keeping its aspect ratio, writes it to a new file and
     * returns that path, or null on any exception or OutOfMemoryError. On success b is recycled,
     * so the caller must not use it afterwards.
     */
    public static String resizeBitmap(Bitmap b, int w, int h, String ext) {
        //resize
        Matrix m = new Matrix();
        m.setRectToRect(new RectF(0, 0, b.getWidth(), b.getHeight()), new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
        Bitmap scaledBitmap = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);

        //save
        new File(FileUtils.EXTERNAL_PICTURE_RADIUS_FOLDER).mkdir();
        // The file name is the current time in milliseconds, with no extension.
        String fileName = FileUtils.EXTERNAL_PICTURE_RADIUS_FOLDER + String.valueOf(System.currentTimeMillis());

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(fileName);
            // PNG is kept when the extension contains png in any letter case. Everything else,
            // including a missing extension, is re-encoded as JPEG; both use quality 100.
            if (!TextUtils.isEmpty(ext)) {
                if (ext.toLowerCase().contains("png")) {
                    scaledBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                } else {
                    scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                }
            } else {
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
            scaledBitmap.recycle();
            b.recycle();
            out.close();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            fileName = null;
        } catch (Exception e) {
            e.printStackTrace();
            fileName = null;
        } finally {
            if (out != null)
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        return fileName;
    }

    /**
     * Maps a media type to the thumbs query value; audio, video, UNDEF and unknown types all give
     * an empty string.
     */
    private String getThumbs(int mediaType) {
        String thumbs = "";
        switch (mediaType){
            case MediaFile.PICTURE:{
                thumbs = "picture";
                break;
            }
            case MediaFile.AVATAR:{
                thumbs = "picture,avatar";
                break;
            }
            case MediaFile.AUDIO:{
                thumbs = "";
                break;
            }
            case MediaFile.VIDEO:{
                thumbs = "";
                break;
            }
        }
        return thumbs;
    }

    /**
     * Case-insensitive match. In sendByParts it decides whether the file is resized before
     * sending.
     */
    private boolean isFileImage (String ext) {
        return ext.equalsIgnoreCase("jpg") || ext.equalsIgnoreCase("jpeg") || ext.equalsIgnoreCase("png") || ext.equalsIgnoreCase("bmp");
    }
}
