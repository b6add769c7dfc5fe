/*
 * Exposes the shared LocationProvider to native callers: start and stop pass it the main activity,
 * and the three queries return the provider's availability flag, last location and last error code
 * unchanged.
 */
import android.location.Location;

import com.dralato.engine.MainActivity;
import com.dralato.utils.LocationProvider;

class location_service
{
    public void location_service_start()
    {
        LocationProvider.GetInstance().start(MainActivity.GetInstance());
    }

    public void location_service_stop()
    {
        LocationProvider.GetInstance().stop(MainActivity.GetInstance());
    }

    public boolean location_service_hasLocation()
    {
        return LocationProvider.GetInstance().hasLocation();
    }

    public Location location_service_getLocation()
    {
        return LocationProvider.GetInstance().getLocation();
    }

    public int location_service_getLastError()
    {
        return LocationProvider.GetInstance().getLastError();
    }
}
