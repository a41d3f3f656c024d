/*
 * Screen where a policy number is typed; the next button opens RenewalPay and passes the typed
 * text, unchecked and possibly empty, as the "Policyno" extra.
 */
package com.elronor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.elronor.R;
import com.elronor.common.BaseActivity;

public class Payment extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_payment);
        TextView policyNoText = findViewById(R.id.et_policyNo);
        findViewById(R.id.btn_next).setOnClickListener(view -> {
            Intent intent = new Intent(Payment.this, RenewalPay.class);
            // The text is read when the button is clicked, not when the screen is built.
            intent.putExtra("Policyno", policyNoText.getText().toString());
            startActivity(intent);
        });
    }
}
