#!/usr/bin/env python3
"""Writes src/main/resources/365BoardGames.pdb from the plain-text sources in src/main/pdb/.

Run from anywhere: python3 tools/make_pdb.py
Layout (all integers big-endian): a 78-byte Palm database header, one 10-byte entry per resource
(type, id, offset), two filler bytes, then the resource data in entry order.
  aSTR <language id>  u16 count, then per string u16 id + writeUTF text   (en.txt, fr.txt, ...)
  aBST 1..4           u16 count, then per sprite u16 id, width, height, RGB565 colour, frames
  aPLN 0              u16 width, u16 height, width*height RGB565 pixels (one flat light colour)
  aFNT 0              face, style, size of the lcdui device font
  aSND 4000..4004     writeUTF content type, then a short WAV tone
"""
import io
import math
import os
import struct
import sys
import wave

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
SRC = os.path.join(ROOT, "src", "main", "pdb")
OUT = os.path.join(ROOT, "src", "main", "resources", "365BoardGames.pdb")

LANGUAGES = [("en", 0x0409), ("fr", 0x040C), ("de", 0x0407), ("it", 0x0410), ("es", 0x040A)]
BACKGROUND = (240, 200, 0xFFDB)          # width, height, pale yellow
FONT = (64, 0, 8)                        # FACE_PROPORTIONAL, STYLE_PLAIN, SIZE_SMALL
TONES = [(4000, 660), (4001, 880), (4002, 440), (4003, 330), (4004, 1320)]   # sound id, Hz
PALM_DATE = 3345148800                   # 2010-01-01 in seconds since 1904-01-01


def data_lines(name):
    """Yields (line number, tab-separated fields) of a source file, skipping blanks and # comments."""
    with open(os.path.join(SRC, name), encoding="utf-8") as f:
        for number, line in enumerate(f, 1):
            line = line.rstrip("\r\n")
            if line.strip() and not line.startswith("#"):
                yield number, line.split("\t")


def utf(text):
    """java.io.DataOutput.writeUTF: u16 byte length, then modified UTF-8."""
    out = bytearray()
    for unit in struct.unpack(">%dH" % (len(text.encode("utf-16-be")) // 2), text.encode("utf-16-be")):
        if 0 < unit < 0x80:
            out.append(unit)
        elif unit < 0x800:
            out += bytes([0xC0 | unit >> 6, 0x80 | unit & 0x3F])
        else:
            out += bytes([0xE0 | unit >> 12, 0x80 | unit >> 6 & 0x3F, 0x80 | unit & 0x3F])
    return struct.pack(">H", len(out)) + bytes(out)


def strings(name):
    table = {}
    for number, fields in data_lines(name):
        if len(fields) != 2 or not fields[0].isdigit() or int(fields[0]) in table:
            sys.exit("%s:%d: expected a new 'id<TAB>text'" % (name, number))
        table[int(fields[0])] = fields[1].replace("\\n", "\n")
    return table


def sprite_banks():
    banks, seen = {}, set()
    for number, fields in data_lines("sprites.txt"):
        try:
            bank, sid, width, height, colour, frames = [int(v, 16) if i == 4 else int(v)
                                                        for i, v in enumerate(fields[:6])]
        except ValueError:
            sys.exit("sprites.txt:%d: expected bank id width height colour frames" % number)
        if sid in seen or not 1 <= bank <= 4 or frames < 1:
            sys.exit("sprites.txt:%d: duplicate id, bank outside 1-4 or no frames" % number)
        seen.add(sid)
        banks.setdefault(bank, []).append(struct.pack(">5H", sid, width, height, colour, frames))
    return [(b, struct.pack(">H", len(banks[b])) + b"".join(banks[b])) for b in sorted(banks)]


def tone(hz):
    """0.1 s of a sine tone, 8 kHz 8-bit mono PCM, faded in and out, as a WAV file."""
    rate, count = 8000, 800
    samples = bytes(int(128 + 100 * min(1, i / 80, (count - i) / 80) * math.sin(2 * math.pi * hz * i / rate))
                    for i in range(count))
    buf = io.BytesIO()
    with wave.open(buf, "wb") as w:
        w.setnchannels(1)
        w.setsampwidth(1)
        w.setframerate(rate)
        w.writeframes(samples)
    return buf.getvalue()


def main():
    resources = []
    english = strings("en.txt")
    for code, language in LANGUAGES:
        table = strings(code + ".txt")
        if set(table) != set(english):
            sys.exit("%s.txt: ids differ from en.txt: missing %s, extra %s" % (
                code, sorted(set(english) - set(table)), sorted(set(table) - set(english))))
        body = b"".join(struct.pack(">H", i) + utf(table[i]) for i in sorted(table))
        resources.append((b"aSTR", language, struct.pack(">H", len(table)) + body))
    for bank, data in sprite_banks():
        resources.append((b"aBST", bank, data))
    width, height, colour = BACKGROUND
    resources.append((b"aPLN", 0, struct.pack(">2H", width, height) + struct.pack(">H", colour) * (width * height)))
    resources.append((b"aFNT", 0, bytes(FONT)))
    for sid, hz in TONES:
        resources.append((b"aSND", sid, utf("audio/x-wav") + tone(hz)))

    header = struct.pack(">32s2H6I4s4s2IH", b"365BoardGames", 1, 1, PALM_DATE, PALM_DATE, 0, 0, 0, 0,
                         b"rsrc", b"AwBG", 0, 0, len(resources))
    offset = len(header) + 10 * len(resources) + 2
    entries = b""
    for kind, rid, data in resources:
        entries += struct.pack(">4sHI", kind, rid, offset)
        offset += len(data)
    os.makedirs(os.path.dirname(OUT), exist_ok=True)
    with open(OUT, "wb") as f:
        f.write(header + entries + b"\0\0" + b"".join(data for _, _, data in resources))
    print("wrote %s: %d resources, %d bytes" % (OUT, len(resources), offset))


if __name__ == "__main__":
    main()
