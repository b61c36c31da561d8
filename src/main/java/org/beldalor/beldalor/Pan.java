/*
 * Static helpers that show short or long toast messages, optionally followed by a tone on the
 * alarm stream, and that compute the distance in metres between two coordinates.
 */
package org.beldalor.beldalor;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.widget.Toast;

public abstract class Pan 
{
   // One tone generator for both helpers, made on the first sound
   private static ToneGenerator tg;
   
   // Mensaje corto
   public static void mensajeCorto(Context ctx,String m,boolean sonar)
   {
      Toast.makeText(ctx,m,Toast.LENGTH_SHORT).show();
      // SONIDO
      if(sonar)
        {
           // Created on the first sound at maximum volume on the alarm stream, then kept in the
           // static field for later calls from either method.
           if (tg==null) tg=new ToneGenerator(AudioManager.STREAM_ALARM,ToneGenerator.MAX_VOLUME);
           tg.startTone(ToneGenerator.TONE_CDMA_ABBR_ALERT);
           tg.startTone(ToneGenerator.TONE_CDMA_ABBR_ALERT);
        }
       
   }
   
   // Mensaje largo
   public static void mensajeLargo(Context ctx,String m,boolean sonar)
   {
      Toast.makeText(ctx,m,Toast.LENGTH_LONG).show();
      // SONIDO
      if(sonar)
        {
           if (tg==null) tg=new ToneGenerator(AudioManager.STREAM_ALARM,ToneGenerator.MAX_VOLUME);
           tg.startTone(ToneGenerator.TONE_CDMA_ABBR_ALERT);
           tg.startTone(ToneGenerator.TONE_CDMA_ABBR_ALERT);
        }
       
   }
   
   // Devolve a distancia entre dous puntos en metros 
   public static double distanciaPuntos(double longitudDest,double latitudDest,double longitudOrig,double latitudOrig)
   {
      // Degree and radian conversion factors. Both points are passed with the longitude before the
      // latitude.
      Double degToRad=0.01745329; 
      Double radToDeg=57.29577951;
      Double dlong=longitudOrig-longitudDest;
      Double dValue=(Math.sin(degToRad*latitudOrig)*Math.sin(degToRad*latitudDest)+Math.cos(degToRad*latitudOrig)*Math.cos(degToRad*latitudDest)*Math.cos(dlong*degToRad));
      // Spherical law of cosines: dd is the central angle between the two points, in degrees.
      Double dd=Math.acos(dValue)*radToDeg;
      
      // Each degree of arc counts as 111.302 km. For two points one degree of latitude apart on
      // the same meridian, dValue is cos 1°, dd is 1 and the result is 111302 metres.
      return dd*111.302*1000; 
   }
}
