/*
 * Stand-in for the in-app billing helper: billing is not rebuilt here. Every purchase answers
 * "not paid"; only a test's own call to setAnswerPaid(true) makes it answer "paid".
 */
package com.higway.inapppurchase;

import android.app.Activity;

public class IabHelper {

	/** The product that unlocks the paid topics and audio lessons. */
	public static final String SKU_PREMIUM = "dravano_premium";

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(boolean paid, String sku);
	}

	private static boolean answerPaid = false;

	public static void setAnswerPaid(boolean paid) {
		answerPaid = paid;
	}

	public void launchPurchaseFlow(Activity activity, String sku, OnIabPurchaseFinishedListener listener) {
		// Answers at once with the set flag, unlike the real helper, which answers after the
		// store's purchase screen.
		listener.onIabPurchaseFinished(answerPaid, sku);
	}

}
