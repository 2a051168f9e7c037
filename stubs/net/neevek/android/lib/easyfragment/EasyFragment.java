// Stands for the page framework's EasyFragment (net.neevek easyfragment), which no registry serves.
package net.neevek.android.lib.easyfragment;

import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import net.neevek.android.lib.easyfragment.annotation.DialogLayout;
import net.neevek.android.lib.easyfragment.annotation.FragmentLayout;
import net.neevek.android.lib.easyfragment.util.BindViewInjector;
import net.neevek.android.lib.easyfragment.util.ViewFinder;

import java.lang.annotation.Annotation;
import java.util.ArrayList;

/**
 * A page: shown on top of its activity's page stack, or as a page of a pager. Its view comes from
 * its {@link FragmentLayout} or {@link DialogLayout}, and its {@code @BindViewId} fields are bound
 * once the view exists. The stack tells it when it is shown, covered, uncovered and hidden, and it
 * tells its lifecycle-aware objects the same.
 */
public class EasyFragment extends Fragment {

    private static final int DIALOG_DIM_COLOR = 0x99000000;

    private final ArrayList<LifecycleAwareObject> lifecycleAwareObjects = new ArrayList<>();
    private EasyFragmentActivity easyFragmentActivity;
    private EasyFragment pageToCover;
    private boolean showPending;
    private boolean shouldCallOnShownOnViewCreated;

    public void show(EasyFragmentActivity activity, boolean animated) {
        activity.getFragmentStack().push(this, animated);
    }

    /**
     * Takes this page off its activity's stack, or the stacked page that holds it.
     */
    public void hide(boolean animated) {
        EasyFragmentActivity activity = getEasyFragmentActivity();
        if (activity != null) {
            activity.getFragmentStack().remove(this, animated);
        }
    }

    public EasyFragmentActivity getEasyFragmentActivity() {
        if (easyFragmentActivity != null) {
            return easyFragmentActivity;
        }
        FragmentActivity activity = getActivity();
        return activity instanceof EasyFragmentActivity ? (EasyFragmentActivity) activity : null;
    }

    public FragmentStack getEasyFragmentManager() {
        EasyFragmentActivity activity = getEasyFragmentActivity();
        return activity == null ? null : activity.getFragmentStack();
    }

    public boolean isTopFragment() {
        EasyFragmentActivity activity = getEasyFragmentActivity();
        return activity != null && activity.getFragmentStack().getTopFragment() == this;
    }

    public boolean isTopFragment(EasyFragment fragment) {
        EasyFragmentActivity activity = getEasyFragmentActivity();
        return activity != null && activity.getFragmentStack().getTopFragment() == fragment;
    }

    /**
     * The arguments, made empty first when there are none, so callers can always put into them.
     */
    public Bundle getArguments(boolean createIfNull) {
        Bundle args = getArguments();
        if (args == null && createIfNull) {
            args = new Bundle();
            setArguments(args);
        }
        return args;
    }

    public Bundle getArgumentsSafe() {
        return getArguments(true);
    }

    public View findViewById(int id) {
        View view = getView();
        return view == null ? null : view.findViewById(id);
    }

    public void addLifecycleAwareObject(LifecycleAwareObject object) {
        if (object != null && !lifecycleAwareObjects.contains(object)) {
            lifecycleAwareObjects.add(object);
        }
    }

    public void removeLifecycleAwareObject(LifecycleAwareObject object) {
        lifecycleAwareObjects.remove(object);
    }

    /**
     * A page that no stack shows (a pager's page) is shown as soon as its view is made.
     */
    public void setShouldCallOnShownOnViewCreated(boolean shouldCall) {
        shouldCallOnShownOnViewCreated = shouldCall;
    }

