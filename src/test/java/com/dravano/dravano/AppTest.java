/*
 * Base class for the Robolectric tests. Before each test it clears the downloaded flag and gives
 * the network infos type names. It also copies stubs/content to a temporary folder, serves it on
 * the content_server URL's port and registers the decode results for lessons 1 and 2. After each
 * test it stops the server and resets the purchase answer. The static helpers start and step
 * through activities, advance the main looper's clock and open the database, so subclasses can
 * write each flow as plain calls.
 */
package com.dravano.dravano;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.higway.inapppurchase.IabHelper;
import com.selridex.dravano.HighwaySQLiteDatabase.DatabaseHelper;
import com.sun.net.httpserver.HttpServer;

import contentserver.ContentServer;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs the app under Robolectric against the content server stand-in, serving a copy of
 * stubs/content. Tasks run at once; the free lessons decode to 240 s, the paid one once a test says so.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/**
	 * 240000 ms is four minutes; the remaining times the tests expect, such as -03:29, count down
	 * from it.
	 */
	static final int DURATION = 240000;

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();
	File content;
	HttpServer server;

	@Before
	public void startServer() throws IOException {
		// Runnable::run makes execute run doInBackground on the calling thread before it returns;
		// onPostExecute still waits for the main looper to idle.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The flag is static and survives from one test to the next in the same process, so it is
		// cleared here.
		MainPageActivity.allDataDownloaded = false;
		// The host's networks carry no type names; a device's do
		for (NetworkInfo info : RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class).getAllNetworkInfo()) {
			ReflectionHelpers.setField(info, "mTypeName", ConnectivityManager.getNetworkTypeName(info.getType()));
		}
		content = temp.newFolder("content");
		Path from = new File("stubs/content").toPath();
		try (Stream<Path> files = Files.walk(from)) {
			// Iterating through a method reference lets the checked IOException from copy
			// propagate, which a forEach lambda would not allow.
			for (Path file : (Iterable<Path>) files::iterator) {
				Path to = content.toPath().resolve(from.relativize(file).toString());
				if (Files.isDirectory(file)) {
					Files.createDirectories(to);
				} else {
					Files.copy(file, to);
				}
			}
		}
		// The port comes from the app's own content_server string, so the app's fetches reach this
		// server unchanged.
		int port = new URL(RuntimeEnvironment.getApplication().getString(R.string.content_server)).getPort();
		server = ContentServer.start(content, port);
		decodes(1);
		decodes(2);
	}

	@After
	public void stopServer() {
		server.stop(0);
		// Resets the static purchase answer so that a test that paid does not unlock the next one.
		IabHelper.setAnswerPaid(false);
	}

	/** The local path of lesson n. */
	static String lesson(int n) {
		// This is the same path AudioBean builds for the file lesson<n>.wav, so the registered
		// metadata matches the app's lookups.
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/HighwayDirectory/Audio/lesson" + n + ".wav";
	}

	/** Lesson n's file decodes as the device's decoder would report it. */
	static void decodes(int n) {
		// The retriever reports the duration as a string; the player gets the same 240 s length
		// and a preparation delay of 0.
		ShadowMediaMetadataRetriever.addMetadata(lesson(n), MediaMetadataRetriever.METADATA_KEY_DURATION, "" + DURATION);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(lesson(n)), new ShadowMediaPlayer.MediaInfo(DURATION, 0));
	}

	static MainPageActivity start() {
		// setup runs the activity through create, start and resume; idle(0) then runs the posted
		// work, such as the version check's onPostExecute.
		MainPageActivity main = Robolectric.buildActivity(MainPageActivity.class).setup().get();
		idle(0);
		return main;
	}

	/** Opens the activity that from started last, which must be of class cls. */
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Compares class names, so a wrong target fails here before anything is built.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		idle(0);
		return activity;
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle(0);
	}

	static void idle(int millis) {
		// Advances the paused main looper's clock by millis and runs everything that falls due, so
		// timed playback moves forward only through these calls.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The shown row at position of list, laid out afresh. */
	static View row(ListView list, int position) {
		// The wait lets the ListView lay out its rows. getChildAt indexes only the visible
		// children, so the first visible position is subtracted.
		idle(100);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	static DatabaseHelper database() {
		DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
		helper.open();
		return helper;
	}

}
