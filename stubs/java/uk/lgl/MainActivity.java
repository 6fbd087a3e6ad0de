// Stand-in for the overlay menu that the activity starts first: it is not part of this project,
// so it only logs and returns.
package uk.lgl;

import android.content.Context;
import android.util.Log;

public class MainActivity {
    public static void Start(Context context) {
        Log.i("MainActivity", "overlay menu stand-in: Start");
    }
}
