/*
 * Bridges an Android app's native trip-recording and device features to a message channel:
 * onMethodCall receives each named call and passes it to dispatchCall, which turns argument errors
 * into "bad_args" and other exceptions into "internal" replies. Trip and config work is handed to
 * TripController.postCallback with a ReplyCallback that owns the reply. Settings screens,
 * Bluetooth listing and capability queries are answered directly. Permission and
 * battery-optimization requests leave their reply open in pendingPermission or pendingResult, so
 * only one such request can run at a time. A second channel's listener is stored in the static
 * StatusBus.sink between onListen and onCancel.
 */
package unnamed;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;

import cct.cartax.cartax_reborn.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

/**
 * 자동차 주행 수집 브릿지.
 *  MethodChannel {@link #CHANNEL} 의 호출을 처리한다.
 */
public final class CartaxAutoHandler implements MethodCallHandler {
    /**
     * Channel name given to the method channel wrapper in the constructor.
     */
    private static final String CHANNEL = "cct.cartax/auto_drive";

    /**
     * Request code passed to requestPermissions, so a permission result carrying it can be matched
     * to pendingPermission.
     */
    public static final int REQ_PERMISSION = 7301;
    /**
     * Request code passed to startActivityForResult for the battery-optimization screens, matched
     * to pendingResult when the activity returns.
     */
    public static final int REQ_BATTERY_OPT = 7302;

    /**
     * Shared static validator whose pattern every non-empty Bluetooth address in setConfig must
     * fully match.
     */
    public static final AddressValidator addressValidator = new AddressValidator();

    public final Activity activity;
    public final MethodChannelWrapper methodChannel;
    public final MethodChannelWrapper eventChannel;
    public final Context appContext;

    /**
     * Permissions array and open reply of the running permission request; while this or
     * pendingResult is non-null, a new request is refused with bad_args.
     */
    public Pair pendingPermission;
    /**
     * Open reply of a running battery-optimization request, set just before the screen is launched
     * and cleared again if the launch throws.
     */
    public ResultCallback pendingResult;
    /**
     * Route reported once by getLaunchRoute, which clears it after reading.
     */
    public String launchRoute;

    /**
     * Stores the application context rather than the activity for service lookups, initializes
     * TripController before registering this handler so no call can arrive first, then registers
     * this object on both channels.
     */
    public CartaxAutoHandler(MainActivity activity, BinaryMessenger messenger) {
        this.activity = activity;
        this.methodChannel = new MethodChannelWrapper(
                messenger,
                CHANNEL,
                StandardMethodCodec.INSTANCE
        );
        this.eventChannel = new MethodChannelWrapper(
                messenger
        );

        Context context = activity.getApplicationContext();
        this.appContext = context;

        // Runs before setMethodCallHandler, so every later TripController.postCallback finds the
        // controller set up.
        TripController.INSTANCE.init(context);

        methodChannel.setMethodCallHandler(this);
        eventChannel.setStreamHandler(this);
    }

    // 숫자나 문자열 값을 Long 으로 변환한다. 변환할 수 없으면 null.
    public static Long toLong(Object value) {
        if (value instanceof Integer) {
            return Long.valueOf(((Number) value).intValue());
        }
        if (value instanceof Long) {
            return (Long) value;
        }
        if (value instanceof Double) {
            return Long.valueOf((long) ((Number) value).doubleValue());
        }
        if (value instanceof String) {
            // Parsing a string is left entirely to NumberParser; its result, including null, is
            // returned unchanged.
            return NumberParser.parse((String) value);
        }
        return null;
    }

    // 비동기 작업 결과를 채널 응답으로 전달한다. 실패면 internal 오류로 응답한다.
    public static void replyResult(ResultCallback result, Object outcome) {
        boolean isFailure = outcome instanceof FailureResult;
        if (!isFailure) {
            result.success(outcome);
            return;
        }
        Throwable cause = FailureUtils.causeOf(outcome);
        result.error(
                "internal", "처리 중 오류가 발생했습니다: " + (cause != null ? cause.getMessage() : null),
                null
        );
    }

