/*
 * Encrypts and decrypts byte arrays in 16-byte blocks with a table-driven cipher of 10, 12 or 14
 * rounds, picked by a 128-, 192- or 256-bit key size. The constructor fills eight shared 32-bit
 * lookup tables. setKey then expands a key into per-instance encryption and decryption round keys,
 * which every later encrypt or decrypt on that instance reads. encrypt zero-pads the last partial
 * block, decrypt handles whole blocks only, and both poll a SocketClient flag and return false to
 * stop early. A stuffing layer swaps zero and 0x0D bytes for five-byte markers around the cipher,
 * and removeTailZero trims the padding.
 */
package jp.co.cylano.utils;

import jp.co.cylano.ht.activity.imp.BaseClientImpl;
import jp.co.cylano.ht.activity.io.SocketClient;

/**
 * The round-key arrays belong to one instance and setKey overwrites them in place, so changing the
 * key affects every later call on that instance. The FT0–RT3 tables are static and shared by all
 * instances.
 */
public final class AES {
	/**
	 * 256-entry byte table indexed by a masked state byte. Only the final round of decryptBlock
	 * reads it, to reverse the byte substitution that encryptBlock's final round makes with SBOX.
	 * Entries are longs, so a value shifted left by 24 stays a positive 32-bit quantity when XORed
	 * into a word.
	 */
	private static final long[] INV_SBOX = { (long) 0x52, (long) 0x09,
			(long) 0x6a, (long) 0xd5, (long) 0x30, (long) 0x36, (long) 0xa5,
			(long) 0x38, (long) 0xbf, (long) 0x40, (long) 0xa3, (long) 0x9e,
			(long) 0x81, (long) 0xf3, (long) 0xd7, (long) 0xfb, (long) 0x7c,
			(long) 0xe3, (long) 0x39, (long) 0x82, (long) 0x9b, (long) 0x2f,
			(long) 0xff, (long) 0x87, (long) 0x34, (long) 0x8e, (long) 0x43,
			(long) 0x44, (long) 0xc4, (long) 0xde, (long) 0xe9, (long) 0xcb,
			(long) 0x54, (long) 0x7b, (long) 0x94, (long) 0x32, (long) 0xa6,
			(long) 0xc2, (long) 0x23, (long) 0x3d, (long) 0xee, (long) 0x4c,
			(long) 0x95, (long) 0x0b, (long) 0x42, (long) 0xfa, (long) 0xc3,
			(long) 0x4e, (long) 0x08, (long) 0x2e, (long) 0xa1, (long) 0x66,
			(long) 0x28, (long) 0xd9, (long) 0x24, (long) 0xb2, (long) 0x76,
			(long) 0x5b, (long) 0xa2, (long) 0x49, (long) 0x6d, (long) 0x8b,
			(long) 0xd1, (long) 0x25, (long) 0x72, (long) 0xf8, (long) 0xf6,
			(long) 0x64, (long) 0x86, (long) 0x68, (long) 0x98, (long) 0x16,
			(long) 0xd4, (long) 0xa4, (long) 0x5c, (long) 0xcc, (long) 0x5d,
			(long) 0x65, (long) 0xb6, (long) 0x92, (long) 0x6c, (long) 0x70,
			(long) 0x48, (long) 0x50, (long) 0xfd, (long) 0xed, (long) 0xb9,
			(long) 0xda, (long) 0x5e, (long) 0x15, (long) 0x46, (long) 0x57,
			(long) 0xa7, (long) 0x8d, (long) 0x9d, (long) 0x84, (long) 0x90,
			(long) 0xd8, (long) 0xab, (long) 0x00, (long) 0x8c, (long) 0xbc,
			(long) 0xd3, (long) 0x0a, (long) 0xf7, (long) 0xe4, (long) 0x58,
			(long) 0x05, (long) 0xb8, (long) 0xb3, (long) 0x45, (long) 0x06,
			(long) 0xd0, (long) 0x2c, (long) 0x1e, (long) 0x8f, (long) 0xca,
			(long) 0x3f, (long) 0x0f, (long) 0x02, (long) 0xc1, (long) 0xaf,
			(long) 0xbd, (long) 0x03, (long) 0x01, (long) 0x13, (long) 0x8a,
			(long) 0x6b, (long) 0x3a, (long) 0x91, (long) 0x11, (long) 0x41,
			(long) 0x4f, (long) 0x67, (long) 0xdc, (long) 0xea, (long) 0x97,
			(long) 0xf2, (long) 0xcf, (long) 0xce, (long) 0xf0, (long) 0xb4,
			(long) 0xe6, (long) 0x73, (long) 0x96, (long) 0xac, (long) 0x74,
			(long) 0x22, (long) 0xe7, (long) 0xad, (long) 0x35, (long) 0x85,
			(long) 0xe2, (long) 0xf9, (long) 0x37, (long) 0xe8, (long) 0x1c,
			(long) 0x75, (long) 0xdf, (long) 0x6e, (long) 0x47, (long) 0xf1,
			(long) 0x1a, (long) 0x71, (long) 0x1d, (long) 0x29, (long) 0xc5,
			(long) 0x89, (long) 0x6f, (long) 0xb7, (long) 0x62, (long) 0x0e,
			(long) 0xaa, (long) 0x18, (long) 0xbe, (long) 0x1b, (long) 0xfc,
			(long) 0x56, (long) 0x3e, (long) 0x4b, (long) 0xc6, (long) 0xd2,
			(long) 0x79, (long) 0x20, (long) 0x9a, (long) 0xdb, (long) 0xc0,
			(long) 0xfe, (long) 0x78, (long) 0xcd, (long) 0x5a, (long) 0xf4,
			(long) 0x1f, (long) 0xdd, (long) 0xa8, (long) 0x33, (long) 0x88,
			(long) 0x07, (long) 0xc7, (long) 0x31, (long) 0xb1, (long) 0x12,
			(long) 0x10, (long) 0x59, (long) 0x27, (long) 0x80, (long) 0xec,
			(long) 0x5f, (long) 0x60, (long) 0x51, (long) 0x7f, (long) 0xa9,
			(long) 0x19, (long) 0xb5, (long) 0x4a, (long) 0x0d, (long) 0x2d,
			(long) 0xe5, (long) 0x7a, (long) 0x9f, (long) 0x93, (long) 0xc9,
			(long) 0x9c, (long) 0xef, (long) 0xa0, (long) 0xe0, (long) 0x3b,
			(long) 0x4d, (long) 0xae, (long) 0x2a, (long) 0xf5, (long) 0xb0,
			(long) 0xc8, (long) 0xeb, (long) 0xbb, (long) 0x3c, (long) 0x83,
			(long) 0x53, (long) 0x99, (long) 0x61, (long) 0x17, (long) 0x2b,
			(long) 0x04, (long) 0x7e, (long) 0xba, (long) 0x77, (long) 0xd6,
			(long) 0x26, (long) 0xe1, (long) 0x69, (long) 0x14, (long) 0x63,
			(long) 0x55, (long) 0x21, (long) 0x0c, (long) 0x7d };

	/**
	 * 256-entry substitution table read in three places: the key expansion, the last encryption
	 * round, and setKeyBlock's transform of the middle decryption round keys before they go
	 * through RT0–RT3. Each lookup masks its index to 0..255 first.
	 */
	private static final long[] SBOX = { (long) 0x63, (long) 0x7c, (long) 0x77,
			(long) 0x7b, (long) 0xf2, (long) 0x6b, (long) 0x6f, (long) 0xc5,
			(long) 0x30, (long) 0x01, (long) 0x67, (long) 0x2b, (long) 0xfe,
			(long) 0xd7, (long) 0xab, (long) 0x76, (long) 0xca, (long) 0x82,
			(long) 0xc9, (long) 0x7d, (long) 0xfa, (long) 0x59, (long) 0x47,
			(long) 0xf0, (long) 0xad, (long) 0xd4, (long) 0xa2, (long) 0xaf,
			(long) 0x9c, (long) 0xa4, (long) 0x72, (long) 0xc0, (long) 0xb7,
			(long) 0xfd, (long) 0x93, (long) 0x26, (long) 0x36, (long) 0x3f,
			(long) 0xf7, (long) 0xcc, (long) 0x34, (long) 0xa5, (long) 0xe5,
			(long) 0xf1, (long) 0x71, (long) 0xd8, (long) 0x31, (long) 0x15,
			(long) 0x04, (long) 0xc7, (long) 0x23, (long) 0xc3, (long) 0x18,
			(long) 0x96, (long) 0x05, (long) 0x9a, (long) 0x07, (long) 0x12,
			(long) 0x80, (long) 0xe2, (long) 0xeb, (long) 0x27, (long) 0xb2,
			(long) 0x75, (long) 0x09, (long) 0x83, (long) 0x2c, (long) 0x1a,
			(long) 0x1b, (long) 0x6e, (long) 0x5a, (long) 0xa0, (long) 0x52,
			(long) 0x3b, (long) 0xd6, (long) 0xb3, (long) 0x29, (long) 0xe3,
			(long) 0x2f, (long) 0x84, (long) 0x53, (long) 0xd1, (long) 0x00,
			(long) 0xed, (long) 0x20, (long) 0xfc, (long) 0xb1, (long) 0x5b,
			(long) 0x6a, (long) 0xcb, (long) 0xbe, (long) 0x39, (long) 0x4a,
			(long) 0x4c, (long) 0x58, (long) 0xcf, (long) 0xd0, (long) 0xef,
			(long) 0xaa, (long) 0xfb, (long) 0x43, (long) 0x4d, (long) 0x33,
			(long) 0x85, (long) 0x45, (long) 0xf9, (long) 0x02, (long) 0x7f,
			(long) 0x50, (long) 0x3c, (long) 0x9f, (long) 0xa8, (long) 0x51,
			(long) 0xa3, (long) 0x40, (long) 0x8f, (long) 0x92, (long) 0x9d,
			(long) 0x38, (long) 0xf5, (long) 0xbc, (long) 0xb6, (long) 0xda,
			(long) 0x21, (long) 0x10, (long) 0xff, (long) 0xf3, (long) 0xd2,
			(long) 0xcd, (long) 0x0c, (long) 0x13, (long) 0xec, (long) 0x5f,
			(long) 0x97, (long) 0x44, (long) 0x17, (long) 0xc4, (long) 0xa7,
			(long) 0x7e, (long) 0x3d, (long) 0x64, (long) 0x5d, (long) 0x19,
			(long) 0x73, (long) 0x60, (long) 0x81, (long) 0x4f, (long) 0xdc,
			(long) 0x22, (long) 0x2a, (long) 0x90, (long) 0x88, (long) 0x46,
			(long) 0xee, (long) 0xb8, (long) 0x14, (long) 0xde, (long) 0x5e,
			(long) 0x0b, (long) 0xdb, (long) 0xe0, (long) 0x32, (long) 0x3a,
			(long) 0x0a, (long) 0x49, (long) 0x06, (long) 0x24, (long) 0x5c,
			(long) 0xc2, (long) 0xd3, (long) 0xac, (long) 0x62, (long) 0x91,
			(long) 0x95, (long) 0xe4, (long) 0x79, (long) 0xe7, (long) 0xc8,
			(long) 0x37, (long) 0x6d, (long) 0x8d, (long) 0xd5, (long) 0x4e,
			(long) 0xa9, (long) 0x6c, (long) 0x56, (long) 0xf4, (long) 0xea,
			(long) 0x65, (long) 0x7a, (long) 0xae, (long) 0x08, (long) 0xba,
			(long) 0x78, (long) 0x25, (long) 0x2e, (long) 0x1c, (long) 0xa6,
			(long) 0xb4, (long) 0xc6, (long) 0xe8, (long) 0xdd, (long) 0x74,
			(long) 0x1f, (long) 0x4b, (long) 0xbd, (long) 0x8b, (long) 0x8a,
			(long) 0x70, (long) 0x3e, (long) 0xb5, (long) 0x66, (long) 0x48,
			(long) 0x03, (long) 0xf6, (long) 0x0e, (long) 0x61, (long) 0x35,
			(long) 0x57, (long) 0xb9, (long) 0x86, (long) 0xc1, (long) 0x1d,
			(long) 0x9e, (long) 0xe1, (long) 0xf8, (long) 0x98, (long) 0x11,
			(long) 0x69, (long) 0xd9, (long) 0x8e, (long) 0x94, (long) 0x9b,
			(long) 0x1e, (long) 0x87, (long) 0xe9, (long) 0xce, (long) 0x55,
			(long) 0x28, (long) 0xdf, (long) 0x8c, (long) 0xa1, (long) 0x89,
			(long) 0x0d, (long) 0xbf, (long) 0xe6, (long) 0x42, (long) 0x68,
			(long) 0x41, (long) 0x99, (long) 0x2d, (long) 0x0f, (long) 0xb0,
			(long) 0x54, (long) 0xbb, (long) 0x16 };

	/**
	 * Round constants XORed into the first word of each key-expansion step. A 128-bit key uses all
	 * ten, a 192-bit key the first eight and a 256-bit key the first seven, so the index never
	 * passes the end of the array.
	 */
	private static final long[] RCON = { (long) 0x01, (long) 0x02, (long) 0x04,
			(long) 0x08, (long) 0x10, (long) 0x20, (long) 0x40, (long) 0x80,
			(long) 0x1B, (long) 0x36 };

