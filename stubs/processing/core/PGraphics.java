// A plain stand-in for Processing for Android's PGraphics, for this project: an off-screen image
// of a given size whose drawing calls draw nothing; only the members the game calls.
package processing.core;

public class PGraphics extends PImage {
    public float textSize = 12;

    public PGraphics(int width, int height) {
        super(width, height);
    }

    public void beginDraw() {}
    public void endDraw() {}
    public void fill(float... values) {}
    public void noFill() {}
    public void stroke(float... values) {}
    public void noStroke() {}
    public void strokeWeight(float weight) {}
    public void image(PImage image, float x, float y) {}
    public void image(PImage image, float x, float y, float w, float h) {}
    public void imageMode(int mode) {}
    public void rect(float x, float y, float w, float h) {}
    public void rect(float x, float y, float w, float h, float radius) {}
    public void line(float x1, float y1, float x2, float y2) {}
    public void pushMatrix() {}
    public void popMatrix() {}
    public void translate(float x, float y) {}
    public void scale(float x, float y) {}
    public void text(String text, float x, float y) {}
    public void textAlign(int alignX) {}
    public void textAlign(int alignX, int alignY) {}

    public void textFont(PFont font) {
        textSize = font.size;
    }

    public void textFont(PFont font, float size) {
        textSize = size;
    }

    public void textSize(float size) {
        textSize = size;
    }

    // Half the text size per character, so narrower text needs a smaller size.
    public float textWidth(String text) {
        return 0.5f * textSize * text.length();
    }
}
