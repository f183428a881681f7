/*
 * Pack type created for unpurchased entities whose purchase id is not empty.
 */
package com.dalrirel.higherlowergame;

public class PremiumPack extends QuestionPack {
    public PremiumPack(){
        super();
    }
}
