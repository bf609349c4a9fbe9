/*
 * Connects the AdWall points-wall SDK to the MogoOfferAdapter contract. The constructor reads
 * ProductId and PasswordId from the offer's key JSON and initializes AdWall. showOffer and
 * getPoints pass this object to AdWall as the callback receiver. Only onReceivePoints passes
 * anything on, to MogoOffer.pointChange; the other callbacks and the deprecated operations do
 * nothing.
 */
package com.adsmogo.offers.adapters;

import android.content.Context;

import com.adsmogo.offers.MogoOffer;
import com.adsmogo.offers.obj.Offer;
import com.adsmogo.offers.util.MogoOffersUtil;

import net.cavas.show.util.L;
import net.miidiwall.SDK.AdWall;
import net.miidiwall.SDK.IAdWallAwardPointsNotifier;
import net.miidiwall.SDK.IAdWallGetPointsNotifier;
import net.miidiwall.SDK.IAdWallShowAppsNotifier;
import net.miidiwall.SDK.IAdWallSpendPointsNotifier;

import org.json.JSONException;
import org.json.JSONObject;

public class MiDiOfferAdapter extends MogoOfferAdapter
		implements IAdWallAwardPointsNotifier, IAdWallGetPointsNotifier,
		IAdWallShowAppsNotifier, IAdWallSpendPointsNotifier {

	public MiDiOfferAdapter(Context context, Offer data) throws JSONException {
		super(context, data);
		L.i(MogoOffersUtil.ADSMOGO, "midi积分墙 loaded");
		// Any failure in parsing the key or in AdWall.init is logged and swallowed, so the adapter
		// is still built, just without an initialized wall.
		try {
			JSONObject keyJson = new JSONObject(data.key);
			String productId = keyJson.getString("ProductId");
			String passwordId = keyJson.getString("PasswordId");
			// 初始化AdWall
			AdWall.init(context, productId, passwordId);
		} catch (Throwable e) {
			L.e(MogoOffersUtil.ADSMOGO, "midi积分墙 初始化失败：" + e.getMessage());
		}
	}

	@Override
	@Deprecated
	public void handle(Context context) {
	}

	@Override
	public long getPoints(Context context, int type) {
		L.i(MogoOffersUtil.ADSMOGO, "midi积分墙 获取积分");
		try {
			AdWall.getPoints(this);
		} catch (Exception e) {
			L.e(MogoOffersUtil.ADSMOGO, "midi积分墙 获取积分失败：" + e.getMessage());
		}
		// Always 0: the balance is not returned here but delivered later to this object's notifier
		// callbacks, such as onReceivePoints.
		return 0;
	}

	@Override
	@Deprecated
	public void spendPoints(Context context, int amount) {
	}

	@Override
	@Deprecated
	public void addPoints(Context context, int amount) {
	}

	@Override
	public void showOffer(Context context) {
		L.i(MogoOffersUtil.ADSMOGO, "midi积分墙 展示积分墙");
		try {
			AdWall.showAppOffers(this);
		} catch (Exception e) {
			L.e(MogoOffersUtil.ADSMOGO, "midi积分墙 展示积分墙失败" + e.getMessage());
		}
	}

	@Override
	public void onFailAwardPoints() {
	}

	@Override
	public void onFailReceivePoints() {
	}

	@Override
	public void onDismissApps() {
	}

	@Override
	public void onShowApps() {
	}

	@Override
	public void clear() {
		L.i(MogoOffersUtil.ADSMOGO, "释放 midi积分墙");
	}

	@Override
	public void onReceivePoints(String currency, Integer points) {
		// context and offer are inherited fields; offer.type tags which wall the points came from.
		MogoOffer.pointChange(context, this, offer.type, points);
	}

	@Override
	@Deprecated
	public void onFailSpendPoints() {
	}

	@Override
	public void onAwardPoints(String currency, Integer points) {
	}

	@Override
	public void onSpendPoints(String currency, Integer points) {
	}

}
