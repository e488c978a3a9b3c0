/*
 * Tests the audio lessons page: playback through Robolectric's ShadowMediaPlayer, the time played
 * that is saved in the database, bookmarks, downloading a missing lesson, the paid lock and
 * resetting the statistics. The create listener set before each test records every MediaPlayer the
 * app makes, and player() returns the newest one, since stopping and resuming can replace a
 * player. Rows are fetched from the list by position, and tap() clicks a view inside a row and
 * then runs idle(0) so that posted work has finished before the assertions run.
 */
package com.dravano.dravano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.higway.inapppurchase.IabHelper;
import com.selridex.dravano.HighwaySQLiteDatabase.DatabaseHelper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

public class ListenActivityTest extends AppTest {

	/**
	 * JUnit makes a new test instance for each test, so this list starts empty in every test.
	 */
	ArrayList<MediaPlayer> players = new ArrayList<MediaPlayer>();

	@Before
	public void watchPlayers() {
		// Set before any activity starts so that no player created during a test is missed.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	static ListenActivity openListen() {
		MainPageActivity main = start();
		click(main, R.id.listen_menu);
		return next(main, ListenActivity.class);
	}

	static View lesson(ListenActivity listen, int position) {
		return row((ListView) listen.findViewById(R.id.listen_listview), position);
	}

	static void tap(View row, int id) {
		row.findViewById(id).performClick();
		idle(0);
	}

	MediaPlayer player() {
		return players.get(players.size() - 1);
	}

	/**
	 * button is one of the DialogInterface.BUTTON_ constants; the click goes to the most recently
	 * shown dialog.
	 */
	static void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle(0);
	}

	@Test
	public void playPauseResumeAndSeek() {
		ListenActivity listen = openListen();
		View row = lesson(listen, 0);
		tap(row, R.id.listen_third_text);
		assertTrue(player().isPlaying());
		idle(30000);
		// The remaining time counts down: -03:30 after 30 seconds fits a four-minute lesson, and
		// 30000 of 240000 ms is 12.5%, shown as 12.
		assertEquals("-03:30", ((TextView) row.findViewById(R.id.listen_third_play_timecount_text)).getText().toString());
		assertEquals(12, ((ProgressBar) row.findViewById(R.id.listen_third_pb)).getProgress());
		int at = player().getCurrentPosition();
		// the host's clock moves on a few milliseconds with each frame
		tap(row, R.id.listen_third_nextbtn);
		assertEquals(at + 10000, player().getCurrentPosition(), 100);
		tap(row, R.id.listen_third_previousbtn);
		// Two steps back from at + 10000 land at at - 10000.
		tap(row, R.id.listen_third_previousbtn);
		assertEquals(at - 10000, player().getCurrentPosition(), 100);

		// Tapping the title while the lesson plays pauses it and saves the position under lesson
		// id "1".
		tap(row, R.id.listen_third_text);
		int paused = database().getAudioPlayTimeDuration("1");
		assertEquals(at - 10000, paused, 100);
		tap(row, R.id.listen_third_playbtn);
		assertTrue(player().isPlaying());
		assertEquals(paused, player().getCurrentPosition(), 100);

		idle(5000);
		MediaPlayer resumed = player();
		// The play button on a playing lesson ends and releases that player rather than only
		// pausing it, so the next play makes a new player.
		tap(row, R.id.listen_third_playbtn);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(resumed).getState());
		tap(row, R.id.listen_third_playbtn);
		idle(5000);
		new Instrumentation().callActivityOnPause(listen);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player()).getState());
		// Both 5-second spans count: the first was saved when the player was ended, and the second
		// was saved by onPause, giving paused + 10000.
		assertEquals(paused + 10000, database().getAudioPlayTimeDuration("1"), 100);
	}

	@Test
	public void bookmarkKeepsThePlace() {
		// Position 1 is lesson id "2"; the bookmark must store exactly the current position and
		// mark no other lesson.
		View row = lesson(openListen(), 1);
		tap(row, R.id.listen_third_playbtn);
		idle(45000);
		tap(row, R.id.listen_third_bookmark);
		DatabaseHelper helper = database();
		assertTrue(helper.checkBookmarkValue("2"));
		assertEquals(player().getCurrentPosition(), helper.getBookmarkPlayedTime("2"));
		assertFalse(helper.checkBookmarkValue("1"));
	}

	@Test
	public void missingLessonIsDownloadedAndPlayed() throws Exception {
		ShadowMediaMetadataRetriever.reset();
		decodes(1);
		File served = new File(content, "Audio/lesson2.wav");
		// With the served file deleted, the download fails and the tap creates no player.
		served.delete();
		ListenActivity listen = openListen();
		tap(lesson(listen, 1), R.id.listen_third_text);
		assertTrue(players.isEmpty());

		Files.copy(new File("stubs/content/Audio/lesson2.wav").toPath(), served.toPath());
		decodes(2);
		// The positive answer retries the download; afterwards the total length is back to two
		// lessons and playback starts.
		answer(DialogInterface.BUTTON_POSITIVE);
		lesson(listen, 1);
		assertTrue(new File(lesson(2)).exists());
		assertEquals(2 * DURATION, database().totalAudioProgress());
		assertTrue(player().isPlaying());
	}

	@Test
	public void paidLessonStaysLockedUntilPaid() {
		decodes(3);
		ListenActivity listen = openListen();
		tap(lesson(listen, 2), R.id.listen_third_text);
		// The billing stub answers "not paid" here, so the app shows the toast, premium stays 0
		// and nothing plays.
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Not paid: the lesson stays locked", ShadowToast.getTextOfLatestToast());
		assertEquals(0, database().getPremiumStatus());
		assertTrue(players.isEmpty());

		IabHelper.setAnswerPaid(true);
		tap(lesson(listen, 2), R.id.listen_third_text);
		answer(AlertDialog.BUTTON_POSITIVE);
		// The purchase is followed by a download of lesson 3; the idle gives it time to finish
		// before the lesson's file and the total of 3 * DURATION are checked.
		idle(2000);
		assertEquals(1, database().getPremiumStatus());
		assertTrue(new File(lesson(3)).exists());
		assertEquals(3 * DURATION, database().totalAudioProgress());
		tap(lesson(listen, 2), R.id.listen_third_text);
		assertTrue(player().isPlaying());
	}

	@Test
	public void resetClearsTimePlayed() {
		ListenActivity listen = openListen();
		View row = lesson(listen, 0);
		tap(row, R.id.listen_third_text);
		idle(60000);
		tap(row, R.id.listen_third_text);
		// The main page bar measures time played against all downloaded audio: 60000 of two
		// four-minute lessons is 12.5%, shown as 12.
		assertEquals(12, ((ProgressBar) start().findViewById(R.id.listen_ProgressBar)).getProgress());

		// Reset must zero the stored progress, the main page bar and the row's own bar.
		click(listen, R.id.listen_reset_statistics);
		assertEquals(0, database().AudioProgress());
		assertEquals(0, ((ProgressBar) start().findViewById(R.id.listen_ProgressBar)).getProgress());
		assertEquals(0, ((ProgressBar) lesson(listen, 0).findViewById(R.id.listen_third_pb)).getProgress());
	}

}
