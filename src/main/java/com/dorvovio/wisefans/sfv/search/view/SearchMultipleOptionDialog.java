/*
 * Shows a multi-choice dialog of four search types and reports the ticked ones back to a callback.
 * The caller's checked flags are copied into the private array `listCheckeds` on `show`, and ticks
 * change only that copy. Pressing OK hands the callback the ticked internal keys and their
 * localized labels, in list order, and writes the final ticks back into the caller's array. Cancel
 * leaves the caller's array as it was.
 */
package com.dorvovio.wisefans.sfv.search.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.dorvovio.wisefans.sfv.R;

import java.util.ArrayList;

public class SearchMultipleOptionDialog {

	private AlertDialog alert;
	private SearchOptionInterface mInterface;
	private Context mContext;
	
	/**
	 * `listContent` and `listContentLabel` run in parallel by index. The callback gets the fixed
	 * keys from `listContent`, and the labels are what the user sees.
	 */
	private String listContent[] = {"Image", "Video", "News", "Web"};
	private String listContentLabel[] = null;
	private boolean listCheckeds[] = {true, true, true, true};
	
	public SearchMultipleOptionDialog(Context context, SearchOptionInterface callback) {
		this.mContext = context;
		this.mInterface = callback;
		this.listContentLabel = new String[] {mContext.getString(R.string.search_images),
				mContext.getString(R.string.search_videos), mContext.getString(R.string.menu_news),
				mContext.getString(R.string.search_web)
		};
	}

	private boolean isUncheckedAll() {
		boolean value = true;
		for(boolean item : listCheckeds) {
			if(item) {
				value = false;
				break;
			}
		}
		return value;
	}
	/**
	 * `listChecked` must have exactly four entries, because both the copy-in loop and the
	 * write-back on OK index it alongside the four options.
	 */
	public void show(final boolean listChecked[]) {
		// A call made while the dialog is already showing does nothing, so dialogs never stack and
		// the ticks in progress are not reset.
		if(alert == null || !alert.isShowing()) {
			for(int i=0; i<listChecked.length; i++) {
				this.listCheckeds[i] = listChecked[i];
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMultiChoiceItems(listContentLabel, listCheckeds, new DialogInterface.OnMultiChoiceClickListener() {

				public void onClick(DialogInterface dialog, int which,
						boolean isChecked) {
					// The guard keeps a negative index out of the array, since `which` is used
					// directly as the position.
					if(which > -1)
						listCheckeds[which] = isChecked;
					// The OK button is checked again after every toggle. For example, with only
					// Web ticked, unticking it leaves all four false and OK is disabled, and
					// ticking anything turns it back on.
					if(isUncheckedAll()) {
						((AlertDialog)dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
					}
					else {
						((AlertDialog)dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
					}
				}
			})
			.setCancelable(false)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					alert.dismiss();
					if(mInterface != null) {
						ArrayList<String> listValues = new ArrayList<String>();
						ArrayList<String> listLabelValues = new ArrayList<String>();
						for(int i=0; i<listCheckeds.length; i++) {
							if(listCheckeds[i]) {
								listValues.add(listContent[i]);
								listLabelValues.add(listContentLabel[i]);
							}
							// Writing back into the caller's array means the next `show` with the
							// same array reopens with these ticks.
							listChecked[i] = listCheckeds[i];
						}
						mInterface.update(listValues, listLabelValues);
					}
				}
			})
			.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					alert.dismiss();
				}
			});
			alert = builder.create();
			alert.show();
		}
	}
	
	public void close() {
		if(alert != null)
			alert.cancel();
	}
	
	public interface SearchOptionInterface {
		public void update(ArrayList<String> value, ArrayList<String> listLabelValues);
	}
	
}
