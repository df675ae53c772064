/*
 * Turns a list of ODPInfo doors into rows for a ListView. getCount and getItem read the caller's
 * list directly. getView fills a recycled or newly inflated firmware_list_item row from the door
 * at that position.
 */
package com.bribevel.doorbell.presenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bribevel.doorbell.R;
import com.obbefen.door.model.ODPInfo;

import java.util.ArrayList;

/**
 * The doors of the door firmware list (DBCListVer), in ODPManager's order: each row shows the
 * door's name, marked when the door has new firmware.
 */
public class AboutODPAdapter extends BaseAdapter {
    /**
     * Kept only to look up the firmware_new string in getView.
     */
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * The constructor stores the caller's list by reference, so changes the caller makes show up
     * after notifyDataSetChanged.
     */
    private ArrayList<ODPInfo> mList;

    public AboutODPAdapter(Context context, ArrayList<ODPInfo> list) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id changes when rows before it are added or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row still holds the last door's texts, so both TextViews are set every time;
        // the empty string clears a stale firmware mark.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.firmware_list_item, parent, false);
        }
        ODPInfo info = mList.get(position);
        ((TextView) convertView.findViewById(R.id.row_name)).setText(info.getOdpName());
        ((TextView) convertView.findViewById(R.id.row_info))
                .setText(info.isHasUpdateFirmware() ? mContext.getString(R.string.firmware_new) : "");
        return convertView;
    }
}
