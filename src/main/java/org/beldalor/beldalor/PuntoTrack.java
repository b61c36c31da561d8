/*
 * Simple holder for one track point: longitude, latitude, integer altitude, distance and a text,
 * stored exactly as given.
 */
package org.beldalor.beldalor;

public class PuntoTrack {

	double longitud;
	double latitud;
	int altura;
	double distancia;
	String texto;

	public PuntoTrack(double longitud, double latitud, int altura, double distancia, String texto) {

		this.longitud = longitud;
		this.latitud = latitud;
		this.altura = altura;
		this.distancia = distancia;
		this.texto = texto;
	}
}