	/**
	 * 256 rows of four bytes, one row per possible state byte. tableInit packs each row into a
	 * 32-bit word and rotates it by 0 to 3 byte positions to build FT0–FT3, so FROUND needs one
	 * lookup per state byte per round.
	 */
	private static final long[][] FT = {
			{ (long) 0xa5, (long) 0x63, (long) 0x63, (long) 0xc6 },
			{ (long) 0x84, (long) 0x7c, (long) 0x7c, (long) 0xf8 },
			{ (long) 0x99, (long) 0x77, (long) 0x77, (long) 0xee },
			{ (long) 0x8d, (long) 0x7b, (long) 0x7b, (long) 0xf6 },
			{ (long) 0x0d, (long) 0xf2, (long) 0xf2, (long) 0xff },
			{ (long) 0xbd, (long) 0x6b, (long) 0x6b, (long) 0xd6 },
			{ (long) 0xb1, (long) 0x6f, (long) 0x6f, (long) 0xde },
			{ (long) 0x54, (long) 0xc5, (long) 0xc5, (long) 0x91 },
			{ (long) 0x50, (long) 0x30, (long) 0x30, (long) 0x60 },
			{ (long) 0x03, (long) 0x01, (long) 0x01, (long) 0x02 },
			{ (long) 0xa9, (long) 0x67, (long) 0x67, (long) 0xce },
			{ (long) 0x7d, (long) 0x2b, (long) 0x2b, (long) 0x56 },
			{ (long) 0x19, (long) 0xfe, (long) 0xfe, (long) 0xe7 },
			{ (long) 0x62, (long) 0xd7, (long) 0xd7, (long) 0xb5 },
			{ (long) 0xe6, (long) 0xab, (long) 0xab, (long) 0x4d },
			{ (long) 0x9a, (long) 0x76, (long) 0x76, (long) 0xec },
			{ (long) 0x45, (long) 0xca, (long) 0xca, (long) 0x8f },
			{ (long) 0x9d, (long) 0x82, (long) 0x82, (long) 0x1f },
			{ (long) 0x40, (long) 0xc9, (long) 0xc9, (long) 0x89 },
			{ (long) 0x87, (long) 0x7d, (long) 0x7d, (long) 0xfa },
			{ (long) 0x15, (long) 0xfa, (long) 0xfa, (long) 0xef },
			{ (long) 0xeb, (long) 0x59, (long) 0x59, (long) 0xb2 },
			{ (long) 0xc9, (long) 0x47, (long) 0x47, (long) 0x8e },
			{ (long) 0x0b, (long) 0xf0, (long) 0xf0, (long) 0xfb },
			{ (long) 0xec, (long) 0xad, (long) 0xad, (long) 0x41 },
			{ (long) 0x67, (long) 0xd4, (long) 0xd4, (long) 0xb3 },
			{ (long) 0xfd, (long) 0xa2, (long) 0xa2, (long) 0x5f },
			{ (long) 0xea, (long) 0xaf, (long) 0xaf, (long) 0x45 },
			{ (long) 0xbf, (long) 0x9c, (long) 0x9c, (long) 0x23 },
			{ (long) 0xf7, (long) 0xa4, (long) 0xa4, (long) 0x53 },
			{ (long) 0x96, (long) 0x72, (long) 0x72, (long) 0xe4 },
			{ (long) 0x5b, (long) 0xc0, (long) 0xc0, (long) 0x9b },
			{ (long) 0xc2, (long) 0xb7, (long) 0xb7, (long) 0x75 },
			{ (long) 0x1c, (long) 0xfd, (long) 0xfd, (long) 0xe1 },
			{ (long) 0xae, (long) 0x93, (long) 0x93, (long) 0x3d },
			{ (long) 0x6a, (long) 0x26, (long) 0x26, (long) 0x4c },
			{ (long) 0x5a, (long) 0x36, (long) 0x36, (long) 0x6c },
			{ (long) 0x41, (long) 0x3f, (long) 0x3f, (long) 0x7e },
			{ (long) 0x02, (long) 0xf7, (long) 0xf7, (long) 0xf5 },
			{ (long) 0x4f, (long) 0xcc, (long) 0xcc, (long) 0x83 },
			{ (long) 0x5c, (long) 0x34, (long) 0x34, (long) 0x68 },
			{ (long) 0xf4, (long) 0xa5, (long) 0xa5, (long) 0x51 },
			{ (long) 0x34, (long) 0xe5, (long) 0xe5, (long) 0xd1 },
			{ (long) 0x08, (long) 0xf1, (long) 0xf1, (long) 0xf9 },
			{ (long) 0x93, (long) 0x71, (long) 0x71, (long) 0xe2 },
			{ (long) 0x73, (long) 0xd8, (long) 0xd8, (long) 0xab },
			{ (long) 0x53, (long) 0x31, (long) 0x31, (long) 0x62 },
			{ (long) 0x3f, (long) 0x15, (long) 0x15, (long) 0x2a },
			{ (long) 0x0c, (long) 0x04, (long) 0x04, (long) 0x08 },
			{ (long) 0x52, (long) 0xc7, (long) 0xc7, (long) 0x95 },
			{ (long) 0x65, (long) 0x23, (long) 0x23, (long) 0x46 },
			{ (long) 0x5e, (long) 0xc3, (long) 0xc3, (long) 0x9d },
			{ (long) 0x28, (long) 0x18, (long) 0x18, (long) 0x30 },
			{ (long) 0xa1, (long) 0x96, (long) 0x96, (long) 0x37 },
			{ (long) 0x0f, (long) 0x05, (long) 0x05, (long) 0x0a },
			{ (long) 0xb5, (long) 0x9a, (long) 0x9a, (long) 0x2f },
			{ (long) 0x09, (long) 0x07, (long) 0x07, (long) 0x0e },
			{ (long) 0x36, (long) 0x12, (long) 0x12, (long) 0x24 },
			{ (long) 0x9b, (long) 0x80, (long) 0x80, (long) 0x1b },
			{ (long) 0x3d, (long) 0xe2, (long) 0xe2, (long) 0xdf },
			{ (long) 0x26, (long) 0xeb, (long) 0xeb, (long) 0xcd },
			{ (long) 0x69, (long) 0x27, (long) 0x27, (long) 0x4e },
			{ (long) 0xcd, (long) 0xb2, (long) 0xb2, (long) 0x7f },
			{ (long) 0x9f, (long) 0x75, (long) 0x75, (long) 0xea },
			{ (long) 0x1b, (long) 0x09, (long) 0x09, (long) 0x12 },
			{ (long) 0x9e, (long) 0x83, (long) 0x83, (long) 0x1d },
			{ (long) 0x74, (long) 0x2c, (long) 0x2c, (long) 0x58 },
			{ (long) 0x2e, (long) 0x1a, (long) 0x1a, (long) 0x34 },
			{ (long) 0x2d, (long) 0x1b, (long) 0x1b, (long) 0x36 },
			{ (long) 0xb2, (long) 0x6e, (long) 0x6e, (long) 0xdc },
			{ (long) 0xee, (long) 0x5a, (long) 0x5a, (long) 0xb4 },
			{ (long) 0xfb, (long) 0xa0, (long) 0xa0, (long) 0x5b },
			{ (long) 0xf6, (long) 0x52, (long) 0x52, (long) 0xa4 },
			{ (long) 0x4d, (long) 0x3b, (long) 0x3b, (long) 0x76 },
			{ (long) 0x61, (long) 0xd6, (long) 0xd6, (long) 0xb7 },
			{ (long) 0xce, (long) 0xb3, (long) 0xb3, (long) 0x7d },
			{ (long) 0x7b, (long) 0x29, (long) 0x29, (long) 0x52 },
			{ (long) 0x3e, (long) 0xe3, (long) 0xe3, (long) 0xdd },
			{ (long) 0x71, (long) 0x2f, (long) 0x2f, (long) 0x5e },
			{ (long) 0x97, (long) 0x84, (long) 0x84, (long) 0x13 },
			{ (long) 0xf5, (long) 0x53, (long) 0x53, (long) 0xa6 },
			{ (long) 0x68, (long) 0xd1, (long) 0xd1, (long) 0xb9 },
			{ (long) 0x00, (long) 0x00, (long) 0x00, (long) 0x00 },
			{ (long) 0x2c, (long) 0xed, (long) 0xed, (long) 0xc1 },
			{ (long) 0x60, (long) 0x20, (long) 0x20, (long) 0x40 },
			{ (long) 0x1f, (long) 0xfc, (long) 0xfc, (long) 0xe3 },
			{ (long) 0xc8, (long) 0xb1, (long) 0xb1, (long) 0x79 },
			{ (long) 0xed, (long) 0x5b, (long) 0x5b, (long) 0xb6 },
			{ (long) 0xbe, (long) 0x6a, (long) 0x6a, (long) 0xd4 },
			{ (long) 0x46, (long) 0xcb, (long) 0xcb, (long) 0x8d },
			{ (long) 0xd9, (long) 0xbe, (long) 0xbe, (long) 0x67 },
			{ (long) 0x4b, (long) 0x39, (long) 0x39, (long) 0x72 },
			{ (long) 0xde, (long) 0x4a, (long) 0x4a, (long) 0x94 },
			{ (long) 0xd4, (long) 0x4c, (long) 0x4c, (long) 0x98 },
			{ (long) 0xe8, (long) 0x58, (long) 0x58, (long) 0xb0 },
			{ (long) 0x4a, (long) 0xcf, (long) 0xcf, (long) 0x85 },
			{ (long) 0x6b, (long) 0xd0, (long) 0xd0, (long) 0xbb },
			{ (long) 0x2a, (long) 0xef, (long) 0xef, (long) 0xc5 },
			{ (long) 0xe5, (long) 0xaa, (long) 0xaa, (long) 0x4f },
			{ (long) 0x16, (long) 0xfb, (long) 0xfb, (long) 0xed },
			{ (long) 0xc5, (long) 0x43, (long) 0x43, (long) 0x86 },
			{ (long) 0xd7, (long) 0x4d, (long) 0x4d, (long) 0x9a },
			{ (long) 0x55, (long) 0x33, (long) 0x33, (long) 0x66 },
			{ (long) 0x94, (long) 0x85, (long) 0x85, (long) 0x11 },
			{ (long) 0xcf, (long) 0x45, (long) 0x45, (long) 0x8a },
			{ (long) 0x10, (long) 0xf9, (long) 0xf9, (long) 0xe9 },
			{ (long) 0x06, (long) 0x02, (long) 0x02, (long) 0x04 },
			{ (long) 0x81, (long) 0x7f, (long) 0x7f, (long) 0xfe },
			{ (long) 0xf0, (long) 0x50, (long) 0x50, (long) 0xa0 },
			{ (long) 0x44, (long) 0x3c, (long) 0x3c, (long) 0x78 },
			{ (long) 0xba, (long) 0x9f, (long) 0x9f, (long) 0x25 },
			{ (long) 0xe3, (long) 0xa8, (long) 0xa8, (long) 0x4b },
			{ (long) 0xf3, (long) 0x51, (long) 0x51, (long) 0xa2 },
			{ (long) 0xfe, (long) 0xa3, (long) 0xa3, (long) 0x5d },
			{ (long) 0xc0, (long) 0x40, (long) 0x40, (long) 0x80 },
			{ (long) 0x8a, (long) 0x8f, (long) 0x8f, (long) 0x05 },
			{ (long) 0xad, (long) 0x92, (long) 0x92, (long) 0x3f },
			{ (long) 0xbc, (long) 0x9d, (long) 0x9d, (long) 0x21 },
			{ (long) 0x48, (long) 0x38, (long) 0x38, (long) 0x70 },
			{ (long) 0x04, (long) 0xf5, (long) 0xf5, (long) 0xf1 },
			{ (long) 0xdf, (long) 0xbc, (long) 0xbc, (long) 0x63 },
			{ (long) 0xc1, (long) 0xb6, (long) 0xb6, (long) 0x77 },
			{ (long) 0x75, (long) 0xda, (long) 0xda, (long) 0xaf },
			{ (long) 0x63, (long) 0x21, (long) 0x21, (long) 0x42 },
			{ (long) 0x30, (long) 0x10, (long) 0x10, (long) 0x20 },
			{ (long) 0x1a, (long) 0xff, (long) 0xff, (long) 0xe5 },
			{ (long) 0x0e, (long) 0xf3, (long) 0xf3, (long) 0xfd },
			{ (long) 0x6d, (long) 0xd2, (long) 0xd2, (long) 0xbf },
			{ (long) 0x4c, (long) 0xcd, (long) 0xcd, (long) 0x81 },
			{ (long) 0x14, (long) 0x0c, (long) 0x0c, (long) 0x18 },
			{ (long) 0x35, (long) 0x13, (long) 0x13, (long) 0x26 },
			{ (long) 0x2f, (long) 0xec, (long) 0xec, (long) 0xc3 },
			{ (long) 0xe1, (long) 0x5f, (long) 0x5f, (long) 0xbe },
			{ (long) 0xa2, (long) 0x97, (long) 0x97, (long) 0x35 },
			{ (long) 0xcc, (long) 0x44, (long) 0x44, (long) 0x88 },
			{ (long) 0x39, (long) 0x17, (long) 0x17, (long) 0x2e },
			{ (long) 0x57, (long) 0xc4, (long) 0xc4, (long) 0x93 },
			{ (long) 0xf2, (long) 0xa7, (long) 0xa7, (long) 0x55 },
			{ (long) 0x82, (long) 0x7e, (long) 0x7e, (long) 0xfc },
			{ (long) 0x47, (long) 0x3d, (long) 0x3d, (long) 0x7a },
			{ (long) 0xac, (long) 0x64, (long) 0x64, (long) 0xc8 },
			{ (long) 0xe7, (long) 0x5d, (long) 0x5d, (long) 0xba },
			{ (long) 0x2b, (long) 0x19, (long) 0x19, (long) 0x32 },
			{ (long) 0x95, (long) 0x73, (long) 0x73, (long) 0xe6 },
			{ (long) 0xa0, (long) 0x60, (long) 0x60, (long) 0xc0 },
			{ (long) 0x98, (long) 0x81, (long) 0x81, (long) 0x19 },
			{ (long) 0xd1, (long) 0x4f, (long) 0x4f, (long) 0x9e },
			{ (long) 0x7f, (long) 0xdc, (long) 0xdc, (long) 0xa3 },
			{ (long) 0x66, (long) 0x22, (long) 0x22, (long) 0x44 },
			{ (long) 0x7e, (long) 0x2a, (long) 0x2a, (long) 0x54 },
			{ (long) 0xab, (long) 0x90, (long) 0x90, (long) 0x3b },
			{ (long) 0x83, (long) 0x88, (long) 0x88, (long) 0x0b },
			{ (long) 0xca, (long) 0x46, (long) 0x46, (long) 0x8c },
			{ (long) 0x29, (long) 0xee, (long) 0xee, (long) 0xc7 },
			{ (long) 0xd3, (long) 0xb8, (long) 0xb8, (long) 0x6b },
			{ (long) 0x3c, (long) 0x14, (long) 0x14, (long) 0x28 },
			{ (long) 0x79, (long) 0xde, (long) 0xde, (long) 0xa7 },
			{ (long) 0xe2, (long) 0x5e, (long) 0x5e, (long) 0xbc },
			{ (long) 0x1d, (long) 0x0b, (long) 0x0b, (long) 0x16 },
			{ (long) 0x76, (long) 0xdb, (long) 0xdb, (long) 0xad },
			{ (long) 0x3b, (long) 0xe0, (long) 0xe0, (long) 0xdb },
			{ (long) 0x56, (long) 0x32, (long) 0x32, (long) 0x64 },
			{ (long) 0x4e, (long) 0x3a, (long) 0x3a, (long) 0x74 },
			{ (long) 0x1e, (long) 0x0a, (long) 0x0a, (long) 0x14 },
			{ (long) 0xdb, (long) 0x49, (long) 0x49, (long) 0x92 },
			{ (long) 0x0a, (long) 0x06, (long) 0x06, (long) 0x0c },
			{ (long) 0x6c, (long) 0x24, (long) 0x24, (long) 0x48 },
			{ (long) 0xe4, (long) 0x5c, (long) 0x5c, (long) 0xb8 },
			{ (long) 0x5d, (long) 0xc2, (long) 0xc2, (long) 0x9f },
			{ (long) 0x6e, (long) 0xd3, (long) 0xd3, (long) 0xbd },
			{ (long) 0xef, (long) 0xac, (long) 0xac, (long) 0x43 },
			{ (long) 0xa6, (long) 0x62, (long) 0x62, (long) 0xc4 },
			{ (long) 0xa8, (long) 0x91, (long) 0x91, (long) 0x39 },
			{ (long) 0xa4, (long) 0x95, (long) 0x95, (long) 0x31 },
			{ (long) 0x37, (long) 0xe4, (long) 0xe4, (long) 0xd3 },
			{ (long) 0x8b, (long) 0x79, (long) 0x79, (long) 0xf2 },
			{ (long) 0x32, (long) 0xe7, (long) 0xe7, (long) 0xd5 },
			{ (long) 0x43, (long) 0xc8, (long) 0xc8, (long) 0x8b },
			{ (long) 0x59, (long) 0x37, (long) 0x37, (long) 0x6e },
			{ (long) 0xb7, (long) 0x6d, (long) 0x6d, (long) 0xda },
			{ (long) 0x8c, (long) 0x8d, (long) 0x8d, (long) 0x01 },
			{ (long) 0x64, (long) 0xd5, (long) 0xd5, (long) 0xb1 },
			{ (long) 0xd2, (long) 0x4e, (long) 0x4e, (long) 0x9c },
			{ (long) 0xe0, (long) 0xa9, (long) 0xa9, (long) 0x49 },
			{ (long) 0xb4, (long) 0x6c, (long) 0x6c, (long) 0xd8 },
			{ (long) 0xfa, (long) 0x56, (long) 0x56, (long) 0xac },
			{ (long) 0x07, (long) 0xf4, (long) 0xf4, (long) 0xf3 },
			{ (long) 0x25, (long) 0xea, (long) 0xea, (long) 0xcf },
			{ (long) 0xaf, (long) 0x65, (long) 0x65, (long) 0xca },
			{ (long) 0x8e, (long) 0x7a, (long) 0x7a, (long) 0xf4 },
			{ (long) 0xe9, (long) 0xae, (long) 0xae, (long) 0x47 },
			{ (long) 0x18, (long) 0x08, (long) 0x08, (long) 0x10 },
			{ (long) 0xd5, (long) 0xba, (long) 0xba, (long) 0x6f },
			{ (long) 0x88, (long) 0x78, (long) 0x78, (long) 0xf0 },
			{ (long) 0x6f, (long) 0x25, (long) 0x25, (long) 0x4a },
			{ (long) 0x72, (long) 0x2e, (long) 0x2e, (long) 0x5c },
			{ (long) 0x24, (long) 0x1c, (long) 0x1c, (long) 0x38 },
			{ (long) 0xf1, (long) 0xa6, (long) 0xa6, (long) 0x57 },
			{ (long) 0xc7, (long) 0xb4, (long) 0xb4, (long) 0x73 },
			{ (long) 0x51, (long) 0xc6, (long) 0xc6, (long) 0x97 },
			{ (long) 0x23, (long) 0xe8, (long) 0xe8, (long) 0xcb },
			{ (long) 0x7c, (long) 0xdd, (long) 0xdd, (long) 0xa1 },
			{ (long) 0x9c, (long) 0x74, (long) 0x74, (long) 0xe8 },
			{ (long) 0x21, (long) 0x1f, (long) 0x1f, (long) 0x3e },
			{ (long) 0xdd, (long) 0x4b, (long) 0x4b, (long) 0x96 },
			{ (long) 0xdc, (long) 0xbd, (long) 0xbd, (long) 0x61 },
			{ (long) 0x86, (long) 0x8b, (long) 0x8b, (long) 0x0d },
			{ (long) 0x85, (long) 0x8a, (long) 0x8a, (long) 0x0f },
			{ (long) 0x90, (long) 0x70, (long) 0x70, (long) 0xe0 },
			{ (long) 0x42, (long) 0x3e, (long) 0x3e, (long) 0x7c },
			{ (long) 0xc4, (long) 0xb5, (long) 0xb5, (long) 0x71 },
			{ (long) 0xaa, (long) 0x66, (long) 0x66, (long) 0xcc },
			{ (long) 0xd8, (long) 0x48, (long) 0x48, (long) 0x90 },
			{ (long) 0x05, (long) 0x03, (long) 0x03, (long) 0x06 },
			{ (long) 0x01, (long) 0xf6, (long) 0xf6, (long) 0xf7 },
			{ (long) 0x12, (long) 0x0e, (long) 0x0e, (long) 0x1c },
			{ (long) 0xa3, (long) 0x61, (long) 0x61, (long) 0xc2 },
			{ (long) 0x5f, (long) 0x35, (long) 0x35, (long) 0x6a },
			{ (long) 0xf9, (long) 0x57, (long) 0x57, (long) 0xae },
			{ (long) 0xd0, (long) 0xb9, (long) 0xb9, (long) 0x69 },
			{ (long) 0x91, (long) 0x86, (long) 0x86, (long) 0x17 },
			{ (long) 0x58, (long) 0xc1, (long) 0xc1, (long) 0x99 },
			{ (long) 0x27, (long) 0x1d, (long) 0x1d, (long) 0x3a },
			{ (long) 0xb9, (long) 0x9e, (long) 0x9e, (long) 0x27 },
			{ (long) 0x38, (long) 0xe1, (long) 0xe1, (long) 0xd9 },
			{ (long) 0x13, (long) 0xf8, (long) 0xf8, (long) 0xeb },
			{ (long) 0xb3, (long) 0x98, (long) 0x98, (long) 0x2b },
			{ (long) 0x33, (long) 0x11, (long) 0x11, (long) 0x22 },
			{ (long) 0xbb, (long) 0x69, (long) 0x69, (long) 0xd2 },
			{ (long) 0x70, (long) 0xd9, (long) 0xd9, (long) 0xa9 },
			{ (long) 0x89, (long) 0x8e, (long) 0x8e, (long) 0x07 },
			{ (long) 0xa7, (long) 0x94, (long) 0x94, (long) 0x33 },
			{ (long) 0xb6, (long) 0x9b, (long) 0x9b, (long) 0x2d },
			{ (long) 0x22, (long) 0x1e, (long) 0x1e, (long) 0x3c },
			{ (long) 0x92, (long) 0x87, (long) 0x87, (long) 0x15 },
			{ (long) 0x20, (long) 0xe9, (long) 0xe9, (long) 0xc9 },
			{ (long) 0x49, (long) 0xce, (long) 0xce, (long) 0x87 },
			{ (long) 0xff, (long) 0x55, (long) 0x55, (long) 0xaa },
			{ (long) 0x78, (long) 0x28, (long) 0x28, (long) 0x50 },
			{ (long) 0x7a, (long) 0xdf, (long) 0xdf, (long) 0xa5 },
			{ (long) 0x8f, (long) 0x8c, (long) 0x8c, (long) 0x03 },
			{ (long) 0xf8, (long) 0xa1, (long) 0xa1, (long) 0x59 },
			{ (long) 0x80, (long) 0x89, (long) 0x89, (long) 0x09 },
			{ (long) 0x17, (long) 0x0d, (long) 0x0d, (long) 0x1a },
			{ (long) 0xda, (long) 0xbf, (long) 0xbf, (long) 0x65 },
			{ (long) 0x31, (long) 0xe6, (long) 0xe6, (long) 0xd7 },
			{ (long) 0xc6, (long) 0x42, (long) 0x42, (long) 0x84 },
			{ (long) 0xb8, (long) 0x68, (long) 0x68, (long) 0xd0 },
			{ (long) 0xc3, (long) 0x41, (long) 0x41, (long) 0x82 },
			{ (long) 0xb0, (long) 0x99, (long) 0x99, (long) 0x29 },
			{ (long) 0x77, (long) 0x2d, (long) 0x2d, (long) 0x5a },
			{ (long) 0x11, (long) 0x0f, (long) 0x0f, (long) 0x1e },
			{ (long) 0xcb, (long) 0xb0, (long) 0xb0, (long) 0x7b },
			{ (long) 0xfc, (long) 0x54, (long) 0x54, (long) 0xa8 },
			{ (long) 0xd6, (long) 0xbb, (long) 0xbb, (long) 0x6d },
			{ (long) 0x3a, (long) 0x16, (long) 0x16, (long) 0x2c } };

