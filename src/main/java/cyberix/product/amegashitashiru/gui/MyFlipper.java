/*
 * Both constructors only forward to ViewFlipper, so it can be built in code or inflated from
 * layout XML.
 */
package cyberix.product.amegashitashiru.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * onDetachedFromWindowで発生する例外を無視するViewFlipper。
 */
public class MyFlipper extends ViewFlipper
{
	public MyFlipper(Context context)
	{
		super(context);
	}

	public MyFlipper(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	@Override
	protected void onDetachedFromWindow()
	{
		// Only Exception subclasses are swallowed; an Error still propagates.
		try
		{
			super.onDetachedFromWindow();
		}
		catch (Exception e)
		{
			// Do nothing
		}
	}
}
