"""Cloud stand-in, part of cloud.py: the upload and download syncs, the code tables and the web pages.

Uploads: the app sends a file by FTP into the UID's folder, then posts; the stand-in loads the file into
its tables and answers the marker the app waits for. Every row it takes gets a change stamp in
cloud_change (with the device that sent it); a deleted row keeps its last record there, and changed or
deleted forms are written to cloud_log for the audit list (qrep08_1).
Downloads: the app posts its last stamp; the stand-in writes the rows that other devices changed since
then to the file the app fetches next by FTP, and answers the marker with the new stamp.
"""
import json
import os
import sqlite3
import time
import zipfile

from cloud import record, router

ROUTES = {}
PATTERNS = []
route = router(ROUTES)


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
    """Stamps a row as changed by {device}; {gone} is its last record (a list of fields) when it was deleted."""
    stamp = cloud.stamp()
    cloud.db.execute("insert or replace into cloud_change(TBL,KEYS,STAMP,DEVICE,GONE) values(?,?,?,?,?)",
                     (table, key, stamp, device, None if gone is None else json.dumps(gone)))
    return stamp


def latest(cloud):
    return cloud.db.execute("select coalesce(max(STAMP), 0) from cloud_stamp").fetchone()[0]


def log_form(cloud, years, head):
    """Keeps a changed (TR Y1) or deleted (Y2) form for the audit list of QRep_08."""
    names = columns(cloud, "qhead")
    h = dict(zip(names, head))
    h["TR"] = "Y2" if h["TR"] == "Y2" else "Y1"
    cloud.db.execute("insert into cloud_log(QYEARS,LOGTIME,TR,FORMNO,FORMDATE,QKIND,DEPTNO,USER,USERNAME,EMPID,"
                     "EMPNAME,BSUM,CASH,ATM,BANKNAME,PS2) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                     (years, time.strftime("%Y-%m-%d %H:%M:%S"), h["TR"], h["FORMNO"], h["FORMDATE"], h["QKIND"],
                      h["DEPTNO"], h["USER"], h["USERNAME"], h["EMPID"], h["EMPNAME"], h["BSUM"], h["CASH"], h["ATM"],
                      h["BANKNAME"], h["PS2"]))


# ---------------------------------------------------------------- uploads

@route("aa1_aa0_hi_update_n")
def hi_update(cloud, form):
    """Forms (DBCloud code 9): <QDEPT>_aa0_qhead.csv and _qitems.csv replace the cloud's copy of each form;
    a head with TR Y2 deletes the form. A form the cloud already holds, or one with TR Y1, was changed."""
    folder = "/IMPORT/%s/" % form["QYEARS"]
    heads = records(load(cloud, folder + form["QDEPT"] + "_aa0_qhead.csv"))
    items = records(load(cloud, folder + form["QDEPT"] + "_aa0_qitems.csv"))
    nhead, nitem = len(columns(cloud, "qhead")), len(columns(cloud, "qitems"))
    for head in heads:
        if len(head) != nhead:
            continue
        fno = head[3]
        held = cloud.rows("select 1 from qhead where FORMNO=?", (fno,))
        cloud.db.execute("delete from qhead where FORMNO=?", (fno,))
        cloud.db.execute("delete from qitems where FORMNO=?", (fno,))
        if head[0] in ("Y1", "Y2") or held:
            log_form(cloud, form["QYEARS"], head)
        if head[0] == "Y2":
            changed(cloud, "qhead", fno, form["QDEPT"], head)
            continue
        head[0] = "Y0"
        insert(cloud, "qhead", head)
        for item in items:
            if len(item) == nitem and item[3] == fno:
                insert(cloud, "qitems", item)
        changed(cloud, "qhead", fno, form["QDEPT"])
    return "OK:update_hi_%d" % latest(cloud)


