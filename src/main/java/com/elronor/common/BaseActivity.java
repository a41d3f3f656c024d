/*
 * FragmentActivity base whose setContentLayout just forwards to setContentView.
 */
package com.elronor.common;

import androidx.fragment.app.FragmentActivity;

public class BaseActivity extends FragmentActivity {

    public void setContentLayout(int layoutId) {
        setContentView(layoutId);
    }
}
