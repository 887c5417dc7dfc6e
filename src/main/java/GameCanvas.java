import java.io.DataInputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

// Game canvas: shared state fields, their initial values, and the pool of actor shells.
public final class GameCanvas extends Canvas implements Runnable {
	
	public static boolean gameRunning = true;
	public static GameData gameData = null;
	
	public static Host hudPanel;

	
	private static AnimationState animState;
	public static Item[] menus;
	
	
	private static AssetLoader introAnim;
	private static AssetLoader currentMenu;

	static boolean stateFlag;

	private static String[] textStrings;

	/**
	 * Id lists checked by isActiveTile for the rows selected by currentLevel and enemyId
	 */
	final static byte TileData[][] = {

			{ 14, 15, 10 },

			{ 6, 10 },

			{ 24, 10 },

			{ 18, 10 },

			{ 7, 10 },

			{ 20, 21, 22, 23, 10 }, };

	static int frameCount;

	public static Entry[] entities;

	public static Entry mainGli;

	static Entity[] animators;

	static byte[] stateBytes;

	static int[] stateInts;

	static short[] stateShorts;

	private static int stateIndex;

	static Sprite[] actorShells;

	/**
	 * Forward links shared by the free list (head loadCount) and the active list (head
	 * activeHead). A value of -1 ends a list.
	 */
	static short[] nextShell;

	/**
	 * Backward links for the same two lists. The head of each list holds -1 here.
	 */
	private static short[] prevShell;

	static int activeHead;

	private static int loadCount;

	private static short[] flagIds;

	private static int currentActor;

	/**
	 * Per-shell generated id for anonymous actors, always negative.
	 */
	private static int[] indexTable;

	private static int activeActorCount;

	private static int[] mapWidthTiles;

	private static int[] mapHeightTiles;

	private static int[] fullW;

	private static int[] fullH;

	static int selectedRow;

	private static int entryCount;

	private static short[] palette;

	private static byte[] actorCounts;

	private static short[][] actorSchedule;

	static byte[][][] sceneBytes;

	static int scheduleIndex;

	static int scheduleStep;

	static int cursorX2;

	static int scheduleTarget;

	static Sprite activeScene;

	private static boolean autoScroll;

	private static int scrollTargetX;

	private static int scrollTargetY;

	private static int scrollOverrideX;

	private static int scrollOverrideY;

	static int offsetX;

	static int offsetY2;

	private static short[] timers;

	private static int viewCenterX;

	private static int viewCenterY;

	private static boolean frozen;

	private static int actorTotal;

	static int[] sceneParams;

	static int spawnCount;

	/**
	 * Maps an actor id to its shell index, holding -1 while that actor is not active. Ids must lie
	 * below actorTotal, the range resetSceneState clears.
	 */
	private static short[] actorLinks;

	private static int frameIndex2;

	private static int focusIndex;

	private static boolean pending;

	private static int shakeCount;

	private static int shakeOffset;

	static int sceneMode;

	private static int viewTop;

	static int bonus;

	private int viewHeight;

	private Image backdrop;

	public static int screenWidth;
	
	private static int screenHeight;

	private static byte shakeTimer;

	static boolean loaded;

	private static long frameStartTime;

	private Image hpBarFull;

	private Image hpBarEmpty;

	private Image hpBarFlash;

	private int hpBarWidth;

	private Image bannerImage;

	private int spBarWidth;

	private Image barTrack;

	private int barTrackWidth;

	private static Image cursorImage;

	private Image scoreNumImage;

	private Image comboNumImage;

	static Image bgImage;

	static Image opponentBodyImage;

	private static Image killFaceBack;

	static short bonus2;

	static Image[] frameImages;

	static short[][] layoutTable;

	private static Image menuImage;

	private static Image panelImage;

	private static Image panelFrame;

	private static Image numTwoImage;

	private static Image labelImage;

	private static Image goldImage;

	private Image hpBackImage;

	private Image spBackImage;

	private Image trackBackImage;

	private Image alphaBarImage;

	private Image blackBarImage;

	private Image[] hpShanImages;

	private int lastHpBarValue;

	private int hpFlashFrames;

	private int lastSpBarValue;

	private int spFlashFrames;

	static Image kuifamian_0;

	static byte[][] paletteBytes;

	static boolean drawingHud;

	static int currentLevel;

	static int enemyId;

