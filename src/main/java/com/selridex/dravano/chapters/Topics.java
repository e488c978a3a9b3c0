/*
 * Read-only holder for one topic object that builds its Chapters list in array order. A missing
 * key in the topic or in any of its chapters makes this constructor throw JSONException.
 */
package com.selridex.dravano.chapters;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One topic of HighwayData.txt: {id, name, paid ("0" or "1"), chapters [...]}.
 */
public class Topics {

	private String id;
	private String name;
	private String paid;
	private ArrayList<Chapters> chapters = new ArrayList<Chapters>();

	public Topics(JSONObject topicObj) throws JSONException {
		id = topicObj.getString("id");
		name = topicObj.getString("name");
		paid = topicObj.getString("paid");
		JSONArray chaptersArray = topicObj.getJSONArray("chapters");
		for (int i = 0; i < chaptersArray.length(); i++) {
			chapters.add(new Chapters(chaptersArray.getJSONObject(i)));
		}
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPaid() {
		return paid;
	}

	/**
	 * Returns the internal list itself, so a caller that changes it changes the topic.
	 */
	public ArrayList<Chapters> getChapters() {
		return chapters;
	}

}
