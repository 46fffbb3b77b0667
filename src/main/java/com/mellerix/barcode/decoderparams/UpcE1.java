/*
 * Holds the UPC-E1 decoding settings, with the same six fields as the UPC-E variant but reporting
 * SymbologyType.UpcE1 and starting disabled. The no-argument constructor sets defaults, and
 * SetIneffective marks every field NotSupport. writeToParcel and readFromParcel must keep the same
 * field order so that an instance can cross a process boundary, and CREATOR calls the Parcel
 * constructor to rebuild it.
 */
package com.mellerix.barcode.decoderparams;

import android.os.Parcel;
import android.os.Parcelable;

import com.mellerix.barcode.decoder.AddonsType;
import com.mellerix.barcode.decoder.Enable_State;
import com.mellerix.barcode.decoder.Preamble;
import com.mellerix.barcode.decoder.SymbologyType;

/**
 * UPC-E1固有情報
 */
public class UpcE1 implements SymbologyInterface, Parcelable
{
	/**
	 * 本設定値(UPC-E1)の有効/無効を設定します。（初期値：Enable_State.FALSE）
	 * @see com.mellerix.barcode.decoder.Enable_State
	 */
	public Enable_State enable;

	/**
	 * アドオン2の動作設定を取得・設定します。（初期値：AddonsType.IgnoresAddons）
	 * @see com.mellerix.barcode.decoder.AddonsType
	 */
	public AddonsType addon2;

	/**
	 * アドオン5の動作設定を取得・設定します。（初期値：AddonsType.IgnoresAddons）
	 * @see com.mellerix.barcode.decoder.AddonsType
	 */
	public AddonsType addon5;

	/**
	 * チェックデジットを付加するかどうかを取得・設定します。（初期値：Enable_State.TRUE）
	 * @see com.mellerix.barcode.decoder.Enable_State
	 */
	public Enable_State transmitCheckDigit;

	/**
	 * システム番号を付加するかどうかを取得・設定します。（初期値：Preamble.SysNumOnly）
	 * @see com.mellerix.barcode.decoder.Preamble
	 */
	public Preamble transmitSystemNumber;

	/**
	 * UPC-Aとしてホスト応答を返すかを取得・設定します。（初期値：Enable_State.FALSE）
	 * @see com.mellerix.barcode.decoder.Enable_State
	 */
	public Enable_State convertToUpcA;


	/**
	 * コンストラクタです。
	 */
	public UpcE1()
	{
		super();
		// This symbology starts disabled, unlike the other settings here. Add-ons are ignored, the
		// check digit and the system number are sent, and no UPC-A conversion is done.
		enable = Enable_State.FALSE;
		addon2 = AddonsType.IgnoresAddons;
		addon5 = AddonsType.IgnoresAddons;
		transmitCheckDigit = Enable_State.TRUE;
		transmitSystemNumber = Preamble.SysNumOnly;
		convertToUpcA = Enable_State.FALSE;
	}

	/**
	 * 現在のクラスが持つSymbologyType（バーコード種別）を返します。 <br>
	 * @return 現在のクラスが持つSymbologyType
	 */
	@Override
	public SymbologyType GetSymbologyType()
	{
		return SymbologyType.UpcE1;
	}

	/**
	 * 各項目を無効にします。
	 */
	@Override
	public void SetIneffective()
	{
		// Sets each field to the NotSupport constant of its own enum type, so after this call no
		// field keeps a usable setting and none is left null.
		enable = Enable_State.NotSupport;
		addon2 = AddonsType.NotSupport;
		addon5 = AddonsType.NotSupport;
		transmitCheckDigit = Enable_State.NotSupport;
		transmitSystemNumber = Preamble.NotSupport;
		convertToUpcA = Enable_State.NotSupport;
	}


	/* (非 Javadoc)
	 * @see android.os.Parcelable#describeContents()
	 */
	@Override
	public int describeContents()
	{
		// Returns 0 because the parcel holds only serialized enums and no file descriptors.
		return 0;
	}

	/* (非 Javadoc)
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
        // Writes the fields in a fixed sequence. readFromParcel must consume the same sequence, so
        // the two methods have to be edited together.
        dest.writeSerializable(enable);                 //本設定値(UPC-E1)の有効/無効
        dest.writeSerializable(addon2);                 //アドオン2の動作設定
		dest.writeSerializable(addon5);                 //アドオン5の動作設定
		dest.writeSerializable(transmitCheckDigit);     //チェックデジットを付加するかどうか
		dest.writeSerializable(transmitSystemNumber);   //システム番号を付加するかどうか
		dest.writeSerializable(convertToUpcA);          //UPC-Aに変換するかどうか
	}

	/**
	 * シリアル化データからコピーします。
	 * @param in シリアル化されたデータが格納されているオブジェクト
	 */
	public UpcE1(Parcel in)
	{
		// Skips the defaults of the no-argument constructor; the parcel supplies every field.
		readFromParcel(in);
	}

	/**
	 * シリアル化データからコピーします。
	 * @param in シリアル化されたデータが格納されているオブジェクト
	 */
	public void readFromParcel(Parcel in)
	{
		// A value is cast to the type expected at its position. A parcel written in another order
		// can throw ClassCastException here or silently swap two fields of the same type.
		enable               = (Enable_State)in.readSerializable();         //本設定値(UPC-E1)の有効/無効
		addon2               = (AddonsType)in.readSerializable();           //アドオン2の動作設定
		addon5               = (AddonsType)in.readSerializable();           //アドオン5の動作設定
		transmitCheckDigit   = (Enable_State)in.readSerializable();         //チェックデジットを付加するかどうか
		transmitSystemNumber = (Preamble)in.readSerializable();             //システム番号を付加するかどうか
		convertToUpcA        = (Enable_State)in.readSerializable();         //UPC-Aに変換するかどうか
	}

	/**
	 * Object からシリアル化可能オブジェクトを生成します。
	 */
	public static final Parcelable.Creator<UpcE1> CREATOR = new Parcelable.Creator<UpcE1>()
	{

		/* (非 Javadoc)
		 * @see android.os.Parcelable.Creator#createFromParcel(android.os.Parcel)
		 */
		@Override
		public UpcE1 createFromParcel(Parcel in) {
			// Rebuilds the object from a parcel that UpcE1.writeToParcel produced. Using a UpcE
			// parcel would also decode, because the field layout is identical.
			return new UpcE1(in);
		}

		/* (非 Javadoc)
		 * @see android.os.Parcelable.Creator#newArray(int)
		 */
		@Override
		public UpcE1[] newArray(int size) {
			// The array comes back filled with nulls, and the framework populates it when reading
			// a typed array.
			return new UpcE1[size];
		}

	};
}
