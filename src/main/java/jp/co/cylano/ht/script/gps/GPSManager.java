/*
 * Keeps one process-wide holder of the device's latest position, fed by fused location updates
 * requested every 10 seconds at high accuracy. startGps must run first: it checks that the GPS or
 * network provider is enabled, registers the callback on the main looper, and leaves a non-null
 * LocationManager that getStatus and later startGps calls test. Each fix is stored in re_location,
 * and updateLocation copies it into the latitude, longitude, speed, bearing, accuracy and time
 * fields the getters read. isNewLocation is raised whenever a fix arrives and is left for callers
 * to clear.
 */
package jp.co.cylano.ht.script.gps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import jp.co.cylano.utils.NotificationUtils;

public class GPSManager {
    /**
     * Shared instance created lazily by getInstall; every caller gets the same object and the same
     * position state.
     */
    static GPSManager manager = null;
    /**
     * Non-null only between a successful startGps and stopGPS, so it doubles as the started flag
     * checked by startGps and getStatus.
     */
    private LocationManager locationManager;
    /**
     * Kept so reStartLocation can call startGps again without being given a Context.
     */
    private Context context ;
    String TAG = "Hyway_GPSManager";
    private int minUpdateTime  = 10;
    private int minDistance = 0;
    private int accuracy = 2;
    private int power = 1;
    private FusedLocationProviderClient fusedLocationClient;
    private LocationRequest locationRequest;
    private LocationCallback locationCallback;

    private double longitude;
    private double latitude;
    /**
     * Set true whenever a fix is stored; nothing in this class clears it, so callers reset it with
     * setNewLocation(false).
     */
    private boolean  isNewLocation;
    private float speed;
    private float  bearing;
    /**
     * Accuracy of the last fix as returned by Location.getAccuracy, widened from float to double.
     */
    public double ac;
    /**
     * Timestamp of the last fix in milliseconds since the epoch; stays 0 until the first fix.
     */
    private long time;
    LocationListener locationListener;
    /**
     * Most recent fix from either callback; updateLocation reads it and stopGPS clears it.
     */
    private Location re_location;
    /**
     * 1000 * 2 = 2000 milliseconds, the window isBetterLocation uses to call a fix much newer or
     * much older.
     */
    private static final int TWO_MINUTES = 1000 * 2;
    public void setMinUpdateTime(int minUpdateTime) {
        this.minUpdateTime = minUpdateTime;
    }

    public void setMinDistance(int minDistance) {
        this.minDistance = minDistance;
    }

