/*
 * Simulates and animates the player character of a side-scrolling jumper, and holds one static
 * vertex table of textured quads for drawing it. The constructor builds the played ball and a
 * shadow copy parked in VANISHED, stores the vibration and sound settings in statics and packs the
 * vertex table into a FloatBuffer. Each frame, update() on a PlayerBall runs a state machine.
 * States named S_... are one-frame setups that pick speeds and poses and switch to a running
 * state; running states move the ball, call checkLanding against the mesh spans of the current
 * level segment and at the end place the body-part Tweeners. Tilts, angles, probes, the particle
 * system, jumpCeiling and fps are static, so every ball and every PlayerState instance shares
 * them.
 */
package com.lanvirel.jumpskunk;

import android.media.SoundPool;
import android.os.Vibrator;

import com.lanvirel.jumpskunk.GameEnums.GameMode;
import com.lanvirel.jumpskunk.GameEnums.GameState;
import com.lanvirel.jumpskunk.GameEnums.ParticleType;
import com.lanvirel.jumpskunk.GameEnums.ScreenState;

import java.nio.FloatBuffer;

/**
 * All player state: position, rotation, size, ... 
 */
final class PlayerState
{
	/**
	 * Static and so shared by every ball: landing, collision and intro code set tiltA/tiltB and
	 * dirA/dirB. Once hitCount is above zero, the end of update() turns angleA/angleB by 60 per
	 * second in the direction of dirA/dirB and eases the matching tilt toward zero by 2 per
	 * second.
	 */
	static float tiltA;
	static float tiltB;
	static float dirB;
	static float dirA;
	static float spreadX;
	static float spreadY;
	/**
	 * Chosen from the frame rate in the constructor. Above 100 fps highRate is set and lowRate
	 * cleared, so 120 fps gives true/false and 60 fps leaves highRate false.
	 */
	static boolean highRate;
	static boolean lowRate = true;
	/**
	 * Recomputed by each checkLanding call: 3.0 by default, 1.1 while the ball is under a span of
	 * the current segment. JUMP compares posY against it to choose between the hover stage and
	 * stage 4.
	 */
	private static float jumpCeiling;
	/**
	 * Copied from GameSettings.frameRate in the constructor and in resetState. JUMP and
	 * WALK_TO_GOAL scale their vertical motion with it.
	 */
	private static double fps;
	private static double frameScale;
	
	/* Game state */
	static boolean goalReached;
	static int counterR;
	/**
	 * Holds the float count of the vertex table, five floats per vertex, not the number of
	 * vertices.
	 */
	static int vertexTotal;
	
	/**
	 * Highest posY seen during JUMP; cleared to zero each time S_WALK runs.
	 */
	private static double maxReach;
	
	/* Collision probes: [0] ahead of the ball, [1] behind it */
	private static final double[] probePoint = { 0.0, 0.0 };
	
	private static SkunkRenderer.SoundSettings     soundSettings;
	/**
	 * Stored by the constructor. Every vibrateIfEnabled call reads one duration and one enable
	 * flag from it, for jump, hover, land, crash or bounce.
	 */
	private static SkunkRenderer.VibrationSettings vibrationSettings;
	
	static float angleA;
	static float angleB;
	
	static final float[] shadowTint =
		{ -0.10f, -0.24f, -0.24f };
	static final float[] highlightTint =
		{  0.42f,  0.45f,  0.45f };
	static final float[] midTint =
		{  0.20f, 0.25f, 0.25f };
	static final float[] rimTint =
		{  0.43f, 0.41f, 0.41f };
	
	/**
	 * Set by update() as an event code: 1 in startJump, 2 in a crash setup, 3 on hover, 4 on a
	 * ground bounce. vibrateScale shrinks with repeated crashes or bounces; bounceStreak 3 gives 1
	 * - 2 × 0.2 = 0.6.
	 */
	static int vibrateStage = 0;
	static float vibrateScale = 1.0f;
	
	/**
	 * setEyeTarget walks this table with a step of three modulo five. From index 0 the hold times
	 * come out 1900, 1000, 1100, 1700, 2200 and then repeat.
	 */
	static final int[] durationTable = new int[] { 1900, 1100, 2200, 1000, 1700 };
	static int durationIndex = 0; // never reset this
	
	/**
	 * Indexed by skin in setSkin. At difficulty 1, only skins 1 and 2 turn skipIntro on.
	 */
	static final boolean[] enabledFor = new boolean[] { false, true, true };
	
	/**
	 * Created by the first PlayerBall constructor and kept for every later ball. Inside
	 * PlayerBall, particles outside the constructor means this static system. Its tail emitter is
	 * placed at the feet while walking and at the contact point on landing.
	 */
	static ParticleSystem particles = null;
	static ParticleSystem.Emitter dustEmitter = null;
	
	/**
	 * Every vibration check inside PlayerBall reads this instance copy. update() and onDeath use
	 * their own settings argument for the result screen and the distance.
	 */
	private final GameSettings settings;
	/**
	 * Several PlayerBall members address this ball by name: the goal test, onDeath's distance, the
	 * dead-state eye targets and setSkin's sizeClass. Those effects land on it even when the call
	 * runs on shadowBall.
	 */
	final PlayerBall ball;
	/**
	 * Built like ball but parked in VANISHED, which has no case in update(), so its switch does
	 * nothing until its state is changed.
	 */
	final PlayerBall shadowBall;
	FloatBuffer vertexBuffer;
	FloatBuffer colorBuffer;
	
	PlayerState(float initX, float groundY, float radius, float groundHeight, ParticleSystem particles, SkunkRenderer.SoundSettings soundSettings, SkunkRenderer.VibrationSettings vibrationSettings, GameSettings settings)
	{
		super();
		
		this.settings = settings;
		// fps and frameScale are static, so a second PlayerState overwrites them for every ball.
		// 60 fps gives frameScale 1.0; 30 fps gives 2.0.
		fps = GameSettings.frameRate;
		frameScale = 60.0 / fps;
		if(fps > 100.0) {
			highRate = true;
			lowRate = false;
		} else {
			highRate = false;
		}
		
		// Both balls start at x -27, the same x that resetState restores.
		ball = new PlayerBall(-27.0f, groundY, radius, groundHeight, particles);
		
		shadowBall = new PlayerBall(-27.0f, groundY, radius, groundHeight, particles);
		shadowBall.state = GameState.VANISHED;
		
		// Kept in statics, so both balls and vibrateIfEnabled read the same settings without a
		// reference.
		PlayerState.soundSettings = soundSettings;
		PlayerState.vibrationSettings = vibrationSettings;
		
		/* Vertices: x, y, z, u, v */
		final float[] vertexData = {
			-0.96f,  1.6f, 0.0f,  0.72f, 0.0f,
			-0.96f,  0.35f, 0.0f,  0.72f, 0.45f,
			0.32f,  1.6f, 0.0f,   1.0f, 0.0f,
			0.32f,  0.35f, 0.0f,   1.0f, 0.45f,
			-0.96f,  1.6f, 0.0f,  0.72f, 0.45f,
			-0.96f,  0.35f, 0.0f,  0.72f, 0.93f,
			0.32f,  1.6f, 0.0f,   1.0f, 0.45f,
			0.32f,  0.35f, 0.0f,   1.0f, 0.93f,
			-0.52f,  2.4f, 0.005f,  0.4f, 0.0f,
			-0.52f,  0.0f, 0.005f,  0.4f, 0.5f,
			0.84f, 2.4f, 0.005f,  0.68f, 0.0f,
			0.84f, 0.0f,  0.005f,   0.68f, 0.5f,
			-0.64f,  0.48f, 0.01f,   0.001f, 0.75f,
			-0.64f, -0.32f,  0.01f,   0.001f, 0.99f,
			0.32f,  0.48f, 0.01f, 0.145f,  0.75f,
			0.32f, -0.32f,  0.01f,  0.145f,  0.99f,
			-0.64f,  0.48f, -0.1f,  0.149f, 0.75f,
			-0.64f, -0.32f, -0.1f,  0.149f, 0.99f,
			0.32f,  0.48f, -0.1f,  0.31f,  0.75f,
			0.32f, -0.32f, -0.1f,  0.31f,  0.99f,
			-0.304f,  0.16f, 0.02f,  0.42f, 0.8f,
			-0.304f, -0.96f, 0.02f, 0.42f, 0.99f,
			0.304f,  0.16f, 0.02f, 0.5f, 0.8f,
			0.304f, -0.96f,  0.02f, 0.5f, 0.99f,
			-0.32f,  0.08f, -0.1f,  0.307f, 0.8f,
			-0.32f, -1.112f, -0.1f, 0.307f, 0.99f,
			0.32f,  0.08f, -0.1f,  0.4f,  0.8f,
			0.32f, -1.112f, -0.1f,  0.4f,  0.99f,
			-0.4f,  0.4f, -0.15f,  0.001f, 0.24f,
			-0.4f, -0.4f, -0.15f,  0.001f, 0.375f,
			0.4f,  0.4f, -0.15f,   0.125f, 0.25f,
			0.4f,  -0.4f, -0.15f, 0.125f, 0.375f,
			-0.4f,  0.4f, -0.2f,   0.125f, 0.24f,
			-0.4f, -0.4f, -0.2f,  0.125f, 0.375f,
			0.4f, 0.4f, -0.2f,  0.25f, 0.25f,
			0.4f, -0.4f, -0.2f,   0.25f, 0.375f,
			-0.4f,  0.4f, -0.2f,   0.25f, 0.24f,
			-0.4f, -0.4f, -0.2f,  0.25f, 0.375f,
			0.4f, 0.4f, -0.2f,  0.375f, 0.25f,
			0.4f,  -0.4f, -0.2f,   0.375f, 0.375f,
			-0.4f,  0.4f, -0.2f,   0.0f, 0.375f,
			-0.4f, -0.4f, -0.2f,   0.0f, 0.5f,
			0.4f,  0.4f, -0.2f,  0.125f, 0.375f,
			0.4f, -0.4f, -0.2f, 0.125f, 0.5f,
			-0.304f,  0.0f, 0.02f, 0.5f, 0.8f,
			-0.304f, -0.77f, 0.02f, 0.5f, 0.93f,
			0.304f,  0.0f, 0.02f,  0.58f, 0.8f,
			0.304f, -0.77f, 0.02f,  0.58f, 0.93f,
			-2.8f,  2.996f, 0.0f, 0.001f, 0.0f,
			-2.8f,  0.0f, 0.0f, 0.001f, 0.5304f,
			2.8f, 2.996f, 0.0f, 0.99f,  0.0f,
			2.8f, 0.0f, 0.0f,  0.99f,  0.5304f,
			-0.1f,  0.1f,  0.02f,   0.9375f, 0.9375f,
			-0.1f, -0.1f,  0.02f,   0.9375f, 0.96875f,
			0.1f,  0.1f,  0.02f,   0.96875f, 0.9375f,
			0.1f,  -0.1f,  0.02f,    0.96875f, 0.96875f,
			-0.25f,  0.25f,  0.1f,   1.0f, 0.935f,
			-0.25f, -0.25f, 0.1f,    1.0f, 0.999f,
			0.25f, 0.25f,  0.1f,   0.923f, 0.9375f,
			0.25f, -0.25f,  0.1f,    0.923f, 0.999f,
			-0.25f,  0.4f,  0.1f,   0.84375f, 0.9375f,
			-0.25f, -0.1f, 0.1f,    0.84375f, 0.99f,
			0.25f, 0.4f,  0.1f,    0.90625f, 0.9375f,
			0.25f, -0.1f,  0.1f,    0.90625f, 0.99f,
			-0.45f,  0.6f,  0.1f,   0.84375f, 0.9375f,
			-0.45f, -0.2f, 0.1f,    0.84375f, 0.99f,
			0.45f, 0.6f,  0.1f,   0.90625f, 0.9375f,
			0.45f, -0.2f,  0.1f,    0.90625f, 0.99f,
			-0.4f,  0.65f,  -0.03f, 0.988f,  0.98f,
			-0.4f, -0.1f, -0.03f,  0.988f,  0.999f,
			0.43f,  0.65f,  -0.03f,  0.999f, 0.98f,
			0.43f, -0.1f, -0.03f,   0.999f, 0.99f,
			0.43f, -0.1f, -0.03f,  0.94f, 0.99f,
			-0.8f,  1.2f,  0.0f, 0.001f,  0.01f,
			-0.8f,  1.2f,  0.01f, 0.001f,  0.001f,
			-0.8f, -0.4f,  0.01f, 0.001f,  0.245f,
			0.8f,  1.2f,  0.01f, 0.25f, 0.001f,
			0.8f, -0.4f,  0.01f, 0.25f, 0.245f,
			-0.504f, 0.0f, 0.02f, 0.04f, 0.5f,
			-0.504f, -1.22f,  0.02f, 0.04f, 0.75f,
			0.504f, 0.0f, 0.02f, 0.18f, 0.5f,
			0.504f, -1.22f, 0.02f, 0.18f, 0.75f,
			-0.72f, 2.4f, 0.005f, 0.68f, 0.0f,
			-0.72f, 0.0f,  0.005f, 0.68f, 0.5f,
			0.64f, 2.4f, 0.005f, 0.4f, 0.0f,
			0.64f, 0.0f, 0.005f, 0.4f, 0.5f,
			0.0f, 0.4f, 0.015f, 0.25f, 0.0f,
			0.0f, 0.0f, 0.015f, 0.25f, 0.0625f,
			0.8f, 0.4f, 0.015f, 0.375f, 0.0f,
			0.8f, 0.0f, 0.015f, 0.375f, 0.0625f,
			-0.334f, 0.05f, 0.02f, 0.5f, 0.93f,
			-0.334f, -0.38f,  0.02f, 0.5f, 0.999f,
			0.334f, 0.05f, 0.02f, 0.58f, 0.93f,
			0.334f, -0.38f, 0.02f, 0.58f, 0.999f,
			-0.194f, 2.4f, 0.005f, 0.38f, 0.0f,
			-0.194f, -0.0f,  0.005f, 0.38f, 0.48f,
			1.166f, 2.4f, 0.005f, 0.75f, 0.0f,
			1.166f, -0.0f, 0.005f, 0.75f, 0.48f
		};
		
		vertexTotal = vertexData.length;
		// No per-vertex colours are built, so colorBuffer stays null after construction.
		vertexBuffer = AppPaths.createFloatBuffer(vertexData, 4);
		colorBuffer = null;
	}
	
