package com.ralnonor.util;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Properties;

public class I18N {

  /**
   * Initializes the messages for a NLS-accessor class with message
   * values from a Java properties file. Should be called by a
   * Java static initialization block.
   * <p>
   * For example:
   * <pre>
   * <code>
   * public class Messages {
   *   private static final String BUNDLE_NAME = "messages.properties"; //$NON-NLS-1$
   *   static {
   *     I18N.loadMessages(Messages.class, BUNDLE_NAME);
   *   }
   *   public static String Acknowledge;
   *   public static String PerformOperation_should_not_occur;
   * }
   * </code>
   * </pre>
   *
   * @param clazz the class to be initialized
   * @param bundleName the name of the properties file, located relative
   *    to the class
   */
  protected static void loadMessages(Class clazz, String bundleName) {
    Properties p = new Properties();
    InputStream st = clazz.getResourceAsStream(bundleName);
    // A missing bundle or a failed load leaves every field at its prior value.
    if (st != null) {
      try {
        p.load(st);
        // getFields lists public fields, inherited ones included. Each is set with a null target,
        // so targets must be static String fields named like the property keys.
        Field[] fields = clazz.getFields();
        for (int i = 0; i < fields.length; i++) {
          Field field = fields[i];
          String m = p.getProperty(field.getName());
          if (m != null) {
            field.set(null, m);
          }
        }
      } catch (IOException e) {
      } catch (IllegalAccessException e) {
      } finally {
        try {
          st.close();
        } catch (IOException e) {
        }
      }
    }
  }

}
