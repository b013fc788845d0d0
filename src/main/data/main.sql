-- zenlelio/data/20123/zenlelio.sdb : the main ("year") database named by ini SYS/YEAR T4,
-- opened by Utilis.getDB and upgraded by SQLite.initContentDB from user_version 22 to 57.
-- Tables are the SQLite.create* DDL (never called by the code) plus the columns the code
-- reads and writes; column order and count follow the positional reads and the cloud
-- round trips (qhead 37 = DBCloud colNames, qitems 53 = colNames, qcust 33, qfact 22,
-- qdept 6 = "insert into qdept values (null,?,?,'0',min,max)").
-- Not here because the upgrade creates them itself (CREATE TABLE IF NOT EXISTS):
-- qc_macc, qmacc (step 24), qc_ppri (steps 38/40) and the indexes of step 44.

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

-- GalleryViewC.getAccount reads "select acctext,_id from qc_account"; nothing creates or fills it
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
-- createQcDefault plus the columns of initDefault_1 (SysSetup.showBeCode, AIncome read them)
CREATE TABLE qc_default(_ID INTEGER PRIMARY KEY AUTOINCREMENT,BILLRATE double,COUNTRY varchar(20),BATCH varchar(20),FACTNO varchar(20),
    STATE varchar(1),SOURCENO varchar(2),PRODUCT varchar(2),ITEMFIRST varchar(2),SEASON varchar(1),YEAR varchar(2),EMPLOY varchar(128),ACCOUNT varchar(128),
    BAROUT INTEGER,FILEOUT INTEGER,PRINTOUT INTEGER,CA1 INTEGER,CA2 INTEGER,CA3 INTEGER,CB1 INTEGER,CB2 INTEGER,CB3 INTEGER,
    CC1 INTEGER,CC2 INTEGER,CC3 INTEGER,CD1 INTEGER,CD2 INTEGER,CD3 INTEGER,HID varchar(2));

-- QRep_06's allocation table; GalleryViewV reads it without creating it (same DDL as QRep_06)
CREATE TABLE  IF NOT EXISTS zadord ( DEPTNO    VARCHAR( 12 ),GOODSNO   VARCHAR( 16 ),GOODSNOS  VARCHAR( 20 ),GOODSNAME VARCHAR( 20 ),
    GOODSTYPE      VARCHAR( 20 ),SUPPLY         VARCHAR( 12 ),COLOR     VARCHAR( 10 ),SIZE      VARCHAR( 10 ),COLORS    VARCHAR( 254 ),
    SIZES     VARCHAR( 128 ),PIC       VARCHAR( 512 ),AASTK     DOUBLE,DSTK      DOUBLE,UNIT10    DOUBLE,UNIT21_20    DOUBLE,
    UNIT33    DOUBLE,UNIT34    DOUBLE,FDEPTNO   VARCHAR( 12 ),UNITDEF   DOUBLE,UNITEDIT  DOUBLE );

