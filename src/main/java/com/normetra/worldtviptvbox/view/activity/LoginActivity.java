/*
 * Runs the login screen of an IPTV client: it builds the form in code, sends a device-signed login
 * request, checks the signed reply, and then tries a list of portal server URLs one at a time
 * until one accepts the account. onCreate sets the session id, app version and OS version first,
 * because both sendLoginRequest and the reply check in onJsonResponse depend on them. A valid
 * reply hands a comma-separated server list to loadServers, which stores the head URL and passes
 * the rest to ServerLoader. ServerLoader reports back through onLoginResponse, onPortalLogin,
 * onPortalError or onPortalResult, and each of these either records the account and opens the next
 * screen or calls loadServers again. The queue in serverUrls, the static retryCount, the server
 * string serverSu and several SharedPreferences files are the state these steps share.
 */
package com.normetra.worldtviptvbox.view.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.normetra.worldtviptvbox.R;
import com.normetra.worldtviptvbox.api.ApiCallback;
import com.normetra.worldtviptvbox.api.ApiRequest;
import com.normetra.worldtviptvbox.api.ApiSession;
import com.normetra.worldtviptvbox.api.DeviceIdHelper;
import com.normetra.worldtviptvbox.model.callback.ApiResponse;
import com.normetra.worldtviptvbox.database.AccountUtils;
import com.normetra.worldtviptvbox.database.CategoryDatabase;
import com.normetra.worldtviptvbox.database.ChannelCache;
import com.normetra.worldtviptvbox.database.IptvDatabaseHelper;
import com.normetra.worldtviptvbox.database.UserDao;
import com.normetra.worldtviptvbox.presenter.ServerLoader;
import com.normetra.worldtviptvbox.miscelleneious.common.AppConfig;
import com.normetra.worldtviptvbox.miscelleneious.common.AppUtils;
import com.normetra.worldtviptvbox.view.interfaces.MessageListener;
import com.normetra.worldtviptvbox.view.utility.EditTextUtils;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * One object serves as the screen, as the callback passed to ApiRequest.execute and ServerLoader,
 * and as the MessageListener, so its fields carry state from the request through every later
 * reply.
 */
public class LoginActivity extends AppCompatActivity implements ApiCallback<String>, MessageListener {

