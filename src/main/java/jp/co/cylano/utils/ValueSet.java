/*
 * Delivers one scanned or supplied value into the focused input of the current activity when run.
 * Constructors only record the value, an optional code type and a source code. run lets the page
 * script veto the scan, checks that the focused input accepts scans, passes the value through up
 * to three script callbacks, writes and validates it, then clicks a function button, auto-submits
 * or moves focus. Many stages end the run early, and later stages assume earlier ones passed.
 */
package jp.co.cylano.utils;

import android.content.Context;
import android.text.Editable;
import android.util.Log;

import jp.co.cylano.ht.activity.imp.ActivityDataMethodImpl;
import jp.co.cylano.ht.application.GlobeApplication;
import jp.co.cylano.ht.ui.Input;

public class ValueSet implements Runnable{
	String scanValue = null;
	String scanCodeType = null;
	private GlobeApplication globe;
	private int from = -1;
	
	public ValueSet(String scanValue, GlobeApplication globe){
		this.scanValue = scanValue;
		this.globe = globe;
		from = Input.From.ScanInput.getValue();
	}
	
	public ValueSet(String scanValue, int fm, GlobeApplication globe){
		this.scanValue = scanValue;
		this.globe = globe;
		from = fm;
	}
	
	public ValueSet(String scanValue, String scanCodeType, GlobeApplication globe){
		try {
			// Code types that already name a CodeEnum constant pass unchanged; three underscore
			// spellings map to their enum names, and anything else becomes empty unless it
			// contains a comma, in which case it is kept.
			DataUtils.CodeEnum.valueOf(scanCodeType);
		} catch (Exception e) {
			if ("DATA_MATRIX".equals(scanCodeType)) {
                scanCodeType = "DATAMATRIX";
            }else if ("PDF_417".equals(scanCodeType)) {
                scanCodeType = "PDF417";
            }else if ("QR_CODE".equals(scanCodeType)) {
                scanCodeType = "QRCODE";
            }else {
            	if (!scanCodeType.contains(",")) {
            		scanCodeType = "";
				}
			}
		}
		this.scanValue = scanValue;
		this.globe = globe;
		this.scanCodeType = scanCodeType;
		this.from = Input.From.CameraInput.getValue();
	}
	
	public ValueSet(String scanValue,String scanCodeType, GlobeApplication globe, int fm) {
		this.scanValue = scanValue;
		this.globe = globe;
		this.scanCodeType = scanCodeType;
		this.from = fm;
	}

