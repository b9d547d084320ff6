/*
 * Receives Firebase Cloud Messaging pushes and turns each data message into a stored record, a
 * settings change, an in-app screen or a system notification. onNewToken saves a refreshed token
 * in default preferences, and onMessageReceived dispatches on the numeric "type" field: call-cost
 * info, API domain settings, message-center entries with or without an image, or a generic
 * fallback. Visible messages ask topActivity whether this app's package owns the front task. If
 * so, one of the FCMNotification activities is started directly; otherwise the shared
 * "messagecount" preference is raised and a notification that opens MessageCenter is posted. Image
 * pushes are downloaded by getBitmapfromUrl before that choice, and a failed download falls back
 * to the text path.
 */
package com.fenvinix.row.calls.Firebase;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.fenvinix.row.calls.R;
import com.fenvinix.row.calls.data.sqlite.CallLogDatabaseHelper;
import com.fenvinix.row.calls.eventbus.CallInfoEventModel;
import com.fenvinix.row.calls.tinkerSupport.CustomPreferences;
import com.fenvinix.row.calls.ui.messagecenter.MessageCenter;
import com.fenvinix.row.calls.ui.notification.FCMNotification;
import com.fenvinix.row.calls.ui.notification.FCMNotificationCallInfo;
import com.fenvinix.row.calls.ui.notification.FCMNotificationImage;

import org.greenrobot.eventbus.EventBus;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

/**
 * Suppresses lint's API-level warnings for the whole class; the channel calls below are guarded by
 * SDK_INT checks instead.
 */
