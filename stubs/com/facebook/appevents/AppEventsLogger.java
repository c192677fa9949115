// Stand-in for the Facebook SDK's AppEventsLogger: logs app events (logEvent, logPurchase) and app activations
// (activateApp). There is no Facebook backend here: each valid event is kept in memory (getLoggedEvents) and written
// to the log; invalid event names are rejected and logged, as the real SDK does.
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;
import java.util.regex.Pattern;

public class AppEventsLogger {

    private static final String TAG = "AppEvents";
    private static final Pattern VALID_NAME = Pattern.compile("^[0-9a-zA-Z_]+[0-9a-zA-Z _-]*$");
    private static final int MAX_NAME_LENGTH = 40;

    /** One logged app event. valueToSum is null when the event has none. params is a copy (empty when none). */
    public static final class LoggedEvent {
        public final String applicationId;
        public final String eventName;
        public final Double valueToSum;
        public final Bundle params;

        LoggedEvent(String applicationId, String eventName, Double valueToSum, Bundle params) {
            this.applicationId = applicationId;
            this.eventName = eventName;
            this.valueToSum = valueToSum;
            this.params = params;
        }

        @Override
        public String toString() {
            return "LoggedEvent{" + eventName + (valueToSum != null ? ", valueToSum=" + valueToSum : "") + ", params=" + params + "}";
        }
    }

    private static final List<LoggedEvent> LOGGED = new ArrayList<>();

    private final String applicationId;

    private AppEventsLogger(String applicationId) {
        this.applicationId = applicationId;
    }

    public static AppEventsLogger newLogger(Context context) {
        FacebookSdk.sdkInitialize(context);
        return new AppEventsLogger(FacebookSdk.getApplicationId());
    }

    public static void activateApp(Application application) {
        FacebookSdk.sdkInitialize(application);
        record(FacebookSdk.getApplicationId(), "fb_mobile_activate_app", null, null);
    }

    public void logEvent(String eventName) {
        record(applicationId, eventName, null, null);
    }

    public void logEvent(String eventName, Bundle parameters) {
        record(applicationId, eventName, null, parameters);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        if (purchaseAmount == null) {
            Log.w(TAG, "purchaseAmount cannot be null");
            return;
        }
        if (currency == null) {
            Log.w(TAG, "currency cannot be null");
            return;
        }
        Bundle params = parameters == null ? new Bundle() : new Bundle(parameters);
        params.putString("fb_currency", currency.getCurrencyCode());
        record(applicationId, "fb_mobile_purchase", purchaseAmount.doubleValue(), params);
    }

    /** The events logged so far in this process, oldest first. */
    public static List<LoggedEvent> getLoggedEvents() {
        synchronized (LOGGED) {
            return Collections.unmodifiableList(new ArrayList<>(LOGGED));
        }
    }

    private static void record(String applicationId, String eventName, Double valueToSum, Bundle parameters) {
        if (eventName == null || eventName.isEmpty() || eventName.length() > MAX_NAME_LENGTH
                || !VALID_NAME.matcher(eventName).matches()) {
            Log.e(TAG, "Invalid app event name: '" + eventName + "', event dropped");
            return;
        }
        // This stub checks neither parameter keys nor values, unlike the Facebook SDK, which
        // applies the event-name rule to each key and drops an event whose parameter value is
        // neither a String nor a number.
        Bundle copy = parameters == null ? new Bundle() : new Bundle(parameters);
        LoggedEvent event = new LoggedEvent(applicationId, eventName, valueToSum, copy);
        synchronized (LOGGED) {
            LOGGED.add(event);
        }
        if (FacebookSdk.isLoggingBehaviorEnabled(LoggingBehavior.APP_EVENTS)) {
            Log.d(TAG, "Event logged: " + event);
        }
    }
}
