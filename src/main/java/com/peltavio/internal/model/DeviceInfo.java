/*
 * Collects build, display, package, telephony and locale details about the running device and app,
 * and turns them into JSON maps. Values that are fixed for the process (OS version, system string,
 * device name) are computed once in the static initializer. Values that need a Context are read
 * once in the constructor and kept in final fields. Most getters only return those stored values;
 * the advertiser id is the exception and is fetched from the global core component on each call.
 * getJson and getDeviceFingerprint gather the getters' results, add the current default locale,
 * and stamp each map with a UTC timestamp taken at call time.
 */
package com.peltavio.internal.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.peltavio.internal.PrimerGlobalHelper;
import com.peltavio.internal.dagger.CoreComponent;
import com.peltavio.internal.utils.log.PrimerLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {

    public final static String ANDROID = "Android";

    /**
     * Used for the app name, version name, version code and package whenever the package lookup
     * throws or yields a null value.
     */
    private static final String UNKNOWN = "Unknown";

    private static final String TAG = "DeviceInfo";

    static final String sSystem;

    static final String sOsVersion;

    static final String sDeviceName;

    /**
     * One formatter is shared by every instance for device_timestamp. The static block sets it to
     * UTC, so the result does not depend on the device's time zone, and the pattern keeps
     * millisecond precision.
     */
    static SimpleDateFormat sUTCDateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    final String mOsName;
    final String mDeviceManufacturer;
    final String mDeviceModel;
    final String mDeviceBoard;
    final String mDeviceBrand;
    final String mDevice;
    final String mDeviceProduct;
    final String mDeviceTags;
    final String mDeviceResolution;
    final String mDeviceDensity;
    final String mDeviceDpi;

    final String mAppName;
    final String mAppVersionName;
    final String mAppPackage;
    final String mAppVersionCode;

    final String mDeviceId;
    /**
     * Set to the same value as mDeviceId in the constructor; getAdvertiserId does not read this
     * field.
     */
    final String mAdvertiserId;

    final String mCarrierName;

    final String mPrimerSdkVersion;

    static {
        sUTCDateFormatter.setTimeZone(UTC);
        // String.valueOf turns a null RELEASE into the text "null" instead of throwing. Example:
        // RELEASE "11" gives sOsVersion "11" and sSystem "Android 11".
        sOsVersion = String.valueOf(Build.VERSION.RELEASE);
        sSystem = ANDROID + " " + sOsVersion;
        // Must run after sSystem is assigned, because buildDeviceName appends sSystem. In the
        // other order the name would end in "(null)".
        sDeviceName = buildDeviceName();
    }

    /**
     * Every value is read once here and kept in final fields, so later changes such as rotation or
     * a new carrier are not reflected. The window, package and telephony services are used without
     * null checks, so the context must provide all three.
     */
    public DeviceInfo(Context context) {
        mDeviceManufacturer = Build.MANUFACTURER;
        mDeviceModel = Build.MODEL;
        mDeviceBoard = Build.BOARD;
        mDeviceBrand = Build.BRAND;
        mDevice = Build.DEVICE;
        mDeviceProduct = Build.PRODUCT;
        mDeviceTags = Build.TAGS;
        mOsName = ANDROID;
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);
        // Width comes first, as measured in the orientation at construction time. Example:
        // widthPixels 1080 and heightPixels 2340 give "1080x2340".
        mDeviceResolution = dm.widthPixels + "x" + dm.heightPixels;
        // Example: density 2.75 becomes "2.75", and densityDpi 440 becomes "440" on the next line.
        mDeviceDensity = String.valueOf(dm.density);
        mDeviceDpi = String.valueOf(dm.densityDpi);

        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = null;
        PackageInfo packageInfo = null;
        try {
            // Both lookups share one try block. If the first one throws, packageInfo also stays
            // null, and every app field below falls back to UNKNOWN.
            applicationInfo = packageManager.getApplicationInfo(context.getApplicationInfo().packageName, 0);
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (final PackageManager.NameNotFoundException e) {
            // Don't do a thing.
        }
        // Each app field falls back to UNKNOWN on its own when its source object or value is null.
        // The version code has no inner null check because versionCode is an int.
        mAppName = applicationInfo == null ? UNKNOWN : (String) packageManager.getApplicationLabel(applicationInfo);
        mAppVersionName = packageInfo == null || packageInfo.versionName == null ? UNKNOWN : packageInfo.versionName;
        mAppVersionCode = packageInfo == null ? UNKNOWN : String.valueOf(packageInfo.versionCode);
        mAppPackage = packageInfo == null || packageInfo.packageName == null ? UNKNOWN : packageInfo.packageName;

        // ANDROID_ID from secure settings serves as the device id and, through the next line, as
        // the stored advertiser id field.
        mDeviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        mAdvertiserId = mDeviceId;

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        final String networkOperatorName = telephonyManager.getNetworkOperatorName();
        // A null or empty operator name becomes "NA" rather than UNKNOWN, so carrier uses a
        // different marker from the app fields.
        mCarrierName = TextUtils.isEmpty(networkOperatorName) ? "NA" : networkOperatorName;
        // Fixed string, reported as pmr_sdk_version in both JSON maps.
        mPrimerSdkVersion = "3.4.1";
    }

    /**
     * Drops the manufacturer when the model already starts with it, then appends the system
     * string. Example: "acme" with "X100" gives "Acme X100 (Android 11)", and "acme" with "acme
     * X100" gives "Acme X100 (Android 11)". The prefix check is case-sensitive, so "Acme" with
     * "acme X100" gives "Acme acme X100 (Android 11)".
     */
    private static String buildDeviceName() {
        final String manufacturer = Build.MANUFACTURER;
        final String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model) + " (" + sSystem + ")";
        } else {
            return capitalize(manufacturer) + " " + model + " (" + sSystem + ")";
        }
    }

    /**
     * Upper-cases only the first character and leaves the rest as it is. Null or empty input
     * yields "", and input that already starts in upper case comes back unchanged. Example: "acme"
     * gives "Acme".
     */
    private static String capitalize(String string) {
        if (string == null || string.length() == 0) {
            return "";
        }
        char first = string.charAt(0);
        if (Character.isUpperCase(first)) {
            return string;
        } else {
            return Character.toUpperCase(first) + string.substring(1);
        }
    }

    /**
     * Device Name.
     *
     * @return Device name.
     */
    public static String getDeviceName() {
        // Static, so every instance reports the same name, computed once when the class is
        // initialised.
        return sDeviceName;
    }

    /**
     * Advertiser id
     *
     * @return Advertiser id
     */
    public String getAdvertiserId() {
        // Looked up on every call instead of cached. It returns null while the global helper has
        // no core component.
        final CoreComponent coreComponent = PrimerGlobalHelper.getInstance().getCoreComponent();
        return coreComponent == null ? null : coreComponent.getAttributionManager().getAdvertiserId();
    }

    /**
     * App name. Usually present in android:label attribute of AndroidManifest.xml
     *
     * @return App name.
     */
    public String getAppName() {
        return mAppName;
    }

    /**
     * App package.
     *
     * @return App package.
     */
    public String getAppPackage() {
        return mAppPackage;
    }

    /**
     * App version code.
     *
     * @return App version code.
     */
    public String getAppVersionCode() {
        return mAppVersionCode;
    }

    /**
     * App version name. Usually present in android:versionName attribute of AndroidManifest.xml
     *
     * @return App version name.
     */
    public String getAppVersionName() {
        return mAppVersionName;
    }

    /**
     * Carrier name
     *
     * @return Carrier Name
     */
    public String getCarrierName() {
        return mCarrierName;
    }

    /**
     * Get the Device's name.
     *
     * @return The Device's name.
     */
    public String getDevice() {
        return mDevice;
    }

    /**
     * Get the Device's board.
     *
     * @return The Device's board.
     */
    public String getDeviceBoard() {
        return mDeviceBoard;
    }

    /**
     * Get the Device's brand.
     *
     * @return The Device's brand.
     */
    public String getDeviceBrand() {
        return mDeviceBrand;
    }

    /**
     * Logical density of the display.  This is a scaling factor for the Density Independent
     * Pixel unit, where one DIP is one pixel on an approximately 160 dpi screen.
     *
     * @return Logical density of the display.
     */
    public String getDeviceDensity() {
        return mDeviceDensity;
    }

    /**
     * Screen dpi
     *
     * @return Screen dpi
     */
    public String getDeviceDpi() {
        return mDeviceDpi;
    }

    /**
     * Device's fingerprint.
     *
     * @return Device's Fingerprint
     */
    public JSONObject getDeviceFingerprint() {
        // Uses the same keys and values as getJson but leaves out advertiser_id and the four app
        // fields. A JSONException is dropped without logging, and the keys put before the failure
        // are still returned.
        JSONObject deviceFingerPrint = new JSONObject();
        try {
            deviceFingerPrint.put("language", Locale.getDefault().getLanguage());
            deviceFingerPrint.put("country", Locale.getDefault().getCountry());
            deviceFingerPrint.put("locale", Locale.getDefault());
            deviceFingerPrint.put("device_name", getDeviceName());
            deviceFingerPrint.put("device_id", getDeviceId());
            deviceFingerPrint.put("device_model", getDeviceModel());
            deviceFingerPrint.put("device_density", getDeviceDensity());
            deviceFingerPrint.put("device_resolution", getDeviceResolution());
            deviceFingerPrint.put("device_board", getDeviceBoard());
            deviceFingerPrint.put("device", getDevice());
            deviceFingerPrint.put("device_product", getDeviceProduct());
            deviceFingerPrint.put("device_brand", getDeviceBrand());
            deviceFingerPrint.put("device_tags", getDeviceTags());
            deviceFingerPrint.put("pmr_sdk_version", getPrimerSdkVersion());
            deviceFingerPrint.put("os_name", getOsName());
            deviceFingerPrint.put("os_version", getOsVersion());
            deviceFingerPrint.put("carrier", getCarrierName());
            deviceFingerPrint.put("manufacturer", getDeviceManufacturer());
            // Carries the same value as device_model above.
            deviceFingerPrint.put("model", getDeviceModel());
            deviceFingerPrint.put("screen_dpi", getDeviceDpi());
            deviceFingerPrint.put("system", getSystem());
            // Taken at call time, so two calls give different timestamps, formatted in UTC by the
            // shared formatter.
            deviceFingerPrint.put("device_timestamp", sUTCDateFormatter.format(new Date()));
        } catch (JSONException e) {
            // No-op
        }
        return deviceFingerPrint;
    }

    /**
     * Device Specific Id
     *
     * @return Device Id
     */
    public String getDeviceId() {
        return mDeviceId;
    }

    /**
     * Get the Device manufacturer.
     *
     * @return The Device manufacturer.
     */
    public String getDeviceManufacturer() {
        return mDeviceManufacturer;
    }

    /**
     * Get the Device model.
     *
     * @return The Device model.
     */
    public String getDeviceModel() {
        return mDeviceModel;
    }

    /**
     * Get the Device's product.
     *
     * @return The Device's product.
     */
    public String getDeviceProduct() {
        return mDeviceProduct;
    }

    /**
     * Get the pixel resolution of the device's display.
     *
     * @return The pixel resolution of the device's display.
     */
    public String getDeviceResolution() {
        return mDeviceResolution;
    }

    /**
     * The full tag of the Device's build
     *
     * @return The Device's tag.
     */
    public String getDeviceTags() {
        return mDeviceTags;
    }

    /**
     * Keys are put in order, so if a JSONException occurs the map holds every key put before the
     * failing one. The error is logged at debug level and the partial object is returned.
     */
    public JSONObject getJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("language", Locale.getDefault().getLanguage());
            jsonObject.put("country", Locale.getDefault().getCountry());
            jsonObject.put("locale", Locale.getDefault());
            jsonObject.put("device_name", getDeviceName());
            jsonObject.put("device_id", getDeviceId());
            jsonObject.put("device_model", getDeviceModel());
            jsonObject.put("device_density", getDeviceDensity());
            jsonObject.put("device_resolution", getDeviceResolution());
            jsonObject.put("device_board", getDeviceBoard());
            jsonObject.put("device", getDevice());
            jsonObject.put("device_product", getDeviceProduct());
            jsonObject.put("device_brand", getDeviceBrand());
            jsonObject.put("device_tags", getDeviceTags());
            jsonObject.put("pmr_sdk_version", getPrimerSdkVersion());
            jsonObject.put("os_name", getOsName());
            jsonObject.put("os_version", getOsVersion());
            jsonObject.put("carrier", getCarrierName());
            // When the advertiser id is null, org.json's put removes the mapping, so the
            // advertiser_id key is absent rather than null.
            jsonObject.put("advertiser_id", getAdvertiserId());
            jsonObject.put("app_name", getAppName());
            jsonObject.put("app_version", getAppVersionName());
            jsonObject.put("app_version_code", getAppVersionCode());
            jsonObject.put("app", getAppPackage());
            jsonObject.put("system", getSystem());
            jsonObject.put("manufacturer", getDeviceManufacturer());
            jsonObject.put("screen_dpi", getDeviceDpi());
            jsonObject.put("model", getDeviceModel());
            jsonObject.put("device_timestamp", sUTCDateFormatter.format(new Date()));
        } catch (JSONException e) {
            PrimerLog.d(TAG, "Exception getting the device info JSON", e);
        }
        return jsonObject;
    }

    public String getOsName() {
        return mOsName;
    }

    public String getOsVersion() {
        // Static value shared by all instances, set in the static block.
        return sOsVersion;
    }

    public String getPrimerSdkVersion() {
        return mPrimerSdkVersion;
    }

    public String getSystem() {
        // The same "Android <release>" string that ends the device name.
        return sSystem;
    }

}
