/*
 * Describes one file entry: an int type code from the constants below, the File itself, a file
 * name and type name, and selected and expanded flags. As a Parcelable, writeToParcel flattens the
 * six fields in a fixed order, and CREATOR rebuilds an instance through the Parcel constructor,
 * which must read them back in that same order.
 */
package com.evrinia.yueliao.module_base.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public class FileBean implements Parcelable {

	public static final String FileBean_Key = "FileBean_Key";

	/**
	 * Type codes run from 0 to 12 without gaps; setType stores any int without checking it against
	 * them.
	 */
	public static final int FILE = 0;
	public static final int DIR = 1;
	public static final int IMAGE = 2;
	public static final int PDF = 3;
	public static final int DOC = 4;
	public static final int EXCEL = 5;
	public static final int PPT = 6;
	public static final int MP4 = 7;
	public static final int AVI = 8;
	public static final int MP3 = 9;
	public static final int ZIP = 10;
	public static final int TXT = 11;
	public static final int APK = 12;

	/**
	 * Source-retained and limited to parameters, so it is dropped at compile time and, having no
	 * value list, does not restrict which ints are passed.
	 */
	@Retention(RetentionPolicy.SOURCE)
	@Target({ElementType.PARAMETER})
	public @interface Type {
	}

	private int type;
	private boolean isChecked;//是否选中
	private String fileName = "";
	private boolean isExpand = false;//是否展开
	private String typeName = "";
	private File file;//对应的文件实体


	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean checked) {
		isChecked = checked;
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public FileBean() {
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}


	public boolean isExpand() {
		return isExpand;
	}

	public void setExpand(boolean expand) {
		isExpand = expand;
	}


	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Reads mirror writeToParcel exactly, so moving one read shifts every later value. Flags come
	 * back true for any nonzero byte, so 1 gives true and 0 gives false.
	 */
	protected FileBean(Parcel in) {
		type = in.readInt();
		isChecked = in.readByte() != 0;
		fileName = in.readString();
		isExpand = in.readByte() != 0;
		typeName = in.readString();
		file = (File) in.readSerializable();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeByte((byte) (isChecked ? 1 : 0));
		dest.writeString(fileName);
		dest.writeByte((byte) (isExpand ? 1 : 0));
		dest.writeString(typeName);
		dest.writeSerializable(file);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<FileBean> CREATOR = new Creator<FileBean>() {
		@Override
		public FileBean createFromParcel(Parcel in) {
			return new FileBean(in);
		}

		@Override
		public FileBean[] newArray(int size) {
			return new FileBean[size];
		}
	};
}
