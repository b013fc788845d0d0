"""Cloud stand-in, part of cloud.py: the reports and what the server computes.

Raw-SQL reports: the app posts the same SQLite text its offline branch runs on the device; the stand-in runs
it on the rows that every device uploaded and frames the rows as the caller parses them (fields each followed
by ';', records ending in SSSS CR LF, groups in HHHH CR LF, ...). Where the caller needs more than one query
(groups and their goods, a template per store, forms and their items), the glue is the caller's own offline
branch, read off the app. Server-computed ones (qmtrio, the time clock's punch, QRep_14's clerk lists and
stock-taking's qpandngetdat) get no usable SQL: they compute what the caller's offline branch computes, on the
cloud's rows, and answer its markers, writing the files it then fetches by FTP into the UID's folder.
"""
import math
import os
import re

from cloud import record, router

ROUTES = {}
PATTERNS = []
route = router(ROUTES)


def cell(v):
    """A value as a server sends it: NULL is '', a whole number has no decimals."""
    if v is None:
        return ""
    if isinstance(v, float):
        return str(int(v)) if v.is_integer() else repr(v)
    return str(v)


def jstr(v):
    """A value as the app's cursor.getString gives it when the app joins it into text itself."""
    if v is None:
        return "null"
    if isinstance(v, float):
        return "%g" % v
    return str(v)


def jint(v):
    """cursor.getInt: NULL 0, a real number cut towards zero, text read as a number."""
    if v is None:
        return 0
    try:
        return int(float(v))
    except ValueError:
        return 0


def jdouble(v):
    """cursor.getDouble."""
    try:
        return float(v or 0)
    except ValueError:
        return 0.0


def jdiv(a, b):
    """Java's integer division (towards zero)."""
    q = abs(a) // abs(b)
    return q if (a >= 0) == (b > 0) else -q


def jround(x):
    """Math.round."""
    return int(math.floor(x + 0.5))


def jtext(x):
    """Java's "" + double."""
    return repr(float(x))


def rows(cloud, sql, params=()):
    return [list(r) for r in cloud.db.execute(sql, params)]


def framed(table):
    """Every row as a record, its values as a server sends them."""
    return "".join(record([cell(v) for v in r]) for r in table)


def same(a, b):
    """String.equalsIgnoreCase."""
    return (a or "").lower() == (b or "").lower()


# ---------------------------------------------------------------- raw SQL, one query

@route("qrep01_1")
def qrep01_1(cloud, form):
    """QRep_01 new goods: rep01; then the rows."""
    return "OK:rep01;" + framed(rows(cloud, form["SQLADD"]))


@route("qrep01_2")
def qrep01_2(cloud, form):
    """QRep_01 best sellers: rep01; then each goods of SQLADD with its in, in cost, sold, sales and cost of sales
    over all its forms, summed as QRep_01's offline branch does."""
    sqladd = re.search(r"FORMDATE <= '[^']*'(.*?) and \(QKIND", form["SQLADD"]).group(1)
    part, dept = form["ISPART"] == "1", form["DEPTNO"]
    out = []
    for head in rows(cloud, form["SQLADD"]):
        t10 = m10 = t30 = m30 = s30 = 0
        for k, n, u30, u40, sub, cost, user, deptno in rows(cloud, "select QKIND,sum(" + ("UNIT20" if part else "UNIT10")
                + "),sum(UNIT30),sum(UNIT40),round(sum(SUBPRICE)),round(sum(ACOST)),USER,DEPTNO from qitems where GOODSNO=?"
                + " and (ISCONFIRM='Y') " + sqladd + " group by QKIND,USER,DEPTNO", [head[0]]):
            k = jint(k)
            if (not part and k == 10) or (part and k in (20, 21) and same(user, dept)):
                t10, m10 = t10 + jint(n), m10 + jint(cost)
            elif part and k == 21:
                t10, m10 = t10 - jint(n), m10 - jint(cost)
            elif (not part or same(deptno, dept)) and k in (30, 31, 40, 41):
                t30, m30, s30 = t30 + jint(u30) + jint(u40), m30 + jint(sub), s30 + jint(cost)
        out.append(head + [t10, m10, t30, m30, s30])
    return "OK:rep01;" + framed(out)


@route("qrep01_3")
def qrep01_3(cloud, form):
    """QRep_01 pre-orders: rep01; SSSS CR LF, then the rows."""
    return "OK:rep01;SSSS\r\n" + framed(rows(cloud, form["SQLADD"]))


@route("qrep02_2")
@route("qrep02_3")
@route("qrep02_p")
def qrep02(cloud, form):
    """QRep_02 statements (list, forms, goods of a form, receipt print): rep02; then the rows of SQLADD.
    The receipt print's SQLSECOND is not read back by its parser, which takes every record as a form."""
    return "OK:rep02;" + framed(rows(cloud, form["SQLADD"]))


