import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class Fifa extends MIDlet {

	// Draws menus, scrolls them and handles joypad input.
	class SmallMenuSystem {
		private Font boldFont;
		private Font normalFont;
		private Image emptyImage;
		private Image headerImage;
		private Image tabImage;
		private Image bottomImage;
		private Image[] iconImages;

		private byte[] menuData;
		private int[] itemOffsets;
		private int[] itemValues;
		private int menuId;
		private int hScroll;
		private int hScrollMax;
		private int scrollOffset;
		private int scrollRange;
		private int thumbHeight;
		private int visibleHeight;
		private int cursor;
		private int firstSelectable;
		private int selectedItem;
		private int areaWidth;
		private int areaHeight;
		private int scrollMode;
		private int scrollPos;
		private int scrollSpeed;
		private boolean needRedraw;
		private int pendingAction;

		private int requestedItem;

		private byte[] matchBuffer;
		private byte[] teamBuffer;
		private byte[] team1Stats;
		private int selectedSlot;
		private int slotValueA;
		private int slotValueB;
		private int matchMinutes;
		private int teamIdFirst;
		private int teamIdSecond;
		private int matchType;

		private Game game;
		private byte[] team2Stats;
		private int matchStatA;
		private int matchStatB;

		// Menu header: item count, title id, pane type. Each item then takes
		// four bytes from offset 5: text id, type flags, parameter, icon/action id.
		public void Menu_Draw(Graphics g) {
			if (!needRedraw) {
				return;
			}
			needRedraw = false;

			final int currentMenuId = menuId;
			final int currentMenuDataOffset = getDataOffset(currentMenuId, 2);

			int numItems = menuData[currentMenuDataOffset + 0];
			int titleString = menuData[currentMenuDataOffset + 1];
			int paneType = menuData[currentMenuDataOffset + 2];

			int titleTextOffset = 0;
			int ty = 0;

			titleTextOffset = getDataOffset(titleString, 0);

			int selectedIndex = 0;
			int lineHeight = normalFont.getHeight() + 3;
			int fontHeight = normalFont.getHeight();
			if (paneType != 0) {
				ty = tabImage.getHeight() + 1;
			}
			final int viewHeight = areaHeight;
			final int viewWidth = areaWidth;

			// Erase
			g.setGrayScale(255);
			g.fillRect(0, 0, viewWidth, viewHeight);
			g.setFont(normalFont);

			if (paneType == 0) {
				boolean hasElements = false;
				for (int i = 0; i < numItems; i++) {
					int flags = menuData[currentMenuDataOffset
							+ 6 + (i << 2)];
					if (flags != 1) {
						hasElements = true;
					}
				}
				// Only buttons in this menu - draw the empty panel
				if (!hasElements) {
					g.drawImage(emptyImage, 88, 10,
							Graphics.TOP | Graphics.HCENTER);
				} else {
					if (currentMenuId == 12 && getPageIndex() == 0) {
						g.drawImage(bottomImage,
								viewWidth >> 1, viewHeight
										- bottomImage.getHeight() >> 2,
										Graphics.TOP | Graphics.HCENTER);
					} else {
						g.drawImage(headerImage, viewWidth >> 1, 0,
								Graphics.TOP | Graphics.HCENTER);
					}
				}
			} else {
				g.drawImage(headerImage, viewWidth >> 1, 0,
						Graphics.TOP | Graphics.HCENTER);
				g.drawImage(tabImage, 0, 0,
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

				int textYy;

				// Fewer text items start further down the screen
				if (numTitles > 1) {
					textYy = (normalFont.getHeight()) * 2;
				} else {
					textYy = (normalFont.getHeight()) * 3 + 4;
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
					g.setFont(normalFont);
					if (flags == 2) {
						int textOffset = getDataOffset(itemStringId, 0);
						int secondaryTextOffset = 0;
						int iconOffset = menuData[currentMenuDataOffset
								+ 8 + (i << 2)];
						iconOffset &= 255;
						if (iconOffset != 0) {
							secondaryTextOffset = drawSprite(g, currentMenuId,
									iconOffset, textOffset,
									viewWidth >> 1, textYy, false);
						}
						if (secondaryTextOffset == 0) {
							drawText(g, textOffset, viewWidth >> 1, textYy,
									Graphics.TOP | Graphics.HCENTER,
									false);
						}
						textYy += (normalFont.getHeight() + 1);
					} else if (flags == 4) {
						int offs = formatValue(parameters, itemValues[i]);
						xw = getTextWidth(normalFont, offs);
						drawText(g, offs, viewWidth >> 1, textYy,
								Graphics.TOP | Graphics.HCENTER, false);

					} else if (flags == 8) {
						int textOffset = itemStringId;
						int iconOffset = menuData[currentMenuDataOffset
								+ 8 + (i << 2)];
						iconOffset &= 255;
						if (iconOffset != 0) {
							drawSprite(g, currentMenuId, iconOffset,
									textOffset, viewWidth >> 1, textYy
											- lineHeight, false);
						}
						int midX = (viewWidth >> 1);
						int lineW = (viewWidth >> 1);
						int valueStep = lineW / (parameters - 1);
						lineW = ((valueStep) * (parameters - 1)) + 2;
						g.drawRect(midX - (lineW >> 1), textYy + 4, lineW,
								2);
						g.fillRect((midX - (lineW >> 1))
								+ (itemValues[i]) * (valueStep), textYy + 2,
								3, 7);
						xw = lineW + 44;

					} else if (flags == 32) {
						g.drawImage(iconImages[parameters], viewWidth >> 1,
								textYy, Graphics.TOP | Graphics.HCENTER);
					}
					if (flags == 4 || flags == 8) {
						int halfWidth = xw >> 1;
						int ys = fontHeight / 2 - 5;
						drawArrow(g, ((viewWidth >> 1)) - halfWidth - 3,
								textYy + ys, 7, -1);
						drawArrow(g, ((viewWidth >> 1)) + halfWidth + 2,
								textYy + ys, 7, 1);
						textYy += (lineHeight + 2);
					}
				}

				if (lastButton - firstButton < 1) {
					g.setColor(12845056);
					Menu_DrawItem(g, currentMenuId, currentMenuDataOffset,
							selectedItem, (viewWidth >> 1),
							viewHeight - (lineHeight * 2));
				} else {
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
					g.setClip(0, viewHeight - (lineHeight * 3), 176,
							(lineHeight * 3));
					for (int i = 0; i < 4; i++) {
						int op = middleY - (viewHeight - (lineHeight * 2));
						if (op < 0) {
							op = -op;
						}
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
					g.setClip(0, 0, 176, 208);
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
					int scrollOffset = ((visibleHeight - 6)
							* this.scrollOffset + this.scrollRange - 1)
							/ this.scrollRange;
					scrollOffset += ty + 3;
					if (scrollOffset + thumbHeight > viewHeight
							- 4) {
						scrollOffset = viewHeight
								- 4 - thumbHeight;
					}
					g.setColor(12845056);
					g.fillRect(ox, scrollOffset, scrollBarWidth,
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
				g.setFont(boldFont);
				drawSprite(g, currentMenuId, -1, 0, 2 - hScroll, ty, false);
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
					final int textOff = getDataOffset(textId, 0);

					int drawXOffset;
					if (paneType == (Graphics.TOP | Graphics.HCENTER)) {
						drawXOffset = (viewWidth - 4) / 2;
					} else {
						drawXOffset = 2 - hScroll;
					}
					if ((flags & 0x12) != 0) {
						g.setFont(boldFont);
					} else {
						g.setFont(normalFont);
					}
					if (selected) {
						g.setColor(12845056);
					} else {
						g.setColor(1459607);
					}
					int xsize = 0;
					int iconStringId = menuData[currentMenuDataOffset
							+ 8 + (i << 2)];
					if (iconStringId != 0) {
						iconStringId &= 255;
						xsize = drawSprite(g, currentMenuId, iconStringId,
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
						xw = getTextWidth(normalFont, textOff);
						g.setFont(boldFont);
						drawText(g, formatValue(param, itemValues[i]),
								drawXOffset, middleY + lineHeight, paneType,
								false);
					} else if (flags == 8) {
						xw = getTextWidth(normalFont, textOff);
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
					if (selected) {
						int cursorX = 0;
						if (paneType == (Graphics.TOP | Graphics.HCENTER)) {
							cursorX = drawXOffset - (xsize >> 1) - 1;
						}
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
				int slotOffset = ((selectedSlot & 255)) * 339;

				matchBuffer[slotOffset + 0] = (byte) slotValueA;
				matchBuffer[slotOffset + 1] = (byte) slotValueB;
				game.matchTimerMinute = ((matchMinutes << 1) + 3) * 60 * 256
						/ 90 * 1000 >> 8;
				int teamFlipped;
				int team1Id;
				int team2Id;
				if (teamIdFirst == selectedSlot) {
					teamFlipped = 0;
					team1Id = teamIdFirst & 255;
					team2Id = teamIdSecond & 255;
				} else {
					teamFlipped = 1;
					team1Id = teamIdSecond & 255;
					team2Id = teamIdFirst & 255;
				}

				boolean isHomeKit = true;

				if (pendingAction == 1) {
					matchStatA = (matchStatB = 0);
					game.startMatch(matchType, matchBuffer, team1Id,
							team2Id, team1Stats, team2Stats,
							teamFlipped);
				} else if (pendingAction != 2) {
					isHomeKit = false;
				}
				game.copyPlayerStats(matchBuffer, team1Id,
						team1Stats, 0, isHomeKit);
				game.copyPlayerStats(matchBuffer, team2Id,
						team2Stats, 1, isHomeKit);
				game.setMasterState(3, isHomeKit);
				pendingAction = 0;
			}
		}

		private int findEntryIndex(int index, int id) {
			int len;
			int begin = getDataOffset(index, 2);
			len = menuData[begin + 0];

			for (int i = 0; i < len; i++) {
				int next = menuData[begin + 8];
				next &= 255;
				if (next == id) {
					return i;
				}
				begin += 4;
			}
			return -1;
		}

		void Menu_ChangeMenuData(int menuID, int itemID, int memberOffset,
				int length) {
			int index = findEntryIndex(menuID, itemID);
			if (index != -1) {
				int formatDataOffset = getDataOffset(menuID, 2);
				menuData[formatDataOffset + 5 + memberOffset
						+ (index << 2)] = (byte) length;
				// reset value
				itemValues[index] = 0;
			}
		}

		// Function to handle all joystick movements.
		// Button bits: 1 left, 2 right, 4 up, 8 down, 16 OK, 64 fire.
		public void Menu_HandleJoystick(int buttons) {
			final int currentMenuId = menuId;
			final int currentMenuDataOffset = getDataOffset(currentMenuId, 2);

			int joyX = 0;
			// Fire picks the requested item and acts as OK
			if ((buttons & 0x40) != 0 && requestedItem >= 0) {
				selectedItem = requestedItem;
				buttons = 16;
			}

			int selectedActionFlags = menuData[currentMenuDataOffset
					+ 6 + (selectedItem << 2)];
			int selectedActionData = menuData[currentMenuDataOffset
					+ 8 + (selectedItem << 2)];
			selectedActionData &= 255;

			if ((selectedActionFlags != 1 && selectedActionFlags != 16)
					|| (buttons & 16) == 0) {
				if (menuData[currentMenuDataOffset
						+ 2] == 0) {
					byte nextMenuActionFlags = menuData[currentMenuDataOffset
							+ 6 + (4)];
					if (nextMenuActionFlags == 4 || nextMenuActionFlags == 8) {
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
						if ((nextMenuActionFlags == 4)) {
							final int nextMenuDataOffset = getDataOffset(
									menuData[currentMenuDataOffset
											+ 7 + 4], 1);
							int listSize = getListSize(nextMenuDataOffset);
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
						int dataOffset = menuData[currentMenuDataOffset
								+ 8 + (4)];
						dataOffset &= 255;
						if (valueAction != -1) {

							applyOption(currentMenuId, dataOffset, valueAction,
									itemValues[1]);
						}
					} else {
						// Up/Down moves across the buttons, with a scroll animation
						if (scrollSpeed != 0) {
							scrollPos += scrollSpeed;
							if ((scrollSpeed > 0 && scrollPos >= 0)
									|| (scrollSpeed < 0 && scrollPos <= 0)) {
								scrollPos = 0;
								scrollSpeed = 0;
							}
							needRedraw = true;
						} else {
							if ((buttons & 4) != 0) {
								scrollPos = -((normalFont.getHeight() + 3) << 8);
								scrollSpeed = 256;
								joyX = -1;
							}
							if ((buttons & 8) != 0) {
								scrollPos = ((normalFont.getHeight() + 3) << 8);
								scrollSpeed = -256;
								joyX = 1;
							}
						}

						if (joyX != 0) {
							needRedraw = true;
							byte itemCount = menuData[currentMenuDataOffset
									+ 0];
							do {
								selectedItem += joyX;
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
					if (scrollMode <= 1) {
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
						if (menuData[currentMenuDataOffset
								+ 6 + (cursor << 2)] != 2) {
							selectedItem = cursor;
						}
					}
				}
			} else {
				applyOption(currentMenuId, selectedActionData, 0, 0);
				if (selectedActionFlags == 1) {
					setState(currentMenuId, 3);
					triggerAction(menuData[currentMenuDataOffset
					                       + 7 + (selectedItem << 2)], currentMenuId);

				} else {
					needRedraw = true;
				}
			}
		}

		// Fills teamBuffer[20..35] with the numbers 0..15 in random order.
		private void fillRandomNumbers() {
			for (int i = 0; i < 16; i++) {
				int n = (game.rand_numbers[game.rand_index] & 15);
				game.rand_index = (game.rand_index + 1) & 63;
				boolean dup = true;
				while (dup) {
					dup = false;
					for (int j = 0; j < i; j++) {
						int rand = (teamBuffer[(20) + j]) & 255;
						if (rand == n) {
							dup = true;
						}
					}
					if (dup) {
						n = (n + 1) & 15;
					}
				}
				teamBuffer[(20) + i] = (byte) n;
			}
		}

	}

}
