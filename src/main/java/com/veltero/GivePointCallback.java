package com.veltero;

/**
 * Reports the point value returned by giveMoney to the adapter's listener under the original
 * transfer key.
 */
class GivePointCallback implements GMListener
{
	final PointTransferAdapter adapter;
	final String transferKey;
	
	GivePointCallback(PointTransferAdapter adapter, String transferKey) {
		this.adapter = adapter;
		this.transferKey = transferKey;
	}

	@Override
	public void gMS(long point)
	{
		adapter.listener.sTMS(transferKey, point);
	}

	@Override
	public void gMF(String msg)
	{
		adapter.listener.sTMF(msg);
	}
}
