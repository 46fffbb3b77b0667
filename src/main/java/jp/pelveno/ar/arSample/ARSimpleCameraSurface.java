/*
 * Camera preview surface for the AR screen, built on CameraSurface. It picks a camera calibration
 * file matching the current preview size and sets up auto focus, white balance and antibanding
 * where the device supports them. It also offers touch focus and methods that step through the
 * supported focus, scene, white balance and antibanding modes. Every method works on the inherited
 * camera field by reading its Camera.Parameters, changing them and writing them back. The mode
 * methods return "Not Support." when camera is null. The landscape and portrait path suppliers
 * differ only in swapping the preview width and height.
 */
package jp.pelveno.ar.arSample;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.co.jaltavik.ar.artoolkit.Camera.CameraSurface;
import jp.co.jaltavik.ar.artoolkit.Util.CameraParameterManager;
import jp.co.jaltavik.ar.artoolkit.Util.CameraUtil;
import jp.co.jaltavik.ar.artoolkit.Util.UtilFile;

public class ARSimpleCameraSurface extends CameraSurface {

	/**
	 * to debug use
	 */
	private static final String TAG = "ARSimpleCameraSurface";

	/**
	 * 定数ファイルのパス
	 */
	private final static String cameraParameterFiles = "Data/camera_parameters.dat";

	/**
	 * フォーカスのコールバック。何も処理は実行しない。
	 */
    private final AutoFocusCallback _mAutoFocusCallback = new AutoFocusCallback();



    public ARSimpleCameraSurface(Context context) {
        super(context);
    }

    public ARSimpleCameraSurface(Context context, final int i) {
        super(context, i);
    }


    /**
     * return parameter file path
     */
	@Override
	protected String supplyCameraParameterPath() {
		// Looks up a calibration file for the preview size as width x height, then copies that
		// asset into the app's files directory. It returns the copy's absolute path, or null when
		// no file matched or the copy failed.
		Camera.Parameters params = camera.getParameters();
		Camera.Size size = params.getPreviewSize();

		// optimal file find
		CameraParameterManager cpm = new CameraParameterManager(this.getContext(), cameraParameterFiles);

		//optimal file get !(landscape)
		String cameraParamLandscapeFileName = cpm.getOptinalCameraParameterFileName(size.width, size.height);

		File optimalFile = null;

		// An empty name means no calibration file matched this size.
		if(!cameraParamLandscapeFileName.equals(""))
		{
			try {
				optimalFile = UtilFile.copyAssetToFile(getContext(),cameraParamLandscapeFileName, getContext().getFilesDir().getAbsolutePath());
			} catch (IOException e) {
				// A failed copy leaves optimalFile null, so the method returns null.
				e.printStackTrace();
			}
		}
		if( optimalFile != null ){
			return optimalFile.getAbsolutePath();
		}

		return null;
	}

