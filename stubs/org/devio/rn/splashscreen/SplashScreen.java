// Stand-in for react-native-splash-screen (that library builds only in the Android/Gradle build).
package org.devio.rn.splashscreen;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;

public class SplashScreen {
  /** Shows a plain full-screen splash dialog over the activity. */
  public static void show(Activity activity) {
    Dialog dialog = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
    View view = new View(activity);
    view.setBackgroundColor(Color.rgb(255, 140, 0));
    dialog.setContentView(view);
    dialog.setCancelable(false);
    dialog.show();
  }
}
