package com.mimedex.lefan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.mimedex.lefan.adapter.ProductGridAdapter;
import com.mimedex.lefan.datastore.model.LefanMerchant;
import com.mimedex.lefan.datastore.model.LefanMerchantProduct;
import com.mimedex.lefan.util.LogUtil;

public class LefanMerchantActivity extends Activity {
	private final static String TAG = LefanMerchantActivity.class.getSimpleName();
	private LefanMerchant merchant;
	private GridView productGrid;
	private ProductGridAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogUtil.debug(TAG, "--> onCreate");

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lefan_merchant);

		// The caller must supply a Serializable "merchant" extra; without it the next uses throw a
		// null pointer exception.
		merchant = (LefanMerchant) getIntent().getSerializableExtra("merchant");

		productGrid = (GridView) findViewById(R.id.product_grid);
		// Always null on a fresh onCreate, so a new adapter bound to this merchant's id is created
		// each time.
		if (adapter == null) {
			adapter = new ProductGridAdapter(this, merchant.getId());
		}
		productGrid.setAdapter(adapter);
		productGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LefanMerchantProduct product = (LefanMerchantProduct) adapter.getItem(position);
				openProduct(product);
			}
		});

		TextView title = (TextView) findViewById(R.id.nav_title);
		title.setText(merchant.getMerchantName());

		TextView otherFanli = (TextView) findViewById(R.id.other_fanli);
		// Shows the common rebate rate string exactly as stored.
		otherFanli.setText(merchant.getCommonRebateRate());
	}

	public void onBackClick(View view) {
		finish();
	}

	/**
	 * Opens the merchant's own page in WebActivity under the same rebate title used for products.
	 */
	public void onMerchantClick(View view) {
		Intent intent = new Intent(this, WebActivity.class);
		intent.putExtra("title","返利模式购买");
		intent.putExtra("url", merchant.getMerchantUrl());
		startActivity(intent);
	}

	/**
	 * Products always open their product URL; there is no mall branching here, unlike the item
	 * lists.
	 */
	public void openProduct(LefanMerchantProduct product) {
		Intent intent = new Intent(this, WebActivity.class);
		intent.putExtra("title","返利模式购买");
		intent.putExtra("url", product.getProductUrl());
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		// Pausing statistics before super.onPause mirrors the order used in onResume.
		StatService.onPause(this);
		super.onPause();
	}
}