    /**
     * return parameter file path
     */
	@Override
	protected String supplyCameraParameterPathPort() {
		Camera.Parameters params = camera.getParameters();
		Camera.Size size = params.getPreviewSize();

		// optimal file find
		CameraParameterManager cpm = new CameraParameterManager(this.getContext(), cameraParameterFiles);

		//optimal file get! (port)
		String cameraParamPortraitFileName = cpm.getOptinalCameraParameterFileName(size.height, size.width);

		File optimalFile = null;

		if(!cameraParamPortraitFileName.equals(""))
		{
			try {
				optimalFile = UtilFile.copyAssetToFile(getContext(), cameraParamPortraitFileName, getContext().getFilesDir().getAbsolutePath());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if( optimalFile != null ){
			return optimalFile.getAbsolutePath();
		}

		return null;
	}


	@Override
	protected int supplyCameraIndex() {
		// Always uses camera index 0.
		return 0;
	}


	@Override
	protected void setCameraParameters(int width, int height) {

		// The same Parameters object accumulates every change; each setParameters call pushes all
		// settings made so far, and the last call also applies the preview size and frame rate.
		Camera.Parameters parameters = camera.getParameters();

		// Maintaining the auto focus is default.
		final List<String> supportedFocusModes = parameters.getSupportedFocusModes();
		if ((supportedFocusModes != null) && supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
		    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
		}
		camera.setParameters(parameters);

		// Maintaining the auto white balance is default.
		final List<String> supportedWhiteBalance = parameters.getSupportedWhiteBalance();
		if ((supportedWhiteBalance != null) && supportedWhiteBalance.contains(Camera.Parameters.WHITE_BALANCE_AUTO)) {
			parameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
		}
		camera.setParameters(parameters);

		final List<String> supportedAntibanding = parameters.getSupportedAntibanding();
		if ((supportedAntibanding != null) && supportedAntibanding.contains(Camera.Parameters.ANTIBANDING_AUTO)) {
			parameters.setAntibanding(Camera.Parameters.ANTIBANDING_AUTO);
		}
		camera.setParameters(parameters);

		// バージョン検出して設定変更
		if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			if (parameters.isVideoStabilizationSupported()) {
				parameters.setVideoStabilization(true);
				Log.d(TAG, "setVideoStabilization");
			}
		}
		camera.setParameters(parameters);

		// preview size for AR processing.
		final Camera.Size previewSize = CameraUtil.getOptimalPreviewSize(parameters.getSupportedPreviewSizes(), width, height, 1280, 720);
		if( previewSize != null ) {
			parameters.setPreviewSize(previewSize.width, previewSize.height);
			Log.d(TAG, "parameters.setPreviewSize("+previewSize.width+", "+previewSize.height+")");
		}

		// Requests a fixed 30 frames per second.
		parameters.setPreviewFrameRate(30);

		camera.setParameters(parameters);
	}


	/**
	 * 指定座標でフォーカスを合わせる。
	 * @param imx
	 * @param imy
	 */
	public void setAutofocus(final float imx, final float imy){
        // Expects fractions from 0 to 1 as computed by the activity's touch listener. It cancels
        // any running focus, sets focus and metering areas only where the device allows at least
        // one, and then starts a new autofocus. Any RuntimeException from the camera is dropped,
        // so a failed focus leaves the camera as it was.
        if (camera != null) {
            final List<Camera.Area> fal = new ArrayList<Camera.Area>();
			Camera.Parameters p = camera.getParameters();

            try {
	            // 対象フォーカスエリア取得
				camera.cancelAutoFocus();
				fal.clear();

	            List<Camera.Area> mfal;
	            // The list is empty when the device supports no focus areas.
	            mfal = createForcusArea(imx, imy);

	            fal.addAll(mfal);

	            if(p.getMaxNumFocusAreas()>0){
		            p.setFocusAreas(fal);
		            camera.setParameters(p);
	        	}

	        	if(p.getMaxNumMeteringAreas()>0){
		            p.setMeteringAreas(fal);
		            Log.d(TAG, "CP:setMeteringAreas");
		            camera.setParameters(p);
		        }

		        camera.autoFocus(_mAutoFocusCallback);
            } catch (RuntimeException e) {
                // ignored
            }
        }
	}


	/**
	 * フォーカスを手動で元に戻す。
	 */
	public void cancelAutofocus(){
		// Does nothing when the camera is not open.
		if (camera != null) {
			camera.cancelAutoFocus();
		}
	}

	/**
	 * 指定された座標位置を中心としたフォーカスエリアを作成する。
	 *
	 * @param imx
	 * @param imy
	 * @return
	 */
	private List<Camera.Area> createForcusArea(final float imx, final float imy){

		List<Camera.Area> fal = new ArrayList<Camera.Area>();

		Camera.Parameters p = camera.getParameters();

        if(p.getMaxNumFocusAreas()>0){
		   // FocusAreas
			final int l =-50;
			final int r=50;
			final int t=-50;
			final int b=50;

			// -1000～1000に変換(中心が0)、少数を切り捨てる。
			int x = (int)(imx*2000-1000);
			int y = (int)(imy*2000-1000);

			// 範囲内位置調整
			if(x<-1000+50)x=-1000+50;
			if(x>1000-50)x=1000-50;
			if(y<-1000+50)y=-1000+50;
			if(y>1000-50)y=1000-50;

			// A single area with weight 1.
			fal.add(new Camera.Area(new Rect(x+l, y+t, x+r, y+b), 1));
	    }

        return fal;
	}

	public String changeFocusMode(){
		String modeString = "Not Support.";

        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();

            final List<String> supportedFocusModes = parameters.getSupportedFocusModes();

            if ( supportedFocusModes != null)
            {
            	String mode = parameters.getFocusMode();

            	// Toggles only between auto and macro. Any other current mode is left as is and
            	// returned, and the parameters are written back either way.
            	if ( (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_MACRO)) &&
            		 (mode.equals(Camera.Parameters.FOCUS_MODE_AUTO)) ){
            		parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
            		Log.d(TAG, "CP:" + Camera.Parameters.FOCUS_MODE_MACRO);
            	} else if ((supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) &&
            			   (mode.equals(Camera.Parameters.FOCUS_MODE_MACRO)) ){
            		parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            		Log.d(TAG, "CP:" + Camera.Parameters.FOCUS_MODE_AUTO);
            	}
            }

            modeString = parameters.getFocusMode();
    		camera.setParameters(parameters);
        }

