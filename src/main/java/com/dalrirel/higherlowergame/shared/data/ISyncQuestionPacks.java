/*
 * Declares seeding question pack data on disk and syncing it with a remote product store,
 * reporting completion.
 */
package com.dalrirel.higherlowergame.shared.data;

import com.dalrirel.higherlowergame.shared.purchasing.IPurchaseFromIapProvider;

public interface ISyncQuestionPacks {
    void ensurePackDataExistsOnDisk();
    void syncWithRemoteProductStore(IPurchaseFromIapProvider remoteProductStore, PackSyncCompleteCallback callback);
}
