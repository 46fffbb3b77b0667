/*
 * Turns printer calls into byte commands and routes them to one bluetooth connection or to any
 * number of Wi-Fi connections. CON_LnitPrintLib must succeed before CON_ConnectDevice.
 * CON_ConnectDevice returns an int handle, which is the hashCode() of the connection object. Each
 * device method compares the handle with btOper.hashCode() and otherwise looks it up in the Wi-Fi
 * list. Bluetooth commands are written to the port at once, while Wi-Fi commands are queued and
 * sent by sendPage in CON_PageEnd. Drawing methods paint on one shared canvas that CON_PageEnd
 * rasterizes. The canvas, the rotation flag and the command builders are single fields shared by
 * all connections.
 */
package rego.PrintLib;

import android.util.Log;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import rego.PrintLib.PortOperation.btOperation;
import rego.PrintLib.PortOperation.wifiOperation;
import rego.PrintLib.PrintOperation.asciiPrint;
import rego.PrintLib.PrintOperation.barcode.Code128;
import rego.PrintLib.PrintOperation.graphicPrint;
import rego.PrintLib.PrintOperation.lablePrint;

/**
 * Each instance keeps its own connections and page state. A handle only means something to the
 * instance that returned it, because it is matched against this instance's btOper and wifiOper.
 */
public class regoPrinter {
	/**
	 * Dbg is a constant true, so every public method logs its name under TAG through
	 * android.util.Log.
	 */
	private static final boolean Dbg = true;
	private static final String TAG = "REGOLIB";
	/**
	 * The one bluetooth connection. Every bluetooth connect reuses this object instead of creating
	 * a new one. Its hashCode() is the bluetooth handle, and this class reads and writes its
	 * ST_STAUS and pageMode fields directly.
	 */
	private btOperation btOper = null;
	/**
	 * wifiOper holds every open Wi-Fi connection. An entry lives from a successful
	 * CON_ConnectDevice until CON_CloseConnect or CON_FreePrintLib removes it.
	 */
	private ArrayList<wifiOperation> wifiOper =null;
	/**
	 * Builds the byte arrays for every ASCII_ method. Bluetooth and Wi-Fi use the same builder, so
	 * the same bytes either go straight to the port or become entries in the Wi-Fi command list.
	 */
	private asciiPrint ascPrint = null;
	/**
	 * The current page canvas, starting out null. CON_PageStart sets it to a new graphicPrint for
	 * page types 384 and 576 and to null for type 0, whichever device the page is for. The DRAW_
	 * methods and CON_PageEnd use whatever it holds, so drawing needs a graphic page to be started
	 * first.
	 */
	private graphicPrint graPrint ;
	/**
	 * Builds the command Strings for every LABLE_, LABLEOUTFUN_ and LABLEBASIC_ method. The
	 * methods here turn each returned String into bytes before sending or queueing it.
	 */
	private lablePrint lableP = new lablePrint();
	/**
	 * Set only by CON_LnitPrintLib. While it is false, CON_ConnectDevice returns 0 instead of
	 * connecting.
	 */
	private boolean _INITLIB = false;
	// the device status
	public final static int PS_NORMAL = 0;
	public final static int PS_ERR = 5;
	/**
	 * ASCII_QueryPrinterStatus returns this on bluetooth when the printer answers with the byte 1.
	 * Any other answer gives PS_NORMAL.
	 */
	public final static int PS_PRAPEROUT = 3;

	// barcode type
	public final static int BC_DEFAULT = 0;
	/**
	 * Values for the nType argument of ASCII_PrintBarcode, which passes them unchanged to
	 * asciiPrint.makePrintBarcode.
	 */
	public final static int BC_UPCA = 65;
	public final static int BC_UPCB = 66;
	public final static int BC_EAN13 = 67;
	public final static int BC_EAN8 = 68;
	public final static int BC_CODE39 = 69;
	public final static int BC_ITF = 70;
	public final static int BC_CODEBAR = 71;
	public final static int BC_CODE93 = 72;
	public final static int BC_CODE128 = 73;
	// hri flag
	public final static int BC_HRINONE = 0;
	/**
	 * Values for the nHri argument of ASCII_PrintBarcode. They are passed on unchanged, and this
	 * class does not check them.
	 */
	public final static int BC_HRIUNDER = 1;
	public final static int BC_HRIBELOW = 2;
	// alignment type
	public final static int AT_LEFT = 0;
	/**
	 * Values for nAlign in ASCII_AlignType. They go to asciiPrint.makeAlignType as given.
	 */
	public final static int AT_CENTER = 1;
	public final static int AT_RIGHT = 2;
	// rotation type
	public final static int RT_90 = 1;
	/**
	 * The only two nMode values DRAW_CreateRotalBlock accepts. RT_90 becomes 90 degrees and RT_270
	 * becomes -90, and any other value throws code 7.
	 */
	public final static int RT_270=2;
	// text encoding
	public final static String TC_GB2312="gb2312";
	/**
	 * Charset names. ASCII_PrintQRCode and LABLE_SetText write the literal "gb2312" themselves and
	 * do not take one of these constants.
	 */
	public final static String TC_UTF8="utf-8";
	public final static String TC_SHIFTJIS="shift-jis";
	/**
	 * Returned as is by CON_QuerySDKVersion, which needs no initialization or open device.
	 */
	private static final String SDK_VERSION = "1.0.1";
	/**
	 * Rotation flag passed as the last argument of every graphicPrint drawing call and of
	 * Code128.DrawBarcode. DRAW_CreateRotalBlock sets it and CON_PageEnd clears it, and one flag
	 * serves all devices.
	 */
	private boolean gbRotate = false;
	/**********************
	 * public Function
	 *********************/
	public regoPrinter() {
		// The library starts uninitialized, so CON_ConnectDevice returns 0 until CON_LnitPrintLib
		// succeeds. graPrint stays null until a graphic page is started.
		if (Dbg) Log.d(TAG, "regoPrinter");
		btOper = new btOperation();
		wifiOper = new ArrayList<wifiOperation>();
		ascPrint = new asciiPrint();
		_INITLIB=false;
		gbRotate=false;
	}

	/**
	 * Probes both adapters. Only when both are missing does it throw, with the collected messages.
	 * One adapter alone is enough, and the library is then marked initialized.
	 */
	public boolean CON_LnitPrintLib() throws printLibException {
		if (Dbg)
			Log.d(TAG, "CON_LnitPrintLib...");
		// get the local bluetooth and wifi adapters.
		boolean localBT = btOper.getLocalAdapter();
		// This wifiOperation exists only for the probe and is not added to wifiOper.
		// CON_ConnectDevice creates a separate object for each Wi-Fi connection.
		boolean localWifi =(new wifiOperation()).getLocalAdapter();
		// The message of each missing adapter is appended and ended by '\r'. When both adapters
		// are missing, the thrown exception carries both texts, bluetooth first and then Wi-Fi.
		String excpMsg = "";
		if (!localBT) {
			printLibException exp = new printLibException(0);
			excpMsg = exp.GetMessage() + '\r';
		}
		if (!localWifi) {
			printLibException exp = new printLibException(1);
			excpMsg = excpMsg + exp.GetMessage() + '\r';
		}
		// One missing adapter is tolerated. In that case the method returns true and does not say
		// which adapter is absent.
		if (!localBT && !localWifi) {
			printLibException exp = new printLibException(excpMsg);
			throw exp;
		}
		if ((!localBT) && (!localWifi)) {
			_INITLIB = false;
		} else {
			_INITLIB = true;
		}

		return _INITLIB;
	}

