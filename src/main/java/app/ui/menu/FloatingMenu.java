/*
 * Keeps one transparent AbsoluteLayout overlay that can be moved between activities. It holds a
 * draggable floating icon, a bottom-center drop target for dismissing that icon, and a short-lived
 * message bubble. show() must run before attachTo(), because addIcon() creates the container that
 * addDeleteIcon() and attachTo() both use. The icon's move callback calls refreshLayout() and
 * refreshDeleteIcon(), which marks the drop target selected on overlap. Its release callback
 * returns hideDeleteIcon(), which hides the icon when the target was selected. Clicking the icon
 * opens the web dialog, and showMessage() places a bubble beside the icon for three seconds.
 */
package app.ui.menu;

import app.sdk.core.util.AppContext;
import app.ui.menu.panel.DeleteIconHolder;
import app.ui.menu.panel.DraggableFloatView;
import app.ui.menu.panel.MessageView;
import app.ui.menu.panel.WebDialog;
import app.ui.menu.util.DisplayUtil;

import android.app.Activity;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;

public class FloatingMenu {
    
    /**
     * Holder idiom: the JVM creates the instance when this nested class is first initialized, and
     * class initialization runs once even under concurrent first calls.
     */
    public static class InstanceHolder {
        public static final FloatingMenu instance = new FloatingMenu();

        public static FloatingMenu get() {
            return instance;
        }
    }

    public static FloatingMenu getInstance() {
        return InstanceHolder.get();
    }
    
    /**
     * Set only by attachTo() from the activity's display metrics, so both are 0 until it runs;
     * screenWidth positions right-side bubbles and screenHeight is the fallback container height.
     */
    public int screenWidth;
    public int screenHeight;
    public int deleteIconWidth;
    public int deleteIconHeight;
    
    public AbsoluteLayout container;
    public DraggableFloatView icon;
    public AbsoluteLayout.LayoutParams iconParams;
    public AbsoluteLayout.LayoutParams deleteIconParams;
    public DeleteIconHolder deleteIcon;
    public MessageView messageBubble;
    /**
     * A negative value means nothing is pending; a value of 0 or more is applied to iconParams.x
     * by the next refreshLayout() and then reset to -1.
     */
    public int pendingX = -1;
    
