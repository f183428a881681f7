/*
 * Pack type created for unpurchased entities whose purchase id is empty.
 */
package com.dalrirel.higherlowergame;

public class UnownedPack extends QuestionPack {
    public UnownedPack(){
        super();
    }
}
