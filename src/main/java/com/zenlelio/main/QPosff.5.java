package com.zenlelio.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ScrollView;
import android.widget.Toast;
import com.zenlelio.format.IDialog;
import com.zenlelio.lib.DBCloud;
import com.zenlelio.lib.DateUtil;
import com.zenlelio.lib.DialogUtilis;
import com.zenlelio.lib.PosUtilis;
import com.zenlelio.lib.Utilis;
import com.fenrero.main.R;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class QPosff extends Activity
{
	private int nPart = 0;
	private int[] locas;
	private String mDept = "SOS";
	String mGoods;
	String mKind;
	String mKey;
	static String uriAPI = null;
	String mTime;

	private String[] deptStr = Utilis.getIni(QPosff.this, "SYS", "DEPT", 9).split("!&!");
	private String[] importStr = Utilis.getIni(QPosff.this, "SYS", "IMPORT", 9).split("!&!");

	String mUser;

	int nKind;
	
	public static String mBankn = "";
	
	int of_line;
	private String whoDel = "";
	
	int mGroupMode;
	String mStartDay;
	String mEndDay;
	int isPass;
	int f123;
	
    DatePicker dp1;
    DatePicker dp2;
    
    // 弹出日期对话框对应变量  
    private int mYear1,mMonth1,mDay1;  
    private int mYear2,mMonth2,mDay2;

	private void modifyF(final int direction)
	{
		if (direction == 0)
		{// 修改
			DialogUtilis.showDialog(QPosff.this, "變更交易!!直接進入編輯?", -1, new String[]{"取消", "變更交易?"}, new IDialog()
			{
				@Override
				public void onDialogFinish(int pos, String choice)
				{
					switch (pos)
					{
						case 1:
							try
							{
								if (isPass >= 6 || isPass == 3 || isPass == 4)
								{
									ProgressDialog mProgress = new ProgressDialog(QPosff.this);
									mProgress.setCancelable(true);
									mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
									mProgress.setMessage("請檢查您的有效合約使用日期,如有疑問,請連繫ACME:0900000000客服");
									mProgress.show();
								} else
								{
									SQLiteDatabase db = Utilis.getDB(QPosff.this);// 取得資料庫
					                db.execSQL("update  qhead  set TR='Y1',ISCONFIRM='N',BANKNAME=?,PS2=? where FORMNO=? and QKIND LIKE ?", new Object[]{mBankn, whoDel, mKey, mKind.substring(0, 1) + "%"});
					                db.execSQL("update  qitems  set ISCONFIRM='N' where FORMNO=? and QKIND LIKE ?", new Object[]{mKey, mKind.substring(0, 1) + "%"});
									db.close();

									Intent intent = new Intent();
				                    intent.putExtra("pos_mode", 1);
				                    intent.putExtra("pos_formno", mKey);
				                    intent.putExtra("pos_qkind", nKind);
				                    intent.putExtra("pos_dept", mDept);
				                    intent.putExtra("pos_where", 0);
				                    intent.putExtra("pos_group", mGroupMode);
				                    intent.setClass(QPosff.this, APos.class);
				                    startActivityForResult(intent, 3333);
								}
							} catch (Exception e)
							{
								e.printStackTrace();
							}
							break;
					}
				}
			});
		} else
		{// 删除
			DialogUtilis.showDialog(QPosff.this, "單號: " + mKey + "確定整張單刪除?", -1, new String[]{"不要刪除", "當真刪除!!@#$%?"}, new IDialog()
			{
				@Override
				public void onDialogFinish(int pos, String choice)
				{
					switch (pos)
					{
						case 1:
							try
							{
								SQLiteDatabase db = Utilis.getDB(QPosff.this);// 取得資料庫
								db.execSQL("delete from qitems where FORMNO=?", new Object[]{mKey});// 删除全部记录
								// 检查单头是否存在,仅本机则删除,否则标记状态
								Cursor csH = db.rawQuery("select TR,QKIND from qhead where FORMNO=?", new String[]{String.valueOf(mKey)});
								if (csH.getCount() > 0)
								{
									csH.moveToFirst();
									if (of_line == 0)	//仅本机
									{
										db.execSQL("delete from qhead where FORMNO=?", new Object[]{mKey});// 删除全部记录
									}
									else//远程更新
									{
										db.execSQL("update qhead set TR='Y2',ID='1008',QKIND=?,CREATEDATETIME=?,ISCONFIRM='N',ISCHECK='N',BANKNAME=?,PS2=? where FORMNO=?", new Object[]{mKind.substring(0, 1) + "2", DateUtil.getSystemTime().substring(2, 14), mBankn, whoDel, mKey});
										if (of_line == 1)
										{
											SystemClock.sleep(500);
											DBCloud.aa1_aa0_update_HI(QPosff.this);
										}
									}
								} 
								csH.close();
								db.close();
								Toast.makeText(QPosff.this, "刪除資料成功", Toast.LENGTH_SHORT).show();
								getGroupData(QPosff.this, mStartDay, mEndDay,null,null);
								mExpandAdapter.notifyDataSetChanged();
							} catch (Exception e)
							{
								e.printStackTrace();
							}
							break;
					}
				}
			});
		}
	}
	
	ExpandItemAdapter mExpandAdapter = null;

    private void checkABMode(int mode)
    {
    	switch (mode)
        {
	     	case 100:
	     		abMode = 0;
	     		break;
	     	case 101:
	     		abMode = 1;
	     		break;
	     	case 102:
	     		abMode = 1;
	     		break;
	     	case 103:
	     		abMode = 1;
	     		break;
	     	case 106:
	     		abMode = 1;
	     		break;
	     	case 107:
	     		abMode = 1;
	     		break;
        }
    }
    
    int abMode = 0;
	private void changeItems(int xx,int yy)
	{
		/*同步审核*/
		if (of_line == 0 || (Utilis.haveInternet(QPosff.this) && of_line != 0))
		{
			String Dept = mDept;
			if (mDept.equalsIgnoreCase("SOS"))
            {
				Dept = deptStr[0];
            }
			String returnStr = PosUtilis.changeItems(QPosff.this,Dept,mUser, mKey, mGoods, mKind, mTime, locas, xx, yy, f123,0);
			
			if (Utilis.haveInternet(QPosff.this) && of_line != 0)
			{/*联机送交*/
				StringBuffer bfstr = new StringBuffer();
				StringBuffer bfstrF = new StringBuffer();
				bfstr.append(Utilis.getIni(QPosff.this, "SYS", "IMPORT",2)+"!#%");
				bfstrF.append("UID" + "!#%");
				bfstr.append(mBankn+"!#%");
				bfstrF.append("BANKNAME" + "!#%");
				bfstr.append(Dept+"!#%");
				bfstrF.append("DEPTNO" + "!#%");
				bfstr.append(deptStr[5]+"!#%");
				bfstrF.append("QPART" + "!#%");
				bfstr.append("0!#%");
				bfstrF.append("ALONE" + "!#%");
				bfstr.append("!#%");
				bfstrF.append("MODE" + "!#%");
				bfstr.append(returnStr.toString()+"!#%");
				bfstrF.append("SERVERSTR" + "!#%");
				bfstr.append(Utilis.getIni(QPosff.this, "SYS", "AUPDATE", 3)+"!#%");
				bfstrF.append("LUPDATET3" + "!#%");
				bfstr.append(Utilis.getIni(QPosff.this, "SYS", "AUPDATE", 4));
				bfstrF.append("LUPDATE");
				final String[] fields = bfstr.toString().split("!#%");
				final String[] fieldFs = bfstrF.toString().split("!#%");
				Log.i("DOWNLOAD_bufDtr", bfstr.toString()+"___"+bfstrF.toString());
				// 异步开线程上传
				new Thread(){
		    				public void run()
		    				{
		    					try
		    					{
		    						String uriAPI = "http://"+importStr[0]+File.separator+importStr[1]+File.separator+"aa1_aa0_gvor.php";
		    						HttpPost httpRequest = new HttpPost(uriAPI);
		    						List <NameValuePair> params = new ArrayList <NameValuePair>();
		    						for (int x=0;x<fields.length;x++)
		    						{
		    							params.add(new BasicNameValuePair(fieldFs[x], fields[x]));
		    						}
		    						HttpResponse httpResponse = null;
		    						try
		    						{
		    							httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		    							httpResponse = new DefaultHttpClient().execute(httpRequest);
		    			                if(httpResponse.getStatusLine().getStatusCode() == 200)
		    			                {
		    			                    String strResult = EntityUtils.toString(httpResponse.getEntity());
		    	     						mHandlerGVOB.obtainMessage(1, strResult).sendToTarget();
		    			                }
		    						} catch (Exception e)
		    						{
		    							e.printStackTrace();
		    						}
		    					} catch (Exception e)
		    					{
		    						e.printStackTrace();
		    					}
		    				}
		    			}.start();//开启一个线程来进行同步
			}
		} else
		{
			Toast.makeText(QPosff.this, "網路不正常,無法進行交易!!!!", Toast.LENGTH_SHORT).show();
		}
	}
	Handler mHandlerGVOB;

	class MainLongClick implements View.OnLongClickListener
	{
		@Override
		public boolean onLongClick(View v)
		{
			int id = v.getId();
	        /*馬達*/
	        Utilis.runVibrate(QPosff.this);

	        if (mStartDay.equalsIgnoreCase(mEndDay) && nPart == 0)
	        {
	            switch (id)
	                {
	                case R.id.btn_sort_pic:/*打印报表*/
	                	DialogUtilis.showDialog(QPosff.this, "是否開始印製 出貨銷貨總結", -1, new String[]{"放棄印製","開始印製","A4預覽","匯入電商銷貨檔(CSV)"},new IDialog() {
							@Override
							public void onDialogFinish(int pos, String choice) {
								switch (pos) {
								case 1:
										String theDay = mStartDay.replace("/", "-");
										PosUtilis.printDayOf20213031(QPosff.this, theDay,0);
									break;
								case 2:
										String theDay2 = mStartDay.replace("/", "-");
										PosUtilis.printDayOf20213031(QPosff.this, theDay2,1);
									break;
								}
							}
						});
	                    break;
	                }
	        } else
            {
	        	Toast.makeText(QPosff.this, "只能以日為單位,進行[日總結]", Toast.LENGTH_SHORT).show();
            }
			return false;
		}

	}
	
    private View makeDateDialog() {
        ScrollView sv = new ScrollView(QPosff.this);
        
        // 获取对话框视图
        View view = LayoutInflater.from(QPosff.this).inflate(R.layout.search_date, null, false);
        sv.addView(view);
        
        // 获取当前时间
        Calendar c = Calendar.getInstance();
        // 本月第一天
        c.set(Calendar.DATE, 1);  
        mYear1 = c.get(Calendar.YEAR); //获取当前年份  
        mMonth1 = c.get(Calendar.MONTH)+1;//获取当前月份  
        mDay1 = c.get(Calendar.DAY_OF_MONTH);
        
        // 本月最后一天
        c.add(Calendar.MONTH,1);
        c.add(Calendar.DATE,-1);
        mYear2 = c.get(Calendar.YEAR);
        mMonth2 = c.get(Calendar.MONTH)+1;
        mDay2 = c.get(Calendar.DAY_OF_MONTH);
        
        // 绑定日期控件的监听触发器  
        dp1 = (DatePicker) view.findViewById(R.id.dp1);
        dp1.init(mYear1, mMonth1 - 1, mDay1, new DatePicker.OnDateChangedListener() {  
            @Override  
            public void onDateChanged(DatePicker view, 
                            int year, int monthOfYear, int dayOfMonth) {  
                mYear1 = year;  
                mMonth1 = monthOfYear+1;  
                mDay1 = dayOfMonth;
            }  
        });
        dp2 = (DatePicker) view.findViewById(R.id.dp2);
        dp2.init(mYear2, mMonth2 - 1, mDay2, new DatePicker.OnDateChangedListener() {  
            @Override  
            public void onDateChanged(DatePicker view, 
                            int year, int monthOfYear, int dayOfMonth) {  
                mYear2 = year;  
                mMonth2 = monthOfYear+1;
                mDay2 = dayOfMonth;
            }  
        });
        return sv;
    }

	class PxData
	{
		public String iCompany;
		public String iName;
		public String iCreatetime;
		public String iNumber;
		public String iPic;
		public String iGoods;
		public String iCountry;
		public String iFormdate;
		public String iMoney;
		public String iImpo;
	}
}