	/**
	 * Decryption counterpart of FT, with the same 256×4 layout. tableInit turns it into RT0–RT3,
	 * which RROUND reads for every state byte and setKeyBlock reads when it transforms the middle
	 * decryption round keys.
	 */
	private static final long[][] RR = {
			{ (long) 0x50, (long) 0xa7, (long) 0xf4, (long) 0x51 },
			{ (long) 0x53, (long) 0x65, (long) 0x41, (long) 0x7e },
			{ (long) 0xc3, (long) 0xa4, (long) 0x17, (long) 0x1a },
			{ (long) 0x96, (long) 0x5e, (long) 0x27, (long) 0x3a },
			{ (long) 0xcb, (long) 0x6b, (long) 0xab, (long) 0x3b },
			{ (long) 0xf1, (long) 0x45, (long) 0x9d, (long) 0x1f },
			{ (long) 0xab, (long) 0x58, (long) 0xfa, (long) 0xac },
			{ (long) 0x93, (long) 0x03, (long) 0xe3, (long) 0x4b },
			{ (long) 0x55, (long) 0xfa, (long) 0x30, (long) 0x20 },
			{ (long) 0xf6, (long) 0x6d, (long) 0x76, (long) 0xad },
			{ (long) 0x91, (long) 0x76, (long) 0xcc, (long) 0x88 },
			{ (long) 0x25, (long) 0x4c, (long) 0x02, (long) 0xf5 },
			{ (long) 0xfc, (long) 0xd7, (long) 0xe5, (long) 0x4f },
			{ (long) 0xd7, (long) 0xcb, (long) 0x2a, (long) 0xc5 },
			{ (long) 0x80, (long) 0x44, (long) 0x35, (long) 0x26 },
			{ (long) 0x8f, (long) 0xa3, (long) 0x62, (long) 0xb5 },
			{ (long) 0x49, (long) 0x5a, (long) 0xb1, (long) 0xde },
			{ (long) 0x67, (long) 0x1b, (long) 0xba, (long) 0x25 },
			{ (long) 0x98, (long) 0x0e, (long) 0xea, (long) 0x45 },
			{ (long) 0xe1, (long) 0xc0, (long) 0xfe, (long) 0x5d },
			{ (long) 0x02, (long) 0x75, (long) 0x2f, (long) 0xc3 },
			{ (long) 0x12, (long) 0xf0, (long) 0x4c, (long) 0x81 },
			{ (long) 0xa3, (long) 0x97, (long) 0x46, (long) 0x8d },
			{ (long) 0xc6, (long) 0xf9, (long) 0xd3, (long) 0x6b },
			{ (long) 0xe7, (long) 0x5f, (long) 0x8f, (long) 0x03 },
			{ (long) 0x95, (long) 0x9c, (long) 0x92, (long) 0x15 },
			{ (long) 0xeb, (long) 0x7a, (long) 0x6d, (long) 0xbf },
			{ (long) 0xda, (long) 0x59, (long) 0x52, (long) 0x95 },
			{ (long) 0x2d, (long) 0x83, (long) 0xbe, (long) 0xd4 },
			{ (long) 0xd3, (long) 0x21, (long) 0x74, (long) 0x58 },
			{ (long) 0x29, (long) 0x69, (long) 0xe0, (long) 0x49 },
			{ (long) 0x44, (long) 0xc8, (long) 0xc9, (long) 0x8e },
			{ (long) 0x6a, (long) 0x89, (long) 0xc2, (long) 0x75 },
			{ (long) 0x78, (long) 0x79, (long) 0x8e, (long) 0xf4 },
			{ (long) 0x6b, (long) 0x3e, (long) 0x58, (long) 0x99 },
			{ (long) 0xdd, (long) 0x71, (long) 0xb9, (long) 0x27 },
			{ (long) 0xb6, (long) 0x4f, (long) 0xe1, (long) 0xbe },
			{ (long) 0x17, (long) 0xad, (long) 0x88, (long) 0xf0 },
			{ (long) 0x66, (long) 0xac, (long) 0x20, (long) 0xc9 },
			{ (long) 0xb4, (long) 0x3a, (long) 0xce, (long) 0x7d },
			{ (long) 0x18, (long) 0x4a, (long) 0xdf, (long) 0x63 },
			{ (long) 0x82, (long) 0x31, (long) 0x1a, (long) 0xe5 },
			{ (long) 0x60, (long) 0x33, (long) 0x51, (long) 0x97 },
			{ (long) 0x45, (long) 0x7f, (long) 0x53, (long) 0x62 },
			{ (long) 0xe0, (long) 0x77, (long) 0x64, (long) 0xb1 },
			{ (long) 0x84, (long) 0xae, (long) 0x6b, (long) 0xbb },
			{ (long) 0x1c, (long) 0xa0, (long) 0x81, (long) 0xfe },
			{ (long) 0x94, (long) 0x2b, (long) 0x08, (long) 0xf9 },
			{ (long) 0x58, (long) 0x68, (long) 0x48, (long) 0x70 },
			{ (long) 0x19, (long) 0xfd, (long) 0x45, (long) 0x8f },
			{ (long) 0x87, (long) 0x6c, (long) 0xde, (long) 0x94 },
			{ (long) 0xb7, (long) 0xf8, (long) 0x7b, (long) 0x52 },
			{ (long) 0x23, (long) 0xd3, (long) 0x73, (long) 0xab },
			{ (long) 0xe2, (long) 0x02, (long) 0x4b, (long) 0x72 },
			{ (long) 0x57, (long) 0x8f, (long) 0x1f, (long) 0xe3 },
			{ (long) 0x2a, (long) 0xab, (long) 0x55, (long) 0x66 },
			{ (long) 0x07, (long) 0x28, (long) 0xeb, (long) 0xb2 },
			{ (long) 0x03, (long) 0xc2, (long) 0xb5, (long) 0x2f },
			{ (long) 0x9a, (long) 0x7b, (long) 0xc5, (long) 0x86 },
			{ (long) 0xa5, (long) 0x08, (long) 0x37, (long) 0xd3 },
			{ (long) 0xf2, (long) 0x87, (long) 0x28, (long) 0x30 },
			{ (long) 0xb2, (long) 0xa5, (long) 0xbf, (long) 0x23 },
			{ (long) 0xba, (long) 0x6a, (long) 0x03, (long) 0x02 },
			{ (long) 0x5c, (long) 0x82, (long) 0x16, (long) 0xed },
			{ (long) 0x2b, (long) 0x1c, (long) 0xcf, (long) 0x8a },
			{ (long) 0x92, (long) 0xb4, (long) 0x79, (long) 0xa7 },
			{ (long) 0xf0, (long) 0xf2, (long) 0x07, (long) 0xf3 },
			{ (long) 0xa1, (long) 0xe2, (long) 0x69, (long) 0x4e },
			{ (long) 0xcd, (long) 0xf4, (long) 0xda, (long) 0x65 },
			{ (long) 0xd5, (long) 0xbe, (long) 0x05, (long) 0x06 },
			{ (long) 0x1f, (long) 0x62, (long) 0x34, (long) 0xd1 },
			{ (long) 0x8a, (long) 0xfe, (long) 0xa6, (long) 0xc4 },
			{ (long) 0x9d, (long) 0x53, (long) 0x2e, (long) 0x34 },
			{ (long) 0xa0, (long) 0x55, (long) 0xf3, (long) 0xa2 },
			{ (long) 0x32, (long) 0xe1, (long) 0x8a, (long) 0x05 },
			{ (long) 0x75, (long) 0xeb, (long) 0xf6, (long) 0xa4 },
			{ (long) 0x39, (long) 0xec, (long) 0x83, (long) 0x0b },
			{ (long) 0xaa, (long) 0xef, (long) 0x60, (long) 0x40 },
			{ (long) 0x06, (long) 0x9f, (long) 0x71, (long) 0x5e },
			{ (long) 0x51, (long) 0x10, (long) 0x6e, (long) 0xbd },
			{ (long) 0xf9, (long) 0x8a, (long) 0x21, (long) 0x3e },
			{ (long) 0x3d, (long) 0x06, (long) 0xdd, (long) 0x96 },
			{ (long) 0xae, (long) 0x05, (long) 0x3e, (long) 0xdd },
			{ (long) 0x46, (long) 0xbd, (long) 0xe6, (long) 0x4d },
			{ (long) 0xb5, (long) 0x8d, (long) 0x54, (long) 0x91 },
			{ (long) 0x05, (long) 0x5d, (long) 0xc4, (long) 0x71 },
			{ (long) 0x6f, (long) 0xd4, (long) 0x06, (long) 0x04 },
			{ (long) 0xff, (long) 0x15, (long) 0x50, (long) 0x60 },
			{ (long) 0x24, (long) 0xfb, (long) 0x98, (long) 0x19 },
			{ (long) 0x97, (long) 0xe9, (long) 0xbd, (long) 0xd6 },
			{ (long) 0xcc, (long) 0x43, (long) 0x40, (long) 0x89 },
			{ (long) 0x77, (long) 0x9e, (long) 0xd9, (long) 0x67 },
			{ (long) 0xbd, (long) 0x42, (long) 0xe8, (long) 0xb0 },
			{ (long) 0x88, (long) 0x8b, (long) 0x89, (long) 0x07 },
			{ (long) 0x38, (long) 0x5b, (long) 0x19, (long) 0xe7 },
			{ (long) 0xdb, (long) 0xee, (long) 0xc8, (long) 0x79 },
			{ (long) 0x47, (long) 0x0a, (long) 0x7c, (long) 0xa1 },
			{ (long) 0xe9, (long) 0x0f, (long) 0x42, (long) 0x7c },
			{ (long) 0xc9, (long) 0x1e, (long) 0x84, (long) 0xf8 },
			{ (long) 0x00, (long) 0x00, (long) 0x00, (long) 0x00 },
			{ (long) 0x83, (long) 0x86, (long) 0x80, (long) 0x09 },
			{ (long) 0x48, (long) 0xed, (long) 0x2b, (long) 0x32 },
			{ (long) 0xac, (long) 0x70, (long) 0x11, (long) 0x1e },
			{ (long) 0x4e, (long) 0x72, (long) 0x5a, (long) 0x6c },
			{ (long) 0xfb, (long) 0xff, (long) 0x0e, (long) 0xfd },
			{ (long) 0x56, (long) 0x38, (long) 0x85, (long) 0x0f },
			{ (long) 0x1e, (long) 0xd5, (long) 0xae, (long) 0x3d },
			{ (long) 0x27, (long) 0x39, (long) 0x2d, (long) 0x36 },
			{ (long) 0x64, (long) 0xd9, (long) 0x0f, (long) 0x0a },
			{ (long) 0x21, (long) 0xa6, (long) 0x5c, (long) 0x68 },
			{ (long) 0xd1, (long) 0x54, (long) 0x5b, (long) 0x9b },
			{ (long) 0x3a, (long) 0x2e, (long) 0x36, (long) 0x24 },
			{ (long) 0xb1, (long) 0x67, (long) 0x0a, (long) 0x0c },
			{ (long) 0x0f, (long) 0xe7, (long) 0x57, (long) 0x93 },
			{ (long) 0xd2, (long) 0x96, (long) 0xee, (long) 0xb4 },
			{ (long) 0x9e, (long) 0x91, (long) 0x9b, (long) 0x1b },
			{ (long) 0x4f, (long) 0xc5, (long) 0xc0, (long) 0x80 },
			{ (long) 0xa2, (long) 0x20, (long) 0xdc, (long) 0x61 },
			{ (long) 0x69, (long) 0x4b, (long) 0x77, (long) 0x5a },
			{ (long) 0x16, (long) 0x1a, (long) 0x12, (long) 0x1c },
			{ (long) 0x0a, (long) 0xba, (long) 0x93, (long) 0xe2 },
			{ (long) 0xe5, (long) 0x2a, (long) 0xa0, (long) 0xc0 },
			{ (long) 0x43, (long) 0xe0, (long) 0x22, (long) 0x3c },
			{ (long) 0x1d, (long) 0x17, (long) 0x1b, (long) 0x12 },
			{ (long) 0x0b, (long) 0x0d, (long) 0x09, (long) 0x0e },
			{ (long) 0xad, (long) 0xc7, (long) 0x8b, (long) 0xf2 },
			{ (long) 0xb9, (long) 0xa8, (long) 0xb6, (long) 0x2d },
			{ (long) 0xc8, (long) 0xa9, (long) 0x1e, (long) 0x14 },
			{ (long) 0x85, (long) 0x19, (long) 0xf1, (long) 0x57 },
			{ (long) 0x4c, (long) 0x07, (long) 0x75, (long) 0xaf },
			{ (long) 0xbb, (long) 0xdd, (long) 0x99, (long) 0xee },
			{ (long) 0xfd, (long) 0x60, (long) 0x7f, (long) 0xa3 },
			{ (long) 0x9f, (long) 0x26, (long) 0x01, (long) 0xf7 },
			{ (long) 0xbc, (long) 0xf5, (long) 0x72, (long) 0x5c },
			{ (long) 0xc5, (long) 0x3b, (long) 0x66, (long) 0x44 },
			{ (long) 0x34, (long) 0x7e, (long) 0xfb, (long) 0x5b },
			{ (long) 0x76, (long) 0x29, (long) 0x43, (long) 0x8b },
			{ (long) 0xdc, (long) 0xc6, (long) 0x23, (long) 0xcb },
			{ (long) 0x68, (long) 0xfc, (long) 0xed, (long) 0xb6 },
			{ (long) 0x63, (long) 0xf1, (long) 0xe4, (long) 0xb8 },
			{ (long) 0xca, (long) 0xdc, (long) 0x31, (long) 0xd7 },
			{ (long) 0x10, (long) 0x85, (long) 0x63, (long) 0x42 },
			{ (long) 0x40, (long) 0x22, (long) 0x97, (long) 0x13 },
			{ (long) 0x20, (long) 0x11, (long) 0xc6, (long) 0x84 },
			{ (long) 0x7d, (long) 0x24, (long) 0x4a, (long) 0x85 },
			{ (long) 0xf8, (long) 0x3d, (long) 0xbb, (long) 0xd2 },
			{ (long) 0x11, (long) 0x32, (long) 0xf9, (long) 0xae },
			{ (long) 0x6d, (long) 0xa1, (long) 0x29, (long) 0xc7 },
			{ (long) 0x4b, (long) 0x2f, (long) 0x9e, (long) 0x1d },
			{ (long) 0xf3, (long) 0x30, (long) 0xb2, (long) 0xdc },
			{ (long) 0xec, (long) 0x52, (long) 0x86, (long) 0x0d },
			{ (long) 0xd0, (long) 0xe3, (long) 0xc1, (long) 0x77 },
			{ (long) 0x6c, (long) 0x16, (long) 0xb3, (long) 0x2b },
			{ (long) 0x99, (long) 0xb9, (long) 0x70, (long) 0xa9 },
			{ (long) 0xfa, (long) 0x48, (long) 0x94, (long) 0x11 },
			{ (long) 0x22, (long) 0x64, (long) 0xe9, (long) 0x47 },
			{ (long) 0xc4, (long) 0x8c, (long) 0xfc, (long) 0xa8 },
			{ (long) 0x1a, (long) 0x3f, (long) 0xf0, (long) 0xa0 },
			{ (long) 0xd8, (long) 0x2c, (long) 0x7d, (long) 0x56 },
			{ (long) 0xef, (long) 0x90, (long) 0x33, (long) 0x22 },
			{ (long) 0xc7, (long) 0x4e, (long) 0x49, (long) 0x87 },
			{ (long) 0xc1, (long) 0xd1, (long) 0x38, (long) 0xd9 },
			{ (long) 0xfe, (long) 0xa2, (long) 0xca, (long) 0x8c },
			{ (long) 0x36, (long) 0x0b, (long) 0xd4, (long) 0x98 },
			{ (long) 0xcf, (long) 0x81, (long) 0xf5, (long) 0xa6 },
			{ (long) 0x28, (long) 0xde, (long) 0x7a, (long) 0xa5 },
			{ (long) 0x26, (long) 0x8e, (long) 0xb7, (long) 0xda },
			{ (long) 0xa4, (long) 0xbf, (long) 0xad, (long) 0x3f },
			{ (long) 0xe4, (long) 0x9d, (long) 0x3a, (long) 0x2c },
			{ (long) 0x0d, (long) 0x92, (long) 0x78, (long) 0x50 },
			{ (long) 0x9b, (long) 0xcc, (long) 0x5f, (long) 0x6a },
			{ (long) 0x62, (long) 0x46, (long) 0x7e, (long) 0x54 },
			{ (long) 0xc2, (long) 0x13, (long) 0x8d, (long) 0xf6 },
			{ (long) 0xe8, (long) 0xb8, (long) 0xd8, (long) 0x90 },
			{ (long) 0x5e, (long) 0xf7, (long) 0x39, (long) 0x2e },
			{ (long) 0xf5, (long) 0xaf, (long) 0xc3, (long) 0x82 },
			{ (long) 0xbe, (long) 0x80, (long) 0x5d, (long) 0x9f },
			{ (long) 0x7c, (long) 0x93, (long) 0xd0, (long) 0x69 },
			{ (long) 0xa9, (long) 0x2d, (long) 0xd5, (long) 0x6f },
			{ (long) 0xb3, (long) 0x12, (long) 0x25, (long) 0xcf },
			{ (long) 0x3b, (long) 0x99, (long) 0xac, (long) 0xc8 },
			{ (long) 0xa7, (long) 0x7d, (long) 0x18, (long) 0x10 },
			{ (long) 0x6e, (long) 0x63, (long) 0x9c, (long) 0xe8 },
			{ (long) 0x7b, (long) 0xbb, (long) 0x3b, (long) 0xdb },
			{ (long) 0x09, (long) 0x78, (long) 0x26, (long) 0xcd },
			{ (long) 0xf4, (long) 0x18, (long) 0x59, (long) 0x6e },
			{ (long) 0x01, (long) 0xb7, (long) 0x9a, (long) 0xec },
			{ (long) 0xa8, (long) 0x9a, (long) 0x4f, (long) 0x83 },
			{ (long) 0x65, (long) 0x6e, (long) 0x95, (long) 0xe6 },
			{ (long) 0x7e, (long) 0xe6, (long) 0xff, (long) 0xaa },
			{ (long) 0x08, (long) 0xcf, (long) 0xbc, (long) 0x21 },
			{ (long) 0xe6, (long) 0xe8, (long) 0x15, (long) 0xef },
			{ (long) 0xd9, (long) 0x9b, (long) 0xe7, (long) 0xba },
			{ (long) 0xce, (long) 0x36, (long) 0x6f, (long) 0x4a },
			{ (long) 0xd4, (long) 0x09, (long) 0x9f, (long) 0xea },
			{ (long) 0xd6, (long) 0x7c, (long) 0xb0, (long) 0x29 },
			{ (long) 0xaf, (long) 0xb2, (long) 0xa4, (long) 0x31 },
			{ (long) 0x31, (long) 0x23, (long) 0x3f, (long) 0x2a },
			{ (long) 0x30, (long) 0x94, (long) 0xa5, (long) 0xc6 },
			{ (long) 0xc0, (long) 0x66, (long) 0xa2, (long) 0x35 },
			{ (long) 0x37, (long) 0xbc, (long) 0x4e, (long) 0x74 },
			{ (long) 0xa6, (long) 0xca, (long) 0x82, (long) 0xfc },
			{ (long) 0xb0, (long) 0xd0, (long) 0x90, (long) 0xe0 },
			{ (long) 0x15, (long) 0xd8, (long) 0xa7, (long) 0x33 },
			{ (long) 0x4a, (long) 0x98, (long) 0x04, (long) 0xf1 },
			{ (long) 0xf7, (long) 0xda, (long) 0xec, (long) 0x41 },
			{ (long) 0x0e, (long) 0x50, (long) 0xcd, (long) 0x7f },
			{ (long) 0x2f, (long) 0xf6, (long) 0x91, (long) 0x17 },
			{ (long) 0x8d, (long) 0xd6, (long) 0x4d, (long) 0x76 },
			{ (long) 0x4d, (long) 0xb0, (long) 0xef, (long) 0x43 },
			{ (long) 0x54, (long) 0x4d, (long) 0xaa, (long) 0xcc },
			{ (long) 0xdf, (long) 0x04, (long) 0x96, (long) 0xe4 },
			{ (long) 0xe3, (long) 0xb5, (long) 0xd1, (long) 0x9e },
			{ (long) 0x1b, (long) 0x88, (long) 0x6a, (long) 0x4c },
			{ (long) 0xb8, (long) 0x1f, (long) 0x2c, (long) 0xc1 },
			{ (long) 0x7f, (long) 0x51, (long) 0x65, (long) 0x46 },
			{ (long) 0x04, (long) 0xea, (long) 0x5e, (long) 0x9d },
			{ (long) 0x5d, (long) 0x35, (long) 0x8c, (long) 0x01 },
			{ (long) 0x73, (long) 0x74, (long) 0x87, (long) 0xfa },
			{ (long) 0x2e, (long) 0x41, (long) 0x0b, (long) 0xfb },
			{ (long) 0x5a, (long) 0x1d, (long) 0x67, (long) 0xb3 },
			{ (long) 0x52, (long) 0xd2, (long) 0xdb, (long) 0x92 },
			{ (long) 0x33, (long) 0x56, (long) 0x10, (long) 0xe9 },
			{ (long) 0x13, (long) 0x47, (long) 0xd6, (long) 0x6d },
			{ (long) 0x8c, (long) 0x61, (long) 0xd7, (long) 0x9a },
			{ (long) 0x7a, (long) 0x0c, (long) 0xa1, (long) 0x37 },
			{ (long) 0x8e, (long) 0x14, (long) 0xf8, (long) 0x59 },
			{ (long) 0x89, (long) 0x3c, (long) 0x13, (long) 0xeb },
			{ (long) 0xee, (long) 0x27, (long) 0xa9, (long) 0xce },
			{ (long) 0x35, (long) 0xc9, (long) 0x61, (long) 0xb7 },
			{ (long) 0xed, (long) 0xe5, (long) 0x1c, (long) 0xe1 },
			{ (long) 0x3c, (long) 0xb1, (long) 0x47, (long) 0x7a },
			{ (long) 0x59, (long) 0xdf, (long) 0xd2, (long) 0x9c },
			{ (long) 0x3f, (long) 0x73, (long) 0xf2, (long) 0x55 },
			{ (long) 0x79, (long) 0xce, (long) 0x14, (long) 0x18 },
			{ (long) 0xbf, (long) 0x37, (long) 0xc7, (long) 0x73 },
			{ (long) 0xea, (long) 0xcd, (long) 0xf7, (long) 0x53 },
			{ (long) 0x5b, (long) 0xaa, (long) 0xfd, (long) 0x5f },
			{ (long) 0x14, (long) 0x6f, (long) 0x3d, (long) 0xdf },
			{ (long) 0x86, (long) 0xdb, (long) 0x44, (long) 0x78 },
			{ (long) 0x81, (long) 0xf3, (long) 0xaf, (long) 0xca },
			{ (long) 0x3e, (long) 0xc4, (long) 0x68, (long) 0xb9 },
			{ (long) 0x2c, (long) 0x34, (long) 0x24, (long) 0x38 },
			{ (long) 0x5f, (long) 0x40, (long) 0xa3, (long) 0xc2 },
			{ (long) 0x72, (long) 0xc3, (long) 0x1d, (long) 0x16 },
			{ (long) 0x0c, (long) 0x25, (long) 0xe2, (long) 0xbc },
			{ (long) 0x8b, (long) 0x49, (long) 0x3c, (long) 0x28 },
			{ (long) 0x41, (long) 0x95, (long) 0x0d, (long) 0xff },
			{ (long) 0x71, (long) 0x01, (long) 0xa8, (long) 0x39 },
			{ (long) 0xde, (long) 0xb3, (long) 0x0c, (long) 0x08 },
			{ (long) 0x9c, (long) 0xe4, (long) 0xb4, (long) 0xd8 },
			{ (long) 0x90, (long) 0xc1, (long) 0x56, (long) 0x64 },
			{ (long) 0x61, (long) 0x84, (long) 0xcb, (long) 0x7b },
			{ (long) 0x70, (long) 0xb6, (long) 0x32, (long) 0xd5 },
			{ (long) 0x74, (long) 0x5c, (long) 0x6c, (long) 0x48 },
			{ (long) 0x42, (long) 0x57, (long) 0xb8, (long) 0xd0 } };

