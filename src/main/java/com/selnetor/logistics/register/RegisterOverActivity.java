/*
 * Static screen shown after an owner registration request succeeds; it only sets its layout and a
 * title bar whose back button closes it.
 */
package com.selnetor.logistics.register;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.selnetor.logistics.R;
import com.selnetor.logistics.main.BaseActivity;

public class RegisterOverActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        // No views besides the title are bound; the layout is shown as is.
        setContentView(R.layout.activity_register_over);
        super.setDefaultTitle();
        initTitle();
    }

    /**
     * Init title View
     */
    private void initTitle() {

        super.initDefaultTitle();
        btn_title_left.setVisibility(View.VISIBLE);
        btn_title_left.setBackgroundResource(R.drawable.top_but_back);
        btn_title_left_txt.setVisibility(View.GONE);
        btn_title_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // RegisterOwnerActivity finishes itself when it opens this screen, so back does
                // not return to the filled form.
                RegisterOverActivity.this.finish();
            }
        });
        txt_title.setText("业主注册申请");
        btn_title_right.setVisibility(View.INVISIBLE);
    }
}
