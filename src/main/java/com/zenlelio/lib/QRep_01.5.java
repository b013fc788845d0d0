package com.zenlelio.lib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.widget.TextView;
import com.fenrero.main.R;

public class QRep_01 extends Activity {
	ReportAdapter mAdapter = null; 
	public class RepData {
		public String iFormdate;
		public String iGoods; 
		public String iName;
		public String iNumber;
		public String iCountry;
		public String iImpo;
		public String iCompany;
		public String iMoney;
		public String iPic;
		public String iUnit2;
		public  int iSort ;
	}
	int mGroupMode ; //group by 代號 
	int PSWD ; //密碼顯示金額
	int off_line ;  
	int nPart,mCloud  ;
    String uriAPI1,uriAPI2,uriAPI3; 
	String SQLADD ;
	String mDept   ; 
    public  ProgressDialog myDialog ;
 
    int TT10,TM10,TT30,TM30,TS30;
    int StkT,StkM ;
    
    int T10,M10,T30; 
    int M30,S30,Profit,Profits;

    Handler mHandlerQDR_11;
    Handler mHandlerQDR_12;
    Handler mHandlerQDR_13;

    public void getGroupData(final Context context,String startday,String endday,String dept,String mUser){
    	if (mAdapter.mList!=null) mAdapter.mList.clear();
    	SQLiteDatabase db =Utilis.getDB(context);
    	StringBuffer bufCategory = new StringBuffer();
    	//period
    	if (startday!=null && startday.length()>0) { startday = startday.replace("/","-");};
    	if (endday!=null && endday.length()>0) { endday = endday.replace("/","-");};

    	StringBuffer xSQLADD = new StringBuffer();
    	xSQLADD.append("9999999999");
    	
        T10=0;
        M10=0 ;
        T30=0;
        M30=0;
         
        TT10=0;
        TM10=0;
        TT30=0;
        TM30=0;
        TS30=0;
        StkT=0;
        StkM=0;
        
        Profit=0;
        Profits=0; 
        
    	Cursor cursorGroup ; 
    	if (mGroupMode==1){
    		bufCategory=bufCategory.delete(0,bufCategory.toString().length());
    		//去除開始日前已出現過的貨號
    		bufCategory.append("SELECT GOODSNO,GOODSNAME,max(COLORS),max(SIZES),max(PIC),max(UNIT2),round(sum(UNIT10)),round(sum(UNIT10*P1)),round(sum(UNIT10-UNIT30-UNIT40)),");
    		bufCategory.append("sum(UNIT30)+sum(UNIT40) as FORSALE ,round(sum(UNIT30*UNITPRICE*DISCOUNT/100)),round(sum(UNIT30*UNITPRICE*DISCOUNT/100-UNIT30*P1)),");
    		bufCategory.append("round(sum(UNIT30*UNITPRICE*DISCOUNT/100-UNIT30*P1)/(sum(UNIT30*UNITPRICE)/100)),round(sum(UNIT30*P1)),round(sum(UNIT10-UNIT30-UNIT40)*P1)");
    		bufCategory.append(" FROM qitems WHERE GOODSNO not in");
    		bufCategory.append(" (select distinct GOODSNO from qitems where FORMDATE<'"+startday+"'");
    		bufCategory.append(") and ISCONFIRM='Y'");
    		bufCategory.append(SQLADD);
    		bufCategory.append(" group by GOODSNO,GOODSNAME order by FORSALE DESC");   
            if (Utilis.haveInternet(this)  && off_line==1 && mCloud>0   ) {
        		StringBuffer bfstr=new StringBuffer(); //傳送內容 
        		StringBuffer bfstrF=new StringBuffer();//傳送標題 
            	 bfstr.append(Utilis.getIni(this, "SYS", "IMPORT", 2) ).append(";");bfstrF.append("UID").append(";");
            	 if (nPart==1){bfstr.append(mDept); }else{bfstr.append("");}bfstr.append(";");bfstrF.append("DEPTNO").append(";");
            	 bfstr.append(startday).append(";");bfstrF.append("STARTDAY").append(";");
            	 bfstr.append(endday).append(";"); bfstrF.append("ENDDAY").append(";");  
            	 bfstr.append(bufCategory.toString()).append(";");bfstrF.append("SQLADD").append(";");   
            	 bfstr.append("");bfstrF.append("BATCH");   
             final String[] fields = bfstr.toString().split(";") ;
             final String[] fieldFs = bfstrF.toString().split(";") ;
            myDialog = ProgressDialog.show(this, "資料處理中.....","請稍候.............", true);
 		 new Thread()   {public void run(){
 			 try{
 				 HttpPostHelper httpHelper=new HttpPostHelper();
 				 String strResult =httpHelper.post(uriAPI1,fieldFs, fields);
 				 mHandlerQDR_11.obtainMessage(1, strResult).sendToTarget(); 
 			} catch (Exception e){ e.printStackTrace();}  finally{ myDialog.dismiss();}
 			}}.start();
            }else {//in db
            	cursorGroup = db.rawQuery(bufCategory.toString(), null);
            	if (cursorGroup.getCount()>0){
            		cursorGroup.moveToFirst();  
            	    //多少筆資料，就作多少次
            	    for(int x = 0; x < cursorGroup.getCount(); x++){  
            	    	  RepData data = new RepData(); 
            	    	  data.iPic= cursorGroup.getString(4);
            	    	  data.iFormdate =  cursorGroup.getString(0);
            	    	  data.iGoods= cursorGroup.getString(0);
            	    	  data.iName= cursorGroup.getString(1);
            	    	  data.iCountry= cursorGroup.getString(2) ; //color
            	    	  data.iNumber= cursorGroup.getString(3)  ; //size
            	    	  data.iUnit2= cursorGroup.getString(5);
            	    	  if (PSWD==0){
                	    	  data.iImpo= "進:" +cursorGroup.getString(6)+"/$:"+cursorGroup.getString(7)+" 存:"+cursorGroup.getString(8) ;
                	    	  data.iCompany="毛:"+cursorGroup.getString(11)+" "+cursorGroup.getString(12)+"%" ;
            	    	  }else{
                	    	  data.iImpo= "進:" +cursorGroup.getString(6)+" 存:"+cursorGroup.getString(8);
                	    	  data.iCompany="";
            	    	  }
            	    	  data.iMoney= "銷:"+cursorGroup.getString(9)+" /$:"+cursorGroup.getString(10);
            	    	  
            	    	  TS30=TS30+cursorGroup.getInt(12);
            	    	  TT30=TT30+cursorGroup.getInt(9);
            	    	  TM30=TM30+cursorGroup.getInt(10);
            	    	  data.iSort=cursorGroup.getInt(9) ; 
            	    	  TT10=TT10+cursorGroup.getInt(6);
            	    	  StkT=StkT+cursorGroup.getInt(8);
            	    	  StkM=StkM+cursorGroup.getInt(13);
            	    	  Profit=Profit+cursorGroup.getInt(11);
            	    	  if (TM30>0){
            	    		  Profits=Math.round(Profit*100/TM30);  
            	    	  }else{
            	    	      Profits=0;    
            	    	  }
            	    	  mAdapter.mList.add(data);
            	    	  cursorGroup.moveToNext();
            	    	 }
        
            		}
            	    cursorGroup.close();
             }		   
    	}else if (mGroupMode==2){
    		bufCategory=bufCategory.delete(0,bufCategory.toString().length());
    	    StringBuffer childSQL=new StringBuffer();
    		bufCategory.append("select GOODSNO,GOODSNAME,");
    		bufCategory.append(" sum(UNIT30+UNIT40) as SUM30,round(sum(SUBPRICE)) as SUNSUB, round(sum(ACOST)) as SUMCOST ,max(COLORS) ,max(SIZES),max(UNIT1),max(PIC) ");
    		childSQL.append("select DISTINCT GOODSNO");
    		bufCategory.append(" from qitems where FORMDATE >= '"+ startday +"'" + " and FORMDATE <= '"+endday+"'");
    		childSQL.append(" from qitems where FORMDATE >= '"+ startday +"'" + " and FORMDATE <= '"+endday+"'");
    		bufCategory.append(SQLADD);  
    		childSQL.append(SQLADD);  
    		      bufCategory.append(" and (QKIND ='30' or QKIND ='31' or QKIND ='40' or QKIND ='41' )");
    		      bufCategory.append("and ISCONFIRM='Y' ");
    		      childSQL.append(" and (QKIND ='30' or QKIND ='31' or QKIND ='40' or QKIND ='41' )");
		    	  childSQL.append(" and ISCONFIRM='Y' ");
    		bufCategory.append(" group by GOODSNO,GOODSNAME");
    		int IT30=0;int IM30=0;int IS30=0;
            if (Utilis.haveInternet(this)  && off_line==1 && mGroupMode==3   ) {
        		StringBuffer bfstr=new StringBuffer(); //傳送內容 
        		StringBuffer bfstrF=new StringBuffer();//傳送標題 
            	 bfstr.append(Utilis.getIni(this, "SYS", "IMPORT", 2) ).append(";");bfstrF.append("UID").append(";");
            	 if (nPart==1){bfstr.append(mDept); }else{bfstr.append("");}bfstr.append(";");bfstrF.append("DEPTNO").append(";");
            	 bfstr.append(startday).append(";");bfstrF.append("STARTDAY").append(";");
            	 bfstr.append(endday).append(";"); bfstrF.append("ENDDAY").append(";"); 
            	 bfstr.append(bufCategory.toString()).append(";");bfstrF.append("SQLADD").append(";");   
            	 bfstr.append(childSQL.toString()).append(";");bfstrF.append("SQLADDCHILD").append(";");   
            	 bfstr.append(nPart+""); bfstrF.append("ISPART");  
             final String[] fields = bfstr.toString().split(";") ;
             final String[] fieldFs = bfstrF.toString().split(";") ;
             myDialog = ProgressDialog.show(this, "資料處理中.....","請稍候.............", true);
 			 new Thread()   {public void run(){
 			 try{
 				 HttpPostHelper httpHelper=new HttpPostHelper();
 				 String strResult =httpHelper.post(uriAPI2,fieldFs, fields);
 				 mHandlerQDR_12.obtainMessage(1, strResult).sendToTarget(); 
 			} catch (Exception e){ e.printStackTrace();}  finally{ myDialog.dismiss();}
 			}}.start();
             }else {//in db
            	cursorGroup = db.rawQuery(bufCategory.toString(), null);
            	if (cursorGroup!=null && cursorGroup.getCount()>0){
            		cursorGroup.moveToFirst();
            		//多少筆資料，就作多少次
            		for(int x = 0; x < cursorGroup.getCount(); x++){    
            		   	IT30=cursorGroup.getInt(2);
            	    	IM30=cursorGroup.getInt(3);
            	    	IS30=cursorGroup.getInt(4);
            	    	StringBuffer bufTt=new StringBuffer();
                    	bufTt=bufTt.delete(0,bufCategory.toString().length());
                    	bufTt.append("select QKIND," );
                    	if (nPart==0){ bufTt.append(" sum(UNIT10),sum(UNIT30),sum(UNIT40),round(sum(SUBPRICE)),round(sum(ACOST)),USER,DEPTNO "); 
                    	}else{         bufTt.append(" sum(UNIT20),sum(UNIT30),sum(UNIT40),round(sum(SUBPRICE)),round(sum(ACOST)),USER,DEPTNO "); };
       		    	 	bufTt.append(" from qitems" );
       		    	bufTt.append(" where " );
       		        bufTt.append(" GOODSNO=?" );
       		        bufTt.append(" and (ISCONFIRM='Y') ").append(SQLADD);; 
	     		      bufTt.append(" group by QKIND,USER,DEPTNO");
       		       
       		       Cursor cst = db.rawQuery(bufTt.toString(), new String[]{String.valueOf(cursorGroup.getString(0))});
       		   
       		      RepData data = new RepData(); 
          	      data.iPic= cursorGroup.getString(8);
          	      data.iFormdate =  cursorGroup.getString(0);
          	      data.iGoods= cursorGroup.getString(0);
          	      data.iName= cursorGroup.getString(1);
          	      data.iCountry= cursorGroup.getString(5) ; //color
          	      data.iNumber= cursorGroup.getString(6); //size
          	      data.iUnit2= cursorGroup.getString(7) ;
          	       
          	      T30=0;M30=0;S30=0;T10=0;M10=0; 
       		      if (cst.getCount()>0){
      	    	    	  cst.moveToFirst(); 
      	    	    	  for(int z = 0; z < cst.getCount(); z++){
      	    	    	      if (nPart==0 && cst.getInt(0)==10){
      	    	    	    	  T10=T10+cst.getInt(1);M10=M10+cst.getInt(5);
      	    	    	    	  TT10=TT10+cst.getInt(1);TM10=TM10+cst.getInt(5);
      	    	    	      }else if (nPart==1 && (cst.getInt(0)==20 || cst.getInt(0)==21 ) && cst.getString(6).equalsIgnoreCase(mDept)){
      	    	    	    	  T10=T10+cst.getInt(1);M10=M10+cst.getInt(5);
      	    	    	    	  TT10=TT10+cst.getInt(1);TM10=TM10+cst.getInt(5);    
      	    	    	      }else if (nPart==1 && cst.getInt(0)==21 && !cst.getString(6).equalsIgnoreCase(mDept)){
      	    	    	    	    T10=T10-cst.getInt(1);M10=M10-cst.getInt(5);
  	    	    	    	    	TT10=TT10-cst.getInt(1);TM10=TM10-cst.getInt(5);    
      	    	    	      }else if ((nPart==0 || (nPart==1 && cst.getString(7).equalsIgnoreCase(mDept))) && 
      	    	    	    		   (cst.getInt(0)==30 || cst.getInt(0)==31 || cst.getInt(0)==40 || cst.getInt(0)==41 )){
      	    	    	    	  T30=T30+cst.getInt(2)+cst.getInt(3);M30=M30+cst.getInt(4);S30=S30+cst.getInt(5);
      	    	    	    	  TS30=TS30+cst.getInt(5);TT30=TT30+cst.getInt(2)+cst.getInt(3);TM30=TM30+cst.getInt(4); 
      	    	    	      }	  
      	    	    	        cst.moveToNext();	 
      	    	    	   }	  
      	    	    	 cst.close();
      	    	     }
      	    	    data.iSort=M30 ;
      	    	   if (PSWD==0){
      	    		data.iMoney="總銷:"+T30 + " /$:" + M30+ "/毛:"+(M30-S30);
      	    		data.iCompany="本銷:"+IT30+ " /$"+IM30+"/毛:"+(IM30-IS30);
      	    	   }else{
      	    		 data.iMoney="總銷:"+T30 + " /$:" + M30;
      	    		 data.iCompany="本銷:"+IT30+ " /$"+IM30;
      	    	   }
      	    	  StkT=TT10-TT30 ;
      	    	  StkM=TM10-TS30;
  	    	      Profit=TM30-TM10;
  	    	      
      	    	  if (TM30>0){
            	    		Profits=Math.round(Profit*100/TM30);  
            	      }else{
            	    		Profits=0;    
            	      }
      	    	 if (PSWD==0){
      	    	    data.iImpo= "總進:" +T10+" /$:"+M10+" 總存:"+(T10-T30) ;
      	    	  }else{
      	    	    data.iImpo= "總進:" +T10+" 總存:"+(T10-T30);
      	    	  }
                  
      	    	  //依 iSort 由大到小插入
      	    	  if (mAdapter.mList.size()>0){
      	    		   boolean fnd=false;
				    		  for (int y=0;y<mAdapter.mList.size();y++){
				    			  RepData dataS = mAdapter.mList.get(y);
				    			  if (data.iSort>dataS.iSort){
				    				  mAdapter.mList.add(y, data);
				    				  fnd=true;
				    				  break;
				    			  }
				    		  }
				    		  if (!fnd){mAdapter.mList.add(data);}
				    		  
				    	  }else{
				    	   mAdapter.mList.add(data);
      	    	  }
				cursorGroup.moveToNext();
				}
			 }
    	      cursorGroup.close();
           }
             
    	}else if (mGroupMode==3 || mGroupMode==5 ){//Ordered 
    		bufCategory=bufCategory.delete(0, bufCategory.toString().length());
    		bufCategory.append("select GOODSNO,GOODSNAME,")
    				   .append(" sum(UNIT30+UNIT40) as SUM30,round(sum(SUBPRICE)) as SUNSUB, sum(ACOST) as SUMCOST ")
			           .append(",max(COLORS) ,max(SIZES),max(UNIT1),PIC from qitems" );
    		bufCategory.append(" where FORMDATE >= '"+ startday +"'"
    						  +" and FORMDATE <= '"+endday+"'" ); 
    		bufCategory.append(" and (QKIND ='30' or QKIND ='31' )");
    	    bufCategory.append(" and (ISCONFIRM='O' or (ISCONFIRM='N' and ISCHECK='Y'))")
    	               .append(SQLADD);
    		bufCategory.append(" group by GOODSNO,GOODSNAME,PIC");
    		
    		int IT30=0;
            if (Utilis.haveInternet(this)  && off_line==1 && mGroupMode==3   ) {
        		StringBuffer bfstr=new StringBuffer(); //傳送內容 
        		StringBuffer bfstrF=new StringBuffer();//傳送標題 
            	 bfstr.append(Utilis.getIni(this, "SYS", "IMPORT", 2) ).append(";");bfstrF.append("UID").append(";");
            	 if (nPart==1){bfstr.append(mDept); }else{bfstr.append("");}bfstr.append(";");bfstrF.append("DEPTNO").append(";");
            	 bfstr.append(startday).append(";");bfstrF.append("STARTDAY").append(";");
            	 bfstr.append(endday).append(";"); bfstrF.append("ENDDAY").append(";"); 
            	 bfstr.append(bufCategory.toString()).append(";");bfstrF.append("SQLADD").append(";");   
            	 bfstr.append("");bfstrF.append("BATCH");   
             final String[] fields = bfstr.toString().split(";") ;
             final String[] fieldFs = bfstrF.toString().split(";") ;
             myDialog = ProgressDialog.show(this, "資料處理中.....","請稍候.............", true);
 			 new Thread()   {public void run(){
 			 try{
 				 HttpPostHelper httpHelper=new HttpPostHelper();
 				 String strResult =httpHelper.post(uriAPI3,fieldFs, fields);
 				 mHandlerQDR_13.obtainMessage(1, strResult).sendToTarget(); 
 			} catch (Exception e){ e.printStackTrace();}  finally{ myDialog.dismiss();}
 			}}.start();
            }else {//in db
       	     	cursorGroup = db.rawQuery(bufCategory.toString(), null);
       	       if (cursorGroup!=null && cursorGroup.getCount()>0){
		    	   
		    	 cursorGroup.moveToFirst();
    	    	 //多少筆資料，就作多少次
            	 for(int x = 0; x < cursorGroup.getCount(); x++){    
            	 	 IT30=cursorGroup.getInt(2);
            	   	 cursorGroup.getInt(3);
            	   	 cursorGroup.getInt(4);
       		   
       		      RepData data = new RepData(); 
          	      data.iPic= cursorGroup.getString(8);
       	    	  data.iFormdate =  cursorGroup.getString(0);
       	    	  data.iGoods= cursorGroup.getString(0);
       	    	  data.iName= cursorGroup.getString(1);
       	    	  data.iCountry= cursorGroup.getString(5) ; //color
       	    	  data.iNumber= cursorGroup.getString(6); //size
       	    	  data.iUnit2= cursorGroup.getString(7) ;
       	    	  
       	    	  StringBuffer bufTt=new StringBuffer();
       	    	  
   	    	      T30=0;M30=0;S30=0;T10=0;M10=0;
      	    	  data.iCompany="本訂:"+IT30;
      	    	  data.iSort=0 ; 
      	    	  data.iImpo= "";
      	    	  data.iMoney= "";
      	    	  mAdapter.mList.add(data);
				cursorGroup.moveToNext();
				}
			 }
    	      cursorGroup.close();
           }
                           
    	}else{ //依廠商分組的暢銷貨號
    		bufCategory=bufCategory.delete(0, bufCategory.toString().length());
    		bufCategory.append("SELECT  qitems.SUPPLY, qfact.FACTNAME,qitems.GOODSNOS, qitems.GOODSNAME,qitems.PIC,");
    		bufCategory.append("qitems.P0  ,qitems.COLORS,qitems.SIZES,qitems.UNIT2,sum( qitems.UNIT10) ,round( max(qitems.P1)*sum(qitems.UNIT10)),");
    		bufCategory.append("sum(qitems.UNITPRICE*qitems.UNIT30) ,sum( qitems.UNIT30),");
    		bufCategory.append("sum( qitems.UNIT10)-sum( qitems.UNIT30), round(sum( qitems.UNIT30)/ sum( qitems.UNIT10)*100)");
    		bufCategory.append(" FROM qitems left join qfact on qitems.SUPPLY=qfact.FACTNO WHERE qitems.GOODSNOS");
    		bufCategory.append(" in(select DISTINCT GOODSNOS from qitems where FORMDATE>='"+startday+"' and FORMDATE<='"+endday+"'  and UNIT10>0 )");
    		bufCategory.append(SQLADD);
    		bufCategory.append(" group by  qitems.SUPPLY, qitems.GOODSNOS, qitems.GOODSNAME,qitems.P0,qitems.PIC");
    		bufCategory.append(" having sum( qitems.UNIT10)-sum( qitems.UNIT30)<10 and");
    		bufCategory.append(" sum( qitems.UNIT30)>10 and sum( qitems.UNIT10)>10 and");
    		bufCategory.append("  sum( qitems.UNIT30) / sum( qitems.UNIT10)>=0.5 ");
    	    bufCategory.append(" order by qitems.SUPPLY,GOODSNOS, sum( qitems.UNIT30) desc");
    	   int T=0;
    	   cursorGroup = db.rawQuery(bufCategory.toString(), null);
    	   if (cursorGroup.getCount()>0){
    		while (cursorGroup.moveToNext()){
            	  RepData data = new RepData(); 
                  data.iPic= cursorGroup.getString(4);
                  data.iFormdate = cursorGroup.getString(2).substring(0,cursorGroup.getString(2).indexOf("-")); 
	          data.iGoods= cursorGroup.getString(2);
	          data.iName= cursorGroup.getString(0)+"/"+cursorGroup.getString(1);
	          data.iCountry= cursorGroup.getString(3)+"("+cursorGroup.getString(5)+")"; 
		      data.iNumber= cursorGroup.getString(6)+"/"+cursorGroup.getString(7) ;
		      data.iUnit2= cursorGroup.getString(8);
		      bufCategory=bufCategory.delete(0, bufCategory.toString().length());
  		      bufCategory.append("select sum(UNIT10),sum(UNIT30),sum(UNIT40) from qitems where GOODSNOS=?");
  		      bufCategory.append(" and (ISCONFIRM='Y' or (ISCONFIRM='O' or ISCONFIRM='R') or (ISCONFIRM='N' and ISCHECK='Y'))");
  		      Cursor cst = db.rawQuery(bufCategory.toString(), new String[]{String.valueOf(data.iGoods)});
	          if (cst.getCount()>0){
	            cst.moveToFirst();
			  data.iImpo= "總進:" +cst.getInt(0)+"/本進:"+cursorGroup.getInt(9)+"/"+cursorGroup.getDouble(10) ;
		      data.iMoney= "總銷:"+(cst.getInt(1)+cst.getInt(2))+"/本銷:" +cursorGroup.getInt(12)+"/"+cursorGroup.getDouble(11) ;
		      data.iCompany= "尚存:" +(cst.getInt(0)-(cst.getInt(1)+cst.getInt(2)))+"/銷率:";
		      if (cst.getInt(0)>0) data.iCompany+=Math.round(((cst.getDouble(1)+cst.getDouble(2))/cst.getDouble(0))*100)+"%";
			  T=T+1;			  
			  data.iSort=T ; 
	          mAdapter.mList.add(data);
	          TT10=TT10+ cst.getInt(0);
	          TM10=TM10+ cursorGroup.getInt(10);
	          TT30=TT30+ cst.getInt(1)+cst.getInt(2) ;
	          TM30=TM30+ cursorGroup.getInt(11);
	          
	          }else{
				  data.iImpo= "本進:" +cursorGroup.getInt(9)+"/"+cursorGroup.getDouble(10) ;
			      data.iMoney= "本銷:" +cursorGroup.getInt(12)+"/"+cursorGroup.getDouble(11) ;
			      data.iCompany= "尚存:" +cursorGroup.getString(13)+"/銷率:"+cursorGroup.getString(14)+"%" ;	
				  T=T+1;			  
				  data.iSort=T ;
		          mAdapter.mList.add(data);
		          TT10=TT10+ cursorGroup.getInt(9);
		          TM10=TM10-cursorGroup.getInt(10);
		          TT30=TT30+ cursorGroup.getInt(12) ;
		          TM30=TM30-cursorGroup.getInt(11);
	          }
	          cst.close();
	          StkT=TT10-TT30 ;
        	  StkM=TM10-TT30;
        	  
		}
    	cursorGroup.close();
    	}
    	
	  }
    	((TextView)findViewById(R.id.text_tot)).setText("T:"+StkT);
    	((TextView)findViewById(R.id.text_t10)).setText("T:"+TT10);
    	((TextView)findViewById(R.id.text_t30)).setText("T:"+TT30);
    	if (PSWD==0){
    	((TextView)findViewById(R.id.text_mtot)).setText("$:"+StkM);    
    	((TextView)findViewById(R.id.text_r10)).setText("$:"+(TM30-TM10));
    	((TextView)findViewById(R.id.text_m10)).setText("$:"+TM10);
    	((TextView)findViewById(R.id.text_m30)).setText("$:"+TM30);
    	((TextView)findViewById(R.id.text_r30)).setText("$:"+Profit);
    	((TextView)findViewById(R.id.text_rp0)).setText("%:"+Profits);
    	}else{   
        	((TextView)findViewById(R.id.text_mtot)).setText("xxxxxx");
        	((TextView)findViewById(R.id.text_r10)).setText("xxxxxx");
        	((TextView)findViewById(R.id.text_m10)).setText("xxxxxx");
        	((TextView)findViewById(R.id.text_m30)).setText("xxxxxx");
        	((TextView)findViewById(R.id.text_r30)).setText("xxxxxx");
        	((TextView)findViewById(R.id.text_rp0)).setText("xxxxxx");
    	}  
    
    db.close();
    }
    
}
