package com.bribevel.doorbell.presenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bribevel.doorbell.R;
import com.obbefen.door.bean.ChimeVerAdapterBean;

import java.util.ArrayList;

/**
 * The chime firmware list (ChimeListVer): a header row for each door (a bean without a MAC) and
 * a row for each of its chimes, marked when the chime has new firmware (version 2). The item id
 * is the position, which ChimeListVer uses as the list index.
 */
public class ChimeVerAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<ChimeVerAdapterBean> mList;

    public ChimeVerAdapter(Context context, ArrayList<ChimeVerAdapterBean> list) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.firmware_list_item, parent, false);
        }
        ChimeVerAdapterBean bean = mList.get(position);
        boolean header = bean.getMac() == null;
        TextView name = (TextView) convertView.findViewById(R.id.row_name);
        TextView info = (TextView) convertView.findViewById(R.id.row_info);
        name.setText(bean.getName());
        info.setText(!header && bean.getVersion() == 2 ? mContext.getString(R.string.firmware_new) : "");
        convertView.setBackgroundColor(header ? mContext.getResources().getColor(R.color.pnp_header_bg) : 0);
        return convertView;
    }
}
