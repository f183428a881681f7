/*
 * Serializable storage model of a question pack as kept in JSON. Gson maps each annotated field to
 * the snake_case key given in its annotation. price and bundlePrice have no annotation and are
 * filled through their setters. The repository reads and rewrites lists of these objects, and
 * isPurchased is the flag it changes.
 */
package com.dalrirel.higherlowergame;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class QuestionPackEntity implements Serializable {

    @Expose
    @SerializedName("name")
    private String title;

    /**
     * This field is not annotated, but a Gson that does not exclude unexposed fields still reads
     * and writes it under the key price.
     */
    private String price;

    @Expose
    @SerializedName("app_purchase_id")
    private String purchaseId;

    @Expose
    @SerializedName("bundle_purchase_id")
    private String bundlePurchaseId;

    /**
     * Set through setBundlePrice, and because it has no serialized name, any stored copy uses the
     * field name as its key.
     */
    private String bundlePrice;

    @Expose
    @SerializedName("description")
    private String description;

    @Expose
    @SerializedName("image_name")
    private String backgroundId;

    @Expose
    @SerializedName("card_image")
    private String cardBackgroundImage;

    @Expose
    @SerializedName("id")
    private String categoryId;

    /**
     * This is a wrapper Boolean, so it is null when the JSON omits the key, while setIsPurchased
     * takes a primitive and stores a non-null value.
     */
    @Expose
    @SerializedName("purchased")
    private Boolean isPurchased;

    @Expose
    @SerializedName("leaderboard_id")
    private String leaderboardId;

    /**
     * Parsed with the date format of whichever Gson reads it, and the repository's Gson expects
     * day/month/year.
     */
    @Expose
    @SerializedName("offer_end")
    private Date offerEnd;

    @Expose
    @SerializedName("hashtag")
    private String hashtag;

    @Expose
    @SerializedName("card_details_image_name")
    private String cardDetailsImageName;


    public String getTitle(){
        return title;
    }
    public String getDescription(){
        return description;
    }
    String getBackgroundId(){
        return backgroundId;
    }
    String getCardBackgroundImage() { return cardBackgroundImage; }

    public String getPurchaseId() {
        return purchaseId;
    }
    public void setPrice(String price) { this.price = price; }
    public String getPrice() { return price; }
    public String getBundlePurchaseId() { return bundlePurchaseId; }
    public void setBundlePrice(String bundlePrice) { this.bundlePrice = bundlePrice; }
    public String getBundlePrice() { return bundlePrice; }

    String getCategoryId() { return categoryId; }
    Boolean getIsPurchased() { return isPurchased; }
    String getLeaderboardId() { return leaderboardId; }

    public void setIsPurchased(boolean isPurchased) { this.isPurchased = isPurchased; }

    String getHashtag() { return hashtag; }
    String getCardDetailsImageName() { return cardDetailsImageName; }
}
