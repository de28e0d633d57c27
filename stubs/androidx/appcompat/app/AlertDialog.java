// Stand-in for androidx.appcompat's AlertDialog, which Maven Central does not serve: its Builder
// hands on to the framework's android.app.AlertDialog.Builder, which does the real work.
package androidx.appcompat.app;

import android.content.Context;

public class AlertDialog {

    public static class Builder extends android.app.AlertDialog.Builder {

        public Builder(Context context) {
            super(context);
        }
    }
}
