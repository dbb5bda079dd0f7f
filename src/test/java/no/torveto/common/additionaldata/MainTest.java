/*
 * Tests Main's command-line entry point by catching what it prints to standard output or standard
 * error. With no argument Main decodes a built-in sample. With a hex argument it decodes that
 * instead and reports any bytes left over, and text of odd length goes to standard error.
 * updateProductData prints SAMPLE_V5 again with only the amount bytes changed.
 */
package no.torveto.common.additionaldata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class MainTest {

    /**
     * A message given as hex text; it is fed to Main in lower case, and the expected output of
     * updateProductData is derived from it.
     */
    static final String SAMPLE_V5 = "057A0100000000000200000001000121040000000000043330202020202020253037353938303031323031333132303930303130373038323330303030303030313836313330303032364630313036345530315C3231373930305C31373930305C30315C";

    interface Job {
        void run() throws Exception;
    }

    /** Runs the job with standard output, or standard error, caught, and returns what it printed. */
    static String capture(boolean err, Job job) throws Exception {
        PrintStream saved = err ? System.err : System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The replacement stream flushes automatically, so the buffer holds everything printed
        // before it is read.
        if (err) System.setErr(new PrintStream(out, true)); else System.setOut(new PrintStream(out, true));
        try {
            job.run();
        } finally {
            // Restoring in finally keeps a failing job from leaving the stream redirected for
            // later tests.
            if (err) System.setErr(saved); else System.setOut(saved);
        }
        return out.toString();
    }

    @Test
    void decodesBuiltInSampleWithoutArgument() throws Exception {
        String out = capture(false, () -> Main.main(new String[0]));

        for (String line : new String[] { " 0: 08", " 2: 00000002", " 3: 00020004", " 4: 000000000016", " 5: 1       ",
                " 7: 114000000009", " 13: 60057113549039141",
                " 63: F03055U01\\24600\\4600\\01\\057U01\\22000\\2000\\02\\094U01\\2100\\100\\03\\" }) {
            // Appending the line separator makes each value match up to the end of its line, so "
            // 5: 1       " checks the trailing padding too.
            assertTrue(out.contains(line + System.lineSeparator()), line + " in " + out);
        }
        assertFalse(out.contains("Only unpacked"), out);
    }

    @Test
    void decodesHexArgumentAndReportsTrailingBytesAndOddLength() throws Exception {
        // The 200 hex characters plus "00" give 101 bytes, and the message ends after 100 of them.
        String out = capture(false, () -> Main.main(new String[] { SAMPLE_V5.toLowerCase() + "00" }));
        assertTrue(out.contains("Only unpacked 100 out of 101"), out);
        assertTrue(out.contains(" 7: 0759800120131209001070823"), out);
        assertTrue(out.contains(" 16: 000000018613"), out);

        // "ABC" has three characters, so it cannot be split into whole bytes.
        String err = capture(true, () -> Main.main(new String[] { "ABC" }));
        assertTrue(err.contains("ABC does not have an even number of characters"), err);
    }

    @Test
    void updateProductDataChangesOnlyTheAmount() throws Exception {
        String out = capture(false, Main::updateProductData);

        // trim drops the line terminator, so the printed hex must equal the sample with only that
        // one run changed.
        assertEquals(SAMPLE_V5.replace("5C31373930305C", "5C31303734305C"), out.trim());
    }
}
