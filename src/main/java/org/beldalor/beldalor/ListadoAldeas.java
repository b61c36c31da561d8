/*
 * Shows the villages stored in the local database as a list, opens a dialog with a village's
 * details on a tap, and narrows the list through a menu of province and type checkboxes. onCreate
 * fills the shared aldeas list through cargaDatos and gives that same list object to the adapter,
 * so later reloads clear and refill the list the adapter already holds. The filter dialog reloads
 * aldeas with an SQL condition and also passes a colon-separated string to the adapter's own
 * filter. From the detail dialog the user can start the map screen or a node web page through
 * named intents.
 */
package org.beldalor.beldalor;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

public class ListadoAldeas extends ListActivity
{
   /**
    * Shared with the adapter: cargaDatos clears and refills this list rather than replacing it, so
    * the adapter keeps pointing at the current rows.
    */
   private ArrayList<Aldea> aldeas=null;
   
   /**
    * Village whose dialog was opened last; the Mapa and +Info listeners read this field when
    * clicked, not a copy taken when the dialog was built.
    */
   private Aldea aldea;
   private AldeaArrayAdapter aaa;

   // Filtros para el menu
   private CharSequence[] filtros = {"A Coruña","Lugo","Ourense","Pontevedra","Despoboadas","En recuperación","Suxeridas"};
   /**
    * One flag per entry of filtros, in the same order; the multi-choice dialog writes the user's
    * ticks into this array, so choices last between openings of the dialog. All start ticked,
    * which matches the unfiltered load in onCreate.
    */
   private boolean[] filtrosChecked = {true,true,true,true,true,true,true};
      
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      
      aldeas=new ArrayList<Aldea>();
      
      // Carga todas as aldeas (ordenadas por nome) da base de datos
      // en aldeas
      cargaDatos(null,"nombre");
      
