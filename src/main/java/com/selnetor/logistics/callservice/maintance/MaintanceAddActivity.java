/*
 * Builds and submits a maintenance request form: contact, address and type come from shared
 * preferences or from other screens, and up to three photos are collected through the camera or a
 * gallery picker. photoList holds the chosen image paths, with the "add" placeholder file always
 * kept as its last entry. On submit, the fields are validated first. Each real photo is then
 * uploaded one after another through uploadImage, which collects attachment ids in file_ids.
 * Finally submitMaintence posts the form with those ids. After a successful submit, the form is
 * reset and the confirmation screen opens under RESET_DATA.
 */
package com.selnetor.logistics.callservice.maintance;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.example.androidwidgetlibrary.dialog.ProgressBar_util;
import com.selnetor.logistics.R;
import com.selnetor.logistics.callservice.CallServiceHomeActivity;
import com.selnetor.logistics.main.BaseActivity;
import com.selnetor.logistics.util.CiSharedPreferences;
import com.selnetor.logistics.util.Constants;
import com.selnetor.logistics.util.Utils;
import com.selnetor.logistics.view.CIToast;
import com.selnetor.logistics.view.DateTimePicker;
import com.selnetor.logistics.view.ListItemDialog;
import com.selnetor.logistics.view.TextDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import hirondelle.date4j.DateTime;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 维修页面
 */
