import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class Fifa extends MIDlet {

	private Game _$5541 = new Game();// the main game object
	Display display=Display.getDisplay(this);			// display object
	
	
	/* (non-Javadoc)
	 * @see javax.microedition.midlet.MIDlet#startApp()
	 */
	public void startApp() {
		Display.getDisplay(this).setCurrent(_$5541);
		_$5541.start();	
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

	


	class SmallMenuSystem {

		// fonts: small plain, medium bold, large bold
		private Font _$44822;
		private Font _$44823;
		private Font _$44824;

		private Random _$44825;

		// images
		private Image _$44826;
		private Image _$44827;
		private Image _$44828;
		private Image _$44829;
		private Image _$44830;

		private Image[] _$44831;// globe and small pitch images

		private byte[] _$44832;// menu resource array
		private byte[] _$44833;// text build buffer
		private byte[] _$44834;// digit buffer

		private char[] _$44835; // print character buffer

		// menu item offsets, wrapped line lengths, format column positions
		private int[] _$44836;
		private int[] _$44837;
		private int[] _$44838;

		private int _$44839; // number of wrapped lines
		private int _$44840; // current menu

		private int _$44841;
		private int _$44842;
		private int _$44843;
		private int _$44844; // menu content height, -1 when it fits
		private int _$44845; // scroll step
		private int _$44846; // visible menu height
		private int _$44847;
		private int _$44848;
		private int _$44849; // selected item

		private int _$44850;

		private int _$44851; // screen width
		private int _$44852; // screen height

		private int _$44853;
		private int _$44854; // number of selectable items
		private int _$44855;
		private int _$44856;

		private boolean _$44857;

		private int _$44858; // menu stack depth

		private boolean _$44859; // keeps the stored return menu when set

		public int menuReturnMenu;

		private int _$44861; // help item index, -1 if none

		private String _$44862 = "x8xxxxx8x";

		private String _$44863 = "xxxxxxxxxxxxxxxGKxx88x88x88x88x88x88x";

		private String _$44864 = "xxxxxxxxxxxx8";

		private String _$44865 = "xxxxxxxxxx88888i";

		private String _$44866 = "xxxxxxxxxxxxx88x";

		// layout offsets
		private int _$44867;
		private int _$44868;

		private byte[] _$44869;// league data
		private byte[] _$44870;// cup round table
		private byte[] _$44871;// team list

		private int[] _$44872;// team stat blocks
		private int[] _$44873;

		private int _$44874; // player team
		private int _$44875;
		private int _$44876;
		private int _$44877;
		private int _$44878;
		private int _$44879; // cup stage
		private int _$44880;

		public int gdSound;
		public int gdDifficulty;

		private byte[] _$44881;// match result buffer

		private int[] _$44882;

		public int[] gdMatchStats;

		private int _$44883; // home team id
		private int _$44884; // away team id
		private int _$44885; // found round index
		private int _$44886; // match counter

		private int _$44887;
		private int _$44888;
		private int _$44889; // number of processed matches

		private byte[] _$44890;

		private Game _$44891; // game reference

		private int[][] _$44892;

		private byte[] _$44893;

		private int _$44894 = 1024;
		private int _$44895;
		private int _$44896;

		public SmallMenuSystem(Game game) {
			_$44891 = game; // set game reference

			int i;

			try {

				// creating initial resources
				_$44832 = game.ReadByteArray("menu.bin", 6136); // read menu data from JAR

				_$44869 = game.ReadByteArray("league4.bin", 5424); // league data

				// now let's make the table
				_$44870 = new byte[56];

				/*
				 * 0-3 -> number of rounds, then one 4 byte entry per round,
				 * followed by the match pairs
				 */

				_$44870[0] = (byte) 4; // four rounds

				for (i = 1; i < 4; i++) {
					_$44870[i] = (byte) 0; // build the beginning part
				}

				int points = 0;

				for (i = 0; i < 4; i++) {
					_$44870[4 + i * 4 + 0] = (byte) (((i + 1) << 3));

					// high nibble: number of matches in the round
					if (i == 0) {

						_$44870[4 + i * 4 + 1] = (byte) (-128);

					} else if (i == 1) {

						_$44870[4 + i * 4 + 1] = (byte) (64);

					} else {

						_$44870[4 + i * 4 + 1] = (byte) (32);
					}

					// offset of the round's match pairs
					_$44870[4 + i * 4 + 2] = (byte) (20 + points * 2);

					_$44870[4 + i * 4 + 3] = (byte) (0);

					points += (_$44870[4 + i * 4 + 1] & 0xFF) >> 4;
				}

				_$44897();

				_$44831 = new Image[2];
				_$44831[0] = Image.createImage("/globes.png");
				_$44831[1] = Image.createImage("/smallpitch.png");

				
				_$44826 = Image.createImage("/ea.png");
				_$44827 = Image.createImage("/bg.png");

				_$44829 = Image.createImage("/cup.png");

			
				_$44828 = Image.createImage("/titlebar.png");

			} catch (Exception e) {
			}

			_$44822 = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
					Font.SIZE_SMALL);

			_$44823 = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD,
					Font.SIZE_MEDIUM);

			_$44824 = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD,
					Font.SIZE_LARGE);

			_$44825 = new Random();

			

			_$44851 = ((FullCanvas) game).getWidth(); // get the screen width
															
			_$44852 = ((FullCanvas) game).getHeight(); // get the screen height

			_$44892 = new int[2][5];

			_$44890 = new byte[15];

			_$44835 = new char[256]; // set the text buffer
			_$44833 = new byte[32];
			_$44834 = new byte[16];

			_$44871 = new byte[15];
			_$44893 = new byte[15];
			_$44881 = new byte[128];

			_$44872 = new int[176];
			_$44873 = new int[8];

			gdMatchStats = new int[12];
			_$44838 = new int[9];

			_$44836 = new int[100];
			_$44837 = new int[100];
			_$44882 = new int[32];

			_$44843 = 0;
			_$44847 = 0;

			for (i = 0; i < 15; i++) {
				_$44871[i] = (byte) i;
				_$44893[i] = (byte) i;
			}

			for (i = 0; i < 176; i++) {
				_$44872[i] = 0; // no stats
			}

			_$44876 = 0;
			_$44879 = 0; // cup stage
			
			gdSound = 1;
			gdDifficulty = 0;
			_$44880 = 1;
			_$44874 = -1; // no team
			_$44884 = -1;

			_$44858 = 0; // stack depth
			_$44859 = false;

			_$44898();

			_$44723(3, 0);
		}

		

		private void _$44723(int targetMenu, int dirtyActionState) {
			// sets new menu, stores old state, calculates position and layout

			int oldOffset;

			oldOffset = this._$44904(dirtyActionState, 2);
		
			_$44832[oldOffset + 4] = (byte) _$44849;

			_$44855 = _$44856 = 0;

			_$44840 = targetMenu;

			_$44847 = 0;
			_$44848 = 0;
			_$44843 = 0;
			_$44841 = _$44842 = 0;

			_$44857 = true;
			int t;
			for (t = 0; t < 100; t++) {
				_$44837[t] = 0;
			}

			int offset = _$44904(targetMenu, 2);
			if (_$44859 == false) {
				_$44832[offset + 3] = (byte) dirtyActionState;
			}

			menuReturnMenu = (_$44832[offset + 3]);

			_$44905(targetMenu, 2);

			_$44906(targetMenu);

			int i;
			int items = _$44832[offset + 0]; // store them locally
			int defLoop = 0;
			int ty = _$44832[offset + 2];

			if (_$44832[offset + 6 + 0] == 2) {
				_$44848 = 1;
				_$44847 = 1;
			}

			int mask;
			if (ty == 0) {
				mask = 1;
			} else {
				mask = 29;
			}

			int def = _$44832[offset + 4] & 0xFF;

			if ((ty != 0) || ((_$44832[offset + 6 + (def << 2)] & mask) == 0)) {

				// pick the first focusable item matching the mask
				for (i = 0; i < items; i++) {
					if (((_$44832[offset + 6 + (i << 2)] & 0x80) == 0)
							&& ((_$44832[offset + 6 + (i << 2)] & mask) != 0)) {
						defLoop = i;
						break;
					}
				}

				_$44849 = defLoop;
			} else {
				_$44849 = def;
			}

			_$44859 = false;
		}

		void Menu_CalcStringFormatPos(Font font, String text) {
			int t, spaceCount = 0, mode = 0;

			for (t = 0; t < text.length(); t++) {
				if (text.charAt(t) == 'x') {
					mode = 0;
				} else {
					if (mode == 0) {
						_$44838[spaceCount++] = font.substringWidth(text,
								0, t);
						mode = 1;
					}
				}
			}
		}

		private int _$44910(int offset) {
			return (_$44870[offset] & 0xFF)
					| ((_$44870[offset + 1] & 0xFF) << 8)
					| ((_$44870[offset + 2] & 0xFF) << 16)
					| ((_$44870[offset + 3] & 0xFF) << 24);
		}

		private int _$44912(int offset) {
			return (_$44870[offset] & 0xFF)
					| ((_$44870[offset + 1] & 0xFF) << 8);
		}

		private int _$44913(int preferId) {
			int i, bestId = preferId;
			int count = _$44910(0);
			int ptrOffset, stride;
			_$44886 = _$44879;

			for (i = 0; i < count; i++) {
				if (i + 1 == preferId + 1) {
					ptrOffset = _$44912(4 + (i << 2) + 2);

					stride = ((_$44870[4 + (i << 2) + 1] >> 4) & 0x0F);

					int hit = 0;
					int t, q;

					for (t = 0, q = ptrOffset; t < stride; t++, q += 2) {
						if ((_$44870[q + 0] == (_$44874 & 0xFF))
								|| (_$44870[q + 1] == (_$44874 & 0xFF))) {
							_$44883 = ((_$44870[q + 0]) & 0xFF)
									| (_$44874 & (~0xFF));
							_$44884 = ((_$44870[q + 1]) & 0xFF)
									| (_$44874 & (~0xFF));

							if ((_$44879 == 3) && (t != 0)) {
								_$44886++;
							}

							hit = 1;
						}
					}

					if (hit != 0) {
						bestId = i + 1;
						break;
					}
				}
			}

			_$44885 = bestId;

			return bestId;
		}

		private int _$44919() {
			if (_$44879 == 4) {
				int i;

				for (i = 0; i < 4; i++) {
					if ((_$44874 & 0xFF) == _$44870[52 + i]) {
						return i;
					}
				}
			}

			return -1;
		}

		private int _$44921(int nextStage, int stageIndex) {
			int startOffset = 0;

			// where the winners of the processed rounds are written
			switch (_$44879) {
			case 1:
				startOffset = 44;
				break;
			case 2:
				startOffset = 48;
				break;
			case 3:
				startOffset = 52;
				break;
			default:
				startOffset = 36;
				break;
			}

			int i;
			_$44889 = 0;

			int count = _$44910(0);
			int ptrOffset, stride;

			for (i = 0; i < count; i++) {
				if ((i + 1 <= nextStage) || (i + 1 > stageIndex)) {
					continue;
				}

				ptrOffset = _$44912((i << 2) + 6);

				stride = ((_$44870[5 + (i << 2)] >> 4) & 0x0F);

				int q, t;

				for (t = 0, q = ptrOffset; t < stride; t++, q += 2) {

					int destOffset = _$44889 << 2;

					if ((_$44870[q + 0] == (_$44874 & 0xFF))
							|| (_$44870[q + 1] == (_$44874 & 0xFF))) {
						_$44881[destOffset + 0] = _$44870[q + 0];
						_$44881[destOffset + 2] = _$44870[q + 1];

						int pickSlot;

						if (_$44870[q + 0] == (_$44874 & 0xFF)) {
							pickSlot = 0;
						} else {
							pickSlot = 1;
						}

						_$44881[destOffset + 1] = (byte) gdMatchStats[pickSlot];

						_$44881[destOffset + 3] = (byte) gdMatchStats[pickSlot ^ 1];

					} else {
						_$44924(_$44870[q + 0], _$44870[q + 1],
								destOffset);
					}

					int f = _$44870[q + 0] << 3;
					int s = _$44870[q + 1] << 3;

					_$44872[f + 0]++;
					_$44872[s + 0]++;

					_$44872[f + 4] += _$44881[destOffset + 1];
					_$44872[f + 5] += _$44881[destOffset + 3];
					_$44872[s + 4] += _$44881[destOffset + 3];
					_$44872[s + 5] += _$44881[destOffset + 1];

					_$44872[f + 6] = (short) (_$44872[f + 4] - _$44872[f + 5]);// goals
																						// difference
					_$44872[s + 6] = (short) (_$44872[s + 4] - _$44872[s + 5]);

					if (_$44881[destOffset + 1] > _$44881[destOffset + 3]) {
						_$44872[f + 1]++;// win
						_$44872[s + 3]++;// loss

						_$44872[f + 7] += 3;// 3 points for winning
						_$44870[startOffset + 0] = _$44881[destOffset + 0];

						if (_$44879 == 3) {
							startOffset++;
							_$44870[startOffset + 0] = _$44881[destOffset + 2];
						}

						if (_$44879 == 2) {
							_$44870[startOffset + 2] = _$44881[destOffset + 2];
						}

					} else if (_$44881[destOffset + 1] < _$44881[destOffset + 3]) {
						_$44872[s + 1]++;// win
						_$44872[f + 3]++;// loss

						_$44872[s + 7] += 3;// 3 points for winning
						_$44870[startOffset + 0] = _$44881[destOffset + 2];

						if (_$44879 == 3) {
							startOffset++;
							_$44870[startOffset + 0] = _$44881[destOffset + 0];
						}

						if (_$44879 == 2) {
							_$44870[startOffset + 2] = _$44881[destOffset + 0];
						}

					} else {
						_$44872[f + 2]++;
						_$44872[s + 2]++;

						_$44872[f + 7]++;// 1 points for draw
						_$44872[s + 7]++;

					}

					startOffset++;
					_$44889++;
				}
			}

			return _$44889;
		}

		private int _$44925(int offset) {
			return (_$44832[offset] & 0xFF)
					| ((_$44832[offset + 1] & 0xFF) << 8)
					| ((_$44832[offset + 2] & 0xFF) << 16)
					| ((_$44832[offset + 3] & 0xFF) << 24);
		}

		private int _$44926(int targetId) {
			int i = 0;
			int count = _$44925(0);
			int posOffset = 4;

			for (i = 0; i < count; i++) {
				if (_$44925(posOffset) == targetId) {
					return _$44925(posOffset + 4);
				}

				posOffset += 8;
			}

			return -1;
		}

		private int _$44904(int index, int arg) {
			int offset = _$44926(arg);

			if (index < _$44925(offset + 0)) {
				return _$44925(offset + (index << 2) + 4);
			}

			return -1;
		}

		private int _$44930(int index, int subIndex) {
			int offset = _$44904(index, 1);

			if (subIndex < _$44925(offset + 0)) {
				return _$44925(offset + (subIndex << 2) + 4);
			}

			return -1;
		}

		private int _$44934(int menuId) {
			int offset = _$44904(menuId, 1);
			return (_$44925(offset + 0));
		}

		private int _$44935(byte[] source, int tableOffset, int destOffset,
				boolean addSpace) {
			int i;
			int length = ((source[tableOffset + 0]) & 0xFF)
					| (((source[tableOffset + 1]) & 0xFF) << 8);

			tableOffset += 2;

			for (i = 0; i < length; i++, destOffset++, tableOffset++) {
				_$44833[destOffset] = (byte) (source[tableOffset + 0]);
			}

			if (addSpace) {
				_$44833[destOffset++] = ' ';
			}

			_$44833[destOffset] = 0;
			return destOffset;
		}

		private int _$44937(int value, int pos, int digits, boolean addSpace,
				boolean padZero) {
			int i;

			if (value < 0) {
				_$44833[pos++] = '-';
				value = -value;
			}

			for (i = 0; i < digits; i++) {
				_$44834[digits - 1 - i] = (byte) (value % 10);
				value = value / 10;
			}

			for (i = 0; i < digits; i++) {
				if ((padZero || (_$44834[i] > 0))
						|| (i == (digits - 1))) {
					_$44833[pos++] = (byte) (_$44834[i] + '0');
					padZero = true;
				}
			}

			if (addSpace) {
				_$44833[pos++] = ' ';
			}

			_$44833[pos] = 0;
			return pos;
		}

		private void _$44906(int targetMenu) {
			int s = 0, i;
			int mh = _$44852;

			int offset = _$44904(targetMenu, 2);

			int rs = _$44832[offset + 0];

			int height = (_$44824.getHeight() + 1);

			_$44846 = mh - (_$44824.getHeight() + 4);

			int items = 0;

			_$44861 = -1;

			for (i = 0; i < rs; i++) {
				_$44836[i] = s;

				int state = (_$44832[offset + 6 + (i << 2)]);
				int slot = _$44832[offset + 7 + (i << 2)];

				switch (state) {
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
					s += (_$44831[slot]).getHeight();
					break;

				}

				if ((state & 0x80) == 0) {
					s += 2;

					if ((state == 0x0001)
							&& ((_$44832[offset + 5 + (i << 2)]) == 0x0010)) {
						_$44861 = i;// find help info
					}
				}
			}

			_$44854 = items;
			_$44836[i] = s;

			_$44844 = s;

			if (_$44844 < _$44846) {
				_$44844 = -1;

			} else {
				_$44845 = ((_$44846 - 6) * _$44846
						+ (_$44844 - 1))
						/ (_$44844);
			}
		}

		private void _$44944(Graphics g, byte[] string, int p, int length,
				int X, int Y, int anchor, boolean shadow) {

			int oc, colorShadow = 0x000000;
			int t;

			for (t = 0; t < length; t++, p++) {
				if (string[p] == 0) {
					length = t;
					break;
				}

				_$44835[t] = (char) (string[p] & 0xFF);
			}

			if (shadow) {
				oc = g.getColor();

				g.setColor(colorShadow);

				g.drawChars(_$44835, 0, length, X - 1, Y - 1, anchor);
				g.drawChars(_$44835, 0, length, X - 1, Y + 1, anchor);
				g.drawChars(_$44835, 0, length, X + 1, Y - 1, anchor);
				g.drawChars(_$44835, 0, length, X + 1, Y + 1, anchor);
				g.setColor(oc);
			}

			g.drawChars(_$44835, 0, length, X, Y, anchor);
		}

		private void _$44949(Graphics g, int p, int X, int Y,
				int anchor, boolean shadow) {
			int length = (_$44832[p + 0] & 0xFF)
					| ((_$44832[p + 1] & 0xFF) << 8);

			_$44944(g, _$44832, p + 2, length, X, Y, anchor, shadow);
		}

		private int _$44951(Font font, int p) {
			int t;
			int length = ((_$44832[p + 0]) & 0xFF)
					| (((_$44832[p + 1]) & 0xFF) << 8);

			p += 2;

			for (t = 0; t < length; t++, p++) {
				if (_$44832[p] == 0) {
					length = t;
					break;
				}

				_$44835[t] = (char) (_$44832[p] & 0xFF);
			}

			return (font.charsWidth(_$44835, 0, length));
		}

		private void _$44953(Font font, int p) {
			int length = (_$44832[p + 0] & 0xFF)
					| ((_$44832[p + 1] & 0xFF) << 8);

			p += 2;

			int maxWidth = 170;
			int t, nlVal = -1, spaceBreak = -1, bufP = 0, lineIndex = 0;
			int forcedBreak = 0;
			char sym;

			for (t = 0; t < length; t++) {
				sym = (char) (_$44832[p + t] & 0xFF);

				if (t == length - 1) {
					if (font.charsWidth(_$44835, 0, t - bufP) >= maxWidth) {
						forcedBreak = 1;
					}
				} else {// last is forced

					if (sym == ' ') {
						if (font.charsWidth(_$44835, 0, t - bufP) < maxWidth) {
							spaceBreak = t;
						} else {
							forcedBreak = 1;
						}
					}
				}

				if (sym == 0x0a) {
					_$44837[lineIndex] = t - bufP;
					lineIndex++;
					_$44837[lineIndex] = nlVal; // marks a line break
					lineIndex++;
					bufP = t + 1;
					spaceBreak = -1;

				} else {
					_$44835[t - bufP] = sym;
					if (forcedBreak != 0) {
						if (spaceBreak == -1) {// no space in that word
							for (; font.charsWidth(_$44835, 0, t - bufP + 1) >= maxWidth; t--)
								;
							spaceBreak = t;
						}

						_$44837[lineIndex] = spaceBreak - bufP + 1;
						bufP = spaceBreak + 1;// gone to this
						t = spaceBreak;// reverse back
						lineIndex++;
						spaceBreak = -1;
						forcedBreak = 0;
					}
				}
			}

			if ((length - bufP) > 0) {
				_$44837[lineIndex] = length - bufP;
				lineIndex++;
			}

			_$44839 = lineIndex;
		}

		private void _$44959(Graphics g, int x, int y, int height, int delta) {
			while (height > 0) {
				g.drawLine(x, y, x, y + height - 1);
				x += delta;
				y++;
				height -= 2;
			}
		}

		private void _$44960(Graphics g, int x, int y, int width, int height) {
			g.drawRoundRect(x, y, width, height, 4, 4);
			g.drawLine(x + 3, y + height, x + (width - 3), y + height);
			g.drawLine(x + width, y + 3, x + width, y + height - 3);
			g.drawLine(x + (width - 3), y + height, x + width, y + height - 3);
		}

		public void Menu_DrawItem(Graphics g, int menuId, int offset, int index,
				int X, int Y) {
			byte target = (_$44832[offset + 5 + (index << 2)]);
			byte state = (_$44832[offset + 6 + (index << 2)]);
			byte slot = (_$44832[offset + 7 + (index << 2)]);

			int strOffset, subOffset;

			if ((state & 0x80) == 0) {
				subOffset = _$44904(target, 0);

				g.setFont(_$44824);
				strOffset = (_$44832[offset + 8 + (index << 2)]) & 0xFF;
				int drawn;

				if (strOffset != 0) {
					drawn = _$44966(g, menuId, strOffset, subOffset, X,
							Y, true);
				} else {
					drawn = 0;
				}

				// fall back to the plain item text
				if (drawn == 0) {
					_$44949(g, subOffset, X, Y, Graphics.TOP
							| Graphics.HCENTER, false);
				}
			}
		}

	}

}
