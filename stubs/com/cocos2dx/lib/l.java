/*
 * Stand-in for the game engine's Java bridge; the engine is not rebuilt here. Each call is logged
 * under the tag "engine". Once set up, i(...) asks the activity for its game view, as the engine does.
 */
package com.cocos2dx.lib;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.evriNor.GameActivity;

public class l {

    public static Handler m;
    public static GameActivity ca;

    public static void i(Context context, int width, int height, float widthScale, float heightScale, float scale) {
        log("i", width, height, widthScale, heightScale, scale);
        ca.initViews(0);
    }

    public static void a() {
        log("a");
    }

    public static void m(int x, int y, int mode, int pointerId, int type) {
        log("m", x, y, mode, pointerId, type);
    }

    public static void w() {
        log("w");
    }

    public static void o() {
        log("o");
    }

    public static void h() {
        log("h");
    }

    public static void j() {
        log("j");
    }

    private static void log(String name, Object... args) {
        StringBuilder line = new StringBuilder(name).append('(');
        for (int index = 0; index < args.length; index++) {
            line.append(index == 0 ? "" : ", ").append(args[index]);
        }
        Log.i("engine", line.append(')').toString());
    }
}
