package com.zenlelio.main;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import com.zenlelio.lib.AsyncImageFileLoader;
import com.zenlelio.lib.Utilis;
import com.fenrero.main.R;
import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.List;

public class QPosff extends Activity {
	private LinkedList<PxData> mList = new LinkedList<>();
	/**
	 * Selects the grouping from GroupMode, which both adapters read when binding rows.
	 */
	int abMode = 0;
	/**
	 * One goods row. Every field is a string and is shown as it is stored.
	 */
	class PxData{
		public String iName;		// 名称
		public String iGoods;		// 编号
		public String iMoney;			// 价格
		public String iCountry;		// 原产地
		public String iCompany;		// 供应商
		public String iFormdate;	// 日期
		public String iNumber;		// 数量
		public String iImpo;
		public String iCreatetime;	// 创建时间
		public String iPic;              // 图片
	};
	/**
	 * Values for abMode.
	 */
	static public interface GroupMode {
		final int NUMBER = 0;				// 单号
		final int CATEGORY = 1;		// 商品
		final int COMPANY = 2;				// 供应
		final int KEEPA = 3;				// 固定费用
	}
	class GroupData{
		public String strText1;
		public String strText2;
		public String strTextG1;
		public String strTextG2;
		public String strMoney;
		public String strOriMoney;
		public String strPic;
		public String strTime;
		public String SEARCH;
	};
	/**
	 * Flat list over mList with one list_posh row per entry.
	 */
	class ItemAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		public PxData getData(int Position) {
			return null;
		}
		public ItemAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return mList.size();
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			DecimalFormat df = new DecimalFormat("0.00");
			// A new view is inflated only when none is handed in for reuse. Otherwise the holder
			// from its tag is used.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_posh, null);
				holder = new ViewHolder();
				holder.imageItem = (ImageView) convertView.findViewById(R.id.img_ppic);
				holder.textGoodsNo = (TextView) convertView.findViewById(R.id.text_pgoodsno);
				holder.textImpo = (TextView) convertView.findViewById(R.id.text_pimpo);
				holder.textName = (TextView) convertView.findViewById(R.id.text_pname);
				holder.textMoney = (TextView) convertView.findViewById(R.id.text_pmoney);
				holder.textNumber = (TextView) convertView.findViewById(R.id.text_pnumber);
				holder.textCountry = (TextView) convertView.findViewById(R.id.text_pcountry);
				holder.textCompany = (TextView) convertView.findViewById(R.id.text_pcompany);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			PxData data = mList.get(position);
			// The picture at iPic is scaled to 80 by 80 for the row.
			holder.imageItem.setImageBitmap(Utilis.getScaleBitmap(data.iPic, 80, 80));
			holder.textGoodsNo.setText(data.iGoods);
			holder.textName.setText(data.iName);
			holder.textCountry.setText(data.iCountry);
			holder.textCompany.setText(data.iCompany);
			holder.textNumber.setText(data.iNumber);
			return convertView;
		}

		private class ViewHolder {
		    ImageView imageItem;
		    TextView textGoodsNo;
		    TextView textImpo;
		    TextView textName;
		    TextView textMoney;
		    TextView textCountry;
		    TextView textCompany;
		    TextView textNumber;
		    TextView textItime;
		}
	}
	/**
	 * Two-level list of groups, each with its own list of goods rows taken from childs at the same
	 * index.
	 */
	class ExpandItemAdapter extends BaseExpandableListAdapter{
		private Context context;
		LinkedList<GroupData> groups;
		LinkedList<List<PxData>> childs;
		private AsyncImageFileLoader asyncImageFileLoader;
		public ExpandItemAdapter(Context context) {
			groups = new LinkedList<GroupData>();
			childs = new LinkedList<List<PxData>>();
			this.context = context;
			asyncImageFileLoader = new AsyncImageFileLoader();
		}
		/**
		 * Takes the new lists by reference. The old lists are cleared first, so passing back the
		 * lists this adapter already holds leaves it empty. childs must hold one list per group,
		 * in the same order as groups.
		 */
		public void setData(LinkedList<GroupData> groups1, LinkedList<List<PxData>> childs1) {
			if (groups != null) groups.clear();
			if (childs != null) childs.clear();
			groups = groups1;
			childs = childs1;
		}
		public PxData getData(int groupPosition, int childPosition) {
			return childs.get(groupPosition).get(childPosition);
		}
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return childs.get(groupPosition).get(childPosition);
		}
		/**
		 * Ids are positions, so they only identify a child within its group and change when the
		 * data changes. This matches hasStableIds returning false.
		 */
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			PxData data = childs.get(groupPosition).get(childPosition);
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ViewHolder holder;
			DecimalFormat df = new DecimalFormat("0.00");
			// A recycled view carries its ViewHolder in its tag. This assumes it was inflated from
			// list_posh by this method.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_posh, null);
				holder = new ViewHolder();
				holder.imageItem = (ImageView) convertView.findViewById(R.id.img_ppic);
				holder.textGoodsNo = (TextView) convertView.findViewById(R.id.text_pgoodsno);
				holder.textImpo = (TextView) convertView.findViewById(R.id.text_pimpo);
				holder.textName = (TextView) convertView.findViewById(R.id.text_pname);
				holder.textNumber = (TextView) convertView.findViewById(R.id.text_pnumber);
				holder.textMoney = (TextView) convertView.findViewById(R.id.text_pmoney);
				holder.textCountry = (TextView) convertView.findViewById(R.id.text_pcountry);
				holder.textCompany = (TextView) convertView.findViewById(R.id.text_pcompany);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// An empty or null picture path falls back to the store icon. A failure while loading
			// is only logged, so the text fields below are still filled.
			try {
				if (null != data.iPic && data.iPic.length() > 0) {
					holder.imageItem.setImageDrawable(Utilis.getResourceImage(QPosff.this, data.iPic));
				} else {
					holder.imageItem.setImageResource(R.drawable.icon_store);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// In CATEGORY mode the name slot shows the child's date instead of its name. abMode is
			// read at bind time, so rows already on screen keep the old text until they are
			// rebound.
			if (abMode == GroupMode.CATEGORY){
				holder.textName.setText(data.iFormdate);
			}else{
				holder.textName.setText(data.iName);
			}
			holder.textGoodsNo.setText(data.iGoods);
			holder.textImpo.setText(data.iImpo);
			holder.textMoney.setText(data.iMoney);
			holder.textCountry.setText(data.iCountry);
			holder.textCompany.setText(data.iCompany);
			holder.textNumber.setText(data.iNumber);
			return convertView;
		}

		/**
		 * Throws if childs has fewer lists than groups has entries, so the two lists have to stay
		 * parallel.
		 */
		@Override
		public int getChildrenCount(int groupPosition) {
			return childs.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groups.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return groups.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			GroupData group = groups.get(groupPosition);
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			GroupViewHolder groupViewHolder;
			// A recycled group view carries its GroupViewHolder in its tag, so the lookups run
			// once per inflated view.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.plist_group, null);
				groupViewHolder = new GroupViewHolder();
				groupViewHolder.imageIcon = (ImageView) convertView.findViewById(R.id.img_icon);
				groupViewHolder.text1 = (TextView) convertView.findViewById(R.id.text1);
				groupViewHolder.text2 = (TextView) convertView.findViewById(androidx.loader.R.id.text2);
				groupViewHolder.textMoney = (TextView) convertView.findViewById(R.id.textMoney);
				groupViewHolder.textOriMoney = (TextView) convertView.findViewById(R.id.textOriMoney);
				groupViewHolder.textG1 = (TextView) convertView.findViewById(R.id.textg1);
				groupViewHolder.textG2 = (TextView) convertView.findViewById(R.id.textg2);
				groupViewHolder.tTime = (TextView) convertView.findViewById(R.id.text_ttime);
				convertView.setTag(groupViewHolder);
			} else {
				groupViewHolder = (GroupViewHolder) convertView.getTag();
			}
			// In CATEGORY mode the group icon is hidden and no image is loaded. Other modes must
			// set it VISIBLE again because the view may be a recycled CATEGORY row.
			if (abMode == GroupMode.CATEGORY){
				groupViewHolder.imageIcon.setVisibility(View.GONE);
			}else{
				groupViewHolder.imageIcon.setVisibility(View.VISIBLE);
				// A failed image load is logged and the group row still shows its texts.
				try {
					if (null != group.strPic && group.strPic.length() > 0) {
						groupViewHolder.imageIcon.setImageDrawable(Utilis.getResourceImage(QPosff.this, group.strPic));
					} else {
						groupViewHolder.imageIcon.setImageResource(R.drawable.icon_store);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			groupViewHolder.text1.setText(group.strText1);
			groupViewHolder.text2.setText(group.strText2);
			groupViewHolder.textOriMoney.setText(group.strOriMoney);
			groupViewHolder.textMoney.setText(group.strMoney);
			groupViewHolder.textG1.setText(group.strTextG1);
			groupViewHolder.textG2.setText(group.strTextG2);
			groupViewHolder.tTime.setText(group.strTime);
			return convertView;
		}

		/**
		 * Ids are list positions, not tied to the data.
		 */
		@Override
		public boolean hasStableIds() {
			return false;
		}
		private class GroupViewHolder {
			ImageView imageIcon;
			TextView text1;
			TextView text2;
			TextView textMoney;
			TextView textOriMoney;
			TextView textG1;
			TextView textG2;
			TextView tTime;
		}

		private class ViewHolder {
		    ImageView imageItem;
		    TextView textGoodsNo;
		    TextView textImpo;
		    TextView textName;
		    TextView textMoney;
		    TextView textCountry;
		    TextView textCompany;
		    TextView textNumber;
		    TextView textItime;
		}
	}
}
