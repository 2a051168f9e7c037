/*
 * Declares a view model with nothing beyond what BaseViewModel provides.
 */
package com.welvitix.android.module.community.vm;

import com.welvitix.android.common.mvvm.BaseViewModel;

public class WelcomeViewModel extends BaseViewModel {
}
