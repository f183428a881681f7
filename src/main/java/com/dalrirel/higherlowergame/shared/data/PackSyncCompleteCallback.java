/*
 * Notified when a question pack sync with a product store has finished.
 */
package com.dalrirel.higherlowergame.shared.data;

public interface PackSyncCompleteCallback {
    void onPackSyncComplete();
}
