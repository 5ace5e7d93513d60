// A plain stand-in for Processing for Android's JSONObject, for this project: named ints, with only
// the members the game calls.
package processing.data;

import java.util.HashMap;

public class JSONObject {
    final HashMap<String, Integer> values = new HashMap<>();

    public JSONObject setInt(String key, int value) {
        values.put(key, value);
        return this;
    }

    // A key never set is an error, as in Processing.
    public int getInt(String key) {
        Integer value = values.get(key);
        if (value == null) throw new RuntimeException("JSONObject[\"" + key + "\"] not found.");
        return value;
    }
}
