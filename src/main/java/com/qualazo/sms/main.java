/*
 * Runs the library screen: it lists every book in the shared SQLite database with its cover and
 * opens TextList for the tapped one. getData reads all BOOKS rows by ascending id, Base64-decodes
 * each name and turns each cover blob into a Bitmap, building the row maps that the adapter and
 * onItemClick both index by position. The tapped row's decoded name and cover go to TextList
 * through the intent. Leaving goes through a confirmation dialog, reached from the options menu or
 * by a second Back press, which sends the user home and ends the process.
 */
package com.qualazo.sms;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qualazo.sms.dashi.R;

import net.iharder.Base64;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class main extends Activity implements AdapterView.OnItemClickListener{
	private ListView gv;
	private List<Map<String, Object>> data;
	/**
	 * Shared by every getView call; it holds only the row currently being bound.
	 */
	private ViewHolder holder;
    private final int menu_back = 1;
    private final int menu_quit = 2;
    private SQLiteDatabase db;
    /**
     * Counts Back presses toward exit; it returns to 0 only after the dialog is shown, and there
     * is no time limit between presses.
     */
    private int quittime=0;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		gv = (ListView) findViewById(R.id.gridview_01);
		// A transparent cache color hint keeps the list from painting a solid color behind rows
		// while scrolling.
		gv.setCacheColorHint(0);
		
		data = getData();
		
		MyAdapter myadapter = new MyAdapter(this, data,
				R.layout.menuitem,
				new String[] { "itemImage", "itemText" }, new int[] {
						R.id.item_image, R.id.item_text });
		
		gv.setAdapter(myadapter);
		gv.setOnItemClickListener(this);
	}

	 public List<Map<String, Object>> getData() {
		 
		 Intent intent = getIntent();
		 Bundle tempBundle=intent.getExtras();

	        // Falls back to initDB when the application has not opened the database yet.
	        db = ((BWApplication) this.getApplication()).db;
			if(db == null){
				((BWApplication) this.getApplication()).initDB(main.this);
				db = ((BWApplication) this.getApplication()).db;
			}
	        
	        List<Map<String, Object>> listItem = new ArrayList<Map<String, Object>>();
	        
	     
			try {
	            System.out.println("before openDataBase");
	            // Columns by index below: 0 book id, 1 Base64 name, 2 cover image blob, 3
	            // position.
	            String[] column = new String[] {"BOOKS.BOOKID", "BOOKS.BOOKNAME", "BOOKS.BOOKIMG", "BOOKS.POSITION"};
	            String orderBy = "BOOKS.BOOKID ASC";

	            // 查询获得一个Cursor对象。
	            Cursor cursor = db.query("BOOKS", column, null, null,null , null, orderBy);

	            // 获得记录数。
	            Integer recordCount = cursor.getCount();
	            
	            System.out.println("selected chapters ==" + recordCount);

	            // 移到第一条记录。
	            cursor.moveToFirst();

	            // 循环读取记录内容。
	            int chapterCount = 0;
	            // An empty BOOKS table leaves the cursor after-last, so an empty list is returned.
	            while (cursor.isAfterLast() == false) {
	            	chapterCount++;
	            	Map<String, Object> map = new HashMap<String, Object>();
	            	// Fallback bytes used when a stored name is not valid Base64; the error is
	            	// only printed and the row is still added.
	            	byte[] temp = {49};
	            	try {
						temp = Base64.decode(cursor.getString(1));
					} catch (IOException e) {
						e.printStackTrace();
					}
	            	String s = new String(temp);
            		System.out.println(s);
            		// A NULL BOOKIMG value would throw at byteArray.length; bytes that
            		// BitmapFactory cannot decode give a null bitmap, and the row then shows no
            		// image.
            		byte[] byteArray = cursor.getBlob(2);
            		Bitmap bm =  BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
					ImageView imgview1 = new ImageView(this);
					RelativeLayout.LayoutParams param1 = new RelativeLayout.LayoutParams(80,20);
			        imgview1.setLayoutParams(param1);
			        imgview1.setAdjustViewBounds(false);
			        imgview1.setImageBitmap( bm );
					imgview1.setClickable(true);
					imgview1.setId(chapterCount);
		        	
					// Only these two keys are stored; onItemClick and getView read nothing else
					// from a book row.
					map.put("itemText", s);
	        		map.put("itemImage", bm);

	        		listItem.add(map);

		            // 移动到下一条记录。
		            cursor.moveToNext();
	            }
	            cursor.close();
				return listItem;
	        } catch(SQLException sqle){
	            // Rethrown as is, so a failing query propagates out of onCreate.
	            throw sqle;
	        }
	}

	 
	 @Override
	 public void onItemClick(AdapterView parent, View v, int location, long id) {
		 Bundle bundle = new Bundle();
		 
		 Map<String, Object> listItem=data.get(location);
		 // The decoded name is sent, and TextList Base64-encodes it again to find the chapters, so
		 // the name must come out of the decode and encode round trip unchanged.
		 String bookname = (String)listItem.get("itemText");
		 Bitmap bm = (Bitmap)listItem.get("itemImage");
		 Intent intent = new Intent(main.this, TextList.class);
		 // TextList reads this under "pic" and shows it on every chapter row.
		 intent.putExtra("pic", bm);
		 bundle.putString("bookname", bookname);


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
			// The position doubles as the row id passed to onItemClick.
			return position;
		}

		/**
		 * mAppList is the same list as data, so removing a row here also shifts the positions
		 * onItemClick reads.
		 */
		public void removeItem(int position) {
			mAppList.remove(position);
			notifyDataSetChanged();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Only a new view is inflated and searched; a recycled view carries its holder in the
			// tag.
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = mInflater.inflate(R.layout.menuitem, null);
				holder.imgview = (ImageView) convertView
						.findViewById(R.id.item_image);
				holder.title = (TextView) convertView
						.findViewById(R.id.item_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Log.i("onClick position", " is  onClick vid==" + position);

			// Reads data rather than mAppList; both refer to the same list.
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
		switch (item.getItemId()) {
			case menu_back:
				// Back finishes only this screen; the process keeps running.
				this.finish();
				break;
			case menu_quit:
			    Dialog dialog = new AlertDialog.Builder(this)
				.setIcon(R.drawable.help) //图标
				.setTitle(R.string.hint)  //提示标题
				.setMessage(R.string.exitMsg)  //提示内容
				.setPositiveButton(R.string.strOk, //确定按钮
				new DialogInterface.OnClickListener() { //设置按钮事件监听器

					public void onClick(DialogInterface dialog, int whichButton) {

		                // Asks ActivityManager to restart this package, brings the home screen
		                // forward with a new-task intent, then ends the process with System.exit.
		                ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);   
		                am.restartPackage(getPackageName());   
		                Intent i = new Intent(Intent.ACTION_MAIN);   
		                i.addCategory(Intent.CATEGORY_HOME);   
		                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);   
		                startActivity(i);   
		                System.exit(0);   
					}

				}).setNeutralButton(R.string.strCancel, //取消按钮
				new DialogInterface.OnClickListener() { //设置按钮事件监听器
					public void onClick(DialogInterface dialog, int which) {

					}
				}).create();//创建对话框
	                                           
	            dialog.show();
				break;
		}
		// Returns true for every item, so an id outside the switch is still reported as handled.
		return true;
	}
	
	@Override
	 public boolean onKeyDown(int keyCode,KeyEvent event){
	 // Only the first event of a press counts; repeats produced by holding Back are ignored here.
	 if(keyCode==KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0){
		 quittime++;
		 // A first press only warns with a toast that one more press will exit.
		 if(quittime==1)	 
		 	Toast.makeText(this,"再按一次将退出程序.", Toast.LENGTH_LONG).show();
		 if(quittime==2){
		    Dialog dialog = new AlertDialog.Builder(this)
			.setIcon(R.drawable.help) //图标
			.setTitle(R.string.hint)  //提示标题
			.setMessage(R.string.exitMsg)  //提示内容
			.setPositiveButton(R.string.strOk, //确定按钮
			new DialogInterface.OnClickListener() { //设置按钮事件监听器

				public void onClick(DialogInterface dialog, int whichButton) {

					((BWApplication) getApplication()).closedb();
	                ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);   
	                am.restartPackage(getPackageName());   
	                Intent i = new Intent(Intent.ACTION_MAIN);   
	                i.addCategory(Intent.CATEGORY_HOME);   
	                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);   
	                startActivity(i);   
	                System.exit(0);   
				}

			}).setNeutralButton(R.string.strCancel, //取消按钮
			new DialogInterface.OnClickListener() { //设置按钮事件监听器
				public void onClick(DialogInterface dialog, int which) {

				}
			}).create();//创建对话框
        
		    dialog.show();
		    // Reset right after showing the dialog, so after a cancel it takes two more presses to
		    // bring the dialog back.
		    quittime=0;
		 }
		 // Returning false without calling super keeps the default Back handling from finishing
		 // this activity.
		 return false;
	 }
	 // All other keys and repeated Back events go to the default handling.
	 return super.onKeyDown(keyCode, event);
	}
	
}