@route("qrep02_1")
def qrep02_1(cloud, form):
    """QRep_02's list. A list of balances (SQLADD on qhead up to ENDDAY, one row a customer or supplier) gets
    per row what the offline branch's second query finds for that party: [2..12] its sums of the period,
    [13] the balance up to ENDDAY, [14] the balance of the period; a party with no form in the period is left
    out, as offline. Other lists are the rows of SQLADD."""
    sql = form["SQLADD"]
    if " from qhead A " not in sql:
        return qrep02(cloud, form)
    # the same columns and party table as the list's own query, the period's forms of one party
    period = (sql[:sql.index(" where")] + " where (((A.FORMDATE >= ? and A.FORMDATE <= ?) and A.ISCONFIRM='Y'"
              " and A.ISCHECK='N') or ((A.FINEDATE<>'' and A.FINEDATE>=? and A.FINEDATE <= ?) and A.ISCONFIRM='Y'"
              " and A.ISCHECK='N')")
    days = [form["STARTDAY"], form["ENDDAY"]]
    args = days * 2
    if "A.ORDDATE" in sql:   # SYS/DEPT_SEND T6 (ORS) other than 2
        period += (" or ((A.ORDDATE<>'' and A.ORDDATE>=? and A.ORDDATE <= ?) and ((A.ISCONFIRM='Y') or"
                   " (A.ISCONFIRM='N' and A.ISCHECK='Y'))))")
        args += days
    else:
        period += ")"
    store = [form["DEPTNO"]] if form["QKIND"] in ("30", "31") else []
    period += " and A.USER =?" + (" and A.DEPTNO=?" if store else "") + " and A.QKIND like ? group by A.USER"

    def unpaid(r):   # BSUM less CASH, CARD, ORDCASH, ORDCARD and ATM
        return jdouble(r[2]) - sum(jdouble(r[i]) for i in (4, 5, 6, 7, 11))

    kept = []
    for head in rows(cloud, sql):
        party_args = [head[0]] + store + [form["QKIND"][:1] + "%"]
        for sums in rows(cloud, period, args + party_args):
            kept.append(head[:2] + sums[2:13] + [unpaid(head), jround(unpaid(sums))])
    return "OK:rep02;" + framed(kept)


@route("qrepclock00")
def qrepclock00(cloud, form):
    """The time clock's badge: clk; CUSTNO;CUSTNAME;MSN; SSSS, nothing after clk; for an unknown clerk."""
    return "clk;" + framed(rows(cloud, form["SQLADD"])[:1])


@route("qrepclock02")
def qrepclock02(cloud, form):
    """QRep_05's month of punches: the qemp rows, no title."""
    return framed(rows(cloud, form["SQLADD"]))


@route("getweb_bsum")
def getweb_bsum(cloud, form):
    """QCustff's member total: sum_okok;sales;cash;card, whole numbers as the offline branch shows them."""
    r = rows(cloud, form["SQLSTR"])[0]
    return "OK:sum_okok;" + ";".join(str(jint(v)) for v in r[:3])


@route("getweb_bsumreport")
def getweb_bsumreport(cloud, form):
    """QCustff's member/clerk list for export (MODE 1 totals, 2 unpaid): the lines the offline branch writes."""
    out = []
    for r in rows(cloud, form["SQLSTR"]):
        if form["MODE"] == "1":
            line = ["----" if jstr(v).lower() in ("null", "") else jstr(v) for v in r[:12]]
            line += [str(jround(jdouble(v))) for v in r[12:14]]
        else:
            line = [jstr(v) for v in r[:12]] + [str(jround(jdouble(v))) for v in r[12:15]]
        out.append("".join(f + ";" for f in line) + "\r\n")
    return "OK:reporting;SSSS\r\n" + "".join(out) + ";SSSS\r\n"


# ---------------------------------------------------------------- raw SQL with the caller's glue

def groups(parts):
    """Groups of records: header and children, groups joined by ;HHHH CR LF, the whole ending HHHH CR LF."""
    return ";HHHH\r\n".join(parts) + "HHHH\r\n"


@route("qrep03_1")
def qrep03_1(cloud, form):
    """QRep_03 rankings: the groups of SQLADD, each with its goods queried as QRep_03's offline branch does."""
    sql = form["SQLADD"]
    counts = re.search(r"as SUMSUB,(.*?as SUMALL,)", sql).group(1)
    order = {0: "SUMSUB", 1: "SUM30"}.get(int(float(form["SORT"] or 0)), "SUMALL")
    cols = form["GOODCHG"] + ",A.GOODSNAME,A.PIC," + form["COLORCHG"] + "," + form["SIZECHG"]
    parts = []
    for head in rows(cloud, sql):
        child = ("select sum(A.UNIT30) as SUM30,sum(A.UNIT40),sum(A.SUBPRICE) as SUMSUB," + counts + cols
                 + " from qitems A where ")
        args = []
        if form["BATCH"]:
            child += "A.BATCH = ?"
            args.append(form["BATCH"])
        else:
            child += "A.FORMDATE >= ? and A.FORMDATE <= ?"
            args += [form["STARTDAY"], form["ENDDAY"]]
        child += " and " + form["SQLSTR"]
        if form["DEPTNO"]:
            child += " and A.DEPTNO = ?"
            args.append(form["DEPTNO"])
        if "," in form["SQLD"]:
            child += " and A.YEAR= ? and A.SEASON= ?"
            args += [head[5], head[6]]
        else:
            child += " and " + form["SQLD"] + "= ?"
            args.append(head[5])
        child += " group by " + cols + " order by " + order + " desc"
        parts.append(framed([head]) + framed(rows(cloud, child, args)))
    return "OK:rep03;" + (groups(parts) if parts else "")


