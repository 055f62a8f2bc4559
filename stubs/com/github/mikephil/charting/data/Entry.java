// Stand-in for MPAndroidChart's Entry, which no registry here serves: only its name is used.
package com.github.mikephil.charting.data;

/**
 * Empty, unlike MPAndroidChart's Entry, which carries an x and a y value.
 */
public class Entry {
}
