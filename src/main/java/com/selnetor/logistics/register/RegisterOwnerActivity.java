/*
 * Collects an owner's registration details and submits them in one POST. Community and building
 * are chosen in child screens started for result: request code 1 for CommunityListActivity and 2
 * for BuildListActivity. onActivityResult stores the returned ids in fields that registerByMessage
 * later sends, and a building can only be picked once a community id is set. The birthday comes
 * from a lazily created DateTimePicker and the gender from a radio group listener. On a zero
 * response code the form is replaced by RegisterOverActivity.
 */
package com.selnetor.logistics.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.selnetor.logistics.R;
import com.selnetor.logistics.main.BaseActivity;
import com.selnetor.logistics.util.Constants;
import com.selnetor.logistics.util.Utils;
import com.selnetor.logistics.view.CIToast;
import com.selnetor.logistics.view.DateTimePicker;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import hirondelle.date4j.DateTime;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterOwnerActivity extends BaseActivity implements View.OnClickListener {

    EditText owner_registor_name_et;
    EditText owner_registor_tel_et;
    TextView owner_registor_community_et;
    TextView owner_registor_build_et;
    EditText owner_registor_input_password_et;
    Button owner_registor_next_bt;
    TextView owner_registor_birth_tv;
    RadioGroup owner_register_sex_rg;
    RelativeLayout owner_registor_build_rl;
    RelativeLayout owner_registor_birth_rl;
    RelativeLayout owner_registor_community_rl;

    /**
     * Sent as the gender parameter. It starts as the value the man button sets, so it is sent
     * unchanged if the radio selection never changes.
     */
    String gender = "先生";
    /**
     * Created on the first birthday tap and reused afterwards, so later taps show the same dialog.
     */
    private DateTimePicker mDateTimePicker;

    /**
     * Filled from the selection screens' results. community_name mirrors the community text view,
     * while loudong_id, unit and family_id hold the building, unit and room number of the chosen
     * RoomBean.
     */
    String community_id;
    String community_name;
    String unit;
    String family_id;
    String loudong_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registor_owner);
        initTitle();
        initView();
    }

    private void initView() {
        owner_registor_build_rl = (RelativeLayout) findViewById(R.id.owner_registor_build_rl);
        owner_registor_community_rl = (RelativeLayout) findViewById(R.id.owner_registor_community_rl);
        owner_registor_birth_rl = (RelativeLayout) findViewById(R.id.owner_registor_birth_rl);
        owner_registor_name_et = (EditText) findViewById(R.id.owner_registor_name_et);
        owner_registor_tel_et = (EditText) findViewById(R.id.owner_registor_tel_et);
        owner_registor_community_et = (TextView) findViewById(R.id.owner_registor_community_et);
        owner_registor_build_et = (TextView) findViewById(R.id.owner_registor_build_et);
        owner_registor_input_password_et = (EditText) findViewById(R.id.owner_registor_input_password_et);
        owner_registor_next_bt = (Button) findViewById(R.id.owner_registor_next_bt);
        owner_registor_birth_tv = (TextView) findViewById(R.id.owner_registor_birth_tv);
        owner_register_sex_rg = (RadioGroup) findViewById(R.id.owner_register_sex_rg);

        // Ids other than the two buttons, such as -1 when the group is cleared, leave gender as it
        // was.
        owner_register_sex_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                switch (id) {
                    case R.id.owner_register_man_rb:
                        gender = "先生";
                        break;
                    case R.id.owner_register_woman_rb:
                        gender = "女士";
                        break;
                }
            }
        });

        // All four clicks are handled by this activity's onClick, which switches on the view id.
        owner_registor_next_bt.setOnClickListener(this);
        owner_registor_birth_rl.setOnClickListener(this);
        owner_registor_community_rl.setOnClickListener(this);
        owner_registor_build_rl.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.owner_registor_build_rl:
                // The building list needs the community id as an extra, so this row refuses until
                // a community has been chosen.
                if (Utils.StringIsNull(community_id)) {
                    CIToast.makeText(RegisterOwnerActivity.this, "请先选择小区", Toast.LENGTH_SHORT);
                    return;
                }
                Intent intent = new Intent(RegisterOwnerActivity.this, BuildListActivity.class);
                intent.putExtra("community_id", community_id);
                // Request code 2 routes the result to the building branch of onActivityResult.
                RegisterOwnerActivity.this.startActivityForResult(intent, 2);
                break;
            case R.id.owner_registor_birth_rl:
                showDialog();
                break;
            case R.id.owner_registor_next_bt:

                // Connectivity is checked before validation, so without a network no field
                // messages appear.
                if (Utils.isHasNet(RegisterOwnerActivity.this)) {
                    registerByMessage();
                } else {
                    CIToast.makeText(getApplicationContext(), getString(R.string.check_net_state), Toast.LENGTH_SHORT);
                }

                break;
            case R.id.owner_registor_community_rl:
                Intent intent1 = new Intent(this, CommunityListActivity.class);
                // Request code 1 routes the result to the community branch of onActivityResult.
                startActivityForResult(intent1, 1);
                break;
            default:
                break;
        }
    }

    private void registerByMessage() {
        // The community and building values are read from their text views only to check that they
        // are filled; the request sends the ids saved by onActivityResult instead.
        String name = owner_registor_name_et.getText().toString();
        String tel = owner_registor_tel_et.getText().toString();
        String comunity = owner_registor_community_et.getText().toString();
        String build = owner_registor_build_et.getText().toString();
        String password = owner_registor_input_password_et.getText().toString();
        String birth = owner_registor_birth_tv.getText().toString();

        // Checks stop at the first failure, in this order: name, phone presence, phone format,
        // birthday, community, building, password presence, password length.
        if (Utils.StringIsNull(name)) {
            CIToast.makeText(getApplicationContext(), "姓名不能为空", Toast.LENGTH_SHORT);
            return;
        } else if (Utils.StringIsNull(tel)) {
            CIToast.makeText(getApplicationContext(), "手机号不能为空", Toast.LENGTH_SHORT);
            return;
        } else if (!Utils.isMobileNO(tel)) {
            CIToast.makeText(getApplicationContext(), "请输入正确手机号", Toast.LENGTH_SHORT);
            return;
        } else if (Utils.StringIsNull(birth)) {
            CIToast.makeText(getApplicationContext(), "生日不能为空", Toast.LENGTH_SHORT);
            return;
        } else if (Utils.StringIsNull(comunity)) {
            CIToast.makeText(getApplicationContext(), "小区不能为空", Toast.LENGTH_SHORT);
            return;
        } else if (Utils.StringIsNull(build)) {
            CIToast.makeText(getApplicationContext(), "楼栋地址不能为空", Toast.LENGTH_SHORT);
            return;
        } else if (Utils.StringIsNull(password)) {
            CIToast.makeText(getApplicationContext(), "密码不能为空", Toast.LENGTH_SHORT);
            return;
        } else if (password.length() < 6) {
            CIToast.makeText(getApplicationContext(), "密码需至少6位", Toast.LENGTH_SHORT);
            return;
        } else if (password.length() > 20) {
            CIToast.makeText(getApplicationContext(), "密码长度不能大于20位", Toast.LENGTH_SHORT);
            return;
        }


        // Every field goes as a form body parameter; source is fixed at "2", as in the password
        // recovery request.
        RequestParams params = new RequestParams();
        params.addBodyParameter("source", "2");
        params.addBodyParameter("mobile", tel);
        params.addBodyParameter("username", name);
        params.addBodyParameter("password", password);
        params.addBodyParameter("birthday", birth);
        params.addBodyParameter("community_id", community_id);
        params.addBodyParameter("com_name", community_name);
        params.addBodyParameter("gender", gender);
        params.addBodyParameter("building_id", loudong_id);
        params.addBodyParameter("unit", unit);
        params.addBodyParameter("family_id", family_id);


        System.out.println("tel:" + tel + "name:" + name + "birth:" + birth + "community_id:" + community_id + "loudong_id:" + loudong_id + "unit:" + unit + "family_id:" + family_id);

        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, Constants.REGISTER, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                CIToast.makeText(RegisterOwnerActivity.this, getString(R.string.request_fail), Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {

                String result = arg0.result;
                System.out.println("REGISTER:" + result);
                if (Utils.StringIsNull(result)) {
                    CIToast.makeText(RegisterOwnerActivity.this, getString(R.string.request_null), Toast.LENGTH_SHORT);
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Zero means the registration was accepted: the completion screen opens
                        // and finish() removes this form, so back does not return to it. Other
                        // codes are shown through Utils.getcontentByCode, and the form keeps its
                        // values.
                        if (jsonObject.getInt("code") == 0) {
                            Intent intent = new Intent(RegisterOwnerActivity.this, RegisterOverActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            CIToast.makeText(RegisterOwnerActivity.this, Utils.getcontentByCode(RegisterOwnerActivity.this, jsonObject.getInt("code")), Toast.LENGTH_SHORT);
                        }
                    } catch (JSONException e) {
                        // Unparsable replies only print the stack trace and leave the form
                        // unchanged.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void showDialog() {
        if (mDateTimePicker == null) {
            mDateTimePicker = new DateTimePicker(this,
                    new DateTimePicker.OnPositiveButtonClickListener() {

                        @Override
                        public void onStartDatePositiveClick(DatePicker datePicker,
                                                             TimePicker timePicker) {
                            int year = datePicker.getYear();
                            // DatePicker months count from zero, so January arrives as 0 and
                            // becomes 1 here; date4j then pads it to "01" in the YYYY-MM-DD text.
                            int month = datePicker.getMonth() + 1;
                            int day = datePicker.getDayOfMonth();
                            DateTime selectedDate = new DateTime(year, month, day, 0, 0, 0, 0);
                            String currentDateString = selectedDate.format(
                                    "YYYY-MM-DD", Locale.getDefault());
                            // Only the text view is updated; registerByMessage reads the birthday
                            // back from it.
                            owner_registor_birth_tv.setText(currentDateString);
                        }

                    }, false);
        }
        mDateTimePicker.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled child screen leaves all selections untouched.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    //小区
                    Bundle extras = data.getExtras();
                    // A new community invalidates any building picked for the old one. The
                    // building text and its three ids are cleared, so a building must be chosen
                    // again before the building check passes.
                    if (extras != null) {
                        community_name = extras.getString("community_name");
                        owner_registor_community_et.setText(community_name);
                        community_id = extras.getString("community_id");
                        owner_registor_build_et.setText("");
                        family_id = "";
                        loudong_id = "";
                        unit = "";
                    }
                    break;
                case 2:
                    //楼栋
                    RoomBean roomBean = (RoomBean) data.getSerializableExtra("roomBean");
                    // The building text joins building, unit and room with the 幢 and 单元 suffixes;
                    // for example, building 3, unit 2, room 501 shows as 3幢-2单元-501.
                    if (roomBean != null) {
                        System.out.println("roomBean:" + roomBean.toString());
                        owner_registor_build_et.setText(roomBean.getBuilding() + "幢" + "-" + roomBean.getUnit() + "单元-" + roomBean.getRoom_no());
                        family_id = roomBean.getRoom_no();
                        loudong_id = roomBean.getBuilding();
                        unit = roomBean.getUnit();
                    }
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Init title View
     */
    private void initTitle() {

        // initDefaultTitle runs before the inherited title widgets are touched.
        super.initDefaultTitle();
        btn_title_left.setVisibility(View.VISIBLE);
        btn_title_left.setBackgroundResource(R.drawable.top_but_back);
        btn_title_left_txt.setVisibility(View.GONE);
        btn_title_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back closes the form and discards what was entered.
                RegisterOwnerActivity.this.finish();
            }
        });
        txt_title.setText("业主注册申请");
        btn_title_right.setVisibility(View.INVISIBLE);
    }
}
