package jp.co.talvito.bcp.library;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.ArrayList;

/**
 * Figure that prints a bitmap file. The path comes from the profile, and SetDataCommand cuts the
 * image into tiles, each sent as an SG command. Flag selects scaling to fit and RotFlag selects a
 * 90-degree turn.
 */
class Graphic extends Figure{

	protected boolean Flag = false;
	protected boolean RotFlag = false;


	/**
	 * 0 sends each tile as text characters of four dots. 2 tries compression and falls back to raw
	 * bytes. Any other value sends raw bytes with that value in the header.
	 */
	protected int GraphicType = 0;
	//****************************************************************************
	//
	//		Function name	: Graphic
	//
	//		Description		: Constructor
	//						- Called when the generation of the object.
	//		Return value	: None
	//
	//****************************************************************************
	public Graphic(Generate.ProfileInterface itf){
		super(itf);
		Flag = false;
		RotFlag = false;
	}
	//****************************************************************************
	//
	//		Function name	: LoadFigure
	//
	//		Description		: Create a graphic field from the Eco profile.
	//
	//		Argument		:  (int index, string strFileFullPath) -
	//		Return value 	: [true] : success [false] : failed.
	//
	//****************************************************************************
	@Override
	public boolean LoadFigure(int index, String strFileFullPath) {

        if( !super.LoadFigure(index, strFileFullPath ) ) return false;

		String strKey = Integer.toString(index);
		// The "拡張" section is read only when "Extention" has no entry for this index. If both are
		// empty, loading fails.
		String strValue = GetPrivateProfileString( "Extention", strKey, "", strFileFullPath );
		if( strValue.length() == 0 )	strValue = this.GetPrivateProfileString( "拡張", strKey, "", strFileFullPath );
		if( strValue.length() == 0 ) return false;

		// Field 0 is the bitmap path. CheckBitmapFilePath may replace it, so the value is read
		// back from the reference.
		m_szIssData = Generate.GetOneFieldFromString(strValue, 0);

		StringRef refStr = new StringRef(m_szIssData);
		Generate.CheckBitmapFilePath(strFileFullPath, refStr);
		m_szIssData = refStr.getStringValue();

		// Only an exact "0" selects fixed size. Any other text, including an empty field, enables
		// scaling.
		if( Generate.GetOneFieldFromString(strValue, 1).compareTo("0") == 0 ) Flag = false;
		else 												Flag = true;

		super.CheckCrlf();

		// Issue condition: rotate the graphic
		try{
			// Any nonzero IssueCondition rotates the graphic. A non-numeric entry means no
			// rotation.
			RotFlag = GetPrivateProfileInt( "Paper", "IssueCondition", 0, strFileFullPath ) != 0;
		}catch(NumberFormatException e){
			RotFlag = false;
		}

		return true;
	}

	//****************************************************************************
	//
	//		Function name 	: SetDataCommand
	//
	//		Description		: Create a printer command from the graphic data.
	//
	//		Argument		: (int m_ctlCode, TRANSBLOCK transblock, BarSet barinfo, ComStruct comstruc)
	//		Return value 	: [true] : success [false] : failed.
	//
	//****************************************************************************
	@Override
	public boolean SetDataCommand( int m_ctlCode, TRANSBLOCK transblock, BarSet barinfo, ComStruct comstruc )
	{
		super.SetCtlCode( m_ctlCode );
		CRectangle destRect = new CRectangle(0, 0, 0, 0); // Destination bitmap size
		CRectangle realRect = new CRectangle(0, 0, 0, 0); // print bitmap size
		String oldPath = m_szIssData;

        m_szIssData = "";
        m_szIssData = oldPath;

        m_szIssData2 = "";
        m_szIssData2 = this.m_szIssData;
        // Only this trimmed copy is opened. m_szIssData keeps the text as read.
        m_szIssData2 = this.m_szIssData2.trim();

			try {
				Bitmap bmp;
				bmp = ReadBmpFile( this.m_szIssData2 );
				// Rotation comes first, so GetRealRect and GetDestBmp measure the turned bitmap
				// with width and height already swapped.
				if (bmp != null) {
					// Issues conditions setting
					if (RotFlag == true) {
						// Rotation 90 degrees
						bmp = BitmapRotation90(bmp);
					}
					//  destination size calculation
					GetDestRect(destRect, barinfo);
					//  Actual printing section BMP size calculation
					GetRealRect(bmp, destRect, realRect);
					//  print bitmap acquisition
					bmp = GetDestBmp(bmp, destRect, realRect, RotFlag, Flag);
					//  Create a command - A, G -
					SetGraphicCommand(comstruc, bmp);
				}else{
					// A missing or undecodable file fails the field, and so does any exception
					// from the steps above. Copy failures inside SetGraphicCommand return quietly,
					// and this method still returns true.
					return false;
				}
			}catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		return true;
	}

