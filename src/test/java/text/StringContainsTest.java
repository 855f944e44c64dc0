package text;

import static org.junit.Assert.*;

import java.util.Arrays;
import org.junit.Test;

// The helper rules the embed page's indent stripping rests on, beyond what the page itself shows.
public class StringContainsTest {
    @Test
    public void linesSplitOnEveryBreakAndBlankCountsUnicodeSpaces() {
        assertEquals(Arrays.asList("a", "b", "c", ""), StringContains.lines("a\r\nb\rc\n"));
        assertTrue(StringContains.isBlank(" \t\u00a0\u2003"));
        assertFalse(StringContains.isBlank(" x"));
        assertEquals(10, collections.ArrayUtils.sizeOrDefault(() -> Arrays.<Object>asList(1).iterator()));
        assertTrue(StringUtils.startsWith("TEL:1", "tel:", true));
        try {
            checks.Preconditions.fail("webView");
            fail();
        } catch (kotlin.UninitializedPropertyAccessException e) {
            assertEquals("lateinit property webView has not been initialized", e.getMessage());
        }
    }
}
