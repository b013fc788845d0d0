"""Cloud stand-in, part of cloud.py: the upload and download syncs, the code tables and the web pages.

Uploads: the app sends a file by FTP into the UID's folder, then posts; the stand-in loads the file into
its tables and answers the marker the app waits for. Every row it takes gets a change stamp in
cloud_change (with the device that sent it); a deleted row keeps its last record there, and changed or
deleted forms are written to cloud_log for the audit list (qrep08_1).
Downloads: the app posts its last stamp; the stand-in writes the rows that other devices changed since
then to the file the app fetches next by FTP, and answers the marker with the new stamp.
"""
import os
import sqlite3
import time

from cloud import record

ROUTES = {}
PATTERNS = []


def route(name):
    def add(func):
        ROUTES[name] = func
        return func
    return add


def columns(cloud, table):
    return [r[1] for r in cloud.db.execute("pragma table_info(%s)" % table)]


def load(cloud, ftp_path):
    """The text of an uploaded file, or '' when there is none."""
    try:
        return cloud.read(ftp_path)
    except FileNotFoundError:
        return ""


def records(text):
    """The records of a file the app wrote: every field followed by ';', the record ending in SSSS CR LF.
    The text 'null' (a NULL the app wrote out) comes back as None."""
    return [[None if f == "null" else f for f in chunk[:-1].split(";")]
            for chunk in text.split("SSSS\r\n") if chunk.endswith(";")]


def insert(cloud, table, fields):
    cloud.db.execute("insert into %s values(%s)" % (table, ",".join("?" * len(fields))), fields)


def changed(cloud, table, key, device, gone=None):
    """Stamps a row as changed by {device}; {gone} is its last record when it was deleted."""
    stamp = cloud.stamp()
    cloud.db.execute("insert or replace into cloud_change(TBL,KEYS,STAMP,DEVICE,GONE) values(?,?,?,?,?)",
                     (table, key, stamp, device, gone))
    return stamp


def latest(cloud):
    return cloud.db.execute("select coalesce(max(STAMP), 0) from cloud_stamp").fetchone()[0]


def log_form(cloud, years, head):
    """Keeps a changed (TR Y1) or deleted (Y2) form for the audit list of QRep_08."""
    names = columns(cloud, "qhead")
    h = dict(zip(names, head))
    cloud.db.execute("insert into cloud_log(QYEARS,LOGTIME,TR,FORMNO,FORMDATE,QKIND,DEPTNO,USER,USERNAME,EMPID,"
                     "EMPNAME,BSUM,CASH,ATM,BANKNAME,PS2) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                     (years, time.strftime("%Y-%m-%d %H:%M:%S"), h["TR"], h["FORMNO"], h["FORMDATE"], h["QKIND"],
                      h["DEPTNO"], h["USER"], h["USERNAME"], h["EMPID"], h["EMPNAME"], h["BSUM"], h["CASH"], h["ATM"],
                      h["BANKNAME"], h["PS2"]))


# ---------------------------------------------------------------- uploads

@route("aa1_aa0_hi_update_n")
def hi_update(cloud, form):
    """Forms (DBCloud code 9): <QDEPT>_aa0_qhead.csv and _qitems.csv replace the cloud's copy of each form;
    a head with TR Y2 deletes the form."""
    folder = "/IMPORT/%s/" % form["QYEARS"]
    heads = records(load(cloud, folder + form["QDEPT"] + "_aa0_qhead.csv"))
    items = records(load(cloud, folder + form["QDEPT"] + "_aa0_qitems.csv"))
    nhead, nitem = len(columns(cloud, "qhead")), len(columns(cloud, "qitems"))
    for head in heads:
        if len(head) != nhead:
            continue
        fno = head[3]
        cloud.db.execute("delete from qhead where FORMNO=?", (fno,))
        cloud.db.execute("delete from qitems where FORMNO=?", (fno,))
        if head[0] in ("Y1", "Y2"):
            log_form(cloud, form["QYEARS"], head)
        if head[0] == "Y2":
            changed(cloud, "qhead", fno, form["QDEPT"], record(["" if f is None else f for f in head]))
            continue
        head[0] = "Y0"
        insert(cloud, "qhead", head)
        for item in items:
            if len(item) == nitem and item[3] == fno:
                insert(cloud, "qitems", item)
        changed(cloud, "qhead", fno, form["QDEPT"])
    return "OK:update_hi_%d" % latest(cloud)


