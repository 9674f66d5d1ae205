/*
 * Resolves named value functions to strings. callMethod maps a name to a random UUID, the stored
 * client id, a serial-based id or a page offset, and returns the name itself when nothing matches.
 * DYNAMIC_VALUE_FUNC lists the two random-UUID names, whose result differs on every call.
 */
package core.news.api;

import android.os.Build;

import core.news.settings.AppSettings;
import core.news.util.ConvertUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ParamNativeMethod {
  public static final String GET_DEVICE_ID = "getDeviceId";
  public static final String GET_ANDROID_ID = "getAndroidId";
  public static final String RANDOM_UUID = "randUUID";
  public static final String RANDOM_UUID_CLEAN = "randUUIDClean";
  /**
   * Filled once by the static block below; isDynamicValueFunc only tests membership.
   */
  public static final List<String> DYNAMIC_VALUE_FUNC = new ArrayList<>();

  static {
    DYNAMIC_VALUE_FUNC.add(RANDOM_UUID);
    DYNAMIC_VALUE_FUNC.add(RANDOM_UUID_CLEAN);
  }

  public static String callMethod(String name, Object... objects) {
    switch (name) {
      case RANDOM_UUID:
        return randUUID();

      case RANDOM_UUID_CLEAN:
        return randUUIDClean();

      case GET_DEVICE_ID:
        return getDeviceId();

      case GET_ANDROID_ID:
        return getAndroidId();

      // With null or empty arguments this case falls through to default and returns
      // "getPageOffset". Otherwise the first argument is turned into text and parsed as an int,
      // with 0 used when parsing fails.
      case "getPageOffset":
        if (objects != null && objects.length > 0) {
          return getPageOffset(ConvertUtils.parseIntOrDefault("" + objects[0], 0));
        }

      default:
    }

    return name;
  }

  /**
   * Starts from Build.SERIAL. When that reads "unknown", the first 16 characters of the client id
   * replace it, but only if the id is longer than 16. A shorter or null id leaves "unknown" as the
   * result.
   */
  public static String getAndroidId() {
    String android_id = Build.SERIAL;
    if ("unknown".equals(android_id)) {
      String deviceId = getDeviceId();
      if(deviceId != null && deviceId.length() > 16) {
        android_id = deviceId.substring(0, 16);
      }
    }

    return android_id;
  }

  public static String getDeviceId() {
    return AppSettings.getInstance().getClientId();
  }

  /**
   * The page argument does not change the result: "0" comes back for every page.
   */
  public static String getPageOffset(int page) {
    return "0";
  }

  public static boolean isDynamicValueFunc(String name) {
    return DYNAMIC_VALUE_FUNC.contains(name);
  }

  public static String randUUID() {
    return UUID.randomUUID().toString();
  }

  public static String randUUIDClean() {
    // Same random UUID with its four hyphens removed, so 36 characters become 32.
    return UUID.randomUUID().toString().replace("-", "");
  }
}
