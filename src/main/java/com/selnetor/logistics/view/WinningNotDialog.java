/*
 * Shows the result of a draw, inflating the dialog_of_winningnot layout and setting all views in
 * the constructor. When is_win is false nothing is changed, so the text, image and three-button
 * set all come from the layout. When it is true, the state text and image are replaced, the info
 * text reads "获得" followed by the name, only the get-welfare button stays visible and the other
 * two are hidden. Each of the three binding methods forwards its button's click, with this dialog
 * and the clicked view, to an MC_DialogClick.
 */
package com.selnetor.logistics.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnetor.logistics.R;

public class WinningNotDialog extends Dialog {

    Context context;

    /**
     * Read only in the constructor, so changing it afterwards does not alter the views.
     */
    boolean is_win;

    String nameString;

    View contentView;

    TextView dialog_of_winning_state_tv;

    TextView dialog_of_winning_state_info_tv;

    ImageView dialog_of_winning_state_iv;

    Button dialog_of_winning_shake_again_bt;

    Button dialog_of_winning_other_welfare_bt;

    Button dialog_of_winning_get_welfare_bt;

    public WinningNotDialog(Context context, boolean is_win, String name) {
        super(context, R.style.CustomDialog);
        this.context = context;
        this.is_win = is_win;
        nameString = name;
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_of_winningnot, null);
        setContentView(contentView);

        dialog_of_winning_state_tv = (TextView) contentView.findViewById(R.id.dialog_of_winning_state_tv);
        dialog_of_winning_state_info_tv = (TextView) contentView.findViewById(R.id.dialog_of_winning_state_info_tv);
        dialog_of_winning_state_iv = (ImageView) contentView.findViewById(R.id.dialog_of_winning_state_iv);

        dialog_of_winning_shake_again_bt = (Button) findViewById(R.id.dialog_of_winning_shake_again_bt);
        dialog_of_winning_other_welfare_bt = (Button) findViewById(R.id.dialog_of_winning_other_welfare_bt);
        dialog_of_winning_get_welfare_bt = (Button) findViewById(R.id.dialog_of_winning_get_welfare_bt);

        // For example, name "umbrella" with is_win true shows "获得umbrella". With is_win false the
        // name is stored but never shown.
        if (is_win) {
            dialog_of_winning_state_tv.setText("恭喜中奖!");
            dialog_of_winning_state_info_tv.setText("获得" + nameString);
            dialog_of_winning_state_iv.setImageResource(R.drawable.winning);
            dialog_of_winning_get_welfare_bt.setVisibility(View.VISIBLE);
            dialog_of_winning_other_welfare_bt.setVisibility(View.GONE);
            dialog_of_winning_shake_again_bt.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Binding still works when this button is hidden for a win, but the callback cannot fire while
     * the button is GONE. Each call replaces any earlier callback on the button.
     */
    public void shakeAgain(final MC_DialogClick click) {
        dialog_of_winning_shake_again_bt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                click.click(WinningNotDialog.this, arg0);
            }
        });
    }

    /**
     * Callbacks are kept per button, so one MC_DialogClick can serve all three and tell them apart
     * by the view's id.
     */
    public void OtherWelfare(final MC_DialogClick click) {
        dialog_of_winning_other_welfare_bt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                click.click(WinningNotDialog.this, arg0);
            }
        });
    }

    public void getWelfare(final MC_DialogClick click) {
        dialog_of_winning_get_welfare_bt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                click.click(WinningNotDialog.this, arg0);
            }
        });
    }


    /**
     * A separate type from WinningDialog.MC_DialogClick despite the same shape, so an instance of
     * one cannot be passed where the other is expected.
     */
    public interface MC_DialogClick {
        void click(Dialog dialog, View view);
    }
}