def c2_records(text):
    """The records of a qfact/qcust file (C2): fields joined by ';', one record a line, 'null' as None."""
    return [[None if f == "null" else f for f in line.split(";")] for line in text.split("\r\n") if line]


def c2_record(fields):
    """A qfact/qcust record as the app writes it: the last field as it is (a NULL as 'null'), no SSSS."""
    return ";".join("" if f is None else f for f in fields[:-1]) + ";" + ("null" if fields[-1] is None else fields[-1]) \
        + "\r\n"


def take(cloud, table, rows, key, device, deleted, keep):
    """Replaces the cloud's copy of every uploaded row (found by the columns {key}); a row for which
    {deleted} holds is deleted instead, its record kept for the other devices. {keep} marks the
    row as taken (the TR or STATE the app gives a synced row) before it is stored."""
    names = columns(cloud, table)
    for row in rows:
        if len(row) != len(names):
            continue
        values = [row[names.index(k)] or "" for k in key]
        cloud.db.execute("delete from %s where %s" % (table, " and ".join("ifnull(%s,'')=?" % k for k in key)), values)
        if deleted(row):
            changed(cloud, table, "|".join(values), device, gone=row)
            continue
        keep(row)
        insert(cloud, table, row)
        changed(cloud, table, "|".join(values), device)


@route("aa1_aa0_qmacc_update")
def qmacc_update(cloud, form):
    """Cash entries (code 15): <QDEPT>_aa0_QMACC.csv, one entry per store, day and time; TR Y2 deletes."""
    rows = records(load(cloud, "/IMPORT/%s/%s_aa0_QMACC.csv" % (form["QYEARS"], form["QDEPT"])))
    take(cloud, "qmacc", rows, ("DEPTNO", "FORMDATE", "CTIME"), form["QDEPT"], lambda r: r[0] == "Y2",
         lambda r: r.__setitem__(0, "Y0"))
    return "OK:update_qmacc_%d" % latest(cloud)


@route("aa1_aa0_qfact")
def qfact_update(cloud, form):
    """Suppliers (code 17): /IMPORT/<QYEARS>/<QDEPTNO>_aa0_qfact.csv (the app's YEAR T6); STATE 2 deletes."""
    rows = c2_records(load(cloud, "/IMPORT/%s/%s_aa0_qfact.csv" % (form["QYEARS"], form["QDEPTNO"])))
    state = columns(cloud, "qfact").index("STATE")
    take(cloud, "qfact", rows, ("FACTNO",), form["QDEPTNO"], lambda r: r[state] == "2",
         lambda r: r.__setitem__(state, "0"))
    return "OK:new_qfact_%d" % latest(cloud)


@route("aa1_aa0_qcust")
def qcust_update(cloud, form):
    """Members, clerks and stores (code 19): /IMPORT/<QYEARS>/<QDEPTNO>_aa0_qcust.csv; STATE 2 deletes. The
    device's _ID is its own; the cloud numbers its rows itself."""
    rows = c2_records(load(cloud, "/IMPORT/%s/%s_aa0_qcust.csv" % (form["QYEARS"], form["QDEPTNO"])))
    state = columns(cloud, "qcust").index("STATE")

    def keep(row):
        row[0] = None
        row[state] = "0"
    take(cloud, "qcust", rows, ("CUSTNO",), form["QDEPTNO"], lambda r: r[state] == "2", keep)
    return "OK:new_qcust_%d" % latest(cloud)


@route("aa1_aa0_pan_update")
def pan_update(cloud, form):
    """A posted stock-take (code 24): <QDEPT>_aa0_PAN.csv holds the rows of one counter (WHO) and day
    (DDATE); they replace the cloud's rows of that counter, day and kind."""
    rows = records(load(cloud, "/IMPORT/%s/%s_aa0_PAN.csv" % (form["QYEARS"], form["QDEPT"])))
    n = len(columns(cloud, "qpandn"))
    rows = [r for r in rows if len(r) == n]
    for kind in set(r[0] for r in rows):
        cloud.db.execute("delete from qpandn where USER=? and PNDNADAY=? and PNDNFKIND=?",
                         (form["WHO"], form["DDATE"], kind))
    for row in rows:
        insert(cloud, "qpandn", row)
    changed(cloud, "qpandn", "%s|%s" % (form["WHO"], form["DDATE"]), form["QDEPT"])
    return "OK:update_pan_%d" % latest(cloud)


