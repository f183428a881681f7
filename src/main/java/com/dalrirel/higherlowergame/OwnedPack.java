/*
 * Pack type the repository creates for entities flagged as purchased.
 */
package com.dalrirel.higherlowergame;

public class OwnedPack extends QuestionPack {
    public OwnedPack(){
        super();
    }
}
