/*
 * Loads photos from content or URL URIs as rotated, centre-cropped 312x312 bitmaps, blurs bitmaps
 * with RenderScript, and converts bitmaps to and from Base64 text. The load path first reads the
 * image bounds and looks up the rotation from the MediaStore row or EXIF data. It then reopens the
 * stream to decode, subsampled when a side exceeds 1200, and rotates, crops the centre square and
 * scales. The blur and Base64 helpers stand alone and keep no state.
 */
package com.tallavik.android.ui.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ImageUtils {
    /**
     * Blur runs on a copy shrunk to 40% per side, so a 312x312 input becomes 125x125, and the
     * result keeps that reduced size.
     */
    private static final float BITMAP_SCALE = 0.4f;
    /**
     * ScriptIntrinsicBlur accepts radii up to 25.
     */
    private static final float BLUR_RADIUS = 15f;

    /**
     * Returns null when anything in the load path throws.
     */
    public static Bitmap getDownScaledBitmap(Context c, Uri uri) {

        try {
            return getCorrectlyOrientedImage(c, uri);
        } catch (Exception e) {
            Log.e("exceptionCaught", "exception:" + e.getMessage());
        }
        return null;
    }

    private static Bitmap getCorrectlyOrientedImage(Context context, Uri photoUri) throws IOException {
        InputStream in = getInputStreamFromURI(context, photoUri);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inScaled = false;
        opts.inDither = false;
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // With inJustDecodeBounds only outWidth and outHeight are filled and no pixels are
        // allocated; this stream is then spent, so it is reopened below.
        opts.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeStream(in, null, opts);
        in.close();
        int orientation = getOrientation(context, photoUri);
        // Sides are swapped for 90 or 270 degrees to describe the upright image; the test and
        // sample size below treat both sides alike, so they give the same result either way.
        int width = (orientation == 90 || orientation == 270) ? opts.outHeight : opts.outWidth;
        int height = (orientation == 90 || orientation == 270) ? opts.outWidth : opts.outHeight;
        in = getInputStreamFromURI(context, photoUri);
        if (width > 1200 || height > 1200) {
            // The ratio is truncated: 4000x3000 gives max(3.33, 2.5) = 3, and the decoder rounds
            // inSampleSize down to a power of two, so it decodes at 2000x1500; 1300x1000 gives 1
            // and no subsampling.
            int sampleSize = (int) Math.max((float) width / 1200f, (float) height / 1200f);

            opts = new BitmapFactory.Options();
            opts.inScaled = false;
            opts.inDither = false;
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            opts.inSampleSize = sampleSize;
            bitmap = BitmapFactory.decodeStream(in, null, opts);
        } else {
            bitmap = BitmapFactory.decodeStream(in);
        }
        in.close();

        // A -1 from a failed MediaStore lookup fails this test just like 0, so no rotation is
        // applied.
        if (orientation > 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(orientation);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        // Keeps the centred square of the shorter side: for 2000x1500 the crop starts at x = 1000
        // - 750 = 250 and is 1500 wide.
        if (bitmap.getWidth() >= bitmap.getHeight()) {
            bitmap = Bitmap.createBitmap(bitmap, bitmap.getWidth() / 2 - bitmap.getHeight() / 2, 0, bitmap.getHeight(), bitmap.getHeight());

        } else {
            bitmap = Bitmap.createBitmap(bitmap, 0, bitmap.getHeight() / 2 - bitmap.getWidth() / 2, bitmap.getWidth(), bitmap.getWidth());
        }

        // The square crop means this final resize to 312x312 never distorts proportions.
        bitmap = Bitmap.createScaledBitmap(bitmap, 312, 312, true);
        return bitmap;
    }

    private static InputStream getInputStreamFromURI(Context context, Uri photoUri) throws IOException {
        InputStream in;
        if (photoUri.toString().startsWith("content://")) {
            in = context.getContentResolver().openInputStream(photoUri);
        } else {
            in = new URL(photoUri.toString()).openStream();
        }
        return in;
    }


    private static int getOrientation(Context context, Uri photoUri) {
        int orientation = 0;
        try {
            // When the resolver query yields no cursor, this falls back to the URI's own path,
            // which the EXIF branch then reads.
            String realPath = getRealPathFromURI(context, photoUri);

            if (!photoUri.toString().startsWith("content://")) {
                return getExifRotation(realPath);
            } else {
                Cursor cursor = context.getContentResolver().query(photoUri,
                        new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);
                try {
                    // Exactly one row is required; zero or several rows give -1.
                    if (cursor != null && cursor.getCount() == 1) {
                        cursor.moveToFirst();
                        return cursor.getInt(0);
                    } else {
                        return -1;
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        } catch (Exception e) {
            Log.e("exceptionCaught", "exception:" + e.getMessage());
        }
        // Reached only after an exception, giving 0, which means no rotation.
        return orientation;
    }

    private static int getExifRotation(String imgPath){
        int rotationAmount;
        try{
            ExifInterface exif = new ExifInterface(imgPath);
            // A missing tag defaults to normal, which maps to 0 below.
            rotationAmount = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        }catch(Exception e){
            e.printStackTrace();
            return 0;
        }
        int rotationParam;
        // Mirrored and other orientation values fall to the default case and get no rotation.
        switch (rotationAmount) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotationParam = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotationParam = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotationParam = 270;
                break;
            default:
                rotationParam = 0;
        }
        return rotationParam;
    }

    private static String getRealPathFromURI(Context context, Uri contentURI) {
        Cursor cursor = context.getContentResolver().query(contentURI, null, null, null, null);
        String result;
        if (cursor == null) { // no provider row, fall back to the URI path
            result = contentURI.getPath();
        } else {
            try {
                cursor.moveToFirst();
                // If the DATA column is absent, getColumnIndex returns -1 and getString throws,
                // which the caller's catch absorbs.
                int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                result = cursor.getString(idx);
            } finally {
                cursor.close();
            }
        }
        return result;
    }

    public static Bitmap blur(Context context, Bitmap bitmap) {
        bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * BITMAP_SCALE),
                Math.round(bitmap.getHeight() * BITMAP_SCALE), false);
        // A second bitmap of the shrunk size serves as the target that receives the blur output.
        Bitmap mbitmap = Bitmap.createBitmap(bitmap);


        RenderScript rs = RenderScript.create(context);
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

        Allocation tmpIn = Allocation.createFromBitmap(rs, bitmap);
        Allocation tmpOut = Allocation.createFromBitmap(rs, mbitmap);
        theIntrinsic.setRadius(BLUR_RADIUS);

        theIntrinsic.setInput(tmpIn);
        theIntrinsic.forEach(tmpOut);
        // Copies the blurred pixels into the Java-side bitmap; the allocations, script and context
        // are then destroyed because they hold native memory.
        tmpOut.copyTo(mbitmap);
        tmpIn.destroy();
        tmpOut.destroy();
        theIntrinsic.destroy();
        rs.destroy();

        return mbitmap;
    }


    public static String bitmapToBase64(Bitmap bitmapImage, Bitmap.CompressFormat imageFormat, int quality) {
        // A null bitmap produces an empty string rather than null.
        String retStr = "";

        if (null != bitmapImage) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmapImage.compress(imageFormat, quality, bos);
            byte[] data = bos.toByteArray();

            // Base64.DEFAULT wraps lines; base64StringToBitmap decodes with the same flag, which
            // accepts the line breaks.
            retStr = Base64.encodeToString(data, Base64.DEFAULT);
        }

        return retStr;
    }

    public static Bitmap base64StringToBitmap(String base64) {
        Bitmap retBitmap = null;
        byte[] data;

        // Null or empty input returns null. Invalid Base64 makes decode throw
        // IllegalArgumentException, which this method does not catch. Bytes that are not an image
        // make decodeByteArray return null.
        if (null != base64 && !base64.isEmpty()) {
            data = Base64.decode(base64, Base64.DEFAULT);
            if (data.length > 0) {
                retBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            }
        }

        return retBitmap;
    }
}
