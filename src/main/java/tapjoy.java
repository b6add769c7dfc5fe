import com.ideaworks3d.marmalade.LoaderActivity;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyConnectNotifier;
import com.tapjoy.TapjoyLog;
import com.tapjoy.TapjoyNotifier;
import com.tapjoy.TapjoySpendPointsNotifier;
import com.tapjoy.TapjoyViewNotifier;

import java.util.Hashtable;

class tapjoy implements TapjoySpendPointsNotifier, TapjoyNotifier, TapjoyViewNotifier
{
    /**
     * Set only by the connect callbacks. showOffers and earnTapPoints do nothing until a connect
     * succeeds. setUserId and the view callbacks do not check it.
     */
    private Boolean ready = false;
    /**
     * The points being spent, from the balance query until the spend is answered; null otherwise.
     */
    private Integer spending = null;

    public int TapjoyRequestConnect(String appId, String secretKey, int loggingEnabled)
    {
        // Any nonzero loggingEnabled turns logging on. The method always returns 0, whatever the
        // connect result.
        TapjoyLog.enableLogging(loggingEnabled != 0);

        Hashtable<String, String> connectFlags = new Hashtable<String, String>();
        if (loggingEnabled != 0)
        {
            connectFlags.put("enable_logging", "true");
        }

        TapjoyConnect.requestTapjoyConnect(LoaderActivity.m_Activity, appId, secretKey, connectFlags, new TapjoyConnectNotifier()
        {
            @Override
            public void connectSuccess()
            {
                ready = true;
                TapjoyConnect.getTapjoyConnectInstance().setTapjoyViewNotifier(tapjoy.this);
            }

            @Override
            public void connectFail()
            {
                ready = false;
            }
        });

        return 0;
    }

    public void showOffers(String key)
    {
        if (ready)
        {
            TapjoyConnect.getTapjoyConnectInstance().showOffersWithCurrencyID(key, false);
        }
    }

    public void earnTapPoints()
    {
        if (ready)
        {
            TapjoyConnect.getTapjoyConnectInstance().getTapPoints(this);
        }
    }

    @Override
    public void getUpdatePointsFailed(String error)
    {
        return;
    }

    @Override
    public synchronized void getUpdatePoints(String currencyName, int pointTotal)
    {
        TapjoyLog.i("Tapjoy", "Adding " + pointTotal + " pieces of " + currencyName + ".");
        // The total is spent in full and reported to native once the spend succeeds. For example,
        // 50 spent is then 50 reported, so the next query returns only points earned since. A
        // balance that comes while a spend is under way still holds those points and is skipped.
        if (spending == null)
        {
            spending = pointTotal;
            TapjoyConnect.getTapjoyConnectInstance().spendTapPoints(pointTotal, this);
        }
    }

    @Override
    public synchronized void getSpendPointsResponseFailed(String error)
    {
        // Nothing was spent, so nothing is reported; the points stay for the next query.
        spending = null;
    }

    @Override
    public synchronized void getSpendPointsResponse(String currencyName, int pointTotal)
    {
        earnedTapPoints(currencyName, spending);
        spending = null;
    }

    @Override
    public void viewWillOpen(int viewType)
    {
        return;
    }

    /**
     * Both the will-close and did-close callbacks query the balance, so a single close can trigger
     * two getUpdatePoints calls; one that comes while the other's spend is under way is skipped.
     */
    @Override
    public void viewWillClose(int viewType)
    {
        // Get the update tap points.
        TapjoyConnect.getTapjoyConnectInstance().getTapPoints(this);
    }

    @Override
    public void viewDidOpen(int viewType)
    {
        return;
    }

    @Override
    public void viewDidClose(int viewType)
    {
        // Get the update tap points.
        TapjoyConnect.getTapjoyConnectInstance().getTapPoints(this);
    }

    // Callback to S3E
    public native void earnedTapPoints(String currencyName, int pointTotal);

    public void setUserId(String id)
    {
        TapjoyConnect.getTapjoyConnectInstance().setUserID(id);
    }
}
