-- Cloud stand-in (stubs/cloud), its tables: the app's tables as the device has them after MainMenu's
-- upgrade to version 57 (zenlelio.sdb), qpandn of qmtrio.sdb, and the stand-in's own bookkeeping.

CREATE TABLE qhead(TR varchar(2),ID INTEGER,QKIND varchar(6),FORMNO varchar(10),HANDNO varchar(10),
    FORMDATE varchar(10),CREATEDATETIME datetime,ISCONFIRM varchar(1),ISCHECK varchar(1),ISLIST varchar(1),EMPID varchar(3),EMPNAME varchar(10),
    USER varchar(10),USERNAME varchar(20),TRADETYPE varchar(1),DEPTNO varchar(8),ORDCASH double,ORDCARD double,CASH double,CARD double,ATOT double,
    ORDDATE varchar(10),FINEDATE varchar(10),ASUM double,BSUM double,BILLRATE double,
    COSTS double,TURESUM double,DISMONEY double,BANKNO varchar(20),BANKNAME varchar(20),
    ATM double,ATMDATE varchar(10),TRCASH double,PS varchar(512),PS1 varchar(512),PS2 varchar(512));
CREATE TABLE qitems(TR varchar(2),ID INTEGER,QKIND varchar(6),FORMNO varchar(10),HANDNO varchar(10),
    FORMDATE varchar(10),CREATEDATETIME datetime,ISCONFIRM varchar(1),ISCHECK varchar(1),EMPID varchar(3),EMPNAME varchar(10),
    USER varchar(10),USERNAME varchar(20),TRADETYPE varchar(1),DEPTNO varchar(8),GOODSNO varchar(20),GOODSNOS varchar(20),SOURCENO varchar(20),UNIT1 varchar(6),UNIT2 varchar(6),
    UNIT double,UNITPRICE double,DISCOUNT double,ACOST double,RATE double,RATEPRICE double,REALSUM double,SUBPRICE double,P0 double,P1 double,
    P2 double,P3 double,P4 double,P5 double,COLOR varchar(6),SIZE varchar(6),ORDDATE varchar(10),FINEDATE varchar(10),
    BATCH varchar(10),SUPPLY varchar(10),GOODSTYPE varchar(20),GOODSNAME varchar(30),COLORS varchar(256),SIZES varchar(256),
    UNIT10 double,UNIT20 double,UNIT30 double,UNIT40 double,PIC TEXT,PS varchar(512),SEASON varchar(6),COUNTRY varchar(20),YEAR varchar(4));
CREATE TABLE qdetail(TR varchar(2),MID INTEGER PRIMARY KEY AUTOINCREMENT,SUPPLY varchar(10),COUNTRY varchar(20),SOURCENO varchar(20),
    GOODSNO varchar(20),GOODSTYPE varchar(20),GOODSNAME varchar(30),UNIT1 varchar(6),UNIT2 varchar(6),UNIT double,BATCH varchar(10),
    BILL double,BILLRATE double,ADDCOST double,P0 double,P1 double,P2 double,P3 double,P4 double,P5 double,
    SEASON varchar(6),PS varchar(512),CREATEDATETIME datetime,STATE varchar(1),PIC TEXT,PICTURE TEXT,QUALITY_ID int(11),WASH_ID int(11),
    COLORNO varchar(256),COLOR varchar(256),SIZE varchar(256),INLIST TEXT,IMPO double,IMPOS double,OUTPO double,OUTPOS double,
    SPOS double,SPOSS double,IM_OUTSTK double,IM_POSSTK double,ORD double,ACCOUNT INTEGER);
CREATE TABLE qcust(_ID INTEGER PRIMARY KEY AUTOINCREMENT,TR varchar(2),CUSTNO varchar(10),CUSTNAME varchar(20),
    MOBIL varchar(32),EMAIL varchar(32),MSN varchar(32),GMAIL varchar(32),GPSLA double,GPSLO double,DEPTNO varchar(8),EMPID varchar(3),
    DISCOUNT double,ADDRESS varchar(64),PS varchar(512),BANKNO varchar(20),BANKNAME varchar(20),COUNTRY varchar(20),TRADETYPE varchar(1),
    STATE varchar(1),PIC TEXT,CREATEDATE varchar(10),CREATETIME varchar(10),BIRTHDAY varchar(10),
    C1 varchar(1),C2 varchar(1),C3 varchar(1),M1 varchar(1),M2 varchar(1),M3 varchar(1),S1 varchar(1),S2 varchar(1),S3 varchar(1));
