// A plain stand-in for Processing for Android's PApplet, for this project: it hosts the sketch on
// an Android view and the main looper, and holds only the members the game calls. Drawing calls
// draw nothing.
package processing.core;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

import processing.event.TouchEvent;

public class PApplet {
    public static final String P2D = "processing.opengl.PGraphics2D";
    public static final int CENTER = 3;
    public static final int LEFT = 21;
    public static final int TOP = 101;
    public static final int BOTTOM = 102;

    static final long FRAME_MILLIS = 16;

    public int width;
    public int height;
    public float displayDensity = 1;
    public boolean focused;
    public float frameRate = 60;
    public int mouseX;
    public int mouseY;
    public TouchEvent.Pointer[] touches = new TouchEvent.Pointer[0];

    Activity activity;
    /**
     * Frames, setup and touch callbacks all run on the Android main thread through this handler,
     * unlike Processing, where a P2D sketch draws on its own render thread.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    final Random random = new Random();
    final PGraphics g = new PGraphics(0, 0);
    int frameCount;
    long startMillis;
    long lastFrameMillis;
    boolean finished;

    public void settings() {}
    public void setup() {}
    public void draw() {}
    public void touchStarted() {}
    public void touchMoved() {}
    public void touchEnded() {}

    // Hosting, called by PFragment.setView: size from the display, a view in the frame, then frames
    // on the main looper.
    public void startIn(Activity activity, ViewGroup frame) {
        this.activity = activity;
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels;
        displayDensity = metrics.density;
        SketchView view = new SketchView(activity);
        frame.addView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        handler.post(this::frame);
    }

    void frame() {
        if (finished || activity.isDestroyed()) return;
        long now = SystemClock.uptimeMillis();
        if (frameCount == 0) {
            startMillis = now;
            settings();
            setup();
        } else {
            long elapsed = now - lastFrameMillis;
            if (elapsed > 0) frameRate = frameRate * 0.9f + (1000f / elapsed) * 0.1f;
            draw();
        }
        lastFrameMillis = now;
        frameCount++;
        handler.postDelayed(this::frame, FRAME_MILLIS);
    }

    class SketchView extends View {
        SketchView(Activity activity) {
            super(activity);
            setFocusable(true);
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            focused = hasWindowFocus();
        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            super.onWindowFocusChanged(hasFocus);
            focused = hasFocus;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            int action = event.getActionMasked();
            int index = event.getActionIndex();
            boolean lifting = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP;
            ArrayList<TouchEvent.Pointer> down = new ArrayList<>();
            if (action != MotionEvent.ACTION_CANCEL) {
                for (int i = 0; i < event.getPointerCount(); i++) {
                    if (lifting && i == index) continue;
                    down.add(new TouchEvent.Pointer(event.getPointerId(i), event.getX(i), event.getY(i)));
                }
            }
            touches = down.toArray(new TouchEvent.Pointer[0]);
            int main = action == MotionEvent.ACTION_MOVE ? 0 : index;
            mouseX = (int) event.getX(main);
            mouseY = (int) event.getY(main);
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    touchStarted();
                    break;
                case MotionEvent.ACTION_MOVE:
                    touchMoved();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_CANCEL:
                    touchEnded();
                    break;
            }
            return true;
        }
    }

    // Android

    public Activity getActivity() {
        return activity;
    }

    /**
     * Always posts, so the action runs after the current frame or touch event even when called on
     * the main thread, whereas Android's Activity.runOnUiThread, which Processing uses, runs it at
     * once there.
     */
    public void runOnUiThread(Runnable action) {
        handler.post(action);
    }

    public void exit() {
        finished = true;
        activity.finish();
    }

    public int millis() {
        return (int) (SystemClock.uptimeMillis() - startMillis);
    }

