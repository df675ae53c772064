/*
 * Lets the user choose a name for a chime box: one of three preset labels, or a custom name typed
 * into a dialog. The chosen name is passed to ChimeWifiSet together with the door id and the chime
 * MAC taken from the starting intent. The screen stays open behind ChimeWifiSet and closes only
 * when a ChimeBoxPnPSucEvent is delivered to onEvent.
 */
package com.bribevel.doorbell.ui.v7;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obbefen.door.model.TcSendEvent;
import com.bribevel.doorbell.R;

import java.io.UnsupportedEncodingException;

public class ChimeBoxName extends PNPBaseActivity implements View.OnClickListener{

	private final String TAG = "ChimeBoxName";
	private Context mContext;
	private int odpId;
	/**
	 * Read from the CHIME_MAC extra and only forwarded to the next screen; it stays null if the
	 * extra is absent.
	 */
	private String chimeBoxMac;
	private String chimeName;
	
	// UI
	private TextView front;
	private TextView back;
	private TextView office;
	private TextView custom;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = ChimeBoxName.this;
		if(getIntent() != null){
			// A missing door_id extra gives 0, and that value is forwarded unchanged.
			odpId = getIntent().getIntExtra("door_id", 0);
			chimeBoxMac = getIntent().getStringExtra("CHIME_MAC");
		}
		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);  
		View actionBarView = getLayoutInflater().inflate(R.layout.actionbar, null);
		getActionBar().setCustomView(actionBarView, lp);
		getActionBar().setDisplayShowCustomEnabled(true);
		ImageView btnBack = (ImageView)getActionBar().getCustomView().findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		TextView titleTV = (TextView) getActionBar().getCustomView().findViewById(android.R.id.title);
		titleTV.setText(new SpannableStringBuilder(getString(R.string.name_chime_titile)));
		setContentView(R.layout.doorbell_name_set);
		getWindow().setBackgroundDrawable(null);
		TextView content = (TextView) findViewById(R.id.textView1);
		if(content != null){
			content.setText(R.string.name_chime_content);
		}
		
		// The preset labels come from string resources, and onClick reads the same resources
		// again, so the name sent always matches the label tapped.
		front = (TextView) findViewById(R.id.front_door);
		front.setText(R.string.name_chime_1);
		front.setOnClickListener(this);
		
		back = (TextView) findViewById(R.id.back_door);
		back.setText(R.string.name_chime_2);
		back.setOnClickListener(this);
		
		office = (TextView) findViewById(R.id.office_door);
		office.setOnClickListener(this);
		office.setText(R.string.name_chime_3);
		
		custom = (TextView) findViewById(R.id.custom_name);
		custom.setOnClickListener(this);
		custom.setText(R.string.name_chime_4);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.front_door:
			// Preset names are passed as the resource text in the current locale.
			this.goToChimeWiFiSet(odpId, this.getString(R.string.name_chime_1));
			break;
		case R.id.back_door:
			this.goToChimeWiFiSet(odpId, this.getString(R.string.name_chime_2));
			break;
		case R.id.office_door:
			this.goToChimeWiFiSet(odpId, this.getString(R.string.name_chime_3));
			break;
		case R.id.custom_name:
			popupNameDialog();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Closes this chooser once setup reports success, so going back does not return to it.
	 */
	public void onEvent(TcSendEvent.ChimeBoxPnPSucEvent event){
		finish();
	}
	
	/**
	 * Does not finish this activity; backing out of ChimeWifiSet returns here so a different name
	 * can be picked.
	 */
	private void goToChimeWiFiSet(int odpId, String chimeName){
		Intent intent = new Intent(mContext, ChimeWifiSet.class);
	    intent.putExtra("door_id", odpId);
	    intent.putExtra("chime_name", chimeName);
	    intent.putExtra("CHIME_MAC", chimeBoxMac);
	    startActivity(intent);
	}
	
	/**
	 * The custom name gets the same limits as the rename dialog on the chime list: at most 32
	 * UTF-8 bytes and 31 characters.
	 */
	private void popupNameDialog() {
		AlertDialog.Builder build = new AlertDialog.Builder(ChimeBoxName.this);
		LayoutInflater factory = LayoutInflater.from(ChimeBoxName.this);
		final View textEntryView = factory.inflate(R.layout.dialog_one_eidit_name, null);
		TextView content = (TextView) textEntryView.findViewById(R.id.edit_name);
		if(content != null){
			content.setText(R.string.name_chime_titile);
		}
		
		EditText editText = (EditText) textEntryView.findViewById(R.id.edit);
		// Returning an empty string refuses the whole insertion, and returning null keeps it as
		// typed. The source text and the resulting field text are each checked against 32 UTF-8
		// bytes.
		editText.setFilters(new InputFilter[] {new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				System.out.println("source: " + source + " start: " + start + " end: " + end + " dest: " + dest.toString() + " dstart: " + dstart + " dend: " + dend);
				// reject input that makes the name longer than 32 bytes in UTF-8
				try {
					
					String str = source.toString();
					
					if(str != null){
						byte[] bytes = str.getBytes("UTF-8");
						if(bytes != null && bytes.length > 32)
							return "";
					}
					
					String text = dest.subSequence(0, dstart) + str.substring(start, end) + dest.subSequence(dend, dest.length());
					
					if(text != null){
						byte[] bytes = text.getBytes("UTF-8");
						if(bytes != null){
							System.out.println("Text Content Length: " + bytes.length);
							if(bytes.length > 32)
								return "";
						}
					}
						
				} catch (UnsupportedEncodingException e) {
				}
				return null;
			}
			
		},new InputFilter.LengthFilter(31)});
		
		build.setTitle(R.string.nortek_account_name_custom_name);
		build.setView(textEntryView);
		build.setPositiveButton(this.getString(R.string.ok),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						EditText nameEdit = (EditText) textEntryView.findViewById(R.id.edit);
						// Unlike rename on the chime list, the trimmed name is what is forwarded
						// here, so leading and trailing spaces are dropped.
						String name = nameEdit.getEditableText().toString().trim();
						if(TextUtils.isEmpty(name)) {
							Toast.makeText(mContext,R.string.nortek_name_not_null,Toast.LENGTH_SHORT).show();
							return;
						}
						// go to next activity
						goToChimeWiFiSet(odpId, name);
					}
				});
		build.setNegativeButton(this.getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		build.create().show();
	
	}
	
	
}
