/*
 * Runs one higher-or-lower game over the questions of a category. onCreate restores or loads and
 * shuffles the question list, then shows it in a RecyclerView through QuestionAdapter. A tap on a
 * card reveals its volume with a count-up, and checkAnswer compares it with the previous card. A
 * correct answer raises the score, plays the VS and score animations and scrolls to the next card.
 * A wrong answer plays the VS wrong animation, then opens GameOverActivity. questions, score and
 * position are the shared state and are saved across recreation. Screen orientation is locked from
 * the tap until the post-answer scroll settles on the correct path.
 */
package com.dalrirel.higherlowergame.module.game.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.dalrirel.higherlowergame.R;
import com.dalrirel.higherlowergame.models.Category;
import com.dalrirel.higherlowergame.models.Question;
import com.dalrirel.higherlowergame.module.game.data.QuestionLoader;
import com.dalrirel.higherlowergame.module.gameOver.view.GameOverActivity;
import com.dalrirel.higherlowergame.module.main.view.MainActivity;
import com.dalrirel.higherlowergame.shared.AndroidApplication;
import com.dalrirel.higherlowergame.shared.BaseActivity;
import com.dalrirel.higherlowergame.shared.callback.ActionCallback;
import com.dalrirel.higherlowergame.shared.views.GameTextView;
import com.dalrirel.higherlowergame.shared.views.VSView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import javax.inject.Inject;

public class GameActivity extends BaseActivity {
    @Inject QuestionLoader questionLoader;

    Category category;
    private RecyclerView.Adapter adapter;
    private LinearLayoutManager layoutManager;
    private CustomRecyclerView recyclerView;
    private GameTextView highScoreLabel;
    private GameTextView currentScoreLabel;
    private VSView vsView;
    private int score = 0;
    /**
     * Card index handed to QuestionAdapter when it is built; each correct answer advances it by
     * one, and it is saved and restored with the score.
     */
    private int position = 0;
    private Context context;

    /**
     * Shared by the adapter and the answer listener; both index into it by adapter position.
     */
    ArrayList<Question> questions;
    /**
     * Measured once in onCreate; half of each dimension is the scroll distance after a correct
     * answer.
     */
    private int screenHeight = 0;
    private int screenWidth = 0;
    /**
     * Read from the intent's "CHANCE_USED" extra (default false) and passed on unchanged to
     * GameOverActivity.
     */
    private boolean chanceUsed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;

        setContentView(R.layout.activity_game);

        // Injection must come before loadQuestions below, because questionLoader is only set by
        // this call.
        AndroidApplication.getInstance().getComponent().inject(this);
        AndroidApplication.getInstance().setCurrentActivity(this);
        AndroidApplication.getInstance().onGameStarted();

        Intent intent = getIntent();
        category = (Category) intent.getSerializableExtra("CATEGORY");

        // A restored instance keeps its saved order, score and position. A fresh start loads and
        // shuffles the questions and takes its starting score from the intent's "SCORE" extra,
        // default 0.
        if (savedInstanceState != null) {
            questions = savedInstanceState.getParcelableArrayList("QS");
            score = savedInstanceState.getInt("SCORE");
            position = savedInstanceState.getInt("POSITION");
        } else {
            questions = questionLoader.loadQuestions(category);
            // A nanoTime seed gives a different order on each fresh start.
            long seed = System.nanoTime();
            Collections.shuffle(questions, new Random(seed));
            score = intent.getIntExtra("SCORE", 0);
        }

        chanceUsed = intent.getBooleanExtra("CHANCE_USED", false);

        recyclerView = (CustomRecyclerView) findViewById(R.id.game_recycler_view);
        highScoreLabel = (GameTextView) findViewById(R.id.highscore);
        currentScoreLabel = (GameTextView) findViewById(R.id.current_score);
        vsView = (VSView) findViewById(R.id.vs_view);

        recyclerView.setHasFixedSize(true);

