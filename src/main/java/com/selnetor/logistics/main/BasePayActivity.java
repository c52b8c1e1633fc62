package com.selnetor.logistics.main;

import android.app.Activity;
import android.content.Intent;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnetor.logistics.R;
import com.selnetor.logistics.util.PayEntity;
import com.selnetor.logistics.util.PayHelper;

public class BasePayActivity extends Activity
{
    /**
     * Leading dot kept, e.g. ".BasePayActivity" for this class; subclasses get their own simple
     * name.
     */
    public String tag = this.getClass().getName().substring(this.getClass().getName().lastIndexOf("."));
    
    /** 布局中的三个控件 */
    public RelativeLayout btn_title_left;
    public RelativeLayout btn_title_right;
    public TextView btn_title_left_txt;
    public TextView btn_title_right_txt;
    public TextView txt_title;
    
    /**
     * Set only by payDemoMethod; onActivityResult reads it, so a result can be shown only after a
     * payment started from this instance.
     */
    private PayHelper payHelper;
    
    /**
     * 加载默认的title
     */
    public void setDefaultTitle()
    {
        // Needs FEATURE_CUSTOM_TITLE requested before setContentView, or the title bar is not
        // replaced.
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
        // Rebound to this activity on every call, so the helper used for the result is the one
        // from the latest payment.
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
            // Assumes the result intent carries extras; a key absent from them yields a null
            // string that is still passed on to showMsg.
            String pay_result = data.getExtras().getString("pay_result");
            String error_msg = data.getExtras().getString("error_msg");// 错误的信息提示中文说明
            String extra_msg = data.getExtras().getString("extra_msg");// 额外的提示信息
            payHelper.showMsg(pay_result, error_msg, extra_msg);
        }
        
    }
}
