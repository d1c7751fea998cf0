/*
 * Static view helpers built on ResourceUtils name lookups: inflating layouts and finding views by
 * name, toasts, and hiding the keyboard. It also checks passwords and emails, showing a toast for
 * the first failure, and builds the 8-value corner-radius arrays used by DrawableUtils.
 */
package app.ui.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.util.regex.Pattern;

public class UiUtils {
    
    public static void showToast(Context context, int stringResId) {
        Toast.makeText(context, stringResId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Any failure, such as a missing input service, is logged and ignored.
     */
    public static void hideKeyboard(View view) {
        try {
            android.view.inputmethod.InputMethodManager imm = 
                (android.view.inputmethod.InputMethodManager) view.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public static View inflateLayout(LayoutInflater inflater, String layoutName) {
        int layoutId = ResourceUtils.getLayoutResId(inflater.getContext(), layoutName);
        // Inflated with no parent, so layout params on the layout's root element are not applied;
        // an unknown name gives id 0, which the inflater rejects with Resources.NotFoundException.
        return inflater.inflate(layoutId, null);
    }

    public static void clearViews(ViewGroup root) {
        root.removeAllViews();
    }

    public static void addChildView(ViewGroup root, View view) {
        root.addView(view);
    }

    public static <T extends View> T findViewByName(View root, String resName) {
        int id = ResourceUtils.getIdResId(root.getContext(), resName);
        // The cast is unchecked, so a wrong T only fails with ClassCastException where the caller
        // assigns the result.
        return (T) root.findViewById(id);
    }

    /**
     * Checks run in order and only the first failure is toasted: null or "" reports the empty
     * error, and "abc12" (5 characters) reports the length error.
     */
    public static boolean validatePassword(Context context, String password) {
        if (TextUtils.isEmpty(password)) {
            UiUtils.showToast(context, ResourceUtils.getStringResId(context, "quatetia_passwd_empty_error"));
            return false;
        }
        if (password.length() < 6) {
            UiUtils.showToast(context, ResourceUtils.getStringResId(context, "quatetia_common_passwd_length_err"));
            return false;
        }
        return true;
    }

    public static boolean validateEmail(Context context, String email) {
        if (TextUtils.isEmpty(email)) {
            showToast(context, ResourceUtils.getStringResId(context, "quatetia_email_empty_error"));
            return false;
        }
        if (!isValidEmail(email)) {
            showToast(context, ResourceUtils.getStringResId(context, "quatetia_email_format_error"));
            return false;
        }
        return true;
    }

    /**
     * Top-left and top-right get topRadius, and bottom-right and bottom-left get bottomRadius. For
     * example, (8, 0) rounds only the top.
     */
    public static float[] topBottomCornerRadii(int topRadius, int bottomRadius) {
        // The array is four x/y radius pairs in GradientDrawable's order: top-left, top-right,
        // bottom-right, bottom-left.
        return new float[]{topRadius, topRadius, topRadius, topRadius, bottomRadius, bottomRadius, bottomRadius, bottomRadius};
    }

    /**
     * Top-left and bottom-left get leftRadius, and top-right and bottom-right get rightRadius. For
     * example, (0, 8) rounds only the right side.
     */
    public static float[] leftRightCornerRadii(int leftRadius, int rightRadius) {
        return new float[]{leftRadius, leftRadius, rightRadius, rightRadius, 
            rightRadius, rightRadius, leftRadius, leftRadius};
    }

    public static boolean isValidEmail(String email) {
        boolean check = false;
        try {
            check = Pattern.compile(".*@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$").matcher(email).matches();
        } catch (Exception e) {
        }
        return check;
    }

}
