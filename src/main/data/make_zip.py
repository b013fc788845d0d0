#!/usr/bin/env python3
"""Builds src/main/res/raw/zenlelio_img_wash.zip, the first-run data MainMenu.initPic unzips
into external storage: the three SQLite files made from ini.sql, main.sql and qmtrio.sql
(Python's sqlite3 module), the folders the code expects and small placeholder pictures.

Reproducible: every entry has the same fixed date and mode, entries are sorted by name, and
the databases are built fresh from the SQL each time.

    python3 src/main/data/make_zip.py
"""
import os
import sqlite3
import struct
import tempfile
import zipfile
import zlib

HERE = os.path.dirname(os.path.abspath(__file__))
OUT = os.path.join(HERE, "..", "res", "raw", "zenlelio_img_wash.zip")
DATE = (2012, 1, 1, 0, 0, 0)

# zip entry -> SQL file
DATABASES = {
    "zenlelio/para/ini.sdb": "ini.sql",
    "zenlelio/data/20123/zenlelio.sdb": "main.sql",   # ini SYS/YEAR T4
    "zenlelio/data/20123/qmtrio.sdb": "qmtrio.sql",
}

# Folders with no file inside. ZenleLio is the install marker MainMenu checks; the others are
# the SYS/YEAR T6/T7 exchange folder (one folder: zips name their files relative to T6) and T8
# picture folder, SYS/BACKOUT T5 and the album folder ManageItem writes into.
FOLDERS = [
    "ZenleLio/",
    "ZenleLio/ALBUN/20123/",
    "ZenleLio/cualbun/",   # cu_albun.lst / cust_report.csv of QCustff, GalleryViewO, QRep_14, QpandnF
    "zenlelio/pic/",
    "zenlelio/IMPORT/20123/",
]

# picture -> (shape, RGBA colour). The code names the folder both ZenleLio and zenlelio (and
# ZenleLio/PARA); on a device they are one folder, on a case-sensitive disk they are not, so
# the pictures are written under each name the code uses.
PICTURES = {
    "zenlelio/para/img_additem.png": ("plus", (128, 128, 128, 255)),
    "ZenleLio/para/img_additem.png": ("plus", (128, 128, 128, 255)),
    "zenlelio/para/04.jpg": ("circle", (160, 160, 160, 255)),   # PNG data; BitmapFactory reads it
    "ZenleLio/PARA/04.jpg": ("circle", (160, 160, 160, 255)),
    "ZenleLio/0900000000.png": ("square", (200, 200, 200, 255)),
    "ZenleLio/0916961962.png": ("square", (200, 200, 200, 255)),
}
WASH = {
    "bleach0.png": ("triangle", (30, 90, 200, 255)),
    "bleach1.png": ("triangle", (230, 120, 20, 255)),
    "bleach2.png": ("triangle", (40, 160, 60, 255)),
    "bleach3.png": ("triangle", (200, 30, 30, 255)),
    "dry0.png": ("square", (30, 90, 200, 255)),
    "dry1.png": ("circle", (30, 90, 200, 255)),
}
for name, pic in WASH.items():
    PICTURES["ZenleLio/wash/" + name] = pic   # SQLite.initWash, qc_wash
    PICTURES["zenlelio/wash/" + name] = pic   # AddWash lists this folder


def png(shape, rgba, size=64):
    """A size x size RGBA PNG: one solid shape on a transparent background."""
    rows = []
    c = (size - 1) / 2.0
    for y in range(size):
        row = bytearray([0])
        for x in range(size):
            if shape == "square":
                inside = 8 <= x < size - 8 and 8 <= y < size - 8
            elif shape == "circle":
                inside = (x - c) ** 2 + (y - c) ** 2 <= (size / 2.0 - 6) ** 2
            elif shape == "triangle":
                top, bottom = 8, size - 9
                half = (y - top) * (size / 2.0 - 6) / (bottom - top)
                inside = top <= y <= bottom and abs(x - c) <= half
            else:  # plus
                inside = (abs(x - c) <= 6 and 8 <= y < size - 8) or (abs(y - c) <= 6 and 8 <= x < size - 8)
            row += bytes(rgba) if inside else b"\0\0\0\0"
        rows.append(bytes(row))

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xffffffff)

    return (b"\x89PNG\r\n\x1a\n"
            + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 6, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(b"".join(rows), 9))
            + chunk(b"IEND", b""))


def database(sql_file):
    with tempfile.TemporaryDirectory() as tmp:
        path = os.path.join(tmp, "db")
        con = sqlite3.connect(path)
        with open(os.path.join(HERE, sql_file), encoding="utf-8") as f:
            con.executescript(f.read())
        con.commit()
        con.close()
        with open(path, "rb") as f:
            return f.read()


def main():
    entries = {}
    for name, sql_file in DATABASES.items():
        entries[name] = database(sql_file)
    for name, (shape, rgba) in PICTURES.items():
        entries[name] = png(shape, rgba)
    # a directory entry for every folder, so Unzip2 creates the empty ones too
    for name in list(entries) + FOLDERS:
        parts = name.split("/")[:-1]
        for i in range(1, len(parts) + 1):
            entries.setdefault("/".join(parts[:i]) + "/", None)

    os.makedirs(os.path.dirname(OUT), exist_ok=True)
    with zipfile.ZipFile(OUT, "w") as z:
        for name in sorted(entries):
            info = zipfile.ZipInfo(name, date_time=DATE)
            info.create_system = 3
            data = entries[name]
            if data is None:
                info.external_attr = (0o40755 << 16) | 0x10
                z.writestr(info, b"")
            else:
                info.external_attr = 0o644 << 16
                info.compress_type = zipfile.ZIP_DEFLATED
                z.writestr(info, data)
    print(os.path.normpath(OUT))


if __name__ == "__main__":
    main()
