/*
 * Exposes track to JavaScript in a WebView and forwards each call to AnalyseManager.track. Any
 * exception is logged and never thrown back to the page.
 */
package ai.solsavia.analyse.core;

import ai.solsavia.common.log.SLogKt;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import org.json.JSONObject;

/**
 * The object that setJsBridge hands to a WebView as EventTracker_JS_Bridge.
 */
public class JsInterface {

    @JavascriptInterface
    public void track(String eventName, String propertiesJson) {
        try {
            // A null or empty string sends no properties; malformed JSON throws here and is
            // logged.
            JSONObject properties = TextUtils.isEmpty(propertiesJson) ? null : new JSONObject(propertiesJson);
            AnalyseManager.getInstance().track(eventName, properties);
        } catch (Exception e) {
            SLogKt.sLogW("JsInterface track failed: " + e);
        }
    }
}
