/*
 * Shows one chapter of a book stored in the shared SQLite database, lets the reader step to the
 * previous or next chapter, and can pass the shown text to the SMS composer. onCreate reads the
 * book id, chapter number, total chapter count and book name from the launching intent. It then
 * runs a join of CHAPTERS and BOOKS for that chapter and Base64-decodes the content into the text
 * view. prechapter and nextchapter move currentchapternumber by one, save it through
 * setlastreadchapter, and rerun the same query. The ad callbacks set the application-wide
 * adClicked flag, and onCreate reads that flag to decide whether to hide the ad layout.
 */
package com.qualazo.sms;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.admogo.AdMogoLayout;
import com.admogo.AdMogoListener;
import com.qualazo.sms.dashi.R;

import net.iharder.Base64;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registers itself as the ad layout's listener, so the ad callbacks at the end of the class
 * receive its events.
 */
public class BookContent extends Activity implements AdMogoListener {

	private static final String TAG = BookContent.class.getName();
	private TextView textview;
	private TextView textviewbookcontent;
	private TextView textviewchaptername;
	private ImageButton btn_sendmsg;
	private ImageButton btn_pre;
	private ImageButton btn_next;
	private SQLiteDatabase db;
	TitleView titleView;

	/**
	 * Navigation treats 1 as the first chapter; after each successful query it is overwritten with
	 * the CHAPTERNUM read from the row.
	 */
	private int currentchapternumber = 0;
	private int currentbookid = 0;
	private int currentchapterid = 0;
	/**
	 * Upper bound checked by nextchapter and shown as the denominator in the title.
	 */
	private int totalchapternumber = 0;
	private static final float DEFAULT_WIDTH = 320;
	private static final float DEFAULT_HEIGHT = 480;
	/**
	 * Screen width divided by 320; for example, a 480-pixel-wide screen gives 1.5.
	 */
	private float width_scale = 1.0f;// 相对于320标准屏的横向比例

	/**
	 * Screen height divided by 480; an 800-pixel-high screen gives about 1.67, so the text size
	 * set below becomes about 33.
	 */
	private float height_scale = 1.0f;
	private DisplayMetrics dm;// 屏幕分辨率对象
	private AdMogoLayout adMogoLayoutCode;
	private LinearLayout linearLayout;
	
	private Toast toast = null;
	private String bookname1="";
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 设置无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The title feature is requested before any content view is set, because Android only
		// accepts window feature requests before content is added.
		super.onCreate(savedInstanceState);

		Log.v(TAG, "onCreate .......");

		Intent mIntent = this.getIntent();
		Bundle mBundle = mIntent.getExtras();
		// The launching intent must carry extras, or mBundle is null; a missing int key reads as
		// 0.
		int bookid = mBundle.getInt("bookid");
		Log.v(TAG, "onCreate bookid is.......  " + bookid);
		currentbookid = bookid;

		int chapternum = mBundle.getInt("chapternumber");
		currentchapternumber = chapternum;

		int chapterid = mBundle.getInt("chapterid");
		currentchapterid = chapterid;
		
		totalchapternumber = mBundle.getInt("totalchapternumber");

		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		String hintmsg = "pix is:" + dm.widthPixels + " * " + dm.heightPixels;
		// 计算相对于默认屏幕的比例系数
		width_scale = dm.widthPixels / DEFAULT_WIDTH;// 宽度比例
		height_scale = dm.heightPixels / DEFAULT_HEIGHT;// 高度比例

		setContentView(R.layout.bookcontent);

		Window win = this.getWindow();
		win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// The database handle lives on BWApplication and is created lazily with initDB when
		// absent; the navigation methods and setlastreadchapter repeat this pattern.
		db = ((BWApplication) getApplication()).db;
        if(db==null)
        {
        	((BWApplication) getApplication()).initDB(this);
        	db = ((BWApplication) getApplication()).db;
        }
		
		// Bound in order to the two placeholders in the selection: book id first, then chapter
		// number.
		String[] mParams = { String.valueOf(bookid), String.valueOf(chapternum) };

		System.out.println("selected bookid ==" + bookid);

		textviewbookcontent = (TextView) findViewById(R.id.TextViewBookContent);

		textviewbookcontent.setMovementMethod(ScrollingMovementMethod
				.getInstance());
		textviewbookcontent.setTextSize(20 * height_scale);

