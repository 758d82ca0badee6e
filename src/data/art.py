# BLANK PLACEHOLDERS ONLY (flat colours, silence) -- not the game's real art or sounds.
"""Write flat-colour placeholder images, sprite data and silent WAVs into src/main/resources/."""
import os
import struct
import zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'main', 'resources')


def write(name, data, size=None):
    if size is not None:
        assert len(data) == size, (name, len(data), size)
    with open(os.path.join(OUT, name), 'wb') as f:
        f.write(data)


def png(name, w, h, rgb):
    """Plain 8-bit RGB PNG of one flat colour."""
    def chunk(tag, body):
        return (struct.pack('>I', len(body)) + tag + body
                + struct.pack('>I', zlib.crc32(tag + body) & 0xFFFFFFFF))
    row = b'\x00' + bytes(rgb) * w          # filter type 0 + pixels
    data = (b'\x89PNG\r\n\x1a\n'
            + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(row * h, 9))
            + chunk(b'IEND', b''))
    write(name, data)


def argb4444(w, h, bw, bh, colour):
    """w x h frame, transparent except a centred bw x bh block; 16-bit LE 4444 ARGB."""
    x0, y0 = (w - bw) // 2, (h - bh) // 2
    px = [colour if x0 <= x < x0 + bw and y0 <= y < y0 + bh else 0
          for y in range(h) for x in range(w)]
    return struct.pack('<%dH' % len(px), *px)


def wav(name, size):
    """8-bit unsigned mono 8000 Hz PCM silence, total file size `size`."""
    n = size - 44
    hdr = (b'RIFF' + struct.pack('<I', size - 8) + b'WAVE'
           + b'fmt ' + struct.pack('<IHHIIHH', 16, 1, 1, 8000, 8000, 1, 8)
           + b'data' + struct.pack('<I', n))
    write(name, hdr + b'\x80' * n, size)


def main():
    os.makedirs(OUT, exist_ok=True)

    # Images (flat colour each).
    png('ea.png', 150, 100, (0xD8, 0xD8, 0xD8))        # light grey
    png('fifa.png', 150, 100, (0xD8, 0xE8, 0xF8))      # light blue
    png('dbi.png', 176, 208, (0xE0, 0xE0, 0xE0))       # light grey
    png('bg.png', 176, 40, (0xF0, 0xF0, 0xE0))         # light cream
    png('titlebar.png', 176, 20, (0x10, 0x20, 0x60))   # dark blue
    png('cup.png', 60, 60, (0xE0, 0xB0, 0x20))         # gold
    png('globes.png', 60, 40, (0x60, 0x90, 0xD0))      # mid blue
    png('smallpitch.png', 94, 57, (0x20, 0x90, 0x30))  # green
    png('numbers.png', 100, 16, (0x20, 0x20, 0x20))    # dark grey, 10 cells of 10x16

    # Pitch: 127 tiles of 16x16 opaque green, map all tile 0.
    green = 0xF2A2
    write('pitch.bin', struct.pack('<H', green) * (127 * 256), 65024)
    write('pitch.map', bytes(24 * 40), 960)

    # Ball: one 16x16 frame, centred 6x6 white block.
    write('ball.bin', argb4444(16, 16, 6, 6, 0xFFFF), 512)

    # Marker: two 32x32 frames, centred 16x20 yellow / cyan block.
    write('marker.bin', argb4444(32, 32, 16, 20, 0xFFF0)
          + argb4444(32, 32, 16, 20, 0xF0FF), 4096)

    # Players: 64 frames of 32x32 at 4 bpp (low nibble = even pixel);
    # centred 10x14 block of nibble 14 (team kit colour).
    frame = bytearray()
    x0, y0 = (32 - 10) // 2, (32 - 14) // 2
    for y in range(32):
        for xb in range(16):
            byte = 0
            for half in (0, 1):
                x = xb * 2 + half
                if x0 <= x < x0 + 10 and y0 <= y < y0 + 14:
                    byte |= 14 << (4 * half)
            frame.append(byte)
    write('players.bin', bytes(frame) * 64, 32768)

    # Palette: 256 RGB; kit k uses entries 16+2k and 17+2k; 30, 31 grey.
    pal = [(0, 0, 0)] * 256
    kits = [(0xF0, 0x00, 0x00), (0x00, 0x00, 0xF0), (0xF0, 0xF0, 0xF0),
            (0x00, 0x00, 0x00), (0xB0, 0xF0, 0x00), (0xF0, 0x80, 0x00),
            (0x80, 0x00, 0xC0)]
    for k, c in enumerate(kits):
        pal[16 + 2 * k] = pal[17 + 2 * k] = c
    pal[30] = pal[31] = (0x80, 0x80, 0x80)
    write('playpal.bin', bytes(v for c in pal for v in c), 768)

    # Sounds: silence.
    for name, size in (('crowdgol8.wav', 18920), ('boo8.wav', 8492),
                       ('whistle18.wav', 4080), ('whistle28.wav', 5344)):
        wav(name, size)


if __name__ == '__main__':
    main()
