#!/usr/bin/env python3
"""Writes src/main/resources/menu.bin and league4.bin from src/data/menus.txt, checks them,
and with --dump reads menu.bin back (as Fifa.java getBlockOffset/getStringOffset do) and prints the tree."""
import os, struct, sys

HERE = os.path.dirname(os.path.abspath(__file__))
OUT = os.path.join(HERE, '..', 'main', 'resources')
KIND = {'btn': 1, 'txt': 2, 'val': 4, 'sld': 8, 'sel': 0x10, 'img': 0x20}
MAX = 6136

def parse(path):
    strings, lists, menus, teams, cur = {}, {}, {}, [], None
    for line in open(path, encoding='latin-1'):
        line = line.rstrip('\n')
        if not line.strip() or line.startswith('#'):
            continue
        tag, rest = line.split(None, 1) if line[0] != ' ' else ('', line.strip())
        if tag == 'S':
            k, v = rest.split('=', 1)
            strings[int(k)] = v.strip().replace('\\n', '\n')
        elif tag == 'L':
            k, v = rest.split('=', 1)
            lists[int(k)] = [s.strip() for s in v.split('|')]
        elif tag == 'M':
            mid, pane, title = rest.split(None, 2)
            cur = menus[int(mid)] = (title, int(pane), [])
        elif tag == 'T':
            f = [x.strip() for x in rest.split('|')]
            teams.append((f[0],) + tuple(tuple(map(int, x.split())) for x in f[1:]))
        else:  # menu items: [*N] kind | text | param | action ; ...
            n = 1
            if rest.startswith('*'):
                n, rest = rest[1:].split(None, 1)
            for i in range(int(n)):
                for it in rest.split(';'):
                    f = [x.strip() for x in it.split('|')] + ['', '0', '0']
                    kind = KIND[f[0].rstrip('h')] | (0x80 if f[0].endswith('h') else 0)
                    cur[2].append([f[1], kind, eval(f[2] or '0', {'i': i}), eval(f[3] or '0', {'i': i})])
    return strings, lists, menus, teams

def shared_lists(lists):  # keep list 12 (positions) and 3 (formations) in step with tables.py
    try:
        sys.path.insert(0, HERE)
        sys.dont_write_bytecode = True
        import tables
        lists[12] = list(tables.NAMES)
        lists[3] = [name for name, _ in tables.FORMS]
    except Exception:
        pass

def build_menu(strings, lists, menus):
    ids = {v: k for k, v in sorted(strings.items(), reverse=True)}
    def sid(text):  # string id of an item text: #N, or a literal given the next free id
        if text.startswith('#'):
            return int(text[1:])
        if text not in ids:
            ids[text] = min(set(range(128)) - set(strings))
            strings[ids[text]] = text
        return ids[text]
    mblobs = {}
    for mid, (title, pane, items) in menus.items():
        blob = bytearray([len(items), sid(title), pane, 3, 0])  # 3 = return menu, set at run time
        for text, kind, param, action in items:
            blob += bytes([sid(text), kind, param, action])
        mblobs[mid] = blob
    for stub in set(range(max(menus) + 1)) - set(menus):  # free ids: a copy of menu 3
        mblobs[stub] = bytearray(mblobs[3])
    ns, nl, nm = max(strings) + 1, max(lists) + 1, max(mblobs) + 1
    head = 4 + 3 * 8
    tab = [head, head + 4 + 4 * ns, head + 8 + 4 * (ns + nl)]
    pos = tab[2] + 4 + 4 * nm
    loff, lbytes = [], bytearray()
    for l in range(nl):
        loff.append(pos + len(lbytes))
        lbytes += bytes(4 + 4 * len(lists.get(l, [])))  # pointers filled below
    pos += len(lbytes)
    moff, mbytes = [], bytearray()
    for m in range(nm):
        moff.append(pos + len(mbytes))
        mbytes += mblobs[m]
    pos += len(mbytes)
    text_at, sbytes = {}, bytearray()
    def put(t):
        if t not in text_at:
            b = t.encode('latin-1')
            text_at[t] = pos + len(sbytes)
            sbytes.extend(struct.pack('<H', len(b)) + b)
        return text_at[t]
    soff = [put(strings.get(s, '')) for s in range(ns)]
    for l in range(nl):
        p = loff[l] - loff[0]
        ptrs = [put(t) for t in lists.get(l, [])]
        lbytes[p:p + 4 + 4 * len(ptrs)] = struct.pack('<%di' % (1 + len(ptrs)), len(ptrs), *ptrs)
    out = struct.pack('<7i', 3, 0, tab[0], 1, tab[1], 2, tab[2])
    for offs in (soff, loff, moff):
        out += struct.pack('<%di' % (1 + len(offs)), len(offs), *offs)
    return bytes(out + lbytes + mbytes + sbytes)

SURNAMES = ('Abbott Baker Carter Dawson Ellis Foster Grant Hughes Irwin Jones Kemp Lloyd Moore '
            'Nash Owens Price Quinn Reid Shaw Turner Upton Vance Walsh Young Bell Cole Dunn Ford '
            'Gray Hart Hill Lane Marsh Noble Page Rowe Stone Todd Webb West Wood Booth Clark '
            'Drake Fox Hunt Kerr Lowe Mills Park Ross Sharp Ward').split()

