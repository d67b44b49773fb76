/*
 * Keeps app-wide state in an Android Application subclass: server base addresses, current
 * selection ids, HTTP timeouts and an open SQLite handle in db. CheckNetWork, GetVersionCode and
 * GetWebAddressList each fetch an XML document over HTTP and walk it with an XmlPullParser,
 * watching for a "classes" element and, after it, "item" elements. All three share the
 * startEntryElementFlag field. init or initDB must run before the login-table methods, because
 * those two are the only code here that assign db.
 */
package com.qualazo.sms;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class BWApplication extends Application
{  
	/**
	 * Assigned only by init and initDB in this class; every query method below dereferences it, so
	 * it is null until one of those has run.
	 */
	public SQLiteDatabase db;
	public String ljg="测试数据";
	private  String TAG="BWApplication";
    public String packagename = "";
    public String WEBADDRESS="http://203.0.113.10";
    /**
     * Built once when the field initializers run, after WEBADDRESS is already set; reassigning
     * WEBADDRESS later does not update this value.
     */
    public String BOOKSTOREADDRESS=WEBADDRESS+"/bs" ;
    public String rootpath = "";
    public int debugmode=0;
    public int m_currentbookid=0;
    /**
     * Connection timeout in milliseconds, applied in CheckNetWork together with timeoutSocket, the
     * read timeout; GetVersionCode and GetWebAddressList use a client without these limits.
     */
    public int timeoutConnection = 3000;
    public int timeoutSocket = 5000;
    public int score=0;
    public int m_currentgid=0;
    public int m_currentstyle=0;
    public int m_currenttype=0;
    public int remoteversion=0;
    public String SDCARDHOMEPATH="/sdcard/bkstore/";
    public int BOOKPRICE=50;
    public int adClicked=0;
    /**
     * Tag names are matched with equalsIgnoreCase, so "Classes" or "ITEM" in the XML also match.
     */
    private String kEntryElementName = "classes"; 
    private String kEntryItemName = "item"; 
    private Boolean startItemElementFlag=false;
    /**
     * Set to true when a "classes" start tag is seen and never set back to false here, so it stays
     * true across later calls of all three parsing methods.
     */
    private Boolean startEntryElementFlag=false;
    /**
     * Filled by GetWebAddressList with the bsurl attribute of each matching item element.
     */
    private ArrayList<String> webaddresslist = new ArrayList<String>();
    /**
     * Has no IF NOT EXISTS clause, so running it a second time fails once the table exists.
     */
    private static final String DB_CREATE = "create table logininf (name text , pwd text)";
    public BWApplication()
	{
		
	}
    
    /**
     * Appends a fixed path to the base address str and reports true only when the returned XML has
     * a "classes" element whose count attribute parses to a positive number. Every failure,
     * including network errors, returns false, because the outer catch swallows the exception.
     */
    public boolean CheckNetWork(String str)
    {
       		   Log.i("HotData", " 000") ;
            // These parameters bound both connecting and waiting for data, so an unreachable
            // server makes the check fail after a few seconds instead of blocking.
            HttpParams httpParameters = new BasicHttpParams();
            // Set the timeout in milliseconds until a connection is established.
            HttpConnectionParams.setConnectionTimeout(httpParameters, this.timeoutConnection);
            // Set the default socket timeout (SO_TIMEOUT) 
            // in milliseconds which is the timeout for waiting for data.
            HttpConnectionParams.setSoTimeout(httpParameters, this.timeoutSocket);

         	     HttpClient client = new DefaultHttpClient(httpParameters);

         	     StringBuilder builder = new StringBuilder();
         	     HttpGet myget = new HttpGet(str+"/bookstore/net.php");
         	     try {
         		    HttpResponse response;
         	        response = client.execute(myget);  
         	       System.out.println("HTTP"+builder.toString());
         	        Log.i("HTTP", builder.toString());
         	       XmlPullParserFactory pullFactory;
         	        pullFactory = XmlPullParserFactory.newInstance();
         	        Log.i("HTTP 1", builder.toString());
         	               InputStream inStream = response.getEntity().getContent();
         	        Log.i("HTTP 2", builder.toString());
         	        XmlPullParser xmlPullParser = pullFactory.newPullParser();
         	        Log.i("HTTP 3", builder.toString());
         	        xmlPullParser.setInput(inStream, "UTF-8");
         	        Log.i("HTTP 4", builder.toString());
         	      
         	 	       Log.i("HTTP 2 ", builder.toString());
         	 	      System.out.println("HTTP 1"+builder.toString());
         	        
         	 	      boolean done = false; //标志解析的是否解析完毕
         	 	     int eventType = xmlPullParser.getEventType();//获得事件类型
         	            while(eventType != XmlPullParser.END_DOCUMENT  && !done){
         	                switch(eventType){        
         	        	      case XmlPullParser.START_DOCUMENT:
         	        	        Log.i(TAG, "parseContainer XmlPullParser START_DOCUMENT ");   //文档开始
         	        	           break;
                           case XmlPullParser.START_TAG://开始元素事件
         	        	        Log.i(TAG, "parseContainer XmlPullParser START_TAG ");  
         	        	        String localName = xmlPullParser.getName();
         	        	        Log.i(TAG, "parseContainer XmlPullParser localName= " + localName); 
         	        	                // Only the first matching "classes" element decides the
         	        	                // result: a non-empty count either returns or falls
         	        	                // through, while an empty count returns false at once.
         	        	                if(localName.equalsIgnoreCase(kEntryElementName)) 
         	        	                { 
         	        	                    Log.i(TAG, "parseContainer XmlPullParser startEntryElementFlag=true "); 
         	        	                    startEntryElementFlag=true;
         	        	                    // A missing attribute yields null, and calling equals
         	        	                    // on it throws; the outer catch turns that into a
         	        	                    // false result.
         	        	                    String totalcountstr=xmlPullParser.getAttributeValue("","count");
     	        	       		   		    if(!totalcountstr.equals(""))
     	        	       		   		    {
     	        	       		   		        // Non-numeric text throws NumberFormatException,
     	        	       		   		        // which also ends in false. For example, count="12"
     	        	       		   		        // returns true, while count="0" keeps parsing and
     	        	       		   		        // reaches the final false.
     	        	       		   		        int totalbookcount=Integer.valueOf(totalcountstr);
     	        	       		   		        Log.i(TAG,"totalcount"+totalcountstr);
     	        	       		   		        if(totalbookcount>0)
     	        	       		   		            return true;
     	        	       		   		    }
     	        	       		            else
     	       		   		                return false;

         	        	                } 
          	        	                else if(startEntryElementFlag)
          	        	                {
         	        	                    
         	        	                } 
         	        	                break;
         	        	    case XmlPullParser.END_TAG://结束元素事件
         	        	        
         	        	        break;
         	        	}
         	        try {
         	        	Log.i(TAG, "parseContainer XmlPullParser startEntryElementFlag uuuuuuu "); 
         	        	eventType=xmlPullParser.next();
         	        	Log.i(TAG, "parseContainer XmlPullParser startEntryElementFlag wwwwwwwwwww "); 
         	        } catch (IOException e) {
         	        	e.printStackTrace();
         	        }
         	            }

         	     } catch (Exception e) {
         	        e.printStackTrace();
         	     }
         	
		// Reached when the document ends without a positive count, or after any caught exception.
		return false;
    	
    }
    
    /**
     * Reads the ver attribute of the "classes" element into the remoteversion field; callers read
     * that field for the server's value.
     */
    private int GetVersionCode()
    {
    	  int version=0;
    	     HttpClient client = new DefaultHttpClient();
    	     StringBuilder builder = new StringBuilder();
    	     HttpGet myget = new HttpGet("http://www.bookstore.example/bs.xml");
    	     try {
    		    HttpResponse response;
    	        response = client.execute(myget);  
    	       System.out.println("HTTP"+builder.toString());
    	        Log.i("HTTP", builder.toString());
    	       XmlPullParserFactory pullFactory;
    	        pullFactory = XmlPullParserFactory.newInstance();
    	        Log.i("HTTP 1", builder.toString());
    	               InputStream inStream = response.getEntity().getContent();
    	        Log.i("HTTP 2", builder.toString());
    	        XmlPullParser xmlPullParser = pullFactory.newPullParser();
    	        Log.i("HTTP 3", builder.toString());
    	        xmlPullParser.setInput(inStream, "UTF-8");
    	        Log.i("HTTP 4", builder.toString());
    	      
    	 	       Log.i("HTTP 2 ", builder.toString());
    	 	      System.out.println("HTTP 1"+builder.toString());
    	        
    	 	     boolean done = false; //标志解析的是否解析完毕
     	 	     int eventType = xmlPullParser.getEventType();//获得事件类型
    	            while(eventType != XmlPullParser.END_DOCUMENT  && !done){
    	                switch(eventType){        
    	        	      case XmlPullParser.START_DOCUMENT:
    	        	        Log.i(TAG, "parseContainer XmlPullParser START_DOCUMENT ");   //文档开始
    	        	           break;
                          case XmlPullParser.START_TAG://开始元素事件
    	        	        Log.i(TAG, "parseContainer XmlPullParser START_TAG ");  
    	        	        String localName = xmlPullParser.getName();
    	        	        Log.i(TAG, "parseContainer XmlPullParser localName= " + localName); 
    	        	                if(localName.equalsIgnoreCase(kEntryElementName)) 
    	        	                { 
    	        	                    Log.i(TAG, "parseContainer XmlPullParser startEntryElementFlag=true ");  
    	        	                    String versionstr=xmlPullParser.getAttributeValue("","ver");
    	        	                    // A missing or non-numeric ver throws here, and the outer
    	        	                    // catch leaves remoteversion at its previous value.
    	        	                    remoteversion=Integer.valueOf(versionstr);
    	        	                    startEntryElementFlag=true;
    	        	                    
    	        	                } 
     	        	                else if(startEntryElementFlag)
     	        	                {
    	        	                    
    	        	                } 
    	        	                break;
    	        	    case XmlPullParser.END_TAG://结束元素事件
    	        	        
    	        	        break;
    	        	}
    	        try {
    	        	Log.i(TAG, "parseContainer XmlPullParser startEntryElementFlag uuuuuuu "); 
    	        	eventType=xmlPullParser.next();
    	        	Log.i(TAG, "parseContainer XmlPullParser startEntryElementFlag wwwwwwwwwww "); 
    	        } catch (IOException e) {
    	        	e.printStackTrace();
    	        }
    	            }

    	     } catch (Exception e) {
    	        e.printStackTrace();
    	     }
    	return version;
    }
    
    /**
     * Rebuilds webaddresslist from the same XML document that GetVersionCode reads. Each item tag
     * seen while startEntryElementFlag is true adds one entry.
     */
    private boolean GetWebAddressList()
    {
    	// Clearing first keeps repeated calls from piling up duplicate addresses.
    	if(webaddresslist.size()>0)
    		webaddresslist.clear();
    	   
    	     HttpClient client = new DefaultHttpClient();
    	     StringBuilder builder = new StringBuilder();
    	     HttpGet myget = new HttpGet("http://www.bookstore.example/bs.xml");
    	     try {
    		    HttpResponse response;
    	        response = client.execute(myget);  
    	       System.out.println("HTTP"+builder.toString());
    	        Log.i("HTTP", builder.toString());
    	       XmlPullParserFactory pullFactory;
    	        pullFactory = XmlPullParserFactory.newInstance();
    	        Log.i("HTTP 1", builder.toString());
    	               InputStream inStream = response.getEntity().getContent();
    	        Log.i("HTTP 2", builder.toString());
    	        XmlPullParser xmlPullParser = pullFactory.newPullParser();
    	        Log.i("HTTP 3", builder.toString());
    	        xmlPullParser.setInput(inStream, "UTF-8");
    	        Log.i("HTTP 4", builder.toString());
    	      
    	 	       Log.i("HTTP 2 ", builder.toString());
    	 	      System.out.println("HTTP 1"+builder.toString());
    	        
    	 	     boolean done = false; //标志解析的是否解析完毕
     	 	     int eventType = xmlPullParser.getEventType();//获得事件类型
    	            while(eventType != XmlPullParser.END_DOCUMENT  && !done){
    	                switch(eventType){        
    	        	      case XmlPullParser.START_DOCUMENT:
    	        	        Log.i(TAG, "parseContainer XmlPullParser START_DOCUMENT ");   //文档开始
    	        	           break;
                          case XmlPullParser.START_TAG://开始元素事件
    	        	        Log.i(TAG, "parseContainer XmlPullParser START_TAG ");  
    	        	        String localName = xmlPullParser.getName();
    	        	        Log.i(TAG, "parseContainer XmlPullParser localName= " + localName); 
    	        	                if(localName.equalsIgnoreCase(kEntryElementName)) 
    	        	                { 
    	        	                    Log.i(TAG, "parseContainer XmlPullParser startEntryElementFlag=true "); 
    	        	                    startEntryElementFlag=true;
    	        	                    
    	        	                } 
     	        	                else if(startEntryElementFlag)
     	        	                {
    	        	                    Log.i(TAG, "parseContainer XmlPullParser startEntryElementFlag vvvv ");  
    	        	                    localName = xmlPullParser.getName().trim();  
    	        	                    Log.i(TAG, "parseOpf XmlPullParser localName= " + localName); 
    	        	                    if (localName.equalsIgnoreCase(kEntryItemName))  
    	        	                    {  
    	        	                    	
    	        	                    	String bsurl=xmlPullParser.getAttributeValue("","bsurl");
    	        	                        String rooturl=xmlPullParser.getAttributeValue("","rooturl");
    	        	                        
    	        	                        // An absent bsurl attribute adds null, since ArrayList
    	        	                        // accepts null entries; for example, two items give
    	        	                        // two entries in document order.
    	        	                        webaddresslist.add(bsurl);
    	        	                    }  
    	        	                } 
    	        	                break;
    	        	    case XmlPullParser.END_TAG://结束元素事件
    	        	        
    	        	        break;
    	        	}
    	        try {
    	        	Log.i(TAG, "parseContainer XmlPullParser startEntryElementFlag uuuuuuu "); 
    	        	eventType=xmlPullParser.next();
    	        	Log.i(TAG, "parseContainer XmlPullParser startEntryElementFlag wwwwwwwwwww "); 
    	        } catch (IOException e) {
    	        	e.printStackTrace();
    	        }
    	            }

    	     } catch (Exception e) {
    	        e.printStackTrace();
    	     }
    	
		return false;
   	
   }
    
    /**
     * Same steps as init, but hands DataBaseHelper this application object as its context instead
     * of a caller-supplied one.
     */
    public void initDB(Context context)
    {
    	// Both path fields are recomputed on every call from the package name and the app data
    	// directory, and each ends with a slash so file names can be appended directly.
    	packagename = "/data/data/" + getPackageName() + "/epub/";
        rootpath = getApplicationInfo().dataDir + "/";
    	DataBaseHelper myDbHelper = new DataBaseHelper(this,this);   
	    try 
	    {    
	    	myDbHelper.createDataBase(); 
	    }
	    catch (IOException ioe)
		{   
	    	// The IOException is wrapped in an Error, so ordinary catch (Exception) blocks in
	    	// callers will not catch it.
	    	throw new Error("Unable to create database");  
	    }  
	    try
	    {   
	           // Must come after createDataBase; db is replaced on each call without closing any
	           // earlier handle.
	           db = myDbHelper.openDataBase();
	    }
	    catch(SQLException sqle)
	    {    
	    	throw sqle;   
	    }
    }
    
    /**
     * Opens the database through DataBaseHelper using the given context; init or initDB has to run
     * before getUserName, getPwd, changePWD, isLoginTableExist or initLoginTable.
     */
    public void init(Context context)
    {
    	 packagename = "/data/data/" + getPackageName() + "/epub/";
         rootpath = getApplicationInfo().dataDir + "/";
    	DataBaseHelper myDbHelper = new DataBaseHelper(context,this);   
	    try 
	    {    
	    	myDbHelper.createDataBase(); 
	    }
	    catch (IOException ioe)
		{   
	    	throw new Error("Unable to create database");  
	    }  
	    try
	    {   
	           db = myDbHelper.openDataBase();
	    }
	    catch(SQLException sqle)
	    {    
	    	throw sqle;   
	    }
    }
    
    /**
     * Returns the name from the first row of logininf. The table must exist and hold at least one
     * row, or moveToFirst finds nothing and getString throws.
     */
    public String getUserName()
	{
		 Cursor c = db.rawQuery("select name from logininf",null);
		 c.moveToFirst();
		 return c.getString(0);
		 
	}
	/**
	 * Same rule as getUserName, applied to the pwd column.
	 */
	public String getPwd()
	{
		 Cursor c = db.rawQuery("select pwd from logininf",null);
		 c.moveToFirst();
		 return c.getString(0);
	}
	
	/**
	 * Updates every row whose pwd equals oldP and returns the count of rows changed. For example,
	 * a wrong oldP matches no row and returns 0, so callers can use the result to detect a
	 * mismatch.
	 */
	public int changePWD(String oldP,String pwd)
	{
		ContentValues values=new ContentValues();
		values.put("pwd", pwd);
		return db.update("logininf", values, "pwd=?", new String[]{String.valueOf(oldP)});
	}

	/**
	 * Table names in sqlite_master are unique, so the count is 0 or 1; 1 means logininf has
	 * already been created.
	 */
	public boolean isLoginTableExist()
	{
		Cursor c = db.rawQuery("SELECT COUNT(*) FROM sqlite_master where type='table' and name='logininf' ",null);
		c.moveToFirst();
		int number=c.getInt(0);
		 if(number==1)
			 return true;
		 else
		    return false;
	}
	
	/**
	 * Creates logininf and inserts one row; call it only when isLoginTableExist has returned
	 * false, since the CREATE statement fails on an existing table.
	 */
	public void initLoginTable(String name,String pwd)
	{
	    ContentValues values=new ContentValues();
	    values.put("name", name);
	    values.put("pwd", pwd);
		// The table has to exist before the insert, which is why the creation runs first.
		db.execSQL(DB_CREATE);
		db.insert("logininf", null, values);
	}
	
	/**
	 * Returns the external storage root as a string when storage reports MEDIA_MOUNTED.
	 */
	private String getSDPath(){ 
		File sdDir = null; 
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);//判断sd卡是否存在 
		if   (sdCardExist)   
		{                               
		     sdDir = Environment.getExternalStorageDirectory();//获取跟目录 
		}   
		return   sdDir.toString(); 
		     
		} 
	
	/**
	 * Closes the shared handle; db is not cleared, so any query method used afterwards works on a
	 * closed database until init or initDB runs again.
	 */
	public void closedb()
	{
		db.close();
	}
}
