package p6;

import java.nio.ByteBuffer;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TMap;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TSet;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.transport.TTransport;

/**
 * libthrift's TProtocol under its short member names, for protocols written with them: each of
 * TProtocol's methods hands on to the short one. Sets, bytes and binaries are not carried.
 */
public abstract class i_2 extends TProtocol {

    public i_2(TTransport transport) {
        super(transport);
    }

    public abstract void v(boolean b) throws TException;
    public abstract void A(short i) throws TException;
    public abstract void B(int i) throws TException;
    public abstract void C(long i) throws TException;
    public abstract void w(double d) throws TException;
    public abstract void J(String s) throws TException;
    public abstract void K(TStruct struct) throws TException;
    public abstract void L() throws TException;
    public abstract void x(TField field) throws TException;
    public abstract void y() throws TException;
    public abstract void z() throws TException;
    public abstract void D(TList list) throws TException;
    public abstract void E() throws TException;
    public abstract void F(TMap map) throws TException;
    public abstract void G() throws TException;
    public abstract void H(TMessage message) throws TException;
    public abstract void I() throws TException;
    public abstract TStruct t() throws TException;
    public abstract void u() throws TException;
    public abstract TField f() throws TException;
    public abstract void g() throws TException;
    public abstract TList k() throws TException;
    public abstract void l() throws TException;
    public abstract TMap m() throws TException;
    public abstract void n() throws TException;
    public abstract TMessage o() throws TException;
    public abstract void p() throws TException;
    public abstract TSet q() throws TException;
    public abstract void r() throws TException;
    public abstract boolean c() throws TException;
    public abstract byte d() throws TException;
    public abstract short h() throws TException;
    public abstract int i() throws TException;
    public abstract long j() throws TException;
    public abstract double e() throws TException;
    public abstract String s() throws TException;
    public abstract byte[] b() throws TException;

    @Override public void writeBool(boolean b) throws TException { v(b); }
    @Override public void writeI16(short i) throws TException { A(i); }
    @Override public void writeI32(int i) throws TException { B(i); }
    @Override public void writeI64(long i) throws TException { C(i); }
    @Override public void writeDouble(double d) throws TException { w(d); }
    @Override public void writeString(String s) throws TException { J(s); }
    @Override public void writeStructBegin(TStruct struct) throws TException { K(struct); }
    @Override public void writeStructEnd() throws TException { L(); }
    @Override public void writeFieldBegin(TField field) throws TException { x(field); }
    @Override public void writeFieldEnd() throws TException { y(); }
    @Override public void writeFieldStop() throws TException { z(); }
    @Override public void writeListBegin(TList list) throws TException { D(list); }
    @Override public void writeListEnd() throws TException { E(); }
    @Override public void writeMapBegin(TMap map) throws TException { F(map); }
    @Override public void writeMapEnd() throws TException { G(); }
    @Override public void writeMessageBegin(TMessage message) throws TException { H(message); }
    @Override public void writeMessageEnd() throws TException { I(); }
    @Override public TStruct readStructBegin() throws TException { return t(); }
    @Override public void readStructEnd() throws TException { u(); }
    @Override public TField readFieldBegin() throws TException { return f(); }
    @Override public void readFieldEnd() throws TException { g(); }
    @Override public TList readListBegin() throws TException { return k(); }
    @Override public void readListEnd() throws TException { l(); }
    @Override public TMap readMapBegin() throws TException { return m(); }
    @Override public void readMapEnd() throws TException { n(); }
    @Override public TMessage readMessageBegin() throws TException { return o(); }
    @Override public void readMessageEnd() throws TException { p(); }
    @Override public TSet readSetBegin() throws TException { return q(); }
    @Override public void readSetEnd() throws TException { r(); }
    @Override public boolean readBool() throws TException { return c(); }
    @Override public byte readByte() throws TException { return d(); }
    @Override public short readI16() throws TException { return h(); }
    @Override public int readI32() throws TException { return i(); }
    @Override public long readI64() throws TException { return j(); }
    @Override public double readDouble() throws TException { return e(); }
    @Override public String readString() throws TException { return s(); }
    @Override public ByteBuffer readBinary() throws TException { return ByteBuffer.wrap(b()); }

    @Override public void writeByte(byte b) throws TException { throw new TProtocolException(5, "Cannot write a byte here"); }
    @Override public void writeBinary(ByteBuffer buffer) throws TException { throw new TProtocolException(5, "Cannot write binary here"); }
    @Override public void writeSetBegin(TSet set) throws TException { throw new TProtocolException(5, "Cannot write a set here"); }
    @Override public void writeSetEnd() throws TException { throw new TProtocolException(5, "Cannot write a set here"); }
}
