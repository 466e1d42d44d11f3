/*
 * Each public entry point fixes the MIME type and turns its input into bytes. File uploads read
 * the whole file in uploadFile, and bitmaps are compressed in memory. Both paths end in upload,
 * which builds one PUT request and runs it synchronously on a shared client. No step retries, and
 * every failure collapses into the same "error" result after logging.
 */
package com.mingle.global.tokenhash;

import android.content.Context;
import android.graphics.Bitmap;

import com.mingle.inbox.model.credentials.InboxCredentials;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads chat media to the media storage (the inbox media URL setting): each file is PUT to
 * storage/bucket/uploadPath/name with the upload hash. Returns "successful" or "error".
 */
public class MediaUploader {
    /**
     * One client serves every upload, so its connection pool and threads are reused instead of
     * built per call.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static String uploadPhoto(String bucket, String localPath, String name, String uploadPath, String hash) {
        return uploadFile(bucket, localPath, name, uploadPath, hash, "image/jpeg");
    }

    public static String uploadAudio(String bucket, String localPath, String name, String uploadPath, String hash) {
        return uploadFile(bucket, localPath, name, uploadPath, hash, "audio/mp4");
    }

    public static String uploadVideo(Context context, String bucket, String localPath, String name, String uploadPath, String hash) {
        return uploadFile(bucket, localPath, name, uploadPath, hash, "video/mp4");
    }

    public static String uploadImage(String bucket, Bitmap bitmap, String name, String uploadPath, String hash) {
        if (bitmap == null) {
            return "error";
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Compresses as JPEG at quality 90 into memory; any transparency in the bitmap is lost.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        return upload(bucket, bytes.toByteArray(), name, uploadPath, hash, "image/jpeg");
    }

    private static String uploadFile(String bucket, String localPath, String name, String uploadPath, String hash, String type) {
        try {
            // Loads the whole file into memory. A missing or unreadable path, or a
            // RuntimeException while building or sending the request, ends in "error".
            return upload(bucket, Files.readAllBytes(new File(localPath).toPath()), name, uploadPath, hash, type);
        } catch (IOException | RuntimeException e) {
            ErrorLogger.logException(e);
            return "error";
        }
    }

    private static String upload(String bucket, byte[] content, String name, String uploadPath, String hash, String type) {
        // The URL is MEDIA_URL followed by bucket, uploadPath and name joined by slashes, e.g.
        // bucket inbox, path conversation_5/user_7 and name a.jpg give MEDIA_URL +
        // "inbox/conversation_5/user_7/a.jpg". The hash goes into the Authorization header
        // unchanged.
        Request request = new Request.Builder()
                .url(InboxCredentials.MEDIA_URL + bucket + "/" + uploadPath + "/" + name)
                .header("Authorization", hash)
                .put(RequestBody.create(MediaType.parse(type), content))
                .build();
        // execute() blocks the calling thread until the response arrives, so these methods belong
        // off Android's main thread. The try-with-resources closes the response and its body.
        try (Response response = CLIENT.newCall(request).execute()) {
            // Only a 2xx status counts as success; the response body is never read.
            return response.isSuccessful() ? "successful" : "error";
        } catch (IOException e) {
            ErrorLogger.logException(e);
            return "error";
        }
    }
}
