/*
 * Edits the single integer preference "alertas" in the "PanMTBprefs" store. The stored value is
 * shown on open, and the button writes the new value, confirms it and closes the screen.
 */
package org.beldalor.beldalor;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class Alertas extends Activity  {
	
	private static final String ALERTAS = "alertas";
	
	private SharedPreferences prefs;
	private String prefName = "PanMTBprefs";

	private EditText editTextAlertas;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alertas);        
        prefs = getSharedPreferences(prefName, Context.MODE_PRIVATE);        
        editTextAlertas = (EditText)findViewById(R.id.editTextAlertas);
        // A missing preference shows as "0"; the empty-string prefix turns the int into text for
        // setText.
        editTextAlertas.setText(""+ prefs.getInt(ALERTAS, 0));
        
        Button btn = (Button)findViewById(R.id.buttonSOS);
        btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				prefs = getSharedPreferences(prefName, Context.MODE_PRIVATE);        
				SharedPreferences.Editor editor = prefs.edit();
				// The field must hold an integer within int range. On empty or non-numeric text
				// nothing is stored and the screen stays open.
				try {
					editor.putInt(ALERTAS, Integer.parseInt(editTextAlertas.getText().toString()));
				} catch (NumberFormatException e) {
					return;
				}
				// commit writes synchronously, so the value is saved before the confirmation and
				// finish.
				editor.commit();
				
				Pan.mensajeCorto(getBaseContext(), getString(R.string.configuracion_grabada) , false);
				finish();	
			}
		});
	}		
}
