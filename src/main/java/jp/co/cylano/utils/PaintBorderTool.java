package jp.co.cylano.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;

/**
 * Canvas通过drawLine画边框的工具
 */

public class PaintBorderTool {

    /**
     * 重叠框线（二重線）
     * @param canvas 画笔
     * @param paint 画笔工具
     * @param width 宽
     * @param height 高
     * @param inter 两个框线的间隔值
     */
    public static void paintDoubleBorder(Canvas canvas, Paint paint, int width, int height, float inter){
        // Draws the outer line on the edge, then the inner line inset by inter pixels.
        paintSolidBorder(canvas, paint, width, height, 0);
        paintSolidBorder(canvas, paint, width, height, inter);
    }

    /**
     * 破折线的框线（鎖線）
     * @param canvas
     * @param paint
     * @param width
     * @param height
     */
    public static void paintDashedBorder(Canvas canvas, Paint paint, int width, int height){
        // Dashes are 6 px long and start every 8 px, at i = 0, 8, 16, so they span 0 to 6, 8 to
        // 14, 16 to 22.
        int gap = 6;
        int interval = 2;
        float startX = 0;
        float startY = 0;
        float stopX = 0;
        float stopY = 0;
        for (int i = 0; i < width; i++) {
            if ((i + 1) % (gap + interval) == 1) {
                startX = i;
                stopX = i + gap;
                startY = 0;
                stopY = 0;
                canvas.drawLine(startX, startY, stopX, stopY, paint);
                startX = i;
                stopX = i + gap;
                // height - 1 keeps the bottom dash inside the canvas. width - 1 does the same for
                // the right side below.
                startY = height - 1;
                stopY = height - 1;
                canvas.drawLine(startX, startY, stopX, stopY, paint);
            }
        }
        for (int i = 0; i < height; i++) {
            if ((i + 1) % (gap + interval) == 1) {
                startX = 0;
                stopX = 0;
                startY = i;
                stopY = i + gap;

                canvas.drawLine(startX, startY, stopX, stopY, paint);
                startX = width - 1;
                stopX = width - 1;

                canvas.drawLine(startX, startY, stopX, stopY, paint);
            }
        }

    }

    /**
     * 框内填充的框线
     * @param canvas
     * @param paint
     * @param width
     * @param height
     * @param inset 向内偏移量
     */
    public static void paintSolidBorder(Canvas canvas, Paint paint, int width, int height, float inset){
        // Lines sit at inset and at width - 1 - inset or height - 1 - inset. With width 100 and
        // inset 3, the vertical lines are at x = 3 and x = 96.
        float startX = inset;
        float startY = inset;
        float stopX = width - inset;
        float stopY = inset;
        canvas.drawLine(startX, startY, stopX, stopY, paint);

        startX = inset;
        startY = height - 1 - inset;
        stopX = width - inset;
        stopY = height - 1 - inset;
        canvas.drawLine(startX, startY, stopX, stopY, paint);

        startX = inset;
        startY = inset;
        stopX = inset;
        stopY = height - inset;
        canvas.drawLine(startX, startY, stopX, stopY, paint);

        startX = width - 1 - inset;
        startY = inset;
        stopX = width - 1 - inset;
        stopY = height - inset;
        canvas.drawLine(startX, startY, stopX, stopY, paint);
    }

    /**
     * 设置虚线框线（点線）
     * @param canvas 画布
     * @param paint 画笔
     * @param width 内容真实宽度
     * @param height 内容真实高度
     * @param gap 间隔
     */
    public static void paintDottedBorder(Canvas canvas, Paint paint, int width, int height, float gap){
        // Circles have diameter gap, and index i is centred at gap * (2i - 1) / 2. Only odd i
        // draw, so i = 1 lands at gap/2 and i = 3 at 5gap/2, leaving one gap blank between dots.
        for (int i = 1; i <= width; i++) {
            if (i % 2 == 1) {
                canvas.drawCircle((gap * (i * 2 - 1)) / 2, gap / 2, gap / 2, paint);
                canvas.drawCircle((gap * (i * 2 - 1)) / 2, height - gap / 2, gap / 2, paint);
            }
        }

        for (int i = 1; i <= height; i++) {
            if (i % 2 == 1) {
                canvas.drawCircle(gap / 2, (gap * (i * 2 - 1)) / 2, gap / 2, paint);
                canvas.drawCircle(width - gap / 2, (gap * (i * 2 - 1)) / 2, gap / 2, paint);
            }
        }
    }

