/*
 * Checks the comma-separated watermark of WaterMarkUtils. Building a watermark from a parsed
 * earlier one keeps the earlier product and user ids as the raw owner and adds the new ones as the
 * gen owner. Parsing gives null for an empty string and for a string with too few fields.
 */
package watermark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class WaterMarkUtilsTest {

    @Test
    public void reWatermarkKeepsFirstOwnerAndParsesBack() {
        String first = WaterMarkUtils.createWaterMark(null, "p1", "u1");
        WaterMarkUtils.WaterMarkInfo parsed = WaterMarkUtils.parseWaterMark(first);

        String second = WaterMarkUtils.createWaterMark(parsed, "p2", "u2");
        WaterMarkUtils.WaterMarkInfo info = WaterMarkUtils.parseWaterMark(second);

        // The new pair follows the first, and the trailing empty field parses as an empty
        // trackInfo.
        assertEquals("1,p1,u1,p2,u2,", second);
        assertEquals("p1", info.rawUserProductId);
        assertEquals("u1", info.rawUserId);
        assertEquals("p2", info.genUserProductId);
        assertEquals("u2", info.genUserId);
        assertEquals("", info.trackInfo);
    }

    @Test
    public void tooFewFieldsOrEmptyGiveNull() {
        assertNull(WaterMarkUtils.parseWaterMark(""));
        // One field fewer than the string asserted above.
        assertNull(WaterMarkUtils.parseWaterMark("1,p,u,p,"));
    }
}
