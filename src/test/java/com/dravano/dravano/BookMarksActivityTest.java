/*
 * Tests the bookmark screen end to end. bookmarkTwo plays two lessons in ListenActivity and
 * bookmarks each at a different time. The tests then open BookMarksActivity and check its count,
 * the remaining times, tap-to-play, the long-press menu and reset.
 */
package com.dravano.dravano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;

public class BookMarksActivityTest extends AppTest {

	/** Bookmarks lesson 1 at 30 s and lesson 2 at 60 s, each played on past its bookmark. */
	static ListenActivity bookmarkTwo() {
		ListenActivity listen = ListenActivityTest.openListen();
		for (int position = 0; position < 2; position++) {
			View row = ListenActivityTest.lesson(listen, position);
			ListenActivityTest.tap(row, R.id.listen_third_text);
			// Example: position 0 idles 30500 ms and position 1 idles 60500 ms. 240 s minus 30.5 s
			// leaves 209.5 s, shown as -03:29, and 179.5 s shows as -02:59.
			idle(30000 * (position + 1) + 500);
			ListenActivityTest.tap(row, R.id.listen_third_bookmark);
			// After this, the player has moved about 10 s past the bookmark, so a replay that
			// started from the current position would not match it.
			idle(10000);
		}
		return listen;
	}

	static BookMarksActivity open(ListenActivity listen) {
		click(listen, R.id.listen_bookmarks);
		return next(listen, BookMarksActivity.class);
	}

	static ListView list(BookMarksActivity bookmarks) {
		return (ListView) bookmarks.findViewById(R.id.bookmark_listview);
	}

	static String remaining(BookMarksActivity bookmarks, int position) {
		// The row's countdown text, which is the lesson length minus the bookmark.
		return ((TextView) row(list(bookmarks), position).findViewById(R.id.bookmark_third_play_timecount_text)).getText().toString();
	}

	static TextView choose(BookMarksActivity bookmarks, int position, int id) {
		// A long press opens the row's option dialog; id picks the share, delete or play entry
		// from the newest dialog.
		row(list(bookmarks), position).findViewById(R.id.bookmark_third_layout).performLongClick();
		return (TextView) ShadowDialog.getLatestDialog().findViewById(id);
	}

	@Test
	public void tapPlaysFromTheBookmark() {
		ArrayList<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Collects every player created, so the test can inspect the last one, which
		// ListenActivity makes.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		BookMarksActivity bookmarks = open(bookmarkTwo());
		assertEquals(2, list(bookmarks).getCount());
		assertEquals("-03:29", remaining(bookmarks, 0));
		assertEquals("-02:59", remaining(bookmarks, 1));
		// Read from the database before the tap, to compare later with where playback starts.
		int bookmark = database().getBookmarkPlayedTime("1");

		row(list(bookmarks), 0).findViewById(R.id.bookmark_text).performClick();
		next(bookmarks, ListenActivity.class);
		MediaPlayer player = players.get(players.size() - 1);
		assertTrue(player.isPlaying());
		// Playback must start within 100 ms of the stored bookmark.
		assertEquals(bookmark, player.getCurrentPosition(), 100);
	}

	@Test
	public void bookmarkWithUnreadableFileStaysListed() {
		ListenActivity listen = bookmarkTwo();
		// Clearing the retriever's metadata and registering only lesson 2 again leaves lesson 1
		// with no readable duration.
		ShadowMediaMetadataRetriever.reset();
		decodes(2);
		BookMarksActivity bookmarks = open(listen);
		assertEquals(2, list(bookmarks).getCount());
		// Lesson 2's countdown is still computed from its metadata.
		assertEquals("-02:59", remaining(bookmarks, 1));
	}

	@Test
	public void longPressSharesAndDeletes() {
		ListenActivity listen = bookmarkTwo();
		BookMarksActivity bookmarks = open(listen);
		choose(bookmarks, 1, R.id.sharetextview).performClick();
		Intent chooser = shadowOf(bookmarks).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The shared text is checked exactly as the adapter builds it for lesson 2.
		assertEquals("#Liveoo: Lesson 2: Signals", share.getStringExtra(Intent.EXTRA_TEXT));

		choose(bookmarks, 0, R.id.deletetextview).performClick();
		assertEquals(1, list(bookmarks).getCount());
		// Reopening the screen shows the delete reached the database, not only the adapter.
		bookmarks = open(listen);
		assertEquals(1, list(bookmarks).getCount());
		choose(bookmarks, 0, R.id.playtextview).performClick();
		// With lesson 1 deleted, row 0 is lesson 2, so play passes the id "2".
		assertEquals("2", shadowOf(bookmarks).getNextStartedActivity().getStringExtra("audioId"));
	}

	@Test
	public void resetEmptiesTheList() {
		ListenActivity listen = bookmarkTwo();
		BookMarksActivity bookmarks = open(listen);
		click(bookmarks, R.id.bookmark_reset_statistics);
		assertEquals(0, list(bookmarks).getCount());
		// A fresh screen also finds no bookmarks, so reset wrote to the database.
		assertEquals(0, list(open(listen)).getCount());
		click(bookmarks, R.id.listen_back_btn_bookmark);
		// The back button finishes the activity.
		assertTrue(bookmarks.isFinishing());
	}

}