@route("aa1_aa0_batch_qdetail_n")
def batch_qdetail(cloud, form):
    """A purchase order sent to the cloud (code 10): zenlelio_detail_<BATCH>.csv inside
    zenlelio_transs_<BATCH>.zip holds its items (qdetail, UNIT1 carrying the sending device); each
    replaces the cloud's item of the same batch and goods number."""
    path = cloud.path("/IMPORT/%s/zenlelio_transs_%s.zip" % (form["QYEARS"], form["BATCH"]))
    detail = "zenlelio_detail_%s.csv" % form["BATCH"]
    folder = "IMPORT/%s/" % form["QYEARS"]
    rows = []
    with zipfile.ZipFile(path) as z:
        for name in z.namelist():
            if name.split("/")[-1] == detail:
                rows = records(z.read(name).decode("utf-8"))
            elif folder in name and ".." not in name:   # a picture of the items, kept where getweb_pic finds it
                picture = cloud.path(folder + name.split(folder)[1])
                os.makedirs(os.path.dirname(picture), exist_ok=True)
                with open(picture, "wb") as f:
                    f.write(z.read(name))
    for row in rows:
        row[1] = None   # MID: the cloud's own number
    take(cloud, "qdetail", rows, ("BATCH", "GOODSNO"), form["QDEPT"], lambda r: False, lambda r: None)
    return "OK:batch_qdetail_%d" % latest(cloud)


def item_key(cloud):
    names = columns(cloud, "qitems")
    return names, [names.index(k) for k in ("GOODSNOS", "USER", "DISCOUNT", "UNITPRICE", "CREATEDATETIME")]


def find_item(cloud, fno, row):
    """The cloud's line of form {fno} that is {row}'s goods line (goods, customer, discount, price, time)."""
    names, key = item_key(cloud)
    found = cloud.rows("select * from qitems where FORMNO=? and GOODSNOS=? and USER=? and DISCOUNT=? and UNITPRICE=?"
                       " and CREATEDATETIME=?", [fno] + [row[i] for i in key])
    return found[0] if found else None


def put_item(cloud, old_fno, row):
    """Stores {row} in place of the line it was (form {old_fno}), or as a new line."""
    names, key = item_key(cloud)
    cloud.db.execute("delete from qitems where FORMNO=? and GOODSNOS=? and USER=? and DISCOUNT=? and UNITPRICE=?"
                     " and CREATEDATETIME=?", [old_fno] + [row[i] for i in key])
    insert(cloud, "qitems", row)


def set_units(cloud, row, unit, units, counted=True):
    """A line holding {units} pieces: its kind's count column, UNIT, cost and amount as the app computes them."""
    names = columns(cloud, "qitems")
    n = {k: names.index(k) for k in ("UNIT", "ACOST", "SUBPRICE", "P1", "UNITPRICE", "DISCOUNT")}
    row[names.index(unit)] = units
    row[n["UNIT"]] = units if counted else 0
    row[n["ACOST"]] = round(units * float(row[n["P1"]] or 0))
    row[n["SUBPRICE"]] = round(units * float(row[n["UNITPRICE"]] or 0) * float(row[n["DISCOUNT"]] or 0) / 100.0)


