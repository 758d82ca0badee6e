#!/usr/bin/env python3
"""Writes the match engine's tables into src/main/resources/ (run from anywhere).

Angles: 0..255 is a full turn; direction a moves by (sin a, cos a), so 0 = +y (down the
screen), 64 = +x, 128 = -y (up), 192 = -x.  This matches directionTable (dir d = angle 32*d)
and atanRout, which returns the angle a pointing along (x, y)."""
import math, os, struct

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'main', 'resources')
TURN = 2 * math.pi / 256

def ang(x, y):  # angle 0..255 pointing along (x, y), rounded
    return round(math.atan2(x, y) / TURN) & 255

# sintab.bin: 256 little-endian ints, sin * 65536
SIN = [round(math.sin(a * TURN) * 65536) for a in range(256)]

# atantab.bin: 8 blocks of 64 (flags 0x100 x<0, 0x80 y<0, 0x40 |y|<|x| so x,y swapped),
# indexed by small*64//large, then 8 diagonal entries (|x| == |y|) at 512 + (flags >> 6)
ATAN = []
for f in range(8):
    sx, sy, sw = (-1 if f & 4 else 1), (-1 if f & 2 else 1), f & 1
    for r in range(64):
        t = (r + 0.5) / 64 if r else 0.0     # middle of the ratio interval [r/64, (r+1)/64)
        x, y = (1, t) if sw else (t, 1)      # swapped: small is |y|, large is |x|
        ATAN.append(ang(sx * x, sy * y))
ATAN += [ang(-1 if f & 4 else 1, -1 if f & 2 else 1) for f in range(8)]