@route("qrephisn")
def qrephisn(cloud, form):
    """QHis trace: the groups of SQLADD, each with its form lines queried as QHis's offline branch does."""
    parts = []
    for head in rows(cloud, form["SQLADD"]):
        child = ("select FORMDATE,GOODSNOS,UNITPRICE,PIC,DISCOUNT,UNIT1," + form["SQLKIND"]
                 + ",SUBPRICE,FORMNO,ISCONFIRM,ISCHECK from qitems WHERE " + form["SQLSTR"])
        args = []
        if form["GOODSUSER"] in ("0", "1"):
            child += " and GOODSNO=?" if form["GOODSUSER"] == "0" else " and USER=?"
            args.append(head[0])
        if int(form["MODE"]) < 5:
            child += " and FORMDATE >=? and FORMDATE <=?"
            args += [form["STARTDAY"], form["ENDDAY"]]
        parts.append(framed([head]) + framed(rows(cloud, child, args)))
    return "OK:rep03;" + (groups(parts) if parts else "")


@route("qrep02_pA4")
def qrep02_pA4(cloud, form):
    """QRep_02's A4 statement: every form of SQLADD with its goods lines, as the offline branch hands MkqrSt."""
    kind, user = form["QKIND"], form["USER"]
    goods = "SOURCENO" if form["ISSOURCENO"] in ("4", "5") else "GOODSNO"
    out = []
    for head in rows(cloud, form["SQLADD"]):
        text = "".join(jstr(v) + ";" for v in head) + "SSSS\r\n"
        sql = ("select " + goods + ",GOODSNAME,sum(UNIT" + kind[:1] + "0),max(UNITPRICE),sum(SUBPRICE),max(PS),USER"
               " from qitems where FORMNO=?" + (" and SUPPLY=?" if kind == "10" else "")
               + " group by " + goods + ",GOODSNAME order by CREATEDATETIME")
        for r in rows(cloud, sql, [head[0]] + ([user] if kind == "10" else [])):
            if kind in ("20", "21") and not same(jstr(r[6]), user):
                line = [jstr(r[0]), jstr(r[1]), "(轉" + jstr(r[6]) + ")" + str(jint(r[2]) * -1),
                        str(jround(jdouble(r[3]))), str(jround(jdouble(r[4]) * -1)), jstr(r[5])]
            else:
                line = [jstr(r[0]), jstr(r[1]), str(jround(jdouble(r[2]))), str(jround(jdouble(r[3]))),
                        str(jround(jdouble(r[4]))), jstr(r[5])]
            text += "".join(f + ";" for f in line) + "SSSS\r\n"
        out.append(text + ";HHHH\r\n")
    return "OK:rep02;" + "".join(out)


@route("qrep12_pA4")
def qrep12_pA4(cloud, form):
    """QRep_12's A4 month: the rows of SQLADD as the offline branch hands MkqrSt (two texts, 12 rounded sums)."""
    table = rows(cloud, form["SQLADD"])
    text = "".join("".join((jstr(v) if i <= 1 else str(jround(jdouble(v)))) + ";" for i, v in enumerate(r[:14]))
                   + ";SSSS\r\n" for r in table)
    return "OK:rep12;" + (text + ";HHHH\r\n" if table else "")


@route("qdeptrep_31_N")
def qdeptrep_31_n(cloud, form):
    """QRep_12 month per day: reporting; then date,store,7 rounded sums,cash entry per line."""
    text = "reporting;SSSS\r\n"
    for r in rows(cloud, form["SQLADD"]):
        text += ",".join([jstr(r[0]), jstr(r[1])] + [str(jround(jdouble(v))) for v in r[2:9]] + [jstr(r[9])])
        text += ";SSSS\r\n"
    return text


@route("qdeptrep_32_N44")
def qdeptrep_32_n44(cloud, form):
    """QRep_12 forms of a day: reporting; then the 11 columns per line."""
    return "reporting;SSSS\r\n" + "".join(",".join(jstr(v) for v in r[:11]) + ";SSSS\r\n"
                                          for r in rows(cloud, form["SQLADD"]))


