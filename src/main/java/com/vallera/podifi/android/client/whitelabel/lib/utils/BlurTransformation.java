/*
 * Glide transformation that shrinks the source by the sampling factor and, when the radius is
 * above zero, runs three rounds of a sliding-window box blur. Each round is a row pass into a
 * scratch buffer and a column pass back. The result keeps the reduced size whatever outWidth and
 * outHeight ask for. The constructor sets radius to at least 0 and sampling to at least 1, so the
 * size division never divides by zero.
 */
package com.vallera.podifi.android.client.whitelabel.lib.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * Blurs a bitmap: scales it down by the sampling factor, then runs three box-blur passes of the
 * given radius over it (close to a Gaussian blur). A radius of 0 only scales.
 */
public final class BlurTransformation extends BitmapTransformation {
    /** Part of the disk cache key of every blurred image; another value leaves the cached ones unused. */
    private static final String ID = "bh.b_2.blur";

    private final int radius;
    private final int sampling;

    public BlurTransformation(int radius, int sampling) {
        this.radius = Math.max(0, radius);
        this.sampling = Math.max(1, sampling);
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Integer division with a minimum of 1: a 100x50 source with sampling 4 gives 25x12.
        int width = Math.max(1, toTransform.getWidth() / sampling);
        int height = Math.max(1, toTransform.getHeight() / sampling);
        Bitmap bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The scaled canvas draws the whole source into the smaller bitmap, and the filter flag
        // smooths the reduction.
        canvas.scale(1f / sampling, 1f / sampling);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(toTransform, 0, 0, paint);
        if (radius > 0) {
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            int[] buffer = new int[pixels.length];
            // Rows go from pixels into buffer, then columns go back into pixels, so every round
            // ends in pixels for setPixels.
            for (int pass = 0; pass < 3; pass++) {
                boxBlur(pixels, buffer, width, height, true);
                boxBlur(buffer, pixels, width, height, false);
            }
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        }
        return bitmap;
    }

    /** One blur pass along rows (horizontal) or columns, averaging each channel over 2 * radius + 1 pixels. */
    private void boxBlur(int[] in, int[] out, int width, int height, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        int window = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int a = 0, r = 0, g = 0, b = 0;
            // Seeds the sums with the window centred on position 0, and clamp repeats the edge
            // pixel for positions outside the line.
            for (int i = -radius; i <= radius; i++) {
                int c = in[index(line, clamp(i, length), width, horizontal)];
                a += c >>> 24; r += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff;
            }
            for (int pos = 0; pos < length; pos++) {
                out[index(line, pos, width, horizontal)] = (a / window) << 24 | (r / window) << 16 | (g / window) << 8 | (b / window);
                // After writing, the window slides one step: with radius 2 at pos 0, the pixel at
                // clamp(-2) = 0 leaves and the one at 3 enters, which gives the window -1..3 for
                // pos 1.
                int leaving = in[index(line, clamp(pos - radius, length), width, horizontal)];
                int entering = in[index(line, clamp(pos + radius + 1, length), width, horizontal)];
                a += (entering >>> 24) - (leaving >>> 24);
                r += ((entering >> 16) & 0xff) - ((leaving >> 16) & 0xff);
                g += ((entering >> 8) & 0xff) - ((leaving >> 8) & 0xff);
                b += (entering & 0xff) - (leaving & 0xff);
            }
        }
    }

    private static int clamp(int pos, int length) {
        return pos < 0 ? 0 : Math.min(pos, length - 1);
    }

    private static int index(int line, int pos, int width, boolean horizontal) {
        // Row-major indexing: a horizontal line walks along a row, and a vertical one steps down a
        // column by width.
        return horizontal ? line * width + pos : pos * width + line;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlurTransformation && ((BlurTransformation) o).radius == radius && ((BlurTransformation) o).sampling == sampling;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() + radius * 1000 + sampling * 10;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID.getBytes(CHARSET));
        // Radius and sampling go in as two 4-byte ints, so each setting gets its own disk cache
        // entries.
        messageDigest.update(ByteBuffer.allocate(8).putInt(radius).putInt(sampling).array());
    }
}
