/*
 * Binds file-transfer components of a screen to files on external storage: it writes QR code PNGs,
 * hooks upload inputs, camera buttons and signature buttons to pickers, downloads files on its own
 * thread, and serializes files for upload. The caller fills the entity lists and `component`, then
 * calls initView, which renders QR codes, refreshes images and then runs initFileUpload before
 * initPhotoUpload, so every `fileModels` entry gets a fixed position that the click listeners
 * carry as their component index. Activity results come back through setSelectItem, setImageName
 * and setSignatureInput using that same index. readFile reads and queues what the models point to,
 * warn turns its return codes into alerts, and deleteFile removes the files afterwards.
 */
package jp.co.cylano.ht.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import jp.co.cylano.entity.FileEntity;
import jp.co.cylano.entity.UploadEntity;
import jp.co.cylano.ht.activity.imp.ActivityDataMethodImpl;
import jp.co.cylano.ht.activity.imp.BaseClientImpl;
import jp.co.cylano.ht.activity.io.FileDownLoad;
import jp.co.cylano.ht.activity.io.SocketClient;
import jp.co.cylano.ht.activity.io.background.BackGroundManager;
import jp.co.cylano.ht.activity.logicactivity.BaseActivity;
import jp.co.cylano.ht.activity.logicactivity.FileSelectActivity;
import jp.co.cylano.ht.activity.logicactivity.HTActivity;
import jp.co.cylano.ht.activity.logicactivity.R;
import jp.co.cylano.ht.activity.logicactivity.SignatureActivity;
import jp.co.cylano.ht.application.GlobeApplication;
import jp.co.cylano.ht.script.JSFile;
import jp.co.cylano.utils.ButtonDrawable;
import jp.co.cylano.utils.DataUtils;
import jp.co.cylano.utils.encode.ImageEncoder;
import jp.co.cylano.utils.encode.exception.EncoderCreateException;
import jp.co.cylano.utils.encode.exception.EncoderEncodeException;

/**
 * 文件上传、下载及二维码部品
 */
public class FileUI extends Thread implements HtView{

	/**
	 * Root view returned by getView; downloadFile hides it when there is nothing left to download.
	 */
	private LinearLayout vLayout;

	public static String CAMERA_FAILD = "FAILD";

	public static String CAMERA_SUCCESS = "SUCCESS";
	/**
	 * fileEntities 文件实体集合
	 */
	private List<FileEntity> fileEntities = new ArrayList<FileEntity>();
	/**
	 * qrCodeFileEntities 二维码文件集合
	 */
	private List<FileEntity> qrCodeFileEntities = new ArrayList<FileEntity>();
	/**
	 * downloadFileEntities 下载文件集合
	 */
	private List<FileEntity> downloadFileEntities = new ArrayList<FileEntity>();
	/**
	 * uploadFileEntities 上传文件集合
	 */
	private List<FileEntity> uploadFileEntities = new ArrayList<FileEntity>();

	/**
	 * jsFileList 文件的JS回调 的集合
	 */
	public List<JSFile> jsFileList = new LinkedList<JSFile>();

	/**
	 * Cast to ActivityDataMethodImpl, HTActivity or BaseActivity in different methods, so the
	 * owning activity must be all of the types that the method being called expects.
	 */
	private Context context;

	/**
	 * Created on the UI thread by downloadFile; setDialog(String) and showDialog dereference it
	 * without a null check, so they need a download to have built it first.
	 */
	private ProgressDialog dialog;

	/**
	 * Holds the entity last passed to addEntity, or the one currently being downloaded; getXcorrd,
	 * getYcorrd and the -5 message in warn read it.
	 */
	private FileEntity entity;

	/**
	 * Names of the regular files listed by the last FileOnClickListener click; setSelectItem
	 * treats its `which` argument as an index into this array.
	 */
	String[] file;

	/**
	 * One entry per upload entity that was bound to a view; each entry's position is the component
	 * index handed to its click listener.
	 */
	private List<UploadFileModel> fileModels = new ArrayList<FileUI.UploadFileModel>();

	/**
	 * Filled in step with `fileModels` during initFileUpload, so for file inputs a position in
	 * this list matches the position in `fileModels`.
	 */
	List<EditText> textViews=new ArrayList<EditText>();
	
	/**
	 * Set by CaptureOnclickListener before the camera opens and read when the result is applied,
	 * so it must stay unchanged until then.
	 */
	public int focusTextIndex=0;
	
	/**
	 * Recreated in initPhotoUpload with one slot per upload entity; receives the chosen photo or
	 * signature names.
	 */
	String[] photoFile;
	
	/**
	 * Name of the photo file the camera was asked to write, in the form "ht" plus the current
	 * milliseconds plus ".jpg".
	 */
	public String currentFileName="";
	/**
	 * count字节数
	 **/
	int count = 0;
	/**
	 * currentSize当前字节数
	 **/
	int currentSize = 0;
	/**
	 * errorCompnenetIndex当前读取的组件下标
	 **/
	int errorCompnenetIndex = 0;
	/**
	 * 上传部品种类型
	 **/
	private int uiType;

	/**
	 * Last directory chosen by getFilePath: initFileUpload sets the upload directory,
	 * initPhotoUpload then replaces it with the capture directory, and FileOnClickListener resets
	 * it to the upload directory on every click.
	 */
	private String path = "";

	/**
	 * When false, the progress dialog is never shown; the window is made untouchable instead, and
	 * closeDialog makes it touchable again.
	 */
	private boolean isNeedShowDialog = true;

	/**
	 * Image previews keyed by an upload entity's source string exactly as stored, including any
	 * "$"; photo and signature results refresh them.
	 */
	private Map<String,Image> imageCapture = new HashMap<String,Image>();
	
	private List<Image_Button> image_Buttons = new ArrayList<Image_Button>();
	
	private List<HtView> component = new ArrayList<HtView>();
	
	int index = 0; 
	
