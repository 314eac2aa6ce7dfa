/*
 * Resizes one image file to fit a width and height bound and re-encodes it into a folder. The
 * setters store the bounds, quality, format and folder, and each returns the same instance so the
 * calls can be chained before compressToFile. compressToFile reads the file's pixel size and works
 * out the target size. It then decodes with a power-of-two sample, scales to the exact size and
 * writes the result. Each failed step ends in an IOException.
 */
package com.zenveto.easyimagecompressor.Compressor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zenveto.easyimagecompressor.Helpers.HelperMethods;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Scales an image file down to fit within a maximum width and height, keeping its aspect ratio,
 * and re-encodes it at a quality into a destination folder under the file's own name.
 */
public class Compressor {
    /**
     * Bounds in pixels and the quality handed to Bitmap.compress. All three start at 0, so both
     * bounds must be set above zero: a zero bound makes the scale 0 and clamps the output to 1 by
     * 1.
     */
    private int maxWidth, maxHeight, quality;
    private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
    /**
     * Starts as the app's cache directory, set in the constructor.
     */
    private String destinationDirectoryPath;
    private final Context context;

    public Compressor(Context context) {
        this.context = context;
        destinationDirectoryPath = context.getCacheDir().getPath();
    }

    public Compressor setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
        return this;
    }

    public Compressor setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        return this;
    }

    public Compressor setQuality(int quality) {
        this.quality = quality;
        return this;
    }

    public Compressor setCompressFormat(Bitmap.CompressFormat compressFormat) {
        this.compressFormat = compressFormat;
        return this;
    }

    public Compressor setDestinationDirectoryPath(String destinationDirectoryPath) {
        this.destinationDirectoryPath = destinationDirectoryPath;
        return this;
    }

    public File compressToFile(File imageFile) throws IOException {
        // Only the size is used from this read; a width or height of zero or less means the file
        // could not be read as an image.
        BitmapFactory.Options options = HelperMethods.getWidthAndHeight(null, imageFile, context);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("Cannot read " + imageFile);
        }
        // Never upscaled. The side that meets its bound first sets the scale for both.
        float scale = Math.min(1f, Math.min((float) maxWidth / options.outWidth, (float) maxHeight / options.outHeight));
        // For 1200 by 900 into 600 by 450 the scale is 0.5, giving 600 by 450. The min with the
        // bound stops rounding from going past it. The max with 1 keeps a very thin image, say
        // 5000 by 3 into 600 wide, from rounding to a side of 0.
        int width = Math.max(1, Math.min(maxWidth, Math.round(options.outWidth * scale)));
        int height = Math.max(1, Math.min(maxHeight, Math.round(options.outHeight * scale)));

        // Decodes at the largest power-of-two reduction that still covers the target size.
        options.inJustDecodeBounds = false;
        // The options from the size read are reused for the real decode, which is why bounds-only
        // decoding is switched off above.
        options.inSampleSize = 1;
        // For 1200 by 900 and a 600 by 450 target, a sample of 2 gives 600 by 450 and is taken. A
        // sample of 4 would give 300 wide, so the loop stops at 2.
        while (options.outWidth / (options.inSampleSize * 2) >= width && options.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        // decodeFile returns null when the data cannot be decoded.
        Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
        if (bitmap == null) {
            throw new IOException("Cannot decode " + imageFile);
        }
        // Sampling only reaches a power of two, so this scales the decoded bitmap to exactly width
        // by height, with filtering.
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);

        // The output keeps the input's file name, so a file of that name already in the folder is
        // overwritten.
        File destFile = new File(destinationDirectoryPath, imageFile.getName());
        // Creates the folder when missing. Its result is not checked, so a folder that cannot be
        // made shows up as the stream failing to open.
        destFile.getParentFile().mkdirs();
        // The stream is closed on every path, including when compress fails.
        try (OutputStream out = new FileOutputStream(destFile)) {
            if (!scaled.compress(compressFormat, quality, out)) {
                throw new IOException("Cannot write " + destFile);
            }
        }
        return destFile;
    }
}
