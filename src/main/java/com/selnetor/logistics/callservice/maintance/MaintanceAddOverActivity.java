/*
 * Shows the screen that follows a repair request and keeps the repaire_id received in the
 * launching intent. Its button opens MaintanceDetailActivity with that same id, and the title's
 * back button reports RESULT_OK before closing.
 */
package com.selnetor.logistics.callservice.maintance;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.selnetor.logistics.R;
import com.selnetor.logistics.main.BaseActivity;

public class MaintanceAddOverActivity extends BaseActivity {
	Button maintence_add_todetail_bt;
	String repaire_id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // The custom title feature is requested before setContentView because Android needs window
	    // features set before content is added.
	    requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	    setContentView(R.layout.activity_maintance_add_over);
	    super.setDefaultTitle();
	    initTitle();
	    repaire_id = getIntent().getStringExtra("repaire_id");
	    
	    maintence_add_todetail_bt = (Button) findViewById(R.id.maintence_add_todetail_bt);
	    maintence_add_todetail_bt.setOnClickListener(new View.OnClickListener() {	    	
	    	@Override 
	    	public void onClick(View view) {
	    		Intent intent = new Intent(MaintanceAddOverActivity.this, MaintanceDetailActivity.class);
	    		intent.putExtra("repaire_id", repaire_id);	    		
	    		startActivity(intent);
	    	}
	    	
		});	    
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
				// Leaving through this button reports RESULT_OK to whichever activity started this
				// one for a result.
				setResult(RESULT_OK);
				finish();
			}
		});
		
		txt_title.setText("维修");
		
		btn_title_right.setVisibility(View.INVISIBLE);
		
	}
	
	
}
