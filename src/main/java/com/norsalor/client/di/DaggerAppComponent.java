/*
 * Implements the application-level Dagger component, filling the app object, activities,
 * fragments, services, receivers and content providers with their collaborators. The constructor's
 * initialize step creates the Provider fields. Some are cached with DoubleCheck, and they are
 * created in an order where each factory receives providers that are already set. Injecting
 * MainApp hands it a DispatchingAndroidInjector backed by a 59-entry class-keyed map; each entry's
 * provider returns a new inner factory, and that factory builds an inner injector whose inject
 * calls the static MembersInjector setters for that class. Injectors read the outer component's
 * cached providers and private get methods at inject time. Instances come only from the nested
 * Builder, which requires an Application.
 */
package com.norsalor.client.di;

import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.AudioManager;
import android.net.ConnectivityManager;

import androidx.lifecycle.ViewModel;

import com.norsalor.client.etm.EtmActivity;
import com.norsalor.client.etm.EtmActivityMembersInjector;
import com.norsalor.client.etm.EtmViewModel;
import com.norsalor.client.etm.EtmViewModelFactory;
import com.norsalor.client.jobs.BackgroundJobFactory;
import com.norsalor.client.jobs.BackgroundJobFactoryFactory;
import com.norsalor.client.jobs.BackgroundJobManager;
import com.norsalor.client.jobs.BackgroundJobManagerFactory;
import com.norsalor.client.jobs.JobsModule;
import com.norsalor.client.logger.ui.LogsActivity;
import com.norsalor.client.logger.ui.LogsActivityMembersInjector;
import com.norsalor.client.logger.ui.LogsViewModel;
import com.norsalor.client.logger.ui.LogsViewModelFactory;
import com.norsalor.client.media.PlayerService;
import com.norsalor.client.media.PlayerServiceMembersInjector;
import com.norsalor.client.onboarding.FirstRunActivity;
import com.norsalor.client.onboarding.FirstRunActivityMembersInjector;
import com.norsalor.client.onboarding.OnboardingHelper;
import com.norsalor.client.onboarding.OnboardingHelperFactory;
import com.norsalor.client.onboarding.OnboardingModule;
import com.norsalor.client.onboarding.WhatsNewActivity;
import com.norsalor.client.onboarding.WhatsNewActivityMembersInjector;
import com.norsalor.common.core.Logger;
import com.norsalor.common.core.Store;
import com.norsalor.common.data.Database;
import com.norsalor.common.data.LogsManager;
import com.norsalor.common.device.DeviceInfoFactory;
import com.norsalor.common.device.DeviceModule;
import com.norsalor.common.network.AppPreferences;
import com.norsalor.common.network.AppPreferencesFactory;
import com.norsalor.common.network.ConnectivityManagerFactory;
import com.norsalor.common.network.NetworkModule;
import com.norsalor.common.network.UploadsHelper;
import com.norsalor.common.network.UploadsHelperFactory;
import com.norsalor.common.preferences.PreferencesManager;
import com.norsalor.common.preferences.PreferencesManagerFactory;
import com.norsalor.common.preferences.PreferencesModule;
import com.norsalor.common.preferences.SharedPreferencesFactory;
import com.norsalor.common.storage.FileUploadHelper;
import com.norsalor.common.storage.FileUploadHelperFactory;
import com.norsalor.common.storage.Storage;
import com.norsalor.common.storage.StorageModule;
import com.norsalor.common.user.CurrentAccountProvider;
import com.norsalor.common.user.UserAccountManager;
import com.brivivel.android.MainApp;
import com.brivivel.android.MainAppMembersInjector;
import com.brivivel.android.authentication.AuthenticatorActivity;
import com.brivivel.android.authentication.AuthenticatorActivityMembersInjector;
import com.brivivel.android.authentication.DeepLinkLoginActivity;
import com.brivivel.android.datamodel.DataProvider;
import com.brivivel.android.datamodel.UploadsStorageManager;
import com.brivivel.android.files.BootupBroadcastReceiver;
import com.brivivel.android.files.BootupBroadcastReceiverMembersInjector;
import com.brivivel.android.files.services.FileDownloader;
import com.brivivel.android.files.services.FileDownloaderMembersInjector;
import com.brivivel.android.files.services.FileUploader;
import com.brivivel.android.files.services.FileUploaderMembersInjector;
import com.brivivel.android.jobs.NotificationJob;
import com.brivivel.android.jobs.NotificationReceiverMembersInjector;
import com.brivivel.android.providers.DiskLruImageCacheFileProvider;
import com.brivivel.android.providers.DiskLruImageCacheFileProviderMembersInjector;
import com.brivivel.android.providers.FileContentProvider;
import com.brivivel.android.providers.FileContentProviderMembersInjector;
import com.brivivel.android.providers.UsersAndGroupsSearchProvider;
import com.brivivel.android.providers.UsersAndGroupsSearchProviderMembersInjector;
import com.brivivel.android.services.AccountManagerService;
import com.brivivel.android.services.AccountManagerServiceMembersInjector;
import com.brivivel.android.services.OperationsService;
import com.brivivel.android.services.OperationsServiceMembersInjector;
import com.brivivel.android.ui.activities.ActivitiesActivity;
import com.brivivel.android.ui.activities.ActivitiesActivityMembersInjector;
import com.brivivel.android.ui.activities.data.activities.ActivitiesRepository;
import com.brivivel.android.ui.activities.data.activities.ActivitiesServiceApi;
import com.brivivel.android.ui.activities.data.files.FilesRepository;
import com.brivivel.android.ui.activity.BaseActivity;
import com.brivivel.android.ui.activity.BaseActivityMembersInjector;
import com.brivivel.android.ui.activity.CommunityActivity;
import com.brivivel.android.ui.activity.ConflictsResolveActivity;
import com.brivivel.android.ui.activity.ContactsPreferenceActivity;
import com.brivivel.android.ui.activity.CopyToClipboardActivity;
import com.brivivel.android.ui.activity.DialogMultipleAccountMembersInjector;
import com.brivivel.android.ui.activity.DrawerActivity;
import com.brivivel.android.ui.activity.DrawerActivityMembersInjector;
import com.brivivel.android.ui.activity.ErrorsWhileCopyingHandlerActivity;
import com.brivivel.android.ui.activity.ExternalSiteWebView;
import com.brivivel.android.ui.activity.FileActivityMembersInjector;
import com.brivivel.android.ui.activity.FileDisplayActivity;
import com.brivivel.android.ui.activity.FileDisplayActivityMembersInjector;
import com.brivivel.android.ui.activity.FilePickerActivity;
import com.brivivel.android.ui.activity.FolderPickerActivity;
import com.brivivel.android.ui.activity.FolderPickerActivityMembersInjector;
import com.brivivel.android.ui.activity.ManageAccountsActivity;
import com.brivivel.android.ui.activity.ManageAccountsActivityMembersInjector;
import com.brivivel.android.ui.activity.ManageSpaceActivity;
import com.brivivel.android.ui.activity.ManageSpaceActivityMembersInjector;
import com.brivivel.android.ui.activity.NotificationsActivity;
import com.brivivel.android.ui.activity.NotificationsActivityMembersInjector;
import com.brivivel.android.ui.activity.PassCodeActivity;
import com.brivivel.android.ui.activity.PassCodeActivityMembersInjector;
import com.brivivel.android.ui.activity.PreferenceActivityMembersInjector;
import com.brivivel.android.ui.activity.ReceiveExternalFilesActivity;
import com.brivivel.android.ui.activity.ReceiveExternalFilesActivityMembersInjector;
import com.brivivel.android.ui.activity.RequestCredentialsActivity;
import com.brivivel.android.ui.activity.RichDocumentsWebView;
import com.brivivel.android.ui.activity.RichDocumentsWebViewMembersInjector;
import com.brivivel.android.ui.activity.SettingsActivity;
import com.brivivel.android.ui.activity.SettingsActivityMembersInjector;
import com.brivivel.android.ui.activity.ShareActivity;
import com.brivivel.android.ui.activity.SsoGrantPermissionActivity;
import com.brivivel.android.ui.activity.SyncedFoldersActivity;
import com.brivivel.android.ui.activity.SyncedFoldersActivityMembersInjector;
import com.brivivel.android.ui.activity.UploadFilesActivity;
import com.brivivel.android.ui.activity.UploadFilesActivityMembersInjector;
import com.brivivel.android.ui.activity.UploadListActivity;
import com.brivivel.android.ui.activity.UploadListActivityMembersInjector;
import com.brivivel.android.ui.activity.UserInfoActivity;
import com.brivivel.android.ui.activity.UserInfoActivityMembersInjector;
import com.brivivel.android.ui.dialog.ChooseTemplateDialogFragment;
import com.brivivel.android.ui.dialog.ChooseTemplateDialogFragmentMembersInjector;
import com.brivivel.android.ui.dialog.MultipleAccountsDialog;
import com.brivivel.android.ui.dialog.MultipleAccountsDialogMembersInjector;
import com.brivivel.android.ui.fragment.ExtendedListFragment;
import com.brivivel.android.ui.fragment.ExtendedListFragmentMembersInjector;
import com.brivivel.android.ui.fragment.FileDetailActivitiesFragment;
import com.brivivel.android.ui.fragment.FileDetailActivitiesFragmentMembersInjector;
import com.brivivel.android.ui.fragment.FileDetailFragment;
import com.brivivel.android.ui.fragment.FileDetailFragmentMembersInjector;
import com.brivivel.android.ui.fragment.FileDetailSharingFragment;
import com.brivivel.android.ui.fragment.FileDetailSharingFragmentMembersInjector;
import com.brivivel.android.ui.fragment.LocalFileListFragment;
import com.brivivel.android.ui.fragment.LocalFileListFragmentMembersInjector;
import com.brivivel.android.ui.fragment.OCFileListFragment;
import com.brivivel.android.ui.fragment.OCFileListFragmentMembersInjector;
import com.brivivel.android.ui.fragment.PhotoFragment;
import com.brivivel.android.ui.fragment.contactsbackup.ContactListFragment;
import com.brivivel.android.ui.fragment.contactsbackup.ContactListFragmentMembersInjector;
import com.brivivel.android.ui.preview.PreviewImageActivity;
import com.brivivel.android.ui.preview.PreviewImageActivityMembersInjector;
import com.brivivel.android.ui.preview.PreviewImageFragment;
import com.brivivel.android.ui.preview.PreviewImageFragmentMembersInjector;
import com.brivivel.android.ui.preview.PreviewMediaFragment;
import com.brivivel.android.ui.preview.PreviewMediaFragmentMembersInjector;
import com.brivivel.android.ui.preview.PreviewTextFragment;
import com.brivivel.android.ui.preview.PreviewTextFragmentMembersInjector;
import com.brivivel.android.ui.preview.PreviewVideoActivity;
import com.brivivel.android.ui.trashbin.TrashbinActivity;
import com.brivivel.android.ui.trashbin.TrashbinActivityMembersInjector;

import java.util.Collections;
import java.util.Map;

import javax.inject.Provider;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.DispatchingAndroidInjector_Factory;
import dagger.internal.DelegateFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.MapBuilder;
import dagger.internal.Preconditions;