	/**
	 * FT rows packed without rotation, the first byte on top: row 0 {0xa5,0x63,0x63,0xc6} becomes
	 * 0xa56363c6. The array is static but is filled by the instance method initFTRT, so it holds
	 * zeros until the first AES is built, and each later constructor rewrites the same values.
	 */
	private static final long[] FT0 = new long[256];

	/**
	 * FT rows rotated left by one byte, so row 0 packs to 0x6363c6a5. FROUND indexes it with bits
	 * 8–15 of a state word.
	 */
	private static final long[] FT1 = new long[256];

	/**
	 * FT rows rotated by two bytes, so row 0 packs to 0x63c6a563. FROUND indexes it with bits
	 * 16–23.
	 */
	private static final long[] FT2 = new long[256];

	/**
	 * FT rows rotated by three bytes, so row 0 packs to 0xc6a56363. FROUND indexes it with bits
	 * 24–31.
	 */
	private static final long[] FT3 = new long[256];

	/**
	 * RR rows packed unrotated: row 0 {0x50,0xa7,0xf4,0x51} becomes 0x50a7f451. RROUND and the
	 * decryption key transform index it with the low byte of a word.
	 */
	private static final long[] RT0 = new long[256];

	/**
	 * RR rows rotated one byte, so row 0 packs to 0xa7f45150. It is indexed with bits 8–15.
	 */
	private static final long[] RT1 = new long[256];

