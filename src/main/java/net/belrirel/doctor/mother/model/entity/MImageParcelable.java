/*
 * Carries a local image path, keytype and orderby, either parsed from JSON or built directly, and
 * passes through Intents and Bundles as a Parcelable. writeToParcel and CREATOR must keep the same
 * field order.
 */
package net.belrirel.doctor.mother.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * 可随Intent、Bundle传递的本地图片(路径、类型、顺序,orderby为1的是第一张)
 */
public class MImageParcelable extends XtomObject implements Parcelable {
	private String localpath;
	private String keytype;
	private String orderby;

	public MImageParcelable(JSONObject jsonObject) throws DataParseException {
		try {
			localpath = get(jsonObject, "localpath");
			keytype = get(jsonObject, "keytype");
			orderby = get(jsonObject, "orderby");
		} catch (JSONException e) {
			throw new DataParseException(e);
		}
	}

	public MImageParcelable(String localpath, String keytype, String orderby) {
		this.localpath = localpath;
		this.keytype = keytype;
		this.orderby = orderby;
	}

	public String getLocalpath() {
		return localpath;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order localpath, keytype, orderby must match the read order in CREATOR.
		// Changing one side alone silently swaps field values.
		dest.writeString(localpath);
		dest.writeString(keytype);
		dest.writeString(orderby);
	}

	public static final Parcelable.Creator<MImageParcelable> CREATOR = new Parcelable.Creator<MImageParcelable>() {
		@Override
		public MImageParcelable createFromParcel(Parcel source) {
			// Java evaluates arguments from left to right, so the three readString calls restore
			// the fields in the order they were written.
			return new MImageParcelable(source.readString(), source.readString(), source.readString());
		}

		@Override
		public MImageParcelable[] newArray(int size) {
			return new MImageParcelable[size];
		}
	};
}
