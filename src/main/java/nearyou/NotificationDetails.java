/*
 * Shows the text passed in an Intent's "message" extra in an alert dialog on top of the
 * notification_details layout. Tapping the dialog's one button closes the activity. ServiceGps
 * opens this activity from each notification it posts and sets that extra.
 */
package nearyou;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import org.sylefen.R;

public class NotificationDetails extends Activity {
	String name;
	String email;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_details);
 
        // Get intent data
        Intent i = getIntent();
 
        // Null when the extra is absent; the dialog then shows no message.
        final String message  = i.getStringExtra("message");
 
        // Display the details in a dialog window
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton("إغلاق", new DialogInterface.OnClickListener() {
 
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.show();
    }
}