def recount(cloud, fno):
    """A form's head totals from its lines, as PosUtilis.reCountHead / GalleryViewO.reCountHeadO count them."""
    head = cloud.rows("select QKIND,TRCASH,DISMONEY from qhead where FORMNO=?", (fno,))
    if not head:
        return
    unit = "UNIT%s0" % head[0][0][:1]
    cloud.db.execute("delete from qitems where FORMNO=? and %s=0" % unit, (fno,))
    plus, minus, asum, costs = cloud.db.execute(
        "select coalesce(sum(case when {0}>=0 then {0} end),0),coalesce(sum(case when {0}<0 then {0} end),0),"
        "coalesce(sum(SUBPRICE),0),coalesce(sum(ACOST),0) from qitems where FORMNO=?".format(unit), (fno,)).fetchone()
    hand = "+%d" % plus + ("%d" % minus if minus < 0 else "")
    asum = round(asum)
    extra = float(head[0][1] or 0) - float(head[0][2] or 0)
    cloud.db.execute("update qhead set ASUM=?,BSUM=?,ATOT=?,COSTS=?,HANDNO=? where FORMNO=?",
                     (asum, asum + extra, plus + minus, round(costs), hand, fno))


@route("aa1_aa0_gvor")
def gvor(cloud, form):
    """Goods moved between a form and the customer's pre-order / keep forms (APos, QPosff: PosUtilis.changeItems;
    GalleryViewO). SERVERSTR: 'updateserver', the item lines, the heads, the forms to recount, each part
    closed by ;HHHH CR LF. An item line is the move's own fields and then the goods line (all qitems columns);
    the cloud makes the same move, takes the heads, recounts the forms and stamps them for the other devices."""
    parts = form["SERVERSTR"].split(";HHHH\r\n")
    if len(parts) < 4:
        return None
    names = columns(cloud, "qitems")
    width = len(names)
    lines = [[None if f == "null" else f for f in line.split(";")[:-1]] for line in parts[1].split("\r\n") if line]
    heads = [[None if f == "null" else f for f in line.split(";")[:-1]] for line in parts[2].split("\r\n") if line]
    forms = [f.strip("'") for f in parts[3].split(",") if f.strip("'")]
    hnames = columns(cloud, "qhead")
    heads = [h for h in heads if len(h) == len(hnames)]
    by_form = {h[3]: h for h in heads}
    mode = form.get("MODE", "")
    for line in lines:
        if len(line) < width:
            continue
        row, move = line[-width:], line[:-width]
        if mode == "":   # changeItems: the line leaves its form for the last form listed
            target = forms[-1]
            head = by_form.get(target)
            if head is None or row[3] == target:
                continue
            kind, where = head[2], head[7]
            unit = "UNIT%s0" % kind[:1]
            units = float(row[names.index(unit)] or 0)
            if find_item(cloud, row[3], row) is None:
                insert(cloud, "qitems", list(row))
            same = cloud.rows("select * from qitems where FORMNO=? and GOODSNOS=? and DISCOUNT=? and UNITPRICE=?",
                              (target, row[16], row[22], row[21]))
            if same:
                line_to = [None if f == "" else f for f in same[0]]
                line_to[0] = line_to[2] = kind
                set_units(cloud, line_to, unit, float(line_to[names.index(unit)] or 0) + units, where != "N")
                put_item(cloud, target, line_to)
                cloud.db.execute("delete from qitems where FORMNO=? and GOODSNOS=? and DISCOUNT=? and UNITPRICE=?"
                                 " and CREATEDATETIME=?", (row[3], row[16], row[22], row[21], row[6]))
            else:
                moved = list(row)
                moved[0] = moved[2] = kind
                moved[3], moved[7], moved[8] = target, where, "N" if where == "N" else "Y"
                set_units(cloud, moved, unit, units, where != "N")
                put_item(cloud, row[3], moved)
        elif mode == "2":   # GalleryViewO, keep to sale: the line is the keep line as it now is
            put_item(cloud, row[3], row)
        elif len(move) >= 15:   # GalleryViewO, pre-order / keep: the new counts of the goods line
            user = move[8].split("/")[0]
            unit = "UNIT%s0" % (row[2] or "3")[:1]
            keep = move[13] or form["DEPTNO"] + "5" + user
            order = form["DEPTNO"] + "6" + user
            for fno, where, now, last in ((order, "R", move[3], move[12]), (keep, "O", move[2], move[11])):
                delta = float(now or 0) - float(last or 0)
                if delta == 0:
                    continue
                have = find_item(cloud, fno, row)
                if have:
                    have = [None if f == "" else f for f in have]
                    set_units(cloud, have, unit, float(have[names.index(unit)] or 0) + delta)
                else:
                    have = [None if f == "" else f for f in (find_item(cloud, keep if fno == order else order, row)
                                                               or row)]
                    have[3], have[7], have[8] = fno, where, "Y"
                    for other in ("UNIT10", "UNIT20", "UNIT40"):
                        have[names.index(other)] = 0
                    set_units(cloud, have, unit, delta if where == "R" else float(now or 0))
                have[0] = "Y0"
                put_item(cloud, fno, have)
    for head in heads:
        cloud.db.execute("delete from qhead where FORMNO=?", (head[3],))
        insert(cloud, "qhead", head)
    for fno in set(forms) | set(by_form):
        recount(cloud, fno)
        changed(cloud, "qhead", fno, form["BANKNAME"])
    return "OK:aa1_aa0_gvo;%d" % latest(cloud)


