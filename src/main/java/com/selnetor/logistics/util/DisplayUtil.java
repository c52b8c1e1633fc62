/*
 * Converts dp to pixels by multiplying by screen density and rounding. For example, 3 dp at
 * density 1.5 gives 4.5 + 0.5, truncated to 5.
 */
package com.selnetor.logistics.util;

import android.content.Context;

/**
 * dp 与 px 换算
 */
public class DisplayUtil {

	public static int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}
}
