// A plain stand-in for Processing for Android's PVector, for this project: only the members the
// game calls.
package processing.core;

public class PVector {
    public float x;
    public float y;

    public PVector(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
