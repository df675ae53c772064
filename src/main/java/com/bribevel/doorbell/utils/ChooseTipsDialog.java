/*
 * Wires the three items of the choose_tips_dialog layout to one click listener and keeps their
 * state in two flags. The setters may run before the dialog is shown: updateItems skips the views
 * until onCreate has found them, and onCreate then applies whatever the flags hold.
 */
package com.bribevel.doorbell.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bribevel.doorbell.R;

/**
 * The choice offered for one log entry: view its picture, play its video or download it. Each
 * item's click goes to the TipsDialogListener; the entry's position travels in the tag. The
 * download item shows only once setDisableDownloadVideo(false) is called.
 */
public class ChooseTipsDialog extends Dialog implements View.OnClickListener {

    private TextView mPicItem;
    private TextView mVideoItem;
    private TextView mDownloadItem;
    private TipsDialogListener mListener;
    private boolean mDisableVideo;
    private boolean mDisableDownload = true;
    /**
     * A plain int held for the caller; the dialog itself never reads it, not even in onClick.
     */
    private int mTag;

    public ChooseTipsDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_tips_dialog);
        mPicItem = (TextView) findViewById(R.id.tv_pic_tips);
        mVideoItem = (TextView) findViewById(R.id.tv_video_tips);
        mDownloadItem = (TextView) findViewById(R.id.tv_video_store);
        mPicItem.setOnClickListener(this);
        mVideoItem.setOnClickListener(this);
        mDownloadItem.setOnClickListener(this);
        updateItems();
    }

    public void setTipsDialogOnClickListener(TipsDialogListener listener) {
        mListener = listener;
    }

    public void setDisableVideoItem(boolean disable) {
        mDisableVideo = disable;
        updateItems();
    }

    public void setDisableDownloadVideo(boolean disable) {
        mDisableDownload = disable;
        updateItems();
    }

    private void updateItems() {
        // mVideoItem is null until onCreate runs; checking it alone covers all three views, since
        // onCreate finds them together before calling this.
        if (mVideoItem != null) {
            // A disabled video item stays visible but does not fire onClick.
            mVideoItem.setEnabled(!mDisableVideo);
            mDownloadItem.setVisibility(mDisableDownload ? View.GONE : View.VISIBLE);
        }
    }

    public void setTag(int tag) {
        mTag = tag;
    }

    public int getTag() {
        return mTag;
    }

    @Override
    public void onClick(View v) {
        // Without a listener, clicks do nothing; the listener tells the items apart by the view
        // passed through.
        if (mListener != null) {
            mListener.onClick(v);
        }
    }

    public interface TipsDialogListener {
        void onClick(View v);
    }
}
