package com.bravavel.pildoras.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DBHelper extends SQLiteOpenHelper {

	
	public static final String TABLE_PILDORAS = "pildoras";
	public static final String DB_PILDORAS = "pildoras.db";
	
	public static final String TABLE_FARMACIAS = "farmacias";
	public static final String DB_FARMACIAS = "farmacias.db";
	public static final String ACTUALIZADO = "dbactualizar";
	public static final int VERSION_ACTUALIZACION = 8; 
	
	public static final String[] colsPildoras = {"name", "imageres", "newBoxCount", "uneffectivePillCount", "effectivePillCount", "startDateMenstruate", "menstruateDuration"};
  	public static final String[] colsFarmacias = {"nombre", "direccion", "zona", "telefono", "pais", "lat", "long", "maps"};
  	
	//The Android's default system path of your application database.
    private static String DB_PATH = "";
 
    private String DB_NAME = DB_PILDORAS;
 
    
        
    private SQLiteDatabase myDataBase; 
    
    private final Context myContext;
    
    public DBHelper(Context context, String dbName) {
    	super(context, dbName, null, 1);
    	DB_NAME = dbName;
        this.myContext = context;
        
    }
    
    public SQLiteDatabase getDB(){
		return myDataBase;
    }

	/**
     * Creates a empty database on the system and rewrites it with your own database.
     * */
    public void createDataBase() throws IOException{
 
    	int version = 0;
    	
    	try {
    		final PackageInfo pInfo;
			
			pInfo = myContext.getPackageManager().getPackageInfo(myContext.getPackageName(), 0);
			version = pInfo.versionCode;
    	} catch (Exception e1) {
		}
    	
    	SharedPreferences settings = myContext.getSharedPreferences("com.meldevan.urufarma", Context.MODE_PRIVATE);            	        
        boolean dbExist = false; 
        
		if (DB_NAME.equals(DB_FARMACIAS) && !settings.getBoolean(ACTUALIZADO, false) && version == VERSION_ACTUALIZACION){		   
			dbExist = false;
			SharedPreferences.Editor edit = settings.edit();
			edit.putBoolean(ACTUALIZADO, true);
			edit.commit();
						
		}else{
			dbExist = checkDataBase();	
		}
			
    	if(!dbExist){
 

        	//By calling this method and empty database will be created into the default system path
               //of your application so we are gonna be able to overwrite that database with our database.
        	try { 
        		getWritableDatabase();
    			copyDataBase();  
    			
    		} catch (IOException e) {
    			e.printStackTrace();
        		throw new Error("Error copiando Base de Datos");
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
    		if (Build.VERSION.SDK_INT >= 4.2){
        		DB_PATH = myContext.getApplicationInfo().dataDir + "/databases/";
        	}else{
        		DB_PATH = "/data/data/" + myContext.getPackageName() + "/databases/";
        	}
    		
    		String myPath = DB_PATH + DB_NAME;
    	
    		File file = new File(myPath);
    		
    		if (file.exists()){
    			checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);	
    		}    		
    	}catch(Exception e){ }
    	
    	if(checkDB != null)
    		checkDB.close();
 
    	return checkDB != null ? true : false;
    }
 
    /**
     * Copies your database from your local assets-folder to the just created empty database in the
     * system folder, from where it can be accessed and handled.
     * This is done by transferring bytestream.
     * */
    private void copyDataBase() throws IOException{
 
    	//Fails early if the asset does not exist
    	myContext.getAssets().open(DB_NAME).close();
    	// Path to the just created empty db
    	
    	
	     if (Build.VERSION.SDK_INT >= 4.2){
	    	 DB_PATH = myContext.getApplicationInfo().dataDir + "/databases/";
	     }else{
	    	 DB_PATH = "/data/data/" + myContext.getPackageName() + "/databases/";
	     }
	     
    	try {
				CopyAssets(DB_NAME, DB_NAME);
			
		} catch (Exception e) {
			
			e.printStackTrace();
			// A partial copy is removed so the next open copies again, and the caller is told.
			new File(DB_PATH + DB_NAME).delete();
			throw new IOException(e);
		}
    	
    }
    
    public void CopyAssets(String nombreDelArchivoEnAssets, String nombreDestino) throws Exception {
        InputStream in = myContext.getAssets().open(nombreDelArchivoEnAssets);

        if (Build.VERSION.SDK_INT >= 4.2){
	    	 DB_PATH = myContext.getApplicationInfo().dataDir + "/databases/";
	     }else{
	    	 DB_PATH = "/data/data/" + myContext.getPackageName() + "/databases/";
	     }
	     
        OutputStream out = new FileOutputStream(DB_PATH + nombreDestino);
        copiarFile(in, out);
        in.close();
        out.flush();
        out.close();
    }

    private void copiarFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
    
    public void open() throws SQLException {
    	try {
    		
		 	createDataBase();
		 	
		} catch (IOException e) {
 
			throw new Error("Ha sido imposible crear la Base de Datos");
 
		}
		
    	myDataBase = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
    	
    }
 
	@Override
	public synchronized void close() {
 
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
	
	public int getResId(String variableName){

	      

	    int resID = -1;

	    try {

	        resID = myContext.getResources().getIdentifier(variableName , "drawable", myContext.getPackageName());     

	    } catch (Exception e) {

	        e.printStackTrace();

	    }
	    

	    return resID;

	}

}