	/**
	 * Vibrates only when settings.maxCombo is non-zero, the event's flag is true and the duration
	 * is positive. A crash time scaled to zero or below, as with crashTime × (1 - 10 × 0.1) at
	 * hitCount 10, is skipped.
	 */
	private final static void vibrateIfEnabled(GameSettings settings, Vibrator vibrator, int duration, Boolean enable)
	{
		if(settings.maxCombo != 0 && enable && duration > 0)
			vibrator.vibrate(duration);
	}
	
	/**
	 * One animated character: physics values, a state machine run by update(), and eleven Tweeners
	 * for its parts. Body, head, arms and legs are placed from the ball's position at the end of
	 * every update().
	 */
	final class PlayerBall {
		/**
		 * Horizontal speed in units per 60 Hz frame. Fall and bounce states multiply it by
		 * deltaSeconds × 60. WALK, JUMP and the goal walk ignore it and move at a fixed 31.2 units
		 * per second.
		 */
		private double speedX;
		/**
		 * Phase of the running squash pulse. pulseTween and pulseDown advance it and end the pulse
		 * once it passes 3.14.
		 */
		private double bobPhase;
		/**
		 * Set by checkLanding when a span passes the broad test but not the contact test. JUMP
		 * uses it to sag the body.
		 */
		private boolean wallHit;
		/**
		 * Fall and bounce states add 100 per second and end the run at 160, 70 or 90. Dead states
		 * and WALK_TO_GOAL add plain seconds. Bounce and fall setups don't reset it, so their
		 * limits count from the last reset, in S_WALK for a normal run.
		 */
		private double stateTimer;
		/**
		 * Vertical speed, positive upward. Most airborne states subtract 3.33 per second; JUMP and
		 * JUMP_AWAY scale that.
		 */
		private double speedY;
		private double animTime;
		int resetCount;
		int bounceLock; /* Used to turn of bounce after first landing */ 
		/**
		 * Counts contacts found by checkLanding. Zero means the next contact is the first one,
		 * which records distanceMark and picks a forward fall, backward fall or head hit. It also
		 * gates the tilt and angle update at the end of update().
		 */
		int hitCount;
		int jumpStage; /* Controls intermediates states for jump */
		int pauseFrames;
		int jumpPhase; /* Set while a squash pulse is running */
		/**
		 * Loop cursor of checkLanding. While the contact code and aimParticles run, it still
		 * points at the span that matched.
		 */
		private MeshBuilder.Segment currentSpan;
		int skinIndex;
		private float swingPhase;
		private float swing;
		/**
		 * Position at the start of the last update(). The forward segment step tests prevX, not
		 * the moved posX.
		 */
		double prevX;
		double prevY;
		float screenX;
		float screenY;
		/**
		 * Segment the ball is in. update(), updateSegment and snapToSegment move it at most one
		 * neighbour per call. checkLanding expects it and its mesh to be non-null.
		 */
		LevelGenerator.Segment currentSeg;
		LevelGenerator.Segment deathSeg;
		float scaleA;
		float lean; /* rotation of the ball */
		float tiltSpeed;
		float bounceDamping;
		float prevRadius;
		/**
		 * x used to place the parts: 0 unless update() is passed d_scout true, then equal to
		 * screenX.
		 */
		float drawX;
		/**
		 * Landing x, scaled and cut to one decimal on the first contact. onDeath copies it into
		 * settings.speedX.
		 */
		float distanceMark;
		float landX;
		private float sideOffset = 0.0f;
		private float bounceStreak = 0.0f;
		/**
		 * Set by the title, intro and exit states. JUMP_AWAY grows it by swingScale × 22.98 per
		 * second, about 11.95.
		 */
		float jumpOffset = -30.0f;
		/**
		 * Added to posY when testing a span's insetTop. It drops from 2.6 to 1.0 after the first
		 * contact and returns to 2.6 in resetState.
		 */
		float hitHeight = 2.6f;
		/**
		 * Forward reach of the front probe, posX + aimOffset. Forward fall and bounce states grow
		 * it as the ball leans.
		 */
		float aimOffset = 0.3f;
		private float swingScale = 0.52f;
		/**
		 * Backward reach of the rear probe, posX - probeY. Backward fall and bounce states grow it
		 * with lean; lean 0 gives 0.25 in FALL_BACK.
		 */
		private double probeY = 0.30000001192092896;
		int sizeClass = 6;
		int hopCount = 0;
		int holdState = 0;
		int resetFlag = 0;
		boolean noCollide = false;
		/**
		 * Press state of the previous frame; pressed && !prevPressed marks a fresh tap.
		 */
		boolean prevPressed = false;
		/**
		 * Enables the forward segment step and the goal test. Fall, hit and goal setups clear it;
		 * S_WALK and resetState set it again.
		 */
		boolean canFollow = false;
		double posX; /* position in 3d space*/
		double posY;
		float ballRadius;
		float groundY; /* ground (min y) */
		float resetY; /* reset position */
		float lastRotation;
		/**
		 * Current state. Names starting with S_ are one-frame setups that switch to their running
		 * counterpart.
		 */
		GameState state;
		final Tweener body;
		final Tweener head;
		final Tweener leftLeg;
		final Tweener rightLeg;
		final Tweener leftArm;
		final Tweener rightArm;
		final Tweener eyeLeft;
		final Tweener eyeRight;
		final Tweener tail;
		final Tweener extra;
		final Tweener scaler;
		/**
		 * Added to the particle system passed to the constructor, not to the static system behind
		 * particles.tail.
		 */
		final ParticleSystem.Emitter sprayEmitter;
		
		/**
		 * Starts in S_JUMP_IN, so the first update() runs the intro setup. The head's Tweener
		 * values (0.9, 46) match the orbitRadius and angleDeg that setSkin gives skins 1 and 2.
		 */
		PlayerBall(float initX, float initY, float radius, float groundHeight, ParticleSystem particles)
		{
			super();
			posX = initX;
			posY = initY;
			ballRadius = radius;
			groundY = groundHeight;
			resetY = groundHeight;
			lastRotation = 0.0f;			
			state = GameState.S_JUMP_IN;
			ballRadius = 0.3f;
			body = new Tweener(1.6f, 0.0f);
			head = new Tweener(0.9f, 46.0f);
			leftLeg = new Tweener(0.48f, 0.0f);
			rightLeg = new Tweener(0.48f, 0.0f);
			leftArm = new Tweener(1.2f, 20.0f);
			rightArm = new Tweener(1.28f, 10.0f);
			eyeLeft = new Tweener(2.0f, 30.0f);
			eyeRight = new Tweener(1.6f, 180.0f);
			tail = new Tweener(2.5f, 60.0f);
			extra = new Tweener(1.0f, 90.0f);
			eyeRight.alignment = 52;
			eyeLeft.alignment = 52;
			head.alignment = 8;
			scaler = new Tweener();

			/* Set up fire and spray emitters */
			sprayEmitter = particles.addEmitter(ParticleType.SPRAY, 0f, 0f, -0.61f, 0f, 999999f);
			// Only the first ball built creates the shared static system and its FIRE emitter, and
			// leaves that emitter idle with state 0.
			if(PlayerState.particles == null) {
				PlayerState.particles = new ParticleSystem(GameSettings.frameRate);
				PlayerState.dustEmitter = PlayerState.particles.addEmitter(ParticleType.FIRE, 10.0f, 2.0f, 0f, 0f, 999999f);
				PlayerState.dustEmitter.state = 0;
			}
		}

		/* Steps the shared eye tween: 1 move out, 2 hold, 3 set up return, 4 move back */
		private final int stepTween(double deltaSeconds)
		{
			final Tweener l;
			
			// Only eyeLeft keeps the timer and invDuration. eyeRight moves by eyeLeft's fraction
			// applied to its own start and delta, so both eyes arrive together.
			l = eyeLeft;
			
			if(l.tweenState == 1) {
				// Linear move: offset = start + tweenTime / duration × delta. With a 300 ms tween
				// and 16 ms frames, the state turns to hold after the 19th frame, at 304 ms, whose
				// fraction is a little above 1.
				l.tweenTime += deltaSeconds * 1000.0;
				l.offsetX = l.startX + (float) (l.invDuration * l.tweenTime * l.deltaX);
				l.offsetY = l.startY + (float) (l.invDuration * l.tweenTime * l.deltaY);
				eyeRight.offsetX = eyeRight.startX + (float) (l.invDuration * l.tweenTime * eyeRight.deltaX);
				eyeRight.offsetY = eyeRight.startY + (float) (l.invDuration * l.tweenTime * eyeRight.deltaY);
				if(l.tweenTime > l.tweenDuration)
					l.tweenState = 2;
			} else if (l.tweenState == 2) {
				// The hold counts up to holdDuration, which setEyeTarget took from durationTable
				// or from its caller.
				l.holdTime += deltaSeconds * 1000.0;
				if(l.holdTime > l.holdDuration) {
					l.tweenState = 3;
					l.holdTime = 0.0;
					l.tweenTime = 0.0;
				}
			} else if (l.tweenState == 3) {
				// Builds the return tween: both eyes head back to (0, 0) over 200 ms, with the
				// next hold set to 5000 ms.
				l.holdTime = 0.0;
				l.tweenTime = 0.0;
				l.startX = l.offsetX;
				l.startY = l.offsetY;
				eyeRight.startX = eyeRight.offsetX;
				eyeRight.startY = eyeRight.offsetY;
				l.targetX = 0.0f;
				l.targetY = 0.0f;
				eyeRight.targetX = 0.0f;
				eyeRight.targetY = 0.0f;
				l.deltaX = l.targetX - l.startX;
				l.deltaY = l.targetY - l.startY;
				eyeRight.deltaX = 0.0f - eyeRight.startX;
				eyeRight.deltaY = eyeRight.targetY - eyeRight.startY;
				l.tweenDuration = 200.0;
				l.holdDuration = 5000.0;
				l.holdTime = 0.0;
				l.tweenTime = 0.0;
				eyeRight.tweenDuration = 200.0;
				eyeRight.holdDuration = 5000.0;
				eyeRight.holdTime = 0.0;
				eyeRight.tweenTime = 0.0;
				l.invDuration = (float)(1.0 / l.tweenDuration);
				eyeRight.tweenDuration = l.tweenDuration;
				l.tweenState = 4;
			} else if (l.tweenState == 4) {
				// Same interpolation as state 1. Reaching 0 marks the eyes idle, which the title
				// and win states test through the return value. A state such as -1 matches no
				// branch and is returned unchanged.
				l.tweenTime += deltaSeconds * 1000.0;
				l.offsetX = l.startX + (float) (l.invDuration * l.tweenTime * l.deltaX);
				l.offsetY = l.startY + (float) (l.invDuration * l.tweenTime * l.deltaY);
				eyeRight.offsetX = eyeRight.startX + (float) (l.invDuration * l.tweenTime * eyeRight.deltaX);
				eyeRight.offsetY = eyeRight.startY + (float) (l.invDuration * l.tweenTime * eyeRight.deltaY);
				if(l.tweenTime > l.tweenDuration)
					l.tweenState = 0;
			}
			
			return l.tweenState;
		}

