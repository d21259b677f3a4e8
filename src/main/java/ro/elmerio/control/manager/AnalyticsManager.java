/*
 * Implements AnalyticsInterface on Firebase. Events and user properties go to Firebase Analytics,
 * while log lines and state keys go to Crashlytics. getInstance lazily creates one shared
 * instance. That instance keeps no state of its own, so each method simply forwards to the
 * Firebase singletons.
 */
package ro.elmerio.control.manager;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class AnalyticsManager implements AnalyticsInterface {
  private static AnalyticsManager sInstance;

  public static AnalyticsManager getInstance() {
    if (sInstance == null) {
      sInstance = new AnalyticsManager();
    }
    return sInstance;
  }

  @Override
  public void setUserProperty(Context context, String userProperty, String userId) {
    FirebaseAnalytics.getInstance(context).setUserProperty(userProperty, userId);
  }

  @Override
  public void logEvent(Context context, String eventName, Bundle bundle) {
    FirebaseAnalytics.getInstance(context).logEvent(eventName, bundle);
  }

  @Override
  public void logData(String logData) {
    FirebaseCrashlytics.getInstance().log(logData);
  }

  @Override
  public void logKeyData(String key, String data) {
    // Tags the message with its key, e.g. key "scan", data "ok" logs "[scan]: ok".
    String keyData = "[" + key + "]: " + data;
    FirebaseCrashlytics.getInstance().log(keyData);
  }

  @Override
  public void logKeyArgs(String key, String... keyArgs) {
    // Each argument is followed by " | ", so logKeyArgs("scan", "a", "b") logs "[scan]: a | b | "
    // and no arguments log just "[scan]: ".
    StringBuilder keyData = new StringBuilder("[" + key + "]: ");
    for (String keyArg : keyArgs) {
      keyData.append(keyArg);
      keyData.append(" | ");
    }
    FirebaseCrashlytics.getInstance().log(String.valueOf(keyData));
  }

  @Override
  public void setAppState(String subKey, String data) {
    // Crashlytics keeps the latest value per key and attaches it to crash reports, so repeated
    // calls with the same subKey overwrite.
    FirebaseCrashlytics.getInstance().setCustomKey(subKey, data);
  }
}
