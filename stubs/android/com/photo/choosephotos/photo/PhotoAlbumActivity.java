/*
 * Queries external images newest first into Items and a path list kept in the same order, so a
 * checked position indexes photos directly; a null cursor leaves the list empty, and 完成 always
 * returns RESULT_OK.
 */
package com.photo.choosephotos.photo;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Stand-in (stubs/) for the photo chooser's album: lists the device's pictures from MediaStore,
 * several can be ticked, and "完成" returns them as Items under "fileNames".
 */
public class PhotoAlbumActivity extends Activity {
	private final ArrayList<Item> photos = new ArrayList<Item>();
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ArrayList<String> names = new ArrayList<String>();
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA },
				null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				Item item = new Item();
				item.setPhotoID(cursor.getLong(0));
				item.setPhotoPath(cursor.getString(1));
				photos.add(item);
				names.add(cursor.getString(1));
			}
			cursor.close();
		}
		listView = new ListView(this);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_multiple_choice, names));
		Button done = new Button(this);
		done.setText("完成");
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<Item> selected = new ArrayList<Item>();
				SparseBooleanArray checked = listView.getCheckedItemPositions();
				for (int i = 0; i < photos.size(); i++) {
					if (checked.get(i)) {
						selected.add(photos.get(i));
					}
				}
				setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("fileNames", selected));
				finish();
			}
		});
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(done);
		layout.addView(listView);
		setContentView(layout);
	}
}