	// 0: bluetooth device name, 1: bluetooth MAC address, 2: ip:port
	private int DeviceTypeFromName(String name) {

		int nDotCount = 0;
		int nColonCount = 0;
		for (int i = 0; i < name.length(); i++) {
			if (name.charAt(i) == '.')
				nDotCount++;
			if (name.charAt(i) == ':')
				nColonCount++;
		}

		if (nDotCount == 3 && nColonCount == 1) {
			return 2;
		}

		// From here only the colon count matters. Exactly 5 colons gives type 1, and any other
		// count, such as 1 in "host:9100" or 6, gives type 0.
		nColonCount = 0;
		for (int i = 0; i < name.length(); i++) {
			if (name.charAt(i) == ':')
				nColonCount++;
		}

		if (nColonCount == 5) {
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * Returns the handle for later calls: btOper.hashCode() for bluetooth, or the new
	 * wifiOperation's hashCode() for Wi-Fi. Failures throw printLibException with code 2 when a
	 * name or MAC cannot be resolved or validated, and code 3 when opening the port fails.
	 */
	public int CON_ConnectDevice(String name) throws printLibException {
		if (Dbg)
			Log.d(TAG, "CON_ConnectDevice");
		// The 0 returned here is not a connection handle. Later calls compare it with
		// btOper.hashCode() and otherwise look it up in wifiOper, which normally ends in code 6.
		if (!_INITLIB)
			return 0;
		int nDevType = DeviceTypeFromName(name);
		switch (nDevType) {
		case 0:
			// A bluetooth name is replaced by the MAC that btOper finds for it. A null result
			// means no match and raises code 2 before any port is opened.
			name = btOper.GetBTDevicesMAC(name);
			if (name == null) {
				printLibException exp = new printLibException(2);
				throw exp;
			}
			// falls through with the resolved MAC address
		case 1:
			// Resolved names and MACs given directly both pass this check, so a name that resolves
			// to a malformed MAC is also rejected here with code 2.
			if (!btOper.checkValidMac(name)) {
				printLibException exp = new printLibException(2);
				throw exp;
			}
			// openport must return 0 for success, and any other value becomes code 3. A failed
			// open leaves no new handle.
			int nRet = btOper.openport(name);
			if (nRet != 0) {
				printLibException exp = new printLibException(3);
				throw exp;
			}
			// The same btOper object serves every bluetooth connect, so a second bluetooth connect
			// returns a handle built from the same object.
			return btOper.hashCode();
		case 2:
			// Each Wi-Fi connect creates its own object, so several printers can be open at once.
			// The object is added to wifiOper only after openport returns 0, so a failed attempt
			// leaves the list unchanged.
			wifiOperation lwifiOper =new wifiOperation();
			int netRet = lwifiOper.openport(name);
			if (netRet != 0) {
				printLibException exp = new printLibException(3);
				throw exp;
			}
			wifiOper.add(lwifiOper);
			return lwifiOper.hashCode();
		}

		return 0;
	}

	/**
	 * Closes the connection behind a handle. For bluetooth it returns true only when the status is
	 * 2 and closeport() returns 1, and otherwise false without throwing. For Wi-Fi an unknown
	 * handle throws code 6. A known Wi-Fi handle is closed, removed from wifiOper and reported as
	 * true whatever closeport() does.
	 */
	public boolean CON_CloseConnect(int nDevice) throws printLibException {
		if (Dbg)
			Log.d(TAG, "CON_CloseConnect...");
		// This is the dispatch rule every device method uses: a value equal to btOper.hashCode()
		// picks bluetooth, and any other value is treated as a Wi-Fi handle.
		if (btOper.hashCode() == nDevice) {
			// The && short-circuits, so closeport() is not called when the status is not 2.
			if ((btOper.ST_STAUS == 2) && btOper.closeport()==1)
				return true;
			else
				return false;
		} else {
			wifiOperation lWifiOper = GetWifiObject(nDevice);
			if (lWifiOper==null){
				printLibException exp = new printLibException(6);
				throw exp;
			}
			// close and drop the wifi object.
			lWifiOper.closeport();
			// After removal the handle no longer resolves, so later calls with it throw code 6.
			wifiOper.remove(lWifiOper);
			return true;
		}
	}

	/**
	 * Always returns true. Because wifiOper is emptied, every Wi-Fi handle then throws code 6. New
	 * connections can be made afterwards without calling CON_LnitPrintLib again.
	 */
	public boolean CON_FreePrintLib() {
		if (Dbg)
			Log.d(TAG, "CON_FreePrintLib...");
		// Open bluetooth and Wi-Fi connections are closed and the bluetooth status is reset. Every
		// bluetooth command then throws code 7 until the status is 2 again. _INITLIB is left as it is.
		if (btOper.ST_STAUS == 2)
			btOper.closeport();
		btOper.ST_STAUS = 0;
		// Each Wi-Fi connection is closed before the list is emptied. The for-each only reads the
		// list, so clear() has to come after the loop; removing entries inside it would throw
		// ConcurrentModificationException.
		for (wifiOperation lWifiOper : wifiOper)
			lWifiOper.closeport();
		wifiOper.clear();
		return true;
	}

	/**
	 * Opens a page on a device. Page type 0 starts the ascii page with no canvas. Types 384 and
	 * 576 build a graphicPrint from nPageType and nRotatetype. Any other type throws code 7. Both
	 * branches replace the shared graPrint, so starting a page on one device discards a canvas
	 * another device was drawing on.
	 */
	public boolean CON_PageStart(int nDevice, int nPageType,int nRotatetype)
			throws printLibException {
		if (Dbg)
			Log.d(TAG, "CON_PageStart...");
		// A bluetooth page needs status 2. An unconnected bluetooth handle throws code 7 before
		// graPrint is touched.
		if (btOper.hashCode() == nDevice) {
			if (btOper.ST_STAUS != 2) {
				printLibException exp = new printLibException(7);
				throw exp;
			}
			switch (nPageType) {
			// ascii page mode
			case 0:
				graPrint = null;
				
				break;
			//  58 width
			case 384:
			case 576:// 80 width input
				graPrint = new graphicPrint(nPageType,nRotatetype);
				break;

			default: {
				printLibException exp = new printLibException(7);
				throw exp;
			}

			}

			// pageMode is set only after the page type has been accepted, so a rejected type
			// leaves the earlier page state in place. Nothing is sent on bluetooth here. Bluetooth
			// ASCII_ commands go out whether a page is open or not, and pageMode gates only the
			// DRAW_ and LABLE_ methods.
			btOper.pageMode = true;
		} else {
			// find the wifi object.
			wifiOperation lWifiOper = GetWifiObject(nDevice);
			if (lWifiOper==null){
				printLibException exp = new printLibException(6);
				throw exp;
			}
		
			// Same page-type rule as the bluetooth branch. An invalid type throws code 7 only
			// after the handle has been found.
			switch (nPageType) {
				// ascii page mode
				case 0 :
					
					graPrint = null;
					break;
				// 58 mm
				case 384:
				case 576:// 80 width input
					graPrint = new graphicPrint(nPageType,nRotatetype);
					break;
	
				default: {
					printLibException exp = new printLibException(7);
					throw exp;
				}

			}
			
			lWifiOper.pageMode = true;
			// ClearCmdBuffer runs on every page start, before any command of the new page is
			// queued with addComList.
			lWifiOper.ClearCmdBuffer();
			
		}

		return true;
	}

	// bFormFeed appends a form feed after the page
	public boolean CON_PageEnd(int nDevice, boolean bFormFeed)
			throws printLibException {
		// Finishes a page. On bluetooth it returns false when no page is open; otherwise it clears
		// pageMode and writes the canvas and form feed directly. On Wi-Fi it queues them behind
		// the page's commands and sends everything with sendPage. A sendPage result of 0 gives
		// true, 1 throws code 6, 2 throws code 8, and any other value returns false.
		if (Dbg)
			Log.d(TAG, "CON_PageEnd...");
		if (btOper.hashCode() == nDevice) {
			if (btOper.ST_STAUS != 2)
				throw new printLibException(7);
			if (btOper.pageMode != true)
				return false;
			// gbRotate is cleared here, so a rotated block created during this page does not
			// rotate drawings on the next page.
			gbRotate = false;
			btOper.pageMode = false;
			// When a graphic page was started, the whole canvas is rasterized and written in one
			// buffer. When requested, the form feed follows as a separate one-byte write.
			if (graPrint != null) {
				// graPrint stays set after the page ends. Only the next CON_PageStart replaces it
				// or sets it to null.
				byte [] ptifile = graPrint.PrintBitmap();
				// send bitmap
				btOper.sendbuffer(ptifile);
			}
			if(bFormFeed){
				byte[] FormFeed = new byte[1];
				// Byte 12 is the ASCII form feed control character. It is sent as its own one-byte
				// write after the bitmap.
				FormFeed[0] = 12;
				btOper.sendbuffer(FormFeed);
			}
			return true;
		} else {
			// Unlike the bluetooth branch, this branch does not test pageMode. Without an open
			// page it still queues the canvas still held in graPrint, if any, and calls sendPage.
			wifiOperation lWifiOper = GetWifiObject(nDevice);
			if (lWifiOper==null)
				throw new printLibException(6);
			gbRotate = false;
			lWifiOper.pageMode = false;
			// send the data to buffer
			if (graPrint != null){
				// The time PrintBitmap takes is logged whatever the value of Dbg.
				long lTime = System.currentTimeMillis();
				lWifiOper.addComList(graPrint.PrintBitmap());
				Log.d(TAG, "CON_PageEnd: Raser bitmap time: " + String.valueOf(System.currentTimeMillis()-lTime));
			}
			if(bFormFeed){
				byte[] FormFeed = new byte[1];
				FormFeed[0] = 12;
				lWifiOper.addComList(FormFeed);
			}
			// print
			int nRet = lWifiOper.sendPage();
			if (0 == nRet)
				return true;
			else if (1 == nRet) {
				throw new printLibException(6);
			} else if (2 == nRet) {
				throw new printLibException(8);
			}
		}

		// Reached when sendPage returns a value other than 0, 1 or 2.
		return false;
	}

	/**
	 * Sends the line-break bytes that asciiPrint.makeCRLF builds for nCrLf. The ASCII_ methods
	 * share this pattern. Bluetooth needs status 2 (code 7) and writes at once, even outside a
	 * page. Wi-Fi needs a known handle (code 6) and an open page (code 10) and queues the bytes
	 * until CON_PageEnd.
	 */
	public boolean ASCII_PrintCRLF(int nDevice, int nCrLf)
			throws printLibException {
		if (Dbg)
			Log.d(TAG, "ASCII_PrintCRLF...");
		if (btOper.hashCode() == nDevice) {
			if (btOper.ST_STAUS != 2)
				throw new printLibException(7);
			byte[] crlf = ascPrint.makeCRLF(nCrLf);
			btOper.sendbuffer(crlf);
		} else {

			wifiOperation lWifiOper = GetWifiObject(nDevice);
			if (lWifiOper==null)
				throw new printLibException(6);
			if (lWifiOper.pageMode != true){
				throw new printLibException(10);
			}
			lWifiOper.addComList(ascPrint.makeCRLF(nCrLf));
		}
		return true;
	}

	/**
	 * Passes pstring and type to asciiPrint.makeString and sends or queues the single array it
	 * returns. The same builder call is made on both paths, so both transports get the same bytes.
	 */
	public boolean ASCII_SendString(int nDevice, String pstring, String type)
			throws printLibException {
		if (Dbg)
			Log.d(TAG, "ASCII_SendString...");
		if (btOper.hashCode() == nDevice) {
			if (btOper.ST_STAUS != 2)
				throw new printLibException(7);
			byte[] strBuffer = ascPrint.makeString(pstring, type);
			btOper.sendbuffer(strBuffer);
		} else {
			wifiOperation lWifiOper = GetWifiObject(nDevice);
			if (lWifiOper==null)
				throw new printLibException(6);
			if (lWifiOper.pageMode != true){
				throw new printLibException(10);
			}
			lWifiOper.addComList(ascPrint.makeString(pstring, type));
		}
		return true;
	}

	/**
	 * Sends the first nLen bytes of pBuffer; for example, a 10-byte buffer with nLen 4 sends bytes
	 * 0 to 3. A null buffer, or an nLen larger than the buffer, throws code 6. A negative nLen
	 * passes that test and then fails with NegativeArraySizeException from the array allocation or
	 * from Arrays.copyOf.
	 */
	public boolean ASCII_SendBuffer(int nDevice, byte[] pBuffer, int nLen)
			throws printLibException {
		if (Dbg)
			Log.d(TAG, "ASCII_SendBuffer...");
		if (btOper.hashCode() == nDevice) {
			if (btOper.ST_STAUS != 2)
				throw new printLibException(7);
			if ( pBuffer == null || pBuffer.length<nLen)
				throw new printLibException(6);
			// The bluetooth branch copies only when nLen is shorter. When nLen equals the length,
			// the caller's own array is passed to sendbuffer.
			if (pBuffer.length !=nLen){
				// send only the first nLen bytes
				byte [] buffer = new byte[nLen];
				for(int i=0;i<nLen;i++)
					buffer[i]=pBuffer[i];
				btOper.sendbuffer(buffer);
			}else{
				btOper.sendbuffer(pBuffer);	
			}
			
		} else {
			wifiOperation lWifiOper = GetWifiObject(nDevice);
			if (lWifiOper==null)
				throw new printLibException(6);
			if (lWifiOper.pageMode != true){
				throw new printLibException(10);
			}
			// On Wi-Fi the page check comes first, so a bad buffer outside a page reports code 10
			// rather than 6.
			if ( pBuffer == null || pBuffer.length<nLen)
				throw new printLibException(6);
			// Arrays.copyOf always makes a new array, even when nLen equals the length. Later
			// changes to pBuffer by the caller therefore do not alter the queued entry.
			lWifiOper.addComList(Arrays.copyOf(pBuffer, nLen));
		}
		return true;
	}

	/**
	 * Passes nFlashNo and nStartNo to asciiPrint.makeFlashPic and sends or queues the one array it
	 * returns.
	 */
	public boolean ASCII_PrintFlashPic(int nDevice, int nFlashNo, int nStartNo)
			throws printLibException {
		if (Dbg)
			Log.d(TAG, "ASCII_PrintFlashPic...");
		if (btOper.hashCode() == nDevice) {
			if (btOper.ST_STAUS != 2)
				throw new printLibException(7);
			byte[] makeFlashPic = ascPrint.makeFlashPic(nFlashNo, nStartNo);
			btOper.sendbuffer(makeFlashPic);
		} else {

			wifiOperation lWifiOper = GetWifiObject(nDevice);
			if (lWifiOper==null)
				throw new printLibException(6);
			if (lWifiOper.pageMode != true){
				throw new printLibException(10);
			}
			lWifiOper.addComList(ascPrint
					.makeFlashPic(nFlashNo, nStartNo));
		}
		return true;
	}

	/**
	 * asciiPrint.makePrintQRCode returns a sequence of commands. On bluetooth they are written one
	 * by one; on Wi-Fi they are queued as separate entries in the same order. The text is always
	 * encoded as gb2312, and nVersion, nEccLevel and nModuleSize pass through unchanged.
	 */
	public boolean ASCII_PrintQRCode(int nDevice, String strCode, int nVersion, int nEccLevel, int nModuleSize)
			throws printLibException {
		if (Dbg)
			Log.d(TAG, "ASCII_PrintQRCode...");
		if (btOper.hashCode() == nDevice) {
			if (btOper.ST_STAUS != 2)
				throw new printLibException(7);
			for (byte[] cmd : ascPrint.makePrintQRCode(strCode, "gb2312", nVersion, nEccLevel, nModuleSize)) {
				btOper.sendbuffer(cmd);
			}
		} else {
			wifiOperation lWifiOper = GetWifiObject(nDevice);
			if (lWifiOper==null)
				throw new printLibException(6);
			if (lWifiOper.pageMode != true){
				throw new printLibException(10);
			}
			for (byte[] cmd : ascPrint.makePrintQRCode(strCode, "gb2312", nVersion, nEccLevel, nModuleSize)) {
				lWifiOper.addComList(cmd);
			}
		}
		return true;
	}

	/**
	 * tabPositions, columns and type go to asciiPrint.makeTabString. Each command it returns is a
	 * separate write or queue entry, kept in order, so the columns reach the printer in the order
	 * the builder produced them.
	 */
	public boolean ASCII_SendTabString(int nDevice, byte[] tabPositions, ArrayList<String> columns, String type)
			throws printLibException {
		if (Dbg)
			Log.d(TAG, "ASCII_SendTabString...");
		if (btOper.hashCode() == nDevice) {
			if (btOper.ST_STAUS != 2)
				throw new printLibException(7);
			for (byte[] cmd : ascPrint.makeTabString(tabPositions, columns, type)) {
				btOper.sendbuffer(cmd);
			}
		} else {
			wifiOperation lWifiOper = GetWifiObject(nDevice);
			if (lWifiOper==null)
				throw new printLibException(6);
			if (lWifiOper.pageMode != true){
				throw new printLibException(10);
			}
			for (byte[] cmd : ascPrint.makeTabString(tabPositions, columns, type)) {
				lWifiOper.addComList(cmd);
			}
		}
		return true;
	}

	/**
	 * Sends or queues the bytes of asciiPrint.makeReset. On Wi-Fi the reset reaches the printer
	 * only at CON_PageEnd, after the commands queued before it.
	 */
	public boolean ASCII_Reset(int nDevice) throws printLibException {
		if (Dbg)
			Log.d(TAG, "ASCII_Reset...");
		if (btOper.hashCode() == nDevice) {
			if (btOper.ST_STAUS != 2)
				throw new printLibException(7);
			byte[] reset = ascPrint.makeReset();
			btOper.sendbuffer(reset);
		} else {
			wifiOperation lWifiOper = GetWifiObject(nDevice);
			if (lWifiOper==null)
				throw new printLibException(6);
			if (lWifiOper.pageMode != true){
				throw new printLibException(10);
			}
			lWifiOper.addComList(ascPrint.makeReset());
		}
		return true;
	}

	/**
	 * nLines goes unchecked to asciiPrint.makeFeedLines, and the one array it returns is written
	 * or queued.
	 */
	public boolean ASCII_FeedLines(int nDevice, int nLines) throws printLibException {
		if (Dbg)
			Log.d(TAG, "ASCII_FeedLines...");
		if (btOper.hashCode() == nDevice) {
			if (btOper.ST_STAUS != 2)
				throw new printLibException(7);
			byte[] feedLines = ascPrint.makeFeedLines(nLines);
			btOper.sendbuffer(feedLines);
		} else {
			wifiOperation lWifiOper = GetWifiObject(nDevice);
			if (lWifiOper==null)
				throw new printLibException(6);
			if (lWifiOper.pageMode != true){
				throw new printLibException(10);
			}
			lWifiOper.addComList(ascPrint.makeFeedLines(nLines));
		}
		return true;
	}

	/**
	 * nLeftMargin and nAreaWidth go to asciiPrint.makeSetPrintPosition. The commands it returns
	 * are written or queued in order as separate arrays.
	 */
	public boolean ASCII_SetPrintPosition(int nDevice, int nLeftMargin, int nAreaWidth)
			throws printLibException {
		if (Dbg)
			Log.d(TAG, "ASCII_SetPrintPosition...");
		if (btOper.hashCode() == nDevice) {
			if (btOper.ST_STAUS != 2)
				throw new printLibException(7);
			for (byte[] cmd : ascPrint.makeSetPrintPosition(nLeftMargin, nAreaWidth)) {
				btOper.sendbuffer(cmd);
			}
		} else {
			wifiOperation lWifiOper = GetWifiObject(nDevice);
			if (lWifiOper==null)
				throw new printLibException(6);
			if (lWifiOper.pageMode != true){
				throw new printLibException(10);
			}
			for (byte[] cmd : ascPrint.makeSetPrintPosition(nLeftMargin, nAreaWidth)) {
				lWifiOper.addComList(cmd);
			}
		}
		return true;
	}

	/**
	 * bOpposite is passed to asciiPrint.makeOppositeColor and the result is sent as a command.
	 * This class keeps no record of the current setting.
	 */
	public boolean ASCII_OppositeColor(int nDevice, boolean bOpposite) throws printLibException {
		if (Dbg)
			Log.d(TAG, "ASCII_OppositeColor...");
		if (btOper.hashCode() == nDevice) {
			if (btOper.ST_STAUS != 2)
				throw new printLibException(7);
			byte[] oppositeColor = ascPrint.makeOppositeColor(bOpposite);
			btOper.sendbuffer(oppositeColor);
		} else {
			wifiOperation lWifiOper = GetWifiObject(nDevice);
			if (lWifiOper==null)
				throw new printLibException(6);
			if (lWifiOper.pageMode != true){
				throw new printLibException(10);
			}
			lWifiOper.addComList(ascPrint.makeOppositeColor(bOpposite));
		}
		return true;
	}

	/**
	 * nSpace goes unchecked to asciiPrint.makeSetLineSpace. One array is written or queued.
	 */
	public boolean ASCII_SetLineSpace(int nDevice, int nSpace) throws printLibException {
		if (Dbg)
			Log.d(TAG, "ASCII_SetLineSpace...");
		if (btOper.hashCode() == nDevice) {
			if (btOper.ST_STAUS != 2)
				throw new printLibException(7);
			byte[] lineSpace = ascPrint.makeSetLineSpace(nSpace);
			btOper.sendbuffer(lineSpace);
		} else {
			wifiOperation lWifiOper = GetWifiObject(nDevice);
			if (lWifiOper==null)
				throw new printLibException(6);
			if (lWifiOper.pageMode != true){
				throw new printLibException(10);
			}
			lWifiOper.addComList(ascPrint.makeSetLineSpace(nSpace));
		}
		return true;
	}

	/**
	 * nAlign is expected to be AT_LEFT, AT_CENTER or AT_RIGHT, but this method does not check it.
	 */
	public boolean ASCII_AlignType(int nDevice, int nAlign) throws printLibException {
		if (Dbg)
			Log.d(TAG, "ASCII_AlignType...");
		if (btOper.hashCode() == nDevice) {
			if (btOper.ST_STAUS != 2)
				throw new printLibException(7);
			byte[] alignType = ascPrint.makeAlignType(nAlign);
			btOper.sendbuffer(alignType);
		} else {
			wifiOperation lWifiOper = GetWifiObject(nDevice);
			if (lWifiOper==null)
				throw new printLibException(6);
			if (lWifiOper.pageMode != true){
				throw new printLibException(10);
			}
			lWifiOper.addComList(ascPrint.makeAlignType(nAlign));
		}
		return true;
	}

	/**
	 * All five flags go into a single asciiPrint.makeFormatString call, and the one array it
	 * returns is sent or queued.
	 */
	public boolean ASCII_FormatString(int nDevice, boolean bDoubleWidth, boolean bDoubleHeight,
			boolean bBold, boolean bUnderline, boolean bSmallFont) throws printLibException {
		if (Dbg)
			Log.d(TAG, "ASCII_AlignType...");
		if (btOper.hashCode() == nDevice) {
			if (btOper.ST_STAUS != 2)
				throw new printLibException(7);
			byte[] format = ascPrint.makeFormatString(bDoubleWidth, bDoubleHeight, bBold, bUnderline, bSmallFont);
			btOper.sendbuffer(format);
		} else {
			wifiOperation lWifiOper = GetWifiObject(nDevice);
			if (lWifiOper==null)
				throw new printLibException(6);
			if (lWifiOper.pageMode != true){
				throw new printLibException(10);
			}
			lWifiOper.addComList(ascPrint.makeFormatString(bDoubleWidth, bDoubleHeight, bBold, bUnderline, bSmallFont));
		}
		return true;
	}

	/**
	 * bDuple is passed to asciiPrint.makeDuplePrint, and the returned array is written or queued
	 * as one entry.
	 */
	public boolean ASCII_DuplePrint(int nDevice, boolean bDuple) throws printLibException {
		if (Dbg)
			Log.d(TAG, "ASCII_DuplePrint...");
		if (btOper.hashCode() == nDevice) {
			if (btOper.ST_STAUS != 2)
				throw new printLibException(7);
			byte[] duplePrint = ascPrint.makeDuplePrint(bDuple);
			btOper.sendbuffer(duplePrint);
		} else {
			wifiOperation lWifiOper = GetWifiObject(nDevice);
			if (lWifiOper==null)
				throw new printLibException(6);
			if (lWifiOper.pageMode != true){
				throw new printLibException(10);
			}
			lWifiOper.addComList(ascPrint.makeDuplePrint(bDuple));
		}
		return true;
	}

	/**
	 * nType (a BC_ value), nWidth, nHeight, nHri (a BC_HRI value) and strBarcode go to
	 * asciiPrint.makePrintBarcode. The commands it returns are written or queued one by one, in
	 * order.
	 */
	public boolean ASCII_PrintBarcode(int nDevice, int nType, int nWidth, int nHeight, int nHri,
			String strBarcode) throws printLibException {
		if (Dbg)
			Log.d(TAG, "ASCII_PrintBarcode...");
		if (btOper.hashCode() == nDevice) {
			if (btOper.ST_STAUS != 2)
				throw new printLibException(7);
			for (byte[] cmd : ascPrint.makePrintBarcode(nType, nWidth, nHeight, nHri, strBarcode)) {
				btOper.sendbuffer(cmd);
			}
		} else {
			wifiOperation lWifiOper = GetWifiObject(nDevice);
			if (lWifiOper==null)
				throw new printLibException(6);
			if (lWifiOper.pageMode != true){
				throw new printLibException(10);
			}
			for (byte[] cmd : ascPrint.makePrintBarcode(nType, nWidth, nHeight, nHri, strBarcode)) {
				lWifiOper.addComList(cmd);
			}
		}
		return true;
	}

	/**
	 * Returns a PS_ status. On bluetooth it writes the query bytes and reads one byte back; a
	 * reply of 1 gives PS_PRAPEROUT and anything else PS_NORMAL. On Wi-Fi the value comes from
	 * GetPrinterStatus. Unlike the other Wi-Fi ASCII_ methods, this one needs no open page.
	 */
	public int ASCII_QueryPrinterStatus(int nDevice) throws printLibException {
		if (Dbg)
			Log.d(TAG, "ASCII_QueryPrinterStatus...");
		int nStatus = PS_NORMAL;
		if (btOper.hashCode() == nDevice) {
			if (btOper.ST_STAUS != 2)
				throw new printLibException(7);
			byte[] query = ascPrint.makeQueryPrinterStatus();
			btOper.sendbuffer(query);
			byte[] reply = new byte[1];
			// The reply array starts zeroed, so if recvbuffer stores nothing the status stays
			// PS_NORMAL.
			btOper.recvbuffer(reply);
			// 1 means the paper is out
			if (reply[0] == 1)
				nStatus = PS_PRAPEROUT;
		} else {
			wifiOperation lWifiOper = GetWifiObject(nDevice);
			if (lWifiOper==null)
				throw new printLibException(6);
			nStatus = lWifiOper.GetPrinterStatus();
		}
		return nStatus;
	}

	/**
	 * Sends or queues the single array from asciiPrint.makeLabelPage, under the same checks as the
	 * other ASCII_ methods.
	 */
	public boolean ASCII_LabelPage(int nDevice) throws printLibException {
		if (Dbg)
			Log.d(TAG, "ASCII_LabelPage...");
		if (btOper.hashCode() == nDevice) {
			if (btOper.ST_STAUS != 2)
				throw new printLibException(7);
			byte[] labelPage = ascPrint.makeLabelPage();
			btOper.sendbuffer(labelPage);
		} else {
			wifiOperation lWifiOper = GetWifiObject(nDevice);
			if (lWifiOper==null)
				throw new printLibException(6);
			if (lWifiOper.pageMode != true){
				throw new printLibException(10);
			}
			lWifiOper.addComList(ascPrint.makeLabelPage());
		}
		return true;
	}

	/**
	 * Sends or queues asciiPrint.makeCashDraw, which takes no arguments. Unlike
	 * LABLE_SetCashDrawer, this method needs no open page on bluetooth.
	 */
	public boolean ASCII_CashDraw(int nDevice) throws printLibException {
		if (Dbg)
			Log.d(TAG, "ASCII_CashDraw...");
		if (btOper.hashCode() == nDevice) {
			if (btOper.ST_STAUS != 2)
				throw new printLibException(7);
			byte[] cashDraw = ascPrint.makeCashDraw();
			btOper.sendbuffer(cashDraw);
		} else {
			wifiOperation lWifiOper = GetWifiObject(nDevice);
			if (lWifiOper==null)
				throw new printLibException(6);
			if (lWifiOper.pageMode != true){
				throw new printLibException(10);
			}
			lWifiOper.addComList(ascPrint.makeCashDraw());
		}
		return true;
	}

	public boolean ASCII_PrintLocalFile(
			String strFile, 
			String Type) {
		return false;
	}

	/***
	 * CON_QuerySDKVersion get the current sdk version .
	 */
	public String CON_QuerySDKVersion() {
		if (Dbg)
			Log.d(TAG, "QuerySDKVersion...");
		return SDK_VERSION;
	}

	/**
	 * Searches wifiOper in order and returns the first connection whose hashCode() equals pDev. It
	 * returns null for an empty list or when nothing matches, and every Wi-Fi branch turns that
	 * null into code 6.
	 */
	private wifiOperation GetWifiObject(int pDev){
		if (wifiOper == null || wifiOper.size() < 1)
			return null;
		Iterator<wifiOperation> it = wifiOper.iterator(); 
		while (it.hasNext()) { 
			wifiOperation btmp = it.next(); 
			if (btmp.hashCode()==pDev)
				return btmp;
		} 
		return null;
	}

	/**
	 * Maps nMode to degrees before looking at the device, so a bad mode throws code 7 even for an
	 * unknown handle. The corners and degrees go to graPrint.createRotalBlock. gbRotate is then
	 * set whether that call returned true or false, so later DRAW_ calls on any device pass true
	 * until CON_PageEnd clears it.
	 */
	public boolean DRAW_CreateRotalBlock(int nDevice,int nX1, int nY1, int nX2, int nY2,int nMode ) throws printLibException {
		if (Dbg)
			Log.d(TAG, "DRAW_createRotalBlock...");
		int nDegree = 0;
		switch(nMode){
			case RT_90:
				nDegree = 90;
				break;
			case RT_270:nDegree = -90;break;
			default:
				
				throw new printLibException(7);
		}
		// Bluetooth drawing needs both status 2 and an open page, and either one missing throws
		// code 7. graPrint must hold a canvas from a 384 or 576 page.
		if (btOper.hashCode() == nDevice){
			if (btOper.ST_STAUS != 2 ||btOper.pageMode == false)
				throw new printLibException(7);
			
			boolean result = graPrint.createRotalBlock(nX1, nY1, nX2, nY2, nDegree);
			gbRotate=true;
			return result;
		}
		else{
			wifiOperation lWifiOper = GetWifiObject(nDevice);
			if (lWifiOper==null)
				throw new printLibException(6);
			if (lWifiOper.pageMode != true){
				throw new printLibException(10);
			}
			boolean result = graPrint.createRotalBlock(nX1, nY1, nX2, nY2, nDegree);
			gbRotate=true;
			return result;
		}
		
	}

	/**
	 * Draws from (bx, by) to (ex, ey) with nPixel on the shared canvas and returns
	 * graPrint.DrawALine's result. Both branches call the same graPrint, so for DRAW_ methods the
	 * handle only decides which checks run. Bluetooth needs status 2 and an open page (code 7).
	 * Wi-Fi needs a known handle (code 6) and an open page (code 10).
	 */
	public boolean DRAW_Line(int nDevice,int bx, int by, int ex, int ey,int nPixel) throws printLibException {
		if (Dbg)
			Log.d(TAG, "DRAW_Line...");
		
		if (btOper.hashCode() == nDevice){
			if (btOper.ST_STAUS != 2 ||btOper.pageMode == false)
				throw new printLibException(7);
			return graPrint.DrawALine(bx, by, ex, ey, nPixel,gbRotate);
		}
		else{
			wifiOperation lWifiOper = GetWifiObject(nDevice);
			if (lWifiOper==null)
				throw new printLibException(6);
			if (lWifiOper.pageMode != true){
				throw new printLibException(10);
			}
			return graPrint.DrawALine(bx, by, ex, ey, nPixel,gbRotate);
		}
		
	}

	/**
	 * nWidth and the dash arguments dotlen, dotGap, IntervalLen, Dots and PointGap are passed
	 * unchanged to graPrint.DrawADotLine together with gbRotate. The method returns that call's
	 * result.
	 */
	public boolean DRAW_DotLine(int nDevice,int nStartX, int nStartY,
			int nEndX, int nEndY, int nWidth,
			int dotlen,int dotGap,int IntervalLen, 
			int Dots,float PointGap) throws printLibException {
		if (Dbg)
			Log.d(TAG, "DRAW_DotLine...");
		if (btOper.hashCode() == nDevice){
			if (btOper.ST_STAUS != 2 ||btOper.pageMode == false)
				throw new printLibException(7);
			return graPrint.DrawADotLine(nStartX, nStartY, nEndX, nEndY, nWidth, dotlen, dotGap, IntervalLen, Dots, PointGap,gbRotate);
		}
		else{
			wifiOperation lWifiOper = GetWifiObject(nDevice);
			if (lWifiOper==null)
				throw new printLibException(6);
			if (lWifiOper.pageMode != true){
				throw new printLibException(10);
			}
			return graPrint.DrawADotLine(nStartX, nStartY, nEndX, nEndY, nWidth, dotlen, dotGap, IntervalLen, Dots, PointGap,gbRotate);
		}
		
	}

	/**
	 * 
	 * @param nDevice device index
	 * @param nX1     position x
	 */
	public boolean DRAW_Circle(int nDevice,int nX1, int nY1, int nX2, int nY2,
			boolean bFill ) throws printLibException {
		if (Dbg)
			Log.d(TAG, "DRAW_Circle...");
		// The two points (nX1, nY1) and (nX2, nY2), bFill and gbRotate go to graPrint.DrawACircle,
		// whose result is returned. Nothing is sent until CON_PageEnd.
		if (btOper.hashCode() == nDevice){
			if (btOper.ST_STAUS != 2 ||btOper.pageMode == false)
				throw new printLibException(7);
			return graPrint.DrawACircle(nX1, nY1, nX2, nY2, bFill,gbRotate);
		}
		else{
			wifiOperation lWifiOper = GetWifiObject(nDevice);
			if (lWifiOper==null)
				throw new printLibException(6);
			if (lWifiOper.pageMode != true){
				throw new printLibException(10);
			}
			return graPrint.DrawACircle(nX1, nY1, nX2, nY2, bFill,gbRotate);
		}
	}

	/**
	 * nPixel and bFcolor pass straight to graPrint.DrawARectangle along with both corner points
	 * and gbRotate.
	 */
	public boolean DRAW_Rectangle(int nDevice, int nX1, int nY1, int nX2, int nY2,
			int nPixel, boolean bFcolor ) throws printLibException {
		if (Dbg)
			Log.d(TAG, "DRAW_Rectangle...");
		if (btOper.hashCode() == nDevice){
			if (btOper.ST_STAUS != 2 ||btOper.pageMode == false)
				throw new printLibException(7);
			return graPrint.DrawARectangle(nX1, nY1, nX2, nY2, nPixel, bFcolor,gbRotate);
		}
		else{
			wifiOperation lWifiOper = GetWifiObject(nDevice);
			if (lWifiOper==null)
				throw new printLibException(6);
			if (lWifiOper.pageMode != true){
				throw new printLibException(10);
			}
			return graPrint.DrawARectangle(nX1, nY1, nX2, nY2, nPixel, bFcolor,gbRotate);
		}
	}

	/**
	 * Takes the same arguments as DRAW_Rectangle and hands them to graPrint.DrawAOval.
	 */
	public boolean DRAW_Oval(int nDevice, int nX1, int nY1, int nX2, int nY2,
			int nPixel,  boolean bFcolor ) throws printLibException {
		if (Dbg)
			Log.d(TAG, "DRAW_Rectangle...");
		if (btOper.hashCode() == nDevice){
			if (btOper.ST_STAUS != 2 ||btOper.pageMode == false)
				throw new printLibException(7);
			return graPrint.DrawAOval(nX1, nY1, nX2, nY2, nPixel, bFcolor,gbRotate);
		}
		else{
			wifiOperation lWifiOper = GetWifiObject(nDevice);
			if (lWifiOper==null)
				throw new printLibException(6);
			if (lWifiOper.pageMode != true){
				throw new printLibException(10);
			}
			return graPrint.DrawAOval(nX1, nY1, nX2, nY2, nPixel, bFcolor,gbRotate);
		}
	}                    

	/**
	 * Places strText at (startX, startY) with width through graPrint.DrawText. In this class
	 * graPrint's content reaches the printer only through PrintBitmap in CON_PageEnd, so the text
	 * travels inside that bitmap.
	 */
	public boolean DRAW_Text(int nDevice, 
			int startX,int startY,
			String strText,int width) throws printLibException{
		if (Dbg)
			Log.d(TAG, "DRAW_Text...");
		if (btOper.hashCode() == nDevice){
			if (btOper.ST_STAUS != 2 ||btOper.pageMode == false)
				throw new printLibException(7);
			return graPrint.DrawText(startX, startY, strText, width,gbRotate);
		}
		else{
			wifiOperation lWifiOper = GetWifiObject(nDevice);
			if (lWifiOper==null)
				throw new printLibException(6);
			if (lWifiOper.pageMode != true){
				throw new printLibException(10);
			}
			return graPrint.DrawText(startX, startY, strText, width,gbRotate);
		}
	}

	/**
	 * strFile is handed to graPrint.DrawPicture as given, with the position and gbRotate.
	 */
	public boolean DRAW_Picture(int nDevice, String 
			strFile,
			int PosX,int PosY) throws printLibException{
		if (Dbg)
			Log.d(TAG, "DRAW_Picture...");
		if (btOper.hashCode() == nDevice){
			if (btOper.ST_STAUS != 2 ||btOper.pageMode == false)
				throw new printLibException(7);
			return graPrint.DrawPicture(strFile, PosX, PosY,gbRotate);
		}
		else{
			wifiOperation lWifiOper = GetWifiObject(nDevice);
			if (lWifiOper==null)
				throw new printLibException(6);
			if (lWifiOper.pageMode != true){
				throw new printLibException(10);
			}
			return graPrint.DrawPicture(strFile, PosX, PosY,gbRotate);
		}
	}
	/**
	 * Same as the String overload, but takes an InputStream. This method does not close the
	 * stream, so the caller keeps that duty.
	 */
	public boolean DRAW_Picture(int nDevice, 
			   InputStream Inputfile,
			   int PosX,int PosY) throws printLibException{
		
		if (Dbg)
			Log.d(TAG, "DRAW_Picture...");
		if (btOper.hashCode() == nDevice){
			if (btOper.ST_STAUS != 2 ||btOper.pageMode == false)
				throw new printLibException(7);
			return graPrint.DrawPicture(Inputfile, PosX, PosY,gbRotate);
		}
		else{
			wifiOperation lWifiOper = GetWifiObject(nDevice);
			if (lWifiOper==null)
				throw new printLibException(6);
			if (lWifiOper.pageMode != true){
				throw new printLibException(10);
			}
			return graPrint.DrawPicture(Inputfile, PosX, PosY,gbRotate);
		}
	}
	
	/**
	 * Passes HRIFlag to setThinkness and height to setHeight, then draws strbarcode at (startX,
	 * startY) with gbRotate. The bars land on the shared canvas and reach the printer with the
	 * bitmap at CON_PageEnd.
	 */
	public boolean DRAW_Code128(int nDevice,int startX,int startY,
			int HRIFlag,int height,
			String strbarcode) throws printLibException{
		if (Dbg)
			Log.d(TAG, "DRAW_Text...");
		// The Code128 object is built before any check, around graPrint as it is at this moment,
		// so the checks below may still throw after it exists.
		Code128 pcode128 =  new Code128(graPrint);
		
		if (btOper.hashCode() == nDevice){
			if (btOper.ST_STAUS != 2 ||btOper.pageMode == false)
				throw new printLibException(7);
			pcode128.setThinkness(HRIFlag);
			pcode128.setHeight(height);
			pcode128.DrawBarcode(strbarcode, startX, startY,gbRotate);
		}
		else{
			wifiOperation lWifiOper = GetWifiObject(nDevice);
			if (lWifiOper==null)
				throw new printLibException(6);
			if (lWifiOper.pageMode != true){
				throw new printLibException(10);
			}
			pcode128.setThinkness(HRIFlag);
			pcode128.setHeight(height);
			pcode128.DrawBarcode(strbarcode, startX, startY,gbRotate);
		}
		return false;
	}
	
	/****
	 * label commands.
	 */
	
	public boolean LABLE_SetSize(int nDevice,float nXmm,float nYmm,boolean bWriteImmedAfly) throws printLibException{
		// The LABLE_ methods share one pattern. lablePrint builds a command String, and getBytes()
		// encodes it with the platform default charset. Bluetooth needs status 2 and an open page
		// (code 7) and writes at once. Wi-Fi needs a known handle (code 6) and an open page (code
		// 10) and queues until CON_PageEnd. Here nXmm, nYmm and bWriteImmedAfly go to
		// lableP.SetSize.
		if (Dbg)
			Log.d(TAG, "LABLE_SetSize...");
		if (btOper.hashCode() == nDevice){
			if (btOper.ST_STAUS != 2 ||btOper.pageMode == false)
				throw new printLibException(7);
			String SetSize = lableP.SetSize(nXmm, nYmm, bWriteImmedAfly);
			btOper.sendbuffer(SetSize.getBytes());
		}
		else{
			wifiOperation lWifiOper = GetWifiObject(nDevice);
			if (lWifiOper==null)
				throw new printLibException(6);
			if (lWifiOper.pageMode != true){
				throw new printLibException(10);
			}
			String SetSize = lableP.SetSize(nXmm, nYmm, bWriteImmedAfly);
			lWifiOper.addComList(SetSize.getBytes());
		}
		return false;
	}
	
	/**
	 * m, t1 and t2 go unchanged to lableP.SetCashDrawer. Unlike ASCII_CashDraw, the bluetooth path
	 * here also needs an open page.
	 */
	public boolean LABLE_SetCashDrawer(int nDevice,
			int m,
			int t1,
			int t2) throws printLibException{
		if (Dbg)
			Log.d(TAG, "LABLE_SetCashDrawer...");
		if (btOper.hashCode() == nDevice){
			if (btOper.ST_STAUS != 2 ||btOper.pageMode == false)
				throw new printLibException(7);
			String SetCashDrawer = lableP.SetCashDrawer(m, t1, t2);
			btOper.sendbuffer(SetCashDrawer.getBytes());
		}
		else{
			wifiOperation lWifiOper = GetWifiObject(nDevice);
			if (lWifiOper==null)
				throw new printLibException(6);
			if (lWifiOper.pageMode != true){
				throw new printLibException(10);
			}
			String SetCashDrawer = lableP.SetCashDrawer(m, t1, t2);
			lWifiOper.addComList(SetCashDrawer.getBytes());
		}
		return false;
	}

    /**
     * The float-and-flag arguments follow LABLE_SetSize; the string comes from lableP.SetGAP.
     */
    public boolean LABLE_SetGAP(int nDevice,float nX,float nY,boolean bWriteImmedAfly) throws printLibException{
    	if (Dbg)
			Log.d(TAG, "LABLE_SetGAP...");
		if (btOper.hashCode() == nDevice){
			if (btOper.ST_STAUS != 2 ||btOper.pageMode == false)
				throw new printLibException(7);
			String SetGAP = lableP.SetGAP(nX, nY, bWriteImmedAfly);
			btOper.sendbuffer(SetGAP.getBytes());
		}
		else{
			wifiOperation lWifiOper = GetWifiObject(nDevice);
			if (lWifiOper==null)
				throw new printLibException(6);
			if (lWifiOper.pageMode != true){
				throw new printLibException(10);
			}
			String SetGAP = lableP.SetGAP(nX, nY, bWriteImmedAfly);
			lWifiOper.addComList(SetGAP.getBytes());
		}    	
    	return false;
    }
    
    
    /**
     * nOffSet and bWriteImmedAfly go to lableP.SetOffSet, and the command is sent or queued in its
     * place in the page sequence.
     */
    public boolean LABLE_SetOffSet(int nDevice,float nOffSet,boolean bWriteImmedAfly) throws printLibException{
    	if (Dbg)
			Log.d(TAG, "LABLE_SetOffSet...");
		if (btOper.hashCode() == nDevice){
			if (btOper.ST_STAUS != 2 ||btOper.pageMode == false)
				throw new printLibException(7);
			String SetOffSet = lableP.SetOffSet(nOffSet, bWriteImmedAfly);
			btOper.sendbuffer(SetOffSet.getBytes());
		}
		else{
			wifiOperation lWifiOper = GetWifiObject(nDevice);
			if (lWifiOper==null)
				throw new printLibException(6);
			if (lWifiOper.pageMode != true){
				throw new printLibException(10);
			}
			String SetOffSet = lableP.SetOffSet(nOffSet, bWriteImmedAfly);
			lWifiOper.addComList(SetOffSet.getBytes());
		}    	
    	return false;
    }
    
    /**
     * nSpeed is not range-checked here; lableP.SetSpeed gets it as given.
     */
    public boolean LABLE_SetSpeed(int nDevice,int nSpeed) throws printLibException{
    	if (Dbg)
			Log.d(TAG, "LABLE_SetSpeed...");
		if (btOper.hashCode() == nDevice){
			if (btOper.ST_STAUS != 2 ||btOper.pageMode == false)
				throw new printLibException(7);
			String SetSpeed = lableP.SetSpeed(nSpeed);
			btOper.sendbuffer(SetSpeed.getBytes());
		}
		else{
			wifiOperation lWifiOper = GetWifiObject(nDevice);
			if (lWifiOper==null)
				throw new printLibException(6);
			if (lWifiOper.pageMode != true){
				throw new printLibException(10);
			}
			String SetSpeed = lableP.SetSpeed(nSpeed);
			lWifiOper.addComList(SetSpeed.getBytes());
		}    	
    	return false;
    }

    /**
     * nDensity is passed to lableP.SetDensity without any check.
     */
    public boolean LABLE_SetDensity(int nDevice,int nDensity) throws printLibException{
    	if (Dbg)
			Log.d(TAG, "LABLE_SetDensity...");
		if (btOper.hashCode() == nDevice){
			if (btOper.ST_STAUS != 2 ||btOper.pageMode == false)
				throw new printLibException(7);
			String SetDensity = lableP.SetDensity(nDensity);
			btOper.sendbuffer(SetDensity.getBytes());
		}
		else{
			wifiOperation lWifiOper = GetWifiObject(nDevice);
			if (lWifiOper==null)
				throw new printLibException(6);
			if (lWifiOper.pageMode != true){
				throw new printLibException(10);
			}
			String SetDensity = lableP.SetDensity(nDensity);
			lWifiOper.addComList(SetDensity.getBytes());
		}    	
    	return false;
    }
    
    /**
     * nDirection goes unchanged to lableP.SetDirection. Drawings on the graphic canvas are not
     * affected; they use gbRotate instead.
     */
    public boolean LABLE_SetDirection(int nDevice,int nDirection) throws printLibException{
    	if (Dbg)
			Log.d(TAG, "LABLE_SetDirection...");
		if (btOper.hashCode() == nDevice){
			if (btOper.ST_STAUS != 2 ||btOper.pageMode == false)
				throw new printLibException(7);
			String SetDirection = lableP.SetDirection(nDirection);
			btOper.sendbuffer(SetDirection.getBytes());
		}
		else{
			wifiOperation lWifiOper = GetWifiObject(nDevice);
			if (lWifiOper==null)
				throw new printLibException(6);
			if (lWifiOper.pageMode != true){
				throw new printLibException(10);
			}
			String SetDirection = lableP.SetDirection(nDirection);
			lWifiOper.addComList(SetDirection.getBytes());
		}    	
    	return false;
    }
    
    /**
     * nX and nY pass to lableP.SetReference unchanged.
     */
    public boolean LABLE_SetReference(int nDevice,int nX,int nY) throws printLibException{
    	if (Dbg)
			Log.d(TAG, "LABLE_SetReference...");
		if (btOper.hashCode() == nDevice){
			if (btOper.ST_STAUS != 2 ||btOper.pageMode == false)
				throw new printLibException(7);
			String SetReference = lableP.SetReference(nX, nY);
			btOper.sendbuffer(SetReference.getBytes());
		}
		else{
			wifiOperation lWifiOper = GetWifiObject(nDevice);
			if (lWifiOper==null)
				throw new printLibException(6);
			if (lWifiOper.pageMode != true){
				throw new printLibException(10);
			}
			String SetReference = lableP.SetReference(nX, nY);
			lWifiOper.addComList(SetReference.getBytes());
		}    	
    	return false;
    }
    
    /**
     * nShift is handed to lableP.SetShift and the resulting string is sent or queued.
     */
    public boolean LABLE_SetShift(int nDevice,int nShift) throws printLibException{
    	if (Dbg)
			Log.d(TAG, "LABLE_SetShift...");
		if (btOper.hashCode() == nDevice){
			if (btOper.ST_STAUS != 2 ||btOper.pageMode == false)
				throw new printLibException(7);
			String SetShift = lableP.SetShift( nShift);
			btOper.sendbuffer(SetShift.getBytes());
		}
		else{
			wifiOperation lWifiOper = GetWifiObject(nDevice);
			if (lWifiOper==null)
				throw new printLibException(6);
			if (lWifiOper.pageMode != true){
				throw new printLibException(10);
			}
			String SetShift = lableP.SetShift(nShift);
			lWifiOper.addComList(SetShift.getBytes());
		}    	
    	return false;
    }
    
    /**
     * nCodePage only selects the command sent to the printer. This class keeps encoding label
     * strings with getBytes(), except in LABLE_SetText, which uses gb2312.
     */
    public boolean LABLE_SetCodePage(int nDevice,int nCodePage) throws printLibException{
    	if (Dbg)
			Log.d(TAG, "LABLE_SetCodePage...");
		if (btOper.hashCode() == nDevice){
			if (btOper.ST_STAUS != 2 ||btOper.pageMode == false)
				throw new printLibException(7);
			String SetCodePage = lableP.SetCodePage( nCodePage);
			btOper.sendbuffer(SetCodePage.getBytes());
		}
		else{
			wifiOperation lWifiOper = GetWifiObject(nDevice);
			if (lWifiOper==null)
				throw new printLibException(6);
			if (lWifiOper.pageMode != true){
				throw new printLibException(10);
			}
			String SetCodePage = lableP.SetCodePage(nCodePage);
			lWifiOper.addComList(SetCodePage.getBytes());
		} 
		return false;
	}
	
	/**
	 * No arguments. The string from lableP.SetCLS is sent or queued under the usual LABLE_ checks.
	 */
	public boolean LABLE_SetCLS(int nDevice) throws printLibException{
		if (Dbg)
			Log.d(TAG, "LABLE_SetCLS...");
		if (btOper.hashCode() == nDevice){
			if (btOper.ST_STAUS != 2 ||btOper.pageMode == false)
				throw new printLibException(7);
			String SetCLS = lableP.SetCLS();
			btOper.sendbuffer(SetCLS.getBytes());
		}
		else{
			wifiOperation lWifiOper = GetWifiObject(nDevice);
			if (lWifiOper==null)
				throw new printLibException(6);
			if (lWifiOper.pageMode != true){
				throw new printLibException(10);
			}
			String SetCLS = lableP.SetCLS();
			lWifiOper.addComList(SetCLS.getBytes());
		} 
		return false;
	}
	
	/**
	 * nPoint goes to lableP.SetFeed unchanged.
	 */
	public boolean LABLE_SetFeed(int nDevice,int nPoint) throws printLibException{
		if (Dbg)
			Log.d(TAG, "LABLE_SetFeed...");
		if (btOper.hashCode() == nDevice){
			if (btOper.ST_STAUS != 2 ||btOper.pageMode == false)
				throw new printLibException(7);
			String SetFeed = lableP.SetFeed(nPoint);
			btOper.sendbuffer(SetFeed.getBytes());
		}
		else{
			wifiOperation lWifiOper = GetWifiObject(nDevice);
			if (lWifiOper==null)
				throw new printLibException(6);
			if (lWifiOper.pageMode != true){
				throw new printLibException(10);
			}
			String SetFeed = lableP.SetFeed(nPoint);
			lWifiOper.addComList(SetFeed.getBytes());
		} 
		return false;
	}
	
	/**
	 * nPoint goes to lableP.SetBackFeed unchanged.
	 */
	public boolean LABLE_SetBackFeed(int nDevice,int nPoint) throws printLibException{
		if (Dbg)
			Log.d(TAG, "LABLE_SetBackFeed...");
		if (btOper.hashCode() == nDevice){
			if (btOper.ST_STAUS != 2 ||btOper.pageMode == false)
				throw new printLibException(7);
			String SetBackFeed = lableP.SetBackFeed(nPoint);
			btOper.sendbuffer(SetBackFeed.getBytes());
		}
		else{
			wifiOperation lWifiOper = GetWifiObject(nDevice);
			if (lWifiOper==null)
				throw new printLibException(6);
			if (lWifiOper.pageMode != true){
				throw new printLibException(10);
			}
			String SetBackFeed = lableP.SetBackFeed(nPoint);
			lWifiOper.addComList(SetBackFeed.getBytes());
		} 
		return false;
	}
	
	/**
	 * This is separate from CON_PageEnd's bFormFeed byte. It sends lableP.SetFormFeed's string as
	 * a command in its own place in the sequence.
	 */
	public boolean LABLE_SetFormFeed(int nDevice) throws printLibException{
		if (Dbg)
			Log.d(TAG, "LABLE_SetFormFeed...");
		if (btOper.hashCode() == nDevice){
			if (btOper.ST_STAUS != 2 ||btOper.pageMode == false)
				throw new printLibException(7);
			String SetFormFeed = lableP.SetFormFeed();
			btOper.sendbuffer(SetFormFeed.getBytes());
		}
		else{
			wifiOperation lWifiOper = GetWifiObject(nDevice);
			if (lWifiOper==null)
				throw new printLibException(6);
			if (lWifiOper.pageMode != true){
				throw new printLibException(10);
			}
			String SetFormFeed = lableP.SetFormFeed();
			lWifiOper.addComList(SetFormFeed.getBytes());
		} 
		return false;
	}
	
	
	/**
	 * No arguments. lableP.SetHome supplies the whole command.
	 */
	public boolean LABLE_SetHome(int nDevice) throws printLibException{
		if (Dbg)
			Log.d(TAG, "LABLE_SetHome...");
		if (btOper.hashCode() == nDevice){
			if (btOper.ST_STAUS != 2 ||btOper.pageMode == false)
				throw new printLibException(7);
			String SetHome = lableP.SetHome();
			btOper.sendbuffer(SetHome.getBytes());
		}
		else{
			wifiOperation lWifiOper = GetWifiObject(nDevice);
			if (lWifiOper==null)
				throw new printLibException(6);
			if (lWifiOper.pageMode != true){
				throw new printLibException(10);
			}
			String SetHome = lableP.SetHome();
			lWifiOper.addComList(SetHome.getBytes());
		} 
		return false;
	}
	
	
	/**
	 * The two-argument form calls lableP.SetPrint(nPrint, nDo). The overload below calls the
	 * one-argument builder instead, so the two can produce different command text.
	 */
	public boolean LABLE_SetPrint(int nDevice,int nPrint,int nDo) throws printLibException{
		if (Dbg)
			Log.d(TAG, "LABLE_SetPrint...");
		if (btOper.hashCode() == nDevice){
			if (btOper.ST_STAUS != 2 ||btOper.pageMode == false)
				throw new printLibException(7);
			String SetPrint = lableP.SetPrint(nPrint,nDo);
			btOper.sendbuffer(SetPrint.getBytes());
		}
		else{
			wifiOperation lWifiOper = GetWifiObject(nDevice);
			if (lWifiOper==null)
				throw new printLibException(6);
			if (lWifiOper.pageMode != true){
				throw new printLibException(10);
			}
			String SetPrint = lableP.SetPrint(nPrint,nDo);
			lWifiOper.addComList(SetPrint.getBytes());
		} 
		return false;
	}
	
	
	/**
	 * The one-argument form builds its command from lableP.SetPrint(nPrint) alone.
	 */
	public boolean LABLE_SetPrint(int nDevice,int nPrint) throws printLibException{
		if (Dbg)
			Log.d(TAG, "LABLE_SetPrint...");
		if (btOper.hashCode() == nDevice){
			if (btOper.ST_STAUS != 2 ||btOper.pageMode == false)
				throw new printLibException(7);
			String SetPrint = lableP.SetPrint(nPrint);
			btOper.sendbuffer(SetPrint.getBytes());
		}
		else{
			wifiOperation lWifiOper = GetWifiObject(nDevice);
			if (lWifiOper==null)
				throw new printLibException(6);
			if (lWifiOper.pageMode != true){
				throw new printLibException(10);
			}
			String SetPrint = lableP.SetPrint(nPrint);
			lWifiOper.addComList(SetPrint.getBytes());
		} 
		return false;
	}
	
	
	/**
	 * nLevel and nInt go to lableP.SetSound in that order.
	 */
	public boolean LABLE_SetSound(int nDevice,int nLevel,int nInt) throws printLibException{
		if (Dbg)
			Log.d(TAG, "LABLE_SetSound...");
		if (btOper.hashCode() == nDevice){
			if (btOper.ST_STAUS != 2 ||btOper.pageMode == false)
				throw new printLibException(7);
			String SetSound = lableP.SetSound(nLevel,nInt);
			btOper.sendbuffer(SetSound.getBytes());
		}
		else{
			wifiOperation lWifiOper = GetWifiObject(nDevice);
			if (lWifiOper==null)
				throw new printLibException(6);
			if (lWifiOper.pageMode != true){
				throw new printLibException(10);
			}
			String SetSound = lableP.SetSound(nLevel,nInt);
			lWifiOper.addComList(SetSound.getBytes());
		} 
		return false;
	}
	
	/**
	 * nP and bQFeed go to lableP.SetLimitFeed in that order.
	 */
	public boolean LABLE_SetLimitFeed(int nDevice,int nP,boolean bQFeed) throws printLibException{
		if (Dbg)
			Log.d(TAG, "LABLE_SetLimitFeed...");
		if (btOper.hashCode() == nDevice){
			if (btOper.ST_STAUS != 2 ||btOper.pageMode == false)
				throw new printLibException(7);
			String SetLimitFeed = lableP.SetLimitFeed(nP,bQFeed);
			btOper.sendbuffer(SetLimitFeed.getBytes());
		}
		else{
			wifiOperation lWifiOper = GetWifiObject(nDevice);
			if (lWifiOper==null)
				throw new printLibException(6);
			if (lWifiOper.pageMode != true){
				throw new printLibException(10);
			}
			String SetLimitFeed = lableP.SetLimitFeed(nP,bQFeed);
			lWifiOper.addComList(SetLimitFeed.getBytes());
		} 
		return false;
	}
	
	/**
	 * No arguments. The command comes from lableP.SetSelfTest and is sent or queued like the
	 * others.
	 */
	public boolean LABLE_SetSelfTest(int nDevice) throws printLibException{
		if (Dbg)
			Log.d(TAG, "LABLE_SetSelfTest...");
		if (btOper.hashCode() == nDevice){
			if (btOper.ST_STAUS != 2 ||btOper.pageMode == false)
				throw new printLibException(7);
			String SetSelfTest = lableP.SetSelfTest();
			btOper.sendbuffer(SetSelfTest.getBytes());
		}
		else{
			wifiOperation lWifiOper = GetWifiObject(nDevice);
			if (lWifiOper==null)
				throw new printLibException(6);
			if (lWifiOper.pageMode != true){
				throw new printLibException(10);
			}
			String SetSelfTest = lableP.SetSelfTest();
			lWifiOper.addComList(SetSelfTest.getBytes());
		} 
		return false;
	}
	
	
	/**
	 * The four floats x, y, width and height pass to lableP.SetBar as given.
	 */
	public boolean LABLE_SetBar(int nDevice,float x,float y,float width,float height) throws printLibException{
		if (Dbg)
			Log.d(TAG, "LABLE_SetBar...");
		if (btOper.hashCode() == nDevice){
			if (btOper.ST_STAUS != 2 ||btOper.pageMode == false)
				throw new printLibException(7);
			String SetBar = lableP.SetBar(x, y, width, height);
			btOper.sendbuffer(SetBar.getBytes());
		}
		else{
			wifiOperation lWifiOper = GetWifiObject(nDevice);
			if (lWifiOper==null)
				throw new printLibException(6);
			if (lWifiOper.pageMode != true){
				throw new printLibException(10);
			}
			String SetBar = lableP.SetBar(x, y, width, height);
			lWifiOper.addComList(SetBar.getBytes());
		} 
		return false;
	}
	
	/**
	 * All nine arguments go to lableP.SetBarCode in order: the type as a String, then sizes,
	 * readable and rotation, and astring as the content. The content is encoded with the default
	 * charset along with the rest of the command.
	 */
	public boolean LABLE_SetBarCode(int nDevice,
			int Xpos, int Ypos, 
			String type,
			int width,int ratio,int height,
			int readable,int rotation,
			String astring) throws printLibException{
		if (Dbg)
			Log.d(TAG, "LABLE_SetBarCode...");
		if (btOper.hashCode() == nDevice){
			if (btOper.ST_STAUS != 2 ||btOper.pageMode == false)
				throw new printLibException(7);
			String SetBarCode = lableP.SetBarCode(Xpos, Ypos, type, width, ratio, height, readable, rotation, astring);
			btOper.sendbuffer(SetBarCode.getBytes());
		}
		else{
			wifiOperation lWifiOper = GetWifiObject(nDevice);
			if (lWifiOper==null)
				throw new printLibException(6);
			if (lWifiOper.pageMode != true){
				throw new printLibException(10);
			}
			String SetBarCode = lableP.SetBarCode(Xpos, Ypos, type, width, ratio, height, readable, rotation, astring);
			lWifiOper.addComList(SetBarCode.getBytes());
		} 
		return false;
	}
	
	
	/**
	 * Both corners and tick pass to lableP.SetBox unchanged.
	 */
	public boolean LABLE_SetBox(int nDevice,int xstart, int ystart, int xend, int yend,int tick) throws printLibException{
		if (Dbg)
			Log.d(TAG, "LABLE_SetBox...");
		if (btOper.hashCode() == nDevice){
			if (btOper.ST_STAUS != 2 ||btOper.pageMode == false)
				throw new printLibException(7);
			String SetBox = lableP.SetBox(xstart, ystart, xend, yend, tick);
			btOper.sendbuffer(SetBox.getBytes());
		}
		else{
			wifiOperation lWifiOper = GetWifiObject(nDevice);
			if (lWifiOper==null)
				throw new printLibException(6);
			if (lWifiOper.pageMode != true){
				throw new printLibException(10);
			}
			String SetBox = lableP.SetBox(xstart, ystart, xend, yend, tick);
			lWifiOper.addComList(SetBox.getBytes());
		} 
		return false;
	}
	
	
	/**
	 * path is passed to lableP.SetBitmap as a String together with the position, width, y_ps and
	 * mode. This method reads no file itself.
	 */
	public boolean LABLE_SetBitmap(int nDevice,int x, int y, int width,int y_ps, int mode, String path) throws printLibException{
		if (Dbg)
			Log.d(TAG, "LABLE_SetBitmap...");
		if (btOper.hashCode() == nDevice){
			if (btOper.ST_STAUS != 2 ||btOper.pageMode == false)
				throw new printLibException(7);
			String SetBitmap = lableP.SetBitmap(x, y, width, y_ps, mode, path);
			btOper.sendbuffer(SetBitmap.getBytes());
		}
		else{
			wifiOperation lWifiOper = GetWifiObject(nDevice);
			if (lWifiOper==null)
				throw new printLibException(6);
			if (lWifiOper.pageMode != true){
				throw new printLibException(10);
			}
			String SetBitmap = lableP.SetBitmap(x, y, width, y_ps, mode, path);
			lWifiOper.addComList(SetBitmap.getBytes());
		} 
		return false;
	}
	
	/**
	 * x, y and path go to lableP.SetPutBmp. Only the resulting command string is sent.
	 */
	public boolean LABLE_SetPutBmp(int nDevice,int x,int y,String path) throws printLibException{
		if (Dbg)
			Log.d(TAG, "LABLE_SetPutBmp...");
		if (btOper.hashCode() == nDevice){
			if (btOper.ST_STAUS != 2 ||btOper.pageMode == false)
				throw new printLibException(7);
			String SetPutBmp = lableP.SetPutBmp(x, y, path);
			btOper.sendbuffer(SetPutBmp.getBytes());
		}
		else{
			wifiOperation lWifiOper = GetWifiObject(nDevice);
			if (lWifiOper==null)
				throw new printLibException(6);
			if (lWifiOper.pageMode != true){
				throw new printLibException(10);
			}
			String SetPutBmp = lableP.SetPutBmp(x, y, path);
			lWifiOper.addComList(SetPutBmp.getBytes());
		} 
		return false;
	}
	
	/**
	 * Same form as LABLE_SetPutBmp, built by lableP.SetPutPcx.
	 */
	public boolean LABLE_SetPutPcx(int nDevice,int x,int y,String path) throws printLibException{
		if (Dbg)
			Log.d(TAG, "LABLE_SetPutPcx...");
		if (btOper.hashCode() == nDevice){
			if (btOper.ST_STAUS != 2 ||btOper.pageMode == false)
				throw new printLibException(7);
			String SetPutPcx = lableP.SetPutPcx(x, y, path);
			btOper.sendbuffer(SetPutPcx.getBytes());
		}
		else{
			wifiOperation lWifiOper = GetWifiObject(nDevice);
			if (lWifiOper==null)
				throw new printLibException(6);
			if (lWifiOper.pageMode != true){
				throw new printLibException(10);
			}
			String SetPutPcx = lableP.SetPutPcx(x, y, path);
			lWifiOper.addComList(SetPutPcx.getBytes());
		} 
		return false;
	}
	
	/**
	 * The four corner values go to lableP.SetErase unchanged.
	 */
	public boolean LABLE_SetErase(int nDevice,int x1,int y1,int x2,int y2) throws printLibException{
		if (Dbg)
			Log.d(TAG, "LABLE_SetErase...");
		if (btOper.hashCode() == nDevice){
			if (btOper.ST_STAUS != 2 ||btOper.pageMode == false)
				throw new printLibException(7);
			String SetErase = lableP.SetErase(x1, y1, x2, y2);
			btOper.sendbuffer(SetErase.getBytes());
		}
		else{
			wifiOperation lWifiOper = GetWifiObject(nDevice);
			if (lWifiOper==null)
				throw new printLibException(6);
			if (lWifiOper.pageMode != true){
				throw new printLibException(10);
			}
			String SetErase = lableP.SetErase(x1, y1, x2, y2);
			lWifiOper.addComList(SetErase.getBytes());
		} 
		return false;
	}
	
	/**
	 * Same four-value form as LABLE_SetErase, built by lableP.SetReverse.
	 */
	public boolean LABLE_SetReverse(int nDevice,int x1,int y1,int x2,int y2) throws printLibException{
		if (Dbg)
			Log.d(TAG, "LABLE_SetReverse...");
		if (btOper.hashCode() == nDevice){
			if (btOper.ST_STAUS != 2 ||btOper.pageMode == false)
				throw new printLibException(7);
			String SetReverse = lableP.SetReverse(x1, y1, x2, y2);
			btOper.sendbuffer(SetReverse.getBytes());
		}
		else{
			wifiOperation lWifiOper = GetWifiObject(nDevice);
			if (lWifiOper==null)
				throw new printLibException(6);
			if (lWifiOper.pageMode != true){
				throw new printLibException(10);
			}
			String SetReverse = lableP.SetReverse(x1, y1, x2, y2);
			lWifiOper.addComList(SetReverse.getBytes());
		} 
		return false;
	}
	
	/**
	 * Unlike the other LABLE_ methods, both branches encode the command with gb2312. strType is
	 * only an argument to lableP.SetText and does not change that byte encoding.
	 */
	public boolean LABLE_SetText(int nDevice, int x, int y, String strText, int size,int width, int mode,String strType) throws printLibException, UnsupportedEncodingException{
		if (Dbg)
			Log.d(TAG, "LABLE_SetText...");
		if (btOper.hashCode() == nDevice){
			if (btOper.ST_STAUS != 2 ||btOper.pageMode == false)
				throw new printLibException(7);
			String SetText = lableP.SetText(x, y, strText, size, width, mode,strType);
			btOper.sendbuffer(SetText.getBytes("gb2312"));
		}
		else{
			wifiOperation lWifiOper = GetWifiObject(nDevice);
			if (lWifiOper==null)
				throw new printLibException(6);
			if (lWifiOper.pageMode != true){
				throw new printLibException(10);
			}
			String SetText = lableP.SetText(x, y, strText, size, width, mode,strType);
			// Encoding with the "gb2312" charset name is what makes this method declare
			// UnsupportedEncodingException. The bluetooth branch above uses the same charset.
			lWifiOper.addComList(SetText.getBytes("gb2312"));
		} 
		return false;
	}
	
	/**
	 * No arguments. The command comes from lableP.SetPrinterAtt. Nothing is read back from the
	 * printer here, since only sendbuffer or addComList is called.
	 */
	public boolean LABLE_SetPrinterAtt(int nDevice) throws printLibException{
		if (Dbg)
			Log.d(TAG, "LABLE_SetPrinterAtt...");
		if (btOper.hashCode() == nDevice){
			if (btOper.ST_STAUS != 2 ||btOper.pageMode == false)
				throw new printLibException(7);
			String SetPrinterAtt = lableP.SetPrinterAtt();
			btOper.sendbuffer(SetPrinterAtt.getBytes());
		}
		else{
			wifiOperation lWifiOper = GetWifiObject(nDevice);
			if (lWifiOper==null)
				throw new printLibException(6);
			if (lWifiOper.pageMode != true){
				throw new printLibException(10);
			}
			String SetPrinterAtt = lableP.SetPrinterAtt();
			lWifiOper.addComList(SetPrinterAtt.getBytes());
		} 
		return false;
	}
	
	/**
	 * No arguments. lableP.SetPrinterRestart supplies the command string.
	 */
	public boolean LABLE_SetPrinterRestart(int nDevice) throws printLibException{
		if (Dbg)
			Log.d(TAG, "LABLE_SetPrinterRestart...");
		if (btOper.hashCode() == nDevice){
			if (btOper.ST_STAUS != 2 ||btOper.pageMode == false)
				throw new printLibException(7);
			String SetPrinterRestart = lableP.SetPrinterRestart();
			btOper.sendbuffer(SetPrinterRestart.getBytes());
		}
		else{
			wifiOperation lWifiOper = GetWifiObject(nDevice);
			if (lWifiOper==null)
				throw new printLibException(6);
			if (lWifiOper.pageMode != true){
				throw new printLibException(10);
			}
			String SetPrinterRestart = lableP.SetPrinterRestart();
			lWifiOper.addComList(SetPrinterRestart.getBytes());
		} 
		return false;
	}
	
	/**
	 * No arguments. Like the other query-style LABLE_ methods, it only sends or queues the command
	 * and reads no reply.
	 */
	public boolean LABLE_SetPrinterLength(int nDevice) throws printLibException{
		if (Dbg)
			Log.d(TAG, "LABLE_SetPrinterLength...");
		if (btOper.hashCode() == nDevice){
			if (btOper.ST_STAUS != 2 ||btOper.pageMode == false)
				throw new printLibException(7);
			String SetPrinterLength = lableP.SetPrinterLength();
			btOper.sendbuffer(SetPrinterLength.getBytes());
		}
		else{
			wifiOperation lWifiOper = GetWifiObject(nDevice);
			if (lWifiOper==null)
				throw new printLibException(6);
			if (lWifiOper.pageMode != true){
				throw new printLibException(10);
			}
			String SetPrinterLength = lableP.SetPrinterLength();
			lWifiOper.addComList(SetPrinterLength.getBytes());
		} 
		return false;
	}

	/**
	 * No arguments. lableP.SetPrinterMemSize supplies the command, and no answer is collected.
	 */
	public boolean LABLE_SetPrinterMemSize(int nDevice) throws printLibException{
		if (Dbg)
			Log.d(TAG, "LABLE_SetPrinterMemSize...");
		if (btOper.hashCode() == nDevice){
			if (btOper.ST_STAUS != 2 ||btOper.pageMode == false)
				throw new printLibException(7);
			String SetPrinterMemSize = lableP.SetPrinterMemSize();
			btOper.sendbuffer(SetPrinterMemSize.getBytes());
		}
		else{
			wifiOperation lWifiOper = GetWifiObject(nDevice);
			if (lWifiOper==null)
				throw new printLibException(6);
			if (lWifiOper.pageMode != true){
				throw new printLibException(10);
			}
			String SetPrinterMemSize = lableP.SetPrinterMemSize();
			lWifiOper.addComList(SetPrinterMemSize.getBytes());
		} 
		return false;
	}
	
	/**
	 * No arguments. The string from lableP.SetPrinterBeiFen is sent or queued.
	 */
	public boolean LABLE_SetPrinterBeiFen(int nDevice) throws printLibException{
		if (Dbg)
			Log.d(TAG, "LABLE_SetPrinterBeiFen...");
		if (btOper.hashCode() == nDevice){
			if (btOper.ST_STAUS != 2 ||btOper.pageMode == false)
				throw new printLibException(7);
			String SetPrinterBeiFen = lableP.SetPrinterBeiFen();
			btOper.sendbuffer(SetPrinterBeiFen.getBytes());
		}
		else{
			wifiOperation lWifiOper = GetWifiObject(nDevice);
			if (lWifiOper==null)
				throw new printLibException(6);
			if (lWifiOper.pageMode != true){
				throw new printLibException(10);
			}
			String SetPrinterBeiFen = lableP.SetPrinterBeiFen();
			lWifiOper.addComList(SetPrinterBeiFen.getBytes());
		} 
		return false;
	}

	/**
	 * No arguments. lableP.SetPrinterFileName builds the command, and the method returns without
	 * reading a reply.
	 */
	public boolean LABLE_SetPrinterFileName(int nDevice) throws printLibException{
		if (Dbg)
			Log.d(TAG, "LABLE_SetPrinterFileName...");
		if (btOper.hashCode() == nDevice){
			if (btOper.ST_STAUS != 2 ||btOper.pageMode == false)
				throw new printLibException(7);
			String SetPrinterFileName = lableP.SetPrinterFileName();
			btOper.sendbuffer(SetPrinterFileName.getBytes());
		}
		else{
			wifiOperation lWifiOper = GetWifiObject(nDevice);
			if (lWifiOper==null)
				throw new printLibException(6);
			if (lWifiOper.pageMode != true){
				throw new printLibException(10);
			}
			String SetPrinterFileName = lableP.SetPrinterFileName();
			lWifiOper.addComList(SetPrinterFileName.getBytes());
		} 
		return false;
	}
	
	/**
	 * No arguments. lableP.SetPrinterReadCodePage supplies the command string.
	 */
	public boolean LABLE_SetPrinterReadCodePage(int nDevice) throws printLibException{
		if (Dbg)
			Log.d(TAG, "LABLE_SetPrinterReadCodePage...");
		if (btOper.hashCode() == nDevice){
			if (btOper.ST_STAUS != 2 ||btOper.pageMode == false)
				throw new printLibException(7);
			String SetPrinterReadCodePage = lableP.SetPrinterReadCodePage();
			btOper.sendbuffer(SetPrinterReadCodePage.getBytes());
		}
		else{
			wifiOperation lWifiOper = GetWifiObject(nDevice);
			if (lWifiOper==null)
				throw new printLibException(6);
			if (lWifiOper.pageMode != true){
				throw new printLibException(10);
			}
			String SetPrinterReadCodePage = lableP.SetPrinterReadCodePage();
			lWifiOper.addComList(SetPrinterReadCodePage.getBytes());
		} 
		return false;
	}
	
	/**
	 * No arguments. The command from lableP.SetPrinterVersionNum is sent, and no version text
	 * comes back through this method.
	 */
	public boolean LABLE_SetPrinterVersionNum(int nDevice) throws printLibException{
		if (Dbg)
			Log.d(TAG, "LABLE_SetPrinterVersionNum...");
		if (btOper.hashCode() == nDevice){
			if (btOper.ST_STAUS != 2 ||btOper.pageMode == false)
				throw new printLibException(7);
			String SetPrinterVersionNum = lableP.SetPrinterVersionNum();
			btOper.sendbuffer(SetPrinterVersionNum.getBytes());
		}
		else{
			wifiOperation lWifiOper = GetWifiObject(nDevice);
			if (lWifiOper==null)
				throw new printLibException(6);
			if (lWifiOper.pageMode != true){
				throw new printLibException(10);
			}
			String SetPrinterVersionNum = lableP.SetPrinterVersionNum();
			lWifiOper.addComList(SetPrinterVersionNum.getBytes());
		} 
		return false;
	}
	
	/**
	 * code, CRC, nbyte and binarydata go into lableP.SetDownLoad. The result is a String encoded
	 * with the default charset, so binarydata reaches the printer as that charset's bytes, not as
	 * raw bytes.
	 */
	public boolean LABLE_SetDownLoad(int nDevice, String  code,boolean CRC,int nbyte, String binarydata) throws printLibException{
		if (Dbg)
			Log.d(TAG, "LABLE_SetDownLoad...");
		if (btOper.hashCode() == nDevice){
			if (btOper.ST_STAUS != 2 ||btOper.pageMode == false)
				throw new printLibException(7);
			String SetDownLoad = lableP.SetDownLoad(code, CRC, nbyte, binarydata);
			btOper.sendbuffer(SetDownLoad.getBytes());
		}
		else{
			wifiOperation lWifiOper = GetWifiObject(nDevice);
			if (lWifiOper==null)
				throw new printLibException(6);
			if (lWifiOper.pageMode != true){
				throw new printLibException(10);
			}
			String SetDownLoad = lableP.SetDownLoad(code, CRC, nbyte, binarydata);
			lWifiOper.addComList(SetDownLoad.getBytes());
		} 
		return false;
	}
	
	/**
	 * No arguments. The string from lableP.SetEOP is sent or queued.
	 */
	public boolean LABLE_SetEOP(int nDevice) throws printLibException{
		if (Dbg)
			Log.d(TAG, "LABLE_SetEOP...");
		if (btOper.hashCode() == nDevice){
			if (btOper.ST_STAUS != 2 ||btOper.pageMode == false)
				throw new printLibException(7);
			String SetEOP = lableP.SetEOP();
			btOper.sendbuffer(SetEOP.getBytes());
		}
		else{
			wifiOperation lWifiOper = GetWifiObject(nDevice);
			if (lWifiOper==null)
				throw new printLibException(6);
			if (lWifiOper.pageMode != true){
				throw new printLibException(10);
			}
			String SetEOP = lableP.SetEOP();
			lWifiOper.addComList(SetEOP.getBytes());
		} 
		return false;
	}
	
	/**
	 * No arguments. lableP.SetFILE supplies the command.
	 */
	public boolean LABLE_SetFILE(int nDevice) throws printLibException{
		if (Dbg)
			Log.d(TAG, "LABLE_SetFILE...");
		if (btOper.hashCode() == nDevice){
			if (btOper.ST_STAUS != 2 ||btOper.pageMode == false)
				throw new printLibException(7);
			String SetFILE = lableP.SetFILE();
			btOper.sendbuffer(SetFILE.getBytes());
		}
		else{
			wifiOperation lWifiOper = GetWifiObject(nDevice);
			if (lWifiOper==null)
				throw new printLibException(6);
			if (lWifiOper.pageMode != true){
				throw new printLibException(10);
			}
			String SetFILE = lableP.SetFILE();
			lWifiOper.addComList(SetFILE.getBytes());
		} 
		return false;
	}
	
	/**
	 * fileName goes to lableP.SetKILL as given and is encoded with the default charset.
	 */
	public boolean LABLE_SetKILL(int nDevice, String fileName) throws printLibException{
		if (Dbg)
			Log.d(TAG, "LABLE_SetKILL...");
		if (btOper.hashCode() == nDevice){
			if (btOper.ST_STAUS != 2 ||btOper.pageMode == false)
				throw new printLibException(7);
			String SetKILL = lableP.SetKILL(fileName);
			btOper.sendbuffer(SetKILL.getBytes());
		}
		else{
			wifiOperation lWifiOper = GetWifiObject(nDevice);
			if (lWifiOper==null)
				throw new printLibException(6);
			if (lWifiOper.pageMode != true){
				throw new printLibException(10);
			}
			String SetKILL = lableP.SetKILL(fileName);
			lWifiOper.addComList(SetKILL.getBytes());
		} 
		return false;
	}
	
	/**
	 * No arguments. The command comes from lableP.SetMOVE.
	 */
	public boolean LABLE_SetMOVE(int nDevice) throws printLibException{
		if (Dbg)
			Log.d(TAG, "LABLE_SetMOVE...");
		if (btOper.hashCode() == nDevice){
			if (btOper.ST_STAUS != 2 ||btOper.pageMode == false)
				throw new printLibException(7);
			String SetMOVE = lableP.SetMOVE();
			btOper.sendbuffer(SetMOVE.getBytes());
		}
		else{
			wifiOperation lWifiOper = GetWifiObject(nDevice);
			if (lWifiOper==null)
				throw new printLibException(6);
			if (lWifiOper.pageMode != true){
				throw new printLibException(10);
			}
			String SetMOVE = lableP.SetMOVE();
			lWifiOper.addComList(SetMOVE.getBytes());
		} 
		return false;
	}
	
	/**
	 * fileName goes to lableP.SetRUN as given and is encoded with the default charset.
	 */
	public boolean LABLE_SetRUN(int nDevice, String fileName) throws printLibException{
		if (Dbg)
			Log.d(TAG, "LABLE_SetRUN...");
		if (btOper.hashCode() == nDevice){
			if (btOper.ST_STAUS != 2 ||btOper.pageMode == false)
				throw new printLibException(7);
			String SetRUN = lableP.SetRUN(fileName);
			btOper.sendbuffer(SetRUN.getBytes());
		}
		else{
			wifiOperation lWifiOper = GetWifiObject(nDevice);
			if (lWifiOper==null)
				throw new printLibException(6);
			if (lWifiOper.pageMode != true){
				throw new printLibException(10);
			}
			String SetRUN = lableP.SetRUN(fileName);
			lWifiOper.addComList(SetRUN.getBytes());
		} 
		return false;
	}
	
	/**
	 * LABLEOUTFUN command
	 */
	
	public boolean LABLEOUTFUN_SetCounter(int nDevice, int nCheck,int nCounter) throws printLibException{
		// The LABLEOUTFUN_ methods use the same checks and default-charset encoding as the LABLE_
		// methods. Here nCheck and nCounter go to lableP.OUTFUN_SetCounter.
		if (Dbg)
			Log.d(TAG, "LABLEOUTFUN_SetCounter...");
		if (btOper.hashCode() == nDevice){
			if (btOper.ST_STAUS != 2 ||btOper.pageMode == false)
				throw new printLibException(7);
			String SetCounter = lableP.OUTFUN_SetCounter(nCheck, nCounter);
			btOper.sendbuffer(SetCounter.getBytes());
		}
		else{
			wifiOperation lWifiOper = GetWifiObject(nDevice);
			if (lWifiOper==null)
				throw new printLibException(6);
			if (lWifiOper.pageMode != true){
				throw new printLibException(10);
			}
			String SetCounter = lableP.OUTFUN_SetCounter(nCheck, nCounter);
			lWifiOper.addComList(SetCounter.getBytes());
		}
		return false;
	}
	
	/**
	 * szValue1 and szValue2 pass to lableP.OUTFUN_SETKEYONOFF unchanged.
	 */
	public boolean LABLEOUTFUN_SETKEYONOFF(int nDevice, String szValue1,String szValue2) throws printLibException{
		if (Dbg)
			Log.d(TAG, "LABLEOUTFUN_SETKEYONOFF...");
		if (btOper.hashCode() == nDevice){
			if (btOper.ST_STAUS != 2 ||btOper.pageMode == false)
				throw new printLibException(7);
			String SETKEYONOFF = lableP.OUTFUN_SETKEYONOFF(szValue1, szValue2);
			btOper.sendbuffer(SETKEYONOFF.getBytes());
		}
		else{
			wifiOperation lWifiOper = GetWifiObject(nDevice);
			if (lWifiOper==null)
				throw new printLibException(6);
			if (lWifiOper.pageMode != true){
				throw new printLibException(10);
			}
			String SETKEYONOFF = lableP.OUTFUN_SETKEYONOFF(szValue1, szValue2);
			lWifiOper.addComList(SETKEYONOFF.getBytes());
		}
		return false;
	}
	
	/**
	 * nOnOff is a String and is passed to lableP.OUTFUN_SETPEEL as given; this method does not
	 * check it.
	 */
	public boolean LABLEOUTFUN_SETPEEL(int nDevice, String nOnOff) throws printLibException{
		if (Dbg)
			Log.d(TAG, "LABLEOUTFUN_SETPEEL...");
		if (btOper.hashCode() == nDevice){
			if (btOper.ST_STAUS != 2 ||btOper.pageMode == false)
				throw new printLibException(7);
			String SETPEEL = lableP.OUTFUN_SETPEEL(nOnOff);
			btOper.sendbuffer(SETPEEL.getBytes());
		}
		else{
			wifiOperation lWifiOper = GetWifiObject(nDevice);
			if (lWifiOper==null)
				throw new printLibException(6);
			if (lWifiOper.pageMode != true){
				throw new printLibException(10);
			}
			String SETPEEL = lableP.OUTFUN_SETPEEL(nOnOff);
			lWifiOper.addComList(SETPEEL.getBytes());
		}
		return false;
	}
	
	/**
	 * The String nOnOff goes to lableP.OUTFUN_SETTEAR unchanged.
	 */
	public boolean LABLEOUTFUN_SETTEAR(int nDevice, String nOnOff) throws printLibException{
		if (Dbg)
			Log.d(TAG, "LABLEOUTFUN_SETTEAR...");
		if (btOper.hashCode() == nDevice){
			if (btOper.ST_STAUS != 2 ||btOper.pageMode == false)
				throw new printLibException(7);
			String SETPEAR = lableP.OUTFUN_SETTEAR(nOnOff);
			btOper.sendbuffer(SETPEAR.getBytes());
		}
		else{
			wifiOperation lWifiOper = GetWifiObject(nDevice);
			if (lWifiOper==null)
				throw new printLibException(6);
			if (lWifiOper.pageMode != true){
				throw new printLibException(10);
			}
			String SETPEAR = lableP.OUTFUN_SETTEAR(nOnOff);
			lWifiOper.addComList(SETPEAR.getBytes());
		}
		return false;
	}
	
	/**
	 * The String nOnOff goes to lableP.OUTFUN_SETHEAD unchanged.
	 */
	public boolean LABLEOUTFUN_SETHEAD(int nDevice, String nOnOff) throws printLibException{
		if (Dbg)
			Log.d(TAG, "LABLEOUTFUN_SETHEAD...");
		if (btOper.hashCode() == nDevice){
			if (btOper.ST_STAUS != 2 ||btOper.pageMode == false)
				throw new printLibException(7);
			String SETHEAD = lableP.OUTFUN_SETHEAD(nOnOff);
			btOper.sendbuffer(SETHEAD.getBytes());
		}
		else{
			wifiOperation lWifiOper = GetWifiObject(nDevice);
			if (lWifiOper==null)
				throw new printLibException(6);
			if (lWifiOper.pageMode != true){
				throw new printLibException(10);
			}
			String SETHEAD = lableP.OUTFUN_SETHEAD(nOnOff);
			lWifiOper.addComList(SETHEAD.getBytes());
		}
		return false;
	}
	
	/**
	 * nCOM, the char Start, bandrate and nTimeOut go to lableP.OUTFUN_SETCOM in that order. This
	 * class does not check any of them.
	 */
	public boolean LABLEOUTFUN_SETCOM(int nDevice,   
				int nCOM, 
				char Start, 
				int bandrate, 
				int nTimeOut) throws printLibException{
		if (Dbg)
			Log.d(TAG, "LABLEOUTFUN_SETCOM...");
		if (btOper.hashCode() == nDevice){
			if (btOper.ST_STAUS != 2 ||btOper.pageMode == false)
				throw new printLibException(7);
			String SETCOM = lableP.OUTFUN_SETCOM(nCOM, Start, bandrate, nTimeOut);
			btOper.sendbuffer(SETCOM.getBytes());
		}
		else{
			wifiOperation lWifiOper = GetWifiObject(nDevice);
			if (lWifiOper==null)
				throw new printLibException(6);
			if (lWifiOper.pageMode != true){
				throw new printLibException(10);
			}
			String SETCOM = lableP.OUTFUN_SETCOM(nCOM, Start, bandrate, nTimeOut);
			lWifiOper.addComList(SETCOM.getBytes());
		}
		return false;
	}
	
	
	/**
	 * szOnOff passes to lableP.OUTFUN_SETPRINTKEY as given.
	 */
	public boolean LABLEOUTFUN_SETPRINTKEY(int nDevice,String szOnOff) throws printLibException{
		if (Dbg)
			Log.d(TAG, "LABLEOUTFUN_SETPRINTKEY...");
		if (btOper.hashCode() == nDevice){
			if (btOper.ST_STAUS != 2 ||btOper.pageMode == false)
				throw new printLibException(7);
			String SETPRINTKEY = lableP.OUTFUN_SETPRINTKEY(szOnOff);
			btOper.sendbuffer(SETPRINTKEY.getBytes());
		}
		else{
			wifiOperation lWifiOper = GetWifiObject(nDevice);
			if (lWifiOper==null)
				throw new printLibException(6);
			if (lWifiOper.pageMode != true){
				throw new printLibException(10);
			}
			String SETPRINTKEY = lableP.OUTFUN_SETPRINTKEY(szOnOff);
			lWifiOper.addComList(SETPRINTKEY.getBytes());
		}
		return false;
	}
	
	/**
	 * The String nOnOff passes to lableP.OUTFUN_SETREPRINT as given.
	 */
	public boolean LABLEOUTFUN_SETREPRINT(int nDevice,String nOnOff) throws printLibException{
		if (Dbg)
			Log.d(TAG, "LABLEOUTFUN_SETREPRINT...");
		if (btOper.hashCode() == nDevice){
			if (btOper.ST_STAUS != 2 ||btOper.pageMode == false)
				throw new printLibException(7);
			String SETREPRINT = lableP.OUTFUN_SETREPRINT(nOnOff);
			btOper.sendbuffer(SETREPRINT.getBytes());
		}
		else{
			wifiOperation lWifiOper = GetWifiObject(nDevice);
			if (lWifiOper==null)
				throw new printLibException(6);
			if (lWifiOper.pageMode != true){
				throw new printLibException(10);
			}
			String SETREPRINT = lableP.OUTFUN_SETREPRINT(nOnOff);
			lWifiOper.addComList(SETREPRINT.getBytes());
		}
		return false;
	}
	
	/**
	 * No arguments. The command comes from lableP.OUTFUN_SETREADONLYPEEL, and nothing is read
	 * back.
	 */
	public boolean LABLEOUTFUN_SETREADONLYPEEL(int nDevice) throws printLibException{
		if (Dbg)
			Log.d(TAG, "LABLEOUTFUN_SETREADONLYPEEL...");
		if (btOper.hashCode() == nDevice){
			if (btOper.ST_STAUS != 2 ||btOper.pageMode == false)
				throw new printLibException(7);
			String SETREADONLYPEEL = lableP.OUTFUN_SETREADONLYPEEL();
			btOper.sendbuffer(SETREADONLYPEEL.getBytes());
		}
		else{
			wifiOperation lWifiOper = GetWifiObject(nDevice);
			if (lWifiOper==null)
				throw new printLibException(6);
			if (lWifiOper.pageMode != true){
				throw new printLibException(10);
			}
			String SETREADONLYPEEL = lableP.OUTFUN_SETREADONLYPEEL();
			lWifiOper.addComList(SETREADONLYPEEL.getBytes());
		}
		return false;
	}
	
	/**
	 * No arguments. lableP.OUTFUN_SETKEYm supplies the command.
	 */
	public boolean LABLEOUTFUN_SETKEYm(int nDevice) throws printLibException{
		if (Dbg)
			Log.d(TAG, "LABLEOUTFUN_SETKEYm...");
		if (btOper.hashCode() == nDevice){
			if (btOper.ST_STAUS != 2 ||btOper.pageMode == false)
				throw new printLibException(7);
			String SETKEYm = lableP.OUTFUN_SETKEYm();
			btOper.sendbuffer(SETKEYm.getBytes());
		}
		else{
			wifiOperation lWifiOper = GetWifiObject(nDevice);
			if (lWifiOper==null)
				throw new printLibException(6);
			if (lWifiOper.pageMode != true){
				throw new printLibException(10);
			}
			String SETKEYm = lableP.OUTFUN_SETKEYm();
			lWifiOper.addComList(SETKEYm.getBytes());
		}
		return false;
	}
	
	
	/**
	 * n goes to lableP.OUTFUN_SETLABLE unchanged.
	 */
	public boolean LABLEOUTFUN_SETLABLE(int nDevice, int n) throws printLibException{
		if (Dbg)
			Log.d(TAG, "LABLEOUTFUN_SETLABLE...");
		if (btOper.hashCode() == nDevice){
			if (btOper.ST_STAUS != 2 ||btOper.pageMode == false)
				throw new printLibException(7);
			String SETLABLE = lableP.OUTFUN_SETLABLE(n);
			btOper.sendbuffer(SETLABLE.getBytes());
		}
		else{
			wifiOperation lWifiOper = GetWifiObject(nDevice);
			if (lWifiOper==null)
				throw new printLibException(6);
			if (lWifiOper.pageMode != true){
				throw new printLibException(10);
			}
			String SETLABLE = lableP.OUTFUN_SETLABLE(n);
			lWifiOper.addComList(SETLABLE.getBytes());
		}
		return false;
	}
	

	/**
	 *  LABLEBASIC command
	 */
	public boolean LABLEBASIC_ABS(int nDevice, int n) throws printLibException{
		 // The LABLEBASIC_ methods wrap the lableP.BASIC_ builders the same way. Each call sends
		 // or queues one command String, encoded with the default charset, under the bluetooth
		 // (code 7) and Wi-Fi (codes 6 and 10) checks. Here n goes to lableP.BASIC_ABS.
		 if (Dbg)
			 Log.d(TAG, "LABLEBASIC_ABS...");
		 if (btOper.hashCode() == nDevice){
				if (btOper.ST_STAUS != 2 ||btOper.pageMode == false)
					throw new printLibException(7);
				String  ABS =  lableP.BASIC_ABS(n);
				btOper.sendbuffer(ABS.getBytes());
			}
			else{
				wifiOperation lWifiOper = GetWifiObject(nDevice);
				if (lWifiOper==null)
					throw new printLibException(6);
				if (lWifiOper.pageMode != true){
					throw new printLibException(10);
				}
				String ABS = lableP.BASIC_ABS(n);
				lWifiOper.addComList(ABS.getBytes());
			}
		 return false;
	}
	
	/**
	 * The char Syrnbol is passed to lableP.BASIC_ASC as given.
	 */
	public boolean LABLEBASIC_ASC(int nDevice, char Syrnbol) throws printLibException{
		 if (Dbg)
			 Log.d(TAG, "LABLEBASIC_ASC...");
		 if (btOper.hashCode() == nDevice){
				if (btOper.ST_STAUS != 2 ||btOper.pageMode == false)
					throw new printLibException(7);
				String  ASC =  lableP.BASIC_ASC(Syrnbol);
				btOper.sendbuffer(ASC.getBytes());
			}
			else{
				wifiOperation lWifiOper = GetWifiObject(nDevice);
				if (lWifiOper==null)
					throw new printLibException(6);
				if (lWifiOper.pageMode != true){
					throw new printLibException(10);
				}
				String ASC=   lableP.BASIC_ASC(Syrnbol);
				lWifiOper.addComList(ASC.getBytes());
			}
		 return false;  
	}
	
	/**
	 * The char n is passed to lableP.BASIC_CHR, and its string is sent or queued.
	 */
	public boolean LABLEBASIC_CHR(int nDevice, char n) throws printLibException{
		 if (Dbg)
			 Log.d(TAG, "LABLEBASIC_CHR...");
		 if (btOper.hashCode() == nDevice){
				if (btOper.ST_STAUS != 2 ||btOper.pageMode == false)
					throw new printLibException(7);
				String  CHR =  lableP.BASIC_CHR(n);
				btOper.sendbuffer(CHR.getBytes());
			}
			else{
				wifiOperation lWifiOper = GetWifiObject(nDevice);
				if (lWifiOper==null)
					throw new printLibException(6);
				if (lWifiOper.pageMode != true){
					throw new printLibException(10);
				}
				String CHR=   lableP.BASIC_CHR(n);
				lWifiOper.addComList(CHR.getBytes());
			}
		 return false;
	}
	
	/**
	 * No arguments. lableP.BASIC_END supplies the command.
	 */
	public boolean LABLEBASIC_END(int nDevice) throws printLibException{
		 if (Dbg)
			 Log.d(TAG, "LABLEBASIC_END...");
		 if (btOper.hashCode() == nDevice){
				if (btOper.ST_STAUS != 2 ||btOper.pageMode == false)
					throw new printLibException(7);
				String  END =  lableP.BASIC_END();
				btOper.sendbuffer(END.getBytes());
			}
			else{
				wifiOperation lWifiOper = GetWifiObject(nDevice);
				if (lWifiOper==null)
					throw new printLibException(6);
				if (lWifiOper.pageMode != true){
					throw new printLibException(10);
				}
				String END=   lableP.BASIC_END();
				lWifiOper.addComList(END.getBytes());
			}
		 return false;
	}
	
	/**
	 * n goes to lableP.BASIC_EOF unchanged.
	 */
	public boolean LABLEBASIC_EOF(int nDevice, int n) throws printLibException{
		 if (Dbg)
			 Log.d(TAG, "LABLEBASIC_EOF...");
		 if (btOper.hashCode() == nDevice){
				if (btOper.ST_STAUS != 2 ||btOper.pageMode == false)
					throw new printLibException(7);
				String  EOF =  lableP.BASIC_EOF(n);
				btOper.sendbuffer(EOF.getBytes());
			}
			else{
				wifiOperation lWifiOper = GetWifiObject(nDevice);
				if (lWifiOper==null)
					throw new printLibException(6);
				if (lWifiOper.pageMode != true){
					throw new printLibException(10);
				}
				String EOF =   lableP.BASIC_EOF(n);
				lWifiOper.addComList(EOF.getBytes());
			}
		 return false;
	}
	
	/**
	 * string and n go to lableP.BASIC_OPEN in that order.
	 */
	public boolean LABLEBASIC_OPEN(int nDevice, String string, int n) throws printLibException{
		 if (Dbg)
			 Log.d(TAG, "LABLEBASIC_OPEN...");
		 if (btOper.hashCode() == nDevice){
				if (btOper.ST_STAUS != 2 ||btOper.pageMode == false)
					throw new printLibException(7);
				String  OPEN =  lableP.BASIC_OPEN(string,n);
				btOper.sendbuffer(OPEN.getBytes());
			}
			else{
				wifiOperation lWifiOper = GetWifiObject(nDevice);
				if (lWifiOper==null)
					throw new printLibException(6);
				if (lWifiOper.pageMode != true){
					throw new printLibException(10);
				}
				String OPEN =   lableP.BASIC_OPEN(string,n);
				lWifiOper.addComList(OPEN.getBytes());
			}
		 return false;
	}
	
	
	/**
	 * offset and the String n go to lableP.BASIC_READ. Only the command is sent, and nothing read
	 * is returned to the caller.
	 */
	public boolean LABLEBASIC_READ(int nDevice, int offset, String n) throws printLibException{
		 if (Dbg)
			 Log.d(TAG, "LABLEBASIC_READ...");
		 if (btOper.hashCode() == nDevice){
				if (btOper.ST_STAUS != 2 ||btOper.pageMode == false)
					throw new printLibException(7);
				String  READ =  lableP.BASIC_READ(offset,n);
				btOper.sendbuffer(READ.getBytes());
			}
			else{
				wifiOperation lWifiOper = GetWifiObject(nDevice);
				if (lWifiOper==null)
					throw new printLibException(6);
				if (lWifiOper.pageMode != true){
					throw new printLibException(10);
				}
				String READ =   lableP.BASIC_READ(offset,n);
				lWifiOper.addComList(READ.getBytes());
			}
		 return false;
	}
	
	/**
	 * offset and n go to lableP.BASIC_SEEK in that order.
	 */
	public boolean LABLEBASIC_SEEK(int nDevice, int offset, int n) throws printLibException{
		 if (Dbg)
			 Log.d(TAG, "LABLEBASIC_SEEK...");
		 if (btOper.hashCode() == nDevice){
				if (btOper.ST_STAUS != 2 ||btOper.pageMode == false)
					throw new printLibException(7);
				String  SEEK =  lableP.BASIC_SEEK(offset,n);
				btOper.sendbuffer(SEEK.getBytes());
			}
			else{
				wifiOperation lWifiOper = GetWifiObject(nDevice);
				if (lWifiOper==null)
					throw new printLibException(6);
				if (lWifiOper.pageMode != true){
					throw new printLibException(10);
				}
				String SEEK =   lableP.BASIC_SEEK(offset,n);
				lWifiOper.addComList(SEEK.getBytes());
			}
		 return false;
	}
	
	/**
	 * string goes to lableP.BASIC_LOF. The method reads no reply.
	 */
	public boolean LABLEBASIC_LOF(int nDevice, String string) throws printLibException{
		 if (Dbg)
			 Log.d(TAG, "LABLEBASIC_LOF...");
		 if (btOper.hashCode() == nDevice){
				if (btOper.ST_STAUS != 2 ||btOper.pageMode == false)
					throw new printLibException(7);
				String  LOF =  lableP.BASIC_LOF(string);
				btOper.sendbuffer(LOF.getBytes());
			}
			else{
				wifiOperation lWifiOper = GetWifiObject(nDevice);
				if (lWifiOper==null)
					throw new printLibException(6);
				if (lWifiOper.pageMode != true){
					throw new printLibException(10);
				}
				String LOF =   lableP.BASIC_LOF(string);
				lWifiOper.addComList(LOF.getBytes());
			}
		 return false;
	}
	
	/**
	 * offset and n go to lableP.BASIC_FREA unchanged.
	 */
	public boolean LABLEBASIC_FREA(int nDevice, int offset, int n) throws printLibException{
		 if (Dbg)
			 Log.d(TAG, "LABLEBASIC_FREA...");
		 if (btOper.hashCode() == nDevice){
				if (btOper.ST_STAUS != 2 ||btOper.pageMode == false)
					throw new printLibException(7);
				String  FREA =  lableP.BASIC_FREA(offset,n);
				btOper.sendbuffer(FREA.getBytes());
			}
			else{
				wifiOperation lWifiOper = GetWifiObject(nDevice);
				if (lWifiOper==null)
					throw new printLibException(6);
				if (lWifiOper.pageMode != true){
					throw new printLibException(10);
				}
				String FREA =   lableP.BASIC_FREA(offset,n);
				lWifiOper.addComList(FREA.getBytes());
			}
		 return false;
	}
	
	/**
	 * n, start, end and step go to lableP.BASIC_FORNEXTLOOP. The whole loop text is one command,
	 * sent or queued as one entry.
	 */
	public boolean LABLEBASIC_FORNEXTLOOP(int nDevice, String n, float start, float end,float step) throws printLibException{
		 if (Dbg)
			 Log.d(TAG, "LABLEBASIC_FORNEXTLOOP...");
		 if (btOper.hashCode() == nDevice){
				if (btOper.ST_STAUS != 2 ||btOper.pageMode == false)
					throw new printLibException(7);
				String  NEXTLOOP =  lableP.BASIC_FORNEXTLOOP(n,start,end,step);
				btOper.sendbuffer(NEXTLOOP.getBytes());
			}
			else{
				wifiOperation lWifiOper = GetWifiObject(nDevice);
				if (lWifiOper==null)
					throw new printLibException(6);
				if (lWifiOper.pageMode != true){
					throw new printLibException(10);
				}
				String NEXTLOOP =   lableP.BASIC_FORNEXTLOOP(n,start,end,step);
				lWifiOper.addComList(NEXTLOOP.getBytes());
			}
		 return false;
	}
	
	/**
	 * condition, sentence and sentence2 go to lableP.BASIC_IFTHENELSE, and the resulting single
	 * String is sent or queued.
	 */
	public boolean LABLEBASIC_IFTHENELSE(int nDevice, String condition, String sentence, String sentence2) throws printLibException{
		 if (Dbg)
			 Log.d(TAG, "LABLEBASIC_IFTHENELSE...");
		 if (btOper.hashCode() == nDevice){
				if (btOper.ST_STAUS != 2 ||btOper.pageMode == false)
					throw new printLibException(7);
				String  IFTHENELSE =  lableP.BASIC_IFTHENELSE(condition,sentence,sentence2);
				btOper.sendbuffer(IFTHENELSE.getBytes());
			}
			else{
				wifiOperation lWifiOper = GetWifiObject(nDevice);
				if (lWifiOper==null)
					throw new printLibException(6);
				if (lWifiOper.pageMode != true){
					throw new printLibException(10);
				}
				String IFTHENELSE =   lableP.BASIC_IFTHENELSE(condition,sentence,sentence2);
				lWifiOper.addComList(IFTHENELSE.getBytes());
			}
		 return false;
	}
	
	/**
	 * The String n goes to lableP.BASIC_GOSUB unchanged.
	 */
	public boolean LABLEBASIC_GOSUB(int nDevice, String n) throws printLibException{
		 if (Dbg)
			 Log.d(TAG, "LABLEBASIC_GOSUB...");
		 if (btOper.hashCode() == nDevice){
				if (btOper.ST_STAUS != 2 ||btOper.pageMode == false)
					throw new printLibException(7);
				String  GOSUB =  lableP.BASIC_GOSUB(n);
				btOper.sendbuffer(GOSUB.getBytes());
			}
			else{
				wifiOperation lWifiOper = GetWifiObject(nDevice);
				if (lWifiOper==null)
					throw new printLibException(6);
				if (lWifiOper.pageMode != true){
					throw new printLibException(10);
				}
				String GOSUB =   lableP.BASIC_GOSUB(n);
				lWifiOper.addComList(GOSUB.getBytes());
			}
		 return false;
	}
	
	/**
	 * No arguments. lableP.BASIC_GOSUBRETURN supplies the command.
	 */
	public boolean LABLEBASIC_GOSUBRETURN(int nDevice) throws printLibException{
		 if (Dbg)
			 Log.d(TAG, "LABLEBASIC_GOSUBRETURN...");
		 if (btOper.hashCode() == nDevice){
				if (btOper.ST_STAUS != 2 ||btOper.pageMode == false)
					throw new printLibException(7);
				String  GOSUBRETURN =  lableP.BASIC_GOSUBRETURN();
				btOper.sendbuffer(GOSUBRETURN.getBytes());
			}
			else{
				wifiOperation lWifiOper = GetWifiObject(nDevice);
				if (lWifiOper==null)
					throw new printLibException(6);
				if (lWifiOper.pageMode != true){
					throw new printLibException(10);
				}
				String GOSUBRETURN =   lableP.BASIC_GOSUBRETURN();
				lWifiOper.addComList(GOSUBRETURN.getBytes());
			}
		 return false;
	}
	
	/**
	 * The String n goes to lableP.BASIC_GOTO unchanged.
	 */
	public boolean LABLEBASIC_GOTO(int nDevice, String n) throws printLibException{
		 if (Dbg)
			 Log.d(TAG, "LABLEBASIC_GOTO...");
		 if (btOper.hashCode() == nDevice){
				if (btOper.ST_STAUS != 2 ||btOper.pageMode == false)
					throw new printLibException(7);
				String  GOTO =  lableP.BASIC_GOTO(n);
				btOper.sendbuffer(GOTO.getBytes());
			}
			else{
				wifiOperation lWifiOper = GetWifiObject(nDevice);
				if (lWifiOper==null)
					throw new printLibException(6);
				if (lWifiOper.pageMode != true){
					throw new printLibException(10);
				}
				String GOTO =   lableP.BASIC_GOTO(n);
				lWifiOper.addComList(GOTO.getBytes());
			}
		 return false;
	}
	
	/**
	 * No arguments. The command comes from lableP.BASIC_REM.
	 */
	public boolean LABLEBASIC_REM(int nDevice) throws printLibException{
		 if (Dbg)
			 Log.d(TAG, "LABLEBASIC_REM...");
		 if (btOper.hashCode() == nDevice){
				if (btOper.ST_STAUS != 2 ||btOper.pageMode == false)
					throw new printLibException(7);
				String  REM =  lableP.BASIC_REM();
				btOper.sendbuffer(REM.getBytes());
			}
			else{
				wifiOperation lWifiOper = GetWifiObject(nDevice);
				if (lWifiOper==null)
					throw new printLibException(6);
				if (lWifiOper.pageMode != true){
					throw new printLibException(10);
				}
				String REM =  lableP.BASIC_REM();
				lWifiOper.addComList(REM.getBytes());
			}
		 return false;
	}
	
	/**
	 * The String n goes to lableP.BASIC_INT as given.
	 */
	public boolean LABLEBASIC_INT(int nDevice, String n) throws printLibException{
		 if (Dbg)
			 Log.d(TAG, "LABLEBASIC_INT...");
		 if (btOper.hashCode() == nDevice){
				if (btOper.ST_STAUS != 2 ||btOper.pageMode == false)
					throw new printLibException(7);
				String INT =  lableP.BASIC_INT(n);
				btOper.sendbuffer(INT.getBytes());
			}
			else{
				wifiOperation lWifiOper = GetWifiObject(nDevice);
				if (lWifiOper==null)
					throw new printLibException(6);
				if (lWifiOper.pageMode != true){
					throw new printLibException(10);
				}
				String INT =  lableP.BASIC_INT(n);
				lWifiOper.addComList(INT.getBytes());
			}
		 return false;
	}
	
	
	/**
	 * string and end go to lableP.BASIC_LEFT in that order.
	 */
	public boolean LABLEBASIC_LEFT(int nDevice, String string, int end) throws printLibException{
		 if (Dbg)
			 Log.d(TAG, "LABLEBASIC_LEFT...");
		 if (btOper.hashCode() == nDevice){
				if (btOper.ST_STAUS != 2 ||btOper.pageMode == false)
					throw new printLibException(7);
				String  LEFT =  lableP.BASIC_LEFT(string,end);
				btOper.sendbuffer(LEFT.getBytes());
			}
			else{
				wifiOperation lWifiOper = GetWifiObject(nDevice);
				if (lWifiOper==null)
					throw new printLibException(6);
				if (lWifiOper.pageMode != true){
					throw new printLibException(10);
				}
				String LEFT =   lableP.BASIC_LEFT(string,end);
				lWifiOper.addComList(LEFT.getBytes());
			}
		 return false;
	}
	
	/**
	 * string goes to lableP.BASIC_LEN unchanged.
	 */
	public boolean LABLEBASIC_LEN(int nDevice, String string) throws printLibException{
		 if (Dbg)
			 Log.d(TAG, "LABLEBASIC_LEN...");
		 if (btOper.hashCode() == nDevice){
				if (btOper.ST_STAUS != 2 ||btOper.pageMode == false)
					throw new printLibException(7);
				String  LEN =  lableP.BASIC_LEN(string);
				btOper.sendbuffer(LEN.getBytes());
			}
			else{
				wifiOperation lWifiOper = GetWifiObject(nDevice);
				if (lWifiOper==null)
					throw new printLibException(6);
				if (lWifiOper.pageMode != true){
					throw new printLibException(10);
				}
				String LEN =   lableP.BASIC_LEN(string);
				lWifiOper.addComList(LEN.getBytes());
			}
		 return false;
	}
	
	/**
	 * string, left and right go to lableP.BASIC_MID in that order.
	 */
	public boolean LABLEBASIC_MID(int nDevice, String string, int left, int right) throws printLibException{
		 if (Dbg)
			 Log.d(TAG, "LABLEBASIC_MID...");
		 if (btOper.hashCode() == nDevice){
				if (btOper.ST_STAUS != 2 ||btOper.pageMode == false)
					throw new printLibException(7);
				String  MID =  lableP.BASIC_MID(string,left,right);
				btOper.sendbuffer(MID.getBytes());
			}
			else{
				wifiOperation lWifiOper = GetWifiObject(nDevice);
				if (lWifiOper==null)
					throw new printLibException(6);
				if (lWifiOper.pageMode != true){
					throw new printLibException(10);
				}
				String MID =   lableP.BASIC_MID(string,left,right);
				lWifiOper.addComList(MID.getBytes());
			}
		 return false;
	}
	/**
	 * string and left go to lableP.BASIC_RIGHT in that order.
	 */
	public boolean LABLEBASIC_RIGHT(int nDevice, String string, int left) throws printLibException{
		 if (Dbg)
			 Log.d(TAG, "LABLEBASIC_RIGHT...");
		 if (btOper.hashCode() == nDevice){
				if (btOper.ST_STAUS != 2 ||btOper.pageMode == false)
					throw new printLibException(7);
				String  RIGHT =  lableP.BASIC_RIGHT(string,left);
				btOper.sendbuffer(RIGHT.getBytes());
			}
			else{
				wifiOperation lWifiOper = GetWifiObject(nDevice);
				if (lWifiOper==null)
					throw new printLibException(6);
				if (lWifiOper.pageMode != true){
					throw new printLibException(10);
				}
				String RIGHT =   lableP.BASIC_RIGHT(string,left);
				lWifiOper.addComList(RIGHT.getBytes());
			}
		 return false;
		 
	}
	
	
	/**
	 * The int right goes to lableP.BASIC_STR unchanged.
	 */
	public boolean LABLEBASIC_STR(int nDevice, int right) throws printLibException{
		 if (Dbg)
			 Log.d(TAG, "LABLEBASIC_STR...");
		 if (btOper.hashCode() == nDevice){
				if (btOper.ST_STAUS != 2 ||btOper.pageMode == false)
					throw new printLibException(7);
				String  STR =  lableP.BASIC_STR(right);
				btOper.sendbuffer(STR.getBytes());
			}
			else{
				wifiOperation lWifiOper = GetWifiObject(nDevice);
				if (lWifiOper==null)
					throw new printLibException(6);
				if (lWifiOper.pageMode != true){
					throw new printLibException(10);
				}
				String STR =   lableP.BASIC_STR(right);
				lWifiOper.addComList(STR.getBytes());
			}
		 return false;
		 
	}
	
	
	/**
	 * The String right goes to lableP.BASIC_VAL unchanged.
	 */
	public boolean LABLEBASIC_VAL(int nDevice, String right) throws printLibException{
		 if (Dbg)
			 Log.d(TAG, "LABLEBASIC_VAL...");
		 if (btOper.hashCode() == nDevice){
				if (btOper.ST_STAUS != 2 ||btOper.pageMode == false)
					throw new printLibException(7);
				String  VAL =  lableP.BASIC_VAL(right);
				btOper.sendbuffer(VAL.getBytes());
			}
			else{
				wifiOperation lWifiOper = GetWifiObject(nDevice);
				if (lWifiOper==null)
					throw new printLibException(6);
				if (lWifiOper.pageMode != true){
					throw new printLibException(10);
				}
				String VAL =   lableP.BASIC_VAL(right);
				lWifiOper.addComList(VAL.getBytes());
			}
		 return false;
		 
	}
	
	
	/**
	 * No arguments. Both branches send or queue lableP.BASIC_BEEP's string under the usual
	 * LABLEBASIC_ checks.
	 */
	public boolean LABLEBASIC_BEEP(int nDevice) throws printLibException{
		 if (Dbg)
			 Log.d(TAG, "LABLEBASIC_BEEP...");
		 if (btOper.hashCode() == nDevice){
				if (btOper.ST_STAUS != 2 ||btOper.pageMode == false)
					throw new printLibException(7);
				String  BEEP =  lableP.BASIC_BEEP();
				btOper.sendbuffer(BEEP.getBytes());
			}
			else{
				wifiOperation lWifiOper = GetWifiObject(nDevice);
				if (lWifiOper==null)
					throw new printLibException(6);
				if (lWifiOper.pageMode != true){
					throw new printLibException(10);
				}
				String STR =   lableP.BASIC_BEEP();
				lWifiOper.addComList(STR.getBytes());
			}
		 return false;
	}
}
