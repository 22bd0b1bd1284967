package com.smartcross.app;

import android.content.Context;

/**
 * Stand-in for the cross-promotion (ad) service: it shows nothing.
 */
public class CrossPromotion {
    public static void init(Context context) {
    }
}
