/*
 * Declares the analytics operations callers use: Context-taking event and user-property calls,
 * plus string log lines and app-state keys, so callers need not depend on a concrete
 * implementation.
 */
package ro.elmerio.control.manager;

import android.content.Context;
import android.os.Bundle;

public interface AnalyticsInterface {
  void setUserProperty(Context context, String userProperty, String userId);

  void logEvent(Context context, String eventName, Bundle bundle);

  void logData(String logData);

  void logKeyData(String key, String data);

  void logKeyArgs(String key, String... keyArgs);

  void setAppState(String key, String data);
}