    /**
     * Reports "not_required" whenever versionRequired is false, whatever granted is; otherwise
     * granted or denied. For example (true, false) gives not_required and (false, true) gives
     * denied.
     */
    public static String permissionState(boolean granted, boolean versionRequired) {
        if (!versionRequired) {
            return "not_required";
        }
        return granted ? "granted" : "denied";
    }

    /**
     * Rejects a missing or zero-length id with bad_args; the value is not trimmed, so " " passes
     * through unchanged.
     */
    public static String requireClientTripId(MethodCallData call) throws BadArgumentException {
        String value = (String) call.argument("clientTripId");
        String trimmed = value != null && value.length() <= 0 ? null : value;
        if (trimmed != null) {
            return trimmed;
        }
        throw new BadArgumentException("clientTripId 가 필요합니다");
    }

    /**
     * Switches on the method name's hashCode and then confirms it with equals, so a different name
     * with a colliding hash still gets notImplemented. BadArgumentException and any other
     * exception thrown here propagate to onMethodCall, which turns them into replies.
     */
    public final void dispatchCall(MethodCallData call, ResultCallback result) throws BadArgumentException {
        String method = (String) call.method;
        switch (method.hashCode()) {
            case -1586363051:
                if (method.equals("listPendingTrips")) {
                    // The controller action and the ReplyCallback are created together; from here
                    // the ReplyCallback is responsible for the reply.
                    TripController.postCallback(new TripAction(3), new ReplyCallback(
                            this, result, 10));
                    return;
                }
                result.notImplemented();
                return;
            case -1516511100:
                if (method.equals("openUnusedAppSettings")) {
                    Context context = appContext;
                    String packageName = context.getPackageName();
                    // Throwing here is caught by onMethodCall and reported as an internal error,
                    // not as notImplemented.
                    if (!UnusedAppRestrictions.isAvailable(context.getPackageManager())) {
                        throw new UnsupportedOperationException(
                                "Unused App Restriction features are not available on this device");
                    }
                    int sdkInt = Build.VERSION.SDK_INT;
                    Intent intent;
                    // From API 31 (S) the app details screen is opened. Below that, the
                    // auto-revoke action is used, and below API 30 (R) it is also pinned to the
                    // package UnusedAppRestrictions reports as verifier.
                    if (sdkInt >= Build.VERSION_CODES.S) {
                        intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
                                .setData(Uri.fromParts("package", packageName, null));
                    } else {
                        intent = new Intent("android.intent.action.AUTO_REVOKE_PERMISSIONS")
                                .setData(Uri.fromParts("package", packageName, null));
                        if (sdkInt < Build.VERSION_CODES.R) {
                            String verifierPackage =
                                    UnusedAppRestrictions.verifierPackage(context.getPackageManager());
                            intent = intent.setPackage(verifierPackage);
                        }
                    }
                    // startSettingsIntent always replies true, even if neither this intent nor the
                    // fallback could be started.
                    startSettingsIntent(result, intent);
                    return;
                }
                result.notImplemented();
                return;
            case -1271457387:
                if (method.equals("clearAuth")) {
                    // ControllerAction gets this handler along with its index, unlike the
                    // TripAction cases.
                    TripController.postCallback(new ControllerAction(this, 1), new ReplyCallback(this, result, 8));
                    return;
                }
                result.notImplemented();
                return;
            case -1006887581:
                if (method.equals("retrySync")) {
                    TripController.postCallback(new ControllerAction(this, 2), new ReplyCallback(this, result, 11));
                    return;
                }
                result.notImplemented();
                return;
            case -903509049:
                if (method.equals("openBluetoothSettings")) {
                    startSettingsIntent(result, new Intent("android.settings.BLUETOOTH_SETTINGS"));
                    return;
                }
                result.notImplemented();
                return;
            case -882492128:
                if (method.equals("getLaunchRoute")) {
                    // 실행 경로는 한 번만 전달한다.
                    String route = this.launchRoute;
                    this.launchRoute = null;
                    result.success(route);
                    return;
                }
                result.notImplemented();
                return;
            case -821636766:
                if (method.equals("openLocationSettings")) {
                    startSettingsIntent(result, new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
                    return;
                }
                result.notImplemented();
                return;
            case -550301161:
                if (method.equals("getPermissionStatus")) {
                    Context context = appContext;
                    // Every exit path answers through replyStatus: either the listener on the
                    // future, or "unavailable" if building or subscribing to the task throws.
                    StatusReply replyStatus = new StatusReply(result, this);
                    try {
                        StatusTask future = UnusedAppRestrictions.status(context);
                        StatusListener listener = new StatusListener(3, future, replyStatus);
                        Executor executor;
                        // From API 28 (P) the main-thread executor comes from MainExecutors;
                        // earlier versions wrap a Handler on the main looper, so the listener runs
                        // on the main thread in both cases.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            executor = MainExecutors.of(context);
                        } else {
                            Handler handler = new Handler(context.getMainLooper());
                            executor = new HandlerExecutor(0, handler);
                        }
                        future.addListener(listener, executor);
                        return;
                    } catch (Exception e) {
                        Log.w("CartaxAuto", "unused-app status", e);
                        replyStatus.replyStatus("unavailable");
                        return;
                    }
                }
                result.notImplemented();
                return;
            case -247165881:
                if (method.equals("stopRecordingNow")) {
                    TripController.postCallback(new TripAction(1), new ReplyCallback(
                            this, result, 4));
                    return;
                }
                result.notImplemented();
                return;
            case -101262880:
                if (method.equals("simulateDisconnect")) {
                    TripController.postCallback(new TripAction(0), new ReplyCallback(
                            this, result, 3));
                    return;
                }
                result.notImplemented();
                return;
            case -26405421:
                if (method.equals("updatePendingTrip")) {
                    // The id is checked before anything is posted. The other four fields are
                    // passed as given, and each may be null.
                    String clientTripId = requireClientTripId(call);
                    TripController.postCallback(new PendingTripUpdate(
                            clientTripId,
                            (String) call.argument("purposeCode"),
                            (String) call.argument("memo"),
                            (String) call.argument("startPlace"),
                            (String) call.argument("endPlace")
                    ), new ReplyCallback(this, result, 0));
                    return;
                }
                result.notImplemented();
                return;
            case 126605892:
                if (method.equals("setConfig")) {
                    // Every argument is validated and normalized before anything is posted, so one
                    // bad car entry rejects the whole config and nothing is applied.
                    Object arguments = call.arguments;
                    Map map = arguments instanceof Map ? (Map) arguments : null;
                    if (map == null) {
                        throw new BadArgumentException("설정 값이 올바르지 않습니다");
                    }
                    Object carsValue = map.get("cars");
                    List cars = carsValue instanceof List ? (List) carsValue : null;
                    // A missing or non-list "cars" value is treated as no cars, not as an error.
                    if (cars == null) {
                        cars = EmptyValues.EMPTY_LIST;
                    }

                    ArrayList carEntries = new ArrayList(cars.size());
                    for (Object item : cars) {
                        Map carMap = item instanceof Map ? (Map) item : null;
                        // Each entry must itself be a map; one non-map entry rejects the call with
                        // bad_args.
                        if (carMap == null) {
                            throw new BadArgumentException("cars 항목이 올바르지 않습니다");
                        }
                        Object btAddressValue = carMap.get("btAddress");
                        String btAddress = btAddressValue instanceof String ? (String) btAddressValue : null;
                        // The address is trimmed and upper-cased with Locale.ROOT, so " aa:bb "
                        // becomes "AA:BB". A value that is empty after trimming is treated as no
                        // address.
                        if (btAddress != null) {
                            btAddress = StringTrimmer.trim(btAddress).toString();
                            if (btAddress != null) {
                                btAddress = btAddress.toUpperCase(Locale.ROOT);
                                if (btAddress.length() == 0) {
                                    btAddress = null;
                                }
                            } else {
                                btAddress = null;
                            }
                        }
                        // Only a present address is checked; null skips the pattern, so a car may
                        // have no Bluetooth address.
                        if (btAddress != null && !addressValidator.pattern.matcher(btAddress).matches()) {
                            throw new BadArgumentException("블루투스 주소 형식이 올바르지 않습니다: " + btAddress);
                        }
                        // carId is required and may come as any type toLong accepts; the string
                        // "12" or the double 12.0 both work, provided NumberParser parses the
                        // string.
                        Long carIdValue = toLong(carMap.get("carId"));
                        if (carIdValue == null) {
                            throw new BadArgumentException("carId 가 필요합니다");
                        }
                        long carId = carIdValue.longValue();
                        Object carNumberValue = carMap.get("carNumber");
                        String carNumber = carNumberValue instanceof String ? (String) carNumberValue : null;
                        if (carNumber == null) {
                            carNumber = "";
                        }
                        Object carModelValue = carMap.get("carModel");
                        String carModel = carModelValue instanceof String ? (String) carModelValue : null;
                        if (carModel == null) {
                            carModel = "";
                        }
                        // A missing or unparseable totalDistance becomes 0.
                        Long totalDistanceValue = toLong(carMap.get("totalDistance"));
                        long totalDistance = totalDistanceValue != null ? totalDistanceValue.longValue() : 0L;
                        Object btNameValue = carMap.get("btName");
                        String btName = btNameValue instanceof String ? (String) btNameValue : null;
                        // Unlike the address, the Bluetooth name is not trimmed; only an exactly
                        // empty name becomes null.
                        if (btName != null && btName.length() == 0) {
                            btName = null;
                        }
                        carEntries.add(new CarEntry(
                                carId,
                                carNumber,
                                carModel,
                                totalDistance,
                                btAddress,
                                btName
                        ));
                    }
                    Object enabledValue = map.get("enabled");
                    Boolean enabledFlag = enabledValue instanceof Boolean ? (Boolean) enabledValue : null;
                    // Only a real Boolean counts; a missing value or a string "true" leaves the
                    // feature disabled.
                    boolean enabled = enabledFlag != null ? enabledFlag.booleanValue() : false;
                    Object apiOriginValue = map.get("apiOrigin");
                    String apiOrigin = apiOriginValue instanceof String ? (String) apiOriginValue : null;
                    if (apiOrigin == null) {
                        apiOrigin = "";
                    }

                    Object purposeCodeValue = map.get("defaultPurposeCode");
                    String purposeCodeText = purposeCodeValue instanceof String ? (String) purposeCodeValue : null;
                    // A missing or empty defaultPurposeCode falls back to "BUSINESS".
                    String purposeCode = purposeCodeText != null
                            ? purposeCodeText.length() == 0 ? null : purposeCodeText
                            : null;
                    if (purposeCode == null) {
                        purposeCode = "BUSINESS";
                    }

                    // A missing graceSeconds becomes 180 before being bounded to 1 through 900.
                    // The long is cast to int before MathUtils.clamp sees it.
                    Long graceSeconds = toLong(map.get("graceSeconds"));
                    int clampedGrace = MathUtils.clamp(
                            (int) (graceSeconds != null ? graceSeconds.longValue() : 180L),
                            1,
                            900
                    );
                    // A missing minTripMeters becomes 300 before the same handling with bounds 0
                    // and 100000.
                    Long minTripMeters = toLong(map.get("minTripMeters"));
                    TripController.postCallback(new ArgumentTask(0, this, new SettingsPayload(
                            enabled,
                            apiOrigin,
                            purposeCode,
                            clampedGrace,
                            MathUtils.clamp(
                                    (int) (minTripMeters != null ? minTripMeters.longValue() : 300L),
                                    0,
                                    100000),
                            carEntries
                    )), new ReplyCallback(this, result, 5));
                    return;
                }
                result.notImplemented();
                return;
            case 138912300:
                if (method.equals("getCapabilities")) {
                    Context context = appContext;
                    // hasBluetooth is true only when the Bluetooth service exists and also returns
                    // an adapter; a device without Bluetooth hardware reports false.
                    Object systemService = context.getSystemService(Context.BLUETOOTH_SERVICE);
                    BluetoothManager bluetoothManager = systemService instanceof BluetoothManager
                            ? (BluetoothManager) systemService
                            : null;
                    boolean hasBluetooth = (bluetoothManager != null ? bluetoothManager.getAdapter() : null) != null;
                    result.success(MapBuilder.of(
                            new Pair("supported", Boolean.TRUE),
                            new Pair("sdkInt", Integer.valueOf(Build.VERSION.SDK_INT)),
                            new Pair("hasBluetooth", Boolean.valueOf(hasBluetooth)),
                            new Pair("version", "2.1.0")
                    ));
                    return;
                }
                result.notImplemented();
                return;
            case 329060715:
                if (method.equals("forceSyncTrip")) {
                    String clientTripId = requireClientTripId(call);
                    TripController.postCallback(new TripIdAction(clientTripId, 1), new ReplyCallback(
                            this, result, 12));
                    return;
                }
                result.notImplemented();
                return;
            case 341222968:
                if (method.equals("getConfig")) {
                    TripController.postCallback(new ControllerAction(this, 0), new ReplyCallback(this, result, 6));
                    return;
                }
                result.notImplemented();
                return;
            case 347240634:
                if (method.equals("openAppSettings")) {
                    // Opens this app's details screen through a "package:" URI, falling back to
                    // general settings if that screen is missing.
                    startSettingsIntent(result, new Intent(
                            "android.settings.APPLICATION_DETAILS_SETTINGS",
                            Uri.parse("package:" + appContext.getPackageName())
                    ));
                    return;
                }
                result.notImplemented();
                return;
            case 353475194:
                if (method.equals("requestIgnoreBatteryOptimizations")) {
                    Context context = appContext;
                    Object powerValue = context.getSystemService(Context.POWER_SERVICE);
                    PowerManager powerService = powerValue instanceof PowerManager
                            ? (PowerManager) powerValue
                            : null;
                    // An app already exempt gets {ignoring: true} at once, without the
                    // pending-request check or any screen.
                    if (powerService != null && powerService.isIgnoringBatteryOptimizations(
                            context.getPackageName())) {
                        result.success(Collections.singletonMap("ignoring", Boolean.TRUE));
                        return;
                    }
                    // Only one permission or battery request may run; overlapping calls get
                    // bad_args, and the first reply stays open.
                    if (this.pendingPermission != null || this.pendingResult != null) {
                        throw new BadArgumentException("이미 권한 요청이 진행 중입니다");
                    }

                    // 직접 요청 화면을 먼저 시도하고, 없으면 설정 목록 화면을 연다.
                    for (Intent intent : (List<Intent>) ListBuilder.of(
                            new Intent(
                                    "android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS",
                                    Uri.parse("package:" + context.getPackageName())
                            ),
                            new Intent("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS")
                    )) {
                        try {
                            // pendingResult is set before the launch so the activity result can
                            // find it. If the launch throws, it is cleared and the next intent is
                            // tried.
                            this.pendingResult = result;
                            activity.startActivityForResult(intent, REQ_BATTERY_OPT);
                            return;
                        } catch (ActivityNotFoundException | SecurityException ignored) {
                            this.pendingResult = null;
                        }
                    }

                    // Reached only when neither screen could be started; the reply then reports
                    // the current exemption state, which is false when the power service is
                    // absent.
                    Object powerValue2 = context.getSystemService(Context.POWER_SERVICE);
                    PowerManager powerService2 = powerValue2 instanceof PowerManager
                            ? (PowerManager) powerValue2
                            : null;

                    result.success(Collections.singletonMap(
                            "ignoring",
                            (powerService2 == null ? false : powerService2.isIgnoringBatteryOptimizations(
                                    context.getPackageName()))
                    ));
                    return;
                }
                result.notImplemented();
                return;
            case 746581438:
                if (method.equals("requestPermission")) {
                    String permissionName = (String) call.argument("name");
                    if (permissionName == null) {
                        throw new BadArgumentException("name 이 필요합니다");
                    }
                    String[] permissions;
                    // Unknown names get bad_args. The three version-gated names map to an empty
                    // array on older APIs, where no runtime grant exists: BLUETOOTH_CONNECT below
                    // 31, POST_NOTIFICATIONS below 33, background location below 29.
                    switch (permissionName) {
                        case "bluetoothConnect":
                            permissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                                    ? new String[]{"android.permission.BLUETOOTH_CONNECT"}
                                    : new String[0];
                            break;
                        case "fineLocation":
                            permissions = new String[]{
                                    "android.permission.ACCESS_FINE_LOCATION",
                                    "android.permission.ACCESS_COARSE_LOCATION"
                            };
                            break;
                        case "notifications":
                            permissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                                    ? new String[]{"android.permission.POST_NOTIFICATIONS"}
                                    : new String[0];
                            break;
                        case "backgroundLocation":
                            permissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                                    ? new String[]{"android.permission.ACCESS_BACKGROUND_LOCATION"}
                                    : new String[0];
                            break;
                        default:
                            throw new BadArgumentException("알 수 없는 권한: " + permissionName);
                    }

                    // An empty array, or a first permission already held, is answered at once as
                    // granted. For fineLocation only the fine permission is checked, even though
                    // coarse is requested with it.
                    if (permissions.length != 0) {
                        Context context = appContext;
                        if (!PermissionChecks.isGranted(context, permissions[0])) {
                            // 백그라운드 위치는 정확한 위치 권한이 먼저 있어야 요청할 수 있다.
                            if (permissionName.equals("backgroundLocation")
                                    && !PermissionChecks.isGranted(
                                    context,
                                    "android.permission.ACCESS_FINE_LOCATION"
                            )) {
                                result.error("permission_denied", "먼저 정확한 위치 권한을 허용해 주세요", null);
                                return;
                            }
                            // The pending check comes after the grant check, so an already granted
                            // permission is answered even while another request is open.
                            if (this.pendingPermission != null || this.pendingResult != null) {
                                throw new BadArgumentException("이미 권한 요청이 진행 중입니다");
                            }
                            // The reply stays open here; it is stored with the requested array so
                            // the REQ_PERMISSION result can answer it.
                            this.pendingPermission = new Pair(permissions, result);
                            this.activity.requestPermissions(permissions, REQ_PERMISSION);
                            return;
                        }
                    }

                    result.success(MapBuilder.of(
                            new Pair("granted", Boolean.TRUE),
                            new Pair("permanentlyDenied", Boolean.FALSE)
                    ));
                    return;
                }
                result.notImplemented();
                return;
            case 803533544:
                if (method.equals("getStatus")) {
                    TripController.postCallback(new TripAction(2), new ReplyCallback(
                            this, result, 9));
                    return;
                }
                result.notImplemented();
                return;
            case 983047718:
                if (method.equals("simulateConnect")) {
                    Long carId = toLong(call.argument("carId"));
                    Long graceSeconds = toLong(call.argument("graceSeconds"));
                    // Both arguments may be absent and are passed on as null. A present grace
                    // value is truncated to int with no bounds, unlike setConfig.
                    Object grace = graceSeconds != null ? Integer.valueOf((int) graceSeconds.longValue()) : null;
                    TripController.postCallback(new ArgumentTask(1, carId, grace), new ReplyCallback(
                            this, result, 2));
                    return;
                }
                result.notImplemented();
                return;
            case 1211320241:
                if (method.equals("deletePendingTrip")) {
                    String clientTripId = requireClientTripId(call);
                    TripController.postCallback(new TripIdAction(clientTripId, 0), new ReplyCallback(this, result, 1));
                    return;
                }
                result.notImplemented();
                return;
            case 1350023133:
                if (method.equals("listBondedDevices")) {
                    Context context = appContext;
                    // Without the Bluetooth permission the call fails with permission_denied. The
                    // break leaves the switch, and since nothing follows it, the call ends.
                    if (!PermissionChecks.hasBluetoothPermission(context)) {
                        result.error("permission_denied", "블루투스 연결 권한이 필요합니다", null);
                        break;
                    }
                    BluetoothAdapter adapter = PermissionChecks.bluetoothAdapter(
                            context);
                    boolean isEnabled = false;
                    // A null adapter, an adapter that is off, or a SecurityException while
                    // checking all lead to the bluetooth_off error at the end.
                    if (adapter != null) {
                        try {
                            BluetoothAdapter currentAdapter =
                                    PermissionChecks.bluetoothAdapter(
                                            context);
                            if (currentAdapter != null && currentAdapter.isEnabled()) {
                                isEnabled = true;
                            }
                        } catch (SecurityException ignored) {
                            // 권한이 없으면 꺼진 것으로 본다.
                        }
                        if (isEnabled) {
                            Set bondedDevices;
                            // A null bonded set is treated as empty, so an adapter with no paired
                            // devices replies with an empty list.
                            try {
                                bondedDevices = adapter.getBondedDevices();
                                if (bondedDevices == null) {
                                    bondedDevices = EmptySets.EMPTY_SET;
                                }
                            } catch (SecurityException ignored) {
                                // A SecurityException at this point is reported as
                                // permission_denied, unlike the enabled check, which treats it as
                                // off.
                                result.error(
                                        "permission_denied",
                                        "블루투스 연결 권한이 필요합니다",
                                        null
                                );
                                break;
                            }

                            ArrayList devices = new ArrayList(bondedDevices.size());
                            for (BluetoothDevice bondedDevice : (Set<BluetoothDevice>) bondedDevices) {
                                String majorClassName;
                                BluetoothClass bluetoothClass =
                                        bondedDevice.getBluetoothClass();
                                Integer majorClass = bluetoothClass != null ? bluetoothClass.getMajorDeviceClass() : null;
                                // Any other class, or a missing class, is reported as OTHER.
                                if (majorClass != null && majorClass.intValue() == BluetoothClass.Device.Major.AUDIO_VIDEO) {
                                    majorClassName = "AUDIO_VIDEO";
                                } else if (majorClass != null && majorClass.intValue() == BluetoothClass.Device.Major.PHONE) {
                                    majorClassName = "PHONE";
                                } else if (majorClass != null && majorClass.intValue() == BluetoothClass.Device.Major.COMPUTER) {
                                    majorClassName = "COMPUTER";
                                } else if (majorClass != null && majorClass.intValue() == BluetoothClass.Device.Major.WEARABLE) {
                                    majorClassName = "WEARABLE";
                                } else {
                                    majorClassName = "OTHER";
                                }

                                // Maps the platform device type to a short name: DEVICE_TYPE_LE
                                // gives "le", DEVICE_TYPE_DUAL gives "dual", and any other value
                                // not classic gives "unknown".
                                int type = bondedDevice.getType();
                                // Any other type is "unknown".
                                String typeName = type != BluetoothDevice.DEVICE_TYPE_CLASSIC ? type != BluetoothDevice.DEVICE_TYPE_LE
                                        ? type != BluetoothDevice.DEVICE_TYPE_DUAL
                                        ? "unknown"
                                        : "dual"
                                        : "le"
                                        : "classic";

                                // isConnected 는 공개 API 가 아니어서 리플렉션으로 호출한다.
                                Object connectedValue;
                                // Any failure in the reflective call, such as
                                // NoSuchMethodException or an exception inside it, leaves
                                // connectedValue null; a non-Boolean result also gives null, so
                                // "connected" may be null in the reply.
                                try {
                                    connectedValue = bondedDevice.getClass().getMethod("isConnected").invoke(bondedDevice);
                                } catch (Exception ignored) {
                                    connectedValue = null;
                                }
                                Boolean connected =
                                        connectedValue instanceof Boolean ? (Boolean) connectedValue : null;

                                // A device without a name is listed under its address, as the
                                // platform returns it, not upper-cased.
                                String name = bondedDevice.getName();
                                if (name == null) {
                                    name = bondedDevice.getAddress();
                                }

                                String address = bondedDevice.getAddress();
                                // Addresses are upper-cased with Locale.ROOT, matching the form
                                // setConfig stores for btAddress, so the two can be compared
                                // directly.
                                String upperCase = address.toUpperCase(Locale.ROOT);

                                devices.add(MapBuilder.of(
                                        new Pair("name", name),
                                        new Pair("address", upperCase),
                                        new Pair("type", typeName),
                                        new Pair("majorClass", majorClassName),
                                        new Pair("connected", connected)
                                ));
                            }

                            // Devices are ordered by two DeviceSortField keys in turn; the second
                            // decides only when the first compares equal.
                            SortKey[] sortKeys = new SortKey[]{
                                    new DeviceSortField(0),
                                    new DeviceSortField(1)
                            };

                            DeviceComparator comparator = new DeviceComparator(sortKeys);
                            List sorted;

                            // Lists with more than one device are copied to an array, sorted, and
                            // wrapped with Arrays.asList. Lists of zero or one device skip sorting
                            // and are wrapped by ListUtils.immutable.
                            if (devices.size() > 1) {
                                Object[] array = devices.toArray(new Object[0]);
                                if (array.length > 1) {
                                    Arrays.sort(array, comparator);
                                }
                                sorted = Arrays.asList(array);
                            } else {
                                sorted = ListUtils.immutable(devices);
                            }

                            result.success(sorted);
                            return;
                        }
                    }
                    result.error("bluetooth_off", "블루투스가 꺼져 있습니다", null);
                    return;
                }
                result.notImplemented();
                return;
            case 1984433450:
                if (method.equals("setAuth")) {
                    // Checked in order: token, then apiOrigin, then userId, so the first bad field
                    // names the error.
                    String token = (String) call.argument("token");
                    if (token != null && token.length() <= 0) {
                        token = null;
                    }
                    if (token == null) {
                        throw new BadArgumentException("token 이 필요합니다");
                    }
                    String apiOriginValue = (String) call.argument("apiOrigin");
                    String apiOrigin = apiOriginValue != null && apiOriginValue.startsWith("http")
                            ? apiOriginValue
                            : null;
                    if (apiOrigin == null) {
                        throw new BadArgumentException("apiOrigin 이 올바르지 않습니다");
                    }
                    Long userId = toLong(call.argument("userId"));
                    // Non-positive ids are rejected, as are missing or unparseable ones; 0 and -5
                    // both lead to "userId 가 필요합니다".
                    if (userId == null || userId.longValue() <= 0) {
                        userId = null;
                    }
                    if (userId != null) {
                        TripController.postCallback(new SaveAuthTask(this, token, apiOrigin, userId.longValue()),
                                new ReplyCallback(this, result, 7));
                        return;
                    }
                    throw new BadArgumentException("userId 가 필요합니다");
                }
                result.notImplemented();
                return;
            default:
                result.notImplemented();
                return;
        }
    }

