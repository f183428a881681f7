/*
 * Contract for unlocking one pack and returning its id.
 */
package com.dalrirel.higherlowergame.challenges;

public interface IUnlockPacks {
    String unlockPack();
}
