/*
 * Switches between two payment-record lists, property fees and parking fees, using a radio group
 * over a single placeholder container. Both lists are FeeHandPropertyListFragment instances
 * created once in initView with types "0" and "1" and kept in fragments. changeFragment hides the
 * other list and shows or adds the chosen one, so each list keeps its loaded rows while hidden.
 * The property list is shown first.
 */
package com.selnetor.logistics.onlinepay;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.RadioGroup;

import com.selnetor.logistics.R;
import com.selnetor.logistics.main.BaseFragmentActivityNotHome;

import java.util.ArrayList;
import java.util.List;

/**
 * 缴费记录
 */
public class FeeHandHomeActivity extends BaseFragmentActivityNotHome {
	private RadioGroup fee_hand_home_rg;
	FeeHandPropertyListFragment  feeHandPropertyListFragment;
	FeeHandPropertyListFragment  feeHandStopCarListFragment;
	 /**
	  * Index of the selected tab, 0 for property and 1 for parking; changeFragment uses it as the
	  * fragment tag, so it must be set before each call.
	  */
	 private int mIndex;
	 
	 /**
	  * Holds every fragment the radio group can show; changeFragment walks it to hide all but the
	  * chosen one.
	  */
	 List< Fragment> fragments = new ArrayList<Fragment>();
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_fee_hand_home);
		super.setDefaultTitle();
		initTitle();
		initView();
	}

	private void initView() {
		fee_hand_home_rg = (RadioGroup) this.findViewById(R.id.fee_hand_home_rg);
		// Checked IDs other than the two fee buttons match no case and change nothing.
		fee_hand_home_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId)
				 {
				 case R.id.fee_hand_home_propertys_rb:
                     mIndex = 0;
                     changeFragment( R.id.fee_hand_home_place_holder,feeHandPropertyListFragment);
					break;
				 case R.id.fee_hand_home_stopcar_rb:
                     mIndex = 1;
                     changeFragment( R.id.fee_hand_home_place_holder,feeHandStopCarListFragment);
					break;
                 }
			}
		});
		// Assigned before the first changeFragment call below, which uses it; the checked-change
		// listener above only fires later, after both fragments exist.
		mFragmentManager = this.getSupportFragmentManager();
		feeHandPropertyListFragment = new FeeHandPropertyListFragment("0");
		feeHandStopCarListFragment=new FeeHandPropertyListFragment("1");
		fragments.add(feeHandPropertyListFragment);
		fragments.add(feeHandStopCarListFragment);
		// mIndex still holds its default 0 here, so the property list is added under tag "0".
		changeFragment(  R.id.fee_hand_home_place_holder,feeHandPropertyListFragment);
	}
	
	private FragmentManager mFragmentManager;
	
	/**
	 * Tags each fragment with mIndex, so mIndex must hold the target's tab index before this is
	 * called. The other added fragments are hidden; this one is shown if its tag is already
	 * present, or else added under that tag.
	 */
	protected  void changeFragment( int  resId, Fragment showFragment) {  
        FragmentTransaction transaction = mFragmentManager.beginTransaction();  
        // On the first parking tap mIndex is 1 and no tag "1" exists yet, so the parking list is
        // added; a later tap back to property finds tag "0" and only shows that list.
        Fragment addFragment = mFragmentManager.findFragmentByTag(String.valueOf(mIndex));  
        for (int i = 0; i < fragments.size(); i++) {  
        	Fragment fragment = fragments.get(i);  
            // Only fragments already attached are hidden.
            if (fragment != showFragment && fragment.isAdded()) {  
                transaction.hide(fragments.get(i));  
            }  
        }  
        if (addFragment != null) {  
              transaction.show(showFragment);  
        } else {  
              transaction.add(resId, showFragment, String.valueOf(mIndex));  
        }  
        // commit schedules the transaction to run later rather than running it immediately.
        transaction.commit();  
  }
	/**
	 * 设置Title
	 */
	private void initTitle() {
		super.initDefaultTitle();
		btn_title_left.setVisibility(View.VISIBLE);
		btn_title_left.setBackgroundResource(R.drawable.top_but_back);
		btn_title_left_txt.setVisibility(View.GONE);
		btn_title_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		txt_title.setText("缴费记录");
		// Both right-hand title controls are hidden, so the header shows only the back button and
		// the title.
		btn_title_right.setVisibility(View.GONE);
		btn_title_right_txt.setVisibility(View.GONE);
	}

}
