/*
 * Sets up process-wide services when the app starts and hands them to the rest of the app through
 * one static instance. onCreate stores the instance, starts the crash handler, builds the device,
 * account and settings helpers, starts RongCloud IM (only in the main and push processes), Youzan
 * and TalkingData, then configures and starts the image loader. Getters build their helper lazily
 * on first use, so they still work if a field was cleared through a setter. Image addresses are
 * built from the image server in the settings config, and all uploads share one lazily built
 * upload manager.
 */
package com.lorvalio;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Application;
import android.os.StrictMode;
import android.text.TextUtils;

import com.lorvalio.rongcloud.RongCloudEvent;
import com.lorvalio.ui.invite_code.AddressManager;
import com.lorvalio.ui.manager.AccountManager;
import com.lorvalio.ui.manager.DeviceManager;
import com.lorvalio.ui.manager.StackManager;
import com.lorvalio.ui.utils.CircleBitmapDisplayer;
import com.lorvalio.ui.utils.SettingDataConfig;
import com.lorvalio.ui.utils.SystemUtils;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.Zone;
import com.tendcloud.tenddata.TCAgent;
import com.youzan.sdk.YouzanSDK;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.ipc.RongExceptionHandler;

import java.io.File;

public class LorvalioApplication extends Application {

    private DeviceManager deviceManager;
    private AccountManager accountManager;
    private AddressManager addressManager;
    private StackManager stackManager;
    private UploadManager uploadManager;
    /**
     * Set in onCreate; until then getApplication() returns null, and SystemConfig's static fields
     * read it when that class first loads.
     */
    private static LorvalioApplication app;
    /**
     * Built by init() and reused by getImageLoder(); it stays null until init() has run.
     */
    public ImageLoaderConfiguration config;

    /**
     * Must be set before init() runs, because init() hands it to the disk cache.
     */
    private File cacheDir;

    /**
     * Built on the first circleOptions call and then reused for every later call.
     */
    private DisplayImageOptions circleOptions;
    public ImageLoader imageLoaders;
    private SettingDataConfig settingDataConfig;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so that getApplication() already returns this instance to anything the
        // following steps reach.
        app = this;
        CrashHandler.getInstance().init(getApplicationContext());

