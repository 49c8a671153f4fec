/*
 * Shows saved IPTV accounts as list rows and lets the user log in as one of them or delete it. A
 * row click shows the progress dialog, sends a request through submitLogin, and copies the row's
 * name, username, password and server URL into fields. handleLoginResponse checks that the
 * selected server URL appears in the reply's su value, then calls LoginRequester.login.
 * onLoginResponse, a LoginView callback, stores the account in several preference files and opens
 * the dashboard or the stream import screen. Deleting, from the row's delete button or its
 * long-press menu, clears the account's categories, resume data and passwords, then removes it
 * from the database and the list.
 */
package com.normetra.worldtviptvbox.view.adapter;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.normetra.worldtviptvbox.R;
import com.normetra.worldtviptvbox.miscelleneious.common.AppUtils;
import com.normetra.worldtviptvbox.miscelleneious.common.AppUtils.ButtonFocusListener;
import com.normetra.worldtviptvbox.model.UserAccount;
import com.normetra.worldtviptvbox.model.callback.ApiResponse;
import com.normetra.worldtviptvbox.database.AccountUtils;
import com.normetra.worldtviptvbox.database.CategoryDatabase;
import com.normetra.worldtviptvbox.database.IptvDatabaseHelper;
import com.normetra.worldtviptvbox.database.ResumeStore;
import com.normetra.worldtviptvbox.database.UserDao;
import com.normetra.worldtviptvbox.presenter.LoginRequester;
import com.normetra.worldtviptvbox.view.activity.ImportStreamsActivity;
import com.normetra.worldtviptvbox.view.activity.LoginActivity;
import com.normetra.worldtviptvbox.view.activity.MultiUserActivity;
import com.normetra.worldtviptvbox.view.activity.NewDashboardActivity;
import com.normetra.worldtviptvbox.view.interfaces.AdapterListener;
import com.normetra.worldtviptvbox.api.ApiRequest;
import com.normetra.worldtviptvbox.api.ApiSession;
import com.normetra.worldtviptvbox.api.DeviceIdHelper;
import com.normetra.worldtviptvbox.webrequest.LoginView;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements LoginView so the LoginRequester built in the constructor, which is given this
 * adapter, can call showProgress, hideProgress and the message and response methods.
 */
public class MultiUserAdapter extends RecyclerView.Adapter implements LoginView<String>, AdapterListener {

    /**
     * Filled by loadAppVersion and loadDeviceInfo; submitLogin puts both into the token and into
     * the request parameters.
     */
    String appVersionName;
    String androidVersion;
    String deviceModel = Build.MODEL;
    /**
     * Null until the first row click sets them; onLoginResponse reads them to store the chosen
     * account and compare it with the last saved one.
     */
    String name, username, password, serverUrl;
    private Context context;
    private boolean initialFocus = true;
    private String language = "";
    private IptvDatabaseHelper iptvDb;
    private UserDao userDb;
    /**
     * Static, so it holds the popup most recently opened by any instance; the close and delete
     * buttons dismiss whatever it holds when they are clicked.
     */
    private static PopupWindow deletePopup;
    private List<UserAccount> users;
    private SharedPreferences serverPrefs;
    private SharedPreferences.Editor serverEditor;
    private ProgressDialog progressDialog;
    private LoginRequester loginRequester;
    private SharedPreferences rememberMePrefs;
    private SharedPreferences.Editor rememberMeEditor;
    private SharedPreferences allowedFormatPrefs;
    private SharedPreferences.Editor allowedFormatEditor;
    private SharedPreferences timeFormatPrefs;
    private SharedPreferences.Editor timeFormatEditor;
    /**
     * Holds the su value from the last accepted reply in handleLoginResponse.
     */
    String serverSu = "";
    /**
     * Copies of the clicked row's credentials; handleLoginResponse reads loginServerUrl for the su
     * check and passes loginUsername and loginPassword to login.
     */
    String loginUsername = "";
    String loginPassword = "";
    String loginServerUrl = "";
    /**
     * Drawn by generateRandomId and mirrored as text in ApiSession.sessionId.
     */
    int randomId;
    String authToken;
    MultiUserActivity activity;
    /**
     * The context must be an Activity, because onLoginResponse and both delete handlers cast it to
     * Activity in order to finish it.
     */
    public MultiUserAdapter(final MultiUserActivity activity, final List<UserAccount> multiUsers, final Context context) {
        this.activity = activity;
        this.users = multiUsers;
        this.context = context;
        // Replaces the static ApiRequest instance, so the request object created by the most
        // recent adapter is the one submitLogin executes.
        ApiRequest.instance = new ApiRequest(this.activity);
        this.loginRequester = new LoginRequester(this, context);
        this.iptvDb = new IptvDatabaseHelper(context);
        this.userDb = new UserDao(context);

        // When no language is stored this falls back to English; only Arabic, matched without
        // regard to case, changes the layout in inflateViewHolder.
        this.language = this.context.getSharedPreferences("selected_language", Context.MODE_PRIVATE)
                .getString("selected_language", "English");

        if (this.context != null) {


            // The dialog cannot be cancelled by touch or by back, so it stays up until
            // hideProgress dismisses it.
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getResources().getString(R.string.please_wait));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }

