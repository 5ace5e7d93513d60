// A plain stand-in for Processing for Android's TouchEvent, for this project: only the Pointer the
// game reads from touches[].
package processing.event;

public class TouchEvent {
    public static class Pointer {
        public int id;
        public float x;
        public float y;

        public Pointer(int id, float x, float y) {
            this.id = id;
            this.x = x;
            this.y = y;
        }
    }
}
