/*
 * Inflates the delete-target layout by resource name and keeps its root view and the view with id
 * ic_bin. The selected state of that icon is the only state the holder reads or writes.
 */
package app.ui.menu.panel;

import app.ui.util.ResourceUtils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public class DeleteIconHolder {

    public View rootView;
    public View iconView;

    public DeleteIconHolder(View view) {
        rootView = view;
        iconView = view.findViewById(ResourceUtils.getIdResId(view.getContext(), "ic_bin"));
    }

    public void setIconSelected(boolean selected) {
        iconView.setSelected(selected);
    }

    public boolean isIconSelected() {
        return iconView.isSelected();
    }

    public static DeleteIconHolder create(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with a null parent, so the root's own layout attributes only take effect once a
        // caller adds it to a container.
        View view = inflater.inflate(ResourceUtils.getLayoutResId(context, "quatetia_view_delete_float_icon"), null);
        return new DeleteIconHolder(view);
    }
}
