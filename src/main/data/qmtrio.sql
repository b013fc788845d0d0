-- zenlelio/data/20123/qmtrio.sdb : stock-count database (QpandnF*, QpandnFF*, GalleryVP,
-- DBCloud.aa1_aa0_pan_update, upgrade step 29). Nothing in the code creates qpandn or qmtrs.
-- qpandn: the first 38 columns are the order of the "puts" lists that the server download
-- (QpandnF) maps by index and that the upload writes with "select *"; step 29 of the upgrade
-- adds SDT, BANKNAME and TR only when its probe finds them missing, so they are already here
-- in that order and CREATEDATETIME (GalleryVP: "order by CREATEDATETIME") comes after them.
-- zpandn is created by QpandnF.startIniDb itself.
CREATE TABLE qpandn(PNDNFKIND INTEGER,PNDNPKIND INTEGER,PNDNCKIND INTEGER,PNDNSTATE INTEGER,ID INTEGER,
    USER varchar(10),USERNAME varchar(20),PNDNADAY varchar(10),PNDNBDAY varchar(10),GOODSNO varchar(20),GOODSNAME varchar(30),PIC TEXT,
    UNITPRICE double,DISCOUNT double,ACOST double,EXPRICE double,DATA TEXT,DATA0 TEXT,PNDNDD varchar(20),DEPTSNO varchar(20),PARTSNO varchar(20),
    LASTSTKN double,LASTSTKM double,AINN double,AINM double,ASTN double,ASTM double,ASTKN double,ASTKM double,
    APANN double,APANM double,ADEFN double,ADEFM double,CDT varchar(20),APIN double,
    SDT varchar(12),BANKNAME varchar(12),TR varchar(6),CREATEDATETIME varchar(20));

-- SQLite.createQmtrs (never called); QpandnF fills it as (GOODSNO, ID=quantity) and indexes GOODSNO
CREATE TABLE qmtrs(TR varchar(2),MID INTEGER PRIMARY KEY AUTOINCREMENT,
    ID varchar(10),GOODSNO varchar(20),GOODSNOS varchar(20),COLORNO varchar(2),COLOR varchar(10),SIZE varchar(6),IMPO double,
    IMPOS varchar(10),OUTPO double,OUTPOS double,SPOS double,SPOSS double,IM_OUTSTK double,IM_POSSTK double,ORD double,STATE varchar(1),CREATEDATETIME datetime);
