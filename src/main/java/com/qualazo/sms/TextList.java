/*
 * Shows the chapters of one book as a list and opens the tapped chapter. onCreate calls getData,
 * which takes the book name and cover bitmap from the launching intent and Base64-encodes the name
 * to match how BOOKS stores it. It then reads that book's chapters from the application-wide
 * SQLite database in chapter-number order. The resulting list of row maps is shared by the adapter
 * and onItemClick, so a row position indexes the same map in both. A tap forwards the row's ids,
 * the chapter count and the plain book name to BookContent.
 */
package com.qualazo.sms;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qualazo.sms.dashi.R;

import net.iharder.Base64;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TextList extends Activity implements AdapterView.OnItemClickListener{
	
	private ListView gv;
	/**
	 * Row maps built once in onCreate; the adapter holds this same list object and getView also
	 * reads it directly, so every view keeps the same positions.
	 */
	private List<Map<String, Object>> data;
	/**
	 * Plain, not Base64, book name from the intent, kept so onItemClick can pass it on.
	 */
	private String bookname;
	/**
	 * Shared by every getView call and overwritten on each one, so it only refers to the row
	 * currently being bound.
	 */
	private ViewHolder holder;
    private final int menu_back = 1;
    private final int menu_quit = 2;
    /**
     * The application's shared database handle; getData calls initDB when it is still null.
     */
    private SQLiteDatabase db;
    private int pic=0;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.textlist);

		gv = (ListView) findViewById(R.id.gridview_01);
		// A cache color hint of 0 is transparent, so the list does not paint a solid color behind
		// rows while scrolling.
		gv.setCacheColorHint(0);
		
		// Must run before the adapter is built, because both the adapter and the click handler
		// index this list.
		data = getData();
		
		MyAdapter myadapter = new MyAdapter(this, data,
				R.layout.textlist,
				new String[] { "itemImage", "itemText" }, new int[] {
						R.id.item_image, R.id.item_text });
		
		
		gv.setAdapter(myadapter);
		gv.setOnItemClickListener(this);
	}
	
	 public List<Map<String, Object>> getData() {
		 Intent intent = getIntent();
		 Bundle tempBundle=intent.getExtras();
		 // Expects a "bookname" string and a "pic" bitmap extra, as main.onItemClick supplies; a
		 // missing name fails at getBytes below.
		 bookname = tempBundle.getString("bookname");
		 Bitmap bm = (Bitmap)intent.getParcelableExtra("pic");

	        System.out.println("bookname=="+bookname);
	        // BOOKS.BOOKNAME holds Base64 text (main decodes it), so the name is encoded the same
	        // way before matching; getBytes uses the platform default charset, which has to agree
	        // with the stored names.
	        byte[] bookTemp=bookname.getBytes();
	        String booktitle=Base64.encodeBytes(bookTemp);
	        
	        System.out.println("booktitle=="+booktitle);
	        db = ((BWApplication) this.getApplication()).db;
			// Initializing here lets this screen open even if nothing earlier has set up the
			// database.
			if(db == null){
				((BWApplication) this.getApplication()).initDB(TextList.this);
				db = ((BWApplication) this.getApplication()).db;
			}
	        
	        List<Map<String, Object>> listItem = new ArrayList<Map<String, Object>>();
	        
	        String[] selectionArgs = {booktitle};
	        
			try {
	            System.out.println("before openDataBase");
	            String[] column = new String[] {"CHAPTERS.ID", "CHAPTERS.BOOKID", "CHAPTERS.CHAPTERNUM", "CHAPTERS.CHAPTERTITLE", "BOOKS.BOOKNAME", "BOOKS.LASTCHAPTERNUM", "BOOKS.POSITION"};
	            // The comma-separated table list plus this BOOKID equality acts as an inner join,
	            // so a book with no chapters yields no rows.
	            String selection = "BOOKS.BOOKNAME=? AND BOOKS.BOOKID=CHAPTERS.BOOKID ";
	            String orderBy = "CHAPTERS.CHAPTERNUM ASC";

	            // 查询获得一个Cursor对象。
	            Cursor cursor = db.query("CHAPTERS,BOOKS", column, selection, selectionArgs, null, null, orderBy);

	            // 获得记录数。
	            Integer recordCount = cursor.getCount();
	            
	            System.out.println("selected chapters ==" + recordCount + " booktitle ==" + booktitle );

	            // 移到第一条记录。
	            cursor.moveToFirst();

	            // 循环读取记录内容。
	            int chapterCount = 0;
	            // Columns follow the array above: 0 chapter id, 1 book id, 2 chapter number, 3
	            // Base64 title. On an empty result moveToFirst leaves the cursor after-last, so
	            // the loop is skipped and an empty list comes back.
	            while (cursor.isAfterLast() == false) {
	            	chapterCount++;
	            	// Fallback bytes used when the stored title is not valid Base64; the error is
	            	// only printed and the row is still added.
	            	byte[] temp = {49};
	            	try {
						temp = Base64.decode(cursor.getString(3));
					} catch (IOException e) {
						e.printStackTrace();
					}
	            	// Converted with the platform default charset, matching the encoding step
	            	// above.
	            	String s = new String(temp);
            		System.out.println(s);

	            	Map<String, Object> map = new HashMap<String, Object>();
	        		// Every row shows the same cover bitmap that the caller passed in.
	        		map.put("itemImage", bm);
	        		map.put("itemText", s);
	        		// Stored as boxed Integers; onItemClick casts them back, so these keys and
	        		// types must stay in step.
	        		map.put("bookid", cursor.getInt(1));
	        		map.put("chapterid", cursor.getInt(0));
	        		map.put("chapternumber", cursor.getInt(2));
	        		listItem.add(map);

		            // 移动到下一条记录。
		            cursor.moveToNext();
	            }
	            cursor.close();

				return listItem;
	        } catch(SQLException sqle){
	            // Rethrown as is, so a failing query propagates out of onCreate instead of showing
	            // an empty list.
	            throw sqle;
	        }
	}

	 
	 @Override
	 public void onItemClick(AdapterView parent, View v, int location, long id) {
		 Bundle bundle = new Bundle();
		 
		 Map<String, Object> listItem=data.get(location);
		 bundle.putInt("bookid", (Integer)listItem.get("bookid"));
		 bundle.putInt("chapterid", (Integer)listItem.get("chapterid"));
		 bundle.putInt("chapternumber", (Integer)listItem.get("chapternumber"));
		 // Equals the number of chapters, since getData adds one map per chapter row.
		 bundle.putInt("totalchapternumber", data.size());
		 // The plain name goes to BookContent, not the Base64 form used for the query.
		 bundle.putString("bookname", bookname);
		 Log.i("onItemClick", "bookid " + listItem.get("bookid"));
		 Log.i("onItemClick", "chapterid " + listItem.get("chapterid"));
		 Log.i("onItemClick", "chapternumber " + listItem.get("chapternumber"));

		 Intent intent = new Intent(TextList.this, BookContent.class);
		 intent.putExtras(bundle);
		 startActivity(intent);
	 }

	public class ViewHolder {
		public ImageView imgview;
		public TextView title;
		public LinearLayout layout;
	}

	public class MyAdapter extends BaseAdapter {
		private Context mContext;
		private List<Map<String, Object>> mAppList;
		private LayoutInflater mInflater;

		public MyAdapter(Context context, List<Map<String, Object>> appList,
				int resource, String[] from, int[] to) {
			mAppList = appList;
			mContext = context;
			mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return mAppList.size();
		}

		@Override
		public Object getItem(int position) {
			return mAppList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the row id, which is the id onItemClick receives.
			return position;
		}

		/**
		 * mAppList is the same list object as data, so removing a row here also shifts the
		 * positions onItemClick reads.
		 */
		public void removeItem(int position) {
			mAppList.remove(position);
			notifyDataSetChanged();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Only a new view is inflated and searched; a recycled view carries its holder in the
			// tag, which avoids repeated findViewById calls.
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = mInflater.inflate(R.layout.textlistitem, null);
				holder.imgview = (ImageView) convertView
						.findViewById(R.id.item_image);
				holder.title = (TextView) convertView
						.findViewById(R.id.item_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Log.i("onClick position", " is  onClick vid==" + position);

			Map<String, Object> listItem=data.get(position);
		if (listItem != null) {
			holder.title.setText((String)listItem.get("itemText"));
			holder.imgview.setImageBitmap ( (Bitmap) listItem.get("itemImage") );
		}
		return convertView;
		}

		class lvButtonListener implements View.OnClickListener {
			private int position;

			lvButtonListener(int pos) {
				position = pos;
			}

			@Override
			public void onClick(View v) {
			}

			private void delDBBookmark() {
			}

			protected void ShowWordMeans() {
				Map<String, Object> listItem=data.get(position);
				String means = (String)listItem.get("itemMeans");
				int bookid = (Integer)listItem.get("bookid");
				int chapterid = (Integer)listItem.get("chapterid");
				String text = (String)listItem.get("itemText");
				String readText = (String)listItem.get("itemReadText");
			}
		}

		class voiceButtonListener implements View.OnClickListener {
			private int position;

			voiceButtonListener(int pos) {
				position = pos;
			}

			@Override
			public void onClick(View v) {
			}

			protected void ShowWordMeans() {
			}
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, menu_back, 0, "返回");
		menu.add(0, menu_quit, 0, "退出");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for every item, so an id outside the switch is still reported as handled.
		switch (item.getItemId()) {
			case menu_back:
				this.finish();
				break;
			case menu_quit:
				// Any exception while building or showing the dialog is swallowed, so quit then
				// does nothing.
				try{
					// The cancel button has a null listener, so clicking it only dismisses the
					// dialog.
					new AlertDialog.Builder(this).setMessage("确定退出吗？")
						.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// 退出: as on the book list, home comes forward before the process ends.
								Intent i = new Intent(Intent.ACTION_MAIN);
								i.addCategory(Intent.CATEGORY_HOME);
								i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(i);
								System.exit(0);
							}
						}).setNegativeButton("取消", null).create().show();
				}
			    catch(Exception e)
			    {
			    }
				break;
		}
		return true;
	}
}
