/*
 * Holds a 16-bit value as two bytes in BytesUtil's default little-endian order, read back as a
 * signed short or as an unsigned 0..65535 int or long. The byte-array constructor copies up to 2
 * bytes, and a longer array is ignored, leaving zeros. getBytes returns the internal array, so
 * writes through it change the value.
 */
package com.gs.packet;

import java.io.Serializable;

/**
 * 16位无符号整数封装类
 *
 */
public final class WORD implements Serializable {
    
	private static final long serialVersionUID = -5735148359902255913L;
	
	private byte[] bytes = new byte[2];
	
    public WORD() {
		
	}
	
	public WORD(short s) {
        this.bytes = BytesUtil.Short2Bytes(s);
    }
	
	public WORD(byte[] s) {
	    if(s.length < 3)
	        System.arraycopy(s, 0, this.bytes, 0, s.length);
	}
	
    public byte[] getBytes() {
        return bytes;
    }
    
    public short toShortValue(){
    	return BytesUtil.Bytes2Short(this.bytes);
    }
    
    public int toIntValue(){
    	short s = BytesUtil.Bytes2Short(this.bytes);
    	return BytesUtil.UShort2Int(s);
    }
    
    public long toLongValue(){
    	short s = BytesUtil.Bytes2Short(this.bytes);
    	return BytesUtil.UShort2Int(s);
    }
}
