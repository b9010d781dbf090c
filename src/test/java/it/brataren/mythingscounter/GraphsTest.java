/*
 * Checks the graphs by reading the y value of each point of a GraphView's first series. For the
 * today graph, events are inserted before start() through the application context and the test
 * expects 25 hourly totals per day. The statistics graph is unlocked by marking its item owned
 * before start(), and the test expects one total per day, month or year between two picked dates.
 */
package it.brataren.mythingscounter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.android.vending.billing.StoreBillingService;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.DataPointInterface;
import com.jjoe64.graphview.series.PointsGraphSeries;
import com.jjoe64.graphview.series.Series;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

/** A day's hourly graph and the paid statistics (its unpaid path: PurchaseTest). */
public class GraphsTest extends AppTest {

    @Test
    public void todayGraphsHourlyTotalsOfTodayYesterdayOrAPickedDay() {
        // Set before start() so the value is in place when the screens first read it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("statistics_hour", "6").commit();
        long id = counter("Coffee", "GENERIC");
        // Today: 2 + 3 at 09:xx make hour 9 total 5, plus 1 at hour 11; yesterday has -10 at 3 and
        // -4 at 8; three days back has 7 at 14.
        event(id, day(0), "09:15", 2);
        event(id, day(0), "09:40", 3);
        event(id, day(0), "11:00", 1);
        event(id, day(-1), "03:00", -10);
        event(id, day(-1), "08:30", -4);
        event(id, day(-3), "14:00", 7);
        start();
        drawer(R.id.nav_menu_item_today);
        assertTrue(screen() instanceof FragmentToday);
        GraphView graph = view(R.id.graph);
        assertArrayEquals(hours(9, 5, 11, 1), values(graph), 0);
        // With statistics_hour at 6 the viewport ends at x = 6; the top 7.5 is the largest hour
        // total, 5, times 1.5.
        assertEquals(6, graph.getViewport().getMaxX(false), 0);
        assertEquals(7.5, graph.getViewport().getMaxY(false), 0);

        Spinner date = view(R.id.input_spinner_date);
        date.setSelection(1);
        idle();
        assertArrayEquals(hours(3, -10, 8, -4), values(graph), 0);
        // Yesterday is all negative: the bottom is -10 times 1.5 = -15 and the top stays at 0.
        assertEquals(-15, graph.getViewport().getMinY(false), 0);
        assertEquals(0, graph.getViewport().getMaxY(false), 0);

        // Position 2 opens a date picker, and pick() confirms the day three days back.
        date.setSelection(2);
        idle();
        pick(day(-3));
        assertArrayEquals(hours(14, 7), values(graph), 0);
        // A resume keeps the picked day
        controller.pause().resume();
        idle();
        assertArrayEquals(hours(14, 7), values(graph), 0);
    }

    @Test
    public void ownedStatisticsGraphTotalsPerDayMonthOrYearBetweenPickedDates() {
        // Marked owned before start(), so the statistics item opens its screen rather than a
        // purchase flow.
        StoreBillingService.setOwned("it.brataren.mycounters.statistics");
        long id = counter("Coffee", "GENERIC");
        // Last year: 3 on 1 January, 4 on 15 February, 5 on 31 December; today's 100 is the only
        // event the default range shows.
        event(id, lastYear(0, 1), "10:00", 3);
        event(id, lastYear(1, 15), "10:00", 4);
        event(id, lastYear(11, 31), "23:00", 5);
        event(id, day(0), "10:00", 100);
        start();
        drawer(R.id.nav_menu_item_statistics);
        assertTrue(screen() instanceof FragmentStatistics);
        assertArrayEquals(new double[]{100}, values(statistics()), 0);

        ((Spinner) view(R.id.input_spinner_date_1)).setSelection(1);
        idle();
        pick(lastYear(0, 1));
        ((Spinner) view(R.id.input_spinner_date_2)).setSelection(1);
        idle();
        pick(lastYear(11, 31));
        double[] days = values(statistics());
        // One value per day from 1 January to 31 December, 365 or 366 by leap year; 15 February is
        // index 31 + 14 = 45.
        assertEquals(lastYear(11, 31).get(Calendar.DAY_OF_YEAR), days.length);
        assertArrayEquals(new double[]{3, 4, 5}, new double[]{days[0], days[45], days[days.length - 1]}, 0);

        Spinner unit = view(R.id.input_spinner_unit);
        unit.setSelection(1);
        idle();
        // Per month: January 3, February 4, December 5, and 0 for the months between.
        assertArrayEquals(new double[]{3, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 5}, values(statistics()), 0);
        unit.setSelection(2);
        idle();
        assertTrue(statistics().getSeries().get(0) instanceof PointsGraphSeries);
        // Per year the single total 3 + 4 + 5 = 12 is drawn as a points series; today's 100 lies
        // outside the picked range.
        assertArrayEquals(new double[]{12}, values(statistics()), 0);
    }

    private void event(long counter, Calendar day, String time, float value) {
        // The application context works whether or not start() has run.
        DBTableCountersEvents events = new DBTableCountersEvents(RuntimeEnvironment.getApplication());
        events.open();
        events.insertEvent(counter, Const.getDateString(day.getTime()), time, value);
        events.close();
    }

    private static Calendar day(int fromToday) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, fromToday);
        return day;
    }

    /** month is 0-based. */
    private static Calendar lastYear(int month, int dayOfMonth) {
        Calendar day = Calendar.getInstance();
        // set() keeps the current time of day and takes a 0-based month.
        day.set(day.get(Calendar.YEAR) - 1, month, dayOfMonth);
        return day;
    }

    /** Sets the open date picker to day and confirms it. */
    private void pick(Calendar day) {
        pickDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
    }

    private GraphView statistics() {
        // The statistics GraphView is the first child of content_graph.
        return (GraphView) ((ViewGroup) view(R.id.content_graph)).getChildAt(0);
    }

    /** 25 hourly slots, 0 but for the given hour, total pairs. */
    private static double[] hours(double... hourTotals) {
        double[] slots = new double[25];
        // Takes hour and total pairs: hours(9, 5, 11, 1) sets slot 9 to 5 and slot 11 to 1, and
        // slots 0 to 24 otherwise stay 0.
        for (int i = 0; i < hourTotals.length; i += 2) slots[(int) hourTotals[i]] = hourTotals[i + 1];
        return slots;
    }

    private static double[] values(GraphView graph) {
        List<Double> ys = new ArrayList<>();
        Series<?> series = graph.getSeries().get(0);
        // The unbounded x range returns every point in series order.
        for (Iterator<?> it = series.getValues(-Double.MAX_VALUE, Double.MAX_VALUE); it.hasNext(); ) {
            ys.add(((DataPointInterface) it.next()).getY());
        }
        double[] out = new double[ys.size()];
        for (int i = 0; i < out.length; i++) out[i] = ys.get(i);
        return out;
    }
}
