/*
 * Converts between Java's signed integer types and fixed-width byte arrays in either byte order,
 * reads signed values as unsigned by masking, slices arrays and extracts single bits. The
 * one-argument conversions use curByteOrder, which is fixed to little-endian, so WORD and DWORD
 * encode and decode through the same order. Any order value other than LITTLE_ENDIAN is handled as
 * big-endian.
 */
package com.gs.packet;

/**
 * 数据类型转换
 *
 */
public class BytesUtil {

    public final static int BIG_ENDIAN = 0;	//PowerPC
    public final static int LITTLE_ENDIAN= 1;	//x86

    /**
     * Order used by every one-argument overload; being final, those overloads are always
     * little-endian.
     */
    private static final int curByteOrder = LITTLE_ENDIAN;

    public static byte[] Short2Bytes(short s){
        return Short2Bytes(s,curByteOrder);
    }

    public static byte[] Short2Bytes(short s,int ByteOrder){
        byte[] buf = new byte[2];

        // Example: s = 0x1234 gives {0x34, 0x12} little-endian and {0x12, 0x34} big-endian; the
        // byte cast keeps only the low 8 bits, so sign bits brought in by >> are dropped.
        if( ByteOrder == BytesUtil.LITTLE_ENDIAN ){
            buf[0] = (byte)(s & 0x00FF);
            buf[1] = (byte)(s >> 8);
        }else{
            buf[0] = (byte)(s >> 8);
            buf[1] = (byte)(s & 0x00FF);
        }
        return buf;
    }

    public static short Bytes2Short(byte[] buf){
        return Bytes2Short(buf,curByteOrder);
    }

    public static short Bytes2Short(byte[] buf,int ByteOrder){

        if( ByteOrder == LITTLE_ENDIAN ){
            // Each byte is masked with 0xFF before shifting so a negative byte does not
            // sign-extend, e.g. {0x34, 0x12} gives 0x1234; the sum is cast to short, so {0xFF,
            // 0xFF} gives -1. buf needs at least 2 bytes.
            return (short)( ((buf[0] & 0xFF) << 0) + ((buf[1] & 0xFF) << 8) );
        }else{
            return (short)( ((buf[1] & 0xFF) << 0) + ((buf[0] & 0xFF) << 8));
        }

    }

    public static byte[] Int2Bytes(int i){
        return Int2Bytes(i,curByteOrder);
    }


    public static byte[] Int2Bytes(int i,int ByteOrder){
        byte[] buf = new byte[4];

        if( ByteOrder == LITTLE_ENDIAN ){
            buf[0] = (byte)(i & 0x000000ff);
            buf[1] = (byte)((i & 0x0000ff00) >> 8);
            buf[2] = (byte)((i & 0x00ff0000) >> 16);
            // The mask keeps the sign bit and >> 24 is arithmetic, but the byte cast keeps only
            // the low 8 bits, so the result is still the top byte.
            buf[3] = (byte)((i & 0xff000000) >> 24);
        }else{
            buf[0] = (byte)((i & 0xff000000) >> 24);
            buf[1] = (byte)((i & 0x00ff0000) >> 16);
            buf[2] = (byte)((i & 0x0000ff00) >> 8);
            buf[3] = (byte)(i & 0x000000ff);
        }
        return buf;
    }

    public static int Bytes2Int(byte[] buf){
        return Bytes2Int(buf,curByteOrder);
    }

    public static int Bytes2Int(byte[] buf,int ByteOrder){

        if( ByteOrder == LITTLE_ENDIAN )
        {
            // buf needs at least 4 bytes; {0x78, 0x56, 0x34, 0x12} gives 0x12345678, and a top
            // byte of 0x80 or more makes the int negative.
            return (
                    ((buf[0] & 0xFF) << 0) +
                            ((buf[1] & 0xFF) << 8) +
                            ((buf[2] & 0xFF) << 16) +
                            ((buf[3] & 0xFF) << 24)
            );
        }else{
            return (
                    ((buf[3] & 0xFF) << 0) +
                            ((buf[2] & 0xFF) << 8) +
                            ((buf[1] & 0xFF) << 16) +
                            ((buf[0] & 0xFF) << 24)
            );
        }

    }


    /**
     * Reads the byte as unsigned, e.g. (byte)0xFF gives 255.
     */
    public static short UByte2Short(byte b){
        return (short)(b & 0xFF);
    }

    public static byte Short2UByte(short s){
        return (byte)(s & 0x00FF);
    }

    public static int UShort2Int(short s){
        return s & 0xFFFF;
    }

    public static short Int2UShort(int i){
        return (short)( i & 0x00FFFF);
    }

    /**
     * The L suffix makes the mask a long; an int 0xFFFFFFFF is -1 and would keep the sign, so
     * (int)-1 would not become 4294967295.
     */
    public static long UInt2Long(int i){
        return i & 0xFFFFFFFFL;
    }

    public static int Long2UInt(long l){
        return (int)(l & 0xFFFFFFFFL);
    }


    /**
     * If the range runs past the end of src, len is cut down, so the result can be shorter than
     * asked, e.g. src of 5 bytes, s = 3, len = 4 gives 2 bytes; an s beyond src.length makes len
     * negative and the allocation throws.
     */
    public static byte[] GetBytes(byte[] src,int s,int len){
        if( s + len > src.length )
            len = src.length - s;
        byte[] buf = new byte[len];
        int iPos=0;
        for(int i=s;i<s+len && i<src.length;i++,iPos++){
            buf[iPos] = src[i];
        }
        return buf;
    }

    /**
     * Returns bit i (0 is least significant) as 0 or 1, or -1 for i outside 0..7; for bit 7 the
     * shift comes first because b >> 7 sign-extends a negative byte, and the following mask leaves
     * just 0 or 1.
     */
    public static byte getBit(byte b,int i){
        if( i==0 ) return (byte)(b&0x01);
        else if( i==1 ) return (byte)((b&0x02)>>1);
        else if( i==2 ) return (byte)((b&0x04)>>2);
        else if( i==3 ) return (byte)((b&0x08)>>3);
        else if( i==4 ) return (byte)((b&0x10)>>4);
        else if( i==5 ) return (byte)((b&0x20)>>5);
        else if( i==6 ) return (byte)((b&0x40)>>6);
        else if( i==7 ) return (byte)((b>>7)&0x01);
        else
            return -1;
    }
}
