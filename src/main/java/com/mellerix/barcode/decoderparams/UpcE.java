/*
 * Holds the UPC-E decoding settings as six public fields, reports SymbologyType.UpcE through
 * SymbologyInterface, and can be copied between processes as a Parcelable. The no-argument
 * constructor fills in defaults. SetIneffective overwrites every field with its NotSupport value.
 * writeToParcel and readFromParcel move the fields in one fixed order that both sides must keep
 * the same, and CREATOR rebuilds instances through the Parcel constructor.
 */
package com.mellerix.barcode.decoderparams;

import android.os.Parcel;
import android.os.Parcelable;

import com.mellerix.barcode.decoder.AddonsType;
import com.mellerix.barcode.decoder.Enable_State;
import com.mellerix.barcode.decoder.Preamble;
import com.mellerix.barcode.decoder.SymbologyType;

/**
 * UPC-E固有情報
 */
public class UpcE implements SymbologyInterface, Parcelable
{
	/**
	 * 本設定値(UPC-E)の有効/無効を設定します。（初期値：Enable_State.TRUE）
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
	 * UPC-AとしてHOST応答を返すかを取得・設定します。（初期値：Enable_State.FALSE）
	 * @see com.mellerix.barcode.decoder.Enable_State
	 */
	public Enable_State convertToUpcA;


	/**
	 * コンストラクタです。
	 */
	public UpcE()
	{
		super();
		// By default the symbology is on, both add-on lengths are ignored, the check digit and the
		// system number are sent, and the result is not reported as UPC-A.
		enable = Enable_State.TRUE;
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
		return SymbologyType.UpcE;
	}

	/**
	 * 各項目を無効にします。
	 */
	@Override
	public void SetIneffective()
	{
		// Each field gets its own type's NotSupport value rather than being left unset, so every
		// field still holds a defined enum constant to write to a parcel.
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
		// Nothing here needs special marshalling such as a file descriptor, so no content flags
		// are reported.
		return 0;
	}

	/* (非 Javadoc)
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
        // Each enum is written with Java serialization. readFromParcel reads them back in exactly
        // this order, so a field added, removed or moved here must change there too.
        dest.writeSerializable(enable);                 //本設定値(UPC-E)の有効/無効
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
	public UpcE(Parcel in)
	{
		// No defaults are applied on this path; every field is taken from the parcel.
		readFromParcel(in);
	}

	/**
	 * シリアル化データからコピーします。
	 * @param in シリアル化されたデータが格納されているオブジェクト
	 */
	public void readFromParcel(Parcel in)
	{
		// The casts depend on the writer's order. Where a reordered or foreign parcel puts a value
		// of another enum type at this position, the cast throws ClassCastException.
		enable               = (Enable_State)in.readSerializable();         //本設定値(UPC-E)の有効/無効
		addon2               = (AddonsType)in.readSerializable();           //アドオン2の動作設定
		addon5               = (AddonsType)in.readSerializable();           //アドオン5の動作設定
		transmitCheckDigit   = (Enable_State)in.readSerializable();         //チェックデジットを付加するかどうか
		transmitSystemNumber = (Preamble)in.readSerializable();             //システム番号を付加するかどうか
		convertToUpcA        = (Enable_State)in.readSerializable();         //UPC-Aに変換するかどうか
	}

	/**
	 * Object からシリアル化可能オブジェクトを生成します。
	 */
	public static final Parcelable.Creator<UpcE> CREATOR = new Parcelable.Creator<UpcE>()
	{

		/* (非 Javadoc)
		 * @see android.os.Parcelable.Creator#createFromParcel(android.os.Parcel)
		 */
		@Override
		public UpcE createFromParcel(Parcel in) {
			// Called by the framework when unparcelling, for example through
			// Parcel.readParcelable, to rebuild a UpcE from the data written by writeToParcel.
			return new UpcE(in);
		}

		/* (非 Javadoc)
		 * @see android.os.Parcelable.Creator#newArray(int)
		 */
		@Override
		public UpcE[] newArray(int size) {
			// The returned slots are all null until the framework fills them while reading a typed
			// array.
			return new UpcE[size];
		}

	};

}