-- seed rows: the values of SQLite.initColor/initCountry/initType/initSize/initWash/initQuality/
-- initDefPri/initDefault+initDefault_1/initAccount/initQFact/initQEmp (initQDept puts a column
-- qdept does not have, TRADETYPE, so it inserts nothing; qdept stays empty)
INSERT INTO qc_color(NO,TXT,PIC) VALUES('01','黑色',-16777216);
INSERT INTO qc_color(NO,TXT,PIC) VALUES('02','白色',-1);
INSERT INTO qc_color(NO,TXT,PIC) VALUES('03','深灰',-10461088);
INSERT INTO qc_color(NO,TXT,PIC) VALUES('04','淺灰',-6250336);
INSERT INTO qc_color(NO,TXT,PIC) VALUES('05','紅色',-65536);
INSERT INTO qc_color(NO,TXT,PIC) VALUES('06','橘色',-33775);
INSERT INTO qc_color(NO,TXT,PIC) VALUES('07','桃紅',-65311);
INSERT INTO qc_color(NO,TXT,PIC) VALUES('08','粉紅',-44583);
INSERT INTO qc_color(NO,TXT,PIC) VALUES('09','咖啡',-6788096);
INSERT INTO qc_color(NO,TXT,PIC) VALUES('10','淺咖',-3761089);
INSERT INTO qc_color(NO,TXT,PIC) VALUES('11','紫色',-5767006);
INSERT INTO qc_color(NO,TXT,PIC) VALUES('12','粉紫',-2522369);
INSERT INTO qc_color(NO,TXT,PIC) VALUES('13','藍色',-15382104);
INSERT INTO qc_color(NO,TXT,PIC) VALUES('14','寶藍',-15391648);
INSERT INTO qc_color(NO,TXT,PIC) VALUES('15','淺藍',-15701044);
INSERT INTO qc_color(NO,TXT,PIC) VALUES('16','湖藍',-9313566);
INSERT INTO qc_color(NO,TXT,PIC) VALUES('17','黃色',-11003);
INSERT INTO qc_color(NO,TXT,PIC) VALUES('18','駝色',-1414882);
INSERT INTO qc_color(NO,TXT,PIC) VALUES('19','淺駝',-20967);
INSERT INTO qc_color(NO,TXT,PIC) VALUES('20','卡其',-3018860);
INSERT INTO qc_color(NO,TXT,PIC) VALUES('21','軍綠',-15384053);
INSERT INTO qc_color(NO,TXT,PIC) VALUES('22','綠色',-12199900);
INSERT INTO qc_color(NO,TXT,PIC) VALUES('23','藍綠',-13858456);
INSERT INTO qc_color(NO,TXT,PIC) VALUES('24','淺綠',-10682540);
INSERT INTO qc_color(NO,TXT,PIC) VALUES('25','褐色',-11246824);
INSERT INTO qc_color(NO,TXT,PIC) VALUES('26','黃褐',-2043103);
INSERT INTO qc_color(NO,TXT,PIC) VALUES('27','米黃',-857009);
INSERT INTO qc_color(NO,TXT,PIC) VALUES('28','米白',-1048710);
INSERT INTO qc_country(NAME,RATE,PIC,LAMIN,LAMAX,LOMIN,LOMAX) VALUES('台灣',1.0,'drawable/country_twn',21.0,26.1,119.7,123.0);
INSERT INTO qc_country(NAME,RATE,PIC,LAMIN,LAMAX,LOMIN,LOMAX) VALUES('中國',4.78,'drawable/country_chi',17.0,52.0,47.0,119.6);
INSERT INTO qc_country(NAME,RATE,PIC,LAMIN,LAMAX,LOMIN,LOMAX) VALUES('韓國',0.0288,'drawable/country_koe',33.0,33.0,125.0,129.0);
INSERT INTO qc_country(NAME,RATE,PIC,LAMIN,LAMAX,LOMIN,LOMAX) VALUES('日本',0.38,'drawable/country_jpn',26.2,26.2,127.1,149.0);
INSERT INTO qc_country(NAME,RATE,PIC,LAMIN,LAMAX,LOMIN,LOMAX) VALUES('香港',3.9,'drawable/country_hk',21.879,22.517,113.575,114.46);
INSERT INTO qc_type(ID,GOODTYPE,COUNTRY,SEASON,ADDCOST,PIC) VALUES('01','娃娃T','3','1',40.0,'drawable/cat_001');
INSERT INTO qc_type(ID,GOODTYPE,COUNTRY,SEASON,ADDCOST,PIC) VALUES('02','格襯衫','3','1',40.0,'drawable/cat_002');
INSERT INTO qc_type(ID,GOODTYPE,COUNTRY,SEASON,ADDCOST,PIC) VALUES('03','短上衣','3','1',80.0,'drawable/cat_003');
INSERT INTO qc_type(ID,GOODTYPE,COUNTRY,SEASON,ADDCOST,PIC) VALUES('04','牛仔褲','3','4',80.0,'drawable/cat_004');
INSERT INTO qc_type(ID,GOODTYPE,COUNTRY,SEASON,ADDCOST,PIC) VALUES('05','洋裝','3','1',70.0,'drawable/cat_005');
INSERT INTO qc_type(ID,GOODTYPE,COUNTRY,SEASON,ADDCOST,PIC) VALUES('06','皮夾','3','4',20.0,'drawable/cat_006');
INSERT INTO qc_type(ID,GOODTYPE,COUNTRY,SEASON,ADDCOST,PIC) VALUES('07','大衣','3','3',80.0,'drawable/cat_007');
INSERT INTO qc_type(ID,GOODTYPE,COUNTRY,SEASON,ADDCOST,PIC) VALUES('08','長版T','3','1',60.0,'drawable/cat_008');
INSERT INTO qc_type(ID,GOODTYPE,COUNTRY,SEASON,ADDCOST,PIC) VALUES('09','毛衣春','3','0',60.0,'drawable/cat_009');
INSERT INTO qc_type(ID,GOODTYPE,COUNTRY,SEASON,ADDCOST,PIC) VALUES('10','羽絨外套','3','3',100.0,'drawable/cat_010');
INSERT INTO qc_type(ID,GOODTYPE,COUNTRY,SEASON,ADDCOST,PIC) VALUES('11','羽絨大衣','3','3',100.0,'drawable/cat_011');
INSERT INTO qc_type(ID,GOODTYPE,COUNTRY,SEASON,ADDCOST,PIC) VALUES('12','襯衫','3','1',40.0,'drawable/cat_012');
INSERT INTO qc_type(ID,GOODTYPE,COUNTRY,SEASON,ADDCOST,PIC) VALUES('13','吊帶裙','3','4',60.0,'drawable/cat_013');
INSERT INTO qc_type(ID,GOODTYPE,COUNTRY,SEASON,ADDCOST,PIC) VALUES('14','帽外套','3','3',60.0,'drawable/cat_014');
INSERT INTO qc_type(ID,GOODTYPE,COUNTRY,SEASON,ADDCOST,PIC) VALUES('15','帽上衣','3','3',60.0,'drawable/cat_015');
INSERT INTO qc_type(ID,GOODTYPE,COUNTRY,SEASON,ADDCOST,PIC) VALUES('16','二件式針織上衣','3','3',50.0,'drawable/cat_016');
INSERT INTO qc_type(ID,GOODTYPE,COUNTRY,SEASON,ADDCOST,PIC) VALUES('17','蕾絲上衣','3','3',50.0,'drawable/cat_017');
INSERT INTO qc_type(ID,GOODTYPE,COUNTRY,SEASON,ADDCOST,PIC) VALUES('18','長洋裝','3','3',70.0,'drawable/cat_018');
INSERT INTO qc_type(ID,GOODTYPE,COUNTRY,SEASON,ADDCOST,PIC) VALUES('19','蛋糕洋','3','1',60.0,'drawable/cat_019');
INSERT INTO qc_type(ID,GOODTYPE,COUNTRY,SEASON,ADDCOST,PIC) VALUES('20','毛衣秋','3','3',60.0,'drawable/cat_020');
INSERT INTO qc_type(ID,GOODTYPE,COUNTRY,SEASON,ADDCOST,PIC) VALUES('21','牛仔上衣','3','1',40.0,'drawable/cat_021');
INSERT INTO qc_type(ID,GOODTYPE,COUNTRY,SEASON,ADDCOST,PIC) VALUES('22','短外套','3','1',50.0,'drawable/cat_022');
INSERT INTO qc_type(ID,GOODTYPE,COUNTRY,SEASON,ADDCOST,PIC) VALUES('23','長版上衣','3','3',60.0,'drawable/cat_023');
INSERT INTO qc_type(ID,GOODTYPE,COUNTRY,SEASON,ADDCOST,PIC) VALUES('24','毛衣冬','3','3',60.0,'drawable/cat_024');
INSERT INTO qc_type(ID,GOODTYPE,COUNTRY,SEASON,ADDCOST,PIC) VALUES('25','長版帽上衣','3','3',80.0,'drawable/cat_025');
INSERT INTO qc_type(ID,GOODTYPE,COUNTRY,SEASON,ADDCOST,PIC) VALUES('26','馬甲','3','1',30.0,'drawable/cat_026');
INSERT INTO qc_type(ID,GOODTYPE,COUNTRY,SEASON,ADDCOST,PIC) VALUES('27','皮帶','3','4',20.0,'drawable/cat_027');
INSERT INTO qc_type(ID,GOODTYPE,COUNTRY,SEASON,ADDCOST,PIC) VALUES('28','空帽','3','4',30.0,'drawable/cat_028');
INSERT INTO qc_type(ID,GOODTYPE,COUNTRY,SEASON,ADDCOST,PIC) VALUES('29','禮帽','3','4',30.0,'drawable/cat_029');
INSERT INTO qc_type(ID,GOODTYPE,COUNTRY,SEASON,ADDCOST,PIC) VALUES('30','性感內褲','3','4',20.0,'drawable/cat_030');
INSERT INTO qc_type(ID,GOODTYPE,COUNTRY,SEASON,ADDCOST,PIC) VALUES('31','小可愛','3','4',25.0,'drawable/cat_031');
INSERT INTO qc_type(ID,GOODTYPE,COUNTRY,SEASON,ADDCOST,PIC) VALUES('32','挖背內衣','3','4',25.0,'drawable/cat_032');
INSERT INTO qc_type(ID,GOODTYPE,COUNTRY,SEASON,ADDCOST,PIC) VALUES('33','罩衫','3','3',40.0,'drawable/cat_033');
INSERT INTO qc_type(ID,GOODTYPE,COUNTRY,SEASON,ADDCOST,PIC) VALUES('34','挖背背心','3','1',30.0,'drawable/cat_034');
INSERT INTO qc_type(ID,GOODTYPE,COUNTRY,SEASON,ADDCOST,PIC) VALUES('35','吊帶洋','3','1',40.0,'drawable/cat_035');
INSERT INTO qc_type(ID,GOODTYPE,COUNTRY,SEASON,ADDCOST,PIC) VALUES('36','毛衣罩衫','3','3',50.0,'drawable/cat_036');
INSERT INTO qc_type(ID,GOODTYPE,COUNTRY,SEASON,ADDCOST,PIC) VALUES('37','手機包','3','4',20.0,'drawable/cat_037');
INSERT INTO qc_type(ID,GOODTYPE,COUNTRY,SEASON,ADDCOST,PIC) VALUES('38','平板電腦包','3','4',20.0,'drawable/cat_038');
INSERT INTO qc_type(ID,GOODTYPE,COUNTRY,SEASON,ADDCOST,PIC) VALUES('39','牛仔超短褲','3','1',50.0,'drawable/cat_039');
INSERT INTO qc_type(ID,GOODTYPE,COUNTRY,SEASON,ADDCOST,PIC) VALUES('40','蕾絲背心','3','1',40.0,'drawable/cat_040');
INSERT INTO qc_type(ID,GOODTYPE,COUNTRY,SEASON,ADDCOST,PIC) VALUES('41','睡衣','3','3',60.0,'drawable/cat_041');
INSERT INTO qc_type(ID,GOODTYPE,COUNTRY,SEASON,ADDCOST,PIC) VALUES('42','帽休閒套頭','3','3',60.0,'drawable/cat_042');
INSERT INTO qc_type(ID,GOODTYPE,COUNTRY,SEASON,ADDCOST,PIC) VALUES('43','短裙','3','1',40.0,'drawable/cat_043');
INSERT INTO qc_type(ID,GOODTYPE,COUNTRY,SEASON,ADDCOST,PIC) VALUES('44','短褲','3','1',40.0,'drawable/cat_044');
INSERT INTO qc_type(ID,GOODTYPE,COUNTRY,SEASON,ADDCOST,PIC) VALUES('45','領短洋','3','1',60.0,'drawable/cat_045');
INSERT INTO qc_type(ID,GOODTYPE,COUNTRY,SEASON,ADDCOST,PIC) VALUES('46','背心洋','3','1',60.0,'drawable/cat_046');
INSERT INTO qc_type(ID,GOODTYPE,COUNTRY,SEASON,ADDCOST,PIC) VALUES('47','短洋','3','1',60.0,'drawable/cat_047');
INSERT INTO qc_type(ID,GOODTYPE,COUNTRY,SEASON,ADDCOST,PIC) VALUES('48','針織外套','3','1',40.0,'drawable/cat_048');
INSERT INTO qc_type(ID,GOODTYPE,COUNTRY,SEASON,ADDCOST,PIC) VALUES('49','褲裙','3','1',40.0,'drawable/cat_049');
INSERT INTO qc_type(ID,GOODTYPE,COUNTRY,SEASON,ADDCOST,PIC) VALUES('50','包鞋','3','4',60.0,'drawable/cat_050');
INSERT INTO qc_type(ID,GOODTYPE,COUNTRY,SEASON,ADDCOST,PIC) VALUES('51','領背心洋','3','1',100.0,'drawable/cat_051');
INSERT INTO qc_type(ID,GOODTYPE,COUNTRY,SEASON,ADDCOST,PIC) VALUES('52','細格襯衫','3','1',60.0,'drawable/cat_052');
INSERT INTO qc_defpri(DEFPRI,COUNTRY,P0,P1,P2,P3,P4,P5) VALUES('3000','3',3000.0,85.0,130.0,150.0,199.0,290.0);
INSERT INTO qc_defpri(DEFPRI,COUNTRY,P0,P1,P2,P3,P4,P5) VALUES('3500','3',3500.0,100.0,145.0,160.0,200.0,290.0);
INSERT INTO qc_defpri(DEFPRI,COUNTRY,P0,P1,P2,P3,P4,P5) VALUES('4000','3',4000.0,115.0,160.0,180.0,250.0,290.0);
INSERT INTO qc_defpri(DEFPRI,COUNTRY,P0,P1,P2,P3,P4,P5) VALUES('5000','3',5000.0,145.0,190.0,210.0,350.0,390.0);
INSERT INTO qc_defpri(DEFPRI,COUNTRY,P0,P1,P2,P3,P4,P5) VALUES('6000','3',6000.0,175.0,220.0,240.0,350.0,390.0);
INSERT INTO qc_defpri(DEFPRI,COUNTRY,P0,P1,P2,P3,P4,P5) VALUES('7000','3',7000.0,205.0,250.0,270.0,450.0,490.0);
INSERT INTO qc_defpri(DEFPRI,COUNTRY,P0,P1,P2,P3,P4,P5) VALUES('8000','3',8000.0,235.0,280.0,300.0,550.0,590.0);
INSERT INTO qc_defpri(DEFPRI,COUNTRY,P0,P1,P2,P3,P4,P5) VALUES('9000','3',9000.0,265.0,310.0,330.0,550.0,590.0);
INSERT INTO qc_defpri(DEFPRI,COUNTRY,P0,P1,P2,P3,P4,P5) VALUES('10000','3',10000.0,295.0,340.0,360.0,600.0,690.0);
INSERT INTO qc_defpri(DEFPRI,COUNTRY,P0,P1,P2,P3,P4,P5) VALUES('11000','3',11000.0,325.0,370.0,400.0,700.0,790.0);
INSERT INTO qc_defpri(DEFPRI,COUNTRY,P0,P1,P2,P3,P4,P5) VALUES('12000','3',12000.0,355.0,400.0,440.0,700.0,790.0);
INSERT INTO qc_defpri(DEFPRI,COUNTRY,P0,P1,P2,P3,P4,P5) VALUES('13000','3',13000.0,385.0,430.0,480.0,800.0,890.0);
INSERT INTO qc_defpri(DEFPRI,COUNTRY,P0,P1,P2,P3,P4,P5) VALUES('14000','3',14000.0,415.0,460.0,520.0,800.0,1080.0);
INSERT INTO qc_defpri(DEFPRI,COUNTRY,P0,P1,P2,P3,P4,P5) VALUES('15000','3',15000.0,445.0,490.0,560.0,900.0,1080.0);
INSERT INTO qc_defpri(DEFPRI,COUNTRY,P0,P1,P2,P3,P4,P5) VALUES('16000','3',16000.0,475.0,520.0,600.0,900.0,1180.0);
INSERT INTO qc_defpri(DEFPRI,COUNTRY,P0,P1,P2,P3,P4,P5) VALUES('17000','3',17000.0,505.0,550.0,640.0,1000.0,1280.0);
INSERT INTO qc_defpri(DEFPRI,COUNTRY,P0,P1,P2,P3,P4,P5) VALUES('18000','3',18000.0,535.0,580.0,680.0,1000.0,1380.0);
INSERT INTO qc_defpri(DEFPRI,COUNTRY,P0,P1,P2,P3,P4,P5) VALUES('19000','3',19000.0,565.0,610.0,720.0,1100.0,1480.0);
INSERT INTO qc_defpri(DEFPRI,COUNTRY,P0,P1,P2,P3,P4,P5) VALUES('20000','3',20000.0,595.0,640.0,760.0,1200.0,1580.0);
INSERT INTO qc_defpri(DEFPRI,COUNTRY,P0,P1,P2,P3,P4,P5) VALUES('21000','3',21000.0,625.0,670.0,800.0,1300.0,1680.0);
INSERT INTO qc_defpri(DEFPRI,COUNTRY,P0,P1,P2,P3,P4,P5) VALUES('22000','3',22000.0,655.0,700.0,840.0,1400.0,1780.0);
INSERT INTO qc_defpri(DEFPRI,COUNTRY,P0,P1,P2,P3,P4,P5) VALUES('23000','3',23000.0,685.0,730.0,880.0,1500.0,1880.0);
INSERT INTO qc_defpri(DEFPRI,COUNTRY,P0,P1,P2,P3,P4,P5) VALUES('24000','3',24000.0,715.0,760.0,920.0,1600.0,1980.0);
INSERT INTO qc_defpri(DEFPRI,COUNTRY,P0,P1,P2,P3,P4,P5) VALUES('25000','3',25000.0,745.0,790.0,960.0,1700.0,2080.0);
INSERT INTO qc_defpri(DEFPRI,COUNTRY,P0,P1,P2,P3,P4,P5) VALUES('26000','3',26000.0,775.0,820.0,1000.0,1800.0,2180.0);
INSERT INTO qc_defpri(DEFPRI,COUNTRY,P0,P1,P2,P3,P4,P5) VALUES('27000','3',27000.0,805.0,850.0,1050.0,1900.0,2280.0);
INSERT INTO qc_defpri(DEFPRI,COUNTRY,P0,P1,P2,P3,P4,P5) VALUES('28000','3',28000.0,835.0,880.0,1100.0,2000.0,2380.0);
INSERT INTO qc_defpri(DEFPRI,COUNTRY,P0,P1,P2,P3,P4,P5) VALUES('29000','3',29000.0,865.0,910.0,1150.0,2100.0,2480.0);
INSERT INTO qc_defpri(DEFPRI,COUNTRY,P0,P1,P2,P3,P4,P5) VALUES('30000','3',30000.0,895.0,940.0,1200.0,2200.0,2580.0);
INSERT INTO qc_defpri(DEFPRI,COUNTRY,P0,P1,P2,P3,P4,P5) VALUES('31000','3',31000.0,925.0,970.0,1250.0,2300.0,2680.0);
INSERT INTO qc_defpri(DEFPRI,COUNTRY,P0,P1,P2,P3,P4,P5) VALUES('32000','3',32000.0,955.0,1000.0,1300.0,2400.0,2780.0);
INSERT INTO qc_defpri(DEFPRI,COUNTRY,P0,P1,P2,P3,P4,P5) VALUES('33000','3',33000.0,985.0,1030.0,1350.0,2500.0,2880.0);
INSERT INTO qc_defpri(DEFPRI,COUNTRY,P0,P1,P2,P3,P4,P5) VALUES('34000','3',34000.0,1015.0,1060.0,1400.0,2600.0,2980.0);
INSERT INTO qc_defpri(DEFPRI,COUNTRY,P0,P1,P2,P3,P4,P5) VALUES('35000','3',35000.0,1045.0,1090.0,1450.0,2700.0,3080.0);
INSERT INTO qc_size(SIZES) VALUES('F');
INSERT INTO qc_size(SIZES) VALUES('S,M,L,XL');
INSERT INTO qc_size(SIZES) VALUES('M,L,XL,2XL,3XL');
INSERT INTO qc_size(SIZES) VALUES('35,36,37,38,39,40');
INSERT INTO qc_size(SIZES) VALUES('25,26,27,28,29,30');
INSERT INTO qc_size(SIZES) VALUES('28,30,32,34,36,38');
INSERT INTO qc_size(SIZES) VALUES('220,225,230,235,240,245,250,255,260,265');
-- initWash stores absolute paths (<ext>/ZenleLio/wash/...); the primary external storage path
-- of current Android devices is used here
INSERT INTO qc_wash(WASH10,WASH20,WASH30,WASH40,WASH50,WASH60) VALUES('/storage/emulated/0/ZenleLio/wash/bleach0.png','/storage/emulated/0/ZenleLio/wash/bleach1.png',
    '/storage/emulated/0/ZenleLio/wash/bleach2.png','/storage/emulated/0/ZenleLio/wash/bleach3.png','/storage/emulated/0/ZenleLio/wash/dry0.png','/storage/emulated/0/ZenleLio/wash/dry1.png');
