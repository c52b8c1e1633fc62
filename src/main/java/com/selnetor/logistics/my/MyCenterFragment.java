/*
 * Shows the signed-in user's profile page: avatar, name, phone, address and points read from
 * CiSharedPreferences. It also has rows that open messages, welfare, activities, points history,
 * settings, profile editing and visitor-access records. onCreateView inflates and caches the root
 * view once, findViewById binds the widgets and the shared click listener, and lazyLoad then calls
 * initView. initView fills the widgets and picks the owner or non-owner layout through
 * Utils.isOwner. onResume repeats initView when either profile-detail activity's static Ischange
 * flag is true, and onClick routes each row to its activity or, for owner-only rows, to
 * Utils.promptRegisterOwner.
 */
package com.selnetor.logistics.my;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnetor.logistics.R;
import com.selnetor.logistics.affordable.MyWelfareListActivity;
import com.selnetor.logistics.callservice.visitoraccess.VisitAccessByOwnerAuthListActivity2;
import com.selnetor.logistics.callservice.visitoraccess.VisitorAccessByVisitorActivity;
import com.selnetor.logistics.main.BaseFragment;
import com.selnetor.logistics.messagecenter.MessageCenterListActivity;
import com.selnetor.logistics.my.owner.MyDetailForOwnerActivity;
import com.selnetor.logistics.my.visitor.MyDetailForVisitorActivity;
import com.selnetor.logistics.play.MyPlayListActivity;
import com.selnetor.logistics.util.CiSharedPreferences;
import com.selnetor.logistics.util.Constants;
import com.selnetor.logistics.util.Utils;
import com.selnetor.logistics.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class MyCenterFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Root view kept across onCreateView calls, so widgets are inflated and bound only on the
     * first call and the same instances are returned afterwards.
     */
    View view;
    /**
     * Set once the root view is inflated and the widgets are bound; lazyLoad will not fill widgets
     * before then, since initView dereferences them.
     */
    boolean isPrepared;
    /**
     * 个人信息
     */
    CircleImageView my_center_icon_iv;
    TextView my_center_name_tv;
    TextView my_center_tel_tv;
    TextView my_center_service_record_tv;
    TextView my_center_addr_tv;
    TextView my_center_my_activity_tv;
    TextView my_center_integral_tv;
    /**
     * 消息
     */
    RelativeLayout my_center_my_message_rl;
    /**
     * 我的福利
     */
    RelativeLayout my_center_my_welfare_rl;
    /**
     * 访客进出记录
     */
    RelativeLayout my_center_service_record_rl;
    /**
     * 积分记录
     */
    RelativeLayout my_center_Integral_record_rl;
    /**
     * 我的活动
     */
    RelativeLayout my_center_my_activity_rl;
    /**
     * 设置
     */
    RelativeLayout my_center_my_setting_rl;
    /**
     * 修改信息
     */
    RelativeLayout my_center_to_my_detail_rl;
    /**
     * 地址
     */
    RelativeLayout my_center_addr_rl;
    /**
     * 是否弄好了布局
     */
    private boolean mHasLoadedOnce;

    /**
     * Forces the user-visible hint on and writes a fixed string pair into the bundle before the
     * superclass stores its own state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        /**
         * bug报错修改！
         */
        setUserVisibleHint(true);
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY",
                "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates with attachToRoot false, binds widgets and tries lazyLoad.
        // Later calls skip straight to detaching and returning the cached view.
        if (view == null) {
            view = inflater.inflate(R.layout.frag_mycenter, container, false);
            isPrepared = true;
            findViewById();
            lazyLoad();
        }
        /**
         * 缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
         */
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }

        return view;
    }

    /**
     * Binds every widget field from the cached root view and must run before initView, which uses
     * them all. Only six rows get this fragment as click listener here. The service-record row
     * gets its listener in initView because its target depends on owner status, and the address
     * row gets no listener.
     */
    private void findViewById() {
        my_center_icon_iv = (CircleImageView) view
                .findViewById(R.id.my_center_icon_iv);
        my_center_name_tv = (TextView) view
                .findViewById(R.id.my_center_name_tv);
        my_center_tel_tv = (TextView) view.findViewById(R.id.my_center_tel_tv);
        my_center_service_record_tv = (TextView) view
                .findViewById(R.id.my_center_service_record_tv);
        my_center_addr_tv = (TextView) view.findViewById(R.id.my_center_addr_tv);
        my_center_my_activity_tv = (TextView) view
                .findViewById(R.id.my_center_my_activity_tv);
        my_center_integral_tv = (TextView) view
                .findViewById(R.id.my_center_integral_tv);
        my_center_my_message_rl = (RelativeLayout) view
                .findViewById(R.id.my_center_my_message_rl);
        my_center_my_welfare_rl = (RelativeLayout) view
                .findViewById(R.id.my_center_my_welfare_rl);
        my_center_service_record_rl = (RelativeLayout) view
                .findViewById(R.id.my_center_service_record_rl);
        my_center_Integral_record_rl = (RelativeLayout) view
                .findViewById(R.id.my_center_Integral_record_rl);
        my_center_my_activity_rl = (RelativeLayout) view
                .findViewById(R.id.my_center_my_activity_rl);
        my_center_my_setting_rl = (RelativeLayout) view
                .findViewById(R.id.my_center_my_setting_rl);
        my_center_to_my_detail_rl = (RelativeLayout) view
                .findViewById(R.id.my_center_to_my_detail_rl);
        my_center_addr_rl = (RelativeLayout) view
                .findViewById(R.id.my_center_addr_rl);
        my_center_my_message_rl.setOnClickListener(this);
        my_center_my_welfare_rl.setOnClickListener(this);
        my_center_Integral_record_rl.setOnClickListener(this);
        my_center_my_setting_rl.setOnClickListener(this);
        my_center_to_my_detail_rl.setOnClickListener(this);
        my_center_my_activity_rl.setOnClickListener(this);
    }

    private void initView() {
        // Owners see the address row and the name. Non-owners lose the points row, the address row
        // and the name. Both branches give the service-record row the same label but open
        // different record lists.
        if (Utils.isOwner(getActivity())) {
            my_center_addr_rl.setVisibility(View.VISIBLE);
            my_center_name_tv.setVisibility(View.VISIBLE);
            my_center_service_record_tv.setText(getResources().getString(
                    R.string.visitor_access_record));
            my_center_service_record_rl.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent3 = new Intent(getActivity(),
                            VisitAccessByOwnerAuthListActivity2.class);
                    startActivity(intent3);
                }
            });
        } else {
            view.findViewById(R.id.my_center_integral_rl).setVisibility(View.GONE);
            my_center_addr_rl.setVisibility(View.GONE);
            my_center_name_tv.setVisibility(View.GONE);
            my_center_service_record_tv.setText(getResources().getString(
                    R.string.visitor_access_record));
            my_center_service_record_rl.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent3 = new Intent(getActivity(),
                            VisitorAccessByVisitorActivity.class);
                    startActivity(intent3);
                }
            });
        }
        // Set before the image and text work, so any later lazyLoad call does nothing; onResume
        // still reaches initView directly.
        mHasLoadedOnce = true;
        ImageLoader imageLoader = ImageLoader.getInstance();
        // Initializes the shared ImageLoader instance with its default configuration before the
        // avatar is displayed.
        imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
        // 显示图片的配置
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.admin01)
                .showImageOnLoading(R.drawable.admin01)
                .showImageOnFail(R.drawable.admin01).cacheInMemory(true)
                .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        // The avatar URL is the image server base address followed by the stored avatar path with
        // every backslash removed. admin01 shows while loading, on failure and for an empty URI,
        // and the bitmap is cached in memory and on disk as RGB_565.
        imageLoader.displayImage((Constants.getIMageSERVERADDRESS() + CiSharedPreferences
                .getavatar(getActivity()).replaceAll("\\\\", "")), my_center_icon_iv,
                options);
        my_center_name_tv.setText(CiSharedPreferences.getuser_name(getActivity()));
        my_center_tel_tv.setText(CiSharedPreferences.getmobile(getActivity()));
        // Joins community name, building, unit and room with the 幢 and 单元 suffixes. For example,
        // building 3, unit 2, room 401 gives the community name followed by 3幢2单元401.
        my_center_addr_tv
                .setText(CiSharedPreferences.getcom_name(getActivity()) + CiSharedPreferences.getbuilding(getActivity()) + "幢"
                        + CiSharedPreferences.getunit(getActivity()) + "单元" + CiSharedPreferences.getroom_no(getActivity()));
        my_center_integral_tv.setText("积分：" + CiSharedPreferences.getuser_point(getActivity()));
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id and starts each target with an explicit intent from
        // the host activity. Ids not listed fall to default and do nothing.
        switch (v.getId()) {
            case R.id.my_center_to_my_detail_rl:// 个人信息
                // Owner status is checked at tap time, so the owner or visitor detail screen
                // follows the current Utils.isOwner result.
                if (Utils.isOwner(getActivity())) {
                    Intent intent1 = new Intent(getActivity(),
                            MyDetailForOwnerActivity.class);
                    startActivity(intent1);

                } else {
                    Intent intent1 = new Intent(getActivity(),
                            MyDetailForVisitorActivity.class);
                    startActivity(intent1);
                }
                break;
            // Messages and settings open for every user with no owner check.
            case R.id.my_center_my_message_rl:// 消息
                Intent intent2 = new Intent(getActivity(),
                        MessageCenterListActivity.class);
                startActivity(intent2);
                break;
            case R.id.my_center_my_welfare_rl:// 我的福利
                // For non-owners, welfare, activity and integral records all call
                // Utils.promptRegisterOwner instead of opening the list.
                if (Utils.isOwner(getActivity())) {
                    Intent intent3 = new Intent(getActivity(),
                            MyWelfareListActivity.class);
                    startActivity(intent3);
                } else {
                    Utils.promptRegisterOwner(getActivity());
                }
                break;
            case R.id.my_center_my_activity_rl:// 我的活动
                if (Utils.isOwner(getActivity())) {
                    Intent intent4 = new Intent(getActivity(),
                            MyPlayListActivity.class);
                    startActivity(intent4);
                } else {
                    Utils.promptRegisterOwner(getActivity());
                }
                break;
            case R.id.my_center_Integral_record_rl:// 积分记录
                if (Utils.isOwner(getActivity())) {
                    Intent intent6 = new Intent(getActivity(),
                            IntegralRecordList.class);
                    startActivity(intent6);
                } else {
                    Utils.promptRegisterOwner(getActivity());
                }
                break;
            case R.id.my_center_my_setting_rl:// 设置
                Intent intent5 = new Intent(getActivity(),
                        SettingActivity.class);
                startActivity(intent5);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Either Ischange flag being true repeats initView, refreshing text, avatar and owner
        // layout from preferences. Nothing here resets the flags, and when both are true initView
        // runs twice.
        System.out.println(MyDetailForOwnerActivity.Ischange);
        if (MyDetailForOwnerActivity.Ischange) {
            initView();
        }
        if (MyDetailForVisitorActivity.Ischange) {
            initView();
        }
    }

    @Override
    protected void lazyLoad() {
        // All three conditions must hold: the view has been inflated and bound, the inherited
        // isVisible flag is true, and initView has not yet run. Whichever call first meets them
        // does the one-time fill.
        if (isPrepared && isVisible && !mHasLoadedOnce) {
            initView();
            System.out.println("4");
        }
    }
}
