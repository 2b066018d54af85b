/*
 * Maps a Java field name to a serialized name, with each constant applying the private helpers to
 * field.getName(). For someFieldName, the four non-identity constants give SomeFieldName, Some
 * Field Name, some_field_name and some-field-name.
 */
package com.skplanet.payment.external.libs.google.gson;

import java.lang.reflect.Field;

public enum FieldNamingPolicy
  implements FieldNamingStrategy
{
  IDENTITY
  {
    @Override
    public String translateName(Field field)
    {
      return field.getName();
    }
  },
  
  UPPER_CAMEL_CASE
  {
    @Override
    public String translateName(Field field)
    {
      return FieldNamingPolicy.capitalizeLeading(field.getName());
    }
  },
  
  UPPER_CAMEL_CASE_WITH_SPACES
  {
    @Override
    public String translateName(Field field)
    {
      return FieldNamingPolicy.capitalizeLeading(FieldNamingPolicy.separateWords(field.getName(), " "));
    }
  },
  
  LOWER_CASE_WITH_UNDERSCORES
  {
    @Override
    public String translateName(Field field)
    {
      return FieldNamingPolicy.separateWords(field.getName(), "_").toLowerCase();
    }
  },
  
  LOWER_CASE_WITH_DASHES
  {
    @Override
    public String translateName(Field field)
    {
      return FieldNamingPolicy.separateWords(field.getName(), "-").toLowerCase();
    }
  };
  
  // Inserts the separator before every upper case letter except at the start
  private static String separateWords(String name, String separator)
  {
    StringBuilder builder = new StringBuilder();
    for (int i = 0; i < name.length(); i++)
    {
      char c = name.charAt(i);
      // Every capital after the first character gets a separator, so an acronym splits letter by
      // letter: URLName becomes u_r_l_name under LOWER_CASE_WITH_UNDERSCORES.
      if ((Character.isUpperCase(c)) && (builder.length() != 0)) {
        builder.append(separator);
      }
      builder.append(c);
    }
    return builder.toString();
  }
  
  // Upper-cases the first letter, keeping any leading non-letter characters
  private static String capitalizeLeading(String name)
  {
    StringBuilder builder = new StringBuilder();
    int i = 0;
    char c = name.charAt(i);
    // Copies leading non-letters, but never the last character, so c ends on the first letter or
    // the final character. For "_value", "_" is copied and c is 'v', giving "_Value".
    for (; (i < name.length() - 1) && (!Character.isLetter(c)); i++, c = name.charAt(i)) {
      builder.append(c);
    }
    if (i == name.length()) {
      return builder.toString();
    }
    // An already upper-case first letter returns the name unchanged, so "_Value" stays "_Value".
    if (!Character.isUpperCase(c)) {
      return builder.append(prependChar(Character.toUpperCase(c), name, i + 1)).toString();
    }
    return name;
  }
  
  private static String prependChar(char firstChar, String source, int index)
  {
    String result;
    // An index at or past the end returns firstChar alone.
    if (index < source.length()) {
      result = new StringBuilder(String.valueOf(firstChar)).append(source.substring(index)).toString();
    } else {
      result = String.valueOf(firstChar);
    }
    return result;
  }
}
