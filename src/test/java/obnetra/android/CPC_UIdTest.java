/*
 * Checks that the unique id is "And:" followed by a version 3 (name-based) UUID; substring(4)
 * drops that four-character prefix before parsing.
 */
package obnetra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class CPC_UIdTest {
    @Test
    public void idIsANameBasedUuidForAndroid() {
        String id = CPC_UId.MS_GetUId();
        assertTrue(id, id.startsWith("And:"));
        UUID uuid = UUID.fromString(id.substring(4));
        assertEquals(3, uuid.version());
    }
}
