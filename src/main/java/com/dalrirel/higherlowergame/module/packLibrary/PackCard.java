/*
 * Pairs a pack id, passed on when a card is clicked, with the drawable name that its card shows.
 */
package com.dalrirel.higherlowergame.module.packLibrary;

public class PackCard {
    String packId;
    String imageName;

    PackCard(String packId, String imageName) {
        this.packId = packId;
        this.imageName = imageName;
    }
}
