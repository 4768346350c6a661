/*
 * Checks BtMessage's wire form. encode must give one line even when the payload holds a newline,
 * and parse must return type, sender and payload unchanged. Plain text, or JSON with no type,
 * parses to null.
 */
package com.calvotor.personal.my.hokm.bt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class BtMessageTest {
    @Test
    public void encodedMessageIsOneLineThatParsesBack() {
        String payload = "{\"suit\":\"HEART\",\"value\":12}\nsecond line";
        String line = new BtMessage("move", "P-1", payload).encode();
        assertFalse(line.contains("\n"));
        BtMessage back = BtMessage.parse(line);
        assertEquals("move", back.getType());
        assertEquals("P-1", back.getFrom());
        assertEquals(payload, back.getPayload());
    }

    @Test
    public void lineThatIsNoMessageParsesToNull() {
        assertNull(BtMessage.parse("hello there"));
        assertNull(BtMessage.parse("{\"from\":\"P-1\",\"payload\":\"x\"}"));
    }
}
