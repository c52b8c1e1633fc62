/*
 * Lets the user pick a different community and room for a repair request and hands the choice back
 * to the caller. Fields start from the values stored in CiSharedPreferences. Choosing a community
 * (request 1) clears the building, unit and house ids, and choosing a room (request 2) fills them
 * from the returned RoomBean. Save checks both labels and returns the ids and display strings as
 * the activity result.
 */
package com.selnetor.logistics.callservice.maintance;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selnetor.logistics.R;
import com.selnetor.logistics.main.BaseActivity;
import com.selnetor.logistics.register.BuildListActivity;
import com.selnetor.logistics.register.CommunityListActivity;
import com.selnetor.logistics.register.RoomBean;
import com.selnetor.logistics.util.CiSharedPreferences;
import com.selnetor.logistics.util.Utils;
import com.selnetor.logistics.view.CIToast;

//报修时修改地址
public class MaintanceChangeAddrActivity extends BaseActivity {

	//小区名称
	TextView maintence_change_communitytv;
	//楼栋地址
	TextView maintence_change_build_tv;
	   // 小区块id
    String community_id;
    // 楼栋id
    String loudong_id;
    // 单元号
    String unit;
    // 房屋id
    String family_id;
    //小区部分
    RelativeLayout maintence_change_community_rl;
    //楼栋部分
    RelativeLayout maintence_change_build_rl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_maintance_change_addr);
		super.setDefaultTitle();
		initTitle();
		initView();
	}
	//初始化控件
	private void initView() {
		maintence_change_build_tv=(TextView) findViewById(R.id.maintence_change_build_tv);
		maintence_change_communitytv=(TextView) findViewById(R.id.maintence_change_communitytv);
		maintence_change_community_rl=(RelativeLayout)findViewById(R.id.maintence_change_community_rl);
		maintence_change_build_rl=(RelativeLayout)findViewById(R.id.maintence_change_build_rl);
		
		maintence_change_communitytv.setText(CiSharedPreferences.getcom_name(getBaseContext()));
		// The starting building label is built as building + unit + "单元" + room number with no
		// separators, unlike the hyphenated text set after a room is picked.
		maintence_change_build_tv.setText(CiSharedPreferences.getbuilding(getApplicationContext())+CiSharedPreferences.getunit(getApplicationContext())+"单元"+CiSharedPreferences.getroom_no(getApplicationContext()));
		
		community_id = CiSharedPreferences.getcommunity_id(getApplicationContext());
		family_id = CiSharedPreferences.getfamily_id(getApplicationContext());
		loudong_id = CiSharedPreferences.getbuilding_id(getApplicationContext());
		unit = CiSharedPreferences.getunit(getApplicationContext());
		
		// Picking a room needs a community id because BuildListActivity is started with it;
		// without one, only a toast is shown.
		maintence_change_build_rl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(Utils.StringIsNull(community_id)){
					CIToast.makeText(MaintanceChangeAddrActivity.this, "请先选择小区", Toast.LENGTH_SHORT);
				}else{
					Intent intent = new Intent(MaintanceChangeAddrActivity.this,BuildListActivity.class);
					intent.putExtra("community_id", community_id);
					startActivityForResult(intent, 2);
				}
			}
		});
		maintence_change_community_rl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MaintanceChangeAddrActivity.this,CommunityListActivity.class);
				startActivityForResult(intent, 1);
			}
		});
	}
	 /**
	 * 返回结果
	 * */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled result is ignored, and every field keeps its current value.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				Bundle extras = data.getExtras();
				// Changing the community empties the building label and all room ids, so Save is
				// refused with the empty-address toast until a room in the new community is
				// picked; ids from the old community never reach the caller.
				if (extras != null) {
					// 小区名称
					maintence_change_communitytv.setText(extras.getString("community_name"));
					// 小区块id
					community_id = extras.getString("community_id");
					//地址清空
					maintence_change_build_tv.setText("");
					//小区选择改变地址清空
					family_id = "";
					loudong_id = "";
					unit = "";
				}
				break;
			case 2:
				// Request 2 is the room picker, which returns a serialized RoomBean under
				// "roomBean".
				RoomBean roomBean = (RoomBean) data
						.getSerializableExtra("roomBean");
				// A missing bean leaves the previous room in place. Otherwise the label reads
				// building-unit单元-room, so building 3, unit 2, room 501 gives "3-2单元-501".
				if (roomBean != null) {
					System.out.println("roomBean:" + roomBean.toString());
					// 显示楼栋号
					maintence_change_build_tv.setText(roomBean.getBuilding()+"-"+roomBean.getUnit()+"单元-"+roomBean.getRoom_no());
					family_id = roomBean.getFamily_id();
					loudong_id = roomBean.getBuilding_id();
					unit = roomBean.getUnit();
				}
				break;
			}
		}
	}	
	
	// 初始化标题
	private void initTitle() {
		super.initDefaultTitle();
		btn_title_left.setVisibility(View.VISIBLE);
		btn_title_left.setBackgroundResource(R.drawable.top_but_back);
		btn_title_left_txt.setVisibility(View.GONE);
		btn_title_left.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		
		txt_title.setText("地址");
		
		// The right title button loses its background, and its text label serves as the Save
		// control that receives the clicks.
		btn_title_right.setVisibility(View.VISIBLE);
		btn_title_right.setBackground(null);
		btn_title_right_txt.setVisibility(View.VISIBLE);
		btn_title_right_txt.setText("保存");
		
		btn_title_right_txt.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				//保存按钮的点击
				String build = maintence_change_build_tv.getText().toString();
				String community = maintence_change_communitytv.getText().toString();
				// Validation reads the displayed labels, not the ids, and checks the building
				// first, so when both are empty only the building toast appears.
				if(Utils.StringIsNull(build)){
					CIToast.makeText(getApplicationContext(), "楼栋地址不能为空", Toast.LENGTH_SHORT);
				}else if(Utils.StringIsNull(community)){
					CIToast.makeText(getApplicationContext(), "小区不能为空", Toast.LENGTH_SHORT);
				}else{
					// The result uses the keys xiaoqu_id, loudong_id, unit and house_id for the
					// ids, alongside build and community for the display text.
					Intent intent = new Intent();
					intent.putExtra("build", build);
					intent.putExtra("community", community);
					// 小区块id
					intent.putExtra("xiaoqu_id", community_id);
					// 楼栋id
					intent.putExtra("loudong_id", loudong_id);
					// 单元号
					intent.putExtra("unit", unit);
					// 房屋id
					intent.putExtra("house_id", family_id);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
		
		
	}	
	
}
