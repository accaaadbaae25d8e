/*
 * Runs a small stage machine for creating a gesture pattern. Drawn patterns arrive through the
 * pattern listener, which moves the screen between stages. Every stage change goes through
 * updateStage, which sets the header, both buttons and the preview grid. The first valid pattern
 * is copied into mChosenPattern, and the continue button clears the board for a second draw. Only
 * a matching second draw enables the confirm button that saves the pattern, and retry discards the
 * first pattern so drawing starts over.
 */
package com.renvovik.oppein.ui.approval;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvovik.oppein.OppeInApp;
import com.renvovik.oppein.R;
import com.renvovik.oppein.imchathx.HxBaseActivity;
import com.renvovik.oppein.utils.LockPatternUtils;
import com.renvovik.oppein.widget.LockPatternView;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置手势密码: the user draws a pattern, continues, draws it again to confirm, and the
 * confirmed pattern is saved for the login name. With "isEdit" the screen replaces the pattern
 * the unlock screen has just checked.
 */
public class PasswordCreateGestureActivity extends HxBaseActivity implements View.OnClickListener {

	/** A pattern must join at least this many points. */
	private static final int MIN_CELLS = 4;

	/**
	 * The ids are listed in row-major order of the 3x3 grid, so the cell at row r and column c
	 * maps to index r*3+c.
	 */
	private static final int[] PREVIEW_IDS = { R.id.gesturepwd_setting_preview_0,
			R.id.gesturepwd_setting_preview_1, R.id.gesturepwd_setting_preview_2,
			R.id.gesturepwd_setting_preview_3, R.id.gesturepwd_setting_preview_4,
			R.id.gesturepwd_setting_preview_5, R.id.gesturepwd_setting_preview_6,
			R.id.gesturepwd_setting_preview_7, R.id.gesturepwd_setting_preview_8 };

	/**
	 * Each stage names its header text and whether the retry and the continue/confirm buttons
	 * are enabled.
	 */
	private enum Stage {
		Introduction(R.string.lockpattern_recording_intro_header, false, false),
		ChoiceTooShort(R.string.lockpattern_recording_incorrect_too_short, false, false),
		/**
		 * FirstChoiceValid is the only stage in which the right button continues to confirmation.
		 * In ChoiceConfirmed the same button saves.
		 */
		FirstChoiceValid(R.string.lockpattern_pattern_entered_header, true, true),
		NeedToConfirm(R.string.lockpattern_need_to_confirm, true, false),
		ConfirmWrong(R.string.lockpattern_need_to_unlock_wrong, true, false),
		ChoiceConfirmed(R.string.lockpattern_pattern_confirmed_header, true, true);

		final int headerMessage;
		final boolean retryEnabled;
		final boolean rightEnabled;

		Stage(int headerMessage, boolean retryEnabled, boolean rightEnabled) {
			this.headerMessage = headerMessage;
			this.retryEnabled = retryEnabled;
			this.rightEnabled = rightEnabled;
		}
	}

