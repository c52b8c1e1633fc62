/*
 * Presents a menu of five service-record rows, each opening its own list screen. The activity
 * itself is the click listener for all five rows, and onClick chooses the target activity from the
 * clicked view's id. The title bar shows a back button that finishes the activity, and the
 * right-hand button and its label are hidden.
 */
package com.selnetor.logistics.my.owner;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.selnetor.logistics.R;
import com.selnetor.logistics.callservice.keyescrow.KeyScrowListActivity;
import com.selnetor.logistics.callservice.maintance.MaintanceListActivity;
import com.selnetor.logistics.callservice.neighborhelp.NeighborListActivity;
import com.selnetor.logistics.callservice.suggesstion.SuggesstionListActivity;
import com.selnetor.logistics.callservice.visitoraccess.VisitAccessByOwnerActivity;
import com.selnetor.logistics.main.BaseActivity;

public class ServiceRecordActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Each row is looked up in initView and wired to this activity's onClick.
     */
    RelativeLayout servie_record_maintenance_record_rl,
            servie_record_key_escrow_record_rl,
            servie_record_visitor_access_record_rl,
            servie_record_help_record_rl, servie_record_my_suggesstion_rl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, because Android accepts window features only before
        // content is added.
        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_service_record);
        super.setDefaultTitle();
        initTitle();
        initView();
    }

    private void initView() {
        servie_record_maintenance_record_rl = (RelativeLayout) findViewById(R.id.servie_record_maintenance_record_rl);
        servie_record_key_escrow_record_rl = (RelativeLayout) findViewById(R.id.servie_record_key_escrow_record_rl);
        servie_record_visitor_access_record_rl = (RelativeLayout) findViewById(R.id.servie_record_visitor_access_record_rl);
        servie_record_help_record_rl = (RelativeLayout) findViewById(R.id.servie_record_help_record_rl);
        servie_record_my_suggesstion_rl = (RelativeLayout) findViewById(R.id.servie_record_my_suggesstion_rl);
        // All five rows share one listener that tells them apart by view id, so adding a row means
        // wiring it here and adding a matching case in onClick.
        servie_record_maintenance_record_rl.setOnClickListener(this);
        servie_record_key_escrow_record_rl.setOnClickListener(this);
        servie_record_visitor_access_record_rl.setOnClickListener(this);
        servie_record_help_record_rl.setOnClickListener(this);
        servie_record_my_suggesstion_rl.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each case builds a plain intent with no extras and starts it at once; an id with no
        // matching case falls to default and does nothing.
        Intent i = null;
        switch (v.getId()) {
            case R.id.servie_record_maintenance_record_rl:
                i = new Intent(ServiceRecordActivity.this,
                        MaintanceListActivity.class);
                startActivity(i);
                break;
            case R.id.servie_record_key_escrow_record_rl:
                i = new Intent(ServiceRecordActivity.this,
                        KeyScrowListActivity.class);
                startActivity(i);
                break;
            case R.id.servie_record_visitor_access_record_rl:
                i = new Intent(ServiceRecordActivity.this,
                        VisitAccessByOwnerActivity.class);
                startActivity(i);
                break;
            case R.id.servie_record_help_record_rl:
                i = new Intent(ServiceRecordActivity.this,
                        NeighborListActivity.class);
                startActivity(i);
                break;
            case R.id.servie_record_my_suggesstion_rl:
                i = new Intent(ServiceRecordActivity.this,
                        SuggesstionListActivity.class);
                startActivity(i);
                break;

            default:
                break;
        }

    }

    private void initTitle() {
        super.initDefaultTitle();
        btn_title_left.setVisibility(View.VISIBLE);
        btn_title_left
                .setBackgroundResource(R.drawable.top_but_back);
        btn_title_left_txt.setVisibility(View.GONE);
        // The back button only closes this screen and returns to whatever started it.
        btn_title_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        txt_title.setText("服务记录");
        // INVISIBLE hides the right button but keeps its space in the layout, whereas GONE removes
        // the text label and its space as well.
        btn_title_right.setVisibility(View.INVISIBLE);
        btn_title_right_txt.setVisibility(View.GONE);
    }
}
