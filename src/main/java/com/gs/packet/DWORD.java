/*
 * Holds a 32-bit value as four bytes in BytesUtil's default little-endian order, built from an int
 * or a byte array and read back as a signed int or unsigned long.
 */
package com.gs.packet;

import java.io.Serializable;

/**
 * 32位无符号整数封装类
 *
 */
public class DWORD implements Serializable {
	
	private static final long serialVersionUID = -9193509841947617369L;

	private byte[] bytes = new byte[4];
	
    public DWORD() {
		
	}
    
	/**
	 * Arrays of up to 4 bytes fill the leading bytes; a longer array is ignored, leaving all
	 * zeros.
	 */
	public DWORD(byte[] s) {
	    if(s.length < 5)
	        System.arraycopy(s, 0, this.bytes, 0, s.length);
	}
	
    public DWORD(int s) {
        this.bytes = BytesUtil.Int2Bytes(s);
    }
	
    public byte[] getBytes() {
        return bytes;
    }
    
    public int toIntValue(){
    	return BytesUtil.Bytes2Int(this.bytes);
    }
    
    public long toLongValue(){
    	int s = BytesUtil.Bytes2Int(this.bytes);
    	return BytesUtil.UInt2Long(s);
    }
}
