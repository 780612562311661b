package com.lanvirel.jumpskunk;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.lanvirel.jumpskunk.views.TextViewOL;

/**
 * screen explaining how to play, with links to the training levels
 */
public class HowToPlayFragment extends Fragment {

	//**************************************************************************
	//            S T A N D A R D    C L A S S    M E M B E R S
	//**************************************************************************
	private static boolean  fadeIn;
	/**
	 * The view fields below belong to each instance and are set on every view creation; fadeIn is
	 * static and carries over to later instances.
	 */
	private View 	rootView;
	private Animation   fadeAnimation;

	private TextViewOL nextText, skipText, titleText;
	private TextViewOL train1Text, train2Text, train3Text, train4Text, train5Text;
	private ConstraintLayout layout;

	private GameSettings state;
	private JumpSkunk game;

	private ImageView[] checkIcons  = new ImageView[5];
	private ImageView[] imageViews = new ImageView[5];
	private ScrollView	scrollView;
	private static int			checkIndex;

	//**************************************************************************
	//                 C L A S S    C O N S T R U C T O R
	//**************************************************************************
	public HowToPlayFragment() { }


	//**************************************************************************
	//        C L A S S    E X T E R N A L   C A L L B A C K    M E T H O D S
	//**************************************************************************
	@Override
	public void onPause() {
		super.onPause();
	}


	@Override
	public void onResume() {
		super.onResume();

		// A fade-in runs for 1300 ms only when the arguments asked for it; otherwise autoSave is
		// switched off.
		if (fadeIn) {
			// animate the view
			fadeAnimation = AnimationUtils.loadAnimation(game, android.R.anim.fade_in);
			fadeAnimation.setDuration(1300);
			layout.startAnimation(fadeAnimation);
		} else state.autoSave = false;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		game = (JumpSkunk)getActivity();
		state = game.skunkView.state.settings;
		rootView = inflater.inflate(R.layout.frag_how_to_play, container, false);
		layout = (ConstraintLayout) rootView.findViewById(R.id.howToCL);

		//**************************************
		//    T E X T   V I E W S
		//**************************************
		nextText = (TextViewOL) rootView.findViewById(R.id.init_req_nextTV);
		skipText = (TextViewOL) rootView.findViewById(R.id.howSkipTV);
		titleText = (TextViewOL) rootView.findViewById(R.id.init_req_titleTV);

		train1Text = (TextViewOL) rootView.findViewById(R.id.howTrain1TV);
		train2Text = (TextViewOL) rootView.findViewById(R.id.howTrain2TV);
		train3Text = (TextViewOL) rootView.findViewById(R.id.howTrain3TV);
		train4Text = (TextViewOL) rootView.findViewById(R.id.howTrain4TV);
		train5Text = (TextViewOL) rootView.findViewById(R.id.howTrain5TV);

		scrollView = (ScrollView) rootView.findViewById(R.id.howToSV);

		checkIcons[0] = (ImageView) rootView.findViewById(R.id.howCheck1);
		checkIcons[1] =  (ImageView) rootView.findViewById(R.id.howCheck2);
		checkIcons[2] =  (ImageView) rootView.findViewById(R.id.howCheck3);
		checkIcons[3] =  (ImageView) rootView.findViewById(R.id.howCheck4);
		checkIcons[4] =  (ImageView) rootView.findViewById(R.id.howCheck5);


		imageViews[0] = rootView.findViewById(R.id.imageView1);
		imageViews[0].setClipToOutline(true);

		imageViews[1] = rootView.findViewById(R.id.imageView2);
		imageViews[1].setClipToOutline(true);

		imageViews[2] = rootView.findViewById(R.id.imageView3);
		imageViews[2].setClipToOutline(true);

		imageViews[3] = rootView.findViewById(R.id.imageView4);
		imageViews[3].setClipToOutline(true);

		imageViews[4] = rootView.findViewById(R.id.imageView5);
		imageViews[4].setClipToOutline(true);

		// pick up the passed parameters
		Bundle args = getArguments();
		// Without arguments, fadeIn keeps the value from an earlier instance.
		if (args!=null) {
			fadeIn = args.getBoolean("fadeIn");
		}

		// hide the skip/back button as appropriate
		if (state.showTutorial) {
			// INVISIBLE keeps next's layout space, while GONE removes skip from the layout.
			skipText.setVisibility(View.VISIBLE);
			nextText.setVisibility(View.INVISIBLE);
		} else {
			skipText.setVisibility(View.GONE);
			nextText.setVisibility(View.VISIBLE);
		}

		// restore the last scroll position
		scrollView.post(() -> restoreScroll());

		// unlockedLevels needs at least five entries. A locked training level hides its check
		// icon.
		for (checkIndex = 0; checkIndex < 5; checkIndex++) {
			if (state.unlockedLevels[checkIndex] == false) {
				checkIcons[checkIndex].setVisibility(View.GONE);
			}
		}

		//**************************************
		//  C L I C K   L I S T E N E R S
		//**************************************
		nextText.setOnClickListener(this::onBackClicked);
		skipText.setOnClickListener(this::onSkipClicked);

		train1Text.setOnClickListener(this::onTrain1Clicked);
		train2Text.setOnClickListener(this::onTrain2Clicked);
		train3Text.setOnClickListener(this::onTrain3Clicked);
		train4Text.setOnClickListener(this::onTrain4Clicked);
		train5Text.setOnClickListener(this::onTrain5Clicked);
		return rootView;
	}


	//***************************************************************************************
	//         I M P L E M E N T A T I O N    C L A S S      S P E C I F I C     M E T H O D S
	//***************************************************************************************

		private void	restoreScroll() {
			// This reads the same static menuIndex that the training click handlers write, so the
			// list reopens where it was left.
			scrollView.scrollTo(0, GameSettings.menuIndex);
		}


		// back button
		private void onBackClicked(View view) {
			game.sendScreenEvent(GameEnums.ActionType.HOW_BACK);
		}


		private void onSkipClicked(View view) {
			game.sendScreenEvent(GameEnums.ActionType.HOW_SKIP);

		}

		private void onTrain1Clicked(View view) {
			game.sendScreenEvent(GameEnums.ActionType.HOW_TRAIN_1);
			// The scroll offset is saved before leaving for training so that restoreScroll can
			// return to it.
			game.skunkView.state.settings.menuIndex = scrollView.getScrollY();
			layout.clearAnimation();
		}

		private void onTrain2Clicked(View view) {
			game.sendScreenEvent(GameEnums.ActionType.HOW_TRAIN_2);
			game.skunkView.state.settings.menuIndex = scrollView.getScrollY();
			layout.clearAnimation();
		}

		private void onTrain3Clicked(View view) {
			game.sendScreenEvent(GameEnums.ActionType.HOW_TRAIN_3);
			game.skunkView.state.settings.menuIndex = scrollView.getScrollY();
			layout.clearAnimation();
		}

		private void onTrain4Clicked(View view) {
			game.sendScreenEvent(GameEnums.ActionType.HOW_TRAIN_4);
			game.skunkView.state.settings.menuIndex = scrollView.getScrollY();
			layout.clearAnimation();
		}

		private void onTrain5Clicked(View view) {
			game.sendScreenEvent(GameEnums.ActionType.HOW_TRAIN_5);
			game.skunkView.state.settings.menuIndex = scrollView.getScrollY();
			layout.clearAnimation();
		}
}
