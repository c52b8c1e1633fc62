/*
 * Base for activities that take payments and then record them on the server. payDemoMethod hands a
 * PayEntity to a fresh PayHelper, and the result returns through onActivityResult, where a success
 * calls the onPaySuccess hook. The subclass then passes its own fields to insertPay, which posts
 * them with the stored token and calls onPayRecorded on server code 0. The payHelper field links
 * the start of a payment to its result.
 */
package com.selnetor.logistics.main;

import android.app.Activity;
import android.content.Intent;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.selnetor.logistics.R;
import com.selnetor.logistics.util.CiSharedPreferences;
import com.selnetor.logistics.util.Constants;
import com.selnetor.logistics.util.PayEntity;
import com.selnetor.logistics.util.PayHelper;
import com.selnetor.logistics.util.Utils;
import com.selnetor.logistics.view.CIToast;

import org.json.JSONException;
import org.json.JSONObject;

public class BasePayActivity extends Activity
{
    public String tag = this.getClass().getName().substring(this.getClass().getName().lastIndexOf("."));
    
    /** 布局中的三个控件 */
    public RelativeLayout btn_title_left;
    public RelativeLayout btn_title_right;
    public TextView btn_title_left_txt;
    public TextView btn_title_right_txt;
    public TextView txt_title;
    
    /**
     * Set by payDemoMethod and read in onActivityResult to show the outcome, so a payment result
     * is expected only after payDemoMethod has run in this instance.
     */
    private PayHelper payHelper;
    
    /**
     * 加载默认的title
     */
    public void setDefaultTitle()
    {
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
    }
    
    /**
     * 加载自定义布局的title 不用实例化布局文件
     * 
     * @param customTitleLayoutID 传id进去
     */
    public void setMyCustomTitle(int customTitleLayoutID)
    {
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, customTitleLayoutID);
    }
    
    /**
     * 初始化默认标题中的控件，在setContentView之后调用 <br/>
     * 1、btn_title_left_txt:左边按钮的文字 <br/>
     * 2、txt_title:中间标题文字 <br/>
     * 3、btn_title_right_txt:右边按钮文字
     */
    public void initDefaultTitle()
    {
        btn_title_left = (RelativeLayout)findViewById(R.id.btn_title_left);
        
        btn_title_left_txt = (TextView)findViewById(R.id.btn_title_left_txt);
        
        txt_title = (TextView)findViewById(R.id.txt_title);
        
        btn_title_right = (RelativeLayout)findViewById(R.id.btn_title_right);
        
        btn_title_right_txt = (TextView)findViewById(R.id.btn_title_right_txt);
    }
    
    /**
     * 调用支付功能
     * 
     * @param payEntity 支付请求参数实体
     */
    public void payDemoMethod(PayEntity payEntity)
    {
        // Each call runs init again and replaces the helper kept for onActivityResult.
        payHelper = PayHelper.getInstance().init(this);
        payHelper.pay(payEntity);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        
        // 返回参数，2184 为支付请求的请求码
        if (requestCode == 2184 && resultCode == RESULT_OK)
        {
            String pay_result = data.getExtras().getString("pay_result");
            String error_msg = data.getExtras().getString("error_msg");// 错误的信息提示中文说明
            String extra_msg = data.getExtras().getString("extra_msg");// 额外的提示信息
            // The message is shown for each returned result, success or not, before the hook runs.
            payHelper.showMsg(pay_result, error_msg, extra_msg);
            // Constant-first equals treats a null pay_result as not successful instead of
            // throwing; any value other than exactly "success" skips the hook.
            if ("success".equals(pay_result))
            {
                onPaySuccess();
            }
        }
        
    }
    
    /**
     * 支付成功后调用，子类在这里用 insertPay 把这笔支付记到服务器
     */
    protected void onPaySuccess()
    {
    }
    
    /**
     * 记录一笔支付（INSERT_PAY），params 为子类的支付内容；记录成功后调用 onPayRecorded
     */
    protected void insertPay(RequestParams params)
    {
        // The fixed source value and the saved login token go with every record; the caller
        // supplies only the payment fields.
        params.addBodyParameter("source", "2");
        params.addBodyParameter("token", CiSharedPreferences.gettoken(getApplicationContext()));
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, Constants.INSERT_PAY, params, new RequestCallBack<String>()
        {
            @Override
            public void onFailure(HttpException error, String msg)
            {
                // A network failure only shows request_fail; onPayRecorded is not called and
                // nothing retries.
                CIToast.makeText(BasePayActivity.this, getString(R.string.request_fail), Toast.LENGTH_SHORT);
            }
            
            @Override
            public void onSuccess(ResponseInfo<String> info)
            {
                String result = info.result;
                System.out.println("INSERT_PAY:" + result);
                // A result Utils.StringIsNull flags is reported as request_null and stops here
                // without calling onPayRecorded.
                if (Utils.StringIsNull(result))
                {
                    CIToast.makeText(BasePayActivity.this, getString(R.string.request_null), Toast.LENGTH_SHORT);
                    return;
                }
                try
                {
                    JSONObject jsonObject = new JSONObject(result);
                    // Code 0 means recorded; any other code becomes a message through
                    // Utils.getcontentByCode. A body that is not JSON or lacks "code" throws
                    // JSONException, which is only printed, so the user sees nothing and
                    // onPayRecorded is not called.
                    if (jsonObject.getInt("code") == 0)
                    {
                        onPayRecorded();
                    }
                    else
                    {
                        CIToast.makeText(BasePayActivity.this,
                            Utils.getcontentByCode(BasePayActivity.this, jsonObject.getInt("code")),
                            Toast.LENGTH_SHORT);
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        });
    }
    
    /**
     * 支付已记到服务器
     */
    protected void onPayRecorded()
    {
    }
}
