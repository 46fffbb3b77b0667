/*
 * Downloads one file over the shared SocketClient singleton and saves it under a directory
 * supplied by a FileUI, reporting progress and errors through that UI's dialog. run drives the
 * sequence: it builds and checks the target path, stops early on an existing cached copy, and sets
 * the decode mode from the entity's encode value. It then sends the request, reads the reply, and
 * may hand the reply to compare, which can switch to another screen. Otherwise it optionally
 * decodes the data, writes it to disk, and always re-enables the dialog's cancel button and closes
 * the socket. hander posts each dialog update to the UI thread through the HTActivity handler, so
 * fileUI's context must be an HTActivity.
 */
package jp.co.cylano.ht.activity.io;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.UnknownHostException;

import jp.co.cylano.ht.activity.io.background.BackGroundManager;
import jp.co.cylano.ht.activity.logicactivity.HTActivity;
import jp.co.cylano.ht.activity.logicactivity.R;
import jp.co.cylano.ht.ui.FileUI;
import jp.co.cylano.utils.ButtonDrawable;
import jp.co.cylano.utils.DataUtils;
import jp.co.cylano.utils.Logout;
import jp.co.cylano.utils.encode.ImageDecoder;
import jp.co.cylano.utils.encode.exception.DecoderCreateException;
import jp.co.cylano.utils.encode.exception.DecoderDecodeException;

import org.apache.http.client.ClientProtocolException;

//============================================================================
//Function		: ファイルダウンロード
//Comment		: 
//============================================================================
public class FileDownLoad {
	
    /**
     * Starts as the download directory in run and is then reassigned to the full target file path.
     */
    protected String path = "";
    
    // 本ダウンロードのタイムアウト時間
    protected int timeout = 5*60*60*1;

    // ファイルダウンロードユーザインターフェース
    private FileUI fileUI;
    
    //ダウンロードのindex
    private int index = 0;
    
	//============================================================================
	//Function		: FileDownLoad コンストラクタ
	//Argument		: なし
	//Return		: None.
	//Comment		: 
	//============================================================================
    public FileDownLoad() {
        // Leaves fileUI null, so run, compare, post and hander cannot be used on an instance built
        // this way.
        super();
    }	
    
	//============================================================================
	//Function		: FileDownLoad コンストラクタ
	//Argument		: String url ＵＲＬ
	//				  class FileUI ファイルダウンロードユーザインターフェース
	//				  int index ダウンロードのindex
	//Return		: None.
	//Comment		: 
	//============================================================================
    public FileDownLoad(String url, FileUI fileUI, int index) {
        super();
        // The URL is stored on the process-wide SocketClient instance rather than on this object,
        // so creating another downloader replaces the URL any earlier one would send.
        SocketClient.getInstall().URL = url;
        this.fileUI = fileUI;
        this.index = index;
    }
    
	//============================================================================
	//Function		: データ受信メソッド
	//Argument		: なし
	//Return		: int 1 or 0 正常の場合
	//				 その他 異常の場合
	//Comment		: 
	//============================================================================
    public int read() throws IOException {
        // Delegates to the shared client; run treats 1 as data returned, 0 as no data and anything
        // else as failure.
        return SocketClient.getInstall().read();
    }
	//============================================================================
	//Function		: ファイル送信メソッド
	//Argument		: なし
	//Return		: boolean 成功の場合のtrue
	//				　　      失敗の場合のfalse
	//Comment		: 
	//============================================================================
    public boolean sendMessage() throws UnknownHostException,
    		ClientProtocolException, IOException {
        // Sends whatever request was last set on the shared client, so setRequestParam must be
        // called first.
        return SocketClient.getInstall().sendMessage();
    }

