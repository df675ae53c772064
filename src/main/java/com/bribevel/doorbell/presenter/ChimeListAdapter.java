/*
 * Shows a shared list of ChimeInfoBean and turns each row's two buttons into Handler messages. The
 * adapter never changes the list itself. The screen acts on the position it receives and must call
 * notifyDataSetChanged after changing the list.
 */
package com.bribevel.doorbell.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bribevel.doorbell.R;
import com.obbefen.door.bean.ChimeInfoBean;

import java.util.ArrayList;

/**
 * The chimes of one door (ChimeBoxList). Each row shows the chime's name with a rename and a
 * remove button; a press posts MSG_ITEM_RENAME (1001) or MSG_ITEM_DELETE (1000) with the row's
 * position in arg1 to the screen's Handler. The list is held by reference.
 */
public class ChimeListAdapter extends BaseAdapter {
    private static final int MSG_ITEM_DELETE = 1000;
    private static final int MSG_ITEM_RENAME = 1001;

    /**
     * Inflates rows on the thread getView runs on.
     */
    private LayoutInflater mInflater;
    private ArrayList<ChimeInfoBean> mList;
    private Handler mHandler;

    public ChimeListAdapter(Context context, ArrayList<ChimeInfoBean> list, Handler handler) {
        mInflater = LayoutInflater.from(context);
        mList = list;
        mHandler = handler;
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

    /**
     * position is final so the click listeners can capture it. Recycled rows get new listeners on
     * every bind, so a press always reports the row's current position.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.chime_list_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.chime_name)).setText(mList.get(position).getName());
        convertView.findViewById(R.id.chime_rename).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                post(MSG_ITEM_RENAME, position);
            }
        });
        convertView.findViewById(R.id.chime_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                post(MSG_ITEM_DELETE, position);
            }
        });
        return convertView;
    }

    private void post(int what, int position) {
        // obtainMessage takes a Message from the pool and targets it at mHandler, so sendMessage
        // delivers it there; arg1 carries the index into the list.
        Message msg = mHandler.obtainMessage(what);
        msg.arg1 = position;
        // The screen reads the position later, when the message is handled. If the list changes in
        // between, the position can point to a different chime.
        mHandler.sendMessage(msg);
    }
}