    /**
     * Tries the given screen, then general settings, ignoring any exception from either. The reply
     * is always true, so the caller cannot tell whether a screen actually opened.
     */
    public final void startSettingsIntent(ResultCallback result, Intent primary) {
        try {
            this.activity.startActivity(primary);
        } catch (Exception ignored) {
            // 해당 화면이 없으면 일반 설정 화면으로 대신한다.
            try {
                this.activity.startActivity(new Intent("android.settings.SETTINGS"));
            } catch (Exception ignoredFallback) {
            }
        }
        result.success(Boolean.TRUE);
    }

    /**
     * The event channel's listener: status events go to it until onCancel.
     */
    public final void onListen(Object arguments, ResultCallback events) {
        // StatusBus.sink is static, so a second listener replaces the first, and one handler
        // instance can redirect events for all.
        StatusBus.sink = events;
    }

    /**
     * Clears the sink unconditionally, even if it was set by a different listener than the one
     * cancelling.
     */
    public final void onCancel(Object arguments) {
        StatusBus.sink = null;
    }

    @Override
    public final void onMethodCall(MethodCallData call, ResultCallback result) {
        try {
            dispatchCall(call, result);
        } catch (BadArgumentException e) {
            result.error("bad_args", e.getMessage(), null);
        } catch (Exception e) {
            Log.e("CartaxAuto", "method ".concat((String) call.method), e);
            result.error("internal", "처리 중 오류가 발생했습니다: " + e.getMessage(), null);
        }
    }

}
