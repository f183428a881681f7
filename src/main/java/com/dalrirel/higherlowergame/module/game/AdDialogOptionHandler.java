/*
 * Keeps a countdown, saved as a decimal string under one storage key, that decides when an ad
 * dialog appears: each skipped showing lowers it toward 1, and the user's answer then resets it.
 */
package com.dalrirel.higherlowergame.module.game;

import com.dalrirel.higherlowergame.IPersistToStorage;

public class AdDialogOptionHandler implements AdDialogOptions {
	private String AD_DIALOG_COUNT_KEY = "AD_DIALOG_COUNT_KEY";
	private IPersistToStorage storage;

	public AdDialogOptionHandler(IPersistToStorage storage) {
		this.storage = storage;
	}

	@Override
	public void purchaseSelected() {
		setDialogShowCount(0);
	}

	@Override
	public void maybeSelected() {
		int showCount = getDialogShowCount();
		// Only a due dialog is postponed, for example from 1 to 20, which then needs 19
		// dialogNotShown calls to be due again.
		if(showCount == 1) {
			setDialogShowCount(20);
			return;
		}
	}

	@Override
	public void noSelected() {
		setDialogShowCount(0);
	}

	@Override
	public void dialogNotShown() {
		int showCount = getDialogShowCount();
		if (showCount > 1) {
			setDialogShowCount(getDialogShowCount() - 1);
		}
	}

	@Override
	public boolean shouldShow() {
		return getDialogShowCount() == 1;
	}

	private void setDialogShowCount(int count) {
		storage.storeString(AD_DIALOG_COUNT_KEY, Integer.toString(count));
	}

	// A count of 1 means the dialog is due; 0 means it is never shown again.
	private int getDialogShowCount() {
		String adDialogCount = storage.getString(AD_DIALOG_COUNT_KEY);
		// With nothing stored the count starts at 2, so the first dialogNotShown call makes the
		// dialog due.
		if(adDialogCount == null) return 2;
		return Integer.parseInt(adDialogCount);
	}
}
