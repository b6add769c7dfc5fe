/*
 * Static entry points forward subscribe and unsubscribe to GCM; unsubscribe takes its arguments as
 * title, message, then sender ID.
 */
import com.dralato.uw.gcm.GCM;

class push_notifications
{
    static public void subscribe(String senderID, String title, String message)
    {
        GCM.switchOn(senderID, title, message);
    }

    static public void unsubscribe(String title, String message, String senderID)
    {
        GCM.switchOff(title, message, senderID);
    }
}
