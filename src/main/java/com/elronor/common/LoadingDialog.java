/*
 * Progress dialog preset to "Loading..." that neither back press nor outside taps can dismiss.
 */
package com.elronor.common;

import android.app.ProgressDialog;
import android.content.Context;

public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context) {
        super(context);
        setMessage("Loading...");
        setCancelable(false);
    }
}