@route("qdeptrep_30_N44")
def qdeptrep_30_n44(cloud, form):
    """QRep_12 all stores: SQLADM lists the stores; SQLADD, with %SDEPTNO set to each, gives its period."""
    text = "DEPTREP_30_REPORTING;SSSS\r\n"
    for g in rows(cloud, form["SQLADM"]):
        d = rows(cloud, form["SQLADD"].replace("%SDEPTNO", jstr(g[0])))
        if not d:
            continue
        d = [jdouble(v) for v in d[0][1:12]]
        owl = jdouble(g[3]) - (jdouble(g[5]) + jdouble(g[6]) + jdouble(g[7]) + jdouble(g[8]) + jdouble(g[11]))
        owl2 = d[0] - (d[2] + d[3] + d[4] + d[5] + d[8])
        text += ",".join([jstr(g[0]), jstr(g[1]), jstr(g[2])] + [jtext(v) for v in d] + [jtext(owl), jtext(owl2)])
        text += ";SSSS\r\n"
    return text


@route("qrep_today")
def qrep_today(cloud, form):
    """MkqrSt's daily slip: repto; the summary (balance and the day's totals), then each form with its goods."""
    forms = rows(cloud, form["SQL_TODAY"])
    if not forms:
        return "OK:repto;"
    summary = rows(cloud, form["SQL_ALLSUM"])[0][:1] + rows(cloud, form["SQL_TODAY_TOTAL"])[0]
    parts = []
    for f in forms:
        text = ";".join(cell(v) for v in f) + ";IIII\r\n"
        if form["SQL_TODAY_QITEMS"] != "WITHOUT":
            for item in rows(cloud, form["SQL_TODAY_QITEMS"].replace("mFORMNO", cell(f[0]))):
                text += ";".join(cell(v) for v in item) + ";IIII\r\n"
        parts.append(text)
    return ("OK:repto;" + framed([summary]) + ";HHHH\r\n" + ";SSSS\r\n".join(parts) + "SSSS\r\n"
            + "HHHH\r\n")


@route("qpandn_report")
def qpandn_report(cloud, form):
    """QpandnF's sheet CSV: the summary row of SQLMAIN; SQLDETAIL's rows go to the file of its INTO OUTFILE."""
    main = rows(cloud, form["SQLMAIN"])
    if not main:
        return ""
    m = re.search(r"\s+into\s+outfile\s+'([^']*)'\s+fields\s+terminated\s+by\s+'([^']*)'"
                  r"\s+lines\s+terminated\s+by\s+'([^']*)'", form["SQLDETAIL"], re.I | re.S)
    path, sep, end = m.groups()
    lines = rows(cloud, form["SQLDETAIL"][:m.start()] + " " + form["SQLDETAIL"][m.end():])
    part = "/" + cloud.uid + "/"
    cloud.write(path.split(part, 1)[1] if part in path else os.path.basename(path),
                "".join(sep.join(cell(v) for v in r) + end for r in lines))
    return "OK:aa1_gpandn;SSSS\r\n" + framed(main[:1])


# ---------------------------------------------------------------- computed by the server

@route("qmtrio")
def qmtrio(cloud, form):
    """The stock grid of one goods across the stores, lines of comma cells, as QRep_01.DisplayPart0 builds it
    offline: per colour/size in/out, sales (orders) and stock (reserved); row 0 (the head office) also
    carries the goods received."""
    goods = form["GOODSNO"]
    if goods.find("-") > 0:
        goods = goods[:goods.find("-")]
    part = form["PARTNO"]
    depts = [[part, form["PARTNA"]]] + rows(cloud, "select CUSTNO,CUSTNAME from qcust where TR='20' and CUSTNO<>?"
                                            " order by CUSTNO", [part])
    cols = rows(cloud, "select COLOR,SIZE,UNIT1,sum(UNIT10) from qitems where GOODSNO=? and ISCONFIRM='Y'"
                       " group by COLOR,SIZE,UNIT1", [goods])
    n = len(cols)
    grid = [[0] * (6 * n) for _ in depts]
    for x, c in enumerate(cols):
        grid[0][3 * x] = jint(c[3])
        grid[0][3 * x + 2] += jint(c[3])
        grid[0][3 * n + 3 * x + 2] += jint(c[3])

    def each(sql, add):
        for r in rows(cloud, sql, [goods]):
            for i, d in enumerate(depts):
                if same(jstr(r[0]), jstr(d[0])):
                    for x, c in enumerate(cols):
                        if same(jstr(r[1]), jstr(c[0])) and same(jstr(r[2]), jstr(c[1])):
                            add(grid[i], 3 * x, 3 * n + 3 * x, [jint(v) for v in r[3:]], r[0])

    def reserved(g, a, b, u, user):
        if same(jstr(user), part):
            g[b] += u[0]
            g[a + 2] -= u[0]
            g[b + 2] -= u[0]
        else:
            g[a] += u[0]
            g[a + 2] += u[0]
            g[b + 2] += u[0]

    def sold(g, a, b, u, _):
        g[b] += u[0]
        g[a + 1] += u[1] + u[2]
        g[b + 1] += u[3]
        g[a + 2] -= u[0] + u[1] + u[2]
        g[b + 2] -= u[0] + u[1] + u[2] + u[3]

    def waiting(g, a, b, u, _):
        g[b + 1] += u[0] + u[1]
        g[b + 2] -= u[0] + u[1]

    each("select USER,COLOR,SIZE,sum(UNIT20) from qitems where GOODSNO=? and ISCONFIRM='Y'"
         " group by USER,COLOR,SIZE", reserved)
    each("select DEPTNO,COLOR,SIZE,sum(UNIT20),sum(UNIT30),sum(UNIT40),sum(UNIT) from qitems where GOODSNO=?"
         " and (ISCONFIRM='Y' or (ISCONFIRM<>'Y' and ISCHECK<>'Y')) group by DEPTNO,COLOR,SIZE", sold)
    each("select DEPTNO,COLOR,SIZE,sum(UNIT30),sum(UNIT40) from qitems where GOODSNO=? and ISCONFIRM<>'Y'"
         " and ISCHECK='Y' group by DEPTNO,COLOR,SIZE", waiting)
    lines = [["顏色", "尺寸"] + [jstr(v) for c in cols for v in (c[0], c[2], c[1])],
             ["NO", "門市"] + ["進/出", "銷/(訂)", "實(存)"] * n]
    for d, g in zip(depts, grid):
        lines.append([jstr(d[0]), jstr(d[1])] + ["%d(%d)" % (g[k], g[3 * n + k]) for k in range(3 * n)])
    return "".join(",".join(line) + "\r\n" for line in lines)


