import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class Fifa extends MIDlet {

    class Game extends FullCanvas implements Runnable {
        private volatile Thread gameThread;
        private byte[] pitchMap;
        private short[] pitchTiles;
        private byte[] playerSprites;
        private byte[] playerPalette;
        private short[] ballSprites;
        private short[] playerFrames0;
        private short[] playerFrames1;
        private short[] playerFrames2;
        private short[] markerSprites;
        private Image eaLogo;
        private Image fifaLogo;
        private Image numbersImage;
        private Image scratchImage;
        private int[] teamInfo;
        private byte[] playerStates;
        private int[] ball;
        public int[][] theTeams;
        private int[][][] players;
        private int[][] formationGridA;
        private int[][] formationGridB;
        private byte[][] teamBuffers;
        private int[][] teamPlayerOrder;
        private int[] playerOrder;
        private byte[] flagBytes;
        private int[] playerTemp;
        private byte[] byteTemp;
        private byte[] rowMarks;
        private byte[] columnMarks;
        private int[] ballTemp;
        private int[][] teamArrays;
        private byte[] keyMap;
        private byte[] dirValues;
        private byte[] dirFrames;
        public int[] rand_numbers;
        private int controlledTeam;
        private int matchState;
        private int matchSubState;
        private int matchTimer;
        private boolean paused;
        private int frameDelay;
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
            dirValues = new byte[]{50, 50, 30, 10, 10, 10, 30, 50};
            dirFrames = new byte[]{2, 5, 8, 10, 0, 3, 6, 9};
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
                playerFrames0 = new short[65536];
                playerFrames1 = new short[65536];
                playerFrames2 = new short[65536];
                sinTable = ByteArrayToInt(ReadByteArray("sintab.bin", 1024), 1024);
                sqrtTable = ReadByteArray("sqrttab.bin", 2048);
                atanTable = ReadByteArray("atantab.bin", 520);
                eaLogo = Image.createImage("/ea.png");
                fifaLogo = Image.createImage("/fifa.png");
                playerStates = ReadByteArray("pstate.bin", 105);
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
            for (int i = 0; i < 64; i++) {
                rand_numbers[i] = random.nextInt();
            }
            menuSystem = new SmallMenuSystem(this);
            tiledBackgroundCreate(pitchTiles, pitchMap, 24, 40);
            formationInst = new Formation(this);
            theTeams = new int[3][31];
            ball = new int[12];
            players = new int[2][11][49];
            formationGridA = new int[24][44];
            formationGridB = new int[32][44];
            rowMarks = new byte[24];
            columnMarks = new byte[32];
            teamInfo = new int[2];
            teamArrays = new int[2][];
            teamBuffers = new byte[2][384];
            teamPlayerOrder = new int[2][11];
            playerOrder = new int[11];
            flagBytes = new byte[8];
            playerTemp = new int[11];
            byteTemp = new byte[32];
            ballTemp = new int[12];
            for (int i = 0; i < 24; i++) {
                if (i < 2) {
                    rowMarks[i] = -32;
                } else if (i > 21) {
                    rowMarks[i] = 14;
                } else {
                    rowMarks[i] = 0;
                }
            }
            for (int i = 0; i < 32; i++) {
                if (i < 4) {
                    columnMarks[i] = 56;
                } else if (i > 27) {
                    columnMarks[i] = -125;
                } else {
                    columnMarks[i] = 0;
                }
            }
            // Key code (low byte) to input bit mask
            keyMap = new byte[256];
            for (int i = 0; i < 256; i++) {
                keyMap[i] = 0;
            }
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
            frameDelay = 20;
            addSprites();
            setMasterState(0, false);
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
        public void ConvertPlayerData(short[] ss, byte[] bs, byte[] bs1, int i, int i1) {
            int i2 = 32;
            int i3 = 2048;
            for (int i4 = 0; i4 < i3; i4++) {
                int i5 = i4 * 16;
                int i6 = i4 * 32;
                for (int i7 = 0; i7 < i2 >> 1; i7++) {
                    int i8 = (bs[i5 + i7] & 0xf) * 3;
                    if (i8 >= 36 && i8 < 42 && i1 == 1) {
                        i8 = (30 + (i8 / 3 & 1)) * 3;
                    }
                    if (i8 >= 42) {
                        i8 = (16 + (i << 1) + (i8 / 3 & 1)) * 3;
                    }
                    if (i8 == 0) {
                        ss[i6 + i7 * 2 + 0] = 0;
                    } else {
                        ss[i6 + i7 * 2 + 0] = (short) (0xf000 | (bs1[i8 + 0] & 0xf0) << 4 | bs1[i8 + 1] & 0xf0
                                | (bs1[i8 + 2] & 0xf0) >> 4);
                    }
                    int i9 = (bs[i5 + i7] >> 4 & 0xf) * 3;
                    if (i9 >= 36 && i9 < 42 && i1 == 1) {
                        i9 = (30 + (i9 & 1)) * 3;
                    }
                    if (i9 >= 42) {
                        i9 = (16 + (i << 1) + (i9 / 3 & 1)) * 3;
                    }
                    if (i9 == 0) {
                        ss[i6 + i7 * 2 + 1] = 0;
                    } else {
                        ss[i6 + i7 * 2 + 1] = (short) (0xf000 | (bs1[i9 + 0] & 0xf0) << 4 | bs1[i9 + 1] & 0xf0
                                | (bs1[i9 + 2] & 0xf0) >> 4);
                    }
                }
            }
        }

        public short[] ReadShortArray(String s, int i) {
            byte[] bs = ReadByteArray(s, i);
            short[] ss = new short[i >> 1];
            for (int i1 = 0; i1 < i >> 1; i1++) {
                ss[i1] = (short) (bs[i1 * 2] & 0xff | (bs[i1 * 2 + 1] & 0xff) << 8);
            }
            return ss;
        }

        public byte[] ReadByteArray(String s, int i) {
            byte[] bs;
            try {
                InputStream resourceAsStream = getClass().getResourceAsStream(s);
                bs = new byte[i];
                resourceAsStream.read(bs, 0, i);
                resourceAsStream.close();
            } catch (Exception e) {
                bs = null;
            }
            return bs;
        }

        public void drawNDigitNumber(Graphics graphics, int i, int i1, int i2, int i3) {
            int i4 = i + 10 * (i3 - 1);
            for (int i5 = 0; i5 < i3; i5++) {
                int i6 = i2 % 10;
                graphics.setClip(i4, i1, 10, 16);
                graphics.drawImage(numbersImage, i4 - i6 * 10, i1, 20);
                i2 /= 10;
                i4 -= 10;
            }
            graphics.setClip(0, 0, 176, 208);
        }

        void tiledBackgroundCreate(short[] ss, byte[] bs, int i, int i1) {
            bgTiles = ss;
            bgMap = bs;
            bgMapWidth = i;
            bgMapHeight = i1;
            bgX = 0;
            bgY = 0;
            bgLastX = Integer.MAX_VALUE;
            bgLastY = Integer.MAX_VALUE;
            int i2 = 192;
            if (224 > i2) {
                i2 = 224;
            }
            bgStrip = new short[i2 * 16 * 16];
            try {
                bgImage = Image.createImage(192, 224);
                bgGraphics = bgImage.getGraphics();
            } catch (Exception e) {}
        }

        void tiledBackgroundSetPos(int i, int i1) {
            if (i >= (bgMapWidth << 4) - 176) {
                i = (bgMapWidth << 4) - 176 - 1;
            }
            if (i < 0) {
                i = 0;
            }
            if (i1 >= (bgMapHeight << 4) - 208) {
                i1 = (bgMapHeight << 4) - 208 - 1;
            }
            if (i1 < 0) {
                i1 = 0;
            }
            bgX = i;
            bgY = i1;
        }

        // The buffer image wraps around; only the new tile column/row is redrawn on small scrolls
        void tiledBackgroundDraw(Graphics graphics) {
            try {
                DirectGraphics directGraphics = DirectUtils.getDirectGraphics(bgGraphics);
                int i = bgX % 192;
                int i1 = bgY % 224;
                int i2 = bgX - bgLastX;
                int i3 = bgY - bgLastY;
                if (i2 < 0) {
                    i2 = -i2;
                }
                if (i3 < 0) {
                    i3 = -i3;
                }
                if (i2 <= 16 && i3 <= 16) {
                    if (bgX >> 4 != bgLastX >> 4) {
                        int i4 = i >> 4;
                        int i5 = i1 & ~0xf;
                        int i6 = (bgY >> 4) * bgMapWidth + (bgX >> 4);
                        if (bgX > bgLastX) {
                            i4 += 11;
                            if (i4 >= 12) {
                                i4 -= 12;
                            }
                            i6 += 11;
                        }
                        int i7 = i6 - bgMapWidth;
                        for (int i8 = 14; i8 > 0; i8--) {
                            int i9 = (bgMap[i7 += bgMapWidth] & 0xff) << 8;
                            System.arraycopy(bgTiles, i9, bgStrip, i5 << 4, 256);
                            i5 += 16;
                            if (i5 >= 224) {
                                i5 = 0;
                            }
                        }
                        directGraphics.drawPixels(bgStrip, false, 0, 16, i4 << 4, 0, 16, 224, 0, 4444);
                    }
                    if (bgY >> 4 != bgLastY >> 4) {
                        int i4 = i >> 4;
                        int i5 = i1 & ~0xf;
                        int i6 = (bgY >> 4) * bgMapWidth + (bgX >> 4);
                        if (bgY > bgLastY) {
                            i5 += 208;
                            if (i5 >= 224) {
                                i5 -= 224;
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
                                i9 += 192;
                            }
                            if (++i4 >= 12) {
                                i4 = 0;
                            }
                        }
                        directGraphics.drawPixels(bgStrip, false, 0, 192, 0, i5, 192, 16, 0, 4444);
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
                            if (i5 >= 224) {
                                i5 = 0;
                            }
                        }
                        directGraphics.drawPixels(bgStrip, false, 0, 16, i4 << 4, 0, 16, 224, 0, 4444);
                        if (++i4 >= 12) {
                            i4 = 0;
                        }
                    }
                }
                graphics.drawImage(bgImage, -i, -i1, 0x10 | 4);
                graphics.drawImage(bgImage, -i + 192, -i1, 0x10 | 4);
                graphics.drawImage(bgImage, -i, -i1 + 224, 0x10 | 4);
                graphics.drawImage(bgImage, -i + 192, -i1 + 224, 0x10 | 4);
                bgLastX = bgX;
                bgLastY = bgY;
            } catch (Exception e) {}
        }

        public int atanRout(int i, int i1) {
            int i2 = 0;
            if (i < 0) {
                i2 |= 0x100;
                i = -i;
            }
            if (i1 < 0) {
                i2 |= 0x80;
                i1 = -i1;
            }
            int i3;
            if (i == i1) {
                i3 = atanTable[512 + (i2 >> 6)] & 0xff;
            } else {
                if (i1 < i) {
                    i2 |= 0x40;
                    int i4 = i;
                    i = i1;
                    i1 = i4;
                }
                if (i1 == 0) {
                    i3 = atanTable[i2] & 0xff;
                } else {
                    i3 = atanTable[(i << 6) / i1 + i2] & 0xff;
                }
            }
            return i3;
        }

        private void drawScore(Graphics graphics, int i, int i1) {
            int i2 = theTeams[controlledTeam][8];
            int i3 = theTeams[controlledTeam ^ 1][8];
            graphics.setGrayScale(0);
            graphics.fillRect(i + 21, i1 + 6, 8, 3);
            graphics.setGrayScale(255);
            graphics.drawLine(i + 22, i1 + 7, i + 27, i1 + 7);
            if (i2 < 10) {
                drawNDigitNumber(graphics, i + 10, i1 + 0, i2, 1);
            } else {
                drawNDigitNumber(graphics, i + 0, i1 + 0, i2, 2);
            }
            if (i3 < 10) {
                drawNDigitNumber(graphics, i + 30, i1 + 0, i3, 1);
            } else {
                drawNDigitNumber(graphics, i + 30, i1 + 0, i3, 2);
            }
        }

        public int[] ByteArrayToInt(byte[] bs, int i) {
            int[] is = new int[i >> 2];
            int i1 = 0;
            int i2 = 0;
            while (i1 < i >> 2) {
                is[i1] = bs[i2] & 0xff | (bs[i2 + 1] & 0xff) << 8 | (bs[i2 + 2] & 0xff) << 16
                        | (bs[i2 + 3] & 0xff) << 24;
                i1++;
                i2 += 4;
            }
            return is;
        }

        void Team_Init(int[] is, int i, int i1) {
            is[0] = i;
            is[6] = i1;
            is[4] = 0;
            is[3] = 0;
            formationInst.Create(is, formationGridA, formationGridB);
            for (int i2 = 0; i2 < 11; i2++) {
                Player_Init(players[i][i2], is, i2);
            }
            formationInst.SetPlayerPP(is, players[i]);
        }

        void Team_ReInit(int[] is, int i) {
            formationInst.Create(is, formationGridA, formationGridB);
            formationInst.SetPlayerPP(is, players[i]);
        }

        int Team_FindPlayer(int i, int i1) {
            int i2;
            if (ball[0] < 2883584 && theTeams[i][6] == 1 || ball[0] > 2883584 && theTeams[i][6] == 0) {
                i2 = i1 + 1;
            } else {
                i2 = i1 - 1;
            }
            int i3 = -1;
            int i4 = -1;
            for (int i5 = 0; i5 < 11; i5++) {
                if (players[i][i5][14] == i2) {
                    i4 = i5;
                }
                if (players[i][i5][14] == i1) {
                    i3 = i5;
                }
            }
            if (i4 == -1) {
                i4 = i3;
            }
            return i4;
        }
    }
}
