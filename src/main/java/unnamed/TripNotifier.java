/*
 * Builds and posts the trip-related Android notifications and turns trip state and sync status
 * into their titles, texts and tap targets. It also carries a JSON codec for Flutter method calls
 * and result envelopes, and writes and reads a preferences map as a typed proto message. It loads
 * an API session from encrypted shared preferences, falling back to plain private preferences, and
 * scans the base and split APKs for native libraries by ABI. Every notification builder calls
 * ensureChannels before it builds, so the channel exists on API 26 and later. The only mutable
 * shared state is the static preferences cache, which securePreferences fills once and then
 * reuses.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.preference.EditTextPreference;
import androidx.preference.Preference;

import cct.cartax.cartax_reborn.MainActivity;
import cct.cartax.cartax_reborn.R;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * One class serves many interfaces; the kind value picks the behaviour only in onMethodCall and
 * copyBytes, while the other interface methods ignore it.
 */
public class TripNotifier implements
        CallCodec,
        MethodCallHandler,
        MessageHandler,
        CipherFactory,
        SummarySource,
        ByteCopier {

    /**
     * Process-wide cache filled by securePreferences; volatile so a thread that takes the unlocked
     * fast path sees a fully created instance.
     */
    public static volatile SharedPreferences preferences;

    /**
     * Shared default instance with kind 0.
     */
    public static TripNotifier instance = new TripNotifier(0);

    /**
     * Preconstructed instances, one for each listed kind value, shared by all callers.
     */
    public static final TripNotifier VARIANT_0 = new TripNotifier(0);
    public static final TripNotifier VARIANT_1 = new TripNotifier(1);
    public static final TripNotifier VARIANT_2 = new TripNotifier(2);
    public static final TripNotifier VARIANT_3 = new TripNotifier(3);
    public static final TripNotifier VARIANT_4 = new TripNotifier(4);
    public static final TripNotifier VARIANT_5 = new TripNotifier(5);
    public static final TripNotifier VARIANT_6 = new TripNotifier(6);
    public static final TripNotifier VARIANT_7 = new TripNotifier(7);
    public static final TripNotifier VARIANT_10 = new TripNotifier(10);
    public static final TripNotifier VARIANT_11 = new TripNotifier(11);
    public static final TripNotifier VARIANT_12 = new TripNotifier(12);

    /**
     * Set once in a constructor; onMethodCall replies only for 16, and copyBytes branches on 19,
     * 20 and 21.
     */
    public final int kind;

    /**
     * Registers a kind-26 handler on the "flutter/deferredcomponent" channel with the JSON codec;
     * that handler's onMethodCall takes the default branch and sends no reply.
     */
    public TripNotifier(BinaryMessenger endpoint) {
        kind = 27;
        TripNotifier handler = new TripNotifier(26, this);
        new MethodChannelWrapper(endpoint, "flutter/deferredcomponent", JsonCallCodec.INSTANCE).setMethodCallHandler(handler);
        EngineInjector.instance();
    }

    /**
     * The owner argument is not stored; only kind is kept.
     */
    public TripNotifier(int kind, Object owner) {
        this.kind = kind;
    }

    public TripNotifier(int kind) {
        this.kind = kind;
    }

    /**
     * The request code is route.hashCode(), so each distinct route gets its own PendingIntent and
     * reposting the same route updates it in place through FLAG_UPDATE_CURRENT; two routes with
     * equal hash codes would share one. FLAG_IMMUTABLE satisfies the mutability flag newer Android
     * versions require.
     */
    public static PendingIntent pendingIntentFor(Context context, String route) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(route));
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        int requestCode = route.hashCode();
        return PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Channels exist only from API 26 on, so older devices skip this entirely; calling it before
     * every notification is fine because recreating an existing channel id does not reset the
     * importance or sound the user chose.
     */
    public static void ensureChannels(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = context.getSystemService(NotificationManager.class);

            if (nm == null) {
                return;
            }
            Channels.beginChannelSetup();
            // Importance, badge and sound are set before createNotificationChannel because the app
            // cannot lower or change them on a channel once it exists.
            NotificationChannel tripChannel = Channels.tripChannel();
            Channels.applyLowImportance(tripChannel);
            Channels.disableBadge(tripChannel);
            Channels.disableSound(tripChannel);
            nm.createNotificationChannel(tripChannel);
            Channels.beginChannelSetup();
            nm.createNotificationChannel(Channels.resultChannel());
        }
    }

    /**
     * Null is ignored and an IOException from close is swallowed, so callers can use it in cleanup
     * paths without a try block.
     */
    public static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Checks the base APK and then each split in apkPaths order, and within one APK tries abis in
     * array order, so the first ABI listed that is present wins. On success the result holds the
     * still-open ZipFile in method and the ZipEntry in arguments, and the caller must close that
     * ZipFile; APKs without a match are closed here, and null means no APK had the library.
     */
    public static MethodCallData findNativeLib(Context context, String[] abis, String libName, LibLogger log) {
        for (String apkPath : apkPaths(context)) {
            // Opening the APK is retried up to five times.
            ZipFile apk = null;
            for (int attempt = 0; attempt < 5; attempt++) {
                try {
                    apk = new ZipFile(new File(apkPath), ZipFile.OPEN_READ);
                } catch (IOException ignored) {
                    continue;
                }
                break;
            }
            // If all five opens failed, this APK is skipped rather than ending the whole search.
            if (apk == null) {
                continue;
            }
            for (int pass = 0; pass < 5; pass++) {
                for (String abi : abis) {
                    // With separator '/', abi "arm64-v8a" and libName "libfoo.so" give
                    // "lib/arm64-v8a/libfoo.so".
                    String entryPath = "lib" + File.separatorChar + abi + File.separatorChar + libName;
                    log.trace("Looking for %s in APK %s...", new Object[]{entryPath, apkPath});
                    ZipEntry entry = apk.getEntry(entryPath);
                    if (entry != null) {
                        MethodCallData found = new MethodCallData(1, false);
                        found.method = apk;
                        found.arguments = entry;
                        return found;
                    }
                }
            }
            try {
                apk.close();
            } catch (IOException ignored) {
            }
        }
        return null;
    }

    private final void skipMethodCall(MethodCallData call, ResultCallback result) {
    }

    /**
     * A null trip or an unknown state takes the final branch with a fixed preparing message. The
     * result is ongoing, alerts only once, stays local to the device, and opens the auto screen
     * when tapped; it is only built here, not posted.
     */
    public static Notification buildTripNotification(Context context, Trip trip) {
        long now = System.currentTimeMillis();
        ensureChannels(context);
        String phase = trip != null ? trip.state : null;
        Pair content;
        if ("recording".equals(phase)) {
            String title = "\uc6b4\ud589 \uae30\ub85d \uc911 \u00b7 "
                    + String.format(Locale.US, "%.1f", trip.lastCumDistance / 1000.0) + "km";
            String text = trip.carNumber + " \u00b7 " + TimeFormats.formatTime(trip.startedAt) + " \ucd9c\ubc1c";
            content = new Pair(title, text);
        } else if ("grace".equals(phase)) {
            Long deadline = trip.graceEndsAt;
            // A missing deadline counts as now, giving zero remaining; for example 90000 ms left
            // gives (90000 + 59999) / 60000 = 2 minutes, while 0 ms gives 0, which the title then
            // raises to 1.
            long remaining = (deadline != null ? deadline.longValue() : now) - now;
            // Minutes left, rounded up and shown as at least one.
            long minutes = ((remaining < 0L ? 0L : remaining) + 59999L) / 60000L;
            String title = "\ube14\ub8e8\ud22c\uc2a4 \ub04a\uae40 \u00b7 " + (minutes < 1L ? 1L : minutes)
                    + "\ubd84 \ud6c4 \uc885\ub8cc";
            content = new Pair(title,
                    "\ub2e4\uc2dc \uc5f0\uacb0\ub418\uba74 \uacc4\uc18d \uae30\ub85d\ud569\ub2c8\ub2e4");
        } else if ("armed".equals(phase)) {
            // Car number and Bluetooth name parts that are blank are dropped before joining, so a
            // missing name does not leave a dangling separator.
            Iterable parts = ArrayHelpers.nonNullList(new String[]{trip.carNumber, trip.btName});
            ArrayList list = new ArrayList<>();
            for (Object part : parts) {
                if (!Strings.isBlank((String) part)) {
                    list.add(part);
                }
            }
            String text = ProtoStructs.joinToString(list, " \u00b7 ", null, null, null, 62);
            content = new Pair("\ube14\ub8e8\ud22c\uc2a4 \uc5f0\uacb0\ub428 \u00b7 \ucd9c\ubc1c \ub300\uae30 \uc911",
                    text);
        } else {
            content = new Pair("\uc790\ub3d9 \uc6b4\ud589 \uae30\ub85d",
                    "\uc6b4\ud589 \uae30\ub85d\uc744 \uc900\ube44\ud558\uace0 \uc788\uc2b5\ub2c8\ub2e4");
        }
        String title = (String) content.first;
        String text = (String) content.second;
        // Posted on the "cartax_trip" channel created by ensureChannels with low importance, no
        // badge and no sound.
        NotificationBuilder builder = new NotificationBuilder(context, "cartax_trip");
        builder.notification.icon = R.drawable.ic_stat_car;
        builder.contentTitle = NotificationBuilder.charSequence(title);
        builder.contentText = NotificationBuilder.charSequence(text);
        builder.addFlag(Notification.FLAG_ONGOING_EVENT);
        builder.addFlag(Notification.FLAG_ONLY_ALERT_ONCE);
        builder.localOnly = true;
        builder.category = "service";
        builder.priority = 1;
        builder.contentIntent = pendingIntentFor(context, "cartax://auto");
        return builder.build();
    }

    /**
     * The notice goes out on the result channel under id 300, so it does not replace the trip
     * result notice posted under id 200.
     */
    public static void notifyPermissionNeeded(Context context, String message) {
        ensureChannels(context);
        long now = System.currentTimeMillis();
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // The day string uses TimeFormats.ZONE rather than the device zone, so the once-per-day
        // rule follows that zone's calendar day.
        format.setTimeZone(TimeFormats.ZONE);
        String today = format.format(new Date(now));
        // The notice is shown at most once per day.
        if (!Strings.equal(context.getApplicationContext().getSharedPreferences("cartax_auto", Context.MODE_PRIVATE)
                .getString("perm_notice_day", null), today)) {
            // The day is recorded before posting, so even a post that fails with SecurityException
            // suppresses further notices until the date string changes.
            context.getApplicationContext().getSharedPreferences("cartax_auto", Context.MODE_PRIVATE).edit()
                    .putString("perm_notice_day", today).apply();
            NotificationBuilder builder = new NotificationBuilder(context, "cartax_trip_result");
            builder.notification.icon = R.drawable.ic_stat_car;
            builder.contentTitle = NotificationBuilder.charSequence("\uc790\ub3d9 \uc6b4\ud589 \uae30\ub85d\uc744 \ud558\ub824\uba74 \uc124\uc815\uc774 \ud544\uc694\ud569\ub2c8\ub2e4");
            builder.contentText = NotificationBuilder.charSequence(message);
            builder.addFlag(Notification.FLAG_AUTO_CANCEL);
            builder.contentIntent = pendingIntentFor(context, "cartax://auto");
            Notification notification = builder.build();
            try {
                new NotificationPoster(context).post(300, notification);
            } catch (SecurityException ignored) {
            }
        }
    }

    /**
     * Lets a later update of a trip refresh its result notice only when that trip is the one
     * stored under "last_result_trip"; other trips post nothing.
     */
    public static void notifyIfLastResult(Context context, Trip trip) {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences("cartax_auto", Context.MODE_PRIVATE);
        // Only refresh the notification if this trip's result is the one last shown.
        if (Strings.equal(sp.getString("last_result_trip", null), trip.id)) {
            notifyTripResult(context, trip);
        }
    }

    /**
     * Always posts under id 200, so each new result replaces the previous result notice instead of
     * stacking. The tap target and text both depend on syncStatus.
     */
    public static void notifyTripResult(Context context, Trip trip) {
        // A synced trip with a driving id opens its driving detail; otherwise the
        // auto screen is opened.
        Long drivingId = trip.drivingId;
        String route;
        // A synced trip without a drivingId falls back to the auto screen.
        if (Strings.equal(trip.syncStatus, "synced") && drivingId != null) {
            route = "cartax://driving/" + drivingId;
        } else {
            route = "cartax://auto";
        }
        String text = null;
        // The null check is needed because a switch on a null String throws NullPointerException.
        if (trip.syncStatus != null) {
            switch (trip.syncStatus) {
                case "synced": {
                    String start = TimeFormats.formatTime(trip.startedAt);
                    long end;
                    Long endAt = trip.endAt;
                    // When the trip has no end time, its last update time stands in as the end of
                    // the shown range.
                    if (endAt != null) {
                        end = endAt;
                    } else {
                        end = trip.updatedAt;
                    }
                    text = trip.carNumber + " · " + start + "~" + TimeFormats.formatTime(end) + " · "
                            + purposeLabel(trip.purposeCode) + " · 저장 완료";
                    break;
                }
                case "pending":
                case "syncing":
                    text = "전송 대기 중 · 네트워크 연결 시 자동 저장";
                    break;
                case "conflict":
                    text = "겹치는 기록이 있어 확인이 필요합니다";
                    break;
                default:
                    break;
            }
        }
        // Reached for a null syncStatus or any status other than the four listed ones; the text is
        // the same summary as the synced case without its final saved marker.
        if (text == null) {
            String start = TimeFormats.formatTime(trip.startedAt);
            long end;
            Long endAt = trip.endAt;
            if (endAt != null) {
                end = endAt;
            } else {
                end = trip.updatedAt;
            }
            text = trip.carNumber + " · " + start + "~" + TimeFormats.formatTime(end) + " · "
                    + purposeLabel(trip.purposeCode);
        }
        String title = "운행 기록 저장됨 · " + String.format(Locale.US, "%.1f", trip.lastCumDistance / 1000.0) + "km";
        NotificationBuilder builder = new NotificationBuilder(context, "cartax_trip_result");
        builder.notification.icon = R.drawable.ic_stat_car;
        builder.contentTitle = NotificationBuilder.charSequence(title);
        builder.contentText = NotificationBuilder.charSequence(text);
        builder.addFlag(Notification.FLAG_ONLY_ALERT_ONCE);
        builder.addFlag(Notification.FLAG_AUTO_CANCEL);
        builder.contentIntent = pendingIntentFor(context, route);
        Notification notification = builder.build();

        try {
            new NotificationPoster(context).post(200, notification);
        } catch (SecurityException ignored) {
            // Posting is skipped when notifications are not permitted.
        }
    }

    /**
     * Maps the three known purpose codes to display labels and returns any other code unchanged; a
     * null purpose throws NullPointerException because it is switched on as a String.
     */
    private static String purposeLabel(String purpose) {
        switch (purpose) {
            case "BUSINESS":
                return "일반업무";
            case "COMMUTE":
                return "출퇴근";
            case "PRIVATE":
                return "비업무";
            default:
                return purpose;
        }
    }

    /**
     * Turns each entry into a typed Value chosen by the value's runtime class, puts it into the
     * proto's entries under the key name, then serializes the whole message to sink. An
     * unsupported type logs and returns before anything is written, so the sink receives no
     * partial output.
     */
    public static void writeTo(Object data, OutputSink sink) throws IOException {
        Map<Key, Object> entries = ((PreferencesMap) data).asMap();
        ProtoBuilder protoBuilder = PrefsProto.newBuilder();

        for (Map.Entry<Key, Object> entry : entries.entrySet()) {
            Key key = entry.getKey();
            Object value = entry.getValue();

            String name = key.name;

            Value stored;
            if (value instanceof Boolean) {
                ProtoBuilder b = Value.newBuilder();
                boolean flag = (Boolean) value;
                // Each direct change to a builder's instance is preceded by copyOnWrite; keep that
                // pairing when adding another value type.
                b.copyOnWrite();
                Value.setBoolean((Value) b.instance, flag);
                stored = (Value) b.build();
            } else if (value instanceof Float) {
                ProtoBuilder b = Value.newBuilder();
                float f = ((Number) value).floatValue();
                b.copyOnWrite();
                Value.setFloat((Value) b.instance, f);
                stored = (Value) b.build();
            } else if (value instanceof Double) {
                ProtoBuilder b = Value.newBuilder();
                double d = ((Number) value).doubleValue();
                b.copyOnWrite();
                Value.setDouble((Value) b.instance, d);
                stored = (Value) b.build();
            } else if (value instanceof Integer) {
                ProtoBuilder b = Value.newBuilder();
                int i = ((Number) value).intValue();
                b.copyOnWrite();
                Value.setInt((Value) b.instance, i);
                stored = (Value) b.build();
            } else if (value instanceof Long) {
                ProtoBuilder b = Value.newBuilder();
                long number = ((Number) value).longValue();
                b.copyOnWrite();
                Value.setLong((Value) b.instance, number);
                stored = (Value) b.build();
            } else if (value instanceof String) {
                ProtoBuilder b = Value.newBuilder();
                String s = (String) value;
                b.copyOnWrite();
                Value.setString((Value) b.instance, s);
                stored = (Value) b.build();
            } else if (value instanceof Set) {
                // A Set is stored as a StringSet, so its elements must be Strings for the read
                // path to give back the same set.
                ProtoBuilder b = Value.newBuilder();
                ProtoBuilder set = StringSet.newBuilder();
                Set s = (Set) value;
                set.copyOnWrite();
                StringSet.addAll((StringSet) set.instance, s);
                b.copyOnWrite();
                Value.setStringSet((Value) b.instance, (StringSet) set.build());
                stored = (Value) b.build();
            } else if (value instanceof byte[]) {
                ProtoBuilder b = Value.newBuilder();
                byte[] bytes = (byte[]) value;
                // The bytes are copied, so later changes to the caller's array do not reach the
                // stored value.
                ByteSequence byteString = ByteSequence.copyFrom(bytes, 0, bytes.length);
                b.copyOnWrite();
                Value.setBytes((Value) b.instance, byteString);
                stored = (Value) b.build();
            } else {
                Logs.error("PreferencesSerializer does not support type: " + value.getClass().getName());
                return;
            }

            protoBuilder.copyOnWrite();
            PrefsProto.mutableEntries((PrefsProto) protoBuilder.instance).put(name, stored);
        }

        // The output buffer is capped at 4096 bytes.
        ProtoMessage message = protoBuilder.build();
        // A 200-byte message gets a 200-byte buffer, while a 10000-byte message gets 4096 and is
        // written through it in several steps.
        int bufSize = message.serializedSize(null);
        if (bufSize > 4096) {
            bufSize = 4096;
        }
        CodedSink out = new CodedSink(sink, bufSize);
        message.writeTo(out);

        // Only bytes still held in the buffer after writeTo need flushing; a position of zero
        // means none remain.
        if (out.position > 0) {
            out.flush();
        }

    }

    /**
     * Parses the proto, copies each entry into a mutable PreferencesMap according to its value
     * case, and returns a new PreferencesMap built on a LinkedHashMap copy of that map. A parse
     * failure is rethrown as WrappedIoException with the original cause.
     */
    public static PreferencesMap readPreferences(FileInputStream input) throws IOException {
        PrefsProto prefs;
        try {
            prefs = PrefsProto.parseFrom(input);
        } catch (ProtoParseException e) {
            throw new WrappedIoException("Unable to parse preferences proto.", e);
        }

        Extension[] extensions = new Extension[0];

        PreferencesMap mutablePreferences = new PreferencesMap(false);
        Extension[] copied = Arrays.copyOf(extensions, 0);
        mutablePreferences.checkNotFrozen();
        if (copied.length > 0) {
            throw null;
        }
        Map<String, Value> entries = prefs.entries();
        for (Map.Entry<String, Value> entry : entries.entrySet()) {
            String name = entry.getKey();
            Value value = entry.getValue();
            int valueCase = value.getValueCase();
            // Case 0 means the value case is missing.
            switch (valueCase == 0 ? -1 : ValueCaseMap.CASES[ValueCase.ordinalOf(valueCase)]) {
                case -1:
                    throw new WrappedIoException("Value case is null.", null);
                case 1:
                    mutablePreferences.set(new Key(name), value.getBoolean());
                    break;
                case 2:
                    mutablePreferences.set(new Key(name), value.getFloat());
                    break;
                case 3:
                    mutablePreferences.set(new Key(name), value.getDouble());
                    break;
                case 4:
                    mutablePreferences.set(new Key(name), value.getInt());
                    break;
                case 5:
                    mutablePreferences.set(new Key(name), value.getLong());
                    break;
                case 6:
                    mutablePreferences.set(new Key(name), value.getString());
                    break;
                case 7: {
                    StringList strings = value.getStringSet().strings();
                    mutablePreferences.set(new Key(name), ProtoStructs.toSet(strings));
                    break;
                }
                case 8: {
                    Key key = new Key(name);
                    ByteSequence stored = value.getBytes();
                    byte[] bytes;
                    int size = stored.size();
                    // Empty byte values share Bytes.EMPTY instead of allocating a new zero-length
                    // array.
                    if (size == 0) {
                        bytes = Bytes.EMPTY;
                    } else {
                        bytes = new byte[size];
                        stored.copyTo(size, bytes);
                    }
                    mutablePreferences.set(key, bytes);
                    break;
                }
                case 9:
                    throw new WrappedIoException("Value not set.", null);
                default:
                    throw new UnknownCaseException();
            }
        }

        Map snapshot = mutablePreferences.asMap();
        // The LinkedHashMap keeps the snapshot's iteration order in the returned map.
        LinkedHashMap copy = new LinkedHashMap<>(snapshot);
        return new PreferencesMap(copy, true);
    }

    @Override
    public void onMethodCall(MethodCallData data, ResultCallback result) {
        switch (kind) {
            case 16:
                result.success(null);
                return;
            default:
                return;
        }
    }

    @Override
    public ByteBuffer encodeSuccessEnvelope(Object result) {
        JSONArray array = new JSONArray().put(JsonValues.wrap(result));
        Object wrapped = JsonValues.wrap(array);
        if (wrapped instanceof String) {
            return TextCodec.encode(JSONObject.quote((String) wrapped));
        }
        return TextCodec.encode(wrapped.toString());
    }

    @Override
    public Object createCipher(String transformation, Provider provider) throws NoSuchAlgorithmException, NoSuchPaddingException {
        if (provider == null) {
            return Cipher.getInstance(transformation);
        }
        return Cipher.getInstance(transformation, provider);
    }

    @Override
    public ByteBuffer encodeErrorMessage(String code, String message) {
        JSONArray array = new JSONArray().put("error").put(JsonValues.wrap(code)).put(JSONObject.NULL).put(JsonValues.wrap(message));
        Object wrapped = JsonValues.wrap(array);
        if (wrapped instanceof String) {
            return TextCodec.encode(JSONObject.quote((String) wrapped));
        }
        return TextCodec.encode(wrapped.toString());
    }

    @Override
    public ByteBuffer encodeErrorEnvelope(String code, String message, Object details) {
        JSONArray array = new JSONArray().put(code).put(JsonValues.wrap(message)).put(JsonValues.wrap(details));
        Object wrapped = JsonValues.wrap(array);
        if (wrapped instanceof String) {
            return TextCodec.encode(JSONObject.quote((String) wrapped));
        }
        return TextCodec.encode(wrapped.toString());
    }

    @Override
    public ByteBuffer encodeMethodCall(MethodCallData data) {
        try {
            JSONObject json = new JSONObject();
            json.put("method", (String) data.method);
            json.put("args", JsonValues.wrap(data.arguments));
            Object wrapped = JsonValues.wrap(json);
            if (wrapped instanceof String) {
                return TextCodec.encode(JSONObject.quote((String) wrapped));
            }
            return TextCodec.encode(wrapped.toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException("Invalid JSON", e);
        }
    }

    @Override
    public CharSequence summarize(Preference preference) {
        EditTextPreference editTextPreference = (EditTextPreference) preference;
        return TextUtils.isEmpty(editTextPreference.getText()) ? editTextPreference.getContext().getString(R.string.not_set) : editTextPreference.getText();
    }

    @Override
    public MethodCallData decodeMethodCall(ByteBuffer buffer) {
        Object decoded;
        try {
            if (buffer == null) {
                decoded = null;
            } else {
                JSONTokener tokener = new JSONTokener(TextCodec.decode(buffer));
                decoded = tokener.nextValue();
                if (tokener.more()) {
                    throw new IllegalArgumentException("Invalid JSON");
                }
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException("Invalid JSON", e);
        }
        try {
            if (decoded instanceof JSONObject) {
                JSONObject object = (JSONObject) decoded;
                Object method = object.get("method");
                Object args = object.opt("args");
                if (args == JSONObject.NULL) {
                    args = null;
                }
                if (method instanceof String) {
                    return new MethodCallData((String) method, args, 10, false);
                }
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException("Invalid JSON", e);
        }
        throw new IllegalArgumentException("Invalid method call: " + decoded);
    }

    @Override
    public Object decodeEnvelope(ByteBuffer envelopeData) {
        Object decoded;
        try {
            JSONTokener tokener = new JSONTokener(TextCodec.decode(envelopeData));
            decoded = tokener.nextValue();
            if (tokener.more()) {
                throw new IllegalArgumentException("Invalid JSON");
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException("Invalid JSON", e);
        }
        try {
            if (decoded instanceof JSONArray) {
                JSONArray array = (JSONArray) decoded;
                if (array.length() == 1) {
                    Object r = array.opt(0);
                    if (r == JSONObject.NULL) {
                        return null;
                    }
                    return r;
                } else if (array.length() == 3) {
                    Object field0 = array.get(0);
                    Object field1 = array.opt(1);
                    if (field1 == JSONObject.NULL) {
                        field1 = null;
                    }
                    Object field2 = array.opt(2);
                    if (field2 == JSONObject.NULL) {
                        field2 = null;
                    }
                    if (field0 instanceof String && (field1 == null || field1 instanceof String)) {
                        throw new ErrorEnvelope((String) field0, (String) field1, field2);
                    }
                }

            }
        } catch (JSONException e) {
            throw new IllegalArgumentException("Invalid JSON", e);
        }

        throw new IllegalArgumentException("Invalid envelope: " + decoded);
    }

    public void decorateNodeInfo(AccessibilityNodeInfo info, NodeInfoWrapper wrapper) {
    }

    @Override
    public void onMessage(ByteBuffer buffer, ReplyCallback reply) {
        TextCodec.decode(buffer);
    }

    public ApiSession loadSession(Context context) {
        SharedPreferences sp = securePreferences(context);
        String driverToken = sp.getString("token", null);
        String apiOrigin = sp.getString("api_origin", null);
        // getLong defaults to 0, so a missing user id fails the userId <= 0 check below just as a
        // stored non-positive id does.
        long userId = sp.getLong("user_id", 0);
        if (driverToken == null || apiOrigin == null || userId <= 0
                || driverToken.length() == 0 || apiOrigin.length() == 0) {
            // No complete signed-in session is stored.
            return null;
        }
        return new ApiSession(driverToken, StringUtils.trimTrailingChar(apiOrigin, '/'), userId);
    }

    /**
     * Double-checked creation: the unlocked read returns the cached instance when present, and the
     * locked re-read keeps a second creation from overwriting it. Creation tries encrypted
     * preferences with an AES-256-GCM master key and falls back to plain private preferences on
     * any exception; whichever it gets is cached, so after a fallback the encrypted store is not
     * tried again in this process.
     */
    public SharedPreferences securePreferences(Context context) {
        SharedPreferences cached = TripNotifier.preferences;
        if (cached == null) {
            SharedPreferences created;
            synchronized (this) {
                created = TripNotifier.preferences;
                if (created == null) {
                    try {
                        MasterKeyBuilder keyBuilder = new MasterKeyBuilder();
                        keyBuilder.keyAlias = "_androidx_security_master_key_";
                        keyBuilder.useAes256Gcm();
                        StorageKey masterKey = keyBuilder.build();
                        created = EncryptedSharedPreferencesFactory.create(context.getApplicationContext(), masterKey);
                    } catch (Exception e) {
                        Log.w("CartaxAuto", "EncryptedSharedPreferences unavailable, using private prefs", e);
                        created = context.getApplicationContext().getSharedPreferences("cartax_auto_secure_fallback", Context.MODE_PRIVATE);
                    }
                    TripNotifier.preferences = created;
                }
            }
            return created;
        }

        return cached;
    }

    public static String[] findAbis(Context context, String libName) {
        // The separator inside the character class is backslash-escaped; with '/' and "libfoo.so",
        // the entry "lib/x86_64/libfoo.so" matches and group 1 is "x86_64".
        Pattern soPattern = Pattern.compile("lib" + File.separatorChar + "([^\\" + File.separatorChar + "]*)" + File.separatorChar + libName);
        // The set removes ABIs found in more than one APK; HashSet order is unspecified, so the
        // returned array's order carries no preference.
        Set abis = new HashSet();
        for (String apkPath : apkPaths(context)) {
            ZipFile apk;
            try {
                apk = new ZipFile(new File(apkPath), ZipFile.OPEN_READ);
            } catch (IOException ignored) {
                // An APK that cannot be opened is skipped and the scan continues with the rest.
                continue;
            }
            for (Enumeration e = apk.entries(); e.hasMoreElements(); ) {
                ZipEntry entry = (ZipEntry) e.nextElement();
                Matcher matcher = soPattern.matcher(entry.getName());
                if (matcher.matches()) {
                    abis.add(matcher.group(1));
                }
            }
            closeQuietly(apk);
        }
        String[] abisArray = new String[abis.size()];
        abis.toArray(abisArray);
        return abisArray;
    }

    /**
     * Returns length bytes starting at from. Kinds 19 and 20 use copyOfRange, which pads with
     * zeros past the end of original; the other kinds use arraycopy, which throws instead. For
     * example, with a 4-byte original, from 2 and length 4, kinds 19 and 20 return the last two
     * bytes followed by two zeros, while the others throw ArrayIndexOutOfBoundsException.
     */
    public byte[] copyBytes(byte[] original, int from, int length) {
        switch (kind) {
            case 19:
                return Arrays.copyOfRange(original, from, length + from);
            case 20:
                return Arrays.copyOfRange(original, from, length + from);
            case 21: {
                byte[] bytes = new byte[length];
                System.arraycopy(original, from, bytes, 0, length);
                return bytes;
            }
            default: {
                byte[] bytes = new byte[length];
                System.arraycopy(original, from, bytes, 0, length);
                return bytes;
            }
        }
    }

    /**
     * The base APK always comes first and any splits follow in the order ApplicationInfo lists
     * them, which is the order findNativeLib and findAbis search.
     */
    public static String[] apkPaths(Context context) {
        ApplicationInfo appInfo = context.getApplicationInfo();
        final String[] splitSourceDirs = appInfo.splitSourceDirs;
        if (splitSourceDirs == null || splitSourceDirs.length == 0) {
            return new String[]{appInfo.sourceDir};
        }

        // With two splits the result has three paths: the base followed by both splits.
        String[] result = new String[1 + splitSourceDirs.length];
        result[0] = appInfo.sourceDir;
        System.arraycopy(splitSourceDirs, 0, result, 1, splitSourceDirs.length);
        return result;
    }
}