	public void setNeedShowDialog(boolean isNeedShowDialog) {
		this.isNeedShowDialog = isNeedShowDialog;
	}

	public int getUiType() {
		return uiType;
	}
	
	public List<HtView> getComponent() {
		return component;
	}

	public void setComponent(List<HtView> component) {
		this.component = component;
	}

	public void addImageCapture(String key,Image value){
		imageCapture.put(key, value);
	}

	public void setUiType(int uiType) {
		this.uiType = uiType;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}
	public List<FileEntity> getFileEntities() {
		return fileEntities;
	}

	public void setFileEntities(List<FileEntity> fileEntities) {
		this.fileEntities = fileEntities;
	}

	public List<FileEntity> getQrCodeFileEntities() {
		return qrCodeFileEntities;
	}

	public void setQrCodeFileEntities(List<FileEntity> qrCodeFileEntities) {
		this.qrCodeFileEntities = qrCodeFileEntities;
	}

	public List<FileEntity> getDownloadFileEntities() {
		return downloadFileEntities;
	}

	public void setDownloadFileEntities(List<FileEntity> downloadFileEntities) {
		this.downloadFileEntities = downloadFileEntities;
	}

	public List<FileEntity> getUploadFileEntities() {
		return uploadFileEntities;
	}

	public void setUploadFileEntities(List<FileEntity> uploadFileEntities) {
		this.uploadFileEntities = uploadFileEntities;
	}
	
	/**
	 * A negative `which` means nothing was picked and nothing changes. Otherwise, for example,
	 * which=2 writes file[2] into the Input at `index` and records it as that model's file name;
	 * the cast assumes the model at `index` was bound to an Input.
	 */
	public void setSelectItem(int which,int index) {
		if(which>=0){
			((Input) textViews.get(index)).input.setText(file[which]);
			fileModels.get(index).setFileName(file[which]);
		}
	}
	/**
	 * Finds the first Image_Button whose parameter equals the focused model's source without "$",
	 * stores the name on it and fires its JS callback. It then records the name in photoFile and
	 * in the model at `index`, and refreshes any preview registered under that model's source
	 * using the capture path.
	 */
	public void setSignatureInput(String fileName,int index){
		
		for (Image_Button ib : image_Buttons) {
			String src = fileModels.get(focusTextIndex).getFileEntity().getFileSrc().replace("$", "");
			if (src.equals(ib.getParam())) {
				ib.getEntity().setValue(fileName);
				if (ib.jsInput!=null) {
					ib.jsInput.onEditFinishedCallBack();
				}
				break;
			}
		}
		
		photoFile[index]=fileName;
		String src=fileModels.get(index).getFileEntity().getFileSrc();
		fileModels.get(index).setFileName(fileName);
		if(imageCapture.get(src)==null)return;
		imageCapture.get(src).getEntity().setName(path+fileName);
		imageCapture.get(src).reViewImage(path+fileName);
	}
	
	/**
	 * Applies a finished camera capture in the same way as setSignatureInput, but takes both the
	 * model position and the file name from the values CaptureOnclickListener stored.
	 */
	public void setImageName(){
		
		for (Image_Button ib : image_Buttons) {
			String src = fileModels.get(focusTextIndex).getFileEntity().getFileSrc().replace("$", "");
			if (src.equals(ib.getParam())) {
				ib.getEntity().setValue(currentFileName);
				if (ib.jsInput!=null) {
					ib.jsInput.onEditFinishedCallBack();
				}
				break;
			}
		}
		photoFile[focusTextIndex]=currentFileName;
		String src=fileModels.get(focusTextIndex).getFileEntity().getFileSrc();
		fileModels.get(focusTextIndex).setFileName(currentFileName);
		if(imageCapture.get(src)==null)return;
		imageCapture.get(src).getEntity().setName(path+currentFileName);
		imageCapture.get(src).reViewImage(path+currentFileName);
	}
	
	/**
	 * Besides collecting the entity, makes it the current `entity`, so the last one added decides
	 * the coordinates this view reports.
	 */
	public void addEntity(FileEntity htFile) {
		this.fileEntities.add(htFile);
		this.entity=htFile;
	}

	public void addQrCodeEntity(FileEntity htFile) {
		this.qrCodeFileEntities.add(htFile);
	}

	public void addDownloadEntity(FileEntity htFile) {
		this.downloadFileEntities.add(htFile);
	}

	public void addUploadEntity(FileEntity htFile) {
		this.uploadFileEntities.add(htFile);
	}

	public FileUI(Context context) {
		vLayout = new LinearLayout(context);
		vLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		vLayout.setOrientation(LinearLayout.VERTICAL);
		vLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		this.context = context;
	}

	/**
	 * 初始化部品
	 */
	public void initView() {
		try {
			for (int i = 0; i < qrCodeFileEntities.size(); i++) {
				FileEntity fileEntity = qrCodeFileEntities.get(i);
				
				createQRCode(fileEntity.getFileSrc(), fileEntity.getFileName(), fileEntity.getCache());
			}
			reViewImage();	
	} catch (WriterException e) {
			e.printStackTrace();
	} catch (IOException e) {
			e.printStackTrace();
	}
		initFileUpload();
		initPhotoUpload();
	}
	
