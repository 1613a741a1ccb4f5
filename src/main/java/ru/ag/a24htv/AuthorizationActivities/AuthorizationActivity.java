/*
 * Runs a two-step phone sign-in and a silent device sign-in before it. On each resume it asks the
 * server for the user's network data, copies fields into static `User` and `Garbage` state and may
 * switch both API clients to a proxy host. If a device id is stored it tries `authorizeDevice`;
 * otherwise it reveals the form. The form takes an 8-character phone number, sends it with a "371"
 * prefix, registers the number first when the server answers "Invalid phone.", then takes a
 * 6-character code whose token is saved. `ProfileActivity`'s result is passed up unchanged.
 */
package ru.ag.a24htv.AuthorizationActivities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.VolleyError;
import com.github.pinball83.maskededittext.MaskedEditText;

import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import ru.ag.a24htv.Api24htv;
import ru.ag.a24htv.Api24htv2;
import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.User;
import ru.ag.a24htv.DataAdapters.DevicesListViewAdapter;
import ru.ag.a24htv.ProfileActivity;
import ru.ag.a24htv.R;

/**
 * The current step is not kept in a field: whether `phoneLayout` or `passwordLayout` is `VISIBLE`
 * decides what `clickButton`, `go_back`, `onResume` and both text watchers do, so any new step
 * must keep exactly one of them visible.
 */
public class AuthorizationActivity extends AppCompatActivity {

    /**
     * Every check and request uses the unmasked text of this field, and a complete number is
     * expected to be exactly 8 characters long.
     */
    @BindView(R.id.user_login) MaskedEditText user_login;
    @BindView(R.id.user_password) EditText user_password;
    @BindView(R.id.auth_header) TextView auth_header;
    @BindView(R.id.auth_help_text) TextView authHelpText;
    @BindView(R.id.password_layout) RelativeLayout passwordLayout;
    @BindView(R.id.phone_layout) RelativeLayout phoneLayout;
    @BindView(R.id.action_button) Button action_button;
    @BindView(R.id.devicesList)
    public ListView devicesList;
    @BindView(R.id.devicesPopup) public LinearLayout devicesPopup;
    @BindView(R.id.progressBar2)
    ProgressBar progressBar;

    public DevicesListViewAdapter devAdapter;

    Handler mHandler = new Handler();
    int left = 0;

    Runnable countdown = new Runnable() {
        @Override
        public void run() {

        }
    };

    @BindView(R.id.phone_mask_cover) TextView phone_mask_cover;

