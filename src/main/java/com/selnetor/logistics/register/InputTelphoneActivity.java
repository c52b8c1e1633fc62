/*
 * Lets the user request a password-recovery code by phone number. The Next button checks the
 * number locally, then POSTs it with source "2" to the find-password endpoint. On a zero response
 * code it opens InputAuthCodeActivity with the phone number and the code returned by the server.
 * onCreate must set the custom title window feature and the layout before initTitle and initView
 * look up views. All network results arrive in the xUtils callback, and every failure is reported
 * with a toast.
 */
package com.selnetor.logistics.register;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.selnetor.logistics.R;
import com.selnetor.logistics.main.BaseActivity;
import com.selnetor.logistics.service.ActivityManager;
import com.selnetor.logistics.util.Constants;
import com.selnetor.logistics.util.Utils;
import com.selnetor.logistics.view.CIToast;
import com.selnetor.logistics.view.ClearEditText;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class InputTelphoneActivity extends BaseActivity {

    /**
     * Both views are bound in initView; the click handler and the request read the phone number
     * from input_telphone_et each time instead of caching it.
     */
    Button find_password_next_bt;
    ClearEditText input_telphone_et;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView because Android rejects window features once content has
        // been set.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_find_password);
        super.setDefaultTitle();
        initTitle();
        initView();
    }

    private void initView() {
        find_password_next_bt = (Button) findViewById(R.id.find_password_next_bt);
        input_telphone_et = (ClearEditText) findViewById(R.id.input_telphone_et);

        find_password_next_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: an empty field shows only the empty-number message, and a
                // non-empty malformed one shows only the format message. Either case returns
                // before any request is sent.
                if (Utils.StringIsNull(input_telphone_et.getText().toString())) {
                    CIToast.makeText(getApplicationContext(), "手机号不能为空", Toast.LENGTH_SHORT);
                    return;
                } else if (!Utils.isMobileNO(input_telphone_et.getText().toString())) {
                    CIToast.makeText(getApplicationContext(), "请输入正确手机号", Toast.LENGTH_SHORT);
                    return;
                }

                //向服务器请求发送验证码
                getAuthCodeFromServer();

            }
        });
    }

    private void getAuthCodeFromServer() {

        // Form-encoded body: source is fixed at "2", plus the mobile number as currently typed.
        RequestParams params = new RequestParams();
        params.addBodyParameter("source", "2");
        params.addBodyParameter("mobile", input_telphone_et.getText().toString());


        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, Constants.SEND_FIND_PASSWORD_CODE, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // Transport failures only show a toast; the user stays on this screen and can
                // press Next again.
                CIToast.makeText(InputTelphoneActivity.this, getString(R.string.request_fail), Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {

                String result = arg0.result;
                System.out.println("SEND_FIND_PASSWORD_CODE:" + result);
                // An empty body is handled separately from a JSON error code.
                if (Utils.StringIsNull(result)) {
                    CIToast.makeText(InputTelphoneActivity.this, getString(R.string.request_null), Toast.LENGTH_SHORT);
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Code 0 means the code was sent; any other value is turned into a message
                        // by Utils.getcontentByCode.
                        if (jsonObject.getInt("code") == 0) {
                            // 找回密码页
                            ActivityManager.getInstance().saveActivity(InputTelphoneActivity.this);
                            // This screen is saved with ActivityManager and is not finished, so
                            // back returns to it. Both extras are read when the response arrives:
                            // the phone from the field, and the code from the mobile_code key.
                            Intent intent = new Intent(InputTelphoneActivity.this, InputAuthCodeActivity.class);
                            intent.putExtra("phone", input_telphone_et.getText().toString());
                            intent.putExtra("code", jsonObject.getString("mobile_code"));
                            startActivity(intent);
                        } else {
                            CIToast.makeText(InputTelphoneActivity.this, Utils.getcontentByCode(InputTelphoneActivity.this, jsonObject.getInt("code")), Toast.LENGTH_SHORT);
                        }
                    } catch (JSONException e) {
                        // A body that is not JSON, or that lacks the keys, only prints the stack
                        // trace; no toast is shown.
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * Init title View
     */
    private void initTitle() {
        // initDefaultTitle runs first; the title widgets used below are inherited from
        // BaseActivity.
        super.initDefaultTitle();
        btn_title_left.setVisibility(View.VISIBLE);
        btn_title_left.setBackgroundResource(R.drawable.top_but_back);
        btn_title_left_txt.setVisibility(View.GONE);
        btn_title_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The back button closes only this screen.
                InputTelphoneActivity.this.finish();
            }
        });
        txt_title.setText("找回密码");
        btn_title_right.setVisibility(View.INVISIBLE);
    }
}
