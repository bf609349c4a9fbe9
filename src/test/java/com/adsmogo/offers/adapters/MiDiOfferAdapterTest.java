package com.adsmogo.offers.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.adsmogo.offers.obj.Offer;
import com.adsmogo.offers.util.MogoOffersUtil;

import java.lang.reflect.Field;
import java.util.List;

import net.miidiwall.SDK.AdWall;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MiDiOfferAdapterTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * AdWall keeps initialized in a static that outlives one test, so each test starts with the
     * wall uninitialised.
     */
    @Before
    public void resetWall() throws ReflectiveOperationException {
        Field initialized = AdWall.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
    }

    @Test
    public void pointQueryReachesMogoOfferOnlyAfterTheWallIsInitialised() throws Exception {
        // A key without PasswordId fails initialisation, and the logged message names the missing
        // field.
        MiDiOfferAdapter unready = new MiDiOfferAdapter(context, offer("{\"ProductId\":\"6250\"}", 7));
        assertTrue(logs().contains("midi积分墙 初始化失败：No value for PasswordId"));
        unready.getPoints(context, 7);
        // The looper runs anything the query posted, so an absent points line means nothing was
        // posted, not merely that it had not run yet.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logs().stream().noneMatch(msg -> msg.startsWith("points from type")));

        MiDiOfferAdapter adapter = new MiDiOfferAdapter(context,
                offer("{\"ProductId\":\"6250\",\"PasswordId\":\"k9x2\"}", 7));
        // getPoints returns 0 at once; the points line for type 7 is logged only once the looper
        // has run.
        assertEquals(0, adapter.getPoints(context, 7));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logs().contains("points from type 7: 0"));
    }

    private static Offer offer(String key, int type) {
        Offer offer = new Offer();
        offer.key = key;
        offer.type = type;
        return offer;
    }

    private static List<String> logs() {
        // Stream.toList needs Java 16 or later.
        return ShadowLog.getLogsForTag(MogoOffersUtil.ADSMOGO).stream().map(log -> log.msg).toList();
    }
}
