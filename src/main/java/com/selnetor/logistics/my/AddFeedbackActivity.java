/*
 * Lets the user type feedback and posts it to the FEEDBACK_ADD endpoint together with the stored
 * token and a fixed source value. Tapping submit runs addFeedback, which checks the text, builds
 * the form body and sends it asynchronously through xUtils HttpUtils. The callback shows a toast
 * for each outcome and closes the screen only when the server answers with code 0; the title bar's
 * left button also closes it.
 */
package com.selnetor.logistics.my;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.selnetor.logistics.R;
import com.selnetor.logistics.main.BaseActivity;
import com.selnetor.logistics.util.CiSharedPreferences;
import com.selnetor.logistics.util.Constants;
import com.selnetor.logistics.util.Utils;
import com.selnetor.logistics.view.CIToast;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class AddFeedbackActivity extends BaseActivity {

    EditText feedback_add_content_et;
    Button feedback_add_submit_bt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView because Android refuses window features once content has
        // been added.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_add_feedback);
        super.setDefaultTitle();
        initTitle();
        initView();
    }

    private void initView() {
        feedback_add_content_et = (EditText) findViewById(R.id.feedback_add_content_et);
        feedback_add_submit_bt = (Button) findViewById(R.id.feedback_add_submit_bt);
        feedback_add_submit_bt.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                addFeedback();
            }
        });
    }

    /**
     * 提交反馈
     */
    protected void addFeedback() {
        // Empty input stops here: when Utils.StringIsNull flags the text, a toast asks for content
        // and no request is sent.
        if (Utils.StringIsNull(feedback_add_content_et.getText().toString())) {
            CIToast.makeText(getApplicationContext(), "请填写内容", Toast.LENGTH_SHORT);
        } else {
            RequestParams params = new RequestParams();
            params.addBodyParameter("source", "2");
            // The token is read from CiSharedPreferences on every submit, so the request carries
            // whatever is stored at that moment.
            params.addBodyParameter("token", CiSharedPreferences.gettoken(getApplicationContext()));
            params.addBodyParameter("content", feedback_add_content_et.getText().toString());
            // A new HttpUtils is made per submit and the button stays enabled, so each tap while a
            // request is pending sends another request.
            HttpUtils http = new HttpUtils();
            // send returns at once; the screen stays open and either onFailure or onSuccess runs
            // later with the outcome.
            http.send(HttpRequest.HttpMethod.POST, Constants.FEEDBACK_ADD, params,
                    new RequestCallBack<String>() {

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            CIToast.makeText(AddFeedbackActivity.this,
                                    getString(R.string.request_fail), Toast.LENGTH_SHORT);
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            String result = responseInfo.result;
                            System.out.println("FEEDBACK_ADD:" + result);
                            // A reply with no body is only reported, and the screen stays open so
                            // the user can submit again.
                            if (Utils.StringIsNull(result)) {
                                CIToast.makeText(AddFeedbackActivity.this,
                                        getString(R.string.request_null), Toast.LENGTH_SHORT);
                            } else {
                                JSONObject jsonObject;
                                try {
                                    jsonObject = new JSONObject(result);
                                    // Code 0 is the only success value: the user sees the
                                    // submitted message and the activity finishes; any other code
                                    // is turned into a message by Utils.getcontentByCode.
                                    if (jsonObject.getInt("code") == 0) {
                                        CIToast.makeText(AddFeedbackActivity.this,
                                                getString(R.string.submit_cc), Toast.LENGTH_SHORT);
                                        finish();
                                    } else {
                                        CIToast.makeText(
                                                AddFeedbackActivity.this,
                                                Utils.getcontentByCode(
                                                        AddFeedbackActivity.this,
                                                        jsonObject.getInt("code")), Toast.LENGTH_SHORT);
                                    }
                                } catch (JSONException e) {
                                    // A body that is not valid JSON, or lacks an integer code,
                                    // ends here with only a stack trace and no toast, leaving the
                                    // screen unchanged.
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
        }

    }

    private void initTitle() {
        super.initDefaultTitle();
        btn_title_left.setVisibility(View.VISIBLE);
        btn_title_left.setBackgroundResource(R.drawable.top_but_back);
        btn_title_left_txt.setVisibility(View.GONE);
        btn_title_left.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
        txt_title.setText("建议反馈");
        btn_title_right.setVisibility(View.INVISIBLE);
    }

}
