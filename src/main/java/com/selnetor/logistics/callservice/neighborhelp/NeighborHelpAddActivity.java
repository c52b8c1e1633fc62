/*
 * An Android screen for filing a neighbour-mediation request: it shows the community's contact
 * phone, service hours and introduction, and collects an address, a reason, a mediation time and
 * up to three photos. Photo paths are kept in photoList, with an "add" placeholder image always
 * kept last and new photos inserted at the front. On submit, the fields are checked in order, then
 * the photos are uploaded one after another, each upload's callback starting the next. Once every
 * photo is uploaded, the comma-joined attachment ids go with the form to the mediation endpoint. A
 * successful submit resets the form and opens the request list with request code 2; that code also
 * resets the photos when the list screen returns.
 */
package com.selnetor.logistics.callservice.neighborhelp;

import android.app.Activity;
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
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.selnetor.logistics.callservice.maintance.ImgFileListActivity;
import com.selnetor.logistics.callservice.maintance.MaintanceGridviewAdapter;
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
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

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
 * 邻里协调->发起协调
 */
public class NeighborHelpAddActivity extends BaseActivity implements OnClickListener {

	TextView neighbor_help_add_contact_phone_tv, neighbor_help_add_contact_phone_call_tv, neighbor_help_add_service_time_tv,
			neighbor_help_add_introduce_tv, neighbor_help_add_time_tv;
	EditText neighbor_help_add_reason_et, neighbor_help_add_addr_et;
	RelativeLayout neighbor_help_add_time_rl;
	Button neighbor_help_add_sure_bt;
	GridView neighbor_help_add_gridview_gv;
	ListItemDialog listDialog;
	/**
	 * Holds photo file paths, newest first, with the placeholder path from saveAddPoicture as the
	 * last entry; every size check in this class counts that placeholder as one entry.
	 */
	List<String> photoList = new ArrayList<String>();
	/**
	 * Snapshot of photoList.size() taken on each grid tap, including the placeholder; it is also
	 * passed to the album picker as "totalphotos".
	 */
	int totalphotos = 0;
	/**
	 * Index of the photo currently being uploaded; it is reset to 0 before each submit and
	 * advanced by each successful upload callback.
	 */
	int current_image_index = 0;
	/**
	 * Accumulates uploaded attachment ids, each followed by a comma, for example "12,34,";
	 * submitNeighborHelp removes the trailing comma before sending.
	 */
	StringBuffer file_ids = new StringBuffer();
	MaintanceGridviewAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_neighbor_help_add);
		initTitle();
		initView();
	}

	private void initView() {
		neighbor_help_add_contact_phone_tv = (TextView) findViewById(R.id.neighbor_help_add_contact_phone_tv);
		neighbor_help_add_contact_phone_call_tv = (TextView) findViewById(R.id.neighbor_help_add_contact_phone_call_tv);
		neighbor_help_add_service_time_tv = (TextView) findViewById(R.id.neighbor_help_add_service_time_tv);
		neighbor_help_add_introduce_tv = (TextView) findViewById(R.id.neighbor_help_add_introduce_tv);
		neighbor_help_add_time_tv = (TextView) findViewById(R.id.neighbor_help_add_time_tv);
		neighbor_help_add_reason_et = (EditText) findViewById(R.id.neighbor_help_add_reason_et);
		neighbor_help_add_addr_et = (EditText) findViewById(R.id.neighbor_help_add_addr_et);
		neighbor_help_add_time_rl = (RelativeLayout) findViewById(R.id.neighbor_help_add_time_rl);
		neighbor_help_add_sure_bt = (Button) findViewById(R.id.neighbor_help_add_sure_bt);
		neighbor_help_add_gridview_gv = (GridView) findViewById(R.id.neighbor_help_add_gridview_gv);

		neighbor_help_add_contact_phone_call_tv.setOnClickListener(this);
		neighbor_help_add_time_rl.setOnClickListener(this);
		neighbor_help_add_sure_bt.setOnClickListener(this);

		// The contact details are filled in only when the shared community bean exists and has a
		// non-empty phone; otherwise the three text views keep their layout defaults.
		if (null != CallServiceHomeActivity.communityInfoBean && !Utils.StringIsNull(CallServiceHomeActivity.communityInfoBean.getLinlixietiao_phone())) {
			neighbor_help_add_contact_phone_tv.setText(CallServiceHomeActivity.communityInfoBean.getLinlixietiao_phone());
			neighbor_help_add_service_time_tv.setText(CallServiceHomeActivity.communityInfoBean.getLinlixietiao_time());
			neighbor_help_add_introduce_tv.setText(CallServiceHomeActivity.communityInfoBean.getLinlixietiao_content());
		}

		// Deletes the Constants.fileName directory with its contents and recreates it empty each
		// time the screen is created.
		File file = new File(Constants.fileName);
		Utils.deleteFile(file);
		file.mkdirs();

		// 添加默认的空格子
		saveAddPoicture();
		adapter = new MaintanceGridviewAdapter(this, photoList);
		int width = this.getResources().getDisplayMetrics().widthPixels;
		// The column count is the screen width divided by the preferred image size. Each column's
		// width then shares what is left after the gaps between columns and 20dp of padding.
		// Example: width 1080px, image_size 200px gives 5 columns; with a 10px space and 20dp =
		// 60px at density 3, (1080 - 4*10 - 60) / 5 = 196px.
		int desireSize = this.getResources().getDimensionPixelOffset(R.dimen.image_size);
		int numCount = width / desireSize;
		int columnSpace = getResources().getDimensionPixelOffset(R.dimen.space_size);
		int columnWidth = (width - (numCount - 1) * columnSpace - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources()
				.getDisplayMetrics()))
				/ numCount;
		adapter.setItemSize(columnWidth);
		neighbor_help_add_gridview_gv.setAdapter(adapter);
		neighbor_help_add_gridview_gv.setOnItemClickListener(mOnPhotoClickListener);
	}

	/**
	 * Copies the bundled image_add drawable to "moren.jpg" in the external storage root and
	 * appends that path to photoList as the trailing "add" cell. When storage is not mounted, it
	 * only shows a toast and no placeholder is added. The whole resource is read in a single
	 * read() call, into a buffer sized by available().
	 */
	private void saveAddPoicture() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File path = Environment.getExternalStorageDirectory();
			File file = new File(path, "moren.jpg");
			photoList.add(file.getAbsolutePath());
			InputStream is = this.getResources().openRawResource(R.drawable.image_add);
			FileOutputStream fos;
			try {
				fos = new FileOutputStream(file);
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed results are ignored for all three request codes, so the photo list
		// is left unchanged.
		if (resultCode != Activity.RESULT_OK)
			return;
		switch (requestCode) {
		// Result of the camera intent: the thumbnail Bitmap from the "data" extra is saved as a
		// JPEG at quality 100 under Constants.mainPath, named with the current milliseconds.
		case 0:
			String sdStatus = Environment.getExternalStorageState();
			if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
				Log.v("TestFile", "SD card is not avaiable/writeable right now.");
				return;
			}
			Bundle bundle = data.getExtras();
			Bitmap bitmap = (Bitmap) bundle.get("data");

			FileOutputStream fos = null;
			try {
				String currenttimeString = System.currentTimeMillis() + "";
				// The path is inserted at index 0 and the grid is refreshed before the file is
				// written, so the placeholder stays last.
				photoList.add(0, Constants.mainPath + currenttimeString + ".jpg");
				adapter.notifyDataSetChanged();
				fos = new FileOutputStream(Constants.mainPath + currenttimeString + ".jpg");
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				if (fos != null) {
					try {
						fos.flush();
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			break;
		// Result of the album picker: each returned path is inserted at index 0, so the returned
		// order is reversed. For example, [x, y] with the placeholder P becomes [y, x, P].
		case 1:
			List<String> filelist = data.getStringArrayListExtra("filelist");
			if (null != filelist && filelist.size() > 0) {
				for (int i = 0; i < filelist.size(); i++) {
					photoList.add(0, filelist.get(i));
				}
			}
			adapter.notifyDataSetChanged();
			break;
		// Returning from the request list, opened from the title bar or after a successful submit,
		// resets the grid to the placeholder only.
		case 2:
			photoList.clear();
			saveAddPoicture();
			adapter.notifyDataSetChanged();
			break;

		default:
			break;
		}

	}

	@Override
	public void onClick(View v) {
		final String content, time, address;
		switch (v.getId()) {
		case R.id.neighbor_help_add_contact_phone_call_tv:
			// ACTION_DIAL opens the dialer with the shown phone number filled in; it does not
			// place the call itself.
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + neighbor_help_add_contact_phone_tv.getText().toString()));
			startActivity(intent);
			break;
		case R.id.neighbor_help_add_time_rl:
			// The picker is created on the first tap and reused afterwards, so its listener keeps
			// writing into the same time view.
			if (null == mDateTimePicker) {
				mDateTimePicker = new DateTimePicker(this, new DateTimePicker.OnPositiveButtonClickListener() {

					@Override
					public void onStartDatePositiveClick(DatePicker startDate, TimePicker startTime) {
						int year = startDate.getYear();
						// DatePicker months are zero-based, so 1 is added before building the
						// date4j DateTime. Seconds and nanoseconds are set to 0.
						int month = startDate.getMonth() + 1;
						int day = startDate.getDayOfMonth();
						int hour = startTime.getCurrentHour();
						int minute = startTime.getCurrentMinute();
						DateTime date = new DateTime(year, month, day, hour,
								minute, 0, 0);
						// In date4j patterns, "hh" is the 24-hour hour, so the text shows
						// year-month-day and a 24-hour time.
						String dateFormat = "YYYY-MM-DD hh:mm";
						String formatDate = date.format(dateFormat, Locale.getDefault());
						neighbor_help_add_time_tv.setText(formatDate);
					}
				}, true);
			}
			mDateTimePicker.show();
			break;
		case R.id.neighbor_help_add_sure_bt:
			content = neighbor_help_add_reason_et.getText().toString();
			time = neighbor_help_add_time_tv.getText().toString();
			address = neighbor_help_add_addr_et.getText().toString();
			
			// Fields are checked in this order: address, reason, time, then photo count. Only the
			// first failing check shows a toast.
			if (Utils.StringIsNull(address)) {
				CIToast.makeText(getApplicationContext(), "地址不能为空", Toast.LENGTH_SHORT);
				return;
			}
			if (Utils.StringIsNull(content)) {
				CIToast.makeText(getApplicationContext(), "原因不能为空", Toast.LENGTH_SHORT);
				return;
			}
			if (Utils.StringIsNull(time)) {
				CIToast.makeText(getApplicationContext(), "协调时间不能为空", Toast.LENGTH_SHORT);
				return;
			}
			// A size above 4 means more than three photos plus the placeholder. This check also
			// catches album picks that pushed the list past the limit enforced on grid taps.
			if (photoList.size() > 4) {
				CIToast.makeText(NeighborHelpAddActivity.this, getString(R.string.upload_not_more_three), Toast.LENGTH_SHORT);
				return;
			}
			// The upload state is reset before a new chain starts. A size of exactly 1 means the
			// list holds only the placeholder, so the request is sent with no photos.
			current_image_index = 0;
			file_ids = new StringBuffer();
			ProgressBar_util.startProgressDialog(this, getString(R.string.submitting));
			if (photoList.size() > 1)
				uploadImage(photoList.get(current_image_index));
			else
				submitNeighborHelp();
			break;

		default:
			break;
		}
	}

	/**
	 * Sends one photo as a multipart POST to the upload endpoint. On success it stores the
	 * returned attachment_id and recursively uploads the next non-placeholder entry. Example: [a,
	 * b, P] uploads a (index 0), then b (index 1 < 2); at index 2 the chain calls
	 * submitNeighborHelp. Any failure stops the progress dialog and ends the chain without
	 * submitting.
	 */
	private void uploadImage(String imagefile) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("source", "2");
		params.addBodyParameter("use_for", "6");
		params.addBodyParameter("token", CiSharedPreferences.gettoken(getApplicationContext()));
		params.addBodyParameter("userfile", new File(imagefile));
		HttpUtils http = new HttpUtils();
		http.send(HttpMethod.POST, Constants.FILE_UPLOAD, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				CIToast.makeText(NeighborHelpAddActivity.this, getString(R.string.request_fail), Toast.LENGTH_SHORT);
				ProgressBar_util.stopProgressDialog();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String resultString = responseInfo.result;
				System.out.println("FILE_UPLOAD:" + resultString);
				if (Utils.StringIsNull(resultString)) {
					CIToast.makeText(NeighborHelpAddActivity.this, getString(R.string.request_null), Toast.LENGTH_SHORT);
					ProgressBar_util.stopProgressDialog();
					return;
				}
				try {
					JSONObject json = new JSONObject(resultString);

					// A code of 0 means success. Any other code is turned into a message by
					// Utils.getcontentByCode.
					int code = json.getInt("code");
					if (code == 0) {
						String attachment_id = json.getString("attachment_id");
						file_ids.append(attachment_id + ",");
						current_image_index++;
						if (current_image_index < photoList.size() - 1)
							uploadImage(photoList.get(current_image_index));
						else
							submitNeighborHelp();
					} else {
						CIToast.makeText(NeighborHelpAddActivity.this, Utils.getcontentByCode(NeighborHelpAddActivity.this, code),
								Toast.LENGTH_SHORT);
						ProgressBar_util.stopProgressDialog();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ProgressBar_util.stopProgressDialog();
				}
			}

		});
	}

	/**
	 * 提交协调
	 */
	private void submitNeighborHelp() {
		// Sends the form values as they are in the views at this moment, not the values captured
		// when submit was pressed.
		RequestParams params = new RequestParams();
		params.addBodyParameter("source", "2");
		params.addBodyParameter("token", CiSharedPreferences.gettoken(getApplicationContext()));
		params.addBodyParameter("description", neighbor_help_add_reason_et.getText().toString());
		params.addBodyParameter("mediation_time", neighbor_help_add_time_tv.getText().toString());
		params.addBodyParameter("address", neighbor_help_add_addr_et.getText().toString());

		String file_id = file_ids.toString();
		// image_id is sent only when at least one upload succeeded; the substring removes the
		// trailing comma.
		if (file_id.length() > 0)
			params.addBodyParameter("image_id", file_id.substring(0, file_id.length() - 1));

		HttpUtils http = new HttpUtils();
		http.send(HttpMethod.POST, Constants.APPLY_XIETIAO, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				CIToast.makeText(NeighborHelpAddActivity.this, getString(R.string.request_fail), Toast.LENGTH_SHORT);
				ProgressBar_util.stopProgressDialog();
				file_ids = new StringBuffer();
				System.out.println("APPLY_XIETIAO onFailure:" + msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String resultString = responseInfo.result;
				System.out.println("APPLY_XIETIAO:" + resultString);
				if (Utils.StringIsNull(resultString)) {
					CIToast.makeText(NeighborHelpAddActivity.this, getString(R.string.request_null), Toast.LENGTH_SHORT);
				} else {
					try {
						JSONObject json = new JSONObject(resultString);
						int code = json.getInt("code");
						// On success the form and photos are cleared and the list screen is opened
						// with request code 2. Its RESULT_OK return resets photoList again through
						// onActivityResult.
						if (code == 0) {
							CIToast.makeText(NeighborHelpAddActivity.this, getString(R.string.help_succ), Toast.LENGTH_SHORT);
							neighbor_help_add_reason_et.setText("");
							neighbor_help_add_addr_et.setText("");
							neighbor_help_add_time_tv.setText("");
							file_ids = new StringBuffer();
							photoList.clear();
							saveAddPoicture();
							adapter.notifyDataSetChanged();
							Intent intent = new Intent(NeighborHelpAddActivity.this, NeighborListActivity.class);
							startActivityForResult(intent, 2);

						} else {
							CIToast.makeText(NeighborHelpAddActivity.this, Utils.getcontentByCode(NeighborHelpAddActivity.this, code), Toast.LENGTH_SHORT);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// The progress dialog is stopped on every onSuccess path, including empty
				// responses and JSON errors.
				ProgressBar_util.stopProgressDialog();
			}

		});
	}

	/**
	 * 点击留言照片
	 */
	OnItemClickListener mOnPhotoClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
			// The limit counts the placeholder, so 4 entries means three photos are already chosen
			// and further taps only show a toast.
			totalphotos = photoList.size();
			if (totalphotos >= 4) {
				CIToast.makeText(getApplicationContext(), "最多选择三张图片", Toast.LENGTH_SHORT);
			} else if (adapter.getItem(position) == null) {
				listDialog = new ListItemDialog(NeighborHelpAddActivity.this);
				listDialog.setNoTitle();
				String[] items = new String[] { "拍照", "从手机相册选择" };
				listDialog.setItems(items, new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int listItemPosition, long id) {
						TextView v = (TextView) view;
						v.setTextColor(NeighborHelpAddActivity.this.getResources().getColor(R.color.title_color));
						listDialog.dismiss();
						if (listItemPosition == 0) {
							// Position is re-checked against the adapter after the dialog closes,
							// before the camera starts with request code 0.
							if (adapter.getItem(position) == null) {
								Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								startActivityForResult(intent, 0);
							}
						} else {
							Intent intent = new Intent(NeighborHelpAddActivity.this, ImgFileListActivity.class);
							// The picker gets the current count, placeholder included, and its
							// result comes back under request code 1.
							intent.putExtra("totalphotos", totalphotos);
							startActivityForResult(intent, 1);
						}
					}
				});
				listDialog.show();
			}

		}
	};
	/**
	 * Created lazily by the time-row click and kept for the life of the activity.
	 */
	private DateTimePicker mDateTimePicker;

	/**
	 * Asks for confirmation before leaving. Only the confirm button finishes the activity; cancel
	 * just closes the dialog.
	 */
	private void isBack() {
		final TextDialog infoDialog = new TextDialog(this, R.style.CustomDialog, " ", "确定返回？", false, true);
		infoDialog.setTitle("");
		infoDialog.setCancelable(true);
		infoDialog.setSureButtonListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				infoDialog.dismiss();
				NeighborHelpAddActivity.this.finish();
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

	/**
	 * Relies on BaseActivity's initDefaultTitle to create the title views used here. The left
	 * button leaves through the confirmation dialog, and the right "记录" text opens the request
	 * list with request code 2.
	 */
	private void initTitle() {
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
		txt_title.setText("邻里协调");

		btn_title_right.setVisibility(View.VISIBLE);
		btn_title_right.setBackground(null);
		btn_title_right_txt.setVisibility(View.VISIBLE);
		btn_title_right_txt.setText("记录");
		btn_title_right_txt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NeighborHelpAddActivity.this, NeighborListActivity.class);
				startActivityForResult(intent, 2);
			}
		});
	}
}
