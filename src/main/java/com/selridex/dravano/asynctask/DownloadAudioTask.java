/*
 * AsyncTask started from ListenActivity's download dialog, after the caller has set the five
 * public fields. doInBackground walks audioarray once, skipping lessons that are not allowed or
 * already present. onPostExecute reports the result on the main thread.
 */
package com.selridex.dravano.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.dravano.dravano.MainPageActivity;
import com.selridex.dravano.HighwaySQLiteDatabase.DatabaseHelper;
import com.selridex.dravano.beans.AudioBean;
import com.selridex.dravano.interfaces.PaidAudioDownloadListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Downloads from the content server each missing audio file of audioarray that the user may have
 * (the free ones, and all of them once the premium status is 1) and stores its duration. Then it
 * dismisses pb and tells paidAudio, with the position of the last file downloaded (-1 for none).
 */
public class DownloadAudioTask extends AsyncTask<Void, Void, Integer> {

	public Context context;
	public DatabaseHelper helper1;
	public PaidAudioDownloadListener paidAudio;
	public ArrayList<AudioBean> audioarray;
	public ProgressDialog pb;

	@Override
	protected Integer doInBackground(Void... params) {
		int position = -1;
		// The premium status is read once before the loop, so a purchase that finishes
		// mid-download does not change which files this run takes.
		boolean premium = helper1.getPremiumStatus() == 1;
		for (int i = 0; i < audioarray.size(); i++) {
			AudioBean audio = audioarray.get(i);
			File audioFile = new File(audio.getAudio_file());
			try {
				// The checks short-circuit in order, so save, the only network call, runs only for
				// an allowed lesson whose file is absent. Example: lessons [free and missing, paid
				// and missing, free and present] with status 0 download only position 0 and return
				// 0.
				if ((audio.getPaid().equals("0") || premium) && !audioFile.exists()
						&& CheckVersionTask.save(context, "Audio/" + audioFile.getName(), audioFile)) {
					helper1.updateAudio(Integer.parseInt(audio.getId()), MainPageActivity.getAudioDuration(audioFile.getAbsolutePath()));
					position = i;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return position;
	}

	@Override
	protected void onPostExecute(Integer position) {
		pb.dismiss();
		paidAudio.downloadSuccess(audioarray, position);
	}

}
