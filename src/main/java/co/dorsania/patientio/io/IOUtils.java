package co.dorsania.patientio.io;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import timber.log.Timber;

public class IOUtils {
    private static final String TMP_FILE_EXTENSION = "piotmp";



    /**
     * Deletes any files on disk with the temporary extension
     *
     * @param context the current activity
     */
    public static void deleteTemporaryFiles(Context context) {
        // Get a list of all files... loop through them
        String[] allFiles = context.fileList();
        if (allFiles != null) {
            for (String filename : allFiles) {
                String fileExtension = PathUtils.getExtension(filename);
                // Only the app's internal files are scanned. The extension match is exact and
                // case-sensitive.
                if (fileExtension != null && fileExtension.equals(TMP_FILE_EXTENSION)) {
                    boolean success = context.deleteFile(filename);
                    if (!success) {
                        Timber.w("Unable to delete file: " + filename);
                    }
                }
            }
        }
    }

    public static byte[] readBytesFromFile(File file) throws IOException {
        byte[] contents;

        FileInputStream is = null;
        ByteArrayOutputStream os = null;
        try {
            byte[] b = new byte[1024];
            // The buffer is pre-sized to the file length, but the loop reads until EOF regardless
            // of that size.
            os = new ByteArrayOutputStream((int) file.length());
            is = new FileInputStream(file);
            int readBytes;
            while ((readBytes = is.read(b)) != -1) {
                os.write(b, 0, readBytes);
            }
        } finally {
            if (os != null) {
                os.close();
            }
            if (is != null) {
                is.close();
            }
        }
        // Reading after close is fine, because closing a ByteArrayOutputStream has no effect.
        contents = os.toByteArray();

        return contents;
    }

    /**
     * Corrects the orientation of a photo according to its EXIF data and writes it to a new
     * temporary file. Images where one side is more than 2x the other (e.g. panoramic shots) are
     * written out without rotation.
     *
     * @param photoPath the file path of the original image.
     * @throws IOException
     */
    public static File rotateFile(Context context, String photoPath) throws IOException {
        // Returns null when the file cannot be decoded or its EXIF data cannot be read.
        Bitmap bmp = BitmapFactory.decodeFile(photoPath);
        if (bmp == null) {
            // The image can't be decoded...
            return null;
        }

        // Skip rotation if the image is abnormally elongated:
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        // For example, 4000x1500 skips rotation (4000 > 3000), while 3000x2000 goes on to the EXIF
        // check.
        if (w > 2 * h || h > 2 * w) {
            return convertBitmapToFile(context, bmp, photoPath);
        } else {
            // First check if image needs to be rotated
            int rotate = 0;
            try {
                ExifInterface exif = new ExifInterface(photoPath);
                int orientation = exif.getAttributeInt(
                        ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);

                // Only the three pure rotations are handled. Flipped or transposed orientations
                // are written without rotation.
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotate = 270;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotate = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotate = 90;
                        break;
                }

                // rotate the bitmap if necessary, and write out a new bitmap to file:
                if (rotate != 0) {
                    Matrix matrix = new Matrix();
                    // A 90 or 270 degree rotation swaps width and height in the new bitmap.
                    matrix.preRotate(rotate);
                    bmp = Bitmap.createBitmap(bmp, 0, 0, w, h, matrix, false);
                }
            } catch (IOException e) {
                // The image can't be rotated...
                return null;
            }
            return convertBitmapToFile(context, bmp.copy(Bitmap.Config.ARGB_8888, true), photoPath);
        }
    }

    public static File convertBitmapToFile(Context context, Bitmap b, String imagePath) {
        // Write it to a new temporary photo file:
        File tmpFile = new File(imagePath); // default output to the raw photo file if we can't write out the temp file
        try {
            // If this fails, tmpFile stays the original path, so the JPEG below overwrites the
            // source photo.
            tmpFile = createImageFile(context);
        } catch (IOException e) {
            Timber.e("Exception when creating temporary image file.");
        }
        if (b != null && tmpFile != null) {
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(tmpFile.getPath());
                // Quality 100 keeps JPEG loss minimal. Write errors are only printed, and the path
                // is still returned.
                b.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return tmpFile;
    }

    public static File createImageFile(Context context) throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";

        return createNamedImageFile(context, imageFileName);
    }

    public static File createNamedImageFile(Context context, String imageFileName) throws IOException {
        // This can return null when external storage is unavailable. createTempFile then falls
        // back to the system temp directory.
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg", /* suffix */
                storageDir      /* directory */
        );

        return image;
    }
}
