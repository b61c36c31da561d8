/*
 * Edits three map zoom levels kept as ints in shared preferences. onCreate shows the saved values,
 * using 10, 9 and 15 when none are stored, and the button parses all three fields, commits them
 * together and closes the screen.
 */
package org.beldalor.beldalor;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class NivelesZoom extends Activity
{
   private String prefName="PanMTBprefs";
   /**
    * Preference keys for the three levels; their defaults in onCreate are 10, 9 and 15, in this
    * order.
    */
   private static final String ZOOM1="zoom_una";
   private static final String ZOOM2="zoom_todas";
   private static final String ZOOM3="zoom_actual";
   private EditText editText1;
   private EditText editText2;
   private EditText editText3;
   private SharedPreferences prefs;
   
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.niveleszoom);
      
      prefs=getSharedPreferences(prefName,Context.MODE_PRIVATE);
      
      // Lee e actualiza niveles zoom
      editText1=(EditText) findViewById(R.id.editTextZoomUna);
      // Concatenating with an empty string turns the stored int into the field's text.
      editText1.setText(""+prefs.getInt(ZOOM1,10));
      editText2=(EditText) findViewById(R.id.editTextZoomTodas);
      editText2.setText(""+prefs.getInt(ZOOM2,9));
      editText3=(EditText) findViewById(R.id.editTextZoomPosActual);
      editText3.setText(""+prefs.getInt(ZOOM3,15));
      
      // Guarda as prefernecias
      Button btn=(Button) findViewById(R.id.buttonSOS);
      btn.setOnClickListener(new View.OnClickListener()
      {
         public void onClick(View v)
         {
            // Lee as preferencias
            prefs=getSharedPreferences(prefName,Context.MODE_PRIVATE);
            // Each field must hold an integer. On empty or non-numeric text nothing is stored and
            // the screen stays open.
            SharedPreferences.Editor edit=prefs.edit();
            
            // Poen as preferencias
            try
            {
               // All three values are parsed before the commit. If the second field holds abc, the
               // first put is made on the editor but never committed, so the stored preferences
               // stay unchanged.
               edit.putInt(ZOOM1,Integer.parseInt(editText1.getText().toString()));
               edit.putInt(ZOOM2,Integer.parseInt(editText2.getText().toString()));
               edit.putInt(ZOOM3,Integer.parseInt(editText3.getText().toString()));
            }
            catch (NumberFormatException e)
            {
               return;
            }
            
            // preferencias
            edit.commit();
            
            // Mensaje
            Pan.mensajeCorto(getBaseContext(),getString(R.string.configuracion_grabada),false);
            // Reached only after a successful commit, so the screen closes only once valid values
            // are saved.
            finish();
         }
      });
      
   }
   
}
