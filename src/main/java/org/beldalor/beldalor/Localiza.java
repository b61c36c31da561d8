package org.beldalor.beldalor;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

/**
 * Sends a fixed request message by SMS to a number that is typed in or picked from the contacts.
 */
public class Localiza extends Activity
{
   private static final int AGENDA=1;
   
   private EditText editTextLocaliza;
   
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.localiza);
      
      // Numero a localizar
      editTextLocaliza=(EditText) findViewById(R.id.editTextLocaliza);
      
      // Agenda contactos
      ImageButton imgBtn=(ImageButton) findViewById(R.id.imageButtonLocalizaAgenda);
      imgBtn.setOnClickListener(new View.OnClickListener()
      {
         public void onClick(View v)
         {
            Intent intent=new Intent(Intent.ACTION_PICK);
            // Asks the picker for phone entries, so the URI it returns points at a phone data row.
            intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
            startActivityForResult(intent,AGENDA);
         }
      });
      
      // Envia el mensaje
      Button btnSendSMS=(Button) findViewById(R.id.buttonLocaliza);
      btnSendSMS.setOnClickListener(new View.OnClickListener()
      {
         public void onClick(View v)
         {
            String numero=editTextLocaliza.getText().toString();
            
            // Se hai numero
            if (!numero.isEmpty())
               {
                  // Only reached when the field is not empty; the number is sent exactly as typed.
                  PanSMS sms=new PanSMS(numero,"panmtbpeticion");
                  sms.send();
                  Pan.mensajeCorto(getBaseContext(),getString(R.string.envio_sms),false);
               }
         }       
      });
      
   }
   
   @Override
   public void onActivityResult(int reqCode,int resultCode,Intent data)
   {
      switch (reqCode)
      {
         case (AGENDA):
            if (resultCode==Activity.RESULT_OK)
            {
               // Only RESULT_OK replaces the field, so a cancelled pick keeps the current text.
               editTextLocaliza.setText(getPhoneNumber(data.getData().toString()));
            }
            break;
      }
   }
   
   // Recibe un uri de un contacto de la agenda 
   // y devuelve el primer telefono (se hay)
   private String getPhoneNumber (String uri)
   {
      // Stays empty when either query finds no row, and the caller then clears the text field.
      String phoneNumber="";
      
      // Obten el cursor e accede al primer contacto
      Uri contacto=Uri.parse(uri);
      // Not a managed query: it is closed below, and a managed one would be requeried on return
      Cursor cursor=getContentResolver().query(contacto,null,null,null,null);
      
      // The picked row's _ID is compared with Phone._ID, because the picker returned a phone row
      // rather than a contact.
      if (cursor.moveToFirst())
      {
         // obten _ID do contacto
         String contactID=cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));  
         // pon o cursor en CommonDataKinds.Phone e consulta
         Cursor phoneCursor=getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,null,ContactsContract.CommonDataKinds.Phone._ID + " = "+ contactID,null,null);
         
         // solo colle o primeiro resultado
         
         if (phoneCursor.moveToFirst())
         {
            phoneNumber=phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
         }
         // cerra cursor
         phoneCursor.close();
      }
      // cerra cursor
      cursor.close();
      return phoneNumber;  
   }
   
}
