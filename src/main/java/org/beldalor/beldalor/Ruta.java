/*
 * Holds one route's data: name, distance, accumulated climb, highest and lowest altitude, IBP, and
 * file names for track points and altimetry. It is filled by the package-private constructor and
 * can be changed through setters. It produces two text forms, a plain multi-line toString and an
 * HTML Spanned used for list rows. It also turns the two file names into download URLs by
 * appending them to fixed base paths.
 */
package org.beldalor.beldalor;

import android.text.Html;
import android.text.Spanned;

/**
 * Bean Ruta
 */
public class Ruta {

	// datos Ruta
	private String nodo;
	private String nombre;
	private double distancia;
	private int acumulado;
	private int alturamaxima;
	private int alturaminima;
	private String ibp;
	private String altimetria;
	private String puntos;

	/**
	 * Constructor.
	 */
	Ruta(String nodo, String nombre, double distancia, int acumulado,
			int alturamaxima, int alturaminima, String ibp, String puntos,
			String altimetria) {
		// The parameters take puntos before altimetria, which is the reverse of the field order,
		// so callers must pass the two files in this order.
		this.nodo = nodo;
		this.nombre = nombre;
		this.distancia = distancia;
		this.acumulado = acumulado;
		this.alturamaxima = alturamaxima;
		this.alturaminima = alturaminima;
		this.ibp = ibp;
		this.altimetria = altimetria;
		this.puntos = puntos;
	}

	/**
	 * Método toString sobreescrito.
	 */
	@Override
	public String toString() {
		// Each value ends with a newline; nodo, puntos and altimetria are not included.
		return "Nome: " + nombre + "\n" + "Distancia: " + distancia + "\n"
				+ "Acumulado: " + acumulado + "\n" + "Altura m\ufffdxima: "
				+ alturamaxima + "\n" + "Altura m\ufffdnima: " + alturaminima
				+ "\n" + "IBP: " + ibp + "\n";
	}

	// retornar el valor del Spanned según los datos de la Ruta
	public Spanned rutaSpanned() {

		// Labels are bold and the IBP value is red. For example, distancia 12.5 and acumulado 300
		// render as "Distancia: 12.5kms - Acumulado: 300m - IBP: " followed by the ibp text.
		Spanned s = Html
				.fromHtml("<b>Distancia: </b>" + distancia + "kms"
						+ " - <b>Acumulado: </b>" + acumulado
						+ "m - <b>IBP: </b><font color='red'>" + ibp);

		return s;
	}

	// Getters
	public int getAcumulado() {
		return acumulado;
	}

	public int getAlturamaxima() {
		return alturamaxima;
	}

	public int getAlturaminima() {
		return alturaminima;
	}

	public double getDistancia() {
		return distancia;
	}

	public String getIbp() {
		return ibp;
	}

	public String getNodo() {
		return nodo;
	}

	public String getNombre() {
		return nombre;
	}

	public String getAltimetria() {
		return altimetria;
	}

	public String getPuntos() {
		return puntos;
	}

	public String getUriPuntos() {
		// The file name is appended as is, without encoding; "r1.gpx" gives the base path plus
		// "r1.gpx", and a null name gives the base path plus "null".
		String url = "http://site.example/sites/default/files/tracks/android/"
				+ puntos;
		return url;
	}

	// Setters
	public void setAcumulado(int acumulado) {
		this.acumulado = acumulado;
	}

	public void setAlturamaxima(int alturamaxima) {
		this.alturamaxima = alturamaxima;
	}

	public void setAlturaminima(int alturaminima) {
		this.alturaminima = alturaminima;
	}

	public void setDistancia(double distancia) {
		this.distancia = distancia;
	}

	public void setIbp(String ibp) {
		this.ibp = ibp;
	}

	public void setNodo(String nodo) {
		this.nodo = nodo;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public void setAltimetria(String altimetria) {
		this.altimetria = altimetria;
	}

	public void setPuntos(String puntos) {
		this.puntos = puntos;
	}

	public String getUriAltimetria() {
		// This URL is what RutaArrayAdapter passes to the image view of each row.
		String url = "http://site.example/sites/default/files/images/mtb/rutaaldeas/"
				+ altimetria;
		return url;
	}
}
