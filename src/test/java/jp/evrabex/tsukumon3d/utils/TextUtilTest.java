package jp.evrabex.tsukumon3d.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** buildText returns the text its bytes make, unchanged. */
public class TextUtilTest {
    @Test
    public void buildTextReturnsItsBytesAsText() {
        assertEquals(new String(new byte[]{110, 74, 105, 33, 102, 82, 35 * 5 / 6 + 6, 113}), TextUtil.buildText());
    }
}
