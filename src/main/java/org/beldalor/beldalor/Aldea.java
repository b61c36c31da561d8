/*
 * Holds one village record as text fields plus numeric copies of its coordinates, and renders it
 * as labelled text. The constructor keeps the longitude and latitude strings exactly as given and
 * separately parses them into Doubles. Only the Doubles are used by getLng/getLat; both text
 * renderings print the original strings.
 */
package org.beldalor.beldalor;

import android.text.Html;
import android.text.Spanned;

class Aldea {

	private Double lng, lat;
	private String nodo, tipo, nombre, provincia, concello, parroquia, longitud, latitud;
	
	Aldea(String nodo, String tipo, String nombre, String provincia, String concello, String parroquia,  
		  String longitud, String latitud){
		this.nodo = nodo;
		this.nombre = nombre;
		this.provincia = provincia;
		this.concello = concello;
		this.parroquia = parroquia;
		this.tipo = tipo;
		this.longitud = longitud;
		this.latitud = latitud;
		
		// Unparseable text such as "x" leaves the coordinate at 0.0 instead of failing the whole
		// record, so a point at 0.0 can mean bad input.
		try{
			this.lng = Double.parseDouble(longitud);
		} catch (NumberFormatException e){
			this.lng = 0.0;
		}
		
		try{
			this.lat = Double.parseDouble(latitud);
		} catch (NumberFormatException e){
			this.lat = 0.0;
		}
	}
	
	@Override
	public String toString(){
		// Neither rendering includes nodo, and tipo is printed without a label on its own line.
		return "Nome: "+ nombre +
		"\nProvincia: "+ provincia +
		"\nConcello: "+ concello +
		"\nParroquia: "+ parroquia +
	    "\n" + tipo +	    	
		"\nLonxitude: "+ longitud +
		"\nLatitude: "+ latitud;
	}
	
	@SuppressWarnings("deprecation")
	public Spanned aldeaSpanned(){
		
		// Field values are inserted into the HTML as they are, so bold labels and rules come from
		// the tags here.
		return Html.fromHtml("<b>Nome:</b> "+ nombre +
				"<br/><b>Provincia: </b>"+ provincia +
				"<br/><b>Concello: </b>"+ concello +
				"<br/><b>Parroquia: </b>"+ parroquia +
				"<br/><hr/>" + tipo +	    	
				"<br/><hr/><b>Lonxitude: </b>"+ longitud +
				"<br/><b>Latitude: </b>"+ latitud);
	}
	
	public String getConcello() {
		return concello;
	}
	
	public Double getLat() {
		return lat;
	}
	
	public String getLatitud() {
		return latitud;
	}

	public Double getLng() {
		return lng;
	}

	public String getLongitud() {
		return longitud;
	}

	public String getNodo() {
		return nodo;
	}

	public String getNombre() {
		return nombre;
	}
	
	public String getParroquia() {
		return parroquia;
	}
	
	public String getProvincia() {
		return provincia;
	}
	
	public String getTipo() {
		return tipo;
	}
}
