/*
 * Tests the topics list: opening a topic and paging through its chapters, read progress per topic
 * and overall, search, reset and the lock on the paid topic. openRead() keeps its
 * ActivityController in reader so that comeBack() can pause and resume that same activity, as
 * returning from a chapter page would. Topics are tapped with performItemClick on the row at their
 * position, and chapter pages are checked through their text views, the WebView's last loaded HTML
 * and the visibility of the paging buttons.
 */
package com.dravano.dravano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.higway.inapppurchase.IabHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class ReadContentandResultsPageActivityTest extends AppTest {

	ActivityController<ReadContentandResultsPageActivity> reader;

	ReadContentandResultsPageActivity openRead() {
		MainPageActivity main = start();
		click(main, R.id.read_menu);
		// Built from the intent the main page started, so the reader gets the same extras the app
		// would pass.
		reader = Robolectric.buildActivity(ReadContentandResultsPageActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		return reader.get();
	}

	/** The reader comes back to the topics. */
	void comeBack() {
		// Running onResume again refreshes the bars; the progress checks after comeBack() depend
		// on it.
		reader.pause().resume();
	}

	static ListView list(ReadContentandResultsPageActivity read) {
		return (ListView) read.findViewById(R.id.read_listview);
	}

	static int progress(ReadContentandResultsPageActivity read, int position) {
		return ((ProgressBar) row(list(read), position).findViewById(R.id.read_rules_pb)).getProgress();
	}

	static void tapTopic(ReadContentandResultsPageActivity read, int position) {
		// Calls the list's item click listener with the row view, its position and id 0, as a tap
		// would.
		list(read).performItemClick(row(list(read), position), position, 0);
		idle(0);
	}

	static ReadTextPageActivity openTopic(ReadContentandResultsPageActivity read, int position) {
		tapTopic(read, position);
		return next(read, ReadTextPageActivity.class);
	}

	static String text(ReadTextPageActivity page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	static boolean shown(ReadTextPageActivity page, int id) {
		return page.findViewById(id).getVisibility() == View.VISIBLE;
	}

	static void search(ReadContentandResultsPageActivity read, String query) {
		((EditText) read.findViewById(R.id.read_searchbox)).setText(query);
		click(read, R.id.read_search_btn);
	}

	@Test
	public void topicPagesThroughItsChaptersAndResumes() {
		ReadContentandResultsPageActivity read = openRead();
		assertEquals(3, list(read).getCount());
		ReadTextPageActivity page = openTopic(read, 0);
		assertEquals("Rules for pedestrians", text(page, R.id.rulesheading_num_text));
		assertEquals("1/3", text(page, R.id.readtext_page_count));
		assertEquals("General guidance", text(page, R.id.rule_title_text));
		assertEquals("<p>Pavements should be used if provided.</p>",
				shadowOf((WebView) page.findViewById(R.id.description_text)).getLastLoadDataWithBaseURL().data);
		assertNotNull(((ImageView) page.findViewById(R.id.rule_sign_image)).getDrawable());
		assertTrue(shown(page, R.id.readtext_next_btn) && !shown(page, R.id.readtext_previous_btn));
		click(page, R.id.readtext_next_btn);
		assertEquals("2/3", text(page, R.id.readtext_page_count));
		assertTrue(shown(page, R.id.readtext_previous_btn));
		// Only the first chapter has a sign image; the second must clear it rather than keep the
		// earlier one.
		assertNull(((ImageView) page.findViewById(R.id.rule_sign_image)).getDrawable());
		click(page, R.id.readtext_back_btn);
		assertTrue(page.isFinishing());

		comeBack();
		// Two of the topic's three chapters seen gives 66.7%, shown as 66; on the main page 2 of 7
		// chapters gives 28.
		assertEquals(66, progress(read, 0));
		assertEquals(28, ((ProgressBar) start().findViewById(R.id.read_ProgressBar)).getProgress());

		page = openTopic(read, 0);
		// Reopening the topic resumes at the last chapter seen.
		assertEquals("2/3", text(page, R.id.readtext_page_count));
		click(page, R.id.readtext_previous_btn);
		assertEquals("1/3", text(page, R.id.readtext_page_count));
		assertTrue(shown(page, R.id.readtext_next_btn) && !shown(page, R.id.readtext_previous_btn));
		click(page, R.id.readtext_next_btn);
		click(page, R.id.readtext_next_btn);
		assertEquals("Crossings", text(page, R.id.rule_title_text));
		// On the last chapter the next button is hidden and previous is shown.
		assertTrue(!shown(page, R.id.readtext_next_btn) && shown(page, R.id.readtext_previous_btn));
	}

	@Test
	public void searchFindsTopicsByNameOrChapter() {
		ReadContentandResultsPageActivity read = openRead();
		// The upper-case query still finds one topic, and "horse" finds a topic by its chapter
		// text, not its name.
		search(read, "ZEBRA");
		assertEquals(1, list(read).getCount());
		search(read, "horse");
		assertEquals(1, list(read).getCount());
		assertEquals("Rules about animals", text(openTopic(read, 0), R.id.rulesheading_num_text));
		search(read, "motorways");
		assertEquals("Motorways", ((TextView) row(list(read), 0).findViewById(R.id.read_rules_titletext)).getText().toString());
		// An empty query shows all three topics again.
		search(read, "");
		assertEquals(3, list(read).getCount());
	}

	@Test
	public void resetSetsEveryTopicUnread() {
		ReadContentandResultsPageActivity read = openRead();
		openTopic(read, 0);
		openTopic(read, 1);
		comeBack();
		// Opening a topic marks its first chapter read: 1 of 3 gives 33 and 1 of 2 gives 50.
		assertEquals(33, progress(read, 0));
		assertEquals(50, progress(read, 1));
		click(read, R.id.read_reset_statistics);
		assertEquals(0, progress(read, 0));
		assertEquals(0, progress(read, 1));
		assertEquals(0, database().getReadChapters());
	}

	@Test
	public void paidTopicStaysLockedUntilPaid() {
		ReadContentandResultsPageActivity read = openRead();
		tapTopic(read, 2);
		// Unpaid, the tap only shows the toast and starts no page.
		assertEquals("Not paid: the topic stays locked", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(read).getNextStartedActivity());
		assertEquals(0, database().getPremiumStatus());

		IabHelper.setAnswerPaid(true);
		// Once the purchase answers paid, the same tap stores the premium status and the topic
		// then opens.
		tapTopic(read, 2);
		assertEquals(1, database().getPremiumStatus());
		assertEquals("Item Purchased", ShadowToast.getTextOfLatestToast());
		assertEquals("Motorways", text(openTopic(read, 2), R.id.rulesheading_num_text));
	}

}
