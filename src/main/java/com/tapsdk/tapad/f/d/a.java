package com.tapsdk.tapad.f.d;

import android.content.Context;

import com.tapsdk.tapad.internal.utils.o;

/**
 * dp to pixels under a second name; {@link o#a(Context, float)} does the work.
 */
public class a {

    public static int a(Context context, float dp) {
        return o.a(context, dp);
    }
}
