/*
 * Holds one whole MSIP message: a header followed by zero or more bodies laid end to end. Parsing
 * reads the header from the first 18 bytes, then walks the bodies, moving forward by each body's
 * own length field, and stops quietly at fewer than 4 remaining bytes or a length under 4 or
 * beyond the remaining bytes. Encoding writes the header and then each body into an array sized by
 * the header's length field.
 */
package com.gs.packet.MSIP;

import com.gs.packet.BytesUtil;
import com.gs.packet.Packet;
import com.gs.packet.WORD;

import java.util.ArrayList;
import java.util.List;

/**
 * MSIP通信数据包,包含包头和包体
 *
 */
public class MSIPPacket implements Packet{
	
	private static final long serialVersionUID = 4899073540502567858L;
	
	private MSIPHead head = null;
	private List<MSIPBody> bodys = new ArrayList<MSIPBody>();
	
	public MSIPPacket(){
		
	}
	
	/**
	 * The given list is stored as is, so addMSIPBody and clearMSIPBody change the caller's list
	 * too.
	 */
	public MSIPPacket(MSIPHead head,List<MSIPBody> bodys){
		this.head = head;
		this.bodys = bodys;
	}
	
	public MSIPPacket(byte[] src){
		this.read(src);
	}
	
	public MSIPPacket(MSIPHead head,byte[] bodysrc){
		this.head = head;
		this.readBody(bodysrc);
	}

	public MSIPHead getMSIPHead() {
		return head;
	}

	public void setMSIPHead(MSIPHead head) {
		this.head = head;
	}

	public void addMSIPBody(MSIPBody body) {
		bodys.add(body);
	}

	public void clearMSIPBody() {
		bodys.clear();
	}

	public List<MSIPBody> getMSIPBody() {
		return bodys;
	}

	/**
	 * Bodies are appended to the current list, which read does not clear.
	 */
	public void read(byte[] src) {
		this.head = new MSIPHead(src);
        int length = src.length - MSIPHead.MSIPHead_SIZE;
        int offset = MSIPHead.MSIPHead_SIZE;
        while(length >= 4){
        	// The length is read ahead of building the body so a bad length ends the loop instead
        	// of throwing; example: a 30-byte src leaves 12 bytes, a body of length 8 leaves 4,
        	// and a following length of 0 stops the walk.
        	int bodyLength = bodyLength(src, offset);
        	if(bodyLength < 4 || bodyLength > length)
        		break;
        	MSIPBody body = new MSIPBody(src,offset);
        	this.addMSIPBody(body);
        	length -= body.getLength().toIntValue();
        	offset += body.getLength().toIntValue();
        }
	}
	
	/**
	 * Same walk as read, but over body bytes only, starting at offset 0 with no header.
	 */
	public void readBody(byte[] bodysrc){
        int length = bodysrc.length;
        int offset = 0;
        while(length >= 4){
        	int bodyLength = bodyLength(bodysrc, offset);
        	if(bodyLength < 4 || bodyLength > length)
        		break;
        	MSIPBody body = new MSIPBody(bodysrc,offset);
        	this.addMSIPBody(body);
        	length -= body.getLength().toIntValue();
        	offset += body.getLength().toIntValue();
        }
	}

	private static int bodyLength(byte[] src, int offset) {
		return new WORD(BytesUtil.GetBytes(src, offset + 2, 2)).toIntValue();
	}
		

	public byte[] buffer() {
        // head must be set and its length at least 18 plus the sum of the body lengths, or a copy
        // throws; any extra room stays zero.
        byte[] buf = new byte[head.getLength().toIntValue()];
        System.arraycopy(head.buffer(), 0, buf, 0, MSIPHead.MSIPHead_SIZE);
        int offset = MSIPHead.MSIPHead_SIZE;
        for(MSIPBody body : this.bodys){
            System.arraycopy(body.buffer(), 0, buf, offset, body.getLength().toIntValue());
            offset += body.getLength().toIntValue();
        }
        return buf;
	}

    @Override
    public String toString() {
    	StringBuffer sb = new StringBuffer();
    	
    	if(head != null)
    		sb.append(head.toString()).append("\n");
    	   		
		
    	for(MSIPBody body : this.bodys){
    		if(body != null)
    			sb.append(body.toString()).append("\n");
    	}
    	       	   	
    	return sb.toString();
	}
	
}