        return modeString;
	}


	public String changeSceneMode(){
		String modeString = "Not Support.";

        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();

            final List<String> supportedSceneModes = parameters.getSupportedSceneModes();

            if ( supportedSceneModes != null)
            {
            	String mode = parameters.getSceneMode();
            	// The index advances one step and wraps from the last mode to the first: with
            	// [auto, night, sports] and sports current, the result is auto. A current mode
            	// absent from the list gives -1, so the first mode is chosen.
            	int index = supportedSceneModes.indexOf(mode);
            	Log.d(TAG, "CP:"+index+", mode:"+mode);

            	if(supportedSceneModes.size()-1 == index){
            		index = 0;
            	} else {
            		index ++;
            	}

            	modeString = supportedSceneModes.get(index);
        		parameters.setSceneMode(modeString);
        		camera.setParameters(parameters);
            }
        }

        return modeString;
	}

	public String changeWhiteBalance(){
		String modeString = "Not Support.";

        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();

            final List<String> supportedWhiteBalances = parameters.getSupportedWhiteBalance();

            if ( supportedWhiteBalances != null)
            {
            	String mode = parameters.getWhiteBalance();
            	// Same stepping as the scene modes: the last entry wraps to the first, and an
            	// unlisted current value moves to the first entry.
            	int index = supportedWhiteBalances.indexOf(mode);
            	Log.d(TAG, "CP:"+index+", mode:"+mode);

            	if(supportedWhiteBalances.size()-1 == index){
            		index = 0;
            	} else {
            		index ++;
            	}
            	Log.d(TAG, "size:"+supportedWhiteBalances.size());
            	modeString = supportedWhiteBalances.get(index);
        		parameters.setWhiteBalance(modeString);
        		camera.setParameters(parameters);
            }
        }

        return modeString;
	}

	public String changeAntibanding(){
		String modeString = "Not Support.";

        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();

            final List<String> supportedAntibandings = parameters.getSupportedAntibanding();

            if ( supportedAntibandings != null)
            {
            	String mode = parameters.getAntibanding();
            	// Same stepping as the scene modes, applied to the supported antibanding values.
            	int index = supportedAntibandings.indexOf(mode);

            	Log.d(TAG, "CP:"+index+", mode:"+mode);

            	if(supportedAntibandings.size()-1 == index){
            		index = 0;
            	} else {
            		index ++;
            	}

            	modeString = supportedAntibandings.get(index);
        		parameters.setAntibanding(modeString);
        		camera.setParameters(parameters);
            }
        }

        return modeString;
	}

	public String getFocusMode(){
		String modeString = "Not Support.";
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            // Reports the camera's current value without changing it; the three getters below work
            // the same way.
            modeString = parameters.getFocusMode();
        }
        return modeString;
	}

	public String getSceneMode(){
		String modeString = "Not Support.";
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            modeString = parameters.getSceneMode();
        }
        return modeString;
	}

	public String getWhiteBalance(){
		String modeString = "Not Support.";
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            modeString = parameters.getWhiteBalance();
        }
        return modeString;
	}

	public String getAntibanding(){
		String modeString = "Not Support.";
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            modeString = parameters.getAntibanding();
        }
        return modeString;
	}


    /**
     * camera.autoFocusを呼び出す時に、引数で渡すコールバックのクラス。
     * 何も処理を行わない。
     */
    private final class AutoFocusCallback implements Camera.AutoFocusCallback {
        /**
         * The focus result is ignored; the callback exists only because autoFocus requires one.
         */
        @Override
        public void onAutoFocus(final boolean success, final Camera camera1) {
        }
    }

}
