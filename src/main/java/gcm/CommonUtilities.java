package gcm;

import android.content.Context;
import android.content.Intent;

/**
 * Helper class used to communicate with the demo server.
 */
public final class CommonUtilities {

    // give your server registration url here
    public static final String SERVER_URL = "http://www.app-server.example/mobileapp/androidregister.php";
    public static final String UNSERVER_URL = "http://www.app-server.example/mobileapp/androidunregister.php";
    // Google project id
    public static final String SENDER_ID = "YOUR_SENDER_ID";

    /**
     * Tag used on log messages.
     */
    public static final String TAG = "App Notification";

    /**
     * Intent filters match this action string exactly, spaces included.
     */
    public static final String DISPLAY_MESSAGE_ACTION =
            "Alahed Notification";

    public static final String EXTRA_MESSAGE = "Notification";

    /**
     * Notifies UI to display a message.
     * <p>
     * This method is defined in the common helper because it's used both by
     * the UI and the background service.
     *
     * @param context application's context.
     * @param message message to be displayed.
     */
    public static void displayMessage(Context context, String message) {
        // Receivers must filter on DISPLAY_MESSAGE_ACTION and read the text under EXTRA_MESSAGE.
        // Changing either constant stops delivery to listeners registered with the old value.
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }
}