		/**
		 * While jumpPhase is 1, squashes through scaler: width shrinks by sinMultiplier ×
		 * sin(bobPhase) and height grows by 0.8 of that, so 0.35 at the peak gives scaleX 0.65 and
		 * scaleY 1.28. Phase moves phaseStep per 60 Hz frame. From 0.7 with step 0.2 it passes
		 * 3.14 on the 13th frame, and resetBob ends the pulse.
		 */
		private final void pulseTween(float sinMultiplier, float phaseStep, double deltaSeconds)
		{
			if (jumpPhase == 1) {
				scaler.scaleX = 1.0f - (float) (sinMultiplier * Math.sin(bobPhase));
				scaler.scaleY = (float) (sinMultiplier * 0.8f * Math.sin(bobPhase)) + 1.0f;
				bobPhase += phaseStep * deltaSeconds * 60.0;
				if (bobPhase > 3.14) {
					resetBob();
				}
			}
		}

		/**
		 * Height-only form of pulseTween. The back bounce passes 0.3 to stretch; the forward
		 * bounce passes -0.3 and so squashes, giving scaleY 0.7 at the peak.
		 */
		private final void pulseDown(float sinMultiplier, float phaseStep, double deltaSeconds)
		{	
			if (jumpPhase == 1) {
				scaler.scaleY = (float) (sinMultiplier * Math.sin(bobPhase)) + 1.0f;
				bobPhase += phaseStep * deltaSeconds * 60.0;
				if (bobPhase > 3.14) {
					resetBob();
				}
			}
		}
		
		/**
		 * Ends any pulse and returns scaler, leftArm width and tail to neutral. checkLanding calls
		 * it after every contact, onDeath before the dead states.
		 */
		private final void resetBob()
		{
			jumpPhase = 0;
			bobPhase = 0.0;
			scaler.scaleX = 1.0f;
			leftArm.scaleX = 1.0f;
			scaler.scaleY = 1.0f;
			tail.scaleY = 1.0f;
			tail.scaleX = 1.0f;
			tail.angle = 0.0f;
		}
		
		/**
		 * Makes two passes over the current segment's spans. The first sets jumpCeiling. The
		 * second tests the front and rear probes against each span and, on contact, picks the next
		 * setup state from hitCount, the current state and where the ball meets the span. Every
		 * span is tested, so two contacts in one frame run the contact code twice, the second time
		 * with the moved position.
		 */
		private final void checkLanding()
		{
			wallHit = false;
			jumpCeiling = 3.0f;
			
			if(currentSeg != null) {
				final MeshBuilder mesh = currentSeg.mesh;
				
				if(mesh != null) {
					for(currentSpan = mesh.head; currentSpan != null; currentSpan = currentSpan.next) {
						// posX counts as under a span from one unit before its left edge to its
						// right edge. posY within four units above the span's bottom then lowers
						// the ceiling to 1.1.
						if(posX > currentSpan.left - 1 && posX < currentSpan.right) {
							if(posY > currentSpan.bottom && posY < currentSpan.bottom + 4)
								jumpCeiling = 1.1f;
						}
					}
				}
			}
		
			// Probes are rebuilt from the current aimOffset and probeY before the contact pass.
			probePoint[0] = posX + aimOffset;
			probePoint[1] = posX - probeY;
			
			/* Check if we've run off platform and begin fall state here */
			for(currentSpan = currentSeg.mesh.head; currentSpan != null; currentSpan = currentSpan.next) {
				// Broad test: front probe within 8.4 of the span's left edge, rear probe before
				// insetRight, ball top posY + hitHeight + 1.5 above insetTop, and posY below
				// insetBottom. Passing this but failing the tighter test below only sets wallHit.
				if(probePoint[0] > currentSpan.left - 8.4f &&
					probePoint[1] < currentSpan.insetRight &&
					hitHeight + posY + 1.5 > currentSpan.insetTop &&
					posY < currentSpan.insetBottom) {
					// Contact needs the front probe past left - 0.4 and posY + hitHeight above
					// insetTop; with left 10 the front probe must exceed 9.6.
					if(probePoint[0] > currentSpan.left - 0.4f && posY + hitHeight > currentSpan.insetTop) {
						/* Landed */
						aimParticles();
						
						// First contact of a run: records the distance, then chooses between a
						// forward fall onto the span, a backward fall off its side and a head hit
						// from below.
						if(hitCount == 0) {
							head.shiftY = 0.0f;
							pauseFrames = 20;
							// The landing x is clamped to insetLeft while the rear probe is still
							// before it.
							if(posX - probeY < currentSpan.insetLeft)
								landX = currentSpan.insetLeft;
							else
								landX = (float) posX;
							
							// Scales the landing x and truncates to one decimal. landX 36.4 gives
							// 36.4 × 10 × 0.27472526 = 100.0, so 10.0; landX 40 gives 109.89, cut
							// to 109, so 10.9.
							distanceMark = (int)(landX * 10.0f * 0.27472526f) / 10.0f;
							
							// High enough on a span that is not raised: the ball is lifted 0.7 and
							// falls forward.
							if(posY > currentSpan.bottom - 0.9f && !currentSpan.raised) {
								tiltA = -1.0f;
								dirA = -1.0f;
								posY += 0.699999988079071;
								hitHeight = 1.0f;
								state = GameState.S_FALLFWD;
							} else if (!(posY < currentSpan.top) || !(posX > currentSpan.left + 0.5f)) {
								speedX *= 0.800000011920929;
								// Near the span's bottom, the ball is pushed out to the nearer
								// side. With left 10 and right 14 the midpoint is 12, so posX 13
								// moves to 14 + probeY and posX 11 moves to 9.7.
								if (posY > currentSpan.bottom - 0.5f) {
									if (posX > (currentSpan.right + currentSpan.left) * 0.5f)
										setPosX((float) (currentSpan.right + probeY));
									else
										setPosX(currentSpan.left - 0.3f);
								}
								tiltB = 0.5f;
								dirB = 1.0f;
								probeY = 2.5999999046325684;
								hitHeight = 1.0f;
								state = GameState.S_FALLBACK;
								speedX *= -0.949999988079071;
							} else {
								// Otherwise a head hit from below: the ball drops 0.8 and its
								// vertical speed flips, so 0.3 upward becomes 0.34 downward.
								tiltB = 1.0f;
								dirB = 1.0f;
								posY -= 0.800000011920929;
								probeY = 2.5999999046325684;
								speedY = -speedY - 0.03999999910593033;
								hitHeight = 1.0f;
								state = GameState.S_HIT_HEAD;
							}
						} else if (state == GameState.FALL_BACK || state == GameState.BOUNCE_BACK) {
							tiltB = 0.6f - hitCount * 0.15f;
							dirB = 1.0f;
							
							// Ball below bottom - 0.8, so beside or under the span rather than on
							// it.
							if (!(posY > currentSpan.bottom - 0.8f)) {
								if (probePoint[1] > currentSpan.left) {
									if (probePoint[0] > currentSpan.right) {
										speedX = -speedX;
										setPosX(currentSpan.right + probeY);
									}
									// A tiny forward speed between 0 and 0.02 is raised to 0.2.
									if(speedX < 0.019999999552965164 && speedX > 0.0) {
										speedX = 0.20000000298023224;
									}
								} else {
									setPosX(posX - aimOffset - 0.10000000149011612);
								}
							
								// Damping, then a choice of fall. With speedX 0.3: 0.285 exceeds
								// 0.2, so the ball falls forward. ×-0.95 and then ×-1 give
								// 0.27075. If the front probe is before the span's left edge, the
								// value stays -0.27075 and the ball steps back one unit instead.
								speedX *= 0.949999988079071;
								
								if (speedX < -0.20000000298023224 && currentSpan.right - 0.5f < posX && posY + 0.5 < currentSpan.bottom) {
									tiltB = 0.3f;
									dirB = 1.0f;
									state = GameState.S_FALLFWD;
								} else {
									if (speedX > 0.20000000298023224) {
										tiltB = 0.4f;
										dirB = 1.0f;
										state = GameState.S_FALLFWD;
									} else {
										tiltB = 0.3f;
										dirB = 1.0f;
										state = GameState.S_FALLBACK;
									}
									speedX *= -0.949999988079071;
									
									if (probePoint[0] < currentSpan.left) {
										setPosX(posX - 1.0);
									} else {
										speedX *= -1.0;
									} 
								}
							} else {
								// Higher than bottom - 0.8. Backward motion faster than -0.5 sets
								// speedY to 1000. Otherwise speedY is 400 and speedX a fixed -0.2.
								if (speedX < -0.5) {
									posY = currentSpan.bottom + 0.3f;
									speedY = 1000.0;
								} else {
									tiltB = 0.2f;
									dirB = 1.0f;
									posY = currentSpan.bottom + 0.3f;
									speedY = 400.0;
									speedX = -0.20000000298023224;
								}
								state = GameState.S_FALLBACK;
							}
							
							// Raised spans lower the ball by 0.8 after any of these outcomes.
							if (currentSpan.raised) {
								posY -= 0.800000011920929;
							}
						} else if (state == GameState.FALL_FWD || state == GameState.BOUNCE_FWD) {							
							// Later contacts while falling or bouncing forward. High and fast
							// (speedX ≥ 0.5) pops the ball up and keeps the forward fall.
							if (posY > currentSpan.bottom - 0.8f && speedX >= 0.5) {
								posY = currentSpan.bottom + 0.3f;
								speedY = 1000.0;
								tiltB = 0.4f;
								dirB = 1.0f;
								state = GameState.S_FALLFWD;
							} else {
								// Otherwise the ball is set just before the span's left edge if
								// the front probe is before it, else nudged forward 0.25, and
								// slowed by 2%.
								setPosX(probePoint[0] < currentSpan.left ? currentSpan.left - aimOffset : posX + 0.25);
								
								speedX *= 0.9800000190734863;
								
								// Still moving forward faster than 0.12 while short of left + 0.5
								// and low: rebounds backward at 0.95 of its speed.
								if (speedX > 0.11999999731779099 && currentSpan.left + 0.5f > posX && posY + 0.5 < currentSpan.bottom) {
									state = GameState.S_FALLBACK;
									speedX *= -0.949999988079071;
									tiltB = 0.5f;
									dirB = 1.0f;
								} else {
									tiltB = 0.3f;
									dirB = 1.0f;
									state = GameState.S_FALLFWD;
								}
							}
							
							if (currentSpan.raised)
								posY -= 0.800000011920929;
						}
						
						// Every contact, whichever branch ran, ends the squash pulse and counts
						// toward hitCount.
						resetBob();
						hitCount += 1;
					} else {
						/* colliding (sides/front) */
						wallHit = true;
					}
				}
			}
		}
	
		/**
		 * Moves to the previous segment when posX is before seg.left, else to the next when past
		 * seg.leftEdge. One step per call at most; a missing neighbour leaves currentSeg as it is.
		 */
		private final void updateSegment()
		{
			final LevelGenerator.Segment seg;
			
			seg = currentSeg;
			if(posX < seg.left && seg.prevSegment != null) {
				currentSeg = seg.prevSegment;
			} else if(seg.nextSegment != null && posX > seg.leftEdge) {
				currentSeg = seg.nextSegment;
			}
		}

		/**
		 * Called when a fall or bounce timer runs out. Picks the result screen by play mode,
		 * copies the main ball's distanceMark into settings.speedX and returns a dead setup state
		 * for update() to store. Forward falls and bounces give S_DEAD_FRONT. Any other state
		 * gives S_DEAD_BACK when lean ≥ 0, so a backward fall that reached lean 90 ends on its
		 * back.
		 */
		private final GameState onDeath(GameSettings settings)
		{
			deathSeg = currentSeg;

			sprayEmitter.reset();
			resetBob();
			
			if(settings.playMode == GameMode.TRAINING)
				GameSettings.resultState = ScreenState.S_TRAIN_RESET;
			else if(settings.playMode == GameMode.PLAY3)
				GameSettings.resultState = ScreenState.S_PLAY3_RES;
			else
				GameSettings.resultState = ScreenState.S_FINISH;

			// posY is zeroed before the dead states take over; they then hold it at 0 or 0.5
			// themselves.
			posY = 0.0;

			if (state == GameState.FALL_BACK || state == GameState.BOUNCE_BACK) {
				settings.speedX = PlayerState.this.ball.distanceMark;
				
				if (lean >= 0)
					return GameState.S_DEAD_BACK;
				else
					return GameState.S_DEAD_FRONT;
			} else if (state == GameState.FALL_FWD || state == GameState.BOUNCE_FWD) {
				settings.speedX = PlayerState.this.ball.distanceMark;
				return GameState.S_DEAD_FRONT;
			} else {
				settings.speedX = PlayerState.this.ball.distanceMark;
				
				if (lean >= 0)
					return GameState.S_DEAD_BACK;
				else
					return GameState.S_DEAD_FRONT;
			}			
		}
		
