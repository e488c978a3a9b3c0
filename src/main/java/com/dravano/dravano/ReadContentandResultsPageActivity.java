/*
 * Lists the topics of the stored data file with their read progress, a search box, and reset and
 * back buttons. onCreate loads all topics into alltopics, copies them into topics, and hands
 * topics both to HighwayApplication and to ReadListAdapter. A row click either opens the reader at
 * the clicked position or, for a paid topic without premium, starts the purchase flow. Search
 * narrows the adapter's rows; reset clears the read statistics of all topics.
 */
package com.dravano.dravano;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.higway.inapppurchase.IabHelper;
import com.selridex.dravano.HighwaySQLiteDatabase.DatabaseHelper;
import com.selridex.dravano.adapters.ReadListAdapter;
import com.selridex.dravano.asynctask.CheckVersionTask;
import com.selridex.dravano.chapters.Topics;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * The topics of HighwayData.txt with their read progress. A topic opens ReadTextPageActivity at
 * its position; a paid one first has to be bought while the premium status is 0.
 */
public class ReadContentandResultsPageActivity extends Activity {

	/**
	 * Every topic read from the file; it is kept whole so reset also covers topics that a search
	 * has hidden.
	 */
	ArrayList<Topics> alltopics = new ArrayList<Topics>();
	/**
	 * The list that is shown and shared; click positions index into it.
	 */
	ArrayList<Topics> topics = new ArrayList<Topics>();
	ReadListAdapter adapter;
	DatabaseHelper helper;
	IabHelper mHelper;
	EditText read_searchbox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_readcontentpage);
		helper = new DatabaseHelper(this);
		helper.open();
		mHelper = new IabHelper();
		try {
			JSONArray topicsArray = CheckVersionTask.readHighwayData().getJSONArray("topics");
			for (int i = 0; i < topicsArray.length(); i++) {
				alltopics.add(new Topics(topicsArray.getJSONObject(i)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Copies the elements into a second list, so narrowing topics never removes entries from
		// alltopics.
		topics.addAll(alltopics);
		// The adapter filters this same list, so the "picture" index is the position shown
		((HighwayApplication) getApplication()).setTopics(topics);
		adapter = new ReadListAdapter(this, topics, helper);
		ListView read_listview = (ListView) findViewById(R.id.read_listview);
		read_listview.setAdapter(adapter);
		read_listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// paid is compared with the string "1", so any other value counts as free.
				// Example: a topic with paid "1" and premium status 0 starts the purchase, while
				// status 1 opens it.
				if (topics.get(position).getPaid().equals("1") && helper.getPremiumStatus() != 1) {
					mHelper.launchPurchaseFlow(ReadContentandResultsPageActivity.this, IabHelper.SKU_PREMIUM,
							new IabHelper.OnIabPurchaseFinishedListener() {
								@Override
								public void onIabPurchaseFinished(boolean paid, String sku) {
									if (paid) {
										// The premium status is stored before the item is
										// delivered, so later clicks on paid topics open them
										// directly.
										helper.updatPremiumStatus(1);
										adapter.deliverItem(sku);
									} else {
										Toast.makeText(ReadContentandResultsPageActivity.this, "Not paid: the topic stays locked", Toast.LENGTH_LONG).show();
									}
								}
							});
				} else {
					Intent readintent = new Intent(ReadContentandResultsPageActivity.this, ReadTextPageActivity.class);
					// The extra is the row's position in the shown list, not the topic id.
					readintent.putExtra("picture", position);
					startActivity(readintent);
				}
			}
		});

		read_searchbox = (EditText) findViewById(R.id.read_searchbox);
		findViewById(R.id.read_search_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				adapter.filter(read_searchbox.getText().toString());
			}
		});

		Button reset = (Button) findViewById(R.id.read_reset_statistics);
		reset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Iterates alltopics, so reset also clears topics the search has hidden.
				for (Topics topic : alltopics) {
					helper.updateReadStatics(topic.getId());
				}
				adapter.notifyDataSetChanged();
			}
		});

		Button back = (Button) findViewById(R.id.read_back_btn);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the rows on every return, so they reflect the database's current read progress.
		adapter.notifyDataSetChanged();
	}

}
