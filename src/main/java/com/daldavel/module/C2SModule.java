package com.daldavel.module;

import android.app.Activity;
import android.content.Intent;

import java.lang.ref.WeakReference;

import zenveVia.IapManager;
import zenveVia.LuaLoader;

/**
 * Takes the lifecycle events of the game's activity (ExtendsActivity) and hands them to the
 * plug-in: Google Play Games once the Lua function init has made its manager, and the purchase
 * session. Events with nothing to hand on to are left empty.
 */
public class C2SModule {
    public static WeakReference<Activity> weakActivity;

    public static void onStart() {
        if (LuaLoader.googlePlayManager != null) {
            LuaLoader.googlePlayManager.onStarted();
        }
    }

    public static void onResume() {
        if (LuaLoader.googlePlayManager != null) {
            LuaLoader.googlePlayManager.onResume();
        }
        IapManager.onResume();
    }

    public static void onPause() {
        IapManager.onPause();
    }

    public static void onStop() {
        if (LuaLoader.googlePlayManager != null) {
            LuaLoader.googlePlayManager.onExiting();
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public static void onRestart() {
    }

    public static void onWindowFocusChanged(boolean hasFocus) {
    }

    public static void onNewIntent(Intent intent) {
    }

    public static void onDestroy() {
    }
}
