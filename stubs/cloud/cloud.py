#!/usr/bin/python3
"""Stand-in for the app's cloud back end (the shop's own server of PHP scripts and FTP), written from the
app's callers alone: HTTP on port 80 answers POST /<UID>/<name>.php, FTP on port 21 moves the files.

One SQLite database per UID (SYS/IMPORT T2) holds the app's tables (schema.sql) with the rows that every
device uploads; the FTP home of the cloud user (SYS/IMPORT T4/T5) is that UID's folder <root>/www/<UID>,
which the HTTP side reads and writes too. The backup user (T7/T8) has <root>/backup; the vendor users that
MainMenu, Setup and SQLite log in with have <root>/vendor, which holds placeholder files under the names
they fetch. The endpoints live in sync.py (uploads, downloads, code tables, web pages) and reports.py
(reports and what the server computes); each answers text/plain in UTF-8 in the shape its caller parses.
FTP is Debian's python3-pyftpdlib, so run it with Debian's /usr/bin/python3:

    /usr/bin/python3 stubs/cloud/cloud.py [--root DIR]
"""
import argparse
import http.server
import os
import re
import sqlite3
import sys
import threading
import urllib.parse

from pyftpdlib.authorizers import DummyAuthorizer
from pyftpdlib.handlers import FTPHandler
from pyftpdlib.servers import FTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
LOCK = threading.RLock()   # one request at a time: the app's posts are few and the files are shared
ROUTES = {}                # endpoint name -> function(cloud, form) returning the reply text, or None
PATTERNS = []              # (compiled regex, function(cloud, form, match)) for names made from a table name
VENDOR_FILES = ["ZenleLioPos.apk", "AppPos.apk"] + """
    aa0_aa1_auto_hi_n.php aa0_aa1_auto_hi_orny_n.php aa0_aa1_auto_qmacc.php aa0_aa1_dn_hi.php aa0_aa1_gvor.php
    aa0_aa1_pan_update.php aa1_aa0_batch_qdetail_n.php aa1_aa0_gvo.php aa1_aa0_gvor.php aa1_aa0_hi_update_n.php
    aa1_aa0_qmacc_update.php aa1_add44_index.php aa1_addmaccs_table.php aa1_addpandn_table.php
    aa1_addppri_table.php aa_aa1_gvo.php cw_maintainDB.php cw_maintain_171030.php cw_maintain_171114.php
    getweb_bsum.php getweb_bsumreport.php getweb_pic.php getweb_prod.php mupdate_yn.php qc_color_ninsert.php
    qc_country_ninsert.php qc_defpri_ninsert.php qc_each_del.php qc_macc_download.php qc_macc_ninsert.php
    qc_ppri_download.php qc_ppri_ninsert.php qc_quality_ninsert.php qc_size_ninsert.php qc_type_ninsert.php
    qc_wash_ninsert.php qdeptrep_30_N.php qdeptrep_30_N44.php qdeptrep_31_N.php qdeptrep_32_N.php
    qdeptrep_32_N44.php qmtrio.php qpandngetdat.php qrep01_3.php qrep01_30.php qrep06_1.php qrep08_1.php
    qrep_today.php qrephisn.php update_yn.php web/admin/admin_checkout.php web/admin/admin_message.php
    web/js/msg_message.js web/member/mem_psn.php web/msg/msg_message.php web/msg/msg_message_content.php
    web/msg/msg_message_insert.php
""".split()   # MainMenu, Setup; the PHP that SQLite.ftpSendServer installs


class Cloud:
    """The state of one UID: its database and its FTP folder."""

    def __init__(self, root, uid):
        self.uid = uid
        self.home = os.path.join(root, "www", uid)
        os.makedirs(self.home, exist_ok=True)
        path = os.path.join(root, "db", uid + ".sdb")
        os.makedirs(os.path.dirname(path), exist_ok=True)
        fresh = not os.path.exists(path)
        self.db = sqlite3.connect(path, check_same_thread=False)
        if fresh:
            with open(os.path.join(HERE, "schema.sql"), encoding="utf-8") as f:
                self.db.executescript(f.read())
            self.db.commit()

    def rows(self, sql, params=()):
        """The rows of a query as lists of text: NULL is '', numbers as SQLite gives them."""
        return [["" if v is None else str(v) for v in r] for r in self.db.execute(sql, params)]

    def stamp(self):
        """A new change stamp: a number that grows with every call, kept in the database."""
        n = self.db.execute("select coalesce(max(STAMP), 0) + 1 from cloud_stamp").fetchone()[0]
        self.db.execute("insert into cloud_stamp(STAMP) values(?)", (n,))
        return n

    def path(self, ftp_path):
        """The file behind an FTP path of the cloud user (absolute or relative to its home)."""
        return os.path.join(self.home, ftp_path.lstrip("/"))

    def write(self, ftp_path, text):
        p = self.path(ftp_path)
        os.makedirs(os.path.dirname(p), exist_ok=True)
        with open(p, "w", encoding="utf-8", newline="") as f:
            f.write(text)

    def read(self, ftp_path):
        with open(self.path(ftp_path), encoding="utf-8", newline="") as f:
            return f.read()


