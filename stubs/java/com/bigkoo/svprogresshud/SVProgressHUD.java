// Stand-in for com.bigkoo:svprogresshud SVProgressHUD: one progress dialog per Context, toasts for info/success/error.
package com.bigkoo.svprogresshud;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import java.util.Map;
import java.util.WeakHashMap;

public class SVProgressHUD {
    private static final Map<Context, ProgressDialog> DIALOGS = new WeakHashMap<>();

    public static synchronized boolean isShowing(Context context) {
        ProgressDialog d = DIALOGS.get(context);
        return d != null && d.isShowing();
    }

    public static synchronized void showWithStatus(Context context, String status) {
        ProgressDialog d = DIALOGS.get(context);
        if (d == null) DIALOGS.put(context, d = new ProgressDialog(context));
        d.setMessage(status);
        d.show();
    }

    public static void showInfoWithStatus(Context context, String status) {
        dismiss(context);
        Toast.makeText(context, status, Toast.LENGTH_SHORT).show();
    }

    public static void showSuccessWithStatus(Context context, String status) {
        dismiss(context);
        Toast.makeText(context, status, Toast.LENGTH_SHORT).show();
    }

    public static void showErrorWithStatus(Context context, String status, long duration) {
        dismiss(context);
        // A toast has only two lengths, so a duration over 2000 ms gives LENGTH_LONG and any other
        // LENGTH_SHORT; the library shows its HUD for the given time.
        Toast.makeText(context, status, duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static synchronized void dismiss(Context context) {
        ProgressDialog d = DIALOGS.remove(context);
        if (d != null && d.isShowing()) d.dismiss();
    }
}