/**
 * Implements ApplicationComponent. Raw types and unchecked conversions are suppressed because
 * MapBuilder is used without type arguments and its results are returned as typed maps. Every
 * field below is assigned during construction, either directly or in initialize, and is only read
 * afterwards by the inner injectors and the private get methods.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public final class DaggerAppComponent implements ApplicationComponent {
    // Five values are kept past construction: this module and the four fields after it. The
    // private get methods at the bottom call their provide methods directly on every request. The
    // preferences, onboarding and jobs modules are needed only inside initialize and are not
    // stored as fields.
    private final AppModule appModule;

    // Read on every DeviceInfoFactory.provideDeviceInfo call. The FileDisplay, FirstRun and
    // WhatsNew injectors and injectMainApp make that call on each inject, with no caching in this
    // class.
    private final DeviceModule deviceModule;

    // The application passed to the Builder. getContext and getAccountManager hand it straight to
    // the app module rather than going through applicationProvider.
    private final Application application;

    // After construction, only getUploadsHelper reads this module, once per UploadsHelper request.
    private final NetworkModule networkModule;

    // After construction, only getFileUploadHelper reads this module. fileUploadHelperProvider was
    // given the same module inside initialize.
    private final StorageModule storageModule;

    // Wraps the fixed application instance so that provider-based factories in initialize can
    // depend on it. Its get yields that same object every time.
    private Provider<Application> applicationProvider;

    // Not wrapped in DoubleCheck, so each get asks the app module for a context again. The
    // factories for shared preferences, the preferences manager, connectivity, app preferences,
    // the database, the file upload helper and the job manager all capture this provider.
    private Provider<Context> contextProvider;

    // Cached: the first get builds the SharedPreferences through the preferences module, and later
    // gets return that instance. The Etm and Logs injectors pass this provider to
    // EtmViewModelFactory.create.
    private Provider<SharedPreferences> sharedPreferencesProvider;

    // This field and the next two form an unscoped chain: account manager, then user account
    // manager, then current-account provider. The chain feeds preferencesManagerProvider and
    // onboardingHelperProvider. Injectors reach the same types through getUserAccountManager and
    // getCurrentAccountProvider, which bypass these fields.
    private Provider<AccountManager> accountManagerProvider;

    private Provider<UserAccountManager> userAccountManagerProvider;

    private Provider<CurrentAccountProvider> currentAccountProviderProvider;

    // Cached preferences manager, read by nearly every injector. Because it is a DoubleCheck, the
    // repeated get calls inside one inject method return one instance; FileDisplayInjector, for
    // example, makes three such calls.
    private Provider<PreferencesManager> preferencesManagerProvider;

    // One provider per key of getInjectorMap, from this field through
    // playerServiceFactoryProvider. initialize sets each one to an anonymous Provider whose get
    // builds a new inner factory. No factory object exists until the dispatching injector looks up
    // that class.
    private Provider<ActivitiesActivitySubcomponent.Factory> activitiesActivityFactoryProvider;

    private Provider<AuthenticatorActivitySubcomponent.Factory> authenticatorActivityFactoryProvider;

    private Provider<BaseActivitySubcomponent.Factory> baseActivityFactoryProvider;

    private Provider<ConflictsResolveActivitySubcomponent.Factory> conflictsResolveFactoryProvider;

    private Provider<ContactsPreferenceActivitySubcomponent.Factory> contactsPreferenceFactoryProvider;

    private Provider<CopyToClipboardActivitySubcomponent.Factory> copyToClipboardFactoryProvider;

    private Provider<DeepLinkLoginActivitySubcomponent.Factory> deepLinkLoginFactoryProvider;

    private Provider<DrawerActivitySubcomponent.Factory> drawerActivityFactoryProvider;

    private Provider<ErrorsWhileCopyingHandlerActivitySubcomponent.Factory> errorsWhileCopyingFactoryProvider;

    private Provider<ExternalSiteWebViewSubcomponent.Factory> externalSiteWebViewFactoryProvider;

    private Provider<FileDisplayActivitySubcomponent.Factory> fileDisplayFactoryProvider;

    private Provider<FilePickerActivitySubcomponent.Factory> filePickerFactoryProvider;

    private Provider<FirstRunActivitySubcomponent.Factory> firstRunFactoryProvider;

    private Provider<FolderPickerActivitySubcomponent.Factory> folderPickerFactoryProvider;

    private Provider<LogsActivitySubcomponent.Factory> logsInjectorFactoryProvider;

    private Provider<ManageAccountsActivitySubcomponent.Factory> manageAccountsFactoryProvider;

    private Provider<ManageSpaceActivitySubcomponent.Factory> manageSpaceFactoryProvider;

    private Provider<NotificationsActivitySubcomponent.Factory> notificationsFactoryProvider;

    private Provider<CommunityActivitySubcomponent.Factory> communityFactoryProvider;

    private Provider<PassCodeActivitySubcomponent.Factory> passCodeFactoryProvider;

    private Provider<PreviewImageActivitySubcomponent.Factory> previewImageFactoryProvider;

    private Provider<PreviewVideoActivitySubcomponent.Factory> previewVideoFactoryProvider;

    private Provider<ReceiveExternalFilesActivitySubcomponent.Factory> receiveExternalFilesFactoryProvider;

    private Provider<RequestCredentialsActivitySubcomponent.Factory> requestCredentialsFactoryProvider;

    private Provider<RichDocumentsWebViewSubcomponent.Factory> richDocumentsFactoryProvider;

    private Provider<SettingsActivitySubcomponent.Factory> settingsFactoryProvider;

    private Provider<ShareActivitySubcomponent.Factory> shareFactoryProvider;

    private Provider<SsoGrantPermissionActivitySubcomponent.Factory> ssoGrantFactoryProvider;

    private Provider<SyncedFoldersActivitySubcomponent.Factory> syncedFoldersFactoryProvider;

    private Provider<TrashbinActivitySubcomponent.Factory> trashbinFactoryProvider;

    private Provider<UploadFilesActivitySubcomponent.Factory> uploadFilesFactoryProvider;

    private Provider<UploadListActivitySubcomponent.Factory> uploadListFactoryProvider;

    private Provider<UserInfoActivitySubcomponent.Factory> userInfoFactoryProvider;

    private Provider<WhatsNewActivitySubcomponent.Factory> whatsNewFactoryProvider;

    private Provider<EtmActivitySubcomponent.Factory> etmFactoryProvider;

    private Provider<ExtendedListFragmentSubcomponent.Factory> extendedListFragmentFactoryProvider;

    private Provider<FileDetailFragmentSubcomponent.Factory> fileDetailFactoryProvider;

    private Provider<LocalFileListFragmentSubcomponent.Factory> localFileListFactoryProvider;

    private Provider<OCFileListFragmentSubcomponent.Factory> ocFileListFragmentFactoryProvider;

    private Provider<FileDetailActivitiesFragmentSubcomponent.Factory> fileDetailActivitiesFactoryProvider;

    private Provider<FileDetailSharingFragmentSubcomponent.Factory> fileDetailSharingFactoryProvider;

    private Provider<ChooseTemplateDialogFragmentSubcomponent.Factory> chooseTemplateFactoryProvider;

    private Provider<PreviewImageFragmentSubcomponent.Factory> previewImageFragmentFactoryProvider;

    private Provider<ContactListFragmentSubcomponent.Factory> contactListFactoryProvider;

    private Provider<PreviewMediaFragmentSubcomponent.Factory> previewMediaFactoryProvider;

    private Provider<PreviewTextFragmentSubcomponent.Factory> previewTextFactoryProvider;

    private Provider<PhotoFragmentSubcomponent.Factory> photoFragmentFactoryProvider;

    private Provider<MultipleAccountsDialogSubcomponent.Factory> multipleAccountsFactoryProvider;

    // Keyed to ReceiveExternalFilesActivity.DialogMultipleAccount in getInjectorMap; its get
    // returns a DialogMultipleAccountInjectorFactory.
    private Provider<DialogMultipleAccountSubcomponent.Factory> receiveExternalFilesHandlerFactoryProvider;

    private Provider<FileUploaderSubcomponent.Factory> fileUploaderFactoryProvider;

    private Provider<FileDownloaderSubcomponent.Factory> fileDownloaderFactoryProvider;

    private Provider<BootupBroadcastReceiverSubcomponent.Factory> bootupReceiverFactoryProvider;

    private Provider<NotificationReceiverSubcomponent.Factory> notificationReceiverFactoryProvider;

    private Provider<FileContentProviderSubcomponent.Factory> fileContentProviderFactoryProvider;

    private Provider<UsersAndGroupsSearchProviderSubcomponent.Factory> usersAndGroupsSearchProviderFactoryProvider;

    private Provider<DiskLruImageCacheFileProviderSubcomponent.Factory> diskLruImageCacheFileProviderFactoryProvider;

    private Provider<AccountManagerServiceSubcomponent.Factory> accountManagerServiceFactoryProvider;

    private Provider<OperationsServiceSubcomponent.Factory> operationsServiceFactoryProvider;

    private Provider<PlayerServiceSubcomponent.Factory> playerServiceFactoryProvider;

    // Unscoped. Its only consumer is the onboarding helper factory.
    private Provider<Resources> resourcesProvider;

    // Cached onboarding helper built from resources, the preferences manager and the
    // current-account provider. The Authenticator, DeepLinkLogin, FirstRun and WhatsNew injectors
    // and injectMainApp all receive this one instance.
    private Provider<OnboardingHelper> onboardingHelperProvider;

    // Cached. getUploadsHelper reads it on each call, so every UploadsHelper built here receives
    // the same ConnectivityManager.
    private Provider<ConnectivityManager> connectivityManagerProvider;

    // Cached app preferences from the network module. Read by the drawer-based activity injectors,
    // several fragment injectors, getUploadsHelper and getFilesRepository.
    private Provider<AppPreferences> appPreferencesProvider;

    // Cached store from the app module. The database factory, the job factory and the logs view
    // model providers capture this provider. The BootupReceiver, FileContentProvider and
    // SyncedFolders injectors and injectMainApp read it directly.
    private Provider<Store> storeProvider;

    // Cached database. Its factory takes storeProvider, so that field must already be set when
    // this one is created in initialize.
    private Provider<Database> databaseProvider;

    // Unscoped content resolver, consumed only by the job factory.
    private Provider<ContentResolver> contentResolverProvider;

    // Unscoped. Only the job factory uses this provider; injectors instead call
    // getFileUploadHelper, which asks the storage module directly each time.
    private Provider<FileUploadHelper> fileUploadHelperProvider;

    // Typed as a plain Provider but holds a DelegateFactory. initialize sets its delegate, a
    // cached job manager, at the end of the jobs wiring; a get made before that point fails.
    private Provider<BackgroundJobManager> jobManagerProvider;

    // Unscoped storage provider, passed only to the job factory. Injectors that need Storage call
    // StorageFactory.provideStorage on the app module directly.
    private Provider<Storage> storageProvider;

    // Not wrapped in DoubleCheck here. The job manager factory receives this provider, and the job
    // factory in turn receives jobManagerProvider.
    private Provider<BackgroundJobFactory> jobFactoryProvider;

    // This cached logger and the cached logs manager below are used only by the logs view model
    // providers built in the Etm and Logs injectors.
    private Provider<Logger> loggerProvider;

    private Provider<LogsManager> logsManagerProvider;

    // Injector for ActivitiesActivity; it holds no state and reads the outer component's fields
    // when inject runs. Each getUserAccountManager call asks the app module for a new context,
    // account manager and user account manager, which is three module calls. One inject makes five
    // such rounds: two direct calls, one inside getUploadsHelper, one inside
    // getActivitiesServiceApi and one inside getFilesRepository. That totals fifteen module calls.
    private final class ActivitiesInjector implements ActivitiesActivitySubcomponent {
        @Override
        public void inject(ActivitiesActivity activity) {
            injectActivitiesActivity(activity);
        }

        /**
         * Runs the BaseActivity, DrawerActivity and FileActivity setters first, then the two
         * repository setters of ActivitiesActivity itself. Returns the same activity it was given.
         */
        private ActivitiesActivity injectActivitiesActivity(ActivitiesActivity activity) {
            BaseActivityMembersInjector.injectAccountManager(activity, getUserAccountManager());
            BaseActivityMembersInjector.injectPreferences(activity, preferencesManagerProvider.get());
            DrawerActivityMembersInjector.injectPreferences(activity, preferencesManagerProvider.get());
            DrawerActivityMembersInjector.injectAppPreferences(activity, appPreferencesProvider.get());
            FileActivityMembersInjector.injectAccountManager(activity, getUserAccountManager());
            FileActivityMembersInjector.injectUploadsHelper(activity, getUploadsHelper());
            // getActivitiesRepository first builds an ActivitiesServiceApi from a newly requested
            // user account manager, then hands that API to the app module.
            ActivitiesActivityMembersInjector.injectActivitiesRepository(activity, getActivitiesRepository());
            ActivitiesActivityMembersInjector.injectFilesRepository(activity, getFilesRepository());
            return activity;
        }

        private ActivitiesInjector(ActivitiesActivity activity) {
        }
    }

    // Preconditions.checkNotNull throws a NullPointerException for a null activity before any
    // injector is built. Otherwise every create returns a new, stateless ActivitiesInjector.
    private final class ActivitiesInjectorFactory implements ActivitiesActivitySubcomponent.Factory {
        @Override
        public ActivitiesActivitySubcomponent create(ActivitiesActivity activity) {
            Preconditions.checkNotNull(activity);
            return new ActivitiesInjector(activity);
        }
    }

    // Injector for AuthenticatorActivity: account manager, preferences manager, the shared
    // onboarding helper and a storage instance. It sets no BaseActivity fields.
    // DeepLinkLoginInjector repeats these four calls for DeepLinkLoginActivity.
    private final class AuthenticatorInjector implements AuthenticatorActivitySubcomponent {
        @Override
        public void inject(AuthenticatorActivity activity) {
            injectAuthenticatorActivity(activity);
        }

        private AuthenticatorActivity injectAuthenticatorActivity(AuthenticatorActivity activity) {
            AuthenticatorActivityMembersInjector.injectAccountManager(activity, getUserAccountManager());
            AuthenticatorActivityMembersInjector.injectPreferences(activity, preferencesManagerProvider.get());
            AuthenticatorActivityMembersInjector.injectOnboarding(activity, onboardingHelperProvider.get());
            // Storage comes straight from StorageFactory.provideStorage on the app module rather
            // than from storageProvider, so this component caches no Storage instance between
            // injections.
            AuthenticatorActivityMembersInjector.injectStorage(activity, StorageFactory.provideStorage(appModule));
            return activity;
        }

        private AuthenticatorInjector(AuthenticatorActivity activity) {
        }
    }

    // Rejects a null activity with a NullPointerException; otherwise builds a new injector per
    // create.
    private final class AuthenticatorInjectorFactory implements AuthenticatorActivitySubcomponent.Factory {
        @Override
        public AuthenticatorActivitySubcomponent create(AuthenticatorActivity activity) {
            Preconditions.checkNotNull(activity);
            return new AuthenticatorInjector(activity);
        }
    }

    // Minimal activity injector: only the two BaseActivity fields. Most other activity injectors
    // in this class open with the same two calls.
    private final class BaseActivityInjector implements BaseActivitySubcomponent {
        @Override
        public void inject(BaseActivity activity) {
            injectBaseActivity(activity);
        }

        /**
         * Used when a BaseActivity instance itself is dispatched. Subclasses get their own entries
         * in getInjectorMap rather than falling back to this one.
         */
        private BaseActivity injectBaseActivity(BaseActivity activity) {
            BaseActivityMembersInjector.injectAccountManager(activity, getUserAccountManager());
            BaseActivityMembersInjector.injectPreferences(activity, preferencesManagerProvider.get());
            return activity;
        }

        private BaseActivityInjector(BaseActivity activity) {
        }
    }

    private final class BaseActivityInjectorFactory implements BaseActivitySubcomponent.Factory {
        @Override
        public BaseActivitySubcomponent create(BaseActivity activity) {
            Preconditions.checkNotNull(activity);
            return new BaseActivityInjector(activity);
        }
    }

    // Injector for the bootup receiver. It sets the account manager, uploads storage manager,
    // uploads helper, file upload helper, job manager and store.
    private final class BootupReceiverInjector implements BootupBroadcastReceiverSubcomponent {
        @Override
        public void inject(BootupBroadcastReceiver receiver) {
            injectBootupBroadcastReceiver(receiver);
        }

        private BootupBroadcastReceiver injectBootupBroadcastReceiver(BootupBroadcastReceiver receiver) {
            BootupBroadcastReceiverMembersInjector.injectAccountManager(receiver, getUserAccountManager());
            // getUploadsStorageManager asks the app module with a new context and a
            // current-account provider, and that provider is built from one more user account
            // manager round.
            BootupBroadcastReceiverMembersInjector.injectUploadsStorageManager(receiver, getUploadsStorageManager());
            BootupBroadcastReceiverMembersInjector.injectUploadsHelper(receiver, getUploadsHelper());
            BootupBroadcastReceiverMembersInjector.injectFileUploadHelper(receiver, getFileUploadHelper());
            // Resolves through the DelegateFactory to the cached job manager. This works only
            // because initialize sets the delegate before any injector can exist.
            BootupBroadcastReceiverMembersInjector.injectJobManager(receiver, jobManagerProvider.get());
            BootupBroadcastReceiverMembersInjector.injectStore(receiver, storeProvider.get());
            return receiver;
        }

        private BootupReceiverInjector(BootupBroadcastReceiver receiver) {
        }
    }

    // Null receivers are rejected by checkNotNull; each create yields a new injector.
    private final class BootupReceiverInjectorFactory implements BootupBroadcastReceiverSubcomponent.Factory {
        @Override
        public BootupBroadcastReceiverSubcomponent create(BootupBroadcastReceiver receiver) {
            Preconditions.checkNotNull(receiver);
            return new BootupReceiverInjector(receiver);
        }
    }

    // Injector for the template-choosing dialog fragment. It sets a current-account provider from
    // getCurrentAccountProvider, which is built from a fresh user account manager, and the cached
    // app preferences.
    private final class ChooseTemplateInjector implements ChooseTemplateDialogFragmentSubcomponent {
        @Override
        public void inject(ChooseTemplateDialogFragment fragment) {
            injectChooseTemplateDialogFragment(fragment);
        }

        private ChooseTemplateDialogFragment injectChooseTemplateDialogFragment(ChooseTemplateDialogFragment fragment) {
            ChooseTemplateDialogFragmentMembersInjector.injectCurrentAccountProvider(fragment, getCurrentAccountProvider());
            ChooseTemplateDialogFragmentMembersInjector.injectAppPreferences(fragment, appPreferencesProvider.get());
            return fragment;
        }

        private ChooseTemplateInjector(ChooseTemplateDialogFragment fragment) {
        }
    }

    private final class ChooseTemplateInjectorFactory implements ChooseTemplateDialogFragmentSubcomponent.Factory {
        @Override
        public ChooseTemplateDialogFragmentSubcomponent create(ChooseTemplateDialogFragment fragment) {
            Preconditions.checkNotNull(fragment);
            return new ChooseTemplateInjector(fragment);
        }
    }

    // Sets only the six fields inherited through BaseActivity, DrawerActivity and FileActivity; no
    // CommunityActivity setter is called. The ConflictsResolve, ContactsPreference, ExternalSite,
    // Share and PreviewVideo injectors make the same six calls.
    private final class CommunityInjector implements CommunityActivitySubcomponent {
        @Override
        public void inject(CommunityActivity activity) {
            injectCommunityActivity(activity);
        }

        private CommunityActivity injectCommunityActivity(CommunityActivity activity) {
            BaseActivityMembersInjector.injectAccountManager(activity, getUserAccountManager());
            BaseActivityMembersInjector.injectPreferences(activity, preferencesManagerProvider.get());
            DrawerActivityMembersInjector.injectPreferences(activity, preferencesManagerProvider.get());
            DrawerActivityMembersInjector.injectAppPreferences(activity, appPreferencesProvider.get());
            FileActivityMembersInjector.injectAccountManager(activity, getUserAccountManager());
            // getUploadsHelper builds a new UploadsHelper on each call, so every activity instance
            // gets its own, built from the shared connectivity manager, app preferences and
            // database.
            FileActivityMembersInjector.injectUploadsHelper(activity, getUploadsHelper());
            return activity;
        }

        private CommunityInjector(CommunityActivity activity) {
        }
    }

    private final class CommunityInjectorFactory implements CommunityActivitySubcomponent.Factory {
        @Override
        public CommunityActivitySubcomponent create(CommunityActivity activity) {
            Preconditions.checkNotNull(activity);
            return new CommunityInjector(activity);
        }
    }

    // Injector for ConflictsResolveActivity, limited to the Base, Drawer and File fields.
    private final class ConflictsResolveInjector implements ConflictsResolveActivitySubcomponent {
        @Override
        public void inject(ConflictsResolveActivity activity) {
            injectConflictsResolveActivity(activity);
        }

        private ConflictsResolveActivity injectConflictsResolveActivity(ConflictsResolveActivity activity) {
            BaseActivityMembersInjector.injectAccountManager(activity, getUserAccountManager());
            BaseActivityMembersInjector.injectPreferences(activity, preferencesManagerProvider.get());
            DrawerActivityMembersInjector.injectPreferences(activity, preferencesManagerProvider.get());
            DrawerActivityMembersInjector.injectAppPreferences(activity, appPreferencesProvider.get());
            FileActivityMembersInjector.injectAccountManager(activity, getUserAccountManager());
            FileActivityMembersInjector.injectUploadsHelper(activity, getUploadsHelper());
            return activity;
        }

        private ConflictsResolveInjector(ConflictsResolveActivity activity) {
        }
    }

    private final class ConflictsResolveInjectorFactory implements ConflictsResolveActivitySubcomponent.Factory {
        @Override
        public ConflictsResolveActivitySubcomponent create(ConflictsResolveActivity activity) {
            Preconditions.checkNotNull(activity);
            return new ConflictsResolveInjector(activity);
        }
    }

    // Fragment injector with no superclass setters: account manager and app preferences only.
    private final class ContactListFragmentInjector implements ContactListFragmentSubcomponent {
        @Override
        public void inject(ContactListFragment fragment) {
            injectContactListFragment(fragment);
        }

        private ContactListFragment injectContactListFragment(ContactListFragment fragment) {
            ContactListFragmentMembersInjector.injectAccountManager(fragment, getUserAccountManager());
            ContactListFragmentMembersInjector.injectAppPreferences(fragment, appPreferencesProvider.get());
            return fragment;
        }

        private ContactListFragmentInjector(ContactListFragment fragment) {
        }
    }

    private final class ContactListFragmentInjectorFactory implements ContactListFragmentSubcomponent.Factory {
        @Override
        public ContactListFragmentSubcomponent create(ContactListFragment fragment) {
            Preconditions.checkNotNull(fragment);
            return new ContactListFragmentInjector(fragment);
        }
    }

    // Injector for ContactsPreferenceActivity, limited to the Base, Drawer and File fields.
    private final class ContactsPreferenceInjector implements ContactsPreferenceActivitySubcomponent {
        @Override
        public void inject(ContactsPreferenceActivity activity) {
            injectContactsPreferenceActivity(activity);
        }

        private ContactsPreferenceActivity injectContactsPreferenceActivity(ContactsPreferenceActivity activity) {
            BaseActivityMembersInjector.injectAccountManager(activity, getUserAccountManager());
            BaseActivityMembersInjector.injectPreferences(activity, preferencesManagerProvider.get());
            DrawerActivityMembersInjector.injectPreferences(activity, preferencesManagerProvider.get());
            DrawerActivityMembersInjector.injectAppPreferences(activity, appPreferencesProvider.get());
            FileActivityMembersInjector.injectAccountManager(activity, getUserAccountManager());
            FileActivityMembersInjector.injectUploadsHelper(activity, getUploadsHelper());
            return activity;
        }

        private ContactsPreferenceInjector(ContactsPreferenceActivity activity) {
        }
    }

    private final class ContactsPreferenceInjectorFactory implements ContactsPreferenceActivitySubcomponent.Factory {
        @Override
        public ContactsPreferenceActivitySubcomponent create(ContactsPreferenceActivity activity) {
            Preconditions.checkNotNull(activity);
            return new ContactsPreferenceInjector(activity);
        }
    }

    // inject sets no fields. Registering this injector still lets a dispatch for
    // CopyToClipboardActivity find a factory for its class and complete.
    private final class CopyToClipboardInjector implements CopyToClipboardActivitySubcomponent {
        @Override
        public void inject(CopyToClipboardActivity activity) {
        }

        private CopyToClipboardInjector(CopyToClipboardActivity activity) {
        }
    }

    private final class CopyToClipboardInjectorFactory implements CopyToClipboardActivitySubcomponent.Factory {
        @Override
        public CopyToClipboardActivitySubcomponent create(CopyToClipboardActivity activity) {
            Preconditions.checkNotNull(activity);
            return new CopyToClipboardInjector(activity);
        }
    }

    // Calls the AuthenticatorActivityMembersInjector setters on a DeepLinkLoginActivity. The
    // activity therefore receives the authenticator's four fields, and no setter of its own class
    // runs.
    private final class DeepLinkLoginInjector implements DeepLinkLoginActivitySubcomponent {
        @Override
        public void inject(DeepLinkLoginActivity activity) {
            injectDeepLinkLoginActivity(activity);
        }

        private DeepLinkLoginActivity injectDeepLinkLoginActivity(DeepLinkLoginActivity activity) {
            AuthenticatorActivityMembersInjector.injectAccountManager(activity, getUserAccountManager());
            AuthenticatorActivityMembersInjector.injectPreferences(activity, preferencesManagerProvider.get());
            AuthenticatorActivityMembersInjector.injectOnboarding(activity, onboardingHelperProvider.get());
            AuthenticatorActivityMembersInjector.injectStorage(activity, StorageFactory.provideStorage(appModule));
            return activity;
        }

        private DeepLinkLoginInjector(DeepLinkLoginActivity activity) {
        }
    }

    private final class DeepLinkLoginInjectorFactory implements DeepLinkLoginActivitySubcomponent.Factory {
        @Override
        public DeepLinkLoginActivitySubcomponent create(DeepLinkLoginActivity activity) {
            Preconditions.checkNotNull(activity);
            return new DeepLinkLoginInjector(activity);
        }
    }

    // Injects a ReceiveExternalFilesActivity.DialogMultipleAccount with the cached preferences
    // manager only.
    private final class DialogMultipleAccountInjector implements DialogMultipleAccountSubcomponent {
        @Override
        public void inject(ReceiveExternalFilesActivity.DialogMultipleAccount dialog) {
            injectDialogMultipleAccount(dialog);
        }

        /**
         * The nested dialog class has its own key in getInjectorMap, separate from
         * ReceiveExternalFilesActivity, because the dispatching lookup is by exact class.
         */
        private ReceiveExternalFilesActivity.DialogMultipleAccount injectDialogMultipleAccount(ReceiveExternalFilesActivity.DialogMultipleAccount dialog) {
            DialogMultipleAccountMembersInjector.injectPreferences(dialog, preferencesManagerProvider.get());
            return dialog;
        }

        private DialogMultipleAccountInjector(ReceiveExternalFilesActivity.DialogMultipleAccount dialog) {
        }
    }

    private final class DialogMultipleAccountInjectorFactory implements DialogMultipleAccountSubcomponent.Factory {
        @Override
        public DialogMultipleAccountSubcomponent create(ReceiveExternalFilesActivity.DialogMultipleAccount dialog) {
            Preconditions.checkNotNull(dialog);
            return new DialogMultipleAccountInjector(dialog);
        }
    }

    // Content provider injector that sets the account manager only, from one fresh
    // getUserAccountManager round.
    private final class DiskLruImageCacheFileProviderInjector implements DiskLruImageCacheFileProviderSubcomponent {
        @Override
        public void inject(DiskLruImageCacheFileProvider provider) {
            injectDiskLruImageCacheFileProvider(provider);
        }

        private DiskLruImageCacheFileProvider injectDiskLruImageCacheFileProvider(DiskLruImageCacheFileProvider provider) {
            DiskLruImageCacheFileProviderMembersInjector.injectAccountManager(provider, getUserAccountManager());
            return provider;
        }

        private DiskLruImageCacheFileProviderInjector(DiskLruImageCacheFileProvider provider) {
        }
    }

    private final class DiskLruImageCacheFileProviderInjectorFactory implements DiskLruImageCacheFileProviderSubcomponent.Factory {
        @Override
        public DiskLruImageCacheFileProviderSubcomponent create(DiskLruImageCacheFileProvider provider) {
            Preconditions.checkNotNull(provider);
            return new DiskLruImageCacheFileProviderInjector(provider);
        }
    }

    // Sets the Base fields and the two DrawerActivity fields, and nothing from FileActivity. It
    // applies when a DrawerActivity instance itself is dispatched.
    private final class DrawerInjector implements DrawerActivitySubcomponent {
        @Override
        public void inject(DrawerActivity activity) {
            injectDrawerActivity(activity);
        }

        private DrawerActivity injectDrawerActivity(DrawerActivity activity) {
            BaseActivityMembersInjector.injectAccountManager(activity, getUserAccountManager());
            BaseActivityMembersInjector.injectPreferences(activity, preferencesManagerProvider.get());
            DrawerActivityMembersInjector.injectPreferences(activity, preferencesManagerProvider.get());
            DrawerActivityMembersInjector.injectAppPreferences(activity, appPreferencesProvider.get());
            return activity;
        }

        private DrawerInjector(DrawerActivity activity) {
        }
    }

    private final class DrawerInjectorFactory implements DrawerActivitySubcomponent.Factory {
        @Override
        public DrawerActivitySubcomponent create(DrawerActivity activity) {
            Preconditions.checkNotNull(activity);
            return new DrawerInjector(activity);
        }
    }

    // inject sets no fields. The entry exists so that a dispatch for
    // ErrorsWhileCopyingHandlerActivity finds a factory for its exact class.
    private final class ErrorsHandlerInjector implements ErrorsWhileCopyingHandlerActivitySubcomponent {
        @Override
        public void inject(ErrorsWhileCopyingHandlerActivity activity) {
        }

        private ErrorsHandlerInjector(ErrorsWhileCopyingHandlerActivity activity) {
        }
    }

    private final class ErrorsHandlerInjectorFactory implements ErrorsWhileCopyingHandlerActivitySubcomponent.Factory {
        @Override
        public ErrorsWhileCopyingHandlerActivitySubcomponent create(ErrorsWhileCopyingHandlerActivity activity) {
            Preconditions.checkNotNull(activity);
            return new ErrorsHandlerInjector(activity);
        }
    }

    // Unlike most injectors, this one has state. Its constructor runs initialize, which builds two
    // view model providers from the outer component's providers. Each inject then builds a new
    // two-entry map and a new ViewModelFactory around it. Injected activities therefore never
    // share a factory, but the providers they wrap read the same cached shared preferences, store,
    // logger and logs manager.
    private final class EtmActivityInjector implements EtmActivitySubcomponent {
        private Provider<EtmViewModel> etmViewModelProvider;

        private Provider<LogsViewModel> logsViewModelProvider;

        /**
         * Keys are view model classes and values are providers, so the factory can build a view
         * model only for the class it is asked for. The two entries match the MapBuilder size hint
         * of 2, and LogsInjector builds an identical map.
         */
        private Map<Class<? extends ViewModel>, Provider<ViewModel>> getViewModelMap() {
            MapBuilder mapBuilder = MapBuilder.newMapBuilder(2);
            mapBuilder.put(EtmViewModel.class, etmViewModelProvider);
            mapBuilder.put(LogsViewModel.class, logsViewModelProvider);
            return mapBuilder.build();
        }

        /**
         * A new ViewModelFactory on every call. getViewModelMap is also called again, so each
         * factory owns its own map.
         */
        private ViewModelFactory getViewModelFactory() {
            return new ViewModelFactory(getViewModelMap());
        }

        /**
         * Runs once, from the constructor. Both provider fields are therefore non-null before
         * inject can reach getViewModelMap; moving the assignments out of the constructor path
         * would put nulls into the map.
         */
        private void initialize(EtmActivity activity) {
            etmViewModelProvider = EtmViewModelFactory.create(sharedPreferencesProvider);
            // Captures the outer context, store, logger and logs manager providers. Because they
            // are provider references rather than values, the logs view model receives whatever
            // they yield when it is created.
            logsViewModelProvider = LogsViewModelFactory.create(contextProvider, storeProvider, loggerProvider, logsManagerProvider);
        }

        /**
         * Sets the two BaseActivity fields, then the view model factory. EtmActivity receives no
         * Drawer or File fields.
         */
        private EtmActivity injectEtmActivity(EtmActivity activity) {
            BaseActivityMembersInjector.injectAccountManager(activity, getUserAccountManager());
            BaseActivityMembersInjector.injectPreferences(activity, preferencesManagerProvider.get());
            EtmActivityMembersInjector.injectViewModelFactory(activity, getViewModelFactory());
            return activity;
        }

        @Override
        public void inject(EtmActivity activity) {
            injectEtmActivity(activity);
        }

        private EtmActivityInjector(EtmActivity activity) {
            initialize(activity);
        }
    }

    // Every create builds a new EtmActivityInjector, and therefore new view model providers, after
    // rejecting a null activity.
    private final class EtmActivityInjectorFactory implements EtmActivitySubcomponent.Factory {
        @Override
        public EtmActivitySubcomponent create(EtmActivity activity) {
            Preconditions.checkNotNull(activity);
            return new EtmActivityInjector(activity);
        }
    }

    // Base injector for list fragments. The LocalFileList, OCFileList and Photo injectors open
    // with these same two calls.
    private final class ExtendedListFragmentInjector implements ExtendedListFragmentSubcomponent {
        @Override
        public void inject(ExtendedListFragment fragment) {
            injectExtendedListFragment(fragment);
        }

        private ExtendedListFragment injectExtendedListFragment(ExtendedListFragment fragment) {
            ExtendedListFragmentMembersInjector.injectPreferences(fragment, preferencesManagerProvider.get());
            ExtendedListFragmentMembersInjector.injectAccountManager(fragment, getUserAccountManager());
            return fragment;
        }

        private ExtendedListFragmentInjector(ExtendedListFragment fragment) {
        }
    }

    private final class ExtendedListFragmentInjectorFactory implements ExtendedListFragmentSubcomponent.Factory {
        @Override
        public ExtendedListFragmentSubcomponent create(ExtendedListFragment fragment) {
            Preconditions.checkNotNull(fragment);
            return new ExtendedListFragmentInjector(fragment);
        }
    }

    // Injector for ExternalSiteWebView, limited to the Base, Drawer and File fields.
    // RichDocumentsInjector repeats these six calls and adds two more.
    private final class ExternalSiteInjector implements ExternalSiteWebViewSubcomponent {
        @Override
        public void inject(ExternalSiteWebView view) {
            injectExternalSiteWebView(view);
        }

        private ExternalSiteWebView injectExternalSiteWebView(ExternalSiteWebView view) {
            BaseActivityMembersInjector.injectAccountManager(view, getUserAccountManager());
            BaseActivityMembersInjector.injectPreferences(view, preferencesManagerProvider.get());
            DrawerActivityMembersInjector.injectPreferences(view, preferencesManagerProvider.get());
            DrawerActivityMembersInjector.injectAppPreferences(view, appPreferencesProvider.get());
            FileActivityMembersInjector.injectAccountManager(view, getUserAccountManager());
            FileActivityMembersInjector.injectUploadsHelper(view, getUploadsHelper());
            return view;
        }

        private ExternalSiteInjector(ExternalSiteWebView view) {
        }
    }

    private final class ExternalSiteInjectorFactory implements ExternalSiteWebViewSubcomponent.Factory {
        @Override
        public ExternalSiteWebViewSubcomponent create(ExternalSiteWebView view) {
            Preconditions.checkNotNull(view);
            return new ExternalSiteInjector(view);
        }
    }

    // Content provider injector that sets only the cached store, so every FileContentProvider
    // instance shares it.
    private final class FileContentProviderInjector implements FileContentProviderSubcomponent {
        @Override
        public void inject(FileContentProvider provider) {
            injectFileContentProvider(provider);
        }

        private FileContentProvider injectFileContentProvider(FileContentProvider provider) {
            FileContentProviderMembersInjector.injectStore(provider, storeProvider.get());
            return provider;
        }

        private FileContentProviderInjector(FileContentProvider provider) {
        }
    }

    private final class FileContentProviderInjectorFactory implements FileContentProviderSubcomponent.Factory {
        @Override
        public FileContentProviderSubcomponent create(FileContentProvider provider) {
            Preconditions.checkNotNull(provider);
            return new FileContentProviderInjector(provider);
        }
    }

    // Fragment injector setting an account manager from one fresh round and the cached app
    // preferences.
    private final class FileDetailActivitiesInjector implements FileDetailActivitiesFragmentSubcomponent {
        @Override
        public void inject(FileDetailActivitiesFragment fragment) {
            injectFileDetailActivitiesFragment(fragment);
        }

        private FileDetailActivitiesFragment injectFileDetailActivitiesFragment(FileDetailActivitiesFragment fragment) {
            FileDetailActivitiesFragmentMembersInjector.injectAccountManager(fragment, getUserAccountManager());
            FileDetailActivitiesFragmentMembersInjector.injectAppPreferences(fragment, appPreferencesProvider.get());
            return fragment;
        }

        private FileDetailActivitiesInjector(FileDetailActivitiesFragment fragment) {
        }
    }

    private final class FileDetailActivitiesInjectorFactory implements FileDetailActivitiesFragmentSubcomponent.Factory {
        @Override
        public FileDetailActivitiesFragmentSubcomponent create(FileDetailActivitiesFragment fragment) {
            Preconditions.checkNotNull(fragment);
            return new FileDetailActivitiesInjector(fragment);
        }
    }

    // Fragment injector: cached preferences manager, a new UploadsHelper and an account manager.
    // Together these make two user account manager rounds, one inside getUploadsHelper.
    private final class FileDetailInjector implements FileDetailFragmentSubcomponent {
        @Override
        public void inject(FileDetailFragment fragment) {
            injectFileDetailFragment(fragment);
        }

        private FileDetailFragment injectFileDetailFragment(FileDetailFragment fragment) {
            FileDetailFragmentMembersInjector.injectPreferences(fragment, preferencesManagerProvider.get());
            FileDetailFragmentMembersInjector.injectUploadsHelper(fragment, getUploadsHelper());
            FileDetailFragmentMembersInjector.injectAccountManager(fragment, getUserAccountManager());
            return fragment;
        }

        private FileDetailInjector(FileDetailFragment fragment) {
        }
    }

    private final class FileDetailInjectorFactory implements FileDetailFragmentSubcomponent.Factory {
        @Override
        public FileDetailFragmentSubcomponent create(FileDetailFragment fragment) {
            Preconditions.checkNotNull(fragment);
            return new FileDetailInjector(fragment);
        }
    }

    // Fragment injector setting the account manager only.
    private final class FileDetailSharingInjector implements FileDetailSharingFragmentSubcomponent {
        @Override
        public void inject(FileDetailSharingFragment fragment) {
            injectFileDetailSharingFragment(fragment);
        }

        private FileDetailSharingFragment injectFileDetailSharingFragment(FileDetailSharingFragment fragment) {
            FileDetailSharingFragmentMembersInjector.injectAccountManager(fragment, getUserAccountManager());
            return fragment;
        }

        private FileDetailSharingInjector(FileDetailSharingFragment fragment) {
        }
    }

    private final class FileDetailSharingInjectorFactory implements FileDetailSharingFragmentSubcomponent.Factory {
        @Override
        public FileDetailSharingFragmentSubcomponent create(FileDetailSharingFragment fragment) {
            Preconditions.checkNotNull(fragment);
            return new FileDetailSharingInjector(fragment);
        }
    }

    // Injector for FileDisplayActivity, with nine setter calls. getUploadsHelper runs twice, once
    // for the FileActivity field and once for FileDisplayActivity's own, and each run builds a
    // separate UploadsHelper. With two direct getUserAccountManager calls, one inject makes four
    // user account manager rounds, or twelve module calls.
    private final class FileDisplayInjector implements FileDisplayActivitySubcomponent {
        @Override
        public void inject(FileDisplayActivity activity) {
            injectFileDisplayActivity(activity);
        }

        private FileDisplayActivity injectFileDisplayActivity(FileDisplayActivity activity) {
            BaseActivityMembersInjector.injectAccountManager(activity, getUserAccountManager());
            BaseActivityMembersInjector.injectPreferences(activity, preferencesManagerProvider.get());
            DrawerActivityMembersInjector.injectPreferences(activity, preferencesManagerProvider.get());
            DrawerActivityMembersInjector.injectAppPreferences(activity, appPreferencesProvider.get());
            FileActivityMembersInjector.injectAccountManager(activity, getUserAccountManager());
            FileActivityMembersInjector.injectUploadsHelper(activity, getUploadsHelper());
            FileDisplayActivityMembersInjector.injectPreferences(activity, preferencesManagerProvider.get());
            // Device info is requested from the device module on every inject; nothing here keeps
            // it between activities.
            FileDisplayActivityMembersInjector.injectDeviceInfo(activity, DeviceInfoFactory.provideDeviceInfo(deviceModule));
            FileDisplayActivityMembersInjector.injectUploadsHelper(activity, getUploadsHelper());
            return activity;
        }

        private FileDisplayInjector(FileDisplayActivity activity) {
        }
    }

    private final class FileDisplayInjectorFactory implements FileDisplayActivitySubcomponent.Factory {
        @Override
        public FileDisplayActivitySubcomponent create(FileDisplayActivity activity) {
            Preconditions.checkNotNull(activity);
            return new FileDisplayInjector(activity);
        }
    }

    // Service injector setting the account manager only.
    private final class FileDownloaderInjector implements FileDownloaderSubcomponent {
        @Override
        public void inject(FileDownloader downloader) {
            injectFileDownloader(downloader);
        }

        private FileDownloader injectFileDownloader(FileDownloader downloader) {
            FileDownloaderMembersInjector.injectAccountManager(downloader, getUserAccountManager());
            return downloader;
        }

        private FileDownloaderInjector(FileDownloader downloader) {
        }
    }

    private final class FileDownloaderInjectorFactory implements FileDownloaderSubcomponent.Factory {
        @Override
        public FileDownloaderSubcomponent create(FileDownloader downloader) {
            Preconditions.checkNotNull(downloader);
            return new FileDownloaderInjector(downloader);
        }
    }

    // FilePickerActivity also receives FolderPickerActivity's preferences field, so its seven
    // calls match FolderPickerInjector's exactly.
    private final class FilePickerInjector implements FilePickerActivitySubcomponent {
        @Override
        public void inject(FilePickerActivity activity) {
            injectFilePickerActivity(activity);
        }

        private FilePickerActivity injectFilePickerActivity(FilePickerActivity activity) {
            BaseActivityMembersInjector.injectAccountManager(activity, getUserAccountManager());
            BaseActivityMembersInjector.injectPreferences(activity, preferencesManagerProvider.get());
            DrawerActivityMembersInjector.injectPreferences(activity, preferencesManagerProvider.get());
            DrawerActivityMembersInjector.injectAppPreferences(activity, appPreferencesProvider.get());
            FileActivityMembersInjector.injectAccountManager(activity, getUserAccountManager());
            FileActivityMembersInjector.injectUploadsHelper(activity, getUploadsHelper());
            FolderPickerActivityMembersInjector.injectPreferences(activity, preferencesManagerProvider.get());
            return activity;
        }

        private FilePickerInjector(FilePickerActivity activity) {
        }
    }

    private final class FilePickerInjectorFactory implements FilePickerActivitySubcomponent.Factory {
        @Override
        public FilePickerActivitySubcomponent create(FilePickerActivity activity) {
            Preconditions.checkNotNull(activity);
            return new FilePickerInjector(activity);
        }
    }

    // Service injector for uploads. It sets an account manager, an uploads storage manager, an
    // uploads helper and a file upload helper, which together make three user account manager
    // rounds.
    private final class FileUploaderInjector implements FileUploaderSubcomponent {
        @Override
        public void inject(FileUploader uploader) {
            injectFileUploader(uploader);
        }

        private FileUploader injectFileUploader(FileUploader uploader) {
            FileUploaderMembersInjector.injectAccountManager(uploader, getUserAccountManager());
            FileUploaderMembersInjector.injectUploadsStorageManager(uploader, getUploadsStorageManager());
            FileUploaderMembersInjector.injectUploadsHelper(uploader, getUploadsHelper());
            // getFileUploadHelper passes the storage module a new context and the cached
            // preferences manager.
            FileUploaderMembersInjector.injectFileUploadHelper(uploader, getFileUploadHelper());
            return uploader;
        }

        private FileUploaderInjector(FileUploader uploader) {
        }
    }

    private final class FileUploaderInjectorFactory implements FileUploaderSubcomponent.Factory {
        @Override
        public FileUploaderSubcomponent create(FileUploader uploader) {
            Preconditions.checkNotNull(uploader);
            return new FileUploaderInjector(uploader);
        }
    }

    // Injector for FirstRunActivity. The account manager and preferences are each set twice, once
    // through BaseActivityMembersInjector and once through FirstRunActivityMembersInjector. Both
    // preferences values are the same cached object, while the two account managers come from
    // separate getUserAccountManager calls.
    private final class FirstRunInjector implements FirstRunActivitySubcomponent {
        @Override
        public void inject(FirstRunActivity activity) {
            injectFirstRunActivity(activity);
        }

        private FirstRunActivity injectFirstRunActivity(FirstRunActivity activity) {
            BaseActivityMembersInjector.injectAccountManager(activity, getUserAccountManager());
            BaseActivityMembersInjector.injectPreferences(activity, preferencesManagerProvider.get());
            FirstRunActivityMembersInjector.injectAccountManager(activity, getUserAccountManager());
            FirstRunActivityMembersInjector.injectPreferences(activity, preferencesManagerProvider.get());
            FirstRunActivityMembersInjector.injectDeviceInfo(activity, DeviceInfoFactory.provideDeviceInfo(deviceModule));
            // The onboarding helper is the cached instance that MainApp, WhatsNewActivity and the
            // authenticator activities also receive.
            FirstRunActivityMembersInjector.injectOnboarding(activity, onboardingHelperProvider.get());
            return activity;
        }

        private FirstRunInjector(FirstRunActivity activity) {
        }
    }

    private final class FirstRunInjectorFactory implements FirstRunActivitySubcomponent.Factory {
        @Override
        public FirstRunActivitySubcomponent create(FirstRunActivity activity) {
            Preconditions.checkNotNull(activity);
            return new FirstRunInjector(activity);
        }
    }

    // Injector for FolderPickerActivity: the six Base, Drawer and File calls, then the activity's
    // own preferences field.
    private final class FolderPickerInjector implements FolderPickerActivitySubcomponent {
        @Override
        public void inject(FolderPickerActivity activity) {
            injectFolderPickerActivity(activity);
        }

        private FolderPickerActivity injectFolderPickerActivity(FolderPickerActivity activity) {
            BaseActivityMembersInjector.injectAccountManager(activity, getUserAccountManager());
            BaseActivityMembersInjector.injectPreferences(activity, preferencesManagerProvider.get());
            DrawerActivityMembersInjector.injectPreferences(activity, preferencesManagerProvider.get());
            DrawerActivityMembersInjector.injectAppPreferences(activity, appPreferencesProvider.get());
            FileActivityMembersInjector.injectAccountManager(activity, getUserAccountManager());
            FileActivityMembersInjector.injectUploadsHelper(activity, getUploadsHelper());
            FolderPickerActivityMembersInjector.injectPreferences(activity, preferencesManagerProvider.get());
            return activity;
        }

        private FolderPickerInjector(FolderPickerActivity activity) {
        }
    }

    private final class FolderPickerInjectorFactory implements FolderPickerActivitySubcomponent.Factory {
        @Override
        public FolderPickerActivitySubcomponent create(FolderPickerActivity activity) {
            Preconditions.checkNotNull(activity);
            return new FolderPickerInjector(activity);
        }
    }

    // Runs the two ExtendedListFragment setters, then LocalFileListFragment's preferences setter.
    // The preferences manager is the same cached instance both times.
    private final class LocalFileListInjector implements LocalFileListFragmentSubcomponent {
        @Override
        public void inject(LocalFileListFragment fragment) {
            injectLocalFileListFragment(fragment);
        }

        private LocalFileListFragment injectLocalFileListFragment(LocalFileListFragment fragment) {
            ExtendedListFragmentMembersInjector.injectPreferences(fragment, preferencesManagerProvider.get());
            ExtendedListFragmentMembersInjector.injectAccountManager(fragment, getUserAccountManager());
            LocalFileListFragmentMembersInjector.injectPreferences(fragment, preferencesManagerProvider.get());
            return fragment;
        }

        private LocalFileListInjector(LocalFileListFragment fragment) {
        }
    }

    private final class LocalFileListInjectorFactory implements LocalFileListFragmentSubcomponent.Factory {
        @Override
        public LocalFileListFragmentSubcomponent create(LocalFileListFragment fragment) {
            Preconditions.checkNotNull(fragment);
            return new LocalFileListInjector(fragment);
        }
    }

    // Mirrors EtmActivityInjector: the same two view model providers and the same two-entry map,
    // built per injector but delivered through LogsActivityMembersInjector. LogsActivity receives
    // only the Base fields before the factory.
    private final class LogsInjector implements LogsActivitySubcomponent {
        private Provider<EtmViewModel> etmViewModelProvider;

        private Provider<LogsViewModel> logsViewModelProvider;

        private Map<Class<? extends ViewModel>, Provider<ViewModel>> getViewModelMap() {
            MapBuilder mapBuilder = MapBuilder.newMapBuilder(2);
            mapBuilder.put(EtmViewModel.class, etmViewModelProvider);
            mapBuilder.put(LogsViewModel.class, logsViewModelProvider);
            return mapBuilder.build();
        }

        private ViewModelFactory getViewModelFactory() {
            return new ViewModelFactory(getViewModelMap());
        }

        /**
         * Called once from the constructor, so getViewModelMap never sees null providers. Each
         * LogsInjector holds its own pair of view model providers.
         */
        private void initialize(LogsActivity activity) {
            etmViewModelProvider = EtmViewModelFactory.create(sharedPreferencesProvider);
            logsViewModelProvider = LogsViewModelFactory.create(contextProvider, storeProvider, loggerProvider, logsManagerProvider);
        }

        private LogsActivity injectLogsActivity(LogsActivity activity) {
            BaseActivityMembersInjector.injectAccountManager(activity, getUserAccountManager());
            BaseActivityMembersInjector.injectPreferences(activity, preferencesManagerProvider.get());
            LogsActivityMembersInjector.injectViewModelFactory(activity, getViewModelFactory());
            return activity;
        }

        @Override
        public void inject(LogsActivity activity) {
            injectLogsActivity(activity);
        }

        private LogsInjector(LogsActivity activity) {
            initialize(activity);
        }
    }

    // A null activity throws from checkNotNull. Otherwise a new LogsInjector is made, which runs
    // initialize before it is returned.
    private final class LogsInjectorFactory implements LogsActivitySubcomponent.Factory {
        @Override
        public LogsActivitySubcomponent create(LogsActivity activity) {
            Preconditions.checkNotNull(activity);
            return new LogsInjector(activity);
        }
    }

    // ManageAccountsActivity receives an account manager three times, through the Base, File and
    // ManageAccounts setters. Together with the one inside getUploadsHelper, that is four separate
    // user account manager rounds per inject.
    private final class ManageAccountsInjector implements ManageAccountsActivitySubcomponent {
        @Override
        public void inject(ManageAccountsActivity activity) {
            injectManageAccountsActivity(activity);
        }

        private ManageAccountsActivity injectManageAccountsActivity(ManageAccountsActivity activity) {
            BaseActivityMembersInjector.injectAccountManager(activity, getUserAccountManager());
            BaseActivityMembersInjector.injectPreferences(activity, preferencesManagerProvider.get());
            DrawerActivityMembersInjector.injectPreferences(activity, preferencesManagerProvider.get());
            DrawerActivityMembersInjector.injectAppPreferences(activity, appPreferencesProvider.get());
            FileActivityMembersInjector.injectAccountManager(activity, getUserAccountManager());
            FileActivityMembersInjector.injectUploadsHelper(activity, getUploadsHelper());
            ManageAccountsActivityMembersInjector.injectAccountManager(activity, getUserAccountManager());
            return activity;
        }

        private ManageAccountsInjector(ManageAccountsActivity activity) {
        }
    }

    private final class ManageAccountsInjectorFactory implements ManageAccountsActivitySubcomponent.Factory {
        @Override
        public ManageAccountsActivitySubcomponent create(ManageAccountsActivity activity) {
            Preconditions.checkNotNull(activity);
            return new ManageAccountsInjector(activity);
        }
    }

    // Injector for ManageSpaceActivity: only its own preferences setter runs, with no Base fields.
    private final class ManageSpaceInjector implements ManageSpaceActivitySubcomponent {
        @Override
        public void inject(ManageSpaceActivity activity) {
            injectManageSpaceActivity(activity);
        }

        private ManageSpaceActivity injectManageSpaceActivity(ManageSpaceActivity activity) {
            ManageSpaceActivityMembersInjector.injectPreferences(activity, preferencesManagerProvider.get());
            return activity;
        }

        private ManageSpaceInjector(ManageSpaceActivity activity) {
        }
    }

    private final class ManageSpaceInjectorFactory implements ManageSpaceActivitySubcomponent.Factory {
        @Override
        public ManageSpaceActivitySubcomponent create(ManageSpaceActivity activity) {
            Preconditions.checkNotNull(activity);
            return new ManageSpaceInjector(activity);
        }
    }

    // Dialog injector setting the account manager only.
    private final class MultipleAccountsInjector implements MultipleAccountsDialogSubcomponent {
        @Override
        public void inject(MultipleAccountsDialog dialog) {
            injectMultipleAccountsDialog(dialog);
        }

        private MultipleAccountsDialog injectMultipleAccountsDialog(MultipleAccountsDialog dialog) {
            MultipleAccountsDialogMembersInjector.injectAccountManager(dialog, getUserAccountManager());
            return dialog;
        }

        private MultipleAccountsInjector(MultipleAccountsDialog dialog) {
        }
    }

    private final class MultipleAccountsInjectorFactory implements MultipleAccountsDialogSubcomponent.Factory {
        @Override
        public MultipleAccountsDialogSubcomponent create(MultipleAccountsDialog dialog) {
            Preconditions.checkNotNull(dialog);
            return new MultipleAccountsInjector(dialog);
        }
    }

    // Injects the nested NotificationJob.NotificationReceiver with an account manager; its key in
    // getInjectorMap is the nested class.
    private final class NotificationReceiverInjector implements NotificationReceiverSubcomponent {
        @Override
        public void inject(NotificationJob.NotificationReceiver receiver) {
            injectNotificationReceiver(receiver);
        }

        private NotificationJob.NotificationReceiver injectNotificationReceiver(NotificationJob.NotificationReceiver receiver) {
            NotificationReceiverMembersInjector.injectAccountManager(receiver, getUserAccountManager());
            return receiver;
        }

        private NotificationReceiverInjector(NotificationJob.NotificationReceiver receiver) {
        }
    }

    private final class NotificationReceiverInjectorFactory implements NotificationReceiverSubcomponent.Factory {
        @Override
        public NotificationReceiverSubcomponent create(NotificationJob.NotificationReceiver receiver) {
            Preconditions.checkNotNull(receiver);
            return new NotificationReceiverInjector(receiver);
        }
    }

    // Injector for NotificationsActivity. The cached app preferences are set twice, once for
    // DrawerActivity and once for the activity's own field, and both are the same instance.
    private final class NotificationsInjector implements NotificationsActivitySubcomponent {
        @Override
        public void inject(NotificationsActivity activity) {
            injectNotificationsActivity(activity);
        }

        private NotificationsActivity injectNotificationsActivity(NotificationsActivity activity) {
            BaseActivityMembersInjector.injectAccountManager(activity, getUserAccountManager());
            BaseActivityMembersInjector.injectPreferences(activity, preferencesManagerProvider.get());
            DrawerActivityMembersInjector.injectPreferences(activity, preferencesManagerProvider.get());
            DrawerActivityMembersInjector.injectAppPreferences(activity, appPreferencesProvider.get());
            FileActivityMembersInjector.injectAccountManager(activity, getUserAccountManager());
            FileActivityMembersInjector.injectUploadsHelper(activity, getUploadsHelper());
            NotificationsActivityMembersInjector.injectAppPreferences(activity, appPreferencesProvider.get());
            return activity;
        }

        private NotificationsInjector(NotificationsActivity activity) {
        }
    }

    private final class NotificationsInjectorFactory implements NotificationsActivitySubcomponent.Factory {
        @Override
        public NotificationsActivitySubcomponent create(NotificationsActivity activity) {
            Preconditions.checkNotNull(activity);
            return new NotificationsInjector(activity);
        }
    }

    // Six calls: the two ExtendedListFragment setters, then OCFileListFragment's preferences,
    // account manager, app preferences and a Storage instance fetched directly from the app
    // module.
    private final class OCFileListFragmentInjector implements OCFileListFragmentSubcomponent {
        @Override
        public void inject(OCFileListFragment fragment) {
            injectOCFileListFragment(fragment);
        }

        private OCFileListFragment injectOCFileListFragment(OCFileListFragment fragment) {
            ExtendedListFragmentMembersInjector.injectPreferences(fragment, preferencesManagerProvider.get());
            ExtendedListFragmentMembersInjector.injectAccountManager(fragment, getUserAccountManager());
            OCFileListFragmentMembersInjector.injectPreferences(fragment, preferencesManagerProvider.get());
            OCFileListFragmentMembersInjector.injectAccountManager(fragment, getUserAccountManager());
            OCFileListFragmentMembersInjector.injectAppPreferences(fragment, appPreferencesProvider.get());
            OCFileListFragmentMembersInjector.injectStorage(fragment, StorageFactory.provideStorage(appModule));
            return fragment;
        }

        private OCFileListFragmentInjector(OCFileListFragment fragment) {
        }
    }

    private final class OCFileListFragmentInjectorFactory implements OCFileListFragmentSubcomponent.Factory {
        @Override
        public OCFileListFragmentSubcomponent create(OCFileListFragment fragment) {
            Preconditions.checkNotNull(fragment);
            return new OCFileListFragmentInjector(fragment);
        }
    }

    // Service injector setting the account manager only.
    private final class OperationsServiceInjector implements OperationsServiceSubcomponent {
        @Override
        public void inject(OperationsService service) {
            injectOperationsService(service);
        }

        private OperationsService injectOperationsService(OperationsService service) {
            OperationsServiceMembersInjector.injectAccountManager(service, getUserAccountManager());
            return service;
        }

        private OperationsServiceInjector(OperationsService service) {
        }
    }

    private final class OperationsServiceInjectorFactory implements OperationsServiceSubcomponent.Factory {
        @Override
        public OperationsServiceSubcomponent create(OperationsService service) {
            Preconditions.checkNotNull(service);
            return new OperationsServiceInjector(service);
        }
    }

    // Service injector setting the account manager only, from one fresh getUserAccountManager
    // round.
    private final class AccountManagerServiceInjector implements AccountManagerServiceSubcomponent {
        @Override
        public void inject(AccountManagerService service) {
            injectAccountManagerService(service);
        }

        private AccountManagerService injectAccountManagerService(AccountManagerService service) {
            AccountManagerServiceMembersInjector.injectAccountManager(service, getUserAccountManager());
            return service;
        }

        private AccountManagerServiceInjector(AccountManagerService service) {
        }
    }

    private final class AccountManagerServiceInjectorFactory implements AccountManagerServiceSubcomponent.Factory {
        @Override
        public AccountManagerServiceSubcomponent create(AccountManagerService service) {
            Preconditions.checkNotNull(service);
            return new AccountManagerServiceInjector(service);
        }
    }

    // Injector for PassCodeActivity: only its preferences setter runs.
    private final class PassCodeInjector implements PassCodeActivitySubcomponent {
        @Override
        public void inject(PassCodeActivity activity) {
            injectPassCodeActivity(activity);
        }

        private PassCodeActivity injectPassCodeActivity(PassCodeActivity activity) {
            PassCodeActivityMembersInjector.injectPreferences(activity, preferencesManagerProvider.get());
            return activity;
        }

        private PassCodeInjector(PassCodeActivity activity) {
        }
    }

    private final class PassCodeInjectorFactory implements PassCodeActivitySubcomponent.Factory {
        @Override
        public PassCodeActivitySubcomponent create(PassCodeActivity activity) {
            Preconditions.checkNotNull(activity);
            return new PassCodeInjector(activity);
        }
    }

    // PhotoFragment receives exactly OCFileListFragmentInjector's six calls. Example: a dispatch
    // for a PhotoFragment finds PhotoFragment.class in getInjectorMap, and
    // photoFragmentFactoryProvider.get returns a new PhotoFragmentInjectorFactory. Its create
    // checks the fragment and returns a PhotoFragmentInjector, whose inject runs these six
    // setters.
    private final class PhotoFragmentInjector implements PhotoFragmentSubcomponent {
        @Override
        public void inject(PhotoFragment fragment) {
            injectPhotoFragment(fragment);
        }

        private PhotoFragment injectPhotoFragment(PhotoFragment fragment) {
            ExtendedListFragmentMembersInjector.injectPreferences(fragment, preferencesManagerProvider.get());
            ExtendedListFragmentMembersInjector.injectAccountManager(fragment, getUserAccountManager());
            OCFileListFragmentMembersInjector.injectPreferences(fragment, preferencesManagerProvider.get());
            OCFileListFragmentMembersInjector.injectAccountManager(fragment, getUserAccountManager());
            OCFileListFragmentMembersInjector.injectAppPreferences(fragment, appPreferencesProvider.get());
            OCFileListFragmentMembersInjector.injectStorage(fragment, StorageFactory.provideStorage(appModule));
            return fragment;
        }

        private PhotoFragmentInjector(PhotoFragment fragment) {
        }
    }

    private final class PhotoFragmentInjectorFactory implements PhotoFragmentSubcomponent.Factory {
        @Override
        public PhotoFragmentSubcomponent create(PhotoFragment fragment) {
            Preconditions.checkNotNull(fragment);
            return new PhotoFragmentInjector(fragment);
        }
    }

    // Service injector setting an AudioManager from getAudioManager, which asks the app module
    // with a newly requested context.
    private final class PlayerServiceInjector implements PlayerServiceSubcomponent {
        @Override
        public void inject(PlayerService service) {
            injectPlayerService(service);
        }

        private PlayerService injectPlayerService(PlayerService service) {
            PlayerServiceMembersInjector.injectAudioManager(service, getAudioManager());
            return service;
        }

        private PlayerServiceInjector(PlayerService service) {
        }
    }

    private final class PlayerServiceInjectorFactory implements PlayerServiceSubcomponent.Factory {
        @Override
        public PlayerServiceSubcomponent create(PlayerService service) {
            Preconditions.checkNotNull(service);
            return new PlayerServiceInjector(service);
        }
    }

    // Fragment injector: a new UploadsHelper and an account manager, making two user account
    // manager rounds per inject.
    private final class PreviewImageFragmentInjector implements PreviewImageFragmentSubcomponent {
        @Override
        public void inject(PreviewImageFragment fragment) {
            injectPreviewImageFragment(fragment);
        }

        private PreviewImageFragment injectPreviewImageFragment(PreviewImageFragment fragment) {
            PreviewImageFragmentMembersInjector.injectUploadsHelper(fragment, getUploadsHelper());
            PreviewImageFragmentMembersInjector.injectAccountManager(fragment, getUserAccountManager());
            return fragment;
        }

        private PreviewImageFragmentInjector(PreviewImageFragment fragment) {
        }
    }

    private final class PreviewImageFragmentInjectorFactory implements PreviewImageFragmentSubcomponent.Factory {
        @Override
        public PreviewImageFragmentSubcomponent create(PreviewImageFragment fragment) {
            Preconditions.checkNotNull(fragment);
            return new PreviewImageFragmentInjector(fragment);
        }
    }

    // Injector for PreviewImageActivity: the six Base, Drawer and File calls, then the activity's
    // own preferences field with the same cached manager.
    private final class PreviewImageInjector implements PreviewImageActivitySubcomponent {
        @Override
        public void inject(PreviewImageActivity activity) {
            injectPreviewImageActivity(activity);
        }

        private PreviewImageActivity injectPreviewImageActivity(PreviewImageActivity activity) {
            BaseActivityMembersInjector.injectAccountManager(activity, getUserAccountManager());
            BaseActivityMembersInjector.injectPreferences(activity, preferencesManagerProvider.get());
            DrawerActivityMembersInjector.injectPreferences(activity, preferencesManagerProvider.get());
            DrawerActivityMembersInjector.injectAppPreferences(activity, appPreferencesProvider.get());
            FileActivityMembersInjector.injectAccountManager(activity, getUserAccountManager());
            FileActivityMembersInjector.injectUploadsHelper(activity, getUploadsHelper());
            PreviewImageActivityMembersInjector.injectPreferences(activity, preferencesManagerProvider.get());
            return activity;
        }

        private PreviewImageInjector(PreviewImageActivity activity) {
        }
    }

    private final class PreviewImageInjectorFactory implements PreviewImageActivitySubcomponent.Factory {
        @Override
        public PreviewImageActivitySubcomponent create(PreviewImageActivity activity) {
            Preconditions.checkNotNull(activity);
            return new PreviewImageInjector(activity);
        }
    }

    // Fragment injector setting the account manager only.
    private final class PreviewMediaFragmentInjector implements PreviewMediaFragmentSubcomponent {
        @Override
        public void inject(PreviewMediaFragment fragment) {
            injectPreviewMediaFragment(fragment);
        }

        private PreviewMediaFragment injectPreviewMediaFragment(PreviewMediaFragment fragment) {
            PreviewMediaFragmentMembersInjector.injectAccountManager(fragment, getUserAccountManager());
            return fragment;
        }

        private PreviewMediaFragmentInjector(PreviewMediaFragment fragment) {
        }
    }

    private final class PreviewMediaFragmentInjectorFactory implements PreviewMediaFragmentSubcomponent.Factory {
        @Override
        public PreviewMediaFragmentSubcomponent create(PreviewMediaFragment fragment) {
            Preconditions.checkNotNull(fragment);
            return new PreviewMediaFragmentInjector(fragment);
        }
    }

    // Fragment injector setting the account manager only.
    private final class PreviewTextFragmentInjector implements PreviewTextFragmentSubcomponent {
        @Override
        public void inject(PreviewTextFragment fragment) {
            injectPreviewTextFragment(fragment);
        }

        private PreviewTextFragment injectPreviewTextFragment(PreviewTextFragment fragment) {
            PreviewTextFragmentMembersInjector.injectAccountManager(fragment, getUserAccountManager());
            return fragment;
        }

        private PreviewTextFragmentInjector(PreviewTextFragment fragment) {
        }
    }

    private final class PreviewTextFragmentInjectorFactory implements PreviewTextFragmentSubcomponent.Factory {
        @Override
        public PreviewTextFragmentSubcomponent create(PreviewTextFragment fragment) {
            Preconditions.checkNotNull(fragment);
            return new PreviewTextFragmentInjector(fragment);
        }
    }

    // Injector for PreviewVideoActivity, limited to the Base, Drawer and File fields.
    private final class PreviewVideoInjector implements PreviewVideoActivitySubcomponent {
        @Override
        public void inject(PreviewVideoActivity activity) {
            injectPreviewVideoActivity(activity);
        }

        private PreviewVideoActivity injectPreviewVideoActivity(PreviewVideoActivity activity) {
            BaseActivityMembersInjector.injectAccountManager(activity, getUserAccountManager());
            BaseActivityMembersInjector.injectPreferences(activity, preferencesManagerProvider.get());
            DrawerActivityMembersInjector.injectPreferences(activity, preferencesManagerProvider.get());
            DrawerActivityMembersInjector.injectAppPreferences(activity, appPreferencesProvider.get());
            FileActivityMembersInjector.injectAccountManager(activity, getUserAccountManager());
            FileActivityMembersInjector.injectUploadsHelper(activity, getUploadsHelper());
            return activity;
        }

        private PreviewVideoInjector(PreviewVideoActivity activity) {
        }
    }

    private final class PreviewVideoInjectorFactory implements PreviewVideoActivitySubcomponent.Factory {
        @Override
        public PreviewVideoActivitySubcomponent create(PreviewVideoActivity activity) {
            Preconditions.checkNotNull(activity);
            return new PreviewVideoInjector(activity);
        }
    }

    // Injector for ReceiveExternalFilesActivity: the six inherited calls plus its own preferences
    // field. The nested dialog class has its own injector above.
    private final class ReceiveExternalFilesInjector implements ReceiveExternalFilesActivitySubcomponent {
        @Override
        public void inject(ReceiveExternalFilesActivity activity) {
            injectReceiveExternalFilesActivity(activity);
        }

        private ReceiveExternalFilesActivity injectReceiveExternalFilesActivity(ReceiveExternalFilesActivity activity) {
            BaseActivityMembersInjector.injectAccountManager(activity, getUserAccountManager());
            BaseActivityMembersInjector.injectPreferences(activity, preferencesManagerProvider.get());
            DrawerActivityMembersInjector.injectPreferences(activity, preferencesManagerProvider.get());
            DrawerActivityMembersInjector.injectAppPreferences(activity, appPreferencesProvider.get());
            FileActivityMembersInjector.injectAccountManager(activity, getUserAccountManager());
            FileActivityMembersInjector.injectUploadsHelper(activity, getUploadsHelper());
            ReceiveExternalFilesActivityMembersInjector.injectPreferences(activity, preferencesManagerProvider.get());
            return activity;
        }

        private ReceiveExternalFilesInjector(ReceiveExternalFilesActivity activity) {
        }
    }

    private final class ReceiveExternalFilesInjectorFactory implements ReceiveExternalFilesActivitySubcomponent.Factory {
        @Override
        public ReceiveExternalFilesActivitySubcomponent create(ReceiveExternalFilesActivity activity) {
            Preconditions.checkNotNull(activity);
            return new ReceiveExternalFilesInjector(activity);
        }
    }

    // Neither the constructor nor inject sets anything. The entry lets a dispatch for
    // RequestCredentialsActivity find a factory and finish.
    private final class RequestCredentialsInjector implements RequestCredentialsActivitySubcomponent {
        private RequestCredentialsInjector(RequestCredentialsActivity activity) {
        }

        @Override
        public void inject(RequestCredentialsActivity activity) {
        }
    }

    private final class RequestCredentialsInjectorFactory implements RequestCredentialsActivitySubcomponent.Factory {
        @Override
        public RequestCredentialsActivitySubcomponent create(RequestCredentialsActivity activity) {
            Preconditions.checkNotNull(activity);
            return new RequestCredentialsInjector(activity);
        }
    }

    // Eight calls: the six Base, Drawer and File setters, then a current-account provider and the
    // cached app preferences for RichDocumentsWebView itself.
    private final class RichDocumentsInjector implements RichDocumentsWebViewSubcomponent {
        @Override
        public void inject(RichDocumentsWebView view) {
            injectRichDocumentsWebView(view);
        }

        private RichDocumentsWebView injectRichDocumentsWebView(RichDocumentsWebView view) {
            BaseActivityMembersInjector.injectAccountManager(view, getUserAccountManager());
            BaseActivityMembersInjector.injectPreferences(view, preferencesManagerProvider.get());
            DrawerActivityMembersInjector.injectPreferences(view, preferencesManagerProvider.get());
            DrawerActivityMembersInjector.injectAppPreferences(view, appPreferencesProvider.get());
            FileActivityMembersInjector.injectAccountManager(view, getUserAccountManager());
            FileActivityMembersInjector.injectUploadsHelper(view, getUploadsHelper());
            RichDocumentsWebViewMembersInjector.injectCurrentAccountProvider(view, getCurrentAccountProvider());
            RichDocumentsWebViewMembersInjector.injectAppPreferences(view, appPreferencesProvider.get());
            return view;
        }

        private RichDocumentsInjector(RichDocumentsWebView view) {
        }
    }

    private final class RichDocumentsInjectorFactory implements RichDocumentsWebViewSubcomponent.Factory {
        @Override
        public RichDocumentsWebViewSubcomponent create(RichDocumentsWebView view) {
            Preconditions.checkNotNull(view);
            return new RichDocumentsInjector(view);
        }
    }

    // Injector for SettingsActivity, with no Base or Drawer setters. PreferenceActivity's
    // preferences field is set first, then SettingsActivity's data provider, preferences, account
    // manager and app preferences.
    private final class SettingsInjector implements SettingsActivitySubcomponent {
        @Override
        public void inject(SettingsActivity activity) {
            injectSettingsActivity(activity);
        }

        private SettingsActivity injectSettingsActivity(SettingsActivity activity) {
            PreferenceActivityMembersInjector.injectPreferences(activity, preferencesManagerProvider.get());
            // getDataProvider asks the app module with a newly requested context on every inject.
            SettingsActivityMembersInjector.injectDataProvider(activity, getDataProvider());
            SettingsActivityMembersInjector.injectPreferences(activity, preferencesManagerProvider.get());
            SettingsActivityMembersInjector.injectAccountManager(activity, getUserAccountManager());
            SettingsActivityMembersInjector.injectAppPreferences(activity, appPreferencesProvider.get());
            return activity;
        }

        private SettingsInjector(SettingsActivity activity) {
        }
    }

    private final class SettingsInjectorFactory implements SettingsActivitySubcomponent.Factory {
        @Override
        public SettingsActivitySubcomponent create(SettingsActivity activity) {
            Preconditions.checkNotNull(activity);
            return new SettingsInjector(activity);
        }
    }

    // Injector for ShareActivity, limited to the Base, Drawer and File fields.
    private final class ShareInjector implements ShareActivitySubcomponent {
        @Override
        public void inject(ShareActivity activity) {
            injectShareActivity(activity);
        }

        private ShareActivity injectShareActivity(ShareActivity activity) {
            BaseActivityMembersInjector.injectAccountManager(activity, getUserAccountManager());
            BaseActivityMembersInjector.injectPreferences(activity, preferencesManagerProvider.get());
            DrawerActivityMembersInjector.injectPreferences(activity, preferencesManagerProvider.get());
            DrawerActivityMembersInjector.injectAppPreferences(activity, appPreferencesProvider.get());
            FileActivityMembersInjector.injectAccountManager(activity, getUserAccountManager());
            FileActivityMembersInjector.injectUploadsHelper(activity, getUploadsHelper());
            return activity;
        }

        private ShareInjector(ShareActivity activity) {
        }
    }

    private final class ShareInjectorFactory implements ShareActivitySubcomponent.Factory {
        @Override
        public ShareActivitySubcomponent create(ShareActivity activity) {
            Preconditions.checkNotNull(activity);
            return new ShareInjector(activity);
        }
    }

    // Injector for SsoGrantPermissionActivity: only the two BaseActivity fields.
    private final class SsoGrantInjector implements SsoGrantPermissionActivitySubcomponent {
        @Override
        public void inject(SsoGrantPermissionActivity activity) {
            injectSsoGrantPermissionActivity(activity);
        }

        private SsoGrantPermissionActivity injectSsoGrantPermissionActivity(SsoGrantPermissionActivity activity) {
            BaseActivityMembersInjector.injectAccountManager(activity, getUserAccountManager());
            BaseActivityMembersInjector.injectPreferences(activity, preferencesManagerProvider.get());
            return activity;
        }

        private SsoGrantInjector(SsoGrantPermissionActivity activity) {
        }
    }

    private final class SsoGrantInjectorFactory implements SsoGrantPermissionActivitySubcomponent.Factory {
        @Override
        public SsoGrantPermissionActivitySubcomponent create(SsoGrantPermissionActivity activity) {
            Preconditions.checkNotNull(activity);
            return new SsoGrantInjector(activity);
        }
    }

    // Nine calls: the six inherited setters, then SyncedFoldersActivity's preferences, a new file
    // upload helper and the cached store.
    private final class SyncedFoldersInjector implements SyncedFoldersActivitySubcomponent {
        @Override
        public void inject(SyncedFoldersActivity activity) {
            injectSyncedFoldersActivity(activity);
        }

        private SyncedFoldersActivity injectSyncedFoldersActivity(SyncedFoldersActivity activity) {
            BaseActivityMembersInjector.injectAccountManager(activity, getUserAccountManager());
            BaseActivityMembersInjector.injectPreferences(activity, preferencesManagerProvider.get());
            DrawerActivityMembersInjector.injectPreferences(activity, preferencesManagerProvider.get());
            DrawerActivityMembersInjector.injectAppPreferences(activity, appPreferencesProvider.get());
            FileActivityMembersInjector.injectAccountManager(activity, getUserAccountManager());
            FileActivityMembersInjector.injectUploadsHelper(activity, getUploadsHelper());
            SyncedFoldersActivityMembersInjector.injectPreferences(activity, preferencesManagerProvider.get());
            SyncedFoldersActivityMembersInjector.injectFileUploadHelper(activity, getFileUploadHelper());
            SyncedFoldersActivityMembersInjector.injectStore(activity, storeProvider.get());
            return activity;
        }

        private SyncedFoldersInjector(SyncedFoldersActivity activity) {
        }
    }

    private final class SyncedFoldersInjectorFactory implements SyncedFoldersActivitySubcomponent.Factory {
        @Override
        public SyncedFoldersActivitySubcomponent create(SyncedFoldersActivity activity) {
            Preconditions.checkNotNull(activity);
            return new SyncedFoldersInjector(activity);
        }
    }

    // Nine calls: the six inherited setters, then TrashbinActivity's preferences, a
    // current-account provider built from one more user account manager round, and the cached app
    // preferences.
    private final class TrashbinInjector implements TrashbinActivitySubcomponent {
        @Override
        public void inject(TrashbinActivity activity) {
            injectTrashbinActivity(activity);
        }

        private TrashbinActivity injectTrashbinActivity(TrashbinActivity activity) {
            BaseActivityMembersInjector.injectAccountManager(activity, getUserAccountManager());
            BaseActivityMembersInjector.injectPreferences(activity, preferencesManagerProvider.get());
            DrawerActivityMembersInjector.injectPreferences(activity, preferencesManagerProvider.get());
            DrawerActivityMembersInjector.injectAppPreferences(activity, appPreferencesProvider.get());
            FileActivityMembersInjector.injectAccountManager(activity, getUserAccountManager());
            FileActivityMembersInjector.injectUploadsHelper(activity, getUploadsHelper());
            TrashbinActivityMembersInjector.injectPreferences(activity, preferencesManagerProvider.get());
            TrashbinActivityMembersInjector.injectCurrentAccountProvider(activity, getCurrentAccountProvider());
            TrashbinActivityMembersInjector.injectAppPreferences(activity, appPreferencesProvider.get());
            return activity;
        }

        private TrashbinInjector(TrashbinActivity activity) {
        }
    }

    private final class TrashbinInjectorFactory implements TrashbinActivitySubcomponent.Factory {
        @Override
        public TrashbinActivitySubcomponent create(TrashbinActivity activity) {
            Preconditions.checkNotNull(activity);
            return new TrashbinInjector(activity);
        }
    }

    // Injector for UploadFilesActivity: the six inherited calls plus its own preferences field.
    private final class UploadFilesInjector implements UploadFilesActivitySubcomponent {
        @Override
        public void inject(UploadFilesActivity activity) {
            injectUploadFilesActivity(activity);
        }

        private UploadFilesActivity injectUploadFilesActivity(UploadFilesActivity activity) {
            BaseActivityMembersInjector.injectAccountManager(activity, getUserAccountManager());
            BaseActivityMembersInjector.injectPreferences(activity, preferencesManagerProvider.get());
            DrawerActivityMembersInjector.injectPreferences(activity, preferencesManagerProvider.get());
            DrawerActivityMembersInjector.injectAppPreferences(activity, appPreferencesProvider.get());
            FileActivityMembersInjector.injectAccountManager(activity, getUserAccountManager());
            FileActivityMembersInjector.injectUploadsHelper(activity, getUploadsHelper());
            UploadFilesActivityMembersInjector.injectPreferences(activity, preferencesManagerProvider.get());
            return activity;
        }

        private UploadFilesInjector(UploadFilesActivity activity) {
        }
    }

    private final class UploadFilesInjectorFactory implements UploadFilesActivitySubcomponent.Factory {
        @Override
        public UploadFilesActivitySubcomponent create(UploadFilesActivity activity) {
            Preconditions.checkNotNull(activity);
            return new UploadFilesInjector(activity);
        }
    }

    // Injector for UploadListActivity, with ten setter calls. User account manager rounds add up
    // to six: three direct calls, one in each of the two getUploadsHelper calls, and one inside
    // getUploadsStorageManager through getCurrentAccountProvider.
    private final class UploadListInjector implements UploadListActivitySubcomponent {
        @Override
        public void inject(UploadListActivity activity) {
            injectUploadListActivity(activity);
        }

        private UploadListActivity injectUploadListActivity(UploadListActivity activity) {
            BaseActivityMembersInjector.injectAccountManager(activity, getUserAccountManager());
            BaseActivityMembersInjector.injectPreferences(activity, preferencesManagerProvider.get());
            DrawerActivityMembersInjector.injectPreferences(activity, preferencesManagerProvider.get());
            DrawerActivityMembersInjector.injectAppPreferences(activity, appPreferencesProvider.get());
            FileActivityMembersInjector.injectAccountManager(activity, getUserAccountManager());
            FileActivityMembersInjector.injectUploadsHelper(activity, getUploadsHelper());
            // The UploadListActivity account manager is a separate object from the two set by the
            // Base and File setters above, since each comes from its own getUserAccountManager
            // call.
            UploadListActivityMembersInjector.injectAccountManager(activity, getUserAccountManager());
            UploadListActivityMembersInjector.injectUploadsStorageManager(activity, getUploadsStorageManager());
            UploadListActivityMembersInjector.injectUploadsHelper(activity, getUploadsHelper());
            UploadListActivityMembersInjector.injectFileUploadHelper(activity, getFileUploadHelper());
            return activity;
        }

        private UploadListInjector(UploadListActivity activity) {
        }
    }

    private final class UploadListInjectorFactory implements UploadListActivitySubcomponent.Factory {
        @Override
        public UploadListActivitySubcomponent create(UploadListActivity activity) {
            Preconditions.checkNotNull(activity);
            return new UploadListInjector(activity);
        }
    }

    // Injector for UserInfoActivity: the six inherited calls plus its own preferences field.
    private final class UserInfoInjector implements UserInfoActivitySubcomponent {
        @Override
        public void inject(UserInfoActivity activity) {
            injectUserInfoActivity(activity);
        }

        private UserInfoActivity injectUserInfoActivity(UserInfoActivity activity) {
            BaseActivityMembersInjector.injectAccountManager(activity, getUserAccountManager());
            BaseActivityMembersInjector.injectPreferences(activity, preferencesManagerProvider.get());
            DrawerActivityMembersInjector.injectPreferences(activity, preferencesManagerProvider.get());
            DrawerActivityMembersInjector.injectAppPreferences(activity, appPreferencesProvider.get());
            FileActivityMembersInjector.injectAccountManager(activity, getUserAccountManager());
            FileActivityMembersInjector.injectUploadsHelper(activity, getUploadsHelper());
            UserInfoActivityMembersInjector.injectPreferences(activity, preferencesManagerProvider.get());
            return activity;
        }

        private UserInfoInjector(UserInfoActivity activity) {
        }
    }

    private final class UserInfoInjectorFactory implements UserInfoActivitySubcomponent.Factory {
        @Override
        public UserInfoActivitySubcomponent create(UserInfoActivity activity) {
            Preconditions.checkNotNull(activity);
            return new UserInfoInjector(activity);
        }
    }

    // Content provider injector setting the account manager only.
    private final class UsersAndGroupsSearchProviderInjector implements UsersAndGroupsSearchProviderSubcomponent {
        @Override
        public void inject(UsersAndGroupsSearchProvider provider) {
            injectUsersAndGroupsSearchProvider(provider);
        }

        private UsersAndGroupsSearchProvider injectUsersAndGroupsSearchProvider(UsersAndGroupsSearchProvider provider) {
            UsersAndGroupsSearchProviderMembersInjector.injectAccountManager(provider, getUserAccountManager());
            return provider;
        }

        private UsersAndGroupsSearchProviderInjector(UsersAndGroupsSearchProvider provider) {
        }
    }

    private final class UsersAndGroupsSearchProviderInjectorFactory implements UsersAndGroupsSearchProviderSubcomponent.Factory {
        @Override
        public UsersAndGroupsSearchProviderSubcomponent create(UsersAndGroupsSearchProvider provider) {
            Preconditions.checkNotNull(provider);
            return new UsersAndGroupsSearchProviderInjector(provider);
        }
    }

    // Injector for WhatsNewActivity with no Base setters: preferences, device info from the device
    // module, and the shared onboarding helper.
    private final class WhatsNewInjector implements WhatsNewActivitySubcomponent {
        @Override
        public void inject(WhatsNewActivity activity) {
            injectWhatsNewActivity(activity);
        }

        private WhatsNewActivity injectWhatsNewActivity(WhatsNewActivity activity) {
            WhatsNewActivityMembersInjector.injectPreferences(activity, preferencesManagerProvider.get());
            WhatsNewActivityMembersInjector.injectDeviceInfo(activity, DeviceInfoFactory.provideDeviceInfo(deviceModule));
            WhatsNewActivityMembersInjector.injectOnboarding(activity, onboardingHelperProvider.get());
            return activity;
        }

        private WhatsNewInjector(WhatsNewActivity activity) {
        }
    }

    private final class WhatsNewInjectorFactory implements WhatsNewActivitySubcomponent.Factory {
        @Override
        public WhatsNewActivitySubcomponent create(WhatsNewActivity activity) {
            Preconditions.checkNotNull(activity);
            return new WhatsNewInjector(activity);
        }
    }

    // Stores the modules and application needed later by the private get methods, then wires every
    // provider. initialize works from its parameters rather than these fields. Only the Builder
    // calls this constructor, after checking that the application is set.
    private DaggerAppComponent(AppModule appModule, PreferencesModule preferencesModule, DeviceModule deviceModule, NetworkModule networkModule, StorageModule storageModule, OnboardingModule onboardingModule, JobsModule jobsModule, Application application) {
        this.application = application;
        this.appModule = appModule;
        this.networkModule = networkModule;
        this.storageModule = storageModule;
        this.deviceModule = deviceModule;
        initialize(appModule, preferencesModule, deviceModule, networkModule, storageModule, onboardingModule, jobsModule, application);
    }

    // Each call returns a new Builder. Components built from different builders share no cached
    // instances.
    public static ApplicationComponent.Builder builder() {
        return new Builder();
    }

    // Entry point used on the app object. Everything it receives, including the dispatching
    // injector, is resolved at this moment.
    @Override
    public void inject(MainApp mainapp) {
        injectMainApp(mainapp);
    }

    // Maps each injectable class to the provider of its injector factory. The 59 entries match the
    // MapBuilder size hint. Because values are providers, no factory is built until a lookup for
    // that class happens, and each lookup builds a new factory.
    private Map<Class<?>, Provider<AndroidInjector.Factory<?>>> getInjectorMap() {
        MapBuilder mapBuilder = MapBuilder.newMapBuilder(59);
        mapBuilder.put(ActivitiesActivity.class, activitiesActivityFactoryProvider);
        mapBuilder.put(AuthenticatorActivity.class, authenticatorActivityFactoryProvider);
        mapBuilder.put(BaseActivity.class, baseActivityFactoryProvider);
        mapBuilder.put(ConflictsResolveActivity.class, conflictsResolveFactoryProvider);
        mapBuilder.put(ContactsPreferenceActivity.class, contactsPreferenceFactoryProvider);
        mapBuilder.put(CopyToClipboardActivity.class, copyToClipboardFactoryProvider);
        mapBuilder.put(DeepLinkLoginActivity.class, deepLinkLoginFactoryProvider);
        mapBuilder.put(DrawerActivity.class, drawerActivityFactoryProvider);
        mapBuilder.put(ErrorsWhileCopyingHandlerActivity.class, errorsWhileCopyingFactoryProvider);
        mapBuilder.put(ExternalSiteWebView.class, externalSiteWebViewFactoryProvider);
        mapBuilder.put(FileDisplayActivity.class, fileDisplayFactoryProvider);
        mapBuilder.put(FilePickerActivity.class, filePickerFactoryProvider);
        mapBuilder.put(FirstRunActivity.class, firstRunFactoryProvider);
        mapBuilder.put(FolderPickerActivity.class, folderPickerFactoryProvider);
        mapBuilder.put(LogsActivity.class, logsInjectorFactoryProvider);
        mapBuilder.put(ManageAccountsActivity.class, manageAccountsFactoryProvider);
        mapBuilder.put(ManageSpaceActivity.class, manageSpaceFactoryProvider);
        mapBuilder.put(NotificationsActivity.class, notificationsFactoryProvider);
        mapBuilder.put(CommunityActivity.class, communityFactoryProvider);
        mapBuilder.put(PassCodeActivity.class, passCodeFactoryProvider);
        mapBuilder.put(PreviewImageActivity.class, previewImageFactoryProvider);
        mapBuilder.put(PreviewVideoActivity.class, previewVideoFactoryProvider);
        mapBuilder.put(ReceiveExternalFilesActivity.class, receiveExternalFilesFactoryProvider);
        mapBuilder.put(RequestCredentialsActivity.class, requestCredentialsFactoryProvider);
        mapBuilder.put(RichDocumentsWebView.class, richDocumentsFactoryProvider);
        mapBuilder.put(SettingsActivity.class, settingsFactoryProvider);
        mapBuilder.put(ShareActivity.class, shareFactoryProvider);
        mapBuilder.put(SsoGrantPermissionActivity.class, ssoGrantFactoryProvider);
        mapBuilder.put(SyncedFoldersActivity.class, syncedFoldersFactoryProvider);
        mapBuilder.put(TrashbinActivity.class, trashbinFactoryProvider);
        mapBuilder.put(UploadFilesActivity.class, uploadFilesFactoryProvider);
        mapBuilder.put(UploadListActivity.class, uploadListFactoryProvider);
        mapBuilder.put(UserInfoActivity.class, userInfoFactoryProvider);
        mapBuilder.put(WhatsNewActivity.class, whatsNewFactoryProvider);
        mapBuilder.put(EtmActivity.class, etmFactoryProvider);
        mapBuilder.put(ExtendedListFragment.class, extendedListFragmentFactoryProvider);
        mapBuilder.put(FileDetailFragment.class, fileDetailFactoryProvider);
        mapBuilder.put(LocalFileListFragment.class, localFileListFactoryProvider);
        mapBuilder.put(OCFileListFragment.class, ocFileListFragmentFactoryProvider);
        mapBuilder.put(FileDetailActivitiesFragment.class, fileDetailActivitiesFactoryProvider);
        mapBuilder.put(FileDetailSharingFragment.class, fileDetailSharingFactoryProvider);
        mapBuilder.put(ChooseTemplateDialogFragment.class, chooseTemplateFactoryProvider);
        mapBuilder.put(PreviewImageFragment.class, previewImageFragmentFactoryProvider);
        mapBuilder.put(ContactListFragment.class, contactListFactoryProvider);
        mapBuilder.put(PreviewMediaFragment.class, previewMediaFactoryProvider);
        mapBuilder.put(PreviewTextFragment.class, previewTextFactoryProvider);
        mapBuilder.put(PhotoFragment.class, photoFragmentFactoryProvider);
        mapBuilder.put(MultipleAccountsDialog.class, multipleAccountsFactoryProvider);
        // Key is the nested dialog class, not ReceiveExternalFilesActivity, so each of the two is
        // dispatched to its own injector.
        mapBuilder.put(ReceiveExternalFilesActivity.DialogMultipleAccount.class, receiveExternalFilesHandlerFactoryProvider);
        mapBuilder.put(FileUploader.class, fileUploaderFactoryProvider);
        mapBuilder.put(FileDownloader.class, fileDownloaderFactoryProvider);
        mapBuilder.put(BootupBroadcastReceiver.class, bootupReceiverFactoryProvider);
        mapBuilder.put(NotificationJob.NotificationReceiver.class, notificationReceiverFactoryProvider);
        mapBuilder.put(FileContentProvider.class, fileContentProviderFactoryProvider);
        mapBuilder.put(UsersAndGroupsSearchProvider.class, usersAndGroupsSearchProviderFactoryProvider);
        mapBuilder.put(DiskLruImageCacheFileProvider.class, diskLruImageCacheFileProviderFactoryProvider);
        mapBuilder.put(AccountManagerService.class, accountManagerServiceFactoryProvider);
        mapBuilder.put(OperationsService.class, operationsServiceFactoryProvider);
        mapBuilder.put(PlayerService.class, playerServiceFactoryProvider);
        return mapBuilder.build();
    }

    // Order matters: each Factory.create or DoubleCheck call receives the current value of the
    // provider fields it is given, so a field must be set before any call that takes it. For
    // instance, contextProvider precedes sharedPreferencesProvider, and storeProvider precedes
    // databaseProvider. The anonymous subcomponent providers reference only this component, so
    // their position is free.
    private void initialize(AppModule appModule, PreferencesModule preferencesModule, DeviceModule deviceModule, NetworkModule networkModule, StorageModule storageModule, OnboardingModule onboardingModule, JobsModule jobsModule, Application application) {
        // InstanceFactory.create rejects a null instance; the Builder has already checked the
        // application.
        applicationProvider = InstanceFactory.create(application);
        contextProvider = ContextFactory.create(appModule, applicationProvider);
        // DoubleCheck caches the first result, so every later get, across all injectors, returns
        // the same SharedPreferences.
        sharedPreferencesProvider = DoubleCheck.provider(SharedPreferencesFactory.create(preferencesModule, contextProvider));
        accountManagerProvider = AccountManagerFactory.create(appModule, applicationProvider);
        // Unscoped chain: each get of this provider asks the app module again, using the context
        // and account manager providers set just above.
        userAccountManagerProvider = UserAccountManagerFactory.create(appModule, contextProvider, accountManagerProvider);
        currentAccountProviderProvider = CurrentAccountProviderFactory.create(appModule, userAccountManagerProvider);
        // Needs the context, shared preferences and current-account providers, which is why it
        // follows all three.
        preferencesManagerProvider = DoubleCheck.provider(PreferencesManagerFactory.create(preferencesModule, contextProvider, sharedPreferencesProvider, currentAccountProviderProvider));
        // Each of these anonymous providers, down to playerServiceFactoryProvider, returns a new
        // factory on every get. The factories are inner classes bound to this component, so the
        // injectors they create can reach its fields.
        activitiesActivityFactoryProvider = new Provider<ActivitiesActivitySubcomponent.Factory>() {
            @Override
            public ActivitiesActivitySubcomponent.Factory get() {
                return new ActivitiesInjectorFactory();
            }
        };
        authenticatorActivityFactoryProvider = new Provider<AuthenticatorActivitySubcomponent.Factory>() {
            @Override
            public AuthenticatorActivitySubcomponent.Factory get() {
                return new AuthenticatorInjectorFactory();
            }
        };
        baseActivityFactoryProvider = new Provider<BaseActivitySubcomponent.Factory>() {
            @Override
            public BaseActivitySubcomponent.Factory get() {
                return new BaseActivityInjectorFactory();
            }
        };
        conflictsResolveFactoryProvider = new Provider<ConflictsResolveActivitySubcomponent.Factory>() {
            @Override
            public ConflictsResolveActivitySubcomponent.Factory get() {
                return new ConflictsResolveInjectorFactory();
            }
        };
        contactsPreferenceFactoryProvider = new Provider<ContactsPreferenceActivitySubcomponent.Factory>() {
            @Override
            public ContactsPreferenceActivitySubcomponent.Factory get() {
                return new ContactsPreferenceInjectorFactory();
            }
        };
        copyToClipboardFactoryProvider = new Provider<CopyToClipboardActivitySubcomponent.Factory>() {
            @Override
            public CopyToClipboardActivitySubcomponent.Factory get() {
                return new CopyToClipboardInjectorFactory();
            }
        };
        deepLinkLoginFactoryProvider = new Provider<DeepLinkLoginActivitySubcomponent.Factory>() {
            @Override
            public DeepLinkLoginActivitySubcomponent.Factory get() {
                return new DeepLinkLoginInjectorFactory();
            }
        };
        drawerActivityFactoryProvider = new Provider<DrawerActivitySubcomponent.Factory>() {
            @Override
            public DrawerActivitySubcomponent.Factory get() {
                return new DrawerInjectorFactory();
            }
        };
        errorsWhileCopyingFactoryProvider = new Provider<ErrorsWhileCopyingHandlerActivitySubcomponent.Factory>() {
            @Override
            public ErrorsWhileCopyingHandlerActivitySubcomponent.Factory get() {
                return new ErrorsHandlerInjectorFactory();
            }
        };
        externalSiteWebViewFactoryProvider = new Provider<ExternalSiteWebViewSubcomponent.Factory>() {
            @Override
            public ExternalSiteWebViewSubcomponent.Factory get() {
                return new ExternalSiteInjectorFactory();
            }
        };
        fileDisplayFactoryProvider = new Provider<FileDisplayActivitySubcomponent.Factory>() {
            @Override
            public FileDisplayActivitySubcomponent.Factory get() {
                return new FileDisplayInjectorFactory();
            }
        };
        filePickerFactoryProvider = new Provider<FilePickerActivitySubcomponent.Factory>() {
            @Override
            public FilePickerActivitySubcomponent.Factory get() {
                return new FilePickerInjectorFactory();
            }
        };
        firstRunFactoryProvider = new Provider<FirstRunActivitySubcomponent.Factory>() {
            @Override
            public FirstRunActivitySubcomponent.Factory get() {
                return new FirstRunInjectorFactory();
            }
        };
        folderPickerFactoryProvider = new Provider<FolderPickerActivitySubcomponent.Factory>() {
            @Override
            public FolderPickerActivitySubcomponent.Factory get() {
                return new FolderPickerInjectorFactory();
            }
        };
        logsInjectorFactoryProvider = new Provider<LogsActivitySubcomponent.Factory>() {
            @Override
            public LogsActivitySubcomponent.Factory get() {
                return new LogsInjectorFactory();
            }
        };
        manageAccountsFactoryProvider = new Provider<ManageAccountsActivitySubcomponent.Factory>() {
            @Override
            public ManageAccountsActivitySubcomponent.Factory get() {
                return new ManageAccountsInjectorFactory();
            }
        };
        manageSpaceFactoryProvider = new Provider<ManageSpaceActivitySubcomponent.Factory>() {
            @Override
            public ManageSpaceActivitySubcomponent.Factory get() {
                return new ManageSpaceInjectorFactory();
            }
        };
        notificationsFactoryProvider = new Provider<NotificationsActivitySubcomponent.Factory>() {
            @Override
            public NotificationsActivitySubcomponent.Factory get() {
                return new NotificationsInjectorFactory();
            }
        };
        communityFactoryProvider = new Provider<CommunityActivitySubcomponent.Factory>() {
            @Override
            public CommunityActivitySubcomponent.Factory get() {
                return new CommunityInjectorFactory();
            }
        };
        passCodeFactoryProvider = new Provider<PassCodeActivitySubcomponent.Factory>() {
            @Override
            public PassCodeActivitySubcomponent.Factory get() {
                return new PassCodeInjectorFactory();
            }
        };
        previewImageFactoryProvider = new Provider<PreviewImageActivitySubcomponent.Factory>() {
            @Override
            public PreviewImageActivitySubcomponent.Factory get() {
                return new PreviewImageInjectorFactory();
            }
        };
        previewVideoFactoryProvider = new Provider<PreviewVideoActivitySubcomponent.Factory>() {
            @Override
            public PreviewVideoActivitySubcomponent.Factory get() {
                return new PreviewVideoInjectorFactory();
            }
        };
        receiveExternalFilesFactoryProvider = new Provider<ReceiveExternalFilesActivitySubcomponent.Factory>() {
            @Override
            public ReceiveExternalFilesActivitySubcomponent.Factory get() {
                return new ReceiveExternalFilesInjectorFactory();
            }
        };
        requestCredentialsFactoryProvider = new Provider<RequestCredentialsActivitySubcomponent.Factory>() {
            @Override
            public RequestCredentialsActivitySubcomponent.Factory get() {
                return new RequestCredentialsInjectorFactory();
            }
        };
        richDocumentsFactoryProvider = new Provider<RichDocumentsWebViewSubcomponent.Factory>() {
            @Override
            public RichDocumentsWebViewSubcomponent.Factory get() {
                return new RichDocumentsInjectorFactory();
            }
        };
        settingsFactoryProvider = new Provider<SettingsActivitySubcomponent.Factory>() {
            @Override
            public SettingsActivitySubcomponent.Factory get() {
                return new SettingsInjectorFactory();
            }
        };
        shareFactoryProvider = new Provider<ShareActivitySubcomponent.Factory>() {
            @Override
            public ShareActivitySubcomponent.Factory get() {
                return new ShareInjectorFactory();
            }
        };
        ssoGrantFactoryProvider = new Provider<SsoGrantPermissionActivitySubcomponent.Factory>() {
            @Override
            public SsoGrantPermissionActivitySubcomponent.Factory get() {
                return new SsoGrantInjectorFactory();
            }
        };
        syncedFoldersFactoryProvider = new Provider<SyncedFoldersActivitySubcomponent.Factory>() {
            @Override
            public SyncedFoldersActivitySubcomponent.Factory get() {
                return new SyncedFoldersInjectorFactory();
            }
        };
        trashbinFactoryProvider = new Provider<TrashbinActivitySubcomponent.Factory>() {
            @Override
            public TrashbinActivitySubcomponent.Factory get() {
                return new TrashbinInjectorFactory();
            }
        };
        uploadFilesFactoryProvider = new Provider<UploadFilesActivitySubcomponent.Factory>() {
            @Override
            public UploadFilesActivitySubcomponent.Factory get() {
                return new UploadFilesInjectorFactory();
            }
        };
        uploadListFactoryProvider = new Provider<UploadListActivitySubcomponent.Factory>() {
            @Override
            public UploadListActivitySubcomponent.Factory get() {
                return new UploadListInjectorFactory();
            }
        };
        userInfoFactoryProvider = new Provider<UserInfoActivitySubcomponent.Factory>() {
            @Override
            public UserInfoActivitySubcomponent.Factory get() {
                return new UserInfoInjectorFactory();
            }
        };
        whatsNewFactoryProvider = new Provider<WhatsNewActivitySubcomponent.Factory>() {
            @Override
            public WhatsNewActivitySubcomponent.Factory get() {
                return new WhatsNewInjectorFactory();
            }
        };
        etmFactoryProvider = new Provider<EtmActivitySubcomponent.Factory>() {
            @Override
            public EtmActivitySubcomponent.Factory get() {
                return new EtmActivityInjectorFactory();
            }
        };
        extendedListFragmentFactoryProvider = new Provider<ExtendedListFragmentSubcomponent.Factory>() {
            @Override
            public ExtendedListFragmentSubcomponent.Factory get() {
                return new ExtendedListFragmentInjectorFactory();
            }
        };
        fileDetailFactoryProvider = new Provider<FileDetailFragmentSubcomponent.Factory>() {
            @Override
            public FileDetailFragmentSubcomponent.Factory get() {
                return new FileDetailInjectorFactory();
            }
        };
        localFileListFactoryProvider = new Provider<LocalFileListFragmentSubcomponent.Factory>() {
            @Override
            public LocalFileListFragmentSubcomponent.Factory get() {
                return new LocalFileListInjectorFactory();
            }
        };
        ocFileListFragmentFactoryProvider = new Provider<OCFileListFragmentSubcomponent.Factory>() {
            @Override
            public OCFileListFragmentSubcomponent.Factory get() {
                return new OCFileListFragmentInjectorFactory();
            }
        };
        fileDetailActivitiesFactoryProvider = new Provider<FileDetailActivitiesFragmentSubcomponent.Factory>() {
            @Override
            public FileDetailActivitiesFragmentSubcomponent.Factory get() {
                return new FileDetailActivitiesInjectorFactory();
            }
        };
        fileDetailSharingFactoryProvider = new Provider<FileDetailSharingFragmentSubcomponent.Factory>() {
            @Override
            public FileDetailSharingFragmentSubcomponent.Factory get() {
                return new FileDetailSharingInjectorFactory();
            }
        };
        chooseTemplateFactoryProvider = new Provider<ChooseTemplateDialogFragmentSubcomponent.Factory>() {
            @Override
            public ChooseTemplateDialogFragmentSubcomponent.Factory get() {
                return new ChooseTemplateInjectorFactory();
            }
        };
        previewImageFragmentFactoryProvider = new Provider<PreviewImageFragmentSubcomponent.Factory>() {
            @Override
            public PreviewImageFragmentSubcomponent.Factory get() {
                return new PreviewImageFragmentInjectorFactory();
            }
        };
        contactListFactoryProvider = new Provider<ContactListFragmentSubcomponent.Factory>() {
            @Override
            public ContactListFragmentSubcomponent.Factory get() {
                return new ContactListFragmentInjectorFactory();
            }
        };
        previewMediaFactoryProvider = new Provider<PreviewMediaFragmentSubcomponent.Factory>() {
            @Override
            public PreviewMediaFragmentSubcomponent.Factory get() {
                return new PreviewMediaFragmentInjectorFactory();
            }
        };
        previewTextFactoryProvider = new Provider<PreviewTextFragmentSubcomponent.Factory>() {
            @Override
            public PreviewTextFragmentSubcomponent.Factory get() {
                return new PreviewTextFragmentInjectorFactory();
            }
        };
        photoFragmentFactoryProvider = new Provider<PhotoFragmentSubcomponent.Factory>() {
            @Override
            public PhotoFragmentSubcomponent.Factory get() {
                return new PhotoFragmentInjectorFactory();
            }
        };
        multipleAccountsFactoryProvider = new Provider<MultipleAccountsDialogSubcomponent.Factory>() {
            @Override
            public MultipleAccountsDialogSubcomponent.Factory get() {
                return new MultipleAccountsInjectorFactory();
            }
        };
        receiveExternalFilesHandlerFactoryProvider = new Provider<DialogMultipleAccountSubcomponent.Factory>() {
            @Override
            public DialogMultipleAccountSubcomponent.Factory get() {
                return new DialogMultipleAccountInjectorFactory();
            }
        };
        fileUploaderFactoryProvider = new Provider<FileUploaderSubcomponent.Factory>() {
            @Override
            public FileUploaderSubcomponent.Factory get() {
                return new FileUploaderInjectorFactory();
            }
        };
        fileDownloaderFactoryProvider = new Provider<FileDownloaderSubcomponent.Factory>() {
            @Override
            public FileDownloaderSubcomponent.Factory get() {
                return new FileDownloaderInjectorFactory();
            }
        };
        bootupReceiverFactoryProvider = new Provider<BootupBroadcastReceiverSubcomponent.Factory>() {
            @Override
            public BootupBroadcastReceiverSubcomponent.Factory get() {
                return new BootupReceiverInjectorFactory();
            }
        };
        notificationReceiverFactoryProvider = new Provider<NotificationReceiverSubcomponent.Factory>() {
            @Override
            public NotificationReceiverSubcomponent.Factory get() {
                return new NotificationReceiverInjectorFactory();
            }
        };
        fileContentProviderFactoryProvider = new Provider<FileContentProviderSubcomponent.Factory>() {
            @Override
            public FileContentProviderSubcomponent.Factory get() {
                return new FileContentProviderInjectorFactory();
            }
        };
        usersAndGroupsSearchProviderFactoryProvider = new Provider<UsersAndGroupsSearchProviderSubcomponent.Factory>() {
            @Override
            public UsersAndGroupsSearchProviderSubcomponent.Factory get() {
                return new UsersAndGroupsSearchProviderInjectorFactory();
            }
        };
        diskLruImageCacheFileProviderFactoryProvider = new Provider<DiskLruImageCacheFileProviderSubcomponent.Factory>() {
            @Override
            public DiskLruImageCacheFileProviderSubcomponent.Factory get() {
                return new DiskLruImageCacheFileProviderInjectorFactory();
            }
        };
        accountManagerServiceFactoryProvider = new Provider<AccountManagerServiceSubcomponent.Factory>() {
            @Override
            public AccountManagerServiceSubcomponent.Factory get() {
                return new AccountManagerServiceInjectorFactory();
            }
        };
        operationsServiceFactoryProvider = new Provider<OperationsServiceSubcomponent.Factory>() {
            @Override
            public OperationsServiceSubcomponent.Factory get() {
                return new OperationsServiceInjectorFactory();
            }
        };
        playerServiceFactoryProvider = new Provider<PlayerServiceSubcomponent.Factory>() {
            @Override
            public PlayerServiceSubcomponent.Factory get() {
                return new PlayerServiceInjectorFactory();
            }
        };
        // Set here because the onboarding helper on the next line needs it.
        resourcesProvider = ResourcesFactory.create(appModule, applicationProvider);
        // Depends on resources, the preferences manager and the current-account provider, all of
        // which are assigned above.
        onboardingHelperProvider = DoubleCheck.provider(OnboardingHelperFactory.create(onboardingModule, resourcesProvider, preferencesManagerProvider, currentAccountProviderProvider));
        connectivityManagerProvider = DoubleCheck.provider(ConnectivityManagerFactory.create(networkModule, contextProvider));
        // Cached app preferences; injectors read it lazily, so it can be assigned after the
        // subcomponent providers.
        appPreferencesProvider = DoubleCheck.provider(AppPreferencesFactory.create(networkModule, contextProvider));
        storeProvider = DoubleCheck.provider(StoreFactory.create(appModule));
        // storeProvider, set on the previous line, must exist before this factory captures it.
        databaseProvider = DoubleCheck.provider(DatabaseFactory.create(appModule, contextProvider, storeProvider));
        contentResolverProvider = ContentResolverFactory.create(appModule, contextProvider);
        // Unscoped file upload helper used only by the job factory below.
        fileUploadHelperProvider = FileUploadHelperFactory.create(storageModule, contextProvider, preferencesManagerProvider);
        // the job manager and the job factory depend on each other, so the manager is wired through a delegate
        jobManagerProvider = new DelegateFactory<>();
        // Must be set before the job factory is created, since that call captures this provider.
        storageProvider = StorageFactory.create(appModule);
        // jobManagerProvider is still the empty DelegateFactory at this point. The job factory
        // holds the reference, and a get on it works only after the next line fills it.
        jobFactoryProvider = BackgroundJobFactoryFactory.create(preferencesManagerProvider, contentResolverProvider, storeProvider, fileUploadHelperProvider, jobManagerProvider, storageProvider);
        // Closes the cycle by giving the delegate a cached job manager built from
        // jobFactoryProvider. DelegateFactory accepts one delegate only, so this step runs exactly
        // once, after both sides exist.
        DelegateFactory.setDelegate(jobManagerProvider, DoubleCheck.provider(BackgroundJobManagerFactory.create(jobsModule, contextProvider, jobFactoryProvider)));
        // The logger is cached, and the logs manager follows databaseProvider because its factory
        // captures that provider.
        loggerProvider = DoubleCheck.provider(LoggerFactory.create(appModule));
        logsManagerProvider = DoubleCheck.provider(LogsManagerFactory.create(appModule, databaseProvider));
    }

    // Sets eleven fields on the app object. It makes three user account manager rounds: one
    // direct, one inside getUploadsStorageManager and one inside getUploadsHelper. The cached
    // database, store, job manager, preferences and onboarding helper are the same instances that
    // later injections receive.
    private MainApp injectMainApp(MainApp mainapp) {
        MainAppMembersInjector.injectPreferences(mainapp, preferencesManagerProvider.get());
        // getAndroidInjector builds the 59-entry map at this moment. Later activity, fragment and
        // service injection goes through this one dispatching injector.
        MainAppMembersInjector.injectDispatchingAndroidInjector(mainapp, getAndroidInjector());
        MainAppMembersInjector.injectAccountManager(mainapp, getUserAccountManager());
        MainAppMembersInjector.injectUploadsStorageManager(mainapp, getUploadsStorageManager());
        MainAppMembersInjector.injectOnboarding(mainapp, onboardingHelperProvider.get());
        MainAppMembersInjector.injectUploadsHelper(mainapp, getUploadsHelper());
        MainAppMembersInjector.injectFileUploadHelper(mainapp, getFileUploadHelper());
        MainAppMembersInjector.injectDatabase(mainapp, databaseProvider.get());
        MainAppMembersInjector.injectDeviceInfo(mainapp, DeviceInfoFactory.provideDeviceInfo(deviceModule));
        // The first get here may create the job manager through the DelegateFactory, and with it
        // the DoubleCheck cache that all later injectors share.
        MainAppMembersInjector.injectJobManager(mainapp, jobManagerProvider.get());
        MainAppMembersInjector.injectStore(mainapp, storeProvider.get());
        return mainapp;
    }

    // A new DataProvider request to the app module on each call, with a freshly requested context.
    private DataProvider getDataProvider() {
        return DataProviderFactory.provideDataProvider(appModule, getContext());
    }

    // Bypasses accountManagerProvider and passes the stored application straight to the app
    // module.
    private AccountManager getAccountManager() {
        return AccountManagerFactory.provideAccountManager(appModule, application);
    }

    // Used only by the PlayerService injector; each call asks the app module with a new context.
    private AudioManager getAudioManager() {
        return AudioManagerFactory.provideAudioManager(appModule, getContext());
    }

    // No caching here: every call makes three module calls, for the context, the account manager
    // and the user account manager. This is why the injectors' account manager counts grow
    // quickly.
    private UserAccountManager getUserAccountManager() {
        return UserAccountManagerFactory.provideUserAccountManager(appModule, getContext(), getAccountManager());
    }

    // Each call wraps a newly requested user account manager, adding one more round of three
    // module calls.
    private CurrentAccountProvider getCurrentAccountProvider() {
        return CurrentAccountProviderFactory.provideCurrentAccountProvider(appModule, getUserAccountManager());
    }

    // Passes the cached preferences manager, so every file upload helper built here shares it.
    private FileUploadHelper getFileUploadHelper() {
        return FileUploadHelperFactory.provideFileUploadHelper(storageModule, getContext(), preferencesManagerProvider.get());
    }

    // Bypasses contextProvider and passes the stored application to the app module on every call.
    private Context getContext() {
        return ContextFactory.provideContext(appModule, application);
    }

    // Each call builds a new UploadsHelper from the cached connectivity manager, app preferences
    // and database, plus a newly requested user account manager.
    private UploadsHelper getUploadsHelper() {
        return UploadsHelperFactory.provideUploadsHelper(networkModule, connectivityManagerProvider.get(), getUserAccountManager(), appPreferencesProvider.get(), databaseProvider.get());
    }

    // The empty map fills the string-keyed slot, so only class keys are registered. The
    // dispatching injector matches an object's exact class, and a class missing from the map makes
    // its inject throw an IllegalArgumentException.
    private DispatchingAndroidInjector<Object> getAndroidInjector() {
        return DispatchingAndroidInjector_Factory.newInstance(getInjectorMap(), Collections.emptyMap());
    }

    // Needs a current-account provider, so each call also makes one user account manager round.
    private UploadsStorageManager getUploadsStorageManager() {
        return UploadsStorageManagerFactory.provideUploadsStorageManager(appModule, getContext(), getCurrentAccountProvider());
    }

    // One user account manager round plus the cached app preferences on each call.
    private FilesRepository getFilesRepository() {
        return FilesRepositoryFactory.provideFilesRepository(appModule, getUserAccountManager(), appPreferencesProvider.get());
    }

    // Builds the service API first, then hands it to the app module; called once per
    // ActivitiesActivity injection.
    private ActivitiesRepository getActivitiesRepository() {
        return ActivitiesRepositoryFactory.provideActivitiesRepository(appModule, getActivitiesServiceApi());
    }

    // One user account manager round per call.
    private ActivitiesServiceApi getActivitiesServiceApi() {
        return ActivitiesServiceApiFactory.provideActivitiesServiceApi(appModule, getUserAccountManager());
    }

    // Collects the required Application. Every build creates all seven modules afresh, so two
    // builds yield independent components with separate caches.
    private static final class Builder implements ApplicationComponent.Builder {
        private Application application;

        @Override
        public ApplicationComponent build() {
            // Throws an IllegalStateException naming Application if no application was set before
            // build.
            Preconditions.checkBuilderRequirement(application, Application.class);
            return new DaggerAppComponent(new AppModule(), new PreferencesModule(), new DeviceModule(), new NetworkModule(),
                    new StorageModule(), new OnboardingModule(), new JobsModule(), application);
        }

        @Override
        public ApplicationComponent.Builder application(Application application) {
            // Routes through setApplication so both entry points apply the same null check.
            setApplication(application);
            return this;
        }

        public Builder setApplication(Application application) {
            // A null application throws a NullPointerException here, before the builder records
            // it.
            Preconditions.checkNotNull(application);
            this.application = application;
            return this;
        }
    }
}
