/*
 * Returns to the pack library with FLAG_ACTIVITY_CLEAR_TOP, so if the library is already in the
 * task, the activities above it are cleared instead of a copy being stacked on top.
 */
package com.dalrirel.higherlowergame.shared.viewComponents;

import android.content.Context;
import android.content.Intent;

import com.dalrirel.higherlowergame.module.packLibrary.PackLibraryActivity;

public class Notifications implements ISendNotifications {

    @Override
    public void returnToMainMenu(Context context) {
        Intent intent = new Intent(context, PackLibraryActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
}