def atan_rout(x, y):  # Python copy of Game.atanRout
    fl = 0
    if x < 0: fl |= 0x100; x = -x
    if y < 0: fl |= 0x80; y = -y
    if x == y: return ATAN[512 + (fl >> 6)]
    if y < x: fl |= 0x40; x, y = y, x
    return ATAN[fl] if y == 0 else ATAN[(x << 6) // y + fl]

# sqrttab.bin: distance for a squared distance d, looked up as [d >> 3]
SQRT = [min(255, round(math.sqrt(8 * i))) for i in range(2048)]

# forms.bin: 7 formations x 5 lines (0 keeper .. 4 forwards) x 11 bytes: count, then
# (player number, position code) pairs, listed left to right as seen attacking.
# Codes (list 12): 0 GK 1 LB 2 CB 3 RB 4 LM 5 CM 6 RM 7 LF 8 RF 9 CF 10 SUB.
# Players 10 and 11 kick off, so they are always in line 4; every formation has a 5 (CM:
# throw-ins, corners, free kicks) and a 9 (CF: penalties).
NAMES = ['GK', 'LB', 'CB', 'RB', 'LM', 'CM', 'RM', 'LF', 'RF', 'CF', 'SUB']
FORMS = [  # name, lines 1..4 as code lists (numbers run 2..11 in this order)
    ('4-4-2',   [[1, 2, 2, 3], [4, 5, 5, 6], [], [9, 9]]),
    ('4-3-3',   [[1, 2, 2, 3], [4, 5, 6], [], [7, 9, 8]]),
    ('3-5-2',   [[2, 2, 2], [4, 5, 5, 5, 6], [], [9, 9]]),
    ('5-3-2',   [[1, 2, 2, 2, 3], [4, 5, 6], [], [9, 9]]),
    ('3-4-3',   [[2, 2, 2], [4, 5, 5, 6], [], [7, 9, 8]]),
    ('4-2-4',   [[1, 2, 2, 3], [5, 5], [], [7, 9, 9, 8]]),
    ('4-1-3-2', [[1, 2, 2, 3], [5], [4, 5, 6], [9, 9]]),
]
def form_bytes(lines):
    out, num = bytearray(), 1
    for codes in [[0]] + lines:
        ln = bytearray([len(codes)])
        for c in codes:
            ln += bytes([num, c]); num += 1
        out += ln.ljust(11, b'\0')
    return out
FORMS_BIN = b''.join(form_bytes(l) for _, l in FORMS)

# pstate.bin: per action (animation frame 1 = run cycle / 0 = stand, busy, next action).
# busy 0: free, the formation AI (and the keeper AI) may send the player to a spot (action 5);
# busy 1: scripted, touching the ball does not switch to 10; busy 2: engaged (not moved by the
# formation AI, but touching the ball gives action 10).  'next' follows an arrival (pl[4] runs
# out) or a timer (pl[28]); it is always called with x = y = 0, so it never is a 'go to x,y'.
PSTATE = [
    (1, 1, 1),   # 0 walk out of the tunnel -> 1
    (1, 1, 4),   # 1 run to the kick-off spot -> 4 (4 counts the team ready)
    (0, 1, 4),   # 2 kick-off: tap to player 10 (gameUpdate) -> 4
    (0, 1, 4),   # 3 kick-off: take the tap, pass it on (gameUpdate) -> 4
    (0, 0, 4),   # 4 stand / idle (free for the formation AI)
    (1, 0, 4),   # 5 run to a spot -> 4
    (0, 0, 4),   # 6 unused: idle
    (0, 0, 4),   # 7 unused: idle
    (0, 0, 4),   # 8 unused: idle
    (0, 2, 20),  # 9 wait for a pass (gameUpdate: ball -> 10, timeout -> 20)
    (1, 2, 10),  # 10 has the ball: user dribble / CPU carry
    (0, 0, 4),   # 11 unused: idle
    (1, 2, 13),  # 12 chase the carrier (user team: user moves him) -> 13
    (0, 2, 12),  # 13 stand goal-side of the carrier (gameUpdate: far -> 12, beaten -> 4)
    (1, 1, 15),  # 14 run to the ball for a throw-in -> 15
    (0, 1, 4),   # 15 throw-in: wait for the receiver, throw (gameUpdate) -> 4
    (1, 1, 17),  # 16 keeper to the goal-kick spot -> 17
    (0, 1, 18),  # 17 goal kick: wait for the receiver (gameUpdate) -> 18
    (1, 1, 19),  # 18 run up to the ball -> 19
    (0, 1, 4),   # 19 kick it to the receiver (gameUpdate) -> 4
    (1, 2, 20),  # 20 chase the loose ball, re-aim on arrival
    (1, 2, 21),  # 21 chase the carrier from behind, re-aim on arrival
    (0, 2, 4),   # 22 knocked down (short timer) -> 4
    (0, 2, 4),   # 23 tackled, lost the ball (short timer) -> 4
    (1, 1, 4),   # 24 walk off at the end of a period -> 4
    (1, 1, 26),  # 25 run to the corner -> 26
    (0, 1, 4),   # 26 corner: wait for the receiver, cross (gameUpdate) -> 4
    (1, 1, 28),  # 27 keeper carries the ball to his spot -> 28
    (0, 1, 19),  # 28 keeper holds the ball, picks a receiver (gameUpdate) -> 19
    (1, 1, 30),  # 29 run to the free kick -> 30
    (0, 1, 4),   # 30 free kick: wait for the receiver, pass (gameUpdate) -> 4
    (1, 1, 32),  # 31 run to the penalty spot -> 32
    (0, 1, 4),   # 32 penalty: wait, shoot (gameUpdate) -> 4
    (1, 2, 4),   # 33 slide tackle (moves for a while) -> 4
    (0, 2, 4),   # 34 slide-tackled, lost the ball (long timer) -> 4
]

FILES = {
    'sintab.bin': struct.pack('<256i', *SIN),
    'atantab.bin': bytes(ATAN),
    'sqrttab.bin': bytes(SQRT),
    'forms.bin': FORMS_BIN,
    'pstate.bin': bytes(b for row in PSTATE for b in row),
}

def check():
    assert [len(FILES[n]) for n in FILES] == [1024, 520, 2048, 385, 105]
    for x in range(-50, 51):
        for y in range(-50, 51):
            if x or y:
                d = (atan_rout(x, y) - math.atan2(x, y) / TURN) % 256
                assert min(d, 256 - d) <= 1, (x, y)
    for a in range(256):  # round trip: the direction of angle a has angle a
        assert atan_rout(SIN[a] >> 8, SIN[(a + 64) & 255] >> 8) == a, a
    for d, a in ((8, 0), (2, 64), (4, 128), (1, 192)):  # down, right, up, left keys
        assert [0, 6, 2, 0, 4, 5, 3, 0, 0, 7, 1][d] * 32 == a
    assert atan_rout(0, 8 - 100) == 128 and atan_rout(0, 152 - 50) == 0  # shots up / down
    for name, lines in FORMS:
        f = form_bytes(lines)
        pl = {f[l * 11 + 1 + 2 * k]: (l, f[l * 11 + 2 + 2 * k]) for l in range(5)
              for k in range(f[l * 11])}
        assert sorted(pl) == list(range(1, 12)) and pl[1] == (0, 0), name
        assert pl[10][0] == pl[11][0] == 4 and max(f[l * 11] for l in range(5)) <= 5, name
        codes = [c for _, c in pl.values()]
        assert 5 in codes and 9 in codes and codes.count(0) == 1, name
        assert pl[11][1] not in (4, 5, 6), name  # corner: taker + 1 must exist
    for i, (fr, busy, nxt) in enumerate(PSTATE):
        assert nxt not in (5, 14, 16, 24, 25, 27, 29, 31), i  # those need a target x, y

if __name__ == '__main__':
    check()
    os.makedirs(OUT, exist_ok=True)
    for name, data in FILES.items():
        with open(os.path.join(OUT, name), 'wb') as fh:
            fh.write(data)
        print(name, len(data))
