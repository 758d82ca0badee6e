import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class Fifa extends MIDlet {

    class Game extends FullCanvas implements Runnable {

        private Image _$44516;
        private int[] _$44523;
        public int[][] theTeams;
        private int[][][] _$44525;
        private byte[][] _$44528;
        private int[][] _$44529;
        private int[] _$44530;
        private byte[] _$44531;
        private int[] _$44532;
        private byte[] _$44533;
        private int _$44534;
        private int[] _$44537;
        private int _$44539;
        private int _$44541;
        private int _$44543;
        private int _$44544;
        private int _$44545;
        private int _$44546;
        private int _$44547;
        private int _$44548;
        private int _$44550;
        private int _$44551;
        private int[][] _$44552;
        private int _$44553;
        private int _$44554;
        private int _$44555;
        private int _$44556;
        private int _$44557;
        private int _$44558;
        private int _$44559;
        private int _$44560;
        private int _$44561;
        private int _$44562;
        private int _$44566;
        private int _$44567;
        private int _$44570;
        public int[] rand_numbers;
        public int rand_index;
        private int _$44573;
        private int _$44574;
        private int _$44575;
        private int _$44576;
        private int _$44577;
        private int _$44578;
        public int matchTimerMinute;
        private int _$44580;
        private int _$44581;
        private int _$44583;
        private int _$44585;
        private int _$44588;
        private int _$44589;
        private int _$44590;
        private int[] _$44591;
        private Sound[] _$44594;
        private int _$44595;
        private int _$44596;
        private int[] _$44597;
        private int _$5592;
        private SmallMenuSystem _$44604;

        private void _$44721() {
            for (int i = 0; i < 12; i++) {
                _$44604.gdMatchStats[i] = _$44537[i];
            }
            int total = _$44537[10] + _$44537[11];
            if (total != 0) {
                _$44604.gdMatchStats[10] = (_$44537[10] * 100) / total;
                _$44604.gdMatchStats[11] = 100 - _$44604.gdMatchStats[10];
            } else {
                _$44604.gdMatchStats[10] = 0;
                _$44604.gdMatchStats[11] = 0;
            }
        }

        public void setMasterState(int state, boolean reset) {
            _$44566 = 0;
            _$44546 = state;
            switch (state) { // MASTER STATES
                case 5:
                    _$44721();
                    _$44604.Menu_FromMatch();
                    spritesOff();
                    _$44546 = 1;
                    break;
                case 3:
                    if (reset) {
                        _$44577 = 0;
                        _$44545 = 0;
                        _$44534 = _$44581 ^ _$44583;
                        Team_Init(theTeams[0], 0, (_$44534 ^ 1));
                        Team_Init(theTeams[1], 1, _$44534);
                        Team_SetState(theTeams[0], 0);
                        Team_SetState(theTeams[1], 0);
                        _$44523[0] = (48 << 16);
                        _$44523[1] = (80 << 16);
                        _$44523[2] = 0;
                        _$44523[8] = 0;
                        _$44523[9] = 0;
                        _$44523[11] = 0;
                        _$44541 = 0;
                        _$44539 = -1;
                        _$44560 = 0;
                        _$44554 = -1;
                        _$44555 = -1;
                        _$44553 = -1;
                        _$44556 = 40000;
                        _$44557 = 40000;
                        _$44558 = 40000;
                        _$44559 = 40000;
                        _$44550 = 1000;
                        _$44551 = -1;
                        _$44547 = 1;
                        _$44589 = -1;
                        _$44590 = 0;
                        _$44585 = 4 * _$44588;
                        _$5592 = 49;
                        _$44543 = 1;
                        _$44544 = 0;
                        _$44567 = 0;
                        _$44570 = 0;
                        _$44561 = _$44525[_$44534][10][0];
                        _$44562 = _$44525[_$44534][10][1];
                        for (int i = 0; i < 11; i++) {
                            _$44529[0][i] = -1;
                            _$44529[1][i] = -1;
                            _$44532[i] = -1;
                            _$44530[i] = -1;
                        }
                        for (int i = 0; i < 8; i++) {
                            _$44531[i] = 0;
                        }
                        for (int i = 0; i < 32; i++) {
                            _$44533[i] = 0;
                        }
                        for (int i = 0; i < 384; i++) {
                            _$44528[0][i] = 0;
                            _$44528[1][i] = 0;
                        }
                    } else {
                        Team_ReInit(theTeams[0], 0);
                        Team_ReInit(theTeams[1], 1);
                    }
                    _$44578 = ((int) System.currentTimeMillis()) - (_$44577 * matchTimerMinute);
                    break;
                case 0:
                    _$44548 = (int) System.currentTimeMillis();
                    _$44547 = 1;
                    break;

                case 6:
                    try {
                        _$44516 = Image.createImage("/dbi.png");
                    } catch (Exception ex) {
                    }
                    _$44548 = (int) System.currentTimeMillis();
                    _$44547 = 0;
                    break;
                case 1:
                    spritesOff();
                    break;
                case 4:
                    _$44721();
                    _$44604._$44723(22, 0);
                    if (_$44581 == 1) {
                        _$44580++;
                    }
                    _$44581 ^= 1;
                    spritesOff();
                    break;
                case 2:
                    spritesOff();
                    _$44721();
                    _$44604._$44723(23, 0);
                    break;
            }
            System.gc();
            Runtime.getRuntime().freeMemory();
            System.gc();
            System.gc();
        }

        // UTILS //////////////////////////////////////////////////////////////////////
        private void _$44725(int soundIndex) {
            if (_$44594[soundIndex] != null) {
                if (_$44595 >= 0) {
                    if (((int) System.currentTimeMillis()) - _$44596 < _$44597[_$44595]) {
                        return;
                    }
                    _$44594[_$44595].stop();
                }
                _$44594[soundIndex].play(1);
                _$44596 = (int) System.currentTimeMillis();
                _$44595 = soundIndex;
            }
        }

        public void Ball_OutOfPlay(int state) {
            _$44573 = 0;
            _$44733();
            int i1 = _$44534;
            if (state == 1) {
                _$44534 = (i1 ^ 1);
                Team_SetState(theTeams[0], 7);
                Team_SetState(theTeams[1], 7);
                _$44547 = 9;
            } else {
                int side = ((state == 2) ? 1 : 0) ^ theTeams[0][6];
                _$44534 = side;
                int i3 = (_$44523[0] >> 16) - 48;
                if (i3 > -13 && i3 < 13 && _$44523[2] == 0) {
                    _$44523[11] = 1;
                    if (_$44604.gdSound == 1) {
                        _$44725(0);
                    }
                    int t1 = side ^ 1;
                    _$44537[t1]++;
                    theTeams[t1][8]++;
                    _$44576 = _$44575;
                    int substate;
                    if (i1 == side) {
                        _$44547 = 5;
                        substate = 4;
                    } else {
                        _$44547 = 4;
                        substate = 3;
                    }
                    _$44548 = 2 * _$44588;
                    Team_SetState(theTeams[t1], substate);
                    Team_SetState(theTeams[side], 4);
                } else {
                    int x;
                    int y;
                    int dx;
                    int dy;
                    if (side == i1) {
                        if (_$44604.gdSound == 1) {
                            _$44725(1);
                        }
                        _$44537[6 + (side ^ 1)]++;
                        _$44534 = side ^ 1;
                        if (i3 < 0) {
                            x = 2;
                        } else {
                            x = 86;
                        }
                        y = 142;
                        dx = 12;
                        dy = 28;
                    } else {
                        dx = 12;
                        dy = 16;
                        x = 44;
                        y = 137;
                    }
                    if (state == 2) {
                        y = 144 - y;
                        dy = 32 - dy;
                    }
                    _$44523[0] = (((x + 4) << 16));
                    _$44523[1] = (((y + 8) << 16));
                    _$44523[2] = 0; // z = 0
                    _$44523[6] = dx; // dx
                    _$44523[7] = dy; // dy
                    if (side == i1) {
                        Team_SetState(theTeams[0], 9);
                        Team_SetState(theTeams[1], 9);
                        _$44547 = 11;
                    } else {
                        Team_SetState(theTeams[0], 8);
                        Team_SetState(theTeams[1], 8);
                        _$44547 = 10;
                    }
                }
            }
            if (_$44604.gdSound == 1) {
                _$44725(2);
            }
        }

        private void _$44682(int[] nums, int arg2) { // Clamp x,y
            int v0 = nums[0];
            int v1 = nums[1];
            int v3Raw = 64;
            if (arg2 == 1) {
                if ((_$44523[1] >> 16) < 72) {
                    if (v1 < 2490368) {
                        v1 = 2490368;
                    }
                } else if (v1 > 7995392) {
                    v1 = 7995392;
                }
            } else {
                if ((_$44523[0] >> 16) > 48) {
                    v3Raw = -64;
                }
                if ((_$44523[1] >> 16) > 80) {
                    v3Raw = -v3Raw;
                }
            }
            int dx = (v0 - _$44523[0]) >> 16;
            int dy = (v1 - _$44523[1]) >> 16;
            int v3 = v3Raw;
            if (((dx * dx + dy * dy) < 576)) {
                int a = atanRout(dx, dy);
                while (true) {
                    int x = (_$44591[a] * 24) + _$44523[0];
                    int y = (_$44591[(a + 64) & 255] * 24) + _$44523[1];
                    if (x <= 262144
                            || x >= 6029312
                            || y <= 524288
                            || y >= 9961472) {
                        a += v3;
                        if (a >= 256) {
                            a -= 256;
                        }
                        if (a < 0) {
                            a += 256;
                        }
                    } else {
                        v0 = x;
                        v1 = y;
                        break;
                    }
                }
            }
            nums[0] = v0;
            nums[1] = v1;
        }

        private void _$44740(int key, int[] cords) {
            _$44537[8 + (key ^ 1)]++;
            _$44733();
            _$44534 = key;
            int a;
            int b = (cords[0] >> 16) - 48;
            int c = (cords[1] >> 16) - 8;
            if (theTeams[key][6] == 1) {
                c = 144 - c;
            }
            if (_$44604.gdSound == 1) {
                _$44725(1);
            }
            _$44523[2] = 0; // z 
            if (c < 30 && b > -30 && b < 30) {
                _$44523[0] = (48 << 16);
                if (theTeams[key][6] == 0) {
                    _$44523[1] = (28 << 16);
                } else {
                    _$44523[1] = (132 << 16);
                }
                _$44523[2] = 0; // z 
                _$44547 = 13;
                a = 12;
            } else {
                _$44547 = 12;
                a = 11;
            }
            _$44523[6] = ((((_$44523[0] >> 16) - 4) * 192) / 88) >> 3;
            _$44523[7] = ((((_$44523[1] >> 16) - 8) << 8) / 144) >> 3;
            Team_SetState(theTeams[0], a);
            Team_SetState(theTeams[1], a);
        }

        private void _$44741(int key) {
            int b = 12; // dx
            int c = 16; // dy
            if (theTeams[key][6] == 1) {
                c = 32 - c;
            }
            _$44523[6] = b; // dx
            _$44523[7] = c; // dy
            Team_SetState(theTeams[0], 10);
            Team_SetState(theTeams[1], 10);
            _$44547 = 8;
        }

        private boolean _$44742(int[] pickerPlayer, int i3) {
            if (pickerPlayer[11] == 0) {
                int rand = rand_numbers[rand_index] & 0xFF;

                rand_index++;
                rand_index &= 0x3F; // cycles through the 64 random numbers
                if (rand < 224) {
                    int l7 = _$44523[3] >> 16;
                    int c2 = _$44523[4] >> 16;
                    if ((l7 * l7) + (c2 * c2) > 10) {
                        _$44534 = i3;
                        _$44523[2] = 100; // z
                        return true;
                    }
                }
            }

            if (i3 != 0) {
                _$44560 = 1;
            }
            _$44574 = pickerPlayer[40];
            _$44575 = pickerPlayer[11];
            _$44551 = -1;
            _$44534 = i3;
            _$44523[8] = 1; // pickedUpByPlayer
            _$44523[9] = 0;
            _$44523[3] = 0; // dx
            _$44523[4] = 0; // dy
            _$44523[2] = 0; // z
            pickerPlayer[13] = 1; // touchingBall
            _$44552[i3] = pickerPlayer;
            if (pickerPlayer[14] == 0) {
                _$44741(i3);
            } else if (pickerPlayer[16] != 1) {
                _$44677(pickerPlayer, theTeams[i3], 0, 0, 10);
            }
            return false;
        }

        private void _$44733() {
            int teamSlot = _$44534;
            _$44523[3] = 0; // dx
            _$44523[4] = 0; // dy
            if (_$44523[8] == 1) { // pickedUpByPlayer
                _$44523[8] = 0;
                _$44552[teamSlot][13] = 0; // touchingBall
                _$44550 = 5;
                int entity = _$44552[teamSlot][5];
                _$44551 = entity;
            }
        }

        // Clips the sprite to the 176x208 screen before drawing
        void NokiaDrawSprite(com.nokia.mid.ui.DirectGraphics g,
                short[] buffer, boolean processAlpha, int mtx, int mty, int ax,
                int ay, int w, int h) {
            if (ax < 0) {
                w += ax;
                mtx -= ax;
                ax = 0;
            } else if ((ax + w) > 176) {
                w = 176 - ax;
            }

            if (ay < 0) {
                h += ay;
                mtx -= ((ay) * mty);
                ay = 0;
            } else if ((ay + h) > 208) {
                h = 208 - ay;
            }

            if (w > 0 && h > 0) {
                g.drawPixels(buffer, processAlpha, mtx, mty, ax, ay, w, h, 0,
                        4444);
            }
        }

        private void _$44747(int param1, int param2, int param3) {
            _$44590++;
            if (_$44590 < (_$44588)) {
                _$44589 = -1;
                return;
            }
            if (_$44590 == (_$44588)) {
                int x = _$44525[param1][param2][0] >> 16;
                int y = _$44525[param1][param2][1] >> 16;
                int nearest = 0;
                int min = Integer.MAX_VALUE;
                for (int i = 0; i < 11; i++) {
                    if (i != param2) {
                        int dx = (_$44525[param1][i][0] >> 16) - x;
                        int dy = (_$44525[param1][i][1] >> 16) - y;
                        int dist = (dx * dx) + (dy * dy);
                        if (dist < min) {
                            min = dist;
                            nearest = i;
                        }
                    }
                }
                _$44589 = nearest;
                return;
            }
            if ((param3 & 15) == 0) {
                return;
            }
            int currentNearest = _$44589;
            int targetX = _$44525[param1][currentNearest][0] >> 16;
            int targetY = _$44525[param1][currentNearest][1] >> 16;
            int xMult = 1;
            int yMult = 1;
            int xShift = 0;
            int yShift = 0;
            int isYAxis = 0;
            if (param3 == 1) {
                xMult = -1;
                xShift = 2;
            }
            if (param3 == 2) {
                xShift = 2;
            }
            if (param3 == 4) {
                yMult = -1;
                yShift = 2;
                isYAxis = 1;
            }
            if (param3 == 8) {
                yShift = 2;
                isYAxis = 1;
            }
            int bestIdx = -1;
            int minDistSq = Integer.MAX_VALUE;
            for (int i = 0; i < 11; i++) {
                if (i != param2 && i != currentNearest) {
                    int pX = ((_$44525[param1][i][0] >> 16) - targetX) >> xShift;
                    int pY = ((_$44525[param1][i][1] >> 16) - targetY) >> yShift;
                    pX *= xMult;
                    pY *= yMult;
                    int gridVal = (isYAxis == 0) ? pX : pY;
                    if (gridVal > 0) {
                        int distSq = (pX * pX) + (pY * pY);
                        if (distSq < minDistSq) {
                            bestIdx = i;
                            minDistSq = distSq;
                        }
                    }
                }
            }
            if (bestIdx != -1) {
                _$44589 = bestIdx;
            }
        }

        private void _$44758(int key, int slot, int param3) {
            if (slot == -1) { // INVALID
                return;
            }
            int playerId = _$44552[key][11];
            if (playerId != slot) {
                if (_$44552[key][28] == 0) {
                    _$44677(_$44552[key], theTeams[key], 0, 0, 4);
                }
                _$44552[key] = _$44525[key][slot];
            }
            int state = _$44552[key][9];
            if (state == 12 || state == 13 || state == 20 || state == 21) {
                return;
            }
            _$44677(_$44552[key], theTeams[key], 0, 0, param3);
        }

    }
}
