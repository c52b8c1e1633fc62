/*
 * Gives plain activities a shared custom title bar. First, setDefaultTitle or setMyCustomTitle
 * picks the title layout for the window. Then initDefaultTitle looks up that layout's left button,
 * centre text and right button into public fields, which subclasses fill in and wire up.
 */
package com.selnetor.logistics.main;

import android.app.Activity;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnetor.logistics.R;

public class BaseActivity extends Activity
{
    /**
     * Keeps the leading dot and uses the runtime subclass name, e.g.
     * "com.selnetor.logistics.main.BaseActivity" gives ".BaseActivity".
     */
    public String tag = this.getClass().getName().substring(this.getClass().getName().lastIndexOf("."));
    /** 布局中的三个控件 */
    public RelativeLayout btn_title_left;
    public RelativeLayout btn_title_right;
    public TextView btn_title_left_txt;
    public TextView btn_title_right_txt;
    public TextView txt_title;
    
    /**
     * 加载默认的title
     */
    public void setDefaultTitle()
    {
        // Android applies this layout only if the activity requested FEATURE_CUSTOM_TITLE with
        // requestWindowFeature before setContentView.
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
        // Each lookup yields null when the current title layout has no such id, so a layout passed
        // to setMyCustomTitle needs these ids for the fields to be set.
        btn_title_left = (RelativeLayout)findViewById(R.id.btn_title_left);
        
        btn_title_left_txt = (TextView)findViewById(R.id.btn_title_left_txt);
        
        txt_title = (TextView)findViewById(R.id.txt_title);
        
        btn_title_right = (RelativeLayout)findViewById(R.id.btn_title_right);
        
        btn_title_right_txt = (TextView)findViewById(R.id.btn_title_right_txt);
        
    }
    
    /**
     * 在java代码中 1、setContentView之前 this.setDefaultTitle(); 2、 this.initDefaultTitle();
     */
}
