// Stand-in for MPAndroidChart's chart selection listener, which no registry here serves.
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public interface OnChartValueSelectedListener {
	void onValueSelected(Entry entry, Highlight highlight);

	void onNothingSelected();
}