        deviceManager = new DeviceManager(this);
        accountManager = new AccountManager(this);
        settingDataConfig = new SettingDataConfig(this);
        stackManager = StackManager.getStackManager();
        initRongyunIM();  //初始化融云IM
        initYouzan(); //初始化有赞
        TCAgent.init(app);
        TCAgent.setReportUncaughtExceptions(true);
        // The cache directory has to exist before init(), which builds the UnlimitedDiskCache from
        // cacheDir.
        cacheDir = StorageUtils.getOwnCacheDirectory(this, "imageloader/Cache");
        // 初始化imagerloader
        init();
        // init() has to run first; otherwise config is still null when the loader is initialised.
        imageLoaders = ImageLoader.getInstance();
        imageLoaders.init(config);
    }

    @TargetApi(11)
    private void openStrictMode() {
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                .detectCustomSlowCalls().detectDiskReads().detectDiskWrites()
                .detectNetwork().penaltyLog().penaltyFlashScreen().build());
    }

    private void initRongyunIM(){
        // The Application is created once per process, so the current process name decides the
        // setup: the client starts only in the app's own process or the push process.
        if (getApplicationInfo().packageName.equals(SystemUtils.getCurProcessName(getApplicationContext())) ||
                "io.rong.push".equals(SystemUtils.getCurProcessName(getApplicationContext()))) {

            RongIMClient.init(this);
            // Event wiring happens only in the main process. Setting a new default uncaught
            // exception handler replaces any default handler that was set earlier in this process.
            if (getApplicationInfo().packageName.equals(SystemUtils.getCurProcessName(getApplicationContext()))) {
                //融云的配置
                RongCloudEvent.init(this);
                Thread.setDefaultUncaughtExceptionHandler(new RongExceptionHandler(this));
            }

        }
    }

    private void initYouzan(){
        YouzanSDK.init(this,getResources().getString(R.string.youzan_name));
    }

    /**
     * Only the read is synchronized; it returns whatever onCreate stored, or null before that.
     */
    public static synchronized LorvalioApplication getApplication() {
        return app;
    }

    private com.amap.api.location.AMapLocation location;
    private com.amap.api.location.AMapLocationClient locationClient;

    /**
     * The user's location in AMap's form (latitude, longitude, city code, address): the device's
     * last fix through the AMap location client; without one the default location, the setting
     * lorvalio.location ("lat,lng,cityCode,address"), else the centre of Shanghai. A fix without a
     * city code (one looked up without AMap's servers) takes the default's.
     */
    public com.amap.api.location.AMapLocation getLocation() {
        // The location client is created on the first call and kept for later calls.
        if (locationClient == null) {
            locationClient = new com.amap.api.location.AMapLocationClient(this);
        }
        com.amap.api.location.AMapLocation fix = locationClient.getLastKnownLocation();
        // The fallback is parsed only once. The split limit of 4 keeps commas inside the address:
        // "1.5,2.5,010,Road, No. 3" gives the address "Road, No. 3". At least a latitude and a
        // longitude are needed, and each must parse as a double.
        if (location == null) {
            String[] parts = System.getProperty("lorvalio.location", "31.2304,121.4737,021,上海市人民广场").split(",", 4);
            com.amap.api.location.AMapLocation fallback = new com.amap.api.location.AMapLocation("default");
            fallback.setLatitude(Double.parseDouble(parts[0].trim()));
            fallback.setLongitude(Double.parseDouble(parts[1].trim()));
            fallback.setCityCode(parts.length > 2 ? parts[2].trim() : "");
            fallback.setAddress(parts.length > 3 ? parts[3].trim() : "");
            location = fallback;
        }
        if (fix == null) {
            return location;
        }
        // This changes the fix object itself. The default's city code is filled into the same fix
        // that is returned.
        if (TextUtils.isEmpty(fix.getCityCode())) {
            fix.setCityCode(location.getCityCode());
        }
        return fix;
    }

    /** An image's address: absolute addresses as they are, stored keys on the image server. */
    public String getImageUrl(String url) {
        // Only these three prefixes pass through unchanged. Anything else, null included, is
        // treated as a key on the image server.
        if (url != null && (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file://"))) {
            return url;
        }
        return getQnImageUrl(url);
    }

    /** An image's address at the given width (absolute addresses as they are). */
    public String getImageUrl(String url, int width) {
        if (url != null && (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file://"))) {
            return url;
        }
        return getThumbnailUrl(url, width);
    }

    /** A stored image scaled to the given width (qiniu's imageView2 form). */
    public String getThumbnailUrl(String url, int width) {
        // No prefix check happens here, so the key is always joined to the image server. Example:
        // key "a/b.jpg" at width 200 gives "<image server>/a/b.jpg?imageView2/2/w/200".
        return getQnImageUrl(url) + "?imageView2/2/w/" + width;
    }

    public DeviceManager getDeviceManager() {
        if (deviceManager == null) {
            deviceManager = new DeviceManager(this);
        }
        return deviceManager;
    }

    public void setDeviceManager(DeviceManager deviceManager) {
        this.deviceManager = deviceManager;
    }

    public AccountManager getAccountManager() {
        if (accountManager == null) {
            accountManager = new AccountManager(this);
        }
        return accountManager;
    }

    /** The delivery address kept for gift exchanges. */
    public AddressManager getAddressManager() {
        if (addressManager == null) {
            addressManager = new AddressManager(this);
        }
        return addressManager;
    }

    public SettingDataConfig getSettingDataConfig() {
        if(settingDataConfig == null){
            settingDataConfig = new SettingDataConfig(this);
        }
        return settingDataConfig;
    }

    public void setSettingDataConfig(SettingDataConfig settingDataConfig) {
        this.settingDataConfig = settingDataConfig;
    }

    /**
     * 获取七牛图片服务器图片url
     */
    public String getQnImageUrl(String url) {
        // Reads the server through the static instance's settings, so the result depends on
        // getImage_server() holding the current server.
        return getApplication().getSettingDataConfig().getImage_server() + "/" + url;
    }


    public String getQnVedioImageUrl(String url) {
        // Appends fixed frame-grab parameters (offset 1, 360 by 480, rotated 90) to the stored
        // key.
        return getApplication().getSettingDataConfig().getImage_server() +
                "/" + url + "?vframe/jpg/offset/1/w/360/h/480/rotate/90";
    }

    public StackManager getStackManager() {
        if (stackManager == null) {
            stackManager = StackManager.getStackManager();
        }
        return stackManager;
    }

    public UploadManager getUploadManager() {

        // The manager is built once and cached. The upload host setting is read only on this first
        // call.
        if (uploadManager == null) {
            // Files above 512 KiB are uploaded in 256 KiB chunks; smaller files go up in one
            // request.
            Configuration.Builder builder = new Configuration.Builder().chunkSize(256 * 1024).putThreshhold(512 * 1024)
                    .connectTimeout(10).responseTimeout(60).zone(Zone.zone0);
            // The setting lorvalio.uploadHost ("host:port" or "http://host:port/") sends uploads to
            // another server in place of qiniu's, each file as one form upload (qiniu's block calls
            // would leave that server's port); without it the zone above stays.
            String uploadHost = System.getProperty("lorvalio.uploadHost", "")
                    .replaceFirst("^https?://", "").replaceAll("/.*$", "");
            if (!TextUtils.isEmpty(uploadHost)) {
                // The split is at the last colon. Without a colon, port 80 is used. A port that is
                // not a number makes parseInt throw.
                String host = uploadHost.contains(":") ? uploadHost.substring(0, uploadHost.lastIndexOf(':')) : uploadHost;
                int port = uploadHost.contains(":") ? Integer.parseInt(uploadHost.substring(uploadHost.lastIndexOf(':') + 1)) : 80;
                builder.zone(new Zone(host, host, host, host)).upPort(port).putThreshhold(Integer.MAX_VALUE);
            }
            Configuration config = builder
                    .build();

            uploadManager = new UploadManager(config);
        }
        return uploadManager;
    }



    /**
     * 显示图片 initiate the image-loader(print the logs)
     * universalimageloader
     **/
    private void init() {
        // Images load on 3 threads below normal priority with a 2 MiB frequency-limited memory
        // cache. LIFO order serves the newest request first, and file names are MD5 hashes of the
        // image URLs.
        config = new ImageLoaderConfiguration.Builder(this)
                .memoryCacheExtraOptions(720, 1280)
                .threadPoolSize(3)                               // default
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024)
                .diskCacheSize(50 * 1024 * 1024)
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .diskCacheFileCount(100)                   // 缓存的文件数量
                .diskCache(new UnlimitedDiskCache(cacheDir))
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .imageDownloader(new BaseImageDownloader(this, 5 * 1000, 30 * 1000))
                .writeDebugLogs()
                .build();
    }

    /**
     * 显示图片配置
     */
    public DisplayImageOptions normalOptions(int defaultImgID) {
        // A new options object is built on each call, so each caller gets its own placeholder
        // image.
        DisplayImageOptions option_normal = new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultImgID)
                .showImageForEmptyUri(defaultImgID)
                .showImageOnFail(defaultImgID).cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
        return option_normal;
    }

    /**
     * 显示圆形图片配置
     */
    public DisplayImageOptions circleOptions(int defaultImgID) {
        // Only the first defaultImgID is used. After circleOptions(A), a call to circleOptions(B)
        // still shows A when an image fails to load.
        if (circleOptions == null) {
            circleOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .showImageOnFail(defaultImgID)
                    .displayer(new CircleBitmapDisplayer())
                    .build();
        }
        return circleOptions;
    }

    /**
     * 得到 ImageLoder
     */
    public ImageLoader getImageLoder() {
        // This is a fallback for when onCreate has not initialised the loader. It still needs
        // config to have been built by init().
        if (imageLoaders == null) {
            imageLoaders = ImageLoader.getInstance();
            imageLoaders.init(config);
        }
        return imageLoaders;
    }

    /**
     * 检查用户登录状态
     */
    public boolean isLogin() {
        // The user counts as logged in only when both the token and the account id are non-empty.
        return !TextUtils.isEmpty(accountManager.getAccountEntity().getToken())
                && !TextUtils.isEmpty(accountManager.getAccountEntity().getUser_account_id());
    }

    /**
     * 关闭除一个以外的所有Activity
     */
    public void exitAppByKeyback() {
        getApplication().getStackManager().popAllActivityExceptOne(null);
    }

    /**
     * 完全退出应用
     */
    public void exitApp() {
        ActivityManager activityMgr = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Background processes of this package are killed first, then this process ends with
        // status 0.
        activityMgr.killBackgroundProcesses(getPackageName());
        System.exit(0);
    }

    public String getUserAgent() {
        // Example: with version "1.0.1", SDK 23, a 1080 by 1920 screen and phone name "X", the
        // result is "1.0.1/android/android23/1080,1920/X", with the double quotes included.
        StringBuffer sb = new StringBuffer();
        sb.append('"');
        sb.append(SystemConfig.INTERFACE_VERSION);
        sb.append("/");
        sb.append("android");
        sb.append("/");
        sb.append("android");
        // Reads the deviceManager field directly, so onCreate must already have built it.
        sb.append(deviceManager.getVersionsdk());
        sb.append("/");
        sb.append(deviceManager.getScreen_width() + "," + deviceManager.getScreen_height());
        sb.append("/");
        sb.append(deviceManager.getPhoneName());
        sb.append('"');
        return sb.toString();
    }


}