		/**
		 * Launches a jump from the ground or from a buffered tap: stops the tail emitter, moves a
		 * pulse still before 1.57 (the peak of sin) on to 1.57 so it ends from its widest point,
		 * sets speedY 0.36 with an immediate lift of 0.054, sets jumpStage 1, turns the spray on,
		 * vibrates and switches to JUMP.
		 */
		private final void startJump(Vibrator vibrator)
		{
			stopParticles();
			vibrateStage = 1;
			
			/* End previous bob if in mid bob */
			if(jumpPhase != 0 && bobPhase < 1.5700000524520874)
				bobPhase = 1.5700000524520874;
				
			sprayEmitter.state = 1;
			
			speedY = 0.36;
			
			posY += speedY * 0.15f;
			
			jumpStage = 1;
			probeY = 0.11999999731779099;
			pauseFrames = 44;

			if (posY < 0.0)
				posY = 0.0;

			leftLeg.wave = 0.000f;
			leftArm.defaultAngle = 250.0f;
			rightArm.defaultAngle = 130.0f;
			
			holdState = 0;
			leftLeg.shiftX = 0.0f;
			leftLeg.shiftY = -0.08f;
			rightLeg.shiftY = 0.1f;
			rightLeg.shiftX = 0.0f;
			
			/* Spray positioning settings */
			sprayEmitter.setSpread(0.20f, -0.10f, 0.000f, 0.000f);
			sprayEmitter.state = 1;
	
			vibrateIfEnabled(settings, vibrator, vibrationSettings.jumpTime, vibrationSettings.jumpEnabled);
			
			state = GameState.JUMP;
		}

		/**
		 * Moves the ball and refreshes both probes together, so the rest of the checkLanding loop
		 * tests the new position. Assigning posX alone would leave the probes at the old one.
		 */
		private final void setPosX(double d)
		{
			posX = d;
			probePoint[0] =	aimOffset + d;
			probePoint[1] = d - probeY;
		}
		
		/**
		 * Walk cycle driven by animTime at 20 per second. Sine and minus cosine of the leg phases
		 * feed the targets of scaler, body, eyes, head, arms and legs. Skin 0 wags the tail by
		 * angle; other skins squash it.
		 */
		private final void animateWalk()
		{
			/* Walk state */				
			swingPhase = (float) animTime * 20.0f;
			leftLeg.wave = (float) Math.sin(swingPhase);
			rightLeg.wave = (float) Math.sin((animTime + 180.0) * 20.0);
			leftLeg.waveCos = (float) -Math.cos(swingPhase);
			rightLeg.waveCos = (float) -Math.cos(animTime * 20.0 + 180.0);
			
			/* Animation for arms and legs and face */
			scaler.setTarget(99.0f, 0.13f * leftLeg.wave, leftLeg.wave * 2.0f, 99);
			body.setTarget(99.0f, 0.1f * leftLeg.wave, leftLeg.wave * 2.0f + 20.0f, 99);
			eyeLeft.setHeading(leftLeg.wave * 15.0f + 110.0f, 0.09f);
			eyeRight.setHeading(leftLeg.wave * 15.0f + 110.0f, 0.09f);
			
			if (skinIndex != 0) {
				tail.scaleY = 0.95f - (float) (leftLeg.wave * 0.1);
				tail.scaleX = (float) (leftLeg.wave * 0.16) + 0.92f;
			} else {
				tail.angle = rightLeg.wave * 5.0f;
			}
			
			head.setRotationTarget(leftLeg.wave * 5.0f + 90.0f, 99);
			leftArm.setTarget(99.0f, leftLeg.wave * 0.2f, leftLeg.wave * 20.0f + 20.0f, 99);
			rightArm.setTarget(99.0f, rightLeg.wave * 0.2f, rightLeg.wave * 20.0f + 20.0f, 99);
			leftLeg.setTarget(leftLeg.waveCos * 0.2f, leftLeg.wave * 0.2f, leftLeg.wave * 20.0f + 0.0f, 99);
			rightLeg.setTarget(-rightLeg.waveCos * 0.2f, rightLeg.wave * 0.2f, leftLeg.wave * 20.0f + 20.0f, 99);
		}
		
		/**
		 * Same cycle as animateWalk, but with a phase from the caller, arm targets around 210 and
		 * 120, and the tail always squashed. WALK_TO_GOAL slows the phase as stateTimer grows.
		 */
		private final void animateSwing(float phase)
		{
			leftLeg.wave = (float) Math.sin(phase);
			rightLeg.wave = (float) Math.sin((animTime + 180.0) * 20.0);
			leftLeg.waveCos = (float) -Math.cos(phase);
			rightLeg.waveCos = (float) -Math.cos(animTime * 20.0 + 180.0);
			
			scaler.setTarget(99.0f, 0.13f * leftLeg.wave, leftLeg.wave * 2.0f, 99);
			body.setTarget(99.0f, 0.1f * leftLeg.wave, leftLeg.wave * 2.0f + 20.0f, 99);
			eyeLeft.setHeading(leftLeg.wave * 15.0f + 110.0f, 0.09f);
			eyeRight.setHeading(leftLeg.wave * 15.0f + 110.0f, 0.09f);
			tail.scaleY = 0.95f - (float) (leftLeg.wave * 0.1);
			tail.scaleX = (float) (leftLeg.wave * 0.16) + 0.92f;
			
			head.setRotationTarget(leftLeg.wave * 5.0f + 90.0f, 99);
			leftArm.setTarget(99.0f, leftLeg.wave * 0.2f, leftLeg.wave * 20.0f + 210.0f, 99);
			rightArm.setTarget(99.0f, rightLeg.wave * 0.2f, rightLeg.wave * 20.0f + 120.0f, 99);
			leftLeg.setTarget(leftLeg.waveCos * 0.2f, leftLeg.wave * 0.2f, leftLeg.wave * 20.0f + 0.0f, 99);
			rightLeg.setTarget(-rightLeg.waveCos * 0.2f, rightLeg.wave * 0.2f, leftLeg.wave * 20.0f + 20.0f, 99);
		}

		/**
		 * Full reset followed by S_JUMP_IN, so the next update() replays the intro drop.
		 */
		final void resetToTitle()
		{
			resetState();
			state = GameState.S_JUMP_IN;
		}
		
		/**
		 * Restores a run's starting values: x -27 on the ground, the first-contact setup (hitCount
		 * 0, hitHeight 2.6, probes 0.25), cleared distance and death segment, and the static tilts
		 * and angles. It also rereads the frame rate and restarts the shared tail emitter through
		 * resetParticles.
		 */
		final void resetState()
		{
			/* Reset state for ball */
			tiltA = 0.0f;
			tiltB = 0.0f;
			angleA = 0.0f;
			angleB = 0.0f;
			goalReached = false;
			
			resetCount = 0;
			posX = -27.0;
			prevX = -27.0;
			posY = 0.0;
			if(skinIndex == 0)
				head.alignment = 8;
			bounceStreak = 0.0f;
			scaler.scaleY = 1.0f;
			head.shiftY = 0.0f;
			jumpStage = 0;
			sideOffset = 0.0f;
			groundY = 90.0f;
			lean = 0.0f;
			bounceDamping = 0.0f;
			scaleA = 1.0f;
			lean = 1.0f;
			speedX = 0.0;
			tiltSpeed = 0.0f;
			body.shiftX = 0.0f;
			probeY = 0.25;
			aimOffset = 0.25f;
			hitCount = 0;
			distanceMark = 0.0f;
			landX = 0.0f;
			hitHeight = 2.6f;
			deathSeg = null;
			head.scaleX = 1.0f;
			head.scaleY = 1.0f;
			resetFlag = 0;
			wallHit = false;
			
			fps = GameSettings.frameRate;
			frameScale = 60.0 / fps;
			// The spray emitter moves to x -50, behind the start at -27.
			sprayEmitter.positionX = -50.0f;
			canFollow = true;
			resetParticles();
		}
		
		/**
		 * One-step segment correction like the check in update(), but on the current posX and
		 * without the canFollow condition. The backward branch expects currentSeg to be non-null.
		 */
		final void snapToSegment()
		{
			final LevelGenerator.Segment seg;
			
			seg = currentSeg;
			if(seg != null && seg.bounds != null && seg.nextSegment != null && seg.bounds.isBeyond((float)posX)) {
				currentSeg = currentSeg.nextSegment;
			} else if(posX < currentSeg.originX) {
				currentSeg = currentSeg.prevSegment;
			}
		}
		
