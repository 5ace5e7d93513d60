// A plain stand-in for Processing for Android's PFragment, for this project: it puts the sketch's
// view into the activity's frame and starts the sketch there.
package processing.android;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import processing.core.PApplet;

public class PFragment {
    final PApplet sketch;

    public PFragment(PApplet sketch) {
        this.sketch = sketch;
    }

    public void setView(View frame, Activity activity) {
        sketch.startIn(activity, (ViewGroup) frame);
    }
}
