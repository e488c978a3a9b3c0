/*
 * Lists every audio lesson of the stored data file through ListenListAdapter, and offers the
 * download and purchase dialogs for a list position. onCreate loads the lessons once and wires the
 * buttons. onResume builds a fresh adapter each time and, if an audioId extra is present, plays
 * that lesson once. onPause closes the playing sound. showDialogToDownload runs DownloadAudioTask
 * over the shared list and helper; showPurchasediaog starts the premium purchase and passes a
 * bought sku to the adapter.
 */
package com.dravano.dravano;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.higway.inapppurchase.IabHelper;
import com.selridex.dravano.HighwaySQLiteDatabase.DatabaseHelper;
import com.selridex.dravano.adapters.ListenListAdapter;
import com.selridex.dravano.asynctask.CheckVersionTask;
import com.selridex.dravano.asynctask.DownloadAudioTask;
import com.selridex.dravano.beans.AudioBean;
import com.selridex.dravano.interfaces.PaidAudioDownloadListener;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * The audio lessons of HighwayData.txt. Started with the extra "audioId" (from BookMarksActivity),
 * it plays that lesson from its bookmark.
 */
public class ListenActivity extends Activity {

	ArrayList<AudioBean> audio = new ArrayList<AudioBean>();
	ListenListAdapter adapter;
	DatabaseHelper helper;
	/**
	 * Created once in onCreate and passed to every new adapter, so all adapters share one purchase
	 * helper.
	 */
	IabHelper mHelper;
	ListView listen_listview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listen);
		helper = new DatabaseHelper(this);
		helper.open();
		mHelper = new IabHelper();
		// A missing or malformed data file only prints the trace and leaves the list partly filled
		// or empty.
		try {
			JSONArray audioArray = CheckVersionTask.readHighwayData().getJSONArray("audio");
			for (int i = 0; i < audioArray.length(); i++) {
				audio.add(new AudioBean(audioArray.getJSONObject(i)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		listen_listview = (ListView) findViewById(R.id.listen_listview);
		// playBookmarkedAudio clicks the lesson's item: that plays it as its play button does
		listen_listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				view.findViewById(R.id.listen_third_playbtn).performClick();
				// Redraws all rows after the simulated click.
				adapter.notifyDataSetChanged();
			}
		});

		Button reset = (Button) findViewById(R.id.listen_reset_statistics);
		reset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Statistics are reset for every lesson, not only the visible rows; the rows are
				// then redrawn from the database.
				for (AudioBean bean : audio) {
					helper.updateListenStatics(bean.getId());
				}
				adapter.notifyDataSetChanged();
			}
		});

		Button bookmarks = (Button) findViewById(R.id.listen_bookmarks);
		bookmarks.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ListenActivity.this, BookMarksActivity.class));
			}
		});

		Button back = (Button) findViewById(R.id.listen_back_btn);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new adapter shows fresh progress and no sound that onPause stopped as still playing
		adapter = new ListenListAdapter(this, audio, helper, mHelper, this);
		listen_listview.setAdapter(adapter);
		String audioId = getIntent().getStringExtra("audioId");
		if (audioId != null) {
			// The extra is removed before playing, so a later onResume, for example after
			// returning from the bookmarks screen, does not replay the bookmark.
			getIntent().removeExtra("audioId");
			adapter.playBookmarkedAudio(audioId, listen_listview);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// onPause always follows onResume, so adapter has been set by the time this runs.
		adapter.songClose();
	}

	public void showDialogToDownload(final int position, final PaidAudioDownloadListener listener) {
		new AlertDialog.Builder(this)
				.setMessage("This lesson is not downloaded yet. Download it now?")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The adapter's fields are set before the task starts, so they are in
						// place whenever onPostExecute reports to the listener.
						adapter.autoPlayPosition = position;
						adapter.playAutomatically = true;
						DownloadAudioTask audioTask = new DownloadAudioTask();
						audioTask.context = ListenActivity.this;
						audioTask.helper1 = helper;
						audioTask.paidAudio = listener;
						// The task gets the whole lesson list, not just position, and downloads
						// every allowed missing file in it.
						audioTask.audioarray = audio;
						// The dialog is shown here and dismissed in the task's onPostExecute, so
						// it stays up for the whole download.
						audioTask.pb = ProgressDialog.show(ListenActivity.this, "Downloading", "Please wait");
						audioTask.execute();
					}
				})
				.setNegativeButton("No", null)
				.show();
	}

	public void showPurchasediaog(int position) {
		new AlertDialog.Builder(this)
				.setMessage("This lesson comes with the full version. Buy it now?")
				.setPositiveButton("Buy", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The result comes back through the listener: a paid purchase goes to the
						// adapter's deliverItem, and anything else only shows a toast.
						mHelper.launchPurchaseFlow(ListenActivity.this, IabHelper.SKU_PREMIUM,
								new IabHelper.OnIabPurchaseFinishedListener() {
									@Override
									public void onIabPurchaseFinished(boolean paid, String sku) {
										if (paid) {
											adapter.deliverItem(sku);
										} else {
											Toast.makeText(ListenActivity.this, "Not paid: the lesson stays locked", Toast.LENGTH_LONG).show();
										}
									}
								});
					}
				})
				.setNegativeButton("Cancel", null)
				.show();
	}

}