	// Rejects surrogate characters such as emoji.
	public static InputFilter nameFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for (int i = start; i < end; i++) {
                int type = Character.getType(source.charAt(i));
                if (type == Character.SURROGATE)
                    return "";
            }
            return null;
        }
    };
	/**
	 * Set by generateRandomId to a value from 10000 to 8388599 and copied into
	 * ApiSession.sessionId.
	 */
	int randomId;

	@BindView(R.id.activityLogin)LinearLayout activityLogin;
	/**
	 * These input views are created by createInputViews rather than bound by ButterKnife, so they
	 * stay null until setupListeners has run.
	 */
	EditText usernameField;
	EditText passwordField;
	EditText nameField;
	Button submitButton;
	TextView manageUserView;
	@BindView(R.id.rl_name)RelativeLayout rl_name;
	@BindView(R.id.rl_email)RelativeLayout rl_email;
	@BindView(R.id.rl_password)RelativeLayout rl_password;
	@BindView(R.id.rl_bt_submit)RelativeLayout rl_bt_submit;
	CheckBox rememberMeBox;
	@BindView(R.id.rl_remember_me)RelativeLayout rl_remember_me;
	@BindView(R.id.rl_view_log)RelativeLayout rl_view_log;
	@BindView(R.id.yourLogioTV)ImageView yourLogioTV;
	/**
	 * Trimmed display name read in attemptLogin; it is stored with the account only in multi-user
	 * mode.
	 */
	String nameInput;
	private ProgressDialog progressDialog;

	private SharedPreferences sharedPrefs;
	private SharedPreferences.Editor sharedPrefsEditor;
	private SharedPreferences rememberMePrefs;
	private SharedPreferences.Editor rememberMeEditor;
	/**
	 * Read from the "savelogin" key in initialize; restoreSavedLogin will only log in
	 * automatically when this is true.
	 */
	private Boolean saveLogin;
	private SharedPreferences loginPrefs;
	private SharedPreferences languagePrefs;
	/**
	 * Holds serverUrlMAG, the portal URL currently being tried; loadServers writes it and
	 * onLoginResponse reads it back as the user's URL.
	 */
	private SharedPreferences serverUrlPrefs;
	private SharedPreferences.Editor serverUrlEditor;
	private ServerLoader serverLoader;
	/**
	 * Reassigned in initialize; many callbacks test it for null before showing a toast or starting
	 * an activity.
	 */
	private Context context = this;
	private SharedPreferences upgradeDatePrefs;
	private SharedPreferences.Editor upgradeDateEditor;
	private IptvDatabaseHelper portalStore;
	private ChannelCache channelCache;
	private SharedPreferences timeFormatPrefs;
	private SharedPreferences epgUpdatePrefs;
	private SharedPreferences automationChannelsPrefs;
	private SharedPreferences automationEpgPrefs;
	private SharedPreferences.Editor timeFormatEditor;
	private SharedPreferences.Editor epgUpdateEditor;
	private SharedPreferences.Editor automationChannelsEditor;
	private SharedPreferences.Editor automationEpgEditor;
	private SharedPreferences allowedFormatPrefs;
	private SharedPreferences.Editor allowedFormatEditor;
	/**
	 * These credential fields are shadowed by locals of the same names inside the success branches
	 * of the login callbacks.
	 */
	private String username;
	private String password;
	private String serverUrl;
	String signature;
	String responseHash;
	String osVersion;
	String appVersion;
	private CategoryDatabase categoryDatabase;
	/**
	 * Compared in onJsonResponse against the typed username and the returned server string to
	 * decide whether cached channel data must be wiped.
	 */
	String savedUsername = "";
	String savedServerUrl = "";
	String enteredUsername = "";
	String serverUsername = "";

	private UserDao userDao;
	private SharedPreferences multiDnsPrefs;
	private SharedPreferences.Editor multiDnsEditor;
	private SharedPreferences multiDnsValidPrefs;
	private SharedPreferences.Editor multiDnsValidEditor;
	private SharedPreferences serverUrlDnsPrefs;
	private String loginWith;
	/**
	 * Expiry time in epoch milliseconds taken from the server reply; -1 means it is unknown or
	 * could not be parsed.
	 */
	long upgradeDate = -1;
	private SharedPreferences.Editor mediaCodecEditor;
	/**
	 * Comma-separated server list read from the "su" key of the JSON reply; loadServers splits it
	 * on its first pass.
	 */
	String serverSu = "";
	String expiryDate = "";
	/**
	 * Set to the current time when a reply arrives and when a saved login is restored;
	 * restoreSavedLogin compares it with upgradeDate.
	 */
	long lastCheckTime = -1;
	private String selectedLanguage = "";


	/**
	 * Hashes the text's bytes in the platform default charset and writes each digest byte as two
	 * lowercase hex digits, giving 32 characters for the 16-byte digest. For example, byte 0x0A
	 * gives "a" from toHexString, which the loop pads to "0a". Returns "" if MD5 is not available.
	 */
	public static String md5(String text) {
		String md5 = "";
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(text.getBytes());
			byte[] mdbytes = md.digest();
			StringBuilder sb = new StringBuilder();

			for (int i = 0; i < mdbytes.length; i++) {
				// The mask turns a negative byte into 0–255 before conversion; for example, byte
				// -1 becomes "ff" and not a sign-extended "ffffffff".
				String h = Integer.toHexString(0xFF & mdbytes[i]);
				while (h.length() < 2)
					h = "0" + h;
				sb.append(h);
			}
			md5 = sb.toString();

			return md5;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return "";
		}

	}

	/**
	 * Static, so its value outlives the activity. 0 means the next loadServers call with a
	 * non-empty server string re-splits that string; onJsonResponse resets it to 0 after each
	 * verified reply.
	 */
	static int retryCount;
	/**
	 * Queue of candidate portal URLs; loadServers removes the head each time it starts a load.
	 */
	ArrayList<String> serverUrls = new ArrayList<>();

	/**
	 * Clears stored portal data and the channel cache on every call, then takes the first URL in
	 * serverUrls, saves it as serverUrlMAG and asks ServerLoader to load with the URLs that
	 * remain. If the string argument is empty, the current serverUrls queue is used unchanged.
	 */
	private void loadServers( ArrayList<String> updateResponse,String updateFromResponse) {
		if (portalStore != null)
			portalStore.resetDatabase();
		if (channelCache != null)
			channelCache.clear();
		if (updateFromResponse != null && !updateFromResponse.equals("") && !updateFromResponse.isEmpty()) {


			// Only the first pass after a verified reply splits the server string. Later passes,
			// coming from the failure callbacks, use the shortened list those callbacks pass in,
			// because retryCount is then 1.
			if (retryCount == 0) {
				retryCount = retryCount + 1;
				updateResponse = new ArrayList<>(Arrays.asList(updateFromResponse.split(",")));
			}
			// serverUrls now refers to the same list object that was passed in, so removing its
			// head also shortens the caller's list.
			serverUrls = updateResponse;
		}

		// Example: for "a,b,c", the URL "a" is saved as serverUrlMAG and the load runs with [b,
		// c]. The one-element branch below does the same and leaves an empty list.
		if (serverUrls != null && serverUrls.size() >= 2) {

			try {
				serverUrlEditor.putString("serverUrlMAG", serverUrls.get(0).trim());
				serverUrlEditor.commit();
				serverUrls.remove(0);
				serverLoader.load(username, password, serverUrls);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else {
			if (serverUrls != null && serverUrls.size() == 1) {
				try {
					serverUrlEditor.putString("serverUrlMAG", serverUrls.get(0).trim());
					serverUrlEditor.commit();
					serverUrls.remove(0);
					serverLoader.load(username, password, serverUrls);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			else if (serverUrls.size() == 0) {
				hideProgress();
				Toast.makeText(this, context.getResources().getString(R.string.please_check_portal), Toast.LENGTH_SHORT).show();				return;
			}
		}
	}

	/**
	 * Uppercases the first letter at the start of the string and after each whitespace character;
	 * other characters, including letters already uppercase, are left as they are. "samsung
	 * galaxy" becomes "Samsung Galaxy", while "xiaomi-redmi" becomes "Xiaomi-redmi" because the
	 * hyphen does not start a new word. Null or empty input is returned unchanged.
	 */
	private static String capitalizeWords(String str){
		if (TextUtils.isEmpty(str)) {
			return str;
		}
		char[] arr = str.toCharArray();
		boolean capitalizeNext = true;
		StringBuilder phrase = new StringBuilder();
		for (char c : arr) {
			if (capitalizeNext && Character.isLetter(c)) {
				phrase.append(Character.toUpperCase(c));
				capitalizeNext = false;
				continue;
			} else if (Character.isWhitespace(c)) {
				capitalizeNext = true;
			}
			phrase.append(c);
		}
		return phrase.toString();
	}

	/**
	 * Avoids repeating the maker when the model already starts with it; the test is
	 * case-sensitive. Manufacturer "samsung" with model "SM-T" gives "Samsung SM-T", with the
	 * model left uncapitalized. The result is sent as the "d" parameter and is part of the request
	 * signature.
	 */
	public static String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		if (model.startsWith(manufacturer)) {
			return capitalizeWords(model);
		} else {
			return capitalizeWords(manufacturer) + " " + model;
		}
	}

	String deviceModel = Build.MODEL;

	/**
	 * Builds the name, username and password fields, the submit button, the remember-me box and
	 * the manage-user link, gives each a fixed numeric id and adds it to its bound container. The
	 * containers come from ButterKnife, so this must run after ButterKnife.bind.
	 */
	@SuppressLint("ResourceType")
	private void createInputViews() {


		nameField = new EditText(this);
		LinearLayout.LayoutParams layoutParamsName = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		nameField.setPaddingRelative(35,0,35,0);
		nameField.setLayoutParams(layoutParamsName);
		nameField.setHint(getResources().getString(R.string.your_name));
		nameField.setHintTextColor( getResources().getColor(R.color.white));
		nameField.setHintTextColor(Color.WHITE);
		nameField.setTextSize(22f);
		nameField.setId(101);
		nameField.setBackground(this.getResources().getDrawable(R.drawable.selector_login_fields));
		nameField.setFocusable(true);
		nameField.setTypeface(Typeface.SANS_SERIF);
		nameField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT);
		rl_name.addView(nameField);


		usernameField = new EditText(this);
		LinearLayout.LayoutParams layoutParamsEmail = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		usernameField.setPaddingRelative(35,0,35,0);
		usernameField.setLayoutParams(layoutParamsEmail);
		usernameField.setHint(getResources().getString(R.string.username));
		usernameField.setHintTextColor( getResources().getColor(R.color.white));
		usernameField.setHintTextColor(Color.WHITE);
		usernameField.setTextSize(22f);
		usernameField.setId(102);
		usernameField.setFocusable(true);
		usernameField.setBackground(this.getResources().getDrawable( R.drawable.selector_login_fields));
		usernameField.setTypeface(Typeface.SANS_SERIF);
		usernameField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT);
		rl_email.addView(usernameField);

		passwordField = new EditText(this);
		LinearLayout.LayoutParams layoutParamsPass = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		passwordField.setPaddingRelative(35,0,35,0);
		passwordField.setLayoutParams(layoutParamsPass);
		passwordField.setHint(getResources().getString(R.string.password));
		passwordField.setHintTextColor( getResources().getColor(R.color.white));
		passwordField.setHintTextColor(Color.WHITE);
		passwordField.setTextSize(22f);
		passwordField.setId(103);
		passwordField.setBackground(this.getResources().getDrawable( R.drawable.selector_login_fields));
		passwordField.setFocusable(true);
		passwordField.setTypeface(Typeface.SANS_SERIF);
		passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		rl_password.addView(passwordField);


		submitButton = new Button(this);
		LinearLayout.LayoutParams layoutParamsSubmit = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		submitButton.setPaddingRelative(35,0,35,0);
		submitButton.setLayoutParams(layoutParamsSubmit);
		submitButton.setText(getResources().getString(R.string.submit));
		submitButton.setTextColor(Color.BLACK);
		submitButton.setTextSize(22f);
		submitButton.setId(105);
		submitButton.setBackground(this.getResources().getDrawable( R.drawable.selector_button));
		submitButton.setFocusable(true);
		submitButton.setGravity(Gravity.CENTER);
		submitButton.setTypeface(Typeface.SANS_SERIF);
		rl_bt_submit.addView(submitButton);

		rememberMeBox = new CheckBox(this);
		LinearLayout.LayoutParams layoutParamsCheckBox = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		rememberMeBox.setPaddingRelative(0,0,35,0);
		rememberMeBox.setLayoutParams(layoutParamsCheckBox);
		rememberMeBox.setText(getResources().getString(R.string.remember_me));
		rememberMeBox.setTextColor(Color.WHITE);
		rememberMeBox.setId(106);

		// setButtonTintList exists only from Lollipop on. Both states map to white, so the box
		// stays white whether it is checked or not.
		if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

			int[][] states = new int[][] {
					new int[] { -android.R.attr.state_checked}, // unchecked checkbox
					new int[] { android.R.attr.state_checked}, // checked checkbox
			};

			int[] colors = new int[] {
					Color.parseColor("#ffffff"),
					Color.parseColor("#ffffff")
			};

			rememberMeBox.setButtonTintList(new ColorStateList(states, colors));
		}
		rememberMeBox.setBackground(this.getResources().getDrawable( R.drawable.selector_checkbox));
		rememberMeBox.setFocusable(true);
		// Checked by default; initialize unchecks it in multi-user mode, and restoreSavedLogin may
		// uncheck it.
		rememberMeBox.setChecked(true);
		rememberMeBox.setTextSize(22f);
		rememberMeBox.setTypeface(Typeface.SANS_SERIF);
		rl_remember_me.addView(rememberMeBox);


		manageUserView = new TextView(this);
		LinearLayout.LayoutParams layoutParamsView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		manageUserView.setLayoutParams(layoutParamsView);
		manageUserView.setText(this.getResources().getString(R.string.manage_user));
		manageUserView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.manage_user, 0, 0, 0);
		manageUserView.setTextSize(18);
		manageUserView.setPaddingRelative(20,0,0,0);
		manageUserView.setTypeface(manageUserView.getTypeface(), Typeface.BOLD);
		manageUserView.setTextColor(Color.WHITE);
		manageUserView.setBackground(this.getResources().getDrawable( R.drawable.selector_checkbox));
		manageUserView.setTextSize(22f);
		manageUserView.setId(107);
		manageUserView.setFocusable(true);
		manageUserView.setGravity(Gravity.CENTER_VERTICAL);
		manageUserView.setCompoundDrawablePadding(40);
		rl_view_log.addView(manageUserView);


	}


	/**
	 * Makes the status bar opaque and paints it with the app's dark primary color; the colour
	 * calls are guarded because those window APIs start at Lollipop.
	 */
	private void setupStatusBar() {
		Window window = this.getWindow();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
		}
	}


	/**
	 * Opens the data stores, changes the form for multi-user mode, prepares a spinner the user
	 * cannot cancel, and opens the preference files. It uses the views made by createInputViews,
	 * so it must run after setupListeners. Only Resources.NotFoundException is caught.
	 */
	private void initialize() {

		try {
			context = this;
			userDao = new UserDao(context);

			portalStore = new IptvDatabaseHelper(context);
			channelCache = new ChannelCache(context);



			//check multi user mode

			if (AppConfig.multiUserMode) {
				// In multi-user mode the form adds an account to the user list instead of logging
				// in, so remember-me is hidden and the name row is shown.
				submitButton.setText(getResources().getString(R.string.add_user));

				rl_remember_me.setVisibility(View.GONE);
				rl_name.setVisibility(View.VISIBLE);
				// The manage-user row is shown only when at least one user is already stored.
				if (userDao.getAllUsers().size() > 0)
					rl_view_log.setVisibility(View.VISIBLE);
				else
					rl_view_log.setVisibility(View.GONE);
			} else {
				rl_remember_me.setVisibility(View.VISIBLE);
				rememberMeBox.setChecked(true);
				rl_name.setVisibility(View.GONE);
				manageUserView.setVisibility(View.GONE);
			}

		 categoryDatabase = new CategoryDatabase(context);



			if (context != null) {
				progressDialog = new ProgressDialog(context);
				progressDialog.setMessage(this.getResources().getString(R.string.please_wait));
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setCancelable(false);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			}
			nameField.requestFocus();
			username = String.valueOf(usernameField.getText());
			password = String.valueOf(passwordField.getText());
			serverUrl = "";

			// ServerLoader is given this activity as its callback, which is how the onPortal* and
			// onLoginResponse methods are reached.
			serverLoader = new ServerLoader(this,context);
			sharedPrefs = getSharedPreferences("sharedPreference", MODE_PRIVATE);
			rememberMePrefs = getSharedPreferences("sharedprefremberme", MODE_PRIVATE);
			loginPrefs = getSharedPreferences("loginPrefs", MODE_PRIVATE);
			languagePrefs = getSharedPreferences("selected_language", MODE_PRIVATE);
			serverUrlPrefs = getSharedPreferences("loginPrefsserverurl", MODE_PRIVATE);
			serverUrlEditor = serverUrlPrefs.edit();
			upgradeDatePrefs = getSharedPreferences("upgradeDatePref", MODE_PRIVATE);
			upgradeDateEditor = upgradeDatePrefs.edit();

			rememberMeEditor = rememberMePrefs.edit();
			sharedPrefsEditor = sharedPrefs.edit();
			saveLogin = rememberMePrefs.getBoolean("savelogin", false);

			multiDnsPrefs = getSharedPreferences("multiDNS", MODE_PRIVATE);
			multiDnsEditor = multiDnsPrefs.edit();

			multiDnsValidPrefs = getSharedPreferences("multiDNSValid", MODE_PRIVATE);
			multiDnsValidEditor = multiDnsValidPrefs.edit();
			serverUrlDnsPrefs = getSharedPreferences("serverUrlDNS", MODE_PRIVATE);

			// restoreSavedLogin must come after the preference files are opened above, because it
			// reads them and may start a login or leave this screen.
			if (AppConfig.multiUserMode) {
				usernameField.setText("");
				passwordField.setText("");
				rememberMeBox.setChecked(false);

			} else {
				restoreSavedLogin();
			}

		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Trims the inputs, validates them, starts the login request and then updates the remember-me
	 * data. serverUrl is always "" here, so serverUrlMAG is blanked in both files; the real portal
	 * URL is chosen later by loadServers.
	 */
	private void attemptLogin() {
		username = String.valueOf(usernameField.getText().toString().trim());
		password = String.valueOf(passwordField.getText().toString().trim());
		serverUrl = "";
		nameInput = String.valueOf(nameField.getText().toString().trim());
		serverUrlEditor = serverUrlPrefs.edit();
		if (validateInputs()) {

			showProgress();

			if (rememberMeBox.isChecked()) {
				sendLoginRequest();
					rememberMeEditor.putString("username", username);
					rememberMeEditor.putString("password", password);
					rememberMeEditor.putString("serverUrlMAG", serverUrl);
					rememberMeEditor.putString("activationCode", "");

			}
			else {
				sendLoginRequest();
				// clear() is applied before the puts in the same editor, so "loginWith" still
				// survives the clear when apply runs.
				rememberMeEditor.clear();
			}

			rememberMeEditor.putString("loginWith", "loginWithDetails");
			rememberMeEditor.apply();
			serverUrlEditor.putString("serverUrlMAG", serverUrl);
			serverUrlEditor.apply();
		}
	}

	/**
	 * Closes this screen so that Back from the user list does not return to the form.
	 */
	private void openMultiUser() {
		startActivity(new Intent(this, MultiUserActivity.class));
		finish();
	}

	/**
	 * Views are created first so that the listeners below attach to non-null objects.
	 */
	@SuppressLint("ResourceType")
	public void setupListeners() {
		createInputViews();

		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				attemptLogin();
			}
		});

		manageUserView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openMultiUser();
			}
		});





	}

	@Override
	public void onError(int errorCode) {
		if (context != null) {
			hideProgress();
			Toast.makeText(this, context.getResources().getString(R.string.could_not_connect), Toast.LENGTH_SHORT).show();

		}
	}

	@Override
	public void onPortalLogin(ApiResponse responseObj, String theUsername, int retry, final ArrayList<String> updateResponse) {

		if (responseObj.getUserInfo() == null || responseObj.getServerInfo() == null) {
			if (!portalStore.getMagPortal().equals("")) {
				if (updateResponse.size() > 0) {

					serverLoader.load(username, password, updateResponse, retryCount);
				}
			}
			else {
				if (updateResponse.size() > 0) {
					loadServers(updateResponse,serverSu);
				}
				if (updateResponse.size() == 0) {
					hideProgress();
					AppUtils.showToast(context, "Your Account is invalid or has expired !");
				}
			}
		}

			if (responseObj == null || responseObj.getUserInfo() == null || responseObj.getServerInfo() == null) {
				if (responseObj.getUserInfo() != null && responseObj.getServerInfo() != null) {
					hideProgress();
					showError(getResources().getString(R.string.invalid_server_response));
				}
			} else {

				if (responseObj.getUserInfo().getAuth() == 1) {
					String status = responseObj.getUserInfo().getStatus();
					String username;
					String password;
					String serverPort;
					String serverUrl;
					String activeCons;
					String createdAt;
					String maxConnections;
					List<String> allowedOutputFormats;
					String outputFormat;

					String expDate;
					String isTrial;
					// The match is exact and case-sensitive; any other status, such as "Expired",
					// goes to the invalid-status toast at the end, with the status text appended.
					if (status.equals("Active")) {

						// Get user information and other parameters.
						username = responseObj.getUserInfo().getUsername();
						password = responseObj.getUserInfo().getPassword();
						serverPort = responseObj.getServerInfo().getPort();
						serverUrl = responseObj.getServerInfo().getUrl();
						expDate = responseObj.getUserInfo().getExpDate();
						isTrial = responseObj.getUserInfo().getIsTrial();
						activeCons = responseObj.getUserInfo().getActiveCons();
						createdAt = responseObj.getUserInfo().getCreatedAt();
						maxConnections = responseObj.getUserInfo().getMaxConnections();

						allowedOutputFormats = responseObj.getUserInfo().getAllowedOutputFormats();
						if (allowedOutputFormats.size() != 0)
							outputFormat = allowedOutputFormats.get(0);

						SharedPreferences loginPrefs = getSharedPreferences("loginPrefs", MODE_PRIVATE);
						SharedPreferences.Editor loginPrefsEditor = loginPrefs.edit();
							loginPrefsEditor.putString("username", username);
							loginPrefsEditor.putString("password", password);
						loginPrefsEditor.putString("serverPort", serverPort);
						loginPrefsEditor.putString("expDate", expDate);
						loginPrefsEditor.putString("isTrial", isTrial);
						loginPrefsEditor.putString("activeCons", activeCons);
						loginPrefsEditor.putString("createdAt", createdAt);
						loginPrefsEditor.putString("maxConnections", maxConnections);
						loginPrefsEditor.putString("serverUrlMAG", serverUrl);
						// The "serverUrl" saved in this path is the multi-DNS value and not the
						// URL from the reply; the reply's URL goes only into serverUrlMAG.
						String multiDnsUrl = multiDnsPrefs.getString("multiDNS", "");

						loginPrefsEditor.putString("serverUrl", multiDnsUrl);
						loginPrefsEditor.commit();

						allowedFormatPrefs = context.getSharedPreferences("allowedFormat", MODE_PRIVATE);
						timeFormatPrefs = context.getSharedPreferences("timeFormat", MODE_PRIVATE);
						epgUpdatePrefs = context.getSharedPreferences("epgchannelupdate", MODE_PRIVATE);

						allowedFormatEditor = allowedFormatPrefs.edit();
						timeFormatEditor = timeFormatPrefs.edit();
						epgUpdateEditor = epgUpdatePrefs.edit();
						final String allowedFormat = allowedFormatPrefs.getString("allowedFormat", "");
						// A switch with only a "" case writes a default only when the key has
						// never been set, so a value the user chose is never overwritten.
						switch (allowedFormat) {
							case "":
								allowedFormatEditor.putString("allowedFormat", "ts");
								allowedFormatEditor.commit();
						}
						final String timeFormat = timeFormatPrefs.getString("timeFormat", "");
						switch (timeFormat) {
							case "":
								timeFormatEditor.putString("timeFormat", "HH:mm");
								timeFormatEditor.commit();
						}
						final String epgUpdate = epgUpdatePrefs.getString("epgchannelupdate", "");
						switch (epgUpdate) {
							case "":
								// In this path the EPG default is "withepg", while onLoginResponse
								// writes "all"; whichever path runs first sets the value that
								// stays.
								epgUpdateEditor.putString("epgchannelupdate", "withepg");
								epgUpdateEditor.commit();
						}

						final String autoUpdate = multiDnsValidPrefs.getString("autoupdatechannelsandvod", "");
						switch (autoUpdate) {
							case "":
								multiDnsValidEditor.putString("autoupdatechannelsandvod", getResources().getString(R.string.disable));
								multiDnsValidEditor.commit();
						}

						// A portal that has not been recorded yet causes all stored portal data
						// and cached channels to be wiped before the portal is saved.
						if (portalStore != null && portalStore.countMagPortal(multiDnsUrl) == 0) {
							portalStore.resetDatabase();
							channelCache.clear();
							// Add server url to database.
							portalStore.insertMagPortal(multiDnsUrl);
						}
						hideProgress();
						// Single-user records store an empty name and password and are keyed by
						// username and the serverUrlMAG chosen in loadServers.
						Boolean userExists = userDao.userExists("", username, "", serverUrlPrefs.getString("serverUrlMAG", ""));
						if (!userExists) {
								userDao.insertUser("", username, "", serverUrlPrefs.getString("serverUrlMAG", ""));
						}
						if (context != null) {
							// A fresh UserDao is created before findUser, and the record found is
							// saved as the current account.
							userDao = new UserDao(context);
							AccountUtils.saveAccount(userDao.findUser(username, serverUrlPrefs.getString("serverUrlMAG", "")), context);
						}
						Toast.makeText(this, this.getResources().getString(R.string.logged_in), Toast.LENGTH_SHORT).show();
						// Skip to main activity if the user has already imported streams.
						if (context != null && portalStore != null && portalStore.countLiveStreams() > 0) {
							final Intent intent = new Intent(this,NewDashboardActivity.class);
							startActivity(intent);
						} else {
							if (context == null) return;
							final Intent intent = new Intent(this, ImportStreamsActivity.class);
							startActivity(intent);
						}

					} else {
						hideProgress();
						Toast.makeText(this, this.getResources().getString(R.string.invalid_status) + status, Toast.LENGTH_SHORT).show();
					}

				}
			}
	}


	@Override
	public void onLoginResponse(ApiResponse responseObj, String requestName, final ArrayList<String> updateResponse) {


		if (responseObj.getUserInfo() == null || responseObj.getServerInfo() == null) {
			if (!portalStore.getMagPortal().equals("")) {
				if (updateResponse.size() > 0) {

					serverLoader.load(username, password, updateResponse, retryCount);
				}
			}
			else {
				if (updateResponse.size() == 0) {
					hideProgress();
					AppUtils.showToast(context, "Your Account is invalid or has expired !");
				}
				if (updateResponse.size() > 0) {
					loadServers(updateResponse,serverSu);
				}
			}
		}





		if (responseObj == null || responseObj.getUserInfo() == null || responseObj.getServerInfo() == null) {
			if (responseObj.getUserInfo() != null && responseObj.getServerInfo() != null) {
				hideProgress();
				showError(getResources().getString(R.string.invalid_server_response));
			}
		}
		else{
			if (responseObj.getUserInfo().getAuth() == 1) {
				String status = responseObj.getUserInfo().getStatus();
				String username;
				String password;
				String serverPort;
				String serverUrl;
				String activeCons;
				String createdAt;
				String maxConnections;
				List<String> allowedOutputFormats;
				String outputFormat;

				String expDate;
				String isTrial;
				if (status.equals("Active")) {
					// Get user information and other parameters.
					username = responseObj.getUserInfo().getUsername();
					password = responseObj.getUserInfo().getPassword();
					serverPort = responseObj.getServerInfo().getPort();
					serverUrl = responseObj.getServerInfo().getUrl();
					expDate = responseObj.getUserInfo().getExpDate();
					isTrial = responseObj.getUserInfo().getIsTrial();
					activeCons = responseObj.getUserInfo().getActiveCons();
					createdAt = responseObj.getUserInfo().getCreatedAt();
					maxConnections = responseObj.getUserInfo().getMaxConnections();

					allowedOutputFormats = responseObj.getUserInfo().getAllowedOutputFormats();
					if (allowedOutputFormats.size() != 0)
						outputFormat = allowedOutputFormats.get(0);

					// The portal URL that loadServers stored before this load; it is the key for
					// the user record.
					SharedPreferences pref = context.getSharedPreferences("loginPrefsserverurl", MODE_PRIVATE);
					String url = pref.getString("serverUrlMAG", "");
					url.toLowerCase();
					SharedPreferences loginPrefs = getSharedPreferences("loginPrefs", MODE_PRIVATE);
					SharedPreferences.Editor loginPrefsEditor = loginPrefs.edit();
						loginPrefsEditor.putString("username", username);
						loginPrefsEditor.putString("password", password);
					loginPrefsEditor.putString("serverPort", serverPort);
					loginPrefsEditor.putString("serverUrl", serverUrl);

					loginPrefsEditor.putString("expDate", expDate);
					loginPrefsEditor.putString("isTrial", isTrial);
					loginPrefsEditor.putString("activeCons", activeCons);
					loginPrefsEditor.putString("createdAt", createdAt);
					loginPrefsEditor.putString("maxConnections", maxConnections);
					// Example: a URL of "host" and a port of "8080" are stored as "host:8080".
					loginPrefsEditor.putString("serverUrlMAG", serverUrl + ":" + serverPort);
					loginPrefsEditor.apply();
					allowedFormatPrefs = context.getSharedPreferences("allowedFormat", MODE_PRIVATE);
					timeFormatPrefs = context.getSharedPreferences("timeFormat", MODE_PRIVATE);
					epgUpdatePrefs = context.getSharedPreferences("epgchannelupdate", MODE_PRIVATE);
					automationChannelsPrefs = context.getSharedPreferences("automation_channels", MODE_PRIVATE);
					automationEpgPrefs = context.getSharedPreferences("automation_epg", MODE_PRIVATE);
					allowedFormatEditor = allowedFormatPrefs.edit();
					timeFormatEditor = timeFormatPrefs.edit();
					epgUpdateEditor = epgUpdatePrefs.edit();
					automationChannelsEditor = automationChannelsPrefs.edit();
					automationEpgEditor = automationEpgPrefs.edit();
					// Both automation options default to "checked" only when they have never been
					// set.
					if (automationChannelsPrefs.getString("automation_channels", "").equals("")) {
						automationChannelsEditor.putString("automation_channels", "checked");
						automationChannelsEditor.apply();
					}
					if (automationEpgPrefs.getString("automation_epg", "").equals("")) {
						automationEpgEditor.putString("automation_epg", "checked");
						automationEpgEditor.apply();
					}
					// Cleared on each successful login; the flag is read elsewhere.
					AppConfig.resetRequired = false;
					switch (allowedFormatPrefs.getString("allowedFormat", "")) {
						case "":
							allowedFormatEditor.putString("allowedFormat", "ts");
							allowedFormatEditor.apply();
					}
					switch (timeFormatPrefs.getString("timeFormat", "")) {
						case "":
							timeFormatEditor.putString("timeFormat", "HH:mm");
							timeFormatEditor.apply();
					}
					switch (epgUpdatePrefs.getString("epgchannelupdate", "")) {
						case "":
							epgUpdateEditor.putString("epgchannelupdate", "all");
							epgUpdateEditor.apply();
					}


					if (portalStore != null && portalStore.countMagPortal(serverUrl) == 0) {
						portalStore.resetDatabase();
						channelCache.clear();
						// Add server url to database.
						portalStore.insertMagPortal(serverUrl);
					}
					// Save this checking remember me.
					if (!AppConfig.multiUserMode && rememberMeBox.isChecked()) {
						rememberMeEditor.putBoolean("savelogin", true);
						rememberMeEditor.apply();
					}

					userDao = new UserDao(context);

					// In multi-user mode the name, username and password are kept with the URL,
					// and the user list is opened again. A duplicate entry gets no toast, but the
					// spinner is closed either way.
					if (AppConfig.multiUserMode) {
						AppConfig.multiUserLogin = true;
						final Boolean userExists = userDao.userExists(nameInput, username, password, url);
						if (!userExists) {
							userDao.insertUser(nameInput, username, password, url);
							Toast.makeText(this, this.getResources().getString(R.string.user_added), Toast.LENGTH_SHORT).show();

						} else {
							hideProgress();
						}
						hideProgress();
						startActivity(new Intent(this, MultiUserActivity.class));
					} else {
						// Single-user records keep neither the name nor the password.
						final Boolean userExists = userDao.userExists("", username, "", url);
						if (!userExists) {
								userDao.insertUser("", username, "", url);
						}

						if (context != null) {
							userDao = new UserDao(context);
							AccountUtils.saveAccount(userDao.findUser(username, url), context);

						}
						// Skip to main activity if the user has already imported streams.
						if (context != null && portalStore != null && portalStore.countLiveStreams() > 0) {
							hideProgress();
							final Intent intent = new Intent(this, NewDashboardActivity.class);
							startActivity(intent);
						} else {
							if (context == null) return;
							hideProgress();
							final Intent intent = new Intent(this, ImportStreamsActivity.class);
							startActivity(intent);
						}
					}
					// Finishing after either branch keeps Back from returning to the login form.
					finish();
				} else {
					hideProgress();
					Toast.makeText(this, this.getResources().getString(R.string.invalid_status) + status, Toast.LENGTH_SHORT).show();
				}

			} else {
				// When auth is not 1, only the "validateLogin" request shows the invalid-details
				// toast; for other request names nothing is shown and the spinner stays open.
				if (requestName.equals("validateLogin")) {
					hideProgress();
					Toast.makeText(this, this.getResources().getString(R.string.invalid_details), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	public void showError(String error) {
		if (context != null) {
			if (!error.isEmpty()) {
				AppUtils.showToast(context, error);
			}
		}
	}

	@Override
	public void onJsonResponse(String errorMessage, int check, boolean success) {


		if (success) {
			if (check == 1) {
				try {
					ApiSession.jsonResponse = new JSONObject(errorMessage);
					if (ApiSession.jsonResponse.getString("status").equalsIgnoreCase("true")) {
						serverSu = ApiSession.jsonResponse.getString("su");
						expiryDate = ApiSession.jsonResponse.getString("ndd");
						lastCheckTime = System.currentTimeMillis();
						try {
							// The day string from "ndd" is given a midnight time so that
							// parseExpiryDate can read it; a parse failure gives -1, which is
							// stored as -1.
							upgradeDate = parseExpiryDate(expiryDate + " " + "00:00:00.000");

							if (upgradeDate != -1 && upgradeDatePrefs != null) {
								upgradeDateEditor.putLong("upgradeDate", upgradeDate);
								upgradeDateEditor.apply();
							} else {
								upgradeDateEditor.putLong("upgradeDate", -1);
								upgradeDateEditor.apply();
							}

							if (sharedPrefs != null) {

								savedUsername = sharedPrefs.getString("username", "");
								savedServerUrl = sharedPrefs.getString("serverUrlMAG", "");

							}
							// With remember-me checked the saved credentials are used; otherwise
							// the trimmed field values are used.
							if (rememberMePrefs != null && rememberMeBox.isChecked()) {
								username = rememberMePrefs.getString("username", "");
								password = rememberMePrefs.getString("password", "");

							} else {
								username = String.valueOf(usernameField.getText().toString().trim());
								password = String.valueOf(passwordField.getText().toString().trim());
							}
							if (!savedServerUrl.equals("")) {

								enteredUsername = String.valueOf(usernameField.getText().toString().trim());
								serverUsername = ApiSession.jsonResponse.optString("su");

								// The wipe runs if either the saved username differs from the
								// typed one or the saved server URL differs from the server string
								// in the reply.
								if (!savedUsername.equals(enteredUsername) || !savedServerUrl.equals(serverUsername)) {

									if (portalStore != null)
										portalStore.resetDatabase();
									if (channelCache != null)
										channelCache.clear();
								}
							}
							DeviceIdHelper.storeDeviceId(this, ApiSession.jsonResponse.optString("su"));
							// The hash joins the server string, the device id and the session id
							// with "*". The comparison below ignores case, and because the session
							// id was made in onCreate, a reply signed for an earlier session does
							// not match.
							responseHash = md5( ApiSession.jsonResponse.optString("su") + "*" + DeviceIdHelper.getDeviceId(this) + "*" + ApiSession.sessionId);
							// Only continue when the server signed this response for the current session.
							if (ApiSession.jsonResponse.getString("sc").equalsIgnoreCase(responseHash)) {

								if (sharedPrefs != null) {
									savedUsername = sharedPrefs.getString("username", "");
									savedServerUrl = sharedPrefs.getString("serverUrlMAG", "");

								}
								if (rememberMePrefs != null && rememberMeBox.isChecked()) {
									username = rememberMePrefs.getString("username", "");
									password = rememberMePrefs.getString("password", "");

								} else {
									username = String.valueOf(usernameField.getText().toString().trim());
									password = String.valueOf(passwordField.getText().toString().trim());
								}
								if (!savedServerUrl.equals("")) {

									if (portalStore != null)
										portalStore.resetDatabase();
									if (channelCache != null)
										channelCache.clear();
								}

								// Resetting the counter makes loadServers split the lowercased
								// server string into a fresh queue rather than reuse an old list.
								retryCount = 0;
								loadServers(serverUrls,serverSu.toLowerCase());
							} else {
								hideProgress();
								Toast.makeText(this, context.getResources().getString(R.string.could_not_connect), Toast.LENGTH_SHORT).show();
							}


						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						hideProgress();
						Toast.makeText(this, context.getResources().getString(R.string.could_not_connect), Toast.LENGTH_SHORT).show();

					}
				} catch (Exception e) {
					Log.e("Login check", e.getMessage());
				}
			}
		} else {
			hideProgress();
			Toast.makeText(this, context.getResources().getString(R.string.could_not_connect), Toast.LENGTH_SHORT).show();

		}
	}

	@Override
	public void onPortalError(ArrayList<String> updateResponse, String message) {
		if (progressDialog != null) {
				if (updateResponse.size() == 0) {
					progressDialog.dismiss();
					Toast.makeText(LoginActivity.this, context.getResources().getString(R.string.error_code_2) +  getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
			}
		}
		if (updateResponse.size() > 0) {
			loadServers(updateResponse,serverSu);
		}
	}


	@Override
	public void showProgress() {
		if (progressDialog != null)
			progressDialog.show();
	}


	@Override
	public void onPortalResult(ArrayList<String> updateResponse, String message) {

		if (updateResponse.size() == 0) {
			hideProgress();
			if (!message.equals("")) {
				AppUtils.showToast(context, message);
			}
			else{
				AppUtils.showToast(context, "Your Account is invalid or expired !");
			}
		}
		if (updateResponse.size() > 0) {
			loadServers(updateResponse,serverSu);
		}
	}

	/**
	 * Parses in UTC with a fixed US locale, so the device time zone and language do not change the
	 * result. One day (86,400,000 ms) is added, so a day D gives midnight UTC at the start of the
	 * day after D. Returns -1 when parsing fails.
	 */
	public long parseExpiryDate(String date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));

		Date format1 = null;
		try {
			format1 = format.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
			return Long.parseLong(String.valueOf(-1));
		}
		long expDateInMilliseconds = format1.getTime() + 86400000L;
		return expDateInMilliseconds;
	}

	@Override
	public void hideProgress() {
		if (progressDialog != null)
			progressDialog.dismiss();
	}

	/**
	 * Runs only when the last login was made with typed details. If "savelogin" is set and
	 * loginPrefs still holds a username and password from a past success, the stored expiry picks
	 * the case: unknown or not yet passed opens the next screen straight away, while passed
	 * refills the form and sends the login again. Otherwise it only refills the form from the
	 * remember-me values and sets the checkbox to match.
	 */
	void restoreSavedLogin() {
		 loginWith = rememberMePrefs.getString("loginWith", "");

		if (loginWith.equals("loginWithDetails")) {
			if (saveLogin) {
				final String username = loginPrefs.getString("username", "");
				final String password = loginPrefs.getString("password", "");

				if (!username.equals("") && !password.equals("")) {

					lastCheckTime = System.currentTimeMillis();
					if (upgradeDatePrefs != null)
						upgradeDate = upgradeDatePrefs.getLong("upgradeDate", -1);
					// Example: with upgradeDate at midnight of the day after expiry and the
					// current time earlier than that, no request is sent.
					if (upgradeDate != -1 && lastCheckTime < upgradeDate) {
						if (context != null && portalStore != null && portalStore.countLiveStreams() > 0) {
							 hideProgress();
							final Intent intent = new Intent(this, NewDashboardActivity.class);
							startActivity(intent);
						} else {
							if (context == null) return;
							 hideProgress();
							final Intent intent = new Intent(this, ImportStreamsActivity.class);
							startActivity(intent);
						}
						finish();
					} else if (upgradeDate != -1) {
						if (progressDialog != null)
							progressDialog.show();
						usernameField.setText(rememberMePrefs.getString("username", ""));
						passwordField.setText(rememberMePrefs.getString("password", ""));
						// Automatically login with saved details.
						this.username = rememberMePrefs.getString("username", "");
						sendLoginRequest();
					} else {
						if (context != null && portalStore != null && portalStore.countLiveStreams() > 0) {
							 hideProgress();
							final Intent intent = new Intent(this, NewDashboardActivity.class);
							startActivity(intent);
						} else {
							if (context == null) return;
							hideProgress();
							final Intent intent = new Intent(this, ImportStreamsActivity.class);
							startActivity(intent);
						}
						finish();
					}
				} else {
					usernameField.setText(rememberMePrefs.getString("username", ""));
					passwordField.setText(rememberMePrefs.getString("password", ""));
					rememberMeBox.setChecked(true);
				}
			} else {
				usernameField.setText(rememberMePrefs.getString("username", ""));
				passwordField.setText(rememberMePrefs.getString("password", ""));
				rememberMeBox.setChecked(false);
			}
		}
	}

	/**
	 * The version name goes into the signature and the "av" parameter; it stays null if the
	 * package lookup fails.
	 */
	public void loadAppVersion() {
		try {
			appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Takes the field at index SDK_INT in the array that reflection returns for VERSION_CODES,
	 * uses that field's name, and appends it to the release string; the result is sent as the "do"
	 * parameter.
	 */
	public void loadOsVersion() {
		String androidOSName = Build.VERSION_CODES.class.getFields()[Build.VERSION.SDK_INT].getName();
		osVersion = Build.VERSION.RELEASE + " " + androidOSName;
	}

	/**
	 * nextInt(8378600) gives 0 to 8378599, so the id lies from 10000 to 8388599. It is made once
	 * in onCreate and used in both the request signature and the reply hash, so the two match only
	 * within this activity instance.
	 */
	public void generateRandomId() {
		Random r = new SecureRandom();
		randomId=r.nextInt(8378600) + 10000;
		ApiSession.sessionId = String.valueOf(randomId);
	}
	/**
	 * Checks the fields in this order: name (multi-user mode only), then username, then password.
	 * The first empty field gets focus and an error, and input that is only spaces counts as
	 * empty.
	 */
	public boolean validateInputs() {
		if (AppConfig.multiUserMode && nameField.getText().toString().trim().length() == 0) {
			nameField.requestFocus();
			nameField.setError(getResources().getString(R.string.enter_any_name));
			return false;
		}

		if (usernameField.getText().toString().trim().length() == 0) {
			usernameField.requestFocus();
			usernameField.setError(getResources().getString(R.string.enter_username_error));
			return false;
		}

		if (passwordField.getText().toString().trim().length() == 0) {
			passwordField.requestFocus();
			passwordField.setError(getResources().getString(R.string.enter_password_error));
			return false;
		}

		return true;
	}
	/**
	 * The signature is the MD5 of the device key, the device id, the username, the session id, the
	 * app version, "unknown", the device name and the OS version, joined in that order with the
	 * separators shown. The same values are sent as separate parameters. The parameter list is
	 * static and replaced on each call, and "pw" carries a fixed text and not the typed password.
	 */
	public void sendLoginRequest() {
		signature = md5(DeviceIdHelper.getDeviceKey(this) + "*" + DeviceIdHelper.getDeviceId(this) +"-" + username +"-" + ApiSession.sessionId+ "-" + appVersion + "-unknown-"+ getDeviceName() + "-" + osVersion);
		ApiRequest.requestParams = new ArrayList<>();
		ApiRequest.requestParams.add(ApiRequest.createParam("m","gu"));
		ApiRequest.requestParams.add(ApiRequest.createParam("k", DeviceIdHelper.getDeviceKey(this)));
		ApiRequest.requestParams.add(ApiRequest.createParam("sc", signature));
		ApiRequest.requestParams.add(ApiRequest.createParam("u",username));
		ApiRequest.requestParams.add(ApiRequest.createParam("pw", "no_password"));
		ApiRequest.requestParams.add(ApiRequest.createParam("r", ApiSession.sessionId));
		ApiRequest.requestParams.add(ApiRequest.createParam("av", appVersion));
		ApiRequest.requestParams.add(ApiRequest.createParam("dt", "unknown"));
		ApiRequest.requestParams.add(ApiRequest.createParam("d", getDeviceName()));
		ApiRequest.requestParams.add(ApiRequest.createParam("do", osVersion));
		// ApiRequest.instance is created at the start of onCreate, so this works only after
		// onCreate has begun.
		ApiRequest.instance.execute(this);
	}

	@Override
	public void onBackPressed() {
		moveTaskToBack(true);
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.fade_out, R.anim.fade_in);
	}

	@SuppressLint("RtlHardcoded")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ApiRequest.instance = new ApiRequest(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_new);
		ButterKnife.bind(this);
		loadAppVersion();
		loadOsVersion();
		getDeviceName();
		generateRandomId();
		setupListeners();
		initialize();
		setupStatusBar();

		// From here on, the loginPrefs field points to the media-codec file; initialize and
		// restoreSavedLogin have already used the login file. The decoder preference is reset to
		// the hardware decoder on every launch.
		loginPrefs = getSharedPreferences("pref.using_media_codec", MODE_PRIVATE);
		mediaCodecEditor = loginPrefs.edit();
		if (mediaCodecEditor != null) {
			mediaCodecEditor.putString("pref.using_media_codec", getResources().getString(R.string.hardware_decoder));
			mediaCodecEditor.apply();
		}
		selectedLanguage = context.getSharedPreferences("selected_language", MODE_PRIVATE).getString("selected_language", "English");

		// Only the password field is right-aligned for Arabic.
		if (selectedLanguage.equalsIgnoreCase("Arabic"))
		{
			passwordField.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		}
		else
		{
			passwordField.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		}

		String acceptShow  = getSharedPreferences("Accept_clicked", MODE_PRIVATE).getString("Accept_clicked", "");
		EditTextUtils.setupEditText(passwordField);
		// The surrogate filter is set only on the username field; the name and password fields
		// accept any character.
		usernameField.setFilters(new InputFilter[]{ nameFilter });

	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_UP:
				return true;


		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
		AppUtils.applySavedLanguage(context);
	}
}
