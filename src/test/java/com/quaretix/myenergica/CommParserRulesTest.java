/*
 * Feeds hand-built frames straight into a CommParser and records each callback as a short string,
 * so that a test compares the whole sequence of events. The callbacks extend a no-op base and
 * override only the ones these rules touch. Since the parser is a field, JUnit gives each test a
 * fresh one, and chain and counter state carry over only within one test. Frames are int arrays
 * narrowed to bytes, so values from 0x80 to 0xFF can be written unsigned.
 */
package com.quaretix.myenergica;

import com.quaretix.myenergica.helpers.CommParser;
import com.quaretix.myenergica.interfaces.CommParserCallbacks;
import com.quaretix.myenergica.model.VehicleStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The rules of the bike's frames that the jobs rest on, through CommParser as the app joins it. */
@RunWith(RobolectricTestRunner.class)
public class CommParserRulesTest {

    /**
     * An error event names the frame's first byte as a signed byte, so command 0x19 shows as 25.
     */
    private final List<String> events = new ArrayList<String>();
    private VehicleStatus status;

    private final CommParser parser = new CommParser(RuntimeEnvironment.getApplication(), null, null,
            new CommParserCallbacks.Null() {
                @Override
                public void onParseError(byte[] messageBytes) {
                    events.add("error " + messageBytes[0]);
                }

                @Override
                public void onVehicleStatusReceived(VehicleStatus s) {
                    status = s;
                    events.add("status");
                }

                @Override
                public void onConnectionConfirmed() {
                    events.add("confirmed");
                }

                @Override
                public void onConnectionRejected() {
                    events.add("rejected");
                }

                @Override
                public void onNewDtcReceived(byte dtcBaseIdx, int dtc1, int dtc2) {
                    events.add("dtc " + dtcBaseIdx + " " + dtc1 + " " + dtc2);
                }

                @Override
                public void onSeedReceived(Integer seed) {
                    events.add("seed " + Integer.toHexString(seed));
                }
            });

    private void send(int... frame) {
        byte[] bytes = new byte[frame.length];
        for (int i = 0; i < frame.length; i++)
            bytes[i] = (byte) frame[i];
        parser.parseBuffer(bytes);
    }

    @Test
    public void statusChainIsTakenOnlyInOrder() {
        send(0x02, 0x00, 69, 60, 0, 0x7C, 0x00, 0, 0, 0);
        // Index 2 right after index 0 breaks the chain and reports an error naming command 2.
        send(0x02, 0x02, 0, 0, 0, 0, 0, 0, 0, 0);          // index 1 skipped
        assertEquals(List.of("error 2"), events);

        // Index 1 with no index 0 before it is an error too, and the next index 0 restarts the
        // chain.
        send(0x02, 0x01, 0, 0, 0, 0, 0, 0, 0, 0);          // the chain starts again from 0
        send(0x02, 0x00, 69, 60, 0, 0x7C, 0x00, 0, 0, 0);
        send(0x02, 0x01, 78, 0, 0, 0, 0, 0, 0, 0);
        send(0x02, 0x02, 0, 0, 0xA0, 0x0F, 0x83, 0xFF, 0, 0);
        send(0x02, 0x03, 0, 0, 0, 0, 0x10, 0x00, 0, 0);
        // Worked values: range 0x7C is 124; 78 over ten is 7.8; 0x0FA0 is 4000, read as 400.0
        // volts; 0xFF83 is the signed 16-bit value -125, read as -12.5; 0x10 is 16, read as 1.6;
        // 0xE6 is 230. Status is reported once, after the 0xFE frame.
        send(0x02, 0xFE, 0xE6, 0x00, 0, 0, 0, 0, 0, 0);
        assertEquals(List.of("error 2", "error 2", "status"), events);
        assertEquals(69, status.soc);
        assertEquals(60, status.state);
        assertEquals(124, status.range);
        assertEquals(7.8f, status.avgConsumption, 0.001f);
        assertEquals(400.0f, status.bPackV, 0.001f);
        assertEquals(-12.5f, status.bPackI, 0.001f);
        assertEquals(1.6f, status.cMAINSC, 0.001f);
        assertEquals(230, status.cMAINSV);
    }

    @Test
    public void shortFramesAreErrors() {
        send(0x00, 0xFF, 1, 2, 3);
        send(0x02, 0x00, 69, 60, 0, 0x7C);
        send(0x01, 0xFF, 1, 0, 1, 0);
        send(0x03, 0xFF, 50, 0, 0xA0, 0x0F, 100);
        send(0x19, 0x00, 4, 1, 0, 0x10, 0);
        // A one-byte frame gives no event, which the next step shows by finding the seed at
        // position 5, right after the five errors.
        send(0x00);
        assertEquals(List.of("error 0", "error 2", "error 1", "error 3", "error 25"), events);

        // Six bytes suffice for a seed; the four bytes after the header read little-endian, 78 56
        // 34 12 giving 0x12345678.
        send(0x00, 0xFF, 0x78, 0x56, 0x34, 0x12);
        assertEquals("seed 12345678", events.get(5));
    }

    @Test
    public void fiveFailedAddressMatchesRejectTheLink() {
        // A match (byte 2 equal to 1) confirms; its event is cleared so that only what the
        // mismatches bring is counted.
        send(0x01, 0xFF, 0x01, 0, 0x01, 0, 0);
        events.clear();
        for (int i = 0; i < 4; i++)
            send(0x01, 0xFF, 0x00, 0, 0x01, 0, 0);
        assertEquals(List.of(), events);
        send(0x01, 0xFF, 0x00, 0, 0x01, 0, 0);
        assertEquals(List.of("rejected"), events);

        // After a match four more mismatches are again too few, so only the confirmation appears.
        send(0x01, 0xFF, 0x01, 0, 0x01, 0, 0);             // a match counts again from five
        for (int i = 0; i < 4; i++)
            send(0x01, 0xFF, 0x00, 0, 0x01, 0, 0);
        assertEquals(List.of("rejected", "confirmed"), events);
    }

    @Test
    public void dtcFramesCarryTwoCodesEach() {
        send(0x19, 0xFE, 0, 0, 0, 0, 0, 0, 0, 0);
        events.clear();
        // Each frame holds two codes of three little-endian bytes, at 2 to 4 and 5 to 7: 04 01 00
        // is 260 and 10 00 00 is 16. The index comes back as a signed base, so 0xFE shows as -2
        // and 0xFF as -1.
        send(0x19, 0x00, 0x04, 0x01, 0x00, 0x10, 0x00, 0x00, 0, 0);
        send(0x19, 0x01, 0x04, 0x00, 0x03, 0x1E, 0x00, 0x01, 0, 0);
        send(0x19, 0xFE, 0x16, 0x00, 0x00, 0x00, 0x00, 0x00, 0, 0);
        // Index 5 right after the closing frame is out of order and reports error 25.
        send(0x19, 0x05, 0x16, 0x00, 0x00, 0x00, 0x00, 0x00, 0, 0);  // out of order
        send(0x19, 0xFF, 0x3D, 0x00, 0x00, 0x24, 0x00, 0x00, 0, 0);
        // 80 90 01 reads as 0x019080, which is 102528, and C8 as 200.
        send(0x19, 0xFF, 0x80, 0x90, 0x01, 0xC8, 0x00, 0x00, 0, 0);  // code bytes of 0x80 and above
        assertEquals(List.of("dtc 0 260 16", "dtc 1 196612 65566", "dtc -2 22 0", "error 25",
                "dtc -1 61 36", "dtc -1 102528 200"), events);
    }
}