      // Built after the first load, on the same list object that cargaDatos refills later.
      aaa=new AldeaArrayAdapter(this,R.layout.listado_item,aldeas);
      setListAdapter(aaa);
   }
   
   // Carga os datos das poboacions na variable aldeas
   // where=criterio de filtrado
   // sort=criterio de orden
   private void cargaDatos(String where,String sort)
   {
      // Cleared first so a reload replaces the rows instead of appending to them; the columns read
      // below start at index 1, so column 0 never reaches Aldea.
      aldeas.clear();
      
      DBAdapter db = new DBAdapter(this);
      db.open();
      Cursor c = db.getAllAldeas(where, sort);
      // An empty result leaves aldeas empty; the cursor and the database are still closed below.
      if (c.moveToFirst())
      {        
        do { 
           aldeas.add(new Aldea(
                       c.getString(1),
                       c.getString(2),
                       c.getString(3),
                       c.getString(4),
                       c.getString(5),
                       c.getString(6),
                       c.getString(7),
                       c.getString(8)
                       ));
         } while (c.moveToNext());
      }
      c.close();
      db.close();
   }
   
   @Override
   public void onListItemClick(ListView listView,View view,int position,long id)
   {
      // The row id is cast to int and used directly as an index into aldeas.
      dialogoDatosAldea((int)id);
   }
   
   // Muestra un dialogo coa informacion sobre a aldea seleccionada
   protected void dialogoDatosAldea(int id)
   {
      AlertDialog.Builder dialogo1=new AlertDialog.Builder(this);
      aldea=aldeas.get(id);
      dialogo1.setIcon(R.drawable.ic_dialog_cd2)
      	.setTitle("Datos")
      	.setMessage(aldea.aldeaSpanned())
      	.setPositiveButton("OK",null);
      
      // The Mapa button is added only when the longitude is non-zero; a zero longitude counts as
      // having no location.
      if (aldea.getLng().doubleValue()!=0)
         {
            // Hai localizacion
            dialogo1.setNegativeButton("Mapa",new DialogInterface.OnClickListener()
         {
            public void onClick(DialogInterface dialog,int id)
            {
               Intent i=new Intent("org.beldalor.beldalor.MAPA");
               Bundle bundle=new Bundle();
               
               // Envia a actividad Mapa
               bundle.putDouble("longitud",aldea.getLng());
               bundle.putDouble("latitud",aldea.getLat());
               bundle.putString("texto1",aldea.getNombre()+" - "+aldea.getProvincia()+" - "+aldea.getConcello()+" - "+aldea.getTipo());
               bundle.putString("texto2",aldea.toString());
               // todas is false here, while the route list sends true. The pushpin extra picks the
               // marker: despoboada and suxerida get their own icons, and any other type gets the
               // restaurada one.
               bundle.putBoolean("todas",false);
               
               int icono;
               if (aldea.getTipo().equals("despoboada"))
               {
                  icono=R.drawable.ic_map_pushpin_despoboada;
               }
               else if (aldea.getTipo().equals("suxerida"))
               {
                  icono=R.drawable.ic_map_pushpin_suxerida;
               }
               else
               {
                  icono=R.drawable.ic_map_pushpin_restaurada;
               }
               
               bundle.putInt("pushpin",icono);
               i.putExtras(bundle);
               startActivity(i);
            }
         });
         }
      
      // Se hai nodo...
      if (!aldea.getNodo().isEmpty())
         {
            // Hai nodo
            dialogo1.setNeutralButton("+Info",new DialogInterface.OnClickListener()
         {
            public void onClick(DialogInterface dialog,int id)
            {
               Intent i=new Intent("org.beldalor.beldalor.NODOWEB");
               Bundle bundle=new Bundle();
               
               // Envia a actividad NodoWeb
               bundle.putString("url","http://rutasbici.example/sites/default/files/android/"+aldea.getNodo()+".html");
               i.putExtras(bundle);
               startActivity(i);
            }
         });
         }
      
      dialogo1.create().show();
      
   }
   
   
   // Menu de opcions
   @Override
   public boolean onCreateOptionsMenu(Menu menu)
   {
      super.onCreateOptionsMenu(menu);
      createMenu(menu);
      return true;
   }
   
   @Override
   public boolean onOptionsItemSelected(MenuItem item)
   {
      return menuChoice(item);
   }
   
   // Crea menu de opcions
   private void createMenu (Menu menu)
   {
      MenuItem mi1=menu.add(0,0,0,"Filtrado");
      mi1.setAlphabeticShortcut('a');
      mi1.setIcon(R.drawable.ic_menu_filter);
   }
   
   // Menu de opcions
   private boolean menuChoice (MenuItem item)
   {
      boolean ret=false;
      
      switch (item.getItemId())
      {
      // Filtrado
      case 0:
         ret=true;
         dialogoFiltrosAldeas();
         break;
      }
      return ret;  
   }
   
   // Menu de filtros
   protected void dialogoFiltrosAldeas()
   {
      AlertDialog.Builder dialogo1=new AlertDialog.Builder(this);
      dialogo1.setTitle("Criterios Filtrado")
      	.setMultiChoiceItems(filtros,filtrosChecked,new DialogInterface.OnMultiChoiceClickListener()
         {
            public void onClick(DialogInterface dialog,int whichButton,boolean isChecked)
            {
            }
         })
         .setPositiveButton("OK",new DialogInterface.OnClickListener()
            {
               public void onClick(DialogInterface dialog,int whichButton)
               {
                  String filtrar="";
                  String consulta="";
                  
                  // prepara filtro
                  filtrar+=(filtrosChecked[0]?"Coruña, A":"n")+":";
                  filtrar+=(filtrosChecked[1]?"Lugo":"n")+":";
                  filtrar+=(filtrosChecked[2]?"Ourense":"n")+":";
                  filtrar+=(filtrosChecked[3]?"Pontevedra":"n");
                  filtrar+=";";
                  filtrar+=(filtrosChecked[4]?"despoboada":"n")+":";
                  filtrar+=(filtrosChecked[5]?"restauracion":"n")+":";
                  filtrar+=(filtrosChecked[6]?"suxerida":"n");
                  
                  // divide por ';' (provincias;tipos)
                  String[] cadenas=filtrar.split(";");
                  
                  // Each ':' becomes an OR between equality tests, so the first group turns into
                  // (provincia='Coruña, A' or provincia='Lugo' or provincia='Ourense' or
                  // provincia='Pontevedra'), and the two groups are joined with AND.
                  consulta="(provincia='"+cadenas[0].replace(":","' or provincia='")+"')";
                  consulta+=" and (tipo='"+cadenas[1].replace(":","' or tipo='")+"')";
                  
                  // carga os datos ordenados por "nombre" e filtra o adaptador
                  cargaDatos(consulta,"nombre");
                  // After the database reload, the same colon-separated string goes to the
                  // adapter's filter, which then works on the refilled list.
                  aaa.getFilter().filter(filtrar);
               }
            })
      	.setNegativeButton("Cancelar",null);
      
      dialogo1.create().show();
   }
   
   // Cambia o modo (landscape&portrait)
   @Override
   public void onConfigurationChanged(Configuration newConfig)
   {
      // Only delegates to the superclass; nothing in the list is rebuilt here.
      super.onConfigurationChanged(newConfig);
   }
   
}
