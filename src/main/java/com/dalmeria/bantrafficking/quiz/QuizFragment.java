/*
 * Shows a quiz as a horizontal deck of question cards after fetching its data from the API.
 * Resuming highlights the quiz menu entry and starts the request. The reply builds a Quiz, adds
 * one card per question and wires the Next button. Tapping an answer scores it, marks the right
 * and wrong choices and reveals Next. Next moves the deck on or, after the last card, shows a
 * score dialog whose OK restarts with a fresh fragment. Leaving the view restores the menu
 * styling.
 */
package com.dalmeria.bantrafficking.quiz;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.dalmeria.bantrafficking.AppActivity;
import com.dalmeria.bantrafficking.AppDialog;
import com.dalmeria.bantrafficking.FixedHorizontalScrollView;
import com.dalmeria.bantrafficking.Header;
import com.dalmeria.bantrafficking.LoadingFragment;
import com.dalmeria.bantrafficking.R;
import com.dalmeria.bantrafficking.api.ApiUtils;
import com.dalmeria.bantrafficking.api.LongRunningTask;
import com.dalmeria.bantrafficking.api.calls.QuizAPI;
import com.dalmeria.bantrafficking.fonts.RalewayExtraBold;
import com.dalmeria.bantrafficking.fonts.RalewayLight;
import com.dalmeria.studio.Global;
import com.dalmeria.studio.data.Record;

public class QuizFragment extends LoadingFragment<Record, AppActivity> {
    private FixedHorizontalScrollView mCardsDeck;
    private ViewGroup mCards;
    private Quiz mQuiz;

    private ImageView mImage;
    private TextView mTextView;
    private TextView mBtnNext;

    @Override
    public void fragmentResume() {
        super.fragmentResume();
        Header.setTitle(getAppActivity(), getAppActivity().getString(R.string.play_the_quiz));
        // The preloader stays up until applyData removes it after a successful reply.
        showPreloader();
        //setting top menu image
        mImage = getAppActivity().findViewById(R.id.menu_right).findViewWithTag("quiz");
        mImage.setBackgroundResource(R.drawable.menu_ic_active);

        mTextView = getAppActivity().findViewById(R.id.btn_quiz);
        mTextView.setTextColor(Color.parseColor(getAppActivity().getString(R.color.txt_red)));
        mTextView.setTypeface(RalewayExtraBold.getMainTypeFace(getAppActivity()));

        getAppActivity().setHomeUnselected();
        getQuiz();
    }

    @Override
    public void onSuccess(Record data) {

    }

    private void getQuiz() {
        // The request carries the app language, this device's UUID, the current time in
        // milliseconds and the public IP address.
        QuizAPI.getInstance().quiz(ApiUtils.getInstance().getLanguage(getContext()),
                Global.getUUID(getContext()),
                String.valueOf(System.currentTimeMillis()),
                ApiUtils.getInstance().getPublicIPAddress(), new LongRunningTask() {

                    @Override
                    public void onSuccess(Record response) {
                        // A reply that comes after the screen was left has no screen to fill.
                        if (!isAdded()) return;
                        applyData(response);
                    }

                    @Override
                    public void onError(String errorMessage) {
                        if (!isAdded()) return;
                        QuizFragment.this.getAppActivity()
                                .showToast(QuizFragment.this.getString(R.string.message_not_sent_succesfull));
                    }


                });

    }

    private void applyData(Record data) {
        mQuiz = new Quiz(getAppActivity(), data);
        mCards = (ViewGroup) findViewById(R.id.cards);
        mCardsDeck = (FixedHorizontalScrollView) findViewById(R.id.cards_deck);
        for (Question question : mQuiz.getQuestions()) {
            appendCard(question);
        }
        mBtnNext = (TextView) findViewById(R.id.btn_next);
        // Each click hides Next again, which lets the next card accept an answer tap (see
        // appendCard).
        mBtnNext.setOnClickListener(v -> {
            mBtnNext.setVisibility(View.INVISIBLE);
            // Next card index: while it is inside the card count the deck scrolls there; otherwise
            // every question has been shown.
            int position = mCardsDeck.getPosition() + 1;
            if (mCards.getChildCount() > position) {
                mCardsDeck.setPosition(position);
            } else {
                // With 7 right out of 10, for example, the score string gets 7 and 10 and the
                // message gets the Quiz's good response.
                Record record = new Record("score", getString(R.string.Your_score_is_X_Y,
                        mQuiz.getCorrectAnswers(), mQuiz.getQuestions().length), "message", mQuiz.getResponse());
                new AppDialog(getAppActivity(), "title", R.layout.quiz__popup, (dialog, view) -> {
                    getAppActivity().applyRecordOnLayout(record, view);
                    // Not cancelable, so OK is the only way out of the popup.
                    dialog.setCancelable(false);
                    view.findViewById(R.id.popup_btn_ok).setOnClickListener(v1 -> {
                        dialog.dismiss();
                        // Finishing this fragment and adding a new one under the quiz tag starts
                        // over with a new request and a Quiz scored from zero.
                        finish();
                        getAppActivity().addFragment(new QuizFragment(), R.id.content, AppActivity.FRAGMENT_QUIZ_TAG);
                    });

                });
            }
        });
        removePreloader();
    }

