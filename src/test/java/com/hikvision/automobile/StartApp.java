package com.hikvision.automobile;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.haizhen.customone.R;
import com.hikvision.automobile.activity.MainActivity;
import com.hikvision.automobile.fragment.CameraFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import standin.CameraServer;
import standin.CloudServer;

/**
 * The start: MainActivity in Robolectric against the camera stand-in (127.0.0.5) and the cloud
 * stand-in, on the camera's Wi-Fi with a last known location. It connects to the camera from the
 * Camera tab, prints the texts on the screen and saves the screen as target/start.png.
 * Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    private static final String HOST = "127.0.0.5";

    @Test
    public void start() throws Exception {
        File root = new File("target/start-sd");
        CameraServer.fillSample(root, 3, 3);
        CameraServer camera = TestHosts.startCamera(HOST, root);
        CloudServer cloud = TestHosts.startCloud();
        cloud.addSubject("Road trips");
        String photo = new File(root, "PHOTO").list()[0];
        cloud.addAd("http://" + HOST + "/SMCAR/DOWNLOAD" + CameraServer.DEVICE_ROOT + "/PHOTO/" + photo, "http://" + HOST + "/");
        JSONObject p = new JSONObject();
        p.put("msgType", 1);
        p.put("type", 1);
        p.put("latitude", 30.2741);
        p.put("longitude", 120.1551);
        p.put("textContent", "Morning drive along the lake");
        p.put("addr", "West Lake");
        cloud.call("carlog/report", TestHosts.register(cloud, "+86-13800000001", "secret", "Alice"), p);
        TestHosts.location(30.2741, 120.1551);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(2000);
        View tab = (View) MainActivity.tabLayout.getTabAt(1).getCustomView().getParent();
        tab.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        tab.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof CameraFragment) {
                f.getView().findViewById(R.id.dev_connect).performClick();
            }
        }
        long end = System.currentTimeMillis() + 15000;
        while (!camera.received.toString().contains("\"resv\"") && System.currentTimeMillis() < end) {
            idle(100);
        }
        idle(1000);

        View screen = activity.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(screen.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(screen.getHeight(), View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, screen.getWidth(), screen.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        printTexts(screen);
        OutputStream out = new FileOutputStream("target/start.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screen saved as target/start.png");
        camera.stop();
        cloud.stop();
    }

    private static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    /** Prints the text of every text view that is on the screen. */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && view.getGlobalVisibleRect(new Rect())
                && ((TextView) view).getText().length() > 0) {
            System.out.println("[screen] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
