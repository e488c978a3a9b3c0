/*
 * Read-only after construction. getString throws JSONException when a key is missing, so the
 * callers' loops over the audio array stop at the first bad entry. paid stays a string and is
 * compared with equals.
 */
package com.selridex.dravano.beans;

import android.os.Environment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One audio lesson of HighwayData.txt: {id, title, paid ("0" or "1"), file}. Its file is kept at
 * <external storage>/HighwayDirectory/Audio/<file>.
 */
public class AudioBean {

	private String id;
	private String title;
	private String paid;
	private String audio_file;

	public AudioBean(JSONObject audioObj) throws JSONException {
		id = audioObj.getString("id");
		title = audioObj.getString("title");
		paid = audioObj.getString("paid");
		// The absolute path is fixed when the bean is built, and CheckVersionTask and
		// DownloadAudioTask use it directly as the download target.
		audio_file = Environment.getExternalStorageDirectory().getAbsolutePath() + "/HighwayDirectory/Audio/" + audioObj.getString("file");
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getPaid() {
		return paid;
	}

	public String getAudio_file() {
		return audio_file;
	}

}