	private static short[] hpBarPos;

	private static short[] spBarPos;

	private static short[] barPos;

	private static short hpBarTimer;

	private static short hpBarSlideTimer;

	private static short spLeftTimer;

	private static short spRightTimer;

	private static short barSlideTimer;

	private static short barSlideTimer2;

	private int hpSideState;

	private int dropCounter;

	private boolean stepDone;

	private static byte[] effectFrames;

	private int effectIndex;

	private Image[] effectImages;

	static boolean[] buttonHeld;

	static int countdown;

	private static short[] hpDotX;

	private static short[] hpDotY;

	private static int comboState;

	private static int comboFrame;

	private static int lastCombo;

	static int stateCount;

	private static int bonusTotal;

	private static int bonusA;

	private static int bonusB;

	private static int bonusC;

	private static boolean confirmed2;

	static short heroHp;

	static short heroMp;

	static short colX;

	static short colY;

	private boolean alertShown;

	static boolean dialogOpen;

	static int activeSlot;

	static boolean[] flags;

	static int blinkPhase;

	static int blinkLimit;

	static int lastTime;

	static boolean fightStarted;

	static boolean animating;

	static short[][] pathSteps;

	static short[][] itemTable;

	private static int pathIndex;

	private static int pathStepX;

	private static int pathStepY;

	private static boolean pathDone;

	static byte phase;

	private static int comboY;

	static int offsetY;

	static boolean dialogOpen2;

	static boolean[] buttonHeld2;

	static int optionCount;

	private static short coins;

	private static short comboB;

	static short comboCount;

	static boolean confirmed;

	static int enemyCount;

	private static Sprite cinematic;

	private static int inputMask;

	static short[][] spawnTable;

	static int columns;

	private Button[] buttons;

	private static int introTimer;

	static int lastKey;

	static int frameIndex;

	private static int drawCounter;

	static Graphics screenGraphics;

	private int lastPointer;

	private static int shakeTimer2;

	private boolean hiddenFlag;

	private Image chineseTitleImage;

	private static Sprite currentMenuScene;

	static byte fadeStep;

	static byte fadeSpeed;

	private static byte lastStage;

	private static int pendingDelay;

	private static boolean delayQueued;

	private static int idleTicks;

	private static int lastSceneId;

	private Image pauseChooseImage;

	private int cursorIndex;

	private Image backImage;

	private boolean inSubMenu;

	private boolean blinkFlag;

	private static int introStep;

	private int camX;

	private int camY;

	private int cloudX3;

	private int cloudX4;

	private Image cloudImage;

	private static int cloudWidth;

	private static int cursorY;

	private static int effectDelay;

	private Image activateBackImage;

	static Image arrowImage;

	private Image buttonImage;

	private int animTick;

	private Image blinkImage;

	private Image portraitImage;

	private Image logoImage;

	private byte animIndex;

	private byte[] animFrames;

	private Image fadeImage;

	private byte fadeCounter;

	private Image transitionImage;

	private int menuRow;

	private Sprite backdrop2;

	private Image bottomBar;

	private Image buttonImage2;

	private Image titleImage;

	private Image headerImage;

	private Image panelImage2;

	private Image selectEffectImage;

	private static byte[] blinkPattern;

	private static int blinkIndex;

	private Image mainMenuImage;

	private boolean itemSelected;

	private int cameraX;

	private static int[][] textTable;

	private int textIndex;

	private int textRow;

	private boolean hasChoice;

	private boolean choiceMade;

	private int pendingAction2;

	private int choiceIndex;

	private static int keyHold;

	static byte cursorPos;

	private Image dragTarget;

	private boolean dragging;

	private static int viewHeight2;

	private Image hoverTarget;

	private Image pressTarget;

	private int cursorRow;

	private int columnIndex;

	private int pageOffset;

	private Vector itemList;

	private int blinkIndex2;

	private static boolean inListMode;

	private int cursorRow2;

	private Image heroNameImage;

	private Image downImage;

	private Image cursorImage2;

	private Image moveCloudImage;

	private static int moveCloudWidth;

	private Image cloudImage2;

	private Image emblemImage;

	private Image backgroundImage;

	private Image backgroundImage2;

	private int backgroundWidth;

	private int backgroundHeight;

	private int leftX;

	private int rightX;

	private boolean leftDone;

	private boolean rightDone;