# ---------------------------------------------------------------- downloads

def since(form, name="LUPDATE"):
    """The stamp the app got last time (its seed is '0')."""
    value = form.get(name) or "0"
    return int(value) if value.isdigit() else 0


def text(rows):
    return "".join(record(r) for r in rows)


@route("aa0_aa1_auto_hi_n")
def auto_hi(cloud, form):
    """Forms (code 12): the forms that other devices changed since LUPDATE and that concern this unit, to
    AA0_<QDEPT>_QHEAD.csv / _QITEMS.csv; deleted ones go as their TR Y2 head. The head office
    (DEPTNO = QPART) takes the confirmed forms and the checked ones of its own or not yet confirmed, a
    store the forms sent to it (20, 21) and its own stock moves (31, 41), as DBCloud's dn_hi clears them."""
    dept = form["DEPTNO"]
    if dept == form["QPART"]:
        rule, args = "(ISCONFIRM='Y' or (ISCHECK='Y' and (DEPTNO=? or ISCONFIRM='N')))", (dept,)
    else:
        rule = ("((QKIND='20' and USER=?) or (QKIND='21' and (DEPTNO=? or USER=?))"
                " or ((QKIND='31' or QKIND='41') and DEPTNO=?))")
        args = (dept,) * 4
    heads, items = [], []
    for fno, gone in cloud.rows("select KEYS,GONE from cloud_change where TBL='qhead' and STAMP>? and DEVICE<>?"
                                " order by STAMP", (since(form), form["QDEPT"])):
        if gone:
            heads.append(gone)
            continue
        for head in cloud.rows("select * from qhead where FORMNO=? and " + rule, (fno,) + args):
            heads.append(record(head))
            items.append(text(cloud.rows("select * from qitems where FORMNO=?", (fno,))))
    folder = "/IMPORT/%s/AA0_%s" % (form["QYEARS"], form["QDEPT"])
    cloud.write(folder + "_QHEAD.csv", "".join(heads))
    cloud.write(folder + "_QITEMS.csv", "".join(items))
    return "OK:aa0aa1_hi_%d" % latest(cloud)


@route("qrep08_1")
def changed_forms(cloud, form):
    """The audit list of QRep_08: the changed and deleted forms of the year, newest first, to
    AA0_<QDEPT>_QHEAD_DEL.csv: no., form, form date, logged at, kind, store, customer no. and name,
    clerk no. and name, total, cash, card, device, who, TR (Y1 changed, Y2 deleted)."""
    rows = cloud.rows("select ID,FORMNO,FORMDATE,LOGTIME,QKIND,DEPTNO,USER,USERNAME,EMPID,EMPNAME,BSUM,CASH,ATM,"
                      "BANKNAME,PS2,TR from cloud_log where QYEARS=? order by ID desc", (form["QYEARS"],))
    cloud.write("/IMPORT/%s/AA0_%s_QHEAD_DEL.csv" % (form["QYEARS"], form["QDEPT"]), text(rows))
    return "OK:del_okok"


# ---------------------------------------------------------------- code tables

CODE_TABLES = ["qc_country", "qc_type", "qc_color", "qc_size", "qc_defpri", "qc_quality", "qc_wash", "qc_macc",
               "qc_ppri"]   # the order of SYS/ALBUN T1..T9 and of mupdate_yn's answer; QKIND of qc_each_del is 1..9
SEED = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "..", "src", "main", "data", "main.sql")


