// Stand-in for MPAndroidChart's Highlight, which no registry here serves: only its name is used.
package com.github.mikephil.charting.highlight;

/**
 * Empty, unlike MPAndroidChart's Highlight, which records the selected x, y and data set.
 */
public class Highlight {
}
