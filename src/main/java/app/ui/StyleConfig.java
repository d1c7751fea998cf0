/*
 * Loads the UI colours once from the ui_style.json asset and shares them through a lazily created
 * singleton. The constructor parses colorPrimary, a comma-separated value with one character
 * stripped from each end, into an int array, then reads three single colours with fallbacks.
 * Parsing stops early when colorPrimary is empty, too short or splits into no pieces. In that case
 * primaryColors stays null and the other three colours stay 0.
 */
package app.ui;

import app.sdk.core.util.AssetUtils;
import app.sdk.core.util.Logger;
import app.ui.util.StringUtils;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class StyleConfig {

    public static StyleConfig instance;

    /**
     * One entry per comma-separated piece of colorPrimary. It is null when parsing stopped early.
     */
    public int[] primaryColors;

    public int backgroundColor;

    public int textColorPrimary;

    public int textColorSecondary;

    public static StyleConfig getInstance(Context c) {
        if (instance == null) {
            // The asset is read on the first call only. Later calls return the same instance,
            // whatever context is passed.
            instance = new StyleConfig(AssetUtils.readAsset(c, "ui_style.json"));
        }
        return instance;
    }

    public StyleConfig(String json) {
        try {
            Logger.log("Style config json " + json);
            JSONObject jsonObject = new JSONObject(json);
            String str = jsonObject.optString("colorPrimary", "");
            // The substring below drops the first and last characters, so at least two are needed.
            // For example, ["#FF0000","#00FF00"] becomes "#FF0000","#00FF00".
            if (TextUtils.isEmpty(str) || str.length() < 2) {
                Logger.log("Style config json colorPrimariesArray is null");
                return;
            }
            // 去掉首尾字符
            str = str.substring(1, str.length() - 1);
            String[] colorPrimaries = str.split(",");
            // Input such as "[,]" leaves ",", which splits into zero pieces, so this check stops
            // parsing there.
            if (colorPrimaries.length < 1) {
                return;
            }
            primaryColors = new int[colorPrimaries.length];
            for (int i = 0; i < colorPrimaries.length; i++) {
                Logger.log("Style config json colorPrimariesArray is " + colorPrimaries[i]);
                // Each piece is trimmed and its double quotes are removed, so "#FF0000" with
                // quotes becomes #FF0000. A value that parseColor rejects throws past the catch,
                // which handles only JSONException.
                primaryColors[i] = Color.parseColor(StringUtils.removeSubstring(colorPrimaries[i].trim(), "\""));
            }
            // A missing key takes the colour of the SDK's own ui_style.json.
            backgroundColor = Color.parseColor(jsonObject.optString("backgroundColor", "#FFFFFF"));
            textColorPrimary = Color.parseColor(jsonObject.optString("textColorPrimary", "#FFFFFF"));
            textColorSecondary = Color.parseColor(jsonObject.optString("textColorSecondary", "#333333"));
            jsonObject.optString("logo");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int[] getPrimaryColors() {
        return primaryColors;
    }

    public int getTextColorPrimary() {
        return textColorPrimary;
    }

    public int getTextColorSecondary() {
        return textColorSecondary;
    }
}
