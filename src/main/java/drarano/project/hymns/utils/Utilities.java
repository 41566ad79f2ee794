/*
 * Static helpers with no shared state: network checks, fragment navigation, time and percentage
 * arithmetic for a media seek bar, removal of Vietnamese marks, a screen-sized image URL, intents
 * for the store and for sharing, file deletion and in-place AES encryption of a saved image. Int
 * settings pass straight through to ShareReferenceManager. Each method works only from its
 * arguments, a Context and SystemSetting constants.
 */
package drarano.project.hymns.utils;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import drarano.project.hymns.R;
import drarano.project.hymns.setting.SystemSetting;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.Normalizer;
import java.util.Arrays;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Utilities {

    /**
     * True when the device has an active, connected network.
     */
    public static boolean hasConnection(Context context) {
        // getActiveNetworkInfo is null when no network is active, and the null check turns that
        // into false.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * True when the active network is connected, so the server can be asked for data.
     */
    public static boolean hasInternetConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static void showErrorInternetConnectionDialog(Context context) {
        // Shows the alert at once. Its single negative button only cancels the dialog, and the
        // context must be able to host a window, such as an Activity.
        new AlertDialog.Builder(context)
                .setTitle("Lỗi kết nối Internet")
                .setMessage("Không có kết nối Internet. Vui lòng kiểm tra kết nối Internet để sử dụng được tính năng này.")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setNegativeButton("Đóng", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    /**
     * Shows the fragment in the main screen's container. The replaced screen stays on the back
     * stack, so the back key returns to it.
     */
    public static void replaceFragment(Fragment fragment, FragmentActivity activity) {
        // replace removes whatever fragment sits in R.id.container. addToBackStack(null) records
        // the transaction without a name, so popping it restores the previous fragment. commit
        // schedules the change rather than running it at once.
        activity.getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, fragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Milliseconds as "h:mm:ss" when an hour or more, else "m:ss", e.g. 65000 gives "1:05".
     */
    public static String milliSecondsToTimer(long milliseconds) {
        // There are 3600000 ms per hour and 60000 per minute. For example, 3725000 gives hours 1,
        // minutes 125000 / 60000 = 2 and seconds 5000 / 1000 = 5, so the result is "1:02:05".
        int hours = (int) (milliseconds / (1000 * 60 * 60));
        // The int cast applies to the remainder, which is below 3600000, so the cast cannot
        // overflow.
        int minutes = (int) (milliseconds % (1000 * 60 * 60)) / (1000 * 60);
        int seconds = (int) ((milliseconds % (1000 * 60 * 60)) % (1000 * 60) / 1000);

        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        // Minutes are not padded below an hour, so 5000 gives "0:05".
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }

    /**
     * The current position as a percentage (0..100) of the total duration; 0 while the duration
     * is not known.
     */
    public static int getProgressPercentage(long currentDuration, long totalDuration) {
        // This guards the division, so a zero or negative total gives 0.
        if (totalDuration <= 0) {
            return 0;
        }
        // The value is computed in double and then truncated, so 59999 of 180000 gives 33.33 and
        // returns 33. A position past the end gives more than 100.
        double percentage = ((double) currentDuration / totalDuration) * 100;
        return (int) percentage;
    }

    /**
     * A seek bar position (0..100) as milliseconds of the total duration.
     */
    public static int progressToTimer(int progress, int totalDuration) {
        // Dividing as a double before multiplying keeps the fraction and avoids int overflow: 50
        // of 180000 gives 90000, and 33 of 180000 gives 59400.
        return (int) ((double) progress / 100 * totalDuration);
    }

    public static boolean isServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service the platform reports. Services are
        // matched by fully qualified class name, and the first match returns true.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes the Vietnamese marks, e.g. "Đức Chúa Trời" gives "Duc Chua Troi".
     */
    public static String deAccent(String str) {
        // NFD splits a letter such as "ú" into "u" plus a combining acute accent, and the regex
        // then removes every run of combining marks.
        String nfdNormalizedString = Normalizer.normalize(str, Normalizer.Form.NFD);
        Pattern pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");
        // đ and Đ are letters with a stroke and have no decomposition, so NFD leaves them in place
        // and they are mapped by hand.
        return pattern.matcher(nfdNormalizedString).replaceAll("")
                .replace('đ', 'd')
                .replace('Đ', 'D');
    }

    /**
     * URL of a song's sheet image sized for this screen.
     */
    public static String getImagePath(Context context, int id) {
        // The id goes straight after SystemSetting.URL_IMAGE, followed by the size parameter from
        // getTypeScreen.
        return SystemSetting.URL_IMAGE + id + getTypeScreen(context);
    }

    /**
     * The screen size as the image URL's suffix: "&typeSize=Small", "Normal", "Large" or
     * "XLarge".
     */
    public static String getTypeScreen(Context context) {
        // The mask keeps only the size bits of screenLayout and drops the other layout flags.
        int screenSize = context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        String typeSize;
        switch (screenSize) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                typeSize = "Small";
                break;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                typeSize = "Large";
                break;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                typeSize = "XLarge";
                break;
            // NORMAL and UNDEFINED both end up here as "Normal".
            default:
                typeSize = "Normal";
                break;
        }
        return "&typeSize=" + typeSize;
    }

    public static int getDefaultSettingValue(Context context, String key, int defaultValue) {
        return ShareReferenceManager.loadIntReferences(context, key, defaultValue);
    }

    public static void saveDefaultSettingValue(Context context, String key, int value) {
        ShareReferenceManager.saveIntPreferences(context, key, value);
    }

    /**
     * Opens the app's page in the store app, or in the browser when no store app is installed.
     */
    public static void openAppRating(Context context, String packageName) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    public static void shareMyApp(Context context) {
        String appName = context.getResources().getString(R.string.app_name);
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, appName);
        // The link uses this app's own package name, not a name passed in.
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Mời bạn dùng ứng dụng " + appName + ": "
                + "https://play.google.com/store/apps/details?id=" + context.getPackageName());
        context.startActivity(Intent.createChooser(sendIntent, "Chia sẻ ứng dụng"));
    }

    public static boolean checkAppInstalled(Context context, String packageName) {
        try {
            // Only the lookup's outcome matters here: it throws NameNotFoundException when no
            // installed package has that name.
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void deleteFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            // The delete result is only logged, not returned, and a file that does not exist is
            // skipped without a log.
            boolean deleted = file.delete();
            Log.d(SystemSetting.LOG_APP, "DELETE FILE: " + path + " - " + deleted);
        }
    }

    /**
     * Encrypts the saved sheet image folder/name.png in place with AES (CBC); the file then holds
     * the random IV followed by the cipher text.
     */
    public static void encrypt(String folder, String name) throws IOException, GeneralSecurityException {
        // The ".png" suffix is added here, so callers pass the bare name.
        File file = new File(folder, name + ".png");

        // The whole file is read into memory before it is encrypted.
        InputStream input = new FileInputStream(file);
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        byte[] buffer = new byte[8 * 1024];
        int count;
        while ((count = input.read(buffer)) != -1) {
            plain.write(buffer, 0, count);
        }
        input.close();

        // Each call draws a fresh 16-byte IV, the AES block size, so encrypting the same image
        // twice gives different bytes.
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, getSecretKey(), new IvParameterSpec(iv));
        // PKCS5 padding rounds up to the next 16-byte block. For example, a 1000-byte image gives
        // 1008 bytes of cipher text, and the rewritten file is 1024 bytes once the IV is added.
        byte[] encrypted = cipher.doFinal(plain.toByteArray());

        // The file is reopened only after doFinal succeeds, so a cipher failure leaves it
        // unchanged. Opening it here truncates it.
        FileOutputStream output = new FileOutputStream(file);
        output.write(iv);
        output.write(encrypted);
        output.flush();
        output.close();
    }

    /**
     * Derives the same key on every call from two SystemSetting constants. SHA-256 gives 32 bytes,
     * and the first 16 make an AES-128 key.
     */
    private static SecretKeySpec getSecretKey() throws GeneralSecurityException, IOException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        byte[] hash = digest.digest((SystemSetting.LOG_APP + SystemSetting.PATH_ROOT_FOLDER).getBytes("UTF-8"));
        return new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
    }

    /**
     * Turns mobile data on or off through ConnectivityManager's setMobileDataEnabled, which only
     * older platforms offer; elsewhere it just logs.
     */
    public static void setMobileDataEnabled(Context context, boolean enabled) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getDeclaredMethod throws NoSuchMethodException where the platform lacks this method.
            // That error, and any error from invoke, ends in the catch, where it is only logged.
            Method setMobileDataEnabledMethod = ConnectivityManager.class.getDeclaredMethod("setMobileDataEnabled", boolean.class);
            setMobileDataEnabledMethod.setAccessible(true);
            setMobileDataEnabledMethod.invoke(connectivityManager, enabled);
        } catch (Exception e) {
            Log.e(SystemSetting.LOG_APP, "Cannot set mobile data: " + e);
        }
    }
}
