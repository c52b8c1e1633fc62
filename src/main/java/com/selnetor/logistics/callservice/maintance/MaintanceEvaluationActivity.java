/*
 * Lets the user rate a finished repair on three five-star scales, write text and attach up to
 * three photos, then posts the evaluation for the repair id passed in the launching intent.
 * photoList is shared with MaintanceGridviewAdapter: the add-tile image path sits at its end, and
 * new photos are inserted at index 0, so every real photo comes before it. On submit the photos
 * are uploaded one at a time, each success starting the next uploadImage call and appending the
 * returned attachment id to file_ids. After the last upload, submitMyEvaluation sends the ratings
 * together with the joined ids. Camera and gallery picks come back through onActivityResult, and
 * both the back key and the title button go through a confirm dialog before finishing.
 */
package com.selnetor.logistics.callservice.maintance;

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
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.androidwidgetlibrary.dialog.ProgressBar_util;
import com.selnetor.logistics.R;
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

/**
 * 报修评价页面
 */
public class MaintanceEvaluationActivity extends BaseActivity {
	//报修单ID
	String repaire_id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature has to be requested before setContentView, which is why this
		// call comes first; setDefaultTitle and initTitle then fill the title bar.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_evaluation);
		super.setDefaultTitle();
		initTitle();
		// Read before initView, so it is set by the time submitMyEvaluation posts it as repair_id;
		// it is null if the caller passed no such extra.
		repaire_id=getIntent().getStringExtra("repaire_id");
		initView();
	}
	RatingBar evaluation_maintance_attitude_rb,evaluation_maintance_speed_rb,evaluation_maintance_quality_rb;
	EditText evaluation_content_et;
	GridView evaluation_gridview_gv;
	Button evaluation_sure_bt;
	
	private void initView() {
		evaluation_maintance_attitude_rb=(RatingBar) findViewById(R.id.evaluation_maintance_attitude_rb);
		evaluation_maintance_speed_rb=(RatingBar) findViewById(R.id.evaluation_maintance_speed_rb);
		evaluation_maintance_quality_rb=(RatingBar) findViewById(R.id.evaluation_maintance_quality_rb);
		evaluation_content_et=(EditText) findViewById(R.id.evaluation_content_et);
		
		evaluation_gridview_gv=(GridView) findViewById(R.id.evaluation_gridview_gv);
		evaluation_sure_bt=(Button) findViewById(R.id.evaluation_sure_bt);
		// Each bar shows five stars and starts at one, so a bar the user never touches still
		// submits 1.0.
		evaluation_maintance_attitude_rb.setNumStars(5);
		evaluation_maintance_attitude_rb.setRating(1);
		evaluation_maintance_speed_rb.setNumStars(5);
		evaluation_maintance_speed_rb.setRating(1);
		evaluation_maintance_quality_rb.setNumStars(5);
		evaluation_maintance_quality_rb.setRating(1);
		evaluation_sure_bt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The list holds the add-tile entry plus the photos, so more than four entries
				// means more than three photos.
				if(photoList.size()>4){//只能添加三张图片
					CIToast.makeText(MaintanceEvaluationActivity.this, getString(R.string.upload_not_more_three), Toast.LENGTH_SHORT);
					return;
				}
				// Reset on each submit, so a retry after a failed upload starts again from the
				// first photo with no ids left over.
				current_image_index=0;
				file_ids=new StringBuffer();
				ProgressBar_util.startProgressDialog(MaintanceEvaluationActivity.this, getString(R.string.submitting), true);
				// A size above one means at least one real photo besides the add tile; with only
				// the tile, the evaluation is posted without images. The progress dialog is closed
				// by whichever callback ends the chain.
				if(photoList.size()>1){
					uploadImage(photoList.get(current_image_index));
				}else{
					submitMyEvaluation();
				}
			}
		});
		
		// The image directory from Constants is deleted and recreated empty each time the page is
		// built.
		File f = new File(Constants.fileName);
		Utils.deleteFile(f);
		f.mkdirs();
		// Runs before the adapter is built, so the add-tile path is already the last entry, which
		// the adapter draws as the add button.
		saveAddPoicture();
		adapter=new MaintanceGridviewAdapter(this, photoList);
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		int desireSize = getResources().getDimensionPixelOffset(R.dimen.image_size);
		// Columns are how many image_size cells fit across the screen; the width then subtracts
		// the gaps between columns and 20dp of padding. For example, a 1080px screen with a 300px
		// image_size gives 3 columns; with 10px spacing and 20dp = 60px at density 3, the width is
		// (1080 - 20 - 60) / 3 = 333px.
		int numCount = screenWidth / desireSize;
		int columnSpace = getResources().getDimensionPixelOffset(R.dimen.space_size);
		int columnWidth = (screenWidth - columnSpace * (numCount - 1) - (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 20.0f, getResources().getDisplayMetrics())) / numCount;
		adapter.setItemSize(columnWidth);
		evaluation_gridview_gv.setAdapter(adapter);
		evaluation_gridview_gv.setOnItemClickListener(mOnPhotoClickListener);
	}

	/**
	 * Shared by reference with the adapter: photo paths come first and the add-tile path is kept
	 * last.
	 */
	List<String> photoList = new ArrayList<String>();

	/**
	 * Snapshot of photoList.size() taken at tap time and passed to the gallery picker; it counts
	 * the add tile too.
	 */
	int totalphotos = 0;

	ListItemDialog listDialog;
	/**
	 * Also equals the number of uploads that have finished in the current chain.
	 */
	int current_image_index = 0;//正在上传的图片号
	AdapterView.OnItemClickListener mOnPhotoClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
			// Four entries means three photos plus the tile, which is the maximum.
			totalphotos = photoList.size();
			if (totalphotos >= 4) {
				CIToast.makeText(getApplicationContext(), "最多选择三张图片", Toast.LENGTH_SHORT);
			} else {
				// Only the add tile returns null from getItem, so tapping a photo does nothing
				// here.
				if (adapter.getItem(position) == null) {
					listDialog = new ListItemDialog(MaintanceEvaluationActivity.this);
					listDialog.setNoTitle();
					String[] itemsStrings = { "拍照", "从手机相册选择" };
					listDialog.setItems(itemsStrings, new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
							TextView tv = (TextView) view;
							tv.setTextColor(getResources().getColor(R.color.title_color));
							listDialog.dismiss();
							// Row 0 takes a picture (request code 0) and row 1 opens the in-app
							// picker (request code 1); onActivityResult branches on these codes.
							if (which == 0) {
								if (adapter.getItem(position) == null) {
									Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
									startActivityForResult(i, 0);
								}
							} else {
								Intent i = new Intent(MaintanceEvaluationActivity.this, ImgFileListActivity.class);
								i.putExtra("totalphotos", totalphotos);
								startActivityForResult(i, 1);
							}
						}
					});
					listDialog.show();
				}
			}
		}
	};
	MaintanceGridviewAdapter adapter;
	/**
	 * 上传图片
	 * @param filepath
	 */
	protected void uploadImage(String filepath){
		// Each call uploads one image, scaled by Utils.scaleImage. On success it either calls
		// itself for the next index or submits, so the uploads run strictly one after another.
		RequestParams param = new RequestParams();
		param.addBodyParameter("source", "2");
		param.addBodyParameter("use_for", "7");
		param.addBodyParameter("token", CiSharedPreferences.gettoken(getApplicationContext()));
		param.addBodyParameter("userfile", Utils.scaleImage(filepath));
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Constants.FILE_UPLOAD, param, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException exception, String arg1) {
				// A failed request ends the chain, and nothing is submitted until the user taps
				// submit again.
				CIToast.makeText(MaintanceEvaluationActivity.this, getString(R.string.request_fail), Toast.LENGTH_SHORT);
				ProgressBar_util.stopProgressDialog();
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				String result = response.result;
				System.out.println("FILE_UPLOAD :EVALU:" + result);
				if (Utils.StringIsNull(result)) {
					CIToast.makeText(MaintanceEvaluationActivity.this, getString(R.string.request_null), Toast.LENGTH_SHORT);
					ProgressBar_util.stopProgressDialog();
				} else {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(result);
						if (jsonObject.getInt("code") == 0) {
							String attachment_id=jsonObject.getString("attachment_id");
							// Each id is followed by a comma; submitMyEvaluation strips the last
							// one.
							file_ids.append(attachment_id+",");
							current_image_index++;
							// The last entry is the add tile, so uploads stop before size-1. With
							// three photos (size 4), indices 0, 1 and 2 are sent; after the third,
							// index 3 is not below 3 and the evaluation is submitted.
							if(current_image_index<photoList.size()-1){
								uploadImage(photoList.get(current_image_index));
							}else{
								submitMyEvaluation();//提交评价
							}
						} else {
							// A non-zero code is turned into a message by Utils.getcontentByCode
							// and ends the chain.
							CIToast.makeText(MaintanceEvaluationActivity.this,
									Utils.getcontentByCode(MaintanceEvaluationActivity.this, jsonObject.getInt("code")), Toast.LENGTH_SHORT);
							ProgressBar_util.stopProgressDialog();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						ProgressBar_util.stopProgressDialog();
					}
				}
			}
		});
	}
	
	StringBuffer file_ids=new StringBuffer();
	/**
	 * 提交评价
	 */
	protected void submitMyEvaluation(){
		RequestParams param = new RequestParams();
		param.addBodyParameter("source", "2");
		param.addBodyParameter("token", CiSharedPreferences.gettoken(getApplicationContext()));
		param.addBodyParameter("repair_id", repaire_id);
		// Ratings are sent as float strings such as "4.0".
		param.addBodyParameter("speed", evaluation_maintance_speed_rb.getRating()+"");//维修速度
		param.addBodyParameter("attitude", evaluation_maintance_attitude_rb.getRating()+"");//维修人员态度
		param.addBodyParameter("quality", evaluation_maintance_quality_rb.getRating()+"");//维修质量
		param.addBodyParameter("content", evaluation_content_et.getText().toString());//评价内容
		String imageidString=file_ids.toString();
		// file_ids is empty when there were no photos, so image_id is left out; otherwise the
		// trailing comma is dropped, turning "12,15," into "12,15".
		if(imageidString.length()>0){//评价图片
			param.addBodyParameter("image_id", imageidString.substring(0, imageidString.length()-1));
		}
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Constants.REPIURE_EVALUE_DO, param, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException exception, String arg1) {
				CIToast.makeText(MaintanceEvaluationActivity.this, getString(R.string.request_fail), Toast.LENGTH_SHORT);
				ProgressBar_util.stopProgressDialog();
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				String result = response.result;
				System.out.println("REPIURE_EVALUE_DO:" + result);
				if (Utils.StringIsNull(result)) {
					// On an empty response or an error code the page stays open, so the user can
					// try again.
					CIToast.makeText(MaintanceEvaluationActivity.this, getString(R.string.request_null), Toast.LENGTH_SHORT);
				} else {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(result);
						if (jsonObject.getInt("code") == 0) {
							CIToast.makeText(MaintanceEvaluationActivity.this, getString(R.string.evaluation_succ), Toast.LENGTH_SHORT);
							// RESULT_OK tells the caller the evaluation was stored.
							setResult(RESULT_OK);
							finish();
						} else
							CIToast.makeText(MaintanceEvaluationActivity.this,
									Utils.getcontentByCode(MaintanceEvaluationActivity.this, jsonObject.getInt("code")), Toast.LENGTH_SHORT);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Reached on every path of the success callback, including JSON errors, so the
				// dialog opened on submit is closed here.
				ProgressBar_util.stopProgressDialog();
			}
		});
	}

	/**
	 * 保存添加图片按钮到指定目录
	 */
	private void saveAddPoicture() {
		// Copies the raw image_add drawable to moren.jpg in the external storage root and adds
		// that path as the list's first entry. Later photos are inserted at index 0, so this entry
		// stays last, which is how the adapter knows to draw the add tile. If storage is not
		// mounted, nothing is added.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File sdCardDir = Environment.getExternalStorageDirectory();
			File sdFile = new File(sdCardDir, "moren.jpg");
			photoList.add(sdFile.getAbsolutePath());
			InputStream is = getResources().openRawResource(R.drawable.image_add);
			FileOutputStream fos;
			try {
				fos = new FileOutputStream(sdFile);
				// available() is taken as the whole resource size, so the image is copied with one
				// read and one write.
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
			Toast.makeText(MaintanceEvaluationActivity.this, "SD卡不可用", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed picker changes nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {// 有sd卡
					// The camera intent was started without an output location, so the result is
					// the small bitmap in the "data" extra.
					Bundle bundle = data.getExtras();
					Bitmap mBitmap = (Bitmap) bundle.get("data");
					FileOutputStream fOut = null;
					try {
						String sdCardDir = Constants.mainPath;
						// The current time in milliseconds names the file, so each shot gets a new
						// path. The path is inserted at 0 and the grid refreshed before the JPEG
						// is written.
						String currenttimeString = System.currentTimeMillis() + "";
						photoList.add(0, sdCardDir + currenttimeString + ".jpg");
						adapter.notifyDataSetChanged();
						fOut = new FileOutputStream(sdCardDir + currenttimeString + ".jpg");
						// Quality 100 is the highest JPEG setting.
						mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} finally {
						if (fOut != null) {
							try {
								fOut.flush();
								fOut.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				} else {
					Log.v("TestFile", "SD card is not avaiable/writeable right now.");
				}
				break;
			case 1:
				List<String> filelist = data.getStringArrayListExtra("filelist");
				if (filelist != null && filelist.size() > 0) {
					// Each picked path is inserted at index 0, so the picked files end up in
					// reverse order ahead of earlier photos, while the add tile stays last.
					for (int i = 0; i < filelist.size(); i++) {
						photoList.add(0, filelist.get(i));
					}
				}
				adapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		}
	}

	private void isBack() {
		// Only the sure button finishes the activity; cancel just closes the dialog.
		final TextDialog infoDialog = new TextDialog(MaintanceEvaluationActivity.this, R.style.CustomDialog, " ", "确定返回？",
				false, true);
		infoDialog.setTitle("");
		infoDialog.setCancelable(true);
		infoDialog.setSureButtonListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				infoDialog.dismiss();
				finish();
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
		// Back opens the confirmation instead of reaching super.onKeyDown; every key returns
		// false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			isBack();
		}
		return false;
	}

	/**
	 * 设置标题
	 */
	private void initTitle() {
		// initDefaultTitle runs first so that the title-bar fields used below are set.
		super.initDefaultTitle();
		btn_title_left.setVisibility(View.VISIBLE);
		btn_title_left.setBackgroundResource(R.drawable.top_but_back);
		btn_title_left_txt.setVisibility(View.GONE);
		// The title back button goes through the same confirmation as the hardware back key.
		btn_title_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				isBack();
			}
		});
		txt_title.setText("评价");
		btn_title_right.setVisibility(View.INVISIBLE);
		btn_title_right_txt.setVisibility(View.GONE);
	}

}