def build_league(teams):
    seed = [12345]
    def rnd(n):  # small fixed LCG so the output never depends on the Python version
        seed[0] = (seed[0] * 1103515245 + 12345) & 0x7fffffff
        return (seed[0] >> 16) % n
    out, used = bytearray(), set()
    for name, (form, tac), (ka, kb), st in teams:
        out += bytes([form, tac, ka, kb]) + bytes(st)
        for n in range(1, 16):
            while True:
                pname = '%s. %s' % (chr(65 + rnd(26)), SURNAMES[rnd(len(SURNAMES))])
                if pname not in used:
                    break
            used.add(pname)
            line = 0 if n in (1, 12) else 1 if n <= 5 or n == 13 else 2 if n <= 9 or n == 14 else 3
            base = [st[0] + 1, st[1], st[2], (st[3] + st[4] + 1) // 2][line]
            sk = [max(3, min(10, base + rnd(5) - 2)) for _ in range(6)]
            if line == 0:  # keepers: low shot power and speed, solid tackling
                sk[1], sk[3] = max(3, sk[1] - 3), max(3, sk[3] - 2)
            if line == 1:  # defenders tackle better, forwards shoot harder
                sk[4] = min(10, sk[4] + 1)
            if line == 3:
                sk[1] = min(10, sk[1] + 1)
            player = pname.encode('latin-1').ljust(16, b'\0') + bytes([n, 0])
            out += player + bytes([sk[0] << 4 | sk[1], sk[2] << 4 | sk[3], sk[4] << 4 | sk[5], 0])
    return bytes(out)

class Reader:  # Python copy of readMenuInt / findBlockOffset / getBlockOffset / getStringOffset / getListLength
    def __init__(self, d): self.d = d
    def int(self, o): return struct.unpack_from('<i', self.d, o)[0]
    def block(self, bid):
        for i in range(self.int(0)):
            if self.int(4 + 8 * i) == bid:
                return self.int(8 + 8 * i)
        return -1
    def entry(self, index, bid):
        o = self.block(bid)
        return self.int(o + 4 + 4 * index) if 0 <= index < self.int(o) else -1
    def list_str(self, l, i):
        o = self.entry(l, 1)
        return self.int(o + 4 + 4 * i) if 0 <= i < self.int(o) else -1
    def count(self, l): return self.int(self.entry(l, 1))
    def text(self, o):
        n = struct.unpack_from('<H', self.d, o)[0]
        return self.d[o + 2:o + 2 + n].decode('latin-1')
    def string(self, s): return self.text(self.entry(s, 0))
    def menu(self, m):
        o = self.entry(m, 2)
        d = self.d
        items = [tuple(d[o + 5 + 4 * i:o + 9 + 4 * i]) for i in range(d[o])]
        return d[o + 1], d[o + 2], items

def check(menu, league, teams):
    r, errs = Reader(menu), []
    def need(ok, msg):
        if not ok: errs.append(msg)
    need(len(menu) <= MAX, 'menu.bin is %d bytes' % len(menu))
    need(len(league) == 16 * 339 and len(teams) == 16, 'league4.bin size')
    nstr, nlist, nmenu = (r.int(r.block(b)) for b in (0, 1, 2))
    for l in range(nlist):
        for i in range(r.count(l)):
            need(0 < r.list_str(l, i) < len(menu), 'list %d entry %d' % (l, i))
    for l, n in ((4, 16), (5, 5), (6, 3), (7, 4), (12, 11), (13, 8), (14, 7), (15, 2), (16, 2),
                 (0, 2), (1, 3), (2, 3), (3, 7)):
        need(r.count(l) == n, 'list %d has %d strings, wants %d' % (l, r.count(l), n))
    for s in (15, 16, 50, 51, 56, 57, 58) + tuple(range(61, 70)):
        need(r.string(s), 'string %d empty' % s)
    for s in range(61, 70):  # help: wrapped at 170 px (~20 wide chars) into at most 41 rows
        rows = 0
        for par in r.string(s).split('\n'):
            n = 99
            for w in par.split():
                n = n + 1 + len(w) if n + 1 + len(w) <= 20 else len(w)
                rows += n == len(w)
        need(rows + r.string(s).count('\n') <= 41, 'help %d too long' % s)
    for s in range(nstr):  # menu texts in the large bold font
        need(len(r.string(s)) <= 12 or s in range(61, 70), 'string %d too wide' % s)
    for l in range(nlist):
        for i in range(r.count(l)):
            need(len(r.text(r.list_str(l, i))) <= (9 if l == 4 else 12), 'list %d item %d wide' % (l, i))
    edges = {m: set() for m in range(nmenu)}
    acts = {}
    for m in range(nmenu):
        title, pane, items = r.menu(m)
        need(title < 128 and pane in (0, 17, 20) and len(items) < 100, 'menu %d header' % m)
        acts[m] = [a for _, _, _, a in items]
        kinds = [k & 0x7f for _, k, _, _ in items]
        for t, k, p, a in items:
            need(t < min(nstr, 128), 'menu %d: string %d' % (m, t))
            if k & 0x7f == 1:
                need(p < nmenu, 'menu %d: target %d' % (m, p))
                edges[m].add(p)
            if k == 4: need(p < nlist, 'menu %d: list %d' % (m, p))
            if k == 8: need(p >= 2, 'menu %d: slider' % m)
        if pane == 0:
            b = [i for i, k in enumerate(kinds) if k == 1]
            need(b and b == list(range(b[0], b[-1] + 1)) and b[-1] == len(items) - 1,
                 'menu %d: buttons must be last and together' % m)
            if len(items) > 1 and kinds[1] in (4, 8):
                need(len(b) == 1, 'menu %d: a value menu can reach one button only' % m)
            for i, (t, k, p, a) in enumerate(items):  # pictures are drawn below the last text
                need(not (k == 0x20 or a in (49, 51)) or i == b[0] - 1, 'menu %d: picture' % m)
        else:
            need(any(k & 29 for k in kinds), 'menu %d: nothing to select' % m)
        need(47 in acts[m] or m in (1, 2, 3, 9, 10, 12, 13, 22, 23, 24, 25), 'menu %d: no Back' % m)
    def at(m, i, a, k=None, p=None):
        it = r.menu(m)[2][i]
        need(it[3] == a and (k is None or it[1] & 0x7f == k) and (p is None or it[2] == p),
             'menu %d item %d wants action %d' % (m, i, a))
    for m in (0, 1, 2, 11): at(m, 1, 1, 4, 4)
    for m, a in ((5, 4), (6, 5), (7, 6), (17, 48)): at(m, 1, a, 4)
    at(18, 1, 50, 8, 11)
    for p in range(8):
        at(14, 3 * p, 15 + 2 * p); at(14, 3 * p + 1, 16 + 2 * p)
    for j in range(32):
        at(25, 3 * j, 66 + 2 * j); at(25, 3 * j + 1, 67 + 2 * j); at(25, 3 * j + 2, 0)
    for m, s in ((27, 0), (28, 1)):
        for k in range(41): at(m, k + s, 139 + k)
    for m in (15, 16):
        at(m, 0, 31)
        for k in range(15): at(m, k + 1, 32 + k, 0x10)
    for m, a in ((3, 2), (3, 3), (3, 7), (10, 8), (10, 9), (10, 10), (12, 8), (12, 9), (12, 11),
                 (12, 12), (12, 13), (13, 14), (22, 64), (23, 65)) + tuple((19, a) for a in range(52, 58)) \
            + tuple((m, a) for m in (20, 21) for a in range(58, 64)):
        need(a in acts[m], 'menu %d: action %d missing' % (m, a))
    need(any(r.string(t) == 'Help' and t == 16 for t, k, _, _ in r.menu(3)[2] if k == 1), 'help key')
    # reachable from 3, with the jumps the code makes itself
    for a, b in ((3, 1), (3, 2), (12, 13), (3, 22), (3, 23), (22, 21), (21, 25)):
        edges[a].add(b)
    seen, todo = set(), [3]
    while todo:
        m = todo.pop()
        if m not in seen:
            seen.add(m); todo += edges[m]
    for m in set(range(29)) - {9, 24}:
        need(m in seen, 'menu %d unreachable' % m)
    for t, team in enumerate(teams):
        name, (f, tac), (ka, kb), st = team
        need(len(name) <= 10 and f < 7 and tac < 11 and ka != kb and 4 not in (ka, kb)
             and max(ka, kb) < 7 and all(0 <= s <= 10 for s in st), 'team ' + name)
        need(r.text(r.list_str(4, t)) == name, 'team list %d' % t)
    return errs

def dump(menu):
    r = Reader(menu)
    names = {v: k for k, v in KIND.items()}
    for l in range(r.int(r.block(1))):
        print('list %2d: %s' % (l, ' | '.join(r.text(r.list_str(l, i)) for i in range(r.count(l)))))
    for m in range(r.int(r.block(2))):
        title, pane, items = r.menu(m)
        print('menu %2d: %s (pane %d)' % (m, r.string(title), pane))
        for i, (t, k, p, a) in enumerate(items):
            print('   %2d %s%s %-14r param %3d action %3d' % (i, names[k & 0x7f], 'h' if k & 0x80 else ' ',
                                                         r.string(t), p, a))

def main():
    strings, lists, menus, teams = parse(os.path.join(HERE, 'menus.txt'))
    shared_lists(lists)
    lists[4] = [t[0] for t in teams]
    menu, league = build_menu(strings, lists, menus), build_league(teams)
    errs = check(menu, league, teams)
    if errs:
        sys.exit('\n'.join(errs))
    os.makedirs(OUT, exist_ok=True)
    for name, data in (('menu.bin', menu), ('league4.bin', league)):
        open(os.path.join(OUT, name), 'wb').write(data)
        print(name, len(data))
    if '--dump' in sys.argv:
        dump(menu)

if __name__ == '__main__':
    main()
