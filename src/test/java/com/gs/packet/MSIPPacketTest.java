/*
 * Tests MSIP packet encoding both ways: building a packet from head and body fields, turning it
 * into bytes and parsing them back. It also checks that malformed body lengths are rejected and
 * exercises the WORD, DWORD and BytesUtil helpers underneath. In the layout the tests rely on, the
 * head takes 18 bytes, and each body has a 2-byte type and a 2-byte length that counts those 4
 * bytes plus the value. Multi-byte fields are little-endian.
 */
package com.gs.packet;

import static org.junit.jupiter.api.Assertions.*;

import com.gs.packet.MSIP.MSIPBody;
import com.gs.packet.MSIP.MSIPHead;
import com.gs.packet.MSIP.MSIPPacket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;

class MSIPPacketTest {

    private static MSIPBody body(int type, byte... value) {
        // The length counts the 4 header bytes, so a three-byte value gives 7 and an empty one
        // gives 4.
        return new MSIPBody(new WORD((short) type), new WORD((short) (4 + value.length)), value);
    }

    @Test
    void packetGoesToBytesAndBack() {
        List<MSIPBody> bodys = new ArrayList<MSIPBody>();
        bodys.add(body(7, (byte) 1, (byte) 2, (byte) 0xFF));
        bodys.add(body(0x1234));
        // The second head field gets 29: the head's 18 bytes plus bodies of 7 and 4.
        MSIPHead head = new MSIPHead(new WORD((short) 1), new WORD((short) (18 + 7 + 4)), new DWORD(0x01020304),
                (byte) 2, new WORD((short) 300), new WORD((short) 400), (byte) 0, (byte) 5, (byte) 6, new WORD((short) -1));
        byte[] bytes = new MSIPPacket(head, bodys).buffer();

        assertEquals(29, bytes.length);
        // Bytes 4 to 7 follow two 2-byte words and hold the identifier 0x01020304, lowest byte
        // first.
        assertArrayEquals(new byte[] {4, 3, 2, 1}, Arrays.copyOfRange(bytes, 4, 8)); // little-endian
        MSIPPacket read = new MSIPPacket(bytes);
        assertEquals(0x01020304, read.getMSIPHead().getIdentifier().toIntValue());
        assertEquals(300, read.getMSIPHead().getSenderId().toIntValue());
        assertEquals(6, read.getMSIPHead().getSubCode().intValue());
        assertEquals(2, read.getMSIPBody().size());
        assertArrayEquals(new byte[] {1, 2, (byte) 0xFF}, read.getMSIPBody().get(0).getValue());
        assertEquals(0x1234, read.getMSIPBody().get(1).getType().toIntValue());
        // Re-encoding the parsed packet yields the same bytes.
        assertArrayEquals(bytes, read.buffer());
    }

    @Test
    void badBodyLengthIsRejectedByTheBodyAndEndsThePacket() {
        byte[] shortLength = {1, 0, 3, 0, 9};
        // Both start with type 1. A length of 3 is below the 4-byte minimum, and a length of 9
        // runs past the 5 bytes available.
        byte[] pastEnd = {1, 0, 9, 0, 9};
        assertThrows(IllegalArgumentException.class, () -> new MSIPBody(shortLength, 0));
        assertThrows(IllegalArgumentException.class, () -> body(1).read(pastEnd));

        byte[] good = body(1, (byte) 5).buffer();
        // Layout: 18 zero bytes for the head, the good 5-byte body, the bad body, then 2 spare
        // bytes; parsing stops at the bad body and keeps the one before it.
        byte[] src = new byte[18 + good.length + pastEnd.length + 2];
        System.arraycopy(good, 0, src, 18, good.length);
        System.arraycopy(pastEnd, 0, src, 18 + good.length, pastEnd.length);
        MSIPPacket packet = new MSIPPacket(src);
        assertEquals(1, packet.getMSIPBody().size());

        // A null head with only body bytes parses the bodies alone.
        MSIPPacket bodies = new MSIPPacket(null, Arrays.copyOfRange(src, 18, src.length));
        assertEquals(1, bodies.getMSIPBody().size());
    }

    @Test
    void wordsAndBytesFollowTheCodeRules() {
        // Arrays of the wrong size give 0 rather than an exception.
        assertEquals(0, new WORD(new byte[] {1, 2, 3}).toIntValue());
        assertEquals(0, new DWORD(new byte[] {1, 2, 3, 4, 5}).toIntValue());
        // -1 read as unsigned is 2^32 - 1.
        assertEquals(4294967295L, new DWORD(-1).toLongValue());
        // The length word holds 40004, above Short.MAX_VALUE, and the test expects the body still
        // to parse, so the length is taken as unsigned.
        assertEquals(1, new MSIPPacket(null, body(9, new byte[40000]).buffer()).getMSIPBody().size());
        assertEquals(0x1234, BytesUtil.Bytes2Short(new byte[] {0x12, 0x34}, BytesUtil.BIG_ENDIAN));
        assertEquals(255, BytesUtil.UByte2Short((byte) 0xFF));
        assertEquals(4294967295L, BytesUtil.UInt2Long(-1));
        // Asking for 5 bytes from offset 1 of a 3-byte array yields only the 2 that exist.
        assertEquals(2, BytesUtil.GetBytes(new byte[] {1, 2, 3}, 1, 5).length);
        assertEquals(1, BytesUtil.getBit((byte) 0x80, 7));
        // Bit 7 of 0x80 is 1; index 8 is outside a byte and gives -1.
        assertEquals(-1, BytesUtil.getBit((byte) 0x80, 8));
    }
}