	/**
	 * RR rows rotated two bytes, so row 0 packs to 0xf45150a7. It is indexed with bits 16–23.
	 */
	private static final long[] RT2 = new long[256];

	/**
	 * RR rows rotated three bytes, so row 0 packs to 0x5150a7f4. It is indexed with bits 24–31.
	 */
	private static final long[] RT3 = new long[256];

	/**
	 * Round count, 10, 12 or 14. It is kept in a one-element array so setKeyBlock can write it
	 * through its parameter. encryptBlock and decryptBlock branch on it to run 9, 11 or 13 full
	 * rounds before the final one.
	 */
	private int[] context_nr = new int[1];
	/**
	 * Encryption round keys, each a 32-bit word held in a long. The 256-bit expansion writes
	 * exactly 64 words (seven steps of eight after the first eight), but only words 0 through
	 * 4*nr+3 are read: 44, 52 or 60 of them.
	 */
	private long[] context_erk = new long[64];
	/**
	 * Decryption round keys: the encryption groups of four in reverse order, with the middle
	 * groups transformed. That makes nr+1 groups, so at most 60 of the 64 slots are used.
	 */
	private long[] context_drk = new long[64];

	// 默认密钥(16/24/32字符，分别用于128/192/256位)
	private static final char[][] DEFAULT_KEYS = {
			{ 'K', 'E', 'Y', '_', 'P',
					'L', 'A', 'C', 'E', 'H',
					'O', 'L', 'D', 'E',
					'R', '1' }, // 密钥1
			{ 'K', 'E', 'Y', '_', 'P',
					'L', 'A', 'C', 'E', 'H',
					'O', 'L', 'D', 'E',
					'R', '2', '0', '0',
					'0', '0', '0', '0',
					'0', '0' }, // 密钥2
			{ 'K', 'E', 'Y', '_', 'P',
					'L', 'A', 'C', 'E', 'H',
					'O', 'L', 'D', 'E',
					'R', '3', '0', '0',
					'0', '0', '0', '0',
					'0', '0', '0', '0',
					'0', '0', '0', '0',
					'0', '0' }, // 密钥3
	};

	/**
	 * Builds an instance that is ready to use at once, keyed with the 256-bit default key row.
	 */
	public AES() {
		// The tables must be filled first, because setKeyBlock reads RT0–RT3 to derive the
		// decryption round keys. On the very first construction those static arrays are still
		// zero.
		initFTRT();
		// 256 selects row 2 of DEFAULT_KEYS and 14 rounds. setKey may be called again afterwards
		// to change the size or the key.
		setKey(256);
	}