 	public void initPhotoUpload() { 		
		// Existing listeners on every registered preview are removed before the buttons are
		// rebound.
		path = getFilePath(7);
		 for (String key : imageCapture.keySet()) {
			imageCapture.get(key).getView().setOnClickListener(null);//清除之前的监听 
		}
		photoFile=new String[uploadFileEntities.size()];
		// Each upload entity binds to the first Image_Button whose parameter equals its source
		// with "$" removed; entities with no such button get no model here. Button type 7 opens
		// the camera and type 11 opens the signature pad.
		for (int i = 0; i < uploadFileEntities.size(); i++) {
			FileEntity fileEntity = uploadFileEntities.get(i);
			
			for (HtView view : component) {
				if(view instanceof Image_Button){ 
					Image_Button ib = (Image_Button) view;
					
					byte type = ib.getEntity().getType();
					
					String src = new String(fileEntity.getFileSrc());
					if (src.replace("$", "").equals(ib.getParam())) {
						if(type==7){
							ib.setOnClickListener(new CaptureOnclickListener(fileModels.size()));
						}else if(type==11){
							String imgPath = "";
							int orientation = 1;
							int fontSize = 5;
							boolean isPulling = false;
							// -1 as an ARGB int is opaque white, kept when the configured colour
							// bytes fail to decode or parse.
							int bgputColorInt = -1;
							int fgputColorInt = Color.BLACK;
							GlobeApplication globe = (GlobeApplication) ((BaseActivity)context).getApplication();
							try {
								bgputColorInt = Color.parseColor("#"+new String(ib.getIe().getBgcolor(), globe.getCode()));
							} catch (Exception e1) {
							}
							try {
								fgputColorInt = Color.parseColor("#"+new String(ib.getIe().getFgcolor(), globe.getCode()));
							} catch (Exception e1) {
							}
							// The barcode field is read as "orientation:fontSize:imgPath:pulling".
							// For example "2:12:sig.png:1" gives orientation 0, font size 12,
							// image "sig.png" and pulling true; fewer than four parts keeps every
							// default, and a parse failure keeps whatever was read before it.
							String regex = new String(ib.getIe().getBarcode());
							String[] regexs = regex.split(":");
							
							if(regexs.length>=4){
								try {							
									orientation= Integer.parseInt(regexs[0]);
									
									// 方向值2按0处理
									if (orientation==2) {
										orientation=0;
									}
									fontSize= Integer.parseInt(regexs[1]);
									imgPath= regexs[2];		
									isPulling= regexs[3].equals("1")?true:false;
								} catch (Exception e) {
								}								
							}
							// fileModels.size() before the add below equals the position the new
							// model will take, so the listener's index points at it.
							ib.setOnClickListener(new SignatureOnClickListener(context, fileModels.size(), bgputColorInt, fgputColorInt, fontSize, orientation, imgPath, isPulling));
						}			
						image_Buttons.add(ib);
						fileModels.add(new UploadFileModel(fileEntity, ib));
						break;
					}
				}		
			}	 
		}   
	}
	/**
	 * 初始化文件上传部品
	 */
	public void initFileUpload() {
		path = getFilePath(8);

		for (int i = 0; i < uploadFileEntities.size(); i++) {
			
			FileEntity fileEntity = uploadFileEntities.get(i);
			
			 if (fileEntity.getFileSrc().contains("$")) {
				for (HtView cu : component) {
					if (cu instanceof Input) {
						Input input = (Input) cu;						
						String src = new String(input.getIe().getParam(false));
						
							if (fileEntity.getFileSrc().replace("$", "").equals(src)) {
								if(input.getIe().getType()==8){
									input.getScanButton().setOnClickListener(new FileOnClickListener(fileModels.size(),context,""));
								}	
								textViews.add(input);
								fileModels.add(new UploadFileModel(fileEntity, input));
								break;
							}
						}
					}
			 }else{
				 textViews.add(new EditText(context));
				 textViews.get(textViews.size()-1).setText(fileEntity.getFileSrc());
				 fileModels.add(new UploadFileModel(fileEntity, textViews.get(textViews.size()-1)));
				 fileModels.get(fileModels.size()-1).setFileName( fileEntity.getFileSrc());		 
			 }	 
			}		 		
		}
	/**
	 * Runs on this thread only when there is something to download.
	 */
	public void run() {
		if (downloadFileEntities.size() > 0) {
			downloadFile();
		}
	}
	/**
	 * 文件下载方法
	 */
	private void downloadFile() {
		int result = -1;
		
		GlobeApplication globe = (GlobeApplication) ((ActivityDataMethodImpl) context).getApplication();;
		if(globe.getFile_down_error_index()==-2){
			SocketClient.getInstall().getClient().cachePage(1);
		}
		
		// When the stored index is the last position of `fileEntities`, nothing remains: the view
		// is hidden and the index is reset to -2.
		if(globe.getFile_down_error_index()+1==fileEntities.size()){
			vLayout.setVisibility(View.INVISIBLE);
			globe.setFile_down_error_index(-2);			
			return;
		}			
		post(new Runnable() {			
			public void run() {
				dialog = new ProgressDialog(context);
				dialog.setTitle(R.string.file_message_down_title);
				dialog.setButton(DialogInterface.BUTTON_NEGATIVE,context.getResources().getString(R.string.file_message_down_cancel), stopClickListener);
			}
		});			     
		 
		for (int i = 0; i < downloadFileEntities.size(); i++) {
			FileEntity fileEntity = downloadFileEntities.get(i);
				
			entity=fileEntity;
			
			if(i>globe.getFile_down_error_index()){	
				FileDownLoad fileDownLoad = new FileDownLoad(fileEntity.getFileSrc(), this, i);
				// Holding the SocketClient class lock serializes this transfer against other code
				// that locks the same class; inside it, the loop polls every 200 ms until the
				// background manager allows network use of kind 1.
				synchronized (SocketClient.class) {	
					while (!BackGroundManager.getInstall().isAllowOrChangeNetWork(1)) {
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					result = fileDownLoad.run();
				}	
				// Reports the result to the JS callback bound to this exact entity object
				// (identity, not equality); a result of -1 stops the remaining downloads.
				for(JSFile jsfile : jsFileList){
					if(jsfile.entity==fileEntity){
						jsfile.downloadCallback(result);
						break;
					}
				}
				if (result == -1) {
					break;
				}
			}			 
		}
		setBtnImageBg();
		reViewImage();
		post(new Runnable() {
			public void run() {
				 closeDialog();
			}
		});
		// Only the result of the last download attempted decides this; 1 resets the error index
		// and starts any splash or print step the activity has pending.
		if (result == 1) {
			globe.setFile_down_error_index(-2);
			ActivityDataMethodImpl activity = (ActivityDataMethodImpl)context;
			if(activity.isSplash){
				activity.splashStart();
			}
			if(activity.printInLoad){
				activity.printStart();
			}				
		}
	}
	
	public void setErrorIndex(int i){
		GlobeApplication globe = (GlobeApplication) ((ActivityDataMethodImpl) context).getApplication();;
		globe.setFile_down_error_index(i);
	}
	
	public FileEntity getEntity() {
		return entity;
	}

	public void setEntity(FileEntity entity) {
		this.entity = entity;
	}

	/**
	 * Queues work on the activity's handler; every dialog and view change from the download thread
	 * goes through here.
	 */
	public void post(Runnable runnable){
		((ActivityDataMethodImpl)context).getHandler().post(runnable);
	}
	
	/**
	 * Not cancelable, so the negative button wired to stopClickListener is the only way to stop a
	 * transfer from the dialog.
	 */
	public void setDialog(final String fileName) {
		post(new Runnable() {
			public void run() {
				dialog.setMessage(fileName);
				dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				dialog.setCancelable(false);
				dialog.setProgress(0);
				dialog.setMax(0);
			}
		});
	}
	
	public DialogInterface.OnClickListener stopClickListener = new DialogInterface.OnClickListener() {
		
		// Clears the socket client's run flag; the transfer loop that reads it sits behind the
		// client.
		@Override
		public void onClick(DialogInterface dialog, int which) {
			((BaseClientImpl) SocketClient.getInstall().getClient()).setRunSign(false);
		}
	};
	
	public void closeDialog(){
		// Exceptions are swallowed, so a closing failure never reaches the download thread.
		try {
			if (dialog != null&&isNeedShowDialog) {
				dialog.dismiss();
			} else if (!isNeedShowDialog){
				((BaseActivity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
			}
		} catch (Exception e) {
		}
	}
	
	public void showDialog(){
		post(new Runnable() {
			
			
			public void run() {
				if (!dialog.isShowing() && isNeedShowDialog) {
					dialog.show();
				}  else if (!isNeedShowDialog){
					try {
						((BaseActivity) context).getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
					} catch (Exception e) {
					}
				}
			}
		});
	}
	
	public View getView() {
		return vLayout;
	}

	/**
	 * 读取文件
	 * @param encoding 文件名编码
	 */
	public int readFile(String encoding) {
		byte[] buffer = new byte[2048];
		int length = 0;
		String fileName = "";
		BufferedInputStream in = null;
		ByteArrayOutputStream fis = null;
		UploadEntity uploadEntity = null;

		// Reset so a repeated call does not add to the previous total.
		count=0;
		for (int i = 0; i < fileModels.size(); i++) {
			
			UploadFileModel model = fileModels.get(i);
			
			fileName = model.getFileName();
			
			FileEntity fileEntity = model.getFileEntity();
			
			if (fileName != null && fileName.startsWith("*")) {
				
				// A leading "*" makes the rest a suffix pattern over the upload directory: "*abc"
				// becomes ".+abc" and matches "xabc" but not "abc". The "." characters are not
				// escaped, so in "*.jpg" the dot matches any character.
				String regex = ".+" + fileName.substring(1);
				
				Pattern pattern = Pattern.compile(regex);

				String dir = getFilePath(8);
				
				File fileDir = new File(dir);
				
				String[] strings = fileDir.list();
					
				for (String string : strings) {
					 if(pattern.matcher(string).matches()){
							File file = null;
							String cachePath = "";
							
							// Image_Button files are looked up in the capture directory by the
							// name found in the upload directory; an unmatched name is simply
							// skipped.
							if(model.getView() instanceof Image_Button){
								Image_Button button = (Image_Button) model.getView();
								cachePath = getFilePath(7)+string;
								file = new File(cachePath);
								if ((!file.exists() || file.isDirectory()) && !button.isCapture()) {
									continue;
								}
							}else{
								cachePath = getFilePath(8)+string;
								file = new File(cachePath);		
							}
							
							if(!file.exists() || file.isDirectory()){
								continue;
							}

							// Each element is used as one bit, index 0 lowest. Bits 0-1 give the
							// compression type and bits 2-3 the ratio: bits {1,0,1,1} give type 1
							// and ratio code 3, hence a ratio of 10000.
							byte[] decode = DataUtils.get10To2(fileEntity.getEncode(),8);
							
							int f = (decode[1] << 1) + decode[0];//压缩类型
							
							int size = (decode[3] << 1) + decode[2];//压缩比例
							
							if(f == 1){
								
								int videoRatio = 1;
								
								if(size == 1){
									videoRatio = 10;
								}else if(size == 2){
									videoRatio = 100;
								}else if(size == 3){
									videoRatio = 10000;
								}
								
								byte[] encodeData = null;
								
								try {
									
									ImageEncoder imageEncoder = new ImageEncoder("video/avc",videoRatio);
										
									encodeData = imageEncoder.encodeImage(file, 1);
									
								} catch (EncoderCreateException e) {
									Log.d("ENCODER-ERROR","硬件编码器创建异常！"+e.getMessage());
									return -6;
								} catch (EncoderEncodeException e){
									Log.d("ENCODER-ERROR","硬件编码器编码异常！"+e.getMessage());
									return -7;
								}catch (Exception e){
									Log.d("ENCODER-ERROR","硬件编码器未知异常！"+e.getMessage());
									return -8;
								}catch (OutOfMemoryError e){
									Log.d("ENCODER-ERROR","内存溢出异常！"+e.getMessage());
									return -9;
								}
								
								// Wildcard matches keep their encoded bytes per matched name,
								// because one model can cover several files.
								model.putEncodeData(string, encodeData);
								
								count += encodeData.length;
								
							}else{
								count += file.length();
							}
					}
				}
			} else {
				
				File file = null;
				String cachePath = "";
				
				// A missing Image_Button file that was never captured is skipped without error;
				// any other missing file fails the whole read with -1 and records its model
				// position.
				if(model.getView() instanceof Image_Button){
					Image_Button button = (Image_Button) model.getView();
					cachePath = getFilePath(7)+fileName;
					file = new File(cachePath);
					if ((!file.exists() || file.isDirectory()) && !button.isCapture()) {
						continue;
					}
				}else{
					cachePath = getFilePath(8)+fileName;
					file = new File(cachePath);		
				}
				
				if(!file.exists() || file.isDirectory()){
					errorCompnenetIndex = i;
					return -1;
				}

				byte[] decode = DataUtils.get10To2(fileEntity.getEncode(),8);
				
				int f = (decode[1] << 1) + decode[0];//压缩类型
				
				int size = (decode[3] << 1) + decode[2];//压缩比例
				
				if(f == 1){
					
					int videoRatio = 1;
					
					if(size == 1){
						videoRatio = 10;
					}else if(size == 2){
						videoRatio = 100;
					}else if(size == 3){
						videoRatio = 10000;
					}
					
					byte[] encodeData = null;
					try {
						
						ImageEncoder imageEncoder = new ImageEncoder("video/avc",videoRatio);
							
						encodeData = imageEncoder.encodeImage(file, 1);
						
					} catch (EncoderCreateException e) {
						Log.d("ENCODER-ERROR","硬件编码器创建异常！"+e.getMessage());
						return -6;
					} catch (EncoderEncodeException e){
						Log.d("ENCODER-ERROR","硬件编码器编码异常！"+e.getMessage());
						return -7;
					}catch (Exception e){
						Log.d("ENCODER-ERROR","硬件编码器未知异常！"+e.getMessage());
						return -8;
					}catch (OutOfMemoryError e){
						Log.d("ENCODER-ERROR","内存溢出异常！"+e.getMessage());
						return -9;
					}
					
					model.setEncodeData(encodeData);
					
					count += encodeData.length;
					
				}else{
					count += file.length();
				}
			}

		}
		// The limit is 15 * 1024 * 1024 = 15728640 bytes, compared against encoded sizes where
		// compression applies.
		if (count > 15 * 1024 * 1024) {
			return -3;
		}
		// 读取失败的文件会被跳过，继续处理其余文件
		int result = 0;
		for (int i = 0; i < fileModels.size(); i++) {
			
			// While no failure has occurred, this follows the loop; after the first failure
			// `result` stays -2, so the index stays on the model that failed first, for warn(-2).
			if (result == 0) errorCompnenetIndex = i;
			
			fis = new ByteArrayOutputStream();
			
			uploadEntity = new UploadEntity();
			
			UploadFileModel model = fileModels.get(i);
			
			FileEntity fileEntity = model.getFileEntity();
			
			fileName = model.getFileName();

			try {							
				if (fileName != null && fileName.startsWith("*")) {
					String regex = ".+" + fileName.substring(1);
					Pattern pattern = Pattern.compile(regex);

					String pth = getFilePath(8);
					File fileDir = new File(pth);
					String[] strings = fileDir.list();
					for (String string : strings) {
						if (pattern.matcher(string).matches()) {
							String strPath = getFilePath(8)+string;
							File fileEle = new File(strPath);
							if (!fileEle.exists() || fileEle.isDirectory()) {
								continue;
							}
							in = new BufferedInputStream(new FileInputStream(strPath));
							while ((length = in.read(buffer, 0, buffer.length)) != -1) {
								fis.write(buffer, 0, length);
							}
							
							byte[] decode = DataUtils.get10To2(model.getFileEntity().getEncode(), 8);

							// The low four bits form `encode`; (encode & 3) == 1 is the same test
							// as type 1 in the first pass. The high four bits form the decode byte
							// sent with the file.
							int encode = (decode[3] << 3) + (decode[2] << 2) + (decode[1] << 1) + decode[0];
							
							// 屏蔽（解码）
							byte decoder = (byte) ((decode[7] << 3) + (decode[6] << 2)
									+ (decode[5] << 1) + decode[4]);
							
							uploadEntity.setDecode(decoder);
							
							String name = string;
							//文件名称切分
							String[] packName = name.split("/");
							// Only the last path segment is sent: "a/b/c.jpg" becomes "c.jpg".
							if(packName.length>1){
								name = packName[packName.length - 1];
							}
							uploadEntity.setFileName(name.getBytes(encoding));

							// 文件名
							if (!fileEntity.getFileName().equals("")) {

								uploadEntity.setFileComponent(fileEntity.getFileName().getBytes(encoding));
							} else {

								if ((encode & 3) == 1) {							
									uploadEntity.setFileComponent((name.substring(0, name.lastIndexOf(".")) + ".264").getBytes(encoding));
								} else {
									uploadEntity.setFileComponent(name.getBytes(encoding));
								}

							}
							if((encode & 3) == 1){
								uploadEntity.setFileContext(model.getEncodeData(string));
							}else{
								uploadEntity.setFileContext(fis.toByteArray());
							}
							byte[] sendData = uploadEntity.toArray();
							// Each matched file becomes its own serialized upload; the buffer is
							// reset so the next match starts empty.
							SocketClient.getInstall().getList().add(sendData);
							fis.reset();
							in.close();
							in = null;
						}
					}
				} else {
					
					if(model.getView() instanceof Image_Button){
						
						// Existence is checked under `path`, which initView leaves at the capture
						// directory; a missing file queues nothing and sets no error.
						String strPath = path+fileName;
						
						File file = new File(strPath);
						
						if (file.exists() ) {
							
							strPath = getFilePath(7)+fileName;
							
							in = new BufferedInputStream(new FileInputStream(strPath));
							
							while ((length = in.read(buffer, 0, buffer.length)) != -1) {
								fis.write(buffer, 0, length);
							}
							
							byte[] decode = DataUtils.get10To2(model.getFileEntity().getEncode(), 8);

							int encode = (decode[3] << 3) + (decode[2] << 2) + (decode[1] << 1) + decode[0];

							// 屏蔽（解码）
							byte decoder = (byte) ((decode[7] << 3) + (decode[6] << 2)
									+ (decode[5] << 1) + decode[4]);
							
							uploadEntity.setDecode(decoder);
							
							String name = fileName;
							//文件名称切分
							String[] packName = name.split("/");
							if(packName.length>1){
								name = packName[packName.length - 1];
							}
							uploadEntity.setFileName(name.getBytes(encoding));

							// 文件名
							if (!fileEntity.getFileName().equals("")) {

								uploadEntity.setFileComponent(fileEntity.getFileName().getBytes(encoding));
							} else {

								if ((encode & 3) == 1) {							
									uploadEntity.setFileComponent((name.substring(0, name.lastIndexOf(".")) + ".264").getBytes(encoding));
								} else {
									uploadEntity.setFileComponent(name.getBytes(encoding));
								}

							}
							if((encode & 3) == 1){
								uploadEntity.setFileContext(model.getEncodeData());
							}else{
								uploadEntity.setFileContext(fis.toByteArray());
							}

							byte[] sendData = uploadEntity.toArray();
							SocketClient.getInstall().getList().add(sendData);
							
							in.close();
							in = null;
							fis.close();
							
							in = null;
						}
					}else{
						// Other views always read from the upload directory; a missing file
						// surfaces as FileNotFoundException and yields -2.
						fileName = getFilePath(8)+fileName;
						in = new BufferedInputStream(new FileInputStream(fileName));
						while ((length = in.read(buffer, 0, buffer.length)) != -1) {
							fis.write(buffer, 0, length);
						}
						
						byte[] decode = DataUtils.get10To2(model.getFileEntity().getEncode(), 8);

						int encode = (decode[3] << 3) + (decode[2] << 2) + (decode[1] << 1) + decode[0];

						// 屏蔽（解码）
						byte decoder = (byte) ((decode[7] << 3) + (decode[6] << 2)
										+ (decode[5] << 1) + decode[4]);
						
						uploadEntity.setDecode(decoder);
						
						String name = model.getFileName();
						//文件名称切分
						String[] packName = name.split("/");
						if(packName.length>1){
							name = packName[packName.length - 1];
						}
						uploadEntity.setFileName(name.getBytes(encoding));

						// 文件名
						if (!fileEntity.getFileName().equals("")) {

							uploadEntity.setFileComponent(fileEntity.getFileName().getBytes(encoding));
						} else {

							if ((encode & 3) == 1) {							
								uploadEntity.setFileComponent((name.substring(0, name.lastIndexOf(".")) + ".264").getBytes(encoding));
							} else {
								uploadEntity.setFileComponent(name.getBytes(encoding));
							}

						}
						if((encode & 3) == 1){
							uploadEntity.setFileContext(model.getEncodeData());
						}else{
							uploadEntity.setFileContext(fis.toByteArray());
						}

						byte[] sendData = uploadEntity.toArray();

						SocketClient.getInstall().getList().add(sendData);
					}
				}
			} catch (FileNotFoundException e) {
				result = -2;
			} catch (IOException e) {
				result = -2;
			} finally {
				// Closes the stream of a file whose read failed part-way, so every model iteration
				// releases its input stream.
				try {
					if (in != null) {
						in.close();
						in = null;
					}
					fis.close();
				} catch (IOException e) {
					result = -2;
				}
			}
		}
		return result;
	}
	
	
      
	/**
	 * 展示错误信息
	 **/
	public void warn(int value,String  name) {
		int iconId = android.R.drawable.ic_dialog_alert;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(iconId);
		
		if (value == 0) {
			builder.setTitle(R.string.browser_alert_complete);
			builder.setNeutralButton(R.string.browser_alert_button_complete, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
	
				}
			});
		} else {
			builder.setNeutralButton(R.string.browser_alert_button_close, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
	
				}
			});
			builder.setTitle(R.string.browser_alert_error);
		}
		try {
			switch (value) {
			case -9:
				builder.setMessage(R.string.file_message_oom_failed);
				builder.show();
				break;
			case -8:
				builder.setMessage(R.string.file_message_undefine_failed);
				builder.show();
				break;
			case -7:
				builder.setMessage(R.string.file_message_encode_decode_failed);
				builder.show();
				break;
			case -6:
				builder.setMessage(R.string.file_message_create_failed);
				builder.show();
				break;
			case -5:
				builder.setMessage(entity.getFileName()+" "+context.getResources().getString(R.string.file_message_download_failed));
				builder.show();
				break;
			case -4:
				builder.setMessage(R.string.file_message_upload_file_input);
				builder.show();
				break;
			case -3:
				builder.setMessage(R.string.file_message_upload_file_large);
				builder.show();
				break;
			case -2:
				String errorFile = fileModels.get(errorCompnenetIndex).getFileName();
				builder.setMessage( context.getResources().getString(R.string.file_message_upload_read_error)+errorFile);
				builder.show();
				break;
			case -1:
				builder.setMessage(name + context.getResources().getString(R.string.file_message_upload_filenotexist));
				builder.show();
				break;
			default:
				break;
			}	
		} catch (Exception e) {
		}
		
	}
	public ProgressDialog getDialog() {
		return dialog;
	}

	public void setDialog(ProgressDialog dialog) {
		this.dialog = dialog;
	}

	public int getCount() {
		return count;
	}

	/**
	 * Pairs an upload entity with its bound view and chosen file name, plus the encoded bytes
	 * readFile produced in its first pass: one array for a single file, or a map keyed by matched
	 * name for "*" patterns.
	 */
	class UploadFileModel {
		
		private FileEntity fileEntity;

		private View view;
		
		private String fileName;
		
		private byte[] encodeData;
		
		private Map<String, byte[]> encodeDataMap = new HashMap<String, byte[]>();
		
		private void putEncodeData(String name, byte[] data) {
			encodeDataMap.put(name, data);
		}
		
		private byte[] getEncodeData(String name) {
			return encodeDataMap.get(name);
		}
		
		
		
		public byte[] getEncodeData() {
			return encodeData;
		}

		public void setEncodeData(byte[] encodeData) {
			this.encodeData = encodeData;
		}

		public UploadFileModel(FileEntity fileEntity, View view) {
			this.fileEntity = fileEntity;
			this.view = view;
		}

		public FileEntity getFileEntity() {
			return fileEntity;
		}

		public View getView() {
			return view;
		}
		
		public void setFileName(String name){
			this.fileName = name;
		}
		
		public String getFileName() {
			return fileName;
		}
	}

	/**
	 * Maps a component type to a preference key in "setAddress" and the default used when the key
	 * is unset. Type 2 gets a key only when no components are bound; unknown types get none,
	 * leaving "", which the trailing-slash step turns into "/". The directory is created if
	 * missing, and the result always ends with "/".
	 */
	public String getFilePath(int type) {
		String key = "";
		String value = "";
		switch (type) { 
		case 7: // 拍照(照片或签名)
			key = "capture_save";
			value = Environment.getExternalStorageDirectory().getPath()+ "/htClient/";
			break;
		case 1:// 下载(客户端文件)
		case 4: // 二维码
			key = "file_download";
			value = Environment.getExternalStorageDirectory().getPath()+ "/htClient/";
			break;
		case 11:
			key = "capture_save";
			value = Environment.getExternalStorageDirectory().getPath()+"/htClient/";
			break;
		case 8:// 上传文件
			key = "file_upload";
			value = Environment.getExternalStorageDirectory().getPath()+ "/htClient/";
			break;
		case 2:
			if (component.size() == 0) {
				key = "file_upload";
				value = Environment.getExternalStorageDirectory().getPath()+ "/htClient/";
			}
			break;
		}
		String address = "";
		if (key.length() != 0) {
			SharedPreferences settings = context.getSharedPreferences("setAddress",Context.MODE_PRIVATE);
			address = settings.getString(key, value);
		}
		File file = new File(address);
		if (!file.exists()) {
			file.mkdirs();
		}
		if (!address.endsWith("/")) {
			address += "/";
		}
		return address;
	}

	/**
	 * Finds files the same way as readFile. Signature buttons (type 11) always delete their files;
	 * any other file is kept when the entity's cache value is 2.
	 */
	public void deleteFile() {
		for (int i = 0; i < fileModels.size(); i++) {
			
			UploadFileModel model = fileModels.get(i);
			
			String fileName = model.getFileName();
			
			FileEntity fileEntity = model.getFileEntity();
			
			if (fileName != null && fileName.startsWith("*")) {
				String regex = ".+" + fileName.substring(1);
				Pattern pattern = Pattern.compile(regex);

				String dir = getFilePath(8);
				File fileDir = new File(dir);
				String[] strings = fileDir.list();
				for (String string : strings) {
					if (pattern.matcher(string).matches()) {
						File file = null;
						String cachePath = "";
						
						boolean isSignature = false;
												
						if(model.getView() instanceof Image_Button){
							Image_Button button = (Image_Button) model.getView();
							
							isSignature = button.getEntity().getType() == 11 ? true : false;
							
							cachePath = getFilePath(7)+string;
							file = new File(cachePath);
							if ((!file.exists() || file.isDirectory()) && !button.isCapture()) {
								continue;
							}
						}else{
							cachePath = getFilePath(8)+string;
							file = new File(cachePath);		
						}
						
						// 签名文件总是删除，其他文件在cache为2时保留
						if (!isSignature && fileEntity.getCache() == 2) {
							continue;
						}else{
							file.delete();
						}
						
					}
				}
			} else {
				
				File file = null;
				String cachePath = "";
				
				boolean isSignature = false;
										
				if(model.getView() instanceof Image_Button){
					Image_Button button = (Image_Button) model.getView();
					
					isSignature = button.getEntity().getType() == 11 ? true : false;
					
					cachePath = getFilePath(7)+fileName;
					file = new File(cachePath);
					if ((!file.exists() || file.isDirectory()) && !button.isCapture()) {
						continue;
					}
				}else{
					cachePath = getFilePath(8)+fileName;
					file = new File(cachePath);		
				}
				
				if (!isSignature && fileEntity.getCache() == 2) {
					continue;
				}else{
					file.delete();
				}

			}
		}
	}

	/**
	 * 拍照部品点击事件
	 */
	public class CaptureOnclickListener implements View.OnClickListener{
		private int index;
		
		public CaptureOnclickListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			// Position and name are stored on FileUI itself, because setImageName reads them back
			// after the camera returns.
			focusTextIndex = index; 
			currentFileName = "ht"+System.currentTimeMillis()+".jpg";
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera is told to write the photo to `path` under currentFileName, with request
			// code 4.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path,currentFileName))); 
			((ActivityDataMethodImpl)context).startActivityForResult(intent, 4);
			((ActivityDataMethodImpl)context).isNoResumeIndex = true;
		}
	} 
	/**
	 * 文件button事件监听
	 */
	public class FileOnClickListener implements View.OnClickListener{

		private int index;

		private Context context;

		private String src;

		public FileOnClickListener(int which, Context context,String src) {
			this.index = which;
			this.context = context;
			this.src = src;
		}

		@Override
		public void onClick(View v) {
			path = getFilePath(8);
			// `src` is resolved under the upload directory. A missing entry raises warn(-1); a
			// plain file yields an empty list.
			File file = new File(path+src);
			if(file.exists() == false){
				warn(-1, src);
				return;
			}
			// Counting first sizes the array exactly to the regular files; subdirectories are left
			// out in both passes.
			int k = 0;
			if (file.isDirectory()) {
				File[] files = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					if (!files[i].isDirectory()) { k++; }
				}
			}
			FileUI.this.file = new String[k];
			if (file.isDirectory()) {
				File[] files = file.listFiles();
				k = 0;
				for (int i = 0; i < files.length; i++) {
					if (!files[i].isDirectory()) {
						FileUI.this.file[k] = files[i].getName();
						k++;
					}
				}
			}
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// componentIndex comes back with the picked position, which setSelectItem uses to
			// index the `file` array built here.
			bundle.putInt("componentIndex", index); // 标识
			bundle.putStringArray("file", FileUI.this.file);
			intent.setClass(context, FileSelectActivity.class);
			intent.putExtras(bundle);
			((HTActivity) context).startActivityForResult(intent, 3);
		}
	}


	public class SignatureOnClickListener implements View.OnClickListener {

		private Context context;
		private int index;
		private int bgColor;
		private int fgColor;
		private int fontSize;
		private int orientation;
		private String imgPath;
		private boolean isPulling;
		public SignatureOnClickListener(Context context,int index,int bgColor,int fgColor,int fontSize,int orientation,String imgPath,boolean isPulling) {
			super();
			this.bgColor = bgColor;
			this.fgColor = fgColor;
			this.fontSize = fontSize;
			this.context = context;
			this.index = index;
			this.orientation = orientation;
			this.imgPath = imgPath;
			this.isPulling = isPulling;
			// Orientation other than 0 or 1 becomes 1, and a font size outside 1..30 becomes 5;
			// for example 40 is replaced by 5.
			if (orientation!=0&&orientation!=1) {
				this.orientation=1;
			}
			if (this.fontSize<1||this.fontSize>30) {
				this.fontSize=5;
			}
		}
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt("bgColor", bgColor);
			bundle.putInt("fgColor", fgColor);
			bundle.putInt("fontSize", fontSize);
			bundle.putInt("componentIndex", index);
			// The pad saves into the upload directory, and the background image path is resolved
			// against the download directory; request code 6.
			bundle.putString("filePath", getFilePath(8));
			bundle.putInt("orientation", orientation);
			bundle.putString("imgPath", getFilePath(1) + imgPath);
			bundle.putBoolean("isPulling",isPulling);
			intent.setClass(context, SignatureActivity.class);
			intent.putExtras(bundle);

			((HTActivity) context).startActivityForResult(intent, 6);			
		}

	}
	

	public int getAdjustX() {
		return 0;
	}

	public int getAdjustY() {
		return 0;
	}

	public int getXcorrd() {
		return entity.getX();
	}

	public int getYcorrd() {
		return entity.getY();
	}
	/**
	 * 初始化二维码
	 * @param content
	 * @param imageName
	 * @param mode
	 * @throws WriterException
	 * @throws IOException
	 */
	public void createQRCode(String content,String imageName,int mode) throws WriterException,IOException{
		Log.e("content,imageName",content+","+imageName);
		if(content != null && "".equals(content) == false){
			int width = context.getResources().getDisplayMetrics().widthPixels;
			int height = width;
			Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);		
			QRCodeWriter writer = new QRCodeWriter();
			BitMatrix matrix = writer.encode(content, BarcodeFormat.QR_CODE, width, height, hints);
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					if (matrix.get(x, y)) {
						pixels[y * width + x] = 0xff000000;
					}
				}
			}
			Bitmap qrBitmap = Bitmap.createBitmap(width, height,Bitmap.Config.ARGB_8888);
			qrBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			String path = getFilePath(4);
			File file = new File(path,imageName);
			// Names that resolve outside the QR directory, such as "../x.png", are refused.
			if (!isInsideDir(new File(path), file)) {
				Log.e("createQRCode", "invalid image name: " + imageName);
				return;
			}
			// Mode 1 keeps an existing file and mode 2 deletes it first; with any other mode the
			// stream below overwrites the existing file anyway.
			if (file.exists()) {
				if(mode == 1){
					return;
				}else if (mode == 2){
					file.delete();
				}
			}
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			qrBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();
		}
	}
	/**
	 * Appending the separator stops a sibling such as "/sd/htClientX/a" from passing as inside
	 * "/sd/htClient".
	 */
	private boolean isInsideDir(File dir, File target) throws IOException {
		String base = dir.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base += File.separator;
		}
		return target.getCanonicalPath().startsWith(base);
	}
	/**
	 * 刷新与文件名对应的图片部品
	 */
	public void reViewImage() {
		for (FileEntity fileEntity : fileEntities) {
			if (fileEntity.getFileName() != null
					&& !"".equals(fileEntity.getFileName())) {
				for (HtView view : component) {
					if (view instanceof Image) {
						final Image img = (Image) view;
						if (fileEntity.getFileName()
								.equals(img.getEntity().getName())||fileEntity.getFileName()
								.equals(img.getEntity().getDefault_name())) {
							((ActivityDataMethodImpl) context).getHandler().post(new Runnable() {
								public void run() {
									img.reViewImage();
								}
							});
						}
					}
				}
			}
		}
	}

	/**
	 * Pushes the bytes to the first Image whose name or default name equals imageName and returns
	 * true; returns false when none matches.
	 */
	public boolean reViewImage(final String imageName, final byte[] data) {
		for (HtView view : component) {
			if (view instanceof Image) {
				final Image img = (Image) view;
				if (imageName.equals(img.getEntity().getName())||imageName.equals(img.getEntity().getDefault_name())) { 
					((ActivityDataMethodImpl) context).getHandler().post(new Runnable() {
						public void run() {
							img.reViewImage(data);
						}
					});
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * Runs only when ButtonDrawable.isChange is set; re-applies each Button's background colour
	 * decoded with the application charset, and passes "" if decoding fails.
	 */
	private void setBtnImageBg() {
		if (ButtonDrawable.isChange && getContext() instanceof ActivityDataMethodImpl) {
			ActivityDataMethodImpl activity = (ActivityDataMethodImpl) getContext();
			for (View view : activity.currentAllView) { 
				if (view instanceof Button) {
					final Button button = (Button) view;
					activity.runOnUiThread(new Runnable() {
						public void run() {
							String bgColor = "";
							try {
								bgColor = new String(button.getBe().getBgcolor(),GlobeApplication.getGlobe().getCode());
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							button.setBg(bgColor);
						}
					});
				}
			}
		}
	}
}