	private LockPatternView mLockPatternView;
	private TextView mHeaderText;
	private Button reset_btn, right_btn;
	/**
	 * There is one slot per PREVIEW_IDS entry, filled in onCreate.
	 */
	private ImageView[] mPreviewViews = new ImageView[9];
	private Stage mUiStage = Stage.Introduction;
	/**
	 * Stays null until a first pattern of at least MIN_CELLS points is drawn, and reset sets it
	 * back to null.
	 */
	private List<LockPatternView.Cell> mChosenPattern;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gesturepassword_create);
		TextView gesture_title = (TextView) findViewById(R.id.gesture_title);
		// Only the title differs here; saving works the same way in both cases.
		if (getIntent().getBooleanExtra("isEdit", false)) {
			gesture_title.setText("修改手势密码");
		} else {
			gesture_title.setText("设置手势密码");
		}
		mHeaderText = (TextView) findViewById(R.id.gesturepwd_create_text);
		mLockPatternView = (LockPatternView) findViewById(R.id.gesturepwd_create_lockview);
		mLockPatternView.setOnPatternListener(mChooseNewLockPatternListener);
		mLockPatternView.setTactileFeedbackEnabled(true);
		reset_btn = (Button) findViewById(R.id.reset_btn);
		right_btn = (Button) findViewById(R.id.right_btn);
		reset_btn.setOnClickListener(this);
		right_btn.setOnClickListener(this);
		for (int i = 0; i < PREVIEW_IDS.length; i++) {
			mPreviewViews[i] = (ImageView) findViewById(PREVIEW_IDS[i]);
		}
		updateStage(Stage.Introduction);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reset_btn:
			// Clearing the field before updateStage also blanks the preview grid, since
			// updatePreview reads it.
			mChosenPattern = null;
			mLockPatternView.clearPattern();
			updateStage(Stage.Introduction);
			break;
		case R.id.right_btn:
			if (mUiStage == Stage.FirstChoiceValid) {
				// Clears the first drawing so the user redraws on an empty grid. mChosenPattern is
				// kept so the next draw can be compared with it.
				mLockPatternView.clearPattern();
				updateStage(Stage.NeedToConfirm);
			} else if (mUiStage == Stage.ChoiceConfirmed) {
				saveChosenPatternAndFinish();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The pattern is kept for the login name; the helper is created first if no screen has made
	 * one yet.
	 */
	private void saveChosenPatternAndFinish() {
		if (OppeInApp.getmLockPatternUtils() == null) {
			OppeInApp.setmLockPatternUtils(new LockPatternUtils(this, OppeInApp.getLoginName()));
		}
		OppeInApp.getmLockPatternUtils().saveLockPattern(mChosenPattern);
		Toast.makeText(this, "手势密码设置成功", Toast.LENGTH_SHORT).show();
		finish();
	}

	private void updateStage(Stage stage) {
		mUiStage = stage;
		mHeaderText.setText(stage.headerMessage);
		// Only the two error stages show red text and switch the view into the wrong display mode.
		boolean wrong = stage == Stage.ChoiceTooShort || stage == Stage.ConfirmWrong;
		mHeaderText.setTextColor(wrong ? Color.RED : Color.WHITE);
		reset_btn.setEnabled(stage.retryEnabled);
		right_btn.setEnabled(stage.rightEnabled);
		if (stage == Stage.ChoiceConfirmed) {
			right_btn.setText(R.string.lockpattern_confirm_button_text);
		} else {
			right_btn.setText(R.string.lockpattern_continue_button_text);
		}
		if (wrong) {
			mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
			// A rejected pattern stays on screen for 2000 ms and is then cleared. Starting a new
			// stroke or clearing the view cancels this pending clear in the listener.
			mLockPatternView.postDelayed(mClearPatternRunnable, 2000);
		}
		updatePreview();
	}

	/** The small grid shows the first pattern once it has been drawn. */
	private void updatePreview() {
		for (int i = 0; i < mPreviewViews.length; i++) {
			mPreviewViews[i].setImageResource(R.drawable.gesture_create_grid_bg);
		}
		if (mChosenPattern != null) {
			for (LockPatternView.Cell cell : mChosenPattern) {
				// For example, a cell at row 2, column 1 lights preview 7.
				mPreviewViews[cell.getRow() * 3 + cell.getColumn()]
						.setImageResource(R.drawable.gesture_create_grid_selected);
			}
		}
	}

	private Runnable mClearPatternRunnable = new Runnable() {
		public void run() {
			mLockPatternView.clearPattern();
		}
	};

	protected LockPatternView.OnPatternListener mChooseNewLockPatternListener = new LockPatternView.OnPatternListener() {
		public void onPatternStart() {
			// Cancelling the delayed clear keeps the pattern now being drawn from being wiped
			// partway through.
			mLockPatternView.removeCallbacks(mClearPatternRunnable);
			mHeaderText.setText(R.string.lockpattern_recording_inprogress);
			mHeaderText.setTextColor(Color.WHITE);
		}

		public void onPatternCleared() {
			mLockPatternView.removeCallbacks(mClearPatternRunnable);
		}

		public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
		}

		public void onPatternDetected(List<LockPatternView.Cell> pattern) {
			if (pattern == null)
				return;
			// In the confirming stages there is no length check: every drawing is compared with
			// mChosenPattern, which is set because these stages are reached only after
			// FirstChoiceValid. List.equals compares elements one by one in order, so the same
			// cells must be joined in the same sequence. Drawing a match again while already
			// confirmed keeps ChoiceConfirmed.
			if (mUiStage == Stage.NeedToConfirm || mUiStage == Stage.ConfirmWrong
					|| mUiStage == Stage.ChoiceConfirmed) {
				if (mChosenPattern.equals(pattern)) {
					updateStage(Stage.ChoiceConfirmed);
				} else {
					updateStage(Stage.ConfirmWrong);
				}
			} else if (pattern.size() < MIN_CELLS) {
				// For example, a 3-point pattern gives ChoiceTooShort, while 4 or more points are
				// accepted.
				updateStage(Stage.ChoiceTooShort);
			} else {
				// The list is copied so that later changes to the list the view passed in cannot
				// alter the chosen pattern.
				mChosenPattern = new ArrayList<LockPatternView.Cell>(pattern);
				updateStage(Stage.FirstChoiceValid);
			}
		}
	};
}
