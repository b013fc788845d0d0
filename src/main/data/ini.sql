-- zenlelio/para/ini.sdb : table system, read by Utilis/PosUtilis.getIni (OBJ, KEY, mode),
-- by SysSetup pages (select * ... where POINT>=P order by POINT,_ID limit 2) and by the
-- upgrade steps in SQLite.initContentDB / DBUtil.initContentDB (update ... where _ID=n).
-- Column order is read by position: 0 _ID, 1 POINT, 2 OBJ, 3 KEY, 4..12 T1..T9, 13 PS, 14 PIC.
-- A SysSetup page P is a caption row (KEY <key>_PARA, lower _ID) plus a value row, both POINT=P.
-- Value rows that no page shows have POINT=1 (getIni mode 0 would read T1).
-- Rows 3100/3101 (INIH/ADORD) are not here: QRep_06 inserts them itself when missing.
CREATE TABLE system(
    _ID INTEGER PRIMARY KEY,
    POINT INTEGER,
    OBJ varchar(10),
    KEY varchar(20),
    T1 TEXT, T2 TEXT, T3 TEXT, T4 TEXT, T5 TEXT, T6 TEXT, T7 TEXT, T8 TEXT, T9 TEXT,
    PS TEXT,
    PIC TEXT);

-- value rows shown on no SysSetup page
INSERT INTO system VALUES(10,1,'SYS','YEAR','2012','3','0','/zenlelio/data/20123/zenlelio.sdb','0','/zenlelio/IMPORT/20123','/zenlelio/IMPORT/20123','/zenlelio/pic','0','年度設定','');
INSERT INTO system VALUES(11,1,'SYS','CKIND','廠商','門市','會員','櫃員','保留','保留','保留','保留','保留','往來對象類別名稱','');
INSERT INTO system VALUES(12,1,'SYS','TRADENAME','外幣價','成本價','中盤價','批發價','網購價','零售價','歷史價','0','0','交易價別名稱','');
INSERT INTO system VALUES(13,1,'SYS','SEASON','0','0','0','0','0','0','0','0','0','雲端同步時間戳記','');
INSERT INTO system VALUES(17,1,'SYS','MAILFROM','門市轉貨單','總倉出貨單','員工自購','盤點','故障品登錄(保留)','門市對帳單(保留)','(保留)','(保留)','(保留)','','');
INSERT INTO system VALUES(21,1,'SYS','STOCK','採購參數設定','採購單(新品&追加)','廠商進貨','門市出貨','門市銷貨','員工自購','代碼設定','門市轉貨單','盤點','','');
INSERT INTO system VALUES(50,1,'SYS','AUPDATE','0','0','0','0','0','0','0','0','0','雲端最後更新時間','');
INSERT INTO system VALUES(51,1,'SYS','ALBUN','0','0','0','0','0','0','0','0','0','代碼表雲端版本','');
INSERT INTO system VALUES(52,1,'SYS','PKIND','進貨','出貨','銷貨','員購','保留','保留','保留','保留','保留','單據類別名稱','');
INSERT INTO system VALUES(70,1,'INIH','M_PIC','大圖編輯(唯讀)','明細清冊(唯讀)','重返結帳作業','各門市庫存表','追蹤','明細&補印條碼','保留','保留','保留','','');
INSERT INTO system VALUES(71,1,'INIH','M_CATEGORY','大圖編輯','明細清冊','收尾款結帳','各門市庫存表','追蹤','明細&補印條碼','保留','保留','保留','','');
INSERT INTO system VALUES(72,1,'INIH','M_COMPANY','大圖編輯','明細清冊','結帳','各門市庫存表','追蹤','明細&補印條碼','保留','保留','保留','','');
INSERT INTO system VALUES(73,1,'INIH','M_NUMBER','大圖編輯','明細清冊','重返結帳作業','各門市庫存表','追蹤','明細&補印條碼','保留','保留','保留','','');
INSERT INTO system VALUES(80,1,'INIH','USER','K001','AA','C0000','001','0','0','0','0','0','各單據預設往來對象代號','');
INSERT INTO system VALUES(81,1,'INIH','USERNAME','預設廠商','本店','散客','經手人','0','0','0','0','0','各單據預設往來對象名稱','');
INSERT INTO system VALUES(82,1,'INIH','USERTRADE','1','3','5','5','0','0','0','0','0','各單據預設價別','');
INSERT INTO system VALUES(83,1,'INIH','EMPID','001','001','001','001','0','0','0','0','0','各單據預設經手人代號','');
INSERT INTO system VALUES(84,1,'INIH','EMPNAME','經手人','經手人','經手人','經手人','0','0','0','0','0','各單據預設經手人名稱','');
INSERT INTO system VALUES(85,1,'INIH','BANK','1','1','1','1','0','0','0','0','0','各單據預設帳戶','');
INSERT INTO system VALUES(86,1,'INIH','BANKRATE','1','1','1','1','0','0','0','0','0','各單據預設匯率','');
INSERT INTO system VALUES(87,1,'INIH','DISBTN1','單量','單量','單量','單量','0','0','0','0','0','','');
INSERT INTO system VALUES(88,1,'INIH','DISBTN2','歷史','歷史','歷史','歷史','0','0','0','0','0','','');
INSERT INTO system VALUES(89,1,'INIH','DISBTN3','標準','標準','標準','標準','0','0','0','0','0','','');
INSERT INTO system VALUES(90,1,'INIH','DISBTN5','加','加','加','加','0','0','0','0','0','','');
INSERT INTO system VALUES(91,1,'INIH','DISBTN5M','減','減','減','減','0','0','0','0','0','','');
INSERT INTO system VALUES(92,1,'INIH','DISBTN6','100','100','100','100','0','0','0','0','0','','');
INSERT INTO system VALUES(93,1,'INIH','SW_UNIT','1','1','1','1','0','0','0','0','0','1單量 0大宗','');
INSERT INTO system VALUES(94,1,'INIH','SW_REPLUS','0','0','0','0','0','0','0','0','0','','');
INSERT INTO system VALUES(95,1,'INIH','QHIS','0','0','0','0','0','0','2012/01/01','2012/01/01','0','','');
INSERT INTO system VALUES(96,1,'INIH','BTN_SEARCH','0','0','0','0','0','0','0','0','0','','');
INSERT INTO system VALUES(97,1,'HOST','MAXITEM','50','50','50','50','50','50','50','50','50','歷史清單筆數','');
-- licence mirror: T1 '9999999999' is what AppUtil.initPref_err(...,1) itself writes for a fresh
-- trial (MainMenu then copies the preferences in); registration fields stay empty.
-- T7 is the start counter (every value %66==0 starts a backup upload), so it starts at 1.
INSERT INTO system VALUES(1102,1100,'SYS','IMEI','9999999999','','','','','','1','','0','','');

