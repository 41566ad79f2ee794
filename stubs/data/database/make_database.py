#!/usr/bin/env python3
"""Makes Playlist_DB.db, the database file the content server stand-in hands out at
Download/Database (its version is version.txt). Same tables as the app's bundled
Playlist_DB.db, with one playlist row the bundled copy does not have, so an update shows.
Run from this folder: python3 make_database.py"""
import os
import sqlite3

NAME = "Playlist_DB.db"
if os.path.exists(NAME):
    os.remove(NAME)
db = sqlite3.connect(NAME)
db.executescript("""
CREATE TABLE android_metadata (locale TEXT);
CREATE TABLE Song (_id INTEGER PRIMARY KEY AUTOINCREMENT, Title TEXT, Artist TEXT,
                   IsDownloaded INTEGER DEFAULT 0, IsLyric INTEGER DEFAULT 0, IsMedia INTEGER DEFAULT 0);
CREATE TABLE Catalog (_id INTEGER PRIMARY KEY AUTOINCREMENT, Name TEXT, OrderNumber INTEGER);
CREATE TABLE Catalog_Song (_id INTEGER PRIMARY KEY AUTOINCREMENT, CatalogId INTEGER, SongId INTEGER);
CREATE TABLE Playlist (_id INTEGER PRIMARY KEY AUTOINCREMENT, Name TEXT);
CREATE TABLE Playlist_Song (_id INTEGER PRIMARY KEY AUTOINCREMENT, PlaylistId INTEGER, SongId INTEGER,
                            SongTitle TEXT, SongPath TEXT);
CREATE TABLE Verse (SongId INTEGER, ReparteeId INTEGER, LyricContent TEXT, OrderNumber INTEGER,
                    IsChorus INTEGER);
CREATE TABLE Repartee (_id INTEGER PRIMARY KEY AUTOINCREMENT, Title TEXT, NewNumber INTEGER,
                       OldNumber INTEGER);
CREATE TABLE Settings (_id INTEGER PRIMARY KEY, Name TEXT, Value TEXT);
""")
db.execute("INSERT INTO android_metadata VALUES (?)", ("en_US",))
db.executemany("INSERT INTO Catalog (Name, OrderNumber) VALUES (?, ?)",
               [("Thánh Ca", 1), ("Thánh Vũ Ca Hội Hành", 2)])
songs = [("Ơn Chúa Lạ Lùng", "Nguyễn Văn An", 1),
         ("Hãy Ca Ngợi Đấng Tạo Hóa", "Lê Thị Hồng", 1),
         ("Vui Mừng Trong Chúa", "Trịnh Văn Phúc", 2)]
for title, artist, catalog in songs:
    cur = db.execute("INSERT INTO Song (Title, Artist, IsLyric) VALUES (?, ?, 1)", (title, artist))
    db.execute("INSERT INTO Catalog_Song (CatalogId, SongId) VALUES (?, ?)", (catalog, cur.lastrowid))
    db.execute("INSERT INTO Verse (SongId, ReparteeId, LyricContent, OrderNumber, IsChorus) "
               "VALUES (?, 0, ?, 1, 0)", (cur.lastrowid, title))
db.execute("INSERT INTO Repartee (Title, NewNumber, OldNumber) VALUES (?, ?, ?)",
           ("Phước Hạnh Của Người Công Bình", 1, 1))
db.execute("INSERT INTO Playlist (Name) VALUES (?)", ("Bài hát mới cập nhật",))
db.commit()
db.close()
