/*
 * Shows a prize dialog whose name, price and provider views are inflated and filled in the
 * constructor, so the dialog is ready as soon as it is built. The price and provider get fixed
 * label prefixes; for example, price "99" is shown as "价值：￥99". getWelfare attaches a callback to
 * the button, and that callback receives this dialog and the clicked view through MC_DialogClick.
 */
package com.selnetor.logistics.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selnetor.logistics.R;

public class WinningDialog extends Dialog {

    Context context;
    View contentView;

    TextView dialog_of_winning_welfare_name_tv;

    TextView dialog_of_winning_welfare_price_tv;

    TextView dialog_of_winning_welfare_provider_tv;

    Button dialog_of_winning_getWelfare_bt;

    public WinningDialog(Context context, String name, String price, String provider) {
        super(context, R.style.CustomDialog);
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_of_win, null);
        setContentView(contentView);

        dialog_of_winning_welfare_name_tv = (TextView) contentView.findViewById(R.id.dialog_of_winning_welfare_name_tv);
        dialog_of_winning_welfare_price_tv = (TextView) contentView.findViewById(R.id.dialog_of_winning_welfare_price_tv);
        // Dialog.findViewById finds the same views as contentView.findViewById because
        // setContentView has already run.
        dialog_of_winning_welfare_provider_tv = (TextView) findViewById(R.id.dialog_of_winning_welfare_provider_tv);

        dialog_of_winning_getWelfare_bt = (Button) findViewById(R.id.dialog_of_winning_getWelfare_bt);

        dialog_of_winning_welfare_name_tv.setText(name);
        dialog_of_winning_welfare_price_tv.setText("价值：￥" + price);
        dialog_of_winning_welfare_provider_tv.setText("福利提供方：" + provider);
    }

    /**
     * Adds nothing, since all view setup happens in the constructor before show().
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * The button does nothing until this is called, and a second call replaces the earlier
     * callback. The dialog is not dismissed automatically, so the callback must do that if needed.
     */
    public void getWelfare(final MC_DialogClick click) {
        dialog_of_winning_getWelfare_bt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                click.click(WinningDialog.this, arg0);
            }
        });
    }


    public interface MC_DialogClick {
        void click(Dialog dialog, View view);
    }
}
