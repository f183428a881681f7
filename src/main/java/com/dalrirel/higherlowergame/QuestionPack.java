/*
 * Plain data model of a question pack, filled field by field from stored entity data. Its
 * subclasses show the ownership state by their type alone.
 */
package com.dalrirel.higherlowergame;

public class QuestionPack {
    public String name;
    public String id;
    public String imageName;
    public String description;
    public String bundlePurchaseId;
    public String cardImageName;
    public String leaderBoardId;
    public String socialHashTag;
    public String cardDetailsPortraitImageName;
    public String purchaseId;

    public QuestionPack(){}

    public QuestionPack(String name){
        this.name = name;
    }
}
