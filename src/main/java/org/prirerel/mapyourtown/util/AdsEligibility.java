package org.prirerel.mapyourtown.util;

import android.content.Context;

import org.prirerel.mapyourtown.FavoritesStore;

/**
 * Whether this install shows ads: the free version does, a purchase removes them. The separate
 * "ads switched off" setting is checked by the callers beside this.
 */
public class AdsEligibility {

    public static boolean isEligible(Context context) {
        // This reads the cached store, so a purchase counts here as soon as the field is set, with
        // no reload.
        return !FavoritesStore.getInstance(context).purchased;
    }
}