@route("qrepclock01")
def qrepclock01(cloud, form):
    """A punch (RADIO 0 in, else out) into the cloud's qemp as MainMenu's offline branch writes it: the first
    punch of the day inserts the row, the other one fills it, a second punch of the same kind is refused."""
    cur = cloud.db.execute(form["SQLADD"])
    shift = cur.fetchone()
    if shift:
        shift = dict(zip([d[0] for d in cur.description], shift))
        go, out, sala = shift["GMAIL"], shift["PS"], jint(shift["GPSLA"])
    else:
        go, out, sala = "12:00", "24:00", 120   # MainMenu's own defaults
    radio, when = form["RADIO"], form["TTIME"]
    day = rows(cloud, "select EMAIL,GMAIL from qemp where QEMPID=? and MOBIL=?", [form["EMPID"], form["TDAY"]])
    common = [go, out, form["WDAY"], form["WHATIME"], form["EMPID"], form["TDAY"]]
    if day:
        if radio == "0":
            if day[0][0]:
                return "OK:goD_is_already"
            cloud.db.execute("update qemp set MOBIL=?,EMAIL=?,STATE='0',PIC=?,BIRTHDAY=?,PS=?,CREATEDATETIME=?"
                             " where QEMPID=? and MOBIL=?", [form["TDAY"], when] + common)
            return "OK:goD_is_update"
        if day[0][1]:
            return "OK:outD_is_already"
        cloud.db.execute("update qemp set MSN=?,GMAIL=?,STATE='1',PIC=?,BIRTHDAY=?,PS=?,CREATEDATETIME=?"
                         " where QEMPID=? and MOBIL=?", [form["TDAY"], when] + common)
        return "OK:outD_is_update"
    cloud.db.execute("insert into qemp(EMAIL,GMAIL,QEMPID,QEMPNAME,MOBIL,GPSLA,DEPTNO,STATE,PIC,BIRTHDAY,ADDRESS,PS,"
                     "CREATEDATETIME) values(?,?,?,?,?,?,?,?,?,?,?,?,?)",
                     [when if radio == "0" else None, None if radio == "0" else when, form["EMPID"], form["EMPNAME"],
                      form["TDAY"], sala, form["DEPTNO"], radio, go, out, form["SATA"], form["WDAY"], form["WHATIME"]])
    return "OK:insert_success_" + radio


# QRep_14 (clerk commission) posts only a WHERE fragment (SQLADD) and the period; the parsers read other
# positions than the offline branch shows. The lines carry the offline branch's figures in the positions
# the parsers read, so that the list's totals come out as the offline ones.

PERIOD = ("((FORMDATE >= ? and FORMDATE <= ? and ISCONFIRM='Y') or"
          " (FINEDATE<>'' and FINEDATE >= ? and FINEDATE <= ? and ISCONFIRM='Y'))")


def dismoney(cloud, form, emp, day=None):
    """QRep_14.getDismoney: the odd-money discounts of a clerk in the period, or on one day."""
    sql = "select sum(DISMONEY) from qhead where " + form["SQLADD"] + " and ISCONFIRM='Y' and EMPID=?"
    if day is None:
        sql += " and ((FORMDATE >= ? and FORMDATE <= ?) or (FINEDATE<>'' and FINEDATE >= ? and FINEDATE <= ?))"
        args = [emp, form["BGDAY"], form["ENDAY"], form["BGDAY"], form["ENDAY"]]
    else:
        sql += " and (FORMDATE = ? or FINEDATE=?)"
        args = [emp, day, day]
    return jint(rows(cloud, sql, args)[0][0])


