/*
 * Lets the user pick a limited number of local images and returns their paths to the caller.
 * onCreate computes the remaining quota, then a background thread walks external storage, sorts
 * matches newest first and hands them to the UI thread, where the grid adapter reads imgList. Taps
 * toggle paths in filelist, which both the adapter ticks and the title counter read; the done
 * button returns filelist, while back finishes with no result.
 */
package com.selnetor.logistics.callservice.maintance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.selnetor.logistics.R;
import com.selnetor.logistics.main.BaseActivity;
import com.selnetor.logistics.view.CIToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 相册选图：列出手机存储里的图片，勾选后把图片路径放在 "filelist" 里返回。
 * 调用者传入 "totalphotos"（已有图片数，包含最后的加号图片），一共最多三张。
 */
public class ImgFileListActivity extends BaseActivity {
	GridView img_file_list_gv;
	/** 存储里找到的全部图片，新的在前 */
	List<String> imgList = new ArrayList<String>();
	/** 已勾选的图片路径 */
	ArrayList<String> filelist = new ArrayList<String>();
	/** 这次最多还能选几张 */
	int maxphotos;
	ImgAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_img_file_list);
		super.setDefaultTitle();
		// With the default totalphotos of 1 (only the plus tile) this is 3; with 3 it is 1, and
		// with 4 it is 0, so every new tap shows the limit message.
		maxphotos = 4 - getIntent().getIntExtra("totalphotos", 1);
		initTitle();
		initView();
	}

	private void initView() {
		img_file_list_gv = (GridView) findViewById(R.id.img_file_list_gv);
		img_file_list_gv.setEmptyView(findViewById(R.id.img_file_list_empty_tv));
		adapter = new ImgAdapter(this);
		img_file_list_gv.setAdapter(adapter);
		img_file_list_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A chosen path is removed first, so deselecting works even when the quota is
				// full; a new path is added only while the count is below maxphotos.
				String path = imgList.get(position);
				if (filelist.contains(path)) {
					filelist.remove(path);
				} else if (filelist.size() >= maxphotos) {
					CIToast.makeText(ImgFileListActivity.this, getString(R.string.img_file_most_choose, maxphotos),
							Toast.LENGTH_SHORT);
				} else {
					filelist.add(path);
				}
				adapter.notifyDataSetChanged();
				btn_title_right_txt.setText(getString(R.string.img_file_done, filelist.size(), maxphotos));
			}
		});
		// 遍历存储卡可能较慢，放到子线程里
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Built in a local list so imgList, which the adapter reads, only changes on the
				// UI thread.
				final List<String> found = new ArrayList<String>();
				// With no mounted storage the list stays empty and the grid shows its empty view.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					findImages(Environment.getExternalStorageDirectory(), found);
				}
				Collections.sort(found, new Comparator<String>() {
					@Override
					public int compare(String a, String b) {
						// A larger lastModified sorts earlier; equal times fall back to path
						// order, e.g. two files with the same time appear alphabetically.
						long ta = new File(a).lastModified();
						long tb = new File(b).lastModified();
						return ta == tb ? a.compareTo(b) : (ta > tb ? -1 : 1);
					}
				});
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Replaces rather than appends, so entries never duplicate; filelist is
						// left as it is.
						imgList.clear();
						imgList.addAll(found);
						adapter.notifyDataSetChanged();
					}
				});
			}
		}).start();
	}

	/**
	 * 找出目录下（含子目录）的 jpg/png 图片，跳过隐藏目录和页面自己的加号图片
	 */
	private void findImages(File dir, List<String> found) {
		// listFiles gives null for an unreadable path, which ends this branch of the recursion.
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		File addPicture = new File(Environment.getExternalStorageDirectory(), "moren.jpg");
		for (File file : files) {
			// Lower-cased so extensions like .JPG also match.
			String name = file.getName().toLowerCase();
			// Checked before the directory test, so hidden folders are neither entered nor listed.
			if (name.startsWith(".")) {
				continue;
			}
			if (file.isDirectory()) {
				findImages(file, found);
			} else if ((name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))
					&& !file.equals(addPicture)) {
				found.add(file.getAbsolutePath());
			}
		}
	}

	class ImgAdapter extends BaseAdapter {
		Context context;

		ImgAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return imgList.size();
		}

		@Override
		public Object getItem(int position) {
			return imgList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.img_file_list_item, parent, false);
			}
			String path = imgList.get(position);
			AQuery aQuery = new AQuery(convertView);
			aQuery.id(R.id.img_file_list_item_iv).image(new File(path), 200);
			((CheckBox) convertView.findViewById(R.id.img_file_list_item_cb)).setChecked(filelist.contains(path));
			return convertView;
		}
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
		txt_title.setText("相册");
		btn_title_right.setVisibility(View.VISIBLE);
		btn_title_right.setBackground(null);
		btn_title_right_txt.setVisibility(View.VISIBLE);
		btn_title_right_txt.setText(getString(R.string.img_file_done, 0, maxphotos));
		btn_title_right_txt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// If nothing was ticked an empty list is returned, still with RESULT_OK.
				intent.putStringArrayListExtra("filelist", filelist);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
}