def versions(cloud):
    """The version of every code table, each change a new stamp. A new cloud starts from the code tables
    of the app's first-run data (src/main/data/main.sql) at version 0, the seed's SYS/ALBUN."""
    if not cloud.rows("select 1 from cloud_code"):
        statement = ""
        with open(SEED, encoding="utf-8") as f:
            for line in f:
                statement += "" if line.startswith("--") else line
                if sqlite3.complete_statement(statement):
                    statement = statement.strip()
                    if statement.startswith("INSERT INTO ") and statement[12:].split("(")[0] in CODE_TABLES:
                        cloud.db.execute(statement)
                    statement = ""
        for no, table in enumerate(CODE_TABLES, 1):
            cloud.db.execute("insert into cloud_code(NO,TBL,VERSION) values(?,?,0)", (no, table))
    return [v for (v,) in cloud.rows("select VERSION from cloud_code order by NO")]


def bump(cloud, table):
    cloud.db.execute("update cloud_code set VERSION=? where TBL=?", (cloud.stamp(), table))


@route("mupdate_yn")
def code_versions(cloud, form):
    """The nine versions; the app downloads every table whose version differs from its SYS/ALBUN."""
    return ";".join(versions(cloud))


def code_insert(cloud, form, match):
    """qc_<t>_ninsert (codes 1-8, 69): _ID 0 adds the row and answers its new _ID, else the row is changed."""
    table = "qc_" + match.group(1)
    versions(cloud)
    names = [n for n in columns(cloud, table) if n != "_ID" and n in form]
    values = [form[n] for n in names]
    if form["_ID"] in ("", "0"):
        cur = cloud.db.execute("insert into %s(%s) values(%s)" % (table, ",".join(names), ",".join("?" * len(names))),
                               values)
        bump(cloud, table)
        return "OK:new_%s_ID=%d" % (table, cur.lastrowid)
    cloud.db.execute("update %s set %s where _ID=?" % (table, ",".join(n + "=?" for n in names)),
                     values + [form["_ID"]])
    bump(cloud, table)
    return "OK:edit_" + table


def code_download(cloud, form, match):
    """qc_<t>_download: 'table_<t>_<version>' and then every row, all columns in table order."""
    table = "qc_" + match.group(1)
    version = versions(cloud)[CODE_TABLES.index(table)]
    rows = cloud.rows("select * from %s order by _ID" % table)
    return "table_%s_%s\r\n" % (table, version) + "".join(";".join(r) + "\r\n" for r in rows)


PATTERNS.append((r"qc_(%s)_ninsert" % "|".join(t[3:] for t in CODE_TABLES), code_insert))
PATTERNS.append((r"qc_(%s)_download" % "|".join(t[3:] for t in CODE_TABLES), code_download))


@route("qc_each_del")
def code_delete(cloud, form):
    """One code row deleted on a device (QKIND 1..9 as in CODE_TABLES)."""
    versions(cloud)
    table = CODE_TABLES[int(form["QKIND"]) - 1]
    cloud.db.execute("delete from %s where _ID=?" % table, (form["_ID"],))
    bump(cloud, table)
    return "OK:del_" + table


def made(cloud, form):
    """The upgrade's table-making posts (codes 23, 26, 29): the cloud's tables are there from the start."""
    return "OK"


for name in ("aa1_addmaccs_table", "aa1_addpandn_table", "aa1_addppri_table"):
    ROUTES[name] = made


# ---------------------------------------------------------------- web pages

@route("putweb_prod")
def put_page(cloud, form):
    """The web page of a goods (GalleryViewWeb's save): the HTML comes as PARTNA, its pictures are already
    in web/uploadFile/images by FTP. Answers the page's id."""
    cloud.db.execute("insert or replace into cloud_web(ID,GOODSNO,PARTNO,PAGE) values("
                     "(select ID from cloud_web where GOODSNO=?),?,?,?)",
                     (form["GOODSNO"], form["GOODSNO"], form.get("PARTNO", ""), form.get("PARTNA", "")))
    return "OK:prod_okok%sprod_okok" % cloud.rows("select ID from cloud_web where GOODSNO=?", (form["GOODSNO"],))[0][0]


@route("getweb_prod")
def get_page(cloud, form):
    """The page of a goods as its id and HTML between prod_okok marks; a goods without a page gets no marks."""
    rows = cloud.rows("select ID,PAGE from cloud_web where GOODSNO=?", (form["GOODSNO"],))
    if not rows:
        return "OK:no_prod"
    return "OK:prod_okok%sprod_okok%s" % tuple(rows[0])
