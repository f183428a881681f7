/*
 * Contract for recording an ad dialog's outcomes and deciding whether it shows.
 */
package com.dalrirel.higherlowergame.module.game;

public interface AdDialogOptions {
	void purchaseSelected();
	void maybeSelected();
	void noSelected();
	boolean shouldShow();
	void dialogNotShown();
}
