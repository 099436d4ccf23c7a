/*
 * Decodes and encodes the fixed 18-byte header of an MSIP packet. The layout is version at 0-1,
 * length at 2-3, identifier at 4-7, direction at 8, senderId at 9-10, receiverId at 11-12, repeat
 * at 13, code at 14, subCode at 15 and result at 16-17, with multi-byte fields in little-endian
 * order through WORD and DWORD. The same offsets are written out in the array constructor, in read
 * and in buffer, so a layout change must be made in all three. Fields left null by the
 * all-argument constructor become zero bytes in buffer and are left out of toString.
 */
package com.gs.packet.MSIP;

import com.gs.packet.BytesUtil;
import com.gs.packet.DWORD;
import com.gs.packet.Packet;
import com.gs.packet.WORD;

/**
 * MSIP通信数据包头
 *
 */
public class MSIPHead implements Packet{

	private static final long serialVersionUID = -3338206116789727100L;
	
	/**
	 * Header width in bytes; MSIPPacket also uses it as the offset of the first body and as the
	 * copy length for the header, so it must match the offsets in buffer.
	 */
	public static int MSIPHead_SIZE = 18;
	
	private WORD version = null;
	/**
	 * MSIPPacket.buffer sizes the whole packet from this field, so it holds the total of header
	 * plus all bodies.
	 */
	private WORD length = null;
	private DWORD identifier = null;
	private Byte direction = null;
	private WORD senderId = null;
	private WORD receiverId = null;
	private Byte repeat = null;
	private Byte code = null;
	private Byte subCode = null;
	private WORD result = null;
    
    public MSIPHead(WORD version, WORD length, DWORD identifier, Byte direction, WORD senderId, WORD receiverId, Byte repeat, Byte code, Byte subCode, WORD result) {
		super();
		this.version = version;
		this.length = length;
		this.identifier = identifier;
		this.direction = direction;
		this.senderId = senderId;
		this.receiverId = receiverId;
		this.repeat = repeat;
		this.code = code;
		this.subCode = subCode;
		this.result = result;
	}
    
	/**
	 * src needs at least 18 bytes for a full header; the direct indexes at 8, 13, 14 and 15 throw
	 * on a shorter array, while a short final slice only fills part of result.
	 */
	public MSIPHead(byte[] src) {
		super();
		this.version = new WORD(BytesUtil.GetBytes(src, 0, 2));
		this.length = new WORD(BytesUtil.GetBytes(src, 2, 2));
		this.identifier = new DWORD(BytesUtil.GetBytes(src, 4, 4));
		this.direction = new Byte(src[8]);
		this.senderId = new WORD(BytesUtil.GetBytes(src, 9, 2));
		this.receiverId = new WORD(BytesUtil.GetBytes(src, 11, 2));
		this.repeat = new Byte(src[13]);
		this.code = new Byte(src[14]);
		this.subCode = new Byte(src[15]);
		this.result = new WORD(BytesUtil.GetBytes(src, 16, 2));
	}

	public WORD getVersion() {
		return version;
	}

	public WORD getLength() {
		return length;
	}

	public DWORD getIdentifier() {
		return identifier;
	}

	public Byte getDirection() {
		return direction;
	}

	public WORD getSenderId() {
		return senderId;
	}

	public WORD getReceiverId() {
		return receiverId;
	}

	public Byte getRepeat() {
		return repeat;
	}

	public Byte getCode() {
		return code;
	}

	public Byte getSubCode() {
		return subCode;
	}

	public WORD getResult() {
		return result;
	}

    /**
     * Overwrites every field using the same offsets as the array constructor.
     */
    public void read(byte[] src){
    	this.version = new WORD(BytesUtil.GetBytes(src, 0, 2));
		this.length = new WORD(BytesUtil.GetBytes(src, 2, 2));
		this.identifier = new DWORD(BytesUtil.GetBytes(src, 4, 4));
		this.direction = new Byte(src[8]);
		this.senderId = new WORD(BytesUtil.GetBytes(src, 9, 2));
		this.receiverId = new WORD(BytesUtil.GetBytes(src, 11, 2));
		this.repeat = new Byte(src[13]);
		this.code = new Byte(src[14]);
		this.subCode = new Byte(src[15]);
		this.result = new WORD(BytesUtil.GetBytes(src, 16, 2));
    }

    public byte[] buffer(){
        // Always 18 bytes; any null field leaves its bytes zero.
        byte[] buf = new byte[MSIPHead_SIZE];
        if(this.version!=null)
            System.arraycopy(this.version.getBytes(), 0, buf, 0, 2);
        if(this.length!=null)
            System.arraycopy(this.length.getBytes(), 0, buf, 2, 2);
        if(this.identifier!=null)
            System.arraycopy(this.identifier.getBytes(), 0, buf, 4, 4);
        // Single bytes are unboxed into one-element arrays so the same arraycopy form places them.
        if(this.direction!=null)
            System.arraycopy(new byte[]{this.direction}, 0, buf, 8, 1);
        if(this.senderId!=null)
            System.arraycopy(this.senderId.getBytes(), 0, buf, 9, 2);
        if(this.receiverId!=null)
            System.arraycopy(this.receiverId.getBytes(), 0, buf, 11, 2);
        if(this.repeat!=null)
            System.arraycopy(new byte[]{this.repeat}, 0, buf, 13, 1);
        if(this.code!=null)
            System.arraycopy(new byte[]{this.code}, 0, buf, 14, 1);
        if(this.subCode!=null)
            System.arraycopy(new byte[]{this.subCode}, 0, buf, 15, 1);
        if(this.result!=null)
            System.arraycopy(this.result.getBytes(), 0, buf, 16, 2);
        return buf;
    }
    
    @Override
    public String toString() {
    	// identifier prints through toIntValue, so values of 2^31 or more show as negative; the
    	// single-byte fields print as signed bytes.
    	StringBuffer sb = new StringBuffer();
    	if(version != null)
    		sb.append("version=").append(version.toIntValue()).append(",");
    	if(length != null)
    		sb.append("length=").append(length.toIntValue()).append(",");
    	if(identifier != null)
    		sb.append("identifier=").append(identifier.toIntValue()).append(",");
    	if(direction != null)
    		sb.append("direction=").append(direction).append(",");
    	if(senderId != null)
    		sb.append("senderId=").append(senderId.toIntValue()).append(",");
    	if(receiverId != null)
    		sb.append("receiverId=").append(receiverId.toIntValue()).append(",");
    	if(repeat != null)
    		sb.append("repeat=").append(repeat).append(",");
    	if(code != null)
    		sb.append("code=").append(code).append(",");
    	if(subCode != null)
    		sb.append("subCode=").append(subCode).append(",");
    	if(result != null)
    		sb.append("result=").append(result.toIntValue()).append(",");
    	return sb.toString();
	}
}
