/*
 * Tests, under Robolectric, the content download on first start and the version check that decides
 * whether a later start replaces what was stored. Each test rewrites the files the test server
 * hands out with serve() or by renaming them, starts the main page again with start(), and then
 * checks three things: the HighwayDirectory folder, the counts in the database and the version
 * kept in the "Version_Code" preferences. Content is replaced only when the served version.json
 * holds a higher number, and a failed download leaves the earlier data in place.
 */
package com.dravano.dravano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;

import com.selridex.dravano.HighwaySQLiteDatabase.DatabaseHelper;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class CheckVersionTaskTest extends AppTest {

	/**
	 * The folder on external storage where the tests expect the downloaded data file and images.
	 */
	static File directory() {
		return new File(Environment.getExternalStorageDirectory(), "HighwayDirectory");
	}

	/**
	 * Gives 0 when no version has been stored, so a start whose download failed can be told apart
	 * from one that stored version 1.
	 */
	static int storedVersion() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("Version_Code", Context.MODE_PRIVATE).getInt("version", 0);
	}

	/**
	 * The path is relative to content, the folder the test server serves, so the next start()
	 * downloads this text instead of the original.
	 */
	void serve(String path, String text) throws Exception {
		Files.writeString(new File(content, path).toPath(), text);
	}

	@Test
	public void firstStartStoresTheContent() {
		MainPageActivity main = start();
		assertTrue(MainPageActivity.allDataDownloaded);
		assertTrue(new File(directory(), "HighwayData.txt").exists());
		assertTrue(new File(directory(), "Topics/1/1.png").exists());
		assertFalse(new File(directory(), "Topics/1/2.png").exists());
		assertTrue(new File(lesson(1)).exists() && new File(lesson(2)).exists());
		// Lesson 3 is the paid lesson, which ListenActivityTest shows is downloaded only after
		// payment.
		assertFalse(new File(lesson(3)).exists());
		DatabaseHelper helper = database();
		assertEquals(3, helper.getTotalTopics());
		assertEquals(7, helper.getTotalChapters());
		// Three audio rows exist, but the total length counts only the two lessons that were
		// downloaded; after payment ListenActivityTest sees 3 * DURATION.
		assertEquals(3, helper.totalAudio());
		assertEquals(2 * DURATION, helper.totalAudioProgress());
		assertEquals(0, helper.getPremiumStatus());
		assertEquals(1, storedVersion());

		click(main, R.id.read_menu);
		next(main, ReadContentandResultsPageActivity.class);
		click(main, R.id.listen_menu);
		next(main, ListenActivity.class);
	}

	@Test
	public void onlyANewerVersionIsStored() throws Exception {
		start();
		String data = Files.readString(new File(content, "HighwayData.txt").toPath());
		// Adds a fourth topic with one chapter to the data but leaves version.json alone, so the
		// next start must keep the stored 3 topics and 7 chapters.
		serve("HighwayData.txt", data.replace("\"topics\": [", "\"topics\": [\n    {\"id\": \"4\", \"name\": \"Road works\", \"paid\": \"0\", \"chapters\": ["
				+ "{\"id\": \"8\", \"title\": \"Speed limits\", \"content\": \"<p>Obey the lower limit.</p>\"}]},"));
		start();
		assertEquals(3, database().getTotalTopics());
		assertEquals(7, database().getTotalChapters());
		assertEquals(3, database().totalAudio());

		// Raising the served version to 2 makes the start load the new data: 4 topics and 8
		// chapters, with audio still at 3 because the added topic has none.
		serve("version.json", "{\"version\": 2}");
		start();
		assertEquals(4, database().getTotalTopics());
		assertEquals(8, database().getTotalChapters());
		assertEquals(3, database().totalAudio());
		assertEquals(2, storedVersion());
	}

	@Test
	public void serverErrorKeepsWhatWasStoredAndReadChecksAgain() throws Exception {
		File version = new File(content, "version.json");
		// The server answers 404 for a missing file, so the first start's version check fails and
		// nothing is stored.
		version.renameTo(new File(content, "version.old"));
		MainPageActivity main = start();
		assertFalse(MainPageActivity.allDataDownloaded);
		assertFalse(new File(directory(), "HighwayData.txt").exists());
		click(main, R.id.read_menu);
		assertNull(shadowOf(main).getNextStartedActivity());

		new File(content, "version.old").renameTo(version);
		// With version.json back, this tap only runs the download again; the read page opens on
		// the second tap.
		click(main, R.id.read_menu);
		assertEquals(3, database().getTotalTopics());
		click(main, R.id.read_menu);
		next(main, ReadContentandResultsPageActivity.class);

		serve("version.json", "{\"version\": 2}");
		// Version 2 is served but its data file is gone, so the update fails and the stored
		// version stays at 1 with the old topics.
		new File(content, "HighwayData.txt").delete();
		start();
		assertEquals(1, storedVersion());
		assertEquals(3, database().getTotalTopics());
	}

}
