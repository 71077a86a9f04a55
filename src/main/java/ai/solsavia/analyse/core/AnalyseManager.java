/*
 * Acts as the process-wide entry point for analytics: each public call is checked and then handed
 * on, plain events through trackInternal to EventSender, user-profile operations to one
 * EventReporter, and page and click capture to PageTracker and ViewClickTracker. Auto-track
 * decisions read one of two sources: the server InitConfig when priority is SERVER or
 * enableAutoTrack has not been called, otherwise the caller's list or bit mask. Super properties
 * are kept as a single JSON string in SPUtils, and set and unset do read-modify-write on a
 * single-thread pool, so queued updates apply in call order. init applies any cached config,
 * refuses while initialised or pending, marks the state as pending, starts crash capture and
 * defers when no Activity is current. Lifecycle, session and session-data setup run in the
 * constructor, on the first getInstance call.
 */
package ai.solsavia.analyse.core;

import ai.solsavia.analyse.EmAnalytics;
import ai.solsavia.analyse.EmUser;
import ai.solsavia.analyse.IgnoreTrackAppClick;
import ai.solsavia.analyse.IgnoreTrackAppViewScreen;
import ai.solsavia.analyse.IgnoreTrackAppViewScreenAndAppClick;
import ai.solsavia.analyse.TrackEventListener;
import ai.solsavia.analyse.core.internal.InitConfig;
import ai.solsavia.analyse.util.SingleThreadUtils;
import ai.solsavia.code.SessionTracker;
import ai.solsavia.code.AppInstallTracker;
import ai.solsavia.code.SessionDataLoader;
import ai.solsavia.code.EventReporter;
import ai.solsavia.code.ViewPathFinder;
import ai.solsavia.code.AppLifecycleTracker;
import ai.solsavia.code.PageTracker;
import ai.solsavia.code.PropertyValidator;
import ai.solsavia.code.ViewTagLock;
import ai.solsavia.code.UserPropertyRules;
import ai.solsavia.code.ViewClickInfo;
import ai.solsavia.code.PageInfoBuilder;
import ai.solsavia.code.PropertyMerger;
import ai.solsavia.code.EventTimer;
import ai.solsavia.code.LifecycleHub;
import ai.solsavia.code.OrientationDetector;
import ai.solsavia.code.ThirdPartyDataSync;
import ai.solsavia.code.EventUploader;
import ai.solsavia.code.CrashTracker;
import ai.solsavia.code.ViewHelper;
import ai.solsavia.code.InitLifecycleCallback;
import ai.solsavia.code.EventSender;
import ai.solsavia.code.ViewClickTracker;
import ai.solsavia.code.TimeFormatter;
import ai.solsavia.code.ClickEventBuilder;
import ai.solsavia.code.ExceptionLogger;
import ai.solsavia.common.LifecycleManager;
import ai.solsavia.common.log.DevLogKt;
import ai.solsavia.common.log.SLogKt;
import ai.solsavia.common.utils.AppUtils;
import ai.solsavia.common.utils.ContextUtils;
import ai.solsavia.common.utils.DeviceUtils;
import ai.solsavia.common.utils.ExecutorUtils;
import ai.solsavia.common.utils.SPUtils;
import ai.solsavia.sdk.code.R;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.hardware.SensorManager;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/*
 * Single-class SDK facade: init, track/page/user APIs, auto-track dispatch, session flush, logging.
 */
public class AnalyseManager {
    private static final String TAG = "AnalyseManager: ";
    /**
     * 日志输出开关，默认关闭，详见 {@link AnalyseManager#setLogEnable(boolean)}
     */
    private boolean mLogEnabled = false;
    /**
     * 自动采集事件开启标记，默认关闭，采集事件详见 {@link EmAnalytics.AutoTrackEventType}
     */
    private boolean mHasEnabled = false;
    /**
     * 自动采集事件优先级，默认 SDK 优先
     */
    private AutoTrackPriority mAutoTrackPriority = AutoTrackPriority.NORMAL;
    /**
     * 自动采集事件列表，在 {@link #mAutoTrackPriority}为{ NORMAL} 且 {@link #mHasEnabled}为{true}时有效
     */
    private List<EmAnalytics.AutoTrackEventType> mAutoTrackEventTypeList;
    /**
     * 自动采集事件中被忽略的页面集合，存储页面hashcode
     */
    private List<Integer> mAutoTrackIgnoredCls;
    /**
     * 被忽略的采集的view类型
     */
    private List<Class<?>> mIgnoredViewTypeList;
    /**
     * 计时器
     */
    private final Map<String, EventTimer> mTrackTimer = new ConcurrentHashMap<>();
    /**
     * 消息处理类
     */
    private final EventReporter mUserOperationHandler = new EventReporter();
    /**
     * 事件监听回调
     */
    private TrackEventListener mTrackEventListener;
    /**
     * 屏幕旋转
     */
    private OrientationDetector mOrientationDetector;

    /**
     * SDK 采集事件的优先级
     */
    public enum AutoTrackPriority {
        /**
         * With NORMAL, once enableAutoTrack has set mHasEnabled, the local list or the caller's
         * mask decides which automatic events are recorded.
         */
        NORMAL,//SDK 优先
        /**
         * With SERVER, autoTrack and isAutoTrackEventType ignore the local list and ask the
         * server-side configuration, even after enableAutoTrack has been called.
         */
        SERVER//服务端优先
    }

    /**
     * Runs exactly once, when InstanceHolder is first initialised, so lifecycle registration,
     * session initialisation and session data loading all finish before the first getInstance call
     * returns; they run in this order: foreground/background tracking, then session, then loaded
     * data.
     */
    private AnalyseManager() {
        //应用进入前台后台打点
        AppLifecycleTracker.getInstance().register();
        //会话
        SessionTracker.getInstance().initialize();
        //配置
        new SessionDataLoader().load();
    }