	//============================================================================
	//Function		: 保存ファイルチェックメソッド
	//Argument		: byte[] data
	//Return		: クライアントから指令を要求したら、bln＝true
	//Comment		: 
	//============================================================================
    public boolean compare(byte[] data) {
        
        // Requires a non-null array; arrays of three bytes or fewer never match.
        boolean bln = false;
        if(data.length > 2) {
            // A reply starting with CR, LF, 0x01 marks a command download instead of file data, so
            // run stops without saving anything.
            if(data[0]==0x0d && data[1]==0x0a && data[2]==0x01) {
	            bln = true;
	            
	            // 指令ダウンロード画面を起動する
	            Intent intent = new Intent(fileUI.getContext(), HTActivity.class);
	            Bundle bundle = new Bundle();
	            bundle.putString("forward", "file_download");
	            intent.putExtras(bundle);		
	            fileUI.getContext().startActivity(intent);
	            // ダウンロードダイヤログを閉じる
	            fileUI.closeDialog();
	            // Assumes the UI context is an HTActivity; the floating view is removed and
	            // cleared so it does not outlive the finishing activity.
	            HTActivity hTActivity = (HTActivity) fileUI.getContext();
	            if (hTActivity.mWindowManager != null && hTActivity.floatLayout != null) {
	                try {
	                    hTActivity.mWindowManager.removeView(hTActivity.floatLayout);
	                } catch (Exception e) {
	                }
	                hTActivity.floatLayout = null;
	            }
	            // Records this download's index on the UI before the activity is finished.
	            fileUI.setErrorIndex(index);
	            hTActivity.finish();
            }
        }
        
        return bln;
    }
    
