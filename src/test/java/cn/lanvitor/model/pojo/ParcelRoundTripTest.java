/*
 * Fills each listed Parcelable model with distinct values through reflection, writes it to a
 * Parcel and reads it back through its CREATOR. It then checks that reading consumed exactly the
 * bytes written and that every field outside SKIP matches. fill and compare walk the same field
 * list from fields(). The counter is shared across all fill calls, so a reader that swaps two
 * same-typed slots produces a visible mismatch.
 */
package cn.lanvitor.model.pojo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.lanvitor.biz.base.ui.AnimationsToastInfo;
import cn.lanvitor.biz.main.common.HomePagePanelModel;

/**
 * The models that cross processes or ride in Bundles come back from a Parcel with every field the
 * writer sends in its own slot (write and read order agree).
 */
@RunWith(RobolectricTestRunner.class)
public class ParcelRoundTripTest {
    /**
     * Running number for every filled field across all models in this test. For example, the fifth
     * field filled gets 5, 100005 or "s5" depending on its type, while booleans all get true.
     */
    private int counter;

    @Test
    public void modelsSurviveParcelRoundTrip() throws Exception {
        roundTrip(DownloadRecord.class);
        roundTrip(DownloadEventData.class);
        roundTrip(AnimationsToastInfo.class);
        roundTrip(InstalledGameInfo.class);
        roundTrip(Packet.class);
        roundTrip(HomePagePanelModel.class);
        roundTrip(AdStatData.class);
        roundTrip(AdTextPicData.class);
        roundTrip(AdGameData.class);
    }

    /** Fields that the writers leave out on purpose (local state of one process). */
    private static final Set<String> SKIP = new HashSet<String>(Arrays.asList(
            "DownloadRecord.downloadedBytes", "DownloadRecord.wifiOnly", "InstalledGameInfo.channel",
            "AdStatData.source", "AdStatData.eventName", "AdStatData.enabled",
            "AdGameData.downloadRecord", "AdGameData.hasActiCode", "AdGameData.isDefaultChannel",
            "AdGameData.downStatWeek", "AdGameData.downStatMonth", "AdGameData.hotValue", "AdGameData.trend"));

    private void roundTrip(Class<? extends Parcelable> type) throws Exception {
        Parcelable in = (Parcelable) fill(type);
        Parcel parcel = Parcel.obtain();
        in.writeToParcel(parcel, 0);
        // The position after writing is the byte count written; the assert after reading compares
        // it with how far createFromParcel got, so a reader taking fewer or more slots fails.
        int written = parcel.dataPosition();
        // Rewind before reading, otherwise createFromParcel would start past the written data.
        parcel.setDataPosition(0);
        // CREATOR is a static field read with a null target; getField only finds public fields.
        Parcelable.Creator<?> creator = (Parcelable.Creator<?>) type.getField("CREATOR").get(null);
        Object out = creator.createFromParcel(parcel);
        assertEquals(type.getSimpleName() + " reads all it writes", written, parcel.dataPosition());
        parcel.recycle();
        compare(type.getSimpleName(), in, out);
    }

    private Object fill(Class<?> type) throws Exception {
        // Each model, and each nested Parcelable type, needs a no-argument constructor.
        Object obj = type.getDeclaredConstructor().newInstance();
        for (Field f : fields(type)) {
            Class<?> t = f.getType();
            int n = ++counter;
            // Fields of other types keep their constructor value; if that is null, compare
            // requires them to come back null too.
            if (t == int.class) f.setInt(obj, n);
            else if (t == long.class) f.setLong(obj, 100000L + n);
            else if (t == boolean.class) f.setBoolean(obj, true);
            else if (t == String.class) f.set(obj, "s" + n);
            else if (t == JSONObject.class) f.set(obj, new JSONObject().put("k", n));
            else if (Parcelable.class.isAssignableFrom(t)) f.set(obj, fill(t));
        }
        // Nested Parcelable fields were filled recursively, taking further counter values.
        return obj;
    }

    private void compare(String path, Object in, Object out) throws Exception {
        assertNotNull(path, out);
        for (Field f : fields(in.getClass())) {
            String name = f.getName();
            // The key uses the declaring class, so an inherited field is skipped under the name of
            // the class that declares it.
            if (SKIP.contains(f.getDeclaringClass().getSimpleName() + "." + name)) {
                continue;
            }
            Object a = f.get(in);
            Object b = f.get(out);
            if (a instanceof Parcelable) {
                // Recurses with a dotted path, so a failure names the nested field in its message.
                compare(path + "." + name, a, b);
            } else if (a instanceof JSONObject) {
                // JSONObject is compared by its text; String.valueOf turns a null result into
                // "null", giving a failed assertion instead of a NullPointerException.
                assertEquals(path + "." + name, a.toString(), String.valueOf(b));
            } else if (a == null || a instanceof String || a instanceof Number || a instanceof Boolean) {
                // Values of other types, such as lists or arrays, are not compared.
                assertEquals(path + "." + name, a, b);
            }
        }
    }

    /**
     * Collects instance fields from the class up through its superclasses, subclass first,
     * stopping before Object. Static fields such as CREATOR and final fields are left out, and
     * setAccessible lets fill and compare reach private ones.
     */
    private static Field[] fields(Class<?> type) {
        java.util.List<Field> list = new java.util.ArrayList<Field>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                    f.setAccessible(true);
                    list.add(f);
                }
            }
        }
        return list.toArray(new Field[0]);
    }
}