    /**
     * Needs container to be non-null, so show() must have run. The screen size is re-read on every
     * call, even when the overlay already sits in this activity's decor view and the method
     * returns early. Otherwise the overlay is detached from its previous parent and added at full
     * width and height.
     */
    public void attachTo(Activity activity) {
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        if (container.getParent() != null) {
            if (container.getParent() == decorView) {
                return;
            }
            // A failed removal is only logged, and the method still goes on to add the container.
            try {
                removeFromParent(container);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        decorView.addView(container, 
            new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (icon != null) {
            icon.scheduleHide();
        }
    }

    /**
     * Returns true only if the icon was over the target. In that case the icon is hidden and the
     * selection is cleared. The delete icon is always hidden.
     */
    public final boolean hideDeleteIcon() {
        // With no drop target this returns false and leaves the icon untouched.
        if (deleteIcon != null) {
            deleteIcon.rootView.setVisibility(View.GONE);
            if (deleteIcon.isIconSelected()) {
                // GONE rather than removal, so a later addIcon() can make the same view visible
                // again and restore its position.
                icon.setVisibility(View.GONE);
                deleteIcon.setIconSelected(false);
                return true;
            }
        }
        return false;
    }

    /**
     * Hides a visible message bubble and opens the web dialog for the current activity.
     */
    public final void openWebDialog() {
        if (messageBubble != null && messageBubble.rootView.getVisibility() == View.VISIBLE) {
            messageBubble.hide();
        }
        WebDialog.show(AppContext.getActivity());
    }

    /**
     * Shows the drop target and selects it when the icon overlaps it past a 20dp margin on the
     * left, right and bottom tests. Example with a 20px margin, target at x=100 and width 200: a
     * 56px-wide icon at x=60 has its right edge at 116, which is not above 120, so it is not
     * selected; at x=70 its right edge is 126, which passes. No test bounds the icon's top, so an
     * icon lying entirely below the target's top edge also counts.
     */
    public final void refreshDeleteIcon() {
        if (deleteIcon == null) return;

        if (deleteIcon.rootView.getVisibility() != View.VISIBLE) {
            deleteIcon.rootView.setVisibility(View.VISIBLE);
        }
        // Converted to pixels on each call, using the target view's own context.
        int padding = DisplayUtil.dpToPx(deleteIcon.rootView.getContext(), 20.0F);
        float iconExactBottom = icon.getY() + icon.getHeight();
        float targetExactTop = deleteIcon.rootView.getY();
        
        // The icon's bottom edge reaches below the target's top edge by more than the padding
        boolean isBelowOrAtLevel = iconExactBottom > (targetExactTop + padding);
        
        float iconExactRight = icon.getX() + icon.getWidth();
        float targetExactLeft = deleteIcon.rootView.getX();
        
        // The icon's right edge reaches past the target's left edge by more than the padding
        boolean isRightOrAtLevel = iconExactRight > (targetExactLeft + padding);
        
        float iconExactLeft = icon.getX();
        float targetExactRight = deleteIcon.rootView.getX() + deleteIcon.rootView.getWidth();
        
        // The icon's left edge lies before the target's right edge by more than the padding
        boolean isLeftOrAtLevel = iconExactLeft < (targetExactRight - padding);
        
        boolean shouldSelect = isRightOrAtLevel && isLeftOrAtLevel && isBelowOrAtLevel;
        if (shouldSelect) {
            deleteIcon.setIconSelected(true);
        } else {
            deleteIcon.setIconSelected(false);
        }
    }

    /**
     * The measured height is 0 before the first layout pass; then the screen height is used
     * instead, which is itself 0 before attachTo().
     */
    public final int getContainerHeight() {
        if (container != null) {
            int height = container.getMeasuredHeight();
            if (height == 0) {
                return screenHeight;
            }
            return height;
        }
        return screenHeight;
    }

    /**
     * Only x comes from pendingX; y keeps the value already in iconParams.
     */
    public void refreshLayout() {
        if (icon != null) {
            icon.invalidate();
            if (pendingX >= 0) {
                iconParams.x = pendingX;
                pendingX = -1;
                icon.moveTo(iconParams.x, iconParams.y);
            }
        }
        if (container != null) {
            container.invalidate();
        }
    }

    /**
     * Runs once: later calls return at once. The target is 200dp by 70dp, centered horizontally
     * and flush with the bottom of the screen. If these convert to 600px and 210px on a 1080x1920
     * screen, it sits at x=(1080-600)/2=240 and y=1920-210=1710.
     */
    public final void addDeleteIcon(Activity activity) {
        if (deleteIcon != null) return;

        int[] screenSize = DisplayUtil.getScreenSize(activity);
        deleteIconWidth = DisplayUtil.dpToPx(activity, 200.0F);
        deleteIconHeight = DisplayUtil.dpToPx(activity, 70.0F);

        deleteIcon = DeleteIconHolder.create(activity);
        deleteIconParams = new AbsoluteLayout.LayoutParams(
            deleteIconWidth, deleteIconHeight,
            (screenSize[0] - deleteIconWidth) / 2, 
            screenSize[1] - deleteIconHeight
        );

        container.addView(deleteIcon.rootView, deleteIconParams);
        // The target starts hidden, so it appears only once refreshDeleteIcon() runs during a
        // drag.
        hideDeleteIcon();
    }

    /**
     * A second call does not rebuild anything: it only brings a hidden icon back and restores its
     * position. The container is created lazily here and kept, so one overlay serves every
     * activity.
     */
    public final void addIcon(Activity activity) {
        if (icon != null) {
            if (icon.getVisibility() != View.VISIBLE) {
                icon.setVisibility(View.VISIBLE);
                icon.restorePosition();
            }
            return;
        }
        if (container == null) {
            container = new AbsoluteLayout(activity);
            container.setTag("SDFSDFGameMenu");
            container.setBackgroundColor(Color.TRANSPARENT);
        }

        int dpSize = DisplayUtil.dpToPx(activity, 56.0F);
        icon = new DraggableFloatView(activity, dpSize);

        // The icon reports its height limit through getContainerHeight(). On release, its removal
        // depends on whether the drop target was selected at that moment.
        icon.setIconCallback(new DraggableFloatView.IconCallback() {
            @Override
            public boolean releasedOnDeleteIcon() {
                return hideDeleteIcon();
            }
            @Override
            public void onSnapped() {
                refreshLayout();
            }
            @Override
            public void onMoved() {
                refreshLayout();
                refreshDeleteIcon();
            }
            @Override
            public int getScreenHeight() {
                return getContainerHeight();
            }
        });
        // The icon is a 56dp square that starts at x=0, y=200.
        iconParams = new AbsoluteLayout.LayoutParams(dpSize, dpSize, 0, 200);
        icon.setParams(iconParams);
        icon.clampPosition();
        // The params are read back after clampPosition(), so the view is added with the values the
        // icon now holds, not the ones built above.
        iconParams = icon.getParams();
        
        container.addView(icon, iconParams);
        icon.moveTo(iconParams.x, iconParams.y);
        icon.invalidate();
        icon.scheduleHide();
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Re-arms the icon's hide timer before the dialog opens.
                icon.scheduleHide();
                openWebDialog();
            }
        });
    }
    
