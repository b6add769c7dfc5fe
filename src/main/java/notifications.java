import android.content.Context;

import com.dralato.utils.NotificationScheduler;
import com.ideaworks3d.marmalade.LoaderActivity;

class notifications
{
    public void notifications_push(String id, String title, String message, int seconds)
    {
        // The seconds are a delay from now; they become milliseconds as a long, e.g. 90 gives
        // 90000, so large delays do not overflow int.
        NotificationScheduler.GetInstance().push(getContext(), id, title, message, System.currentTimeMillis() + seconds * 1000l);
    }

    public void notifications_cancel(String id)
    {
        NotificationScheduler.GetInstance().cancel(getContext(), id);
    }

    public void notifications_cancelAll()
    {
        NotificationScheduler.GetInstance().cancelAll(getContext());
    }

    private Context getContext()
    {
        return LoaderActivity.m_Activity;
    }
}