		/**
		 * One frame for this ball: save previous values, advance animTime, test the goal and the
		 * segment, run the state's case, then place the parts and turn the shared angles. Some
		 * setup cases break and take effect next frame. Others fall through into their running
		 * case in the same frame: dead back, dead front, online win, title and rotate test.
		 */
		final void update(double deltaSeconds, GameSettings settings, Vibrator vibrator, boolean pressed, boolean d_scout, boolean resetFlag, SoundPool soundPool)
		{
			// Previous values are saved before any state moves the ball.
			prevX = posX;
			prevRadius = ballRadius;
			prevY = posY;
			
			/* Every frame, update a common animation time value */
			animTime += deltaSeconds;
			PlayerBall player = PlayerState.this.ball;
			// The goal test reads and writes the main ball, so calling update() on shadowBall can
			// also send the main ball to S_WALK_TO_GOAL.
			if (player.posX > 1820.0 && player.canFollow) {
				player.state = GameState.S_WALK_TO_GOAL;
				goalReached = true;
			}
			
			/* See if we step to new line segment */
			if(currentSeg != null && currentSeg.bounds != null && currentSeg.nextSegment != null
					&& canFollow && currentSeg.bounds.isBeyond((float)prevX)) {
				// The forward step needs canFollow and tests prevX. The backward branch below
				// tests posX against originX. Only one of them runs per frame.
				currentSeg = currentSeg.nextSegment;
			} else if(currentSeg != null && posX < currentSeg.originX) {
				currentSeg = currentSeg.prevSegment;
			}
					
			switch (state) {
			case WALK: {
				// The shared tail emitter follows the feet, 0.3 behind posX.
				final ParticleSystem.Emitter fire = particles.tail;
				fire.positionX = (float) posX - 0.3f;
				fire.positionY = (float) posY;
				
				pulseTween(0.35f, 0.2f, deltaSeconds);
				
				if (deltaSeconds > 0.0) {
					// Moves at a fixed 31.2 units per second, ignoring speedX; about 0.52 per
					// frame at 60 fps.
					posX += 31.200000762939453 * deltaSeconds;
				}
				
				animateWalk();
				
				// A fresh tap starts a jump; holding from an earlier frame does not.
				if (pressed && !prevPressed) {
					startJump(vibrator);
					hopCount = 1;
				}
				
				// noCollide skips contacts only while walking; JUMP always calls checkLanding.
				if (!noCollide)
					checkLanding();
				break;
			}
			case JUMP: {
				// maxReach records the peak height of this jump.
				if (posY > maxReach)
					maxReach = posY;
				
				pulseTween(0.35f, 0.2f, deltaSeconds);
				
				if (deltaSeconds > 0.0) {
					posX += 31.200000762939453 * deltaSeconds;
				}
				
				// Holding adds 2.71 per second to speedY. Stage 1 lasts until the first release,
				// which moves to stage 2. The first held frame in stage 2 decides: above
				// jumpCeiling gives hover (stage 3, hover vibration, wider spray, at least 0.1
				// upward speed), otherwise stage 4. With the ceiling at 3.0, a press at posY 3.5
				// hovers and one at 2.0 does not.
				if (pressed) {
					speedY += 2.7100271 * deltaSeconds;
					sprayEmitter.state = 1;
					if (jumpStage == 2) {
						if (posY > jumpCeiling) {
							vibrateStage = 3;
							vibrateIfEnabled(PlayerState.this.settings, vibrator, vibrationSettings.hoverTime, vibrationSettings.hoverEnabled);
							jumpStage = 3;
							sprayEmitter.setSpread(0.5f, -0.3f, 1.0f, 0.0f);
							if (speedY < 0.10000000149011612)
								speedY = 0.10000000149011612;
						} else {
							jumpStage = 4;
						}
					}
				} else {
					sprayEmitter.state = 0;
					if (jumpStage == 1)
						jumpStage = 2;
				}
				
				/* Gravity is scaled against the frame rate */
				if (fps > 55.0) {
					// Above 55 fps the position factor is (fps - 60) × 0.0569 + 60 and gravity is
					// scaled by 1 - (fps - 60) × 0.000217. At 60 fps that gives 60 and 1.0; at 120
					// fps, 63.41 and 0.987. At 55 fps or less the fixed factors 57.636 and 1.00395
					// are used.
					posY += speedY * deltaSeconds * ((fps - 60.0) * 0.0569 + 60.0);
					speedY -= deltaSeconds * 3.333333333333 * (1.0 - (fps - 60.0) * 0.00021666666666);
				} else {
					posY += speedY * deltaSeconds * 57.636;
					speedY -= deltaSeconds * 3.333333333333 * 1.0039499998092651;
				}
				
				// Lean follows vertical speed, so 0.36 gives 7.2; the body and tail angles follow
				// it too.
				lean = (float) (speedY * 20.0);
				body.setRotationTarget((float) (speedY * 30.0 + 20.0), 99);
				
				// A non-zero wagMode wags the tail on a fast sine instead of tying it to speedY.
				if (GameSettings.wagMode != 0) {
					tail.angle = (float) (Math.sin(animTime * 70.0) * 10.0) + 15.0f;
				} else {
					tail.angle = 0.8f - (float) speedY * 40.0f;
				}
				
				// Hover stage: sideOffset = 5 sin(posX) sways the arms apart, the spray moves to
				// 1.1 behind and 0.45 above posY, and the head bobs.
				if (jumpStage == 3) {
					sideOffset = (float) Math.sin(posX) * 5.0f;
					sprayEmitter.positionX = (float) posX - 1.1f;
					sprayEmitter.positionY = (float) posY + 0.45f;
					head.setRotationTarget((float) (speedY * 50.0 + 120.0) + (float) Math.sin(animTime * 50.0) * 3.0f, 99);
					eyeLeft.setHeading(-(float) speedY * 100.0f + 130.0f, 0.12f);
					eyeRight.setHeading(-(float) speedY * 100.0f + 130.0f, 0.12f);
					leftLeg.shiftY = 0.1f;
					rightLeg.shiftY = 0.1f;
					leftLeg.setRotationTarget((float) (speedY * -60.0) + 25.0f, 99);
					rightLeg.setRotationTarget((float) (speedY * -60.0) + 25.0f, 99);
					if (GameSettings.wagMode == 0) {
						tail.angle = (float) (Math.sin(animTime * 20.0) * 8.0) + -5.0f;
					}
				} else {
					sideOffset = 0.0f;
					sprayEmitter.positionX = (float) posX - 0.8f;
					sprayEmitter.positionY = (float) posY + 0.6f;
					head.setRotationTarget((float) (speedY * 50.0 + 90.0), 99);
					eyeLeft.setHeading(-(float) speedY * 140.0f + 90.0f, 0.05f);
					eyeRight.setHeading(-(float) speedY * 140.0f + 90.0f, 0.07f);
					leftLeg.setRotationTarget((float) (speedY * -60.0), 99);
					rightLeg.setRotationTarget((float) (speedY * -60.0) + 20.0f, 99);
					leftLeg.shiftY = -0.1f;
					rightLeg.shiftX = 0.2f;
				}
				
				// Against a wall the body sags toward -0.15 at 2 per second, the arms at half
				// that, and the eyes lift by a third of the sag. Away from a wall it recovers at
				// 0.5 per second and the arms at 0.25.
				if (wallHit) {
					final float shift = body.shiftY;
					if (shift > -0.15f) {
						body.shiftY = (float) (shift - deltaSeconds * 2.0);
						leftArm.shiftY = (float) (leftArm.shiftY - deltaSeconds);
						rightArm.shiftY = (float) (rightArm.shiftY - deltaSeconds);
					}
					eyeLeft.setHeading(0.0f, -body.shiftY * 0.333333f);
					eyeRight.setHeading(0.0f, -body.shiftY * 0.333333f);
				} else {
					final float shift = body.shiftY;
					if (shift < 0.0f) {
						body.shiftY = (float) (shift + 0.5 * deltaSeconds);
						final double step = 0.25 * deltaSeconds;
						leftArm.shiftY = (float) (leftArm.shiftY + step);
						rightArm.shiftY = (float) (rightArm.shiftY + step);
					}
				}
				
				// Buffered re-jump. Releasing sets holdState 1. A fresh tap while falling below
				// jumpCeiling then sets 2, which makes the landing start a new jump at once.
				if (!pressed) {
					holdState = 1;
				} else if (holdState == 1 && !prevPressed && pressed && posY < jumpCeiling && speedY < 0.0) {
					holdState = 2;
				}
				
				// Ground reached. The sag is cleared, then one of three things happens: the
				// buffered jump starts after the landing vibration, a tap in this same frame
				// starts one, or the ball lands into S_WALK with a squash pulse from phase 0.7.
				if (posY <= 0.0) {
					body.shiftY = 0.0f;
					leftArm.shiftY = 0.0f;
					rightArm.shiftY = 0.0f;
					if (holdState == 2) {
						posY = 0.0;
						sprayEmitter.state = 0;
						body.defaultAngle = 20.0f;
						speedY = 0.0;
						lean = 0.0f;
						speedX = 1.0;
						vibrateIfEnabled(PlayerState.this.settings, vibrator, vibrationSettings.landTime, vibrationSettings.landEnabled);
						startJump(vibrator);
					} else {
						if (pressed && !prevPressed) {
							startJump(vibrator);
							hopCount = 1;
						} else {
							posY = 0.0;
							jumpPhase = 1;
							bobPhase = 0.699999988079071;
							state = GameState.S_WALK;
						}
						vibrateIfEnabled(PlayerState.this.settings, vibrator, vibrationSettings.landTime, vibrationSettings.landEnabled);
					}
				}
				
				// Contacts are checked after the move, so this frame's contact code sees the new
				// position.
				checkLanding();
				break;
			}
			// Walking setup: clears the jump values, stateTimer and maxReach, restarts animTime
			// and the tail emitter, then hands over to WALK, or to a jump when holdState 2 is
			// buffered and the button is held.
			case S_WALK:
				resetParticles();

				body.shiftX = 0.0f;
				maxReach = 0.0;
				stateTimer = 0.0;
				scaler.alignment = 0;
				posY = 0.0;
				jumpOffset = 0.2f;
				animTime = 0.0;
				jumpStage = 0;
				canFollow = true;
				
				leftArm.orbitRadius = 1.2f;
				leftArm.angleDeg = 15.0f;
				pauseFrames = 20;
				sprayEmitter.state = 0;

				body.defaultAngle = 20.0f;
				speedY = 0.0;
				lean = 0.0f;
				speedX = 1.0;
				sideOffset = 0.0f;
				leftArm.shiftX = 0.0f;
				
				eyeLeft.setHeading(90.0f, 0.04f);
				eyeRight.setHeading(90.0f, 0.04f);
				
				tail.angle = 0.0f;
				posX += 31.200000762939453 * deltaSeconds;
				
				if (pressed && holdState == 2) {
					startJump(vibrator);
				} else {
					state = GameState.WALK;
				}
				
				if (pressed && !prevPressed) {
					startJump(vibrator);
					hopCount = 1;
				}
				
				if(skinIndex != 0) {
					head.shiftY = 0.0f;
				}
				break;

			// Backward-fall setup: stops segment following, pops the ball up with speedY 0.36,
			// poses limbs and head, fires the crash vibration scaled down by hitCount and switches
			// to FALL_BACK.
			case S_FALLBACK:
				canFollow = false;
				leftLeg.wave = 0.000f;
				bounceLock = 0;
				sprayEmitter.state = 0;

				sprayEmitter.positionX = (float) posX + 0.5f;
				sprayEmitter.positionY = (float) posY + 0.5f;
				
				speedY = 0.36;

				body.startMove(99.0f, 0.0f, 99.0f, 99.0f, 999.0f, 0.0f, 200.0, 99);

				leftLeg.defaultAngle = 20.0f;
				rightLeg.defaultAngle = -20.0f;
				leftArm.defaultAngle = 160.0f;
				rightArm.defaultAngle = 140.0f;
				
				if(skinIndex == 0) {
					head.startRotate(90.0f, 170.0f, 400.0, 99);
				}
				
				if (skinIndex == 0) {
					head.startRotate(220.0f, 160.0f, 230.0, 99);
				} else {
					head.startRotate(240.0f, 220.0f, 230.0, 99);
				}
				
				eyeLeft.setHeading(-90.0f, 0.06f);
				eyeRight.setHeading(90.0f, 0.06f);
				
				// Crash vibration shrinks 10% per hit: 300 ms at hitCount 2 gives 240 ms.
				// vibrateScale here is 1 - (hitCount - 1) × 0.1, so hitCount 3 gives 0.8, whereas
				// S_FALLFWD gives 0.6.
				vibrateIfEnabled(PlayerState.this.settings, vibrator, (int) (vibrationSettings.crashTime * (1.0f - hitCount * 0.1f)), vibrationSettings.crashEnabled);
				
				vibrateStage = 2;
				vibrateScale = 1.0f - (hitCount - 1) * 0.1f;
				
				state = GameState.FALL_BACK;
				break;
				
			case FALL_BACK: {
				// The rear probe reaches further as the ball tips back: lean 0 gives 0.25, growing
				// with the sine of the scaled lean toward about 2.75.
				probeY = Math.sin(lean * 0.01754) * 2.5 + 0.25;
				aimOffset = 0.25f;
				
				final double vx = speedX;
				// Speed is in units per 60 Hz frame and decays by a factor of 1 - 1.5 ×
				// deltaSeconds, ×0.975 at 60 fps.
				posX += vx * deltaSeconds * 60.0;
				speedX = vx * (1.0 - 1.5 * deltaSeconds);
				
				posY += speedY * deltaSeconds * 60.0;
				speedY -= deltaSeconds * 3.333333333333;

				// Lean rises 180 per second until it is at least 90.
				if (lean < 90.0f) {
					lean = lean + (float) (3.0 * deltaSeconds * 60.0);
				}			
				
				// Dropping below the ground starts a backward bounce with lean fixed at 90.
				if (posY < 0.0) {
					lean = 90.0f;
					bounceDamping = 0.8f;
					state = GameState.S_BOUNCE_BACK;
				}		
				
				// Adds 100 per second; passing 160 (1.6 s since the timer was last reset) ends the
				// run through onDeath.
				stateTimer += 100.0 * deltaSeconds;
				
				if (stateTimer > 160.0) {
					state = onDeath(settings);
				}
				updateSegment();
				checkLanding();
				break;
			}
			// Forward mirror of FALL_BACK. The front probe's aimOffset grows with lean instead,
			// reaching about 2.75 at lean -90. Lean falls 180 per second to -90, the height
			// wobbles, and the limit is 70, i.e. 0.7 s.
			case FALL_FWD: {
				probeY = 0.25;
				aimOffset = -(float) Math.sin(lean * 0.01754) * 2.5f + 0.25f;
				
				final double vx = speedX;
				posX += vx * deltaSeconds * 60.0;
				speedX = vx * (1.0 - 1.5 * deltaSeconds);
				
				posY += speedY * deltaSeconds * 60.0;
				speedY -= deltaSeconds * 3.333333333333;
				
				if (lean > -90.0f)
					lean = (float) (lean - 3.0 * deltaSeconds * 60.0);
				
				if (posY < 0.0) {
					lean = -90.0f;
					bounceDamping = 0.4f;
					state = GameState.S_BOUNCE_FWD;
				}
				
				scaler.scaleY = (float) Math.sin(animTime * 13.0) * 0.15f + 0.9f;
				
				stateTimer += 100.0 * deltaSeconds;
				
				if (stateTimer > 70.0) {
					state = onDeath(settings);
				}
				updateSegment();
				checkLanding();
				body.angle = (float) Math.sin(animTime * 13.0) * 20.0f;
				break;
			}
			// Ground hit while falling back. A slow descent (speedY between -0.5 and 0) settles
			// and sets bounceLock. A faster one rebounds at half speed, so -0.8 becomes 0.4, loses
			// 20% of speedX and vibrates with vibrateScale 1 - (bounceStreak - 1) × 0.2, 0.6 on
			// the third bounce.
			case S_BOUNCE_BACK:
				bounceStreak += 1.0f;
				jumpPhase = 1;
				bobPhase = 0.5;
				
				tail.scaleY = 1.0f;
				tail.scaleX = 1.0f;
				tail.angle = 0.0f;
				
				if (speedY > -0.5 && speedY < 0.0) {
					posY = 0.0;
					speedY = 0.0;
					bounceLock = 1;
				} else {
					posY = 0.01f;
					speedY *= -0.5f;
					speedX *= 0.8f;
					
					vibrateIfEnabled(PlayerState.this.settings, vibrator, vibrationSettings.bounceTime, vibrationSettings.bounceEnabled);
					
					vibrateStage = 4;
					vibrateScale = 1.0f - (bounceStreak - 1.0f) * 0.2f;
				}
				
				body.startMove(99.0f, 0.0f, 99.0f, 99.0f, -20.0f, 20.0f, 200.0, 99);

				if (skinIndex == 0) {
					head.startRotate(240.0f, 180.0f, 230.0, 99);
					head.alignment = 82;
				} else {
					head.startRotate(240.0f, 220.0f, 230.0, 99);
				}

				leftArm.startRotate(120.0f, 180.0f, 330.0, 99);
				rightArm.startRotate(120.0f, 160.0f, 330.0, 99);
				leftLeg.startRotate(60.0f, 0.0f, 230.0, 99);
				rightLeg.startRotate(40.0f, -20.0f, 230.0, 99);

				sprayEmitter.positionX = (float) posX + 0.5f;
				sprayEmitter.positionY = (float) posY + 0.5f;
				sprayEmitter.startEmitting(4.0f);
				sprayEmitter.setSpread(0.20f, 0.10f, 0.0f, 0.0f);
				state = GameState.BOUNCE_BACK;
				break;
				
			case BOUNCE_BACK: {
				/* Bounce animation on back */
				pulseDown(0.3f, 0.4f, deltaSeconds);
				
				// The tail swings on a sine at 30 per second: 25 times it for skins other than 0,
				// 3 times for skin 0.
				swing = (float) Math.sin(animTime * 30.0);
				tail.angle = (skinIndex != 0 ? 25.0f : 3.0f) * swing;
				tail.scaleX = 0.85f - swing * 0.3f;
				
				// Same rear-probe rule as FALL_BACK, but starting at 0.15.
				probeY = Math.sin(lean * 0.01754) * 2.5 + 0.15000000596046448;
				aimOffset = 0.25f;
				
				final double vx = speedX;
				posX += vx * deltaSeconds * 60.0;
				
				double nextX = posX;
				posY += speedY * deltaSeconds * 60.0;
				speedY -= deltaSeconds * 3.333333333333;
				
				if (lean < 90.0f) {
					lean = lean + 3.0f;
				}
				
				// Until bounceLock is set, the ball keeps falling and bounces again below the
				// ground. Once set, it is pinned to the ground and slides to a stop with 6 ×
				// deltaSeconds friction.
				if (bounceLock == 0) {					
					speedX = vx * (1.0 - 1.5 * deltaSeconds);

					if (posY < 0.0) {
						lean = 90.0f;
						bounceDamping = 0.8f;
						state = GameState.S_BOUNCE_BACK;
					}
				} else {								
					speedX = vx * (1.0 - 6.0 * deltaSeconds);
					speedY = 0.0;
					posY = 0.0;
				}

				// nextX is posX after this frame's move, taken before the contact check; the spray
				// sits 0.5 beyond it.
				sprayEmitter.positionX = (float) nextX + 0.5f;
				sprayEmitter.positionY = (float) posY + 0.5f;
				stateTimer += 100.0 * deltaSeconds;
				
				// The limit of 90 runs on the timer the fall already used, since the bounce setup
				// doesn't reset it.
				if (stateTimer > 90.0) {
					state = onDeath(settings);
				}
				updateSegment();
				checkLanding();
				break;
			}
			// Forward mirror of BOUNCE_BACK. The squash uses -0.3, the tail swings at 22 times a
			// sine at 20 per second, and a ground hit returns to S_BOUNCE_FWD without fixing lean.
			case BOUNCE_FWD:
				pulseDown(-0.3f, 0.4f, deltaSeconds);

				probeY = 0.25;
				aimOffset = -(float) Math.sin(lean * 0.01754) * 2.5f + 0.25f;
				
				posX += speedX * deltaSeconds * 60.0;

				posY += speedY * deltaSeconds * 60.0;
				speedY -= deltaSeconds * 3.333333333333;

				swing = (float) Math.sin(animTime * 20.0);

				tail.angle = swing * 22.0f;
				
				scaler.scaleY = (float) Math.sin(animTime * 13.0) * 0.15f + 0.9f;
				
				if (bounceLock == 0) {	
					speedX *= 1.0 - 1.5 * deltaSeconds;
					
					/* Fell to ground - landed */
					if (posY < 0.0){
						bounceDamping = 0.4f;
						state = GameState.S_BOUNCE_FWD;
					}
				} else {								
					speedX *= 1.0 - 6.0 * deltaSeconds;
					speedY = 0.0;
					posY = 0.0;
				}

				sprayEmitter.positionX = (float) posX + 0.5f;
				sprayEmitter.positionY = (float) posY + 0.5f;
				stateTimer += 100.0 * deltaSeconds;
				
				if (stateTimer > 90.0) {
					state = onDeath(settings);
				}
				updateSegment();
				checkLanding();
				body.angle = (float) Math.sin(animTime * 13.0) * 20.0f;
				break;

			// Setup for lying on the back; falls through to DEAD_BACK in the same frame. The eye
			// look angle is 115 on HOW_FAIL, otherwise settings.speedX / 1850 × 80 + 75, so a
			// distance of 925 also gives 115. tweenState -1 holds the eyes until one second has
			// passed.
			case S_DEAD_BACK:
				stateTimer = 0.0;
				posY = 0.0;
				bounceDamping = 0.8f;
				if (skinIndex == 0) {
					head.alignment = 82;
				}
				head.setRotationTarget(180.0f, 99);
				scaler.scaleX = 1.0f;
				leftArm.stage = 1;
				jumpPhase = 0;
				scaler.shiftX = 0.0f;
				scaler.setRotationTarget(0.0f, 99);
				
				if (GameSettings.resultState == ScreenState.HOW_FAIL) {
					eyeLeft.lookAngle = 115.0f;
				} else {
					eyeLeft.lookAngle = PlayerState.this.settings.speedX / 1850.0f * 80.0f + 75.0f;
				}
				eyeLeft.tweenState = 0;
				eyeRight.lookAngle = eyeLeft.lookAngle;
				eyeRight.tweenState = 0;
				eyeLeft.tweenState = -1;
				state = GameState.DEAD_BACK;
			// stateTimer now counts seconds. After 1 s the waving arms rotate to a rest pose
			// (stage 2), and the eyes start a 300 ms move to the look angle with a hold time from
			// the table.
			case DEAD_BACK: {
				stateTimer += deltaSeconds;
				posY = 0.0;
				
				if (leftArm.stage == 1) {
					leftArm.setTarget(99.0f, leftLeg.wave * 0.1f - 0.05f, leftLeg.wave * 20.0f + 120.0f, 99);
					rightArm.setTarget(99.0f, -leftLeg.wave * 0.1f, -leftLeg.wave * 20.0f + 100.0f, 99);
					leftLeg.wave = (float) Math.sin(animTime * 13.0);
					if (stateTimer > 1.0) {
						leftArm.startRotate(leftLeg.wave * 20.0f + 120.0f, 195.0f, 200.0, 99);
						rightArm.startRotate(-leftLeg.wave * 20.0f + 100.0f, 200.0f, 200.0, 99);
						leftArm.stage = 2;
					}
				} else if (leftArm.stage == 2) {
					leftLeg.wave = (float) Math.sin(animTime * 8.0);
				}
				
				if (stateTimer > 1.0 && eyeLeft.tweenState == -1) {
					PlayerState.this.ball.setEyeTarget(eyeLeft.lookAngle, 0.1f, 300.0, 99.0);
				}
				
				stepTween(deltaSeconds);
				
				// Slow breathing: scaler size, scaler lift and body shift all follow sin(3.25 t).
				swing = (float) Math.sin(animTime * 3.25);
				scaler.scaleY = 0.05f * swing + 0.95f;
				scaler.scaleX = 0.05f * swing + 0.95f;
				scaler.shiftY = (float) (swing * 0.04) + 0.0f;
				body.shiftX = (float) (swing * 0.05);
				
				if (skinIndex != 0) {
					head.shiftY = 0.0f;
					head.setRotationTarget(swing + 230.0f, 99);
				} else {
					head.shiftY = 0.16f;
				}
				
				body.setTarget(99.0f, 0.06f, leftLeg.wave + 15.0f, 99);
				leftLeg.setTarget(99.0f, 0.0f, -leftLeg.wave * 1.5f - 20.0f, 99);
				rightLeg.setTarget(99.0f, 0.25f, leftLeg.wave * 1.5f, 99);
				
				if (skinIndex != 0) {
					tail.angle = leftLeg.wave * 0.15f;
				} else {
					tail.angle = swing * 5.0f;
				}
				tail.scaleY = leftLeg.wave * 0.03f + 0.97f;
				break;
			}
			// Setup for lying face down; falls through to DEAD_FRONT. Limbs rotate out, posY is
			// 0.5 and lean -90. The look angle is speedX / 1850 × 80 - 60, so 925 gives -20.
			case S_DEAD_FRONT:
				stateTimer = 0.0;
				eyeLeft.tweenState = 0;
				eyeRight.tweenState = 0;

				leftLeg.startRotate(-90.0f, 0.0f, 200.0, 99);
				rightLeg.startRotate(-90.0f, -20.0f, 200.0, 99);
				leftArm.startRotate(280.0f, 370.0f, 300.0, 99);
				rightArm.startRotate(320.0f, 370.0f, 300.0, 99);

				posY = 0.5;
				
				scaler.scaleY = 1.0f;
				scaler.scaleX = 1.0f;
				jumpPhase = 0;
				scaler.shiftX = 0.0f;
				scaler.shiftY = 0.0f;
				lean = -90.0f;
				
				leftLeg.spin = 0.0f;
				rightLeg.spin = 0.0f;
				
				eyeLeft.tweenState = -1;
				eyeLeft.lookAngle = PlayerState.this.settings.speedX / 1850.0f * 80.0f + -60.0f;
				eyeRight.lookAngle = eyeLeft.lookAngle;
				if(skinIndex == 0) {
					head.alignment = 8;
				}
				state = GameState.DEAD_FRONT;
			case DEAD_FRONT: {
				// After 1 s the eyes move once to the look angle, or to -33 on HOW_FAIL.
				// setEyeTarget moves tweenState off -1, so this runs only once.
				if ((stateTimer += deltaSeconds) > 1.0 && eyeLeft.tweenState == -1) {
					final PlayerBall target = PlayerState.this.ball;
					final float lookAngle;
					if (GameSettings.resultState != ScreenState.HOW_FAIL) {
						lookAngle = eyeLeft.lookAngle;
					} else {
						lookAngle = -33.0f;
					}
					target.setEyeTarget(lookAngle, 0.07f, 300.0, 99.0);
				}
				
				stepTween(deltaSeconds);

				leftLeg.wave = (float) Math.sin(animTime * 2.0 * 6.5);
				rightLeg.wave = (float) Math.sin(animTime * 6.5 * 2.0);
				swing = (float) Math.sin(animTime * 0.5 * 6.5);
				scaler.scaleY = swing * 0.02f + 0.98f;
				scaler.scaleX = 0.02f * swing + 0.98f;
				scaler.shiftY = (float) (swing * 0.02);
				body.shiftX = 0.5f - (float) (swing * 0.02);
				body.setRotationTarget(90.0f - swing * 1.3f, 99);
				
				head.setRotationTarget(leftLeg.wave + 180.0f - swing * 3.3f, 99);
				
				if (skinIndex == 0) {
					tail.angle = swing * 2.0f;
				}
				break;
			}
			// Forward ground hit with the same settle-or-rebound rule as S_BOUNCE_BACK, then
			// forward-facing rotations and a spray 0.5 behind the ball with spread -0.20.
			case S_BOUNCE_FWD:
				if(skinIndex == 0)
					head.alignment = 8;
				
				bounceStreak += 1.0f;
				jumpPhase = 1;
				bobPhase = 0.4f;
				
				if (speedY < 0.0 && speedY > -0.5) {
					posY = 0.0;
					speedY = 0.0;
					bounceLock = 1;
				} else {
					posY = 0.01f;
					speedY *= -0.5;
					speedX *= 0.8f;
					
					vibrateIfEnabled(PlayerState.this.settings, vibrator, vibrationSettings.bounceTime, vibrationSettings.bounceEnabled);
					
					vibrateStage = 4;
					vibrateScale = 1.0f - (bounceStreak - 1.0f) * 0.2f;
				}
				
				if (posY > 1.0) {
					body.startRotate(120.0f, 60.0f, 300.0, 99);
				} else {
					body.startRotate(120.0f, 80.0f, 300.0, 99);
				}	
				
				head.startRotate(150.0f, 180.0f, 300.0, 99);

				leftArm.startRotate(280.0f, 370.0f, 300.0, 99);
				rightArm.startRotate(320.0f, 370.0f, 300.0, 99);
				leftLeg.startRotate(-90.0f, 0.0f, 200.0, 99);
				rightLeg.startRotate(-90.0f, -20.0f, 200.0, 99);

				sprayEmitter.positionX = (float) posX - 0.5f;
				sprayEmitter.positionY = (float) posY + 0.5f;
				sprayEmitter.startEmitting(4.0f);
				sprayEmitter.setSpread(-0.20f, 0.10f, 0.0f, 0.0f);
				state = GameState.BOUNCE_FWD;
				break;

			// Forward-fall setup: stops following, poses the limbs forward, pops up with speedY
			// 0.324, and keeps at least 0.3 forward speed after a 20% cut, so 1.0 becomes 0.8 and
			// 0.2 becomes 0.3.
			case S_FALLFWD:
				canFollow = false;
				leftLeg.wave = 0.000f;
				bounceLock = 0;
				sprayEmitter.state = 0;
				
				leftLeg.defaultAngle = -90.0f;
				rightLeg.defaultAngle = -90.0f;
				leftArm.defaultAngle = 300.0f;
				rightArm.defaultAngle = 320.0f;
				
				head.setRotationTarget(160.0f, 99);
				body.setRotationTarget(90.0f, 99);
				
				body.shiftX = 0.40f;
				speedY = 0.32399999141693114;
				
				speedX *= 0.800000011920929;
				
				if (speedX < 0.30000001192092896)
					speedX = 0.30000001192092896;
				
				// The crash vibration shrinks 10% per hit, while vibrateScale drops 20% per hit
				// after the first.
				vibrateIfEnabled(PlayerState.this.settings, vibrator, (int) (vibrationSettings.crashTime * (1.0f - hitCount * 0.1f)), vibrationSettings.crashEnabled);
				vibrateStage = 2;
				vibrateScale = 1.0f - (hitCount - 1) * 0.2f;
				state = GameState.FALL_FWD;
				break;
				
			// Like S_FALLFWD, but keeps the downward speed that checkLanding gave the head hit and
			// starts at lean -45.
			case S_HIT_HEAD:
				canFollow = false;
				leftLeg.wave = 0.000f;
				bounceLock = 0;
				sprayEmitter.state = 0;

				leftLeg.defaultAngle = -90.0f;
				rightLeg.defaultAngle = -90.0f;
				leftArm.defaultAngle = 300.0f;
				rightArm.defaultAngle = 320.0f;
				lean = -45.0f;

				head.setRotationTarget(160.0f, 99);
				body.setRotationTarget(90.0f, 99);
				
				body.shiftX = 0.40f;

				speedX *= 0.800000011920929;
				
				if (speedX < 0.30000001192092896)
					speedX = 0.30000001192092896;
				
				vibrateIfEnabled(PlayerState.this.settings, vibrator, (int) (vibrationSettings.crashTime * (1.0f - hitCount * 0.1f)), vibrationSettings.crashEnabled);
				vibrateStage = 2;
				vibrateScale = 1.0f - (hitCount - 1) * 0.2f;
				state = GameState.FALL_FWD;
				break;

			// Victory setup; falls through into the idle loop in the same frame.
			case S_WON_ONLINE:
				state = GameState.WON_ONLINE;
				jumpOffset = 0.2f;

				leftArm.orbitRadius = 1.2f;
				leftArm.shiftX = 0.0f;
				leftArm.angleDeg = 20.0f;
				pauseFrames = 44;

				head.shiftY = 0.0f;
				bounceDamping = 0.0f;
				body.shiftX = 0.0f;
				posY = 0.15000000596046448;
				PlayerState.this.ball.eyeLeft.setHeading(-5.0f, 0.0f);
				PlayerState.this.ball.eyeRight.setHeading(-5.0f, 0.0f);
				leftLeg.shiftY = -0.15f;
			// Idle sway on sin(13 t). Without a pulse, scaler and tail breathe; with one,
			// pulseTween runs. Eyes take idle headings only when stepTween reports 0, so a running
			// eye tween is not overwritten.
			case WON_ONLINE:
				swing = (float) Math.sin(animTime * 2.0 * 6.5);
				if (jumpPhase == 0) {
					scaler.scaleY = 0.94f - (float) (swing * 0.06);
					scaler.scaleX = (float) (swing * 0.06) + 0.94f;
					tail.scaleY = 0.97f - (float) (swing * 0.06);
					tail.scaleX = (float) (swing * 0.1) + 0.95f;
				} else {
					pulseTween(0.25f, 0.13f, deltaSeconds);
				}
				
				leftLeg.wave = swing;
				rightLeg.wave = swing;
				leftLeg.shiftX = swing * 0.02f + -0.2f;
				rightLeg.shiftX = swing * 0.02f + 0.2f;
				
				lean = leftLeg.wave;
				body.setTarget(99.0f, leftLeg.wave * 0.1f, leftLeg.wave * 3.0f + 20.0f, 99);
				
				if (stepTween(deltaSeconds) == 0) {
					eyeLeft.setHeading(20.0f, -leftLeg.wave * 0.02f);
					eyeRight.setHeading(20.0f, -leftLeg.wave * 0.02f);
				}
				
				head.setRotationTarget(leftLeg.wave * 5.0f + 90.0f, 99);
				leftArm.setTarget(-0.03f, leftLeg.wave * 0.2f, leftLeg.wave * 20.0f - 120.0f, 99);
				rightArm.setTarget(0.1f, leftLeg.wave * 0.2f, leftLeg.wave * 20.0f + 120.0f, 99);
				leftLeg.setRotationTarget(-leftLeg.wave * 4.0f, 99);
				rightLeg.setRotationTarget(-leftLeg.wave * 4.0f, 99);
				break;

			// Switches to TITLE for the next frame with jumpOffset -2, without the title's eye and
			// head setup.
			case S_WON:
				state = GameState.TITLE;
				jumpOffset = -2.0f;
				leftArm.orbitRadius = 1.2f;
				leftArm.shiftX = 0.0f;
				leftArm.angleDeg = 20.0f;
				pauseFrames = 44;
				body.shiftX = 0.0f;
				leftLeg.shiftY = -0.15f;
				bounceDamping = 0.0f;
				posY = 0.15000000596046448;
				break;
				
			// Title setup; on TRAIN_WON the main ball's eyes get heading -5. Falls through into
			// TITLE.
			case S_TITLE:
				state = GameState.TITLE;
				jumpOffset = 0.2f;
				leftArm.orbitRadius = 1.2f;
				leftArm.shiftX = 0.0f;
				leftArm.angleDeg = 20.0f;
				pauseFrames = 44;
				posY = 0.0;
				bounceDamping = 0.0f;
				body.shiftX = 0.0f;
				posY = 0.15000000596046448;
				
				if (GameSettings.resultState == ScreenState.TRAIN_WON) {
					PlayerState.this.ball.eyeLeft.setHeading(-5.0f, 0.07f);
					PlayerState.this.ball.eyeRight.setHeading(-5.0f, 0.07f);
				}
				
				head.shiftY = 0.0f;
				leftLeg.shiftY = -0.15f;
			case TITLE:
				swing = (float) Math.sin(animTime * 2.0 * 6.5);
				if (jumpPhase == 0) {
					scaler.scaleY = 0.94f - (float) (swing * 0.06);
					scaler.scaleX = (float) (swing * 0.06) + 0.94f;
					tail.scaleY = 0.97f - (float) (swing * 0.06);
					tail.scaleX = (float) (swing * 0.1) + 0.95f;
				} else {
					pulseTween(0.25f, 0.13f, deltaSeconds);
				}

				// Skin 0 wags the tail. Other skins scale the head against the scaler, so
				// scaler.scaleX 0.88 gives head.scaleY 1.12 and the head swells as the body
				// narrows.
				if (skinIndex == 0) {
					tail.angle = swing * 5.0f;
				} else {
					head.scaleY = 2.0f - PlayerState.this.ball.scaler.scaleX * 1.0f;
					head.scaleX = 2.0f - PlayerState.this.ball.scaler.scaleY * 1.0f;
				}

				leftLeg.wave = swing;
				rightLeg.wave = swing;
				leftLeg.shiftX = swing * 0.02f + -0.2f;
				rightLeg.shiftX = swing * 0.02f + 0.2f;
				
				lean = leftLeg.wave;
				body.setTarget(99.0f, leftLeg.wave * 0.1f, leftLeg.wave * 3.0f + 20.0f, 99);

				if (stepTween(deltaSeconds) == 0) {
					if (skinIndex != 0) {
						eyeLeft.setHeading(20.0f, -leftLeg.wave * 0.02f);
						eyeRight.setHeading(20.0f, -leftLeg.wave * 0.02f);
					} else {
						eyeLeft.setHeading(20.0f, -leftLeg.wave * 0.01f);
						eyeRight.setHeading(20.0f, -leftLeg.wave * 0.01f);
					}
				}
				
				head.setRotationTarget(leftLeg.wave * 5.0f + 90.0f, 99);
				leftArm.setTarget(-0.03f, leftLeg.wave * 0.2f, leftLeg.wave * 20.0f - 120.0f, 99);
				rightArm.setTarget(0.1f, leftLeg.wave * 0.2f, leftLeg.wave * 20.0f + 120.0f, 99);
				leftLeg.setRotationTarget(-leftLeg.wave * 4.0f, 99);
				rightLeg.setRotationTarget(-leftLeg.wave * 4.0f, 99);
				break;
				
			// Intro drop: posY = 10 cos(2t) - 0.85 starts at 9.15 because S_JUMP_IN zeroed
			// animTime, and goes below 0 at about t = 0.74 s. The ball then lands into S_TITLE
			// with hitCount 1, so the tilt update runs.
			case JUMP_IN:
				jumpOffset = (float) Math.sin(animTime * 2.0) * 10.0f + -10.0f;

				posY = (float) Math.cos(animTime * 2.0) * 10.0f - 1.0f + 0.15f;

				body.setRotationTarget((float) (speedY * 30.0 + 20.0), 99);

				head.setRotationTarget((float) (Math.sin(animTime * 50.0) * 4.0 + 45.0), 99);

				leftLeg.setRotationTarget((float) (speedY * -60.0), 99);
				rightLeg.setRotationTarget((float) (speedY * -60.0), 99);

				if (posY < 0.0) {
					eyeLeft.setHeading(0.0f, 0.0f);
					eyeRight.setHeading(0.0f, 0.0f);
					posY = 0.0;
					
					tiltB = -0.4f;
					dirB = -1.0f;
					
					hitCount = 1;
					state = GameState.S_TITLE;
				}
				break;

			// Exit jump. jumpOffset grows about 11.95 per second, and holding adds 0.65 × 2.71 per
			// second to speedY. Gravity is 0.65 of the normal rate, further scaled by 1 - 18 ×
			// deltaSeconds, which is 0.7 at 60 fps.
			case JUMP_AWAY:
				jumpOffset = (float) (jumpOffset + swingScale * (22.98 * deltaSeconds));
			
				if (pressed) {
					speedY += 0.65 * deltaSeconds * 2.7100271;
				}

				posY += speedY * deltaSeconds * 60.0;

				speedY -= 0.65 * deltaSeconds * 3.333333333333 * (1.0 - 18.0 * deltaSeconds);

				lean = (float) (speedY * 20.0);

				body.setRotationTarget((float) (speedY * 30.0 + 20.0), 99);

				head.setRotationTarget((float) (speedY * 50.0 + 90.0), 99);

				leftLeg.setRotationTarget((float) (speedY * -60.0), 99);
				rightLeg.setRotationTarget((float) (speedY * -60.0), 99);

				// Below -2 the ball vanishes at posY 100, unless holdState is 2, which starts a
				// new jump instead.
				if (posY < -2.0) {
					if(holdState != 2) {
						posY = 100.0;
						state = GameState.VANISHED;
					} else {
						posY = 0.0;
						sprayEmitter.state = 0;
						body.defaultAngle = 20.0f;
						speedY = 0.0;
						lean = 0.0f;
						speedX = 1.0;
						startJump(vibrator);
					}
				}
				break;

			// Intro setup: zeroes animTime for the JUMP_IN curve, starts a pulse at phase 0.7,
			// sets speedY 0.36 and leaves the eye tween idle with offsets back at their start.
			case S_JUMP_IN:
				jumpPhase = 1;
				bobPhase = 0.7f;
				pauseFrames = 44;
				speedY = 0.36;
				leftLeg.wave = 0.000f;
				leftArm.defaultAngle = 250.0f;
				rightArm.defaultAngle = 130.0f;
				holdState = 0;
				sprayEmitter.state = 0;
				state = GameState.JUMP_IN;
				
				eyeLeft.setHeading(130.0f, 0.07f);
				eyeRight.setHeading(130.0f, 0.07f);
				scaler.alignment = 4;
				animTime = 0.0;
				eyeLeft.tweenState = 4;
				eyeLeft.offsetX = eyeLeft.startX;
				eyeLeft.offsetY = eyeLeft.startY;
				eyeLeft.tweenState = 0;
				break;

			// Exit setup with speedY 0.41. A jumpOffset below -0.8 is raised to -0.8; one between
			// -0.8 and -0.3 adds 0.07 to speedY, so -0.5 gives 0.48.
			case S_JUMP_AWAY:
				pauseFrames = 20;
				speedY = 0.41000000074505805;
				
				if (jumpOffset < -0.8f) {
					jumpOffset = -0.8f;
				} else if (jumpOffset < -0.3f) {
					speedY = 0.41000000074505805 + 0.07000000029802322;
				}
				
				leftLeg.wave = 0.000f;
				leftArm.defaultAngle = 250.0f;
				rightArm.defaultAngle = 130.0f;
				holdState = 0;
				sprayEmitter.state = 0;
				sprayEmitter.reset();
				
				eyeLeft.setHeading(45.0f, 0.07f);
				eyeRight.setHeading(45.0f, 0.07f);
			
				state = GameState.JUMP_AWAY;
				break;

			// Airborne, the ball keeps falling with the factor (fps - 60) × 0.1 + 60, 66 at 120
			// fps. On the ground it walks at 31.2 × (1 - 1.3 × stateTimer) per second, 0.35 of
			// full speed after 0.5 s, and the swing slows too. Once the main ball passes x 1830.92
			// the state becomes S_WON.
			case WALK_TO_GOAL:
				stateTimer += deltaSeconds;
				
				if (posY > 0.0) {
					speedY -= deltaSeconds * 3.333333333333;
					posY += speedY * deltaSeconds * ((fps - 60.0) * 0.1 + 60.0);
					sprayEmitter.positionX = (float) posX - 1.0f;
					sprayEmitter.positionY = (float) posY + 0.45f;
					posX += 31.200000762939453 * deltaSeconds;
				} else {
					swingPhase = (float) (animTime * (20.0 - stateTimer * 2.0));
					animateSwing(swingPhase);
					posX += 31.200000762939453 * deltaSeconds * (1.0f - (float) (stateTimer * 1.3f));
				}

				if (PlayerState.this.ball.posX > 1830.9200439453125)
					state = GameState.S_WON;
				break;

			// Goal setup: restarts stateTimer for the slowdown and stops segment following.
			case S_WALK_TO_GOAL:
				goalReached = true;
				stateTimer = 0.0;
				canFollow = false;
				state = GameState.WALK_TO_GOAL;
				break;

			// Test pose: lifts the ball to 2 and spins the head at 100 per second of animTime.
			case S_ROTATE_TEST:
				posY = 2.0;
				state = GameState.ROTATE_TEST;
			case ROTATE_TEST:
				head.shiftY = 0.0f;
				leftLeg.shiftY = 10.0f;

				head.setRotationTarget((float) (animTime * 100.0), 99);
				break;
				
			default:
				break;
			}
		
			// The resetFlag argument, not the field of the same name, triggers a spray burst.
			if(resetFlag)
				sprayEmitter.emitSpray();

			screenX = (float) posX;
			screenY = (float) posY;
			// Without d_scout the parts are laid out at x 0, and only y follows the ball.
			drawX = !d_scout ? 0.0f : screenX;
			
			/* Update position for the body parts */
			scaler.offsetX = drawX;
			// Depths come from ballRadius: the right leg sits 0.1 and the head 0.05 behind the
			// scaler, the other parts level with it.
			scaler.depth = ballRadius;
			scaler.offsetY = scaler.shiftY + screenY;
			scaler.angle = scaler.defaultAngle + lean;
			
			body.depth = ballRadius;
			leftLeg.depth = scaler.depth;
			leftArm.depth = leftLeg.depth;
			rightLeg.depth = scaler.depth - 0.1f;
			head.depth = scaler.depth - 0.05f;
			rightArm.depth = scaler.depth;
			
			// The arms get lean plus and minus sideOffset, so the hover sway turns them in
			// opposite directions.
			body.updateScaled(deltaSeconds, drawX, screenY, lean, scaler.scaleX);
			head.updateOrbit(deltaSeconds, drawX, screenY, lean);
			leftArm.updateScaled(deltaSeconds, drawX, screenY, lean + sideOffset, scaler.scaleX);
			rightArm.updateScaled(deltaSeconds, drawX, screenY, lean - sideOffset, scaler.scaleX);
			leftLeg.updateOrbit(deltaSeconds, drawX, screenY, lean);
			rightLeg.updateOrbit(deltaSeconds, drawX, screenY, lean);
				
			// The static angles turn 60 per second toward dirA/dirB, and a tilt on the matching
			// side shrinks 2 per second, so tiltB 0.5 reaches 0 after 0.25 s.
			if(hitCount > 0) {
				if(dirA == 1.0f) {
					angleA += deltaSeconds * 60.0;
					if(tiltA > 0.0f) {
						tiltA -= deltaSeconds * 2.0;
					}
				} else {
					angleA -= deltaSeconds * 60.0;
					if(tiltA < 0.0f) {
						tiltA += deltaSeconds * 2.0;
					}
				}
				if(dirB == 1.0f) {
					angleB += deltaSeconds * 60.0;
					if(tiltB > 0.0f) {
						tiltB -= deltaSeconds * 2.0;
					}
				} else {
					angleB -= deltaSeconds * 60.0;
					if(tiltB < 0.0f) {
						tiltB += deltaSeconds * 2.0;
					}
				}
			}
			
			/* Store which buttons are held, in previous frame */
			prevPressed = pressed;
		}

