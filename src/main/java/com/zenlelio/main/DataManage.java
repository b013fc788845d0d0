/*
 * Shows a menu of contact directories and opens the chosen lookup screen with extras that say
 * which list to query. The configuration string from SYS/DEPT entry 9 is split on "!&!" when the
 * activity object is built. onCreate then takes the user level from segment 4 and sets nPart when
 * segments 0 and 5 differ ignoring case. Those two values decide whether the supplier directory is
 * listed and whether the member list queries kind 31 or 30.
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

import com.zenlelio.lib.Utilis;
import com.fenrero.main.R;

public class DataManage extends Activity {
	Bundle bundle;
	private String[] mItem;
	private int nPart=0;
	/**
	 * Evaluated at construction, before onCreate runs; the string needs at least six segments,
	 * otherwise reading deptStr[4] or deptStr[5] throws ArrayIndexOutOfBoundsException.
	 */
	private final String deptStr[]=Utilis.getIni(this, "SYS", "DEPT", 9).split("!&!");
	/**
	 * Static, so every instance shares the value and each onCreate resets it.
	 */
	private static int PSWD=0;
	
	@Override
		public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manage_layout);
		PSWD=Utilis.toInt(deptStr[4]);
		mItem = new String[] {"會員通訊錄","櫃員通訊錄", "門市通訊錄", "廠商通訊錄"};
		// The supplier entry is dropped only when nPart is 1 and PSWD is 1; for example, differing
		// segments with PSWD 2 keep all four items.
		if(!deptStr[0].equalsIgnoreCase(deptStr[5])) {
			nPart=1;
			if(PSWD==1){
				mItem = new String [] {"會員通訊錄", "櫃員通訊錄", "門市通訊錄"};
			}
		}
		DataAdapter adapter=new DataAdapter(this);
		ListView listview=(ListView) findViewById(R.id.listview);
		listview.setAdapter(adapter);
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				Utilis.runVibrate(DataManage.this);
				Intent intent = new Intent();
				switch (position) {
					case 0://會員通訊錄
						// Kind 31 when the two department segments differ, otherwise 30, the same
						// split that GalleryQKIND uses in the analysis menu.
						intent.putExtra("qcustf_qkind", nPart==1?31:30);
						intent.putExtra("qcustf_mode", 0);
						intent.putExtra("qcustf_key", "888");
						intent.putExtra("pos_dept", Utilis.getIni(DataManage.this, "SYS", "DEPT", 1));
						intent.setClass(DataManage.this, QCustff.class);
						startActivity(intent);
						break;
					
					case 1://櫃員通訊錄
						intent.setClass(DataManage.this, QCustff.class);
						intent.putExtra("qcustf_mode", 0);
						intent.putExtra("qcustf_key", "888");
						intent.putExtra("qcustf_qkind", 40);
						// The staff and store directories pass DEPT entry 6 as the department,
						// while the member directory uses entry 1.
						intent.putExtra("pos_dept", Utilis.getIni(DataManage.this, "SYS", "DEPT", 6));
						startActivity(intent);
						break;
					
					case 2://門市通訊錄
						intent.putExtra("qcustf_qkind", 20);
						intent.putExtra("qcustf_mode", 0);
						intent.putExtra("qcustf_key", "AA");
						intent.putExtra("pos_dept", Utilis.getIni(DataManage.this, "SYS", "DEPT", 6));
						intent.setClass(DataManage.this, QCustff.class);
						startActivity(intent);
						break;
					case 3://廠商通訊錄
						// This is the exact negation of the condition that trims the menu, so the
						// supplier screen opens only when its item is listed.
						if((nPart==0)||(PSWD!=1)){
							intent.putExtra("mode", 1);
							intent.putExtra("countryid", 0);
							intent.setClass(DataManage.this, Qfactff.class);
							startActivity(intent);
						}
						break;
				}
			}
		});

		Button back = (Button) findViewById(R.id.btn_exit);
		back.setOnClickListener(new MainClick());
	}
	
	class MainClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Utilis.runVibrate(DataManage.this);
			int id = v.getId();
			switch (id) {
			case R.id.btn_exit:
				DataManage.this.finish();
				break;
			}
		}
	}
	
	/**
	 * Binds mItem to the ListView; the row count follows whichever array onCreate chose, and item
	 * and id are the position.
	 */
	class DataAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public DataAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mItem.length;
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
			// A new row is inflated and its TextView cached in a holder; a recycled row takes the
			// holder back from its tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_param, null);
				holder = new ViewHolder();
				holder.textName = (TextView) convertView.findViewById(R.id.text_title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.textName.setText(mItem[position]);
			return convertView;
		}
		
		private class ViewHolder {
			TextView textName;
		}
	}
}
