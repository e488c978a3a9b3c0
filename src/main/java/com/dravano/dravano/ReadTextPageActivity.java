/*
 * Shows the chapters of one topic as pages in a WebView, with Next and Previous buttons, a page
 * counter, a chapter title and an optional picture. onCreate picks the topic from the intent
 * extra, asks DatabaseHelper for the last read chapter and loads it. The button listeners then
 * move chapterIndex by one and call loadPage. loadPage renders the chapter, sets both buttons'
 * visibility, reads the picture through getImage and records the chapter's read status. The helper
 * is opened in onCreate and closed in onDestroy.
 */
package com.dravano.dravano;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selridex.dravano.HighwaySQLiteDatabase.DatabaseHelper;
import com.selridex.dravano.chapters.Chapters;
import com.selridex.dravano.chapters.Topics;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

@SuppressLint("SetJavaScriptEnabled")
public class ReadTextPageActivity extends Activity {
	WebView description_text;
	/**
	 * Position of the shown topic in the application's topic list, taken from the "picture" extra.
	 */
	private int topicIndex;
	private Button readtext_previous_btm;
	private Button readtext_next_button;
	ArrayList<Topics> topics = new ArrayList<Topics>();
	ArrayList<Topics> title;
	private TextView rule_title_text, readtext_page_count;
	private TextView rulesheading_num_text;
	/**
	 * Value of chapterIndex after the latest Next tap; it stays 0 until one happens, and Previous
	 * uses it to decide whether Next shows.
	 */
	private int indexAfterNext;
	ImageView rule_sign_image;
	ArrayList<Chapters> chapters;
	/**
	 * Zero-based position of the shown chapter within the topic; loadPage also reads this field
	 * for the Previous button.
	 */
	int chapterIndex = 0;
	DatabaseHelper helper;
	Button back_read;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_readtextpage);
		description_text = (WebView) findViewById(R.id.description_text);
		readtext_next_button = (Button) findViewById(R.id.readtext_next_btn);
		readtext_page_count = (TextView) findViewById(R.id.readtext_page_count);
		readtext_previous_btm = (Button) findViewById(R.id.readtext_previous_btn);
		title = ((HighwayApplication) getApplication()).getTopics();
		chapters = ((HighwayApplication) getApplication()).getChapters();
		rulesheading_num_text = (TextView) findViewById(R.id.rulesheading_num_text);
		rule_title_text = (TextView) findViewById(R.id.rule_title_text);
		rule_sign_image = (ImageView) findViewById(R.id.rule_sign_image);
		readtext_previous_btm.setVisibility(View.GONE);
		topicIndex = getIntent().getExtras().getInt("picture", -1);
		topics = ((HighwayApplication) getApplicationContext()).getTopics();
		rulesheading_num_text.setText(topics.get(topicIndex).getName());
		final WebSettings webSettings = description_text.getSettings();
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setJavaScriptEnabled(true);

		helper = new DatabaseHelper(this);
		helper.open();
		// A topic with no chapters loads no page, so the views keep their layout contents.
		if (topics.get(topicIndex).getChapters().size() > 0) {
			chapterIndex = helper.getreadChapters(topics.get(topicIndex).getId());
			Log.i("BeforIfChapterIndex " +chapterIndex, "BeforeIfChapterIndex " +chapterIndex);
			// Resume at the last read chapter (stored value is one-based)
			if (chapterIndex > 0) {
				chapterIndex=chapterIndex-1;
				readtext_previous_btm.setVisibility(View.GONE);
			} else {

				readtext_previous_btm.setVisibility(View.VISIBLE);
				
			}
			Log.i("ChapterIndex " +chapterIndex, "ChapterIndex " +chapterIndex);
			// loadPage sets both buttons' visibility again, so the choice above is replaced at
			// once; for example, a stored 3 resumes at index 2, showing page "3/n" with Previous
			// visible.
			loadPage(topicIndex, chapterIndex, description_text);
		}

		readtext_next_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The index grows before the bounds check, so a tap past the last chapter still
				// moves it; loadPage normally hides Next on the last page.
				chapterIndex = chapterIndex + 1;
				if (chapterIndex < topics.get(topicIndex).getChapters().size()) {
					loadPage(topicIndex, chapterIndex, description_text);
					readtext_previous_btm.setVisibility(View.VISIBLE);
					
				}
				indexAfterNext= chapterIndex;
			}
		});

		readtext_previous_btm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				chapterIndex = chapterIndex - 1;
				// Every branch here reloads the same page, so one tap calls loadPage, and with it
				// updateReadStatus, twice, and the visibility set after each call wins over
				// loadPage's. Example: after Next taps reach index 3, Previous gives 2, which is
				// below indexAfterNext, so Next shows, and as 2 is not below 1, Previous shows
				// too.
				if (chapterIndex > -1 && chapterIndex < indexAfterNext) {
					loadPage(topicIndex, chapterIndex, description_text);
					readtext_next_button.setVisibility(View.VISIBLE);
				} else {
					loadPage(topicIndex, chapterIndex, description_text);
					readtext_next_button.setVisibility(View.GONE);
				}
				if (chapterIndex < 1 && chapterIndex < indexAfterNext) {
					loadPage(topicIndex, chapterIndex, description_text);
					readtext_previous_btm.setVisibility(View.GONE);
				} else {
					loadPage(topicIndex, chapterIndex, description_text);
					readtext_previous_btm.setVisibility(View.VISIBLE);
				}
				// Reaching the first chapter hides Previous whatever the checks above chose.
				if (chapterIndex == 0) {
					readtext_previous_btm.setVisibility(View.GONE);
				}

			}
		});
		
		/********** Method to Go Back **************/
		
		back_read=(Button) findViewById(R.id.readtext_back_btn);
		back_read.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	@Override
	protected void onDestroy() {
		// Closes the database opened in onCreate.
		helper.close();
		super.onDestroy();
	}

	/**
	 * Reads <external storage>/HighwayDirectory/Topics/<topicid>/<chapterid>.png, creating the
	 * first two folders if missing but not the topic folder. A missing file makes the stream
	 * constructor throw FileNotFoundException, and an undecodable file makes BitmapFactory return
	 * null. The stream is closed after decoding, and a failed close is only printed.
	 */
	public Bitmap getImage(String topicid, String chapterid) throws FileNotFoundException {

		File sdcard = Environment.getExternalStorageDirectory();
		File file = new File(sdcard.getAbsoluteFile() + "/HighwayDirectory");
		if (!file.exists()) {
			file.mkdirs();
		}
		File topicsDir = new File(file.getAbsolutePath() + "/Topics");
		if (!topicsDir.exists()) {
			topicsDir.mkdirs();
		}
		File topicDir = new File(topicsDir.getAbsolutePath() + "/" + topicid);

		File imageFile = new File(topicDir.getAbsolutePath() + "/" + chapterid + ".png");
		FileInputStream fis = new FileInputStream(imageFile);
		BufferedInputStream bis = new BufferedInputStream(fis);
		Bitmap bm = BitmapFactory.decodeStream(bis);
		try { bis.close(); } catch (IOException e) { e.printStackTrace(); }

		return bm;

	}

	/**
	 * Load page is used to view chapter content, to set title, number of
	 * pages(count) and load image
	 */

	public void loadPage(int topicIndex, int num, WebView webView) {
		String unescapedHtmlString = topics.get(topicIndex).getChapters().get(num).getContent();
		webView.loadDataWithBaseURL(null, unescapedHtmlString, "text/html", "UTF-8", null);
		String topicId = topics.get(topicIndex).getId();
		String chapterId = topics.get(topicIndex).getChapters().get(num).getChaptersid();
		rule_title_text.setText(topics.get(topicIndex).getChapters().get(num).getTitle());
		// The count is one-based, so num 0 of 5 chapters shows "1/5" and the last page hides Next.
		readtext_page_count.setText((num + 1) + "/" + topics.get(topicIndex).getChapters().size());
		if (num + 1 == topics.get(topicIndex).getChapters().size()) {
			readtext_next_button.setVisibility(View.GONE);
		} else {
			readtext_next_button.setVisibility(View.VISIBLE);
		}
		// This checks the chapterIndex field, not num; the callers pass that field as num, so the
		// two agree.
		if (chapterIndex == 0) {
			readtext_previous_btm.setVisibility(View.GONE);
		} else {
			readtext_previous_btm.setVisibility(View.VISIBLE);
		}
		// <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<IMAGE>>>
		rule_sign_image.setImageDrawable(null); // a chapter without an image shows none
		// Any failure reading the picture is printed and ignored, leaving the image cleared above.
		try {
			Bitmap bm = getImage(topicId, chapterId);
			if (bm != null)
				rule_sign_image.setImageBitmap(bm);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<DATABASE=>>>>>>
		((HighwayApplication) getApplicationContext()).setTopics(topics);
		Log.i("Topic Id "+topics.get(topicIndex).getId(),"Chapter Id  "+topics.get(topicIndex).getChapters().get(num).getChaptersid());
		helper.updateReadStatus(topics.get(topicIndex).getId(), topics.get(topicIndex).getChapters().get(num).getChaptersid());
	}

}
