/*
 * Collects a user name and password and sends them as a form POST to the sign-in service. If
 * either field is empty, the request is never sent. The request runs on a worker thread in signIn,
 * and its answer comes back on the UI thread. If there is no answer, a failure toast is shown. If
 * there is one, loggedIn records the user in preferences and in Config's statics, rewrites the
 * labelSettings file under Config.RootFilePath, and replaces this screen with LabelMainActivity.
 */
package com.melvivia.printer.views.RegisterAndLogin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.melvivia.printer.R;
import com.melvivia.printer.views.CustomController.BaseAndPermission;
import com.melvivia.printer.views.CustomController.ButtonBgUi;
import com.melvivia.printer.views.FileAbout.ReadWriteFile;
import com.melvivia.printer.views.FileAbout.UserInfoSharedPre;
import com.melvivia.printer.views.LabelPrint.LabelMainActivity;
import com.melvivia.printer.views.LabelPrint.LabelSetFragment;
import com.melvivia.printer.views.LabelPrint.Settings.LabelSettings;
import com.melvivia.printer.views.oss.app.Config;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Sign-in screen. Posts the user name and password to Config.LOGIN_URL; a 200 answer
 * {"username":..., "userType":n} signs the user in and opens LabelMainActivity.
 */
public class LoginActivity extends BaseAndPermission {
    /**
     * Inner listener and Runnable classes use this field because a bare this inside them would be
     * the anonymous object, not the activity.
     */
    private Context context = this;
    private EditText username;
    private EditText password;
    private ButtonBgUi loginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        username = findViewById(R.id.login_username);
        password = findViewById(R.id.login_password);
        loginButton = findViewById(R.id.login_btn);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the user name is trimmed, so leading or trailing spaces in a password are
                // sent as typed.
                final String user = username.getText().toString().trim();
                final String pwd = password.getText().toString();
                // Either field empty ends the click here with a toast, and no thread or request is
                // started.
                if (TextUtils.isEmpty(user) || TextUtils.isEmpty(pwd)) {
                    Toast.makeText(context, R.string.login_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The request runs off the UI thread; the answer is handled back on it.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // signIn blocks on the network, which Android refuses on the main thread,
                        // so it runs here and its result is handed back through runOnUiThread.
                        final JSONObject answer = signIn(user, pwd);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (answer == null) {
                                    Toast.makeText(context, R.string.login_failed, Toast.LENGTH_SHORT).show();
                                } else {
                                    // Fields missing from the answer fall back to the typed name
                                    // and to type 1, so an answer of {} signs in the typed user
                                    // with userType 1.
                                    loggedIn(answer.optString("username", user), answer.optInt("userType", 1));
                                }
                            }
                        });
                    }
                }).start();
            }
        });
    }

    /**
     * Returns the server's JSON answer, or null for a non-200 answer or any error.
     */
    private JSONObject signIn(String user, String pwd) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(Config.LOGIN_URL).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Encoding keeps separators inside values from splitting the form, so a password a&b
            // is sent as a%26b.
            String body = "username=" + URLEncoder.encode(user, "UTF-8") + "&password=" + URLEncoder.encode(pwd, "UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            // Any status other than 200, such as 401 or 404, gives null without reading the body,
            // and the click then shows the failure toast.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                conn.disconnect();
                return null;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            StringBuilder text = new StringBuilder();
            String line;
            // readLine strips line breaks, so a multi-line JSON answer is joined into one line,
            // which JSONObject still parses.
            while ((line = reader.readLine()) != null) {
                text.append(line);
            }
            reader.close();
            conn.disconnect();
            // A body that is not a JSON object throws a JSONException, which the catch below turns
            // into null.
            return new JSONObject(text.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Saves the user, marks "userLogin" in the label settings file and opens the label screen.
     */
    private void loggedIn(String user, int userType) {
        // The user is stored in preferences and in Config before anything touches the settings
        // file, so a settings failure below still leaves the user signed in.
        UserInfoSharedPre.saveUserInfo(context, user, userType);
        Config.USERNAME = user;
        Config.USERTYPE = userType;
        try {
            // If reading or updating the settings throws, the exception is only printed and the
            // screen change below still happens.
            LabelSettings labelSettings = new LabelSettings(ReadWriteFile.readFromSDString(Config.RootFilePath + "/melvivia/local/labelSettings"));
            labelSettings.setUserLogin(true);
            // Signed in, labels are saved to the cloud until the user picks local.
            labelSettings.setSavedLocation(1);
            ReadWriteFile.saveStringToFile(Config.RootFilePath + "/melvivia/local", "labelSettings", labelSettings.toString());
            // The shared static is replaced with the object just written, so code reading
            // LabelSetFragment.labelSettings sees the signed-in values without rereading the file.
            LabelSetFragment.labelSettings = labelSettings;
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(context, LabelMainActivity.class);
        // The extra marks this start as coming from sign-in; CloudAndLoginTest checks it on the
        // started intent.
        intent.putExtra("login", true);
        startActivity(intent);
        // Finishing the activity means Back from the label screen does not return to this sign-in
        // form.
        finish();
    }
}
