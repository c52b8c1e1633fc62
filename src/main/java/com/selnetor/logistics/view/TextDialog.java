/*
 * Shows a dialog built from the text_dialog layout with a title, body text, an optional progress
 * bar and either a two-button row, a single-button row or neither. Constructors and setters only
 * store text and mode flags. onCreate reads them once to fill the views, so any mode flag must be
 * set before the dialog is first shown. Button clicks are passed to
 * DialogInterface.OnClickListener fields as BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL.
 * Those listeners are read when the click happens, so they can be set after showing but must be
 * set before the first click.
 */
package com.selnetor.logistics.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnetor.logistics.R;
import com.selnetor.logistics.util.LogCat;
import com.selnetor.logistics.util.Utils;

public class TextDialog extends Dialog implements DialogInterface {

    // 左侧按钮按下监听函数 sureBtnClickListener
    // 右侧按钮按下监听函数 cancleBtnClickListener
    private Button sureBtn;
    private Button cancleBtn;
    private Button singleBtn;

    private LinearLayout btnTwoLayout;
    private RelativeLayout btnSingleLayout;

    private TextView title;
    private TextView content;
    private ProgressBar bar;

    private String titleStr;
    private String contentStr;
    private String leftBtnString;
    private String rightBtnString;

    /**
     * Takes precedence over showSingleBtn: when both are true, onCreate builds only the two-button
     * row.
     */
    private boolean showTwoBtn;
    private boolean showProgressBar;
    /**
     * Read only in two-button mode, and only the boolean-last constructor sets it.
     */
    private boolean getLocationFail = false;

    /**
     * Read only in onCreate and only when showTwoBtn is false, so setShowSingleBtn must be called
     * before the first show().
     */
    private boolean showSingleBtn = false;
    private String singleBtnStr;

    private Context ctx;

    private OnClickListener sureBtnClickListener;

    private OnClickListener cancleBtnClickListener;

    private OnClickListener singleBtnClickListener;

    /**
     * Leaves all strings null and all flags false. The content text is set to null, which shows as
     * empty, the progress bar is hidden and no button mode is chosen unless setShowSingleBtn(true)
     * is called.
     */
    public TextDialog(Context context) {
        super(context);
        this.ctx = context;
    }

    public TextDialog(Context context, int theme, String titStr, String contentStr,
                      boolean showProgressBar, boolean showTwoBtn) {
        super(context, theme);
        this.ctx = context;
        this.contentStr = contentStr;
        this.titleStr = titStr;
        this.showProgressBar = showProgressBar;
        this.showTwoBtn = showTwoBtn;
    }

    public TextDialog(Context context, int theme, String titStr, String contentStr,
                      boolean showProgressBar, boolean showTwoBtn, String leftBtnString) {
        super(context, theme);
        this.ctx = context;
        this.contentStr = contentStr;
        this.titleStr = titStr;
        this.showProgressBar = showProgressBar;
        this.showTwoBtn = showTwoBtn;
        this.leftBtnString = leftBtnString;
    }

    public TextDialog(Context context, int theme, String titStr, String contentStr,
                      boolean showProgressBar, boolean showTwoBtn, String leftBtnString,
                      String rightBtnStr) {
        super(context, theme);
        this.ctx = context;
        this.contentStr = contentStr;
        this.titleStr = titStr;
        this.showProgressBar = showProgressBar;
        this.showTwoBtn = showTwoBtn;
        this.leftBtnString = leftBtnString;
        this.rightBtnString = rightBtnStr;
    }

    /**
     * Differs from the seven-argument String overload only in the type of the last argument.
     * Passing true makes onCreate apply fixed title and button labels in two-button mode.
     */
    public TextDialog(Context context, int theme, String titStr, String contentStr,
                      boolean showBar, boolean showBtn, boolean getLocationFail) {
        super(context, theme);
        this.ctx = context;
        this.contentStr = contentStr;
        this.titleStr = titStr;
        this.showProgressBar = showBar;
        this.showTwoBtn = showBtn;
        this.getLocationFail = getLocationFail;
    }

    public TextDialog(Context context, boolean cancelable,
                      OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.ctx = context;
    }

    public boolean isShowSingleBtn() {
        return showSingleBtn;
    }

    public void setShowSingleBtn(boolean showSingleBtn) {
        this.showSingleBtn = showSingleBtn;
    }

    public String getSingleBtnStr() {
        return singleBtnStr;
    }

