/*
 * Shows a visitor account's profile screen with the avatar, the stored mobile number and entries
 * to the password and mobile-number screens. Tapping the avatar opens a two-item dialog that
 * starts the camera (request code 0) or the gallery picker (request code 1). onActivityResult
 * writes the returned bitmap as a JPEG to one fixed file and calls uploadImage, which posts that
 * file and, on code 0, passes the returned attachment_id to updateAvatar. updateAvatar saves the
 * server's avatar path in CiSharedPreferences, shows the bitmap still held in the shared field and
 * sets Ischange.
 */
package com.selnetor.logistics.my.visitor;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.androidwidgetlibrary.dialog.ProgressBar_util;
import com.selnetor.logistics.R;
import com.selnetor.logistics.main.BaseActivity;
import com.selnetor.logistics.model.ImageBean;
import com.selnetor.logistics.my.owner.ChangePasswordActivity;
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
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyDetailForVisitorActivity extends BaseActivity implements OnClickListener{

	CircleImageView my_detail_for_visitor_icon_iv;

	TextView my_detail_visitor_score_tv,my_detail_visitor_tel_tv;
	RelativeLayout my_detail_visitor_tochangepsw_rl,my_detail_visitor_tel_rl;
	
	/**
	 * Rebuilt on every avatar tap and dismissed inside its own item listener.
	 */
	ListItemDialog listDialog;
	/**
	 * Set in onActivityResult and read later by updateAvatar's callback, so the image shown after
	 * a successful update is the last one picked.
	 */
	Bitmap bitmap;
	/**
	 * Fixed file name, so each camera or gallery pick overwrites the previous local copy.
	 */
	String imagenameString = "icon.jpg";
	String imagePath;
	
	/**
	 * Static, so it is shared by every instance; initView resets it and updateAvatar sets it only
	 * after the server accepts the new avatar.
	 */
	public static boolean Ischange = false;
	public static List<Activity> activities = new ArrayList<Activity>();

	ImageBean imageBean;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Custom title features must be requested before setContentView, or Android throws at this
		// call.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_my_detail_for_visitor);
		super.setDefaultTitle();
		initTitle();
		initView();
	}

	@SuppressWarnings("deprecation")
	private void initView() {

		// Reset on each creation so the flag reports only changes made while this screen instance
		// was open.
		Ischange = false;
		
		my_detail_for_visitor_icon_iv = (CircleImageView)findViewById(R.id.my_detail_for_visitor_icon_iv);
		my_detail_visitor_score_tv = (TextView)findViewById(R.id.my_detail_visitor_score_tv);
		my_detail_visitor_tel_tv = (TextView)findViewById(R.id.my_detail_visitor_tel_tv);
		
		my_detail_visitor_tochangepsw_rl = (RelativeLayout)findViewById(R.id.my_detail_visitor_tochangepsw_rl);
		my_detail_visitor_tel_rl = (RelativeLayout)findViewById(R.id.my_detail_visitor_tel_rl);
		
		my_detail_for_visitor_icon_iv.setOnClickListener(this);
		
		my_detail_visitor_tochangepsw_rl.setOnClickListener(this);
		my_detail_visitor_tel_rl.setOnClickListener(this);
		
		// Read once here and again in onResume, so a number changed on the mobile-change screen
		// shows on return.
		my_detail_visitor_tel_tv.setText(CiSharedPreferences.getmobile(getApplicationContext()));
		
		//显示图片的配置
		ImageLoader imageLoader=ImageLoader.getInstance();
		// Initializes the shared loader singleton with a default configuration before displaying.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		// admin01 is the placeholder for an empty URI, during loading and on failure. RGB_565
		// stores 2 bytes per pixel instead of 4.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.admin01)
		.showImageOnLoading(R.drawable.admin01)
		.showImageOnFail(R.drawable.admin01)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		// The regex "\\\\" matches one literal backslash, and every one is removed. A stored value
		// of "\/up\/a.jpg" becomes "/up/a.jpg" before it is appended to the image server address.
		imageLoader.displayImage(Constants.getIMageSERVERADDRESS()+CiSharedPreferences.getavatar(this).replaceAll("\\\\", ""), my_detail_for_visitor_icon_iv, options);
	}


	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.my_detail_for_visitor_icon_iv:
			listDialog = new ListItemDialog(MyDetailForVisitorActivity.this);
			listDialog.setNoTitle();
			// Item order fixes the positions: 0 opens the camera and 1 the gallery, matching the
			// request codes checked in onActivityResult.
			String[] items=new String[]{"拍照","从手机相册选择"};
			listDialog.setItems(items, new OnItemClickListener() {
				public void onItemClick(AdapterView<?> adapterView, View view,
						int position, long id) {
					// Casts the row to TextView, so the dialog's rows must be TextViews.
					TextView textView=(TextView) view;
					textView.setTextColor(getResources().getColor(R.color.title_color));
					listDialog.dismiss();
					switch ( position) {
					case 0:
						//调用系统相机
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						startActivityForResult(intent, 0);
						break;
					case 1:
						//调用相册
						Intent intent1 = new Intent(Intent.ACTION_PICK, null);
						intent1.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
						startActivityForResult(intent1, 1);
						break;
					default:
						break;
					}
				}
			});
			listDialog.show();
			break;
		case R.id.my_detail_visitor_tochangepsw_rl:
			Intent intent2 = new Intent(this,ChangePasswordActivity.class);
			startActivity(intent2);
			break;
		case R.id.my_detail_visitor_tel_rl:
			Intent intent3 = new Intent(this,ChangeMobileOldInputCodeActivity.class);
			startActivity(intent3);
			break;
		default:
			break;
		}
		
	}
	

	@SuppressWarnings("static-access")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored and the avatar stays unchanged.
		if (resultCode == this.RESULT_OK){
			switch(requestCode){
			case 0: {
				bitmap = (Bitmap) data.getExtras().get("data");
				FileOutputStream out = null;//创建FileOutputStream对象
				// The output path is plain string concatenation, so it lands inside this directory
				// only when Constants.fileName ends with a separator.
				File dir = new File(Constants.fileName);
				dir.mkdirs();
				try {
		        	out = new FileOutputStream(Constants.fileName+imagenameString);
		        	bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		        	// Reached only when the file opened; a FileNotFoundException skips the upload.
		        	uploadImage();
		        } catch(FileNotFoundException e) {
		        	e.printStackTrace();
		        } finally {
		        	if (out != null) {
		        		try {
		        			out.flush();
		        			out.close();
		        		} catch(IOException e) {
		        			e.printStackTrace();
		        		}
		        	}
		        }
				break;
			}
			case 1:
				Uri selectedImage = data.getData();
				if( selectedImage != null ){  
					// Queries the MediaStore DATA column to turn the content Uri into a filesystem
					// path for BitmapFactory.
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					Cursor cursor = this.getContentResolver().query(selectedImage,
							filePathColumn, null, null, null);
					cursor.moveToFirst();
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					imagePath = cursor.getString(columnIndex);
					BitmapFactory.Options options = new BitmapFactory.Options();
					// The decoder rounds the sample size down to a power of two, so 5 acts as 4: a
					// 4000x3000 photo decodes to about 1000x750.
					options.inSampleSize = 5;
					bitmap = BitmapFactory.decodeFile(imagePath,options);
					if (bitmap == null) {// 选中的图片没有可读的文件，头像不变
						CIToast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT);
						// Leaves the switch without writing the file or uploading, so the previous
						// icon.jpg on disk is untouched.
						break;
					}
					FileOutputStream out = null;//创建FileOutputStream对象
					File dir = new File(Constants.fileName);
					dir.mkdirs();
					try {
		            	// Same path as the camera branch, so uploadImage always reads whichever
		            	// source was used last.
		            	out = new FileOutputStream(Constants.fileName+imagenameString);
		            	bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		            	uploadImage();
		            } catch(FileNotFoundException e) {
		            	e.printStackTrace();
		            } finally {
		            	if (out != null) {
		            		try {
		            			out.flush();
		            			out.close();
		            		} catch(IOException e) {
		            			e.printStackTrace();
		            		}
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
	 * Avatar change takes two requests: this one uploads the file and gets an attachment_id, then
	 * updateAvatar binds that id to the account. "source" and "use_for" are sent as fixed
	 * values.
	 */
	private void uploadImage() {
		
        RequestParams params = new RequestParams();
        params.addBodyParameter("source", "2");  
        params.addBodyParameter("use_for", "13");
        params.addBodyParameter("token", CiSharedPreferences.gettoken(getApplicationContext()));
        // Sends the file that onActivityResult just wrote at the same fixed path.
        params.addBodyParameter("userfile", new File(Constants.fileName+imagenameString));  
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpMethod.POST, Constants.FILE_UPLOAD,params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
			String content = responseInfo.result;
			System.out.println("FILE_UPLOAD:"+content);
				// An empty body shows request_null; the progress dialog is still stopped below.
				if (Utils.StringIsNull(content)) {
					CIToast.makeText(MyDetailForVisitorActivity.this,MyDetailForVisitorActivity.this.getString(R.string.request_null),Toast.LENGTH_SHORT);
				} else {
					try {
						JSONObject result = new JSONObject(content);
						// Code 0 means success; any other code is turned into a message by
						// Utils.getcontentByCode.
						if (result.getInt("code") == 0) {
							String attachment_id = result.getString("attachment_id");
							updateAvatar(attachment_id);
						} else {
							CIToast.makeText(MyDetailForVisitorActivity.this,Utils.getcontentByCode(MyDetailForVisitorActivity.this, result.getInt("code")),Toast.LENGTH_SHORT);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Runs after both branches and after a JSON parse error, because the catch falls
				// through to here.
				ProgressBar_util.stopProgressDialog();
			}
			@Override
			public void onFailure(HttpException error, String resultstr) {
				CIToast.makeText(MyDetailForVisitorActivity.this,MyDetailForVisitorActivity.this.getString(R.string.request_fail),Toast.LENGTH_SHORT);
				ProgressBar_util.stopProgressDialog();
			}
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
				ProgressBar_util.startProgressDialog(MyDetailForVisitorActivity.this, "上传中...");
			}
        });
	}
	
	/**
	 * Second step of the avatar change: binds the uploaded attachment to the account by sending it
	 * as image_id.
	 */
	private void updateAvatar(String attachment_id) {
		RequestParams params = new RequestParams();
			params.addBodyParameter("source", "2");
			params.addBodyParameter("token", CiSharedPreferences.gettoken(getApplicationContext()));
			params.addBodyParameter("image_id", attachment_id);
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.send(HttpMethod.POST, Constants.UPDATE_AVATAR, params, new RequestCallBack<String>() {
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String content = responseInfo.result;
					System.out.println("UPDATE_AVATAR:"+content);
					if (Utils.StringIsNull(content)) {
						CIToast.makeText(MyDetailForVisitorActivity.this,MyDetailForVisitorActivity.this.getString(R.string.request_null),Toast.LENGTH_SHORT);
					} else {
						try {
							JSONObject result = new JSONObject(content);
							if (result.getInt("code") == 0) {
								// Saves the server's avatar path, which initView loads on the next
								// creation. The view shows the local bitmap instead of downloading
								// the image again.
								String avatar = result.getString("avatar");
								CiSharedPreferences.setavatar(getApplicationContext(), avatar);
								my_detail_for_visitor_icon_iv.setImageBitmap(bitmap);
								// Set only on a code 0 reply; on a failed request or an error code
								// the flag stays false.
								Ischange = true;
							} else {
								CIToast.makeText(MyDetailForVisitorActivity.this,Utils.getcontentByCode(MyDetailForVisitorActivity.this, result.getInt("code")),Toast.LENGTH_SHORT);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				@Override
				public void onFailure(HttpException error, String arg1) {
					CIToast.makeText(MyDetailForVisitorActivity.this,MyDetailForVisitorActivity.this.getString(R.string.request_fail),Toast.LENGTH_SHORT);
				}
			});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-reads the mobile number on each return to the screen.
		my_detail_visitor_tel_tv.setText(CiSharedPreferences.getmobile(getApplicationContext()));
	}
	
	/**
	 * The left button closes the screen, and both right-side title controls are hidden.
	 */
	private void initTitle() {
		super.initDefaultTitle();
		btn_title_left.setVisibility(View.VISIBLE);
		btn_title_left.setBackgroundResource(R.drawable.top_but_back);
		btn_title_left_txt.setVisibility(View.GONE);
		btn_title_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		txt_title.setText("账户信息");
		btn_title_right.setVisibility(View.INVISIBLE);
		btn_title_right_txt.setVisibility(View.GONE);
	}


}
