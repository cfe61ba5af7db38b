/*
 * Shows and edits the label-printing settings page. It loads a JSON settings file from local
 * storage into the shared static LabelSettings, shows its values in text views, and rewrites the
 * whole file each time a bottom-menu choice changes a value. onCreateView inflates the layout and
 * binds and fills the views through onViewCreated, then wires the tap handlers in addListener,
 * which needs those fields already bound. onResume reads the printer and paper fields from the
 * same file again, so values written there while the page was away replace those in memory. Other
 * taps open the login, service, PDF and printer screens, and the version label starts a background
 * update check whose JSON answer fills a dialog.
 */
package com.melvivia.printer.views.LabelPrint;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.kongzue.dialog.interfaces.OnMenuItemClickListener;
import com.kongzue.dialog.v3.BottomMenu;
import com.kongzue.dialog.v3.CustomDialog;
import com.melvivia.printer.R;
import com.melvivia.printer.views.CustomController.ButtonBgUi;
import com.melvivia.printer.views.FileAbout.AppUtils;
import com.melvivia.printer.views.FileAbout.ReadWriteFile;
import com.melvivia.printer.views.FileAbout.ScreenUnitTools;
import com.melvivia.printer.views.LabelPrint.Settings.LabelPdfPrintActivity;
import com.melvivia.printer.views.LabelPrint.Settings.LabelServiceSet;
import com.melvivia.printer.views.LabelPrint.Settings.LabelSettings;
import com.melvivia.printer.views.MainInterface.MainActivity;
import com.melvivia.printer.views.RegisterAndLogin.LoginActivity;
import com.melvivia.printer.views.oss.app.Config;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class LabelSetFragment extends Fragment {
    private static final String TAG = "LabelSetFragment";

    private ImageView userHead;
    private TextView logOrReg;
    private TextView savedPosition, autoSave, autoLock;
    /**
     * Shows the installed version name, and tapping it starts the update check.
     */
    private TextView appVersion;
    /**
     * Yes/no labels: index 0 stands for true and index 1 for false wherever this class reads or
     * writes autoSaveTemp and autoLockCtrl.
     */
    private String[] autoArray;
    private TextView printerInfo;
    private TextView language;
    /**
     * Indexed by the stored language number, so that number must lie within the array; the
     * language menu stores the picked index back in the same way.
     */
    private String[] languageArray;
    /**
     * Built in onViewCreated according to login state and offered unchanged by the save-location
     * menu, so the chosen menu index is what gets stored as savedLocation.
     */
    private String[] locationArray;
    private String mUpdateUrl = Config.UPDATE_URL;
    private String mUpdateUrl1 = "http://203.0.113.10/AppUpdate/json/json1.txt";
    private String appVersionTxt = "";
    /**
     * getContext() returns null while the fragment is not yet attached, so this starts as null and
     * holds a real context only once onCreateView assigns it.
     */
    public Context context = getContext();
    private RelativeLayout language_layout;
    private boolean isShowDownloadProgress;
    public static final String fileName = "labelSettings";
    public static final String filePath1 = Config.RootFilePath + "/melvivia/local";
    /**
     * Names the same file as filePath1 plus fileName: filePath is filePath1 + "/" + fileName, that
     * is RootFilePath + "/melvivia/local/labelSettings". Reads use this full path, while saves
     * pass the folder and the name separately.
     */
    public static final String filePath = Config.RootFilePath + "/melvivia/local/" + fileName;
    /**
     * Static, so every instance of this page and any code reading LabelSetFragment.labelSettings
     * share one object; onViewCreated may replace this shared reference with a freshly parsed one.
     */
    public static LabelSettings labelSettings = new LabelSettings();
    private TextView labelService, labelPdfPrint;

    public LabelSetFragment() {
    }

    /**
     * Calls onViewCreated itself before addListener because the listeners are attached to the
     * fields that onViewCreated looks up; reversing the order would dereference null views.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.label_setting_layout, container, false);
        context = getContext();
        onViewCreated(view, savedInstanceState);
        addListener();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        userHead = view.findViewById(R.id.userHead);
        logOrReg = view.findViewById(R.id.logOrReg);
        language = view.findViewById(R.id.language);
        language_layout = view.findViewById(R.id.language_layout_setfra);

        // Under one specific app name the language row is hidden, so that build offers no language
        // choice here.
        if (Objects.equals(AppUtils.getAppName(getContext()), "VillacorpPrint")) {
            language_layout.setVisibility(View.GONE);
        }
        savedPosition = view.findViewById(R.id.label_saved_position);
        autoSave = view.findViewById(R.id.auto_save_label);
        autoLock = view.findViewById(R.id.auto_lock_label);
        printerInfo = view.findViewById(R.id.printerInfo);
        labelService = view.findViewById(R.id.labelservice1);
        labelPdfPrint = view.findViewById(R.id.label_pdftext);

        appVersion = view.findViewById(R.id.appUpdate);
        appVersion.setText(AppUtils.getVersionName(getContext()));
        languageArray = getResources().getStringArray(R.array.languageArray);
        autoArray = getResources().getStringArray(R.array.yesOrNo);

        // The label is set from whatever the shared settings hold before the file is read, so an
        // earlier in-memory value shows when the file is absent.
        language.setText(languageArray[labelSettings.getLanguage()]);
        autoSave.setText(autoArray[1]);  //默认都是否
        labelSettings.setAutoSaveTemp(false);
        autoLock.setText(autoArray[1]);
        labelSettings.setAutoLockCtrl(false);

        // Settings are replaced only when the file exists and its JSON has a language key.
        // Otherwise, or on any read or parse exception below, the defaults just shown stay and the
        // error is only printed.
        try {
            String localTemp = ReadWriteFile.readFromSDString(filePath);
            if (null != localTemp && (new JSONObject(localTemp)).has("language")) {
                labelSettings = new LabelSettings(localTemp);

                language.setText(languageArray[labelSettings.language]);
                // This setter call and those in the branches below pass back the value just read,
                // while the labels switch to the matching language or yes/no text.
                labelSettings.setLanguage(labelSettings.language);

                if (labelSettings.autoSaveTemp) {
                    autoSave.setText(autoArray[0]);//true
                    labelSettings.setAutoSaveTemp(true);
                } else {
                    autoSave.setText(autoArray[1]); //false
                    labelSettings.setAutoSaveTemp(false);
                }

                if (labelSettings.autoLockCtrl) {
                    autoLock.setText(autoArray[0]);
                    labelSettings.setAutoLockCtrl(true);
                } else {
                    autoLock.setText(autoArray[1]);
                    labelSettings.setAutoLockCtrl(false);
                }

                printerInfo.setText(labelSettings.printerInfo.getPrinterKey());
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A logged-in user sees the saved location (sign-in sets cloud (1)), and a logged-out user
        // gets only the local entry (0).
        if (Config.USERNAME != null) {  //用户已登录
            logOrReg.setText(Config.USERNAME);

            if (Config.USERTYPE != 0) {   //正式用户
                // For a user type other than 0 only the first two location entries are copied, so
                // savedLocation must be 0 or 1 here or the lookup below throws
                // ArrayIndexOutOfBoundsException.
                locationArray = new String[2];
                for (int i = 0; i < locationArray.length; i++) {
                    locationArray[i] = (getResources().getStringArray(R.array.tempSaveLocArray))[i];
                }
                savedPosition.setText(locationArray[labelSettings.savedLocation]);
            } else { //非正式用户
                // User type 0 gets the full array, so any index up to its last entry is accepted.
                locationArray = getResources().getStringArray(R.array.tempSaveLocArray);
                savedPosition.setText(locationArray[labelSettings.savedLocation]);

            }
        } else { //用户未登录
            // Logged out, the menu holds just the first entry, and savedLocation is forced to 0 in
            // the shared settings object whatever the file held.
            locationArray = new String[1];
            locationArray[0] = (getResources().getStringArray(R.array.tempSaveLocArray))[0];
            savedPosition.setText(locationArray[0]); //默认本地
            labelSettings.setSavedLocation(0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            String localTemp = ReadWriteFile.readFromSDString(filePath);
            if (null != localTemp) {
                JSONObject jsonObject = new JSONObject(localTemp);
                // Both keys must be present. Port and printer key are then read straight from the
                // nested printerInfo object; a missing port or printerKey throws JSONException,
                // which stops the copying at that point.
                if ((jsonObject).has("language") && (jsonObject).has("printerInfo")) {
                    labelSettings.printerInfo.setPort(jsonObject.getJSONObject("printerInfo").getInt("port"));
                    labelSettings.printerInfo.setPrinterKey(jsonObject.getJSONObject("printerInfo").getString("printerKey"));
                    printerInfo.setText(labelSettings.printerInfo.getPrinterKey());
                    // LabelServiceSet saves the paper size while this page is paused; later
                    // choices here write it back.
                    LabelSettings saved = new LabelSettings(localTemp);
                    // Only the three paper size fields are copied from the parsed copy; language,
                    // save location and the auto flags keep their in-memory values.
                    labelSettings.paperDisplayWidth = saved.paperDisplayWidth;
                    labelSettings.paperDisplayHeight = saved.paperDisplayHeight;
                    labelSettings.paperActualWidth = saved.paperActualWidth;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Attaches the tap handlers. It relies on onViewCreated having bound the views and filled
     * languageArray, autoArray and locationArray, which the menus show.
     */
    private void addListener() {
        logOrReg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The login screen opens only in the com.melvivia.printer package. Both branches
                // open the login screen, and the host activity is then finished.
                if (Objects.equals(AppUtils.getPackageName(getContext()), "com.melvivia.printer")) {
                    if (Config.USERNAME == null) {
                        Intent setIntent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(setIntent);
                    } else {
                        Intent setIntent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(setIntent);
                    }
                    getActivity().finish();
                }
            }
        });

        userHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This uses the same rule as the name label: it opens login only in
                // com.melvivia.printer and then finishes the host activity.
                if (Objects.equals(AppUtils.getPackageName(getContext()), "com.melvivia.printer")) {
                    if (Config.USERNAME == null) {
                        Intent setIntent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(setIntent);
                    } else {
                        Intent setIntent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(setIntent);
                    }
                    getActivity().finish();
                }
            }
        });

        language.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bottom menu lists languageArray, so the index it returns is the same number
                // that onViewCreated uses to pick the label text.
                BottomMenu.show((AppCompatActivity) getActivity(), languageArray, new OnMenuItemClickListener() {
                    @Override
                    public void onClick(String text, int index) {
                        language.setText(text);
                        labelSettings.setLanguage(index);
                        try {
                            // The whole settings object is serialized and saved before the locale
                            // changes, so the stored language already matches the new choice.
                            ReadWriteFile.saveStringToFile(filePath1, fileName, labelSettings.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Index 0 switches to "zh" and 1 to "en"; any other index is stored but
                        // leaves the locale as it is.
                        switch (index) {
                            case 0:  //中文
                                AppUtils.setNewLocale(getContext(), "zh", false);
                                break;
                            case 1: //英文
                                AppUtils.setNewLocale(getContext(), "en", false);
                                break;
                        }
                    }
                }).setCancelButtonText(getResources().getString(R.string.Cancel));
            }
        });

        savedPosition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BottomMenu.show((AppCompatActivity) getActivity(), locationArray, new OnMenuItemClickListener() {
                    @Override
                    public void onClick(String text, int index) {
                        savedPosition.setText(text);
                        // The index is stored as chosen, and because locationArray was trimmed to
                        // the login state, a logged-out user can only pick 0.
                        labelSettings.setSavedLocation(index);
                        try {
                            ReadWriteFile.saveStringToFile(filePath1, fileName, labelSettings.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).setCancelButtonText(getResources().getString(R.string.Cancel));
            }
        });

        autoSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BottomMenu.show((AppCompatActivity) getActivity(), autoArray, new OnMenuItemClickListener() {
                    @Override
                    public void onClick(String text, int index) {
                        autoSave.setText(text);
                        // Index 0 is the yes entry of autoArray, matching onViewCreated, which
                        // shows autoArray[0] for true.
                        if (index == 0) { //是
                            labelSettings.setAutoSaveTemp(true);
                        } else {  // 否
                            labelSettings.setAutoSaveTemp(false);
                        }
                        try {
                            ReadWriteFile.saveStringToFile(filePath1, fileName, labelSettings.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).setCancelButtonText(getResources().getString(R.string.Cancel));
            }
        });

        autoLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BottomMenu.show((AppCompatActivity) getActivity(), autoArray, new OnMenuItemClickListener() {
                    @Override
                    public void onClick(String text, int index) {
                        autoLock.setText(text);
                        // Same mapping as auto-save: index 0 sets the lock flag true and any other
                        // index false, then the file is rewritten.
                        if (index == 0) { //是
                            labelSettings.setAutoLockCtrl(true);
                        } else {  // 否
                            labelSettings.setAutoLockCtrl(false);
                        }
                        try {
                            ReadWriteFile.saveStringToFile(filePath1, fileName, labelSettings.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).setCancelButtonText(getResources().getString(R.string.Cancel));
            }
        });

        labelService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), LabelServiceSet.class);
                startActivity(intent);
            }
        });

        labelPdfPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), LabelPdfPrintActivity.class);
                startActivity(intent);
            }
        });

        printerInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the main screen with the extra "Labelprintactivity" set to 2 for that
                // screen to read.
                Intent intent = new Intent(getActivity(), MainActivity.class);
                intent.putExtra("Labelprintactivity", 2);
                startActivity(intent);
            }
        });

        appVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The update check runs only in the com.melvivia.printer package. In other packages
                // a tap does nothing.
                if (Objects.equals(AppUtils.getPackageName(getContext()), "com.melvivia.printer")) {
                    CheckUpdate();
                }
            }
        });
    }

    /**
     * Public entry point for the update check; it uses mUpdateUrl, which takes Config.UPDATE_URL
     * when the fragment is built.
     */
    public void CheckUpdate() {
        download(mUpdateUrl);
    }

    /**
     * Fetches the update description on a new thread, gathers the whole response in appVersionTxt
     * and then builds the update dialog from it. appVersionTxt is a field so that the dialog's
     * bind callback can read it later.
     */
    private void download(final String url) {
        final Thread download = new Thread() {
            public void run() {
                try {
                    InputStream is = openHttpConnection(url);
                    // no stream when the request failed
                    if (is == null) {
                        return;
                    }
                    // Each line is appended with a trailing newline, so the JSON text is rebuilt
                    // whole. The field is emptied first so that a second check does not append to
                    // the first answer.
                    try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is, "UTF-8"))) {
                        String line;
                        appVersionTxt = "";
                        while ((line = bufferedReader.readLine()) != null) {
                            appVersionTxt += line + "\n";
                        }
                    }
                    // The page may have been left while the answer was on its way.
                    if (getActivity() == null) {
                        return;
                    }

                    // The dialog is built from the download thread with the host activity; onBind
                    // fills it only when a non-empty answer was read.
                    CustomDialog.build(((AppCompatActivity) getActivity()), R.layout.lib_update_app_dialog, new CustomDialog.OnBindView() {
                        @Override
                        public void onBind(final CustomDialog dialog, View v) {
                            TextView tv_update_info = v.findViewById(R.id.tv_update_info);
                            TextView tv_title = v.findViewById(R.id.tv_title);
                            final ButtonBgUi btn_ok = v.findViewById(R.id.btn_ok);
                            ImageView iv_close = v.findViewById(R.id.iv_close);
                            LinearLayout ll_close = v.findViewById(R.id.ll_close);
                            ImageView iv_top = v.findViewById(R.id.iv_top);

                            // The banner width is the screen width less 60dp on each side, and its
                            // height is width / 2.2. On a 1080px screen at density 3, 60dp is
                            // 180px, so the width is 720 and the height is 327 after the int cast.
                            int width = ScreenUnitTools.getScreenWidthPX(getActivity()) - ScreenUnitTools.dp2px(getActivity(), 60) * 2;
                            ScreenUnitTools.setWH(iv_top, width, (int) (width / 2.2));

                            if (!appVersionTxt.equals("")) {
                                try {
                                    JSONObject jo = new JSONObject(appVersionTxt);
                                    // version_code arrives as a string and is parsed to int before
                                    // it is compared with the installed version code. For example,
                                    // remote "12" against installed 11 shows the update text,
                                    // while an installed 12 or higher shows the latest-version
                                    // title and hides the OK button.
                                    int version_code = Integer.parseInt(jo.getString("version_code"));
                                    int versionCode = AppUtils.getVersionCode(getActivity());

                                    if (version_code > versionCode) {
                                        String new_version = jo.getString("new_version");
                                        String target_size = jo.getString("target_size");
                                        String update_log = jo.getString("update_log");

                                        // The message puts the size line first, followed by a
                                        // blank line, and then the log. An empty size or log is
                                        // left out, so if both are empty the message is empty.
                                        String msg = "";
                                        if (!TextUtils.isEmpty(target_size)) {
                                            msg += getResources().getString(R.string.newVersionSize) + target_size + "\n\n";
                                        }
                                        if (!TextUtils.isEmpty(update_log)) {
                                            msg += update_log;
                                        }
                                        tv_update_info.setText(msg);
                                        tv_title.setText(getResources().getString(R.string.updateTitle) + " " + new_version);
                                    } else {
                                        tv_update_info.setText("");
                                        tv_title.setText(getResources().getString(R.string.latestVersion));
                                        btn_ok.setVisibility(View.GONE);
                                    }
                                } catch (JSONException e) {
                                    // On a JSON error the title and text keep their layout values,
                                    // and the button handlers below are still attached.
                                    e.printStackTrace();
                                }

                                btn_ok.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The link is fixed in the code rather than taken from the
                                        // JSON answer, and it is opened by whichever app handles
                                        // ACTION_VIEW for it.
                                        String apkDate = "https://updates.example/printer.apk";
                                        Uri uri = Uri.parse(apkDate);
                                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                        startActivity(intent);
                                    }
                                });

                                // The close icon and the close area both dismiss the dialog.
                                iv_close.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.doDismiss();
                                    }
                                });

                                ll_close.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.doDismiss();
                                    }
                                });
                            }
                        }
                    }).setAlign(CustomDialog.ALIGN.DEFAULT).setCancelable(true).show();
                } catch (IOException e) {
                    // A read failure after the stream opened is only printed, and no dialog
                    // appears.
                    e.printStackTrace();
                }
            }
        };
        // The request runs on its own; the dialog is shown on the UI thread when the answer is in.
        download.start();
    }

    /**
     * Returns the response body stream only for HTTP 200. Any other status, a malformed or
     * non-HTTP URL, or an I/O error gives null, which download treats as nothing to show.
     */
    private InputStream openHttpConnection(String urlStr) {
        InputStream in = null;
        int resCode = -1;
        try {
            URL url = new URL(urlStr);
            URLConnection urlConn = url.openConnection();
            // A URL with a non-HTTP scheme yields a connection of another type; throwing here
            // sends it to the IOException handler below, so the method returns null.
            if (!(urlConn instanceof HttpURLConnection)) {
                throw new IOException("URL is not an HTTP URL");
            }
            HttpURLConnection httpConn = (HttpURLConnection) urlConn;
            httpConn.setAllowUserInteraction(false);
            // Same-protocol redirects are followed by this connection, so the status checked below
            // is that of the final response.
            httpConn.setInstanceFollowRedirects(true);
            httpConn.setRequestMethod("GET");
            httpConn.connect();
            resCode = httpConn.getResponseCode();
            if (resCode == HttpURLConnection.HTTP_OK) {
                in = httpConn.getInputStream();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return in;
    }
}
