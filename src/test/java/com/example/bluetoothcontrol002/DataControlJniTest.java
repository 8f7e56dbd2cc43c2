/*
 * Checks the native frame builder and parser, reached through MainActivity. Requests must carry
 * the code for their index and a checksum. Answers built by frame() must be recognised by their
 * code and returned as their bytes from offset 4 on. A frame that fails any check must give none.
 */
package com.example.bluetoothcontrol002;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.Arrays;

/** The native datacontrol-jni library, called through MainActivity as the app calls it. */
public class DataControlJniTest extends PhoneTest {

    // The samples in DataMonitor.init(): bytes 4.. of a bus-search and of a data-refresh answer.
    private static final byte[] hA = {0x00, 0x09, 0x02, 0x32, 0x02, 0x77, 0x02, 0x01, 0x02, 0x01, 0x02, 0x51};
    private static final byte[] hB = {0x00, 0x08, 0x02, 0x01, 0x02, 0x01, 0x01, (byte) 0xee, 0x00, 0x00, 0x0c};

    /**
     * Lays out 0x55, 0xAA, the code and a zero byte, then copies rest from offset 4; rest supplies
     * the checksum as its last byte.
     */
    private static byte[] frame(int code, byte[] rest) {
        byte[] frame = new byte[4 + rest.length];
        frame[0] = 0x55;
        frame[1] = (byte) 0xAA;
        frame[2] = (byte) code;
        System.arraycopy(rest, 0, frame, 4, rest.length);
        return frame;
    }

    private void assertNone(byte[] frame) {
        assertEquals(-1, main.getDataAnalyseIndex(frame, frame.length));
        assertNull(main.getDataAnalyse(0, 1, frame, frame.length));
    }

    @Test
    public void requestsCarryCodeDataAndChecksum() {
        int[] codes = {0xF3, 0xF1, 0xF7, 0xF4, 0xF5, 0xF6, 0xF8};
        for (int index = 0; index < codes.length; index++) {
            byte[] request = main.getDataPrepare(1, index, 2, -3);
            assertArrayEquals(new byte[] {0x55, (byte) 0xAA, (byte) codes[index], 1, 0, 3, 2, (byte) 0xFF, (byte) 0xFD},
                    Arrays.copyOf(request, 9));
            // The bytes from offset 2 on must sum to 0 mod 256. For code 0xF3, bytes 2–8 sum to
            // 757, so the tenth byte is 11.
            int sum = 0;
            for (int i = 2; i < request.length; i++) sum += request[i];
            assertEquals(10, request.length);
            assertEquals(0, sum & 0xFF);
        }
    }

    @Test
    public void answersGiveTheirIndexAndData() {
        // hA meets that rule: 0xF1 plus its bytes makes 512.
        byte[] search = frame(0xF1, hA);
        assertEquals(DataMonitor.Index.eBus485Search.ordinal(), main.getDataAnalyseIndex(search, search.length));
        assertArrayEquals(hA, main.getDataAnalyse(0, 1, search, search.length));
        // The answer comes back only when getDataAnalyse's second argument matches it: 1 for the
        // search answer, 2 for the refresh answer.
        assertNull(main.getDataAnalyse(0, 2, search, search.length));

        byte[] refresh = frame(0xF7, hB);
        assertEquals(DataMonitor.Index.eDataRefresh.ordinal(), main.getDataAnalyseIndex(refresh, refresh.length));
        assertArrayEquals(hB, main.getDataAnalyse(0, 2, refresh, refresh.length));
    }

    @Test
    public void brokenFramesGiveNone() {
        byte[] checksum = frame(0xF1, hA);
        // Bumping the last byte breaks only the checksum.
        checksum[checksum.length - 1]++;
        assertNone(checksum);
        byte[] header = frame(0xF1, hA);
        header[0] = 0x54;
        assertNone(header);
        // 0xF9 + 0x07 is 256, so this frame passes the checksum and is refused for some other
        // reason.
        assertNone(frame(0xF9, new byte[] {0, 0, 0x07}));
        // The extra zero byte leaves the sum unchanged, so the -1 here comes from the length
        // alone.
        byte[] longer = Arrays.copyOf(frame(0xF1, hA), 17);
        assertEquals(-1, main.getDataAnalyseIndex(longer, longer.length));
    }
}
