import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class Fifa extends MIDlet {

    class SmallMenuSystem {
        private Font smallFont;
        private Font mainFont;
        private Font digitFont;
        private Image[] images;
        private byte[] glyphData;
        private byte[] digitGlyphs;
        // Pre-computed y-positions of the menu rows
        private int[] columnPos;
        private int[] menuValues;
        // Column widths computed by Menu_CalcStringFormatPos
        private int[] columnWidths;
        private int optionCount;
        private int maxScroll;
        private int scrollPos;
        private int viewHeight;
        private int screenWidth;
        private int pendingMenu;
        private int pendingAction;
        private boolean returningToMenu;
        public int menuReturnMenu;
        private String strMatchStatsRow = "x8xxxxx8x";
        private String strPlayerRow = "xxxxxxxxxxxxxxxGKxx88x88x88x88x88x88x";
        private String strFormationRow = "xxxxxxxxxxxx8";
        private String strTeamRow = "xxxxxxxxxx88888i";
        private String strSkillRow = "xxxxxxxxxxxxx88x";
        private byte[] playerData;
        private byte[] slotData;
        private byte[] playerOrder;
        private int[] slotFlags;
        private int[] teamStats;
        private int currentSelection;
        private int teamIndex;
        private int currentSlot;
        private int formationId;
        private int tactic;
        private int filledCount;
        private int gdMatchTime;
        public int gdSound;
        public int gdDifficulty;
        private byte[] fixtureResults;
        // Hit-test rectangles for the formation picture: top, bottom, kind, slot base
        private int[] hitRegions;
        public int[] gdMatchStats;
        private int prevSelection;
        private int hoverSelection;
        private int lastFilledSlot;
        private int resultIndex;
        private int swapSource;
        private int lastSlotValue;
        private int activeCount;
        private byte[] positions;
        private Game game;
        private int defaultSelection = 1024;
        private int swapCount;

        // Prepares (phase 2) or applies (phase 3) the data shown by a menu
        private void onMenuEvent(int menuId, int phase) {
            switch (menuId) {
                case 0:
                case 1:
                case 2:
                    if (phase == 2) {
                        if (currentSelection < 0) {
                            currentSelection = defaultSelection;
                        }
                        Menu_ChangeMenuData(menuId, 1, 2, (defaultSelection >> 8) + 0);
                        menuValues[getValueIndex(menuId, 1)] = currentSelection & 0xff;
                    }
                    if (phase == 3) {
                        hoverSelection = -1;
                        int item = defaultSelection | menuValues[getValueIndex(menuId, 1)];
                        teamIndex = getTeamIndex((currentSelection >> 8) + 0);
                        int dataPos = (currentSelection & 0xff) * 339;
                        formationId = playerData[dataPos + 0];
                        tactic = playerData[dataPos + 1];
                        currentSelection = item;
                        resetSelection();
                        for (int slot = 0; slot < 176; slot++) {
                            slotFlags[slot] = 0;
                        }
                        currentSlot = 0;
                        filledCount = 0;
                        clearFilled();
                    }
                    break;
                case 5:
                    if (phase == 2) {
                        menuValues[getValueIndex(menuId, 4)] = gdSound;
                    }
                    if (phase == 3) {
                        gdSound = menuValues[getValueIndex(menuId, 4)];
                    }
                    break;
                case 6:
                    if (phase == 2) {
                        menuValues[getValueIndex(menuId, 5)] = gdDifficulty;
                    }
                    if (phase == 3) {
                        gdDifficulty = menuValues[getValueIndex(menuId, 5)];
                    }
                    break;
                case 7:
                    if (phase == 2) {
                        menuValues[getValueIndex(menuId, 6)] = gdMatchTime;
                    }
                    if (phase == 3) {
                        gdMatchTime = menuValues[getValueIndex(menuId, 6)];
                    }
                    break;
                case 10:
                    if (phase == 2) {
                        prevSelection = currentSelection;
                        lastSlotValue = 0;
                        if (hoverSelection < 0) {
                            hoverSelection = currentSelection & 0xff00;
                            if ((hoverSelection & 0xff) == (currentSelection & 0xff)) {
                                hoverSelection++;
                            }
                        }
                    }
                    break;
                case 11:
                    if (phase == 2) {
                        Menu_ChangeMenuData(menuId, 1, 2, (defaultSelection >> 8) + 0);
                        menuValues[getValueIndex(menuId, 1)] = hoverSelection & 0xff;
                    }
                    if (phase == 3) {
                        hoverSelection = currentSelection & 0xff00 | menuValues[getValueIndex(menuId, 1)];
                        lastFilledSlot = 0;
                    }
                    break;
                case 12:
                    if (phase == 2) {
                        checkSlot(currentSlot);
                        if (currentSlot == lastFilledSlot && filledCount < 4) {
                            while (filledCount < 4) {
                                lastFilledSlot++;
                                setSlot(currentSlot, lastFilledSlot);
                                currentSlot = lastFilledSlot;
                                filledCount++;
                            }
                            clearFilled();
                        }
                        if (currentSlot == lastFilledSlot) {
                            Menu_ChangeMenuData(menuId, 13, 0, 58);
                            break;
                        }
                        Menu_ChangeMenuData(menuId, 13, 0, 15);
                    }
                    break;
                case 14:
                    if (phase == 2) {
                        initHitRegions(menuId);
                        int rowHeight = digitFont.getHeight() + 3;
                        int regionCount = 0;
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
                                int center = columnPos[(row >> 1) * 3 + 1] + (rowHeight >> 1);
                                hitRegions[regionCount + 0] = center - 1 - kindSize;
                                hitRegions[regionCount + 1] = center - 1 + (rowHeight << 1) + kindSize;
                                hitRegions[regionCount + 2] = kind;
                                hitRegions[regionCount + 3] = kindPos;
                                regionCount += 4;
                            }
                        }
                        hitRegions[regionCount + 0] = columnPos[10];
                        hitRegions[regionCount + 1] = columnPos[10] + rowHeight * 3;
                        hitRegions[regionCount + 2] = 4;
                        hitRegions[regionCount + 3] = 52;
                        Menu_CalcStringFormatPos(mainFont, strFormationRow);
                        maxScroll = columnWidths[0] * 6 - (screenWidth - 10);
                        if (maxScroll < 0) {
                            maxScroll = 0;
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
                        maxScroll = mainFont.stringWidth(strPlayerRow) - (screenWidth - 10);
                        if (maxScroll < 0) {
                            maxScroll = 0;
                        }
                        Menu_CalcStringFormatPos(mainFont, strPlayerRow);
                    }
                    break;
                case 17:
                    if (phase == 2) {
                        menuValues[getValueIndex(menuId, 48)] = formationId;
                        game.calcFormationForMenu(formationId);
                    }
                    if (phase == 3) {
                        formationId = menuValues[getValueIndex(menuId, 48)];
                    }
                    break;
                case 18:
                    if (phase == 2) {
                        menuValues[getValueIndex(menuId, 50)] = tactic;
                        game.calcFormationForMenu(formationId);
                    }
                    if (phase == 3) {
                        tactic = menuValues[getValueIndex(menuId, 50)];
                    }
                    break;
                case 19:
                    if (phase == 2) {
                        Menu_CalcStringFormatPos(mainFont, strTeamRow);
                    }
                    break;
                case 20:
                case 21:
                    if (phase == 2) {
                        Menu_CalcStringFormatPos(mainFont, strMatchStatsRow);
                    }
                    break;
                case 25:
                    if (phase == 2) {
                        int offset = getBlockOffset(menuId, 2);
                        // Bit 7 hides an option: show the active ones, hide the rest
                        for (int k = 0; k < activeCount * 3; k++) {
                            glyphData[offset + 6 + (k + 0 << 2)] &= ~0x80;
                        }
                        for (int k = activeCount * 3; k < 96; k++) {
                            glyphData[offset + 6 + (k + 0 << 2)] |= 0x80;
                        }
                        maxScroll = mainFont.stringWidth(strSkillRow) - (screenWidth - 10);
                        if (maxScroll < 0) {
                            maxScroll = 0;
                        }
                        Menu_CalcStringFormatPos(mainFont, strSkillRow);
                    }
                    break;
                case 27:
                case 28:
                    if (phase == 2) {
                        prepareFont(mainFont, getBlockOffset(pendingMenu, 0));
                        int offset = getBlockOffset(menuId, 2);
                        int shift = 0;
                        if (menuId == 28) {
                            shift = 1;
                        }
                        for (int k = 0; k < 41; k++) {
                            if (k >= optionCount) {
                                glyphData[offset + 6 + (k + shift << 2)] |= 0x80;
                            } else {
                                glyphData[offset + 6 + (k + shift << 2)] &= ~0x80;
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        private void onKeyEvent(int menuId, int itemId, int action, int value) {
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
                    if (menuId == 11 && value == (currentSelection & 0xff)) {
                        int valIdx = getValueIndex(menuId, 1);
                        if (action == 1) {
                            menuValues[valIdx]--;
                        }
                        if (action == 4) {
                            menuValues[valIdx]++;
                        }
                        int dataOffset = getBlockOffset(menuId, 2);
                        int count = getOptionCount(getBlockOffset(glyphData[dataOffset + 7 + (valIdx << 2)], 1) + 0);
                        // Wrap around
                        if (menuValues[valIdx] < 0) {
                            menuValues[valIdx] = count - 1;
                        }
                        if (menuValues[valIdx] == count) {
                            menuValues[valIdx] = 0;
                        }
                    }
                    break;
                case 2:
                    if (action == 0) {
                        hoverSelection = -1;
                        if (currentSelection < 0) {
                            currentSelection = defaultSelection;
                            Menu_ChangeMenuData(menuId, 2, 2, 1);
                            break;
                        }
                        Menu_ChangeMenuData(menuId, 2, 2, 10);
                    }
                    break;
                case 3:
                    if (action == 0) {
                        if (currentSelection < 0) {
                            currentSelection = defaultSelection;
                            Menu_ChangeMenuData(menuId, 3, 2, 2);
                            break;
                        }
                        Menu_ChangeMenuData(menuId, 3, 2, 12);
                    }
                    break;
                case 7:
                    if (action == 0) {
                        clearFilled();
                        game.setMasterState(6, false);
                    }
                    break;
                case 10:
                    if (action == 0) {
                        pendingAction = 1;
                    }
                    break;
                case 13:
                    if (action == 0) {
                        lastSlotValue = 1;
                        if (currentSlot == lastFilledSlot) {
                            Menu_ChangeMenuData(menuId, 13, 2, 13);
                            break;
                        }
                        Menu_ChangeMenuData(menuId, 13, 2, 12);
                        pendingAction = 1;
                    }
                    break;
                case 14:
                    if (action == 0) {
                        resetSelection();
                        for (int slot = 0; slot < 176; slot++) {
                            slotFlags[slot] = 0;
                        }
                        currentSlot = 0;
                        filledCount = 0;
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
            for (int col = 0; col < count; col++) {
                drawGlyph(g, getGlyphRef(format, col), cur, y, anchor, false);
                cur = x + columnWidths[col];
            }
            int lineY = y + (smallFont.getHeight() - 1);
            g.drawLine(0, lineY, screenWidth, lineY);
        }

        // Draws one menu item at (x, y); returns the width used, or 1/0 as a drawn flag
        private int drawMenuItem(Graphics g, int menuId, int item, int textRef, int x, int y, boolean selected) {
            int result = 0;
            // Formation picture with its boxes and connecting lines
            if (item == -1 && menuId == 14) {
                g.setColor(0x164597);
                int boxWidth = columnWidths[0] - 12;
                int rowHeight = digitFont.getHeight() + 3;
                for (int i = 0; i < 32; i += 4) {
                    if (scrollPos < hitRegions[i + 1] && scrollPos + viewHeight >= hitRegions[i + 0]) {
                        int kind = hitRegions[i + 2];
                        int slotBase = hitRegions[i + 3];
                        int boxX = x + columnWidths[0] * kind;
                        if (kind == 4) {
                            g.setGrayScale(0);
                            int lineY = y + hitRegions[i + 0] - scrollPos;
                            for (int k = 0; k < 3; k++) {
                                int end = appendGlyphs(glyphData, getGlyphRef(6, k), 0, true);
                                if (filledCount >= kind) {
                                    int glyph = getGlyphRef((currentSelection >> 8) + 0, slotData[slotBase + k]);
                                    end = appendGlyphs(glyphData, glyph, end, true);
                                }
                                drawGlyphs(g, digitGlyphs, 0, end, boxX, lineY, 20, false);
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
                            int rectY = y + hitRegions[i + 0] + 1 + lineLength - scrollPos;
                            g.fillRect(boxX - 2, rectY - 1, boxWidth + 2, rowHeight);
                            g.fillRect(boxX - 2, rectY - 1 + rowHeight, boxWidth + 2, rowHeight);
                            g.setGrayScale(0);
                            g.drawLine(boxX + (boxWidth >> 1), rectY - 1, boxX + (boxWidth >> 1), rectY - 1 - lineLength);
                            g.drawLine(boxX + (boxWidth >> 1), rectY - 1 + (rowHeight << 1), boxX + (boxWidth >> 1),
                                    rectY - 1 + (rowHeight << 1) + lineLength);
                            if (kind < 3) {
                                g.drawLine(boxX - 2 + boxWidth, rectY - 1 + rowHeight,
                                        boxX + (columnWidths[0] + (boxWidth >> 1)), rectY - 1 + rowHeight);
                            }
                            g.setGrayScale(255);
                            g.drawLine(boxX - 1, rectY - 1 + rowHeight, boxX + boxWidth - 2, rectY - 1 + rowHeight);
                            rectY += 2;
                            if (filledCount >= kind) {
                                drawGlyph(g, getGlyphRef((currentSelection >> 8) + 0, slotData[slotBase + 0] & 0xff),
                                        boxX, rectY, 20, false);
                                drawGlyph(g, getGlyphRef((currentSelection >> 8) + 0, slotData[slotBase + 1] & 0xff),
                                        boxX, rectY + rowHeight, 20, false);
                            }
                            g.setColor(0x164597);
                        }
                    }
                }
                return mainFont.stringWidth(strFormationRow);
            }
            if (item >= 139 && item <= 179) {
                int option = item - 139;
                int start = 0;
                for (int k = 0; k < option; k++) {
                    if (menuValues[k] == -1) {
                        start++;
                    } else {
                        start += menuValues[k];
                    }
                }
                if (menuValues[option] != -1) {
                    int glyphStart = start + (getBlockOffset(pendingMenu, 0) + 2);
                    drawGlyphs(g, glyphData, glyphStart, menuValues[option], 1, y, 20, false);
                }
                result = 1;
            }
            // Fixture results: team name and score
            if (item >= 66 && item <= 129) {
                int pair = item - 66 << 1;
                drawGlyph(g, getGlyphRef((currentSelection >> 8) + 0, fixtureResults[pair + 0]), x, y, 20, false);
                int end = buildNumberGlyphs(fixtureResults[pair + 1], 0, 2, false, false);
                drawGlyphs(g, digitGlyphs, 0, end, x + columnWidths[0], y, 20, false);
                result = mainFont.stringWidth(strSkillRow);
            }
            // Match statistics: both teams' values side by side
            if (item >= 58 && item <= 63) {
                int pair = item - 58 << 1;
                int left = x - mainFont.stringWidth(strMatchStatsRow) / 2;
                g.setFont(mainFont);
                int shade;
                if (selected) {
                    shade = 128;
                } else {
                    shade = 96;
                }
                g.setColor(shade << 16);
                int end = buildNumberGlyphs(gdMatchStats[pair + 0], 0, 3, false, false);
                drawGlyphs(g, digitGlyphs, 0, end, left + columnWidths[0], y, 20, false);
                g.setColor(shade);
                end = buildNumberGlyphs(gdMatchStats[pair + 1], 0, 3, false, false);
                drawGlyphs(g, digitGlyphs, 0, end, left + columnWidths[1], y, 20, false);
                return screenWidth - 19;
            }
            if (item >= 52 && item <= 57) {
                drawGlyph(g, textRef, x, y, 20, false);
                int end = buildNumberGlyphs(teamStats[item - 52 + 2], 0, 5, false, false);
                drawGlyphs(g, digitGlyphs, 0, end, x + columnWidths[0], y, 20, false);
                return mainFont.stringWidth(strTeamRow);
            }
            if (item == 31) {
                drawHeaderRow(g, x, y, 13, 8);
                return mainFont.stringWidth(strPlayerRow);
            }
            // Player row: name, three pairs of skill values and position
            if (item >= 32 && item <= 46) {
                if (item - 32 == swapSource) {
                    g.setColor(0);
                }
                int slot = item - 32;
                int base = (currentSelection & 0xff) * 339 + playerOrder[slot] * 22 + 9;
                drawGlyphs(g, playerData, base, 16, x, y, 20, false);
                for (int k = 0; k < 3; k++) {
                    int end = buildNumberGlyphs(playerData[base + 18 + k] >> 4 & 0xf, 0, 2, false, false);
                    drawGlyphs(g, digitGlyphs, 0, end, x + columnWidths[k * 2 + 1], y, 20, false);
                    end = buildNumberGlyphs(playerData[base + 18 + k] & 0xf, 0, 2, false, false);
                    drawGlyphs(g, digitGlyphs, 0, end, x + columnWidths[k * 2 + 2], y, 20, false);
                }
                drawGlyph(g, getGlyphRef(12, positions[slot]), x + columnWidths[0], y, 20, false);
                return mainFont.stringWidth(strPlayerRow);
            }
            if (item >= 15 && item <= 30) {
                int idx = item - 15;
                g.setColor(0x164597);
                int boxWidth = columnWidths[0] - 12;
                g.fillRect(x - 2, y - 1, boxWidth, digitFont.getHeight() + 3);
                if ((idx & 1) == 1) {
                    g.setGrayScale(0);
                    g.drawLine(x - 2 + boxWidth, y - 1, x + (columnWidths[0] + (boxWidth >> 1)), y - 1);
                    g.setGrayScale(255);
                    g.drawLine(x - 1, y - 1, x - 4 + boxWidth, y - 1);
                }
                int glyph = slotData[20 + idx] & 0xff;
                g.setGrayScale(255);
                y += 2;
                drawGlyph(g, getGlyphRef((currentSelection >> 8) + 0, glyph), x, y, 20, false);
                g.setGrayScale(0);
                return mainFont.stringWidth(strFormationRow);
            }
            switch (item) {
                case 8:
                    if (menuId == 12 && currentSlot == lastFilledSlot) {
                        int winner = findWinnerIndex();
                        if (winner >= 0) {
                            int glyph = getGlyphRef(7, winner);
                            g.setColor(0xC40000);
                            drawGlyph(g, glyph, x, y, 17, false);
                        }
                    } else {
                        drawGlyph(g, getGlyphRef((prevSelection >> 8) + 0, prevSelection & 0xff), x, y, 17, false);
                    }
                    result = 1;
                    break;
                case 9:
                    if (menuId != 12 || currentSlot != lastFilledSlot) {
                        drawGlyph(g, getGlyphRef((hoverSelection >> 8) + 0, hoverSelection & 0xff), x, y, 17, false);
                    }
                    result = 1;
                    break;
                case 11:
                    if (currentSlot == lastFilledSlot) {
                        int textId;
                        if (findWinnerIndex() >= 0) {
                            textId = 57;
                        } else {
                            textId = 56;
                        }
                        int glyph = getBlockOffset(textId, 0);
                        g.setColor(0xC40000);
                        drawGlyph(g, glyph, x, y, 17, false);
                    } else {
                        drawGlyph(g, getGlyphRef(5, resultIndex), x, y, 17, false);
                    }
                    result = 1;
                    break;
                case 12:
                    if (currentSlot == lastFilledSlot) {
                        result = 1;
                    }
                    break;
                case 49:
                case 51:
                    {
                        // Pitch image with a dot for each player of the formation
                        int fieldW = images[1].getWidth();
                        g.drawImage(images[1], x, y, 17);
                        int centerX = x + fieldW / 2;
                        for (int k = 0; k < 11; k++) {
                            int dx = (game.theTeams[2][9 + k * 2 + 1] >> 15) * 75 >> 8;
                            int dy = (game.theTeams[2][9 + k * 2 + 0] >> 15) * 75 >> 8;
                            if (k != 0) {
                                dx += 5;
                                if (item == 51) {
                                    dx -= (menuValues[1] - 5) * 2;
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
                        int labelY = y + (digitFont.getHeight() + 5);
                        drawGlyph(g, getBlockOffset(50, 0), x - screenWidth / 4 - 2, labelY, 24, false);
                        drawGlyph(g, getBlockOffset(51, 0), x + screenWidth / 4 + 2, labelY, 20, false);
                        g.setFont(digitFont);
                        break;
                    }
                default:
                    break;
            }
            return result;
        }
    }
}
