/*
 * Contract that EventAdapterDelegate drives: getEventChannelName is its map key, and exceptions
 * from onApplicationCreate and init are caught there while those from the other methods propagate.
 */
package com.privirix.qcsdk.abroad.misc;

import android.content.Context;

import org.json.JSONObject;

/**
 * An analytics/attribution SDK, registered with EventAdapterDelegate under its channel name.
 */
public interface IEventAdapter {
    String getEventChannelName();

    void onApplicationCreate(Context context, JSONObject data);

    void init(Context context, JSONObject data);

    void logEvent(Context context, JSONObject data);

    void customEvent(Context context, JSONObject data);

    void purchaseEvent(Context context, JSONObject data);

    void onPause(Context context);

    void onResume(Context context);

    void stop(Context context);
}