-- SysSetup pages: caption row, then value row (same POINT)
INSERT INTO system VALUES(1201,1200,'SYS','DEPT_PARA','進貨單位代號','機台編號','單位名稱','最低上架比率(%)','權限0管理者 1店員','門市(總公司)代號','門市(總公司)名稱','商品輸入0一般 1電腦鍵盤','開單時優先搜尋0貨號1來源編號2貨號+直銷','單位設定','');
INSERT INTO system VALUES(1202,1200,'SYS','DEPT','AA','01','本店','10','0','AA','總公司','0','0','','');
INSERT INTO system VALUES(1203,1201,'SYS','DEV_PARA','單據註記一','單據註記二','單據註記三','單據註記四','請輸入條碼四IP位址','請輸入條碼四Port','開單日期固定 1固定','固定的開單日期(yyyy-MM-dd)','出貨單印製指定單價:0正常1成本2中盤3批發4網購5零售','印表機設定','');
INSERT INTO system VALUES(1205,1201,'SYS','DEV','','','','','127.0.0.1','9103','','','0','','');
INSERT INTO system VALUES(1250,1250,'SYS','BACKOUT_PARA','0批發1零售','建立新品 預設 0分色尺寸 1不分色尺寸','(保留)','標籤預設圖片','CSV匯入目錄','(保留)','各門市會員是否同步0.同步(1.不同步)','數位相機角度(0)(90)(180)(270)','(0)歷史價 (1)取較小 (2)標準價(指定密碼) ','交易與匯入設定','');
INSERT INTO system VALUES(1251,1250,'SYS','BACKOUT','0','0','0','','CWBuyer/IMPORT','0','0','0','0','','');
INSERT INTO system VALUES(1300,1300,'USER','COMPANY_PARA','公司名稱','網址或電子郵件','地址','電話','傳真','(保留)','(保留)','存檔後列印日結 0不印','出單0不印 1.(60)印名稱 2.(60)印LOGO 3(80)印LOGO 4(80)單等長 5-6(100) 9印A4單','公司資料','');
INSERT INTO system VALUES(1301,1300,'USER','COMPANY','銷售王示範店','www.example.com','台北市','02-00000000','02-00000001','0','0','0','0','','');
INSERT INTO system VALUES(1400,1400,'QRP','5X2QR_PARA','折數一','折數二','折數三','折數四','折數五','折數六','折數七','折數八','折數九','常用折數設定','');
INSERT INTO system VALUES(1401,1400,'QRP','5X2QR','95','90','85','80','75','70','65','60','50','','');
INSERT INTO system VALUES(1500,1500,'QRP','6X3QR_PARA','交易備註一','交易備註二','交易備註三','交易備註四','交易備註五','交易備註六','交易備註七','交易備註八','交易備註九','交易時,常用的備註詞彙','');
INSERT INTO system VALUES(1501,1500,'QRP','6X3QR','換貨','退貨','贈品','預購','留貨','修改','寄送','自取','其他','','');
INSERT INTO system VALUES(1550,1550,'SYS','BAR_IP_PARA','條碼機種類:1BRIVENOR','條碼機設定IP','條碼機設定PORT(9101)','出貨單列印指定IP','出貨單列印指定PORT(9102)','錢櫃控制指定IP','錢櫃控制指定PORT(9600)','條碼機印製排數','熱感列印:0.大明細1.小明細2.大主貨3.小主貨4.來源明細5.來源主貨','條碼機的相關設定,及錢櫃設定等','');
INSERT INTO system VALUES(1551,1550,'SYS','BAR_IP','1','127.0.0.1','9101','127.0.0.1','9102','127.0.0.1','9600','1','0','','');
INSERT INTO system VALUES(1600,1600,'CLOUD','AUTO_PARA','商品自動下載(>1)','(保留)','單據自動下載(>0)','(保留)','(保留)','廠商自動下載(>0)','會員自動下載(≠0)','(保留)','(保留)','雲端自動下載','');
INSERT INTO system VALUES(1601,1600,'CLOUD','AUTO','0','0','0','0','0','0','0','0','0','','');
INSERT INTO system VALUES(1620,1620,'SYS','DATA_SEND_PARA','0.採購雲端輸出選項1.預設雲端','(保留)','(保留)','0.輸出品名1.輸出備註(出圖預設品名)','0.輸出貨號1.輸出來源(條碼預設貨號)','0.輸出貨號1.輸出來源(訂購出圖貨號)','交易優先拜訪0.單據1.採購單','網頁上架 7預設上架 0不上架','採購單顯示為0.品名1.備註','資料輸出設定','');
INSERT INTO system VALUES(1621,1620,'SYS','DATA_SEND','1','0','0','0','0','0','0','0','0','','');
INSERT INTO system VALUES(1650,1650,'SYS','DEPT_SEND_PARA','0.門市同進貨輸出1.不詢問','(總倉)電子郵件','(採購)電子郵件','門市業績(0本地端)(1雲端)','折數是否隱藏 0不隱藏 1要隱藏','預購留貨算應收帳款(0不計)(1要計)(2全不計)','年度謄檔0不啟動 1啟動','雲端預購留貨0不啟動 1.啟動','0.建新品不馬上存入 1.即時存入伺服器','門市結帳設定&門市業績統計方式','');
INSERT INTO system VALUES(1651,1650,'SYS','DEPT_SEND','0','0','0','0','0','0','0','0','0','','');
INSERT INTO system VALUES(1680,1680,'SYS','SDB_PARA','(保留)','(保留)','(保留)','(保留)','採購單的排序 0.依輸入順序(預設) 1.依貨號 2.依來源編號','0.賣價=定價策略 1.賣價=定價策略+管銷 2.公式','0.整數 1.小數23位','0.原價 1.無條件捨去 5.四捨五入法 9.無條件進入法','(成本*)中盤價:批價 (批價*)網購價:零售','定價設定','');
INSERT INTO system VALUES(1681,1680,'SYS','SDB','0','0','0','0','0','0','0','0','1.3:1.5:1.5:2','','');
-- engineer page (SysSetup.cloudSetup: first row with POINT=1700, written back to _ID=1700);
-- cloud off (T3=0), hosts on loopback. T5 is also the password of the vendor's FTP users
-- (Setup.getnewVersion, SQLite.ftpSendServer, MainMenu's APK download).
INSERT INTO system VALUES(1700,1700,'SYS','IMPORT','127.0.0.1','zenlelio','0','zenlelio','FTP_PASSWORD','127.0.0.1','backup','FTP_PASSWORD','21','雲端版資料庫相關設定','');
-- the vendor's FTP host (APK download, new-version check, PHP install during the upgrade)
INSERT INTO system VALUES(1702,1,'SYS','VENDOR','127.0.0.1','','','','','','','','','原廠FTP位址','');
