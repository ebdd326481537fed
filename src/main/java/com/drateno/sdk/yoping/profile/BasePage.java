/*
 * Pages form a stack linked through parentPage and childPage, and only the top page of a stack is
 * ever displayed; show and openPage act through getTopPage. setDisplayed is the one place that
 * toggles the root view's visibility and fires onInitData, onDisplayChanged, onResume and onStop.
 * It ignores repeated calls and calls after close. close first tears down the pages above this
 * one, then detaches this root view and marks the page destroyed. Finally it hands display back to
 * the page below.
 */
package com.drateno.sdk.yoping.profile;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.share.android.resource.ResourceHelper;
import com.drateno.sdk.YoSDKManage;
import com.drateno.sdk.yoping.manager.ResultCallback;
import com.drateno.widget.TouchEffectListener;

/**
 * A screen of the community window.
 *
 * The constructor builds the page's root view at once: a vertical layout holding the title bar
 * (only for a sub page) and a content area filled by createContentView. Subclasses may therefore
 * use getRootView right after the super call.
 *
 * A page is shown either inside a container (a tab's content area: the caller adds getRootView to
 * it and calls show) or in a dialog of its own (attachDialog, then show). openPage pushes another
 * page over this one in the same container, close pops it again. Hooks, in the order they run:
 * createContentView (constructor), onInitData (first display), onDisplayChanged(true) and onResume
 * (each time the page becomes the visible top page), onDisplayChanged(false) and onStop (each time
 * it is covered, hidden or closed), onReset (refresh, before onInitData runs again), onBeforeClose
 * and onDestroyView (close).
 */
public abstract class BasePage {
    /**
     * A vertical LinearLayout made in the constructor; openPage adds it to the container of the
     * page below, and close removes it from its parent.
     */
    private ViewGroup rootView;
    private FrameLayout contentContainer;
    private View backView;
    private TextView titleView;
    private ImageView rightButton;
    private TextView rightText;
    private TitleBarInfo titleBarInfo = new TitleBarInfo();

    private Dialog dialog;
    /**
     * Stack links: parentPage is the page this one covers and childPage the page covering it;
     * close clears both.
     */
    private BasePage parentPage;
    private BasePage childPage;
    private ResultCallback resultCallback;

    /**
     * initialized turns true on the first display, so setDisplayed runs onInitData only once.
     * displayed records the state setDisplayed last applied. destroyed is set by close and makes
     * show, refresh, close and setDisplayed return at once.
     */
    private boolean initialized;
    private boolean displayed;
    private boolean destroyed;

    /**
     * @param isSubPage a sub page gets a title bar whose back view closes the page
     */
    public BasePage(boolean isSubPage) {
        Activity activity = getCurrentActivity();

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        rootView = root;

        if (isSubPage) {
            // The title bar is added before the content area so it sits at the top of the vertical
            // layout.
            createTitleBar(activity);
        }

        contentContainer = new FrameLayout(activity);
        root.addView(contentContainer, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));