    /**
     * Lazy holder idiom: the JVM initialises InstanceHolder only on first use, which gives one
     * instance without explicit locking.
     */
    public static AnalyseManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 按自动采集配置采集事件
     *
     * @param autoTrackEventType 已开启的采集类型
     * @param eventType 采集事件类型
     * @param eventName 事件名称
     * @param properties 事件属性
     */
    public void autoTrack(int autoTrackEventType, int eventType, String eventName, JSONObject properties) {
        // eventType is a single bit flag. Values of zero or below are rejected up front, because a
        // zero flag would otherwise pass the mask test further down for any mask, since (mask & 0)
        // == 0.
        if (eventType <= 0) {
            SLogKt.sLogW(TAG + "track event " + eventName + " failed: eventType is null.");
            return;
        }

        if (TextUtils.isEmpty(eventName)) {
            SLogKt.sLogW(TAG + "track event " + eventName + " failed: eventName is null.");
            return;
        }

        // When priority is SERVER, or enableAutoTrack was never called, the InitConfig from
        // InitManager decides, and the autoTrackEventType argument is ignored. If that config is
        // still null, the event is dropped with no log at all, which differs from the
        // rejected-by-config branch that logs a warning.
        if (AutoTrackPriority.SERVER == mAutoTrackPriority || !mHasEnabled) {
            InitConfig config = InitManager.getInstance().getInitConfig();
            if (config != null) {
                if (config.isAutoTrack(eventType)) {
                    trackInternal(eventName, properties);
                } else {
                    SLogKt.sLogW(TAG + "track event " + eventName + " failed: config not allowed.");
                }
            }
            return;
        }

        // Containment test: every bit of eventType must be set in the mask. Example: mask 0b0110
        // with eventType 0b0010 gives 0b0010, equal to eventType, so the event is tracked;
        // eventType 0b0001 gives 0 and is refused.
        if ((autoTrackEventType & eventType) == eventType) {
            trackInternal(eventName, properties);
        } else {
            SLogKt.sLogW(TAG + "track event " + eventName + " failed: AutoTrack not enable.");
        }
    }

    /**
     * 清空持久化存储的公共属性
     * Clear persisted common properties
     */
    public void clearSuperProperties() {
        // Writes an empty string instead of deleting the key; getSuperProperties treats an empty
        // string as nothing stored and returns null.
        SPUtils.putString("key_super_properties", "");
    }

    /**
     * 开启自动采集事件
     *
     * @param eventTypeList EmAnalytics.AutoTrackEventType
     */
    public void enableAutoTrack(List<EmAnalytics.AutoTrackEventType> eventTypeList) {
        // Set before the null check, so even a null list switches NORMAL-priority decisions from
        // the server config to the local list. If the local list was never created,
        // isAutoTrackEventType then returns false for every type.
        mHasEnabled = true;

        if (eventTypeList == null) {
            return;
        }
        try {
            if (null == mAutoTrackEventTypeList) {
                // A CopyOnWriteArrayList lets isAutoTrackEventType read this list from other
                // threads while the contents are replaced by clear followed by addAll.
                mAutoTrackEventTypeList = new CopyOnWriteArrayList<>();
            }
            mAutoTrackEventTypeList.clear();
            mAutoTrackEventTypeList.addAll(eventTypeList);

            //应用安装统计
            if (eventTypeList.contains(EmAnalytics.AutoTrackEventType.TRACK_INSTALL)) {
                AppInstallTracker.InstanceHolder.INSTANCE.trackInstallOrUpdate();
            }
            //崩溃统计
            if (eventTypeList.contains(EmAnalytics.AutoTrackEventType.TRACK_CRASH)) {
                CrashTracker crashTracker = CrashTracker.InstanceHolder.INSTANCE;
                if (crashTracker != null) {
                    crashTracker.start();
                }
            }
        } catch (Exception e) {
            SLogKt.sLogW(TAG + "enableAutoTrack failed: " + e);
        }
    }

    /**
     * 转化数据同步
     *
     * @param type 广告转化类型，按位组合
     * @param data 数据
     */
    public void enableConversionDataSync(int type, Object data) {
        // type is a bit mask where bit 1 and bit 2 each pick a sync channel and are tested
        // separately: type 3 triggers both calls with the same data, type 2 only the second, and
        // type 0 none.
        if ((1 & type) > 0) {
            ThirdPartyDataSync.sync(1, data);
        }
        if ((2 & type) > 0) {
            ThirdPartyDataSync.sync(2, data);
        }
    }

    /**
     * 设置自动采集事件的优先级
     *
     * @param config 初始化配置
     */
    public void enableInitAutoTrack(InitConfig config) {
        // A null config resets priority to NORMAL and starts nothing. A non-null config picks
        // SERVER or NORMAL and may start install and crash tracking, just as enableAutoTrack does
        // for a local list.
        if (null == config) {
            mAutoTrackPriority = AutoTrackPriority.NORMAL;
        } else {
            mAutoTrackPriority = config.isAutoTrackByServer() ?
                    AutoTrackPriority.SERVER :
                    AutoTrackPriority.NORMAL;

            //应用安装统计
            if (config.isAutoTrack(EmAnalytics.AutoTrackEventType.TRACK_INSTALL)) {
                AppInstallTracker.InstanceHolder.INSTANCE.trackInstallOrUpdate();
            }
            //崩溃统计
            if (config.isAutoTrack(EmAnalytics.AutoTrackEventType.TRACK_CRASH)) {
                CrashTracker crashTracker = CrashTracker.InstanceHolder.INSTANCE;
                if (crashTracker != null) {
                    crashTracker.start();
                }
            }
        }
    }

