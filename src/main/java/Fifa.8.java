import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class Fifa extends MIDlet {

    class Game extends FullCanvas implements Runnable {

        private short[] sprBall;
        private short[] sprTeam0;
        private short[] sprTeam1;
        private short[] sprKeeper;
        private short[] sprMarker;
        private int[] ballState;
        public int[][] theTeams;
        private int[][][] playerStates;
        private int[][] colCells;
        private int[][] rowCells;
        private byte[][] cellCount;
        private int[][] playerCell;
        private int[] zoneSlot;
        private byte[] zoneOccupied;
        private int[] angleSlot;
        private byte[] angleOccupied;
        private int activeTeam;
        private byte[] colMask;
        private byte[] rowMask;
        private int[] counters;
        private int passTarget;
        private int updateIndex;
        private int updatePhase;
        private int claimedFlags;
        private int matchState;
        private int stateTimer;
        private int idleTimer;
        private int excludedPlayer;
        private int[][] activePlayers;
        private int nearestIdx;
        private int minLeftIdx;
        private int minRightIdx;
        private int distMinA;
        private int distMinB;
        private int distMinLeft;
        private int distMinRight;
        private int kickReady;
        private int cameraX;
        private int cameraY;
        private int aimOffsetX;
        private int aimOffsetY;
        private int inputMask;
        private int zoneWeight;
        private byte[] zoneWeights;
        private byte[] phaseTable;
        private int animFrame;
        public int[] rand_numbers;
        public int rand_index;
        private int ballInPlay;
        private int refereeState;
        private int substitutePlayer;
        private int matchMinute;
        private int matchStartTime;
        public int matchTimerMinute;
        private int matchFormat;
        private int half;
        private int finalHalfMode;
        private int teamNameTimer;
        private int refereeTimer;
        private boolean refereeShown;
        private int tempo;
        private int pendingReceiver;
        private int aimTimer;
        private int[] sinTable;
        private byte[] dirTable;
        private int frameCounter;
        private SmallMenuSystem menu;

        public void gameUpdate(Graphics _gfx) {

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
                    counters[10 + activeTeam]++;
                }
                if (idleTimer-- <= 0) {
                    idleTimer = 1000;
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
                    _ballRowCell = ((ballState[1] >> 16) - 8 << 8) / 144 >> 3;
                }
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
                int[] _col = colCells[_ballColCell];
                int[] _row = rowCells[_ballRowCell];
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
                        setPlayerTarget(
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
                        setPlayerTarget(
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
                            setPlayerTarget(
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
                                setPlayerTarget(
                                        activePlayers[_oppTeam],
                                        theTeams[_oppTeam],
                                        0, 0, 4
                                );
                                tryTackle(_keeper, _gkTeam);
                                _hasBlocked = true;
                            }
                        }
                        if (!_hasBlocked) {
                            int _tendencyX = 48;
                            int _tendencyY;
                            if (theTeams[_gkTeam][6] == 1) {
                                _tendencyY = 8;
                            } else {
                                _tendencyY = 152;
                            }
                            if (_ballLive) {
                                // Move to where the ball crosses the goal line
                                int _intersectAtY;
                                if (theTeams[_gkTeam][6] == 1) {
                                    _intersectAtY = _tendencyY + 4;
                                } else {
                                    _intersectAtY = _tendencyY - 4;
                                }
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
                                if (_keeper[6] != _newCell) {
                                    _keeper[6] = _newCell;
                                    setPlayerTarget(
                                            _keeper,
                                            theTeams[_gkTeam],
                                            _intersectAtX << 16,
                                            _intersectAtY << 16,
                                            5
                                    );
                                }
                            } else {
                                int _dx = (ballState[0] >> 16) - _tendencyX;
                                int _dy = (ballState[1] >> 16) - _tendencyY;
                                if (_dx * _dx + _dy * _dy < 324) {
                                    // Ball is close: go for it
                                    int _ballX = ballState[0] >> 16;
                                    int _ballY = ballState[1] >> 16;
                                    int _newCell = (_ballY << 8) + _ballX;
                                    if (_keeper[6] != _newCell) {
                                        _keeper[6] = _newCell;
                                        setPlayerTarget(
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
                                        int _targetX = sinTable[_angle] * 13 + (_tendencyX << 16);
                                        int _targetY = sinTable[_angle + 64 & 0xff] * 13 + (_tendencyY << 16);
                                        setPlayerTarget(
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
                if (activeTeam != 0) {
                    if ((inputMask & 0x10) != 0) {
                        kickReady = 1;
                    }
                    inputMask &= ~0x10;
                } else {
                    kickReady = 0;
                }
                int _carrierDir = 0;
                int _playerWithBall = -1;
                int _minDist = 1000;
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
                                    byte _dir = dirTable[inputMask & 0xf];
                                    activePlayer[4] = 10000;
                                    // player starts moving or changes direction
                                    if (
                                            (claimedFlags & activePlayer[5]) == 0
                                                    ||
                                                    _dir != activePlayer[26]
                                    ) {
                                        activePlayer[17] = 1;
                                        claimedFlags |= activePlayer[5];
                                        activePlayer[26] = _dir;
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
                                _minDist = 0;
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
                                _minDist = 256 - prob;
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
                                    byte _dir = dirTable[inputMask & 0xf];
                                    activePlayer[4] = 10000;
                                    if (
                                            (claimedFlags & activePlayer[5]) == 0
                                                    ||
                                                    _dir != activePlayer[26]
                                    ) {
                                        activePlayer[17] = 1;
                                        claimedFlags |= activePlayer[5];
                                        activePlayer[26] = _dir;
                                        activePlayer[35] = _dir << 2;
                                        activePlayer[2] = sinTable[_dir << 5] * activePlayer[45] >> 7;
                                        activePlayer[3] = sinTable[(_dir << 5) + 64 & 0xff] * activePlayer[45] >> 7;
                                    }
                                }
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
                                    if ((rand_numbers[rand_index] & 0xff) < activePlayer[47]) {
                                        _carrier[13] = 0;
                                        setPlayerTarget(_carrier, theTeams[_teamID ^ 1], 0, 0, 23);
                                        tryTackle(activePlayer, _teamID);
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
                                if ((claimedFlags & _carrier[5]) != 0) {
                                    // Aim ahead of a moving carrier
                                    _targetX = _carrier[0] + (_carrier[2] << 4);
                                    _targetY = _carrier[1] + (_carrier[3] << 4);
                                } else {
                                    _targetX = _carrier[0];
                                    _targetY = _carrier[1];
                                }
                                activePlayer[23] = _carrier[35];
                                shadowPlayer(activePlayer, _targetX, _targetY);
                                break;
                            }
                            if (_dist < 9) {
                                int _goalDiff = theTeams[_teamID ^ 1][8] - theTeams[_teamID][8];
                                if (_goalDiff < 0) {
                                    _goalDiff = 0;
                                }
                                if ((rand_numbers[rand_index] & 0xff) < (_goalDiff << 5) + 48) {
                                    _newState = 33;
                                } else {
                                    _carrier[13] = 0;
                                    setPlayerTarget(_carrier, theTeams[_teamID ^ 1], 0, 0, 23);
                                    tryTackle(activePlayer, _teamID);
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
                                    setPlayerTarget(_carrier, theTeams[_teamID ^ 1], 0, 0, 23);
                                    tryTackle(activePlayer, _teamID);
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
                                    sendPlayerCommand(0, _selectedPlayer, inputMask);
                                    if ((inputMask & 0x10) != 0 || matchMinute - activePlayer[27] > 3) {
                                        _receiver = pendingReceiver;
                                    }
                                    inputMask = 0;
                                } else {
                                    sendPlayerCommand(1, activePlayer[11], 0);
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
                                    sendPlayerCommand(0, _selectedPlayer, inputMask);
                                    if ((inputMask & 0x10) != 0 || matchMinute - activePlayer[27] > 3) {
                                        _receiver = pendingReceiver;
                                    }
                                    inputMask = 0;
                                } else {
                                    sendPlayerCommand(1, activePlayer[11], 0);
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
                                shadowPlayer(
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
                                    shadowPlayer(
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
                                    int _foulChance = (_goalDiff << 5) + 32;
                                    if ((claimedFlags & _breaker[5]) == 0) {
                                        // Carrier is standing: take the ball
                                        _breaker[13] = 0;
                                        setPlayerTarget(_breaker, theTeams[_teamID ^ 1], 0, 0, 23);
                                        tryTackle(activePlayer, _teamID);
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
                                    sendPlayerCommand(0, _selectedPlayer, inputMask);
                                    if ((inputMask & 0x10) != 0 || matchMinute - activePlayer[27] > 3) {
                                        _receiver = pendingReceiver;
                                    }
                                    inputMask = 0;
                                } else {
                                    sendPlayerCommand(1, activePlayer[11], 0);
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
                                    sendPlayerCommand(0, _selectedPlayer, inputMask);
                                    if ((inputMask & 0x10) != 0 || matchMinute - activePlayer[27] > 3) {
                                        _receiver = pendingReceiver;
                                    }
                                    inputMask = 0;
                                } else {
                                    sendPlayerCommand(1, activePlayer[11], 0);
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
                                    sendPlayerCommand(0, _selectedPlayer, inputMask);
                                    if ((inputMask & 0x10) != 0 || matchMinute - activePlayer[27] > 3) {
                                        _receiver = pendingReceiver;
                                    }
                                    inputMask = 0;
                                } else {
                                    sendPlayerCommand(1, activePlayer[11], 0);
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
                                if ((rand_numbers[rand_index] & 0xff) < 220) {
                                    activePlayers[_teamID ^ 1][13] = 0;
                                    setPlayerTarget(activePlayers[_teamID ^ 1], theTeams[_teamID ^ 1], 0, 0, 34);
                                    tryTackle(activePlayer, _teamID);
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
                        setPlayerTarget(
                                activePlayer,
                                theTeams[_teamID],
                                0,
                                0,
                                _newState
                        );
                    }
                }
                int _bestDistPos = distMinA;
                int _bestDistNeg = distMinB;
                int _leftDistNeg = distMinLeft;
                int _rightDistNeg = distMinRight;
                int _ballPosX = ballState[0];
                int _ballPosY = ballState[1];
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
                                int _passSector = _angle + 4 >> 3 & 0x1f;
                                int _cellX = (_tgtPlayer[0] >> 16) - 4 >> 3;
                                int _cellY = (_tgtPlayer[1] >> 16) - 4 >> 3;
                                if (_cellX >= 0 && _cellY >= 0) {
                                    int _cell = (_cellY << 4) + _cellX;
                                    int _oppTeam = _team ^ 1;
                                    // Few opponents around the receiver and none on the passing line
                                    if (4 - (cellCount[_oppTeam][_cell] + cellCount[_oppTeam][_cell + 1]
                                            + cellCount[_oppTeam][_cell + 16]
                                            + cellCount[_oppTeam][_cell + 17]) << 6 > _minDist
                                            && angleOccupied[_passSector] == 0
                                            && angleOccupied[_passSector + 1 & 0x1f] == 0
                                            && angleOccupied[_passSector - 1 & 0x1f] == 0) {
                                        activePlayers[_team][36] = _itPlayerID;
                                    }
                                }
                            }
                        }
                    } else if (_itPlayerID != 0 && _tgtPlayer[28] == 0 && _dist < _bestDistPos) {
                        _bestDistPos = _dist;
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
                    if (_odist < _bestDistNeg) {
                        _bestDistNeg = _odist;
                    }
                    if (_itPlayerID != 0 && _otherPlayer[28] == 0) {
                        if (_ody * _otherPlayer[34] < 0) {
                            if (_odist < _leftDistNeg) {
                                _leftDistNeg = _odist;
                                minLeftIdx = _itPlayerID;
                            }
                        } else if (_odist < _rightDistNeg) {
                            _rightDistNeg = _odist;
                            minRightIdx = _itPlayerID;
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
                            int _oppZone = _odx + 2 >> 2 & 7;
                            zoneWeight += zoneWeights[_oppZone];
                            zoneOccupied[_oppZone]++;
                            zoneSlot[_itPlayerID] = _oppZone;
                        }
                    }
                }
                updatePhase = updatePhase + 1 & 3;
                if (updatePhase == 0) {
                    if (matchState == 7) {
                        int _side;
                        int _target;
                        if (_ballLive) {
                            _side = 20;
                            if (_leftDistNeg < _rightDistNeg) {
                                _target = minLeftIdx;
                            } else {
                                _target = minRightIdx;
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
                                _target = minLeftIdx;
                                _side = 12;
                            }
                            if (_target == -1) {
                                if (_rightDistNeg < _leftDistNeg >> 2) {
                                    _side = 21;
                                    _target = minRightIdx;
                                } else {
                                    _side = 12;
                                    _target = minLeftIdx;
                                }
                            }
                        }
                        if (activeTeam == 0 || kickReady != 0) {
                            setPlayerOrder(activeTeam ^ 1, _target, _side);
                        }
                        kickReady = 0;
                    }
                    minLeftIdx = -1;
                    minRightIdx = -1;
                    nearestIdx = -1;
                    activePlayers[activeTeam][22] = _bestDistNeg;
                    _leftDistNeg = 40000;
                    _rightDistNeg = 40000;
                    _bestDistNeg = 40000;
                    _bestDistPos = 40000;
                }
                distMinB = _bestDistNeg;
                distMinA = _bestDistPos;
                distMinLeft = _leftDistNeg;
                distMinRight = _rightDistNeg;
                matchMinute =
                        ((int) System.currentTimeMillis() - matchStartTime)
                                / matchTimerMinute;
                int _mTime = matchFormat == 0 ? 45 : 15;
                if (matchMinute >= _mTime) {
                    matchMinute = _mTime;
                    if (menu.gdSound == 1) {
                        playSound(3);
                    }
                    stateTimer = tempo << 2;
                    Team_SetState(theTeams[0], 5);
                    Team_SetState(theTeams[1], 5);
                    matchState = 6;
                }
                int _ballX = ballState[0];
                int _ballY = ballState[1];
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
                    if (inputMask != 0) {
                        teamNameTimer = 0;
                        Team_SetKickOffPos(theTeams[0]);
                        Team_SetKickOffPos(theTeams[1]);
                    }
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
                        if (menu.gdSound == 1) {
                            playSound(2);
                        }
                    }
                } else if (matchState == 4) {
                    aim_targ = playerStates[activeTeam ^ 1][substitutePlayer];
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
                        if (matchFormat > 1 && theTeams[0][8] != theTeams[1][8]) {
                            if (menu.gdSound == 1) {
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
                        if
                        (
                                half == 1
                                        && (finalHalfMode == 0
                                        || finalHalfMode == 1 && theTeams[0][8] != theTeams[1][8])
                                        ||
                                        matchFormat > 1 && theTeams[0][8] != theTeams[1][8]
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
            int _spriteOriginX = _originX - 262144;
            int _spriteOriginY = _originY - 262144;
            if (_selectedPlayer != -1) {
                int[] _marked = playerStates[0][_selectedPlayer];
                int _markX;
                int _markY;
                if ((claimedFlags & _marked[5]) != 0) {
                    _markX = _marked[0] + _marked[2] - _spriteOriginX >>> 14;
                    _markY = _marked[1] + _marked[3] - _spriteOriginY >>> 14;
                } else {
                    _markX = _marked[0] - _spriteOriginX >>> 14;
                    _markY = _marked[1] - _spriteOriginY >>> 14;
                }
                if (_markX < 208 && _markY < 240) {
                    NokiaDrawSprite(_dg, sprMarker, true, 0, 32, _markX - 32,
                            _markY - 32, 32, 32);
                }
            }
            if (activeTeam == 0 && pendingReceiver != -1) {
                int[] _receiverState = playerStates[0][pendingReceiver];
                int _markX;
                int _markY;
                if ((claimedFlags & _receiverState[5]) != 0) {
                    _markX = _receiverState[0] + _receiverState[2] - _spriteOriginX >>> 14;
                    _markY = _receiverState[1] + _receiverState[3] - _spriteOriginY >>> 14;
                } else {
                    _markX = _receiverState[0] - _spriteOriginX >>> 14;
                    _markY = _receiverState[1] - _spriteOriginY >>> 14;
                }
                if (_markX < 208 && _markY < 240) {
                    // second marker frame
                    NokiaDrawSprite(_dg, sprMarker, true, 1024, 32, _markX - 32,
                            _markY - 32, 32, 32);
                }
            }
            if (ballState[11] == 0) {
                NokiaDrawSprite(_dg, sprBall, true, 0, 16, _ballScreenX,
                        _ballScreenY, 16, 16);
            }
            animFrame++;
            if (animFrame > 7) {
                animFrame = 0;
            }
            int frame = animFrame >> 1;
            int _counter_team_0 = 0;
            int _counter_team_1 = 0;
            // One bit per player of both teams, interleaved
            int playerMask = claimedFlags;
            for (int _itPlayer = 10; _itPlayer >= 0; _itPlayer--) {
                // Team 0
                int[] tgtPlayer = playerStates[0][_itPlayer];
                if ((playerMask & 1) != 0) {
                    tgtPlayer[0] += tgtPlayer[2];
                    tgtPlayer[1] += tgtPlayer[3];
                    if (tgtPlayer[4]-- <= 0) {
                        setPlayerTarget(tgtPlayer, theTeams[0], 0, 0, tgtPlayer[10]);
                    }
                } else if (tgtPlayer[28] > 0 && tgtPlayer[28]-- <= 0) {
                    setPlayerTarget(tgtPlayer, theTeams[0], 0, 0, tgtPlayer[10]);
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
                        if (_dx > 16 && _dx < 32 && _dy > 16 && _dy < 32 && matchState == 7
                                && tgtPlayer[5] != excludedPlayer && ballState[2] == 0) {
                            _ballLive = tryTackle(tgtPlayer, 0);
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
                        setPlayerTarget(tgtPlayer1, theTeams[1], 0, 0, tgtPlayer1[10]);
                    }
                } else if (tgtPlayer1[28] > 0 && tgtPlayer1[28]-- <= 0) {
                    setPlayerTarget(tgtPlayer1, theTeams[1], 0, 0, tgtPlayer1[10]);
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
                            _ballLive = tryTackle(tgtPlayer1, 1);
                        }
                    }
                }
                playerMask = _mask1 >> 1;
            }

            int timing;
            if (matchFormat == 0) {
                timing = matchMinute + half * 45;
            } else {
                timing = matchMinute + half * 15;
            }
            drawNDigitNumber(_gfx, 0, 0, timing, 2);

            drawScoreboard(_gfx, 30, 0);
            if (teamNameTimer > 0) {
                teamNameTimer--;
                menu.drawTeamNames(_gfx, half, matchFormat);
            }

            if (matchState == 6) {
                menu.drawEndPeriod(_gfx, half, matchFormat);
            }

            refereeShown = false;
            if (matchState != 4 && matchState != 5 && matchState < 9) {
                refereeTimer = 0;
            } else {
                refereeTimer++;
                if (refereeTimer > tempo >> 1 && refereeTimer < tempo << 1) {
                    refereeShown = true;
                    menu.drawReferee(_gfx, matchState, refereeState);
                }
            }

            if (!refereeShown) {
                menu.drawPlayerName(_gfx, activePlayers[0][40]);
            }

            frameCounter++;
        }
    }

}
