/*
 * Keeps one process-wide Volley request queue, created on the first getInstance call, which
 * callers feed through addToRequestQueue; showAlert separately builds and shows a SweetAlert
 * dialog in one call.
 */
package app.common.helper;

import android.content.Context;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class AppHelper {

    private static AppHelper instance;
    private final RequestQueue requestQueue;

    private AppHelper(Context context) {
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    /**
     * Synchronized so that concurrent first calls build only one queue; every later call ignores
     * its context argument.
     */
    public static synchronized AppHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AppHelper(context);
        }
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }

    public static void showAlert(Context context, String confirmText, String title, String cancelText,
                                 String content, SweetAlertDialog.OnSweetClickListener onConfirm) {
        SweetAlertDialog dialog = new SweetAlertDialog(context)
                .setTitleText(title)
                .setContentText(content)
                .setConfirmText(confirmText)
                .setConfirmClickListener(onConfirm);
        // cancelText must not be null, or this line throws; empty text skips setting a cancel
        // label.
        if (!cancelText.isEmpty()) {
            dialog.setCancelText(cancelText);
        }
        dialog.show();
    }
}