        // These calls must run before any login. The token in submitLogin reads appVersionName,
        // androidVersion and ApiSession.sessionId, which these calls fill.
        this.loadAppVersion();
        this.loadDeviceInfo();
        LoginActivity.getDeviceName();

        this.generateRandomId();
    }

    @NonNull
    @SuppressLint("RtlHardcoded")
    public MyViewHolder inflateViewHolder(@NonNull final ViewGroup viewGroup, final int viewType) {

        final View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_multiuser_list_item, viewGroup, false);
        TextView tvServerName = v.findViewById(R.id.tv_servername);

        if (this.language.equalsIgnoreCase("Arabic"))
            tvServerName.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        return new MyViewHolder(v);
    }

    public void generateRandomId() {
        // nextInt(8378600) yields 0 to 8378599, so the id lies between 10000 and 8388599
        // inclusive. Example: a draw of 0 gives the session id text 10000.
        randomId = new SecureRandom().nextInt(8378600) + 10000;
        ApiSession.sessionId = "" + randomId;
    }

    @Override
    public void onConnectionFailed(int code) {
        this.hideProgress();
        if (this.context != null) {
            AppUtils.showToast(this.context, this.context.getResources().getString(R.string.could_not_connect));
        }
    }


    @Override
    public void onLoginResponse(ApiResponse response, String fn) {
        if (response != null && response.getUserInfo() != null) {

            if (response.getUserInfo().getAuth() == 1) {
                String   status = response.getUserInfo().getStatus();
                if (status.equals("Active")) {
                    // These locals come from the response and shadow the fields set on click. The
                    // comparison further down reads this.username and this.password explicitly, so
                    // it uses the clicked row's values.
                    final String username = response.getUserInfo().getUsername();
                    final String password = response.getUserInfo().getPassword();
                    final String serverPort = response.getServerInfo().getPort();
                    response.getServerInfo().getUrl();
                    final String expDate = response.getUserInfo().getExpDate();
                    final String isTrial = response.getUserInfo().getIsTrial();
                    final String activeCons = response.getUserInfo().getActiveCons();
                    final String createdAt = response.getUserInfo().getCreatedAt();
                    final String maxConnections = response.getUserInfo().getMaxConnections();

                    SharedPreferences.Editor editor = this.context.getSharedPreferences("loginPrefs", Context.MODE_PRIVATE).edit();


                    SharedPreferences sharedPreferencesMultiUser = this.context.getSharedPreferences("loginprefsmultiuser", Context.MODE_PRIVATE);
                    SharedPreferences.Editor multiUserEditor = sharedPreferencesMultiUser.edit();

                    // The saved account is read before the editor below overwrites it. That keeps
                    // the previous login available for the comparison that chooses the next
                    // screen.
                    String savedName = sharedPreferencesMultiUser.getString("name", "");
                    String savedUsername = sharedPreferencesMultiUser.getString("username", "");
                    String savedPassword = sharedPreferencesMultiUser.getString("password", "");
                    String savedServerUrl = sharedPreferencesMultiUser.getString("serverUrlMAG", "");


                    // name and serverUrl here are the clicked row's fields, while username and
                    // password are the values from the response.
                    multiUserEditor.putString("name", name);
                    multiUserEditor.putString("username", username);
                    multiUserEditor.putString("password", password);
                    multiUserEditor.putString("serverUrlMAG", serverUrl);

                    // The account is looked up by all four fields. The id saved here is what
                    // getUserId returns while this account is current.
                    if (this.context != null)
                        AccountUtils.saveAccount(new UserDao(this.context).findUser(name, username, password, serverUrl), this.context);

                    // Both editors are applied together after all puts. The server URL is stored
                    // under both serverUrl and serverUrlMAG.
                    editor.putString("username", username);
                    editor.putString("password", password);
                    editor.putString("serverPort", serverPort);
                    editor.putString("serverUrl", serverUrl);
                    editor.putString("expDate", expDate);
                    editor.putString("isTrial", isTrial);
                    editor.putString("activeCons", activeCons);
                    editor.putString("createdAt", createdAt);
                    editor.putString("maxConnections", maxConnections);
                    editor.putString("serverUrlMAG", serverUrl);
                    editor.apply();
                    multiUserEditor.apply();

                    this.allowedFormatPrefs = this.context.getSharedPreferences("allowedFormat", Context.MODE_PRIVATE);
                    this.allowedFormatEditor = this.allowedFormatPrefs.edit();
                    this.timeFormatPrefs = this.context.getSharedPreferences("timeFormat", Context.MODE_PRIVATE);
                    this.timeFormatEditor = this.timeFormatPrefs.edit();

                    // Defaults are written only while the stored value is empty or missing, so an
                    // existing format setting is kept. The defaults are ts and HH:mm.
                    String allowedFormat = this.allowedFormatPrefs.getString("allowedFormat", "");
                    if (allowedFormat != null && allowedFormat.equals("")) {
                        this.allowedFormatEditor.putString("allowedFormat", "ts");
                        this.allowedFormatEditor.apply();
                    }
                    String timeFormat = this.timeFormatPrefs.getString("timeFormat", "");
                    if (timeFormat != null && timeFormat.equals("")) {
                        this.timeFormatEditor.putString("timeFormat", "HH:mm");
                        this.timeFormatEditor.apply();
                    }

                    this.rememberMePrefs = this.context.getSharedPreferences("sharedprefremberme", Context.MODE_PRIVATE);
                    this.rememberMeEditor = this.rememberMePrefs.edit();

                    // Each successful login turns savelogin on in the remember-me file; the click
                    // handler has already stored the credentials there.
                    this.rememberMeEditor.putBoolean("savelogin", true);
                    this.rememberMeEditor.apply();
                    this.hideProgress();
                    Toast.makeText(this.context, this.context.getResources().getString(R.string.logged_in), Toast.LENGTH_SHORT).show();
                    Intent intent;
                    // Same account as last time: go straight to the dashboard, otherwise re-import the streams
                    if (this.context != null && name.equals(savedName) && this.username.equals(savedUsername) && this.password.equals(savedPassword) && serverUrl.equals(savedServerUrl)) {
                        intent = new Intent(this.context, NewDashboardActivity.class);
                    } else if (this.context != null) {
                        // countEpg runs before the null check on iptvDb, so that check guards
                        // nothing. Stale EPG is cleared and its status is reset to "2" with the
                        // current timestamp before the re-import.
                        if (this.iptvDb.countEpg() > 0 && this.iptvDb != null) {
                            String timestamp = this.buildTimestamp();
                            this.iptvDb.clearEpg();
                            this.iptvDb.updateStatusStateAndDate("EPG", "2", "", timestamp);
                        }
                        intent = new Intent(this.context, ImportStreamsActivity.class);
                    } else
                        return;

                    // The cast needs the context to be an Activity, and finishing it removes the
                    // account list after the next screen is started.
                    this.context.startActivity(intent);
                    ((Activity) this.context).finish();

                } else {
                    this.hideProgress();
                    Toast.makeText(this.context, this.context.getResources().getString(R.string.invalid_status) + status, Toast.LENGTH_SHORT).show();
                }
            } else if (fn == "validateLogin") {
                this.hideProgress();
                Toast.makeText(this.context, this.context.getResources().getString(R.string.invalid_details), Toast.LENGTH_SHORT).show();
            }
        } else {
            // A null response or missing user info hides the dialog and reports
            // invalid_server_response through onErrorMessage, which hides it a second time.
            this.hideProgress();
            this.onErrorMessage(this.context.getResources().getString(R.string.invalid_server_response));
        }
    }

    private String buildTimestamp() {
        // The current time, in Date.toString form, is passed to AppUtils.formatTimestamp; that
        // result is stored as the EPG status date.
        return AppUtils.formatTimestamp(Calendar.getInstance().getTime().toString());
    }

    /**
     * Its fields are filled by MultiUserAdapter$MyViewHolder_ViewBinding, through the
     * ButterKnife.bind call in the constructor.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_movie_category_name)
        TextView tvName;

        @BindView(R.id.iv_user_img)
        ImageView ivUserimg;

        @BindView(R.id.tv_username)
        TextView tvUserName;


        @BindView(R.id.pb_paging_loader)
        ProgressBar pbPagingLoader;

        @BindView(R.id.rl_outer)
        RelativeLayout rlOuter;

        @BindView(R.id.rl_list_of_categories)
        RelativeLayout rlListOfCategories;

        @BindView(R.id.testing)
        RelativeLayout rlMenuAnchor;

        @BindView(R.id.delete)
        RelativeLayout rlDelete;

        @BindView(R.id.tv_sub_cat_count)
        TextView tvSubCatCount;

        public MyViewHolder(final View view) {
            super(view);
            ButterKnife.bind(this, view);
            // Holders are not recycled, so a row never inherits another row's listeners or its
            // active-user image. bindUserItem only sets that image and never resets it.
            setIsRecyclable(false);
        }
    }

    @Override
    public void onErrorMessage(String error) {
        // Each message callback hides the dialog first, so a failure never leaves the spinner over
        // the list.
        this.hideProgress();
        AppUtils.showToast(this.context, error);
    }

    @Override
    public void showProgress() {
        // progressDialog is null only when the constructor saw a null context, so these calls then
        // do nothing.
        if (this.progressDialog != null)
            this.progressDialog.show();
    }

    @Override
    public void onFailureMessage(String message) {
        this.hideProgress();
        AppUtils.showToast(this.context, message);
    }

    private void showPopupMenu(final MyViewHolder holder, final int position, final String name, final String username, final String password, final String serverUrl) {
        // The menu opens at rlMenuAnchor, the view with id testing in the row.
        final PopupMenu popup = new PopupMenu(context, holder.rlMenuAnchor);
        popup.inflate(R.menu.menu_card_multiuser);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {

                switch (item.getItemId()) {

                    case R.id.login_user:
                        // Login from the menu simulates a tap on the row, so it runs exactly the
                        // same path as the click listener set in bindUserItem.
                        holder.rlOuter.performClick();
                        break;
                    case R.id.delete_user:


                        if (context != null) {
                            // rl_password_verification is the popup layout's own root, not a view
                            // of MultiUserActivity's layout: the lookup gives null, so the popup view
                            // is inflated without a parent and the PopupWindow may take it.
                            RelativeLayout parentLayout = activity.findViewById(R.id.rl_password_verification);
                            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(
                                    Context.LAYOUT_INFLATER_SERVICE);
                            assert inflater != null;
                            @SuppressLint("InflateParams") View popUpView = inflater.inflate(R.layout.delete_recording_popup, parentLayout);
                            deletePopup = new PopupWindow(activity);
                            deletePopup.setContentView(popUpView);
                            deletePopup.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
                            deletePopup.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
                            deletePopup.setFocusable(true);

                            deletePopup.showAtLocation(popUpView, Gravity.CENTER, 0, 0);
                            TextView tvDeleteText = popUpView.findViewById(R.id.tv_delete_recording);
                            Button bDelete = popUpView.findViewById(R.id.bt_start_recording);
                            Button bClose = popUpView.findViewById(R.id.bt_close);
                            // Every popup view is null-checked, but bClose is used regardless once
                            // the assert has run.
                            if (tvDeleteText != null) {
                                tvDeleteText.setText(context.getResources().getString(R.string.delete_message));
                            }

                            if (bDelete != null) {
                                bDelete.setOnFocusChangeListener(new ButtonFocusListener(bDelete, activity));
                            }
                            if (bClose != null)
                                bClose.setOnFocusChangeListener(new ButtonFocusListener(bClose, activity));
                            // Close the popup when the close button is clicked.
                            assert bClose != null;
                            bClose.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    deletePopup.dismiss();
                                }
                            });
                            if (bDelete != null)
                                bDelete.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        if (context != null) {
                                            // The id comes from a fresh findUser lookup on all
                                            // four fields; the rlDelete path in bindUserItem uses
                                            // the row's own UserAccount id instead.
                                            int accountId = userDb.findUser(name, username, password, serverUrl).getId();

                                            CategoryDatabase categoryDb = new CategoryDatabase(context);
                                            categoryDb.deleteCategories(accountId);

                                            ResumeStore resumeStore = new ResumeStore(context);
                                            resumeStore.clearForAccount(accountId);

                                            IptvDatabaseHelper iptvDatabaseHelper = new IptvDatabaseHelper(context);
                                            iptvDatabaseHelper.deletePasswordsForUser(accountId);
                                        }
                                        // The account record is removed last, after the
                                        // categories, resume entries and passwords stored under
                                        // its id.
                                        userDb.deleteUser(name, username, password, serverUrl);


                                        // position was captured when the row was bound.
                                        // notifyDataSetChanged rebinds the rows, so their
                                        // listeners capture the shifted positions.
                                        users.remove(position);
                                        notifyItemRemoved(position);
                                        notifyItemRangeChanged(position, users.size());
                                        notifyDataSetChanged();
                                        Toast.makeText(context, context.getResources().getString(R.string.item_deleted) + "  " + name, Toast.LENGTH_SHORT).show();

                                        // Deleting the last account replaces the list screen with
                                        // the login screen.
                                        if (users.size() == 0) {
                                            Intent intent = new Intent(context, LoginActivity.class);
                                            context.startActivity(intent);
                                            ((Activity) context).finish();
                                        }

                                        deletePopup.dismiss();
                                    }
                                });
                        }
                        break;
                    default:
                }
                // Returns false for every item, including the two it handles.
                return false;
            }
        });

        popup.show(); //showing popup menu
    }

    @Override
    public void hideProgress() {
        if (this.progressDialog != null)
            this.progressDialog.dismiss();
    }

    @Override
    public void onInfoMessage(String message) {
        this.hideProgress();
        AppUtils.showToast(this.context, message);
    }

    /**
     * If the package lookup fails, appVersionName stays null, and string concatenation in
     * submitLogin then inserts the text null.
     */
    public void loadAppVersion() {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            this.appVersionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * First login step. It sends a fingerprint request whose reply arrives in handleLoginResponse.
     * Params live in the static ApiRequest.requestParams, so a second call before execution overwrites
     * the first call's list.
     */
    public void submitLogin(final String username) {

        // The token hashes, through LoginActivity.md5, the device key and id, the username, the
        // session id, the app version, the literal unknown, the device name and the Android
        // version. They are joined by * and - in that order. Most of these values are also sent as
        // separate parameters below.
        this.authToken = LoginActivity.md5(DeviceIdHelper.getDeviceKey(this.activity) + "*" + DeviceIdHelper.getDeviceId(this.activity) + "-" + username + "-" + ApiSession.sessionId + "-" + this.appVersionName + "-unknown-" + LoginActivity.getDeviceName() + "-" + this.androidVersion);

        // A new list replaces the static one on each call, so only this call's parameters remain,
        // in the order added.
        ApiRequest.requestParams = new ArrayList<>();
        ApiRequest.requestParams.add(ApiRequest.createParam("m", "gu"));
        ApiRequest.requestParams.add(ApiRequest.createParam("k", DeviceIdHelper.getDeviceKey(activity)));
        ApiRequest.requestParams.add(ApiRequest.createParam("sc", this.authToken));
        ApiRequest.requestParams.add(ApiRequest.createParam("u", username));
        ApiRequest.requestParams.add(ApiRequest.createParam("pw", "no_password"));
        ApiRequest.requestParams.add(ApiRequest.createParam("r", ApiSession.sessionId));
        ApiRequest.requestParams.add(ApiRequest.createParam("av", this.appVersionName));
        ApiRequest.requestParams.add(ApiRequest.createParam("dt", "unknown"));
        ApiRequest.requestParams.add(ApiRequest.createParam("d", LoginActivity.getDeviceName()));
        ApiRequest.requestParams.add(ApiRequest.createParam("do", this.androidVersion));

        // The adapter is passed as the callback target of the request.
        ApiRequest.instance.execute(this);
    }

    public void loadDeviceInfo() {
        // The release string gets the name of the VERSION_CODES field found at index SDK_INT of
        // the reflected field array, after a space.
        this.androidVersion = Build.VERSION.RELEASE + " " + Build.VERSION_CODES.class.getFields()[android.os.Build.VERSION.SDK_INT].getName();
    }

    @Override
    public int getItemCount() {
        // Counts the live list; the delete handlers remove entries from it directly.
        return this.users.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final android.support.v7.widget.RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder only ever returns MyViewHolder.
        this.bindUserItem((MyViewHolder) viewHolder, position);
    }

    @Override
    @NonNull
    @SuppressLint("RtlHardcoded")
    public android.support.v7.widget.RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup viewGroup, final int viewType) {
        return this.inflateViewHolder(viewGroup, viewType);
    }

    public void bindUserItem(@NonNull final MyViewHolder holder, final int position) {


        // This is the account saved by the last successful onLoginResponse; it decides which row
        // gets the active image.
        SharedPreferences sharedPreferences = context.getSharedPreferences("loginprefsmultiuser", Context.MODE_PRIVATE);

        String savedName = sharedPreferences.getString("name", "");
        String savedUsername = sharedPreferences.getString("username", "");
        String savedPassword = sharedPreferences.getString("password", "");
        String savedServerUrl = sharedPreferences.getString("serverUrlMAG", "");

        UserAccount user;
        user = this.users.get(position);

        holder.tvName.setSelected(true);

        // Each bind reassigns these shared fields. All rows use the same preference files, so the
        // click handler writes to the same stores whichever bind set them last.
        this.serverPrefs = this.context.getSharedPreferences("loginPrefsserverurl", Context.MODE_PRIVATE);
        this.rememberMePrefs = this.context.getSharedPreferences("sharedprefremberme", Context.MODE_PRIVATE);
        this.rememberMeEditor = this.rememberMePrefs.edit();

        final String itemName = user.getName();
        final String itemUsername = user.getUsername();
        final String itemPassword = user.getPassword();
        final String itemServerUrl = user.getServerUrl();

        // Turns off focus for the delete view only; rlDelete still gets a focus listener at the
        // end of this method.
        holder.rlDelete.setFocusable(false);

        // Highlight the account that is currently logged in
        if (itemName.equals(savedName) && itemServerUrl.equals(savedServerUrl) && itemUsername.equals(savedUsername) && itemPassword.equals(savedPassword)) {
            holder.ivUserimg.setImageResource(R.drawable.new_user_img_active);
        }

        // Null name or username leaves that text unchanged; with no stored value the layout's own
        // text shows.
        if (itemName != null)
            holder.tvName.setText(itemName);
        if (itemUsername != null) {
            holder.tvUserName.setText(context.getResources().getString(R.string.username) + " : " + itemUsername);
            holder.tvUserName.setSelected(true);
        }

        // Returning true consumes the long press, so the click listener does not also start a
        // login.
        holder.rlOuter.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showPopupMenu(holder, position, itemName, itemUsername, itemPassword, itemServerUrl);
                return true;
            }
        });
        holder.rlOuter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A new editor is taken at click time and applied at the end of the handler.
                serverEditor = serverPrefs.edit();

                showProgress();
                // The request is sent before the fields below are assigned. handleLoginResponse
                // and onLoginResponse later read those fields.
                submitLogin(itemUsername);



                rememberMeEditor.putString("username", itemUsername);
                rememberMeEditor.putString("password", itemPassword);
                rememberMeEditor.putString("serverUrlMAG", itemServerUrl);
                // The activation code is cleared and loginWith is set, recording that the login
                // used username and password.
                rememberMeEditor.putString("activationCode", "");
                rememberMeEditor.putString("loginWith", "loginWithDetails");
                rememberMeEditor.apply();


                // Every field that onLoginResponse and handleLoginResponse compare, store or send
                // is overwritten here with the clicked row's values.
                name = itemName;

                username = itemUsername;
                password = itemPassword;
                serverUrl = itemServerUrl;
                loginUsername = itemUsername;
                loginPassword = itemPassword;
                loginServerUrl = itemServerUrl;
                // The server URL is also written to the separate loginPrefsserverurl file.
                serverEditor.putString("serverUrlMAG", itemServerUrl);
                serverEditor.apply();
            }
        });
        holder.rlDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (context != null) {
                    RelativeLayout parentLayout = activity.findViewById(R.id.rl_password_verification);
                    LayoutInflater inflater = (LayoutInflater) activity.getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE);
                    assert inflater != null;
                    @SuppressLint("InflateParams") View popUpView = inflater.inflate(R.layout.delete_recording_popup, parentLayout);
                    deletePopup = new PopupWindow(activity);
                    deletePopup.setContentView(popUpView);
                    deletePopup.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
                    deletePopup.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
                    deletePopup.setFocusable(true);

                    deletePopup.showAtLocation(popUpView, Gravity.CENTER, 0, 0);
                    TextView tvDeleteText = popUpView.findViewById(R.id.tv_delete_recording);
                    Button bDelete = popUpView.findViewById(R.id.bt_start_recording);
                    Button bClose = popUpView.findViewById(R.id.bt_close);
                    if (tvDeleteText != null) {
                        tvDeleteText.setText(context.getResources().getString(R.string.delete_message));
                    }

                    if (bDelete != null) {
                        bDelete.setOnFocusChangeListener(new ButtonFocusListener(bDelete, activity));
                    }
                    if (bClose != null)
                        bClose.setOnFocusChangeListener(new ButtonFocusListener(bClose, activity));
                    // Close the popup when the close button is clicked.
                    assert bClose != null;
                    bClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deletePopup.dismiss();
                        }
                    });
                    if (bDelete != null)
                        bDelete.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                if (context != null) {
                                    // The id is taken straight from the row's UserAccount, so no
                                    // database lookup is needed.
                                    int accountId = user.getId();

                                    CategoryDatabase categoryDb = new CategoryDatabase(context);
                                    categoryDb.deleteCategories(accountId);

                                    ResumeStore resumeStore = new ResumeStore(context);
                                    resumeStore.clearForAccount(accountId);

                                    IptvDatabaseHelper iptvDatabaseHelper = new IptvDatabaseHelper(context);
                                    iptvDatabaseHelper.deletePasswordsForUser(accountId);
                                }
                                // The account record is removed only after the data stored under
                                // its id has been cleared.
                                userDb.deleteUser(itemName, itemUsername, itemPassword, itemServerUrl);


                                // Removal uses the position captured at bind time; the notify
                                // calls and the return to the login screen match the long-press
                                // path.
                                users.remove(position);
                                notifyItemRemoved(position);
                                notifyItemRangeChanged(position, users.size());
                                notifyDataSetChanged();
                                Toast.makeText(context, context.getResources().getString(R.string.item_deleted) + "  " + itemName, Toast.LENGTH_SHORT).show();

                                if (users.size() == 0) {
                                    Intent intent = new Intent(context, LoginActivity.class);
                                    context.startActivity(intent);
                                    ((Activity) context).finish();
                                }

                                deletePopup.dismiss();
                            }
                        });
                }
            }
        });





        // Both the row and its delete view scale up and change background when focused.
        holder.rlOuter.setOnFocusChangeListener(new FocusAnimator(holder.rlOuter));
        // initialFocus is cleared after the first row takes focus, so later binds of row 0 do not
        // pull focus back. That includes binds caused by notifyDataSetChanged.
        if (position == 0 && this.initialFocus) {
            holder.rlOuter.requestFocus();
            this.initialFocus = false;
        }



        holder.rlDelete.setOnFocusChangeListener(new FocusAnimator(holder.rlDelete));
        if (position == 0 && this.initialFocus) {
            holder.rlDelete.requestFocus();
            this.initialFocus = false;
        }



    }


    /**
     * Without the isCategoryList flag, or with a null activity or context, the could_not_connect
     * toast is shown. With the flag set and any code other than 1, nothing happens and the dialog
     * stays up.
     */
    public void handleLoginResponse(final String response, final int responseCode, boolean isCategoryList) {
        if (!isCategoryList || this.activity == null || this.context == null) {
            this.hideProgress();
            Toast.makeText(this.activity, this.context.getResources().getString(com.normetra.worldtviptvbox.R.string.could_not_connect), Toast.LENGTH_SHORT).show();
        } else if (responseCode == 1) {
            try {
                ApiSession.jsonResponse = new JSONObject(response);
                // Only a status of true, in any case, continues. The parsed reply is kept in the
                // static ApiSession.jsonResponse.
                if (ApiSession.jsonResponse.getString("status").equalsIgnoreCase("true")) {
                    // The stored URL loses its last character before the contains check; for
                    // example abc/ becomes abc. An empty loginServerUrl makes substring throw, and
                    // the catch below turns that into the could_not_connect toast.
                    this.serverSu = ApiSession.jsonResponse.getString("su");

                    // The selected server url must be one of the urls the server allows
                    if (!this.serverSu.contains(loginServerUrl.substring(0, loginServerUrl.length() - 1))) {
                        this.hideProgress();
                        AppUtils.showToast(this.context, this.context.getResources().getString(R.string.could_not_connect));
                        return;
                    }
                } else {
                    this.hideProgress();
                    Toast.makeText(this.activity, this.context.getResources().getString(com.normetra.worldtviptvbox.R.string.could_not_connect), Toast.LENGTH_SHORT).show();
                    return;
                }
            } catch (Exception ex) {
                // JSON errors, a missing status or su key, and the substring failure all end here.
                Log.e("Login check", String.valueOf(ex.getMessage()));
                this.hideProgress();
                Toast.makeText(this.activity, this.context.getResources().getString(com.normetra.worldtviptvbox.R.string.could_not_connect), Toast.LENGTH_SHORT).show();
                return;
            }

            try {
                // Any exception from login is caught and ignored, so nothing is shown and the
                // dialog remains as it was.
                loginRequester.login(loginUsername, loginPassword);

            } catch (Exception ex) {

            }

        }
    }


    /**
     * Animates one view on focus change: scale 1.09 and the focused background on gain, scale 1.0
     * and the plain background on loss.
     */
    private class FocusAnimator implements View.OnFocusChangeListener {
        private final View target;

        public FocusAnimator(final View target) {
            this.target = target;
        }

        @SuppressLint("ResourceType")
        public void onFocusChange(final View view, final boolean hasFocus) {
            if (hasFocus) {
                this.animateScaleX(hasFocus ? (float) 1.09 : (float) 1.0);
                this.animateScaleY(hasFocus ? (float) 1.09 : (float) 1.0);
                Log.e("id is", "" + target.getTag());

                target.setBackgroundResource(R.drawable.shape_list_multidns_focused);
            } else if (!hasFocus) {
                this.animateScaleX(hasFocus ? (float) 1.09 : (float) 1.0);
                this.animateScaleY(hasFocus ? (float) 1.09 : (float) 1.0);
                // animateAlpha acts only when given true, and here it is called with false, so
                // losing focus changes only scale and background.
                this.animateAlpha(hasFocus);
                target.setBackgroundResource(R.drawable.shape_list_multidns);
            }
        }

        /**
         * When isFocused is true, alpha animates to 0.6 over 150 ms; with false the view's alpha
         * is left as it is.
         */
        private void animateAlpha(final boolean isFocused) {
            if (isFocused) {
                final float newAlpha = isFocused ? (float) 0.6 : (float) 0.5;
                final ObjectAnimator animator = ObjectAnimator.ofFloat(this.target, "alpha", newAlpha);
                animator.setDuration(150L);
                animator.start();
            }
        }

        /**
         * Animates from the view's current scale to newScale over 150 ms, so quick focus changes
         * continue from wherever the previous animation had reached.
         */
        private void animateScaleX(final float newScale) {
            final ObjectAnimator animator = ObjectAnimator.ofFloat(this.target, "scaleX", newScale);
            animator.setDuration(150L);
            animator.start();
        }

        private void animateScaleY(final float newScale) {
            final ObjectAnimator animator = ObjectAnimator.ofFloat(this.target, "scaleY", newScale);
            animator.setDuration(150L);
            animator.start();
        }
    }
}