        // The list direction follows orientation: vertical in portrait, horizontal otherwise. This
        // matches the scroll axis chosen in animateScoreChange.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutManager = new LinearLayoutManager(this);
        } else {
            layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        }
        recyclerView.setLayoutManager(layoutManager);

        adapter = new QuestionAdapter(category, questions, this, new OnQuestionClickListener() {
            @Override
            public void onAnswerSelected(View questionView, int position, View questionCardView) {
                // position is the tapped card's adapter position, and the answer is judged against
                // the card just before it (position - 1).
                final Question lastQuestion = questions.get(position - 1);
                final Question currentQuestion = questions.get(position);

                View searchesView = questionCardView.findViewById(R.id.searches_view);
                searchesView.setVisibility(View.VISIBLE);
                View buttonsView = questionCardView.findViewById(R.id.button_view);
                buttonsView.setVisibility(View.INVISIBLE);
                // Locks the current orientation from the tap onward. Only onCorrectAnswer restores
                // sensor orientation, once the following scroll goes idle.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
                // checkAnswer runs only after the count-up reaches the full volume.
                animateVolume(questionCardView, currentQuestion.getVolume(), new ActionCallback() {
                    @Override
                    public void onComplete() {
                        checkAnswer(questionView, lastQuestion, currentQuestion);
                    }
                });
            }
        }, position);

        recyclerView.setAdapter(adapter);

        updateScoreLabels();

        screenHeight = getScreenHeight();
        screenWidth = getScreenWidth();

        if(AndroidApplication.shouldHideMainMenu()) {
            hideMainMenuButton();
        }
    }

    private void hideMainMenuButton() {
        LinearLayout mainMenuButton = (LinearLayout) findViewById(R.id.main_menu_button);
        mainMenuButton.setVisibility(View.GONE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("QS", questions);
        outState.putInt("SCORE", score);
        outState.putInt("POSITION", position);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(layoutManager);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);
        }
    }

    private int getScreenHeight() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.y;
    }

    private int getScreenWidth() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    private void updateScoreLabels() {
        // The high score comes from private preferences keyed by the category's leaderboard id; a
        // category with nothing stored shows 0.
        int highScore = getSharedPreferences(getString(R.string.preference_file_key),
                Context.MODE_PRIVATE).getInt(category.getLeaderboardId(), 0);
        highScoreLabel.setText(getString(R.string.high_score, highScore));
        currentScoreLabel.setText(getString(R.string.score, score));
    }

    private void showGameOver() {
        final Activity activity = this;
        // The game-over screen starts only in the callback, after the wrong animation finishes. It
        // is launched in a new task, and this activity is not finished here.
        vsView.animateWrong(new ActionCallback() {
            @Override
            public void onComplete() {
                Intent i = new Intent(activity, GameOverActivity.class);
                i.putExtra("SCORE", score);
                i.putExtra("CHANCE_USED", chanceUsed);
                i.putExtra("CATEGORY", category);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        });
    }

    private void animateScoreChange(final int score) {
        // Enlarges the label to 140% around its top-right corner (pivot x 1f, y 0f relative to
        // itself) over 300 ms. fillAfter keeps it enlarged until the shrink starts.
        Animation animation = new ScaleAnimation(1f, 1.4f, 1f, 1.4f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
        animation.setFillAfter(true);
        animation.setDuration(300);

        final Context activity = this;

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // The new number is set at the peak of the enlargement. It uses the parameter
                // captured when the chain started, which shadows the score field.
                currentScoreLabel.setText(activity.getString(R.string.score, score));

                Animation grow = new ScaleAnimation(1.4f, 1f, 1.4f, 1f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
                grow.setFillAfter(true);
                grow.setDuration(300);


                grow.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // After the shrink, the VS view is reset and the list scrolls half a
                        // screen along the current axis. For example, a screen measured 1920 px
                        // tall in portrait scrolls 960 px; post defers the scroll to the view's
                        // message queue.
                        vsView.reset();
                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            recyclerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    recyclerView.smoothScrollBy(screenWidth / 2, 0);
                                }
                            });
                        } else {
                            recyclerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    recyclerView.smoothScrollBy(0, screenHeight / 2);
                                }
                            });
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                currentScoreLabel.startAnimation(grow);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        currentScoreLabel.startAnimation(animation);
    }

    private void onCorrectAnswer() {
        // Both counters change before any animation runs, so a state save mid-animation already
        // holds the new values.
        score++;
        position++;
        // One-shot listener: on the first idle state it removes itself and hands orientation back
        // to the sensor, ending the lock taken at the tap.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    recyclerView.removeOnScrollListener(this);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
            }
        });
        // Chain: VS correct animation, then score enlarge, then shrink, then scroll to the next
        // card.
        vsView.animateCorrect(new ActionCallback() {
            @Override
            public void onComplete() {
                animateScoreChange(score);
            }
        });
    }

    private void animateVolume(final View questionView, int volume, final ActionCallback actionCallback) {
        View searchesView = questionView.findViewById(R.id.searches_view);
        LinearLayout linearLayout = (LinearLayout) searchesView;
        final GameTextView volumeTextView = (GameTextView) questionView.findViewById(R.id.volume);

        ValueAnimator valueAnimator = new ValueAnimator();

        // Counts from 0 to the volume over 600 ms. NumberFormat uses the default locale's
        // grouping, so 12345 shows as "12,345" in US English. The callback fires when the count
        // ends.
        valueAnimator.setIntValues(0, volume);
        valueAnimator.setDuration(600);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                volumeTextView.setText("" + NumberFormat.getInstance().format(animation.getAnimatedValue()));
            }
        });

        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                actionCallback.onComplete();
            }
        });

        // Fade from 0.2 to full opacity on the number and an 80 px upward slide on the searches
        // view. Both share the count's 600 ms, so all three finish together.
        AlphaAnimation animation = new AlphaAnimation(0.2f, 1f);
        animation.setDuration(600);
        animation.setFillAfter(true);
        TranslateAnimation slide = new TranslateAnimation(0, 0, 80, 0);
        slide.setDuration(600);
        slide.setFillAfter(true);

        linearLayout.startAnimation(slide);
        volumeTextView.startAnimation(animation);
        valueAnimator.start();
    }

    private void checkAnswer(View questionView, Question lastQuestion, Question currentQuestion) {
        // Ties are correct for both buttons. For example, previous 500 and current 500 is correct
        // either way; previous 800 and current 500 fails "higher" and passes "lower".
        if (questionView.getId() == R.id.higher_button) {
            if (lastQuestion.getVolume() <= currentQuestion.getVolume()) {
                onCorrectAnswer();
            } else {
                showGameOver();
            }
        } else if (questionView.getId() == R.id.lower_button) {
            if (lastQuestion.getVolume() >= currentQuestion.getVolume()) {
                onCorrectAnswer();
            } else {
                showGameOver();
            }
        }
    }

    /**
     * Left empty so the default finish never runs; the back key itself is consumed in onKeyDown,
     * which shows the main-menu dialog instead.
     */
    @Override
    public void onBackPressed() {
        // dont allow back presses
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // D-pad left and right return true, so they get no default handling; back opens the
        // main-menu confirmation; all other keys go to the superclass.
        switch(keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT: {
                return true;
            }
            case KeyEvent.KEYCODE_BACK:
                showMainMenuDialog();
                return true;
            default: return super.onKeyDown(keyCode, event);
        }
    }

    public void mainMenuClicked(View view) { showMainMenuDialog(); }

    private void showMainMenuDialog() {
        // OK starts MainActivity without finishing this activity; Cancel only dismisses the
        // dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogStyle));
        builder.setTitle(R.string.main_menu_title).setMessage(R.string.main_menu_message);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent mainMenuIntent = new Intent(context, MainActivity.class);
                startActivity(mainMenuIntent);
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // do nothing, will close
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
