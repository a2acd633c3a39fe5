/*
 * Builds a single-choice dialog of four search types once, in the constructor, so `show` reuses
 * it. When OK is pressed, the key of the last tapped item goes to the callback.
 */
package com.dorvovio.wisefans.sfv.search.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class SearchOptionDialog {

	private AlertDialog alert;
	private SearchOptionInterface mInterface;
	private Context mContext;
	
	private String listContent[] = {"Image", "News", "Video", "Web"};
	/**
	 * Holds the index of the last tapped item. It starts at 0 to match the initially checked Image
	 * item, and it is not reset on Cancel because the dialog object is reused.
	 */
	private int buffKey = 0;	
	
	public SearchOptionDialog(Context context, SearchOptionInterface callback) {
		this.mContext = context;
		this.mInterface = callback;
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setSingleChoiceItems(listContent, 0, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				buffKey = which;
			}
		})
		.setCancelable(false)
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				alert.dismiss();
				if(mInterface != null) {
					mInterface.update(listContent[buffKey]);
				}
			}
		})
		.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				alert.dismiss();
			}
		});
		alert = builder.create();
	}
	
	public void show() {
		if(alert != null)
			alert.show();
	}
	
	public void close() {
		if(alert != null)
			alert.cancel();
	}
	
	public interface SearchOptionInterface {
		public void update(String value);
	}
	
}