	private int cloudX5;

	private int cloudX6;

	private int cloudX7;

	private int cloudX8;

	private static Random random;

	private int blinkCount;

	private int dialogTimer;

	private boolean confirmPending;

	private boolean cancelPending;

	private boolean isModal;

	private int modalResult;

	private Image isStartGameImage;

	private Image buttonImage3;

	private Image isStartTaskImage;

	private static int barWidth;

	private boolean confirmed3;

	private int confirmRow;

	private Image loadingBarImage;

	private Image barImage;

	private static int animFrame;

	private int scrollPosition;

	private static byte[][] frameSequences;
	
	private static byte sequenceRow;

	private static byte sequenceCol;

	private Vector optionList;

	private int lastSelected;

	private int scrollCol;

	private Image cornerImage;

	private boolean exitPending;

	private Image dramStartImage;

	private byte optionIndex;

	private Image selectButton;

	private int menuCursor;

	private int tipY;

	private int resultIndex;

	private int tabIndex;

	private Image markerImage;

	private int selectX;

	private int panelState;

	private static int aoAlpha;

	private int clipX;

	private int clipY;

	private int clipW;

	private int clipH;

	private int debugCount;

	private int contentBottom;

	private int debugLast;

	private String[] imagePaths;

	private boolean imagesLoaded;

	private Image arrowImage2;

	private static Image bannerImage2;

	private static int bannerWidth;

	private static int bannerHeight;

	private static short[][] bannerPos;

	private String[] statusTabNames;

	private Image badgeAlt;

	private static int audioState;

	private boolean exitPending2;

	private boolean detailMode;

	private boolean choiceMade2;

	private Image arrowImage3;

	private int anchorX;

	private int anchorY;

	private int cursorX;

	private int cursorY2;

	private int cellCols;

	private int cellCols2;

	private int cellWidth;

	private int cellHeight;

	private Image infoImage;

	private Image heroItemsBack;

	private Image bagImage;

	private boolean flashing;

	private static int visibleStart;

	private static int scrollBase;

	private Image boxDown;

	private Image flashOverlay;

	private Image flashFrame;

	private int countdown2;

	private boolean buyEnabled;

	private boolean browsing;

	private boolean confirming;

	private int[] cursorPos2;

	private Image headerImage2;

	private Image heroStatusBack;

	private short cooldownA;

	private short cooldownB;

	private byte cursorDir;

	private byte cursorSub;

	private String[] itemTabNames;

	private boolean doneA;

	private boolean doneB;

	private int blinkPhase2;

	private int frameCount2;

	private int menuIndex;

	private static short lastChoice;

	private boolean confirmPending2;

	private static short g_FootFrame;

	private static short[] arrowFrames;

	private static boolean inSelection;

	private static boolean waitingConfirm;

	private int listLength;

	private Image bgImage2;

	private boolean inTitle;

	private boolean inConfirm;

	private boolean exitRequested;

	private boolean inConfirmed;

	private boolean confirmed4;

	private int buttonY;

	private boolean isShop;

	private int animStep;

	private Image coinImage;

	private Image coinImage2;

	private Image imageC;

	private Image imageD;

	static Image overlayImage;

	private int listIndex;

	static Image overlayImage2;

	private static Vector itemNames;

	private static int lastInput;

	private static Font hudFont;

	private static int hudStep;

	private static int hudOffset;

	private static int clearCount;

	private static int blinkTimer;

	private static int menuTimer;

	private static int pauseTimer;
	
	private static int tempX;
	private static int tempY;

	private static int keyState;

	private static int[] levelScores;

	private static int skipCount;

	private static int skipTotal;

	private static byte[] script;

	private static byte[] soundIds;

	private static int fileSize;

	static int connectionState;

	private static byte[] flagBytes;

	private static int flagCount;

	public static String[] descriptions;

	private static short[][] configTable;

	private static byte[] configBytes;

	private static byte subState;

	static boolean debugLog;

	static byte[][][] fontBank;

	static byte[][][] spriteFrames;

	static int textEndX;

	private static DataInputStream reader;

	private static int currentTrack;

	private static Player musicPlayer;

	private static String[] trackNames;

	private byte[] choiceData;
	
	private boolean[] choiceChecked;
	private static int choiceCount;
	private static int musicMode;
	private static Player midiPlayer;
	private int choiceCursor;

