/*
 * Opens system screens for creating a contact, composing an SMS and taking a still photo. Each
 * intent goes through one of two launch helpers, which catch any exception thrown while starting
 * the activity and report it as false instead of throwing.
 */
package com.zenrimex.cc.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;

class ThirdPartAppUtils {
    private static final String URL_FACEBOOK = "https://www.facebook.com/exampleapp";
    private static final String ID_FACEBOOK = "exampleapp";
    private static final String ID_INSTAGRAM = "example_app";
    private static final String ID_YOUTUBE = "ExampleChannel";
    private static final String UID_WEIBO = "1234567890";

    public static boolean startActivity(Context context, Intent intent) {
        return startActivity(context, intent, true);
    }

    public static boolean startActivity(Context context, Intent intent, boolean showFailToast) {
        try {
            // NEW_TASK lets a non-Activity context start the screen, and CLEAR_TOP brings an
            // existing instance of the target to the front.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean startActivityForResult(Activity activity, Intent intent, int requestCode) {
        try {
            // No flags are added here, so the result comes back to the given activity under
            // requestCode.
            activity.startActivityForResult(intent, requestCode);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static void jump2CreateContactView(Context context) {
        Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
        startActivity(context, intent);
    }

    public static void jump2SmsView(Context context, String phone) {
        // The phone is appended as given, so a null phone becomes "smsto:null".
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
        startActivity(context, intent);
    }

    public static void jump2CameraView(Activity activity, int requestCode) {
        Intent cameraIntent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
        startActivityForResult(activity, cameraIntent, requestCode);
    }

    private static String getFacebookURL(Context context) {
        return URL_FACEBOOK;
    }
}
