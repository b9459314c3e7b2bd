/*
 * Static entry point of the SDK. init stores the app id, hands the Application to toast and
 * context helpers, and starts CVCenter with preset detectors when MediaModuleGlobalConfig.hasCV()
 * is true. It then records the app id and version in SDKConfig. The create methods build recorder,
 * video, image and off-screen segment processors, openLog and closeLogcat switch MDLog output, and
 * getConfigAsync reads one server config value.
 */
package com.mm.mediasdk;

import android.app.Application;
import android.text.TextUtils;

import com.core.glcore.config.MediaModuleGlobalConfig;
import com.cosmos.mdlog.MDLog;
import com.cosmos.mdlog.XLogImpl;
import com.immomo.baseutil.ContextHolder;
import com.immomo.cvcenter.CVCenter;
import com.mm.base.SDKConfig;
import com.mm.mediasdk.cv.CVCenterInitListener;
import com.mm.mediasdk.gl.offscreen.IOffScreenSegmentRenderProcess;
import com.mm.mediasdk.gl.offscreen.OffScreenSegmentRenderProcess;
import com.mm.mediasdk.log.LogAnalyzeSwitch;
import com.mm.mmutil.app.AppContext;
import com.mm.mmutil.toast.Toaster;

import java.util.HashMap;

import lombok.SneakyThrows;

import org.json.JSONObject;

public class MoMediaManager {
    /**
     * Marked volatile so that a value written by init is seen by threads that read it later, and
     * it is null until first assigned.
     */
    public volatile static String mAppId; // appid
    private MoMediaManager() {
    }

    /**
     * Initialize the MoMediaManager.
     * @param application
     * @param appid app id
     */
    public static void init(Application application, String appid) {
        mAppId = appid;
        initExclude();

        Toaster.doEnable(application);

        AppContext.init(application);
        ContextHolder.init(application);

        if (MediaModuleGlobalConfig.hasCV()) {
            CVCenter.getInstance().init(application, new CVCenterInitListener(appid));
            // detector types to prepare up front
            CVCenter.getInstance().prepareDetector(null, new int[] {12, 5, 2, 10, 3});
        }

        // 设置全局参数
        SDKConfig.setAppid(appid);
        SDKConfig.setVersion("2.2.5", 4011);

    }

    private static void initExclude() {
    }

    /**
     * 是否打开Log日志分析
     *
     * @param enable true：打开 false：关闭
     */
    public static void openLogAnalyze(boolean enable) {
        LogAnalyzeSwitch.enabled = enable;
    }

    public interface RegisterCallback {
        void onRegisterSuccess(String token);
        void onRegisterFailed(int code);
    }

    /**
     * 获取商务后台配置
     * @param resourceValue 资源ID
     * @return 结果
     */
    @SneakyThrows
    public static String getConfigAsync(String resourceValue) {
        // Despite the name, the value comes back only after api.request has returned its string,
        // and @SneakyThrows lets a JSONException escape unchecked. Example: the result
        // {"data":{"config":{"1001":"x"}}} returns x. A missing data or config object throws, and
        // a missing 1001 key yields an empty string.
        MediaApi api = new MediaApi();
        HashMap<String, String> params = new HashMap<>(3);
        params.put("curResource", resourceValue);
        params.put("mark", "1001");
        String result = api.request("config", params);
        MDLog.i("SDK_VIDEO_SDK-API", "getConfig result: %s", result);
        JSONObject jsonObject = new JSONObject(result);
        return jsonObject.getJSONObject("data").getJSONObject("config").optString("1001");
    }

    /**
     * Each factory call returns a new instance, so no processor is shared between callers.
     */
    public static IMultiRecorder createRecorder() {
        return new MultiRecorderImpl();
    }
    public static IVideoProcessor createVideoProcessor() {
        return new VideoEditor();
    }
    public static IImageProcess createImageProcessor() {
        return new PhotoProcessor();
    }
    public static IOffScreenSegmentRenderProcess createOffScreenSegmentRenderProcess() {
        return new OffScreenSegmentRenderProcess();
    }
    /**
     * A null or empty path skips the file appender, but stack info, console output and level 0 are
     * still applied. The file appender starts a new file past 300 * 1024 = 307200 bytes.
     */
    public static void openLog(String path) {
        if (!TextUtils.isEmpty(path)) {
            XLogImpl.open(true, 0, null, path, "mdlog_");
            XLogImpl.appenderSetMaxFileSize(300 * 1024); //文件大小，超过即新写文件
            MDLog.setLogImp(new XLogImpl());
        }
        MDLog.setOpenStackInfo(true);
        MDLog.setConsoleLogOpen(true);
        MDLog.setLevel(0);
    }
    public static void closeLogcat() {
        MDLog.setConsoleLogOpen(false);
        MDLog.setLevel(7);
    }
}
