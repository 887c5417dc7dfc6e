import java.io.DataInputStream;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import java.io.IOException;
import java.io.InputStream;
import javax.microedition.media.Manager;
import javax.microedition.media.control.VolumeControl;

// Game canvas: shared state fields, their initial values, and the pool of actor shells.
public final class GameCanvas extends Canvas implements Runnable {

	
	public static boolean gameRunning = true;
	public static GameData gameData = null;
	
	public static TrainingHintQueue hudPanel;

	
	private static AnimationState keyTutorial;
	public static ActorState[] menus;
	
	
	private static CgAnimation introAnim;
	private static CgAnimation titleAnim;

	static boolean sceneActive;

	private static String[] gliNames;

	/**
	 * The GLI ids each hero needs loaded; isFighterGli looks in the rows of currentLevel and enemyId
	 */
	final static byte heroGliIds[][] = {

			{ 14, 15, 10 },

			{ 6, 10 },

			{ 24, 10 },

			{ 18, 10 },

			{ 7, 10 },

			{ 20, 21, 22, 23, 10 }, };

	static int gliCount;

	public static PaletteImageCache[] entities;

	public static PaletteImageCache mainGli;

	static SpriteData[] animators;

	static byte[] chunkBytes;

	static int[] actorOffsets;

	static short[] actorBounds;

	private static int animatorCount;

	static Sprite[] actorShells;

	/**
	 * Forward links shared by the free list (head freeHead) and the active list (head
	 * activeHead). A value of -1 ends a list.
	 */
	static short[] nextShell;

	/**
	 * Backward links for the same two lists. The head of each list holds -1 here.
	 */
	private static short[] prevShell;

	static int activeHead;

	private static int freeHead;

	private static short[] drawNext;

	private static int currentActor;

	/**
	 * Per-shell generated id for anonymous actors, always negative.
	 */
	private static int[] anonymousIds;

	private static int activeActorCount;

	private static int[] mapWidthTiles;

	private static int[] mapHeightTiles;

	private static int[] fullW;

	private static int[] fullH;

	static int selectedRow;

	private static int scheduleCount;

	static short[] scheduleLengths;

	private static byte[] actorCounts;

	private static short[][] actorSchedule;

	static byte[][][] sceneBytes;

	static int scheduleIndex;

	static int scheduleStep;

	static int scheduleCursor;

	static int sceneActorId;

	static Sprite activeScene;

	private static boolean schedulePlaying;

	private static int scrollTargetX;

	private static int scrollTargetY;

	private static int scrollOverrideX;

	private static int scrollOverrideY;

	static int offsetX;

	static int cameraOffsetY;

	private static short[] viewRect;

	private static int viewCenterX;

	private static int viewCenterY;

	private static boolean frozen;

	private static int actorTotal;

	static int[] actorFlags;

	static int spawnCount;

	/**
	 * Maps an actor id to its shell index, holding -1 while that actor is not active. Ids must lie
	 * below actorTotal, the range resetSceneState clears.
	 */
	private static short[] actorLinks;

	private static int worldTicks;

	private static int focusIndex;

	private static boolean viewShaking;

	private static int shakeCount;

	private static int shakeOffset;

	static int playerStartX;

	private static int playerStartY;

	static int opponentStartX;

	private int opponentStartY;

	private Image backdrop;

	public static int backdropWidth;
	
	private static int backdropHeight;

	private static byte shakeTimer;

	static boolean stopRequested;

	private static long frameStartTime;

	private Image hpBarFull;

	private Image hpBarEmpty;

	private Image hpBarFlash;

	private int hpBarWidth;

	private Image spBarImage;

	private int spBarWidth;

	private Image tpBarImage;

	private int tpBarWidth;

	private static Image skillNumImage;

	private Image scoreNumImage;

	private Image comboNumImage;

	static Image playerBodyImage;

	static Image opponentBodyImage;

	private static Image killFaceBack;

	static short killFaceBackHeight;

	static Image[] heroBodyImages;

	static short[][] layoutTable;

	private static Image menuImage;

	private static Image panelImage;

	private static Image resultTitleImage;

	private static Image resultDigitsImage;

	private static Image totalDigitsImage;

	private static Image goldImage;

	private Image hpBackImage;

	private Image spBackImage;

	private Image trackBackImage;

	private Image alphaBarImage;

	private Image blackBarImage;

	private Image[] hpShanImages;

	private int lastLeftHpWidth;

	private int leftHpFlashFrames;

	private int lastRightHpWidth;

	private int rightHpFlashFrames;

	static Image kuifamian_0;

	static byte[][] paletteBytes;

	static boolean drawingHud;

	static int currentLevel;

	static int enemyId;

	private static short[] hpBarPos;

	private static short[] spBarPos;

	private static short[] tpBarPos;

	private static short hpLeftTimer;

	private static short hpRightTimer;

	private static short spLeftTimer;

	private static short spRightTimer;

	private static short tpLeftTimer;

	private static short tpRightTimer;

	private int leftHpLayer;

	private int rightHpLayer;

	private boolean stepDone;

	private static byte[] effectFrames;

	private int effectIndex;

	private Image[] effectImages;

	static boolean[] skillUsed;

	static int countdown;

	private static short[] winDotX;

	private static short[] winDotY;

	private static int comboState;

	private static int comboFrame;

	private static int lastCombo;

	static int maxCombo;

	private static int bonusTotal;

	private static int comboBonus;

	private static int scoreBonus;

	private static int hpBonus;

	private static boolean opponentsCleared;

	static short heroHp;

	static short heroMp;

	static short heroSkillCount;

	static short heroTp;

	private boolean alertShown;

	static boolean roundOver;

	static int activeSlot;

	static boolean[] flags;

	static int flashRed;

	static int flashGreen;

	static int flashBlue;

	static boolean flashPending;

	static boolean animating;

	static short[][] pathSteps;

	static short[][] flashColors;

	private static int pathIndex;

	private static int pathStepX;

	private static int pathStepY;

	private static boolean pathDone;

	static byte phase;

	private static int digitsEndX;

	static int offsetY;

	static boolean roundDrawn;

	static boolean[] entranceDone;

	static int optionCount;

	private static short coins;

	private static short challengeWins;

	static short comboCount;

	static boolean hintsDone;

	static int hintStep;

	private static Sprite coachSprite;

	private static int modeFlags;

	static short[][] hintTable;

	static int hintsPerHero;

	private Button[] buttons;

	private static int loadProgress;

	static int gameStatus;

	static int frameIndex;

	private static int previousScene;

	static Graphics screenGraphics;

	private int lastLoggedStatus;

	private static int screenShakeTimer;

	private boolean hiddenFlag;

	private Image borderImage;

	private static Sprite speakerSprite;

	static byte dialogPageCount;

	static byte dialogPage;

	private static byte lastSpeaker;

	private static int quakeCount;

	private static boolean delayQueued;

	private static int idleTicks;

	private static int lastSceneId;

	private Image pauseChooseImage;

	private int cursorIndex;

	private Image backImage;

	private boolean inSubMenu;

	private boolean fromPauseMenu;

	private static int introStep;

	private int topCloudX;

	private int bottomCloudX;

	private int bottomCloudCopyX;

	private int topCloudCopyX;

	private Image cloudImage;

	private static int cloudWidth;

	private static int cloudOffset;

	private static int cloudDirection;

	private Image activateBackImage;

	static Image isMixingImage;

	private Image isMixingBackImage;

	private int animTick;

	private Image blinkImage;

	private Image isSoundImage;

	private Image soundTitleImage;

	private byte animIndex;

	private byte[] animFrames;

	private Image companyLogoImage;

	private byte fadeCounter;

	private Image transitionImage;

	private int menuRow;

	private Sprite menuBackdrop;

	private Image bottomBar;

	private Image chooseBoxImage;

	private Image titleImage;

	private Image smallTitleImage;

	private Image tipBackImage;

	private Image selectEffectImage;

	private static byte[] cursorFramePattern;

	private static int cursorFrameIndex;

	private Image mainMenuImage;

	private boolean itemSelected;

	private int slideX;

	private static int[][] slideTables;

	private int slideStep;

	private int slideDirection;

	private boolean slideDone;

	private boolean slideLeaving;

	private int slideTableSet;

	private int choiceIndex;

	private static int keyHold;

	static byte cursorPos;

	private Image modeLabelsImage;

	private boolean tutorialHeroSelect;

	private static int introClipHeight;

	private Image hoverTarget;

	private Image pressTarget;

	private int cursorRow;

	private int columnIndex;

	private int pageOffset;

	private Vector itemList;

	private int statusArrowBob;

	private static boolean inListMode;

	private int cursorRow2;

	private Image heroNameImage;

	private Image downImage;

	private Image heroChooseBoxImage;

	private Image moveCloudImage;

	private static int moveCloudWidth;

	private Image heroCloudImage;

	private Image emblemImage;

	private Image backgroundImage;

	private Image cgBackdropImage;

	private int backgroundWidth;

	private int backgroundHeight;

	private int leftX;

	private int rightX;

	private boolean leftDone;

	private boolean rightDone;

	private int topMoveCloudX;

	private int bottomMoveCloudX;

	private int bottomMoveCloudCopyX;

	private int topMoveCloudCopyX;

	private static Random random;

	private int partnerRollCount;

	private int partnerRollTimer;

	private boolean heroConfirmed;

	private boolean partnerRolling;

	private boolean isModal;

	private int modalResult;

	private Image isStartGameImage;

	private Image startGameBackImage;

	private Image isStartTaskImage;

	private static int beeX;

	private boolean confirmed3;

	private int beeFrame;

	private Image loadingBarImage;

	private Image beeImage;

	private static int loadingTipIndex;

	private int loadingBarPhase;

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

	private static int textLineHeight;

	private int clipX;

	private int clipY;

	private int clipW;

	private int clipH;

	private int listScrollY;

	private int contentBottom;

	private int heroListState;

	private String[] imagePaths;

	private boolean imagesLoaded;

	private Image arrowImage;

	private static Image touchPadImage;

	private static int touchPadWidth;

	private static int touchPadRowHeight;

	private static short[][] bannerPos;

	private String[] statusTabNames;

	private Image badgeAlt;

	private static int hubTab;

	private boolean statusTabOpen;

	private boolean bagTabOpen;

	private boolean shopTabOpen;

	private Image selectorImage;

	private int anchorX;

	private int anchorY;

	private int gridCursorX;

	private int gridCursorY;

	private int gridRows;

	private int gridCols;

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

	private int descScrollX;

	private boolean buyEnabled;

	private boolean browsing;

	private boolean confirming;

	private int[] cursorPos2;

	private Image largeTitleImage;

	private Image heroStatusBack;

	private short cooldownA;

	private short cooldownB;

	private byte cursorDir;

	private byte cursorSub;

	private String[] itemTabNames;

	private boolean doneA;

	private boolean doneB;

	private int arrowBob;

	private int categoryArrowBob;

	private int menuIndex;

	private static short lastChoice;

	private boolean tradeConfirming;

	private static short selectorFrameIndex;

	private static short[] selectorFrames;

	private static boolean inSelection;

	private static boolean waitingConfirm;

	private int listLength;

	private Image buySellImage;

	private boolean inTitle;

	private boolean inConfirm;

	private boolean exitRequested;

	private boolean inConfirmed;

	private boolean buySellArrowShown;

	private int buttonY;

	private boolean isShop;

	private int animStep;

	private Image moneyBackImage;

	private Image moneyIconImage;

	private Image itemTipBackImage;

	private Image shopBackImage;

	static Image digitsImage;

	private int listIndex;

	static Image propsImage;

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
	static int musicMode;
	private static Player midiPlayer;
	private int choiceCursor;

	// Initial values of the shared state; the local tables are never read.
	static {
		String[] paths = { "/b1_1", "/b1_2", "/b1_1", "/b1_2", "/b3_2", "/b3_1", "/b3_2", "/b3_1", "/b3_2", "/b3_1",
				"/b1_1", "/b1_2", "/b1_1", "/b1_2", "/b1_1", "/b1_2", "/b1_1", "/b1_2" };
		byte[] typeTable = { 0, 0, 0, 2, 1, 1, 1, 2, 0, 2 };
		selectedRow = 0;
		viewRect = new short[4];
		frozen = false;
		focusIndex = -1;
		viewShaking = false;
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
		tpBarPos = new short[2];
		hpLeftTimer = 0;
		hpRightTimer = 0;
		spLeftTimer = 0;
		spRightTimer = 0;
		tpLeftTimer = 0;
		tpRightTimer = 0;
		effectFrames = new byte[] { 0, 1, 2, 3, 4, -1, -1, -1, 0, 1, 2, 1, 3, 4, -1, -1, -1, -1, -1, -1, -1, -1 };
		skillUsed = new boolean[2];
		winDotX = new short[] { 8, 34, 296, 270 };
		winDotY = new short[] { 49, 49, 49, 49 };
		opponentsCleared = false;
		flags = new boolean[2];
		animating = false;
		pathSteps = new short[0][];
		flashColors = new short[0][];
		pathDone = false;
		phase = 0;
		roundDrawn = false;
		entranceDone = new boolean[2];
		optionCount = 0;
		loadProgress = 0;
		frameIndex = 0;
		screenShakeTimer = 0;
		speakerSprite = null;
		dialogPageCount = 0;
		dialogPage = 0;
		lastSpeaker = -1;
		quakeCount = 0;
		delayQueued = false;
		introStep = 0;
		isMixingImage = null;
		cursorFramePattern = new byte[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 1, 1, 1, 1 };
		slideTables = new int[][] { { -240, -200, -160, -120, -60, -40, 0, 3, 7, 10, 7, 3, 0 },
				{ 0, -3, -7, -10, -7, -3, 0, 30, 140, 240, 250 }, { 120, 70, 30, 0, -10, -7, -3, 0 },
				{ 0, 3, 7, 10, 7, 3, 0, -30, -140, -240, -250 } };
		keyHold = 0;
		cursorPos = 0;
		introClipHeight = 95;
		inListMode = false;
		random = new Random();
		byte[] pulseTable = { 0, 1, 2, 3, 4, 5, 6, 7, 6, 5, 4, 3, 2, 1, 0 };
		loadingTipIndex = 0;
		frameSequences = new byte[][] { { 0, 0, 1, 2, 2, 3 }, { 4, 5, 6, 5 }, { 7, 8, 9, 10, 11 },
				{ 12, 12, 13, 14, 14, 13 }, { 15, 16, 17, 16 }, { 18, 19, 20, 19 } };
		sequenceRow = 0;
		sequenceCol = 0;
		textLineHeight = 17;
		bannerPos = new short[][] { { 152, 280 }, { 76, 273 }, { 212, 293 }, { 40, 256 }, { 121, 256 },
				{ 188, 256 } };
		hubTab = 0;
		visibleStart = 190;
		scrollBase = 4;
		lastChoice = 1;
		selectorFrames = new short[] { 0, 0, 1, 1 };
		digitsImage = null;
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

	private static boolean isFighterGli(int gliIndex) {
		for (int i = 0; i < heroGliIds.length; i++) {

			// Only the rows whose index equals currentLevel or enemyId are searched. Values
			// outside 0..5 select no row, and gliIndex matches if it appears in either selected row.
			if (currentLevel == i || enemyId == i) {

				for (int j = 0; j < heroGliIds[i].length; j++)

				{

					if (heroGliIds[i][j] == gliIndex)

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
	static void initActors() {
		actorShells = new Sprite[100];
		nextShell = new short[100];
		prevShell = new short[100];
		drawNext = new short[100];
		anonymousIds = new int[100];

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
			anonymousIds[i] = -i - 64;
		}

		// 第一项和最后一项
		prevShell[0] = -1;
		// The loop left nextShell[99] at 100, which is past the end of the arrays, so -1 must end
		// the free list instead. After this the free list runs 0, 1, ..., 99 and the active list
		// is empty.
		nextShell[99] = -1;
		activeHead = -1;
		freeHead = 0;
	}

	/**
	 * Takes the shell at the free-list head for actorId, which is negative for an anonymous actor.
	 * Returns null when the pool is empty, when the id is already active and force is false, or
	 * when the shell's canActivate refuses. In those cases neither list nor activeActorCount
	 * changes.
	 */
	static Sprite activateActor(int actorId, boolean force) {

		short shellId;
		// freeHead is the head of the free-shell list, not a count. A value of -1 means all 100
		// shells are in use, so activation fails and returns null.
		if ((shellId = (short) freeHead) < 0) {
			return null;
		}

		// 已激活的actor_id只有在force为true时才能再次激活
		boolean mayActivate = !(actorId >= 0 && !force && actorLinks[actorId] >= 0);
		if (mayActivate && actorShells[shellId].canActivate(shellId, actorId)) {
			if (actorId >= 0) {
				actorLinks[actorId] = shellId;
			} else {
				// An anonymous actor takes the shell's generated id from anonymousIds. That id is
				// always negative, so later actorId >= 0 checks never use it to index actorLinks.
				actorId = anonymousIds[shellId];
				actorShells[shellId].actorId = actorId;

			}

			// Pop the shell off the free-list head. The new head, if there is one, loses its back
			// link.
			if ((freeHead = nextShell[shellId]) >= 0) {
				prevShell[freeHead] = -1;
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
					anonymousIds[shellId] -= 64;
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
				nextShell[shellId] = (short) freeHead;

				if (freeHead >= 0) {
					prevShell[freeHead] = (short) shellId;
				}

				freeHead = shellId;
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
	 * when no group does, or when scheduleCount is 0. Each actorCounts[i] must not exceed the length
	 * of actorSchedule[i].
	 */
	static int findGroup(int id) {
		for (int i = 0; i < scheduleCount; ++i) {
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
		cameraOffsetY = 0;
	}

	// A level's actors start unlinked and no schedule runs; shells in use, such as the fighters,
	// stay.
	private static void resetActorLinks() {
		// Clear every id-to-shell link after resetActors has emptied the pool, so no id still
		// points at a freed shell.
		for (int i = 0; i < actorTotal; ++i) {
			actorLinks[i] = -1;
		}

		scheduleIndex = -1;
		scheduleStep = -1;
		sceneActorId = -1;
		activeScene = null;
		schedulePlaying = false;
	}

	private static void resetSceneState() {
		resetActors();
		worldTicks = 0;
		resetActorLinks();
		resetView();
		viewShaking = false;
		viewRect[0] = 0;
		viewRect[1] = 0;
		viewRect[2] = 0;
		viewRect[3] = 0;
		// Runs after the scene references are dropped, so the collector can reclaim them.
		System.gc();
	}



    static short selectedItem;

    private static void updateWorld() {
        if (sceneActive && schedulePlaying) {
            if (isKeyPressed(131072)) {
                schedulePlaying = false;
            }
            clearAiKeys();
        }
        int actor = activeHead;
        if (hasFlag(1) && !hintsDone) {
            // The current hint step says which move the player has to make next
            short[] step = hintTable[hintStep + currentLevel * hintsPerHero];
            if (coachSprite.state != 17) {
                // Step type 0 waits for an input and only counts it while the player's moveState
                // is 0. Types 1 and 2 wait for the player to reach a state, and type 2 also
                // requires that status 5 is not set.
                if (step[0] == 0) {
                    if (Sprite.player.moveState == 0) {
                        if (step[1] == 30) {
                            if (isPressed(Sprite.player, 16384)) {
                                advanceTrainingStep();
                            }
                        } else if (step[1] == 40) {
                            if (isPressed(Sprite.player, 32768)) {
                                advanceTrainingStep();
                            }
                        } else if (step[1] == 2) {
                            // The addition binds tighter than the shift, so this tests bit 4 +
                            // step[1]. With step[1] = 2 that is 1 << 6 = 64, and with step[1] = 5
                            // it is 1 << 9 = 512. Moves 2 and 5 each also accept a second input
                            // bit below.
                            if (isPressed(Sprite.player, 1 << 4 + step[1])) {
                                advanceTrainingStep();
                            } else if (isPressed(Sprite.player, 1)) {
                                advanceTrainingStep();
                            }
                        } else if (step[1] == 5) {
                            if (isPressed(Sprite.player, 1 << 4 + step[1])) {
                                advanceTrainingStep();
                            } else if (isPressed(Sprite.player, 1048576)) {
                                advanceTrainingStep();
                            }
                        } else if (isPressed(Sprite.player, 1 << 4 + step[1])) {
                            advanceTrainingStep();
                        }
                    }
                } else if (step[0] == 1) {
                    if (Sprite.player.posX < Sprite.opponent.posX) {
                        coachSprite.setStep(step[2], false);
                        if (Sprite.player.state == step[1]) {
                            advanceTrainingStep();
                        }
                    } else if (step.length > 3) {
                        coachSprite.setStep(step[4], false);
                        if (Sprite.player.state == step[3]) {
                            advanceTrainingStep();
                        }
                    } else if (Sprite.player.state == step[1]) {
                        advanceTrainingStep();
                    }
                } else if (step[0] == 2) {
                    if (Sprite.player.posX < Sprite.opponent.posX) {
                        coachSprite.setStep(step[2], false);
                        if (Sprite.player.state == step[1] && !Sprite.player.hasStatus(5)) {
                            advanceTrainingStep();
                        }
                    } else if (step.length > 3) {
                        coachSprite.setStep(step[4], false);
                        if (Sprite.player.state == step[3] && !Sprite.player.hasStatus(5)) {
                            advanceTrainingStep();
                        }
                    } else if (Sprite.player.state == step[1] && !Sprite.player.hasStatus(5)) {
                        advanceTrainingStep();
                    }
                }
            }
        }
        for (; actor >= 0; actor = currentActor) {
            currentActor = nextShell[actor];
            Sprite sprite = actorShells[actor];
            // While a schedule runs, only actors given a slot by the setup below are ticked, once
            // for each matching schedule entry. Everyone else waits.
            if (sceneActive && sprite.slot >= 0 && schedulePlaying) {
                for (int i = 0; i < actorCounts[scheduleIndex]; i++) {
                    if (actorSchedule[scheduleIndex][i] == sprite.actorId) {
                        sprite.tick();
                    }
                }
            } else if (phase == 0) {
                sprite.update();
            }
        }
        if (scheduleIndex >= 0) {
            if (scheduleStep < 0) {
                // Every actor's slot is cleared first, so actors left out of the schedule keep -1
                // and are skipped by the paused branch above.
                for (int i = activeHead; i >= 0; i = nextShell[i]) {
                    actorShells[i].slot = -1;
                }
                scheduleStep = 0;
                scheduleCursor = 0;
                for (int i = 0; i < actorCounts[scheduleIndex]; i++) {
                    short id = actorSchedule[scheduleIndex][i];
                    int index;
                    if (id >= 0) {
                        index = actorLinks[id];
                    } else {
                        // A negative id names a slot in its low six bits. For id -70, 70 & 0x3f
                        // gives slot 6, which is used only if anonymousIds[6] still holds -70.
                        int slot = -id & 0x3f;
                        index = id == anonymousIds[slot] ? slot : -1;
                    }
                    Sprite sprite;
                    if (index < 0) {
                        if (id >= 0) {
                            sprite = activateActor(id, true);
                        } else {
                            sprite = null;
                        }
                    } else {
                        sprite = actorShells[index];
                    }
                    // Slot i is the actor's position in the schedule, and the loop above matches
                    // sprites against the schedule by this.
                    sprite.slot = i;
                    sprite.commandIndex = 0;
                    sprite.waitingForLine = 0;
                    sprite.tick();
                }
                scheduleStep = 1;
                scheduleCursor = 3;
                schedulePlaying = true;
                schedulePlaying = true;
            } else {
                scheduleCursor += 3;
                // The schedule ends once scheduleStep reaches its length. scheduleCursor has grown by 3
                // per step, starting from 3.
                if (++scheduleStep >= scheduleLengths[scheduleIndex]) {
                    scheduleIndex = -1;
                    scheduleStep = -1;
                    short link;
                    // The actor in sceneActorId is flagged 0x40 only if it is currently active (link >=
                    // 0).
                    if ((link = actorLinks[sceneActorId]) >= 0) {
                        actorFlags[sceneActorId] |= 0x40;
                        deactivateActor(actorShells[link].shellId);
                    }
                    sceneActorId = -1;
                    activeScene = null;
                    schedulePlaying = false;
                    sceneActive = false;
                    focusIndex = -1;
                }
            }
        }
        // The actor loop walks indices 0..actorTotal-1, and a negative actorLinks entry marks an
        // actor that is not yet active.
        for (int i = 0; i < actorTotal; i++) {
            int flags = actorFlags[i];
            if (actorLinks[i] < 0) {
                boolean inView = true;
                // With flag 0x10 the actor counts as in view without checking its bounds. Bounds
                // are four shorts per actor, so actor 3 reads actorBounds[12..15].
                if ((flags & 0x10) == 0) {
                    short[] rect = Sprite.tempRect;
                    rect[0] = actorBounds[i << 2];
                    rect[1] = actorBounds[(i << 2) + 1];
                    rect[2] = actorBounds[(i << 2) + 2];
                    rect[3] = actorBounds[(i << 2) + 3];
                    // viewRect holds the view rectangle (left, top, right, bottom) written further
                    // down. This test therefore uses the previous update's view.
                    inView = Rect.intersects(viewRect, rect);
                }
                // Actors in view without flags 4 and 0x400 are activated, otherwise only the focused one
                if (!inView || (flags & 4) != 0 || (flags & 0x400) != 0) {
                    // The focused actor is still activated when out of view or carrying flag 4,
                    // but never when flag 0x400 is set.
                    if (focusIndex != i || (flags & 0x400) != 0) {
                        continue;
                    }
                }
                activateActor(i, false);
            }
        }
        if (activeScene != null) {
            int cameraX;
            int cameraY;
            if (sceneActive) {
                // Positions are fixed point with 8 fraction bits: posX 20480 >> 8 is 80 pixels. A
                // negative override means the stored target is used instead of the sprite.
                cameraX = scrollOverrideX < 0 ? scrollTargetX : activeScene.posX >> 8;
                cameraY = scrollOverrideY < 0 ? scrollTargetY : activeScene.posY >> 8;
            } else {
                cameraX = scrollOverrideX < 0 ? scrollTargetX : activeScene.posX >> 8;
                cameraY = scrollOverrideY < 0 ? scrollTargetY : activeScene.posY >> 8;
            }
            // Subtracting half of the 320-pixel view centers the target. The camera is then
            // clamped to 0 and to the map's right edge.
            cameraX -= 160;
            if (cameraX <= 0) {
                cameraX = 0;
            }
            if (cameraX >= fullW[0] - 320) {
                // The map width here is taken as 10 pixels per tile. A 64-tile map clamps at 640 -
                // 320 = 320.
                cameraX = mapWidthTiles[0] * 10 - 320;
            }
            if (gameStatus != 36) {
                // Outside scene 36 the half height includes 38 extra pixels, so the target sits 19
                // pixels lower on screen. With a 240 screen that is 139 instead of 120.
                cameraY -= (GameSettings.screenHeight + 38) / 2;
            } else {
                cameraY -= GameSettings.screenHeight / 2;
            }
            if (cameraY <= 0) {
                cameraY = 0;
            }
            if (cameraY >= fullH[0] - GameSettings.screenHeight) {
                cameraY = mapHeightTiles[0] * 10 - GameSettings.screenHeight;
            }
            offsetX = cameraX;
            cameraOffsetY = cameraY;
            if (viewShaking) {
                // The shake lasts while shakeCount stays at or above 0, and its sign flips each
                // frame so the view bobs up and down.
                viewShaking = --shakeCount >= 0;
                shakeOffset = -shakeOffset;
                cameraOffsetY += shakeOffset;
            }
            viewRect[0] = (short) offsetX;
            viewRect[1] = (short) cameraOffsetY;
            viewRect[2] = (short) (offsetX + 320);
            viewRect[3] = (short) (cameraOffsetY + GameSettings.screenHeight);
            viewCenterX = offsetX + 160;
            viewCenterY = cameraOffsetY + GameSettings.screenHeight / 2;
            viewCenterX = offsetX + 160;
            viewCenterY = cameraOffsetY + GameSettings.screenHeight / 2;
            // Overrides and targets are reset on every update. Only the schedulePlaying block below
            // sets them again, for the next frame.
            scrollOverrideX = 0;
            scrollOverrideY = 0;
            scrollTargetX = -1;
            scrollTargetY = -1;
            // Once the view rectangle and center are filled in, cameraOffsetY goes back to 0.
            // drawWorld adds its quake offset on top of that.
            cameraOffsetY = 0;
        }
        if (activeScene != null && schedulePlaying) {
            int targetX = activeScene.posX >> 8;
            // While schedulePlaying is on, the override is forced negative, so the next update centers
            // on the position captured here.
            if (-5 < scrollOverrideX) {
                scrollOverrideX = -5;
                scrollTargetX = targetX;
            }
            int targetY = activeScene.posY >> 8;
            if (-5 < scrollOverrideY) {
                scrollOverrideY = -5;
                scrollTargetY = targetY;
            }
        }
        worldTicks++;
    }

    private void setupView() {
        // This centers the 320-wide stage; a 360-wide backdrop gives offsetX 20. The fighters start 80
        // pixels in from each stage edge, and their positions are shifted into 8-bit fixed point.
        offsetX = backdropWidth - 320 >> 1;
        cameraOffsetY = 0;
        playerStartY = 240;
        opponentStartY = 240;
        playerStartX = offsetX + 80;
        opponentStartX = offsetX + 320 - 80;
        Sprite.resetFight();
        Sprite left = Sprite.create(0 + currentLevel, Sprite.IDLE, playerStartX << 8, playerStartY << 8, false);
        Sprite right = Sprite.create(0 + enemyId, Sprite.IDLE, opponentStartX << 8, opponentStartY << 8, true);
        left.makePlayer();
        right.makeOpponent();
        Sprite.ready = true;
    }

    private void drawWorld(Graphics graphics) {
        if (delayQueued) {
            delayQueued = --quakeCount > 0;
            if (quakeCount % 2 == 0) {
                // The quake offset is quakeCount / 2 and alternates direction by parity.
                // quakeCount 6 moves the view 3 pixels.
                cameraOffsetY += quakeCount << 8 >> 9;
            } else {
                cameraOffsetY -= quakeCount << 8 >> 9;
            }
        }
        // While shakeTimer runs, phase stays 0. After it expires, phase counts down one per frame;
        // when it drops below 0 the timer restarts at 3.
        if (--shakeTimer <= 0) {
            shakeTimer = 0;
            if (--phase < 0) {
                phase = 0;
                shakeTimer = 3;
            }
        } else {
            phase = 0;
        }
        graphics.setClip(0, 0, 320, 320);
        screenGraphics.drawImage(backdrop, -offsetX, -cameraOffsetY, 0);
        // Build a list of the actors sorted by draw order
        int head = -1;
        for (int i = activeHead; i >= 0; i = nextShell[i]) {
            int order;
            if ((order = actorShells[i].drawOrder) >= 0) {
                int curr = head;
                int prev = -1;
                // The strict comparison inserts a new actor after others with the same order, so
                // equal orders keep list order.
                for (; curr >= 0 && actorShells[curr].drawOrder < order; curr = drawNext[curr]) {
                    prev = curr;
                }
                if (prev < 0) {
                    head = i;
                } else {
                    drawNext[prev] = (short) i;
                }
                drawNext[i] = (short) curr;
            }
        }
        currentActor = head;
        int drawShanOnce = 0;
        int drawFacesOnce = 0;
        while (currentActor >= 0) {
            screenGraphics.setClip(0, 0, 320, 320);
            // The full-screen fill happens at most once, just before the first actor with
            // drawOrder above 10. It therefore covers only the lower layers. Its three values are
            // the red, green and blue components.
            if (drawShanOnce == 0 && actorShells[currentActor].drawOrder > 10) {
                drawShanOnce = 1;
                if (Sprite.flagTable[19] != -1 && flashPending) {
                    screenGraphics.setColor(flashRed, flashGreen, flashBlue);
                    screenGraphics.fillRect(0, 0, 320, 320);
                    flashPending = false;
                }
            }
            // The hint panel is drawn once per frame, at whichever fighter comes first in draw
            // order.
            if ((currentLevel == actorShells[currentActor].spriteId || enemyId == actorShells[currentActor].spriteId) && hasFlag(1) && drawFacesOnce == 0) {
                if (coachSprite.state != 17) {
                    int hostImgWidth = TrainingHintQueue.backgroundImage.getWidth();
                    int hostImgHeight = TrainingHintQueue.backgroundImage.getHeight();
                    int faceY = (coachSprite.posY >> 8) + 3 + hostImgHeight;
                    // Anchor 40 is BOTTOM | RIGHT, so the image's bottom-right corner sits at
                    // (160, faceY). The three region draws that follow use the same point.
                    screenGraphics.drawImage(TrainingHintQueue.backgroundImage, 160, faceY, 40);
                    drawRegion(TrainingHintQueue.backgroundImage, 0, 0, hostImgWidth, hostImgHeight, 1, 160, faceY, 24);
                    drawRegion(TrainingHintQueue.backgroundImage, 0, 0, hostImgWidth, hostImgHeight, 2, 160, faceY, 36);
                    drawRegion(TrainingHintQueue.backgroundImage, 0, 0, hostImgWidth, hostImgHeight, 3, 160, faceY, 20);
                    int line = 1 + hintStep;
                    if (Sprite.player.posX > Sprite.opponent.posX) {
                        // Lines 3 and 4 are swapped when the player stands right of the opponent.
                        if (line == 3) {
                            line = 4;
                        } else if (line == 4) {
                            line = 3;
                        }
                    }
                    drawBitmapList(fontBank[line], screenGraphics, 160, (coachSprite.posY >> 8) + 18, 300, 15, 2, 16777215);
                }
                drawFacesOnce = 1;
            }
            // Sprites 19 and 11 are never drawn by this loop.
            if (actorShells[currentActor].spriteId != 19 && actorShells[currentActor].spriteId != 11) {
                actorShells[currentActor].draw(graphics);
            }
            currentActor = drawNext[currentActor];
        }
        screenGraphics.setClip(0, 0, 320, 320);
    }

    public GameCanvas() {
        lastLeftHpWidth = 0;
        leftHpFlashFrames = 0;
        leftHpLayer = 0;
        rightHpLayer = 0;
        stepDone = false;
        lastLoggedStatus = -99;
        pauseChooseImage = null;
        cursorIndex = 0;
        backImage = null;
        inSubMenu = false;
        fromPauseMenu = false;
        cloudImage = null;
        activateBackImage = null;
        isMixingBackImage = null;
        animTick = 0;
        blinkImage = null;
        isSoundImage = null;
        soundTitleImage = null;
        this.animIndex = 0;
        // The nine frames run 0,1,2,3,4,3,2,1,0, rising and falling back.
        this.animFrames = new byte[9];
        this.animFrames[1] = 1;
        this.animFrames[2] = 2;
        this.animFrames[3] = 3;
        this.animFrames[4] = 4;
        this.animFrames[5] = 3;
        this.animFrames[6] = 2;
        this.animFrames[7] = 1;
        this.fadeCounter = 0;
        menuRow = 0;
        menuBackdrop = null;
        bottomBar = null;
        chooseBoxImage = null;
        titleImage = null;
        smallTitleImage = null;
        tipBackImage = null;
        mainMenuImage = null;
        itemSelected = false;
        modeLabelsImage = null;
        tutorialHeroSelect = false;
        hoverTarget = null;
        pressTarget = null;
        cursorRow = 0;
        columnIndex = 0;
        pageOffset = 0;
        statusArrowBob = 0;
        cursorRow2 = 0;
        heroNameImage = null;
        downImage = null;
        heroChooseBoxImage = null;
        moveCloudImage = null;
        heroCloudImage = null;
        emblemImage = null;
        backgroundImage = null;
        cgBackdropImage = null;
        leftX = -50;
        rightX = 290;
        leftDone = false;
        rightDone = false;
        partnerRollCount = 0;
        partnerRollTimer = 0;
        heroConfirmed = false;
        partnerRolling = false;
        isModal = false;
        modalResult = 0;
        isStartGameImage = null;
        startGameBackImage = null;
        confirmed3 = false;
        beeFrame = 0;
        loadingBarImage = null;
        beeImage = null;
        loadingBarPhase = 0;
        lastSelected = 0;
        cornerImage = null;
        exitPending = false;
        optionIndex = 0;
        selectButton = null;
        menuCursor = 0;
        tipY = 0;
        resultIndex = 1;
        tabIndex = 2;
        markerImage = null;
        selectX = 0;
        panelState = -1;
        clipX = 53;
        clipY = 123;
        clipW = 120;
        clipH = 117;
        listScrollY = 0;
        contentBottom = 0;
        heroListState = -1;
        Font.getFont(32, 0, 8);
        Font.getFont(32, 0, 0);
        Font.getFont(32, 0, 16);
        imagePaths = new String[]{"/p00.img", "/p01.img", "/p02.img", "/p10.img", "/p11.img", "/p12.img"};
        arrowImage = null;
        statusTabNames = new String[]{"\u72b6\u6001", "\u80cc\u5305", "\u5546\u5e97"};
        badgeAlt = null;
        statusTabOpen = false;
        bagTabOpen = false;
        shopTabOpen = false;
        selectorImage = null;
        cellWidth = 30;
        cellHeight = 26;
        infoImage = null;
        heroItemsBack = null;
        bagImage = null;
        flashing = false;
        boxDown = null;
        flashOverlay = null;
        flashFrame = null;
        cursorPos2 = new int[2];
        largeTitleImage = null;
        heroStatusBack = null;
        cooldownA = 0;
        cooldownB = 0;
        cursorDir = 0;
        cursorSub = 0;
        itemTabNames = new String[]{"\u836f\u54c1", "\u9053\u5177", "\u4eba\u5076"};
        arrowBob = 0;
        categoryArrowBob = 0;
        menuIndex = 0;
        tradeConfirming = false;
        listLength = 8;
        buySellImage = null;
        inTitle = true;
        inConfirm = false;
        exitRequested = false;
        inConfirmed = false;
        buySellArrowShown = false;
        buttonY = 0;
        isShop = false;
        animStep = 0;
        moneyBackImage = null;
        moneyIconImage = null;
        itemTipBackImage = null;
        shopBackImage = null;
        listIndex = 0;
        this.choiceData = new byte[26];
        this.choiceData[1] = 1;
        this.choiceData[2] = 11;
        this.choiceData[3] = 10;
        this.choiceData[4] = 25;
        this.choiceData[5] = 11;
        this.choiceData[6] = 41;
        this.choiceData[7] = 1;
        this.choiceData[8] = 55;
        this.choiceData[9] = 11;
        this.choiceData[10] = 60;
        this.choiceData[11] = 11;
        this.choiceData[12] = 70;
        this.choiceData[13] = 11;
        this.choiceData[14] = 74;
        this.choiceData[15] = 10;
        this.choiceData[16] = 84;
        this.choiceData[17] = 10;
        this.choiceData[18] = 90;
        this.choiceData[19] = 7;
        this.choiceData[20] = 94;
        this.choiceData[21] = 7;
        this.choiceData[22] = 113;
        this.choiceData[23] = 11;
        this.choiceData[24] = 116;
        this.choiceData[25] = 12;
        // 游戏资源加载
        borderImage = loadImage("/360.img");
        loadingBarImage = loadImage("/loadingBar.img");
        beeImage = loadImage("/mifeng.img");
        isSoundImage = loadImage("/issound.img");
        soundTitleImage = loadImage("/sound.img");
        companyLogoImage = loadImage("/megafunlogo.img");
        blinkImage = loadImage("/anykeystart.img");
        resetKeys();
        loadResources();
        loadSettings();
        changeScene(135);
        setFullScreenMode(true);
    }

    final void startThread() {
        loadProgress = 0;
        new Thread(this).start();
    }

    private static void exitApp() {
        Main.instance.destroyApp(true);
    }

    public final void run() {
        while (!stopRequested) {
            frameStartTime = System.currentTimeMillis();
            repaint();
            serviceRepaints();
            // Wait until 80 ms have passed, or until the clock goes back
            do {
                try {
                    Thread.sleep(1L);
                } catch (InterruptedException ignored) {}
                Thread.yield();
            } while (System.currentTimeMillis() < frameStartTime + 80L && System.currentTimeMillis() >= frameStartTime);
        }
        Main.instance.destroyApp(true);
    }

    protected final void hideNotify() {
        // Every scene except 131, 132 and 133 marks the game as interrupted.
        if (gameStatus != 131 && gameStatus != 132 && gameStatus != 133) {
            hiddenFlag = true;
        }
        // Scenes 10 and 62 to 66 also remember the scene in pausedScene and open the pause menu.
        // Music is stopped in every case.
        if (gameStatus != 10 && gameStatus != 62 && gameStatus != 63 && gameStatus != 64 && gameStatus != 65 && gameStatus != 66) {
            stopMusic();
        } else {
            stopMusic();
            lastSceneId = gameStatus;
            openPauseMenu();
        }
        stopMidi();
    }

    protected final void showNotify() {}

    static void changeScene(int scene) {
        // previousScene keeps the scene being left.
        previousScene = gameStatus;
        gameStatus = scene;
        cursorFrameIndex = 0;
        if (gameStatus == 9) {
            stopMidi();
        }
        if (gameStatus == 7 || gameStatus == 108) {
            cloudDirection = 0;
            cloudOffset = 79;
        }
        switch (gameStatus) {
            case 71:
                // Scene 71 filters the goods by the tab: with hubTab 0 the data gets -1, otherwise 0.
                if (hubTab == 0) {
                    gameData.filterForShop((byte) -1);
                } else {
                    gameData.filterForShop((byte) 0);
                }
                filterItems(0);
                break;
            default:
                break;
        }
        // Scene 61 returns here and keeps the intro counters and bar width from the scene before.
        if (gameStatus == 61) {
            return;
        }
        beeX = 0;
        introStep = 0;
        loadProgress = 0;
        loadingTipIndex = randomSlot(0, 11);
    }

    private void releaseImages() {
        resetLevel(true);
        hpBarFull = null;
        hpBarEmpty = null;
        hpBarFlash = null;
        spBarImage = null;
        skillNumImage = null;
        scoreNumImage = null;
        comboNumImage = null;
        playerBodyImage = null;
        opponentBodyImage = null;
        goldImage = null;
        resultTitleImage = null;
        resultDigitsImage = null;
        panelImage = null;
        totalDigitsImage = null;
        if (heroBodyImages != null) {
            for (byte i = 0; i < heroBodyImages.length; i++) {
                heroBodyImages[i] = null;
            }
        }
        heroBodyImages = null;
        killFaceBack = null;
        hpBackImage = null;
        spBackImage = null;
        trackBackImage = null;
        alphaBarImage = null;
        blackBarImage = null;
        if (hpShanImages != null) {
            for (byte i = 0; i < hpShanImages.length; i++) {
                hpShanImages[i] = null;
            }
        }
        hpShanImages = null;
        killFaceBack = null;
        menuImage = null;
        kuifamian_0 = null;
        // The collection runs before messageBitmaps and backdrop are cleared, so those two are
        // still referenced during it.
        System.gc();
        fontBank = null;
        backdrop = null;
    }



    private void loadBattleImages() {
        try {
            this.hpBarFull = Image.createImage("/Hp01.img");
            this.hpBarEmpty = Image.createImage("/Hp02.img");
            this.hpBarFlash = Image.createImage("/Hp03.img");
            this.hpBarWidth = this.hpBarFull.getWidth();
            this.spBarImage = Image.createImage("/Sp.img");
            this.spBarWidth = this.spBarImage.getWidth();
            this.tpBarImage = Image.createImage("/Tp.img");
            this.tpBarWidth = this.tpBarImage.getWidth();
            GameCanvas.skillNumImage = Image.createImage("/SkillNum.img");
            this.scoreNumImage = Image.createImage("/Num03.img");
            this.comboNumImage = Image.createImage("/Num04.img");
            GameCanvas.heroBodyImages = new Image[6];
            // All six body images are loaded. playerBodyImage and opponentBodyImage are picked by index,
            // and a currentLevel or enemyId outside 0..5 leaves them unchanged.
            for (byte j = 0; j < 6; ++j) {
                GameCanvas.heroBodyImages[j] = Image.createImage("/hero0" + (j + 1) + "_body.img");
            }
            for (byte j = 0; j < GameCanvas.heroBodyImages.length; ++j) {
                if (j == GameCanvas.currentLevel) {
                    GameCanvas.playerBodyImage = GameCanvas.heroBodyImages[j];
                }
                if (j == GameCanvas.enemyId) {
                    GameCanvas.opponentBodyImage = GameCanvas.heroBodyImages[j];
                }
            }
            GameCanvas.killFaceBack = Image.createImage("/heroKillFaceBack.img");
            // killFaceBackHeight keeps the backdrop height. drawTiledStrip splits the image into halves with
            // killFaceBackHeight >> 1.
            GameCanvas.killFaceBackHeight = (short)GameCanvas.killFaceBack.getHeight();
            GameCanvas.menuImage = Image.createImage("/menu.img");
            this.hpBackImage = Image.createImage("/Hp01back.img");
            this.spBackImage = Image.createImage("/Spback.img");
            this.trackBackImage = Image.createImage("/Tpback.img");
            this.alphaBarImage = Image.createImage("/gameAlphabar.img");
            (this.hpShanImages = new Image[3])[0] = Image.createImage("/hpshan01.img");
            this.hpShanImages[1] = Image.createImage("/hpshan02.img");
            this.hpShanImages[2] = Image.createImage("/hpshan03.img");
            GameCanvas.panelImage = Image.createImage("/resultList.img");
            GameCanvas.resultDigitsImage = Image.createImage("/Num05.img");
            GameCanvas.totalDigitsImage = Image.createImage("/Num06.img");
            GameCanvas.resultTitleImage = Image.createImage("/resultTitle.img");
            GameCanvas.goldImage = Image.createImage("/yuanbao.img");
            GameCanvas.kuifamian_0 = Image.createImage("/Shadow.img");
            this.blackBarImage = Image.createImage("/gameblackbar.img");
            this.lastLeftHpWidth = 0;
            this.lastRightHpWidth = 0;
            // 6 means no flash is running, so the bars start without a flash.
            this.leftHpFlashFrames = 6;
            this.rightHpFlashFrames = 6;
            this.leftHpLayer = 0;
            this.rightHpLayer = 0;
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void drawMenuIcon() {
        // The icon bobs by 1 px between even and odd frames and sits 1 px in from the bottom-right
        // corner of the 320x320 screen.
        int j = (GameCanvas.frameIndex % 2 == 0) ? 1 : 2;
        GameCanvas.screenGraphics.drawImage(GameCanvas.menuImage, 320 - GameCanvas.menuImage.getWidth() - 1, 320 - GameCanvas.menuImage.getHeight() - 1 - j, 0);
    }

    private static void drawBanner() {
        // One fifth of the banner width is cut out starting at touchPadWidth/2 + 9. With a width of
        // 200 that is 40 px from x = 109.
        drawRegion(GameCanvas.touchPadImage, GameCanvas.touchPadWidth / 2 + 9, 0, GameCanvas.touchPadWidth / 5, GameCanvas.touchPadRowHeight, 0, GameCanvas.bannerPos[0][0], GameCanvas.bannerPos[0][1] - 12, 20);
    }

    /**
     * Both trails start at full width, at x = 4 on the left and width hpBarWidth on the right.
     * animators[16], which drawHud draws from, is bound to its entity here.
     */
    private void initHpBars() {
        GameCanvas.animators[16].imageCache = GameCanvas.entities[16];
        GameCanvas.hpBarPos[0] = 4;
        GameCanvas.hpBarPos[1] = (short)this.hpBarWidth;
    }

    private void drawHud() {
        GameCanvas.drawingHud = true;
        GameCanvas.screenGraphics.drawImage(this.blackBarImage, 0, 0, 0);
        // Transform 2 is TRANS_MIRROR, and anchor 0 counts as TOP|LEFT. The mirrored copy starts
        // where the plain copy ends, giving a symmetric bar twice as wide.
        GameCanvas.screenGraphics.drawRegion(this.blackBarImage, 0, 0, this.blackBarImage.getWidth(), this.blackBarImage.getHeight(), 2, this.blackBarImage.getWidth(), 0, 0);
        if (Sprite.bottomBarVisible) {
            GameCanvas.screenGraphics.drawImage(this.blackBarImage, 0, 300, 20);
            GameCanvas.screenGraphics.drawRegion(this.blackBarImage, 0, 0, this.blackBarImage.getWidth(), this.blackBarImage.getHeight(), 2, this.blackBarImage.getWidth(), 300, 0);
        }
        GameCanvas.screenGraphics.drawImage(this.hpBackImage, 4, 21, 0);
        drawRegion(this.hpBackImage, 0, 0, this.hpBackImage.getWidth(), this.hpBackImage.getHeight(), 0, 190, 21, 0);
        GameCanvas.screenGraphics.drawImage(this.trackBackImage, 3, 37, 0);
        drawRegion(this.trackBackImage, 0, 0, this.trackBackImage.getWidth(), this.trackBackImage.getHeight(), 0, 198, 37, 0);
        // The SP backing and SP bars are drawn only when the bottom bar is visible and either flag
        // 4 is off or hudPanel is inactive. The same test guards the block further down.
        if (!GameCanvas.hasFlag(4) || !GameCanvas.hudPanel.isVisible()) {
            if (Sprite.bottomBarVisible) {
                GameCanvas.screenGraphics.drawImage(this.spBackImage, -17, 283, 0);
                drawRegion(this.spBackImage, 0, 0, this.spBackImage.getWidth(), this.spBackImage.getHeight(), 2, 212, 283, 0);
            }
        }
        GameCanvas.animators[16].drawEntries(0, 0, 160, 3, false, false);
        // The track image holds two strips stacked vertically. Only one half is drawn at a time:
        // the lower half for the trailing strip and the upper half for the current value.
        final int tpHalfHeight = this.tpBarImage.getHeight() >> 1;
        // With tpBarWidth 120, maxTp 100 and stats[13] 50, leftTp is 60 and leftTpX is 63. The
        // left bar stays anchored on its right end, 3 + tpBarWidth.
        final int leftTp = Sprite.stats[13] * this.tpBarWidth / Sprite.maxTp;
        int leftTpX = 3 + (this.tpBarWidth - leftTp);
        GameCanvas.screenGraphics.setClip(GameCanvas.tpBarPos[0], 37, this.tpBarWidth, tpHalfHeight);
        drawRegion(this.tpBarImage, 0, tpHalfHeight, this.tpBarImage.getWidth(), tpHalfHeight, 0, 3, 37, 0);
        if (GameCanvas.tpBarPos[0] < leftTpX) {
            // The timer starts at 0 and is reset right after each step, so this test always passes
            // and the trail moves 3 px every frame until it reaches the target. Then it snaps onto
            // the target.
            if (++GameCanvas.tpLeftTimer > 0) {
                GameCanvas.tpBarPos[0] += 3;
                GameCanvas.tpLeftTimer = 0;
            }
        }
        else {
            GameCanvas.tpBarPos[0] = (short)leftTpX;
            GameCanvas.tpLeftTimer = 0;
        }
        GameCanvas.screenGraphics.setClip(leftTpX, 37, leftTp, tpHalfHeight);
        drawRegion(this.tpBarImage, 0, 0, this.tpBarImage.getWidth(), tpHalfHeight, 0, 3, 37, 0);
        final int rightTp = Sprite.stats[14] * this.tpBarWidth / Sprite.maxTp;
        GameCanvas.screenGraphics.setClip(198, 37, GameCanvas.tpBarPos[1], tpHalfHeight);
        drawRegion(this.tpBarImage, 0, tpHalfHeight, this.tpBarImage.getWidth(), tpHalfHeight, 2, 198, 37, 0);
        // The right bar is mirrored and anchored at x = 198, so its trail is a width that shrinks
        // toward rightTp, as the right HP trail does.
        if (GameCanvas.tpBarPos[1] > rightTp) {
            if (++GameCanvas.tpRightTimer > 0) {
                GameCanvas.tpBarPos[1] -= 3;
                GameCanvas.tpRightTimer = 0;
            }
        }
        else {
            GameCanvas.tpBarPos[1] = (short)rightTp;
            GameCanvas.tpRightTimer = 0;
        }
        GameCanvas.screenGraphics.setClip(198, 37, rightTp, tpHalfHeight);
        drawRegion(this.tpBarImage, 0, 0, this.tpBarImage.getWidth(), tpHalfHeight, 2, 198, 37, 0);
        GameCanvas.screenGraphics.setClip(0, 47 - this.alphaBarImage.getHeight(), this.alphaBarImage.getWidth(), this.alphaBarImage.getHeight());
        drawRegion(this.alphaBarImage, 0, 0, this.alphaBarImage.getWidth(), this.alphaBarImage.getHeight(), 0, 0, 47, 43 - 7);
        GameCanvas.screenGraphics.setClip(320 - this.alphaBarImage.getWidth(), 47 - this.alphaBarImage.getHeight(), this.alphaBarImage.getWidth(), this.alphaBarImage.getHeight());
        drawRegion(this.alphaBarImage, 0, 0, this.alphaBarImage.getWidth(), this.alphaBarImage.getHeight(), 2, 320, 47, 47 - 7);
        GameCanvas.screenGraphics.setClip(0, 0, this.alphaBarImage.getWidth(), 6);
        drawRegion(this.alphaBarImage, 0, 0, this.alphaBarImage.getWidth(), 6, 0, 0, 0, 20);
        GameCanvas.screenGraphics.setClip(320 - this.alphaBarImage.getWidth(), 0, this.alphaBarImage.getWidth(), 6);
        drawRegion(this.alphaBarImage, 0, 0, this.alphaBarImage.getWidth(), 6, 2, 320, 0, 24);
        final int hpHalfHeight = this.hpBarFull.getHeight() >> 1;
        // Each HP bar has two layers: below half of the maximum the second image is used.
        int this_hpSideState = 0;
        // Each HP bar shows half of maxHp per layer. With maxHp 200, a stats[0] of 150 gives layer
        // 0 with 50 left, and 40 gives layer 1 with 40 left.
        final int hpMax = Sprite.maxHp >> 1;
        int leftHp;
        if ((leftHp = Sprite.stats[0]) < hpMax) {
            this_hpSideState = 1;
        }
        else {
            leftHp -= hpMax;
        }
        // Crossing to the other layer puts the trail back at x = 4, its full width, so the new
        // layer starts with a fresh trail instead of a leftover one.
        if (this.leftHpLayer != this_hpSideState) {
            GameCanvas.hpBarPos[0] = 4;
            this.leftHpLayer = this_hpSideState;
        }
        if (this_hpSideState == 0) {
            GameCanvas.screenGraphics.setClip(4, 21, this.hpBarFull.getWidth(), this.hpBarFull.getWidth());
            drawRegion(this.hpBarEmpty, 0, 0, this.hpBarFull.getWidth(), hpHalfHeight, 0, 4, 21, 0);
        }
        GameCanvas.screenGraphics.setClip(GameCanvas.hpBarPos[0], 21, this.hpBarWidth, hpHalfHeight);
        if (this_hpSideState == 0) {
            drawRegion(this.hpBarFull, 0, hpHalfHeight, this.hpBarFull.getWidth(), hpHalfHeight, 0, 4, 21, 0);
        }
        else {
            drawRegion(this.hpBarEmpty, 0, hpHalfHeight, this.hpBarFull.getWidth(), hpHalfHeight, 0, 4, 21, 0);
        }
        if (this.leftHpFlashFrames < 6) {
            if (this.leftHpFlashFrames < 4) {
                GameCanvas.screenGraphics.drawImage(this.hpShanImages[0], 4, 21, 0);
            }
            else {
                // This branch is only reached for counts 4 and 5, which pick hpShanImages[0] and
                // [1].
                GameCanvas.screenGraphics.drawImage(this.hpShanImages[this.leftHpFlashFrames - 4], 4, 21, 0);
            }
        }
        // A negative remainder is clamped to 0 so that the clip width is never negative.
        if (leftHp <= 0) {
            leftHp = 0;
        }
        leftHp = Math.abs(leftHp);
        // The width scales to hpMax, and the bar drains from the left edge. With hpBarWidth 120,
        // 50 of 100 gives width 60 drawn from x = 4 + 60 = 64.
        final int leftHpWidth = leftHp * this.hpBarWidth / hpMax;
        final int leftHpX = 4 + (this.hpBarWidth - leftHpWidth);
        GameCanvas.screenGraphics.setClip(leftHpX, 21, leftHpWidth, hpHalfHeight);
        // On the lower layer, once the remaining width is narrower than the flash image, the bar
        // blinks on even frames.
        if (leftHpWidth < this.hpBarFlash.getWidth() && this_hpSideState == 1) {
            if (GameCanvas.frameIndex % 2 == 0) {
                GameCanvas.screenGraphics.drawImage(this.hpBarFlash, leftHpX, 21, 0);
            }
            else if (this_hpSideState == 0) {
                drawRegion(this.hpBarFull, 0, 0, this.hpBarFull.getWidth(), hpHalfHeight, 0, 4, 21, 0);
            }
            else if (this_hpSideState == 1) {
                drawRegion(this.hpBarEmpty, 0, 0, this.hpBarFull.getWidth(), hpHalfHeight, 0, 4, 21, 0);
            }
        }
        else if (this_hpSideState == 0) {
            drawRegion(this.hpBarFull, 0, 0, this.hpBarFull.getWidth(), hpHalfHeight, 0, 4, 21, 0);
        }
        else if (this_hpSideState == 1) {
            drawRegion(this.hpBarEmpty, 0, 0, this.hpBarFull.getWidth(), hpHalfHeight, 0, 4, 21, 0);
        }
        // A change in bar width restarts the flash. leftHpFlashFrames stays capped at 6, which means
        // no flash is running. The trail only starts sliding once the flash is over.
        if (this.lastLeftHpWidth != leftHpWidth) {
            this.leftHpFlashFrames = 0;
            this.lastLeftHpWidth = leftHpWidth;
        }
        ++this.leftHpFlashFrames;
        if (this.leftHpFlashFrames >= 6) {
            this.leftHpFlashFrames = 6;
        }
        if (this.leftHpFlashFrames == 6) {
            if (GameCanvas.hpBarPos[0] < leftHpX) {
                if (++GameCanvas.hpLeftTimer > 0) {
                    GameCanvas.hpBarPos[0] += 3;
                    GameCanvas.hpLeftTimer = 0;
                }
            }
            else {
                GameCanvas.hpBarPos[0] = (short)leftHpX;
                GameCanvas.hpLeftTimer = 0;
            }
        }
        // The left bar's blink depends on Player2's status 32, and the right bar's on Player1's
        // status 32. This crosswise pairing is intended; it blinks on every even frame.
        if (Sprite.opponent != null && Sprite.opponent.hasStatus(32)) {
            GameCanvas.screenGraphics.setClip(4, 21, this.hpBarFull.getWidth(), hpHalfHeight);
            if (GameCanvas.frameIndex % 2 == 0) {
                if (this_hpSideState == 0) {
                    drawRegion(this.hpBarFull, 0, hpHalfHeight, this.hpBarFull.getWidth(), hpHalfHeight, 0, 4, 21, 0);
                }
                else if (this_hpSideState == 1) {
                    drawRegion(this.hpBarEmpty, 0, hpHalfHeight, this.hpBarFull.getWidth(), hpHalfHeight, 0, 4, 21, 0);
                }
            }
        }
        int rightHpSide = 0;
        final int spMax = Sprite.maxHp >> 1;
        int rightHp;
        if ((rightHp = Sprite.stats[1]) < spMax) {
            rightHpSide = 1;
        }
        else {
            rightHp -= spMax;
        }
        if (this.rightHpLayer != rightHpSide) {
            GameCanvas.hpBarPos[1] = (short)this.hpBarWidth;
            this.rightHpLayer = rightHpSide;
        }
        if (rightHpSide == 0) {
            GameCanvas.screenGraphics.setClip(190, 21, this.hpBarWidth, this.hpBarFull.getHeight());
            drawRegion(this.hpBarEmpty, 0, 0, this.hpBarFull.getWidth(), hpHalfHeight, 2, 190, 21, 0);
        }
        GameCanvas.screenGraphics.setClip(190, 21, GameCanvas.hpBarPos[1], this.hpBarFull.getHeight());
        if (rightHpSide == 0) {
            drawRegion(this.hpBarFull, 0, hpHalfHeight, this.hpBarFull.getWidth(), hpHalfHeight, 2, 190, 21, 0);
        }
        else if (rightHpSide == 1) {
            drawRegion(this.hpBarEmpty, 0, hpHalfHeight, this.hpBarFull.getWidth(), hpHalfHeight, 2, 190, 21, 0);
        }
        if (this.rightHpFlashFrames < 6) {
            if (this.rightHpFlashFrames < 4) {
                GameCanvas.screenGraphics.drawImage(this.hpShanImages[0], 190, 21, 0);
            }
            else {
                GameCanvas.screenGraphics.drawImage(this.hpShanImages[this.rightHpFlashFrames - 4], 190, 21, 0);
            }
        }
        if (rightHp <= 0) {
            rightHp = 0;
        }
        rightHp = Math.abs(rightHp);
        final int spHPW = rightHp * this.hpBarWidth / spMax;
        GameCanvas.screenGraphics.setClip(190, 21, spHPW, hpHalfHeight);
        if (spHPW < this.hpBarFlash.getWidth() && rightHpSide == 1) {
            if (GameCanvas.frameIndex % 2 == 0) {
                drawRegion(this.hpBarFlash, 0, 0, this.hpBarFlash.getWidth(), this.hpBarFlash.getHeight(), 2, 190, 21, 0);
            }
            else if (rightHpSide == 0) {
                drawRegion(this.hpBarFull, 0, 0, this.hpBarFull.getWidth(), hpHalfHeight, 2, 190, 21, 0);
            }
            else {
                drawRegion(this.hpBarEmpty, 0, 0, this.hpBarFull.getWidth(), hpHalfHeight, 2, 190, 21, 0);
            }
        }
        else if (rightHpSide == 0) {
            drawRegion(this.hpBarFull, 0, 0, this.hpBarFull.getWidth(), hpHalfHeight, 2, 190, 21, 0);
        }
        else {
            drawRegion(this.hpBarEmpty, 0, 0, this.hpBarFull.getWidth(), hpHalfHeight, 2, 190, 21, 0);
        }
        if (this.lastRightHpWidth != spHPW) {
            this.rightHpFlashFrames = 0;
            this.lastRightHpWidth = spHPW;
        }
        ++this.rightHpFlashFrames;
        if (this.rightHpFlashFrames >= 6) {
            this.rightHpFlashFrames = 6;
        }
        if (this.rightHpFlashFrames == 6) {
            // The right HP bar is mirrored and anchored at x = 190, so its trail is a width that
            // shrinks toward spHPW. The left trail is an x that grows.
            if (GameCanvas.hpBarPos[1] > spHPW) {
                if (++GameCanvas.hpRightTimer > 0) {
                    GameCanvas.hpBarPos[1] -= 3;
                    GameCanvas.hpRightTimer = 0;
                }
            }
            else {
                GameCanvas.hpBarPos[1] = (short)spHPW;
            }
        }
        if (Sprite.player != null && Sprite.player.hasStatus(32)) {
            GameCanvas.screenGraphics.setClip(190, 21, this.hpBarFull.getWidth(), hpHalfHeight);
            if (GameCanvas.frameIndex % 2 == 0) {
                if (rightHpSide == 0) {
                    drawRegion(this.hpBarFull, 0, hpHalfHeight, this.hpBarFull.getWidth(), hpHalfHeight, 2, 190, 21, 0);
                }
                else {
                    drawRegion(this.hpBarEmpty, 0, hpHalfHeight, this.hpBarFull.getWidth(), hpHalfHeight, 2, 190, 21, 0);
                }
            }
        }
        // The shown score is stats[8] / 12 with integer division, so 125 shows as 10.
        drawDigits(this.scoreNumImage, Sprite.stats[8] / 12, 160, 13, 0, 2, GameCanvas.screenGraphics);
        if (!GameCanvas.hasFlag(4) || !GameCanvas.hudPanel.isVisible()) {
            if (Sprite.bottomBarVisible) {
                GameCanvas.animators[16].drawEntries(0, 1, 161, 264, false, false);
                GameCanvas.screenGraphics.setClip(0, 280, this.alphaBarImage.getWidth(), this.alphaBarImage.getHeight());
                drawRegion(this.alphaBarImage, 0, 0, this.alphaBarImage.getWidth(), this.alphaBarImage.getHeight(), 0, 0, 280, 20);
                GameCanvas.screenGraphics.setClip(320 - this.alphaBarImage.getWidth(), 280, this.alphaBarImage.getWidth(), this.alphaBarImage.getHeight());
                drawRegion(this.alphaBarImage, 0, 0, this.alphaBarImage.getWidth(), this.alphaBarImage.getHeight(), 2, 320, 280, 24);
                final int leftSp = Sprite.stats[6] * this.spBarWidth / Sprite.maxSp;
                final int spHalfHeight = this.spBarImage.getHeight() >> 1;
                GameCanvas.screenGraphics.setClip(-10, 283, leftSp, spHalfHeight);
                drawRegion(this.spBarImage, 0, spHalfHeight, this.spBarImage.getWidth(), spHalfHeight, 0, -10, 283, 0);
                GameCanvas.screenGraphics.setClip(-10, 283, GameCanvas.spBarPos[0], spHalfHeight);
                drawRegion(this.spBarImage, 0, 0, this.spBarImage.getWidth(), spHalfHeight, 0, -10, 283, 0);
                if (GameCanvas.spBarPos[0] < leftSp) {
                    if (++GameCanvas.spLeftTimer > 0) {
                        GameCanvas.spBarPos[0] += 3;
                        GameCanvas.spLeftTimer = 0;
                    }
                }
                else {
                    GameCanvas.spBarPos[0] = (short)leftSp;
                    GameCanvas.spLeftTimer = 0;
                }
                if (Sprite.opponent != null && Sprite.opponent.hasStatus(64) && GameCanvas.frameIndex % 2 == 0) {
                    GameCanvas.screenGraphics.setClip(-10, 283, this.spBarImage.getWidth(), spHalfHeight);
                    drawRegion(this.spBarImage, 0, spHalfHeight, this.spBarImage.getWidth(), spHalfHeight, 0, -10, 283, 0);
                }
                final int rightSp = Sprite.stats[7] * this.spBarWidth / Sprite.maxSp;
                GameCanvas.screenGraphics.setClip(205 + (this.spBarWidth - rightSp), 283, rightSp, spHalfHeight);
                drawRegion(this.spBarImage, 0, spHalfHeight, this.spBarImage.getWidth(), spHalfHeight, 2, 205, 283, 0);
                final int rightSpTarget = rightSp;
                GameCanvas.screenGraphics.setClip(205 + (this.spBarWidth - GameCanvas.spBarPos[1]), 283, GameCanvas.spBarPos[1], spHalfHeight);
                drawRegion(this.spBarImage, 0, 0, this.spBarImage.getWidth(), spHalfHeight, 2, 205, 283, 0);
                if (GameCanvas.spBarPos[1] < rightSpTarget) {
                    if (++GameCanvas.spRightTimer > 0) {
                        GameCanvas.spBarPos[1] += 3;
                        GameCanvas.spRightTimer = 0;
                    }
                }
                else {
                    GameCanvas.spBarPos[1] = (short)rightSpTarget;
                    GameCanvas.spRightTimer = 0;
                }
                if (Sprite.player != null && Sprite.player.hasStatus(64) && GameCanvas.frameIndex % 2 == 0) {
                    GameCanvas.screenGraphics.setClip(205, 283, this.spBarImage.getWidth(), spHalfHeight);
                    drawRegion(this.spBarImage, 0, spHalfHeight, this.spBarImage.getWidth(), spHalfHeight, 2, 205, 283, 0);
                }
                // The clip goes back to the full 320x320 screen before the dots and numbers are
                // drawn, since they lie outside the earlier bar clips.
                GameCanvas.screenGraphics.setClip(0, 0, 320, 320);
                if (!GameCanvas.hasFlag(8)) {
                    // The left side uses winDotX[0..stats[15]-1] and the right side uses
                    // winDotX[2..]. Both take winDotY from index 0, so winDotX needs at least 2 +
                    // stats[16] entries and winDotY at least max(stats[15], stats[16]).
                    for (int dot = 0; dot < Sprite.stats[15]; ++dot) {
                        GameCanvas.animators[16].drawEntries(0, 2, GameCanvas.winDotX[dot], GameCanvas.winDotY[dot], false, false);
                    }
                    for (int dot = 0; dot < Sprite.stats[16]; ++dot) {
                        GameCanvas.animators[16].drawEntries(0, 2, GameCanvas.winDotX[dot + 2], GameCanvas.winDotY[dot], false, false);
                    }
                }
                else {
                    // With flag 8 set, Button.count dots are spaced evenly, each one winDotX[1] -
                    // winDotX[0] apart on row winDotY[0].
                    for (int dot = 0; dot < Button.count; ++dot) {
                        GameCanvas.animators[16].drawEntries(0, 2, GameCanvas.winDotX[0] + dot * (GameCanvas.winDotX[1] - GameCanvas.winDotX[0]), GameCanvas.winDotY[0], false, false);
                    }
                }
                final Image leftSkillNum;
                // A skill-used flag is cleared once it has been read, so it must be set again every
                // frame to stay on.
                if (GameCanvas.skillUsed[0]) {
                    leftSkillNum = GameCanvas.skillNumImage;
                    GameCanvas.skillUsed[0] = false;
                }
                else {
                    leftSkillNum = GameCanvas.skillNumImage;
                }
                drawDigits(leftSkillNum, Sprite.stats[4], 5, 257, 0, 0, GameCanvas.screenGraphics);
                final Image rightSkillNum;
                if (GameCanvas.skillUsed[1]) {
                    rightSkillNum = GameCanvas.skillNumImage;
                    GameCanvas.skillUsed[1] = false;
                }
                else {
                    rightSkillNum = GameCanvas.skillNumImage;
                }
                drawDigits(rightSkillNum, Sprite.stats[5], 317, 257, 0, 1, GameCanvas.screenGraphics);
            }
        }
        GameCanvas.hudPanel.drawEffects(GameCanvas.screenGraphics, 160, 305);
        // The combo counter appears only from 2 hits up.
        if (Sprite.stats[22] > 1) {
            drawDigits(this.comboNumImage, Sprite.stats[22], 135, 60, 0, 0, GameCanvas.screenGraphics);
            GameCanvas.screenGraphics.setClip(0, 0, 320, 320);
            GameCanvas.animators[9].imageCache = GameCanvas.entities[9];
            GameCanvas.animators[9].drawEntries(0, GameCanvas.comboFrame, GameCanvas.digitsEndX + 5, 55, false, false);
            // When the count changes, the frame moves 38 to 36, 36 to 37, and anything else to 38.
            // An unchanged count rests on 37.
            if (GameCanvas.lastCombo != Sprite.stats[22]) {
                if (GameCanvas.comboFrame == 38) {
                    GameCanvas.comboFrame = 36;
                }
                else if (GameCanvas.comboFrame != 36) {
                    GameCanvas.comboFrame = 38;
                }
                else {
                    GameCanvas.comboFrame = 37;
                }
            }
            else {
                GameCanvas.comboFrame = 37;
            }
            GameCanvas.lastCombo = Sprite.stats[22];
        }
        // drawingHud is true only while the HUD draws. drawOverlay runs after it is cleared.
        GameCanvas.drawingHud = false;
        Sprite.drawOverlay(GameCanvas.screenGraphics);
    }

    // Tiles the kill-face backdrop across the screen, upper and lower half separately.
    static void drawTiledStrip(final Graphics graphics, final int x, final int y, final int height) {
        final int width = GameCanvas.killFaceBack.getWidth();
        // The band is height pixels tall and centred on the image's middle line. The upper half
        // clip ends exactly where the lower half clip begins.
        graphics.setClip(0, y + (GameCanvas.killFaceBackHeight >> 1) - (height >> 1), 320, height >> 1);
        // 320 / width + 1 tiles cover the screen even when the width does not divide 320. With
        // width 48, 7 tiles span 336 px.
        for (byte tile = 0; tile < 320 / width + 1; ++tile) {
            drawRegion(GameCanvas.killFaceBack, 0, 0, width, GameCanvas.killFaceBackHeight >> 1, 0, 0 + tile * width, y, 0);
        }
        graphics.setClip(0, y + (GameCanvas.killFaceBackHeight >> 1), 320, height >> 1);
        for (byte tile = 0; tile < 320 / width + 1; ++tile) {
            drawRegion(GameCanvas.killFaceBack, 0, GameCanvas.killFaceBackHeight >> 1, width, GameCanvas.killFaceBackHeight >> 1, 0, 0 + tile * width, y + (GameCanvas.killFaceBackHeight >> 1), 0);
        }
    }

    private void drawSkillPanel(final Graphics graphics) {
        GameCanvas.animators[19].imageCache = GameCanvas.entities[19];
        GameCanvas.animators[19].drawEntries(0, 6, 160, 176, false, false);
        drawBitmapList(GameCanvas.fontBank[21], graphics, 160, 156, 320, GameCanvas.textLineHeight, 2, 0);
        drawBitmapList(GameCanvas.fontBank[22], graphics, 160, 182, 320, GameCanvas.textLineHeight, 2, 0);
        this.drawBottomBar(0);
    }

    /**
     * Input, sub-menu and game data are reset and the music is stopped before the state changes to
     * 121.
     */
    private void exitToMenu() {
        GameCanvas.keyHold = 0;
        this.fromPauseMenu = false;
        this.inSubMenu = false;
        GameCanvas.gameData.reset();
        stopMidi();
        changeScene(121);
    }

    private void drawTitleScreen() {
        // The backdrop is tiled twice vertically on the left from x = -80, then mirrored on the
        // right from x = 280.
        GameCanvas.screenGraphics.drawRegion(this.cgBackdropImage, 0, 0, this.cgBackdropImage.getWidth(), this.cgBackdropImage.getHeight(), 0, -80, 0, 20);
        GameCanvas.screenGraphics.drawRegion(this.cgBackdropImage, 0, 0, this.cgBackdropImage.getWidth(), this.cgBackdropImage.getHeight(), 0, -80, this.cgBackdropImage.getHeight(), 20);
        GameCanvas.screenGraphics.drawRegion(this.cgBackdropImage, 0, 0, this.cgBackdropImage.getWidth(), this.cgBackdropImage.getHeight(), 2, 280, 0, 0);
        GameCanvas.screenGraphics.drawRegion(this.cgBackdropImage, 0, 0, this.cgBackdropImage.getWidth(), this.cgBackdropImage.getHeight(), 2, 280, this.cgBackdropImage.getHeight(), 0);
        if (!this.stepDone) {
            GameCanvas.introAnim.drawAndAdvance(159, 159);
            // When the intro runs past its last frame it is marked done, and the menu is not drawn
            // until the next frame.
            if (GameCanvas.introAnim.currentIndex >= GameCanvas.introAnim.segments.length) {
                this.stepDone = true;
                return;
            }
        }
        else {
            // The intro animation is released once, on the first frame after it ends.
            if (GameCanvas.introAnim != null) {
                GameCanvas.introAnim.release();
                GameCanvas.introAnim = null;
            }
            GameCanvas.titleAnim.drawAndAdvance(159, 159);
            // An entry of -1 skips the effect for that frame. The first five entries pick a 34 px
            // row of effectImages[0] and the rest a 95 px row of effectImages[1]. For example, a
            // value of 2 reads from y = 68 or 190.
            if (GameCanvas.effectFrames[this.effectIndex] != -1) {
                if (this.effectIndex < 5) {
                    drawClipped(this.effectImages[0], 79, 200, this.effectImages[0].getWidth(), 34, 0, GameCanvas.effectFrames[this.effectIndex] * 34);
                }
                else {
                    drawClipped(this.effectImages[1], 185, 155, this.effectImages[1].getWidth(), 95, 0, GameCanvas.effectFrames[this.effectIndex] * 95);
                }
            }
            this.effectIndex = (this.effectIndex + 1) % GameCanvas.effectFrames.length;
            // Loop the menu animation on its last frame.
            if (GameCanvas.titleAnim.currentIndex == GameCanvas.titleAnim.segments.length - 1) {
                GameCanvas.titleAnim.currentIndex = 0;
            }
            this.drawBlinkingPrompt();
            // The menu and effect images are dropped before selectEffect.img is loaded, so both
            // sets are never held at once.
            if (anyKeyPressed()) {
                this.stepDone = false;
                GameCanvas.titleAnim.release();
                GameCanvas.titleAnim = null;
                this.blinkImage = null;
                this.effectImages[0] = null;
                this.effectImages[1] = null;
                this.effectImages = null;
                this.selectEffectImage = loadImage("/selectEffect.img");
                this.startSlide(0);
                changeScene(7);
                GameCanvas.cloudDirection = 0;
                GameCanvas.cloudOffset = 79;
                playMusic(1, -1);
            }
        }
    }

    private void drawCorner() {
        if (Sprite.bottomBarVisible) {
            GameCanvas.screenGraphics.drawImage(this.cornerImage, 320 - this.cornerImage.getWidth() - 1, 320 - this.cornerImage.getHeight() + 2, 20);
        }
    }

    /**
     * The combo bonus must be added before lastCombo and comboState are cleared, because it reads
     * both.
     */
    static void resetComboState() {
        Sprite.stats[22] = 0;
        GameCanvas.comboFrame = 36;
        if (GameCanvas.comboState == 2) {
            // A combo whose last hit left comboState at 2 adds the triangular number of its length
            // to comboBonus. For example, a lastCombo of 4 adds 4*5/2 = 10. A combo ending in state 1
            // adds nothing.
            GameCanvas.comboBonus += (GameCanvas.lastCombo + 1) * GameCanvas.lastCombo / 2;
        }
        GameCanvas.lastCombo = 0;
        GameCanvas.comboState = 0;
    }

    /**
     * stats[22] counts hits in a row from one side. The first hit after a reset counts as 1. A hit
     * from the other side flips comboState but neither adds to the count nor clears it. maxCombo
     * follows only Player1's hits.
     */
    static void updateCombo(final Sprite sprite) {
        if (GameCanvas.comboState == 0) {
            ++Sprite.stats[22];
            if (sprite == Sprite.opponent) {
                GameCanvas.comboState = 1;
            }
            else {
                GameCanvas.comboState = 2;
            }
        }
        else if ((GameCanvas.comboState == 1 && sprite == Sprite.opponent) || (GameCanvas.comboState == 2 && sprite == Sprite.player)) {
            ++Sprite.stats[22];
        }
        else if (sprite == Sprite.opponent) {
            GameCanvas.comboState = 1;
        }
        else {
            GameCanvas.comboState = 2;
        }
        if (sprite == Sprite.player && Sprite.stats[22] > GameCanvas.maxCombo) {
            GameCanvas.maxCombo = Sprite.stats[22];
        }
    }

    static void resetComboScores() {
        GameCanvas.comboBonus = 0;
        GameCanvas.scoreBonus = 0;
        GameCanvas.hpBonus = 0;
    }



    private void paintMatchResult() {
        boolean playerWon = activeSlot == 0;

        drawWorld(GameCanvas.screenGraphics);
        drawHud();

        drawBackTiles(0, 0);
        animators[19].imageCache = entities[19];

        // Rank bonus grows quadratically: rank 4 gives (5 * 4) / 10 = 2, rank 10 gives 11.
        int scoreA = (1 + maxCombo) * maxCombo / 10;
        // Halved then divided by 6, so hpBonus 120 gives 10.
        int scoreB = (hpBonus >> 1) / 6;
        int scoreC = (scoreBonus >> 1) / 2;
        int scoreSum = scoreA + scoreB + scoreC;
        if (GameSettings.unlockState != 0) {
            scoreSum += scoreSum;
        }
        // Combo payout is 50 for the first combo and doubles for each further one: challengeWins 3 gives
        // 50, 100, 200, so 200. challengeWins 0 leaves 0. Beyond 26 combos the doubling overflows int.
        int comboPayout = 0;
        for (short i = 0; i < challengeWins; i++) {
            if (i == 0) {
                comboPayout += (i + 1) * 50;
            } else {
                comboPayout <<= 1;
            }
        }

        if (GameSettings.unlockState != 0) {
            comboPayout += comboPayout;
        }

        if (GameCanvas.hasFlag(64)) {
            animators[19].drawEntries(0, 7, 160, 154, false, false);

            if (playerWon) {
                GameCanvas.drawBitmapList(GameCanvas.fontBank[15], GameCanvas.screenGraphics, 92, 72, 136, 15, 0, 0);
            } else {
                // A loss zeroes the payout, so the extra-payout key further down can only bank it
                // for the winner.
                comboPayout = 0;
                GameCanvas.drawBitmapList(GameCanvas.fontBank[16], GameCanvas.screenGraphics, 92, 72, 136, 15, 0, 0);
            }

            GameCanvas.drawBitmapList(GameCanvas.fontBank[17], GameCanvas.screenGraphics, 100, 163, 320, 15, 0, 0);
            drawNumber(coins, GameCanvas.screenGraphics, 163, 163, 0);

            GameCanvas.drawBitmapList(GameCanvas.fontBank[18], GameCanvas.screenGraphics, 100, 179, 320, 15, 0, 0);
            drawNumber(challengeWins, GameCanvas.screenGraphics, 163, 179, 0);

            GameCanvas.drawBitmapList(GameCanvas.fontBank[19], GameCanvas.screenGraphics, 100, 195, 320, 15, 0, 0);
            if (playerWon) {
                drawNumber(comboPayout, GameCanvas.screenGraphics, 163, 195, 16711680);
            } else {
                drawNumber(0, GameCanvas.screenGraphics, 163, 195, 16711680);
            }

            GameCanvas.drawBitmapList(GameCanvas.fontBank[20], GameCanvas.screenGraphics, 100, 211, 320, 15, 0, 0);
            if (playerWon) {
                // The last row shows twice the combo payout, e.g. 400 for a payout of 200.
                drawNumber(comboPayout << 1, GameCanvas.screenGraphics, 163, 211, 0);
            } else {
                drawNumber(0, GameCanvas.screenGraphics, 163, 211, 0);
            }

            // upper half of the arrow image, lower half only for the winner
            GameCanvas.drawRegion(GameCanvas.isMixingImage, 0, 0, GameCanvas.isMixingImage.getWidth(), GameCanvas.isMixingImage.getHeight() >> 1, 0, 84, 235, 0);
            if (playerWon) {
                GameCanvas.drawRegion(GameCanvas.isMixingImage, 0, GameCanvas.isMixingImage.getHeight() >> 1, GameCanvas.isMixingImage.getWidth(), GameCanvas.isMixingImage.getHeight() >> 1, 0, 220, 235, 0);
            }

        } else {
            animators[19].drawEntries(0, 5, 160, 176, false, false);

            GameCanvas.screenGraphics.drawImage(resultTitleImage, 160, 112, 17);
            for (byte yaxis = 0; yaxis < 3; yaxis++) {
                GameCanvas.drawRegion(panelImage, 0, 0 + (yaxis << 4), panelImage.getWidth(), 16, 0, 100, 147 + yaxis * 23, 0);
            }

            drawDigits(resultDigitsImage, scoreA, 158, 150, 1, 0, GameCanvas.screenGraphics);

            drawDigits(resultDigitsImage, scoreB, 158, 173, 1, 0, GameCanvas.screenGraphics);

            drawDigits(resultDigitsImage, scoreC, 158, 195, 1, 0, GameCanvas.screenGraphics);

            drawDigits(totalDigitsImage, scoreSum, 167, 219, 1, 0, GameCanvas.screenGraphics);

            GameCanvas.screenGraphics.drawImage(goldImage, 109, 216, 0);
            drawBottomBar(resultIndex);
        }
        // wait for the pending dialog to be closed
        if (GameCanvas.hasFlag(64)) {
            if (alertShown) {
                if (hudPanel.isEmpty()) {
                    exitToMenu();
                }

                return;
            }
        } else if (GameCanvas.hasFlag(16) && opponentsCleared) {
            if (hudPanel.isEmpty()) {
                exitToMenu();
            }

            return;
        }
        // 65536, 1048576 and 512 are the accept keys. paintButtonScreen tests the same set as one
        // mask, 1114624.
        if (GameCanvas.isKeyPressed(65536) || GameCanvas.isKeyPressed(1048576) || GameCanvas.isKeyPressed(512)) {
            if (GameCanvas.hasFlag(4)) {
                GameCanvas.gameData.addScore(scoreSum);
                // Setting offsetY to 0 starts the next curtain from fully open.
                offsetY = 0;
                changeScene(127);
            } else if (GameCanvas.hasFlag(16)) {
                GameCanvas.gameData.addScore(scoreSum);
                // The beaten option is removed before the next one is drawn, so it cannot be
                // picked again.
                removeOption(lastSelected);
                enemyId = pickRandomOption();
                lastSelected = enemyId;

                // Once every option is used up, a 1000 bonus is granted once. opponentsCleared then
                // makes later frames wait for the dialog instead of reading input.
                if (optionList.size() <= 0) {
                    opponentsCleared = true;
                    hudPanel.addCountMessage(10, 1000);
                    GameCanvas.gameData.addScore(1000);

                    return;
                }

                releaseImages();
                changeScene(9);
            } else if (GameCanvas.hasFlag(64)) {
                if (playerWon) {
                    addFlag(32);
                    removeOption(lastSelected);
                    enemyId = pickRandomOption();
                    lastSelected = enemyId;
                    // An exhausted list is refilled, leaving out the current level so the next
                    // opponent differs from it.
                    if (optionList.size() <= 0) {
                        initOptions();
                        removeOption(currentLevel);
                        enemyId = pickRandomOption();
                        lastSelected = enemyId;
                    }

                    heroHp += Sprite.maxHp / 10;
                    releaseImages();
                    changeScene(9);
                } else {
                    hudPanel.addCountMessage(9, 0);
                    alertShown = true;
                }
            }
        } else if (GameCanvas.isKeyPressed(131072) && GameCanvas.hasFlag(64) && playerWon) {
            GameCanvas.gameData.addScore(comboPayout);
            hudPanel.addCountMessage(9, comboPayout);
            alertShown = true;
        }
    }

    private void updatePath() {
        // The countdown runs first, so a timeout stops the path on this same tick.
        updateCountdown();

        // Both flags set with no path running ends the stage. idleTicks restarts from zero for the
        // next state.
        if (flags[0] && flags[1] && !animating) {
            GameCanvas.resetComboState();
            changeScene(65);
            idleTicks = 0;
        }

        if (animating) {
            // Each pathSteps row is {xCount, yCount}. stepX counts 0..xCount, then wraps and bumps
            // stepY. The row is left once stepY reaches yCount. A row {2, 3} lasts 3 * 3 + 1 = 10
            // ticks. A row with yCount 0 is left on the next tick.
            if (pathIndex >= pathSteps.length) {
                // no steps left
            } else if (pathStepY >= pathSteps[pathIndex][1]) {
                pathIndex++;
                pathStepX = 0;
                pathStepY = 0;
                if (pathIndex >= pathSteps.length) {
                    animating = false;
                    pathDone = true;
                }
            } else if (pathStepX >= pathSteps[pathIndex][0]) {
                // pathDone is true only on a tick that finishes a y step or the whole path.
                // isPathDone relies on that.
                pathDone = true;
                pathStepX = 0;
                pathStepY++;
            } else {
                pathStepX++;
                pathDone = false;
            }

            // flashColors is indexed in step with pathSteps and needs at least as many rows. It is
            // read only while a row is still current.
            if (animating) {
                flashPending = true;
                flashRed = flashColors[pathIndex][0];
                flashGreen = flashColors[pathIndex][1];
                flashBlue = flashColors[pathIndex][2];
            }
        }
    }

    private static void checkStateTransition() {
        // Each case waits for the named player sprite to report ready, then spawns the result
        // sprite once and clears awaitingResult.
        switch (activeSlot) {
            case 0:
                if (Sprite.isDown(Sprite.opponent) && Sprite.opponent.ready) {
                    GameCanvas.playMusic(2, 1);
                    // X is 8.8 fixed point. The sum is computed before the shift, so this is (160
                    // + offsetX) * 256. 38400 is 150 << 8, a y of 150.
                    Sprite.create(9, 7, (160 + GameCanvas.offsetX << 8), 38400, false);
                    Sprite.roundEnded = false;
                    // Only a player-one win adds to the end-of-stage bonuses read by paintMatchResult.
                    scoreBonus += Sprite.stats[8] / 12;
                    hpBonus += Sprite.stats[0];
                }

                break;
            case 1:
                if (Sprite.isDown(Sprite.player) && Sprite.player.ready) {
                    GameCanvas.playMusic(3, 1);
                    Sprite.create(9, 9, (160 + GameCanvas.offsetX << 8), 38400, false);
                    Sprite.roundEnded = false;
                }

                break;
            case 2:
                if (Sprite.isFree(Sprite.player) && Sprite.player.ready && Sprite.isFree(Sprite.opponent) && Sprite.opponent.ready) {
                    Sprite.create(9, 8, (160 + GameCanvas.offsetX << 8), 38400, false);
                    Sprite.roundEnded = false;
                }

                break;
            case 3:
                if (Sprite.isDown(Sprite.opponent) && Sprite.opponent.ready) {
                    Sprite.create(9, 7, (160 + GameCanvas.offsetX << 8), 38400, false);
                    Sprite.roundEnded = false;
                }

                break;
            case 4:
                if (Sprite.isFree(Sprite.opponent) && Sprite.opponent.ready) {
                    Sprite.create(9, 9, (160 + GameCanvas.offsetX << 8), 38400, false);
                    Sprite.roundEnded = false;
                }
                break;
            default:
                break;
        }
    }

    private static void updateCountdown() {
        // The countdown ticks only in state 10, with no dialog open and without flag 2.
        if (GameCanvas.hasFlag(2) || GameCanvas.roundOver || GameCanvas.gameStatus != 10) {
            return;
        }
        countdown--;
        if (countdown <= 0) {
            countdown = 0;

            // A tie marks a draw through roundDrawn and credits no one. scores[15] and scores[16]
            // count round wins for each side.
            if (Sprite.stats[0] == Sprite.stats[1]) {
                roundDrawn = true;
                activeSlot = 2;
            } else if (Sprite.stats[0] >= Sprite.stats[1]) {
                activeSlot = 0;
                Sprite.stats[15]++;
            } else if (Sprite.stats[0] < Sprite.stats[1]) {
                activeSlot = 1;
                Sprite.stats[16]++;
            }

            animating = false;
            GameCanvas.roundOver = true;
        }
    }

    static void startPath() {
        GameCanvas.roundOver = true;
        animating = true;
        pathIndex = 0;
        pathStepX = 0;
        pathStepY = 0;
        pathDone = true;
    }

    static void requestScreenFill(int red, int unusedGreen, int unusedBlue) {
        flashPending = true;
        flashRed = red;
        flashGreen = 0;
        flashBlue = 0;
    }

    static boolean isPathDone() {
        return !animating || pathDone;
    }

    // draws a number from a strip of ten digit glyphs; align 0 = left, 1 = right, 2 = centered
    static void drawDigits(Image image, int value, int x, int y, int spacing, int align, Graphics graphics) {
        // The strip holds ten equal glyphs. The clip shows one cell, and the strip is shifted left
        // by digit * digitWidth. With a 100 px strip, digit 7 is drawn at x - 70.
        int digitWidth = image.getWidth() / 10;
        int height = image.getHeight();
        String text = Integer.toString(value);
        if (align == 0) {
            for (int i = 0; i < text.length(); i++) {
                int digit = text.charAt(i) - 48;
                graphics.setClip(x, y, digitWidth, height);
                graphics.drawImage(image, x + -digit * digitWidth, y, 0);
                x += digitWidth + spacing;
            }
        } else if (align == 1) {
            // Right alignment treats x as the right edge and walks the digits from last to first.
            for (int i = text.length() - 1; i >= 0; i--) {
                int left = x - digitWidth;
                int digit = text.charAt(i) - 48;
                graphics.setClip(left, y, digitWidth, height);
                graphics.drawImage(image, left + -digit * digitWidth, y, 0);
                x = left - spacing;
            }
        } else if (align == 2) {
            // Centring uses the glyph widths only, so with spacing > 0 the text ends up slightly
            // right of centre.
            x -= text.length() * digitWidth / 2;
            for (int i = 0; i < text.length(); i++) {
                int digit = text.charAt(i) - 48;
                graphics.setClip(x, y, digitWidth, height);
                graphics.drawImage(image, x + -digit * digitWidth, y, 0);
                x += digitWidth + spacing;
            }
        }
        digitsEndX = x;
        // The clip is restored to the full 320 x 320 screen so later drawing is not limited to the
        // last digit cell.
        graphics.setClip(0, 0, 320, 320);
    }

    private static void initCurtain() {
        // Each half is 160 high on a 320 screen, so the curtain starts fully closed.
        offsetY = 160;
        entranceDone = new boolean[2];
        frameIndex = 0;
        if (Sprite.player != null) {
            Sprite.player.reset();
        }
        if (Sprite.opponent != null) {
            Sprite.opponent.reset();
        }
    }

    private static void openCurtain() {
        if (offsetY <= 0) {
            if (gameStatus == 123) {
                changeScene(113);
                return;
            }
            changeScene(62);
            return;
        }
        // With frameIndex 0 the curtain opens fully from 160 in 11 frames. offsetY may go below 0,
        // and fillRect then draws nothing.
        offsetY -= 15 + (frameIndex << 1);
    }

    private static void drawCurtain() {
        screenGraphics.setColor(0);
        screenGraphics.fillRect(0, 0, 320, offsetY);
        // The bottom half starts at 320 - offsetY, so both bands grow toward the middle.
        screenGraphics.fillRect(0, 320 - offsetY, 320, offsetY);
        int width = ImageBank.getWidth(2);
        int height = ImageBank.getHeight(2);
        ImageBank.draw(2, screenGraphics, 0, offsetY, 0);
        ImageBank.drawRegion(2, 0, 0, width, height, 0, width, offsetY, 0);
        ImageBank.drawRegion(2, 0, 0, width, height, 3, 0, 320 - offsetY, 36);
        ImageBank.drawRegion(2, 0, 0, width, height, 3, width, 320 - offsetY, 36);
    }

    private static boolean isMatchOngoing() {
        // The first clause implies the second, so the result depends only on scores[16] being
        // below 2.
        if (Sprite.stats[15] < 2 && Sprite.stats[16] < 2 || Sprite.stats[16] < 2) {
            return true;
        }
        return false;
    }

    // The tutorial's coach at the current hint of the player's hero: the row is hintStep +
    // currentLevel * hintsPerHero, so currentLevel 2 with hintsPerHero 4 starts at row 8.
    private static void createCoach() {
        coachSprite = Sprite.create(8, hintTable[hintStep + currentLevel * hintsPerHero][2], 0, 25600, false);
    }

    private void closeCurtain() {
        // From fully open, closing at 15 px per frame takes 22 frames to reach 320.
        if (offsetY >= 320) {
            // A draw does not count toward scores[10].
            if (!roundDrawn) {
                Sprite.stats[10]++;
            }
            // Best of three: until either side has two round wins, the stage is reloaded for
            // another round.
            if (Sprite.stats[15] < 2 && Sprite.stats[16] < 2) {
                resetMatch();
                clearSprites();
                setupView();
                resetActorLinks();
                // The tutorial's coach went with the round's actors: it comes back at its hint.
                if (hasFlag(1) && !hintsDone) {
                    createCoach();
                }
                initCurtain();
                changeScene(61);
                return;
            }
            finishMatch();
            if (Sprite.stats[15] >= 2) {
                releaseImages();
                changeScene(9);
                removeOption(lastSelected);
                enemyId = pickRandomOption();
                lastSelected = enemyId;
            }
            return;
        }
        offsetY += 15;
    }

    private static void drawCurtainClosing() {
        screenGraphics.setColor(0);
        screenGraphics.fillRect(0, 0, 320, offsetY);
        screenGraphics.fillRect(0, 320 - offsetY, 320, offsetY);
        int width = ImageBank.getWidth(2);
        int height = ImageBank.getHeight(2);
        ImageBank.draw(2, screenGraphics, 0, offsetY, 0);
        ImageBank.drawRegion(2, 0, 0, width, height, 0, width, offsetY, 0);
        ImageBank.drawRegion(2, 0, 0, width, height, 3, 0, 320 - offsetY, 36);
        ImageBank.drawRegion(2, 0, 0, width, height, 3, width, 320 - offsetY, 36);
    }

    static void placePlayer2() {
        Sprite.opponent.action = Sprite.ENTRANCE;
        switch (Sprite.opponent.pose) {
            case 0:
                // Pose 0 places the sprite 110 px past the right screen edge. The addition happens
                // before the shift into 8.8 fixed point.
                Sprite.opponent.posX = offsetX + 320 + 110 << 8;
                Sprite.opponent.flipped = true;
                break;
            case 1:
                Sprite.opponent.flipped = false;
                break;
            case 2:
                Sprite.opponent.flipped = false;
                break;
            case 3:
                Sprite.opponent.flipped = false;
                break;
            case 4:
                Sprite.opponent.flipped = false;
                break;
            case 5:
                Sprite.opponent.flipped = false;
                break;
            default:
                break;
        }
        Sprite.restartAction(Sprite.opponent);
    }

    static void placePlayer1() {
        Sprite.player.action = Sprite.ENTRANCE;
        switch (Sprite.player.pose) {
            case 0:
                // Pose 0 places the sprite 110 px left of the view origin, facing right.
                Sprite.player.posX = offsetX - 110 << 8;
                Sprite.player.flipped = false;
                break;
            case 1:
                Sprite.player.flipped = true;
                break;
            case 2:
                Sprite.player.flipped = true;
                break;
            case 3:
                Sprite.player.flipped = true;
                break;
            case 4:
                Sprite.player.flipped = true;
                break;
            case 5:
                Sprite.player.flipped = true;
                break;
            default:
                break;
        }
        Sprite.restartAction(Sprite.player);
    }

    private static void setFlag(int flag) {
        // Unlike addFlag, this clears every other flag first.
        modeFlags = 0;
        addFlag(flag);
    }

    private static void addFlag(int flag) {
        modeFlags |= flag;
    }

    static boolean hasFlag(int flag) {
        if ((modeFlags & flag) != 0) {
            return true;
        }
        return false;
    }

    // always clears bit 0x20, whatever is passed
    private static void clearFlag(int flag) {
        modeFlags &= ~0x20;
    }

    static void loadSpawnTable() {
        hintsPerHero = configTable[4][0];
        // The table holds fieldCount shorts per enemy, for enemyQuota enemies.
        hintTable = Resources.loadShortTable(5, hintsPerHero * Sprite.fieldCount);
    }

    private static void advanceTrainingStep() {
        hintStep++;
        coachSprite.setStep(17, true);
        // hintsDone is set on reaching the quota and is never cleared here.
        if (hintStep >= hintsPerHero) {
            hintsDone = true;
        }
    }

    private void initButtons() {
        String[] buttonSpecs = {"0,1,0,100,10,0,0,-1,3,3,0,0,2,0,0&100&1&10,1&100&2&30&3&40",
                "1,1,0,100,10,0,0,1,3,3,1,1,2,0,0&100&1&10,1&100&2&30&3&40",
                "2,1,0,100,10,0,0,1,3,3,2,2,2,100,0&100&1&10,1&100&2&30&3&40",
                "3,1,0,100,10,0,0,1,3,3,3,3,2,100,0&100&1&10,1&100&2&30&3&40",
                "4,2,0,100,10,0,100,-1,3,3,4,4,2,10,0&100&1&10,1&100&2&30&3&40",
                "5,2,0,100,10,0,100,1,3,3,5,5,2,100,0&100&1&10,1&100&2&30&3&40",
                "6,2,0,100,10,0,1000,1,3,3,6,6,2,5000,0&100&1&10,1&100&2&30&3&40",
                "7,3,0,100,10,0,0,-1,3,3,7,7,2,100,0&100&1&10,1&100&2&30&3&40",
                "8,3,0,100,10,0,0,1,3,3,8,8,2,500,0&100&1&10,1&100&2&30&3&40",
                "9,3,0,100,10,0,0,1,3,3,9,9,2,1000,0&100&1&10,1&100&2&30&3&40"};
        buttons = new Button[buttonSpecs.length];
        for (byte index = 0; index < buttons.length; index++) {
            buttons[index] = new Button(buttonSpecs[index]);
        }
        itemList = new Vector<>();
        new Vector<>();
    }

    private Button findButton(int id) {
        for (byte index = 0; index < buttons.length; index++) {
            if (buttons[index].getId() == id) {
                return buttons[index];
            }
        }
        return null;
    }

    private void collectButtons(int group) {
        itemList.removeAllElements();
        for (int index = 0; index < buttons.length; index++) {
            if (buttons[index].getGroup() == group) {
                // Ids are stored as decimal strings. The list is rebuilt from scratch on each
                // call.
                itemList.addElement(new StringBuffer().append(buttons[index].getId()).toString());
            }
        }
    }

    private void checkIntro() {
        boolean proceed = true;
        if (activeSlot == 0) {
            // The first visit starts all buttons and restarts the round with flag 32 raised only
            // for that restart. Later visits wait in state 115 until button 0 finishes.
            if (buttons[0].isStarted()) {
                if (buttons[0].isFinished()) {
                    changeScene(116);
                    buttons[0].finish();
                } else {
                    proceed = false;
                }
            } else {
                Button.startAll();
                addFlag(32);
                restartRound();
                clearFlag(32);
            }
        } else {
            proceed = false;
        }
        if (!proceed) {
            changeScene(115);
        }
    }

    private void paintButtonScreen() {
        drawWorld(screenGraphics);
        drawHud();
        if (isKeyPressed(1114624)) {
            Button.stopAll();
            clearFlag(32);
            restartRound();
        }
    }

    private void paintBasic() {
        drawWorld(screenGraphics);
        drawHud();
    }

    private void restartRound() {
        resetMatch();
        clearSprites();
        setupView();
        resetActorLinks();
        // The curtain is reset last, so the new round starts fully closed over the freshly loaded
        // stage before state 61.
        initCurtain();
        changeScene(61);
    }



    protected final void paint(Graphics graphics) {
        // Every coordinate below is relative to this 20,20 offset, which is why the rotate screen
        // fills from -20,-20.
        graphics.translate(20, 20);
        // The canvas is expected to be 360 wide, which is the 320 play area plus the 20-pixel
        // margin on each side set by the translate above. Any other width is treated as the wrong
        // orientation, and only the rotate message is drawn.
        if (360 != this.getWidth()) {
            GameSettings.wrongOrientation = true;
            graphics.setClip(-20, -20, 320, 320);
            graphics.setColor(0);
            graphics.fillRect(-20, -20, 320, 320);
            graphics.setColor(16777215);
            graphics.drawString("请切换屏幕为", this.getWidth() / 2 - 20, this.getHeight() / 2 - 20, 17);
            graphics.drawString("纵向屏幕", this.getWidth() / 2 - 20, this.getHeight() / 2 + 20, 17);
            this.discardInput();
        } else {
            GameSettings.wrongOrientation = false;

            try {
                // screen shake offset
                if (screenShakeTimer > 0) {
                    // The offsets alternate sign in pairs. A count of 8 to 5 shakes by 2 pixels
                    // and 4 to 1 shakes by 1 pixel. Counts above 8 give no offset but still count
                    // down.
                    switch (screenShakeTimer) {
                        case 1:
                            graphics.translate(-1, 1);
                            break;
                        case 2:
                            graphics.translate(1, -1);
                            break;
                        case 3:
                            graphics.translate(-1, 1);
                            break;
                        case 4:
                            graphics.translate(1, -1);
                            break;
                        case 5:
                            graphics.translate(2, 2);
                            break;
                        case 6:
                            graphics.translate(-2, -2);
                            break;
                        case 7:
                            graphics.translate(2, 2);
                            break;
                        case 8:
                            graphics.translate(-2, -2);
                            break;
                        default:
                            break;
                    }

                    --screenShakeTimer;
                } else {
                    graphics.translate(0, 0);
                }

                // The paused screen returns early, so nothing else, including the HUD and
                // foreground, is drawn while hiddenFlag is set.
                if (this.hiddenFlag) {
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 320, 320);
                    graphics.setColor(16777215);
                    graphics.drawString("按确定键继续", 160, 148, 17);
                    return;
                }

                // Helper drawing methods use this cached Graphics, so it must be set before
                // anything that paints through them. The prompt is sized to the 320x320 area and
                // the HUD font height.
                screenGraphics = graphics;
                Prompt.getInstance().init(screenGraphics, 320, 320, hudFont.getHeight());
                this.updateKeys();
                if (hudPanel.isVisible()) {
                    this.discardInput();
                }

                if (hasFlag(4) && gameStatus != 9) {
                    if (gameStatus != 72) {
                        // choiceData holds pairs: a status at i * 2 and a MIDI id at i * 2 + 1.
                        // choiceChecked makes each cue play at most once when lastInput matches
                        // its status.
                        for (int i = 0; i < choiceCount; ++i) {
                            if (lastInput == this.choiceData[i << 1] && !this.choiceChecked[i]) {
                                this.playMidi(this.choiceData[(i << 1) + 1]);
                                this.choiceChecked[i] = true;
                            }
                        }
                    }

                    if (gameStatus == 10) {
                        stopMidi();
                    }
                }

                // lastLoggedStatus keeps the previous value of gameStatus, so the status is logged only
                // when it changes.
                if (this.lastLoggedStatus != gameStatus) {
                    System.out.println(new StringBuffer("s_gameStatus=").append(gameStatus).toString());
                }

                this.lastLoggedStatus = gameStatus;
                switch (gameStatus) {
                    case 0:
                        // The assignment inside the argument sets bit 0x20000 in keyState
                        // permanently, not just for this call.
                        enqueueKeys(keyState |= 0x20000);
                        this.updateKeys();
                        break;
                    case 1:
                        clearScreen();
                        screenGraphics.setColor(16777215);
                        this.drawBlinkingPrompt();
                        if (anyKeyPressed()) {
                            this.startSlide(0);
                            changeScene(7);
                            setCloudDirection(0);
                            resetCloudOffset();
                        }
                        break;
                    case 5:
                        if (isKeyPressed(1048576)) {
                            stopMusic();
                            exitApp();
                        }
                        break;
                    case 6:
                        drawAboutScreen();
                        break;
                    case 7: {
                        clearScreen();
                        screenGraphics.setColor(16777215);
                        // menuLabels holds the labels and menuScenes holds the matching target statuses, so
                        // both arrays must stay the same length and order. menuRow indexes both.
                        String[] menuLabels = new String[]{"开始游戏", "设置", "帮助", "关于", "退出"};
                        int[] menuScenes = new int[]{67, 18, 22, 6, 800};
                        screenGraphics.drawImage(this.backgroundImage, 0, 0, 20);
                        screenGraphics.drawRegion(this.backgroundImage, 0, 0, this.backgroundImage.getWidth(),
                                this.backgroundImage.getHeight(), 2, this.backgroundImage.getWidth(), 0, 20);
                        this.drawMovingClouds(getCloudOffset());
                        setPosition(this.menuBackdrop, 160 - this.getSlideOffset(), 160);
                        this.drawMenuSprite(0);
                        this.drawMainMenu(this.getSlideOffset());
                        this.advanceSlide();
                        if (this.itemSelected) {
                            screenGraphics.setClip(0, 0, 320, 320);
                            this.drawBackTiles(0, 0);
                            setPosition(this.menuBackdrop, 160, 160);
                            this.drawMenuSprite(4);
                            drawBitmapList(spriteFrames[114], screenGraphics, 160, 154, 320, 15, 2, 5251090);
                        }

                        this.drawBottomBar(0);
                        if (this.isSlideDone()) {
                            if (this.isSlideDone() && this.isLeaving()) {
                                this.startSlide(0);
                                // For the entry with status 18, selectX is set from musicMode: a
                                // musicMode of 5 gives 0, and any other value gives 1.
                                if (menuScenes[this.menuRow] == 18) {
                                    this.selectX = musicMode == 5 ? 0 : 1;
                                }
                                changeScene(menuScenes[this.menuRow]);
                            }

                            if (isKeyPressed(65)) {
                                // Up and down are ignored while the exit dialog is open, and the
                                // row wraps around at both ends.
                                if (!this.itemSelected) {
                                    resetCursorFrame();
                                    --this.menuRow;
                                    if (this.menuRow < 0) {
                                        this.menuRow = menuLabels.length - 1;
                                    }
                                }
                            } else if (isKeyPressed(4098)) {
                                if (!this.itemSelected) {
                                    resetCursorFrame();
                                    ++this.menuRow;
                                    if (this.menuRow > menuLabels.length - 1) {
                                        this.menuRow = 0;
                                    }
                                }
                            } else {
                                if (isKeyPressed(1114624)) {
                                    if (this.itemSelected) {
                                        gameData.save();
                                        Main.instance.destroyApp(true);
                                    }

                                    // On any row but the last, this starts the transition and
                                    // breaks out of the switch. The last row falls through to open
                                    // the exit dialog, and a second confirm while the dialog is
                                    // open saves and destroys the app.
                                    if (this.menuRow != menuLabels.length - 1) {
                                        setCloudDirection(1);
                                        this.setSlideTableSet(0);
                                        this.beginSlideOut();
                                        break;
                                    }
                                } else {
                                    if (!isKeyPressed(131072)) {
                                        break;
                                    }
                                    // Back closes the exit dialog if it is open. Otherwise the
                                    // press reaches the line below and opens the dialog.
                                    if (this.itemSelected) {
                                        this.itemSelected = false;
                                        changeScene(7);
                                        break;
                                    }
                                }

                                this.itemSelected = true;
                            }
                        }
                        break;
                    }
                    case 9:
                        clearScreen();
                        if (loadProgress == 0) {
                            stopMusic();
                        }

                        drawLoadingBar();
                        loadTick();
                        break;
                    case 10:
                        checkPauseKey();
                        // This check runs after updateStep, so if that call moves the status to 11
                        // in this frame, the music call is skipped.
                        if (gameStatus != 11 && (hasFlag(16) || hasFlag(64) || hasFlag(4))) {
                            playMusic(4 + enemyId, -1);
                        }

                        if (isSceneActive()) {
                            updateWorld();
                        }

                        Sprite.updateAll();
                        drawWorld(graphics);
                        updatePath();
                        drawHud();
                        drawMenuIcon();
                        drawBanner();
                        if (GameSettings.promptEnabled) {
                            drawBitmapList(spriteFrames[13], screenGraphics, 1, 305, 320, 15, 0, 16711680);
                            // Leaving through the prompt tears down in this order (music, scene,
                            // MIDI, state) before switching to status 131.
                            if (isKeyPressed(65536)) {
                                stopMusic();
                                createMenuSprite();
                                initPayShop();
                                stopMidi();
                                resetKeys();
                                changeScene(131);
                            }
                        }
                        break;
                    case 11:
                        gameRunning = false;
                        drawWorld(graphics);
                        drawHud();
                        updatePauseMenu();
                        if (isKeyPressed(131072)) {
                        }
                        break;
                    case 16:
                        drawWorld(graphics);
                        drawHud();
                        if (speakerSprite != null) {
                            speakerSprite.update();
                        }

                        // With && binding tighter than ||, this means: a scene exists and
                        // Sprite.finished is set, or no scene exists and the HUD panel is closed.
                        if (speakerSprite != null && Sprite.finished || speakerSprite == null && !hudPanel.isVisible()) {
                            Sprite.active = false;
                            changeScene(113);
                        }
                        break;
                    case 18:
                    case 88:
                        drawSettingsScreen();
                        break;
                    case 22:
                    case 89:
                        drawHelpScreen();
                        break;
                    case 52:
                        return;
                    case 61:
                    case 123:
                        // Status 123 shares this screen but skips updateStep, and only status 61
                        // restarts the battle music.
                        if (gameStatus != 123) {
                            checkPauseKey();
                        }

                        if (gameStatus == 61 && (hasFlag(16) || hasFlag(64) || hasFlag(4))) {
                            playMusic(4 + enemyId, -1);
                        }

                        drawWorld(graphics);
                        drawHud();
                        openCurtain();
                        drawCurtain();
                        Sprite.updateAll();
                        break;
                    case 62:
                        checkPauseKey();
                        drawWorld(graphics);
                        updateWorld();
                        drawHud();
                        drawMenuIcon();
                        if (entranceDone[0] && entranceDone[1]) {
                            if (hasFlag(4) && Sprite.stats[10] == 0 && !roundDrawn) {
                                // The x argument parses as (160 + offsetX) << 8 because + binds
                                // tighter than <<, so positions use 8 fractional bits; 38400 is
                                // 150 << 8 (150 * 256) in the same fixed point. The variant is
                                // stats[10] * 2, and the odd variant is used only when altIntro is
                                // set.
                                Sprite.create(9, 0 + (Sprite.stats[10] << 1), 160 + offsetX << 8, 38400, false);
                                changeScene(64);
                            } else {
                                int introVariant = 0 + (Sprite.stats[10] << 1);
                                if (roundDrawn) {
                                    roundDrawn = false;
                                    ++introVariant;
                                }

                                Sprite.create(9, introVariant, 160 + offsetX << 8, 38400, false);
                                changeScene(64);
                            }
                        }

                        Sprite.updateAll();
                        break;
                    case 63:
                        drawWorld(graphics);
                        updateWorld();
                        drawHud();
                        if (Sprite.finished) {
                            Sprite.create(9, 0 + (Sprite.stats[10] << 1), 160 + offsetX << 8, 38400, false);
                            changeScene(64);
                        }
                        break;
                    case 64:
                        checkPauseKey();
                        drawWorld(graphics);
                        updateWorld();
                        drawHud();
                        updateCountdown();
                        drawMenuIcon();
                        Sprite.updateAll();
                        break;
                    case 65:
                        checkPauseKey();
                        updateWorld();
                        drawWorld(graphics);
                        drawHud();
                        ++idleTicks;
                        if (Sprite.roundEnded) {
                            checkStateTransition();
                        }

                        // This branch fires once idleTicks reaches 60. In modes with flag 4 or 16
                        // set, it goes to 76 with the bonuses added only when stats[15] is at
                        // least 2, and otherwise to 66. Flag 8 hands over to the menu. Flag 64
                        // copies the hero stats and goes to 76, and any remaining case goes to 66.
                        if (idleTicks / 60 > 0) {
                            offsetY = 0;
                            if (!hasFlag(4) && !hasFlag(16)) {
                                if (hasFlag(8)) {
                                    checkIntro();
                                } else if (hasFlag(64)) {
                                    // challengeWins counts only rounds that end with slot 0 active.
                                    if (activeSlot == 0) {
                                        ++challengeWins;
                                    }

                                    heroHp = Sprite.stats[0];
                                    heroSkillCount = Sprite.stats[4];
                                    heroMp = Sprite.stats[6];
                                    heroTp = Sprite.stats[13];
                                    changeScene(76);
                                } else {
                                    changeScene(66);
                                }
                            } else if (Sprite.stats[15] >= 2) {
                                bonusTotal += comboBonus + scoreBonus + hpBonus;
                                changeScene(76);
                            } else {
                                changeScene(66);
                            }
                        }

                        Sprite.updateAll();
                        break;
                    case 66: {
                        updateWorld();
                        drawWorld(graphics);
                        drawHud();
                        boolean matchOngoing = true;
                        if (isMatchOngoing()) {
                            closeCurtain();
                        } else {
                            matchOngoing = false;
                            drawSkillPanel(screenGraphics);
                        }

                        if (!matchOngoing) {
                            // Any of these three presses restarts the round from scratch: clear,
                            // prepare the sprites, save, rebuild the HP bars, zero the bonus
                            // total, then go to 61. A back press instead only resets the round.
                            if (!isKeyPressed(65536) && !isKeyPressed(1048576) && !isKeyPressed(512)) {
                                if (isKeyPressed(131072)) {
                                    // cursorPos is decremented before the test, so in flag-4 mode
                                    // it goes down by one and is held at 0.
                                    if (hasFlag(4) && --cursorPos < 0) {
                                        cursorPos = 0;
                                    }

                                    exitToMenu();
                                }
                            } else {
                                resetComboScores();
                                Sprite.prepare();
                                saveProgress();
                                initHpBars();
                                initCurtain();
                                bonusTotal = 0;
                                changeScene(61);
                            }
                        }

                        // finishStage runs only on the frame where the stage was ready and
                        // startStage was called.
                        if (matchOngoing) {
                            drawCurtainClosing();
                        }

                        Sprite.updateAll();
                        break;
                    }
                    case 67: {
                        clearScreen();
                        screenGraphics.setColor(16777215);
                        // modeLabels holds the labels and modeScenes the matching statuses, both indexed by
                        // keyHold. Their lengths must match, or modeScenes[keyHold] overruns.
                        String[] modeLabels = new String[]{"教学模式", "剧情模式", "乱斗模式", "挑战模式"};
                        int[] modeScenes = new int[]{107, 129, 108, 124};
                        this.drawMenuBackground();
                        setPosition(this.menuBackdrop, 160 - this.getSlideOffset(), 160);
                        this.drawMenuSprite(0);
                        this.drawTitleBox((320 - this.titleImage.getWidth()) / 2, 70, 0, this.getSlideOffset());
                        this.drawModeBoxes(this.getSlideOffset());
                        this.drawModeOptions(this.getSlideOffset());
                        int slideOffset = this.getSlideOffset();
                        // The button sheet holds two frames stacked vertically, hence the half
                        // height. Rows sit at 110 + keyHold * (half height + 10).
                        drawFrame(this.chooseBoxImage, (320 - this.chooseBoxImage.getWidth()) / 2 - slideOffset,
                                110 + keyHold * (this.chooseBoxImage.getHeight() / 2 + 10), this.chooseBoxImage.getWidth(),
                                this.chooseBoxImage.getHeight() / 2, 1, 1, 0);
                        this.drawCursor((320 - this.chooseBoxImage.getWidth()) / 2 - 5 - slideOffset,
                                110 + keyHold * (this.chooseBoxImage.getHeight() / 2 + 10) - 5);
                        // The modeLabelsImage sheet is split into 4 rows, one per keyHold value, so it
                        // needs at least 4 frames.
                        drawFrame(this.modeLabelsImage, (320 - this.modeLabelsImage.getWidth() / 2) / 2 - slideOffset,
                                110 + keyHold * (this.modeLabelsImage.getHeight() / 4 + 13), this.modeLabelsImage.getWidth() / 2,
                                this.modeLabelsImage.getHeight() / 4, keyHold, 1, 1);
                        advanceCursorFrame();
                        this.advanceSlide();
                        this.drawBottomBar(0);
                        if (this.isSlideDone()) {
                            if (this.isSlideDone() && this.isLeaving()) {
                                this.startSlide(0);
                                // The action runs only after the text transition finishes, so it
                                // depends on choiceIndex rather than on the key that was pressed.
                                // Cases 0, 2 and 3 reset the mode flags to 1, 16 and 64, which the
                                // battle states test with hasFlag.
                                switch (this.choiceIndex) {
                                    case 0:
                                        this.tutorialHeroSelect = true;
                                        playMusic(1, -1);
                                        this.resetSelection();
                                        this.resetCharacterSelect();
                                        this.initOptions();
                                        setFlag(1);
                                        changeScene(modeScenes[keyHold]);
                                        break;
                                    case 1:
                                        changeScene(modeScenes[keyHold]);
                                        break;
                                    case 2:
                                        playMusic(1, -1);
                                        opponentsCleared = false;
                                        this.resetCharacterSelect();
                                        this.initOptions();
                                        setFlag(16);
                                        changeScene(modeScenes[keyHold]);
                                        break;
                                    case 3:
                                        playMusic(1, -1);
                                        this.resetCharacterSelect();
                                        this.initOptions();
                                        coins = 0;
                                        challengeWins = 0;
                                        comboCount = 0;
                                        setFlag(64);
                                        changeScene(modeScenes[keyHold]);
                                        break;
                                    case 4:
                                        playMusic(1, -1);
                                        keyHold = 0;
                                        this.setPendingAction(-1);
                                        changeScene(7);
                                        break;
                                    default:
                                        break;
                                }
                            }

                            if (isKeyPressed(65)) {
                                resetCursorFrame();
                                --keyHold;
                                if (keyHold < 0) {
                                    keyHold = modeLabels.length - 1;
                                }
                            } else if (isKeyPressed(4098)) {
                                resetCursorFrame();
                                ++keyHold;
                                if (keyHold > modeLabels.length - 1) {
                                    keyHold = 0;
                                }
                            } else if (isKeyPressed(131072)) {
                                this.setPendingAction(4);
                                setCloudDirection(1);
                                this.setSlideTableSet(1);
                                this.beginSlideOut();
                            } else if (isKeyPressed(1114624)) {
                                if (keyHold == 0) {
                                    this.setSlideTableSet(0);
                                    this.beginSlideOut();
                                    setCloudDirection(0);
                                    resetCloudOffset();
                                    this.setPendingAction(0);
                                } else if (keyHold == 1) {
                                    this.setSlideTableSet(0);
                                    this.beginSlideOut();
                                    this.setPendingAction(1);
                                } else if (keyHold == 2) {
                                    this.setSlideTableSet(0);
                                    this.beginSlideOut();
                                    setCloudDirection(0);
                                    resetCloudOffset();
                                    this.setPendingAction(2);
                                } else if (keyHold == 3 && GameData.isUnlocked()) {
                                    this.setSlideTableSet(0);
                                    this.beginSlideOut();
                                    this.setPendingAction(3);
                                }
                            }
                        }
                        break;
                    }
                    case 71:
                        updateTabMenu();
                        break;
                    case 72:
                        drawScrollPanel(screenGraphics, 0, false);
                        break;
                    case 76:
                        paintMatchResult();
                        break;
                    case 81:
                    case 92:
                    case 93:
                    case 96:
                        loadLoadingFont();
                        // The menu font file is loaded only if fontBank is still null after
                        // loadFontData.
                        if (fontBank == null) {
                            loadFontFile("/menufont.bin");
                        }
                        break;
                    case 99:
                        Sprite.clearAll();
                        updateWorld();
                        changeScene(123);
                        break;
                    case 100:
                        clearScreen();
                        screenGraphics.setColor(16777215);
                        screenGraphics.drawImage(this.soundTitleImage, (320 - this.soundTitleImage.getWidth()) / 2,
                                160 - this.soundTitleImage.getHeight() - 15 + this.animFrames[this.animIndex], this.beeFrame);
                        drawRegion(this.isSoundImage, 0, 0, this.isSoundImage.getWidth(), this.isSoundImage.getHeight(), 0,
                                (320 - this.isSoundImage.getWidth()) / 2, 166, 0);
                        drawRegion(this.isSoundImage, 0, 0, this.isSoundImage.getWidth() / 6, this.isSoundImage.getHeight(), 0,
                                5, 320 - this.isSoundImage.getHeight() - 5, 0);
                        drawRegion(this.isSoundImage, this.isSoundImage.getWidth() / 6, 0, this.isSoundImage.getWidth() / 6,
                                this.isSoundImage.getHeight(), 0, 320 - this.isSoundImage.getWidth() / 6 - 5,
                                320 - this.isSoundImage.getHeight() - 5, 0);
                        ++this.animIndex;
                        if (this.animIndex > this.animFrames.length - 1) {
                            this.animIndex = 0;
                        }

                        // The two keys on this screen choose musicMode 5 or 0 before loading. The
                        // images are released because this screen is not shown again.
                        if (isKeyPressed(65536)) {
                            musicMode = 5;
                            this.isSoundImage = null;
                            this.soundTitleImage = null;
                            beeX = 0;
                            changeScene(122);
                        } else if (isKeyPressed(131072)) {
                            musicMode = 0;
                            this.isSoundImage = null;
                            this.soundTitleImage = null;
                            beeX = 0;
                            changeScene(122);
                        }
                        break;
                    case 102:
                        screenGraphics.setColor(0);
                        screenGraphics.fillRect(0, 0, 320, 320);
                        drawShopScreen();
                        // The single | binds tighter than &&, so this reads (backPressed |
                        // isPressed(1)) && !buyEnabled, and both isPressed calls always run. The
                        // same shape appears in the 103 and 105 cases.
                        if (isKeyPressed(131072) | isKeyPressed(1) && !this.buyEnabled) {
                            changeScene(71);
                            this.statusTabOpen = false;
                            this.buyEnabled = false;
                            this.browsing = false;
                            this.confirming = false;
                        }
                        break;
                    case 103:
                        screenGraphics.setColor(0);
                        screenGraphics.fillRect(0, 0, 320, 320);
                        drawInventoryScreen();
                        if (isKeyPressed(131072) | isKeyPressed(1) && !this.doneA) {
                            changeScene(71);
                            this.doneA = false;
                            this.doneB = false;
                            this.buyEnabled = false;
                        }
                        break;
                    case 104:
                        drawEquipMenu(screenGraphics);
                        break;
                    case 105:
                        screenGraphics.setColor(0);
                        screenGraphics.fillRect(0, 0, 320, 320);
                        updateShop();
                        if (isKeyPressed(131072) | isKeyPressed(1) && !this.shopTabOpen) {
                            changeScene(71);
                            this.doneA = false;
                        }
                        break;
                    case 107:
                    case 108:
                        drawCharacterSelect();
                        break;
                    case 109:
                        drawStartMenu(screenGraphics);
                        break;
                    case 110: {
                        clearScreen();
                        // tutorial: show the step text and wait for its key sequence
                        AnimationState tutorial = keyTutorial;
                        int textIndex = 0;
                        if (tutorial.showingPrompt) {
                            textIndex = tutorial.promptTexts[tutorial.step];
                        } else if (tutorial.showingResult) {
                            textIndex = tutorial.resultTexts[tutorial.step];
                        }
                        // Once the last step has been passed, both flags are false, so the screen
                        // stays empty and waits here until something outside this case sets a flag
                        // again.
                        if (!tutorial.showingPrompt && !tutorial.showingResult) {
                            break;
                        }
                        if (textIndex != -1) {
                            drawBitmapList(spriteFrames[textIndex], screenGraphics, 0, 0, tutorial.textWidth, 15, 0, 16777215);
                        }
                        byte step = tutorial.step;
                        // The sequence entries are bit positions, so an entry of 3 expects the
                        // mask 8. The index stays valid because keyProgress is reset to 0 whenever
                        // a sequence completes.
                        int expectedKey = 1 << tutorial.keySequences[step][tutorial.keyProgress[step]];
                        if (tutorial.showingPrompt) {
                            if (isKeyPressed(expectedKey)) {
                                tutorial.keyProgress[step]++;
                                if (tutorial.keyProgress[step] > tutorial.keySequences[step].length - 1) {
                                    tutorial.keyProgress[step] = 0;
                                    tutorial.showingPrompt = false;
                                    tutorial.showingResult = true;
                                    // A step whose result text is -1 has no result page, so it
                                    // moves straight to the next prompt.
                                    if (tutorial.resultTexts[tutorial.step] == -1) {
                                        tutorial.step++;
                                        tutorial.showingResult = false;
                                        tutorial.showingPrompt = true;
                                        // Passing the last step wraps step back to 0 and clears
                                        // showingPrompt, which ends the tutorial loop.
                                        if (tutorial.step > tutorial.stepCount - 1) {
                                            tutorial.step = 0;
                                            tutorial.showingPrompt = false;
                                        }
                                    }
                                }
                            }
                            break;
                        }
                        if (tutorial.showingResult && isKeyPressed(1049088)) {
                            tutorial.step++;
                            tutorial.showingResult = false;
                            tutorial.showingPrompt = true;
                            if (tutorial.step > tutorial.stepCount - 1) {
                                tutorial.step = 0;
                                tutorial.showingPrompt = false;
                            }
                        }
                        break;
                    }
                    case 111:
                        this.tutorialHeroSelect = false;
                        releaseAllMenuImages();
                        changeScene(9);
                        break;
                    case 113:
                        updateWorld();
                        drawWorld(graphics);
                        drawHud();
                        endFinishedLine();
                        if (!schedulePlaying) {
                            offsetY = 0;
                            frameIndex = 0;
                            changeScene(114);
                        }
                        break;
                    case 114:
                        drawWorld(graphics);
                        drawHud();
                        endFinishedLine();
                        if (offsetY > 160) {
                            int i5 = Prompt.getInstance().getValue(0);
                            // The prompt opens only when it is enabled, playMode and
                            // connectionState are both 1, and the prompt's value 0 is non-zero. In
                            // every other case the state is entered directly.
                            if (GameSettings.promptEnabled && spawnCount == 1 && connectionState == 1 && i5 != 0) {
                                Prompt.getInstance().open(0);
                                changeScene(133);
                                System.out.println("loadloadloadload");
                            } else {
                                enterState(false);
                            }
                        } else {
                            // The slide speeds up by 2 each frame because frameIndex is zeroed on
                            // entry from 113 and incremented at the end of every paint. Starting
                            // from 0, the steps are 15, 17, 19, ..., and after 8 frames the total
                            // is 176, which passes 160.
                            offsetY += 15 + (frameIndex << 1);
                        }

                        drawCurtain();
                        break;
                    case 115:
                        paintButtonScreen();
                        break;
                    case 116:
                        paintBasic();
                        break;
                    case 119:
                        clearScreen();
                        this.drawMenuBackground();
                        this.drawBackTiles(0, 0);
                        setPosition(this.menuBackdrop, 160, 160);
                        this.drawMenuSprite(1);
                        this.drawMovingClouds(getCloudOffset());
                        drawTiledImage(this.activateBackImage, 44, 110, 150, this.getSlideOffset());
                        drawTiledImage(this.isMixingBackImage, 55, 220, 50, this.getSlideOffset());
                        drawTiledImage(this.isMixingBackImage, 135, 220, 50, this.getSlideOffset());
                        drawFrame(isMixingImage, 70, 223, isMixingImage.getWidth(), isMixingImage.getHeight() / 2, 0, 1, 0);
                        drawFrame(isMixingImage, 150, 223, isMixingImage.getWidth(), isMixingImage.getHeight() / 2, 1, 1, 0);
                        drawBitmapList(spriteFrames[90], screenGraphics, 50, 115, 140, 15, 0, 65280);
                        this.drawTitleBox((320 - this.titleImage.getWidth()) / 2, 75, 4, this.getSlideOffset());
                        break;
                    case 120:
                        clearScreen();
                        this.drawMenuBackground();
                        setPosition(this.menuBackdrop, 160, 160);
                        this.drawMenuSprite(0);
                        if (!inListMode) {
                            drawTiledImage(this.heroStatusBack, 42, 90, 155, this.getSlideOffset());
                            this.drawEquipSlots();
                            this.drawSaveSlots();
                            drawRegion(this.arrowImage, 0, 0, this.arrowImage.getWidth(), this.arrowImage.getHeight(), 7,
                                    (320 - this.arrowImage.getWidth()) / 2, 250 + this.statusArrowBob, 20);
                            // statusArrowBob cycles from 0 to 3 to bob the arrow by up to 3 pixels.
                            if (this.statusArrowBob < 4) {
                                ++this.statusArrowBob;
                                if (this.statusArrowBob >= 4) {
                                    this.statusArrowBob = 0;
                                }
                            }
                        } else {
                            drawTiledImage(this.heroStatusBack, 42, 90, 155, this.getSlideOffset());
                            int kind = this.findButton(this.currentItemId()).getKind();
                            drawBitmapList(spriteFrames[191 + (kind << 1)], screenGraphics, 47, 98, ((Image) null).getWidth(), 20, 0, 0);
                            drawBitmapList(spriteFrames[184], screenGraphics, 47, 153, ((Image) null).getWidth(), 20, 0, 16711680);
                            drawBitmapList(spriteFrames[185], screenGraphics, 47, 173, ((Image) null).getWidth(), 20, 0, 16711680);
                            drawBitmapList(spriteFrames[186], screenGraphics, 47, 193, ((Image) null).getWidth(), 20, 0, 16711680);
                            Button heroLevel = this.findButton(this.currentItemId());
                            drawDigits(digitsImage, heroLevel.getLevel(), 97, 193, 1, 0, screenGraphics);
                        }

                        this.drawBottomBar(0);
                        if (inListMode) {
                            if (isKeyPressed(1048576)) {
                                changeScene(107);
                            } else if (isKeyPressed(65536)) {
                                changeScene(107);
                                inListMode = false;
                            } else if (isKeyPressed(131072)) {
                                inListMode = false;
                            }
                        } else if (isKeyPressed(260)) {
                            // columnIndex is held to the range 0 to 2, and the names are refilled
                            // as column + 1 only when the value actually changed.
                            this.columnIndex--;
                            if (this.columnIndex < 0) {
                                this.columnIndex = 0;
                            } else {
                                this.collectButtons(this.columnIndex + 1);
                            }
                        } else if (isKeyPressed(1032)) {
                            this.columnIndex++;
                            if (this.columnIndex > 2) {
                                this.columnIndex = 2;
                            } else {
                                this.collectButtons(this.columnIndex + 1);
                            }
                        } else if (isKeyPressed(65)) {
                            this.cursorRow--;
                            if (this.cursorRow < 0) {
                                this.cursorRow = 0;
                                this.pageOffset--;
                                if (this.pageOffset < 0) {
                                    this.pageOffset = 0;
                                }
                            }
                        } else if (isKeyPressed(4098)) {
                            this.cursorRow++;
                            // Five rows are visible. Past the bottom row the page scrolls instead,
                            // up to size - 5, which is held at 0. For example, 8 items allow a
                            // pageOffset of 3.
                            if (this.cursorRow > 4) {
                                this.cursorRow = 4;
                                int maxScroll = this.itemList.size() - 5;
                                if (maxScroll < 0) {
                                    maxScroll = 0;
                                }

                                this.pageOffset++;
                                if (this.pageOffset > maxScroll) {
                                    this.pageOffset = maxScroll;
                                }
                            }
                        } else if (!isKeyPressed(1048576)) {
                            if (isKeyPressed(65536)) {
                                // A row can be opened only if it exists in itemList and its button
                                // state is -1.
                                if (this.cursorRow + this.pageOffset < this.itemList.size()
                                        && this.buttons[this.cursorRow + this.pageOffset].getState() == -1) {
                                    inListMode = true;
                                }
                            } else if (isKeyPressed(131072)) {
                                changeScene(67);
                                inListMode = false;
                            }
                        }
                        break;
                    case 121:
                        clearScreen();
                        tickAnimation();
                        drawLoadingBar();
                        // Each load step fires on exactly one value of introStep, so the counter
                        // has to be below 20 on entry for every step to run. Loading one step per
                        // frame keeps the spinner animating.
                        if (introStep == 20) {
                            this.resetCharacterSelect();
                            this.bottomCloudCopyX = -cloudWidth;
                            this.topCloudCopyX = cloudWidth;
                            this.topCloudX = 0;
                            this.bottomCloudX = 0;
                            this.bottomMoveCloudCopyX = -moveCloudWidth;
                            this.topMoveCloudCopyX = moveCloudWidth;
                            this.topMoveCloudX = 0;
                            this.bottomMoveCloudX = 0;
                            loadLoadingFont();
                        } else if (introStep == 30) {
                            loadFontFile("/menufont.bin");
                            loadImages();
                        } else if (introStep == 50) {
                            loadMenuImages();
                        } else if (introStep == 100) {
                            playMusic(1, -1);
                            if (this.exitPending) {
                                hudPanel.addTextMessage(2, (byte) 0);
                                this.exitPending = false;
                            }

                            changeScene(67);
                        }

                        ++introStep;
                        break;
                    case 122:
                        clearScreen();
                        tickAnimation();
                        drawLoadingBar();
                        if (introStep == 20) {
                            loadMenuImages();
                        } else if (introStep == 22) {
                            ImageBank.load(2);
                        } else if (introStep == 50) {
                            loadImages();
                        } else if (introStep == 70) {
                            // The loaders and bg2 image are created here, 30 frames before
                            // switching to the logo screen at step 100.
                            introAnim = new CgAnimation();
                            titleAnim = new CgAnimation();
                            introAnim.loadAnimation("logo.bin", ".img");
                            introAnim.start();
                            titleAnim.loadAnimation("logo2.bin", ".img");
                            titleAnim.start();
                            this.cgBackdropImage = Image.createImage("/cg/bg2.img");
                        } else if (introStep == 100) {
                            changeScene(126);
                            playMusic(0, -1);
                            this.effectImages = new Image[2];
                            this.effectImages[0] = loadImage("/titleLight.img");
                            this.effectImages[1] = loadImage("/light1.img");
                        }

                        ++introStep;
                        break;
                    case 124: {
                        clearScreen();
                        this.drawMenuBackground();
                        setPosition(this.menuBackdrop, 160 - this.getSlideOffset(), 160);
                        this.drawMenuSprite(0);
                        screenGraphics.drawImage(this.titleImage, (320 - this.titleImage.getWidth()) / 2 - this.getSlideOffset(), 75, 20);
                        int slideOffset = this.getSlideOffset();
                        drawFrame(this.smallTitleImage, (320 - this.smallTitleImage.getWidth()) / 2 - slideOffset, 80,
                                this.smallTitleImage.getWidth(), this.smallTitleImage.getHeight() / 6, 5, 1, 0);
                        drawTiledImage(this.tipBackImage, 84, 115, 150, this.getSlideOffset());
                        drawTranslucentPanel(90, 120, 138, 120, 5578513, screenGraphics, this.getSlideOffset());
                        // The clip limits the hero rows to the panel; it is restored to the full
                        // 320x320 right after so later drawing is not cut off.
                        screenGraphics.setClip(this.clipX - this.getSlideOffset() + 40, this.clipY, this.clipW + 20 + 40, introClipHeight);
                        this.contentBottom = this.drawIntroText(this.clipX + 40, this.clipY - this.listScrollY, this.getSlideOffset());
                        screenGraphics.setClip(0, 0, 320, 320);
                        drawTiledImage(this.isMixingBackImage, 95, 220, 50, this.getSlideOffset());
                        drawTiledImage(this.isMixingBackImage, 175, 220, 50, this.getSlideOffset());
                        drawFrame(isMixingImage, 110 - this.getSlideOffset(), 223, isMixingImage.getWidth(), isMixingImage.getHeight() / 2, 0, 1, 0);
                        drawFrame(isMixingImage, 190 - this.getSlideOffset(), 223, isMixingImage.getWidth(), isMixingImage.getHeight() / 2, 1, 1, 0);
                        // Scroll arrows appear only when the drawn rows extend past the clip
                        // height.
                        if (this.contentBottom > this.clipY + introClipHeight) {
                            this.drawScrollArrows(this.getSlideOffset());
                        }

                        this.advanceSlide();
                        if (this.isSlideDone() && this.isLeaving()) {
                            this.startSlide(0);
                            switch (this.choiceIndex) {
                                case 0:
                                    playMusic(1, -1);
                                    changeScene(67);
                                    break;
                                case 1:
                                    changeScene(108);
                                    this.setPendingAction(-1);
                                    break;
                                default:
                                    break;
                            }
                        }

                        // Keys count only once the screen has slid in, as on the mode select, so
                        // a press during a slide pays nothing.
                        if (!this.isSlideDone()) {
                            break;
                        }
                        if (isKeyPressed(65)) {
                            // listScrollY is the scroll offset of the hero rows and moves by
                            // textLineHeight per press. Up stops at 0, and down moves only while content
                            // remains below the visible area.
                            this.listScrollY -= textLineHeight;
                            if (this.listScrollY < 0) {
                                this.listScrollY = 0;
                            }
                        } else if (isKeyPressed(4098)) {
                            if (this.contentBottom > this.clipY + this.clipH) {
                                this.listScrollY += textLineHeight;
                            }
                        } else if (isKeyPressed(131072)) {
                            this.panelState = -1;
                            this.listScrollY = 0;
                            this.setSlideTableSet(1);
                            this.beginSlideOut();
                            this.setPendingAction(0);
                        } else if (isKeyPressed(1114112)) {
                            // This option costs 100 points. If the player has fewer, the HUD panel
                            // shows a notice and nothing else changes.
                            if (gameData.getPoints() >= 100) {
                                gameData.spendPoints(100);
                                this.setSlideTableSet(0);
                                this.beginSlideOut();
                                this.setPendingAction(1);
                            } else {
                                hudPanel.addTextMessage(6, (byte) 2);
                            }
                        }
                        break;
                    }
                    case 125:
                        drawScrollPanel(screenGraphics, 156, true);
                        break;
                    case 126:
                        screenGraphics.setColor(0);
                        screenGraphics.fillRect(0, 0, 320, 320);
                        drawTitleScreen();
                        break;
                    case 127:
                        drawWorld(graphics);
                        drawHud();
                        drawMenuIcon();
                        if (offsetY > 160) {
                            enterState(true);
                        } else {
                            // At a fixed 15 per frame, 11 frames from 0 reach 165, and the next
                            // frame enters the state.
                            offsetY += 15;
                        }

                        drawCurtainClosing();
                        break;
                    case 128:
                        drawWorld(graphics);
                        drawHud();
                        if (offsetY < 0) {
                            changeScene(113);
                        } else {
                            // This slides back down 15 per frame and hands over to 113 only once
                            // the offset goes below 0.
                            offsetY -= 15;
                        }

                        drawCurtain();
                        break;
                    case 129:
                        drawChoicePanel();
                        break;
                    case 130:
                        screenGraphics.setColor(263428);
                        screenGraphics.fillRect(0, 0, 320, 320);
                        screenGraphics.drawImage(this.companyLogoImage, 160, 160, 33);
                        ++this.fadeCounter;
                        // fadeCounter is not reset in this case; it relies on having been zeroed
                        // before status 130 was entered.
                        if (this.fadeCounter > 20) {
                            this.companyLogoImage = null;
                            changeScene(100);
                        }
                        break;
                    case 131:
                        updatePayShop();
                        if (!isKeyPressed(65536)) {
                        }
                        break;
                    case 132:
                        updatePayShop();
                        break;
                    case 133:
                        if (Prompt.getInstance().isShowing()) {
                            Prompt.getInstance().update();
                            Prompt.getInstance();
                            if (Prompt.confirmed) {
                                Prompt.getInstance().setShowing(false);
                                Prompt.getInstance();
                                // Confirming the prompt backs out the same way as back on the 66
                                // screen, and also resets keyHold. Prompt.confirmed is cleared
                                // afterwards so it does not fire again.
                                if (hasFlag(4) && --cursorPos < 0) {
                                    cursorPos = 0;
                                }

                                exitToMenu();
                                keyHold = 0;
                                Prompt.getInstance();
                                Prompt.confirmed = false;
                            }
                            // These returns sit inside the try, so they leave paint at once:
                            // hudPanel.paint, the frameIndex increment, the soft-key replay and
                            // drawForeground are all skipped for this frame. The same applies to
                            // the hiddenFlag screen and status 52.
                            return;
                        }

                        // Acceptance sets GameData.state, marks flag-4 progress in gameData,
                        // saves, and then enters the state. The accepted flag is cleared so this
                        // runs once.
                        if (Prompt.isAccepted()) {
                            GameData.state = 1;
                            if (hasFlag(4)) {
                                gameData.questFlag = true;
                            }

                            gameData.save();
                            enterState(false);
                            Prompt.setAccepted(false);
                            return;
                        }
                        break;
                    case 134:
                        screenGraphics.setColor(0);
                        screenGraphics.fillRect(0, 0, 320, 320);
                        screenGraphics.setColor(16777215);
                        break;
                    case 135:
                        if (Prompt.getInstance().isShowing()) {
                            Prompt.getInstance().update();
                            if (!Prompt.getInstance().isShowing()) {
                                this.transitionImage = null;
                                this.companyLogoImage = null;
                                changeScene(100);
                            }
                        } else {
                            screenGraphics.setColor(16777215);
                            screenGraphics.fillRect(0, 0, 320, 320);
                            screenGraphics.drawImage(borderImage, 160, 160, 3);
                            ++this.fadeCounter;
                            if (this.fadeCounter > 20) {
                                this.transitionImage = null;
                                // fadeCounter is zeroed here so that status 130 counts a fresh 21
                                // frames before moving to 100.
                                this.fadeCounter = 0;
                                changeScene(130);
                            }
                        }
                        break;
                    default:
                        break;
                }

                hudPanel.draw(screenGraphics);
                ++frameIndex;
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // A press of either mask is replayed as a keyReleased call with -6 or -7, so release
            // handling runs for these presses.
            if (isKeyPressed(65536)) {
                this.keyReleased(-6);
            } else if (isKeyPressed(131072)) {
                this.keyReleased(-7);
            }

            // The foreground is drawn last, on top of the screen and the HUD panel.
            this.drawScreenBorder(screenGraphics);
        }
    }



    /**
     * Blacks out a 20-pixel margin around the 320x320 play area. The clip is widened first so
     * these off-screen strips can be drawn at all.
     */
    private void drawScreenBorder(Graphics graphics) {
        graphics.setClip(-20, -20, 360, 360);
        graphics.setColor(0);
        graphics.fillRect(-20, -20, 360, 20);
        graphics.fillRect(-20, -20, 20, 360);
        graphics.fillRect(320, -20, 20, 360);
        graphics.fillRect(-20, 320, 360, 20);
        // No decoration is drawn in game state 3, only the black margin.
        if (gameStatus != 3) {
            graphics.drawImage(borderImage, 160, -20, 20);
            // The corner and edge pieces reuse one image with the standard MIDP transforms: 2
            // MIRROR, 3 ROT180, 1 MIRROR_ROT180, 6 ROT270, 4 MIRROR_ROT270, 7 MIRROR_ROT90 and 5
            // ROT90.
            graphics.drawRegion(borderImage, 0, 0, borderImage.getWidth(), borderImage.getHeight(), 2, -20, -20, 20);
            graphics.drawRegion(borderImage, 0, 0, borderImage.getWidth(), borderImage.getHeight(), 3, -20, 320, 20);
            graphics.drawRegion(borderImage, 0, 0, borderImage.getWidth(), borderImage.getHeight(), 1, 160, 320, 20);
            graphics.drawRegion(borderImage, 0, 0, borderImage.getWidth(), borderImage.getHeight(), 6, -20, -20, 20);
            graphics.drawRegion(borderImage, 0, 0, borderImage.getWidth(), borderImage.getHeight(), 4, -20, 160, 20);
            graphics.drawRegion(borderImage, 0, 0, borderImage.getWidth(), borderImage.getHeight(), 7, 320, -20, 20);
            graphics.drawRegion(borderImage, 0, 0, borderImage.getWidth(), borderImage.getHeight(), 5, 320, 160, 20);
        }
    }

    private void resumeGame() {
        if (hasFlag(4)) {
            // Mode tracks are numbered from 4; only modes 4 and 1 restart their music on resume.
            playMusic(4 + enemyId, -1);
        } else if (hasFlag(1)) {
            playMusic(4 + currentLevel, -1);
        }
        gameRunning = true;
        deactivateActor(menuBackdrop.shellId);
        changeScene(lastSceneId);
    }

    static void loadScript(String name) {
        speakerSprite = null;
        short[] entry;
        // entry[0] picks the kind of script step. 0 is a dialog with a speaker sprite and paged
        // text, 1 shows text through the host, and 2 only starts a screen effect. Any other kind
        // does nothing, and speakerSprite stays null.
        if ((entry = ScriptTable.lookup(name))[0] == 0) {
            Sprite.speakerIndex = (byte) entry[1];
            if (lastSpeaker != Sprite.speakerIndex) {
                // The shift binds looser than the addition, so this is (160 + offsetX) << 8, a
                // fixed-point x with 8 fraction bits; 81920 is 320 << 8. The first line of a new
                // speaker uses action 0, and repeated lines from the same speaker use action 1.
                speakerSprite = Sprite.create(12, 0, 160 + offsetX << 8, 81920, false);
                lastSpeaker = Sprite.speakerIndex;
            } else {
                speakerSprite = Sprite.create(12, 1, 160 + offsetX << 8, 81920, false);
                if (entry[3] == 0) {
                    Sprite.portraitX = 0;
                } else {
                    // Puts the portrait flush with the right edge of the 320-pixel screen, so a
                    // 100-wide portrait starts at x = 220. portraitX is set only when the speaker
                    // repeats; a speaker change keeps the old value.
                    Sprite.portraitX = 320 - heroBodyImages[Sprite.speakerIndex].getWidth();
                }
            }
            speakerSprite.visible = false;
            Sprite.dialogSide = entry[3];
            lastInput = entry[4];
            dialogPage = 0;
            // Text ids are offset by 25. The text is wrapped to 283 pixels wide, and the returned
            // page count bounds dialogPage.
            dialogPageCount = (byte) TrainingHintQueue.splitText(25 + lastInput, 0, 283, 60);
            startEffect(entry[5]);
            return;
        }
        if (entry[0] == 1) {
            lastInput = entry[4];
            hudPanel.addTextMessage(25 + lastInput, (byte) 0);
            return;
        }
        if (entry[0] == 2) {
            startEffect(entry[5]);
        }
    }

    static void startEffect(int frames) {
        if (frames > 0 && !delayQueued) {
            // the effect runs in pairs of frames
            if (frames % 2 != 0) {
                frames--;
            }
            quakeCount = frames;
            delayQueued = true;
        }
    }

    private void checkPauseKey() {
        // Resets the selection to the first entry and starts set 0 sliding in before the menu
        // state is entered.
        if (isKeyPressed(131072)) {
            cursorIndex = 0;
            slideTableSet = 0;
            startSlide(0);
            openPauseMenu();
        }
    }

    private void openPauseMenu() {
        resetKeys();
        createMenuSprite();
        stopMusic();
        // The current state must be saved before switching to 11. resumeGame returns to this
        // value, and saving it afterwards would record the pause state itself.
        lastSceneId = gameStatus;
        changeScene(11);
    }

    private void drawBackTiles(int x, int y) {
        // The loop bound is inclusive, so an extra row covers any remainder. With a 64-pixel tile,
        // rows 0 to 5 reach y = 384, past the 320 edge. Each row is two tiles wide.
        for (int row = 0; row <= 320 / backImage.getHeight(); row++) {
            screenGraphics.drawImage(backImage, 0, 0 + backImage.getHeight() * row, 0);
            screenGraphics.drawRegion(backImage, 0, 0, backImage.getWidth(), backImage.getHeight(), 0, backImage.getWidth(),
                    0 + backImage.getHeight() * row, 0);
        }
    }

    private void createMenuSprite() {
        animators[19].imageCache = entities[19];
        menuBackdrop = Sprite.create(19, 0, 0, 0, false);
    }

    private void updatePauseMenu() {
        fromPauseMenu = true;
        drawBackTiles(0, 0);
        setPosition(menuBackdrop, 160 - slideX, 160);
        drawMenuSprite(3);
        int offset = slideX;
        for (int row = 0; row < 5; row++) {
            // The box image holds two stacked frames, plain and highlighted, so each row is half
            // its height plus a 5-pixel gap. The label image holds 5 rows in two columns.
            drawFrame(chooseBoxImage, (320 - chooseBoxImage.getWidth()) / 2 - offset,
                    80 + row * (chooseBoxImage.getHeight() / 2 + 5), chooseBoxImage.getWidth(),
                    chooseBoxImage.getHeight() / 2, 0, 1, 0);
            drawFrame(pauseChooseImage, (320 - pauseChooseImage.getWidth() / 2) / 2 - offset,
                    80 + row * (pauseChooseImage.getHeight() / 5 + 8), pauseChooseImage.getWidth() / 2,
                    pauseChooseImage.getHeight() / 5, row, 1, 0);
        }
        // highlight the selected entry
        drawFrame(chooseBoxImage, (320 - chooseBoxImage.getWidth()) / 2 - offset,
                80 + cursorIndex * (chooseBoxImage.getHeight() / 2 + 5), chooseBoxImage.getWidth(),
                chooseBoxImage.getHeight() / 2, 1, 1, 0);
        drawCursor((320 - chooseBoxImage.getWidth()) / 2 - 5 - offset,
                80 + cursorIndex * (chooseBoxImage.getHeight() / 2 + 5) - 5);
        drawFrame(pauseChooseImage, (320 - pauseChooseImage.getWidth() / 2) / 2 - offset,
                80 + cursorIndex * (pauseChooseImage.getHeight() / 5 + 8), pauseChooseImage.getWidth() / 2,
                pauseChooseImage.getHeight() / 5, cursorIndex, 1, 1);
        advanceCursorFrame();
        drawBottomBar(0);
        advanceSlide();
        // Menu input is ignored until the current slide has finished.
        if (!slideDone) {
            return;
        }
        if (slideLeaving) {
            // Action 5 means the exit confirmation was cancelled. In that case the menu stays in
            // place and does not slide back in.
            if (choiceIndex != 5) {
                startSlide(0);
            }
            switch (choiceIndex) {
                case 0:
                    resumeGame();
                    break;
                case 1:
                    fromPauseMenu = true;
                    changeScene(71);
                    break;
                case 2:
                    fromPauseMenu = true;
                    changeScene(22);
                    break;
                case 3:
                    fromPauseMenu = true;
                    this.selectX = musicMode == 5 ? 0 : 1;
                    changeScene(18);
                    break;
                case 4:
                    resumeGame();
                    break;
                case 6:
                    resumeGame();
                    break;
                default:
                    break;
            }
        }
        if (inSubMenu) {
            setPosition(menuBackdrop, 160, 160);
            drawMenuSprite(4);
            drawBitmapList(spriteFrames[115], screenGraphics, 160, 154, 320, 15, 2, 5251090);
            if (isKeyPressed(65536)) {
                // Only in mode 4 does leaving to the title spend a continue, and the count never
                // goes below 0.
                if (hasFlag(4) && --cursorPos < 0) {
                    cursorPos = 0;
                }
                exitToMenu();
                keyHold = 0;
                return;
            }
            if (isKeyPressed(131072)) {
                inSubMenu = false;
                // Nothing dispatches 5, so the menu just carries on after the confirmation closes.
                choiceIndex = 5;
            }
        } else if (isKeyPressed(65)) {
            cursorFrameIndex = 0;
            cursorIndex--;
            if (cursorIndex < 0) {
                cursorIndex = 4;
            }
        } else if (isKeyPressed(4098)) {
            cursorFrameIndex = 0;
            cursorIndex++;
            if (cursorIndex > 4) {
                cursorIndex = 0;
            }
        } else if (isKeyPressed(1114624)) {
            if (cursorIndex == 0) {
                slideTableSet = 1;
                beginSlideOut();
                choiceIndex = 0;
                return;
            }
            if (cursorIndex == 1) {
                fromPauseMenu = true;
                hubTab = 2;
                slideTableSet = 0;
                beginSlideOut();
                choiceIndex = 1;
                return;
            }
            if (cursorIndex == 2) {
                slideTableSet = 0;
                beginSlideOut();
                choiceIndex = 2;
                return;
            }
            if (cursorIndex == 3) {
                slideTableSet = 0;
                beginSlideOut();
                choiceIndex = 3;
                return;
            }
            if (cursorIndex == 4) {
                // Exit does not slide out; it opens the confirmation drawn above instead.
                fromPauseMenu = false;
                inSubMenu = true;
                choiceIndex = 4;
            }
        } else if (isKeyPressed(131072)) {
            playBackSound();
            slideTableSet = 1;
            beginSlideOut();
            choiceIndex = 6;
        }
    }

    private void clearMenuCaches() {
        releaseCache();
    }

    private static int getCloudOffset() {
        return cloudOffset;
    }

    private static void setCloudDirection(int direction) {
        cloudDirection = direction;
    }

    private static void resetCloudOffset() {
        cloudOffset = 79;
    }

    private void drawMovingClouds(int offset) {
        // Anchor 20 is TOP | LEFT. Top clouds use transform 1, MIRROR_ROT180, so they appear as a
        // flipped copy of the bottom row.
        screenGraphics.drawImage(cloudImage, bottomCloudX, 320 - cloudImage.getHeight() + 40 + offset, 20);
        screenGraphics.drawImage(cloudImage, bottomCloudCopyX, 320 - cloudImage.getHeight() + 40 + offset, 20);
        drawRegion(cloudImage, 0, 0, cloudImage.getWidth(), cloudImage.getHeight(), 1, topCloudX, -40 - offset, 20);
        drawRegion(cloudImage, 0, 0, cloudImage.getWidth(), cloudImage.getHeight(), 1, topCloudCopyX, -40 - offset, 20);
        // Bottom clouds drift right and top clouds drift left. The wide image moves 1 pixel per
        // frame and the narrow one 2, and each copy wraps once it is a full image width off
        // screen.
        bottomCloudX++;
        if (bottomCloudX > cloudWidth - 1) {
            bottomCloudX = -cloudWidth;
        }
        bottomCloudCopyX++;
        if (bottomCloudCopyX > cloudWidth - 1) {
            bottomCloudCopyX = -cloudWidth;
        }
        topCloudX--;
        if (topCloudX < -cloudWidth + 1) {
            topCloudX = cloudWidth;
        }
        topCloudCopyX--;
        if (topCloudCopyX < -cloudWidth + 1) {
            topCloudCopyX = cloudWidth;
        }
        screenGraphics.drawImage(moveCloudImage, bottomMoveCloudX, 320 - moveCloudImage.getHeight() + 30 + offset, 20);
        screenGraphics.drawImage(moveCloudImage, bottomMoveCloudCopyX, 320 - moveCloudImage.getHeight() + 30 + offset, 20);
        drawRegion(moveCloudImage, 0, 0, moveCloudImage.getWidth(), moveCloudImage.getHeight(), 1, topMoveCloudX, -30 - offset, 20);
        drawRegion(moveCloudImage, 0, 0, moveCloudImage.getWidth(), moveCloudImage.getHeight(), 1, topMoveCloudCopyX, -30 - offset, 20);
        bottomMoveCloudX += 2;
        if (bottomMoveCloudX > moveCloudWidth - 2) {
            bottomMoveCloudX = -moveCloudWidth;
        }
        bottomMoveCloudCopyX += 2;
        if (bottomMoveCloudCopyX > moveCloudWidth - 2) {
            bottomMoveCloudCopyX = -moveCloudWidth;
        }
        topMoveCloudX -= 2;
        if (topMoveCloudX < -moveCloudWidth + 2) {
            topMoveCloudX = moveCloudWidth;
        }
        topMoveCloudCopyX -= 2;
        if (topMoveCloudCopyX < -moveCloudWidth + 2) {
            topMoveCloudCopyX = moveCloudWidth;
        }
        // cloudOffset moves in steps of 10 between -1 and 79. Counting down from 79 gives 69, 59,
        // ..., 9, -1, and counting up from -1 lands back on exactly 79. A larger offset pushes
        // both cloud rows further off screen.
        switch (cloudDirection) {
            case 0:
                if (cloudOffset > 0) {
                    cloudOffset -= 10;
                    return;
                }
                break;
            case 1:
                if (cloudOffset < 79) {
                    cloudOffset += 10;
                }
                break;
            default:
                break;
        }
    }

    private void drawBlinkingPrompt() {
        animTick++;
        // hidden for three frames out of six
        if (animTick % 6 != 0 && animTick % 6 != 1 && animTick % 6 != 2) {
            // drawClipped leaves the clip narrowed, so the full screen clip is restored before
            // drawing. Anchor 17 is TOP | HCENTER.
            screenGraphics.setClip(0, 0, 320, 320);
            screenGraphics.drawImage(blinkImage, 160, 283, 17);
        }
    }

    private static void advanceCursorFrame() {
        // Wraps to 1, not 0. Frame 0 is shown only right after a reset or after the selection
        // moves.
        if (++cursorFrameIndex >= cursorFramePattern.length) {
            cursorFrameIndex = 1;
        }
    }

    private static void resetCursorFrame() {
        cursorFrameIndex = 0;
    }

    private void drawCursorFrame(int x, int y, int frame) {
        drawClipped(selectEffectImage, x, y, selectEffectImage.getWidth(), 36, 0, frame * 36);
    }

    private void drawCursor(int x, int y) {
        // Frame 1 is drawn first as a base, then the current animation frame is drawn over it.
        drawCursorFrame(x, y, 1);
        drawCursorFrame(x, y, cursorFramePattern[cursorFrameIndex]);
    }

    private void loadMenuImages() {
        if (pauseChooseImage == null) {
            pauseChooseImage = loadImage("/pausechoose.img");
        }
        if (chooseBoxImage == null) {
            chooseBoxImage = loadImage("/choosebox.img");
        }
        boxDown = loadImage("/boxdown.img");
        // After leaving the pause menu, only the images for the chosen entry are loaded. Entry 4
        // and a fresh start reload the full title set.
        if (fromPauseMenu) {
            if (cursorIndex == 2) {
                tipBackImage = loadImage("/tipBack.img");
                titleImage = loadImage("/titlebox.img");
                smallTitleImage = loadImage("/smalltitle.img");
                loadImage("/helpchoose.img");
                bottomBar = loadImage("/isokorno.img");
                backgroundImage = loadImage("/background1.img");
                arrowImage = loadImage("/arrow.img");
                return;
            }
            if (cursorIndex == 3) {
                tipBackImage = loadImage("/tipBack.img");
                titleImage = loadImage("/titlebox.img");
                smallTitleImage = loadImage("/smalltitle.img");
                markerImage = loadImage("/setchoose.img");
                bottomBar = loadImage("/isokorno.img");
                backgroundImage = loadImage("/background1.img");
                arrowImage = loadImage("/arrow.img");
                return;
            }
            if (cursorIndex == 4) {
                loadHeroSelectImages();
                try {
                    // A failed animation load is only printed, and loading of the rest continues.
                    loadGli(19, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                tipBackImage = loadImage("/tipBack.img");
                titleImage = loadImage("/titlebox.img");
                smallTitleImage = loadImage("/smalltitle.img");
                bottomBar = loadImage("/isokorno.img");
                chooseBoxImage = loadImage("/choosebox.img");
                digitsImage = loadImage("/Num01.img");
                backgroundImage = loadImage("/background1.img");
                loadImage("/aboutchoose.img");
                loadImage("/helpchoose.img");
                markerImage = loadImage("/setchoose.img");
                selectButton = loadImage("/tranningmodechoose.img");
                activateBackImage = loadImage("/activateBack.img");
                isMixingImage = loadImage("/isMixing.img");
                isMixingBackImage = loadImage("/isMixingBack.img");
                cornerImage = loadImage("/tiaoguo.img");
                backImage = loadImage("/back.img");
                arrowImage = loadImage("/arrow.img");
                mainMenuImage = loadImage("/mainMenu.img");
                cloudImage = loadImage("/movecloud2.img");
                moveCloudImage = loadImage("/moveCloud.img");
                moveCloudWidth = moveCloudImage.getWidth();
                cloudWidth = cloudImage.getWidth();
                // The second copy of each cloud pair starts one image width from the origin,
                // bottom to the left and top to the right. This needs the widths cached just
                // above.
                bottomMoveCloudCopyX = -moveCloudWidth;
                topMoveCloudCopyX = moveCloudWidth;
                animators[19].imageCache = entities[19];
                menuBackdrop = Sprite.create(19, 0, 0, 0, false);
                bottomCloudCopyX = -cloudWidth;
                topCloudCopyX = cloudWidth;
            }
        } else {
            loadHeroSelectImages();
            // Same set as the pause-menu exit path, except the help, about and training choice
            // images.
            try {
                loadGli(19, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            tipBackImage = loadImage("/tipBack.img");
            titleImage = loadImage("/titlebox.img");
            smallTitleImage = loadImage("/smalltitle.img");
            bottomBar = loadImage("/isokorno.img");
            chooseBoxImage = loadImage("/choosebox.img");
            digitsImage = loadImage("/Num01.img");
            backgroundImage = loadImage("/background1.img");
            markerImage = loadImage("/setchoose.img");
            activateBackImage = loadImage("/activateBack.img");
            isMixingImage = loadImage("/isMixing.img");
            isMixingBackImage = loadImage("/isMixingBack.img");
            cornerImage = loadImage("/tiaoguo.img");
            backImage = loadImage("/back.img");
            arrowImage = loadImage("/arrow.img");
            mainMenuImage = loadImage("/mainMenu.img");
            cloudImage = loadImage("/movecloud2.img");
            moveCloudImage = loadImage("/moveCloud.img");
            // These checks come after chooseBoxImage was already reloaded, so only
            // pauseChooseImage can still be null here.
            if (pauseChooseImage == null) {
                pauseChooseImage = loadImage("/pausechoose.img");
            }
            if (chooseBoxImage == null) {
                chooseBoxImage = loadImage("/choosebox.img");
            }
            moveCloudWidth = moveCloudImage.getWidth();
            cloudWidth = cloudImage.getWidth();
            bottomMoveCloudCopyX = -moveCloudWidth;
            topMoveCloudCopyX = moveCloudWidth;
            animators[19].imageCache = entities[19];
            menuBackdrop = Sprite.create(19, 0, 0, 0, false);
            bottomCloudCopyX = -cloudWidth;
            topCloudCopyX = cloudWidth;
        }
    }

    private void releaseMenuImages() {
        activateBackImage = null;
        isMixingBackImage = null;
        mainMenuImage = null;
        cloudImage = null;
        moveCloudImage = null;
    }

    private void releaseAllMenuImages() {
        releaseMenuImages();
        clearImages();
    }

    private void drawMenuSprite(int action) {
        menuBackdrop.setStep(action, true);
        if (menuBackdrop != null) {
            menuBackdrop.draw(screenGraphics);
        }
    }

    private void drawMainMenu(int offset) {
        for (int row = 0; row < 5; row++) {
            // Main menu rows are half a box high plus 7; the label image holds 5 rows in two
            // columns.
            drawFrame(chooseBoxImage, (320 - chooseBoxImage.getWidth()) / 2 - offset,
                    80 + row * (chooseBoxImage.getHeight() / 2 + 7), chooseBoxImage.getWidth(),
                    chooseBoxImage.getHeight() / 2, 0, 1, 0);
            drawFrame(mainMenuImage, (320 - mainMenuImage.getWidth() / 2) / 2 - offset,
                    80 + row * (mainMenuImage.getHeight() / 5 + 10), mainMenuImage.getWidth() / 2,
                    mainMenuImage.getHeight() / 5, row, 1, 0);
        }
        drawFrame(chooseBoxImage, (320 - chooseBoxImage.getWidth()) / 2 - offset,
                80 + menuRow * (chooseBoxImage.getHeight() / 2 + 7), chooseBoxImage.getWidth(),
                chooseBoxImage.getHeight() / 2, 1, 1, 0);
        drawCursor((320 - selectEffectImage.getWidth()) / 2 - offset,
                80 + menuRow * (chooseBoxImage.getHeight() / 2 + 7) - 5);
        drawFrame(mainMenuImage, (320 - mainMenuImage.getWidth() / 2) / 2 - offset,
                80 + menuRow * (mainMenuImage.getHeight() / 5 + 10), mainMenuImage.getWidth() / 2,
                mainMenuImage.getHeight() / 5, menuRow, 1, 1);
        advanceCursorFrame();
    }

    private static void drawClipped(Image image, int x, int y, int width, int height, int unused, int sourceY) {
        if (image == null) {
            return;
        }
        // The clip is not restored afterwards, so later drawing must reset it. With a null image
        // the clip is left untouched.
        screenGraphics.setClip(x, y, width, height);
        // The image is shifted up by sourceY, so only the strip at that offset shows through the
        // clip. For example, row 2 of 36-pixel frames uses sourceY 72.
        screenGraphics.drawImage(image, x, y - sourceY, 20);
    }

    private void startSlide(int slideDirection) {
        this.slideDirection = slideDirection;
        // Tables 0 and 1 are the in and out slides of set 0, and tables 2 and 3 are the same for
        // set 1. Direction 1 is the slide-out that beginSlideOut starts.
        slideX = slideTables[slideTableSet == 0 ? this.slideDirection : this.slideDirection + 2][0];
        slideStep = 0;
        slideDone = false;
        slideLeaving = false;
    }

    private void setPendingAction(int choiceIndex) {
        this.choiceIndex = choiceIndex;
    }

    private void setSlideTableSet(int slideTableSet) {
        this.slideTableSet = slideTableSet;
    }

    private int getSlideOffset() {
        return slideX;
    }

    private boolean isSlideDone() {
        return slideDone;
    }

    private boolean isLeaving() {
        return slideLeaving;
    }

    private void beginSlideOut() {
        // Does nothing while a slide is still running, so a second press mid-slide cannot restart
        // it.
        if (slideDone) {
            startSlide(1);
            // This must follow startSlide, because startSlide clears leaving.
            slideLeaving = true;
        }
    }

    private void advanceSlide() {
        // Each call moves one step along the table. After the last entry, one more call is needed
        // before slideDone turns true, so a 5-entry table takes 5 calls.
        if (slideStep < slideTables[slideTableSet == 0 ? slideDirection : slideDirection + 2].length - 1) {
            slideStep++;
            slideX = slideTables[slideTableSet == 0 ? slideDirection : slideDirection + 2][slideStep];
            return;
        }
        slideDone = true;
    }

    private void drawBackground() {
        screenGraphics.drawImage(backgroundImage, 0, 0, 20);
        // Transform 2 is MIRROR. The right half is the left image flipped and placed at
        // backgroundWidth, which loadHeroSelectImages sets.
        screenGraphics.drawRegion(backgroundImage, 0, 0, backgroundWidth, backgroundHeight, 2, backgroundWidth, 0, 20);
    }

    private void loadHeroSelectImages() {
        if (modeLabelsImage == null) {
            modeLabelsImage = loadImage("/modechange.img");
        }
        try {
            loadGli(11, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        heroNameImage = loadImage("/heroName.img");
        downImage = loadImage("/heroIcon.img");
        heroChooseBoxImage = loadImage("/heroChooseBox.img");
        heroCloudImage = loadImage("/cloud.img");
        emblemImage = loadImage("/rezhan.img");
        backgroundImage = loadImage("/background1.img");
        backgroundWidth = backgroundImage.getWidth();
        backgroundHeight = backgroundImage.getHeight();
        isStartGameImage = loadImage("/isStartGame.img");
        isStartTaskImage = loadImage("/isStartTask.img");
        dramStartImage = loadImage("/DramStart.img");
        startGameBackImage = loadImage("/isStartGameBack.img");
        heroStatusBack = loadImage("/heroStatusBack.img");
        flashFrame = loadImage("/titleChooseDown.img");
        // The slot must get its data after loadAnimation, which fills animations[11].
        animators[11].imageCache = entities[11];
    }

    private void drawModeOptions(int offset) {
        for (int row = 0; row < 4; row++) {
            // The mode image has 4 rows. Labels step by a quarter of its height plus 13, while
            // boxes step by half the box height plus 10.
            drawFrame(modeLabelsImage, (320 - modeLabelsImage.getWidth() / 2) / 2 - offset,
                    110 + row * (modeLabelsImage.getHeight() / 4 + 13), modeLabelsImage.getWidth() / 2,
                    modeLabelsImage.getHeight() / 4, row, 1, 0);
        }
    }

    private void drawModeBoxes(int offset) {
        for (int row = 0; row < 4; row++) {
            drawFrame(chooseBoxImage, (320 - chooseBoxImage.getWidth()) / 2 - offset,
                    110 + row * (chooseBoxImage.getHeight() / 2 + 10), chooseBoxImage.getWidth(),
                    chooseBoxImage.getHeight() / 2, 0, 1, 0);
        }
    }

    private void drawMenuBackground() {
        drawBackground();
    }

    private void drawTitleBox(int x, int y, int titleIndex, int offset) {
        screenGraphics.drawImage(titleImage, x - offset, y, 20);
        // smallTitleImage stacks 6 titles, and titleIndex picks the row.
        drawFrame(smallTitleImage, (320 - smallTitleImage.getWidth()) / 2 - offset, y + 4, smallTitleImage.getWidth(),
                smallTitleImage.getHeight() / 6, titleIndex, 1, 0);
    }

    private int drawIntroText(int x, int y, int offset) {
        int nextY = y;
        for (int i = 0; i < 2; i++) {
            // Draws text entries 116 and 117, each followed by one blank line. The returned y is
            // where the next content can start.
            nextY = drawBitmapList(spriteFrames[i + 116], screenGraphics, x - offset, nextY, clipW + 20, textLineHeight, 0, 0)
                    + textLineHeight;
        }
        return nextY;
    }

    private static void drawTranslucentPanel(int panelX, int panelY, int panelWidth, int panelHeight, int panelColor, Graphics graphics, int offset) {
        // The buffer is 138 wide by 120 tall (138 * 120 = 16560) and is drawn with alpha
        // processing at x = 90 - offset, y = 120. The two rounded outlines sit 1 and 2 pixels
        // outside it.
        int[] pixels = new int[16560];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = 5578513;
        }
        // MIDP clips drawRGB; MicroEmulator writes it straight into its 360-wide screen image and
        // fails past the image's edges, so the part slid out of the screen is left out.
        int x = 90 - offset;
        int cut = Math.max(0, -x);
        int width = Math.min(138, 360 - x) - cut;
        if (width > 0) {
            graphics.drawRGB(pixels, cut, 138, x + cut, 120, width, 120, true);
        }
        graphics.setColor(5578513);
        graphics.drawRoundRect(89 - offset, 119, 139, 121, 10, 10);
        graphics.drawRoundRect(88 - offset, 118, 141, 123, 10, 10);
    }

    private void drawSaveSlots() {
        for (int row = 0; row < 5; row++) {
            drawFrame((Image) null, 47, 98 + row * (((Image) null).getHeight() / 2 + 3), ((Image) null).getWidth(),
                    ((Image) null).getHeight() / 2, 0, 1, 0);
            if (row == cursorRow) {
                drawFrame((Image) null, 47, 98 + row * (((Image) null).getHeight() / 2 + 3), ((Image) null).getWidth(),
                        ((Image) null).getHeight() / 2, 1, 1, 0);
            }
            if (row + pageOffset < itemList.size()) {
                Button item;
                int type = (item = findButton(Integer.parseInt((String) itemList.elementAt(row + pageOffset)))).getKind();
                int color = 16711935;
                if (item.getState() != -1) {
                    color = 3355443;
                }
                drawBitmapList(spriteFrames[190 + (type << 1)], screenGraphics, 98, 105 + row * (((Image) null).getHeight() / 2 + 3),
                        ((Image) null).getWidth(), 20, 0, color);
            }
        }
    }




    private void drawEquipSlots()
    {
        drawTiledImage(flashFrame,
                       62 + columnIndex * (((Image) null).getWidth() / 2 + 18),
                       (71 + 5),
                       35,
                       slideX);

        // 装备槽
        for(int i=0;i<3;i++) {
            drawFrame((Image) null,
                      65 + i * (((Image) null).getWidth() / 2 + 18),
                      (71 + 6),
                      ((Image) null).getWidth() / 2,
					  ((Image) null).getHeight() / 3,
                      i,
                      1,0);

        }

        drawFrame((Image) null,
                  65 + columnIndex * (((Image) null).getWidth() / 2 + 18),
                  (71 + 6),
                  ((Image) null).getWidth() / 2,
                  ((Image) null).getHeight() / 3,
                  columnIndex,
                  1,1);
    }

    private void resetSelection()
    {
        // Leaving list mode always returns the cursor to the first row.
        inListMode=false;
        cursorRow=0;
    }

    private int currentItemId()
    {
        // 从向量中获取当前选中项，返回其ID
        // The elements must be decimal strings. An index past the end of the list throws
        // ArrayIndexOutOfBoundsException, and a non-numeric element throws NumberFormatException.
        return Integer.parseInt((String) itemList.elementAt(cursorRow + pageOffset));
    }

    private void clearImages()
    {
        // Drops the screen's image references. Every draw path above that uses these images needs
        // them reloaded first.
        modeLabelsImage=null;
        heroNameImage=null;
        downImage=null;
        heroChooseBoxImage=null;
        heroCloudImage=null;
        emblemImage=null;
        isStartGameImage=null;
        startGameBackImage=null;
        dramStartImage=null;
    }

    /**
     * 绘制精灵
     * trans为0时帧横向排列；为1时帧纵向排列，anchor选左列或右列
     */
    private static void drawFrame(final Image frames,final int x,final int y,final int frameW,final int frameH,
                                  final int frameIndex,final int trans,final int anchor)
    {
        frames.getHeight();
        frames.getWidth();
        // trans 0 means frames run left to right. For example, with frameW 40, frame 2 is cut from
        // x 80, row 0.
        if(trans==0)
        {
            drawRegion(frames,frameIndex*frameW,0,frameW,frameH,0,x,y,0);
            return;
        }
        if(trans==1)
        {
            if(anchor==0)
            {
                drawRegion(frames,0,frameIndex*frameH,frameW,frameH,0,x,y,0);
                return;
            }
            // anchor 1 starts the cut at half the image width, so it picks the right-hand column
            // of a two-column sheet. Any other trans or anchor value draws nothing.
            if(anchor==1)
                drawRegion(frames,frames.getWidth()/2,frameIndex*frameH,frameW,frameH,0,x,y,0);
        }
    }


    private void drawHeroNames() {
        // heroNameImage holds six stacked rows. The player's row is drawn at the left and the
        // partner's row at x 200.
        drawFrame(heroNameImage, 160 -(heroCloudImage.getWidth()+ 40 ),
                320 -(heroCloudImage.getHeight() << 2)+ 10 , heroNameImage.getWidth(),
				heroNameImage.getHeight() / 6, currentLevel, 1, 0);

        drawFrame(heroNameImage, 200,
                320 -(heroCloudImage.getHeight() << 2) + 10 , heroNameImage.getWidth(),
				heroNameImage.getHeight() / 6, enemyId, 1, 0);
    }


    private static int randomSlot(final int start, final int end)
    {
        // 返回0到11之间的随机数，参数未使用
            int slot = 0;
    	try{
            // The unsigned shift makes the value non-negative, so the result is always 0 to 11. If
            // an exception occurs, 0 is returned.
            slot = ((random.nextInt() >>> 1) % 12);
        }catch (final RuntimeException e ) {
    		e.printStackTrace();
    	}
    	return slot;

    }

    private int pickRandomOption()
    {
        final String[] slots=new String[optionList.size()];
        optionList.copyInto(slots);

        // An empty pool returns 0. The copy above is then of zero length.
        if(optionList.size()==0) return 0;

        final int size=optionList.size();
        // The mask clears the sign bit, so the index always falls between 0 and size - 1.
        return Integer.parseInt(slots[(random.nextInt() & 0x7ffffff) % size]);
    }

    private void resetCharacterSelect()
    {
        this.currentLevel = 0;
        // The partner preview starts at entry 4 until the roll picks another.
        this.enemyId = 4;

        // The clouds start one width off each side. leftX -50 and rightX 290 are the starting
        // points of the two column slides.
        this.bottomMoveCloudCopyX = -moveCloudWidth;

        this.topMoveCloudCopyX = moveCloudWidth;

        this.topMoveCloudX = 0;

        this.bottomMoveCloudX = 0;

        this.leftX = -50;

        this.rightX = 290;
        this.heroConfirmed = false;

        this.rightDone = false;

        this.leftDone = false;

        this.cursorRow2 = 0;

        this.partnerRollCount = 0;

        this.isModal = false;
    }

    private void drawLoadingBar()
    {
        screenGraphics.setColor(1195503);
        drawBitmapList(spriteFrames[loadingTipIndex + 118], screenGraphics, 160, 106, 280, textLineHeight, 2, -1);
        // loadBarOffset takes the values 0, 12, 24 and 36 and then returns to 0. The drawn width
        // therefore grows from the full width minus 36 up to the full width.
        drawRegion(loadingBarImage, 0, 0, loadingBarImage.getWidth() - 36 + loadingBarPhase, loadingBarImage.getHeight(), 0,
                (320 - loadingBarImage.getWidth()) / 2 + 8, 320 - loadingBarImage.getHeight(), 20);
        loadingBarPhase += 12;
        if (loadingBarPhase > 36) {
            loadingBarPhase = 0;
        }
        // 进度图标位置
        if ((gameStatus == 121) | (gameStatus == 122)) {
            // Example: loadProgress 50 puts the icon at x 150. At 100 or more, x is 340, beyond the
            // 320-pixel screen.
            beeX = introStep * 3;
        } else if (loadProgress >= 100) {
            beeX = 340;
        } else {
            beeX = loadProgress * 3;
        }
        // The icon sheet holds two frames side by side, and this alternates between them on each
        // call.
        drawRegion(beeImage, 0 + beeFrame * (beeImage.getWidth() / 2), 0, beeImage.getWidth() / 2,
                beeImage.getHeight(), 0, beeX, 320 - (beeImage.getHeight() << 1), 20);
        beeFrame++;
        if (beeFrame >= 2) {
            beeFrame = 0;
        }
    }

    // 坐标以8位定点数保存
    private static void setPosition(Sprite actor, int x, int y)
    {
        // Example: x 160 is stored as 160 << 8 = 40960.
        actor.posX = x << 8;
        actor.posY = y << 8;
    }

    // side为0画左侧人物，否则画右侧人物（镜像）
    private static void drawPortrait(int side, int x, int y)
    {
        // Slot 11 is rebound to entity 11 on every call, before either side plays.
        animators[11].imageCache = entities[11];
        if (side == 0) {
            // The frame counters advance once per call, so the portrait animation speed follows
            // the draw rate. Each side wraps at the length of its own row in characterFrames.
            if (++sequenceRow >= frameSequences[currentLevel].length) {
                sequenceRow = 0;
            }
            animators[11].drawEntries(0, frameSequences[currentLevel][sequenceRow], x, y, false, false);
            return;
        }
        if (++sequenceCol >= frameSequences[enemyId].length) {
            sequenceCol = 0;
        }
        animators[11].drawEntries(0, frameSequences[enemyId][sequenceCol], x, y, true, false);
    }

    private void initOptions() {
        // 初始化各个选项
        optionList = new Vector();

        // Fills the pool with "0" to "5". The pool must be rebuilt before each new roll, because
        // confirming removes one entry.
        for (int i = 0; i < 6; i++) {
            optionList.addElement(new StringBuffer().append(i).toString());
        }
    }

    private void removeOption(final int option)
    {
        // Options are held as decimal strings, so removal matches by string equality. A value not
        // in the list leaves the list unchanged.
        optionList.removeElement(new StringBuffer().append(option).toString());

    }

    private void drawCharacterSelect()
    {
        clearScreen();
        screenGraphics.setColor(16777215);
        screenGraphics.fillRect(0, 0, 320, 320);
        drawBackground();
        // 随机挑选搭档
        if (partnerRolling) {
            // Partner roll: a new random partner is picked on every second frame. After 15 picks
            // (about 30 frames) the roll stops, the screen goes modal, and the last pick becomes
            // chosenPartner.
            partnerRollTimer++;
            if (partnerRollTimer % 2 == 0) {
                sequenceCol = 0;
                enemyId = pickRandomOption();
                partnerRollCount++;
            }
            if (partnerRollCount == 15) {
                partnerRolling = false;
                isModal = true;
                modalResult = 0;
                lastSelected = enemyId;
                if (tutorialHeroSelect) {
                    changeScene(111);
                }
            }
        }
        drawMovingClouds(cloudOffset);
        drawBottomBar(0);
        if (!isModal) {
            for (int i = 0; i < 6; i++) {
                int column = 1;
                if (!gameData.isLocked(i)) {
                    column = 0;
                }
                // This slide check sits inside the six-entry loop, so leftX and rightX each move 5
                // pixels per entry, which is 30 per frame. They stop at (320 - half the image
                // width) / 2.
                if (leftX < (320 - downImage.getWidth() / 2) / 2) {
                    leftX += 5;
                } else if (leftX >= (320 - downImage.getWidth() / 2) / 2) {
                    leftDone = true;
                    leftX = (320 - downImage.getWidth() / 2) / 2;
                }
                if (i % 2 == 0) {
                    drawFrame(downImage, leftX, 53 + i * (downImage.getHeight() / 6 + 5), downImage.getWidth() / 2,
                            downImage.getHeight() / 6, i, 1, column);
                }
                if (rightX > (320 - downImage.getWidth() / 2) / 2) {
                    rightX -= 5;
                } else if (rightX <= (320 - downImage.getWidth() / 2) / 2) {
                    rightDone = true;
                    rightX = (320 - downImage.getWidth() / 2) / 2;
                }
                if (i % 2 != 0) {
                    drawFrame(downImage, rightX, 53 + i * (downImage.getHeight() / 6 + 5), downImage.getWidth() / 2,
                            downImage.getHeight() / 6, i, 1, column);
                }
            }
        } else if (isModal) {
            screenGraphics.drawImage(emblemImage, (320 - emblemImage.getWidth()) / 2, 80, 20);
            drawHeroNames();
            if (!tutorialHeroSelect) {
                // selectMode 3 shows a second button built from optionLabelImage. Other modes show
                // two rows from isStartGameImage, with the selected one redrawn on top.
                if (keyHold == 3) {
                    for (int i = 0; i < 2; i++) {
                        screenGraphics.setClip(0, 0, 320, 320);
                        drawFrame(startGameBackImage, (320 - startGameBackImage.getWidth()) / 2,
                                230 + i * (startGameBackImage.getHeight() / 2 + 5) - 20, startGameBackImage.getWidth(),
                                startGameBackImage.getHeight() / 2, 1, 1, 0);
                        if (modalResult == i) {
                            drawCursor((320 - startGameBackImage.getWidth()) / 2 - 3,
                                    230 + i * (startGameBackImage.getHeight() / 2 + 5) - 3 - 20);
                        } else {
                            drawFrame(startGameBackImage, (320 - startGameBackImage.getWidth()) / 2,
                                    230 + i * (startGameBackImage.getHeight() / 2 + 5) - 20, startGameBackImage.getWidth(),
                                    startGameBackImage.getHeight() / 2, 0, 1, 0);
                        }
                        int frame = 0;
                        if (modalResult == i) {
                            frame = 1;
                        }
                        if (i == 0) {
                            drawFrame(isStartGameImage, (320 - isStartGameImage.getWidth() / 2) / 2,
                                    233 + i * (isStartGameImage.getHeight() / 2 + 10) - 20,
                                    isStartGameImage.getWidth() / 2, isStartGameImage.getHeight() / 2, frame, 0, 0);
                        } else {
                            // The label sheet holds two frames side by side, and frame selects the
                            // lit half.
                            drawRegion(isStartTaskImage, 0 + (frame * isStartTaskImage.getWidth() >> 1), 0,
                                    isStartTaskImage.getWidth() >> 1, isStartTaskImage.getHeight(), 0, 160,
                                    233 + i * (isStartGameImage.getHeight() / 2 + 10) - 20, 17);
                        }
                    }
                    advanceCursorFrame();
                } else {
                    for (int i = 0; i < 2; i++) {
                        drawFrame(startGameBackImage, (320 - startGameBackImage.getWidth()) / 2,
                                210 + i * (startGameBackImage.getHeight() / 2 + 5), startGameBackImage.getWidth(),
                                startGameBackImage.getHeight() / 2, 0, 1, 0);
                        drawFrame(isStartGameImage, (320 - isStartGameImage.getWidth() / 2) / 2,
                                213 + i * (isStartGameImage.getHeight() / 2 + 10), isStartGameImage.getWidth() / 2,
                                isStartGameImage.getHeight() / 2, i, 1, 0);
                    }
                    drawFrame(startGameBackImage, (320 - startGameBackImage.getWidth()) / 2,
                            210 + modalResult * (startGameBackImage.getHeight() / 2 + 5), startGameBackImage.getWidth(),
                            startGameBackImage.getHeight() / 2, 1, 1, 0);
                    drawCursor((320 - startGameBackImage.getWidth()) / 2 - 3,
                            210 + modalResult * (startGameBackImage.getHeight() / 2 + 5) - 3);
                    drawFrame(isStartGameImage, (320 - isStartGameImage.getWidth() / 2) / 2,
                            213 + modalResult * (isStartGameImage.getHeight() / 2 + 10),
                            isStartGameImage.getWidth() / 2, isStartGameImage.getHeight() / 2, modalResult, 1, 1);
                    advanceCursorFrame();
                }
            }
        }
        // The current row and the two portraits are drawn only once both slides have reached the
        // centre.
        if (rightDone & leftDone) {
            if (!isModal) {
                if (gameData.isLocked(currentLevel)) {
                    drawFrame(downImage, (320 - downImage.getWidth() / 2) / 2,
                            53 + currentLevel * (downImage.getHeight() / 6 + 5), downImage.getWidth() / 2,
                            downImage.getHeight() / 6, currentLevel, 1, 1);
                } else {
                    drawFrame(downImage, (320 - downImage.getWidth() / 2) / 2,
                            53 + currentLevel * (downImage.getHeight() / 6 + 5), downImage.getWidth() / 2,
                            downImage.getHeight() / 6, currentLevel, 1, 0);
                }
                drawHeroNames();
                drawFrame(heroChooseBoxImage, (320 - heroChooseBoxImage.getWidth() / 2) / 2 - 20,
                        53 + currentLevel * (downImage.getHeight() / 6 + 5) - 5, heroChooseBoxImage.getWidth(),
                        heroChooseBoxImage.getHeight() / 2, 0, 1, 0);
                drawFrame(heroChooseBoxImage, (320 - heroChooseBoxImage.getWidth() / 2) / 2 - 13,
                        53 + enemyId * (downImage.getHeight() / 6 + 5) - 5, heroChooseBoxImage.getWidth(),
                        heroChooseBoxImage.getHeight() / 2, 1, 1, 0);
            }
            screenGraphics.setClip(0, 0, 320, 320);
            screenGraphics.drawImage(heroCloudImage, 160 - (heroCloudImage.getWidth() + 30),
                    320 - heroCloudImage.getHeight() * 5 + 10, 20);
            drawRegion(heroCloudImage, 0, 0, heroCloudImage.getWidth(), heroCloudImage.getHeight(), 2, 190,
                    320 - heroCloudImage.getHeight() * 5 + 10, 20);
            drawPortrait(0, 160 - (heroCloudImage.getWidth() + 30) + 30, 320 - (heroCloudImage.getHeight() << 2) - 10);
            drawPortrait(1, 160 + heroCloudImage.getWidth(), 320 - (heroCloudImage.getHeight() << 2) - 10);
        }
        // 解锁确认对话框
        if (Store.enabled && waitingConfirm) {
            TrainingHintQueue.drawBackground(screenGraphics, 160, 160);
            drawBitmapList(fontBank[7], screenGraphics, 160, 153, 320, 15, 2, 16777215);
            if (isKeyPressed(1114624)) {
                waitingConfirm = false;
                initPayShop();
                changeScene(132);
                return;
            }
            if (isKeyPressed(131072)) {
                waitingConfirm = false;
            }
            return;
        }
        // Keys 260 and 1032 suppress all other input on this screen for that frame.
        if (!isKeyPressed(260) && !isKeyPressed(1032)) {
            if (isKeyPressed(65)) {
                cursorFrameIndex = 0;
                // cursorRow2 0 moves through the six characters and wraps between 0 and 5.
                // cursorRow2 3 moves between the two modal buttons. When selectMode is 0,
                // modalResult is pinned at 0.
                if (cursorRow2 == 0) {
                    sequenceRow = 0;
                    if (--currentLevel < 0) {
                        currentLevel = 5;
                        return;
                    }
                } else if (cursorRow2 == 3) {
                    if (keyHold == 0) {
                        modalResult = 0;
                        return;
                    }
                    modalResult--;
                    if (modalResult < 0) {
                        modalResult = 1;
                        return;
                    }
                }
            } else if (isKeyPressed(4098)) {
                cursorFrameIndex = 0;
                if (cursorRow2 == 0) {
                    sequenceRow = 0;
                    if (++currentLevel > 5) {
                        currentLevel = 0;
                        return;
                    }
                } else if (cursorRow2 == 3) {
                    if (keyHold == 0) {
                        modalResult = 0;
                        return;
                    }
                    modalResult++;
                    if (modalResult > 1) {
                        modalResult = 0;
                        return;
                    }
                }
            } else {
                if (isKeyPressed(131072)) {
                    // Cancelling after a confirm does not leave the screen. It rebuilds the
                    // six-entry pool, which restores the entry removed at confirm, and resets the
                    // slide and roll state.
                    if (heroConfirmed) {
                        optionList = null;
                        initOptions();
                        partnerRolling = false;
                        resetCharacterSelect();
                        return;
                    }
                    if (keyHold == 2) {
                        playMusic(1, -1);
                        changeScene(67);
                    } else if (keyHold == 3) {
                        changeScene(124);
                    }
                    if (tutorialHeroSelect) {
                        tutorialHeroSelect = false;
                        playMusic(1, -1);
                        changeScene(67);
                    }
                    resetSelection();
                    resetCharacterSelect();
                    return;
                }
                if (isKeyPressed(1114624)) {
                    if (gameData.isLocked(currentLevel)) {
                        if (Store.enabled) {
                            waitingConfirm = true;
                            return;
                        }
                        hudPanel.addTextMessage(3, (byte) 2);
                        return;
                    }
                    // The first confirm only starts the roll. While the roll is running, isModal
                    // is false, so further confirms do nothing until the modal buttons appear.
                    if (!heroConfirmed) {
                        cursorRow2 = 3;
                        // Removing the player's own character from the pool before the roll starts
                        // means the random partner can never equal currentLevel. The roll then
                        // runs from the partnerRolling branch at the top of this method.
                        removeOption(currentLevel);
                        heroConfirmed = true;
                        partnerRolling = true;
                        cursorFrameIndex = 0;
                        return;
                    }
                    if (cursorRow2 == 3 && isModal) {
                        if (modalResult == 0) {
                            // Setting cursorRow2 to -1 makes later up and down keys match neither
                            // branch above.
                            cursorRow2 = -1;
                            releaseAllMenuImages();
                            beeX = 0;
                            changeScene(9);
                            return;
                        }
                        fromPauseMenu = false;
                        hubTab = 2;
                        changeScene(71);
                    }
                }
            }
        }
    }

    private void drawEquipMenu(final Graphics g)
    {

        clearScreen();

        g.setColor(16777215);

        g.drawString("\u88c5\u5907\u6280\u80fd\u754c\u9762", 160, 0, 0);


        // 显示装备选项
        final String[] items=new String[]{

                new StringBuffer("1\u88c5\u5907*=").append(gameData.getEquipName(currentLevel, 0)).toString(),
                new StringBuffer("2\u88c5\u59070=").append(gameData.getEquipName(currentLevel, 1)).toString(),
                new StringBuffer("3\u88c5\u5907#=").append(gameData.getEquipName(currentLevel, 2)).toString(),
                new StringBuffer("4\u88c5\u59077=").append(gameData.getSkillName(currentLevel, 0)).toString(),
                new StringBuffer("5\u88c5\u59079=").append(gameData.getSkillName(currentLevel, 1)).toString(),
                "6\u6e05\u7a7a\u5f53\u524d\u4eba\u7269\u88c5\u5907"
        };

        for(byte i=0;i<items.length;i++)
        {

            // Rows sit 18 pixels apart below the title, so the sixth row is at y 108.
            g.drawString(items[i], 0, 18 + i * 18, 0);
        }

        // 按键处理
        if(isKeyPressed(32))
        {
            // Each key toggles one slot of the current character with its own flag value. Key 1024
            // clears all of that character's equipment.
            gameData.toggleEquip(currentLevel, 2, 16384);

        } else if(isKeyPressed(64))
        {
            gameData.toggleEquip(currentLevel, 0, 16);
        } else if(isKeyPressed(128))
        {
            gameData.toggleEquip(currentLevel, 1, 32768);

        } else if(isKeyPressed(256))
        {
            gameData.toggleSkill(currentLevel, 1, 2048);

        } else if(isKeyPressed(512))
        {
            gameData.toggleSkill(currentLevel, 0, 8192);
        } else if(isKeyPressed(1024))
        {
            gameData.clearEquipment(currentLevel);
        } else if(isKeyPressed(131072))
        {
            changeScene(71);
        }


    }

    private void drawScrollPanel(final Graphics g,final int messageIndex,final boolean canSkip)
    {
        // 说明页
        clearScreen();
        final int panelW=ImageBank.getWidth(2);

        final int panelH=ImageBank.getHeight(2);
        // 绘制滚动边框
        g.setClip(0,55,320,panelH+230-55);

        // The text starts at the bottom of the panel and rises 2 pixels per frame. The returned y
        // is compared with 55, the top of the clip, to detect the end of the scroll.
        final int creditY=drawBitmapList(fontBank[messageIndex], g, 160, panelH + 230 - scrollCol, 210, 20, 2, 15777904);

        // 绘制左边框
        ImageBank.draw(2, g, 0,55,0);

        ImageBank.drawRegion(2,0,0,panelW,panelH,3,0,230,0);

        // 绘制右边框

        ImageBank.draw(2, g, panelW + 0,55,0);

        ImageBank.drawRegion(2,0,0,panelW,panelH,3,panelW + 0,230,0);

        g.setClip(0,0,320,320);


        // 绘制滚动图片

        screenGraphics.drawImage(cornerImage,320 - cornerImage.getWidth(),320-cornerImage.getHeight(),Graphics.TOP|Graphics.LEFT);
        scrollCol+=2;
        // 检查是否滚动结束
        if(creditY < 55)
        {

           scrollCol= 0;
            if(!canSkip)
            {

                changeScene(9);
            } else
            {

                // Stage 0 is raised to 1 and saved only the first time through. exitPending is set
                // only in that case.
                if(GameData.stage == 0)
                {
                   // 进度为0时设为1并保存
                   exitPending = true;

                   GameData.stage =1;
                   GameData.substage = 1;

                   gameData.saveProgress();
                }

                exitToMenu();

            }
        }

        // While key 512 is hit, the skip key is ignored.
        if(!isKeyPressed(512))
        {

            if(isKeyPressed(131072))
            {
               scrollCol = 0;
                if(!canSkip)
                {

                    changeScene(9);
                } else
                {

                    if(GameData.stage== 0)
                    {
                        // 进度为0时设为1并保存
                        exitPending = true;

                        GameData.stage =1;
                        GameData.substage = 1;

                        gameData.saveProgress();
                    }

                    exitToMenu();

                }

            }
        }

    }


    private void drawChoicePanel()
    {
        // 绘制二选一面板
        clearScreen();
        drawBackground();


        // The backdrop and both buttons shift left together by slideX.
        setPosition(menuBackdrop,160-slideX,160);
        drawMenuSprite(2);

        for(int i=0;i<2;i++)
        {

            drawFrame(startGameBackImage,(320 -  startGameBackImage.getWidth()) / 2 - slideX,230 + i*((startGameBackImage.getHeight()/2)+15) -91,startGameBackImage.getWidth(),startGameBackImage.getHeight()/2,0,1,0);

            drawFrame(dramStartImage,(320 - dramStartImage.getWidth() / 2) / 2 - slideX,233 + i*((dramStartImage.getHeight()/2)+22) -91,dramStartImage.getWidth()/2,dramStartImage.getHeight()/2,i,1,0);

        }

        drawFrame(startGameBackImage,(320 - startGameBackImage.getWidth()) / 2 - slideX,230 + optionIndex*((startGameBackImage.getHeight()/2)+15)-91,startGameBackImage.getWidth(),startGameBackImage.getHeight()/2,1,1,0);


        drawCursor((320 - startGameBackImage.getWidth()) / 2 - 3 - slideX,230 + optionIndex*((startGameBackImage.getHeight()/2)+15)-3-91);


        drawFrame(dramStartImage,(320 - dramStartImage.getWidth() / 2) / 2 - slideX,233 + optionIndex*((dramStartImage.getHeight()/2)+22)-91,dramStartImage.getWidth()/2,dramStartImage.getHeight()/2,optionIndex,1,1);


        // 绘制算符闪烁
        advanceCursorFrame();


        // 绘制操作方式
        drawBottomBar(0);
        advanceSlide();

        // The key handlers below only record choiceIndex and call prepareOption. The chosen action
        // runs here, when slideDone and slideLeaving are both set.
        if(slideDone&&slideLeaving)
        {

            startSlide(0);



            switch(choiceIndex)
            {

                case 0:


                    changeScene(67);

                    break;
                case 1:
                    // choiceData is read in pairs, so 8 bytes give 4 entries. choiceChecked starts
                    // all false.
                    choiceCount=choiceData.length>>1;

                    choiceChecked=new boolean[choiceCount];

                    choiceCursor=0;

                    // optionIndex 0 resets cursorPos to 0 and saves. Otherwise cursorPos picks the
                    // pair: 0 gives enemy 2, 1 gives enemy 5, and 2 gives enemy 3. Any other
                    // cursorPos keeps the current currentLevel and enemyId.
                    if(optionIndex==0)
                    {

                        cursorPos=0;
                        gameData.saveProgress();

                        changeScene(72);
                    }
                    else if(cursorPos==0)
                    {
                        gameData.saveProgress();
                        currentLevel = 0;
                        enemyId=2;

                        changeScene(72);

                    }
                    else
                    {

                        if(cursorPos==1)
                        {

                            currentLevel=0;

                            enemyId=5;

                        } else if(cursorPos==2)
                        {

                            currentLevel=0;

                            enemyId=3;
                        }

                        changeScene(9);

                    }

                    releaseAllMenuImages();
                    setFlag(4);



                    break;
                default:
                    break;

            }

            // After any handled choice, the highlight returns to the first button.
            optionIndex=0;
        }

        // Keys count only once the panel has slid in, so the confirmed choice cannot change.
        if(!slideDone)
            return;

        if(isKeyPressed(65))
        {

            // optionIndex wraps between 0 and 1 in both directions.
            optionIndex--;

            if(optionIndex<0)

                optionIndex=1;
        } else if(isKeyPressed(4098))
        {

            optionIndex++;

            if(optionIndex>1)

                optionIndex = 0;
        } else if(isKeyPressed(131072))
        {
            slideTableSet=1;
            beginSlideOut();

            //选项编号

            choiceIndex=0;
        } else if(isKeyPressed(1114624))
        {

            slideTableSet = 0;
            beginSlideOut();
           choiceIndex=1;
        }


    }




 private void drawStartMenu(Graphics g) {
     clearScreen();
     drawBackground();
     setPosition(menuBackdrop, 160, 160);
     drawMenuSprite(0);
     for (int i = 0; i < 3; i++) {
         // Centres the image: a width of 200 gives x = 60. Row i sits at 125 + i*(height/2 + 15).
         int imgX = (320 - chooseBoxImage.getWidth()) / 2;
         int y = 125 + i * (chooseBoxImage.getHeight() / 2 + 15);
         drawFrame(chooseBoxImage, imgX, y, chooseBoxImage.getWidth(), chooseBoxImage.getHeight() / 2, 0, 1, 0);
         // selectButton is two columns wide, so half its width is centred. A width of 120 gives x
         // = (320 - 60)/2 = 130.
         int imgX2 = (320 - selectButton.getWidth() / 2) / 2;
         int y2 = 125 + i * (selectButton.getHeight() / 3 + 18);
         drawFrame(selectButton, imgX2, y2, selectButton.getWidth() / 2, selectButton.getHeight() / 3, i, 1, 1);
     }
     drawTitleBox((320 - titleImage.getWidth()) / 2, 75, 0, slideX);

     //画选择位置的图
     int imgX = (320 - chooseBoxImage.getWidth()) / 2;
     int y = 125 + menuCursor * (chooseBoxImage.getHeight() / 2 + 15);
     // This redraws the row at menuCursor on top of the loop's frame. It differs from the loop
     // call only in the sixth argument (1 instead of 0).
     drawFrame(chooseBoxImage, imgX, y, chooseBoxImage.getWidth(), chooseBoxImage.getHeight() / 2, 1, 1, 0);
     int imgX2 = (320 - selectButton.getWidth() / 2) / 2;
     int y2 = 125 + menuCursor * (selectButton.getHeight() / 3 + 18);
     drawFrame(selectButton, imgX2, y2, selectButton.getWidth() / 2, selectButton.getHeight() / 3, menuCursor, 1, 1);
     drawBottomBar(0);
     screenGraphics.setColor(16777215);
     String[] tutorialTexts = {"1界面操作教学", "2游戏操作教学", "3试玩对战教学"};
     for (byte b = 0; b < tutorialTexts.length; b++) {
         g.drawString(tutorialTexts[b], 0, 18 + b * 18, 0);
     }
     // This is one else-if chain, so at most one of these masks acts per frame. The chain does not
     // return, though, so masks 65 and 4098 are tested again below for cursorRow2. One press
     // therefore moves both menuCursor and cursorRow2.
     if (isKeyPressed(65)) {
         menuCursor--;
         if (menuCursor < 0) {
             menuCursor = 0;
         }
     } else if (isKeyPressed(4098)) {
         menuCursor++;
         // menuCursor is clamped to 0..2 and does not wrap, matching the three entries.
         if (menuCursor >= 2) {
             menuCursor = 2;
         }
     } else if (isKeyPressed(65536)) {
         // Every entry calls resetAll and then plays 110, 111 or 112. Only entry 0 restarts
         // keyTutorial.
         if (menuCursor == 0) {
             releaseAllMenuImages();
             keyTutorial.restart();
             changeScene(110);
         } else {
             if (menuCursor == 1) {
                 releaseAllMenuImages();
                 changeScene(111);
             } else {
                 if (menuCursor == 2) {
                     releaseAllMenuImages();
                     changeScene(112);
                 }
             }
         }
     } else if (isKeyPressed(131072)) {
         changeScene(67);
     }
     String[] strArr = {new StringBuffer().append("主角ID=").append(currentLevel).toString(),
             new StringBuffer().append("敌人ID=").append(enemyId).toString(),
             new StringBuffer().append("AI难度=").append(Sprite.difficulty).toString()};
     // The debug rows are drawn at y = 0, 18 and 36. The row equal to cursorRow2 is drawn in red.
     for (int row = 0; row < strArr.length; row++) {
         if (row == cursorRow2) {
             screenGraphics.setColor(16711680);
         } else {
             screenGraphics.setColor(16777215);
         }
         screenGraphics.drawString(strArr[row], 0, 0 + row * 18, 0);
     }
     // Mask 260 lowers the value on the selected debug row and then returns, which skips every
     // later key check this frame. Going down takes 2 off currentLevel and enemyId, but going up
     // (1032) adds only 1. For example, 5 becomes 3 after one press down.
     if (isKeyPressed(260)) {
         if (cursorRow2 == 0) {
             // 左键一次减2
             currentLevel--;
             currentLevel--;
             if (currentLevel < 0) {
                 currentLevel = 0;
                 return;
             }
             return;
         }
         // Row 1 is enemyId and row 2 is Sprite.difficulty. Any other cursorRow2 value does
         // nothing.
         if (cursorRow2 != 1) {
             if (cursorRow2 != 2) {
                 return;
             }
             Sprite.difficulty--;
             if (Sprite.difficulty < 0) {
                 Sprite.difficulty = 0;
                 return;
             }
             return;
         }
         enemyId--;
         enemyId--;
         if (enemyId < 0) {
             enemyId = 0;
             return;
         }
         return;
     }
     // The upper bounds are 5 for currentLevel and enemyId, and 2 for difficulty. Every lower
     // bound is 0.
     if (isKeyPressed(1032)) {
         if (cursorRow2 == 0) {
             currentLevel++;
             if (currentLevel > 5) {
                 currentLevel = 5;
                 return;
             }
             return;
         }
         if (cursorRow2 != 1) {
             if (cursorRow2 != 2) {
                 return;
             }
             Sprite.difficulty++;
             if (Sprite.difficulty > 2) {
                 Sprite.difficulty = 2;
                 return;
             }
             return;
         }
         enemyId++;
         if (enemyId > 5) {
             enemyId = 5;
             return;
         }
         return;
     }
     if (isKeyPressed(65)) {
         cursorRow2--;
         if (cursorRow2 < 0) {
             cursorRow2 = 0;
             return;
         }
         return;
     }
     if (isKeyPressed(4098)) {
         cursorRow2++;
         // Clamps to the last row index, which is 2 for three rows.
         if (cursorRow2 > strArr.length - 1) {
             cursorRow2 = strArr.length - 1;
             return;
         }
         return;
     }
     // Returning here means that when 131072 and 1049088 are both down, the 1049088 branch is
     // never reached.
     if (isKeyPressed(131072)) {
         return;
     }
     // After the entry's own sound, 111 is played in every case. Entry 1 therefore plays 111
     // twice.
     if (isKeyPressed(1049088)) {
         if (menuCursor == 0) {
             releaseAllMenuImages();
             keyTutorial.restart();
             changeScene(110);
         } else if (menuCursor == 1) {
             releaseAllMenuImages();
             changeScene(111);
         } else if (menuCursor == 2) {
             releaseAllMenuImages();
             changeScene(112);
         }
         changeScene(111);
     }
 }

 private static void clearScreen() {
     screenGraphics.setColor(0);
     screenGraphics.fillRect(0, 0, 320, 320);
 }

 private void drawBottomBar(int mode) {
     // The clip is reset first so that the bar is not cut by a list clip the caller may have left
     // set.
     screenGraphics.setClip(0, 0, 320, 320);
     switch (mode) {
         case 0:
             // The bottomBar sheet holds five rows of equal height. Each row is drawn
             // bottom-aligned at y = 320 - height/5.
             drawFrame(bottomBar, 0, 320 - (bottomBar.getHeight() / 5), bottomBar.getWidth(), bottomBar.getHeight() / 5, 0, 1, 0);
         // Case 0 has no break and runs on into this case. Mode 0 draws the left frame 0 and the
         // right-aligned frame 1, mode 2 draws only the right one, mode 1 draws only the left one,
         // and any other mode draws nothing.
         case 2:
             drawFrame(bottomBar, 320 - bottomBar.getWidth(), 320 - (bottomBar.getHeight() / 5), bottomBar.getWidth(), bottomBar.getHeight() / 5, 1, 1, 0);
             return;
         case 1:
             drawFrame(bottomBar, 0, 320 - (bottomBar.getHeight() / 5), bottomBar.getWidth(), bottomBar.getHeight() / 5, 0, 1, 0);
         default:
             return;
     }
 }

 /**
  * The up arrow shows while the list is scrolled (listScrollY > 0). The down arrow shows while the
  * content ends below the clip bottom. Callers draw the arrows before the list, so contentBottom
  * here is the value from the previous frame.
  */
 private void drawScrollArrows(int offset) {
     if (listScrollY != 0) {
         drawRegion(arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), 4, ((320 - arrowImage.getWidth()) / 2) - offset, 108 - arrowBob, 20);
     }
     if (contentBottom > clipY + clipH) {
         drawRegion(arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), 7, ((320 - arrowImage.getWidth()) / 2) - offset, 247 + arrowBob, 20);
     }
     // arrowBob cycles 0,1,2,3,0. This moves the two arrows up to 3 px in opposite directions.
     if (arrowBob < 4) {
         arrowBob++;
         if (arrowBob >= 4) {
             arrowBob = 0;
         }
     }
 }

 /**
  * Two-entry menu. Unlike the start menu, selectX wraps 0<->1. Entry 0 sets musicMode 5, and entry
  * 1 sets it to 0 and stops music.
  */
 private void drawSettingsScreen() {

     clearScreen();
     drawBackground();
     setPosition(menuBackdrop, 160 - slideX, 160);
     drawMenuSprite(2);
     for (int i = 0; i < 2; i++) {
         drawFrame(chooseBoxImage, ((320 - chooseBoxImage.getWidth()) / 2) - slideX, 160 + (i * ((chooseBoxImage.getHeight() / 2) + 15)), chooseBoxImage.getWidth(), chooseBoxImage
                 .getHeight() / 2, 0, 1, 0);
         drawFrame(markerImage, ((320 - (markerImage.getWidth() / 2)) / 2) - slideX, 160 + (i * ((markerImage.getHeight() / 4) + 18)), markerImage.getWidth() / 2, markerImage.getHeight() / 4, i, 1, 0);
     }
     drawTitleBox((320 - titleImage.getWidth()) / 2, 110, 1, slideX);
     drawFrame(chooseBoxImage, ((320 - chooseBoxImage.getWidth()) / 2) - slideX, 160 + (selectX * ((chooseBoxImage.getHeight() / 2) + 15)), chooseBoxImage.getWidth(), chooseBoxImage.getHeight() / 2, 1, 1, 0);
     // The selection marker is drawn 5 px up and left of the highlighted button.
     drawCursor(((320 - chooseBoxImage.getWidth()) / 2) - 5 - slideX, 160 + (selectX * ((chooseBoxImage.getHeight() / 2) + 15)) - 5);
     drawFrame(markerImage, ((320 - (markerImage.getWidth() / 2)) / 2) - slideX, 160 + (selectX * ((markerImage.getHeight() / 4) + 18)), markerImage.getWidth() / 2, markerImage.getHeight() / 4, selectX, 1, 1);
     advanceCursorFrame();
     drawBottomBar(tabIndex);
     advanceSlide();

     // The screen is drawn every frame, but input is read only once slideDone is set.
     if (!slideDone) {
         return;
     }
     // A pending slideLeaving is consumed here. With fromPauseMenu set, initScene runs, fromPauseMenu is
     // cleared and choiceIndex becomes -1. Key handling below then runs with the new fromPauseMenu.
     if (slideDone && slideLeaving) {
         if (fromPauseMenu) {
             createMenuSprite();
             fromPauseMenu = false;
             changeScene(11);
             choiceIndex = -1;
         } else {
             startSlide(0);
             changeScene(7);
         }
     }

     if (fromPauseMenu) {
         if (isKeyPressed(65)) {
             cursorFrameIndex = 0;
             selectX--;
             if (selectX < 0) {
                 selectX = 1;
             }
             if (selectX == 0) {
                 musicMode = 5;
                 return;
             } else {
                 musicMode = 0;
                 stopMusic();
                 return;
             }
         }
         if (isKeyPressed(4098)) {
             cursorFrameIndex = 0;
             selectX++;
             if (selectX > 1) {
                 selectX = 0;
             }
             if (selectX == 0) {
                 musicMode = 5;
                 return;
             } else {
                 musicMode = 0;
                 stopMusic();
                 return;
             }
         }
         if (isKeyPressed(131072)) {
             if (selectX == 0) {
                 musicMode = 5;
             } else {
                 musicMode = 0;
                 stopMusic();
             }
             slideTableSet = 1;
             beginSlideOut();
         }
         return;
     }
     // Unlike the fromPauseMenu branch, choosing entry 0 here also starts playMusic on
     // getSelectedRow().
     if (isKeyPressed(65)) {
         cursorFrameIndex = 0;
         selectX--;
         if (selectX < 0) {
             selectX = 1;
         }
         if (selectX == 0) {
             musicMode = 5;
             playMusic(sceneMusicTrack(), -1);
             return;
         } else {
             musicMode = 0;
             stopMusic();
             return;
         }
     }
     if (isKeyPressed(4098)) {
         cursorFrameIndex = 0;
         selectX++;
         if (selectX > 1) {
             selectX = 0;
         }
         if (selectX == 0) {
             musicMode = 5;
             playMusic(sceneMusicTrack(), -1);
             return;
         } else {
             musicMode = 0;
             stopMusic();
             return;
         }
     }
     if (isKeyPressed(131072)) {
         if (selectX == 0) {
             musicMode = 5;
             playMusic(sceneMusicTrack(), -1);
         } else {
             musicMode = 0;
             stopMusic();
         }
         slideTableSet = 1;
         beginSlideOut();
     }
 }

 // 只用到x，其余位置和尺寸为固定值
 private static void drawRoundFrame(int x, int y, int w, int h, int borderColor, Graphics g) {
     g.setColor(5578513);
     g.drawRoundRect(x - 1, 119, 139, 121, 10, 10);
     g.drawRoundRect(x - 2, 118, 141, 123, 10, 10);
 }
 /**
  * Only panelState -1 draws the list and reads keys. For 0 and 1 only the background is drawn.
  * listScrollY is the scroll offset in pixels, moved in steps of textLineHeight.
  */
 private void drawHelpScreen() {
     clearScreen();
     drawBackground();
     setPosition(menuBackdrop, 160 - slideX, 160);
     drawMenuSprite(0);
     switch (panelState) {
         case -1:
             drawTitleBox((320 - titleImage.getWidth()) / 2, 75, 2, slideX);
             drawTiledImage(tipBackImage, 84, 115, 150, slideX);
             drawRoundFrame(50 - slideX + 40, 120, 138, 120, 5578513, screenGraphics);
             drawScrollArrows(slideX);
             // The clip is shifted 40 px right and widened by 60 past clipW. It must be reset
             // before the bottom bar is drawn.
             screenGraphics.setClip(clipX - slideX + 40, clipY, clipW + 20 + 40, clipH);
             int gridX = clipX - slideX + 40;
             int gridY = clipY - listScrollY;
             // This draws entries spriteFrames[75..118], so spriteFrames needs at least 119
             // entries.
             for (int row = 0; row < 44; row++) {
                 int color = 0;
                 // 这些行用高亮色绘制
                 if ((row == 1)
                         | (row == 23)
                         | (row == 26)
                         | (row == 29)
                         | (row == 32)
                         | (row == 35)
                         | (row == 38)
                         | (row == 41)
                         ) {
                     color = 4063348;
                 }

                 // drawBitmapList returns the next y. Adding textLineHeight leaves one gap between
                 // entries.
                 gridY = drawBitmapList(spriteFrames[row + 75], screenGraphics, gridX, gridY, clipW + 20, textLineHeight, 0, color) + textLineHeight;
             }
             // gridY already has the scroll subtracted, so this is the on-screen bottom. The down
             // scroll compares it with clipY + clipH.
             contentBottom = gridY;
             screenGraphics.setClip(0, 0, 320, 320);
             drawBottomBar(tabIndex);
             break;
         case 0:
         case 1:
     }
     advanceSlide();

     if (!slideDone) {
         return;
     }
     if (slideDone && slideLeaving) {
         if (fromPauseMenu) {
             contentBottom = 0;
             createMenuSprite();
             fromPauseMenu = false;
             changeScene(11);
             choiceIndex = -1;
         } else {
             startSlide(0);
             changeScene(7);
         }
     }
     if (fromPauseMenu) {
         switch (panelState) {
             case -1:
                 if (isKeyPressed(65)) {
                     listScrollY -= textLineHeight;
                     if (listScrollY < 0) {
                         listScrollY = 0;
                         return;
                     }
                     return;
                 }
                 if (isKeyPressed(4098)) {
                     if (contentBottom > clipY + clipH) {
                         listScrollY += textLineHeight;
                         return;
                     }
                     return;
                 }
                 // Leaving resets the scroll to 0, so the list reopens at the top.
                 if (isKeyPressed(131072)) {
                     slideTableSet = 1;
                     cursorFrameIndex = 0;
                     beginSlideOut();
                     listScrollY = 0;
                     return;
                 }
                 return;
             case 0:
                 return;

             case 1:
                 return;
         }
     }
     switch (panelState) {
         case -1:
             if (isKeyPressed(65)) {
                 cursorFrameIndex = 0;
                 listScrollY -= textLineHeight;
                 if (listScrollY < 0) {
                     listScrollY = 0;
                     return;
                 }
                 return;
             }
             if (isKeyPressed(4098)) {
                 cursorFrameIndex = 0;
                 if (contentBottom > clipY + clipH) {
                     listScrollY += textLineHeight;
                     return;
                 }
                 return;
             }
             if (isKeyPressed(131072)) {
                 slideTableSet = 1;
                 beginSlideOut();
                 listScrollY = 0;
                 return;
             }
             return;
         case 0:
             return;

         case 1:
             return;
     }
 }

 /**
  * This draws entries spriteFrames[19..48]. Entries 23 and 30 are drawn glyph by glyph, and the
  * rest through drawBitmapList at width 180.
  */
 private void drawAboutScreen() {
     clearScreen();
     drawBackground();
     setPosition(menuBackdrop, 160 - slideX, 160);
     drawMenuSprite(0);
     switch (heroListState) {
         case -1:
             drawTitleBox((320 - titleImage.getWidth()) / 2, 75, 3, slideX);
             drawTiledImage(tipBackImage, 84, 115, 150, slideX);
             drawRoundFrame(50 - slideX + 40, 120, 138, 120, 5578513, screenGraphics);
             drawScrollArrows(slideX);
             screenGraphics.setClip(clipX - slideX - 5, clipY, clipW + 20 + 5 + 40, clipH);
             int gridX = 160 - slideX;
             int textY = clipY - listScrollY;
             for (int row = 0; row < 30; row++) {
                 // row 4 and row 11 give entries 23 and 30.
                 if (row + 19 == 30 || row + 19 == 23) {
                     // 逐字绘制：每行30个字，字宽6像素，末行居中
                     byte[][] bitmapList = spriteFrames[row + 19];
                     Graphics g = screenGraphics;
                     int rowH = textLineHeight;
                     int y = textY;
                     // A full line of 30 glyphs is 180 px wide, from gridX-90 to gridX+90. For
                     // example, 70 glyphs give 2 full lines plus 10 glyphs centred from gridX-30.
                     int manyRuns = bitmapList.length / 30;
                     int lastRun = bitmapList.length % 30;
                     int p = 0;
                     int lineStart = gridX - 90;
                     int leftEdge = 0;
                     for (int run = 0; run < manyRuns; run++) {
                         leftEdge = lineStart;
                         for (int i = 0; i < 30; i++) {
                             drawGlyph(bitmapList[i + p * 30], g, leftEdge, y, 0);
                             leftEdge += 6;
                         }
                         y += rowH;
                         p++;
                     }
                     if (lastRun != 0) {
                         leftEdge = gridX - (lastRun * 6 >> 1);
                         for (int i = bitmapList.length - lastRun; i < bitmapList.length; i++) {
                             drawGlyph(bitmapList[i], g, leftEdge, y, 0);
                             leftEdge += 6;
                         }
                     }
                     // This is the x just past the last glyph. When the length is a multiple of
                     // 30, it is gridX+90.
                     textEndX = leftEdge;
                     textY = y;
                     textY += textLineHeight;
                 } else {
                     textY = drawBitmapList(spriteFrames[row + 19], screenGraphics, gridX, textY, 180, textLineHeight, 2, 0);
                     textY += textLineHeight;
                 }
             }
             contentBottom = textY;
             screenGraphics.setClip(0, 0, 320, 320);
             drawBottomBar(tabIndex);
         default:
     }
     advanceSlide();

     if (!slideDone) {
         return;
     }
     // Unlike the other screens, there is no fromPauseMenu check: a choice always goes straight to
     // the main menu (7).
     if (slideDone && slideLeaving) {
         contentBottom = 0;
         startSlide(0);
         changeScene(7);
     }
     switch (heroListState) {
         case -1:
             if (isKeyPressed(65)) {
                 listScrollY -= textLineHeight;
                 if (listScrollY < 0) {
                     listScrollY = 0;
                     return;
                 }
                 return;
             }
             if (isKeyPressed(4098)) {
                 if (contentBottom > clipY + clipH) {
                     listScrollY += textLineHeight;
                     return;
                 }
                 return;
             }
             if (isKeyPressed(131072)) {
                 listScrollY = 0;
                 slideTableSet = 1;
                 beginSlideOut();
                 return;
             }
             return;
         case 0:
             return;

         case 1:
             return;
     }
 }
 /**
  * An IOException stops the remaining loads, in order, yet imagesLoaded is still set to true.
  */
 private void loadImages() {
     try {
         touchPadImage = Image.createImage("/touchpad.img");
         touchPadWidth = touchPadImage.getWidth();
         // The touchpad sheet holds two rows, and touchPadRowHeight is one row.
         touchPadRowHeight = touchPadImage.getHeight() / 2;
         // arrowImage, buySellImage and heroStatusBack are loaded only when still null. The rest are
         // reloaded on every call.
         if (arrowImage == null) {
             arrowImage = Image.createImage("/arrow.img");
         }
         if (buySellImage == null) {
             buySellImage = Image.createImage("/isbuyorsale.img");
         }
         boxDown = loadImage("/boxdown.img");
         flashOverlay = loadImage("/shopdownmin.img");
         largeTitleImage = loadImage("/largeTitleChoose.img");
         badgeAlt = loadImage("/large2Title.img");
         selectorImage = loadImage("/chooseBox2.img");
         infoImage = loadImage("/itmesBox.img");
         moneyBackImage = loadImage("/MoneyBack.img");
         moneyIconImage = loadImage("/MoneyICON.img");
         itemTipBackImage = loadImage("/itmesTipBack.img");
         shopBackImage = loadImage("/shopBack.img");
         digitsImage = loadImage("/Num01.img");
         heroItemsBack = loadImage("/heroItemsBack.img");
         bagImage = loadImage("/heroItemsChooseBox.img");
         if (heroStatusBack == null) {
             heroStatusBack = loadImage("/heroStatusBack.img");
         }
     } catch (IOException e) {
         e.printStackTrace();
     }
     imagesLoaded = true;
 }
 private void drawTabs(int offset) {
     if (imagesLoaded) {
         // The tabs sit 50 px apart, at x = 95, 145 and 195 before the offset. The last drawFrame
         // argument is 0 for the selected tab and 1 for the others.
         for (int tab = 0; tab < 3; tab++) {
             if (tab == hubTab) {
                 screenGraphics.setColor(16711680);
                 drawFrame(badgeAlt, 95 + tab * 50 - offset, 72, badgeAlt.getWidth() / 2, badgeAlt.getHeight() / 3, tab, 1, 0);
             } else {
                 screenGraphics.setColor(65280);
                 drawFrame(badgeAlt, 95 + tab * 50 - offset, 72, badgeAlt.getWidth() / 2, badgeAlt.getHeight() / 3, tab, 1, 1);
             }
         }
         // The slots animate only while none of the three sub-modes is open.
         if (!(shopTabOpen | bagTabOpen | statusTabOpen)) {
             drawTabArrows(0, slideX);
         }
     }
 }
 private void updateTabMenu() {
     clearScreen();
     drawTabs(slideX);
     // soundIds is indexed by hubTab when a tab is opened.
     int[] soundIds = new int[]{102, 103, 105};
     switch (hubTab) {
         case 0:
             drawShopScreen();
             break;
         case 1:
             flashing = false;
             drawInventoryScreen();
             break;
         case 2:
             flashing = false;
             updateShop();
             break;
     }

     advanceSlide();

     if (!slideDone) {
         return;
     }
     if (slideDone && slideLeaving) {
         startSlide(0);
         clearImages();
         changeScene(11);
         choiceIndex = -1;
     }
     // hubTab is clamped to 0..statusTabNames.length-1 and does not wrap. Landing on tab 1 by
     // either key calls gameData.filterForBag(0).
     if (isKeyPressed(260)) {
         hubTab--;
         if (hubTab < 0) {
             hubTab = 0;
             return;
         } else {
             if (hubTab == 1) {
                 gameData.filterForBag((byte) 0);
                 return;
             }
             return;
         }
     }
     if (isKeyPressed(1032)) {
         hubTab++;
         if (hubTab > statusTabNames.length - 1) {
             hubTab = statusTabNames.length - 1;
             return;
         } else {
             if (hubTab == 1) {
                 gameData.filterForBag((byte) 0);
                 return;
             }
             return;
         }
     }
     // Mask 1118722 opens the current tab's sub-mode. Tab 0 starts descScrollX at 300 with the
     // cursor at (50,100), and tab 1 puts the cursor at (44,110) and sets lastChoice to 1.
     if(isKeyPressed(1118722)) {
         switch (hubTab) {
             case 0:
                 changeScene(soundIds[0]);
                 statusTabOpen = true;
                 buyEnabled = true;
                 browsing = true;
                 flashing = true;
                 setCursorPosition(50, 100);
                 descScrollX = 300;
                 cooldownA = 0;
                 cooldownB = 0;
                 cursorSub = 0;
                 cursorDir = 0;
                 break;

             case 1:
                 changeScene(soundIds[1]);
                 bagTabOpen = true;

                 doneA = true;
                 menuIndex = 0;
                 doneB = true;
                 setCursorPosition(44, 110);
                 gameData.filterForBag((byte) 0);
                 cursorSub = (cursorDir = 0);
                 lastChoice = 1;
                 break;
             case 2:
                 changeScene(soundIds[2]);
                 shopTabOpen = true;
                 buySellArrowShown = true;
                 menuIndex = 0;
                 break;
         }
         return;
     }
    // With fromPauseMenu set, the screen is left through prepareOption. Otherwise it returns to tab 0
    // and plays 107.
    if (isKeyPressed(131072)) {
    if (fromPauseMenu) {
        slideTableSet = 1;
        beginSlideOut();
        return;
    }
    hubTab = 0;
    changeScene(107);
    return;
}
 }
 private void setCursorPosition(int x, int y) {
     gridCursorX = x;
     gridCursorY = y;
 }
 private void setAnchor(int x, int y) {
     anchorX = x;
     anchorY = y;
 }


    private int tickCount;
    private int menuOffset;

    // 兑换商店：绘制与按键处理
    private void updatePayShop() {
        int money = gameData.getGold();
        clearScreen();
        drawBackground();
        setPosition(menuBackdrop, 160 - slideX, 160);
        drawMenuSprite(0);
        int titleX = (320 - largeTitleImage.getWidth()) / 2;
        drawHeaderFrame(titleX - slideX, 45, 1);
        drawTiledImage(boxDown, 85, 70, 150, slideX);
        if (imagesLoaded) {
            for (int i = 0; i < 3; i++) {
                if (i == 1) {
                    screenGraphics.setColor(16711680);
                    drawFrame(badgeAlt, 105 - slideX + 40, 72, badgeAlt.getWidth() / 2,
                            badgeAlt.getHeight() / 3, 1, 1, 0);
                }
            }
        }
        drawTiledImage(flashOverlay, 82, 105, 155, slideX);
        setAnchor(44, 110);
        this.gridCols = 5;
        this.gridRows = 3;
        drawTileGrid(gridRows, gridCols, 30, 26, 0, 16711935, slideX);
        drawItemGrid(screenGraphics, anchorX, anchorY, gridRows, gridCols, 30, 26, 0);
        drawBottomBar(0);
        drawTiledImage(moneyBackImage, 90, 195, 140, slideX);
        screenGraphics.drawImage(moneyIconImage, 60 - slideX + 40, 199, 20);
        drawTiledImage(itemTipBackImage, 90, 223, 140, slideX);
        drawDigits(digitsImage, money, 80 - slideX + 40, 200, 1, 0, screenGraphics);
        if (buyEnabled) {
            // Grid cell under the cursor, plus five items per step of lastChoice. Cells are
            // cellWidth wide and infoImage.getHeight() tall, starting at (44, 110). For example,
            // the third column of the second row with lastChoice 1 gives 2 + 1 * 5 + 0 = 7.
            listIndex = (gridCursorX - 44) / cellWidth + (gridCursorY - 110) / infoImage.getHeight() * 5 + (lastChoice - 1) * 5;
            drawRegion(selectorImage, 0, (selectorImage.getHeight() >> 1) * selectorFrames[selectorFrameIndex],
                    selectorImage.getWidth(), selectorImage.getHeight() >> 1, 0, gridCursorX - slideX + 40, gridCursorY, 20);
            // selectorImage holds two frames stacked vertically. selectorFrames picks one per
            // drawn frame and wraps at its end.
            if (++selectorFrameIndex > selectorFrames.length - 1) {
                selectorFrameIndex = 0;
            }
        } else if (inSelection) {
            screenGraphics.setColor(11259375);
            setPosition(this.menuBackdrop, 160, 145);
            TrainingHintQueue.drawBackground(screenGraphics, 160, 140);
            // itemNames holds menus indexes as decimal strings, parsed again on every use.
            ActorState item = menus[Integer.parseInt((String) itemNames.elementAt(listIndex))];
            screenGraphics.drawImage(infoImage, 80, 127, 20);
            item.drawIcon(82, 129, slideX);
            drawBitmapList(spriteFrames[188], screenGraphics, infoImage.getWidth() + 5 + (cellWidth << 1) + 40, infoImage.getHeight() * 5 + 5,
                    40, textLineHeight, 0, 16777215);
            item.drawLabel(screenGraphics, infoImage.getWidth() + 5 + (cellWidth << 2) - 20 + 40, infoImage.getHeight() * 5 + 5,
                    320, 0, 16711680);
        }
        // A description is drawn only while the cursor is on a listed item.
        if (listIndex >= 0 && listIndex < itemNames.size()) {
            ActorState item = menus[Integer.parseInt((String) itemNames.elementAt(listIndex))];
            // The shift binds looser than the minus, so the first argument is 134 + (grade - 1) *
            // 2. Grade 1 gives 134 and grade 3 gives 138.
            descScrollX = drawScrollingList(screenGraphics, 134 + (item.getTag() - 1 << 1), bottomBar.getWidth(),
                    320 - bottomBar.getWidth(), bottomBar.getWidth() + 40,
                    320 - (bottomBar.getHeight() / 5 << 2) + 13, 320 - (bottomBar.getWidth() << 1) - 80,
                    bottomBar.getHeight() / 5, 5251090);
        }
        // 付费完成后发放道具
        if (NetworkService.isPaid() && !NetworkService.getInstance().isBusy()) {
            ActorState item = menus[Integer.parseInt((String) itemNames.elementAt(listIndex))];
            if (item.getType() == 3) {
                hudPanel.addIconMessage(item.getAnimIndex(), 1, (byte) 1);
                gameData.addItem(item);
                hudPanel.addIconMessage(15, 10000, (byte) 1);
                gameData.addMoney(10000);
            } else if (item.getType() == 5) {
                if (item.getValueC() == 0) {
                    GameSettings.unlockState = 1;
                    hudPanel.addTextMessage(14, (byte) 1);
                } else if (item.getValueC() == 1) {
                    gameData.addMoney(20000);
                    hudPanel.addIconMessage(15, 20000, (byte) 1);
                }
            }
            // The paid flag is cleared before saving, so the next frame does not grant the same
            // goods again.
            NetworkService.setPaid(false);
            // In state 131 with flag 4 set, a completed payment also sets questFlag.
            if (gameStatus == 131 && hasFlag(4)) {
                gameData.questFlag = true;
            }
            gameData.save();
            gameData.refreshData();
            inSelection = false;
            buyEnabled = true;
            return;
        }
        // While a network request is running, only the request is advanced and all shop keys are
        // ignored.
        if (NetworkService.getInstance().isBusy()) {
            NetworkService.getInstance().update();
            return;
        }
        if (buyEnabled) {
            if (isKeyPressed(260)) {
                descScrollX = 300;
                this.gridCursorX -= cellWidth;
                // Horizontal movement wraps across the five columns, from x = 44 to 44 + 4 *
                // cellWidth.
                if (this.gridCursorX < 44) {
                    this.gridCursorX = 44 + (cellWidth << 2);
                    return;
                }
            } else if (isKeyPressed(1032)) {
                descScrollX = 300;
                this.gridCursorX += cellWidth;
                // Moving past the fifth column wraps back to the first.
                if (this.gridCursorX > 44 + (cellWidth << 2)) {
                    this.gridCursorX = 44;
                    return;
                }
            } else if (isKeyPressed(65)) {
                descScrollX = 300;
                // Within the three visible rows the cursor moves one row of infoImage height. At
                // the top row, lastChoice steps back instead, never below 1.
                if (gridCursorY > 110) {
                    gridCursorY -= infoImage.getHeight();
                    return;
                }
                if (--lastChoice <= 0) {
                    lastChoice = 1;
                    return;
                }
            } else if (isKeyPressed(4098)) {
                descScrollX = 300;
                // The bottom row starts at 110 plus two row heights.
                if (gridCursorY < 110 + (infoImage.getHeight() << 1)) {
                    gridCursorY += infoImage.getHeight();
                    return;
                }
                // The list scrolls by rows while rows remain below the three shown.
                if (++lastChoice > Math.max(1, (itemNames.size() + 4) / 5 - 2)) {
                    lastChoice--;
                    return;
                }
            } else if (isKeyPressed(1114624)) {
                descScrollX = 300;
                // Confirm opens the detail view only on a cell that holds a listed item.
                if (listIndex < itemNames.size()) {
                    inSelection = true;
                    buyEnabled = false;
                    return;
                }
            } else if (isKeyPressed(131072)) {
                inSelection = false;
                buyEnabled = false;
                this.gridCursorX = 44;
                gridCursorY = 110;
                lastChoice = 1;
                if (previousScene == 10) {
                    if (hasFlag(4)) {
                        playMusic(4 + enemyId, -1);
                    } else if (hasFlag(1)) {
                        playMusic(4 + currentLevel, -1);
                    }
                    gameRunning = true;
                    deactivateActor(this.menuBackdrop.shellId);
                }
                changeScene(previousScene);
                return;
            }
        } else if (inSelection) {
            if (isKeyPressed(1114624)) {
                if (listIndex >= 0 && listIndex < itemNames.size()) {
                    ActorState item = menus[Integer.parseInt((String) itemNames.elementAt(listIndex))];
                    if (item.getType() == 3) {
                        if (item.getValueC() == 0) {
                            byte kind = item.getValueD();
                            if (gameData.hasRoom(kind)) {
                                // A nonzero request result starts payment and returns. Every other
                                // path, including a full bag, falls through to completePurchase
                                // below.
                                if (NetworkService.getInstance().request(1) != 0) {
                                    NetworkService.getInstance().start(1);
                                    return;
                                }
                            } else {
                                hudPanel.addTextMessage(3, (byte) 1);
                            }
                        }
                    } else if (item.getType() == 5) {
                        if (item.getValueC() == 0) {
                            // unlockState 1 is what a paid type 5, subtype 0 item sets, so buying
                            // it again only shows message 14.
                            if (GameSettings.unlockState != 1) {
                                if (NetworkService.getInstance().request(2) != 0) {
                                    NetworkService.getInstance().start(2);
                                    return;
                                }
                            } else {
                                hudPanel.addTextMessage(14, (byte) 1);
                            }
                        } else if (item.getValueC() == 1 && NetworkService.getInstance().request(3) != 0) {
                            NetworkService.getInstance().start(3);
                            return;
                        }
                    }
                    completePurchase();
                    return;
                }
            } else if (isKeyPressed(131072)) {
                inSelection = false;
                buyEnabled = true;
            }
        }
    }

    /**
     * The pay shop opens on the top-left cell, with the detail view closed and shop list 6 loaded.
     */
    private void initPayShop() {
        buyEnabled = true;
        descScrollX = 300;
        gridCursorX = 44;
        gridCursorY = 110;
        tickCount = 0;
        menuOffset = 0;
        setScrollState(0);
        inSelection = false;
        filterItems(6);
    }

    // 买卖商店：绘制与按键处理
    private void updateShop() {
        int money = gameData.getGold();
        // This stays 0 in buy mode, where the grid never pages.
        short pageCount = 0;
        if (!isShop) {
            short pages;
            // Row count for the sell grid, which shows five items per row. Size / 5 is bumped by
            // one unless it is zero or the size is a multiple of 15. Then pageCount = pages - 2,
            // never below 1. For example, 23 items give 4 + 1 = 5 and pageCount 3, while 30 items
            // give 6 and pageCount 4.
            if ((pages = (short) (gameData.inventory.size() / 5)) != 0 && gameData.inventory.size() % 15 != 0) {
                pages++;
            }
            if ((pageCount = (short) (pages - 2)) <= 0) {
                pageCount = 1;
            }
        }
        clearScreen();
        drawBackground();
        setPosition(menuBackdrop, 160 - slideX, 160);
        drawMenuSprite(0);
        int titleX = (320 - largeTitleImage.getWidth()) / 2;
        drawHeaderFrame(titleX - slideX, 45, 2);
        drawTiledImage(boxDown, 85, 70, 150, slideX);
        drawTabs(slideX);
        if (!inTitle) {
            drawCategoryTabs(slideX);
            if (exitRequested) {
                drawTiledImage(flashOverlay, 82, 105, 155, slideX);
                setAnchor(44 - slideX, 110);
                this.gridCols = 5;
                this.gridRows = 3;
                drawTileGrid(gridRows, gridCols, 30 - slideX, 26, 0, 16711935, slideX);
                if (isShop) {
                    drawItemGrid(screenGraphics, this.anchorX, this.anchorY, this.gridRows, this.gridCols, 30, 26, 0);
                } else {
                    gameData.drawBoard(screenGraphics, this.anchorX, this.anchorY, this.gridRows, this.gridCols,
                            this.cellWidth, this.cellHeight, 0, 0, lastChoice - 1, slideX);
                }
                if (buyEnabled) {
                    // The shop grid ignores lastChoice, so only the first 15 listed items can be
                    // selected here.
                    listIndex = (gridCursorX - 44) / this.cellWidth + (gridCursorY - 110) / infoImage.getHeight() * 5;
                    screenGraphics.setColor(65280);
                    drawRegion(selectorImage, 0, (selectorImage.getHeight() >> 1) * selectorFrames[selectorFrameIndex],
                            selectorImage.getWidth(), selectorImage.getHeight() >> 1, 0, gridCursorX + 40, gridCursorY, 20);
                    if (++selectorFrameIndex > selectorFrames.length - 1) {
                        selectorFrameIndex = 0;
                    }
                    drawTiledImage(itemTipBackImage, 90, 223, 140, slideX);
                    if (isShop) {
                        if (listIndex >= 0 && listIndex < itemNames.size()) {
                            ActorState item = menus[Integer.parseInt((String) itemNames.elementAt(listIndex))];
                            descScrollX = drawScrollingList(screenGraphics, 134 + (item.getTag() - 1 << 1),
                                    bottomBar.getWidth(), 320 - bottomBar.getWidth(),
                                    bottomBar.getWidth() + 40, 320 - (bottomBar.getHeight() / 5 << 2) + 13,
                                    320 - (bottomBar.getWidth() << 1) - 80, bottomBar.getHeight() / 5,
                                    5251090);
                        }
                    } else {
                        listIndex += (lastChoice - 1) * 5;
                        if (listIndex < gameData.inventory.size()) {
                            int index = Integer.parseInt((String) gameData.inventory.elementAt(listIndex));
                            ActorState item = gameData.getInventoryItem(index);
                            drawScrollingList(screenGraphics, 134 + (item.getTag() - 1 << 1), bottomBar.getWidth(),
                                    320 - bottomBar.getWidth(), bottomBar.getWidth() + 40,
                                    320 - (bottomBar.getHeight() / 5 << 2) + 13 + 45,
                                    320 - (bottomBar.getWidth() << 1) - 80, bottomBar.getHeight() / 5,
                                    5251090);
                        }
                    }
                }
            }
            if (inConfirm) {
                screenGraphics.setColor(11259375);
                setPosition(this.menuBackdrop, 160, 145);
                TrainingHintQueue.drawBackground(screenGraphics, 160, 150);
                ActorState item;
                int price;
                if (isShop) {
                    item = menus[Integer.parseInt((String) itemNames.elementAt(listIndex))];
                    price = item.getExtra();
                } else {
                    int index = Integer.parseInt((String) gameData.inventory.elementAt(listIndex));
                    item = gameData.getInventoryItem(index);
                    // 卖出价为原价的十分之一
                    price = item.getExtra() / 10;
                }
                screenGraphics.drawImage(infoImage, 80, 137, 20);
                item.drawIcon(82, 137, slideX);
                drawBitmapList(spriteFrames[188], screenGraphics, infoImage.getWidth() + 5 + (this.cellWidth << 1) + 40,
                        infoImage.getHeight() * 5 + 4, 40, textLineHeight, 0, 5251090);
                drawBitmapList(spriteFrames[189], screenGraphics, infoImage.getWidth() + 5 + (this.cellWidth << 1) + 40,
                        infoImage.getHeight() * 5 + 5 + this.cellHeight - 6, 40, textLineHeight, 0, 5251090);
                item.drawLabel(screenGraphics, infoImage.getWidth() + 5 + (this.cellWidth << 2) - 20 + 40,
                        infoImage.getHeight() * 5 + 4, 320, 0, 16711680);
                int priceX = infoImage.getWidth() + 5 + (this.cellWidth << 2);
                drawDigits(digitsImage, price, priceX - slideX + 20, infoImage.getHeight() * 5 + this.cellHeight, 1,
                        0, screenGraphics);
            }
        }
        drawBottomBar(0);
        if (inTitle) {
            drawTiledImage(shopBackImage, 115, 100, 80, slideX);
            drawTiledImage(shopBackImage, 85, 180, 150, slideX);
            drawFrame(buySellImage, (320 - buySellImage.getWidth()) / 2 - slideX, 110, buySellImage.getWidth(),
                    buySellImage.getHeight() / 2, 0, 1, 0);
            drawFrame(buySellImage, (320 - buySellImage.getWidth()) / 2 - slideX, 140, buySellImage.getWidth(),
                    buySellImage.getHeight() / 2, 1, 1, 0);
            if (buySellArrowShown) {
                drawRegion(arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), 2,
                        85 + animStep + 40, 115 + buttonY, 20);
                // The arrow nudges right one pixel per frame over offsets 0 to 3, then snaps back
                // to 0.
                if (animStep < 4) {
                    animStep++;
                    if (animStep >= 4) {
                        animStep = 0;
                    }
                }
            }
        }
        if (shopTabOpen) {
            if (inTitle) {
                // 选择买入或卖出
                if (isKeyPressed(65)) {
                    buttonY = 0;
                } else if (isKeyPressed(4098)) {
                    buttonY = this.buySellImage.getHeight() / 2 + 10;
                } else if (isKeyPressed(1114624)) {
                    // arrowOffsetY is either 0 (the first strip, buy) or half the mode image
                    // height plus 10 (the second strip, sell). Any other value confirms nothing.
                    if (buttonY == this.buySellImage.getHeight() / 2 + 10) {
                        inTitle = false;
                        exitRequested = true;
                        doneB = true;
                        isShop = false;
                        // Selling always starts on category 0, which matches the filter
                        // selectCategory applies for index 0.
                        gameData.filterInventory((byte) 0);
                        lastChoice = 1;
                        menuIndex = 0;
                    } else if (buttonY == 0) {
                        inTitle = false;
                        exitRequested = true;
                        doneB = true;
                        isShop = true;
                        menuIndex = 0;
                        filterItems(0);
                    }
                } else if (isKeyPressed(131072)) {
                    buySellArrowShown = false;
                    shopTabOpen = false;
                }
            } else if (doneB) {
                // The index is clamped at 0. A list or filter is reloaded only when the index
                // actually moved.
                if (isKeyPressed(260)) {
                    menuIndex--;
                    if (menuIndex < 0) {
                        menuIndex = 0;
                    } else if (isShop) {
                        if (menuIndex == 0) {
                            // Categories 0, 1 and 2 map to shop lists 0, 1 and 4 when buying, and
                            // to inventory filters 0, 1 and 5 when selling.
                            filterItems(0);
                        } else if (menuIndex == 1) {
                            filterItems(1);
                        } else if (menuIndex == 2) {
                            filterItems(4);
                        }
                    } else {
                        selectCategory();
                    }
                } else if (isKeyPressed(1032)) {
                    menuIndex++;
                    // The index is clamped at the last category name.
                    if (menuIndex > itemTabNames.length - 1) {
                        menuIndex = itemTabNames.length - 1;
                    } else if (isShop) {
                        if (menuIndex == 0) {
                            filterItems(0);
                        } else if (menuIndex == 1) {
                            filterItems(1);
                        } else if (menuIndex == 2) {
                            filterItems(4);
                        }
                    } else {
                        selectCategory();
                    }
                } else if (isKeyPressed(1053186)) {
                    descScrollX = 300;
                    buyEnabled = true;
                    doneB = false;
                    setCursorPosition(44, 110);
                } else if (isKeyPressed(131072)) {
                    inTitle = true;
                    doneB = false;
                }
            } else if (buyEnabled) {
                if (isKeyPressed(260)) {
                    descScrollX = 300;
                    gridCursorX -= this.cellWidth;
                    if (gridCursorX < 44) {
                        gridCursorX = 44 + (this.cellWidth << 2);
                    }
                } else if (isKeyPressed(1032)) {
                    descScrollX = 300;
                    gridCursorX += this.cellWidth;
                    if (gridCursorX > 44 + (this.cellWidth << 2)) {
                        gridCursorX = 44;
                    }
                } else if (isKeyPressed(65)) {
                    descScrollX = 300;
                    if (gridCursorY > 110) {
                        gridCursorY -= infoImage.getHeight();
                    } else if (!isShop && --lastChoice <= 0) {
                        lastChoice = 1;
                    }
                } else if (isKeyPressed(4098)) {
                    descScrollX = 300;
                    if (gridCursorY < 110 + (infoImage.getHeight() << 1)) {
                        gridCursorY += infoImage.getHeight();
                    } else if (!isShop && ++lastChoice >= pageCount) {
                        lastChoice = pageCount;
                    }
                } else if (isKeyPressed(1114624)) {
                    descScrollX = 300;
                    if (isShop) {
                        if (listIndex >= 0 && listIndex < itemNames.size()) {
                            inConfirm = true;
                            buyEnabled = false;
                            exitRequested = false;
                        }
                    } else if (listIndex >= 0 && listIndex < gameData.inventory.size()) {
                        inConfirm = true;
                        buyEnabled = false;
                        exitRequested = false;
                    }
                } else if (!isKeyPressed(65536) && isKeyPressed(131072)) {
                    buyEnabled = false;
                    doneB = true;
                    lastChoice = 1;
                }
            } else if (inConfirm) {
                if (isKeyPressed(1114624)) {
                    inConfirm = false;
                    exitRequested = true;
                    buyEnabled = true;
                    if (isShop) {
                        ActorState item = menus[Integer.parseInt((String) itemNames.elementAt(listIndex))];
                        // When canBuy is false, nothing happens and no message is shown. The item
                        // is added before the money is spent, and both happen before save.
                        if (gameData.canBuy(item)) {
                            if (gameData.getGold() >= item.getExtra()) {
                                gameData.addItem(item);
                                gameData.spendGold(item.getExtra());
                                hudPanel.addIconMessage(item.getAnimIndex(), 1, (byte) 1);
                                if (fromPauseMenu && hasFlag(4)) {
                                    gameData.questFlag = true;
                                }
                                gameData.save();
                            } else {
                                hudPanel.addTextMessage(0, (byte) 1);
                            }
                        }
                    } else {
                        int index = Integer.parseInt((String) gameData.inventory.elementAt(listIndex));
                        ActorState item;
                        // A price of -1 marks an item that cannot be sold.
                        if ((item = gameData.getInventoryItem(index)).getExtra() != -1) {
                            gameData.addMoney(item.getExtra() / 10);
                            gameData.removeItem(index);
                            if (fromPauseMenu && hasFlag(4)) {
                                gameData.questFlag = true;
                            }
                            gameData.save();
                        } else {
                            hudPanel.addTextMessage(1, (byte) 1);
                        }
                        // Selling changes the inventory, so the list is refiltered and the cursor
                        // returns to the first cell to keep listIndex inside the new list.
                        selectCategory();
                        setCursorPosition(44, 110);
                    }
                } else if (isKeyPressed(131072)) {
                    inConfirm = false;
                    buyEnabled = true;
                    exitRequested = true;
                }
            }
        }
        screenGraphics.setColor(65280);
        drawTiledImage(moneyBackImage, 90, 195, 140, slideX);
        screenGraphics.drawImage(moneyIconImage, 60 - slideX + 40, 199, 20);
        drawDigits(digitsImage, money, 80 - slideX + 40, 200, 1, 0, screenGraphics);
    }

    // 按当前分类筛选背包道具
    private void selectCategory() {
        if (menuIndex == 0) {
            gameData.filterInventory((byte) 0);
            return;
        }
        if (menuIndex == 1) {
            gameData.filterInventory((byte) 1);
            return;
        }
        if (menuIndex == 2) {
            gameData.filterInventory((byte) 5);
        }
    }

    private void loadResources() {
        try {
            // Layout of a.bin: an unsigned short count, then count pairs of (flag byte, long key),
            // then one record per entry in the same order.
            reader = new DataInputStream("/a.bin".getClass().getResourceAsStream("/a.bin"));
            animatorCount = reader.readUnsignedShort();
            configBytes = new byte[animatorCount];
            SpriteData.levelMasks = new long[animatorCount];
            for (int i = 0; i < animatorCount; i++) {
                configBytes[i] = reader.readByte();
                SpriteData.levelMasks[i] = reader.readLong();
            }
            animators = new SpriteData[animatorCount];
            SpriteData.entryVersions = new int[animatorCount];
            for (int i = 0; i < animatorCount; i++) {
                // 最高位置位表示引用已读取的条目
                if ((configBytes[i] & 0x80) != 0) {
                    animators[i] = animators[configBytes[i] & 0x7f];
                    SpriteData.entryVersions[i] = reader.readInt();
                } else {
                    // This unsigned short precedes every full entity record and is read only to
                    // keep the stream aligned.
                    reader.readUnsignedShort();
                    SpriteData entity = new SpriteData();
                    animators[i] = entity;
                    entity.load(reader);
                    SpriteData.entryVersions[i] = entity.version;
                }
            }
            reader.close();
            reader = null;
        } catch (Exception e) {
            showError("CGame LoadingLogoRes", e);
        }
        loadGliNames();
        loadProperties();
        loadSpawnTable();
        loadFontFile("/menufont.bin");
        loadTexts();
        loadItems();
        loadCommonImages();
        (gameData = new GameData()).init();
        hudPanel = new TrainingHintQueue();
        keyTutorial = new AnimationState((byte) 3);
    }

    private static void loadItems() {
        // Row 83 holds the item count, and rows 84 onward hold one item each. Rows are nulled once
        // consumed, so loadTables must run first, and this runs only once.
        short count = configTable[83][0];
        configTable[83] = null;
        menus = new ActorState[count];
        for (short i = 0; i < menus.length; i++) {
            int row = i + 84;
            menus[i] = new ActorState(configTable[row]);
            configTable[row] = null;
        }
        propsImage = loadImage("/props.img");
    }

    public static ActorState getItem(int index) {
        return menus[index];
    }



	// Collects the indices (as strings) of the items matching the given type.
	private static void filterItems(int type) {
		if (itemNames == null) {
			itemNames = new Vector<>();
		}
		itemNames.removeAllElements();
		for (int i = 0; i < menus.length; i++) {
			ActorState item = menus[i];
			boolean matches;
			// Types 0 to 4 match exactly. Type 6 matches types 5 and 3 and also keeps items whose
			// count is zero. Any other type matches every item.
			if (type >= 0 && type <= 4) {
				matches = item.getType() == type;
			} else {
				matches = type != 6 || item.getType() == 5 || item.getType() == 3;
			}
			if (matches) {
				if (item.getExtra() > 0) {
					itemNames.addElement(String.valueOf(i));
				} else if (type == 6) {
					itemNames.addElement(String.valueOf(i));
				}
			}
		}
	}

	private void drawItemGrid(Graphics graphics, int x, int y, int rows, int columns, int unused1, int unused2, int unused3) {
		for (int row = 0; row < rows; row++) {
			for (int column = 0; column < columns; column++) {
				// Row-major layout with 30 by 26 pixel cells starting 42 pixels right of x;
				// filterItems must have run first. Example: with 4 columns, row 1, column 2 is
				// entry 6, drawn at x + 102, y + 28.
				int index = row * columns + column;
				if (index < itemNames.size()) {
					int itemIndex = Integer.parseInt((String) itemNames.elementAt(index));
					ActorState item = menus[itemIndex];
					item.drawIcon(x + 2 + column * 30 + 40, row * 26 + y + 2, slideX);
				}
			}
		}
	}

	static void clearAiKeys() {
		hudOffset = 0;
		hudStep = 0;
		clearCount = 0;
	}

	static void addAiDoubleTap(int mask) {
		hudOffset |= mask;
	}

	static void addAiPress(int mask) {
		hudStep |= mask;
	}

	static void addAiHold(int mask) {
		clearCount |= mask;
	}

	/**
	 * inputBlocked silences both sources. The player reads device keys, while every other actor
	 * shares the AI masks.
	 */
	static boolean isDoubleTapped(Sprite actor, int mask) {
		if (roundOver) {
			return false;
		}
		if (actor == Sprite.player) {
			if ((pauseTimer & mask) != 0) {
				return true;
			}
			return false;
		}
		if ((hudOffset & mask) != 0) {
			return true;
		}
		return false;
	}

	static boolean isPressed(Sprite actor, int mask) {
		if (roundOver) {
			return false;
		}
		if (actor == Sprite.player) {
			if ((menuTimer & mask) != 0) {
				return true;
			}
			return false;
		}
		if ((hudStep & mask) != 0) {
			return true;
		}
		return false;
	}

	static boolean isHeld(Sprite actor, int mask) {
		if (roundOver) {
			return false;
		}
		if (actor == Sprite.player) {
			if ((blinkTimer & mask) != 0) {
				return true;
			}
			return false;
		}
		if ((clearCount & mask) != 0) {
			return true;
		}
		return false;
	}

	private static void resetKeys() {
		blinkTimer = 0;
		menuTimer = 0;
		pauseTimer = 0;
		tempX = 0;
		tempY = 0;
		keyState = 0;
		// Six matches the ring buffer capacity used by enqueueKeys.
		for (int i = 0; i < 6; i++) {
			levelScores[i] = 0;
		}
		skipTotal = 0;
		skipCount = 0;
	}

	// Ring buffer of six key states; returns false when it is full.
	private static boolean enqueueKeys(int keys) {
		// One slot always stays empty so full can be told from empty, which leaves room for five
		// waiting states. A dropped state still reaches currentKeys, which is read once the queue
		// drains.
		if ((skipCount + 1) % 6 == skipTotal) {
			return false;
		}
		levelScores[skipCount] = keys;
		skipCount = (skipCount + 1) % 6;
		return true;
	}

	private static void updateKeys() {
		int keys;
		if (skipCount == skipTotal) {
			keys = keyState;
		} else {
			// Only one queued state is consumed per update, so a press and release that arrive
			// between two updates still show as a press for one update. With an empty queue the
			// latest live state is reused.
			keys = levelScores[skipTotal];
			skipTotal = (skipTotal + 1) % 6;
		}
		// Keys that are down now but were not down in the previous update are the new presses.
		// heldKeys then becomes the previous state for the next call.
		menuTimer = ~blinkTimer & keys;
		blinkTimer = keys;
		// tapTimer counts updates since the last press. A press of exactly the same key set counts
		// as a double tap while the counter is below 4: pressed at update N (timer 0), a repeat at
		// N+3 (timer 3) counts, but a repeat at N+4 does not.
		tempY++;
		if (menuTimer != 0) {
			// The same key pressed again within a few updates counts as a double tap.
			if (tempX != 0 && tempY < 4 && tempX == menuTimer) {
				pauseTimer = menuTimer;
				tempX = 0;
				return;
			}
			tempY = 0;
			pauseTimer = 0;
			tempX = menuTimer;
			return;
		}
		// A double tap is reported for a single update only.
		if (pauseTimer != 0) {
			pauseTimer = 0;
		}
	}

	private static boolean anyKeyPressed() {
		if (menuTimer != 0) {
			return true;
		}
		return false;
	}

	public static boolean isKeyPressed(int mask) {
		if ((menuTimer & mask) != 0) {
			return true;
		}
		return false;
	}

	private static int sceneMusicTrack() {
		// Returns -1 for the listed screens, 0 for 126 and 1 for all others.
		if (gameStatus != 10 && gameStatus != 62 && gameStatus != 63 && gameStatus != 64 && gameStatus != 65 && gameStatus != 66 && gameStatus != 16 && gameStatus != 113) {
			if (gameStatus == 126) {
				return 0;
			}
			if (gameStatus != 107 && gameStatus != 108 && gameStatus != 124) {
				return 1;
			}
			return 1;
		}
		return -1;
	}

	protected final void keyPressed(int keyCode) {
		if (hiddenFlag) {
			// While a confirmation is pending, only the masks 1048576 and 512 end it; every other
			// key is swallowed.
			if (keyToMask(keyCode) == 1048576 || keyToMask(keyCode) == 512) {
				// On screens 131, 11 and 9 the prompt closes without applying a choice. Screens 16
				// and 113, which hiding leaves as they are, are entered again afterwards.
				if (gameStatus != 131 && gameStatus != 11 && gameStatus != 9) {
					playMusic(sceneMusicTrack(), -1);
					if (gameStatus == 16 || gameStatus == 113) {
						changeScene(gameStatus);
					}
				}
				hiddenFlag = false;
			}
			return;
		}
		if (Prompt.getInstance().isShowing()) {
			Prompt.getInstance().keyPressed(keyCode);
			return;
		}
		if (Loading.active) {
			return;
		}
		// While the message box is shown, a press only closes it and is not recorded.
		if (!hudPanel.isVisible()) {
			int mask = keyToMask(keyCode);
			// The whole accumulated key state is queued, not the single key, so each entry is a
			// snapshot that updateKeys compares with the previous one.
			enqueueKeys(keyState |= mask);
			return;
		}
		hudPanel.advance();
	}

	protected final void keyReleased(int keyCode) {
		if (Loading.active) {
			return;
		}
		// Releases are ignored while the message box is shown.
		if (!hudPanel.isVisible()) {
			enqueueKeys(keyState &= ~keyToMask(keyCode));
		}
	}

	// Maps a touch position to a key code for the current screen, updating menu selections on the way.
	private int mapPointer(int x, int y) {
		switch (gameStatus) {
			case 6:
				if (x >= 169 && x <= 195) {
					if (y >= 120 && y <= 140) {
						return -1;
					}
					if (y >= 260 && y <= 280) {
						return -2;
					}
				}
				break;
			case 7:
				if (x >= 54 && x <= 185) {
					if (y >= 80 && y <= 105) {
						menuRow = 0;
						break;
					}
					if (y >= 113 && y <= 138) {
						menuRow = 1;
						break;
					}
					if (y >= 146 && y <= 171) {
						menuRow = 2;
						break;
					}
					if (y >= 179 && y <= 204) {
						menuRow = 3;
						break;
					}
					if (y >= 212 && y <= 237) {
						menuRow = 4;
					}
				}
				break;
			case 10:
				if (y >= 288 && y <= 288 + touchPadRowHeight && x >= 172 && x <= 172 + touchPadWidth / 5) {
					return 48;
				}
				break;
			case 11:
				if (x >= 54 && x <= 185) {
					if (y >= 75 && y <= 100) {
						cursorIndex = 0;
						break;
					}
					if (y >= 108 && y <= 133) {
						cursorIndex = 1;
						break;
					}
					if (y >= 141 && y <= 166) {
						cursorIndex = 2;
						break;
					}
					if (y >= 174 && y <= 199) {
						cursorIndex = 3;
						break;
					}
					if (y >= 207 && y <= 232) {
						cursorIndex = 4;
					}
				}
				break;
			case 16:
				if (x >= 310 && y >= 318) {
					return -5;
				}
				break;
			case 18:
				if (x >= 114 && x <= 245) {
					if (y >= 180 && y <= 206) {
						selectX = 0;
						break;
					}
					if (y >= 221 && y <= 245) {
						selectX = 1;
					}
				}
				break;
			case 22:
				if (x >= 169 && x <= 195) {
					if (y >= 120 && y <= 140) {
						return -1;
					}
					if (y >= 260 && y <= 280) {
						return -2;
					}
				}
				break;
			case 67:
				if (x >= 114 && x <= 245) {
					if (y >= 130 && y <= 166) {
						keyHold = 0;
						break;
					}
					// 166 is taken by the first range, so only 167 and up select index 1.
					if (y >= 166 && y <= 192) {
						keyHold = 1;
						break;
					}
					if (y >= 202 && y <= 228) {
						keyHold = 2;
						break;
					}
					if (y >= 238 && y <= 264) {
						keyHold = 3;
					}
				}
				break;
			case 71:
				if (y >= 69 && y <= 87) {
					if (x >= 52 && x <= 82) {
						hubTab = 0;
						break;
					}
					if (x >= 100 && x <= 130) {
						hubTab = 1;
						break;
					}
					if (x >= 152 && x <= 182) {
						hubTab = 2;
					}
				}
				break;
			case 76:
				if (y >= 230 && y <= 252) {
					if (x >= 38 && x <= 67) {
						return 65536;
					}
					if (x >= 175 && x <= 200) {
						return 131072;
					}
				}
				break;
			case 107:
			case 108:
				// Side menu touches only count while the panel is idle and fully in place.
				if (!heroConfirmed && cursorRow2 == 0) {
					sequenceRow = 0;
					if (x >= 164 && x <= 195) {
						if (y >= 68 && y <= 99) {
							currentLevel = 0;
						} else if (y >= 104 && y <= 129) {
							currentLevel = 1;
						} else if (y >= 135 && y <= 160) {
							currentLevel = 2;
						} else if (y >= 166 && y <= 191) {
							currentLevel = 3;
						} else if (y >= 195 && y <= 221) {
							currentLevel = 4;
						} else if (y >= 228 && y <= 252) {
							currentLevel = 5;
						}
					}
				}
				if (keyHold == 2 && isModal && x >= 113 && x <= 245) {
					if (y >= 230 && y <= 258) {
						modalResult = 0;
					} else if (y >= 265 && y <= 290) {
						modalResult = 1;
					}
				}
				if (keyHold == 3 && isModal && x >= 113 && x <= 245) {
					if (y >= 230 && y <= 258) {
						modalResult = 0;
						break;
					}
					if (y >= 265 && y <= 290) {
						modalResult = 1;
					}
				}
				break;
			case 124:
				if (y >= 240 && y <= 263) {
					if (x >= 120 && x <= 1) {
						return -6;
					}
					if (x >= 200 && x <= 335) {
						return -7;
					}
				}
				break;
			case 126:
				if (x > 0 && y > 0) {
					return -5;
				}
				break;
			case 129:
				if (x >= 112 && x <= 245) {
					if (y >= 160 && y <= 186) {
						optionIndex = 0;
					}
					if (y >= 203 && y <= 229) {
						optionIndex = 1;
					}
				}
				break;
			default:
				break;
		}
		// Soft key areas at the bottom corners.
		if (y >= 310 && y <= 340) {
			if (x >= 20 && x <= 68) {
				return -6;
			}
			if (x >= 290 && x <= 340) {
				return -7;
			}
		}
		return 0;
	}

	public final void pointerPressed(int x, int y) {
		// Press and release both re-run the mapping, so menu indices are updated on each of them.
		keyPressed(mapPointer(x, y));
	}

	public final void pointerReleased(int x, int y) {
		keyReleased(mapPointer(x, y));
	}

	private static int keyToMask(int keyCode) {
		// Each mask bit answers to two or three key codes, so device keys and the codes produced
		// by mapPointer land on the same bit. Unknown codes give 0.
		switch (keyCode) {
			case -22:
			case -7:
			case 22:
				return 131072;
			case -21:
			case -6:
			case 21:
				return 65536;
			case -5:
			case 20:
				return 1048576;
			case -4:
			case 5:
				return 8;
			case -3:
			case 2:
				return 4;
			case -2:
			case 6:
				return 2;
			case -1:
			case 1:
				return 1;
			case 35:
			case 106:
				return 32768;
			case 42:
			case 117:
				return 16384;
			case 48:
			case 109:
				return 16;
			case 49:
			case 114:
				return 32;
			case 50:
			case 116:
				return 64;
			case 51:
			case 121:
				return 128;
			case 52:
			case 102:
				return 256;
			case 53:
			case 103:
				return 512;
			case 54:
			case 104:
				return 1024;
			case 55:
			case 118:
				return 2048;
			case 56:
			case 98:
				return 4096;
			case 57:
			case 110:
				return 8192;
			default:
				return 0;
		}
	}

	/**
	 * Sums the area counts of the stages before this one, plus the area. Example: areaCounts
	 * {3, 4, 2}, stage 2 and area 1 give 3 + 4 + 1 = 8.
	 */
	private static void computeChunkIndex() {
		fileSize = 0;
		for (int i = 0; i < soundIds.length; i++) {
			if (i < spawnCount) {
				fileSize += soundIds[i];
			}
		}
		fileSize += connectionState;
	}

	// Reads the offset table of /c.bin and then the bytes of the current chunk.
	private static void loadChunk() throws IOException {
		int index = fileSize;
		String path = "/c.bin";
		DataInputStream stream = new DataInputStream(path.getClass().getResourceAsStream(path));
		// A count comes first, then one 4-byte end offset per chunk. Chunk i runs from the end of
		// chunk i-1 (0 for the first) to its own end, counted from just after the table. Example:
		// ends 100 and 250 with index 1 give start 100 and length 150.
		flagCount = stream.readUnsignedShort();
		flagBytes = new byte[flagCount << 2];
		stream.readFully(flagBytes, 0, flagCount << 2);
		int start = 0;
		if (index > 0) {
			start = readBigEndian(flagBytes, (index - 1) << 2, 4);
		}
		stream.skip(start);
		int length = readBigEndian(flagBytes, fileSize << 2, 4) - start;
		chunkBytes = new byte[length];
		stream.readFully(chunkBytes, 0, length);
		stream.close();
		System.gc();
	}

	/**
	 * Each block record starts with a 2-byte length and spans that length plus 6 bytes. The length
	 * must be at least 16 for the bounds at offsets 14 to 21 to lie inside the record. Example: a
	 * length of 20 puts the next record 26 bytes on.
	 */
	private static void parseChunk() {
		actorTotal = readBigEndian(chunkBytes, 0, 2);
		actorOffsets = new int[actorTotal];
		int pos = 2;
		actorBounds = new short[actorTotal << 2];
		actorFlags = new int[actorTotal];
		for (int i = 0; i < actorTotal; i++) {
			actorOffsets[i] = pos;
			// Only the low 16 bits of the 4-byte value are kept, sign-extended into the int.
			actorFlags[i] = (short) readBigEndian(chunkBytes, pos + 4, 4);
			actorBounds[i << 2] = (short) readBigEndian(chunkBytes, pos + 14, 2);
			actorBounds[(i << 2) + 1] = (short) readBigEndian(chunkBytes, pos + 16, 2);
			actorBounds[(i << 2) + 2] = (short) readBigEndian(chunkBytes, pos + 18, 2);
			actorBounds[(i << 2) + 3] = (short) readBigEndian(chunkBytes, pos + 20, 2);
			pos += 6 + readBigEndian(chunkBytes, pos, 2);
		}
		// The group count byte is signed, so more than 127 groups would give a negative array
		// size. With no groups, the group arrays keep whatever an earlier chunk left in them.
		if ((scheduleCount = chunkBytes[pos]) != 0) {
			pos++;
			scheduleLengths = new short[scheduleCount];
			actorCounts = new byte[scheduleCount];
			actorSchedule = new short[scheduleCount][];
			sceneBytes = new byte[scheduleCount][][];
			for (int group = 0; group < scheduleCount; group++) {
				scheduleLengths[group] = readShort(chunkBytes, pos);
				pos += 2;
				byte memberCount = chunkBytes[pos];
				pos++;
				actorCounts[group] = memberCount;
				actorSchedule[group] = new short[memberCount];
				sceneBytes[group] = new byte[memberCount][];
				for (int member = 0; member < memberCount; member++) {
					actorSchedule[group][member] = readShort(chunkBytes, pos);
					pos += 2;
					byte size = chunkBytes[pos];
					pos++;
					// Each size unit is 8 bytes, so a size of 3 copies 24 bytes.
					sceneBytes[group][member] = new byte[size << 3];
					byte[] target = sceneBytes[group][member];
					System.arraycopy(chunkBytes, pos, target, 0, target.length);
					pos += sceneBytes[group][member].length;
				}
			}
		}
	}

	private static short readShort(byte[] bytes, int offset) {
		// Big-endian. The high byte keeps its sign, so bytes 0xFF 0x10 give -240.
		return (short) ((bytes[offset] << 8) + (bytes[offset + 1] & 0xff));
	}

	private static void loadTexts() {
		try {
			DataInputStream stream = new DataInputStream("/s.bin".getClass().getResourceAsStream("/s.bin"));
			int count = stream.readUnsignedShort();
			descriptions = new String[count];
			for (int i = 0; i < count; i++) {
				descriptions[i] = stream.readUTF();
			}
			stream.close();
			// Runs only after every text has been read. Any failure skips it and may leave texts
			// partly filled with nulls.
			Sprite.init();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void loadProperties() {
		try {
			DataInputStream stream = new DataInputStream("/properties.bin".getClass().getResourceAsStream("/properties.bin"));
			int count = stream.readUnsignedShort();
			configTable = new short[count][];
			for (int i = 0; i < count; i++) {
				int length = stream.readUnsignedShort();
				configTable[i] = new short[length];
				for (int j = 0; j < length; j++) {
					// Values are read unsigned but stored as short, so 40000 becomes -25536;
					// masking with 0xffff recovers it.
					configTable[i][j] = (short) stream.readUnsignedShort();
				}
			}
			stream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static short[] getProperties(int index) {
		return configTable[index];
	}

	public static short getFirstProperty(int index) {
		return configTable[index][0];
	}

	public static void releaseProperties(int index) {
		// After this, getProperties returns null for the index and getFirstProperty throws
		// NullPointerException.
		configTable[index] = null;
	}



    /**
     * Loads a level in stages, one step per call, and returns loadProgress so the caller can show
     * progress. If a step throws, loadProgress keeps its value and the next call runs the same step
     * again. The last stage, at 100, hands control to another state through changeState.
     */
    private int loadTick() {
        try {
            if (loadProgress <= 0) {
                gameRunning = true;

                subState = 0;
                GameCanvas.clearAiKeys();

                // Under flag 4, lapCount comes from the script at cursorPos and cursorPos moves on
                // by one, so each load in that mode reads the next script entry.
                if (GameCanvas.hasFlag(4)) {
                    spawnCount = script[cursorPos];
                    debugLog = true;
                    cursorPos++;
                } else if (GameCanvas.hasFlag(8)) {
                    buttons[0].activate();
                } else {
                    spawnCount = enemyId;
                }
                // comboCount grows by one on every load made under flag 64, and the difficulty
                // switch further down reads it.
                if (GameCanvas.hasFlag(64)) {
                    coins++;
                    comboCount++;
                }
                alertShown = false;
                if (GameCanvas.hasFlag(4)) {
                    connectionState = 1;
                } else {
                    connectionState = 0;
                }
                loadProgress = 1;
            } else if (loadProgress < 2) {
                loadFontFile("/gamefont.bin");
                resetLevel(true);
                loadProgress = 2;
            } else if (loadProgress < 3) {
                int bgIndex;
                // only three backgrounds exist, later levels pick one at random
                if ((bgIndex = spawnCount + 1) > 3) {
                    bgIndex = Rect.random(1, 3);
                }
                try {
                    backdrop = Image.createImage(new StringBuffer().append("/bg_").append(bgIndex).append(".img").toString());
                } catch (IOException iex) {
                }
                backdropWidth = backdrop.getWidth();
                backdropHeight = backdrop.getHeight();
                GameCanvas.computeChunkIndex();

                loadProgress = 3;
            } else if (loadProgress < 3 + entities.length) {
                int idx = loadProgress - 3;

                if (Sprite.isCharacter(idx)) {
                    GameCanvas.loadGli(idx, true);
                } else if (GameCanvas.isFighterGli(idx)) {
                    GameCanvas.loadGli(idx, true);
                } else if (idx == 16 || idx == 9 | idx == 12) {
                    GameCanvas.loadGli(idx, true);
                } else if (idx == 19 || idx == 25 || idx == 11) {
                    GameCanvas.loadGli(idx, true);
                } else if (idx == 8 && GameCanvas.hasFlag(1)) {
                    GameCanvas.loadGli(idx, true);
                } else if (idx == 13) {
                    GameCanvas.loadGli(idx, true);
                } else {
                    GameCanvas.loadGli(idx, false);
                }

                loadProgress++;
            } else if (loadProgress < 68) {
                if (currentLevel == enemyId) {
                    mainGli = new PaletteImageCache();
                    mainGli.loadFromResource(gliNames[currentLevel]);
                    mainGli.prerenderFrames(1, 0);
                    mainGli.clear();
                }
                loadProgress = 68;
            } else if (loadProgress == 68) {
                loadBattleImages();

                loadProgress++;
            } else if (loadProgress == 69) {
                loadProgress++;
            } else if (loadProgress == 70) {
                loadProgress++;
            } else if (loadProgress == 71) {
                mapWidthTiles = new int[1];
                mapHeightTiles = new int[1];
                fullW = new int[1];
                fullH = new int[1];
                // Map size in 10-pixel tiles, with the remainder dropped. For example, a 245 x 180
                // backdrop gives 24 x 18 tiles.
                mapWidthTiles[0] = backdropWidth / 10;
                mapHeightTiles[0] = backdropHeight / 10;
                fullW[0] = backdropWidth;
                fullH[0] = backdropHeight;
                loadProgress++;
            } else if (loadProgress == 72) {
                // loadProgress moves on before loadTiles runs, so an exception thrown by loadTiles
                // does not make this step repeat.
                loadProgress++;
                loadChunk();
            } else if (loadProgress == 73) {
                loadProgress = 80;
            } else if (loadProgress == 80) {
                loadProgress = 90;
            } else if (loadProgress == 90) {
                loadProgress++;
            } else if (loadProgress < 99) {
                loadProgress++;
            } else if (loadProgress == 99) {
                parseChunk();

                // resetLevel sets actorLinks to null, so it is created again here before
                // initActors runs.
                actorLinks = new short[actorTotal];
                GameCanvas.initActors();

                loadProgress++;
            } else if (loadProgress == 100) {
                Sprite.initAll();
                if (!GameCanvas.hasFlag(4)) {
                    setupView();
                }
                initHpBars();
                GameCanvas.resetActorLinks();
                if (GameCanvas.hasFlag(1)) {
                    animators[8].imageCache = entities[8];
                    hintStep = 0;
                    GameCanvas.addFlag(2);
                    hintsDone = false;

                    createCoach();
                    Sprite.stats[4] = (short) Sprite.startSkillCount;
                    Sprite.stats[5] = (short) Sprite.startSkillCount;
                }

                if (GameCanvas.hasFlag(16)) {
                    Sprite.difficulty = 2;
                } else if (GameCanvas.hasFlag(64)) {
                    // comboCount 0 to 2 gives difficulty 2, 3 to 4 gives 1, and 5 or more gives 0.
                    switch (comboCount) {
                        case 0:
                        case 1:
                        case 2:
                            Sprite.difficulty = 2;
                            break;
                        case 3:
                        case 4:
                            Sprite.difficulty = 1;
                            break;
                        default:
                            Sprite.difficulty = 0;
                            break;
                    }
                }
                if ((GameCanvas.hasFlag(16) || GameCanvas.hasFlag(64) || GameCanvas.hasFlag(4)) && connectionState == 0) {
                    // Music tracks for opponents start at index 4, so enemyId 1 plays track 5.
                    GameCanvas.playMusic(4 + enemyId, -1);
                }

                GameCanvas.updateWorld();
                if (GameCanvas.hasFlag(1)) {
                    if (gameStatus != 11) {
                        GameCanvas.playMusic(4 + currentLevel, -1); //play music
                    }
                    changeScene(10);
                } else if (GameCanvas.hasFlag(4)) {
                    changeScene(99);
                } else {
                    changeScene(61);
                }
            }
            System.gc();
            new StringBuffer().append("loading level ").append(loadProgress).append("%, : ").toString();
        } catch (Exception ex) {
            showError("CGame LoadLevel", ex);
        }
        return loadProgress;
    }

    /**
     * Advances the round sequence of the current lap and reloads the level for the next round.
     */
    private void enterState(boolean delayLoadLevel) {
        // lapCount picks a sequence, and connectionState and subState track the current step
        // within it. Each call moves one step forward. When a lap is complete, the method saves,
        // switches state and returns before the level is reloaded.
        if (spawnCount == 0) {
            Sprite.difficulty = 2;
            if (connectionState == 1) {
                connectionState = 2;
            } else if (connectionState == 2) {
                switch (subState) {
                    case 0:
                        enemyId = 2;
                        connectionState = 0;
                }
                // In this branch subState always increases, including when enemyId is left
                // unchanged.
                subState++;
            } else if (connectionState == 0) {
                switch (subState) {
                    case 1:
                        connectionState = 3;
                        break;
                    case 2:
                        connectionState = 4;
                        break;
                }
            } else if (connectionState == 3) {
                switch (subState) {
                    case 1:
                        enemyId = 1;
                        connectionState = 0;
                        subState++;
                }
            } else if (connectionState == 4) {
                switch (subState) {
                    case 2:
                        releaseImages();
                        enemyId = 5;
                        gameData.save();
                        changeScene(9);
                        return;
                }
            }
        } else if (spawnCount == 1) {
            Sprite.difficulty = 1;
            if (connectionState == 1) {
                connectionState = 0;
                subState++;
            } else if (connectionState == 0) {
                switch (subState) {
                    case 1:
                        connectionState = 2;
                        // rewardState makes sure the item is granted only once. Any item already
                        // in slot 2 is removed before the new one is put there.
                        if (GameData.rewardState == 0) {
                            ActorState menu = menus[9];

                            //thêm đồ nhân vật
                            ActorState g = gameData.items[2];
                            if (g == null) {
                                gameData.items[2] = new ActorState(menu);
                            } else {
                                gameData.removeItem(gameData.items[2]);
                                gameData.items[2] = new ActorState(menu);
                            }

                            GameData.rewardState = 1;
                            gameData.save();
                        }
                        break;
                    case 2:
                        connectionState = 4;
                        break;
                }
            } else if (connectionState == 2) {
                connectionState = 3;
            } else if (connectionState == 3) {
                connectionState = 0;
                subState++;
                enemyId = 4;
            } else if (connectionState == 4) {
                switch (subState) {
                    case 2:
                        releaseImages();
                        enemyId = 3;
                        changeScene(9);
                        gameData.save();
                        return;
                }
            }
        } else if (spawnCount == 2) {
            Sprite.difficulty = 0;
            if (connectionState == 1) {
                connectionState = 0;
                subState++;
                enemyId = 3;
            } else if (connectionState == 0) {
                switch (subState) {
                    case 1:
                        connectionState = 2;
                        break;
                    case 2:
                        connectionState = 3;
                        break;
                }
            } else if (connectionState == 2) {
                connectionState = 0;
                subState++;
                enemyId = 2;
                debugLog = false;
            } else if (connectionState == 3) {
                // Steps cursorPos back by one, so the next loadTick under flag 4 reads the same
                // script entry into lapCount again.
                cursorPos--;
                changeScene(125);
                return;
            }
        }

        GameCanvas.playerBodyImage = null;
        GameCanvas.opponentBodyImage = null;

        // If currentLevel or enemyId is not below heroBodyImages.length, playerBodyImage or opponentBodyImage
        // stays null.
        int i = 0;
        while (i < heroBodyImages.length) {
            if (i == currentLevel) {
                GameCanvas.playerBodyImage = (heroBodyImages[i]);
            }
            if (i == enemyId) {
                GameCanvas.opponentBodyImage = heroBodyImages[i];
            }
            i = (byte) (i + 1);
        }
        // resetLevel(false) keeps the entities that are already loaded, and loadGli below only
        // fills slots that are still null.
        resetLevel(false);
        GameCanvas.computeChunkIndex();

        try {
            for (int gliIndex = 0; gliIndex < gliNames.length; ++gliIndex) {
                if (isFighterGli(gliIndex)) {
                    loadGli(gliIndex, true);
                } else {
                    loadGli(gliIndex, false);
                }
            }

            loadChunk();
        } catch (Exception ec) {
            ec.printStackTrace();
        }
        parseChunk();
        actorLinks = new short[actorTotal];
        GameCanvas.initActors();

        Sprite.initAll();
        Sprite.resetAll();
        GameCanvas.resetComboState();
        if (connectionState == 0) {
            setupView();
        }

        initHpBars();
        GameCanvas.resetActorLinks();

        GameCanvas.updateWorld();
        // With delayLoadLevel set, the music change is skipped and state 99 handles the rest.
        if (delayLoadLevel) {
            offsetY = 160;
            changeScene(99);
            return;
        }
        if (connectionState == 0) {
            stopMidi();
            if (GameCanvas.hasFlag(16) || GameCanvas.hasFlag(64) || GameCanvas.hasFlag(4)) {
                GameCanvas.playMusic(4 + enemyId, -1);
            }
            changeScene(62);
            return;
        }
        offsetY = 160;
        changeScene(128);
    }

    private static void loadLoadingFont() {
        DataInputStream dis = new DataInputStream("/loadingfont.bin".getClass().getResourceAsStream("/loadingfont.bin"));
        try {
            spriteFrames = null;
            // File layout: a short count, then for each entry one signed byte holding a glyph
            // count, followed by 18 bytes for each glyph. 18 bytes is 144 bits, one 12x12 bitmap.
            // On IOException, any entries not yet read stay null.
            spriteFrames = new byte[dis.readShort()][][];
            for (int i = 0; i < spriteFrames.length; i++) {
                int size = dis.readByte();
                spriteFrames[i] = new byte[size][18];
                for (int j = 0; j < spriteFrames[i].length; j++) {
                    dis.readFully(spriteFrames[i][j], 0, 18);
                }
            }
        } catch (IOException ex) {
        } finally {
            closeStream(dis);
        }
    }

    private static void loadFontFile(String fileName) {
        DataInputStream dis = new DataInputStream(fileName.getClass().getResourceAsStream(fileName));
        try {
            fontBank = null;
            // Same layout as the loading font. A negative glyph count would throw
            // NegativeArraySizeException, which this catch does not handle.
            fontBank = new byte[dis.readShort()][][];
            for (int i = 0; i < fontBank.length; i++) {
                int size = dis.readByte();
                fontBank[i] = new byte[size][18];
                for (int j = 0; j < fontBank[i].length; j++) {
                    dis.readFully(fontBank[i][j], 0, 18);
                }
            }
        } catch (IOException ex) {
        } finally {
            closeStream(dis);
        }
    }

    // Closes a resource stream; one whose resource was missing has nothing to close.
    static void closeStream(DataInputStream stream) {
        try {
            stream.close();
        } catch (Exception ex) {
        }
    }

    /**
     * Draws a number with the loading font (digit glyphs start at index 55).
     *
     * @return x after the last digit
     */
    static int drawNumber(int value, Graphics g, int startX, int startY, int color) {
        // value must not be negative, because parseInt would throw on the minus sign. Digit d is
        // drawn with glyph 55 + d. For example, 307 drawn at startX 10 returns 46.
        int x = startX;
        String num = new StringBuffer(String.valueOf(value)).toString();
        for (int i = 0; i < num.length(); ++i) {
            drawBitmapList(spriteFrames[55 + Integer.parseInt(num.substring(i, i + 1))], g, x, startY, -1, 15, 0,
                    color);
            x += 12;
        }
        return x;
    }

    /**
     * Draws a list of 12x12 glyphs; alignment 0 is left aligned, 2 is centered on startX.
     *
     * @return y of the last line
     */
    static int drawBitmapList(byte[][] spriteList, Graphics g, int startX, int startY, int maxWidth,
                              int lineHeight, int alignment, int color) {
        // Any alignment other than 0 or 2 draws nothing and returns startY unchanged.
        if (alignment == 0) {
            int x = startX;
            for (int idx = 0; idx < spriteList.length; idx++) {
                drawGlyph(spriteList[idx], g, startX, startY, color);
                startX += 12;
                // Wraps to a new line when the next glyph would cross maxWidth. For example,
                // maxWidth 36 fits 3 glyphs per line. A maxWidth of -1 turns wrapping off.
                if (startX - x + 12 > maxWidth && maxWidth != -1) {
                    startY += lineHeight;
                    startX = x;
                }
            }
            textEndX = startX;
            return startY;
        }
        if (alignment == 2) {
            // maxWidth must be at least 12 here, otherwise many is 0 and the division throws
            // ArithmeticException.
            int many = maxWidth / 12;
            int lines = spriteList.length / many;
            int lastLine = spriteList.length % many;
            int j = 0;
            // Full lines start half of maxWidth to the left of startX. The last, partial line is
            // centred on its own width. For example, 7 glyphs with maxWidth 36 give two lines of
            // 3, and the seventh glyph is drawn at startX - 6.
            int xS = startX - (maxWidth >> 1);
            int curX = 0;
            for (int k = 0; k < lines; k++) {
                curX = xS;
                for (int u = 0; u < many; u++) {
                    drawGlyph(spriteList[u + j * many], g, curX, startY, color);
                    curX += 12;
                }
                // When the glyphs fill whole lines exactly, the returned y is one lineHeight below
                // the last line drawn.
                startY += lineHeight;
                j++;
            }
            if (lastLine != 0) {
                curX = startX - (lastLine * 12 >> 1);
                for (int k = spriteList.length - lastLine; k < spriteList.length; k++) {
                    drawGlyph(spriteList[k], g, curX, startY, color);
                    curX += 12;
                }
            }
            textEndX = curX;
            return startY;
        }
        return startY;
    }

    /**
     * draw a 12x12 one-bit glyph, most significant bit first
     */
    private static void drawGlyph(byte[] sprite, Graphics g, int startX, int startY, int color) {
        // Glyphs whose top-left corner is at 320 or more are skipped entirely. Glyphs that start
        // just below 320 are drawn in full.
        if (startX >= 320) {
            return;
        }
        if (startY >= 320) {
            return;
        }
        g.setColor(color);
        int mask = 7;
        int byteIdx = 0;
        int curX = startX, curY = startY;
        for (int py = 0; py < 12; py++) {
            for (int px = 0; px < 12; px++) {
                // The 144 bits form one continuous stream, so rows do not start on byte
                // boundaries. The second row begins at bit 3 of the second byte.
                int val = sprite[byteIdx] & 255;
                int bit = val & 1 << mask;
                mask--;
                if (mask < 0) {
                    mask = 7;
                    ++byteIdx;
                }
                if (bit != 0) {
                    // A zero-length line draws exactly one pixel.
                    g.drawLine(curX, curY, curX, curY);
                }
                curX++;
            }
            curY++;
            curX = startX;
        }
    }

    private static void resetLevel(boolean fullReset) {
        fileSize = 0;
        actorFlags = null;
        actorLinks = null;
        scheduleLengths = null;
        actorCounts = null;
        actorSchedule = null;
        sceneBytes = null;
        scheduleIndex = -1;
        scheduleStep = -1;
        sceneActorId = -1;
        schedulePlaying = false;
        Sprite.primaryList = null;
        Sprite.secondaryList = null;
        GameCanvas.resetComboState();
        GameCanvas.resetKeys();

        worldTicks = 0;
        scheduleIndex = -1;
        scheduleStep = -1;
        sceneActorId = -1;
        activeScene = null;
        schedulePlaying = false;
        GameCanvas.resetView();

        viewShaking = false;
        // viewRect must have at least four elements.
        viewRect[0] = 0;
        viewRect[1] = 0;
        viewRect[2] = 0;
        viewRect[3] = 0;
        System.gc();
        // A full reset empties every entity slot and detaches each animator's entry. After that,
        // loadGli, which only loads into null slots, loads all of them again.
        if (fullReset) {
            int i = 0;
            while (i < entities.length) {
                entities[i] = null;
                i++;
            }
            i = 0;
            while (i < animators.length) {
                animators[i].imageCache = null;
                i++;
            }
        }
        chunkBytes = null;
        System.gc();
    }

    private static void loadGli(int index, boolean force) {
        // Under flag 4 the levelMask bit is chosen by bitIndex; otherwise it is chosen by
        // lapCount. Both are shifted as long values, so only bits 0 to 63 have meaning.
        if (GameCanvas.hasFlag(4)) {
            if ((SpriteData.levelMasks[index] & 1L << fileSize) != 0L) {
                if (index == 17) {
                    return;
                }
                if (entities[index] == null) {
                    entities[index] = new PaletteImageCache();
                    entities[index].loadFromResource(gliNames[index]);
                    entities[index].prerenderFrames(0, 0);
                    entities[index].clear();
                }
            } else if (force) {
                // Even when forced, a character is loaded only if it is the current level's or the
                // opponent's.
                if (Sprite.isCharacter(index) && (currentLevel != index && enemyId != index)) {
                    return;
                }
                if (entities[index] == null) {
                    entities[index] = new PaletteImageCache();
                    entities[index].loadFromResource(gliNames[index]);
                    entities[index].prerenderFrames(0, 0);
                    entities[index].clear();
                }
            }
        } else if (force) {
            if (Sprite.isCharacter(index) && (currentLevel != index && enemyId != index)) {
                return;
            }
            if (entities[index] == null) {
                entities[index] = new PaletteImageCache();
                entities[index].loadFromResource(gliNames[index]);
                entities[index].prerenderFrames(0, 0);
                entities[index].clear();
            }
        } else if ((SpriteData.levelMasks[index] & 1L << spawnCount) != 0L) {
            if (entities[index] == null) {
                entities[index] = new PaletteImageCache();
                entities[index].loadFromResource(gliNames[index]);
                entities[index].prerenderFrames(0, 0);
                entities[index].clear();
            }
        }
        new StringBuffer().append("loadGli : ").append(index).toString();
    }

    /**
     * Big-endian. For example, bytes 0x01 0x02 with count 2 give 258. With a count above 4, the
     * leading bytes are shifted out of the int.
     */
    static int readBigEndian(byte[] array, int offset, int count) {
        int result = 0;
        for (int byteOffset = 0; byteOffset < count; byteOffset++) {
            int shifted = result << 8;
            int b = array[offset + byteOffset] & 255;
            result = shifted | b;
        }
        return result;
    }

    static short makeShort(byte hi, byte lo) {
        // lo is masked so that its sign does not spread into the high byte. For example, hi 1 and
        // lo -1 give 511.
        return (short) (hi << 8 | lo & 255);
    }

    private static void setMusicVolume(int value) {
        ((VolumeControl) musicPlayer.getControl("VolumeControl")).setLevel(100);
    }

    private void playMidi(int musicId) {
        try {
            // musicMode 0 turns this off. Both players are stopped before the new one starts, so
            // only one track plays at a time. A loop count of -1 repeats the track until it is
            // stopped.
            if (musicMode == 0) {
                return;
            }
            GameCanvas.stopMusic();
            stopMidi();
            choiceCursor = musicId;
            midiPlayer = Manager.createPlayer(
                    getClass().getResourceAsStream(new StringBuffer().append(trackNames[musicId]).append(".mid").toString()),
                    "audio/midi"
            );
            midiPlayer.realize();
            midiPlayer.prefetch();
            midiPlayer.setLoopCount(-1);
            midiPlayer.start();
        } catch (Exception ex) {
        }
    }

    private static void stopMidi() {
        if (midiPlayer != null) {
            try {
                midiPlayer.stop();
                midiPlayer.close();
                midiPlayer = null;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private static void playMusic(int musicId, int loopCount) {
        // Plays only when musicMode is 5. Asking for the track that is already playing does
        // nothing.
        if (musicMode == 5 && musicId >= 0) {
            try {
                if (currentTrack != musicId) {
                    GameCanvas.stopMusic();
                    currentTrack = musicId;
                    String resourcePath = new StringBuffer().append(trackNames[musicId]).append(".mid").toString();
                    InputStream stream = "".getClass().getResourceAsStream(resourcePath);
                    musicPlayer = Manager.createPlayer(stream, "audio/midi");
                    musicPlayer.realize();
                    musicPlayer.prefetch();
                    currentTrack = musicId;
                    int i = musicMode;
                    setMusicVolume(i);
                    musicPlayer.setLoopCount(loopCount);
                    musicPlayer.start();
                    setMusicVolume(i);
                }
            } catch (Exception ex) {
                System.out.println(new StringBuffer().append("playsound=").append(ex.toString()).toString());
            }
        }
    }

    public static void stopMusic() {
        // Resetting currentTrack lets the next playMusic call restart any track, including the one
        // just stopped.
        currentTrack = -1;
        try {
            if (musicPlayer == null) {
                return;
            }
            musicPlayer.stop();
            musicPlayer.close();
            musicPlayer = null;
            System.gc();
        } catch (Exception ex) {
        }
    }

    static byte readSignedByte(DataInputStream in) {
        try {
            return in.readByte();
        } catch (Throwable ex) {
            throw rethrow(ex);
        }
    }

    static int readUnsignedByte(DataInputStream in) {
        try {
            return in.readByte() & 255;
        } catch (Throwable ex) {
            throw rethrow(ex);
        }
    }

    static int readUnsignedShort(DataInputStream in) {
        try {
            // Unsigned, range 0 to 65535. Bytes 0xFF 0xFE give 65534, while readSignedShort returns -2
            // for the same bytes.
            int hi = (in.readByte() & 255) << 8;
            int lo = in.readByte() & 255;
            return hi | lo;
        } catch (Throwable ex) {
            throw rethrow(ex);
        }
    }

    static short readSignedShort(DataInputStream in) {
        try {
            int hi = in.readByte() << 8;
            int lo = in.readByte() & 255;
            return (short) (hi | lo);
        } catch (Throwable ex) {
            throw rethrow(ex);
        }
    }

    /**
     * Big-endian, with the first byte read becoming the most significant.
     */
    static int readInt(DataInputStream in) {
        try {
            int b1 = (in.readByte() & 255) << 24;
            int b2 = (in.readByte() & 255) << 16;
            int b3 = (in.readByte() & 255) << 8;
            int b4 = in.readByte() & 255;
            return b1 | b2 | b3 | b4;
        } catch (Throwable ex) {
            throw rethrow(ex);
        }
    }

    /**
     * Reads count bytes into dst[] from index 0; returns the number read or -1 on failure.
     */
    static int readBytes(DataInputStream in, byte[] dst, int offset, int count) {
        if (dst == null) {
            return -1;
        }
        if (count + 0 > dst.length) {
            return -1;
        }
        // When a read fails partway, the bytes already stored stay in dst and the method still
        // returns -1.
        int i = 0;
        while (i < count) {
            try {
                dst[i + 0] = in.readByte();
                i++;
            } catch (Exception e) {
                return -1;
            }
        }
        return i;
    }

    public static void drawRegion(Image img, int x, int y, int w, int h, int transform,
                                  int destX, int destY, int anchor) {
        try {
            // Any exception from the draw is ignored, so a region outside the image draws nothing.
            screenGraphics.drawRegion(img, x, y, w, h, transform, destX, destY, anchor);
        } catch (Exception ex) {
        }
    }

    private static void showError(String label, Exception ex) {
        // Draws in red on screenGraphics, so screenGraphics must already be set.
        GameCanvas.screenGraphics.setColor(16711680);
        GameCanvas.screenGraphics.drawString(label, 10, 10, 20);
        GameCanvas.screenGraphics.drawString(ex.toString(), 0, 50, 20);
        ex.printStackTrace();
    }

    public static Image loadImage(String path) {
        Image result = null;
        try {
            // Returns null when the image cannot be created, after drawing the error on screen.
            result = Image.createImage(path);
        } catch (Exception ex) {
            showError(new StringBuffer().append("CGame createImage=").append(path).toString(), ex);
        }
        return result;
    }

    private void loadGliNames() {
        DataInputStream in = null;
        try {
            in = new DataInputStream(getClass().getResourceAsStream("/GLIName.lst"));
            short count = in.readShort();
            gliNames = new String[count];
            GameCanvas.gliCount = count;
            entities = new PaletteImageCache[count];
            int i = 0;
            while (i < count) {
                gliNames[i] = in.readUTF();
                i++;
            }
            in.close();
        } catch (Exception ex) {
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException closeEx) {
                    closeEx.printStackTrace();
                }
            }
        }
    }

    // lets the stream readers pass IOException on without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }



    /**
     * Draws cols by rows cells, each cellW + gap apart horizontally and cellH + gap vertically,
     * shifted right by 40 and left by scrollOffset; flashing picks heroItemsBack instead of
     * infoImage.
     */
    private void drawTileGrid(int rows, int cols, int cellW, int cellH, int gap, int color, int scrollOffset) {
        screenGraphics.setColor(16711935);
        for (int col = 0; col < cols; col++) {
            for (int row = 0; row < rows; row++) {
                if (flashing) {
                    screenGraphics.drawImage(heroItemsBack, anchorX + col * cellW + col * gap - scrollOffset + 40, row * cellH + anchorY + row * gap, 20);
                } else {
                    screenGraphics.drawImage(infoImage, anchorX + col * cellW + col * gap - scrollOffset + 40, row * cellH + anchorY + row * gap, 20);
                }
            }
        }
    }

    /**
     * Fills width with tiles half the image width wide: the left half as the first tile, the same
     * half with transform 2 as the last, and the right half in between. An image 20 wide over
     * width 150 gives 15 tiles of 10. With a single tile, only the first piece is drawn; an image
     * narrower than 2 px divides by zero.
     */
    private static void drawTiledImage(Image image, int x, int y, int width, int offset) {
        int count = width / (image.getWidth() / 2);
        for (int i = 0; i < count; i++) {
            if (i == 0) {
                drawRegion(image, 0, 0, image.getWidth() / 2, image.getHeight(), 0, x - offset, y, 20);
            } else if (i == count - 1) {
                drawRegion(image, 0, 0, image.getWidth() / 2, image.getHeight(), 2, x + (count - 1) * (image.getWidth() / 2) - offset, y, 20);
            } else {
                drawRegion(image, image.getWidth() / 2, 0, image.getWidth() / 2, image.getHeight(), 0, x + i * (image.getWidth() / 2) - offset, y, 20);
            }
        }
    }

    /**
     * Draws one spriteFrames entry clipped to the given rectangle, starting at x descScrollX -
     * scrollBase. Callers store the returned x back into descScrollX, so the text moves left by
     * scrollBase each frame. With 12 px per entry, once the right end of the text passes left of
     * viewWidth, it restarts at resetValue.
     */
    private int drawScrollingList(Graphics graphics, int listIdx, int viewWidth, int resetValue, int clipX0, int clipY0, int clipW, int clipH, int color) {
        int contentHeight = spriteFrames[listIdx].length * 12;
        // restart the scrolling text once it has moved fully past the view
        if ((visibleStart = (visibleStart = descScrollX) - scrollBase) + contentHeight < viewWidth) {
            visibleStart = resetValue;
        }
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        // The previous clip is saved and restored so that drawing after this call is not cut to
        // the strip.
        graphics.setClip(clipX0, clipY0, clipW, clipH);
        drawBitmapList(spriteFrames[listIdx], graphics, visibleStart, clipY0, 1280, 15, 0, 5251090);
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        return visibleStart;
    }

    /**
     * largeTitleImage holds three frames stacked vertically; the shop uses frame 0 and the inventory
     * uses frame 1.
     */
    private void drawHeaderFrame(int x, int y, int frame) {
        drawFrame(largeTitleImage, x, 45, largeTitleImage.getWidth(), largeTitleImage.getHeight() / 3, frame, 1, 0);
    }

    /**
     * Draws the shop screen and handles its input in the same call: slot selection while browsing
     * is set, then list selection while confirming is set.
     */
    private void drawShopScreen() {
        int gold = gameData.getGold();
        clearScreen();
        drawBackground();
        setPosition(menuBackdrop, 160 - slideX, 160);
        drawMenuSprite(0);
        int headerX = (320 - largeTitleImage.getWidth()) / 2;
        drawHeaderFrame(headerX - slideX, 45, 0);
        cursorPos2[0] = gridCursorX;
        cursorPos2[1] = gridCursorY;
        drawTiledImage(heroStatusBack, 85, 95, 150, slideX);
        drawTiledImage(boxDown, 85, 70, 150, slideX);
        drawTabs(slideX);
        drawBottomBar(0);
        flashing = false;
        setAnchor(45, 170);
        gridCols = 5;
        gridRows = 1;
        int cellWidth = this.cellWidth;
        int cellHeight = this.cellHeight;
        drawTileGrid(gridRows, gridCols, cellWidth, cellHeight, 0, 16711935, slideX);
        gameData.drawBoard(screenGraphics, anchorX, anchorY, gridRows, gridCols, cellWidth, cellHeight, 0, cooldownB, 0, slideX);
        drawPortrait(0, 160 - slideX, 171);

        // choice = row * 2 + column over the two 2x1 grids. cursorSub is the row (0 at y 100, 1
        // below it) and cursorDir is the column (0 at x 50, 1 at x 158), so choice runs from 0 to
        // 3.
        int choice = (cursorSub << 1) + cursorDir;
        if (confirming) {
            if (buyEnabled) {
                // The list entry is the cursor column cooldownA (0 to 4) plus the scroll offset
                // cooldownB; it is drawn only when it indexes itemList.
                int slot = cooldownA + this.cooldownB;
                screenGraphics.setColor(65280);
                drawTiledImage(itemTipBackImage, 90, 223, 140, slideX);
                if (slot >= 0 && slot < gameData.itemList.size()) {
                    // itemList holds item ids as decimal strings; Integer.parseInt throws
                    // NumberFormatException for any other text.
                    int itemId = Integer.parseInt((String) gameData.itemList.elementAt(slot));
                    ActorState item = gameData.findItem(itemId);
                    // Descriptions sit at every second spriteFrames index from 134, one per level:
                    // level 1 uses 134 and level 3 uses 138.
                    int animIndex = 134 + ((item.getTag() - 1) << 1);
                    descScrollX = drawScrollingList(screenGraphics, animIndex, bottomBar.getWidth(), 320 - bottomBar.getWidth(), bottomBar.getWidth() + 40, 320 - ((bottomBar.getHeight() / 5) << 2) + 13, 320 - (bottomBar.getWidth() << 1) - 80, bottomBar.getHeight() / 5, 5251090);
                }
            }
        } else if (statusTabOpen) {
            drawTiledImage(itemTipBackImage, 90, 223, 140, slideX);
            if (gameData.itemSlots[choice] != null) {
                ActorState item = gameData.itemSlots[choice];
                int animIndex = 134 + ((item.getTag() - 1) << 1);
                descScrollX = drawScrollingList(screenGraphics, animIndex, bottomBar.getWidth(), 320 - bottomBar.getWidth(), bottomBar.getWidth() + 40, 320 - ((bottomBar.getHeight() / 5) << 2) + 13, 320 - (bottomBar.getWidth() << 1) - 80, bottomBar.getHeight() / 5, 5251090);
            }
        }
        flashing = true;
        setAnchor(50, 100);
        drawTileGrid(2, 1, cellWidth, cellHeight, 5, 16711935, slideX);
        setAnchor(158, 100);
        drawTileGrid(2, 1, cellWidth, cellHeight, 5, 16711935, slideX);
        if (statusTabOpen) {
            screenGraphics.setColor(65280);
            // At y 170 and below, the cursor is in the list strip and drawn as an animated arrow;
            // above that, bagImage marks one of the slots.
            if (gridCursorY >= 170) {
                // selectorImage holds two frames stacked vertically. selectorFrames lists which one to
                // show, and the static arrowFrame, shared with the inventory screen, advances once
                // per drawn frame and wraps to 0.
                drawRegion(selectorImage, 0, 0 + (selectorImage.getHeight() >> 1) * selectorFrames[selectorFrameIndex], selectorImage.getWidth(), selectorImage.getHeight() >> 1, 0, gridCursorX + 40, gridCursorY, 20);
                if (++selectorFrameIndex > selectorFrames.length - 1) {
                    selectorFrameIndex = 0;
                }
            } else {
                screenGraphics.drawImage(bagImage, gridCursorX - 2 + 40, gridCursorY - 2, 20);
            }
            drawTiledImage(moneyBackImage, 90, 200, 140, slideX);
            screenGraphics.drawImage(moneyIconImage, 100, 205, 20);
            drawDigits(digitsImage, gold, 120, 205, 1, 0, screenGraphics);
        }
        gameData.drawOverlay(screenGraphics, slideX);
        if (statusTabOpen) {
            // first pick one of the slots, then pick the list entry that goes into it
            if (browsing) {
                if (isKeyPressed(4) | isKeyPressed(256)) {
                    // Each key press sets descScrollX to 300, restarting the scrolling description
                    // near x 300.
                    descScrollX = 300;
                    if (gridCursorX == 50) {
                        gridCursorX = 158;
                        cursorDir = 1;
                        return;
                    }
                    if (gridCursorX == 158) {
                        gridCursorX = 50;
                        cursorDir = 0;
                        return;
                    }
                } else if (isKeyPressed(8) | isKeyPressed(1024)) {
                    descScrollX = 300;
                    if (gridCursorX == 50) {
                        gridCursorX = 158;
                        cursorDir = 1;
                        return;
                    }
                    if (gridCursorX == 158) {
                        gridCursorX = 50;
                        cursorDir = 0;
                        return;
                    }
                } else if (isKeyPressed(1) | isKeyPressed(64)) {
                    descScrollX = 300;
                    if (gridCursorY > 100) {
                        gridCursorY = 100;
                        cursorSub = 0;
                        return;
                    }
                } else if (isKeyPressed(2) | isKeyPressed(4096)) {
                    descScrollX = 300;
                    if (gridCursorY <= 105 + cellHeight) {
                        gridCursorY = 105 + cellHeight;
                        cursorSub = 1;
                        return;
                    }
                } else {
                    if (isKeyPressed(1048576) | isKeyPressed(512) | isKeyPressed(65536)) {
                        descScrollX = 300;
                        // Choices 0 and 1 form the top row and select 0; choices 2 and 3 select 1.
                        gameData.filterForEquipRow((byte) (choice == 0 || choice == 1 ? 0 : 1));
                        gridCursorX = 45;
                        gridCursorY = 170;
                        browsing = false;
                        confirming = true;
                        return;
                    }
                    if (isKeyPressed(131072)) {
                        buyEnabled = false;
                        cursorSub = 0;
                        cursorDir = 0;
                        return;
                    }
                }
            } else if (confirming) {
                if (isKeyPressed(4) | isKeyPressed(256)) {
                    descScrollX = 300;
                    if (gridCursorX > 45) {
                        // The cursor moves one cell width at a time and stays between x 45 and x
                        // 165.
                        gridCursorX -= cellWidth;
                        if (gridCursorX <= 45) {
                            gridCursorX = 45;
                        }
                    }
                    // Stepping left past the first column scrolls the list back by one instead;
                    // both counters stop at 0.
                    cooldownA--;
                    if (cooldownA < 0) {
                        cooldownA = 0;
                        this.cooldownB--;
                        if (this.cooldownB < 0) {
                            this.cooldownB = 0;
                            return;
                        }
                    }
                } else if (isKeyPressed(8) | isKeyPressed(1024)) {
                    descScrollX = 300;
                    if (gridCursorX >= 45) {
                        gridCursorX += cellWidth;
                        if (gridCursorX >= 165) {
                            gridCursorX = 165;
                        }
                    }
                    // Stepping right past the fifth column scrolls the list forward by one, up to
                    // maxSlot.
                    cooldownA++;
                    if (cooldownA > 4) {
                        cooldownA = 4;
                        this.cooldownB++;
                        short maxSlot;
                        // maxSlot is size - 5, plus one once there are at least five entries. For
                        // example, 8 entries give 3 + 1 = 4, and fewer than five keep it at 0, so
                        // the list cannot scroll.
                        if ((maxSlot = (short) (gameData.itemList.size() - 5)) < 0) {
                            maxSlot = 0;
                        }
                        if (gameData.itemList.size() >= 5) {
                            maxSlot++;
                        }
                        if (this.cooldownB > maxSlot) {
                            this.cooldownB = maxSlot;
                            return;
                        }
                    }
                } else if (!(isKeyPressed(1) | isKeyPressed(64)) && !(isKeyPressed(2) | isKeyPressed(4096))) {
                    if (isKeyPressed(1048576) | isKeyPressed(512) | isKeyPressed(65536)) {
                        descScrollX = 300;
                        // Confirming passes the list entry and the slot to moveItem, then resets
                        // cursor, column and scroll, and returns to slot selection.
                        gridCursorX = 50;
                        gridCursorY = 100;
                        browsing = true;
                        confirming = false;
                        int slot = cooldownA + this.cooldownB;
                        gameData.moveItem(slot, choice);
                        this.cooldownB = 0;
                        cooldownA = 0;
                        cursorSub = 0;
                        cursorDir = 0;
                        return;
                    }
                    if (isKeyPressed(131072)) {
                        gridCursorX = 50;
                        gridCursorY = 100;
                        browsing = true;
                        confirming = false;
                        this.cooldownB = 0;
                        cooldownA = 0;
                        cursorSub = 0;
                        cursorDir = 0;
                    }
                }
            }
        }
    }

    private void drawTabArrows(int tabRow, int offset) {
        switch (tabRow) {
            case 0:
                // Anchor 24 is TOP | RIGHT and 20 is TOP | LEFT, so the two arrows frame the
                // selection from either side. The phase cycles 0, 1, 2, moving them toward each
                // other by up to 2 px before jumping back.
                screenGraphics.drawImage(arrowImage, 90 + arrowBob + hubTab * 50 - offset, 72, 24);
                drawRegion(arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), 2, 125 - arrowBob + hubTab * 50 - offset, 72, 20);
                if (arrowBob < 3) {
                    arrowBob++;
                    if (arrowBob >= 3) {
                        arrowBob = 0;
                        return;
                    }
                }
                break;
            case 1:
                screenGraphics.drawImage(arrowImage, 90 + categoryArrowBob + menuIndex * 48 - offset, 95, 24);
                drawRegion(arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), 2, 130 - categoryArrowBob + menuIndex * 48 - offset, 95, 20);
                if (categoryArrowBob < 3) {
                    categoryArrowBob++;
                    if (categoryArrowBob >= 3) {
                        categoryArrowBob = 0;
                    }
                }
                break;
        }
    }

    /**
     * Draws the three tab labels, spriteFrames 68 to 70, 49 px apart; with doneA, the selected tab
     * gets flashFrame behind it and its label redrawn in color 0.
     */
    private void drawCategoryTabs(int offset) {
        screenGraphics.setColor(0);
        for (int i = 0; i < 3; i++) {
            if (doneA && i == menuIndex) {
                drawTiledImage(flashFrame, 54 + i * 49 + 40, 91, 35, slideX);
            }
            drawBitmapList(spriteFrames[i + 68], screenGraphics, 58 + i * 49 - offset + 40, 95, 40, 15, 0, 10635286);
            if (doneA) {
                if (menuIndex == 0) {
                    drawBitmapList(spriteFrames[68], screenGraphics, 58 + menuIndex * 49 - offset + 40, 95, 40, 15, 0, 0);
                } else if (menuIndex == 1) {
                    drawBitmapList(spriteFrames[69], screenGraphics, 58 + menuIndex * 49 - offset + 40, 95, 40, 15, 0, 0);
                } else if (menuIndex == 2) {
                    drawBitmapList(spriteFrames[70], screenGraphics, 58 + menuIndex * 49 - offset + 40, 95, 40, 15, 0, 0);
                }
            }
        }
        if (doneA && !buyEnabled) {
            drawTabArrows(1, slideX);
        }
    }

    /**
     * Draws the inventory screen and handles its input in the same call: the tab row while doneB
     * is set, the item grid while buyEnabled is set, and the trade confirmation while
     * tradeConfirming is set.
     */
    private void drawInventoryScreen() {
        int gold = gameData.getGold();
        short pages;
        // Counts rows of five entries, rounding up only when there is at least one full row: 12
        // entries give 2 + 1 = 3 rows, while 3 entries give 0.
        if ((pages = (short) (gameData.itemList.size() / 5)) != 0 && gameData.itemList.size() % 5 != 0) {
            pages++;
        }
        short maxPage;
        // Three rows are visible, so the top row, counted from 1, may go up to rows - 2. For
        // example, 23 entries give 5 rows and a top row of at most 3, and up to 15 entries keep it
        // at 1.
        if ((maxPage = (short) (pages - 2)) <= 0) {
            maxPage = 1;
        }
        clearScreen();
        drawBackground();
        setPosition(menuBackdrop, 160 - slideX, 160);
        drawMenuSprite(0);
        int headerX = (320 - largeTitleImage.getWidth()) / 2;
        drawHeaderFrame(headerX - slideX, 45, 1);
        drawTiledImage(boxDown, 85, 70, 150, slideX);
        drawTabs(slideX);
        drawTiledImage(flashOverlay, 82, 105, 155, slideX);
        drawCategoryTabs(slideX);
        setAnchor(44, 110);
        gridCols = 5;
        gridRows = 3;
        drawTileGrid(gridRows, gridCols, 30, 26, 0, 16711935, slideX);
        drawBottomBar(0);
        if (bagTabOpen) {
            drawTiledImage(moneyBackImage, 90, 195, 140, slideX);
            screenGraphics.drawImage(moneyIconImage, 60 - slideX + 40, 199, 20);
            drawTiledImage(itemTipBackImage, 90, 223, 140, slideX);
            drawDigits(digitsImage, gold, 80 - slideX + 40, 200, 1, 0, screenGraphics);
        }
        int cellWidth = this.cellWidth;
        int cellHeight = this.cellHeight;
        // lastChoice is a top row counted from 1, so the board is drawn scrolled by lastChoice - 1
        // rows of five.
        gameData.drawBoard(screenGraphics, anchorX, anchorY, gridRows, gridCols, cellWidth, cellHeight, 0, 0, lastChoice - 1, slideX);
        ActorState item;
        if (buyEnabled) {
            // list position under the cursor on the current page
            listIndex = (gridCursorX - 44) / cellWidth + (gridCursorY - 110) / infoImage.getHeight() * 5 + (lastChoice - 1) * 5;
            // With the cursor two cells right and one row down and top row 2, listIndex is 2 + 5 +
            // 5 = 12; positions past the end of the list draw no text.
            if (listIndex < gameData.itemList.size()) {
                int itemId = Integer.parseInt((String) gameData.itemList.elementAt(listIndex));
                ActorState cursorItem = gameData.findItem(itemId);
                int descIndex = 134 + ((cursorItem.getTag() - 1) << 1);
                descScrollX = drawScrollingList(screenGraphics, descIndex, bottomBar.getWidth(), 320 - bottomBar.getWidth(), bottomBar.getWidth() + 40, 320 - ((bottomBar.getHeight() / 5) << 2) + 13, 320 - (bottomBar.getWidth() << 1) - 80, bottomBar.getHeight() / 5, 5251090);
            }
            drawRegion(selectorImage, 0, 0 + (selectorImage.getHeight() >> 1) * selectorFrames[selectorFrameIndex], selectorImage.getWidth(), selectorImage.getHeight() >> 1, 0, gridCursorX + 40, gridCursorY, 20);
            if (++selectorFrameIndex > selectorFrames.length - 1) {
                selectorFrameIndex = 0;
            }
        }
        // The detail panel shows the 20000 price only for type 4 entries, the only ones the
        // confirm step can trade.
        if (tradeConfirming && listIndex < gameData.itemList.size()) {
            int itemId = Integer.parseInt((String) gameData.itemList.elementAt(listIndex));
            item = gameData.findItem(itemId);
            animators[19].drawEntries(0, 5, 160, 160, false, false);
            int labelBottom = item.drawLabel(screenGraphics, 160, 100, 320, 2, 16729173);
            labelBottom += 15;
            drawBitmapList(spriteFrames[134 + ((item.getTag() - 1) << 1)], screenGraphics, 96, labelBottom + 12, 124, 15, 0, 0);
            if (item.getType() == 4) {
                drawRegion(isMixingImage, 0, 0, isMixingImage.getWidth(), isMixingImage.getHeight() >> 1, 0, 93, 213 - (isMixingImage.getHeight() >> 1), 0);
                drawRegion(isMixingImage, 0, isMixingImage.getHeight() >> 1, isMixingImage.getWidth(), isMixingImage.getHeight() >> 1, 0, 227 - isMixingImage.getWidth(), 213 - (isMixingImage.getHeight() >> 1), 0);
                int priceY = drawBitmapList(spriteFrames[2], screenGraphics, 160, 170, 320, 15, 2, 0);
                priceY += 15;
                drawDigits(digitsImage, 20000, 160, priceY, 1, 2, screenGraphics);
            }
        }
        if (bagTabOpen && doneA) {
            if (doneB) {
                // 260 is 4 | 256, the same two bits the shop tests one at a time for this
                // direction; 1032, 65 and 4098 likewise join 8 | 1024, 1 | 64 and 2 | 4096.
                if (isKeyPressed(260)) {
                    menuIndex--;
                    if (menuIndex < 0) {
                        menuIndex = 0;
                        return;
                    }
                    selectCategory();
                    return;
                }
                if (isKeyPressed(1032)) {
                    menuIndex++;
                    if (menuIndex > itemTabNames.length - 1) {
                        menuIndex = itemTabNames.length - 1;
                        return;
                    }
                    selectCategory();
                    return;
                }
                // 1053186 joins the confirm bits 1048576 | 512 with 4096 | 2, so either confirming
                // or pressing down leaves the tab row for the item grid.
                if (isKeyPressed(1053186)) {
                    descScrollX = 300;
                    doneB = false;
                    buyEnabled = true;
                    return;
                }
                if (isKeyPressed(131072)) {
                    doneA = false;
                    bagTabOpen = false;
                    return;
                }
            } else if (buyEnabled) {
                // Left and right wrap across the five columns, from x 44 to 44 + 4 cell widths,
                // instead of stopping.
                if (isKeyPressed(260)) {
                    descScrollX = 300;
                    gridCursorX -= cellWidth;
                    if (gridCursorX < 44) {
                        gridCursorX = 44 + (cellWidth << 2);
                        return;
                    }
                } else if (isKeyPressed(1032)) {
                    descScrollX = 300;
                    gridCursorX += cellWidth;
                    if (gridCursorX > 44 + (cellWidth << 2)) {
                        gridCursorX = 44;
                        return;
                    }
                } else if (isKeyPressed(65)) {
                    descScrollX = 300;
                    // Up moves the cursor within the visible rows first and scrolls only from the
                    // top row; lastChoice never drops below 1.
                    if (gridCursorY > 110) {
                        gridCursorY -= infoImage.getHeight();
                        return;
                    }
                    if (--lastChoice <= 0) {
                        lastChoice = 1;
                        return;
                    }
                } else if (isKeyPressed(4098)) {
                    descScrollX = 300;
                    // Down moves the cursor to the third visible row at most, then scrolls, capped
                    // at maxPage.
                    if (gridCursorY < 110 + (infoImage.getHeight() << 1)) {
                        gridCursorY += infoImage.getHeight();
                        return;
                    }
                    if (++lastChoice >= maxPage) {
                        lastChoice = maxPage;
                        return;
                    }
                } else if (isKeyPressed(1114624)) {
                    // 1114624 is 1048576 | 65536 | 512, the confirm bits the shop tests
                    // separately; only an entry inside the list opens the confirmation.
                    descScrollX = 300;
                    if (listIndex < gameData.itemList.size()) {
                        tradeConfirming = true;
                        buyEnabled = false;
                        return;
                    }
                } else if (!isKeyPressed(65536) && isKeyPressed(131072)) {
                    // Back leaves the grid for the tab row only while 65536 is not held, and it
                    // resets the cursor and the top row.
                    doneB = true;
                    buyEnabled = false;
                    gridCursorX = 44;
                    gridCursorY = 110;
                    lastChoice = 1;
                    return;
                }
            } else if (tradeConfirming) {
                if (isKeyPressed(1114624)) {
                    if (listIndex < gameData.itemList.size()) {
                        String itemName;
                        int itemId = Integer.parseInt(itemName = (String) gameData.itemList.elementAt(listIndex));
                        if ((item = gameData.findItem(itemId)).getType() == 4) {
                            // Only type 4 entries can be traded, and only when their category is
                            // unlocked; the price matches the 20000 shown in the detail panel.
                            byte category = item.getValueE();
                            if (gameData.isUnlocked(category)) {
                                // trading costs 20000 gold
                                if (gameData.getGold() >= 20000) {
                                    // Gold is taken and the traded entry removed before its
                                    // replacement is added; the replacement is looked up through
                                    // itemIndexTable at category - 1, so categories count from 1.
                                    gameData.spendGold(20000);
                                    gameData.removeItem(Integer.parseInt((String) gameData.inventory.elementAt(listIndex)));
                                    int i3 = GameData.itemIndexTable[category - 1] - 1;
                                    ActorState item1 = menus[i3];
                                    gameData.addItem(item1);
                                    hudPanel.addIconLabelMessage(category + 49, (byte) 1);
                                    hudPanel.addIconMessage(item1.getAnimIndex(), 1, (byte) 1);
                                    selectCategory();
                                    if (fromPauseMenu && hasFlag(4)) {
                                        gameData.questFlag = true;
                                    }
                                    // Saving happens after every successful trade, whether or not
                                    // changed was set.
                                    gameData.save();
                                    gameData.refreshData();
                                } else {
                                    // Message 0 is shown when gold is short and message 3 when the
                                    // category is locked; neither path changes the inventory.
                                    hudPanel.addTextMessage(0, (byte) 1);
                                }
                            } else {
                                hudPanel.addTextMessage(3, (byte) 1);
                            }
                        }
                    }
                    // Any confirm press ends the confirmation and returns to grid browsing, even
                    // when no trade took place.
                    tradeConfirming = false;
                    buyEnabled = true;
                }
                if (isKeyPressed(131072)) {
                    tradeConfirming = false;
                    buyEnabled = true;
                }
            }
        }
    }


    // Called while the screen cannot be used (wrong orientation, a message up): held and queued
    // keys are dropped so nothing acts behind it.
    private void discardInput() {
        resetKeys();
    }

    private void tickAnimation() {
    }

    // The saved sound choice and story chapter.
    private void loadSettings() {
        musicMode = gameData.sound;
        cursorPos = (byte) gameData.chapter;
    }

    // Bank B holds the texts of every screen, the loading tips and the digits.
    private static void loadCommonImages() {
        loadLoadingFont();
    }

    private void saveProgress() {
        gameData.saveProgress();
    }

    // The per-round state: the timer, the round's decision and the end-of-round flags.
    static void resetMatch() {
        countdown = Sprite.ROUND_TIME;
        activeSlot = 0;
        roundOver = false;
        flags[0] = false;
        flags[1] = false;
        entranceDone[0] = false;
        entranceDone[1] = false;
        animating = false;
        pathDone = false;
        flashPending = false;
        idleTicks = 0;
        Sprite.newRound();
    }

    // Drops the actors of the finished round before the fighters are created again.
    private static void clearSprites() {
        resetSceneState();
    }

    // Only the tutorial reaches a won match here: it ends the tutorial, back to the mode select.
    private void finishMatch() {
        if (hasFlag(1)) {
            Sprite.stats[15] = 0;
            exitToMenu();
        }
    }

    private static boolean isSceneActive() {
        return true;
    }

    // The cut-scene's line is over once its speaker has shown every page or its message was read;
    // a scene that ends or is skipped closes it too.
    private void endFinishedLine() {
        if (speakerSprite != null && Sprite.finished || speakerSprite == null && !hudPanel.isVisible() || !schedulePlaying) {
            Sprite.active = false;
        }
    }

    private static void playBackSound() {
    }

    private static void releaseCache() {
    }

    // A purchase that started no payment ends here: the detail view closes, nothing is given.
    private void completePurchase() {
        inSelection = false;
        buyEnabled = true;
    }

    private void setScrollState(int state) {
    }
}
