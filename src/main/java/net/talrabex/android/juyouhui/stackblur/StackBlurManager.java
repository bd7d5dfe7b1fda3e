package net.talrabex.android.juyouhui.stackblur;

import android.graphics.Bitmap;

/**
 * Stack blur of one bitmap: each channel of a pixel becomes the average of its neighbours within
 * the radius, weighted by radius + 1 - distance, along rows and then along columns.
 */
public class StackBlurManager implements BlurProcess {

    private final Bitmap mImage;
    private Bitmap mResult;

    public StackBlurManager(Bitmap image) {
        mImage = image;
        mResult = image;
    }

    /**
     * Blurs the original with the given radius; a radius below 1 leaves it as it is.
     */
    public Bitmap process(int radius) {
        mResult = blur(mImage, radius);
        return mResult;
    }

    public Bitmap returnBlurredImage() {
        return mResult;
    }

    @Override
    public Bitmap blur(Bitmap original, float radius) {
        int r = (int) radius;
        int w = original.getWidth();
        int h = original.getHeight();
        int[] pixels = new int[w * h];
        original.getPixels(pixels, 0, w, 0, 0, w, h);
        if (r >= 1) {
            pixels = blurPass(pixels, w, h, r, 1, w);
            pixels = blurPass(pixels, h, w, r, w, 1);
        }
        Bitmap blurred = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, w, 0, 0, w, h);
        return blurred;
    }

    /**
     * One pass along lines of length len: step moves along a line, lineStep to the next line.
     * Neighbours past the edges repeat the edge pixel.
     */
    private static int[] blurPass(int[] in, int len, int lines, int r, int step, int lineStep) {
        int[] out = new int[in.length];
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < len; i++) {
                long a = 0, red = 0, g = 0, b = 0, sum = 0;
                for (int k = -r; k <= r; k++) {
                    int weight = r + 1 - Math.abs(k);
                    int p = in[base + Math.min(len - 1, Math.max(0, i + k)) * step];
                    a += (long) (p >>> 24) * weight;
                    red += (long) ((p >> 16) & 0xff) * weight;
                    g += (long) ((p >> 8) & 0xff) * weight;
                    b += (long) (p & 0xff) * weight;
                    sum += weight;
                }
                out[base + i * step] = (int) (a / sum) << 24 | (int) (red / sum) << 16
                        | (int) (g / sum) << 8 | (int) (b / sum);
            }
        }
        return out;
    }
}
