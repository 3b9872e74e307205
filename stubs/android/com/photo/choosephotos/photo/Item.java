/*
 * Parcels the path and then the id, and CREATOR reads them back in that same order; toString gives
 * the path alone.
 */
package com.photo.choosephotos.photo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in (stubs/) for the photo chooser's picture: its file and its MediaStore id.
 */
public class Item implements Parcelable {
	private String photoPath;
	private long photoID;

	public Item() {
	}

	public String getPhotoPath() {
		return photoPath;
	}

	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}

	public long getPhotoID() {
		return photoID;
	}

	void setPhotoID(long photoID) {
		this.photoID = photoID;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(photoPath);
		dest.writeLong(photoID);
	}

	public static final Creator<Item> CREATOR = new Creator<Item>() {
		@Override
		public Item createFromParcel(Parcel source) {
			Item item = new Item();
			item.photoPath = source.readString();
			item.photoID = source.readLong();
			return item;
		}

		@Override
		public Item[] newArray(int size) {
			return new Item[size];
		}
	};

	@Override
	public String toString() {
		return photoPath;
	}
}
