/*
 * Tests the main page: its progress bars drawn only from the database, the rating prompt that
 * appears from the fifth start on, its outside links, the help page and the road-signs button.
 * link() turns a click into the URL of the VIEW intent it started, and startAndPrompt() turns a
 * start into the dialog that start showed, or null, so each test checks what the page started
 * rather than its views.
 */
package com.dravano.dravano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selridex.dravano.HighwaySQLiteDatabase.DatabaseHelper;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainPageActivityTest extends AppTest {

	/** Opens the page that button id of the main page links to. */
	static String link(MainPageActivity main, int id) {
		// A click that starts nothing leaves the intent null, and the next line then fails with an
		// exception instead of returning null.
		click(main, id);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getDataString();
	}

	static AlertDialog startAndPrompt() {
		// Comparing against the dialog shown before this start keeps a prompt from an earlier
		// start from being counted again.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		start();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		return prompt == before ? null : prompt;
	}

	@Test
	public void showsReadAndListenProgressWithTheServerDown() {
		// With the server stopped nothing can be downloaded, so the bars can come only from the
		// rows inserted below.
		server.stop(0);
		DatabaseHelper helper = database();
		for (int chapter = 1; chapter <= 4; chapter++) {
			helper.insertChapters(1, chapter);
		}
		// One of four chapters read gives 25, and 60000 ms played of a 240000 ms lesson also gives
		// 25.
		helper.updateReadStatus("1", "1");
		helper.insertAudio(1, 240000);
		helper.updateTimeStatus("1", 60000);

		MainPageActivity main = start();
		assertEquals(View.VISIBLE, main.findViewById(R.id.read_menu).getVisibility());
		assertEquals(25, ((ProgressBar) main.findViewById(R.id.read_ProgressBar)).getProgress());
		assertEquals(25, ((ProgressBar) main.findViewById(R.id.listen_ProgressBar)).getProgress());
		assertTrue(!new File(CheckVersionTaskTest.directory(), "HighwayData.txt").exists());
	}

	@Test
	public void ratingPromptFromTheFifthStartUntilNoThanks() {
		for (int i = 1; i <= 4; i++) {
			assertNull(startAndPrompt());
		}
		// The fifth start prompts; the neutral button keeps the prompt for the sixth start, and
		// the negative one ends it.
		startAndPrompt().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle(0);
		startAndPrompt().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle(0);
		assertNull(startAndPrompt());
	}

	@Test
	public void rateOpensTheStorePageAndEndsThePrompt() {
		for (int i = 1; i <= 4; i++) {
			startAndPrompt();
		}
		MainPageActivity fifth = start();
		// The positive button opens the store page and, as the last check shows, no later start
		// prompts again.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		assertEquals("http://play.google.com/store/apps/details?id=com.dravano.dravano",
				shadowOf(fifth).getNextStartedActivity().getDataString());
		assertNull(startAndPrompt());
	}

	@Test
	public void linksOpenTheirPages() {
		MainPageActivity main = start();
		assertEquals("http://www.roadapp.example/roadsigns.html", link(main, R.id.roadsign));
		assertEquals("http://theory.driverportal.example/driving-test-by-DSA/free-demo-test", link(main, R.id.theorytest));
		assertEquals("http://www.driverportal.example", link(main, R.id.i_driver));
		assertEquals("http://www.facebook.com/exampleroadapp", link(main, R.id.menu_facebook_share));
		assertEquals("http://twitter.com/ExampleRoadApp", link(main, R.id.menu_tweetbtn));
		assertEquals("http://www.roadapp.example/subscribe.html", link(main, R.id.menu_email));
		assertEquals("http://plus.google.com/000000000000000000000/posts", link(main, R.id.menu_gplus));

		click(main, R.id.txt_help);
		HelpActivity help = next(main, HelpActivity.class);
		assertTrue(((TextView) help.findViewById(R.id.helptext)).getText().toString().startsWith("Read: the topics"));
		click(help, R.id.help_back_btn);
		assertTrue(help.isFinishing());
	}

	@Test
	public void roadSignsDoNothingWithoutTheirSetting() throws Exception {
		File data = new File(content, "HighwayData.txt");
		// Renumbering the data entry with id 6 to 7 leaves the road-signs button without its
		// setting, so the click must start nothing.
		Files.writeString(data.toPath(), Files.readString(data.toPath()).replace("\"id\": 6", "\"id\": 7"));
		MainPageActivity main = start();
		click(main, R.id.roadsign);
		assertNull(shadowOf(main).getNextStartedActivity());
	}

}
