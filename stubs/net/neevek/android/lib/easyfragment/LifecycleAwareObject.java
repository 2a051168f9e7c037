// Stands for the page framework's LifecycleAwareObject (net.neevek easyfragment), which no registry serves.
package net.neevek.android.lib.easyfragment;

/**
 * Something that follows a page: the page forwards its show, hide, cover and uncover callbacks to
 * each object added with {@link EasyFragment#addLifecycleAwareObject}.
 */
public interface LifecycleAwareObject {
    void onShown();

    void onHidden();

    void onCover();

    void onCovered();

    void onUncover();

    void onUncovered();
}
