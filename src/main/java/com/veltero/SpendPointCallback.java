package com.veltero;

/**
 * Reports the point value returned by spendMoney to the adapter's listener under the original
 * transfer key.
 */
class SpendPointCallback implements SMListener
{
	final PointTransferAdapter adapter;
	final String transferKey;
	
	SpendPointCallback(PointTransferAdapter adapter, String transferKey) {
		this.adapter = adapter;
		this.transferKey = transferKey;
	}

	@Override
	public void sMS(long point)
	{
		adapter.listener.sTMS(transferKey, point);
	}

	@Override
	public void sMF(String msg)
	{
		adapter.listener.sTMF(msg);
	}
}
