package app.platform;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Looks up values by class key across a list of maps.
 */
public class ClassKeyedRegistry {

  public List<Map<Class<?>, ?>> maps = new LinkedList<Map<Class<?>, ?>>();

  /**
   * Gathers every value stored under key, in list order, skipping maps without it; an empty list
   * means no match.
   */
  public <T> List<T> lookup(final Class<T> key) {
    final List<T> result = new LinkedList<T>();

    for (Map<Class<?>, ?> map : this.maps) {
      if (map.containsKey(key)) {
        // Unchecked cast; a value of another type fails only when the caller uses it.
        result.add((T) map.get(key));
      }
    }

    return result;
  }
}