    /**
     * Shows the floating menu icon and sets up the initially hidden drop target.
     */
    public void show(Activity activity) {
        // Order matters: addIcon creates container, which addDeleteIcon adds its view to.
        addIcon(activity);
        addDeleteIcon(activity);
    }

    /**
     * Displays a message bubble near the floating icon.
     * The message automatically disappears after 3 seconds.
     * 
     * @param act The Activity context
     * @param msg The message text to display
     */
    public void showMessage(Activity act, String msg) {
        // Only one bubble is visible at a time, and none is shown while the icon is missing or
        // hidden.
        if (icon == null || icon.getVisibility() != View.VISIBLE) {
            return;
        }
        if (messageBubble != null && messageBubble.rootView.getVisibility() == View.VISIBLE) {
            return;
        }
        icon.reset();
        messageBubble = MessageView.create(act);
        messageBubble.setMessage(msg);
        // Measuring with unspecified specs gives the bubble's natural width before it is added,
        // which the right-side placement needs.
        messageBubble.rootView.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        );

        // Both placements align the bubble's top with the icon's top. On the right side, with
        // screenWidth 1080, icon width 168 and bubble width 400, x = 1080 - (168 + 400) = 512, so
        // the bubble ends 168px before the screen edge.
        int positionX;
        float positionY;
        boolean isLeftSide = icon.isLeft();
        if (isLeftSide) {
            // Show message to the right of the icon
            positionX = (int) (icon.getX() + icon.getMeasuredWidth());
            positionY = icon.getY();
        } else {
            // Show message to the left of the icon
            positionX = screenWidth - (icon.getMeasuredWidth() + messageBubble.rootView.getMeasuredWidth());
            positionY = icon.getY();
        }

        AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            positionX,
            (int) positionY
        );

        container.addView(messageBubble.rootView, params);
        messageBubble.rootView.setVisibility(View.VISIBLE);
        messageBubble.show(icon.isLeft());

        // Captured so the delayed task acts on this bubble even if a later showMessage() replaces
        // messageBubble.
        final MessageView bubble = messageBubble;
        bubble.rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Does nothing if this bubble was already hidden within the 3 seconds.
                if (bubble.rootView.getVisibility() != View.VISIBLE) return;
                icon.scheduleHide();
                bubble.hide();
            }
        }, 3000L);
    }

    /**
     * Does nothing when the view has no parent; the parent is cast to ViewGroup.
     */
    public final void removeFromParent(View view) {
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
    }
}
