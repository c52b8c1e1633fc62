/*
 * A dialog that shows a title bar and a list of strings, built from pub_listitemdialog with the
 * M_dialog style. Title calls go to the layout's own title view through AQuery rather than to the
 * window title, and setNoTitle hides the whole title row. Each setItems call installs the listener
 * and a fresh adapter of centred, white-background TextView rows; one overload also highlights a
 * chosen position. getItem reads back through whichever adapter was set last, so setItems must run
 * before it.
 */
package com.selnetor.logistics.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.selnetor.logistics.R;
import com.selnetor.logistics.util.DisplayUtil;

public class ListItemDialog extends Dialog {
	Context context;
	ListView listView;
	View contentView;

	public ListItemDialog(Context context) {
		super(context, R.style.M_dialog);
		this.context = context;
		contentView = LayoutInflater.from(context).inflate(
				R.layout.pub_listitemdialog, null);
		listView = (ListView) contentView.findViewById(R.id.pub_dialog_listitem);
		// aq is bound to contentView here; the title overrides use it to find their views.
		aq = new AQuery(contentView);
		setContentView(contentView);
	}

	private AQuery aq;

	@Override
	public void setTitle(int titleId) {
		aq.id(R.id.pub_dialog_title).text(titleId);
	}

	@Override
	public void setTitle(CharSequence title) {
		aq.id(R.id.pub_dialog_title).text(title);
	}

	/**
	 * 设置无标题栏
	 */
	public void setNoTitle() {
		aq.id(R.id.pub_dialog_title_lay).visibility(View.GONE);
	}

	/**
	 * index is the highlighted position, and -1 means no highlight. For example, index 2 with five
	 * items shows row 2 in title_color and the others in black.
	 */
	public void setItems(final int index, final String[] strItems,
			AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
		listView.setAdapter(new BaseAdapter() {

			@Override
			public View getView(int position, View view, ViewGroup parent) {
				// Rows are built only when there is no recycled view. p is 1dp in pixels, so at
				// density 2 the padding is 10px on the sides and 26px top and bottom.
				if (view == null) {
					view = new TextView(getContext());
					int p = DisplayUtil.dip2px(getContext(), 1);
					((TextView) view).setPadding(5 * p, 13 * p, 5 * p, 13 * p);

					((TextView) view).setTextSize(16);
					((TextView) view).setGravity(Gravity.CENTER);
					((TextView) view).setBackgroundColor(context.getResources()
							.getColor(R.color.white));
				}
				((TextView) view).setText(strItems[position]);
				// The colour is set on every bind, not only when a row is created, because a
				// recycled view may have been the highlighted row before.
				if (index != -1) {
					if (index == position) {
						((TextView) view).setTextColor(context.getResources()
								.getColor(R.color.title_color));
					} else
						((TextView) view).setTextColor(context.getResources()
								.getColor(R.color.black));
				}
				return view;
			}

			@Override
			public long getItemId(int position) {
				// Ids are plain positions, so the click listener's id and position are equal.
				return position;
			}

			@Override
			public Object getItem(int position) {
				return strItems[position];
			}

			@Override
			public int getCount() {
				return strItems.length;
			}
		});
	}

	/**
	 * The same row style without a highlight; every row takes the same text colour when it is
	 * created.
	 */
	public void setItems(final String[] strItems, AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
		listView.setAdapter(new BaseAdapter() {

			@Override
			public View getView(int position, View view, ViewGroup parent) {
				if (view == null) {
					view = new TextView(getContext());
					int p = DisplayUtil.dip2px(getContext(), 1);
					((TextView) view).setPadding(5 * p, 13 * p, 5 * p, 13 * p);

					((TextView) view).setTextColor(context.getResources()
							.getColor(R.drawable.list_item_dialog_txtcolor));
					((TextView) view).setTextSize(16);
					((TextView) view).setGravity(Gravity.CENTER);
					((TextView) view).setBackgroundColor(context.getResources()
							.getColor(R.color.white));
				}
				((TextView) view).setText(strItems[position]);
				return view;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public Object getItem(int position) {
				return strItems[position];
			}

			@Override
			public int getCount() {
				return strItems.length;
			}
		});
	}

	/**
	 * Throws if setItems has not run, since the list then has no adapter.
	 */
	public Object getItem(int pos) {
		return listView.getAdapter().getItem(pos);
	}
}
