/*
 * Login dialog that signs the user in with Google or Facebook and passes the provider token to the
 * community view model. A button click starts a provider flow. Google goes through Play Services'
 * sign-in activity, while Facebook reuses a cached access token or opens the Facebook login. Both
 * flows return through onActivityResult and end in requestThirdPartyLogin2, which records the
 * provider in loginType before sending the request. The outcome arrives separately as observed
 * login events, which show a toast, clear the loading view, close the dialog on success and report
 * the result under loginType. The Google client is built lazily on first use and torn down in
 * onDestroy.
 */
package com.welvitix.android.module.community.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.widget.RelativeLayout;

import analytics.Analytics;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.welvitix.R;
import com.welvitix.android.lib.stat.internal.util2.ViewTracker;
import com.welvitix.android.lib.stat.page.StatTags;
import com.welvitix.android.lib.util.DrawableUtil;
import com.welvitix.android.lib.util.LoadingViews;
import com.welvitix.android.lib.util.ScreenUtil;
import com.welvitix.android.lib.util.ToastUtils;
import com.welvitix.android.module.community.vm.CommunityViewModel;

import java.util.Arrays;
import java.util.HashMap;

import net.neevek.android.lib.easyfragment.annotation.BindViewId;
import net.neevek.android.lib.easyfragment.annotation.DialogLayout;
import net.neevek.android.lib.easyfragment.log.EasyFragmentLogger;

@DialogLayout(layout = R.layout.fragment_login)
public class LoginView extends BaseDialogView<CommunityViewModel> implements GoogleApiClient.OnConnectionFailedListener {

    /**
     * Request code for the Google sign-in activity; onActivityResult compares against it to tell
     * Google results apart from Facebook ones.
     */
    private static final int RC_SIGN_IN = 1;

    @BindViewId(id = R.id.layout_login)
    RelativeLayout layoutLogin;

    private GoogleApiClient googleApiClient;
    private GoogleSignInOptions googleSignInOptions;
    /**
     * Created in initData; it receives the forwarded Facebook activity results and dispatches them
     * to the callback registered in loginWithFacebook.
     */
    private CallbackManager callbackManager;
    /**
     * Holds the last Facebook token used, either the cached one or the one from a finished login;
     * logAccessToken reads it.
     */
    private AccessToken accessToken;

    /**
     * Holds the provider name of the most recent login request, set by requestThirdPartyLogin2 and
     * read by reportLoginResult when the result event arrives later.
     */
    private String loginType;

    @Override
    public String getPageAlias() {
        return "login";
    }

    @Override
    public void onShown() {
        super.onShown();
    }

    @Override
    protected void getArgs() {

    }

    @Override
    protected void initView() {
        int cornerRadii = ScreenUtil.dpToPx(getContext(), 5.0F);
        Drawable drawable = DrawableUtil.createRoundRectWithPadding(Color.WHITE, new float[]{}, new int[]{});
        DrawableUtil.setBackgroundCompat(layoutLogin, drawable);
        DrawableUtil.createRoundRectWithPadding(getResources().getColor(R.color.default_main_color01), new float[]{}, new int[]{});
        // Subscribing here means login events are handled for as long as the view lives, not only
        // while a request is pending.
        observeLoginEvents();

        // Tags the three buttons with stat names so that click tracking can tell them apart.
        StatTags.setPageName(findViewById(R.id.iv_close), "close");
        StatTags.setPageName(findViewById(R.id.tv_login_google), "login_gg");
        StatTags.setPageName(findViewById(R.id.tv_login_facebook), "login_fb");
    }

    @Override
    protected void initData() {
        callbackManager = CallbackManager.Factory.create();
    }

    @Override
    protected void initActions() {
        $.onClick(R.id.tv_login_google, v -> {
            loginWithGoogle();
        });
        $.onClick(R.id.tv_login_facebook, v -> {
            loginWithFacebook();
        });
        // Both the close icon and the later button dismiss the dialog without logging in.
        $.onClick(R.id.iv_close, v -> hide(false));
        $.onClick(R.id.tv_later, v -> hide(false));
    }

    private void observeLoginEvents() {
        // The event name picks the branch; on failure obj is cast to Exception, so the failure
        // event must carry an Exception or null.
        $.observe("game_login_io_start", "game_login_io_success", "game_login_fail")
                .subscribe((event, obj) -> {
                    if ("game_login_io_success".equals(event)) {
                        ToastUtils.showToast(R.string.login_success);
                        LoadingViews.removeTopLoadingView(getEasyFragmentActivity());
                        hide(false);
                        reportLoginResult("success", null);
                    } else if ("game_login_fail".equals(event)) {
                        ToastUtils.showToast(R.string.login_failure);
                        LoadingViews.removeTopLoadingView(getEasyFragmentActivity());
                        reportLoginResult("fail", (Exception) obj);
                    } else if ("game_login_io_start".equals(event)) {
                        LoadingViews.releaseActivity(getEasyFragmentActivity());
                    }
                });
    }


