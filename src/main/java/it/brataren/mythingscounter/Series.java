/*
 * Carries the 25 hourly totals together with their extreme value.
 */
package it.brataren.mythingscounter;

class Series {

    public double[] values;
    public double maxValue;
}