	//****************************************************************************
	//
	//		Function name 	: SetGraphicCommand
	//
	//		Description 	: Create a printer command from the bitmap data.
	//
	//		Argument		: (ComStruct comstruc, Bitmap bmp)
	//		Return value 	: void
	//
	//****************************************************************************
	protected void SetGraphicCommand(ComStruct comstruc, Bitmap bmp) throws Exception
	{
		// iSendX counts bytes, so iSendX 8 with iSendY 100 gives tiles of 64x100 dots.
		int block_width = this.iSendX * 8;//Horizontal block size (dots)
		int block_height = this.iSendY;//Vertical block size (dots)
		long compressSize = 0L;


		int [] a_color;
		try{
			a_color = new int[ bmp.getWidth() * bmp.getHeight() ];
		}catch(Exception e){
	        e.printStackTrace();
	        throw e;
		}
		bmp.getPixels(a_color, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());

		// Start of processing of a divided height (one blocks)
		for (int iBlockPosY = 0; iBlockPosY < bmp.getHeight(); iBlockPosY += block_height) {
			int lBlockHeight;
			// The last row and column of tiles shrink to the remainder. A height of 250 with block
			// height 100 gives 100, 100, 50.
			if (iBlockPosY > (bmp.getHeight() - block_height)) {
				lBlockHeight = bmp.getHeight() - iBlockPosY;
			}else{
				lBlockHeight = block_height;
			}

			//Beginning of handling the width-split (one lines)
			for (int iBlockPosX = 0; iBlockPosX < bmp.getWidth(); iBlockPosX += block_width) {
				int lBlockWidth;	// 1BLOCK Width (dot)
				if (iBlockPosX > (bmp.getWidth() - block_width)) {
					lBlockWidth = bmp.getWidth() - iBlockPosX;
				}else{
					lBlockWidth = block_width;
				}
				int total = 0;
				int line_no = iBlockPosX / block_width; // line unit No.
				int block_no = iBlockPosY / block_height; // block unit No.
				// Rounded up to whole bytes. A 36-dot tile gives 5 bytes and a declared width of
				// 40 dots.
				int lineBytes = (lBlockWidth + 7) / 8; // Line width (bytes)

				// Each tile's position steps by SendPosX across and SendPosY down from the field
				// origin.
				int lBlockTop = SendPosX;
				int lBlockLeft = SendPosY;

				//
				//		block data complement
				//
				StringBuilder szCommandLine = new StringBuilder();
				ArrayList<Byte> m_binary = new ArrayList<Byte>(); //Compressed data
				byte szWork = 0;
				String szStartCmd = null;
				int lStartCommandSize = 0;
				// preparing the start commands
				if ( mFieldRect.getTop() + block_no * lBlockLeft  > 9999) {
					szStartCmd = String.format(
							cTop + "SG;%04d,%05d,%04d,",
							mFieldRect.getLeft() + line_no * lBlockTop,
							mFieldRect.getTop() + block_no * lBlockLeft,
							lineBytes * 8);
					lStartCommandSize = 28;
				}else{
					szStartCmd = String.format(
							cTop + "SG;%04d,%04d,%04d,",
							mFieldRect.getLeft() + line_no * lBlockTop,
							mFieldRect.getTop() + block_no * lBlockLeft,
							lineBytes * 8);
					lStartCommandSize = 26;
				}
				//Start data Analysis [dot] loops (vertical direction)
				for (int iRow = 0; iRow < lBlockHeight; ++iRow) {
					// Each row starts a new packing byte, so dot groups never span rows.
					szWork = 0x00;
					int y;

					//One column [dots / byte] Loop
					for (y = 0; y < lBlockWidth; ++y) {

						//G
						if (GraphicType == 0) {
							// Four dots go into one text character, the first dot in bit 0x08. The
							// pending group is written when the next group begins. Dark, light,
							// dark, dark gives 0x0B, sent as 0x3B ';'.
							if (y != 0 && 0 == y % 4) {

								szCommandLine.append( (char)( szWork | 0x30));
								szWork = 0x00;
								total += 1;
							}

							int c_index = (iBlockPosX + y) + (iBlockPosY + iRow) * bmp.getWidth();
							// A dot prints when R+G+B is below 382, darker than half of the 765
							// maximum. Alpha is ignored.
							if( (Color.red( a_color[c_index])
									+ Color.green( a_color[c_index])
									+ Color.blue( a_color[c_index])
									) < 382){
								switch( (y % 4)){
								case 0:
									szWork = (byte)( szWork | 0x08);
									break;

								case 1:
									szWork = (byte)( szWork | 0x04);
									break;

								case 2:
									szWork = (byte)( szWork | 0x02);
									break;

								case 3:
									szWork = (byte)(szWork | 0x01);
									break;
								default:
									break;
								}
							}// - A -
						}else{// - G -
							// Eight dots go into one byte, the first dot in the high bit 0x80.
							if (y != 0 && 0 == y % 8) {
								m_binary.add(szWork);
								szWork = 0x00;
								total += 1;
							}


							int c_index = (iBlockPosX + y) + (iBlockPosY + iRow) * bmp.getWidth();
							if( (Color.red( a_color[c_index])
									+ Color.green( a_color[c_index])
									+ Color.blue( a_color[c_index])
									) < 382){
								switch( (y % 8)){
								case 0:
									szWork = (byte)( szWork | 0x80);
									break;
								case 1:	szWork = (byte)( szWork | 0x40);
									break;
								case 2:	szWork = (byte)( szWork | 0x20);
									break;
								case 3:	szWork = (byte)( szWork | 0x10);
									break;
								case 4:	szWork = (byte)( szWork | 0x08);
									break;
								case 5:	szWork = (byte)( szWork | 0x04);
									break;
								case 6:	szWork = (byte)( szWork | 0x02);
									break;
								case 7:	szWork = (byte)( szWork | 0x01);
									break;

								default:
									break;
								}
							}// - G -
						}
					}//A column Loop end
					// y now holds the last dot index. The trailing group is flushed only when that
					// index is not a multiple of the group size. Width 8 gives y 7, which flushes
					// the second character.
					y--;


					if( GraphicType == 0){
								// - A -
						if (y % 4 != 0) {
							szCommandLine.append( (char)( szWork | 0x30));
							total += 1;
						}else{
							//nothing
						}
					}else{// - G -
						if (y % 8 != 0) {
							m_binary.add(szWork);
							total += 1;
						}else{
							//nothing...
						}
					}


				}//data Analysis end

							// - G -
					        if( GraphicType == 2 ){
					        	byte [] tmpArray = null;
					        	tmpArray = new byte [ m_binary.size() ];
					        	bytearraycopy( m_binary, 0, tmpArray,	0, (m_binary.size()) );

					        	// The first compressSize bytes of tmpArray are taken as the
					        	// compressed tile. The width argument is truncated, so a 36-dot
					        	// tile passes 4.
					        	compressSize = Generate.TopixCompress(
					        			tmpArray,									// Binary data
					        			lBlockWidth / 8,			// Horizontal width
					        			0,											// Width margin
					        			lBlockHeight);			// Height
					        	int compressLength = (int)compressSize;
					        	// Compression is kept only when smaller than the raw bytes. The
					        	// payload is then a two-byte big-endian length plus the data, for
					        	// example 291 bytes gives 0x01 0x23. The header becomes "0300,3,".
					        	// Only the low 16 bits of the size are stored.
					        	if( compressLength < m_binary.size()){

					        		m_binary.clear();
					        		m_binary.add(  (byte)( (compressSize & 0xff00) >> 8));
					        		m_binary.add(  (byte)(compressSize & 0xff));
					        		for( int index = 0; index < compressLength; ++index ){
					        			m_binary.add( tmpArray[ index ]);
					        		}
					        		total = compressLength + 2;
					        		szCommandLine.insert(0,  String.format("%04d,%01d,", 300, 3));
					        	}else{
					        		// The raw fallback always labels the data type 1. Heights
					        		// above 9999 get five digits.
					        		if( lBlockHeight > 9999){
						            	szCommandLine.insert(0,  (String.format("%05d,%01d,", lBlockHeight, 1 )));
						            }else{
						            	szCommandLine.insert(0,  (String.format("%04d,%01d,", lBlockHeight, 1 )));
						            }
					        	}
					        	tmpArray = null;
					        }//G end
					        else{
					        	// Tile heights above 9999 get a five-digit header field.
					        	if( lBlockHeight > 9999){
					            	szCommandLine.insert(0,  (String.format("%05d,%01d,", lBlockHeight, GraphicType )));
                                }else{
					            	szCommandLine.insert(0,  (String.format("%04d,%01d,", lBlockHeight, GraphicType )));
                                }
					        }
					        //This is used in the acquisition of the transmission block when the is transmitted.
					        TRANSBLOCK SendTransBlock = comstruc.GetTransBlock( lStartCommandSize + ( 2 + total)	);
				            byte [] iWorkLine;
				            if( GraphicType == 0){
				            	String strTmp = szStartCmd + szCommandLine.toString() + (cLast1 + "" + cLast2);

								iWorkLine = GetBytes(strTmp, strTmp.length(), null);
								strTmp = null;
								try{
									// A failed copy returns from the whole method, so later tiles
									// are not sent.
									System.arraycopy( iWorkLine, 0, SendTransBlock.pBlock, SendTransBlock.BlockSize, iWorkLine.length );
								}catch(Exception e){
							        e.printStackTrace();
							        return;
								}
								SendTransBlock.BlockSize += iWorkLine.length;
							}else{ // - G -

				            	// Binary modes send the header text, then the raw or compressed
				            	// bytes, then the end characters, all into the same block.
				            	String strTmp = szStartCmd + szCommandLine.toString();
				            	iWorkLine = GetBytes(strTmp, strTmp.length(), null);
								strTmp = null;
								try{
									System.arraycopy( iWorkLine, 0, SendTransBlock.pBlock, SendTransBlock.BlockSize, iWorkLine.length );
								}catch(Exception e){
							        e.printStackTrace();
							        return;
								}
								SendTransBlock.BlockSize += iWorkLine.length;
					        	//Copying of binary data from
					        	try{
					        		bytearraycopy( m_binary, 0, SendTransBlock.pBlock, SendTransBlock.BlockSize, (m_binary.size()) );
								}catch(Exception e){
							        e.printStackTrace();
							        return;
								}

					        	SendTransBlock.BlockSize += m_binary.size();
					        	//end character
					        	String strTmp2 = (cLast1 + "" + cLast2);
					        	iWorkLine = GetBytes(strTmp2, strTmp2.length(), null);
								try{
									System.arraycopy( iWorkLine, 0, SendTransBlock.pBlock, SendTransBlock.BlockSize, iWorkLine.length );
								}catch(Exception e){
							        e.printStackTrace();
							        return;
								}
								SendTransBlock.BlockSize += iWorkLine.length;
								strTmp2 = null;
					        	iWorkLine = null;
					        }
							iWorkLine	= null;
							szCommandLine = null;
			}
		}
	}
	//****************************************************************************
	//
	//		Function name	: ReadBmpFile
	//
	//		Description		: Bitmap load
	//
	//		Argument		: (String strFullPath) - bitmap file path
	//		Return value 	: [bmp] : Bitmap | [Null] : not found.
	//
	//****************************************************************************
	protected Bitmap ReadBmpFile(String strFullPath )
	{
		// Stays null when the file does not exist, cannot be decoded, or reading throws.
		// Exceptions are not reported.
		Bitmap bmp = null;

		try{
            if( Generate.FileExists(strFullPath)){
				bmp = BitmapFactory.decodeFile( strFullPath );
            }
		}catch( Exception e){

		}
		return bmp;
	}

