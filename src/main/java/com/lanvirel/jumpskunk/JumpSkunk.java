package com.lanvirel.jumpskunk;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.tasks.Task;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public final class JumpSkunk extends androidx.appcompat.app.AppCompatActivity {
	static boolean showFirstTransaction = true;
	static int versionCode;
	static String versionName;
	static boolean debugBuild = false;
	static PlayFragment playFragment;
	static MainMenuFragment mainMenuFragment = new MainMenuFragment();
	static VersusFragment vsMenuFragment;
	static LoadFragment loadFragment;
	static OptionsFragment optionsFragment;
	static OptionsGcFragment customOptionsFragment;
	static QuietHoursFragment quietHoursFragment;
	static FinishFragment finishFragment;
	static EmptyFragment appSettings;
	static HighScoresFragment reviewFragment;
	static OnlineScoresFragment scoresFragment;
	private static androidx.fragment.app.FragmentManager fragmentManager;
	public static SkunkRenderer gameState;
	private static String trackName;
	private static String seedValue;
	private static String senderName;
	ChallengeStatsFragment challengeFragment;
	private androidx.fragment.app.FragmentTransaction fragmentTransaction;
	androidx.fragment.app.FragmentManager supportFragmentManager;
	androidx.fragment.app.FragmentManager secondFragmentManager;
	androidx.fragment.app.FragmentTransaction currentTransaction;
	ConnectivityReceiver connectivityReceiver;
	static Window window;
	private View decorView;
	SkunkView skunkView;
	DisplayMetrics displayMetrics;
	int widthPixels;
	int heightPixels;
	int orientation;
	int optionOne;
	int optionTwo;
	int optionThree;
	short shortOptionOne;
	short shortOptionTwo;
	private float floatOption;
	float widthInches;
	float heightInches;
	float density;
	public static JumpSkunk instance;
	String trackId;
	static Class fragmentClass;
	static StringBuilder visBuffer = new StringBuilder();
	boolean squareLayout;
	int noteId;
	boolean reviewPending = false;
	boolean hideTitle = false;
	boolean resetPending = false;
	private int pendingCode = 0;
	Fragment currentFragment = null;
	Fragment previousFragment = null;
	boolean pendingFlag = false;
	public ScoreViewModel highScoresViewModelA;
	public ScoreViewModel highScoresViewModelB;
	public ScoreViewModel highScoresViewModelC;

	private void onHighScoresC(List<RunRecord> runRecords) {
		Log.e("|JumpSkunk| ", "onChanged() C");
		updateUIWithHighScores2(runRecords);
	}

	private void onHighScoresB(List<RunRecord> runRecords) {
		Log.e("|JumpSkunk| ", "onChanged() B");
		updateUIWithHighScores2(runRecords);
	}

	private void onHighScoresA(List<RunRecord> runRecords) {
		Log.e("|JumpSkunk| ", "onChanged() A");
		updateUIWithHighScores2(runRecords);
	}

	/**
	 * All three score lists end here, and their records are only logged.
	 */
	private void updateUIWithHighScores2(List<RunRecord> runRecords) {
		Log.e("|JumpSkunk| ", "updateUIWithHighScores()-------------------");
		for (RunRecord runRecord : runRecords) {
			Log.e("|JumpSkunk| ", "updateUIWithHighScores() print:" + runRecord.describe());
		}
	}

	/**
	 * These are the fallback values whenever vis.txt is missing, unreadable or has the wrong field
	 * count. An orientation of 0 makes onCreate request landscape. trackId and the two short
	 * options are left untouched.
	 */
	private final void resetVisDefaults() {
		optionOne = 8;
		optionTwo = 8;
		optionThree = 8;
		orientation = 0;
		floatOption = 0.0f;
		resetPending = false;
		squareLayout = false;
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	final void requestNotificationPermission() {
		requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 0);
	}

	final int checkNotificationPermission() {
		return androidx.core.content.ContextCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS");
	}

	final void showReviewFragment(boolean first) {
		showFirstTransaction = false;
		this.currentTransaction = this.supportFragmentManager.beginTransaction();
		if (first) {
			this.currentTransaction.setTransition(4099);
		}
		this.currentTransaction.remove(reviewFragment);
		this.currentTransaction.commitAllowingStateLoss();
	}

	final void showFragment(boolean visible) {
		androidx.fragment.app.FragmentTransaction transaction;
		if (visible) {
			transaction = getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, currentFragment);
		} else {
			transaction = getSupportFragmentManager().beginTransaction();
			transaction.remove(currentFragment);
			transaction.setReorderingAllowed(true);
		}

		transaction.commit();
	}

	/**
	 * showFirstTransaction picks the path. When it is true, two transactions run against the
	 * fragment. When it is false, a single one places it in fragment_container_scores. The flag is
	 * always true on return, and only showScoresFragment or showReviewFragment clear it.
	 */
	final void showScores(Bundle bundle) {
		if (showFirstTransaction) {
			if (scoresFragment == null) {
				scoresFragment = new OnlineScoresFragment();
			}
			this.currentTransaction = this.supportFragmentManager.beginTransaction();
			this.currentTransaction.detach(scoresFragment);
			this.currentTransaction.commit();
			scoresFragment.setArguments(bundle);
			this.currentTransaction = this.supportFragmentManager.beginTransaction();
			this.currentTransaction.attach(scoresFragment);
		} else {
			if (scoresFragment == null) {
				scoresFragment = new OnlineScoresFragment();
			}
			this.currentTransaction = this.supportFragmentManager.beginTransaction();
			scoresFragment.setArguments(bundle);
			this.currentTransaction.replace(R.id.fragment_container_scores, scoresFragment);
		}

		this.currentTransaction.commitAllowingStateLoss();
		showFirstTransaction = true;
	}

	/**
	 * This follows the same flag rule as showScores, but it runs on secondFragmentManager.
	 */
	final void showReview(Bundle bundle) {
		if (showFirstTransaction) {
			this.currentTransaction = this.secondFragmentManager.beginTransaction();
			this.currentTransaction.detach(reviewFragment);
			this.currentTransaction.commit();
			reviewFragment.setArguments(bundle);
			this.currentTransaction = this.secondFragmentManager.beginTransaction();
			this.currentTransaction.attach(reviewFragment);
			this.currentTransaction.setTransition(4099);
		} else {
			this.currentTransaction = this.secondFragmentManager.beginTransaction();
			reviewFragment.setArguments(bundle);
			this.currentTransaction.setTransition(4099);
			this.currentTransaction.replace(R.id.fragment_container_scores, reviewFragment);
		}
		this.currentTransaction.commit();
		showFirstTransaction = true;
	}

	final void showScoresFragment(boolean action) {
		showFirstTransaction = false;
		this.currentTransaction = this.supportFragmentManager.beginTransaction();
		if (action) {
			this.currentTransaction.setTransition(4099);
		}
		this.currentTransaction.remove(scoresFragment);
		this.currentTransaction.commitAllowingStateLoss();
	}

	// hides the current fragment, then adds it again with button and list animations turned off
	final void refreshCurrentFragment(Bundle bundle) {
		Fragment fragment = this.currentFragment;
		this.fragmentTransaction = fragmentManager.beginTransaction();
		this.fragmentTransaction.remove(this.currentFragment);
		this.fragmentTransaction.commit();
		this.fragmentTransaction = fragmentManager.beginTransaction();
		bundle.putBoolean("animButtons", false);
		bundle.putBoolean("animList", false);
		fragment.setArguments(bundle);
		this.fragmentTransaction.setReorderingAllowed(true);
		this.fragmentTransaction.add(R.id.fragment_container, fragment);
		this.fragmentTransaction.commit();
	}

	/**
	 * Only MAINMENU and OPTIONS reuse a cached instance, which onAttachFragment refreshes whenever one attaches.
	 * Every other case builds a new fragment. An action type with no case keeps the
	 * currentFragment from the previous call.
	 */
	final void navigateTo(GameEnums.ActionType actionType, boolean removeCurrent, Bundle viewOut) {
		switch (actionType) {
			case MAINMENU:
				currentFragment = mainMenuFragment;
				if (currentFragment == null) {
					currentFragment = new MainMenuFragment();
					break;
				}
				break;
			case OPTIONS:
				currentFragment = optionsFragment;
				if (currentFragment == null) {
					currentFragment = new OptionsFragment();
				}
				break;
			case LOADFRAGMENT:
				currentFragment = new LoadFragment();
				break;
			case FINISH:
				currentFragment = new FinishFragment();
				break;
			case MM_VS:
				currentFragment = new VersusFragment();
				break;
			case CHAL_CHAL:
				currentFragment = new ChallengeStatsFragment();
				break;
			case CHAL_LIST:
				currentFragment = new ChallengeListFragment();
				break;
			case PAUSE_MM:
				currentFragment = new PauseFragment();
				break;
			case PLAY:
				currentFragment = new PlayFragment();
				break;
			case SEND_CHAL:
				currentFragment = new SendChallengeFragment();
				break;
			case MULT_FRIEND:
				currentFragment = new FriendFragment();
				break;
			case FCR:
				currentFragment = new ChallengeResultFragment();
				break;
			case OPTG_CUSTOM:
				currentFragment = new OptionsGcFragment();
				break;
			case OPT_PREMIUM:
				currentFragment = new PurchaseFragment();
				break;
			case OPT_SOUND:
				currentFragment = new OptionsSoundFragment();
				break;
			case OPT_VIB:
				currentFragment = new VibrationOptionsFragment();
				break;
			case DAY_SUBMIT:
				currentFragment = new PickDayFragment();
				break;
			case MM_HOW_TO_PLAY:
				currentFragment = new HowToPlayFragment();
				break;
			case OPT_SERVER_BUTTON:
				currentFragment = new ServerOptionsFragment();
				break;
			case MM_HELP:
				currentFragment = new HelpFragment();
				break;
			case OPTG_PORT_SETTINGS:
				currentFragment = new OptionsPortFragment();
				break;
			case MULT_HELP:
				currentFragment = new TrophyRenderer.VsHelpFragment();
				break;
			case MULT_QUIET_HOURS:
				currentFragment = new QuietHoursFragment();
				break;
			case MULT_PLAY3:
				currentFragment = new SendChallengeFragment2();
				break;
			case MULT_PLAY3_RES:
				currentFragment = new ResultFragment();
				break;
			case INIT_NEXT:
				currentFragment = new InitRequirementsFragment();
				break;
			case OPT_GRAPHICS:
				currentFragment = new OrientationOptionsFragment();
				break;
			case HOW_FAIL:
				currentFragment = new HowFailFragment();
				break;
			case HOW_TRAIN_1:
				currentFragment = new TrainingSuccessFragment();
				break;
			case REVIEW:
				currentFragment = new ReviewFragment();
				break;
		}
		fragmentManager = getSupportFragmentManager();
		if (fragmentManager != null && currentFragment != null) {
			androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
			if (!currentFragment.isAdded()) {
				currentFragment.setArguments(viewOut);
				transaction.setCustomAnimations(0, R.anim.no_anim);
				// The class name serves as both the tag and the back-stack name, so every instance
				// of one fragment class shares the same tag.
				// Without removeCurrent the shown fragment stays under the new one.
				if (removeCurrent) {
					transaction.replace(R.id.fragment_container, currentFragment, currentFragment.getClass().getName());
				} else {
					transaction.add(R.id.fragment_container, currentFragment, currentFragment.getClass().getName());
				}
				transaction.addToBackStack(currentFragment.getClass().getName());
				transaction.commitAllowingStateLoss();
			}
		}
	}

	/**
	 * The client is static and built only once, so later calls do nothing. The flow launches only
	 * after the info task succeeds, which guarantees reviewInfo is set before launchReviewFlow
	 * uses it.
	 */
	final void startBilling()	{
		if (billingClient == null)	{
			billingClient = com.google.android.play.core.review.ReviewManagerFactory.create(this);
			Task<com.google.android.play.core.review.ReviewInfo> reviewFlow = billingClient.requestReviewFlow();
			reviewFlow.addOnCompleteListener( (task) -> onReviewInfoReady(task));
		}
	}


	static com.google.android.play.core.review.ReviewManager billingClient = null;
	static com.google.android.play.core.review.ReviewInfo reviewInfo = null;

	private void onReviewInfoReady(Task<com.google.android.play.core.review.ReviewInfo> task)	{
		if (task.isSuccessful()) {
			// We can get the ReviewInfo object
			reviewInfo = task.getResult();
			launchReviewFlow();
		}
	}

	final void launchReviewFlow()	{
		Task<Void> flow = billingClient.launchReviewFlow(this, reviewInfo);
		flow.addOnCompleteListener( (task) -> onReviewFlowComplete(task));
	}

	/**
	 * gameState moves to REVIEW_BACK_FROM whether or not the flow succeeded. Only a successful
	 * flow marks the tutorial done, zeroes lastScore and saves the options file.
	 */
	private static void onReviewFlowComplete(Task<?> data)	{
		if (data.isSuccessful()) {
			GameSettings.tutorialDone = true;
			GameSettings.lastScore = 0;
			gameState.settings.saveOptionsFile();
		}
		GameSettings.gameState = GameEnums.ScreenState.REVIEW_BACK_FROM;
	}

	@Override
	public final void onBackPressed() {

		switch (this.skunkView.state.settings.gameState) {
			case FINISH:
				this.skunkView.state.inputPending = true;
				this.skunkView.state.pendingScreen = GameEnums.ActionType.FIN_MM;
				break;
			case PAUSE:
				this.skunkView.state.inputPending = true;
				this.skunkView.state.pendingScreen = GameEnums.ActionType.PAUSE_MM;
				break;
			case FRIEND:
				this.skunkView.state.inputPending = true;
				this.skunkView.state.pendingScreen = GameEnums.ActionType.FR_BACK;
				break;
			case PLAY:
				this.skunkView.state.inputPending = true;
				this.skunkView.state.pendingScreen = GameEnums.ActionType.PLAY_PAUSE;
				break;
			case MAINMENU:
				this.skunkView.state.inputPending = true;
				this.skunkView.state.pendingScreen = GameEnums.ActionType.MM_QUIT;
				break;
			case LOAD:
				this.skunkView.state.inputPending = true;
				this.skunkView.state.pendingScreen = GameEnums.ActionType.LOAD_BACK;
				break;
			case CHAL_RES:
				this.skunkView.state.inputPending = true;
				this.skunkView.state.pendingScreen = GameEnums.ActionType.CR_CONTINUE;
				break;
			case CHAL_LIST:
				this.skunkView.state.inputPending = true;
				this.skunkView.state.pendingScreen = GameEnums.ActionType.CHAL_L_BACK;
				break;
			case SKUNK:
				this.skunkView.state.inputPending = true;
				this.skunkView.state.pendingScreen = GameEnums.ActionType.MULT_SKUNK_BACK;
				break;
			case USERMENU:
				this.skunkView.state.inputPending = true;
				this.skunkView.state.pendingScreen = GameEnums.ActionType.USER_BACK;
				break;
			case OPTIONS:
				this.skunkView.state.inputPending = true;
				this.skunkView.state.pendingScreen = GameEnums.ActionType.OPT_BACK;
				break;
			case INVITE:
				this.skunkView.state.inputPending = true;
				this.skunkView.state.pendingScreen = GameEnums.ActionType.INV_CANCEL;
				break;
			case OPTIONS_S:
				this.skunkView.state.inputPending = true;
				this.skunkView.state.pendingScreen = GameEnums.ActionType.OPTS_BACK;
				break;
			case SEND_CHAL:
				this.skunkView.state.inputPending = true;
				this.skunkView.state.pendingScreen = GameEnums.ActionType.SC_BACK;
				break;
			case OPTIONS_V:
				this.skunkView.state.inputPending = true;
				this.skunkView.state.pendingScreen = GameEnums.ActionType.OPTV_BACK;
				break;
			case OPTIONS_G:
				this.skunkView.state.inputPending = true;
				this.skunkView.state.pendingScreen = GameEnums.ActionType.OPTG_BACK;
				break;
			case DAY_PICKER:
				this.skunkView.state.inputPending = true;
				this.skunkView.state.pendingScreen = GameEnums.ActionType.DAY_BACK;
				break;
			case MM_HELP:
				this.skunkView.state.inputPending = true;
				this.skunkView.state.pendingScreen = GameEnums.ActionType.MM_HELP_BACK;
				break;
			case OPTIONS_GC:
				this.skunkView.state.inputPending = true;
				this.skunkView.state.pendingScreen = GameEnums.ActionType.OPTGC_BACK;
				break;
			case PLAY3:
				this.skunkView.state.inputPending = true;
				this.skunkView.state.pendingScreen = GameEnums.ActionType.MULTP3_BACK;
				break;
			case MULT:
				this.skunkView.state.inputPending = true;
				this.skunkView.state.pendingScreen = GameEnums.ActionType.MULT_BACK;
				break;
			case PURCHASE:
				this.skunkView.state.inputPending = true;
				this.skunkView.state.pendingScreen = GameEnums.ActionType.PURCHASE_BACK;
				break;
			case HOW_TO_PLAY:
				this.skunkView.state.inputPending = true;
				this.skunkView.state.pendingScreen = GameEnums.ActionType.HOW_BACK;
				break;
			case Q_HOURS:
				this.skunkView.state.inputPending = true;
				this.skunkView.state.pendingScreen = GameEnums.ActionType.MULT_BACK;
				break;
			case OPTIONS_PORT:
				this.skunkView.state.inputPending = true;
				this.skunkView.state.pendingScreen = GameEnums.ActionType.OPT_BACK;
				break;
			case REVIEW:
				this.skunkView.state.inputPending = true;
				this.skunkView.state.pendingScreen = GameEnums.ActionType.REVIEW_LATER;
				break;
			case OPTIONS_SERVER:
				this.skunkView.state.inputPending = true;
				this.skunkView.state.pendingScreen = GameEnums.ActionType.OPT_SERVER_BACK;
				break;
			case HOW_FAIL:
				this.skunkView.state.inputPending = true;
				this.skunkView.state.pendingScreen = GameEnums.ActionType.HOW_BACK;
				break;
			case CHAL:
				this.skunkView.state.inputPending = true;
				this.skunkView.state.pendingScreen = GameEnums.ActionType.SHOW_CHAL_BACK;
				break;
			case PLAY3_RES:
				this.skunkView.state.inputPending = true;
				this.skunkView.state.pendingScreen = GameEnums.ActionType.FIN_MM;
				break;
			case MULT_HELP:
				this.skunkView.state.inputPending = true;
				this.skunkView.state.pendingScreen = GameEnums.ActionType.MULT_BACK;
				break;
			default:
				// A screen without a back event queues nothing, so the last event does not fire
				// again.
				return;
		}
		// Set again after pendingScreen, so the renderer never takes the flag with the event
		// the back key replaced.
		this.skunkView.state.inputPending = true;
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);

		fragmentClass = fragment.getClass();

		if (fragmentClass == MainMenuFragment.class) {
			mainMenuFragment = (MainMenuFragment) fragment;
			return;
		}

		if (fragmentClass == LoadFragment.class) {
			loadFragment = (LoadFragment) fragment;
			return;
		}

		if (fragmentClass == OptionsFragment.class) {
			optionsFragment = (OptionsFragment) fragment;
			return;
		}
		if (fragmentClass == FinishFragment.class) {
			finishFragment = (FinishFragment) fragment;
			return;
		}
		if (fragmentClass == ChallengeStatsFragment.class) {
			challengeFragment = (ChallengeStatsFragment) fragment;
			return;
		}
		if (fragmentClass == PlayFragment.class) {
			playFragment = (PlayFragment) fragment;
			return;
		}
		if (fragmentClass == VersusFragment.class) {
			vsMenuFragment = (VersusFragment) fragment;
			return;
		}
		if (fragmentClass == OptionsGcFragment.class) {
			customOptionsFragment = (OptionsGcFragment) fragment;
			return;
		}
		if (fragmentClass == QuietHoursFragment.class) {
			quietHoursFragment = (QuietHoursFragment) fragment;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent e) {
		super.dispatchTouchEvent(e);

		// Only ACTION_DOWN is handled, so only the first contact point of a touch is
		// stored. The method returns false whatever the views did with the event.
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			this.skunkView.state.settings.tiltAngle = e.getX();
			this.skunkView.state.settings.scrollOffset = e.getY();
			this.skunkView.state.settings.hasMusic = true;
		}
		return false;
	}

	/**
	 * 1024 is WindowManager.LayoutParams.FLAG_FULLSCREEN. The flag is cleared only when fullScreen
	 * is false and visMode is not 0. visMode copies the orientation in onCreate, so with
	 * orientation 0 the flag is always added. Window flags are changed on the UI thread.
	 */
	final void setFullScreen(boolean fullScreen) {
		Runnable runnable;
		if (!fullScreen && GameSettings.visMode != 0) {
			runnable = () -> clearKeepScreenOn();
		}
		else {
			runnable = () -> addKeepScreenOn();
		}
		runOnUiThread(runnable);
	}

	private static void addKeepScreenOn() {
		window.addFlags(1024);
	}

	private static void clearKeepScreenOn() {
		window.clearFlags(1024);
	}

	@Override
	public Context getApplicationContext() {
		return super.getApplicationContext();
	}

	/**
	 * The default handler of uncaught exceptions that the start installs.
	 */
	private static Thread.UncaughtExceptionHandler crashReporter;

	/**
	 * A crash on any thread sends its stack trace as a crash report (AppState.sendCrashReport)
	 * and is then handed on to the handler that was there before. An activity made again keeps
	 * the reporter installed.
	 */
	private void installCrashReporter() {
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		if (crashReporter != null && previous == crashReporter) {
			return;
		}
		final Context context = getApplicationContext();
		crashReporter = (thread, e) -> {
			AppState.sendCrashReport(Log.getStackTraceString(e), context);
			if (previous != null) {
				previous.uncaughtException(thread, e);
			}
		};
		Thread.setDefaultUncaughtExceptionHandler(crashReporter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerConnectivityReceiver();
		instance = this;
		installCrashReporter();
		AppPaths.basePath = getFilesDir().toString();
		readVisFile();
		// With debugBuild false the name reads " Version 24121201 ". With debugBuild true it reads
		// " release 24121201 ".
		debugBuild = !Flags.trueValue;
		versionCode = 24121201;
		String str = " Version ";
		if (debugBuild) {
			str = " release ";
		}
		versionName = str + versionCode + " ";
		Display defaultDisplay = getWindowManager().getDefaultDisplay();

		// A stored 1 gives portrait; any other stored value gives landscape.
		if (this.orientation == 1) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		window = getWindow();
		// 128 is FLAG_KEEP_SCREEN_ON.
		window.addFlags(128);
		window.addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

		Window window2 = window;

		WindowManager.LayoutParams lp = window2.getAttributes();
		lp.rotationAnimation = WindowManager.LayoutParams.ROTATION_ANIMATION_ROTATE;
		window.setAttributes(lp);

		// Feature 1 is Window.FEATURE_NO_TITLE. It has to be requested before setContentView
		// below.
		requestWindowFeature(1);
		decorView = getWindow().getDecorView();
		int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		decorView.setSystemUiVisibility(uiOptions);

		this.displayMetrics = new DisplayMetrics();
		DisplayMetrics displayMetrics2 = this.displayMetrics;
		defaultDisplay.getMetrics(displayMetrics2);
		this.widthPixels = displayMetrics2.widthPixels;
		this.heightPixels = displayMetrics2.heightPixels;
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		float f2 = metrics.density;
		this.density = f2;
		// Dividing by density times 160 converts pixels to inches at the 160 dpi baseline. For
		// example, 1080 px at density 2.75 gives 1080 / 440, about 2.45 inches.
		this.widthInches = widthPixels / (f2 * 160.0f);
		this.heightInches = heightPixels / (f2 * 160.0f);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// The non-square layout is used whenever squareLayout is false. Otherwise orientation 0
		// picks the landscape square layout and any other value picks the portrait square layout.
		setContentView(!this.squareLayout ? R.layout.activity_jumpskunk : this.orientation == 0 ? R.layout.activity_jumpskunk_land_square : R.layout.activity_jumpskunk_square);

		Intent intent = getIntent();
		if (intent != null) {
			this.skunkView = this.findViewById(R.id.skunkViewID);
			this.skunkView.state = new SkunkRenderer(this, this.skunkView, this);
			this.skunkView.setJS(this);

			trackName = intent.getStringExtra("track");
			seedValue = intent.getStringExtra("seed");
			senderName = intent.getStringExtra("sName");

			// A missing "cat" extra gives -1, which matches neither branch, so no challenge or
			// stage parameters are set.
			int category = intent.getIntExtra("cat", -1);

			try {
				if (category == 10) {
					this.skunkView.state.setChallengeParams(intent.getStringExtra("sMail"),
						intent.getFloatExtra("d1", 0.0f),
						intent.getFloatExtra("d2", 0.0f),
						intent.getFloatExtra("d3", 0.0f),
						intent.getIntExtra("cancelID", 0),
						0, 0,
						intent.getStringExtra("seed"),
						intent.getStringExtra("sMode"),
						intent.getStringExtra("rMode"),
						intent.getStringExtra("rMail"),
						intent.getStringExtra("sName"),
						intent.getStringExtra("rName"),
						intent.getIntExtra("ver", 1), false);
				} else if (category == 1) {
					this.hideTitle = intent.getBooleanExtra("hideTitle", false);
					String recipientEmail = intent.getStringExtra("rMail");
					int cancelNotificationID = intent.getIntExtra("cancelID", 0);

					// A missing "cancelID" defaults to 0, so notification 0 is cancelled in that
					// case.
					NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					notificationManager.cancel(cancelNotificationID);

					float gc = intent.getFloatExtra("gc1", 0.0f);
					float gc2 = intent.getFloatExtra("gc2", 0.0f);
					float gc3 = intent.getFloatExtra("gc3", 0.0f);
					float sc1 = intent.getFloatExtra("sc1", 0.0f);
					float sc2 = intent.getFloatExtra("sc2", 0.0f);
					float sc3 = intent.getFloatExtra("sc3", 0.0f);
					float sc4 = intent.getFloatExtra("sc4", 0.0f);
					float sc5 = intent.getFloatExtra("sc5", 0.0f);
					float sc6 = intent.getFloatExtra("sc6", 0.0f);

					this.skunkView.state.setStageParams(
						senderName,
						trackName,
						intent.getFloatExtra("dist", 0.0f),
						intent.getIntExtra("att", 0),
						intent.getLongExtra("seed", 0L),
						cancelNotificationID,
						recipientEmail,
						intent.getStringExtra("sMail"),
						gc, gc2, gc3,
						sc1, sc2, sc3,
						sc4, sc5, sc6,
						cancelNotificationID);
				}
			} catch (FileNotFoundException e2) {
				e2.printStackTrace();
			}
		}

		// This assigns the static gameState and the view's renderer the same SkunkRenderer, so
		// later code may reach it through either gameState or skunkView.state.
		this.skunkView.setRenderer(gameState = this.skunkView.state);

		GameSettings.visMode = this.orientation;
		// The refresh rate is truncated to an int, so 59.94 Hz gives a target of 59.
		GameSettings.setFrameRate((int) defaultDisplay.getRefreshRate());

		gameState.cameraState.hasBattery = false;

		appSettings = new EmptyFragment();
		scoresFragment = new OnlineScoresFragment();
		// The fragment manager and the fragment must both be set before showScoresFragment and
		// showReviewFragment run, since those methods use them without a null check.
		supportFragmentManager = getSupportFragmentManager();
		showScoresFragment(false);
		reviewFragment = new HighScoresFragment();
		secondFragmentManager = getSupportFragmentManager();
		showReviewFragment(false);
		PlayLoginFragment.registerLauncher(this);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
		{
			setTranslucent(false);
		}

		highScoresViewModelA = new ViewModelProvider(this).get(ScoreViewModel.class);
		highScoresViewModelA.getList('a').observe(this, runRecords2 -> onHighScoresA(runRecords2));
		highScoresViewModelB = new ViewModelProvider(this).get(ScoreViewModel.class);
		highScoresViewModelB.getList('b').observe(this, runRecords2 -> onHighScoresB(runRecords2));
		highScoresViewModelC = new ViewModelProvider(this).get(ScoreViewModel.class);
		highScoresViewModelC.getList('c').observe(this, runRecords2 -> onHighScoresC(runRecords2));
	}



	@Override
	protected final void onResume() {
		super.onResume();
		this.skunkView.onResume();
		Intent intent = getIntent();
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		this.noteId = intent.getIntExtra("noteID", 0);
		/* this can be called even when the notification didn't exist,  this can be safely ignored   */
		notificationManager.cancel(this.noteId);
	}

	@Override
	protected final void onPause() {
		super.onPause();

		this.skunkView.onPause();
		// The play state becomes S_PAUSE while the activity is in the background, so the game does
		// not carry on in play mode when it resumes. The check reads gameState and the write goes
		// through skunkView.state, which is the same object.
		if (gameState.settings.gameState == GameEnums.ScreenState.PLAY) {
			this.skunkView.state.settings.gameState = GameEnums.ScreenState.S_PAUSE;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		SoundPool mainSounds = gameState.soundPool;
		if (mainSounds != null) {
			// The pool is released once and the field set to null, so a later null check sees it
			// as gone.
			mainSounds.release();
			gameState.soundPool = null;
		}

	}

	/**
	 * Called from onCreate before instance is set. The receiver is kept in a field.
	 */
	final void registerConnectivityReceiver() {
		IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(connectivityReceiver = new ConnectivityReceiver(this), filter);
	}

	/**
	 * Runs in onCreate before the orientation and layout are chosen, because both read the
	 * orientation and squareLayout values this method fills in. The static buffer is cleared first
	 * so a second read does not append to the previous contents.
	 */
	private void readVisFile() {
		visBuffer.setLength(0);
		File visSettingsFile = new File(getFilesDir(), "config");

		try {
			FileInputStream fileStream = new FileInputStream(new File(visSettingsFile, "vis.txt"));

			while (true) {
				int next = fileStream.read();
				if (next == -1) {
					break;
				}
				visBuffer.append((char) next);
			}
			fileStream.close();
			String storedStats = visBuffer.toString();
			String[] tokens = storedStats.split(",");

			// the settings file holds 11 comma-separated values; anything else falls back to defaults
			if (tokens.length == 11) {
				trackId = tokens[0];

				optionOne = Integer.valueOf(tokens[2]).intValue();
				optionTwo = Integer.valueOf(tokens[3]).intValue();
				optionThree = Integer.valueOf(tokens[4]).intValue();
				orientation = Integer.valueOf(tokens[5]).intValue();
				floatOption = Float.valueOf(tokens[6]).floatValue();
				shortOptionTwo = Short.valueOf(tokens[7]).shortValue();
				shortOptionOne = Short.valueOf(tokens[8]).shortValue();
				resetPending = Boolean.valueOf(tokens[9]).booleanValue();
				squareLayout = Boolean.valueOf(tokens[10]).booleanValue();
				return;
			}
			resetVisDefaults();

		} catch (FileNotFoundException e) {
			Log.e("|JumpSkunk| readVisFile", "failed to open file");
			resetVisDefaults();
		} catch (IOException e2) {
			e2.printStackTrace();
			Log.e("|JumpSkunk| readVisFile", "failed during reading");
			resetVisDefaults();
		}
	}

	final void sendScreenEvent(GameEnums.ActionType actionType) {
		this.skunkView.state.setPendingScreen(actionType);
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("onActivityResult", "Start");

		// -1 is Activity.RESULT_OK. Request 23423 is only logged.
		if (requestCode == 23423) {
			String str3;

			if (resultCode == -1) {
				str3 = "Friend Profile SUCCEEDED!!!!";
			} else {
				str3 = "Friend Profile failed!  Result code:" + resultCode;
			}
			Log.e("|JumpSkunk| ", str3);
		}

		if (requestCode == 187 && resultCode == -1)	{
			Log.e("|JumpSkunk| ", "Received Consent!");
			PlayLoginFragment.loadFriendsList(this);
		}
		else if (requestCode == 187 && resultCode != -1)	{
			PlayLoginFragment.friendsLoaded = false;
			Log.e("|JumpSkunk| ", "DID NOT Receive Consent!");
		}

			if (requestCode == 111) {
				if (data != null) {
					String challengeListString = data.getStringExtra("ChallengeListString");
					Log.e("|JumpSkunk| OnActivityResult", "ChallengeListString is:" + challengeListString);
					if (challengeListString != null) {
						this.skunkView.state.openChatInput(challengeListString);
					}
					String task = data.getStringExtra("Task");
					Log.e("FROM JUMPSKUNK ONRESULTACTIVITY", "Task is '" + task + "'");
					if (task.equals("Play")) {
						String challengeString = data.getStringExtra("ChallengeString");

						if (challengeString != null) {
							this.skunkView.state.cachedName = challengeString;
						}
						this.skunkView.state.settings.gameState = GameEnums.ScreenState.LOAD_CHALLENGE;
					} else if (task.equals("SaveList")) {
						// SaveList replaces the whole challenge store with this one string.
						String userListString = data.getStringExtra("ChallengeListString");
						this.skunkView.state.challengeStore.clear();
						this.skunkView.state.challengeStore.parseChallenges(userListString);
						showFragment(true);
					}
				}
			}
			// This runs for every activity result, whatever the request code, and for SaveList it
			// runs a second time. drawMode is also set on every result.
			showFragment(true);
			this.skunkView.state.drawMode = 910;
		}


}
