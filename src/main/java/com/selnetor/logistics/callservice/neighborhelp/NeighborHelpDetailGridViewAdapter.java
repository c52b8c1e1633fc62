/*
 * Supplies one image cell per ImageBean for the detail screen's grid. Each cell loads its image
 * through AQuery from the image server address plus the bean's path. Tapping a cell opens
 * ShowImageViewActivity with that path.
 */
package com.selnetor.logistics.callservice.neighborhelp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.selnetor.logistics.R;
import com.selnetor.logistics.callservice.maintance.ShowImageViewActivity;
import com.selnetor.logistics.model.ImageBean;
import com.selnetor.logistics.util.Constants;
import com.selnetor.logistics.view.TextDialog;

import java.util.List;

public class NeighborHelpDetailGridViewAdapter extends BaseAdapter {
    Context context;
    List<ImageBean> imageBeans;
    ImageOptions options;
    TextDialog infoDialog;

    public NeighborHelpDetailGridViewAdapter(Context context, List<ImageBean> imageBeans) {
        this.context = context;
        this.imageBeans = imageBeans;
    }

    @Override
    public int getCount() {

        return imageBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return imageBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new cell is inflated on every call and convertView is never reused, which is why the
        // ViewHolder lint warning is suppressed.
        convertView = LayoutInflater.from(context).inflate(R.layout.maintance_gridview_item, parent, false);
        // Every backslash is stripped from the path before it is appended; for example
        // "img\/a.jpg" becomes "img/a.jpg".
        String url = Constants.getIMageSERVERADDRESS() + imageBeans.get(position).getImage_path().replaceAll("\\\\", "");
        // Rebuilt per cell: the image is cached in memory and on file, with its corners rounded by
        // 10.
        options = new ImageOptions();
        options.round = 10;
        options.memCache = true;
        options.fileCache = true;
        AQuery aQuery = new AQuery(convertView);
        aQuery.id(R.id.maintance_detail_item_gv).image(url, options);
        aQuery.id(R.id.maintance_detail_item_gv).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ShowImageViewActivity.class);
                // The full-screen view receives the path as stored, backslashes included.
                intent.putExtra("image", imageBeans.get(position).getImage_path());
                context.startActivity(intent);

            }
        });
        return convertView;
    }

}
