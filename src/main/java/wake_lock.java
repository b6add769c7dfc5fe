/*
 * Reference-counts a screen-bright wake lock for native callers: the first grab acquires it, and
 * the release that brings the count back to zero frees it. Disable and reenable release and
 * reacquire the lock around a pause without touching the count.
 */
import android.content.Context;
import android.os.PowerManager;

import com.ideaworks3d.marmalade.LoaderActivity;

class wake_lock
{
    /**
     * ON_AFTER_RELEASE tells the system to keep the screen on a little longer after the lock is
     * released.
     */
    private PowerManager.WakeLock m_WakeLock =  ((PowerManager) LoaderActivity.m_Activity.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "DB_WakeLock");
    /**
     * Number of grabs not yet matched by a release; the lock is held only while this is above
     * zero.
     */
    private int m_LockLevel = 0;
    private boolean m_Acquired = false;

    public wake_lock()
    {

    }

    public void grab_wake_lock()
    {
        if (m_WakeLock != null)
        {
            if (m_LockLevel == 0)
            {
                m_WakeLock.acquire();
                m_Acquired = true;
            }
            ++m_LockLevel;
        }
    }

    public void release_wake_lock()
    {
        if (m_WakeLock != null)
        {
            // A release without an earlier grab is ignored, so the count never drops below zero.
            if (m_Acquired)
            {
                --m_LockLevel;
                if (m_LockLevel == 0)
                {
                    m_WakeLock.release();
                    m_Acquired = false;
                }
            }
        }
    }

    public void disable_wake_lock()
    {
        if ((m_WakeLock != null) && (m_Acquired))
        {
            m_WakeLock.release();
        }
    }

    public void reenable_wake_lock()
    {
        if ((m_WakeLock != null) && (m_Acquired))
        {
            m_WakeLock.acquire();
        }
    }
}