	//============================================================================
	//Function		: ファイルダウンロード　メインメソッド
	//Argument		: なし
	//Return		: int 1 正常の場合
	//				　負の値 異常の場合
	//Comment		: 
	//============================================================================
    public int run() {
        try {
            // ダウンロードパス取得
            path = fileUI.getFilePath(1);

            // Ensures the directory ends in a slash so the file name can be appended directly
            // below.
            if(!path.endsWith("/")) path = path + "/";
            // ライフタイプ取得
            byte life = fileUI.getEntity().getType();
            // キャッシュ種別取得
            byte cache = fileUI.getEntity().getCache();
            // ファイル保存ではない場合
            if(life != 1) {
                // Only life type 1 means save to a file; any other type returns -1, though the
                // finally block still closes the socket.
                return -1;
            }
            // ディレクトリ存在判断
            File f = new File(path);
            // ディレクトリ存在しない場合
            if(!f.exists() ) {
                // ディレクトリ作成
                f.mkdirs();
            }
            // ダウンロードパス生成
            path = path + fileUI.getEntity().getFileName();
            // ダウンロードパスがディレクトリ内に収まることを確認する
            String dirPath = f.getCanonicalPath();
            // The separator is added so a sibling such as /data/dl2 cannot pass a prefix test
            // against /data/dl.
            if (!dirPath.endsWith(File.separator)) dirPath = dirPath + File.separator;
            // Canonical resolution rejects names that leave the directory, for example a file name
            // "../x" resolves to the parent and returns -1.
            if (!new File(path).getCanonicalPath().startsWith(dirPath)) {
                return -1;
            }
            // 重複ファイル存在判断
            File cacheFile = new File(path);
            
            // 重複ファイルが既に存在する場合
            if(cache == 1 && cacheFile.exists()) {
                // ダイヤログを閉じる
                hander(-2);
                // Cache type 1 with an existing file counts as success without any network
                // request; hander(-2) only closes the dialog.
                return 1;
            }
            // 画像ボタンのメモリを解放
            if (fileUI.getEntity().getFileName().equals("hywayoem_button_normal.jpg")) {
                // Each of these three file names releases its cached button drawable before the
                // file may be overwritten.
                ButtonDrawable.releaseNormalDrawable();
            }
            if (fileUI.getEntity().getFileName().equals("hywayoem_button_press.jpg")) {
                ButtonDrawable.releasePressDrawable();
            }
            if (fileUI.getEntity().getFileName().equals("hywayoem_button_focus.jpg")) {
                ButtonDrawable.releaseFocusDrawable();
            }
            // デコードを設定する
            byte[] bytEncode = DataUtils.get10To2(fileUI.getEntity().getEncode(),8);
			// Elements 0 to 3 are weighted 1, 2, 4 and 8, so elements [1,0,1,0] give 5.
			int encodeNumber = (bytEncode[3]<<3) + (bytEncode[2]<<2) + (bytEncode[1]<<1) + bytEncode[0];
			// The low nibble goes into bits 4 to 7 and bit 2 is forced on; with encodeNumber 5 and
			// isAes 0 the value is 80 + 4 = 84.
			SocketClient.getInstall().setIsAes((encodeNumber<<4) + (SocketClient.getInstall().isAes | 0x04));

			// ファイルダウンロードメッセージ表示
            fileUI.setDialog(fileUI.getEntity().getFileName());
            fileUI.showDialog();
            // 要求送信
            SocketClient.getInstall().setContext(fileUI.getContext());
            // Passes this downloader to the client before sending, so the client holds a reference
            // to it during the transfer.
            SocketClient.getInstall().getClient().isFile(this);
            SocketClient.getInstall().setRequestParam(SocketClient.getInstall().getURL(), false);
            Logout.writeCommunicationLog(Logout.COMM_STATE_SEND); // ログ出力
            boolean isOk = sendMessage();
            // クライアント通信タイムアウトを設定する
            if(SocketClient.getInstall().getClient().getSocket() != null) SocketClient.getInstall().getClient().getSocket().setSoTimeout(timeout);
            if (!isOk) {   //処理異常の場合（指令システムエラー）
                hander(-1);// ファイルダウンロードエラーメッセージ表示
                return -1;
            } else {
                int result = read();

                if (result == 1) { //処理正常の場合（返却書類あり）
                    Logout.writeCommunicationLog(Logout.COMM_STATE_RECEIVE); // ログ出力
                    byte[] message = (byte[]) SocketClient.getInstall().getClient().getMessage();
                    
                    //指令ダウンロード
                    if(compare(message)) {
                        // compare has already started the command screen and finished this
                        // activity, so nothing is written.
                        return -1;
                    }

                    // Elements 4 to 7 use the same weights; 0 keeps the data as received.
                    int num = (bytEncode[7]<<3) + (bytEncode[6]<<2) + (bytEncode[5]<<1) + bytEncode[4];  // 解凍

                    if(num != 0) {
                        try {
                            ImageDecoder imgCoder = new ImageDecoder("video/avc");
                            // Mode 1 decodes with argument 2, mode 2 with 1, mode 3 with 3, and
                            // any other nonzero mode falls back to 2.
                            switch (num) {
							case 1:
								message = imgCoder.decodeImage(message, 2);
								break;
							case 2:
								message = imgCoder.decodeImage(message, 1);
								break;
							case 3:
								message = imgCoder.decodeImage(message, 3);
								break;
							default:
								message = imgCoder.decodeImage(message, 2);
							}

                        } catch (DecoderCreateException e) {
                            Log.d("DECODER-ERROR", "硬件解码器创建异常！" + e.getMessage());
                            hander(-3);// ファイルダウンロードエラーメッセージ表示
                            return -3;
                        } catch (DecoderDecodeException e) {
                            Log.d("DECODER-ERROR", "硬件解码器解码异常！" + e.getMessage());
                            hander(-4);// ファイルダウンロードエラーメッセージ表示
                            return -4;
                        } catch (Exception e) {
                            Log.d("DECODER-ERROR", "硬件解码器未知异常！" + e.getMessage());
                            hander(-5);// ファイルダウンロードエラーメッセージ表示
                            return -5;
                        }
                        catch (OutOfMemoryError e) {
                            Log.d("DECODER-ERROR", "内存溢出异常！" + e.getMessage());
                            hander(-6);// ファイルダウンロードエラーメッセージ表示
                            return -6;
                        }
                    }
                    FileOutputStream fos = null;

                    // Cache types 1 and 2 overwrite and 3 appends; any other type leaves fos null,
                    // so nothing is saved yet hander(3) still runs and run returns 1.
                    if (cache == 1 || cache == 2) {
                        fos = new FileOutputStream(path, false);
                    } else if (cache == 3) {
                        fos = new FileOutputStream(path, true);
                    }
                    // Only replies shorter than 256 bytes are passed through cutLastZero; longer
                    // ones are written unchanged.
                    if(message.length<256)
                       message = DataUtils.cutLastZero(message);     //末尾的Zero要去除
                    if (fos != null) {
                        try {
                            fos.write(message);
                        } finally {
                            // Closing in finally keeps the stream from staying open if write
                            // throws; that IOException then reaches the outer catch and returns
                            // -1.
                            fos.close();
                        }
                    }

                    hander(3);

                } else if (result == 0) {   //処理正常の場合（返却書類なし）
                    // A reply with no data is still a success and ends with the same hander(3) as
                    // a saved file.
                    hander(3);
                } else {  //処理異常の場合（返却システムエラー）
                    hander(-1);// ファイルダウンロードエラーメッセージ表示
                    return -1;
                }
            }
        } catch (IOException e) {
            hander(-1);   // ファイルダウンロードエラーメッセージ表示
            e.printStackTrace();
            return -1;
        }
        finally {
        	// The finally block runs on every return path, including the early returns before any
        	// request is sent, so the cancel button is re-enabled and the shared socket closed
        	// each time.
        	post(new Runnable() {
				
				@Override
				public void run() {
					if (fileUI.getDialog().getButton(Dialog.BUTTON_NEGATIVE) != null) {
						fileUI.getDialog().getButton(Dialog.BUTTON_NEGATIVE).setEnabled(true);
						fileUI.getDialog().getButton(Dialog.BUTTON_NEGATIVE).setClickable(true);
					}
				}
			});
        	//Socketクローズする
        	BackGroundManager.getInstall().isAllowOrChangeNetWork(4);
            SocketClient.getInstall().close();
        }

        return 1;
    }


