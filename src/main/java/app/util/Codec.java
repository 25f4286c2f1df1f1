/*
 * Converts a list of service descriptions to and from bytes using Thrift's binary protocol. encode
 * wraps the list in a DescriptionList and serializes it, and decode fills an empty DescriptionList
 * from the bytes and returns its services. All callers share one encoder and one decoder, and each
 * is guarded by its own lock.
 */
package app.util;

import app.discovery2.DescriptionList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.TException;
import serialization.Decoder;
import serialization.Encoder;

/**
 * Encode/Decode services between java and byte[]
 */
public abstract class Codec {

    /**
     * Two separate locks let an encode and a decode run at the same time, while each shared codec
     * object is used by only one thread at a time.
     */
    public static final Lock encodeLock = new ReentrantLock();
    public static final Lock decodeLock = new ReentrantLock();
    public static final Encoder encoder = new Encoder(new TBinaryProtocol.Factory());
    public static final Decoder decoder = new Decoder(new TBinaryProtocol.Factory());

    /**
     * Encode the services as byte array
     */
    public static byte[] encode(List services) throws TException {
        byte[] encoded = null;
        encodeLock.lock();
        try {
            DescriptionList descriptionList = new DescriptionList(services);
            encoded = encoder.encode(descriptionList);
        } finally {
            encodeLock.unlock();
        }
        return encoded;
    }

    /**
     * Decode the input bytes to list of services
     */
    public static List decode(byte[] fromBytes) throws TException {
        DescriptionList descriptionList = new DescriptionList();
        decodeLock.lock();
        try {
            decoder.decode(descriptionList, fromBytes);
        }
        finally {
            decodeLock.unlock();
        }
        return descriptionList.getServices();
    }
}
