/*
 * Rebuilds a Scope from a Parcel by reading tagged fields up to the recorded object end. Field 2
 * supplies the scope URI, field 1 is read as an int, and unknown ids are skipped.
 */
package play.services.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Scope;

import parcel.ParcelReader;

public final class ScopeCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel parcel) {
    int end = ParcelReader.readObjectEnd(parcel);
    String scopeUri = null;
    int versionCode = 0;

    while(parcel.dataPosition() < end) {
      int header = ParcelReader.readFieldHeader(parcel);
      int fieldId = ParcelReader.getFieldId(header);
      if (fieldId != 1) {
        if (fieldId != 2) {
          // Skipping unknown ids lets the loop move past fields it does not recognise and still
          // reach end.
          ParcelReader.skipField(parcel, header);
        } else {
          scopeUri = ParcelReader.readString(parcel, header);
        }
      } else {
        versionCode = ParcelReader.readInt(parcel, header);
      }
    }

    ParcelReader.checkEnd(parcel, end);
    // If field 2 never appears, scopeUri stays null and is passed as is.
    return new Scope(scopeUri);
  }

  @Override
  public final Object[] newArray(int size) {
    return new Scope[size];
  }
}
