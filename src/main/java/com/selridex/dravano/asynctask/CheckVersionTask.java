/*
 * Background task that keeps the local content in step with the server. The caller must set
 * context, prefs and helper before execute. doInBackground compares versions and, when an update
 * is due, downloads the data, fills the database and saves files. The data file and the new
 * version are written last. onPostExecute then raises MainPageActivity.allDataDownloaded. The
 * static helpers fetch, save, read and readHighwayData are also used by the activities and
 * DownloadAudioTask.
 */
package com.selridex.dravano.asynctask;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;

import com.dravano.dravano.MainPageActivity;
import com.dravano.dravano.R;
import com.selridex.dravano.HighwaySQLiteDatabase.DatabaseHelper;
import com.selridex.dravano.beans.AudioBean;
import com.selridex.dravano.chapters.Chapters;
import com.selridex.dravano.chapters.Topics;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks the content server's data version (version.json). When it is newer than the one kept in
 * prefs, or HighwayData.txt is not stored yet, it stores HighwayData.txt, the chapter images and
 * the free audio under <external storage>/HighwayDirectory, and the topic, chapter, audio and
 * purchase rows. A server that can't be reached or answers an error leaves what was stored.
 */
public class CheckVersionTask extends AsyncTask<Void, Void, Boolean> {

	/**
	 * Set by the caller before execute and used in doInBackground without null checks.
	 */
	public Context context;
	public SharedPreferences prefs;
	public DatabaseHelper helper;

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			byte[] versionData = fetch(context, "version.json");
			if (versionData == null) {
				return false;
			}
			File directory = highwayDirectory();
			File file = new File(directory, "HighwayData.txt");
			// Example: a server version of 3, a stored version of 3 and an existing file return
			// false with nothing more fetched; version 4, or a missing file, goes on to the
			// download.
			int version = new JSONObject(new String(versionData, "UTF-8")).getInt("version");
			if (version <= prefs.getInt("version", 0) && file.exists()) {
				return false;
			}
			byte[] data = fetch(context, "HighwayData.txt");
			if (data == null) {
				return false;
			}
			JSONObject jobj = new JSONObject(new String(data, "UTF-8"));
			helper.insertPaidStatus(0);

			JSONArray topicsArray = jobj.getJSONArray("topics");
			for (int i = 0; i < topicsArray.length(); i++) {
				Topics topic = new Topics(topicsArray.getJSONObject(i));
				// Ids are strings in the JSON and are parsed as int here. A non-numeric id throws
				// NumberFormatException, which the catch below turns into false before the file or
				// the version is written.
				int topicId = Integer.parseInt(topic.getId());
				// Check-then-insert keeps rows that already exist, so a repeat update adds only
				// new topics and chapters.
				if (!helper.checkReadData(topicId)) {
					helper.insertTopic(topicId);
				}
				for (Chapters chapter : topic.getChapters()) {
					int chapterId = Integer.parseInt(chapter.getChaptersid());
					// A chapter without an image on the server keeps none
					String image = "Topics/" + topicId + "/" + chapterId + ".png";
					save(context, image, new File(directory, image));
					if (!helper.checkReadDataChapters(chapterId)) {
						helper.insertChapters(topicId, chapterId);
					}
				}
			}

			new File(directory, "Audio").mkdirs();
			JSONArray audioArray = jobj.getJSONArray("audio");
			for (int i = 0; i < audioArray.length(); i++) {
				AudioBean audio = new AudioBean(audioArray.getJSONObject(i));
				File audioFile = new File(audio.getAudio_file());
				// Only free lessons are fetched here; paid files are left to DownloadAudioTask.
				if (audio.getPaid().equals("0")) {
					save(context, "Audio/" + audioFile.getName(), audioFile);
				}
				int audioId = Integer.parseInt(audio.getId());
				// A lesson with no local file, such as a paid one not yet downloaded, gets
				// duration 0.
				int duration = audioFile.exists() ? MainPageActivity.getAudioDuration(audioFile.getAbsolutePath()) : 0;
				// Existing audio rows are updated, so a new duration replaces the old one.
				if (helper.checkReadDataAudio(audioId)) {
					helper.updateAudio(audioId, duration);
				} else {
					helper.insertAudio(audioId, duration);
				}
			}

			// Reached only after every row and file step has passed. A failure earlier leaves the
			// old version in prefs, so the next run tries the whole update again.
			FileOutputStream out = new FileOutputStream(file);
			out.write(data);
			out.close();
			prefs.edit().putInt("version", version).commit();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean stored) {
		// Only ever sets the flag; a false result leaves it unchanged.
		if (stored) {
			MainPageActivity.allDataDownloaded = true;
		}
	}

	public static File highwayDirectory() {
		// Built afresh on each call from the current external storage root; this call does not
		// create the folder.
		return new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/HighwayDirectory");
	}

	public static JSONObject readHighwayData() throws IOException, JSONException {
		// Reads the file written at the end of doInBackground. It throws when no update has ever
		// succeeded, and the activities catch that.
		return new JSONObject(new String(read(new FileInputStream(new File(highwayDirectory(), "HighwayData.txt"))), "UTF-8"));
	}

	/**
	 * The content server's file at path, relative to its folder; null when it answers an error.
	 */
	public static byte[] fetch(Context context, String path) throws IOException {
		// The path is appended directly to the content_server string, with nothing added in
		// between.
		HttpURLConnection connection = (HttpURLConnection) new URL(context.getString(R.string.content_server) + path).openConnection();
		// Any status other than 200 counts as an error and returns null. An unreachable server
		// makes getResponseCode throw IOException instead.
		if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
			return null;
		}
		return read(connection.getInputStream());
	}

	/**
	 * Stores the server's file at path in file; false, with nothing stored, when it answers an error.
	 */
	public static boolean save(Context context, String path, File file) throws IOException {
		byte[] data = fetch(context, path);
		if (data == null) {
			return false;
		}
		// Parent folders are created only after a good download, so an error answer creates no
		// folders.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
		return true;
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int length;
		// For a non-empty buffer, read returns at least one byte or -1 at end of stream, so the
		// loop ends only at the end.
		while ((length = in.read(buffer)) > 0) {
			out.write(buffer, 0, length);
		}
		// Closes the stream it was given, so callers need not close it.
		in.close();
		return out.toByteArray();
	}

}
