/*
 * Entry screen for registration that offers two paths: the owner row opens RegisterOwnerActivity
 * and the visitor row opens RegisterVisitorInputTelphoneActivity. It saves itself with
 * ActivityManager in onCreate and otherwise keeps no state. The title bar shows only a back
 * button.
 */
package com.selnetor.logistics.register;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.selnetor.logistics.R;
import com.selnetor.logistics.main.BaseActivity;
import com.selnetor.logistics.service.ActivityManager;

public class RegisterHomeActivity extends BaseActivity {

    LinearLayout visitor_ll;
    LinearLayout owner_ll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_register_home);
        super.setDefaultTitle();
        // Saved before the title and views are set up; neither path finishes this screen.
        ActivityManager.getInstance().saveActivity(this);
        initTitle();
        initView();
    }

    private void initView() {
        visitor_ll = (LinearLayout) findViewById(R.id.visitor_ll);
        owner_ll = (LinearLayout) findViewById(R.id.owner_ll);

        owner_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Neither start asks for a result; the chosen screen is pushed on top, and back
                // returns here.
                Intent intent = new Intent(RegisterHomeActivity.this, RegisterOwnerActivity.class);
                startActivity(intent);
            }
        });

        visitor_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RegisterHomeActivity.this, RegisterVisitorInputTelphoneActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Init title View
     */
    private void initTitle() {
        // The title widgets are configured only after initDefaultTitle. The right button is
        // INVISIBLE rather than GONE, so it still takes its space in the bar.
        super.initDefaultTitle();
        btn_title_left.setVisibility(View.VISIBLE);
        btn_title_left.setBackgroundResource(R.drawable.top_but_back);
        btn_title_left_txt.setVisibility(View.GONE);
        btn_title_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                RegisterHomeActivity.this.finish();
            }
        });
        txt_title.setText("用户注册");
        btn_title_right.setVisibility(View.INVISIBLE);
    }
}