def clerk(cloud, emp):
    """Name and commission % (GPSLO) of a clerk (qcust TR 40)."""
    r = rows(cloud, "select CUSTNAME,GPSLO from qcust where CUSTNO=? and TR='40'", [emp])
    return (jstr(r[0][0]), jstr(r[0][1])) if r else ("null", "null")


def paid(cloud, form, emp, day):
    """The forms of a clerk on one day and what was paid on them."""
    return rows(cloud, "select FORMNO,USER,USERNAME,HANDNO,BSUM,CASH,CARD+ATM,ORDCASH,ORDCARD from qhead where"
                       " ((FORMDATE >= ? and FORMDATE <= ? and ISCONFIRM='Y') or (FINEDATE<>'' and FINEDATE >= ?"
                       " and FINEDATE <= ? and ISCONFIRM='Y')) and EMPID=? and " + form["SQLADD"] + " order by FORMNO",
                [day[0], day[1], day[0], day[1], emp])


def lines(table):
    return "".join(",".join(cell(v) for v in r) + "\r\n" for r in table)


@route("qdeptrep_30")
def qdeptrep_30(cloud, form):
    """QRep_14's list: per clerk receivable, pieces, cost, achieved (less discounts) and commission."""
    out = []
    for emp, sub, units, cost, done in rows(cloud, "select EMPID,sum(SUBPRICE),sum(UNIT30),sum(UNIT30*P2),"
                                                   "sum(SUBPRICE-UNIT30*P2) from qitems where " + PERIOD + " and "
                                                   + form["SQLADD"] + " group by EMPID", [form["BGDAY"], form["ENDAY"]] * 2):
        dism = dismoney(cloud, form, emp)
        sub, units, cost, done = jint(sub), jint(units), jint(cost), jint(done)
        achieved = done - dism
        pay = jdiv(achieved * jint(clerk(cloud, emp)[1].replace("null", "0")), 100)
        out.append([emp, emp, sub, cost + dism, units, sub - units - achieved - pay, achieved, 0, 0, 0,
                    cost, cost - done])
    return lines(out)


@route("qdeptrep_31")
def qdeptrep_31(cloud, form):
    """QRep_14's day list of a clerk: per day pieces/discounts, receivable and what the day's forms were paid."""
    emp = form["EMPID"]
    out = []
    for day, _, units, sub, _, _ in rows(cloud, "select FORMDATE,EMPID,sum(UNIT30),sum(SUBPRICE),sum(UNIT30*P2),"
                                                "sum(SUBPRICE-UNIT30*P2) from qitems where " + PERIOD
                                         + " and EMPID=? and " + form["SQLADD"] + " group by EMPID,FORMDATE",
                                         [form["BGDAY"], form["ENDAY"]] * 2 + [emp]):
        sums = [sum(jdouble(r[k]) for r in paid(cloud, form, emp, (day, day))) for k in (5, 6, 7, 8)]
        out.append([emp, day, emp + "/" + clerk(cloud, emp)[0], jstr(units) + "件/折" + str(dismoney(cloud, form, emp, day)),
                    sub] + sums)
    return lines(out)


@route("qdeptrep_32")
def qdeptrep_32(cloud, form):
    """QRep_14's forms of a clerk's day."""
    emp = form["EMPID"]
    return lines([[emp] + r for r in paid(cloud, form, emp, (form["BGDAY"], form["ENDAY"]))])


# ---------------------------------------------------------------- stock-taking (QpandnF.goCloud)

PANDN = ("PNDNFKIND,PNDNPKIND,PNDNCKIND,PNDNSTATE,ID,USER,USERNAME,PNDNADAY,PNDNBDAY,GOODSNO,GOODSNAME,PIC,"
         "UNITPRICE,DISCOUNT,ACOST,EXPRICE,DATA,DATA0,PNDNDD,DEPTSNO,PARTSNO,LASTSTKN,LASTSTKM,AINN,AINM,ASTN,"
         "ASTM,ASTKN,ASTKM,APANN,APANM,ADEFN,ADEFM,CDT,APIN,SDT,BANKNAME,TR")
NO_COUNT_YET = "2012-03-14"   # QpandnF's Ldate when there is no earlier count


def pan_file(cloud, form, name, table):
    """AA0_<MDEPT>_<name>.csv in the year's folder, the rows as records."""
    cloud.write("/IMPORT/%s/AA0_%s_%s.csv" % (form["QYEARS"], form["MDEPT"], name), framed(table))


