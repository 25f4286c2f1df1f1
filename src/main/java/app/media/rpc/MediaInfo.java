/*
 * Holds the title, artist and album of what a player plays, and moves them over a Thrift protocol
 * as three optional string fields with ids 1 to 3. read assigns each value by id and skips
 * anything else. write emits each non-null value in id order and leaves null ones out, so a null
 * comes back as null after a round trip.
 */
package app.media.rpc;

import java.io.Serializable;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * What a player plays: its title, artist and album.
 */
public class MediaInfo implements Serializable {
    public static final TField titleField = new TField("title", TType.STRING, (short) 1);
    public static final TField artistField = new TField("artist", TType.STRING, (short) 2);
    public static final TField albumField = new TField("album", TType.STRING, (short) 3);

    public String title;
    public String artist;
    public String album;

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            // One test covers all three ids: a string field with id 2 sets artist, while id 4, or
            // an I32 under id 1, is skipped.
            if (field.type == TType.STRING && field.id >= 1 && field.id <= 3) {
                String value = iprot.readString();
                if (field.id == 1) {
                    this.title = value;
                } else if (field.id == 2) {
                    this.artist = value;
                } else {
                    this.album = value;
                }
            } else {
                TProtocolUtil.skip(iprot, field.type);
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }

    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(new TStruct("SimpleMediaInfo"));
        // The two arrays are parallel, with index i pairing a field header with its value, so
        // their order must stay aligned.
        TField[] fields = {titleField, artistField, albumField};
        String[] values = {title, artist, album};
        for (int i = 0; i < fields.length; i++) {
            if (values[i] != null) {
                oprot.writeFieldBegin(fields[i]);
                oprot.writeString(values[i]);
                oprot.writeFieldEnd();
            }
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
