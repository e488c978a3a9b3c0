/*
 * Binds a list of audio entries to rows that each show a title, a progress bar and a
 * remaining-time label, and drives one shared MediaPlayer from row clicks. A tap on a title or a
 * play button, or an automatic start requested through playAutomatically and autoPlayPosition,
 * either opens that row's control strip and plays from the position saved in DatabaseHelper, or
 * closes the strip and saves the current position. The fields savetag, playvalue, status, rl and
 * playlayout together record which row is open, and every start path first stops any other row
 * through songClose. Paid entries play only when the premium status is 1; otherwise the activity's
 * purchase dialog is shown, and an unreadable file leads to the download dialog, whose result
 * comes back through downloadSuccess. A CountDownTimer ticks once per second to refresh the open
 * row's bar and label.
 */
package com.selridex.dravano.adapters;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selridex.dravano.HighwaySQLiteDatabase.DatabaseHelper;
import com.selridex.dravano.asynctask.DownloadAudioTask;
import com.selridex.dravano.beans.AudioBean;
import com.selridex.dravano.interfaces.PaidAudioDownloadListener;
import com.dravano.dravano.ListenActivity;
import com.dravano.dravano.R;
import com.higway.inapppurchase.IabHelper;

import java.io.IOException;
import java.util.ArrayList;