CREATE TABLE qfact(TR varchar(2),FACTNO varchar(10),FACTNAME varchar(20),MOBIL varchar(32),EMAIL varchar(32),MSN varchar(32),GMAIL varchar(32),
    GPSLA double,GPSLO double,DEPTNO varchar(8),EMPID varchar(3),DISCOUNT double,ADDRESS varchar(64),PS varchar(512),
    BANKNO varchar(20),BANKNAME varchar(20),COUNTRY varchar(20),TRADETYPE varchar(1),STATE varchar(1),PIC TEXT,BIRTHDAY datetime,CREATEDATETIME datetime);
CREATE TABLE qemp(_ID INTEGER PRIMARY KEY AUTOINCREMENT,QEMPID varchar(3),QEMPNAME varchar(20),MOBIL varchar(32),EMAIL varchar(32),
    MSN varchar(32),GMAIL varchar(32),GPSLA double,GPSLO double,DEPTNO varchar(8),ADDRESS varchar(64),PS varchar(512),STATE varchar(1),
    PIC TEXT,BIRTHDAY varchar(10),CREATEDATETIME varchar(20));
CREATE TABLE qdept(_ID INTEGER PRIMARY KEY AUTOINCREMENT,DEPTID varchar(8),DEPTNAME varchar(20),TRADTYPE varchar(1),GPSLA double,GPSLO double);
CREATE TABLE account(_id INTEGER primary key autoincrement,acctext text,accrate TEXT,accnote TEXT,accmoney INTEGER,accsort INTEGER,accpic INTEGER,accinit INTEGER);
CREATE VIEW qc_account AS SELECT _id,acctext FROM account;
CREATE TABLE qc_color(_ID INTEGER PRIMARY KEY AUTOINCREMENT,NO varchar(2),TXT varchar(10),PIC varchar(8));
CREATE TABLE qc_country(_ID INTEGER PRIMARY KEY AUTOINCREMENT,NAME varchar(20),RATE double,PIC TEXT,LAMIN double,LAMAX double,LOMIN double,LOMAX double);
CREATE TABLE qc_type(_ID INTEGER PRIMARY KEY AUTOINCREMENT,ID varchar(2),GOODTYPE varchar(20),COUNTRY varchar(20),SEASON varchar(6),ADDCOST double,PIC TEXT);
CREATE TABLE qc_unit(_ID INTEGER PRIMARY KEY AUTOINCREMENT,UNIT varchar(6));
CREATE TABLE qc_size(_ID INTEGER PRIMARY KEY AUTOINCREMENT,SIZES varchar(80));
CREATE TABLE qc_wash(_ID INTEGER PRIMARY KEY AUTOINCREMENT,WASH10 varchar(30),WASH11 TEXT,WASH20 varchar(30),WASH21 TEXT,WASH30 varchar(30),WASH31 TEXT,
    WASH40 varchar(30),WASH41 TEXT,WASH50 varchar(30),WASH51 TEXT,WASH60 varchar(30),WASH61 TEXT);
CREATE TABLE qc_quality(_ID INTEGER PRIMARY KEY AUTOINCREMENT,QUA10 varchar(20),QUA11 varchar(4),QUA20 varchar(20),QUA21 varchar(4),
    QUA30 varchar(20),QUA31 varchar(4),QUA40 varchar(20),QUA41 varchar(4),QUA50 varchar(20),QUA51 varchar(4),QUA60 varchar(20),QUA61 varchar(4));
CREATE TABLE qc_defpri(_ID INTEGER PRIMARY KEY AUTOINCREMENT,DEFPRI varchar(8),COUNTRY varchar(20),P0 double,P1 double,P2 double,P3 double,P4 double,P5 double);
CREATE TABLE qc_default(_ID INTEGER PRIMARY KEY AUTOINCREMENT,BILLRATE double,COUNTRY varchar(20),BATCH varchar(20),FACTNO varchar(20),
    STATE varchar(1),SOURCENO varchar(2),PRODUCT varchar(2),ITEMFIRST varchar(2),SEASON varchar(1),YEAR varchar(2),EMPLOY varchar(128),ACCOUNT varchar(128),
    BAROUT INTEGER,FILEOUT INTEGER,PRINTOUT INTEGER,CA1 INTEGER,CA2 INTEGER,CA3 INTEGER,CB1 INTEGER,CB2 INTEGER,CB3 INTEGER,
    CC1 INTEGER,CC2 INTEGER,CC3 INTEGER,CD1 INTEGER,CD2 INTEGER,CD3 INTEGER,HID varchar(2));
