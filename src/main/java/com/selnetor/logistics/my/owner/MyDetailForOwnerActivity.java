/*
 * Shows the signed-in owner's account details, all read from CiSharedPreferences, and lets the
 * owner replace the avatar. Tapping the avatar opens a two-item dialog that starts either the
 * camera or the image picker. onActivityResult writes the returned bitmap as a JPEG to a fixed
 * path and calls uploadImage, which posts that file and, on success, passes the returned
 * attachment id to updateAvatar. The bitmap field carries the chosen image through to the final
 * success callback, where it becomes the displayed avatar. The static Ischange flag is reset to
 * false when the view is built and set to true when the server accepts a new avatar.
 */
package com.selnetor.logistics.my.owner;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.androidwidgetlibrary.dialog.ProgressBar_util;
import com.selnetor.logistics.R;
import com.selnetor.logistics.main.BaseActivity;
import com.selnetor.logistics.model.ImageBean;
import com.selnetor.logistics.util.CiSharedPreferences;
import com.selnetor.logistics.util.Constants;
import com.selnetor.logistics.util.Utils;
import com.selnetor.logistics.view.CIToast;
import com.selnetor.logistics.view.CircleImageView;
import com.selnetor.logistics.view.ListItemDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MyDetailForOwnerActivity extends BaseActivity {
	/**
	 * Public and static, so it is shared across instances and outlives this one; initView resets
	 * it and only updateAvatar's success branch sets it.
	 */
	public static boolean Ischange = false;
	CircleImageView my_detail_icon_iv;
	TextView my_detail_score_tv, my_detail_name_tv, my_detail_tel_tv,
			my_detail_sex_tv, my_detail_birth_tv, my_detail_community_tv,
			my_detail_build_tv;
	RelativeLayout my_detail_tochangepsw_rl;
	ListItemDialog listDialog;
	/**
	 * Holds the last image taken or picked, so updateAvatar can show it without reloading it from
	 * the server.
	 */
	Bitmap bitmap;
	String imagePath;
	/**
	 * Appended to Constants.fileName; onActivityResult writes the JPEG to this path and
	 * uploadImage reads the same path, so both must stay in step.
	 */
	String imagenameString = "icon.jpg";
	ImageBean imageBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been added.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_my_detail_for_owner);
		super.setDefaultTitle();
		initTitle();
		initView();
	}

	private void initView() {
		Ischange = false;
		my_detail_icon_iv = (CircleImageView) findViewById(R.id.my_detail_icon_iv);
		my_detail_score_tv = (TextView) findViewById(R.id.my_detail_score_tv);
		my_detail_name_tv = (TextView) findViewById(R.id.my_detail_name_tv);
		my_detail_tel_tv = (TextView) findViewById(R.id.my_detail_tel_tv);
		my_detail_sex_tv = (TextView) findViewById(R.id.my_detail_sex_tv);
		my_detail_birth_tv = (TextView) findViewById(R.id.my_detail_birth_tv);
		my_detail_community_tv = (TextView) findViewById(R.id.my_detail_community_tv);
		my_detail_build_tv = (TextView) findViewById(R.id.my_detail_build_tv);
		my_detail_tochangepsw_rl = (RelativeLayout) findViewById(R.id.my_detail_tochangepsw_rl);
		ImageLoader imageLoader = ImageLoader.getInstance();
		// Configures the shared loader with defaults before the display call below uses it.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		// The same placeholder drawable is shown while loading, on failure and for an empty URI,
		// and RGB_565 halves memory per pixel compared with ARGB_8888.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.admin01)
				.showImageOnLoading(R.drawable.admin01)
				.showImageOnFail(R.drawable.admin01).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		// The regex matches a single backslash, so a stored path such as a\/b.jpg becomes a/b.jpg
		// before it is appended to the image server address.
		imageLoader.displayImage(Constants.getIMageSERVERADDRESS()+CiSharedPreferences.getavatar(this).replaceAll("\\\\", ""),
				my_detail_icon_iv, options);
		my_detail_score_tv.setText(CiSharedPreferences
				.getuser_point(getApplicationContext()));
		my_detail_name_tv.setText(CiSharedPreferences
				.getuser_name(getApplicationContext()));
		my_detail_sex_tv.setText(CiSharedPreferences
				.getGender(getApplicationContext()));
		my_detail_tel_tv.setText(CiSharedPreferences
				.getmobile(getApplicationContext()));
		// The stored birthday is a count of seconds held as text, so it is scaled to milliseconds;
		// 86400 becomes 86400000. A non-numeric value would make parseLong throw
		// NumberFormatException.
		if (!Utils.StringIsNull(CiSharedPreferences
				.getbirthday(getApplicationContext()))) {
			String time = Utils.DateFormat(new Date(Long
					.parseLong(CiSharedPreferences
							.getbirthday(getApplicationContext())) * 1000));
			// Keeps all but the last 9 characters of the formatted date, so a 19-character result
			// keeps its first 10.
			my_detail_birth_tv.setText(time.subSequence(0, time.length() - 9));
		} else {
			my_detail_birth_tv.setText("");
		}
		my_detail_community_tv.setText(CiSharedPreferences
				.getcom_name(getApplicationContext()));
		// Joins building, unit and room with fixed labels, so building 3, unit 2 and room 501 give
		// 3幢2单元501; a null value is printed as the text null.
		my_detail_build_tv.setText(CiSharedPreferences
				.getbuilding(getApplicationContext())
				+ "幢"
				+ CiSharedPreferences.getunit(getApplicationContext())
				+ "单元"
				+ CiSharedPreferences.getroom_no(getApplicationContext()));
		my_detail_tochangepsw_rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(MyDetailForOwnerActivity.this,
						ChangePasswordActivity.class);
				startActivity(i);
			}
		});
		my_detail_icon_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new dialog is built on each tap and kept in a field so the item listener can
				// dismiss it.
				listDialog = new ListItemDialog(MyDetailForOwnerActivity.this);
				listDialog.setNoTitle();
				String[] items = { "拍照", "从手机相册选择" };

				listDialog.setItems(items,
						new AdapterView.OnItemClickListener() {
							@SuppressWarnings("deprecation")
							@Override
							public void onItemClick(AdapterView<?> arg0,
									View arg1, int arg2, long arg3) {

								TextView Tv = (TextView) arg1;
								Tv.setTextColor(getResources().getColor(
										R.color.title_color));
								listDialog.dismiss();
								// Item index 0 starts the camera with request code 0, and any
								// other index opens the gallery picker with request code 1; these
								// codes match the cases in onActivityResult.
								switch (arg2) {
								case 0:
									Intent intent = new Intent(
											MediaStore.ACTION_IMAGE_CAPTURE);
									startActivityForResult(intent, 0);
									break;
								default:
									Intent i = new Intent(Intent.ACTION_PICK,
											null);
									i.setDataAndType(
											MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
											"image/*");
									startActivityForResult(i, 1);
									break;
								}
							}
						});
				listDialog.show();

			}

		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Cancelled or failed picks leave everything unchanged.
		if (resultCode == RESULT_OK) {
			FileOutputStream fos = null;
			switch (requestCode) {
			case 0:
				// With no output URI given, the camera returns only a thumbnail bitmap in the data
				// extra.
				bitmap = (Bitmap) intent.getExtras().get("data");
				File file = new File(Constants.fileName);
				// Creates the directory named by Constants.fileName, which the output path below
				// extends with imagenameString.
				file.mkdirs();
				try {
					fos = new FileOutputStream(Constants.fileName
							+ imagenameString);
					// Quality 100 is the highest JPEG quality setting, so the thumbnail is saved
					// with the least loss.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					uploadImage();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} finally {
					try {
						if (fos != null) {
							fos.flush();
							fos.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				break;
			case 1:
				Uri uri = intent.getData();// 此处的可用getData()
				if (uri != null) {
					String[] proj = { MediaStore.Images.Media.DATA };

					// 好像是android多媒体数据库的封装接口，具体的看Android文档
					Cursor cursor = getContentResolver().query(uri, proj, null,
							null, null);

					// 按我个人理解 这个是获得用户选择的图片的索引值
					int column_index = cursor
							.getColumnIndex(MediaStore.Images.Media.DATA);
					// 将光标移至开头 ，这个很重要，不小心很容易引起越界
					cursor.moveToFirst();
					// 最后根据索引值获取图片路径
					imagePath = cursor.getString(column_index);
					// The decoder rounds inSampleSize down to a power of two, here 4, so a
					// 4000x3000 image decodes at 1000x750.
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = 5;
					bitmap = BitmapFactory.decodeFile(imagePath, options);
					if (bitmap == null) {// 选中的图片没有可读的文件，头像不变
						CIToast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT);
						break;
					}
					// Uses the same write-then-upload sequence as the camera case, this time with
					// the decoded gallery image.
					new File(Constants.fileName).mkdirs();
					try {
						fos = new FileOutputStream(Constants.fileName
								+ imagenameString);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
								fos);
						uploadImage();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} finally {
						try {
							if (fos != null) {
								fos.flush();
								fos.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * First step of two. The file upload returns an attachment_id, and updateAvatar then binds
	 * that id as the avatar. The progress dialog opened here stays up across both requests and is
	 * closed on every exit path.
	 */
	private void uploadImage() {
		ProgressBar_util.startProgressDialog(this, "上传中...");
		RequestParams params = new RequestParams();
		// These fixed form values are sent unchanged with every upload, together with the session
		// token and the file part.
		params.addBodyParameter("source", "2");
		params.addBodyParameter("use_for", "13");
		params.addBodyParameter("token", CiSharedPreferences.gettoken(getApplicationContext()));
		// Sends the JPEG that onActivityResult has just written, so that file must already exist
		// at this path.
		params.addBodyParameter("userfile", new File(Constants.fileName
				+ imagenameString));
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, Constants.FILE_UPLOAD, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						CIToast.makeText(MyDetailForOwnerActivity.this,
								getString(R.string.request_fail),
								Toast.LENGTH_SHORT);
						ProgressBar_util.stopProgressDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String json = arg0.result;
						System.out.println("FILE_UPLOAD:" + json);
						// An empty body is reported as a null response and ends the flow here.
						if (Utils.StringIsNull(json)) {
							CIToast.makeText(MyDetailForOwnerActivity.this,
									getString(R.string.request_null),
									Toast.LENGTH_SHORT);
							ProgressBar_util.stopProgressDialog();
						} else {
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(json);
								int code = jsonObject.getInt("code");
								// Only code 0 passes on to updateAvatar and leaves the dialog
								// open. Any other code closes the dialog and shows the message
								// that Utils.getcontentByCode maps from that code.
								if (code == 0) {
									String id = jsonObject
											.getString("attachment_id");
									updateAvatar(id);
								} else {
									ProgressBar_util.stopProgressDialog();
									CIToast.makeText(
											MyDetailForOwnerActivity.this, Utils
													.getcontentByCode(
															MyDetailForOwnerActivity.this,
															code),
											Toast.LENGTH_SHORT);
								}
							} catch (JSONException e) {
								// A malformed body or a missing key closes the dialog without any
								// toast.
								ProgressBar_util.stopProgressDialog();
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * Second request of the avatar flow: it sends the uploaded attachment id as image_id, and its
	 * callbacks close the progress dialog that uploadImage opened.
	 */
	private void updateAvatar(String attachment_id) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("source", "2");
		params.addBodyParameter("token", CiSharedPreferences.gettoken(getApplicationContext()));
		params.addBodyParameter("image_id", attachment_id);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, Constants.UPDATE_AVATAR, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						CIToast.makeText(MyDetailForOwnerActivity.this,
								getString(R.string.request_fail),
								Toast.LENGTH_SHORT);
						ProgressBar_util.stopProgressDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String json = arg0.result;
						System.out.println("UPDATE_AVATAR:" + json);
						if (Utils.StringIsNull(json)) {
							CIToast.makeText(MyDetailForOwnerActivity.this,
									getString(R.string.request_null),
									Toast.LENGTH_SHORT);
						} else {
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(json);
								int code = jsonObject.getInt("code");
								if (code == 0) {
									// The server's avatar path replaces the stored one so the next
									// initView loads it, while the view shows the locally held
									// bitmap right away.
									String imgurl = jsonObject
											.getString("avatar");
									CiSharedPreferences
											.setavatar(
													getApplicationContext(),
													imgurl);
									my_detail_icon_iv
											.setImageBitmap(bitmap);
									// Failed responses skip this line, so the flag keeps whatever
									// value it already had.
									Ischange = true;
								} else {
									CIToast.makeText(
											MyDetailForOwnerActivity.this,
											Utils.getcontentByCode(
													MyDetailForOwnerActivity.this,
													code), Toast.LENGTH_SHORT);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						// Runs after every onSuccess branch, including empty bodies and JSON
						// errors, so each success callback closes the dialog.
						ProgressBar_util.stopProgressDialog();
					}
				});
	}

	private void initTitle() {
		super.initDefaultTitle();
		// The title widgets come from BaseActivity and are configured here only after
		// initDefaultTitle has run.
		btn_title_left.setVisibility(View.VISIBLE);
		btn_title_left
				.setBackgroundResource(R.drawable.top_but_back);
		btn_title_left_txt.setVisibility(View.GONE);
		btn_title_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		txt_title.setText("账户信息");
		btn_title_right.setVisibility(View.VISIBLE);
		// Clears the background so only the text label shows on the right button.
		btn_title_right.setBackground(null);
		btn_title_right_txt.setVisibility(View.VISIBLE);
		btn_title_right_txt.setText("修改资料");
		btn_title_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 转到修改个人信息页面
				Intent i = new Intent(MyDetailForOwnerActivity.this,
						ChangeMyDetailForOwnerActivity.class);
				startActivity(i);
			}
		});
	}
}
