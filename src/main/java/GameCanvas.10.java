import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
	public static MessageBox messageBox;
	public static Item[] items;
	static int counter;
	public static Entity[] entities;
	static byte[] levelData;
	static int[] blockOffsets;
	static short[] blockBounds;
	private static short[] spareShorts;
	private static int spareCount;
	private static int[] spareValues;
	private static int spareIndex;
	private static int[] spareX;
	private static int[] spareY;
	private static int[] spareWidth;
	private static int[] spareHeight;
	private static int groupCount;
	private static short[] groupIds;
	private static byte[] groupSizes;
	private static short[][] memberIds;
	static byte[][][] memberData;
	private static int blockCount;
	static int[] blockValues;
	static int stage;
	static short storedValue;
	static Image[] images;
	static short[][] imageRegions;
	static byte[][] tables;
	static int sideMenuIndex;
	static boolean inputBlocked;
	static int screen;
	private boolean awaitingConfirm;
	private int optionsIndex;
	private int mainMenuIndex;
	private int animFrame;
	private static int subMenuIndex;
	private int panelOffset;
	private boolean panelBusy;
	private boolean confirmShown;
	private int confirmIndex;
	private static byte focusColumn;
	private byte yesNoIndex;
	private int choiceIndex;
	private static int buttonSheetWidth;
	private static int buttonHeight;
	private static int tabIndex;
	private static Vector filteredItems;
	private static int aiPressedKeys;
	private static int aiDoubleTapKeys;
	private static int aiHeldKeys;
	private static int heldKeys;
	private static int pressedKeys;
	private static int doubleTapKeys;
	private static int lastTapKeys;
	private static int tapTimer;
	private static int currentKeys;
	private static int[] keyQueue;
	private static int queueTail;
	private static int queueHead;
	private static byte[] areaCounts;
	private static int chunkIndex;
	static int area;
	private static byte[] chunkOffsets;
	private static int chunkCount;
	public static String[] texts;
	private static short[][] properties;
	private int savedScreen;

	// Collects the indices (as strings) of the items matching the given type.
	private static void filterItems(int type) {
		if (filteredItems == null) {
			filteredItems = new Vector<>();
		}
		filteredItems.removeAllElements();
		for (int i = 0; i < items.length; i++) {
			Item item = items[i];
			boolean matches;
			// Types 0 to 4 match exactly. Type 6 matches types 5 and 3 and also keeps items whose
			// count is zero. Any other type matches every item.
			if (type >= 0 && type <= 4) {
				matches = item.getType() == type;
			} else {
				matches = type != 6 || item.getType() == 5 || item.getType() == 3;
			}
			if (matches) {
				if (item.getCount() > 0) {
					filteredItems.addElement(String.valueOf(i));
				} else if (type == 6) {
					filteredItems.addElement(String.valueOf(i));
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
				if (index < filteredItems.size()) {
					int itemIndex = Integer.parseInt((String) filteredItems.elementAt(index));
					Item item = items[itemIndex];
					item.draw(x + 2 + column * 30 + 40, row * 26 + y + 2, animFrame);
				}
			}
		}
	}

	static void clearAiKeys() {
		aiDoubleTapKeys = 0;
		aiPressedKeys = 0;
		aiHeldKeys = 0;
	}

	static void addAiDoubleTap(int mask) {
		aiDoubleTapKeys |= mask;
	}

	static void addAiPress(int mask) {
		aiPressedKeys |= mask;
	}

	static void addAiHold(int mask) {
		aiHeldKeys |= mask;
	}

	/**
	 * inputBlocked silences both sources. The player reads device keys, while every other actor
	 * shares the AI masks.
	 */
	static boolean isDoubleTapped(Actor actor, int mask) {
		if (inputBlocked) {
			return false;
		}
		if (actor == Actor.player) {
			if ((doubleTapKeys & mask) != 0) {
				return true;
			}
			return false;
		}
		if ((aiDoubleTapKeys & mask) != 0) {
			return true;
		}
		return false;
	}

	static boolean isPressed(Actor actor, int mask) {
		if (inputBlocked) {
			return false;
		}
		if (actor == Actor.player) {
			if ((pressedKeys & mask) != 0) {
				return true;
			}
			return false;
		}
		if ((aiPressedKeys & mask) != 0) {
			return true;
		}
		return false;
	}

	static boolean isHeld(Actor actor, int mask) {
		if (inputBlocked) {
			return false;
		}
		if (actor == Actor.player) {
			if ((heldKeys & mask) != 0) {
				return true;
			}
			return false;
		}
		if ((aiHeldKeys & mask) != 0) {
			return true;
		}
		return false;
	}

	private static void resetKeys() {
		heldKeys = 0;
		pressedKeys = 0;
		doubleTapKeys = 0;
		lastTapKeys = 0;
		tapTimer = 0;
		currentKeys = 0;
		// Six matches the ring buffer capacity used by enqueueKeys.
		for (int i = 0; i < 6; i++) {
			keyQueue[i] = 0;
		}
		queueHead = 0;
		queueTail = 0;
	}

	// Ring buffer of six key states; returns false when it is full.
	private static boolean enqueueKeys(int keys) {
		// One slot always stays empty so full can be told from empty, which leaves room for five
		// waiting states. A dropped state still reaches currentKeys, which is read once the queue
		// drains.
		if ((queueTail + 1) % 6 == queueHead) {
			return false;
		}
		keyQueue[queueTail] = keys;
		queueTail = (queueTail + 1) % 6;
		return true;
	}

	private static void updateKeys() {
		int keys;
		if (queueTail == queueHead) {
			keys = currentKeys;
		} else {
			// Only one queued state is consumed per update, so a press and release that arrive
			// between two updates still show as a press for one update. With an empty queue the
			// latest live state is reused.
			keys = keyQueue[queueHead];
			queueHead = (queueHead + 1) % 6;
		}
		// Keys that are down now but were not down in the previous update are the new presses.
		// heldKeys then becomes the previous state for the next call.
		pressedKeys = ~heldKeys & keys;
		heldKeys = keys;
		// tapTimer counts updates since the last press. A press of exactly the same key set counts
		// as a double tap while the counter is below 4: pressed at update N (timer 0), a repeat at
		// N+3 (timer 3) counts, but a repeat at N+4 does not.
		tapTimer++;
		if (pressedKeys != 0) {
			// The same key pressed again within a few updates counts as a double tap.
			if (lastTapKeys != 0 && tapTimer < 4 && lastTapKeys == pressedKeys) {
				doubleTapKeys = pressedKeys;
				lastTapKeys = 0;
				return;
			}
			tapTimer = 0;
			doubleTapKeys = 0;
			lastTapKeys = pressedKeys;
			return;
		}
		// A double tap is reported for a single update only.
		if (doubleTapKeys != 0) {
			doubleTapKeys = 0;
		}
	}

	private static boolean anyKeyPressed() {
		if (pressedKeys != 0) {
			return true;
		}
		return false;
	}

	public static boolean isKeyPressed(int mask) {
		if ((pressedKeys & mask) != 0) {
			return true;
		}
		return false;
	}

	private static int confirmMode() {
		// Returns -1 for the listed screens, 0 for 126 and 1 for all others.
		if (screen != 10 && screen != 62 && screen != 63 && screen != 64 && screen != 65 && screen != 66 && screen != 16 && screen != 113) {
			if (screen == 126) {
				return 0;
			}
			if (screen != 107 && screen != 108 && screen != 124) {
				return 1;
			}
			return 1;
		}
		return -1;
	}

	protected final void keyPressed(int keyCode) {
		if (awaitingConfirm) {
			// While a confirmation is pending, only the masks 1048576 and 512 end it; every other
			// key is swallowed.
			if (keyToMask(keyCode) == 1048576 || keyToMask(keyCode) == 512) {
				// On screens 131, 11 and 9 the prompt closes without applying a choice. Screens 16
				// and 113 also return to the saved screen afterwards.
				if (screen != 131 && screen != 11 && screen != 9) {
					applyConfirm(confirmMode(), -1);
					if (screen == 16 || screen == 113) {
						resumeFrom(savedScreen);
					}
				}
				awaitingConfirm = false;
			}
			return;
		}
		if (Dialog.getInstance().isShown()) {
			Dialog.getInstance().keyPressed(keyCode);
			return;
		}
		if (Loading.active) {
			return;
		}
		// While the message box is shown, a press only closes it and is not recorded.
		if (!messageBox.isVisible()) {
			int mask = keyToMask(keyCode);
			// The whole accumulated key state is queued, not the single key, so each entry is a
			// snapshot that updateKeys compares with the previous one.
			enqueueKeys(currentKeys |= mask);
			return;
		}
		messageBox.close();
	}

	protected final void keyReleased(int keyCode) {
		if (Loading.active) {
			return;
		}
		// Releases are ignored while the message box is shown.
		if (!messageBox.isVisible()) {
			enqueueKeys(currentKeys &= ~keyToMask(keyCode));
		}
	}

	// Maps a touch position to a key code for the current screen, updating menu selections on the way.
	private int mapPointer(int x, int y) {
		switch (screen) {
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
						mainMenuIndex = 0;
						break;
					}
					if (y >= 113 && y <= 138) {
						mainMenuIndex = 1;
						break;
					}
					if (y >= 146 && y <= 171) {
						mainMenuIndex = 2;
						break;
					}
					if (y >= 179 && y <= 204) {
						mainMenuIndex = 3;
						break;
					}
					if (y >= 212 && y <= 237) {
						mainMenuIndex = 4;
					}
				}
				break;
			case 10:
				if (y >= 288 && y <= 288 + buttonHeight && x >= 172 && x <= 172 + buttonSheetWidth / 5) {
					return 48;
				}
				break;
			case 11:
				if (x >= 54 && x <= 185) {
					if (y >= 75 && y <= 100) {
						optionsIndex = 0;
						break;
					}
					if (y >= 108 && y <= 133) {
						optionsIndex = 1;
						break;
					}
					if (y >= 141 && y <= 166) {
						optionsIndex = 2;
						break;
					}
					if (y >= 174 && y <= 199) {
						optionsIndex = 3;
						break;
					}
					if (y >= 207 && y <= 232) {
						optionsIndex = 4;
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
						choiceIndex = 0;
						break;
					}
					if (y >= 221 && y <= 245) {
						choiceIndex = 1;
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
						subMenuIndex = 0;
						break;
					}
					// 166 is taken by the first range, so only 167 and up select index 1.
					if (y >= 166 && y <= 192) {
						subMenuIndex = 1;
						break;
					}
					if (y >= 202 && y <= 228) {
						subMenuIndex = 2;
						break;
					}
					if (y >= 238 && y <= 264) {
						subMenuIndex = 3;
					}
				}
				break;
			case 71:
				if (y >= 69 && y <= 87) {
					if (x >= 52 && x <= 82) {
						tabIndex = 0;
						break;
					}
					if (x >= 100 && x <= 130) {
						tabIndex = 1;
						break;
					}
					if (x >= 152 && x <= 182) {
						tabIndex = 2;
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
				if (!panelBusy && panelOffset == 0) {
					focusColumn = 0;
					if (x >= 164 && x <= 195) {
						if (y >= 68 && y <= 99) {
							sideMenuIndex = 0;
						} else if (y >= 104 && y <= 129) {
							sideMenuIndex = 1;
						} else if (y >= 135 && y <= 160) {
							sideMenuIndex = 2;
						} else if (y >= 166 && y <= 191) {
							sideMenuIndex = 3;
						} else if (y >= 195 && y <= 221) {
							sideMenuIndex = 4;
						} else if (y >= 228 && y <= 252) {
							sideMenuIndex = 5;
						}
					}
				}
				if (subMenuIndex == 2 && confirmShown && x >= 113 && x <= 245) {
					if (y >= 230 && y <= 258) {
						confirmIndex = 0;
					} else if (y >= 265 && y <= 290) {
						confirmIndex = 1;
					}
				}
				if (subMenuIndex == 3 && confirmShown && x >= 113 && x <= 245) {
					if (y >= 230 && y <= 258) {
						confirmIndex = 0;
						break;
					}
					if (y >= 265 && y <= 290) {
						confirmIndex = 1;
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
						yesNoIndex = 0;
					}
					if (y >= 203 && y <= 229) {
						yesNoIndex = 1;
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
	 * Adds to chunkIndex instead of assigning it, so it must be zero beforehand. Example:
	 * areaCounts {3, 4, 2}, stage 2 and area 1 give 3 + 4 + 1 = 8.
	 */
	private static void computeChunkIndex() {
		for (int i = 0; i < areaCounts.length; i++) {
			if (i < stage) {
				chunkIndex += areaCounts[i];
			}
		}
		chunkIndex += area;
	}

	// Reads the offset table of /c.bin and then the bytes of the current chunk.
	private static void loadChunk() throws IOException {
		int index = chunkIndex;
		String path = "/c.bin";
		DataInputStream stream = new DataInputStream(path.getClass().getResourceAsStream(path));
		// A count comes first, then one 4-byte end offset per chunk. Chunk i runs from the end of
		// chunk i-1 (0 for the first) to its own end, counted from just after the table. Example:
		// ends 100 and 250 with index 1 give start 100 and length 150.
		chunkCount = stream.readUnsignedShort();
		chunkOffsets = new byte[chunkCount << 2];
		stream.readFully(chunkOffsets, 0, chunkCount << 2);
		int start = 0;
		if (index > 0) {
			start = readNumber(chunkOffsets, (index - 1) << 2, 4);
		}
		stream.skip(start);
		int length = readNumber(chunkOffsets, chunkIndex << 2, 4) - start;
		levelData = new byte[length];
		stream.readFully(levelData, 0, length);
		stream.close();
		System.gc();
	}

	/**
	 * Each block record starts with a 2-byte length and spans that length plus 6 bytes. The length
	 * must be at least 16 for the bounds at offsets 14 to 21 to lie inside the record. Example: a
	 * length of 20 puts the next record 26 bytes on.
	 */
	private static void parseChunk() {
		blockCount = readNumber(levelData, 0, 2);
		blockOffsets = new int[blockCount];
		int pos = 2;
		blockBounds = new short[blockCount << 2];
		blockValues = new int[blockCount];
		for (int i = 0; i < blockCount; i++) {
			blockOffsets[i] = pos;
			// Only the low 16 bits of the 4-byte value are kept, sign-extended into the int.
			blockValues[i] = (short) readNumber(levelData, pos + 4, 4);
			blockBounds[i << 2] = (short) readNumber(levelData, pos + 14, 2);
			blockBounds[(i << 2) + 1] = (short) readNumber(levelData, pos + 16, 2);
			blockBounds[(i << 2) + 2] = (short) readNumber(levelData, pos + 18, 2);
			blockBounds[(i << 2) + 3] = (short) readNumber(levelData, pos + 20, 2);
			pos += 6 + readNumber(levelData, pos, 2);
		}
		// The group count byte is signed, so more than 127 groups would give a negative array
		// size. With no groups, the group arrays keep whatever an earlier chunk left in them.
		if ((groupCount = levelData[pos]) != 0) {
			pos++;
			groupIds = new short[groupCount];
			groupSizes = new byte[groupCount];
			memberIds = new short[groupCount][];
			memberData = new byte[groupCount][][];
			for (int group = 0; group < groupCount; group++) {
				groupIds[group] = readShort(levelData, pos);
				pos += 2;
				byte memberCount = levelData[pos];
				pos++;
				groupSizes[group] = memberCount;
				memberIds[group] = new short[memberCount];
				memberData[group] = new byte[memberCount][];
				for (int member = 0; member < memberCount; member++) {
					memberIds[group][member] = readShort(levelData, pos);
					pos += 2;
					byte size = levelData[pos];
					pos++;
					// Each size unit is 8 bytes, so a size of 3 copies 24 bytes.
					memberData[group][member] = new byte[size << 3];
					byte[] target = memberData[group][member];
					System.arraycopy(levelData, pos, target, 0, target.length);
					pos += memberData[group][member].length;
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
			texts = new String[count];
			for (int i = 0; i < count; i++) {
				texts[i] = stream.readUTF();
			}
			stream.close();
			// Runs only after every text has been read. Any failure skips it and may leave texts
			// partly filled with nulls.
			Actor.init();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void loadProperties() {
		try {
			DataInputStream stream = new DataInputStream("/properties.bin".getClass().getResourceAsStream("/properties.bin"));
			int count = stream.readUnsignedShort();
			properties = new short[count][];
			for (int i = 0; i < count; i++) {
				int length = stream.readUnsignedShort();
				properties[i] = new short[length];
				for (int j = 0; j < length; j++) {
					// Values are read unsigned but stored as short, so 40000 becomes -25536;
					// masking with 0xffff recovers it.
					properties[i][j] = (short) stream.readUnsignedShort();
				}
			}
			stream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static short[] getProperties(int index) {
		return properties[index];
	}

	public static short getFirstProperty(int index) {
		return properties[index][0];
	}

	public static void releaseProperties(int index) {
		// After this, getProperties returns null for the index and getFirstProperty throws
		// NullPointerException.
		properties[index] = null;
	}
}
