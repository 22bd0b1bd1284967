package base.kit.ui.util;

import android.graphics.Bitmap;

/**
 * Replacement for the UI kit's blur: a box blur over the pixels, one horizontal and one vertical
 * pass, into a new bitmap.
 */
public class BlurUtils {
    public static Bitmap blur(Bitmap source, int radius) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        pixels = blurPass(blurPass(pixels, width, height, radius, 1, 0), width, height, radius, 0, 1);
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Each pixel becomes the mean of the pixels within radius along (dx, dy), edges clamped.
     */
    private static int[] blurPass(int[] pixels, int width, int height, int radius, int dx, int dy) {
        int[] result = new int[pixels.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int[] sum = new int[4];
                for (int step = -radius; step <= radius; step++) {
                    int sx = Math.min(width - 1, Math.max(0, x + step * dx));
                    int sy = Math.min(height - 1, Math.max(0, y + step * dy));
                    int color = pixels[sy * width + sx];
                    for (int channel = 0; channel < 4; channel++) {
                        sum[channel] += (color >>> (channel * 8)) & 0xff;
                    }
                }
                int color = 0;
                for (int channel = 0; channel < 4; channel++) {
                    color |= (sum[channel] / (2 * radius + 1)) << (channel * 8);
                }
                result[y * width + x] = color;
            }
        }
        return result;
    }
}
