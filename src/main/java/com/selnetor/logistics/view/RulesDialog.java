/*
 * A dialog in the CustomDialog style that shows a given rules text and has a close icon. The icon
 * does nothing until close supplies its action. The callback then receives the dialog and the
 * clicked view and decides whether to dismiss.
 */
package com.selnetor.logistics.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnetor.logistics.R;

public class RulesDialog extends Dialog {
	Context context;
	View contentView;
	ImageView dialog_of_rules_close_iv;// 取消按钮
	TextView dialog_of_rules_content_tv;// 规则内容

	public RulesDialog(Context context,String content) {
		super(context, R.style.CustomDialog);
		this.context = context;
		contentView = LayoutInflater.from(context).inflate(
				R.layout.dialog_of_rules, null);
		// The content view must be set first, because the dialog's findViewById below searches the
		// window's content.
		setContentView(contentView);
		dialog_of_rules_content_tv=(TextView)contentView.findViewById(R.id.dialog_of_rules_content_tv);
		dialog_of_rules_close_iv=(ImageView)findViewById(R.id.dialog_of_rules_close_iv);
		dialog_of_rules_content_tv.setText(content);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	/**
	 * 取消等
	 * @param click
	 */
	public void close(final MC_DialogClick click){
		// Each call replaces the previous click listener.
		dialog_of_rules_close_iv.setOnClickListener(new View.OnClickListener() {  
            @Override  
            public void onClick(View arg0) {  
            	click.click(RulesDialog.this, arg0);
            }  
        });  
	}

	public interface MC_DialogClick{
		public void click(Dialog dialog, View v);
	}
}
