/*
 * Shows a stock-management menu whose row labels come from a "!&!"-separated SYS setting, and
 * opens a different screen for each tapped row. onCreate compares two SYS/DEPT settings to set
 * nPart, which decides both the label list and what each row position opens. The shared mNames
 * array feeds DataAdapter, so it is filled before the adapter is created. Three rows start QCustff
 * for a result, and onActivityResult turns the returned key into QPosff extras according to the
 * request code. The exit button closes the activity.
 */
package com.zenlelio.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlelio.lib.AppUtil;
import com.zenlelio.lib.QpandnF;
import com.zenlelio.lib.Utilis;
import com.fenrero.main.R;

public class StockManage extends Activity {
 private String[] mNames;
 /**
  * Request codes passed to startActivityForResult and matched again in onActivityResult; each one
  * leads to its own QPosff mode (7777 to 21, 8888 to 31, 9999 to 40 or 41).
  */
 private final int RESULT_QCUSTFF_QPOS21 = 7777;
 private final int RESULT_QCUSTFF_QPOS30 = 8888;
 private final int RESULT_QCUSTFF_QPOS40 = 9999;
 /**
  * 0 when the two SYS/DEPT settings match and 1 otherwise; every menu branch below is chosen on
  * this value.
  */
 private int nPart = 0;

 Bundle bundle;
 /**
  * Read in a field initializer, so it is evaluated when the instance is built, before onCreate;
  * only row 5 reads it.
  */
 int PSWD = Utilis.toInt(Utilis.getIni(this, "SYS", "DEPT", 5));
 String btns = null;
 String[] bttns;
 int isPass = 0;
 