	@Override
	public void run() {
		System.out.println("ValueSet:"+scanValue);
		ActivityDataMethodImpl context = (ActivityDataMethodImpl) globe.getActivity();
		String codeOverride = null;
		
		if(context==null) {
			return;
		}
		if(context.jsExecution!=null && context.jsExecution.pageUtils != null){
			// A false result from the page-level hook consumes the scan before any input is
			// touched.
			if(!context.jsExecution.pageUtils.onScan(scanValue)){
				return;
			}
		}
		
		// "cancel" becomes an empty value, but the callbacks still receive "cancel" through
		// codeOverride, and the run stops at the override check before anything is written.
		if(scanValue.equals("cancel")) {
			scanValue = "";
			codeOverride = "cancel";
		}
		
		if (context.onfoucsInput != null){
			// The focused input must be marked for scan or OCR entry or have bar 6, 8, 9 or 31;
			// otherwise the same hint as the no-focus branch is raised and the value is dropped.
			if (!context.onfoucsInput.isScanInput() && !context.onfoucsInput.isOcrInput() && context.onfoucsInput.getIe().getBar()!=6 && !(context.onfoucsInput.getIe().getBar()==8) && !(context.onfoucsInput.getIe().getBar()==9) && context.onfoucsInput.getIe().getBar()!=31) {
				globe.setGoodOrBadHint(true);
				context.disptachHint(false, 9, 1, 3, 1, "");
				return;
			}
			
			context.onfoucsInput.filter.setNoValidate(true);
			
			String moduleType = context.getSharedPreferences("setAddress", Context.MODE_PRIVATE).getString("scanner_type", "normal");
			context.onfoucsInput.filter.setScannerValue(true);
			if(moduleType.equals("mc95")){
				context.playForMC95();
			}
			
			if(context.jsExecution!=null && context.jsExecution.pageUtils != null){
				// Reset before the callbacks; each callback below is followed by a check of this
				// flag, and a true value ends the run.
				context.jsExecution.pageUtils.isSetFocus=false;
			}
			
			if (context.onfoucsInput.jsInput != null) {
            	// First script hook; false rejects the scan, and any text the script left in
            	// jsInput.text is shown instead with the cursor at its end.
            	boolean blns=context.onfoucsInput.jsInput.scanBeforeValidateCallBack(codeOverride != null ? codeOverride : scanValue,scanCodeType);

				if(context.jsExecution.pageUtils.isSetFocus){
					return;
				}
            	if(!blns){
            		if (context.onfoucsInput.jsInput.text != null) {
            			context.onfoucsInput.filter.setNoValidate(true);
						context.onfoucsInput.setText(context.onfoucsInput.jsInput.text, Input.From.JSInput.getValue());
						context.onfoucsInput.input.setSelection(context.onfoucsInput.input.getText().toString().length());
					}
            		return;
            	}
            	// When the script accepted and supplied text, that text replaces the scanned value
            	// and is tagged as script input.
            	if (context.onfoucsInput.jsInput.text != null) {
            		scanValue = context.onfoucsInput.jsInput.text;
            		from = Input.From.JSInput.getValue();
				}
            }
			
			context.onfoucsInput.getIe().getLen();
			if (context.onfoucsInput.jsInput != null) {
            	// Second hook, with the same reject and replace handling as the first, but
            	// accepted text is not copied into scanValue here.
            	boolean blns=context.onfoucsInput.jsInput.scanCallBack(codeOverride != null ? codeOverride : scanValue,scanCodeType);
            	
				if(context.jsExecution.pageUtils.isSetFocus){
					return;
				}
            	if(!blns){
            		if (context.onfoucsInput.jsInput.text != null) {
            			context.onfoucsInput.filter.setNoValidate(true);
						context.onfoucsInput.setText(context.onfoucsInput.jsInput.text, Input.From.JSInput.getValue());
						context.onfoucsInput.input.setSelection(context.onfoucsInput.input.getText().toString().length());
					}
            		return;
            	}
            }
			
			if (codeOverride != null) {
				return;
			}
			
			if (scanCodeType != null && !"".equals(scanCodeType)) {
				context.onfoucsInput.setCodeType(scanCodeType);
			}
			
			// Bar 21 appends the scan after the existing text instead of replacing it, logs the
			// result and skips validation and every later step.
			if (context.onfoucsInput.getIe().getBar() == 21) {
				Editable vl = context.onfoucsInput.input.getText();
				vl.insert(vl.toString().length(), scanValue);
				context.onfoucsInput.input
						.setSelection(context.onfoucsInput.input.getText()
								.toString().length());
				
				Logout.writeInputLog(Logout.INPUT_STATE_SC_ENTER,
						context.onfoucsInput.getIe().getParam(true), context.onfoucsInput.input.getText().toString());
				return;
			}
			
			context.onfoucsInput.filter.setNoValidate(true);
			context.onfoucsInput.setText(scanValue, from);
			context.onfoucsInput.input.setSelection(context.onfoucsInput.input.getText().toString().length());
			
			Logout.writeInputLog(Logout.INPUT_STATE_SC_ENTER, context.onfoucsInput.getIe().getParam(true), context.onfoucsInput.input.getText().toString());
			
			if (context.onfoucsInput.jsInput != null) {
            	// Third hook, after the text is in place; the click time is refreshed only when
            	// the script did not move focus.
            	Boolean valid = context.onfoucsInput.jsInput.onEditFinishedCallBack();
            	
            	if(context.jsExecution.pageUtils.isSetFocus){
					return;
				}
            	
            	((GlobeApplication)context.getApplication()).clickTime = System.currentTimeMillis();
            	if(!valid){
            		if (context.onfoucsInput.jsInput.text != null) {
            			context.onfoucsInput.filter.setNoValidate(true);
						context.onfoucsInput.setText(context.onfoucsInput.jsInput.text, Input.From.JSInput.getValue());
						context.onfoucsInput.input.setSelection(context.onfoucsInput.input.getText().toString().length());
					}
            		return;
            	}
            }
			
			// Inputs with format 10 skip validation; a failed validation stops before any button
			// click or focus move.
			if (context.onfoucsInput.getIe().getFormat() != 10) {
				if (!context.onfoucsInput.validation(false,true)) {
					return;
				}
			}
			
			// With no good hint set, a non-empty value clicks the func21 button and an empty one
			// the func22 button, whichever exists.
			if (context.onfoucsInput.getFunc_21_button() != null && context.onfoucsInput.getIe().getM_goodHint() == null
					&& !scanValue.equals("")) {// 如果当前输入元素存在
												// func21
												// &&当前有数据
				context.onfoucsInput.getFunc_21_button().performClick();
				return;
			}else if (context.onfoucsInput.getFunc_22_button() != null && context.onfoucsInput.getIe().getM_goodHint() == null
					&& scanValue.equals("")) {// 如果当前输入元素存在
												// func22
												// &&当前无数据
				context.onfoucsInput.getFunc_22_button().performClick();
				return;
			}
			
			/**
			 * 条码扫描自动跳转
			 * */
			if (context.lastInput != null && context.onfoucsInput == context.lastInput && context.autoSubmitUrl != null && context.func6Btn != null) {
				context.scanUtil.closeCaptureDialog();
				Log.d("func6Onclick", "scan");
				if (context.func6Btn.getJs_button() != null) {
					context.func6Btn.getJs_button().clickCallBack();
				} else {
					if(context.onfoucsInput.getIe().getM_goodHint() == null){
						context.getData(context.autoSubmitUrl, 6);
					}
				}
				return;
			}
			// Otherwise directionKeyDown is called with 20, unless a script already moved focus or
			// a good hint is set.
			if((context.jsExecution==null || context.jsExecution.pageUtils==null || !context.jsExecution.pageUtils.isSetFocus) && context.onfoucsInput.getIe().getM_goodHint() == null){
				context.directionKeyDown(context.getCurrentFocus(), 20);
			}
		} else {
			// Reached when no input has focus; the value is dropped after raising the hint.
			globe.setGoodOrBadHint(true);
			context.disptachHint(false, 9, 1, 3, 1, "");
		}
	}

}