def router(routes):
    """A decorator @route(name) that files an endpoint function in {routes} under its name."""
    def route(name):
        def add(func):
            routes[name] = func
            return func
        return add
    return route


def record(fields):
    """One record as the app writes and parses it: every field followed by ';', then SSSS CR LF."""
    return "".join(f + ";" for f in fields) + "SSSS\r\n"


class Web(http.server.BaseHTTPRequestHandler):
    clouds = {}
    root = None

    def do_POST(self):
        size = int(self.headers.get("Content-Length") or 0)
        body = self.rfile.read(size).decode("utf-8")
        form = {k: v[0] for k, v in urllib.parse.parse_qs(body, keep_blank_values=True).items()}
        parts = self.path.strip("/").split("/")
        reply = None
        if len(parts) == 2 and parts[1].endswith(".php"):
            uid, name = parts[0], parts[1][:-4]
            with LOCK:
                cloud = self.clouds.get(uid) or self.clouds.setdefault(uid, Cloud(self.root, uid))
                func = ROUTES.get(name)
                try:
                    if func is not None:
                        reply = func(cloud, form)
                    else:
                        for pattern, f in PATTERNS:
                            m = pattern.fullmatch(name)
                            if m:
                                reply = f(cloud, form, m)
                                break
                    cloud.db.commit()
                except Exception as e:   # a broken request is logged and answered with nothing
                    cloud.db.rollback()
                    self.log_message("%s failed: %r", name, e)
                    reply = None
        data = (reply or "").encode("utf-8")
        self.send_response(200 if reply is not None else 404)
        self.send_header("Content-Type", "text/plain; charset=UTF-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


class Ftp(FTPHandler):
    def ftp_STOR(self, file, mode="w"):
        os.makedirs(os.path.dirname(file), exist_ok=True)   # the app never sends MKD
        return super().ftp_STOR(file, mode)


def main():
    ap = argparse.ArgumentParser(description="stand-in for the app's cloud back end")
    ap.add_argument("--root", default="/tmp/zenlelio-cloud", help="folder for the databases and FTP homes")
    ap.add_argument("--host", default="127.0.0.1")
    ap.add_argument("--http-port", type=int, default=80)
    ap.add_argument("--ftp-port", type=int, default=21)
    ap.add_argument("--uid", default="zenlelio", help="the UID whose folder the cloud FTP user sees (IMPORT T2)")
    ap.add_argument("--user", default="zenlelio", help="cloud FTP user (IMPORT T4)")
    ap.add_argument("--password", default="FTP_PASSWORD", help="its password (IMPORT T5)")
    ap.add_argument("--backup-user", default="backup", help="backup FTP user (IMPORT T7)")
    ap.add_argument("--backup-password", default="FTP_PASSWORD", help="its password (IMPORT T8)")
    args = ap.parse_args()

    sys.path.insert(0, HERE)
    import reports
    import sync
    for module in (sync, reports):
        ROUTES.update(module.ROUTES)
        PATTERNS.extend((re.compile(p), f) for p, f in module.PATTERNS)

    root = os.path.abspath(args.root)
    Web.root = root
    Web.clouds[args.uid] = Cloud(root, args.uid)
    vendor = os.path.join(root, "vendor")
    backup = os.path.join(root, "backup")
    os.makedirs(vendor, exist_ok=True)
    os.makedirs(backup, exist_ok=True)
    for name in VENDOR_FILES:
        os.makedirs(os.path.dirname(os.path.join(vendor, name)), exist_ok=True)
        with open(os.path.join(vendor, name), "w") as f:
            f.write("placeholder for the vendor's " + name + "\n")

    users = DummyAuthorizer()
    users.add_user(args.user, args.password, Web.clouds[args.uid].home, perm="elradfmwMT")
    users.add_user(args.backup_user, args.backup_password, backup, perm="elradfmwMT")
    users.add_user("FTP_USER", args.password, vendor, perm="elr")   # MainMenu's APK download (password IMPORT T5)
    users.add_user("ftp_user", args.password, vendor, perm="elr")   # Setup's version check, SQLite's PHP install (IMPORT T5)
    Ftp.authorizer = users
    ftp = FTPServer((args.host, args.ftp_port), Ftp)
    threading.Thread(target=ftp.serve_forever, daemon=True).start()

    web = http.server.ThreadingHTTPServer((args.host, args.http_port), Web)
    print("cloud stand-in: http://%s:%d/<UID>/<name>.php, ftp %s:%d, root %s"
          % (args.host, args.http_port, args.host, args.ftp_port, root), flush=True)
    web.serve_forever()


if __name__ == "__main__":
    main()
