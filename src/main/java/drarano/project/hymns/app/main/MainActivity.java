/*
 * Prepares the app at launch. It stores the internal files path, sets up the local database and
 * data folder, and then either updates or downloads the song data, acting as the delegate that
 * dismisses the progress dialog when either finishes. It builds the AudioController, gives it the
 * phone call service intent and publishes it on the application object. It adds the home fragment
 * on a fresh start and watches connectivity, and onDestroy releases the audio, service, receiver
 * and dialog set up here.
 */
package drarano.project.hymns.app.main;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import drarano.project.hymns.R;
import drarano.project.hymns.app.Song.AudioController;
import drarano.project.hymns.app.catalog.CatalogFragment;
import drarano.project.hymns.app.introduce.IntroduceFragment;
import drarano.project.hymns.broadcastreceiver.NetworkConnectionBroadcastReceiver;
import drarano.project.hymns.datamodel.GlobalVals;
import drarano.project.hymns.dataprovider.DownloadData;
import drarano.project.hymns.dataprovider.UpdateData;
import drarano.project.hymns.services.PhoneCallListennerService;
import drarano.project.hymns.setting.ArticleType;
import drarano.project.hymns.setting.SystemSetting;
import drarano.project.hymns.utils.AppStartUtils;
import drarano.project.hymns.utils.FileManager;
import drarano.project.hymns.utils.ServerUtils;
import drarano.project.hymns.utils.Utilities;

import java.io.IOException;

import org.json.JSONException;

/**
 * The start: prepares the data, the shared audio controller and the home screen.
 */
public class MainActivity extends AppCompatActivity implements
        ServerUtils.NotifyIndicatorDownloadDataTaskDelegate, ServerUtils.NotifyIndicatorUpdateDataTaskDelegate {

    private AudioController audioController;
    private Intent phoneCallIntent;
    private NetworkConnectionBroadcastReceiver networkReceiver;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Some screens ask the server for file sizes from their click handlers
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());

        final String filesDir = getFilesDir().toString();
        SystemSetting.PATH_INTERNAL = filesDir;
        // These steps run in order on the main thread: remove the old database, create the data
        // folder, create the internal database, then update it from local data. Only the server
        // update below runs on its own thread, so onCreate does not wait for it.
        AppStartUtils.removeOldDatabase();
        AppStartUtils.CreateDataFolder(this);
        AppStartUtils.createInternalDatabase(this, filesDir, SystemSetting.NAME_DB_FILE);
        AppStartUtils.updateDatabaseFromLocal(this, filesDir, SystemSetting.NAME_DB_FILE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppStartUtils.updateDatabaseFromServer(getApplicationContext());
            }
        }).start();

        try {
            // Data already present, meaning TC.txt in the THANH_CA folder, takes the update path;
            // otherwise the data is downloaded.
            if (FileManager.checkFileExisted(filesDir + "/THANH_CA", "TC.txt")) {
                new UpdateData(this, this, true).execute();
            } else {
                new DownloadData(this, this, false).execute();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        View controllerView = findViewById(R.id.audioController);
        // The controller gets the controller bar and the fragment container. It is stored on the
        // application object so that fragments and services reach this same instance.
        audioController = new AudioController(this, controllerView, findViewById(R.id.container));
        phoneCallIntent = new Intent(this, PhoneCallListennerService.class);
        audioController.setPhoneCallIntent(phoneCallIntent);
        ((GlobalVals) getApplicationContext()).setAudioController(audioController);

        // On recreation the fragment manager restores the earlier fragments, so the home fragment
        // is added only on a first start.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new CatalogFragment()).commit();
        }

        networkReceiver = new NetworkConnectionBroadcastReceiver();
        // Registered here and unregistered in onDestroy; the two calls must stay paired or the
        // receiver leaks.
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        AppStartUtils.showAppSuggestPopup(this, true);
        AppStartUtils.showSharePopup(this, true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.mnIntroduce:
                Utilities.replaceFragment(IntroduceFragment.newInStance(ArticleType.INTRODUCE), this);
                return true;
            case R.id.mnShareApp:
                AppStartUtils.showSharePopup(this, false);
                return true;
            case R.id.mnSuggestApp:
                AppStartUtils.showAppSuggestPopup(this, false);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // isFinishing is false when the activity only goes to the background, so the notification
        // is posted then and not when the activity is closing for good.
        if (!isFinishing()) {
            AppStartUtils.notifyme(getString(R.string.app_name),
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE),
                    getApplicationContext(), this, getResources());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The audio, its notification and the phone call service stop with the activity. The
        // dialog is dismissed as well, so it is not left on a destroyed window.
        audioController.stopAudio();
        audioController.cancelAudioNotify();
        stopService(phoneCallIntent);
        unregisterReceiver(networkReceiver);
        hideIndicatorDownloadData();
    }

    @Override
    public void showIndicatorDownloadData() {
        // The null check keeps a single dialog if the indicator is asked for twice. Hide clears
        // the field, so a later show creates a new dialog.
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(this, getString(R.string.app_name), "Đang tải dữ liệu...", true);
        }
    }

    @Override
    public void hideIndicatorDownloadData() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onDownloadDataComplete(boolean isSaveSuccess) throws JSONException {
        hideIndicatorDownloadData();
    }

    @Override
    public void onUpdateDataComplete(boolean isUpdateSuccess) throws JSONException {
        hideIndicatorDownloadData();
    }
}
