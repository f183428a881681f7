/*
 * Reads question packs by id, purchase id or bundle, and records a pack as owned.
 */
package com.dalrirel.higherlowergame;

import java.util.List;

public interface IGetQuestionPacks {

    List<QuestionPack> getAllPacks();

    QuestionPack getPackById(String packId);

    QuestionPack getPackByPurchaseId(String purchaseId);

    List<QuestionPack> getPacksByBundlePurchaseId(String bundlePurchaseId);

    void storePackOwned(String packId);
}
