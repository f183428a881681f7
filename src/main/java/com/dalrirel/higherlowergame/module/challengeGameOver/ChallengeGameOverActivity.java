/*
 * Shows the end of a challenge game: the high score, the score just reached and the challenge
 * description, all read from the GAME_DATA extra, plus a button that opens the pack selector. The
 * incoming game data and UNLOCKED_PACK_ID are kept in fields so openPackChooser can pass both on
 * unchanged. Back goes to the main menu through the notifications helper instead of to the
 * previous screen.
 */
package com.dalrirel.higherlowergame.module.challengeGameOver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dalrirel.higherlowergame.R;
import com.dalrirel.higherlowergame.module.challengePackSelector.ChallengePackSelectorActivity;
import com.dalrirel.higherlowergame.module.game.GameViewData;
import com.dalrirel.higherlowergame.shared.viewComponents.ISendNotifications;
import com.dalrirel.higherlowergame.shared.viewComponents.Notifications;

import java.util.Locale;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ChallengeGameOverActivity extends AppCompatActivity {

    private GameViewData gameData;
    private String packId;
    private ISendNotifications notifications;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_challenge_game_over);
        findViewById(R.id.open_pack_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPackChooser();
            }
        });


        TextView highScoreTextView = findViewById(R.id.challenge_game_over_high_score);
        TextView currentScoreTextView = findViewById(R.id.challenge_game_over_current_score);
        TextView challengeDescriptionTextView = findViewById(R.id.challenge_game_over_description);

        // The text below reads gameData directly, so every intent that starts this screen is
        // expected to carry GAME_DATA.
        gameData = getIntent().getParcelableExtra("GAME_DATA");
        packId = getIntent().getStringExtra("UNLOCKED_PACK_ID");

        // Scores are printed as plain integers using the device locale's digits.
        highScoreTextView.setText(String.format(Locale.getDefault(), "%d", gameData.getHighScore()));
        currentScoreTextView.setText(String.format(Locale.getDefault(), "%d", gameData.getCurrentScore()));
        // Asterisks are stripped only from the displayed text, because replace returns a new
        // string and the description in gameData is left as it was.
        challengeDescriptionTextView.setText(gameData.getChallengeDescription().replace("*", ""));

        notifications = new Notifications();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to this screen's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and turned into a jump to the main menu, and left and right D-pad
        // presses are consumed so they have no effect here.
        switch(keyCode){
            case KeyEvent.KEYCODE_BACK:
                notifications.returnToMainMenu(this);
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    private void openPackChooser() {
        Intent intent = new Intent(this, ChallengePackSelectorActivity.class);
        intent.putExtra("GAME_DATA", gameData);
        intent.putExtra("UNLOCKED_PACK_ID", packId);
        startActivity(intent);
    }
}