		try {
			System.out.println("before openDataBase");
			
			String [] mColumns = {"CHAPTERS.ID","CHAPTERS.BOOKID","CHAPTERS.CHAPTERNUM","CHAPTERS.CHAPTERTITLE","BOOKS.BOOKNAME","CHAPTERS.CHAPTERCONTENT"};
		    // Implicit join of CHAPTERS and BOOKS on BOOKID, filtered by book and chapter number;
		    // the code below reads index 2 as CHAPTERNUM, 3 as CHAPTERTITLE and 5 as
		    // CHAPTERCONTENT.
		    Cursor mCursor = db.query("CHAPTERS,BOOKS", mColumns,"CHAPTERS.BOOKID=?" +" AND "+"BOOKS.BOOKID=CHAPTERS.BOOKID AND CHAPTERS.CHAPTERNUM=? ", 
					                    mParams, null,null,"CHAPTERS.CHAPTERNUM ASC");

			Integer  chapternumber = mCursor.getCount();
			System.out.println("selected chapters ==" + chapternumber);
			// On an empty cursor this returns false, which is why the reads are guarded by the
			// count check.
			mCursor.moveToFirst();

			TextView tx = (TextView) findViewById(R.id.TextViewBookContent);

			// tx is the same view as textviewbookcontent, so this size replaces the scaled size
			// set earlier.
			tx.setTextSize(20);
			if (chapternumber > 0) {
				currentchapternumber=mCursor.getInt(2);
				// This default stays in place if decoding throws, so the view shows it instead of
				// the activity failing.
				byte[] contentBytes = { 49 };
				try {
				 contentBytes = Base64.decode(mCursor.getString(5));
				} catch (IOException e1) {
				 e1.printStackTrace();
				}
				
				// Decoded bytes become text through the platform default charset.
				String chaptercontent = new String(contentBytes);

				tx.setText(chaptercontent);

				byte[] contentBytes1 = { 49 };
				try {
					 contentBytes1 = Base64.decode(mCursor.getString(3));
				} catch (IOException e1) {
				          e1.printStackTrace();
				}

				String booktitle1 = new String(contentBytes);
			}
			mCursor.close();

		} catch (SQLException sqle) {
			// SQLException is unchecked, so a query failure propagates out of onCreate and the
			// activity is not created.
			throw sqle;
		}

		
		titleView = (TitleView) findViewById(R.id.titleview);
		// The left button closes the activity through Listener_cancle.
		titleView.setLeftButton("返回",Listener_cancle);
		Intent theintent=this.getIntent();		
		Bundle bunble =theintent.getExtras();
		  bookname1=bunble.getString("bookname");
		// For example, book name "Tales", chapter 3 of 12 gives the title "Tales(3/12)".
		titleView.setTitle(bookname1+"(" + currentchapternumber +"/"+totalchapternumber+ ")");
		titleView.setRightButtonSeeN(View.GONE);

