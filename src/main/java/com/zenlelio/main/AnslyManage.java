/*
 * Shows a list menu of report screens and starts the chosen report activity with a set of intent
 * extras. onCreate reads the user level from the SYS/DEPT ini entry and picks either the full
 * label array or a reduced one. It also records whether two configured DEPT entries differ. The
 * adapter shows those labels, and the item listener maps the tapped position to a target screen.
 * The labels and the listener both branch on the same PSWD value, so each reduced-list entry lines
 * up with the listener's PSWD branch at that position.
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
import android.widget.Toast;

import com.zenlelio.lib.GalleryViewO;
import com.zenlelio.lib.QRep_01;
import com.zenlelio.lib.QRep_03;
import com.zenlelio.lib.QRep_06;
import com.zenlelio.lib.QRep_07;
import com.zenlelio.lib.QRep_12;
import com.zenlelio.lib.QRep_14;
import com.zenlelio.lib.Utilis;
import com.fenrero.main.R;

public class AnslyManage extends Activity {
	Bundle bundle;
	private String[] mNames;
	/**
	 * Request code that onActivityResult checks; a returned result only produces a toast when it
	 * arrives with this code.
	 */
	private final int RESULT_QCUSTFF =9999;
	private int nPart=0;
	/**
	 * Static, so every instance shares it and each onCreate rewrites it; the value 1 selects the
	 * reduced menu and the alternate targets in the click listener.
	 */
	public static int PSWD=0;
	
	@Override
		public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manage_layout);
		
		// Must be read before mNames is chosen and before any click, because both the labels and
		// the click targets branch on PSWD.
		PSWD=Utilis.toInt(Utilis.getIni(this, "SYS", "DEPT", 5));
		
		mNames = new String[]{ "新品冠軍排行", "暢銷品排行", "預購品排行", "追加品排行", "銷售分析", "預購統計輸出", "門市業績統計", 
				"預購留貨維護","總庫存分析","門市補貨配貨","櫃員業務業績統計","返回" };
		//權限 1 只顯示部分選單
		if (PSWD == 1) {
			// 預購統計輸出,預購留貨維護,銷售分析,門市補貨配貨
			mNames = new String[] { "預購統計輸出", "預購留貨維護", "銷售分析", "門市補貨配貨", "返回" };
		}
		
		// nPart becomes 1 only when the two DEPT entries differ ignoring case, so "A01" against
		// "a01" keeps 0; it later decides whether GalleryQKIND is "31" or "30".
		if (!Utilis.getIni(this, "SYS","DEPT", 1).equalsIgnoreCase(Utilis.getIni(this, "SYS","DEPT", 6))) {
			nPart=1;
		}
		
		// The adapter reads mNames each time a row is drawn, so the final array for this screen
		// has to be set before the list is attached.
		DataAdapter adapter=new DataAdapter(this);
		ListView listview=(ListView) findViewById(R.id.listview);
		listview.setAdapter(adapter);
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				Utilis.runVibrate(AnslyManage.this);
				Intent intent = new Intent();
				// Positions follow the full menu; for PSWD 1, each case's else branch serves the
				// reduced-menu entry at that same position. For example, with PSWD 1 position 2 is
				// 銷售分析 and opens QRep_03 with mode 101 and group 3, the same target as full-menu
				// position 4.
				switch (position) {
				case 0:// 新品冠軍排行
					intent.setClass(AnslyManage.this, QRep_01.class);
					intent.putExtra("search_mode", 102);
					// In the reduced menu position 0 is 預購統計輸出, so group 5 here matches the extras
					// sent by case 5.
					if (PSWD != 1) {
						intent.putExtra("search_group", 1);
					} else {
						intent.putExtra("search_group", 5);
					}
					startActivity(intent);
					break;				
				
				case 1:// 暢銷品排行
					if (PSWD != 1) {
						intent.setClass(AnslyManage.this, QRep_01.class);
						intent.putExtra("search_mode", 102);
						intent.putExtra("search_group", 2);
					} else {
						// Reduced-menu position 1 is 預購留貨維護; this branch sends the same extras as
						// case 7, plus an empty FormNo.
						intent.putExtra("GalleryUser", "");
						intent.putExtra("GalleryGoods", "");
						intent.putExtra("GalleryDept",Utilis.getIni(AnslyManage.this, "SYS", "DEPT", 1));
						intent.putExtra("GalleryASK", "");
						intent.putExtra("FormNo", "");
						if (nPart == 0) {
							intent.putExtra("GalleryQKIND", "30");
						}else {
							intent.putExtra("GalleryQKIND", "31");
						}
						intent.putExtra("GalleryMode", 3);
						intent.setClass(AnslyManage.this, GalleryViewO.class);
					}
					startActivity(intent);
					break;
					
				case 2:// 預購品排行
					if (PSWD != 1) {
						intent.setClass(AnslyManage.this, QRep_01.class);
						intent.putExtra("search_mode", 102);
						intent.putExtra("search_group", 3);
					} else {
						intent.setClass(AnslyManage.this, QRep_03.class);
						intent.putExtra("search_mode", 101);
						intent.putExtra("search_group", 3);
					}
					startActivity(intent);
					break;
					
				case 3:// 追加品排行
					if (PSWD != 1) { 
						intent.setClass(AnslyManage.this, QRep_01.class);
						intent.putExtra("search_mode", 102);
						intent.putExtra("search_group", 4);
					}else {
						// Reduced-menu position 3 is 門市補貨配貨, so this branch matches the extras and
						// target of case 9.
						intent.putExtra("search_group", 1); 
						intent.setClass(AnslyManage.this, QRep_06.class);
					}
					startActivity(intent);
					break;
									
				case 4:// 銷售分析
					if (PSWD != 1) {
						intent.setClass(AnslyManage.this, QRep_03.class);
						intent.putExtra("search_mode", 101);
						intent.putExtra("search_group", 3);
						startActivity(intent);
					}else{
						// Reduced-menu position 4 is 返回, so tapping it closes the screen instead
						// of starting a report.
						AnslyManage.this.finish();
					}
					break;

				// The cases from here on can only be tapped with the full menu, because the
				// reduced menu has five entries.
				case 5:// 預購統計輸出
					intent.setClass(AnslyManage.this, QRep_01.class);
					intent.putExtra("search_mode", 102);
					intent.putExtra("search_group", 5);
					startActivity(intent);
					break;

				case 6:
					intent.putExtra("QRep_02", 30);
					intent.putExtra("QRep_who", "QPosff");
					intent.setClass(AnslyManage.this, QRep_12.class);
					startActivity(intent);
					break;
					
				case 7:// 預購留貨維護
					intent.putExtra("GalleryUser", "");
					intent.putExtra("GalleryGoods", "");
					intent.putExtra("GalleryDept",Utilis.getIni(AnslyManage.this, "SYS", "DEPT", 1));
					intent.putExtra("GalleryASK", "");
					if (nPart == 0) {
						intent.putExtra("GalleryQKIND", "30");
					} else {
						intent.putExtra("GalleryQKIND", "31");
					}
					intent.putExtra("GalleryMode", 3);
					intent.setClass(AnslyManage.this, GalleryViewO.class);
					startActivity(intent);
					break;
					
				case 8: //總庫存分析
                    intent.putExtra("search_group", 3); 
					intent.setClass(AnslyManage.this, QRep_07.class);
					startActivity(intent);
					break;
				case 9: //門市補貨配貨
					intent.putExtra("search_group", 1);
				    intent.setClass(AnslyManage.this, QRep_06.class);
					startActivity(intent);
					break;
				case 10: //櫃員業務業績統計
					intent.setClass(AnslyManage.this, QRep_14.class);
					startActivity(intent);
					break;
				case 11:
					AnslyManage.this.finish();
					break;
				}
			}
		});
		
		Button back= (Button) findViewById(R.id.btn_exit);
		back.setOnClickListener(new MainClick());
	}
	
	class MainClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Utilis.runVibrate(AnslyManage.this);
			int id=v.getId();
			switch (id) {
			// Only the exit button is handled; a click from any other view just vibrates.
			case R.id.btn_exit:
				AnslyManage.this.finish();
				break;
			}
		}
	}
	
	/**
	 * Feeds mNames to the ListView; item and id are both the position, which the click listener
	 * switches on directly.
	 */
	class DataAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public DataAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mNames.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates the row and caches its TextView only for a new row; a recycled row reuses
			// the holder stored in its tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_param, null);
				holder = new ViewHolder();
				holder.textName = (TextView) convertView.findViewById(R.id.text_title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.textName.setText(mNames[position]);
			return convertView;
		}
		
		private class ViewHolder {
			TextView textName;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		//接收msg
		if (requestCode == RESULT_QCUSTFF) {
			// data is read only on RESULT_OK with the matching request code; both extras go into a
			// short toast, and a missing extra prints as "null".
			if (resultCode == RESULT_OK) {
				String acust_key = data.getStringExtra("acust_key");
				String acust_kind = data.getStringExtra("acust_kind");
				Toast.makeText(this, "回傳訊息=" + acust_key + "資料TR=" + acust_kind, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