# ---------------------------------------------------------------- downloads

def since(form, name="LUPDATE"):
    """The stamp the app got last time (its seed is '0')."""
    value = form.get(name) or "0"
    return int(value) if value.isdigit() else 0


def news(cloud, table, form, device):
    """The rows of {table} that devices other than {device} changed since the app's stamp, oldest first:
    (key values, None) for a row the cloud holds, (key values, last record) for a deleted one."""
    return [(keys.split("|"), json.loads(gone) if gone else None) for keys, gone in
            cloud.rows("select KEYS,GONE from cloud_change where TBL=? and STAMP>? and DEVICE<>? order by STAMP",
                       (table, since(form), device))]


def blank(fields):
    return ["" if f is None else f for f in fields]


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
    for (fno,), gone in news(cloud, "qhead", form, form["QDEPT"]):
        if gone:
            heads.append(record(blank(gone)))
            continue
        for head in cloud.rows("select * from qhead where FORMNO=? and " + rule, (fno,) + args):
            heads.append(record(head))
            items.append(text(cloud.rows("select * from qitems where FORMNO=?", (fno,))))
    folder = "/IMPORT/%s/AA0_%s" % (form["QYEARS"], form["QDEPT"])
    cloud.write(folder + "_QHEAD.csv", "".join(heads))
    cloud.write(folder + "_QITEMS.csv", "".join(items))
    return "OK:aa0aa1_hi_%d" % latest(cloud)


@route("aa0_aa1_auto_hi_orny_n")
def auto_hi_orny(cloud, form):
    """The open pre-orders (MODE 1: checked, ISCONFIRM N or O) or keeps (MODE 0: ISCONFIRM R) (code 50), of
    the store DEPTNO unless it is the head office, of one form when FORMNO is given, to
    AA0_<QDEPT>_QHEAD_ORNY.csv / _QITEMS_ORNY.csv: the app clears the same forms and takes these."""
    where = "ISCHECK='Y' and " + {"0": "ISCONFIRM='R'", "1": "(ISCONFIRM='N' or ISCONFIRM='O')"}.get(
        form["MODE"], "(ISCONFIRM='N' or ISCONFIRM='O' or ISCONFIRM='R')")
    args = []
    if form["DEPTNO"] != form["QPART"]:
        where += " and DEPTNO=?"
        args.append(form["DEPTNO"])
    if form.get("FORMNO"):
        where += " and FORMNO=?"
        args.append(form["FORMNO"])
    folder = "/IMPORT/%s/AA0_%s" % (form["QYEARS"], form["QDEPT"])
    cloud.write(folder + "_QHEAD_ORNY.csv", text(cloud.rows("select * from qhead where " + where, args)))
    cloud.write(folder + "_QITEMS_ORNY.csv", text(cloud.rows("select * from qitems where " + where, args)))
    return "OK:aa0aa1_hi_orny"