	//============================================================================
	//Function		: UIスレッドのハンドラーへ処理を送る
	//Argument		: Runnable run 実行する処理
	//Return		: None.
	//Comment		: 
	//============================================================================
    public void post(Runnable run) {
		((HTActivity) fileUI.getContext()).getHandler().post(run);
	}

	/**
	 * Progress codes for hander; the negative codes are errors and 3 and 4 are completion and
	 * saving states.
	 */
	public static final int DOWN_START = 0;
	public static final int DOWN_PROCESS = 1;
	public static final int DOWN_FINISHED = 2;
	// ダウンロード状態に応じてダイヤログを更新する
	public void hander(int what) {
		// Each case posts its dialog work through the activity handler so UI calls run on the main
		// thread even when hander is called from another thread.
		switch (what) {
		case DOWN_START:
        	post(new Runnable() {
				
				@Override
				public void run() {
		            fileUI.getDialog().setProgress(0);
		            // The maximum is taken from the client's reported file size, so progress
		            // values share that unit.
		            fileUI.getDialog().setMax(SocketClient.getInstall().getClient().getFileSize());
				}
			});
			break;
		case DOWN_PROCESS:
            post(new Runnable() {
				
				@Override
				public void run() {
		            fileUI.getDialog().setProgress(SocketClient.getInstall().getClient().getCurrent());
				}
			});
			break;
		case DOWN_FINISHED:
			post(new Runnable() {
				
				@Override
				public void run() {
		            fileUI.getDialog().setProgress(SocketClient.getInstall().getClient().getCurrent());
		            fileUI.getDialog().setMax(SocketClient.getInstall().getClient().getFileSize());
				}
			});
			break;
		// Error codes map onto UI warnings one step lower: -1 gives warning -5, -3 gives -6, -4
		// gives -7, -5 gives -8 and -6 gives -9.
		case -1:
			post(new Runnable() {
				
				@Override
				public void run() {
					fileUI.closeDialog();
					fileUI.warn(-5, null);
				}
			});
			
			break;
		case -3:
			post(new Runnable() {
				
				@Override
				public void run() {
					fileUI.closeDialog();
					fileUI.warn(-6, null);
				}
			});
			break;
		case -4:
			post(new Runnable() {
				
				@Override
				public void run() {
					fileUI.closeDialog();
					fileUI.warn(-7, null);
				}
			});
			break;
		case -5:
			post(new Runnable() {
				
				@Override
				public void run() {
					fileUI.closeDialog();
					fileUI.warn(-8, null);
				}
			});
			break;
		case -6:
			post(new Runnable() {
				
				@Override
				public void run() {
					fileUI.closeDialog();
					fileUI.warn(-9, null);
				}
			});
			break;
		case -2:
            // Unlike the other cases, this posts through FileUI's own post rather than the
            // activity handler.
            fileUI.post(new Runnable() {
				@Override
				public void run() {
                    fileUI.closeDialog();
				}
			});
			break;
		case 4:
			post(new Runnable() {
				public void run() {
					// The saving message disables the cancel button; the finally block in run
					// turns it back on.
					fileUI.getDialog().setMessage(fileUI.getContext().getResources().getString(R.string.file_message_down_save));
					
					if (fileUI.getDialog().getButton(Dialog.BUTTON_NEGATIVE) != null) {
						fileUI.getDialog().getButton(Dialog.BUTTON_NEGATIVE).setEnabled(false);
						fileUI.getDialog().getButton(Dialog.BUTTON_NEGATIVE).setClickable(false);
					}
				}
			});
			break;
		case 3:
			// Completion posts an empty task, so the dialog is left unchanged here.
			post(new Runnable() {

				public void run() {
				}
			});
			break;
		}
	}
	
	
}
