/*
 * Serializes the setMediaSource request as a five-field struct. source, metadataJson and info are
 * strings at ids 1, 2 and 5; autoPlay and playInBg are booleans at ids 3 and 4. Fields are written
 * in id order. MediaPlayerClient.setMediaSource passes its arguments straight into the constructor
 * and then calls write.
 */
package app.media.rpc;

import org.apache.thrift.protocol.TType;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TStruct;

public final class SetMediaSourceArgs implements java.io.Serializable {

    public static final TField sourceFieldDesc = new TField("source", TType.STRING, (short) 1);
    public static final TField metadataJsonFieldDesc = new TField("metadataJson", TType.STRING, (short) 2);
    public static final TField autoPlayFieldDesc = new TField("autoPlay", TType.BOOL, (short) 3);
    public static final TField playInBgFieldDesc = new TField("playInBg", TType.BOOL, (short) 4);
    public static final TField infoFieldDesc = new TField("info", TType.STRING, (short) 5);

    public String source;
    public String metadataJson;
    public boolean autoPlay;
    public boolean playInBg;
    public String info;

    /**
     * Slot 0 tracks autoPlay and slot 1 tracks playInBg, the two primitive fields that cannot be
     * null; the constructor sets both to true.
     */
    public boolean[] __isset_vector = new boolean[2];

    public SetMediaSourceArgs(String source, String metadataJson, boolean autoPlay, boolean playInBg, String info) {
        this.source = source;
        this.metadataJson = metadataJson;
        this.autoPlay = autoPlay;
        this.__isset_vector[0] = true;
        this.playInBg = playInBg;
        this.__isset_vector[1] = true;
        this.info = info;
    }

    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(new TStruct("setMediaSource_args"));
        // Strings are optional on the wire: a null source, metadataJson or info is omitted rather
        // than sent. For example, a null info yields only fields 1 to 4.
        if (source != null) {
            oprot.writeFieldBegin(sourceFieldDesc);
            oprot.writeString(this.source);
            oprot.writeFieldEnd();
        }
        if (metadataJson != null) {
            oprot.writeFieldBegin(metadataJsonFieldDesc);
            oprot.writeString(this.metadataJson);
            oprot.writeFieldEnd();
        }
        // Both booleans are written unconditionally, so false is transmitted as a value rather
        // than left out.
        oprot.writeFieldBegin(autoPlayFieldDesc);
        oprot.writeBool(this.autoPlay);
        oprot.writeFieldEnd();
        oprot.writeFieldBegin(playInBgFieldDesc);
        oprot.writeBool(this.playInBg);
        oprot.writeFieldEnd();
        if (info != null) {
            oprot.writeFieldBegin(infoFieldDesc);
            oprot.writeString(this.info);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }


}