	// Initial values of the shared state; the local tables are never read.
	static {
		String[] paths = { "/b1_1", "/b1_2", "/b1_1", "/b1_2", "/b3_2", "/b3_1", "/b3_2", "/b3_1", "/b3_2", "/b3_1",
				"/b1_1", "/b1_2", "/b1_1", "/b1_2", "/b1_1", "/b1_2", "/b1_1", "/b1_2" };
		byte[] typeTable = { 0, 0, 0, 2, 1, 1, 1, 2, 0, 2 };
		selectedRow = 0;
		timers = new short[4];
		frozen = false;
		focusIndex = -1;
		pending = false;
		shakeCount = 0;
		shakeOffset = 4;
		shakeTimer = 0;
		layoutTable = new short[][] { { 0, 54, 104, 68 }, { 0, 52, 75, 68 }, { 0, 28, 81, 68 },
				{ 0, 21, 116, 68 }, { 0, 26, 83, 68 }, { 0, 34, 102, 68 } };
		paletteBytes = new byte[][] { { 0, 0, 19, 10 }, { 0, 10, 19, 8 }, { 0, 18, 19, 7 }, { 0, 25, 19, 3 } };
		currentLevel = 0;
		enemyId = 1;
		hpBarPos = new short[2];
		spBarPos = new short[2];
		barPos = new short[2];
		hpBarTimer = 0;
		hpBarSlideTimer = 0;
		spLeftTimer = 0;
		spRightTimer = 0;
		barSlideTimer = 0;
		barSlideTimer2 = 0;
		effectFrames = new byte[] { 0, 1, 2, 3, 4, -1, -1, -1, 0, 1, 2, 1, 3, 4, -1, -1, -1, -1, -1, -1, -1, -1 };
		buttonHeld = new boolean[2];
		hpDotX = new short[] { 8, 34, 296, 270 };
		hpDotY = new short[] { 49, 49, 49, 49 };
		confirmed2 = false;
		flags = new boolean[2];
		animating = false;
		pathSteps = new short[0][];
		itemTable = new short[0][];
		pathDone = false;
		phase = 0;
		dialogOpen2 = false;
		buttonHeld2 = new boolean[2];
		optionCount = 0;
		introTimer = 0;
		frameIndex = 0;
		shakeTimer2 = 0;
		currentMenuScene = null;
		fadeStep = 0;
		fadeSpeed = 0;
		lastStage = -1;
		pendingDelay = 0;
		delayQueued = false;
		introStep = 0;
		arrowImage = null;
		blinkPattern = new byte[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 1, 1, 1, 1 };
		textTable = new int[][] { { -240, -200, -160, -120, -60, -40, 0, 3, 7, 10, 7, 3, 0 },
				{ 0, -3, -7, -10, -7, -3, 0, 30, 140, 240, 250 }, { 120, 70, 30, 0, -10, -7, -3, 0 },
				{ 0, 3, 7, 10, 7, 3, 0, -30, -140, -240, -250 } };
		keyHold = 0;
		cursorPos = 0;
		viewHeight2 = 95;
		inListMode = false;
		random = new Random();
		byte[] pulseTable = { 0, 1, 2, 3, 4, 5, 6, 7, 6, 5, 4, 3, 2, 1, 0 };
		animFrame = 0;
		frameSequences = new byte[][] { { 0, 0, 1, 2, 2, 3 }, { 4, 5, 6, 5 }, { 7, 8, 9, 10, 11 },
				{ 12, 12, 13, 14, 14, 13 }, { 15, 16, 17, 16 }, { 18, 19, 20, 19 } };
		sequenceRow = 0;
		sequenceCol = 0;
		aoAlpha = 17;
		bannerPos = new short[][] { { 152, 280 }, { 76, 273 }, { 212, 293 }, { 40, 256 }, { 121, 256 },
				{ 188, 256 } };
		audioState = 0;
		visibleStart = 190;
		scrollBase = 4;
		lastChoice = 1;
		arrowFrames = new short[] { 0, 0, 1, 1 };
		overlayImage = null;
		// Face 0, style 0 and size 8 are the system face, plain style and small size.
		hudFont = Font.getFont(0, 0, 8);
		Font.getFont(0, 1, 16);
		levelScores = new int[6];
		int[][] touchAreas = { { 0, 291, 50, 30 }, { 270, 291, 50, 30 }, { 0, 236, 45, 46 }, { 46, 264, 50, 50 },
				{ 144, 264, 48, 50 }, { 96, 264, 48, 50 }, { 194, 236, 46, 46 }, { 64, 270, 113, 44 } };
		script = new byte[] { 0, 1, 2, 3, 4, 5, 6 };
		byte[] orderTable = { 2, 1, 5, 4, 3, 2 };
		soundIds = new byte[] { 5, 5, 8, 1, 1, 1 };
		subState = 0;
		debugLog = true;
		textEndX = 0;
		currentTrack = -1;
		musicPlayer = null;
		trackNames = new String[] { "/game_cg", "/game_menu", "/game_win", "/game_lose", "/hero01", "/hero02",
				"/hero03", "/hero04", "/hero05", "/hero06", "/story_1", "/story_2", "/story_4", "/story_3" };
		musicMode = 2;
	}