	/**
	 * 初始化FTRT表
	 */
	private void initFTRT() {
		// Each call builds one table from FT or RR with the rotation given by its digit. The eight
		// calls are independent, so their order does not matter.
		tableInit(FT0, 'F', 0);
		tableInit(FT1, 'F', 1);
		tableInit(FT2, 'F', 2);
		tableInit(FT3, 'F', 3);
		tableInit(RT0, 'R', 0);
		tableInit(RT1, 'R', 1);
		tableInit(RT2, 'R', 2);
		tableInit(RT3, 'R', 3);
	}

	/** 按循环移位zf次生成查找表 */
	private void tableInit(long[] sbt_, char FR, int zf) {
		// F加密,R解密，
		if (zf == 0) {
			// zf picks which source column becomes the top byte: zf 0 keeps the order a,b,c,d, and
			// zf 1 starts at column 1, and so on. The result is the zf=0 word rotated left by 8*zf
			// bits. An FR other than 'F' or 'R', or a zf outside 0..3, leaves the array untouched.
			if (FR == 'F') {
				for (int i = 0; i < 256; i++) {
					// For example, FT row 1 {0x84,0x7c,0x7c,0xf8} packs to 0x847c7cf8 in FT0.
					sbt_[i] = vDeal(FT[i][0], FT[i][1], FT[i][2], FT[i][3]);
				}
			}
			if (FR == 'R') {
				for (int i = 0; i < 256; i++) {
					// RR row 1 {0x53,0x65,0x41,0x7e} packs to 0x5365417e in RT0.
					sbt_[i] = vDeal(RR[i][0], RR[i][1], RR[i][2], RR[i][3]);
				}
			}
		}
		if (zf == 1) {
			if (FR == 'F') {
				for (int i = 0; i < 256; i++) {
					// FT row 1 here packs to 0x7c7cf884, the zf=0 value rotated left by one byte.
					sbt_[i] = vDeal(FT[i][1], FT[i][2], FT[i][3], FT[i][0]);
				}
			}
			if (FR == 'R') {
				for (int i = 0; i < 256; i++) {
					// RR row 1 here packs to 0x65417e53.
					sbt_[i] = vDeal(RR[i][1], RR[i][2], RR[i][3], RR[i][0]);
				}
			}
		}
		if (zf == 2) {
			if (FR == 'F') {
				for (int i = 0; i < 256; i++) {
					// FT row 1 here packs to 0x7cf8847c.
					sbt_[i] = vDeal(FT[i][2], FT[i][3], FT[i][0], FT[i][1]);
				}
			}
			if (FR == 'R') {
				for (int i = 0; i < 256; i++) {
					// RR row 1 here packs to 0x417e5365.
					sbt_[i] = vDeal(RR[i][2], RR[i][3], RR[i][0], RR[i][1]);
				}
			}
		}
		if (zf == 3) {
			if (FR == 'F') {
				for (int i = 0; i < 256; i++) {
					// FT row 1 here packs to 0xf8847c7c.
					sbt_[i] = vDeal(FT[i][3], FT[i][0], FT[i][1], FT[i][2]);
				}
			}
			if (FR == 'R') {
				for (int i = 0; i < 256; i++) {
					// RR row 1 here packs to 0x7e536541.
					sbt_[i] = vDeal(RR[i][3], RR[i][0], RR[i][1], RR[i][2]);
				}
			}
		}
	}

	/**
	 * Packs four byte values into one 32-bit word, a_ in bits 24–31 down to d_ in bits 0–7. It
	 * uses base-16 digit arithmetic in place of shifts.
	 */
	private long vDeal(long a_, long b_, long c_, long d_) {
		long temp;
		// Each term places one hex digit. a_/16 is moved up 28 bits by the seven multiplications
		// by 16, a_%16 up 24 bits, and so on down to d_%16. For a_=0x21, b_=0x43, c_=0x65, d_=0x87
		// the sum is 0x21436587. Each argument must be at most 0xff, or its high digit lands in
		// the next byte's place.
		temp = (a_ / 16 * 16 * 16 * 16 * 16 * 16 * 16 * 16) + // 保留第1个十六进制数(0-255)中的第1位
																// 比如0x21变为0x20,0
				(a_ % 16 * 16 * 16 * 16 * 16 * 16 * 16) + // 保留第1个十六进制数(0-255)中的第2位
															// 比如0x21变为0x01,0
				(b_ / 16 * 16 * 16 * 16 * 16 * 16) +
				(b_ % 16 * 16 * 16 * 16 * 16) +
				(c_ / 16 * 16 * 16 * 16) +
				(c_ % 16 * 16 * 16) +
				(d_ / 16 * 16) +
				(d_ % 16)
		;
		return temp;
	}

	/**
	 * 获得字节转字
	 */
	private long GET_UINT32(long output, char[][] key, int index, int z) {
		// Reads four key chars from row z starting at index, the first char in the low byte: chars
		// 0x01,0x02,0x03,0x04 give 0x04030201. The value passed as output is replaced, not
		// combined. index+3 must lie inside row z.
		output = ((long) key[z][index] | key[z][index + 1] << 8
				| key[z][index + 2] << 16 | key[z][index + 3] << 24);
		return output;
	}

	/**
	 * 按小端读取4字节
	 */
	private long get_Un(long z_, char[] msg_, int n_) {
		long t1, t2, t3, t4;
		// Each char must already hold a byte value 0..255; encrypt and decrypt convert signed
		// bytes this way before blocks reach here. A larger char would overlap the next byte after
		// shifting.
		t1 = (long) (msg_[n_] < 0 ? msg_[n_] + 256 : msg_[n_]);
		t2 = (long) (msg_[n_ + 1] < 0 ? msg_[n_ + 1] + 256 : msg_[n_ + 1]);
		t3 = (long) (msg_[n_ + 2] < 0 ? msg_[n_ + 2] + 256 : msg_[n_ + 2]);
		t4 = (long) (msg_[n_ + 3] < 0 ? msg_[n_ + 3] + 256 : msg_[n_ + 3]);

		// The first char becomes the low byte: chars 0x11,0x22,0x33,0x44 at n_ give 0x44332211.
		// The caller's z_ argument is replaced.
		z_ = ((t1 | (t2 << 8) | (t3 << 16) | (t4 << 24)));// 小端
		return z_;
	}

	/**
	 * 按小端写入4字节
	 */
	private void PUT_UINT32(long n_, char[] b_, int i_) {
		// Inverse of get_Un: the word 0x44332211 writes 0x11,0x22,0x33,0x44 at i_ through i_+3.
		// Masking keeps each char to one byte, so only the low 32 bits of n_ matter.
		b_[i_] = (char) (n_ & 0x00ff);// 小端
		b_[i_ + 1] = (char) (n_ >> 8 & 0x00ff);// 小端
		b_[i_ + 2] = (char) (n_ >> 16 & 0x00ff);// 小端
		b_[i_ + 3] = (char) (n_ >> 24 & 0xff);// 小端
	}

	/**
	 * Block Set Key
	 */
	private void setKeyBlock(int[] nr, long[] erk, long[] drk, char key[][],
			int keysize) {
		// Expands the key row chosen by keysize into erk and derives drk from it. nr, erk and drk
		// are all written in place, and erk needs 64 slots for the 256-bit case.
		int i = 0, j = 0, z = 0;
		// 128 and 192 select rows 0 and 1 with 10 and 12 rounds. 256 and every other value select
		// row 2 and 14 rounds.
		switch (keysize) {
		case 128:
			nr[0] = 10;
			z = 0;
			break;
		case 192:
			nr[0] = 12;
			z = 1;
			break;
		case 256:
		default:
			nr[0] = 14;
			z = 2;
			break;
		}
		// Number of 32-bit words the raw key supplies: 128>>5 = 4, 192>>5 = 6, 256>>5 = 8.
		int k = keysize >> 5;

		// The first k round-key words are the raw key chars taken four at a time, little-endian.
		for (i = 0; i < k; i++) {
			erk[i] = GET_UINT32(erk[i], key, i * 4, z);
		}

		switch (keysize) {
		case 128:
			// Each step makes four words from the previous four. The last word is read with its
			// bytes in order 1,2,3,0 from low to high and passed through SBOX, then XORed with the
			// word four places back and with RCON[i]. The other three words are a running XOR. Ten
			// steps fill erk[4..43], the 44 words that 11 round keys need.
			for (i = 0, j = 0; i < 10; i++, j += 4) {
				erk[j + 4] = erk[j] ^ RCON[i]
						^ SBOX[(int) (erk[j + 3] >> 8) & 0x000000ff]
						^ SBOX[(int) (erk[j + 3] >> 16) & 0x000000ff] << 8
						^ SBOX[(int) (erk[j + 3] >> 24) & 0x000000ff] << 16
						^ SBOX[(int) erk[j + 3] & 0x000000ff] << 24;

				// Each of these three words XORs the word four places back with the word just
				// made, so they must be computed in this order.
				erk[j + 5] = erk[j + 1] ^ erk[j + 4];
				erk[j + 6] = erk[j + 2] ^ erk[j + 5];
				erk[j + 7] = erk[j + 3] ^ erk[j + 6];
			}
			break;
		case 192:
			// Same pattern with six-word steps. Eight steps fill erk[6..53], which covers the 52
			// words read for 13 round keys.
			for (i = 0, j = 0; i < 8; i++, j += 6) {
				erk[j + 6] = erk[j] ^ RCON[i]
						^ SBOX[(int) (erk[j + 5] >> 8) & 0x000000ff]
						^ SBOX[(int) (erk[j + 5] >> 16) & 0x000000ff] << 8
						^ SBOX[(int) (erk[j + 5] >> 24) & 0x000000ff] << 16
						^ SBOX[(int) erk[j + 5] & 0x000000ff] << 24;

				// Running XOR chain: each word depends on the one computed just above it.
				erk[j + 7] = erk[j + 1] ^ erk[j + 6];
				erk[j + 8] = erk[j + 2] ^ erk[j + 7];
				erk[j + 9] = erk[j + 3] ^ erk[j + 8];
				erk[j + 10] = erk[j + 4] ^ erk[j + 9];
				erk[j + 11] = erk[j + 5] ^ erk[j + 10];
			}
			break;
		case 256:
			// Eight-word steps. Seven of them fill erk[8..63], the whole 64-slot array, of which
			// 60 words are read for 15 round keys.
			for (i = 0, j = 0; i < 7; i++, j += 8) {
				erk[j + 8] = erk[j] ^ RCON[i]
						^ SBOX[(int) (erk[j + 7] >> 8) & 0x000000ff]
						^ SBOX[(int) (erk[j + 7] >> 16) & 0x000000ff] << 8
						^ SBOX[(int) (erk[j + 7] >> 24) & 0x000000ff] << 16
						^ SBOX[(int) erk[j + 7] & 0x000000ff] << 24;

				erk[j + 9] = erk[j + 1] ^ erk[j + 8];
				erk[j + 10] = erk[j + 2] ^ erk[j + 9];
				erk[j + 11] = erk[j + 3] ^ erk[j + 10];

				// Halfway through each 256-bit step, the fourth new word is passed through SBOX
				// byte by byte before the XOR. Unlike the step's first word, it is not rotated and
				// gets no RCON.
				erk[j + 12] = erk[j + 4]
						^ SBOX[(int) erk[j + 11] & 0x000000ff]
						^ SBOX[(int) (erk[j + 11] >> 8) & 0x000000ff] << 8
						^ SBOX[(int) (erk[j + 11] >> 16) & 0x000000ff] << 16
						^ SBOX[(int) (erk[j + 11] >> 24) & 0x000000ff] << 24;

				// The last three words of the step continue the running XOR from erk[j+12].
				erk[j + 13] = erk[j + 5] ^ erk[j + 12];
				erk[j + 14] = erk[j + 6] ^ erk[j + 13];
				erk[j + 15] = erk[j + 7] ^ erk[j + 14];
			}
			break;
		default:
			break;
		}

		// 解密
		int rk = 0;

		// drk group i is erk group nr-i. For nr = 10, drk[0..3] = erk[40..43] and drk[40..43] =
		// erk[0..3], so decryption starts with the key that encryption finished with.
		for (i = 0; i <= nr[0]; i++) {
			drk[(i * 4)] = erk[(nr[0] - i) * 4];
			drk[(i * 4) + 1] = erk[(nr[0] - i) * 4 + 1];
			drk[(i * 4) + 2] = erk[(nr[0] - i) * 4 + 2];
			drk[(i * 4) + 3] = erk[(nr[0] - i) * 4 + 3];
		}

		// Only groups 1 through nr-1 are transformed. Group 0 and group nr stay plain, because
		// decryptBlock XORs them directly at the start and after the INV_SBOX round. rk steps
		// through 4, 8, …, 4*(nr-1).
		for (i = 1; i < nr[0]; i++) {
			rk += 4;
			// Each byte goes through SBOX and then through the RT table for its byte position, and
			// the four results are XORed. The key word is thus mixed by the same RT0–RT3 tables
			// that RROUND applies to the state, which is why initFTRT must have filled them before
			// this runs.
			drk[rk] = RT0[(int) SBOX[(int) drk[rk] & 0xff]]
					^ RT1[(int) SBOX[(int) (drk[rk] >> 8) & 0xff]]
					^ RT2[(int) SBOX[(int) (drk[rk] >> 16) & 0xff]]
					^ RT3[(int) SBOX[(int) (drk[rk] >> 24) & 0xff]];
			// Same transform for word 1 of the group.
			drk[rk + 1] = RT0[(int) SBOX[(int) drk[rk + 1] & 0xff]]
					^ RT1[(int) SBOX[(int) (drk[rk + 1] >> 8) & 0xff]]
					^ RT2[(int) SBOX[(int) (drk[rk + 1] >> 16) & 0xff]]
					^ RT3[(int) SBOX[(int) (drk[rk + 1] >> 24) & 0xff]];
			// Same transform for word 2 of the group.
			drk[rk + 2] = RT0[(int) SBOX[(int) drk[rk + 2] & 0xff]]
					^ RT1[(int) SBOX[(int) (drk[rk + 2] >> 8) & 0xff]]
					^ RT2[(int) SBOX[(int) (drk[rk + 2] >> 16) & 0xff]]
					^ RT3[(int) SBOX[(int) (drk[rk + 2] >> 24) & 0xff]];
			// Same transform for word 3 of the group, completing it before rk moves on.
			drk[rk + 3] = RT0[(int) SBOX[(int) drk[rk + 3] & 0x000000ff]]
					^ RT1[(int) SBOX[(int) (drk[rk + 3] >> 8) & 0x000000ff]]
					^ RT2[(int) SBOX[(int) (drk[rk + 3] >> 16) & 0x000000ff]]
					^ RT3[(int) SBOX[(int) (drk[rk + 3] >> 24) & 0x000000ff]];
		}
	}

