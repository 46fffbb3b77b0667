/*
 * Builds button background drawables for the normal, pressed and focused states from image files.
 * Each state keeps one decoded bitmap in a static field. A getter decodes its file only while that
 * field is null, so later calls reuse the cached bitmap whatever path they pass, until the
 * matching release method recycles it and clears the field. isChange is cleared by every getter
 * and set by every release.
 */
package jp.co.cylano.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * 制作drawable按钮的工具類
 */
public class ButtonDrawable {  
  
    private static Bitmap normalBitmap = null;// 正常状态的按钮图片  
    private static Bitmap pressBitmap = null;// 按下的图片  
    private static Bitmap focusBitmap = null;// 选中的图片  
  
    /**
     * Public flag that tells callers whether a release has run since the last getter call.
     */
    public static boolean isChange = false;// 是否已经被改变  
  
    /** 
     * 获取普通状态下按钮背景图片 
     *  
     * @param normal 
     *            图片文件路径 
     * @param width 
     *            想要设置的图片宽度 
     * @param hight 
     *            想要设置的图片高度 
     */  
    public static Drawable getNormalDrawable(String normal, int width, int hight) {  
  
        isChange = false;// 重新获取图片就是false  
        // 图片文件路径  
        if (normalBitmap == null) {  
            // decodeFile gives null when the file cannot be decoded; the getter then returns null
            // and tries decoding again on the next call.
            normalBitmap =  BitmapFactory.decodeFile(normal);
        }  
  
        if (normalBitmap != null) {  
            // 不设置就获取原来的  
            if (width == 0) {  
                width = normalBitmap.getWidth();// 设置为获得的图片的宽  
            }  
            if (hight == 0) {  
                hight = normalBitmap.getHeight();// 设置为获得的图片的高  
            }  
  
            // Worked case: a 200x100 file requested with width 0 and height 50 becomes width 200
            // and is scaled to 200x50.
            if (width != 0 || hight != 0) {// 宽或高不为0时进行缩放  
                Bitmap map = zoomImg(normalBitmap, width, hight);  
                // zoomImg always returns a bitmap separate from the cache, so releasing the cache
                // does not recycle drawables already handed out.
                return new BitmapDrawable(map);  
            } else {  
                // This branch wraps the cached bitmap itself, so a later release would recycle the
                // bitmap this drawable shows.
                return new BitmapDrawable(normalBitmap);  
            }  
  
        }  
  
        return null;  
    }  
  
    /** 
     * 获取按下状态下按钮背景图片 
     *  
     * @param press 
     *            图片文件路径 
     * @param width 
     *            想要设置的图片宽度 
     * @param hight 
     *            想要设置的图片高度 
     */  
    public static Drawable getPressDrawable(String press, int width, int hight) {  
  
        isChange = false;// 重新获取图片就是false  
        if (pressBitmap == null) {  
            // The pressed state follows the same caching and sizing rules as the normal state.
            pressBitmap = BitmapFactory.decodeFile(press);
        }  
  
        if (pressBitmap != null) {  
  
            // 不设置就获取原来的  
            if (width == 0) {  
                width = pressBitmap.getWidth();// 设置为获得的图片的宽  
            }  
            if (hight == 0) {  
                hight = pressBitmap.getHeight();// 设置为获得的图片的高  
            }  
  
            if (width != 0 || hight != 0) {// 宽或高不为0时进行缩放  
  
                Bitmap map = zoomImg(pressBitmap, width, hight);  
                return new BitmapDrawable(map);  
            } else {  
                return new BitmapDrawable(pressBitmap);  
            }  
  
        }  
        return null;  
    }  
  
    /** 
     * 获取被选中状态下按钮背景图片 
     *  
     * @param focus 
     *            图片文件路径 
     * @param width 
     *            想要设置的图片宽度 
     * @param hight 
     *            想要设置的图片高度 
     */  
    public static Drawable getFocusDrawable(String focus, int width, int hight) {  
  
        isChange = false;// 重新获取图片就是false  
        if (focusBitmap == null) {  
            // The focused state follows the same caching and sizing rules as the normal state.
            focusBitmap =  BitmapFactory.decodeFile(focus);
        }  
  
        if (focusBitmap != null) {  
  
            // 不设置就获取原来的  
            if (width == 0) {  
                width = focusBitmap.getWidth();// 设置为获得的图片的宽  
            }  
            if (hight == 0) {  
                hight = focusBitmap.getHeight();// 设置为获得的图片的高  
            }  
  
            if (width != 0 || hight != 0) {// 宽或高不为0时进行缩放  
                Bitmap map = zoomImg(focusBitmap, width, hight);  
  
                return new BitmapDrawable(map);  
            } else {  
                return new BitmapDrawable(focusBitmap);  
            }  
  
        }  
        return null;  
    }  
  
    /** 
     * 按新的宽高缩放图片 
     */  
    private static Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {  
        // 获得图片的宽高  
        int width = bm.getWidth();  
        int height = bm.getHeight();  
        // 计算缩放比例  
        float scaleWidth = ((float) newWidth) / width;  
        // Float division keeps fractional factors, e.g. 200x100 to 100x50 gives 0.5 and 0.5;
        // integer division would truncate them to 0.
        float scaleHeight = ((float) newHeight) / height;  
        // 取得想要缩放的matrix参数  
        Matrix matrix = new Matrix();  
        // The two axes scale independently, so the aspect ratio is not preserved unless the caller
        // keeps it.
        matrix.postScale(scaleWidth, scaleHeight);  
        // 得到新的图片  
        Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);  
        // At the same size createBitmap gives bm itself, which a release would recycle.
        if (newbm == bm) {
            newbm = bm.copy(bm.getConfig(), false);
        }
        return newbm;  
    }  
  
    /** 
     * 释放正常时的按钮图片 
     */  
    public static void releaseNormalDrawable() {  
  
        // The isRecycled check avoids recycling twice; recycle frees the pixel memory.
        if (normalBitmap != null && !normalBitmap.isRecycled()) {  
            // 回收并且置为null  
            normalBitmap.recycle();  
            normalBitmap = null;  
        }  
        // Clearing the field outside the check also drops a bitmap that was already recycled, so
        // the next getter decodes the file again.
        normalBitmap = null;  
        // Set after clearing so callers know the cached image is gone and must be fetched again.
        isChange = true;  
    }  
  
    /** 
     * 释放按下时的按钮图片 
     */  
    public static void releasePressDrawable() {  
  
        if (pressBitmap != null && !pressBitmap.isRecycled()) {  
            // 回收并且置为null  
            pressBitmap.recycle();  
            pressBitmap = null;  
        }  
        pressBitmap = null;  
        // Same rules as the normal release, for the pressed bitmap.
        isChange = true;  
    }  
  
    /** 
     * 释放被选中时的按钮图片 
     */  
    public static void releaseFocusDrawable() {  
  
        if (focusBitmap != null && !focusBitmap.isRecycled()) {  
            // 回收并且置为null  
            focusBitmap.recycle();  
            focusBitmap = null;  
        }  
        focusBitmap = null;  
        // Same rules as the normal release, for the focused bitmap.
        isChange = true;  
    }  
  
}
