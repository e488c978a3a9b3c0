/*
 * Builds the app's main menu screen. On creation it counts launches in activity-private
 * preferences and may show a rating prompt, wires the menu views to screens or browser links,
 * opens the database helper, starts a version check when a network is connected, and reads a JSON
 * file from external storage to pick two setting values by id. onResume turns the helper's read
 * and played counts into percentages for two progress bars. The read and listen buttons open their
 * screens only when local content and database rows both exist; otherwise they start the same
 * version check if online. The listeners and onResume rely on the helper and fields that onCreate
 * fills in first.
 */
package com.dravano.dravano;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selridex.dravano.HighwaySQLiteDatabase.DatabaseHelper;
import com.selridex.dravano.asynctask.CheckVersionTask;
import com.selridex.dravano.chapters.Topics;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class MainPageActivity  extends Activity {
	
	/**
	 * Preferences file "Version_Code", separate from the activity-private file used for the launch
	 * counter; it is handed to every CheckVersionTask.
	 */
	public SharedPreferences prefs;
	public static boolean allDataDownloaded =   false;
	
	/**
	 * Value of the settings entry with id 5; stays null if the data file is missing or has no such
	 * entry.
	 */
	public String siteLink;
	
	ImageView readbtn,listenbtn, ibtn, roadsignbtn, theorysignbtn, i_driver;
	ProgressBar read_progressbar, listen_progressbar;
	DatabaseHelper helper;
	ArrayList<Topics> titles = new ArrayList<Topics>();
	Button tweetbtn,fsharebtn,emailbtn,gplusbtn;
	
	private JSONObject jobj=null;
    private String jsondata = "";
    /**
     * Id of the settings entry currently being examined; it is only meaningful inside the parsing
     * loop.
     */
    private int settingsId;
    /**
     * Value of the settings entry with id 6; the road sign button does nothing while this is null.
     */
    private String settingsValue;
    
    /**
     * Last read percentage computed in onResume; it keeps that value until the next computation.
     */
    private int total;
    private Context mcontext;
    private TextView help;
    
    /**
     * Loaded from the activity-private "clicked" flag; when true, the rating prompt is not shown.
     */
    Boolean clicked;

    
    /**
     * Reassigned on every isInternetAvailable call.
     */
    private ConnectivityManager cm = null;
	   
	@Override
	@SuppressLint("SdCardPath")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mainpage);
		
		
		// Launch counter: read, incremented and committed synchronously, so the value read back
		// equals the one just written; on a first launch the stored default 0 becomes 1.
		int count = 0;
	    
	        count = getPreferences(Context.MODE_PRIVATE).getInt("count_key", count);
	        count = count + 1;
	        getPreferences(Context.MODE_PRIVATE).edit().putInt("count_key", count).commit();
	        
	        //retrieve count Value
	        count = getPreferences(Context.MODE_PRIVATE).getInt("count_key", count);
	       
		
		    // restore preferencs
	        
	        boolean dontshowdialog =  getPreferences(Context.MODE_PRIVATE).getBoolean("dontshowagain",false);
	        clicked =  getPreferences(Context.MODE_PRIVATE).getBoolean("clicked", false);
             
            //check if dialog has been clicked
            if(count > 4 && !dontshowdialog && !clicked) {
 		   new App_rater(MainPageActivity.this);
            } 
		
		
		
		
		prefs        =    getSharedPreferences("Version_Code",  Context.MODE_PRIVATE);
		readbtn      =    (ImageView)findViewById(R.id.read_menu);
		listenbtn    =    (ImageView)findViewById(R.id.listen_menu);
		roadsignbtn  =    (ImageView)findViewById(R.id.roadsign);
		theorysignbtn = (ImageView)findViewById(R.id.theorytest);
		i_driver = (ImageView)findViewById(R.id.i_driver);
		read_progressbar = (ProgressBar)findViewById(R.id.read_ProgressBar);
		helper       =    new DatabaseHelper(this);
		
		listen_progressbar = (ProgressBar)findViewById(R.id.listen_ProgressBar);
		fsharebtn    = (Button)findViewById(R.id.menu_facebook_share);
	    tweetbtn     = (Button)findViewById(R.id.menu_tweetbtn);
	    emailbtn     = (Button)findViewById(R.id.menu_email);
	    gplusbtn     = (Button)findViewById(R.id.menu_gplus);
	    help         = (TextView)findViewById(R.id.txt_help);
	
	
		
	    
	    readbtn.setOnClickListener(readListener);
		listenbtn.setOnClickListener(listenListener);
		fsharebtn.setOnClickListener (fshareListener);
		tweetbtn.setOnClickListener (tweetListener);
		emailbtn.setOnClickListener (emailListener);
		gplusbtn.setOnClickListener (gplusListener);
		help.setOnClickListener(ibtnListener);
		roadsignbtn.setOnClickListener(roadsignListener);
		theorysignbtn.setOnClickListener(theorysignbtnListener);
		
		i_driver.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				  String url = "http://www.driverportal.example";
				  Intent i = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));
				  startActivity(i);
				
				
			}
			
		});
		
		
	    helper         =  new DatabaseHelper(this);
	    // The database must be open before onResume and the click listeners query it; onResume
	    // always runs after onCreate, so it is open by then.
	    helper.open();
	    
	   
	    	
		// The task receives its context, preferences and helper through fields that must be set
		// before execute; with no connected Wi-Fi or mobile network nothing is started.
		if(isInternetAvailable()) { 
			CheckVersionTask cvt = new CheckVersionTask();
		    cvt.context  = MainPageActivity.this;
		    cvt.prefs    = prefs;
		    cvt.helper   = helper;
		    cvt.execute();
			}	
	
		
		
		    //Read data from HighwayData.txt

    	File sdcard            = Environment.getExternalStorageDirectory();
    	// External storage root plus /HighwayDirectory/HighwayData.txt, the same path readListener
    	// checks before opening the reader.
    	File directory         = new File(sdcard.getAbsolutePath() + "/HighwayDirectory");
    	File file              = new File(directory, "HighwayData.txt");
    	
    	// The file is read line by line and each line is rejoined with a newline; a missing or
    	// unreadable file is only logged, leaving jsondata at its initial value.
    	try {
    		FileInputStream fileInputStream = new FileInputStream(file);
    	    StringBuilder builder = new StringBuilder();
    	      String line;
    	      BufferedReader reader = new BufferedReader(new InputStreamReader(fileInputStream));
    	      while ((line = reader.readLine()) != null) {
                 builder.append(line + "\n");
                }
    	      fileInputStream.close();
    	      jsondata = builder.toString();
    	} catch (FileNotFoundException e) {
    	  e.printStackTrace();
    	} catch (IOException e) {
    	e.printStackTrace();
    	}
    	
    	
    	try {
    		
    		// Expected shape is an object with a "settings" key holding an array of objects with
    		// "id" and "value"; getString returns the array's text form, which is then parsed
    		// again as a JSONArray.
    		jobj = new JSONObject(jsondata);
    		
    		    String settingsArray = jobj.getString("settings");
    			JSONArray Settings   = new JSONArray(settingsArray);
    		    int lenArray=Settings.length();
    			// Example: entries {id 5, value A} and {id 6, value B} give siteLink A and
    			// settingsValue B; a repeated id keeps the later value, and a parse error partway
    			// keeps values assigned before it.
    			for(int i=0;i<lenArray;i++){
    			JSONObject settingsObj = Settings.getJSONObject(i);
    			settingsId             = settingsObj.getInt("id");
    			
    			
    			if(settingsId ==6) {
    		    settingsValue =  settingsObj.getString("value");
    			settingsObj.getString("name");
    			}
    			else if(settingsId ==5) {
    				siteLink      =  settingsObj.getString("value");
    			}
    			
    			}
    			
    		    
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
    			
					
	}
	
	    
	@Override
	protected void onResume() {
	super.onResume(); 
		
		
	// Integer percentage, e.g. 3 read of 8 chapters gives 300 / 8 = 37.
	int totaltopics     =  helper.getTotalChapters();
	int readtopics      =  helper.getReadChapters();
	
	// Guarded so an empty chapter table never divides by zero.
	if(totaltopics>0) 
	   total      =  readtopics * 100 / totaltopics; 
	   
	   read_progressbar.setProgress(total);
	   
	   
	int totalaudio         =  helper.totalAudioProgress();
	int totalaudioplayed   =  helper.AudioProgress();
	
	// Same integer percentage for audio, skipped when the audio total is zero.
	if(totalaudio>0) 
		listen_progressbar.setProgress(totalaudioplayed * 100 / totalaudio); 
	
	
	 
		
		
	}
	
	 /**
	  * Returns the file's duration in milliseconds from its metadata; if the duration key is
	  * absent, Integer.parseInt receives null and throws NumberFormatException.
	  */
	 public static int getAudioDuration (String filepath) {

		    int millSecond = 0;
		    
		     MediaMetadataRetriever retriever =  new MediaMetadataRetriever();
		     retriever.setDataSource(filepath);
		     String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
		     millSecond  = Integer.parseInt(time);
		     try { retriever.release(); } catch (Exception e) { e.printStackTrace(); } // release() throws IOException since API 29
		

		    return millSecond;
		}
	
	@Override
	protected void onPause() {

		super.onPause();

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		
		
	}

		/**
		 * Opens the reading screen only when both the data file exists and the database holds at
		 * least one topic.
		 */
		OnClickListener readListener = new OnClickListener(){
   
			
			@Override
			public void onClick(View v) {
   
				
				//check if HighwayData.txt exists and topics are stored
				
				File sdcard            = Environment.getExternalStorageDirectory();
		    	File directory         = new File(sdcard.getAbsolutePath() + "/HighwayDirectory");
		        File file              = new File(directory, "HighwayData.txt");
		        int counttopics         = helper.getTotalTopics();
		       
		        if(file.exists() && counttopics>0 ) {
		        	
		    		Intent readintent = new Intent ( MainPageActivity.this, ReadContentandResultsPageActivity.class);
		    		readintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // clear back stack
		    		MainPageActivity.this.startActivity(readintent);
		    	}
		    			
		    	else {
		    		 
		    	    // Offline and without content, the click has no visible effect.
		    	    if(isInternetAvailable()) { 
		    			CheckVersionTask cvt = new CheckVersionTask();
		    		    cvt.context  = MainPageActivity.this;
		    		    cvt.prefs    = prefs;
		    		    cvt.helper   = helper;
		    		    cvt.execute();
		    		}	
		        	
	            }
		    			   
	            }
			
		
		    };
		 
        /**
         * Opens the listening screen only when the Audio subdirectory exists and the database
         * reports at least one audio entry.
         */
        OnClickListener listenListener = new OnClickListener(){
			
			@Override
			public void onClick(View v) {
				
				//check if the Audio directory exists and audio is stored
				
				File sdcard            = Environment.getExternalStorageDirectory();
		    	File directory         = new File(sdcard.getAbsolutePath() + "/HighwayDirectory");
		        File audiodirectory    = new File(directory.getAbsolutePath() + "/Audio");
		        int countaudio           = helper.totalAudio();
		        
		        if(audiodirectory.exists() && countaudio>0 ) {
		        	
		        	Intent listenintent = new Intent ( MainPageActivity.this, ListenActivity.class);
		        	listenintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // clear back stack
		        	MainPageActivity.this.startActivity(listenintent);
		        	}
		        
		        else {
		         
		    		 
		    	    // Same fallback as readListener: start a version check only when online.
		    	    if(isInternetAvailable()) { 
		    			CheckVersionTask cvt = new CheckVersionTask();
		    		    cvt.context  = MainPageActivity.this;
		    		    cvt.prefs    = prefs;
		    		    cvt.helper   = helper;
		    		    cvt.execute();
		    		}	
		        	
	            }
		    }

            
			
			};
			
			
			OnClickListener roadsignListener = new OnClickListener(){
	   
				
				@Override
				public void onClick(View v) {
				 // Null when the data file was missing or had no entry with id 6.
				 if(settingsValue!=null) {
				  Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(settingsValue));
				  startActivity(intent);
				}
				}
				
			};
				OnClickListener theorysignbtnListener = new OnClickListener(){
	   
					
					@Override
					public void onClick(View v) {
					 // Fixed web address, independent of the data file.
					 String theoryTestValue = "http://theory.driverportal.example/driving-test-by-DSA/free-demo-test";
					  Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(theoryTestValue));
					  startActivity(intent);
					}
						};
						
						
						/**
						 * This listener and the three after it each keep their target address in a
						 * field and open it with ACTION_VIEW.
						 */
						OnClickListener fshareListener = new OnClickListener()  {
							
							String facebookUrl = "http://www.facebook.com/exampleroadapp";
							public void onClick(View view) {
								Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(facebookUrl));
		                        startActivity(intent);
								
							}
						};
						
						OnClickListener tweetListener = new OnClickListener()  {
							
							String twitterUrl = "http://twitter.com/ExampleRoadApp";
							
							public void onClick(View view) {
								
							Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(twitterUrl));
							startActivity(intent);
								
								
							}
						};
						
						OnClickListener emailListener = new OnClickListener()  {
							
							String subscribeUrl = "http://www.roadapp.example/subscribe.html";
							
							public void onClick(View view) {
								Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(subscribeUrl));
								startActivity(intent );
								
							}
						};
						
						OnClickListener gplusListener = new OnClickListener()  {
							
							String gPlusUrl = "http://plus.google.com/000000000000000000000/posts";						
							public void onClick(View view) {
                                Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(gPlusUrl));
								startActivity(intent );
								
							}
						};
						
						  /**
						   * Attached to the help text view, not to an image button.
						   */
						  OnClickListener ibtnListener = new OnClickListener()  {
								
								
							public void onClick(View view) {

								Intent readintent = new Intent ( MainPageActivity.this, HelpActivity.class);
					    		readintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // clear back stack
					    		MainPageActivity.this.startActivity(readintent);
								
							}
						};
						
						/**
						 * Scans every network the system reports and returns true if any Wi-Fi or
						 * mobile one is connected; other network types are ignored, so for example
						 * a device connected only through Ethernet returns false.
						 */
						public boolean isInternetAvailable() {
						    boolean haveConnectedWifi = false;
						    boolean haveConnectedMobile = false;
	    
	                        cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	                        NetworkInfo[] netInfo = cm.getAllNetworkInfo();
	                        for (NetworkInfo ni : netInfo) {
	                           if (ni.getTypeName().equalsIgnoreCase("WIFI"))
	                               if (ni.isConnected())
	                                   haveConnectedWifi = true;
	                            if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
	                                if (ni.isConnected())
	                                    haveConnectedMobile = true;
	                        }
	                        return haveConnectedWifi || haveConnectedMobile;
	                }
						
						
			 }
