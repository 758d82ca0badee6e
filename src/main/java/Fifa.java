import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import java.io.InputStream;
import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class Fifa extends MIDlet {

	private Game game = new Game();// the main game object
	Display display=Display.getDisplay(this);			// display object
	
	
	/* (non-Javadoc)
	 * @see javax.microedition.midlet.MIDlet#startApp()
	 */
	public void startApp() {
		// start() only creates a thread when none is running, so a later call to startApp is
		// harmless.
		Display.getDisplay(this).setCurrent(game);
		game.start();	
	}

	/* (non-Javadoc)
	 * @see javax.microedition.midlet.MIDlet#pauseApp()
	 */
	public void pauseApp() {	
	}

	/* (non-Javadoc)
	 * @see javax.microedition.midlet.MIDlet#destroyApp(boolean)
	 */
	public void destroyApp(boolean unconditional) {
	}

	


	/**
	 * Menu screens plus cup and season state. All layout comes from menu.bin and is read through
	 * the block tables.
	 */
	class SmallMenuSystem {

		// fonts: small plain, medium bold, large bold
		private Font smallFont;
		private Font mediumFont;
		private Font largeFont;

		private Random random;

		// images
		private Image logoImage;
		private Image backgroundImage;
		private Image titleBarImage;
		private Image cupImage;

		private Image[] iconImages;// globe and small pitch images

		private byte[] menuData;// menu resource array
		private byte[] textBuffer;// text build buffer
		private byte[] digitBuffer;// digit buffer

		private char[] charBuffer; // print character buffer

		// menu item offsets, wrapped line lengths, format column positions
		private int[] itemOffsets;
		private int[] itemValues;
		private int[] columnX;

		private int wrappedLineCount; // number of wrapped lines
		private int menuId; // current menu

		private int hScroll;
		private int hScrollMax;
		private int scrollOffset;
		private int scrollRange; // menu content height, -1 when it fits
		private int thumbHeight; // scroll bar thumb height
		private int visibleHeight; // visible menu height
		private int cursor;
		private int firstSelectable;
		private int selectedItem; // selected item

		private int areaWidth; // screen width
		private int areaHeight; // screen height

		private int pendingMenu;
		private int selectableCount; // number of selectable items
		private int scrollPos;
		private int scrollSpeed;

		private boolean needRedraw;

		private int pendingAction; // match start asked for: 1 start, 2 next half, 3 resume

		private boolean returningToMenu; // keeps the stored return menu when set

		public int menuReturnMenu;

		private int requestedItem; // help item index, -1 if none

		private String strMatchStatsRow = "x8xxxxx8x";

		/**
		 * Runs start at characters 15 ("GK"), 19, 22, 25, 28, 31 and 34, giving seven columns: the
		 * position, then six skill digits.
		 */
		private String strPlayerRow = "xxxxxxxxxxxxxxxGKxx88x88x88x88x88x88x";

		private String strCupRow = "xxxxxxxxxxxx8";

		private String strTeamRow = "xxxxxxxxxx88888i";

		private String strResultRow = "xxxxxxxxxxxxx88x";

		private byte[] playerData;// league data
		/**
		 * Cup table of 56 bytes, laid out in the constructor. Round pairs start at 20, 36, 44 and
		 * 48, and bytes 52..55 take the final placings 1st to 4th.
		 */
		private byte[] cupBracket;// cup round table
		private byte[] playerOrder;// line-up order of the player's team

		private int[] standings;// team stat blocks
		private int[] teamStats;

		private int playerTeam; // player team
		private int leagueTeamCount;
		private int currentRound;
		private int formationId;
		private int tactic;
		private int cupStage; // cup stage
		private int gdMatchTime;

		public int gdSound;
		public int gdDifficulty;

		private byte[] fixtureResults;// match result buffer

		/**
		 * Eight cup bracket regions of 4 ints each, built for menu 14.
		 */
		private int[] hitRegions;

		public int[] gdMatchStats;

		private int teamIdFirst; // home team id
		private int teamIdSecond; // away team id
		private int foundRound; // found round index
		private int roundNameIndex; // name of the round, in list 5

		private int swapSource;
		private int matchType;
		private int playedMatchCount; // number of processed matches

		/**
		 * Position code per line-up slot; slots outside the formation show code 10.
		 */
		private byte[] positions;

		private Game game; // game reference

		private int[][] teamRatings;

		private byte[] team2Order;

		private int defaultSelection = 1024;
		/**
		 * Swaps made in menu 16, at most 3; reset when a new match starts.
		 */
		private int swapCount;
		private int matchStatB;

		public SmallMenuSystem(Game game) {
			this.game = game; // set game reference

			int i;

			try {

				// creating initial resources
				menuData = game.ReadByteArray("menu.bin", 6136); // read menu data from JAR

				playerData = game.ReadByteArray("league4.bin", 5424); // league data

				// now let's make the table
				cupBracket = new byte[56];

				/*
				 * 0-3 -> number of rounds, then one 4 byte entry per round,
				 * followed by the match pairs
				 */

				cupBracket[0] = 4; // four rounds

				for (i = 1; i < 4; i++) {
					cupBracket[i] = 0; // build the beginning part
				}

				int points = 0;

				// Pair offsets come out as 20, 36, 44 and 48, because points adds up the match
				// counts 8, 4 and 2 and each match takes two bytes. Round 0's pairs at 20..35 are
				// the 16 entrants shuffled by fillRandomNumbers.
				for (i = 0; i < 4; i++) {
					cupBracket[4 + i * 4 + 0] = (byte) (((i + 1) << 3));

					// high nibble: number of matches in the round
					if (i == 0) {

						// -128 is 0x80, which means 8 matches; 64 gives 4 and 32 gives 2, so the
						// last two rounds have 2 matches each.
						cupBracket[4 + i * 4 + 1] = -128;

					} else if (i == 1) {

						cupBracket[4 + i * 4 + 1] = 64;

					} else {

						cupBracket[4 + i * 4 + 1] = 32;
					}

					// offset of the round's match pairs
					cupBracket[4 + i * 4 + 2] = (byte) (20 + points * 2);

					cupBracket[4 + i * 4 + 3] = 0;

					// The & 0xFF is needed because the -128 byte would otherwise shift to a
					// negative count.
					points += (cupBracket[4 + i * 4 + 1] & 0xFF) >> 4;
				}

				fillRandomNumbers();

				iconImages = new Image[2];
				iconImages[0] = Image.createImage("/globes.png");
				iconImages[1] = Image.createImage("/smallpitch.png");

				
				logoImage = Image.createImage("/ea.png");
				backgroundImage = Image.createImage("/bg.png");

				cupImage = Image.createImage("/cup.png");

			
				titleBarImage = Image.createImage("/titlebar.png");

			} catch (Exception e) {
			}

			smallFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
					Font.SIZE_SMALL);

			mediumFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD,
					Font.SIZE_MEDIUM);

			largeFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD,
					Font.SIZE_LARGE);

			random = new Random();

			

			areaWidth = game.getWidth(); // get the screen width
															
			areaHeight = game.getHeight(); // get the screen height

			teamRatings = new int[2][5];

			positions = new byte[15];

			charBuffer = new char[256]; // set the text buffer
			textBuffer = new byte[32];
			digitBuffer = new byte[16];

			playerOrder = new byte[15];
			team2Order = new byte[15];
			fixtureResults = new byte[128];

			standings = new int[176];
			teamStats = new int[8];

			gdMatchStats = new int[12];
			columnX = new int[9];

			itemOffsets = new int[100];
			itemValues = new int[100];
			hitRegions = new int[32];

			scrollOffset = 0;
			cursor = 0;

			for (i = 0; i < 15; i++) {
				playerOrder[i] = (byte) i;
				team2Order[i] = (byte) i;
			}

			for (i = 0; i < 176; i++) {
				standings[i] = 0; // no stats
			}

			currentRound = 0;
			cupStage = 0; // cup stage
			
			gdSound = 1;
			gdDifficulty = 0;
			gdMatchTime = 1;
			playerTeam = -1; // no team
			teamIdSecond = -1;

			pendingAction = 0; // no match start asked for
			returningToMenu = false;

			// A save overrides the defaults above, including the bracket built earlier.
			loadState();

			openMenu(3, 0);
		}

		

		private void openMenu(int targetMenu, int fromMenu) {
			// sets new menu, stores old state, calculates position and layout

			int oldOffset;

			oldOffset = this.getBlockOffset(fromMenu, 2);
		
			// Byte 4 of a menu remembers its selection; the menu being left stores its current one
			// here.
			menuData[oldOffset + 4] = (byte) selectedItem;

			scrollPos = scrollSpeed = 0;

			menuId = targetMenu;

			cursor = 0;
			firstSelectable = 0;
			scrollOffset = 0;
			hScroll = hScrollMax = 0;

			needRedraw = true;
			int t;
			for (t = 0; t < 100; t++) {
				itemValues[t] = 0;
			}

			int offset = getBlockOffset(targetMenu, 2);
			// Byte 3 is the menu to go back to. A back action sets returningToMenu so the stored
			// value is kept rather than pointing back at the menu just left.
			if (returningToMenu == false) {
				menuData[offset + 3] = (byte) fromMenu;
			}

			menuReturnMenu = (menuData[offset + 3]);

			// The menu event runs before layout because some menus (25, 27, 28) show or hide items
			// there, which changes the heights.
			onMenuEvent(targetMenu, 2);

			layoutMenuItems(targetMenu);

			int i;
			int items = menuData[offset + 0]; // store them locally
			int firstFocusable = 0;
			int paneType = menuData[offset + 2];

			if (menuData[offset + 6 + 0] == 2) {
				firstSelectable = 1;
				cursor = 1;
			}

			int mask;
			// Front menus restore a stored selection only if it is a button (mask 1). Other panes
			// always start at the first visible item with flag 1, 4, 8 or 16 (mask 29).
			if (paneType == 0) {
				mask = 1;
			} else {
				mask = 29;
			}

			int storedItem = menuData[offset + 4] & 0xFF;

			if ((paneType != 0) || ((menuData[offset + 6 + (storedItem << 2)] & mask) == 0)) {

				// pick the first focusable item matching the mask
				for (i = 0; i < items; i++) {
					if (((menuData[offset + 6 + (i << 2)] & 0x80) == 0)
							&& ((menuData[offset + 6 + (i << 2)] & mask) != 0)) {
						firstFocusable = i;
						break;
					}
				}

				selectedItem = firstFocusable;
			} else {
				selectedItem = storedItem;
			}

			returningToMenu = false;
		}

		/**
		 * Stores in columnX the pixel width of the text before each run of non-'x' characters,
		 * which gives the column positions for table rows. The fonts are monospace, so widths
		 * follow character counts. In "x8xxxxx8x" the runs start at 1 and 7, so columnX[0] is the
		 * width of "x" and columnX[1] the width of "x8xxxxx".
		 */
		void Menu_CalcStringFormatPos(Font font, String text) {
			int t, spaceCount = 0, mode = 0;

			for (t = 0; t < text.length(); t++) {
				if (text.charAt(t) == 'x') {
					mode = 0;
				} else {
					if (mode == 0) {
						columnX[spaceCount++] = font.substringWidth(text,
								0, t);
						mode = 1;
					}
				}
			}
		}

		private int readBracketInt(int offset) {
			return (cupBracket[offset] & 0xFF)
					| ((cupBracket[offset + 1] & 0xFF) << 8)
					| ((cupBracket[offset + 2] & 0xFF) << 16)
					| ((cupBracket[offset + 3] & 0xFF) << 24);
		}

		private int readBracketShort(int offset) {
			return (cupBracket[offset] & 0xFF)
					| ((cupBracket[offset + 1] & 0xFF) << 8);
		}

		/**
		 * Searches round index round for the user's pair. On a hit, foundRound becomes round + 1.
		 * If the user is not in that round it stays equal to round, and callers test for that by
		 * comparing it with currentRound.
		 */
		private int findPlayerRound(int round) {
			int i, foundId = round;
			int count = readBracketInt(0);
			int pairOffset, matchCount;
			roundNameIndex = cupStage;

			for (i = 0; i < count; i++) {
				if (i + 1 == round + 1) {
					pairOffset = readBracketShort(4 + (i << 2) + 2);

					matchCount = ((cupBracket[4 + (i << 2) + 1] >> 4) & 0x0F);

					int hit = 0;
					int t, q;

					for (t = 0, q = pairOffset; t < matchCount; t++, q += 2) {
						if ((cupBracket[q + 0] == (playerTeam & 0xFF))
								|| (cupBracket[q + 1] == (playerTeam & 0xFF))) {
							// Pair bytes hold only the team index, so the high byte of playerTeam
							// (its name list) is kept.
							teamIdFirst = ((cupBracket[q + 0]) & 0xFF)
									| (playerTeam & (~0xFF));
							teamIdSecond = ((cupBracket[q + 1]) & 0xFF)
									| (playerTeam & (~0xFF));

							// In the last stage the second pair is the match for third place,
							// which takes the next name in list 5.
							if ((cupStage == 3) && (t != 0)) {
								roundNameIndex++;
							}

							hit = 1;
						}
					}

					if (hit != 0) {
						foundId = i + 1;
						break;
					}
				}
			}

			foundRound = foundId;

			return foundId;
		}

		/**
		 * Returns the user's final place (0..3) from bytes 52..55 once all four stages are played;
		 * otherwise -1.
		 */
		private int findWinnerIndex() {
			if (cupStage == 4) {
				int i;

				for (i = 0; i < 4; i++) {
					if ((playerTeam & 0xFF) == cupBracket[52 + i]) {
						return i;
					}
				}
			}

			return -1;
		}

		private int playRounds(int fromRound, int toRound) {
			int winnerOffset = 0;

			// where the winners of the processed rounds are written
			switch (cupStage) {
			case 1:
				winnerOffset = 44;
				break;
			case 2:
				winnerOffset = 48;
				break;
			case 3:
				winnerOffset = 52;
				break;
			default:
				winnerOffset = 36;
				break;
			}

			int i;
			playedMatchCount = 0;

			int count = readBracketInt(0);
			int pairOffset, matchCount;

			for (i = 0; i < count; i++) {
				// Round numbers are 1-based here; rounds fromRound + 1 through toRound are played.
				if ((i + 1 <= fromRound) || (i + 1 > toRound)) {
					continue;
				}

				pairOffset = readBracketShort((i << 2) + 6);

				// The byte is signed, but (-128 >> 4) & 0x0F is still 8.
				matchCount = ((cupBracket[5 + (i << 2)] >> 4) & 0x0F);

				int q, t;

				for (t = 0, q = pairOffset; t < matchCount; t++, q += 2) {

					int destOffset = playedMatchCount << 2;

					// The user's own match takes the finished game's score. gdMatchStats[0] holds
					// the user's goals, so the two slots swap when the user is listed second.
					if ((cupBracket[q + 0] == (playerTeam & 0xFF))
							|| (cupBracket[q + 1] == (playerTeam & 0xFF))) {
						fixtureResults[destOffset + 0] = cupBracket[q + 0];
						fixtureResults[destOffset + 2] = cupBracket[q + 1];

						int pickSlot;

						if (cupBracket[q + 0] == (playerTeam & 0xFF)) {
							pickSlot = 0;
						} else {
							pickSlot = 1;
						}

						fixtureResults[destOffset + 1] = (byte) gdMatchStats[pickSlot];

						fixtureResults[destOffset + 3] = (byte) gdMatchStats[pickSlot ^ 1];

					} else {
						simulateMatch(cupBracket[q + 0], cupBracket[q + 1],
								destOffset);
					}

					// Standings keep eight ints per team: played, won, drawn, lost, goals for,
					// goals against, difference, points.
					int f = cupBracket[q + 0] << 3;
					int s = cupBracket[q + 1] << 3;

					standings[f + 0]++;
					standings[s + 0]++;

					standings[f + 4] += fixtureResults[destOffset + 1];
					standings[f + 5] += fixtureResults[destOffset + 3];
					standings[s + 4] += fixtureResults[destOffset + 3];
					standings[s + 5] += fixtureResults[destOffset + 1];

					standings[f + 6] = (short) (standings[f + 4] - standings[f + 5]);// goals
																						// difference
					standings[s + 6] = (short) (standings[s + 4] - standings[s + 5]);

					if (fixtureResults[destOffset + 1] > fixtureResults[destOffset + 3]) {
						standings[f + 1]++;// win
						standings[s + 3]++;// loss

						standings[f + 7] += 3;// 3 points for winning
						cupBracket[winnerOffset + 0] = fixtureResults[destOffset + 0];

						if (cupStage == 3) {
							winnerOffset++;
							cupBracket[winnerOffset + 0] = fixtureResults[destOffset + 2];
						}

						if (cupStage == 2) {
							cupBracket[winnerOffset + 2] = fixtureResults[destOffset + 2];
						}

					} else if (fixtureResults[destOffset + 1] < fixtureResults[destOffset + 3]) {
						standings[s + 1]++;// win
						standings[f + 3]++;// loss

						standings[s + 7] += 3;// 3 points for winning
						cupBracket[winnerOffset + 0] = fixtureResults[destOffset + 2];

						if (cupStage == 3) {
							winnerOffset++;
							cupBracket[winnerOffset + 0] = fixtureResults[destOffset + 0];
						}

						if (cupStage == 2) {
							cupBracket[winnerOffset + 2] = fixtureResults[destOffset + 0];
						}

					} else {
						standings[f + 2]++;
						standings[s + 2]++;

						standings[f + 7]++;// 1 points for draw
						standings[s + 7]++;

					}

					winnerOffset++;
					playedMatchCount++;
				}
			}

			return playedMatchCount;
		}

		private int readMenuInt(int offset) {
			return (menuData[offset] & 0xFF)
					| ((menuData[offset + 1] & 0xFF) << 8)
					| ((menuData[offset + 2] & 0xFF) << 16)
					| ((menuData[offset + 3] & 0xFF) << 24);
		}

		/**
		 * menu.bin starts with an int count and count pairs of (block id, offset), all ints little
		 * endian. Callers use block 0 for texts, 1 for string lists and 2 for menus.
		 */
		private int findBlockOffset(int targetId) {
			int i = 0;
			int count = readMenuInt(0);
			int posOffset = 4;

			for (i = 0; i < count; i++) {
				if (readMenuInt(posOffset) == targetId) {
					return readMenuInt(posOffset + 4);
				}

				posOffset += 8;
			}

			return -1;
		}

		/**
		 * A block is an int count followed by that many int offsets. Returns the offset of entry
		 * index, or -1 when index is past the end.
		 */
		private int getBlockOffset(int index, int arg) {
			int offset = findBlockOffset(arg);

			if (index < readMenuInt(offset + 0)) {
				return readMenuInt(offset + (index << 2) + 4);
			}

			return -1;
		}

		/**
		 * Returns the offset of string subIndex in list index; each list is again a count followed
		 * by offsets.
		 */
		private int getStringOffset(int index, int subIndex) {
			int offset = getBlockOffset(index, 1);

			if (subIndex < readMenuInt(offset + 0)) {
				return readMenuInt(offset + (subIndex << 2) + 4);
			}

			return -1;
		}

		private int getListLength(int menuId) {
			int offset = getBlockOffset(menuId, 1);
			return (readMenuInt(offset + 0));
		}

		/**
		 * Copies a length-prefixed text into textBuffer from destOffset, optionally adds a space,
		 * and zero-terminates. It returns the end position so calls can be chained; textBuffer
		 * holds 32 bytes.
		 */
		private int appendGlyphs(byte[] source, int tableOffset, int destOffset,
				boolean addSpace) {
			int i;
			int length = ((source[tableOffset + 0]) & 0xFF)
					| (((source[tableOffset + 1]) & 0xFF) << 8);

			tableOffset += 2;

			for (i = 0; i < length; i++, destOffset++, tableOffset++) {
				textBuffer[destOffset] = source[tableOffset + 0];
			}

			if (addSpace) {
				textBuffer[destOffset++] = ' ';
			}

			textBuffer[destOffset] = 0;
			return destOffset;
		}

		/**
		 * Writes value into textBuffer as exactly digits digits. Leading zeros are dropped unless
		 * padZero is set, though the last digit is always written, and higher digits are lost. 42
		 * with 3 digits gives "42", or "042" with padZero. Returns the end position, where the
		 * buffer is zero-terminated.
		 */
		private int buildNumberGlyphs(int value, int pos, int digits, boolean addSpace,
				boolean padZero) {
			int i;

			if (value < 0) {
				textBuffer[pos++] = '-';
				value = -value;
			}

			for (i = 0; i < digits; i++) {
				digitBuffer[digits - 1 - i] = (byte) (value % 10);
				value = value / 10;
			}

			for (i = 0; i < digits; i++) {
				if ((padZero || (digitBuffer[i] > 0))
						|| (i == (digits - 1))) {
					textBuffer[pos++] = (byte) (digitBuffer[i] + '0');
					padZero = true;
				}
			}

			if (addSpace) {
				textBuffer[pos++] = ' ';
			}

			textBuffer[pos] = 0;
			return pos;
		}

		/**
		 * Stores each item's top y in itemOffsets, with the total at itemOffsets[count], and sets
		 * the selectable count and the scroll bar size. Items with bit 7 set are negative bytes;
		 * they match no case and take no height.
		 */
		private void layoutMenuItems(int targetMenu) {
			int s = 0, i;

			int offset = getBlockOffset(targetMenu, 2);

			int rs = menuData[offset + 0];

			int height = (largeFont.getHeight() + 1);

			visibleHeight = areaHeight - (largeFont.getHeight() + 4);

			int items = 0;

			requestedItem = -1;

			for (i = 0; i < rs; i++) {
				itemOffsets[i] = s;

				int flags = (menuData[offset + 6 + (i << 2)]);
				int param = menuData[offset + 7 + (i << 2)];

				switch (flags) {
				// Falls through on purpose: a button or value line is counted as selectable and
				// then takes one line like a blank.
				case 0x0001: // string
				case 0x0010: // value do the same
					items++;
				case 0x0002: // blank
					s += height;
					break;

				case 0x0004: // string
				case 0x0008: // value do the same
					items++;
					s += (height + height + 2);
					break;

				case 0x0020: // image needs space
					s += (iconImages[param]).getHeight();
					break;

				}

				if ((flags & 0x80) == 0) {
					s += 2;

					if ((flags == 0x0001)
							&& ((menuData[offset + 5 + (i << 2)]) == 0x0010)) {
						requestedItem = i;// find help info
					}
				}
			}

			selectableCount = items;
			itemOffsets[i] = s;

			scrollRange = s;

			if (scrollRange < visibleHeight) {
				scrollRange = -1;

			} else {
				// The thumb height is rounded up: a visible height of 180 with content of 360
				// gives (174 * 180 + 359) / 360 = 87.
				thumbHeight = ((visibleHeight - 6) * visibleHeight
						+ (scrollRange - 1))
						/ (scrollRange);
			}
		}

		/**
		 * Stops at the first zero byte. The shadow is the text drawn in black at the four diagonal
		 * one-pixel offsets, underneath the main text.
		 */
		private void drawGlyphs(Graphics g, byte[] string, int p, int length,
				int X, int Y, int anchor, boolean shadow) {

			int oc, colorShadow = 0x000000;
			int t;

			for (t = 0; t < length; t++, p++) {
				if (string[p] == 0) {
					length = t;
					break;
				}

				charBuffer[t] = (char) (string[p] & 0xFF);
			}

			if (shadow) {
				oc = g.getColor();

				g.setColor(colorShadow);

				g.drawChars(charBuffer, 0, length, X - 1, Y - 1, anchor);
				g.drawChars(charBuffer, 0, length, X - 1, Y + 1, anchor);
				g.drawChars(charBuffer, 0, length, X + 1, Y - 1, anchor);
				g.drawChars(charBuffer, 0, length, X + 1, Y + 1, anchor);
				g.setColor(oc);
			}

			g.drawChars(charBuffer, 0, length, X, Y, anchor);
		}

		private void drawText(Graphics g, int p, int X, int Y,
				int anchor, boolean shadow) {
			// A text is a 2-byte little-endian length followed by one byte per character.
			int length = (menuData[p + 0] & 0xFF)
					| ((menuData[p + 1] & 0xFF) << 8);

			drawGlyphs(g, menuData, p + 2, length, X, Y, anchor, shadow);
		}

		private int getTextWidth(Font font, int p) {
			int t;
			int length = ((menuData[p + 0]) & 0xFF)
					| (((menuData[p + 1]) & 0xFF) << 8);

			p += 2;

			for (t = 0; t < length; t++, p++) {
				if (menuData[p] == 0) {
					length = t;
					break;
				}

				charBuffer[t] = (char) (menuData[p] & 0xFF);
			}

			return (font.charsWidth(charBuffer, 0, length));
		}

		/**
		 * Breaks a text into lines of at most 170 px. Line lengths go into itemValues; a newline
		 * stores its line's length followed by -1, and wrappedLineCount receives the number of
		 * entries.
		 */
		private void wrapText(Font font, int p) {
			int length = (menuData[p + 0] & 0xFF)
					| ((menuData[p + 1] & 0xFF) << 8);

			p += 2;

			int maxWidth = 170;
			int t, nlVal = -1, spaceBreak = -1, bufP = 0, lineIndex = 0;
			int forcedBreak = 0;
			char sym;

			for (t = 0; t < length; t++) {
				sym = (char) (menuData[p + t] & 0xFF);

				if (t == length - 1) {
					if (font.charsWidth(charBuffer, 0, t - bufP) >= maxWidth) {
						forcedBreak = 1;
					}
				} else {// last is forced

					if (sym == ' ') {
						if (font.charsWidth(charBuffer, 0, t - bufP) < maxWidth) {
							spaceBreak = t;
						} else {
							forcedBreak = 1;
						}
					}
				}

				if (sym == 0x0a) {
					itemValues[lineIndex] = t - bufP;
					lineIndex++;
					itemValues[lineIndex] = nlVal; // marks a line break
					lineIndex++;
					bufP = t + 1;
					spaceBreak = -1;

				} else {
					charBuffer[t - bufP] = sym;
					if (forcedBreak != 0) {
						// A word wider than a whole line is cut by stepping t back until the part
						// fits.
						if (spaceBreak == -1) {// no space in that word
							for (; font.charsWidth(charBuffer, 0, t - bufP + 1) >= maxWidth; t--)
								;
							spaceBreak = t;
						}

						// The line keeps the break character, and the next line starts after it.
						itemValues[lineIndex] = spaceBreak - bufP + 1;
						bufP = spaceBreak + 1;// gone to this
						t = spaceBreak;// reverse back
						lineIndex++;
						spaceBreak = -1;
						forcedBreak = 0;
					}
				}
			}

			if ((length - bufP) > 0) {
				itemValues[lineIndex] = length - bufP;
				lineIndex++;
			}

			wrappedLineCount = lineIndex;
		}

		/**
		 * Draws a filled triangle from vertical lines, each 2 px shorter and one step along delta;
		 * height 7 draws lines of 7, 5, 3 and 1.
		 */
		private void drawArrow(Graphics g, int x, int y, int height, int delta) {
			while (height > 0) {
				g.drawLine(x, y, x, y + height - 1);
				x += delta;
				y++;
				height -= 2;
			}
		}

		private void drawShadowBox(Graphics g, int x, int y, int width, int height) {
			g.drawRoundRect(x, y, width, height, 4, 4);
			g.drawLine(x + 3, y + height, x + (width - 3), y + height);
			g.drawLine(x + width, y + 3, x + width, y + height - 3);
			g.drawLine(x + (width - 3), y + height, x + width, y + height - 3);
		}

		/**
		 * Draws a front-menu button: a special drawing for its action id if drawMenuItem has one,
		 * otherwise its text.
		 */
		public void Menu_DrawItem(Graphics g, int menuId, int offset, int index,
				int X, int Y) {
			byte textId = (menuData[offset + 5 + (index << 2)]);
			byte flags = (menuData[offset + 6 + (index << 2)]);

			int itemId, textOffset;

			if ((flags & 0x80) == 0) {
				textOffset = getBlockOffset(textId, 0);

				g.setFont(largeFont);
				itemId = (menuData[offset + 8 + (index << 2)]) & 0xFF;
				int drawn;

				if (itemId != 0) {
					drawn = drawMenuItem(g, menuId, itemId, textOffset, X,
							Y, true);
				} else {
					drawn = 0;
				}

				// fall back to the plain item text
				if (drawn == 0) {
					drawText(g, textOffset, X, Y, Graphics.TOP
							| Graphics.HCENTER, false);
				}
			}
		}

		// Menu header: item count, title id, pane type. Each item then takes
		// four bytes from offset 5: text id, type flags, parameter, icon/action id.
		public void Menu_Draw(Graphics g) {
			// Only redrawn when something changed; input handlers set needRedraw.
			if (!needRedraw) {
				return;
			}
			needRedraw = false;

			final int currentMenuId = menuId;
			final int currentMenuDataOffset = getBlockOffset(currentMenuId, 2);

			int numItems = menuData[currentMenuDataOffset + 0];
			int titleString = menuData[currentMenuDataOffset + 1];
			int paneType = menuData[currentMenuDataOffset + 2];

			int titleTextOffset = 0;
			int ty = 0;

			titleTextOffset = getBlockOffset(titleString, 0);

			int selectedIndex = 0;
			int lineHeight = largeFont.getHeight() + 3;
			int fontHeight = largeFont.getHeight();
			if (paneType != 0) {
				ty = titleBarImage.getHeight() + 1;
			}
			final int viewHeight = areaHeight;
			final int viewWidth = areaWidth;

			// Erase
			g.setGrayScale(255);
			g.fillRect(0, 0, viewWidth, viewHeight);
			g.setFont(largeFont);

			// Pane type 0 is the front-style menu: text items stacked in the middle and the
			// buttons in a rolling list at the bottom. Other pane types are scrolling lists under
			// a title bar.
			if (paneType == 0) {
				boolean hasElements = false;
				for (int i = 0; i < numItems; i++) {
					int flags = menuData[currentMenuDataOffset
							+ 6 + (i << 2)];
					if (flags != 1) {
						hasElements = true;
					}
				}
				// Only buttons in this menu - draw the logo
				if (!hasElements) {
					g.drawImage(logoImage, 88, 10,
							Graphics.TOP | Graphics.HCENTER);
				} else {
					// The cup picture is shown only when the user finished first. Its y is
					// (viewHeight - image height) >> 2, since the subtraction binds before the
					// shift.
					if (currentMenuId == 12 && findWinnerIndex() == 0) {
						g.drawImage(cupImage,
								viewWidth >> 1, viewHeight
										- cupImage.getHeight() >> 2,
										Graphics.TOP | Graphics.HCENTER);
					} else {
						g.drawImage(backgroundImage, viewWidth >> 1, 0,
								Graphics.TOP | Graphics.HCENTER);
					}
				}
			} else {
				g.drawImage(backgroundImage, viewWidth >> 1, 0,
						Graphics.TOP | Graphics.HCENTER);
				g.drawImage(titleBarImage, 0, 0,
						Graphics.TOP | Graphics.LEFT);
				g.setColor(0xffffff);
				drawText(g, titleTextOffset, 2, 1, Graphics.TOP
						| Graphics.LEFT, false);
			}
			int numTitles = 0;
			int firstButton = 256;
			int lastButton = 0;

			g.setColor(1459607);

			if (paneType == 0) {
				for (int i = 0; i < numItems; i++) {
					int flags = menuData[currentMenuDataOffset
							+ 6 + (i << 2)];
					if (flags == 1) {
						if (i < firstButton) {
							firstButton = i;
						}
						if (i > lastButton) {
							lastButton = i;
						}
					} else {
						numTitles++;
					}
				}

				int textY;

				// Fewer text items start further down the screen
				if (numTitles > 1) {
					textY = (largeFont.getHeight()) * 2;
				} else {
					textY = (largeFont.getHeight()) * 3 + 4;
				}

				if (numItems - numTitles == 1) {
					selectedIndex = 0;
				} else {
					selectedIndex = 1;
				}

				// Text items
				for (int i = 0; i < numItems; i++) {
					int xw = 0;
					int itemStringId = menuData[currentMenuDataOffset
							+ 5 + (i << 2)];
					int flags = menuData[currentMenuDataOffset
							+ 6 + (i << 2)];
					int parameters = menuData[currentMenuDataOffset
							+ 7 + (i << 2)];
					g.setFont(largeFont);
					if (flags == 2) {
						int textOffset = getBlockOffset(itemStringId, 0);
						int drawn = 0;
						int itemId = menuData[currentMenuDataOffset
								+ 8 + (i << 2)];
						itemId &= 255;
						if (itemId != 0) {
							drawn = drawMenuItem(g, currentMenuId,
									itemId, textOffset,
									viewWidth >> 1, textY, false);
						}
						if (drawn == 0) {
							drawText(g, textOffset, viewWidth >> 1, textY,
									Graphics.TOP | Graphics.HCENTER,
									false);
						}
						textY += (largeFont.getHeight() + 1);
					} else if (flags == 4) {
						int offs = getStringOffset(parameters, itemValues[i]);
						xw = getTextWidth(largeFont, offs);
						drawText(g, offs, viewWidth >> 1, textY,
								Graphics.TOP | Graphics.HCENTER, false);

					} else if (flags == 8) {
						int itemId = menuData[currentMenuDataOffset
								+ 8 + (i << 2)];
						itemId &= 255;
						if (itemId != 0) {
							drawMenuItem(g, currentMenuId, itemId,
									itemStringId, viewWidth >> 1, textY
											- lineHeight, false);
						}
						int midX = (viewWidth >> 1);
						int lineW = (viewWidth >> 1);
						// parameters is the number of slider steps. On a 176 px screen with 3
						// steps, the half width of 88 gives a step of 44 and a bar 90 px long.
						int valueStep = lineW / (parameters - 1);
						lineW = ((valueStep) * (parameters - 1)) + 2;
						g.drawRect(midX - (lineW >> 1), textY + 4, lineW,
								2);
						g.fillRect((midX - (lineW >> 1))
								+ (itemValues[i]) * (valueStep), textY + 2,
								3, 7);
						xw = lineW + 44;

					} else if (flags == 32) {
						g.drawImage(iconImages[parameters], viewWidth >> 1,
								textY, Graphics.TOP | Graphics.HCENTER);
					}
					if (flags == 4 || flags == 8) {
						int halfWidth = xw >> 1;
						int ys = fontHeight / 2 - 5;
						drawArrow(g, ((viewWidth >> 1)) - halfWidth - 3,
								textY + ys, 7, -1);
						drawArrow(g, ((viewWidth >> 1)) + halfWidth + 2,
								textY + ys, 7, 1);
						textY += (lineHeight + 2);
					}
				}

				// A single button is drawn on its own, without the rolling list.
				if (lastButton - firstButton < 1) {
					g.setColor(12845056);
					Menu_DrawItem(g, currentMenuId, currentMenuDataOffset,
							selectedItem, (viewWidth >> 1),
							viewHeight - (lineHeight * 2));
				} else {
					// Drawing starts one row above the selection so that the selection lands in
					// the middle row.
					selectedIndex = selectedItem - 1;
					if (selectedIndex < firstButton) {
						selectedIndex = lastButton;
					}
					int middleY = viewHeight - (lineHeight * 3);
					middleY += scrollPos >> 8;
					if (scrollPos > 0) {
						--selectedIndex;
						middleY -= lineHeight;
					}
					g.setClip(0, viewHeight - (lineHeight * 3), Game.SCREEN_WIDTH,
							(lineHeight * 3));
					// Four rows are drawn so that one can slide in during scrolling; scrollPos is
					// in 1/256 px.
					for (int i = 0; i < 4; i++) {
						int op = middleY - (viewHeight - (lineHeight * 2));
						if (op < 0) {
							op = -op;
						}
						// The tint grows by 12 per pixel away from the middle row, capped at 196,
						// and is added to green and blue over red 0xc4. The middle row is pure
						// 0xc40000; a row 15 px away gets 180.
						if ((op *= 12) > 196) {
							op = 196;
						}
						g.setColor((op << 8) | op | 0xc40000);
						if (selectedIndex < firstButton) {
							selectedIndex = lastButton;
						}
						if (selectedIndex > lastButton) {
							selectedIndex = firstButton;
						}
						Menu_DrawItem(g, currentMenuId, currentMenuDataOffset,
								selectedIndex, viewWidth >> 1, middleY);
						++selectedIndex;
						middleY += lineHeight;
					}
					g.setClip(0, 0, Game.SCREEN_WIDTH, Game.SCREEN_HEIGHT);
				}

			} else {
				int scrollBarWidth = viewWidth >> 5;
				if (scrollRange >= 0) {
					int ox = viewWidth - scrollBarWidth;
					g.setColor(12895428);
					g.fillRect(ox, ty - 1, scrollBarWidth, viewHeight);
					g.setColor(0x000000);
					g.drawLine(ox, ty + 1, ox + scrollBarWidth - 1,
							ty + 1);
					g.drawLine(ox + 1, ty, ox
							+ scrollBarWidth - 2, ty);
					g.drawLine(ox, viewHeight - 2 - 1,
							ox + scrollBarWidth - 1,
							viewHeight - 2 - 1);
					g.drawLine(ox + 1, viewHeight - 2,
							ox + scrollBarWidth - 2,
							viewHeight - 2);
					// The thumb position uses the same scale as its height, scrollOffset *
					// (visibleHeight - 6) / scrollRange rounded up, and is then kept above the
					// bottom edge.
					int thumbY = ((visibleHeight - 6)
							* scrollOffset + scrollRange - 1)
							/ scrollRange;
					thumbY += ty + 3;
					if (thumbY + thumbHeight > viewHeight
							- 4) {
						thumbY = viewHeight
								- 4 - thumbHeight;
					}
					g.setColor(12845056);
					g.fillRect(ox, thumbY, scrollBarWidth,
							thumbHeight);
				}
				if (hScrollMax > 0) {
					int oy = viewHeight - scrollBarWidth;
					g.setColor(12895428);
					g.fillRect(0, oy, viewWidth - scrollBarWidth,
							scrollBarWidth);
					g.setColor(0x000000);
					int ox = 0;
					g.drawLine(ox, oy + 1, ox, oy
							+ scrollBarWidth - 2);
					g.drawLine(ox + 1, oy, ox + 1, oy
							+ scrollBarWidth);
					ox = viewWidth - (scrollBarWidth + 2);
					g
							.drawLine(ox, oy + 1, ox, oy
									+ scrollBarWidth - 2);
					g.drawLine(ox - 1, oy, ox - 1, oy
							+ scrollBarWidth);
					g.setColor(12845056);
					int thumbWidth = (((viewWidth - 6) - 5)
							* (viewWidth - 4) + this.hScrollMax - 1)
							/ (this.hScrollMax + (viewWidth - 4));
					int thumbX = (((viewWidth - 6) - 5)
							* this.hScroll + this.hScrollMax - 1)
							/ (this.hScrollMax + (viewWidth - 4));
					if (thumbX + 3
							+ thumbWidth > viewWidth - 7) {
						thumbX = viewWidth - 7 - 3 - thumbWidth;
					}
					g.fillRect(thumbX + 3, oy, thumbWidth,
							scrollBarWidth);
				}

				if (hScrollMax > 0) {
					g.setClip(0, ty, viewWidth
							- (scrollBarWidth + 1), viewHeight
							- ty - (scrollBarWidth + 1));
				} else {
					g.setClip(0, ty, viewWidth
							- (scrollBarWidth + 1), viewHeight
							- ty);
				}
				ty += 2;
				g.setColor(1459607);
				g.setFont(mediumFont);
				drawMenuItem(g, currentMenuId, -1, 0, 2 - hScroll, ty, false);
				for (int i = 0; i < numItems; i++) {
					int middleY = (itemOffsets[i] + ty - this.scrollOffset);
					if (middleY < ty) {
						continue;
					}
					if (middleY >= viewHeight) {
						continue;
					}
					int flags = menuData[currentMenuDataOffset
							+ 6 + (i << 2)];
					if ((flags & 0x80) != 0) {
						continue;
					}
					final int param = menuData[currentMenuDataOffset
							+ 7 + (i << 2)];
					final boolean selected = selectedItem == i;
					final int textId = menuData[currentMenuDataOffset
							+ 5 + (i << 2)];
					final int textOff = getBlockOffset(textId, 0);

					int drawXOffset;
					// paneType doubles as the text anchor. TOP | HCENTER (17) centres items; any
					// other value lays them out from the left, shifted by hScroll.
					if (paneType == (Graphics.TOP | Graphics.HCENTER)) {
						drawXOffset = (viewWidth - 4) / 2;
					} else {
						drawXOffset = 2 - hScroll;
					}
					if ((flags & 0x12) != 0) {
						g.setFont(mediumFont);
					} else {
						g.setFont(largeFont);
					}
					if (selected) {
						g.setColor(12845056);
					} else {
						g.setColor(1459607);
					}
					int xsize = 0;
					int itemId = menuData[currentMenuDataOffset
							+ 8 + (i << 2)];
					if (itemId != 0) {
						itemId &= 255;
						xsize = drawMenuItem(g, currentMenuId, itemId,
								textOff, drawXOffset, middleY, selected);
					}
					int xw = 0;
					if (xsize == 0) {
						drawText(g, textOff, drawXOffset, middleY, paneType,
								false);
						xsize = viewWidth - 15;
					} else {
						xsize = xsize + 4;
					}
					if (flags == 4) {
						xw = getTextWidth(largeFont, textOff);
						g.setFont(mediumFont);
						drawText(g, getStringOffset(param, itemValues[i]),
								drawXOffset, middleY + lineHeight, paneType,
								false);
					} else if (flags == 8) {
						xw = getTextWidth(largeFont, textOff);
						int lineW = (viewWidth / 2);
						int valueStep = lineW / (param - 1);
						lineW = ((valueStep) * (param - 1)) + 2;
						g.drawRect(drawXOffset - (lineW >> 1), middleY
								+ lineHeight + 3, lineW, 2);
						g.fillRect((drawXOffset - (lineW >> 1))
								+ (itemValues[i]) * (valueStep), (middleY
								+ lineHeight + 1), 3, 7);
					} else if (flags == 32) {
						g.drawImage(iconImages[param], drawXOffset, middleY,
								paneType);
					}
					if ((flags & 0xc) != 0) {
						int ys = lineHeight / 2 - 4;
						drawArrow(g, (viewWidth - 6) / 2
								- xw / 2 - 4, middleY + ys - 4,
								11, -1);
						drawArrow(g, (viewWidth - 6) / 2
								+ xw / 2 + 4, middleY + ys - 4,
								11, 1);
					}
				}
			}
		}

		public void Menu_Update(Graphics g, int buttons) {
			Menu_Draw(g);
			Menu_HandleJoystick(buttons);
			if (pendingAction != 0) {
				// Clear to white ready for next menu
				g.setColor(0xffffff);
				g.setClip(0, 0, areaWidth, areaHeight);
				g.fillRect(0, 0, areaWidth, areaHeight);
				int slotOffset = ((playerTeam & 255)) * 339;

				// The chosen formation and tactic go back into the user's team block, which is
				// where copyPlayerStats reads them.
				playerData[slotOffset + 0] = (byte) formationId;
				playerData[slotOffset + 1] = (byte) tactic;
				// Milliseconds per game minute, so that 90 game minutes last 2 * gdMatchTime + 3
				// real minutes. For gdMatchTime 1: 5 * 60 * 256 / 90 = 853, times 1000 and shifted
				// right by 8 gives 3332 ms, so a 45-minute half runs about 150 s.
				game.matchTimerMinute = ((gdMatchTime << 1) + 3) * 60 * 256
						/ 90 * 1000 >> 8;
				int teamFlipped;
				int team1Id;
				int team2Id;
				// Internal team 0 is always the user's team. teamFlipped records that the user was
				// listed second; it becomes controlledTeam, which sets the score order and the
				// kick-off side.
				if (teamIdFirst == playerTeam) {
					teamFlipped = 0;
					team1Id = teamIdFirst & 255;
					team2Id = teamIdSecond & 255;
				} else {
					teamFlipped = 1;
					team1Id = teamIdSecond & 255;
					team2Id = teamIdFirst & 255;
				}

				boolean newPeriod = true;

				// Action 1 starts a new match and rebuilds the kit sprites. Actions 1 and 2 both
				// reinitialise the teams and apply the tactic adjustment. Action 3 resumes the
				// paused period without resetting positions.
				if (pendingAction == 1) {
					swapCount = (matchStatB = 0);
					game.startMatch(matchType, playerData, team1Id,
							team2Id, playerOrder, team2Order,
							teamFlipped);
				} else if (pendingAction != 2) {
					newPeriod = false;
				}
				game.copyPlayerStats(playerData, team1Id,
						playerOrder, 0, newPeriod);
				game.copyPlayerStats(playerData, team2Id,
						team2Order, 1, newPeriod);
				game.setMasterState(Game.GAME_RUN_ON, newPeriod);
				pendingAction = 0;
			}
		}

		/**
		 * Returns the index of the item whose action id (byte 8) equals id, or -1.
		 */
		private int findEntryIndex(int menuId, int id) {
			int len;
			int begin = getBlockOffset(menuId, 2);
			len = menuData[begin + 0];

			for (int i = 0; i < len; i++) {
				int itemId = menuData[begin + 8];
				itemId &= 255;
				if (itemId == id) {
					return i;
				}
				begin += 4;
			}
			return -1;
		}

		/**
		 * memberOffset picks the item byte to change: 0 text id, 2 param (target menu or list), 3
		 * action id. The item is found by its action id, and its value is reset.
		 */
		void Menu_ChangeMenuData(int menuID, int itemID, int memberOffset,
				int newValue) {
			int index = findEntryIndex(menuID, itemID);
			if (index != -1) {
				int formatDataOffset = getBlockOffset(menuID, 2);
				menuData[formatDataOffset + 5 + memberOffset
						+ (index << 2)] = (byte) newValue;
				// reset value
				itemValues[index] = 0;
			}
		}

		// Function to handle all joystick movements.
		// Button bits: 1 left, 2 right, 4 up, 8 down, 16 OK, 64 fire.
		public void Menu_HandleJoystick(int buttons) {
			final int currentMenuId = menuId;
			final int currentMenuDataOffset = getBlockOffset(currentMenuId, 2);

			int joyY = 0;
			// Fire picks the requested item and acts as OK
			if ((buttons & 0x40) != 0 && requestedItem >= 0) {
				selectedItem = requestedItem;
				buttons = 16;
			}

			int selectedActionFlags = menuData[currentMenuDataOffset
					+ 6 + (selectedItem << 2)];
			int selectedItemId = menuData[currentMenuDataOffset
					+ 8 + (selectedItem << 2)];
			selectedItemId &= 255;

			// Any input other than OK on a button (flag 1) or value item (flag 16) is treated as
			// navigation.
			if ((selectedActionFlags != 1 && selectedActionFlags != 16)
					|| (buttons & 16) == 0) {
				if (menuData[currentMenuDataOffset
						+ 2] == 0) {
					byte secondItemFlags = menuData[currentMenuDataOffset
							+ 6 + (4)];
					if (secondItemFlags == 4 || secondItemFlags == 8) {
						// Left/Right changes the value of the second item
						int valueAction = -1;
						if ((buttons & 1) != 0) {
							valueAction = 1;
							--itemValues[1];
							needRedraw = true;
						}
						if ((buttons & 2) != 0) {
							valueAction = (1 << 2);
							++itemValues[1];
							needRedraw = true;
						}
						// A list wraps around at both ends; a slider (flag 8) stops at 0 and at
						// param - 1.
						if ((secondItemFlags == 4)) {
							final int valueListOffset = getBlockOffset(
									menuData[currentMenuDataOffset
											+ 7 + 4], 1);
							int listSize = readMenuInt(valueListOffset);
							if (itemValues[1] < 0) {
								itemValues[1] = (listSize) - 1;
							}
							if (itemValues[1] == (listSize)) {
								itemValues[1] = 0;
							}
						} else {
							int size = menuData[currentMenuDataOffset
									+ 7 + (4)];
							if (itemValues[1] < 0) {
								itemValues[1] = 0;
							}
							if (itemValues[1] == size) {
								itemValues[1] = size - 1;
							}
						}
						int secondItemId = menuData[currentMenuDataOffset
								+ 8 + (4)];
						secondItemId &= 255;
						if (valueAction != -1) {

							onKeyEvent(currentMenuId, secondItemId, valueAction,
									itemValues[1]);
						}
					} else {
						// Up/Down moves across the buttons, with a scroll animation
						if (scrollSpeed != 0) {
							// While the roll animation runs, scrollPos moves 256 (one pixel) per
							// frame back to 0, and Up/Down are ignored.
							scrollPos += scrollSpeed;
							if ((scrollSpeed > 0 && scrollPos >= 0)
									|| (scrollSpeed < 0 && scrollPos <= 0)) {
								scrollPos = 0;
								scrollSpeed = 0;
							}
							needRedraw = true;
						} else {
							if ((buttons & 4) != 0) {
								scrollPos = -((largeFont.getHeight() + 3) << 8);
								scrollSpeed = 256;
								joyY = -1;
							}
							if ((buttons & 8) != 0) {
								scrollPos = ((largeFont.getHeight() + 3) << 8);
								scrollSpeed = -256;
								joyY = 1;
							}
						}

						if (joyY != 0) {
							needRedraw = true;
							byte itemCount = menuData[currentMenuDataOffset
									+ 0];
							// Skips items whose flags lack bit 0, so only buttons can be selected
							// here.
							do {
								selectedItem += joyY;
								if (selectedItem < 0) {
									selectedItem = (itemCount) - 1;
								}
								if (selectedItem >= (itemCount)) {
									selectedItem = 0;
								}
							} while ((menuData[currentMenuDataOffset
									+ 6 + (selectedItem << 2)] & 1) == 0);
						}
					}
				} else {
					// Scrolling pane: Left/Right scroll sideways, Up/Down move the cursor
					byte itemFlags = menuData[currentMenuDataOffset
							+ 6 + (cursor << 2)];
					if (itemFlags != 4 && itemFlags != 8
							&& hScrollMax > 0) {

						if ((buttons & 2) != 0) {
							// Moves 26 px per press, kept within 0..hScrollMax.
							hScroll += 26;
							if (hScroll > hScrollMax) {
								hScroll = hScrollMax;
							}
							needRedraw = true;
						}
						if ((buttons & 1) != 0) {
							hScroll -= 26;
							if (hScroll < 0) {
								hScroll = 0;
							}
							needRedraw = true;
						}
					}

					byte itemCount = menuData[currentMenuDataOffset
					                  + 0];
					// With at most one selectable item, Up/Down scroll the text one item at a
					// time, and Down stops once the rest fits.
					if (selectableCount <= 1) {
						if ((buttons & 4) != 0 && cursor > 0) {
							needRedraw = true;
							--cursor;
						}
						if ((buttons & 8) != 0 && (itemOffsets[(itemCount)]) - scrollOffset > visibleHeight
								) {
							needRedraw = true;
							++cursor;
						}
						scrollOffset = itemOffsets[cursor];
					} else {

						if ((buttons & (4)) != 0) {
							--cursor;
							while (cursor > 0
									&& (menuData[currentMenuDataOffset
											+ 6 + (cursor << 2)] & 0x80) != 0) {
								--cursor;
							}
							needRedraw = true;
						}
						if ((buttons & (8)) != 0) {
							++cursor;
							// Hidden items (bit 7) are skipped in both directions.
							while ((menuData[currentMenuDataOffset
									+ 6 + (cursor << 2)] & 0x80) != 0) {
								++cursor;
							}
							needRedraw = true;
						}

						if (cursor < 0) {
							cursor = 0;
						}
						if (cursor >= (itemCount)) {
							cursor = (itemCount)-1;
						}
						if (itemOffsets[cursor] < scrollOffset) {
							scrollOffset = itemOffsets[cursor];
						}
						if (itemOffsets[cursor + 1]
								- scrollOffset > visibleHeight) {
							scrollOffset += (itemOffsets[cursor + 1]
									- scrollOffset - visibleHeight);

							// The view snaps to the first item boundary at or below the new
							// offset, so no item is cut off at the top.
							for (int i = 0; i < (itemCount); ++i) {
								if (itemOffsets[i] >= scrollOffset) {
									scrollOffset = itemOffsets[i];
									break;
								}
							}
						}

						if (cursor < firstSelectable) {
							cursor = firstSelectable;
						}
						// Flag-2 lines can hold the cursor but never become the selected item.
						if (menuData[currentMenuDataOffset
								+ 6 + (cursor << 2)] != 2) {
							selectedItem = cursor;
						}
					}
				}
			} else {
				onKeyEvent(currentMenuId, selectedItemId, 0, 0);
				if (selectedActionFlags == 1) {
					onMenuEvent(currentMenuId, 3);
					// A button's param byte is the number of the menu to open.
					openMenu(menuData[currentMenuDataOffset
					                       + 7 + (selectedItem << 2)], currentMenuId);

				} else {
					needRedraw = true;
				}
			}
		}

		// Fills cupBracket[20..35] with the numbers 0..15 in random order.
		private void fillRandomNumbers() {
			for (int i = 0; i < 16; i++) {
				int n = (game.rand_numbers[game.rand_index] & 15);
				// The 64-entry random table is read cyclically.
				game.rand_index = (game.rand_index + 1) & 63;
				boolean dup = true;
				while (dup) {
					dup = false;
					for (int j = 0; j < i; j++) {
						if ((cupBracket[20 + j] & 255) == n) {
							dup = true;
						}
					}
					// A taken number moves on to the next free one, mod 16. Fewer than 16 are
					// taken while i < 16, so the search always ends.
					if (dup) {
						n = (n + 1) & 15;
					}
				}
				cupBracket[(20) + i] = (byte) n;
			}
		}

        // Prepares (phase 2) or applies (phase 3) the data shown by a menu
        private void onMenuEvent(int menuId, int phase) {
            switch (menuId) {
                case 0:
                case 1:
                case 2:
                    if (phase == 2) {
                        if (playerTeam < 0) {
                            // defaultSelection 1024 is 4 << 8. The high byte of a team id names
                            // the string list holding the team names (list 4 here), and the low
                            // byte is the team's index in it.
                            playerTeam = defaultSelection;
                        }
                        Menu_ChangeMenuData(menuId, 1, 2, (defaultSelection >> 8) + 0);
                        itemValues[findEntryIndex(menuId, 1)] = playerTeam & 0xff;
                    }
                    if (phase == 3) {
                        teamIdSecond = -1;
                        playerTeam = defaultSelection | itemValues[findEntryIndex(menuId, 1)];
                        // The number of teams is the length of that name list.
                        leagueTeamCount = getListLength((playerTeam >> 8) + 0);
                        int dataPos = (playerTeam & 0xff) * 339;
                        formationId = playerData[dataPos + 0];
                        tactic = playerData[dataPos + 1];
                        fillRandomNumbers();
                        for (int slot = 0; slot < 176; slot++) {
                            standings[slot] = 0;
                        }
                        currentRound = 0;
                        cupStage = 0;
                        saveState();
                    }
                    break;
                case 5:
                    if (phase == 2) {
                        itemValues[findEntryIndex(menuId, 4)] = gdSound;
                    }
                    if (phase == 3) {
                        gdSound = itemValues[findEntryIndex(menuId, 4)];
                    }
                    break;
                case 6:
                    if (phase == 2) {
                        itemValues[findEntryIndex(menuId, 5)] = gdDifficulty;
                    }
                    if (phase == 3) {
                        gdDifficulty = itemValues[findEntryIndex(menuId, 5)];
                    }
                    break;
                case 7:
                    if (phase == 2) {
                        itemValues[findEntryIndex(menuId, 6)] = gdMatchTime;
                    }
                    if (phase == 3) {
                        gdMatchTime = itemValues[findEntryIndex(menuId, 6)];
                    }
                    break;
                case 10:
                    if (phase == 2) {
                        teamIdFirst = playerTeam;
                        matchType = 0;
                        if (teamIdSecond < 0) {
                            // The default opponent is the first team of the same list, or the
                            // second when the user picked the first.
                            teamIdSecond = playerTeam & 0xff00;
                            if ((teamIdSecond & 0xff) == (playerTeam & 0xff)) {
                                teamIdSecond++;
                            }
                        }
                    }
                    break;
                case 11:
                    if (phase == 2) {
                        Menu_ChangeMenuData(menuId, 1, 2, (defaultSelection >> 8) + 0);
                        itemValues[findEntryIndex(menuId, 1)] = teamIdSecond & 0xff;
                    }
                    if (phase == 3) {
                        teamIdSecond = playerTeam & 0xff00 | itemValues[findEntryIndex(menuId, 1)];
                        foundRound = 0;
                    }
                    break;
                case 12:
                    if (phase == 2) {
                        // If the user has no match in this round, every remaining stage is
                        // simulated at once and saved.
                        findPlayerRound(currentRound);
                        if (currentRound == foundRound && cupStage < 4) {
                            while (cupStage < 4) {
                                foundRound++;
                                playRounds(currentRound, foundRound);
                                currentRound = foundRound;
                                cupStage++;
                            }
                            saveState();
                        }
                        if (currentRound == foundRound) {
                            Menu_ChangeMenuData(menuId, 13, 0, 58);
                            break;
                        }
                        Menu_ChangeMenuData(menuId, 13, 0, 15);
                    }
                    break;
                case 14:
                    if (phase == 2) {
                        layoutMenuItems(menuId);
                        int rowHeight = largeFont.getHeight() + 3;
                        int regionCount = 0;
                        // This builds eight regions of 4 ints each (top, bottom, kind, first
                        // bracket slot). Rows 1, 5, 9 and 13 are the pairs at slots 36, 38, 40 and
                        // 42; rows 3 and 11 the pairs at 44 and 46; row 7 the pair at 48. The last
                        // entry holds the placings at 52. kind is also the column the box is drawn
                        // in.
                        for (int row = 0; row < 16; row++) {
                            int kind = 0;
                            int kindPos = 0;
                            int kindSize = 0;
                            if (row == 1 || row == 5 || row == 9 || row == 13) {
                                kind = 1;
                                kindPos = 36 + (row - 1 >> 1);
                                kindSize = rowHeight >> 1;
                            }
                            if (row == 3 || row == 11) {
                                kind = 2;
                                kindPos = 44 + (row - 3 >> 2);
                                kindSize = rowHeight << 1;
                            }
                            if (row == 7) {
                                kind = 3;
                                kindPos = 48;
                                kindSize = (rowHeight << 2) + rowHeight;
                            }
                            if (kind > 0) {
                                // Row r of the bracket is centred on item (r >> 1) * 3 + 1,
                                // because each bracket line spans three items.
                                int center = itemOffsets[(row >> 1) * 3 + 1] + (rowHeight >> 1);
                                hitRegions[regionCount + 0] = center - 1 - kindSize;
                                hitRegions[regionCount + 1] = center - 1 + (rowHeight << 1) + kindSize;
                                hitRegions[regionCount + 2] = kind;
                                hitRegions[regionCount + 3] = kindPos;
                                regionCount += 4;
                            }
                        }
                        hitRegions[regionCount + 0] = itemOffsets[10];
                        hitRegions[regionCount + 1] = itemOffsets[10] + rowHeight * 3;
                        hitRegions[regionCount + 2] = 4;
                        hitRegions[regionCount + 3] = 52;
                        Menu_CalcStringFormatPos(mediumFont, strCupRow);
                        // The bracket is six columns of columnX[0] each; whatever exceeds the
                        // screen width minus a 10 px margin can be scrolled sideways.
                        hScrollMax = columnX[0] * 6 - (areaWidth - 10);
                        if (hScrollMax < 0) {
                            hScrollMax = 0;
                        }
                    }
                    break;
                case 15:
                case 16:
                    if (phase == 2) {
                        for (int k = 0; k < 15; k++) {
                            positions[k] = 10;
                        }
                        game.formationInst.GetPositions(formationId, positions);
                        swapSource = -1;
                        hScrollMax = mediumFont.stringWidth(strPlayerRow) - (areaWidth - 10);
                        if (hScrollMax < 0) {
                            hScrollMax = 0;
                        }
                        Menu_CalcStringFormatPos(mediumFont, strPlayerRow);
                    }
                    break;
                case 17:
                    if (phase == 2) {
                        itemValues[findEntryIndex(menuId, 48)] = formationId;
                        game.calcFormationForMenu(formationId);
                    }
                    if (phase == 3) {
                        formationId = itemValues[findEntryIndex(menuId, 48)];
                    }
                    break;
                case 18:
                    if (phase == 2) {
                        itemValues[findEntryIndex(menuId, 50)] = tactic;
                        game.calcFormationForMenu(formationId);
                    }
                    if (phase == 3) {
                        tactic = itemValues[findEntryIndex(menuId, 50)];
                    }
                    break;
                case 19:
                    if (phase == 2) {
                        Menu_CalcStringFormatPos(mediumFont, strTeamRow);
                    }
                    break;
                case 20:
                case 21:
                    if (phase == 2) {
                        Menu_CalcStringFormatPos(mediumFont, strMatchStatsRow);
                    }
                    break;
                case 25:
                    if (phase == 2) {
                        int offset = getBlockOffset(menuId, 2);
                        // Bit 7 hides an option: show the active ones, hide the rest
                        for (int k = 0; k < playedMatchCount * 3; k++) {
                            menuData[offset + 6 + (k + 0 << 2)] &= ~0x80;
                        }
                        for (int k = playedMatchCount * 3; k < 96; k++) {
                            menuData[offset + 6 + (k + 0 << 2)] |= 0x80;
                        }
                        hScrollMax = mediumFont.stringWidth(strResultRow) - (areaWidth - 10);
                        if (hScrollMax < 0) {
                            hScrollMax = 0;
                        }
                        Menu_CalcStringFormatPos(mediumFont, strResultRow);
                    }
                    break;
                case 27:
                case 28:
                    if (phase == 2) {
                        wrapText(mediumFont, getBlockOffset(pendingMenu, 0));
                        int offset = getBlockOffset(menuId, 2);
                        int shift = 0;
                        if (menuId == 28) {
                            shift = 1;
                        }
                        for (int k = 0; k < 41; k++) {
                            if (k >= wrappedLineCount) {
                                menuData[offset + 6 + (k + shift << 2)] |= 0x80;
                            } else {
                                menuData[offset + 6 + (k + shift << 2)] &= ~0x80;
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        private void onKeyEvent(int menuId, int itemId, int action, int value) {
            // Items 130..138 choose help text 61..69 for menus 27 and 28.
            if (itemId >= 130 && itemId <= 138 && action == 0) {
                pendingMenu = 61 + (itemId - 130);
            }
            // Player rows: first pick selects, second pick swaps the two players
            if (itemId >= 32 && itemId <= 46 && (menuId != 16 || swapCount < 3)) {
                int slot = itemId - 32;
                if (swapSource == slot) {
                    swapSource = -1;
                } else if (swapSource == -1) {
                    swapSource = slot;
                } else if (slot < 11 || swapSource < 11) {
                    byte b = playerOrder[slot];
                    playerOrder[slot] = playerOrder[swapSource];
                    playerOrder[swapSource] = b;
                    swapSource = -1;
                    if (menuId == 16) {
                        swapCount++;
                    }
                }
            }
            switch (itemId) {
                case 1:
                    // In menu 11 the user's own team is skipped: landing on it steps once more in
                    // the same direction, with wrap-around.
                    if (menuId == 11 && value == (playerTeam & 0xff)) {
                        int valIdx = findEntryIndex(menuId, 1);
                        if (action == 1) {
                            itemValues[valIdx]--;
                        }
                        if (action == 4) {
                            itemValues[valIdx]++;
                        }
                        int dataOffset = getBlockOffset(menuId, 2);
                        int count = readMenuInt(getBlockOffset(menuData[dataOffset + 7 + (valIdx << 2)], 1) + 0);
                        // Wrap around
                        if (itemValues[valIdx] < 0) {
                            itemValues[valIdx] = count - 1;
                        }
                        if (itemValues[valIdx] == count) {
                            itemValues[valIdx] = 0;
                        }
                    }
                    break;
                case 2:
                    if (action == 0) {
                        teamIdSecond = -1;
                        if (playerTeam < 0) {
                            playerTeam = defaultSelection;
                            Menu_ChangeMenuData(menuId, 2, 2, 1);
                            break;
                        }
                        Menu_ChangeMenuData(menuId, 2, 2, 10);
                    }
                    break;
                case 3:
                    if (action == 0) {
                        if (playerTeam < 0) {
                            playerTeam = defaultSelection;
                            Menu_ChangeMenuData(menuId, 3, 2, 2);
                            break;
                        }
                        Menu_ChangeMenuData(menuId, 3, 2, 12);
                    }
                    break;
                case 7:
                    if (action == 0) {
                        saveState();
                        game.setMasterState(Game.GAME_TITLE, false);
                    }
                    break;
                case 10:
                    if (action == 0) {
                        pendingAction = 1;
                    }
                    break;
                case 13:
                    if (action == 0) {
                        matchType = 1;
                        if (currentRound == foundRound) {
                            Menu_ChangeMenuData(menuId, 13, 2, 13);
                            break;
                        }
                        Menu_ChangeMenuData(menuId, 13, 2, 12);
                        pendingAction = 1;
                    }
                    break;
                case 14:
                    if (action == 0) {
                        fillRandomNumbers();
                        for (int slot = 0; slot < 176; slot++) {
                            standings[slot] = 0;
                        }
                        currentRound = 0;
                        cupStage = 0;
                    }
                    break;
                case 47:
                    if (action == 0 && menuReturnMenu != -1) {
                        returningToMenu = true;
                        Menu_ChangeMenuData(menuId, 47, 2, menuReturnMenu);
                    }
                    break;
                case 48:
                    if (action != 1 && action != 4) {
                        break;
                    }
                    game.calcFormationForMenu(value);
                    break;
                case 64:
                    if (action == 0) {
                        pendingAction = 2;
                    }
                    break;
                case 65:
                    if (action == 0) {
                        pendingAction = 3;
                    }
                    break;
                default:
                    break;
            }
        }

        // Draws the column captions of a table and a line under them
        private void drawHeaderRow(Graphics g, int x, int y, int format, int count) {
            int anchor = 20;
            int cur = x;
            g.setFont(smallFont);
            // The first caption is drawn at x, and each later one at x plus columnX of the index
            // before it.
            for (int col = 0; col < count; col++) {
                drawText(g, getStringOffset(format, col), cur, y, anchor, false);
                cur = x + columnX[col];
            }
            int lineY = y + (smallFont.getHeight() - 1);
            g.drawLine(0, lineY, areaWidth, lineY);
        }

        // Draws one menu item at (x, y); returns the width used, or 1/0 as a drawn flag
        private int drawMenuItem(Graphics g, int menuId, int item, int textRef, int x, int y, boolean selected) {
            int result = 0;
            // Cup bracket: boxes and connecting lines of the later rounds, and the final placings
            if (item == -1 && menuId == 14) {
                g.setColor(0x164597);
                int boxWidth = columnX[0] - 12;
                int rowHeight = largeFont.getHeight() + 3;
                for (int i = 0; i < 32; i += 4) {
                    if (scrollOffset < hitRegions[i + 1] && scrollOffset + visibleHeight >= hitRegions[i + 0]) {
                        int kind = hitRegions[i + 2];
                        int slotBase = hitRegions[i + 3];
                        // kind is also the column, so boxes of bracket round k sit k columns to
                        // the right of the first.
                        int boxX = x + columnX[0] * kind;
                        if (kind == 4) {
                            g.setGrayScale(0);
                            int lineY = y + hitRegions[i + 0] - scrollOffset;
                            for (int k = 0; k < 3; k++) {
                                int end = appendGlyphs(menuData, getStringOffset(6, k), 0, true);
                                // Names appear only once the stage that decides them has been
                                // played.
                                if (cupStage >= kind) {
                                    int glyph = getStringOffset((playerTeam >> 8) + 0, cupBracket[slotBase + k]);
                                    end = appendGlyphs(menuData, glyph, end, true);
                                }
                                drawGlyphs(g, textBuffer, 0, end, boxX, lineY, 20, false);
                                lineY += rowHeight;
                            }
                        } else {
                            int lineLength;
                            if (kind == 1) {
                                lineLength = rowHeight >> 1;
                            } else if (kind == 2) {
                                lineLength = rowHeight << 1;
                            } else {
                                lineLength = (rowHeight << 2) + rowHeight;
                            }
                            int rectY = y + hitRegions[i + 0] + 1 + lineLength - scrollOffset;
                            g.fillRect(boxX - 2, rectY - 1, boxWidth + 2, rowHeight);
                            g.fillRect(boxX - 2, rectY - 1 + rowHeight, boxWidth + 2, rowHeight);
                            g.setGrayScale(0);
                            g.drawLine(boxX + (boxWidth >> 1), rectY - 1, boxX + (boxWidth >> 1), rectY - 1 - lineLength);
                            g.drawLine(boxX + (boxWidth >> 1), rectY - 1 + (rowHeight << 1), boxX + (boxWidth >> 1),
                                    rectY - 1 + (rowHeight << 1) + lineLength);
                            if (kind < 3) {
                                g.drawLine(boxX - 2 + boxWidth, rectY - 1 + rowHeight,
                                        boxX + (columnX[0] + (boxWidth >> 1)), rectY - 1 + rowHeight);
                            }
                            g.setGrayScale(255);
                            g.drawLine(boxX - 1, rectY - 1 + rowHeight, boxX + boxWidth - 2, rectY - 1 + rowHeight);
                            rectY += 2;
                            if (cupStage >= kind) {
                                drawText(g, getStringOffset((playerTeam >> 8) + 0, cupBracket[slotBase + 0] & 0xff),
                                        boxX, rectY, 20, false);
                                drawText(g, getStringOffset((playerTeam >> 8) + 0, cupBracket[slotBase + 1] & 0xff),
                                        boxX, rectY + rowHeight, 20, false);
                            }
                            g.setColor(0x164597);
                        }
                    }
                }
                return mediumFont.stringWidth(strCupRow);
            }
            if (item >= 139 && item <= 179) {
                int option = item - 139;
                int start = 0;
                // The start of line option is the sum of the earlier entries. Each -1 marker
                // counts as the single newline character between two lines.
                for (int k = 0; k < option; k++) {
                    if (itemValues[k] == -1) {
                        start++;
                    } else {
                        start += itemValues[k];
                    }
                }
                if (itemValues[option] != -1) {
                    int glyphStart = start + (getBlockOffset(pendingMenu, 0) + 2);
                    drawGlyphs(g, menuData, glyphStart, itemValues[option], 1, y, 20, false);
                }
                result = 1;
            }
            // Fixture results: team name and score
            if (item >= 66 && item <= 129) {
                // Each match gives two result rows from its 4 bytes in fixtureResults: row 2m
                // shows team A and its goals, row 2m + 1 team B and its goals.
                int pair = item - 66 << 1;
                drawText(g, getStringOffset((playerTeam >> 8) + 0, fixtureResults[pair + 0]), x, y, 20, false);
                int end = buildNumberGlyphs(fixtureResults[pair + 1], 0, 2, false, false);
                drawGlyphs(g, textBuffer, 0, end, x + columnX[0], y, 20, false);
                result = mediumFont.stringWidth(strResultRow);
            }
            // Match statistics: both teams' values side by side
            if (item >= 58 && item <= 63) {
                int pair = item - 58 << 1;
                // The row is centred on x, and the two values sit at the table's two columns.
                int left = x - mediumFont.stringWidth(strMatchStatsRow) / 2;
                g.setFont(mediumFont);
                int shade;
                if (selected) {
                    shade = 128;
                } else {
                    shade = 96;
                }
                g.setColor(shade << 16);
                int end = buildNumberGlyphs(gdMatchStats[pair + 0], 0, 3, false, false);
                drawGlyphs(g, textBuffer, 0, end, left + columnX[0], y, 20, false);
                g.setColor(shade);
                end = buildNumberGlyphs(gdMatchStats[pair + 1], 0, 3, false, false);
                drawGlyphs(g, textBuffer, 0, end, left + columnX[1], y, 20, false);
                return areaWidth - 19;
            }
            if (item >= 52 && item <= 57) {
                drawText(g, textRef, x, y, 20, false);
                int end = buildNumberGlyphs(teamStats[item - 52 + 2], 0, 5, false, false);
                drawGlyphs(g, textBuffer, 0, end, x + columnX[0], y, 20, false);
                return mediumFont.stringWidth(strTeamRow);
            }
            if (item == 31) {
                drawHeaderRow(g, x, y, 13, 8);
                return mediumFont.stringWidth(strPlayerRow);
            }
            // Player row: name, three pairs of skill values and position
            if (item >= 32 && item <= 46) {
                if (item - 32 == swapSource) {
                    g.setColor(0);
                }
                int slot = item - 32;
                // A player record is a 16-byte name, then skills packed two nibbles per byte at
                // 18..20. playerOrder maps the line-up slot to a record.
                int base = (playerTeam & 0xff) * 339 + playerOrder[slot] * 22 + 9;
                drawGlyphs(g, playerData, base, 16, x, y, 20, false);
                for (int k = 0; k < 3; k++) {
                    int end = buildNumberGlyphs(playerData[base + 18 + k] >> 4 & 0xf, 0, 2, false, false);
                    drawGlyphs(g, textBuffer, 0, end, x + columnX[k * 2 + 1], y, 20, false);
                    end = buildNumberGlyphs(playerData[base + 18 + k] & 0xf, 0, 2, false, false);
                    drawGlyphs(g, textBuffer, 0, end, x + columnX[k * 2 + 2], y, 20, false);
                }
                drawText(g, getStringOffset(12, positions[slot]), x + columnX[0], y, 20, false);
                return mediumFont.stringWidth(strPlayerRow);
            }
            if (item >= 15 && item <= 30) {
                int idx = item - 15;
                g.setColor(0x164597);
                int boxWidth = columnX[0] - 12;
                g.fillRect(x - 2, y - 1, boxWidth, largeFont.getHeight() + 3);
                if ((idx & 1) == 1) {
                    g.setGrayScale(0);
                    g.drawLine(x - 2 + boxWidth, y - 1, x + (columnX[0] + (boxWidth >> 1)), y - 1);
                    g.setGrayScale(255);
                    g.drawLine(x - 1, y - 1, x - 4 + boxWidth, y - 1);
                }
                int glyph = cupBracket[20 + idx] & 0xff;
                g.setGrayScale(255);
                y += 2;
                drawText(g, getStringOffset((playerTeam >> 8) + 0, glyph), x, y, 20, false);
                g.setGrayScale(0);
                return mediumFont.stringWidth(strCupRow);
            }
            switch (item) {
                case 8:
                    if (menuId == 12 && currentRound == foundRound) {
                        int winner = findWinnerIndex();
                        if (winner >= 0) {
                            int glyph = getStringOffset(7, winner);
                            g.setColor(0xC40000);
                            drawText(g, glyph, x, y, 17, false);
                        }
                    } else {
                        drawText(g, getStringOffset((teamIdFirst >> 8) + 0, teamIdFirst & 0xff), x, y, 17, false);
                    }
                    result = 1;
                    break;
                case 9:
                    if (menuId != 12 || currentRound != foundRound) {
                        drawText(g, getStringOffset((teamIdSecond >> 8) + 0, teamIdSecond & 0xff), x, y, 17, false);
                    }
                    result = 1;
                    break;
                case 11:
                    if (currentRound == foundRound) {
                        int textId;
                        if (findWinnerIndex() >= 0) {
                            textId = 57;
                        } else {
                            textId = 56;
                        }
                        int glyph = getBlockOffset(textId, 0);
                        g.setColor(0xC40000);
                        drawText(g, glyph, x, y, 17, false);
                    } else {
                        drawText(g, getStringOffset(5, roundNameIndex), x, y, 17, false);
                    }
                    result = 1;
                    break;
                case 12:
                    if (currentRound == foundRound) {
                        result = 1;
                    }
                    break;
                case 49:
                case 51:
                    {
                        // Pitch image with a dot for each player of the formation
                        int fieldW = iconImages[1].getWidth();
                        g.drawImage(iconImages[1], x, y, 17);
                        int centerX = x + fieldW / 2;
                        for (int k = 0; k < 11; k++) {
                            // Preview positions are in 16.16 units; >> 15, then * 75 >> 8, scales
                            // them onto the pitch image, so 48 units become 96 * 75 >> 8 = 28 px.
                            int dx = (game.theTeams[2][9 + k * 2 + 1] >> 15) * 75 >> 8;
                            int dy = (game.theTeams[2][9 + k * 2 + 0] >> 15) * 75 >> 8;
                            if (k != 0) {
                                dx += 5;
                                if (item == 51) {
                                    // In the tactic preview (item 51), the slider value moves
                                    // outfield dots 2 px per step away from the middle value 5.
                                    dx -= (itemValues[1] - 5) * 2;
                                }
                            }
                            g.setColor(0xFFFF00);
                            g.fillRect(centerX - dx - 1, y + dy, 3, 3);
                        }
                        break;
                    }
                case 50:
                    {
                        g.setFont(smallFont);
                        int labelY = y + (largeFont.getHeight() + 5);
                        drawText(g, getBlockOffset(50, 0), x - areaWidth / 4 - 2, labelY, 24, false);
                        drawText(g, getBlockOffset(51, 0), x + areaWidth / 4 + 2, labelY, 20, false);
                        g.setFont(largeFont);
                        break;
                    }
                default:
                    break;
            }
            return result;
        }

		// count the last match into the season statistics
		private void addMatchToSeason()
		{
			// Season slots: [2] played, [3] won, [4] drawn, [5] lost, [6] goals for, [7] goals
			// against.
			teamStats[2]++;
			if(gdMatchStats[0] > gdMatchStats[1])
				teamStats[3]++;
			if(gdMatchStats[0] == gdMatchStats[1])
				teamStats[4]++;
			if(gdMatchStats[0] < gdMatchStats[1])
				teamStats[5]++;
			teamStats[6]+=gdMatchStats[0];
			teamStats[7]+=gdMatchStats[1];

			// Season score is 300 per win, 100 per draw and 25 per goal scored; 2 wins, 1 draw and
			// 5 goals give 825.
			teamStats[0] = teamStats[3]*300+teamStats[4]*100+teamStats[6]*25;
		}

	  // read 4 bytes
        private int readInt(byte[] source, int offset)
        {
        	// Big endian, unlike the little-endian resource reads; the save record depends on this
        	// order.
        	return (source[offset+0] & 0x000000FF)<<24
        		| (source[offset+1] & 0x000000FF)<<16
        		| (source[offset+2] & 0x000000FF)<<8
        		| (source[offset+3]<<0 & 0x000000FF);
        }

        // write 4 bytes
        private void writeInt(byte[] dest, int offset, int value)
        {
        	dest[offset+0] = (byte)(value>>24 & 0xFF);
        	dest[offset+1] = (byte)(value>>16 & 0xFF);
        	dest[offset+2] = (byte)(value>>8 & 0xFF);
        	dest[offset+3] = (byte)(value>>0 & 0xFF);
        }

        // load the saved data; returns 1 when the record store could be opened
        private int loadState()
        {
        	RecordStore rs = null;
        	RecordEnumeration re = null;

        	try {
        		// Opening without creation throws when nothing has been saved yet. The catch then
        		// keeps the defaults, rs stays null, and 0 is returned.
        		if ((rs = RecordStore.openRecordStore("fifa03", false)) != null) {
        			// Record layout: 176 standings ints (704 bytes), 15 line-up bytes, the 56-byte
        			// bracket, 8 season ints (32 bytes), then 9 setting ints (36 bytes). That uses
        			// 843 of the 1024 bytes, and saveState must write the same order.
        			byte[] record = new byte[1024];
        			re = rs.enumerateRecords(null, null, false);
        			// Only the first record is read; saveState always leaves exactly one.
        			int record_index = re.nextRecordId();
        			rs.getRecord(record_index, record, 0);
        			re.destroy();
        			int s = 0;
        			for (int i=0; i < 176; i++)
        			{
        				standings[i] = readInt(record, s + (i<<2));
        			}

        			s += 704;
        			System.arraycopy(record, s, playerOrder, 0, 15);
        			s += 15;
        			System.arraycopy(record, s, cupBracket, 0, 56);
        			s += 56;

        			for (int i = 0; i < 8; i++)
        			{
        				teamStats[i] = readInt(record, s + (i<<2));
        			}
        			s += 32;
        			playerTeam = readInt(record, s + 0);
        			leagueTeamCount = readInt(record, s + 4);
        			currentRound = readInt(record, s + 8);
        			formationId = readInt(record, s + 12);
        			tactic = readInt(record, s + 16);
        			cupStage = readInt(record, s + 20);
        			gdMatchTime = readInt(record, s + 24);
        			gdSound = readInt(record, s + 28);
        			gdDifficulty = readInt(record, s + 32);
        		}
        	} catch (Exception e) {
        	}

        	if (rs != null){

        		try {
        			rs.closeRecordStore();
        		} catch (Exception e) {
        		}
        		return 1;
        	}
        	return 0;
        }

        // save all data as one record
        private void saveState()
        {
        	RecordStore rs = null;
        	System.gc();
        	byte[] record = new byte[1024];

        	int s = 0;
        	for (int i = 0; i < 176; i++)
        	{
        		writeInt(record, s + (i<<2), standings[i]);
        	}

        	s += 704;
        	System.arraycopy(playerOrder, 0, record, s, 15);
        	s += 15;
        	System.arraycopy(cupBracket, 0, record, s, 56);
        	s += 56;

        	for (int i = 0; i < 8; i++)
        	{
        		writeInt(record, s + (i<<2), teamStats[i]);
        	}

        	s += 32;
        	writeInt(record, s + 0, playerTeam);
        	writeInt(record, s + 4, leagueTeamCount);
        	writeInt(record, s + 8, currentRound);
        	writeInt(record, s + 12, formationId);
        	writeInt(record, s + 16, tactic);
        	writeInt(record, s + 20, cupStage);
        	writeInt(record, s + 24, gdMatchTime);
        	writeInt(record, s + 28, gdSound);
        	writeInt(record, s + 32, gdDifficulty);

        	try {
        		// The store is deleted and created again so that it holds a single record.
        		RecordStore.deleteRecordStore("fifa03");
        	} catch (Exception e) {
        	}

        	try {
        		rs = RecordStore.openRecordStore("fifa03", true);
        		rs.addRecord(record, 0, 1024);
        	} catch (Exception e) {
        	}

        	if (rs != null){
        		try {
        			rs.closeRecordStore();
        		} catch (Exception e) {
        		}
        	}
        }

        /**
         * Called when a match ends. It counts the match into the season; in the cup it plays the
         * rest of the user's round, opens menu 21 with 25 or 12 as the way back, and advances to
         * the next stage.
         */
        public void Menu_FromMatch()
        {
        	returningToMenu = false;

        	addMatchToSeason();

        	if (matchType == 1)
        	{
        		if (playRounds(currentRound, foundRound) > 0)
        		{
        			openMenu(21, 25);
        		}
        		else
        		{
        			openMenu(21, 12);
        		}
        		currentRound = foundRound;
        		cupStage++;
        	}
        	else
        	{
        		openMenu(21, 3);
        	}

        	saveState();

        }

        // simulate a match between two teams, the result goes to fixtureResults at pos
        private void simulateMatch(int teamA, int teamB, int pos)
        {
		   fixtureResults[pos+0] = (byte)teamA;
		   fixtureResults[pos+1] = 0;
		   fixtureResults[pos+2] = (byte)teamB;
		   fixtureResults[pos+3] = 0;

		   // Ratings 0..4 are bytes 4..8 of each team block.
		   for (int i=0; i < 5; i++)
		   {
			   teamRatings[0][i] = playerData[teamA*339+4+i];
			   teamRatings[1][i] = playerData[teamB*339+4+i];
		   }

		   // Each of the two passes has 7 to 14 attacks; the first pass starts with team A on the
		   // ball, the second with team B.
		   int num_m = 7+(game.rand_numbers[game.rand_index]&7);
		   game.rand_index = (game.rand_index+1)&63;
		   for (int chance=0; chance < 2; chance++)
		   {
			   int p1 = chance;
			   int n = 2;
			   for (int a=0; a < num_m; a++)
			   {
				   // An attack climbs n from 2. The attacker's rating n, plus 2 and a 0..7 roll,
				   // meets the defender's rating 4 - n plus a 0..7 roll. Reaching 5 is a chance on
				   // goal.
				   int m1 = teamRatings[p1][n]+2+(game.rand_numbers[game.rand_index]>>7&7);
				   game.rand_index = (game.rand_index+1)&63;
				   int m2 = teamRatings[p1^1][4-n]+(game.rand_numbers[game.rand_index]&7);
				   game.rand_index = (game.rand_index+1)&63;

				   if (m1 >= m2)
				   {
					   n++;
					   if (n == 5)
					   {
						   // Bits 9..16 above 64 score, 191 chances in 256; possession changes
						   // either way.
						   if((game.rand_numbers[game.rand_index]>>9&0xFF) > 64)
						   {
							   fixtureResults[pos+(p1<<1|1)]++;
							   p1 ^= 1;
							   n = 2;
						   }
						   else
						   {
							   p1 ^= 1;
							   n = 1;
						   }
						   game.rand_index = (game.rand_index+1)&63;
					   }
				   }
				   else
				   {
					   // A lost duel hands the ball over with n mirrored to 4 - n, but at least 1.
					   p1 ^= 1;
					   n = 4-n;
					   n = (n <= 0)?1:n;
				   }
			   }

		   }

		   if (fixtureResults[pos+1] == fixtureResults[pos+3])
		   {
			   // a draw is decided by the strength of the last line
			   int lineA = teamRatings[0][4]+(game.rand_numbers[game.rand_index]>>7&7);
			   int lineB = teamRatings[1][4]+(game.rand_numbers[game.rand_index]&7);

			   game.rand_index = (game.rand_index+1)&63;
			   // A tie goes to team B, so a simulated match never ends level.
			   if (lineA > lineB)
				   fixtureResults[pos+1]++;
			   else
				   fixtureResults[pos+3]++;
		   }
        }

        	public void drawTeamNames(Graphics g, int side, int extraTimeStage)
        	{
        		int fy;
        		int team1;
        		int team2;

        		if (side == 0)
        		{
        			team1 = teamIdFirst;
        			team2 = teamIdSecond;
        		}
        		else
        		{
        			team1 = teamIdSecond;
        			team2 = teamIdFirst;
        		}

        		int fh = largeFont.getHeight();
        		fh += 2;
        		// Three lines centred on y 104: the extra-time label, then both team names.
        		fy = 104 - (fh * 3 / 2);

        		g.setFont(largeFont);
        		g.setColor(196<<16|0<<8|0);
        		if (extraTimeStage > 0)
        		{
        			// Label 0 is for extra-time stage 1, label 1 for any later stage.
        			extraTimeStage = (extraTimeStage > 2)?2:extraTimeStage;
        			drawText(g, getStringOffset(15, extraTimeStage-1), 88, fy, 17, true);

        		}

        		g.setColor(255<<16|255<<8|255);
        		fy += fh;
        		int nameRef = getStringOffset(team1>>8, team1&255);
        		int strw = getTextWidth(largeFont, nameRef)+2;
        		drawText(g, nameRef, 88, fy, 17, true);
        		fy += fh;
        		nameRef = getStringOffset(team2>>8, team2&255);
        		strw = getTextWidth(largeFont, nameRef)+2;
        		drawText(g, nameRef, 88, fy, 17, true);
        	}

        	public void drawReferee(Graphics g, int type, int nameOffset)
        	{
        		int messageIndex;
        		// matchState 9..13 map to messages 0..4, shown without a name. 4, 5 and 8 map to
        		// 5, 6 and 9 and show the last toucher's name.
        		if (type >= 9)
        			messageIndex = type-9;
        		else
        			messageIndex = type-4+5;

        		g.setColor(255<<16|255<<8|0);
        		g.setFont(largeFont);
        		int rect_w = 100;
        		int rect_h = 60;
        		int rect_y = (Game.SCREEN_HEIGHT-rect_h)/2;

        		if (messageIndex < 5)
        		{
        			rect_y += rect_h/2+3;
        		}
        		else
        		{
        			drawGlyphs(g, playerData, nameOffset, 16, 88, rect_y+(rect_h/2+3), 17, true);
        			rect_y += 3;
        		}
        		drawText(g, getStringOffset(14, messageIndex), 88, rect_y, 17, true);

        	}

        	public void drawEndPeriod(Graphics g, int period, int extra)
        	{
        		if (extra == 0)
        		{
        			int rect_y = 104;
        			g.setFont(largeFont);
        			g.setColor(255<<16|255<<8|255);

        			drawText(g, getStringOffset(16, period), 88, rect_y, 17, true);
        		}
        	}

        public void drawPlayerName(Graphics g, int player)
        	{
        		g.setColor(254<<16|254<<8|254);
        		g.setFont(mediumFont);
        		drawGlyphs(g, playerData, player, 16, 2, Game.SCREEN_HEIGHT-mediumFont.getHeight(), 20, true);
        	}
	}


	/**
	 * forms.bin is 385 bytes: 7 formations × 5 lines × 11 bytes.
	 */
	class Formation
	{
		// per formation 5 lines of 11 bytes: player count, then pairs of player number and position
		private byte[] formData;
		
		Formation(Game g)
		{
			formData = g.ReadByteArray("forms.bin", 385);
		}

		/**
		 * positions[player - 1] receives the line's position code for each listed player. Slot 0
		 * is set to code 0 first, and slots not listed keep what the caller put there.
		 */
		void GetPositions(int formation_id, byte[] positions)
		{
			int n = formation_id*5;
			byte line_players = 0;
			positions[0] = 0;

			for (int i=0; i < 5; i++)
			{
				int form_off = (n+i)*11;
				line_players = formData[form_off+0];

				for(int p=0; p < line_players; p++)
				{
					positions[formData[form_off+p*2+1]-1] = formData[form_off+p*2+2];
				}
			}

		}

		void SetPlayerPP(int[] t, int[][] p)
		{
			int formation_id = t[1];
			int n = formation_id*5;
			byte line_players = 0;
			byte fp = 0;
			p[0][14] = 0;

			for (int i=0; i < 5; i++)
			{
				int form_off = (n+i)*11;
				line_players = formData[form_off+0];

				for (int k=0; k < line_players; k++)				
				{
					int play_n = formData[form_off+k*2+1]-1;
					fp = formData[form_off+k*2+2];
					p[play_n][14] = fp;
				}
			}

		}

		/**
		 * Builds target positions for all 11 players over the 24 × 32 grid of ball cells.
		 * GridX[column] and GridY[row] hold 16.16 values at index grid_off + 4 * player.
		 * grid_y_lines has 4 anchor bands and grid_x_lines 3; they are interpolated below.
		 */
		void CreateGrid(int[][] GridX, int[][] GridY, int formation_id, int fstyle, int width,
											int direction, int grid_off)
		{
		 int[] line_pos = {0, 0, 0, 0};
		 int[] player_off = {0, 0, 0, 0, 0};
		 int[][] grid_x_lines = new int[3][11];
		 int[][] grid_y_lines = new int[4][11];
		 int k = formation_id*5;
		 int spacing;

		 // width 1 is the spread layout, with players 8 grid steps apart; otherwise they are 6
		 // apart.
		 if (width == 1)
		 {
			 spacing = 8;
			 line_pos[0] = 6;
			 line_pos[1] = 12;
			 line_pos[2] = 20;
			 line_pos[3] = 27;
		 }
		 else
		 {
			 spacing = 6;
			 line_pos[0] = 8;
			 line_pos[1] = 15;
			 line_pos[2] = 23;
			 line_pos[3] = 29;
		 }

		 byte max_players = 0;

		 for (int i=0; i < 5; i++)
		 {
			 int form_off = (k+i)*11;
			 if (formData[form_off+0] > max_players)
				 max_players = formData[form_off+0];
		 }

		 // the more players in one line, the less they move sideways
		 int shift;
		 if (max_players > 4)
			 shift = 2;
		 else if (max_players < 4)
			 shift = 4;
		 else
			 shift = 3;

		 player_off[0] = 8;
		 player_off[1] = 4;
		 player_off[2] = 0;
		 player_off[3] = -2;
		 player_off[4] = -5;

		 for (int n=0; n < 4; n++)
		 {
			 switch (n)
			 {
				 case 0:
				 case 1:
				 break;
				 case 2:
					 player_off[0] = 5;
					 player_off[1] = 2;
					 player_off[2] = 0;
					 player_off[3] = -2;
					 player_off[4] = -5;
					 break;
				 default:
					 player_off[0] = 2;
					 player_off[1] = 1;
					 player_off[2] = 0;
					 player_off[3] = -2;
					 player_off[4] = -5;
					 break;
			 }

			 // Band n sits on a 32-step scale over 144 units: n = 0 gives 29 * 144 / 32 = 130 and
			 // n = 3 gives 144. The value is mirrored for direction 1 and shifted by 8.
			 int py = (32-(3-n))*144/32;

			 if (direction == 1)
				 py = 144-py;

			 grid_y_lines[n][0] = py+8;

			 for (int p=0; p < 5; p++)
			 {
				 int form_off = (k+p)*11;
				 byte line_players = formData[form_off+0];

				 for (int n1=0; n1 < line_players; n1++)
				 {
					 int idx = formData[form_off+n1*2+1]-1;
					 byte fp = formData[form_off+n1*2+2];
					 int depth = line_pos[n]+player_off[p];

					 if (width == 1)
					 {
						 if ((fp == 1) || (fp == 3))
							 depth -= 2;
						 else if ((fp == 4) || (fp == 6))
							 depth--;
					 }

					 // (fstyle - 5) >> 1 moves players along the depth scale: tactic 9 subtracts 2
					 // and tactic 0 adds 3. The result is kept within 2..31.
					 int grid_pos = depth-((fstyle-5)>>1);
					 if (grid_pos < 2)
						 grid_pos = 2;
					 if (grid_pos > 31)
						 grid_pos = 31;
					 py = grid_pos*144/32;

					 if (direction == 1)
						 py = 144-py;

					 grid_y_lines[n][idx] = py+8;
				 }
			 }
		 }

		 for (int n=0; n < 3; n++)
		 {
			 int px = 12*88/24;

			 grid_x_lines[n][0] = px+8;

			 for (int i2=0; i2 < 5; i2++)
			 {
				 int form_off = (k+i2)*11;
				 byte line_players = formData[form_off+0];

				 for (int n1=0; n1 < line_players; n1++)
				 {
					 int idx = formData[form_off+n1*2+1]-1;
					 byte fp = formData[form_off+n1*2+2];
					 int slot;

					 if (direction == 1)
						 slot = line_players-1-n1;
					 else
						 slot = n1;

					 int grid_pos;
					 // A line's players spread evenly around grid column 12. Three players at
					 // spacing 6 sit at 6, 12 and 18; four at spacing 8 sit at 0, 8, 16 and 24,
					 // which the clamp below turns into 1..22.
					 if ((line_players&1) != 0)
					 {
						 // odd
						 grid_pos = 12-(line_players-1)/2*spacing+slot*spacing;
					 }
					 else
					 {
						 // even
						 grid_pos = 12+spacing/2-(line_players/2)*spacing+slot*spacing;
					 }

					 if (n == 0)
						 grid_pos -= shift;

					 if (n == 2)
						 grid_pos += shift;

					 if (grid_pos < 1)
						 grid_pos = 1;

					 if (grid_pos > 22)
						 grid_pos = 22;

					 // 24 grid columns span 88 units, plus the 8-unit offset.
					 px = grid_pos*88/24;
					 grid_x_lines[n][idx] = px+8;
				 }

			 }

		 }

		 // interpolate between the lines in 1/8 steps; the weights sum up to 8, so <<13 gives 16.16 fixed point
		 int col = grid_off;
		 // Columns fill 4 + 8 + 8 + 4 = 24 cells and rows 4 + 8 + 8 + 8 + 4 = 32. The outer
		 // segments repeat the first and last anchors unchanged.
		 for (int i=0; i < 11; i++, col += 4)
		 {
			 int idx = 0;
			 int row;
			 int row_step;
			 if (direction == 0)
			 {
				 row = 0;
				 row_step = 1;
			 }
			 else
			 {
				 row = 31;
				 row_step = -1;
			 }

			 int x_off = grid_x_lines[0][i];
			 int x_end = grid_x_lines[0][i];
			 int y_off = grid_y_lines[0][i];
			 int y_end = grid_y_lines[0][i];

			 for (int w=4; w < 8; w++, idx++, row+=row_step)
			 {
				 GridX[idx][col] = ((x_off*(8-w))+(x_end*w))<<13;
				 GridY[row][col] = ((y_off*(8-w))+(y_end*w))<<13;
			 }

			 x_off = grid_x_lines[0][i];
			 x_end = grid_x_lines[1][i];
			 y_off = grid_y_lines[0][i];
			 y_end = grid_y_lines[1][i];

			 for (int w=0; w < 8; w++, idx++, row+=row_step)
			 {
				 GridX[idx][col] = ((x_off*(8-w))+(x_end*w))<<13;
				 GridY[row][col] = ((y_off*(8-w))+(y_end*w))<<13;
			 }

			 x_off = grid_x_lines[1][i];
			 x_end = grid_x_lines[2][i];
			 y_off = grid_y_lines[1][i];
			 y_end = grid_y_lines[2][i];

			 for (int w=0; w < 8; w++, idx++, row+=row_step)
			 {
				 GridX[idx][col] = ((x_off*(8-w))+(x_end*w))<<13;
				 GridY[row][col] = ((y_off*(8-w))+(y_end*w))<<13;
			 }

			 y_off = grid_y_lines[2][i];
			 y_end = grid_y_lines[3][i];

			 for (int w=0; w < 8; w++, row+=row_step)
			 {
				 GridY[row][col] = ((y_off*(8-w))+(y_end*w))<<13;
			 }

			 x_off = grid_x_lines[2][i];
			 x_end = grid_x_lines[2][i];
			 y_off = grid_y_lines[3][i];
			 y_end = grid_y_lines[3][i];

			 for (int w=0; w < 4; w++, idx++, row+=row_step)
			 {
				 GridX[idx][col] = ((x_off*(8-w))+(x_end*w))<<13;
				 GridY[row][col] = ((y_off*(8-w))+(y_end*w))<<13;
			 }
		 }
}

		 void Create(int[] team, int[][] GridX, int[][] GridY)
		 {
			int wide_off;
			int narrow_off;

			// Each player has four layout slots. Team 0 uses 0 (spread) and 2 (narrow); team 1
			// uses 3 (spread) and 1 (narrow). gameUpdate reads slot (activeTeam << 1) + team, so
			// the team with the ball always follows its spread layout: team 0 reads 0 with the
			// ball and 2 without it, team 1 reads 3 and 1.
			if (team[0] == 0)
			{
				wide_off = 0;
				narrow_off = 2;
			}
			else
			{
				wide_off = 3;
				narrow_off = 1;
			}

			CreateGrid(GridX, GridY, team[1], team[2], 1, team[6], wide_off);
			CreateGrid(GridX, GridY, team[1], team[2], 0, team[6], narrow_off);
		 }

		 void GetTunnelStartPositions(int[] team)
		 {
			 for (int k=0; k < 11; k++)
			 {
				 int y = 86;
				 // Players queue off the left edge, 10 units apart: -5, -15, and so on.
				 int x = -5-k*10;

				 if (team[6] == 1)
					 y = 160-y;

				 team[9+k*2+0] =x<<16;
				 team[9+k*2+1] =y<<16;
			 }

		 }

		 void GetTunnelDestPositions(int[] team)
		 {
			 for (int k=0; k < 11; k++)
			 {
				 int y = 86;
				 int x = 13;

				 if (team[6] == 1)
					 y = 160-y;

				 team[9+k*2+0] =x<<16;
				 team[9+k*2+1] =y<<16;
			 }

		 }

		 void GetKickOffPositions(int[] team, int possession_team, boolean kickoff)
		 {
			 int spacing = 5;
			 // The keeper sits at grid 12 of 24 over 96 units (x 48) and row 31 of 32 over 160
			 // units (y 155), or y 5 when mirrored.
			 int x = 12*96/24;
			 int y = 31*160/32;

			 if (team[6] == 1)
			 	y = 160-y;

			 team[9] =x<<16;
			 team[10]=y<<16;

			 int k=(team[1]*5);

			 for(int n=0; n < 5; n++)
			 {
				 int form_off = (k+n)*11;
				 byte line_players = formData[form_off+0];

				 for(int i=0; i < line_players; i++)
				 {
					// Mirrored teams fill a line's slots in reverse order.
					int slot = (team[6] == 1)?((line_players-1-i)):i;
					int idx=formData[form_off+i*2+1]-1;

					// At a kick-off, players 9 and 10 take fixed spots near the centre instead of
					// formation places.
					if (((idx != 9) && (idx != 10))	|| (kickoff == false))
					{
					 int grid_x;
					 if((line_players & 1) != 0)
						grid_x = 12-(line_players-1)/2*spacing+slot*spacing;
					 else
						grid_x = 12+spacing/2-(line_players/2)*spacing+slot*spacing;

					 // The last line of the team without the ball is pushed out to grid 4 or 20.
					 if(( (n == 4) && (team[0] != possession_team)))
					 {
						 if(grid_x > 12)
							grid_x = 20;
						 else
						 	grid_x = 4;
					 }
					 int grid_y;
 					 if(kickoff == true)
						 grid_y = 29-(n*3);
					 else
						 grid_y = 23-(n*2);

					 x = grid_x*96/24;
					 y = grid_y*160/32;
					}
					else if ((team[0] == possession_team))
					{
						if (idx == 10)
						{
							x = 49;
							y = 80;
						}
						else
						{
							x = 43;
							y = 83;
						}
					}
					else
					{
						if (idx == 9)
						{
							x = 26;
							y = 84;
						}
						else
						{
							x = 70;
							y = 84;
						}

					}

					 if (team[6] == 1)
						 y = 160-y;

					 team[9+idx*2+0] = x<<16;
					 team[9+idx*2+1] = y<<16;
				 }
			 }
		}
	}


	/**
	 * Canvas and match engine. One thread repaints, and paint dispatches by state to the splash,
	 * title, menus or gameUpdate.
	 */
	class Game extends FullCanvas implements Runnable
	{
	    private volatile Thread gameThread;

		private byte[] pitchMap;
		private short[] pitchTiles;
		private byte[] playerSprites;
		private byte[] playerPalette;
		private short[] ballSprites;
		private short[] sprTeam0;
		private short[] sprTeam1;
		private short[] sprKeeper;
		private short[] markerSprites;
		private Image titleImage;
		private Image eaLogo;
		private Image fifaLogo;
		private Image numbersImage;
		private Image scratchImage;

		private int[] scratchPos;
		private byte[] actionParams;
		/**
		 * [0],[1] position and [3],[4] velocity in 16.16 units; [2] height countdown (no pick-up
		 * while above 0); [6],[7] grid cell of a set piece; [8] 1 while held; [9] 1 while a pass
		 * is travelling; [10] team whose keeper is active; [11] 1 hides the ball after a goal.
		 */
		private int[] ballState;
		/**
		 * Per team: [0] index, [1] formation, [2] tactic, [4] team state, [5] players that reached
		 * a resting action, [6] direction, [8] goals, [9..30] x,y pairs of 11 target positions.
		 * Row 2 serves the formation preview in the menus.
		 */
		public int[][] theTeams;		
		private int[][][] playerStates;
		private int[][] formationGridX;
		private int[][] formationGridY;
		private byte[][] cellCount;
		private int[][] playerCell;
		private int[] zoneSlot;
		private byte[] zoneOccupied;
		private int[] angleSlot;
		private byte[] angleOccupied;
		private int activeTeam;
		private byte[] colMask;
		private byte[] rowMask;
		private int[] statCounts;
		private int passTarget;
		private int updateIndex;
		private int updatePhase;
		private int movingFlags;
		private int state;
		private int matchState;
		private int stateTimer;
		private int fadeStep;
		private int excludeTimer;
		private int excludedPlayer;
		private int[][] activePlayers;
		private int nearestIdx;
		private int goalSideIdx;
		private int upfieldIdx;
		private int ownNearestDist;
		private int oppNearestDist;
		private int goalSideDist;
		private int upfieldDist;
		private int switchRequested;
		private int cameraX;
		private int cameraY;
		private int aimOffsetX;
		private int aimOffsetY;
		private byte[] keyMap;
		private int inputMask;
		private int zoneWeight;
		private byte[] zoneWeights;
		private byte[] phaseTable;
		private int animFrame;
		public int[] rand_numbers;
		public int rand_index;
		private int ballInPlay;
		private int lastTouchNameOffset;
		private int lastTouchIndex;
		private int scorerIndex;
		private int matchMinute;
		private int matchStartTime;
		public int matchTimerMinute;
		private int extraTimeStage;
		private int half;
		private int matchType;
        private int controlledTeam;
        private int matchSubState;
        private int matchTimer;
        private boolean paused;
        private int tempo;
        private int keysHeld;
        private int keysPressed;
        private int[] sinTable;
        private byte[] sqrtTable;
        private byte[] atanTable;
        private Sound[] sounds;
        private int currentSound;
        private int soundTimer;
        private int[] soundLengths;
        public byte[] soundBuff1;
        public byte[] soundBuff2;
        public byte[] soundBuff3;
        public byte[] soundBuff4;
        private byte[] directionTable;
        private String positionCodes;
        private int tempX;
        private int tempY;
        private int tempZ;
        private SmallMenuSystem menuSystem;
        public Formation formationInst;
        private static final int SCREEN_WIDTH = 176;
        private static final int SCREEN_HEIGHT = 208;
        private static final int BUFFER_WIDTH = 192;
        private static final int BUFFER_HEIGHT = 224;
        private short[] bgTiles;
        private short[] bgStrip;
        private byte[] bgMap;
        private Image bgImage;
        private Graphics bgGraphics;
        private int bgMapWidth;
        private int bgMapHeight;
        private int bgX;
        private int bgY;
        private int bgLastX;
        private int bgLastY;

        public Game() {
            zoneWeights = new byte[]{50, 50, 30, 10, 10, 10, 30, 50};
            phaseTable = new byte[]{2, 5, 8, 10, 0, 3, 6, 9};
            directionTable = new byte[]{0, 6, 2, 0, 4, 5, 3, 0, 0, 7, 1, 0, 0, 0, 0, 0};
            positionCodes = "DDDDLLLLDDLLDDDDLDDLLDD";
            try {
                numbersImage = Image.createImage("/numbers.png");
                System.gc();
                pitchMap = ReadByteArray("pitch.map", 960);
                pitchTiles = ReadShortArray("pitch.bin", 65024);
                ballSprites = ReadShortArray("ball.bin", 512);
                markerSprites = ReadShortArray("marker.bin", 4096);
                playerSprites = ReadByteArray("players.bin", 32768);
                playerPalette = ReadByteArray("playpal.bin", 768);
                // Kit-coloured copies of the 65536-pixel sprite sheet, filled by startMatch.
                sprTeam0 = new short[65536];
                sprTeam1 = new short[65536];
                sprKeeper = new short[65536];
                // 256 sine values per full turn; cosine is read as sin(angle + 64).
                sinTable = ByteArrayToInt(ReadByteArray("sintab.bin", 1024), 1024);
                sqrtTable = ReadByteArray("sqrttab.bin", 2048);
                atanTable = ReadByteArray("atantab.bin", 520);
                eaLogo = Image.createImage("/ea.png");
                fifaLogo = Image.createImage("/fifa.png");
                actionParams = ReadByteArray("pstate.bin", 105);
                scratchImage = Image.createImage(30, 7);
                soundBuff1 = ReadByteArray("crowdgol8.wav", 18920);
                soundBuff2 = ReadByteArray("boo8.wav", 8492);
                soundBuff3 = ReadByteArray("whistle18.wav", 4080);
                soundBuff4 = ReadByteArray("whistle28.wav", 5344);
            } catch (Exception e) {}
            sounds = new Sound[4];
            sounds[0] = new Sound(soundBuff1, 5);
            sounds[1] = new Sound(soundBuff2, 5);
            sounds[2] = new Sound(soundBuff3, 5);
            sounds[3] = new Sound(soundBuff4, 5);
            soundLengths = new int[4];
            soundLengths[0] = 2365;
            soundLengths[1] = 1061;
            soundLengths[2] = 510;
            soundLengths[3] = 668;
            currentSound = -1;
            System.gc();
            Random random = new Random();
            rand_numbers = new int[64];
            // 64 random ints, read cyclically through rand_index by the menus and the match;
            // rand_index wraps with & 63.
            for (int i = 0; i < 64; i++) {
                rand_numbers[i] = random.nextInt();
            }
            menuSystem = new SmallMenuSystem(this);
            tiledBackgroundCreate(pitchTiles, pitchMap, 24, 40);
            formationInst = new Formation(this);
            theTeams = new int[3][31];
            ballState = new int[12];
            playerStates = new int[2][11][49];
            // A 24 × 32 grid of targets; 44 = 11 players × 4 layouts.
            formationGridX = new int[24][44];
            formationGridY = new int[32][44];
            colMask = new byte[24];
            rowMask = new byte[32];
            scratchPos = new int[2];
            activePlayers = new int[2][];
            // Opponent occupancy per 8-unit cell, 16 × 24 cells.
            cellCount = new byte[2][384];
            playerCell = new int[2][11];
            zoneSlot = new int[11];
            zoneOccupied = new byte[8];
            angleSlot = new int[11];
            angleOccupied = new byte[32];
            statCounts = new int[12];
            // colMask and rowMask mark the outer grid columns (0-1, 22-23) and rows (0-3, 28-31);
            // a set bit blocks a dribble direction there.
            for (int i = 0; i < 24; i++) {
                if (i < 2) {
                    colMask[i] = -32;
                } else if (i > 21) {
                    colMask[i] = 14;
                } else {
                    colMask[i] = 0;
                }
            }
            for (int i = 0; i < 32; i++) {
                if (i < 4) {
                    rowMask[i] = 56;
                } else if (i > 27) {
                    rowMask[i] = -125;
                } else {
                    rowMask[i] = 0;
                }
            }
            // Key code (low byte) to input bit mask
            keyMap = new byte[256];
            for (int i = 0; i < 256; i++) {
                keyMap[i] = 0;
            }
            // 49..57 are the MIDP codes of keys 1..9, 35 is '#' and 42 is '*'. Values use the bits
            // 1 left, 2 right, 4 up, 8 down, 16 OK, 32 and 64, so key 1 gives 5, up and left.
            keyMap[49] = 5;
            keyMap[50] = 4;
            keyMap[51] = 6;
            keyMap[55] = 9;
            keyMap[56] = 8;
            keyMap[57] = 10;
            keyMap[52] = 1;
            keyMap[54] = 2;
            keyMap[53] = 16;
            keyMap[35] = 16;
            keyMap[42] = 32;
            keyMap[249] = 32;
            keyMap[250] = 64;
            keyMap[getKeyCode(Canvas.LEFT) & 0xff] = 1;
            keyMap[getKeyCode(Canvas.RIGHT) & 0xff] = 2;
            keyMap[getKeyCode(Canvas.UP) & 0xff] = 4;
            keyMap[getKeyCode(Canvas.DOWN) & 0xff] = 8;
            keyMap[getKeyCode(Canvas.FIRE) & 0xff] = 16;
            System.gc();
            tempo = 20;
            addSprites();
            setMasterState(GAME_INIT, false);
        }

        public synchronized void start() {
            if (gameThread == null) {
                gameThread = new Thread(this);
                gameThread.start();
            }
        }

        public synchronized void stop() {
            gameThread = null;
        }

        // Expands 4-bit palette indexed sprites into 4444 colour pixels, remapping kit colours per team
        public void ConvertPlayerData(short[] dest, byte[] src, byte[] palette, int kit, int altColours) {
            // 2048 rows of 16 bytes, two pixels per byte with the low nibble first, give 65536
            // pixels, 64 frames of 32 × 32.
            for (int i4 = 0; i4 < 2048; i4++) {
                int i5 = i4 * 16;
                int i6 = i4 * 32;
                for (int i7 = 0; i7 < 16; i7++) {
                    int i8 = (src[i5 + i7] & 0xf) * 3;
                    if (i8 >= 36 && i8 < 42 && altColours == 1) {
                        i8 = (30 + (i8 / 3 & 1)) * 3;
                    }
                    // Colour indices 14 and 15 become the team's kit pair, 16 + kit * 2 and the
                    // entry after it.
                    if (i8 >= 42) {
                        i8 = (16 + (kit << 1) + (i8 / 3 & 1)) * 3;
                    }
                    // Index 0 stays fully transparent.
                    if (i8 == 0) {
                        dest[i6 + i7 * 2 + 0] = 0;
                    } else {
                        // 4444 ARGB built from the top four bits of each palette byte, with alpha
                        // always 0xF.
                        dest[i6 + i7 * 2 + 0] = (short) (0xf000 | (palette[i8 + 0] & 0xf0) << 4 | palette[i8 + 1] & 0xf0
                                | (palette[i8 + 2] & 0xf0) >> 4);
                    }
                    int i9 = (src[i5 + i7] >> 4 & 0xf) * 3;
                    if (i9 >= 36 && i9 < 42 && altColours == 1) {
                        i9 = (30 + (i9 & 1)) * 3;
                    }
                    if (i9 >= 42) {
                        i9 = (16 + (kit << 1) + (i9 / 3 & 1)) * 3;
                    }
                    if (i9 == 0) {
                        dest[i6 + i7 * 2 + 1] = 0;
                    } else {
                        dest[i6 + i7 * 2 + 1] = (short) (0xf000 | (palette[i9 + 0] & 0xf0) << 4 | palette[i9 + 1] & 0xf0
                                | (palette[i9 + 2] & 0xf0) >> 4);
                    }
                }
            }
        }

        public short[] ReadShortArray(String name, int length) {
            byte[] bs = ReadByteArray(name, length);
            short[] ss = new short[length >> 1];
            for (int i1 = 0; i1 < length >> 1; i1++) {
                ss[i1] = (short) (bs[i1 * 2] & 0xff | (bs[i1 * 2 + 1] & 0xff) << 8);
            }
            return ss;
        }

        /**
         * Reads exactly length bytes unless the stream ends first; any failure, including a
         * resource that cannot be opened, returns null.
         */
        public byte[] ReadByteArray(String name, int length) {
            byte[] bs;
            try {
                InputStream resourceAsStream = getClass().getResourceAsStream(name);
                bs = new byte[length];
                int filled = 0;
                int count;
                while (filled < length && (count = resourceAsStream.read(bs, filled, length - filled)) > 0) {
                    filled += count;
                }
                resourceAsStream.close();
            } catch (Exception e) {
                bs = null;
            }
            return bs;
        }

        /**
         * numbers.png holds the digits side by side, 10 px each. One 10 × 16 cell is clipped and
         * the strip shifted so digit d shows there. Digits are drawn right to left, and digits
         * beyond the count asked for are dropped.
         */
        public void drawNDigitNumber(Graphics graphics, int x, int y, int value, int digits) {
            int digitX = x + 10 * (digits - 1);
            for (int i5 = 0; i5 < digits; i5++) {
                int digit = value % 10;
                graphics.setClip(digitX, y, 10, 16);
                graphics.drawImage(numbersImage, digitX - digit * 10, y, 20);
                value /= 10;
                digitX -= 10;
            }
            graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        }

        void tiledBackgroundCreate(short[] tiles, byte[] map, int mapWidth, int mapHeight) {
            bgTiles = tiles;
            bgMap = map;
            bgMapWidth = mapWidth;
            bgMapHeight = mapHeight;
            bgX = 0;
            bgY = 0;
            // MAX_VALUE makes the first draw see a large jump and fill the whole buffer.
            bgLastX = Integer.MAX_VALUE;
            bgLastY = Integer.MAX_VALUE;
            // One strip serves either a tile column (16 wide, BUFFER_HEIGHT tall) or a tile row
            // (BUFFER_WIDTH wide, 16 tall), so it is sized from the longer side.
            int stripLength = BUFFER_WIDTH;
            if (BUFFER_HEIGHT > stripLength) {
                stripLength = BUFFER_HEIGHT;
            }
            bgStrip = new short[stripLength * 16 * 16];
            try {
                bgImage = Image.createImage(BUFFER_WIDTH, BUFFER_HEIGHT);
                bgGraphics = bgImage.getGraphics();
            } catch (Exception e) {}
        }

        void tiledBackgroundSetPos(int x, int y) {
            // Keeps the view inside the map, at most mapWidth * 16 - 176 - 1, which is 207 for the
            // 24-tile map.
            if (x >= (bgMapWidth << 4) - SCREEN_WIDTH) {
                x = (bgMapWidth << 4) - SCREEN_WIDTH - 1;
            }
            if (x < 0) {
                x = 0;
            }
            if (y >= (bgMapHeight << 4) - SCREEN_HEIGHT) {
                y = (bgMapHeight << 4) - SCREEN_HEIGHT - 1;
            }
            if (y < 0) {
                y = 0;
            }
            bgX = x;
            bgY = y;
        }

        // The buffer image wraps around; only the new tile column/row is redrawn on small scrolls
        void tiledBackgroundDraw(Graphics graphics) {
            try {
                DirectGraphics directGraphics = DirectUtils.getDirectGraphics(bgGraphics);
                // Position of the view inside the wrapped 192 × 224 buffer (12 × 14 tiles).
                int i = bgX % BUFFER_WIDTH;
                int i1 = bgY % BUFFER_HEIGHT;
                int i2 = bgX - bgLastX;
                int i3 = bgY - bgLastY;
                if (i2 < 0) {
                    i2 = -i2;
                }
                if (i3 < 0) {
                    i3 = -i3;
                }
                // A move of up to one tile only needs the new column or row; anything bigger
                // redraws all 12 columns.
                if (i2 <= 16 && i3 <= 16) {
                    if (bgX >> 4 != bgLastX >> 4) {
                        int i4 = i >> 4;
                        int i5 = i1 & ~0xf;
                        int i6 = (bgY >> 4) * bgMapWidth + (bgX >> 4);
                        if (bgX > bgLastX) {
                            // Scrolling right needs column 11 of the view, since 176 px cover 11
                            // tiles plus part of one, wrapped within 12.
                            i4 += 11;
                            if (i4 >= 12) {
                                i4 -= 12;
                            }
                            i6 += 11;
                        }
                        int i7 = i6 - bgMapWidth;
                        for (int i8 = 14; i8 > 0; i8--) {
                            // A tile id indexes a 256-short (16 × 16) block of the tile set.
                            int i9 = (bgMap[i7 += bgMapWidth] & 0xff) << 8;
                            System.arraycopy(bgTiles, i9, bgStrip, i5 << 4, 256);
                            i5 += 16;
                            if (i5 >= BUFFER_HEIGHT) {
                                i5 = 0;
                            }
                        }
                        directGraphics.drawPixels(bgStrip, false, 0, 16, i4 << 4, 0, 16, BUFFER_HEIGHT, 0, DirectGraphics.TYPE_USHORT_4444_ARGB);
                    }
                    if (bgY >> 4 != bgLastY >> 4) {
                        int i4 = i >> 4;
                        int i5 = i1 & ~0xf;
                        int i6 = (bgY >> 4) * bgMapWidth + (bgX >> 4);
                        if (bgY > bgLastY) {
                            // Scrolling down needs row 13 (208 px = 13 tiles), wrapped within the
                            // 224 px buffer.
                            i5 += 208;
                            if (i5 >= BUFFER_HEIGHT) {
                                i5 -= BUFFER_HEIGHT;
                            }
                            i6 += 13 * bgMapWidth;
                        }
                        i6--;
                        for (int i7 = 12; i7 > 0; i7--) {
                            int i8 = (bgMap[++i6] & 0xff) << 8;
                            int i9 = i4 << 4;
                            for (int i10 = 0; i10 < 16; i10++) {
                                bgStrip[i9 + 0] = bgTiles[i8++];
                                bgStrip[i9 + 1] = bgTiles[i8++];
                                bgStrip[i9 + 2] = bgTiles[i8++];
                                bgStrip[i9 + 3] = bgTiles[i8++];
                                bgStrip[i9 + 4] = bgTiles[i8++];
                                bgStrip[i9 + 5] = bgTiles[i8++];
                                bgStrip[i9 + 6] = bgTiles[i8++];
                                bgStrip[i9 + 7] = bgTiles[i8++];
                                bgStrip[i9 + 8] = bgTiles[i8++];
                                bgStrip[i9 + 9] = bgTiles[i8++];
                                bgStrip[i9 + 10] = bgTiles[i8++];
                                bgStrip[i9 + 11] = bgTiles[i8++];
                                bgStrip[i9 + 12] = bgTiles[i8++];
                                bgStrip[i9 + 13] = bgTiles[i8++];
                                bgStrip[i9 + 14] = bgTiles[i8++];
                                bgStrip[i9 + 15] = bgTiles[i8++];
                                i9 += BUFFER_WIDTH;
                            }
                            if (++i4 >= 12) {
                                i4 = 0;
                            }
                        }
                        directGraphics.drawPixels(bgStrip, false, 0, BUFFER_WIDTH, 0, i5, BUFFER_WIDTH, 16, 0, DirectGraphics.TYPE_USHORT_4444_ARGB);
                    }
                } else {
                    int i4 = i >> 4;
                    int i5 = i1 & ~0xf;
                    for (int i6 = 0; i6 < 12; i6++) {
                        int i7 = (bgY >> 4) * bgMapWidth + (bgX >> 4) + i6 - bgMapWidth;
                        for (int i8 = 14; i8 > 0; i8--) {
                            int i9 = (bgMap[i7 += bgMapWidth] & 0xff) << 8;
                            System.arraycopy(bgTiles, i9, bgStrip, i5 << 4, 256);
                            i5 += 16;
                            if (i5 >= BUFFER_HEIGHT) {
                                i5 = 0;
                            }
                        }
                        directGraphics.drawPixels(bgStrip, false, 0, 16, i4 << 4, 0, 16, BUFFER_HEIGHT, 0, DirectGraphics.TYPE_USHORT_4444_ARGB);
                        if (++i4 >= 12) {
                            i4 = 0;
                        }
                    }
                }
                // The buffer wraps both ways, so four copies cover any split of the view.
                graphics.drawImage(bgImage, -i, -i1, 0x10 | 4);
                graphics.drawImage(bgImage, -i + BUFFER_WIDTH, -i1, 0x10 | 4);
                graphics.drawImage(bgImage, -i, -i1 + BUFFER_HEIGHT, 0x10 | 4);
                graphics.drawImage(bgImage, -i + BUFFER_WIDTH, -i1 + BUFFER_HEIGHT, 0x10 | 4);
                bgLastX = bgX;
                bgLastY = bgY;
            } catch (Exception e) {}
        }

        /**
         * Returns the angle of (dx, dy) on a 256-step circle, read from a 520-byte table. 0x100
         * marks dx < 0, 0x80 marks dy < 0, and 0x40 marks that |dy| < |dx| and the two were
         * swapped. Inside a 64-entry block the index is 64 * smaller / larger, which stays below
         * 64. Equal magnitudes use entry 512 + 0, 2, 4 or 6 by sign.
         */
        public int atanRout(int dx, int dy) {
            int tableOff = 0;
            if (dx < 0) {
                tableOff |= 0x100;
                dx = -dx;
            }
            if (dy < 0) {
                tableOff |= 0x80;
                dy = -dy;
            }
            int angle;
            if (dx == dy) {
                angle = atanTable[512 + (tableOff >> 6)] & 0xff;
            } else {
                if (dy < dx) {
                    tableOff |= 0x40;
                    int swap = dx;
                    dx = dy;
                    dy = swap;
                }
                if (dy == 0) {
                    angle = atanTable[tableOff] & 0xff;
                } else {
                    angle = atanTable[(dx << 6) / dy + tableOff] & 0xff;
                }
            }
            return angle;
        }

        private void drawScore(Graphics graphics, int x, int y) {
            int leftScore = theTeams[controlledTeam][8];
            int rightScore = theTeams[controlledTeam ^ 1][8];
            graphics.setGrayScale(0);
            graphics.fillRect(x + 21, y + 6, 8, 3);
            graphics.setGrayScale(255);
            graphics.drawLine(x + 22, y + 7, x + 27, y + 7);
            // The left score ends at x + 20 whether it has one digit or two; the right score
            // always starts at x + 30.
            if (leftScore < 10) {
                drawNDigitNumber(graphics, x + 10, y + 0, leftScore, 1);
            } else {
                drawNDigitNumber(graphics, x + 0, y + 0, leftScore, 2);
            }
            if (rightScore < 10) {
                drawNDigitNumber(graphics, x + 30, y + 0, rightScore, 1);
            } else {
                drawNDigitNumber(graphics, x + 30, y + 0, rightScore, 2);
            }
        }

        public int[] ByteArrayToInt(byte[] bs, int length) {
            int[] is = new int[length >> 2];
            int i1 = 0;
            int i2 = 0;
            while (i1 < length >> 2) {
                is[i1] = bs[i2] & 0xff | (bs[i2 + 1] & 0xff) << 8 | (bs[i2 + 2] & 0xff) << 16
                        | (bs[i2 + 3] & 0xff) << 24;
                i1++;
                i2 += 4;
            }
            return is;
        }

        /**
         * Players are reset before SetPlayerPP writes their position codes into pl[14].
         */
        void Team_Init(int[] team, int teamIdx, int direction) {
            team[0] = teamIdx;
            team[6] = direction;
            team[4] = 0;
            team[3] = 0;
            formationInst.Create(team, formationGridX, formationGridY);
            for (int player = 0; player < 11; player++) {
                Player_Init(playerStates[teamIdx][player], team, player);
            }
            formationInst.SetPlayerPP(team, playerStates[teamIdx]);
        }

        void Team_ReInit(int[] team, int teamIdx) {
            formationInst.Create(team, formationGridX, formationGridY);
            formationInst.SetPlayerPP(team, playerStates[teamIdx]);
        }

        /**
         * Finds the player with the given position code, preferring the neighbouring code + 1 or -
         * 1. Which one depends on whether the ball is left of x 44 and on the team's direction.
         */
        int Team_FindPlayer(int teamIdx, int position) {
            int adjusted;
            if (ballState[0] < 2883584 && theTeams[teamIdx][6] == 1 || ballState[0] > 2883584 && theTeams[teamIdx][6] == 0) {
                adjusted = position + 1;
            } else {
                adjusted = position - 1;
            }
            int exactIdx = -1;
            int adjustedIdx = -1;
            for (int i5 = 0; i5 < 11; i5++) {
                if (playerStates[teamIdx][i5][14] == adjusted) {
                    adjustedIdx = i5;
                }
                if (playerStates[teamIdx][i5][14] == position) {
                    exactIdx = i5;
                }
            }
            if (adjustedIdx == -1) {
                adjustedIdx = exactIdx;
            }
            return adjustedIdx;
        }

		private int baseSpeed;
		private int aimTimer;

		void Team_SetState( int[] t , int teamState )
		{
			t[4] = teamState;
			// t[5] counts players that reached a resting action; actions 4, 30 and 32 raise it.
			// matchState 1 waits for all 11 of both teams, and computer restarts wait for 20 or 22
			// of the 22.
			t[5] = 0;
			int tidx = t[0];
			switch( teamState )
			{
			default: return;

			case 1:
				formationInst.GetKickOffPositions( t, activeTeam, true );
										// set positions
				for( int i = 0; i < 11; i++ ) {
					setPlayerAction( playerStates[tidx][i], t, 0, 0, 1 );
				}
				activePlayers[tidx] = playerStates[tidx][10];
				break;

			case 2:
				for( int i = 0; i < 11; i++ ) {
					setPlayerAction( playerStates[tidx][i], t, 0, 0, 4 );
				}

				if( activeTeam == tidx ) {
					int dudeIdx = 8;
					int bestDist = Integer.MAX_VALUE;

					// nearest team mate more than 10 units away vertically from player 9
					for( int i = 0; i < 11; i++ ) {
						int dx = playerStates[tidx][i][0] -
								playerStates[tidx][9][0] >> 16;
						int dy = playerStates[tidx][i][1] -
								playerStates[tidx][9][1] >> 16;
						if( dy < 0 ) {
							dy = -dy;
						}

						int dst = dx * dx + dy * dy;
						if( dst < bestDist && dy > 10 ) {
							dudeIdx = i;
							bestDist = dst;
						}
					}

					// At a kick-off, player 10 taps to player 9, who passes to the nearest team
					// mate more than 10 units away vertically (player 8 if none is found).
					setPlayerAction( playerStates[tidx][9], t, 0, 0, 3 );
					setPlayerAction( playerStates[tidx][10], t, 0, 0, 2 );
					playerStates[tidx][9][36] = dudeIdx;
					playerStates[tidx][10][36] = 9;
				}
				activePlayers[tidx] = playerStates[tidx][10];
				break;

			case 3:
			{
				int x;
				if( playerStates[tidx][scorerIndex][0] < 44 * 65536 ) {
					x = 1;
				} else {
					x = 87;
				}

				int y = 1;
				if( t[6] == 1 ) {
					y = 144 - y;
				}
				x = x + 4 << 16;
				y = y + 8 << 16;
				setPlayerAction( playerStates[tidx][scorerIndex], t, x, y, 5 );
				playerStates[tidx][scorerIndex][4] -= scorerIndex;

				for( int i = 5; i < 11; i++ ) {
					setPlayerAction( playerStates[tidx][i], t, x, y, 5 );
					playerStates[tidx][i][4] -= i;
				}

				break;
			}

			case 0:
			{
										// set start-positions for tunnel
				formationInst.GetTunnelStartPositions( t );
				for( int i = 0; i < 11; i++ ) {
					setPlayerAction( playerStates[tidx][i], t, 0, 0, 0 );
					setPlayerPosition( playerStates[tidx][i],
							t[9 + i * 2 + 0], t[9 + i * 2 + 1] );
				}

										// set destination positions for tunnel
				formationInst.GetTunnelDestPositions( t );

				for( int j = 0; j < 11; j++ ) {
					setPlayerTarget( playerStates[tidx][j],
							t[9 + j * 2 + 0], t[9 + j * 2 + 1] );
				}

				formationInst.GetKickOffPositions( t, activeTeam, true );
				activePlayers[tidx] = playerStates[tidx][10];
				break;
			}

			case 4:
			{
				for( int i = 0; i < 11; i++ ) {
					setPlayerAction( playerStates[tidx][i], t, 0, 0, 4 );
				}

				break;
			}

			case 5:
			{
				formationInst.GetTunnelStartPositions( t );
										// set start-positions for tunnel
				for( int i = 0; i < 11; i++ ) {
					setPlayerAction( playerStates[tidx][i], t,
							t[9 + i * 2 + 0], t[9 + i * 2 + 1], 24 );
				}

				break;
			}

			case 7:
			{
				for( int i = 0; i < 11; i++ ) {
					setPlayerAction( playerStates[tidx][i], t, 0, 0, 4 );
				}

				if( activeTeam == tidx ) {
					int psi = Team_FindPlayer( tidx, 5 );
					aimTimer = 0;
					setPlayerAction( playerStates[tidx][psi],
							t, ballState[0], ballState[1], 14 );
					activePlayers[tidx] = playerStates[tidx][psi];
				}

				break;
			}

			case 8:
			{
				formationInst.GetKickOffPositions( t, activeTeam, false );

										// set positions
				for( int i = 1; i < 11; i++ ) {
					setPlayerAction( playerStates[tidx][i], t,
							t[9 + i * 2 + 0], t[9 + i * 2 + 1], 5 );
				}

				if( activeTeam == tidx ) {
					aimTimer = 0;
					// pl[34] is +1 or -1; shifted by 18 it gives 4 units, so the keeper stands 4
					// units from the ball towards its own goal.
					int dx = playerStates[tidx][0][34] << 18;
					int dy = ballState[1] - dx;
					setPlayerAction( playerStates[tidx][0], t, ballState[0], dy, 16 );
					activePlayers[tidx] = playerStates[tidx][0];
				}

				break;
			}

			case 9:
			{
				// Same slot rule as gameUpdate: the team with the ball uses its spread layout.
				int team0 = (activeTeam << 1) + tidx;

				int[] fa = formationGridX[ballState[6]];
				int[] fb = formationGridY[ballState[7]];
				for( int i = 0; i < 11; i++ ) {
					scratchPos[0] = fa[( i << 2 ) + team0];
					scratchPos[1] = fb[( i << 2 ) + team0];
					if( activeTeam != tidx ) {
						keepClearOfBall( scratchPos, 0 );
					}

					setPlayerAction( playerStates[tidx][i], t,
							scratchPos[0], scratchPos[1], 5 );
				}

				if( activeTeam == tidx )
				{
					int offX;
					if( ballState[0] < 44 * 65536 )
						 offX = 12;
					else
						  offX = 76;

					int offY = 12;
					if( ballState[1] > 72 * 65536 )
						 offY = 144 - offY;

					offX = offX + 4 << 16;
					offY = offY + 8 << 16;

					int psi = Team_FindPlayer( tidx, 5 );
					aimTimer = 0;
					setPlayerAction( playerStates[tidx][psi + 1], t,
							offX, offY, 5 );
					setPlayerAction( playerStates[tidx][psi], t,
							ballState[0], ballState[1], 25 );
					activePlayers[tidx] = playerStates[tidx][psi];
				}

				break;
			}

			case 10:
			{
				formationInst.GetKickOffPositions( t, activeTeam, false );
										// set positions
				for( int i = 1; i < 11; i++ ) {
					setPlayerAction( playerStates[tidx][i], t,
							t[9 + i * 2 + 0], t[9 + i * 2 + 1], 5 );
				}

				if( activeTeam == tidx )
				{
					int offY = 123;
					if( t[6] == 1 ) {
						offY = 144 - offY;
					}

					aimTimer = 0;
					setPlayerAction( playerStates[tidx][0],
							t, 48 * 65536, offY + 8 << 16, 27 );
					activePlayers[tidx] = playerStates[tidx][0];
				}

				break;
			}

			case 11:
			{
				int team0 = (activeTeam << 1) + tidx;

				int[] fa = formationGridX[ballState[6]];
				int[] fb = formationGridY[ballState[7]];
				for( int i = 0; i < 11; i++ )
				{
					scratchPos[0] = fa[( i << 2 ) + team0];
					scratchPos[1] = fb[( i << 2 ) + team0];
					if( activeTeam != tidx ) {
						keepClearOfBall( scratchPos, 0 );
					}

					setPlayerAction( playerStates[tidx][i], t,
							scratchPos[0], scratchPos[1], 5 );
				}

				if( activeTeam == tidx )
				{
					int psi = Team_FindPlayer( tidx, 5 );
					aimTimer = 0;
					setPlayerAction( playerStates[tidx][psi],
							t, ballState[0], ballState[1], 29 );
					activePlayers[tidx] = playerStates[tidx][psi];
				}

				break;
			}

			case 12:
			{
				int team0 = (activeTeam << 1) + tidx;

				int[] fa = formationGridX[ballState[6]];
				int[] fb = formationGridY[ballState[7]];
				for( int i = 0; i < 11; i++ )
				{
					scratchPos[0] = fa[( i << 2 ) + team0];
					scratchPos[1] = fb[( i << 2 ) + team0];
					keepClearOfBall( scratchPos, 1 );
					setPlayerAction( playerStates[tidx][i], t,
							scratchPos[0], scratchPos[1], 5 );
				}

				if( activeTeam == tidx )
				{
					int psi = Team_FindPlayer( tidx, 9 );
					setPlayerAction( playerStates[tidx][psi],
							t, ballState[0], ballState[1], 31 );
					activePlayers[tidx] = playerStates[tidx][psi];
				}

				break;
			}
			}
		}

		void Team_SetKickOffPos( int[] t )
		{
			formationInst.GetKickOffPositions( t, activeTeam, true );
			t[5] = 0;
			int tidx = t[0];
			for( int i = 0; i < 11; i++ )
			{
				setPlayerPosition( playerStates[tidx][i],
						t[9 + i * 2 + 0], t[9 + i * 2 + 1] );
				setPlayerAction( playerStates[tidx][i], t, 0, 0, 4 );
			}
		}

		/**
		 * Player state, 49 ints: [0],[1] position and [2],[3] velocity in 16.16 units, [4] move
		 * countdown, [5] own movingFlags bit, [9] action, [10] follow-up action, [11] slot, [13] 1
		 * while holding the ball, [14] position code, [18] team direction, [27] timer, [28] pause,
		 * [34] direction sign +1 or -1, [35] facing frame, [36] pass target. Only the first 40 are
		 * cleared, so [40..48] survive. copyPlayerStats writes them before Team_Init runs.
		 */
		void Player_Init( int[] pl , int[] t , int idx )
		{
			// clear the first 40 ints of the playerstate
			for( int j = 0; j < 40; j++ ) {
				pl[j] = 0;
			}

			pl[11] = idx;
			pl[18] = t[6];
// 1 : bitmask
			pl[5] = 1 << ( 10 - idx ) * 2 + t[0];
			pl[33] = 0;
			if( pl[18] == 1 ) {
				pl[34] = 1;
			} else {
				pl[34] = -1;
			}
		}

		private void setPlayerAction( int[] pl, int[] ownerTeam, int x, int y, int action )
		{
			int idx = ownerTeam[0];
			// Team 0 is the user's team, so the computer's chase actions 20 and 21 become 12 and
			// leave the tackle to the user.
			if( idx == 0 && ( action == 20 || action == 21 ) )
			{
				action = 12;
			}

			if( action == -1 )
			{
				action = 4;
			}

			// pstate.bin holds 3 bytes per action (105 bytes, 35 actions): the animation frame
			// into pl[17], then pl[16], then pl[10]. pl[10] is the action to switch to when the
			// move countdown pl[4] or the pause pl[28] runs out.
			int effectId = action * 3;
			idx = pl[11];
			pl[9] = action;
			pl[17] = actionParams[effectId + 0];
			pl[16] = actionParams[effectId + 1];
			pl[10] = actionParams[effectId + 2];
			pl[28] = 0;

			switch( action )
			{
			default: return;

			case 5:
				setPlayerTarget( pl, x, y );
				return;

			case 14:

				setPlayerTarget( pl, x, y );
				return;

			case 24:
				setPlayerTarget( pl, x, y );
				return;

			case 25:
				setPlayerTarget( pl, x, y );
				return;

			case 27:
				setPlayerTarget( pl, x, y );
				return;

			case 29:
				setPlayerTarget( pl, x, y );
				return;

			case 31:
				setPlayerTarget( pl, x, y );
				return;

			case 1:
				setPlayerTarget( pl, ownerTeam[9 + idx * 2 + 0],
						ownerTeam[9 + idx * 2 + 1] );
				return;

			case 18:

				setPlayerTarget( pl, ballState[0], ballState[1] );
				return;

			case 16:
				setPlayerTarget( pl, x, y );
				return;

			case 9:
				// The receiver waits 98 frames (2 * baseSpeed) for the ball before it goes to
				// chase it.
				pl[27] = baseSpeed * 2;
				movingFlags &= ~pl[5];
				return;

			case 10:
			{
				pl[27] = 0;       // countdown
				pl[39] = 0;
				pl[4] = 10000;
				pl[36] = -1;
				pl[2] = 0;
				idx = ownerTeam[0];
				if( idx == 0 )
				{
					// -17 is ~0x10; it clears a pending OK press so that it is not taken as a pass
					// straight away.
					inputMask &= -17;
					pl[17] = 0;
					movingFlags &= ~pl[5];
					pl[3] = 0;
				}
				else
				{
					// The computer's dribbler starts running along its attacking direction pl[34]
					// at once.
					pl[3] = pl[34] * pl[45] << 9;
					movingFlags |= pl[5];
				}

				// pl[31] and pl[32] are the ball's offset from the carrier: none sideways and 3
				// units along the attacking direction.
				pl[31] = 0;
// set direction
				pl[32] = ( pl[34] * 3 << 16 );

				if( pl[18] == 0 )
				{
					pl[35] = 16;
					pl[26] = 4; // change stopsprite
				}
				else
				{
					pl[26] = 0; // change stopsprite
					pl[35] = 0;
				}

				return;
			}

			case 12:
			{
				idx = ownerTeam[0];
				if( idx == 0 )
				{
					pl[4] = 10000;
					inputMask &= -17;
					pl[17] = 0;
					movingFlags &= ~pl[5];
					pl[2] = 0;
					pl[3] = 0;

					if( pl[18] == 0 )
					{
						pl[35] = 16;
						pl[26] = 4; // change stopsprite
					}
					else
					{
						pl[26] = 0; // change stopsprite
						pl[35] = 0;
					}

					return;
				}

				int[] focusPlayer = activePlayers[idx ^ 1];
				if(( movingFlags & focusPlayer[5] ) != 0 )
				{
					// Aims where a moving ball carrier will be 16 frames from now.
					x = focusPlayer[0] + (focusPlayer[2] << 4);
					y = focusPlayer[1] + (focusPlayer[3] << 4);
				}
				else
				{
					x = focusPlayer[0]; y = focusPlayer[1]; }

				pl[23] = focusPlayer[35];
				setPlayerTarget( pl, x, y );

				return;
			}

			case 15:
				// Restart actions note the game minute; the user's restart is taken for them once
				// more than 3 game minutes have passed.
				pl[27] = matchMinute;
				movingFlags &= ~pl[5];
				if( pl[0] < 44 * 65536 ) {
					pl[35] = 8; // orientation
				}
				else
					 pl[35] = 24; // orientation
				return;

			case 30:
				pl[27] = matchMinute;
				ownerTeam[5]++;
				movingFlags &= ~pl[5];
				return;

			case 32:
				ownerTeam[5]++;
				movingFlags &= ~pl[5];
				if( pl[18] == 0 )
				{
					pl[35] = 16; // orientation
				}
				else
				{
					pl[35] = 0;
				}
				return;

			case 17:
				pl[27] = matchMinute;
				movingFlags &= ~pl[5];
				if( pl[18] == 0 )
				{
					pl[35] = 16; // orientation
				}
				else
				{
					pl[35] = 0;
				}
				return;

			case 26:
				pl[27] = matchMinute;
				movingFlags &= ~pl[5];
				if( pl[0] < 44 * 65536 )
				{
					pl[35] = 8; // orientation
				}
				else
				{
					pl[35] = 24; // orientation
				}
				return;

			case 28:
				pl[27] = matchMinute;
				movingFlags &= ~pl[5];
				if( pl[18] == 0 )
				{
					pl[35] = 16; // orientation
				}
				else
				{
					pl[35] = 0;
				}
				return;

			case 20:
				x = ballState[0];
				y = ballState[1];
				// aim ahead of a moving ball
				if( ballState[8] == 0 )
				{
					x += ballState[3] << 2;
					y += ballState[4] << 2;
				}

				setPlayerTarget( pl, x, y );

				pl[4] = 100;
				pl[23] = 10000 * 4; // stopdistance
				pl[27] = 8; // countdown
				return;

			case 21:
			{
				int[] focusPlayer = activePlayers[ownerTeam[0] ^ 1];
				if(( movingFlags & focusPlayer[5] ) != 0 )
				{
					x = focusPlayer[0] + (focusPlayer[2] << 4);
					y = focusPlayer[1] + (focusPlayer[3] << 4);
				}
				else
				{
					x = focusPlayer[0]; y = focusPlayer[1]; }

				setPlayerTarget( pl, x, y );

				pl[4] = 100;
				pl[23] = 10000 * 4; // stopdistance
				pl[27] = 8; // countdown
				return;
			}

			case 4:
				ownerTeam[5]++;
				movingFlags &= ~pl[5];
				return;

			case 22:

				// Pause before acting again, based on baseSpeed 49: 12 frames at difficulty 0, 24
				// at 1, and 37 at 2, since -49 >> 2 rounds down to -13.
				pl[28] = ( baseSpeed >> 1 ) -
							(( 1 - menuSystem.gdDifficulty ) * baseSpeed >> 2 );
				movingFlags &= ~pl[5];
				return;

			case 23:

				pl[28] = ( baseSpeed >> 1 ) -
							(( 1 - menuSystem.gdDifficulty ) * baseSpeed >> 2 );
				movingFlags &= ~pl[5];
				return;

			case 34:

				// Pause of 37, 49 or 62 frames for difficulty 0, 1 or 2.
				pl[28] = baseSpeed -
							(( 1 - menuSystem.gdDifficulty ) * baseSpeed >> 2 );
				movingFlags &= ~pl[5];
				return;

			case 33:

				movingFlags |= pl[5];
// physics
				int sinPos = pl[35] << 3;
				pl[2] = sinTable[sinPos];
				pl[2] = (pl[2] * pl[45]) >> 8;
				pl[3] = sinTable[( sinPos + 64 ) & 0xff];
				pl[3] = (pl[3] * pl[45]) >> 8;

				pl[28] = pl[4] = baseSpeed * 3 >> 2;
				return;

			case 13:

				movingFlags &= ~pl[5];
				return;

			case 19:

				movingFlags &= ~pl[5];
				return;

			}
		}

		private void setPlayerPosition( int[] pl, int x, int y )
		{
			pl[0] = x;
			pl[1] = y;
		}

		/**
		 * Points the player at (x, y). The squared distance in whole units is capped at 16383 and
		 * looked up in the square-root table at dist / 8, which stays below 2048. pl[4] scales
		 * that entry by the inverse pace, velocity is the direction times pace / 128, and pl[35]
		 * is the angle rounded to one of 8 directions times 4 (0..28).
		 */
		private void setPlayerTarget( int[] pl, int x, int y )
		{
			int mapX = ( x - pl[0]) >> 16;
			int mapY = ( y - pl[1]) >> 16;
			int dist = mapX * mapX + mapY * mapY;
			if( dist > 16383 ) {
				dist = 16383;
}

			int entry = sqrtTable[dist >> 3] & 255;
			int angle = atanRout( mapX, mapY );
			pl[4] = ( entry * pl[46] ) >> 8;
			pl[2] = sinTable[angle] * pl[45] >> 7;
			pl[3] = sinTable[( angle + 64 ) & 255] * pl[45] >> 7;
			pl[35] = (( angle + 16 ) & 224) >> 3;
			movingFlags |= pl[5];
		}

		/**
		 * Aims at the goal line (y 8 or 152), 10 units past x 48 on the far side from the shooter.
		 * If the goal lies more than 48 steps (about 67 degrees) off the facing, the computer
		 * (active) does not shoot and a user shot goes straight ahead. Shot speed is pl[43] / 64
		 * times the unit vector, 2.5 to 5.5, compared with 2 for Player_Kick and 46 / 16 for a
		 * normal pass.
		 */
		boolean Player_Shoot( int[] pl , int team , boolean active )
		{
			int dx = 48 - ( pl[0] >> 16 );
			if( dx > 0 ) {
				dx += 10;
			} else {
				dx -= 10;
}

			int dy;
			if( pl[18] == 0 ) {
				dy = 8 - ( pl[1] >> 16 );
			} else {
				dy = 152 - ( pl[1] >> 16 );
}

			int angle = atanRout( dx, dy );
			int diff = angle - ( pl[35] << 3 );
			if( diff < 0 ) {
				diff = -diff;
			}

			if( diff > 128 ) {
				diff = 256 - diff;
			}

			if( diff > 48 )
			{
				if( active ) {
					return false;
				}

				angle = pl[35] << 3;
			}
			else
			{
				statCounts[4 + team]++;
			}

			ballState[3] = sinTable[angle] * pl[43] >> 6;
			ballState[4] = sinTable[( angle + 64 ) & 255] * pl[43] >> 6;
			excludeTimer = 5;
			excludedPlayer = pl[5];
			pl[13] = 0;
			ballState[8] = 0;
			statCounts[2 + team]++;
			return true;
		}

		void Player_Kick( int[] pl , int angle )
		{
			ballState[3] = sinTable[angle] << 1;
			ballState[4] = sinTable[( angle + 64 ) & 255] << 1;
			excludeTimer = 5;
			excludedPlayer = pl[5];
			pl[13] = 0;
			ballState[8] = 0;
		}

		void Player_Tap( int[] pl , int team )
		{
			int[] target = playerStates[team][pl[36]];
			int x = ( target[0] - ballState[0]) >> 16;
			int y = ( target[1] - ballState[1]) >> 16;
			Player_Kick( pl, atanRout( x, y ));
			ballState[9] = 1;
		}

		void Player_Pass( int[] pl , int team , int power )
		{
			int[] target = playerStates[team][pl[36]];
			int x = ( target[0] - ballState[0]) >> 16;
			int y = ( target[1] - ballState[1]) >> 16;
			int angle = atanRout( x, y );
			ballState[3] = sinTable[angle] * power >> 4;
			ballState[4] = sinTable[( angle + 64 ) & 255] * power >> 4;
			setPlayerAction( target, theTeams[team], 0, 0, 9 );
			excludeTimer = 5;
			excludedPlayer = pl[5];
			pl[13] = 0;
			ballState[8] = 0;
			ballState[9] = 1;
		}

		public void addSprites() { }

		public void spritesOff() { }

		public void copyPlayerStats( byte[] src , int teamIdx , byte[] lineup , int idx , boolean adjust )
		{
			// A team block in the league data is 339 bytes: formation, tactic, two kit ids, five
			// ratings, then 15 player records of 22 bytes from byte 9 (9 + 15 * 22 = 339). The
			// 5424-byte league file therefore holds 16 teams.
			int offset = teamIdx * 339;
			theTeams[idx][1] = src[offset + 0];
			theTeams[idx][2] = src[offset + 1];

			int handicap;
			if( idx == 0 ) {
				// Team 0 is always the user's team. Difficulty 0 gives a handicap of -8, which
				// raises its pace and shot power by 8; difficulty 2 lowers them by 8.
				handicap = (menuSystem.gdDifficulty - 1) * 8;
			} else {
// calculate teameffect of team 1 relative to team 0
				if( adjust )
				{
					// The opponent's tactic value moves by its lead in goals and is kept within
					// 0..10. This only happens when a new period starts.
					int bonus = theTeams[1][8] - theTeams[0][8];
					theTeams[1][2] += bonus;

					if( theTeams[1][2] < 0 ) {
						theTeams[1][2] = 0;
					}

					if( theTeams[1][2] > 10 ) {
						theTeams[1][2] = 10;
					}
				}

				handicap = 0;
			}
			offset += 9;
			int players[][] = playerStates[idx];

			for( int j = 0; j < 11; j++ )
			{
				players[j][40] = offset + lineup[j] * 22;
				players[j][41] = src[offset + lineup[j] * 22 + 16];
				players[j][42] = (src[offset + lineup[j] * 22 + 18] >> 4) & 15;
				// Shot power runs from 160 to 352: a low nibble of 15 adds 15 * 128 / 10 = 192.
				players[j][43] = 160 + (((src[offset + lineup[j] * 22 + 18] & 15) << 7) / 10);
				players[j][44] = (src[offset + lineup[j] * 22 + 19] >> 4) & 15;
				// Pace runs from 128 to 176; a nibble of 15 adds 15 * 32 / 10 = 48.
				players[j][45] = 128 + (((src[offset + lineup[j] * 22 + 19] & 15) << 5) / 10);
				players[j][45] -= handicap;
				players[j][43] -= handicap;
				// Inverse pace in 8.8 form: pace 128 gives 256, and then setPlayerTarget's step
				// count equals the distance table entry.
				players[j][46] = 32768 / players[j][45];
				// Tackle chance out of 256, from 64 to 256, compared with a random byte in
				// gameUpdate.
				players[j][47] = 64 + (((src[offset + lineup[j] * 22 + 20] >> 4) & 15) << 7) / 10;
				players[j][48] = src[offset + lineup[j] * 22 + 20] & 15;
			}
		}

		public void startMatch(int type, byte[] teamData, int team0Id, int team1Id, byte[] team0Order, byte[] team1Order, int playerSide)
		{
			int team0Offset = team0Id * 339;
			int team1Offset = team1Id * 339;
			for( int i = 0; i < 12; i++ ) {
				statCounts[i] = 0;
			}

			matchType = type;
			extraTimeStage = 0;
			half = 0;

			controlledTeam = playerSide;
			theTeams[0][8] = 0;
			theTeams[1][8] = 0;

			// Team 0 uses its first kit and team 1 its second. On a clash team 1 takes its first
			// kit, and if that still matches, team 0 switches to its second.
			int team0Kit = teamData[team0Offset + 2];
			int team1Kit = teamData[team1Offset + 3];
			if( team0Kit == team1Kit ) {
				team1Kit = teamData[team1Offset + 2];
			}
			if( team0Kit == team1Kit ) {
				team0Kit = teamData[team0Offset + 3];
			}

			ConvertPlayerData( sprTeam0, playerSprites, playerPalette, team0Kit, 0 );
			ConvertPlayerData( sprTeam1, playerSprites, playerPalette, team1Kit, 1 );
			// The keepers of both teams share kit 4.
			ConvertPlayerData( sprKeeper, playerSprites, playerPalette, 4, 1 );
		}

		/**
		 * Uses team row 2 as a scratch team for the pitch preview in menus 17 and 18.
		 */
		public void calcFormationForMenu( int formationId )
		{
			theTeams[2][1] = formationId;
			theTeams[2][6] = 0;
			formationInst.GetKickOffPositions( theTeams[2], 0, false );
		}
        private int teamNameTimer;
        private int pendingReceiver;

        private void copyStatsToMenu() {
            for (int i = 0; i < 12; i++) {
                menuSystem.gdMatchStats[i] = statCounts[i];
            }
            // The possession pair becomes percentages: 300 and 100 frames give 75 and 25.
            int total = statCounts[10] + statCounts[11];
            if (total != 0) {
                menuSystem.gdMatchStats[10] = (statCounts[10] * 100) / total;
                menuSystem.gdMatchStats[11] = 100 - menuSystem.gdMatchStats[10];
            } else {
                menuSystem.gdMatchStats[10] = 0;
                menuSystem.gdMatchStats[11] = 0;
            }
        }

        /**
         * State codes: 0 splash, 1 menus, 2 match interrupted, 3 match running, 4 period over, 5
         * match over, 6 title.
         */
        public void setMasterState(int state, boolean reset) {
            inputMask = 0;
            this.state = state;
            switch (state) { // MASTER STATES
                case 5:
                    copyStatsToMenu();
                    menuSystem.Menu_FromMatch();
                    spritesOff();
                    this.state = 1;
                    break;
                case GAME_RUN_ON:
                    if (reset) {
                        matchMinute = 0;
                        movingFlags = 0;
                        // The team that kicks off alternates with half, and controlledTeam flips
                        // it when the user was listed second.
                        activeTeam = half ^ controlledTeam;
                        Team_Init(theTeams[0], 0, (activeTeam ^ 1));
                        Team_Init(theTeams[1], 1, activeTeam);
                        Team_SetState(theTeams[0], 0);
                        Team_SetState(theTeams[1], 0);
                        ballState[0] = (48 << 16);
                        ballState[1] = (80 << 16);
                        ballState[2] = 0;
                        ballState[8] = 0;
                        ballState[9] = 0;
                        ballState[11] = 0;
                        passTarget = -1;
                        switchRequested = 0;
                        goalSideIdx = -1;
                        upfieldIdx = -1;
                        nearestIdx = -1;
                        ownNearestDist = 40000;
                        oppNearestDist = 40000;
                        goalSideDist = 40000;
                        upfieldDist = 40000;
                        excludeTimer = 1000;
                        excludedPlayer = -1;
                        matchState = 1;
                        pendingReceiver = -1;
                        aimTimer = 0;
                        teamNameTimer = 4 * tempo;
                        baseSpeed = 49;
                        updateIndex = 1;
                        updatePhase = 0;
                        zoneWeight = 0;
                        animFrame = 0;
                        cameraX = playerStates[activeTeam][10][0];
                        cameraY = playerStates[activeTeam][10][1];
                        for (int i = 0; i < 11; i++) {
                            playerCell[0][i] = -1;
                            playerCell[1][i] = -1;
                            angleSlot[i] = -1;
                            zoneSlot[i] = -1;
                        }
                        for (int i = 0; i < 8; i++) {
                            zoneOccupied[i] = 0;
                        }
                        for (int i = 0; i < 32; i++) {
                            angleOccupied[i] = 0;
                        }
                        for (int i = 0; i < 384; i++) {
                            cellCount[0][i] = 0;
                            cellCount[1][i] = 0;
                        }
                    } else {
                        Team_ReInit(theTeams[0], 0);
                        Team_ReInit(theTeams[1], 1);
                    }
                    // Backdates the start so the clock resumes at matchMinute.
                    matchStartTime = ((int) System.currentTimeMillis()) - (matchMinute * matchTimerMinute);
                    break;
                case GAME_INIT:
                    stateTimer = (int) System.currentTimeMillis();
                    matchState = LOGO_ID1;
                    break;

                case GAME_TITLE:
                    try {
                        titleImage = Image.createImage("/dbi.png");
                    } catch (Exception ex) {
                    }
                    stateTimer = (int) System.currentTimeMillis();
                    matchState = 0;
                    break;
                case 1:
                    spritesOff();
                    break;
                case 4:
                    copyStatsToMenu();
                    menuSystem.openMenu(22, 0);
                    if (half == 1) {
                        extraTimeStage++;
                    }
                    // After the second half (half 1) the next periods are extra time: stage 1 for
                    // two halves, then stage 2 and later.
                    half ^= 1;
                    spritesOff();
                    break;
                case 2:
                    spritesOff();
                    copyStatsToMenu();
                    menuSystem.openMenu(23, 0);
                    break;
            }
            System.gc();
            Runtime.getRuntime().freeMemory();
            System.gc();
            System.gc();
        }

        // UTILS //////////////////////////////////////////////////////////////////////
        private void playSound(int soundIndex) {
            // A clip started less than its length (soundLengths, in ms) ago is not interrupted;
            // the new sound is dropped instead.
            if (sounds[soundIndex] != null) {
                if (currentSound >= 0) {
                    if (((int) System.currentTimeMillis()) - soundTimer < soundLengths[currentSound]) {
                        return;
                    }
                    sounds[currentSound].stop();
                }
                sounds[soundIndex].play(1);
                soundTimer = (int) System.currentTimeMillis();
                currentSound = soundIndex;
            }
        }

        /**
         * edge 1 is past a side column, 2 above row 0, 3 below row 31, as set by gameUpdate's
         * clamp. side is the team whose goal lies at that end; i1 is the team that had the ball.
         */
        public void Ball_OutOfPlay(int edge) {
            ballInPlay = 0;
            releaseBall();
            int i1 = activeTeam;
            if (edge == 1) {
                activeTeam = (i1 ^ 1);
                Team_SetState(theTeams[0], 7);
                Team_SetState(theTeams[1], 7);
                matchState = 9;
            } else {
                int side = ((edge == 2) ? 1 : 0) ^ theTeams[0][6];
                activeTeam = side;
                int i3 = (ballState[0] >> 16) - 48;
                // A ball at ground level within 12 units of x 48 is a goal for the other team.
                if (i3 > -13 && i3 < 13 && ballState[2] == 0) {
                    ballState[11] = 1;
                    if (menuSystem.gdSound == 1) {
                        playSound(0);
                    }
                    int t1 = side ^ 1;
                    statCounts[t1]++;
                    theTeams[t1][8]++;
                    scorerIndex = lastTouchIndex;
                    int substate;
                    // If the conceding team had possession, play resets at once (matchState 5);
                    // otherwise the scorers celebrate first (matchState 4).
                    if (i1 == side) {
                        matchState = 5;
                        substate = 4;
                    } else {
                        matchState = 4;
                        substate = 3;
                    }
                    stateTimer = 2 * tempo;
                    Team_SetState(theTeams[t1], substate);
                    Team_SetState(theTeams[side], 4);
                } else {
                    int x;
                    int y;
                    int column;
                    int row;
                    // Over the end line: if the defending team had the ball last, the attackers
                    // restart at x 2 or 86 on that end; otherwise the defending team restarts near
                    // its goal.
                    if (side == i1) {
                        if (menuSystem.gdSound == 1) {
                            playSound(1);
                        }
                        statCounts[6 + (side ^ 1)]++;
                        activeTeam = side ^ 1;
                        if (i3 < 0) {
                            x = 2;
                        } else {
                            x = 86;
                        }
                        y = 142;
                        column = 12;
                        row = 28;
                    } else {
                        column = 12;
                        row = 16;
                        x = 44;
                        y = 137;
                    }
                    // The positions are given for the y = 144 end; the top end mirrors them.
                    if (edge == 2) {
                        y = 144 - y;
                        row = 32 - row;
                    }
                    ballState[0] = (((x + 4) << 16));
                    ballState[1] = (((y + 8) << 16));
                    ballState[2] = 0; // z = 0
                    ballState[6] = column; // grid column
                    ballState[7] = row; // grid row
                    if (side == i1) {
                        Team_SetState(theTeams[0], 9);
                        Team_SetState(theTeams[1], 9);
                        matchState = 11;
                    } else {
                        Team_SetState(theTeams[0], 8);
                        Team_SetState(theTeams[1], 8);
                        matchState = 10;
                    }
                }
            }
            if (menuSystem.gdSound == 1) {
                playSound(2);
            }
        }

        private void keepClearOfBall(int[] pos, int penalty) { // x,y 24 px from the ball, and out of the box at a penalty
            int px = pos[0];
            int py = pos[1];
            int step = 64;
            if (penalty == 1) {
                if ((ballState[1] >> 16) < 72) {
                    // At a penalty, players keep y at least 38 when the ball is in the top half,
                    // and at most 122 otherwise.
                    if (py < 2490368) {
                        py = 2490368;
                    }
                } else if (py > 7995392) {
                    py = 7995392;
                }
            } else {
                if ((ballState[0] >> 16) > 48) {
                    step = -64;
                }
                if ((ballState[1] >> 16) > 80) {
                    step = -step;
                }
            }
            int dx = (px - ballState[0]) >> 16;
            int dy = (py - ballState[1]) >> 16;
            // A player closer than 24 units (576 = 24 * 24) moves onto the 24-unit circle around
            // the ball. The angle steps a quarter turn (64) at a time while the point falls
            // outside x 4..92 or y 8..152.
            if (((dx * dx + dy * dy) < 576)) {
                int a = atanRout(dx, dy);
                while (true) {
                    int x = (sinTable[a] * 24) + ballState[0];
                    int y = (sinTable[(a + 64) & 255] * 24) + ballState[1];
                    if (x <= 262144
                            || x >= 6029312
                            || y <= 524288
                            || y >= 9961472) {
                        a += step;
                        if (a >= 256) {
                            a -= 256;
                        }
                        if (a < 0) {
                            a += 256;
                        }
                    } else {
                        px = x;
                        py = y;
                        break;
                    }
                }
            }
            pos[0] = px;
            pos[1] = py;
        }

        /**
         * team is the side that was fouled; the other side's foul count rises. Within 30 units of
         * the goal team attacks, and within 30 of x 48, a penalty is taken from (48, 28) or (48,
         * 132); otherwise a free kick is taken where the ball lies.
         */
        private void commitFoul(int team, int[] foulPos) {
            statCounts[8 + (team ^ 1)]++;
            releaseBall();
            activeTeam = team;
            int teamState;
            int b = (foulPos[0] >> 16) - 48;
            int c = (foulPos[1] >> 16) - 8;
            if (theTeams[team][6] == 1) {
                c = 144 - c;
            }
            if (menuSystem.gdSound == 1) {
                playSound(1);
            }
            ballState[2] = 0; // z 
            if (c < 30 && b > -30 && b < 30) {
                ballState[0] = (48 << 16);
                if (theTeams[team][6] == 0) {
                    ballState[1] = (28 << 16);
                } else {
                    ballState[1] = (132 << 16);
                }
                ballState[2] = 0; // z 
                matchState = 13;
                teamState = 12;
            } else {
                matchState = 12;
                teamState = 11;
            }
            // Uses the same cell formula as gameUpdate, so x 48, y 28 gives column 12, row 4.
            ballState[6] = ((((ballState[0] >> 16) - 4) * 192) / 88) >> 3;
            ballState[7] = ((((ballState[1] >> 16) - 8) << 8) / 144) >> 3;
            Team_SetState(theTeams[0], teamState);
            Team_SetState(theTeams[1], teamState);
        }

        private void keeperClaimsBall(int team) {
            int column = 12;
            int row = 16;
            if (theTeams[team][6] == 1) {
                row = 32 - row;
            }
            ballState[6] = column; // grid column
            ballState[7] = row; // grid row
            Team_SetState(theTeams[0], 10);
            Team_SetState(theTeams[1], 10);
            matchState = 8;
        }

        /**
         * Returns true only when the keeper (slot 0) lets a fast ball run on. With chance 224/256
         * and a squared speed above 10 units, the ball stays loose and z = 100 stops anyone taking
         * it for 100 frames. The caller stores the result as its ballLive flag, so no one else
         * takes the ball later in the same frame.
         */
        private boolean takeBall(int[] pickerPlayer, int team) {
            if (pickerPlayer[11] == 0) {
                int rand = rand_numbers[rand_index] & 0xFF;

                rand_index++;
                rand_index &= 0x3F; // cycles through the 64 random numbers
                if (rand < 224) {
                    int ballDx = ballState[3] >> 16;
                    int ballDy = ballState[4] >> 16;
                    if ((ballDx * ballDx) + (ballDy * ballDy) > 10) {
                        activeTeam = team;
                        ballState[2] = 100; // z
                        return true;
                    }
                }
            }

            if (team != 0) {
                switchRequested = 1;
            }
            lastTouchNameOffset = pickerPlayer[40];
            lastTouchIndex = pickerPlayer[11];
            excludedPlayer = -1;
            activeTeam = team;
            ballState[8] = 1; // pickedUpByPlayer
            ballState[9] = 0;
            ballState[3] = 0; // dx
            ballState[4] = 0; // dy
            ballState[2] = 0; // z
            pickerPlayer[13] = 1; // touchingBall
            activePlayers[team] = pickerPlayer;
            // The keeper (position code 0) starts the keeper restart; anyone else dribbles unless
            // pl[16] is 1.
            if (pickerPlayer[14] == 0) {
                keeperClaimsBall(team);
            } else if (pickerPlayer[16] != 1) {
                setPlayerAction(pickerPlayer, theTeams[team], 0, 0, 10);
            }
            return false;
        }

        private void releaseBall() {
            int teamSlot = activeTeam;
            ballState[3] = 0; // dx
            ballState[4] = 0; // dy
            if (ballState[8] == 1) { // pickedUpByPlayer
                ballState[8] = 0;
                activePlayers[teamSlot][13] = 0; // touchingBall
                excludeTimer = 5;
                excludedPlayer = activePlayers[teamSlot][5];
            }
        }

        // Clips the sprite to the 176x208 screen before drawing
        void NokiaDrawSprite(DirectGraphics g,
                short[] buffer, boolean processAlpha, int offset, int scanLength, int ax,
                int ay, int w, int h) {
            // Cutting off the left or top also advances the source offset past the hidden columns
            // or rows.
            if (ax < 0) {
                w += ax;
                offset -= ax;
                ax = 0;
            } else if ((ax + w) > SCREEN_WIDTH) {
                w = SCREEN_WIDTH - ax;
            }

            if (ay < 0) {
                h += ay;
                offset -= ((ay) * scanLength);
                ay = 0;
            } else if ((ay + h) > SCREEN_HEIGHT) {
                h = SCREEN_HEIGHT - ay;
            }

            if (w > 0 && h > 0) {
                g.drawPixels(buffer, processAlpha, offset, scanLength, ax, ay, w, h, 0,
                        DirectGraphics.TYPE_USHORT_4444_ARGB);
            }
        }

        /**
         * For the first tempo frames no receiver is offered. On frame tempo the nearest team mate
         * is chosen. After that, each single direction key moves to the nearest team mate ahead in
         * that direction; the distance along the key's axis is divided by 4, which favours players
         * further along that axis over those to the side.
         */
        private void selectPassReceiver(int team, int takerIdx, int keys) {
            aimTimer++;
            if (aimTimer < (tempo)) {
                pendingReceiver = -1;
                return;
            }
            if (aimTimer == (tempo)) {
                int x = playerStates[team][takerIdx][0] >> 16;
                int y = playerStates[team][takerIdx][1] >> 16;
                int nearest = 0;
                int min = Integer.MAX_VALUE;
                for (int i = 0; i < 11; i++) {
                    if (i != takerIdx) {
                        int dx = (playerStates[team][i][0] >> 16) - x;
                        int dy = (playerStates[team][i][1] >> 16) - y;
                        int dist = (dx * dx) + (dy * dy);
                        if (dist < min) {
                            min = dist;
                            nearest = i;
                        }
                    }
                }
                pendingReceiver = nearest;
                return;
            }
            if ((keys & 15) == 0) {
                return;
            }
            int currentReceiver = pendingReceiver;
            int targetX = playerStates[team][currentReceiver][0] >> 16;
            int targetY = playerStates[team][currentReceiver][1] >> 16;
            int xMult = 1;
            int yMult = 1;
            int xShift = 0;
            int yShift = 0;
            int isYAxis = 0;
            if (keys == 1) {
                xMult = -1;
                xShift = 2;
            }
            if (keys == 2) {
                xShift = 2;
            }
            if (keys == 4) {
                yMult = -1;
                yShift = 2;
                isYAxis = 1;
            }
            if (keys == 8) {
                yShift = 2;
                isYAxis = 1;
            }
            int bestIdx = -1;
            int minDistSq = Integer.MAX_VALUE;
            for (int i = 0; i < 11; i++) {
                if (i != takerIdx && i != currentReceiver) {
                    int pX = ((playerStates[team][i][0] >> 16) - targetX) >> xShift;
                    int pY = ((playerStates[team][i][1] >> 16) - targetY) >> yShift;
                    pX *= xMult;
                    pY *= yMult;
                    int ahead = (isYAxis == 0) ? pX : pY;
                    if (ahead > 0) {
                        int distSq = (pX * pX) + (pY * pY);
                        if (distSq < minDistSq) {
                            bestIdx = i;
                            minDistSq = distSq;
                        }
                    }
                }
            }
            if (bestIdx != -1) {
                pendingReceiver = bestIdx;
            }
        }

        /**
         * Hands control to slot. The previous active player goes to rest unless it is paused;
         * players already chasing or tackling (12, 13, 20, 21) keep their action.
         */
        private void setPlayerOrder(int team, int slot, int action) {
            if (slot == -1) { // INVALID
                return;
            }
            int playerId = activePlayers[team][11];
            if (playerId != slot) {
                if (activePlayers[team][28] == 0) {
                    setPlayerAction(activePlayers[team], theTeams[team], 0, 0, 4);
                }
                activePlayers[team] = playerStates[team][slot];
            }
            int playerState = activePlayers[team][9];
            if (playerState == 12 || playerState == 13 || playerState == 20 || playerState == 21) {
                return;
            }
            setPlayerAction(activePlayers[team], theTeams[team], 0, 0, action);
        }
        private int refereeTimer;
        private boolean refereeShown;
        private int frameCounter;

        public void gameUpdate(Graphics _gfx) {

            // Bit 0x40 (key code 250) or losing the screen interrupts the match into the menu.
            if ((inputMask & 0x40) != 0 || !isShown()) {
                setMasterState(2, false);
                return;
            }

            int _selectedPlayer = -1;
            boolean _ballLive = false;
            int _camTargetX;
            int _camTargetY;
            if (matchState >= 7) {
                if (matchState == 7) {
                    // Counts frames of open play for the team in possession; copyStatsToMenu turns
                    // the pair into percentages.
                    statCounts[10 + activeTeam]++;
                }
                // excludedPlayer cannot pick up the ball it just played until this timer, set to 5
                // by a kick, runs out.
                if (excludeTimer-- <= 0) {
                    excludeTimer = 1000;
                    excludedPlayer = -1;
                }
                _ballLive = ballState[8] == 0;
                if (_ballLive) {
                    // Ball drag
                    ballState[3] = ballState[3] * 62 >> 6;
                    ballState[4] = ballState[4] * 62 >> 6;
                    // Update position
                    ballState[0] += ballState[3];
                    ballState[1] += ballState[4];
                    if (ballState[2] > 0) {
                        ballState[2]--;
                    }
                    // Ball bounce off the goal posts
                    int _rowOffset = (ballState[1] >> 16) - 8;
                    if (_rowOffset < 0 || _rowOffset > 144) {
                        int _colOffset = (ballState[0] >> 16) - 48;
                        // Points 13..14 units either side of x 48 act as posts, and the ball is
                        // turned back at y 8 or 151.
                        if (
                                (_colOffset <= -13 && _colOffset > -15)
                                ||
                                (_colOffset < 15 && _colOffset >= 13)
                        ) {
                            if (_rowOffset < 0) {
                                ballState[1] = 524288;
                            } else {
                                ballState[1] = 9895936;
                            }
                            ballState[4] = -ballState[4];
                        }
                    }
                }
                // The active keeper is the one whose goal is in the ball's half (y above or below
                // 80).
                if (ballState[1] > 5242880) {
                    ballState[10] = theTeams[0][6];
                } else {
                    ballState[10] = theTeams[0][6] ^ 1;
                }
                int _ballColCell;
                int _ballRowCell;
                if (matchState == 8 || matchState == 10 || matchState == 11) {
                    _ballColCell = ballState[6];
                    _ballRowCell = ballState[7];
                } else {
                    // Cell of the ball on the 24 x 32 grid
                    _ballColCell = ((ballState[0] >> 16) - 4) * 192 / 88 >> 3;
                    // x 48, y 80 gives column (44 * 192 / 88) >> 3 = 12 and row (72 * 256 / 144)
                    // >> 3 = 16, the same centre cell keeperClaimsBall uses.
                    _ballRowCell = ((ballState[1] >> 16) - 8 << 8) / 144 >> 3;
                }
                // _cellOob is 1 for a side, 2 for the top and 3 for the bottom. The row tests come
                // last, so beyond both a side and an end the end wins.
                int _cellOob = 0;
                if (_ballColCell < 0) {
                    _ballColCell = 0;
                    _cellOob = 1;
                }
                if (_ballColCell > 23) {
                    _ballColCell = 23;
                    _cellOob = 1;
                }
                if (_ballRowCell < 0) {
                    _ballRowCell = 0;
                    _cellOob = 2;
                }
                if (_ballRowCell > 31) {
                    _ballRowCell = 31;
                    _cellOob = 3;
                }
                // Ball_OutOfPlay clears ballInPlay, so an exit is reported once and not again
                // until the ball has been back inside the grid.
                if (ballInPlay == 1) {
                    if (_cellOob != 0) {
                        Ball_OutOfPlay(_cellOob);
                    }
                } else {
                    if (_cellOob == 0) {
                        ballInPlay = 1;
                    }
                }
                int _rcFlags = colMask[_ballColCell] | rowMask[_ballRowCell];
                int[] _col = formationGridX[_ballColCell];
                int[] _row = formationGridY[_ballRowCell];
                int _ballCell =
                        (_ballRowCell << 8) + _ballColCell;
                if (
                        matchState != 11
                                && matchState != 12
                                && matchState != 13
                                && matchState != 10
                                && matchState != 8
                ) {
                    // Move one outfield player of each team to its formation spot
                    int _slot = (updateIndex << 2) + (activeTeam << 1);
                    int[] _fieldPlayer = playerStates[0][updateIndex];
                    if (
                            _fieldPlayer[16] == 0
                                    && _fieldPlayer[6] != _ballCell
                    ) {
                        _fieldPlayer[6] = _ballCell;
                        setPlayerAction(
                                _fieldPlayer,
                                theTeams[0],
                                _col[_slot],
                                _row[_slot],
                                5
                        );
                    }
                    _slot++;
                    _fieldPlayer = playerStates[1][updateIndex];
                    if (
                            _fieldPlayer[16] == 0
                                    && _fieldPlayer[6] != _ballCell
                    ) {
                        _fieldPlayer[6] = _ballCell;
                        setPlayerAction(
                                _fieldPlayer,
                                theTeams[1],
                                _col[_slot],
                                _row[_slot],
                                5
                        );
                    }
                    updateIndex++;
                    if (updateIndex > 10) {
                        updateIndex = 1;
                    }
                }
                // Move goalies
                int _gkTeam = ballState[10];
                int[] _keeper = playerStates[_gkTeam][0];
                if (_keeper[16] == 0) {
                    if (matchState == 13) {
                        int _idleCell = 4194304;
                        if (_keeper[6] != _idleCell) {
                            _keeper[6] = _idleCell;
                            int _gkIdleX = 3145728;
                            int _gkIdleY;
                            if (theTeams[_gkTeam][6] == 1) {
                                _gkIdleY = 524288;
                            } else {
                                _gkIdleY = 9961472;
                            }
                            setPlayerAction(
                                    _keeper,
                                    theTeams[_gkTeam],
                                    _gkIdleX,
                                    _gkIdleY,
                                    5
                            );
                            if (_keeper[18] == 0) {
                                _keeper[35] = 16;
                            } else {
                                _keeper[35] = 0;
                            }
                        }
                    } else {
                        int _oppTeam = _gkTeam ^ 1;
                        boolean _hasBlocked = false;
                        if (activePlayers[_oppTeam][13] == 1) {
                            // Opponent carrying the ball right at the keeper
                            int _dx = _keeper[0] - activePlayers[_oppTeam][0] >> 16;
                            int _dy = _keeper[1] - activePlayers[_oppTeam][1] >> 16;
                            if (_dx < 3 && _dy < 3 && _dx * _dx + _dy * _dy < 9) {
                                activePlayers[_oppTeam][13] = 0;
                                setPlayerAction(
                                        activePlayers[_oppTeam],
                                        theTeams[_oppTeam],
                                        0, 0, 4
                                );
                                takeBall(_keeper, _gkTeam);
                                _hasBlocked = true;
                            }
                        }
                        if (!_hasBlocked) {
                            int _goalX = 48;
                            int _goalY;
                            if (theTeams[_gkTeam][6] == 1) {
                                _goalY = 8;
                            } else {
                                _goalY = 152;
                            }
                            if (_ballLive) {
                                // Move to where the ball crosses the goal line
                                int _intersectAtY;
                                if (theTeams[_gkTeam][6] == 1) {
                                    _intersectAtY = _goalY + 4;
                                } else {
                                    _intersectAtY = _goalY - 4;
                                }
                                // The time for the ball to reach the keeper's line, made positive,
                                // predicts the x where it crosses. That x is kept within 35..61,
                                // the goal mouth around x 48.
                                int _dist = ballState[1] - (_intersectAtY << 16);
                                int _iTime;
                                if (ballState[4] != 0) {
                                    _iTime = _dist / ballState[4];
                                } else {
                                    _iTime = 0;
                                }
                                // No reverse travel-time
                                if (_iTime < 0) {
                                    _iTime = -_iTime;
                                }
                                int _intersectAtX = ballState[0] + ballState[3] * _iTime >> 16;
                                if (_intersectAtX > 61) {
                                    _intersectAtX = 61;
                                }
                                if (_intersectAtX < 35) {
                                    _intersectAtX = 35;
                                }
                                int _newCell =
                                        (_intersectAtY << 8) + _intersectAtX;
                                // pl[6] keys the last target so setPlayerAction only runs when it
                                // changes. Cell keys are (y << 8) + x, and angle keys carry
                                // 0x800000, so the two never collide.
                                if (_keeper[6] != _newCell) {
                                    _keeper[6] = _newCell;
                                    setPlayerAction(
                                            _keeper,
                                            theTeams[_gkTeam],
                                            _intersectAtX << 16,
                                            _intersectAtY << 16,
                                            5
                                    );
                                }
                            } else {
                                int _dx = (ballState[0] >> 16) - _goalX;
                                int _dy = (ballState[1] >> 16) - _goalY;
                                // 324 = 18 * 18: within 18 units of the goal centre the keeper
                                // goes for the ball.
                                if (_dx * _dx + _dy * _dy < 324) {
                                    // Ball is close: go for it
                                    int _ballX = ballState[0] >> 16;
                                    int _ballY = ballState[1] >> 16;
                                    int _newCell = (_ballY << 8) + _ballX;
                                    if (_keeper[6] != _newCell) {
                                        _keeper[6] = _newCell;
                                        setPlayerAction(
                                                _keeper,
                                                theTeams[_gkTeam],
                                                _ballX << 16,
                                                _ballY << 16,
                                                5
                                        );
                                    }
                                } else {
                                    // Stay 13 px from the goal centre, towards the ball
                                    int _angle = atanRout(_dx, _dy);
                                    int _phi = 0x800000 | _angle << 8;
                                    if (_keeper[6] != _phi) {
                                        _keeper[6] = _phi;
                                        int _targetX = sinTable[_angle] * 13 + (_goalX << 16);
                                        int _targetY = sinTable[_angle + 64 & 0xff] * 13 + (_goalY << 16);
                                        setPlayerAction(
                                                _keeper,
                                                theTeams[_gkTeam],
                                                _targetX,
                                                _targetY,
                                                5
                                        );
                                        _keeper[35] = (_angle + 16 & 0xe0) >> 3;
                                    }
                                }
                            }
                        }
                    }
                }
                // The user's OK while the other side has the ball asks to switch player.
                if (activeTeam != 0) {
                    if ((inputMask & 0x10) != 0) {
                        switchRequested = 1;
                    }
                    inputMask &= ~0x10;
                } else {
                    switchRequested = 0;
                }
                int _carrierDir = 0;
                int _playerWithBall = -1;
                int _passThreshold = 1000;
                for (int _teamID = 0; _teamID < 2; _teamID++) {
                    int _newState = -1;
                    int[] activePlayer = activePlayers[_teamID];
                    switch (activePlayer[9]) {
                        case 2:
                            Player_Tap(activePlayer, _teamID);
                            activePlayers[_teamID] =
                                    playerStates[_teamID][activePlayer[36]];
                            _newState = activePlayer[10];
                            break;
                        case 3:
                            if (activePlayer[13] == 1) {
                                Player_Pass(activePlayer, _teamID, 40);
                                activePlayers[_teamID] =
                                        playerStates[_teamID][activePlayer[36]];
                                _newState = activePlayer[10];
                                break;
                            }
                            if (!_ballLive) {
                                _newState = 4;
                            }
                            break;
                        case 9:
                            if (activePlayer[27]-- < 0) {
                                ballState[9] = 0;
                                _newState = 20;
                                break;
                            }
                            if (activePlayer[13] == 1) {
                                _newState = 10;
                                break;
                            }
                            if (!_ballLive) {
                                _newState = 4;
                            }
                            break;
                        case 10:
                            if (_teamID == 0) {
                                // User controlled
                                _selectedPlayer = activePlayer[11];
                                if ((inputMask & 0xf) != 0) {
                                    byte _dir = directionTable[inputMask & 0xf];
                                    activePlayer[4] = 10000;
                                    // player starts moving or changes direction
                                    if (
                                            (movingFlags & activePlayer[5]) == 0
                                                    ||
                                                    _dir != activePlayer[26]
                                    ) {
                                        activePlayer[17] = 1;
                                        movingFlags |= activePlayer[5];
                                        activePlayer[26] = _dir;
                                        // dir << 5 turns one of 8 directions into the 256-step
                                        // angle, and dir << 2 into the facing frame. pl[31] and
                                        // pl[32] keep the ball 3 units in front.
                                        activePlayer[35] = _dir << 2;
                                        activePlayer[2] = sinTable[_dir << 5] * activePlayer[45] >> 7;
                                        activePlayer[3] = sinTable[(_dir << 5) + 64 & 0xff] * activePlayer[45] >> 7;
                                        activePlayer[31] = sinTable[_dir << 5] * 3;
                                        activePlayer[32] = sinTable[(_dir << 5) + 64 & 0xff] * 3;
                                    }
                                }
                                activePlayer[39]++;
                                if (activePlayer[39] > 4) {
                                    _playerWithBall = activePlayer[11];
                                }
                                // The user's carrier takes any receiver with fewer than 4
                                // opponents around it.
                                _passThreshold = 0;
                                if ((inputMask & 0x10) != 0) {
                                    if (activePlayer[36] != -1) {
                                        // --- Pass
                                        Player_Pass(activePlayer, _teamID, 46);
                                        activePlayers[_teamID]
                                                = playerStates[_teamID][activePlayer[36]];
                                        _newState = 4;
                                    } else if (activePlayer[39] > 4) {
                                        Player_Kick(activePlayer, activePlayer[35] << 3);
                                        _newState = 20;
                                    }
                                    inputMask &= ~0x10;
                                } else if ((inputMask & 0x20) != 0) {
                                    Player_Shoot(activePlayer, _teamID, false);
                                    _newState = 4;
                                }
                            } else {
                                if (activePlayer[27] > 0) {
                                    activePlayer[27]--;
                                }
                                // The computer's pass threshold is 256 minus pressure. Pressure
                                // adds zoneWeight, 100 at the grid edge, and 100 minus the nearest
                                // opponent's squared distance. A receiver qualifies only if (4 -
                                // opponents around it) * 64 exceeds the threshold. With no
                                // pressure the threshold is 256 and nobody qualifies. With the
                                // nearest opponent 6 units away (36) it is 192, and only an
                                // unmarked receiver qualifies.
                                int prob = zoneWeight;
                                if (_rcFlags != 0) {
                                    prob += 100;
                                }
                                int _oppDist = activePlayer[22];
                                if (_oppDist < 100) {
                                    prob += 100 - _oppDist;
                                    if (prob > 256) {
                                        prob = 256;
                                    }
                                }
                                _passThreshold = 256 - prob;
                                int _slot;
                                if (_teamID == 0) {
                                    _slot = (activePlayer[11] << 2) + 0;
                                } else {
                                    _slot = (activePlayer[11] << 2) + 3;
                                }
                                int _distToGoal;
                                if (activePlayer[18] == 0) {
                                    _distToGoal = activePlayer[1] >> 16;
                                } else {
                                    _distToGoal = 144 - (activePlayer[1] >> 16);
                                }
                                int _dx;
                                // Far from goal the computer dribbles towards its formation
                                // column, and near goal towards x 44. Within 12 units it runs
                                // straight (direction 4 or 0); otherwise it takes the diagonal
                                // next to it.
                                if (_distToGoal > 25) {
                                    _dx = activePlayer[0] - _col[_slot] >> 16;
                                } else {
                                    _dx = (activePlayer[0] >> 16) - 44;
                                }
                                int _nDir;
                                if (activePlayer[18] == 0) {
                                    if (_dx > -13 && _dx < 13) {
                                        _nDir = 4;
                                    } else if (_dx < 0) {
                                        _nDir = 3;
                                    } else {
                                        _nDir = 5;
                                    }
                                } else {
                                    if (_dx > -13 && _dx < 13) {
                                        _nDir = 0;
                                    } else if (_dx < 0) {
                                        _nDir = 1;
                                    } else {
                                        _nDir = 7;
                                    }
                                }
                                int _goalDx = (activePlayer[0] >> 16) - 44;
                                if (_goalDx < 0) {
                                    _goalDx = -_goalDx;
                                }
                                activePlayer[39]++;
                                if (activePlayer[39] > 4) {
                                    _playerWithBall = activePlayer[11];
                                    // Shoots within 20 units of x 44 and 30 of the goal line. If
                                    // Player_Shoot refuses because the player faces away, play
                                    // goes on.
                                    if (_goalDx < 20 && _distToGoal < 30) {
                                        if (Player_Shoot(activePlayer, _teamID, true)) {
                                            _newState = 4;
                                        }
                                    } else if (activePlayer[36] != -1) {
                                        // Prefer passes instead of dribbling
                                        Player_Pass(activePlayer, _teamID, 46);
                                        activePlayers[_teamID]
                                                = playerStates[_teamID][activePlayer[36]];
                                        _newState = 4;
                                    } else if
                                    (
                                            _oppDist < 144
                                                    && activePlayer[27] == 0
                                    ) {
                                        // Under pressure: dodge into a free direction
                                        int _curDir = activePlayer[26];
                                        int _fwdDir;
                                        if (activePlayer[18] == 0) {
                                            _fwdDir = 4;
                                        } else {
                                            _fwdDir = 0;
                                        }
                                        // Turns only when the current direction is crowded or
                                        // blocked at the grid edge. It tries the preferred
                                        // direction, then forward, then one and two steps either
                                        // way, and otherwise reverses. The new direction is held
                                        // for 8 frames (pl[27]).
                                        if
                                        (
                                                zoneOccupied[_curDir] != 0
                                                        ||
                                                        (_rcFlags & 1 << _curDir) != 0
                                        ) {
                                            int _cwDir = _curDir + 1 & 7;
                                            int _ccwDir = _curDir - 1 & 7;
                                            int _cw2Dir = _curDir + 2 & 7;
                                            int _ccw2Dir = _curDir - 2 & 7;
                                            int _newDir;
                                            if
                                            (
                                                    zoneOccupied[_nDir] == 0
                                                            && (_rcFlags & 1 << _nDir) == 0
                                            ) {
                                                _newDir = _nDir;
                                            } else if
                                            (
                                                    zoneOccupied[_fwdDir] == 0
                                                            && (_rcFlags & 1 << _fwdDir) == 0
                                            ) {
                                                _newDir = _fwdDir;
                                            } else if
                                            (
                                                    zoneOccupied[_cwDir] == 0
                                                            && (_rcFlags & 1 << _cwDir) == 0
                                            ) {
                                                _newDir = _cwDir;
                                            } else if
                                            (
                                                    zoneOccupied[_ccwDir] == 0
                                                            && (_rcFlags & 1 << _ccwDir) == 0
                                            ) {
                                                _newDir = _ccwDir;
                                            } else if
                                            (
                                                    zoneOccupied[_cw2Dir] == 0
                                                            && (_rcFlags & 1 << _cw2Dir) == 0
                                            ) {
                                                _newDir = _cw2Dir;
                                            } else if
                                            (
                                                    zoneOccupied[_ccw2Dir] == 0
                                                            && (_rcFlags & 1 << _ccw2Dir) == 0
                                            ) {
                                                _newDir = _ccw2Dir;
                                            } else {
                                                _newDir = _curDir + 4 & 7;
                                            }
                                            activePlayer[27] = 8;
                                            activePlayer[26] = _newDir;
                                            activePlayer[35] = _newDir << 2;
                                            activePlayer[2] = sinTable[_newDir << 5] * activePlayer[45] >> 7;
                                            activePlayer[3] = sinTable[(_newDir << 5) + 64 & 0xff] * activePlayer[45] >> 7;
                                            activePlayer[31] = sinTable[_newDir << 5] * 3;
                                            activePlayer[32] = sinTable[(_newDir << 5) + 64 & 0xff] * 3;
                                        }
                                    } else if
                                    (
                                            activePlayer[26] != _nDir
                                                    && zoneOccupied[_nDir] == 0
                                                    && (_rcFlags & 1 << _nDir) == 0
                                                    && activePlayer[27] == 0
                                    ) {
                                        activePlayer[27] = 8;
                                        activePlayer[26] = _nDir;
                                        activePlayer[35] = _nDir << 2;
                                        activePlayer[2] = sinTable[_nDir << 5] * activePlayer[45] >> 7;
                                        activePlayer[3] = sinTable[(_nDir << 5) + 64 & 0xff] * activePlayer[45] >> 7;
                                        activePlayer[31] = sinTable[_nDir << 5] * 3;
                                        activePlayer[32] = sinTable[(_nDir << 5) + 64 & 0xff] * 3;
                                    }
                                }
                            }
                            _carrierDir = activePlayer[35] << 3;
                            // The carried ball follows the carrier at its offset.
                            ballState[0] = activePlayer[0] + activePlayer[31];
                            ballState[1] = activePlayer[1] + activePlayer[32];
                            ballState[2] = 0;
                            break;
                        case 12: {
                            int[] _carrier = activePlayers[_teamID ^ 1];
                            int _dx = activePlayer[0] - _carrier[0] >> 16;
                            int _dy = activePlayer[1] - _carrier[1] >> 16;
                            int _dist = _dx * _dx + _dy * _dy;
                            if (_teamID == 0) {
                                _selectedPlayer = activePlayer[11];
                                if ((inputMask & 0xf) != 0) {
                                    byte _dir = directionTable[inputMask & 0xf];
                                    activePlayer[4] = 10000;
                                    if (
                                            (movingFlags & activePlayer[5]) == 0
                                                    ||
                                                    _dir != activePlayer[26]
                                    ) {
                                        activePlayer[17] = 1;
                                        movingFlags |= activePlayer[5];
                                        activePlayer[26] = _dir;
                                        activePlayer[35] = _dir << 2;
                                        activePlayer[2] = sinTable[_dir << 5] * activePlayer[45] >> 7;
                                        activePlayer[3] = sinTable[(_dir << 5) + 64 & 0xff] * activePlayer[45] >> 7;
                                    }
                                }
                                // The user's tackler is kept within -30..118 across and -30..174
                                // down.
                                if (activePlayer[0] < -1966080) {
                                    activePlayer[0] = -1966080;
                                }
                                if (activePlayer[0] > 7733248) {
                                    activePlayer[0] = 7733248;
                                }
                                if (activePlayer[1] < -1966080) {
                                    activePlayer[1] = -1966080;
                                }
                                if (activePlayer[1] > 11403264) {
                                    activePlayer[1] = 11403264;
                                }
                                if ((inputMask & 0x20) != 0) {
                                    _newState = 33;
                                    inputMask &= ~0x20;
                                    break;
                                }
                                if (_dist < 9 && _carrier[13] == 1) {
                                    // While within 3 units, the tackler steals with chance pl[47]
                                    // / 256 each frame.
                                    if ((rand_numbers[rand_index] & 0xff) < activePlayer[47]) {
                                        _carrier[13] = 0;
                                        setPlayerAction(_carrier, theTeams[_teamID ^ 1], 0, 0, 23);
                                        takeBall(activePlayer, _teamID);
                                    }
                                    rand_index++;
                                    rand_index &= 0x3f;
                                }
                                break;
                            }
                            if (activePlayer[34] > 0) {
                                _dy = -_dy;
                            }
                            if (_carrier[13] == 0) {
                                _newState = 20;
                                break;
                            }
                            if (_dy < 0) {
                                _newState = 21;
                                break;
                            }
                            if (_dist > 144 && activePlayer[23] != _carrier[35]) {
                                int _targetX;
                                int _targetY;
                                if ((movingFlags & _carrier[5]) != 0) {
                                    // Aim ahead of a moving carrier
                                    _targetX = _carrier[0] + (_carrier[2] << 4);
                                    _targetY = _carrier[1] + (_carrier[3] << 4);
                                } else {
                                    _targetX = _carrier[0];
                                    _targetY = _carrier[1];
                                }
                                activePlayer[23] = _carrier[35];
                                setPlayerTarget(activePlayer, _targetX, _targetY);
                                break;
                            }
                            if (_dist < 9) {
                                int _goalDiff = theTeams[_teamID ^ 1][8] - theTeams[_teamID][8];
                                if (_goalDiff < 0) {
                                    _goalDiff = 0;
                                }
                                // The computer slides with chance (own deficit * 32 + 48) / 256,
                                // and otherwise takes the ball; trailing by 2 gives 112 / 256.
                                if ((rand_numbers[rand_index] & 0xff) < (_goalDiff << 5) + 48) {
                                    _newState = 33;
                                } else {
                                    _carrier[13] = 0;
                                    setPlayerAction(_carrier, theTeams[_teamID ^ 1], 0, 0, 23);
                                    takeBall(activePlayer, _teamID);
                                }
                                rand_index++;
                                rand_index &= 0x3f;
                            }
                            break;
                        }
                        case 13: {
                            int[] _carrier = activePlayers[_teamID ^ 1];
                            int _dx = activePlayer[0] - _carrier[0] >> 16;
                            int _dy = activePlayer[1] - _carrier[1] >> 16;
                            int _dist = _dx * _dx + _dy * _dy;
                            if (activePlayer[34] > 0) {
                                _dy = -_dy;
                            }
                            if (_dy >= 0 && _carrier[13] != 0) {
                                if (_dist < 9) {
                                    _carrier[13] = 0;
                                    setPlayerAction(_carrier, theTeams[_teamID ^ 1], 0, 0, 23);
                                    takeBall(activePlayer, _teamID);
                                    break;
                                }
                                if (_dist > 144 && activePlayer[23] != _carrier[35]) {
                                    _newState = 12;
                                }
                                break;
                            }
                            _newState = 4;
                            break;
                        }
                        case 15:
                            if (!refereeShown) {
                                int _receiver = -1;
                                if (_teamID == 0) {
                                    _selectedPlayer = activePlayer[11];
                                    selectPassReceiver(0, _selectedPlayer, inputMask);
                                    if ((inputMask & 0x10) != 0 || matchMinute - activePlayer[27] > 3) {
                                        _receiver = pendingReceiver;
                                    }
                                    inputMask = 0;
                                } else {
                                    selectPassReceiver(1, activePlayer[11], 0);
                                    _receiver = pendingReceiver;
                                }
                                if (_receiver >= 0) {
                                    activePlayer[36] = _receiver;
                                    Player_Pass(activePlayer, _teamID, 46);
                                    activePlayers[_teamID] =
                                            playerStates[_teamID][activePlayer[36]];
                                    _newState = 4;
                                    matchState = 7;
                                    pendingReceiver = -1;
                                }
                            }
                            break;
                        case 17:
                            if (!refereeShown) {
                                int _receiver = -1;
                                if (_teamID == 0) {
                                    _selectedPlayer = activePlayer[11];
                                    selectPassReceiver(0, _selectedPlayer, inputMask);
                                    if ((inputMask & 0x10) != 0 || matchMinute - activePlayer[27] > 3) {
                                        _receiver = pendingReceiver;
                                    }
                                    inputMask = 0;
                                } else {
                                    selectPassReceiver(1, activePlayer[11], 0);
                                    // The computer takes this restart only once 20 of the 22
                                    // players have settled.
                                    if (theTeams[0][5] + theTeams[1][5] >= 20) {
                                        _receiver = pendingReceiver;
                                    }
                                }
                                if (_receiver >= 0) {
                                    passTarget = _receiver;
                                    pendingReceiver = -1;
                                    _newState = 18;
                                }
                            }
                            break;
                        case 19:
                            activePlayer[36] = passTarget;
                            Player_Pass(activePlayer, _teamID, 48);
                            activePlayers[_teamID] =
                                    playerStates[_teamID][activePlayer[36]];
                            _newState = 4;
                            ballInPlay = 1;
                            matchState = 7;
                            break;
                        case 20: {
                            int _dx = activePlayer[0] - ballState[0] >> 16;
                            int _dy = activePlayer[1] - ballState[1] >> 16;
                            int _dist = _dx * _dx + _dy * _dy;
                            if (!_ballLive) {
                                if (activePlayer[34] > 0) {
                                    _dy = -_dy;
                                }
                                if (_teamID == activeTeam) {
                                    _newState = 4;
                                    break;
                                }
                                if (_dy > 0) {
                                    _newState = 12;
                                    break;
                                }
                                _newState = 21;
                                break;
                            }
                            // Chase the loose ball, aiming ahead of it
                            if (activePlayer[27]-- <= 0 || _dist > activePlayer[23]) {
                                setPlayerTarget(
                                        activePlayer,
                                        ballState[0] + (ballState[3] << 2),
                                        ballState[1] + (ballState[4] << 2)
                                );
                                activePlayer[27] = 8;
                            }
                            activePlayer[23] = _dist;
                            break;
                        }
                        case 21: {
                            int[] _breaker = activePlayers[_teamID ^ 1];
                            int _dx = activePlayer[0] - _breaker[0] >> 16;
                            int _dy = activePlayer[1] - _breaker[1] >> 16;
                            int _dist = _dx * _dx + _dy * _dy;
                            if (_ballLive) {
                                _newState = 20;
                                break;
                            }
                            if (activePlayer[34] > 0) {
                                _dy = -_dy;
                            }
                            if (_teamID == activeTeam) {
                                _newState = 4;
                            } else if (_dy > 0) {
                                _newState = 12;
                            } else {
                                if (activePlayer[27]-- <= 0 || _dist > activePlayer[23]) {
                                    setPlayerTarget(
                                            activePlayer,
                                            ballState[0] + (ballState[3] << 2),
                                            ballState[1] + (ballState[4] << 2)
                                    );
                                    activePlayer[27] = 8;
                                }
                                if (_dist < 9) {
                                    int _goalDiff = theTeams[_teamID ^ 1][8] - theTeams[_teamID][8];
                                    if (_goalDiff < 0) {
                                        _goalDiff = 0;
                                    }
                                    // Against a moving carrier the slide chance is (deficit * 32 +
                                    // 32) / 256; a standing carrier loses the ball outright.
                                    int _foulChance = (_goalDiff << 5) + 32;
                                    if ((movingFlags & _breaker[5]) == 0) {
                                        // Carrier is standing: take the ball
                                        _breaker[13] = 0;
                                        setPlayerAction(_breaker, theTeams[_teamID ^ 1], 0, 0, 23);
                                        takeBall(activePlayer, _teamID);
                                    } else if ((rand_numbers[rand_index] & 0xff) < _foulChance) {
                                        _newState = 33;
                                    }
                                }
                            }
                            activePlayer[23] = _dist;
                            break;
                        }
                        case 26:
                            if (!refereeShown) {
                                int _receiver = -1;
                                if (_teamID == 0) {
                                    _selectedPlayer = activePlayer[11];
                                    selectPassReceiver(0, _selectedPlayer, inputMask);
                                    if ((inputMask & 0x10) != 0 || matchMinute - activePlayer[27] > 3) {
                                        _receiver = pendingReceiver;
                                    }
                                    inputMask = 0;
                                } else {
                                    selectPassReceiver(1, activePlayer[11], 0);
                                    // Waits for 10 of its own 11 players.
                                    if (theTeams[_teamID][5] >= 10) {
                                        _receiver = pendingReceiver;
                                    }
                                }
                                if (_receiver >= 0) {
                                    activePlayer[36] = _receiver;
                                    Player_Pass(activePlayer, _teamID, 48);
                                    activePlayers[_teamID] =
                                            playerStates[_teamID][activePlayer[36]];
                                    _newState = 4;
                                    matchState = 7;
                                    pendingReceiver = -1;
                                }
                            }
                            break;
                        case 27:
                            ballState[0] = activePlayer[0];
                            ballState[1] = activePlayer[1];
                            ballState[2] = 0;
                            break;
                        case 28:
                            if (!refereeShown) {
                                int _receiver = -1;
                                if (_teamID == 0) {
                                    _selectedPlayer = activePlayer[11];
                                    selectPassReceiver(0, _selectedPlayer, inputMask);
                                    if ((inputMask & 0x10) != 0 || matchMinute - activePlayer[27] > 3) {
                                        _receiver = pendingReceiver;
                                    }
                                    inputMask = 0;
                                } else {
                                    selectPassReceiver(1, activePlayer[11], 0);
                                    if (theTeams[0][5] + theTeams[1][5] >= 20) {
                                        _receiver = pendingReceiver;
                                    }
                                }
                                if (_receiver >= 0) {
                                    passTarget = _receiver;
                                    pendingReceiver = -1;
                                    _newState = 19;
                                }
                            }
                            break;
                        case 30:
                            if (!refereeShown) {
                                int _receiver = -1;
                                if (_teamID == 0) {
                                    _selectedPlayer = activePlayer[11];
                                    selectPassReceiver(0, _selectedPlayer, inputMask);
                                    if ((inputMask & 0x10) != 0 || matchMinute - activePlayer[27] > 3) {
                                        _receiver = pendingReceiver;
                                    }
                                    inputMask = 0;
                                } else {
                                    selectPassReceiver(1, activePlayer[11], 0);
                                    if (theTeams[0][5] + theTeams[1][5] >= 20) {
                                        _receiver = pendingReceiver;
                                    }
                                }
                                if (_receiver >= 0) {
                                    activePlayer[36] = _receiver;
                                    Player_Pass(activePlayer, _teamID, 46);
                                    activePlayers[_teamID] =
                                            playerStates[_teamID][activePlayer[36]];
                                    _newState = 4;
                                    matchState = 7;
                                    pendingReceiver = -1;
                                }
                            }
                            break;
                        case 32:
                            if (!refereeShown) {
                                int _shoot = 0;
                                if (_teamID == 0) {
                                    _selectedPlayer = activePlayer[11];
                                    if ((inputMask & 0x10) != 0) {
                                        _shoot = 1;
                                    }
                                } else if (theTeams[0][5] + theTeams[1][5] >= 22) {
                                    _shoot = 1;
                                }
                                if (_shoot == 1) {
                                    Player_Shoot(activePlayer, _teamID, false);
                                    _newState = 4;
                                    matchState = 7;
                                }
                            }
                            break;
                        case 33: {
                            int _dx = activePlayer[0] - ballState[0] >> 16;
                            int _dy = activePlayer[1] - ballState[1] >> 16;
                            if (_dx * _dx + _dy * _dy < 36 && activePlayers[_teamID ^ 1][13] == 1) {
                                // A slide within 6 units wins the ball 220 times in 256; otherwise
                                // it is a foul for the team in possession.
                                if ((rand_numbers[rand_index] & 0xff) < 220) {
                                    activePlayers[_teamID ^ 1][13] = 0;
                                    setPlayerAction(activePlayers[_teamID ^ 1], theTeams[_teamID ^ 1], 0, 0, 34);
                                    takeBall(activePlayer, _teamID);
                                } else {
                                    commitFoul(activeTeam, activePlayers[_teamID ^ 1]);
                                }
                                rand_index++;
                                rand_index &= 0x3f;
                            }
                            break;
                        }
                        default:
                            break;
                    }
                    if (_newState != -1) {
                        setPlayerAction(
                                activePlayer,
                                theTeams[_teamID],
                                0,
                                0,
                                _newState
                        );
                    }
                }
                int _ownNearestDist = ownNearestDist;
                int _oppNearestDist = oppNearestDist;
                int _goalSideDist = goalSideDist;
                int _upfieldDist = upfieldDist;
                int _ballPosX = ballState[0];
                int _ballPosY = ballState[1];
                // Players are scanned in four phases, taken from phaseTable's start and end
                // halves: 2..0, 5..3, 8..6 and 10..9. Each player is therefore updated every
                // fourth frame, and at phase 0 the results of the full pass are used and reset.
                int _itPlayerID = phaseTable[updatePhase];
                byte _end = phaseTable[updatePhase + 4];
                for (; _itPlayerID >= _end; _itPlayerID--) {
                    int _team = activeTeam;
                    int[] _tgtPlayer = playerStates[_team][_itPlayerID];
                    int _x = _tgtPlayer[0];
                    int _y = _tgtPlayer[1];
                    int _oldCell;
                    if ((_oldCell = playerCell[_team][_itPlayerID]) >= 0) {
                        cellCount[_team][_oldCell]--;
                    }
                    int _newCell;
                    if (_x >= 0 && _y >= 0) {
                        // Occupancy cells are 8 × 8 units, 16 per row and 384 in all; a player off
                        // the top or left edge has none.
                        _newCell = (_y >> 19 << 4) + (_x >> 19);
                        if (_newCell >= 384) {
                            _newCell = 383;
                        }
                        cellCount[_team][_newCell]++;
                    } else {
                        _newCell = -1;
                    }
                    playerCell[_team][_itPlayerID] = _newCell;
                    int _dx = _x - _ballPosX >> 16;
                    int _dy = _y - _ballPosY >> 16;
                    int _dist = _dx * _dx + _dy * _dy;
                    if (_playerWithBall >= 0) {
                        // Look for a team mate free to receive a pass
                        if (_playerWithBall != _itPlayerID && _dist < 900) {
                            int _angle = atanRout(_dx, _dy);
                            int _angleDiff = _angle - _carrierDir;
                            if (_angleDiff < 0) {
                                _angleDiff = -_angleDiff;
                            }
                            if (_angleDiff > 128) {
                                _angleDiff = 256 - _angleDiff;
                            }
                            if (_angleDiff < 48) {
                                // A receiver must be within 30 units (900), less than 48 steps off
                                // the carrier's direction, with few opponents in the 2 × 2 cells
                                // around it and none in its sector or the two beside it.
                                int _passSector = _angle + 4 >> 3 & 0x1f;
                                int _cellX = (_tgtPlayer[0] >> 16) - 4 >> 3;
                                int _cellY = (_tgtPlayer[1] >> 16) - 4 >> 3;
                                if (_cellX >= 0 && _cellY >= 0) {
                                    int _cell = (_cellY << 4) + _cellX;
                                    int _oppTeam = _team ^ 1;
                                    // Few opponents around the receiver and none on the passing line
                                    if (4 - (cellCount[_oppTeam][_cell] + cellCount[_oppTeam][_cell + 1]
                                            + cellCount[_oppTeam][_cell + 16]
                                            + cellCount[_oppTeam][_cell + 17]) << 6 > _passThreshold
                                            && angleOccupied[_passSector] == 0
                                            && angleOccupied[_passSector + 1 & 0x1f] == 0
                                            && angleOccupied[_passSector - 1 & 0x1f] == 0) {
                                        activePlayers[_team][36] = _itPlayerID;
                                    }
                                }
                            }
                        }
                    } else if (_itPlayerID != 0 && _tgtPlayer[28] == 0 && _dist < _ownNearestDist) {
                        _ownNearestDist = _dist;
                        nearestIdx = _itPlayerID;
                    }
                    int _otherTeam = _team ^ 1;
                    int[] _otherPlayer = playerStates[_otherTeam][_itPlayerID];
                    int _ox = _otherPlayer[0];
                    int _oy = _otherPlayer[1];
                    int _oldOtherCell;
                    if ((_oldOtherCell = playerCell[_otherTeam][_itPlayerID]) >= 0) {
                        cellCount[_otherTeam][_oldOtherCell]--;
                    }
                    int _newOtherCell;
                    if (_ox >= 0 && _oy >= 0) {
                        _newOtherCell = (_oy >> 19 << 4) + (_ox >> 19);
                        if (_newOtherCell >= 384) {
                            _newOtherCell = 383;
                        }
                        cellCount[_otherTeam][_newOtherCell]++;
                    } else {
                        _newOtherCell = -1;
                    }
                    playerCell[_otherTeam][_itPlayerID] = _newOtherCell;
                    int _odx = _ox - _ballPosX >> 16;
                    int _ody = _oy - _ballPosY >> 16;
                    int _odist = _odx * _odx + _ody * _ody;
                    if (_odist < _oppNearestDist) {
                        _oppNearestDist = _odist;
                    }
                    if (_itPlayerID != 0 && _otherPlayer[28] == 0) {
                        // The sign of pl[34] decides which side of the ball counts as goal-side.
                        if (_ody * _otherPlayer[34] < 0) {
                            if (_odist < _goalSideDist) {
                                _goalSideDist = _odist;
                                goalSideIdx = _itPlayerID;
                            }
                        } else if (_odist < _upfieldDist) {
                            _upfieldDist = _odist;
                            upfieldIdx = _itPlayerID;
                        }
                    }
                    int _zone;
                    if ((_zone = zoneSlot[_itPlayerID]) >= 0) {
                        // Reset the player's previous zone
                        zoneSlot[_itPlayerID] = -1;
                        zoneWeight -= zoneWeights[_zone];
                        zoneOccupied[_zone]--;
                    }
                    int _sector;
                    if ((_sector = angleSlot[_itPlayerID]) >= 0) {
                        // Reset the player's previous angle sector
                        angleSlot[_itPlayerID] = -1;
                        angleOccupied[_sector]--;
                    }
                    if (_odist < 900) {
                        // 32 sectors of 11.25 deg around the ball
                        int _oppSector = atanRout(_odx, _ody) + 4 >> 3 & 0x1f;
                        angleOccupied[_oppSector]++;
                        angleSlot[_itPlayerID] = _oppSector;
                        if (_odist < 144) {
                            // The zone comes from the x offset: (dx + 2) >> 2 wrapped to 0..7, so
                            // dx 5 gives 1.
                            int _oppZone = _odx + 2 >> 2 & 7;
                            zoneWeight += zoneWeights[_oppZone];
                            zoneOccupied[_oppZone]++;
                            zoneSlot[_itPlayerID] = _oppZone;
                        }
                    }
                }
                updatePhase = updatePhase + 1 & 3;
                if (updatePhase == 0) {
                    // Once per full pass in open play: a loose ball sends the possessing team's
                    // nearest player after it, and the other team sends its nearer goal-side or
                    // upfield player. Against a carrier within 40 units of the goal it attacks,
                    // the goal-side player tackles. Otherwise the upfield player chases only if it
                    // is four times closer. Orders go to the computer's side only when the user
                    // has the ball or has asked to switch.
                    if (matchState == 7) {
                        int _side;
                        int _target;
                        if (_ballLive) {
                            _side = 20;
                            if (_goalSideDist < _upfieldDist) {
                                _target = goalSideIdx;
                            } else {
                                _target = upfieldIdx;
                            }
                            if (ballState[9] == 0) {
                                setPlayerOrder(activeTeam, nearestIdx, _side);
                            }
                        } else {
                            if (activePlayers[activeTeam][18] == 0) {
                                _side = activePlayers[activeTeam][1] >> 16;
                            } else {
                                _side = 144 - (activePlayers[activeTeam][1] >> 16);
                            }
                            _target = -1;
                            if (_side < 40) {
                                _target = goalSideIdx;
                                _side = 12;
                            }
                            if (_target == -1) {
                                if (_upfieldDist < _goalSideDist >> 2) {
                                    _side = 21;
                                    _target = upfieldIdx;
                                } else {
                                    _side = 12;
                                    _target = goalSideIdx;
                                }
                            }
                        }
                        if (activeTeam == 0 || switchRequested != 0) {
                            setPlayerOrder(activeTeam ^ 1, _target, _side);
                        }
                        switchRequested = 0;
                    }
                    goalSideIdx = -1;
                    upfieldIdx = -1;
                    nearestIdx = -1;
                    activePlayers[activeTeam][22] = _oppNearestDist;
                    _goalSideDist = 40000;
                    _upfieldDist = 40000;
                    _oppNearestDist = 40000;
                    _ownNearestDist = 40000;
                }
                oppNearestDist = _oppNearestDist;
                ownNearestDist = _ownNearestDist;
                goalSideDist = _goalSideDist;
                upfieldDist = _upfieldDist;
                matchMinute =
                        ((int) System.currentTimeMillis() - matchStartTime)
                                / matchTimerMinute;
                // A normal half lasts 45 game minutes; extra-time halves last 15.
                int _mTime = extraTimeStage == 0 ? 45 : 15;
                if (matchMinute >= _mTime) {
                    matchMinute = _mTime;
                    if (menuSystem.gdSound == 1) {
                        playSound(3);
                    }
                    stateTimer = tempo << 2;
                    Team_SetState(theTeams[0], 5);
                    Team_SetState(theTeams[1], 5);
                    matchState = 6;
                }
                int _ballX = ballState[0];
                int _ballY = ballState[1];
                // The camera leads 6 units past the ball towards the possessing team's attacking
                // end, or 16 at a penalty. While the user aims a restart, it follows the chosen
                // receiver.
                if (matchState < 9 && matchState != 8) {
                    aimOffsetX = 0;
                    if (theTeams[activeTeam][6] == 1) {
                        aimOffsetY = 393216;
                    } else {
                        aimOffsetY = -393216;
                    }
                } else if (matchState == 13) {
                    aimOffsetX = 0;
                    if (theTeams[activeTeam][6] == 1) {
                        aimOffsetY = 1048576;
                    } else {
                        aimOffsetY = -1048576;
                    }
                } else if (activeTeam == 0 && pendingReceiver != -1 && aimTimer >= tempo) {
                    _ballX = playerStates[0][pendingReceiver][0];
                    _ballY = playerStates[0][pendingReceiver][1];
                }
                _camTargetX = _ballX + aimOffsetX;
                _camTargetY = _ballY + aimOffsetY;
            } else {
                // Match switching states like kick-off and end of period
                int[] aim_targ = playerStates[activeTeam][10];
                if (matchState == 1) {
                    // Any key skips the walk-out and puts both teams on their kick-off spots.
                    if (inputMask != 0) {
                        teamNameTimer = 0;
                        Team_SetKickOffPos(theTeams[0]);
                        Team_SetKickOffPos(theTeams[1]);
                    }
                    // Once all 22 players have settled, a short countdown leads to the kick-off.
                    if (theTeams[0][5] == 11 && theTeams[1][5] == 11) {
                        stateTimer = 10;
                        matchState = 2;
                    }
                } else if (matchState == 2) {
                    stateTimer--;
                    if (stateTimer < 0) {
                        ballInPlay = 1;
                        Team_SetState(theTeams[0], 2);
                        Team_SetState(theTeams[1], 2);
                        matchState = 7;
                        matchStartTime =
                                (int) System.currentTimeMillis() -
                                        matchMinute * matchTimerMinute;
                        if (menuSystem.gdSound == 1) {
                            playSound(2);
                        }
                    }
                } else if (matchState == 4) {
                    aim_targ = playerStates[activeTeam ^ 1][scorerIndex];
                    stateTimer--;
                    if (stateTimer < 0) {
                        matchState = 5;
                    }
                } else if (matchState == 5) {
                    stateTimer--;
                    if (stateTimer < 0) {
                        ballState[0] = 3145728;
                        ballState[1] = 5242880;
                        ballState[2] = 0;
                        ballState[11] = 0;
                        // From extra-time stage 2 on, the first goal ends the match.
                        if (extraTimeStage > 1 && theTeams[0][8] != theTeams[1][8]) {
                            if (menuSystem.gdSound == 1) {
                                playSound(3);
                            }
                            stateTimer = tempo << 2;
                            Team_SetState(theTeams[0], 5);
                            Team_SetState(theTeams[1], 5);
                            matchState = 6;
                        } else {
                            Team_SetState(theTeams[0], 1);
                            Team_SetState(theTeams[1], 1);
                            matchState = 1;
                        }
                    }
                } else if (matchState == 6) {
                    stateTimer--;
                    if (stateTimer < 0) {
                        // The match ends after the second half of a friendly (type 0), after the
                        // second half of a cup match with a winner, or at stage 2 or later with a
                        // winner. Otherwise the next period follows, so a drawn cup match goes
                        // into extra time.
                        if
                        (
                                half == 1
                                        && (matchType == 0
                                        || matchType == 1 && theTeams[0][8] != theTeams[1][8])
                                        ||
                                        extraTimeStage > 1 && theTeams[0][8] != theTeams[1][8]
                        ) {
                            setMasterState(5, false);
                        } else {
                            setMasterState(4, false);
                        }
                        return;
                    }
                }
                _camTargetX = aim_targ[0];
                _camTargetY = aim_targ[1];
            }

            // Camera follows its target lazily
            int _camX = cameraX += _camTargetX - cameraX >> 2;
            // Moves a quarter of the remaining distance each frame.
            int _camY = cameraY += _camTargetY - cameraY >> 2;

            // Now in pixels...
            int _scrollX = (_camX >> 14) - 88;
            int _scrollY = (_camY >> 14) - 104;
            if (_scrollX < 0) {
                _scrollX = 0;
            }
            if (_scrollY < 0) {
                _scrollY = 0;
            }
            if (_scrollX > 208) {
                _scrollX = 208;
            }
            if (_scrollY > 432) {
                _scrollY = 432;
            }
            tiledBackgroundSetPos(_scrollX, _scrollY);
            tiledBackgroundDraw(_gfx);
            DirectGraphics _dg = DirectUtils.getDirectGraphics(_gfx);
            int _originX = _scrollX << 14;
            int _originY = _scrollY << 14;
            // 16 px ball sprite
            int _ballScreenX = (ballState[0] - _originX >> 14) - 8;
            int _ballScreenY = (ballState[1] - _originY >> 14) - 8;
            // Sprites are placed from an origin 16 px (4 << 16 units) early, so _sx is the screen
            // x plus 16, and a 32 px sprite drawn at _sx - 32 is centred. The unsigned shift turns
            // positions left of or above that origin into huge values, which the < 208 and < 240
            // tests (screen plus 32) reject.
            int _spriteOriginX = _originX - 262144;
            int _spriteOriginY = _originY - 262144;
            if (_selectedPlayer != -1) {
                int[] _marked = playerStates[0][_selectedPlayer];
                int _markX;
                int _markY;
                if ((movingFlags & _marked[5]) != 0) {
                    _markX = _marked[0] + _marked[2] - _spriteOriginX >>> 14;
                    _markY = _marked[1] + _marked[3] - _spriteOriginY >>> 14;
                } else {
                    _markX = _marked[0] - _spriteOriginX >>> 14;
                    _markY = _marked[1] - _spriteOriginY >>> 14;
                }
                if (_markX < 208 && _markY < 240) {
                    NokiaDrawSprite(_dg, markerSprites, true, 0, 32, _markX - 32,
                            _markY - 32, 32, 32);
                }
            }
            if (activeTeam == 0 && pendingReceiver != -1) {
                int[] _receiverState = playerStates[0][pendingReceiver];
                int _markX;
                int _markY;
                if ((movingFlags & _receiverState[5]) != 0) {
                    _markX = _receiverState[0] + _receiverState[2] - _spriteOriginX >>> 14;
                    _markY = _receiverState[1] + _receiverState[3] - _spriteOriginY >>> 14;
                } else {
                    _markX = _receiverState[0] - _spriteOriginX >>> 14;
                    _markY = _receiverState[1] - _spriteOriginY >>> 14;
                }
                if (_markX < 208 && _markY < 240) {
                    // second marker frame
                    NokiaDrawSprite(_dg, markerSprites, true, 1024, 32, _markX - 32,
                            _markY - 32, 32, 32);
                }
            }
            if (ballState[11] == 0) {
                NokiaDrawSprite(_dg, ballSprites, true, 0, 16, _ballScreenX,
                        _ballScreenY, 16, 16);
            }
            animFrame++;
            if (animFrame > 7) {
                animFrame = 0;
            }
            // Animation frames 0..3, each shown for two updates.
            int frame = animFrame >> 1;
            int _counter_team_0 = 0;
            int _counter_team_1 = 0;
            // One bit per player of both teams, interleaved
            int playerMask = movingFlags;
            // Counting down from player 10 uses bit 0 (team 0) and bit 1 (team 1) first, which
            // matches the bit layout from Player_Init.
            for (int _itPlayer = 10; _itPlayer >= 0; _itPlayer--) {
                // Team 0
                int[] tgtPlayer = playerStates[0][_itPlayer];
                if ((playerMask & 1) != 0) {
                    tgtPlayer[0] += tgtPlayer[2];
                    tgtPlayer[1] += tgtPlayer[3];
                    // pl[4] counts the moving frames left; at 0 the follow-up action pl[10]
                    // starts.
                    if (tgtPlayer[4]-- <= 0) {
                        setPlayerAction(tgtPlayer, theTeams[0], 0, 0, tgtPlayer[10]);
                    }
                } else if (tgtPlayer[28] > 0 && --tgtPlayer[28] <= 0) {
                    setPlayerAction(tgtPlayer, theTeams[0], 0, 0, tgtPlayer[10]);
                }
                int _sx = tgtPlayer[0] - _spriteOriginX >>> 14;
                int _sy = tgtPlayer[1] - _spriteOriginY >>> 14;
                if (_sx < 208 && _sy < 240) {
                    int animation_frame = tgtPlayer[17];
                    // Animated
                    if (animation_frame == 1) {
                        animation_frame = frame;
                    }
                    short[] _texture;
                    if (_itPlayer == 0) {
                        _texture = sprKeeper;
                    } else {
                        _texture = sprTeam0;
                    }
                    // A 32 × 32 frame is 1024 shorts; pl[35] picks the direction block of 4
                    // frames.
                    NokiaDrawSprite(
                            _dg,
                            _texture,
                            true,
                            1024 * (tgtPlayer[35] + animation_frame),
                            32,
                            _sx - 32,
                            _sy - 32,
                            32,
                            32
                    );
                    _counter_team_0++;
                    // Player touching the loose ball takes it
                    if (_ballLive) {
                        int _dx = _sx - _ballScreenX;
                        int _dy = _sy - _ballScreenY;
                        // _dx and _dy between 17 and 31 put the player's centre within 8 px (2
                        // units) of the ball, because _sx is screen x + 16 and _ballScreenX is
                        // screen x - 8.
                        if (_dx > 16 && _dx < 32 && _dy > 16 && _dy < 32 && matchState == 7
                                && tgtPlayer[5] != excludedPlayer && ballState[2] == 0) {
                            _ballLive = takeBall(tgtPlayer, 0);
                        }
                    }
                }
                // Team 1
                int _mask1 = playerMask >> 1;
                int[] tgtPlayer1 = playerStates[1][_itPlayer];
                if ((_mask1 & 1) != 0) {
                    tgtPlayer1[0] += tgtPlayer1[2];
                    tgtPlayer1[1] += tgtPlayer1[3];
                    if (tgtPlayer1[4]-- <= 0) {
                        setPlayerAction(tgtPlayer1, theTeams[1], 0, 0, tgtPlayer1[10]);
                    }
                } else if (tgtPlayer1[28] > 0 && --tgtPlayer1[28] <= 0) {
                    setPlayerAction(tgtPlayer1, theTeams[1], 0, 0, tgtPlayer1[10]);
                }
                int _sx1 = tgtPlayer1[0] - _spriteOriginX >>> 14;
                int _sy1 = tgtPlayer1[1] - _spriteOriginY >>> 14;
                if (_sx1 < 208 && _sy1 < 240) {
                    int animation_frame = tgtPlayer1[17];
                    // Animated
                    if (animation_frame == 1) {
                        animation_frame = frame;
                    }
                    short[] _texture;
                    if (_itPlayer == 0) {
                        _texture = sprKeeper;
                    } else {
                        _texture = sprTeam1;
                    }
                    NokiaDrawSprite(
                            _dg,
                            _texture,
                            true,
                            1024 * (tgtPlayer1[35] + animation_frame),
                            32,
                            _sx1 - 32,
                            _sy1 - 32,
                            32,
                            32
                    );
                    _counter_team_1++;
                    if (_ballLive) {
                        int _dx = _sx1 - _ballScreenX;
                        int _dy = _sy1 - _ballScreenY;
                        if (_dx > 16 && _dx < 32 && _dy > 16 && _dy < 32 && matchState == 7
                                && tgtPlayer1[5] != excludedPlayer && ballState[2] == 0) {
                            _ballLive = takeBall(tgtPlayer1, 1);
                        }
                    }
                }
                playerMask = _mask1 >> 1;
            }

            int timing;
            if (extraTimeStage == 0) {
                timing = matchMinute + half * 45;
            } else {
                timing = matchMinute + half * 15;
            }
            drawNDigitNumber(_gfx, 0, 0, timing, 2);

            drawScore(_gfx, 30, 0);
            if (teamNameTimer > 0) {
                teamNameTimer--;
                menuSystem.drawTeamNames(_gfx, half, extraTimeStage);
            }

            if (matchState == 6) {
                menuSystem.drawEndPeriod(_gfx, half, extraTimeStage);
            }

            refereeShown = false;
            if (matchState != 4 && matchState != 5 && matchState < 9) {
                refereeTimer = 0;
            } else {
                refereeTimer++;
                // The referee message shows from frame tempo / 2 + 1 to 2 * tempo - 1 of a
                // stoppage, frames 11..39 at tempo 20.
                if (refereeTimer > tempo >> 1 && refereeTimer < tempo << 1) {
                    refereeShown = true;
                    menuSystem.drawReferee(_gfx, matchState, lastTouchNameOffset);
                }
            }

            if (!refereeShown) {
                menuSystem.drawPlayerName(_gfx, activePlayers[0][40]);
            }

            frameCounter++;
        }

        private final static int GAME_INIT = 0;
        private final static int GAME_RUN_ON = 3;
        private final static int GAME_TITLE = 6;

        private final static int LOGO_ID1 = 1;
        private final static int LOGO_ID2 = 2;
        private int lastFpsTime;
        private int fps;

        private void paintSplash(Graphics g, int val) {

            switch (matchState) {
                case LOGO_ID1:
                g.setGrayScale(255);
                g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                g.drawImage(eaLogo, 88, 104, 2 | 1);
                break;
                case LOGO_ID2:
                g.setGrayScale(255);
                g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                g.drawImage(fifaLogo, 88, 104, 2 | 1);
                break;
                case 3:
                setMasterState(1, false);
                break;
                default:
            }

            int t = (int) (System.currentTimeMillis());
            if (t - stateTimer > 200) {
                fadeStep += 2;
                if (fadeStep > 30) {
                    fadeStep = 30;
                }
            }

            if (t - stateTimer > 2500) {
                fadeStep = 0;
                matchState++;
                stateTimer = (int) (System.currentTimeMillis());
            }
        }

        private void paintTitle(Graphics g, int val) {

            switch (matchState) {
                case 0:
                g.setGrayScale(255);
                g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                g.drawImage(titleImage, 88, 104, 2 | 1);
                break;
                case 1:
                Fifa.this.notifyDestroyed();
                break;
                default:
            }
            int t = (int) (System.currentTimeMillis());
            if (t - stateTimer > 2000) {
                matchState++;
                stateTimer = (int) (System.currentTimeMillis());
            }

        }

        public void run() {
            Thread thisThread = Thread.currentThread();
            // Each loop ends when the state changes or stop() clears gameThread.
            while (state == GAME_INIT && thisThread == gameThread) {
                try {
                    Thread.yield();
                } catch (Exception e) {
                }

                this.repaint();
                this.serviceRepaints();

            }

            eaLogo = null;
            fifaLogo = null;
            System.gc();
            System.gc();

            while (state != GAME_TITLE && thisThread == gameThread) {
                while (state != GAME_RUN_ON && thisThread == gameThread) {
                    try {
                        Thread.yield();
                    } catch (Exception e) {
                    }

                    this.repaint();
                    this.serviceRepaints();
                }

                while (state == GAME_RUN_ON && thisThread == gameThread) {
                    // fps = 50 frames * 1000 ms / elapsed ms.
                    if (frameCounter == 50) {// recompute the frame rate every 50 frames
                        int now = (int) (System.currentTimeMillis());
                        fps = (500 * 100) / (now - lastFpsTime);
                        lastFpsTime = now;
                        frameCounter = 0;
                    }
                    try {
                        // At difficulty 2 frames run without the 20 ms pause.
                        if (menuSystem.gdDifficulty != 2) Thread.sleep(20);
                        Thread.yield();
                    } catch (Exception e) {
                    }

                    this.repaint();
                    this.serviceRepaints();
                }

            }
            while (state == GAME_TITLE && thisThread == gameThread) {

                try {
                    Thread.yield();
                } catch (Exception e) {
                }

                this.repaint();
                this.serviceRepaints();
            }
        }

        public void hideNotify() {
            stop();
        }

        public void showNotify() {
            start();
        }


        public void paint(Graphics g) {
            if (state == GAME_INIT) {
                paintSplash(g, inputMask);
            } else if (state == GAME_TITLE) {
                paintTitle(g, inputMask);
            } else if (state != GAME_RUN_ON) {
                menuSystem.Menu_Update(g, inputMask);
                // Menus act once per press because the mask is cleared after each menu frame.
                inputMask = 0;
            } else {
                gameUpdate(g);
            }
        }

        public void keyReleased(int keyCode) {
            inputMask = 0;
        }

        public void keyPressed(int keyCode) {
            // Only one key counts at a time: a press replaces the mask, and any release clears it.
            // Key codes are looked up by their low byte.
            inputMask = keyMap[keyCode & 0xff];
        }
	}

}