        View content = createContentView(contentContainer);
        // A view that already has a parent, for example one that createContentView attached
        // itself, is not added twice; a null return leaves the area empty.
        if (content != null && content.getParent() == null) {
            contentContainer.addView(content);
        }
    }

    /**
     * The SDK's context, which is the game's Activity.
     */
    public static Activity getCurrentActivity() {
        return (Activity) YoSDKManage.getInstance().getContext();
    }

    /**
     * Builds the page's content; called once from the constructor, before the subclass's own
     * constructor code runs. The returned view is added to the content area.
     */
    protected abstract View createContentView(ViewGroup container);

    /**
     * Called once, when the page is displayed for the first time, and again by refresh.
     */
    protected abstract void onInitData();

    /**
     * Called with true each time the page becomes the visible top page, with false each time it is
     * covered by a sub page, hidden with its tab, or closed.
     */
    public void onDisplayChanged(boolean isDisplay) {
    }

    /**
     * Called after onDisplayChanged(true).
     */
    public void onResume() {
    }

    /**
     * Called after onDisplayChanged(false).
     */
    protected void onStop() {
    }

    /**
     * Called by refresh before the page loads its data again.
     */
    protected void onReset() {
    }

    /**
     * Called first by close, while the page and its sub pages are still shown.
     */
    protected void onBeforeClose() {
    }

    /**
     * Called last by close, after the root view left its parent. isDestroyed is already true.
     */
    protected void onDestroyView() {
    }

    protected View inflateLayout(String layoutName, ViewGroup container) {
        return inflateLayout(ResourceHelper.getLayoutId(getCurrentActivity(), layoutName), container);
    }

    protected View inflateLayout(int layoutId, ViewGroup container) {
        // attachToRoot is false: the container only supplies layout params, and the caller must
        // add the returned view.
        return getCurrentActivity().getLayoutInflater().inflate(layoutId, container, false);
    }

    public ViewGroup getRootView() {
        return rootView;
    }

    /**
     * The title bar's back view; null for a page that is not a sub page.
     */
    public View getBackView() {
        return backView;
    }

    ViewGroup getContentContainer() {
        return contentContainer;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    protected TitleBarInfo getTitleBarInfo() {
        return titleBarInfo;
    }

    /**
     * Stores the right button in the title bar info; setTitleBar shows it.
     */
    protected void setRightButton(int iconId, int backgroundId, View.OnClickListener listener) {
        titleBarInfo.rightIconId = iconId;
        titleBarInfo.rightBackgroundId = backgroundId;
        titleBarInfo.rightClickListener = listener;
    }

    /**
     * Shows the info's title and right button in the title bar. A page without a title bar only
     * keeps the info.
     */
    protected void setTitleBar(TitleBarInfo info) {
        titleBarInfo = info;
        if (titleView != null) {
            titleView.setText(info.title);
        }
        if (rightButton != null) {
            // A zero icon id hides both the button and its text; a zero background id keeps the
            // button's current background.
            if (info.rightIconId != 0) {
                rightButton.setImageResource(info.rightIconId);
                if (info.rightBackgroundId != 0) {
                    rightButton.setBackgroundResource(info.rightBackgroundId);
                }
                rightButton.setOnClickListener(info.rightClickListener);
                rightButton.setVisibility(View.VISIBLE);
                rightText.setText(info.rightText);
                // Example: an icon with rightText null gives a visible button with no word over
                // it.
                rightText.setVisibility(info.rightText != null ? View.VISIBLE : View.GONE);
            } else {
                rightButton.setVisibility(View.GONE);
                rightText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The callback notifyResult reports to, set by whoever opens the page.
     */
    public void setResultCallback(ResultCallback callback) {
        resultCallback = callback;
    }

    /**
     * Tells the page's result callback, if any, that the page finished successfully.
     */
    protected void notifyResult() {
        if (resultCallback != null) {
            // Reports only success: true, error code 0 and no data.
            resultCallback.onResult(true, 0, null);
        }
    }

    /**
     * Shows the page in the given dialog: the root view goes into a holder that becomes the
     * dialog's content, so sub pages opened later are stacked in that holder too. Dismissing the
     * dialog closes the page, and closing the page dismisses the dialog.
     *
     * @param isFileBrowserPage kept for the callers; every page dialog is handled alike
     */
    public void attachDialog(Dialog dialog, boolean isFileBrowserPage) {
        this.dialog = dialog;

        // rootView must not have a parent yet, because addView throws for a child that already has
        // one.
        FrameLayout holder = new FrameLayout(getCurrentActivity());
        holder.addView(rootView);
        dialog.setContentView(holder);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface d) {
                // A dismiss from outside reaches close here. close clears dialog before it
                // dismisses, and the dismiss callback that follows finds destroyed set and returns
                // at once.
                close();
            }
        });
    }

    /**
     * Shows the page: its dialog, if it has one, and the top page of its stack. The first display
     * runs onInitData.
     */
    public void show() {
        if (destroyed) {
            return;
        }
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
        // With a sub page open, the page itself stays hidden beneath it, and only the sub page
        // gets onResume.
        getTopPage().setDisplayed(true);
    }

    /**
     * Hides the page and the sub pages opened over it (a tab being switched away).
     */
    public void hide() {
        // Walks up the child chain so every displayed page in the stack gets
        // onDisplayChanged(false) and onStop; pages already hidden are skipped by setDisplayed.
        for (BasePage page = this; page != null; page = page.childPage) {
            page.setDisplayed(false);
        }
    }

    /**
     * Reloads the page's data: onReset, then onInitData if the page was displayed already.
     */
    public void refresh() {
        if (destroyed) {
            return;
        }
        onReset();
        // A page that was never displayed is skipped here because its first display runs
        // onInitData anyway; calling it now would load twice.
        if (initialized) {
            onInitData();
        }
    }

    /**
     * Pushes the page over the top page of this page's stack, in the same container. A page that
     * is not in any container yet opens the new page full screen instead.
     */
    public void openPage(BasePage page) {
        BasePage top = getTopPage();
        // The new page joins the container that holds the current top page, so both views overlap
        // there and only visibility decides which one shows.
        ViewGroup container = (ViewGroup) top.rootView.getParent();
        if (container == null) {
            // The page is opened on its own and is not linked into this stack.
            PageDialogHelper.showFullScreen(page);
            return;
        }

        page.parentPage = top;
        top.childPage = page;
        container.addView(page.rootView);

        // Read before top is hidden. Example: a page in a hidden tab that opens a sub page leaves
        // the sub page GONE and uninitialized until the tab's show displays the top page.
        boolean display = top.displayed;
        top.setDisplayed(false);
        if (display) {
            page.setDisplayed(true);
        } else {
            // setDisplayed(false) would return early on a fresh page, whose displayed is already
            // false, so the view is hidden directly.
            page.rootView.setVisibility(View.GONE);
        }
    }

    /**
     * Closes the page and every sub page over it. The page below, if it was covered by a visible
     * page, is displayed again; a page with its own dialog dismisses it.
     */
    public void close() {
        if (destroyed) {
            return;
        }
        onBeforeClose();

        // The stack from this page up was visible if its top page was.
        boolean wasDisplayed = getTopPage().displayed;
        // The links are cut before child.close, so the closing child does not display this page
        // again, since this page is about to close too.
        if (childPage != null) {
            BasePage child = childPage;
            child.parentPage = null;
            childPage = null;
            child.close();
        }

        setDisplayed(false);

        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        destroyed = true;
        onDestroyView();

        BasePage below = parentPage;
        parentPage = null;
        if (below != null) {
            below.childPage = null;
            // Example: tab page A lies under a visible B, and B closes; wasDisplayed is true, so A
            // is displayed and its onResume runs. If the tab was hidden, A stays hidden until the
            // next show.
            if (wasDisplayed) {
                below.setDisplayed(true);
            }
        }

        if (dialog != null) {
            Dialog d = dialog;
            dialog = null;
            if (d.isShowing()) {
                d.dismiss();
            }
        }
    }

    private BasePage getTopPage() {
        BasePage top = this;
        while (top.childPage != null) {
            top = top.childPage;
        }
        return top;
    }

    private void setDisplayed(boolean display) {
        // Repeated calls and calls after close do nothing, so each hook fires once per real change
        // of visibility.
        if (display == displayed || destroyed) {
            return;
        }
        displayed = display;
        rootView.setVisibility(display ? View.VISIBLE : View.GONE);

        if (display) {
            // On the first display, onInitData runs before onDisplayChanged(true); refresh may run
            // it again later.
            if (!initialized) {
                initialized = true;
                onInitData();
            }
            onDisplayChanged(true);
            onResume();
        } else {
            onDisplayChanged(false);
            onStop();
        }
    }

    private void createTitleBar(Activity activity) {
        View titleBar = inflateLayout("drateno_yoping_layout_titlebar", rootView);
        rootView.addView(titleBar);

        backView = titleBar.findViewById(ResourceHelper.getViewId(activity, "drateno_yoping_titlebar_left"));
        titleView = (TextView) titleBar.findViewById(ResourceHelper.getViewId(activity, "drateno_yoping_titlebar_title"));
        rightButton = (ImageView) titleBar.findViewById(ResourceHelper.getViewId(activity, "drateno_yoping_titlebar_right"));
        // The word lies over the button and takes no touches, so tapping it taps the button.
        rightText = (TextView) titleBar.findViewById(ResourceHelper.getViewId(activity, "drateno_yoping_titlebar_right_text"));

        backView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                close();
            }
        });
        // The back view gets TouchEffectListener as well as its click listener; the right button
        // gets it now, and its click listener later from setTitleBar.
        backView.setOnTouchListener(new TouchEffectListener());
        rightButton.setOnTouchListener(new TouchEffectListener());
        // Hidden until setTitleBar receives an info with a non-zero icon id.
        rightButton.setVisibility(View.GONE);
    }
}
