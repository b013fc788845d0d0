package com.zenlelio.main;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.zenlelio.lib.DateUtil;
import com.zenlelio.lib.Utilis;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class QPosff extends Activity {
	public static int PSWD =0;
	String[] pKind;
	ExpandItemAdapter mExpandAdapter = null;
	private String[] DeptSend = Utilis.getIni(this, "SYS", "DEPT_SEND", 9).split("!&!");

	private String mDept="SOS";
	int nKind;
	String mKind ;
	
	private LinkedList<GroupData> mGroupList;     // group data list
	
	class GroupData {
		public String strText1;
		public String strText2;
		public String strMoney;
		public String strOriMoney;
		public String strPic;

		public String strTextG1;
		public String strTextG2;
		public String SEARCH;
		public String strTime;
	}
	
	class PxData {
		public String iName; 
		public String iPic;
		public String iNumber;
		public String iFormdate;
		public String iGoods;
		public String iCountry;
		public String iMoney;
		public String iImpo;
		public String iCreatetime;
		public String iCompany;
	}
	
	public void getGroupBatchData(Context ContextX,String SelDay,String SelDay2,String ModaStr,String ModaStr2) {
		LinkedList<GroupData> groupList = new LinkedList<GroupData>();
		LinkedList<List<PxData>> listChilds = new LinkedList<List<PxData>>();
		Cursor cursorTemp,csCust;
		if(mGroupList != null) {
			mGroupList.clear();
		}
	  SQLiteDatabase dbSave;
	  String STRSQL;
	  StringBuffer bufCategory;
	  int found,fnd,x,y,z;
	  dbSave=Utilis.getDB(ContextX);
    try {
	    bufCategory=new StringBuffer();	    
  		String Day1,Day2;
  		Day1=SelDay.substring(0,4) + SelDay.substring(5,7) + SelDay.substring(8,10);
    	Day2=SelDay2.substring(0,4) + SelDay2.substring(5,7) + SelDay2.substring(8,10);
  		int defDay=DateUtil.computerDiffDate(DateUtil.getDateTime(Day2), DateUtil.getDateTime(Day1));    
  		if(SelDay != null && SelDay.length()>0){
  			if(SelDay.indexOf("/")>0)SelDay=SelDay.replace("/", "-");    		
    	}
      if(SelDay2 != null && SelDay2.length()>0){
    		if(SelDay2.indexOf("/")>0)SelDay2=SelDay2.replace("/", "-");    		
      }
	  	boolean Daychk=false;	    
      StringBuffer theDay=new StringBuffer();
      theDay.append("9999999999" );
	  	double[][] deday=new double[defDay+10][11];	
	  	//讀取資料
	    bufCategory=bufCategory.delete(0,bufCategory.toString().length());
			bufCategory=bufCategory.append("select FORMDATE," ).append("sum(ASUM) ,sum(BSUM) ,sum(ATOT) ,sum(COSTS),sum(DISMONEY),sum(TRCASH),sum(ATM)");
			bufCategory=bufCategory.append(" from qhead");
			bufCategory=bufCategory.append(" where FORMDATE >= ?");
			bufCategory=bufCategory.append(" and FORMDATE <= ?");
			if(!mDept.equalsIgnoreCase("SOS"))
				bufCategory=bufCategory.append(" and QKIND =? and DEPTNO=?");
			else
				bufCategory=bufCategory.append(" and QKIND =?");
			int ORS=Utilis.toInt(DeptSend[5]);
			if(ORS!=2){
				bufCategory=bufCategory.append(" and (ISCONFIRM='Y' or (ISCHECK='Y' and ISCONFIRM='N'))");
			}else{
				bufCategory=bufCategory.append(" and ISCONFIRM='Y' and ISCHECK='N'");				
			}
			if(ModaStr != null && ModaStr.length() > 0 && ModaStr2 != null  && ModaStr2.length()>0 )
	  			bufCategory=bufCategory.append(" and " +  ModaStr + ModaStr2);  		
			bufCategory=bufCategory.append( " group by FORMDATE ");
			STRSQL=bufCategory.toString();
			Cursor cursorGroup=dbSave.rawQuery(STRSQL,filterArgs(SelDay, SelDay2));
			if(cursorGroup!=null && cursorGroup.getCount()>0 ){
				cursorGroup.moveToFirst();
				for(int i=0;i<cursorGroup.getCount();i++){
					Daychk=false;
					//如果線上沒有此一天
					String chkDay=cursorGroup.getString(0);
	    		found=theDay.toString().indexOf(chkDay);
	    		if(found<0){
		      	for(x=1;x<theDay.toString().length()/10;x++){
		      		if(DateUtil.compare_Date(chkDay, theDay.toString().substring(x*10,(x+1)*10))){
		      			continue;
		      		}
	      			theDay.insert(x*10, chkDay);		      			
		      		for(y=theDay.toString().length()/10;y>x;y--){
		      			for(z=0;z<11;z++){
		      				deday[y][z]=deday[y-1][z];
		      			}		      				
		      		}
		      		for(z=0;z<11;z++){
		      			deday[x][z]=0;
		      		}
		      		Daychk=true;
		      		break;
		      	}
		      	if(!Daychk){
	     				theDay.append(chkDay);	
	      			x=theDay.toString().length()/10-1;	      				      			
		      	}
					fnd=x;
	    		}else{
	    			fnd=found/10;
		    	}
					if(nKind==10) {
						if(PSWD == 1){
							deday[fnd][1]=0;
							deday[fnd][0]=0;
						}else {
							deday[fnd][1]=deday[fnd][1]+cursorGroup.getDouble(4);
							deday[fnd][0]=deday[fnd][0]+cursorGroup.getDouble(2);//外幣	
						}
						deday[fnd][2]=deday[fnd][2]+cursorGroup.getDouble(3);//件
					} else {
						if(nKind==20 || nKind==21) { //備貨商品時
							if(PSWD == 1){
								deday[fnd][0]=0;//外幣	
								deday[fnd][2]=deday[fnd][2]+cursorGroup.getDouble(3);//件
								deday[fnd][7]=0;//折讓
							}else {
								deday[fnd][0]=deday[fnd][0]+cursorGroup.getDouble(2);//外幣	
								deday[fnd][2]=deday[fnd][2]+cursorGroup.getDouble(3);//件
								deday[fnd][7]=deday[fnd][7]+cursorGroup.getDouble(5);//折讓
							}
						}else  {
							deday[fnd][0]=deday[fnd][0]+cursorGroup.getDouble(2);//外幣	
							deday[fnd][2]=deday[fnd][2]+cursorGroup.getDouble(3);//件
							deday[fnd][7]=deday[fnd][7]+cursorGroup.getDouble(5);//折讓
						}
					}
					cursorGroup.moveToNext();
				}
			}
			cursorGroup.close();

			bufCategory=bufCategory.delete(0,bufCategory.toString().length());
			bufCategory=bufCategory.append("select FINEDATE," ).append("sum(CASH) as CASHS,sum(CARD) as CARDS,sum(TRCASH),sum(ATM)");
			bufCategory=bufCategory.append(" from qhead");
			bufCategory=bufCategory.append(" where FINEDATE >= ?");
			bufCategory=bufCategory.append(" and FINEDATE <= ?");
			if(!mDept.equalsIgnoreCase("SOS"))
				bufCategory=bufCategory.append(" and QKIND =? and DEPTNO=?");
			else
				bufCategory=bufCategory.append(" and QKIND =?");

			if(ORS!=2){
				bufCategory=bufCategory.append(" and (ISCONFIRM='Y' or (ISCHECK='Y' and ISCONFIRM='N'))");
			}else{
				bufCategory=bufCategory.append(" and ISCONFIRM='Y' and ISCHECK='N'");				
			}
			if(ModaStr != null && ModaStr.length() > 0  && ModaStr2 != null && ModaStr2.length()>0 )
				bufCategory=bufCategory.append(" and " +  ModaStr + ModaStr2);  		
			bufCategory=bufCategory.append( " group by FINEDATE ");
			bufCategory=bufCategory.append(" HAVING sum(CASH)<>0 or sum(CARD)<>0 or sum(TRCASH)<>0 or sum(ATM)<>0"); //只找有錢的
			STRSQL=bufCategory.toString();
			Cursor cursorGroup1=dbSave.rawQuery(STRSQL,filterArgs(SelDay, SelDay2));
			if(cursorGroup1.getCount()>0 ){	    			    	
		    cursorGroup1.moveToFirst();
		  	for(int j=0;j<cursorGroup1.getCount();j++){
		  		Daychk=false;
					//如果線上沒有此一天
					String chkDay=cursorGroup1.getString(0);
	    		found=theDay.toString().indexOf(chkDay);
	    		if(found<0){
		      	for(x=1;x<theDay.toString().length()/10;x++){
		      		if(DateUtil.compare_Date(chkDay, theDay.toString().substring(x*10,(x+1)*10))){
		      			continue;
		      		}
	      			theDay.insert(x*10, chkDay);		      			
		      		for(y=theDay.toString().length()/10;y>x;y--){
		      			for(z=0;z<11;z++){
		      				deday[y][z]=deday[y-1][z];
		      			}		      				
		      		}
		      		for(z=0;z<11;z++){
		      			deday[x][z]=0;
		      		}
		      		Daychk=true;
		      		break;
		      	}
		      	if(!Daychk){
	     				theDay.append(chkDay);	
	      			x=theDay.toString().length()/10-1;	      			
		      	}
					fnd=x;
	    		}else{
	    			fnd=found/10;
		    	}
			    deday[fnd][3]=deday[fnd][3]+cursorGroup1.getDouble(1);//現金
			    deday[fnd][4]=deday[fnd][4]+cursorGroup1.getDouble(2);//票
			    deday[fnd][8]=deday[fnd][8]+cursorGroup1.getDouble(3);//TRCASH
			    deday[fnd][9]=deday[fnd][9]+cursorGroup1.getDouble(4);//ATM

			    cursorGroup1.moveToNext();
		  	}
			}
			cursorGroup1.close();

			bufCategory=bufCategory.delete(0,bufCategory.toString().length());
			bufCategory=bufCategory.append("select ORDDATE," ).append("sum(ORDCASH) as CASHS,sum(ORDCARD) as CARDS");
			bufCategory=bufCategory.append(" from qhead");
			bufCategory=bufCategory.append(" where ORDDATE >= ?");
			bufCategory=bufCategory.append(" and ORDDATE <= ?");
			if(!mDept.equalsIgnoreCase("SOS"))
				bufCategory=bufCategory.append(" and QKIND =? and DEPTNO=?");
			else
				bufCategory=bufCategory.append(" and QKIND =?");
			if(ORS!=2){
				bufCategory=bufCategory.append(" and (ISCONFIRM='Y' or (ISCHECK='Y' and ISCONFIRM='N'))");
			}else{
				bufCategory=bufCategory.append(" and ISCONFIRM='Y' and ISCHECK='N'");				
			}
			if(ModaStr != null && ModaStr.length() > 0 && ModaStr2 != null  && ModaStr2.length()>0 )
				bufCategory=bufCategory.append(" and " +  ModaStr + ModaStr2);  		
			bufCategory=bufCategory.append( " group by ORDDATE ");
			bufCategory=bufCategory.append(" HAVING sum(ORDCASH)<>0 or sum(ORDCARD)<>0 "); //只找有錢的
			STRSQL=bufCategory.toString();
			Cursor cursorGroup2=dbSave.rawQuery(STRSQL,filterArgs(SelDay, SelDay2));
			if(cursorGroup2.getCount()>0 ){	    			    	
		    cursorGroup2.moveToFirst();
		  	for(int j=0;j<cursorGroup2.getCount();j++){
		  		Daychk=false;
					//如果線上沒有此一天
					String chkDay=cursorGroup2.getString(0);
	    		found=theDay.toString().indexOf(chkDay);
	    		if(found<0){
		      	for(x=1;x<theDay.toString().length()/10;x++){
		      		if(DateUtil.compare_Date(chkDay, theDay.toString().substring(x*10,(x+1)*10))){
		      			continue;
		      		}
	      			theDay.insert(x*10, chkDay);		      			
		      		for(y=theDay.toString().length()/10;y>x;y--){
		      			for(z=0;z<11;z++){
		      				deday[y][z]=deday[y-1][z];
		      			}		      				
		      		}
		      		for(z=0;z<11;z++){
		      			deday[x][z]=0;
		      		}
		      		Daychk=true;
		      		break;
		      	}
		      	if(!Daychk){
	     				theDay.append(chkDay);	
	      			x=theDay.toString().length()/10-1;	      			
		      	}
					fnd=x;
	    		}else{
	    			fnd=found/10;
		    	}
			    deday[fnd][5]=deday[fnd][5]+cursorGroup2.getDouble(1);//現金
			    deday[fnd][6]=deday[fnd][6]+cursorGroup2.getDouble(2);//票

			    cursorGroup2.moveToNext();
		  	}
			}
			cursorGroup2.close();

	    bufCategory=bufCategory.delete(0,bufCategory.toString().length());
			bufCategory=bufCategory.append("select FORMDATE,sum(BSUM)" ).append(" from qhead");
			bufCategory=bufCategory.append(" where FORMDATE >= ?");
			bufCategory=bufCategory.append(" and FORMDATE <= ?");
			if(!mDept.equalsIgnoreCase("SOS"))
				bufCategory=bufCategory.append(" and QKIND =? and DEPTNO=?");
			else
				bufCategory=bufCategory.append(" and QKIND =?");
			if(ORS!=2){
				bufCategory=bufCategory.append(" and (ISCONFIRM='Y' or (ISCHECK='Y' and ISCONFIRM='N'))");
			}else{
				bufCategory=bufCategory.append(" and ISCONFIRM='Y' and ISCHECK='N'");				
			}
  		bufCategory=bufCategory.append( " and (FINEDATE<=' '" ); 
  		bufCategory=bufCategory.append( " or (CASH=0 and CARD=0 and ORDCASH=0 and ORDCARD=0 and ATM=0 ))" );  //只找沒有錢的
			if(ModaStr != null && ModaStr.length() > 0  && ModaStr2 != null && ModaStr2.length()>0 )
				bufCategory=bufCategory.append(" and " +  ModaStr + ModaStr2);  		
			bufCategory=bufCategory.append( " group by FORMDATE ");
			STRSQL=bufCategory.toString();
			Cursor cursorGroup3=dbSave.rawQuery(STRSQL,filterArgs(SelDay, SelDay2));
			if(cursorGroup3.getCount()>0 ){	    			    	
		    cursorGroup3.moveToFirst();
		  	for(int j=0;j<cursorGroup3.getCount();j++){
		  		Daychk=false;
					//如果線上沒有此一天
					String chkDay=cursorGroup3.getString(0);
	    		found=theDay.toString().indexOf(chkDay);
	    		if(found<0){
		      	for(x=1;x<theDay.toString().length()/10;x++){
		      		if(DateUtil.compare_Date(chkDay, theDay.toString().substring(x*10,(x+1)*10))){
		      			continue;
		      		}
	      			theDay.insert(x*10, chkDay);		      			
		      		for(y=theDay.toString().length()/10;y>x;y--){
		      			for(z=0;z<11;z++){
		      				deday[y][z]=deday[y-1][z];
		      			}		      				
		      		}
		      		for(z=0;z<11;z++){
		      			deday[x][z]=0;
		      		}
		      		Daychk=true;
		      		break;
		      	}
		      	if(!Daychk){
	     				theDay.append(chkDay);	
	      			x=theDay.toString().length()/10-1;	      			
		      	}
					fnd=x;
	    		}else{
	    			fnd=found/10;
		    	}
			    deday[fnd][10]=deday[fnd][10]+cursorGroup3.getDouble(1);
			    cursorGroup3.moveToNext();
		  	}
			}
			cursorGroup3.close();

      for(int Day=1;Day < theDay.toString().length()/10;Day++){
      	GroupData myItem =new GroupData();
      	myItem.strPic="";
      	if(nKind!=10) {
        	myItem.SEARCH="" + theDay.toString().substring(Day*10,Day*10+10);
      		myItem.strTextG1="" + theDay.toString().substring(Day*10,Day*10+10);
        	myItem.strTextG2="總計:" + Utilis.dedb(deday[Day][2],2)+"件"  + " 折讓:" + deday[Day][7];
        	myItem.strText1=pKind[nKind/10-1];	//現場等             	
        	myItem.strText2="";
        	myItem.strOriMoney="";
        	myItem.strMoney="";
        	if(!((nKind==20 || nKind==21) && PSWD == 1)){
	        	myItem.strText2="應收:" + Utilis.dedb(deday[Day][0],2) + " /實:" + Utilis.dedb(deday[Day][3]+deday[Day][4]+deday[Day][5]+deday[Day][6]+deday[Day][9],2) + 
	        							"/賒:" + Utilis.dedb(deday[Day][10],2);
	        	myItem.strOriMoney="";
	        	if(deday[Day][3]!=0)	        		
	        		myItem.strOriMoney="現金:" + Utilis.dedb(deday[Day][3],2);   //現金
	        	if(deday[Day][4]!=0)
	        		myItem.strOriMoney=myItem.strOriMoney + " /票:" + Utilis.dedb(deday[Day][4],2); //票
							if(deday[Day][9]!=0) 								
								myItem.strOriMoney=myItem.strOriMoney + " /匯:" + Utilis.dedb(deday[Day][9],2); //ATM
	        	myItem.strMoney="";
	        	if(deday[Day][5]!=0)
	        		myItem.strMoney="訂金:" + Utilis.dedb(deday[Day][5],2);
	        	if(deday[Day][6]!=0)
	        		myItem.strMoney=myItem.strMoney + " /票:" + Utilis.dedb(deday[Day][6],2);	//票
	        	if(deday[Day][8]!=0)	        		
	        		myItem.strTextG2=myItem.strTextG2 + "   /墊:" + Utilis.dedb(deday[Day][8],2);   //墊
        	}
        }else{
        	myItem.SEARCH="" + theDay.toString().substring(Day*10,Day*10+10);
        	myItem.strTextG1="" + theDay.toString().substring(Day*10,Day*10+10);
        	myItem.strTextG2="總:" + Utilis.dedb(deday[Day][2],2) + "件";
        	myItem.strText1=pKind[nKind/10-1];	//現場等
        	if(PSWD != 1){
	        	myItem.strText2="外幣:" + Utilis.dedb(deday[Day][0],2) + "/賒:" + Utilis.dedb(deday[Day][10],2);
	        	myItem.strMoney="合計:" + Utilis.dedb(deday[Day][1],2);
	        	myItem.strOriMoney="實付:" + Utilis.dedb(deday[Day][3]+deday[Day][4]+deday[Day][5]+deday[Day][6]+deday[Day][9],2);
        	}else{
        		myItem.strText2="";
        		myItem.strMoney="";
        		myItem.strOriMoney="";
        	}
      	}
      	groupList.add(myItem);
      } 
      //找細項
      if( groupList.size()>0){
      	for(int k=0;k<groupList.size();k++){
      		if(bufCategory.length()>0)bufCategory.delete(0, bufCategory.length());
  			  bufCategory.append("select FORMNO,FORMDATE,USER,USERNAME,ATOT,ASUM,BSUM,").append("CASH,CARD,ORDCASH,ORDCARD,HANDNO,COSTS,FINEDATE,ORDDATE,EMPID,EMPNAME," + 
  			  					"DISMONEY,TRCASH,ATM,CREATEDATETIME" + " from qhead ");
  			  bufCategory.append("  where (( FORMDATE = ?" + " and ISCONFIRM = 'Y')");
  			  bufCategory.append(" or ( FINEDATE = ?" + " and ISCONFIRM = 'Y')");
  			  bufCategory.append(" or (ORDDATE = ?" + " and (ISCONFIRM = 'Y' or (ISCHECK='Y' and ISCONFIRM='N'))" + "))");
			  	if(!mDept.equalsIgnoreCase("SOS"))
			  		bufCategory=bufCategory.append(" and QKIND =? and DEPTNO=?" );
				  else
			  		bufCategory=bufCategory.append(" and QKIND =?");
  			  if(ModaStr != null && ModaStr.length() > 0  && ModaStr2 != null && ModaStr2.length()>0 )
  			  	bufCategory=bufCategory.append(" and " +  ModaStr + ModaStr2);  		
  			  bufCategory.append(" order by FORMNO");
					STRSQL=bufCategory.toString(); 
    	  	cursorTemp=dbSave.rawQuery(STRSQL,filterArgs(groupList.get(k).SEARCH, groupList.get(k).SEARCH, groupList.get(k).SEARCH));
	    	  List<PxData> listData = new ArrayList<PxData>();
    	  	if(cursorTemp!=null && cursorTemp.getCount()>0 ){
	      	cursorTemp.moveToFirst();
	      	for(int l=0;l<cursorTemp.getCount();l++){
	      		PxData myChild =new PxData();
	      		myChild.iFormdate= cursorTemp.getString(0);  //訂單編號     		
        		myChild.iGoods= cursorTemp.getString(2) +"/"+ cursorTemp.getString(3);
        		myChild.iName= cursorTemp.getString(20);
        		myChild.iPic="";
	      		//查頭照
        		if(nKind==10) {
         			csCust = dbSave.rawQuery("select pic from qfact where FACTNO=?", new String[]{String.valueOf(cursorTemp.getString(2))});
        			if(csCust.getCount()>0){
       					csCust.moveToFirst();
       					myChild.iPic=csCust.getString(0);
       				}
        			if(PSWD == 1) {
        				myChild.iImpo="";
		        		myChild.iMoney="";
        			}else {
		        		myChild.iImpo="成本合計"+ Utilis.dedb(cursorTemp.getDouble(6) + cursorTemp.getDouble(18),2) ;
		        		myChild.iMoney="外幣合計"+  Utilis.dedb(cursorTemp.getDouble(12),2);
        			}
		      		myChild.iNumber="(" + Utilis.dedb(cursorTemp.getDouble(11),2) + "件)(折:" + cursorTemp.getString(17) + ")";	//件
        		}else {
        			myChild.iCountry=cursorTemp.getString(4);
	      			csCust = dbSave.rawQuery("select pic from qcust where CUSTNO=?", new String[]{String.valueOf(cursorTemp.getString(2))});
        			if(csCust.getCount()>0){
       					csCust.moveToFirst();
       					myChild.iPic=csCust.getString(0);
       				}
        			
		        	if(nKind==20 || nKind==21) {   //備貨商品等
		        		if(PSWD==1){
		        			myChild.iCountry=cursorTemp.getString(15) + "/" + cursorTemp.getString(16);
		        			myChild.iImpo="";
		        			myChild.iMoney="現:";
		        			myChild.iCompany="訂:";
		        		}else{
			        		myChild.iCountry=cursorTemp.getString(15) + "/" + cursorTemp.getString(16);
			        		myChild.iImpo="應:" + Utilis.dedb(cursorTemp.getInt(6),2) + "收" + Utilis.dedb(Math.round(cursorTemp.getDouble(7)+cursorTemp.getDouble(8)+cursorTemp.getDouble(9)+cursorTemp.getDouble(10)+cursorTemp.getDouble(19)),2);
		        			myChild.iMoney="現:" ;   //現+票
			        		if(Utilis.toInt(cursorTemp.getString(7))!=0)
			        			myChild.iMoney=myChild.iMoney + Utilis.dedb(cursorTemp.getDouble(7),2);
			        		if(Utilis.toInt(cursorTemp.getString(8))!=0)			        			
			        			myChild.iMoney=myChild.iMoney + " 票:" + Utilis.dedb(cursorTemp.getDouble(8),2);
			        		if(Utilis.toInt(cursorTemp.getString(19))!=0)			        			
			        			myChild.iMoney=myChild.iMoney + " 匯:" + Utilis.dedb(cursorTemp.getDouble(19),2);
			        		myChild.iCompany="訂:" ; ////訂+票
			        		if(Utilis.toInt(cursorTemp.getString(9))!=0)
			        			myChild.iCompany=myChild.iCompany + Utilis.dedb(cursorTemp.getDouble(9),2);
			        		if(Utilis.toInt(cursorTemp.getString(10))!=0)			        			
			        			myChild.iCompany=myChild.iCompany + " 票:" + Utilis.dedb(cursorTemp.getDouble(10),2);
			        		if(Utilis.toInt(cursorTemp.getString(18))!=0)
			        			myChild.iCompany=myChild.iCompany + " 墊:" + cursorTemp.getString(18);
		        		}
		        	}else{
		        		myChild.iCountry=cursorTemp.getString(15) + "/" + cursorTemp.getString(16);
		        		myChild.iImpo="應:" + Utilis.dedb(cursorTemp.getInt(6),2) + "收" + Utilis.dedb(Math.round(cursorTemp.getDouble(7)+cursorTemp.getDouble(8)+cursorTemp.getDouble(9)+cursorTemp.getDouble(10)+cursorTemp.getDouble(19)),2);
		        		myChild.iMoney="現:" ;   //現+票
		        		if(Utilis.toInt(cursorTemp.getString(7))!=0)
		        			myChild.iMoney=myChild.iMoney + Utilis.dedb(cursorTemp.getDouble(7),2);
		        		if(Utilis.toInt(cursorTemp.getString(8))!=0)			        			
		        			myChild.iMoney=myChild.iMoney + " 票:" + Utilis.dedb(cursorTemp.getDouble(8),2);
		        		if(Utilis.toInt(cursorTemp.getString(19))!=0)			        			
		        			myChild.iMoney=myChild.iMoney + " 匯:" + Utilis.dedb(cursorTemp.getDouble(19),2);
		        		myChild.iCompany="訂:" ; ////訂+票
		        		if(Utilis.toInt(cursorTemp.getString(9))!=0)
		        			myChild.iCompany=myChild.iCompany + Utilis.dedb(cursorTemp.getDouble(9),2);
		        		if(Utilis.toInt(cursorTemp.getString(10))!=0)			        			
		        			myChild.iCompany=myChild.iCompany + " 票:" + Utilis.dedb(cursorTemp.getDouble(10),2);
		        		if(Utilis.toInt(cursorTemp.getString(18))!=0)
		        			myChild.iCompany=myChild.iCompany + " 墊:" + cursorTemp.getString(18);
		        	}
		       		if(Utilis.toInt(cursorTemp.getString(17))!=0)
		      			myChild.iNumber="(" + cursorTemp.getString(11) + "件)"+ "(折:" + cursorTemp.getString(17) + ")";	//件
		      		else
		      			myChild.iNumber="(" + cursorTemp.getString(11) + "件)";	//件
        		}
        		listData.add(myChild);
	      		cursorTemp.moveToNext();
	      	}
        	listChilds.add(listData);
    	  } 
    	  cursorTemp.close();
      }
    } 
    }
    catch (Exception Er) {
    	Er.printStackTrace(); 
    }
    mExpandAdapter.setData(groupList, listChilds);
    mExpandAdapter.notifyDataSetChanged(); 	 //叫出畫面 
    dbSave.close();
	}

	private String[] filterArgs(String... values) {
		List<String> args = new ArrayList<String>(Arrays.asList(values));
		args.add(String.valueOf(mKind));
		if(!mDept.equalsIgnoreCase("SOS"))
			args.add(String.valueOf(mDept));
		return args.toArray(new String[args.size()]);
	}

}
