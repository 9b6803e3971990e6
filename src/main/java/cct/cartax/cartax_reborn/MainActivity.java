package cct.cartax.cartax_reborn;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;

import java.util.Collections;

import unnamed.CartaxAutoHandler;
import unnamed.FlutterEngineStandIn;
import unnamed.MapBuilder;
import unnamed.Pair;
import unnamed.ResultCallback;

/**
 * The launcher: hosts the UI engine, serves its channel through CartaxAutoHandler, answers the
 * permission and battery requests that the handler leaves pending, and hands the link that
 * opened it to getLaunchRoute.
 */
public class MainActivity extends Activity {
    public FlutterEngineStandIn engine;
    public CartaxAutoHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        engine = new FlutterEngineStandIn();
        handler = new CartaxAutoHandler(this, engine);
        takeRoute(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        takeRoute(intent);
    }

    private void takeRoute(Intent intent) {
        Uri data = intent != null ? intent.getData() : null;
        if (data != null) {
            handler.launchRoute = data.toString();
        }
    }

    /**
     * A denial without a rationale to show means the user chose not to be asked again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Pair pending = handler.pendingPermission;
        if (requestCode != CartaxAutoHandler.REQ_PERMISSION || pending == null) {
            return;
        }
        handler.pendingPermission = null;
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        boolean permanentlyDenied = !granted
                && !shouldShowRequestPermissionRationale(((String[]) pending.first)[0]);
        ((ResultCallback) pending.second).success(MapBuilder.of(
                new Pair("granted", granted),
                new Pair("permanentlyDenied", permanentlyDenied)));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ResultCallback pending = handler.pendingResult;
        if (requestCode != CartaxAutoHandler.REQ_BATTERY_OPT || pending == null) {
            return;
        }
        handler.pendingResult = null;
        PowerManager power = getSystemService(PowerManager.class);
        pending.success(Collections.singletonMap("ignoring",
                power != null && power.isIgnoringBatteryOptimizations(getPackageName())));
    }
}