		/**
		 * Starts an eye move for both eyes from their current offsets to a point fEyeMove away in
		 * the direction x: sine gives x and cosine gives y, so x 0 gives (0, fEyeMove). Skin 0
		 * halves the distance. Timing is stored on eyeLeft only, since stepTween drives both eyes
		 * from it. fEyeTime 99 takes the next durationTable entry as the hold time.
		 */
		final void setEyeTarget(float x, float fEyeMove, double duration, double fEyeTime)
		{
			if (skinIndex == 0) {
				fEyeMove = fEyeMove * 0.5f;
			}
			
			eyeLeft.holdTime = 0.0;
			eyeLeft.tweenTime = 0.0;
			eyeLeft.startX = eyeLeft.offsetX;
			eyeLeft.startY = eyeLeft.offsetY;
			eyeRight.startX = eyeRight.offsetX;
			eyeRight.startY = eyeRight.offsetY;
			
			eyeLeft.tweenState = 1;
			eyeRight.tweenState = 1;
			
			final double rad = x * 0.01745329f;
			eyeLeft.targetX = (float)Math.sin(rad) * fEyeMove;
			eyeLeft.targetY = (float)Math.cos(rad) * fEyeMove;
			
			eyeRight.targetX = eyeLeft.targetX;
			eyeRight.targetY = eyeLeft.targetY;
			
			eyeLeft.deltaX = eyeLeft.targetX - eyeLeft.startX;
			eyeLeft.deltaY = eyeLeft.targetY - eyeLeft.startY;
			
			eyeRight.deltaX = eyeRight.targetX - eyeRight.startX;
			eyeRight.deltaY = eyeRight.targetY - eyeRight.startY;
			
			/* 99 picks the next hold time from the table */
			if(fEyeTime == 99.0) {	
				eyeLeft.holdDuration = durationTable[durationIndex];	
				// Step of three modulo five; index 3 becomes 6 - 5 = 1.
				if((durationIndex += 3) > 4) {
					durationIndex -= 5;
				}
			} else {
				eyeLeft.holdDuration = fEyeTime;
			}
			
			eyeLeft.tweenDuration = duration;
			eyeLeft.holdTime = 0.0;
			eyeLeft.tweenTime = 0.0;
			eyeLeft.invDuration = (float)(1.0 / duration);
		}

