/*
 * Decodes and encodes one type-length-value element of an MSIP packet: a 2-byte type, a 2-byte
 * length and the value bytes. The length counts the 4-byte type/length header as well, so the
 * value is length - 4 bytes long. An element is parsed at an offset inside a larger buffer, as
 * MSIPPacket does, or from the start of an array through read, and written back out by buffer.
 */
package com.gs.packet.MSIP;

import com.gs.packet.BytesUtil;
import com.gs.packet.Packet;
import com.gs.packet.WORD;

/**
 * MSIP通信数据包体
 *
 */
public class MSIPBody implements Packet{
    private static final long serialVersionUID = -1803336040385454125L;

	private WORD type = null;
    private WORD length = null;
    private byte[] value = null;

    public MSIPBody(WORD type, WORD length, byte[] value) {
        super();
        this.type = type;
        this.length = length;
        this.value = value;
    }
    
    /**
     * checkLength runs before allocation, so a length under 4 or past the array end throws
     * IllegalArgumentException rather than a negative size or out-of-range copy; example: off = 18
     * with length bytes {0x0A, 0x00} gives length 10 and copies 6 value bytes from 22..27.
     */
    public MSIPBody(byte[] src,int off) {
        super();
        this.type = new WORD(BytesUtil.GetBytes(src, off, 2));
        this.length = new WORD(BytesUtil.GetBytes(src, off+2, 2));
        checkLength(this.length.toIntValue(), src.length - off);
        this.value = new byte[this.length.toIntValue() - 4];
        System.arraycopy(src, (off + 4), this.value, 0, this.length.toIntValue() - 4);
    }

    /**
     * available is the count of bytes from the element's start to the end of the array.
     */
    private static void checkLength(int len, int available) {
        if (len < 4 || len > available)
            throw new IllegalArgumentException("invalid body length: " + len);
    }

    public WORD getType() {
        return type;
    }

    public WORD getLength() {
        return length;
    }
    
    public byte[] getValue() {
        return value;
    }
    
    public void read(byte[] src){
    	this.type = new WORD(BytesUtil.GetBytes(src, 0, 2));
        this.length = new WORD(BytesUtil.GetBytes(src, 2, 2));
        // length covers the 4-byte type/length header as well as the value
        checkLength(this.length.toIntValue(), src.length);
        this.value = new byte[this.length.toIntValue() - 4];
        System.arraycopy(src, 4, this.value, 0, this.length.toIntValue() - 4);
    }

    public byte[] buffer(){
        // The array is sized from the length field, so length must be set, and the value must fit
        // in length - 4 bytes or the copy throws.
        byte[] buf = new byte[this.length.toIntValue()];
        if(this.type!=null)
            System.arraycopy(this.type.getBytes(), 0, buf, 0, 2);
        if(this.length!=null)
            System.arraycopy(this.length.getBytes(), 0, buf, 2, 2);
        if(this.value!=null)
            System.arraycopy(this.value, 0, buf, 4, this.value.length);
        return buf;
    }
    
    @Override
    public String toString() {
    	// Value bytes print as signed decimals, e.g. 0xFF shows as [-1].
    	StringBuffer sb = new StringBuffer();
    	if(type != null)
    		sb.append("type=").append(type.toIntValue()).append(",");
    	if(length != null)
    		sb.append("length=").append(length.toIntValue()).append(",");
    	if(value != null){
    		sb.append("value=");
			for(int i=0;i<value.length;i++)
				sb.append("[").append(value[i]).append("]");
			sb.append(",");
    	}  			
    	return sb.toString();
	}

}