	//****************************************************************************
	//
	//		Function name 	: GetDestBmp
	//
	//		Description		: A bitmap to be printed to obtain.
	//
	//		Return value 	: [bmp] : Bitmap
	//
	//****************************************************************************
	protected Bitmap GetDestBmp(Bitmap orgBmp, CRectangle rcDestSize, CRectangle rcSrcSize, boolean nRotate, boolean bMagnify)
	{
		// Output width is rounded up to a multiple of 32 dots, so 100 becomes 128. The white fill
		// below covers the padding.
		Bitmap dest = Bitmap.createBitmap(((rcDestSize.getRight()+31)/32)*32, rcDestSize.getBottom(), orgBmp.getConfig());
		Canvas cnvs = new Canvas(dest);
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		cnvs.drawRect(new Rect(0, 0, dest.getWidth(), rcDestSize.getHeight()), paint);

		if (null != orgBmp) {
			int nRevRight = 0;

			// When rotated, the image is pushed to the right edge. With dest right 200 and src
			// right 150 it is drawn at x 50 to 200.
			if (nRotate == true) {
				if (rcDestSize.getRight() > rcSrcSize.getRight()) {
					nRevRight = rcDestSize.getRight() - rcSrcSize.getRight();
				}
			}

			Rect rcDestArea = new Rect(nRevRight, 0, nRevRight
					+ rcSrcSize.getRight(), rcSrcSize.getBottom());

			int nSrc_RevLeft = 0;  //Shift width.
            int nSrc_RevTop = 0;   //Shift height
            int nSrc_RevRight = 0; //Right dummy pixels
            int nSrc_RevBottom = 0;//Bottom dummy

			// At fixed size the source is cropped, not scaled. Unrotated keeps the left part and
			// rotated keeps the right part. Vertically the bottom part is always kept: height 300
			// cropped to 200 uses rows 100 to 300.
			if (bMagnify == false) {
				if (rcSrcSize.getRight() < orgBmp.getWidth()) {
					if (nRotate == false) {
						nSrc_RevRight = orgBmp.getWidth() - rcSrcSize.getRight();
					} else {
						nSrc_RevLeft = orgBmp.getWidth()
								- rcSrcSize.getRight();
						nSrc_RevRight = nSrc_RevLeft;
					}
				}
				if (rcSrcSize.getBottom() < orgBmp.getHeight()) {
					nSrc_RevTop = orgBmp.getHeight() - rcSrcSize.getBottom();
					nSrc_RevBottom = nSrc_RevTop;
				}
			}
			// With scaling on, all offsets stay 0 and the whole source is stretched into
			// rcDestArea.
			Rect rcSrcArea = new Rect(nSrc_RevLeft, nSrc_RevTop,
					orgBmp.getWidth() - nSrc_RevRight + nSrc_RevLeft,
					orgBmp.getHeight() - nSrc_RevBottom + nSrc_RevTop);

			// Copy of the rectangular area of the source image to the destination bitmap is requested
			// A rectangular region of an image is copied into another location of the image

			cnvs.drawBitmap(orgBmp, rcSrcArea, rcDestArea, null);
		}
		orgBmp = null;
		cnvs = null;
		paint = null;
		return dest;
	}
	//****************************************************************************
	//
	//		Function name 	: GetRealRect
	//
	//		Description		: a/w Force Bitmap print size acquisition
	//
	//		Return value 	:
	//
	//****************************************************************************
	protected void GetRealRect(Bitmap org, CRectangle rcDestSize, CRectangle rcSrcSize)
	{

		// Reset first so the output never keeps values from an earlier call.
		rcSrcSize.setFromLTRB(0,0,0, 0);
		if (null == org) {
			rcSrcSize.setFromLTRB(0, 0,rcDestSize.getLeft(), rcDestSize.getBottom());
			return;
		}
		int nRight = 0;
		int nBottom = 0;

		float l_SrcPitch =0f;
		float lpixelpitch_x = 0f, lpixelpitch_y = 0f, lpixelpitch_tmp = 0f; //Temporary

		if( Flag  != false){// TRUE : 特定箇所を特定倍に拡大縮小

			l_SrcPitch = (float)org.getWidth();//BMP Width
			// X ->Y -> temporary variable  Y -> Z -> temporary variable ->X (switched)
			lpixelpitch_x = (float)rcDestSize.getRight() / l_SrcPitch;	// Horizontal ratio calculation
			lpixelpitch_y = (float)rcDestSize.getBottom() / (float)org.getHeight();// BMP Height

			// The smaller ratio is used for both axes to keep the aspect ratio. 100x50 into
			// 400x100 gives ratios 4 and 2, so the result is 200x100.
			if( lpixelpitch_x > lpixelpitch_y){
				lpixelpitch_tmp = lpixelpitch_x;
				lpixelpitch_x = lpixelpitch_y;
				lpixelpitch_y = lpixelpitch_tmp;
			}
			// Size calculation and holding
			nRight	= (int)(l_SrcPitch * lpixelpitch_x);
			nBottom	= (int)((float)org.getHeight() * lpixelpitch_x);

		}else{ //定サイズ(初期値)
			if( org.getWidth() > rcDestSize.getRight() ){
				nRight = rcDestSize.getRight();
			}else {
				nRight = org.getWidth();
			}
			// Height is clipped to the destination height, never scaled.
			nBottom = ( org.getHeight() > rcDestSize.getBottom() )? rcDestSize.getBottom() : org.getHeight();
		}

		rcSrcSize.setFromLTRB( 0, 0, nRight, nBottom);
	}
	//****************************************************************************
	// GetDestRect
	// BC	：  		A bar code OBJ Output conditions
	//
	//		Function name	: GetDestRect
	//
	//		Description		: Calculation of the print ranges
	//
	//		Return value 	:
	//
	//****************************************************************************
	protected void GetDestRect(CRectangle rcDestSize, BarSet BC)
	{
		float lPrintDotx = BC.print_dotx;	// 1dotatani of pixels
		float lPrintDoty = BC.print_doty;	// 1dotatani of pixels

		// Printing the area of the size of the issue mm -> dot converted
		int lPageWidth = (mFieldRect.getRight() 
                - mFieldRect.getLeft());	// Width
		int lPageHeight = (mFieldRect.getBottom() 
                - mFieldRect.getTop());		// Height

		// Pixels -> dot Generated pixels / 1dot
		int lDotWidth = (int)( lPageWidth * (float)( (double)1 / (lPrintDotx/(double)100 )));
		int lDotHeight= (int)( lPageHeight * (float)( (double)1 / (lPrintDoty/(double)100 )));
		// Both sides are capped at 9992, which fits four digits. A zero pitch gives infinity,
		// which the int cast and cap turn into 9992, or 0 for a zero-size field.
		rcDestSize.setFromLTRB( 0, 0, Math.min( lDotWidth, 9992 )
                , Math.min( lDotHeight, 9992 )   );
	}
	//****************************************************************************
	//
	//		Function name	: BitmapRotation90
	//
	//		Description		: Rotate the bitmap 90 degrees
	//
	//		Return value 	: rotated bitmap
	//
	//****************************************************************************
	protected Bitmap BitmapRotation90(Bitmap nSrc)
	{
		int [] a_color = new int[ nSrc.getWidth() * nSrc.getHeight() ];
		nSrc.getPixels(a_color, 0, nSrc.getWidth(), 0, 0, nSrc.getWidth(), nSrc.getHeight());
		int [] b_color = new int[ nSrc.getWidth() * nSrc.getHeight() ];
		int cntX = nSrc.getWidth();
		int cntY = nSrc.getHeight();

		// Turns the image 90 degrees clockwise. Source (x, y) lands at column height-1-y, row x,
		// and width and height swap.
		Bitmap dest = Bitmap.createBitmap (cntY, cntX, nSrc.getConfig());
		int w_height = nSrc.getWidth();
		int dest_w_height = dest.getWidth();

		for (int y=0; y<cntY; ++y)
		{
			for (int x =0; x<cntX; ++x)
			{
			int u = y * w_height + x;
			int v = x * dest_w_height + dest_w_height - (y+1);
			b_color[ v ] = Color.rgb( Color.red(a_color[u]), Color.green(a_color[u]), Color.blue(a_color[u]));
			}
		}
		dest.setPixels(b_color, 0, dest.getWidth(), 0, 0, dest.getWidth(), dest.getHeight());
		nSrc = null;
		return dest;
	}
	//****************************************************************************
	//
	//		Function name	: SetGraphicType
	//
	//		Description		: Compression mode configuration
	//
	//		Return value 	: void
	//
	//****************************************************************************
	@Override
	public void SetGraphicType( int nGraphicType)
	{
		GraphicType = nGraphicType;
	}
	@Override
	protected void finalize( ){


	}

	/**
	 * Copies l elements from list index ps into b from index pd. Out-of-range indexes throw, and a
	 * null element throws when unboxed.
	 */
	public static void bytearraycopy( ArrayList<Byte> bytelist, int ps, byte[] b, int pd, int l) {
        int i=0;
        while( i++<l ) {
            b[ pd++ ] = (byte)bytelist.get( ps++ );
        }
    }
	// Object identification ID fetch
	@Override
	public int CheckObjID(){
		return 4;
	}
	@Override
	public int GetSendDataSize(){
		return 0;
	}
}