		/**
		 * Sets the skin's tail and head layout and the main ball's sizeClass: 7, 6 and 5 for skins
		 * 1, 2 and 0. Other skin numbers leave the layout unchanged. skipIntro is on at difficulty
		 * 2, and at difficulty 1 for skins whose enabledFor entry is true. At difficulty 1 a skin
		 * outside 0..2 throws ArrayIndexOutOfBoundsException.
		 */
		final void setSkin(int skin)
		{
			skinIndex = skin;
			if (skin == 1) {
				PlayerState.this.ball.sizeClass = 7;
				tail.alignment = 60;
				head.alignment = 94;
				head.orbitRadius = 0.9f;
				head.angleDeg = 46.0f;
			} else if (skin == 2) {
				PlayerState.this.ball.sizeClass = 6;
				tail.alignment = 64;
				head.alignment = 94;
				head.orbitRadius = 0.9f;
				head.angleDeg = 46.0f;
			} else if (skin == 0) {
				PlayerState.this.ball.sizeClass = 5;
				tail.alignment = 86;
				head.alignment = 8;
				head.orbitRadius = 0.85f;
				head.angleDeg = 40.0f;
			}

			final int difficulty = GameSettings.difficulty;
			if(difficulty == 2 || (difficulty == 1 && enabledFor[skin])) {
				GameSettings.skipIntro = true;
			} else {
				GameSettings.skipIntro = false;
			}
		}