    /**
     * 第三方数据同步
     *
     * @param type 数据上传类型，按位组合
     * @param data 数据
     */
    public void enableThirdPartyDataSync(int type, Map<String, Object> data) {
        DevLogKt.logD(ThirdPartyDataSync.LOG_PREFIX + "enableThirdPartyDataSync:" + type + "\n" + "data: " + data);

        // A null map is replaced by an empty one so that the default identifiers can still be
        // added. Otherwise entries with null or empty keys are dropped into a fresh map, so in the
        // normal path the caller's map is not modified; if iteration throws, data keeps the
        // caller's map.
        if (null == data) {
            data = new HashMap<>();
        } else {
            Map<String, Object> tmpData = new HashMap<>();

            try {
                for (Map.Entry<String, Object> entry : data.entrySet()) {
                    if (entry != null) {
                        String key = entry.getKey();
                        Object val = entry.getValue();
                        if (!TextUtils.isEmpty(key)) {
                            tmpData.put(key, val);
                        }
                    }
                }
                data = tmpData;
            } catch (Exception e) {
            }
        }

        //构造默认参数
        data.put("appKey", SDKConfiguration.getSdkKey());
        // These defaults are written after the caller's entries, so caller values under appKey,
        // ssid, emCdid or emUid are overwritten. The ssid is read through getSSID and is an empty
        // string when none is stored.
        data.put("ssid", AnalyseManager.getInstance().getSSID());
        data.put("emCdid", SDKConfiguration.getUserId());
        data.put("emUid", DeviceUtils.getUUID());
        if ((1 & type) > 0) {
            ThirdPartyDataSync.sync(1, data);
        }
        if ((2 & type) > 0) {
            ThirdPartyDataSync.sync(2, data);
        }
    }

    /**
     * 采集屏幕旋转
     *
     * @param enable 是否开启
     */
    public void enableTrackScreenOrientation(boolean enable) {
        // Any failure, including during detector construction, is caught and only logged, so the
        // enable state can be left unchanged.
        try {
            Application context = ContextUtils.getApplication();

            if (enable) {
                // The detector is built lazily with the application context and reused on later
                // enables. Disabling sets the field to null, so the next enable builds a fresh
                // detector and getOrientationDetector returns null while tracking is off.
                if (null == mOrientationDetector) {
                    mOrientationDetector = new OrientationDetector(context, SensorManager.SENSOR_DELAY_NORMAL);
                }
                // The detector is enabled and its trackingEnabled flag set together, and both are
                // reversed together on disable, so they do not disagree.
                mOrientationDetector.enable();
                mOrientationDetector.trackingEnabled = true;
            } else {
                if (null != mOrientationDetector) {
                    mOrientationDetector.disable();
                    mOrientationDetector.trackingEnabled = false;
                    mOrientationDetector = null;
                }
            }
        } catch (Exception e) {
            SLogKt.sLogW(TAG + "enableTrackScreenOrientation error: " + e.getMessage());
        }
    }

    /**
     * 立即发送缓存中的所有日志
     */
    public void flush() {
        if (!isEnabled()) {
            return;
        }

        // A pooled Message is posted to the upload handler with sendMessage, which only enqueues
        // it; flush returns at once, and the upload runs when that handler processes what code 2.
        Message message = Message.obtain();
        message.what = 2;
        message.obj = "";
        EventUploader.InstanceHolder.INSTANCE.uploadHandler.handler.sendMessage(message);
    }

    /**
     * Returns the live list itself, not a copy. It is null until ignoreViewTypes is first called
     * with a non-empty list.
     */
    public List<Class<?>> getIgnoredViewTypeList() {
        return mIgnoredViewTypeList;
    }

    public OrientationDetector getOrientationDetector() {
        return mOrientationDetector;
    }

    /**
     * 获取 SDK 版本
     *
     * @return 返回 SDK 版本名
     */
    public String getSDKVersion() {
        return "1.3.1";
    }

    /**
     * 获取 ssid
     *
     * @return ssid
     */
    public String getSSID() {
        // The ssid is read from preferences on every call, so updateId is seen right away; an
        // empty string is returned when nothing is stored.
        return SPUtils.getString("ssid", "");
    }