CREATE TABLE zadord ( DEPTNO    VARCHAR( 12 ),GOODSNO   VARCHAR( 16 ),GOODSNOS  VARCHAR( 20 ),GOODSNAME VARCHAR( 20 ),
    GOODSTYPE      VARCHAR( 20 ),SUPPLY         VARCHAR( 12 ),COLOR     VARCHAR( 10 ),SIZE      VARCHAR( 10 ),COLORS    VARCHAR( 254 ),
    SIZES     VARCHAR( 128 ),PIC       VARCHAR( 512 ),AASTK     DOUBLE,DSTK      DOUBLE,UNIT10    DOUBLE,UNIT21_20    DOUBLE,
    UNIT33    DOUBLE,UNIT34    DOUBLE,FDEPTNO   VARCHAR( 12 ),UNITDEF   DOUBLE,UNITEDIT  DOUBLE );
CREATE TABLE qc_macc(_ID INTEGER PRIMARY KEY AUTOINCREMENT,ID varchar(2),QNOM varchar(6),TXT varchar(20),IOKEY varchar(1),PIC TEXT);
CREATE TABLE qmacc(TR varchar(2),ID INTEGER,QKIND varchar(2),FORMNO varchar(16),FORMDATE varchar(10),CTIME varchar(16),UTIME varchar(16),ISCONFIRM varchar(1),QATYPE varchar(20),QNOM varchar(6),QNOI varchar(6),PS varchar(512),MOUT double,MINTO double,MBEFORE double,MBALANCE double,MBETWEEN double,MAFTER double,DEPTNO varchar(6),DEPTNAME varchar(20),DEVISE varchar(2),ATMNO varchar(20),ATMNAME varchar(20),ATMDATE varchar(10),EMPID varchar(10),EMPNAME varchar(20),PIC varchar(128),BANKNAME varchar(10));
CREATE TABLE qc_ppri(_ID INTEGER PRIMARY KEY AUTOINCREMENT,ID varchar(12),BPRI varchar(8),APRI varchar(8),YEAR varchar(4),SEASON varchar(12),PIC TEXT);
CREATE TABLE qpandn(PNDNFKIND INTEGER,PNDNPKIND INTEGER,PNDNCKIND INTEGER,PNDNSTATE INTEGER,ID INTEGER,
    USER varchar(10),USERNAME varchar(20),PNDNADAY varchar(10),PNDNBDAY varchar(10),GOODSNO varchar(20),GOODSNAME varchar(30),PIC TEXT,
    UNITPRICE double,DISCOUNT double,ACOST double,EXPRICE double,DATA TEXT,DATA0 TEXT,PNDNDD varchar(20),DEPTSNO varchar(20),PARTSNO varchar(20),
    LASTSTKN double,LASTSTKM double,AINN double,AINM double,ASTN double,ASTM double,ASTKN double,ASTKM double,
    APANN double,APANM double,ADEFN double,ADEFM double,CDT varchar(20),APIN double,
    SDT varchar(12),BANKNAME varchar(12),TR varchar(6),CREATEDATETIME varchar(20));
CREATE TABLE cloud_stamp(STAMP INTEGER PRIMARY KEY);
-- The stand-in's own bookkeeping, never framed back to the app: the last change stamp of every row
-- (table, key) with the device (bankn) that sent it, and the last record of a deleted row (GONE);
-- the log of changed and deleted forms that QRep_08 lists.
CREATE TABLE cloud_change(TBL varchar(12),KEYS TEXT,STAMP INTEGER,DEVICE varchar(20),GONE TEXT,PRIMARY KEY(TBL,KEYS));
CREATE TABLE cloud_log(ID INTEGER PRIMARY KEY AUTOINCREMENT,QYEARS varchar(8),LOGTIME varchar(20),TR varchar(2),
    FORMNO varchar(10),FORMDATE varchar(10),QKIND varchar(6),DEPTNO varchar(8),USER varchar(10),USERNAME varchar(20),
    EMPID varchar(3),EMPNAME varchar(10),BSUM double,CASH double,ATM double,BANKNAME varchar(20),PS2 varchar(512));
-- the version of every code table (NO 1..9 as SYS/ALBUN T1..T9)
CREATE TABLE cloud_code(NO INTEGER PRIMARY KEY,TBL varchar(12),VERSION INTEGER);
-- the web page of every goods (putweb_prod / getweb_prod)
CREATE TABLE cloud_web(ID INTEGER PRIMARY KEY AUTOINCREMENT,GOODSNO varchar(20) UNIQUE,PARTNO varchar(8),PAGE TEXT);
