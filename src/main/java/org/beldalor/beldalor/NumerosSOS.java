package org.beldalor.beldalor;

import android.app.Activity;
import android.content.Intent;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

/**
 * Edits the three SOS phone numbers in PanMTBprefs. Each can be typed or picked from the contacts.
 */
public class NumerosSOS extends Activity
{
   
   private String prefName="PanMTBprefs";
   private static final String SOS_NUMBER1="sosnumber1";
   private static final String SOS_NUMBER2="sosnumber2";
   private static final String SOS_NUMBER3="sosnumber3";
   /**
    * Request codes that tie each picker result back to its own field in onActivityResult.
    */
   private static final int AGENDA1=1;
   private static final int AGENDA2=2;
   private static final int AGENDA3=3;
   
   private EditText editText1;
   private EditText editText2;
   private EditText editText3;
   private SharedPreferences prefs;
   /**
    * The picked row is closed when the numbers are saved; each pick closes its own phone cursor.
    */
   private Cursor cursor=null;
   private Cursor phoneCursor=null;
   
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.numerossos);
      
      prefs=getSharedPreferences(prefName,Context.MODE_PRIVATE);
      
      // Lee e actualiza numeros sos
      editText1=(EditText) findViewById(R.id.editTextSOS1);
      // With no stored value the default is null, which leaves the field empty.
      editText1.setText(prefs.getString(SOS_NUMBER1,null));
      editText2=(EditText) findViewById(R.id.editTextSOS2);
      editText2.setText(prefs.getString(SOS_NUMBER2,null));
      editText3=(EditText) findViewById(R.id.editTextSOS3);
      editText3.setText(prefs.getString(SOS_NUMBER3,null));
      
      // Agenda contactos
      ImageButton imgBtn1=(ImageButton) findViewById(R.id.imageButtonSOS1);
      imgBtn1.setOnClickListener(new View.OnClickListener()
      {
         public void onClick(View v)
         {
            Intent intent=new Intent(Intent.ACTION_PICK);
            intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
            startActivityForResult(intent,AGENDA1);
            
         }
      });
      ImageButton imgBtn2=(ImageButton) findViewById(R.id.imageButtonSOS2);
      imgBtn2.setOnClickListener(new View.OnClickListener()
      {
         public void onClick(View v)
         {
            Intent intent=new Intent(Intent.ACTION_PICK);
            intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
            startActivityForResult(intent,AGENDA2);
         }
      });
      
      ImageButton imgBtn3=(ImageButton) findViewById(R.id.imageButtonSOS3);
      imgBtn3.setOnClickListener(new View.OnClickListener()
      {
         public void onClick(View v)
         {
            Intent intent=new Intent(Intent.ACTION_PICK);
            intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
            startActivityForResult(intent,AGENDA3);
            
         }
      });
      
      // Guarda as prefernecias
      Button btn=(Button) findViewById(R.id.buttonSOS);
      btn.setOnClickListener(new View.OnClickListener()
      {
         public void onClick(View v)
         {
            // Lee as preferencias
            prefs=getSharedPreferences(prefName,Context.MODE_PRIVATE);
            // Text is saved as typed, so an empty field stores an empty string rather than
            // removing the key.
            SharedPreferences.Editor edit=prefs.edit();
            
            // Poen as preferencias
            edit.putString(SOS_NUMBER1,editText1.getText().toString());
            edit.putString(SOS_NUMBER2,editText2.getText().toString());
            edit.putString(SOS_NUMBER3,editText3.getText().toString());
            
            // preferencias
            edit.commit();
            
            // Mensaje
            Pan.mensajeCorto(getBaseContext(),getString(R.string.configuracion_grabada),false);
            // cerra cursor
            if (cursor!=null)
                  {
                     // Only the cursor from the most recent pick is still referenced here. This
                     // runs only on save.
                     cursor.close();
                  }
            
            if (phoneCursor!=null)
                  {
                     phoneCursor.close();
                  }
         finish();
         }
      });
   }
   
   @Override
   public void onActivityResult(int reqCode,int resultCode,Intent data)
   {
      switch (reqCode)
      {
         case (AGENDA1):
            if (resultCode==Activity.RESULT_OK)
            {
               // A cancelled pick leaves the field as it is.
               editText1.setText(getPhoneNumber(data.getData().toString()));
            }
            break;
         case (AGENDA2):
            if (resultCode==Activity.RESULT_OK)
            {
               editText2.setText(getPhoneNumber(data.getData().toString()));
            }
            break;
         case (AGENDA3):
            if (resultCode==Activity.RESULT_OK)
            {
               editText3.setText(getPhoneNumber(data.getData().toString()));
            }
            break;
      }
   }
   
   // Recibe un uri de un contacto de la agenda 
   // y devuelve el primer telefono (se hay)
   // Os cursores quedan abertos ata que se gardan as preferencias
   private String getPhoneNumber (String uri)
   {
      String phoneNumber="";
      
      // Obten el cursor e accede al primer contacto
      Uri contacto=Uri.parse(uri);
      // Stored in the field rather than a local so the save handler can close it.
      cursor = managedQuery(contacto,null,null,null,null);
      
      // The _ID of the picked phone row is compared with Phone._ID. An empty string is returned
      // when either query has no row.
      if (cursor.moveToFirst())
      {
         // obten _ID do contacto
         String contactID=cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));  
         // pon o cursor en CommonDataKinds.Phone e consulta
         phoneCursor=getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,null,ContactsContract.CommonDataKinds.Phone._ID + " = "+ contactID,null,null);
         
         // solo colle o primeiro resultado
         
         if (phoneCursor.moveToFirst())
         {
            phoneNumber=phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
         }
         phoneCursor.close();
      }
      return phoneNumber;  
   }
   
}
