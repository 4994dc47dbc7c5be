/*
 * Stand-in for the kankan wheel library's NumericWheelAdapter, written for this app: the whole
 * numbers from min to max for a WheelView, each shown through a String.format pattern such as
 * "%d时" (item 0 is min).
 */
package kankan.wheel.widget.adapters;

import android.content.Context;

public class NumericWheelAdapter {

	private final int min;
	private final int max;
	private final String format;

	public NumericWheelAdapter(Context context, int min, int max, String format) {
		this.min = min;
		this.max = max;
		this.format = format;
	}

	public int getItemsCount() {
		return Math.max(0, max - min + 1);
	}

	public String getItemText(int index) {
		int value = min + index;
		return format == null ? Integer.toString(value) : String.format(format, value);
	}
}
