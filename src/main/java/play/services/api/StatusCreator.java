/*
 * Rebuilds a Status from a Parcel: field 1 is the status code, 2 the message, 3 a PendingIntent
 * and 4 a ConnectionResult, each read with ParcelReader until the object end, with unknown ids
 * skipped. A repeated id overwrites the earlier value.
 */
package play.services.api;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;

import com.google.android.gms.common.ConnectionResult;

import parcel.ParcelReader;

public final class StatusCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel parcel) {
    int end = ParcelReader.readObjectEnd(parcel);
    String statusMessage = null;
    ConnectionResult statusInfo = null;
    // Fields absent from the parcel keep these defaults: code 0 and null for the rest.
    int statusCode = 0;
    PendingIntent pendingIntent = null;

    while(parcel.dataPosition() < end) {
      int header = ParcelReader.readFieldHeader(parcel);
      switch (ParcelReader.getFieldId(header)) {
        case 1:
          statusCode = ParcelReader.readInt(parcel, header);
          break;
        case 2:
          statusMessage = ParcelReader.readString(parcel, header);
          break;
        case 3:
          pendingIntent = (PendingIntent)ParcelReader.readParcelable(parcel, header, PendingIntent.CREATOR);
          break;
        case 4:
          statusInfo = (ConnectionResult)ParcelReader.readParcelable(parcel, header, ConnectionResult.CREATOR);
          break;
        default:
          ParcelReader.skipField(parcel, header);
      }
    }

    ParcelReader.checkEnd(parcel, end);
    // Field 4 picks the constructor: with a ConnectionResult, any PendingIntent read from field 3
    // is left out; for example, fields 1 and 3 only give Status(code, null, intent).
    return statusInfo != null ? new Status(statusInfo, statusMessage, statusCode) : new Status(statusCode, statusMessage, pendingIntent);
  }

  @Override
  public final Object[] newArray(int size) {
    return new Status[size];
  }
}