def pan_totals(cloud, form):
    """Mode 0 (reCountBG): in, adjusted, sold and booked stock of the period, pieces and money."""
    dept, who, price, disc = int(form["NDEPT"]), form["WHO"], int(form["TRADETYPE"]), int(form["DISCOUNT"])
    sql = ("select sum(UNIT10),sum(UNIT20),sum(UNIT30),sum(UNIT40),max(P1),min(P2),min(P3),min(P4),min(P5),"
           "UNITPRICE,DISCOUNT from qitems where FORMDATE>? and FORMDATE<=? and ISCONFIRM='Y'")
    args = [form["LDATE"], form["DDATE"], who]
    t = [0] * 8   # in n, in $, adjusted n, adjusted $, sold n, sold $, stock n, stock $

    def add(i, n, p):
        t[i] += n
        t[i + 1] += jdiv(n * p * disc, 100)

    for r in rows(cloud, sql + (" and SUPPLY=?" if dept == 2 else " and DEPTNO=?") + " group by GOODSNO", args):
        u, p = [jint(v) for v in r[:4]], jint(r[price + 3])
        if dept == 0:
            add(0, u[0], p)
            add(2, u[1], p)
            add(4, u[2], p)
            add(6, u[0] - (u[1] + u[2] + u[3]), p)
        elif dept == 1:
            add(0, -u[1], p)
            add(4, u[2] + u[3], p)
            add(6, -(u[1] + u[2] + u[3]), p)
        else:
            add(0, u[0], p)
            add(4, u[2] + u[3], p)
            add(6, u[0] - (u[2] + u[3]), p)
    if dept == 1:
        for r in rows(cloud, "select sum(UNIT20),max(P1),min(P2),min(P3),min(P4),min(P5),UNITPRICE,DISCOUNT from"
                             " qitems where FORMDATE>? and FORMDATE<=? and ISCONFIRM='Y' and USER=? and QKIND like"
                             " '2%' group by GOODSNO", args):
            add(0, jint(r[0]), jint(r[price]))
            add(6, jint(r[0]), jint(r[price]))
    return "OKoktitle;" + ";".join(str(v) for v in t)


def pan_build(cloud, form):
    """Mode 1 (startIniDb): the period's goods lines for zpandn (_0, and for a store its shipments _1) and,
    after an earlier count, the booked stock up to it for qmtrs (_2, _3)."""
    dept, who, since = int(form["NDEPT"]), form["WHO"], form["LDATE"]
    cond = {2: "a.SUPPLY=? and a.QKIND<>'21'", 1: "a.DEPTNO=? and a.QKIND<>'20'"}.get(dept, "a.DEPTNO=? and a.QKIND<>'21'")
    head = ("select 0,a.GOODSNO,max(a.GOODSNAME),max(a.P1),max(a.P2),min(a.P3),max(a.P4),min(a.P5),max(a.PIC),"
            "a.COLOR,a.UNIT1,a.SIZE,")
    group = " and a.FORMDATE>? and a.FORMDATE<=? group by a.GOODSNO,a.COLOR,a.UNIT1,a.SIZE"
    shipped = " from qitems as a where a.USER=? and (a.QKIND='20' or a.QKIND='21') and a.ISCONFIRM='Y'"
    pan_file(cloud, form, "Qpandn_0", rows(cloud, head + "sum(a.UNIT10),sum(a.UNIT20),0,sum(a.UNIT30+a.UNIT40)"
                                           " from qitems as a where " + cond + " and a.ISCONFIRM='Y'" + group,
                                           [who, since, form["DDATE"]]))
    if dept == 1:
        pan_file(cloud, form, "Qpandn_1", rows(cloud, head + "0,0,sum(a.UNIT20),0" + shipped + group,
                                               [who, since, form["DDATE"]]))
    if since != NO_COUNT_YET:
        cond = {2: "a.SUPPLY=? and a.QKIND<>'21'", 1: "a.DEPTNO=?"}.get(dept, "a.DEPTNO=? and a.QKIND<>'21'")
        pan_file(cloud, form, "Qpandn_2", rows(cloud, "select a.GOODSNOS,sum(a.UNIT10)-sum(a.UNIT20)-sum(a.UNIT30)"
                                               "-sum(a.UNIT40) from qitems as a where " + cond + " and a.ISCONFIRM='Y'"
                                               " and a.FORMDATE<=? group by a.GOODSNOS", [who, since]))
        if dept == 1:
            pan_file(cloud, form, "Qpandn_3", rows(cloud, "select a.GOODSNOS,sum(a.UNIT20)" + shipped
                                                   + " and a.FORMDATE<=? group by a.GOODSNOS", [who, since]))
    return "OK:pan_okok"


def pan_last(cloud, form):
    """Mode 2 (getSuccess): the date, pieces and money of the last posted count, or none."""
    r = rows(cloud, "select PNDNADAY,PNDNSTATE,sum(APANN),sum(APANM) from qpandn where USER=? and PNDNFKIND=?"
                    " and PNDNSTATE=2 and ID=3 group by PNDNADAY,PNDNSTATE order by PNDNADAY desc LIMIT 1",
             [form["WHO"], int(form["NDEPT"])])
    if not r:
        return "OKoklastvalue0;"
    return "OKoklastvalue1;%s;%d;%d" % (cell(r[0][0]), jint(r[0][2]), jint(r[0][3]))


