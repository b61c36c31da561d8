/*
 * Wraps the SQLite database "beldalor" with two tables, aldeas and rutas, each keyed by a text id.
 * Callers construct the adapter, call open() before any query or write, and close() afterwards,
 * because the db field stays null until open. The helper creates both tables on first open, and on
 * a version change it drops and recreates them. Queries return cursors over the open database.
 */
package org.beldalor.beldalor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBAdapter {

    /**
     * This column is the primary key of both tables, so a second insert with the same id is
     * rejected rather than added.
     */
    public static final String KEY_ROWID = "id";
       
    private static final String DATABASE_NAME = "beldalor";    
    private static final String DATABASE_TABLE_ALDEAS = "aldeas";
    private static final String DATABASE_TABLE_RUTAS = "rutas";
    /**
     * Changing this value makes the next open run onUpgrade, which empties both tables.
     */
    private static int DATABASE_VERSION = 1;

    /**
     * Every column here is TEXT, coordinates included, so sorting by longitud is lexical: "10.5"
     * comes before "9.2".
     */
    private static final String DATABASE_CREATE_ALDEAS =
        "CREATE TABLE aldeas" + " (" + KEY_ROWID + " TEXT PRIMARY KEY, "+
        									  "nodo TEXT, tipo TEXT, " +
        									  "nombre TEXT, provincia TEXT, " +
        									  "concello TEXT, parroquia TEXT, " +
        									  "longitud TEXT, " +
        									  "latitud TEXT" +
        									  ");";
    
    /**
     * distancia is REAL and the three height fields are INTEGER, so these sort numerically.
     */
    private static final String DATABASE_CREATE_RUTAS =
            "CREATE TABLE rutas" + " (" + KEY_ROWID + " TEXT PRIMARY KEY, "+
            									  "nombre TEXT, " +
            									  "distancia REAL, " +
            									  "acumulado INTEGER, " +
            									  "alturamaxima INTEGER, " +
            									  "alturaminima INTEGER, " +
            									  "ibp TEXT, " +
            									  "altimetria TEXT, " +
            									  "puntos TEXT" +
            									  ");";
    
    
    
    private final Context context; 
    
    private DatabaseHelper DBHelper;
    private SQLiteDatabase db;

    public DBAdapter(Context ctx) 
    {
        this.context = ctx;
        DBHelper = new DatabaseHelper(context);
    }
    
    private static class DatabaseHelper extends SQLiteOpenHelper 
    {
        public DatabaseHelper(Context context) 
        {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) 
        {
            // Both tables are created together; an SQLException is only printed, so open() still
            // returns.
            try {
				db.execSQL(DATABASE_CREATE_ALDEAS);
				db.execSQL(DATABASE_CREATE_RUTAS);
			} catch (SQLException e) {
				e.printStackTrace();
			}            
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, 
        int newVersion) 
        {
            // Both tables are dropped whatever the old and new versions are, so all rows are lost
            // until new data is inserted.
            db.execSQL("DROP TABLE IF EXISTS aldeas");
            db.execSQL("DROP TABLE IF EXISTS rutas");
            onCreate(db);
        }
    }    
 
    //---abrir base de datos---
    public DBAdapter open() throws SQLException 
    {
        // The first call creates or upgrades the file through the helper. Returning this lets
        // callers write new DBAdapter(ctx).open().
        db = DBHelper.getWritableDatabase();
        return this;
    }

    //---cerrar base de datos---
    public void close() 
    {
        // After this, db still refers to the closed database, so further calls need another
        // open().
        DBHelper.close();
    }
    
    //---recuperar todas las aldeas--- - CAMPO POR EL QUE ORDENAR Y WHERE
    public Cursor getAllAldeas(String where, String sortOrder) 
    {
    	 String[] columns = null;
    	// Without a sort order, villages come back sorted by name. getAllRutas passes null
    	// through, leaving the order unspecified.
    	if (sortOrder == null)
    		sortOrder = "nombre";
        // where is a raw SQL clause with no bound arguments; null returns every row.
        return db.query(DATABASE_TABLE_ALDEAS, columns, where, null, null, null, sortOrder);
        
    }
    
    //---recuperar todas las rutas--- - CAMPO POR EL QUE ORDENAR Y WHERE
    public Cursor getAllRutas(String where, String sortOrder) 
    {
    	 String[] columns = null;
        return db.query(DATABASE_TABLE_RUTAS, columns, where, null, null, null, sortOrder);
        
    }

    //---recuperar una aldea en particular---
    public Cursor getAldea(String rowId) 
    {
        String where = KEY_ROWID + " = ?";
        Cursor mCursor =
                db.query(DATABASE_TABLE_ALDEAS, null,
                		where, new String[] { String.valueOf(rowId) },
                        null, null, null);
        if (mCursor != null) {
            // With no match the cursor is empty and moveToFirst returns false, so callers must
            // check it before reading columns.
            mCursor.moveToFirst();
        }
        return mCursor;
    }
    
    //---recuperar una ruta en particular---
    public Cursor getRuta(String rowId) 
    {
        String where = KEY_ROWID + " = ?";
        Cursor mCursor =
                db.query(DATABASE_TABLE_RUTAS, null,
                		where, new String[] { String.valueOf(rowId) },
                        null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor; 
    }
    

    //---insertar una aldea---
    public long insertAldea(String id, String nodo, String tipo, String nombre, String provincia, String concello, String parroquia, String longitud, String latitud)
    {
        // Keys must match the column names in DATABASE_CREATE_ALDEAS. insert returns the new row
        // id, or -1 when the row is rejected, for example on a duplicate id.
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_ROWID, id);
        initialValues.put("nodo", nodo);
        initialValues.put("tipo", tipo);        
        initialValues.put("nombre", nombre);
        initialValues.put("provincia", provincia);
        initialValues.put("concello", concello);
        initialValues.put("parroquia", parroquia);        
        initialValues.put("longitud", longitud);
        initialValues.put("latitud", latitud);
        return db.insert(DATABASE_TABLE_ALDEAS, null, initialValues);
    }
    
    //---insertar una ruta---
    public long insertRuta(String id, String nombre, double distancia, int acumulado, int alturamaxima, int alturaminima, String ibp, String altimetria, String puntos)    
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_ROWID, id);        
        initialValues.put("nombre", nombre);                
        initialValues.put("distancia", distancia);
        initialValues.put("acumulado", acumulado);
        initialValues.put("alturamaxima", alturamaxima);
        initialValues.put("alturaminima", alturaminima);        
        initialValues.put("ibp", ibp);
        initialValues.put("altimetria", altimetria);
        initialValues.put("puntos", puntos);
        // Same rule as insertAldea: a duplicate id yields -1 and no row is stored.
        return db.insert(DATABASE_TABLE_RUTAS, null, initialValues);
    }
    

    //---borrar una aldea en particular---
    public boolean deleteAldea(String rowId) 
    {
    	String where = KEY_ROWID + " = ?";
        // Because id is the primary key, at most one row matches, so true means exactly one was
        // removed.
        return db.delete(DATABASE_TABLE_ALDEAS, where, new String[] { String.valueOf(rowId) }) > 0;
    }
    
  //---borrar una ruta en particular---
    public boolean deleteRuta(String rowId) 
    {
    	String where = KEY_ROWID + " = ?";
        return db.delete(DATABASE_TABLE_RUTAS, where, new String[] { String.valueOf(rowId) }) > 0;
    }
    
    //---borrar la tabla entera---
    public boolean deleteAllAldeas() 
    {
        // A null where clause removes every row; on an already empty table this returns false,
        // which is not an error.
        return db.delete(DATABASE_TABLE_ALDEAS, null, null) > 0;
    }
    
    //---borrar la tabla entera---
    public boolean deleteAllRutas() 
    {
        return db.delete(DATABASE_TABLE_RUTAS, null, null) > 0;
    }

    //---actualizar una aldea---
    public boolean updateAldea(String id, String nodo, String tipo, String nombre, String provincia, String concello, String parroquia, String longitud, String latitud) 
    {        
    	String where = KEY_ROWID + " = ?";
    	
    	ContentValues args = new ContentValues();                    	
        args.put("nodo", nodo);
        args.put("tipo", tipo);        
        args.put("nombre", nombre);
        args.put("provincia", provincia);
        args.put("concello", concello);
        args.put("parroquia", parroquia);        
        args.put("longitud", longitud);
        args.put("latitud", latitud);
        
        // The id itself is never changed; false means no row had that id, and nothing is inserted
        // in that case.
        return db.update(DATABASE_TABLE_ALDEAS, args, where, new String[] { String.valueOf(id) }) > 0;
    }
    
  //---actualizar una ruta---
    public boolean updateRuta(String id, String nombre, double distancia, int acumulado, int alturamaxima, int alturaminima, String ibp, String altimetria, String puntos) 
    {        
    	String where = KEY_ROWID + " = ?";
    	
    	ContentValues args = new ContentValues();                    	        
        args.put("nombre", nombre);                
        args.put("distancia", distancia);
        args.put("acumulado", acumulado);
        args.put("alturamaxima", alturamaxima);
        args.put("alturaminima", alturaminima);        
        args.put("ibp", ibp);
        args.put("altimetria", altimetria);
        args.put("puntos", puntos);
        
        return db.update(DATABASE_TABLE_RUTAS, args, where, new String[] { String.valueOf(id) }) > 0;
    }
}
