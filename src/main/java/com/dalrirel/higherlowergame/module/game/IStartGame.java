/*
 * Presenter callbacks to start play with the loaded terms, exit when loading fails, or show a new
 * best.
 */
package com.dalrirel.higherlowergame.module.game;

import com.dalrirel.higherlowergame.module.packDetails.TermViewModel;

import java.util.List;

public interface IStartGame {
    void startGame(List<TermViewModel> termList);

    void exitGame();

    void setNewHighScore(int playerScore);
}
