/*
 * Builds a list of numbered units for one building and passes the user's pick on to a room screen.
 * onCreate reads the unit count and the community and building ids from the starting Intent, and
 * initView fills the list from 1 up to that count. Tapping a unit opens RoomListActivity with
 * request code 1. onActivityResult sends the returned roomBean back to this screen's caller and
 * closes, so a finished room pick closes both screens.
 */
package com.selnetor.logistics.register;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;

import com.selnetor.logistics.view.ClearEditText;
import com.selnetor.logistics.R;
import com.selnetor.logistics.main.BaseActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class UnitListActivity extends BaseActivity {

	PullToRefreshListView unitlist;
	ClearEditText community_cet;
	LinearLayout community_list_ll;
	List<UnitBean> data;
	UnitListAdapter adapter;

	String loudong_id, community_id; // 楼号ID,小区ID
	String units; // 单元个数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must be requested before setContentView, because a window feature cannot be added
		// once content is set.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_build_list);
		units = getIntent().getStringExtra("units");
		community_id = getIntent().getStringExtra("community_id");
		loudong_id = getIntent().getStringExtra("loudong_id");
		super.setDefaultTitle();
		initTitle();
		initView();

	}

	private void initView() {
		data = new ArrayList<UnitBean>();
		unitlist = (PullToRefreshListView) findViewById(R.id.buildlist);
		unitlist.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(UnitListActivity.this, RoomListActivity.class);
				// Positions include the pull-to-refresh header row, so subtracting one gives the
				// matching entry in data; tapping the first unit sends unit_id "1".
				intent.putExtra("unit_id", data.get(position - 1).getUnit_id());
				intent.putExtra("loudong_id", loudong_id);
				intent.putExtra("community_id", community_id);
				// Request code 1 is the only code onActivityResult acts on to pass the chosen room
				// back.
				startActivityForResult(intent, 1);
				
			}
		});
		// The units extra must hold a decimal integer, because parseInt throws
		// NumberFormatException on null or other text. A count of 3 gives ids "1", "2", "3" named
		// 1单元 to 3单元, and a count of zero or less leaves the list empty.
		int unitCount = Integer.parseInt(units);
		for(int i = 1;i<=unitCount;i++){
			UnitBean unitBean = new UnitBean();
			unitBean.setUnit_id(i+"");
			unitBean.setUnit_name(i+"单元");
			data.add(unitBean);
		}
		adapter = new UnitListAdapter(this, data);
		unitlist.setAdapter(adapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				// Here data is the result Intent, which hides the list field. Only a non-null
				// roomBean closes this screen; otherwise it stays open for another choice.
				RoomBean roomBean  = (RoomBean) data.getSerializableExtra("roomBean");
				if(roomBean != null){
					Intent intent = new Intent();
					intent.putExtra("roomBean", roomBean);
					setResult(RESULT_OK, intent);
					this.finish();
				}
				break;

			default:
				break;
			}

		}
	}

	/**
	 * 初始化标题
	 */
	private void initTitle() {
		super.initDefaultTitle();
		btn_title_left.setVisibility(View.VISIBLE);
		btn_title_left.setBackgroundResource(R.drawable.top_but_back);
		btn_title_left_txt.setVisibility(View.GONE);
		btn_title_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UnitListActivity.this.finish();
			}
		});
		txt_title.setText("选择单元");
		btn_title_right.setVisibility(View.INVISIBLE);
	}

}