def pan_report(cloud, form):
    """Mode 7 (counter invoice of a posted sheet): the text the offline branch hands qadff."""
    who, since, until, price = form["WHO"], form["LDATE"], form["DDATE"], int(form["TRADETYPE"])
    text = "_panok;SETPAGE\r\n"
    head = rows(cloud, "select PNDNADAY,PNDNBDAY,LASTSTKN,LASTSTKM,AINN,AINM,ASTKN,ASTKM,ASTN,ASTM,APANN,APANM,"
                       "ADEFN,ADEFM from qpandn where USER=? and PNDNADAY=? and PNDNBDAY=? and PNDNSTATE=2 and ID=3",
                [who, until, since])
    if not head:
        return text + "_pan000\r\n"
    text += "".join(jstr(v) + ";" for v in head[0]) + "SETPAGE\r\n"
    forms = ("select FORMDATE,FORMNO,HANDNO,BSUM from qhead where %s=? and FORMDATE>? and FORMDATE<=? and"
             " ISCONFIRM='Y' and (QKIND='%s0' or QKIND='%s1') order by FORMDATE,FORMNO")
    for f in rows(cloud, forms % ("USER", 2, 2), [who, since, until]):
        text += "".join(jstr(v) + ";" for v in f) + "HH20\r\n"
    text += ";SETPAGE\r\n"   # sections end in ;SETPAGE CR LF, as MkqrSt splits them
    for f in rows(cloud, forms % ("DEPTNO", 3, 3), [who, since, until]):
        diff = 0
        for r in rows(cloud, "select GOODSNO,sum(UNIT30),UNITPRICE,DISCOUNT,sum(SUBPRICE),sum((UNIT30*P%d)-SUBPRICE),"
                             "P%d from qitems where FORMNO=? and DEPTNO=? and (QKIND='30' or QKIND='31') group by"
                             " GOODSNO,UNITPRICE,DISCOUNT,P%d" % (price, price, price), [f[1], who]):
            text += "".join(jstr(v) + ";" for v in r[:5])
            if jint(r[3]) != 100:
                text += " ; ;"
            else:
                text += jstr(r[5]) + ";" + jstr(r[6]) + ";"
                diff += jint(r[4])
            text += "II30\r\n"
        text += "".join(jstr(v) + ";" for v in f) + (str(diff) if diff != 0 else jstr(f[3])) + ";HH30\r\n"
    return text + ";SETPAGE\r\n"


@route("qpandngetdat")
def qpandngetdat(cloud, form):
    """QpandnF.goCloud: MODE says what the sheet screen needs; each answers the marker its handler looks for."""
    mode, who, dept = form["MODE"], form["WHO"], int(form["NDEPT"])
    sheet = "select " + PANDN + " from qpandn where USER=? and PNDNFKIND=? and PNDNADAY=?"
    if mode == "0":
        return pan_totals(cloud, form)
    if mode == "1":
        return pan_build(cloud, form)
    if mode == "2":
        return pan_last(cloud, form)
    if mode == "3":   # a new sheet carries the goods counted in the last posted one
        pan_file(cloud, form, "Qpandn", rows(cloud, "select " + PANDN + " from qpandn where ID>10 and USER=? and"
                                             " PNDNFKIND=? and PNDNSTATE=2 and PNDNADAY=? and APANN<>0",
                                             [who, dept, form["LDATE"]]))
        return "OK:getvalue"
    if mode == "5":   # the posted sheets, the newest of each
        pan_file(cloud, form, "Qpandneach", rows(cloud, "select USER,USERNAME,PNDNADAY,PNDNBDAY,ASTKN,ASTKM,ASTN,"
                                                 "ASTM,APANN,APANM,ADEFN,ADEFM,EXPRICE,APIN,DEPTSNO from qpandn where"
                                                 " ID=3 and PNDNFKIND=? and PNDNSTATE=2 and USER in (select distinct"
                                                 " USER from qpandn group by USER having (PNDNADAY=MAX(PNDNADAY)))"
                                                 " order by USER,USERNAME,PNDNADAY,PNDNBDAY", [dept]))
        return "OK:geteachmax"
    if mode == "6":   # the goods of a posted sheet
        pan_file(cloud, form, "Qpandndetail", rows(cloud, sheet + " and PNDNSTATE=2 and ID>10 order by GOODSNO",
                                                   [who, dept, form["DDATE"]]))
        return "OK:getdetail"
    if mode == "7":
        return pan_report(cloud, form)
    if mode == "8":   # delete the sheet
        cloud.db.execute("delete from qpandn where USER=? and PNDNFKIND=? and PNDNADAY=?", [who, dept, form["DDATE"]])
        return "OK:pandel_ok"
    if mode == "10":  # un-post: the whole sheet goes back to the device, which then deletes it here (mode 8)
        pan_file(cloud, form, "Qpandndetail", rows(cloud, sheet, [who, dept, form["DDATE"]]))
        return "OK:getpanedok"
    return None
