package com.veltero;

import android.content.Context;

/**
 * Moves the account total to a target of `targetPoint` by giving or spending only the difference.
 */
final class PointTransferAdapter implements GTMListener
{
	final Context context;
	final int targetPoint;
	final STMListener listener;

	PointTransferAdapter(int targetPoint, Context context, STMListener listener){
		this.targetPoint = targetPoint;
		this.context = context;
		this.listener = listener;
	}

	// Brings the obtained total to the expected point count by giving or spending the difference.
	@Override
	public void gTMS(String transferKey, long obtainedPoint)
	{
		// Narrows to int; totals above Integer.MAX_VALUE wrap.
		int obtained = (int)obtainedPoint;
		// For example, with a target of 100 and 70 obtained, it gives 30.
		if(targetPoint > obtained) {
			Onbrwi.giveMoney(context, targetPoint - obtained, new GivePointCallback(this, transferKey));
		}
		// At most one of the three branches runs, so the listener is called exactly once, directly
		// or through a callback.
		if(obtained == targetPoint)
		{
			listener.sTMS(transferKey, obtainedPoint);
		}
		if(obtained > targetPoint){
			Onbrwi.spendMoney(context, obtained - targetPoint, new SpendPointCallback(this, transferKey));
		}
	}

	@Override
	public void gTMF(String error)
	{
		listener.sTMF(error);
	}
}
