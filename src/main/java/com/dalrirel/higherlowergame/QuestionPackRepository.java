package com.dalrirel.higherlowergame;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and updates the question pack list, kept as one JSON array under the key pack in
 * persistent storage. Each stored entity becomes an OwnedPack, PremiumPack or UnownedPack. Every
 * query parses the whole list again with no caching, so it always reflects the latest write.
 * storePackOwned reads the list, sets one entity's purchased flag and writes the full list back.
 */
public class QuestionPackRepository implements IGetQuestionPacks {
    private static final String PACK_STORAGE_KEY = "pack";
    /**
     * The dd/MM/yyyy format applies to offerEnd both when reading and when writing back, so stored
     * dates keep that shape.
     */
    private final Gson gson = new GsonBuilder().setDateFormat("dd/MM/yyyy").create();
    /**
     * An anonymous TypeToken subclass captures the generic list type, which fromJson needs to
     * produce QuestionPackEntity elements.
     */
    private final Type listType = new TypeToken<List<QuestionPackEntity>>() {
    }.getType();

    private IPersistToStorage persistentStorage;

    public QuestionPackRepository(IPersistToStorage persistentStorage) {
        this.persistentStorage = persistentStorage;
    }

    @Override
    public List<QuestionPack> getAllPacks() {
        List<QuestionPackEntity> entities = getQuestionPackEntities();
        return mapQuestionPacks(entities);
    }

    @Override
    public QuestionPack getPackById(String packId) {
        List<QuestionPackEntity> entities = getQuestionPackEntities();
        for (QuestionPackEntity entity : entities) {
            // Returns the first entity whose id matches, or null when none does, and the purchase
            // id lookup below works the same way.
            if(entity.getCategoryId().equals(packId)) {
                return createPack(entity);
            }
        }

        return null;
    }

    @Override
    public QuestionPack getPackByPurchaseId(String purchaseId) {
        List<QuestionPackEntity> entities = getQuestionPackEntities();
        for (QuestionPackEntity entity : entities) {
            if(entity.getPurchaseId().equals(purchaseId)) {
                return createPack(entity);
            }
        }

        return null;
    }

    @Override
    public List<QuestionPack> getPacksByBundlePurchaseId(String bundlePurchaseId) {
        List<QuestionPackEntity> entities = getQuestionPackEntities();
        List<QuestionPack> packs = new ArrayList<>();
        // Collects every match, so an unknown bundle id gives an empty list rather than null.
        for (QuestionPackEntity entity : entities) {
            if(entity.getBundlePurchaseId().equals(bundlePurchaseId)) {
                packs.add(createPack(entity));
            }
        }

        return packs;
    }

    @Override
    public void storePackOwned(String packId) {
        // The whole list is read, changed and written back. Every field this Gson sees, including
        // unannotated ones like price, is written back under its field name.
        List<QuestionPackEntity> entities = getQuestionPackEntities();
        checkPackIdAndSetAsPurchased(packId, entities);
        String entitiesJson = gson.toJson(entities);
        persistentStorage.storeString(PACK_STORAGE_KEY, entitiesJson);
    }

    private void checkPackIdAndSetAsPurchased(String packId, List<QuestionPackEntity> entities) {
        for (QuestionPackEntity entity : entities) {
            // Only the first entity with this id is marked. An unknown id changes nothing, but the
            // list is still rewritten.
            if (entity.getCategoryId().equals(packId)) {
                entity.setIsPurchased(true);
                break;
            }
        }
    }

    private List<QuestionPackEntity> getQuestionPackEntities() {
        String entitiesJson = persistentStorage.getString(PACK_STORAGE_KEY);
        return gson.fromJson(entitiesJson, listType);
    }

    private List<QuestionPack> mapQuestionPacks(List<QuestionPackEntity> entities) {
        List<QuestionPack> dataModels = new ArrayList<>();
        // A null parse result becomes an empty list here, so callers of getAllPacks never get
        // null.
        if (entities != null) {
            for (QuestionPackEntity entity : entities) {
                dataModels.add(createPack(entity));
            }
        }
        return dataModels;
    }

    private QuestionPack createPack(QuestionPackEntity entity) {
        // Order matters here. A purchased entity becomes an OwnedPack whatever its purchase id.
        // Otherwise a non-empty purchase id gives a PremiumPack and an empty one gives an
        // UnownedPack. For example, purchased false with purchase id "gold" becomes a PremiumPack.
        if (isOwnedPack(entity)) {
            return createOwnedPack(entity);
        } else if (isPremiumPack(entity)) {
            return createPremiumPack(entity);
        } else if (isUnownedPack(entity)) {
            return createUnownedPack(entity);
        }
        return null;
    }

    private Boolean isOwnedPack(QuestionPackEntity entity) { return entity.getIsPurchased(); }

    private boolean isUnownedPack(QuestionPackEntity entity) {
        return !entity.getIsPurchased() && entity.getPurchaseId().length() == 0;
    }

    private boolean isPremiumPack(QuestionPackEntity entity) {
        return !entity.getIsPurchased() && entity.getPurchaseId().length() > 0;
    }

    private QuestionPack createUnownedPack(QuestionPackEntity entity) {
        return mapEntityToQuestionPack(entity, new UnownedPack());
    }

    private QuestionPack createPremiumPack(QuestionPackEntity entity) {
        return mapEntityToQuestionPack(entity, new PremiumPack());
    }

    private QuestionPack createOwnedPack(QuestionPackEntity entity) {
        return mapEntityToQuestionPack(entity, new OwnedPack());
    }

    /**
     * Copies the display and purchase fields onto the given subclass instance. price, bundlePrice,
     * offerEnd and the purchased flag are not copied, because the pack's type stands for the flag.
     */
    private QuestionPack mapEntityToQuestionPack(QuestionPackEntity entity, QuestionPack pack) {
        pack.id = entity.getCategoryId();
        pack.description = entity.getDescription();
        pack.name = entity.getTitle();
        pack.cardImageName = entity.getCardBackgroundImage();
        pack.leaderBoardId = entity.getLeaderboardId();
        pack.socialHashTag = entity.getHashtag();
        pack.cardDetailsPortraitImageName = entity.getCardDetailsImageName();
        pack.purchaseId = entity.getPurchaseId();
        pack.imageName = entity.getBackgroundId();
        pack.bundlePurchaseId = entity.getBundlePurchaseId();

        return pack;
    }
}
