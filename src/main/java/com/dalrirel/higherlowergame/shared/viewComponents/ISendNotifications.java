package com.dalrirel.higherlowergame.shared.viewComponents;

import android.content.Context;

public interface ISendNotifications {

    /**
     * Notify that the main menu should be shown
     */
    void returnToMainMenu(Context context);
}
