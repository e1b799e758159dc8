/*
 * With no bike connected, opening diagnostics shows the demo list under the demo title. Ten demo
 * codes fill the list and every synoptic layer shows level 1 or 2, both read through
 * DiagnosticsTest's helpers.
 */
package com.quaretix.myenergica;

import android.widget.TextView;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** Job 7 in demo: the demo list and the overlays that its codes name. */
public class DiagnosticsDemoTest extends AppTestBase {

    @Test
    public void demoListAndOverlays() {
        MainActivity activity = startMain();
        activity.findViewById(R.id.diagnostic_container).performClick();
        waitFor("diagnostics", () -> activity.findViewById(R.id.lvDtc) != null);

        assertEquals(activity.getString(R.string.title_diag_demo), ((TextView) activity.findViewById(R.id.title)).getText());
        List<String> rows = DiagnosticsTest.rows(activity);
        assertEquals(10, rows.size());
        assertEquals("P0A03: Battery: cell voltage low", rows.get(0));
        assertEquals("P1014: Charger: charging fault", rows.get(9));
        // All ten layers are visible, none at 0.
        assertArrayEquals(new int[]{1, 2, 2, 1, 2, 1, 1, 1, 1, 2}, DiagnosticsTest.levels());
    }
}