    /**
     * 获取之前存储的公共属性
     * Get the stored common properties
     *
     * @return 获取 super properties 列表
     */
    public JSONObject getSuperProperties() {
        // Returns null both when nothing is stored and when the stored string does not parse, so
        // callers treat null as an empty set. Each call parses a new JSONObject, so changing the
        // result does not touch storage until it is written back.
        JSONObject ret = null;
        try {
            String superPropertiesString = SPUtils.getString("key_super_properties", "");
            if (!TextUtils.isEmpty(superPropertiesString)) {
                ret = new JSONObject(superPropertiesString);
            }
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * 获取事件监听回调
     *
     * @return 事件监听回调
     */
    public TrackEventListener getTrackEventListener() {
        return mTrackEventListener;
    }

    /**
     * 在自动采集页面事件与点击事件时忽略指定类型的页面
     *
     * @param activityList 页面类型集合
     */
    public void ignoreAutoTrackScreens(List<Class<?>> activityList) {
        if (!isEnabled()) return;

        // Pages are stored by Class.hashCode, and both isAutoTrackAppClickIgnored and
        // isAutoTrackAppViewScreenIgnored check this same list, so one registration suppresses
        // page-view and click events for that class. Null classes and duplicates are skipped; this
        // class only ever adds entries.
        if (activityList != null && !activityList.isEmpty()) {
            if (null == mAutoTrackIgnoredCls) {
                mAutoTrackIgnoredCls = new CopyOnWriteArrayList<>();
            }

            for (int index = 0, size = activityList.size(); index < size; index++) {
                Class<?> activity = activityList.get(index);
                if (activity != null) {
                    int hashcode = activity.hashCode();

                    if (!mAutoTrackIgnoredCls.contains(hashcode)) {
                        mAutoTrackIgnoredCls.add(hashcode);
                    }
                }
            }
        }
    }

    /**
     * 忽略指定的 view
     *
     * @param view 需要忽略的 view
     */
    public void ignoreView(View view) {
        if (!isEnabled()) return;

        if (view != null) {
            // Only a fixed marker value is stored under the ignore tag id. The write is
            // synchronised on the ViewTagLock class object, which is used as the shared monitor
            // for view tag access.
            synchronized (ViewTagLock.class) {
                view.setTag(R.id.em_analytics_tag_view_ignored, "1");
            }
        }
    }

    /**
     * 被忽略的采集的view类型，忽略某些类型 View 的点击
     *
     * @param classList View 类型的集合
     */
    public void ignoreViewTypes(List<Class<?>> classList) {
        if (!isEnabled()) return;

        // Null classes and classes already in the list are skipped. Entries are Class objects, so
        // only the exact listed types are stored.
        if (classList != null && !classList.isEmpty()) {
            if (mIgnoredViewTypeList == null) {
                mIgnoredViewTypeList = new CopyOnWriteArrayList<>();
            }

            for (int index = 0, size = classList.size(); index < size; index++) {
                final Class<?> clazz = classList.get(index);
                if (clazz != null && !mIgnoredViewTypeList.contains(clazz)) {
                    mIgnoredViewTypeList.add(clazz);
                }
            }
        }
    }

    /**
    * SDK 入口，从 AndroidManifest.xml 读取 AppKey 后初始化
     *
    * @param context 上下文
     */
    public void init(Context context) {
        // The key comes from manifest meta-data. A missing or empty value only logs at info level
        // and returns, so no init state, cached config or callback is touched.
        String appKey = AppUtils.getMetaData(context, "ai.solsavia.sdk.APP_KEY");
        if (TextUtils.isEmpty(appKey)) {
            SLogKt.sLogI("AppKey is empty in AndroidManifest.xml");
            return;
        }

        init(appKey);
    }

    /**
    * SDK 入口
     *
    * @param appKey 应用凭证
     */
    public void init(String appKey) {
        InitManager initManager = InitManager.getInstance();
        DevLogKt.logD(InitManager.LOG_PREFIX + "SDK start init appKey: " + appKey);

        try {
            //取出缓存中的初始化参数
            String localConfigString = SPUtils.getString("em_init_config", "");
            if (!TextUtils.isEmpty(localConfigString)) {
                InitConfig localConfig = RequestBuilder.initFormat(localConfigString);
                if (localConfig != null) {
                    localConfig.setCacheType(InitConfig.CacheType.LOCAL);
                    initManager.applyConfig(localConfig);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (initManager.isInit()) {
            SLogKt.sLogD(InitManager.LOG_PREFIX + "SDK has already init");
            return;
        }

        // 2：初始化进行中
        if (2 == initManager.initState) {
            SLogKt.sLogD(InitManager.LOG_PREFIX + "SDK is init pending");
            return;
        }

        // The empty-key check comes after the state checks, so an empty key on an SDK that is
        // already initialised or pending logs that state instead of a failure.
        if (TextUtils.isEmpty(appKey)) {
            SLogKt.sLogW(InitManager.LOG_PREFIX + "init failed: appKey is empty!");
            return;
        }

        //初始化状态
        initManager.initState = 2;
        //SDKKey
        SDKConfiguration.setSdkKey(appKey);

        // 应用生命周期监听
        LifecycleManager.addOnActivityLifecycleCallback(new InitLifecycleCallback(initManager, appKey));
        // A session id is created only if none exists yet, so an id that is already assigned is
        // kept. foregroundStartTime uses elapsedRealtime, which is monotonic and not affected by
        // wall-clock changes, and it is recorded only when the app is already in the foreground.
        LifecycleHub lifecycle = LifecycleHub.InstanceHolder.INSTANCE;
        // 生成会话标识
        if (TextUtils.isEmpty(lifecycle.sessionId)) {
            lifecycle.sessionId = UUID.randomUUID().toString();
            // 初始化时应用在前台，记录当前时间为应用启动时间
            if (LifecycleManager.isAppForeground()) {
                lifecycle.foregroundStartTime = SystemClock.elapsedRealtime();
            }
        }
        // 开启崩溃统计，先于init流程
        CrashTracker.InstanceHolder.INSTANCE.start();

        // With no current Activity, the state stays 2 and pendingInit is set, so later init calls
        // stop at the pending check. The InitLifecycleCallback registered above has already been
        // given the same InitManager and key.
        Activity activity = ContextUtils.getActivity();
        if (null == activity) {
            //没有前台Activity，延后初始化
            initManager.pendingInit = true;
            DevLogKt.logW(InitManager.LOG_PREFIX + " Init return: No resumed Activity");
            return;
        }

        //初始化
        InitManager.init(appKey, new InitCallback(initManager));
    }

    /**
     * 判断页面类型是否被忽略采集点击事件
     *
     * @param cls 页面类型
     * @return true：被忽略、false：没有被忽略
     */
    public boolean isAutoTrackAppClickIgnored(Class<?> cls) {
        // Checks run in this order: the runtime ignore list, then the combined annotation, then
        // the click-only annotation. A null class counts as not ignored.
        if (cls == null) {
            return false;
        }

        //被过滤的页面的Hashcode存在mAutoTrackIgnoredCls中
        if (mAutoTrackIgnoredCls != null && mAutoTrackIgnoredCls.contains(cls.hashCode())) {
            return true;
        }

        //被注解过的保持原有逻辑
        if (cls.getAnnotation(IgnoreTrackAppViewScreenAndAppClick.class) != null) {
            return true;
        }

        // Class.getAnnotation also finds annotations declared on superclasses when the annotation
        // type is marked @Inherited; otherwise only annotations on cls itself count.
        return cls.getAnnotation(IgnoreTrackAppClick.class) != null;
    }

    /**
     * 判断页面类型是否被忽略采集页面事件
     *
     * @param cls 页面类型
     * @return true：被忽略、false：没有被忽略
     */
    public boolean isAutoTrackAppViewScreenIgnored(Class<?> cls) {
        // Same check order as isAutoTrackAppClickIgnored, but the last test looks for the
        // page-view annotation, so a class marked only for clicks is still tracked for page views.
        if (cls == null) {
            return false;
        }

        //被过滤的页面的Hashcode存在mAutoTrackIgnoredCls中
        if (mAutoTrackIgnoredCls != null && mAutoTrackIgnoredCls.contains(cls.hashCode())) {
            return true;
        }

        //被注解过的保持原有逻辑
        if (cls.getAnnotation(IgnoreTrackAppViewScreenAndAppClick.class) != null) {
            return true;
        }

        return cls.getAnnotation(IgnoreTrackAppViewScreen.class) != null;
    }

    /**
     * 指定采集的事件类型
     *
     * @param eventType 事件类型
     * @return true：事件被采集，false：事件没被采集
     */
    public boolean isAutoTrackEventType(EmAnalytics.AutoTrackEventType eventType) {
        if (eventType == null) {
            SLogKt.sLogD(TAG + "AutoTrackEventType ignored: eventType is null, return");
            return false;
        }

        // Mirrors the branch in autoTrack: with SERVER priority, or before enableAutoTrack,
        // EventSender decides. Otherwise membership in the local list decides, and a null local
        // list yields false with no log.
        if (AutoTrackPriority.SERVER == mAutoTrackPriority || !mHasEnabled) {
            return EventSender.isAutoTrackEnabled(eventType);
        } else {
            boolean isNeedTrack = false;

            if (mAutoTrackEventTypeList != null) {
                isNeedTrack = mAutoTrackEventTypeList.contains(eventType);
                if (!isNeedTrack) {
                    SLogKt.sLogD(TAG + "AutoTrackEventType ignored: " + eventType.name());
                }
            }
            return isNeedTrack;
        }
    }

    /**
     * 功能开关
     * @return true：功能开关开启，false：功能开关关闭
     */
    public boolean isEnabled() {
        return true;
    }

    /**
     * 获取当前是否开启日志打印的状态。默认不开启
     * @return true：日志开启，false：日志关闭
     */
    public boolean isLogEnabled() {
        return mLogEnabled;
    }

    /**
     * 绑定用户登录ID
     * @param accountId 账户ID
     */
    public void login(String accountId) {
        // Empty ids are refused, and an id equal to the current user id returns early, so repeated
        // logins with the same id store the login time and send #user_login only once.
        if (TextUtils.isEmpty(accountId)) {
            SLogKt.sLogW(TAG + "accountId is empty, return");
            return;
        }

        if (accountId.equals(SDKConfiguration.getUserId())) {
            SLogKt.sLogW(TAG + "accountId is unchanged, return");
            return;
        }

        SDKConfiguration.setUserId(accountId);

        // Stored in preferences as wall-clock milliseconds, which stay comparable across process
        // restarts and reboots, unlike elapsedRealtime; logout reads this key back.
        long loginTime = System.currentTimeMillis();
        SPUtils.putLong("key_login_time", loginTime);

        trackInternal("#user_login", null);
    }

    /**
     * 登出
     */
    public void logout() {
        try {
            SDKConfiguration.setUserId("");
            // A stored time of 0 means no login was recorded, so no duration is attached.
            // Otherwise the span from login to now is added as #duration only when it is positive.
            long loginTime = SPUtils.getLong("key_login_time", 0L);
            JSONObject properties = null;
            if (loginTime > 0) {
                Float duration = TimeFormatter.durationSeconds(loginTime, System.currentTimeMillis());
                if (duration > 0) {
                    properties = new JSONObject();
                    properties.put("#duration", duration);
                }
            }
            trackInternal("#user_logout", properties);
            // The login time is reset to 0 after the event is queued, so a second logout sends no
            // duration. flush then asks for the queued events, including this logout, to be
            // uploaded.
            SPUtils.putLong("key_login_time", 0);
            flush();
        } catch (Exception e) {
        }
    }

    /**
     * 统计事件持续时长
     * @param eventName 事件名称
     * @return 耗时，ms
     */
    public long obtainEventDur(String eventName) {
        // remove makes each timer single-use, so a second call for the same name returns 0, as
        // does a name that was never started. Example: if the timer's startTime is 5,000 and
        // elapsedRealtime is 7,500, the result is 2,500 ms.
        EventTimer eventTimer = mTrackTimer.remove(eventName);
        return eventTimer == null ?
                0 : SystemClock.elapsedRealtime() - eventTimer.startTime;
    }

    /**
     * 在H5界面中，关联Android和H5的打点数据
     *
     * @param webView H5界面
     */
    public void setJsBridge(final WebView webView) {
        if (webView == null) {
            SLogKt.sLogW(TAG + "SetJsBridge failed due to parameter webView is null");
            return;
        }

        // WebView methods must be called on the thread that owns the view, normally the main
        // thread, so the settings and the bridge are applied there. addJavascriptInterface exposes
        // a new JsInterface to page scripts under the name EventTracker_JS_Bridge, and it requires
        // JavaScript to be enabled.
        ExecutorUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setDomStorageEnabled(true);//webview的DOMStorage默认是关闭的，要想开启需要调用WebSettings.setDomStorageEnabled(true);即可
                webView.addJavascriptInterface(new JsInterface(), "EventTracker_JS_Bridge");
            }
        });
    }

    /**
     * 设置日志开关
     *
     * @param enableLog 开启关闭开关
     */
    public void setLogEnable(boolean enableLog) {
        // The flag is kept here for isLogEnabled and also passed to SDKConfiguration.
        this.mLogEnabled = enableLog;
        SDKConfiguration.setDebug(enableLog);
    }

    /**
     * 给事件设置一些公共的属性，与已存储的公共属性合并后持久化存储。
     * 除非调用 unsetSuperProperty 或者 clearSuperProperties 删除该属性，否则一直保留。
     * @param properties 公共属性
     */
    public void setSuperProperties(final JSONObject properties) {
        // Null or empty input does nothing. A validation failure refuses the whole object instead
        // of dropping only the bad keys.
        if (null == properties || properties.length() == 0) {
            return;
        }

        if (!PropertyValidator.validate(properties, "#", null)) {
            SLogKt.sLogW(TAG + "setSuperProperties failed, The properties contains invalid key or value: " + properties);
            return;
        }

        //放置在单线程队列SingleThreadUtils内排队执行
        final Runnable setSuperPropertiesRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject stored = getSuperProperties();
                    if (stored == null) {
                        stored = new JSONObject();
                    }

                    //合并新老属性
                    PropertyMerger.merge(properties, stored);
                    SPUtils.putString("key_super_properties", stored.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        SingleThreadUtils.getSinglePool().execute(setSuperPropertiesRunnable);
    }

    /**
     * 事件监听回调
     *
     * @param eventListener 回调接口
     */
    public void setTrackEventListener(TrackEventListener eventListener) {
        // Only one listener is held: setting a new one replaces the previous one, and null clears
        // it.
        this.mTrackEventListener = eventListener;
    }

    /**
     * 设置用户注册信息
     * @param signupType 注册类型
     */
    public void signup(String signupType) {
        try {
            JSONObject properties = new JSONObject();
            // With org.json, put with a null value removes the key, so a null signupType sends
            // #user_signup without #signup_type.
            properties.put("#signup_type", signupType);
            trackInternal("#user_signup", properties);
        } catch (Exception e) {
        }
    }

    /**
     * 开始计时事件，可与 obtainEventDur 配对使用，统计某个事件的持续时长
     * 多次开始计时时，以最后一次为准
     *
     * @param event 事件名称
     */
    public void timeEvent(String event) {
        if (!isEnabled()) {
            return;
        }

        if (TextUtils.isEmpty(event)) {
            SLogKt.sLogW("Check event name failed: event name is empty");
            return;
        }

        // A new EventTimer replaces any running timer with the same name, which is how the last
        // start wins.
        mTrackTimer.put(event, new EventTimer());
    }

    /**
     * 统计事件
     * 描述用户某个行为或某件事情，例如：“浏览商品”、“领取优惠券”、“发表评论”等。
     * @param eventName 事件名称，不能以 # 开头
     * @param properties eventName对应的属性
     */
    public void track(String eventName, JSONObject properties) {
        if (!isEnabled()) {
            SLogKt.sLogW(TAG + "track event " + eventName + " failed: SDK disabled");
            return;
        }

        if (TextUtils.isEmpty(eventName)) {
            SLogKt.sLogW(TAG + "track event " + eventName + " failed: event name is null");
            return;
        }

        // The # prefix is used by the events this class sends straight through trackInternal, such
        // as #user_login, #iap and #user_signup, and those paths skip this check.
        if (eventName.startsWith("#")) {
            SLogKt.sLogW(TAG + "Check event name failed: event name starts with '#' is not allowed: " + eventName);
            return;
        }

        if (properties != null && !PropertyValidator.validate(properties, "#", null)) {
            SLogKt.sLogW(TAG + "track event " + eventName + " failed: properties is not allowed.");
        }

        trackInternal(eventName, properties);
    }

    /**
     * IAP
     *
     * @param emRevenue 购买价格, #em_revenue
     * @param currency 货币, #currency
     * @param properties 属性
     */
    public void trackIAP(double emRevenue, String currency, JSONObject properties) {
        try {
            if (properties != null && !PropertyValidator.validate(properties, "#", null)) {
                SLogKt.sLogW(TAG + "trackIAP properties failed: properties is not allowed.");
            }

            // When properties are given, the caller's own JSONObject is changed in place and gains
            // #em_revenue and #currency. A null currency removes that key, because of put's null
            // handling.
            JSONObject propertiesValue = null == properties ? new JSONObject() : properties;
            propertiesValue.put("#em_revenue", emRevenue);
            propertiesValue.put("#currency", currency);

            trackInternal("#iap", propertiesValue);
        } catch (Exception e) {
        }
    }

    /***************************内部方法******************************/
    public void trackInternal(String eventName, JSONObject properties) {
        // Every event path in this class ends here. No checks are added, so name and property
        // checks are up to the callers.
        EventSender.InstanceHolder.INSTANCE.sendEvent(eventName, properties);
    }

    /**
     * 埋点 - 页面退出
     *
     * @param page 页面对象
     */
    public void trackPageLeave(Object page) {
        final String LOG_PREFIX = PageTracker.LOG_PREFIX;

        try {
            if (!getInstance().isEnabled()) {
                SLogKt.sLogW(LOG_PREFIX + "EM SDK not enable, trackViewScreen return");
                return;
            }

            if (!ViewHelper.isValidPage(page)) {
                SLogKt.sLogW(LOG_PREFIX + "Not valid Fragment, trackViewScreen return, " + page);
                return;
            }

            // The entry is removed by the page's hashCode, so each start pairs with at most one
            // leave; a leave with no recorded start sends pageProperty as null. The start-time key
            // is removed before sending, and duration is added only when positive.
            JSONObject pageProperty = PageTracker.pageProperties.remove(page.hashCode());
            if (pageProperty != null) {
                long startTime = pageProperty.optLong("key_page_start_time");
                pageProperty.remove("key_page_start_time");

                Float duration = TimeFormatter.durationSeconds(startTime, SystemClock.elapsedRealtime());
                if (duration > 0) {
                    pageProperty.put("#duration", duration);
                }
            }

            PageTracker.trackPageLeaveEvent(page, pageProperty);
        } catch (Exception e) {
            ExceptionLogger.logWarning(new StringBuilder(), PageTracker.LOG_PREFIX, "trackPageLeaveEvent failed: ", e);
        }
    }

    /**
     * 埋点 - 页面启动
     *
     * @param page 页面对象
     */
    public void trackPageView(Object page) {
        final String LOG_PREFIX = PageTracker.LOG_PREFIX;

        try {
            if (!getInstance().isEnabled()) {
                SLogKt.sLogW(LOG_PREFIX + "EM SDK not enable, trackViewScreen return");
                return;
            }

            if (!ViewHelper.isValidPage(page)) {
                SLogKt.sLogW(LOG_PREFIX + "Not valid Fragment, trackViewScreen return, " + page);
                return;
            }

            // trackPageLeave later removes this page's entry from PageTracker.pageProperties by
            // hashCode and reads key_page_start_time from it. recordPageStart is called first,
            // before the page-view properties are built.
            PageTracker.recordPageStart(page);

            JSONObject properties = PageInfoBuilder.buildProperties(null, page);
            String screenName = PageInfoBuilder.getPageName(page);

            PageTracker.trackPageViewEvent(page, screenName, properties);

        } catch (Exception e) {
            ExceptionLogger.logWarning(new StringBuilder(), PageTracker.LOG_PREFIX,
                    "trackFragmentViewScreen fragment failed: ", e);
        }
    }

    /**
     * 统计收入事件
     * @param eventName 事件名称
     * @param revenue 花费
     * @param currency 货币
     * @param prop 事件属性
     */
    public void trackRevenue(String eventName, double revenue, String currency, JSONObject prop) {
        try {
            if (TextUtils.isEmpty(eventName)) {
                SLogKt.sLogW(TAG + "track revenue event " + eventName + " failed: event name is null");
                return;
            }

            // Same name rules as track. A properties validation failure is only logged.
            if (eventName.startsWith("#")) {
                SLogKt.sLogW(TAG + "Check event name failed: event name starts with '#' is not allowed: " + eventName);
                return;
            }

            if (prop != null && !PropertyValidator.validate(prop, "#", null)) {
                SLogKt.sLogW(TAG + "trackIAP properties failed: properties is not allowed.");
            }

            // As in trackIAP, the caller's JSONObject is changed in place, but here the caller
            // picks the event name.
            JSONObject propertiesValue = null == prop ? new JSONObject() : prop;
            propertiesValue.put("#em_revenue", revenue);
            propertiesValue.put("#currency", currency);

            trackInternal(eventName, propertiesValue);
        } catch (Exception e) {
        }
    }

    /**
     * 上传用户信息
     *
     * @param user 用户信息
     */
    public void trackUser(EmUser user) {
        // A null user is ignored; the EmUser object does its own upload through track.
        if (user != null) {
            user.track();
        }
    }

    /**
     * Click info is built only when both the view and its context are non-null. The Activity is
     * found from the context and view, and the hosting page object from the view and that
     * Activity. ClickEventBuilder also gets view.isPressed(), a null result skips tracking, and
     * any exception is only logged under the click-tracker prefix.
     */
    public void trackViewClick(final View view) {
        final String LOG_PREFIX = ViewClickTracker.LOG_PREFIX;

        try {
            ViewClickInfo viewClickInfo = null;

            if (view != null) {
                Context context = view.getContext();
                if (context != null) {
                    //获取Activity
                    Activity activity = ViewPathFinder.findActivity(context, view);
                    //获取View所在控件
                    Object fragment = ViewHelper.resolveViewHost(view, activity);

                    viewClickInfo = new ViewClickInfo(activity, fragment, view);
                }
            }

            //构造数据
            if (viewClickInfo != null) {
                JSONObject properties = ClickEventBuilder.build(viewClickInfo, new JSONObject(), view.isPressed());
                //采集事件
                if (properties != null) {
                    ViewClickTracker.trackClick(properties, view);
                }
            }
        } catch (Exception e) {
            ExceptionLogger.logWarning(new StringBuilder(), LOG_PREFIX, "trackViewOnClick error: ", e);
        }
    }

    /**
     * 移除存储的公共属性
     * Delete persisted common properties
     *
     * @param superPropertyName 要删除的super property的名称
     */
    public void unsetSuperProperty(final String ... superPropertyName) {
        if (null == superPropertyName || superPropertyName.length == 0) {
            return;
        }

        // Queued on the same single-thread pool as setSuperProperties, so a set followed by an
        // unset of the same key is applied in that order.
        final Runnable unsetSuperPropertyRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject superPropertiesJSONObject = getSuperProperties();
                    // When nothing is stored there is nothing to remove, and storage is left as it
                    // is. Names that are not present are simply ignored by JSONObject.remove.
                    if (null == superPropertiesJSONObject || superPropertiesJSONObject.length() == 0) {
                        return;
                    }

                    for (String name : superPropertyName) {
                        superPropertiesJSONObject.remove(name);
                    }
                    SPUtils.putString("key_super_properties", superPropertiesJSONObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        SingleThreadUtils.getSinglePool().execute(unsetSuperPropertyRunnable);
    }

    /**
     * 更新 ssid
     * @param id ssid
     */
    public void updateId(String id) {
        // Empty ids are ignored, so this method never clears an existing ssid.
        if (TextUtils.isEmpty(id)) return;
        SPUtils.putString("ssid", id);
    }

    /**
     * 对用户的一个或多个数值型属性进行累加操作
     * @param properties 数值型属性
     */
    public void userAdd(final Map<String, ? extends Number> properties) {
        // A null map returns silently, while an empty map logs a warning. The JSONObject(Map)
        // constructor copies the entries, so later changes to the map do not affect the sent
        // operation.
        if (properties == null) return;

        if (properties.isEmpty()) {
            SLogKt.sLogW(EventReporter.LOG_PREFIX + "userAdd return, The property is empty");
        } else {
            JSONObject jsonProperties = new JSONObject(properties);
            if (!PropertyValidator.validate(jsonProperties, "#", null)) {
                SLogKt.sLogW(EventReporter.LOG_PREFIX + "The properties contains invalid key or value: " + jsonProperties);
            }
            if (jsonProperties.length() != 0) {
                mUserOperationHandler.userOperation("#user_add", jsonProperties);
            }
        }
    }

    /**
     * 追加用户的一系列属性
     * @param properties 列表
     */
    public void userAppend(Map<String, List<Object>> properties) {
        // The raw map is passed to trackProperties with no checks here; userUniqAppend does the
        // same with its own operation name.
        mUserOperationHandler.trackProperties("#user_append", properties);
    }

    /**
     * 删除整个用户，使用户成为不包含任何属性的空值
     */
    public void userDelete() {
        // #user_del is sent with null properties, since it applies to the whole user.
        mUserOperationHandler.userOperation("#user_del", null);
    }

    /**
     * 用户打点
     * @param eventName 事件名称
     * @param properties 事件
     */
    public void userOperation(String eventName, JSONObject properties) {
        mUserOperationHandler.userOperation(eventName, properties);
    }

    /**
     * 设置用户的一个或多个属性，已存在的属性会被覆盖
     * @param properties 用户属性
     */
    public void userSet(JSONObject properties) {
        if (!PropertyValidator.validate(properties, "#", null)) {
            SLogKt.sLogW(EventReporter.LOG_PREFIX + "The properties contains invalid key or value: " + properties);
        }
        // Only non-null, non-empty objects are sent as #user_set; otherwise a warning is logged.
        if (properties != null && properties.length() != 0) {
            mUserOperationHandler.userOperation("#user_set", properties);
        } else {
            SLogKt.sLogW(EventReporter.LOG_PREFIX + "userSet return, The property is empty");
        }
    }

    /**
     * 设置用户的一个或多个属性，与 userSet 的区别在于已有值的属性不会被覆盖
     * @param properties 用户属性
     */
    public void userSetOnce(JSONObject properties) {
        // Unlike userSet, validation passes UserPropertyRules.PRESET_KEYS as the third argument.
        if (!PropertyValidator.validate(properties, "#", UserPropertyRules.PRESET_KEYS)) {
            SLogKt.sLogW(EventReporter.LOG_PREFIX + "The properties contains invalid key or value: " + properties);
        }
        if (properties != null && properties.length() != 0) {
            mUserOperationHandler.userOperation("#user_set_once", properties);
        } else {
            SLogKt.sLogW(EventReporter.LOG_PREFIX + "userSetOnce return, The property is empty");
        }
    }

    /**
     * 自动去重追加用户的一系列属性
     * @param properties 列表
     */
    public void userUniqAppend(Map<String, List<Object>> properties) {
        mUserOperationHandler.trackProperties("#user_uniq_append", properties);
    }

    /**
     * 删除用户的一个或多个属性
     * @param property 需要删除的属性名
     */
    public void userUnset(final String... property) {
        // Each non-empty name is added with the value 0, so the names travel as the keys of the
        // #user_unset object. Empty names are skipped, a put failure skips just that name, and
        // nothing is sent if no names remain.
        if (getInstance().isEnabled() && property != null) {
            JSONObject properties = new JSONObject();
            for (String name : property) {
                try {
                    if (!TextUtils.isEmpty(name)) {
                        properties.put(name, 0);
                    }
                } catch (Exception e) {
                }
            }
            if (!PropertyValidator.validate(properties, "#", null)) {
                SLogKt.sLogW(EventReporter.LOG_PREFIX + "The properties contains invalid key or value: " + properties);
            }
            if (properties.length() > 0) {
                mUserOperationHandler.userOperation("#user_unset", properties);
            }
        }
    }

    /**
     * 单例持有类
     */
    public static final class InstanceHolder {
        /**
         * Created by the JVM on first access to InstanceHolder, which getInstance triggers. Both
         * the holder and the field are public, so INSTANCE can also be reached directly.
         */
        public static final AnalyseManager INSTANCE = new AnalyseManager();
    }
}
