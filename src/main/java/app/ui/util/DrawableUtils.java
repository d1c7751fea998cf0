/*
 * Builds rectangular GradientDrawable backgrounds in two styles: outlined with a white fill and a
 * 4px colored stroke, or filled with a solid color or a linear gradient. Each style comes in a
 * single-radius form and a per-corner form. The per-corner forms take the 8-value arrays that
 * UiUtils builds.
 */
package app.ui.util;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class DrawableUtils {
    
    /**
     * 创建圆角矩形背景（白色背景 + 彩色边框）
     * @param strokeColor 边框颜色
     * @param cornerRadius 圆角半径
     * @return Drawable
     */
    public static Drawable createRoundedDrawable(int strokeColor, float cornerRadius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        // The stroke width is 4 raw pixels, so it looks thinner on denser screens.
        drawable.setStroke(4, strokeColor);
        drawable.setColor(Color.WHITE); // 白色背景
        drawable.setCornerRadius(cornerRadius);
        return drawable;
    }

    /**
     * 创建按各角分别指定圆角的圆角矩形背景（白色背景 + 彩色边框）
     * @param strokeColor 边框颜色
     * @param cornerRadii 各角圆角半径数组
     * @return Drawable
     */
    public static Drawable createRoundedDrawableWithRadii(int strokeColor, float[] cornerRadii) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setStroke(4, strokeColor);
        drawable.setColor(Color.WHITE);
        // GradientDrawable reads cornerRadii as 8 values, x and y radius pairs for the top-left,
        // top-right, bottom-right and bottom-left corners.
        drawable.setCornerRadii(cornerRadii);
        return drawable;
    }

    /**
     * 创建圆角矩形背景（纯色或渐变）
     * @param colors 渐变颜色数组，单个颜色时为纯色
     * @param cornerRadius 圆角半径
     * @return Drawable
     */
    public static Drawable createGradientDrawable(int[] colors, float cornerRadius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        // The gradient runs top to bottom, the default orientation of a GradientDrawable built
        // with no arguments.
        drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        // A single color goes through setColor, because a gradient needs at least two colors.
        if (colors.length == 1) {
            drawable.setColor(colors[0]);
        } else {
            drawable.setColors(colors);
        }
        drawable.setCornerRadius(cornerRadius);
        return drawable;
    }

    /**
     * 创建按各角分别指定圆角的背景（纯色或渐变）
     * @param colors 渐变颜色数组，单个颜色时为纯色
     * @param cornerRadii 各角圆角半径数组
     * @return Drawable
     */
    public static Drawable createGradientDrawableWithRadii(int[] colors, float[] cornerRadii) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        // Same split as the single-radius form: one color gives a solid fill, more colors give the
        // top-to-bottom gradient.
        if (colors.length == 1) {
            drawable.setColor(colors[0]);
        } else {
            drawable.setColors(colors);
        }
        drawable.setCornerRadii(cornerRadii);
        return drawable;
    }

}
