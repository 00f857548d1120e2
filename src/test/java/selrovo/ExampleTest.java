/*
 * Runs Example.main with System.out redirected to a buffer and checks the two lines it prints.
 */
package selrovo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;

class ExampleTest {

    @Test
    void printsTheValuesBeforeAndAfter() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            Example.main(new String[0]);
        } finally {
            // Restoring in finally keeps later tests printing to the real stream even if main
            // throws.
            System.setOut(out);
        }
        assertEquals("before: 3" + System.lineSeparator() + "after:  43" + System.lineSeparator(), printed.toString());
    }
}
