/*
 * Map overlay that holds village markers and, when one is tapped, shows a dialog with its text and
 * buttons to open the village's node page or directions to it in Google Maps. addOverlay appends
 * to the list and calls populate, after which the base class reads items through size and
 * createItem. Each item's title becomes the dialog text and its snippet the node name.
 */
package org.beldalor.beldalor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

public class PanItemizedOverlay extends ItemizedOverlay<OverlayItem>
{
   private ArrayList<OverlayItem> mOverlays=new ArrayList<OverlayItem>();
   private final Context cntx;
   
   public PanItemizedOverlay(Drawable defaultMarker,Context cntx)
   {
      // Anchors the marker image at its bottom centre, so the tip of the pin sits on the point.
      super(boundCenterBottom(defaultMarker));
      this.cntx=cntx;
   }
   
   public void addOverlay(OverlayItem overlay)
   {
      mOverlays.add(overlay);
      // populate must run after each change to mOverlays so that the base class re-reads size and
      // createItem.
      populate();
   }
   
   @Override
   protected OverlayItem createItem(int i)
   {
      return mOverlays.get(i);
   }
   
   @Override
   public int size()
   {
      return mOverlays.size();
   }
   
   @Override
   public boolean onTap(int i)
   {
      
      // Points store millionths of a degree, so 42859860 becomes 42.85986. Returning true marks
      // the tap as handled.
      dialogoDatosAldea(cntx,mOverlays.get(i).getTitle(),mOverlays.get(i).getSnippet(),mOverlays.get(i).getPoint().getLatitudeE6()/1e6,mOverlays.get(i).getPoint().getLongitudeE6()/1e6);
      return true;
   }
   
   // Mostra dialogo con info da aldea marcada no mapa
   protected void dialogoDatosAldea(final Context cntx,String texto,final String nodo,final double lat,final double lng)
   {
      AlertDialog.Builder dialogo1=new AlertDialog.Builder(cntx);
      dialogo1.setIcon(R.drawable.ic_dialog_cd2);
      // The node name must not be null, since isEmpty is called on it; an empty name means no
      // +Info button.
      dialogo1.setTitle("Datos").setMessage(texto).setPositiveButton("OK",null);
      
      // Se hai nodo...
      if (!nodo.isEmpty())
      {
         // Hai nodo
         dialogo1.setNeutralButton("+Info",new DialogInterface.OnClickListener()
         {
            public void onClick(DialogInterface dialog,int id)
            {
               Intent i=new Intent("org.beldalor.beldalor.NODOWEB");
               Bundle bundle=new Bundle();
               
               // Enviar a NodoWeb
               bundle.putString("url","http://rutasbici.example/sites/default/files/android/"+nodo+".html");
               i.putExtras(bundle);
               cntx.startActivity(i);
            }
         });
      }
      
      // Ir is always added and opens a maps URL with daddr set to lat,lng through ACTION_VIEW.
      dialogo1.setNegativeButton("Ir",new DialogInterface.OnClickListener()
      {
         public void onClick(DialogInterface dialog,int id)
         {
            // envia lat-lng a Google Maps
            Intent intent=new Intent(android.content.Intent.ACTION_VIEW,Uri.parse("http://maps.google.com/maps?daddr="+lat+","+lng));
            cntx.startActivity(intent);
         }
      });
      dialogo1.create().show();
   }
}
