/*
 * Base for home-style fragment activities. setDefaultTitle loads the home title layout, which has
 * a search box, a message button and a personal-centre bar, and addMyTitle swaps in another
 * layout. initDefaultTitle then binds that layout's views into fields for subclasses. The layout
 * must be in place before initDefaultTitle runs, since findViewById only sees views already
 * attached.
 */
package com.selnetor.logistics.main;

import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnetor.logistics.R;

public class BaseFragmentActivityHome extends FragmentActivity
{
    /**
     * Class name from its last dot onward, taken from the runtime subclass, e.g.
     * "com.selnetor.logistics.main.BaseFragmentActivityHome" gives ".BaseFragmentActivityHome".
     */
    public String tag = this.getClass().getName().substring(this.getClass().getName().lastIndexOf("."));
    

    
    /** 标题栏中的控件 */
    public RelativeLayout title_search_rl; // 搜索框
    public RelativeLayout home_other_rl; // 其他用户容器
    public ImageView title_search_iv; // 搜索框左边图片
    public ImageView title_msg_iv; // 消息按钮
    /**
     * Package-private, unlike its neighbours, so only classes in com.selnetor.logistics.main can
     * reach it; the same holds for title_right_tv.
     */
    TextView title_search_tv; // 搜索框里面文字
    public RelativeLayout btn_title__mycenterright;// 我的个人中心右标题栏
    public TextView txt_title_mycenter;// 我的个人中心中间标题
    public RelativeLayout btn_title_mycenter_left;// 我的个人中心左标题
    TextView title_right_tv;// 标题栏右边文字
    public ImageView iv_title__mycenter_ver_line_right; // 我的个人中心的竖线
    public long _pressKeyDownTime;
    /**
     * 加载默认的title
     */
    public void setDefaultTitle()
    {
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_homepage);
    }
    
    /**
     * 加载自定义布局的title 不用实例化布局文件
     * 
     * @param customTitleLayoutID 传id进去
     */
    public void addMyTitle(int customTitleLayoutID)
    {
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, customTitleLayoutID);
    }
    
    /**
     * 初始化默认标题中的控件，在setContentView之后调用
     * 
     */
    public void initDefaultTitle()
    {
        title_search_iv = (ImageView)findViewById(R.id.title_search_iv);
        title_msg_iv = (ImageView)findViewById(R.id.title_msg_iv);
        title_search_tv = (TextView)findViewById(R.id.title_search_tv);
        home_other_rl = (RelativeLayout)findViewById(R.id.home_other_rl);
        title_search_rl = (RelativeLayout)findViewById(R.id.title_search_rl);
        btn_title__mycenterright = (RelativeLayout)findViewById(R.id.btn_title__mycenterright);
        txt_title_mycenter = (TextView)findViewById(R.id.txt_title_mycenter);
        btn_title_mycenter_left = (RelativeLayout)findViewById(R.id.btn_title_mycenter_left);
        iv_title__mycenter_ver_line_right = (ImageView)findViewById(R.id.iv_title__mycenter_ver_line_right);
        // Any id missing from the loaded title leaves its field null, for example when addMyTitle
        // set a layout without the personal-centre views.
        title_right_tv = (TextView)findViewById(R.id.title_right_tv);

    }

}
