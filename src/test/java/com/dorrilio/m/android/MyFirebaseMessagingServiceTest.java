/*
 * Robolectric tests for the push service: each builds a data message, passes it to
 * onMessageReceived, and inspects what was posted through the shadow NotificationManager. Tests
 * that need the network start a loopback HttpServer on deviceid_reg_url's port, which records POST
 * bodies for token registration and serves the launcher icon as a notification image. A tap is
 * simulated by starting MainActivity with the intent saved in the notification's PendingIntent, so
 * these tests also cover the targetUrl hand-off. JUnit builds a new instance per test, so each
 * test gets a fresh service, shadow and posted list.
 */
package com.dorrilio.m.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import com.dorrilio.m.android.util.ProductValue;
import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    private final MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
    private final ShadowNotificationManager notifications =
            shadowOf(service.getSystemService(NotificationManager.class));
    /**
     * Server handler threads append while the test thread reads, hence a thread-safe list.
     */
    private final List<String> posted = new CopyOnWriteArrayList<>();
    private HttpServer server;

    @After
    public void stopServer() {
        // Frees the port for the next test; tests that never start a server leave this null.
        if (server != null) server.stop(0);
    }

    /** On loopback at deviceid_reg_url's port: keeps what is POSTed there, serves /icon.png, else 404. */
    private String startServer() throws Exception {
        URL url = new URL(service.getString(R.string.deviceid_reg_url));
        byte[] icon = Files.readAllBytes(Paths.get("src/main/res/mipmap/ic_launcher.png"));
        // Binds localhost whatever host the URL names; the URL must carry an explicit port, since
        // getPort returns -1 otherwise and the address constructor rejects it.
        server = HttpServer.create(new InetSocketAddress("localhost", url.getPort()), 0);
        server.createContext(url.getPath(), exchange -> {
            posted.add(new String(exchange.getRequestBody().readAllBytes()));
            // A length of -1 sends the headers with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.createContext("/icon.png", exchange -> {
            exchange.sendResponseHeaders(200, icon.length);
            exchange.getResponseBody().write(icon);
            exchange.close();
        });
        server.start();
        return "http://localhost:" + url.getPort();
    }

    private Bundle push(String... keysAndValues) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("dorrilio@fcm.googleapis.com");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            // Arguments come in key, value pairs; an odd count fails at i + 1 with
            // ArrayIndexOutOfBoundsException.
            message.addData(keysAndValues[i], keysAndValues[i + 1]);
        }
        service.onMessageReceived(message.build());
        // Reads the notification posted under id 0 with no tag, so every push is expected to use
        // that id.
        return notifications.getNotification(0).extras;
    }

    /** Taps notification 0: MainActivity starts with its intent; returns the URL it loads. */
    private String tapNotification() {
        // getSavedIntent gives the Intent wrapped in the PendingIntent, which carries the
        // targetUrl extra.
        Intent tap = shadowOf(notifications.getNotification(0).contentIntent).getSavedIntent();
        return MainActivityTest.loadedUrl(Robolectric.buildActivity(MainActivity.class, tap).setup().get());
    }

    @Test
    public void pushPostsNotificationThatOpensItsLink() {
        Bundle extras = push("gcm_title", "Sale", "gcm_message", "Today only", "gcm_url", "http://localhost/sale");
        assertEquals("Sale", extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Today only", extras.getString(Notification.EXTRA_TEXT));
        Notification notification = notifications.getNotification(0);
        assertEquals(R.mipmap.ic_launcher, notification.getSmallIcon().getResId());
        NotificationChannel channel = notifications.getNotificationChannels().get(0);
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
        assertTrue(channel.shouldVibrate());
        assertEquals("http://localhost/sale", tapNotification());

        assertEquals("Later", push("gcm_message", "Later", "gcm_url", "http://localhost/later").getString(Notification.EXTRA_TEXT));
        assertEquals("http://localhost/later", tapNotification());
        // Two pushes leave one notification and one channel, so the second replaced the first and
        // the channel was not created twice.
        assertEquals(1, notifications.size());
        assertEquals(1, notifications.getNotificationChannels().size());
    }

    @Test
    public void pushPicksStyleFromImageAndTextLength() throws Exception {
        String base = startServer();
        // With an image that downloads, BigPictureStyle is expected, its big title and summary
        // taken from the title and message.
        Bundle extras = push("gcm_title", "Photo", "gcm_message", "New", "gcm_image", base + "/icon.png");
        assertEquals(Notification.BigPictureStyle.class.getName(), extras.getString(Notification.EXTRA_TEMPLATE));
        assertNotNull(extras.getParcelable(Notification.EXTRA_PICTURE));
        assertEquals("Photo", extras.getString(Notification.EXTRA_TITLE_BIG));
        assertEquals("New", extras.getString(Notification.EXTRA_SUMMARY_TEXT));

        // An image that answers 404 must not block the push: the plain message still shows, with
        // no picture.
        extras = push("gcm_message", "Gone", "gcm_image", base + "/missing.png");
        assertEquals("Gone", extras.getString(Notification.EXTRA_TEXT));
        assertNull(extras.getParcelable(Notification.EXTRA_PICTURE));

        String longText = "A message of more than twenty characters";
        extras = push("gcm_message", longText);
        assertEquals(Notification.BigTextStyle.class.getName(), extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals(longText, extras.getString(Notification.EXTRA_BIG_TEXT));

        // This message is exactly 20 characters, so no style is set; BigTextStyle is expected only
        // above 20.
        assertNull(push("gcm_message", "Twenty chars exactly").getString(Notification.EXTRA_TEMPLATE));
    }

    @Test
    public void pushWithoutKeysStillPosts() {
        Bundle extras = push();
        assertNull(extras.getString(Notification.EXTRA_TITLE));
        assertNull(extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void newTokenIsStoredAndRegistered() throws Exception {
        startServer();
        service.onNewToken("token-1");
        assertEquals("token-1", ProductValue.getStringValue(service, ProductValue.FCM_TOKEN));
        // The expected body is the exact form sent, with registrationId last holding the new
        // token.
        assertEquals(List.of("deviceType=android&appVersion=19&appType=dorrilio&registrationId=token-1"), posted);
    }

    @Test
    public void emptyTokenIsNeitherStoredNorSent() throws Exception {
        startServer();
        // Null and empty tokens must leave the stored token at its empty-string default and send
        // nothing.
        service.onNewToken(null);
        service.onNewToken("");
        assertEquals("", ProductValue.getStringValue(service, ProductValue.FCM_TOKEN));
        assertTrue(posted.isEmpty());
    }
}