		/**
		 * Restarts the shared tail emitter with a long emission (99999) and the default spread of
		 * 0.15 by 0.0155, kept in the static spreadX/spreadY.
		 */
		final void resetParticles()
		{	
			spreadX = 0.15f;
			spreadY = 0.0155f;
			
			particles.tail.startEmitting(99999.0f);
			particles.tail.setSpreadWithWidth(spreadX, spreadY, 0.0F, 0.0F, 1.5f);
		}
		
		/**
		 * Puts the shared tail emitter at the contact point on currentSpan, clamped to the span's
		 * edges, with a spread set by the side it lands on. Before insetLeft it sits at span.left
		 * with -0.105; past right, at span.right with 0.105. Above bottom it sits at span.bottom
		 * with 0.055; below top, at span.top with -0.1155. It then emits for 10 with width 1.0.
		 */
		final void aimParticles()
		{
			final PlayerBall player = PlayerState.this.ball;
			final MeshBuilder.Segment span = currentSpan;
			
			if(player.posX < span.insetLeft) {
				particles.tail.positionX = span.left;
				spreadX = -0.105f;
			} else if (!(player.posX > span.right)) {
				particles.tail.positionX = (float) player.posX;
				spreadX = 0.0f;
			} else { 
				particles.tail.positionX = span.right;
				spreadX = 0.105f;
			}
			
			if(player.posY > span.bottom) {
				particles.tail.positionY = span.bottom;
				spreadY = 0.055f;
			} else if(!(player.posY < span.top)) {
				particles.tail.positionY = (float) player.posY;
				spreadY = 0.0f;
			} else {
				particles.tail.positionY = span.top;
				spreadY = -0.1155f;
			}
			
			particles.tail.startEmitting(10.0f);
			particles.tail.setSpreadWithWidth(spreadX, spreadY, 0.0F, 0.0F, 1.0f);
		}
	
		/**
		 * Turns the shared tail emitter off by setting state 0; startJump calls it at take-off.
		 */
		final void stopParticles()
		{
			particles.tail.state = 0;
		}
	}
}
