// Stand-in for the veltero offer-wall SDK (not served by any registry): the wall shows nothing
// and never pays by itself. Points only move through giveMoney/spendMoney, against an honest
// local balance (starts at 0) kept in SharedPreferences. Results arrive on the main looper.
package com.veltero;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class Onbrwi {
    private static final String TAG = "Onbrwi";
    private static final String PREFS = "veltero_standin_points";
    private static final String KEY_BALANCE = "balance";
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void showOffers(Context context) {
        Log.i(TAG, "offer wall not available in this build");
    }

    public static void giveMoney(Context context, final int amount, final GMListener listener) {
        final long total;
        synchronized (Onbrwi.class) {
            if (amount < 0) {
                total = -1;
            } else {
                total = balance(context) + amount;
                save(context, total);
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (total < 0) {
                    listener.gMF("invalid amount: " + amount);
                } else {
                    listener.gMS(total);
                }
            }
        });
    }

    public static void spendMoney(Context context, final int amount, final SMListener listener) {
        final long total;
        synchronized (Onbrwi.class) {
            long current = balance(context);
            if (amount < 0 || amount > current) {
                total = -1;
            } else {
                total = current - amount;
                save(context, total);
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (total < 0) {
                    listener.sMF("cannot spend " + amount + " points");
                } else {
                    listener.sMS(total);
                }
            }
        });
    }

    private static long balance(Context context) {
        return prefs(context).getLong(KEY_BALANCE, 0L);
    }

    private static void save(Context context, long total) {
        prefs(context).edit().putLong(KEY_BALANCE, total).apply();
    }

    private static SharedPreferences prefs(Context context) {
        Context app = context.getApplicationContext();
        return (app != null ? app : context).getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
