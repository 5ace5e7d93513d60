// A plain stand-in for Processing for Android's FloatList, for this project: a growing list of
// floats with only the members the game calls.
package processing.data;

import java.util.Arrays;
import java.util.Iterator;

public class FloatList implements Iterable<Float> {
    float[] data = new float[10];
    int count;

    public void append(float value) {
        if (count == data.length) data = Arrays.copyOf(data, count * 2);
        data[count++] = value;
    }

    public float get(int index) {
        if (index >= count) throw new ArrayIndexOutOfBoundsException(index);
        return data[index];
    }

    public void set(int index, float value) {
        if (index >= count) throw new ArrayIndexOutOfBoundsException(index);
        data[index] = value;
    }

    public int size() {
        return count;
    }

    @Override
    public Iterator<Float> iterator() {
        return new Iterator<Float>() {
            int next;

            @Override
            public boolean hasNext() {
                return next < count;
            }

            @Override
            public Float next() {
                return data[next++];
            }
        };
    }
}
