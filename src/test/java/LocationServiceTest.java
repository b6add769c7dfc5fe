/*
 * Exercises location_service over Robolectric's location manager on both of LocationProvider's
 * paths. Without Play services it listens to the GPS and network providers itself and keeps
 * whichever fix ranks better. With Play services installed it starts from the last-known fixes and
 * then takes updates. It also checks that location_service_stop removes every update listener and
 * that disabling both providers yields error 1, which can be read once. In the asserts each fix is
 * identified by its accuracy alone.
 */
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.dralato.engine.MainActivity;
import com.dralato.utils.LocationProvider;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest
{
	private MainActivity activity;
	private ShadowLocationManager locations;
	private final location_service service = new location_service();
	private final long start = System.currentTimeMillis();

	@Before
	public void setUp()
	{
		// LocationProvider is a static singleton; clearing it makes each test build a fresh one
		// bound to this test's activity and location manager rather than the previous test's.
		ReflectionHelpers.setStaticField(LocationProvider.class, "instance", null);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		locations = shadowOf(activity.getSystemService(LocationManager.class));
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
	}

	/**
	 * Builds a fix whose accuracy doubles as its label; age is in milliseconds before the test's
	 * start, so a negative age gives a fix newer than any delivered so far.
	 */
	private Location fix(String provider, float accuracy, long age)
	{
		Location location = new Location(provider);
		location.setLatitude(accuracy);
		location.setAccuracy(accuracy);
		location.setTime(start - age);
		return location;
	}

	private Location deliver(Location location)
	{
		// Each provider delivers at most one fix an update interval.
		ShadowLooper.idleMainLooper(LocationProvider.LOCATION_UPDATE_INTERVAL, TimeUnit.MILLISECONDS);
		// Stamps the fix with the clock that was just advanced, so each delivered fix carries a
		// later elapsed time than the one before.
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		locations.simulateLocation(location);
		// Runs the listener callbacks posted to the main looper before the caller checks the kept
		// fix.
		ShadowLooper.idleMainLooper();
		return location;
	}

	@Test
	public void fallbackKeepsTheBetterFixAndStopEndsUpdates()
	{
		service.location_service_start();
		assertFalse(service.location_service_hasLocation());
		Location gps = deliver(fix(LocationManager.GPS_PROVIDER, 50, 60000));
		assertTrue(service.location_service_hasLocation());
		assertEquals(gps.getAccuracy(), service.location_service_getLocation().getAccuracy(), 0);

		// Network fix at 5 m against the GPS fix's 50 m, but 30 s older (90000 against 60000 ms):
		// the better accuracy wins.
		Location network = deliver(fix(LocationManager.NETWORK_PROVIDER, 5, 90000));
		assertEquals(network.getAccuracy(), service.location_service_getLocation().getAccuracy(), 0);
		// This GPS fix is 60 s newer than the kept one but 20 times less accurate (100 m against 5
		// m), so it is rejected.
		deliver(fix(LocationManager.GPS_PROVIDER, 100, 30000));
		assertEquals(network.getAccuracy(), service.location_service_getLocation().getAccuracy(), 0);
		// Now 150 s newer than the kept fix (age -60000 against 90000), so it replaces it despite
		// 500 m accuracy.
		Location later = deliver(fix(LocationManager.NETWORK_PROVIDER, 500, -60000));
		assertEquals(later.getAccuracy(), service.location_service_getLocation().getAccuracy(), 0);

		service.location_service_stop();
		assertTrue(locations.getLocationUpdateListeners().isEmpty());
		// After stop no listener is left, so even a 1 m fix newer than all the others changes
		// nothing.
		deliver(fix(LocationManager.GPS_PROVIDER, 1, -120000));
		assertEquals(later.getAccuracy(), service.location_service_getLocation().getAccuracy(), 0);
	}

	@Test
	public void playServicesPathSeedsFromLastFixesThenTakesUpdates()
	{
		PackageInfo gms = new PackageInfo();
		gms.packageName = "com.google.android.gms";
		shadowOf(activity.getPackageManager()).installPackage(gms);
		Location network = fix(LocationManager.NETWORK_PROVIDER, 20, 10000);
		locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 40, 20000));
		locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, network);

		service.location_service_start();
		// The 20 m network fix from 10 s ago is both newer and more accurate than the 40 m GPS fix
		// from 20 s ago, so it is the seed whichever of the two rules picks it.
		assertEquals(network.getAccuracy(), service.location_service_getLocation().getAccuracy(), 0);
		// A fresh 10 m GPS fix is both newer and more accurate than the seed, so it replaces it.
		Location update = deliver(fix(LocationManager.GPS_PROVIDER, 10, 0));
		assertEquals(update.getAccuracy(), service.location_service_getLocation().getAccuracy(), 0);
		service.location_service_stop();
		assertTrue(locations.getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void bothProvidersDisabledIsReportedOnce()
	{
		service.location_service_start();
		assertEquals(0, service.location_service_getLastError());
		// Turning off GPS alone leaves the network provider running, so no error is reported; only
		// when both are off does error 1 appear.
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		ShadowLooper.idleMainLooper();
		assertEquals(0, service.location_service_getLastError());
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		ShadowLooper.idleMainLooper();
		assertEquals(1, service.location_service_getLastError());
		// Reading the error clears it, so the second read gives 0.
		assertEquals(0, service.location_service_getLastError());
	}
}
