/*
 * Static helper only, with no Factory instance: builds an ActivityPresenter from an AccountStore
 * and a DataModel through the component's activityPresenter method, and rejects a null result with
 * NullPointerException.
 */
package com.norsalor.client.di;

import com.norsalor.common.account.AccountStore;
import com.norsalor.common.model.DataModel;
import com.brivivel.android.ui.activities.data.presenter.ActivityPresenter;

import dagger.internal.Preconditions;

public final class ActivityPresenterFactory {
    public static ActivityPresenter provideActivityPresenter(AppComponent instance, AccountStore api, DataModel model) {
        return (ActivityPresenter) Preconditions.checkNotNull(instance.activityPresenter(api, model), "Cannot return null from a non-@Nullable @Provides method");
    }
}
