// Stand-in for androidx.fragment's FragmentActivity: the registry serves it only as an AAR whose
// classes need R classes that only the Android Gradle build makes. It is the framework's Activity.
package androidx.fragment.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
