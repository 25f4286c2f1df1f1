/*
 * Captures a ClientConfig's fields at construction and turns them into a Description on request.
 * getDescriptor builds a new Description on every call and packs each of the three enum lists into
 * one bit mask with FlagUtils.toMask. getId reads the sid back from a freshly built descriptor,
 * and getLabel returns the value stored from sdkVersion.
 */
package app.platform;

import org.apache.thrift.TEnum;

import app.discovery.ExporterDescriptor;
import app.discovery2.ChannelType;
import app.discovery2.Description;
import app.discovery2.EncryptionType;
import app.discovery2.Visibility;
import app.util.WhisperLinkUtil;
import app.util.FlagUtils;

import android.content.Context;

import java.util.List;

public abstract class ServiceDescriptionBase implements ExporterDescriptor {
    public final List attributes;
    public final List characteristics;
    public final Context context;
    public final String description;
    public final String endpoint;
    public final String firmware;
    public final String model;
    public final String name;
    public final Short port;
    public final List sources;

    public ServiceDescriptionBase(ClientConfig clientConfig) {
        this.name = clientConfig.appId;
        this.characteristics = clientConfig.serviceClasses;
        this.attributes = clientConfig.channelClasses;
        this.sources = clientConfig.plugins;
        this.port = clientConfig.port;
        this.description = WhisperLinkUtil.truncateAppData(clientConfig.token, "ServiceDescription");
        this.model = clientConfig.deviceId;
        this.firmware = clientConfig.userAgent;
        this.context = clientConfig.context;
        this.endpoint = clientConfig.sdkVersion;
    }

    @Override
    public Description getDescriptor() {
        Description description = new Description();
        description.setSid(this.name);
        // An empty list leaves that mask unset on the Description rather than setting it to zero.
        // Each list must be non-null, since size() is read.
        if (this.characteristics.size() != 0) {
            List characteristicList = this.characteristics;
            // toArray into a Visibility array throws ArrayStoreException if any element is not a
            // Visibility. The same holds for EncryptionType and ChannelType below.
            description.setAccessLevel(FlagUtils.toMask((TEnum[]) characteristicList.toArray(new Visibility[characteristicList.size()])));
        }
        if (this.attributes.size() != 0) {
            List attributeList = this.attributes;
            description.setSecurity(FlagUtils.toMask((TEnum[]) attributeList.toArray(new EncryptionType[attributeList.size()])));
        }
        if (this.sources.size() != 0) {
            List sourceList = this.sources;
            description.setFlags(FlagUtils.toMask((TEnum[]) sourceList.toArray(new ChannelType[sourceList.size()])));
        }
        Short portValue = this.port;
        // A null port leaves version unset. Otherwise the port value becomes the descriptor's
        // version.
        if (portValue != null) {
            description.setVersion(portValue);
        }
        description.setAppData(this.description);
        return description;
    }

    @Override
    public String getId() {
        // Builds a whole Description only to read its sid, which is the name field copied from
        // clientConfig.appId.
        return getDescriptor().getSid();
    }

    @Override
    public String getLabel() {
        return this.endpoint;
    }
}