    private void appendCard(Question question) {
        // One-based number taken from the cards already in the deck, so the first card shows 1.
        int i = mCards.getChildCount() + 1;
        ViewGroup view = (ViewGroup) getAppActivity().inflate(R.layout.quiz__question, mCards);
        TextView text_question = view.findViewById(R.id.txt_question);
        text_question.setText(i + ". " + question.getText());

        Answer[] answers = question.getAnswers();

        // 65 is the character code of 'A', so answers are labelled A), B), C) in order.
        int a = 65;

        for (Answer answer : answers) {
            ViewGroup v = view.findViewById(R.id.answers);
            TextView txt = (TextView) getAppActivity().inflate(R.layout.quiz__question_answer, v);
            //if text answer is empty TextView should be hidden
            if (answer.getText().equals("")) {
                // A hidden answer still uses up a letter, so the next visible answer skips a
                // label.
                txt.setVisibility(View.GONE);
            }
            txt.setText((char) (a++) + ") " + answer.getText());
            // The Boolean tag lets selectAnswer find this card's correct answer with
            // findViewWithTag(true).
            txt.setTag(Boolean.valueOf(answer.isCorrect()));
            txt.setOnClickListener(v1 -> {
                // Next is visible only after a card has been answered, which allows a single pick
                // per card.
                if (mBtnNext.getVisibility() != View.VISIBLE) {
                    selectAnswer(question, answer, txt, view);
                }
            });
        }
    }

    private void selectAnswer(Question question, Answer answer, TextView txt, View view) {
        TextView correction;
        // Scores the pick and plays its sound; the returned value is the answer's own correctness.
        boolean correct = mQuiz.answer(answer.isCorrect());
        if (correct) {
            correction = txt;
        } else {
            //When answer is wrong, mark selected answer with cross and show correction
            correction = view.findViewWithTag(true);
            txt.setTextColor(getAppActivity().getResources().getColor(R.color.txt_red));
            txt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_false, 0);
        }
        //This is true answer
        correction.setTextColor(getAppActivity().getResources().getColor(R.color.txt_green));
        correction.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_true, 0);
        getAppActivity().animateIn(mBtnNext, android.R.anim.fade_in);
        //change text on button if it is last question on the quiz
        int position = mCardsDeck.getPosition() + 1;
        // Deck positions count from 0, so on the last of 10 cards position is 10 and Next shows
        // the last-step label.
        if (position >= mQuiz.getQuestions().length) {
            mBtnNext.setText(getString(R.string.quiz_last));
        }
    }

    @Override
    public void onDestroyView() {
        FragmentManager fm = getAppActivity().getSupportFragmentManager();
        //reseting top menu image
        mImage.setBackgroundResource(R.drawable.menu_ic_inactive);
        mTextView.setTextColor(Color.parseColor(getAppActivity().getString(R.color.txt_gray_dark)));
        mTextView.setTypeface(RalewayLight.getMainTypeFace(getAppActivity()));


        // With nothing on the back stack the header title and home selection are set here;
        // otherwise the activity's handleDestroyedFragment takes over.
        if (fm.getBackStackEntryCount() == 0) {
            Header.setTitle(getAppActivity(), getAppActivity().getString(R.string.play_the_game));
            getAppActivity().setHomeSelected();
        } else {
            getAppActivity().handleDestroyedFragment(fm);
        }
        super.onDestroyView();
    }

    @Override
    public int defineLayout() {
        return R.layout.quiz__fragment;
    }
}
