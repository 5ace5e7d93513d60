/*
 * Plain stand-in for the app store's billing, for this project: no purchase is made. Every
 * purchase answers not paid; only code among the tests sets answerPaid.
 */
package appstore;

import android.app.Activity;
import android.util.Log;

import java.util.function.Consumer;

public class Store {
    public static boolean answerPaid;

    public static void purchase(Activity activity, String product, Consumer<Boolean> onAnswer) {
        boolean paid = answerPaid;
        Log.i("Store", product + (paid ? ": paid" : ": not paid"));
        activity.runOnUiThread(() -> onAnswer.accept(paid));
    }
}