@SuppressLint("NewApi")
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /** Keeps a new push token for Home, which sends it with the profile when it resumes. */
    @Override
    public void onNewToken(@NonNull String token) {
        // FCMRefresh marks the stored token as not yet sent; apply writes asynchronously, so the
        // callback returns without waiting for disk.
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putString("FCMToken", token)
                .putBoolean("FCMRefresh", true)
                .apply();
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        // Only data payloads are handled; a push with an empty data map does nothing here.
        if (remoteMessage.getData().size() > 0) {
            String title = remoteMessage.getData().get("title");
            String messageText = remoteMessage.getData().get("message");
            String msgType_str = "";
            try {
                // A missing "type" key makes get return null, so toString throws, the trace is
                // printed and msgType_str stays empty.
                msgType_str = remoteMessage.getData().get("type").toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Empty or unparsable types leave msgType at 0, which lands in the final else branch;
            // e.g. " 3 " trims and parses to 3, while "abc" stays 0.
            int msgType = 0;
            try{
                msgType = Integer.parseInt(msgType_str.trim());
            } catch (NumberFormatException nfe) {}
            if(msgType == 1){
                String callDuration = remoteMessage.getData().get("duration");
                String calledNumber = remoteMessage.getData().get("called_number");
                String callCost = remoteMessage.getData().get("call_cost");
                String balance = remoteMessage.getData().get("balance");
                String flashMessage = remoteMessage.getData().get("flash_message");

                ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                ComponentName cn = topActivity(am);
                // Cost and minutes stay null when the field is missing or not numeric: "0.25"
                // gives 0.25, but "" or an absent key leaves null; balance and the other fields
                // pass through as raw strings.
                Double cost = null, minutes = null;
                try { cost = Double.valueOf(callCost); } catch (Exception e) {}
                try { minutes = Double.valueOf(callDuration); } catch (Exception e) {}
                // The sticky post keeps the latest call info in EventBus so a subscriber that
                // registers later still receives it, and it happens whether or not the app is in
                // front.
                EventBus.getDefault().postSticky(new CallInfoEventModel(cost, minutes, balance, calledNumber, flashMessage));
                // The call-info screen opens only when this app owns the top task; in the
                // background no notification is posted for type 1.
                if (cn.getPackageName().equalsIgnoreCase("com.fenvinix.row.calls")) {
                    sendNotifyAppRunningCallInfo(title, messageText, callDuration, calledNumber, callCost, balance, flashMessage);
                }

            }else if(msgType == 2){
                // Type 2 has no visible content and only replaces the stored API domain and stage;
                // a missing key yields null, which is passed on as is.
                String domain = remoteMessage.getData().get("domain");
                String stage = remoteMessage.getData().get("stage");
                CustomPreferences pref = new CustomPreferences(getApplicationContext());
                pref.setAPIDomain(domain);
                pref.setAPIStage(stage);
            }else if(msgType == 3){
                String image = "";
                Bitmap messageBitmap = null;
                try{
                    // A missing image key gives a null URL, which getBitmapfromUrl turns into a
                    // null bitmap, so the push takes the text path.
                    image = remoteMessage.getData().get("image");
                    messageBitmap = getBitmapfromUrl(image);
                }catch (Exception ex){
                    ex.printStackTrace();
                }
                // The record ID is the current time as a millisecond count in decimal text, so two
                // pushes in the same millisecond get the same ID.
                String msgMCID = Calendar.getInstance().getTimeInMillis() + "";
                // The entry is stored before any display decision, so it reaches the message
                // center whether the app is in front, in the background, or the image failed to
                // load.
                CallLogDatabaseHelper db = new CallLogDatabaseHelper(getApplicationContext());
                db.insertMessageCenter(msgMCID, msgType, title, messageText, 1, image);
                db.close();

                ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                ComponentName cn = topActivity(am);
                // A decoded bitmap selects the image variants; a null bitmap falls back to the
                // text-only branch below.
                if(messageBitmap != null){
                    if (cn.getPackageName().equalsIgnoreCase("com.fenvinix.row.calls")) {
                        sendNotifyAppRunningImage(title, messageText, image);
                    } else {
                        // The unread counter is raised only for background deliveries, e.g. 2
                        // becomes 3; in-app deliveries leave it unchanged.
                        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
                        int numOfMsg = settings.getInt("messagecount", 0);
                        numOfMsg++;
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putInt("messagecount", numOfMsg);
                        editor.apply();
                        NotificationImage(title, messageText, msgType, messageBitmap);
                    }
                }else{
                    if (cn.getPackageName().equalsIgnoreCase("com.fenvinix.row.calls")) {
                        sendNotifyAppRunning(title, messageText);

                    } else {
                        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
                        int numOfMsg = settings.getInt("messagecount", 0);
                        numOfMsg++;
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putInt("messagecount", numOfMsg);
                        editor.apply();

                        Notification(title, messageText, msgType);

                    }

                }

            }else if(msgType == 4 ||msgType == 5){

                // Types 4 and 5 are stored with an empty image and never download one.
                String msgMCID = Calendar.getInstance().getTimeInMillis() + "";

                CallLogDatabaseHelper db = new CallLogDatabaseHelper(getApplicationContext());
                db.insertMessageCenter(msgMCID, msgType,  title, messageText, 1, "");
                db.close();


                ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                ComponentName cn = topActivity(am);
                if (cn.getPackageName().equalsIgnoreCase("com.fenvinix.row.calls")) {
                    sendNotifyAppRunning(title, messageText);

                } else {
                    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
                    int numOfMsg = settings.getInt("messagecount", 0);
                    numOfMsg++;
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putInt("messagecount", numOfMsg);
                    editor.apply();

                    Notification(title, messageText, msgType);

                }

            }else{
                // Type 0, which also covers a missing or unparsable type, and any unlisted number
                // follow the type 3 flow but are not saved to the message center.
                Bitmap messageBitmap = null;
                String image = "";
                try{
                    image = remoteMessage.getData().get("image");
                    messageBitmap = getBitmapfromUrl(image);
                }catch (Exception ex){
                    ex.printStackTrace();
                }
                ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                ComponentName cn = topActivity(am);
                if(messageBitmap != null){
                    if (cn.getPackageName().equalsIgnoreCase("com.fenvinix.row.calls")) {
                        sendNotifyAppRunningImage(title, messageText, image);
                    } else {
                        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
                        int numOfMsg = settings.getInt("messagecount", 0);
                        numOfMsg++;
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putInt("messagecount", numOfMsg);
                        editor.apply();
                        NotificationImage(title, messageText, msgType, messageBitmap);
                    }
                }else{
                    if (cn.getPackageName().equalsIgnoreCase("com.fenvinix.row.calls")) {
                        sendNotifyAppRunning(title, messageText);

                    } else {
                        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
                        int numOfMsg = settings.getInt("messagecount", 0);
                        numOfMsg++;
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putInt("messagecount", numOfMsg);
                        editor.apply();

                        Notification(title, messageText, msgType);

                    }
                }
            }

        }
    }

    //Posts a notification that opens the message center
    public void Notification(String title, String message, int icon) {

        // The launcher icon serves as the large icon beside the title.
        Bitmap bm = BitmapFactory.decodeResource(getApplication().getResources(),
                R.drawable.ic_launcher);

        // The random ID in 0..999 is both the PendingIntent request code and the notification ID,
        // so a later push drawing the same number replaces the earlier notification and, through
        // FLAG_UPDATE_CURRENT, reuses its PendingIntent.
        Random r = new Random();
        int MESSAGE_ID = r.nextInt(1000);
        Intent notificationIntent = new Intent(this, MessageCenter.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this,
                MESSAGE_ID, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Uri notificationSoundURI = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder mBuilder = null;
        // From Android O a notification must name a channel; creating the "ID" channel again on
        // every call does not add a duplicate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(
                    "ID", "okki", NotificationManager.IMPORTANCE_DEFAULT);
            mNotificationManager.createNotificationChannel(mChannel);
            mBuilder = new NotificationCompat.Builder(getApplicationContext(), mChannel.getId());

        } else {
            // Before O there are no channels, so the builder takes only a context.
            mBuilder = new NotificationCompat.Builder(getApplicationContext());

        }
        // Auto-cancel removes the notification once tapped, and the tap opens MessageCenter.
        mBuilder.setSmallIcon(R.drawable.notification_tinker).setTicker(title)
                .setLargeIcon(bm).setContentTitle(title).setSound(notificationSoundURI)
                .setContentText(message).setContentIntent(contentIntent).setAutoCancel(true);
        mNotificationManager.notify(MESSAGE_ID, mBuilder.build());

    }

    //Posts a big picture notification that opens the message center
    public void NotificationImage(String title, String message, int icon, Bitmap bitmapImg) {

        // Same construction as Notification, plus a BigPictureStyle that shows the downloaded
        // bitmap when the notification is expanded.
        Bitmap bm = BitmapFactory.decodeResource(getApplication().getResources(),
                R.drawable.ic_launcher);

        Random r = new Random();
        // Shares the 0..999 ID range with Notification, so a text and an image notification can
        // replace each other when the numbers match.
        int MESSAGE_ID = r.nextInt(1000);
        Intent notificationIntent = new Intent(this, MessageCenter.class);
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        PendingIntent contentIntent = PendingIntent.getActivity(this,
                MESSAGE_ID, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Uri notificationSoundURI = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder mBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(
                    "ID", "okki", NotificationManager.IMPORTANCE_DEFAULT);
            mNotificationManager.createNotificationChannel(mChannel);
            mBuilder = new NotificationCompat.Builder(getApplicationContext(), mChannel.getId());

        } else {
            mBuilder = new NotificationCompat.Builder(getApplicationContext());

        }
        mBuilder.setSmallIcon(R.drawable.notification_tinker).setTicker(title)
                .setLargeIcon(bm).setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmapImg)).setContentTitle(title).setSound(notificationSoundURI)
                .setContentText(message).setContentIntent(contentIntent).setAutoCancel(true);
        mNotificationManager.notify(MESSAGE_ID, mBuilder.build());

    }

    /**
     * Foreground path for text pushes: opens FCMNotification with the title and text as extras
     * instead of posting a system notification.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("DefaultLocale")
    private void sendNotifyAppRunning(String title, String incomingNumber) {

        // Versions above JELLY_BEAN use Notification.Builder and older ones the deprecated
        // constructor; both branches start the same activity with the same extras.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            try {
                long when = System.currentTimeMillis();
                Intent intent = new Intent(this, FCMNotification.class);
                Notification notification = new Notification.Builder(this)
                        .setSmallIcon(R.drawable.notification_tinker)
                        .setContentTitle(title)
                        .setContentText(incomingNumber)
                        .setWhen(when)
                        .build();


                intent.putExtra("title", title);
                intent.putExtra("message", incomingNumber);

                // NEW_TASK is needed because a Service context has no activity task to start into.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                notification.defaults |= Notification.DEFAULT_SOUND;
                notification.defaults |= Notification.DEFAULT_VIBRATE;
                notification.defaults |= Notification.DEFAULT_LIGHTS;

            } catch (Exception e) {
                // Any failure, such as the activity not starting, is printed and swallowed so
                // onMessageReceived carries on.
                e.printStackTrace();
            }
        } else {
            try {
                long when = System.currentTimeMillis();
                Intent intent = new Intent(this, FCMNotification.class);

                Notification notification = new Notification(R.drawable.notification_tinker, incomingNumber, when);

                intent.putExtra("title", title);
                intent.putExtra("message", incomingNumber);

                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                notification.defaults |= Notification.DEFAULT_SOUND;
                notification.defaults |= Notification.DEFAULT_VIBRATE;
                notification.defaults |= Notification.DEFAULT_LIGHTS;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Foreground path for call info: forwards the five raw string fields, not the parsed cost and
     * minutes, to FCMNotificationCallInfo; title and message are not put into the intent.
     */
    @SuppressWarnings("deprecation")
    private void sendNotifyAppRunningCallInfo(String title, String message, String duration, String calledNumber, String callCost, String balance, String flashMessage) {

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            try {
                long when = System.currentTimeMillis();
                Intent intent = new Intent(this, FCMNotificationCallInfo.class);
                Notification notification = new Notification.Builder(this)
                        .setSmallIcon(R.drawable.notification_tinker)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setWhen(when)
                        .build();

                intent.putExtra("duration", duration);
                intent.putExtra("calledNumber", calledNumber);
                intent.putExtra("callCost", callCost);
                intent.putExtra("balance", balance);
                intent.putExtra("flashMessage", flashMessage);

                // NEW_TASK is required here too, since the start comes from the service rather
                // than an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                notification.defaults |= Notification.DEFAULT_SOUND;
                notification.defaults |= Notification.DEFAULT_VIBRATE;
                notification.defaults |= Notification.DEFAULT_LIGHTS;

            } catch (Exception e) {
                // Launch errors are printed and swallowed; the sticky EventBus post made earlier
                // still stands.
                e.printStackTrace();
            }
        } else {
            try {
                long when = System.currentTimeMillis();
                Intent intent = new Intent(this, FCMNotificationCallInfo.class);

                Notification notification = new Notification(R.drawable.notification_tinker, message, when);

                intent.putExtra("duration", duration);
                intent.putExtra("calledNumber", calledNumber);
                intent.putExtra("callCost", callCost);
                intent.putExtra("balance", balance);
                intent.putExtra("flashMessage", flashMessage);

                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                notification.defaults |= Notification.DEFAULT_SOUND;
                notification.defaults |= Notification.DEFAULT_VIBRATE;
                notification.defaults |= Notification.DEFAULT_LIGHTS;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Foreground path for image pushes: passes the image URL string to FCMNotificationImage, not
     * the bitmap already downloaded, and the message text is not included in the intent.
     */
    @SuppressWarnings("deprecation")
    private void sendNotifyAppRunningImage(String title, String message, String image) {

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            try {
                long when = System.currentTimeMillis();
                Intent intent = new Intent(this, FCMNotificationImage.class);
                Notification notification = new Notification.Builder(this)
                        .setSmallIcon(R.drawable.notification_tinker)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setWhen(when)
                        .build();
                intent.putExtra("title", title);
                intent.putExtra("image", image);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // This branch is reached only when the download produced a bitmap, though the
                // activity receives just the URL.
                startActivity(intent);
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                notification.defaults |= Notification.DEFAULT_SOUND;
                notification.defaults |= Notification.DEFAULT_VIBRATE;
                notification.defaults |= Notification.DEFAULT_LIGHTS;

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                long when = System.currentTimeMillis();
                Intent intent = new Intent(this, FCMNotificationImage.class);

                Notification notification = new Notification(R.drawable.notification_tinker, message, when);

                intent.putExtra("title", title);
                intent.putExtra("image", image);

                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                notification.defaults |= Notification.DEFAULT_SOUND;
                notification.defaults |= Notification.DEFAULT_VIBRATE;
                notification.defaults |= Notification.DEFAULT_LIGHTS;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The top activity of the front task, or an empty name when the list is empty: newer systems
     * list only the caller's own tasks, so a closed app has none.
     */
    private static ComponentName topActivity(ActivityManager am) {
        // Requests at most one task, the most recent, which is the one in front.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        return tasks.isEmpty() ? new ComponentName("", "") : tasks.get(0).topActivity;
    }

    /**
     * Downloads and decodes an image synchronously on the calling thread; a null or malformed URL,
     * a network error or undecodable data all end in null, which callers read as a text-only push.
     */
    @Nullable
    public Bitmap getBitmapfromUrl(String imageUrl) {
        Bitmap bitmap;
        HttpURLConnection connection = null;
        try
        {
            URL url = new URL(imageUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            // decodeStream returns null instead of throwing when the bytes are not an image, so a
            // successful connection can still yield null.
            bitmap = BitmapFactory.decodeStream(input);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            // Returning null here, before the finally block runs, still disconnects the
            // connection.
            return null;
        }
        finally
        {
            // Closes the image's stream with its connection, after a success or an error.
            if (connection != null) {
                connection.disconnect();
            }
        }
        return bitmap;
    }

}