@route("aa0_aa1_auto_qmacc")
def auto_qmacc(cloud, form):
    """Cash entries (code 14) that other devices changed since LUPDATE, to AA0_<QDEPT>_QMACC.csv; a deleted
    one as its TR Y2 record."""
    out = []
    for keys, gone in news(cloud, "qmacc", form, form["QDEPT"]):
        out += [blank(gone)] if gone else cloud.rows(
            "select * from qmacc where DEPTNO=? and FORMDATE=? and CTIME=?", keys)
    cloud.write("/IMPORT/%s/AA0_%s_QMACC.csv" % (form["QYEARS"], form["QDEPT"]), text(out))
    return "OK:aa0aa1_qmacc_%d" % latest(cloud)


def auto_c2(cloud, form, table, key):
    """qfact / qcust rows that other devices changed since LUPDATE, to /IMPORT/<QYEARS>/aa0_<QDEPTNO>_<table>.csv;
    a deleted one as its STATE 2 record."""
    out = []
    for keys, gone in news(cloud, table, form, form["QDEPTNO"]):
        out += [gone] if gone else [[None if f == "" else f for f in r] for r in
                                    cloud.rows("select * from %s where %s=?" % (table, key), keys)]
    cloud.write("/IMPORT/%s/aa0_%s_%s.csv" % (form["QYEARS"], form["QDEPTNO"], table), "".join(c2_record(r) for r in out))
    return "OK:aa0_%s_%d" % (table, latest(cloud))


@route("aa0_aa1_auto_qfact")
def auto_qfact(cloud, form):
    """Suppliers (code 18)."""
    return auto_c2(cloud, form, "qfact", "FACTNO")


@route("aa0_aa1_auto_qcust")
def auto_qcust(cloud, form):
    """Members, clerks and stores (code 20)."""
    return auto_c2(cloud, form, "qcust", "CUSTNO")


@route("aa0_aa1_auto_qdetail_n")
def auto_qdetail(cloud, form):
    """Items (code 11) that other devices sent since LUPDATE to zenlelio_qdetail_auto_<QDEPT>.csv: every
    qdetail column and then the cloud's change stamp of the row (the app reads 45 fields)."""
    rows = cloud.rows("select q.*,c.STAMP from qdetail q join cloud_change c on c.TBL='qdetail'"
                      " and c.KEYS=q.BATCH||'|'||q.GOODSNO where c.STAMP>? and c.DEVICE<>? order by c.STAMP",
                      (since(form), form["QDEPT"]))
    cloud.write("/IMPORT/%s/zenlelio_qdetail_auto_%s.csv" % (form["QYEARS"], form["QDEPT"]), text(rows))
    return "OK:zenlelio_qdetail_auto_%d" % latest(cloud)


@route("getweb_pic")
def pictures(cloud, form):
    """The pictures named in PICSTR (one a line, under /IMPORT/<QYEARS>/) zipped to aa0_<PARTNOS>.zip there,
    for the app to fetch and unzip in the same folder."""
    folder = cloud.path("/IMPORT/%s" % form["QYEARS"])
    os.makedirs(folder, exist_ok=True)
    with zipfile.ZipFile(os.path.join(folder, "aa0_%s.zip" % form["PARTNOS"]), "w") as z:
        for name in form.get("PICSTR", "").split("\r\n"):
            path = os.path.normpath(os.path.join(folder, name))
            if name and path.startswith(folder + os.sep) and os.path.isfile(path):
                z.write(path, name)
    return "OK:success"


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