		btn_sendmsg = (ImageButton) findViewById(R.id.btn_send);
		btn_sendmsg.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// Takes the whole text currently in the view, which is the decoded chapter last
				// loaded.
				String smsBody = textviewbookcontent.getText().toString();
				Intent smsIntent = new Intent(Intent.ACTION_VIEW);
				smsIntent.putExtra("sms_body", smsBody);
				// ACTION_VIEW with the mms-sms type opens the messaging composer, prefilled from
				// the sms_body extra.
				smsIntent.setType("vnd.android-dir/mms-sms");
				BookContent.this.startActivity(smsIntent);

			}
		});

		btn_pre = (ImageButton) findViewById(R.id.btn_pre);
		btn_pre.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				prechapter();
			}
		});

		btn_next = (ImageButton) findViewById(R.id.btn_next);
		btn_next.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				nextchapter();
			}
		});

		adMogoLayoutCode = (AdMogoLayout) findViewById(R.id.admogo_layout);
       	adMogoLayoutCode.setAdMogoListener( this); // 设置监听器
		
       	// Parsed from a string resource; a non-numeric value would throw NumberFormatException
       	// here.
       	int adswitch = Integer.valueOf(this.getString(R.string.hintswitch));
		
		// With the switch on, the ad is hidden if it was already clicked during this application
		// run; otherwise the hint toast is shown now and again shortly after.
		if( adswitch == 1)
		{
			if(((BWApplication) getApplication()).adClicked==1)
			{
				this.adMogoLayoutCode.setVisibility(View.GONE);
			}
			else
			{
				toast = Toast.makeText(this, "广告被点击会消失，不再影响本次文章部分的阅读，感谢您的支持！", Toast.LENGTH_LONG);
				initToast();
				execToast();
			}
		}
	}
	
	/**
	 * Shows the toast a second time after 30 ms, then cancels the timer so its thread ends after
	 * this single run.
	 */
	private void execToast() {
		
		final Timer timer = new Timer();
		  timer.schedule(new TimerTask() {
			   public void run() {		    
			    initToast();
			    timer.cancel();
			   }
			  }, 30);
		   
	}

	/**
	 * Requires toast to have been created in onCreate.
	 */
	private void initToast() {
		toast.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	/******************* 自定义实现函数 ************************/
	

	public void prechapter() {
		// Chapter 1 or lower is the start, so only a warning dialog is shown and nothing is
		// queried.
		if (currentchapternumber <= 1) {
			new AlertDialog.Builder(BookContent.this).setMessage(getResources().getString(R.string.warnfirstchapter))
					.setPositiveButton("Ok", null).show();
		} else {

			currentchapternumber--;
			// The new number is saved before the query, so LASTCHAPTERNUM holds the requested
			// chapter even if no row matches.
			setlastreadchapter();
			titleView.setTitle(bookname1+"(" + currentchapternumber +"/"+totalchapternumber+ ")");

			db = ((BWApplication) getApplication()).db;
	        if(db==null)
	        {
	        	((BWApplication) getApplication()).initDB(this);
	        	db = ((BWApplication) getApplication()).db;
	        }
			String[] mParams = { String.valueOf(currentbookid),
					String.valueOf(currentchapternumber) };

			System.out.println("selected bookid ==" + currentbookid);

			textviewbookcontent = (TextView) findViewById(R.id.TextViewBookContent);

			textviewbookcontent.setMovementMethod(ScrollingMovementMethod
					.getInstance());

			try {
				System.out.println("before openDataBase");
				
				String [] mColumns = {"CHAPTERS.ID","CHAPTERS.BOOKID","CHAPTERS.CHAPTERNUM","CHAPTERS.CHAPTERTITLE","BOOKS.BOOKNAME","CHAPTERS.CHAPTERCONTENT"};
			    Cursor mCursor = db.query("CHAPTERS,BOOKS", mColumns,"CHAPTERS.BOOKID=?" +" AND "+"BOOKS.BOOKID=CHAPTERS.BOOKID AND CHAPTERS.CHAPTERNUM=? ", 
						                    mParams, null,null,"CHAPTERS.CHAPTERNUM ASC");

				
				Integer chapternumber = mCursor.getCount();
				System.out.println("selected chapters ==" + chapternumber);
				mCursor.moveToFirst();

				TextView tx = (TextView) findViewById(R.id.TextViewBookContent);

				// When no row matches, the view keeps the previous chapter's text while the title
				// already shows the new number.
				if (chapternumber > 0) {
					currentchapternumber=mCursor.getInt(2);
					byte[] contentBytes = { 49 };
					try {
					 contentBytes = Base64.decode(mCursor.getString(5));
					} catch (IOException e1) {
					 e1.printStackTrace();
					}
					
					String chaptercontent = new String(contentBytes);

					tx.setText(chaptercontent);

					byte[] contentBytes1 = { 49 };
					try {
						 contentBytes1 = Base64.decode(mCursor.getString(3));
					} catch (IOException e1) {
					          e1.printStackTrace();
					}

					String booktitle1 = new String(contentBytes);
				}
				mCursor.close();

			} catch (SQLException sqle) {
				throw sqle;
			}

		}

	}

	
	public void nextchapter() {
		// At or past the total count, only a warning is shown; otherwise the steps mirror
		// prechapter with the number moved up.
		if (currentchapternumber >=totalchapternumber) {
			new AlertDialog.Builder(BookContent.this).setMessage(getResources().getString(R.string.warnlastchapter))
					.setPositiveButton("Ok", null).show();
		} else {

			currentchapternumber++;
			setlastreadchapter();
			titleView.setTitle(bookname1+"(" + currentchapternumber +"/"+totalchapternumber+ ")");

			db = ((BWApplication) getApplication()).db;
	        if(db==null)
	        {
	        	((BWApplication) getApplication()).initDB(this);
	        	db = ((BWApplication) getApplication()).db;
	        }
			String[] mParams = { String.valueOf(currentbookid),
					String.valueOf(currentchapternumber) };

			System.out.println("selected bookid ==" + currentbookid);

			textviewbookcontent = (TextView) findViewById(R.id.TextViewBookContent);

			textviewbookcontent.setMovementMethod(ScrollingMovementMethod
					.getInstance());

			try {
				System.out.println("before openDataBase");
				
				String [] mColumns = {"CHAPTERS.ID","CHAPTERS.BOOKID","CHAPTERS.CHAPTERNUM","CHAPTERS.CHAPTERTITLE","BOOKS.BOOKNAME","CHAPTERS.CHAPTERCONTENT"};
			    Cursor mCursor = db.query("CHAPTERS,BOOKS", mColumns,"CHAPTERS.BOOKID=?" +" AND "+"BOOKS.BOOKID=CHAPTERS.BOOKID AND CHAPTERS.CHAPTERNUM=? ", 
						                    mParams, null,null,"CHAPTERS.CHAPTERNUM ASC");

				
				
				Integer chapternumber = mCursor.getCount();
				System.out.println("selected chapters ==" + chapternumber);
				mCursor.moveToFirst();

				TextView tx = (TextView) findViewById(R.id.TextViewBookContent);

				if (chapternumber > 0) {
					// Keeps the stored CHAPTERNUM as the current position for later navigation.
					currentchapternumber=mCursor.getInt(2);
					byte[] contentBytes = { 49 };
					try {
					 contentBytes = Base64.decode(mCursor.getString(5));
					} catch (IOException e1) {
					 e1.printStackTrace();
					}
					
					String chaptercontent = new String(contentBytes);

					tx.setText(chaptercontent);

					byte[] contentBytes1 = { 49 };
					try {
						 contentBytes1 = Base64.decode(mCursor.getString(3));
					} catch (IOException e1) {
					          e1.printStackTrace();
					}

					String booktitle1 = new String(contentBytes);
				}
				mCursor.close();

			} catch (SQLException sqle) {
				throw sqle;
			}

		}

	}
	
	/**
	 * Used by the title view's left button; finishing returns to the previous activity.
	 */
	private View.OnClickListener Listener_cancle=new  View.OnClickListener(){

		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * Writes currentchapternumber into BOOKS.LASTCHAPTERNUM for the current book; both values are
	 * ints and are joined straight into the SQL text.
	 */
	public void setlastreadchapter() {
		db = ((BWApplication) getApplication()).db;
        if(db==null)
        {
        	((BWApplication) getApplication()).initDB(this);
        	db = ((BWApplication) getApplication()).db;
        }

		try {
			db.execSQL("UPDATE BOOKS SET LASTCHAPTERNUM ="+currentchapternumber +" WHERE BOOKID="+currentbookid);
			} catch (SQLException sqle) {
			// Unchecked, so a failed update aborts the calling navigation step before its query
			// runs.
			throw sqle;
			}

	}

	/**
	 * Nothing is done when no ad is received; the method exists to satisfy the listener interface.
	 */
	@Override
	public void onFailedReceiveAd() {
		
	}

	@Override
	public void onReceiveAd() {
	}

	/**
	 * Setting adClicked on the application makes later BookContent instances hide the ad at
	 * creation; this instance hides its layout only when the switch resource is 1.
	 */
	@Override
	public void onClickAd() {
		 ((BWApplication) getApplication()).adClicked=1;
		 
		 int adswitch = Integer.valueOf(this.getString(R.string.hintswitch));
			
			if( adswitch == 1)
			{
				this.adMogoLayoutCode.setVisibility(View.GONE);
				Toast.makeText(this, "非常感激您的支持！", 3).show();
			}
			else
			{
		        Toast.makeText(this, "非常感激您的支持！", 3).show();
			}
	}

	/**
	 * Left empty; dialog close events need no handling here.
	 */
	@Override
	public void onCloseMogoDialog() {
		
	}
}