INSERT INTO qc_quality(QUA10,QUA11,QUA20,QUA21,QUA30,QUA31,QUA40,QUA41) VALUES('聚酯纖維','60','棉','35','金屬纖維','2','彈性纖維','3');
INSERT INTO qc_quality(QUA10,QUA11,QUA20,QUA21,QUA30,QUA31,QUA40,QUA41) VALUES('聚酯纖維','35','棉','60','金屬纖維','2','彈性纖維','3');
INSERT INTO qc_default(BILLRATE,COUNTRY,BATCH,FACTNO,STATE,SOURCENO,PRODUCT,ITEMFIRST,SEASON,YEAR,EMPLOY,ACCOUNT,
    BAROUT,FILEOUT,PRINTOUT,CA1,CA2,CA3,CB1,CB2,CB3,CC1,CC2,CC3,CD1,CD2,CD3,HID)
    VALUES(0.0288,'3','3G1','K001','0','1','1','4','3','2012','001','4',1,1,1,1,1,2,6,2,6,2,2,5,0,0,0,'A');
INSERT INTO account(acctext,accrate,accnote,accmoney,accsort,accpic,accinit) VALUES('現金','1','',0,9990,1,0);
INSERT INTO account(acctext,accrate,accnote,accmoney,accsort,accpic,accinit) VALUES('現金(人民幣)','5.0','',0,9980,2,0);
INSERT INTO account(acctext,accrate,accnote,accmoney,accsort,accpic,accinit) VALUES('現金(美金)','30','',0,9970,1,0);
INSERT INTO account(acctext,accrate,accnote,accmoney,accsort,accpic,accinit) VALUES('現金(韓幣)','0.0288','',0,9960,1,0);
INSERT INTO account(acctext,accrate,accnote,accmoney,accsort,accpic,accinit) VALUES('富邦銀行','1','',0,9950,4,0);
INSERT INTO account(acctext,accrate,accnote,accmoney,accsort,accpic,accinit) VALUES('iCash卡','1','',0,9940,5,0);
-- STATE '1' as AddCompany writes a new supplier: supplier lists (AccountList, Qfactff: state<>'2')
-- do not show rows whose STATE is NULL, and the first supplier upload (STATE<>'0') takes it to the cloud; EMPID '1' as
-- Qfactff fills in where it is empty (APos reads it as the price-history switch); DISCOUNT 100
-- (no reduction) as AddCompany and DBUtil.CFact.createNewFact write it: APos.getData sets the
-- discount key from it after each goods
INSERT INTO qfact(TR,FACTNO,FACTNAME,COUNTRY,STATE,EMPID,DISCOUNT,CREATEDATETIME) VALUES('0','K001','預設廠商','3','1','1',100,'2012-01-01');
INSERT INTO qfact(TR,FACTNO,FACTNAME,COUNTRY,STATE,EMPID,DISCOUNT,CREATEDATETIME) VALUES('0','T0799','7街99號','0','1','1',100,'2012-01-01');
INSERT INTO qfact(TR,FACTNO,FACTNAME,COUNTRY,STATE,EMPID,DISCOUNT,CREATEDATETIME) VALUES('0','F1203','棟樓層檔號','1','1','1',100,'2012-01-01');
INSERT INTO qemp(QEMPID,QEMPNAME) VALUES('001','經手人');
-- the own store (SYS/DEPT T1/T6 AA, INIH/USER T2 AA/本店; AA is the code the reports, AMacc,
-- GalleryVP/GalleryViewP and QCustff give the head office/warehouse): AMacc's settlement picks its store
-- from the qcust TR 20 list (STATE<>'2'), DataImports/QCustff look the store up by CUSTNO
-- S2 '0' as QCustff fills in where it is empty (APos reads it as the price-history switch)
-- BANKNO/BANKNAME/COUNTRY as QCust saves a store with the first account and country (its edit reads them)
-- STATE '1' as QCust saves a store: the first upload of the address book (STATE<>'0') takes it to the cloud,
-- where the reports by store join it
INSERT INTO qcust(TR,CUSTNO,CUSTNAME,DEPTNO,DISCOUNT,BANKNO,BANKNAME,COUNTRY,TRADETYPE,STATE,CREATEDATE,S2) VALUES('20','AA','本店','AA',100,'1','現金',1,'3','1','2012/01/01','0');

PRAGMA user_version=22;
