// Stand-in for MPAndroidChart's ColorTemplate, which no registry here serves: one set of pale
// colours for chart series.
package com.github.mikephil.charting.utils;

public class ColorTemplate {
	public static final int[] VORDIPLOM_COLORS = { 0xFFC8F0C8, 0xFFF0F0B4, 0xFFF0D2B4, 0xFFB4D2F0, 0xFFF0B4C8 };
}
