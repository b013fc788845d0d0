"""Cloud stand-in, part of cloud.py: the upload and download syncs, the code tables and the web pages.

Uploads: the app sends a file by FTP into the UID's folder, then posts; the stand-in loads the file into
its tables and answers the marker the app waits for. Every row it takes gets a change stamp in
cloud_change (with the device that sent it); a deleted row keeps its last record there, and changed or
deleted forms are written to cloud_log for the audit list (qrep08_1).
Downloads: the app posts its last stamp; the stand-in writes the rows that other devices changed since
then to the file the app fetches next by FTP, and answers the marker with the new stamp.
"""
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
