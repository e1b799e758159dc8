/*
 * Connects the simulated bike, opens diagnostics and sends DTC frames, checking the list rows and
 * synoptic layers they produce. The two static helpers read that screen state and are shared with
 * DiagnosticsDemoTest. A list-clearing 0xFF frame, two button clicks and the left button follow in
 * the same test, each building on the state left by the step before.
 */
package com.quaretix.myenergica;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.quaretix.myenergica.fragments.FragmentDiag_1;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Job 7: the bike's DTC frames fill the list and the synoptic; the button; back. */
public class DiagnosticsTest extends AppTestBase {

    /** The codes of the list's groups, each with its description. */
    static List<String> rows(MainActivity activity) {
        // Each row joins a group's text with that group's first child only.
        ExpandableListAdapter adapter = ((ExpandableListView) activity.findViewById(R.id.lvDtc)).getExpandableListAdapter();
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < adapter.getGroupCount(); i++)
            rows.add(adapter.getGroup(i) + ": " + adapter.getChild(i, 0));
        return rows;
    }

    /** The level that each synoptic layer shows, 0 for a hidden one. */
    static int[] levels() {
        LayerDrawable synoptic = (LayerDrawable) FragmentDiag_1.imgViewSynoptic.getDrawable();
        int[] levels = new int[FragmentDiag_1.MAX_LAYER];
        for (int i = 0; i < levels.length; i++) {
            Drawable layer = synoptic.getDrawable(i);
            // A layer with alpha 0 counts as 0 whatever level it holds, so hidden and level-0
            // layers read alike.
            levels[i] = layer.getAlpha() == 0 ? 0 : layer.getLevel();
        }
        return levels;
    }

    @Test
    public void bikeFramesFillTheListAndSynoptic() {
        Bike bike = Bike.poweredOn();
        MainActivity activity = startMain();
        bike.connect();
        activity.findViewById(R.id.diagnostic_container).performClick();
        waitFor("diagnostics", () -> activity.findViewById(R.id.lvDtc) != null);
        // Before any DTC frame the list holds a single placeholder row.
        assertEquals(List.of("Updating List: Wait..."), rows(activity));

        // keys 3 and 5 (battery warning and error), 196612 (motor error), 1911 (not in the table)
        bike.send(0x19, 0x00, 0x03, 0x00, 0x00, 0x05, 0x00, 0x00, 0, 0);
        // Codes are three little-endian bytes: 04 00 03 is 196612 and 77 07 00 is 1911; the code
        // not in the table gets no row, which leaves three.
        bike.send(0x19, 0xFE, 0x04, 0x00, 0x03, 0x77, 0x07, 0x00, 0, 0);
        waitFor("list from the bike", () -> rows(activity).size() == 3);
        assertEquals(List.of("P0A03: Battery: cell voltage low", "P0A05: Battery: insulation fault",
                "P1A04: Motor: temperature too high"), rows(activity));
        assertArrayEquals(new int[]{2, 2, 0, 0, 0, 0, 0, 0, 0, 0}, levels());

        // A lone 0xFF frame with zero codes leaves only the no-fault row and hides every layer.
        bike.send(0x19, 0xFF, 0, 0, 0, 0, 0, 0, 0, 0);
        waitFor("no fault", () -> rows(activity).equals(List.of("No Fault: Status OK")));
        assertArrayEquals(new int[10], levels());

        activity.findViewById(R.id.button).performClick();
        activity.findViewById(R.id.button).performClick();
        // Two clicks bring levels back on layers 0, 1, 4 and 5.
        assertArrayEquals(new int[]{2, 2, 0, 0, 2, 2, 0, 0, 0, 0}, levels());

        activity.findViewById(R.id.left_btn).performClick();
        waitFor("dashboard", () -> activity.findViewById(R.id.lvDtc) == null);
        // The left button leaves diagnostics, and the home container then holds no fragment.
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.home_container));
    }
}
