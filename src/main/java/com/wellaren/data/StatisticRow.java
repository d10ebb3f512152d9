/*
 * Plain holder of one label and value pair for display.
 */
package com.wellaren.data;

/** One row of the statistics card: a label and its formatted value. */
public final class StatisticRow {
    public String label;
    public String value;
}
