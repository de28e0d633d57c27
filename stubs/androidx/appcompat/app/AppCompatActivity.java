// Stand-in for androidx.appcompat's AppCompatActivity, which Maven Central does not serve:
// the framework's Activity does the real work.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
