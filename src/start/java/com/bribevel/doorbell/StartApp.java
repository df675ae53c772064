package com.bribevel.doorbell;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bribevel.doorbell.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import standin.cloud.CloudStandIn;
import standin.doorbell.DoorbellStandIn;

/**
 * The app's start here, where Robolectric stands in for the device: it starts the stand-ins of the
 * cloud and the doorbell, launches the launcher activity, writes a PNG of its screen to
 * target/start-screen.png and prints the texts on it.
 * Run it with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * Starts the cloud stand-in, and the doorbell stand-in with the cloud's accounts as the ones
     * that may register on the C2C network, and the cloud as the doors reach it. The tests start
     * them the same way.
     */
    public static void startStandIns() throws Exception {
        final CloudStandIn cloud = CloudStandIn.start();
        DoorbellStandIn doorbell = DoorbellStandIn.start(new DoorbellStandIn.LoginChecker() {
            @Override
            public boolean accept(String account, String password) {
                // The C2C account is the mail with '@' as '$', then "@" and the domain.
                return cloud.isAccount(Utils.processOrignalLoginAccount(account), password);
            }
        });
        // A door's camera account in the cloud is its C2C id before the '@'.
        doorbell.setCloudLink(new DoorbellStandIn.CloudLink() {
            @Override
            public boolean attach(String peerId, String token) {
                return cloud.bindCameraByToken(Utils.getPreString(peerId), token);
            }

            @Override
            public boolean startFreeTrial(String peerId) {
                return cloud.startFreeTrial(Utils.getPreString(peerId));
            }
        });
    }

    @Test
    public void start() throws Exception {
        startStandIns();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.bribevel.doorbell");
        PackageManager pm = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager();
        String launcher = pm.queryIntentActivities(launch, 0).get(0).activityInfo.name;
        launch.setClassName("com.bribevel.doorbell", launcher);
        Activity activity = Robolectric.buildActivity(
                Class.forName(launcher).asSubclass(Activity.class), launch).setup().get();

        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream("target/start-screen.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        System.out.println("Started " + launcher + "; screen written to target/start-screen.png");
        printTexts(root);
    }

    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
