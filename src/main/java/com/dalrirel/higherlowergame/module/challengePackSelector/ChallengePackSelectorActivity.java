/*
 * Runs the pack reveal after a challenge: the player taps a highlighted pack until the presenter
 * unlocks it, then a card flips to show the pack's art, and buttons to view the pack or play again
 * appear. Taps go to ChallengePackSelectorPresenter, which calls back through
 * IDisplayChallengePackSelector to fade the highlight, change the headline, flip the card and
 * flash. The flip swaps a front card fragment for a back fragment, and the back fragment loads its
 * drawable through IUpdateImageViewImage. GAME_DATA and UNLOCKED_PACK_ID from the launching intent
 * are forwarded to the screens opened from here.
 */
package com.dalrirel.higherlowergame.module.challengePackSelector;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrirel.higherlowergame.IGetQuestionPacks;
import com.dalrirel.higherlowergame.QuestionPackRepository;
import com.dalrirel.higherlowergame.R;
import com.dalrirel.higherlowergame.module.game.GameActivity;
import com.dalrirel.higherlowergame.module.game.GameViewData;
import com.dalrirel.higherlowergame.module.packDetails.PackDetailsActivity;
import com.dalrirel.higherlowergame.shared.storage.SharedPreferencesStore;
import com.dalrirel.higherlowergame.shared.viewComponents.ISendNotifications;
import com.dalrirel.higherlowergame.shared.viewComponents.Notifications;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ChallengePackSelectorActivity extends AppCompatActivity implements IDisplayChallengePackSelector,
        IUpdateImageViewImage {

    private TextView tapPackCta;
    private ChallengePackSelectorPresenter presenter;
    private LinearLayout buttons;
    private String unlockedPackId;
    private ISendNotifications notifications;
    private GameViewData gameData;
    private TextView subHeading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_challenge_pack_selector);
        tapPackCta = findViewById(R.id.pack_selector_cta);
        View tapToStart = findViewById(R.id.pack_back_highlight);
        // The call-to-action, sub headline and button row start hidden, and the presenter's
        // callbacks reveal them as the taps progress.
        tapPackCta.setVisibility(View.INVISIBLE);
        subHeading = findViewById(R.id.pack_selector_sub_headline);
        subHeading.setVisibility(View.INVISIBLE);
        buttons = findViewById(R.id.pack_selector_buttons);
        buttons.setVisibility(View.GONE);

        tapToStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every tap on the highlight is counted, but the presenter changes nothing after
                // the tenth.
                presenter.tapToReveal(unlockedPackId);
            }
        });

        findViewById(R.id.view_pack_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPackButtonTapped(view);
            }
        });

        findViewById(R.id.play_again_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playAgainButtonTapped(view);
            }
        });

        gameData = getIntent().getParcelableExtra("GAME_DATA");
        unlockedPackId =  getIntent().getStringExtra("UNLOCKED_PACK_ID");

        SharedPreferencesStore sharedPreferencesStore = new SharedPreferencesStore();
        IGetQuestionPacks packRepository = new QuestionPackRepository(sharedPreferencesStore);

        presenter = new ChallengePackSelectorPresenter(this,  packRepository);
        // Alpha 0 leaves the highlight fully transparent until the first tap raises it.
        this.updateAlpha(0);
        notifications = new Notifications();

        // The front card is added without a back stack entry, so popBackStack can only undo the
        // flip to the back. A recreated screen gets its cards back from the fragment manager.
        if (savedInstanceState == null) {
            getFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, new CardFrontFragment())
                    .commit();
        }

        // Outside touch mode there is nothing to tap, so reveal the pack straight away
        if(!tapPackCta.isInTouchMode()){
            // Ten calls match the presenter's tap limit, so the highlight steps up to full opacity
            // and the unlock runs before the screen is first shown.
            for(int i=0; i<10; i++){
                presenter.tapToReveal(unlockedPackId);
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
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


    @Override
    public void displayTappedMessage() {
        tapPackCta.setVisibility(View.VISIBLE);
    }

    @Override
    public void updateAlpha(int percentageReadyToReveal) {
        View backgroundElement = findViewById(R.id.pack_back_highlight);
        Drawable background = backgroundElement.getBackground();
        // Maps a percentage from 0 to 100 onto the drawable's 0 to 255 alpha, truncating the
        // result: 30 gives 0.3 × 255 = 76.5, which is set as 76, and 100 gives 255.
        double percentage = percentageReadyToReveal / 100.0;
        int newAlpha = (int) (percentage * 255);
        background.setAlpha(newAlpha);
    }

    @Override
    public void updateMainMessage(String msg) {
        TextView textView = findViewById(R.id.pack_selector_headline);
        textView.setText(msg);
    }

    @Override
    public void showSubHeading() {
        // The sub headline appears only in touch mode, so it stays hidden when onCreate runs the
        // reveal by itself.
        if(tapPackCta.isInTouchMode()) {
            subHeading.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showButtons() {
        TextView tapCta = findViewById(R.id.pack_selector_cta);
        // GONE takes the call-to-action out of the layout entirely instead of leaving an empty gap
        // next to the buttons.
        tapCta.setVisibility(View.GONE);
        buttons.setVisibility(View.VISIBLE);
    }

    @Override
    public void flipCard(String cardImageName) {
        flipCardFragments(cardImageName);
    }

    @Override
    public void flash() {
        // Shows the flash overlay and fades it from opaque to transparent over 500 ms at a linear
        // rate.
        final View flash = findViewById(R.id.pack_selector_flash);
        flash.setVisibility(View.VISIBLE);
        Animation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setDuration(500);
        fadeOut.setInterpolator(new LinearInterpolator());
        flash.startAnimation(fadeOut);
        flash.setVisibility(View.INVISIBLE);
    }

    public void viewPackButtonTapped(View v){
        Intent intent = new Intent(this, PackDetailsActivity.class);
        intent.putExtra("PACK_ID", unlockedPackId);
        startActivity(intent);
    }

    public void playAgainButtonTapped(View v){
        // The current score goes back to 0 before the same game data is handed to GameActivity, so
        // the next run starts from zero and the other fields carry over.
        gameData.setCurrentScore(0);
        Intent intent = new Intent(this, GameActivity.class);
        intent.putExtra("GAME_DATA", gameData);
        startActivity(intent);
    }




    @Override
    public void updateImage(String imageName, ImageView imageView) {
        // Looks up the drawable by name at run time in this app's package, so a pack's card image
        // name has to match a drawable resource name.
        int defaultArtResourceId = getResources().getIdentifier("drawable/" + imageName, null, getPackageName());
        imageView.setImageResource(defaultArtResourceId);
    }




    /**
     * Tracks which face is showing: the first flip shows the back, and any later call pops the
     * back stack to return to the front.
     */
    private boolean mShowingBack = false;
    private void flipCardFragments(String cardImageName) {
        if (mShowingBack) {
            getFragmentManager().popBackStack();
            return;
        }

        mShowingBack = true;

        CardBackFragment back = new CardBackFragment();
        back.setImageName(cardImageName);
        back.setImageUpdater(this);

        // The back stack entry is what lets popBackStack undo this replace. The enter animator
        // plays on the back card and the exit animator on the front card.
        getFragmentManager()
                .beginTransaction()

                .setCustomAnimations(
                        R.animator.card_flip_left_in, R.animator.card_flip_left_out
                )

                .replace(R.id.container, back)

                .addToBackStack(null)

                .commit();

    }

    /**
     * Front face shown before the reveal; it only inflates its layout.
     */
    public static class CardFrontFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_card_front, container, false);

            return view;
        }
    }


    /**
     * Back face of the card. The host gives it the image name and updater through setters before
     * adding it, not through fragment arguments.
     */
    public static class CardBackFragment extends Fragment {

        private IUpdateImageViewImage imageUpdater;
        private String cardImageName;

        /**
         * The framework needs a public no-argument constructor so it can recreate the fragment.
         */
        public CardBackFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            View view = inflater.inflate(R.layout.fragment_card_back, container, false);

            ImageView card = view.findViewById(R.id.pack_back_image);
            // Without an image name the back keeps the image its layout defines. With a name,
            // imageUpdater must already be set.
            if(cardImageName != null) {
                imageUpdater.updateImage(cardImageName, card);
            }
            return view;
        }

        public void setImageName(String cardImageName){
            this.cardImageName = cardImageName;
        }

        public void setImageUpdater(IUpdateImageViewImage imageUpdater){
            this.imageUpdater = imageUpdater;
        }
    }



}
