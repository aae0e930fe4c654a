package com.qihoo.explorer.transport.zxing.common;

import android.os.Build;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Chooses an implementation of an interface by Android SDK level: the candidate registered for the
 * highest level not above the running one, or the fallback when none can be created.
 */
public abstract class VersionedProvider<T> {

  private static final String tag = VersionedProvider.class.getSimpleName();

  private final Class<T> type;
  private final T fallback;
  private final SortedMap<Integer, String> candidates;

  /**
   * @param type the class object given by T.class
   * @param fallback a default implementation of the type to use when no candidate applies
   */
  protected VersionedProvider(Class<T> type, T fallback) {
    // Only interfaces are accepted, so a candidate and the fallback stay interchangeable.
    if (!type.isInterface()) {
      throw new IllegalArgumentException();
    }
    if (!type.isInstance(fallback)) {
      throw new IllegalArgumentException();
    }
    this.type = type;
    this.fallback = fallback;
    // Reverse order makes iteration run from the highest SDK level down, so the first applicable
    // candidate is the newest one.
    candidates = new TreeMap<Integer, String>(Collections.reverseOrder());
  }

  /**
   *
   * @param sdkVersion lowest Android SDK version for which the class should be used
   * @param className full class name of the implementation of this interface
   */
  private void addCandidate(int sdkVersion, String className) {
    // A second class for the same SDK level replaces the first.
    candidates.put(sdkVersion, className);
  }

  /**
   * @return an instance of this class, based on the most recent possible implementation that is
   *  applicable for the SDK version being run on. The default implementation will be used if
   *  no better candidate is found.
   */
  public final T create() {
    // Levels above the running SDK are skipped; a candidate that cannot be loaded or built is
    // logged and the next lower level is tried.
    for (int candidateSDKVersion : candidates.keySet()) {
      if (Build.VERSION.SDK_INT < candidateSDKVersion) {
        continue;
      }
      String className = candidates.get(candidateSDKVersion);
      try {
        // The candidate needs a public no-argument constructor and must implement the type, or
        // asSubclass throws ClassCastException, which is not caught here.
        return Class.forName(className).asSubclass(type).getConstructor().newInstance();
      } catch (ClassNotFoundException e) {
        Log.w(tag, e);
      } catch (IllegalAccessException e) {
        Log.w(tag, e);
      } catch (InstantiationException e) {
        Log.w(tag, e);
      } catch (NoSuchMethodException e) {
        Log.w(tag, e);
      } catch (InvocationTargetException e) {
        Log.w(tag, e);
      }
    }
    // Reached when no candidate is registered, applicable or constructible.
    return fallback;
  }

}
