/*
 * Read-only holder for one chapter object; getString throws JSONException for a missing key. The
 * id stays a string, which CheckVersionTask parses as an int.
 */
package com.selridex.dravano.chapters;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One chapter of a topic in HighwayData.txt: {id, title, content}, the content being HTML.
 */
public class Chapters {

	private String chaptersid;
	private String title;
	private String content;

	public Chapters(JSONObject chapterObj) throws JSONException {
		chaptersid = chapterObj.getString("id");
		title = chapterObj.getString("title");
		content = chapterObj.getString("content");
	}

	public String getChaptersid() {
		return chaptersid;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

}