    private void initGoogleClient() {
        // Both objects are created only once and then reused on later clicks; onDestroy clears
        // them so that a later use rebuilds them.
        if (googleSignInOptions == null) {
            // Requesting an ID token for the web client id makes the signed-in account carry the
            // token that handleSignInResult sends to the view model.
            googleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestIdToken(getString(R.string.google_web_client_id)).build();
        }
        // enableAutoManage ties the client's connection to the activity's lifecycle and routes
        // connection failures to onConnectionFailed on this view.
        if (googleApiClient == null) {
            // Build a GoogleApiClient with access to the Google Sign-In API and the
            // options above.
            googleApiClient = new GoogleApiClient.Builder(getEasyFragmentActivity())
                    .enableAutoManage(getEasyFragmentActivity(), this)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, googleSignInOptions)
                    .build();
        }
    }

    /**
     * Connection failures of the auto-managed client are only logged; the login flow is neither
     * stopped nor retried here.
     */
    @Override
    public void onConnectionFailed( @NonNull ConnectionResult connectionResult) {
        EasyFragmentLogger.debug("onConnectionFailed %s", connectionResult.toString());
    }

    private void loginWithFacebook() {
        // Without an initialized SDK the Facebook flow cannot run, so the attempt ends with a
        // toast after the failure is recorded.
        if (!FacebookSdk.isInitialized()) {
            ToastUtils.showShortToast("The Facebook SDK has not been initialized.");
            Analytics.newEvent("").setLabel("").put("initialize", "fail").send();
            return;
        }
        Analytics.newEvent("").setLabel("").put("initialize", "success").send();

        // A token still cached from an earlier Facebook login skips the login screen and goes
        // straight to the view model.
        accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
            requestThirdPartyLogin2("facebook", accessToken.getToken());
            logAccessToken();
        } else {
            // The callback only receives a result when onActivityResult forwards the Facebook
            // login request code to callbackManager.
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile"));
            LoginManager.getInstance().registerCallback(callbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            // The fresh token replaces any earlier one before it is logged and
                            // sent.
                            accessToken = loginResult.getAccessToken();
                            logAccessToken();
                            requestThirdPartyLogin2("facebook", accessToken.getToken());
                        }

                        @Override
                        public void onCancel() {
                            EasyFragmentLogger.debug("onCancel--");
                        }

                        @Override
                        public void onError(FacebookException exception) {
                            EasyFragmentLogger.debug("onError--%s", exception.toString());
                            ViewTracker.getPageRecord("").commit();
                        }
                    });
        }
    }

    private void logAccessToken() {
        if (accessToken != null) {
            EasyFragmentLogger.debug("userId = %s", accessToken.getUserId());
        }
    }

    private void loginWithGoogle() {
        // Play Services must be usable before a sign-in intent can be built. Otherwise the
        // platform's error dialog for that status is shown and no sign-in starts.
        int checkGooglePlayServicesAvailable = GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(getEasyFragmentActivity());

        EasyFragmentLogger.debug("initGoogle--%d", checkGooglePlayServicesAvailable);
        if (checkGooglePlayServicesAvailable != ConnectionResult.SUCCESS) {
            GoogleApiAvailability.getInstance()
                    .getErrorDialog(getEasyFragmentActivity(), checkGooglePlayServicesAvailable, 2).show();
        } else {
            // The client must exist before getSignInIntent, so it is built here on first use.
            initGoogleClient();
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
            startActivityForResult(signInIntent, RC_SIGN_IN);
        }
    }

    private void requestThirdPartyLogin2(String type, String token) {
        // Recorded before the request goes out, so that the success or failure event that follows
        // is reported under this provider.
        loginType = type;
        $.getViewModel().requestThirdPartyLogin(type, token);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        EasyFragmentLogger.debug("requestCode = %d,resultCode = %d", requestCode, resultCode);
        // Only RESULT_OK results are handled. A Google result with RC_SIGN_IN is decoded here. A
        // Facebook login result goes to callbackManager, which fires the registered
        // FacebookCallback. Other request codes and other result codes are ignored.
        if (requestCode == RC_SIGN_IN && resultCode == Activity.RESULT_OK) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        } else if (CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode() == requestCode
                && resultCode == Activity.RESULT_OK) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void handleSignInResult(GoogleSignInResult result) {
        // A failed sign-in is only logged, which leaves the dialog open for another attempt.
        EasyFragmentLogger.debug("handleSignInResult:" + result.isSuccess());
        if (result.isSuccess()) {
            // Signed in successfully.
            GoogleSignInAccount acct = result.getSignInAccount();

            StringBuilder builder = new StringBuilder();
            builder.append("getDisplayName = ").append(acct.getDisplayName()).append("\n");
            builder.append("getEmail = ").append(acct.getEmail()).append("\n");
            builder.append("getGivenName = ").append(acct.getGivenName()).append("\n");
            builder.append("getFamilyName = ").append(acct.getFamilyName()).append("\n");
            builder.append("getId = ").append(acct.getId()).append("\n");
            builder.append("getPhotoUrl = ").append(acct.getPhotoUrl()).append("\n");
            EasyFragmentLogger.debug(builder.toString());

            // The ID token comes from requestIdToken in initGoogleClient and is what the view
            // model receives as the Google credential.
            requestThirdPartyLogin2("google", acct.getIdToken());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // stopAutoManage releases the activity's auto-manage slot before disconnecting; a second
        // enableAutoManage on the same activity would otherwise clash. Clearing the field lets
        // initGoogleClient build a fresh client.
        if (googleApiClient != null) {
            googleApiClient.stopAutoManage(getEasyFragmentActivity());
            googleApiClient.disconnect();
            googleApiClient = null;
        }
        if (googleSignInOptions != null) {
            googleSignInOptions = null;
        }
    }


    private void reportLoginResult(String result, Exception exception) {
        // Maps loginType to the stat method name, matching the button tags set in initView. For
        // example, facebook gives login_fb and google gives login_gg. Any other value leaves
        // method null.
        String method = null;
        if ("facebook".equals(loginType)) {
            method = "login_fb";
        } else if ("google".equals(loginType)) {
            method = "login_gg";
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("state", result);
        ViewTracker.trackSubCategoryEvent(method, params);
    }

    @Override
    public boolean onBackPressed() {
        hide(false);
        return true;
    }

}
