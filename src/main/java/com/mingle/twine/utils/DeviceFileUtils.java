/*
 * Stores the device id and auth token as an encrypted JSON file in the app's files directory,
 * reads it back as decrypted text, and deletes it. It also makes down-scaled copies of large
 * images. The delete, read and write methods all build the same path: filesDir +
 * "/BlackPeopleMingle/device.jsh" + fileSuffix. saveDeviceCredentials turns the pair into JSON and
 * hands it to writeDeviceFile, which encrypts it on a background task. loadDeviceData reads and
 * decrypts synchronously with the same Encryption.getDefault arguments, so the read and write
 * sides must keep them identical.
 */
package com.mingle.twine.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bumptech.glide.request.RequestOptions;
import com.mingle.global.tokenhash.ErrorLogger;
import com.mingle.global.tokenhash.ExifUtils;
import com.mingle.global.tokenhash.FileHelper;
import com.mingle.twine.AppConfig;
import com.mingle.twine.TwineApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import se.simbio.encryption.Encryption;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceFileUtils extends FileHelper {

    /**
     * Dev builds use "device.jsh" and all other builds use "device.jsh_prod", so the two build
     * types never read each other's file.
     */
    public static final String fileSuffix = AppConfig.IS_DEV.booleanValue() ? "" : "_prod";
    private static byte[] iv = new byte[]{};

    /**
     * Does nothing when the file is missing; the boolean returned by delete is ignored.
     */
    public static void deleteDeviceFile() {
        String directoryPath = TwineApplication.getInstance().getFilesDir().getAbsolutePath() + "/BlackPeopleMingle";
        File sourceFileLocation = new File(directoryPath + "/device.jsh" + fileSuffix);
        if (sourceFileLocation.exists()) {
            sourceFileLocation.delete();
        }
    }

    public static String loadDeviceData() {
        return readDeviceFile();
    }

    /**
     * Returns "" when the file is missing or reading throws; otherwise it returns whatever
     * decryptOrNull yields for the file's text.
     */
    private static String readDeviceFile() {
        String jsonData = "";
        try {
            String directoryPath = TwineApplication.getInstance().getFilesDir().getAbsolutePath() + "/BlackPeopleMingle";
            File sourceFileLocation = new File(directoryPath + "/device.jsh" + fileSuffix);
            if (sourceFileLocation.exists()) {
                FileInputStream fileInputStream = new FileInputStream(sourceFileLocation);
                InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                StringBuilder builder = new StringBuilder();
                String line = "";
                // readLine drops line breaks, so the lines are joined directly into one string
                // before decryption.
                while ((line = bufferedReader.readLine()) != null) {
                    builder.append(line);
                }
                fileInputStream.close();
                jsonData = Encryption.getDefault("YOUR_ENCRYPTION_KEY", "YOUR_ENCRYPTION_SALT", iv).decryptOrNull(builder.toString());
            }
        } catch (FileNotFoundException e) {
            ErrorLogger.logError("login activity", "File not found: " + e.toString());
        } catch (IOException e) {
            ErrorLogger.logError("login activity", "Can not read file: " + e.toString());
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return jsonData;
    }

    /**
     * Returns the path of a new ".jpg"-named copy scaled to fit within maxWidth x maxHeight. It
     * returns null when the image already fits or when any step throws, so a null result means no
     * copy was made.
     */
    public static String saveResizedImage(final Context context, String filePath, int maxWidth, int maxHeight) {
        try {
            // First decode with inJustDecodeBounds=true to check dimensions
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            // A bounds-only decode fills outWidth and outHeight without allocating any pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);
            int rotation = ExifUtils.getRotation(filePath);

            float width;
            float height;
            if (rotation == 90 || rotation == 270) { // Rotated, swap height and width.
                width = options.outHeight;
                height = options.outWidth;
            } else {
                width = options.outWidth;
                height = options.outHeight;
            }

            if (width > maxWidth || height > maxHeight) {
                // Takes the tighter of the two ratios so both sides fit and the aspect ratio is
                // kept. For example, 4000x3000 with limits 1280x1280 gives min(0.32, 0.427) = 0.32
                // and a 1280x960 target. The same photo rotated 90 becomes 3000x4000 and gives
                // 960x1280.
                float scale = Math.min(maxWidth / width, maxHeight / height);
                float finalMaxWidth = scale * width;
                float finalMaxHeight = scale * height;

                // submit().get() blocks until the bitmap is decoded, so this method has to run off
                // the main thread.
                Bitmap bitmap = ImageLoader.with(context)
                        .asBitmap()
                        .load(new File(filePath))
                        .apply(new RequestOptions().override((int) (finalMaxWidth), (int) (finalMaxHeight)))
                        .fitCenter()
                        .submit().get();
                String fileName = FileHelper.generateFileName() + ".jpg";
                // The copy goes into the app's external files directory under a generated name;
                // the original file is left as it is.
                File thumbImage = new File(context.getExternalFilesDir(null), fileName);
                saveBitmap(bitmap, thumbImage.getAbsolutePath());
                return thumbImage.getAbsolutePath();

            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return null;
    }

    /**
     * Serialises the pair as {"device_id": ..., "auth_token": ...}. If a JSONException occurs, it
     * is printed and the partly filled object is still written.
     */
    public static void saveDeviceCredentials(String deviceId, String authToken) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("device_id", deviceId);
            jsonObject.put("auth_token", authToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        writeDeviceFile(jsonObject.toString());
    }

    /**
     * The whole write is handed to ListUtils.runInBackground. It creates the folder when missing,
     * removes any old file, and writes the encrypted text in its place.
     */
    private static void writeDeviceFile(String content) {

        ListUtils.runInBackground(() -> {
            String directoryPath = TwineApplication.getInstance().getFilesDir().getAbsolutePath() + "/BlackPeopleMingle";
            File folderLocation = new File(directoryPath);
            if (!folderLocation.exists()) {
                folderLocation.mkdirs();
            }
            File sourceFileLocation = new File(folderLocation, "device.jsh" + fileSuffix);
            // Because the old file is deleted first, a failed write leaves no file at all rather
            // than the previous credentials.
            if (sourceFileLocation.exists()) {
                sourceFileLocation.delete();
            }
            try {
                FileOutputStream fileOutputStream = new FileOutputStream(directoryPath + "/device.jsh" + fileSuffix);
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream);
                // The output of encryptOrNull is written as it is; readDeviceFile decrypts it with
                // the identical Encryption.getDefault arguments.
                outputStreamWriter.write(Encryption.getDefault("YOUR_ENCRYPTION_KEY", "YOUR_ENCRYPTION_SALT", iv).encryptOrNull(content));
                outputStreamWriter.close();
            } catch (IOException e) {
                ErrorLogger.logError("Exception", "File write failed: " + e.toString());
            } catch (Throwable t) {
                t.printStackTrace();
            }

        });
    }
}
