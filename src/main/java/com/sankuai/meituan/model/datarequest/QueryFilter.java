/*
 * Holds query parameters as an insertion-ordered String map and tells registered observers after
 * every put, putAll, remove or clear. Observers are attached through addObserver and
 * removeObserver and are notified with no argument, so they must read the map itself to see what
 * changed. appendQueryParams copies the current entries onto a Uri.Builder in insertion order. The
 * observable is transient and rebuilt on deserialization, so observers do not survive
 * serialization.
 */
package com.sankuai.meituan.model.datarequest;

import android.net.Uri;

import java.io.IOException;
import java.io.ObjectInputStream;

import com.sankuai.meituan.model.NoProguard;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

@NoProguard
public class QueryFilter extends LinkedHashMap<String, String> {
  /**
   * Transient because Observable is not Serializable; readObject rebuilds it after the map entries
   * are restored.
   */
  private transient Observable observable = createObservable();

  // Always reports a change so that every notifyObservers() call reaches the observers.
  private static Observable createObservable() {
    return new Observable() {
      @Override
      public synchronized boolean hasChanged() {
        return true;
      }
    };
  }

  /**
   * A deserialized filter starts with a fresh observable and no observers; without this the field
   * would be null and the next mutation would throw.
   */
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    in.defaultReadObject();
    this.observable = createObservable();
  }

  public QueryFilter() {
  }

  public QueryFilter(Map<? extends String, ? extends String> map) {
    super(map);
  }

  public void addObserver(Observer observer) {
    this.observable.addObserver(observer);
  }

  /**
   * Entries are appended in insertion order, and one parameter is appended per key.
   */
  public void appendQueryParams(Uri.Builder builder) {
    for (Map.Entry<String, String> entry : this.entrySet()) {
      builder.appendQueryParameter(entry.getKey(), entry.getValue());
    }
  }

  @Override
  public void clear() {
    super.clear();
    this.observable.notifyObservers();
  }

  @Override
  public String put(String key, String value) {
    // Observers are notified even when the key already held the same value.
    String result = super.put(key, value);
    this.observable.notifyObservers();
    return result;
  }

  @Override
  public void putAll(Map<? extends String, ? extends String> map) {
    super.putAll(map);
    this.observable.notifyObservers();
  }

  @Override
  public String remove(Object object) {
    // Observers are notified even when the key was absent and nothing was removed.
    String result = super.remove(object);
    this.observable.notifyObservers();
    return result;
  }

  public void removeObserver(Observer observer) {
    this.observable.deleteObserver(observer);
  }
}
