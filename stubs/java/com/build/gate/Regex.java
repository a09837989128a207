/*
 * Stand-in for an outside SDK hook that EQActivity.onCreate calls as Regex.x(activity). Nothing in
 * the app shows what it does, so this does nothing and onCreate goes on.
 */
package com.build.gate;

import android.app.Activity;

public class Regex {
    public static void x(Activity activity) {
    }
}