public class MaintanceAddActivity extends BaseActivity implements
		View.OnClickListener {

	TextView maintence_time_tv;
	TextView maintence_tel_tv, maintence_call_tv, maintence_name_tv,
			maintence_phone_tv, maintence_addr_tv, maintence_type_tv;
	EditText maintence_content_et;
	GridView maintence_gridview_gv;

	RelativeLayout edit_name_tel_rl, maintence_edit_addr_rl,
			maintence_edit_type_rl, maintence_edit_time_rl;
	View maintence_edit_time_view;
	Button maintence_submit_bt;

	/**
	 * Real photos are inserted at the front, and the placeholder written by saveAddPoicture stays
	 * at the end, so the real photo count is size() - 1. For example, two photos give size() == 3.
	 */
	List<String> photoList = new ArrayList<String>();
	MaintanceGridviewAdapter adapter;

	/**
	 * Empty until a type is picked in the dialog, and the submit check relies on that emptiness.
	 * Only "0" adds the appointment field to the request.
	 */
	String type = "";// 预约维修类型0 为个人居家报修 1为公共报修
	/**
	 * These four ids start from shared preferences and are replaced by the address screen's
	 * result. They are sent unchanged by submitMaintence.
	 */
	String community_id;
	String house_id;
	String loudong_id;
	String unit;
	/**
	 * Snapshot of photoList.size() taken on each grid tap and passed to the gallery picker.
	 */
	int totalphotos = 0;
	ListItemDialog listDialog, photoDialog;
	
	/**
	 * Remembers the last chosen type row so the type dialog opens with it selected. It stays -1
	 * until a choice is made.
	 */
	int index = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maintence);
		initTitle();
		initView();
	}

	private void initView() {
		maintence_time_tv = (TextView) findViewById(R.id.maintence_time_tv);
		maintence_tel_tv = (TextView) findViewById(R.id.maintence_tel_tv);
		maintence_call_tv = (TextView) findViewById(R.id.maintence_call_tv);
		maintence_name_tv = (TextView) findViewById(R.id.maintence_name_tv);
		maintence_phone_tv = (TextView) findViewById(R.id.maintence_phone_tv);
		maintence_addr_tv = (TextView) findViewById(R.id.maintence_addr_tv);
		maintence_type_tv = (TextView) findViewById(R.id.maintence_type_tv);

		edit_name_tel_rl = (RelativeLayout) findViewById(R.id.edit_name_tel_rl);
		maintence_edit_addr_rl = (RelativeLayout) findViewById(R.id.maintence_edit_addr_rl);
		maintence_edit_type_rl = (RelativeLayout) findViewById(R.id.maintence_edit_type_rl);
		maintence_edit_time_view = findViewById(R.id.maintence_edit_time_view);
		maintence_edit_time_rl = (RelativeLayout) findViewById(R.id.maintence_edit_time_rl);

		maintence_content_et = (EditText) findViewById(R.id.maintence_content_et);
		maintence_gridview_gv = (GridView) findViewById(R.id.maintence_gridview_gv);

		maintence_submit_bt = (Button) findViewById(R.id.maintence_submit_bt);

		maintence_call_tv.setOnClickListener(this);
		edit_name_tel_rl.setOnClickListener(this);
		maintence_edit_addr_rl.setOnClickListener(this);
		maintence_edit_type_rl.setOnClickListener(this);
		maintence_edit_time_rl.setOnClickListener(this);
		maintence_submit_bt.setOnClickListener(this);
		
		// house_id is loaded from the room number, not from a separate family id.
		community_id = CiSharedPreferences.getcommunity_id(getApplicationContext());
		house_id = CiSharedPreferences.getroom_no(getApplicationContext());
		loudong_id = CiSharedPreferences.getbuilding_id(getApplicationContext());
		unit = CiSharedPreferences.getunit(getApplicationContext());
		
		maintence_addr_tv.setText(CiSharedPreferences.getcom_name(getApplicationContext()) + "-"
				+ CiSharedPreferences.getbuilding(getApplicationContext())
				+ "幢" + CiSharedPreferences.getunit(getApplicationContext())
				+ "单元" + CiSharedPreferences.getroom_no(getApplicationContext()));
		maintence_name_tv.setText(CiSharedPreferences
				.getuser_name(getApplicationContext()));
		maintence_phone_tv.setText(CiSharedPreferences
				.getmobile(getApplicationContext()));
		
		if(CallServiceHomeActivity.communityInfoBean != null && !Utils.StringIsNull(CallServiceHomeActivity.communityInfoBean.getRepair_phone())){
			maintence_tel_tv.setText("报修电话：" + CallServiceHomeActivity.communityInfoBean.getRepair_phone());
		}

		// Empties and recreates the working directory before the placeholder is written, so each
		// visit starts without leftover files there.
		File file = new File(Constants.fileName);
		Utils.deleteFile(file);
		file.mkdirs();
		// Must run before the adapter is built so that the grid's first state holds only the
		// placeholder.
		saveAddPoicture();

		adapter = new MaintanceGridviewAdapter(this, photoList);

		//设置图片显示尺寸
		int screenWidth = getResources().getDisplayMetrics().widthPixels;  
		//从dimens中读取选择图片的区域尺寸
		int mImageSize = getResources().getDimensionPixelOffset(R.dimen.image_size);
		 //根据图片区域的大小和屏幕的宽度，可以计算出一行需要显示的个数  
		int mNumCount = screenWidth / mImageSize;
        //从dimens中读取图片之间的间隙大小，并且计算出由于间隙而占用的像素尺寸  
		int mHorizontalSpacing = getResources().getDimensionPixelOffset(R.dimen.space_size);
		// For example, if the screen is 1080 px and image_size is 200 px, five images fit per row.
		// With a 10 px spacing, the four gaps take 40 px.
		int mHorizontalSpacingAll = (mNumCount - 1) * mHorizontalSpacing;
		
		//GridView的左右边距（20dp）
		int mHorizontalPadding = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 20f, getResources()  
						.getDisplayMetrics());
		//实际显示图片的区域宽度  
		screenWidth = screenWidth - 20 - mHorizontalSpacingAll - mHorizontalPadding; 
		//实际显示图片的长度 
		mImageSize = screenWidth / mNumCount;
		adapter.setItemSize(mImageSize);
		
		maintence_gridview_gv.setAdapter(adapter);
		maintence_gridview_gv.setOnItemClickListener(mOnPhotoClickListener);
	}

	/**
	 * 保存加号图片
	 */
	private void saveAddPoicture() {
		// Writes the bundled add image as moren.jpg in external storage and appends its path to
		// photoList. When storage is not mounted, only a toast is shown and no placeholder is
		// added.
		String storageState = Environment.getExternalStorageState();
		if (storageState.equals(Environment.MEDIA_MOUNTED)) {
			File sdCardDir = Environment.getExternalStorageDirectory();
			String fileName = "moren.jpg";
			File file = new File(sdCardDir, fileName);
			// The path is appended before the copy is attempted, so it stays in the list even if
			// writing fails.
			photoList.add(file.getAbsolutePath());
			InputStream is = getResources().openRawResource(
					R.drawable.image_add);
			try {
				FileOutputStream fos = new FileOutputStream(file);
				// Sizes the buffer from available() and copies the resource with a single read and
				// write.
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
			Toast.makeText(this, "SD卡不可用", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Request codes 0 and 1 are used for the camera and the gallery. These three are used for the
	 * screens this activity starts.
	 */
	public static final int CHANGE_ADDR = 2;
	public static final int CHANGE_NAME_TEL = 4;
	public static final int RESET_DATA = 3;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK, such as a cancelled camera or picker, leaves the form
		// unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				if (!Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					Log.v("TestFile",
							"SD card is not avaiable/writeable right now.");
					return;
				}

				// Only the small bitmap returned in the "data" extra is saved, at JPEG quality
				// 100.
				Bitmap bm = (Bitmap) data.getExtras().get("data");
				FileOutputStream fOut = null;
				try {
					String currenttimeString = System.currentTimeMillis() + "";
					// The path is inserted and the grid refreshed before the file is written. The
					// name is the current milliseconds, for example 1700000000000.jpg under
					// Constants.mainPath.
					photoList.add(0, Constants.mainPath + currenttimeString
							+ ".jpg");
					adapter.notifyDataSetChanged();
					fOut = new FileOutputStream(Constants.mainPath
							+ currenttimeString + ".jpg");
					bm.compress(Bitmap.CompressFormat.JPEG, 100, fOut);// 把数据写入文件
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} finally {
					if (fOut != null) {
						try {
							// Flush and close happen in finally so the stream is released even if
							// opening or compressing fails partway.
							fOut.flush();
							fOut.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

				break;
			case 1:
				List<String> filelist = data
						.getStringArrayListExtra("filelist");
				if (filelist != null && filelist.size() > 0) {
					for (int i = 0; i < filelist.size(); i++) {
						// Each entry goes to index 0 in turn, so the picked order is reversed. For
						// example, [a, b] becomes [b, a, ..., placeholder].
						photoList.add(0, filelist.get(i));
					}
				}
				adapter.notifyDataSetChanged();
				break;
			case CHANGE_ADDR:
				String addr = data.getStringExtra("build");
				String xiaoqu = data.getStringExtra("community");
				// These ids replace the ones loaded from preferences and are the ones submitted.
				community_id = data.getStringExtra("xiaoqu_id");
				loudong_id = data.getStringExtra("loudong_id");
				unit = data.getStringExtra("unit");

				house_id = data.getStringExtra("house_id");
				// The shown address becomes the community name followed by the building text,
				// replacing the composed preference address.
				maintence_addr_tv.setText(xiaoqu + addr);

				break;
			case RESET_DATA:
				// Returning OK from either the list screen or the confirmation screen lands here.
				// The form is rebuilt with only the placeholder and the photo ids are dropped.
				photoList.clear();
				saveAddPoicture();
				adapter.notifyDataSetChanged();

				maintence_content_et.setText("");
				maintence_type_tv.setText("");
				maintence_time_tv.setText("");
				// The time row's visibility and index are not touched here.
				type = "";
				file_ids = new StringBuffer();
				break;
			case CHANGE_NAME_TEL:
				String name = data.getStringExtra("name");
				String tel = data.getStringExtra("tel");
				maintence_name_tv.setText(name);
				maintence_phone_tv.setText(tel);
				break;
			}
		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.maintence_call_tv:
			Intent callIntent = new Intent(Intent.ACTION_DIAL,
					Uri.parse("tel:" + maintence_tel_tv.getText().toString().replaceAll("报修电话：", "")));
			startActivity(callIntent);
			break;
		case R.id.edit_name_tel_rl:
			Intent contactIntent = new Intent(this, MaintanceChangeContactorActivity.class);
			startActivityForResult(contactIntent, CHANGE_NAME_TEL);
			break;
		case R.id.maintence_edit_addr_rl:
			Intent intent = new Intent(this, MaintanceChangeAddrActivity.class);
			startActivityForResult(intent, CHANGE_ADDR);
			break;

		case R.id.maintence_edit_type_rl:
			listDialog = new ListItemDialog(this);
			listDialog.setNoTitle();
			final String[] itemsStrings = { "个人居家报修", "公共报修" };
			listDialog.setItems(index, itemsStrings,
					new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View v,
												int arg2, long arg3) {
							// Position 0 is the personal home repair, which needs an appointment
							// time, so its time row is shown. Position 1 is the public repair,
							// which hides the time row.
							maintence_type_tv.setText(itemsStrings[arg2]);
							if (arg2 == 0) {
								type = "0";
								index = 0;
								maintence_edit_time_rl.setVisibility(View.VISIBLE);
								maintence_edit_time_view
										.setVisibility(View.VISIBLE);
							} else {
								type = "1";
								index = 1;
								maintence_edit_time_rl.setVisibility(View.GONE);
								maintence_edit_time_view
										.setVisibility(View.GONE);
							}
							listDialog.dismiss();
						}
					});
			listDialog.show();
			break;

		case R.id.maintence_edit_time_rl:
			showTimeDialog();
			break;

		case R.id.maintence_submit_bt:
			//维修申请
			if (Utils.StringIsNull(maintence_content_et.getText().toString())) {
				CIToast.makeText(getApplicationContext(), "请填写问题描述", Toast.LENGTH_SHORT);
			} else if (Utils.StringIsNull(type)) {
				CIToast.makeText(getApplicationContext(), "请选择预约维修类别", Toast.LENGTH_SHORT);
			} else if (type.equals("0")
					&& Utils.StringIsNull(maintence_time_tv.getText().toString())) {
				CIToast.makeText(getApplicationContext(), "请选择预约维修时间", Toast.LENGTH_SHORT);
			} else if(photoList.size() > 4){
				CIToast.makeText(this, getString(R.string.upload_not_more_three), Toast.LENGTH_SHORT);
			}else {
				// Resets the upload cursor and the id buffer so that a retried submit does not
				// reuse ids from an earlier attempt.
				current_image_index = 0;
				file_ids = new StringBuffer();
				ProgressBar_util.startProgressDialog(this, getString(R.string.submitting));
				// More than one entry means at least one real photo. Uploading starts at index 0
				// and ends in submitMaintence. Otherwise the form is posted directly.
				if (photoList.size() > 1) {
					uploadImage(photoList.get(current_image_index));
				} else {
					if (type.equals("0")
							&& Utils.StringIsNull(maintence_time_tv.getText().toString())) {
						CIToast.makeText(getApplicationContext(), getString(R.string.input_time),
								Toast.LENGTH_SHORT);
					}else{
						submitMaintence();
					}
				}
			}
			break;
		}

	}

	/**
	 * 提交维修申请
	 */
	private void submitMaintence(){
		// Posts the form fields, using the ids possibly changed by the address screen, to
		// REPIRE_APPLY.
		RequestParams params = new RequestParams();
		params.addBodyParameter("source", "2");
		params.addBodyParameter("token", CiSharedPreferences.gettoken(getApplicationContext()));
		params.addBodyParameter("username", maintence_name_tv.getText().toString());
		params.addBodyParameter("mobile", maintence_phone_tv.getText().toString());
		params.addBodyParameter("community_id", community_id);
		params.addBodyParameter("building_id", loudong_id);
		params.addBodyParameter("unit", unit);
		params.addBodyParameter("family_id", house_id);
		params.addBodyParameter("cate_id", type);
		params.addBodyParameter("address", maintence_addr_tv.getText().toString());
		if (type.equals("0")) {
			params.addBodyParameter("appointment", maintence_time_tv.getText().toString());
		}
		// file_ids ends with a comma after each id, so the last one is trimmed. For example,
		// "12,34," becomes "12,34". With no photos, image_id is omitted.
		String imageidString = file_ids.toString();
		if(imageidString.length()>0){
			imageidString = imageidString.substring(0, imageidString.length()-1);
			params.addBodyParameter("image_id", imageidString);
		}
		params.addBodyParameter("description", maintence_content_et.getText().toString());

		HttpUtils httpUtils = new HttpUtils();

		httpUtils.send(HttpRequest.HttpMethod.POST, Constants.REPIRE_APPLY, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				CIToast.makeText(MaintanceAddActivity.this, getString(R.string.request_fail), Toast.LENGTH_SHORT);
				ProgressBar_util.stopProgressDialog();
				System.out.println("REPIRE_APPLY onFailure:" + arg1);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String backString = arg0.result;
				System.out.println("REPIRE_APPLY:" + backString);
				if (Utils.StringIsNull(backString)) {
					CIToast.makeText(MaintanceAddActivity.this,
							getString(R.string.request_null), Toast.LENGTH_SHORT);
				} else {
					try {
						JSONObject object = new JSONObject(backString);
						int code = object.getInt("code");
						// Code 0 means success: the form is cleared and the confirmation screen
						// opens. Its OK result under RESET_DATA clears the form again, including
						// the time.
						if (code == 0) {
							type = "";
							maintence_type_tv.setText("");
							maintence_content_et.setText("");//清空问题描述信息
							photoList.clear();//清空问题描述图片
							saveAddPoicture();
							adapter.notifyDataSetChanged();
							file_ids = new StringBuffer();
							Intent intent = new Intent(MaintanceAddActivity.this, MaintanceAddOverActivity.class);
							intent.putExtra("repaire_id", object.getString("repair_id"));
							startActivityForResult(intent, RESET_DATA);
						} else {
							// Any other code is turned into a message by Utils.getcontentByCode.
							CIToast.makeText(
									MaintanceAddActivity.this,
									Utils.getcontentByCode(
											MaintanceAddActivity.this, code), Toast.LENGTH_SHORT);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				// The progress dialog is stopped after every onSuccess outcome, including empty
				// replies and JSON errors.
				ProgressBar_util.stopProgressDialog();
			}

		});
	}
	
	/**
	 * Shared by onClick, uploadImage and submitMaintence: ids collected so far, each followed by a
	 * comma.
	 */
	StringBuffer file_ids = new StringBuffer();
	/**
	 * Index in photoList of the photo currently uploading. It advances after each successful
	 * upload.
	 */
	int current_image_index = 0;
	/**
	 * 上传图片
	 * 
	 * @param imagefile
	 */
	private void uploadImage(String imagefile) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("source", "2");
		params.addBodyParameter("token", CiSharedPreferences.gettoken(getApplicationContext()));
		params.addBodyParameter("userfile", Utils.scaleImage(imagefile));

		HttpUtils httpUtils = new HttpUtils();

		httpUtils.send(HttpRequest.HttpMethod.POST, Constants.FILE_UPLOAD, params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						CIToast.makeText(MaintanceAddActivity.this, getString(R.string.request_fail), Toast.LENGTH_SHORT);
						ProgressBar_util.stopProgressDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String backString = arg0.result;
						System.out.println("FILE_UPLOAD:" + backString);
						if(Utils.StringIsNull(backString)){
							CIToast.makeText(MaintanceAddActivity.this, getString(R.string.request_null), Toast.LENGTH_SHORT);
							ProgressBar_util.stopProgressDialog();
						}else{
							try {
								JSONObject object = new JSONObject(backString);
								int code = object.getInt("code");
								if(code == 0){
									String attachment_id = object.getString("attachment_id");
									file_ids.append(attachment_id + ",");
									current_image_index++;
									// The loop stops before the placeholder at size() - 1. For
									// example, with size 3, uploads run for indexes 0 and 1. When
									// the index reaches 2, the form is submitted.
									if(current_image_index < (photoList.size()-1)){//判断剩余的图片数量,如果还有图片没有上传则继续上传图片
										uploadImage(photoList.get(current_image_index));
									}else{
										submitMaintence();
									}
								}else{
									CIToast.makeText(
											MaintanceAddActivity.this,
											Utils.getcontentByCode(
													MaintanceAddActivity.this, code), Toast.LENGTH_SHORT);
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

	/**
	 * Taps on the grid open the camera or gallery choice only while fewer than three real photos
	 * exist and the adapter returns null for the tapped position.
	 */
	AdapterView.OnItemClickListener mOnPhotoClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
								final int position, long id) {
			totalphotos = photoList.size();
			// Four entries means three photos plus the placeholder, which is the limit.
			if (totalphotos >= 4 ) {
				CIToast.makeText(getApplicationContext(), "最多选择三张图片", Toast.LENGTH_SHORT);
			} else {
				if (adapter.getItem(position) == null) {

					photoDialog = new ListItemDialog(MaintanceAddActivity.this);
					photoDialog.setNoTitle();
					final String[] photoitemsStrings = { "拍照", "从手机相册选择" };
					photoDialog
							.setItems(photoitemsStrings,
									new AdapterView.OnItemClickListener() {
										@Override
										public void onItemClick(
												AdapterView<?> arg0, View v,
												int arg2, long arg3) {
											((TextView) v).setTextColor(getResources()
													.getColor(
															R.color.title_color));
											photoDialog.dismiss();
											if (arg2 == 0) {
												// Rechecks the same position before launching the
												// camera with request code 0. The gallery branch
												// uses code 1 and passes the current count.
												if (adapter.getItem(position) == null) {
													Intent intent = new Intent(
															MediaStore.ACTION_IMAGE_CAPTURE);
													startActivityForResult(
															intent, 0);
												}
											} else {
												Intent intent = new Intent(
														MaintanceAddActivity.this,
														ImgFileListActivity.class);
												// totalphotos includes the placeholder entry.
												intent.putExtra("totalphotos",
														totalphotos);
												startActivityForResult(intent,
														1);
											}
										}
									});
					photoDialog.show();

				}
			}
		}

	};

	/**
	 * 选择预约时间
	 */
	private DateTimePicker mDateTimePicker;
	/**
	 * Builds the picker once and reuses it, so later openings keep the last chosen values.
	 */
	private void showTimeDialog() {
		if (mDateTimePicker == null) {
			mDateTimePicker = new DateTimePicker(this,
					new DateTimePicker.OnPositiveButtonClickListener() {

						@Override
						public void onStartDatePositiveClick(DatePicker view,
								TimePicker timeview) {
							int year = view.getYear();
							// DatePicker months run from 0 to 11, while date4j expects 1 to 12, so
							// 1 is added.
							int month = view.getMonth() + 1;
							int day = view.getDayOfMonth();
							int hour = timeview.getCurrentHour();
							int min = timeview.getCurrentMinute();
							DateTime dt = new DateTime(year, month, day,
									hour, min, 0, 0);
							// In date4j, "hh" is the 24-hour hour, so 14:05 is shown as "14:05".
							// This text is sent as the appointment.
							String selectTime = dt.format("YYYY-MM-DD hh:mm",
									Locale.getDefault());
							maintence_time_tv.setText(selectTime);

						}

					}, true);
		}

		mDateTimePicker.show();
	}

	/**
	 * 判断是否退出页面.
	 */
	private void isBack() {
		final TextDialog infoDialog = new TextDialog(this, R.style.CustomDialog,
				" ", "确定返回？", false, true);
		infoDialog.setTitle("");
		infoDialog.setCancelable(true);
		infoDialog.setSureButtonListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				infoDialog.dismiss();
				MaintanceAddActivity.this.finish();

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
		return false;
	}

	private void initTitle() {
		super.initDefaultTitle();
		btn_title_left.setVisibility(View.VISIBLE);
		btn_title_left.setBackgroundResource(R.drawable.top_but_back);
		btn_title_left_txt.setVisibility(View.GONE);
		btn_title_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The title back button finishes the activity at once, without the confirmation
				// that the back key shows.
				finish();
			}
		});
		txt_title.setText("维修");
		btn_title_right.setVisibility(View.INVISIBLE);
		btn_title_right.setBackground(null);
		btn_title_right_txt.setVisibility(View.VISIBLE);
		btn_title_right_txt.setText("记录");
		btn_title_right_txt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MaintanceAddActivity.this,
						MaintanceListActivity.class);
				// Opens the record list with RESET_DATA, so an OK result on return clears the
				// form.
				startActivityForResult(intent, RESET_DATA);
			}
		});
	}

}
