/*
 * Lists bookmarked audio entries, showing each title with the time left, which is the file's
 * duration read through MediaMetadataRetriever minus the played milliseconds stored in the
 * database. Tapping the title or the play button stores that row's played time through the helper,
 * then hands the entry id to BookMarksActivity.playAudio. A long press opens a dialog to play,
 * share or delete the entry. Deleting clears the bookmark flag in the database, removes the row
 * from the shared list, pushes that list to the application object and redraws. songClose saves
 * the current position of an active MediaPlayer for its row before releasing it.
 */
package com.selridex.dravano.adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selridex.dravano.HighwaySQLiteDatabase.DatabaseHelper;
import com.selridex.dravano.beans.AudioBean;
import com.dravano.dravano.BookMarksActivity;
import com.dravano.dravano.HighwayApplication;
import com.dravano.dravano.R;

import java.util.ArrayList;

/**
 * Also registered as a MediaPlayer completion listener, though completion triggers no work here.
 */
public class BookmarksListAdapter extends BaseAdapter implements
		MediaPlayer.OnCompletionListener {

	/**
	 * Holds the caller's list by reference, so removals made by the delete action and by clear()
	 * also change the list the caller passed in.
	 */
	ArrayList<AudioBean> titles = new ArrayList<AudioBean>();
	DatabaseHelper helper;
	Context mcontext;
	LayoutInflater mLayoutInflater;
	/**
	 * status, savetag, rl, playlayout and playvalue are reset together whenever a row is
	 * long-pressed.
	 */
	int status = 1;
	int savetag = -1;
	RelativeLayout rl;
	TextView textView;
	LinearLayout playlayout;
	boolean playvalue = false;
	MediaPlayer sound;
	/**
	 * A value of -1 means no row is active, and songClose then does nothing.
	 */
	private int currentActivePosition = -1;
	BookMarksActivity bookmarkActvity;

	private int audioPlayed;

	class ViewHolder {
		TextView title;

		Button playbtn;
		RelativeLayout listitem;
		LinearLayout btnplaylayout;
		public TextView bookmark_third_play_timecount_text;

	}

	public BookmarksListAdapter(Context context, ArrayList<AudioBean> titles,
			DatabaseHelper helper, BookMarksActivity bookMarkActivity) {
		this.mcontext = context;

		this.mLayoutInflater = LayoutInflater.from(mcontext);
		this.titles = titles;
		this.helper = helper;
		this.bookmarkActvity = bookMarkActivity;
	}

	@Override
	public int getCount() {
		// A null or empty list both give 0 rows.
		return (titles != null && titles.size() > 0) ? titles.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns no item and id 0, so row data has to be read from titles by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder = new ViewHolder();

		// A recycled view is reused, but its child views are looked up again on every call.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(
					R.layout.custom_bookmark_listview, null);

		}
		holder.title = (TextView) convertView.findViewById(R.id.bookmark_text);

		holder.playbtn = (Button) convertView.findViewById(R.id.bookmark_playbtn);
		holder.listitem = (RelativeLayout) convertView
				.findViewById(R.id.bookmark_third_layout);
		holder.btnplaylayout = (LinearLayout) convertView
				.findViewById(R.id.btn_play_layout);
		holder.bookmark_third_play_timecount_text = (TextView) convertView
				.findViewById(R.id.bookmark_third_play_timecount_text);

		// Played time, in milliseconds, stored for this entry's id.
		audioPlayed = helper.getBookmarkPlayedTime((titles.get(position)
				.getId()));
		// the field is overwritten for every row, so each row keeps its own value
		final int playedTime = audioPlayed;

		holder.title.setText(titles.get(position).getTitle());
		// Each view carries its row position as a tag, and the delete action reads it back from
		// listitem to pick the index to remove.
		holder.title.setTag(position);
		holder.playbtn.setTag(position);
		holder.listitem.setTag(position);
		holder.btnplaylayout.setTag(position);

		MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
		int duration = 0;
		try {
		metaRetriever.setDataSource(titles.get(position).getAudio_file());

		Log.v("Time Played", "duration" + audioPlayed);
		// The duration metadata is in milliseconds. It is parsed here so the remaining time can be
		// computed. A file that can't be read counts as 0, as in the listen list.
		duration = Integer.parseInt(metaRetriever
				.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.v("time", "duration" + duration);
		try { metaRetriever.release(); } catch (Exception e) { e.printStackTrace(); } // release() throws IOException since API 29

		// For example, a 185000 ms file with 65000 ms played leaves 120000 ms, shown as "-02:00".
		holder.bookmark_third_play_timecount_text.setText(getTimeString(duration
				- audioPlayed));
		convertView.setTag(holder);

		holder.title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The row's played time is written to the database before the activity is asked to
				// play the id.
				helper.updateTimeStatus(titles.get(
						position).getId(), playedTime);
				bookmarkActvity.playAudio(titles.get(
						position).getId());

			}
		});

		holder.playbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				helper.updateTimeStatus(titles.get(
						position).getId(), playedTime);
				bookmarkActvity.playAudio(titles.get(
						position).getId());
			}
		});

		holder.listitem.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				savetag = -1;
				rl = null;
				playlayout = null;

				playvalue = false;
				status = 1;
				// A translucent theme with no title bar, so only the bookmarkalertdialog layout is
				// shown.
				final Dialog bookmarkdialog = new Dialog(mcontext,
						android.R.style.Theme_Translucent_NoTitleBar);
				bookmarkdialog.setContentView(R.layout.bookmarkalertdialog);
				bookmarkdialog.show();

				TextView play = (TextView) bookmarkdialog
						.findViewById(R.id.playtextview);
				TextView share = (TextView) bookmarkdialog
						.findViewById(R.id.sharetextview);
				TextView delete = (TextView) bookmarkdialog
						.findViewById(R.id.deletetextview);

				play.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						bookmarkdialog.dismiss();

						helper.updateTimeStatus(titles.get(
								position).getId(), playedTime);
						bookmarkActvity.playAudio(titles.get(
								position).getId());

					}
				});
				share.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						bookmarkdialog.dismiss();
						Intent share = new Intent(Intent.ACTION_SEND);
						share.putExtra(Intent.EXTRA_TEXT, "#Liveoo: "
								+ holder.title.getText().toString());
						share.setType("text/plain");
						// Requires the adapter's context to be a BookMarksActivity, otherwise this
						// cast throws ClassCastException.
						BookMarksActivity b = (BookMarksActivity) mcontext;
						b.startActivityForResult(
								Intent.createChooser(share, "Share Image"), 1);

					}
				});
				delete.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						bookmarkdialog.dismiss();
						// Status 0 clears the bookmark flag for this entry in the database.
						helper.updateBookmarkStatus(titles.get(position)
								.getId(), 0);

						int index = Integer.parseInt(holder.listitem.getTag()
								.toString());
						titles.remove(index);
						((HighwayApplication) mcontext.getApplicationContext())
								.setBookmarklist(titles);
						// Redraws the list so that the removed row disappears.
						notifyDataSetChanged();

					}
				});

				// Returning false leaves the long click unconsumed.
				return false;
			}
		});

		return convertView;
	}

	/**
	 * Formats milliseconds as "-mm:ss", dropping whole hours through the modulo, so 3725000 ms (1
	 * h 2 min 5 s) becomes "-02:05".
	 */
	private String getTimeString(int milliSecond) {
		StringBuffer buf = new StringBuffer();
		int minutes = milliSecond % (1000 * 60 * 60) / (1000 * 60);
		int seconds = milliSecond % (1000 * 60 * 60) % (1000 * 60) / 1000;
		buf.append("-");
		buf.append(String.format("%02d", minutes)).append(":")
				.append(String.format("%02d", seconds));
		return buf.toString();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {

	}

	protected int length;
	protected int mediaStatus;
	protected ProgressBar progressBar;
	private CountDownTimer waitTimer;

	/**
	 * Only acts when a row is active and a player exists: it cancels the timer, stores the current
	 * playback position as that row's played time, then pauses and releases the player. Any
	 * exception is swallowed.
	 */
	public void songClose() {
		try {
			if (currentActivePosition > -1 && sound != null) {
				if (waitTimer != null)
					waitTimer.cancel();
				sound.getDuration();
				length = sound.getCurrentPosition();
				helper.updateTimeStatus(
						titles.get(currentActivePosition).getId(),
						sound.getCurrentPosition());
				sound.pause();
				sound.release();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Empties the shared list itself, which is also the caller's list.
	 */
	public void clear() {
		titles.clear();
	}

}