@SuppressLint("SdCardPath") public class ListenListAdapter extends BaseAdapter
implements OnCompletionListener,PaidAudioDownloadListener{
	public boolean PAY_VERSION;
	protected int audioPlayed;
	public int autoPlayPosition;
	/**
	 * Row position compared by the automatic-start timer before it redraws; a bookmark click on
	 * another row changes it and stops those redraws.
	 */
	Integer bookmark_tag;
	int currentAudio;
	int index;
	protected int length;
	TextView mTextView;
	protected int mediaStatus;
	/**
	 * Download dialog created by deliverItem and handed to DownloadAudioTask, which holds it while
	 * the task runs.
	 */
	ProgressDialog p;
	/**
	 * Play-button layout of the open row, kept so a click on another row can reset its icon; null
	 * when no row is open.
	 */
	LinearLayout playlayout;
	/**
	 * Control strip of the open row, hidden when another row is clicked; null when no row is open.
	 */
	RelativeLayout rl;
	/**
	 * Single player shared by all rows; a new instance replaces it each time playback starts.
	 */
	MediaPlayer sound;
	TextView textView;
	/**
	 * Per-second refresh timer for the open row; every click handler cancels and clears it before
	 * doing anything else.
	 */
	CountDownTimer waitTimer;
	ArrayList<AudioBean> titles = new ArrayList<AudioBean>();
	int count = 1;
	/**
	 * 1 while no row is open and 0 while one is; a start needs 1, a stop needs 0.
	 */
	int status = 1;
	/**
	 * Position of the row whose strip is open, or -1 when none is.
	 */
	int savetag = -1;
	int savebookmarkTag = -1;
	/**
	 * True while a row's strip is open; getView also reads it to redraw that row after recycling.
	 */
	boolean playvalue = false;
	/**
	 * Row whose audio was last started; songClose and saveProgress use it to pick the entry whose
	 * position they store.
	 */
	private int currentActivePosition = -1;
	/**
	 * Last row tapped; getView shows the open strip only on this row.
	 */
	int currentClickedPosition = -1;
	/**
	 * One-shot request that getView consumes when it binds the row at autoPlayPosition.
	 */
	public boolean playAutomatically = false;

	DatabaseHelper helper;
	Context mcontext;
	LayoutInflater mLayoutInflater;
	IabHelper mHelper;
	private ListenActivity listenActivity;
	int[] progress ;
	/**
	 * Caches a row's child views; it is stored as the row view's tag so recycled rows skip the
	 * lookups.
	 */
	public class ViewHolder{
		Button bookmark;
		LinearLayout btnplaylayout;
		public ProgressBar listen_third_pb;
		public TextView listen_third_play_timecount_text;
		RelativeLayout listn_layout;
		public ImageView nextButton;
		Button playbtn;
		public ImageView preButton;
		RelativeLayout  sublayout;
		TextView title;
	}
	/**
	 * Keeps the helpers used by every handler; titles is held as given, not copied.
	 */
	public ListenListAdapter(Context context, ArrayList<AudioBean> titles,DatabaseHelper databaseHelper,IabHelper mhelper, ListenActivity listenActivity) {
		this.helper = databaseHelper;
		this.mcontext =context;
		this.mLayoutInflater = LayoutInflater.from(context);
		this.titles = titles;			
		this.mHelper= mhelper; 
		this.listenActivity=listenActivity;
		progress = new int[titles.size()];
		System.out.println("len " + progress.length);

	}

	/**
	 * Follows the current titles list, which downloadSuccess can replace.
	 */
	public int getCount()
	{
		return this.titles.size();
	}

	/**
	 * Returns null for every position; the adapter reads titles directly.
	 */
	public Object getItem(int position)
	{
		return null;
	}

	public long getItemId(int position)
	{
		return 0L;
	}

	/**
	 * Builds or recycles a row, draws its saved progress, and attaches the title, play, seek and
	 * bookmark handlers, each closing over this row's position and holder.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		System.out.println("position" +position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = this.mLayoutInflater.inflate(R.layout.custom_listview, parent, false);
			holder = new ViewHolder();
			holder.title = (TextView)convertView.findViewById(R.id.listen_third_text);
			holder.playbtn = (Button)convertView.findViewById(R.id.listen_third_playbtn);
			holder.bookmark = (Button)convertView.findViewById(R.id.listen_third_bookmark);
			holder.sublayout = (RelativeLayout)convertView.findViewById(R.id.listen_third_sublayout);
			holder.btnplaylayout = (LinearLayout)convertView.findViewById(R.id.btn_play_layout);
			holder.listen_third_pb = (ProgressBar)convertView.findViewById(R.id.listen_third_pb);
			holder.listn_layout = (RelativeLayout)convertView.findViewById(R.id.listen_third_layout);//code for change background layout
			holder.preButton = (ImageView)convertView.findViewById(R.id.listen_third_previousbtn);
			holder.nextButton = (ImageView)convertView.findViewById(R.id.listen_third_nextbtn);
			holder.listen_third_play_timecount_text = (TextView)convertView.findViewById(R.id.listen_third_play_timecount_text);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		// Paid entries (flag "1") keep the plain background until the premium status is 1; free
		// entries always get the progress background.
		if(titles.get(position).getPaid().equals("1")){
			holder.listn_layout.setBackgroundResource(R.color.trans);
			if(helper.getPremiumStatus()==1){
				holder.listn_layout.setBackgroundResource(R.drawable.progressbg);
			}
		}else{
			holder.listn_layout.setBackgroundResource(R.drawable.progressbg);
		}
		// The progress drawable's bounds are captured before progress changes and written back
		// just before returning.
		Rect bounds = holder.listen_third_pb.getProgressDrawable().getBounds();		
		holder.title.setText(this.titles.get(position).getTitle());
		// Every clickable view is retagged with the current position, so a recycled view carries
		// the row it now shows; handlers read these tags.
		holder.title.setTag(position);
		holder.playbtn.setTag(position);
		holder.bookmark.setTag(position);
		holder.sublayout.setTag(position);
		holder.btnplaylayout.setTag(position);
		holder.listen_third_pb.setTag(position);
		holder.listen_third_play_timecount_text.setTag(position);
		int duration =0; 
		// Saved playback position for this entry, in milliseconds.
		audioPlayed=	helper.getAudioPlayTimeDuration(this.titles.get(position).getId());
		// Only playable entries have their file read; others show a zero duration.
		if(this.titles.get(position).getPaid().equals("0") || helper.getPremiumStatus()==1) {
			MediaMetadataRetriever metaRetriever = null;
		  try {
			metaRetriever = new MediaMetadataRetriever();
		      metaRetriever.setDataSource(this.titles.get(position).getAudio_file());
		      Log.v("Time Played", "duration" + audioPlayed);
		      // The duration key holds milliseconds as text; a missing file, missing key or parse
		      // failure leaves 0.
		      duration = Integer.parseInt(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
		      
		    } catch(Exception e) {
		      duration = 0;
		    }
		  // Runs even when reading failed, because a retriever may already have been created.
		  try { metaRetriever.release(); } catch (Exception e) { e.printStackTrace(); } // release() throws IOException since API 29
			
		}else{
			duration = 0;
		} 
		holder.listen_third_pb.setMax(100); 
		if(duration==0){
		holder.listen_third_pb.setProgress(0); 
		}else{	
		// With 30000 ms played of 120000 ms, the bar is set to 30000*100/120000 = 25.
		holder.listen_third_pb.setProgress(audioPlayed * 100/duration);
		} 
		// Remaining time, for example 120000 - 30000 = 90000 ms, shown as "-01:30".
		String time = getTimeString(duration - audioPlayed);
		 holder.listen_third_play_timecount_text.setText(time);
		 // Final copy so the anonymous listeners and timers can reach this row's views.
		 final ViewHolder currentHolder = holder;		
			holder.title.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					currentClickedPosition = position;
					// Stops the previous row's timer so it no longer writes into its views.
					if(waitTimer!=null){
						waitTimer.cancel();
						waitTimer=null;
					}
					// Switching to a different row saves and releases the player that was active.
					if (currentActivePosition !=position) {
						if(sound!=null ){
							songClose();
						}
					}
					index= (Integer) currentHolder.title.getTag();
					/*code for change background layout*/
					if(index!=savetag){
						if(playvalue==true){
							Log.i("change layout check not to show", index + " entered "  + currentActivePosition);
							rl.setVisibility(View.GONE);
							playlayout.setBackgroundResource(R.drawable.play_full);
							savetag=-1;
							rl=null;
							playlayout=null;
							playvalue=false;
							status=1;
							mediaStatus=1;
						}
					}
					/*Checks if audio is paid or not.If paid then dialog for purchase shows*/
					if(titles.get(position).getPaid().equals("0") || helper.getPremiumStatus()==1)
					{

						// checkFileExists treats a readable non-zero duration as a present file.
						if( checkFileExists(position)){

							// Start branch: runs only when no row is open, which the collapse
							// above makes true for any row other than the open one.
							if(status==1 && savetag==-1 && playvalue==false){
								Log.i("change layout check show", position + " entered "  + currentActivePosition);
								currentActivePosition =position;  	
								currentHolder.sublayout.setVisibility(View.VISIBLE);
								currentHolder.btnplaylayout.setBackgroundResource(R.drawable.pause_full);
								playvalue=true;
								savetag=index;
								rl= currentHolder.sublayout;
								playlayout=currentHolder.btnplaylayout;
								status=0;
								sound = new MediaPlayer();
								try {
									sound.setDataSource(titles.get(position).getAudio_file());
									// prepare() is synchronous, and a freshly prepared player is
									// not yet playing, so the else branch is the one that runs.
									sound.prepare();
									if(sound.isPlaying())
									{
										if(sound!=null){
											sound.pause();
											sound.release();
										}
									}
									else
									{
										/*code for playing seek bar status starts here*/

										if(sound!=null){
											length = helper.getAudioPlayTimeDuration(titles.get(position).getId());
											// A stored position equal to the full length is what
											// saveProgress writes on completion, so finished audio
											// restarts from 0.
											if(length==sound.getDuration()) {
												helper.updateTimeStatus(titles.get(position).getId(), 0);
												sound.seekTo(0);
											}
											else{
												sound.seekTo(length);
											}
											// Read again after a possible reset, so the timer
											// covers only what remains.
											length = helper.getAudioPlayTimeDuration(titles.get(position).getId());
											final int totalDuration=sound.getDuration();
											// For a 120000 ms file resumed at 30000 ms, the timer
											// runs for 90000 ms and ticks every 1000 ms.
											waitTimer = new CountDownTimer(totalDuration - length, 1000) {
												public void onTick(long millisUntilFinished) {
													int currentPosition =  sound.getCurrentPosition();
													// At 45000 ms of 120000 ms the bar becomes
													// 45000*100/120000 = 37.
													int timeupdate= ((currentPosition*100)/totalDuration);
													// The clicked view's tag is reset on every bind, so
													// a recycled view now showing another row is not
													// updated.
													int tagnumber = (Integer) v.getTag();
													if(tagnumber == position){
														currentHolder.listen_third_play_timecount_text.setText(getTimeString(totalDuration - currentPosition));
														currentHolder.listen_third_pb.setProgress(timeupdate);
													}
												}

												public void onFinish() {

												}
											}.start();	
											sound.start();
											// Completion reaches onCompletion, which stores the
											// full length as this entry's position.
											sound.setOnCompletionListener(ListenListAdapter.this);

										}
										/*code for playing seek bar status ends here*/
									}
									sound.getDuration();
									textView=currentHolder.listen_third_play_timecount_text;

									} catch (IllegalArgumentException e) { 
										e.printStackTrace(); 
									} catch (SecurityException e) {
										e.printStackTrace(); 
									} catch (IllegalStateException e) { 
										e.printStackTrace(); 
									} catch (IOException e) { 
										e.printStackTrace(); 
									}

							}else if(status==0 && savetag==index && playvalue==true){
								rl.setVisibility(View.GONE);
								currentHolder.btnplaylayout.setBackgroundResource(R.drawable.play_full);
								savetag=-1;
								rl=null;
								playlayout=null;
								playvalue=false;
								status=1;
								// The position is saved only if audio is still playing.
								if(sound!=null && sound.isPlaying()){
									length=sound.getCurrentPosition();
									helper.updateTimeStatus(titles.get(position).getId(), sound.getCurrentPosition());
									sound.pause();
									sound.release();
								}
							}

						
						}else{
							// The adapter is passed along so a finished download can report back
							// through downloadSuccess.
							listenActivity.showDialogToDownload(position, ListenListAdapter.this);
						}

					}
					else{
						// Entry is paid and premium status is not 1.
						listenActivity.showPurchasediaog(position);
					}
				}
			});
		
			//code for button click music player

			holder.playbtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					currentClickedPosition = position;
					if(waitTimer!=null){
						waitTimer.cancel();
						waitTimer=null;
					}
					if (currentActivePosition != position ) {
						if(sound!=null ){
							songClose();
						}
					}
					int index = (Integer) v.getTag();
					/*code for change background layout*/
					if(index!=savetag){
						if(playvalue==true){
							rl.setVisibility(View.GONE);
							playlayout.setBackgroundResource(R.drawable.play_full);
							savetag=-1;
							rl=null;
							playlayout=null;
							playvalue=false;
							status=1;
						}
					}
					if(titles.get(position).getPaid().equals("0") || helper.getPremiumStatus()==1)
					{						
						if( checkFileExists(position)){
							if(status==1 && savetag==-1 && playvalue==false){
								currentActivePosition =position;  
								currentHolder.sublayout.setVisibility(View.VISIBLE);
								currentHolder.btnplaylayout.setBackgroundResource(R.drawable.pause_full);
								playvalue=true;
								savetag=index;
								rl= currentHolder.sublayout;
								playlayout=currentHolder.btnplaylayout;
								status=0;
								sound = new MediaPlayer();
								try {
									sound.setDataSource(titles.get(position).getAudio_file());
									sound.prepare();
									if(sound.isPlaying())
									{
										if(sound!=null){
											sound.pause();
										}
									}
									else
									{
										/*code for playing seek bar status starts here*/
										if(sound!=null){
											length = helper.getAudioPlayTimeDuration(titles.get(position).getId());
											if(length==sound.getDuration()) {
												helper.updateTimeStatus(titles.get(position).getId(), 0);
												sound.seekTo(0);
											}
											else{
												sound.seekTo(length);
											}
											length = helper.getAudioPlayTimeDuration(titles.get(position).getId());
											final int totalDuration=sound.getDuration();
											waitTimer = new CountDownTimer(totalDuration - length, 1000) {
												public void onTick(long millisUntilFinished) {
													int currentPosition =  sound.getCurrentPosition();
													int timeupdate= ((currentPosition*100)/totalDuration);
													int tagnumber = (Integer) v.getTag();
													if(tagnumber == position){
														currentHolder.listen_third_pb.setProgress(timeupdate);
														currentHolder.listen_third_play_timecount_text.setText(getTimeString(totalDuration - currentPosition));
													}
												}
												
												public void onFinish() {
													
												}
											}.start();	
											sound.start();								
											sound.setOnCompletionListener(ListenListAdapter.this);
										}
										/*code for playing seek bar status ends here*/
									}
									sound.getDuration(); 
									textView=currentHolder.listen_third_play_timecount_text;
								} catch (IllegalArgumentException e) { 
									e.printStackTrace(); 
								} catch (SecurityException e) {
									e.printStackTrace(); 
								} catch (IllegalStateException e) { 
									e.printStackTrace(); 
								} catch (IOException e) { 
									e.printStackTrace(); 
								}

							}else if(status==0 && savetag==index && playvalue==true){
								rl.setVisibility(View.GONE);
								currentHolder.btnplaylayout.setBackgroundResource(R.drawable.play_full);
								savetag=-1;
								rl=null;
								playlayout=null;
								playvalue=false;
								status=1;
								if(sound!=null && sound.isPlaying()){
									length=sound.getCurrentPosition();
									Log.v("Time Pause", "duration" + sound.getCurrentPosition());
									helper.updateTimeStatus(titles.get(position).getId(), sound.getCurrentPosition());
									sound.pause(); 
									sound.release();
								}
							}

						}else{
							listenActivity.showDialogToDownload(position, ListenListAdapter.this);
						}
					}else{
						listenActivity.showPurchasediaog(position); 
					}
				}
			});


			holder.nextButton.setOnClickListener(new OnClickListener() {
				// Jumps 10 seconds ahead in the shared player, clamped to its length: at 115000 ms
				// of 120000 ms it seeks to 120000.
				private int seekForwardTime = 10000; // 10 seconds
				@Override
				public void onClick(View v) {
					// Acts on whatever player is current, whichever row started it.
					int currentPosition = sound.getCurrentPosition();
					// check if seekForward time is lesser than song duration
					if(currentPosition + seekForwardTime <= sound.getDuration()){
						// forward song
						sound.seekTo(currentPosition + seekForwardTime);
					}else{
						// forward to end position
						sound.seekTo(sound.getDuration());
					}
				}
			});

			holder.preButton.setOnClickListener(new OnClickListener() {

				// Jumps 10 seconds back, clamped at the start: at 4000 ms it seeks to 0.
				private int seekBackwardTime = 10000; // 10 seconds

				@Override
				public void onClick(View v) {
					// get current song position
					int currentPosition = sound.getCurrentPosition();
					// check if seekBackward time is greater than 0 sec
					if(currentPosition - seekBackwardTime >= 0){
						// rewind song
						sound.seekTo(currentPosition - seekBackwardTime);
					}else{
						// backward to starting position
						sound.seekTo(0);
					}
				}
			});


			// Stores the shared player's current position as this entry's bookmark; the first
			// bookmark for an entry also sets its bookmark status to 1.
			holder.bookmark.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					bookmark_tag = (Integer) v.getTag();

					if(helper.checkBookmarkValue((titles.get(position).getId()))){
						helper.updateBookmarkAudio(Integer.parseInt(titles.get(position).getId()), sound.getCurrentPosition());
					}else{
						helper.updateBookmarkStatus(titles.get(position).getId(), 1);
						helper.updateBookmarkAudio(Integer.parseInt(titles.get(position).getId()), sound.getCurrentPosition());
					}
				}
			});

			
			// The flag is cleared at once so later binds of this row do not start it again.
			if(playAutomatically && autoPlayPosition == position){
				playAutomatically = false;
				currentClickedPosition = position;
				// Setting bookmark_tag lets this path's timer redraw this row.
				bookmark_tag = currentClickedPosition;
				if(waitTimer!=null){
					waitTimer.cancel();
					waitTimer=null;
				}
				if (currentActivePosition != position ) {
					if(sound!=null ){
						songClose();
					}
				}
				// Not inside a listener, so the freshly bound holder is used directly.
				int index = (Integer) holder.playbtn.getTag();
				/*code for change background layout*/
				if(index!=savetag){
					if(playvalue==true){
						rl.setVisibility(View.GONE);
						playlayout.setBackgroundResource(R.drawable.play_full);
						savetag=-1;
						rl=null;
						playlayout=null;
						playvalue=false;
						status=1;
					}
				}
				// This path goes straight to the start branch without checking the file or showing
				// the download dialog.
				if(titles.get(position).getPaid().equals("0") || helper.getPremiumStatus()==1)
				{						
						if(status==1 && savetag==-1 && playvalue==false){
							currentActivePosition =position;  
							holder.sublayout.setVisibility(View.VISIBLE);
							holder.btnplaylayout.setBackgroundResource(R.drawable.pause_full);
							playvalue=true;
							savetag=index;
							rl= holder.sublayout;
							playlayout=holder.btnplaylayout;
							status=0;
							sound = new MediaPlayer();
							try {
								sound.setDataSource(titles.get(position).getAudio_file());
								sound.prepare();
								if(sound.isPlaying())
								{
									if(sound!=null){
										sound.pause();
									}
								}
								else
								{
									/*code for playing seek bar status starts here*/
									if(sound!=null){
										length = helper.getAudioPlayTimeDuration(titles.get(position).getId());
										if(length==sound.getDuration()) {
											helper.updateTimeStatus(titles.get(position).getId(), 0);
											sound.seekTo(0);
										}
										else{
											sound.seekTo(length);
										}
										length = helper.getAudioPlayTimeDuration(titles.get(position).getId());
										final int totalDuration=sound.getDuration();
										waitTimer = new CountDownTimer(totalDuration - length, 1000) {
											public void onTick(long millisUntilFinished) {
												int currentPosition =  sound.getCurrentPosition();												
												// Redraws only while bookmark_tag still equals this
												// row.
												if(bookmark_tag == position) currentHolder.listen_third_play_timecount_text.setText(getTimeString(totalDuration - currentPosition));
												int timeupdate= ((currentPosition*100)/totalDuration);
												if(bookmark_tag == position){
													currentHolder.listen_third_play_timecount_text.setText(getTimeString(totalDuration - currentPosition));
													currentHolder.listen_third_pb.setProgress(timeupdate);
												}
											}

											public void onFinish() {

											}
										}.start();	
										sound.start();								
										sound.setOnCompletionListener(ListenListAdapter.this);
									}
									/*code for playing seek bar status ends here*/
								}
								sound.getDuration(); 
								textView=holder.listen_third_play_timecount_text;
							} catch (IllegalArgumentException e) { 
								e.printStackTrace(); 
							} catch (SecurityException e) {
								e.printStackTrace(); 
							} catch (IllegalStateException e) { 
								e.printStackTrace(); 
							} catch (IOException e) { 
								e.printStackTrace(); 
							}

						}else if(status==0 && savetag==index){
							
						}
					
				}
			}
		
		// Recycled views show the strip only for the tapped row while audio is open; every other
		// row is drawn closed.
		if(position == currentClickedPosition && playvalue){ //if there is any active audio already;
			holder.sublayout.setVisibility(View.VISIBLE);
			holder.btnplaylayout.setBackgroundResource(R.drawable.pause_full);
		}else{
			holder.sublayout.setVisibility(View.GONE);
			holder.btnplaylayout.setBackgroundResource(R.drawable.play_full);
		}
		holder.listen_third_pb.getProgressDrawable().setBounds(bounds);
		return convertView;
	}	

	/**
	 * Shows a blocking dialog, hands the adapter, list and dialog to DownloadAudioTask, and runs
	 * it on a Handler after 2000 ms.
	 */
	public void deliverItem(String itemid){
		Log.i("Value Of Item", itemid);
		p=new ProgressDialog(mcontext);
		p.setMessage("Please wait");
		p.setTitle("Downloading");
		p.setIndeterminate(false);
		p.setCancelable(false);
		p.show();  
		final DownloadAudioTask audioTask = new DownloadAudioTask();
		audioTask.context = mcontext;
		audioTask.helper1  =helper;
		audioTask.paidAudio = this;
		audioTask.audioarray = titles;
		audioTask.pb = p;
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() { 
				audioTask.execute();
			}
		}, 2000);
		// Premium status is stored right away, before the delayed task has run.
		helper.updatPremiumStatus(1);

	}



	/**
	 * Formats milliseconds as "-MM:SS" and drops hours: 90000 gives "-01:30", and 3723000 (1 h 2
	 * min 3 s) gives "-02:03".
	 */
	private String getTimeString(int millis) {
		StringBuffer buf = new StringBuffer();

		int minutes = ( millis % (1000*60*60) ) / (1000*60);
		int seconds = ( ( millis % (1000*60*60) ) % (1000*60) ) / 1000;

		buf
		.append("-")
		.append(String.format("%02d", minutes))
		.append(":")
		.append(String.format("%02d", seconds));
		return buf.toString();
	}


	/**
	 * Called by the player when the audio ends.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) { 
		saveProgress();
	}

	/**
	 * Saves the position of the entry at currentActivePosition, then pauses and releases the
	 * player; exceptions, such as those from an already released player, are ignored. The field
	 * and the open-row flags are left as they are.
	 */
	public void songClose(){
		try {
			if(currentActivePosition>-1)
			{
				if(sound!=null){
					if(waitTimer!=null){
						waitTimer.cancel();
					}
					sound.getDuration();
					length=sound.getCurrentPosition();  
					helper.updateTimeStatus(titles.get(currentActivePosition).getId(), sound.getCurrentPosition());
					sound.pause();
					sound.release();
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Stores the full length as the position, so the next start sees a finished entry and restarts
	 * at 0.
	 */
	public void saveProgress(){
		
		if(waitTimer!=null){
			waitTimer.cancel();
		}
		int total=sound.getDuration();
		helper.updateTimeStatus(titles.get(currentActivePosition).getId(), total);

	}

	/**
	 * Replaces the list with the downloaded one and rebinds every visible row.
	 */
	@Override
	public void downloadSuccess(ArrayList<AudioBean> audioarray, int position) {
		this.titles = audioarray; 
		notifyDataSetChanged();
	}
	 
	/**
	 * Finds the first entry whose id matches, selects it and fires an item click with a freshly
	 * built row; the index is passed as both position and id.
	 */
	public void playBookmarkedAudio(String id ,ListView listen_listview){
		Toast.makeText(mcontext, id, Toast.LENGTH_SHORT).show();
		for(int i=0;i<titles.size();i++){
			if(titles.get(i).getId().equals(id)){
				listen_listview.requestFocusFromTouch();
				listen_listview.setSelection(i);
				listen_listview.performItemClick(listen_listview.getAdapter()
						.getView(i, null, null),i, i);
				break;  
			}
		}
	}
	
	/**
	 * Reports true only when the file's duration can be read and is non-zero; an unreadable file
	 * or missing metadata gives false.
	 */
	private boolean checkFileExists(int position){
     int duration = 0;
     boolean exists;
     MediaMetadataRetriever metaRetriever = null;
	  try {
		metaRetriever = new MediaMetadataRetriever();
	      metaRetriever.setDataSource(this.titles.get(position).getAudio_file());
	      Log.v("Time Played", "duration" + audioPlayed);
	      duration = Integer.parseInt(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
	      
	    } catch(Exception e) {
	      duration = 0;
	    }
	  try { metaRetriever.release(); } catch (Exception e) { e.printStackTrace(); } // release() throws IOException since API 29
     if (duration!=0)
     {
         exists = true;
     }else {
         exists = false;
     }
     return exists;
	}
}
