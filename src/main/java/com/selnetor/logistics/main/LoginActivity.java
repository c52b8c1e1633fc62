/*
 * Signs a user in with a mobile number and password, then fetches that user's profile and stores
 * it before leaving this screen. login() posts the credentials. When it succeeds, it saves the
 * token, password and mobile in CiSharedPreferences and calls getmemberInfo() with those saved
 * values. That request parses a UserBean and passes it to getMemberInfoSucc(), which copies each
 * field into preferences and opens LoadingActivity. The progress dialog started in login() is
 * stopped on each failure path and on success. Back presses use a two-press exit guarded by a
 * static flag shared across instances.
 */
package com.selnetor.logistics.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.androidwidgetlibrary.dialog.ProgressBar_util;
import com.google.gson.Gson;
import com.selnetor.logistics.R;
import com.selnetor.logistics.model.UserBean;
import com.selnetor.logistics.register.InputTelphoneActivity;
import com.selnetor.logistics.register.RegisterHomeActivity;
import com.selnetor.logistics.service.ActivityManager;
import com.selnetor.logistics.util.CiSharedPreferences;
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

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    ClearEditText init_login_username;
    EditText init_login_password;
    Button init_login_login_bt;
    TextView init_login_new_user_tv, init_login_forget_password_tv;
    boolean isSave;

    ImageView pwd_show_iv;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws when the
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_init_login);
        initView();
    }

    //初始化界面
    private void initView() {

        init_login_username = (ClearEditText) findViewById(R.id.init_login_username);
        init_login_password = (EditText) findViewById(R.id.init_login_password);
        init_login_login_bt = (Button) findViewById(R.id.init_login_login_bt);
        init_login_new_user_tv = (TextView) findViewById(R.id.init_login_new_user_tv);
        init_login_forget_password_tv = (TextView) findViewById(R.id.init_login_forget_password_tv);
        pwd_show_iv = (ImageView) findViewById(R.id.pwd_show_iv);
        init_login_login_bt.setOnClickListener(this);
        init_login_new_user_tv.setOnClickListener(this);
        init_login_forget_password_tv.setOnClickListener(this);
        pwd_show_iv.setOnClickListener(this);

        // With both a saved mobile and a saved password, the form is filled and login starts at
        // once, without the network check the login button does. With only a mobile, just the
        // username is filled.
        if (!Utils.StringIsNull(CiSharedPreferences.getmobile(getApplicationContext())) && !Utils.StringIsNull(CiSharedPreferences.getLoginPassword(getApplicationContext()))) {
            init_login_username.setText(CiSharedPreferences.getmobile(getApplicationContext()));
            init_login_password.setText(CiSharedPreferences.getLoginPassword(getApplicationContext()));

            //自动登录
            login(CiSharedPreferences.getmobile(getApplicationContext()), CiSharedPreferences.getLoginPassword(getApplicationContext()));
        } else if (!Utils.StringIsNull(CiSharedPreferences.getmobile(getApplicationContext()))) {
            init_login_username.setText(CiSharedPreferences.getmobile(getApplicationContext()));
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.pwd_show_iv://隐藏或显示密码
                // The check is exact equality with the visible-password variation, so any other
                // starting input type makes the first tap show the password and the next tap mask
                // it again.
                if (init_login_password.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                    init_login_password.setInputType(InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    init_login_password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
                break;
            case R.id.init_login_login_bt://登录
                // Offline, no request is made and only a toast is shown.
                if (Utils.isHasNet(getApplicationContext())) {
                    login(init_login_username.getText().toString(), init_login_password.getText().toString());
                } else {
                    CIToast.makeText(getApplicationContext(), getString(R.string.check_net_state), Toast.LENGTH_SHORT);
                }
                break;
            case R.id.init_login_new_user_tv://注册
                // Only the registration path hands this activity to ActivityManager; the
                // forgot-password path just starts its screen.
                ActivityManager.getInstance().saveActivity(this);
                Intent intent2 = new Intent(this, RegisterHomeActivity.class);
                startActivity(intent2);
                break;
            case R.id.init_login_forget_password_tv://忘记密码
                Intent intent = new Intent(this, InputTelphoneActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }


    /**
     * Posts mobile, password and Constants.PLATFORM as body parameters to Constants.LOGIN; the
     * callbacks run after the response arrives.
     */
    private void login(final String username, final String password) {
        // Both empty checks return before the progress dialog starts, so no dialog is left open on
        // invalid input.
        if (Utils.StringIsNull(username)) {
            CIToast.makeTextShow(getApplicationContext(), "请填写登录账号名", Toast.LENGTH_SHORT);
            return;
        }
        if (Utils.StringIsNull(password)) {
            CIToast.makeTextShow(getApplicationContext(), "请填写密码", Toast.LENGTH_SHORT);
            return;
        }
        ProgressBar_util.startProgressDialog(this, "登陆中...");
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("mobile", username);
        requestParams.addBodyParameter("password", password);
        requestParams.addBodyParameter("platform", Constants.PLATFORM);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, Constants.LOGIN, requestParams, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException exception, String arg1) {
                ProgressBar_util.stopProgressDialog();
                CIToast.makeText(LoginActivity.this, getString(R.string.request_fail), Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                String result = arg0.result;
                if (Utils.StringIsNull(result)) {
                    ProgressBar_util.stopProgressDialog();
                    CIToast.makeText(LoginActivity.this, getString(R.string.request_null), Toast.LENGTH_SHORT);
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // A code of 0 means success; "data" is read as a string and parsed again
                        // to get its "token" field.
                        if (jsonObject.getInt("code") == 0) {
                            String data = jsonObject.getString("data");
                            String authtoken = new JSONObject(data).getString("token");
                            CiSharedPreferences.settoken(getApplicationContext(), authtoken);
                            // The password is stored only after the server accepts it, so the next
                            // auto-login in initView reuses credentials that last worked.
                            CiSharedPreferences.setLoginPassword(getApplicationContext(), password);
                            CiSharedPreferences.setmobile(getApplicationContext(), username);
                            // These arguments are read back from preferences just after being
                            // written, so they equal username, password and the new token.
                            getmemberInfo(CiSharedPreferences.getmobile(getApplicationContext()), CiSharedPreferences.getLoginPassword(getApplicationContext()), CiSharedPreferences.gettoken(getApplicationContext()));
                        } else {
                            ProgressBar_util.stopProgressDialog();
                            // A non-zero code is turned into user-facing text by
                            // Utils.getcontentByCode; the dialog is stopped first.
                            CIToast.makeText(LoginActivity.this, Utils.getcontentByCode(LoginActivity.this, jsonObject.getInt("code")), Toast.LENGTH_SHORT);
                        }
                    } catch (JSONException e) {
                        // A malformed body or missing key ends here with the dialog stopped but no
                        // message shown.
                        ProgressBar_util.stopProgressDialog();
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    //根据token获取用户信息
    protected void getmemberInfo(final String mobile, final String password, String authtoken) {
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("source", "2");
        requestParams.addBodyParameter("token", authtoken);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, Constants.GET_MEMBER_INFO, requestParams, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                System.out.println("GET_MEMBER_INFO:" + arg1);
                ProgressBar_util.stopProgressDialog();
                CIToast.makeText(LoginActivity.this, getString(R.string.request_fail), Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                String result = arg0.result;
                System.out.println("GET_MEMBER_INFO:" + result);
                if (Utils.StringIsNull(result)) {
                    ProgressBar_util.stopProgressDialog();
                    CIToast.makeText(LoginActivity.this, getString(R.string.request_null), Toast.LENGTH_SHORT);
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getInt("code") == 0) {
                            String data = jsonObject.getString("data");
                            // Gson maps the "data" object onto UserBean, then mobile and password
                            // are overwritten with the values used to log in.
                            UserBean userInfo = new Gson().fromJson(data, UserBean.class);
                            userInfo.setMobile(mobile);
                            userInfo.setPassword(password);
                            getMemberInfoSucc(userInfo);
                        } else {
                            ProgressBar_util.stopProgressDialog();
                            CIToast.makeText(LoginActivity.this, Utils.getcontentByCode(LoginActivity.this, jsonObject.getInt("code")), Toast.LENGTH_SHORT);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        });
    }

    // 获取个人资料成功
    protected void getMemberInfoSucc(UserBean userInfo) {

        CiSharedPreferences.setId(getApplicationContext(), userInfo.getId());
        CiSharedPreferences.setuser_id(getApplicationContext(), userInfo.getUser_id());
        CiSharedPreferences.setmobile(getApplicationContext(), userInfo.getMobile());
        CiSharedPreferences.setGender(getApplicationContext(), userInfo.getGender());
        CiSharedPreferences.setuser_name(getApplicationContext(), userInfo.getUsername());
        CiSharedPreferences.setcommunity_id(getApplicationContext(), userInfo.getCommunity_id());
        CiSharedPreferences.setbuilding_id(getApplicationContext(), userInfo.getBuilding_id());
        CiSharedPreferences.setunit(getApplicationContext(), userInfo.getUnit());
        CiSharedPreferences.setbirthday(getApplicationContext(), userInfo.getBirthday());
        CiSharedPreferences.setfamily_id(getApplicationContext(), userInfo.getFamily_id());
        CiSharedPreferences.setavatar(getApplicationContext(), userInfo.getAvatar());
        CiSharedPreferences.setuser_point(getApplicationContext(), userInfo.getUser_point());
        CiSharedPreferences.setcreate_time(getApplicationContext(), userInfo.getCreate_time());
        CiSharedPreferences.setupdate_time(getApplicationContext(), userInfo.getUpdate_time());
        CiSharedPreferences.setrole(getApplicationContext(), userInfo.getRole());
        CiSharedPreferences.setcom_name(getApplicationContext(), userInfo.getCom_name());
        CiSharedPreferences.setbuilding(getApplicationContext(), userInfo.getBuilding());
        CiSharedPreferences.setroom_no(getApplicationContext(), userInfo.getRoom_no());

        ProgressBar_util.stopProgressDialog();
        Intent intent = new Intent(this, LoadingActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Static, so every instance shares it; a Timer thread clears it 2000 ms after the first Back
     * press.
     */
    private static Boolean isExit = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Every key press returns false and this override never calls the base onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitBy2Click();
        }
        return false;
    }

    private void exitBy2Click() {
        Timer tExit = null;
        // Example: Back at 0 s sets the flag and shows a toast; Back again at 1.5 s finishes and
        // ends the process with System.exit(0); a second press at 2.5 s finds the flag cleared and
        // counts as a first press again.
        if (isExit == false) {
            isExit = true; // 准备退出
            CIToast.makeText(getApplicationContext(), getString(R.string.exit_once_again), Toast.LENGTH_SHORT);
            // Each first press creates a new Timer with its own background thread, which resets
            // the flag when the 2000 ms delay ends.
            tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false;
                }
            }, 2000);
        } else {
            finish();
            System.exit(0);
        }
    }
}