	private static boolean isActiveTile(int tileId) {
		for (int i = 0; i < TileData.length; i++) {

			// Only the rows whose index equals currentLevel or enemyId are searched. Values
			// outside 0..5 select no row, and tileId matches if it appears in either selected row.
			if (currentLevel == i || enemyId == i) {

				for (int j = 0; j < TileData[i].length; j++)

				{

					if (TileData[i][j] == tileId)

					{

						return true;

					}

				}
			}

		}

		return false;

	}
	/**
	 * Allocates the fixed pool of 100 shells once. The size 100 is also hard-coded in resetActors
	 * and in its end-of-list sentinel, so all of them must change together.
	 */
	private static void initActors() {
		actorShells = new Sprite[100];
		nextShell = new short[100];
		prevShell = new short[100];
		flagIds = new short[100];
		indexTable = new int[100];

		for (int i = 0; i < 100; ++i) {
			actorShells[i] = new Sprite();
		}

		resetActors();
	}

	/**
	 * Returns all 100 shells to the free list and clears each one. actorLinks is not touched here,
	 * so callers that hold actor ids must clear it themselves, as resetSceneState does.
	 */
	private static void resetActors() {
		activeActorCount = 0;

		for (int i = 0; i < 100; ++i) {
			// Chain every shell into the free list in index order. The free and active lists share
			// these link arrays because each shell is on exactly one of them.
			nextShell[i] = (short) (i + 1);
			prevShell[i] = (short) (i - 1);
			actorShells[i].kind = -1;

			actorShells[i].reset();
			// Generated ids start at -64 - i, so shell 3 starts at -67. Each release of an
			// anonymous actor subtracts 64 (see deactivateActor), making shell 3's next id -131.
			// The value never turns non-negative.
			indexTable[i] = -i - 64;
		}

		// 第一项和最后一项
		prevShell[0] = -1;
		// The loop left nextShell[99] at 100, which is past the end of the arrays, so -1 must end
		// the free list instead. After this the free list runs 0, 1, ..., 99 and the active list
		// is empty.
		nextShell[99] = -1;
		activeHead = -1;
		loadCount = 0;
	}

	/**
	 * Takes the shell at the free-list head for actorId, which is negative for an anonymous actor.
	 * Returns null when the pool is empty, when the id is already active and force is false, or
	 * when the shell's canActivate refuses. In those cases neither list nor activeActorCount
	 * changes.
	 */
	static Sprite activateActor(int actorId, boolean force) {
		String msg = "actor #" + actorId + " has been already activated.";

		short shellId;
		// loadCount is the head of the free-shell list, not a count. A value of -1 means all 100
		// shells are in use, so activation fails and returns null.
		if ((shellId = (short) loadCount) < 0) {
			return null;
		}

		// 已激活的actor_id只有在force为true时才能再次激活
		boolean check = !(actorId >= 0 && !force && actorLinks[actorId] >= 0);
		if (check && actorShells[shellId].canActivate(shellId, actorId)) {
			if (actorId >= 0) {
				actorLinks[actorId] = shellId;
			} else {
				// An anonymous actor takes the shell's generated id from indexTable. That id is
				// always negative, so later actorId >= 0 checks never use it to index actorLinks.
				actorId = indexTable[shellId];
				actorShells[shellId].actorId = actorId;

			}

			// Pop the shell off the free-list head. The new head, if there is one, loses its back
			// link.
			if ((loadCount = nextShell[shellId]) >= 0) {
				prevShell[loadCount] = -1;
			}
			// Push the shell onto the front of the active list, so a walk from activeHead sees the
			// newest actor first.
			nextShell[shellId] = (short) activeHead;

			if (activeHead >= 0) {
				prevShell[activeHead] = shellId;
			}
			activeHead = shellId;
			// 用于统计actor数量
			activeActorCount++;
			String logMsg = " ++ _active_actors_count " + activeActorCount + " : actorID = " + actorId
					+ " : shellID = " + shellId + ", pos = (" + (actorShells[shellId].posX >> 8) + ", "
					+ (actorShells[shellId].posY >> 8) + ")" + ", class = "
					+ ((actorId < 0) ? "unknown now"
							: new StringBuffer(" kActorClass.ACTOR_CLASS_NAMES[ s_actorShells[shell_id].m_classID ](")
									.append(0).append(")").toString());

			// Only actors with a real id run onActivate. Anonymous shells are linked into the
			// active list but skip this call.
			if (actorId >= 0) {
				actorShells[shellId].onActivate();
			}

			return actorShells[shellId];
		} else {
			return null;
		}
	}