    public int day() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    public int month() {
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    public int year() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    // Assets

    public PImage loadImage(String path) {
        // Reads only from the app's assets, while Processing also accepts URLs and file paths.
        try (InputStream in = activity.getAssets().open(path)) {
            android.graphics.Bitmap bitmap = android.graphics.BitmapFactory.decodeStream(in);
            if (bitmap == null) return null;
            PImage image = new PImage(bitmap.getWidth(), bitmap.getHeight());
            bitmap.getPixels(image.pixels, 0, image.width, 0, 0, image.width, image.height);
            return image;
        } catch (IOException e) {
            System.err.println("The image " + path + " could not be loaded: " + e);
            return null;
        }
    }

    public String[] loadStrings(String path) {
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(activity.getAssets().open(path), StandardCharsets.UTF_8))) {
            ArrayList<String> lines = new ArrayList<>();
            for (String line = reader.readLine(); line != null; line = reader.readLine()) lines.add(line);
            return lines.toArray(new String[0]);
        } catch (IOException e) {
            System.err.println("The file " + path + " could not be read: " + e);
            return null;
        }
    }

    public PFont createFont(String name, float size) {
        String lower = name.toLowerCase(Locale.ROOT);
        Typeface typeface = lower.endsWith(".ttf") || lower.endsWith(".otf")
                ? Typeface.createFromAsset(activity.getAssets(), name)
                : Typeface.create(name, Typeface.NORMAL);
        return new PFont(typeface, size);
    }

    // A .vlw file is Processing's own bitmap font: its header holds the glyph count, the format
    // version and the size it was made at. Nothing is drawn here, so only the size is read.
    public PFont loadFont(String filename) {
        try (DataInputStream in = new DataInputStream(activity.getAssets().open(filename))) {
            in.readInt();
            in.readInt();
            return new PFont(null, in.readInt());
        } catch (IOException e) {
            System.err.println("The font " + filename + " could not be loaded: " + e);
            return null;
        }
    }

    public PGraphics createGraphics(int w, int h) {
        return new PGraphics(w, h);
    }

    // Screen: a size is kept, nothing is drawn.

    public void fullScreen(String renderer) {}
    public void background(float... values) {}
    public void fill(float... values) {}
    public void stroke(float... values) {}
    public void noStroke() {}
    public void strokeWeight(float weight) {}
    public void tint(float... values) {}
    public void noTint() {}
    public void image(PImage image, float x, float y) {}
    public void image(PImage image, float x, float y, float w, float h) {}
    public void rect(float x, float y, float w, float h) {}
    public void ellipse(float x, float y, float w, float h) {}
    public void ellipseMode(int mode) {}
    public void pushMatrix() {}
    public void popMatrix() {}
    public void translate(float x, float y) {}
    public void scale(float x, float y) {}
    public void text(String text, float x, float y) {}
    public void text(int number, float x, float y) {}
    public void textAlign(int alignX, int alignY) {}
    public void textFont(PFont font) { g.textFont(font); }
    public void textSize(float size) { g.textSize(size); }
    /**
     * Gives an estimate from the current text size, not a measure of the font's glyphs as in
     * Processing, so the font chosen with textFont changes the result only through its size.
     */
    public float textWidth(String text) { return g.textWidth(text); }

    /**
     * Returns an all-transparent image of the asked size instead of copying the screen's pixels as
     * Processing does.
     */
    public PImage get(int x, int y, int w, int h) {
        return new PImage(w, h);
    }

    // Colour

    public final int color(float gray) {
        return color(gray, gray, gray, 255);
    }

    public final int color(float r, float g, float b) {
        return color(r, g, b, 255);
    }

    public final int color(float r, float g, float b, float a) {
        return channel(a) << 24 | channel(r) << 16 | channel(g) << 8 | channel(b);
    }

    static int channel(float value) {
        return (int) constrain(value, 0, 255);
    }

    public final float red(int c) {
        return (c >> 16) & 0xff;
    }

    public final float green(int c) {
        return (c >> 8) & 0xff;
    }

    public final float blue(int c) {
        return c & 0xff;
    }

    // Maths and helpers

    public final float random(float high) {
        if (high == 0) return 0;
        float value;
        do {
            value = random.nextFloat() * high;
        } while (value == high);
        return value;
    }

    public final float random(float low, float high) {
        if (low >= high) return low;
        float value;
        do {
            value = low + random.nextFloat() * (high - low);
        } while (value >= high);
        return value;
    }

    public static final float map(float value, float start1, float stop1, float start2, float stop2) {
        return start2 + (stop2 - start2) * ((value - start1) / (stop1 - start1));
    }

    public static final float constrain(float value, float low, float high) {
        return value < low ? low : (value > high ? high : value);
    }

    public static final float abs(float n) {
        return n < 0 ? -n : n;
    }

    public static final int floor(float n) {
        return (int) Math.floor(n);
    }

    public static final int ceil(float n) {
        return (int) Math.ceil(n);
    }

    public static final int round(float n) {
        return Math.round(n);
    }

    public static final String nf(int num, int digits) {
        String text = String.valueOf(Math.abs(num));
        StringBuilder padded = new StringBuilder(num < 0 ? "-" : "");
        for (int i = text.length(); i < digits; i++) padded.append('0');
        return padded.append(text).toString();
    }

    public static final int parseInt(float n) {
        return (int) n;
    }

    public static final int parseInt(boolean b) {
        return b ? 1 : 0;
    }

    public static final boolean parseBoolean(int n) {
        return n != 0;
    }

    public static void println(Object what) {
        System.out.println(what);
    }
}
