/*
 * Lists topics, each with a name, a background chosen from its paid flag and the premium status,
 * and a progress bar showing the share of its chapters that have been read. The constructor copies
 * every topic into arraylist. filter rebuilds the displayed titles list from that copy, matching
 * the topic name or any chapter's title or content, without regard to case. deliverItem shows a
 * toast and redraws, so each row reads the premium status again.
 */
package com.selridex.dravano.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selridex.dravano.HighwaySQLiteDatabase.DatabaseHelper;
import com.selridex.dravano.chapters.Chapters;
import com.selridex.dravano.chapters.Topics;
import com.dravano.dravano.R;

import java.util.ArrayList;
import java.util.Locale;

public class ReadListAdapter extends BaseAdapter {

	/**
	 * A snapshot of the full topic list taken in the constructor, which every filter call rebuilds
	 * from.
	 */
	ArrayList<Topics> arraylist;
	ArrayList<Topics> titles = new ArrayList<Topics>();
	Context mcontext;
	LayoutInflater mLayoutInflater;
	ViewHolder holder;
	DatabaseHelper helper;

	class ViewHolder {
		TextView title;
		public ProgressBar read_rules_pb;
		LinearLayout layout;

	}

	public ReadListAdapter(Context context, ArrayList<Topics> titles,
			DatabaseHelper helper) {
		this.mcontext = context;
		this.mLayoutInflater = LayoutInflater.from(mcontext);
		// Held by reference, so filter's clear and refill also change the caller's list.
		this.titles = titles;

		arraylist = new ArrayList<Topics>();
		arraylist.addAll(titles);
		this.helper = helper;
	}

	public int getCount() {
		Log.i("Count Size", "" + titles.size() + "");
		return titles.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		holder = new ViewHolder();
		// New rows store their holder as the view's tag, and recycled rows take it back.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.custom_read_listview,
					null);
			holder.title = (TextView) convertView
					.findViewById(R.id.read_rules_titletext);
			holder.layout = (LinearLayout) convertView
					.findViewById(R.id.read_rules_layout);
			holder.read_rules_pb = (ProgressBar) convertView
					.findViewById(R.id.read_rules_pb);
			convertView.setTag(holder);
		}

		else {

			holder = (ViewHolder) convertView.getTag();

		}
		holder.title.setText(titles.get(position).getName());
		// A paid topic ("1") stays transparent unless premium status is 1, while unpaid topics
		// always get the progress background.
		if (titles.get(position).getPaid().equals("1")) {
			holder.layout.setBackgroundResource(R.color.trans);

			if (helper.getPremiumStatus() == 1) {
				holder.layout.setBackgroundResource(R.drawable.progressbg);
			}
		} else {
			holder.layout.setBackgroundResource(R.drawable.progressbg);
		}
		/** Progress Bar Settings **/
		int progress = helper.getreadChapters(titles.get(position).getId());

		Log.i("Check Progress " + progress, "Check Progress " + progress);
		int percentage = 0;
		// Integer division rounds down, so 3 of 8 chapters read gives 300 / 8 = 37. A topic with
		// no read chapters stays at 0 without dividing.
		if (progress > 0)
			percentage = (100 * progress / titles.get(position).getChapters()
					.size());

		holder.read_rules_pb.setMax(100);
		holder.read_rules_pb.setProgress(percentage);

		return convertView;
	}

	// Filters topics by name, or by the title or content of their chapters
	public void filter(String charText) {
		charText = charText.toLowerCase(Locale.getDefault());
		titles.clear();
		// An empty query restores every topic.
		if (charText.length() == 0) {
			titles.addAll(arraylist);
		} else {
			for (Topics wp : arraylist) {
				// The flag skips the chapter search when the name already matched, and the break
				// stops at the first matching chapter, so each topic is added at most once.
				boolean condition = false;
				if (wp.getName().toLowerCase(Locale.getDefault())
						.contains(charText)) {
					condition = true;
					titles.add(wp);
				}
				if (!condition) {
					for (Chapters c : wp.getChapters()) {
						if (c.getTitle().toLowerCase(Locale.getDefault())
								.contains(charText)
								|| c.getContent()
										.toLowerCase(Locale.getDefault())
										.contains(charText)) {
							titles.add(wp);
							break;
						}
					}
				}
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * The product id is only logged.
	 */
	public void deliverItem(String productId) {
		Log.i("Value Of Item", productId);
		Toast.makeText(mcontext, "Item Purchased", Toast.LENGTH_LONG).show();
		notifyDataSetChanged();
	}

}
