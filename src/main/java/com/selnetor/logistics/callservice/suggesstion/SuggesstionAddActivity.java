/*
 * Collects a complaint, praise or suggestion with up to three photos and posts it to the server.
 * The type dialog and the text field fill in the form. The photo grid is backed by photoList: its
 * last entry is a placeholder image written to external storage by saveAddPoicture, and
 * onActivityResult inserts real photos at the front. On submit, uploadImage sends photos one at a
 * time; each success appends an attachment id to file_ids and starts the next upload, and after
 * the last one submitSuggestion posts the form with the joined ids. A successful submit resets the
 * form and opens the record list, and returning from that list rebuilds photoList with only the
 * placeholder.
 */
package com.selnetor.logistics.callservice.suggesstion;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.androidwidgetlibrary.dialog.ProgressBar_util;
import com.selnetor.logistics.R;
import com.selnetor.logistics.callservice.maintance.ImgFileListActivity;
import com.selnetor.logistics.callservice.maintance.MaintanceGridviewAdapter;
import com.selnetor.logistics.main.BaseActivity;
import com.selnetor.logistics.util.CiSharedPreferences;
import com.selnetor.logistics.util.Constants;
import com.selnetor.logistics.util.Utils;
import com.selnetor.logistics.view.CIToast;
import com.selnetor.logistics.view.ListItemDialog;
import com.selnetor.logistics.view.TextDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SuggesstionAddActivity extends BaseActivity {
    RelativeLayout suggesstion_add_type_rl;
    TextView suggesstion_add_type_tv;
    EditText suggesstion_add_content_et;
    Button suggesstion_add_submit_bt;
    GridView suggesstion_add_gridview_gv;

    ListItemDialog listDialog;

    MaintanceGridviewAdapter adapter;
    /**
     * Paths shown in the grid. Real photos come first, with new ones inserted at index 0, and the
     * placeholder path is last when storage is mounted. Its size therefore counts the placeholder,
     * so 4 entries mean three real photos.
     */
    List<String> photoList = new ArrayList<String>();
    //已选图片的数量
    int totalphotos = 0;
    /**
     * Server category code sent as cate_id: "0" for complaint, "2" for praise, "1" for suggestion,
     * as set by the type dialog. It is empty until a type is chosen and again after a successful
     * submit.
     */
    String type = "";
    /**
     * Row chosen in the type dialog, handed to setItems each time the dialog opens. It is -1 until
     * a type is picked and after a successful submit.
     */
    int index = -1;
    /**
     * Position in photoList of the image being uploaded. It is reset to 0 on each submit and
     * advanced after each successful upload.
     */
    int current_image_index = 0;
    //拍照图片的返回id，》1 的话以逗号分割
    StringBuffer file_ids = new StringBuffer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggesstion_add);
        // initTitle and initView both look up views, so they run after setContentView.
        initTitle();
        initView();
    }

    private void initView() {
        suggesstion_add_type_rl = (RelativeLayout) findViewById(R.id.suggesstion_add_type_rl);
        suggesstion_add_type_tv = (TextView) findViewById(R.id.suggesstion_add_type_tv);
        suggesstion_add_content_et = (EditText) findViewById(R.id.suggesstion_add_content_et);
        suggesstion_add_gridview_gv = (GridView) findViewById(R.id.suggesstion_add_gridview_gv);
        suggesstion_add_submit_bt = (Button) findViewById(R.id.suggesstion_add_submit_bt);

        suggesstion_add_type_rl.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                listDialog = new ListItemDialog(SuggesstionAddActivity.this);
                listDialog.setNoTitle();
                final String[] itemsStrings = {"投诉", "表扬", "建议"};
                listDialog.setItems(index, itemsStrings, new OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                        // Row 1 maps to code "2" and row 2 to "1", so the category code is not the
                        // row number; type holds the code and index holds the row.
                        if (arg2 == 0) {
                            type = "0";
                            index = 0;
                            suggesstion_add_type_tv.setText(itemsStrings[0]);
                        } else if (arg2 == 1) {
                            type = "2";
                            index = 1;
                            suggesstion_add_type_tv.setText(itemsStrings[1]);
                        } else {
                            type = "1";
                            index = 2;
                            suggesstion_add_type_tv.setText(itemsStrings[2]);
                        }
                        listDialog.dismiss();
                    }
                });
                listDialog.show();
            }
        });

        suggesstion_add_submit_bt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation reads the shown type text, not type. The dialog sets both together,
                // and a successful submit clears both together.
                if (Utils.StringIsNull(suggesstion_add_type_tv.getText().toString())) {
                    CIToast.makeText(SuggesstionAddActivity.this.getApplicationContext(), SuggesstionAddActivity.this.getString(R.string.type_not_null), Toast.LENGTH_SHORT);
                    return;
                }
                if (Utils.StringIsNull(suggesstion_add_content_et.getText().toString())) {
                    CIToast.makeText(SuggesstionAddActivity.this.getApplicationContext(), SuggesstionAddActivity.this.getString(R.string.content_not_null), Toast.LENGTH_SHORT);
                    return;
                }


                // Reset on every attempt so that ids or a position left by an earlier failed chain
                // are not reused.
                current_image_index = 0;
                file_ids = new StringBuffer();
                // photoList includes the placeholder, so more than 4 entries means more than three
                // real photos. For example, 4 real photos plus the placeholder is 5, which is
                // rejected without sending any request.
                if (photoList.size() > 4) {
                    CIToast.makeText(SuggesstionAddActivity.this, SuggesstionAddActivity.this.getString(R.string.upload_not_more_three), Toast.LENGTH_SHORT);
                } else {
                    ProgressBar_util.startProgressDialog(SuggesstionAddActivity.this, SuggesstionAddActivity.this.getString(R.string.submitting));
                    // With more than one entry, at least one real photo precedes the placeholder,
                    // so the upload chain starts at index 0. With only the placeholder, or an
                    // empty list when storage was unavailable, the form is posted straight away.
                    if (photoList.size() > 1) {
                        uploadImage(photoList.get(current_image_index));
                    } else {
                        submitSuggestion();
                    }
                }

            }
        });

        // Passes the image directory to Utils.deleteFile, then recreates it with mkdirs.
        File imageDir = new File(Constants.fileName);
        Utils.deleteFile(imageDir);
        imageDir.mkdirs();
        // Runs before the adapter is built, so the grid starts with the placeholder entry.
        saveAddPoicture();

        adapter = new MaintanceGridviewAdapter(this, photoList);
        //计算items大小
        int mScreenWidth = getResources().getDisplayMetrics().widthPixels;
        int mItemWidth = getResources().getDimensionPixelOffset(R.dimen.image_size);
        // Item size example: a 1080 px screen with a 300 px image_size gives 3 columns. With a 10
        // px space and 20 dp = 60 px at density 3, (1080 - 2*10 - 60) / 3 = 333 px per item.
        int columns = mScreenWidth / mItemWidth;
        int horizontalSpace = getResources().getDimensionPixelOffset(
                R.dimen.space_size);
        int mItemSize = (mScreenWidth - (columns - 1) * (horizontalSpace) - (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources()
                        .getDisplayMetrics())) / columns;
        adapter.setItemSize(mItemSize);
        suggesstion_add_gridview_gv.setAdapter(adapter);
        suggesstion_add_gridview_gv.setOnItemClickListener(mOnPhotoClickListener);
    }

    /**
     * Posts the form to Constants.APPLY_TOUSU. It is called either directly from the submit button
     * or after the last successful upload, and both of its callbacks stop the progress dialog.
     */
    protected void submitSuggestion() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("source", "2");

        params.addBodyParameter("token", CiSharedPreferences.gettoken(getApplicationContext()));
        params.addBodyParameter("cate_id", type);
        String imageidString = file_ids.toString();
        if (imageidString.length() > 0) {
            // file_ids holds text such as "id1,id2,", so the last character is dropped and
            // "id1,id2" is sent. No image_id is sent when nothing was uploaded.
            params.addBodyParameter("image_id", imageidString.substring(0, imageidString.length() - 1));
        }
        params.addBodyParameter("description", suggesstion_add_content_et.getText().toString());

        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, Constants.APPLY_TOUSU, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                CIToast.makeText(SuggesstionAddActivity.this, SuggesstionAddActivity.this.getString(R.string.request_fail), Toast.LENGTH_SHORT);
                ProgressBar_util.stopProgressDialog();
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                String result = arg0.result;
                System.out.println("APPLY_TOUSU:" + result);

                if (Utils.StringIsNull(result)) {
                    CIToast.makeText(SuggesstionAddActivity.this, SuggesstionAddActivity.this.getString(R.string.request_null), Toast.LENGTH_SHORT);
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Code 0 means success; any other code is turned into a message by
                        // Utils.getcontentByCode.
                        if (jsonObject.getInt("code") == 0) {
                            // refresh
                            CIToast.makeText(SuggesstionAddActivity.this, SuggesstionAddActivity.this.getString(R.string.submit_cc), Toast.LENGTH_SHORT);
                            type = "";
                            index = -1;
                            suggesstion_add_type_tv.setText("");
                            suggesstion_add_content_et.setText("");
                            // Clearing the list and re-adding the placeholder restores the
                            // one-entry list the grid starts with.
                            photoList.clear();
                            saveAddPoicture();
                            adapter.notifyDataSetChanged();
                            file_ids = new StringBuffer();

                            Intent intent = new Intent(SuggesstionAddActivity.this, SuggesstionListActivity.class);
                            // Request code 2, so coming back from the list goes through the case-2
                            // branch of onActivityResult.
                            startActivityForResult(intent, 2);
                        } else {
                            CIToast.makeText(SuggesstionAddActivity.this, Utils.getcontentByCode(SuggesstionAddActivity.this, jsonObject.getInt("code")), Toast.LENGTH_SHORT);
                        }
                    } catch (JSONException e) {
                        // A malformed body is only logged; the progress dialog is still stopped
                        // below.
                        e.printStackTrace();
                    }
                }
                ProgressBar_util.stopProgressDialog();
            }
        });
    }

    /**
     * Uploads one file to Constants.FILE_UPLOAD. On success it chains to the next photo or to
     * submitSuggestion, so the requests run strictly one after another. A failure, empty reply,
     * non-zero code or bad JSON ends the chain and closes the dialog, and the ids collected so far
     * are discarded at the next submit.
     */
    protected void uploadImage(String imagefile) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("source", "2");
        params.addBodyParameter("use_for", "9");
        params.addBodyParameter("token", CiSharedPreferences.gettoken(getApplicationContext()));
        params.addBodyParameter("userfile", new File(imagefile));

        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, Constants.FILE_UPLOAD, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                CIToast.makeText(SuggesstionAddActivity.this, SuggesstionAddActivity.this.getString(R.string.request_fail), Toast.LENGTH_SHORT);
                ProgressBar_util.stopProgressDialog();
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                String result = arg0.result;
                System.out.println("FILE_UPLOAD:" + result);
                if (Utils.StringIsNull(result)) {
                    CIToast.makeText(SuggesstionAddActivity.this, SuggesstionAddActivity.this.getString(R.string.request_null), Toast.LENGTH_SHORT);
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getInt("code") == 0) {
                            String attachment_id = jsonObject.getString("attachment_id");
                            file_ids.append(attachment_id + ",");
                            // Example with photoList [a, b, placeholder]: after a, the index is 1
                            // and 1 < 2, so b is uploaded. After b, the index is 2, which is not
                            // less than 2, so submitSuggestion runs with file_ids "idA,idB,".
                            current_image_index++;
                            // the last list entry is the "add" placeholder image
                            if (current_image_index < photoList.size() - 1) {
                                uploadImage(photoList.get(current_image_index));
                            } else {
                                submitSuggestion();
                            }
                            // the next upload or the submit closes the progress dialog
                            return;

                        } else {
                            CIToast.makeText(SuggesstionAddActivity.this, Utils.getcontentByCode(SuggesstionAddActivity.this, jsonObject.getInt("code")), Toast.LENGTH_SHORT);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Reached only when this upload did not succeed, which ends the chain.
                ProgressBar_util.stopProgressDialog();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK change nothing, for all three request codes.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0: // 拍照
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        // ACTION_IMAGE_CAPTURE without an output URI returns a small thumbnail
                        // Bitmap in the "data" extra, and that thumbnail is what gets saved.
                        Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                        FileOutputStream fos = null;
                        try {
                            String currenttimeString = System.currentTimeMillis() + "";
                            // The timestamp names the file. The path goes to the front so the
                            // placeholder stays last, and the grid is refreshed before the JPEG
                            // below is written.
                            photoList.add(0, Constants.mainPath + currenttimeString + ".jpg");
                            adapter.notifyDataSetChanged();
                            fos = new FileOutputStream(Constants.mainPath + currenttimeString + ".jpg");
                            // JPEG at quality 100. The stream is flushed and closed in the finally
                            // block whether or not the write succeeded.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } finally {
                            // 关闭文件流
                            try {
                                if (fos != null) {
                                    fos.flush();
                                    fos.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // Without mounted storage the photo is not added and the event is only
                        // logged.
                        Log.v("TestFile", "SD card is not avaiable/writeable right now.");
                    }
                    break;
                case 1: // 相册添加照片
                    List<String> addedfilelist = data.getStringArrayListExtra("filelist");
                    if (addedfilelist != null && addedfilelist.size() > 0) {
                        for (int i = 0; i < addedfilelist.size(); i++) {
                            // Each path is inserted at index 0, so the returned order is reversed
                            // and the placeholder stays last. For example, [x, y] becomes [y, x,
                            // placeholder].
                            photoList.add(0, addedfilelist.get(i));
                        }
                    }
                    adapter.notifyDataSetChanged();
                    break;
                case 2: // 列表返回
                    // Returning from the record list, opened either after a submit or from the
                    // title button, resets the grid to just the placeholder. This happens only if
                    // the list finishes with RESULT_OK.
                    photoList.clear();
                    saveAddPoicture();
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    /**
     * Copies the add-image drawable to moren.jpg in the external storage root and appends its path
     * as the grid's trailing entry. The path is appended before the copy, so a failed write still
     * leaves the entry. available() sizes the buffer, which one read then fills. When storage is
     * not mounted, nothing is appended and only a toast is shown.
     */
    private void saveAddPoicture() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File file = Environment.getExternalStorageDirectory();
            File newFile = new File(file, "moren.jpg");
            photoList.add(newFile.getAbsolutePath());
            InputStream is = getResources().openRawResource(R.drawable.image_add);
            FileOutputStream fos;
            try {
                fos = new FileOutputStream(newFile);
                byte[] buffer = new byte[is.available()];
                is.read(buffer);
                fos.write(buffer);
                is.close();
                fos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(SuggesstionAddActivity.this, "SD卡不可用", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * totalphotos takes the full list size, placeholder included, and is passed to the gallery
     * picker. With 4 or more entries (three real photos) further picking is refused. The chooser
     * opens only when MaintanceGridviewAdapter.getItem returns null for the tapped position.
     */
    OnItemClickListener mOnPhotoClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            totalphotos = photoList.size();

            if (totalphotos >= 4) {
                CIToast.makeText(getApplicationContext(), "最多选择三张图片", Toast.LENGTH_SHORT);
            } else {
                if (adapter.getItem(position) == null) {
                    listDialog = new ListItemDialog(SuggesstionAddActivity.this);
                    listDialog.setNoTitle();
                    final String[] itemsStrings = {"拍照", "从手机相册选择"};
                    listDialog.setItems(itemsStrings, new OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                            ((TextView) arg1).setTextColor(getResources().getColor(R.color.title_color));
                            listDialog.dismiss();
                            if (arg2 == 0) { // 拍照
                                // Checks the same position again before launching the camera with
                                // request code 0.
                                if (adapter.getItem(position) == null) {
                                    Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    SuggesstionAddActivity.this.startActivityForResult(openCameraIntent, 0);
                                }
                            } else { // 选择相册
                                Intent intent = new Intent(SuggesstionAddActivity.this, ImgFileListActivity.class);
                                // The picker receives the current count, placeholder included, and
                                // answers with request code 1.
                                intent.putExtra("totalphotos", totalphotos);
                                SuggesstionAddActivity.this.startActivityForResult(intent, 1);
                            }
                        }
                    });
                    listDialog.show();
                }
            }
        }
    };

    /**
     * Confirmation dialog shared by the hardware back key and the title back button. Only its
     * confirm button finishes the activity; cancel just dismisses the dialog.
     */
    private void isBack() {
        final TextDialog infoDialog = new TextDialog(SuggesstionAddActivity.this,
                R.style.CustomDialog, " ", "确定返回？", false, true);
        infoDialog.setTitle("");
        infoDialog.setCancelable(true);
        infoDialog.setSureButtonListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                infoDialog.dismiss();
                SuggesstionAddActivity.this.finish();
            }
        });
        infoDialog.setCancleButtonListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                infoDialog.dismiss();
            }
        });
        infoDialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            isBack();
        }
        // super.onKeyDown is never called, and false is returned for every key, back included.
        return false;
    }

    private void initTitle() {
        // BaseActivity's initDefaultTitle runs before the inherited title views below are used.
        super.initDefaultTitle();
        btn_title_left.setVisibility(View.VISIBLE);
        btn_title_left.setBackgroundResource(R.drawable.top_but_back);
        btn_title_left_txt.setVisibility(View.GONE);
        btn_title_left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isBack();
            }
        });

        txt_title.setText("投诉建议");
        //设置右键可见
        btn_title_right.setVisibility(View.VISIBLE);
        btn_title_right.setBackground(null);
        btn_title_right_txt.setVisibility(View.VISIBLE);
        btn_title_right_txt.setText("记录");
        btn_title_right_txt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SuggesstionAddActivity.this, SuggesstionListActivity.class);
                // Uses the same request code 2 as after a submit, so coming back with RESULT_OK
                // also clears the selected photos.
                startActivityForResult(intent, 2);
            }
        });
    }
}
