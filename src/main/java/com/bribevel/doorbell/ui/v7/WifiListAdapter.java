/*
 * Feeds a list widget with rows built from a list of maps, each row showing an icon and a name.
 * getView reuses a recycled row when one is passed in and takes its child views from the wifiItem
 * holder stored as the row's tag. It then fills them from the map keys "image" and "title".
 */
package com.bribevel.doorbell.ui.v7;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribevel.doorbell.R;

import java.util.List;
import java.util.Map;

public class WifiListAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private Context context;
    /**
     * Each map should hold an Integer drawable resource id under "image" and a String under
     * "title"; a value of any other type fails the cast in getView.
     */
    private List<Map<String, Object>> data;

    public WifiListAdapter(Context context, List<Map<String, Object>> data) {

        this.context = context;
        this.data = data;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final wifiItem item;
        if (convertView == null) {
            item = new wifiItem();
            convertView = layoutInflater.inflate(R.layout.wifi_list_item, null);
            item.image = (ImageView) convertView.findViewById(R.id.wifi_img);
            item.ssid = (TextView) convertView.findViewById(R.id.wifi_ssid);
            convertView.setTag(item);
        } else {
            item = (wifiItem) convertView.getTag();
        }

        Integer img = (Integer) data.get(position).get("image");
        if (img != null) {
            item.image.setImageResource(img);
        } else {
            // Clearing is needed because a recycled row may still show the icon of the row it held
            // before.
            item.image.setImageDrawable(null);
        }

        item.ssid.setText((String) data.get(position).get("title"));
        return convertView;
    }

    /**
     * Stored as the row's tag, so findViewById runs only when a row is first inflated.
     */
    public final class wifiItem {
        public ImageView image;
        public TextView ssid;
    }

}