    /**
     * Inflates a layout made after the page's view (a drawer, say) and binds the page's
     * {@code @BindViewId} fields to it; a field it doesn't hold keeps its view in the page.
     */
    public View lazyInitializeLayout(int layoutId, ViewGroup parent, boolean attachToParent) {
        View layout = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, attachToParent);
        bindViews(layout, getView());
        return layout;
    }

    /**
     * A hook pages call before they hide; the stand-in has nothing to do then.
     */
    public void onBeforeHide() {
    }

    /**
     * The window behind the page takes the page's background colour.
     */
    public void updateBackground() {
        View view = getView();
        if (view != null && view.getBackground() instanceof ColorDrawable && getActivity() != null) {
            getActivity().getWindow().setBackgroundDrawable(new ColorDrawable(((ColorDrawable) view.getBackground()).getColor()));
        }
    }

    public void applyWindowInsets(boolean apply) {
        View view = getView();
        if (view != null) {
            view.setFitsSystemWindows(apply);
            ViewCompat.requestApplyInsets(view);
        }
    }

    // Callbacks pages override; each forwards to the lifecycle-aware objects where they have one.

    public void onShow() {
    }

    public void onShown() {
        for (LifecycleAwareObject object : new ArrayList<>(lifecycleAwareObjects)) {
            object.onShown();
        }
    }

    public void onCover() {
        for (LifecycleAwareObject object : new ArrayList<>(lifecycleAwareObjects)) {
            object.onCover();
        }
    }

    public void onCovered() {
        for (LifecycleAwareObject object : new ArrayList<>(lifecycleAwareObjects)) {
            object.onCovered();
        }
    }

    public void onUncover() {
        for (LifecycleAwareObject object : new ArrayList<>(lifecycleAwareObjects)) {
            object.onUncover();
        }
    }

    public void onUncovered() {
        for (LifecycleAwareObject object : new ArrayList<>(lifecycleAwareObjects)) {
            object.onUncovered();
        }
    }

    public void onHidden() {
        for (LifecycleAwareObject object : new ArrayList<>(lifecycleAwareObjects)) {
            object.onHidden();
        }
    }

    /**
     * @return true when the page handled the back press itself; otherwise its activity hides it.
     */
    public boolean onBackPressed() {
        return false;
    }

    public boolean canSwipeToHide() {
        return false;
    }

    /**
     * Transitions a page may play when shown or hidden; the stand-in plays none, so it never asks.
     */
    public boolean onEnterTransitionAnimation(View rootView, View neighborView, Animation.AnimationListener listener) {
        return false;
    }

    public boolean onExitTransitionAnimation(View rootView, View neighborView, Animation.AnimationListener listener) {
        return false;
    }

    // Called by the stack.

    void onPushed(EasyFragmentActivity activity, EasyFragment below) {
        easyFragmentActivity = activity;
        pageToCover = below;
        showPending = true;
    }

    void onRemoved() {
        showPending = false;
        pageToCover = null;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        FragmentLayout fragmentLayout = findAnnotation(FragmentLayout.class);
        if (fragmentLayout != null) {
            FrameLayout root = new FrameLayout(inflater.getContext());
            int containerId = fragmentLayout.container() != 0 ? fragmentLayout.container() : fragmentLayout.containerId();
            if (containerId != 0) {
                root.setId(containerId);
            }
            TypedArray a = inflater.getContext().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
            root.setBackground(a.getDrawable(0));
            a.recycle();
            root.setClickable(true);
            inflater.inflate(firstNonZero(fragmentLayout.value(), fragmentLayout.layout(), fragmentLayout.layoutId()), root, true);
            return root;
        }
        DialogLayout dialogLayout = findAnnotation(DialogLayout.class);
        if (dialogLayout != null) {
            FrameLayout root = new FrameLayout(inflater.getContext());
            root.setBackgroundColor(DIALOG_DIM_COLOR);
            root.setClickable(true);
            inflater.inflate(firstNonZero(dialogLayout.value(), dialogLayout.layout(), dialogLayout.layoutId()), root, true);
            return root;
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view, null);
        if (showPending) {
            showPending = false;
            EasyFragment below = pageToCover;
            pageToCover = null;
            onShow();
            if (below != null) {
                below.onCover();
            }
            onShown();
            if (below != null) {
                below.onCovered();
            }
        } else if (shouldCallOnShownOnViewCreated) {
            onShow();
            onShown();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        easyFragmentActivity = null;
    }

    /**
     * Binds the page's {@code @BindViewId} fields to the views of {@code view}; an id it lacks is
     * looked up in {@code fallback}, when given.
     */
    private void bindViews(View view, @Nullable View fallback) {
        try {
            BindViewInjector.bind(getClass(), this, new ViewFinder() {
                @Override
                public View findView(int id) {
                    View found = view.findViewById(id);
                    return found != null || fallback == null ? found : fallback.findViewById(id);
                }

                @Override
                public int getIdentifier(String identifier) {
                    return view.getResources().getIdentifier(identifier, "id", view.getContext().getPackageName());
                }
            }, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private <A extends Annotation> A findAnnotation(Class<A> type) {
        for (Class<?> c = getClass(); c != null && c != EasyFragment.class; c = c.getSuperclass()) {
            A annotation = c.getAnnotation(type);
            if (annotation != null) {
                return annotation;
            }
        }
        return null;
    }

    private static int firstNonZero(int... values) {
        for (int value : values) {
            if (value != 0) {
                return value;
            }
        }
        return 0;
    }
}