	/**
	 * One full encryption round: reads the state from X and writes the new state to Y, using keys
	 * RK[RKI..RKI+3]. X and Y must be different arrays, because every Y word reads all four X
	 * words.
	 */
	private void FROUND(long[] Y, long[] X, long[] RK, int RKI) {
		// Output word i takes byte 0 of X[i], byte 1 of X[i+1], byte 2 of X[i+2] and byte 3 of
		// X[i+3], indexes taken mod 4. This folds the row shift into the choice of source word.
		// Each FT table is matched to the byte position it is indexed with.
		Y[0] = RK[RKI] ^ FT0[(int) X[0] & 0x000000ff]
				^ FT1[(int) (X[1] >> 8) & 0x000000ff]
				^ FT2[(int) (X[2] >> 16) & 0x000000ff]
				^ FT3[(int) (X[3] >> 24) & 0x000000ff];

		// Word 1 takes bytes 0 through 3 from X[1], X[2], X[3] and X[0].
		Y[1] = RK[RKI + 1] ^ FT0[(int) X[1] & 0x000000ff]
				^ FT1[(int) (X[2] >> 8) & 0x000000ff]
				^ FT2[(int) (X[3] >> 16) & 0x000000ff]
				^ FT3[(int) (X[0] >> 24) & 0x000000ff];

		// Word 2 takes bytes 0 through 3 from X[2], X[3], X[0] and X[1].
		Y[2] = RK[RKI + 2] ^ FT0[(int) X[2] & 0x000000ff]
				^ FT1[(int) (X[3] >> 8) & 0x000000ff]
				^ FT2[(int) (X[0] >> 16) & 0x000000ff]
				^ FT3[(int) (X[1] >> 24) & 0x000000ff];

		// Word 3 takes bytes 0 through 3 from X[3], X[0], X[1] and X[2].
		Y[3] = RK[RKI + 3] ^ FT0[(int) X[3] & 0x000000ff]
				^ FT1[(int) (X[0] >> 8) & 0x000000ff]
				^ FT2[(int) (X[1] >> 16) & 0x000000ff]
				^ FT3[(int) (X[2] >> 24) & 0x000000ff];
	}

	/**
	 * One full decryption round, the mirror of FROUND. Output word i takes byte k from X[i-k] (mod
	 * 4) in place of X[i+k], which reverses the row shift. Y and X must again be distinct arrays.
	 */
	private void RROUND(long[] Y, long[] X, long[] RK, int RKI) {
		// Word 0 takes bytes 0 through 3 from X[0], X[3], X[2] and X[1].
		Y[0] = RK[RKI] ^ RT0[(int) X[0] & 0x000000ff]
				^ RT1[(int) (X[3] >> 8) & 0x000000ff]
				^ RT2[(int) (X[2] >> 16) & 0x000000ff]
				^ RT3[(int) (X[1] >> 24) & 0x000000ff];

		// Word 1 takes bytes 0 through 3 from X[1], X[0], X[3] and X[2].
		Y[1] = RK[RKI + 1] ^ RT0[(int) X[1] & 0x000000ff]
				^ RT1[(int) (X[0] >> 8) & 0x000000ff]
				^ RT2[(int) (X[3] >> 16) & 0x000000ff]
				^ RT3[(int) (X[2] >> 24) & 0x000000ff];

		// Word 2 takes bytes 0 through 3 from X[2], X[1], X[0] and X[3].
		Y[2] = RK[RKI + 2] ^ RT0[(int) X[2] & 0x000000ff]
				^ RT1[(int) (X[1] >> 8) & 0x000000ff]
				^ RT2[(int) (X[0] >> 16) & 0x000000ff]
				^ RT3[(int) (X[3] >> 24) & 0x000000ff];

		// Word 3 takes bytes 0 through 3 from X[3], X[2], X[1] and X[0].
		Y[3] = RK[RKI + 3] ^ RT0[(int) X[3] & 0x000000ff]
				^ RT1[(int) (X[2] >> 8) & 0x000000ff]
				^ RT2[(int) (X[1] >> 16) & 0x000000ff]
				^ RT3[(int) (X[0] >> 24) & 0x000000ff];
	}

	/**
	 * 16byte encrypt
	 */
	private void encryptBlock(int[] nr, long[] erk, long[] drk, char[] bt) {
		// Encrypts the first 16 chars of bt in place; bt must hold at least 16 byte values. input
		// and output swap roles each round, so the state is never copied between arrays.
		long[] input = new long[4];
		long[] output = new long[4];
		input[0] = get_Un(input[0], bt, 0);
		// Initial key addition with erk[0..3], before any round.
		input[0] = input[0] ^ erk[0];
		input[1] = get_Un(input[1], bt, 4);
		input[1] = input[1] ^ erk[1];
		input[2] = get_Un(input[2], bt, 8);
		input[2] = input[2] ^ erk[2];
		input[3] = get_Un(input[3], bt, 12);
		input[3] = input[3] ^ erk[3];

		// Nine rounds using erk[4..39] run for every key size. Because nine is odd, the state ends
		// in output.
		FROUND(output, input, erk, 4);
		FROUND(input, output, erk, 8);
		FROUND(output, input, erk, 12);
		FROUND(input, output, erk, 16);
		FROUND(output, input, erk, 20);
		FROUND(input, output, erk, 24);
		FROUND(output, input, erk, 28);
		FROUND(input, output, erk, 32);
		FROUND(output, input, erk, 36);

		// 192- and 256-bit keys add two rounds with erk[40..47]. Rounds are added in pairs so the
		// state still ends in output.
		if (nr[0] > 10) {
			FROUND(input, output, erk, 40);
			FROUND(output, input, erk, 44);
		}

		// Only nr = 14 adds erk[48..55], giving 13 full rounds before the final one.
		if (nr[0] > 12) {
			FROUND(input, output, erk, 48);
			FROUND(output, input, erk, 52);
		}

		// 最终轮：状态在output中，结果写回input
		input[0] = (SBOX[(int) (output[0] & 0x000000ff)] ^ (SBOX[(int) ((output[1] >> 8) & 0x000000ff)] << 8)
				^ (SBOX[(int) ((output[2] >> 16) & 0x000000ff)] << 16) ^ (SBOX[(int) ((output[3] >> 24) & 0x000000ff)] << 24))
				^ erk[nr[0] * 4];
		// The final round uses SBOX alone, with the same byte-from-word pattern as FROUND, then
		// XORs the last round key erk[4*nr..4*nr+3], e.g. erk[56..59] when nr is 14. Because SBOX
		// values are longs, shifting by 24 cannot turn a word negative.
		input[1] = ((SBOX[(int) (output[1] & 0x000000ff)] ^ (SBOX[(int) ((output[2] >> 8) & 0x000000ff)] << 8)
				^ (SBOX[(int) ((output[3] >> 16) & 0x000000ff)] << 16) ^ (SBOX[(int) ((output[0] >> 24) & 0x000000ff)] << 24))
				^ erk[nr[0] * 4 + 1]);
		input[2] = ((SBOX[(int) (output[2] & 0x000000ff)] ^ (SBOX[(int) ((output[3] >> 8) & 0x000000ff)] << 8)
				^ (SBOX[(int) ((output[0] >> 16) & 0x000000ff)] << 16) ^ (SBOX[(int) ((output[1] >> 24) & 0x000000ff)] << 24))
				^ erk[nr[0] * 4 + 2]);
		input[3] = ((SBOX[(int) (output[3] & 0x000000ff)] ^ (SBOX[(int) ((output[0] >> 8) & 0x000000ff)] << 8)
				^ (SBOX[(int) ((output[1] >> 16) & 0x000000ff)] << 16) ^ (SBOX[(int) ((output[2] >> 24) & 0x000000ff)] << 24))
				^ erk[nr[0] * 4 + 3]);

		// Writes the result back over bt, low byte of each word first, replacing the plaintext.
		PUT_UINT32(input[0], bt, 0);
		PUT_UINT32(input[1], bt, 4);
		PUT_UINT32(input[2], bt, 8);
		PUT_UINT32(input[3], bt, 12);
	}

	/**
	 * 16byte decrypt
	 */
	private void decryptBlock(int[] nr, long[] erk, long[] drk, char[] bt) {
		// Decrypts the first 16 chars of bt in place with drk, mirroring encryptBlock with RROUND
		// and INV_SBOX. drk must have been built by setKeyBlock for the same nr.
		long[] input = new long[4];
		long[] output = new long[4];

		input[0] = get_Un(input[0], bt, 0);
		// XOR with drk[0..3], which equal the last encryption round key.
		input[0] = input[0] ^ drk[0];
		input[1] = get_Un(input[1], bt, 4);
		input[1] = input[1] ^ drk[1];
		input[2] = get_Un(input[2], bt, 8);
		input[2] = input[2] ^ drk[2];
		input[3] = get_Un(input[3], bt, 12);
		input[3] = input[3] ^ drk[3];

		// Nine rounds with drk[4..39]. As in encryptBlock, the state ends in output.
		RROUND(output, input, drk, 4);
		RROUND(input, output, drk, 8);
		RROUND(output, input, drk, 12);
		RROUND(input, output, drk, 16);
		RROUND(output, input, drk, 20);
		RROUND(input, output, drk, 24);
		RROUND(output, input, drk, 28);
		RROUND(input, output, drk, 32);
		RROUND(output, input, drk, 36);

		// Extra round pairs for nr 12 and 14, as in encryptBlock.
		if (nr[0] > 10) {
			RROUND(input, output, drk, 40);
			RROUND(output, input, drk, 44);
		}

		if (nr[0] > 12) {
			RROUND(input, output, drk, 48);
			RROUND(output, input, drk, 52);
		}

		// 最终轮：状态在output中，结果写回input
		input[0] = ((INV_SBOX[(int) (output[0] & 0x000000ff)] ^ (INV_SBOX[(int) (output[3] >> 8) & 0x000000ff] << 8)
				^ (INV_SBOX[(int) (output[2] >> 16) & 0x000000ff] << 16) ^ (INV_SBOX[(int) (output[1] >> 24) & 0x000000ff] << 24))
				^ drk[nr[0] * 4]);
		// In the final round, INV_SBOX is applied to bytes taken in RROUND's pattern, then
		// drk[4*nr..] is XORed in. That group is erk[0..3] untransformed, e.g. drk[40..43] when nr
		// is 10.
		input[1] = ((INV_SBOX[(int) (output[1] & 0x000000ff)] ^ (INV_SBOX[(int) (output[0] >> 8) & 0x000000ff] << 8)
				^ (INV_SBOX[(int) (output[3] >> 16) & 0x000000ff] << 16) ^ (INV_SBOX[(int) (output[2] >> 24) & 0x000000ff] << 24))
				^ drk[nr[0] * 4 + 1]);
		input[2] = ((INV_SBOX[(int) (output[2] & 0x000000ff)] ^ (INV_SBOX[(int) (output[1] >> 8) & 0x000000ff] << 8)
				^ (INV_SBOX[(int) (output[0] >> 16) & 0x000000ff] << 16) ^ (INV_SBOX[(int) (output[3] >> 24) & 0x000000ff] << 24))
				^ drk[nr[0] * 4 + 2]);
		input[3] = ((INV_SBOX[(int) (output[3] & 0x000000ff)] ^ (INV_SBOX[(int) (output[2] >> 8) & 0x000000ff] << 8)
				^ (INV_SBOX[(int) (output[1] >> 16) & 0x000000ff] << 16) ^ (INV_SBOX[(int) (output[0] >> 24) & 0x000000ff] << 24))
				^ drk[nr[0] * 4 + 3]);
		// The recovered plaintext replaces the ciphertext in bt.
		PUT_UINT32(input[0], bt, 0);
		PUT_UINT32(input[1], bt, 4);
		PUT_UINT32(input[2], bt, 8);
		PUT_UINT32(input[3], bt, 12);
	}

