/*
 * Runs the SQL text passed in the launching intent's "search_item" extra, turns every result row
 * into an ItemData and shows the rows in a list with thumbnails; tapping a row returns that row's
 * nMid to the caller as the activity result. onCreate calls getItems, which opens the database,
 * walks the cursor and closes the database in a finally block, then keeps the rows in mListData.
 * ItemAdapter reads that same field for its count and rows, so the field must be filled before the
 * adapter is attached. A missing or empty query, or one that yields no rows, finishes the activity
 * without setting a result.
 */
package com.zenlelio.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlelio.format.ItemData;
import com.zenlelio.lib.AsyncImageFileLoader;
import com.zenlelio.lib.DBUtil;
import com.zenlelio.lib.Utilis;
import com.fenrero.main.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class AShowSearch extends Activity
{
	/**
	 * Kept so the image callback can find a row's ImageView by its tag once a bitmap arrives
	 * later.
	 */
	ListView mListView = null;
	/**
	 * Shared with ItemAdapter and the click listener; a list position indexes it directly.
	 */
	List<ItemData> mListData = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_search_layout);

		String search = getIntent().getStringExtra("search_item");
		if (search != null && search.length() > 0)
		{
			mListData = getItems(search);

			// getItems returns null, not an empty list, for zero rows, a failed query or no
			// database, so both checks are needed.
			if (mListData != null && mListData.size() > 0) // 有資料
			{
				setTitle("搜尋結果共 (" + mListData.size() + ") 筆");

				ItemAdapter adapter = new ItemAdapter(this);
				mListView = (ListView) findViewById(R.id.listview);
				mListView.setAdapter(adapter);

				mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id)
					{
						Intent intent = new Intent();
						intent.putExtra("search_mid", mListData.get(position).nMid);
						setResult(RESULT_OK, intent);
						finish();
					} // End onItemClick
				});// End OnItemClickListener

				// The exit button is wired only on this branch; the other branches finish at once
				// and never need it.
				Button nStartSearch = (Button) findViewById(R.id.btn_exit);
				nStartSearch.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						finish();
					} // End onClick
				}); // End View.OnClickListener

			} // 有資料
			else
			{
				Toast.makeText(AShowSearch.this, "錯誤！找不到物品", Toast.LENGTH_SHORT).show();
				finish();
			}
		}
		else
		{
			finish();
		}
	}

	/**
	 * Returns null unless at least one row came back; exceptions are printed and swallowed, so the
	 * caller can't tell an error from no match.
	 */
	private List<ItemData> getItems(String search)
	{
		List<ItemData> listData = null;
		SQLiteDatabase db = Utilis.getDB(this);
		if (db != null)
		{
			try
			{
				Cursor cursor = db.rawQuery(search, null);
				if (cursor != null)
				{
					int nNo = cursor.getCount();
					if (nNo > 0) // 有資料
					{
						listData = new ArrayList<ItemData>();

						// moveToFirst then getCount steps of moveToNext visit each row once;
						// parseDetailData reads the current row, e.g. 3 rows are read at positions
						// 0, 1 and 2.
						cursor.moveToFirst();
						for (int k = 0; k < cursor.getCount(); k++)
						{
							ItemData data = DBUtil.CItem.parseDetailData(cursor);
							listData.add(data);
							cursor.moveToNext();
						} // for
					} // 有資料
					cursor.close();
				} // cursor != null
			} // try
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				db.close();
			}
		} // end if
		return listData;
	} // End getItems

	/**
	 * Builds its own query: param "P5" (any case) is matched by equality with key appended
	 * unquoted, e.g. "P5=12"; any other column uses a substring match, e.g. "Name like '%abc%'".
	 * An empty or null key returns null at once, and the passed database is left open.
	 */
	private List<ItemData> getSearchItem(SQLiteDatabase db, String param, String key)
	{
		List<ItemData> listData = null;
		if (key == null || key.length() <= 0)
			return null;
		try
		{
			StringBuffer buf = new StringBuffer();
			buf.append("Select B.Name,A.* from qdetail A inner join qc_country B on A.COUNTRY=B._ID WHERE ");

			if (param.equalsIgnoreCase("P5"))
			{
				buf.append("P5=").append(key);
			}
			else
			{
				buf.append(param).append(" like '%").append(key).append("%'");
			}

			Cursor cursor = db.rawQuery(buf.toString(), null);
			if (cursor != null)
			{
				int nNo = cursor.getCount();
				if (nNo > 0) // 有資料
				{
					listData = new ArrayList<ItemData>();

					cursor.moveToFirst();
					for (int k = 0; k < cursor.getCount(); k++)
					{
						ItemData data = DBUtil.CItem.parseDetailData(cursor);
						listData.add(data);
						cursor.moveToNext();
					} // for
				} // 有資料
				cursor.close();
			} // cursor != null
		} // try
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return listData;
	} // End getSearchItem

	/**
	 * getItem and getItemId return fixed values; the click listener reads mListData by position
	 * instead.
	 */
	public class ItemAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;
		private AsyncImageFileLoader asyncImageFileLoader;

		public ItemAdapter(Context cnt)
		{
			mInflater = LayoutInflater.from(cnt);
			asyncImageFileLoader = new AsyncImageFileLoader();
		}

		public int getCount()
		{
			// Safe to call without a null check only because the adapter is created after
			// mListData is known to be non-empty.
			return mListData.size();
		}

		public Object getItem(int position)
		{
			return null;
		}

		public long getItemId(int position)
		{
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			// A recycled row reuses its ViewHolder from the tag, skipping the findViewById calls.
			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.list_item, null);
				holder = new ViewHolder();
				holder.imageItem = (ImageView) convertView.findViewById(R.id.img_pic);
				holder.textGoodsNo = (TextView) convertView.findViewById(R.id.text_goodsno);
				holder.textImpo = (TextView) convertView.findViewById(R.id.text_impo);
				holder.textName = (TextView) convertView.findViewById(R.id.text_name);
				holder.textNumber = (TextView) convertView.findViewById(R.id.text_number);
				holder.textMoney = (TextView) convertView.findViewById(R.id.text_money);
				holder.textCountry = (TextView) convertView.findViewById(R.id.text_country);

				holder.textCompany = (TextView) convertView.findViewById(R.id.text_company);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			ItemData data = mListData.get(position);
			DecimalFormat myformat = new DecimalFormat("0.0");
			// The tag joins file and position, e.g. "a.jpg" at position 3 gives "a.jpg3"; if the
			// row is recycled before the callback fires, its tag changes, findViewWithTag finds
			// nothing and the late bitmap is dropped.
			String tag = data.pic1 + position;
			holder.imageItem.setTag(tag);
			if (data.pic1 != null && data.pic1.length() > 0)
			{

				Bitmap cachedBitmap = asyncImageFileLoader.loadBitmap(data.pic1, 70, 96, tag,
						new AsyncImageFileLoader.ImageCallback()
				{
					public void imageCallback(final Bitmap imageBitmap, final String imageFile, String tag)
					{
						ImageView imageViewByTag = (ImageView) mListView.findViewWithTag(tag);
						if (imageViewByTag != null && imageBitmap != null)
						{
							imageViewByTag.setImageBitmap(imageBitmap);
						}
					}
				});
				// A non-null return is shown at once; otherwise the row keeps whatever image it
				// had until the callback sets the new one.
				if (cachedBitmap != null)
				{
					holder.imageItem.setImageBitmap(cachedBitmap);
				}
			}
			else
			{
				holder.imageItem.setImageResource(R.drawable.img_empty);
			}
			holder.textName.setText(data.goodsname);
			holder.textGoodsNo.setText(data.GoodsNo);
			holder.textImpo.setText("總件數 " + data.nTotalCount);

			// Shows count times dP1, then count times dP0, at one decimal, e.g. count 4, dP1 2.5,
			// dP0 1.25 gives "$10.0/5.0".
			holder.textMoney.setText("$" + myformat.format(data.nTotalCount * data.dP1) + "/" + myformat.format(data.nTotalCount * data.dP0));
			// textCountry shows batch and textNumber shows sourceNo, whatever their view names
			// say.
			holder.textCountry.setText(data.batch);

			holder.textCompany.setText(data.supply);
			holder.textNumber.setText(data.sourceNo);
			return convertView;
		} // End getView

		private class ViewHolder
		{
			ImageView imageItem;
			TextView textGoodsNo;
			TextView textImpo;
			TextView textName;
			TextView textNumber;
			TextView textMoney;
			TextView textCountry;
			TextView textCompany;
		}
	} // End ItemAdapter
} // End AShowSearch
