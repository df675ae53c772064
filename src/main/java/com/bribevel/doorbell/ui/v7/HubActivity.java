package com.bribevel.doorbell.ui.v7;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bribevel.doorbell.R;

import java.util.ArrayList;

/**
 * Base of the hub screens: the action bar with a title and a back button, and a list of rows. Each
 * row starts a screen (an Intent), runs an action (a Runnable) or only shows its text (null). The
 * rows are built again by addRows() on every resume, so they follow the doors' current state.
 */
public abstract class HubActivity extends Activity {
    private final ArrayList<CharSequence> mLabels = new ArrayList<CharSequence>();
    private final ArrayList<Object> mActions = new ArrayList<Object>();
    private ArrayAdapter<CharSequence> mAdapter;

    /** Adds this screen's rows, in order, through addRow. */
    protected abstract void addRows();

    /** The content layout; it holds the ListView hub_list. */
    protected int getLayoutId() {
        return R.layout.hub_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        getActionBar().setCustomView(getLayoutInflater().inflate(R.layout.actionbar, null), lp);
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().getCustomView().findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(getLayoutId());
        ListView list = (ListView) findViewById(R.id.hub_list);
        mAdapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_list_item_1, mLabels);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object action = mActions.get(position);
                if (action instanceof Intent) {
                    startActivity((Intent) action);
                } else if (action instanceof Runnable) {
                    ((Runnable) action).run();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshRows();
    }

    protected void setHubTitle(CharSequence title) {
        ((TextView) getActionBar().getCustomView().findViewById(android.R.id.title)).setText(title);
    }

    /** action: an Intent to start, a Runnable to run, or null for a row that only shows text. */
    protected void addRow(CharSequence label, Object action) {
        mLabels.add(label);
        mActions.add(action);
    }

    protected void refreshRows() {
        mLabels.clear();
        mActions.clear();
        addRows();
        mAdapter.notifyDataSetChanged();
    }
}