 /**
  * Not reassigned in this class, so "SOS" is what rows 0, 2, 3, 4 and 7 send as the department.
  */
 private String mDept = "SOS"; // 倉別
 	 			 			 
@Override
 public void onCreate(Bundle savedInstanceState)
 {
    super.onCreate(savedInstanceState);
  setContentView(R.layout.manage_layout);
  // 主要用來判定帳號ID功能使用
  isPass = AppUtil.isRegSucceed(this, 1);
  // 判斷進貨單位是否以自己進貨      0:表示自己進貨   1:單位進貨
  String DEPT = Utilis.getIni(this, "SYS", "DEPT", 1);  // 進貨單位
  String DEPT2 = Utilis.getIni(this, "SYS", "DEPT", 6); // 門市
  // The comparison ignores case, so "a01" and "A01" count as equal and leave nPart at 0.
  if (!DEPT.equalsIgnoreCase(DEPT2) )
  {
	  nPart = 1;
	  btns = Utilis.getIni(this, "SYS", "MAILFROM", 9);
	  // 依帳號權限變更選單名稱
	  if(isPass < 6 && isPass != 3 && isPass != 4)
	  {
		  // The split result must have at least 8 entries, because slots 4 to 7 are overwritten
		  // next and a shorter array throws ArrayIndexOutOfBoundsException.
		  String [] mms = (Utilis.getIni(this, "SYS","MAILFROM", 9)).split("!&!");
		  mNames = mms;
		  mNames[4] = "採購單(新品&追加)";
		  mNames[5] = "採購參數設定";
		  mNames[6] = "代碼設定";
		  mNames[7] = "廠商進貨";
	  }
  }else{
	  // When the departments match, the labels come from the SYS/STOCK setting instead, unchanged.
	  mNames = (Utilis.getIni(this,"SYS","STOCK",9)).split("!&!");
  }
  
  // Built only after mNames is set, because the adapter reads mNames for its row count and labels.
  DataAdapter adapter=new DataAdapter(this);
         final ListView listview = (ListView)this.findViewById(R.id.listview);
  listview.setAdapter(adapter);
  listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
   Utilis.runVibrate(StockManage.this);  // 震動回饋
   Intent intent = new Intent();
   // The position is the label's index in mNames, so the meaning of a row depends on the order of
   // entries in the settings string.
   switch(position)
   {
   case 0: //修改參數  
	   if (nPart == 0)
	   {  // 無採購員	   
		   intent.setClass(StockManage.this, AParam.class);
	   }else
	   {  // 有採購員
		 
		   intent.putExtra("search_mode", 100);   
		   intent.putExtra("search_dept", mDept);   //  採購明細(盤點)
		   intent.putExtra("QPosff", 21); 
		   intent.setClass(StockManage.this, QPosff.class);
	   }
	  startActivity(intent);
   break;
   case 1: //啟用/停用
	  if (nPart == 0)
	  {
		  intent.setClass(StockManage.this, ManageItem.class);
		  startActivity(intent);
	  }else
	  {
		 // 盤點明細 --- > 門市
		  intent.putExtra("search_mode", 100);   
		  intent.putExtra("search_dept", Utilis.getIni(StockManage.this, "SYS", "DEPT", 6));
		  intent.putExtra("QPosff", 20); 
		  intent.setClass(StockManage.this, QPosff.class);
		  startActivity(intent);
	  }
   break;
   
   case 2: //進貨內容查詢
	   intent.putExtra("search_mode", 100); 
     // search_mode is put before the branch so that both QPosff launches below carry it.
     if (nPart == 0)
     {
    	 intent.putExtra("search_dept",  Utilis.getIni(StockManage.this, "SYS", "DEPT", 6));    // 進貨內容查詢 --->  門市
    	 intent.putExtra("QPosff", 10);      
    	 intent.setClass(StockManage.this, QPosff.class);
    	 startActivity(intent);
     }else
     {
    	 intent.putExtra("search_dept", mDept);
    	 intent.putExtra("QPosff", 41); 
    	 intent.setClass(StockManage.this, QPosff.class);
    	 startActivity(intent);
     }	     
   break;	
   case 3:
	   if (nPart == 0)
   	  {
		 // 盤點明細 --- > 盤點單位
		  intent.putExtra("search_mode", 100);   
		  intent.putExtra("search_dept", mDept);
		  intent.putExtra("QPosff", 20); 
		  intent.setClass(StockManage.this, QPosff.class);
		  startActivity(intent);
		  
       }else //進貨盤點
       {
          intent.setClass(StockManage.this, QpandnF.class);
		  startActivity(intent);
       }		   
   break;  
   case 4: //發票與其他憑證
	   if (nPart == 0)
       {
		   intent.putExtra("qcustf_qkind", 21);  // 21表示進貨發票
		   intent.putExtra("qcustf_mode", 0);
		   intent.putExtra("qcustf_key","");
		   intent.putExtra("pos_dept", mDept);  
		   intent.setClass(StockManage.this, QCustff.class);
		   // The reply comes back in onActivityResult, which then opens QPosff with mode 31 for
		   // the returned key.
		   startActivityForResult(intent, RESULT_QCUSTFF_QPOS30);
       }	   
	   else  //商品主檔
       {
    	  intent.setClass(StockManage.this, ManageItem.class);
          startActivity(intent);    	  
       }					
   break;	
   case 5:
	 if (nPart == 0)
  	 { // 盤點明細
	   intent.putExtra("qcustf_qkind", 20); //20表示進貨明細
	   intent.putExtra("qcustf_mode", 0);
	   intent.putExtra("qcustf_key", "AA");
	   intent.putExtra("pos_dept", Utilis.getIni(StockManage.this, "SYS", "DEPT", 6)); //每一位採購員都是以自己採購單位進貨
	   intent.setClass(StockManage.this, QCustff.class);
	   // The reply is handled in onActivityResult, where the returned key chooses between QPosff
	   // modes 40 and 41.
	   startActivityForResult(intent,RESULT_QCUSTFF_QPOS40);
	 }
	 else{
       // When PSWD equals 1 this row does nothing at all.
       if (PSWD != 1)
       {
          intent.setClass(StockManage.this, AParam.class);
          startActivity(intent);
       }
	 }
   break;      
   // Opens the same screen for both values of nPart.
   case 6 : //代碼設定 管理者選項 
	   intent.setClass(StockManage.this, ACode.class);
       startActivity(intent);
   break;  
   case 7 : //進貨選項  採購 --> 門市
	   if (nPart == 0)
       {
		   intent.putExtra("qcustf_qkind", 21);  // 21表示進貨發票
		   intent.putExtra("qcustf_mode", 0);
		   intent.putExtra("qcustf_key","");
		   intent.putExtra("pos_dept", mDept);  
		   intent.setClass(StockManage.this, QCustff.class);
		   // onActivityResult answers this code by opening QPosff in mode 21 with the returned key
		   // as department.
		   startActivityForResult(intent, RESULT_QCUSTFF_QPOS21);
       }	else
       {
    	   // 進貨→門市
    	   intent.putExtra("search_mode", 100);
    	   intent.putExtra("search_dept", Utilis.getIni(StockManage.this, "SYS", "DEPT", 6));
    	   intent.putExtra("QPosff", 10);
    	   intent.setClass(StockManage.this, QPosff.class);
    	   startActivity(intent);
       }			
   break;  
   // Rows past 8 match no case and are ignored apart from the vibration.
   case 8 : //商品列表
	    intent.setClass(StockManage.this, QpandnF.class);
        startActivity(intent);
   break;  
   
   } 
      }});
  
   Button button = (Button)findViewById(R.id.btn_exit);
       //  設置Button的觸控監聽器，按下(放開)退出
    button.setOnClickListener(new MainClick());
  
 }
 
 /**
  * Only a RESULT_OK reply is acted on; a cancelled reply, or a request code other than the three,
  * opens nothing.
  */
 @Override
 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	 super.onActivityResult(requestCode, resultCode, data);
	 String Deptno;
	 Intent intent;
	 if (requestCode == RESULT_QCUSTFF_QPOS30)  // 採購單(新品)
     {
	     if (resultCode == RESULT_OK)
         {
            // The key is read as "qcust_key"; data is read without a null check once the result is
            // RESULT_OK.
            Deptno = data.getStringExtra("qcust_key");
	        intent = new Intent();
	        intent.putExtra("search_mode", 100);     
            intent.putExtra("search_dept", Deptno);   
            intent.putExtra("QPosff", 31); 
            intent.setClass(StockManage.this, QPosff.class);
            startActivity(intent);   
         }
     }
	 else if (requestCode == RESULT_QCUSTFF_QPOS40)  //以進貨單位來決定出貨單位
     {
	     if (resultCode == RESULT_OK)
         {
	         intent = new Intent();
 	         intent.putExtra("search_mode", 100);      
	         
	         Deptno = data.getStringExtra("qcust_key");
	         // Example: if the returned key equals the SYS/DEPT index-6 setting, QPosff gets "SOS"
	         // and mode 40; any other key is passed on with mode 41.
	         if ( !Deptno.equalsIgnoreCase(Utilis.getIni(StockManage.this, "SYS", "DEPT", 6)) )
	         {	        	 
                intent.putExtra("search_dept", Deptno);   
                intent.putExtra("QPosff", 41);    // 以進貨單位決定出貨單位
	         }else
	         {
                intent.putExtra("search_dept", "SOS");      // 盤點明細(門市採購自己進貨) 
                intent.putExtra("QPosff", 40); 
	         }
	         intent.setClass(StockManage.this, QPosff.class);
             startActivity(intent);   
         }
     }
	 else if (requestCode == RESULT_QCUSTFF_QPOS21) // 門市   進貨單位
     {
	     if (resultCode == RESULT_OK)
         {
	         intent = new Intent();
	         intent.putExtra("search_mode", 100); 
             Deptno = data.getStringExtra("qcust_key");
             intent.putExtra("search_dept", Deptno);   // 進貨→採購
             intent.putExtra("QPosff", 21);   // 21代表  7777
             intent.setClass(StockManage.this, QPosff.class);
             startActivity(intent);   
         }
     }
 }

 
 /**
  * Vibrates on every click, but only the exit button's id triggers finish().
  */
 class MainClick implements View.OnClickListener {

  @Override
  public void onClick(View v) {
      Utilis.runVibrate(StockManage.this);  // 震動回饋
   int btid = v.getId();
   switch (btid)
   {
      case R.id.btn_exit
      :  finish();
       break;
   }
  }
 
 }

  /**
   * Inner class, so it reads the outer mNames on each call rather than keeping its own copy.
   */
  class DataAdapter extends BaseAdapter
 {
  private LayoutInflater mInflater;

  @SuppressWarnings("unused")
public DataAdapter(Context context)
  {
   this.mInflater = LayoutInflater.from(context);
  }
  @Override
  public int getCount() {
   // Throws NullPointerException if mNames was never assigned in onCreate.
   return mNames.length;
  }

  @Override
  public Object getItem(int position) {
   // Returns the position itself; the listener works from the position, not from this object.
   return position;
  }

  @Override
  public long getItemId(int position) {
   return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
   ViewHolder holder = null;
   // A recycled row already holds its ViewHolder in its tag, so inflating and findViewById run
   // only for new rows.
   if(convertView==null)
   {
   convertView=mInflater.inflate(R.layout.list_param, null);
   holder=new ViewHolder();
   holder.textName=(TextView)convertView.findViewById(R.id.text_title);
   convertView.setTag(holder);
   }
   else
   {
   holder=(ViewHolder)convertView.getTag();
   }
   holder.textName.setText(mNames[position]);

   return convertView;
  }

  private class ViewHolder
  {
   TextView textName;
  }

 }

}
