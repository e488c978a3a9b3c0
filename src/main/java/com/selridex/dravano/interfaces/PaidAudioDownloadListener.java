/*
 * Callback that DownloadAudioTask calls from onPostExecute on the main thread, with the lesson
 * list and the index of the last file downloaded, or -1.
 */
package com.selridex.dravano.interfaces;

import com.selridex.dravano.beans.AudioBean;

import java.util.ArrayList;

/**
 * Told by DownloadAudioTask when the audio files have been downloaded.
 */
public interface PaidAudioDownloadListener {

	void downloadSuccess(ArrayList<AudioBean> audioarray, int position);

}