    public void setAccuracy(int accuracy) {
        this.accuracy = accuracy;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public boolean isNewLocation() {
        return isNewLocation;
    }

    public void setNewLocation(boolean newLocation) {
        isNewLocation = newLocation;
    }



    public long getTime() {
        return time;
    }

    /**
     * The first call creates the instance; every later call returns that same one.
     */
    public static GPSManager getInstall(){
        if(manager == null){
            manager = new GPSManager();
        }
        return manager;
    }
    @SuppressLint("MissingPermission")
    public int startGps(final Context context){

        if(locationManager != null){
            return 1;
        }
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if(locationManager != null ){
            if(! locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
                // Resetting keeps getStatus false and lets the early return at the top of this
                // method pass on the next attempt.
                locationManager = null;
                return 2;
            }

            fusedLocationClient =  LocationServices.getFusedLocationProviderClient(context);
            // Interval and fastest interval are both 10 * 1000 = 10000 ms, so updates come no
            // faster than one per 10 seconds.
            locationRequest = new LocationRequest();
            locationRequest.setInterval(10 * 1000); // 10 seconds
            locationRequest.setFastestInterval(10 * 1000); // 10 seconds

            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationCallback = new LocationCallback(){

                @Override
                public void onLocationResult(LocationResult locationResult) {
                    if (locationResult == null) {
                        return;
                    }

                    // When a batch holds several fixes each one overwrites re_location, so the
                    // last fix in the batch is what updateLocation copies.
                    for (Location mLocation : locationResult.getLocations()) {
                        isNewLocation = true;
                        System.out.println("onLocationChanged:" + mLocation);
                        re_location = mLocation;
                    }
                    updateLocation();
                    // The notification is pushed only on API 26 and above, and any exception from
                    // it is swallowed so location handling is not interrupted.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                        try {
                            NotificationUtils.pushNotification(context);
                        }catch (Exception e){
                        }
                    }
                }

            };

            // Passing the main looper makes onLocationResult, and so every field write above, run
            // on the main thread.
            fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
            return 0;
        }else {
            locationManager = null;
            return 2;
        }
    }
    /**
     * Relies on the context saved by an earlier startGps; stopGPS nulls locationManager so
     * startGps does not return 1 straight away.
     */
    public void  reStartLocation(){
        stopGPS();
        startGps(context);
    }
    /**
     * Among the enabled providers, keeps the last known fix with the smallest accuracy value; e.g.
     * gps at 15 and network at 40 yields the gps fix. Providers with no fix are skipped, and null
     * is returned when none has one.
     */
    private Location getLastKnownLocation() {
        Location location = null;
        List<String> providers = locationManager.getProviders(true);
        for (String provider : providers) {
            Location l = locationManager.getLastKnownLocation(provider);

            if (l == null) {
                continue;
            }
            if (location == null) {
                location = l;
                continue;
            }
            if (l.getAccuracy() < location.getAccuracy()) {
                location = l;
            }
        }

       return location;
    }
    @SuppressLint("MissingPermission")
    public long getLastLocation(){
        if(locationManager != null){
            Location loc_gps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            Location loc_network = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);


            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
            Date startDate = new Date();
            long start = 0L;
            if(loc_gps != null){
                start = loc_gps.getTime();
            }
            long networkTime = 0L;
            if(loc_network != null){
                networkTime = loc_network.getTime();
            }
            // On equal times the network value is taken, which is the same number.
            if(networkTime >= start){
                start = networkTime;
            }

            return start;
        }
        return 0;

    }
    @SuppressLint("MissingPermission")
    public  void createListener(){
        locationListener = new LocationListener() {
            // Provider的状态在可用、暂时不可用和无服务三个状态直接切换时触发此函数
            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                System.out.println("onStatusChanged");
                System.out.println("privider:"+provider);
                System.out.println("status:"+status);
                System.out.println("extras:"+ extras);
            }
            //Provider被enable时触发此函数，比如GPS被打开
            @Override
            public void onProviderEnabled(String provider) {
                System.out.println("onProviderEnabled");
                System.out.println("privider:"+provider);

            }
            // Provider被disable时触发此函数，比如GPS被关闭
            @Override
            public void onProviderDisabled(String provider) {
                System.out.println("onProviderDisabled");
                System.out.println("privider:"+provider);
            }
            //当坐标改变时触发此函数，如果Provider传进相同的坐标，它就不会被触发
            @Override
            public void onLocationChanged(Location location) {
                System.out.println("onLocationChanged:"+location);
                isNewLocation = true;
                re_location = location;
                updateLocation();
            }
        };
    }

    /**
     * Acts only once the fused client exists; the client stays non-null, so stop and start can
     * repeat.
     */
    public void stopGPS(){
        if(fusedLocationClient != null) {
            fusedLocationClient.removeLocationUpdates(locationCallback);
            re_location = null;
            // Clearing this lets startGps register again and makes getStatus return false.
            locationManager = null;
        }
    }

    /**
     * Copies the stored fix into the getter fields, so re_location must be non-null when this
     * runs.
     */
    private void updateLocation() {

        latitude = re_location.getLatitude();
        longitude = re_location.getLongitude();
        speed = re_location.getSpeed();
        bearing = re_location.getBearing();
        ac  = re_location.getAccuracy();
        time = re_location.getTime();
        // "hh" is a 12-hour clock with no AM/PM marker; this format is used only for the log line.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");;
        Date startDate = new Date();
        startDate.setTime(time);

        Log.v(TAG,"updateLocation Time:"+formatter.format(startDate));
    }
    public String getTimeFormat(){

        // 24-hour, 14-digit form in the default time zone; before any fix time is 0, so this
        // formats the epoch.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        Date startDate = new Date(time);
        return formatter.format(startDate);
    }
    /**
     * Zeroes position, speed, bearing and accuracy but leaves time and isNewLocation as they were.
     */
    public void resetLocation(){
        latitude = 0;
        longitude= 0;
        speed = 0;
        bearing = 0;
        ac  = 0 ;
    }

    public double getAc() {
        return ac;
    }

    //定位是否已启动
    public boolean getStatus() {
        if (locationManager != null) {
            return true;
        }
        return false;
    }

    public double getLo() {
        return longitude;
    }

    public double getLa() {
        return latitude;
    }

    public float getSp() {
        return speed;
    }

    public float getBe() {
        return bearing;
    }


    /**
     * Decides whether paramLocation1 should replace paramLocation2: a null second fix always
     * loses, a fix over 2000 ms newer wins, and one over 2000 ms older loses. Otherwise accuracy
     * decides; e.g. 3000 ms newer returns true at once, while 1000 ms newer with accuracy 30
     * against 50 gives delta -20 and returns true as more accurate.
     */
    protected boolean isBetterLocation(final Location paramLocation1, final Location paramLocation2)
    {
        if (paramLocation2 == null)
            // A new location is always better than no location
            return true;

        // Check whether the new location fix is newer or older
        long timeDelta = paramLocation1.getTime() - paramLocation2.getTime();
        boolean isMuchNewer = (timeDelta > TWO_MINUTES);
        boolean isMuchOlder = (timeDelta < -TWO_MINUTES);
        boolean isNewer = (timeDelta > 0);

        if (isMuchNewer)
            return true;

        if (isMuchOlder)
            return false;

        // Check whether the new location fix is more or less accurate
        int accuracyDelta = (int) (paramLocation1.getAccuracy() - paramLocation2.getAccuracy());
        boolean isLessAccurate = (accuracyDelta > 0);
        boolean isMoreAccurate = (accuracyDelta < 0);
        boolean isSignificantlyLessAccurate = (accuracyDelta > 200);

        // Check if the old and new location are from the same provider
        boolean isFromSameProvider = isSameProvider(paramLocation1.getProvider(), paramLocation2.getProvider());

        // Determine location quality using a combination of timeliness and accuracy
        if (isMoreAccurate)
            return true;

        if (isNewer && !isLessAccurate)
            return true;

        // Example: 1000 ms newer with accuracy 100 against 50 gives delta 50, which is worse but
        // not over 200, so the result is true only when both fixes share a provider.
        return (isNewer && !isSignificantlyLessAccurate && isFromSameProvider);
    }

    /**
     * Null-tolerant equality: two nulls match, while null against a non-null name does not.
     */
    private boolean isSameProvider(final String paramString1, final String paramString2){
        if (paramString1 == null)
            return paramString2 == null;
        return paramString1.equals(paramString2);
    }
}