    /**
     * Binds the views, applies fonts and window styling, and puts the screen in the phone step
     * while the whole form stays hidden; `onResume` decides later whether the form is shown at
     * all.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_authorization);
        ButterKnife.bind(this);

        Log.e("AUTH","START");

        // Fonts come from static `Garbage` fields, so they must already be loaded when this
        // activity is created.
        authHelpText.setTypeface(Garbage.fontRegular);
        phone_mask_cover.setTypeface(Garbage.fontRegular);
        user_login.setTypeface(Garbage.fontRegular);
        user_password.setTypeface(Garbage.fontRegular);
        auth_header.setTypeface(Garbage.fontRegular);
        ((TextView)findViewById(R.id.go_back)).setTypeface(Garbage.fontSemibold);

        // From API 21 on, the layout extends under a tinted status bar; `LAYOUT_STABLE` keeps the
        // insets steady when system bars change.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.Transparent80));
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            );
        }

        // Portrait is locked here and again on each path in `onResume` that reveals the form.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        action_button.setTypeface(Garbage.fontRegular);

        ((TextView)findViewById(R.id.go_back)).setTypeface(Garbage.fontRegular);

        // The form stays hidden so that it never flashes before an automatic redirect; the
        // successful device sign-in in `onResume` leaves it hidden and opens `ProfileActivity`
        // directly.
        findViewById(R.id.content_frame).setVisibility(View.GONE);
        passwordLayout.setVisibility(View.GONE);
        action_button.setVisibility(View.VISIBLE);
        phoneLayout.setVisibility(View.VISIBLE);
        action_button.setText(getResources().getString(R.string.next));

        // Only recolours the button; `clickButton` checks the length again itself, so the colour
        // is a hint and does not block a request.
        user_login.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String login = "";
                // The unmasked text is read only once the masked field holds at least 10
                // characters. Below that login stays empty, so the button keeps its disabled look.
                if (s.length() >= 10)
                login = user_login.getUnmaskedText();

                // The look changes only on the phone step. Example: 8 unmasked characters give the
                // enabled background, and 7 give the disabled one.
                if (phoneLayout.getVisibility() == View.VISIBLE) {
                    if (login.length() != 8)
                        action_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_background_disabled));
                    else
                        action_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_background));
                }
            }
        });

        // Submits the code as soon as it is long enough, so on the code step (where the button is
        // hidden) no tap is needed.
        user_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String password = "";
                // Each edit at 6 or more characters calls `clickButton`, but `clickButton` sends
                // only when the length is exactly 6. Typing a 7th character therefore calls it
                // without any request.
                if (s.length() >= 6) {
                    password = user_password.getText().toString();
                    clickButton();
                }
                // `password` stays empty below 6 characters. So 5 characters compare 0 with 6
                // (disabled), 6 characters enable the look, and 7 disable it again.
                if (passwordLayout.getVisibility() == View.VISIBLE) {
                    Log.e("PASSWORD",String.valueOf(password.length()));
                    if (password.length() != 6)
                        action_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_background_disabled));
                    else
                        action_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_background));
                }
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        setContentView(R.layout.activity_authorization);
    }

    /**
     * On every resume it restores the button look and focus for the visible step, then repeats the
     * network lookup, so returning to this screen can trigger another silent device sign-in.
     * `super.onResume` runs last.
     */
    @Override
    public void onResume() {

        String login = user_login.getUnmaskedText();
        String password = user_password.getText().toString();

        // The phone rule runs first and is then overridden on the code step by the looser rule of
        // at least 6 characters. Example: a login of 8 and a code of 4 end up disabled.
        if (login.length() != 8)
            action_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_background_disabled));
        else
            action_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_background));

        if (passwordLayout.getVisibility() == View.VISIBLE) {
            if (password.length() < 6)
                action_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_background_disabled));
            else
                action_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_background));

            focusPassword();
        } else {
            if (findViewById(R.id.content_frame).getVisibility() == View.VISIBLE) {
                focusLogin();
            }
        }

        final Api24htv2 api = Api24htv2.getInstance(this);
        // The reply decides what happens next: with a stored device id it goes to a silent
        // sign-in, otherwise (or on failure) the form is revealed.
        DisposableSingleObserver userNetworkObserver = new DisposableSingleObserver<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // `remote` and `country` are required. If either is missing, the `JSONException`
                // skips every later assignment in this block, but the device step below still
                // runs.
                progressBar.setVisibility(View.GONE);
                try {
                    User.ip = jsonObject.getString("remote");
                    User.country = jsonObject.getString("country");
                    if (jsonObject.has("static_url") && !(jsonObject.isNull("static_url"))) {
                        Garbage.static_url = jsonObject.getString("static_url");
                    }
                    // A JSON null proxy comes back from `getString` as the text "null", which is
                    // why that text is excluded along with the empty string. A usable proxy P
                    // becomes host P followed directly by "v2" on both clients, with no separator
                    // added.
                    if (!jsonObject.isNull("provider")) {
                        if (!jsonObject.getJSONObject("provider").getString("proxy").equals("") && !jsonObject.getJSONObject("provider").getString("proxy").equals("null")) {
                            api.setHost(jsonObject.getJSONObject("provider").getString("proxy") + "v2");
                            Api24htv.getInstance(AuthorizationActivity.this).setHost(jsonObject.getJSONObject("provider").getString("proxy") + "v2");
                        }
                    }
                    if (!jsonObject.isNull("provider")) {
                        Garbage.providerId = jsonObject.getJSONObject("provider").getInt("id");
                    }
                    // `agreement` and `terms` must be present, while `privacy` is read only when
                    // the key exists.
                    Garbage.agreementUrl = jsonObject.getString("agreement");
                    Garbage.termsUrl = jsonObject.getString("terms");
                    if (jsonObject.has("privacy")){
                        Garbage.privacyUrl = jsonObject.getString("privacy");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // A non-empty `User.deviceId` means this installation already has an id, so a
                // token is requested for it without asking for a phone number.
                if (!User.deviceId.equals("")) {
                    DisposableSingleObserver deviceObserver = new DisposableSingleObserver<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            progressBar.setVisibility(View.GONE);
                            try {
                                // On success the token is stored, the user is marked authorized
                                // and saved, channels load, and `ProfileActivity` starts for a
                                // result that `onActivityResult` forwards before finishing.
                                User.access_token = response.getString("access_token");
                                User.isAuthorized = true;
                                User.save(getBaseContext());
                                Intent intent = new Intent(AuthorizationActivity.this,ProfileActivity.class);
                                Log.e("PROFILERESULT","from deviceauth");
                                Garbage.loadChannels(AuthorizationActivity.this);
                                startActivityForResult(intent,0);

                            } catch (JSONException e) {
                                progressBar.setVisibility(View.GONE);
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                findViewById(R.id.content_frame).setVisibility(View.VISIBLE);
                                focusLogin();
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // The token and authorized flag are cleared so that no earlier session
                            // state survives a refused device.
                            User.access_token = "";
                            User.isAuthorized = false;
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            findViewById(R.id.content_frame).setVisibility(View.VISIBLE);
                            focusLogin();
                            progressBar.setVisibility(View.GONE);
                        }
                    };
                    progressBar.setVisibility(View.VISIBLE);
                    api.authorizeDevice(User.deviceId,false).subscribeOn(Schedulers.io()).subscribe(deviceObserver);
                } else {
                    // With no user device id, it reuses the persisted `Garbage.deviceId` or
                    // creates a random UUID and persists it. It copies the id into `User`, which
                    // then takes the `authorizeDevice` path on the next resume.
                    progressBar.setVisibility(View.GONE);
                    User.isAuthorized = false;
                    if (Garbage.deviceId.equals("")) {
                        Garbage.deviceId = UUID.randomUUID().toString();
                        Garbage.saveDeviceId(AuthorizationActivity.this);
                        User.deviceId = Garbage.deviceId;
                    } else {
                        User.deviceId = Garbage.deviceId;
                    }
                    User.save(AuthorizationActivity.this);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    findViewById(R.id.content_frame).setVisibility(View.VISIBLE);
                    focusLogin();
                }
            }

            // When the lookup fails, only the form is revealed: no device id is created, no host
            // is switched, and the orientation is not set again.
            @Override
            public void onError(Throwable e) {
                progressBar.setVisibility(View.GONE);
                findViewById(R.id.content_frame).setVisibility(View.VISIBLE);
                focusLogin();
            }
        };
        api.getUserNetwork().subscribeOn(Schedulers.io()).subscribe(userNetworkObserver);

        super.onResume();
    }

    /**
     * Home posts `finish` with a zero delay, so it runs after this callback has already returned
     * `true`.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                Handler handler = new Handler();
                Runnable runnable = new Runnable() {

                    @Override
                    public void run() {
                        AuthorizationActivity.this.finish();
                    }
                };
                handler.postDelayed(runnable, 0);
                return true;
            default:
                return false;
        }
    }

    /**
     * The request code is ignored, and any result code from a started activity is passed unchanged
     * to this activity's caller. Example: `ProfileActivity` ending with 0 makes this activity end
     * with 0.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.e("RESULT","AUTH ACTIVITY "+String.valueOf(resultCode));
        setResult(resultCode);
        finish();
    }

    /**
     * On the code step, back returns to the phone step and restores the button text and look. On
     * the phone step, it logs the user out and finishes with result 1.
     */
    @OnClick(R.id.go_back)
    public void go_back() {
        if (passwordLayout.getVisibility() == View.VISIBLE) {
            passwordLayout.setVisibility(View.GONE);
            action_button.setVisibility(View.VISIBLE);
            phoneLayout.setVisibility(View.VISIBLE);
            authHelpText.setText(getResources().getText(R.string.input_phone_help));
            user_login.requestFocus();
            // The look is recomputed because the number entered earlier is still in the field and
            // may already be complete.
            if (user_login.getUnmaskedText().length() != 8)
                action_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_background_disabled));
            else
                action_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_background));
            action_button.setText(getResources().getString(R.string.next));
        } else {
            User.logout(AuthorizationActivity.this);
            setResult(1);
            finish();
        }
    }

    /**
     * Bound to taps on the cover drawn over the masked field, and also called from `onResume` to
     * give the login field focus.
     */
    @OnClick(R.id.phone_mask_cover)
    public void focusLogin() {
        user_login.requestFocus();
    }

    @OnClick(R.id.user_password)
    public void focusPassword() {
        user_password.requestFocus();
    }

    /**
     * Runs from the button or from the code watcher. It reads both fields at call time, and each
     * request uses these captured values, prefixed with "371".
     */
    @OnClick(R.id.action_button)
    public void clickButton() {
        final String login = user_login.getUnmaskedText();
        final String password = user_password.getText().toString();

        final Api24htv2 api = Api24htv2.getInstance(this);
        if (phoneLayout.getVisibility() == View.VISIBLE) {
            // Only a number of exactly 8 unmasked characters is sent; anything else returns
            // quietly without a toast.
            if (login.equals("") || login.length() != 8) {
                return;
            }

            // The number is known to the server: it switches to the code step and marks the user
            // as not new. The button look uses the code captured at click time, which is normally
            // empty, so it shows disabled.
            DisposableSingleObserver phoneObserver = new DisposableSingleObserver<JSONObject>() {
                @Override
                public void onSuccess(JSONObject response) {
                    User.new_user = false;
                    passwordLayout.setVisibility(View.VISIBLE);
                    action_button.setVisibility(View.GONE);
                    phoneLayout.setVisibility(View.GONE);
                    authHelpText.setText(getResources().getText(R.string.input_code_help) + " +371" + login);
                    focusPassword();
                    action_button.setText(getResources().getString(R.string.enter));
                    if (password.length() != 6)
                        action_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_background_disabled));
                    else
                        action_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_background));
                }

                @Override
                public void onError(Throwable e) {
                    if (e != null) {
                        // Errors that carry a server response are looked at; any other failure
                        // shows the same toast as a refused number.
                        if (((VolleyError)e).networkResponse != null) {
                            // The response body is decoded with the platform default charset and
                            // only searched for text, not parsed as JSON.
                            String errCode = new String(((VolleyError)e).networkResponse.data);
                            // Unknown phone: register the user first, then request the code again
                            if (errCode.contains("Invalid phone.")) {
                                try {
                                    // A new account gets the prefixed number as both `username`
                                    // and `phone`.
                                    JSONObject postUser = new JSONObject();
                                    postUser.put("username","371"+login);
                                    postUser.put("phone","371"+login);
                                    DisposableSingleObserver registrationObserver = new DisposableSingleObserver<JSONObject>() {
                                        @Override
                                        public void onSuccess(JSONObject response1) {
                                            // After registration the code is requested a second
                                            // time; on success it makes the same switch as the
                                            // direct path but sets `new_user` to true.
                                            DisposableSingleObserver phoneObserver = new DisposableSingleObserver<JSONObject>() {
                                                @Override
                                                public void onSuccess(JSONObject response) {
                                                    passwordLayout.setVisibility(View.VISIBLE);
                                                    action_button.setVisibility(View.GONE);
                                                    phoneLayout.setVisibility(View.GONE);
                                                    focusPassword();
                                                    authHelpText.setText(getResources().getText(R.string.input_code_help) + " +371" + login);
                                                    action_button.setText(getResources().getString(R.string.enter));
                                                    if (password.length() != 6)
                                                        action_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_background_disabled));
                                                    else
                                                        action_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_background));
                                                    User.new_user = true;
                                                }

                                                @Override
                                                public void onError(Throwable e) {
                                                    Log.e("ERROR", e.toString());
                                                    Toast.makeText(AuthorizationActivity.this, "Не удалось отправить код. Проверьте правильность введенного номера", Toast.LENGTH_SHORT).show();
                                                }
                                            };
                                            api.sendPhone("371"+login).subscribeOn(Schedulers.io()).subscribe(phoneObserver);
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            Toast.makeText(AuthorizationActivity.this, "Не удалось отправить код. Проверьте правильность введенного номера", Toast.LENGTH_SHORT).show();
                                        }
                                    };
                                    api.postUser(postUser).subscribeOn(Schedulers.io()).subscribe(registrationObserver);
                                }
                                catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                            } else {
                                Log.e("ERROR", errCode);
                                Toast.makeText(AuthorizationActivity.this, "Не удалось отправить код. Проверьте правильность введенного номера", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(AuthorizationActivity.this, "Не удалось отправить код. Проверьте правильность введенного номера", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            };
            api.sendPhone("371"+login).subscribeOn(Schedulers.io()).subscribe(phoneObserver);
        }
        // This is checked even right after the phone branch, using the visibility as it is now;
        // the phone reply switches the step only later, in its callback.
        if (passwordLayout.getVisibility() == View.VISIBLE) {
            if (!password.equals("")) {
                // Only a code of exactly 6 characters is sent, matching the watcher, which starts
                // calling here at 6.
                if (password.length() == 6) {
                    DisposableSingleObserver codeObserver = new DisposableSingleObserver<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            try {
                                // The phone and name both get the prefixed number, and `User` is
                                // saved before `performDeviceCheck` so that the check sees the new
                                // token.
                                User.access_token = response.getString("access_token");
                                User.phone = "371"+login;
                                User.name = "371"+login;
                                User.save(AuthorizationActivity.this);
                                User.performDeviceCheck(AuthorizationActivity.this);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.e("ERROR","callback code");
                            Toast.makeText(AuthorizationActivity.this, "Неверный код", Toast.LENGTH_SHORT).show();
                        }
                    };
                    api.sendCode("371"+login, password).subscribeOn(Schedulers.io()).subscribe(codeObserver);
                }
            }
        }
    }
}
