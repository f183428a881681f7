/*
 * Gson and Serializable model of a purchasable category. Fields marked Expose take their JSON key
 * from SerializedName, or from the field name for description and hashtag. price and bundlePrice
 * carry no annotations and are filled through their setters.
 */
package com.dalrirel.higherlowergame.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class Category implements Serializable {

    @Expose
    private String description;

    @Expose
    @SerializedName(value = "name")
    private String title;

    @Expose
    @SerializedName(value = "app_purchase_id")
    private String purchaseId;

    @Expose
    @SerializedName(value = "bundle_purchase_id")
    private String bundlePurchaseId;

    @Expose
    @SerializedName(value = "id")
    private String categoryId;

    @Expose
    private String hashtag;

    public String getTitle() {
        return title;
    }
    public String getDescription() {
        return description;
    }
    public String getBackgroundId() {
        return backgroundId;
    }
    public String getPurchaseId() {
        return purchaseId;
    }

    /**
     * Holds whatever setPrice last stored, and is null until setPrice is called.
     */
    private String price;
    public void setPrice(String price) {
        this.price = price;
    }
    public String getPrice() {
        return price;
    }

    @Expose
    @SerializedName(value = "image_name")
    private String backgroundId;

    /**
     * Boxed, so it stays null when the JSON omits it and getIsPurchased can then return null;
     * setIsPurchased always stores a non-null value.
     */
    @Expose
    @SerializedName(value = "purchased")
    private Boolean isPurchased;

    @Expose
    @SerializedName(value = "leaderboard_id")
    private String leaderboardId;

    /**
     * Gson parses this as a Date, so the JSON value must be in a form the Gson instance's date
     * handling accepts.
     */
    @Expose
    @SerializedName(value = "offer_end")
    private Date offerEnd;

    public String getBundlePurchaseId() {
        return bundlePurchaseId;
    }

    private String bundlePrice;
    public void setBundlePrice(String bundlePrice) {
        this.bundlePrice = bundlePrice;
    }
    public String getBundlePrice() {
        return bundlePrice;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public Boolean getIsPurchased() {
        return isPurchased;
    }

    public String getLeaderboardId() {
        return leaderboardId;
    }

    public void setIsPurchased(boolean value) {
        isPurchased = value;
    }

    public Date getOfferEnd() {
        return offerEnd;
    }

    public String getHashtag() {
        return hashtag;
    }
}
