/*
 * Lists the stored routes and, on a tap, opens the map screen with that route's point file and
 * elevation image. A route count read from shared preferences sizes the rutas array before
 * cargaDatos fills it from the database cursor. With a count of zero only a short message is shown
 * and no adapter is set, so rutas stays null.
 */
package org.beldalor.beldalor;

import android.app.ListActivity;
import android.content.Intent;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

public class ListadoRutas extends ListActivity
{
   private String prefName="PanMTBprefs"; 
   /**
    * Route count kept in preferences; it must be at least the number of rows getAllRutas returns,
    * because each row goes into the next array slot, and any extra slots stay null.
    */
   private static final String CONT_RUTAS="contador_rutas";
   private Ruta[] rutas;   
   
   private RutaArrayAdapter aa;
   private SharedPreferences prefs;

   
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      
      prefs=getSharedPreferences(prefName,Context.MODE_PRIVATE);
      
      // Carga todas as rutas (sen ordenar)
      int cont=prefs.getInt(CONT_RUTAS, 0);
      if (cont==0)
         {  // Non hai rutas
            Pan.mensajeCorto(this,getString(R.string.no_datos),false);
         }
      else
         {  // Hai rutas
            rutas=new Ruta[cont];
            
            cargaDatos(null,null);
            aa=new RutaArrayAdapter(this,R.layout.track_item,rutas);
            setListAdapter(aa);
            
         }
   }
   
   private void cargaDatos(String where,String sort)
   {
      
      // Carga as rutas da base de datos en rutas
      DBAdapter db = new DBAdapter(this);
      db.open();
      Cursor c = db.getAllRutas(where, sort);
      if (c.moveToFirst())
      {        
        int i=0;
        do { 
           // Columns map by position onto the Ruta constructor: 0, 1 and 6 to 8 are read as
           // strings, 2 as a double and 3 to 5 as ints.
           rutas[i++]=new Ruta(
                       c.getString(0),
                       c.getString(1),
                       c.getDouble(2),
                       c.getInt(3),
                       c.getInt(4),
                       c.getInt(5),
                       c.getString(6),
                       c.getString(7),
                       c.getString(8)
                       );
         } while (c.moveToNext());
      }
      c.close();
      db.close();
   }
   
   
   @Override
   public void onListItemClick(ListView listView,View view,int position,long id)
   {
      Intent i=new Intent("org.beldalor.beldalor.MAPA");
      Bundle bundle=new Bundle();
      // The map gets fixed starting coordinates, todas and track both true, and the tapped route's
      // two URIs, looked up by list position.
      bundle.putDouble("longitud",-8.130341); // Coordenadas por defecto
      bundle.putDouble("latitud",42.85986);
      bundle.putBoolean("todas",true);
      bundle.putBoolean("track",true);
      bundle.putString("ficheroPuntos", rutas[position].getUriPuntos());
      bundle.putString("imagenAltimetria", rutas[position].getUriAltimetria());
      i.putExtras(bundle);
      Pan.mensajeCorto(getBaseContext(),getString(R.string.carga_ruta),false);
      startActivity(i);
   }
   
   
   // Cambia o modo (landscape&portrait)
   @Override
   public void onConfigurationChanged(Configuration newConfig)
   {
      super.onConfigurationChanged(newConfig);
   }
   
}
