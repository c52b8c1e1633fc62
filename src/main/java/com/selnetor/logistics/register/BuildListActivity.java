/*
 * Shows the buildings of one community and lets the user drill into a building's units, passing a
 * chosen room back to whoever opened this screen. The community id arrives in the launching intent
 * and is posted with source=2 to Constants.LOUDONG. A code-0 response has its data array parsed by
 * resolveJson into the data list, which the adapter reads directly. Tapping a row starts
 * UnitListActivity with request code 1, and a roomBean returned from there is handed straight back
 * to this activity's own caller before it closes.
 */
package com.selnetor.logistics.register;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selnetor.logistics.R;
import com.selnetor.logistics.main.BaseActivity;
import com.selnetor.logistics.util.Constants;
import com.selnetor.logistics.util.Utils;
import com.selnetor.logistics.view.CIToast;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 楼栋列表
 *
 */
public class BuildListActivity extends BaseActivity {

    PullToRefreshListView buildlist;
    BuildListAdapter adapter;
    /**
     * Backing list shared with the adapter: it is created once in initView and only ever appended
     * to, so the adapter sees new rows after notifyDataSetChanged without being rebuilt.
     */
    List<BuildBean> data;
    /**
     * Read from the launching intent, then both sent with the building request and forwarded to
     * UnitListActivity.
     */
    String community_id;
    /**
     * Set to the building of the last tapped row just before UnitListActivity is started.
     */
    String loudong_id;
    String loudong_no;//楼栋门牌号
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 自定义标题栏
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        // The requestWindowFeature call above must stay ahead of setContentView, because window
        // features cannot be requested once content is set; setDefaultTitle and initTitle then
        // fill in the custom title.
        setContentView(R.layout.activity_build_list);
        super.setDefaultTitle();
        initTitle();
        // initView reads community_id before sending the request, so it must run after the layout
        // exists and the intent is available.
        initView();
    }

    private void initView() {
        community_id = getIntent().getStringExtra("community_id");
        System.out.println("community_id:"+community_id);
        data = new ArrayList<BuildBean>();
        
        buildlist = (PullToRefreshListView) findViewById(R.id.buildlist);
        buildlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(BuildListActivity.this, UnitListActivity.class);
                // The list reports one leading row ahead of the data, so position 1 maps to data
                // index 0; units and building id both come from that same BuildBean.
                loudong_id = data.get(position-1).getBuilding();
                String units = data.get(position-1).getUnits();
                intent.putExtra("units",units);
                intent.putExtra("loudong_id", loudong_id);
                intent.putExtra("community_id", community_id);
                // Request code 1 is the only code onActivityResult acts on.
                startActivityForResult(intent, 1);
            }
        });
        // Only one load happens, when the screen is created; nothing here triggers a reload.
        getDataFromServer();
    }

    private void getDataFromServer() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("source", "2");
        params.addBodyParameter("community_id", community_id);
        System.out.println("request--LOUDONG:"+params.toString());
        HttpUtils utils = new HttpUtils();
        utils.send(HttpRequest.HttpMethod.POST, Constants.LOUDONG, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // On a network failure the list shows the load-error background and is switched to
                // pull-from-start mode, leaving data untouched.
                buildlist.setFailureLoadBg(R.drawable.pub_fauseload_icon,getString(R.string.load_error_txt));
                buildlist.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                String result = arg0.result;
                System.out.println("LOUDONG:"+result);
                // An empty response body is treated the same as a network failure.
                if(Utils.StringIsNull(result)){
                    buildlist.setFailureLoadBg(R.drawable.pub_fauseload_icon,getString(R.string.load_error_txt));
                    buildlist.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }else{
                    try {
                        JSONObject json = new JSONObject(result);
                        // Only code 0 carries a usable data array; any other code is turned into a
                        // message by Utils.getcontentByCode and shown as a toast, leaving the list
                        // as it was.
                        if(json.getInt("code") == 0){
                            String jsonData = json.getString("data");
                            resolveJson(jsonData);
                        }else{
                            CIToast.makeText(BuildListActivity.this, Utils.getcontentByCode(BuildListActivity.this, json.getInt("code")), Toast.LENGTH_SHORT);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
    
    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result other than RESULT_OK, such as backing out of the unit screen, leaves this
        // screen open.
        if(resultCode == RESULT_OK){
            
            switch (requestCode) {
            case 1:
                RoomBean roomBean = (RoomBean) data.getSerializableExtra("roomBean"); 
                // Without a roomBean the screen stays open so another building can be picked; with
                // one, the bean is returned unchanged under the same extra name.
                if(roomBean!=null){
                    Intent intent = new Intent();
                    intent.putExtra("roomBean", roomBean);
                    setResult(RESULT_OK,intent);
                    finish();
                }
                   
                default:
                break;
            }
        }
    }

    /**
     * Parses the JSON array into BuildBean objects and appends them to data rather than replacing
     * it, so every row already loaded stays in the list.
     */
    protected void resolveJson(String jsonData) {
        // Ends the pull-to-refresh indicator before the list contents change.
        buildlist.onRefreshComplete();
        Gson gson = new Gson();
        if(data!=null){
            List<BuildBean> temdata = gson.fromJson(jsonData, new TypeToken<List<BuildBean>>(){}.getType());
            
            data.addAll(temdata);
        }
        
        // The adapter is built on the first parsed response and keeps a reference to data; the
        // empty-list background is only chosen at that point, so later calls just notify the
        // adapter.
        if(adapter==null){
            adapter = new BuildListAdapter(this, data);
            buildlist.setAdapter(adapter);
            if(data==null||data.size()==0){
                buildlist.setFailureLoadBg(R.drawable.pub_fauseload_icon,getString(R.string.no_more_data));
                buildlist.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
        }else{
            adapter.notifyDataSetChanged();
        }
        
        
    }

    private void initTitle() {
        super.initDefaultTitle();
        // The left title button acts as back and simply finishes; the right button stays invisible
        // but keeps its space in the layout.
        btn_title_left.setVisibility(View.VISIBLE);
        btn_title_left.setBackgroundResource(R.drawable.top_but_back);
        btn_title_left_txt.setVisibility(View.GONE);
        btn_title_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        // 中间的txt
        txt_title.setText("选择楼幢地址");
        // 右边的控件
        btn_title_right.setVisibility(View.INVISIBLE);
    }

}