    /**
     * 根据xml属性获取Drawable
     * @param lineMode 线的样式
     * @param rX  未使用
     * @param lineColor 边框颜色
     * @param radius 圆角半径
     * @param lineWidth 边框宽度
     * @param orientation 渐变样式
     * @param gradientsColors 渐变
     *
     */
    public static Drawable getBorderDrawable(int lineMode, int rX, int lineColor, float radius, int lineWidth, GradientDrawable.Orientation orientation, int[] gradientsColors){

        // Case 0 falls through to case 1. Modes 0 and 1, and any unknown mode, all give a drawable
        // without a border.
        switch (lineMode){
            case 0:
                //无框

            case 1:
                //无框
                return getFramelessDrawable(rX, radius, orientation, gradientsColors);
            case 2:
                //实线框
                return getSolidBorderDrawable(rX, lineColor, radius, lineWidth, orientation, gradientsColors);
            case 3:
                //点线框
                return getDottedBorderDrawable(rX, lineColor, radius, lineWidth, orientation, gradientsColors);
            case 4:
                //虚线框
                return getDashedBorderDrawable(rX, lineColor, radius, lineWidth, orientation, gradientsColors);
            case 5:
                //二重线框
                return getDoubleBorderDrawable(rX, lineColor, radius, lineWidth, orientation, gradientsColors);
            default:
                return getFramelessDrawable(rX, radius, orientation, gradientsColors);
        }
    }

    /**
     * 无框
     * @param rX  未使用
     * @param radius 圆角半径
     * @param orientation 渐变样式
     * @param gradientsColors 渐变
     */
    private static Drawable getFramelessDrawable(int rX, float radius, GradientDrawable.Orientation orientation, int[] gradientsColors){
        GradientDrawable drawable = new GradientDrawable(orientation, gradientsColors);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    /**
     * 二重框线
     * @param rX  未使用
     * @param lineColor 边框颜色
     * @param radius 圆角半径
     * @param lineWidth 边框宽度
     * @param orientation 渐变样式
     * @param gradientsColors 渐变
     */
    private static Drawable getDoubleBorderDrawable(int rX, int lineColor, float radius, int lineWidth, GradientDrawable.Orientation orientation, int[] gradientsColors){

        GradientDrawable back = new GradientDrawable(orientation, gradientsColors);
        back.setCornerRadius(radius);
        back.setStroke(lineWidth, lineColor);

        GradientDrawable content = new GradientDrawable(orientation, gradientsColors);
        content.setCornerRadius(radius);
        content.setStroke(lineWidth, lineColor);

        Drawable[] drawables = {back, content};

        LayerDrawable layerDrawable = new LayerDrawable(drawables);
        // The second layer is inset 4 px on every side, so its stroke sits 4 px inside the outer
        // one.
        layerDrawable.setLayerInset(1, 4, 4, 4, 4);
        return layerDrawable;
    }

    /**
     * 虚线框
     * @param rX  未使用
     * @param lineColor 边框颜色
     * @param radius 圆角半径
     * @param lineWidth 边框宽度
     * @param orientation 渐变样式
     * @param gradientsColors 渐变
     */
    private static Drawable getDashedBorderDrawable(int rX, int lineColor, float radius, int lineWidth, GradientDrawable.Orientation orientation, int[] gradientsColors){
        GradientDrawable drawable = new GradientDrawable(orientation, gradientsColors);
        drawable.setCornerRadius(radius);
        // Each dash is 8 px long with 4 px gaps, independent of lineWidth.
        drawable.setStroke(lineWidth, lineColor, 8, 4);
        return drawable;
    }

    /**
     * 点线框
     * @param rX  未使用
     * @param lineColor 边框颜色
     * @param radius 圆角半径
     * @param lineWidth 边框宽度
     * @param orientation 渐变样式
     * @param gradientsColors 渐变
     */
    private static Drawable getDottedBorderDrawable(int rX, int lineColor, float radius, int lineWidth, GradientDrawable.Orientation orientation, int[] gradientsColors){
        GradientDrawable drawable = new GradientDrawable(orientation, gradientsColors);
        drawable.setCornerRadius(radius);
        // The dash and the gap both equal lineWidth, giving square dots one stroke apart.
        drawable.setStroke(lineWidth, lineColor, lineWidth, lineWidth);
        return drawable;
    }

    /**
     * 实线框
     * @param rX  未使用
     * @param lineColor 边框颜色
     * @param radius 圆角半径
     * @param lineWidth 边框宽度
     * @param orientation 渐变样式
     * @param gradientsColors 渐变
     */
    private static Drawable getSolidBorderDrawable(int rX, int lineColor, float radius, int lineWidth, GradientDrawable.Orientation orientation, int[] gradientsColors){
        GradientDrawable drawable = new GradientDrawable(orientation, gradientsColors);
        drawable.setCornerRadius(radius);
        drawable.setStroke(lineWidth, lineColor);
        return drawable;
    }
}
