/*
 * Lists the lessons whose bookmark the database reports as set, and lets the user play them, reset
 * them or go back. onCreate reads every lesson from the stored data file and keeps those that pass
 * checkBookmarkValue. The same list goes to HighwayApplication and to BookmarksListAdapter, which
 * also gets the database helper and this activity. playAudio opens ListenActivity with the chosen
 * id.
 */
package com.dravano.dravano;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.selridex.dravano.HighwaySQLiteDatabase.DatabaseHelper;
import com.selridex.dravano.adapters.BookmarksListAdapter;
import com.selridex.dravano.asynctask.CheckVersionTask;
import com.selridex.dravano.beans.AudioBean;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * The bookmarked audio lessons. playAudio plays one from its bookmark in ListenActivity.
 */
public class BookMarksActivity extends Activity {

	ArrayList<AudioBean> bookmarks = new ArrayList<AudioBean>();
	BookmarksListAdapter adapter;
	DatabaseHelper helper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bookmark);
		helper = new DatabaseHelper(this);
		helper.open();
		// A missing or malformed data file only prints the trace; the list then holds whatever
		// lessons were added before the failure, possibly none.
		try {
			JSONArray audioArray = CheckVersionTask.readHighwayData().getJSONArray("audio");
			for (int i = 0; i < audioArray.length(); i++) {
				AudioBean bean = new AudioBean(audioArray.getJSONObject(i));
				if (helper.checkBookmarkValue(bean.getId())) {
					bookmarks.add(bean);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		((HighwayApplication) getApplication()).setBookmarklist(bookmarks);
		adapter = new BookmarksListAdapter(this, bookmarks, helper, this);
		ListView bookmark_listview = (ListView) findViewById(R.id.bookmark_listview);
		bookmark_listview.setAdapter(adapter);

		Button reset = (Button) findViewById(R.id.bookmark_reset_statistics);
		reset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every listed bookmark is set to 0 in the database before the rows are cleared,
				// so reopening the screen finds none.
				for (AudioBean bean : bookmarks) {
					helper.updateBookmarkStatus(bean.getId(), 0);
				}
				adapter.clear();
				adapter.notifyDataSetChanged();
			}
		});

		Button back = (Button) findViewById(R.id.listen_back_btn_bookmark);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void playAudio(String id) {
		Intent listenintent = new Intent(this, ListenActivity.class);
		// ListenActivity's onResume reads this extra and plays that lesson from its bookmark.
		listenintent.putExtra("audioId", id);
		listenintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // back to the lessons, which play it
		startActivity(listenintent);
	}

}
