/*
 * Stand-in for the Unity engine's player (not rebuilt here). It renders nothing: it is a plain view
 * in one solid colour that records every call the app makes on it, and keeps every message sent to
 * Unity where a run can read it.
 */
package com.unity3d.player;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.InputEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    private static final String TAG = "UnityPlayer";

    /** Every UnitySendMessage call, in order: {gameObject, function, message}. */
    public static final List<String[]> messages = Collections.synchronizedList(new ArrayList<String[]>());

    /** The calls that reached this player, in order, by name (with their argument). */
    public final List<String> calls = new ArrayList<>();

    private final Bundle settings = new Bundle();

    public UnityPlayer(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(0x20, 0x20, 0x20));
    }

    public static void UnitySendMessage(String gameObject, String function, String message) {
        Log.i(TAG, gameObject + "." + function + " " + message);
        messages.add(new String[]{gameObject, function, message});
    }

    private void record(String call) {
        Log.i(TAG, call);
        calls.add(call);
    }

    public Bundle getSettings() {
        return settings;
    }

    public void init(int glesMode, boolean trueColor) {
        record("init " + glesMode);
    }

    public View getView() {
        return this;
    }

    public void quit() {
        record("quit");
    }

    public void pause() {
        record("pause");
    }

    public void resume() {
        record("resume");
    }

    public void configurationChanged(Configuration newConfig) {
        record("configurationChanged " + newConfig.orientation);
    }

    public void windowFocusChanged(boolean hasFocus) {
        record("windowFocusChanged " + hasFocus);
    }

    public boolean injectEvent(InputEvent event) {
        record("injectEvent " + event.getClass().getSimpleName());
        return true;
    }
}