	/**
	 * 使用默认密钥
	 */
	public void setKey(int keysize) {
		// Uses DEFAULT_KEYS, of which only the row for the size is read: the 16-, 24- and 32-char
		// rows serve 128, 192 and 256 bits.
		setKey(keysize, DEFAULT_KEYS);
	}

	/**
	 * 设置加密所用的key
	 */
	public void setKey(int keysize, char[][] key) {
		// A null key falls back to DEFAULT_KEYS without a length check.
		if (key == null) {
			key = DEFAULT_KEYS;
		} else {
			// The row and minimum length use the same mapping as setKeyBlock: 128 gives row 0 and
			// 16 chars, 192 gives row 1 and 24, and any other size gives row 2 and 32.
			int z = keysize == 128 ? 0 : (keysize == 192 ? 1 : 2);
			int need = keysize == 128 ? 16 : (keysize == 192 ? 24 : 32);
			// Missing or short rows are rejected before anything changes, so a failed call keeps
			// the previous key. For example, keysize 192 with a 20-char key[1] throws. Longer rows
			// are accepted; for 128, 192 and 256 only the first need chars are read.
			if (key.length <= z || key[z] == null || key[z].length < need) {
				throw new IllegalArgumentException("key too short for keysize");
			}
		}
		// Rewrites the round count and both round-key arrays in place.
		setKeyBlock(context_nr, context_erk, context_drk, key, keysize);
	}

	/**
	 * 加密数据
	 * 
	 * @param input
	 *            接收明文字符串
	 * @param output
	 *            输出加密文
	 */
	public boolean encrypt(byte[] input, byte[] output) {
		// Encrypts input into output; output must hold at least ceil(input.length/16)*16 bytes, or
		// the copy into outTemp fails with an index exception. Any longer tail of output is set to
		// zero. Returns false without finishing when the socket client reports stop-send.
		char temp[] = new char[input.length];

		char outTemp[] = new char[output.length];

		char buffer[] = new char[16];
		// The input splits into k whole blocks plus len leftover bytes. For example, 37 bytes give
		// k = 2 and len = 5, so three blocks and 48 output bytes.
		int k = input.length / 16;
		int len = input.length % 16;

		for (int i = 0; i < input.length; i++) {
			// The stop flag is checked once per input byte, per block and per output byte, so a
			// stop request is seen quickly. output is only written in the last loop, so it stays
			// untouched unless the stop comes during that loop.
			if (SocketClient.getInstall().isStopSend()) {
				return false;
			}
			// Signed bytes become 0..255, e.g. -1 becomes 255, which is the form get_Un expects.
			if (input[i] >= 0) {
				temp[i] = (char) input[i];
			} else {
				temp[i] = (char) (input[i] + 256);
			}
		}

		for (int i = 0; i < k; i++) {
			if (SocketClient.getInstall().isStopSend()) {
				return false;
			}

			// buffer is reused for every block, and encryptBlock overwrites it in place with the
			// ciphertext.
			System.arraycopy(temp, i * 16, buffer, 0, 16);

			encryptBlock(context_nr, context_erk, context_drk, buffer);

			System.arraycopy(buffer, 0, outTemp, i * 16, 16);

		}
		// A partial last block is padded. The leftover bytes are copied and the rest of buffer is
		// cleared, since it still holds the previous ciphertext. Input whose length is a multiple
		// of 16, including empty input, gets no extra block.
		if (len != 0) {
			if (SocketClient.getInstall().isStopSend()) {
				return false;
			}
			System.arraycopy(temp, k * 16, buffer, 0, len);
			for (int i = len; i < 16; i++) {
				buffer[i] = 0;
			}
			encryptBlock(context_nr, context_erk, context_drk, buffer);
			System.arraycopy(buffer, 0, outTemp, k * 16, 16);
		}

		// Copies output.length chars, so positions past the last block keep outTemp's zeros. Empty
		// input therefore leaves output all zero.
		for (int i = 0; i < output.length; i++) {
			if (SocketClient.getInstall().isStopSend()) {
				return false;
			}

			output[i] = (byte) outTemp[i];
		}

		return true;
	}

	/**
	 * 加密数据字符串，并替换字符串'\0'为具体字符
	 * 
	 * @param input
	 *            接收明文字符串
	 * @param output
	 *            输出加密文
	 */
	public void encrypt_replaceZero(byte[] input, byte[] output) {
		// Length rounded up to a multiple of 16: 20 gives 32 and 16 gives 16. 0 also gives 16,
		// because -1/16 truncates to 0 in Java.
		int all16Length = ((input.length - 1) / 16 + 1) * 16;
		// backupZero then works on whatever encrypt left in output, including after encrypt
		// returned false.
		encrypt(input, output);
		// Each zero byte within the first all16Length bytes grows by four, so output needs four
		// spare bytes per zero beyond the padded length.
		backupZero(output, all16Length);// 将0替换为5byte标记
	}

	/**
	 * 解密
	 * 
	 * @param output
	 *            解密文输出
	 * @param input
	 *            接收密文字符串
	 */
	public boolean decrypt(byte[] output, byte[] input) {
		// The scratch buffer is rounded up to a multiple of 65535 plus 16, so it is always longer
		// than input and the final loop can read input.length chars. output must be at least
		// input.length long.
		char outTemp[] = new char[(input.length / 65535 + 1) * 65535 + 16];
		char buffer[] = new char[16];
		// input is copied first, and the loop below fills temp from the copy as chars 0..255.
		byte inlen[] = new byte[input.length];
		char temp[] = new char[inlen.length];
		System.arraycopy(input, 0, inlen, 0, inlen.length);

		for (int i = 0; i < inlen.length; i++) {
			// The client is cast to BaseClientImpl, so any other client type throws
			// ClassCastException. When isRunSign is false the method returns false, and output
			// stays unchanged unless that happens during the final loop.
			if (!((BaseClientImpl)SocketClient.getInstall().getClient()).isRunSign()){
				return false;
			}
			if (input[i] < 0) {
				temp[i] = (char) (inlen[i] + 256);
			} else {
				temp[i] = (char) (inlen[i]);
			}
		}

		// Only whole blocks are decrypted. For 37 input bytes k = 2, and output[32..36] come out
		// as zero from outTemp.
		int k = inlen.length / 16;

		for (int i = 0; i < k; i++) {
			if (!((BaseClientImpl)SocketClient.getInstall().getClient()).isRunSign()){
				return false;
			}
			System.arraycopy(temp, i * 16, buffer, 0, 16);

			// The same buffer is reused for every block; decryptBlock replaces its ciphertext with
			// plaintext in place.
			decryptBlock(context_nr, context_erk, context_drk, buffer);

			System.arraycopy(buffer, 0, outTemp, i * 16, 16);

		}

		// Copies exactly input.length bytes. Zero padding added by encrypt stays in the output for
		// removeTailZero to trim.
		for (int i = 0; i < input.length; i++) {
			if (!((BaseClientImpl)SocketClient.getInstall().getClient()).isRunSign()){
				return false;
			}
			output[i] = (byte) outTemp[i];
		}
		return true;
	}

	/**
	 * 复原Zero和Enter标记后解密
	 * 
	 * @param output
	 *            解密文输出
	 * @param input
	 *            接收密文字符串
	 */
	public void decrypt_converseZeroAndconverseEnter(byte[] output, byte[] input) {
		// Changes the caller's input array. Zero markers are collapsed first, then 0x0D markers,
		// and each step zero-fills the freed tail. decrypt then runs over the full array length,
		// including that zero tail.
		restoreZero(input);
		restoreEnter(input);
		decrypt(output, input);
	}

	/**
	 * 解码时Zero标记复原
	 * 
	 * @param byteArray
	 */
	private void restoreZero(byte[] byteArray) {
		// Collapses each five-byte zero marker back to a single 0 byte by shifting the rest of the
		// array left by four. length tracks the shrinking logical end.
		int length = byteArray.length;
		int i;
		for (i = 0; i < length; i++) {
			if (i + 4 < byteArray.length
					&& byteArray[i] == (byte) 0xA7 && byteArray[i + 1] == (byte) 0xAD
					&& byteArray[i + 2] == (byte) 0xB5 && byteArray[i + 3] == (byte) 0xC1
					&& byteArray[i + 4] == (byte) 0xE5) {

				// The marker's first byte becomes 0 and the bytes from i+5 onward slide down to
				// i+1, so the next index the loop checks is the byte after the marker.
				byteArray[i] = 0;

				for (int j = i + 5; j < length; j++) {
					byteArray[j - 4] = byteArray[j];
				}
				length -= 4;
			}
		}

		// After the scan, i equals the final logical length, and the stale copies past it are
		// zeroed. For example, x, marker, y in 7 bytes becomes x, 0, y followed by four zeros.
		int length2 = byteArray.length;
		for (; i < length2; i++) {
			byteArray[i] = 0;
		}
	}

	/**
	 * 加码时Enter标记
	 * 
	 * @param byteArray
	 */
	public void backupEnter(byte[] byteArray, int length) {
		// Expands each 0x0D among the first length bytes into a five-byte marker, in place.
		// byteArray needs four spare bytes past length for each 0x0D, or the shift runs past its
		// end.
		for (int i = 0; i < length; i++) {
			if (byteArray[i] == (byte) 0x0D) {
				// 0D->B3BFD3E3F1
				length += 4;
				// After length grows by four, i points at the marker's last slot. The bytes after
				// the old i move up four places, highest first, so nothing is overwritten before
				// it has moved. For example, 0x41,0x0D,0x42 with length 3 in a 7-byte array
				// becomes 0x41, five marker bytes, 0x42.
				i += 4;
				for (int j = length - 1; j > i; j--) {
					byteArray[j] = byteArray[j - 4];
				}

				// The marker fills the old positions i..i+4. The loop then resumes after it, so
				// its own bytes are never examined again.
				byteArray[i - 4] = (byte) 0xB3;
				byteArray[i - 3] = (byte) 0xBF;
				byteArray[i - 2] = (byte) 0xD3;
				byteArray[i - 1] = (byte) 0xE3;
				byteArray[i] = (byte) 0xF1;

			}
		}
	}

	/**
	 * 解码时Enter标记复原
	 * 
	 * @param byteArray
	 */
	private void restoreEnter(byte[] byteArray) {
		// Same collapsing as restoreZero, but each five-byte marker becomes 0x0D. It runs after
		// restoreZero in decrypt_converseZeroAndconverseEnter.
		int length = byteArray.length;
		int i;
		for (i = 0; i < length; i++) {
			if (i + 4 < byteArray.length
					&& byteArray[i] == (byte) 0xB3 && byteArray[i + 1] == (byte) 0xBF
					&& byteArray[i + 2] == (byte) 0xD3
					&& byteArray[i + 3] == (byte) 0xE3
					&& byteArray[i + 4] == (byte) 0xF1) {

				// The first marker byte becomes 0x0D and the later bytes slide left by four,
				// exactly as in restoreZero.
				byteArray[i] = (byte) 0x0D;

				for (int j = i + 5; j < length; j++) {
					byteArray[j - 4] = byteArray[j];
				}
				length -= 4;
			}
		}

		// Zeroes the stale tail from the final logical length to the physical end of the array.
		int length2 = byteArray.length;
		for (; i < length2; i++) {
			byteArray[i] = 0;
		}
	}

	/**
	 * 加码时所需的Zero标记
	 * 
	 * @param byteArray
	 */
	private void backupZero(byte[] byteArray, int length) {
		// Same expansion as backupEnter, applied to 0 bytes. It is called after encryption with
		// the padded block length, so every zero in the ciphertext becomes a marker.
		for (int i = 0; i < length; i++) {
			if (byteArray[i] == (byte) 0) {
				// 00->A7ADB5C1E5
				length += 4;
				// i moves to the marker's last slot, and later bytes move up four places, highest
				// index first.
				i += 4;
				for (int j = length - 1; j > i; j--) {
					byteArray[j] = byteArray[j - 4];
				}

				// The marker fills the five slots from the old i, and scanning resumes past them.
				byteArray[i - 4] = (byte) 0xA7;
				byteArray[i - 3] = (byte) 0xAD;
				byteArray[i - 2] = (byte) 0xB5;
				byteArray[i - 1] = (byte) 0xC1;
				byteArray[i] = (byte) 0xE5;

			}
		}
	}

	/**
	 * 去除末尾残余的0
	 * 
	 * @param byteArray
	 *            0的byte数组
	 * 
	 * @return 整理0后的目标字符串
	 */
	public byte[] removeTailZero(byte[] byteArray) {
		// Returns a new array without the trailing 0 bytes; the argument itself is not changed.
		// Zero bytes that are real data at the end are dropped too, since they look the same as
		// padding. An all-zero or empty array gives length 0. For example, 1,0,2,0,0 becomes
		// 1,0,2.
		int newLength = byteArray.length;
		// 长度减至最后一个非零位
		while (newLength > 0) {
			if (byteArray[newLength - 1] == 0) {
				newLength--;
			} else {
				break;
			}
		}

		// 复制到新数组
		byte[] newByteArray = new byte[newLength];
		System.arraycopy(byteArray, 0, newByteArray, 0, newLength);

		return newByteArray;
	}
}
