import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class GameCanvas extends Canvas implements Runnable {

    public static boolean gameRunning = true;
    public static GameData gameData;
    public static Host host;
    public static Item[] menus;
    static boolean needsRefresh;
    private static String[] labels;
    static byte[][] tileData;
    static int frameCount;
    public static Entry[] entities;
    public static Entry mainGli;
    static Entity[] animators;
    static byte[] buffer;
    static short[] offsets;
    static Sprite[] actorTypes;
    static short[] actorNext;
    private static short[] flagIds;
    private static int[] mapWidthTiles;
    private static int[] mapHeightTiles;
    private static int[] fullW;
    private static int[] fullH;
    private static short[] palette;
    private static byte[] actorCounts;
    private static short[][] actorSchedule;
    static byte[][][] mapData;
    static int scheduleIndex;
    static int scheduleStep;
    static int scrollX;
    static Sprite activeScene;
    private static boolean autoScroll;
    static int offsetX;
    private static short[] timers;
    private static int actorTotal;
    static int[] actorFlags;
    static int lapCount;
    private static short[] actorLinks;
    private static int actorIndex;
    private static boolean pending;
    private Image backdrop;
    public static int screenWidth;
    private static int screenHeight;
    static boolean loaded;
    static Image bgImage;
    static Image opponentBodyImage;
    static Image[] digitImages;
    static Image hudImage;
    static byte[][] paletteBytes;
    static int currentLevel;
    static int enemyId;
    static short heroMp;
    private boolean alertShown;
    static int offsetY;
    private static short coins;
    static short comboCount;
    static boolean confirmed;
    static int enemyCount;
    private static Sprite cinematic;
    static short[][] spawnTable;
    static int columns;
    private Button[] buttons;
    private static int introTimer;
    static int lastKey;
    static Graphics screenGraphics;
    static byte cursorPos;
    private int frameCount2;
    private static byte[] script;
    private static int bitIndex;
    static int connectionState;
    private static byte subState;
    static boolean debugLog;
    static byte[][][] fontBank;
    static byte[][][] spriteFrames;
    static int textEndX;
    private static int currentTrack;
    private static Player musicPlayer;
    private static String[] trackNames;
    private static int musicMode;
    private static Player midiPlayer;
    private int choiceCursor;

    /**
     * Loads a level in stages, one step per call, and returns introTimer so the caller can show
     * progress. If a step throws, introTimer keeps its value and the next call runs the same step
     * again. The last stage, at 100, hands control to another state through changeState.
     */
    private int loadTick() {
        try {
            if (introTimer <= 0) {
                gameRunning = true;

                subState = 0;
                GameCanvas.updateInput();

                // Under flag 4, lapCount comes from the script at cursorPos and cursorPos moves on
                // by one, so each load in that mode reads the next script entry.
                if (GameCanvas.hasFlag(4)) {
                    lapCount = script[cursorPos];
                    debugLog = true;
                    cursorPos++;
                } else if (GameCanvas.hasFlag(8)) {
                    buttons[0].activate();
                } else {
                    lapCount = enemyId;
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
                introTimer = 1;
            } else if (introTimer < 2) {
                loadFontFile("/gamefont.bin");
                resetLevel(true);
                introTimer = 2;
            } else if (introTimer < 3) {
                GameCanvas gcv = this;
                int bgIndex;
                // only three backgrounds exist, later levels pick one at random
                if ((bgIndex = lapCount + 1) > 3) {
                    bgIndex = Rect.random(1, 3);
                }
                try {
                    gcv.backdrop = Image.createImage(new StringBuffer().append("/bg_").append(bgIndex).append(".img").toString());
                } catch (IOException iex) {
                }
                screenWidth = gcv.backdrop.getWidth();
                screenHeight = gcv.backdrop.getHeight();
                GameCanvas.initMapSizes();

                introTimer = 3;
            } else if (introTimer < 3 + entities.length) {
                int idx = introTimer - 3;

                if (Sprite.isCharacter(idx)) {
                    GameCanvas.loadGli(idx, true);
                } else if (GameCanvas.isSpecial(idx)) {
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

                introTimer++;
            } else if (introTimer < 68) {
                if (currentLevel == enemyId) {
                    mainGli = new Entry();
                    mainGli.load(labels[currentLevel]);
                    mainGli.init(1, 0);
                    mainGli.prepare();
                }
                introTimer = 68;
            } else if (introTimer == 68) {
                initMenus();

                introTimer++;
            } else if (introTimer == 69) {
                introTimer++;
            } else if (introTimer == 70) {
                introTimer++;
            } else if (introTimer == 71) {
                mapWidthTiles = new int[1];
                mapHeightTiles = new int[1];
                fullW = new int[1];
                fullH = new int[1];
                // Map size in 10-pixel tiles, with the remainder dropped. For example, a 245 x 180
                // backdrop gives 24 x 18 tiles.
                mapWidthTiles[0] = screenWidth / 10;
                mapHeightTiles[0] = screenHeight / 10;
                fullW[0] = screenWidth;
                fullH[0] = screenHeight;
                introTimer++;
            } else if (introTimer == 72) {
                // introTimer moves on before loadTiles runs, so an exception thrown by loadTiles
                // does not make this step repeat.
                introTimer++;
                loadTiles();
            } else if (introTimer == 73) {
                introTimer = 80;
            } else if (introTimer == 80) {
                introTimer = 90;
            } else if (introTimer == 90) {
                introTimer++;
            } else if (introTimer < 99) {
                introTimer++;
            } else if (introTimer == 99) {
                loadScheduleData();

                // resetLevel sets actorLinks to null, so it is created again here before
                // initActors runs.
                actorLinks = new short[actorTotal];
                GameCanvas.initActors();

                introTimer++;
            } else if (introTimer == 100) {
                Sprite.initAll();
                if (!GameCanvas.hasFlag(4)) {
                    GameCanvas.placeHeroes();
                }
                GameCanvas.initHpBars();
                GameCanvas.initHud();
                if (GameCanvas.hasFlag(1)) {
                    animators[8].entry = entities[8];
                    enemyCount = 0;
                    GameCanvas.addFlag(2);
                    confirmed = false;

                    // Row index is enemyCount + currentLevel * columns, and enemyCount was just
                    // set to 0. For example, currentLevel 2 with columns 4 reads row 8.
                    short[] pos = spawnTable[enemyCount + currentLevel * columns];
                    short spawnType = pos[0];
                    cinematic = Sprite.spawn(8, pos[2], 0, 25600, false);
                    Sprite.attributes[4] = (short) Sprite.defaultAttribute;
                    Sprite.attributes[5] = (short) Sprite.defaultAttribute;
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

                GameCanvas.updateLevel();
                if (GameCanvas.hasFlag(1)) {
                    if (lastKey != 11) {
                        GameCanvas.playMusic(4 + currentLevel, -1); //play music
                    }
                    changeState(10);
                } else if (GameCanvas.hasFlag(4)) {
                    changeState(99);
                } else {
                    changeState(61);
                }
            }
            System.gc();
            new StringBuffer().append("loading level ").append(introTimer).append("%, : ").toString();
        } catch (Exception ex) {
            showError("CGame LoadLevel", ex);
        }
        return introTimer;
    }

    /**
     * Advances the round sequence of the current lap and reloads the level for the next round.
     */
    private void enterState(boolean delayLoadLevel) {
        // lapCount picks a sequence, and connectionState and subState track the current step
        // within it. Each call moves one step forward. When a lap is complete, the method saves,
        // switches state and returns before the level is reloaded.
        if (lapCount == 0) {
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
                        clearRound();
                        enemyId = 5;
                        gameData.save();
                        changeState(9);
                        return;
                }
            }
        } else if (lapCount == 1) {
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
                            Item menu = menus[9];

                            //thêm đồ nhân vật
                            Item g = gameData.items[2];
                            if (g == null) {
                                gameData.items[2] = new Item(menu);
                            } else {
                                gameData.removeItem(gameData.items[2]);
                                gameData.items[2] = new Item(menu);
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
                        clearRound();
                        enemyId = 3;
                        changeState(9);
                        gameData.save();
                        return;
                }
            }
        } else if (lapCount == 2) {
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
                changeState(125);
                return;
            }
        }

        GameCanvas.bgImage = null;
        GameCanvas.opponentBodyImage = null;

        // If currentLevel or enemyId is not below digitImages.length, bgImage or opponentBodyImage
        // stays null.
        int i = 0;
        while (i < digitImages.length) {
            if (i == currentLevel) {
                GameCanvas.bgImage = (digitImages[i]);
            }
            if (i == enemyId) {
                GameCanvas.opponentBodyImage = digitImages[i];
            }
            i = (byte) (i + 1);
        }
        // resetLevel(false) keeps the entities that are already loaded, and loadGli below only
        // fills slots that are still null.
        resetLevel(false);
        GameCanvas.initMapSizes();

        try {
            for (int i1 = 0; i1 < labels.length; ++i1) {
                if (isSpecial(i1)) {
                    loadGli(i1, true);
                } else {
                    loadGli(i1, false);
                }
            }

            loadTiles();
        } catch (Exception ec) {
            Exception e = ec;
            e.printStackTrace();
        }
        loadScheduleData();
        actorLinks = new short[actorTotal];
        GameCanvas.initActors();

        Sprite.initAll();
        Sprite.resetAll();
        GameCanvas.resetAnimations();
        if (connectionState == 0) {
            GameCanvas.placeHeroes();
        }

        GameCanvas.initHpBars();
        GameCanvas.initHud();

        GameCanvas.updateLevel();
        // With delayLoadLevel set, the music change is skipped and state 99 handles the rest.
        if (delayLoadLevel) {
            offsetY = 160;
            changeState(99);
            return;
        }
        if (connectionState == 0) {
            stopMidi();
            if (GameCanvas.hasFlag(16) || GameCanvas.hasFlag(64) || GameCanvas.hasFlag(4)) {
                GameCanvas.playMusic(4 + enemyId, -1);
            }
            changeState(62);
            return;
        }
        offsetY = 160;
        changeState(128);
    }

    private static void loadLoadingFont() {
        try {
            spriteFrames = null;
            // File layout: a short count, then for each entry one signed byte holding a glyph
            // count, followed by 18 bytes for each glyph. 18 bytes is 144 bits, one 12x12 bitmap.
            // On IOException, any entries not yet read stay null.
            DataInputStream dis = new DataInputStream("/loadingfont.bin".getClass().getResourceAsStream("/loadingfont.bin"));
            spriteFrames = new byte[dis.readShort()][][];
            for (int i = 0; i < spriteFrames.length; i++) {
                int size = dis.readByte();
                spriteFrames[i] = new byte[size][18];
                for (int j = 0; j < spriteFrames[i].length; j++) {
                    dis.read(spriteFrames[i][j], 0, 18);
                }
            }
        } catch (IOException ex) {
        }
    }

    private static void loadFontFile(String fileName) {
        try {
            fontBank = null;
            DataInputStream dis = new DataInputStream(fileName.getClass().getResourceAsStream(fileName));
            // Same layout as the loading font. A negative glyph count would throw
            // NegativeArraySizeException, which this catch does not handle.
            fontBank = new byte[dis.readShort()][][];
            for (int i = 0; i < fontBank.length; i++) {
                int size = dis.readByte();
                fontBank[i] = new byte[size][18];
                for (int j = 0; j < fontBank[i].length; j++) {
                    dis.read(fontBank[i][j], 0, 18);
                }
            }
        } catch (IOException ex) {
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
        int r = startX;
        String num = new StringBuffer(String.valueOf(value)).toString();
        for (int i = 0; i < num.length(); ++i) {
            drawBitmapList(spriteFrames[55 + Integer.parseInt(num.substring(i, i + 1))], g, r, startY, -1, 15, 0,
                    color);
            r += 12;
        }
        return r;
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
        bitIndex = 0;
        actorFlags = null;
        actorLinks = null;
        palette = null;
        actorCounts = null;
        actorSchedule = null;
        mapData = null;
        scheduleIndex = -1;
        scheduleStep = -1;
        scrollX = -1;
        autoScroll = false;
        Sprite.primaryList = null;
        Sprite.secondaryList = null;
        GameCanvas.resetAnimations();
        GameCanvas.resetState();

        actorIndex = 0;
        scheduleIndex = -1;
        scheduleStep = -1;
        scrollX = -1;
        activeScene = null;
        autoScroll = false;
        GameCanvas.resetAnimations2();

        pending = false;
        // timers must have at least four elements.
        timers[0] = 0;
        timers[1] = 0;
        timers[2] = 0;
        timers[3] = 0;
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
                animators[i].entry = null;
                i++;
            }
        }
        buffer = null;
        System.gc();
    }

    private static void loadGli(int index, boolean force) {
        // Under flag 4 the levelMask bit is chosen by bitIndex; otherwise it is chosen by
        // lapCount. Both are shifted as long values, so only bits 0 to 63 have meaning.
        if (GameCanvas.hasFlag(4)) {
            if ((Entity.levelMask[index] & 1L << bitIndex) != 0L) {
                if (index == 17) {
                    return;
                }
                if (entities[index] == null) {
                    entities[index] = new Entry();
                    entities[index].load(labels[index]);
                    entities[index].init(0, 0);
                    entities[index].prepare();
                }
            } else if (force) {
                // Even when forced, a character is loaded only if it is the current level's or the
                // opponent's.
                if (Sprite.isCharacter(index) && (currentLevel != index && enemyId != index)) {
                    return;
                }
                if (entities[index] == null) {
                    entities[index] = new Entry();
                    entities[index].load(labels[index]);
                    entities[index].init(0, 0);
                    entities[index].prepare();
                }
            }
        } else if (force) {
            if (Sprite.isCharacter(index) && (currentLevel != index && enemyId != index)) {
                return;
            }
            if (entities[index] == null) {
                entities[index] = new Entry();
                entities[index].load(labels[index]);
                entities[index].init(0, 0);
                entities[index].prepare();
            }
        } else if ((Entity.levelMask[index] & 1L << lapCount) != 0L) {
            if (entities[index] == null) {
                entities[index] = new Entry();
                entities[index].load(labels[index]);
                entities[index].init(0, 0);
                entities[index].prepare();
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
        ((VolumeControl) ((Controllable) musicPlayer).getControl("VolumeControl")).setLevel(100);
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

    static byte readUnsignedByte(DataInputStream in) {
        try {
            return (byte) (in.readByte() & 255);
        } catch (Throwable ex) {
            throw rethrow(ex);
        }
    }

    static int readUnsignedShort2(DataInputStream in) {
        try {
            // Unsigned, range 0 to 65535. Bytes 0xFF 0xFE give 65534, while readShort2 returns -2
            // for the same bytes.
            int hi = (in.readByte() & 255) << 8;
            int lo = in.readByte() & 255;
            return hi | lo;
        } catch (Throwable ex) {
            throw rethrow(ex);
        }
    }

    static short readShort2(DataInputStream in) {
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
            labels = new String[count];
            GameCanvas.frameCount = count;
            entities = new Entry[count];
            int i = 0;
            while (i < count) {
                labels[i] = in.readUTF();
                i++;
            }
            in.close();
        } catch (Exception ex) {
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ex2) {
                    ex2.printStackTrace();
                }
            }
        }
    }

    // lets the stream readers pass IOException on without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
