// A plain stand-in for Processing for Android's PImage, for this project: an image kept as ARGB
// pixels, with only the members the game calls.
package processing.core;

public class PImage {
    public int width;
    public int height;
    public int[] pixels;

    public PImage(int width, int height) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    // The pixels are the image itself, so these have nothing to copy.
    public void loadPixels() {}
    public void updatePixels() {}

    // Nearest-neighbour scaling; a 0 side keeps the aspect ratio.
    public void resize(int w, int h) {
        if (w <= 0 && h <= 0) return;
        if (w <= 0) w = Math.max(1, Math.round((float) width * h / height));
        if (h <= 0) h = Math.max(1, Math.round((float) height * w / width));
        int[] scaled = new int[w * h];
        for (int y = 0; y < h; y++) {
            int sourceRow = (int) ((long) y * height / h) * width;
            for (int x = 0; x < w; x++) {
                scaled[y * w + x] = pixels[sourceRow + (int) ((long) x * width / w)];
            }
        }
        width = w;
        height = h;
        pixels = scaled;
    }

    public PImage get() {
        return get(0, 0, width, height);
    }

    // The part outside the image stays transparent.
    public PImage get(int x, int y, int w, int h) {
        PImage part = new PImage(w, h);
        for (int row = 0; row < h; row++) {
            for (int col = 0; col < w; col++) {
                int sx = x + col, sy = y + row;
                if (sx >= 0 && sy >= 0 && sx < width && sy < height) {
                    part.pixels[row * w + col] = pixels[sy * width + sx];
                }
            }
        }
        return part;
    }

    public PImage copy() {
        return get();
    }
}
