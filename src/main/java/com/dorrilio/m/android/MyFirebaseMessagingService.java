/*
 * Turns incoming push data messages into a system notification that opens MainActivity with a
 * target URL, and sends each new messaging token to a registration endpoint. onMessageReceived
 * hands the data map to sendNotification, which reads the gcm_ keys, builds the tap intent, sets
 * up the builder differently on Android O and later, then picks a big-picture or big-text style
 * before posting. onNewToken saves a non-empty token in ProductValue before posting it as a form.
 * Every notification uses id 0, so a new one replaces the one shown.
 */
package com.dorrilio.m.android;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.dorrilio.m.android.util.LogUtil;
import com.dorrilio.m.android.util.ProductValue;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class MyFirebaseMessagingService extends FirebaseMessagingService {


	private static final String TAG = "MyFirebaseMessagingService";

	//푸시메세지를 받으면 호출됨
	@Override
	public void onMessageReceived(RemoteMessage message) {
		Log.i(TAG, "onMessageReceived");
		//FCM 메세지를 받으면 로그를 남기고 노티피케이션을 날림
		sendNotification(message.getData());
	}

    /**
     * A missing key gives null; a null title or text goes to the builder as it is, while a null or
     * empty gcm_image skips the picture style.
     */
    private void sendNotification(Map<String, String> msg){
        String title = msg.get("gcm_title");
        String msgTxt = msg.get("gcm_message");
        String imgUrl = msg.get("gcm_image");
        String targetUrl = msg.get("gcm_url");
        String etc = msg.get("gcm_type");

        LogUtil.d("title:"+title+", content:"+msgTxt+", targetUrl:"+targetUrl+", imgUrl:"+imgUrl);
        // SINGLE_TOP with CLEAR_TOP lets a running MainActivity receive the targetUrl extra
        // instead of a new instance being stacked on top.
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("targetUrl", targetUrl);
        // With request code 0 and FLAG_UPDATE_CURRENT, every notification shares one PendingIntent
        // whose extras are replaced by the newest targetUrl.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 , intent,
                PendingIntent.FLAG_ONE_SHOT|PendingIntent.FLAG_UPDATE_CURRENT);

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The builder and the channel created below use the same id string, so on Android O and
        // later the notification is posted to that channel.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this,"2131689502 \uc54c\ub9bc");

        NotificationManager notificationManager =(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // From Android O, importance and vibration come from the channel, which is created only
        // when getNotificationChannel returns null; older versions use setPriority instead.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O){
         if(notificationManager.getNotificationChannel("2131689502 \uc54c\ub9bc") == null){
             NotificationChannel notificationChannel = new NotificationChannel("2131689502 \uc54c\ub9bc", "2131689502 \uc54c\ub9bc", NotificationManager.IMPORTANCE_HIGH);
             notificationChannel.enableVibration(true);
             notificationChannel.setVibrationPattern(new long[]{100,200,300,400,500,400,300,200,400});
             notificationManager.createNotificationChannel(notificationChannel);
         }
         notificationBuilder.setContentTitle(title)
                 .setSmallIcon(R.mipmap.ic_launcher)
                 .setLargeIcon(BitmapFactory.decodeResource(this.getResources(),R.mipmap.ic_launcher))
                 .setContentText(msgTxt)
                 .setDefaults(Notification.DEFAULT_ALL)
                 .setAutoCancel(true)
                 .setSound(soundUri)
                 .setVibrate(new long[]{400,500})
                 .setLights(Color.WHITE,1500,1500)
                 .setContentIntent(pendingIntent);
        }else{
            notificationBuilder.setContentTitle(title)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(),R.mipmap.ic_launcher))
                    .setContentText(msgTxt)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setVibrate(new long[]{400,500})
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setContentIntent(pendingIntent);

        }


        // An image URL takes precedence, so a long message with gcm_image set never gets the text
        // style.
        if(imgUrl != null && !imgUrl.equals("")){
            NotificationCompat.BigPictureStyle s =new NotificationCompat.BigPictureStyle();
            Bitmap b = null;
            HttpURLConnection conn = null;
            try{
                URL url = new URL(imgUrl);
                // The image is fetched on the calling thread, and finally closes the connection
                // whether decoding succeeds or an IOException is thrown.
                conn = (HttpURLConnection)url.openConnection();
                conn.setDoInput(true);
                conn.connect();
                InputStream is = conn.getInputStream();
                b = BitmapFactory.decodeStream(is);
            }catch(IOException e){
                e.printStackTrace();
            }finally {
              if(conn!=null) conn .disconnect();
            }
            s.bigPicture(b).setBigContentTitle(title).setSummaryText(msgTxt);

            notificationBuilder.setStyle(s);
        }else if(msgTxt != null && msgTxt.length() > 20){ //내용이 길때 적용하도록 함
            // Passing the builder to this constructor attaches the style, so no setStyle call is
            // needed.
            NotificationCompat.BigTextStyle s = new NotificationCompat.BigTextStyle(notificationBuilder);
            s.bigText(msgTxt).setBigContentTitle(title);
        }
        notificationManager.notify(0,notificationBuilder.build());
    }


	@Override
	public void onNewToken(String newToken) {
		Log.d(TAG, "MyFirebaseMessageingSErvice newToken = " + newToken);

		// Null or empty tokens are neither saved nor sent.
		if(isValidString(newToken)){
			// 우선 FCM_TOKEN 을 저장한다.
			ProductValue.setStringValue(getApplicationContext(),ProductValue.FCM_TOKEN, newToken);
			// 1. 그런다음에 서버에단말의 토큰값을 보낸다.
			sendRegistrationToServer(newToken);
		}
	}



	private Boolean isValidString(String valueStr){
		if(valueStr != null && !valueStr.equals("")){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * execute() blocks until the server answers; the response is closed unread, and an IOException
	 * is only printed, so a failed registration is not retried here.
	 */
	private void sendRegistrationToServer(String token){
		Log.d(TAG,"2.================================== sendRegisterationToServer");
		OkHttpClient client = new OkHttpClient();
		RequestBody body = new FormBody.Builder()
				.add("deviceType","android")
				.add("appVersion",this.getString(R.string.version_code))
				.add("appType",this.getString(R.string.app_en_name))
				.add("registrationId",token)
				.build();

		Request request = new Request.Builder()
				.url(this.getString(R.string.deviceid_reg_url))
				.post(body)
				.build();
		try{
			client.newCall(request).execute().close();
		}catch(IOException e){
			e.printStackTrace();
		}
	}

}
