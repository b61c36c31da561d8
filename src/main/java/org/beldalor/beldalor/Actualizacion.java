package org.beldalor.beldalor;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads the village and route files, replaces the matching database table, and stores each
 * file's counters and Last-Modified time in preferences. A file is fetched again only when the
 * server copy is newer or "recrear" forces it.
 */
public class Actualizacion extends Activity {	

	private static final String CONT_SUXERIDAS = "contador_suxeridas";
	private static final String CONT_RESTAURADAS = "contador_restauradas";
	private static final String CONT_DESPOBOADAS = "contador_despoboadas";	
	private static final String CONT_RUTAS = "contador_rutas";
	private static final String ACTUALIZACION_TIMESTAMP_ALDEAS = "actualizaciontimestampaldeas";
	private static final String ACTUALIZACION_TIMESTAMP_RUTAS = "actualizaciontimestamprutas";
	
	private SharedPreferences prefs;
	private String prefName = "PanMTBprefs";
	
	private TextView tv1, tv2;	
	private ProgressBar pgBar;
	Button btn;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.actualizacion);
		
		setTitle(R.string.actu_name);
		
		// The starting intent must carry extras; with none, getExtras() returns null and this line
		// throws.
		Boolean recrear = getIntent().getExtras().getBoolean("recrear");
		String recrearParam = (recrear) ? "recrear" : "";

		tv1 = (TextView) findViewById(R.id.textViewActualizando1);
		tv2 = (TextView) findViewById(R.id.textViewActualizando2);
		pgBar = (ProgressBar) findViewById(R.id.progressBarActualizando);
		btn = (Button) findViewById(R.id.buttonActualizando);
		tv1.setVisibility(View.GONE);
		tv2.setVisibility(View.GONE);
		btn.setVisibility(View.GONE);
		
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {								
				finish();
			}
		});
		
		
		
		// Parameters: village file URL, route file URL, then "recrear" to skip the timestamp check
		// or "" to keep it.
		new Recupera().execute(getString(R.string.file_remoto_aldeas), getString(R.string.file_remoto_rutas), recrearParam);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// ignore orientation/keyboard change
		super.onConfigurationChanged(newConfig);
	}

	
	//FUNCION ASINCRONA QUE OBTIENE EL FICHERO DE LA WEB - PARAM: RECURSO ALDEAS RECURSO RUTAS
	class Recupera extends AsyncTask<String, Void, String[]> {

		//Contadores listado de aldeas
		private int contDespoboadas, contRestauradas, contSuxeridas;
		private int contRutas;
		private String recrearString;

		/**
		 * Runs twice over the same steps, once per file. Neither file's failure stops the other.
		 */
		protected String[] doInBackground(String... urls) {

			// Slot 0 is the summary text. Slots 1 (villages) and 2 (routes) are null when not
			// updated, "-1" on failure, and "actualizando" once the file was loaded.
			String[] resultados = new String[3];
			InputStream in = null;
			resultados[0]="";
			
			//hay que reconstruir la BD?
            recrearString = urls[2];
            
            boolean actualizaAldeas = true;
    		boolean actualizaRutas = true;
    		
            
            //Recuperar timestamp última actualización de los datos
    		prefs = getSharedPreferences(prefName, Context.MODE_PRIVATE);
            
    		//TIMESTAMPS ALDEAS
    		long timestampAldeas = 0, timestampRutas = 0;
            URLConnection connection;
    		int responseCode;			
			try {
				connection = new URL(urls[0]).openConnection();
				// A missing or unparseable Last-Modified gives 0. Against a stored default of 0
				// that counts as not newer, so without "recrear" the file is skipped.
				timestampAldeas = connection.getHeaderFieldDate("Last-Modified", 0);
				long fechaUltimaAct = prefs.getLong(ACTUALIZACION_TIMESTAMP_ALDEAS, 0);				
				if (!recrearString.equals("recrear") && timestampAldeas <= fechaUltimaAct) {
					actualizaAldeas = false;
				} else {					
					// Assumes an http or https URL. Any other scheme throws ClassCastException,
					// which the catch below records as a failure.
					responseCode = ((HttpURLConnection) connection).getResponseCode();
	                if (responseCode == HttpURLConnection.HTTP_OK) {	                	
	                	in = ((HttpURLConnection) connection).getInputStream();
	                } else {
	                	resultados[1] = "-1";
	                }
				}
			} catch (Exception e) {			
				resultados[1] = "-1";
			}
			
			
			
			// A null slot here means the response was 200 and "in" is open. Any failure has
			// already set "-1".
			if (actualizaAldeas && resultados[1]==null) {
					
				DBAdapter db = new DBAdapter(getBaseContext());
				try
				{
					db.open();
					
					//Este procedimiento es para no tocar la BD si no tenemos fichero actualizado
					BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
					resultados[1] = "actualizando";
					
					db.deleteAllAldeas();
					
					for (String linea = reader.readLine(); linea != null; linea = reader.readLine()) {													
						// A line with fewer than nine ':'-separated fields throws before it is stored
						// or counted; the rest of the file still loads. split drops trailing empty
						// fields, so "a:b:suxerida::::::" yields only 3 elements.
						try {						
							// Hacer split de los campos y meter en un array
							String[] campo = linea.split(":");																											
							
							//VOLCADO AL ADAPTER DE LA BASE DE DATOS
							db.insertAldea(campo[0], campo[1], campo[2], campo[3], campo[4], campo[5], campo[6], campo[7], campo[8]);
							
							//Y seguimos para evaluar el tipo de entrada
							if (campo[2].equals("suxerida")){
								// Type values other than these three are inserted but not counted.
								contSuxeridas++;																
							} else if (campo[2].equals("restauracion")){
								contRestauradas++;
							} else if (campo[2].equals("despoboada")){
								contDespoboadas++;
							}																				
						} catch (Exception e) {
							e.printStackTrace();
						} 																
					}								
					reader.close();
					db.close();
				} catch (Exception e) {
					resultados[1] = "-1";
					// Tamén ao fallar pechamos o fluxo da rede e a base de datos
					try { in.close(); } catch (Exception e2) { }
					db.close();
				}								
			}
			
			
			
			//TIMESTAMPS RUTAS
			in = null;
			try {
				connection = new URL(urls[1]).openConnection();
				timestampRutas = connection.getHeaderFieldDate("Last-Modified", 0);
				long fechaUltimaAct = prefs.getLong(ACTUALIZACION_TIMESTAMP_RUTAS, 0);				
				if (!recrearString.equals("recrear") && timestampRutas <= fechaUltimaAct) {
					actualizaRutas = false;
				} else {
					responseCode = ((HttpURLConnection) connection).getResponseCode();
	                if (responseCode == HttpURLConnection.HTTP_OK) {
	                	in = ((HttpURLConnection) connection).getInputStream();
	                } else {
	                	resultados[2] = "-1";
	                }
				}
			} catch (Exception e) {			
				resultados[2] = "-1";
			}
			
			if (actualizaRutas && resultados[2]==null) {	
				
				//Como hemos obtenido el fichero de rutas, procedemos a volcar sus datos en la BD
				DBAdapter db = new DBAdapter(getBaseContext());
				try {
					db.open();
					
					//Este procedimiento es para no tocar la BD si no tenemos fichero actualizado
					BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
					resultados[2] = "actualizando";
					
					db.deleteAllRutas();
					
					for (String linea = reader.readLine(); linea != null; linea = reader.readLine()) {													
						// Lines whose numeric fields fail to parse are skipped like malformed
						// village lines.
						try {						
							// Hacer split de los campos y meter en un array
							String[] campo = linea.split(":");																											
							
							//VOLCADO AL ADAPTER DE LA BASE DE DATOS
							db.insertRuta(campo[0], campo[1], Double.parseDouble(campo[2]), Integer.parseInt(campo[3]), Integer.parseInt(campo[4]), 
									Integer.parseInt(campo[5]), campo[6], campo[7], campo[8]);
							// Counted once stored: ListadoRutas sizes its array from this count.
							contRutas++;
						} catch (Exception e) {
							e.printStackTrace();
						} 																
					}								
					reader.close();
					db.close();
				} catch (Exception e) {
					resultados[2] = "-1";
					// Tamén ao fallar pechamos o fluxo da rede e a base de datos
					try { in.close(); } catch (Exception e2) { }
					db.close();
				}								
			}
			
			// Preferences are written only when at least one file was attempted.
			if (resultados[1] != null || resultados[2] != null){	
				//Actualizar los datos en las preferencias
				SharedPreferences.Editor editor = getSharedPreferences(prefName, Context.MODE_PRIVATE).edit();
				if (resultados[1] != null){
					if (resultados[1].equals("-1")){					
						resultados[0] = getResources().getString(R.string.fallo_conex_aldeas);
					} else {
						// Counters and the timestamp are saved only on success, so a failed file
						// is retried next run.
						editor.putInt(CONT_DESPOBOADAS, contDespoboadas);
						editor.putInt(CONT_RESTAURADAS, contRestauradas);
						editor.putInt(CONT_SUXERIDAS, contSuxeridas);
						// The server's Last-Modified is stored so the next run compares against
						// it.
						editor.putLong(ACTUALIZACION_TIMESTAMP_ALDEAS, timestampAldeas);
						
						resultados[0] = getResources().getString(R.string.aldeas_despoboadas)+ " = "+ contDespoboadas + "\n" +
								getResources().getString(R.string.aldeas_restauracion)+ " = "+ contRestauradas + "\n" +
								getResources().getString(R.string.aldeas_suxeridas)+ " = "+ contSuxeridas + "\n" ;
					}
				} else {
					resultados[0] = getResources().getString(R.string.no_act_aldeas);				
				}
				
				if (resultados[2] != null){	
					if (resultados[2].equals("-1")){			
						resultados[0] = resultados[0] + getResources().getString(R.string.fallo_conex_rutas);
					} else {
						editor.putInt(CONT_RUTAS, contRutas);
						editor.putLong(ACTUALIZACION_TIMESTAMP_RUTAS, timestampRutas);
						
						resultados[0] = resultados[0] 		  + getResources().getString(R.string.rutas_disponibles) + " = "+ contRutas + "\n" ;						  						
					}
				} else {
					resultados[0] = resultados[0] + getResources().getString(R.string.no_act_rutas);
					
				}
				// commit() writes synchronously, which is acceptable on this background thread.
				editor.commit();
			}	
			return resultados;
		}

		/**
		 * Both slots null means neither file needed updating, so the screen closes with a short
		 * notice instead of showing results.
		 */
		@Override
		protected void onPostExecute(String[] resultados) {
			//Comprobar que se haya volcado datos de algún archivo
			if (resultados[1] == null && resultados[2] == null){
				//si es el caso ocultar forzosamente la pantalla (porque activity nunca se cierra sola)
				finish();
				//En este caso posiblemente no se haya actualizado nadie... generar popup y cerrar			
				Pan.mensajeCorto(getBaseContext(), getResources().getString(R.string.no_actualizaciones), false);
			} else {
						
				// recrearString was set in doInBackground. AsyncTask makes that write visible here
				// on the UI thread.
				String s = (recrearString.equals("recrear")) ? getResources().getString(R.string.recrea_bd) : getResources().getString(R.string.resuldatos_actualizacion);
				
				//Mostrar actualización
				pgBar.setVisibility(View.GONE);
				tv1.setVisibility(View.VISIBLE);							
				tv1.setText(s);
				tv2.setVisibility(View.VISIBLE);
				tv2.setText(resultados[0]);
				tv2.setTextSize(14);
				btn.setVisibility(View.VISIBLE);
			}		
		}
	}	
}
