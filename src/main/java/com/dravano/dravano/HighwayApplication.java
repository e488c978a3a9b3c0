/*
 * Application-wide holder that lets one activity publish a list for another to read later; the
 * lists live as long as the process. The setters store the caller's list reference rather than a
 * copy.
 */
package com.dravano.dravano;

import android.app.Application;

import com.selridex.dravano.beans.AudioBean;
import com.selridex.dravano.chapters.Chapters;
import com.selridex.dravano.chapters.Topics;

import java.util.ArrayList;

/**
 * Holds the lists the screens share: the topics shown by the reader, and the bookmarked lessons.
 */
public class HighwayApplication extends Application {

	private ArrayList<Topics> topics = new ArrayList<Topics>();
	private ArrayList<Chapters> chapters = new ArrayList<Chapters>();
	private ArrayList<AudioBean> bookmarklist = new ArrayList<AudioBean>();

	public ArrayList<Topics> getTopics() {
		return topics;
	}

	public void setTopics(ArrayList<Topics> topics) {
		// Keeps the caller's own list, so later changes the caller makes to it are seen here too.
		this.topics = topics;
	}

	public ArrayList<Chapters> getChapters() {
		return chapters;
	}

	public void setBookmarklist(ArrayList<AudioBean> bookmarklist) {
		this.bookmarklist = bookmarklist;
	}

}
