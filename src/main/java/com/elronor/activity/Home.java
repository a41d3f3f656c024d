package com.elronor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.elronor.R;
import com.elronor.common.BaseActivity;
import com.elronor.data.Session;

/** Launcher; a plain stand-in for the member's sign-in: the member code entered becomes Session's userId. */
public class Home extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_home);
        TextView memberCodeText = findViewById(R.id.et_member_code);
        findViewById(R.id.btn_next).setOnClickListener(view -> {
            // The code is stored exactly as typed, with no check, so an empty field puts an empty
            // string in Session.
            Session.getInstance().userId = memberCodeText.getText().toString();
            startActivity(new Intent(Home.this, Payment.class));
        });
    }
}
