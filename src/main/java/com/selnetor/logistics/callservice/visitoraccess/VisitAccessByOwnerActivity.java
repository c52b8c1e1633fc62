/*
 * Hosts two list fragments, an authorization list and an application list, in one placeholder and
 * switches between them from a radio group, hiding the inactive one rather than removing it. The
 * radio listener sets mIndex before calling changeFragment, because changeFragment looks up the
 * already-added fragment by the tag String.valueOf(mIndex), not by the fragment passed in. A
 * button opens the visitor-side screen, and the title bar offers back and help.
 */
package com.selnetor.logistics.callservice.visitoraccess;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioGroup;

import com.selnetor.logistics.R;
import com.selnetor.logistics.main.BaseFragmentActivityNotHome;

import java.util.ArrayList;
import java.util.List;

public class VisitAccessByOwnerActivity extends BaseFragmentActivityNotHome {

    private RadioGroup visit_access_bt_owner_rg;
    /**
     * Index of the selected tab, 0 for authorizations and 1 for applications; it also serves as
     * the fragment tag.
     */
    private int mIndex;
    private FragmentManager mFragmentManager;
    VisitAccessByOwnerAuthListFragment visitAccessByOwnerAuthListFragment;
    VisitAccessByOwnerApplyListFragment visitAccessByOwnerApplyListFragment;
    /**
     * The fragments that changeFragment may hide; their order matches the mIndex values.
     */
    List<Fragment> fragments = new ArrayList<Fragment>();
    FragmentTransaction fraTra = null;
    Button visit_access_bt_owner_bt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_visit_access_bt_owner);
        super.setDefaultTitle();
        initTitle();
        initView();
    }

    private void initView() {
        visit_access_bt_owner_bt = (Button) findViewById(R.id.visit_access_bt_owner_bt);
        visit_access_bt_owner_rg = (RadioGroup) findViewById(R.id.visit_access_bt_owner_rg);
        visit_access_bt_owner_rg
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // Each case sets mIndex first so that changeFragment looks up and adds
                        // under the matching tag, "0" or "1".
                        switch (checkedId) {
                            case R.id.visit_access_bt_owner_auth_rb:
                                mIndex = 0;
                                changeFragment(
                                        R.id.visit_access_bt_owner_place_holder,
                                        visitAccessByOwnerAuthListFragment);

                                break;
                            case R.id.visit_access_bt_owner_apply_rb:
                                mIndex = 1;
                                changeFragment(
                                        R.id.visit_access_bt_owner_place_holder,
                                        visitAccessByOwnerApplyListFragment);

                                break;

                            default:
                                break;
                        }
                    }
                });
        // The fragments are created after the listener is registered; the listener only fires on a
        // later check change, by which time they exist.
        mFragmentManager = this.getSupportFragmentManager();
        visitAccessByOwnerAuthListFragment = new VisitAccessByOwnerAuthListFragment();
        visitAccessByOwnerApplyListFragment = new VisitAccessByOwnerApplyListFragment();
        fragments.add(visitAccessByOwnerAuthListFragment);
        fragments.add(visitAccessByOwnerApplyListFragment);
        // Shows the authorization tab at start; mIndex still holds its default 0, so that fragment
        // is added under tag "0".
        changeFragment(R.id.visit_access_bt_owner_place_holder,
                visitAccessByOwnerAuthListFragment);

        visit_access_bt_owner_bt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VisitAccessByOwnerActivity.this,
                        VisitorAccessByVisitorActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Looks up the target fragment by the tag of the current mIndex. Every other added fragment is
     * hidden. If the target was already added it is shown, otherwise it is added under that tag.
     */
    protected void changeFragment(int id, Fragment fragment) {
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        Fragment taggedFragment = mFragmentManager.findFragmentByTag(String
                .valueOf(mIndex));
        // Only fragments already in the manager can be hidden; the target itself is skipped so
        // that show is not preceded by a hide of the same fragment.
        for (int i = 0; i < fragments.size(); i++) {
            if (fragments.get(i).isAdded()) {
                if (fragments.get(i) != fragment) {
                    transaction.hide(fragments.get(i));
                }

            }
        }
        if (taggedFragment != null) {
            transaction.show(fragment);
        } else {
            // First visit to a tab: the fragment is added with tag mIndex, so the next lookup for
            // that index finds it and the branch above only shows it.
            transaction.add(id, fragment, String.valueOf(mIndex));
        }
        transaction.commit();
    }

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
        txt_title.setText("访客通行");
        // 右边按钮
        btn_title_right.setVisibility(View.VISIBLE);
        // The right slot shows text instead of an icon: its background is cleared and the help
        // label is shown in its place.
        btn_title_right.setBackground(null);
        btn_title_right_txt.setVisibility(View.VISIBLE);
        btn_title_right_txt.setText("帮助");
        btn_title_right_txt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VisitAccessByOwnerActivity.this,
                        VisitAccessHelpActivity.class);
                startActivity(intent);
            }
        });
    }

}
