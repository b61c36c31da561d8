/*
 * Plots a series as connected line segments on a canvas, scaling each point by subtracting the
 * minimum, dividing by the range and multiplying by the graph size. The first pass draws the
 * segments and shades bars under points up to the index set by setDrawBackground. A second pass
 * numbers every point whose texto is not "0". An off-route banner appears after setFueraRuta and
 * is cleared once drawn.
 */
package org.beldalor.beldalor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;

public class LineGraphView extends GraphView {

	/**
	 * Shading covers points 1 through this index, so zero or less draws no bars.
	 */
	private int pintarDrawBackground;
	private boolean fueraRuta=false;

	private final Paint paintBackground = new Paint();
	private final Paint paintWP;
	private final Paint paintFR;
	private final Paint paintFR2;
	public int getDrawBackground() {
		return pintarDrawBackground;
	}
	
	public void setDrawBackground(int pintarDrawBackground) {
		this.pintarDrawBackground= pintarDrawBackground;
	}
	public void setFueraRuta() {
		this.fueraRuta=true;

	}

	
	public LineGraphView(Context context, String title) {
		super(context, title);
		paintBackground.setARGB(255, 235, 199, 158);
		paintBackground.setStrokeWidth(4);

	    this.paintWP = new Paint();
	    paintWP.setARGB(255, 0, 199, 0);
	    paintWP.setStrokeWidth(2);
	    this.paintWP.setTextSize(10f);
	    this.paintWP.setTextAlign(Align.CENTER);

	    this.paintFR = new Paint();
	    this.paintFR.setColor(Color.WHITE);
	    this.paintFR.setTextSize(50f);

	    this.paintFR2 = new Paint();
	    this.paintFR2.setColor(Color.RED);
	    this.paintFR2.setStrokeWidth(50);
	    		

	}

	@Override
	public void drawSeries(Canvas canvas, GraphViewData[] values, float graphwidth, float graphheight, float border, double minX, double minY, double diffX, double diffY,float horstart) {
		
		float startX,startY,endX,endY;
		
		

		paint.setARGB(255, 255, 127, 36);

		// draw data
		double lastEndY = 0;
		double lastEndX = 0;
		

		for (int i = 0; i < values.length; i++) {
			double valY = values[i].valueY - minY;
			double ratY = valY / diffY;
			double y = graphheight * ratY;

			double valX = values[i].valueX - minX;
			double ratX = valX / diffX;
			double x = graphwidth * ratX;

			if (i > 0) {

				 startX = (float) lastEndX + (1 + horstart);
		         // Screen y grows downward, so the scaled height is subtracted; border 10,
		         // graphheight 200 and y 50 give 160.
		         startY = (float) ((border) - lastEndY) + graphheight;
		         endX = (float) x + (1 + horstart);
		         endY = (float) ((border) - y) + graphheight;
		         
		         
				canvas.drawLine(startX, startY, endX, endY, paint);
				
				//Fondo bajo la linea hasta el punto indicado
				if (i<=pintarDrawBackground) {
					// Each bar rises from the graph's bottom edge to the current point.
					canvas.drawLine( endX,  graphheight + border, endX, endY, paintBackground);
				}

				
			}
			// Kept so the next iteration starts its segment at this point.
			lastEndY = y;
			lastEndX = x;
			
		}
		
		//Texto Waypoints
		int contadorWaypoints=0;
		 // Runs after the line pass so waypoint marks are drawn over the line and shading.
		 for (int i = 0; i < values.length; i++) {
				if (!values[i].texto.equals("0")){ //Hay waypoint en esta distancia
					contadorWaypoints++;
				
					double valY = values[i].valueY - minY;
					double ratY = valY / diffY;
					double y = graphheight * ratY;

					double valX = values[i].valueX - minX;
					double ratX = valX / diffX;
					double x = graphwidth * ratX;

					// The first point can carry a waypoint too
				         endX = (float) x + (1 + horstart);
				         endY = (float) ((border) - y) + graphheight;
						
						canvas.drawLine( endX,  graphheight + border, endX, endY, paintWP);
						
						canvas.drawCircle( endX,  endY, 3,paintWP);
						
						// Labels sit 10 pixels above the point and count from 1 in data order.
						canvas.drawText(contadorWaypoints+"", endX, endY-10, paintWP); 
					
				}
			}
		 
		 //Aviso de fuera de ruta, se muestra una sola vez
		 if (fueraRuta) {
	         // Fixed pixel position regardless of graph size; the 50-wide red stroke backs the
	         // white text.
	         canvas.drawLine(120, 65, 365, 65, paintFR2);
	         canvas.drawText("Fuera Ruta", 120, 80, paintFR);
	         // Resetting means the banner shows on this draw only.
	         fueraRuta=false;
	      }

		}

}