	/**
	 * Moves a shell from the active list back to the free list and returns it. Any exception, such
	 * as a shellId outside 0..99, yields null instead of propagating.
	 */
	static Sprite deactivateActor(int shellId) {
		try {
			// A shell that refuses release stays on the active list unchanged, and null is
			// returned.
			if (!actorShells[shellId].canRelease()) {
				return null;
			} else {

				int actorId = actorShells[shellId].actorId;

				if (actorId >= 0) {
					actorLinks[actorId] = -1;
				} else {
					// The anonymous id shifts down by 64, so the next anonymous actor on this
					// shell gets a different id from the one just released.
					indexTable[shellId] -= 64;
				}

				// Unlink the shell from the active list. A shell with no predecessor is the head,
				// so activeHead moves to its successor.
				if (prevShell[shellId] >= 0) {
					nextShell[prevShell[shellId]] = nextShell[shellId];
				} else {
					activeHead = nextShell[shellId];
				}

				if (nextShell[shellId] >= 0) {
					prevShell[nextShell[shellId]] = prevShell[shellId];
				}

				// Push the released shell onto the free-list head so the next activation reuses it
				// first.
				prevShell[shellId] = -1;
				nextShell[shellId] = (short) loadCount;

				if (loadCount >= 0) {
					prevShell[loadCount] = (short) shellId;
				}

				loadCount = shellId;
				activeActorCount--;
				String log = " -- _active_actors_count " + activeActorCount + " : actorID = " + actorId
						+ " : shellID = " + shellId + ", pos = (" + (actorShells[shellId].posX >> 8) + ", "
						+ (actorShells[shellId].posY >> 8) + ")" + ", class = "
						+ " kActorClass.ACTOR_CLASS_NAMES[ s_actorShells[shellID].m_classID ]" + "(" + 0 + ")";

				return actorShells[shellId];
			}
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Returns the first schedule group whose first actorCounts[i] entries contain id. Returns -1
	 * when no group does, or when entryCount is 0. Each actorCounts[i] must not exceed the length
	 * of actorSchedule[i].
	 */
	static int findGroup(int id) {
		for (int i = 0; i < entryCount; ++i) {
			for (int j = 0; j < actorCounts[i]; ++j) {
				if (actorSchedule[i][j] == id) {
					return i;
				}
			}
		}

		return -1;
	}

	private static void resetView() {
		scrollOverrideX = 0;
		scrollOverrideY = 0;
		scrollTargetX = -1;
		scrollTargetY = -1;
		offsetX = 0;
		offsetY2 = 0;
	}

	private static void resetSceneState() {
		resetActors();
		frameIndex2 = 0;

		// Clear every id-to-shell link after resetActors has emptied the pool, so no id still
		// points at a freed shell.
		for (int i = 0; i < actorTotal; ++i) {
			actorLinks[i] = -1;
		}

		scheduleIndex = -1;
		scheduleStep = -1;
		scheduleTarget = -1;
		activeScene = null;
		autoScroll = false;
		resetView();
		pending = false;
		timers[0] = 0;
		timers[1] = 0;
		timers[2] = 0;
		timers[3] = 0;
		// Runs after the scene references are dropped, so the collector can reclaim them.
		System.gc();
	}

}
