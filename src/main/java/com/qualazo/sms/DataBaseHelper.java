package com.qualazo.sms;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.qualazo.sms.dashi.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a prebuilt SQLite file from raw resources into the application's rootpath and opens it
 * from there. onCreate and onUpgrade are empty because the schema comes with the copied file.
 */
public class DataBaseHelper extends SQLiteOpenHelper{
 
    private static String DB_NAME = "database.s3db";
    private SQLiteDatabase myDataBase; 
    private final Context myContext;
    private final int MAXREADBITS = 4096;
	private String db_path="";
	private int databasefilenumber = 0;

    /**
     * Constructor
     * Takes and keeps a reference of the passed context in order to access to the application assets and resources.
     */
    public DataBaseHelper(Context context, BWApplication bwaappliction) {
           
    	super(context, DB_NAME, null, 1);
        this.myContext = context;
        this.db_path = bwaappliction.rootpath;
        this.application = bwaappliction;
        
        // databasenumber must be a numeric string resource, or construction throws
        // NumberFormatException.
        databasefilenumber = Integer.valueOf(this.application.getString(R.string.databasenumber));
        
    }	
	
	
	
	
    public int getMAXREADBITS() {
    	
    	return this.MAXREADBITS;
    	
    	}
	
	private BWApplication application;
 
  /**
     * Creates a empty database on the system and rewrites it with your own database.
     * */
    public void createDataBase() throws IOException{
 
    	// Existence is tested by trying to open the file.
    	boolean dbExist = checkDataBase();
 	
        if(dbExist){
            //do nothing - database already exist
        }else{
        	
            //By calling this method an empty database will be created into the default system path
        	this.getReadableDatabase();
        	try {
 
    			copyDataBase();
 
    		} catch (IOException e) {
 
        		// A failed copy is turned into an unchecked Error, so callers see no IOException.
        		throw new Error("Error copying database");
 
        	}
        }
 
    }
 
    /**
     * Check if the database already exist to avoid re-copying the file each time you open the application.
     * @return true if it exists, false if it doesn't
     */
    private boolean checkDataBase(){
 
    	SQLiteDatabase checkDB = null;
 
    	try{
    		String myPath = application.rootpath + DB_NAME;
            System.out.println("checkDataBase is "+myPath);
    		// Any open failure, not only a missing file, counts as absent. A file that exists but
    		// cannot be opened is still skipped by copyDataBase, because that method checks only
    		// for existence.
    		checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
 
    	}catch(SQLiteException e){
 
    		//database does't exist yet.
 
    	}
 
    	if(checkDB != null){
 
    		checkDB.close();
 
    	}
 
    	return checkDB != null ? true : false;
    }
 
    
    
    private void splitefile()
    {
    }
    
    
    /**
     * Copies the database from the raw resources to the application's root path,
     * if it is not there yet.
     * This is done by transferring bytestream.
     * */
    private void copyDataBase() throws IOException{
 
    	OutputStream myOutput = null;	
    	db_path = this.application.rootpath;
        
        Log.i("copyDataBase", "db_path is "+this.application.rootpath);
        Log.i("copyDataBase", "DB_NAME is "+DB_NAME);
        
        System.out.println("copyDataBase 111 db_path is "+db_path);
        System.out.println("copyDataBase 111 DB_NAME is "+DB_NAME);
        
    	File DBFile = new File(this.application.rootpath,DB_NAME);
    	
    	// Copies only when the file is absent, so an existing file is never overwritten.
    	if(!DBFile.exists())
    	{
            System.out.println("copyDataBase 222");
    	 	myOutput = new FileOutputStream(DBFile);
        	DBFile.createNewFile();
             	        	
            // 4096-byte buffer, the same size that getMAXREADBITS reports.
            byte[] buffer = new byte[this.MAXREADBITS];
            
            System.out.println("copyDataBase aaa");
            InputStream myInput = this.application.getResources().openRawResource(R.raw.database);
            System.out.println("copyDataBase bbb");
    		int length=0;
            // read returns -1 at end of stream. A zero-length read just writes nothing and the
            // loop continues.
            try {
            while ((length = myInput.read(buffer)) > -1){
                myOutput.write(buffer, 0, length);
            	
            }
            } catch (IOException e) {
            	// A failed copy leaves no partial file, so the next start copies it again.
            	myInput.close();
            	myOutput.close();
            	DBFile.delete();
            	throw e;
            }
            
        	//Close the streams
            myInput.close();
            System.out.println("copyDataBase ccc");
        	myOutput.close();
        	System.out.println("copyDataBase 333");
    	}
    	else 
    	{
    		System.out.println("DBFile.exists()");
    	}
 
    }
 
    public SQLiteDatabase openDataBase() throws SQLException{
 
    	//Open the database
        String myPath = this.db_path + DB_NAME;
        System.out.println("openDataBase "+myPath);
    	// Without CREATE_IF_NECESSARY this fails rather than creating an empty file.
    	// NO_LOCALIZED_COLLATORS skips the locale collator setup.
    	myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        return myDataBase;
 
    }
 
    @Override
	public synchronized void close() {
 
    	    // Closes the handle opened by openDataBase as well as the helper's own database.
    	    if(myDataBase != null)
    		    myDataBase.close();
 
    	    super.close();
 
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		
	}
 
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

		public int getDatabasefilenumber() {
			return databasefilenumber;
		}

		public void setDatabasefilenumber(int databasefilenumber) {
			this.databasefilenumber = databasefilenumber;
		}
 
}