    public void setSingleBtnStr(String singleBtnStr) {
        this.singleBtnStr = singleBtnStr;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views exist only from here on, so every view field stays null until the first show()
        // runs onCreate.
        setContentView(R.layout.text_dialog);

        content = (TextView) findViewById(R.id.tdialog_str);
        content.setText(contentStr);
        title = (TextView) findViewById(R.id.tdialog_title);

        // The layout's default title stays unless Utils.StringIsNull(titleStr) returns false.
        if (!Utils.StringIsNull(titleStr)) {
            title.setText(titleStr);
        }
        // Both branches look up the same bar. Only its visibility differs.
        if (showProgressBar) {
            bar = (ProgressBar) findViewById(R.id.tdialog_bar);
            bar.setVisibility(View.VISIBLE);
        } else {
            bar = (ProgressBar) findViewById(R.id.tdialog_bar);
            bar.setVisibility(View.GONE);
        }
        // The two-button row is shown and the single-button row hidden, whatever showSingleBtn
        // holds.
        if (showTwoBtn) {
            btnTwoLayout = (LinearLayout) findViewById(R.id.tdialog_btn);
            btnTwoLayout.setVisibility(View.VISIBLE);
            sureBtn = (Button) findViewById(R.id.tdialog_btn_sure);
            cancleBtn = (Button) findViewById(R.id.tdialog_btn_cancle);
            btnSingleLayout = (RelativeLayout) findViewById(R.id.lay_dialog_single_btn);
            btnSingleLayout.setVisibility(View.GONE);

            // The fixed labels are applied first so that a non-empty leftBtnString or
            // rightBtnString below would replace them. The fixed title is always kept, even if
            // titleStr was set above.
            if (getLocationFail) {
                sureBtn.setText("确定");
                title.setText("注意");
                cancleBtn.setText("取消");
            }
            if (!Utils.StringIsNull(leftBtnString)) {
                sureBtn.setText(leftBtnString);
            }
            if (!Utils.StringIsNull(rightBtnString)) {
                cancleBtn.setText(rightBtnString);
            }

            sureBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // sureBtnClickListener is read at click time, so setSureButtonListener must
                    // have been called by then. Otherwise the call has no target.
                    sureBtnClickListener.onClick(TextDialog.this, DialogInterface.BUTTON_POSITIVE);
                }
            });
            cancleBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Logs the listener and dialog before dispatching, so the log shows whether a
                    // cancel listener was set.
                    LogCat.e("TextDialog", "cancleBtnClickListener --- " + cancleBtnClickListener);
                    LogCat.e("TextDialog", "dialog --- " + TextDialog.this);
                    cancleBtnClickListener.onClick(TextDialog.this, DialogInterface.BUTTON_NEGATIVE);
                }
            });
        } else if (showSingleBtn) {
            btnTwoLayout = (LinearLayout) findViewById(R.id.tdialog_btn);
            btnTwoLayout.setVisibility(View.GONE);
            btnSingleLayout = (RelativeLayout) findViewById(R.id.lay_dialog_single_btn);
            btnSingleLayout.setVisibility(View.VISIBLE);
            singleBtn = (Button) findViewById(R.id.dialog_single_btn_sure);
            if (!Utils.StringIsNull(singleBtnStr)) {
                singleBtn.setText(singleBtnStr);
            }
            singleBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Reports BUTTON_NEUTRAL, so one listener shared with the other buttons can
                    // tell this click apart by its which argument.
                    singleBtnClickListener
                            .onClick(TextDialog.this, DialogInterface.BUTTON_NEUTRAL);
                }
            });
        }
    }

    /**
     * Writes straight to the TextView, so it updates a visible dialog at once. Before the first
     * show() the content field is still null. Unlike contentStr, which onCreate reads once, this
     * value is not kept for later re-creation.
     */
    public void setContentText(String tString) {
        this.content.setText(tString);
    }

    /**
     * 修改左侧按钮监听
     *
     * @param listener
     */
    public void setSureButtonListener(DialogInterface.OnClickListener listener) {
        this.sureBtnClickListener = listener;
    }

    /**
     * 修改右侧按钮监听
     *
     * @param listener
     */
    public void setCancleButtonListener(DialogInterface.OnClickListener listener) {
        this.cancleBtnClickListener = listener;
    }

    public void setSingleBtnListener(DialogInterface.OnClickListener listener) {
        this.singleBtnClickListener = listener;
    }
}
